/*
 * Shows the device's external audio files in a three-column grid sorted by title, and opens
 * MusicActivity for the song that is tapped. onCreate fills songList from MediaStore, sorts it and
 * hands it to SongListAdapter, whose click callback calls songPicked. Picking a song and pressing
 * back both set action_name first. Then, unless REMOVE_ADS is set, they try to show an
 * interstitial. NextScreen reads action_name either at once, when no ad is ready, or later from
 * onAdClosed, so action_name must be set before ShowInterstitialAd runs. On each resume,
 * AdMobConsent uses FastSave flags and the network state to decide whether to load ads or hide the
 * ad layout.
 */
package dev.andro.voice.creator;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.appizona.yehiahd.fastsave.FastSave;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import dev.andro.voice.creator.adapter.SongListAdapter;
import dev.andro.voice.creator.classes.Song;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class SongListActivity extends AppCompatActivity {

    ImageView img_back;
    RecyclerView rv_songList;
    Animation push_animation;
    AdRequest banner_adRequest,interstitial_adRequest;
    RelativeLayout rel_ad_layout;
    InterstitialAd ad_mob_interstitial;
    /**
     * Set in onCreate and passed to the consent process as its activity; it points at the most
     * recently created instance.
     */
    public static Activity song_list_activity;
    /**
     * Chooses where NextScreen goes: BACK finishes this screen, MUSIC_SCREEN opens the player, and
     * any other value does nothing.
     */
    String action_name = "back";
    String BACK = "back";
    String MUSIC_SCREEN = "music_screen";

    private ArrayList<Song> songList = new ArrayList<Song>();
    /**
     * currSong, title and uri are filled by songPicked and read by MusicScreen as intent extras,
     * so they describe the last song picked.
     */
    long currSong;
    String title = "";
    String uri = "";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_songs);

        song_list_activity=this;

        push_animation = AnimationUtils.loadAnimation(this, R.anim.button_push);

        img_back = findViewById(R.id.img_back);
        rv_songList = findViewById(R.id.rv_songList);

        // Three columns per row; the adapter's positions are indexes into songList, left to right
        // and then top to bottom.
        GridLayoutManager mLayoutManager = new GridLayoutManager(this, 3);

        rv_songList.setHasFixedSize(true);

        rv_songList.setLayoutManager(mLayoutManager);
        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                view.startAnimation(push_animation);
                onBackPressed();
            }
        });

        //create the song list
        getSongList();

        //sort alphabetically by title
        Collections.sort(songList, new Comparator<Song>() {
            public int compare(Song a, Song b) {
                // String.compareTo is case-sensitive, so "Zed" sorts before "apple" because
                // uppercase letters come first.
                return a.getTitle().compareTo(b.getTitle());
            }
        });

        //create and set the adapter
        SongListAdapter songAdt = new SongListAdapter(this, songList, new SongListAdapter.SongListInterface() {
            @Override
            public void onClick(int pos) {
                // pos indexes the same sorted songList the adapter was given, so it maps straight
                // back to the tapped Song.
                songPicked(pos);
            }
        });
        rv_songList.setAdapter(songAdt);
    }

    public void songPicked(int position){

        Song song = songList.get(position);

        title = song.getTitle();

        currSong = song.getID();

        // Builds the content URI for this MediaStore row by appending the id, e.g. id 42 gives
        // EXTERNAL_CONTENT_URI followed by /42.
        Uri trackUri = ContentUris.withAppendedId(
                android.provider.MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                currSong);

        // Only the path part of the content URI is kept, e.g. /external/audio/media/42, not the
        // file path from the DATA column.
        uri = trackUri.getPath();

        AppConstant.selected_song_uri=trackUri;

        // Must be set before the ad is shown, because NextScreen reads it when the ad closes or
        // when no ad is loaded.
        action_name = MUSIC_SCREEN;

        if(!FastSave.getInstance().getBoolean("REMOVE_ADS", false)){
            ShowInterstitialAd();
        }else {
            MusicScreen();
        }

    }
    /**
     * Queries every column with no filter or sort order and appends one Song per row, built from
     * id, title, artist and file path. It never clears songList, so a second call would add every
     * song again. A null cursor or an empty result leaves the list empty and the grid blank.
     */
    public void getSongList(){
        //query external audio
        ContentResolver musicResolver = getContentResolver();
        Uri musicUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        Cursor musicCursor = musicResolver.query(musicUri, null, null, null, null);

        // moveToFirst returns false for an empty result, which skips the do-while loop.
        if (musicCursor != null && musicCursor.moveToFirst()) {
            //get columns
            int dataColumn = musicCursor.getColumnIndex(MediaStore.Audio.Media.DATA);
            int titleColumn = musicCursor.getColumnIndex(MediaStore.Audio.Media.TITLE);
            int idColumn = musicCursor.getColumnIndex(MediaStore.Audio.Media._ID);
            int artistColumn = musicCursor.getColumnIndex(MediaStore.Audio.Media.ARTIST);
            //add songs to list
            do {
                long thisId = musicCursor.getLong(idColumn);
                String thisTitle = musicCursor.getString(titleColumn);
                String thisArtist = musicCursor.getString(artistColumn);
                String filepath = musicCursor.getString(dataColumn);
                songList.add(new Song(thisId, thisTitle, thisArtist, filepath));
            }
            while (musicCursor.moveToNext());
        }
        // The cursor is closed whether or not it had rows.
        if (musicCursor != null)
            musicCursor.close();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so ads are reloaded each time the screen comes back to the front.
        AdMobConsent();
    }
    /**
     * Any of these leads to hiding the ad area: REMOVE_ADS is set, the device is offline, or
     * AdsProcess finds the Play Store flag off. EEA users with no stored consent go to the consent
     * process instead, and nothing is loaded here.
     */
    private void AdMobConsent(){
        if(!FastSave.getInstance().getBoolean("REMOVE_ADS",false)) {

            if (EUGeneralClass.isOnline(this)) {

                if(FastSave.getInstance().getBoolean("EEA_USER",false)) {

                    if(FastSave.getInstance().getBoolean("ADS_CONSENT_SET",false)){
                        AdsProcess();
                    }
                    else{
                        EUGeneralClass.DoConsentProcess(this, song_list_activity);
                    }

                }else{
                    AdsProcess();
                }

            }else{
                HideViews();
            }

        }else{
            HideViews();
        }
    }

    private void AdsProcess(){
        // Both ads load only when this flag is true; otherwise the ad area is hidden, and
        // ShowInterstitialAd later finds no ad and moves straight on.
        if(FastSave.getInstance().getBoolean("GOOGLE_PLAY_STORE_USERS_ONLY", false)) {
            LoadAdMobBannerAd();
            LoadInterstitialAd();
        }else{
            HideViews();
        }
    }
    private void HideViews(){
        rel_ad_layout = findViewById(R.id.ad_layout);
        rel_ad_layout.setVisibility(View.GONE);
    }

    private void LoadAdMobBannerAd(){

        final Bundle extras = new Bundle();
        // The npa extra is attached only when SHOW_NON_PERSONALIZE_ADS is set; otherwise a plain
        // request is built.
        extras.putString("npa", "1");
        if(FastSave.getInstance().getBoolean("SHOW_NON_PERSONALIZE_ADS",false)) {
            banner_adRequest = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras).build();
        }else{
            banner_adRequest = new AdRequest.Builder().build();
        }

        rel_ad_layout = findViewById(R.id.ad_layout);
        rel_ad_layout.setVisibility(View.VISIBLE);
        // Clearing first keeps repeated resumes from stacking one banner on top of another.
        rel_ad_layout.removeAllViews();

        AdView mAdView = new AdView(this);
        mAdView.setAdSize(AdSize.SMART_BANNER);
        mAdView.setAdUnitId(EUGeneralHelper.ad_mob_banner_ad_id);
        mAdView.loadAd(banner_adRequest);
        rel_ad_layout.addView(mAdView);

    }

    private void LoadInterstitialAd(){
        try{

            final Bundle extras = new Bundle();
            extras.putString("npa", "1");
            if(FastSave.getInstance().getBoolean("SHOW_NON_PERSONALIZE_ADS",false)) {
                interstitial_adRequest = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras).build();
            }else{
                interstitial_adRequest = new AdRequest.Builder().build();
            }

            // Each call builds a new interstitial and drops the previous one. Its listener's
            // onAdClosed is what continues navigation after the ad is shown.
            ad_mob_interstitial = new InterstitialAd(this);
            ad_mob_interstitial.setAdUnitId(EUGeneralHelper.ad_mob_interstitial_ad_id);
            ad_mob_interstitial.loadAd(interstitial_adRequest);
            ad_mob_interstitial.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                    NextScreen();
                }
                @Override
                public void onAdFailedToLoad(int errorCode) {
                }
                @Override
                public void onAdLoaded() {
                }
                @Override
                public void onAdOpened() {
                    super.onAdOpened();
                }
            });

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        // The system back key and the back image both route through here, so leaving the screen
        // may show an interstitial first.
        action_name = BACK;

        if(!FastSave.getInstance().getBoolean("REMOVE_ADS", false)){
            ShowInterstitialAd();
        }else {
            BackScreen();
        }
    }

    /**
     * If no ad object exists, or it has not finished loading, navigation happens at once.
     * Otherwise it waits for onAdClosed to call NextScreen.
     */
    private void ShowInterstitialAd(){
        if(ad_mob_interstitial!=null) {
            if (ad_mob_interstitial.isLoaded()) {
                ad_mob_interstitial.show();
            } else {
                NextScreen();
            }
        }else{
            NextScreen();
        }
    }

    private void NextScreen(){

        if(action_name.equalsIgnoreCase(BACK)) {
            BackScreen();
        }
        else if(action_name.equalsIgnoreCase(MUSIC_SCREEN)) {
            MusicScreen();
        }
    }

    private void BackScreen(){
        finish();
    }

    private void MusicScreen(){
        // Set before launching so MusicActivity can tell it was opened from this list.
        AppConstant.is_come_from_song_list = true;
        Intent intent = new Intent(SongListActivity.this, MusicActivity.class);
        intent.putExtra("trackname",title);
        intent.putExtra("trackmusic",uri);
        intent.putExtra("songid", currSong);
        startActivity(intent);
    }

}
