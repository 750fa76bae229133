/*
 * Opens CameraActivity for the clicked camera, passing the device's get_ID() value under the extra
 * key ID with request code 3.
 */
package org.dralara.homebuddy.b;

import android.content.Intent;
import android.view.View;

import org.dralara.homebuddy.CameraActivity;
import org.dralara.homebuddy.MainActivity;
import org.dralara.homebuddy.model.Device;

/**
 * Открываем картинку с камеры в отдельном окне
 */
final class CameraClickListener implements View.OnClickListener {
	final CameraRow owner;
	final View view;
	final Device device;

	CameraClickListener(CameraRow cameraRow, View view, Device device) {
		this.owner = cameraRow;
		this.view = view;
		this.device = device;
	}

	@Override
	public void onClick(View v) {
		// The view's context is cast to MainActivity, so the row must belong to that activity for
		// the launch to work.
		Intent intent = new Intent(view.getContext(), CameraActivity.class);
		intent.putExtra("ID", device.get_ID());
		((MainActivity) view.getContext()).startActivityForResult(intent, 3);
	}
}
