package com.cyraRix.pixelFleetLWP;

public final class BuildConfig {
    public static final boolean DEBUG = Boolean.parseBoolean("false");
    public static final String APPLICATION_ID = "com.example.pixelFleetLWP.lite";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "lite";
    public static final int VERSION_CODE = 1030100;
    public static final String VERSION_NAME = "1.3.1-lite";
    public static final java.util.Date BUILD_TIME = new java.util.Date(1542162021712L);
}
