/*
 * Clips the normal ImageView drawing to an oval or a rounded rectangle that fills the view, and
 * each setter triggers a redraw. The clip path is rebuilt on every draw, so it follows size
 * changes, and the path and rect are reused fields so drawing allocates no objects.
 */
package com.bu.shanxigonganjiaotong.RoundImage;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView drawn inside an oval (setOval) or a rectangle with rounded corners (setCornerRadius, in
 * px); with neither it draws as a plain ImageView.
 */
public class RoundedImageView extends ImageView {

	private boolean oval;
	private float cornerRadius;
	private final Path clip = new Path();
	private final RectF bounds = new RectF();

	public RoundedImageView(Context context) {
		super(context);
	}

	public RoundedImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOval(boolean oval) {
		this.oval = oval;
		invalidate();
	}

	public void setCornerRadius(float radius) {
		cornerRadius = radius;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// With no oval and a radius of zero or less there is nothing to clip, so the plain drawing
		// path is taken.
		if (!oval && cornerRadius <= 0) {
			super.onDraw(canvas);
			return;
		}
		bounds.set(0, 0, getWidth(), getHeight());
		clip.reset();
		if (oval) {
			clip.addOval(bounds, Path.Direction.CW);
		} else {
			clip.addRoundRect(bounds, cornerRadius, cornerRadius, Path.Direction.CW);
		}
		int saved = canvas.save();
		canvas.clipPath(clip);
		super.onDraw(canvas);
		canvas.restoreToCount(saved);
	}
}
