/*
 * Plays a chosen video with its own play/pause button, seek bar and time labels, and on request
 * runs an FFmpeg command that drops the video stream and writes the audio as an MP3 in the public
 * Music directory. When the command finishes, it opens AudioPreviewActivity with that file and
 * closes itself. The video path comes from the launching intent's URI and feeds both the VideoView
 * and the FFmpeg input. Playback state is shared through isPlay, duration and seekrunnable, which
 * a main-thread handler re-posts to keep the bar and labels in step. Each resume re-runs the ad
 * flow from saved flags, and back navigation may show a preloaded interstitial before finishing.
 */
package dev.andro.voice.creator;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.appizona.yehiahd.fastsave.FastSave;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import io.microshow.rxffmpeg.RxFFmpegInvoke;
import io.microshow.rxffmpeg.RxFFmpegSubscriber;

import java.io.File;
import java.text.ParseException;
import java.util.Calendar;
import java.util.concurrent.TimeUnit;

public class ExtractAudioActivity extends AppCompatActivity {

    String TAG = "ExtractAudio";

    /**
     * Static handle to the live instance, set in onCreate so other screens can reach it; nothing
     * here clears it.
     */
    public static Activity extract_audio_activity;

    ImageView img_play, img_back;
    VideoView videoview;
    /**
     * Length in milliseconds, refreshed in onPrepared once the media is ready; it is the seek bar
     * maximum and the end-of-playback check in seekrunnable.
     */
    int duration;
    /**
     * Bound to the main looper so seekrunnable's view updates run on the UI thread.
     */
    Handler handler = new Handler(Looper.getMainLooper());
    TextView tvStartVideo, tvEndVideo;
    SeekBar seekBar;
    /**
     * Decides whether a tap on the play icon calls PlayVideo or PauseVideo; every play, pause and
     * completion path keeps it in sync with the icon.
     */
    Boolean isPlay = false;
    String path;
    Animation push_animation;

    ImageView img_extract;

    /**
     * Set when extraction starts and read by PreviewScreen after the command finishes.
     */
    String savedPath;

    ProgressDialog progressDialog;
    MyRxFFmpegSubscriber myRxFFmpegSubscriber;

