/*
 * Drives the playlist screens under Robolectric: each test writes mp3s and .pls files under
 * external storage, opens MainActivity's Local page or a PlaylistActivity, taps rows,
 * bottom-navigation tabs and menu items, then checks the row titles on screen. Where the file
 * matters, it also checks the song paths read back from the .pls file. setUp lays down three
 * tagged mp3s in Music before every test, and pls writes playlist files into the fenvovex/pls
 * folder that the Local tab lists. Activities are built by hand from the intents the previous
 * screen started, so a test takes each started intent in turn, checks its target class where
 * needed, and builds that activity next.
 */
package com.fenvovex;

import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Looper;
import android.support.design.widget.BottomNavigationView;
import android.support.design.widget.NavigationView;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.fenvovex.helper.Helper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Playlists: made from the Local tab, filled from the explorer, edited, listed, played. */
@RunWith(RobolectricTestRunner.class)
public class PlaylistTest {

    /**
     * The expected playlist path is resolved against this root, the same base pls writes to.
     */
    private final File root = Environment.getExternalStorageDirectory();
    /**
     * Paths of the three mp3s from setUp; tests compare them with the paths read back from a .pls
     * file.
     */
    private String one, two, three;

    @Before
    public void setUp() throws Exception {
        StandIn.start();
        // All three share the duration 185000, so only title and path tell them apart.
        one = DeviceLibraryTest.mp3("Music/one.mp3", "One", 185000);
        two = DeviceLibraryTest.mp3("Music/two.mp3", "Two", 185000);
        three = DeviceLibraryTest.mp3("Music/three.mp3", "Three", 185000);
    }

