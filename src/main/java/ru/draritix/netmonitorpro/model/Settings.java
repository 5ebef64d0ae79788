/*
 * Holds the app's user settings as one object per process. The first getInstance call builds it,
 * and its constructor copies every stored value from the default SharedPreferences into cached
 * fields, using the matching *_DEF_VALUE constant when a key is absent. After that, the getters
 * return only the cached fields and never touch storage. Each setter updates its field and then
 * writes the same value under its key with a synchronous commit, so the cache and the disk agree
 * for writes made through this class. The public String constants are the storage keys, and the
 * numeric constants are the defaults and the codes callers pick from. Two integers, handled by
 * getValid/setValid and getVC/setVC, skip the cache and go through a PreOb wrapper that is built
 * fresh on each call.
 */
package ru.draritix.netmonitorpro.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.RingtoneManager;

import androidx.preference.PreferenceManager;

import ru.draritix.netmonitorpro.App;
import ru.draritix.netmonitorpro.utils.sp.AESObfuscator;
import ru.draritix.netmonitorpro.utils.sp.PreOb;

public class Settings {
    private static final String TAG = "Settings";

    /**
     * Assigned only inside getInstance and never cleared, so the constructor, and therefore
     * loadSettings, runs at most once per process.
     */
    private static Settings mSettings = null;
    /**
     * Context passed to the first getInstance call. loadSettings and every plain setter open the
     * default SharedPreferences through it, so it must be assigned before loadSettings runs.
     */
    private Context mAppContext;

    private static final String PREFERENCES = "MainPreferences";

    // GSM signal strength
    public static final String GSM_LOW = "GsmSignalLow";
    /**
     * These key strings are the names under which values persist on disk. Renaming one leaves the
     * previously saved value unread, and the setting silently falls back to its default on the
     * next load.
     */
    public static final String GSM_HIGH = "GsmSignalHigh";
    // WCDMA signal strength
    public static final String WCDMA_LOW = "WcdmaSignalLow";
    /**
     * The high WCDMA threshold is stored under "WcdmaSettingsHigh", not a Signal-style name like
     * its siblings. Existing saved values are only found if this string stays exactly as written.
     */
    public static final String WCDMA_HIGH = "WcdmaSettingsHigh";
    // LTE signal strength
    public static final String LTE_LOW = "LteSignalLow";
    /**
     * The LICENSE key below actually holds the string "SignalLevel". It is the key read into
     * signalLevel and written by setSignalLevel.
     */
    public static final String LTE_HIGH = "LteSignalHigh";
    // License
    public static final String LICENSE = "SignalLevel";
    // Page size
    public static final String PAGE_SIZE = "PageSize";
    // Sampling interval
    public static final String SAMPLING_INTERVAL = "SamplingInterval";
    // Widget transparency
    public static final String WIDGET_TRANSPARENCY = "WidgetTransparency";
    // Delimiter of data when creating files
    public static final String CSV_DELIMITER = "CsvDelimiter";
    // Simplified CSV
    public static final String CSV_SHORT = "CsvShort";
    // KML style marker size
    public static final String KML_MARKER_SIZE = "KmlMarkerSize";
    // App version code
    public static final String APP_VERSION_CODE = "AppVersionCode";
    // Compatibility method
    public static final String COMPATIBILITY_METHOD = "CompatibilityMethod";
    /**
     * Stores the dual-SIM mode code, one of the DS_COMPATIBILITY_METHOD_* values, read into
     * dsCompatibilityMethod.
     */
    public static final String DS_COMPATIBILITY_METHOD = "DsCompatibilityMethod";
    /**
     * Only read as a migration flag. When loadSettings finds it stored as true, it switches the
     * compatibility method to COMPATIBILITY_METHOD_OLD_V1 and writes this key back as false.
     */
    public static final String OLD_API = "OldApi";
    public static final String MTK_DUALSIM = "MtkDualSimSupport";
    public static final String GOOGLE_DUALSIM = "GoogleDualSimSupport";
    public static final String DUALSIM_MAIN_SCREEN = "DualSimMainScreen";
    public static final String BTS_NO_LACTAC = "BtsLacTacNotMandatory";
    public static final String RADIO_MENU = "RadioMenu";
    /**
     * Holds ACTIVE_SIM1 or ACTIVE_SIM2 as an int. Nothing here rejects other numbers.
     */
    public static final String ACTIVE_SIM = "ActiveSim";
    public static final String AUTOSAVE = "AutosaveSession";
    public static final String AUTOSTART = "AutoStartSession";
    public static final String MAP_AUTOUPDATE = "MapAutoUpdate";
    public static final String MAP_AUTOZOOM = "MapAutoZoom";
    public static final String FORCE_ENGLISH = "ForceEnglishInterface";
    public static final String TA_CORRECTION = "TaCorrection";
    public static final String RSSNR_CORRECTION = "RssnrCorrection";
    public static final String LOCATION = "Location";
    /**
     * Key for isPower. The stored string is just "Power", so the constant name and the on-disk
     * name differ.
     */
    public static final String POWER_OPTIMISATION = "Power";

    /**
     * SIGNAL_AVERAGE and SIGNAL_STRENTH are keys for two independent booleans, isAverage (default
     * false) and isMapSignalStrength (default true). Nothing here forces exactly one of them to be
     * true.
     */
    public static final String SIGNAL_AVERAGE = "SignalAverageAsDefault";
    public static final String SIGNAL_STRENTH = "SignalStrengthAsDefault";
    /**
     * These two are not keys but the delimiter values callers store under CSV_DELIMITER. The
     * semicolon is also the default.
     */
    public static final String CSV_DELIMITER_SEMICOLON = ";";
    public static final String CSV_DELIMITER_COMMA = ",";
    public static final String PCS1900 = "PCS1900";
    public static final String BAND_3GPP = "Band3GPP";
    public static final String THEME = "Theme";
    public static final String LOSS_NOTIFICATION_VIBRO = "LossNotificationVibro";
    public static final String LOSS_NOTIFICATION_SOUND = "LossNotificationSound";
    public static final String HIGH_CONTRAST = "HighContrast";
    /**
     * The key string says DataServiceRunning, but it backs isDataRecordingRunning. Because the
     * flag is persisted, a true left by an earlier process is read back as true on the next load.
     */
    public static final String DATA_RECORDING_RUNNING = "DataServiceRunning";
    /**
     * Like the recording flag, this run-state flag survives process restarts through loadSettings.
     */
    public static final String MONITORING_RUNNING = "MonitoringRunning";
    public static final String NETWORK_LOSS_NOTIFICATION = "NetworkLossNotification";
    /**
     * Holds one of the NETWORK_LOSS_NOTIFICATION_MODE_* codes as an int.
     */
    public static final String NETWORK_LOSS_NOTIFICATION_MODE = "NetworkLossNotificationMode";
    public static final String NOTIFICATION = "SignalStrengthNotification";
    public static final String NOTIFICATION_WEAR = "SignalStrengthNotificationOnWear";
    public static final String ECI_HEX = "EciHex";
    public static final String SHOW_ALL_SITES = "ShowAllSites";
    /**
     * Backs isNetworkAvailable. It defaults to true when the key is absent.
     */
    public static final String NETWORK_AVAILABLE = "NetworkAvailable";
    public static final String DIMMED_SCREEN = "DimmedScreen";
    public static final String GNB_LENGTH = "GNbLength";
    /**
     * Key for isEciWidgets, a boolean separate from the ECI_HEX flag.
     */
    public static final String ECI_WIDGETS = "EciWidgets";
    // Signal strength offset
    public static final String SIGNAL_STRENGTH_OFFSET = "SignalStrengthOffset";

