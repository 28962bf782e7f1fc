/*
 * Holds a set of public FS_ key names and one boolean setting, high quality, which is stored in
 * the app's default SharedPreferences. The static getter and setter take a Context and read or
 * write that same key, so a value written by one is seen by the other.
 */
package dev.andro.voice.creator.classes;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class PrefManager {

    public static String FS_LANGUAGE = "FS_LANGUAGE";
    public static String FS_LANGUAGE_POSITION = "FS_LANGUAGE_POSITION";
    public static String FS_TEXT_COLOR = "FS_TEXT_COLOR";
    public static String FS_TEXT_SIZE = "FS_TEXT_SIZE";
    public static String FS_FONT = "FS_FONT";
    public static String FS_FONT_POSITION = "FS_FONT_POSITION";
    public static String FS_AUTOSTART_SPEECH = "FS_AUTOSTART_SPEECH";

    private static String PREF_HIGH_QUALITY="pref_high_quality";
    public static void setPrefHighQuality(Context context,boolean toggle) {
        SharedPreferences.Editor editor=PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putBoolean(PREF_HIGH_QUALITY, toggle);
        // apply writes to disk in the background; a getPrefHighQuality call right after still sees
        // the new value from the in-memory copy.
        editor.apply();
    }

    public static boolean getPrefHighQuality(Context context) {
        SharedPreferences sharedPreferences=PreferenceManager.getDefaultSharedPreferences(context);
        // When the key has never been written, this returns true, so high quality is on by
        // default.
        return sharedPreferences.getBoolean(PREF_HIGH_QUALITY, true);
    }

}
