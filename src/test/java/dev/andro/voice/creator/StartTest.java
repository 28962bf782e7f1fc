/*
 * Starts StartActivity with a launcher intent, follows the intent it starts into HomeActivity, and
 * clicks Home's five buttons. Each started intent is read from Home's shadow in the order it was
 * started. Three buttons open screens directly. The other two start a pick for result whose inner
 * intent sits in EXTRA_INTENT of the started intent. The second case checks that an EEA user sees
 * a consent dialog once and that declining stores two FastSave flags, and collectTexts walks the
 * visible views to print what Home shows.
 */
package dev.andro.voice.creator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.appizona.yehiahd.fastsave.FastSave;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * The start, as the launcher does it: StartActivity opens HomeActivity, whose five buttons open
 * their screens or pickers. Also the README's start command: it prints what the home screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherOpensHomeAndItsButtonsOpenTheirScreens() {
        // The package and launcher category make the intent look like a launcher tap.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage("dev.andro.voice.creator");
        StartActivity start = Robolectric.buildActivity(StartActivity.class, launcher).setup().get();
        Intent next = shadowOf(start).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());

        // visible() attaches the window, so view visibility reflects the real screen when
        // collectTexts walks it.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, next).setup().visible().get();
        List<String> texts = new ArrayList<>();
        collectTexts(home.getWindow().getDecorView(), texts);
        // The printed list is the output of the README's start command.
        System.out.println("Home screen shows: " + texts);

        ShadowActivity shadow = shadowOf(home);
        home.findViewById(R.id.btnvoice_record).performClick();
        assertEquals(VoiceRecordMainActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        home.findViewById(R.id.btnrapmusic).performClick();
        assertEquals(AutoRapActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        home.findViewById(R.id.btnmp3merger).performClick();
        assertEquals(MergeAudioActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());

        home.findViewById(R.id.btnextractaudio).performClick();
        // Each result-based start is popped together with its request code.
        ShadowActivity.IntentForResult video = shadow.getNextStartedActivityForResult();
        // The video pick uses request code 102 and the audio pick, below, uses 101.
        assertEquals(102, video.requestCode);
        Intent pick = video.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, pick.getData());

        home.findViewById(R.id.btnmp3croping).performClick();
        ShadowActivity.IntentForResult audio = shadow.getNextStartedActivityForResult();
        assertEquals(101, audio.requestCode);
        pick = audio.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, pick.getData());
    }

    @Test
    public void anEeaUserIsAskedOnceWhetherAdsMayBePersonalised() {
        // FastSave must be initialised before the EEA flag can be stored.
        FastSave.init(RuntimeEnvironment.getApplication());
        FastSave.getInstance().saveBoolean("EEA_USER", true);
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        // The newest dialog after setup is the consent question.
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(ask.isShowing());

        ((AlertDialog) ask).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Idling runs work the click posted, so the flags are stored before they are read.
        shadowOf(Looper.getMainLooper()).idle();
        // Declining marks consent as set and asks for non-personalised ads.
        assertTrue(FastSave.getInstance().getBoolean("ADS_CONSENT_SET", false));
        assertTrue(FastSave.getInstance().getBoolean("SHOW_NON_PERSONALIZE_ADS", false));

        // A pause and resume must not raise a new dialog, so the latest one is still the same
        // instance.
        home.pause().resume();
        assertSame(ask, ShadowDialog.getLatestDialog());
    }

    private static void collectTexts(View view, List<String> texts) {
        // A view that is not VISIBLE is skipped together with all its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts are left out of the list.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        // Children are visited depth-first in layout order, so texts appear in the order they are
        // laid out.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
