package com.fenvovex;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.fenvovex.adapter.LyricListAdapter;
import com.fenvovex.async.AsyncDownloadMusic;
import com.fenvovex.database.MusicDataSource;
import com.fenvovex.helper.Base64;
import com.fenvovex.helper.Helper;
import com.fenvovex.helper.SerializableManager;
import com.fenvovex.item.BodyMenuItem;
import com.fenvovex.item.MusicItem;
import com.fenvovex.multimedia.helper.MediaHelper;
import com.fenvovex.service.AudioService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import static com.fenvovex.SongScreenTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Playing songs from the song screen and the now-playing bar: Play asks AudioService, which
 * downloads the song when it is not kept yet and plays the file; the screens follow its status
 * broadcasts. The host runs the service for each start the app records, as the system would.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SentBroadcastCopies.class)
public class PlaybackTest {

    private Application app;
    private final List<MediaPlayer> players = new ArrayList<>();
    private ServiceController<AudioService> service;
    private int startId;

    @Before
    public void setUp() throws Exception {
        StandIn.start();
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
    }

    @Test
    public void playTopListSongDownloadsItThenPlaysIt() throws Exception {
        File mp3 = song("hcCuE2mn46", 230);
        PlayingActivity playing = openTopListSong(
                Robolectric.buildActivity(MainActivity.class).setup(), "Angin Malam");

        playing.findViewById(R.id.btnPlay).performClick();
        runStartedServices();
        ProgressBar download = playing.findViewById(R.id.pgbDownloadProgress);
        Jobs.stepUntil(() -> playing.findViewById(R.id.fraDownload).getVisibility() == View.VISIBLE
                && download.getVisibility() == View.VISIBLE && download.getProgress() > 0);
        framesOnlyWithTheClock();
        waitPlaying(true);

        assertEquals(23145, mp3.length());
        assertEquals(DataSource.toDataSource(mp3.getPath()), shadowOf(player()).getDataSource());
        assertEquals(View.GONE, playing.findViewById(R.id.fraDownload).getVisibility());
        assertEquals(View.VISIBLE, playing.findViewById(R.id.btnPause).getVisibility());
        assertEquals(View.GONE, playing.findViewById(R.id.btnPlay).getVisibility());
        // Through its start, resume and the download's end, the screen is registered once.
        assertEquals(1, shadowOf(app).getRegisteredReceivers().stream().filter(receiver -> receiver.getBroadcastReceiver()
                .getClass().getEnclosingClass() == PlayingActivity.class
                && receiver.getIntentFilter().hasAction("stream.action.BROADCAST")).count());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(9500));
        assertEquals("0:09", text(playing, R.id.tvwIncrease));
        assertEquals("3:40", text(playing, R.id.tvwDecrease));
        // Rows start at 0:00.50, 0:04.20, 0:08.75 and 0:13.10: at 0:09 the third is sung.
        assertEquals(2, ((LyricListAdapter) ((RecyclerView) playing.findViewById(R.id.rvwList)).getAdapter())
                .getSelectedIndex());

