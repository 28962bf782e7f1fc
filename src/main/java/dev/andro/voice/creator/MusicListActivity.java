/*
 * Shows the audio items that MediaStore reports on external storage in a RecyclerView and reloads
 * the list every time the screen resumes. onResume starts GetData. Its background step fills the
 * static audio_array through listAllAudio, and its UI step replaces the loading animation with
 * either the list, backed by MusicListAdapter, or an empty-state text. The same onResume runs the
 * ad consent and loading chain. Back finishes the screen, showing an interstitial first only when
 * EUGeneralHelper.is_from_start is set and the Play Store and REMOVE_ADS flags allow it.
 */
package dev.andro.voice.creator;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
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

import dev.andro.voice.creator.adapter.MusicListAdapter;
import dev.andro.voice.creator.classes.RingtoneClass;

import java.util.ArrayList;
import java.util.List;

public class MusicListActivity extends Activity {
    RecyclerView recyclerview_audio_list;
    /**
     * Static and replaced on every load, so other classes see the most recent query result.
     */
    public static List<RingtoneClass> audio_array;
    MusicListAdapter ringtoneAdapter;
    TextView emty_text;
    Animation push_animation;
    /**
     * Static handle to the most recently created instance, assigned in onCreate.
     */
    public static Activity music_list_activity;

    ImageView img_back;
    LottieAnimationView animation_view;

