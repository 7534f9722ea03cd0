/*
 * Has a single method, so callers can pass a lambda or method reference.
 */
package com.torrorix.keydiyentry.view;

/** Called when the user pulls a CustomListView down to load again. */
public interface RetryCallback {
	void retry();
}