        MusicDataSource database = new MusicDataSource(app);
        database.open();
        assertEquals("Angin Malam", database.getRecents().get(0).getSongTitle());
        database.close();
    }

    @Test
    public void playAppApiSongDownloadsItsDownloadUrlThenPlaysIt() throws Exception {
        File mp3 = song("1015", 293);
        PlayingActivity playing = playArtistSong("bayu-samudra", "Ombak Biru");

        assertEquals(24857, mp3.length());
        assertEquals(DataSource.toDataSource(mp3.getPath()), shadowOf(player()).getDataSource());
        assertEquals(View.VISIBLE, playing.findViewById(R.id.btnPause).getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3500));
        assertEquals("0:03", text(playing, R.id.tvwIncrease));
        assertEquals("4:49", text(playing, R.id.tvwDecrease));
    }

    @Test
    public void appApiSongWithoutDownloadUrlIsFoundThroughTheWebApi() throws Exception {
        // Its source is the web API: the app asks that for the mp3, then the app API for its URL.
        File mp3 = song("1003", 224);
        PlayingActivity playing = playArtistSong("nada-senja", "Sepanjang Jalan");
        assertEquals(25734, mp3.length());
        assertEquals(DataSource.toDataSource(mp3.getPath()), shadowOf(player()).getDataSource());
    }

    @Test
    public void songScreenButtonsPauseResumeSeekAndStep() throws Exception {
        File first = song("1015", 293);
        File second = song("1016", 191);
        PlayingActivity playing = playArtistSong("bayu-samudra", "Ombak Biru");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));

        playing.findViewById(R.id.btnPause).performClick();
        runStartedServices();
        waitPlaying(false);
        assertEquals(View.VISIBLE, playing.findViewById(R.id.btnPlay).getVisibility());
        int pausedAt = player().getCurrentPosition();

        playing.findViewById(R.id.btnPlay).performClick();
        runStartedServices();
        waitPlaying(true);
        assertEquals(View.VISIBLE, playing.findViewById(R.id.btnPause).getVisibility());
        assertTrue(player().getCurrentPosition() >= pausedAt);

        // The user drags the bar to its middle: 293 s * 50% = 146 s.
        SeekBar seek = playing.findViewById(R.id.seekProgress);
        seek.setProgress(50);
        shadowOf(seek).getOnSeekBarChangeListener().onStopTrackingTouch(seek);
        runStartedServices();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertEquals("2:27", text(playing, R.id.tvwIncrease));

        playing.findViewById(R.id.btnNext).performClick();
        runStartedServices();
        Jobs.waitUntilFramed(() -> player().isPlaying()
                && shadowOf(player()).getDataSource().equals(DataSource.toDataSource(second.getPath())));
        assertEquals("Pulau Impian", playing.getSupportActionBar().getTitle().toString());

        playing.findViewById(R.id.btnPrevious).performClick();
        runStartedServices();
        Jobs.waitUntilFramed(() -> player().isPlaying()
                && shadowOf(player()).getDataSource().equals(DataSource.toDataSource(first.getPath())));
        assertEquals("Ombak Biru", playing.getSupportActionBar().getTitle().toString());
    }

    @Test
    public void withContinuePlayOffThePlayerStopsAtTheEndOfTheList() throws Exception {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.findViewById(R.id.switchContinue).performClick();

        File last = song("1016", 191);
        song("1015", 293);
        PlayingActivity playing = playArtistSong("bayu-samudra", "Pulau Impian");

        // The last song of the list plays to its end; wrapping would fetch the first one.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(192));
        assertEquals(ShadowMediaPlayer.State.STOPPED, shadowOf(player()).getState());
        assertEquals(DataSource.toDataSource(last.getPath()), shadowOf(player()).getDataSource());
        assertEquals(View.GONE, playing.findViewById(R.id.fraDownload).getVisibility());
    }

    @Test
    public void withContinuePlayOffAndShuffleOnTheOnlySongIsNotPlayedAgain() throws Exception {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.findViewById(R.id.switchContinue).performClick();
        // No screen turns shuffle on: it is the player's stored setting (channel 2, as the screens send).
        new MediaHelper(app, 2).setShuffle(1);
        OfflineSongs songs = new OfflineSongs();
        OfflineSongs.add("1016", "Pulau Impian", "Bayu Samudra", 191000);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        songs.play(OfflineSongs.openLocalList(main, "Offline"), "Pulau Impian");

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(192));
        assertEquals(ShadowMediaPlayer.State.STOPPED, shadowOf(songs.player()).getState());
    }

    @Test
    public void playingASharedSongAlreadyOnTheDeviceKeepsItsInfoRequest() throws Exception {
        OfflineSongs songs = new OfflineSongs();
        OfflineSongs.add("WKbtDE6kGZ", "Langit Jingga", "Nada Senja", 299000);
        Intent share = new Intent(app, PlayingActivity.class).setAction(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, "Dengar lagu ini http://goo.gl/WKbtDE6kGZ");
        PlayingActivity playing = Robolectric.buildActivity(PlayingActivity.class, share).setup().get();
        Jobs.waitUntilFramed(() -> "Langit Jingga".contentEquals(playing.getSupportActionBar().getTitle()));
        playing.findViewById(R.id.btnPlay).performClick();
        songs.runStartedServices();
        songs.waitPlaying(true);

        ArrayList<MusicItem> queue = SerializableManager.readSerializable(app, Base64.x64_encode("default") + ".pls");
        assertEquals("lagu/song/WKbtDE6kGZ", queue.get(0).getRequestPath());
    }

    @Test
    public void aDownloadBrokenOffOrCancelledMidwayLeavesNoPartialFile() throws Exception {
        // The connection breaks off after 12000 of the song's 30000 bytes.
        File broken = new File(new Helper().getMP3Path(), "mp3/1015.mp3");
        AsyncDownloadMusic first = download("1015", mp3Server(null));
        Jobs.waitUntil(() -> first.getStatus() == AsyncTask.Status.FINISHED);
        assertFalse(broken.exists());

        // The download is cancelled once 12000 bytes are in; the rest comes after that.
        CountDownLatch cancelled = new CountDownLatch(1);
        File partial = new File(new Helper().getMP3Path(), "mp3/1016.mp3");
        AsyncDownloadMusic second = download("1016", mp3Server(cancelled));
        Jobs.waitUntil(() -> partial.length() >= 12000);
        second.cancel(false);
        cancelled.countDown();
        Jobs.waitUntil(() -> second.getStatus() == AsyncTask.Status.FINISHED);
        assertFalse(partial.exists());
    }

    /** Starts the song's download as the player does, from this URL, for a song of 30000 bytes. */
    private AsyncDownloadMusic download(String id, String url) {
        MusicItem song = new MusicItem();
        song.setSongId(id);
        song.setSongSize("30000");
        song.setDownloadUrl(url);
        AsyncDownloadMusic task = new AsyncDownloadMusic(app);
        task.setDelegate(item -> { });
        task.execute(song);
        return task;
    }

    /**
     * An mp3 host on this machine that sends the first 12000 of 30000 bytes and then, once rest
     * is counted down, the others; with no rest, the connection ends there.
     */
    private static String mp3Server(CountDownLatch rest) throws Exception {
        ServerSocket server = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
        Thread serving = new Thread(() -> {
            while (true) {
                try {
                    Socket socket = server.accept();
                    Thread answer = new Thread(() -> {
                        try (Socket s = socket) {
                            BufferedReader request = new BufferedReader(new InputStreamReader(s.getInputStream()));
                            String line = request.readLine();
                            while (line != null && !line.isEmpty()) line = request.readLine();
                            if (line == null) return; // the connection opened only to connect
                            OutputStream out = s.getOutputStream();
                            out.write("HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\n\r\n7530\r\n".getBytes());
                            out.write(new byte[12000]);
                            out.flush();
                            if (rest != null) {
                                rest.await();
                                out.write(new byte[18000]);
                                out.write("\r\n0\r\n\r\n".getBytes());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    });
                    answer.setDaemon(true);
                    answer.start();
                } catch (Exception e) {
                    return;
                }
            }
        });
        serving.setDaemon(true);
        serving.start();
        return "http://127.0.0.1:" + server.getLocalPort() + "/song.mp3";
    }

    @Test
    public void nowPlayingBarFollowsThePlayerPausesItAndOpensItsSong() throws Exception {
        ActivityController<MainActivity> main = mainBackWhileAnginMalamPlays();

        View bar = main.get().findViewById(R.id.fraMainBar);
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals("Angin Malam", ((TextView) bar.findViewById(R.id.tvwTitle)).getText().toString());
        assertEquals("Nada Senja", ((TextView) bar.findViewById(R.id.tvwArtist)).getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(23500));
        assertEquals(10, ((ProgressBar) bar.findViewById(R.id.pgbProgress)).getProgress());

        bar.findViewById(R.id.linMaineBar).performClick();
        Intent reopen = shadowOf(main.get()).getNextStartedActivity();
        assertEquals("Angin Malam", ((MusicItem) reopen.getSerializableExtra("stream.extra.MENU_ITEM")).getSongTitle());
        PlayingActivity again = Robolectric.buildActivity(PlayingActivity.class, reopen).setup().get();
        assertEquals(View.VISIBLE, again.findViewById(R.id.btnPause).getVisibility());

        bar.findViewById(R.id.btnPause).performClick();
        runStartedServices();
        waitPlaying(false);
        assertEquals(View.INVISIBLE, bar.getVisibility());
    }

    @Test
    public void theNowPlayingBarStopsTurningTheCoverWhenTheMainScreenCloses() throws Exception {
        ActivityController<MainActivity> main = mainBackWhileAnginMalamPlays();
        View cover = main.get().findViewById(R.id.imgThumbPlay);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertNotNull(cover.getAnimation());

        // Closing drops the cover's turn, and no further turn starts.
        main.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertNull(cover.getAnimation());
    }

    /** Plays Angin Malam from its song screen while the main screen is away, then brings it back. */
    private ActivityController<MainActivity> mainBackWhileAnginMalamPlays() throws Exception {
        song("hcCuE2mn46", 230);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        PlayingActivity playing = openTopListSong(main, "Angin Malam");
        framesOnlyWithTheClock();
        main.pause().stop();
        playing.findViewById(R.id.btnPlay).performClick();
        runStartedServices();
        waitPlaying(true);
        main.restart().resume();
        return main;
    }

    /** The host's decoder knows what the downloaded file <storage root>/mp3/<id>.mp3 will hold. */
    private static File song(String id, int seconds) {
        File file = new File(new Helper().getMP3Path(), "mp3/" + id + ".mp3");
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()),
                new ShadowMediaPlayer.MediaInfo(seconds * 1000, 0));
        return file;
    }

    /** Main screen, Top hits page: taps the song's cell and opens the song screen it starts. */
    private static PlayingActivity openTopListSong(ActivityController<MainActivity> main, String title)
            throws Exception {
        ViewPager pager = main.get().findViewById(R.id.mainPager);
        pager.setCurrentItem(1);
        RecyclerView topSingle = Jobs.currentPage(main.get(), pager).findViewById(R.id.rvwList1);
        Jobs.rowWithTitle(topSingle, title).performClick();
        return songScreen(shadowOf(main.get()).getNextStartedActivity());
    }

    /**
     * An artist's song grid, as a country's artist entry opens it: taps the song's cell, then the
     * song screen's play button, and waits until the song plays.
     */
    private PlayingActivity playArtistSong(String artistSlug, String title) throws Exception {
        BodyMenuItem artist = new BodyMenuItem();
        artist.setKey("lagu/list/artist/indonesia/" + artistSlug);
        artist.setTitle(artistSlug);
        Intent open = new Intent(RuntimeEnvironment.getApplication(), GridActivity.class);
        open.putExtra("stream.extra.MENU_ITEM", artist);
        GridActivity grid = Robolectric.buildActivity(GridActivity.class, open).setup().get();
        Jobs.rowWithTitle(grid.findViewById(R.id.rvwList), title).performClick();
        PlayingActivity playing = songScreen(shadowOf(grid).getNextStartedActivity());
        framesOnlyWithTheClock();
        playing.findViewById(R.id.btnPlay).performClick();
        runStartedServices();
        waitPlaying(true);
        return playing;
    }

    private static PlayingActivity songScreen(Intent intent) throws Exception {
        PlayingActivity playing = Robolectric.buildActivity(PlayingActivity.class, intent).setup().get();
        Jobs.waitUntil(() -> !SongScreenTest.lyricRows(playing).isEmpty()
                && playing.findViewById(R.id.fraDownload).getVisibility() == View.GONE);
        return playing;
    }

    /**
     * While a song plays its cover turns without end, one 100 ms animation after another. From
     * then on the host's frames come only with the clock the test moves: by default each frame
     * moves the clock itself, and idling would chase the turning cover for ever.
     */
    private static void framesOnlyWithTheClock() {
        ShadowChoreographer.setPaused(true);
    }

    /**
     * Runs each start intent the app has recorded on the one AudioService, in order, as the
     * system would: created once, then onStartCommand for each (the looper is left to the waits,
     * so what the screens pass through on the way can be seen).
     */
    private void runStartedServices() {
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (service == null) {
                service = Robolectric.buildService(AudioService.class, intent).create();
            }
            service.get().onStartCommand(intent, 0, ++startId);
        }
    }

    private MediaPlayer player() {
        return players.get(players.size() - 1);
    }

    /** The app starts and pauses its player a moment after the command, on a timer thread. */
    private void waitPlaying(boolean playing) throws Exception {
        Jobs.waitUntilFramed(() -> player().isPlaying() == playing);
    }
}
