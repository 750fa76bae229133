/*
 * Fetches camera details off the UI thread behind a progress dialog that can't be cancelled, then
 * builds the stream URL and starts MjpegStreamTask, which reads it from the url field. For a local
 * connection, the URL is assembled from the camera's IP, its DirectStreamingURL status and any
 * credentials. A remote connection uses the URL the client returns as is. Any failure shows a
 * message and closes the camera activity.
 */
package org.dralara.homebuddy;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.util.Log;

import org.dralara.homebuddy.b.DeviceAction;
import org.dralara.homebuddy.model.CameraInfo;

final class CameraInfoTask extends AsyncTask<Void, Void, CameraInfo> {
	final CameraActivity cameraActivity;
	private ProgressDialog progressDialog;
	/**
	 * Set on the background thread and read in onPostExecute, since doInBackground can't report an
	 * exception directly.
	 */
	private Exception error;
    /**
     * Written on the UI thread before MjpegStreamTask starts, which then opens it.
     */
    String url;

	CameraInfoTask(CameraActivity cameraActivity) {
		this.cameraActivity = cameraActivity;
	}

	@Override
	protected final CameraInfo doInBackground(Void... params) {
		return fetchCameraInfo();
	}

	@Override
	protected final void onPostExecute(CameraInfo cameraInfo) {
		// Dismissing can throw if the activity's window is already gone; that must not stop the
		// result handling.
		try {
            progressDialog.dismiss();
        } catch (Exception ignored) {}
		if (error == null) {
	        url = cameraInfo.getUrl();
	        String credentials = null;
	    	if (!cameraActivity.client.isRemote()) {
	    		StringBuilder urlBuilder = new StringBuilder("http://");
	    		String username = cameraActivity.camera.getUsername();
	    		String password = cameraActivity.camera.getPassword();
	    		// When the camera has no username of its own, the username and password are both
	    		// taken from its Camera status values.
	    		if (username == null && cameraActivity.camera.getStatusValue(DeviceAction.Camera, "Username") != null) {
	    			username = cameraActivity.camera.getStatusValue(DeviceAction.Camera, "Username");
	    			password = cameraActivity.camera.getStatusValue(DeviceAction.Camera, "Password");
	    		}
	    		
	    		if (username != null) {
	    			credentials = username + ":" + password + "@";
	    			urlBuilder.append(credentials);
	    		}
	    		
	    		url = urlBuilder.append(cameraActivity.camera.getIp()).append(cameraActivity.camera.getStatusValue(DeviceAction.Camera, "DirectStreamingURL")).toString();
			}
	    	// Credentials are kept out of the log.
	    	Log.d(HomeBuddy.TAG, "camera URL: " + (credentials == null ? url : url.replace(credentials, "")));
			new MjpegStreamTask(this).execute();
		} else {
			Log.w(HomeBuddy.TAG, error);
        	HomeBuddy.showMessage(cameraActivity, R.string.unableToGetCameraInfo, new String[] { error.getMessage() });
        	cameraActivity.finish();
		}
	}

	@Override
	protected final void onPreExecute() {
        progressDialog = ProgressDialog.show(cameraActivity, cameraActivity.getString(R.string.working), cameraActivity.getString(R.string.fetchingCameraInfo), true, false);
	}
	
	private CameraInfo fetchCameraInfo() {
		CameraInfo cameraInfo = null;
		try {
			cameraInfo = cameraActivity.client.getCameraInfo(cameraActivity.camera);
		} catch (Exception e) {
			error = e;
		}
		return cameraInfo;
	}
}
