/*
 * Robolectric tests that open the lists reached from the main screen's Local page and drawer, and
 * check their rows by title. Each test taps a row, then builds the activity that the tap recorded
 * from its intent, so the next screen gets the same extras. Rows are read from the adapter behind
 * the list, and only once the screen's request has answered and its refresh spinner is off. setUp
 * builds a fresh MainActivity for every test, and the static helpers keep no state of their own.
 */
package com.fenvovex;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.support.design.widget.NavigationView;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.fenvovex.adapter.MenuListAdapter;
import com.fenvovex.adapter.MusicGridAdapter;
import com.fenvovex.adapter.MusicListAdapter;
import com.fenvovex.item.BodyMenuItem;
import com.fenvovex.item.GroupMenuItem;
import com.fenvovex.item.MusicItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The lists the Local page and the drawer open: music by country (with a letter that pages), Most
 * View, the filter box of the list screens, and the play queue.
 */
@RunWith(RobolectricTestRunner.class)
public class ListingTest {

    /**
     * Built anew in setUp for each test; local is the page the pager shows right after setup,
     * whose rvwGrid and rvwList rows the tests tap.
     */
    private MainActivity main;
    private View local;

    @Before
    public void setUp() throws Exception {
        StandIn.start();
        // The write permission is granted before the activity is built, so the main screen starts
        // with it already held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewPager pager = main.findViewById(R.id.mainPager);
        // Only the current page has laid-out rows to tap, so the Local page is taken before any
        // test moves the pager.
        local = Jobs.currentPage(main, pager);
    }

    @Test
    public void aCountryListsLettersThenArtistsWithSongCountsThenSongsThatPlay() throws Exception {
        tap(local.findViewById(R.id.rvwGrid), "Malaysia");
        ListActivity letters = open(ListActivity.class, main);
        assertEquals("Malaysia", title(letters));
        // A country's first list holds initial letters, which are MenuListAdapter rows, so titles
        // reads them through its menu branch.
        assertEquals(Arrays.asList("A", "N"), titles(letters));

        tap(list(letters), "N");

        ListActivity artists = open(ListActivity.class, letters);
        assertEquals(Arrays.asList("Nurul Izzati"), titles(artists));
        // The description counts the artist's songs, and the two titles checked at the songs grid
        // match it.
        assertEquals("2 item(s)", text(Jobs.rowWithTitle(list(artists), "Nurul Izzati"), R.id.tvwDescription));

        tap(list(artists), "Nurul Izzati");

        GridActivity songs = open(GridActivity.class, artists);
        assertEquals("Nurul Izzati", title(songs));
        assertEquals(Arrays.asList("Seri Pagi", "Rindu Kampung"), titles(songs));

        tap(list(songs), "Seri Pagi");

        // The song screen itself is never built here; the check only reads the started intent and
        // the MusicItem carried in its "stream.extra.MENU_ITEM" extra.
        Intent playing = Jobs.waitForStartedActivity(songs);
        assertEquals(PlayingActivity.class.getName(), playing.getComponent().getClassName());
        assertEquals("Seri Pagi", ((MusicItem) playing.getSerializableExtra("stream.extra.MENU_ITEM")).getSongTitle());
    }

    @Test
    public void indonesiaOpensItsSubMenuAndALetterPagesThroughAllItsArtistsOnce() throws Exception {
        tap(local.findViewById(R.id.rvwGrid), "Indonesia");
        ListActivity menu = open(ListActivity.class, main);
        assertEquals(Arrays.asList("Pop Indonesia", "Kenangan", "Dangdut", "Jawa", "Sunda", "Tarling"), titles(menu));
        tap(list(menu), "Sunda");
        ListActivity letters = open(ListActivity.class, menu);
        assertEquals(Arrays.asList("A"), titles(letters));

        // Twenty-one artists start with A: a page of 20, and the list's end brings the last one.
        tap(list(letters), "A");
        ListActivity artists = open(ListActivity.class, letters);
        List<String> firstPage = titles(artists);
        assertEquals(20, firstPage.size());
        // Scrolling far past the rows reaches the list's end, which is what makes the next page
        // load.
        list(artists).scrollBy(0, 10000);
        List<String> all = titles(artists);
        assertEquals(21, all.size());
        // Twenty-one distinct titles show that no artist from the first page came back on the
        // second.
        assertEquals(21, new HashSet<>(all).size());
        assertFalse(all.contains(null));
        // The second page is appended after the first, so the first page keeps its order.
        assertEquals(firstPage, all.subList(0, 20));
    }

