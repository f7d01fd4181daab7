/*
 * Carries the manager, the requested model names and the listener from a registry fetch into a
 * background check. Both fetch outcomes queue a task on AsyncTask's shared executor, so the
 * listener is called off the caller's thread. Both outcomes run the same per-model local check.
 */
package com.bytedance.speech;

import android.os.AsyncTask;

import com.bytedance.speech.speechengine.SpeechResourceManager;

public class ModelCheckCallback implements ModelDownloadCallback<String[]> {
    public final String[] models;

    public final SpeechResourceManager.CheckResouceUpdateListener listener;

    public final SpeechResourceManagerImpl manager;

    public ModelCheckCallback(
            SpeechResourceManagerImpl manager,
            String[] models,
            SpeechResourceManager.CheckResouceUpdateListener listener
    ) {
        this.manager = manager;
        this.models = models;
        this.listener = listener;
    }

    @Override
    public void onFailed(String[] data, DownloadError error) {
        AsyncTask.execute(new FailedCheckTask(this));
    }

    @Override
    public void onSuccess(String[] data) {
        AsyncTask.execute(new SuccessCheckTask(this));
    }
}
