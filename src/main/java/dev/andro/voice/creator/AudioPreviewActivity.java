/*
 * Plays one saved audio file, whose path arrives as the "audiopath" intent extra, and offers
 * sharing, deleting, setting it as the default ringtone and moving to other screens. onCreate
 * wires the views, builds a MediaPlayer for the path and shows the file name and rounded size.
 * doStart and doPause drive playback, while a self-reposting runnable on threadHandler keeps the
 * seek bar and time label in step until onDestroy removes it and releases the player. Setting a
 * ringtone goes through a write-settings check, then a confirm dialog, then a MediaStore insert.
 * Each onResume runs a chain of stored flags that either shows an adaptive AdMob banner in
 * ad_layout or hides it.
 */
package dev.andro.voice.creator;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.appizona.yehiahd.fastsave.FastSave;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.io.File;

public class AudioPreviewActivity extends AppCompatActivity implements SeekBar.OnSeekBarChangeListener
{
    ImageView img_play, img_pause, img_back;
    LinearLayout ll_set_ringtone, ll_share, ll_delete, ll_my_work, ll_home;
    Animation push_animation;

    String audioPath;

    File audio_file;
    /**
     * Request code that ties the write-settings screen launched in chkWriteSetting_setRingtone to
     * its result in onActivityResult.
     */
    private static final int REQUEST_PERMISSION_WRITE_SETTINGS = 111;
    TextView tvAudioSize, tvVideoName;
    /**
     * Stays 0 until onCreate reads the file length, so the zero check there fills the size label
     * once.
     */
    private long mOriginSizeFile;
    private TextView textCurrentPosition;
    private TextView textMaxTime;
    private SeekBar seekBar;
    /**
     * Created while the activity is constructed on the main thread, so posted runnables run on the
     * UI thread and may touch views.
     */
    private Handler threadHandler = new Handler();
    private MediaPlayer mediaPlayer;

    RelativeLayout rel_ad_layout;
    AdRequest banner_adRequest;

