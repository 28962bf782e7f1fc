/*
 * Holds one audio item's details in public fields; the Strings start empty and the duration at 0,
 * while both ids and the Bitmap start null.
 */
package dev.andro.voice.creator.classes;

import android.graphics.Bitmap;

public class RingtoneClass {
    public Long audio_id = null;
    public String audio_artist = "";
    public String audio_title = "";
    public String audio_path = "";
    public String audio_display_name = "";
    public int audio_duration = 0;
    public Long audio_album_id = null;
    public String audio_album = "";
    public String audio_composer = "";

    public Bitmap audio_thumbneil_bitmap = null;
}
