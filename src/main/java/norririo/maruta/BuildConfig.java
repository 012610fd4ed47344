package norririo.maruta;

public final class BuildConfig {
    public static final String PACKAGE_NAME = "norririo.maruta";
    public static final String BUILD_TYPE = "release";
    public static final String VERSION_NAME = "1.0";
    public static final String TARGET_ABI = "arm";
    
    public static final int VERSION_CODE = 1;
    public static final boolean DEBUG = false;
}
