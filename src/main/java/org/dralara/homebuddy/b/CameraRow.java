package org.dralara.homebuddy.b;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import org.dralara.homebuddy.R;
import org.dralara.homebuddy.model.Device;

/**
 * A camera: its thumbnail, loaded each time the row opens; a tap opens the live view.
 */
final class CameraRow extends DeviceRow {

	@Override
	View createView(Context context, Device device) {
		View view = inflate(context, R.layout.control_camera);
		view.setOnClickListener(new CameraClickListener(this, view, device));
		return view;
	}

	@Override
	void update(View control, Device device) {
		new ThumbnailLoadTask(this, control, device, (TextView) control.findViewById(R.id.label)).execute();
	}
}
