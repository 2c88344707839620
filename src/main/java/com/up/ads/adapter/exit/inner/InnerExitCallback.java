package com.up.ads.adapter.exit.inner;

/**
 * Load result and screen events of an inner exit ad.
 */
public interface InnerExitCallback {
    void onLoaded();

    /**
     * The single exit ad passes 0 when it finds no inner ad with a cached image.
     */
    void onError(int code);

    void onDisplayed();

    void onClosed();

    void onClicked();

    void onClickMore();

    void onExit();

    void onCancel();
}
