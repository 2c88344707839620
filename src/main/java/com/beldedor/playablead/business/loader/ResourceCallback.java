/*
 * How AdManager.download reports to each waiting session: the unpacked item, or failure.
 */
package com.beldedor.playablead.business.loader;

import com.up.ads.tool.down.ResQuest;

public interface ResourceCallback {

    void onDownloaded(ResQuest item);

    void onFailed();
}
