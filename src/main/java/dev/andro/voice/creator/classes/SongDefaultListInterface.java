/*
 * Two position-based callbacks that separate a plain item click from a download click.
 */
package dev.andro.voice.creator.classes;

public interface SongDefaultListInterface {
    void onItemClick(int pos);

    void onDownLoadClick(int pos);
}
