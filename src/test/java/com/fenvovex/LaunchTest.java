/*
 * Checks two launch paths of SplashActivity. The first grants storage, lets the splash finish its
 * loading, follows the MainActivity intent it starts, switches the pager to its second page and
 * waits until each of four lists has an adapter and at least three rows. It then prints the
 * section and song titles and asserts that each list holds exactly three items. The second denies
 * the splash's storage request twice, flipping the rationale flag in between, and compares the
 * last request objects to see whether the splash asked again.
 */
package com.fenvovex;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as its launcher does and prints what the screen it reaches shows; the README's
 * start command.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void splashLoadsTheTopListsThenMainShowsThem() throws Exception {
        StandIn.start();
        Application app = RuntimeEnvironment.getApplication();
        // Storage is granted before the splash is built, so this test does not go through the
        // request path the second test covers.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);

        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        // Polls until the splash has started another activity; by then the splash must also be
        // finishing.
        Intent next = Jobs.waitForStartedActivity(splash.get());
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.get().isFinishing());

        // Built from the splash's own intent, so whatever it put in that intent reaches
        // MainActivity.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        ViewPager pager = main.findViewById(R.id.mainPager);
        pager.setCurrentItem(1);
        final View page = Jobs.currentPage(main, pager);
        final int[] lists = {R.id.rvwList1, R.id.rvwList2, R.id.rvwList3, R.id.rvwList4};
        final int[] titles = {R.id.tvwTitle1, R.id.tvwTitle2, R.id.tvwTitle3, R.id.tvwTitle4};
        // Keeps waiting while any of the four RecyclerViews has no adapter yet or fewer than three
        // laid-out rows; the adapter is checked first because a list can exist before its data
        // arrives.
        Jobs.waitUntil(() -> {
            for (int list : lists) {
                RecyclerView rv = page.findViewById(list);
                if (rv.getAdapter() == null || rv.getChildCount() < 3) return false;
            }
            return true;
        });

        System.out.println("Reached " + main.getClass().getSimpleName() + ", Top hits:");
        for (int i = 0; i < lists.length; i++) {
            System.out.println("  " + ((TextView) page.findViewById(titles[i])).getText());
            RecyclerView rv = page.findViewById(lists[i]);
            // Exactly three items per list in the adapter, not only three rows on screen.
            assertEquals(3, rv.getAdapter().getItemCount());
            for (int c = 0; c < rv.getChildCount(); c++) {
                TextView song = rv.getChildAt(c).findViewById(R.id.tvwTitle);
                assertNotNull(song.getText());
                System.out.println("    " + song.getText());
            }
        }
    }

    /** Denied storage: asked again while the system may ask, not once the user chose not to be. */
    @Test
    public void splashAsksAgainAfterADenialUnlessTheUserChoseNotToBeAsked() throws Exception {
        // No permission is granted here, so the splash requests WRITE_EXTERNAL_STORAGE during
        // setup.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ShadowActivity.PermissionsRequest asked = shadowOf(splash).getLastRequestedPermission();
        String storage = Manifest.permission.WRITE_EXTERNAL_STORAGE;
        assertEquals(storage, asked.requestedPermissions[0]);

        // With the rationale flag true the system may still ask, so a denial must lead to a new
        // request object.
        shadowOf(splash.getPackageManager()).setShouldShowRequestPermissionRationale(storage, true);
        ShadowActivity.PermissionsRequest again = deny(splash, asked);
        assertNotSame(asked, again);

        // With the flag false, as after the user chose not to be asked, a denial must leave the
        // last request unchanged.
        shadowOf(splash.getPackageManager()).setShouldShowRequestPermissionRationale(storage, false);
        assertSame(again, deny(splash, again));
    }

    /** The system's answer that the user denied the request; returns the splash's last request. */
    private static ShadowActivity.PermissionsRequest deny(SplashActivity splash, ShadowActivity.PermissionsRequest asked) {
        // Mimics the system's permission answer: the requested names plus one DENIED result for
        // the single permission asked.
        Intent answer = new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", asked.requestedPermissions)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{PackageManager.PERMISSION_DENIED});
        // Dispatched under the request code of the answered request, which Android routes to the
        // activity's permission-result callback.
        shadowOf(splash).internalCallDispatchActivityResult("@android:requestPermissions:", asked.requestCode,
                Activity.RESULT_OK, answer);
        return shadowOf(splash).getLastRequestedPermission();
    }
}
