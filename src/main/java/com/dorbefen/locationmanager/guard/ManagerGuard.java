/*
 * Keeps SettingsStore.verifyApp's result in a static field; init re-runs the check on each call,
 * while canRun runs it only while no verdict is kept.
 */
package com.dorbefen.locationmanager.guard;

import android.content.Context;

import com.dorbefen.locationmanager.settings.SettingsStore;

/**
 * Runs the app check and keeps its verdict.
 */
public class ManagerGuard {
    private static Boolean verdict;

    public static void init(Context context) {
        verdict = SettingsStore.verifyApp(context);
    }

    public static boolean canRun(Context context) {
        if (verdict == null) {
            init(context);
        }
        return verdict;
    }
}
