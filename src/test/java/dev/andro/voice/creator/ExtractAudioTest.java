/*
 * Runs the extract-audio flow from the home screen. openExtract registers a video in the media
 * store, taps the home screen's extract button, answers the picker it starts with the video's uri,
 * and builds the ExtractAudioActivity that the home screen then starts. One test waits for a real
 * extraction and checks the mp3 handed to the preview. One feeds a text file and checks that no
 * preview opens, and one checks the ad banner after a pause and resume.
 */
package dev.andro.voice.creator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.ViewGroup;

import com.appizona.yehiahd.fastsave.FastSave;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileWriter;

/**
 * Extract audio: a video picked on the home screen gives an mp3 that the preview opens.
 */
@RunWith(RobolectricTestRunner.class)
public class ExtractAudioTest {

    File movies;

    @Before
    public void setUp() {
        FastSave.init(RuntimeEnvironment.getApplication());
        // Test videos go in the public Movies folder, which is the source the picker answer points
        // at.
        movies = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES);
    }

    @Test
    public void pickedVideoGivesAnMp3ThatThePreviewOpens() throws Exception {
        File video = TestSupport.makeMedia(new File(movies, "clip.mp4"), 2, true);
        ExtractAudioActivity extract = openExtract(video);
        extract.findViewById(R.id.img_extract).performClick();
        // Extraction finishes after the click returns, so the test idles until the screen finishes
        // itself, which it does after starting the preview.
        TestSupport.idleUntil(extract::isFinishing);

        Intent preview = shadowOf(extract).getNextStartedActivity();
        assertEquals(AudioPreviewActivity.class.getName(), preview.getComponent().getClassName());
        File mp3 = new File(preview.getStringExtra("audiopath"));
        // The mp3 lands in an "Extract Audio" folder, named Extract_ followed by digits, and
        // probing its streams reports an audio stream.
        assertEquals("Extract Audio", mp3.getParentFile().getName());
        assertTrue(mp3.getName().matches("Extract_\\d+\\.mp3"));
        assertEquals("audio", TestSupport.probe(mp3, "stream=codec_type"));
    }

    @Test
    public void aVideoFfmpegCannotReadEndsWithoutPreview() throws Exception {
        File broken = new File(movies, "broken.mp4");
        broken.getParentFile().mkdirs();
        try (FileWriter writer = new FileWriter(broken)) {
            writer.write("not a video");
        }
        ExtractAudioActivity extract = openExtract(broken);
        extract.findViewById(R.id.img_extract).performClick();
        // The click puts up a progress dialog before extraction starts, and the dialog closes when
        // ffmpeg fails on the text file.
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        TestSupport.idleUntil(() -> !progress.isShowing());
        assertFalse(extract.isFinishing());
        // Drains every started intent, and each one left must have no component, so no screen of
        // the app, the preview included, was started.
        for (Intent started; (started = shadowOf(extract).getNextStartedActivity()) != null; ) {
            assertNull(started.getComponent());
        }
    }

    @Test
    public void aResumeAgainKeepsOneBanner() throws Exception {
        // With this preference set, the screen puts a banner in ad_layout, and pausing and
        // resuming must not add a second one.
        FastSave.getInstance().saveBoolean("GOOGLE_PLAY_STORE_USER_ONLY", true);
        ExtractAudioActivity first = openExtract(new File(movies, "clip.mp4"));
        ExtractAudioActivity extract = Robolectric.buildActivity(ExtractAudioActivity.class, first.getIntent())
                .setup().pause().resume().get();
        assertEquals(1, ((ViewGroup) extract.findViewById(R.id.ad_layout)).getChildCount());
    }

    private ExtractAudioActivity openExtract(File video) {
        // The media store row gets a 2000 ms duration to match the two-second clip.
        Uri uri = TestSupport.addToMediaStore(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, video, video.getName(), 2000);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.btnextractaudio).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(home).getNextStartedActivityForResult();
        // Answers the home screen's picker request with RESULT_OK and the video's uri as data,
        // which leads the home screen to start the extract screen.
        shadowOf(home).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(uri));
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(ExtractAudioActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(ExtractAudioActivity.class, intent).setup().get();
    }
}
