/*
 * Robolectric tests of AudioPreviewActivity on emulated, mounted storage, with the notes under
 * Music/Voice Music Merge/Voice Notes. One test walks the whole screen from the voice notes list:
 * playback timing on the looper clock, sharing through the FileProvider, the write-settings grant
 * and ringtone against a fake media store, then My Work and Home. The others cover the refused
 * grant, cancelling the ringtone, the delete dialog and the Mb size label; replay after the end
 * with a player that throws on illegal calls, and its release on leaving; and a banner that is
 * added only once across resumes.
 */
package dev.andro.voice.creator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.appizona.yehiahd.fastsave.FastSave;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.RandomAccessFile;
import java.time.Duration;

/**
 * The preview of a voice note, opened from the voice notes list: play, pause and seek, share,
 * ringtone, My Work, Home and delete.
 */
@RunWith(RobolectricTestRunner.class)
public class AudioPreviewTest {

    /**
     * Serves as the context for the providers, the app ops setting and the ringtone lookup.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The folder that the voice notes list reads.
     */
    private File folder;

    @Before
    public void setUp() {
        FastSave.init(app);
        // Storage as on a device: mounted, with the public folders inside it.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Puts the public folders inside the emulated storage root, so the paths the app builds
        // resolve to real files.
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        folder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC + "/Voice Music Merge/Voice Notes");
    }

    @Test
    public void previewPlaysSharesSetsRingtoneAndLeaves() throws Exception {
        File note = TestSupport.makeMedia(new File(folder, "Talk_1.mp3"), 3, false);
        // The list is built first, so the preview is reached as a user reaches it, through a row
        // click.
        VoiceRecordMainActivity list = Robolectric.buildActivity(VoiceRecordMainActivity.class).setup().get();
        // Lets the list load its rows before the first row is clicked.
        shadowOf(Looper.getMainLooper()).idle();
        AudioPreviewActivity.PreviewFromCreation = true; // as left by an earlier preview from My creations
        ((RecyclerView) list.findViewById(R.id.rv_data)).getChildAt(0).performClick();
        // The intent that the list started is fed straight to the preview.
        AudioPreviewActivity preview = Robolectric.buildActivity(AudioPreviewActivity.class,
                shadowOf(list).getNextStartedActivity()).setup().get();
        ShadowActivity shadow = shadowOf(preview);

        assertEquals("Talk_1.mp3", text(preview, R.id.tvVideoName));
        // The size label is the byte count divided by 1024 with integer division, followed by "
        // kb".
        assertEquals(note.length() / 1024 + " kb", text(preview, R.id.tvAudioSize));

        // Playing shows the 3 s length as the max time and swaps the play button for pause.
        preview.findViewById(R.id.img_play).performClick();
        assertEquals("00:00:03", text(preview, R.id.textView_maxTime));
        assertEquals(View.VISIBLE, preview.findViewById(R.id.img_pause).getVisibility());
        // 1200 ms of looper time moves the position label to 1 s. After the pause, another 1000 ms
        // leaves it at 1 s, which shows that the updates stop while paused.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1200));
        assertEquals("00:00:01", text(preview, R.id.textView_currentPosion));
        preview.findViewById(R.id.img_pause).performClick();
        assertEquals(View.VISIBLE, preview.findViewById(R.id.img_play).getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals("00:00:01", text(preview, R.id.textView_currentPosion));
        SeekBar seekBar = preview.findViewById(R.id.seekBar);
        // setProgress alone does not seek; onStopTrackingTouch applies it. 2500 ms then shows as
        // 00:00:02, since only whole seconds are shown.
        seekBar.setProgress(2500);
        preview.onStopTrackingTouch(seekBar);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals("00:00:02", text(preview, R.id.textView_currentPosion));

        // Sharing starts a chooser whose EXTRA_INTENT holds the ACTION_SEND.
        preview.findViewById(R.id.ll_share).performClick();
        Intent send = shadow.getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("audio/*", send.getType());
        Uri shared = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("dev.andro.voice.creator.provider", shared.getAuthority());
        // The FileProvider is built from the app's manifest entry, so the shared uri can be
        // queried for its name and size.
        Robolectric.buildContentProvider(FileProvider.class).create(app.getPackageManager()
                .resolveContentProvider(shared.getAuthority(), PackageManager.GET_META_DATA));
        try (Cursor row = app.getContentResolver().query(shared, null, null, null, null)) {
            assertTrue(row.moveToFirst());
            assertEquals("Talk_1.mp3", row.getString(row.getColumnIndexOrThrow(OpenableColumns.DISPLAY_NAME)));
            assertEquals(note.length(), row.getLong(row.getColumnIndexOrThrow(OpenableColumns.SIZE)));
        }

        // Without the write-settings grant the app asks for it, then confirms once it is given.
        TestSupport.MediaStoreProvider.rows.clear();
        // RingtoneStore takes the media store authority, so the app's insert lands in its rows.
        Robolectric.setupContentProvider(RingtoneStore.class, MediaStore.AUTHORITY);
        // MODE_ERRORED denies write settings, so the app first asks for the permission.
        allowWriteSettings(AppOpsManager.MODE_ERRORED);
        preview.findViewById(R.id.ll_set_ringtone).performClick();
        MaterialDialog ask = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("Permission Required", ask.getTitleView().getText().toString());
        ask.getActionButton(DialogAction.POSITIVE).performClick();
        ShadowActivity.IntentForResult settings = shadow.getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, settings.intent.getAction());
        assertEquals("package:dev.andro.voice.creator", settings.intent.getDataString());
        // The grant is turned on before the result arrives. A RESULT_CANCELED still leads to the
        // confirm dialog, so the app checks the grant itself rather than the result code.
        allowWriteSettings(AppOpsManager.MODE_ALLOWED);
        shadow.receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The default ringtone points to the inserted row. That row holds the note's path and its
        // name without the extension as the title.
        Uri ringtone = RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE);
        try (Cursor row = app.getContentResolver().query(ringtone, null, null, null, null)) {
            assertTrue(row.moveToFirst());
            assertEquals(note.getAbsolutePath(), row.getString(row.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA)));
            assertEquals("Talk", row.getString(row.getColumnIndexOrThrow(MediaStore.MediaColumns.TITLE)));
        }
        assertEquals("Default Ringtone set successfully!", ShadowToast.getTextOfLatestToast());

        // My Work opens MyCreationActivity. Home finishes both the preview and the list beneath
        // it.
        assertEquals(View.VISIBLE, preview.findViewById(R.id.ll_mywork).getVisibility());
        preview.findViewById(R.id.ll_mywork).performClick();
        assertEquals(MyCreationActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        preview.findViewById(R.id.ll_home).performClick();
        assertTrue(preview.isFinishing());
        assertTrue(list.isFinishing());
    }

    @Test
    public void deleteAsksFirstSizesShowMbAndRingtoneNeedsTheGrant() throws Exception {
        // A file of 3,500,000 bytes, made by setting its length, is large enough that the label
        // switches to whole megabytes: "3 Mb".
        File note = new File(folder, "Big.mp3");
        folder.mkdirs();
        try (RandomAccessFile file = new RandomAccessFile(note, "rw")) {
            file.setLength(3_500_000);
        }
        // Started directly with an audiopath extra, with no list beneath it.
        AudioPreviewActivity preview = Robolectric.buildActivity(AudioPreviewActivity.class,
                new Intent(app, AudioPreviewActivity.class).putExtra("audiopath", note.getAbsolutePath())).setup().get();
        assertEquals("3 Mb", text(preview, R.id.tvAudioSize));

        // Refusing the grant opens no settings screen and says why; with the grant the app confirms
        // at once, and CANCEL leaves the ringtone as it was.
        allowWriteSettings(AppOpsManager.MODE_ERRORED);
        preview.findViewById(R.id.ll_set_ringtone).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.NEGATIVE).performClick();
        // Answering the negative button starts no settings screen and only shows the toast.
        assertNull(shadowOf(preview).getNextStartedActivity());
        assertEquals("Voice Music Merge Need this permission to set Ringtone!", ShadowToast.getTextOfLatestToast());
        allowWriteSettings(AppOpsManager.MODE_ALLOWED);
        preview.findViewById(R.id.ll_set_ringtone).performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Are you sure want to this tone as default ringtone ?",
                ((TextView) confirm.findViewById(android.R.id.message)).getText().toString());
        confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(confirm.isShowing());
        // Cancelling the confirm dialog leaves no default ringtone set.
        assertNull(RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE));

        // Delete asks first: No keeps the file and the screen, Yes removes the file and closes.
        preview.findViewById(R.id.ll_delete).performClick();
        // The delete dialog uses its own layout with yes and no views.
        Dialog ask = ShadowDialog.getLatestDialog();
        ask.findViewById(R.id.rel_btn_no).performClick();
        assertFalse(ask.isShowing());
        assertTrue(note.exists());
        assertFalse(preview.isFinishing());
        preview.findViewById(R.id.ll_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.rel_btn_yes).performClick();
        assertFalse(note.exists());
        assertTrue(preview.isFinishing());
    }

    @Test
    public void playAgainAfterTheEndThenLeaveReleasesThePlayer() throws Exception {
        File note = TestSupport.makeMedia(new File(folder, "Short.mp3"), 1, false);
        ActivityController<AudioPreviewActivity> screen = Robolectric.buildActivity(AudioPreviewActivity.class,
                new Intent(app, AudioPreviewActivity.class).putExtra("audiopath", note.getAbsolutePath())).setup();
        AudioPreviewActivity preview = screen.get();
        // The player is read by reflection, so this test holds the same object the screen uses.
        MediaPlayer player = ReflectionHelpers.getField(preview, "mediaPlayer");
        // As on a device, a call the player's state does not allow throws.
        shadowOf(player).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT);
        preview.findViewById(R.id.img_play).performClick();
        // 1500 ms runs past the end of the 1 s note. Pause and then play must start again from 0
        // without any call the player's state forbids.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        preview.findViewById(R.id.img_pause).performClick();
        preview.findViewById(R.id.img_play).performClick();
        assertTrue(player.isPlaying());
        assertEquals(0, shadowOf(player).getPendingSeek());

        // Back, followed by a full teardown, must release the player, which leaves it in END.
        preview.onBackPressed();
        screen.pause().stop().destroy();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
        // More looper time checks that no scheduled update touches the released player, which
        // would throw under ASSERT.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    @Test
    public void aBannerIsAddedOnceHoweverOftenTheScreenResumes() {
        // With this flag on, the screen adds a banner. A pause and resume must still leave exactly
        // one child in the ad layout.
        FastSave.getInstance().saveBoolean("GOOGLE_PLAY_STORE_USER_ONLY", true);
        ActivityController<AudioPreviewActivity> screen = Robolectric.buildActivity(AudioPreviewActivity.class,
                new Intent(app, AudioPreviewActivity.class).putExtra("audiopath", new File(folder, "None.mp3").getPath())).setup();
        screen.pause().resume();
        assertEquals(1, ((ViewGroup) screen.get().findViewById(R.id.ad_layout)).getChildCount());
    }

    /** The media store, keeping the rows the app inserts. */
    public static class RingtoneStore extends TestSupport.MediaStoreProvider {
        /**
         * Ids count up from 1 in the order of inserts, and the artist is left null. The returned
         * uri is the table uri with that id appended, which is the uri the ringtone lookup later
         * reads.
         */
        @Override
        public Uri insert(Uri uri, ContentValues values) {
            long id = rows.size() + 1;
            rows.add(new Object[]{id, values.getAsString(MediaStore.MediaColumns.TITLE), null,
                    values.getAsString(MediaStore.MediaColumns.DATA), values.get(MediaStore.Audio.Media.DURATION),
                    values.get(MediaStore.MediaColumns.SIZE)});
            return ContentUris.withAppendedId(uri, id);
        }
    }

    /**
     * Sets the mode of the write-settings op for this app's uid and package.
     */
    private void allowWriteSettings(int mode) {
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS,
                Process.myUid(), app.getPackageName(), mode);
    }

    /**
     * Reads the text of a TextView found by id on the given screen.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
