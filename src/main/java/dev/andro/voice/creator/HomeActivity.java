/*
 * Serves as the app's home menu: five animated image buttons either open a feature screen directly
 * or open a system media picker first, with an AdMob interstitial shown in between unless the
 * stored REMOVE_ADS flag is true. Each tap stores its destination in action_name, and NextScreen
 * later reads that value, either right away or from the interstitial's close callback, so the ad
 * and the navigation share that one field. On every resume, AdMobConsent checks stored flags,
 * connectivity and consent, then either hides the native ad area or reloads both the native and
 * interstitial ads. Picker results come back through onActivityResult as a Uri, which is held in a
 * field and forwarded to the cutter or extractor screen.
 */
package dev.andro.voice.creator;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.appizona.yehiahd.fastsave.FastSave;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.thekhaeng.pushdownanim.PushDownAnim;

/**
 * Home screen that routes to the audio tools and owns the lifecycle of its native and interstitial
 * ads.
 */
public class HomeActivity extends AppCompatActivity {

    /**
     * Static reference set in onCreate. AdMobConsent passes it to EUGeneralClass.DoConsentProcess.
     */
    public static Activity home_activity;

    // ********************* Ad Requests ********************

    AdRequest native_ad_request, interstitial_adRequest;
    /**
     * Stays null until LoadInterstitialAd runs, which happens only on the AdsProcess path;
     * ShowInterstitialAd treats null as "no ad" and navigates at once.
     */
    InterstitialAd ad_mob_interstitial;

    ImageView btnvoice_record;
    ImageView btnextractaudio;
    ImageView btnrapmusic;
    ImageView btnmp3merger;
    ImageView btnmp3croping;

    /**
     * Holds the media Uri chosen in the picker between onActivityResult and the display method
     * that forwards it.
     */
    Uri uri;

    /**
     * Pending destination, compared case-insensitively against the constants below by NextScreen;
     * it starts as BACK.
     */
    String action_name = "back";
    String BACK = "back";
    String VOICE_RECORD = "voice_record";
    String EXTRACT_AUDIO = "extract_audio";
    String RAP_MUSIC = "rap_music";
    String MP3_MERGER = "mp3_merger";
    String AUDIO_CUTTER = "audio_cutter";

    // ************************* Native Ads **********************************

    RelativeLayout rel_native_ad;
    /**
     * Kept so onPause and onDestroy can release the native ad.
     */
    UnifiedNativeAd unified_native_ad;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        home_activity = this;

        btnvoice_record = findViewById(R.id.btnvoice_record);
        btnextractaudio = findViewById(R.id.btnextractaudio);
        btnrapmusic = findViewById(R.id.btnrapmusic);
        btnmp3merger = findViewById(R.id.btnmp3merger);
        btnmp3croping = findViewById(R.id.btnmp3croping);

