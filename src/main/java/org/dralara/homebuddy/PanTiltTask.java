/*
 * Sends one pan/tilt command for the camera in the background as "action=" plus the given action.
 * An exception is kept and, back on the UI thread, reported through ErrorReporter and shown as an
 * error in the view's context.
 */
package org.dralara.homebuddy;

import android.os.AsyncTask;
import android.view.View;

import org.acra.ErrorReporter;
import org.dralara.homebuddy.b.DeviceAction;

final class PanTiltTask extends AsyncTask<Object, Object, Void> {
	final String action;
	final View view;
	final CameraActivity cameraActivity;
	private Exception error;

	PanTiltTask(CameraActivity cameraActivity, String action, View view) {
		this.cameraActivity = cameraActivity;
		this.action = action;
		this.view = view;
	}

	@Override
	protected final Void doInBackground(Object... params) {
		return sendPanTiltCommand();
	}

	@Override
	protected final void onPostExecute(Void result) {
		if (error != null) {
        	ErrorReporter.getInstance().putCustomData("source", "error panning");
        	HomeBuddy.showError(view.getContext(), error);
		}
	}

	private Void sendPanTiltCommand() {
		try {
			cameraActivity.client.sendCommand(cameraActivity.camera, DeviceAction.PanTiltZoom, "action=" + action);
		} catch (Exception e) {
			error = e;
		}
		// There is no result to return; only error tells the outcome.
		return null;
	}
}
