/*
 * Checks that loadFromJson writes each known setting both to SharedPreferences and to
 * SettingsStore's static fields, applies the log level to TSLog, ignores unknown keys and restores
 * defaults for null or mistyped values.
 */
package com.dorbefen.locationmanager.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.dorbefen.locationmanager.logger.TSLog;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SettingsJobTest {
    @Test
    public void loadsSettingsIntoPreferencesAndFields() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName()).applicationInfo.metaData = new Bundle();
        // Loading works after initGuard here even though empty meta-data fails the check, as
        // LicenceGuardTest shows.
        SettingsStore.initGuard(context);
        SharedPreferences prefs = context.getSharedPreferences(SettingsStore.class.getName(), Context.MODE_PRIVATE);

        SettingsStore.loadFromJson(new JSONObject("{\"logLevel\":2,\"maxHistory\":7}"));
        assertTrue(SettingsStore.isLoaded());
        assertEquals(2, prefs.getInt("logLevel", -1));
        assertEquals(7, prefs.getInt("maxHistory", -1));
        assertEquals(Integer.valueOf(2), SettingsStore.logLevel);
        assertEquals(Integer.valueOf(7), SettingsStore.maxHistory);
        // Level 2 selects WARNING in TSLog's level table, and these asserts show it reaching the
        // slf4j logger: warn is on, info is off.
        assertTrue(TSLog.logger.isWarnEnabled());
        assertFalse(TSLog.logger.isInfoEnabled());

        // Unknown key ignored; null, or a value of the wrong type, puts the default back.
        SettingsStore.loadFromJson(new JSONObject("{\"unknown\":1,\"logLevel\":null,\"maxHistory\":\"many\"}"));
        assertFalse(prefs.contains("unknown"));
        // A null logLevel restores its default of 5, the top of the 0..5 range.
        assertEquals(5, prefs.getInt("logLevel", -1));
        assertEquals(Integer.valueOf(5), SettingsStore.logLevel);
        // The string "many" is not an integer, so maxHistory falls back to its default of 3.
        assertEquals(3, prefs.getInt("maxHistory", -1));
        assertEquals(Integer.valueOf(3), SettingsStore.maxHistory);
    }
}
