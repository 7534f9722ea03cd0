/*
 * Adapts AlertDialog.Builder to View.OnClickListener callbacks. Each button's DialogInterface
 * listener is wrapped by forward, which finds the pressed Button and passes it to the caller's
 * listener. Each setter returns this, so calls can be chained before show().
 */
package com.torrorix.keydiyentry.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

/**
 * A message dialog whose buttons call View.OnClickListeners (with the button) and then close it.
 * Call builder() first.
 */
public class AlertDialogBuilder {

	private final Context context;
	private AlertDialog.Builder builder;

	public AlertDialogBuilder(Context context) {
		this.context = context;
	}

	public AlertDialogBuilder builder() {
		builder = new AlertDialog.Builder(context);
		return this;
	}

	public AlertDialogBuilder setMessage(String message) {
		builder.setMessage(message);
		return this;
	}

	public AlertDialogBuilder setCancelable(boolean cancelable) {
		builder.setCancelable(cancelable);
		return this;
	}

	public AlertDialogBuilder setPositiveButton(String text, View.OnClickListener listener) {
		builder.setPositiveButton(text, forward(listener));
		return this;
	}

	public AlertDialogBuilder setNegativeButton(String text, View.OnClickListener listener) {
		builder.setNegativeButton(text, forward(listener));
		return this;
	}

	public void show() {
		// Each call creates and shows a new dialog from the current settings.
		builder.show();
	}

	private static DialogInterface.OnClickListener forward(View.OnClickListener listener) {
		// which is the button constant that getButton expects, so the listener receives the actual
		// Button view that was pressed.
		return (dialog, which) -> listener.onClick(((AlertDialog) dialog).getButton(which));
	}
}
