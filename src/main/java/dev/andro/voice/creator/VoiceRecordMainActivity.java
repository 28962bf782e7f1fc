/*
 * Lists the voice files stored in a public Music subfolder, newest first, in a RecyclerView, and
 * sends taps either to the recording screen or back out of the activity, showing an AdMob
 * interstitial first when the stored flags allow it. onCreate makes sure the folder exists, finds
 * the views and wires the listeners. onResume clears the list, rescans the folder, builds a new
 * adapter and re-runs the consent and ad checks. The field action_name holds the pending
 * navigation, so NextScreen knows whether to finish or open recording once an ad closes, fails, or
 * was never ready. ad_mob_interstitial is filled by the async load callback and cleared once the
 * ad has shown.
 */
package dev.andro.voice.creator;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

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

import dev.andro.voice.creator.adapter.VoiceNoteAdapter;
import dev.andro.voice.creator.classes.HelpClass;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;

/**
 * Ad decisions read FastSave flags: ads run only when GOOGLE_PLAY_STORE_USER_ONLY is true and
 * REMOVE_ADS is false, and EEA users also need ADS_CONSENT_SET.
 */
public class VoiceRecordMainActivity extends AppCompatActivity {

    ImageView img_back, img_record;
    Animation anim_image_add, push_animation;
    /**
     * Static handle to the latest instance, assigned in onCreate, so other classes can reach this
     * activity.
     */
    public static Activity voice_record_main_activity;
    File destination, audio_path;
    boolean isPresent;
    RelativeLayout rel_ad_layout, rl_record;
    VoiceNoteAdapter voiceNoteAdapter;
    RecyclerView rv_data;

    AdRequest banner_adRequest, interstitial_adRequest;
    InterstitialAd ad_mob_interstitial;
    /**
     * Starts as "back" and is overwritten by every tap before any ad is shown, so the ad callbacks
     * resume the right action.
     */
    String action_name = "back";
    String BACK = "back";
    String RECORDING_SCREEN = "recording_screen";

    /**
     * One list is reused for the life of the activity; the adapter is given this list, and
     * onResume empties and refills it.
     */
    ArrayList<HelpClass> data = new ArrayList<>();

