package com.fenvovex;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.fenvovex.adapter.MusicGridAdapter;
import com.fenvovex.item.BodyMenuItem;
import com.fenvovex.item.MusicItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The main screen: the Top hits page and its "view more" grids (with their paging), search, and
 * the drawer.
 */
@RunWith(RobolectricTestRunner.class)
public class BrowseTest {

    private MainActivity main;
    private ViewPager pager;

    @Before
    public void setUp() throws Exception {
        StandIn.start();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        pager = main.findViewById(R.id.mainPager);
    }

    @Test
    public void topHitsShowsFourListsAndViewMorePagesThroughAListKeepingEverySongOnce() throws Exception {
        Toolbar toolbar = main.findViewById(R.id.toolbar);
        shadowOf(main).clickMenuItem(R.id.action_public);
        assertEquals(1, pager.getCurrentItem());
        assertEquals(R.mipmap.ic_compass_green, iconOf(toolbar, R.id.action_public));
        assertEquals(R.mipmap.ic_headset_white, iconOf(toolbar, R.id.action_local));

        View page = Jobs.currentPage(main, pager);
        assertEquals(Arrays.asList("Lantern Light", "Angin Malam", "Sahabat Sejati"), section(page, R.id.rvwList1));
        assertEquals(Arrays.asList("Langit Jingga", "Summer Rain", "Ombak Biru"), section(page, R.id.rvwList2));
        assertEquals(Arrays.asList("Lantern Light", "Bintang Kecil", "Dil Ki Raahein"), section(page, R.id.rvwList3));
        assertEquals(Arrays.asList("Langit Jingga", "Dua Hati", "Lentera"), section(page, R.id.rvwList4));

        int[] buttons = {R.id.btnViewMore1, R.id.btnViewMore2, R.id.btnViewMore3, R.id.btnViewMore4};
        String[] lists = {"lagu/list/34", "lagu/list/33", "lagu/list/37", "lagu/list/36"};
        int[] titles = {R.string.title_top_single, R.string.title_top_trending, R.string.title_top_kpop,
                R.string.title_top_indonesia};
        Intent topSingle = null;
        for (int i = 0; i < buttons.length; i++) {
            page.findViewById(buttons[i]).performClick();
            Intent grid = shadowOf(main).getNextStartedActivity();
            assertEquals(GridActivity.class.getName(), grid.getComponent().getClassName());
            BodyMenuItem list = (BodyMenuItem) grid.getSerializableExtra("stream.extra.MENU_ITEM");
            assertEquals(lists[i], list.getKey());
            assertEquals(main.getString(titles[i]), list.getTitle());
            if (i == 0) topSingle = grid;
        }

        // List 34 holds 24 songs: the grid shows the first page of 20, its end brings the other 4.
        GridActivity grid = Robolectric.buildActivity(GridActivity.class, topSingle).setup().get();
        assertEquals(main.getString(R.string.title_top_single), grid.getSupportActionBar().getTitle());
        final RecyclerView rows = grid.findViewById(R.id.rvwList);
        Jobs.waitUntil(() -> rows.getAdapter() != null && rows.getChildCount() > 0);
        List<String> firstPage = songIds(rows);
        assertEquals(20, firstPage.size());

        rows.scrollBy(0, 10000);
        Jobs.waitUntil(() -> !refreshing(grid));
        List<String> all = songIds(rows);
        assertEquals(24, all.size());
        assertEquals(24, new HashSet<>(all).size());
        assertFalse(all.contains(null));
        assertEquals(firstPage, all.subList(0, 20));
    }

    @Test
    public void searchWordsOpenAGridOfTheWebApiMatchesThenTheAppApiMatches() throws Exception {
        pager.setCurrentItem(1);
        search(Jobs.currentPage(main, pager), "Paper Lanterns");

        Intent started = shadowOf(main).getNextStartedActivity();
        GridActivity grid = Robolectric.buildActivity(GridActivity.class, started).setup().get();
        assertEquals("Paper Lanterns", grid.getSupportActionBar().getTitle());
        final RecyclerView rows = grid.findViewById(R.id.rvwList);
        Jobs.waitUntil(() -> rows.getAdapter() != null && rows.getChildCount() > 0);
        // The web API names songs by its own ids, the app API by its numbers.
        assertEquals(Arrays.asList("H3KxtuZKSJ", "cHbeWEuRdE", "1037", "1036"), songIds(rows));
        List<String> titles = new ArrayList<>();
        for (MusicItem song : ((MusicGridAdapter) rows.getAdapter()).getItems()) titles.add(song.getSongTitle());
        assertEquals(Arrays.asList("Lantern Light", "Paper Moon", "Lantern Light", "Paper Moon"), titles);
    }

