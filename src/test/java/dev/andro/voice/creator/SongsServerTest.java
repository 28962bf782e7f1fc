/*
 * Runs the local SongsServer from the stubs/songs folder and checks how AutoRapActivity's Prelist
 * tab and DefaultSongsActivity list, download and open its songs. Each list loads in the
 * background, so tests wait with TestSupport.idleUntil on the progress dialog or the adapter
 * before asserting. A download first asks in an AlertDialog that proceed confirms, and icon reads
 * which drawable a row's download button shows. tearDown stops the server after every case; cases
 * about a missing server just don't start it.
 */
package dev.andro.voice.creator;

import static dev.andro.voice.creator.RapPlaylistTest.row;
import static dev.andro.voice.creator.RapPlaylistTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.appizona.yehiahd.fastsave.FastSave;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import songs.SongsServer;

/**
 * The songs server's list (stubs/songs, reached through stubs/hosts) in Rap Music's Prelist tab
 * and in DefaultSongsActivity: listed, downloaded, and opened for rapping.
 */
@RunWith(RobolectricTestRunner.class)
public class SongsServerTest {

    /**
     * The file served for Bass Line; a finished download must have exactly its length.
     */
    private static final File SERVED = new File("stubs/songs/AndroidDev/AutoVoiceCreater/Bass_Line.mp3");
    private final List<MediaPlayer> players = new ArrayList<>();

    @Before
    public void setUp() {
        FastSave.init(RuntimeEnvironment.getApplication());
        // Players are kept in creation order so assertPlaysSong can take the newest.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
    }

    @After
    public void tearDown() {
        SongsServer.stop();
    }

    @Test
    public void prelistSongIsDownloadedAndOpenedForRap() throws Exception {
        SongsServer.start(80, new File("stubs/songs"));
        AutoRapActivity rap = Robolectric.buildActivity(AutoRapActivity.class).setup().get();
        rap.findViewById(R.id.btnprelist).performClick();
        RecyclerView list = rap.findViewById(R.id.rv_songList);
        // The progress dialog closing marks the end of the list load.
        TestSupport.idleUntil(() -> !rap.progressDialog.isShowing());
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals("Night Beat", text(row(list, 1), R.id.songname));
        // Row 0's size text is expected as "0.06MB".
        assertEquals("0.06MB", text(row(list, 0), R.id.songsize));
        // The down icon marks a song that is not on the device yet.
        assertEquals(R.drawable.down, icon(row(list, 0)));
        // Clicking a row whose song is not downloaded must start nothing.
        row(list, 0).performClick(); // not downloaded yet: nothing opens
        assertNull(shadowOf(rap).getNextStartedActivity());

        row(list, 0).findViewById(R.id.img_download).performClick();
        // Confirms the dialog that asks before downloading.
        proceed();
        // The icon switches to down_click when the download has finished.
        TestSupport.idleUntil(() -> icon(row(list, 0)) == R.drawable.down_click);
        assertFalse(rap.progressDialog.isShowing());
        File song = new File(AutoRapActivity.Downloadfolder, "Bass Line.mp3");
        // Equal length with the served file shows the whole song was saved.
        assertEquals(SERVED.length(), song.length());

        row(list, 0).performClick();
        Intent next = shadowOf(rap).getNextStartedActivity();
        assertPlaysSong(Robolectric.buildActivity(CreateAudioActivity.class, next).setup().get(), song);
    }

