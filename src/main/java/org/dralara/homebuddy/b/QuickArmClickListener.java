/*
 * Requests quick-arm mode for an alarm partition straight from a click, with no PIN dialog, unlike
 * ArmClickListener. The State value comes from modes, keyed by the clicked button's id.
 */
package org.dralara.homebuddy.b;

import android.util.SparseArray;
import android.view.View;

import org.dralara.homebuddy.model.Device;

final class QuickArmClickListener implements View.OnClickListener {

	final PartitionRow owner;
	final Device device;
	final View view;
	final SparseArray modes;

	QuickArmClickListener(PartitionRow owner, Device device, View view, SparseArray modes) {
		this.owner = owner;
		this.device = device;
		this.view = view;
		this.modes = modes;
	}

	@Override
	public void onClick(View v) {
		DeviceAction.send(device, DeviceAction.AlarmPartition, view, true,
				"action=RequestQuickArmMode",
				"State=" + modes.get(v.getId()));
	}
}
