/*
 * Fills the app's extract, merge and cut folders under public Music with one short mp3 each, plus
 * a text file in the merge folder, then checks what MyCreationActivity's tabs list and what a tap
 * opens. The extract folder is shown first, and the trim, rap and merge buttons switch the single
 * RecyclerView to other folders. shown() reads that list's rows after a layout pass. A tap leaves
 * AudioPreviewActivity.PreviewFromCreation set, so tearDown clears it after each test.
 */
package dev.andro.voice.creator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.appizona.yehiahd.fastsave.FastSave;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * My creations: each tab lists the .mp3 files of its own folder, an empty folder shows the empty
 * text, and a tap opens the preview without its My Work button.
 */
@RunWith(RobolectricTestRunner.class)
public class MyCreationTest {

    @Test
    public void eachTabListsItsFolderAndATapOpensThePreviewFromCreation() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        FastSave.init(context);
        File app = Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_MUSIC + File.separator + context.getString(R.string.app_foldername));
        // Each tab's folder sits under the app folder, named by its string resource.
        TestSupport.makeMedia(new File(app, context.getString(R.string.extract_audio_folder_name) + "/Extract_1.mp3"), 1, false);
        File merged = TestSupport.makeMedia(new File(app, context.getString(R.string.merge_audio_folder_name) + "/Merge_1.mp3"), 1, false);
        TestSupport.makeMedia(new File(app, context.getString(R.string.audio_crop_folder_name) + "/Cut_1.mp3"), 1, false);
        // A non-mp3 file in the merge folder, which the merge tab must leave out.
        Files.writeString(new File(app, context.getString(R.string.merge_audio_folder_name) + "/notes.txt").toPath(), "not audio");

        MyCreationActivity creation = Robolectric.buildActivity(MyCreationActivity.class).setup().get();
        RecyclerView rows = creation.findViewById(R.id.rv_mywork);
        TextView empty = creation.findViewById(R.id.txt_nodata);
        // Before any tab button is tapped, the list shows the extract folder.
        assertEquals(List.of("Extract_1.mp3"), shown(rows));
        assertEquals(View.GONE, empty.getVisibility());

        creation.findViewById(R.id.btntrim).performClick();
        assertEquals(List.of("Cut_1.mp3"), shown(rows));
        creation.findViewById(R.id.btnautorap).performClick();
        // Nothing was written to the rap folder, so the list is hidden and the empty text shown,
        // which shown() reads as no rows.
        assertEquals(List.of(), shown(rows));
        assertEquals(View.VISIBLE, empty.getVisibility());
        creation.findViewById(R.id.btnmerge).performClick();
        assertEquals(List.of("Merge_1.mp3"), shown(rows));
        assertEquals(View.GONE, empty.getVisibility());

        rows.getChildAt(0).performClick();
        Intent preview = shadowOf(creation).getNextStartedActivity();
        assertEquals(AudioPreviewActivity.class.getName(), preview.getComponent().getClassName());
        // The preview receives the tapped file's absolute path.
        assertEquals(merged.getAbsolutePath(), preview.getStringExtra("audiopath"));
        AudioPreviewActivity previewScreen = Robolectric.buildActivity(AudioPreviewActivity.class, preview).setup().get();
        assertEquals("Merge_1.mp3", ((TextView) previewScreen.findViewById(R.id.tvVideoName)).getText().toString());
        // Opened from My creations, the preview hides its My Work button.
        assertEquals(View.GONE, previewScreen.findViewById(R.id.ll_mywork).getVisibility());
    }

    @Test
    public void aResumeAgainKeepsOneBanner() {
        FastSave.init(RuntimeEnvironment.getApplication());
        // With this flag set, a banner goes into ad_layout, and a pause and resume must leave
        // exactly one child there.
        FastSave.getInstance().saveBoolean("GOOGLE_PLAY_STORE_USER_ONLY", true);
        MyCreationActivity creation = Robolectric.buildActivity(MyCreationActivity.class).setup().pause().resume().get();
        assertEquals(1, ((ViewGroup) creation.findViewById(R.id.ad_layout)).getChildCount());
    }

    @After
    public void tearDown() {
        // The app keeps this flag in a static; other test classes start without it.
        AudioPreviewActivity.PreviewFromCreation = false;
    }

    /** The names in the rows the user sees, after a layout pass. */
    static List<String> shown(RecyclerView rows) {
        // Lays the list out first so its rows exist as children. A hidden list counts as having no
        // rows, which is how an empty tab gives an empty list.
        TestSupport.layOut(rows);
        List<String> names = new ArrayList<>();
        if (rows.getVisibility() == View.VISIBLE) {
            for (int i = 0; i < rows.getChildCount(); i++) {
                names.add(((TextView) rows.getChildAt(i).findViewById(R.id.txt_audio_name)).getText().toString());
            }
        }
        return names;
    }
}
