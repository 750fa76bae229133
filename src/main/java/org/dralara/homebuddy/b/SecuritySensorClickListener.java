/*
 * Arms or disarms a security sensor: the off button sends newArmedValue=0 and any other button
 * sends 1, with the clicked button passed on as the view.
 */
package org.dralara.homebuddy.b;

import android.view.View;

import org.dralara.homebuddy.R;
import org.dralara.homebuddy.model.Device;

final class SecuritySensorClickListener implements View.OnClickListener {

	final SecurityRow owner;
	final Device device;

	SecuritySensorClickListener(SecurityRow owner, Device device) {
		this.owner = owner;
		this.device = device;
	}

	@Override
	public void onClick(View v) {
		DeviceAction.send(device, DeviceAction.SecuritySensor, v, true,
				"action=SetArmed",
				"newArmedValue=" + (v.getId() == R.id.off ? "0" : "1"));
	}
}
