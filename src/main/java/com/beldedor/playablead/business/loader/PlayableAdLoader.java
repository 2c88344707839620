/*
 * Adapts the AdSession calls for one user id to a PlayableAdTask. load either answers at once from
 * a ready, unexpired scene or asks the task to fetch one. The task replies through LoadHandler on
 * the main looper with message 1, whose model becomes a pending BasicAdScene, or with message 2
 * for failure. onShown then moves the pending scene into the active slot, destroying the previous
 * one, and asks the task to preload the next ad. Whichever notify runs first clears pendingNotify,
 * so setting it with active true yields at most one loaded or failed event through AdManager.
 */
package com.beldedor.playablead.business.loader;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.beldedor.playablead.business.AdManager;
import com.beldedor.playablead.business.AdSession;
import com.beldedor.playablead.business.AppContext;
import com.beldedor.playablead.business.report.Logger;
import com.beldedor.playablead.util.AdConfigUtils;
import com.beldedor.playablead.scene.view.AdScene;
import com.beldedor.playablead.scene.view.BasicAdScene;
import com.beldedor.playablead.scene.models.PlayableAdModel;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class PlayableAdLoader extends AdSession {

    /**
     * Holds this loader only weakly and runs on the main looper, so applyModel and notifyFailed
     * run on the main thread and stop messages once released.
     */
    private LoadHandler handler;
    private PlayableAdTask task;
    private String userId;
    /**
     * Scene built from the newest model and waiting to be shown; activeScene is the one last
     * promoted by onShown.
     */
    private AdScene pendingScene;
    private AdScene activeScene;
    private PlayableAdModel adModel;
    private HashMap<String, Object> configMap;
    /**
     * Copied from load's active argument; with false the task still loads, but neither notify
     * method sends an event.
     */
    private boolean pendingNotify;

    /**
     * Field initializers run before the constructor body, so this identity string exists by the
     * time register is called and matches the one used in stop.
     */
    private String tag = toString();

    public PlayableAdLoader(String affkey, String userId, int adType) {
        this.userId = userId;
        handler = new LoadHandler(this);
        task = new PlayableAdTask(handler, userId, adType, affkey);
        AdManager.getInstance().register(tag);
    }

    @Override
    public void stop() {
        // The handler is released first, so a result the task has already posted is dropped
        // instead of reaching this loader during teardown.
        handler.release();
        task.stop();
        AdManager.getInstance().unregister(tag);
    }

    @Override
    public void load(String userId, int adType, boolean active) {

        // Set before the checks below so that an early notifyFailed can actually send its event.
        this.pendingNotify = active;

        if (!isSameUser(userId) || !isKnownAdType(adType)) {
            notifyFailed();
            return;
        }

        // A ready scene that has not outlived its expireSeconds is reported without a network
        // round trip; otherwise the event is sent later, when the task posts message 1 or 2.
        if (isSceneReady() && !isResourceExpired(userId)) {
            notifyLoaded();
        } else if (task != null) {
            task.load();
        }
    }

    @Override
    public void onShown(String userId, int adType) {

        // The scene is promoted only when the pending one is ready and both user id and ad type
        // match; otherwise showing changes nothing.
        if (isSceneReady() && TextUtils.equals(userId, this.userId) && isKnownAdType(adType)) {

            if (activeScene != null) {
                activeScene.destroy();
            }

            activeScene = pendingScene;
            activeScene.activate();
            pendingScene = null;

            // Releases the shown ad's resource count and requests a new config, so a fresh
            // pendingScene can be ready for the next load.
            task.preloadNext();
        }
    }

    @Override
    public boolean isReady(String userId) {
        return isSameUser(userId) && isSceneReady();
    }

    @Override
    public boolean isResourceExpired(String userId) {
        return task.isResourceExpired(userId);
    }

    @Override
    public void setCpApId(String userId, String cpApId) {
        if (isSameUser(userId)) {
            task.setCpApId(cpApId);
        }
    }

    @Override
    public Map<String, Object> getConfigMap(String userId) {

        if (isSameUser(userId)) {
            return loadConfigMap();
        }

        return null;
    }

    /**
     * Replaces any pending scene that was never shown; the loaded event follows only if a load
     * with active true is still waiting.
     */
    private void applyModel(PlayableAdModel model) {
        adModel = model;
        pendingScene = new BasicAdScene();
        pendingScene.setModel(adModel);
        notifyLoaded();
    }

    private void notifyLoaded() {

        if (!pendingNotify) {
            return;
        }

        Logger.log("Call executeLoadSuccess()...", true);

        pendingNotify = false;

        Bundle bundle = new Bundle();
        bundle.putString("eventAction", "com.beldedor.playablead.loaded");
        AdManager.getInstance().sendEvent(AppContext.getContext(), userId, bundle);
    }

    private void notifyFailed() {

        if (!pendingNotify) {
            return;
        }

        Logger.log("Call executeLoadFailed()...", true);

        pendingNotify = false;

        Bundle bundle = new Bundle();
        bundle.putString("eventAction", "com.beldedor.playablead.loadFailed");
        AdManager.getInstance().sendEvent(AppContext.getContext(), userId, bundle);
    }

    private boolean isSameUser(String userId) {
        return TextUtils.equals(userId, this.userId);
    }

    private boolean isSceneReady() {
        // Below API 16 this is always false, so load always goes to the task and onShown never
        // promotes a scene.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && pendingScene != null && pendingScene.isReady();
    }

    private boolean isKnownAdType(int adType) {
        // Only ad types 1 and 2 are accepted; any other value makes load report failure.
        return adType == 2 || adType == 1;
    }

    private Map<String, Object> loadConfigMap() {

        if (isSceneReady()) {
            // Rebuilt on every call from the extras of the last applied model, and null whenever
            // no scene is ready.
            configMap = AdConfigUtils.toMap(adModel.extras);
            return configMap;
        }

        return null;
    }

    private static final class LoadHandler extends Handler {

        private WeakReference<PlayableAdLoader> controllerRef;

        LoadHandler(PlayableAdLoader controller) {
            super(Looper.getMainLooper());
            if (controllerRef != null && controllerRef.get() != null) {
                controllerRef.clear();
            }

            controllerRef = new WeakReference<>(controller);
        }

        @Override
        public void handleMessage(Message msg) {

            super.handleMessage(msg);

            // A cleared or collected reference makes both cases do nothing, which is how results
            // are ignored after stop.
            if (controllerRef != null) {

                PlayableAdLoader controller = controllerRef.get();

                switch (msg.what) {

                    // resources ready
                    case 1:
                        if (controller != null) {
                            // msg.obj is the first model of the task's metadata, sent by
                            // prepareScene.
                            controller.applyModel((PlayableAdModel) msg.obj);
                        }
                        break;

                    // loading failed
                    case 2:
                        if (controller != null) {
                            controller.notifyFailed();
                        }
                        break;

                }
            }
        }

        public void release() {
            controllerRef.clear();
        }
    }
}
