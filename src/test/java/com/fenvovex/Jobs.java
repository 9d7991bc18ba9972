package com.fenvovex;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import java.util.concurrent.Callable;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Waits the tests share: AsyncTask work runs on real threads and its result reaches the main
 * looper, which is idled until what the test waits for has happened.
 */
public final class Jobs {

    private Jobs() {
    }

    public static void waitUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    public static Intent waitForStartedActivity(final Activity activity) throws Exception {
        final Intent[] started = new Intent[1];
        waitUntil(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return started[0];
    }

    /** The view of the pager's fragment at its current page. */
    public static View currentPage(AppCompatActivity activity, ViewPager pager) throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        Fragment fragment = activity.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + pager.getId() + ":" + pager.getCurrentItem());
        return fragment.getView();
    }

    /** Waits until a row of the list shows the title (in its R.id.tvwTitle) and returns the row. */
    public static View rowWithTitle(final android.support.v7.widget.RecyclerView list, final String title)
            throws Exception {
        final View[] row = new View[1];
        waitUntil(() -> {
            for (int i = 0; i < list.getChildCount(); i++) {
                android.widget.TextView text = list.getChildAt(i).findViewById(R.id.tvwTitle);
                if (text != null && title.contentEquals(text.getText())) {
                    row[0] = list.getChildAt(i);
                    return true;
                }
            }
            return false;
        });
        return row[0];
    }

    /** Waits for a service start with this action (earlier starts are passed over) and returns it. */
    public static Intent startedService(final String action) throws Exception {
        final Intent[] found = new Intent[1];
        waitUntil(() -> {
            Intent next;
            while ((next = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
                if (action.equals(next.getAction())) {
                    found[0] = next;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    /**
     * Like waitUntil, but runs the main looper's due tasks one at a time and checks after each, so
     * a state the screen only passes through (a progress on its way to done) is seen.
     */
    public static void stepUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        org.robolectric.shadows.ShadowLooper looper = shadowOf(Looper.getMainLooper());
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            if (looper.isIdle()) {
                Thread.sleep(5);
            } else {
                looper.runOneTask();
            }
        }
    }

    /**
     * Waits as waitUntil does, for a test that has paused the host's frames
     * (ShadowChoreographer.setPaused(true)): the screens then draw, and what waits behind their
     * drawing on the main looper runs, only as the clock moves, so each round lets one frame's
     * time pass.
     */
    public static void waitUntilFramed(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idleFor(org.robolectric.shadows.ShadowChoreographer.getFrameDelay());
        }
    }
}
