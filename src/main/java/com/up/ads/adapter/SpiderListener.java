package com.up.ads.adapter;

/**
 * Answer of the ad-check upload, called back with the uploaded file name.
 */
public interface SpiderListener {
    /**
     * Success and failure both name the file, so one listener can serve several uploads.
     */
    void onSuccess(String fileName);

    void onFailed(String fileName);
}
