/*
 * Reports which key-entry row's delete icon was pressed, by position.
 */
package com.torrorix.keydiyentry.adapter;

/**
 * Called by a key-entry row's delete button with that row's position.
 */
public interface OnItemDeleteListener {
	void confirmDelete(int position);
}
