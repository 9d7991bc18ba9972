/*
 * Plays downloaded songs through AudioService and checks that the notification buttons and
 * media-button broadcasts drive the shadowed MediaPlayer. Before each test, three songs are added
 * with OfflineSongs and the first, Langit Jingga, is played from MainActivity's Offline list.
 * After each tap or press, runStartedServices is called so the service handles the started intent;
 * waitPlaying then waits for the expected play state. PlaylistTest also uses the static
 * notification helpers.
 */
package com.fenvovex;

import android.Manifest;
import android.app.Application;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.fenvovex.service.StreamBroadcast;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.util.DataSource;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The player notification and the hardware media buttons, each driving AudioService while a
 * downloaded song plays.
 */
@RunWith(RobolectricTestRunner.class)
public class ServiceControlTest {

    private Application app;
    private OfflineSongs songs;
    private File first, second;

    @Before
    public void playFirstOfThreeSongs() throws Exception {
        StandIn.start();
        app = RuntimeEnvironment.getApplication();
        // The write permission is granted before songs are added and the activity is built.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        songs = new OfflineSongs();
        // Only the first two files are kept: next and previous are checked against their paths,
        // and the third song only lengthens the queue.
        first = OfflineSongs.add("1001", "Langit Jingga", "Nada Senja", 299000);
        second = OfflineSongs.add("1013", "Dua Hati", "Rindu & Rasa", 250000);
        OfflineSongs.add("1016", "Pulau Impian", "Bayu Samudra", 191000);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        songs.play(OfflineSongs.openLocalList(main, "Offline"), "Langit Jingga");
    }

    @Test
    public void notificationShowsTheSongAndItsButtonsDriveThePlayer() throws Exception {
        View notif = notification();
        // The notification text is the artist, a dash, then the title.
        assertEquals("Nada Senja - Langit Jingga", text(notif));
        assertEquals(View.VISIBLE, notif.findViewById(R.id.btnPause).getVisibility());

        tap(notif, R.id.btnPause);
        songs.waitPlaying(false);
        // The notification is fetched afresh after each state change rather than reusing the view
        // laid out before it.
        notif = notification();
        assertEquals(View.VISIBLE, notif.findViewById(R.id.btnPlay).getVisibility());
        assertEquals(View.GONE, notif.findViewById(R.id.btnPause).getVisibility());

        tap(notif, R.id.btnPlay);
        songs.waitPlaying(true);
        tap(notification(), R.id.btnNext);
        songs.waitPlaying(true);
        assertEquals("Rindu & Rasa - Dua Hati", text(notification()));
        tap(notification(), R.id.btnPrevious);
        songs.waitPlaying(true);
        assertEquals("Nada Senja - Langit Jingga", text(notification()));

        notification().findViewById(R.id.btnLogoNotif).performClick();
        assertEquals(MainActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // Close removes the notification, stops the service from within itself and halts the
        // player.
        tap(notification(), R.id.btnCloseNotif);
        assertEquals(0, notifications().size());
        assertTrue(shadowOf(songs.service.get()).isStoppedBySelf());
        assertFalse(songs.player().isPlaying());
    }

    @Test
    public void mediaButtonsDriveThePlayer() throws Exception {
        // Play/pause toggles, so the first press pauses the playing song and the second resumes
        // it.
        press(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
        songs.waitPlaying(false);
        press(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
        songs.waitPlaying(true);

        press(KeyEvent.KEYCODE_MEDIA_NEXT);
        songs.waitPlaying(true);
        assertEquals(DataSource.toDataSource(second.getPath()), playing().getDataSource());
        press(KeyEvent.KEYCODE_MEDIA_PREVIOUS);
        songs.waitPlaying(true);
        assertEquals(DataSource.toDataSource(first.getPath()), playing().getDataSource());

        // Stop leaves the player in STOPPED, not paused.
        press(KeyEvent.KEYCODE_MEDIA_STOP);
        assertEquals(ShadowMediaPlayer.State.STOPPED, playing().getState());
    }

    @Test
    public void pauseThenNextWithinASecondPlaysTheNextSong() throws Exception {
        // As on a device, a player told to pause while it does not play goes into its error state.
        playing().setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
        // Pause and next are tapped back to back, so next must still play the second song after
        // the paused player has gone into its error state.
        tap(notification(), R.id.btnPause);
        tap(notification(), R.id.btnNext);
        songs.waitPlaying(true);
        assertEquals(DataSource.toDataSource(second.getPath()), playing().getDataSource());
    }

    /** A press as the system delivers it to the receiver the app names: key down, then key up. */
    private void press(int keyCode) throws Exception {
        // Each press sends two broadcasts, key down then key up, addressed by component to
        // StreamBroadcast.
        for (int action : new int[]{KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
            Intent intent = new Intent(Intent.ACTION_MEDIA_BUTTON)
                    .setComponent(new ComponentName(app, StreamBroadcast.class))
                    .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(action, keyCode));
            app.sendBroadcast(intent);
        }
        // The service start is awaited before it is run.
        Jobs.waitUntilFramed(() -> shadowOf(app).peekNextStartedService() != null);
        songs.runStartedServices();
    }

    private ShadowMediaPlayer playing() {
        return shadowOf(songs.player());
    }

    static ShadowNotificationManager notifications() {
        Application app = RuntimeEnvironment.getApplication();
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    /** The posted notification's content, laid out as the status bar would. */
    static View notification() {
        Application app = RuntimeEnvironment.getApplication();
        // Takes the first posted notification and applies its RemoteViews to a fresh FrameLayout,
        // so the view shows current content; it throws if nothing is posted.
        return notifications().getAllNotifications().get(0).contentView.apply(app, new FrameLayout(app));
    }

    static String text(View notif) {
        return ((TextView) notif.findViewById(R.id.txtTitleNotif)).getText().toString();
    }

    /** Taps a notification button; its PendingIntent starts the service, which the host runs. */
    private void tap(View notif, int button) {
        notif.findViewById(button).performClick();
        songs.runStartedServices();
    }
}