    @Test
    public void anEmptySearchOpensNothing() throws Exception {
        pager.setCurrentItem(1);
        search(Jobs.currentPage(main, pager), "");
        pager.setCurrentItem(0);
        search(Jobs.currentPage(main, pager), "");
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void drawerOpensSettingsAndEqualizerAndBackClosesAnOpenDrawerFirst() throws Exception {
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        NavigationView nav = main.findViewById(R.id.nav_view);

        openDrawer(drawer);
        nav.getMenu().performIdentifierAction(R.id.nav_setting, 0);
        Intent settings = shadowOf(main).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), settings.getComponent().getClassName());
        Robolectric.buildActivity(SettingsActivity.class, settings).setup();
        settle(drawer, false);

        openDrawer(drawer);
        nav.getMenu().performIdentifierAction(R.id.nav_equalizer, 0);
        Intent equalizer = shadowOf(main).getNextStartedActivity();
        assertEquals(EqualizerActivity.class.getName(), equalizer.getComponent().getClassName());
        Robolectric.buildActivity(EqualizerActivity.class, equalizer).setup();
        settle(drawer, false);

        openDrawer(drawer);
        main.onBackPressed();
        settle(drawer, false);
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    private static int iconOf(Toolbar toolbar, int item) {
        return shadowOf(toolbar.getMenu().findItem(item).getIcon()).getCreatedFromResId();
    }

    private static List<String> section(View page, int list) throws Exception {
        final RecyclerView cells = page.findViewById(list);
        Jobs.waitUntil(() -> cells.getAdapter() != null && cells.getChildCount() == cells.getAdapter().getItemCount());
        assertTrue(((View) cells.getParent()).isShown());
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < cells.getChildCount(); i++) {
            titles.add(((TextView) cells.getChildAt(i).findViewById(R.id.tvwTitle)).getText().toString());
        }
        return titles;
    }

    private static boolean refreshing(GridActivity grid) {
        return ((SwipeRefreshLayout) grid.findViewById(R.id.swipeRefresh)).isRefreshing();
    }

    private static List<String> songIds(RecyclerView rows) {
        List<String> ids = new ArrayList<>();
        for (MusicItem song : ((MusicGridAdapter) rows.getAdapter()).getItems()) {
            ids.add(song == null ? null : song.getSongId());
        }
        return ids;
    }

    private static void search(View page, String words) {
        EditText box = page.findViewById(R.id.editSearch);
        box.setText(words);
        box.onEditorAction(EditorInfo.IME_ACTION_DONE);
    }

    private static void openDrawer(DrawerLayout drawer) {
        drawer.openDrawer(GravityCompat.START);
        settle(drawer, true);
    }

    /**
     * The drawer slides a step each drawn frame; the host draws none, so each frame's step
     * (computeScroll) is run here while the clock moves on.
     */
    private static void settle(DrawerLayout drawer, boolean open) {
        for (int frame = 0; frame < 200 && drawer.isDrawerOpen(GravityCompat.START) != open; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            drawer.computeScroll();
        }
        assertEquals(open, drawer.isDrawerOpen(GravityCompat.START));
    }

    @Test
    public void aSongLinkPastedInTheTopHitsOrLocalSearchBoxOpensThatSong() throws Exception {
        for (int page = 1; page >= 0; page--) {
            pager.setCurrentItem(page);
            search(Jobs.currentPage(main, pager), "http://www.joox.com/id/single/langit-jingga?id=WKbtDE6kGZ&lang=en");
            Intent song = shadowOf(main).getNextStartedActivity();
            assertEquals(PlayingActivity.class.getName(), song.getComponent().getClassName());
            PlayingActivity playing = Robolectric.buildActivity(PlayingActivity.class, song).setup().get();
            Jobs.waitUntil(() -> "Langit Jingga".contentEquals(playing.getSupportActionBar().getTitle()));
            assertEquals("Nada Senja", ((TextView) playing.findViewById(R.id.tvwArtist)).getText().toString());
        }
    }
}
