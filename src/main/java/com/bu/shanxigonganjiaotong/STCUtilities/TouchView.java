/*
 * ImageView that the user moves with one finger and resizes with two by changing its layout
 * bounds, not its image matrix. onTouchEvent keeps a touch mode. In one-finger mode it repositions
 * through moveTo. In two-finger mode, with the fingers more than 10 px apart, it calls zoom, which
 * grows or shrinks the bounds by a fixed step between 1× and 3× the size recorded by
 * setLayoutParams. On release, if a limit area is set, the view is pulled back toward it and a
 * TranslateAnimation slides it from where it was. Without a limit area, a short one-finger tap
 * calls performClick.
 */
package com.bu.shanxigonganjiaotong.STCUtilities;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

import com.bu.shanxigonganjiaotong.utils.AppUtils;

public class TouchView extends ImageView {


	/**
	 * Values are 0 for idle or an ended gesture, 1 for a one-finger drag, and 2 for a pinch.
	 */
	private int touchMode = 0; // 单指和多指的标志

	/**
	 * record the first touch point stored to calculate the offset
	 */
	private int downX, downY;

	/**
	 * Updated on down and on every drag move.
	 */
	private int lastRawX, lastRawY; // 按下去的起始坐标
	/**
	 * Kept unchanged from ACTION_DOWN so the release can be tested for a tap.
	 */
	private float tapRawX, tapRawY;

	/**
	 * 松手后拉回限定范围的动画
	 */
	private TranslateAnimation translateAnimation;

	/**
	 * 默认缩放步长
	 */
	private float zoomStep = 0.04f;

	// 当前两点放大放大或者缩小比例
	private float currentDistance; // 当前两点距离
	/**
	 * Reset to the latest spacing after each zoom step, so each step compares against the previous
	 * step rather than the first touch.
	 */
	private float startDistance; // 初始两点距离

	// 最小，最大缩小比例
	private float minScale = 1f;
	/**
	 * Zoom clamps the width and height to between minScale and maxScale times originWidth and
	 * originHeight.
	 */
	private float maxScale = 3f;

	/**
	 * 限制区域
	 */
	private Rect limitArea;
	private int originWidth, originHeight;
	/**
	 * Set only by the two-int constructor; the other constructors leave both at 0.
	 */
	private int maxWidth, maxHeight;

	public TouchView(Context context) {
		super(context);
	}

	/**
	 * Zeroes the padding and sets the bounds used by the release clamp.
	 */
	public TouchView(Context context, int width, int height) {
		super(context);
		setPadding(0, 0, 0, 0);
		maxWidth = width;
		maxHeight = height;
	}

	public TouchView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public Rect getLimitArea() {
		return limitArea;
	}

	/**
	 * Left unset (LookImageViewActivity), a release is not pulled back and a tap clicks the view.
	 */
	public void setLimitArea(Rect limitArea) {
		this.limitArea = limitArea;
	}

	@Override
	public void setLayoutParams(ViewGroup.LayoutParams params) {
		super.setLayoutParams(params);
		// Every call replaces the base size that the zoom limits multiply.
		originWidth = params.width;
		originHeight = params.height;
	}

