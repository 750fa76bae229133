/*
 * Switches a binary target for whatever action it is built with: the off button sends
 * newTargetValue=0 and any other button sends 1.
 */
package org.dralara.homebuddy.b;

import android.view.View;

import org.dralara.homebuddy.R;
import org.dralara.homebuddy.model.Device;

final class TargetClickListener implements View.OnClickListener {

	final DeviceAction owner;
	final Device device;
	final DeviceAction action;

	TargetClickListener(DeviceAction owner, Device device, DeviceAction action) {
		this.owner = owner;
		this.device = device;
		this.action = action;
	}

	@Override
	public void onClick(View v) {
		DeviceAction.send(device, action, v, true,
				"action=SetTarget",
				"newTargetValue=" + (v.getId() == R.id.off ? "0" : "1"));
	}
}
