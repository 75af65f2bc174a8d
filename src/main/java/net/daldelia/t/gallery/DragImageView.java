package net.daldelia.t.gallery;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * The image viewer's picture: one finger drags it, two fingers pinch-zoom it (1x to 4x). The
 * screen passes the touch events in; a drag is held so the zoomed picture still covers the screen.
 * Positions are read on the screen (raw), since the picture itself moves under the finger.
 */
public class DragImageView extends ImageView {

	private static final int NONE = 0;
	private static final int DRAG = 1;
	private static final int ZOOM = 2;
	private static final float MAX_SCALE = 4f;

	private int mode = NONE;
	private int screen_W;
	private int screen_H;
	/** Finger and offset at the start of a drag. */
	private float startX, startY, startTx, startTy;
	/** Finger distance and scale at the start of a pinch. */
	private float startDistance, startScale;

	public DragImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Takes the screen size from the activity until setScreen_W / setScreen_H give the exact one. */
	public void initScreenSize(Activity activity) {
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		screen_W = dm.widthPixels;
		screen_H = dm.heightPixels;
	}

	public void setScreen_W(int screen_W) {
		this.screen_W = screen_W;
	}

	public void setScreen_H(int screen_H) {
		this.screen_H = screen_H;
	}

	public void onTouchDown(MotionEvent event) {
		mode = DRAG;
		startX = event.getRawX();
		startY = event.getRawY();
		startTx = getTranslationX();
		startTy = getTranslationY();
	}

	/** A second finger starts a pinch, unless the two are too close to measure. */
	public void onPointerDown(MotionEvent event) {
		if (event.getPointerCount() < 2) {
			return;
		}
		startDistance = distance(event);
		if (startDistance > 10f) {
			mode = ZOOM;
			startScale = getScaleX();
		}
	}

	public void onTouchMove(MotionEvent event) {
		if (mode == DRAG) {
			move(startTx + event.getRawX() - startX, startTy + event.getRawY() - startY);
		} else if (mode == ZOOM && event.getPointerCount() >= 2) {
			float scale = startScale * distance(event) / startDistance;
			scale = Math.max(1f, Math.min(MAX_SCALE, scale));
			setScaleX(scale);
			setScaleY(scale);
			move(getTranslationX(), getTranslationY());
		}
	}

	/** A finger left a pinch: stop until the next touch. */
	public void onPointerUp() {
		mode = NONE;
	}

	/** The last finger is up. */
	public void onTouchUp() {
		mode = NONE;
	}

	/** Moves the picture, at most as far as its zoomed size exceeds the screen on each side. */
	private void move(float tx, float ty) {
		float maxX = Math.max(0, (getWidth() * getScaleX() - screen_W) / 2);
		float maxY = Math.max(0, (getHeight() * getScaleY() - screen_H) / 2);
		setTranslationX(Math.max(-maxX, Math.min(maxX, tx)));
		setTranslationY(Math.max(-maxY, Math.min(maxY, ty)));
	}

	private static float distance(MotionEvent event) {
		float dx = event.getRawX(0) - event.getRawX(1);
		float dy = event.getRawY(0) - event.getRawY(1);
		return (float) Math.sqrt(dx * dx + dy * dy);
	}
}
