package com.jalnetec.app.atlasbook.navigation;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * Compass on the navigator screen: a needle that points north, turned by the heading it is given.
 */
public class CompassView extends View {

	private float angle;

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	private final Path needle = new Path();

	public CompassView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Turns the needle.
	 *
	 * @param deg the heading in degrees, clockwise from north
	 */
	public void setAngle(float deg) {
		angle = deg;
		invalidate();
	}

	protected void onDraw(Canvas canvas) {
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		float r = Math.min(cx, cy);
		canvas.save();
		canvas.rotate(-angle, cx, cy);
		needle.reset();
		needle.moveTo(cx, cy - r);
		needle.lineTo(cx + r / 3, cy);
		needle.lineTo(cx - r / 3, cy);
		needle.close();
		paint.setColor(Color.RED);
		canvas.drawPath(needle, paint);
		needle.reset();
		needle.moveTo(cx, cy + r);
		needle.lineTo(cx + r / 3, cy);
		needle.lineTo(cx - r / 3, cy);
		needle.close();
		paint.setColor(Color.WHITE);
		canvas.drawPath(needle, paint);
		canvas.restore();
	}
}
