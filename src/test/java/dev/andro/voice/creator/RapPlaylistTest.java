/*
 * Exercises the Rap Music flow on Robolectric shadows. Songs placed in the public Music folder and
 * in the MediaStore feed AutoRapActivity's list, and CreateAudioActivity is driven by clicking its
 * buttons while the created MediaPlayers and its private record field are inspected. setUp
 * collects every MediaPlayer as it is created, so the last entry in players is the one the latest
 * click made. serverTrackScreen and serverTrack build the screen for a track under Voice Music
 * Merge/.Audio, and recordTake runs one record-and-stop cycle and returns the file the recorder
 * wrote to. text and row are also used by SongsServerTest.
 */
package dev.andro.voice.creator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.appizona.yehiahd.fastsave.FastSave;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Rap Music's Playlist: the device's songs sorted by title; a pick opens CreateAudioActivity,
 * which plays the track, records a take over it into Rap_<title>.mp3, plays the take and resets.
 */
@RunWith(RobolectricTestRunner.class)
public class RapPlaylistTest {

    /**
     * Filled by the create listener in setUp; the tests take the last element to get the player
     * made by the most recent click.
     */
    private final List<MediaPlayer> players = new ArrayList<>();

    @Before
    public void setUp() {
        // FastSave must be initialised before any activity that reads it is built.
        FastSave.init(RuntimeEnvironment.getApplication());
        // The listener runs for every MediaPlayer the code under test creates, in creation order.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> {
            players.add(player);
            // A released player throws, as on a device.
            shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
        });
    }

    @Test
    public void pickedSongIsPlayedAndRappedOver() throws Exception {
        File music = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC);
        File beat = TestSupport.makeMedia(new File(music, "beat.mp3"), 2, false);
        File zulu = TestSupport.makeMedia(new File(music, "zulu.mp3"), 3, false);
        // Zulu is added before Beat, so the list showing Beat first proves it sorts by title
        // rather than by insertion order.
        TestSupport.addToMediaStore(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, zulu, "Zulu", 3000);
        TestSupport.addToMediaStore(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, beat, "Beat", 2000);
        // MediaPlayer is handed the file as a file:// uri.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(Uri.fromFile(beat).toString()),
                new ShadowMediaPlayer.MediaInfo(2000, 0));

        AutoRapActivity rap = Robolectric.buildActivity(AutoRapActivity.class).setup().get();
        RecyclerView list = rap.findViewById(R.id.rv_songList);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("Beat", text(row(list, 0), R.id.tvname));
        assertEquals("Zulu", text(row(list, 1), R.id.tvname));
        rap.findViewById(R.id.btnplaylist).performClick(); // the tab again lists them once
        // Clicking the Playlist tab again must not append the songs a second time, so the count
        // stays at 2.
        assertEquals(2, list.getAdapter().getItemCount());

        // After sorting, row 0 is Beat.
        row(list, 0).performClick();
        Intent next = shadowOf(rap).getNextStartedActivity();
        assertEquals(CreateAudioActivity.class.getName(), next.getComponent().getClassName());
        CreateAudioActivity create = Robolectric.buildActivity(CreateAudioActivity.class, next).setup().get();
        assertEquals("Beat", text(create.getWindow().getDecorView(), R.id.tvNameoftrack));

        create.findViewById(R.id.ibPlay).performClick();
        // The newest player is the one created by the play click.
        MediaPlayer track = players.get(players.size() - 1);
        assertEquals(DataSource.toDataSource(Uri.fromFile(beat).toString()), shadowOf(track).getDataSource());
        assertTrue(track.isPlaying());

        // The first record click starts the recorder; its field is read by reflection because the
        // activity does not expose it.
        create.findViewById(R.id.ibbtnRecord).performClick();
        MediaRecorder recorder = ReflectionHelpers.getField(create, "record");
        // Takes go to Music/Voice Music Merge/Audio Rap/Rap_<title>.mp3, so Beat gives
        // Rap_Beat.mp3.
        File take = new File(music, "Voice Music Merge/Audio Rap/Rap_Beat.mp3");
        assertEquals(take.getAbsolutePath(), shadowOf(recorder).getOutputPath());
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, shadowOf(recorder).getState());
        TestSupport.makeMedia(take, 2, false); // the microphone's take
        // A second record click stops and releases the recorder, and the title switches to the
        // take's file name.
        create.findViewById(R.id.ibbtnRecord).performClick();
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadowOf(recorder).getState());
        assertEquals("Rap_Beat.mp3", text(create.getWindow().getDecorView(), R.id.tvNameoftrack));
        assertEquals(View.VISIBLE, create.findViewById(R.id.ll_reset).getVisibility());

        create.findViewById(R.id.RecordPlay).performClick();
        MediaPlayer takePlayer = players.get(players.size() - 1);
        assertEquals(DataSource.toDataSource(take.getAbsolutePath()), shadowOf(takePlayer).getDataSource());
        assertTrue(takePlayer.isPlaying());

        // Reset deletes the take, puts the track's title back and swaps the reset controls for the
        // record ones.
        create.findViewById(R.id.ibbtnReset).performClick();
        assertFalse(take.exists());
        assertEquals("Beat", text(create.getWindow().getDecorView(), R.id.tvNameoftrack));
        assertEquals(View.VISIBLE, create.findViewById(R.id.ll_record).getVisibility());
        assertEquals(View.GONE, create.findViewById(R.id.ll_reset).getVisibility());
    }

    @Test
    public void takesStartAfterTheTrackEndedAndAfterAResetWithoutPlayback() throws Exception {
        CreateAudioActivity create = serverTrackScreen("Beat", true);
        create.findViewById(R.id.ibPlay).performClick();
        // Idling 3 s is longer than the registered 2000 ms duration, so the track reaches its end
        // before the take starts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3)); // the track plays to its end
        File take = recordTake(create);

        create.findViewById(R.id.ibbtnReset).performClick(); // the take was not played back
        assertFalse(take.exists());
        assertEquals("Beat", text(create.getWindow().getDecorView(), R.id.tvNameoftrack));

        // This time recording starts while the track is still playing.
        create.findViewById(R.id.ibPlay).performClick();
        take = recordTake(create); // ended while the track plays
        create.findViewById(R.id.ibbtnReset).performClick();
        assertFalse(take.exists());
        // A third take after two resets must still reach the recording state, which recordTake
        // checks.
        recordTake(create);
    }

    @Test
    public void missingTrackIsNotShownPlayingAndPlaysOnceItIsThere() throws Exception {
        // Not downloaded: neither the file nor media info exists for Late.
        CreateAudioActivity create = serverTrackScreen("Late", false);
        ImageView play = create.findViewById(R.id.ibPlay);
        play.performClick();
        // With the file absent, the play button keeps the start_recording drawable instead of
        // showing a playing state.
        assertEquals(R.drawable.start_recording, shadowOf(play.getDrawable()).getCreatedFromResId());

        // The file appears only now, and the same screen, without being rebuilt, must play it on
        // the next click.
        serverTrack("Late");
        play.performClick();
        assertTrue(players.get(players.size() - 1).isPlaying());
    }

    @Test
    public void backDuringATakeStopsTheRecorder() throws Exception {
        CreateAudioActivity create = serverTrackScreen("Beat", true);
        create.findViewById(R.id.ibbtnRecord).performClick();
        MediaRecorder recorder = ReflectionHelpers.getField(create, "record");
        // Leaving by the back button in the middle of a take must release the recorder.
        create.findViewById(R.id.iv_back).performClick();
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadowOf(recorder).getState());
    }

    @Test
    public void aResumeAgainKeepsOneBannerOnBothRapScreens() {
        // With this flag set each screen shows a banner in ad_layout; the pause and resume then
        // check that resuming does not add a second one.
        FastSave.getInstance().saveBoolean("GOOGLE_PLAY_STORE_USER_ONLY", true);
        Intent track = new Intent(RuntimeEnvironment.getApplication(), CreateAudioActivity.class)
                .putExtra("trackname", "Beat").putExtra("trackmusic", "").putExtra("songid", 0L);
        for (Activity screen : List.of(Robolectric.buildActivity(AutoRapActivity.class).setup().pause().resume().get(),
                Robolectric.buildActivity(CreateAudioActivity.class, track).setup().pause().resume().get())) {
            assertEquals(1, ((ViewGroup) screen.findViewById(R.id.ad_layout)).getChildCount());
        }
    }

    /**
     * Records a take and ends it; the screen then offers to play or reset it.
     */
    private static File recordTake(CreateAudioActivity create) throws Exception {
        // Starts a take and checks the recorder really entered the recording state before the file
        // is made.
        create.findViewById(R.id.ibbtnRecord).performClick();
        MediaRecorder recorder = ReflectionHelpers.getField(create, "record");
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, shadowOf(recorder).getState());
        // The take file is created at whatever path the recorder was given, so the helper works
        // for any track title.
        File take = TestSupport.makeMedia(new File(shadowOf(recorder).getOutputPath()), 1, false);
        // The second click ends the take; the reset row must then be visible.
        create.findViewById(R.id.ibbtnRecord).performClick();
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadowOf(recorder).getState());
        assertEquals(View.VISIBLE, create.findViewById(R.id.ll_reset).getVisibility());
        return take;
    }

    /**
     * The rap screen for a server track of that title, downloaded or not yet.
     */
    private static CreateAudioActivity serverTrackScreen(String title, boolean downloaded) throws Exception {
        // When not downloaded, only the intent is built, so no file exists at the track path when
        // the screen starts.
        if (downloaded) {
            serverTrack(title);
        }
        // The flag is static, so a value left by an earlier case would carry over; clearing it
        // makes the screen treat the extras as a server track.
        AppConstant.is_come_from_song_list = false;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CreateAudioActivity.class)
                .putExtra("trackname", title).putExtra("trackmusic", "").putExtra("songid", 0L);
        return Robolectric.buildActivity(CreateAudioActivity.class, intent).setup().get();
    }

    private static void serverTrack(String title) throws Exception {
        File music = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC);
        File track = TestSupport.makeMedia(new File(music, "Voice Music Merge/.Audio/" + title + ".mp3"), 2, false);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(Uri.fromFile(track).toString()),
                new ShadowMediaPlayer.MediaInfo(2000, 0));
    }

    static String text(View parent, int id) {
        // Throws if the id is missing or is not a TextView.
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /**
     * The row view at that position, after laying the list out.
     */
    static View row(RecyclerView list, int position) {
        // Laying out first is needed because findViewHolderForAdapterPosition returns null for
        // rows that have not been bound.
        TestSupport.layOut(list);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }
}
