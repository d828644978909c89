package net.dravonor.maya.traveler;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "net.dravonor.maya.traveler";
    public static final String BUILD_TYPE = "release";
    public static final int VERSION_CODE = 8;
    public static final String VERSION_NAME = "1.1.3";
    public static final String API_BASE = "https://api.example";
}
