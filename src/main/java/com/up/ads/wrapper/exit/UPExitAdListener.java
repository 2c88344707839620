package com.up.ads.wrapper.exit;

/**
 * The app's exit ad events, told on the main thread.
 */
public interface UPExitAdListener {
    /**
     * Like every event here, it arrives on the main thread.
     */
    void onDisplayed();

    /**
     * The player chose to leave; the app quits.
     */
    void onExit();

    /**
     * The player stays: cancel, the close button or back.
     */
    void onCancel();

    void onClicked();

    /**
     * Kept apart from onClicked, so the app can tell the two clicks apart.
     */
    void onClickedMore();
}
