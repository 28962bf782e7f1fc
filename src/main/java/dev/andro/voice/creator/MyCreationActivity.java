/*
 * Lists the app's saved audio files in four tabs, each backed by its own subfolder under the
 * public Music directory, and opens a preview screen for a tapped file. Each tab button runs one
 * Get*List method, which moves the tab indicator, recolors the labels and refills the shared
 * static array_songs list from its folder. updatePlaylist then builds a fresh adapter over that
 * list or shows the empty text. onResume resets to the extract tab every time and runs the ad
 * consent chain, which may show a banner and preload an interstitial. Back navigation goes through
 * onBackPressed, which shows that interstitial when one is ready and otherwise finishes through
 * BackScreen.
 */
package dev.andro.voice.creator;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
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

import dev.andro.voice.creator.adapter.MyWorkAdapter;
import dev.andro.voice.creator.classes.ItemClickInterface;

import java.io.File;
import java.util.ArrayList;

public class MyCreationActivity extends AppCompatActivity {

    /**
     * Root folder for all four tabs: the app-named folder inside the public Music directory, set
     * in onCreate.
     */
    File AppMainFolder;

    MyWorkAdapter myWorkAdapter;

    Animation pushanim;
    ImageView img_back,btnextract,btnmerge,btntrim,btnautorap;
    TextView txt_mergelist,txt_extractlist,txt_trimlist,txt_autoraplist,txt_nodata;
    View view_extractlist,view_mergelist,view_trimlist,view_autoraplist;
    RecyclerView rv_mywork;
    /**
     * Static list shared by the tab loaders, the adapter and the click handler. Each Get*List
     * refills it in place, so the adapter and the position lookups in onItemClick read the files
     * of the tab last loaded.
     */
    public static ArrayList<File> array_songs = new ArrayList<>();

    /**
     * Static reference to the most recently created instance, set in onCreate and never cleared in
     * this class.
     */
    public static Activity my_creation_activity;

