package com.beldedor.playablead.scene.view;

import android.app.Activity;
import android.os.Bundle;

/**
 * The screen of a playable ad: it shows the scene that BasicAdScene.activate hands it.
 */
public class PlayableAdActivity extends Activity {

    private BasicAdScene scene;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Null when no scene is waiting, for example when the activity is recreated.
        scene = BasicAdScene.takeStarting();
        if (scene == null) {
            finish();
            return;
        }
        setContentView(scene.attach(this));
    }

    @Override
    protected void onDestroy() {
        if (scene != null) {
            // Sends closed, and reward or no reward, whatever closed the screen.
            scene.detach();
            scene = null;
        }
        super.onDestroy();
    }
}
