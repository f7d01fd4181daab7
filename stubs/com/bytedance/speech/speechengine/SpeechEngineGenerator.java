package com.bytedance.speech.speechengine;

import android.app.Application;
import android.content.Context;

/**
 * Stand-in for the speech SDK's engine factory: the native engine cannot be had, so each call of
 * getInstance gives a new SpeechEngine stand-in, which the caller keeps.
 */
public final class SpeechEngineGenerator {
    private SpeechEngineGenerator() {
    }

    public static void PrepareEnvironment(Context context, Application application) {
        // The SDK loads its native libraries here; the stand-in has none.
    }

    public static SpeechEngine getInstance() {
        return new SpeechEngine();
    }
}
