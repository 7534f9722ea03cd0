/*
 * Builds its content in code, a spinner followed by a TextView in one row, and is obtained only
 * through create(). setLoadingText can change the line at any time.
 */
package com.torrorix.keydiyentry.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/** A dialog with a spinner and a line of text. */
public class LoadingDialog extends Dialog {

	private final TextView textView;

	private LoadingDialog(Context context) {
		super(context);
		// requestWindowFeature must come before setContentView, so it runs first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		LinearLayout layout = new LinearLayout(context);
		layout.setGravity(Gravity.CENTER_VERTICAL);
		// These paddings are raw pixels, so they look smaller on denser screens.
		layout.setPadding(48, 48, 48, 48);
		textView = new TextView(context);
		textView.setPadding(32, 0, 0, 0);
		layout.addView(new ProgressBar(context));
		layout.addView(textView);
		setContentView(layout);
		// Outside taps do not close the dialog, while Back still can because cancelable keeps its
		// default.
		setCanceledOnTouchOutside(false);
	}

	public static LoadingDialog create(Context context) {
		return new LoadingDialog(context);
	}

	public void setLoadingText(String text) {
		textView.setText(text);
	}
}
