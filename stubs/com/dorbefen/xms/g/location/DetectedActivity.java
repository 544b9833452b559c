// Stand-in for the adapter over Google Play Services' DetectedActivity, which no registry here serves:
// it answers Play Services' published activity type constants.
package com.dorbefen.xms.g.location;

public class DetectedActivity {
    public static int getIN_VEHICLE() { return 0; }

    public static int getON_BICYCLE() { return 1; }

    public static int getON_FOOT() { return 2; }

    public static int getWALKING() { return 7; }

    public static int getRUNNING() { return 8; }
}
