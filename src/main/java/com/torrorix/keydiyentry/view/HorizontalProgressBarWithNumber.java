/*
 * Replaces ProgressBar's drawing. onMeasure sizes the view to the taller of the bar and the text.
 * onDraw lays out a blue reached line, the percent text and a grey remaining line along one row,
 * with the text starting where the reached part ends and clamped inside the right edge.
 */
package com.torrorix.keydiyentry.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/** A horizontal progress bar with the percentage drawn where the reached part ends. */
public class HorizontalProgressBarWithNumber extends ProgressBar {

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float barHeight;
	private final float gap;

	public HorizontalProgressBarWithNumber(Context context, AttributeSet attrs) {
		super(context, attrs, android.R.attr.progressBarStyleHorizontal);
		float density = getResources().getDisplayMetrics().density;
		barHeight = 2 * density;
		gap = 6 * density;
		paint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
	}

	@Override
	protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The text height is descent minus ascent (ascent is negative), so 12 sp text is usually
		// taller than the 2 dp bar and sets the height.
		int height = (int) (Math.max(barHeight, paint.descent() - paint.ascent()) + getPaddingTop() + getPaddingBottom());
		setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected synchronized void onDraw(Canvas canvas) {
		float width = getWidth() - getPaddingLeft() - getPaddingRight();
		float y = getHeight() / 2f;
		// The percent uses integer division: progress 37 of max 80 gives 3700 / 80 = 46%. A max of
		// 0 is treated as 1, so there is no division by zero.
		String text = getProgress() * 100 / Math.max(getMax(), 1) + "%";
		float textWidth = paint.measureText(text);
		// The reached point is clamped to width minus textWidth, so at 100% the label still fits.
		float reached = Math.min(width * getProgress() / Math.max(getMax(), 1), width - textWidth);
		canvas.save();
		canvas.translate(getPaddingLeft(), 0);
		paint.setStrokeWidth(barHeight);
		paint.setColor(Color.rgb(3, 123, 255));
		// The blue line stops gap short of the text and is skipped when there is no room for it.
		if (reached > gap) {
			canvas.drawLine(0, y, reached - gap, y, paint);
		}
		// This baseline centres the text vertically on y.
		canvas.drawText(text, reached, y - (paint.descent() + paint.ascent()) / 2, paint);
		// The grey line starts gap after the text and is drawn only if some width remains.
		if (reached + textWidth + gap < width) {
			paint.setColor(Color.rgb(210, 210, 210));
			canvas.drawLine(reached + textWidth + gap, y, width, y, paint);
		}
		canvas.restore();
	}
}