    @Test
    public void newPlaylistIsNamedInADialogAndTheExplorerAppendsTheTickedMp3s() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView playlists = localPage(main).findViewById(R.id.rvwPlayList);
        // Tapping the New Playlist row opens a dialog; the name typed there becomes the file name
        // Road.pls.
        Jobs.rowWithTitle(playlists, "New Playlist").performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.editFileName)).setText("Road");
        // Confirming starts PlaylistActivity for the new file; that start is awaited below rather
        // than read at once.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        Intent open = Jobs.waitForStartedActivity(main);
        String file = new File(root, "fenvovex/pls/Road.pls").getPath();
        // The intent carries the absolute file path under stream.extra.PLAYLIST, not the bare
        // name.
        assertEquals(file, open.getStringExtra("stream.extra.PLAYLIST"));
        ActivityController<PlaylistActivity> playlist = Robolectric.buildActivity(PlaylistActivity.class, open).setup();
        List<String> musicFolder = addFromExplorer(playlist, "One");
        // After Music is opened, its first row reads Music and the songs follow sorted by title,
        // so Three comes before Two.
        assertEquals(Arrays.asList("Music", "One", "Three", "Two"), musicFolder);
        // A second pass appends rather than replaces: the file ends with One, then Three, in the
        // order they were added.
        addFromExplorer(playlist, "Three");

        // The returned row is unused; the call only ensures the reloaded list shows Three before
        // the titles are read.
        Jobs.rowWithTitle(list(playlist.get()), "Three");
        assertEquals(Arrays.asList("One", "Three"), titles(list(playlist.get())));
        // The file on disk is checked separately from the rows, so both the view and the saved
        // playlist must hold the two songs.
        assertEquals(Arrays.asList(one, three), paths(file));
    }

    @Test
    public void theLocalTabListsSavedPlaylistsAndTappingOneReopensIt() throws Exception {
        // Both files exist before MainActivity is built, so the Local tab finds them when it first
        // loads.
        pls("Mix", one, two);
        pls("Road", three);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView playlists = localPage(main).findViewById(R.id.rvwPlayList);
        Jobs.rowWithTitle(playlists, "Road");
        // Two fixed rows, Playlist and New Playlist, come before the saved files.
        assertEquals(Arrays.asList("Playlist", "New Playlist", "Mix", "Road"), titles(playlists));

        PlaylistActivity mix = openSavedPlaylist("Mix");
        Jobs.rowWithTitle(list(mix), "Two");
        assertEquals(Arrays.asList("One", "Two"), titles(list(mix)));
    }

    @Test
    public void removeDropsTheTickedSongsAndClearEmptiesThePlaylist() throws Exception {
        String file = pls("Mix", one, two, three);
        PlaylistActivity mix = openSavedPlaylist("Mix");
        // The remove tab turns on the tick boxes and makes the toolbar's Done action visible.
        tab(mix, R.id.navigation_rem);
        assertTrue(((Toolbar) mix.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_done).isVisible());
        Jobs.rowWithTitle(list(mix), "One").findViewById(R.id.chkSelect).performClick();
        Jobs.rowWithTitle(list(mix), "Three").findViewById(R.id.chkSelect).performClick();
        // Done drops the ticked songs from the list and the file; the row count is awaited because
        // the list changes after the click.
        shadowOf(mix).clickMenuItem(R.id.action_done);
        Jobs.waitUntil(() -> list(mix).getChildCount() == 1);
        assertEquals(Arrays.asList("Two"), titles(list(mix)));
        assertEquals(Arrays.asList(two), paths(file));

        // The clear tab needs no Done: selecting it alone empties both the list and the file.
        tab(mix, R.id.navigation_clear);
        Jobs.waitUntil(() -> list(mix).getChildCount() == 0);
        assertEquals(new ArrayList<String>(), paths(file));
    }

    @Test
    public void aSongOfThePlaylistPlays() throws Exception {
        String file = pls("Mix", one, two);
        // Title keys are appended after Version=2, so the reader must accept them anywhere in the
        // file.
        Files.write(new File(file).toPath(), "Title1=One\nTitle2=Two\n".getBytes("UTF-8"), StandardOpenOption.APPEND);
        PlaylistActivity mix = openSavedPlaylist("Mix");
        Jobs.rowWithTitle(list(mix), "Two").performClick();

        MediaPlayer player = DeviceLibraryTest.playOnSongScreen(shadowOf(mix).getNextStartedActivity(), "Two");
        // The player is given the tapped song's path, the second entry.
        assertEquals(DataSource.toDataSource(two), shadowOf(player).getDataSource());
        // The file has no Artist keys, as another player writes it: the notification shows the title alone.
        assertEquals(1, ServiceControlTest.notifications().size());
        assertEquals("Two", ServiceControlTest.text(ServiceControlTest.notification()));
    }

    /** Add, open Music in the explorer, tick the song, Done; returns what the Music folder showed. */
    private List<String> addFromExplorer(ActivityController<PlaylistActivity> playlist, String song) throws Exception {
        // The add tab must start ExploreActivity, checked on the next line.
        tab(playlist.get(), R.id.navigation_add);
        Intent explore = shadowOf(playlist.get()).getNextStartedActivity();
        assertEquals(ExploreActivity.class.getName(), explore.getComponent().getClassName());
        // The playlist is paused and stopped as if the explorer covered it, so the restart and
        // resume below follow the usual lifecycle order.
        playlist.pause().stop();
        ExploreActivity explorer = Robolectric.buildActivity(ExploreActivity.class, explore).setup().get();
        RecyclerView rows = explorer.findViewById(R.id.rvwList);
        Jobs.rowWithTitle(rows, "Music").performClick();
        Jobs.rowWithTitle(rows, song).findViewById(R.id.chkSelect).performClick();
        // Titles are captured before Done, since the explorer finishes on Done.
        List<String> shown = titles(rows);
        shadowOf(explorer).clickMenuItem(R.id.action_done);
        assertTrue(explorer.isFinishing());
        // No result intent: the explorer writes the file, and the playlist reads it again on resume.
        playlist.restart().resume();
        return shown;
    }

    /**
     * Each call builds a new MainActivity, so the Local list reflects the files on disk at that
     * moment; the tapped row must start PlaylistActivity.
     */
    private PlaylistActivity openSavedPlaylist(String name) throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Jobs.rowWithTitle(localPage(main).findViewById(R.id.rvwPlayList), name).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(PlaylistActivity.class.getName(), open.getComponent().getClassName());
        return Robolectric.buildActivity(PlaylistActivity.class, open).setup().get();
    }

    private static void tab(PlaylistActivity playlist, int item) {
        ((BottomNavigationView) playlist.findViewById(R.id.navigation)).setSelectedItemId(item);
    }

    private static RecyclerView list(PlaylistActivity playlist) {
        return playlist.findViewById(R.id.rvwList);
    }

    /**
     * Only attached child views are read, so a long list yields just the rows currently laid out.
     */
    private static List<String> titles(RecyclerView rows) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < rows.getChildCount(); i++) {
            titles.add(((TextView) rows.getChildAt(i).findViewById(R.id.tvwTitle)).getText().toString());
        }
        return titles;
    }

    /**
     * The file is read back through the app's own parser, so the check covers what the app would
     * load next time.
     */
    private static List<String> paths(String playlistFile) {
        List<String> paths = new ArrayList<>();
        for (com.fenvovex.item.MusicItem item : new Helper().readPlaylist(playlistFile)) {
            paths.add(item.getSongPath());
        }
        return paths;
    }

    /** A playlist file as another player would write it, in the app's pls folder. */
    static String pls(String name, String... songs) throws Exception {
        // Entries are numbered from 1: songs a and b give File1=a, File2=b, then
        // NumberOfEntries=2. No Title keys are written; tests that need them append them.
        StringBuilder text = new StringBuilder("[playlist]\n");
        for (int i = 0; i < songs.length; i++) {
            text.append("File").append(i + 1).append('=').append(songs[i]).append('\n');
        }
        text.append("NumberOfEntries=").append(songs.length).append("\nVersion=2\n");
        File file = new File(Environment.getExternalStorageDirectory(), "fenvovex/pls/" + name + ".pls");
        // The pls folder may not exist yet in a fresh storage root.
        file.getParentFile().mkdirs();
        // Without options, Files.write creates or truncates the file, so writing the same name
        // again replaces that playlist.
        Files.write(file.toPath(), text.toString().getBytes("UTF-8"));
        return file.getPath();
    }

    private static android.view.View localPage(MainActivity main) throws Exception {
        return Jobs.currentPage(main, (ViewPager) main.findViewById(R.id.mainPager));
    }

    @Test
    public void thePlaylistEntryBeforeAnyListWasPlayedShowsNoSongs() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_playlist, 0);
        // The drawer's playlist item starts ListActivity; before any list has been played, it must
        // show no songs.
        ListActivity queue = Robolectric.buildActivity(ListActivity.class, Jobs.waitForStartedActivity(main)).setup().get();
        RecyclerView rows = queue.findViewById(R.id.rvwList);
        // Both conditions are awaited, so the zero count is the loaded result and not the empty
        // adapter from before loading.
        Jobs.waitUntil(() -> rows.getAdapter() != null
                && !((SwipeRefreshLayout) queue.findViewById(R.id.swipeRefresh)).isRefreshing());
        assertEquals(0, rows.getAdapter().getItemCount());
    }

    @Test
    public void theExplorerListsAnMp3ItCannotReadUnderItsFileName() throws Exception {
        String broken = DeviceLibraryTest.mp3("Music/broken.mp3", "Broken", 185000);
        // The host's retriever fails on it, as a device's does on a damaged mp3.
        ShadowMediaMetadataRetriever.addException(DataSource.toDataSource(broken), new IllegalArgumentException());
        pls("Mix", two);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Jobs.rowWithTitle(localPage(main).findViewById(R.id.rvwPlayList), "Mix").performClick();
        ActivityController<PlaylistActivity> mix = Robolectric.buildActivity(PlaylistActivity.class,
                shadowOf(main).getNextStartedActivity()).setup();
        // broken.mp3 sorts before One, so the explorer's order ignores case; in plain String
        // order, uppercase O would come first.
        assertEquals(Arrays.asList("Music", "broken.mp3", "One", "Three", "Two"), addFromExplorer(mix, "One"));
    }

    @Test
    public void aClearedPlaylistStaysEmptyThroughRemoveAndDone() throws Exception {
        String file = pls("Mix", one, two);
        PlaylistActivity mix = openSavedPlaylist("Mix");
        Jobs.rowWithTitle(list(mix), "Two");
        // Clear, then remove and Done with nothing ticked, must not bring back the cleared songs.
        tab(mix, R.id.navigation_clear);
        tab(mix, R.id.navigation_rem);
        shadowOf(mix).clickMenuItem(R.id.action_done);
        // The main looper is idled so that work posted by Done runs before the checks; waiting on
        // a count would pass at once, because the count is already zero.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, list(mix).getChildCount());
        assertEquals(new ArrayList<String>(), paths(file));
    }

    @Test
    public void doneBeforeTheExplorerHasListedTheStorageKeepsThePlaylist() throws Exception {
        String file = pls("Mix", one);
        PlaylistActivity mix = openSavedPlaylist("Mix");
        tab(mix, R.id.navigation_add);
        // An executor that drops every task keeps the explorer's scan from ever running, so Done
        // is pressed with no listing.
        ShadowPausedAsyncTask.overrideExecutor(scan -> { }); // the storage scan has not answered yet
        ExploreActivity explorer = Robolectric.buildActivity(ExploreActivity.class,
                shadowOf(mix).getNextStartedActivity()).setup().get();
        shadowOf(explorer).clickMenuItem(R.id.action_done);
        assertTrue(explorer.isFinishing());
        // The playlist still holds its one song.
        assertEquals(Arrays.asList(one), paths(file));
    }

    @Test
    public void theSongPlayingTappedInAnotherPlaylistIsStoppedToBePlayedAfresh() throws Exception {
        // Road lists Three first, Two second and One third.
        PlaylistActivity road = whileTheThirdOfThreePlays(three, two, one);
        // Three plays (third of its queue, as One is here): it is stopped, and its screen offers Play.
        OfflineSongs.row(list(road), "Three").performClick();
        assertEquals(0, OfflineSongs.started(road).getIntExtra("stream.extra.PLAY_STATE", -1));
    }

    @Test
    public void anotherSongTappedInAShorterPlaylistOpensItsSongScreen() throws Exception {
        PlaylistActivity road = whileTheThirdOfThreePlays(two, three);
        // Three plays on; the song screen shows Two.
        OfflineSongs.row(list(road), "Two").performClick();
        Intent song = OfflineSongs.started(road);
        assertEquals(1, song.getIntExtra("stream.extra.PLAY_STATE", -1));
        PlayingActivity playing = Robolectric.buildActivity(PlayingActivity.class, song).setup().get();
        // Waits until the song screen's action bar shows Two after a frame.
        Jobs.waitUntilFramed(() -> "Two".equals(String.valueOf(playing.getSupportActionBar().getTitle())));
    }

    /** Plays the third song of the playlist Mix (One, Two, Three), then opens Road of these songs. */
    private PlaylistActivity whileTheThirdOfThreePlays(String... road) throws Exception {
        pls("Mix", one, two, three);
        PlaylistActivity mix = openSavedPlaylist("Mix");
        Jobs.rowWithTitle(list(mix), "Three").performClick();
        DeviceLibraryTest.playOnSongScreen(shadowOf(mix).getNextStartedActivity(), "Three");
        ShadowChoreographer.setPaused(true); // the cover turns from now on: see OfflineSongs
        // Road is opened straight from an intent holding the path that pls returns, not through
        // the Local tab.
        Intent open = new Intent(mix, PlaylistActivity.class).putExtra("stream.extra.PLAYLIST", pls("Road", road));
        return Robolectric.buildActivity(PlaylistActivity.class, open).setup().get();
    }

    @Test
    public void aRowKeepsItsSavedTitleWhenTheFileHasNoTitleTagOrIsNoMediaFile() throws Exception {
        // This song's title tag is null, so only the Title1 key below can name its row.
        String untagged = OfflineSongs.lay("Mix/untagged.mp3", null, "Nada Senja", 185000).getPath();
        File broken = new File(untagged.replace("untagged", "broken"));
        // 12000 zero bytes, with the retriever also set to throw for this path.
        Files.write(broken.toPath(), new byte[12000]);
        ShadowMediaMetadataRetriever.addException(DataSource.toDataSource(broken.getPath()),
                new RuntimeException("setDataSource failed: status = 0x80000000"));
        String file = pls("Mix", untagged, broken.getPath(), one);
        // Title keys exist only for entries 1 and 2; One's row takes its title from its tag.
        Files.write(new File(file).toPath(), "Title1=Untagged\nTitle2=Broken\n".getBytes("UTF-8"), StandardOpenOption.APPEND);

        PlaylistActivity mix = openSavedPlaylist("Mix");
        Jobs.rowWithTitle(list(mix), "One");
        // The saved titles are shown in file order even though neither file yields a title tag.
        assertEquals(Arrays.asList("Untagged", "Broken", "One"), titles(list(mix)));
    }

    @Test
    public void aTickStaysWithItsSongWhileTheRowsScroll() throws Exception {
        // Twenty songs, enough that the list must scroll, titled Song 0 to Song 19.
        String[] songs = new String[20];
        for (int i = 0; i < songs.length; i++) {
            songs[i] = DeviceLibraryTest.mp3("Long/song" + i + ".mp3", "Song " + i, 185000);
        }
        pls("Long", songs);
        PlaylistActivity playlist = openSavedPlaylist("Long");
        // The remove tab makes the tick boxes usable.
        tab(playlist, R.id.navigation_rem);
        Jobs.rowWithTitle(list(playlist), "Song 0").findViewById(R.id.chkSelect).performClick();

        // Step by step to the end: only the ticked song shows a tick, whichever row box it has.
        RecyclerView rows = list(playlist);
        // Scrolls 40 pixels per step until the end, capped at 200 steps so a list that never stops
        // scrolling cannot hang the test. At each step, every attached row's box must be ticked
        // exactly when its title is Song 0, which catches a reused row view that kept another
        // song's tick.
        for (int step = 0; step < 200 && rows.canScrollVertically(1); step++) {
            rows.scrollBy(0, 40);
            for (int i = 0; i < rows.getChildCount(); i++) {
                View row = rows.getChildAt(i);
                boolean ticked = ((CheckBox) row.findViewById(R.id.chkSelect)).isChecked();
                assertEquals("Song 0".contentEquals(((TextView) row.findViewById(R.id.tvwTitle)).getText()), ticked);
            }
        }
        // Confirms the scroll reached the last song.
        Jobs.rowWithTitle(rows, "Song 19");
        // Scrolls back past the top, so Song 0's row is bound again and must still show its tick.
        rows.scrollBy(0, -10000);
        assertTrue(((CheckBox) Jobs.rowWithTitle(rows, "Song 0").findViewById(R.id.chkSelect)).isChecked());
    }
}
