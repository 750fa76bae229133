/*
 * Sets a thermostat's operating mode from buttons: the off button sends Off, and every other
 * button id maps to HeatOn.
 */
package org.dralara.homebuddy.b;

import android.view.View;

import org.dralara.homebuddy.R;
import org.dralara.homebuddy.model.Device;

final class HvacModeClickListener implements View.OnClickListener {

	final DeviceRow owner;
	final Device device;
	final View view;

	HvacModeClickListener(DeviceRow owner, Device device, View view) {
		this.owner = owner;
		this.device = device;
		this.view = view;
	}

	@Override
	public void onClick(View v) {
		DeviceAction.send(device, DeviceAction.HVAC_UserOperatingMode, view, true,
				"action=SetModeTarget",
				"NewModeTarget=" + (v.getId() == R.id.off ? "Off" : "HeatOn"));
	}
}
