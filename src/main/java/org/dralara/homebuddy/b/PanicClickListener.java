/*
 * Requests panic mode for an alarm partition without any PIN prompt. The State value is looked up
 * in modes by the clicked button's id, so each panic button's id must be a key there.
 */
package org.dralara.homebuddy.b;

import android.util.SparseArray;
import android.view.View;

import org.dralara.homebuddy.model.Device;

final class PanicClickListener implements View.OnClickListener {

	final PartitionRow owner;
	final Device device;
	final View view;
	final SparseArray modes;

	PanicClickListener(PartitionRow owner, Device device, View view, SparseArray modes) {
		this.owner = owner;
		this.device = device;
		this.view = view;
		this.modes = modes;
	}

	@Override
	public void onClick(View v) {
		DeviceAction.send(device, DeviceAction.AlarmPartition, view, true,
				"action=RequestPanicMode",
				"State=" + modes.get(v.getId()));
	}
}
