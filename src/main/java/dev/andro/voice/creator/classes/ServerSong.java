/*
 * Keeps size and duration as text, and every field starts at 0 or an empty string.
 */
package dev.andro.voice.creator.classes;

public class ServerSong {
    public long id = 0;
    public String link = "";
    public String size = "";
    public String name = "";
    public String duration = "";
}
