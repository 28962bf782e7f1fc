/*
 * Declares one callback that reports a clicked item by its integer position.
 */
package dev.andro.voice.creator.classes;

public interface ItemClickInterface {
    void onItemClick(int pos);
}