    // ADMOB ADS
    RelativeLayout rel_ad_layout;
    AdRequest banner_adRequest,interstitial_adRequest;
    /**
     * Holds a loaded interstitial between the load callback and a back press. It is null until a
     * load succeeds, after a load failure, and once the ad has been shown.
     */
    InterstitialAd ad_mob_interstitial;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_creation);

        my_creation_activity = this;

        pushanim = AnimationUtils.loadAnimation(this, R.anim.button_push);

        // Resolves to Music/<app folder name>. mkdirs creates missing parents but its boolean
        // result is not checked, so a failure only shows up later as an empty listing.
        AppMainFolder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC +  File.separator + getString(R.string.app_foldername));
        if (!AppMainFolder.exists()) {
            AppMainFolder.mkdirs();
        }
        img_back = findViewById(R.id.iv_back);
        rv_mywork = findViewById(R.id.rv_mywork);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(MyCreationActivity.this);
        // Tells RecyclerView that adapter changes do not alter its own size, so it can skip a full
        // relayout.
        rv_mywork.setHasFixedSize(true);
        rv_mywork.setLayoutManager(linearLayoutManager);

        txt_nodata = findViewById(R.id.txt_nodata);

        btnextract = findViewById(R.id.btnextract);
        btnmerge = findViewById(R.id.btnmerge);
        btntrim = findViewById(R.id.btntrim);
        btnautorap = findViewById(R.id.btnautorap);

        txt_extractlist = findViewById(R.id.txt_extractlist);
        txt_mergelist = findViewById(R.id.txt_mergelist);
        txt_trimlist = findViewById(R.id.txt_trimlist);
        txt_autoraplist = findViewById(R.id.txt_autoraplist);

        view_extractlist = findViewById(R.id.view_extractlist);
        view_mergelist = findViewById(R.id.view_mergelist);
        view_trimlist = findViewById(R.id.view_trimlist);
        view_autoraplist = findViewById(R.id.view_autoraplist);

        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.startAnimation(pushanim);
                // Calls this class's onBackPressed override, so the back icon and the system back
                // key share the same ad and finish path.
                onBackPressed();
            }
        });

        btnextract.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.startAnimation(pushanim);
                // The list must be refilled before updatePlaylist reads its size and builds the
                // adapter.
                GetExtractList();
                updatePlaylist();
            }
        });

        btnmerge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.startAnimation(pushanim);
                GetMergeList();
                updatePlaylist();
            }
        });

        btntrim.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.startAnimation(pushanim);
                GetTrimList();
                updatePlaylist();
            }
        });

        btnautorap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.startAnimation(pushanim);
                GetRapList();
                updatePlaylist();
            }
        });
    }

    private void GetExtractList() {
        view_extractlist.setVisibility(View.VISIBLE);
        view_mergelist.setVisibility(View.GONE);
        view_trimlist.setVisibility(View.GONE);
        view_autoraplist.setVisibility(View.GONE);

        txt_extractlist.setTextColor(ContextCompat.getColor(this,R.color.colorAccent));
        txt_mergelist.setTextColor(ContextCompat.getColor(this,R.color.white));
        txt_trimlist.setTextColor(ContextCompat.getColor(this,R.color.white));
        txt_autoraplist.setTextColor(ContextCompat.getColor(this,R.color.white));

        // Emptying first keeps the previous tab's files out of this tab's list.
        if (array_songs.size() > 0) {
            array_songs.clear();
        }

        File extractFolder = new File(AppMainFolder.getAbsolutePath(), getString(R.string.extract_audio_folder_name));
        if (!extractFolder.exists()) {
            extractFolder.mkdirs();
        }

        // listFiles returns null when the folder can't be read, and the next check treats that
        // like an empty folder. The array is not sorted, so rows appear in whatever order the file
        // system returns them.
        File[] files = extractFolder.listFiles(new Mp3Filter());
        if (files != null && files.length > 0) {
            for (File file : files) {
                array_songs.add(file);
            }
        }
    }

    /**
     * Same steps as GetExtractList, but it highlights the merge tab and reads the merge subfolder.
     */
    private void GetMergeList() {
        view_mergelist.setVisibility(View.VISIBLE);
        view_extractlist.setVisibility(View.GONE);
        view_trimlist.setVisibility(View.GONE);
        view_autoraplist.setVisibility(View.GONE);

        txt_mergelist.setTextColor(ContextCompat.getColor(this,R.color.colorAccent));
        txt_extractlist.setTextColor(ContextCompat.getColor(this,R.color.white));
        txt_trimlist.setTextColor(ContextCompat.getColor(this,R.color.white));
        txt_autoraplist.setTextColor(ContextCompat.getColor(this,R.color.white));


        if (array_songs.size() > 0) {
            array_songs.clear();
        }

        File mergeFolder = new File(AppMainFolder.getAbsolutePath(), getString(R.string.merge_audio_folder_name));
        if (!mergeFolder.exists()) {
            mergeFolder.mkdirs();
        }

        File[] files = mergeFolder.listFiles(new Mp3Filter());
        if (files != null && files.length > 0) {
            for (File file : files) {
                array_songs.add(file);
            }
        }
    }

    /**
     * Same steps as GetExtractList, but it highlights the trim tab and reads the crop subfolder.
     */
    private void GetTrimList() {
        view_trimlist.setVisibility(View.VISIBLE);
        view_extractlist.setVisibility(View.GONE);
        view_mergelist.setVisibility(View.GONE);
        view_autoraplist.setVisibility(View.GONE);

        txt_trimlist.setTextColor(ContextCompat.getColor(this,R.color.colorAccent));
        txt_extractlist.setTextColor(ContextCompat.getColor(this,R.color.white));
        txt_mergelist.setTextColor(ContextCompat.getColor(this,R.color.white));
        txt_autoraplist.setTextColor(ContextCompat.getColor(this,R.color.white));

        if (array_songs.size() > 0) {
            array_songs.clear();
        }

        File trimFolder = new File(AppMainFolder.getAbsolutePath(), getString(R.string.audio_crop_folder_name));
        if (!trimFolder.exists()) {
            trimFolder.mkdirs();
        }

        File[] files = trimFolder.listFiles(new Mp3Filter());
        if (files != null && files.length > 0) {
            for (File file : files) {
                array_songs.add(file);
            }
        }
    }

    /**
     * Same steps as GetExtractList, but it highlights the rap tab and reads the rap subfolder.
     */
    private void GetRapList() {
        view_autoraplist.setVisibility(View.VISIBLE);
        view_extractlist.setVisibility(View.GONE);
        view_mergelist.setVisibility(View.GONE);
        view_trimlist.setVisibility(View.GONE);

        txt_autoraplist.setTextColor(ContextCompat.getColor(this,R.color.colorAccent));
        txt_extractlist.setTextColor(ContextCompat.getColor(this,R.color.white));
        txt_mergelist.setTextColor(ContextCompat.getColor(this,R.color.white));
        txt_trimlist.setTextColor(ContextCompat.getColor(this,R.color.white));

        if (array_songs.size() > 0) {
            array_songs.clear();
        }

        File rapFolder = new File(AppMainFolder.getAbsolutePath(), getString(R.string.rap_folder_name));
        if (!rapFolder.exists()) {
            rapFolder.mkdirs();
        }

        File[] files = rapFolder.listFiles(new Mp3Filter());
        if (files != null && files.length > 0) {
            for (File file : files) {
                array_songs.add(file);
            }
        }
    }

    /**
     * Builds a new adapter on every call instead of notifying the old one. For example, switching
     * from a tab with 5 files to one with 2 gives a new adapter over the same list, which now
     * holds 2 entries.
     */
    private void updatePlaylist()
    {
        if (array_songs.size() > 0)
        {
            txt_nodata.setVisibility(View.GONE);

            myWorkAdapter = new MyWorkAdapter(MyCreationActivity.this, array_songs, new ItemClickInterface() {
                @Override
                public void onItemClick(int position) {

                    // Sets a static flag on AudioPreviewActivity before starting it and passes the
                    // tapped file's path under the "audiopath" extra. position indexes
                    // array_songs, which still holds the tab shown when the tap happened.
                    AudioPreviewActivity.PreviewFromCreation = true;
                    Intent intent = new Intent(MyCreationActivity.this, AudioPreviewActivity.class);
                    intent.putExtra("audiopath", array_songs.get(position).getPath());
                    startActivity(intent);
                }
            });
            rv_mywork.setAdapter(myWorkAdapter);
        }
        else
        {
            // When the folder is empty, the previous tab's rows are dropped and the "no data" text
            // is shown.
            rv_mywork.setAdapter(null);
            txt_nodata.setVisibility(View.VISIBLE);
        }
    }



    @Override
    protected void onResume() {
        super.onResume();

        array_songs.clear();
        // Every resume, including the return from the preview screen, shows the extract tab,
        // whatever tab was open before.
        GetExtractList();
        updatePlaylist();
        // Ads are re-evaluated on each resume, so the banner and the interstitial are both
        // reloaded each time.
        AdMobConsent();
    }

    /**
     * Checks run in this order: REMOVE_ADS or no connection hides the ad layout; an EEA user
     * without stored consent goes to EUGeneralClass.DoConsentProcess; anyone else goes to
     * AdsProcess. Missing keys read as false, so a fresh install that is online goes straight to
     * AdsProcess.
     */
    private void AdMobConsent() {
        if (!FastSave.getInstance().getBoolean("REMOVE_ADS", false)) {
            if (EUGeneralClass.isOnline(this)) {
                if (FastSave.getInstance().getBoolean("EEA_USER", false)) // EEA user ADS Consent
                {
                    if (FastSave.getInstance().getBoolean("ADS_CONSENT_SET", false)) // ADS Consent is set ?
                    {
                        AdsProcess();
                    } else // ADS Consent required setup
                    {

                        EUGeneralClass.DoConsentProcess(MyCreationActivity.this, MyCreationActivity.this);
                    }
                } else // other user without ADS Consent
                {
                    AdsProcess();
                }
            } else {
                HideViews();
            }
        } else {
            HideViews();
        }
    }

    // Display Ads Process on Layout
    private void AdsProcess() {
        // Ads load only when GOOGLE_PLAY_STORE_USER_ONLY is stored as true. With the default
        // false, the ad layout is hidden.
        if (FastSave.getInstance().getBoolean("GOOGLE_PLAY_STORE_USER_ONLY",false)) {
            // play store user Only ADS Method
            LoadAdMobBannerAd();
            LoadAdMobInterstitialAd(); // To load and display back screen ADS
        }
        else
        {
            // not showing any ADS
            HideViews();
        }
    }

    private void HideViews()
    {
        // Hiding AD Layout
        rel_ad_layout = findViewById(R.id.ad_layout);
        // GONE also releases the layout's space, so the list can use the full height.
        rel_ad_layout.setVisibility(View.GONE);
    }

    private void LoadAdMobBannerAd() {
        Bundle extras = new Bundle();
        // The "npa"="1" extra is the AdMob adapter's flag for non-personalized ads. It is attached
        // only when SHOW_NON_PERSONALIZE_ADS is true; otherwise a plain request is built.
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
        // A new AdView is created each time this runs, which happens on every resume, and it
        // replaces the one from the resume before.
        AdView adView = new AdView(this);
        adView.setAdSize(getAdSize());
        adView.setAdUnitId(EUGeneralHelper.ad_mob_banner_ad_id);
        adView.loadAd(banner_adRequest);
        rel_ad_layout.removeAllViews();
        rel_ad_layout.addView(adView);
    }

    private AdSize getAdSize() {
        // Requests an anchored adaptive banner sized to the current screen width in dp, for
        // example 392 dp on a phone in portrait. The SDK picks the height for that width and
        // orientation.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, getResources().getConfiguration().screenWidthDp);
    }

    private void LoadAdMobInterstitialAd() {
        try
        {
            Bundle extras = new Bundle();
            extras.putString("npa", "1");
            if (FastSave.getInstance().getBoolean("SHOW_NON_PERSONALIZE_ADS",false)) {
                interstitial_adRequest = new AdRequest.Builder()
                        .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                        .build();
            } else {
                interstitial_adRequest = new AdRequest.Builder().build();
            }

            // Loading is asynchronous: ad_mob_interstitial keeps its previous value until a
            // callback runs. A back press before the load completes therefore finds either null or
            // an unshown ad from an earlier resume.
            InterstitialAd.load(this, EUGeneralHelper.ad_mob_interstitial_ad_id, interstitial_adRequest, new InterstitialAdLoadCallback() {
                @Override
                public void onAdLoaded(InterstitialAd interstitialAd) {
                    ad_mob_interstitial = interstitialAd;
                }

                @Override
                public void onAdFailedToLoad(LoadAdError loadAdError) {
                    ad_mob_interstitial = null;
                }
            });
        }
        catch (Exception e)
        {
            // Any exception while building or starting the load is only logged, and the field
            // keeps its previous value.
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        // The interstitial is tried only for Play Store users who have not removed ads. Otherwise
        // the screen closes at once. BackScreen finishes it on every path.
        if (FastSave.getInstance().getBoolean("GOOGLE_PLAY_STORE_USER_ONLY",false))
        {
            if (!FastSave.getInstance().getBoolean("REMOVE_ADS", false))
            {
                // For users with ads still enabled, the screen closes only after the ad path
                // below, which calls BackScreen either right away or from the ad callbacks.
                ShowAdMobInterstitialAd();
            }
            else
            {
                BackScreen();
            }
        }
        else
        {
            BackScreen();
        }
    }

    // AdMob ADS Interstitial Ad for back screen if no other ads displaying
    private void ShowAdMobInterstitialAd() {

        if (ad_mob_interstitial != null)
        {
            // The ad is shown only while the app process is at least STARTED, meaning in the
            // foreground. Otherwise the screen closes without it.
            if (ProcessLifecycleOwner.get().getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED))
            {
                DisplayInterstitialAd();
            }
            else
            {
                BackScreen();
            }
        }
        else
        {
            BackScreen();
        }
    }

    private void DisplayInterstitialAd()
    {
        if (ad_mob_interstitial!= null)
        {
            // The callback is set before show, so a dismissal or a show failure still reaches
            // BackScreen and closes the screen.
            ad_mob_interstitial.setFullScreenContentCallback(new FullScreenContentCallback(){
                @Override
                public void onAdDismissedFullScreenContent() {
                    // Called when fullscreen content is dismissed.
                    BackScreen();
                }

                @Override
                public void onAdFailedToShowFullScreenContent(AdError adError) {
                    // Called when fullscreen content failed to show.
                    BackScreen();
                }

                @Override
                public void onAdShowedFullScreenContent() {
                    // Called when fullscreen content is shown.
                    ad_mob_interstitial = null;
                }
            });
        }
        // Reached only from ShowAdMobInterstitialAd after its non-null check.
        ad_mob_interstitial.show(this);
        // is_show_open_ad stays false while the interstitial is on screen, until BackScreen sets
        // it back to true.
        EUGeneralHelper.is_show_open_ad = false;
    }

    private void BackScreen()
    {
        // Resets the shared is_show_open_ad flag to true before finishing. Every exit path from
        // onBackPressed ends here.
        EUGeneralHelper.is_show_open_ad = true;
        finish();
    }
}
