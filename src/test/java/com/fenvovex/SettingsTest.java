/*
 * Drives the Settings screen, reached through MainActivity's drawer, and checks the cache and
 * continue-play switches and the two clear buttons by their effects on lists opened in
 * GridActivity. Each test first calls StandIn.start, which brings up the stub server on the
 * http.proxyPort port, and then builds MainActivity. openSettings and tapLocalRow both read the
 * intent MainActivity last started and build the target activity themselves. firstTitle turns such
 * an intent into a GridActivity and reads its first cell's title. cacheFileHolding then locates
 * the cached answer on external storage by searching file contents for that title.
 */
package com.fenvovex;

import android.content.Intent;
import android.os.Environment;
import android.support.design.widget.NavigationView;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.Switch;
import android.widget.TextView;

import com.fenvovex.database.MusicDataSource;
import com.fenvovex.item.MusicItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Settings screen, opened from the drawer: cache and continue-play switches, clear buttons. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * cacheFileHolding searches the subfolders of this root's fenvovex folder for cached answers.
     */
    private final File root = Environment.getExternalStorageDirectory();
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        // StandIn.start launches the stub server only when nothing listens on the proxy port yet,
        // so after the first test this call only checks the port.
        StandIn.start();
    }

    /**
     * Every test calls this before openSettings or tapLocalRow, since both read started intents
     * from this instance.
     */
    private void startMain() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** The switches used to read the setting instead of writing it. */
    @Test
    public void switchesKeepTheirStateWhenSettingsIsReopened() throws Exception {
        startMain();
        // Both switches start checked when nothing has been stored yet.
        SettingsActivity settings = openSettings();
        assertTrue(((Switch) settings.findViewById(R.id.switchCache)).isChecked());
        assertTrue(((Switch) settings.findViewById(R.id.switchContinue)).isChecked());
        settings.findViewById(R.id.switchCache).performClick();
        settings.findViewById(R.id.switchContinue).performClick();

        // A second, newly built SettingsActivity, so unchecked switches here can only come from
        // what the two clicks stored.
        SettingsActivity reopened = openSettings();
        assertFalse(((Switch) reopened.findViewById(R.id.switchCache)).isChecked());
        assertFalse(((Switch) reopened.findViewById(R.id.switchContinue)).isChecked());
    }

    @Test
    public void cacheOnReadsTheDaysCachedAnswerAndCacheOffFetchesAgain() throws Exception {
        startMain();
        Intent mostView = tapLocalRow(R.id.rvwList, "Most View");
        String fetched = firstTitle(mostView);
        File cached = cacheFileHolding(fetched);
        String body = new String(Files.readAllBytes(cached.toPath()), StandardCharsets.UTF_8);
        Files.write(cached.toPath(), body.replace(fetched, "Planted Song").getBytes(StandardCharsets.UTF_8));
        assertEquals("Planted Song", firstTitle(mostView));

        openSettings().findViewById(R.id.switchCache).performClick();
        assertEquals(fetched, firstTitle(mostView));
    }

    @Test
    public void clearCacheDeletesTheCachedAnswers() throws Exception {
        startMain();
        // Opening the list first puts one answer in the cache for the button to delete.
        File cached = cacheFileHolding(firstTitle(tapLocalRow(R.id.rvwList, "Most View")));
        Button clear = openSettings().findViewById(R.id.btnClearCache);
        assertTrue(clear.isEnabled());
        clear.performClick();
        assertFalse(cached.exists());
    }

    @Test
    public void clearRecentEmptiesThePlayedSongsAndIsThenDisabled() throws Exception {
        startMain();
        // The played song is written straight into the recent table; the data source must be
        // opened before setSong and closed after it.
        MusicItem played = new MusicItem();
        played.setSongId("one");
        played.setSongTitle("One");
        MusicDataSource recents = new MusicDataSource(RuntimeEnvironment.getApplication());
        recents.open();
        recents.setSong(played);
        recents.close();
        Intent recent = tapLocalRow(R.id.rvwList, "Recent");
        assertEquals("One", firstTitle(recent));

        Button clear = openSettings().findViewById(R.id.btnClearRecent);
        assertTrue(clear.isEnabled());
        clear.performClick();
        // With nothing left to clear, the button turns itself off.
        assertFalse(clear.isEnabled());
        // An empty list never gets a child view, so this waits only for an adapter and then
        // expects it to hold zero items.
        RecyclerView list = Robolectric.buildActivity(GridActivity.class, recent).setup().get().findViewById(R.id.rvwList);
        Jobs.waitUntil(() -> list.getAdapter() != null);
        assertEquals(0, list.getAdapter().getItemCount());
    }

    /**
     * Robolectric records the activity the drawer item starts instead of launching it, so the
     * intent is taken from MainActivity's shadow and built here.
     */
    private SettingsActivity openSettings() throws Exception {
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_setting, 0);
        Intent settings = shadowOf(main).getNextStartedActivity();
        return Robolectric.buildActivity(SettingsActivity.class, settings).setup().get();
    }

    /**
     * The row is looked up in the page the pager currently shows, and the intent its click starts
     * is returned without opening it.
     */
    private Intent tapLocalRow(int list, String title) throws Exception {
        View local = Jobs.currentPage(main, (ViewPager) main.findViewById(R.id.mainPager));
        Jobs.rowWithTitle(local.findViewById(list), title).performClick();
        return shadowOf(main).getNextStartedActivity();
    }

    /** Opens the list the intent names and returns the title its first cell shows. */
    private static String firstTitle(Intent list) throws Exception {
        // Cells appear only after the list's data arrives, so the title is read once a first child
        // exists.
        RecyclerView cells = Robolectric.buildActivity(GridActivity.class, list).setup().get().findViewById(R.id.rvwList);
        Jobs.waitUntil(() -> cells.getChildCount() > 0);
        return ((TextView) cells.getChildAt(0).findViewById(R.id.tvwTitle)).getText().toString();
    }

    /** The one file in the storage root's folders whose text holds this title. */
    private File cacheFileHolding(String title) throws Exception {
        List<File> found = new ArrayList<>();
        for (File folder : new File(root, "fenvovex").listFiles(File::isDirectory)) {
            for (File file : folder.listFiles(File::isFile)) {
                if (new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).contains(title)) {
                    found.add(file);
                }
            }
        }
        // Exactly one match is required; a title found in no cached file or in several fails the
        // test here.
        assertEquals(1, found.size());
        return found.get(0);
    }
}
