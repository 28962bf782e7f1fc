/*
 * Plays a chosen backing track, records the microphone into a file named after that track, and
 * then offers to replay the take in another app, record again, or open the creations screen.
 * onCreate reads the track details from the launching intent, builds the Music/app/rap folder
 * paths and wires every button. The playback and recording handlers keep their state in the labels
 * of btnStop and btnRecord, together with ispause and flagrecord. media_player and record are
 * shared by those handlers and the lifecycle callbacks, and are set to null after release in some
 * paths. Each onResume decides from stored flags whether to load a native ad or hide the ad area.
 */
package dev.andro.voice.creator;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.PowerManager;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.appizona.yehiahd.fastsave.FastSave;
import com.bumptech.glide.Glide;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

import java.io.File;

public class MusicActivity extends Activity {
    /**
     * Set in onCreate and handed to EUGeneralClass.DoConsentProcess as the activity to work with.
     */
    public static Activity music_activity;
    Animation push_animation;
    RelativeLayout main1;
    RelativeLayout main2;
    private Button btnRecord;

    ImageView ibRecord;
    RelativeLayout btnviewrap;

    RelativeLayout btnplayerback;
    RelativeLayout btnplayrap;
    TextView tvTrackName;
    TextView tvStatus;
    ImageView ibPlay;
    private Button btnStop;
    Button btn1;
    private Button btn5;
    long songid;
    String songTitle = "";
    String songURI = "";
    /**
     * Pairs with the "Play" label of btnStop: true means media_player holds a paused track that
     * the next tap resumes instead of rebuilding.
     */
    Boolean ispause = false;
    /**
     * Set only for the length of the End Recording branch and read by the third recording branch,
     * which checks for "Record Demo" with this flag true.
     */
    Boolean flagrecord = false;

    /**
     * Fixed once in onCreate; startRecord writes to it, startPlayerBack opens it, and each new
     * take overwrites the same file.
     */
    private String recording_path;

    /**
     * Becomes null after the track completes or a recording ends, so handlers check for null
     * before using it.
     */
    private MediaPlayer media_player;

    /**
     * Null until the first startRecord and again after a stopRecord that succeeds; stopRecord
     * returns early while it is null.
     */
    private MediaRecorder record;

