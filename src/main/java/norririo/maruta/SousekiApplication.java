/*
 * Sets up process-wide state at startup. It registers itself in AppGlobals, creates the CONFIG,
 * PIC_DATA and VERIFI_DATA directories under the app folder on the SD card root, then builds the
 * calculation config, coordinate data store and config store. Views reach these through the
 * getters. A Throwable anywhere in onCreate is only logged, so if it stops before initData, the
 * getters return null. The static path fields are filled here and read elsewhere after startup.
 */
package norririo.maruta;

import android.app.Application;

import java.io.File;
import java.util.ArrayList;

import norririo.maruta.base.AppGlobals;
import norririo.maruta.base.FileUtil;
import norririo.maruta.data.CCalcConfig;
import norririo.maruta.data.CDump;
import norririo.maruta.data.CVehicle;
import norririo.maruta.data.CWoodMaster;
import norririo.maruta.data.CoordSetManager;
import norririo.maruta.data.PaintSet;

public class SousekiApplication extends Application implements AppGlobals.ReportHandler {

    public static int selectedVehicleIndex = -1;
    public static int selectedWoodIndex = -1;
    public static String CONFIG_FILE_PATH = "";
    public static String PIC_DATA_PATH = "";
    public static String VERIFY_DATA_PATH = "";
    public static SousekiApplication INSTANCE;
    private static final int DEFAULT_CODE = 0;
    /**
     * Static, so it is shared by every caller in the process through setLastCode and getLastCode.
     */
    private static int lastCode;
    public static final int FLAG_ENABLED = 1;
    private CCalcConfig calcConfig;
    private CoordSetManager dataStore = null;
    private PaintSet configStore = null;
    public static final String APP_NAME = "SOUSEKI";
    public static final String CATCH_INFO_FILE = "AppSousekiCatchInfo.txt";
    public static final String OPENCV_RESULT_FILE = "OpenCV_Result.txt";
    public static final String APP_VERSION = "ver 20191028";
    public static final int KIND_FIRST = 0;
    public static final int KIND_SECOND = 1;
    public static final int KIND_THIRD = 2;
    public static final int KIND_FOURTH = 3;
    public static final int SLOT_FIRST = 0;
    public static final int SLOT_SECOND = 1;
    public static final int SLOT_THIRD = 2;
    public static final int CODE_TWO = 2;
    public static final int CODE_THREE = 3;
    public static final int INDEX_NONE = -1;
    public static final int INDEX_INVALID = -2;

    public static void setLastCode(int i) {
        lastCode = i;
    }

    public static int defaultIndex() {
        return 0;
    }

    public static int getLastCode() {
        return lastCode;
    }

    @Override
    public boolean handleReport(StringBuilder report) {
        return false;
    }

    @Override
    public boolean handleReportAlt(StringBuilder report) {
        return false;
    }

    /**
     * Matches the three CWoodMaster entries created in initData.
     */
    public int maxSlots() {
        return 3;
    }

    public CCalcConfig getCalcConfig() {
        return this.calcConfig;
    }

    public CoordSetManager getDataStore() {
        return this.dataStore;
    }

    public PaintSet getConfigStore() {
        return this.configStore;
    }

    /**
     * Drops the old objects and rebuilds them in a fixed order. The calc config is created and
     * configured first, with three wood masters of which only the first is flagged in use. The
     * data store and config store are created after it.
     */
    public void initData() {
        this.calcConfig = null;
        this.dataStore = null;
        this.configStore = null;
        this.calcConfig = new CCalcConfig(this);
        ArrayList<CWoodMaster> data = new ArrayList<>(3);
        data.add(0, new CWoodMaster(this));
        data.add(1, new CWoodMaster(this));
        data.add(2, new CWoodMaster(this));
        data.get(0).SetUseFlg(true);
        this.calcConfig.SetConfigVal("", data, new CVehicle(), new CDump(1.0d), R.id.radioVehicle, R.id.radioKijunUI);
        this.calcConfig.SetVehicleDumpLoadType(0);
        this.dataStore = new CoordSetManager(this);
        this.configStore = new PaintSet(this);
    }

    @Override
    public void onCreate() {
        try {
            super.onCreate();
            INSTANCE = this;
            AppGlobals.appContext = this;
            AppGlobals.checkDebugBuild();
            AppGlobals.appCode = APP_NAME;
            AppGlobals.logFile = FileUtil.getSdcardRoot() + APP_NAME + "/" + CATCH_INFO_FILE;
            AppGlobals.setReporter(this);
            AppGlobals.resIds.context = this;
            AppGlobals.appName = APP_VERSION;
            // The directory is created before the file name is appended, so mkdirs builds CONFIG
            // as a folder and CONFIG_FILE_PATH ends up naming Config.conf inside it.
            CONFIG_FILE_PATH = FileUtil.getSdcardRoot() + "/" + APP_NAME + "/CONFIG";
            File configDir = new File(CONFIG_FILE_PATH);
            if (!configDir.exists()) {
                configDir.mkdirs();
            }
            CONFIG_FILE_PATH += "/Config.conf";
            PIC_DATA_PATH = FileUtil.getSdcardRoot() + "/" + APP_NAME + "/" + "PIC_DATA";
            File picDir = new File(PIC_DATA_PATH);
            if (!picDir.exists()) {
                picDir.mkdirs();
            }
            VERIFY_DATA_PATH = FileUtil.getSdcardRoot() + "/" + APP_NAME + "/" + "VERIFI_DATA";
            File verifyDir = new File(VERIFY_DATA_PATH);
            if (!verifyDir.exists()) {
                verifyDir.mkdirs();
            }
            initData();
        } catch (Throwable e) {
            AppGlobals.logMessage(e.toString());
        }
    }

}
