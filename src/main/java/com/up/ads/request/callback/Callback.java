package com.up.ads.request.callback;

/**
 * The answer of an asynchronous server request: onSuccess with the answer, or onFailed when the
 * server is not set or cannot be reached, answers other than 200, or gives an answer that doesn't
 * parse.
 */
public interface Callback<T> {

    /**
     * Receives the server's answer already parsed into T.
     */
    void onSuccess(T result);

    void onFailed(Exception e);
}
