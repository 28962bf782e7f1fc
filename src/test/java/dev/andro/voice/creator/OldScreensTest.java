/*
 * Drives the older rap screens on Robolectric's media player and recorder shadows, which need a
 * MediaInfo registered for each data source before playback. The main test follows a song from the
 * media store through SongListActivity into MusicActivity, plays it, records a take, opens the
 * saved take and then My creations. rapScreen and trackIntent build MusicActivity directly on a 3
 * s track for the tests of playback end, recording past the track's end and teardown.
 * MusicActivity's private player and recorder are read by reflection. KeptCursors records the
 * media store's cursors so one test can check each was closed.
 */
package dev.andro.voice.creator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.appizona.yehiahd.fastsave.FastSave;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The old rap screens: the device's songs in SongListActivity's grid, a tap opening MusicActivity,
 * which plays the song, records a take over it, shows the hint and leads to My creations, which
 * lists the take.
 */
@RunWith(RobolectricTestRunner.class)
public class OldScreensTest {

    @Test
    public void pickSongPlayRecordTakeAndViewRap() throws Exception {
        FastSave.init(RuntimeEnvironment.getApplication());
        // The song's parent folder is where the take's rap folder is later expected.
        File song = TestSupport.makeMedia(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC), "beat.mp3"), 3, false);
        // The player is handed the file as a file:// uri.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.fromFile(song)),
                new ShadowMediaPlayer.MediaInfo(3000, 0));
        // The 3000 ms duration appears in the row as 00:00:03, in hours:minutes:seconds.
        TestSupport.addToMediaStore(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, song, "Beat", 3000);

        // visible() lets the grid lay out its children, and idling the main looper lets the song
        // list finish loading.
        SongListActivity list = Robolectric.buildActivity(SongListActivity.class).setup().visible().get();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView grid = list.findViewById(R.id.rv_songList);
        assertEquals(1, grid.getChildCount());
        View row = grid.getChildAt(0);
        assertEquals("Beat", ((TextView) row.findViewById(R.id.tvname)).getText().toString());
        assertEquals("00:00:03", ((TextView) row.findViewById(R.id.fileduration)).getText().toString());
        row.performClick();
        Intent next = shadowOf(list).getNextStartedActivity();
        assertEquals(MusicActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("Beat", next.getStringExtra("trackname"));

        MusicActivity music = Robolectric.buildActivity(MusicActivity.class, next).setup().get();
        assertEquals("Beat", ((TextView) music.findViewById(R.id.tvNameoftrack)).getText().toString());

        // Play: the picked song's file is playing.
        music.findViewById(R.id.ibPlay).performClick();
        // media_player holds the player currently in use, read by reflection because it is
        // private.
        MediaPlayer player = ReflectionHelpers.getField(music, "media_player");
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player).getState());
        assertEquals("Pause", ((TextView) music.findViewById(R.id.btnStop)).getText().toString());

        // Record a take; the test stands in for the microphone at the recorder's output path.
        music.findViewById(R.id.ibbtnRecord).performClick();
        assertEquals("Recording...", ((TextView) music.findViewById(R.id.txRecording)).getText().toString());
        MediaRecorder recorder = ReflectionHelpers.getField(music, "record");
        TestSupport.makeMedia(new File(shadowOf(recorder).getOutputPath()), 2, false);
        // The second tap stops recording and swaps layoutmain for the result layout main2.
        music.findViewById(R.id.ibbtnRecord).performClick();
        assertEquals(View.VISIBLE, music.findViewById(R.id.main2).getVisibility());
        assertEquals(View.GONE, music.findViewById(R.id.layoutmain).getVisibility());

        // Play my rap opens the take, saved in the rap folder.
        music.findViewById(R.id.imageButtonplayrap).performClick();
        Intent play = shadowOf(music).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        // The take is named after the track title with "Rap" added, so "Beat" gives BeatRap.mp3,
        // in Voice Music Merge/Audio Rap beside the song.
        File take = new File(song.getParentFile(), "Voice Music Merge/Audio Rap/BeatRap.mp3");
        assertEquals(take.getAbsolutePath(), play.getData().getPath());
        assertTrue(take.length() > 0);

        // The hint opens and closes.
        music.findViewById(R.id.img_gif).performClick();
        Dialog hint = ShadowDialog.getLatestDialog();
        assertTrue(hint.isShowing());
        hint.findViewById(R.id.img_close).performClick();
        assertFalse(hint.isShowing());

        // View Rap closes the screen and opens My creations, whose Raps tab lists the take.
        music.findViewById(R.id.imageButtonviewrap).performClick();
        assertTrue(music.isFinishing());
        Intent creations = shadowOf(music).getNextStartedActivity();
        assertEquals(MyCreationActivity.class.getName(), creations.getComponent().getClassName());
        MyCreationActivity creation = Robolectric.buildActivity(MyCreationActivity.class, creations).setup().get();
        // The Raps tab is the one behind btnautorap, and shown() lists its file names.
        creation.findViewById(R.id.btnautorap).performClick();
        assertEquals(List.of("BeatRap.mp3"), MyCreationTest.shown(creation.findViewById(R.id.rv_mywork)));
    }

    @Test
    public void trackPlayedToTheEndPlaysAgainAndScreenCloses() throws Exception {
        ActivityController<MusicActivity> screen = rapScreen();
        MusicActivity music = screen.get();
        music.findViewById(R.id.ibPlay).performClick();
        // Idling 4 s runs past the 3 s track's end, and the label then returns to "Play", while a
        // second tap starts playback again.
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS); // the 3 s track ends
        assertEquals("Play", ((TextView) music.findViewById(R.id.btnStop)).getText().toString());
        music.findViewById(R.id.ibPlay).performClick();
        MediaPlayer again = ReflectionHelpers.getField(music, "media_player");
        assertTrue(again.isPlaying());
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        // Back and a full teardown after the track has ended; the player shadows set up in
        // rapScreen make any call they refuse fail the test here.
        music.onBackPressed();
        screen.pause().stop().destroy();
        assertTrue(music.isFinishing());
    }

    @Test
    public void takeOutlastingTrackEndsAndRetakeIsKeptOnLeaving() throws Exception {
        ActivityController<MusicActivity> screen = rapScreen();
        MusicActivity music = screen.get();
        // Stopping before anything was recorded must not make a refused call on the player or
        // recorder.
        music.findViewById(R.id.btn5).performClick(); // stop before any recording
        music.findViewById(R.id.ibPlay).performClick();
        music.findViewById(R.id.ibbtnRecord).performClick();
        MediaRecorder first = ReflectionHelpers.getField(music, "record");
        // The 3 s track ends during the 4 s idle while recording, yet the next record tap must
        // still release the first recorder and show the result layout.
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS); // the track ends while recording
        music.findViewById(R.id.ibbtnRecord).performClick();
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadowOf(first).getState());
        assertEquals(View.VISIBLE, music.findViewById(R.id.main2).getVisibility());

        // Retry, record without the track, then play it and leave while recording.
        music.findViewById(R.id.imageButtonagain).performClick();
        music.findViewById(R.id.ibbtnRecord).performClick();
        assertEquals("Recording...", ((TextView) music.findViewById(R.id.txRecording)).getText().toString());
        MediaRecorder retake = ReflectionHelpers.getField(music, "record");
        music.findViewById(R.id.ibPlay).performClick();
        MediaPlayer player = ReflectionHelpers.getField(music, "media_player");
        // Destroying the screen mid-recording releases the recorder and brings the player to its
        // END state.
        screen.pause().stop().destroy();
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadowOf(retake).getState());
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
    }

    @Test
    public void songGoneFromMediaStoreIsPlayedByItsUri() throws Exception {
        // With this flag true the screen plays AppConstant.selected_song_uri, and id 99 has no row
        // in the store.
        AppConstant.is_come_from_song_list = true;
        AppConstant.selected_song_uri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, 99);
        DataSource source = DataSource.toDataSource(RuntimeEnvironment.getApplication(), AppConstant.selected_song_uri);
        // The media info is registered under the content uri itself rather than a file uri.
        ShadowMediaPlayer.addMediaInfo(source, new ShadowMediaPlayer.MediaInfo(3000, 0));
        MusicActivity music = Robolectric.buildActivity(MusicActivity.class, trackIntent()).setup().get();
        music.findViewById(R.id.ibPlay).performClick();
        MediaPlayer player = ReflectionHelpers.getField(music, "media_player");
        assertEquals(source, shadowOf(player).getDataSource());
    }

    @Test
    public void songListAndPlayCloseTheirCursors() throws Exception {
        File song = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC), "beat.mp3");
        TestSupport.addToMediaStore(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, song, "Beat", 3000);
        // Puts KeptCursors under the media store authority after the row is added. given is static
        // and kept across tests, so it is cleared first.
        Robolectric.setupContentProvider(KeptCursors.class, MediaStore.AUTHORITY);
        KeptCursors.given.clear();
        SongListActivity list = Robolectric.buildActivity(SongListActivity.class).setup().get();
        // songPicked(0) picks the first song without laying out the grid.
        list.songPicked(0);
        Intent next = shadowOf(list).getNextStartedActivity();
        Robolectric.buildActivity(MusicActivity.class, next).setup().get().findViewById(R.id.ibPlay).performClick();
        // The list and the play tap together make exactly two queries, and both cursors must be
        // closed by then.
        assertEquals(2, KeptCursors.given.size());
        for (Cursor cursor : KeptCursors.given) {
            assertTrue(cursor.isClosed());
        }
    }

    /**
     * The media store, keeping the cursors it hands out.
     */
    public static class KeptCursors extends TestSupport.MediaStoreProvider {
        static final List<Cursor> given = new ArrayList<>();

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // Passes the query to the shared stub store and keeps the cursor before handing it
            // out.
            Cursor cursor = super.query(uri, projection, selection, selectionArgs, sortOrder);
            given.add(cursor);
            return cursor;
        }
    }

    /**
     * The rap screen on a 3 s track "Beat" of the rap folder; its players fail on calls a
     * device refuses, such as stop() after release().
     */
    private static ActivityController<MusicActivity> rapScreen() throws Exception {
        // The listener applies to every player created from here on, including the ones
        // MusicActivity makes.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT));
        File track = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC), "Voice Music Merge/Audio Rap/Beat.mp3");
        TestSupport.makeMedia(track, 3, false);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.fromFile(track)),
                new ShadowMediaPlayer.MediaInfo(3000, 0));
        // This static flag may still be true from another test; with it false, the player is given
        // the file registered above rather than AppConstant.selected_song_uri.
        AppConstant.is_come_from_song_list = false;
        return Robolectric.buildActivity(MusicActivity.class, trackIntent()).setup();
    }

    private static Intent trackIntent() {
        // MusicActivity needs FastSave initialised, and these tests build it without the setup the
        // main test does.
        FastSave.init(RuntimeEnvironment.getApplication());
        return new Intent().putExtra("trackname", "Beat").putExtra("songid", 0L);
    }
}
