package org.dralara.homebuddy.b;

import android.content.Context;
import android.view.View;

import org.dralara.homebuddy.R;
import org.dralara.homebuddy.model.Device;

/**
 * A security sensor: bypass / arm.
 */
final class SecurityRow extends DeviceRow {

	@Override
	View createView(Context context, Device device) {
		View view = inflate(context, R.layout.control_security);
		listen(view, new SecuritySensorClickListener(this, device), R.id.off, R.id.on);
		return view;
	}

	@Override
	void update(View control, Device device) {
		// Only the value "1" counts as armed, so a missing variable or any other value marks the
		// off button.
		boolean armed = "1".equals(device.getStatusValue(DeviceAction.SecuritySensor, "Armed"));
		mark(control, R.id.on, armed);
		mark(control, R.id.off, !armed);
	}
}
