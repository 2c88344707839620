/*
 * A showable ad: it takes a model, reports whether it can show, shows it, and closes it.
 */
package com.beldedor.playablead.scene.view;

import com.beldedor.playablead.scene.models.PlayableAdModel;

public interface AdScene {

    void setModel(PlayableAdModel model);

    boolean isReady();

    // shows the ad
    void activate();

    void destroy();
}
