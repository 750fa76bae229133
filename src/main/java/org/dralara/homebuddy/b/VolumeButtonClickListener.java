/*
 * Maps the mute, unmute, up and down buttons to volume commands. Mute and unmute send Mute with
 * newTargetValue 1 or 0. Up and Down carry no value, so the second parameter is null.
 */
package org.dralara.homebuddy.b;

import android.view.View;

import org.dralara.homebuddy.R;
import org.dralara.homebuddy.model.Device;

final class VolumeButtonClickListener implements View.OnClickListener {

	final VolumeRow owner;
	final Device device;
	final View view;

	VolumeButtonClickListener(VolumeRow owner, Device device, View view) {
		this.owner = owner;
		this.device = device;
		this.view = view;
	}

	@Override
	public void onClick(View v) {
		String action = null;
		String value = null;
		switch (v.getId()) {
			case R.id.mute:
				action = "Mute";
				value = "1";
				break;
			case R.id.unmute:
				action = "Mute";
				value = "0";
				break;
			case R.id.up:
				action = "Up";
				break;
			case R.id.down:
				action = "Down";
				break;
		}
		// Unlike most listeners here, the flag argument is false.
		DeviceAction.send(device, DeviceAction.Volume, view, false,
				"action=" + action,
				value != null ? "newTargetValue=" + value : null);
	}
}
