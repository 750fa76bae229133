/*
 * Drives a window covering from down, up and stop buttons, sending the matching name as the action
 * and the clicked button as the view.
 */
package org.dralara.homebuddy.b;

import android.view.View;

import org.dralara.homebuddy.R;
import org.dralara.homebuddy.model.Device;

final class WindowCoveringClickListener implements View.OnClickListener {

	final WindowCoveringRow owner;
	final Device device;

	WindowCoveringClickListener(WindowCoveringRow owner, Device device) {
		this.owner = owner;
		this.device = device;
	}

	@Override
	public void onClick(View v) {
		String command = null;
		// An id outside these three cases leaves command null.
		switch (v.getId()) {
			case R.id.down:
				command = "Down";
				break;
			case R.id.up:
				command = "Up";
				break;
			case R.id.stop:
				command = "Stop";
				break;
		}
		DeviceAction.send(device, DeviceAction.WindowCovering, v, true,
				"action=" + command);
	}
}
