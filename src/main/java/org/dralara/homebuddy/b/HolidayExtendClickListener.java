/*
 * Moves a holiday switch's expiry date by one day: the up button sends Days=1 and any other button
 * sends Days=-1. The clicked button itself is passed on as the view.
 */
package org.dralara.homebuddy.b;

import android.view.View;

import org.dralara.homebuddy.R;
import org.dralara.homebuddy.model.Device;

final class HolidayExtendClickListener implements View.OnClickListener {

	final HolidayRow owner;
	final Device device;

	HolidayExtendClickListener(HolidayRow owner, Device device) {
		this.owner = owner;
		this.device = device;
	}

	@Override
	public void onClick(View v) {
		DeviceAction.send(device, DeviceAction.HolidayVirtualSwitch, v, true,
				"action=ExtendExpiryDate",
				"Days=" + (v.getId() == R.id.up ? 1 : -1));
	}
}
