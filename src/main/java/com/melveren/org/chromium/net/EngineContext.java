/*
 * Only holds the Android context; NetEngineBaseBuilder wraps a plain Context in one.
 */
package com.melveren.org.chromium.net;

import android.content.Context;

/**
 * The Android context that a network engine is built in.
 */
public class EngineContext {
    public final Context context;

    public EngineContext(Context context) {
        this.context = context;
    }
}
