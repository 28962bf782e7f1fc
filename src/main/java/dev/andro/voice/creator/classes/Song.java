/*
 * An immutable holder of one track's id, title, artist and path. The artist is stored but has no
 * getter.
 */
package dev.andro.voice.creator.classes;

/**
 * One audio track of the device's media store.
 */
public class Song {
    private long id;
    private String title;
    private String artist;
    private String path;

    public Song(long id, String title, String artist, String path) {
        this.id = id;
        this.title = title;
        this.artist = artist;
        this.path = path;
    }

    public long getID() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getPath() {
        return path;
    }
}
