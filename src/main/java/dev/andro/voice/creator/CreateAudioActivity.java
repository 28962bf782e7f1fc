/*
 * A screen that plays a chosen backing track while recording the microphone over it, then lets the
 * user play back or discard the take. onCreate creates the storage folders, reads the track title
 * and source from the launching intent, binds the views and derives the take path FILE before it
 * wires the click handlers. The handlers share the flags isplay/ispause, isrecording and
 * isrecordplay, and each button acts as a toggle driven by them. Handlers that release a player
 * set it to null so the next tap builds a new one. On each resume a chain of saved preferences
 * decides whether a banner ad is loaded or the ad area is hidden, and leaving the screen stops any
 * recording and releases both players.
 */
package dev.andro.voice.creator;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.PowerManager;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.appizona.yehiahd.fastsave.FastSave;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.io.File;

public class CreateAudioActivity extends Activity {
    TextView txt_trackName, txt_recording;
    LinearLayout ll_record, ll_reset;
    ImageView img_record, img_recordplay, img_reset;
    LottieAnimationView wave_anim, recording_pitch;
    /**
     * Set to the running instance in onCreate so other code can reach this screen; nothing here
     * clears it.
     */
    public static Activity create_audio_activity;
    ImageView img_play, img_back;
    /**
     * isplay and ispause together encode the backing-track state: both false means no usable
     * player yet, isplay means playing, and ispause means paused with the player kept.
     */
    Boolean isplay = false;
    Boolean ispause = false, isrecording = false, isrecordplay = false;
    String songTitle = "", songURI = "";
    Animation push_animation;
    /**
     * DownloadFile is the hidden ".Audio" folder where downloaded tracks are looked up by title.
     * SaveFile starts as the rap output folder, but startRecord repoints it at the take file.
     */
    File SaveFile, DownloadFile;
    private MediaPlayer audio_player, record_audio_player;
    private MediaRecorder record;
    /**
     * Absolute path of the take, fixed once in onCreate, for example ".../Rap_Beat.mp3" when the
     * title is "Beat". The recorder, take playback and the label after recording all use it.
     */
    private String FILE;
    Intent intent;
    long songid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_create_audio);
        create_audio_activity = CreateAudioActivity.this;
        // Keeps the screen lit while a track plays or the mic records.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        record_audio_player = new MediaPlayer();
        audio_player = new MediaPlayer();
        // A partial wake lock keeps the CPU running during playback with the screen off. The play
        // handler replaces this player with a new MediaPlayer without setting a wake mode, so this
        // setting covers only this first instance.
        audio_player.setWakeMode(getApplicationContext(), PowerManager.PARTIAL_WAKE_LOCK);
        DownloadFile = Environment.getExternalStoragePublicDirectory((Environment.DIRECTORY_MUSIC) + File.separator + getString(R.string.app_foldername) + File.separator + ".Audio");
        SaveFile = Environment.getExternalStoragePublicDirectory((Environment.DIRECTORY_MUSIC) + File.separator + getString(R.string.app_foldername) + File.separator  + getString(R.string.rap_folder_name));
        // Both folders are created up front, so the take can be written and downloaded tracks
        // found without a later existence check.
        if (!DownloadFile.exists())
            DownloadFile.mkdirs();
        if (!SaveFile.exists())
            SaveFile.mkdirs();

        // The launching intent must carry extras; the title becomes both the label and the base of
        // the take's file name.
        intent = getIntent();
        songTitle = intent.getExtras().getString("trackname");
        songid = intent.getExtras().getLong("songid");
        songURI = intent.getExtras().getString("trackmusic");

        wave_anim = findViewById(R.id.wave_anim);
        recording_pitch = findViewById(R.id.recording_pitch);
        wave_anim.setVisibility(View.GONE);
        recording_pitch.setVisibility(View.GONE);

        img_back = findViewById(R.id.iv_back);
        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                view.startAnimation(push_animation);
                onBackPressed();
            }
        });

        // initcontrols must run before the label is set because it binds txt_trackName. FILE is
        // then built from the label text, and initlistners comes last because its handlers read
        // FILE.
        initcontrols();
        txt_trackName.setText(songTitle);
        FILE = new File(SaveFile, "Rap_" + txt_trackName.getText().toString() + ".mp3").getAbsolutePath();
        initlistners();
    }

    /**
     * Binds the playback and recording views and loads the shared press animation. The screen
     * starts in record mode, with the reset row hidden until a take exists.
     */
    public void initcontrols() {
        push_animation = AnimationUtils.loadAnimation(this, R.anim.button_push);
        txt_trackName = findViewById(R.id.tvNameoftrack);
        txt_recording = findViewById(R.id.txRecording);
        img_recordplay = findViewById(R.id.RecordPlay);
        img_play = findViewById(R.id.ibPlay);
        img_record = findViewById(R.id.ibbtnRecord);
        img_reset = findViewById(R.id.ibbtnReset);
        ll_record = findViewById(R.id.ll_record);
        ll_reset = findViewById(R.id.ll_reset);
        ll_record.setVisibility(View.VISIBLE);
        ll_reset.setVisibility(View.GONE);
    }

    /**
     * Wires the four buttons. They share the state flags and the two player fields, so the order
     * in which the user taps them decides which branch each one takes.
     */
    public void initlistners() {
        // Reset discards the take, clears every flag and returns to record mode.
        img_reset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                view.startAnimation(push_animation);
                try {
                    ll_reset.setVisibility(View.GONE);
                    ll_record.setVisibility(View.VISIBLE);
                    img_play.setImageResource(R.drawable.start_recording);
                    img_record.setImageResource(R.drawable.mic);
                    img_recordplay.setImageResource(R.drawable.start_recording);
                    isplay = false;
                    ispause = false;
                    isrecording = false;
                    isrecordplay = false;
                    wave_anim.setVisibility(View.GONE);
                    recording_pitch.setVisibility(View.GONE);
                    // The take player is stopped, released and nulled so the take-play handler
                    // creates a new one.
                    if (record_audio_player != null) {
                        if (record_audio_player.isPlaying()) {
                            record_audio_player.stop();
                        }
                        record_audio_player.reset();
                        record_audio_player.release();
                        record_audio_player = null;
                    }
                    // After a recording, startRecord has pointed SaveFile at the take file, so
                    // this deletes the take itself.
                    if (SaveFile.exists()) {
                        SaveFile.delete();
                    }
                    txt_trackName.setText(songTitle);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        img_play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                view.startAnimation(push_animation);
                // Backing-track state: neither flag set means start from the file; isplay means
                // playing, so pause; ispause means paused, so resume.
                if (!isplay && !ispause) {
                    Uri myUri;
                    // Tracks picked from the device come from a shared content uri; downloaded
                    // ones are found in DownloadFile by title, for example ".Audio/Beat.mp3".
                    if (AppConstant.is_come_from_song_list) {
                        String filePath = getRealPathFromURI(CreateAudioActivity.this, AppConstant.selected_song_uri);
                        // No media row (the song was removed): the content uri is tried and fails
                        // in the try below.
                        myUri = filePath == null ? AppConstant.selected_song_uri : Uri.fromFile(new File(filePath));
                    } else {
                        String filePath = DownloadFile + "/" + songTitle + ".mp3";
                        File file = new File(filePath);
                        myUri = Uri.fromFile(file);
                    }

                    try {
                        audio_player = new MediaPlayer();
                        audio_player.setDataSource(CreateAudioActivity.this, myUri);
                        audio_player.prepare();
                        audio_player.start();
                        wave_anim.setVisibility(View.VISIBLE);
                    } catch (Exception e) {
                        Log.e("MUSIC SERVICE", "Error setting data source", e);
                        // Not playing: the next tap tries the track again.
                        return;
                    }
                    img_play.setImageResource(R.drawable.stop_recording);
                    isplay = true;
                    // When the track ends on its own, the player is released and nulled and both
                    // flags are cleared, so the next tap starts the track from the beginning with
                    // a new player.
                    audio_player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mediaPlayer) {
                            wave_anim.setVisibility(View.GONE);
                            audio_player.release();
                            audio_player = null;
                            wave_anim.setVisibility(View.GONE);
                            img_play.setImageResource(R.drawable.start_recording);
                            isplay = false;
                            ispause = false;
                        }
                    });
                } else {
                    // Pausing keeps the prepared player so the resume branch below can continue
                    // it.
                    if (isplay) {
                        try {
                            if (audio_player.isPlaying()) {
                                audio_player.pause();
                            }
                            wave_anim.setVisibility(View.GONE);
                            img_play.setImageResource(R.drawable.start_recording);
                            isplay = false;
                            ispause = true;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    } else if (!isplay && ispause) {
                        // ispause is only set after a pause, so this resumes the kept player from
                        // where it stopped.
                        audio_player.start();
                        wave_anim.setVisibility(View.VISIBLE);
                        img_play.setImageResource(R.drawable.stop_recording);
                        isplay = true;
                    }
                }
            }
        });
        // Record toggles between starting a take over the playing track and finishing it.
        img_record.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                view.startAnimation(push_animation);
                // isrecording is true only between startRecord and stopRecord.
                if (!isrecording) {
                    try {
                        recording_pitch.setVisibility(View.VISIBLE);
                        startRecord();
                        txt_recording.setText("Recording...");
                        img_record.setImageResource(R.drawable.stop_recording);
                        isrecording = true;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (isrecording) {
                    try {
                        // Finishing ends the take, switches to reset mode, shows the take name
                        // such as "Rap_Beat.mp3" and tears down the backing track.
                        txt_recording.setText(" ");
                        img_record.setImageResource(R.drawable.mic);
                        stopRecord();
                        ll_reset.setVisibility(View.VISIBLE);
                        ll_record.setVisibility(View.GONE);
                        txt_trackName.setText(new File(FILE).getName());
                        txt_recording.setVisibility(View.GONE);
                        if (audio_player != null) {
                            audio_player.stop();
                            audio_player.reset();
                            audio_player.release();
                            audio_player = null;
                            wave_anim.setVisibility(View.GONE);
                        }
                        recording_pitch.setVisibility(View.GONE);
                        // Clearing isplay and ispause makes the next play tap build a new player
                        // instead of pausing or resuming the released one.
                        isplay = false;
                        ispause = false;
                        isrecording = false;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        // Take-playback toggle. Stopping keeps the player object; the next start releases it and
        // builds a new one from FILE.
        img_recordplay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                recording_pitch.setVisibility(View.GONE);
                wave_anim.setVisibility(View.VISIBLE);
                if (isrecordplay) {
                    try {
                        if (record_audio_player.isPlaying()) {
                            record_audio_player.stop();
                        }
                        img_recordplay.setImageResource(R.drawable.start_recording);
                        isrecordplay = false;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    img_recordplay.setImageResource(R.drawable.stop_recording);
                    try {
                        if (record_audio_player != null) {
                            record_audio_player.release();
                        }
                        record_audio_player = new MediaPlayer();
                        // The take is read back from the same path the recorder wrote to.
                        record_audio_player.setDataSource(CreateAudioActivity.this, Uri.parse(FILE));
                        record_audio_player.prepare();
                        record_audio_player.start();
                        isrecordplay = true;
                        // Completion releases and nulls the player, which is why the start branch
                        // checks for null before releasing.
                        record_audio_player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer mediaPlayer) {
                                wave_anim.setVisibility(View.GONE);
                                record_audio_player.release();
                                record_audio_player = null;
                                img_recordplay.setImageResource(R.drawable.start_recording);
                                isrecordplay = false;
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    public static String getRealPathFromURI(Context context, Uri contentUri) {
        Cursor cursor = context.getContentResolver().query(contentUri, null, null, null, null);
        int column_index;
        if (contentUri.getPath().startsWith("/external/image") || contentUri.getPath().startsWith("/internal/image")) {
            column_index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
        } else if (contentUri.getPath().startsWith("/external/video") || contentUri.getPath().startsWith("/internal/video")) {
            column_index = cursor.getColumnIndex(MediaStore.Video.Media.DATA);
        } else if (contentUri.getPath().startsWith("/external/audio") || contentUri.getPath().startsWith("/internal/audio")) {
            column_index = cursor.getColumnIndex(MediaStore.Audio.Media.DATA);
        } else {
            return contentUri.getPath();
        }
        String path = null;
        if (cursor != null && cursor.moveToFirst()) {
            path = cursor.getString(column_index);
        }
        if (cursor != null) {
            cursor.close();
        }
        return path;
    }

    /**
     * Replaces any earlier recorder and deletes an old take at FILE, so each take starts from an
     * empty file. It then records the mic as 3GPP with AMR narrowband audio into FILE. The setters
     * run in the order MediaRecorder requires: source, then format, then encoder and output, then
     * prepare and start.
     */
    public void startRecord() throws Exception {
        if (record != null) {
            record.release();
        }
        SaveFile = new File(FILE);
        if (SaveFile != null) {
            SaveFile.delete();
        }
        record = new MediaRecorder();
        record.setAudioSource(MediaRecorder.AudioSource.MIC);
        record.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
        record.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
        record.setOutputFile(FILE);
        record.prepare();
        record.start();
        // No backing track player once the track has ended or a take has released it.
        if (audio_player != null) {
            audio_player.setVolume(15, 15);
        }
    }

    /**
     * An IllegalStateException from stop, as when the recorder never started, is caught and logged
     * instead of ending the activity.
     */
    public void stopRecord() {
        try {
            record.stop();
            record.release();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    /**
     * Ads are re-evaluated on every resume, so the ad area follows the latest saved preferences.
     */
    @Override
    protected void onResume() {
        super.onResume();
        AdMobConsent();
    }

    /**
     * If ads are removed or the device is offline, the ad area is hidden. A user outside the EEA,
     * or inside it with consent already recorded, goes on to AdsProcess. An EEA user without
     * recorded consent is sent to the consent flow, and no banner loads on this pass.
     */
    private void AdMobConsent() {
        if (!FastSave.getInstance().getBoolean("REMOVE_ADS", false)) {
            if (EUGeneralClass.isOnline(this)) {
                if (FastSave.getInstance().getBoolean("EEA_USER", false)) {
                    if (FastSave.getInstance().getBoolean("ADS_CONSENT_SET", false)) {
                        AdsProcess();
                    } else {
                        EUGeneralClass.DoConsentProcess(this, this);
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
     * A banner loads only when the Play Store flag is set; otherwise the area stays hidden.
     */
    private void AdsProcess() {
        if (FastSave.getInstance().getBoolean("GOOGLE_PLAY_STORE_USER_ONLY", false)) {
            LoadAdMobBannerAd();
        } else {
            HideViews();
        }
    }

    AdRequest banner_adRequest;
    RelativeLayout rel_ad_layout;

    private void HideViews() {
        rel_ad_layout = findViewById(R.id.ad_layout);
        rel_ad_layout.setVisibility(View.GONE);
    }

    /**
     * The "npa" = "1" network extra asks AdMob for non-personalized ads. It is attached only when
     * that preference is saved.
     */
    private void LoadAdMobBannerAd() {
        Bundle extras = new Bundle();
        extras.putString("npa", "1");
        if (FastSave.getInstance().getBoolean("SHOW_NON_PERSONALIZE_ADS", false)) {
            banner_adRequest = new AdRequest.Builder()
                    .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                    .build();
        } else {
            banner_adRequest = new AdRequest.Builder().build();
        }

        rel_ad_layout = findViewById(R.id.ad_layout);
        rel_ad_layout.setVisibility(View.VISIBLE);

        AdView adView = new AdView(this);
        adView.setAdSize(getAdSize());
        adView.setAdUnitId(EUGeneralHelper.ad_mob_banner_ad_id);
        adView.loadAd(banner_adRequest);
        // Clearing the layout first keeps repeated resumes from stacking banners.
        rel_ad_layout.removeAllViews();
        rel_ad_layout.addView(adView);
    }

    /**
     * The anchored adaptive banner is sized to the full screen width in dp for the current
     * orientation.
     */
    private AdSize getAdSize() {
        int adWidth = getResources().getConfiguration().screenWidthDp;
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    @Override
    public void onBackPressed() {
        // The default back handling finishes the screen; BackScreen then ends a take still being
        // recorded and releases both players.
        super.onBackPressed();
        BackScreen();
    }

    /**
     * stopRecord runs only while isrecording is set, which is the span in which record holds a
     * started recorder. Each player is released if present.
     */
    private void BackScreen() {
        if (isrecording) {
            stopRecord();
        }
        if (audio_player != null) {
            audio_player.release();
        }
        if (record_audio_player != null) {
            record_audio_player.release();
        }
        finish();
    }
}
