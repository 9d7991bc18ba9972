package com.fenvovex;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.fenvovex.service.AudioService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * What the playback tests share: songs already downloaded to the storage root (the host told what
 * each file holds), the walk from the Local tab to a playing song, and the host's side of
 * AudioService (every recorded start intent run on one service, as the system would).
 * <p>
 * While a song plays, the song screen and the now-playing bar turn the cover by a new 100 ms
 * animation every 100 ms. Left to run frames by themselves, the host moves its clock on with each
 * frame, so an idle of the main looper would never end; frames are therefore paused and the tests
 * wait with {@link Jobs#waitUntilFramed}, which steps the clock a frame at a time.
 */
final class OfflineSongs {

    /** The players the app creates, newest last. */
    final List<MediaPlayer> players = new ArrayList<>();
    ServiceController<AudioService> service;
    private int startId;

    OfflineSongs() {
        ShadowChoreographer.setPaused(true);
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
    }

    /** Writes <storage root>/mp3/<id>.mp3 as the app names downloads. */
    static File add(String id, String title, String artist, int millis) throws Exception {
        return lay("fenvovex/mp3/" + id + ".mp3", title, artist, millis);
    }

    /**
     * An mp3 at this path under external storage, with its tags (a null title leaves the tag out)
     * and length, which the host's retriever and player know.
     */
    static File lay(String name, String title, String artist, int millis) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), name);
        file.getParentFile().mkdirs();
        byte[] body = new byte[12000];
        Arrays.fill(body, (byte) name.hashCode());
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(body);
        }
        String path = file.getPath();
        if (title != null) {
            ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_TITLE, title);
        }
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_ARTIST, artist);
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(millis));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(millis, 0));
        return file;
    }

    /** Main screen, Local tab: taps the menu row with this title and opens the grid it starts. */
    static GridActivity openLocalList(MainActivity main, String row) throws Exception {
        ViewPager pager = main.findViewById(R.id.mainPager);
        pager.setCurrentItem(0);
        Jobs.waitUntilFramed(() -> pager.getChildCount() > 0);
        row(Jobs.currentPage(main, pager).findViewById(R.id.rvwList), row).performClick();
        return Robolectric.buildActivity(GridActivity.class, started(main)).setup().get();
    }

    /** The rows the grid shows once its request has answered: title, then artist. */
    static List<String> rows(GridActivity grid) throws Exception {
        final RecyclerView list = grid.findViewById(R.id.rvwList);
        final SwipeRefreshLayout swipe = grid.findViewById(R.id.swipeRefresh);
        Jobs.waitUntilFramed(() -> !swipe.isRefreshing() && list.getAdapter() != null
                && list.getChildCount() == list.getAdapter().getItemCount());
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            rows.add(((TextView) row.findViewById(R.id.tvwTitle)).getText() + " / "
                    + ((TextView) row.findViewById(R.id.tvwDescription)).getText());
        }
        return rows;
    }

    /** Taps the song in the grid, then Play on the song screen; the service starts playing it. */
    PlayingActivity play(GridActivity grid, String title) throws Exception {
        row(grid.findViewById(R.id.rvwList), title).performClick();
        PlayingActivity playing = Robolectric.buildActivity(PlayingActivity.class, started(grid)).setup().get();
        final View loading = playing.findViewById(R.id.fraDownload);
        Jobs.waitUntilFramed(() -> loading.getVisibility() == View.GONE);
        playing.findViewById(R.id.btnPlay).performClick();
        runStartedServices();
        waitPlaying(true);
        return playing;
    }

    /** Runs each start intent the app has recorded on the one AudioService, in order. */
    void runStartedServices() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (service == null) {
                service = Robolectric.buildService(AudioService.class, intent).create();
            }
            service.withIntent(intent).startCommand(0, ++startId);
        }
    }

    MediaPlayer player() {
        return players.get(players.size() - 1);
    }

    /** The app starts and pauses its player a moment after the command, on a timer thread. */
    void waitPlaying(boolean playing) throws Exception {
        Jobs.waitUntilFramed(() -> player().isPlaying() == playing);
    }

    /** The next activity the screen starts. */
    static Intent started(Activity activity) throws Exception {
        final Intent[] next = new Intent[1];
        Jobs.waitUntilFramed(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Waits, running one frame after another, until the list shows a row with this title. */
    static View row(final RecyclerView list, final String title) throws Exception {
        final View[] row = new View[1];
        Jobs.waitUntilFramed(() -> {
            for (int i = 0; i < list.getChildCount(); i++) {
                TextView text = list.getChildAt(i).findViewById(R.id.tvwTitle);
                if (text != null && title.contentEquals(text.getText())) {
                    row[0] = list.getChildAt(i);
                    return true;
                }
            }
            return false;
        });
        return row[0];
    }
}
