/*
 * Opens the MJPEG stream at the URL left by CameraInfoTask on a background thread. On success, it
 * swaps the camera activity's content for a new MjpegView, starts playback and routes touches to
 * the activity for panning. A failure caught while opening is shown to the user and closes the
 * activity.
 */
package org.dralara.homebuddy;

import android.os.AsyncTask;
import android.util.Log;

import org.dralara.homebuddy.mjpeg.MjpegStream;
import org.dralara.homebuddy.mjpeg.MjpegView;

final class MjpegStreamTask extends AsyncTask<Object, Object, MjpegStream> {
	final CameraInfoTask parentTask;
	private Exception error;

	MjpegStreamTask(CameraInfoTask parentTask) {
		this.parentTask = parentTask;
	}

	@Override
	protected final MjpegStream doInBackground(Object... uri) {
		return openStream();
	}

	@Override
	protected final void onPostExecute(MjpegStream stream) {
		if (stream != null) {
	    	// Source, prepare and start are called in that order on the new view before touches
	    	// are wired, so touch events go to a view that is already playing.
	    	parentTask.cameraActivity.mjpegView = new MjpegView(parentTask.cameraActivity);
			parentTask.cameraActivity.setContentView(parentTask.cameraActivity.mjpegView);
	    	parentTask.cameraActivity.mjpegView.setSource(stream);
			parentTask.cameraActivity.mjpegView.prepare();
			parentTask.cameraActivity.mjpegView.startPlayback();
			parentTask.cameraActivity.mjpegView.setOnTouchListener(parentTask.cameraActivity);
			HomeBuddy.showText(parentTask.cameraActivity, parentTask.cameraActivity.getResources().getString(R.string.tapToPan));
	    } else {
        	Log.w(HomeBuddy.TAG, error);
        	HomeBuddy.showMessage(parentTask.cameraActivity, R.string.unableToStream, new String[] { error.getMessage() });
        	parentTask.cameraActivity.finish();
        }		
	}

	private MjpegStream openStream() {
		MjpegStream mjpegStream = null;
		try {
			mjpegStream = MjpegStream.open(parentTask.url);
        } catch (Exception e) {
        	error = e;
        }
		return mjpegStream;
	}
}
