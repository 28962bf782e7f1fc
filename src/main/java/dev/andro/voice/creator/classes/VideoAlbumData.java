/*
 * A plain holder whose Strings start empty and whose count starts at 0.
 */
package dev.andro.voice.creator.classes;

public class VideoAlbumData {
    public String album_id = "";
    public String album_name = "";
    public int album_count = 0;
    public String VideoUrl = "";
}
