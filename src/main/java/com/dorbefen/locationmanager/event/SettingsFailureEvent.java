package com.dorbefen.locationmanager.event;

/**
 * Posted on the EventBus when the app check fails.
 */
public class SettingsFailureEvent {
    public final String title;
    public final String body;

    public SettingsFailureEvent(String title, String body) {
        this.title = title;
        this.body = body;
    }
}