    // For Ad Mob Ad //
    InterstitialAd ad_mob_interstitial;
    AdRequest interstitial_adRequest;
    AdRequest banner_adRequest;
    RelativeLayout rel_ad_layout;
    // For Ad Mob Ad //
    GetData getdata;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A failure during layout setup is only printed; the activity stays open with whatever
        // views were bound.
        try {
            setContentView(R.layout.activity_music_list);
            music_list_activity = this;
            push_animation = AnimationUtils.loadAnimation(this, R.anim.view_push);
            setView();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setView() {
        recyclerview_audio_list = findViewById(R.id.recyclerview_audio_list);
        img_back = findViewById(R.id.iv_back);
        emty_text = findViewById(R.id.emty_text);
        animation_view = findViewById(R.id.animation_view);

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        // setView runs once per onCreate, so the divider is added only once even though the data
        // reloads on every resume.
        recyclerview_audio_list.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        recyclerview_audio_list.setHasFixedSize(true);
        recyclerview_audio_list.setLayoutManager(mLayoutManager);

        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                view.startAnimation(push_animation);
                onBackPressed();
            }
        });
    }

    /**
     * Queries every row of the external audio table with no selection, sorted by title descending,
     * so "Z…" titles come before "A…" titles. Each row becomes a RingtoneClass with path, id,
     * title and duration.
     */
    private ArrayList<RingtoneClass> listAllAudio(Context context) {
        String[] projection = new String[]{
                MediaStore.Audio.Media.DATA,
                MediaStore.Audio.Media._ID,
                MediaStore.Audio.Media.TITLE,
                MediaStore.Audio.Media.DURATION,
                MediaStore.MediaColumns.SIZE
        };
        final Cursor mCursor = getContentResolver().query(
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection, null, null,
                MediaStore.Audio.Media.TITLE + " DESC");

        ArrayList<RingtoneClass> audio_list = new ArrayList<RingtoneClass>();
        // Rows are read by position from 0 to getCount() - 1; an empty table gives an empty list.
        for (int i = 0; i < mCursor.getCount(); i++) {

            mCursor.moveToPosition(i);

            String audio_path = mCursor.getString(mCursor.getColumnIndex(MediaStore.Audio.Media.DATA));
            long audio_id = mCursor.getLong(mCursor.getColumnIndex(MediaStore.Audio.Media._ID));
            String audio_title = mCursor.getString(mCursor.getColumnIndex(MediaStore.Audio.Media.TITLE));
            // MediaStore stores DURATION in milliseconds, and the value is kept as an int.
            int audio_duration = mCursor.getInt(mCursor.getColumnIndex(MediaStore.Audio.Media.DURATION));

            RingtoneClass audio_item = new RingtoneClass();
            audio_item.audio_id = audio_id;
            audio_item.audio_title = audio_title;
            audio_item.audio_duration = audio_duration;
            audio_item.audio_path = audio_path;
            audio_list.add(audio_item);
        }
        // The cursor is closed only after every row has been copied into plain objects.
        mCursor.close();
        return audio_list;
    }


    @Override
    public void onResume() {
        super.onResume();
        // A new task starts on each resume, so audio added while another screen was in front shows
        // up on return.
        getdata = new GetData();
        getdata.execute();
        // For Ad Mob Ad //
        AdMobConsent();
        // For Ad Mob Ad //
    }

    public class GetData extends AsyncTask<String, Void, String> {

        protected void onPreExecute() {
            // The loading animation stays visible and the list hidden until onPostExecute runs.
            animation_view.setVisibility(View.VISIBLE);
            recyclerview_audio_list.setVisibility(View.GONE);
        }

        /**
         * Runs off the UI thread and writes the static audio_array; the result string is unused
         * and always null.
         */
        public String doInBackground(String... params) {
            audio_array = listAllAudio(MusicListActivity.this);
            return null;
        }

        protected void onPostExecute(String result) {

            animation_view.setVisibility(View.GONE);
            recyclerview_audio_list.setVisibility(View.VISIBLE);
            // The list is visible only when at least one row came back; otherwise the empty text
            // replaces it.
            if (audio_array.size() > 0) {
                recyclerview_audio_list.setVisibility(View.VISIBLE);
                emty_text.setVisibility(View.GONE);
                // A new adapter is built on every load instead of updating the old one.
                ringtoneAdapter = new MusicListAdapter(MusicListActivity.this, audio_array);
                recyclerview_audio_list.setAdapter(ringtoneAdapter);
            } else {
                recyclerview_audio_list.setVisibility(View.GONE);
                emty_text.setVisibility(View.VISIBLE);
            }
        }

    }

    // For Ad Mob Ad //
    private void AdMobConsent() {
        if (!FastSave.getInstance().getBoolean("REMOVE_ADS", false)) {
            if (EUGeneralClass.isOnline(MusicListActivity.this)) {
                if (FastSave.getInstance().getBoolean("EEA_USER", false)) {
                    if (FastSave.getInstance().getBoolean("ADS_CONSENT_SET", false)) {
                        AdsProcess();
                    } else {
                        EUGeneralClass.DoConsentProcess(MusicListActivity.this, MusicListActivity.this);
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
        if (FastSave.getInstance().getBoolean("GOOGLE_PLAY_STORE_USER_ONLY", false)) {
            LoadAdMobBannerAd();
            LoadAdMobInterstitialAd();
        } else {
            HideViews();
        }
    }

    private void HideViews() {
        rel_ad_layout = findViewById(R.id.ad_layout);
        rel_ad_layout.setVisibility(View.GONE);
    }

    private void LoadAdMobBannerAd() {
        Bundle extras = new Bundle();
        extras.putString("npa", "1");
        if (FastSave.getInstance().getBoolean("SHOW_NON_PERSONALIZE_ADS", false)) {
            banner_adRequest = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras).build();
        } else {
            banner_adRequest = new AdRequest.Builder().build();
        }

        rel_ad_layout = findViewById(R.id.ad_layout);
        rel_ad_layout.setVisibility(View.VISIBLE);
        AdView ad_mob_banner = new AdView(this);
        // Adaptive anchored banner sized from the current width, described in getAdSize.
        ad_mob_banner.setAdSize(getAdSize());
        ad_mob_banner.setAdUnitId(EUGeneralHelper.ad_mob_banner_ad_id);
        ad_mob_banner.loadAd(banner_adRequest);
        rel_ad_layout.removeAllViews();
        rel_ad_layout.addView(ad_mob_banner);
    }

    private AdSize getAdSize() {
        Configuration configuration = getResources().getConfiguration();
        int screenWidthDp = configuration.screenWidthDp;
        // The width in dp comes from the configuration. For example, a 360 dp wide screen gives a
        // 360 dp wide banner whose height the ads SDK picks for the current orientation.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, screenWidthDp);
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
            // Loaded asynchronously; the field is set on success and cleared on failure, and
            // ShowAdMobInterstitialAd treats null as no ad.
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
        // MergeAudioActivity clears is_from_start before opening this screen, so back from there
        // finishes at once without any ad.
        if (EUGeneralHelper.is_from_start) {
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
        } else {
            BackScreen();
        }

    }

    private void ShowAdMobInterstitialAd() {
        if (ad_mob_interstitial != null) {
            // The ad is shown only while the app process is at least STARTED; every fallback
            // finishes the screen.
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
            // Dismissal, or a failure to show, finishes the screen.
            ad_mob_interstitial.setFullScreenContentCallback(
                    new FullScreenContentCallback() {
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
                            // Cleared once shown, so the same ad is not offered twice.
                            ad_mob_interstitial = null;
                        }
                    });
        }
        ad_mob_interstitial.show(MusicListActivity.this);
        // Set to false while the interstitial is up; BackScreen sets it back to true.
        EUGeneralHelper.is_show_open_ad = false;
    }

    /**
     * finish() is called without setResult, so the caller gets RESULT_CANCELED with null data.
     * MergeAudioActivity handles that through its final else branch.
     */
    private void BackScreen() {
        EUGeneralHelper.is_show_open_ad = true;
        finish();
    }
    // For Ad Mob Ad //
}
