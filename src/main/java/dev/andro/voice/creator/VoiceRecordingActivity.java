/*
 * Records microphone audio into a numbered file in a folder under the public Music directory, then
 * asks the user to rename or discard it. The play button calls onRecord, which starts the
 * chronometer, the animated prompt and startRecording. The stop button calls stopRecording, which
 * opens a save dialog; saving renames the file, cancelling deletes it, and both close the screen.
 * The handlers share mRecorder and mFileName, and mFileName is the file that save, cancel and back
 * all act on. On every resume, stored flags decide whether a rectangle ad is loaded or its layout
 * is hidden.
 */
package dev.andro.voice.creator;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.airbnb.lottie.LottieAnimationView;
import com.appizona.yehiahd.fastsave.FastSave;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.io.IOException;
import java.util.Calendar;
import java.util.TimerTask;

public class VoiceRecordingActivity extends AppCompatActivity {

    /**
     * Holds the most recently created instance; it is set in onCreate and never cleared in this
     * class.
     */
    public static Activity voice_recording_activity;
    ImageView img_back, img_play = null, img_stop;

    TextView mRecordingPrompt;
    /**
     * Steps through 0, 1 and 2 to pick one, two or three dots after the in-progress prompt; it is
     * not reset when a recording stops, so a later recording carries on the cycle where it left
     * off.
     */
    int mRecordPromptCount = 0;
    /**
     * True when the next play click should start a recording; the play and stop handlers each flip
     * it, so it alternates in step with which button is visible.
     */
    boolean mStartRecording = true;
    Chronometer mChronometer = null;
    long timeWhenPaused = 0; //stores time


    private static final String LOG_TAG = "RecordingService";

    private String mFileName = null;
    private String mFilePath = null;

    private MediaRecorder mRecorder = null;

    /**
     * Wall-clock time taken just after the recorder starts, which stopRecording subtracts from the
     * stop time to get mElapsedMillis.
     */
    private long mStartingTimeMillis = 0;

    Animation push_animation;