        // Each button shrinks by a fixed 10 dp, taking 50 ms to press and 125 ms to release, and
        // all five share one listener that tells them apart by identity.
        PushDownAnim.setPushDownAnimTo(btnvoice_record, btnextractaudio, btnrapmusic, btnmp3merger, btnmp3croping)
                .setScale(PushDownAnim.MODE_STATIC_DP, 10f)
                .setDurationPush(50L)
                .setDurationRelease(125L)
                .setInterpolatorPush(PushDownAnim.DEFAULT_INTERPOLATOR)
                .setInterpolatorRelease(PushDownAnim.DEFAULT_INTERPOLATOR)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Record, rap and merge go straight to the interstitial gate;
                        // extract-audio and cutter open a picker first and pass through the gate
                        // only after a file is chosen in onActivityResult.
                        if (view == btnvoice_record) {
                            action_name = VOICE_RECORD;
                            if (!FastSave.getInstance().getBoolean("REMOVE_ADS", false)) {
                                ShowInterstitialAd();
                            } else {
                                VoiceRecordScreen();
                            }

                        } else if (view == btnextractaudio) {
                            action_name = EXTRACT_AUDIO;
                            ExtractAudioScreen();
                        } else if (view == btnrapmusic) {
                            action_name = RAP_MUSIC;
                            if (!FastSave.getInstance().getBoolean("REMOVE_ADS", false)) {
                                ShowInterstitialAd();
                            } else {
                                AutoRapScreen();
                            }
                        } else if (view == btnmp3merger) {
                            action_name = MP3_MERGER;
                            if (!FastSave.getInstance().getBoolean("REMOVE_ADS", false)) {
                                ShowInterstitialAd();
                            } else {
                                MergeScreen();
                            }
                        } else if (view == btnmp3croping) {
                            action_name = AUDIO_CUTTER;
                            AudioCutterScreen();
                        }
                    }
                });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to this screen, so ads are fetched again after the user comes back
        // from a feature screen.
        AdMobConsent();
    }

    // ***************************** Ads Consent **********************************

    private void AdMobConsent() {
        // Order of checks: ads removed or offline hides the ad area; an EEA user without stored
        // consent goes to the consent flow; every other case loads ads.
        if (!FastSave.getInstance().getBoolean("REMOVE_ADS", false)) {
            if (EUGeneralClass.isOnline(HomeActivity.this)) {
                if (FastSave.getInstance().getBoolean("EEA_USER", false)) {
                    if (FastSave.getInstance().getBoolean("ADS_CONSENT_SET", false)) {
                        AdsProcess();
                    } else {
                        // Passes this instance twice, once directly and once through the static
                        // field set in onCreate.
                        EUGeneralClass.DoConsentProcess(HomeActivity.this, home_activity);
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

    // ***************** Ads Process *****************

    private void AdsProcess() {
        // The flag defaults to false, so ads load only when it has been stored as true; otherwise
        // the native ad area is hidden.
        if (FastSave.getInstance().getBoolean("GOOGLE_PLAY_STORE_USERS_ONLY", false)) {
            LoadUnifiedNativeAd();
            LoadInterstitialAd();
        } else {
            HideViews();
        }
    }

    // *************** Hide the native ad layout **************

    private void HideViews() {
        // The layout is looked up on each call, because rel_native_ad is assigned only here.
        rel_native_ad = findViewById(R.id.ad_layout);
        rel_native_ad.setVisibility(View.GONE);
    }

    // ************************* Native Ads Process *********************************

    private void LoadUnifiedNativeAd() {

        // The native ad unit id is read from EUGeneralHelper at load time.
        AdLoader.Builder unified_native_ad_Loader = new AdLoader.Builder(
                HomeActivity.this,
                EUGeneralHelper.ad_mob_native_ad_id
        );

        unified_native_ad_Loader.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
            @Override
            public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {

                // The template is inflated with no parent, and the frame is cleared before adding
                // it, so repeated loads on each resume replace the old ad instead of stacking.
                FrameLayout ad_frame = findViewById(R.id.native_ad_layout);
                UnifiedNativeAdView native_ad = (UnifiedNativeAdView) getLayoutInflater().inflate(R.layout.native_ad_unified, null);
                PopulateUnifiedNativeAdView(unifiedNativeAd, native_ad);
                ad_frame.removeAllViews();
                ad_frame.addView(native_ad);

            }
        });

        // Video creatives in the native ad start muted.
        VideoOptions videoOptions = new VideoOptions.Builder().setStartMuted(true).build();
        NativeAdOptions nativeAdOptions = new NativeAdOptions.Builder()
                .setVideoOptions(videoOptions)
                .build();

        unified_native_ad_Loader.withNativeAdOptions(nativeAdOptions);

        AdLoader adLoader = unified_native_ad_Loader.withAdListener(new AdListener() {

            @Override
            public void onAdFailedToLoad(int errorCode) {
                // A failure is only logged, and the frame keeps whatever it showed before.
                Log.e("Unified Native:", "Failed to load native ad!");
            }

        }).build();

        Bundle bundle = new Bundle();
        // The "npa" extra set to "1" asks AdMob for non-personalized ads; the bundle is attached
        // only when SHOW_NON_PERSONALIZE_ADS is true.
        bundle.putString("npa", "1");

        if (FastSave.getInstance().getBoolean("SHOW_NON_PERSONALIZE_ADS", false)) {
            native_ad_request = new AdRequest.Builder()
                    .addNetworkExtrasBundle(AdMobAdapter.class, bundle)
                    .build();
        } else {
            native_ad_request = new AdRequest.Builder()
                    .build();
        }

        adLoader.loadAd(native_ad_request);
    }

    private void PopulateUnifiedNativeAdView(UnifiedNativeAd nativeAd, UnifiedNativeAdView adView) {

        // Saving the loaded ad here is what lets onPause and onDestroy destroy it later.
        unified_native_ad = nativeAd;
        VideoController vc = nativeAd.getVideoController();

        // The video callback adds nothing beyond the superclass behaviour.
        vc.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
            @Override
            public void onVideoEnd() {
                super.onVideoEnd();
            }
        });

        View ad_app_icon = adView.findViewById(R.id.ad_app_icon);
        View ad_headline = adView.findViewById(R.id.ad_headline);
        View ad_body = adView.findViewById(R.id.ad_body);
        View ad_stars = adView.findViewById(R.id.ad_stars);
        View ad_price = adView.findViewById(R.id.ad_price);
        View ad_store = adView.findViewById(R.id.ad_store);
        View ad_advertiser = adView.findViewById(R.id.ad_advertiser);
        View ad_call_to_action = adView.findViewById(R.id.ad_call_to_action);

        // Registering each asset view tells the SDK which views belong to which ad fields, so it
        // can attribute clicks on them.
        adView.setIconView(ad_app_icon);
        adView.setHeadlineView(ad_headline);
        adView.setBodyView(ad_body);
        adView.setStarRatingView(ad_stars);
        adView.setPriceView(ad_price);
        adView.setStoreView(ad_store);
        adView.setAdvertiserView(ad_advertiser);
        adView.setCallToActionView(ad_call_to_action);

        MediaView mainMediaView = adView.findViewById(R.id.ad_media);
        adView.setMediaView(mainMediaView);

        // The media view renders the main image or video, so the separate image view is hidden.
        ImageView ad_image = adView.findViewById(R.id.ad_image);
        ad_image.setVisibility(View.GONE);

        ((TextView) ad_headline).setText(nativeAd.getHeadline());
        ((TextView) ad_body).setText(nativeAd.getBody());
        ((Button) ad_call_to_action).setText(nativeAd.getCallToAction());

        // A missing icon collapses its view with GONE, while the missing optional fields below use
        // INVISIBLE and keep their space.
        if (nativeAd.getIcon() == null) {
            ad_app_icon.setVisibility(View.GONE);
        } else {
            ((ImageView) ad_app_icon).setImageDrawable(nativeAd.getIcon().getDrawable());
            ad_app_icon.setVisibility(View.VISIBLE);
        }

        if (nativeAd.getPrice() == null) {
            ad_price.setVisibility(View.INVISIBLE);
        } else {
            ad_price.setVisibility(View.VISIBLE);
            ((TextView) ad_price).setText(nativeAd.getPrice());
        }

        if (nativeAd.getStore() == null) {
            ad_store.setVisibility(View.INVISIBLE);
        } else {
            ad_store.setVisibility(View.VISIBLE);
            ((TextView) ad_store).setText(nativeAd.getStore());
        }

        if (nativeAd.getStarRating() == null) {
            ad_stars.setVisibility(View.INVISIBLE);
        } else {
            ((RatingBar) ad_stars).setRating(nativeAd.getStarRating().floatValue());
            ad_stars.setVisibility(View.VISIBLE);
        }

        if (nativeAd.getAdvertiser() == null) {
            ad_advertiser.setVisibility(View.INVISIBLE);
        } else {
            ((TextView) ad_advertiser).setText(nativeAd.getAdvertiser());
            ad_advertiser.setVisibility(View.VISIBLE);
        }

        // These settings override the branches above whatever the ad supplied: the body, store and
        // price end up GONE, and the stars and advertiser end up VISIBLE even when their value was
        // null.
        ad_body.setVisibility(View.GONE);
        ad_stars.setVisibility(View.VISIBLE);
        ad_advertiser.setVisibility(View.VISIBLE);
        ad_store.setVisibility(View.GONE);
        ad_price.setVisibility(View.GONE);

        // Binding the ad comes last, after every asset view is registered and filled.
        adView.setNativeAd(nativeAd);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // onPause already destroys the ad and nulls the field, so this branch runs only when an ad
        // is still held at this point.
        if (unified_native_ad != null) {
            Log.e("Destroy :", "Native Ad destroyed...");
            unified_native_ad.destroy();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Clearing the field after destroy keeps onDestroy from destroying the same ad twice; a
        // fresh ad is loaded on the next onResume.
        if (unified_native_ad != null) {
            Log.e("Pause :", "Native Ad paused...");
            unified_native_ad.destroy();
            unified_native_ad = null;
        }
    }

    // ************************* Interstitial Ads Process *********************************

    private void LoadInterstitialAd() {
        try {

            Bundle bundle = new Bundle();
            bundle.putString("npa", "1");

            if (FastSave.getInstance().getBoolean("SHOW_NON_PERSONALIZE_ADS", false)) {
                interstitial_adRequest = new AdRequest.Builder()
                        .addNetworkExtrasBundle(AdMobAdapter.class, bundle)
                        .build();
            } else {
                interstitial_adRequest = new AdRequest.Builder()
                        .build();
            }

            // A new interstitial is built on every call, replacing any earlier instance along with
            // its listener.
            ad_mob_interstitial = new InterstitialAd(HomeActivity.this);
            ad_mob_interstitial.setAdUnitId(EUGeneralHelper.ad_mob_interstitial_ad_id);
            ad_mob_interstitial.loadAd(interstitial_adRequest);

            ad_mob_interstitial.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                }

                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                    // Closing the ad is what moves the user on: NextScreen acts on the action_name
                    // stored before the ad was shown.
                    NextScreen();
                }

                @Override
                public void onAdOpened() {
                    super.onAdOpened();
                }

                @Override
                public void onAdFailedToLoad(int i) {
                }
            });

        } catch (Exception e) {
            // On an exception the field may still point to an earlier interstitial or stay null;
            // ShowInterstitialAd handles both cases.
            e.printStackTrace();
        }

    }

    @Override
    public void onBackPressed() {
        // Back also passes through the interstitial gate, and BackScreen finishes the activity
        // once the gate is passed.
        action_name = BACK;
        if (!FastSave.getInstance().getBoolean("REMOVE_ADS", false)) {
            ShowInterstitialAd();
        } else {
            BackScreen();
        }
    }


    private void ShowInterstitialAd() {
        // Example: with ads off, or an ad not yet loaded, NextScreen runs immediately; with a
        // loaded ad, show() runs and navigation waits for onAdClosed.
        if (ad_mob_interstitial != null) {
            if (ad_mob_interstitial.isLoaded()) {
                ad_mob_interstitial.show();
            } else {
                NextScreen();
            }
        } else {
            NextScreen();
        }
    }

    private void NextScreen() {
        // EXTRACT_AUDIO and AUDIO_CUTTER map to the display methods, not the pickers, because
        // these actions reach the gate only after a file has been picked.
        if (action_name.equalsIgnoreCase(BACK)) {
            BackScreen();
        } else if (action_name.equalsIgnoreCase(VOICE_RECORD)) {
            VoiceRecordScreen();
        } else if (action_name.equalsIgnoreCase(EXTRACT_AUDIO)) {
            ExtractAudioDisplay();
        } else if (action_name.equalsIgnoreCase(RAP_MUSIC)) {
            AutoRapScreen();
        } else if (action_name.equalsIgnoreCase(MP3_MERGER)) {
            MergeScreen();
        } else if (action_name.equalsIgnoreCase(AUDIO_CUTTER)) {
            AudioCutterDisplay();
        }
    }

    private void BackScreen() {
        finish();
    }

    private void VoiceRecordScreen() {
        Intent voiceRecordScreen = new Intent(HomeActivity.this, VoiceRecordMainActivity.class);
        startActivity(voiceRecordScreen);
    }

    private void AutoRapScreen() {
        Intent rapScreen = new Intent(HomeActivity.this, AutoRapActivity.class);
        startActivity(rapScreen);
    }

    private void AudioCutterScreen() {
        // Request code 101 marks an audio pick; onActivityResult uses it to choose the cutter
        // path.
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(Intent.createChooser(intent, "Select Audio"), 101);
    }

    private void ExtractAudioScreen() {
        // Request code 102 marks a video pick for the extractor.
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(Intent.createChooser(intent, "Select Video"), 102);
    }

    private void MergeScreen() {
        Intent MergeScreen = new Intent(HomeActivity.this, MergeAudioActivity.class);
        startActivity(MergeScreen);
    }

    // ********************** Get Activity Result *********************

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The branch is chosen by request code and a non-null Intent; resultCode is not checked.
        // Example: picking a song returns code 101, action_name becomes AUDIO_CUTTER, and after
        // the ad closes NextScreen opens AudioCutterActivity with that Uri.
        if (requestCode == 101 && data != null) {
            uri = data.getData();
            action_name = AUDIO_CUTTER;
            if (!FastSave.getInstance().getBoolean("REMOVE_ADS", false)) {
                ShowInterstitialAd();
            } else {
                AudioCutterDisplay();
            }
        } else if (requestCode == 102 && data != null) {
            uri = data.getData();
            action_name = EXTRACT_AUDIO;
            if (!FastSave.getInstance().getBoolean("REMOVE_ADS", false)) {
                ShowInterstitialAd();
            } else {
                ExtractAudioDisplay();
            }
        }
    }

    private void AudioCutterDisplay() {
        Intent intent = new Intent(HomeActivity.this, AudioCutterActivity.class);
        // The picked Uri travels as the Intent's data, which is where the cutter screen receives
        // its input.
        intent.setData(uri);
        startActivity(intent);
    }

    private void ExtractAudioDisplay() {
        Intent intent = new Intent(HomeActivity.this, ExtractAudioActivity.class);
        // Same hand-off as the cutter: the video Uri picked under request code 102 is set as the
        // Intent's data.
        intent.setData(uri);
        startActivity(intent);
    }

}
