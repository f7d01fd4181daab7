package com.bytedance.speech;

/**
 * Bridge 配置类
 */
public final class BridgeConfig {
    /**
     * These are compile-time constants and are copied into the classes that use them, so changing
     * any of them needs those classes to be rebuilt.
     */
    public static final String PACKAGE_NAME = "com.ss.ugc.effectplatform.bridge";

    @Deprecated
    public static final String PACKAGE_NAME_LEGACY = PACKAGE_NAME;

    public static final String BUILD_TYPE = "release";

    public static final String FLAVOR = "";

    public static final boolean DEBUG = false;

    public static final int UNSET_CODE = -1;

    public static final String EMPTY_VALUE = "";
}
