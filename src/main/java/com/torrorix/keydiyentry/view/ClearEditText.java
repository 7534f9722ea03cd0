/*
 * Keeps the end compound drawable in step with focus and text. The constructor, onFocusChanged and
 * onTextChanged all call updateIcon. onTouchEvent treats an ACTION_UP inside the right-hand
 * padding as a tap on the icon.
 */
package com.torrorix.keydiyentry.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

/** An EditText that shows a clear icon at its end while focused and not empty; tapping it clears the text. */
public class ClearEditText extends EditText implements TextWatcher {

	private final Drawable clearIcon;

	public ClearEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		clearIcon = getResources().getDrawable(android.R.drawable.ic_menu_close_clear_cancel, null);
		int size = (int) getTextSize();
		// The icon is a square the size of the text in pixels. setCompoundDrawables uses bounds
		// that are already set, so this must come first.
		clearIcon.setBounds(0, 0, size, size);
		addTextChangedListener(this);
		updateIcon();
	}

	private void updateIcon() {
		Drawable[] d = getCompoundDrawables();
		// Only slot 2, the right-hand drawable, changes; the left, top and bottom drawables are
		// passed back unchanged.
		setCompoundDrawables(d[0], d[1], isFocused() && length() > 0 ? clearIcon : null, d[3]);
	}

	@Override
	protected void onFocusChanged(boolean focused, int direction, android.graphics.Rect previouslyFocusedRect) {
		super.onFocusChanged(focused, direction, previouslyFocusedRect);
		updateIcon();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Checking slot 2 first means the tap area exists only while the icon shows.
		// getTotalPaddingRight includes the icon's width, so any x from width minus that value is
		// on the icon.
		if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null
				&& event.getX() >= getWidth() - getTotalPaddingRight()) {
			// setText fires onTextChanged, and with the text now empty that hides the icon again.
			setText("");
			// The event is consumed, so EditText's own handling never sees this ACTION_UP.
			return true;
		}
		return super.onTouchEvent(event);
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		updateIcon();
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void afterTextChanged(Editable s) {
	}
}
