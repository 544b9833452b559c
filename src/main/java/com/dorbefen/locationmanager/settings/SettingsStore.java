/*
 * Keeps the library's configuration as a table of SettingField entries, each tied by key to a
 * static field of this class and to a SharedPreferences entry with the same key. loadFromJson
 * walks that table for the keys present in a JSON object. It parses and clamps each value, passes
 * it through an optional reflective setter, assigns the static field by reflection and writes it
 * to preferences; applyDefaults does the same with each entry's default. initGuard must run first,
 * because it opens the preferences that every read, write and persisting setter uses.
 * verifyAppSignature compares a digest built from the package name with a manifest meta-data
 * string and, on failure, logs and posts a SettingsFailureEvent. Most other members are getters
 * and setters over the static fields, and some setters also persist their value at once.
 */
package com.dorbefen.locationmanager.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import com.dorbefen.locationmanager.event.SettingsFailureEvent;
import com.dorbefen.locationmanager.guard.ManagerGuard;
import com.dorbefen.locationmanager.logger.TSLog;
import com.dorbefen.tslocationmanager.Application;
import com.dorbefen.xms.g.location.DetectedActivity;
import com.dorbefen.xms.g.location.LocationRequest;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import org.greenrobot.eventbus.EventBus;

/**
 * Persists the library's settings in SharedPreferences and mirrors them into static fields.
 */
public class SettingsStore {
    /**
     * Assigned only by initGuard; every method here that reads or writes preferences dereferences
     * it, so they throw NullPointerException if initGuard has not run.
     */
    private static SharedPreferences prefs;

    public static final String SERVICE_TAG = Application.ym("");
    public static final String STRING_TAG = Application.ym("");
    public static final String HTTP_TAG = Application.ym("");
    public static final String BASE_TAG = Application.ym("");
    public static final String GEO_TAG = Application.ym("");

    public static final boolean AUTO_START = true;
    public static final boolean ALLOW_MOCK = false;
    public static final boolean STOP_ON_TERMINATE = true;
    public static final boolean PERSIST_LOCATIONS = false;
    public static final boolean HEADLESS_MODE = false;
    public static final boolean DEBUG_ENABLED = false;
    public static final boolean FORCE_RECORD = false;
    public static final boolean USE_GPS = true;
    public static final boolean USE_NETWORK = false;
    public static final boolean ENABLE_HTTP = false;
    public static final boolean DEBUG_LOGS = false;

    public static final String EMPTY_HOST = "";
    public static final String EMPTY_PATH = "";
    public static final String EMPTY_URL = "";
    public static final String EMPTY_TEXT = "";

    public static final String HASH_SEPARATOR = Application.ym("");
    public static final String ALGORITHM = Application.ym("");
    public static final String TOKEN_TYPE = Application.ym("");
    public static String tokenPrefix;

    public static String overrideAppId;
    public static String authToken;
    public static String headerToken;


    /**
     * Set by markInitialized once verifyAppSignature obtains a digest instance, even if the later
     * comparison fails; refreshConfig reads it.
     */
    private static boolean initialized = false;
    /**
     * Read by refreshConfig together with initialized and hasMetaValue; when any of the three is
     * false, a non-debuggable build has its settings reset to defaults.
     */
    private static boolean hasPermission = false;
    private static boolean autoDetect = false;
    /**
     * Set by readMetaString only when the manifest meta-data holds a non-null string for the
     * looked-up key.
     */
    private static boolean hasMetaValue = false;
    /**
     * Cached by verifyAppSignature from checkDebuggable; reportFailure uses it to swap in
     * different failure text.
     */
    private static boolean debuggable = false;
    /**
     * Becomes true at the end of the first loadFromJson and is never reset here; isLoaded exposes
     * it.
     */
    private static boolean loaded = false;

    public static final long NO_TIME = 0L;
    public static final int ZERO = 0;
    public static final int MIN_RETRIES = 3;
    public static final int MAX_RETRIES = 5;
    public static final int BATTERY_THRESHOLD = 75;
    public static final int MIN_BATTERY = 25;
    public static final int DEFAULT_MODE = 0;
    public static final long STATIONARY_DELAY_MS = 1000L;
    public static final long ONE_SECOND_MS = 1000L;
    public static final long TEN_SECOND_MS = 10000L;
    public static final long LOCATION_TIMEOUT = 10000L;
    public static final long SAMPLE_COUNT = 5L;
    public static final float ACCURACY_THRESHOLD = 100.0F;
    public static final int DEFAULT_PRIORITY = 1;
    public static final int PRIORITY_UNSET = -1;
    public static final int UNSET_VALUE = -1;
    public static final int UNSET_MAX = -1;