    /**
     * Set outside this class. When true, the screen was opened from the creations list: the
     * my-work button is hidden and acts as a plain finish, and HomeScreen also closes
     * MyCreationActivity.
     */
    public static boolean PreviewFromCreation = false;
    /**
     * Static handle to the live instance, assigned in onCreate, so other screens can reach or
     * finish it.
     */
    public static Activity audio_preview_activity;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audio_preview);

        audio_preview_activity = this;

        push_animation = AnimationUtils.loadAnimation(this, R.anim.button_push);

        Intent intent = getIntent();
        audioPath = intent.getStringExtra("audiopath");

        ll_set_ringtone = findViewById(R.id.ll_set_ringtone);
        img_back = findViewById(R.id.iv_back);

        img_play = findViewById(R.id.img_play);
        img_pause = findViewById(R.id.img_pause);

        tvVideoName = findViewById(R.id.tvVideoName);
        tvAudioSize = findViewById(R.id.tvAudioSize);

        ll_home = findViewById(R.id.ll_home);
        ll_share = findViewById(R.id.ll_share);
        ll_delete = findViewById(R.id.ll_delete);
        ll_my_work = findViewById(R.id.ll_mywork);

        textCurrentPosition = findViewById(R.id.textView_currentPosion);
        textMaxTime = findViewById(R.id.textView_maxTime);
        seekBar = findViewById(R.id.seekBar);

        img_play.setVisibility(View.VISIBLE);
        img_pause.setVisibility(View.INVISIBLE);

        if (PreviewFromCreation)
        {
            ll_my_work.setVisibility(View.GONE);
        }

        seekBar.setOnSeekBarChangeListener(this);

        // MediaPlayer.create prepares the player synchronously, so getDuration is usable as soon
        // as doStart runs.
        mediaPlayer = MediaPlayer.create(this, Uri.parse(audioPath));

        audio_file = new File(audioPath);

        if (audio_file.exists())
        {
            tvVideoName.setText(audio_file.getName());
        }

        // Worked example: a 1,600,000-byte file gives 1562 KB by integer division, which is over
        // 1000, so the label reads 1562 / 1024 = "1 Mb". A 512,000-byte file gives "500 kb".
        if(mOriginSizeFile == 0){
            mOriginSizeFile = audio_file.length();
            long fileSizeInKB = mOriginSizeFile / 1024;
            if(fileSizeInKB > 1000) {
                long fileSizeInMB = fileSizeInKB / 1024;
                tvAudioSize.setText(String.format("%s %s",fileSizeInMB,"Mb"));
            }
            else {
                tvAudioSize.setText(String.format("%s %s",fileSizeInKB,"kb"));
            }
        }

        ll_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                v.startAnimation(push_animation);
                ShareAudio();
            }
        });

        ll_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                v.startAnimation(push_animation);
                DeleteDialog();
            }
        });

        ll_my_work.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                v.startAnimation(push_animation);

                // When the screen was opened from the creations list, finishing returns to that
                // list instead of stacking a second copy of it.
                if(PreviewFromCreation)
                {
                    finish();
                }
                else {
                    MyWorkScreen();
                }
            }
        });

        ll_home.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                v.startAnimation(push_animation);
                HomeScreen();
            }
        });

        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                view.startAnimation(push_animation);
                onBackPressed();
            }
        });

        ll_set_ringtone.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                view.startAnimation(push_animation);

                // Settings.System.canWrite exists only from API 23, so older versions skip the
                // permission step and go straight to the confirm dialog.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                {
                    chkWriteSetting_setRingtone();
                }
                else
                {
                    openDialog();
                }

            }
        });
    }

    private void MyWorkScreen()
    {
        Intent intent = new Intent(this, MyCreationActivity.class);
        startActivity(intent);
    }


    /**
     * Registers the file in MediaStore as a ringtone-only entry and makes the new row the system
     * default ringtone. It is reached only after the confirm dialog, and on API 23 and up only
     * once write-settings access, which setActualDefaultRingtoneUri needs, is held.
     */
    private void setRingtone()
    {
        File file = new File(audioPath);

        // The title is the part of the name before the first underscore: "voice_123.mp3" splits
        // into "voice" and "123.mp3", giving "voice". A name with no underscore keeps its whole
        // text, extension included.
        String arr[] = file.getName().split("_", 2);
        String songName = arr[0];

        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
        values.put(MediaStore.MediaColumns.TITLE, songName);
        values.put(MediaStore.MediaColumns.SIZE, file.length());
        values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/*");
        values.put(MediaStore.Audio.Media.DURATION, AppConstant.getDuration(Uri.parse(audioPath), this));
        values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
        values.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
        values.put(MediaStore.Audio.Media.IS_ALARM, false);
        values.put(MediaStore.Audio.Media.IS_MUSIC, false);

        // getContentUriForPath picks the internal or external audio table from where the path
        // lies, and the same URI is used for both the delete and the insert.
        Uri uri = MediaStore.Audio.Media.getContentUriForPath(file.getAbsolutePath());

        // remove any existing entry for this file before inserting it again
        this.getContentResolver().delete(uri, MediaStore.MediaColumns.DATA + "=?", new String[]{file.getAbsolutePath()});
        Uri newUri = this.getContentResolver().insert(uri, values);

        System.out.println("uri=="+uri);

        // A null row means the insert was refused, so the default ringtone is left unchanged.
        if (newUri == null)
        {
            EUGeneralClass.ShowErrorToast(this, "Ringtone could not be set!");
            return;
        }

        RingtoneManager.setActualDefaultRingtoneUri(this, RingtoneManager.TYPE_RINGTONE, newUri);

        EUGeneralClass.ShowSuccessToast(this, "Default Ringtone set successfully!");
    }

    /**
     * Builds a custom confirm dialog that back presses and outside taps cannot cancel, so only Yes
     * or No closes it.
     */
    private void DeleteDialog()
    {
        Dialog dialog_delete = new Dialog(this);
        // The transparent window background lets the dialog_delete layout draw its own shape.
        // requestWindowFeature has to run before setContentView, or the platform throws.
        dialog_delete.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog_delete.requestWindowFeature(Window.FEATURE_NO_TITLE);

        dialog_delete.setCancelable(false);
        dialog_delete.setContentView(R.layout.dialog_delete);

        RelativeLayout btn_yes = dialog_delete.findViewById(R.id.rel_btn_yes);
        RelativeLayout btn_no = dialog_delete.findViewById(R.id.rel_btn_no);

        btn_yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                File file = new File(audioPath);
                file.delete();

                dialog_delete.dismiss();
                // The screen finishes after the file is removed, since there is nothing left to
                // play.
                finish();
            }
        });

        btn_no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                dialog_delete.dismiss();
            }
        });

        dialog_delete.show();

    }

    private void ShareAudio()
    {
        Uri uri;

        String packageName = getApplicationContext().getPackageName().trim();

        // The authority packageName + ".provider" must match a FileProvider declared with that
        // authority, and the file must lie under one of its configured paths, or getUriForFile
        // throws IllegalArgumentException.
        uri = FileProvider.getUriForFile(this, packageName + ".provider", new File(audioPath));

        Intent sharingIntent = new Intent(Intent.ACTION_SEND);

        String shareBody = "";
        String shareSub = "Audio Maker";
        sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, shareSub);

        sharingIntent.setType("audio/*");
        sharingIntent.putExtra(Intent.EXTRA_STREAM, uri);
        sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
        startActivity(Intent.createChooser(sharingIntent, "Where to Share?"));

    }


    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
    {

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar)
    {

    }

    /**
     * Seek bar progress is in milliseconds, because doStart sets its max to the player duration
     * and the update runnable feeds it getCurrentPosition. So the released thumb position is
     * passed straight to seekTo.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar)
    {
        int currentPosition = seekBar.getProgress();
        mediaPlayer.seekTo(currentPosition);
    }


    /**
     * Worked example: on a first press the position is 0 and the duration 30000, so the bar max
     * becomes 30000 and the max label is set before start. A later press after pausing mid-track
     * skips both branches and resumes where playback stopped.
     */
    public void doStart(View view)
    {
        int duration = mediaPlayer.getDuration();
        int currentPosition = mediaPlayer.getCurrentPosition();
        if (currentPosition == 0)
        {
            seekBar.setMax(duration);
            String maxTimeString = AppConstant.formatTimeUnit(duration);
            textMaxTime.setText(maxTimeString);
        } else if (currentPosition == duration)
        {
            // Played to the end, so playing again starts from the beginning.
            mediaPlayer.seekTo(0);
        }

        mediaPlayer.start();

        // The runnable re-posts itself every 50 ms, so the time label and seek bar follow playback
        // until onDestroy removes it.
        UpdateSeekBarThread updateSeekBarThread = new UpdateSeekBarThread();
        threadHandler.postDelayed(updateSeekBarThread, 50);

        img_play.setVisibility(View.INVISIBLE);
        img_pause.setVisibility(View.VISIBLE);
    }


    /**
     * Reads the player position, shows it formatted and moves the bar, then queues itself again 50
     * ms later. Nothing inside stops the loop, so removing it in onDestroy is what ends it.
     */
    class UpdateSeekBarThread implements Runnable
    {

        @Override
        public void run()
        {
            int currentPosition = mediaPlayer.getCurrentPosition();
            String currentPositionStr = AppConstant.formatTimeUnit(currentPosition);
            textCurrentPosition.setText(currentPositionStr);
            seekBar.setProgress(currentPosition);
            threadHandler.postDelayed(this, 50);
        }
    }


    /**
     * Pausing keeps the position, so the next doStart resumes from it. The update runnable keeps
     * firing and simply shows the unchanged position.
     */
    public void doPause(View view)
    {
        mediaPlayer.pause();
        img_play.setVisibility(View.VISIBLE);
        img_pause.setVisibility(View.INVISIBLE);
    }

    /**
     * Without write-settings access, it explains the need and, on OK, opens the system screen for
     * this package, and onActivityResult resumes the flow. With access already held, it goes
     * straight to the confirm dialog.
     */
    private void chkWriteSetting_setRingtone()
    {
        if (!Settings.System.canWrite(this))
        {

            new MaterialDialog.Builder(this)
                    .title("Permission Required")
                    .content("Access to system permission is required to set Ringtone")
                    .positiveText("OK")
                    .negativeText("CANCEL")
                    .onAny(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick (MaterialDialog dialog, DialogAction which)
                        {
                            // DialogAction is an enum, so name() is "POSITIVE" only for OK, and
                            // CANCEL falls through to the toast.
                            if (which.name().equals("POSITIVE"))
                            {
                                Intent myIntent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                                myIntent.setData(Uri.parse("package:" + getPackageName()));
                                startActivityForResult(myIntent, REQUEST_PERMISSION_WRITE_SETTINGS);
                            }
                            else
                            {
                                EUGeneralClass.ShowErrorToast(AudioPreviewActivity.this, getString(R.string.app_foldername) + " Need this permission to set Ringtone!");
                            }
                        }
                    })
                    .show();

        }
        else
        {
            openDialog();
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // The outcome rests on canWrite alone, not on resultCode. If access is still missing on
        // return, nothing further happens.
        if (requestCode == REQUEST_PERMISSION_WRITE_SETTINGS && Settings.System.canWrite(this))
        {
            openDialog();
        }

    }

    /**
     * Confirm step before setRingtone: SET runs it and CANCEL only closes the dialog.
     */
    private void openDialog()
    {
        AlertDialog alertDialog = new AlertDialog.Builder(this).setTitle("Set as Ringtone").setMessage("Are you sure want to this tone as default ringtone ?")
                .setPositiveButton("SET", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        setRingtone();
                    }
                })
                .setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        dialog.dismiss();
                    }
                })
                .setIcon(android.R.drawable.ic_dialog_alert)
                .create();

        alertDialog.show();
    }


    //Ads Part Start

    @Override
    protected void onResume()
    {
        super.onResume();
        AdMobConsent();
    }

    /**
     * Worked path: REMOVE_ADS set, or no connection, hides the ad area. An EEA user without
     * recorded consent goes to the consent process. Everyone else reaches AdsProcess; for example,
     * an online non-EEA user goes straight there. Because this runs on every onResume, flag
     * changes take effect on return to the screen.
     */
    private void AdMobConsent()
    {
        if (!FastSave.getInstance().getBoolean("REMOVE_ADS", false))
        {
            if(EUGeneralClass.isOnline(AudioPreviewActivity.this))
            {
                if (FastSave.getInstance().getBoolean("EEA_USER", false))
                {
                    if (FastSave.getInstance().getBoolean("ADS_CONSENT_SET", false))
                    {
                        AdsProcess();

                    } else
                        {
                        EUGeneralClass.DoConsentProcess(this, this);
                    }
                } else {

                    AdsProcess();
                }

            }
            else
                {
                HideViews();
            }
        }
        else
            {
            HideViews();
        }
    }

    private void AdsProcess()
    {
        // A banner loads only when the GOOGLE_PLAY_STORE_USER_ONLY flag is true; otherwise the ad
        // area is hidden.
        if (FastSave.getInstance().getBoolean("GOOGLE_PLAY_STORE_USER_ONLY", false))
        {
            LoadAdMobBannerAd();
        }
        else
            {
            HideViews();
        }
    }

    private void HideViews()
    {
        rel_ad_layout = findViewById(R.id.ad_layout);
        rel_ad_layout.setVisibility(View.GONE);
    }


    /**
     * When SHOW_NON_PERSONALIZE_ADS is set, the request carries the "npa" extra through
     * AdMobAdapter; otherwise it is a plain request. A new AdView is built on each call, and
     * removeAllViews before addView keeps only the latest banner across repeated resumes.
     */
    private void LoadAdMobBannerAd()
    {
        Bundle extras = null;

        if (FastSave.getInstance().getBoolean("SHOW_NON_PERSONALIZE_ADS", false))
        {
            extras = new Bundle();
            extras.putString("npa", "1");
            banner_adRequest = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras).build();
        }
        else
            {
            banner_adRequest = new AdRequest.Builder().build();
        }

        rel_ad_layout = findViewById(R.id.ad_layout);
        rel_ad_layout.setVisibility(View.VISIBLE);

        AdView bannerAdView = new AdView(this);
        bannerAdView.setAdSize(getAdSize());
        bannerAdView.setAdUnitId(EUGeneralHelper.ad_mob_banner_ad_id);
        bannerAdView.loadAd(banner_adRequest);
        rel_ad_layout.removeAllViews();
        rel_ad_layout.addView(bannerAdView);
    }

    private AdSize getAdSize()
    {
        // Asks the Mobile Ads SDK for an anchored adaptive size for the current orientation at the
        // full screen width in dp, and the SDK picks the height.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, getResources().getConfiguration().screenWidthDp);
    }


    @Override
    public void onBackPressed() {
        // By default super finishes the activity. This method only stops audio still playing,
        // while the player itself is released in onDestroy.
        super.onBackPressed();

        if (mediaPlayer != null && mediaPlayer.isPlaying())
        {
            mediaPlayer.stop();
        }

        BackScreen();
    }

    @Override
    protected void onDestroy()
    {
        // Stops the seek bar updates and frees the player, whichever way the screen was left.
        threadHandler.removeCallbacksAndMessages(null);
        if (mediaPlayer != null)
        {
            mediaPlayer.release();
        }
        super.onDestroy();
    }

    private void BackScreen()
    {
        // Raises the shared is_show_open_ad flag, read elsewhere, before finishing.
        EUGeneralHelper.is_show_open_ad = true;
        finish();
    }

    /**
     * Finishes every other flow screen held in a static reference, skipping nulls, then itself, so
     * the task falls back to whatever screen lies below them. MyCreationActivity is closed only
     * when this preview was opened from it.
     */
    private void HomeScreen()
    {
        if(PreviewFromCreation)
        {
            if(MyCreationActivity.my_creation_activity != null)
            {
                MyCreationActivity.my_creation_activity.finish();
            }
        }

        if(VoiceRecordMainActivity.voice_record_main_activity != null)
        {
            VoiceRecordMainActivity.voice_record_main_activity.finish();
        }

        if(ExtractAudioActivity.extract_audio_activity != null)
        {
            ExtractAudioActivity.extract_audio_activity.finish();
        }

        if(MergeAudioActivity.merge_audio_activity != null)
        {
            MergeAudioActivity.merge_audio_activity.finish();
        }

        if(AutoRapActivity.auto_rap_activity != null)
        {
            AutoRapActivity.auto_rap_activity.finish();
        }

        if(SelectVideoActivity.selectvideo_activity != null)
        {
            SelectVideoActivity.selectvideo_activity.finish();
        }

        EUGeneralHelper.is_show_open_ad = true;
        finish();
    }
}
