/*
 * A bare custom View that adds no drawing or sizing of its own; measuring falls straight through
 * to the default View behaviour.
 */
package com.fenvovex.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class GearView extends View {

    public GearView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // Make sure we call the parent class's method
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

    }

}
