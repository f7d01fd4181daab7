/*
 * Both methods get back the names array that was passed to fetchModels.
 */
package com.bytedance.speech;

/**
 * The outcome of ResourceRegistry.fetchModels, with the data that was asked for.
 */
public interface ModelDownloadCallback<T> {
    void onSuccess(T data);

    void onFailed(T data, DownloadError error);
}