    @Test
    public void prelistWithoutServerStaysEmptyAndDropsPartialFiles() throws Exception {
        AutoRapActivity rap = Robolectric.buildActivity(AutoRapActivity.class).setup().get();
        rap.findViewById(R.id.btnprelist).performClick();
        assertTrue(rap.progressDialog.isShowing());
        TestSupport.idleUntil(() -> !rap.progressDialog.isShowing());
        RecyclerView list = rap.findViewById(R.id.rv_songList);
        // Without a server no adapter is ever set and the no-data text is shown instead.
        assertNull(list.getAdapter());
        assertEquals(View.VISIBLE, rap.findViewById(R.id.tv_nodata).getVisibility());

        // A partial copy (its size is not the listed one) is deleted when the list shows it.
        File partial = new File(AutoRapActivity.Downloadfolder, "Night Beat.mp3");
        // 1000 bytes differs from the size the list gives for Night Beat, so the file counts as
        // partial.
        Files.write(partial.toPath(), new byte[1000]);
        SongsServer.start(80, new File("stubs/songs"));
        rap.findViewById(R.id.btnprelist).performClick();
        TestSupport.idleUntil(() -> !rap.progressDialog.isShowing());
        assertEquals(3, list.getAdapter().getItemCount());
        // The partial file is deleted and its row goes back to the down icon.
        assertEquals(R.drawable.down, icon(row(list, 1)));
        assertFalse(partial.exists());
        rap.findViewById(R.id.btnprelist).performClick(); // the tab again lists them once
        TestSupport.idleUntil(() -> !rap.progressDialog.isShowing());
        // Reloading the tab must not list the songs twice.
        assertEquals(3, list.getAdapter().getItemCount());
    }