    RelativeLayout rel_ad_layout, rl_animation;
    AdRequest banner_adRequest;
    LottieAnimationView animation_view;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_voice_record);
        voice_recording_activity = this;
        push_animation = AnimationUtils.loadAnimation(VoiceRecordingActivity.this, R.anim.view_push);

        rl_animation = findViewById(R.id.rl_animation);
        animation_view = findViewById(R.id.animation_view);

        mChronometer = findViewById(R.id.chronometer);

        mRecordingPrompt = findViewById(R.id.recording_status_text);
        img_play = findViewById(R.id.img_play);
        img_stop = findViewById(R.id.img_stop);
        img_back = findViewById(R.id.iv_back);



        // Keeps the Lottie view still until a recording starts and calls playAnimation.
        animation_view.cancelAnimation();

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
                view.startAnimation(push_animation);
                rl_animation.setVisibility(View.VISIBLE);
                // Start recording if not yet started
                onRecord(mStartRecording);
                // After a start this is false; the stop handler flips it back to true, so the next
                // play click records again.
                mStartRecording = !mStartRecording;
            }
        });
        img_stop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                view.startAnimation(push_animation);
                rl_animation.setVisibility(View.GONE);
                img_stop.setVisibility(View.GONE);
                img_play.setVisibility(View.VISIBLE);

                //stop the chronometer
                mChronometer.stop();

                // Moving the base to the current time makes the chronometer read zero for the next
                // session.
                mChronometer.setBase(SystemClock.elapsedRealtime());
                timeWhenPaused = 0;
                mRecordingPrompt.setText(getString(R.string.record_prompt));

                // stop the actual recording
                if (mRecorder != null) {
                    // stopRecording also opens the save dialog, and both of its buttons finish the
                    // activity.
                    stopRecording();

                    animation_view.cancelAnimation();
                }
                //allow the screen to turn off again once recording is finished
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);


                // Restores the flag to true, matching the play button that was just made visible
                // again.
                mStartRecording = !mStartRecording;
            }
        });


    }

    //Recording Controls
    private void onRecord(boolean start) {
        if (start) {
            img_play.setVisibility(View.GONE);
            img_stop.setVisibility(View.VISIBLE);
            // start Chronometer
            mChronometer.setBase(SystemClock.elapsedRealtime());
            mChronometer.start();
            // Tick sequence: onRecord shows one dot and raises the count to 1, so the first tick
            // shows two dots and the next three. That tick sets the count to -1, and the increment
            // makes it 0, so the tick after shows one dot again.
            mChronometer.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {
                @Override
                public void onChronometerTick(Chronometer chronometer) {


                    if (mRecordPromptCount == 0) {
                        mRecordingPrompt.setText(getString(R.string.record_in_progress) + ".");
                    } else if (mRecordPromptCount == 1) {
                        mRecordingPrompt.setText(getString(R.string.record_in_progress) + "..");
                    } else if (mRecordPromptCount == 2) {
                        mRecordingPrompt.setText(getString(R.string.record_in_progress) + "...");
                        mRecordPromptCount = -1;
                    }

                    mRecordPromptCount++;
                }
            });

            //start the recorder
            startRecording();
            // The animation runs even if startRecording failed and cleared mRecorder.
            animation_view.playAnimation();
            //keep screen on while recording
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            mRecordingPrompt.setText(getString(R.string.record_in_progress) + ".");
            mRecordPromptCount++;

        }
    }

    public void startRecording() {
        // The output path must be chosen before setOutputFile is called below.
        setFileNameAndPath();

        //setup MediaRecorder and specify audio soures, output format, codes and output file
        mRecorder = new MediaRecorder();
        // MediaRecorder must get its source, then its output format, then the output file and
        // encoder settings, all before prepare; a different order throws IllegalStateException.
        // Here that gives mono AAC at 44.1 kHz and 192 kbps.
        mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        mRecorder.setOutputFile(mFilePath);
        mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        mRecorder.setAudioChannels(1);
        mRecorder.setAudioSamplingRate(44100);
        mRecorder.setAudioEncodingBitRate(192000);

        //start recording
        try {
            mRecorder.prepare();
            mRecorder.start();
            // Taken only after start succeeds, so the elapsed time excludes setup.
            mStartingTimeMillis = System.currentTimeMillis();
        } catch (IOException e) {
            Log.e(LOG_TAG, "prepare() failed");
            // Nothing is recorded, so stop finds no recorder to stop and the user is told.
            mRecorder.release();
            mRecorder = null;
            EUGeneralClass.ShowErrorToast(this, "Recording could not start!");
        }


    }

    //determine the current filename and path
    public void setFileNameAndPath() {

        File f;

        // Tries default_1, default_2 and so on. For example, with default_1.mp3 and default_2.mp3
        // already present, the loop ends on default_3.mp3.
        int count = 0;
        do {
            count++;

            mFileName = getString(R.string.default_file_name) + "_" + (count) + ".mp3";
            File newSDVoiceDirectory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC + File.separator+getString(R.string.app_foldername) +"/"+getString(R.string.voice_folder_name));
            // Creates the app's voice folder on first use so the recorder can write into it.
            if (!newSDVoiceDirectory.exists()) {
                newSDVoiceDirectory.mkdirs();
            }
            f = new File(newSDVoiceDirectory, mFileName);
            mFilePath = f.getAbsolutePath();

        } while (f.exists() && !f.isDirectory());
    }


    public void stopRecording() {


        // stop finalizes the file, and release frees the microphone; mRecorder is then nulled so
        // the stop and back paths see no active recording.
        mRecorder.stop();
        // Elapsed wall-clock duration of the recording, from just after start to this stop call.
        mElapsedMillis = (System.currentTimeMillis() - mStartingTimeMillis);
        mRecorder.release();

        if (mIncrementTimerTask != null) {
            mIncrementTimerTask.cancel();
            mIncrementTimerTask = null;
        }

        mRecorder = null;



        final Dialog dialog_rename = new Dialog(this);
        dialog_rename.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog_rename.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The dialog cannot be dismissed by touch or back, so the user must choose save or cancel.
        dialog_rename.setCancelable(false);
        dialog_rename.setContentView(R.layout.dialog_file_save);

        final Button savefile = dialog_rename.findViewById(R.id.save);
        final Button canclesavefile = dialog_rename.findViewById(R.id.cancel);
        final EditText txt_rename = dialog_rename.findViewById(R.id.filename);

        final TextView tv_error_msg = dialog_rename.findViewById(R.id.tv_error_msg);

        // Proposes a unique default name built from the current time in milliseconds.
        txt_rename.setText("Voice_"+ Calendar.getInstance().getTimeInMillis());

        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Forces the keyboard open for typing; the save and cancel handlers toggle it again to
        // close it.
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.SHOW_IMPLICIT);

        savefile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean error = false;
                // A name that is empty or only whitespace is rejected, and the dialog stays open.
                if (txt_rename.getText().toString().trim().length() == 0) {
                    tv_error_msg.setVisibility(View.VISIBLE);
                    tv_error_msg.setText("Enter file name");
                    error = true;
                }
                if (!error) {
                    File voiceFolder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC + File.separator+getString(R.string.app_foldername) +"/"+getString(R.string.voice_folder_name));
                    if (!voiceFolder.exists()) {
                        voiceFolder.mkdirs();
                    }

                    // Rejects a name already taken in the folder. Entering the recording's own
                    // name without .mp3 also lands here, because that file exists.
                    File file = new File(voiceFolder, txt_rename.getText().toString().trim() + ".mp3");
                    if(file.exists()){
                        tv_error_msg.setVisibility(View.VISIBLE);
                        tv_error_msg.setText("File name already exist. Enter another name to save code.");
                    } else {
                        dialog_rename.dismiss();

                        // The recording is renamed in place within the same folder, keeping the
                        // .mp3 extension.
                        File from = new File(voiceFolder,mFileName);
                        File to = new File(voiceFolder,txt_rename.getText().toString().trim()+".mp3");
                        // renameTo reports failure by returning false; the recording then stays
                        // under its numbered name, and the toast tells the user that name.
                        if (!from.renameTo(to)) {
                            EUGeneralClass.ShowErrorToast(VoiceRecordingActivity.this, "Could not use this name. Saved as " + mFileName);
                        }

                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        if (imm != null) {
                            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
                        }
                        VoiceRecordingActivity.this.finish();
                    }
                }
            }
        });

        canclesavefile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //delete the unsaved recording
                File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC + File.separator + getString(R.string.app_foldername) + "/" + getString(R.string.voice_folder_name)), mFileName);
                file.delete();
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
                }
                dialog_rename.dismiss();
                VoiceRecordingActivity.this.finish();
            }
        });


        dialog_rename.show();


    }


    private TimerTask mIncrementTimerTask = null;


    public interface OnTimerChangedListener {
        void onTimerChanged(int seconds);
    }

    long mElapsedMillis = 0;

    @Override
    protected void onResume() {
        super.onResume();
        AdMobConsent();
    }

    private void AdMobConsent(){
        // Ads are skipped when they were removed or the device is offline. EEA users get an ad
        // only after consent is stored; otherwise the consent process is started instead. Other
        // users go straight to AdsProcess.
        if (!FastSave.getInstance().getBoolean("REMOVE_ADS", false)) {

            if (EUGeneralClass.isOnline(VoiceRecordingActivity.this)) {
                if (FastSave.getInstance().getBoolean("EEA_USER", false)) {
                    if (FastSave.getInstance().getBoolean("ADS_CONSENT_SET", false)) {
                        AdsProcess();
                    } else {
                        EUGeneralClass.DoConsentProcess(VoiceRecordingActivity.this, VoiceRecordingActivity.this);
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


    private void AdsProcess(){

        // Even after consent, an ad is loaded only when this stored flag is true; otherwise the ad
        // layout is hidden.
        if(FastSave.getInstance().getBoolean("GOOGLE_PLAY_STORE_USER_ONLY", false)){
            //Load Normal Ad
            LoadAdMobBannerRectangleAd();
        }else {
            HideViews();
        }
    }

    private void HideViews(){
        // Looks the layout up here because this can run before LoadAdMobBannerRectangleAd has set
        // the field.
        rel_ad_layout = findViewById(R.id.ad_layout);
        rel_ad_layout.setVisibility(View.GONE);
    }



    private void LoadAdMobBannerRectangleAd(){
        Bundle extras = new Bundle();
        // The npa=1 extras ask AdMob for non-personalized ads; they are attached only when the
        // stored preference asks for them.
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

        AdView mAdViewNormalBanner = new AdView(this);
        mAdViewNormalBanner.setAdSize(AdSize.MEDIUM_RECTANGLE);
        mAdViewNormalBanner.setAdUnitId(EUGeneralHelper.ad_mob_banner_rectangle_ad_id);
        mAdViewNormalBanner.loadAd(banner_adRequest);
        // A new AdView is built on every resume; removing the old views first keeps only one ad in
        // the layout.
        rel_ad_layout.removeAllViews();
        rel_ad_layout.addView(mAdViewNormalBanner);

    }

    @Override
    public void onBackPressed() {
        // The back arrow routes here too, so both back paths run the cleanup in BackScreen.
        super.onBackPressed();
        BackScreen();
    }

    private void BackScreen(){
        // mRecorder is non-null only while recording, because stopRecording clears it. Leaving
        // mid-recording frees the microphone and deletes the unfinished file.
        if (mRecorder != null) {
            mRecorder.release();
            //remove saved file
            File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC + File.separator + getString(R.string.app_foldername) + "/" + getString(R.string.voice_folder_name)), mFileName);
            file.delete();
        }
        // Set on every exit through this path, after the recording cleanup.
        EUGeneralHelper.is_show_open_ad = true;
        this.finish();
    }
}
