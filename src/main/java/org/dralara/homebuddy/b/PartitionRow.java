/*
 * Builds an alarm partition's control from one layout and three listener kinds: the arm buttons,
 * quick arm and panic each get a listener that shares the modes map, and update selects the arm
 * button whose mode name matches the DetailedArmMode variable.
 */
package org.dralara.homebuddy.b;

import android.content.Context;
import android.util.SparseArray;
import android.view.View;

import org.dralara.homebuddy.R;
import org.dralara.homebuddy.model.Device;

/**
 * An alarm partition: arm modes with a PIN, quick arm, and panic.
 */
final class PartitionRow extends DeviceRow {

	/**
	 * Vera's mode name of each button.
	 */
	final SparseArray<String> modes = new SparseArray<String>();

	/**
	 * Quick arm maps to the same Armed name as the armed button, and panic maps to Police.
	 */
	PartitionRow() {
		modes.put(R.id.disarmed, "Disarmed");
		modes.put(R.id.armed, "Armed");
		modes.put(R.id.stay, "Stay");
		modes.put(R.id.quickArm, "Armed");
		modes.put(R.id.panic, "Police");
	}

	@Override
	View createView(Context context, Device device) {
		View view = inflate(context, R.layout.control_partition);
		listen(view, new ArmClickListener(this, view, device, modes), R.id.disarmed, R.id.armed, R.id.stay);
		listen(view, new QuickArmClickListener(this, device, view, modes), R.id.quickArm);
		listen(view, new PanicClickListener(this, device, view, modes), R.id.panic);
		return view;
	}

	@Override
	void update(View control, Device device) {
		// Only disarmed, armed and stay are marked here, so quick arm and panic never show as
		// selected; a missing mode is null, equals no name, and leaves all three unmarked.
		String mode = device.getStatusValue(DeviceAction.AlarmPartition, "DetailedArmMode");
		for (int id : new int[] { R.id.disarmed, R.id.armed, R.id.stay }) {
			mark(control, id, modes.get(id).equals(mode));
		}
	}

	@Override
	void bind(View rowView, Device device) {
		DeviceAction.showReading(rowView, device.getStatusValue(DeviceAction.AlarmPartition, "DetailedArmMode"));
	}
}
