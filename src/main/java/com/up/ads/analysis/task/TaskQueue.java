package com.up.ads.analysis.task;

import com.up.ads.analysis.sdk.api.CheckinTask;
import com.up.ads.analysis.util.prefs.PreferenceStore;

/**
 * The work owed to the server for the current identity, kept across launches. reset() is called
 * when the identity changes (no saved user id yet, a new customer id): the server must be told
 * of it by a checkin, which is then owed until one succeeds. load() runs what is owed.
 */
public class TaskQueue {

    public static final String KEY_CHECKIN_OWED = "task_checkin_owed";

    public void reset() {
        // 1 means a checkin is owed; CheckinTask writes 0 after a successful answer.
        PreferenceStore.putInt(KEY_CHECKIN_OWED, 1);
    }

    public void load() {
        // Any other value, including 0 for a key never written, means nothing is owed.
        if (PreferenceStore.getInt(KEY_CHECKIN_OWED) == 1) {
            CheckinTask.start();
        }
    }
}
