/*
 * Sends one command to the controller off the UI thread and reports the outcome on the UI thread.
 * doInBackground returns the caught exception, or null on success, and onPostExecute branches on
 * it. Success shows a confirmation and may ask for a partial refresh. Failure is logged, tagged in
 * ACRA custom data under source, and shown to the user.
 */
package org.dralara.homebuddy.b;

import android.os.AsyncTask;
import android.util.Log;
import android.view.View;

import java.util.Arrays;

import org.acra.ErrorReporter;
import org.dralara.homebuddy.HomeBuddy;
import org.dralara.homebuddy.R;
import org.dralara.homebuddy.model.Device;

final class CommandSendTask extends AsyncTask {
	final View view;
	final Device device;
	final DeviceAction action;
	final String[] params;
	final boolean refreshAfter;
	VeraController controller;
	long startTime;

	CommandSendTask(View view, Device device, DeviceAction action, String[] params, boolean refreshAfter) {
		this.view = view;
		this.device = device;
		this.action = action;
		this.params = params;
		this.refreshAfter = refreshAfter;
		// The controller is looked up once, on the thread that creates the task, not in the
		// background.
		this.controller = HomeBuddy.getController(view.getContext());
	}

	@Override
	protected Object doInBackground(Object[] objects) {
		return sendCommand();
	}

	@Override
	protected void onPostExecute(Object o) {
		Exception ex = (Exception) o;
		if (ex == null) {
			HomeBuddy.showMessage(view.getContext(), R.string.commandSent);
			if (refreshAfter) HomeBuddy.refresh(view, RefreshMode.PARTIAL, startTime);
		} else {
			Log.e(HomeBuddy.TAG, "unable to send command", ex);
			ErrorReporter.getInstance().putCustomData("source", "sending command to '" + action + "': " + Arrays.toString(params));
			HomeBuddy.showError(view.getContext(), ex);
		}
	}

	private Exception sendCommand() {
		// Taken just before sending and passed to the partial refresh after a successful send.
		startTime = System.currentTimeMillis();
		Exception error = null;
		try {
			controller.sendCommand(device, action, params);
		} catch (Exception e) {
			error = e;
		}
		return error;
	}
}
