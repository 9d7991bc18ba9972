/*
 * Drives the Local tab's device scan through the real activities under Robolectric. Files are laid
 * under external storage, the scan button is pressed, and the test idles the main looper until the
 * count text or the button shows the scan has ended. The stored count must survive recreating
 * MainActivity. Pressing the device box starts GridActivity, clicking a row starts
 * PlayingActivity, and playOnSongScreen takes that screen to a playing MediaPlayer by running the
 * PLAY service start by hand. mp3 and playOnSongScreen are static and package-visible, so other
 * tests can call them.
 */
package com.fenvovex;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.fenvovex.item.BodyMenuItem;
import com.fenvovex.service.AudioService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The Local tab's device scan, the device list it opens and playing a song found there. */
@RunWith(RobolectricTestRunner.class)
public class DeviceLibraryTest {

    @Before
    public void setUp() throws Exception {
        // Runs before every test in this class, ahead of any activity being built.
        StandIn.start();
    }

    @Test
    public void scanCountsTheMp3sKeepsTheCountAndTheDeviceListPlaysOne() throws Exception {
        // One mp3 at the storage root, one three folders down, and a non-mp3 file; the expected
        // count of 2 means nested folders are searched and the .txt is not counted. The root
        // file's path is kept to compare with the player's data source at the end.
        String morning = mp3("morning.mp3", "Morning Song", 185000);
        mp3("Music/Band/evening.mp3", "Evening Song", 185000);
        new File(Environment.getExternalStorageDirectory(), "notes.txt").createNewFile();
        // Before any scan the count reads "0" although files already exist, so the count is not
        // read from disk at launch.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        View local = localPage(main.get());
        assertEquals("0", count(local));

        // The scan's work finishes off the main thread, so the count is polled while the main
        // looper is idled, failing after 30 seconds.
        local.findViewById(R.id.btnScan).performClick();
        Jobs.waitUntil(() -> "2".equals(count(local)));
        // After the scan the button is visible; the depth test relies on this as its sign that the
        // scan has finished.
        assertEquals(View.VISIBLE, local.findViewById(R.id.btnScan).getVisibility());

        // recreate builds a new MainActivity, so reading "2" on the new page shows the count was
        // stored and not only held in the old view.
        main.recreate();
        View restarted = localPage(main.get());
        assertEquals("2", count(restarted));

        restarted.findViewById(R.id.boxDevice).performClick();
        Intent list = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(GridActivity.class.getName(), list.getComponent().getClassName());
        // The menu item travels as a Serializable extra under "stream.extra.MENU_ITEM", and its
        // title selects the device list.
        assertEquals("Musics on Device", ((BodyMenuItem) list.getSerializableExtra("stream.extra.MENU_ITEM")).getTitle());
        GridActivity grid = Robolectric.buildActivity(GridActivity.class, list).setup().get();
        RecyclerView rows = grid.findViewById(R.id.rvwList);
        // Rows are titled by file name without ".mp3" ("evening", "morning"), while the song
        // screen later shows the tag title "Morning Song"; waiting for "evening" first proves the
        // nested file is listed.
        Jobs.rowWithTitle(rows, "evening");
        Jobs.rowWithTitle(rows, "morning").performClick();

        MediaPlayer player = playOnSongScreen(shadowOf(grid).getNextStartedActivity(), "Morning Song");
        // The data source must be the exact path of morning.mp3, so the player reads the device
        // file itself.
        assertEquals(DataSource.toDataSource(morning), shadowOf(player).getDataSource());
    }

    @Test
    public void scanLooksFiveFolderLevelsDeepAndNoDeeper() throws Exception {
        // deepest.mp3 lies four folders below the storage root and too-deep.mp3 five; the expected
        // count of 1 means the scan reaches the first and not the second.
        mp3("1/2/3/4/deepest.mp3", "Deepest", 185000);
        mp3("1/2/3/4/5/too-deep.mp3", "Too Deep", 185000);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View local = localPage(main);

        local.findViewById(R.id.btnScan).performClick();
        // Waiting on the count reading "1" could pass before a wrong "2" arrived, so the test
        // waits for the scan to end instead.
        Jobs.waitUntil(() -> local.findViewById(R.id.btnScan).getVisibility() == View.VISIBLE);
        assertEquals("1", count(local));
    }

