package com.bytedance.speech.speechengine.log_tracker;

import android.content.Context;
import android.util.Log;

/**
 * Replacement for the speech SDK's log tracker, which is not served: it keeps the app and device ids
 * it is given and writes each entry to android.util.Log under the entry's tag.
 */
public final class SpeechLogTracker {
    public enum LogLevel {
        TRACKER_LOG_LEVEL_DEBUG,
        TRACKER_LOG_LEVEL_WARN,
        TRACKER_LOG_LEVEL_ERROR
    }

    private static final SpeechLogTracker INSTANCE = new SpeechLogTracker();
    private String appId = "";
    private String deviceId = "";

    public static SpeechLogTracker getInstance() {
        return INSTANCE;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setContext(Context context) {
        // Log needs no context.
    }

    public void log(String tag, String msg) {
        log(LogLevel.TRACKER_LOG_LEVEL_DEBUG, tag, msg);
    }

    public void log(LogLevel level, String tag, String msg) {
        String entry = "[" + appId + "/" + deviceId + "] " + msg;
        if (level == LogLevel.TRACKER_LOG_LEVEL_ERROR) {
            Log.e(tag, entry);
        } else if (level == LogLevel.TRACKER_LOG_LEVEL_WARN) {
            Log.w(tag, entry);
        } else {
            Log.d(tag, entry);
        }
    }
}