    // The values of Google maps type
    public static final int MAP_TYPE_NORMAL = 1;
    /**
     * The map-type codes jump from 1 to 4. Callers store these numbers as they are through
     * setMapType, so MAP_TYPE_HYBRID is 4 on disk.
     */
    public static final int MAP_TYPE_HYBRID = 4;
    // GSM signal thresholds
    public static final int GSM_MIN_DEF_VALUE = -110;
    /**
     * Each GSM default sits 20 above the previous one: min -110, low -90, high -70. Only low and
     * high have keys; the MIN value is a plain constant that loadSettings never reads.
     */
    public static final int GSM_LOW_DEF_VALUE = -90;
    public static final int GSM_HIGH_DEF_VALUE = -70;
    // WCDMA signal thresholds
    public static final int WCDMA_MIN_DEF_VALUE = -115;
    /**
     * The WCDMA defaults follow the same 20-step spacing as GSM, shifted down by 5: -115, -95,
     * -75.
     */
    public static final int WCDMA_LOW_DEF_VALUE = -95;
    /**
     * Used as the fallback when "WcdmaSettingsHigh" is missing.
     */
    public static final int WCDMA_HIGH_DEF_VALUE = -75;
    // LTE signal thresholds
    public static final int LTE_MIN_DEF_VALUE = -125;
    /**
     * The LTE defaults are spaced 20 apart again, another 10 lower than WCDMA: -125, -105, -85.
     */
    public static final int LTE_LOW_DEF_VALUE = -105;
    /**
     * Fallback for lteHigh when LTE_HIGH is absent.
     */
    public static final int LTE_HIGH_DEF_VALUE = -85;
    // The default signal level
    public static final int LICESE_DEF_VALUE = -95;
    // Default app version code
    public static final int APP_VERSION_CODE_DEF_VALUE = 1;
    // Compatibility methods
    public static final int COMPATIBILITY_METHOD_DEF_VALUE = 1;
    /**
     * The compatibility code default is 1, which equals COMPATIBILITY_METHOD_MODERN. The OLD_V1
     * code 3 is the one the OldApi migration in loadSettings writes.
     */
    public static final int COMPATIBILITY_METHOD_MODERN = 1;
    public static final int COMPATIBILITY_METHOD_COMBINED = 2;
    public static final int COMPATIBILITY_METHOD_OLD_V1 = 3;
    /**
     * Codes run from 1 to 4. setCompatibilityMethod stores any int without checking that it falls
     * in this range.
     */
    public static final int COMPATIBILITY_METHOD_OLD_V2 = 4;
    // Dual SIM compatibility methods
    public static final int DS_COMPATIBILITY_METHOD_DEF_VALUE = 1;
    /**
     * The dual-SIM default of 1 is the same code as DS_COMPATIBILITY_METHOD_MODERN.
     */
    public static final int DS_COMPATIBILITY_METHOD_MODERN = 1;
    /**
     * The only other dual-SIM code, 2, is stored as-is by setDsCompatibilityMethod.
     */
    public static final int DS_COMPATIBILITY_METHOD_OLD = 2;
    // Using OldApi
    public static final boolean OLD_API_DEF_VALUE = false;
    // Using MTK dualsim support
    public static final boolean MTK_DUALSIM_DEF_VALUE = false;
    // Using Google dualsim support
    public static final boolean GOOGLE_DUALSIM_DEF_VALUE = false;
    // Using dualsim in the main screen
    public static final boolean DUALSIM_MAIN_SCREEN_DEF_VALUE = false;
    /**
     * Read into isBtsNoLacTac when BTS_NO_LACTAC is absent.
     */
    public static final boolean BTS_NO_LACTAC_DEF_VALUE = false;
    /**
     * Fallback radio-menu index. setRadioMenu stores any int.
     */
    public static final int RADIO_MENU_DEF_VALUE = 0;
    // Active SIM
    public static final int ACTIVE_SIM1 = 1;
    /**
     * Both SIM codes start at 1, so 0 is never a default value for activeSim.
     */
    public static final int ACTIVE_SIM2 = 2;
    /**
     * Fallback for ACTIVE_SIM, equal to ACTIVE_SIM1.
     */
    public static final int ACTIVE_SIM_DEF_VALUE = 1;
    // Map style
    public static final String MAP_STYLE = "MapStyle";
    // The values of Google maps style
    public static final int MAP_STYLE_STANDARD = 0;
    /**
     * Style codes are consecutive from 0 (standard) to 3 (mapbox). The default is 0.
     */
    public static final int MAP_STYLE_RETRO = 1;
    public static final int MAP_STYLE_NIGHT = 2;
    /**
     * The highest listed style code. setMapStyle does not clamp to it.
     */
    public static final int MAP_STYLE_MAPBOX = 3;
    /**
     * Aliases MAP_STYLE_STANDARD, so the default style code is 0.
     */
    public static final int MAP_STYLE_DEF_VALUE = MAP_STYLE_STANDARD;
    /**
     * MAP_TYPE is declared here among the defaults, but like the other String constants it is a
     * storage key.
     */
    public static final String MAP_TYPE = "MapType";
    /**
     * Aliases MAP_TYPE_NORMAL, so an absent MapType key loads as 1.
     */
    public static final int MAP_TYPE_DEF_VALUE = MAP_TYPE_NORMAL;


