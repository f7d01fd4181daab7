/*
 * Declares the resource manager calls and two listeners: one told whether an update is needed, one
 * told of a fetch's success or error.
 */
package com.bytedance.speech.speechengine;

import android.content.Context;

/**
 * Replacement for the speech SDK's resource manager API, which is not served: the methods that
 * SpeechResourceManagerImpl implements and the two listeners its callers hand in.
 */
public interface SpeechResourceManager {
    interface CheckResouceUpdateListener {
        void onCheckResult(boolean needUpdate);
    }

    interface FetchResourceListener {
        void onSuccess();

        void onFailed(String errorMessage);
    }

    boolean initResourceManager(Context context, String deviceId, String appId, String appVersion, boolean useOnline, String modelDir);

    boolean initResourceManager(Context context, String modelDir);

    void setAppId(String appId);

    void setAppVersion(String version);

    void setDeviceId(String deviceId);

    void setEngineName(String name);

    void setTtsLanguage(String[] languages);

    void setTtsVoiceType(String[] types);

    void setUseOnlineModel(boolean useOnlineModel);

    String getResourcePath(String model);

    String getResourcePath();

    boolean extractResource(String resourceName);

    boolean checkResourceDownload(String model);

    boolean checkResourceDownload();

    void checkResourceUpdate(String model, CheckResouceUpdateListener listener);

    void checkResourceUpdate(CheckResouceUpdateListener listener);

    void fetchResource(FetchResourceListener listener);

    void fetchResourceByName(String resourceName, FetchResourceListener listener);
}
