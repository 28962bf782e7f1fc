/*
 * Lets the user pick two audio files, trim each one, and mix them into a single MP3 with FFmpeg,
 * then opens the result in AudioPreviewActivity. Each slot chains two activity results.
 * MusicListActivity returns a path under request code 101 or 102. That path goes to
 * AudioCutterActivity under 1001 or 1002, and the cut path it returns fills path1 or path2. The
 * merge button builds an amix command that writes to savedPath, and MyRxFFmpegSubscriber handles
 * the outcome. Leaving the screen, by back or after a successful merge, may first show an
 * interstitial, and the shared field action_name tells NextScreen where to go once the ad closes.
 */
package dev.andro.voice.creator;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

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
import java.util.Calendar;

public class MergeAudioActivity extends AppCompatActivity {

    String TAG = "MergeAudio";
    ImageView img_back;
    Animation push_animation;
    RelativeLayout rltv_music1, rltv_music2;
    ImageView img_merge;
    /**
     * Replaced by a new subscriber on every merge click, so only the latest run's callbacks are
     * kept here.
     */
    MyRxFFmpegSubscriber myRxFFmpegSubscriber;
    TextView txt1, txt2;
    /**
     * Paths of the cut audios returned by AudioCutterActivity for slot 1 and slot 2; both stay
     * null until a cut succeeds.
     */
    String path1, path2;
    ProgressDialog progressDialog;
    /**
     * The .Temp folder under the app's Music folder; it is emptied through
     * AppConstant.deleteRecursive only after a merge finishes.
     */
    File parentDirFile;
    String savedPath;

    /**
     * Static handle to the most recently created instance, assigned in onCreate.
     */
    public static Activity merge_audio_activity;