    RelativeLayout rel_native_ad;
    UnifiedNativeAd unified_native_ad;
    AdRequest native_ad_request;
    Intent intent;
    ImageView img_gif;
    ImageView img_back;
    File localFile;
    /**
     * Used both as the recording folder and, in the Play handler, as the place the backing track
     * file is looked up.
     */
    String rap_folder_path;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_music);
        music_activity = this;

        StrictMode.VmPolicy mVmPolicy = new StrictMode.VmPolicy.Builder().build();
        StrictMode.setVmPolicy(mVmPolicy);

        // Keeps the display on during recording and playback, since a sleeping screen would pause
        // this activity and trigger onPause.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        this.media_player = new MediaPlayer();
        this.media_player.setWakeMode(getApplicationContext(), PowerManager.PARTIAL_WAKE_LOCK);
        // localFile starts as the public Music folder; startRecord reassigns it to the recording
        // file, which the retry button later deletes.
        this.localFile = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC);

        String app_folder_name = getResources().getString(R.string.app_foldername);
        String rap_folder_name = getResources().getString(R.string.rap_folder_name);

        // Concatenating a File uses its path string, so the app folder sits directly under the
        // public Music directory.
        String str_main_folder = this.localFile + "/" + app_folder_name;
        this.rap_folder_path = str_main_folder + "/" + rap_folder_name;


        File main_dir = new File(str_main_folder);
        // mkdir creates a single level and simply returns false if the folder already exists. That
        // is why the parent is created before the rap folder inside it.
        main_dir.mkdir();

        File rap_dir = new File(this.rap_folder_path);
        rap_dir.mkdir();

        intent = getIntent();
        // getExtras() must not be null, so the launching intent has to carry the "trackname",
        // "songid" and "trackmusic" extras, or onCreate throws.
        songTitle = intent.getExtras().getString("trackname");
        songid = intent.getExtras().getLong("songid");

        songURI = intent.getExtras().getString("trackmusic");

        img_gif = findViewById(R.id.img_gif);

        // Glide plays the animated raw resource in the hint icon; a tap on it opens the hint
        // dialog.
        Glide.with(this).asGif().load(R.raw.bulb).into(img_gif);

        img_gif.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openHintLayout();
            }
        });

        img_back = findViewById(R.id.img_back);

        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // push_animation is loaded by initcontrols, which runs later in onCreate but
                // before any click can arrive.
                v.startAnimation(push_animation);
                onBackPressed();
            }
        });

        // Must run before tvTrackName is used below and before initlistners, because both rely on
        // the views it looks up.
        initcontrols();

        tvTrackName.setText(songTitle);

        // The recording goes into the rap folder as the title followed by "Rap.mp3"; a title
        // "Beat" gives rap_folder_path/BeatRap.mp3.
        this.recording_path = (this.rap_folder_path + "/" + tvTrackName.getText().toString() + "Rap.mp3");

        initlistners();
    }


    /**
     * Builds a fresh dialog on every tap. The transparent background lets the dialog layout draw
     * its own shape, and img_close dismisses it.
     */
    private void openHintLayout() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_hint);

        ImageView img_close = dialog.findViewById(R.id.img_close);
        img_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Besides looking up views, it sets the starting labels "Record Demo" and "Play", which the
     * listeners compare against to choose their branch.
     */
    public void initcontrols() {
        this.push_animation = AnimationUtils.loadAnimation(MusicActivity.this, R.anim.button_push);

        main1 = findViewById(R.id.layoutmain);
        main2 = findViewById(R.id.main2);
        tvTrackName = findViewById(R.id.tvNameoftrack);
        tvStatus = findViewById(R.id.txRecording);
        btnplayerback = findViewById(R.id.imageButtonagain);
        btnplayrap = findViewById(R.id.imageButtonplayrap);
        btnviewrap = findViewById(R.id.imageButtonviewrap);
        ibPlay = findViewById(R.id.ibPlay);

        btnStop = findViewById(R.id.btnStop);

        ibRecord = findViewById(R.id.ibbtnRecord);
        btnRecord = findViewById(R.id.btnRecord);
        btn5 = findViewById(R.id.btn5);

        btnRecord.setText("Record Demo");
        btnStop.setText("Play");
    }

    /**
     * Attaches the handlers for viewing, replaying and retrying a take, for play/pause of the
     * backing track, for the record toggle, and for a plain stop.
     */
    public void initlistners() {

        btnviewrap.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                try {
                    // EUGeneralHelper.is_from_start is cleared before this screen finishes and
                    // MyCreationActivity opens.
                    EUGeneralHelper.is_from_start = false;
                    // finish only marks this screen for removal, so the startActivity call that
                    // follows still runs and opens the next screen.
                    finish();

                    Intent intent = new Intent(MusicActivity.this, MyCreationActivity.class);
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // Any failure to hand the take to another app, such as no app being able to play audio, is
        // caught and printed.
        btnplayrap.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                view.startAnimation(push_animation);
                try {
                    startPlayerBack();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // Puts the recording layout back, resets both labels so the next record tap takes the
        // first branch, and removes the previous take.
        btnplayerback.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                view.startAnimation(push_animation);
                try {
                    main1.setVisibility(View.VISIBLE);
                    main2.setVisibility(View.GONE);
                    ibPlay.setImageResource(R.drawable.f_ic_s_play);
                    ibPlay.setEnabled(true);
                    ibRecord.setEnabled(true);
                    btnStop.setText("Play");
                    btnRecord.setText("Record Demo");
                    // After startRecord has run, localFile is the recording file, so retrying
                    // removes the take that was just made.
                    if (localFile.exists()) {
                        localFile.delete();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        ibPlay.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                view.startAnimation(push_animation);
                // The label of btnStop plus ispause form the playback state: "Play" with ispause false
                // builds a new player from the start, "Pause" pauses, and "Play" with ispause true
                // resumes the paused player.
                if ((btnStop.getText().toString().equals("Play")) && (!ispause)) {

                    Uri uri;
                    // A song picked from the list is resolved to a file path through the media
                    // store. Otherwise the track is expected in the rap folder as the title plus
                    // ".mp3", so "Beat" gives rap_folder_path/Beat.mp3.
                    if (AppConstant.is_come_from_song_list) {
                        String url = MusicActivity.getRealPathFromURI(MusicActivity.this, AppConstant.selected_song_uri);
                        // With no row for the song the player is handed its content Uri.
                        uri = url != null ? Uri.fromFile(new File(url)) : AppConstant.selected_song_uri;

                    } else {
                        String path = rap_folder_path + "/" + songTitle + ".mp3";
                        File file = new File(path);
                        uri = Uri.fromFile(file);
                    }

                    try {
                        // A new player is built for every fresh play; prepare() is synchronous, so
                        // start() only runs once the source is ready.
                        media_player = new MediaPlayer();
                        media_player.setDataSource(MusicActivity.this, uri);
                        media_player.prepare();
                        media_player.start();

                    } catch (Exception e) {
                        Log.e("MUSIC SERVICE", "Error setting data source", e);
                    }

                    ibPlay.setBackgroundResource(R.drawable.f_ic_s_pause);
                    btnStop.setText("Pause");
                    // The player is released when the track ends and the button goes back to
                    // Play, so the next tap builds a new player.
                    media_player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer player) {
                            player.release();
                            media_player = null;
                            ibPlay.setBackgroundResource(R.drawable.f_ic_s_play);
                            btnStop.setText("Play");
                            ispause = false;
                        }
                    });
                } else if (btnStop.getText().toString().equals("Pause")) {
                    try {
                        if (media_player.isPlaying()) {
                            media_player.pause();
                        }
                        ibPlay.setBackgroundResource(R.drawable.f_ic_s_play);
                        btnStop.setText("Play");
                        ispause = true;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (btnStop.getText().toString().equals("Play") && ispause) {
                    media_player.start();
                    ibPlay.setBackgroundResource(R.drawable.f_ic_s_pause);
                    btnStop.setText("Pause");
                }
            }
        });
        this.ibRecord.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                view.startAnimation(push_animation);

                // Each branch returns, so exactly one state change happens per tap. Without those
                // returns, the End branch's reset to "Record Demo" would let a later check fire in
                // the same tap.
                if ((btnRecord.getText().toString().equals("Record Demo")) && (!flagrecord)) {
                    try {
                        // The labels change only after the recorder starts; if startRecord throws,
                        // the button stays on "Record Demo".
                        startRecord();
                        btnRecord.setText("End Recording");
                        tvStatus.setText("Recording...");
                        ibRecord.setImageDrawable(getResources().getDrawable(R.drawable.f_ic_rec_pause));
                        return;
                    } catch (Exception e) {
                        e.printStackTrace();
                        return;
                    }
                }
                if (btnRecord.getText().toString().equals("End Recording")) {
                    try {
                        btnRecord.setText("Record Demo");
                        tvStatus.setText(" ");
                        ibRecord.setEnabled(true);
                        if (media_player != null)
                            media_player.setVolume(15.0F, 15.0F);
                        ibRecord.setImageDrawable(getResources().getDrawable(R.drawable.f_ic_mike));
                        flagrecord = true;

                        // The recorder is stopped before the result layout appears, so the file is
                        // complete before it can be replayed.
                        stopRecord();
                        btnplayerback.setVisibility(View.VISIBLE);
                        btnviewrap.setVisibility(View.VISIBLE);
                        main1.setVisibility(View.GONE);
                        main2.setVisibility(View.VISIBLE);
                        tvStatus.setVisibility(View.GONE);
                        ibPlay.setEnabled(true);
                        // The backing track is stopped and released here and ispause cleared, so a
                        // later Play builds a new player from the start.
                        if (media_player != null) {
                            media_player.stop();
                            media_player.reset();
                            media_player.release();
                            media_player = null;
                        }
                        ispause = false;
                        flagrecord = false;

                        return;
                    } catch (Exception e) {
                        e.printStackTrace();
                        return;
                    }
                }
                if ((btnRecord.getText().toString().equals("Record Demo")) && (flagrecord)) {
                    try {
                        media_player.setVolume(15.0F, 15.0F);

                        btnRecord.setText("End Recording");
                        tvStatus.setText("Recording...");
                        ibRecord
                                .setImageDrawable(
                                        getResources().getDrawable(R.drawable.f_ic_rec_pause));
                        return;
                    } catch (Exception e) {
                        e.printStackTrace();
                        return;
                    }
                }
            }
        });
        // Ends recording without switching layouts or changing the record button's label.
        this.btn5.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                view.startAnimation(push_animation);
                stopRecord();
                tvStatus.setText("Stopped");
            }
        });
    }

    public static String getRealPathFromURI(Context context, Uri contentURI) {
        Cursor cursor = context.getContentResolver().query(contentURI, null, null, null, null);
        String column;
        if (contentURI.getPath().startsWith("/external/image")
                || contentURI.getPath().startsWith("/internal/image")) {
            column = MediaStore.Images.ImageColumns.DATA;
        } else if (contentURI.getPath().startsWith("/external/video")
                || contentURI.getPath().startsWith("/internal/video")) {
            column = MediaStore.Video.VideoColumns.DATA;
        } else if (contentURI.getPath().startsWith("/external/audio")
                || contentURI.getPath().startsWith("/internal/audio")) {
            column = MediaStore.Audio.AudioColumns.DATA;
        } else {
            return contentURI.getPath();
        }
        String path = null;
        // An empty or null result leaves path null; the Play handler then falls back to the
        // content Uri itself.
        if (cursor != null && cursor.moveToFirst())
            path = cursor.getString(cursor.getColumnIndex(column));
        if (cursor != null)
            cursor.close();
        return path;
    }


    public void startPlayerBack() throws Exception {
        Intent intent = new Intent();
        intent.setAction(android.content.Intent.ACTION_VIEW);
        File file = new File(this.recording_path);
        intent.setDataAndType(Uri.fromFile(file), "audio/*");
        startActivity(intent);
    }

    /**
     * Releases any earlier recorder and deletes the old take at the same path, so every take
     * starts a new file.
     */
    public void startRecord() throws Exception {
        if (this.record != null) {
            this.record.release();
        }
        this.localFile = new File(this.recording_path);
        if (this.localFile != null) {
            this.localFile.delete();
        }
        // MediaRecorder needs this order: source, output format, encoder, output file, prepare,
        // then start. Calling these out of order throws IllegalStateException.
        this.record = new MediaRecorder();
        this.record.setAudioSource(MediaRecorder.AudioSource.MIC);
        this.record.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
        this.record.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
        this.record.setOutputFile(this.recording_path);

        this.record.prepare();
        this.record.start();
        if (this.media_player != null)
            this.media_player.setVolume(15.0F, 15.0F);
    }

    /**
     * Does nothing when there is no recorder; stop() and release() are skipped together when the
     * recorder is in the wrong state for stop().
     */
    public void stopRecord() {
        if (this.record == null)
            return;
        try {
            this.record.stop();
            this.record.release();
            // Clearing the field makes later calls from the stop button or onDestroy return early
            // instead of stopping twice.
            this.record = null;

            return;
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    /**
     * The ad decision runs on every resume, and onPause destroys the shown ad, so each return to
     * the screen loads a new one.
     */
    @Override
    protected void onResume() {
        super.onResume();

        AdMobConsent();
    }


    /**
     * Stored flags are read with a default of false. Ads removed or no connection hides the ad
     * area. An EEA user without stored consent goes through the consent process, and everyone else
     * continues to AdsProcess.
     */
    private void AdMobConsent() {

        if (FastSave.getInstance().getBoolean("REMOVE_ADS", false)) {
            HideViews();
            return;
        }
        if (EUGeneralClass.isOnline(MusicActivity.this)) {
            if (FastSave.getInstance().getBoolean("EEA_USER", false)) {
                if (FastSave.getInstance().getBoolean("ADS_CONSENT_SET", false)) { //If Ads Consent is already set
                    AdsProcess();
                } else
                    EUGeneralClass.DoConsentProcess(MusicActivity.this, music_activity);  //Do consent process
            } else
                AdsProcess();
        } else
            HideViews();
    }

    /**
     * Loads an ad only when GOOGLE_PLAY_STORE_USERS_ONLY is stored as true; otherwise the ad area
     * is hidden.
     */
    private void AdsProcess() {
        if (FastSave.getInstance().getBoolean("GOOGLE_PLAY_STORE_USERS_ONLY", false)) {
            LoadUnifiedNativeAd();
        } else
            HideViews();
    }

    /**
     * Looks up the ad container each time it is called; rel_native_ad is assigned nowhere else.
     */
    private void HideViews() {
        rel_native_ad = findViewById(R.id.ad_layout);
        rel_native_ad.setVisibility(View.GONE);
    }

    /**
     * When an ad arrives it is inflated into its own view and swapped into native_ad_layout.
     * removeAllViews keeps repeated loads from stacking views. Video ads start muted, and a failed
     * load is only logged, leaving the layout as it was.
     */
    private void LoadUnifiedNativeAd() {

        final AdLoader.Builder builder = new AdLoader.Builder(this, EUGeneralHelper.ad_mob_native_ad_id);
        builder.forUnifiedNativeAd(new com.google.android.gms.ads.formats.UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {

            @Override
            public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                FrameLayout frameLayout = findViewById(R.id.native_ad_layout);
                UnifiedNativeAdView adView = (UnifiedNativeAdView) getLayoutInflater().inflate(R.layout.native_ad_unified, null);
                PopulateUnifiedNativeAdView(unifiedNativeAd, adView);
                frameLayout.removeAllViews();
                frameLayout.addView(adView);
            }
        });

        VideoOptions videoOptions = new VideoOptions.Builder().setStartMuted(true).build();
        NativeAdOptions adOptions = new NativeAdOptions.Builder().setVideoOptions(videoOptions).build();
        builder.withNativeAdOptions(adOptions);
        AdLoader adLoader = builder.withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                Log.e("Unified Native:", "Failed to load native ad!");
            }
        }).build();


        // The AdMob "npa" extra set to "1" asks for non-personalized ads; it is attached only when
        // SHOW_NON_PERSONALIZE_ADS is stored as true.
        Bundle extras = new Bundle();
        extras.putString("npa", "1");

        if (FastSave.getInstance().getBoolean("SHOW_NON_PERSONALIZE_ADS", false))
            native_ad_request = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras).build();
        else
            native_ad_request = new AdRequest.Builder().build();


        adLoader.loadAd(native_ad_request);
    }

    /**
     * Keeps the ad in unified_native_ad so onPause and onDestroy can destroy it. It then registers
     * each asset view with the ad view, fills the text, and hides optional assets the ad lacks.
     */
    private void PopulateUnifiedNativeAdView(com.google.android.gms.ads.formats.UnifiedNativeAd nativeAd, UnifiedNativeAdView adView) {
        this.unified_native_ad = nativeAd;
        VideoController vc = unified_native_ad.getVideoController();
        vc.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
            @Override
            public void onVideoEnd() {
                super.onVideoEnd();
            }
        });

        MediaView mediaView = adView.findViewById(R.id.ad_media);

        View iconView = adView.findViewById(R.id.ad_app_icon);
        View headlineView = adView.findViewById(R.id.ad_headline);
        View bodyView = adView.findViewById(R.id.ad_body);
        View starRatingView = adView.findViewById(R.id.ad_stars);
        View priceView = adView.findViewById(R.id.ad_price);
        View storeView = adView.findViewById(R.id.ad_store);
        View advertiserView = adView.findViewById(R.id.ad_advertiser);
        View ctaView = adView.findViewById(R.id.ad_call_to_action);

        adView.setIconView(iconView);
        adView.setHeadlineView(headlineView);
        adView.setBodyView(bodyView);
        adView.setStarRatingView(starRatingView);
        adView.setPriceView(priceView);
        adView.setStoreView(storeView);
        adView.setAdvertiserView(advertiserView);
        adView.setCallToActionView(ctaView);


        adView.setMediaView(mediaView);
        ImageView adImage = adView.findViewById(R.id.ad_image);
        // The separate image view is hidden, so the media view alone shows the ad's main content.
        adImage.setVisibility(View.GONE);

        ((TextView) headlineView).setText(nativeAd.getHeadline());
        ((TextView) bodyView).setText(nativeAd.getBody());
        ((Button) ctaView).setText(nativeAd.getCallToAction());

        if (nativeAd.getIcon() == null)
            iconView.setVisibility(View.GONE);
        else {
            ((ImageView) iconView).setImageDrawable(nativeAd.getIcon().getDrawable());
            iconView.setVisibility(View.VISIBLE);
        }

        if (nativeAd.getPrice() == null)
            priceView.setVisibility(View.INVISIBLE);
        else {
            priceView.setVisibility(View.VISIBLE);
            ((TextView) priceView).setText(nativeAd.getPrice());
        }

        if (nativeAd.getStore() == null)
            storeView.setVisibility(View.INVISIBLE);
        else {
            storeView.setVisibility(View.VISIBLE);
            ((TextView) storeView).setText(nativeAd.getStore());
        }

        if (nativeAd.getStarRating() == null)
            starRatingView.setVisibility(View.INVISIBLE);
        else {
            ((RatingBar) starRatingView).setRating(nativeAd.getStarRating().floatValue());
            starRatingView.setVisibility(View.VISIBLE);
        }

        if (nativeAd.getAdvertiser() == null)
            advertiserView.setVisibility(View.INVISIBLE);
        else {
            ((TextView) advertiserView).setText(nativeAd.getAdvertiser());
            advertiserView.setVisibility(View.VISIBLE);
        }


        // These fixed settings run after the null checks and override them: body, store and price
        // are always hidden, while stars and advertiser are always shown, even when empty.
        bodyView.setVisibility(View.GONE);
        starRatingView.setVisibility(View.VISIBLE);
        advertiserView.setVisibility(View.VISIBLE);
        storeView.setVisibility(View.GONE);
        priceView.setVisibility(View.GONE);

        // setNativeAd comes last so that the views registered above are the ones the SDK tracks
        // for clicks and impressions.
        adView.setNativeAd(nativeAd);

    }

    /**
     * Frees the ad and the player, then ends any recording.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (unified_native_ad != null) {
            Log.e("Destroy :", "Native Ad destroyed...");
            unified_native_ad.destroy();
        }
        if (this.media_player != null) {
            this.media_player.stop();
            this.media_player.release();
        }
        // A recording still running when the screen goes is ended and kept.
        stopRecord();
    }

    /**
     * Destroys the shown ad and stops playback. stop() on a player in a state that does not allow
     * it throws IllegalStateException, which is caught here.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (unified_native_ad != null) {
            Log.e("Pause :", "Native Ad paused...");
            unified_native_ad.destroy();
        }
        try {
            super.onPause();
            if (this.media_player != null)
                this.media_player.stop();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    /**
     * super.onBackPressed already finishes the activity; playback is stopped so the track does not
     * keep sounding once the screen has gone.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (this.media_player != null)
            this.media_player.stop();
        BackScreen();
    }

    private void BackScreen() {
        finish();
    }
}
