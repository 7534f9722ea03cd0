/*
 * Switches among three looks: the spinner with the current text (startLoading), the text alone
 * (setText, stopLoading), and hidden (hide). LoadingTask calls startLoading before its work, then
 * hide or stopLoading after.
 */
package com.torrorix.keydiyentry.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/** A spinner and a line of text that stand in for a list while it loads or has nothing. */
public class LoadingView extends LinearLayout {

	private final ProgressBar progressBar;
	private final TextView textView;

	public LoadingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setGravity(Gravity.CENTER);
		progressBar = new ProgressBar(context);
		textView = new TextView(context);
		textView.setPadding(16, 0, 0, 0);
		addView(progressBar);
		addView(textView);
		// The spinner starts hidden; only startLoading shows it.
		progressBar.setVisibility(GONE);
	}

	/** Shows the text of resId without the spinner. */
	public void setText(int resId) {
		textView.setText(resId);
		progressBar.setVisibility(GONE);
		setVisibility(VISIBLE);
	}

	public void startLoading() {
		progressBar.setVisibility(VISIBLE);
		setVisibility(VISIBLE);
	}

	public void stopLoading() {
		// The view and its text stay visible, unlike with hide().
		progressBar.setVisibility(GONE);
	}

	public void hide() {
		setVisibility(GONE);
	}
}
