package dev.andro.voice.creator;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.net.Uri;

import dev.andro.voice.creator.adapter.VideoListAdapter;

import java.io.File;

/**
 * The song picked from the device's list, and helpers the lists and screens share.
 */
public class AppConstant {
    public static Uri selected_song_uri;
    public static boolean is_come_from_song_list = false;

    /**
     * The length of the audio in milliseconds as the platform reports it, 0 when it reports none.
     */
    public static long getDuration(Uri uri, Context context) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(context, uri);
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            return duration == null ? 0 : Long.parseLong(duration);
        } catch (Exception e) {
            return 0;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    public static String formatTimeUnit(long millis) {
        return VideoListAdapter.formatTimeUnit(millis);
    }

    public static void deleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory.isDirectory()) {
            File[] children = fileOrDirectory.listFiles();
            if (children != null) {
                for (File child : children) {
                    deleteRecursive(child);
                }
            }
        }
        fileOrDirectory.delete();
    }
}
