/*
 * Maps each constant to a colour int that is parsed once when the enum loads.
 */
package com.torrorix.keydiyentry.view;

import android.graphics.Color;

/** Text colours of ActionSheetDialogBuilder items. */
public enum DialogButtonColor {
	Blue("#037BFF");

	final int color;

	DialogButtonColor(String color) {
		this.color = Color.parseColor(color);
	}
}
