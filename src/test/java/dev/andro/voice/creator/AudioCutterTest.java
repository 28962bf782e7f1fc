/*
 * Robolectric tests that run the cutter with ffmpeg and check the output folder, the next screen
 * or result, and the cut's length through TestSupport.probe. The first test goes through
 * HomeActivity's picker with a content uri in the media store. The second starts the cutter as the
 * merger does, with a file path and From set to Merge. It then checks that a reversed range leaves
 * no file and returns no path.
 */
package dev.andro.voice.creator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.appizona.yehiahd.fastsave.FastSave;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;

/**
 * The cutter: from the home screen's audio picker into the crop folder and the preview, and from
 * the merger into .Temp with its result.
 */
@RunWith(RobolectricTestRunner.class)
public class AudioCutterTest {

    /**
     * The public Music folder, which holds the source files and the app's output folders.
     */
    File music;

    @Before
    public void setUp() {
        // FastSave is set up before any screen reads it, as StartActivity does in the app.
        FastSave.init(RuntimeEnvironment.getApplication());
        music = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC);
    }

    @Test
    public void pickedAudioIsCutIntoTheCropFolderAndPreviewed() throws Exception {
        File song = TestSupport.makeMedia(new File(music, "song.mp3"), 4, false);
        Uri uri = TestSupport.addToMediaStore(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, song, "song", 4000);
        // This provider, registered for the media store authority, keeps the cursors it hands out,
        // so the test can check that the cutter's path lookup closed them.
        Robolectric.setupContentProvider(OldScreensTest.KeptCursors.class, MediaStore.AUTHORITY);
        OldScreensTest.KeptCursors.given.clear();

        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.btnmp3croping).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(home).getNextStartedActivityForResult();
        // The picker result carries the uri as its data, as the system picker returns it. The home
        // screen then starts the cutter.
        shadowOf(home).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(uri));
        Intent cut = shadowOf(home).getNextStartedActivity();
        assertEquals(AudioCutterActivity.class.getName(), cut.getComponent().getClassName());

        AudioCutterActivity cutter = Robolectric.buildActivity(AudioCutterActivity.class, cut).setup().get();
        assertEquals("song.mp3", cutter.txt_audio_name.getText().toString());
        // The length of 4000 ms given to the media store shows as 00:00:04.
        assertEquals("00:00:04", cutter.txt_end.getText().toString());
        assertFalse(OldScreensTest.KeptCursors.given.isEmpty()); // the picked uri's path was looked up
        for (Cursor cursor : OldScreensTest.KeptCursors.given) {
            assertTrue(cursor.isClosed());
        }
        // Start at 1000 and end at 3000 cut from 1 s to 3 s, so the probed length is 2 s within
        // 0.1.
        cutter.sb_start.setProgress(1000);
        cutter.sb_end.setProgress(3000);
        assertEquals("00:00:01", cutter.txt_start.getText().toString());
        cutter.findViewById(R.id.img_cut).performClick();
        // ffmpeg runs asynchronously, so the test waits until onFinish has called finish().
        TestSupport.idleUntil(cutter::isFinishing);

        Intent preview = shadowOf(cutter).getNextStartedActivity();
        assertEquals(AudioPreviewActivity.class.getName(), preview.getComponent().getClassName());
        File out = new File(preview.getStringExtra("audiopath"));
        assertEquals(new File(music, "Voice Music Merge/Audio Crop"), out.getParentFile());
        assertEquals(2.0, Double.parseDouble(TestSupport.probe(out, "format=duration")), 0.1);
    }

    @Test
    public void fromTheMergerTheCutComesBackFromTemp() throws Exception {
        File song = TestSupport.makeMedia(new File(music, "beat.mp3"), 3, false);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AudioCutterActivity.class)
                .putExtra("SelectedAudio", song.getAbsolutePath()).putExtra("From", "Merge");

        AudioCutterActivity cutter = Robolectric.buildActivity(AudioCutterActivity.class, intent).setup().get();
        // With the start left at 0, an end of 2000 gives a 2 s cut.
        cutter.sb_end.setProgress(2000);
        cutter.findViewById(R.id.img_cut).performClick();
        TestSupport.idleUntil(cutter::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(cutter).getResultCode());
        File out = new File(shadowOf(cutter).getResultIntent().getStringExtra("cutaudiopath"));
        // A cut for the merger lands in .Temp, which the merger wipes after merging.
        assertEquals(".Temp", out.getParentFile().getName());
        assertEquals(2.0, Double.parseDouble(TestSupport.probe(out, "format=duration")), 0.1);

        // An end that is not after the start is refused: no file, and no path for the merger.
        cutter = Robolectric.buildActivity(AudioCutterActivity.class, intent).setup().get();
        // The start is after the end, so ffmpeg fails and onError runs.
        cutter.sb_start.setProgress(2000);
        cutter.sb_end.setProgress(1000);
        cutter.findViewById(R.id.img_cut).performClick();
        TestSupport.idleUntil(cutter::isFinishing);
        // onError still sets RESULT_OK, but with an empty intent, so the extra is null.
        assertNull(shadowOf(cutter).getResultIntent().getStringExtra("cutaudiopath"));
        // savedPath was set before ffmpeg ran, so it names the file that was never written.
        assertFalse(new File(cutter.savedPath).exists());
        // The second run leaves the first cut's file in place.
        assertTrue(out.exists());
    }
}
