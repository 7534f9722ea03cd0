/*
 * Implements pull-to-refresh inside onTouchEvent. ACTION_DOWN records a start point only when the
 * list is at the top, and ACTION_MOVE reveals the header by changing its padding. ACTION_UP or
 * ACTION_CANCEL then either enters the refreshing state and calls the listener, or snaps the
 * header back. The refreshing flag blocks new pulls until the caller calls onRefreshComplete. The
 * header is hidden by a negative top padding equal to its height, not by its visibility.
 */
package com.torrorix.keydiyentry.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

/**
 * A ListView with a pull-down header (row 0): pulled past its height and released, it spins and
 * calls the RetryCallback until onRefreshComplete. With load-more on, a spinner row ends the list.
 */
public class CustomListView extends ListView {

	private final LinearLayout header;
	private final ImageView arrow;
	private final ProgressBar headerProgress;
	private final int headerHeight;
	private View footer;
	private RetryCallback refreshListener;
	/**
	 * -1 means no pull is being tracked; any value from 0 up is the y of the ACTION_DOWN that
	 * started one.
	 */
	private float startY = -1;
	private boolean refreshing;

	public CustomListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		header = new LinearLayout(context);
		header.setGravity(Gravity.CENTER);
		arrow = new ImageView(context);
		arrow.setImageResource(android.R.drawable.arrow_down_float);
		headerProgress = new ProgressBar(context);
		headerProgress.setVisibility(GONE);
		header.addView(arrow);
		header.addView(headerProgress);
		header.measure(0, 0);
		// The header is measured before any layout so its height is known; the negative top
		// padding of the same size then pushes it above the list's top edge.
		headerHeight = header.getMeasuredHeight();
		header.setPadding(0, -headerHeight, 0, 0);
		// The header is added as not selectable, so it cannot be clicked or selected like a row.
		addHeaderView(header, null, false);
	}

	public void setCanLoadMore(boolean canLoadMore) {
		// The footer is added or removed only when the state changes, so repeating the same value
		// does nothing.
		if (canLoadMore && footer == null) {
			footer = new ProgressBar(getContext());
			addFooterView(footer, null, false);
		} else if (!canLoadMore && footer != null) {
			removeFooterView(footer);
			footer = null;
		}
	}

	public void setOnRefreshListener(RetryCallback listener) {
		refreshListener = listener;
	}

	/** Ends the refresh the pull started and hides the header. */
	public void onRefreshComplete() {
		refreshing = false;
		headerProgress.setVisibility(GONE);
		arrow.setVisibility(VISIBLE);
		arrow.setRotation(0);
		header.setPadding(0, -headerHeight, 0, 0);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// A pull can start only while position 0 (the header) is the first visible row, so
				// a scrolled list scrolls normally.
				startY = getFirstVisiblePosition() == 0 ? event.getY() : -1;
				break;
			case MotionEvent.ACTION_MOVE:
				if (startY >= 0 && !refreshing) {
					// The finger's travel is halved to give drag resistance. For example, 120 px
					// down gives a pull of 60, so with a 50 px header the padding becomes 10 and
					// the arrow turns to 180.
					int pull = (int) (event.getY() - startY) / 2;
					header.setPadding(0, Math.max(pull, 0) - headerHeight, 0, 0);
					arrow.setRotation(pull >= headerHeight ? 180 : 0);
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (startY >= 0 && !refreshing) {
					// The same halved distance decides the release: at least headerHeight with a
					// listener set starts a refresh. Anything else, including a full pull with no
					// listener, resets through onRefreshComplete.
					if ((event.getY() - startY) / 2 >= headerHeight && refreshListener != null) {
						refreshing = true;
						arrow.setVisibility(GONE);
						headerProgress.setVisibility(VISIBLE);
						// Zero padding keeps the header fully in view while the spinner runs.
						header.setPadding(0, 0, 0, 0);
						refreshListener.retry();
					} else {
						onRefreshComplete();
					}
				}
				// This is cleared on every up or cancel, so the next pull needs a fresh
				// ACTION_DOWN.
				startY = -1;
				break;
		}
		// Every event still reaches ListView, so scrolling and item clicks keep working alongside
		// the pull.
		return super.onTouchEvent(event);
	}
}
