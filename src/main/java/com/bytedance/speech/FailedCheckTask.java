/*
 * Runs after a failed registry fetch: it still checks each requested model on disk, unpacking
 * cached archives where needed. It adds any unavailable model to the manager's shared missing list
 * once, and tells the listener true when that whole list is non-empty, not just this batch.
 */
package com.bytedance.speech;

import com.bytedance.speech.speechengine.log_tracker.SpeechLogTracker;

public class FailedCheckTask implements Runnable {
    public final ModelCheckCallback callback;

    public FailedCheckTask(ModelCheckCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        callback.manager.tracker.log(SpeechLogTracker.LogLevel.TRACKER_LOG_LEVEL_DEBUG, "", "Failed to check models!");

        for (String model : callback.models) {
            if (!callback.manager.checkResourceDownload(model)) {
                if (!callback.manager.missingModels.contains(model)) {
                    callback.manager.missingModels.add(model);
                }
            }
        }
        callback.listener.onCheckResult(!callback.manager.missingModels.isEmpty());
    }
}
