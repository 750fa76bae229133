/*
 * Runs on the UI thread and delivers a positive-button click for the countdown's dialog to its
 * listener.
 */
package org.dralara.homebuddy;

import android.app.AlertDialog;

final class DialogConfirmRunner implements Runnable {
	final CountdownDialogTask task;

	DialogConfirmRunner(CountdownDialogTask task) {
		this.task = task;
	}

	@Override
	public void run() {
		task.listener.onClick(task.dialog, AlertDialog.BUTTON_POSITIVE);
	}
}