    @Test
    public void mostViewListsTheMostViewedSongs() throws Exception {
        tap(local.findViewById(R.id.rvwList), "Most View");
        GridActivity grid = open(GridActivity.class, main);
        assertEquals("Most View", title(grid));
        assertEquals(Arrays.asList("Lantern Light", "Akhir Pekan", "Angin Malam", "Sahra", "Sahabat Sejati",
                "Rindu Kampung", "Surat Cinta", "Sekar Wangi", "Chand Taare", "Safar"), titles(grid));
    }

    @Test
    public void theFilterBoxNarrowsRowsToTitlesHoldingTheTextInAnyCaseAndClearingRestoresThem() throws Exception {
        tap(local.findViewById(R.id.rvwList), "Most View");
        GridActivity grid = open(GridActivity.class, main);
        // The match ignores case, so "AN" keeps Lantern Light and Sekar Wangi but drops Sahra,
        // Sahabat Sejati and Safar, which hold no "an".
        assertEquals(Arrays.asList("Lantern Light", "Akhir Pekan", "Angin Malam", "Sekar Wangi", "Chand Taare"),
                filterWhileTheNextPageLoads(grid, "AN"));

        tap(local.findViewById(R.id.rvwGrid), "Indonesia");
        ListActivity menu = open(ListActivity.class, main);
        tap(list(menu), "Sunda");
        ListActivity letters = open(ListActivity.class, menu);
        tap(list(letters), "A");
        ListActivity artists = open(ListActivity.class, letters);
        assertEquals(Arrays.asList("Adang Suryana", "Ade Sukma", "Ajat Sudrajat", "Amin Sumarna", "Anih Sutarsih",
                "Atang Suganda", "Awit Sumirat"), filterWhileTheNextPageLoads(artists, "su"));
    }

    @Test
    public void thePlaylistEntryShowsTheSongsOfTheLastOpenedListThatAreOnTheDevice() throws Exception {
        ViewPager pager = main.findViewById(R.id.mainPager);
        pager.setCurrentItem(1);
        RecyclerView topSingle = Jobs.currentPage(main, pager).findViewById(R.id.rvwList1);
        // Opening a song from Top Single makes that the last opened list; waitForStartedActivity
        // then takes its intent off the queue.
        tap(topSingle, "Angin Malam");
        Jobs.waitForStartedActivity(main);
        // Two songs of that list (Top Single) are on the device, tagged by their files.
        onDevice("H3KxtuZKSJ", "Lantern Light (Live)", "The Paper Lanterns");
        onDevice("MSUAKckZrn", "Sahabat Sejati (Acoustic)", "Rindu & Rasa");

        NavigationView nav = main.findViewById(R.id.nav_view);
        // Runs the drawer's handler for the Playlist item, as if the user had picked it.
        nav.getMenu().performIdentifierAction(R.id.nav_playlist, 0);
        ListActivity queue = open(ListActivity.class, main);
        assertEquals("Playlist", title(queue));
        // The titles come from the files' tags, with "(Live)" and "(Acoustic)", not from the
        // list's own titles, and no other song of the list is shown.
        assertEquals(Arrays.asList("Lantern Light (Live)", "Sahabat Sejati (Acoustic)"), titles(queue));
        assertEquals("Rindu & Rasa", text(Jobs.rowWithTitle(list(queue), "Sahabat Sejati (Acoustic)"), R.id.tvwDescription));
    }