    // For Ad Mob Ad //
    InterstitialAd ad_mob_interstitial;
    AdRequest interstitial_adRequest;
    AdRequest banner_adRequest;
    /**
     * Destination used by NextScreen after an interstitial closes; compared case-insensitively
     * against BACK and AUDIO_PREVIEW, and starts as BACK.
     */
    String action_name = "back";
    String BACK = "back";
    String AUDIO_PREVIEW = "audio_preview";
    RelativeLayout rel_ad_layout;
    // For Ad Mob Ad //

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_merge_audio);

        merge_audio_activity = this;

        push_animation = AnimationUtils.loadAnimation(this, R.anim.view_push);

        img_back = findViewById(R.id.iv_back);
        rltv_music1 = findViewById(R.id.rltv_music1);
        rltv_music2 = findViewById(R.id.rltv_music2);
        img_merge = findViewById(R.id.iv_merge);
        txt1 = findViewById(R.id.txt1);
        txt2 = findViewById(R.id.txt2);


        // Only the path is built here; this screen never creates the folder.
        parentDirFile = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC + File.separator + getString(R.string.app_foldername) + File.separator + ".Temp");
        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle("Voice Creator");
        progressDialog.setMessage("Merge Audio...");
        // Not cancelable, so the dialog stays up until onFinish, onCancel or onError dismisses it.
        progressDialog.setCancelable(false);

        // Back
        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.startAnimation(push_animation);
                onBackPressed();
            }
        });

        // Audio 1
        rltv_music1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.startAnimation(push_animation);
                // Clearing this flag makes back on MusicListActivity finish at once, without an
                // interstitial.
                EUGeneralHelper.is_from_start = false;
                Intent iv_music = new Intent(MergeAudioActivity.this, MusicListActivity.class);
                // Code 101 marks slot 1; onActivityResult forwards the picked path to the cutter
                // under 1001.
                startActivityForResult(iv_music, 101);
            }
        });

        // Audio 2
        rltv_music2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.startAnimation(push_animation);
                EUGeneralHelper.is_from_start = false;
                Intent iv_music = new Intent(MergeAudioActivity.this, MusicListActivity.class);
                startActivityForResult(iv_music, 102);
            }
        });

        // Merged files are written to this folder; it is created on first use.
        File folder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC + File.separator + getString(R.string.app_foldername) + File.separator + getString(R.string.merge_audio_folder_name));
        if (!folder.exists()) {
            folder.mkdirs();
        }

        // The name is fixed once per onCreate as Merge_<current millis>.mp3, so every merge run
        // from this instance writes to the same savedPath; -y lets a retry overwrite it.
        String audioName = "Merge_" + String.valueOf(Calendar.getInstance().getTimeInMillis());
        File newFile = new File(folder, audioName + ".mp3");
        savedPath = newFile.getAbsolutePath();

        img_merge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both slots need a cut audio; an empty slot or a failed cut leaves its path null.
                if (path1 == null || path2 == null) {
                    Toast.makeText(MergeAudioActivity.this, "Select both audios", Toast.LENGTH_SHORT).show();
                    return;
                }
                // -y overwrites an existing output. [0:0] and [1:0] take the first stream of each
                // input, and with duration=longest the mix lasts as long as the longer input. For
                // example, clips of 10 s and 25 s give a 25 s file.
                String[] complexCommand = {"-ffmpeg", "-y", "-i", path1, "-i", path2, "-filter_complex", "[0:0][1:0] amix=inputs=2:duration=longest", "-preset", "veryfast", savedPath};
                // The dialog is shown before subscribing, so a fast callback still finds a dialog
                // to dismiss.
                progressDialog.show();
                myRxFFmpegSubscriber = new MyRxFFmpegSubscriber();
                RxFFmpegInvoke.getInstance().runCommandRxJava(complexCommand).subscribe(myRxFFmpegSubscriber);
            }
        });

    }

    /**
     * Only onFinish moves on. Cancel and error just dismiss the dialog and keep path1 and path2,
     * so the user can press merge again.
     */
    public class MyRxFFmpegSubscriber extends RxFFmpegSubscriber {

        @Override
        public void onFinish() {
            Log.e(TAG, "SUCCESS with output : ");
            progressDialog.dismiss();
            AppConstant.deleteRecursive(parentDirFile);
            // Set before the ad decision, so that NextScreen, when it runs after the ad, opens the
            // preview instead of going back.
            action_name = AUDIO_PREVIEW;
            // For Ad Mob Ad //
            if (FastSave.getInstance().getBoolean("GOOGLE_PLAY_STORE_USER_ONLY", false)) {
                if (!FastSave.getInstance().getBoolean("REMOVE_ADS", false)) {
                    ShowAdMobInterstitialAd();
                } else {
                    AudioPreviewScreen();
                }
            } else {
                AudioPreviewScreen();
            }
            // For Ad Mob Ad //
        }

        @Override
        public void onProgress(final int progress, final long progressTime) {
            Log.d(TAG, "progress : " + progress);
        }

        @Override
        public void onCancel() {
            Log.d(TAG, "process cancel : ");
            progressDialog.dismiss();
        }

        @Override
        public void onError(final String message) {
            Log.d(TAG, "FAILED with output : " + message);
            progressDialog.dismiss();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Routing: 101 and 102 carry a picked path on to the cutter, and 1001 and 1002 carry the
        // cut path into the matching slot.
        if (requestCode == 101 && data != null) { // Audio 1
            if (resultCode == RESULT_OK) {
                String path = data.getStringExtra("audiopath");
                AudioCutterDisplay(path, 1001);
            }
        } else if (requestCode == 102 && data != null) {// Audio 2
            String path = data.getStringExtra("audiopath");
            AudioCutterDisplay(path, 1002);
        } else if (requestCode == 1001 && data != null) { // Audio 1
            // The chained assignment stores the extra even when it is null, so a cut that returns
            // no path clears a slot that was filled earlier, and the merge button then refuses to
            // run.
            String cutpath = path1 = data.getStringExtra("cutaudiopath");
            if (cutpath != null) {
                File f = new File(cutpath);
                txt1.setText(f.getName());
            } else {
                Toast.makeText(this, "Select another audio", Toast.LENGTH_SHORT).show();
            }
        } else if (requestCode == 1002 && data != null) { // Audio 2
            String cutpath = path2 = data.getStringExtra("cutaudiopath");
            if (cutpath != null) {
                File f = new File(cutpath);
                txt2.setText(f.getName());
            } else {
                Toast.makeText(this, "Select another audio", Toast.LENGTH_SHORT).show();
            }
        } else {
            // Every other case ends up here, including null data. For example, backing out of
            // MusicListActivity returns no data under 101 and closes this screen.
            finish();
        }
    }

    /**
     * The request code passed in comes back with the cutter's result and picks which slot to fill;
     * the "From" extra tells the cutter that it was opened by the merge flow.
     */
    private void AudioCutterDisplay(String path, int requestCode) {
        Intent iv_audiocutter = new Intent(this, AudioCutterActivity.class);
        iv_audiocutter.putExtra("SelectedAudio", path);
        iv_audiocutter.putExtra("From", "Merge");
        startActivityForResult(iv_audiocutter, requestCode);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // For Ad Mob Ad //
        AdMobConsent();
        // For Ad Mob Ad //
    }

    // For Ad Mob Ad //
    private void AdMobConsent() {
        // REMOVE_ADS set, or no network, hides the ad area. EEA users without stored consent go
        // through DoConsentProcess instead of loading ads. All other users load ads.
        if (!FastSave.getInstance().getBoolean("REMOVE_ADS", false)) {
            if (EUGeneralClass.isOnline(MergeAudioActivity.this)) {
                if (FastSave.getInstance().getBoolean("EEA_USER", false)) {
                    if (FastSave.getInstance().getBoolean("ADS_CONSENT_SET", false)) {
                        AdsProcess();
                    } else {
                        EUGeneralClass.DoConsentProcess(MergeAudioActivity.this, MergeAudioActivity.this);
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

    private void AdsProcess() {
        // Ads load only for Play Store users; others get the ad area hidden.
        if (FastSave.getInstance().getBoolean("GOOGLE_PLAY_STORE_USER_ONLY", false)) {
            LoadAdMobBannerRectangleAd();
            LoadAdMobInterstitialAd();
        } else {
            HideViews();
        }
    }

    private void HideViews() {
        rel_ad_layout = findViewById(R.id.ad_layout);
        rel_ad_layout.setVisibility(View.GONE);
    }

    private void LoadAdMobBannerRectangleAd() {
        Bundle extras = new Bundle();
        // "npa" = "1" is the AdMob extra that asks for non-personalized ads; the bundle is
        // attached only when SHOW_NON_PERSONALIZE_ADS is true.
        extras.putString("npa", "1");
        if (FastSave.getInstance().getBoolean("SHOW_NON_PERSONALIZE_ADS", false)) {
            banner_adRequest = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras).build();
        } else {
            banner_adRequest = new AdRequest.Builder().build();
        }

        rel_ad_layout = findViewById(R.id.ad_layout);
        rel_ad_layout.setVisibility(View.VISIBLE);
        AdView ad_mob_banner_rectangle = new AdView(this);
        ad_mob_banner_rectangle.setAdSize(AdSize.MEDIUM_RECTANGLE);
        ad_mob_banner_rectangle.setAdUnitId(EUGeneralHelper.ad_mob_banner_rectangle_ad_id);
        ad_mob_banner_rectangle.loadAd(banner_adRequest);
        // The old banner is removed first, so repeated resumes do not stack banners in the layout.
        rel_ad_layout.removeAllViews();
        rel_ad_layout.addView(ad_mob_banner_rectangle);
    }

    private void LoadAdMobInterstitialAd() {
        try {
            Bundle extras = new Bundle();
            extras.putString("npa", "1");
            if (FastSave.getInstance().getBoolean("SHOW_NON_PERSONALIZE_ADS", false)) {
                interstitial_adRequest = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras).build();
            } else {
                interstitial_adRequest = new AdRequest.Builder().build();
            }
            // Loading is asynchronous. The field is set on success and cleared on failure, and
            // ShowAdMobInterstitialAd falls back to NextScreen while it is null.
            InterstitialAd.load(this, EUGeneralHelper.ad_mob_interstitial_ad_id, interstitial_adRequest,
                    new InterstitialAdLoadCallback() {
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
        // Back always routes to BackScreen, directly or through NextScreen once an ad closes.
        action_name = BACK;
        // For Ad Mob Ad //
        if (FastSave.getInstance().getBoolean("GOOGLE_PLAY_STORE_USER_ONLY", false)) {
            if (!FastSave.getInstance().getBoolean("REMOVE_ADS", false)) {
                ShowAdMobInterstitialAd();
            } else {
                BackScreen();
            }
        } else {
            BackScreen();
        }
        // For Ad Mob Ad //
    }

    private void ShowAdMobInterstitialAd() {
        if (ad_mob_interstitial != null) {
            // The ad is shown only while the app process is at least STARTED; otherwise the screen
            // moves on at once.
            if (ProcessLifecycleOwner.get().getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED)) {
                DisplayInterstitialAd();
            } else {
                NextScreen();
            }
        } else {
            NextScreen();
        }
    }

    private void DisplayInterstitialAd() {
        if (ad_mob_interstitial != null) {
            // Dismissal, or a failure to show, moves on through NextScreen.
            ad_mob_interstitial.setFullScreenContentCallback(
                    new FullScreenContentCallback() {
                        @Override
                        public void onAdDismissedFullScreenContent() {
                            Log.e("TAG", "The ad was dismissed.");
                            NextScreen();
                        }

                        @Override
                        public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                            Log.e("TAG", "The ad failed to show.");
                            NextScreen();
                        }

                        @Override
                        public void onAdShowedFullScreenContent() {
                            // Cleared once shown, so the same ad is not offered twice; the next
                            // one comes from the load on the next resume.
                            ad_mob_interstitial = null;
                            Log.e("TAG", "The ad was shown.");
                        }
                    });
        }
        ad_mob_interstitial.show(MergeAudioActivity.this);
        // Set to false while the interstitial is up; BackScreen sets it back to true.
        EUGeneralHelper.is_show_open_ad = false;
    }

    private void NextScreen() {
        // action_name only ever holds BACK or AUDIO_PREVIEW here; any other value would make this
        // do nothing.
        if (action_name.equalsIgnoreCase(BACK)) {
            BackScreen();
        } else if (action_name.equalsIgnoreCase(AUDIO_PREVIEW)) {
            AudioPreviewScreen();
        }
    }

    private void BackScreen() {
        // Sets is_show_open_ad back to true before finishing, undoing the false set when an
        // interstitial was shown.
        EUGeneralHelper.is_show_open_ad = true;
        finish();
    }

    /**
     * The preview receives savedPath under "audiopath". This screen finishes, so going back from
     * the preview does not return here. PreviewFromCreation is cleared before the preview starts.
     */
    private void AudioPreviewScreen() {
        AudioPreviewActivity.PreviewFromCreation = false;
        Intent audioPreviewIntent = new Intent(this, AudioPreviewActivity.class);
        audioPreviewIntent.putExtra("audiopath", savedPath);
        startActivity(audioPreviewIntent);
        finish();
    }
    // For Ad Mob Ad //
}
