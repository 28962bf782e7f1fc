/*
 * Covers MergeAudioActivity and the two screens it starts for each slot. MusicListActivity lists
 * the media store's audios and returns the tapped one. AudioCutterActivity cuts that file to a
 * range and returns the cut, and the merger then mixes both cuts with ffmpeg and opens the
 * preview. Results travel back by hand through receiveResult, in the order the merger asks for
 * them: the list first, then the cutter. Other tests cover merging with an empty slot, an empty
 * list, a cut that returns no path, backing out of the list and the list's ad banner.
 */
package dev.andro.voice.creator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.appizona.yehiahd.fastsave.FastSave;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/**
 * The merger: two audios, each picked from the media store's list and cut, mixed with ffmpeg into
 * Merge_<millis>.mp3, then the preview.
 */
@RunWith(RobolectricTestRunner.class)
public class MergeAudioTest {

    Context context = RuntimeEnvironment.getApplication();
    File appFolder;

    @Before
    public void setUp() {
        FastSave.init(context);
        // The app's own folder under public Music; its .Temp subfolder holds the cut files until a
        // merge.
        appFolder = Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_MUSIC + File.separator + context.getString(R.string.app_foldername));
    }

    @Test
    public void twoPickedAndCutAudiosMergeIntoTheLongerLengthAndOpenThePreview() throws Exception {
        // A two-second and a five-second audio in the cache dir, registered under the titles the
        // list shows.
        File shortAudio = TestSupport.makeMedia(new File(context.getCacheDir(), "short.mp3"), 2, false);
        File longAudio = TestSupport.makeMedia(new File(context.getCacheDir(), "long.mp3"), 5, false);
        TestSupport.addToMediaStore(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, shortAudio, "Short", 2000);
        TestSupport.addToMediaStore(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, longAudio, "Long", 5000);
        // Left set by an earlier visit to My creations; a preview after a merge still offers My Work.
        AudioPreviewActivity.PreviewFromCreation = true;

        MergeAudioActivity merge = Robolectric.buildActivity(MergeAudioActivity.class).setup().get();
        // Slot 1 keeps all 2 s of the short audio, and slot 2 keeps the first 4 s of the long
        // audio's 5 s.
        pickAndCut(merge, R.id.rltv_music1, "Short", shortAudio, 2000);
        pickAndCut(merge, R.id.rltv_music2, "Long", longAudio, 4000);
        TextView txt1 = merge.findViewById(R.id.txt1);
        TextView txt2 = merge.findViewById(R.id.txt2);
        // Each slot's text shows the file name of its cut, which must exist in .Temp before the
        // merge.
        assertTrue(new File(new File(appFolder, ".Temp"), txt1.getText().toString()).exists());
        assertTrue(new File(new File(appFolder, ".Temp"), txt2.getText().toString()).exists());

        merge.findViewById(R.id.iv_merge).performClick();
        // Mixing finishes after the click returns, and the merger finishes itself once it has
        // started the preview.
        TestSupport.idleUntil(merge::isFinishing);

        Intent preview = shadowOf(merge).getNextStartedActivity();
        assertEquals(AudioPreviewActivity.class.getName(), preview.getComponent().getClassName());
        File merged = new File(preview.getStringExtra("audiopath"));
        assertEquals(new File(appFolder, context.getString(R.string.merge_audio_folder_name)), merged.getParentFile());
        assertTrue(merged.getName(), merged.getName().matches("Merge_\\d+\\.mp3"));
        // The cuts last 2 s and 4 s, and the mix lasts 4 s within 0.2 s, so the longer cut sets
        // the length.
        assertEquals(4.0, Double.parseDouble(TestSupport.probe(merged, "format=duration")), 0.2);
        // A finished merge removes the .Temp folder together with the cuts.
        assertFalse(new File(appFolder, ".Temp").exists());

        // The merged file goes into the media store with a 4000 ms duration before the preview
        // screen is built from the intent.
        TestSupport.registerMedia(merged, 4000);
        AudioPreviewActivity previewScreen = Robolectric.buildActivity(AudioPreviewActivity.class, preview).setup().get();
        assertEquals(merged.getName(), ((TextView) previewScreen.findViewById(R.id.tvVideoName)).getText().toString());
        assertEquals(View.VISIBLE, previewScreen.findViewById(R.id.ll_mywork).getVisibility());
    }

    /** Taps a slot, taps the audio with that title in the list, and cuts that file from 0 to endMs. */
    private void pickAndCut(MergeAudioActivity merge, int slot, String title, File file, int endMs) throws Exception {
        merge.findViewById(slot).performClick();
        ShadowActivity.IntentForResult list = shadowOf(merge).getNextStartedActivityForResult();
        MusicListActivity music = Robolectric.buildActivity(MusicListActivity.class, list.intent).setup().get();
        RecyclerView rows = music.findViewById(R.id.recyclerview_audio_list);
        // The list fills its adapter asynchronously, and layOut then creates the rows so they can
        // be read and tapped.
        TestSupport.idleUntil(() -> rows.getAdapter() != null);
        TestSupport.layOut(rows);
        // Both audios registered by the caller are in the store, so exactly two rows are expected.
        assertEquals(2, rows.getChildCount());
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            if (((TextView) row.findViewById(R.id.audio_name)).getText().toString().equals(title)) {
                row.performClick();
            }
        }
        // Tapping the matching row finishes the list, and its result code and intent are forwarded
        // to the merger as the answer to its request.
        assertTrue(music.isFinishing());
        shadowOf(merge).receiveResult(list.intent, shadowOf(music).getResultCode(), shadowOf(music).getResultIntent());

        // The merger answers the list's result by starting the cutter for a result of its own.
        ShadowActivity.IntentForResult cut = shadowOf(merge).getNextStartedActivityForResult();
        AudioCutterActivity cutter = Robolectric.buildActivity(AudioCutterActivity.class, cut.intent).setup().get();
        assertEquals(file.getName(), ((TextView) cutter.findViewById(R.id.txt_audio_name)).getText().toString());
        // sb_end holds the cut's end in milliseconds, so endMs sets where the cut stops.
        cutter.sb_end.setProgress(endMs);
        cutter.findViewById(R.id.img_cut).performClick();
        // The cutter finishes itself once the cut is written, and its result carries the cut file
        // back into the merger's slot.
        TestSupport.idleUntil(cutter::isFinishing);
        shadowOf(merge).receiveResult(cut.intent, shadowOf(cutter).getResultCode(), shadowOf(cutter).getResultIntent());
    }


    @Test
    public void mergeWithAnEmptySlotAsksForAudioAndRunsNothing() {
        MergeAudioActivity merge = Robolectric.buildActivity(MergeAudioActivity.class).setup().get();
        merge.findViewById(R.id.iv_merge).performClick();
        // With a slot still empty, no progress dialog appears, so no mixing starts, and only the
        // toast is shown.
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals("Select both audios", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aResumeAgainKeepsOneBannerOnTheList() {
        // Registers TestSupport's media store provider under the media store authority, so the
        // list's query has a provider to answer it.
        Robolectric.setupContentProvider(TestSupport.MediaStoreProvider.class, MediaStore.AUTHORITY);
        FastSave.getInstance().saveBoolean("GOOGLE_PLAY_STORE_USER_ONLY", true);
        Activity music = Robolectric.buildActivity(MusicListActivity.class).setup().pause().resume().get();
        assertEquals(1, ((ViewGroup) music.findViewById(R.id.ad_layout)).getChildCount());
    }

    @Test
    public void emptyListFailedCutAndBackingOutOfTheList() throws Exception {
        // rows is static and shared between tests, so clearing it before registering the provider
        // gives an empty store.
        TestSupport.MediaStoreProvider.rows.clear();
        Robolectric.setupContentProvider(TestSupport.MediaStoreProvider.class, MediaStore.AUTHORITY);
        MergeAudioActivity merge = Robolectric.buildActivity(MergeAudioActivity.class).setup().get();
        TextView txt2 = merge.findViewById(R.id.txt2);
        // The slot's starting prompt, kept so the test can check the failed cut leaves it
        // unchanged.
        String prompt = txt2.getText().toString();

        // An empty media store: the list is hidden and the empty text shown.
        merge.findViewById(R.id.rltv_music2).performClick();
        ShadowActivity.IntentForResult list = shadowOf(merge).getNextStartedActivityForResult();
        assertEquals(MusicListActivity.class.getName(), list.intent.getComponent().getClassName());
        MusicListActivity music = Robolectric.buildActivity(MusicListActivity.class, list.intent).setup().get();
        View empty = music.findViewById(R.id.emty_text);
        TestSupport.idleUntil(() -> empty.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, music.findViewById(R.id.recyclerview_audio_list).getVisibility());

        // A path from the list goes to the cutter for slot 2; a cut without a path leaves the slot.
        shadowOf(merge).receiveResult(list.intent, Activity.RESULT_OK, new Intent().putExtra("audiopath", "/sdcard/a.mp3"));
        ShadowActivity.IntentForResult cut = shadowOf(merge).getNextStartedActivityForResult();
        // The cutter request for slot 2 uses request code 1002 and passes the path as
        // SelectedAudio, with From set to "Merge".
        assertEquals(1002, cut.requestCode);
        assertEquals(AudioCutterActivity.class.getName(), cut.intent.getComponent().getClassName());
        assertEquals("/sdcard/a.mp3", cut.intent.getStringExtra("SelectedAudio"));
        assertEquals("Merge", cut.intent.getStringExtra("From"));
        // A cut result with no extras shows the toast, leaves slot 2 on its prompt and keeps the
        // merger open.
        shadowOf(merge).receiveResult(cut.intent, Activity.RESULT_OK, new Intent());
        assertEquals("Select another audio", ShadowToast.getTextOfLatestToast());
        assertEquals(prompt, txt2.getText().toString());
        assertFalse(merge.isFinishing());

        // Backing out of the list gives no data, which closes the merger.
        music.findViewById(R.id.iv_back).performClick();
        // Backing out of the list finishes it with a result that carries no data, and the merger
        // closes on that result.
        shadowOf(merge).receiveResult(list.intent, shadowOf(music).getResultCode(), shadowOf(music).getResultIntent());
        assertTrue(merge.isFinishing());
    }
}
