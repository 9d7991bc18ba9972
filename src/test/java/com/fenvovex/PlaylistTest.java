package com.fenvovex;

import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Environment;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.view.ViewPager;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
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

    private final File root = Environment.getExternalStorageDirectory();
    private String one, two, three;

    @Before
    public void setUp() throws Exception {
        StandIn.start();
        one = DeviceLibraryTest.mp3("Music/one.mp3", "One", 185000);
        two = DeviceLibraryTest.mp3("Music/two.mp3", "Two", 185000);
        three = DeviceLibraryTest.mp3("Music/three.mp3", "Three", 185000);
    }

    @Test
    public void newPlaylistIsNamedInADialogAndTheExplorerAppendsTheTickedMp3s() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView playlists = localPage(main).findViewById(R.id.rvwPlayList);
        Jobs.rowWithTitle(playlists, "New Playlist").performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.editFileName)).setText("Road");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        Intent open = Jobs.waitForStartedActivity(main);
        String file = new File(root, "fenvovex/pls/Road.pls").getPath();
        assertEquals(file, open.getStringExtra("stream.extra.PLAYLIST"));
        ActivityController<PlaylistActivity> playlist = Robolectric.buildActivity(PlaylistActivity.class, open).setup();
        List<String> musicFolder = addFromExplorer(playlist, "One");
        assertEquals(Arrays.asList("Music", "One", "Three", "Two"), musicFolder);
        addFromExplorer(playlist, "Three");

        Jobs.rowWithTitle(list(playlist.get()), "Three");
        assertEquals(Arrays.asList("One", "Three"), titles(list(playlist.get())));
        assertEquals(Arrays.asList(one, three), paths(file));
    }

    @Test
    public void theLocalTabListsSavedPlaylistsAndTappingOneReopensIt() throws Exception {
        pls("Mix", one, two);
        pls("Road", three);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView playlists = localPage(main).findViewById(R.id.rvwPlayList);
        Jobs.rowWithTitle(playlists, "Road");
        assertEquals(Arrays.asList("Playlist", "New Playlist", "Mix", "Road"), titles(playlists));

        PlaylistActivity mix = openSavedPlaylist("Mix");
        Jobs.rowWithTitle(list(mix), "Two");
        assertEquals(Arrays.asList("One", "Two"), titles(list(mix)));
    }

    @Test
    public void removeDropsTheTickedSongsAndClearEmptiesThePlaylist() throws Exception {
        String file = pls("Mix", one, two, three);
        PlaylistActivity mix = openSavedPlaylist("Mix");
        tab(mix, R.id.navigation_rem);
        assertTrue(((Toolbar) mix.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_done).isVisible());
        Jobs.rowWithTitle(list(mix), "One").findViewById(R.id.chkSelect).performClick();
        Jobs.rowWithTitle(list(mix), "Three").findViewById(R.id.chkSelect).performClick();
        shadowOf(mix).clickMenuItem(R.id.action_done);
        Jobs.waitUntil(() -> list(mix).getChildCount() == 1);
        assertEquals(Arrays.asList("Two"), titles(list(mix)));
        assertEquals(Arrays.asList(two), paths(file));

        tab(mix, R.id.navigation_clear);
        Jobs.waitUntil(() -> list(mix).getChildCount() == 0);
        assertEquals(new ArrayList<String>(), paths(file));
    }

    @Test
    public void aSongOfThePlaylistPlays() throws Exception {
        pls("Mix", one, two);
        PlaylistActivity mix = openSavedPlaylist("Mix");
        Jobs.rowWithTitle(list(mix), "Two").performClick();

        MediaPlayer player = DeviceLibraryTest.playOnSongScreen(shadowOf(mix).getNextStartedActivity(), "Two");
        assertEquals(DataSource.toDataSource(two), shadowOf(player).getDataSource());
    }

    /** Add, open Music in the explorer, tick the song, Done; returns what the Music folder showed. */
    private List<String> addFromExplorer(ActivityController<PlaylistActivity> playlist, String song) throws Exception {
        tab(playlist.get(), R.id.navigation_add);
        Intent explore = shadowOf(playlist.get()).getNextStartedActivity();
        assertEquals(ExploreActivity.class.getName(), explore.getComponent().getClassName());
        playlist.pause().stop();
        ExploreActivity explorer = Robolectric.buildActivity(ExploreActivity.class, explore).setup().get();
        RecyclerView rows = explorer.findViewById(R.id.rvwList);
        Jobs.rowWithTitle(rows, "Music").performClick();
        Jobs.rowWithTitle(rows, song).findViewById(R.id.chkSelect).performClick();
        List<String> shown = titles(rows);
        shadowOf(explorer).clickMenuItem(R.id.action_done);
        assertTrue(explorer.isFinishing());
        // No result intent: the explorer writes the file, and the playlist reads it again on resume.
        playlist.restart().resume();
        return shown;
    }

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

    private static List<String> titles(RecyclerView rows) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < rows.getChildCount(); i++) {
            titles.add(((TextView) rows.getChildAt(i).findViewById(R.id.tvwTitle)).getText().toString());
        }
        return titles;
    }

    private static List<String> paths(String playlistFile) {
        List<String> paths = new ArrayList<>();
        for (com.fenvovex.item.MusicItem item : new Helper().readPlaylist(playlistFile)) {
            paths.add(item.getSongPath());
        }
        return paths;
    }

    /** A playlist file as another player would write it, in the app's pls folder. */
    static String pls(String name, String... songs) throws Exception {
        StringBuilder text = new StringBuilder("[playlist]\n");
        for (int i = 0; i < songs.length; i++) {
            text.append("File").append(i + 1).append('=').append(songs[i]).append('\n');
        }
        text.append("NumberOfEntries=").append(songs.length).append("\nVersion=2\n");
        File file = new File(Environment.getExternalStorageDirectory(), "fenvovex/pls/" + name + ".pls");
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.toString().getBytes("UTF-8"));
        return file.getPath();
    }

    private static android.view.View localPage(MainActivity main) throws Exception {
        return Jobs.currentPage(main, (ViewPager) main.findViewById(R.id.mainPager));
    }

    @Test
    public void aRowKeepsItsSavedTitleWhenTheFileHasNoTitleTagOrIsNoMediaFile() throws Exception {
        String untagged = OfflineSongs.lay("Mix/untagged.mp3", null, "Nada Senja", 185000).getPath();
        File broken = new File(untagged.replace("untagged", "broken"));
        Files.write(broken.toPath(), new byte[12000]);
        ShadowMediaMetadataRetriever.addException(DataSource.toDataSource(broken.getPath()),
                new RuntimeException("setDataSource failed: status = 0x80000000"));
        String file = pls("Mix", untagged, broken.getPath(), one);
        Files.write(new File(file).toPath(), "Title1=Untagged\nTitle2=Broken\n".getBytes("UTF-8"), StandardOpenOption.APPEND);

        PlaylistActivity mix = openSavedPlaylist("Mix");
        Jobs.rowWithTitle(list(mix), "One");
        assertEquals(Arrays.asList("Untagged", "Broken", "One"), titles(list(mix)));
    }

    @Test
    public void aTickStaysWithItsSongWhileTheRowsScroll() throws Exception {
        String[] songs = new String[20];
        for (int i = 0; i < songs.length; i++) {
            songs[i] = DeviceLibraryTest.mp3("Long/song" + i + ".mp3", "Song " + i, 185000);
        }
        pls("Long", songs);
        PlaylistActivity playlist = openSavedPlaylist("Long");
        tab(playlist, R.id.navigation_rem);
        Jobs.rowWithTitle(list(playlist), "Song 0").findViewById(R.id.chkSelect).performClick();

        // Step by step to the end: only the ticked song shows a tick, whichever row box it has.
        RecyclerView rows = list(playlist);
        for (int step = 0; step < 200 && rows.canScrollVertically(1); step++) {
            rows.scrollBy(0, 40);
            for (int i = 0; i < rows.getChildCount(); i++) {
                View row = rows.getChildAt(i);
                boolean ticked = ((CheckBox) row.findViewById(R.id.chkSelect)).isChecked();
                assertEquals("Song 0".contentEquals(((TextView) row.findViewById(R.id.tvwTitle)).getText()), ticked);
            }
        }
        Jobs.rowWithTitle(rows, "Song 19");
        rows.scrollBy(0, -10000);
        assertTrue(((CheckBox) Jobs.rowWithTitle(rows, "Song 0").findViewById(R.id.chkSelect)).isChecked());
    }
}