    /**
     * Evaluated once, when this class is first initialised, from App.isAndroidR. It is 1 when that
     * flag is true and 10 otherwise, and loadSettings uses it as the RSSNR fallback.
     */
    public static final float RSSNR_CORRECTION_DEF_VALUE = App.isAndroidR ? 1 : 10;
    public static final boolean ECI_HEX_DEF_VALUE = false;
    public static final boolean ECI_WIDGETS_DEF_VALUE = false;
    public static final boolean DIMMED_DEF_VALUE = false;
    /**
     * Fallback for TA_CORRECTION. It is read with getFloat, so the key must always be written as a
     * float.
     */
    public static final float TA_CORRECTION_DEF_VALUE = 1;
    /**
     * The only run-time flag whose fallback is true. A fresh install therefore reports
     * isNetworkAvailable() as true.
     */
    public static final boolean NETWORK_AVAILABLE_DEF_VALUE = true;
    public static final boolean SHOW_ALL_SITES_DEF_VALUE = false;
    // Network location precision
    public static final String NET_LOCATION_PRECISION = "NetLocationPrecision";
    /**
     * Stored and read as a float via putFloat/getFloat, so writing this key with another type
     * would break the next getFloat.
     */
    public static final float NET_LOCATION_PRECISION_DEF_VALUE = 150;
    // Map zoom level
    public static final String MAP_ZOOM = "MapZoom";
    /**
     * Float fallback for MAP_ZOOM. Like NetLocationPrecision, this key must stay float-typed on
     * disk.
     */
    public static final float MAP_ZOOM_DEF_VALUE = 15;
    // Average signal strength
    public static final boolean SIGN_AVERAGE_DEF_VALUE = false;
    // Current signal strength
    public static final boolean SIGN_STRENGTH_DEF_VALUE = true;
    // Size of the output page list
    public static final int PAGESIZE_DEF_VALUE = 121;
    // Sampling interval
    public static final int SAMPLING_INTERVAL_DEF_VALUE = 1;
    // Size of the marker in KML style
    public static final int KML_MARKER_SIZE_DEF_VALUE = 5;
    // The length of the gNb
    public static final int GNB_LENGTH_DEF_VALUE = 22;
    // Widget transparency
    public static final int WIDGET_TRANSPARENCY_DEF_VALUE = 178;
    // CSV delimiter
    public static final String CSV_DELIMITER_DEF_VALUE = CSV_DELIMITER_SEMICOLON;
    // CSV format
    public static final boolean CSV_SHORT_DEF_VALUE = false;
    // Using auto-create files with session when starting
    public static final boolean AUTOSAVE_DEF_VALUE = true;
    public static final boolean AUTOSTART_DEF_VALUE = false;
    /**
     * Map auto-update and auto-zoom both default to true when their keys are missing.
     */
    public static final boolean MAP_AUTOUPDATE_DEF_VALUE = true;
    public static final boolean MAP_AUTOZOOM_DEF_VALUE = true;
    public static final boolean FORCE_ENGLISH_DEF_VALUE = false;
    public static final boolean PCS1900_DEF_VALUE = false;
    public static final boolean BAND_3GPP_DEF_VALUE = false;
    public static final boolean LOCATION_DEF_VALUE = true;
    /**
     * Fallback for isPower when the "Power" key is absent.
     */
    public static final boolean POWER_OPTIMISATION_DEF_VALUE = true;
    public static final boolean LOSS_NOTIFICATION_VIBRO_DEF_VALUE = false;
    /**
     * Computed once at class initialisation by asking RingtoneManager for the default notification
     * sound URI and converting it to a String. It is the fallback loadSettings uses for
     * LOSS_NOTIFICATION_SOUND.
     */
    public static final String LOSS_NOTIFICATION_SOUND_DEF_VALUE = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION).toString();
    /**
     * Themes are numbered 1 to 10, with 1 as the default. setTheme stores any int without checking
     * it against this list.
     */
    public static final int THEME_DEF_VALUE = 1;
    public static final int THEME_1 = 1;
    public static final int THEME_2 = 2;
    public static final int THEME_3 = 3;
    public static final int THEME_4 = 4;
    public static final int THEME_5 = 5;
    public static final int THEME_6 = 6;
    public static final int THEME_7 = 7;
    public static final int THEME_8 = 8;
    public static final int THEME_9 = 9;
    public static final int THEME_10 = 10;
    public static final boolean HIGH_CONTRAST_DEF_VALUE = false;
    public static final boolean DATA_RECORDING_RUNNING_DEF_VALUE = false;
    public static final boolean MONITORING_DEF_VALUE = false;
    public static final boolean NETWORK_LOSS_NOTIFICATION_DEF_VALUE = false;
    /**
     * The default network-loss mode is 1, which equals NETWORK_LOSS_NOTIFICATION_MODE_BROADCAST.
     */
    public static final int NETWORK_LOSS_NOTIFICATION_MODE_DEF_VALUE = 1;
    public static final int NETWORK_LOSS_NOTIFICATION_MODE_BROADCAST = 1;
    /**
     * Polling is the only other mode code. setNetworkLossNotificationMode accepts any int.
     */
    public static final int NETWORK_LOSS_NOTIFICATION_MODE_POLLING = 2;
    public static final boolean NOTIFICATION_DEF_VALUE = false;
    public static final boolean NOTIFICATION_WEAR_DEF_VALUE = false;
    /**
     * Fallback for the SignalStrengthOffset key.
     */
    public static final int SIGNAL_STRENGTH_OFFSET_DEF_VALUE = 5;

    // Cached setting values
    private int gsmLow = GSM_LOW_DEF_VALUE;
    /**
     * Every cached field below is assigned again by loadSettings, which the constructor calls
     * before getInstance returns. The initial values written here are never what a caller
     * observes.
     */
    private int gsmHigh = GSM_HIGH_DEF_VALUE;
    private int wcdmaLow = WCDMA_LOW_DEF_VALUE;
    private int wcdmaHigh = WCDMA_HIGH_DEF_VALUE;
    private int lteLow = LTE_LOW_DEF_VALUE;
    private int lteHigh = LTE_HIGH_DEF_VALUE;
    private int signalLevel = LICESE_DEF_VALUE;
    private int apVersionCode = APP_VERSION_CODE_DEF_VALUE;
    /**
     * The initializer code is overwritten in both branches of loadSettings: either by
     * COMPATIBILITY_METHOD_OLD_V1 or by the stored value, which falls back to 1.
     */
    private int compatibilityMethod = COMPATIBILITY_METHOD_COMBINED;
    private int dsCompatibilityMethod = DS_COMPATIBILITY_METHOD_DEF_VALUE;
    private int mapStyle = MAP_STYLE_DEF_VALUE;
    private int mapType = MAP_TYPE_DEF_VALUE;
    private float netLocationPrecision = NET_LOCATION_PRECISION_DEF_VALUE;
    /**
     * Has no initializer, so it is false only until loadSettings assigns the stored value, or true
     * when the key is absent.
     */
    private boolean isNetworkAvailable;
    private float taCorrection = TA_CORRECTION_DEF_VALUE;
    /**
     * Replaced on load by the stored float or RSSNR_CORRECTION_DEF_VALUE, which is itself 1 or 10
     * depending on App.isAndroidR.
     */
    private float rssnrCorrection = 10;
    private int radioMenu = RADIO_MENU_DEF_VALUE;
    private int activeSim = ACTIVE_SIM_DEF_VALUE;

    private int theme = THEME_1;
    private boolean isOldApi = false;
    private boolean isMtkDualSim = false;
    private boolean isGoogleDualSim = false;
    private boolean isDualSimMainScreen = false;
    private boolean isMapSignalStrength = true;
    private boolean isAverage = false;
    private boolean isAutoSave = true;
    private boolean isAutoStart = false;
    private boolean isMapAutoUpdate = false;
    private boolean isMapAutoZoom = false;
    private boolean isForceEnglish = false;
    private boolean isDimmed = false;
    /**
     * Replaced on load by the stored PageSize or PAGESIZE_DEF_VALUE.
     */
    private int pageSize = 120;
    private int samplingInterval = SAMPLING_INTERVAL_DEF_VALUE;
    private int kmlMarkerSize = KML_MARKER_SIZE_DEF_VALUE;
    /**
     * Replaced on load by the stored WidgetTransparency or WIDGET_TRANSPARENCY_DEF_VALUE.
     */
    private int widgetTransparency = 179;
    private String csvDelimiter = CSV_DELIMITER_DEF_VALUE;
    private boolean isHighContrast = false;
    private boolean isDataRecordingRunning = false;
    private boolean isMonitoringRunning = false;
    private boolean isNetworkLossNotification = false;
    private int networkLossNotificationMode = NETWORK_LOSS_NOTIFICATION_MODE_DEF_VALUE;
    private int signalStrengthOffset = SIGNAL_STRENGTH_OFFSET_DEF_VALUE;
    private float mapZoom = MAP_ZOOM_DEF_VALUE;
    private boolean isPcs1900 = false;
    private boolean isBand3Gpp = false;
    private boolean isVibroLossNotification = false;
    /**
     * Null until loadSettings fills it from LOSS_NOTIFICATION_SOUND or the ringtone default.
     */
    private String stringLossSoundUri;
    private boolean isNotification = NOTIFICATION_DEF_VALUE;
    private boolean isNotificationWear = NOTIFICATION_WEAR_DEF_VALUE;
    private boolean isBtsNoLacTac = false;
    private boolean isCsvShort = CSV_SHORT_DEF_VALUE;
    private boolean isEciHex = ECI_HEX_DEF_VALUE;
    private boolean isEciWidgets = ECI_WIDGETS_DEF_VALUE;
    private boolean isLocation = LOCATION_DEF_VALUE;
    private boolean isPower = POWER_OPTIMISATION_DEF_VALUE;
    private boolean isShowAllSites = false;
    /**
     * Cached value for GNB_LENGTH. It is an int read with getInt, so the key must stay int-typed
     * on disk.
     */
    private int gNbLength = GNB_LENGTH_DEF_VALUE;

    /**
     * mAppContext is assigned before loadSettings runs because the OldApi migration inside
     * loadSettings calls setOldApi and setCompatibilityMethod, and both open preferences through
     * that context.
     */
    private Settings(Context context) {
        mAppContext = context;
        loadSettings();
    }

    /**
     * The synchronized modifier keeps two threads from each building an instance. The context from
     * the first call is the one kept, and contexts passed on later calls are ignored. Only
     * creation takes this lock; the getters and setters run without it.
     */
    public static synchronized Settings getInstance(Context context) {
        if (mSettings == null) {
            mSettings = new Settings(context);
        }
        return mSettings;
    }

    private PreOb getPreferenceObfuscator(SharedPreferences prefs) {
        byte[] SALT = new byte[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
        // Fully qualified because this class's own name hides the platform Settings. The content
        // resolver comes from App.getInstance(), not from mAppContext.
        String deviceId = android.provider.Settings.Secure.getString(App.getInstance().getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
        AESObfuscator obfuscator = new AESObfuscator(SALT, App.getInstance().getPackageName(), deviceId);
        return new PreOb(prefs, obfuscator);
    }

    /**
     * Reads every cached field from the default SharedPreferences, using each key's *_DEF_VALUE
     * when the key is missing. Each getX call must match the type the corresponding setter writes,
     * since SharedPreferences throws ClassCastException when a key holds a different type.
     */
    private void loadSettings() {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(mAppContext);
        gsmLow = sharedPreferences.getInt(GSM_LOW, GSM_LOW_DEF_VALUE);
        gsmHigh = sharedPreferences.getInt(GSM_HIGH, GSM_HIGH_DEF_VALUE);
        wcdmaLow = sharedPreferences.getInt(WCDMA_LOW, WCDMA_LOW_DEF_VALUE);
        wcdmaHigh = sharedPreferences.getInt(WCDMA_HIGH, WCDMA_HIGH_DEF_VALUE);
        lteLow = sharedPreferences.getInt(LTE_LOW, LTE_LOW_DEF_VALUE);
        lteHigh = sharedPreferences.getInt(LTE_HIGH, LTE_HIGH_DEF_VALUE);
        signalLevel = sharedPreferences.getInt(LICENSE, LICESE_DEF_VALUE);
        apVersionCode = sharedPreferences.getInt(APP_VERSION_CODE, APP_VERSION_CODE_DEF_VALUE);
        // isOldApi has to be loaded here, before the migration check that follows reads it through
        // isOldApi().
        isOldApi = sharedPreferences.getBoolean(OLD_API, OLD_API_DEF_VALUE);
        isMtkDualSim = sharedPreferences.getBoolean(MTK_DUALSIM, MTK_DUALSIM_DEF_VALUE);
        isGoogleDualSim = sharedPreferences.getBoolean(GOOGLE_DUALSIM, GOOGLE_DUALSIM_DEF_VALUE);
        isDualSimMainScreen = sharedPreferences.getBoolean(DUALSIM_MAIN_SCREEN, DUALSIM_MAIN_SCREEN_DEF_VALUE);
        // One-time migration. For example, if the stored values are OldApi=true and
        // CompatibilityMethod=1, the field becomes 3, OldApi is committed as false and
        // CompatibilityMethod is committed as 3. On the next start the else branch runs and reads
        // 3 back from storage.
        if (isOldApi()) {
            compatibilityMethod = COMPATIBILITY_METHOD_OLD_V1;
            setOldApi(false);
            setCompatibilityMethod(COMPATIBILITY_METHOD_OLD_V1);
        } else {
            // Normal path: take the stored code, or 1 (MODERN) when it is absent.
            compatibilityMethod = sharedPreferences.getInt(COMPATIBILITY_METHOD, COMPATIBILITY_METHOD_DEF_VALUE);
        }
        dsCompatibilityMethod = sharedPreferences.getInt(DS_COMPATIBILITY_METHOD, DS_COMPATIBILITY_METHOD_DEF_VALUE);
        mapStyle = sharedPreferences.getInt(MAP_STYLE, MAP_STYLE_DEF_VALUE);
        mapType = sharedPreferences.getInt(MAP_TYPE, MAP_TYPE_DEF_VALUE);
        mapZoom = sharedPreferences.getFloat(MAP_ZOOM, MAP_ZOOM_DEF_VALUE);
        netLocationPrecision = sharedPreferences.getFloat(NET_LOCATION_PRECISION, NET_LOCATION_PRECISION_DEF_VALUE);
        taCorrection = sharedPreferences.getFloat(TA_CORRECTION, TA_CORRECTION_DEF_VALUE);
        // The RSSNR fallback depends on App.isAndroidR through RSSNR_CORRECTION_DEF_VALUE, so a
        // missing key loads as 1 or 10.
        rssnrCorrection = sharedPreferences.getFloat(RSSNR_CORRECTION, RSSNR_CORRECTION_DEF_VALUE);
        radioMenu = sharedPreferences.getInt(RADIO_MENU, RADIO_MENU_DEF_VALUE);
        activeSim = sharedPreferences.getInt(ACTIVE_SIM, ACTIVE_SIM_DEF_VALUE);
        isMapSignalStrength = sharedPreferences.getBoolean(SIGNAL_STRENTH, SIGN_STRENGTH_DEF_VALUE);
        isAverage = sharedPreferences.getBoolean(SIGNAL_AVERAGE, SIGN_AVERAGE_DEF_VALUE);
        isAutoSave = sharedPreferences.getBoolean(AUTOSAVE, AUTOSAVE_DEF_VALUE);
        isAutoStart = sharedPreferences.getBoolean(AUTOSTART, AUTOSTART_DEF_VALUE);
        isMapAutoUpdate = sharedPreferences.getBoolean(MAP_AUTOUPDATE, MAP_AUTOUPDATE_DEF_VALUE);
        isMapAutoZoom = sharedPreferences.getBoolean(MAP_AUTOZOOM, MAP_AUTOZOOM_DEF_VALUE);
        isForceEnglish = sharedPreferences.getBoolean(FORCE_ENGLISH, FORCE_ENGLISH_DEF_VALUE);
        isDimmed = sharedPreferences.getBoolean(DIMMED_SCREEN, DIMMED_DEF_VALUE);
        pageSize = sharedPreferences.getInt(PAGE_SIZE, PAGESIZE_DEF_VALUE);
        samplingInterval = sharedPreferences.getInt(SAMPLING_INTERVAL, SAMPLING_INTERVAL_DEF_VALUE);
        kmlMarkerSize = sharedPreferences.getInt(KML_MARKER_SIZE, KML_MARKER_SIZE_DEF_VALUE);
        widgetTransparency = sharedPreferences.getInt(WIDGET_TRANSPARENCY, WIDGET_TRANSPARENCY_DEF_VALUE);
        // Any stored string is accepted as the delimiter, not just ";" or ",".
        csvDelimiter = sharedPreferences.getString(CSV_DELIMITER, CSV_DELIMITER_DEF_VALUE);
        isHighContrast = sharedPreferences.getBoolean(HIGH_CONTRAST, HIGH_CONTRAST_DEF_VALUE);
        isDataRecordingRunning = sharedPreferences.getBoolean(DATA_RECORDING_RUNNING, DATA_RECORDING_RUNNING_DEF_VALUE);
        // Run-state flags are restored here too, so they reflect the last value committed, even
        // one written by an earlier process.
        isMonitoringRunning = sharedPreferences.getBoolean(MONITORING_RUNNING, MONITORING_DEF_VALUE);
        isNetworkLossNotification = sharedPreferences.getBoolean(NETWORK_LOSS_NOTIFICATION, NETWORK_LOSS_NOTIFICATION_DEF_VALUE);
        isNetworkAvailable = sharedPreferences.getBoolean(NETWORK_AVAILABLE, NETWORK_AVAILABLE_DEF_VALUE);
        networkLossNotificationMode = sharedPreferences.getInt(NETWORK_LOSS_NOTIFICATION_MODE, NETWORK_LOSS_NOTIFICATION_MODE_DEF_VALUE);
        signalStrengthOffset = sharedPreferences.getInt(SIGNAL_STRENGTH_OFFSET, SIGNAL_STRENGTH_OFFSET_DEF_VALUE);
        isPcs1900 = sharedPreferences.getBoolean(PCS1900, PCS1900_DEF_VALUE);
        isBand3Gpp = sharedPreferences.getBoolean(BAND_3GPP, BAND_3GPP_DEF_VALUE);
        // Falls back to the notification ringtone URI string that was computed when this class was
        // initialised.
        stringLossSoundUri = sharedPreferences.getString(LOSS_NOTIFICATION_SOUND, LOSS_NOTIFICATION_SOUND_DEF_VALUE);
        theme = sharedPreferences.getInt(THEME, THEME_DEF_VALUE);
        isVibroLossNotification = sharedPreferences.getBoolean(LOSS_NOTIFICATION_VIBRO, LOSS_NOTIFICATION_VIBRO_DEF_VALUE);
        isNotification = sharedPreferences.getBoolean(NOTIFICATION, NOTIFICATION_DEF_VALUE);
        isNotificationWear = sharedPreferences.getBoolean(NOTIFICATION_WEAR, NOTIFICATION_WEAR_DEF_VALUE);
        isBtsNoLacTac = sharedPreferences.getBoolean(BTS_NO_LACTAC, BTS_NO_LACTAC_DEF_VALUE);
        isCsvShort = sharedPreferences.getBoolean(CSV_SHORT, CSV_SHORT_DEF_VALUE);
        isEciHex = sharedPreferences.getBoolean(ECI_HEX, ECI_HEX_DEF_VALUE);
        isEciWidgets = sharedPreferences.getBoolean(ECI_WIDGETS, ECI_WIDGETS_DEF_VALUE);
        isLocation = sharedPreferences.getBoolean(LOCATION, LOCATION_DEF_VALUE);
        isPower = sharedPreferences.getBoolean(POWER_OPTIMISATION, POWER_OPTIMISATION_DEF_VALUE);
        isShowAllSites = sharedPreferences.getBoolean(SHOW_ALL_SITES, SHOW_ALL_SITES_DEF_VALUE);
        // The last field loaded. After this line every cached field reflects storage or its
        // default.
        gNbLength = sharedPreferences.getInt(GNB_LENGTH, GNB_LENGTH_DEF_VALUE);
    }

    /**
     * Getters return the cached value only. Preferences changed on disk by code outside this class
     * after the first load are not seen.
     */
    public int getGsmLow() {
        return gsmLow;
    }

    /**
     * Every plain setter follows this pattern: update the cached field, open the default
     * preferences, put the value under its key, and commit. commit writes to disk synchronously on
     * the calling thread.
     */
    public void setGsmLow(int value) {
        gsmLow = value;
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(mAppContext);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(GSM_LOW, value);
        editor.commit();
    }

    public int getGsmHigh() {
        return gsmHigh;
    }

    /**
     * Nothing here keeps gsmLow below gsmHigh. Any pair is stored as given, so callers that
     * compare a reading against both must supply a consistent pair.
     */
    public void setGsmHigh(int value) {
        gsmHigh = value;
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(mAppContext);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(GSM_HIGH, value);
        editor.commit();
    }

    public int getWcdmaLow() {
        return wcdmaLow;
    }

    /**
     * Writes under WCDMA_LOW. As with GSM, its ordering against wcdmaHigh is not checked.
     */
    public void setWcdmaLow(int wcdmaLow) {
        this.wcdmaLow = wcdmaLow;
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(mAppContext);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(WCDMA_LOW, wcdmaLow);
        editor.commit();
    }

    public int getWcdmaHigh() {
        return wcdmaHigh;
    }

    /**
     * Persists under the key "WcdmaSettingsHigh".
     */
    public void setWcdmaHigh(int wcdmaHigh) {
        this.wcdmaHigh = wcdmaHigh;
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(mAppContext);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(WCDMA_HIGH, wcdmaHigh);
        editor.commit();
    }

    public int getLteLow() {
        return lteLow;
    }

    /**
     * Writes under LTE_LOW with putInt, matching the getInt in loadSettings.
     */
    public void setLteLow(int lteLow) {
        this.lteLow = lteLow;
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(mAppContext);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(LTE_LOW, lteLow);
        editor.commit();
    }

    public int getLteHigh() {
        return lteHigh;
    }

    /**
     * Stores lteHigh as given. Its fallback is -85 when the key is missing.
     */
    public void setLteHigh(int lteHigh) {
        this.lteHigh = lteHigh;
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(mAppContext);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(LTE_HIGH, lteHigh);
        editor.commit();
    }

    public boolean isOldApi() {
        return isOldApi;
    }

    /**
     * loadSettings calls this with false during the migration, so a stored true is seen at most
     * once.
     */
    public void setOldApi(boolean confOldApi) {
        isOldApi = confOldApi;
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(mAppContext);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(OLD_API, confOldApi);
        editor.commit();
    }

    public boolean isMapSignalStrength() {
        return isMapSignalStrength;
    }

    /**
     * Writes under SIGNAL_STRENTH, the key whose fallback is true.
     */
    public void setMapSignalStrength(boolean isSignStrength) {
        isMapSignalStrength = isSignStrength;
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(mAppContext);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(SIGNAL_STRENTH, isSignStrength);
        editor.commit();
    }

    public boolean isAverage() {
        return isAverage;
    }

    /**
     * Writes under SIGNAL_AVERAGE. It does not change isMapSignalStrength.
     */
    public void setAverage(boolean isAverage) {
        this.isAverage = isAverage;
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(mAppContext);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(SIGNAL_AVERAGE, isAverage);
        editor.commit();
    }

    public boolean isAutoSave() { return isAutoSave; }

    /**
     * The parameter name differs only in case from the field, so the field is assigned without
     * this.
     */
    public void setAutoSave(boolean isAutosave) {
        isAutoSave = isAutosave;
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(mAppContext);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(AUTOSAVE, isAutosave);
        editor.commit();
    }

    public boolean isForceEnglish() { return isForceEnglish; }

    /**
     * Writes under FORCE_ENGLISH. Only the stored flag changes here.
     */
    public void setForceEnglish(boolean isForceEnglish) {
        this.isForceEnglish = isForceEnglish;
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(mAppContext);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(FORCE_ENGLISH, isForceEnglish);
        editor.commit();
    }

    public boolean isDimmed() { return isDimmed; }

    /**
     * Stored under the key "DimmedScreen".
     */
    public void setDimmed(boolean isDimmed) {
        this.isDimmed = isDimmed;
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(mAppContext);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(DIMMED_SCREEN, isDimmed);
        editor.commit();
    }

    public int getPageSize() { return pageSize; }

    /**
     * Any int is stored. Its fallback on the next load, if the key is removed, is 121.
     */
    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(mAppContext);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(PAGE_SIZE, pageSize);
        editor.commit();
    }

    public int getApVersionCode() {
        return apVersionCode;
    }

    /**
     * Persists under "AppVersionCode". When the key is absent, loadSettings yields 1.
     */
    public void setApVersionCode(int apVersionCode) {
        this.apVersionCode = apVersionCode;
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(mAppContext);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(APP_VERSION_CODE, apVersionCode);
        editor.commit();
    }

    public int getCompatibilityMethod() {
        return compatibilityMethod;
    }

    /**
     * Also called by loadSettings during the OldApi migration, which assigns the field first and
     * then lets this setter assign it again and commit.
     */
    public void setCompatibilityMethod(int compatibilityMethod) {
        this.compatibilityMethod = compatibilityMethod;
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(mAppContext);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(COMPATIBILITY_METHOD, compatibilityMethod);
        editor.commit();
    }

    public boolean isMtkDualSim() {
        return isMtkDualSim;
    }

    /**
     * Writes under MTK_DUALSIM. It does not change the Google dual-SIM flag.
     */
    public void setMtkDualSim(boolean isMtkDualSim) {
        this.isMtkDualSim = isMtkDualSim;
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(mAppContext);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(MTK_DUALSIM, isMtkDualSim);
        editor.commit();
    }

    public boolean isHighContrast() {
        return isHighContrast;
    }

    /**
     * Stored under HIGH_CONTRAST with putBoolean.
     */
    public void setHighContrast(boolean isHighContrast) {
        this.isHighContrast = isHighContrast;
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(mAppContext);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(HIGH_CONTRAST, isHighContrast);
        editor.commit();
    }

    public boolean isDataRecordingRunning() {
        return isDataRecordingRunning;
    }

    /**
     * Persisted like any other setting, so it is read back as is on the next process start.
     */
    public void setDataRecordingRunning(boolean isDataRecordingRunning) {
        this.isDataRecordingRunning = isDataRecordingRunning;
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(mAppContext);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(DATA_RECORDING_RUNNING, isDataRecordingRunning);
        editor.commit();
    }

    public boolean isAutoStart() {
        return isAutoStart;
    }

    /**
     * Writes under the key "AutoStartSession".
     */
    public void setAutoStart(boolean isAutoStart) {
        this.isAutoStart = isAutoStart;
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(mAppContext);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(AUTOSTART, isAutoStart);
        editor.commit();
    }

    public int getWidgetTransparency() {
        return widgetTransparency;
    }

    /**
     * Stores the int as given. There is no range check.
     */
    public void setWidgetTransparency(int widgetTransparency) {
        this.widgetTransparency = widgetTransparency;
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(mAppContext);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(WIDGET_TRANSPARENCY, widgetTransparency);
        editor.commit();
    }

    public boolean isGoogleDualSim() {
        return isGoogleDualSim;
    }

    /**
     * Writes under GOOGLE_DUALSIM. The MTK flag is stored independently.
     */
    public void setGoogleDualSim(boolean isGoogleDualSim) {
        this.isGoogleDualSim = isGoogleDualSim;
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(mAppContext);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(GOOGLE_DUALSIM, isGoogleDualSim);
        editor.commit();
    }

    public boolean isDualSimMainScreen() {
        return isDualSimMainScreen;
    }

    /**
     * Lower-case "sim" in this setter's name, while the getter is isDualSimMainScreen. Both use
     * the DUALSIM_MAIN_SCREEN key.
     */
    public void setDualsimMainScreen(boolean isDualSimMainScreen) {
        this.isDualSimMainScreen = isDualSimMainScreen;
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(mAppContext);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(DUALSIM_MAIN_SCREEN, isDualSimMainScreen);
        editor.commit();
    }

    public int getActiveSim() {
        return activeSim;
    }

    /**
     * Expected values are ACTIVE_SIM1 (1) or ACTIVE_SIM2 (2), but any int is committed.
     */
    public void setActiveSim(int activeSim) {
        this.activeSim = activeSim;
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(mAppContext);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(ACTIVE_SIM, activeSim);
        editor.commit();
    }

    public int getRadioMenu() {
        return radioMenu;
    }

    /**
     * Stores any index. The fallback is 0.
     */
    public void setRadioMenu(int radioMenu) {
        this.radioMenu = radioMenu;
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(mAppContext);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(RADIO_MENU, radioMenu);
        editor.commit();
    }

    public boolean isPcs1900() {
        return isPcs1900;
    }

    /**
     * Writes under PCS1900 with putBoolean.
     */
    public void setPcs1900(boolean isPcs1900) {
        this.isPcs1900 = isPcs1900;
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(mAppContext);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(PCS1900, isPcs1900);
        editor.commit();
    }

    public boolean isBand3Gpp() {
        return isBand3Gpp;
    }

    /**
     * Writes under BAND_3GPP. It does not change the PCS1900 flag.
     */
    public void setBand3Gpp(boolean isBand3Gpp) {
        this.isBand3Gpp = isBand3Gpp;
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(mAppContext);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(BAND_3GPP, isBand3Gpp);
        editor.commit();
    }

    public int getMapStyle() {
        return mapStyle;
    }

    /**
     * Expected codes are 0 to 3 from the MAP_STYLE_* constants. Others are stored unchanged.
     */
    public void setMapStyle(int mapStyle) {
        this.mapStyle = mapStyle;
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(mAppContext);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(MAP_STYLE, mapStyle);
        editor.commit();
    }

    public int getMapType() {
        return mapType;
    }

    /**
     * Callers pass MAP_TYPE_NORMAL (1) or MAP_TYPE_HYBRID (4). The value is stored as is.
     */
    public void setMapType(int mapType) {
        this.mapType = mapType;
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(mAppContext);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(MAP_TYPE, mapType);
        editor.commit();
    }

    public float getNetLocationPrecision() {
        return netLocationPrecision;
    }

    /**
     * Written with putFloat so that the getFloat in loadSettings reads it back with the same type.
     */
    public void setNetLocationPrecision(float netLocationPrecision) {
        this.netLocationPrecision = netLocationPrecision;
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(mAppContext);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putFloat(NET_LOCATION_PRECISION, netLocationPrecision);
        editor.commit();
    }

    public float getMapZoom() {
        return mapZoom;
    }

    /**
     * Float zoom level. It falls back to 15 when the key is absent.
     */
    public void setMapZoom(float mapZoom) {
        this.mapZoom = mapZoom;
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(mAppContext);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putFloat(MAP_ZOOM, mapZoom);
        editor.commit();
    }

    public int getSamplingInterval() {
        return samplingInterval;
    }

    /**
     * Persists the sampling interval. Its fallback is 1.
     */
    public void setSamplingInterval(int samplingInterval) {
        this.samplingInterval = samplingInterval;
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(mAppContext);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(SAMPLING_INTERVAL, samplingInterval);
        editor.commit();
    }

    public int getKmlMarkerSize() {
        return kmlMarkerSize;
    }

    /**
     * Stored under KML_MARKER_SIZE. Its fallback is 5.
     */
    public void setKmlMarkerSize(int kmlMarkerSize) {
        this.kmlMarkerSize = kmlMarkerSize;
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(mAppContext);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(KML_MARKER_SIZE, kmlMarkerSize);
        editor.commit();
    }

    public boolean isMapAutoUpdate() { return isMapAutoUpdate; }

    /**
     * Updates the cached flag before committing, so isMapAutoUpdate() reflects the new value at
     * once in this process.
     */
    public void setMapAutoUpdate(boolean isMapAutoUpdate) {
        this.isMapAutoUpdate = isMapAutoUpdate;
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(mAppContext);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(MAP_AUTOUPDATE, isMapAutoUpdate);
        editor.commit();
    }

    public boolean isMapAutoZoom() { return isMapAutoZoom; }

    /**
     * Writes under MAP_AUTOZOOM. Its fallback is true.
     */
    public void setMapAutoZoom(boolean isMapAutoZoom) {
        this.isMapAutoZoom = isMapAutoZoom;
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(mAppContext);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(MAP_AUTOZOOM, isMapAutoZoom);
        editor.commit();
    }

    public int getDsCompatibilityMethod() {
        return dsCompatibilityMethod;
    }

    /**
     * Expected codes are 1 or 2 from DS_COMPATIBILITY_METHOD_*.
     */
    public void setDsCompatibilityMethod(int dsCompatibilityMethod) {
        this.dsCompatibilityMethod = dsCompatibilityMethod;
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(mAppContext);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(DS_COMPATIBILITY_METHOD, dsCompatibilityMethod);
        editor.commit();
    }

    public boolean isNetworkLossNotification() {
        return isNetworkLossNotification;
    }

    /**
     * Stores whether loss notifications are enabled. The delivery mode is kept separately under
     * NETWORK_LOSS_NOTIFICATION_MODE.
     */
    public void setNetworkLossNotification(boolean isNetworkLossNotification) {
        this.isNetworkLossNotification = isNetworkLossNotification;
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(mAppContext);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(NETWORK_LOSS_NOTIFICATION, isNetworkLossNotification);
        editor.commit();
    }

    public boolean isNetworkAvailable() {
        return isNetworkAvailable;
    }

    /**
     * Persisted, so the next process starts with the last committed value instead of the true
     * fallback.
     */
    public void setNetworkAvailable(boolean bNetworkAvailable) {
        isNetworkAvailable = bNetworkAvailable;
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(mAppContext);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(NETWORK_AVAILABLE, bNetworkAvailable);
        editor.commit();
    }

    public String getStringLossSoundUri() {
        return stringLossSoundUri;
    }

    /**
     * Passing null to putString removes the key. The next loadSettings then returns the default
     * notification sound URI, although the cached field stays null until then.
     */
    public void setStringLossSoundUri(String soundUri) {
        this.stringLossSoundUri = soundUri;
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(mAppContext);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(LOSS_NOTIFICATION_SOUND, soundUri);
        editor.commit();
    }

    public int getTheme() {
        return theme;
    }

    /**
     * Any int is committed. The listed themes run from 1 to 10.
     */
    public void setTheme(int theme) {
        this.theme = theme;
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(mAppContext);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(THEME, theme);
        editor.commit();
    }

    public boolean isNotification() {
        return isNotification;
    }

    public void setNotification(boolean isNotification) {
        this.isNotification = isNotification;
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(mAppContext);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(NOTIFICATION, isNotification);
        editor.commit();
    }

    public int getSignalLevel() {
        return signalLevel;
    }

    /**
     * Stored under the key held by LICENSE, which is "SignalLevel". The fallback is -95.
     */
    public void setSignalLevel(int signalLevel) {
        this.signalLevel = signalLevel;
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(mAppContext);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(LICENSE, signalLevel);
        editor.commit();
    }

    /**
     * Reads "Valid" through PreOb and parses it as an int. A missing key yields "0", so the result
     * is 0, and text that does not parse also returns 0.
     */
    public int getValid() {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(mAppContext);
        PreOb pref = getPreferenceObfuscator(sharedPreferences);
        String string = pref.getString("Valid", "0");
        try {
            return Integer.parseInt(string);
        } catch (NumberFormatException nfe) {
            return 0;
        }
    }

    /**
     * Writes the decimal string of value under "Valid" through the PreOb wrapper and commits
     * through it. The cached fields are not touched.
     */
    public void setValid(int value) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(mAppContext);
        PreOb pref = getPreferenceObfuscator(sharedPreferences);
        pref.putString("Valid", Integer.toString(value));
        pref.commit();
    }

    /**
     * Reads "VC" through PreOb. A missing key gives "1000", which parses to 1000, but unparseable
     * text returns 0, not 1000.
     */
    public int getVC() {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(mAppContext);
        PreOb pref = getPreferenceObfuscator(sharedPreferences);
        String string = pref.getString("VC", "1000");
        try {
            return Integer.parseInt(string);
        } catch (NumberFormatException nfe) {
            return 0;
        }
    }

    /**
     * Stores value as decimal text under "VC" via PreOb. Negative numbers round-trip because
     * Integer.parseInt accepts a leading minus sign.
     */
    public void setVC(int value) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(mAppContext);
        PreOb pref = getPreferenceObfuscator(sharedPreferences);
        pref.putString("VC", Integer.toString(value));
        pref.commit();
    }

    public boolean isVibroLossNotification() { return isVibroLossNotification; }

    /**
     * Writes under LOSS_NOTIFICATION_VIBRO. The sound URI is stored separately.
     */
    public void setVibroLossNotification(boolean isVibroLossNotification) {
        this.isVibroLossNotification = isVibroLossNotification;
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(mAppContext);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(LOSS_NOTIFICATION_VIBRO, isVibroLossNotification);
        editor.commit();
    }

    public boolean isBtsNoLacTac() {
        return isBtsNoLacTac;
    }

    /**
     * Stored under the key "BtsLacTacNotMandatory".
     */
    public void setBtsNoLacTac(boolean isBtsNoLacTac) {
        this.isBtsNoLacTac = isBtsNoLacTac;
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(mAppContext);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(BTS_NO_LACTAC, isBtsNoLacTac);
        editor.commit();
    }

    public boolean isMonitoringRunning() {
        return isMonitoringRunning;
    }

    /**
     * Persisted run-state flag, read back on the next load exactly as committed.
     */
    public void setMonitoringRunning(boolean isMonitoringRunning) {
        this.isMonitoringRunning = isMonitoringRunning;
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(mAppContext);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(MONITORING_RUNNING, isMonitoringRunning);
        editor.commit();
    }

    public String getCsvDelimiter() {
        return csvDelimiter;
    }

    /**
     * Expected to be CSV_DELIMITER_SEMICOLON or CSV_DELIMITER_COMMA. Passing null removes the key,
     * so the next load returns ";".
     */
    public void setCsvDelimiter(String csvDelimiter) {
        this.csvDelimiter = csvDelimiter;
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(mAppContext);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(CSV_DELIMITER, csvDelimiter);
        editor.commit();
    }

    public boolean isCsvShort() {
        return isCsvShort;
    }

    /**
     * Stored under CSV_SHORT. Its fallback is false.
     */
    public void setCsvShort(boolean isCsvShort) {
        this.isCsvShort = isCsvShort;
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(mAppContext);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(CSV_SHORT, isCsvShort);
        editor.commit();
    }

    public boolean isEciHex() {
        return isEciHex;
    }

    /**
     * Writes under ECI_HEX. It does not change isEciWidgets.
     */
    public void setEciHex(boolean isEciHex) {
        this.isEciHex = isEciHex;
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(mAppContext);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(ECI_HEX, isEciHex);
        editor.commit();
    }

    public boolean isEciWidgets() { return isEciWidgets; }

    /**
     * Writes under ECI_WIDGETS, separate from the ECI_HEX flag.
     */
    public void setEciWidgets(boolean isEciWidgets) {
        this.isEciWidgets = isEciWidgets;
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(mAppContext);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(ECI_WIDGETS, isEciWidgets);
        editor.commit();
    }

    public boolean isNotificationWear() {
        return isNotificationWear;
    }

    /**
     * Stored independently of the phone notification flag, under NOTIFICATION_WEAR.
     */
    public void setNotificationWear(boolean isNotificationWear) {
        this.isNotificationWear = isNotificationWear;
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(mAppContext);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(NOTIFICATION_WEAR, isNotificationWear);
        editor.commit();
    }

    public int getNetworkLossNotificationMode() {
        return networkLossNotificationMode;
    }

    /**
     * Expected codes are 1 (broadcast) or 2 (polling). Any int is committed.
     */
    public void setNetworkLossNotificationMode(int networkLossNotificationMode) {
        this.networkLossNotificationMode = networkLossNotificationMode;
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(mAppContext);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(NETWORK_LOSS_NOTIFICATION_MODE, networkLossNotificationMode);
        editor.commit();
    }

    public int getSignalStrengthOffset() { return signalStrengthOffset; }

    /**
     * Stored under SIGNAL_STRENGTH_OFFSET. Its fallback is 5.
     */
    public void setSignalStrengthOffset(int signalStrengthOffset) {
        this.signalStrengthOffset = signalStrengthOffset;
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(mAppContext);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(SIGNAL_STRENGTH_OFFSET, signalStrengthOffset);
        editor.commit();
    }

    public float getTaCorrection() {
        return taCorrection;
    }

    /**
     * Float value. It is written with putFloat to match the getFloat in loadSettings.
     */
    public void setTaCorrection(float taCorrection) {
        this.taCorrection = taCorrection;
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(mAppContext);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putFloat(TA_CORRECTION, taCorrection);
        editor.commit();
    }

    public float getRssnrCorrection() {
        return rssnrCorrection;
    }

    /**
     * Persists the float. Once this key exists, the isAndroidR-dependent fallback no longer
     * applies.
     */
    public void setRssnrCorrection(float rssnrCorrection) {
        this.rssnrCorrection = rssnrCorrection;
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(mAppContext);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putFloat(RSSNR_CORRECTION, rssnrCorrection);
        editor.commit();
    }

    public boolean isLocation() {
        return isLocation;
    }

    /**
     * Writes under LOCATION. Its fallback is true.
     */
    public void setLocation(boolean isLocation) {
        this.isLocation = isLocation;
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(mAppContext);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(LOCATION, isLocation);
        editor.commit();
    }

    public boolean isPower() {
        return isPower;
    }

    /**
     * Stored under the key "Power". Its fallback is true.
     */
    public void setPower(boolean isPower) {
        this.isPower = isPower;
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(mAppContext);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(POWER_OPTIMISATION, isPower);
        editor.commit();
    }

    public boolean isShowAllSites() {
        return isShowAllSites;
    }

    /**
     * Writes under SHOW_ALL_SITES. Its fallback is false.
     */
    public void setShowAllSites(boolean isShowAllSites) {
        this.isShowAllSites = isShowAllSites;
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(mAppContext);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(SHOW_ALL_SITES, isShowAllSites);
        editor.commit();
    }

    public int getgNbLength() {
        return gNbLength;
    }

    /**
     * Stores the length as an int under GNB_LENGTH. When the key is absent, loadSettings falls
     * back to 22.
     */
    public void setgNbLength(int gNbLength) {
        this.gNbLength = gNbLength;
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(mAppContext);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(GNB_LENGTH, gNbLength);
        editor.commit();
    }
}