    /**
     * Scrolls to the list's end, types the text in the filter box while the next page loads and
     * returns the rows left; then checks that clearing the box shows all the rows again, the new
     * page's too.
     */
    private static List<String> filterWhileTheNextPageLoads(Activity screen, String text) throws Exception {
        // The rows are taken before scrolling, so the later size check proves that a new page
        // arrived.
        List<String> shown = titles(screen);
        list(screen).scrollBy(0, 10000);
        EditText filter = screen.findViewById(R.id.editSearch);
        filter.setText(text);
        List<String> narrowed = titles(screen);
        filter.setText("");
        List<String> all = titles(screen);
        assertTrue(all.size() > shown.size());
        // Clearing the box must bring back the old rows first and in order, with the new page
        // after them.
        assertEquals(shown, all.subList(0, shown.size()));
        assertFalse(all.contains(null));
        return narrowed;
    }

    /** Writes the song as the app names a download, <storage root>/mp3/<id>.mp3, with its tags. */
    private static void onDevice(String id, String title, String artist) throws Exception {
        // The file goes under fenvovex/mp3 on external storage and is named by the song id.
        File file = new File(Environment.getExternalStorageDirectory(), "fenvovex/mp3/" + id + ".mp3");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The 12000 zero bytes are never read as audio; the tags come from the shadow
            // retriever, which is keyed by this path.
            out.write(new byte[12000]);
        }
        ShadowMediaMetadataRetriever.addMetadata(file.getPath(), MediaMetadataRetriever.METADATA_KEY_TITLE, title);
        ShadowMediaMetadataRetriever.addMetadata(file.getPath(), MediaMetadataRetriever.METADATA_KEY_ARTIST, artist);
    }

    /** Taps the row showing the title once it is there. */
    private static void tap(RecyclerView list, String title) throws Exception {
        Jobs.rowWithTitle(list, title).performClick();
    }

    /** Builds the screen the last tap started, which must be of this class. */
    private static <T extends Activity> T open(Class<T> screen, Activity from) throws Exception {
        // Takes the next recorded start and fails fast if it is not the expected screen; the
        // activity is then built with that same intent.
        Intent intent = Jobs.waitForStartedActivity(from);
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static RecyclerView list(Activity screen) {
        return screen.findViewById(R.id.rvwList);
    }

    private static String title(AppCompatActivity screen) {
        // Each list screen shows its name in the support action bar, for example the country or
        // "Playlist".
        return screen.getSupportActionBar().getTitle().toString();
    }

    private static boolean refreshing(Activity screen) {
        return ((SwipeRefreshLayout) screen.findViewById(R.id.swipeRefresh)).isRefreshing();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * The titles of the list's rows, scrolled off or not (null for a loading row), once the
     * screen's request has answered.
     */
    private static List<String> titles(final Activity screen) throws Exception {
        final RecyclerView list = list(screen);
        // The wait also needs at least one child laid out, so that an empty adapter set before the
        // answer does not count.
        Jobs.waitUntil(() -> !refreshing(screen) && list.getAdapter() != null && list.getChildCount() > 0);
        RecyclerView.Adapter<?> adapter = list.getAdapter();
        List<String> titles = new ArrayList<>();
        // Every menu row is taken to wrap a BodyMenuItem, and the cast fails on any other kind of
        // row.
        if (adapter instanceof MenuListAdapter) {
            for (GroupMenuItem row : ((MenuListAdapter) adapter).getItems()) {
                titles.add(((BodyMenuItem) row.getItem()).getTitle());
            }
            return titles;
        }
        // Any other adapter than these two would fail the cast to MusicListAdapter.
        List<MusicItem> songs = adapter instanceof MusicGridAdapter
                ? ((MusicGridAdapter) adapter).getItems() : ((MusicListAdapter) adapter).getItems();
        // A null entry is the loading row at a page's end; it is kept as null so that tests can
        // assert none is left.
        for (MusicItem song : songs) titles.add(song == null ? null : song.getSongTitle());
        return titles;
    }
}
