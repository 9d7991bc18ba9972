/*
 * Draws a byte buffer as a connected line. updateVisualizer stores the array and requests a
 * redraw, and onDraw turns each neighbouring pair of samples into one segment spread across the
 * full width.
 */
package com.fenvovex.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

public class VisualizerBar extends View {
	
	private byte[] mBytes;
	private float[] mPoints;
	
	private Paint mForePaint = new Paint();
	private Rect mRect = new Rect();
	
	public VisualizerBar(Context context) {
		super(context);
		init();
	}

	public VisualizerBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public VisualizerBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		mBytes = null;
		
		mForePaint.setStrokeWidth(1f);
		mForePaint.setAntiAlias(true);
		mForePaint.setColor(Color.rgb(0, 128, 255));
	}
	
	public void updateVisualizer(byte[] bytes) {
		mBytes = bytes;
		invalidate();
	}
	
	@Override 
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		if(mBytes == null) {
			return;
		}
		
		// The point array grows only when a longer buffer arrives and is reused otherwise. With
		// fewer than two bytes the loop does not run, so no division by zero happens.
		if(mPoints == null || mPoints.length < mBytes.length * 4) {
			mPoints = new float[mBytes.length * 4];
		}
		
		mRect.set(0, 0, getWidth(), getHeight());
		
		for (int i = 0; i < mBytes.length - 1; i++) {
			
			// (x1,y1) (x2,y2)
			mPoints[i * 4] = mRect.width() * i / (mBytes.length - 1);
			// Each byte is shifted by 128 with wraparound and then scaled with integer maths. At
			// height 200, -128 maps to y 100, 0 to y 0 and -1 to y 199.
			mPoints[i * 4 + 1] = mRect.height() / 2
					+ ((byte) (mBytes[i] + 128)) * (mRect.height() / 2) / 128;
			mPoints[i * 4 + 2] = mRect.width() * (i + 1) / (mBytes.length - 1);
			mPoints[i * 4 + 3] = mRect.height() / 2
					+ ((byte) (mBytes[i + 1] + 128)) * (mRect.height() / 2)
					/ 128;
		}
		
		canvas.drawLines(mPoints, mForePaint);
	}
}
