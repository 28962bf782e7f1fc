/*
 * Lets the user pick a track, either from the device's audio library or from a song list fetched
 * as XML from a server, and opens CreateAudioActivity with that track's title, path and id. The
 * library tab reads MediaStore straight into songList. The server tab runs
 * LoadDefaultSongListAsync, which queues a Volley request; the response is parsed into
 * array_defaultsong and handed to data_handler on the main looper to build the list. The selection
 * handlers fill the shared fields title, uri and currSong before CreateAudioScreen reads them, and
 * the download path fills fileString and trackname before DownloadFileAsync runs. Ads are set up
 * on every resume, and a back press may show an interstitial before finishing.
 */
package dev.andro.voice.creator;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentUris;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.Window;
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

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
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

import dev.andro.voice.creator.adapter.SongDefaultListAdapter;
import dev.andro.voice.creator.adapter.SongListAdapter;
import dev.andro.voice.creator.classes.ServerSong;
import dev.andro.voice.creator.classes.Song;
import dev.andro.voice.creator.classes.SongDefaultListInterface;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Screen with two tabs. The library tab is rebuilt from MediaStore on every click, and the server
 * tab is refetched over the network on every click.
 */
public class AutoRapActivity extends AppCompatActivity {

    TextView tv_nodata;
    RecyclerView rv_songList;

    private ArrayList<Song> songList = new ArrayList<>();

    ProgressDialog progressDialog;

    Animation push_animation;
    /**
     * XML tag names: each "hdwallpaper" element is one server song, and the other four keys name
     * the child values read from it.
     */
    static final String KEY_WALLPAPER = "hdwallpaper", KEY_NAME = "name",
            KEY_LINK = "sortlink", KEY_SIZE = "size", KEY_DURATION = "duration";

    static final String URL = "http://songs.example/AndroidDev/AutoVoiceCreater/Songslist.xml";

    private RequestQueue mRequestQueue;
    private StringRequest mStringRequest;

    ImageView img_back, btnplaylist, btnprelist;
    View view_playlist, view_prelist;
    TextView txt_playlist, txt_prelist;

    /**
     * Static and null until the server tab has been opened once, because only ApplyDefaultList
     * assigns it. The item click and DownloadFileAsync both build file paths inside it.
     */
    public  static File Downloadfolder;
    File file, music_file;
    public static final int DIALOG_DOWNLOAD_PROGRESS = 0;
    /**
     * Content length reported by the download connection, which is -1 when the server sends none.
     * It is written on the background thread and compared with the file size in onPostExecute.
     */
    int lenghtOfFile;

    SongDefaultListAdapter defaultlistAdapter;
    /**
     * fileString and trackname are set by onDownLoadClick before the download starts, and
     * DownloadFileAsync reads these fields directly.
     */
    String fileString, trackname;
    /**
     * Holds the most recently created instance of this screen, assigned in onCreate.
     */
    public static Activity auto_rap_activity;

    String action_name = "back", BACK = "back", music_name = "";

    RelativeLayout rel_ad_layout;
    InterstitialAd ad_mob_interstitial;
    AdRequest banner_adRequest, interstitial_adRequest;

    /**
     * Filled by the Volley response listener and read by data_handler and the item callbacks; it
     * is cleared at the start of each response.
     */
    ArrayList<ServerSong> array_defaultsong = new ArrayList<>();

    /**
     * Selection state passed on by CreateAudioScreen. currSong holds the MediaStore id for library
     * picks and the XML position for server picks.
     */
    long currSong;
    String title = "", uri = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView, or the window feature cannot be
        // applied.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_auto_rap);

        auto_rap_activity = AutoRapActivity.this;

        push_animation = AnimationUtils.loadAnimation(AutoRapActivity.this, R.anim.button_push);

        img_back = findViewById(R.id.iv_back);
        btnplaylist = findViewById(R.id.btnplaylist);
        btnprelist = findViewById(R.id.btnprelist);

        view_playlist = findViewById(R.id.view_playlist);
        view_prelist = findViewById(R.id.view_prelist);

