/*
 * Sends text carrying a short link to the app and checks three things: the manifest routes it to
 * PlayingActivity, the screen shows the song the link leads to, and the link was requested off the
 * main thread. The default ProxySelector is wrapped for the test. The wrapper records the thread
 * of each goo.gl lookup and delegates everything to the old selector. A finally block puts the old
 * selector back.
 */
package com.fenvovex;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** Text shared to the app from another one, carrying a song's short link. */
@RunWith(RobolectricTestRunner.class)
public class SharedLinkTest {

    @Test
    public void sharedShortLinkIsFollowedAndOpensItsSong() throws Exception {
        StandIn.start();
        Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, "Dengar lagu ini http://goo.gl/WKbtDE6kGZ");
        // The package manager picks the activity whose manifest filter matches ACTION_SEND with
        // text/plain.
        ResolveInfo target = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(share, 0);
        assertEquals(PlayingActivity.class.getName(), target.activityInfo.name);

        // The threads the short link is requested on: the network may not be used on the main one.
        final ProxySelector proxies = ProxySelector.getDefault();
        final List<Thread> requests = new CopyOnWriteArrayList<>();
        // Connections that consult the default ProxySelector pass through select, which makes it a
        // place to see which thread opens each request.
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                if ("goo.gl".equals(uri.getHost())) {
                    // Requests run on other threads while the test thread reads the list, hence
                    // the copy-on-write list.
                    requests.add(Thread.currentThread());
                }
                return proxies.select(uri);
            }

            @Override
            public void connectFailed(URI uri, SocketAddress address, IOException e) {
                proxies.connectFailed(uri, address, e);
            }
        });
        try {
            // Naming the resolved component makes the built activity the one the system would
            // start.
            share.setClassName(target.activityInfo.packageName, target.activityInfo.name);
            final PlayingActivity playing = Robolectric.buildActivity(PlayingActivity.class, share).setup().get();
            Jobs.waitUntil(() -> "Langit Jingga".contentEquals(playing.getSupportActionBar().getTitle()));
            assertEquals("Nada Senja", ((TextView) playing.findViewById(R.id.tvwArtist)).getText().toString());
            // At least one goo.gl request must have happened, and none of them on the main
            // looper's thread.
            assertFalse(requests.isEmpty());
            assertFalse(requests.contains(Looper.getMainLooper().getThread()));
        } finally {
            // Restored so later tests in the same JVM do not go through the recording selector.
            ProxySelector.setDefault(proxies);
        }
    }
}