    public static final Integer DEFAULT_ZERO = 0;
    public static final Integer INITIAL_COUNT = DEFAULT_ZERO;
    public static final Integer ONE_MINUTE_MS = 60000;
    public static final Integer DEFAULT_BATTERY = 25;
    /**
     * Any default or minimum for a type-2 entry must be a Float, because readValue, writeValue and
     * parseValue cast to Float; a Double there would raise ClassCastException.
     */
    public static final Float DEFAULT_DISTANCE = 10.0F;
    public static final Float DEFAULT_ACCURACY = 100.0F;
    public static final Float DEFAULT_SCALE = 1.0F;
    public static final Integer DEFAULT_INTERVAL = 60;
    public static final Boolean DEFAULT_FALSE = Boolean.FALSE;

    public static final String EMPTY_STRING = "";
    public static final String NULL_STRING = null;
    public static final String BLANK = "";
    private static final String META_KEY = Application.ym("");

    /**
     * Toggled by setUpdating; isTrackingActive reports false while it is true.
     */
    private static boolean updating = false;
    public static String backupUrl;
    public static String url;
    public static String accountId;
    public static String orgId;
    public static String apiKey;
    public static String appId;
    public static String companyName;
    public static String deviceName;
    public static String deviceId;
    public static String userAgent;
    public static String currentNetwork;
    /**
     * These boxed fields start null, and their getters unbox them, so each must be assigned before
     * its getter is called or NullPointerException follows.
     */
    public static Boolean pendingUpload;
    public static Integer retryCount;
    public static Long lastStopTime;
    public static Long lastSyncTime;
    public static Long lastLocationTimestamp;
    public static Long lastUpdateMs;
    public static Long lastHeartbeat;
    public static Long lastRequestTime;

    public static JSONObject lastLocationJson;
    public static JSONObject configJson;
    public static JSONArray geofences;
    /**
     * The table driving loadFromJson, applyDefaults and collectSettings. An entry's key must equal
     * the name of a static field declared here, or setFieldValue logs an error and leaves nothing
     * assigned.
     */
    public static ArrayList<SettingField> settings = new ArrayList<>();
    /**
     * Cleared at the start of each loadFromJson and filled with the keys found in that JSON;
     * hasChangedKey queries it.
     */
    public static ArrayList<String> changedKeys = new ArrayList<>();
    public static JSONObject stateJson;

    /**
     * After every loadFromJson these two values are pushed to TSLog.
     */
    public static Integer logLevel = 5;
    public static Integer maxRecords;
    public static Integer maxHistory = 3;
    public static Integer maxAge;
    public static Float maxDistance;
    public static Integer locationPriority;
    public static Integer distanceFilter;
    public static Float baseDistance;
    public static Float distanceMultiplier;
    public static ArrayList<Integer> activityTypes;

    static {
        // Static initializers run in textual order, so logLevel is already 5 and maxHistory 3 when
        // these entries are built from them.
        settings.add(new SettingField("logLevel", 1, logLevel));
        settings.add(new SettingField("maxHistory", 1, maxHistory));
    }

    public static Boolean oreoOrNewer;
    public static Boolean silent;
    /**
     * Starts as Boolean.FALSE, so isEnabled can unbox it; the other Boolean fields start null and
     * their unboxing getters throw until they are assigned.
     */
    public static Boolean enabled = DEFAULT_FALSE;
    public static Boolean allowRemote;
    public static Boolean trackingEnabled;
    public static Boolean recording;
    public static Boolean autoSyncEnabled;
    public static Boolean syncEnabled;
    public static Boolean airplaneMode;
    public static Boolean geofencesEnabled;
    public static Boolean networkEnabled;
    public static Boolean locationEnabled;
    public static Boolean gpsEnabled;
    public static Boolean heartbeatEnabled;
    public static Boolean heartbeatOn;
    public static Boolean stopOnTerminate;
    public static Float speed;
    public static Boolean lowPowerEnabled;
    public static Boolean debugLogging;
    public static Boolean fastestEnabled;
    public static Boolean stationary;
    public static Boolean motionDetection;

    public static Integer batchSize;
    public static Integer priority;
    public static Integer interval;
    public static Integer backoffSeconds;
    public static Integer retryLimit;
    public static Integer stopTimeout;
    public static Integer sampleRate;
    public static Integer timeout;

