/*
 * Draws itself wholly in onDraw from isChecked, at a preferred size of 52 by 32 dp. The checked
 * state and its toggling on click come from CompoundButton.
 */
package com.torrorix.keydiyentry.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.CompoundButton;

/** An on/off switch drawn as a rounded track with a round thumb; a tap toggles it. */
public class SwitchButton extends CompoundButton {

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public SwitchButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Being clickable lets a tap reach CompoundButton's click handling, which toggles the
		// state and redraws.
		setClickable(true);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float density = getResources().getDisplayMetrics().density;
		setMeasuredDimension(resolveSize((int) (52 * density), widthMeasureSpec),
				resolveSize((int) (32 * density), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float w = getWidth(), h = getHeight(), r = h / 2;
		paint.setColor(isChecked() ? Color.rgb(76, 217, 100) : Color.rgb(200, 200, 200));
		// A corner radius of half the height gives the track round ends.
		canvas.drawRoundRect(0, 0, w, h, r, r, paint);
		paint.setColor(Color.WHITE);
		// A thumb radius of r - 3 leaves a 3 px rim. Its centre sits r from the left when off and
		// r from the right when on.
		canvas.drawCircle(isChecked() ? w - r : r, r, r - 3, paint);
	}
}
