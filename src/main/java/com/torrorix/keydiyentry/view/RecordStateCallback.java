/*
 * Has a single method, so callers can pass a lambda for each item.
 */
package com.torrorix.keydiyentry.view;

/** Called with the index of the ActionSheetDialogBuilder item the user picked. */
public interface RecordStateCallback {
	void onItemClick(int index);
}