    public static void initGuard(Context context) {
        // The preferences file takes the class's fully qualified name and private mode, so only
        // this app's process reads it.
        prefs = context.getSharedPreferences(SettingsStore.class.getName(), Context.MODE_PRIVATE);
        ManagerGuard.init(context);
    }

    public static boolean canRun(Context context) {
        return ManagerGuard.canRun(context);
    }

    public static boolean verifyApp(Context context) {
        return verifyAppSignature(context);
    }

    // Compares a digest of the package name with the value stored in the app's meta-data.
    private static boolean verifyAppSignature(Context context) {
        // Cached before any branch so that reportFailure, reached from either failure path below,
        // sees the current debuggable state.
        debuggable = checkDebuggable(context);
        String packName = context.getPackageName();
        String appSignature = readMetaString(context);
        String failureTitle;

        // Without a meta-data value, no digest is attempted; both the title and the detail passed
        // to reportFailure are replaced with fixed strings.
        if (appSignature == null) {
            failureTitle = Application.ym("");
            packName = Application.ym("");
        } else {
            MessageDigest mdd;
            try {
                mdd = MessageDigest.getInstance(Application.ym(""));
            } catch (Exception e) {
                // A missing algorithm leaves mdd null, which skips markInitialized and the
                // comparison and falls through to the mismatch failure.
                mdd = null;
            }
            if (mdd != null) {
                markInitialized();
                try {
                    // The digest input is the package name followed by two fixed strings, encoded
                    // with a named charset.
                    byte[] digest = mdd.digest((packName + Application.ym("") + Application.ym("")).getBytes(Application.ym("")));
                    // The format width is twice the digest length, for example 64 for a 32-byte
                    // digest. BigInteger with signum 1 treats the bytes as an unsigned magnitude,
                    // so a leading byte of 0x80 or more does not give a negative number.
                    String hexString = String.format(Application.ym("") + digest.length * 2 + Application.ym(""), new BigInteger(1, digest));

                    // The comparison ignores case, so the stored value may be written in upper or
                    // lower case.
                    if (hexString.equalsIgnoreCase(appSignature)) {
                        return true;
                    }
                } catch (Exception e) {
                    // An encoding or formatting error is logged and treated as a mismatch.
                    TSLog.logger.error(TSLog.error(Application.ym("")));
                }
            }
            failureTitle = Application.ym("");
        }
        reportFailure(failureTitle, packName);
        return false;
    }

    private static void markInitialized() { initialized = true; }
    /**
     * Unboxes trackingEnabled, so it throws while that field is still null.
     */
    private static boolean isTrackingActive() { return trackingEnabled && !updating; }

    private static void reset() {
    }

