/*
 * Draws progress as a ring. setMax and setProgress store their value and ask for a redraw. onDraw
 * then works everything out from the view's current size: the grey ring first, then the white done
 * arc over it, then the percent text.
 */
package net.daldelia.t.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/** A download progress circle: a grey ring, the done part as an arc, and the percent inside. */
public class LoadingCircleView extends View {

	/**
	 * Progress is measured against max, so with the default of 100 a progress value reads directly
	 * as a percent.
	 */
	private int max = 100;
	private int progress;
	private Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private RectF oval = new RectF();

	public LoadingCircleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = getResources().getDisplayMetrics().density;
		ringPaint.setStyle(Paint.Style.STROKE);
		ringPaint.setStrokeWidth(4 * density);
		ringPaint.setColor(0xFF555555);
		arcPaint.setStyle(Paint.Style.STROKE);
		arcPaint.setStrokeWidth(4 * density);
		arcPaint.setColor(0xFFFFFFFF);
		textPaint.setColor(0xFFFFFFFF);
		textPaint.setTextAlign(Paint.Align.CENTER);
		textPaint.setTextSize(14 * getResources().getDisplayMetrics().scaledDensity);
	}

	public void setMax(int max) {
		this.max = max;
		invalidate();
	}

	public void setProgress(int progress) {
		this.progress = progress;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float stroke = ringPaint.getStrokeWidth();
		// The stroke is taken off so the ring's outer edge stays inside the view. A 100x80 view
		// with a 4px stroke gives a 76px square at left 12, top 2.
		float size = Math.min(getWidth(), getHeight()) - stroke;
		float left = (getWidth() - size) / 2;
		float top = (getHeight() - size) / 2;
		oval.set(left, top, left + size, top + size);
		canvas.drawOval(oval, ringPaint);
		// An angle of -90 starts at the top. Progress 25 of max 100 sweeps 90 degrees clockwise.
		canvas.drawArc(oval, -90, 360f * progress / max, false, arcPaint);
		// The percent is integer maths, so progress 1 of max 3 shows "33%". Moving the baseline by
		// half of ascent plus descent centres the digits vertically.
		canvas.drawText(progress * 100 / max + "%", getWidth() / 2f, getHeight() / 2f
				- (textPaint.ascent() + textPaint.descent()) / 2, textPaint);
	}
}
