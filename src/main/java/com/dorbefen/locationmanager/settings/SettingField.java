package com.dorbefen.locationmanager.settings;

/**
 * One setting known to SettingsStore: its key (the name of its static field), type code and default.
 */
public class SettingField {
    public String key;
    public int type;
    public Object defaultValue;
    public boolean readOnly;
    public boolean keepExisting;
    public Object minimum;
    public String setter;

    public SettingField(String key, int type, Object defaultValue) {
        this.key = key;
        this.type = type;
        this.defaultValue = defaultValue;
    }
}