    @Test
    public void prelistSongSentWithoutItsLengthIsKept() throws Exception {
        // Port 0 lets the JDK HttpServer pick a free port on the loopback address.
        HttpServer chunked = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        chunked.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, 0); // no Content-Length: the body comes in chunks
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(Files.readAllBytes(SERVED.toPath()));
            }
        });
        chunked.start();
        SongsServer.start(80, new File("stubs/songs"));
        AutoRapActivity rap = Robolectric.buildActivity(AutoRapActivity.class).setup().get();
        rap.findViewById(R.id.btnprelist).performClick();
        RecyclerView list = rap.findViewById(R.id.rv_songList);
        TestSupport.idleUntil(() -> !rap.progressDialog.isShowing());
        // The first song's link is pointed at the chunked server only after the list has loaded,
        // so only its download goes there.
        rap.array_defaultsong.get(0).link = "http://127.0.0.1:" + chunked.getAddress().getPort() + "/Bass_Line.mp3";
        File song = new File(AutoRapActivity.Downloadfolder, "Bass Line.mp3");
        // Deleting an earlier copy ensures the length check proves this download.
        song.delete(); // an earlier case's copy

        row(list, 0).findViewById(R.id.img_download).performClick();
        proceed();
        // rap.file being set with the dialog closed marks the end of the download.
        TestSupport.idleUntil(() -> rap.file != null && !rap.progressDialog.isShowing()); // downloaded
        chunked.stop(0);
        // The full body is kept even though its length was never announced.
        assertEquals(SERVED.length(), song.length());
        assertEquals(R.drawable.down_click, icon(row(list, 0)));
    }

    @Test
    public void defaultSongIsDownloadedAndOpenedInMusicScreen() throws Exception {
        SongsServer.start(80, new File("stubs/songs"));
        DefaultSongsActivity songs = Robolectric.buildActivity(DefaultSongsActivity.class).setup().get();
        RecyclerView grid = songs.findViewById(R.id.rv_defaultSongList);
        // The adapter is set only once the list has loaded.
        TestSupport.idleUntil(() -> grid.getAdapter() != null);
        assertEquals(3, grid.getAdapter().getItemCount());
        assertEquals("Street Flow", text(row(grid, 2), R.id.songname));
        // The play button stays hidden until the song is downloaded.
        assertEquals(View.GONE, row(grid, 0).findViewById(R.id.buttonplay).getVisibility());

        row(grid, 0).findViewById(R.id.buttondownload).performClick();
        proceed();
        TestSupport.idleUntil(() -> row(grid, 0).findViewById(R.id.buttonplay).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, row(grid, 0).findViewById(R.id.buttondownload).getVisibility());
        // Default songs are saved under Voice Music Merge/Audio Rap, not in
        // AutoRapActivity.Downloadfolder.
        File song = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC), "Voice Music Merge/Audio Rap/Bass Line.mp3");
        assertEquals(SERVED.length(), song.length());

        row(grid, 0).findViewById(R.id.buttonplay).performClick();
        Intent next = shadowOf(songs).getNextStartedActivity();
        assertEquals(MusicActivity.class.getName(), next.getComponent().getClassName());
        assertPlaysSong(Robolectric.buildActivity(MusicActivity.class, next).setup().get(), song);
    }

    @Test
    public void downloadedSongsStayWhereADecimalCommaIsUsed() throws Exception {
        Locale before = Locale.getDefault();
        // German formatting writes decimals with a comma; copies already on disk must still count
        // as complete and must not be deleted as partial.
        Locale.setDefault(Locale.GERMANY);
        try {
            SongsServer.start(80, new File("stubs/songs"));
            File rapCopy = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC), "Voice Music Merge/Audio Rap/Bass Line.mp3");
            rapCopy.getParentFile().mkdirs();
            Files.copy(SERVED.toPath(), rapCopy.toPath());
            DefaultSongsActivity songs = Robolectric.buildActivity(DefaultSongsActivity.class).setup().get();
            RecyclerView grid = songs.findViewById(R.id.rv_defaultSongList);
            TestSupport.idleUntil(() -> grid.getAdapter() != null);
            assertEquals(View.VISIBLE, row(grid, 0).findViewById(R.id.buttonplay).getVisibility());
            assertTrue(rapCopy.exists());

            AutoRapActivity rap = Robolectric.buildActivity(AutoRapActivity.class).setup().get();
            rap.findViewById(R.id.btnprelist).performClick();
            File prelistCopy = new File(AutoRapActivity.Downloadfolder, "Bass Line.mp3");
            // The copy is placed after the tab click but before the list finishes loading, so the
            // size check sees a whole file.
            Files.copy(SERVED.toPath(), prelistCopy.toPath());
            TestSupport.idleUntil(() -> !rap.progressDialog.isShowing());
            assertEquals(R.drawable.down_click, icon(row(rap.findViewById(R.id.rv_songList), 0)));
            assertTrue(prelistCopy.exists());
        } finally {
            // The default locale is JVM-wide, so it is restored even when an assertion fails.
            Locale.setDefault(before);
        }
    }

    @Test
    public void defaultSongsWithoutTheListSaySoAndFreeTheWakeLock() throws Exception {
        // No server is running, so fetching the list fails.
        ActivityController<DefaultSongsActivity> screen = Robolectric.buildActivity(DefaultSongsActivity.class).setup();
        TestSupport.idleUntil(() -> !screen.get().listProgressDialog.isShowing());
        assertEquals("No songs found", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        screen.pause();
        // Pausing the screen must release the wake lock it held during the load.
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());

        // A page that is not the list, such as a network's sign-in page, is told the same way.
        File site = Files.createTempDirectory("site").toFile();
        File page = new File(site, "AndroidDev/AutoVoiceCreater/Songslist.xml");
        page.getParentFile().mkdirs();
        Files.writeString(page.toPath(), "<html><body>Sign in<br></body></html>");
        SongsServer.start(80, site);
        DefaultSongsActivity again = Robolectric.buildActivity(DefaultSongsActivity.class).setup().get();
        TestSupport.idleUntil(() -> !again.listProgressDialog.isShowing());
        assertEquals("No songs found", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    /**
     * The rap screen shows the song's name, and its play button plays that downloaded file.
     */
    private void assertPlaysSong(Activity screen, File song) {
        // The title is shown without the .mp3 extension.
        assertEquals("Bass Line", text(screen.getWindow().getDecorView(), R.id.tvNameoftrack));
        DataSource source = DataSource.toDataSource(Uri.fromFile(song).toString());
        // MediaInfo(4000, 0) gives this file a 4000 ms duration and no preparation delay.
        ShadowMediaPlayer.addMediaInfo(source, new ShadowMediaPlayer.MediaInfo(4000, 0));
        screen.findViewById(R.id.ibPlay).performClick();
        MediaPlayer track = players.get(players.size() - 1);
        assertEquals(source, shadowOf(track).getDataSource());
        assertTrue(track.isPlaying());
    }

    private static void proceed() {
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        // The positive button confirms the download.
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private static int icon(View row) {
        ImageView download = row.findViewById(R.id.img_download);
        // getCreatedFromResId gives the drawable resource the icon was made from, so it can be
        // compared with R.drawable ids.
        return shadowOf(download.getDrawable()).getCreatedFromResId();
    }
}
