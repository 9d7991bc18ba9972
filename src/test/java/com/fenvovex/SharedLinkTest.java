package com.fenvovex;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

/** Text shared to the app from another one, carrying a song's short link. */
@RunWith(RobolectricTestRunner.class)
public class SharedLinkTest {

    @Test
    public void sharedShortLinkIsFollowedAndOpensItsSong() throws Exception {
        StandIn.start();
        Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, "Dengar lagu ini http://goo.gl/WKbtDE6kGZ");
        ResolveInfo target = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(share, 0);
        assertEquals(PlayingActivity.class.getName(), target.activityInfo.name);

        share.setClassName(target.activityInfo.packageName, target.activityInfo.name);
        final PlayingActivity playing = Robolectric.buildActivity(PlayingActivity.class, share).setup().get();
        Jobs.waitUntil(() -> "Langit Jingga".contentEquals(playing.getSupportActionBar().getTitle()));
        assertEquals("Nada Senja", ((TextView) playing.findViewById(R.id.tvwArtist)).getText().toString());
    }
}
