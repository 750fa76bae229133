/*
 * Switches a dimmable light fully on or off: the off button sends load level 0, and any other
 * button id sends 100.
 */
package org.dralara.homebuddy.b;

import android.view.View;

import org.dralara.homebuddy.R;
import org.dralara.homebuddy.model.Device;

final class DimmingClickListener implements View.OnClickListener {

	final DeviceRow owner;
	final Device device;
	final View view;

	DimmingClickListener(DeviceRow owner, Device device, View view) {
		this.owner = owner;
		this.device = device;
		this.view = view;
	}

	@Override
	public void onClick(View v) {
		// The stored row view, not the clicked button, is handed to DeviceAction.send.
		DeviceAction.send(device, DeviceAction.Dimming, view, true,
				"action=SetLoadLevelTarget",
				"newLoadlevelTarget=" + (v.getId() == R.id.off ? "0" : "100"));
	}
}
