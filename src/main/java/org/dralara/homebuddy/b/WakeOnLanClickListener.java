/*
 * Wakes a host chosen in a spinner. The element of hosts at the selected position is sent as the
 * index parameter, not the position itself.
 */
package org.dralara.homebuddy.b;

import android.view.View;
import android.widget.Spinner;

import java.util.List;

import org.dralara.homebuddy.model.Device;

final class WakeOnLanClickListener implements View.OnClickListener {

	final WakeOnLanRow owner;
	final Device device;
	final List hosts;
	final Spinner spinner;

	WakeOnLanClickListener(WakeOnLanRow owner, Device device, List hosts, Spinner spinner) {
		this.owner = owner;
		this.device = device;
		this.hosts = hosts;
		this.spinner = spinner;
	}

	@Override
	public void onClick(View v) {
		// hosts must hold an entry for the spinner's selected position, in the same order as the
		// spinner items.
		DeviceAction.send(device, DeviceAction.WakeOnLan, v, false,
				"action=Wake",
				"index=" + hosts.get(spinner.getSelectedItemPosition()));
	}
}
