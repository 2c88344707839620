package com.beldedor.playablead.business;

import java.util.Map;

/**
 * One ad session: an ad object's (user's) loads and shows of the ads of one app key.
 */
public abstract class AdSession {

    public abstract void stop();

    /**
     * adType is the slot's ad type; 2 is a reward ad, as BasicAdScene counts it.
     */
    public abstract void load(String userId, int adType, boolean active);

    public abstract void onShown(String userId, int adType);

    public abstract boolean isReady(String userId);

    public abstract boolean isResourceExpired(String userId);

    public abstract void setCpApId(String userId, String cpApId);

    public abstract Map<String, Object> getConfigMap(String userId);
}
