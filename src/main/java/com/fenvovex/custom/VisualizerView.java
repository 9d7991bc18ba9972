/*
 * Draws a byte buffer as a line graph using the same arithmetic as VisualizerBar. Each
 * updateVisualizer call replaces the buffer and invalidates the view, and onDraw links adjacent
 * samples into segments scaled to the view.
 */
package com.fenvovex.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

public class VisualizerView extends View {

	private byte[] mBytes;
	private float[] mPoints;

	private Paint mForePaint = new Paint();
	private Rect mRect = new Rect();

	public VisualizerView(Context context) {

		super(context);
		init();
	}

	public VisualizerView(Context context, AttributeSet attrs) {

		super(context, attrs);
		init();
	}

	public VisualizerView(Context context, AttributeSet attrs, int defStyle) {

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

		if (mBytes == null) {
			return;
		}

		// Reuses the array unless the buffer has grown. A buffer of 0 or 1 bytes skips the loop,
		// which avoids dividing by zero.
		if (mPoints == null || mPoints.length < mBytes.length * 4) {
			mPoints = new float[mBytes.length * 4];
		}

		mRect.set(0, 0, getWidth(), getHeight());

		// x positions use integer division over n-1 gaps. Width 300 with 4 bytes gives 0, 100, 200
		// and 300, so the last segment ends at the right edge.
		for (int i = 0; i < mBytes.length - 1; i++) {

			// (x1,y1) (x2,y2)
			mPoints[i * 4] = mRect.width() * i / (mBytes.length - 1);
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
