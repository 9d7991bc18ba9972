package com.fenvovex;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** TestActivity, declared in the manifest, opens and shows its (empty, full-screen) layout. */
@RunWith(RobolectricTestRunner.class)
public class TestActivityTest {

    @Test
    public void opensAndShowsItsLayout() {
        TestActivity activity = Robolectric.buildActivity(TestActivity.class).setup().get();
        ViewGroup content = activity.findViewById(android.R.id.content);
        assertEquals(1, content.getChildCount());
        View layout = content.getChildAt(0);
        assertTrue(layout instanceof FrameLayout);
        assertEquals(0, ((FrameLayout) layout).getChildCount());
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, layout.getLayoutParams().height);
        assertEquals(View.VISIBLE, layout.getVisibility());
    }
}
