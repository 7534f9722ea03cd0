/*
 * Wraps AlertDialog.Builder in a fluent builder. The setters and addSheetItem record settings and
 * items, and show() turns the items into a list dialog placed at the bottom of the screen. Items
 * and their callbacks are kept in two parallel lists that addSheetItem keeps in step.
 */
package com.torrorix.keydiyentry.view;

import android.app.AlertDialog;
import android.content.Context;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;

import java.util.ArrayList;
import java.util.List;

/**
 * A sheet of choices at the bottom of the screen, with a title and a cancel button. Picking an
 * item closes the sheet and calls the item's callback with its index. Call builder() first.
 */
public class ActionSheetDialogBuilder {

	private final Context context;
	private AlertDialog.Builder builder;
	private boolean canceledOnTouchOutside;
	/**
	 * Index i here matches index i in callbacks.
	 */
	private final List<CharSequence> items = new ArrayList<>();
	private final List<RecordStateCallback> callbacks = new ArrayList<>();

	public ActionSheetDialogBuilder(Context context) {
		this.context = context;
	}

	public ActionSheetDialogBuilder builder() {
		// Calling this again starts a fresh AlertDialog.Builder but keeps the items already added.
		builder = new AlertDialog.Builder(context).setNegativeButton(android.R.string.cancel, null);
		return this;
	}

	public ActionSheetDialogBuilder setTitle(String title) {
		builder.setTitle(title);
		return this;
	}

	public ActionSheetDialogBuilder setCancelable(boolean cancelable) {
		builder.setCancelable(cancelable);
		return this;
	}

	public ActionSheetDialogBuilder setCanceledOnTouchOutside(boolean cancel) {
		// This is stored here because only the created dialog has this setting; show() applies it.
		canceledOnTouchOutside = cancel;
		return this;
	}

	public ActionSheetDialogBuilder addSheetItem(String text, DialogButtonColor color, RecordStateCallback callback) {
		SpannableString item = new SpannableString(text);
		// The span runs from 0 to the text's length, so the whole item takes the colour.
		item.setSpan(new ForegroundColorSpan(color.color), 0, text.length(), 0);
		items.add(item);
		callbacks.add(callback);
		return this;
	}

	public void show() {
		AlertDialog dialog = builder.setItems(items.toArray(new CharSequence[0]),
				(d, which) -> callbacks.get(which).onItemClick(which)).create();
		dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
		// The window exists only once create() has run, so gravity is set here rather than on the
		// builder.
		dialog.getWindow().setGravity(Gravity.BOTTOM);
		dialog.show();
	}
}