    AdRequest banner_adRequest;
    RelativeLayout rel_ad_layout;
    InterstitialAd ad_mob_interstitial;
    AdRequest interstitial_adRequest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_extract_audio);

        extract_audio_activity = this;

        this.push_animation = AnimationUtils.loadAnimation(this, R.anim.view_push);

        img_play = findViewById(R.id.iv_play);
        img_back = findViewById(R.id.iv_back);
        videoview = findViewById(R.id.videoview);
        img_extract = findViewById(R.id.img_extract);

        tvStartVideo = findViewById(R.id.textView_currentPosion);
        tvEndVideo = findViewById(R.id.textView_maxTime);
        seekBar = findViewById(R.id.seekBar);

        // The resolved file path is used both as the playback source and as the FFmpeg input.
        path = getRealPathFromURI(getIntent().getData());
        Log.e("path:", path);

        // onCreate already runs on the UI thread, so runOnUiThread runs this at once and playback
        // starts as soon as the screen is built.
        runOnUiThread(new Runnable() {
            public void run() {
                PlayVideo();
            }
        });

        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                view.startAnimation(push_animation);
                onBackPressed();
            }
        });

        img_play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (!isPlay) {
                    PlayVideo();
                } else {
                    PauseVideo();
                }
            }
        });

        img_extract.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // A fresh non-cancelable dialog per tap; only the subscriber's finish, cancel or
                // error callbacks dismiss it.
                progressDialog = new ProgressDialog(ExtractAudioActivity.this);
                progressDialog.setTitle("Extracting");
                progressDialog.setMessage("Please wait..");
                progressDialog.setCancelable(false);

                // Target is Music/<app folder>/<extract folder>; mkdirs also creates any missing
                // parent directories.
                File folder = Environment.getExternalStoragePublicDirectory(
                        Environment.DIRECTORY_MUSIC + File.separator
                                + getString(R.string.app_foldername) + File.separator
                                + getString(R.string.extract_audio_folder_name));
                if (!folder.exists()) {
                    folder.mkdirs();
                }

                // The current time in milliseconds gives each extraction its own file name.
                String audioName = "Extract_" + String.valueOf(Calendar.getInstance().getTimeInMillis());
                File savefile = new File(folder, audioName + ".mp3");

                savedPath = savefile.getAbsolutePath();

                // ffmpeg -i input.mkv -vn output.mp3
                String[] command = new String[]{"ffmpeg", "-i", path, "-vn", "-ar", "44100", "-ac", "2", "-b:a", "256k", "-f", "mp3", "-preset", "veryfast", savedPath};

                // The command drops video (-vn), resamples to 44100 Hz stereo at 256 kb/s and
                // forces the mp3 format into savedPath.
                progressDialog.show();

                // Pausing also stops the seek polling, so the UI stays still while FFmpeg works.
                PauseVideo();

                // The subscriber is kept in a field; its callbacks decide whether the user goes on
                // to the preview.
                myRxFFmpegSubscriber = new MyRxFFmpegSubscriber();
                RxFFmpegInvoke.getInstance()
                        .runCommandRxJava(command).subscribe(myRxFFmpegSubscriber);
            }
        });
    }

    /**
     * Queries the shared _data column for the URI and returns the first row's value, or null when
     * the cursor has no rows.
     */
    public String getRealPathFromURI(Uri contentUri) {
        String res = null;
        String[] proj = {MediaStore.Images.Media.DATA};
        Cursor cursor = getContentResolver().query(contentUri, proj, null, null, null);
        if (cursor.moveToFirst()) {
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            res = cursor.getString(column_index);
        }
        cursor.close();

        return res;
    }

    /**
     * Removing the runnable freezes the bar at the current position, which PlayVideo reads back to
     * resume from there.
     */
    private void PauseVideo() {

        videoview.pause();
        handler.removeCallbacks(seekrunnable);
        img_play.setImageResource(R.drawable.ic_play);
        isPlay = false;
    }

    private void PlayVideo() {

        // Read before the URI is set, so the value may not match the new media; onPrepared
        // overwrites it.
        duration = videoview.getDuration();

        // The URI is set again on every play, including resume after pause, so onPrepared runs
        // again each time. Setting it resets the position, so the seek to the bar's place follows.
        videoview.setVideoURI(Uri.parse(path));
        // On the first play the bar is at 0, so playback starts from the beginning.
        videoview.seekTo(seekBar.getProgress());
        videoview.start();
        img_play.setImageResource(R.drawable.ic_pause);
        isPlay = true;

        // No system controller, so only this screen's button and seek bar control playback.
        videoview.setMediaController(null);

        // Listeners are replaced on each call, so repeated plays do not stack callbacks.
        videoview.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            public void onPrepared(MediaPlayer mp) {

                try {
                    duration = videoview.getDuration();
                    seekBar.setMax(duration);
                    // Polling starts 200 ms after prepare; seekrunnable then reschedules itself.
                    handler.postDelayed(seekrunnable, 200);
                    tvStartVideo.setText("00:00");
                    try {
                        // The end label uses HH:MM:SS, e.g. 125000 ms gives 00:02:05, while the
                        // start label is reset to 00:00.
                        tvEndVideo.setText("" + formatTimeUnit(duration));
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
                // Only user drags seek the video; setProgress from seekrunnable also fires this
                // with fromUser false, so there is no feedback loop.
                if (fromUser) {
                    videoview.seekTo(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        // On completion, resets icon, flag, position, bar and start label, and stops polling so
        // the next play starts from zero.
        videoview.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            public void onCompletion(MediaPlayer mp) {

                videoview.seekTo(100);
                img_play.setImageResource(R.drawable.ic_play);
                isPlay = false;
                videoview.seekTo(0);
                seekBar.setProgress(0);
                tvStartVideo.setText("00:00");
                handler.removeCallbacks(seekrunnable);
            }
        });
    }

    /**
     * While the video plays, copies its position to the bar and start label every 500 ms; when it
     * is no longer playing, it pins the bar and label to the full duration and stops.
     */
    Runnable seekrunnable = new Runnable() {
        public void run() {
            if (videoview.isPlaying()) {
                int currentPosition = videoview.getCurrentPosition();
                seekBar.setProgress(currentPosition);
                try {
                    tvStartVideo.setText("" + formatTimeUnit(currentPosition));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                // Only an exact match with duration ends the loop here; otherwise the not-playing
                // branch stops it on a later run.
                if (currentPosition == duration) {
                    seekBar.setProgress(0);
                    img_play.setImageResource(R.drawable.ic_play);
                    isPlay = false;
                    tvStartVideo.setText("00:00");
                    handler.removeCallbacks(seekrunnable);
                } else {
                    handler.postDelayed(seekrunnable, 500);
                }
            } else {
                seekBar.setProgress(duration);
                try {
                    tvStartVideo.setText("" + formatTimeUnit(duration));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                handler.removeCallbacks(seekrunnable);
            }
        }
    };

    /**
     * Splits milliseconds into hours, leftover minutes and leftover seconds; e.g. 3725000 ms gives
     * 1 h, 62 − 60 = 2 min, 3725 − 3720 = 5 s, so "01:02:05".
     */
    public static String formatTimeUnit(long millis) throws ParseException {

        return String.format("%02d:%02d:%02d", TimeUnit.MILLISECONDS.toHours(millis), TimeUnit.MILLISECONDS.toMinutes(millis)
                        - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millis)),
                TimeUnit.MILLISECONDS.toSeconds(millis)
                        - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millis))
        );
    }

    /**
     * Finishes the video selection screen if its static handle is set, then starts the preview
     * with the MP3 path under "audiopath" and closes this screen, so back from the preview skips
     * both.
     */
    private void PreviewScreen() {
        if (SelectVideoActivity.selectvideo_activity != null) {
            SelectVideoActivity.selectvideo_activity.finish();
        }

        AudioPreviewActivity.PreviewFromCreation = false;
        Intent intent = new Intent(ExtractAudioActivity.this, AudioPreviewActivity.class);
        intent.putExtra("audiopath", savedPath);
        startActivity(intent);
        finish();
    }

    /**
     * The ad flow runs on every resume, so the banner is rebuilt each time the screen comes back.
     */
    @Override
    protected void onResume() {
        super.onResume();
        AdMobConsent();
    }

    /**
     * Ads are hidden when REMOVE_ADS is set or the device is offline; EEA users without saved
     * consent go through the consent process, and everyone else goes straight to AdsProcess.
     */
    private void AdMobConsent() {

        if (!FastSave.getInstance().getBoolean("REMOVE_ADS", false)) {
            if (EUGeneralClass.isOnline(ExtractAudioActivity.this)) {
                if (FastSave.getInstance().getBoolean("EEA_USER", false)) {
                    if (FastSave.getInstance().getBoolean("ADS_CONSENT_SET", false)) {
                        AdsProcess();
                    } else {
                        EUGeneralClass.DoConsentProcess(ExtractAudioActivity.this, this);
                    }
                } else {
                    AdsProcess();
                }
            } else {
                HideViews();
            }
        } else {
            HideViews();
        }
    }

    /**
     * Only users flagged GOOGLE_PLAY_STORE_USER_ONLY get the banner and interstitial; others have
     * the ad area hidden.
     */
    private void AdsProcess() {

        if (FastSave.getInstance().getBoolean("GOOGLE_PLAY_STORE_USER_ONLY", false)) {
            LoadAdMobBannerAd();
            LoadAdMobInterstitialAd();
        } else {
            HideViews();
        }
    }

    /**
     * The ad container is looked up again here because this can run before LoadAdMobBannerAd has
     * ever set the field.
     */
    private void HideViews() {
        rel_ad_layout = findViewById(R.id.ad_layout);
        rel_ad_layout.setVisibility(View.GONE);
    }

    private void LoadAdMobBannerAd() {

        // The "npa" = "1" extra asks AdMob for non-personalized ads; it is attached only when
        // SHOW_NON_PERSONALIZE_ADS is set.
        Bundle extras = new Bundle();
        extras.putString("npa", "1");

        if (FastSave.getInstance().getBoolean("SHOW_NON_PERSONALIZE_ADS", false)) {
            banner_adRequest = new AdRequest.Builder()
                    .addNetworkExtrasBundle(AdMobAdapter.class, extras).build();
        } else {
            banner_adRequest = new AdRequest.Builder().build();
        }

        rel_ad_layout = findViewById(R.id.ad_layout);
        rel_ad_layout.setVisibility(View.VISIBLE);

        // Create an ad view.
        AdView adView = new AdView(ExtractAudioActivity.this);
        adView.setAdSize(getAdSize());
        adView.setAdUnitId(EUGeneralHelper.ad_mob_banner_ad_id);

        // Start loading the ad in the background.
        adView.loadAd(banner_adRequest);

        // Clearing old views first stops repeated resumes from stacking banners in the container.
        rel_ad_layout.removeAllViews();
        rel_ad_layout.addView(adView);
    }

    // Adaptive banner size for the current screen width in dp.
    private AdSize getAdSize() {
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(ExtractAudioActivity.this,
                getResources().getConfiguration().screenWidthDp);
    }

    private void LoadAdMobInterstitialAd() {

        try {
            Bundle extras = new Bundle();
            extras.putString("npa", "1");

            if (FastSave.getInstance().getBoolean("SHOW_NON_PERSONALIZE_ADS", false)) {
                interstitial_adRequest = new AdRequest.Builder()
                        .addNetworkExtrasBundle(AdMobAdapter.class, extras).build();
            } else {
                interstitial_adRequest = new AdRequest.Builder().build();
            }

            // Loading is asynchronous; the callback stores the ad or sets the field to null, so a
            // back press before it loads simply finishes.
            InterstitialAd.load(this, EUGeneralHelper.ad_mob_interstitial_ad_id, interstitial_adRequest, new InterstitialAdLoadCallback() {
                @Override
                public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                    ad_mob_interstitial = interstitialAd;
                }

                @Override
                public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                    ad_mob_interstitial = null;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        // Every path ends in BackScreen, which finishes the activity, after the ad where one is
        // shown. An interstitial is tried only when is_from_start is set, the user is a Play Store
        // user and ads are not removed.

        if (EUGeneralHelper.is_from_start) {

            if (FastSave.getInstance().getBoolean("GOOGLE_PLAY_STORE_USER_ONLY", false)) {
                if (!FastSave.getInstance().getBoolean("REMOVE_ADS", false)) {
                    ShowAdMobInterstitialAd();
                } else {
                    BackScreen();
                }
            } else {
                BackScreen();
            }
        } else {
            BackScreen();
        }
    }

    private void ShowAdMobInterstitialAd() {

        if (ad_mob_interstitial != null) {
            // The ad is shown only while the app process is at least STARTED, meaning it is
            // visible; otherwise the screen closes without it.
            if (ProcessLifecycleOwner.get().getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED)) {
                DisplayInterstitialAd();
            } else {
                BackScreen();
            }
        } else {
            BackScreen();
        }
    }

    private void DisplayInterstitialAd() {

        if (ad_mob_interstitial != null) {

            // Both dismissal and a failure to show lead to BackScreen, so the screen closes either
            // way.
            ad_mob_interstitial.setFullScreenContentCallback(new FullScreenContentCallback() {
                @Override
                public void onAdDismissedFullScreenContent() {
                    BackScreen();
                }

                @Override
                public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                    BackScreen();
                }

                @Override
                public void onAdShowedFullScreenContent() {
                    // The field is cleared once the ad appears, so the same interstitial is not
                    // shown twice.
                    ad_mob_interstitial = null;
                }
            });
        }
        ad_mob_interstitial.show(ExtractAudioActivity.this);
        // The flag stays false while the interstitial is up; BackScreen sets it back to true.
        EUGeneralHelper.is_show_open_ad = false;
    }

    private void BackScreen() {
        EUGeneralHelper.is_show_open_ad = true;
        finish();
    }

    /**
     * Every terminal callback dismisses the progress dialog, but only onFinish moves on to the
     * preview; on cancel or error the user stays here, and onProgress only logs.
     */
    public class MyRxFFmpegSubscriber extends RxFFmpegSubscriber {

        @Override
        public void onFinish() {
            Log.e(TAG, "SUCCESS with output : ");
            progressDialog.dismiss();
            PreviewScreen();
        }

        @Override
        public void onProgress(int progress, long progressTime) {
            Log.d(TAG, "progress : " + progress);
        }

        @Override
        public void onCancel() {
            Log.d(TAG, "process cancel : ");
            progressDialog.dismiss();
        }

        @Override
        public void onError(String message) {
            Log.d(TAG, "FAILED with output : " + message);
            progressDialog.dismiss();
        }
    }
}
