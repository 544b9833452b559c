package com.dorbefen.locationmanager.logger;

import java.util.logging.Level;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The library's logger and the text of its log lines.
 */
public class TSLog {
    public static final Logger logger = LoggerFactory.getLogger(TSLog.class);

    // Settings' log levels 0..5: off, error, warn, info, debug, all.
    private static final Level[] LEVELS = {Level.OFF, Level.SEVERE, Level.WARNING, Level.INFO, Level.FINE, Level.ALL};
    private static final String BORDER = "════════════════════════════════════════════════════════════";

    private static int maxHistory;

    public static String error(String message) {
        return "‼️ " + message;
    }

    public static String warn(String message) {
        return "⚠️ " + message;
    }

    public static String header(String title) {
        return "\n╔" + BORDER + "\n║ " + title + "\n╠" + BORDER + "\n";
    }

    public static String boxRow(String text) {
        return "║ " + text + "\n";
    }

    public static void setLogLevel(int level) {
        java.util.logging.Logger.getLogger(TSLog.class.getName()).setLevel(LEVELS[Math.max(0, Math.min(level, LEVELS.length - 1))]);
    }

    // Days of log history to keep.
    public static void setMaxHistory(int days) {
        maxHistory = days;
    }
}
