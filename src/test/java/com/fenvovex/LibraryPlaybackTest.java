/*
 * Tests the History lists of the Local tab, each starting from a fresh MainActivity with storage
 * already granted. Songs are put in place with OfflineSongs.add or written straight into the
 * MusicDataSource database. The lists are opened as GridActivity screens, and their rows are
 * compared as "title / artist" strings. Two tests scroll a RecyclerView while the host's frames
 * are advanced by Jobs.waitUntilFramed, checking that cells for songs without an image show the
 * ic_flat_music icon and not a bitmap left in a reused cell.
 */
package com.fenvovex;

import android.Manifest;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvovex.database.MusicDataSource;
import com.fenvovex.item.MusicItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Local tab's History lists: songs played recently, and songs already downloaded. */
@RunWith(RobolectricTestRunner.class)
public class LibraryPlaybackTest {

    private OfflineSongs songs;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        // Permission is granted before MainActivity is built, so the activity starts with storage
        // already allowed.
        StandIn.start();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        songs = new OfflineSongs();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void recentListsThePlayedSongUntilSettingsClearsIt() throws Exception {
        OfflineSongs.add("1007", "Pelabuhan Hati", "Nada Senja", 192000);
        // Playing a song from the Offline list is what puts it on the Recent list checked next.
        songs.play(OfflineSongs.openLocalList(main, "Offline"), "Pelabuhan Hati");

        assertEquals(Collections.singletonList("Pelabuhan Hati / Nada Senja"),
                OfflineSongs.rows(OfflineSongs.openLocalList(main, "Recent")));

        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_setting, 0);
        // The navigation item starts SettingsActivity; the screen is built from the intent
        // MainActivity started.
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, OfflineSongs.started(main))
                .setup().get();
        Button clear = settings.findViewById(R.id.btnClearRecent);
        // Clear is enabled while there is history and disabled once it has cleared it.
        assertTrue(clear.isEnabled());
        clear.performClick();
        assertFalse(clear.isEnabled());

        // After clearing, the Recent list has no rows at all.
        assertEquals(Collections.emptyList(), OfflineSongs.rows(OfflineSongs.openLocalList(main, "Recent")));
    }

    @Test
    public void offlineListsDownloadedFilesByTheirTagsAndPlaysOneFromItsFile() throws Exception {
        // Ids the servers do not know: fetching either instead of playing the file cannot play it.
        File tagged = OfflineSongs.add("9001", "Lagu Kenangan", "Penyanyi Rumah", 201000);
        // A null title leaves the file without a title tag but with an artist and a length.
        OfflineSongs.add("9002", null, "Penyanyi Rumah", 185000);
        // 9003.mp3 is 12000 zero bytes, so it carries no tags at all.
        Files.write(new File(tagged.getParentFile(), "9003.mp3").toPath(), new byte[12000]);
        GridActivity offline = OfflineSongs.openLocalList(main, "Offline");

        // A file without a title tag is listed under its id, one without any tags (no length
        // either) too.
        assertEquals(Arrays.asList("Lagu Kenangan / Penyanyi Rumah", "9002 / Penyanyi Rumah", "9003 / "),
                OfflineSongs.rows(offline));

        PlayingActivity playing = songs.play(offline, "Lagu Kenangan");
        // The player's source must be the downloaded file's own path, not a fetch by id.
        assertEquals(DataSource.toDataSource(tagged.getPath()), shadowOf(songs.player()).getDataSource());
        // A file already on the device shows no download area.
        assertEquals(View.GONE, playing.findViewById(R.id.fraDownload).getVisibility());
    }

    @Test
    public void recentCellsReusedForSongsWithoutAnImageShowTheMusicIconNotAnEarlierSongsImage() throws Exception {
        playedSongs();
        scrollCheckingThePlainSongsShowTheIcon(OfflineSongs.openLocalList(main, "Recent").findViewById(R.id.rvwList));
    }

    @Test
    public void theQueueOfPlayedSongsShowsTheMusicIconOnSongsWithoutAnImage() throws Exception {
        playedSongs();
        GridActivity recent = OfflineSongs.openLocalList(main, "Recent");
        // Song 26, the newest, is played from Recent, so the queue then opened holds the played
        // songs.
        OfflineSongs.row(recent.findViewById(R.id.rvwList), "Song 26").performClick();
        OfflineSongs.started(recent);
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_playlist, 0);
        ListActivity queue = Robolectric.buildActivity(ListActivity.class, OfflineSongs.started(main)).setup().get();
        scrollCheckingThePlainSongsShowTheIcon(queue.findViewById(R.id.rvwList));
    }

    /**
     * Played songs on the device, newest first: twenty with an image, six without ("Plain"), then
     * the oldest ("Song 0") with one.
     */
    private static void playedSongs() throws Exception {
        // Each song is stored in the recents database and also gets an mp3 through
        // OfflineSongs.add.
        MusicDataSource recents = new MusicDataSource(RuntimeEnvironment.getApplication());
        recents.open();
        for (int i = 0; i < 27; i++) {
            // True for i = 0 and 7..26: twenty-one songs with an image and six (1..6) titled
            // "Plain".
            boolean image = i == 0 || i > 6;
            MusicItem played = new MusicItem();
            played.setSongId(String.valueOf(i));
            played.setSongTitle((image ? "Song " : "Plain ") + i);
            // Image names join "img100" with the index: i = 26 gives "img10026.png", i = 0 gives
            // "img1000.png".
            played.setSongImage(image ? "img100" + i + ".png" : "");
            played.setRequestPath("lagu/song/" + i);
            recents.setSong(played);
            OfflineSongs.add(String.valueOf(i), played.getSongTitle(), "Nada Senja", 185000);
        }
        recents.close();
    }

    private static void scrollCheckingThePlainSongsShowTheIcon(RecyclerView cells) throws Exception {
        // Waits for the first cells to be laid out before scrolling.
        Jobs.waitUntilFramed(() -> cells.getChildCount() > 0);
        // Scrolled to the end at once: images of the songs passed are still loading.
        cells.scrollBy(0, 10000);
        // The oldest song's image loads after every load started while scrolling.
        Jobs.waitUntilFramed(() -> !iconShown(OfflineSongs.row(cells, "Song 0")));
        // By now cells that showed images may have been reused for Plain songs.
        assertPlainCellsShowTheIcon(cells);

        // Back to the top, where the (now stored) images are shown, and down again.
        cells.scrollBy(0, -10000);
        // Images loaded earlier must now show on return to the top, first for Song 26 and then,
        // scrolled down again, for Song 0.
        Jobs.waitUntilFramed(() -> shows(OfflineSongs.row(cells, "Song 26"), "img10026.png"));
        cells.scrollBy(0, 10000);
        Jobs.waitUntilFramed(() -> shows(OfflineSongs.row(cells, "Song 0"), "img1000.png"));
        assertPlainCellsShowTheIcon(cells);
    }

    private static void assertPlainCellsShowTheIcon(RecyclerView cells) {
        int plain = 0;
        for (int i = 0; i < cells.getChildCount(); i++) {
            View cell = cells.getChildAt(i);
            String title = ((TextView) cell.findViewById(R.id.tvwTitle)).getText().toString();
            if (title.startsWith("Plain")) {
                plain++;
                assertTrue(title, iconShown(cell));
            }
        }
        // At least one Plain cell must be on screen, so the check is never empty.
        assertTrue(plain > 0);
    }

    private static boolean iconShown(View cell) {
        // True only when the cell's drawable was created from the ic_flat_music resource.
        return shadowOf(((ImageView) cell.findViewById(R.id.imgIcon)).getDrawable()).getCreatedFromResId() == R.mipmap.ic_flat_music;
    }

    /** True once the cell shows the image stored under this name. */
    private static boolean shows(View cell, String image) {
        Drawable shown = ((ImageView) cell.findViewById(R.id.imgIcon)).getDrawable();
        // The leading "/" makes the whole file name match; a missing path reads as "null" and
        // never matches.
        return shown instanceof BitmapDrawable
                && String.valueOf(shadowOf(((BitmapDrawable) shown).getBitmap()).getCreatedFromPath()).endsWith("/" + image);
    }
}
