package com.bytedance.speech;

/**
 * Build buildConfig 配置类 kn_common
 */
public final class KnCommonConfig {
    /**
     * These are compile-time constants and are copied into the classes that use them, so changing
     * any of them needs those classes to be rebuilt.
     */
    public static final String PACKAGE_NAME = "com.ss.ugc.effectplatform.kn_common";

    @Deprecated
    public static final String PACKAGE_NAME_LEGACY = PACKAGE_NAME;

    public static final String BUILD_TYPE = "release";

    public static final String FLAVOR = "";

    public static final boolean DEBUG = false;

    public static final int UNSET_CODE = -1;

    public static final String EMPTY_VALUE = "";
}
