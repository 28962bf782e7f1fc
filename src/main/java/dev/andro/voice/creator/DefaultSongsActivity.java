/*
 * Shows a three-column grid of downloadable songs whose list is fetched as XML in the background,
 * and lets the user download each track into a music folder or open it in the player screen.
 * onCreate sets up the grid, a screen-dim wake lock and the target folder, then starts
 * LoadDefaultSongListAsync, which fills the parallel name, link and size arrays and attaches
 * SongDefaultListAdapter. Each cell shows either a download or a play button, depending on whether
 * a stored file matches the listed size. A download runs in DownloadFileAsync and rebuilds the
 * adapter once the file is complete. Back and play actions go through an optional interstitial ad,
 * and action_name decides where NextScreen goes once the ad closes or is unavailable.
 */
package dev.andro.voice.creator;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.PowerManager;
import android.os.StrictMode;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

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

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Locale;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class DefaultSongsActivity extends AppCompatActivity {
    RecyclerView rv_defaultSongList;
    /**
     * Source of the song list; GetData_Xml fetches nothing when this is empty.
     */
    static final String URL = "http://voicecreator.example/AndroidDev/AutoVoiceCreater/Songslist.xml";
    /**
     * Tag of each song entry in the XML; the next three keys name the child elements read for its
     * title, download link and listed size.
     */
    static final String KEY_WALLPAPER = "hdwallpaper";
    static final String KEY_NAME = "name";
    static final String KEY_LINK = "sortlink";
    static final String KEY_SIZE = "size";
    public static final String LOG_TAG = "Android Downloader by Sample Dev";
    public static final int DIALOG_DOWNLOAD_PROGRESS = 0;
    /**
     * Static reference set in onCreate and handed to the consent process in AdMobConsent.
     */
    public static Activity default_song_activity;
    ProgressDialog progressDialog;
    /**
     * Content length the server reported for the current download; it drives the progress
     * percentage and decides in onPostExecute whether the file is complete.
     */
    int lenghtOfFile;
    ProgressDialog listProgressDialog;
    File folder;
    /**
     * Parallel arrays indexed by list position and filled by GetData_Xml; name stays null until a
     * list has been parsed, and the adapter is attached only after that.
     */
    String[] name;
    String[] link, size;
    int[] filetotal;
    /**
     * Link and title of the track picked by the last download click, read by DownloadFileAsync;
     * every new click overwrites them.
     */
    String fileString;
    String trackname;
    String videolink;
    Animation push_animation;
    PowerManager.WakeLock wl;
    RelativeLayout rel_ad_layout;
    AdRequest banner_adRequest, interstitial_adRequest;
    InterstitialAd ad_mob_interstitial;
    /**
     * Position of the track picked for playback, passed to MusicActivity as songid.
     */
    int sel_position;
    ImageView img_back;
    /**
     * Destination NextScreen picks after an interstitial: BACK finishes the activity and
     * MUSIC_SCREEN opens the player; both are compared ignoring case.
     */
    String action_name = "back", BACK = "back", MUSIC_SCREEN = "music_screen";
    String music_name = "";
    File music_file;
    String[] ListofAllTracks = {
            "Tantrum Desire - Reach Dubstep Mix _ Free Download _ HD ",
            "Antoine Lavenant - I.M.A.L [Techno-House-Electro] ",
            "Magnifikate - Self Seeking ",
            "Noduz - Duality [Dubstep] ",
            "Dubstep - Ephixa - Division (Official Minecon Trailer Music)",
            "Slangor - Ruthless Killer",
            "Tantrum Desire - Reach (L Plus Remix)",
            "Upper West - Nothing We Can Do "};
    ArrayList<String> songs;
    File rootDir = Environment.getExternalStorageDirectory();
    /**
     * Target of the running download, shared between its background work and onPostExecute; it is
     * null when trackFile rejected the track name.
     */
    File file = null;

    @SuppressLint("InvalidWakeLockTag")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_default_songs);
        default_song_activity = this;
        push_animation = AnimationUtils.loadAnimation(DefaultSongsActivity.this,
                R.anim.button_push);
        rv_defaultSongList = findViewById(R.id.rv_defaultSongList);
        // Three columns per row; each cell's size is set separately in ItemViewHolder.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(DefaultSongsActivity.this, 3);
        rv_defaultSongList.setHasFixedSize(true);
        rv_defaultSongList.setLayoutManager(gridLayoutManager);
        img_back = findViewById(R.id.img_back);
        // A builder with no detections set produces a VM policy that detects and penalizes
        // nothing.
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.startAnimation(push_animation);
                onBackPressed();
            }
        });
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // Keeps the screen on, dimmed, while the activity is shown; it is acquired here, in
        // onRestart and in onResume, and released in onPause.
        wl = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK,
                "Wake Lock on");
        // Not counted, so the one release in onPause frees it however often it was acquired.
        wl.setReferenceCounted(false);
        wl.acquire();


        try {
            // Tracks are stored in the public Music directory under the app folder and a
            // sub-folder; failures are only printed, leaving folder possibly without a directory
            // on disk.
            folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC),
                    getString(R.string.app_foldername) + "/" + getString(R.string.rap_folder_name));
            if (!folder.exists()) {
                folder.mkdirs();
            }
        } catch (Exception ex) {
            System.out.println("e: " + ex);
        }


        // Started after folder is set, because binding cells resolves track files inside folder.
        new LoadDefaultSongListAsync().execute();

    }

    /**
     * Counts as online only when an active network exists and reports connecting-or-connected,
     * available and connected.
     */
    public boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnectedOrConnecting()
                && cm.getActiveNetworkInfo().isAvailable()
                && cm.getActiveNetworkInfo().isConnected()) {
            return true;
        }
        return false;
    }

    /**
     * The dialog cannot be cancelled, so its only way out is OK, which also finishes the activity
     * through FinishOnClickListener.
     */
    public void dialog_message(String msg) {
        AlertDialog alertDialog;
        alertDialog = new AlertDialog.Builder(DefaultSongsActivity.this)
                .create();
        alertDialog.setTitle("Alert !");
        alertDialog.setMessage(msg);
        alertDialog.setCancelable(false);
        alertDialog.setButton("OK", new FinishOnClickListener(alertDialog));
        alertDialog.show();
    }

    @Override
    protected void onPause() {
        super.onPause();
        wl.release();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        wl.acquire();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Binds one cell per entry of name; it is created only after name is filled, either once the
     * list has loaded or after a finished download.
     */
    public class SongDefaultListAdapter extends RecyclerView.Adapter<SongDefaultListAdapter.ItemViewHolder> {
        Context context;
        int screenWidth;

        public SongDefaultListAdapter(Context context) {
            this.context = context;
            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
            StrictMode.setVmPolicy(builder.build());
            DisplayMetrics mertics = this.context.getResources().getDisplayMetrics();
            // Each cell is a square a quarter of the screen width wide, for example 1080 px wide
            // gives 270 px cells.
            screenWidth = mertics.widthPixels / 4;
        }

        @Override
        public int getItemCount() {
            return name.length;
        }

        public class ItemViewHolder extends RecyclerView.ViewHolder {
            TextView songView;
            ImageView btndownload, btnplay;
            RelativeLayout rltv_songs;

            public ItemViewHolder(View itemView) {
                super(itemView);

                rltv_songs = itemView.findViewById(R.id.rltv_songs);
                songView = itemView.findViewById(R.id.songname);
                btndownload = itemView.findViewById(R.id.buttondownload);
                btnplay = itemView.findViewById(R.id.buttonplay);

                // Writing width and height into the existing layout params makes the cell square
                // before its first layout.
                ViewGroup.LayoutParams lp = rltv_songs.getLayoutParams();
                lp.height = screenWidth;
                lp.width = screenWidth;
            }
        }

        @Override
        public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.rv_defaultmusic_item, parent, false);
            ItemViewHolder itemViewHolder = new ItemViewHolder(v);
            return itemViewHolder;
        }

        @Override
        public void onBindViewHolder(ItemViewHolder holder, final int position) {
            // Both buttons start hidden; the size check below shows exactly one of them.
            holder.btndownload.setVisibility(View.GONE);
            holder.btnplay.setVisibility(View.GONE);

            holder.songView.setText(name[position]);

            holder.btndownload.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    v.setTag("true");
                    // The clicked position's link and title go into activity fields, because the
                    // download task reads the fields rather than its own arguments.
                    fileString = link[position];
                    trackname = name[position];
                    try {
                        AlertDialog.Builder builder = new AlertDialog.Builder(DefaultSongsActivity.this);
                        builder.setMessage("Do you want proceed to download this music?").setCancelable(true);
                        builder.setPositiveButton("Proceed",
                                new DialogInterface.OnClickListener() {

                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.dismiss();


                                        // The link is also passed as a task argument, but
                                        // doInBackground connects to fileString.
                                        new DownloadFileAsync().execute(fileString);
                                    }
                                });
                        builder.setNegativeButton("cancel",
                                new DialogInterface.OnClickListener() {

                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.dismiss();
                                    }
                                });

                        AlertDialog alert = builder.create();
                        alert.show();
                    } catch (Exception e) {
                    }
                }
            });

            holder.btnplay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {


                    // The player receives the expected path of the stored mp3 for this track.
                    music_name = name[position];
                    music_file = new File(folder, music_name + ".mp3");

                    action_name = MUSIC_SCREEN;

                    // Without the REMOVE_ADS flag, an interstitial may be shown first; NextScreen
                    // then opens the player because action_name was just set.
                    if (!FastSave.getInstance().getBoolean("REMOVE_ADS", false)) {
                        sel_position = position;
                        ShowInterstitialAd();
                    } else {
                        sel_position = position;
                        MusicScreen();
                    }

                }
            });

            final String n = name[position];

            // A stored track counts as complete only if its size in MB matches the listed size
            File storedFile = trackFile(n);
            // No stored file, or a name that trackFile rejects, shows the download button.
            if (storedFile != null && storedFile.exists()) {

                // Bytes are converted to megabytes and formatted with two decimals in US format,
                // for example 3,145,728 bytes gives 3072 KB, then 3.00 MB, then "3.00", which must
                // equal the listed size text exactly.
                double s = storedFile.length();
                double kilobyte = (s / 1024);
                double megabyte = (kilobyte / 1024);
                String FileSize = String.format(Locale.US, "%.2f", megabyte);
                if (FileSize.equals(size[position])) {
                    holder.btndownload.setVisibility(View.GONE);
                    holder.btnplay.setVisibility(View.VISIBLE);
                } else {
                    // A stored file of a different size is deleted, so the track can be downloaded
                    // again.
                    storedFile.delete();
                    holder.btndownload.setVisibility(View.VISIBLE);
                    holder.btnplay.setVisibility(View.GONE);
                }
            } else {
                holder.btndownload.setVisibility(View.VISIBLE);
                holder.btnplay.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Resolves a track title to an mp3 inside folder, and returns null if the canonical path falls
     * outside it or cannot be computed.
     */
    private File trackFile(String trackName) {
        File f = new File(folder, trackName + ".mp3");
        try {
            // The trailing separator stops a sibling folder with the same prefix from passing, for
            // example a folder ending in rap would not accept a path under rapX.
            String base = folder.getCanonicalPath() + File.separator;
            if (f.getCanonicalPath().startsWith(base)) {
                return f;
            }
        } catch (IOException e) {
            System.out.println("e: " + e);
        }
        return null;
    }

    /**
     * Creates the named directory under the external storage root if it does not exist yet.
     */
    public void checkAndCreateDirectory(String dirName) {
        File new_dir = new File(rootDir + "/" + dirName);
        if (!new_dir.exists()) {
            new_dir.mkdirs();
        }
    }

    /**
     * Managed dialog for id 0, a non-cancellable horizontal progress bar from 0 to 100 that the
     * download task updates.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            case DIALOG_DOWNLOAD_PROGRESS:
                progressDialog = new ProgressDialog(this);
                progressDialog.setMessage("Downloading Music Please wait\u2026..");
                progressDialog.setIndeterminate(false);
                progressDialog.setMax(100);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                progressDialog.setCancelable(false);
                progressDialog.show();
                return progressDialog;
            default:
                return null;
        }
    }

    class DownloadFileAsync extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Shows the progress dialog on the UI thread before the background work starts.
            showDialog(DIALOG_DOWNLOAD_PROGRESS);
        }

        @Override
        protected String doInBackground(String... aurl) {
            int count;

            // A rejected track name ends the task before any connection is made; onPostExecute
            // then only dismisses the dialog.
            file = trackFile(trackname);
            if (file == null) {
                return null;
            }

            try {
                URL url = new URL(fileString);
                HttpURLConnection c = (HttpURLConnection) url.openConnection();
                c.setRequestMethod("GET");
                c.connect();

                // This value is the divisor for progress and the expected size checked in
                // onPostExecute.
                lenghtOfFile = c.getContentLength();

                try {
                    // A failure here is only printed; opening the output stream below still
                    // creates or truncates the file.
                    file.createNewFile();
                } catch (Exception ex) {
                    System.out.println("ex: " + ex);
                }

                FileOutputStream fos = new FileOutputStream(file);
                InputStream is = c.getInputStream();

                byte[] buffer = new byte[1024];
                long total = 0;
                // Progress is the share of reported bytes read so far, for example 512,000 of
                // 2,048,000 bytes publishes "25".
                while ((count = is.read(buffer)) > 0) {
                    total += count;
                    publishProgress(""
                            + (int) ((total * 100) / lenghtOfFile));
                    fos.write(buffer, 0, count);
                }
                fos.close();
            } catch (Exception e) {
            }
            // Any exception is swallowed, so a broken transfer is caught by the size check in
            // onPostExecute.
            return null;
        }

        @Override
        protected void onProgressUpdate(String... progress) {
            // Runs on the UI thread with the percentage string published from the loop.
            progressDialog.setProgress(Integer.parseInt(progress[0]));
        }

        @Override
        protected void onPostExecute(String unused) {
            dismissDialog(DIALOG_DOWNLOAD_PROGRESS);
            // Keep the file only if it was downloaded completely
            if (file != null && file.length() == lenghtOfFile) {
                // A new adapter rebinds every cell, so the finished track switches from the
                // download to the play button.
                rv_defaultSongList.setAdapter(new SongDefaultListAdapter(DefaultSongsActivity.this));
            } else {
                if (file != null && file.exists()) {
                    file.delete();
                }
            }

        }
    }

    /**
     * Closes the given dialog and finishes the activity, so an alert built with it ends the
     * screen.
     */
    class FinishOnClickListener implements
            android.content.DialogInterface.OnClickListener {
        private final AlertDialog alertDialog;

        FinishOnClickListener(AlertDialog alertDialog) {
            this.alertDialog = alertDialog;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            this.alertDialog.dismiss();
            DefaultSongsActivity.this.finish();
        }
    }

    /**
     * Reads the song list from the network into the name, link and size arrays, and leaves them
     * unchanged if nothing was fetched, the text looks like a not-found page, or no document could
     * be built.
     */
    public void GetData_Xml() {
        XMLParser parser = new XMLParser();
        Element e;
        if (!URL.equals("")) {
            String xml = parser.getXmlFromUrl(URL); // getting XML from URL
            if (xml != null && !xml.contains("404 Not Found")) {
                Document doc = parser.getDomElement(xml); // getting DOM element
                if (doc == null) {
                    return;
                }
                // Array sizes follow the number of song entries, so an empty list gives
                // zero-length arrays and still counts as success.
                NodeList nl = doc.getElementsByTagName(KEY_WALLPAPER);
                name = new String[nl.getLength()];
                link = new String[nl.getLength()];
                size = new String[nl.getLength()];

                for (int i = 0; i < nl.getLength(); i++) {
                    name[i] = new String();
                    link[i] = new String();
                    size[i] = new String();

                    e = (Element) nl.item(i);

                    // Each entry's title, link and listed size are read from its child elements
                    // with the same index in all three arrays.
                    name[i] = parser.getValue(e, KEY_NAME);

                    link[i] = parser.getValue(e, KEY_LINK);
                    size[i] = parser.getValue(e, KEY_SIZE);

                }
            }
        }

    }

    private class LoadDefaultSongListAsync extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            listProgressDialog = new ProgressDialog(DefaultSongsActivity.this);
            listProgressDialog.setTitle(getResources().getString(
                    R.string.load));
            listProgressDialog.setMessage(getResources().getString(
                    R.string.pl));
            listProgressDialog.setIndeterminate(true);
            listProgressDialog.setCancelable(false);
            listProgressDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            // Runs the whole fetch and parse on the background thread; the returned text is either
            // "success" or the message shown to the user.
            if (isOnline()) {
                GetData_Xml();
                // name stays null when the list could not be fetched or read
                return name != null ? "success" : "No songs found";
            } else {
                return "Please Check Internet Connection!!!!";
            }

        }

        @Override
        protected void onPostExecute(String result) {
            // Any result other than "success" is shown in a dialog whose OK closes the activity.
            if (result.equalsIgnoreCase("success")) {
                listProgressDialog.dismiss();
                // This adapter gets the application context, used only for display metrics.
                rv_defaultSongList.setAdapter(new SongDefaultListAdapter(getApplicationContext()));

            } else {
                listProgressDialog.dismiss();
                dialog_message(result);
            }

        }

        @Override
        protected void onProgressUpdate(Void... values) {

        }

    }

    @Override
    public void onResume() {
        // Reacquires the wake lock and reruns the ad decision every time the screen returns;
        // exceptions are swallowed.
        try {
            super.onResume();
            wl.acquire();
            AdMobConsent();
        } catch (Exception w) {
        }
    }

    /**
     * Ads are hidden when REMOVE_ADS is set or the device is offline; an EEA user without stored
     * consent is sent to the consent process; all other users go to AdsProcess.
     */
    private void AdMobConsent() {
        if (!FastSave.getInstance().getBoolean("REMOVE_ADS", false)) {
            if (EUGeneralClass.isOnline(DefaultSongsActivity.this)) {
                if (FastSave.getInstance().getBoolean("EEA_USER", false)) {
                    if (FastSave.getInstance().getBoolean("ADS_CONSENT_SET", false)) {
                        AdsProcess();
                    } else {
                        EUGeneralClass.DoConsentProcess(DefaultSongsActivity.this, default_song_activity);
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
        // Ads are loaded only when this flag is set; otherwise the ad area is hidden.
        if (FastSave.getInstance().getBoolean("GOOGLE_PLAY_STORE_USERS_ONLY", false)) {
            LoadAdMobBannerAd();
            LoadInterstitialAd();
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
        // The npa extra asks AdMob for non-personalized ads and is attached only when
        // SHOW_NON_PERSONALIZE_ADS is set.
        extras.putString("npa", "1");
        if (FastSave.getInstance().getBoolean("SHOW_NON_PERSONALIZE_ADS", false)) {
            banner_adRequest = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras).build();
        } else {
            banner_adRequest = new AdRequest.Builder().build();
        }
        rel_ad_layout = findViewById(R.id.ad_layout);
        rel_ad_layout.setVisibility(View.VISIBLE);
        // Clearing the container first keeps one banner after repeated resumes.
        rel_ad_layout.removeAllViews();
        AdView adView = new AdView(this);
        adView.setAdSize(AdSize.SMART_BANNER);
        adView.setAdUnitId(EUGeneralHelper.ad_mob_banner_ad_id);
        adView.loadAd(banner_adRequest);
        rel_ad_layout.addView(adView);
    }

    private void LoadInterstitialAd() {
        try {
            Bundle extras = new Bundle();
            extras.putString("npa", "1");

            if (FastSave.getInstance().getBoolean("SHOW_NON_PERSONALIZE_ADS", false)) {
                interstitial_adRequest = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras).build();
            } else {
                interstitial_adRequest = new AdRequest.Builder().build();
            }

            // A new interstitial is built and loaded on each pass; closing it calls NextScreen,
            // which continues the action that triggered it.
            ad_mob_interstitial = new InterstitialAd(DefaultSongsActivity.this);
            ad_mob_interstitial.setAdUnitId(EUGeneralHelper.ad_mob_interstitial_ad_id);
            ad_mob_interstitial.loadAd(interstitial_adRequest);

            ad_mob_interstitial.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {

                }

                @Override
                public void onAdFailedToLoad(int i) {

                }

                @Override
                public void onAdOpened() {
                    super.onAdOpened();
                }

                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                    NextScreen();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        // Back always goes through the ad path unless REMOVE_ADS is set, and ends in BackScreen
        // either way.
        action_name = BACK;
        if (!FastSave.getInstance().getBoolean("REMOVE_ADS", false)) {
            ShowInterstitialAd();
        } else {
            BackScreen();
        }
    }

    private void ShowInterstitialAd() {
        // When no ad exists or it has not loaded yet, the pending action runs at once, so the user
        // is never blocked by the ad.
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
        // Any other value of action_name does nothing.
        if (action_name.equalsIgnoreCase(BACK)) {
            BackScreen();
        } else if (action_name.equalsIgnoreCase(MUSIC_SCREEN)) {
            MusicScreen();
        }
    }

    private void BackScreen() {
        finish();
    }

    private void MusicScreen() {
        try {
            // Clears the shared flag before launching, so the player can tell it was opened from
            // this list.
            AppConstant.is_come_from_song_list = false;
            Intent intent = new Intent(DefaultSongsActivity.this, MusicActivity.class);
            intent.putExtra("trackname", music_name);
            // Passes the expected mp3 path as text, together with the title and position.
            intent.putExtra("trackmusic", music_file.toString());
            intent.putExtra("songid", sel_position);
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
