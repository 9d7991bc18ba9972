package com.fenvovex;

import android.Manifest;
import android.support.design.widget.NavigationView;
import android.view.View;
import android.widget.Button;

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
        StandIn.start();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        songs = new OfflineSongs();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void recentListsThePlayedSongUntilSettingsClearsIt() throws Exception {
        OfflineSongs.add("1007", "Pelabuhan Hati", "Nada Senja", 192000);
        songs.play(OfflineSongs.openLocalList(main, "Offline"), "Pelabuhan Hati");

        assertEquals(Collections.singletonList("Pelabuhan Hati / Nada Senja"),
                OfflineSongs.rows(OfflineSongs.openLocalList(main, "Recent")));

        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_setting, 0);
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, OfflineSongs.started(main))
                .setup().get();
        Button clear = settings.findViewById(R.id.btnClearRecent);
        assertTrue(clear.isEnabled());
        clear.performClick();
        assertFalse(clear.isEnabled());

        assertEquals(Collections.emptyList(), OfflineSongs.rows(OfflineSongs.openLocalList(main, "Recent")));
    }

    @Test
    public void offlineListsDownloadedFilesByTheirTagsAndPlaysOneFromItsFile() throws Exception {
        // Ids the servers do not know: fetching either instead of playing the file cannot play it.
        File tagged = OfflineSongs.add("9001", "Lagu Kenangan", "Penyanyi Rumah", 201000);
        OfflineSongs.add("9002", null, "Penyanyi Rumah", 185000);
        Files.write(new File(tagged.getParentFile(), "9003.mp3").toPath(), new byte[12000]);
        GridActivity offline = OfflineSongs.openLocalList(main, "Offline");

        // A file without a title tag is listed under its id, one without any tags (no length
        // either) too.
        assertEquals(Arrays.asList("Lagu Kenangan / Penyanyi Rumah", "9002 / Penyanyi Rumah", "9003 / "),
                OfflineSongs.rows(offline));

        PlayingActivity playing = songs.play(offline, "Lagu Kenangan");
        assertEquals(DataSource.toDataSource(tagged.getPath()), shadowOf(songs.player()).getDataSource());
        assertEquals(View.GONE, playing.findViewById(R.id.fraDownload).getVisibility());
    }
}