	/**
	 * Euclidean distance between the first two pointers; for example, (0,0) and (30,40) give 50.
	 * It is used only while at least two pointers are down.
	 */
	private float getSpacing(MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Masking removes the pointer index, so POINTER_DOWN and POINTER_UP match for any finger.
		switch (event.getAction() & MotionEvent.ACTION_MASK) {


		case MotionEvent.ACTION_DOWN: // 单指按下
			touchMode = 1;
			lastRawX = (int) event.getRawX();
			lastRawY = (int) event.getRawY();
			tapRawX = event.getRawX();
			tapRawY = event.getRawY();
			downX = (int) event.getX();
			// downX and downY are the grab offset inside the view, so left = rawX - downX keeps
			// the grabbed point under the finger.
			downY = lastRawY - getTop();

			Log.e("-----", "onTouchEvent stop x =" + lastRawX);
			Log.e("-----", "onTouchEvent stop y =" + lastRawY);
			Log.e("-----", "onTouchEvent start x =" + downX);
			Log.e("-----", "onTouchEvent start y =" + downY);

			if (event.getPointerCount() == 2) {
				startDistance = getSpacing(event);
			}
			break;
		// Lifting any finger ends the gesture; moves are ignored until a new ACTION_DOWN.
		case MotionEvent.ACTION_POINTER_UP:
			touchMode = 0;
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			if (getSpacing(event) > 10f) {
				touchMode = 2;
				startDistance = getSpacing(event);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (touchMode == 1) {
				lastRawX = (int) event.getRawX();
				lastRawY = (int) event.getRawY();
				// 限定范围，偏移在阈值以内时才拖动
				if (Math.abs(lastRawX - downX - getLeft()) < 88 && Math.abs(lastRawY - downY - getTop()) < 85) {
					// A move is applied only when the new left and top differ from the current
					// ones by less than 88 px and 85 px. A jump larger than that in a single event
					// is dropped, and the view's size is kept.
					int left = lastRawX - downX;
					int top = lastRawY - downY;
					int right = lastRawX + getWidth() - downX;
					int bottom = lastRawY - downY + getHeight();
					moveTo(left, top, right, bottom);
				}
			} else if (touchMode == 2) {
				// 限定缩放范围
				if (getSpacing(event) > 10f) {
					currentDistance = getSpacing(event);
					float delta = currentDistance - startDistance;
					Log.e("-----", "ZoomZoomZoom0+" + startDistance);
					Log.e("-----", "ZoomZoomZoom1+" + delta);
					Log.e("-----", "ZoomZoomZoom2+" + currentDistance);

					// Each spread or squeeze of more than 5 px triggers one fixed step, outward
					// (3) or inward (4). How far the view zooms therefore depends on how many
					// events arrive, not on the distance moved.
					if (delta != 0 && Math.abs(delta) > 5) {
						if (delta > 0) {
							zoom(zoomStep, 3);
						} else {
							zoom(zoomStep, 4);
						}
						startDistance = currentDistance; // 确保从上次结束的位置开始缩小放大
					}
				}
			}
			break;
		case MotionEvent.ACTION_UP:
			// Without a limit area (LookImageViewActivity sets none) nothing is pulled back, and a
			// one-finger release where the finger went down is a tap: the view is clicked.
			if (limitArea == null) {
				int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
				if (touchMode == 1 && Math.abs(event.getRawX() - tapRawX) < slop && Math.abs(event.getRawY() - tapRawY) < slop) {
					performClick();
				}
				touchMode = 0;
				break;
			}
			// 限定在规定的拖动范围内的动画处理
			int xBias = 0;
			// The biases hold the old minus the new position after snapping, so the animation
			// starts at the released spot and slides to the snapped one.
			int yBias = 0;

			Log.e("----", "getTop=" + getY() + "getHeight=" + getHeight() + "this.m_pLimitArea.bottom=" + limitArea.bottom);
			// A bottom edge above the frame bottom is aligned to it, keeping the size. For
			// example, with a frame of 390–1470, top 100 and height 1080, the view is relaid to
			// 390–1470 and yBias = -290.
			if (getY() + getHeight() < limitArea.bottom) {
				Log.e("----", "11111getTop=" + getY() + "getHeight=" + getHeight());
				int top = getTop();
				// 尺寸不动，拉回限定范围
				layout(getLeft(), limitArea.bottom - getHeight(), getRight(), limitArea.bottom);
				yBias = top - getTop();
			}
			// When the view is shorter than the frame, both checks fire; this later one leaves it
			// aligned to the frame top.
			if (getY() >= limitArea.top) {
				Log.e("----", "22222getTop=" + getY() + "getHeight=" + getHeight());
				int top = getTop();
				// 尺寸不动，拉回限定范围
				layout(getLeft(), limitArea.top, getRight(), limitArea.top + getHeight());
				yBias = top - getTop();
			}

			Log.e("----", "getTop=" + getY() + "getHeight=" + getHeight() + "this.m_pLimitArea.bottom=" + limitArea.bottom);
			if (getX() + getWidth() < limitArea.right) {
				Log.e("----", "11111getTop=" + getY() + "getHeight=" + getHeight());
				int left = getLeft();
				// 尺寸不动，拉回限定范围
				layout(limitArea.right - getWidth(), getTop(), limitArea.right, getBottom());
				xBias = left - getLeft();
			}
			if (getX() >= limitArea.left) {
				Log.e("----", "22222getTop=" + getY() + "getHeight=" + getHeight());
				int left = getLeft();
				// 尺寸不动，拉回限定范围
				layout(limitArea.left, getTop(), limitArea.left + getWidth(), getBottom());
				xBias = left - getLeft();
			}

			// With maxWidth left at 0, this clamp applies only to a zero-width view.
			if (getWidth() <= maxWidth) {
				if (getLeft() < 0) {
					xBias = getLeft();
					// 尺寸不动，拉回限定范围
					layout(0, getTop(), getWidth() + 0, getBottom());
				} else if (getRight() > maxWidth) {
					xBias = getWidth() - maxWidth + getLeft();
					layout(maxWidth - getWidth(), getTop(), maxWidth, getBottom());
				}
			}

			// The 500 ms slide runs only if some snap moved the view.
			if (xBias != 0 || yBias != 0) {
				translateAnimation = new TranslateAnimation(xBias, 0, yBias, 0);
				translateAnimation.setDuration(500);
				startAnimation(translateAnimation);
			}

			touchMode = 0;
			break;
		}
		// Returns true for every event, so the view keeps receiving the whole gesture.
		return true;
	}

	/**
	 * 添加缩放效果
	 * 
	 * @param zoomXStep
	 *            缩放步长
	 * @param direction
	 *            区分放大 缩小方向，放大：3，缩小：4
	 */
	private void zoom(float zoomXStep, int direction) {
		// Each step moves every edge out or in by zoomXStep of the current size, keeping the
		// centre. For example, a width of 1000 at 0.04 gains 40 on each side, giving 1080.
		int l = 0, t = 0, r = 0, b = 0;
		// Screen size from AppUtils, used to centre the view on the screen when a limit is hit.
		int width = AppUtils.getInt("width", 0);
		int height = AppUtils.getInt("height", 0);

		if (direction == 3) {
			l = getLeft() - (int) (zoomXStep * getWidth());
			t = getTop() - (int) (zoomXStep * getHeight());
			r = getRight() + (int) (zoomXStep * getWidth());
			b = getBottom() + (int) (zoomXStep * getHeight());

			Log.e("----", "getLeft=" + getLeft() + "  (temp * this.getWidth()" + zoomXStep * getWidth() + "this.getWidth()=" + getWidth());

			Log.e("----", "l=" + l + " r=" + r);

			// At 3× the width is fixed and centred on the screen. For example, origin 1080 on a
			// 1080 screen gives l = (1080-3240)/2 = -1080 and r = 2160.
			if (r - l >= originWidth * maxScale) {
				l = (int) ((width - originWidth * maxScale) / 2);
				r = (int) (originWidth * maxScale + l);
				Log.e("----", "r - l >= m_nOriginWidth * m_fMaxScale" + originWidth);
			}
			if (b - t >= originHeight * maxScale) {
				t = (int) ((height - originHeight * maxScale) / 2);
				b = (int) (originHeight * maxScale + t);
			}

			// l, t, r, b分别是相对于父控件上方或者左方的距离
			setFrame(l, t, r, b);

		} else if (direction == 4) {
			l = getLeft() + (int) (zoomXStep * getWidth());
			t = getTop() + (int) (zoomXStep * getHeight());
			r = getRight() - (int) (zoomXStep * getWidth());
			b = getBottom() - (int) (zoomXStep * getHeight());

			Log.e("----", "l=" + l + " r=" + r);

			// At 1× the size is reset and recentred. For example, origin 1080 on a 1080 screen
			// gives l = 0 and r = 1080.
			if (r - l <= (int) (originWidth * minScale)) {
				l = (int) ((width - originWidth * minScale) / 2);
				r = (int) (originWidth * minScale + l);
			}

			if (b - t <= (int) (originHeight * minScale)) {
				t = (int) ((height - originHeight * minScale) / 2);
				b = (int) (originHeight * minScale + t);
			}
			setFrame(l, t, r, b);
		}
	}

	/**
	 * 用户手指拖动动作
	 * 
	 * @param left
	 * @param top
	 * @param right
	 * @param bottom
	 */
	private void moveTo(int left, int top, int right, int bottom) {
		// Callers pass bounds matching the current width and height, so only the position changes.
		layout(left, top, right, bottom);
	}

}