    /**
     * Returns null when the package cannot be found or the key holds no string; only a found value
     * sets hasMetaValue.
     */
    private static String readMetaString(Context context) {
        try {
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            String rawValue = appInfo.metaData.getString(Application.ym(""));
            if (rawValue == null) return null;
            hasMetaValue = true;
            return rawValue;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    private static boolean isEnabled() {
        return enabled;
    }

    /**
     * Reads an int constant of ApplicationInfo by reflection and tests it as a bit mask against
     * this app's flags. It returns false when the field cannot be found or read, or the package is
     * missing.
     */
    private static boolean checkDebuggable(Context context) {
        String pkg = context.getPackageName();
        try {
            int appFlags;
            int flagsValue;
            try {
                Field flagField = ApplicationInfo.class.getDeclaredField(Application.ym(""));
                appFlags = context.getPackageManager().getApplicationInfo(pkg, 0).flags;
                flagsValue = flagField.getInt(flagField);
            } catch (NoSuchFieldException e) {
                TSLog.logger.error(TSLog.error(e.getMessage()));
                return false;
            } catch (IllegalAccessException e) {
                TSLog.logger.error(TSLog.error(e.getMessage()));
                return false;
            }
            // A set bit gives true: with a mask of 2 and flags of 6, 6 & 2 is 2, which is
            // non-zero.
            return (appFlags & flagsValue) != 0;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Builds one boxed text block from TSLog's header and row helpers, writes it to logcat, then
     * posts the same title and body on the default EventBus, so subscribers receive exactly what
     * was logged.
     */
    private static void reportFailure(String message, String detail) {
        String title = message;
        String body = detail;
        // In a debuggable build both caller strings are replaced with fixed text before they are
        // logged and posted.
        if (debuggable) {
            title = Application.ym("");
            body = Application.ym("");
        }
        String log = "";
        log += TSLog.header(title);
        log += TSLog.boxRow(body);
        Log.i(Application.ym(""), log);

        EventBus.getDefault().post(new SettingsFailureEvent(title, body));
    }

    // Applies every known, writable setting found in the given JSON.
    public static void loadFromJson(JSONObject json) {
        // Cleared first so that changedKeys describes only this call.
        changedKeys.clear();
        // One editor collects all the writes of this call, and they are applied together after the
        // loop.
        SharedPreferences.Editor editor = prefs.edit();

        for (int i = 0; i < settings.size(); i++) {
            SettingField setting = settings.get(i);
            if (setting.readOnly) continue;
            String key = setting.key;
            if (!json.has(key)) continue;

            try {
                // The key is recorded before parsing, so it stays in changedKeys even when
                // parseValue throws for it.
                changedKeys.add(key);
                Object value = parseValue(json, setting);
                // The static field receives the setter's return value, while preferences receive
                // the parsed value before the setter ran; the two can differ when a setter
                // transforms its input.
                setFieldValue(invokeSetter(value, setting), setting);
                writeValue(value, setting, editor);
            } catch (JSONException e) {
                // A key that fails to parse is skipped, and the remaining keys are still
                // processed.
                e.printStackTrace();
            }
        }

        // These getters unbox logLevel and maxHistory, which stay non-null unless a failed setter
        // stored null in them.
        TSLog.setLogLevel(getLogLevel());
        TSLog.setMaxHistory(getMaxHistory());

        editor.apply();
        // Set even when some keys failed, so it marks that a load ran, not that every value was
        // accepted.
        loaded = true;
    }

    // Type codes: 0 String, 1 Integer, 2 Float, 3 Boolean, 4 Long, 5 JSONObject, 6 JSONArray.
    private static Object readValue(SettingField setting) {
        // An unrecognised type code leaves the value null.
        Object value = null;
        try {
            switch (setting.type) {
                case 0:
                    // A null default for a string entry is passed through as null, so a missing
                    // key reads as null.
                    value = prefs.getString(setting.key, setting.defaultValue == null ? NULL_STRING : setting.defaultValue.toString());
                    break;
                case 1:
                    value = prefs.getInt(setting.key, (Integer) setting.defaultValue);
                    break;
                case 2:
                    value = prefs.getFloat(setting.key, (Float) setting.defaultValue);
                    break;
                case 3:
                    value = prefs.getBoolean(setting.key, (Boolean) setting.defaultValue);
                    break;
                case 4:
                    value = prefs.getLong(setting.key, (Long) setting.defaultValue);
                    break;
                case 5:
                    try {
                        // Type-5 and type-6 entries are stored as JSON text; text that won't parse
                        // is logged and replaced by an empty object or array.
                        value = new JSONObject(prefs.getString(setting.key, setting.defaultValue.toString()));
                    } catch (JSONException e) {
                        TSLog.logger.error(TSLog.error(Application.ym("") + setting.key));
                        value = new JSONObject();
                        e.printStackTrace();
                    }
                    break;
                case 6:
                    try {
                        value = new JSONArray(prefs.getString(setting.key, setting.defaultValue.toString()));
                    } catch (JSONException e) {
                        TSLog.logger.error(TSLog.error(Application.ym("") + setting.key));
                        value = new JSONArray();
                        e.printStackTrace();
                    }
                    break;
            }

        } catch (ClassCastException e) {
            // SharedPreferences throws ClassCastException when the stored value has a different
            // type from the getter used, for example an int read with getFloat; the default is
            // returned instead.
            TSLog.logger.warn(TSLog.warn(Application.ym("") + setting.key + Application.ym("")));
            value = setting.defaultValue;
        }
        return value;
    }

    /**
     * The value must match the entry's type code: a mismatch throws ClassCastException, and a null
     * value for codes 1 to 4 throws on unboxing. Only code 0 accepts null. An unknown code writes
     * nothing.
     */
    private static void writeValue(Object value, SettingField setting, SharedPreferences.Editor editor) {
        switch (setting.type) {
            case 1:
                editor.putInt(setting.key, (Integer) value);
                break;
            case 2:
                editor.putFloat(setting.key, (Float) value);
                break;
            case 3:
                editor.putBoolean(setting.key, (Boolean) value);
                break;
            case 4:
                editor.putLong(setting.key, (Long) value);
                break;
            case 0:
                editor.putString(setting.key, value == null ? NULL_STRING : value.toString());
                break;
            case 5:
            case 6:
                // JSON values are stored as their toString text, which readValue parses back.
                editor.putString(setting.key, value.toString());
                break;
        }
    }

    private static void applyDefaults() {
        SharedPreferences.Editor editor = prefs.edit();
        for (int i = 0; i < settings.size(); i++) {
            SettingField setting = settings.get(i);
            // A stored value survives only when the key already exists and the entry is marked
            // keepExisting. Every other entry has its field and its stored value reset to the
            // default. A kept value is not copied into its field here.
            if (prefs.contains(setting.key) && setting.keepExisting) {
                continue;
            }
            setFieldValue(invokeSetter(setting.defaultValue, setting), setting);
            writeValue(setting.defaultValue, setting, editor);
        }
        editor.apply();
    }

    /**
     * Returns the entry's default when the JSON holds null or the value can't be converted. Types
     * 0, 5 and 6 are returned as the raw JSON object. Values for types 1, 2 and 4 are raised to
     * the entry's minimum when they fall below it.
     */
    private static Object parseValue(JSONObject json, SettingField setting) throws JSONException {
        Object value = json.get(setting.key);
        // JSONObject.NULL reports itself equal to null, so this test catches an explicit JSON
        // null.
        if (value.equals(null)) {
            return setting.defaultValue;
        }

        try {
            switch (setting.type) {
                case 1:
                    // The org.json getters coerce their input: "12" gives 12, and 12.7 gives 12
                    // for an int.
                    value = json.getInt(setting.key);
                    break;
                case 2:
                    value = (float) json.getDouble(setting.key);
                    break;
                case 3:
                    value = json.getBoolean(setting.key);
                    break;
                case 4:
                    value = json.getLong(setting.key);
            }
        } catch (NumberFormatException | JSONException e) {
            TSLog.logger.warn(TSLog.warn(Application.ym("") + setting.key + Application.ym("") + value + Application.ym("") + setting.defaultValue + Application.ym("")));
            return setting.defaultValue;
        }

        // Types 0, 3, 5 and 6 are never clamped, even if a minimum is set.
        if (setting.minimum == null) {
            return value;
        }

        // Values below the setting's minimum are raised to it.
        Object clampedValue = null;
        switch (setting.type) {
            case 1:
                if ((Integer) value < (Integer) setting.minimum) {
                    // With a minimum of 10, a parsed 3 becomes 10 and a warning is logged; 15
                    // passes unchanged.
                    clampedValue = setting.minimum;
                }
                break;
            case 2:
                if ((Float) value < (Float) setting.minimum) {
                    clampedValue = setting.minimum;
                }
                break;
            case 4:
                if ((Long) value < (Long) setting.minimum) {
                    clampedValue = setting.minimum;
                }
                break;
        }

        if (clampedValue != null) {
            TSLog.logger.warn(TSLog.warn(Application.ym("") + setting.key + Application.ym("") + value + Application.ym("") + clampedValue));
            value = clampedValue;
        }
        return value;
    }

    // Passes the value through the setting's named public setter, if it has one.
    private static Object invokeSetter(Object value, SettingField setting) {
        if (value == null) {
            value = setting.defaultValue;
        }
        if (setting.setter == null) {
            return value;
        }
        try {
            Method method = null;
            switch (setting.type) {
                case 0:
                    // getMethod only resolves public methods, so a setter name that points to a
                    // non-public method ends in NoSuchMethodException.
                    method = SettingsStore.class.getMethod(setting.setter, String.class);
                    break;
                case 1:
                    method = SettingsStore.class.getMethod(setting.setter, Integer.class);
                    break;
                case 2:
                    method = SettingsStore.class.getMethod(setting.setter, Float.class);
                    break;
                case 4:
                    method = SettingsStore.class.getMethod(setting.setter, Long.class);
                    break;
            }
            if (method != null) {
                return method.invoke(null, value);
            } else {
                // Type codes 3, 5 and 6 get no lookup, so a setter-bearing entry of those types
                // yields its default, not the given value.
                return setting.defaultValue;
            }
        } catch (NoSuchMethodException e) {
            TSLog.logger.error(TSLog.error(e.getMessage()));
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            TSLog.logger.error(TSLog.error(e.getMessage()));
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            TSLog.logger.error(TSLog.error(e.getMessage()));
            e.printStackTrace();
        }
        // Every reflective failure is logged and yields null, which loadFromJson and applyDefaults
        // then store in the field.
        return null;
    }

    // Stores the value in the static field named like the setting's key.
    private static void setFieldValue(Object value, SettingField setting) {
        try {
            // getDeclaredField also finds private fields, and the null receiver used below works
            // because the fields are static.
            Field field = SettingsStore.class.getDeclaredField(setting.key);
            field.set(null, value);
        } catch (NoSuchFieldException e) {
            TSLog.logger.error(TSLog.error(Application.ym("") + setting.key));
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            TSLog.logger.error(TSLog.error(Application.ym("") + setting.key));
            e.printStackTrace();
        }
    }

    /**
     * Logs the stored settings as JSON indented by two spaces, between a TSLog header and a
     * closing string, at info level.
     */
    private static void dumpSettings() {
        StringBuffer sb = new StringBuffer(4096);
        sb.append(TSLog.header(Application.ym("")));
        try {
            sb.append(collectSettings().toString(2));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sb.append(Application.ym(""));
        TSLog.logger.info(sb.toString());
    }

    private static JSONObject collectSettings() {
        JSONObject config = new JSONObject();
        for (int i = 0; i < settings.size(); i++) {
            SettingField setting = settings.get(i);
            // Only keys that already exist in preferences appear in the result, so settings never
            // written are left out and not shown with their defaults.
            if (!prefs.contains(setting.key)) {
                continue;
            }
            Object value = readValue(setting);
            // Going through the string keeps the short decimal form: Float 0.1f becomes Double
            // 0.1, whereas widening it directly would give 0.10000000149011612.
            if (setting.type == 2) {
                // Float settings are written as doubles
                value = Double.valueOf(value.toString());
            }

            try {
                config.put(setting.key, value);
            } catch (JSONException e) {
                e.printStackTrace();
                // A value that JSONObject refuses, such as a non-finite double, is logged with its
                // exception and left out.
                TSLog.logger.error(TSLog.error(Application.ym("") + setting.key + Application.ym("")), e);
            }
        }
        return config;
    }

    public static boolean isLoaded() {
        return loaded;
    }

    private static boolean isUpdating() {
        return updating;
    }

    private static void setUpdating(boolean newUpdating) {
        updating = newUpdating;
    }

    private static void setSyncEnabled(boolean enableSync) {
        syncEnabled = enableSync;

        // Each persisting setter opens its own editor and applies at once, apart from the batch in
        // loadFromJson.
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(Application.ym(""), enableSync);
        editor.apply();
    }

    private static void setBaseDistance(float distance) {
        baseDistance = distance;
    }

    private static void setLocationEnabled(boolean enabled) {
        locationEnabled = enabled;

        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(Application.ym(""), enabled);
        editor.apply();
    }

    private static void setCurrentNetwork(String newNetwork) {
        currentNetwork = newNetwork;

        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(Application.ym(""), currentNetwork);
        editor.apply();
    }

    private static void setPendingUpload(Boolean pendingUploadValue) {
        SharedPreferences.Editor editor = prefs.edit();
        // The field is assigned before the write, and putBoolean unboxes the argument, so the
        // value must not be null.
        pendingUpload = pendingUploadValue;

        editor.putBoolean(Application.ym(""), pendingUploadValue);
        editor.apply();
    }

    private static void setLastLocationTimestamp(long timestamp) {
        lastLocationTimestamp = timestamp;

        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong(Application.ym(""), lastLocationTimestamp);
        editor.apply();
    }

    private static void setRetryCount(Integer count) {
        retryCount = count;
    }

    private static void setUrl(String newUrl) {
        url = newUrl;
    }

    private static JSONArray getGeofences() { return geofences; }

    private static boolean isSilent() { return silent; }

    private static boolean isAllowRemote() { return allowRemote; }

    private static boolean isAutoSync() { return autoSyncEnabled; }

    private static boolean isSyncEnabled() { return syncEnabled; }

    private static boolean isAirplaneMode() { return airplaneMode; }

    private static boolean isGeofencesEnabled() { return geofencesEnabled; }

    private static boolean isNetworkEnabled() { return networkEnabled; }

    private static boolean isLocationEnabled() { return locationEnabled; }

    private static boolean isGpsEnabled() { return gpsEnabled; }

    /**
     * Both heartbeatEnabled and locationPriority are unboxed, so both must be set; a priority of 0
     * disables the heartbeat.
     */
    private static boolean isHeartbeatActive() {
        return heartbeatEnabled && locationPriority.intValue() != 0;
    }

    private static boolean isHeartbeatOn() {
        return heartbeatOn;
    }

    private static long getLastHeartbeat() { return lastHeartbeat; }

    private static boolean isStopOnTerminate() { return stopOnTerminate; }

    private static float getSpeed() { return speed; }

    private static boolean isLowPowerEnabled() { return lowPowerEnabled; }

    private static boolean isFastestEnabled() { return fastestEnabled; }

    private static boolean isDebugLoggingOn() { return debugLogging; }

    private static boolean isStationary() { return stationary; }

    private static boolean isMotionDetection() { return motionDetection; }

    private static boolean isPendingUpload() {
        return pendingUpload;
    }

    private static boolean isRecording() { return recording; }

    private static Boolean hasChangedKey(String key) {
        return changedKeys.contains(key);
    }

    private static String getCurrentNetwork() { return currentNetwork; }

    private static boolean isNetworkUnknown() {
        // The comparison ignores case, and currentNetwork must be non-null.
        return currentNetwork.equalsIgnoreCase(Application.ym(""));
    }

    private static long getLastLocationTimestamp() { return lastLocationTimestamp; }

    private static long getLastUpdateMs() { return lastUpdateMs; }

    private static long getLastSyncTime() { return lastSyncTime; }

    private static long getLastStopTime() { return lastStopTime; }

    private static long getLastRequestTime() { return lastRequestTime; }

    private static int getLogLevel() { return logLevel; }

    private static int getMaxHistory() { return maxHistory; }

    private static JSONObject getStateJson() { return stateJson; }

    private static JSONObject getLastLocationJson() { return lastLocationJson; }

    private static JSONObject getConfigJson() { return configJson; }

    private static String getAccountId() {
        // An empty id is reported as null, so callers only need to test for null.
        return accountId.isEmpty() ? NULL_STRING : accountId;
    }

    private static String getOrgId() {

        // A value matching neither accepted string, compared without case, is logged and
        // overwritten in the field. The replacement holds in memory for later calls but is not
        // written to preferences.
        if (!orgId.equalsIgnoreCase(Application.ym("")) && !orgId.equalsIgnoreCase(Application.ym(""))) {
            TSLog.logger.warn(TSLog.warn(Application.ym("") + orgId));
            orgId = Application.ym("");
        }
        return orgId;
    }

    private static String getUrl() { return url; }

    private static String getUserAgent() {
        // A null user agent is replaced by a fixed fallback string; the field itself stays null.
        return userAgent == null ? Application.ym("") : userAgent;
    }

    private static String getDeviceName() { return deviceName; }

    private static String getApiKey() { return apiKey; }

    private static String getCompanyName() { return companyName; }

    private static String getAuthToken() {
        // An empty token is reported as null, like getAccountId.
        return authToken.isEmpty() ? NULL_STRING : authToken;
    }

    private static String getHeaderToken() { return headerToken; }

    private static String getTokenPrefix() { return tokenPrefix; }

    private static String getDeviceId() { return deviceId; }

    private static String getBackupUrl() { return backupUrl; }

    private static String getAppId() {
        return appId;
    }

    private static String getActiveAppId() {
        // A non-empty override wins over appId; overrideAppId must not be null.
        return overrideAppId.isEmpty() ? appId : overrideAppId;
    }

    private static boolean checkOreoOrNewer() {
        // VERSION_CODES.O is API level 26. Below it the field is left as it was, and a null field
        // reads as false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            oreoOrNewer = true;
        }
        return oreoOrNewer != null && oreoOrNewer;
    }

    private static void refreshConfig(Context context) {
        // With autoDetect, verification runs again. Otherwise a debuggable build keeps its current
        // values, and a non-debuggable build reverts to defaults unless initialized, hasPermission
        // and hasMetaValue are all true.
        if (autoDetect) {
            verifyApp(context);
        } else if (!checkDebuggable(context) && (!initialized || !hasPermission || !hasMetaValue)) {
            applyDefaults();
        }
    }

    private static Integer getBatchSize() {
        return batchSize;
    }

    private static Integer getPriority() {
        return priority;
    }

    private static Integer getMaxAge() {
        return maxAge;
    }

    private static Integer getInterval() {
        return interval;
    }

    private static int getBackoffSeconds() {
        return backoffSeconds;
    }

    private static int getRetryLimit() {
        return retryLimit;
    }

    private static Integer getStopTimeout() {
        return stopTimeout;
    }

    private static Integer getRetryCount() {
        return retryCount;
    }

    private static Integer getTimeout() {
        return timeout;
    }

    private static Integer getSampleRate() {
        return sampleRate;
    }

    private static Integer getLocationPriority() {
        return locationPriority;
    }

    private static Integer getDistanceFilter() {
        return distanceFilter;
    }

    private static float getBaseDistance() {
        return baseDistance;
    }

    private static float getDistanceMultiplier() {
        return distanceMultiplier;
    }

    private static ArrayList<Integer> getActivityTypes() {
        return activityTypes;
    }

    /**
     * Non-positive distances, and any call while heartbeatOn is true, give baseDistance unchanged.
     * Otherwise the distance divided by 5 is rounded to the nearest whole number, and baseDistance
     * grows by baseDistance times distanceMultiplier times that count.
     */
    private static float scaledDistance(float distance) {
        if (distance <= 0.0f || isHeartbeatOn()) return baseDistance;

        // The trailing multiply and divide by 5 cancel. With base 10 and multiplier 0.5, a
        // distance of 12 gives floor(2.4 + 0.5) = 2, so the result is 10 + 10 × 0.5 × 2 = 20; a
        // distance of 13 gives 3, so 25.
        float rounded = (float) (Math.floor(distance / 5.0 + 0.5) * 5.0 / 5.0);
        if (rounded < 0.0f) rounded = 0.0f;
        return baseDistance + (baseDistance * distanceMultiplier * rounded);
    }

    private static Integer getMaxRecords() {
        return maxRecords;
    }

    private static Float getMaxDistance() {
        return maxDistance;
    }

    private static void setMaxDistance(Float maxDistanceValue) {
        maxDistance = maxDistanceValue;

        SharedPreferences.Editor editor = prefs.edit();
        // Persists at once, and putFloat unboxes the argument, so null must not be passed.
        editor.putFloat(Application.ym(""), maxDistance);
        editor.apply();

    }

    /**
     * Values -2, -1 and 0 map to high accuracy, 100 to low power, and 1000 and 3000 to no power;
     * 10 and every other value, such as 50, map to balanced. A switch on an Integer unboxes it, so
     * null throws.
     */
    private static Integer mapToPriority(Integer value) {
        switch (value) {
            case -2:
            case -1:
            case 0:
                return LocationRequest.getPRIORITY_HIGH_ACCURACY();
            case 100:
                return LocationRequest.getPRIORITY_LOW_POWER();

            case 1000:
            case 3000:
                return LocationRequest.getPRIORITY_NO_POWER();

            case 10:
            default:
                return LocationRequest.getPRIORITY_BALANCED_POWER_ACCURACY();
        }
    }

    private static Integer normalizeMode(Integer modeValue) {
        // Every case, including the default, returns the value it received, so 7 comes back as 7;
        // a null argument throws when the switch unboxes it.
        switch (modeValue) {
            case -2:
                return -2;
            case -1:
                return -1;
            case 0:
                return 0;
            case 1:
                return 1;
            case 2:
                return 2;
            default:
                return modeValue;
        }
    }

    /**
     * Removes the characters matched by a pattern, splits the rest on a separator, and matches
     * each token, ignoring case, against five activity names mapped to DetectedActivity constants.
     * Unknown tokens are logged and dropped. Order and duplicates are kept. The local array
     * shadows the static activityTypes field, which this method does not assign.
     */
    private static ArrayList<Integer> parseActivityTypes(String transitionsString) {
        ArrayList<Integer> result = new ArrayList<>();

        String allowedTypes = transitionsString.replaceAll(Application.ym(""), BLANK);
        String[] activityTypes = allowedTypes.split(Application.ym(""));

        for (String type : activityTypes) {
            int activityType;
            if (type.equalsIgnoreCase(Application.ym(""))) {
                activityType = DetectedActivity.getIN_VEHICLE();
            } else if (type.equalsIgnoreCase(Application.ym(""))) {
                activityType = DetectedActivity.getON_BICYCLE();
            } else if (type.equalsIgnoreCase(Application.ym(""))) {
                activityType = DetectedActivity.getON_FOOT();
            } else if (type.equalsIgnoreCase(Application.ym(""))) {
                activityType = DetectedActivity.getRUNNING();
            } else if (type.equalsIgnoreCase(Application.ym(""))) {
                activityType = DetectedActivity.getWALKING();
            } else {
                TSLog.logger.warn(TSLog.error(Application.ym("") + type));
                continue;
            }
            result.add(activityType);
        }

        return result;
    }

}
