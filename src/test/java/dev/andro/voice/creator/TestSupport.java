package dev.andro.voice.creator;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * What the tests need of the device: real media files made with ffmpeg, the platform's media
 * player and retriever knowing them, a media store listing them, and time for ffmpeg to run.
 */
public class TestSupport {

    /**
     * An audio (or a video with a sound track) of the given seconds, made with ffmpeg.
     */
    public static File makeMedia(File file, int seconds, boolean video) throws Exception {
        file.getParentFile().mkdirs();
        List<String> command = new ArrayList<>(List.of("ffmpeg", "-v", "error", "-y", "-f", "lavfi",
                "-i", "sine=frequency=440:duration=" + seconds));
        if (video) {
            command.addAll(List.of("-f", "lavfi", "-i", "testsrc=size=64x64:rate=10:duration=" + seconds));
        }
        command.add(file.getAbsolutePath());
        Process process = new ProcessBuilder(command).inheritIO().start();
        if (process.waitFor() != 0) {
            throw new IllegalStateException("ffmpeg could not make " + file);
        }
        registerMedia(file, seconds * 1000);
        return file;
    }

    /**
     * What ffprobe says of the file's entries, e.g. "format=duration" or "stream=codec_type".
     */
    public static String probe(File file, String entries) throws Exception {
        Process probe = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries", entries,
                "-of", "csv=p=0", file.getAbsolutePath()).start();
        String out = new String(probe.getInputStream().readAllBytes()).trim();
        probe.waitFor();
        return out;
    }

    /**
     * The player and the metadata retriever report the file's length, as they do on a device.
     */
    public static void registerMedia(File file, int durationMs) {
        String path = file.getAbsolutePath();
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(durationMs, 0));
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(durationMs));
    }

    /**
     * Runs the main looper until the condition holds, as ffmpeg's callbacks and downloads arrive
     * there; fails after a minute.
     */
    public static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 60_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /**
     * Lays the list out on a screen tall enough for all its rows.
     */
    public static void layOut(RecyclerView list) {
        shadowOf(Looper.getMainLooper()).idle();
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 8000);
    }

    /**
     * Adds the file to the device's media store and returns its uri under base (audio or video).
     */
    public static Uri addToMediaStore(Uri base, File file, String title, int durationMs) {
        if (!(ShadowContentResolver.getProvider(base) instanceof MediaStoreProvider)) {
            MediaStoreProvider.rows.clear();
            Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        }
        long id = MediaStoreProvider.rows.size() + 1;
        MediaStoreProvider.rows.add(new Object[]{id, title, "Artist", file.getAbsolutePath(), durationMs, file.length()});
        return ContentUris.withAppendedId(base, id);
    }

    /**
     * The media store: every row for a list query, the one row for a uri with an id.
     */
    public static class MediaStoreProvider extends ContentProvider {
        static final String[] COLUMNS = {MediaStore.Audio.Media._ID, MediaStore.Audio.Media.TITLE,
                MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.DURATION,
                MediaStore.MediaColumns.SIZE};
        static final List<Object[]> rows = new ArrayList<>();

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            String[] columns = projection == null ? COLUMNS : projection;
            MatrixCursor cursor = new MatrixCursor(columns);
            String last = uri.getLastPathSegment();
            for (Object[] row : rows) {
                if (last.matches("\\d+") && !row[0].toString().equals(last)) {
                    continue;
                }
                Object[] values = new Object[columns.length];
                for (int i = 0; i < columns.length; i++) {
                    values[i] = row[List.of(COLUMNS).indexOf(columns[i])];
                }
                cursor.addRow(values);
            }
            return cursor;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }
}
