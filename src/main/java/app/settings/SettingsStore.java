/*
 * Declares key-value settings access for strings, integers and booleans; the integer and boolean
 * reads take a caller-supplied default.
 */
package app.settings;

public interface SettingsStore {
    String getString(String key);

    void putString(String key, String value);

    Integer getInteger(String key,int defaultValue);

    void putBoolean(String key, boolean value);

    void putInt(String key, int value);

    boolean getBoolean(String key, boolean defaultValue);
}
