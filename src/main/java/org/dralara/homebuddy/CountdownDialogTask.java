/*
 * Counts down a number of seconds on a background thread while an alert dialog is showing, posting
 * a button-label update to the UI thread each second. If the dialog is still open at zero, it
 * dismisses the dialog and hands the listener a positive click.
 */
package org.dralara.homebuddy;

import android.app.AlertDialog;
import android.content.DialogInterface;

final class CountdownDialogTask implements Runnable {
	final MainActivity activity;
	final int totalSeconds;
	final AlertDialog dialog;
	final DialogInterface.OnClickListener listener;
	int remaining;

	CountdownDialogTask(MainActivity activity, int seconds, AlertDialog dialog,
			DialogInterface.OnClickListener listener) {
		this.activity = activity;
		this.totalSeconds = seconds;
		this.dialog = dialog;
		this.listener = listener;
	}

	@Override
	public void run() {
		remaining = totalSeconds;

		// While the dialog is hidden, both the update and the sleep are skipped, so the remaining
		// count drains almost at once.
		while (remaining > 0) {
			if (dialog.isShowing()) {
				this.activity.runOnUiThread(new CountdownTextUpdater(this));

				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
				}
			}
			remaining--;
		}

		if (dialog.isShowing()) {
			dialog.dismiss();

			this.activity.runOnUiThread(new DialogConfirmRunner(this));
		}
	}
}
