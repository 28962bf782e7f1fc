/*
 * Robolectric tests walk the voice-note screens from the list to the recorder to its save dialog
 * and back. The test plays the microphone: once recording starts, it writes a one-second ffmpeg
 * file at the output path of the recorder's MediaRecorder, then presses stop to get the save
 * dialog. recordFrom sets the shared recorder and recordedPath fields, and outputPath only works
 * while that recorder is recording. The tests pause and resume the list before reading its rows,
 * so that it can pick up newly saved files.
 */
package dev.andro.voice.creator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.media.MediaRecorder;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.appizona.yehiahd.fastsave.FastSave;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Voice notes: the list of the Voice Notes folder, the recorder and its save dialog, as the user
 * goes from one to the other. The test stands in for the microphone by writing the recorder's file.
 */
@RunWith(RobolectricTestRunner.class)
public class VoiceNotesTest {

    /**
     * The public Music folder's Voice Music Merge/Voice Notes subfolder, where saved notes are
     * expected to land.
     */
    private File folder;
    /**
     * The recording activity built most recently; outputPath reads its private mRecorder field.
     */
    private VoiceRecordingActivity recorder;
    /**
     * Output path of the last recording, checked later to be gone after a save or a cancel.
     */
    private String recordedPath;

    @Before
    public void setUp() {
        // Binds FastSave to this test's application, replacing any earlier test's binding, before
        // any activity reads its flags.
        FastSave.init(RuntimeEnvironment.getApplication());
        // Storage as on a device: mounted, with the public folders inside it.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Puts the public folders inside the mounted external storage root, so the Voice Notes
        // folder resolves there.
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        folder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC + "/Voice Music Merge/Voice Notes");
    }

    @Test
    public void recordSaveUnderNewNamesAndOpenTheNewestNote() throws Exception {
        ActivityController<VoiceRecordMainActivity> list = Robolectric.buildActivity(VoiceRecordMainActivity.class).setup();
        VoiceRecordMainActivity main = list.get();
        // With no notes yet, the large record button shows and the small one in the list stays
        // hidden.
        assertEquals(View.VISIBLE, main.findViewById(R.id.rl_record).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.iv_record).getVisibility());

        Dialog save = recordFrom(main, R.id.rl_record);
        // An empty name is refused with an error, and the dialog stays open.
        saveAs(save, "");
        assertEquals("Enter file name", error(save));
        assertTrue(save.isShowing());
        saveAs(save, "First");
        assertFalse(save.isShowing());
        assertTrue(recorder.isFinishing());
        // After the save, the note exists only under its new name; the recorder's own file is
        // gone.
        assertFalse(new File(recordedPath).exists());
        File first = new File(folder, "First.mp3");
        assertTrue(first.isFile());
        // Pausing and resuming gives the list its chance to reread the folder.
        list.pause().resume();
        assertEquals(List.of("First.mp3"), rows(main));
        assertEquals(View.GONE, main.findViewById(R.id.rl_record).getVisibility());
        // Dates First one minute back, so Second is clearly newer and the expected newest-first
        // order is Second, First.
        first.setLastModified(System.currentTimeMillis() - 60_000);

        save = recordFrom(main, R.id.iv_record);
        // Reusing an existing name is refused like an empty one.
        saveAs(save, "First");
        assertEquals("File name already exist. Enter another name to save code.", error(save));
        assertTrue(save.isShowing());
        saveAs(save, "Second");
        assertTrue(recorder.isFinishing());
        list.pause().resume();
        assertEquals(List.of("Second.mp3", "First.mp3"), rows(main));

        RecyclerView rv = main.findViewById(R.id.rv_data);
        // The first row is the newest note, Second, and tapping it starts the preview with that
        // file's absolute path.
        rv.getChildAt(0).performClick();
        Intent preview = shadowOf(main).getNextStartedActivity();
        assertEquals(AudioPreviewActivity.class.getName(), preview.getComponent().getClassName());
        assertEquals(new File(folder, "Second.mp3").getAbsolutePath(), preview.getStringExtra("audiopath"));
    }

    @Test
    public void cancelOrBackDiscardsTheRecording() throws Exception {
        ActivityController<VoiceRecordMainActivity> list = Robolectric.buildActivity(VoiceRecordMainActivity.class).setup();
        VoiceRecordMainActivity main = list.get();

        Dialog save = recordFrom(main, R.id.rl_record);
        // With the folder empty, the first recording gets the default name VoiceNote_1.mp3.
        assertTrue(recordedPath.endsWith("/VoiceNote_1.mp3"));
        save.findViewById(R.id.cancel).performClick();
        assertFalse(save.isShowing());
        assertTrue(recorder.isFinishing());
        assertFalse(new File(recordedPath).exists());
        list.pause().resume();
        assertEquals(View.VISIBLE, main.findViewById(R.id.rl_record).getVisibility());
        assertEquals(List.of(), rows(main));

        // Leaving while still recording deletes the unfinished file.
        main.findViewById(R.id.rl_record).performClick();
        recorder = Robolectric.buildActivity(VoiceRecordingActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        recorder.findViewById(R.id.img_play).performClick();
        // Stands in for a half-made recording at the recorder's output path.
        File unfinished = TestSupport.makeMedia(new File(outputPath()), 1, false);
        // Holds on to the recorder before leaving, so its state can still be checked once the
        // activity finishes.
        MediaRecorder mic = ReflectionHelpers.getField(recorder, "mRecorder");
        recorder.findViewById(R.id.iv_back).performClick();
        assertTrue(recorder.isFinishing());
        assertFalse(unfinished.exists());
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadowOf(mic).getState());
    }

    @Test
    public void theListOpensWhenStorageIsNotMounted() {
        // Even with storage unmounted, the list must open and end up with an existing destination
        // folder.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        VoiceRecordMainActivity main = Robolectric.buildActivity(VoiceRecordMainActivity.class).setup().get();
        assertTrue(((File) ReflectionHelpers.getField(main, "destination")).isDirectory());
    }

    @Test
    public void bannersAreAddedOnceHoweverOftenTheScreensResume() {
        // Sets the flag under which the screens add a banner; each ad_layout must then hold
        // exactly one child, even after a resume.
        FastSave.getInstance().saveBoolean("GOOGLE_PLAY_STORE_USER_ONLY", true);
        ActivityController<VoiceRecordMainActivity> list = Robolectric.buildActivity(VoiceRecordMainActivity.class).setup();
        ActivityController<VoiceRecordingActivity> rec = Robolectric.buildActivity(VoiceRecordingActivity.class).setup();
        list.pause().resume();
        rec.pause().resume();
        assertEquals(1, ((ViewGroup) list.get().findViewById(R.id.ad_layout)).getChildCount());
        assertEquals(1, ((ViewGroup) rec.get().findViewById(R.id.ad_layout)).getChildCount());
    }

    /** Opens the recorder from the list, records a second of sound, stops, and returns the save dialog. */
    private Dialog recordFrom(VoiceRecordMainActivity main, int button) throws Exception {
        main.findViewById(button).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(VoiceRecordingActivity.class.getName(), next.getComponent().getClassName());
        recorder = Robolectric.buildActivity(VoiceRecordingActivity.class, next).setup().get();
        // Starts recording; outputPath below asserts the STATE_RECORDING state.
        recorder.findViewById(R.id.img_play).performClick();
        recordedPath = outputPath();
        // Writes a one-second file and registers a 1000 ms duration with the shadow player and
        // retriever.
        TestSupport.makeMedia(new File(recordedPath), 1, false);
        recorder.findViewById(R.id.img_stop).performClick();
        assertTrue(new File(recordedPath).isFile());
        // Stopping is expected to show the save dialog, which is the latest dialog Robolectric
        // saw.
        return ShadowDialog.getLatestDialog();
    }

    /** Where the microphone is being recorded to; the recorder must be recording. */
    private String outputPath() {
        MediaRecorder mic = ReflectionHelpers.getField(recorder, "mRecorder");
        // The output path is only meaningful while recording, so any other state fails the test
        // here.
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, shadowOf(mic).getState());
        return shadowOf(mic).getOutputPath();
    }

    private static void saveAs(Dialog save, String name) {
        ((EditText) save.findViewById(R.id.filename)).setText(name);
        save.findViewById(R.id.save).performClick();
    }

    private static String error(Dialog save) {
        TextView error = save.findViewById(R.id.tv_error_msg);
        assertEquals(View.VISIBLE, error.getVisibility());
        return error.getText().toString();
    }

    private static List<String> rows(VoiceRecordMainActivity main) {
        // Runs pending main-looper work so the adapter's changes reach the RecyclerView before its
        // children are read.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView rv = main.findViewById(R.id.rv_data);
        List<String> names = new ArrayList<>();
        // Reads only rows that are currently laid out as children, which covers every row for the
        // few notes these tests make.
        for (int i = 0; i < rv.getChildCount(); i++) {
            names.add(((TextView) rv.getChildAt(i).findViewById(R.id.tvname)).getText().toString());
        }
        return names;
    }
}