        txt_playlist = findViewById(R.id.txt_playlist);
        txt_prelist = findViewById(R.id.txt_prelist);

        tv_nodata = findViewById(R.id.tv_nodata);
        rv_songList = findViewById(R.id.rv_songList);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(AutoRapActivity.this);
        rv_songList.setHasFixedSize(true);
        rv_songList.setLayoutManager(linearLayoutManager);

        // One dialog is shared by the list load and the download. It is not cancelable, so the
        // user cannot close it before the work ends; the task or the handler dismisses it.
        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle(getResources()
                .getString(R.string.load));
        progressDialog.setMessage(getResources()
                .getString(R.string.pl));
        progressDialog
                .setIndeterminate(true);
        progressDialog
                .setCancelable(false);

        // The library tab is the one shown when the screen opens.
        ApplyGalleryList();

        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        btnplaylist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btnplaylist.startAnimation(push_animation);
                ApplyGalleryList();
            }
        });

        btnprelist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btnprelist.startAnimation(push_animation);
                ApplyDefaultList();
            }
        });
 
    }

    /**
     * Highlights the library tab, reloads songList, sorts it and sets a new adapter.
     * String.compareTo is case-sensitive, so a title "Zed" sorts before "abc".
     */
    private void ApplyGalleryList() {

        view_playlist.setVisibility(View.VISIBLE); view_prelist.setVisibility(View.GONE);
        txt_playlist.setTextColor(ContextCompat.getColor(AutoRapActivity.this, R.color.tool_bar_color_accent));
        txt_prelist.setTextColor(ContextCompat.getColor(AutoRapActivity.this, R.color.white));

        getSongList();
        Collections.sort(songList, new Comparator<Song>() {
            public int compare(Song a, Song b) {
                return a.getTitle().compareTo(b.getTitle());
            }
        });
        // The sort has to finish before the adapter is built, because the positions the adapter
        // reports are indexes into the sorted songList.
        if (songList.size() > 0) {
            tv_nodata.setVisibility(View.GONE);
            SongListAdapter mAdapter = new SongListAdapter(AutoRapActivity.this
                    , songList, new SongListAdapter.SongListInterface() {
                @Override
                public void onClick(int pos) {
                    songPicked(pos);
                }
            });

            rv_songList.setAdapter(mAdapter);
        } else {
            tv_nodata.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Highlights the server tab and makes sure the download folder exists at
     * Music/<app_foldername>/.Audio in public storage. A failure is only printed, and the list
     * load still starts.
     */
    private void ApplyDefaultList() {
        view_prelist.setVisibility(View.VISIBLE); view_playlist.setVisibility(View.GONE);
        txt_prelist.setTextColor(ContextCompat.getColor(AutoRapActivity.this, R.color.tool_bar_color_accent));
        txt_playlist.setTextColor(ContextCompat.getColor(AutoRapActivity.this, R.color.white));

        try {
            Downloadfolder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC
                    + File.separator+getString(R.string.app_foldername)+ File.separator+".Audio");
            if (!Downloadfolder.exists())
                Downloadfolder.mkdirs();
        } catch (Exception e) {
            System.out.println("e: "+e);
        }

        new LoadDefaultSongListAsync().execute();
    }

    /**
     * Returns true only when there is an active network that is connected or connecting, available
     * and connected. With no active network, getActiveNetworkInfo returns null and the method
     * returns false.
     */
    public boolean isOnline() {
        ConnectivityManager manager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo net = manager.getActiveNetworkInfo();
        return (net != null && net.isConnectedOrConnecting() && manager.getActiveNetworkInfo().isAvailable() && manager.getActiveNetworkInfo().isConnected());
    }

    /**
     * Shows the dialog and checks connectivity off the main thread. Volley then runs the request
     * on its own threads, so "success" only means the request was queued, and data_handler
     * dismisses the dialog later.
     */
    private class LoadDefaultSongListAsync extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            progressDialog.show();
        }

        @Override
        protected String doInBackground(String... strings) {
            if (!isOnline()) {
                return "Please Check Internet Connection!!!!";
            } else {
                GetDefaultSongListProcess();
                return "success";
            }

        }

        @Override
        protected void onPostExecute(String result) {
            // When offline the returned text is not shown anywhere; the dialog is just dismissed.
            if (!result.equalsIgnoreCase("success")) {
                progressDialog.dismiss();
            }
        }

        @Override
        protected void onProgressUpdate(Void... values) {
        }

    }

    /**
     * Creates the request queue on the first call and reuses it afterwards. Clearing its cache
     * each time makes every tab click fetch the list again instead of reusing a stored response.
     */
    private void GetDefaultSongListProcess() {

        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(AutoRapActivity.this);
        }
        mRequestQueue.getCache().clear();

        // Volley delivers both the listener and the error listener on the main thread. The results
        // still go through data_handler so that every outcome ends in one place.
        mStringRequest = new StringRequest(Request.Method.GET, URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    String responses = response.trim();
                    XMLParser parser = new XMLParser();
                    array_defaultsong.clear();
                    // A body that contains "404 Not Found" is treated as an empty list. Message 0
                    // is still sent, so the no-data text shows up.
                    if (responses != null && !responses.contains("404 Not Found")) {
                        Document doc = parser.getDomElement(responses);
                        NodeList nl = doc.getElementsByTagName(KEY_WALLPAPER);
                        for (int i = 0; i < nl.getLength(); i++) {
                            Element e = (Element) nl.item(i);

                            ServerSong song = new ServerSong();
                            // The id is the entry's 0-based position in the XML, and it is later
                            // sent as the "songid" extra.
                            song.id = i;
                            song.name = parser.getValue(e, KEY_NAME);
                            song.link = parser.getValue(e, KEY_LINK);
                            song.size = parser.getValue(e, KEY_SIZE);
                            song.duration = parser.getValue(e, KEY_DURATION);

                            array_defaultsong.add(song);
                        }
                    }

                    data_handler.sendMessage(data_handler.obtainMessage(0));
                } catch (Exception e) {
                    e.printStackTrace();
                    // A parse failure only dismisses the dialog and leaves the current adapter in
                    // place.
                    data_handler.sendMessage(data_handler.obtainMessage(99));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                data_handler.sendMessage(data_handler.obtainMessage(99));
            }
        });

        mRequestQueue.add(mStringRequest);

    }

    /**
     * Builds a content URI from the MediaStore id; for example, id 42 gives EXTERNAL_CONTENT_URI
     * with "/42" appended. uri takes only the path part of that content URI, not a file-system
     * path. The flag is set true so the next screen knows the track came from the library.
     */
    public void songPicked(int pos) {
        Song song = songList.get(pos);
        title = song.getTitle();
        currSong = song.getID();
        AppConstant.selected_song_uri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, currSong);
        uri = AppConstant.selected_song_uri.getPath();

        AppConstant.is_come_from_song_list = true;

        CreateAudioScreen();

    }

    /**
     * Queries every row of the external audio table with no projection, filter or sort order. It
     * reads id, file path, title and artist from each row into songList. An empty table makes
     * moveToFirst return false, so the list stays empty, and the cursor is closed in either case.
     */
    public void getSongList() {
        songList.clear();
        Cursor musicCursor = getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                null, null, null, null);
        if (musicCursor != null && musicCursor.moveToFirst()) {
            int dataColumn = musicCursor.getColumnIndex(MediaStore.Audio.Media.DATA);
            int titleColumn = musicCursor.getColumnIndex(MediaStore.Audio.Media.TITLE);
            int idColumn = musicCursor.getColumnIndex(MediaStore.Audio.Media._ID);
            int artistColumn = musicCursor.getColumnIndex(MediaStore.Audio.Media.ARTIST);
            do {
                long thisId = musicCursor.getLong(idColumn);
                String filepath = musicCursor.getString(dataColumn);
                String thisTitle = musicCursor.getString(titleColumn);
                String thisArtist = musicCursor.getString(artistColumn);
                songList.add(new Song(thisId, thisTitle, thisArtist, filepath));
            }
            while (musicCursor.moveToNext());
        }
        if (musicCursor != null) {
            musicCursor.close();
        }
    }

    /**
     * Only passes the call to the superclass.
     */
    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        super.startActivityForResult(intent, requestCode, options);
    }

    /**
     * The ad consent chain runs on every resume, so it runs again after returning from
     * CreateAudioActivity.
     */
    @Override
    protected void onResume() {
        super.onResume();

        AdMobConsent();
    }

    // what 0: server song list loaded, what 99: loading failed
    private Handler data_handler = new Handler(Looper.getMainLooper()) {
        // Runs on the main thread, so it can touch the views and the dialog directly.
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {

                case 0:
                    Log.e("Response ::", "Member Data...");

                    if (array_defaultsong.size() > 0) {
                        tv_nodata.setVisibility(View.GONE);
                        defaultlistAdapter = new SongDefaultListAdapter(AutoRapActivity.this,
                                array_defaultsong, new SongDefaultListInterface() {
                            @Override
                            public void onItemClick(int i) {
                                // A server pick expects the track to be downloaded already as
                                // <name>.mp3 inside Downloadfolder. The flag is set false so the
                                // next screen treats the track as a server song.
                                music_name = array_defaultsong.get(i).name;
                                music_file = new File(Downloadfolder, music_name + ".mp3");
                                uri = music_file.getAbsolutePath();

                                title = music_name;
                                AppConstant.is_come_from_song_list = false;
                                currSong = array_defaultsong.get(i).id;

                                CreateAudioScreen();
                            }

                            @Override
                            public void onDownLoadClick(int i) {
                                // Stores the link and name in fields, then asks for confirmation;
                                // only "Proceed" starts the download.
                                fileString = array_defaultsong.get(i).link;
                                trackname = array_defaultsong.get(i).name;

                                try {

                                    AlertDialog.Builder builder = new AlertDialog.Builder(AutoRapActivity.this);
                                    builder.setMessage("Do you want proceed to download this music?");// when you click on down arrow this text displayed
                                    builder.setCancelable(true);
                                    builder.setPositiveButton("Proceed",
                                            new DialogInterface.OnClickListener() {
                                                public void onClick(
                                                        DialogInterface dialog,
                                                        int whichButton) {

                                                    dialog.dismiss();

                                                    // The URL is passed as an argument, but
                                                    // doInBackground reads the fileString field instead.
                                                    new DownloadFileAsync().execute(fileString);

                                                }
                                            });
                                    builder.setNegativeButton("cancel", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            dialog.dismiss();
                                        }
                                    });
                                    AlertDialog alertDialog = builder.create();
                                    alertDialog.show();

                                } catch (Exception e) {
                                }
                            }
                        });

                        rv_songList.setAdapter(defaultlistAdapter);

                    } else {
                        tv_nodata.setVisibility(View.VISIBLE);
                    }
                    // Runs whether or not the list is empty, which ends the loading that
                    // LoadDefaultSongListAsync started.
                    progressDialog.dismiss();

                    rv_songList.setAdapter(defaultlistAdapter);

                    break;

                case 99:
                    progressDialog.dismiss();

                    break;
            }
        }
    };

    /**
     * Downloads fileString into Downloadfolder as <trackname>.mp3 and updates the shared dialog
     * with a percentage. When it ends, it keeps the file only if its size matches the server's
     * length.
     */
    public class DownloadFileAsync extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            progressDialog.show();
        }

        @Override
        protected String doInBackground(String... aurl) {
            try {

                // The name comes from the server, so it could resolve outside the folder, for
                // example "../x". Such names are refused, and file is set to null so onPostExecute
                // stops early.
                if (!isInsideFolder(Downloadfolder, new File(Downloadfolder, trackname + ".mp3"))) {
                    file = null;
                    return null;
                }

                URL url = new URL(fileString);

                HttpURLConnection urlConnection = (HttpURLConnection) url
                        .openConnection();

                urlConnection.setRequestMethod("GET");
                urlConnection.setDoOutput(true);

                // connect
                urlConnection.connect();

                // -1 when the response carries no length.
                lenghtOfFile = urlConnection.getContentLength();

                try {
                    file = new File(Downloadfolder, trackname + ".mp3");
                    // A failure here is only logged. The FileOutputStream below creates or
                    // truncates the file anyway.
                    file.createNewFile();
                } catch (Exception ex) {
                    System.out.println("ex: " + ex);
                }
                FileOutputStream fileOutput = new FileOutputStream(file);

                InputStream inputStream = urlConnection.getInputStream();

                int totalSize = lenghtOfFile;
                long downloadedSize = 0;

                byte[] buffer = new byte[1024];
                int bufferLength = 0;

                // Copies 1024-byte chunks. The percentage uses long arithmetic because
                // downloadedSize * 100 as an int would overflow past 21,474,836 bytes. Example:
                // 512,000 of 2,048,000 bytes gives 51,200,000 / 2,048,000 = 25.
                while ((bufferLength = inputStream.read(buffer)) > 0) {
                    downloadedSize += bufferLength;

                    publishProgress(""
                            + (int) ((downloadedSize * 100L) / totalSize));

                    fileOutput.write(buffer, 0, bufferLength);
                }
                // Exceptions are swallowed, so a broken transfer leaves a partial file;
                // onPostExecute catches it with the length check.
                fileOutput.close();

            } catch (Exception e) {
            }
            return null;
        }

        protected void onProgressUpdate(String... progress) {
            // The percentage travels as a string and is parsed back here on the main thread.
            progressDialog.setProgress(Integer.parseInt(progress[0]));
        }

        @Override
        protected void onPostExecute(String result) {

            progressDialog.dismiss();

            // A null file means the name was refused before any connection was made.
            if (file == null) {
                return;
            }

            // A length of -1 means the server sent none; the list then judges the file by its size.
            if (lenghtOfFile == -1 || file.length() == lenghtOfFile) {

                // Redraws the server list so it can reflect the newly saved file.
                if (defaultlistAdapter != null) {
                    defaultlistAdapter.notifyDataSetChanged();
                }

            } else { //PROBLEM IN DOWNLOADING........

                // Example: an expected length of 1,000,000 with only 600,000 bytes written means
                // the file is deleted, so no truncated track stays behind.
                if (file.exists()) {
                    file.delete();
                }
            }
        }
    }

    /**
     * Canonical paths resolve "..", "." and symbolic links before the comparison. The trailing
     * separator stops a sibling such as ".Audio2/x.mp3" from matching the prefix ".Audio".
     */
    private static boolean isInsideFolder(File folder, File target) throws IOException {
        String base = folder.getCanonicalPath() + File.separator;
        return target.getCanonicalPath().startsWith(base);
    }

    /**
     * Hides the ad area when REMOVE_ADS is set or the device is offline. An EEA user who has not
     * set consent goes through EUGeneralClass.DoConsentProcess; every other case goes on to
     * AdsProcess.
     */
    private void AdMobConsent() {
        if (! FastSave.getInstance().getBoolean("REMOVE_ADS", false)) {
            if (EUGeneralClass.isOnline(AutoRapActivity.this)) {
                if (FastSave.getInstance().getBoolean("EEA_USER", false)) {
                    if (FastSave.getInstance().getBoolean("ADS_CONSENT_SET", false)) {
                        AdsProcess();
                    } else {
                        EUGeneralClass.DoConsentProcess(this, AutoRapActivity.this);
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
     * Ads load only when the GOOGLE_PLAY_STORE_USER_ONLY flag is set; otherwise the ad area is
     * hidden.
     */
    private void AdsProcess() {
        if (FastSave.getInstance().getBoolean("GOOGLE_PLAY_STORE_USER_ONLY",false)) {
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

    /**
     * With SHOW_NON_PERSONALIZE_ADS set, the "npa"="1" extra asks the AdMob adapter for
     * non-personalized ads. A new AdView is made on each call, and removeAllViews keeps just one
     * banner in the layout.
     */
    private void LoadAdMobBannerAd() {
        Bundle extras = new Bundle();
        extras.putString("npa", "1");
        if (FastSave.getInstance().getBoolean("SHOW_NON_PERSONALIZE_ADS",false)) {
            banner_adRequest = new AdRequest.Builder()
                    .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                    .build();
        } else {
            banner_adRequest = new AdRequest.Builder()
                    .build();
        }

        rel_ad_layout = findViewById(R.id.ad_layout);
        rel_ad_layout.setVisibility(View.VISIBLE);

        AdView mAdView = new AdView(AutoRapActivity.this);
        mAdView.setAdSize(getAdSize());
        mAdView.setAdUnitId(EUGeneralHelper.ad_mob_banner_ad_id);
        mAdView.loadAd(banner_adRequest);
        rel_ad_layout.removeAllViews();
        rel_ad_layout.addView(mAdView);
    }

    /**
     * The adaptive anchored banner height is worked out from the current screen width in dp.
     */
    private AdSize getAdSize() {
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(AutoRapActivity.this, getResources().getConfiguration().screenWidthDp);
    }

    /**
     * The load is asynchronous. The callback stores the ad on success and clears it on failure,
     * and ShowAdMobInterstitialAd reads that field on back press.
     */
    private void LoadAdMobInterstitialAd() {
        try {
            Bundle extras = new Bundle();
            extras.putString("npa", "1");
            if (FastSave.getInstance().getBoolean("SHOW_NON_PERSONALIZE_ADS", false)) {
                interstitial_adRequest = new AdRequest.Builder()
                        .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                        .build();
            } else {
                interstitial_adRequest = new AdRequest.Builder()
                        .build();
            }

            InterstitialAd.load(this, EUGeneralHelper.ad_mob_interstitial_ad_id, interstitial_adRequest,
                    new InterstitialAdLoadCallback() {
                        @Override
                        public void onAdLoaded(InterstitialAd interstitialAd) {
                            ad_mob_interstitial = interstitialAd;
                        }

                        @Override
                        public void onAdFailedToLoad(LoadAdError loadAdError) {
                            ad_mob_interstitial = null;
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * An interstitial is tried only when the store flag is set and ads are not removed; otherwise
     * the screen closes at once.
     */
    public void onBackPressed() {
        action_name = BACK;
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
     * The ad is shown only if one has loaded and the app process is at least STARTED. In any other
     * case the screen finishes directly, so back never does nothing.
     */
    private void ShowAdMobInterstitialAd() {
        if (ad_mob_interstitial != null) {
            if (ProcessLifecycleOwner.get().getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED)) {
                DisplayInterstitialAd();
            } else {
                BackScreen();
            }
        } else {
            BackScreen();
        }
    }

    /**
     * The callback finishes the screen after the ad is dismissed or fails to show. It clears the
     * field once the ad is shown, so the same ad is never shown twice. is_show_open_ad is set
     * false while the interstitial is up, and BackScreen sets it back to true.
     */
    private void DisplayInterstitialAd() {

        if (ad_mob_interstitial != null) {
            ad_mob_interstitial.setFullScreenContentCallback(new FullScreenContentCallback() {
                @Override
                public void onAdDismissedFullScreenContent() {
                    Log.e("TAG", "The ad was dismissed.");
                    BackScreen();
                }

                @Override
                public void onAdFailedToShowFullScreenContent(AdError adError) {
                    Log.e("TAG", "The ad failed to show.");
                    BackScreen();
                }

                @Override
                public void onAdShowedFullScreenContent() {
                    ad_mob_interstitial = null;
                    Log.e("TAG", "The ad was shown.");
                }
            });
        }

        ad_mob_interstitial.show(this);
        EUGeneralHelper.is_show_open_ad = false;
    }

    private void BackScreen() {

        EUGeneralHelper.is_show_open_ad = true;

        finish();
    }

    /**
     * The receiving screen reads the extras "trackname", "trackmusic" and "songid" from title, uri
     * and currSong, so these fields have to be set before this is called.
     */
    private void CreateAudioScreen() {

        Intent intent = new Intent(AutoRapActivity.this, CreateAudioActivity.class);
        intent.putExtra("trackname", title);
        intent.putExtra("trackmusic", uri);
        intent.putExtra("songid", currSong);
        startActivity(intent);
    }
}
