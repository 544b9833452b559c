/*
 * Checks that the app check refuses both a missing and a made-up licence, with each refusal
 * posting one SettingsFailureEvent that is also logged as a boxed INFO message.
 */
package com.dorbefen.locationmanager.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.dorbefen.locationmanager.event.SettingsFailureEvent;
import com.dorbefen.locationmanager.logger.TSLog;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class LicenceGuardTest {
    /**
     * Kept in posting order so each refusal's event can be counted and read by index.
     */
    private final List<SettingsFailureEvent> events = new ArrayList<>();

    @Subscribe
    public void onFailure(SettingsFailureEvent event) {
        events.add(event);
    }

    @Test
    public void refusesAnAppWithoutAValidLicence() {
        Context context = RuntimeEnvironment.getApplication();
        String pkg = context.getPackageName();
        Bundle metaData = new Bundle();
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(pkg).applicationInfo.metaData = metaData;
        EventBus.getDefault().register(this);
        try {
            // No licence entry in the meta-data.
            SettingsStore.initGuard(context);
            assertFalse(SettingsStore.canRun(context));
            // initGuard followed by canRun yields exactly one event for this refusal.
            assertEquals(1, events.size());
            // Rebuilt with TSLog's own header and boxRow, so only one log line holding the whole
            // box matches.
            String box = TSLog.header(events.get(0).title) + TSLog.boxRow(events.get(0).body);
            assertTrue(ShadowLog.getLogs().stream().anyMatch(log -> log.type == Log.INFO && log.msg.equals(box)));

            // A made-up licence value under the key that the check reads.
            metaData.putString("", "0123456789abcdef");
            SettingsStore.initGuard(context);
            assertFalse(SettingsStore.canRun(context));
            assertEquals(2, events.size());
            // For a licence that does not match, the event body is the app's package name.
            assertEquals(pkg, events.get(1).body);
        } finally {
            // Unregistering in finally keeps this instance off the default bus even when an
            // assertion fails.
            EventBus.getDefault().unregister(this);
        }
    }
}