    File[] listFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_voice_note);

        voice_record_main_activity = this;

        push_animation = AnimationUtils.loadAnimation(this, R.anim.view_push);

        createFolder();

        img_back = findViewById(R.id.iv_back);
        img_record = findViewById(R.id.iv_record);
        rl_record = findViewById(R.id.rl_record);
        rv_data = findViewById(R.id.rv_data);


        // Shrinks to 90% about the view's centre in 400 ms and grows back on the reverse pass, so
        // one full pulse takes 800 ms and repeats until cancelled.
        anim_image_add = new ScaleAnimation(
                1f, 0.90f, // Start and end values for the X axis scaling
                1f, 0.90f, // Start and end values for the Y axis scaling
                Animation.RELATIVE_TO_SELF, 0.5f, // Pivot point of X scaling
                Animation.RELATIVE_TO_SELF, 0.5f); // Pivot point of Y scaling

        anim_image_add.setDuration(400);
        anim_image_add.setInterpolator(new LinearInterpolator());
        anim_image_add.setRepeatCount(Animation.INFINITE); // Repeat animation infinitely
        anim_image_add.setRepeatMode(Animation.REVERSE); // Reverse direction on each repeat

        // Built the same way as the mounted-storage destination in createFolder, so in that case
        // the scan reads the folder created there.
        audio_path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC + File.separator + getString(R.string.app_foldername) + "/" + getString(R.string.voice_folder_name));

        clickListener();
    }

    /**
     * Falls back to app-private storage when external storage is not mounted; mkdirs creates the
     * app folder and the voice subfolder in one call.
     */
    private void createFolder() {
        isPresent = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
        if (isPresent) {
            destination = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC + File.separator + getString(R.string.app_foldername) + "/" + getString(R.string.voice_folder_name));
            if (!destination.exists()) {
                destination.mkdirs();
            }
        } else {
            // getDir takes a plain name, without path separators.
            destination = getDir(getString(R.string.voice_folder_name), MODE_PRIVATE);
        }
    }

    /**
     * If audio_path is not a directory, neither the list nor the view visibility changes, so the
     * list stays empty after onResume clears it.
     */
    public void getFromSdcard() {
        File folder = audio_path;
        if (folder.isDirectory()) {
            listFile = folder.listFiles();
            if (listFile != null) {
                // Sorting only matters with two or more entries; Arrays.asList writes through to
                // the array, so sorting the list reorders listFile itself.
                if (listFile.length > 1) {
                    // Newest files first
                    Collections.sort(Arrays.asList(listFile), new Comparator<File>() {
                        @Override
                        public int compare(File f1, File f2) {
                            // Descending by modification time: f1 at 1000 and f2 at 2000 gives 1,
                            // so f1 goes after f2 and the newer file comes first; equal times give
                            // 0.
                            long result = f2.lastModified() == f1.lastModified() ? 0 : f2.lastModified() < f1.lastModified() ? -1 : 1;
                            return (int) result;
                        }
                    });
                }
            }
            // A non-empty folder shows the list and the record button and hides the empty-state
            // panel rl_record; an empty or unreadable folder does the opposite.
            if (listFile != null && listFile.length > 0) {
                rv_data.setVisibility(View.VISIBLE);
                rl_record.setVisibility(View.GONE);
                img_record.setVisibility(View.VISIBLE);
                for (int i = 0; i < listFile.length; i++) {
                    // Only regular files become rows, so subdirectories in the folder are skipped.
                    if (listFile[i].isFile()) {
                        HelpClass hc = new HelpClass();
                        hc.setVoiceFilePath(listFile[i].getAbsolutePath());
                        data.add(hc);
                    }
                }
            } else {
                rv_data.setVisibility(View.INVISIBLE);
                rl_record.setVisibility(View.VISIBLE);
                img_record.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Called after getFromSdcard in onResume, so each new adapter starts with the freshly scanned
     * data list.
     */
    private void setAdapter() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        rv_data.setHasFixedSize(true);
        rv_data.setLayoutManager(linearLayoutManager);
        voiceNoteAdapter = new VoiceNoteAdapter(this, data);
        rv_data.setAdapter(voiceNoteAdapter);
    }

    private void clickListener() {

        // Both record entry points run the same logic; action_name is set first because the ad
        // path continues through NextScreen.
        img_record.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                view.startAnimation(push_animation);
                action_name = RECORDING_SCREEN;

                // Goes straight to recording unless this is a Play Store user with ads enabled;
                // only then may an interstitial come first.
                if (FastSave.getInstance().getBoolean("GOOGLE_PLAY_STORE_USER_ONLY", false)) {
                    if (!FastSave.getInstance().getBoolean("REMOVE_ADS", false)) {
                        ShowAdMobInterstitialAd();
                    } else {
                        VoiceRecordingScreen();
                    }
                } else {
                    VoiceRecordingScreen();
                }
            }
        });

        rl_record.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                view.startAnimation(push_animation);
                action_name = RECORDING_SCREEN;

                if (FastSave.getInstance().getBoolean("GOOGLE_PLAY_STORE_USER_ONLY", false)) {
                    if (!FastSave.getInstance().getBoolean("REMOVE_ADS", false)) {
                        ShowAdMobInterstitialAd();
                    } else {
                        VoiceRecordingScreen();
                    }
                } else {
                    VoiceRecordingScreen();
                }
            }
        });

        // Routes through onBackPressed so the on-screen back button follows the same
        // ad-then-finish path as the system back.
        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                view.startAnimation(push_animation);
                onBackPressed();

            }
        });

    }

    @Override
    protected void onResume() {
        // Rescanning on every resume picks up files recorded on the recording screen; clearing
        // first stops existing rows from being added twice.
        super.onResume();

        if (data != null) {
            data.clear();
        }
        getFromSdcard();
        setAdapter();

        // Re-evaluated on each resume, which also requests a fresh interstitial after the previous
        // one was used.
        AdMobConsent();
    }

    /**
     * Removed ads or no connection hide the ad area; an EEA user without consent is handed to
     * EUGeneralClass.DoConsentProcess and no ads load here; everyone else goes on to AdsProcess.
     */
    private void AdMobConsent() {
        if (!FastSave.getInstance().getBoolean("REMOVE_ADS", false)) {
            if (EUGeneralClass.isOnline(this)) {
                if (FastSave.getInstance().getBoolean("EEA_USER", false)) {
                    if (FastSave.getInstance().getBoolean("ADS_CONSENT_SET", false)) {
                        AdsProcess();
                    } else {
                        //EEA User but not set consent So Need to Set Consent First.
                        EUGeneralClass.DoConsentProcess(this, this);
                    }
                } else {
                    //NOT a EEA User, So No Need for Set Consent Process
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
     * Loads both ad types only for Play Store users and otherwise hides the ad area.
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
     * The layout is looked up again here because onCreate never assigns rel_ad_layout.
     */
    private void HideViews() {
        rel_ad_layout = findViewById(R.id.ad_layout);
        rel_ad_layout.setVisibility(View.GONE);
    }

    /* AD MOB */

    private void LoadAdMobBannerAd() {
        // The AdMob "npa" extra asks for non-personalized ads; it is attached only when
        // SHOW_NON_PERSONALIZE_ADS is set.
        Bundle extras = new Bundle();
        extras.putString("npa", "1");
        if (FastSave.getInstance().getBoolean("SHOW_NON_PERSONALIZE_ADS", false)) {
            banner_adRequest = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras).build();
        } else {
            banner_adRequest = new AdRequest.Builder().build();
        }
        rel_ad_layout = findViewById(R.id.ad_layout);
        rel_ad_layout.setVisibility(View.VISIBLE);
        AdView mAdView = new AdView(this);
        mAdView.setAdSize(getAdSize());
        mAdView.setAdUnitId(EUGeneralHelper.ad_mob_banner_ad_id);
        mAdView.loadAd(banner_adRequest);
        // Removing old children first keeps repeated resumes from stacking several banners in the
        // layout.
        rel_ad_layout.removeAllViews();
        rel_ad_layout.addView(mAdView);
    }

    private AdSize getAdSize() {
        // Anchored adaptive banner sized to the current screen width in dp.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, getResources().getConfiguration().screenWidthDp);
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
            // Loading is asynchronous: ad_mob_interstitial stays null until onAdLoaded, and a
            // failed load resets it to null so a tap goes straight on through NextScreen.
            InterstitialAd.load(this, EUGeneralHelper.ad_mob_interstitial_ad_id, interstitial_adRequest, new InterstitialAdLoadCallback() {
                        @Override
                        public void onAdLoaded(InterstitialAd interstitialAd) {
                            ad_mob_interstitial = interstitialAd;
                        }

                        @Override
                        public void onAdFailedToLoad(LoadAdError loadAdError) {
                            ad_mob_interstitial = null;
                        }
                    }
            );
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        // No super call: every path below ends in BackScreen, which finishes the activity, after
        // the ad closes when one is shown.
        action_name = BACK;

        // action_name is set to BACK just before this, so if an interstitial shows, its dismissal
        // callback finishes the activity.
        if (FastSave.getInstance().getBoolean("GOOGLE_PLAY_STORE_USER_ONLY", false)) {
            if (!FastSave.getInstance().getBoolean("REMOVE_ADS", false)) {
                ShowAdMobInterstitialAd();
            } else {
                BackScreen();
            }
        } else {
            BackScreen();
        }
    }

    /**
     * The ad shows only when one is loaded and the app process is at least STARTED; otherwise
     * NextScreen runs at once, so a tap never waits for an ad.
     */
    private void ShowAdMobInterstitialAd() {
        if (ad_mob_interstitial != null) {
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

            // Dismissal and show failure both continue to NextScreen, so navigation happens only
            // after the ad is finished with.
            ad_mob_interstitial.setFullScreenContentCallback(new FullScreenContentCallback() {
                @Override
                public void onAdDismissedFullScreenContent() {
                    Log.e("TAG", "The ad was dismissed.");
                    NextScreen();
                }

                @Override
                public void onAdFailedToShowFullScreenContent(AdError adError) {
                    Log.e("TAG", "The ad failed to show.");
                    NextScreen();
                }

                @Override
                public void onAdShowedFullScreenContent() {
                    // Clearing the reference once shown stops the same ad from being shown again;
                    // a new one is loaded on the next onResume.
                    ad_mob_interstitial = null;
                    Log.e("TAG", "The ad was shown.");
                }
            });
        }
        ad_mob_interstitial.show(VoiceRecordMainActivity.this);
        // Clears EUGeneralHelper.is_show_open_ad while the interstitial is in use; BackScreen sets
        // it back to true.
        EUGeneralHelper.is_show_open_ad = false;
    }

    private void NextScreen() {
        // Matches against the two constants, which are the only values action_name is given; any
        // other value would do nothing.
        if (action_name.equalsIgnoreCase(BACK)) {
            BackScreen();
        } else if (action_name.equalsIgnoreCase(RECORDING_SCREEN)) {
            VoiceRecordingScreen();
        }
    }

    /**
     * Sets the flag back to true before closing, and finish ends this activity rather than going
     * through the default back handling.
     */
    private void BackScreen() {
        EUGeneralHelper.is_show_open_ad = true;
        finish();
    }

    /**
     * This activity is not finished, so returning from recording triggers onResume and the list is
     * rescanned.
     */
    private void VoiceRecordingScreen() {
        Intent recordingIntent = new Intent(this, VoiceRecordingActivity.class);
        startActivity(recordingIntent);
    }
}
