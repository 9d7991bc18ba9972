package com.fenvovex;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvovex.adapter.LyricListAdapter;
import com.fenvovex.helper.Helper;
import com.fenvovex.item.BodyMenuItem;
import com.fenvovex.item.LyricItem;
import com.fenvovex.item.MusicItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The song screen a tapped song opens: its details, cover and lyric rows, for a top-list song
 * (music web API) and for a song of the app's own API reached by browsing a country.
 */
@RunWith(RobolectricTestRunner.class)
public class SongScreenTest {

    @Before
    public void setUp() throws Exception {
        StandIn.start();
        // The grant goes through the application's shadow, so the app's checks for writing
        // external storage pass in every test.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @Test
    public void topListSongShowsItsDetailsCoverAndLyrics() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewPager pager = main.findViewById(R.id.mainPager);
        // The second page carries the top-single list, rvwList1.
        pager.setCurrentItem(1);
        RecyclerView topSingle = Jobs.currentPage(main, pager).findViewById(R.id.rvwList1);
        Jobs.rowWithTitle(topSingle, "Angin Malam").performClick();
        Intent song = shadowOf(main).getNextStartedActivity();
        assertEquals(PlayingActivity.class.getName(), song.getComponent().getClassName());

        PlayingActivity playing = Robolectric.buildActivity(PlayingActivity.class, song).setup().get();
        assertShows(playing, "Angin Malam", "Nada Senja", "3:50", "22.6 KB", "0", "hcCuE2mn46.png", Arrays.asList(
                "Angin malam berbisik", "Tentang rindu yang lama", "Dingin menyentuh pipi", "Hangat namamu di dada"));
    }

    @Test
    public void appApiSongShowsItsDetailsCoverAndLyrics() throws Exception {
        // The artist's song grid, as a country's artist entry opens it.
        BodyMenuItem artist = new BodyMenuItem();
        // The key is the app-API path of the artist's song list, as a country's artist entry would
        // carry it.
        artist.setKey("lagu/list/artist/indonesia/nada-senja");
        artist.setTitle("Nada Senja");
        Intent open = new Intent(RuntimeEnvironment.getApplication(), GridActivity.class);
        // GridActivity reads its menu item from this extra, and the tapped song is passed on to
        // PlayingActivity under the same name.
        open.putExtra("stream.extra.MENU_ITEM", artist);
        GridActivity grid = Robolectric.buildActivity(GridActivity.class, open).setup().get();
        Jobs.rowWithTitle(grid.findViewById(R.id.rvwList), "Langit Jingga").performClick();
        Intent song = shadowOf(grid).getNextStartedActivity();
        // The MusicItem handed over carries the app-API path the song screen requests for its
        // details.
        assertEquals("lagu/info/1001",
                ((MusicItem) song.getSerializableExtra("stream.extra.MENU_ITEM")).getRequestPath());

        PlayingActivity playing = Robolectric.buildActivity(PlayingActivity.class, song).setup().get();
        assertShows(playing, "Langit Jingga", "Nada Senja", "4:59", "13.6 KB", "67510", "img1001.png", Arrays.asList(
                "Langit jingga di ujung hari", "Kau datang membawa sepi", "Aku menunggu di sini", "Sampai senja berganti"));
    }

    /** The rows of the song screen's lyric list. */
    static List<String> lyricRows(PlayingActivity playing) {
        RecyclerView rows = playing.findViewById(R.id.rvwList);
        List<String> texts = new ArrayList<>();
        // Until the lyrics arrive the list has no adapter, and an empty result then lets waitUntil
        // keep checking.
        if (rows.getAdapter() != null) {
            for (LyricItem row : ((LyricListAdapter) rows.getAdapter()).getItems()) {
                texts.add(row.getText());
            }
        }
        return texts;
    }

    /** The cover shows the image the app fetched and keeps as images/imageFile in its storage. */
    static boolean showsCover(ImageView cover, String imageFile) {
        // decodeFile gives null when the kept file is absent or cannot be decoded, which makes the
        // check false.
        Bitmap kept = BitmapFactory.decodeFile(new File(new Helper().getMP3Path(), "images/" + imageFile).getPath());
        // sameAs compares dimensions, config and pixels, so the cover must show an image equal to
        // the stored one.
        return kept != null && cover.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) cover.getDrawable()).getBitmap().sameAs(kept);
    }

    private static void assertShows(PlayingActivity playing, String title, String artist, String duration,
                                    String size, String views, String cover, List<String> lyric) throws Exception {
        // Lyric rows and cover both arrive after setup, so both are awaited; the remaining fields
        // are then checked without waiting.
        Jobs.waitUntil(() -> !lyricRows(playing).isEmpty() && showsCover(playing.findViewById(R.id.imgThumb), cover));
        assertEquals(title, playing.getSupportActionBar().getTitle().toString());
        assertEquals(artist, text(playing, R.id.tvwArtist));
        assertEquals(duration, text(playing, R.id.tvwDuration));
        assertEquals(size, text(playing, R.id.tvwSize));
        assertEquals(views, text(playing, R.id.tvwView));
        assertEquals(lyric, lyricRows(playing));
        // In both tests the download frame stays hidden on the song screen.
        assertEquals(View.GONE, playing.findViewById(R.id.fraDownload).getVisibility());
    }

    /**
     * Reads a TextView's current text by id; a view of another type fails with a cast error.
     */
    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
