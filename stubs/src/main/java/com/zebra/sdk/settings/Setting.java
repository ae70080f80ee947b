// Stand-in for the Zebra Link-OS SDK class com.zebra.sdk.settings.Setting, written from the app's
// calls.
package com.zebra.sdk.settings;

/**
 * One printer setting's value.
 */
public class Setting {
    private final String value;

    public Setting(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
