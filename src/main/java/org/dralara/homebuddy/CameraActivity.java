/*
 * Shows a camera's live picture. CameraInfoTask fetches the camera's details behind a progress
 * dialog and MjpegStreamTask plays its stream in an MjpegView. A touch left, right, above or below
 * the picture's centre pans or tilts the camera that way. Playback stops when the activity is
 * paused.
 */
package org.dralara.homebuddy;

import android.app.Activity;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

import org.dralara.homebuddy.b.VeraController;
import org.dralara.homebuddy.mjpeg.MjpegView;
import org.dralara.homebuddy.model.Device;

public class CameraActivity extends Activity implements View.OnTouchListener {
	VeraController client;
	Device camera;
	/**
	 * Set by MjpegStreamTask once the stream is open.
	 */
	MjpegView mjpegView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		client = HomeBuddy.getController(this);
		camera = HomeBuddy.getDbHelper(this).loadById(Device.class, getIntent().getIntExtra("ID", 0));
		new CameraInfoTask(this).execute();
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (mjpegView != null) {
			mjpegView.stopPlayback();
		}
	}

	// The larger of the two offsets from the centre picks the direction.
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			float dx = event.getX() - v.getWidth() / 2f;
			float dy = event.getY() - v.getHeight() / 2f;
			String action;
			if (Math.abs(dx) > Math.abs(dy)) {
				action = dx < 0 ? "MoveLeft" : "MoveRight";
			} else {
				action = dy < 0 ? "MoveUp" : "MoveDown";
			}
			new PanTiltTask(this, action, v).execute();
		}
		return true;
	}
}
