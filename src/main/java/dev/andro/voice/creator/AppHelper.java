/*
 * Holds three public static strings shared app-wide, starting as mp3, 128k and empty.
 */
package dev.andro.voice.creator;

public class AppHelper {
    public static String audio_format = "mp3";
    public static String audio_bitrate = "128k";
    public static String activity_type = "";
}
