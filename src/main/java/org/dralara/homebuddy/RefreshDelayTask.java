/*
 * Waits in the background until the configured refresh delay has passed, then asks the activity on
 * the UI thread to refresh in the given mode.
 */
package org.dralara.homebuddy;

import android.os.AsyncTask;
import android.view.View;

import org.dralara.homebuddy.b.RefreshMode;

final class RefreshDelayTask extends AsyncTask<Long, Void, Void> {
	final View view;
	final RefreshMode refreshType;

	RefreshDelayTask(View view, RefreshMode refreshType) {
		this.view = view;
		this.refreshType = refreshType;
	}

	@Override
	protected Void doInBackground(Long... times) {
		int ms = HomeBuddy.getIntPreference(view.getContext(),
				"refreshDelay", 1500);
		// times[0] counts as milliseconds already spent. With the default 1500 and 400 spent, it
		// sleeps 1100 ms. At 1500 or more it does not sleep.
		if (times[0] < ms) {
			try {
				Thread.sleep(ms - times[0].longValue());
			} catch (InterruptedException e) {
			}
		}
		return null;
	}

	@Override
	protected void onPostExecute(Void nothing) {
		// The root view's own context is not the activity; its content view's is.
		MainActivity activity = (MainActivity) view.getRootView().findViewById(android.R.id.content).getContext();
		activity.refresh(refreshType);
	}
}
