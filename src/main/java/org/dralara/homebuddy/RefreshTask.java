/*
 * Runs one refresh against the unit's controller and drives the activity's UI around it. Before
 * starting, it cancels the refresh timer for non-null requests, shows a progress dialog and clears
 * the pager adapters for full refreshes, and spins the refresh icon. The background step stores
 * the controller and the follow-up mode it returns. Afterwards it reports results or errors, stops
 * the indicators, and updates the connection status. It then either prompts for a full refresh,
 * starts the follow-up refresh at once, or reschedules the timer.
 */
package org.dralara.homebuddy;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.MenuItem;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;

import org.dralara.homebuddy.b.VeraController;
import org.dralara.homebuddy.b.RefreshMode;

final class RefreshTask extends AsyncTask<Object, Void, Exception> {
	final MainActivity activity;
	final RefreshMode requestedType;
	/**
	 * Follow-up mode returned by the controller. It stays null when loading throws or when no
	 * further refresh is needed.
	 */
	RefreshMode refreshType;
	VeraController dataSource;
	ProgressDialog progressDialog;
	MenuItem refreshMenuItem;

	RefreshTask(MainActivity activity, RefreshMode requestedType) {
		this.activity = activity;
		this.requestedType = requestedType;
	}

	@Override
	protected Exception doInBackground(Object... params) {
		return loadData();
	}

	@Override
	protected void onPostExecute(Exception ex) {
		// Errors always reach this branch, since refreshType is never set when loading throws. A
		// successful load is applied to the pager only when no follow-up is due or the request
		// mode was null.
		if (requestedType == null || refreshType == null) {
			if (ex == null) {
				TabsPagerAdapter tpa = (TabsPagerAdapter) activity.pager
						.getAdapter();
				tpa.applyMode(requestedType);
			} else if (ex instanceof VeraException) {
				VeraException vex = (VeraException) ex;
				// VeraExceptions with a string resource are shown localized with their format
				// arguments. The others show their raw message.
				if (vex.getStringId() != null) {
					HomeBuddy.showMessage(activity, vex.getStringId(), vex.getFormatArgs());
				} else {
					HomeBuddy.showText(activity, vex.getMessage());
				}
			} else {
				HomeBuddy.showMessage(activity, R.string.error, new String[] { activity
						.getString(R.string.refreshFailed)
						+ " (" + ex.getMessage() + ")" });
			}
		}

		if (progressDialog != null) {
			progressDialog.dismiss();
		}

		if (refreshMenuItem != null) {
			refreshMenuItem.getActionView().findViewById(R.id.refreshImage)
					.clearAnimation();
		}

		// Null status is passed for null requests or failures. Otherwise it reports whether the
		// last connection used https.
		activity.updateConnectionStatus(requestedType != null && ex == null ? this.dataSource
				.isRemote() : null);

		// getFailoverHost clears the stored host, so each successful failover is announced only
		// once.
		String failoverHost = HomeBuddy.getController(activity)
				.getFailoverHost();
		if (failoverHost != null) {
			HomeBuddy.showMessage(activity, R.string.failoverSuccessful, new String[] { failoverHost });
		}

		activity.onRefreshFinished();

		if (refreshType != null) {
			switch (refreshType) {
			// FULL means the partial data no longer matched. The user confirms through the
			// activity's click handler, or a positive click is simulated when the bypass
			// preference is on.
			case FULL:
				SharedPreferences prefs = PreferenceManager
						.getDefaultSharedPreferences(activity);

				if (prefs.getBoolean("bypassRefreshPrompt", false)) {
					activity.onClick(null, DialogInterface.BUTTON_POSITIVE);
				} else {
					try {
						new AlertDialog.Builder(activity)
								.setTitle(activity.getString(R.string.confirm))
								.setMessage(
										activity.getString(R.string.fullRefreshConfirm))
								.setPositiveButton(
										activity.getString(R.string.yes),
										activity)
								.setNegativeButton(
										activity.getString(R.string.no),
										activity).show();
					} catch (WindowManager.BadTokenException e) {
						// Showing a dialog after the window is gone throws BadTokenException,
						// which is only logged here.
						Log.w(MainActivity.TAG,
								"Unable to show alert, window has been closed");
					}
				}
				break;

			default:
				// Any other follow-up mode, such as PARTIAL after reusing stored data, runs
				// immediately.
				activity.refresh(refreshType);
			}
		} else if (requestedType != null) {
			// With no follow-up, the periodic refresh is armed again, since onPreExecute cancelled
			// the timer for non-null requests.
			activity.scheduleRefresh();
		}
	}

	private Exception loadData() {
		Exception ex = null;

		try {
			dataSource = HomeBuddy.getController(activity);
			refreshType = dataSource.refresh(requestedType);
		} catch (Exception e) {
			ex = e;
			Log.e(MainActivity.TAG, activity.getString(R.string.error), ex);
		}

		return ex;
	}

	@Override
	protected void onPreExecute() {
		// cancel any running refresh timer
		if (requestedType != null) {
			if (activity.refreshTimer != null) {
				activity.refreshTimer.cancel();
				activity.refreshTimer.purge();
			}
		}

		// UI work is skipped while the activity is finishing. The progress dialog and the cleared
		// adapters apply only to full refreshes.
		if (!activity.isFinishing()) {
			if (RefreshMode.FULL.equals(requestedType)) {
				progressDialog = ProgressDialog.show(activity,
						activity.getString(R.string.working),
						activity.getString(R.string.refreshing), true, false);
				TabsPagerAdapter tpa = (TabsPagerAdapter) activity.pager
						.getAdapter();
				tpa.clearAdapters();
			}

			refreshMenuItem = activity.menu.findItem(R.id.refresh);
			refreshMenuItem.getActionView()
					.findViewById(R.id.refreshImage).startAnimation(
							AnimationUtils.loadAnimation(activity,
									R.anim.rotate));
		}
	}
}
