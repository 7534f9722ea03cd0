/*
 * Wraps AsyncTask so that subclasses supply only runInBackground and, if they wish, onResult. The
 * final doInBackground and onPostExecute forward to those two. onPreExecute starts the view's
 * spinner before the work, and onResult settles it afterwards.
 */
package com.torrorix.keydiyentry.util;

import android.os.AsyncTask;

import com.torrorix.keydiyentry.view.LoadingView;

/**
 * An AsyncTask whose LoadingView spins while it runs. A result of 1 (rows loaded) hides the view;
 * any other result leaves it showing, for the text the subclass sets.
 */
public abstract class LoadingTask extends AsyncTask<Integer, Void, Integer> {

	private final LoadingView loadingView;

	public LoadingTask(LoadingView loadingView) {
		this.loadingView = loadingView;
	}

	/** The work, run off the main thread. */
	protected abstract Integer runInBackground(Integer... params);

	/** Runs on the main thread with runInBackground's result. */
	protected void onResult(Integer result) {
		// A null view is allowed, and the task then shows no progress at all.
		if (loadingView != null) {
			// A null result is handled like any value other than 1, so it takes the stopLoading
			// branch.
			if (result != null && result == 1) {
				loadingView.hide();
			} else {
				loadingView.stopLoading();
			}
		}
	}

	@Override
	protected void onPreExecute() {
		if (loadingView != null) {
			loadingView.startLoading();
		}
	}

	@Override
	protected final Integer doInBackground(Integer... params) {
		return runInBackground(params);
	}

	@Override
	protected final void onPostExecute(Integer result) {
		onResult(result);
	}
}
