/*
 * Draws and sizes a CompoundButton as a switch, while the base class keeps the checked state and
 * toggles it on a click.
 */
package com.bu.shanxigonganjiaotong.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.CompoundButton;

/**
 * Two-state switch drawn as a rounded track with a round thumb: blue with the thumb right when
 * checked, grey with the thumb left when not. A tap toggles it.
 */
public class SwitchButton extends CompoundButton {

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF track = new RectF();

	public SwitchButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Being clickable lets CompoundButton's click handling flip the checked state, which then
		// comes back through setChecked.
		setClickable(true);
	}

	@Override
	public void setChecked(boolean checked) {
		super.setChecked(checked);
		// The base class is not relied on to redraw, so every state change repaints the track
		// colour and the thumb's side.
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float density = getResources().getDisplayMetrics().density;
		// The default is 50 x 28 dp, and resolveSize lets an exact or smaller parent size win. At
		// density 2 that is 100 x 56 px.
		setMeasuredDimension(resolveSize((int) (50 * density), widthMeasureSpec),
				resolveSize((int) (28 * density), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// A radius of half the height makes the track ends semicircles. For 100 x 56 px it is 28.
		float radius = getHeight() / 2f;
		track.set(0, 0, getWidth(), getHeight());
		paint.setColor(isChecked() ? Color.rgb(0x1E, 0x88, 0xE5) : Color.rgb(0xBD, 0xBD, 0xBD));
		canvas.drawRoundRect(track, radius, radius, paint);
		paint.setColor(Color.WHITE);
		float cx = isChecked() ? getWidth() - radius : radius;
		// The thumb is inset 2 dp from the track. At density 2 its radius is 24, with its centre
		// at 72 when checked and 28 when not.
		canvas.drawCircle(cx, radius, radius - 2 * getResources().getDisplayMetrics().density, paint);
	}
}
