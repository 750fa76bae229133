/*
 * Runs on the UI thread and relabels the dialog's positive button with the yes string plus the
 * seconds left, e.g. " (5)" appended when five remain.
 */
package org.dralara.homebuddy;

import android.app.AlertDialog;

final class CountdownTextUpdater implements Runnable {
	final CountdownDialogTask task;

	CountdownTextUpdater(CountdownDialogTask task) {
		this.task = task;
	}

	@Override
	public void run() {
		task.dialog.getButton(AlertDialog.BUTTON_POSITIVE).setText(
				task.activity.getString(R.string.yes) + " (" + task.remaining
						+ ")");
	}
}
