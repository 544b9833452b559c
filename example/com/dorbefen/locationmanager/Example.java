/*
 * Drives the settings library as a calling app would, under Robolectric: it plants application
 * meta-data, subscribes to failure events, runs the app check, loads settings from JSON and prints
 * each result.
 */
package com.dorbefen.locationmanager;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Bundle;

import com.dorbefen.locationmanager.event.SettingsFailureEvent;
import com.dorbefen.locationmanager.settings.SettingsStore;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Plays the app that calls the library, with Robolectric standing in for Android. It only prints.
 */
@RunWith(RobolectricTestRunner.class)
public class Example {
    @Subscribe
    public void onFailure(SettingsFailureEvent event) {
        System.out.println("SettingsFailureEvent title: '" + event.title + "' body: '" + event.body + "'");
    }

    @Test
    public void run() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The app's manifest meta-data, with a made-up licence value.
        Bundle metaData = new Bundle();
        metaData.putString("", "made-up-licence");
        // The meta-data goes onto the shadow package info before initGuard so that the check sees
        // it.
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName()).applicationInfo.metaData = metaData;
        // Registered before the check so onFailure receives any SettingsFailureEvent it posts.
        EventBus.getDefault().register(this);

        SettingsStore.initGuard(context);
        System.out.println("canRun: " + SettingsStore.canRun(context));

        // As SettingsJobTest shows, these values land both in SettingsStore's static fields and in
        // the preferences printed below.
        SettingsStore.loadFromJson(new JSONObject("{\"logLevel\":2,\"maxHistory\":7}"));
        System.out.println("isLoaded: " + SettingsStore.isLoaded());
        System.out.println("logLevel: " + SettingsStore.logLevel + ", maxHistory: " + SettingsStore.maxHistory);
        // The preferences file is named after SettingsStore's full class name.
        System.out.println("SharedPreferences: " + context.getSharedPreferences(SettingsStore.class.getName(), Context.MODE_PRIVATE).getAll());
    }
}