    @Test
    public void aDeviceSongTheRetrieverCannotReadStillOpensOnTheSongScreen() throws Exception {
        mp3("morning.mp3", "Morning Song", 185000);
        // The path is kept so the retriever's failure can be registered for exactly this file.
        String broken = mp3("broken.mp3", "Broken", 185000);
        // The host's retriever fails on it, as a device's does on a damaged mp3.
        ShadowMediaMetadataRetriever.addException(DataSource.toDataSource(broken), new IllegalArgumentException());
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        View local = localPage(main.get());
        local.findViewById(R.id.btnScan).performClick();
        // The broken file is still counted alongside the readable one.
        Jobs.waitUntil(() -> "2".equals(count(local)));
        main.recreate();
        localPage(main.get()).findViewById(R.id.boxDevice).performClick();
        GridActivity grid = Robolectric.buildActivity(GridActivity.class, shadowOf(main.get()).getNextStartedActivity())
                .setup().get();
        Jobs.rowWithTitle(grid.findViewById(R.id.rvwList), "broken").performClick();
        PlayingActivity playing = Robolectric.buildActivity(PlayingActivity.class, shadowOf(grid).getNextStartedActivity())
                .setup().get();
        // fraDownload going GONE is taken as the sign that the screen has finished opening; the
        // title then falls back to the file name "broken" instead of the tag title "Broken".
        Jobs.waitUntil(() -> playing.findViewById(R.id.fraDownload).getVisibility() == View.GONE);
        assertEquals("broken", String.valueOf(playing.getSupportActionBar().getTitle()));
    }

    /**
     * Opens the song screen the intent names, waits for the song's tags, presses Play and runs the
     * PLAY start on AudioService as the system would; returns the player once it plays.
     */
    static MediaPlayer playOnSongScreen(Intent song, String title) throws Exception {
        assertEquals(PlayingActivity.class.getName(), song.getComponent().getClassName());
        PlayingActivity playing = Robolectric.buildActivity(PlayingActivity.class, song).setup().get();
        // Play is pressed only once the action bar shows the tag title, that is, after the song's
        // tags have arrived.
        Jobs.waitUntil(() -> title.equals(String.valueOf(playing.getSupportActionBar().getTitle())));
        // The one-element array lets the lambda hand out the MediaPlayer that Robolectric creates
        // after the listener is set.
        final MediaPlayer[] player = new MediaPlayer[1];
        ShadowMediaPlayer.setCreateListener((created, shadow) -> player[0] = created);
        playing.findViewById(R.id.btnPlay).performClick();
        // startedService skips earlier service starts and returns the first with action
        // "stream.action.PLAY"; Robolectric does not run started services itself, so the next line
        // builds AudioService with that intent and calls its start command (flags 0, start id 1).
        Intent play = Jobs.startedService("stream.action.PLAY");
        Robolectric.buildService(AudioService.class, play).create().startCommand(0, 1);
        Jobs.waitUntil(() -> player[0] != null && player[0].isPlaying());
        return player[0];
    }

    /** An mp3 at this path under external storage, whose tags and sound the host knows. */
    static String mp3(String name, String title, int millis) throws Exception {
        // Every file gets the artist "Nada Senja"; the caller receives its path as a string.
        return OfflineSongs.lay(name, title, "Nada Senja", millis).getPath();
    }

    private static View localPage(MainActivity main) throws Exception {
        // The Local page is whichever page the pager currently shows; no page switch is made, so
        // these tests rely on Local being current after launch.
        return Jobs.currentPage(main, (ViewPager) main.findViewById(R.id.mainPager));
    }

    private static String count(View local) {
        // Returned as text so the tests compare it with "0", "1" or "2".
        return ((TextView) local.findViewById(R.id.tvwCount)).getText().toString();
    }
}
