package com.fenvovex;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.media.AudioManager;
import android.media.audiofx.Equalizer;
import android.os.SystemClock;
import android.support.design.widget.NavigationView;
import android.view.MotionEvent;
import android.widget.SeekBar;

import com.fenvovex.multimedia.core.Multimedia;
import com.fenvovex.multimedia.helper.MediaHelper;
import com.fenvovex.service.AudioService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEqualizer;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Optional;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The equalizer screen's bands, presets, balance and volume, applied to the song playing. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = EqualizerTest.DeviceEqualizer.class)
public class EqualizerTest {

    /**
     * The host's equalizer offers no band level range (it reads as 0..0, so every band would be
     * stuck at 0); it is told a device's usual -15..+15 dB, as a device's audio effect would report.
     */
    @Implements(Equalizer.class)
    public static class DeviceEqualizer extends ShadowEqualizer {
        @Override
        protected Optional<ByteBuffer> getDefaultParameter(ByteBuffer parameter) {
            ByteBuffer range = ByteBuffer.allocate(4).order(ByteOrder.nativeOrder());
            range.putInt(Equalizer.PARAM_LEVEL_RANGE).rewind();
            if (parameter.equals(range)) {
                ByteBuffer levels = ByteBuffer.allocate(4).order(ByteOrder.nativeOrder());
                levels.putShort((short) -1500).putShort((short) 1500).rewind();
                return Optional.of(levels);
            }
            return super.getDefaultParameter(parameter);
        }
    }

    @Test
    public void bandsPresetsAndBalanceReachThePlayingSongAndVolumeTheMusicStream() throws Exception {
        StandIn.start();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        OfflineSongs songs = new OfflineSongs();
        OfflineSongs.add("1010", "Kota Tua", "Nada Senja", 238000);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        songs.play(OfflineSongs.openLocalList(main, "Offline"), "Kota Tua");
        Equalizer playing = equalizerOf(songs.service.get());
        short min = playing.getBandLevelRange()[0];
        short max = playing.getBandLevelRange()[1];

        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_equalizer, 0);
        EqualizerActivity screen = Robolectric.buildActivity(EqualizerActivity.class, OfflineSongs.started(main))
                .setup().get();
        // The band range's span, which the player and the screen store, reads back for any band.
        assertEquals(max - min, new MediaHelper(app, 2).getEqAverage((short) 3));

        // Dragging the second band to its bottom lowers that band alone to the minimum.
        short first = playing.getBandLevel((short) 0);
        final SeekBar band2 = screen.findViewById(R.id.seekEQ2);
        Jobs.waitUntilFramed(() -> band2.getHeight() > 0);
        touch(band2, band2.getHeight() - band2.getPaddingBottom());
        songs.runStartedServices();
        assertEquals(min, playing.getBandLevel((short) 1));
        assertEquals(first, playing.getBandLevel((short) 0));

        int[] presets = {R.id.txtLabelMin, R.id.txtLabelMid, R.id.txtLabelMax};
        int[] levels = {min, min + (max - min) / 2, max};
        for (int p = 0; p < presets.length; p++) {
            screen.findViewById(presets[p]).performClick();
            songs.runStartedServices();
            for (short band = 0; band < 5; band++) {
                assertEquals(levels[p], playing.getBandLevel(band));
            }
        }

        // Balance all the way right: the left channel is silent, the right at full gain.
        ((SeekBar) screen.findViewById(R.id.seekBalance)).setProgress(10);
        songs.runStartedServices();
        ShadowMediaPlayer player = shadowOf(songs.player());
        assertEquals(0f, player.getLeftVolume(), 0f);
        assertEquals(1f, player.getRightVolume(), 0f);

        // One step right of centre lowers the left channel a fifth, one step left the right one;
        // the screen, opened again, shows the bar where it was left.
        SeekBar balance = screen.findViewById(R.id.seekBalance);
        balance.setProgress(6);
        songs.runStartedServices();
        assertEquals(0.8f, player.getLeftVolume(), 0.001f);
        assertEquals(1f, player.getRightVolume(), 0f);
        balance.setProgress(4);
        songs.runStartedServices();
        assertEquals(1f, player.getLeftVolume(), 0f);
        assertEquals(0.8f, player.getRightVolume(), 0.001f);
        EqualizerActivity reopened = Robolectric.buildActivity(EqualizerActivity.class).setup().get();
        assertEquals(4, ((SeekBar) reopened.findViewById(R.id.seekBalance)).getProgress());

        ((SeekBar) screen.findViewById(R.id.seekVolume)).setProgress(3);
        assertEquals(3, ((AudioManager) app.getSystemService(Context.AUDIO_SERVICE))
                .getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    /**
     * The equalizer the service's player has. The host keeps no list of effects at this API level
     * (its effect shadow records effects up to API 29 only), and the service shows its player to
     * nobody, so the test reads it from the service's field.
     */
    private static Equalizer equalizerOf(AudioService service) throws Exception {
        Field multimedia = AudioService.class.getDeclaredField("multimedia");
        multimedia.setAccessible(true);
        return ((Multimedia) multimedia.get(service)).getEqualizer();
    }

    private static void touch(SeekBar bar, float y) {
        long now = SystemClock.uptimeMillis();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            MotionEvent event = MotionEvent.obtain(now, now, action, bar.getWidth() / 2f, y, 0);
            bar.dispatchTouchEvent(event);
            event.recycle();
        }
    }
}
