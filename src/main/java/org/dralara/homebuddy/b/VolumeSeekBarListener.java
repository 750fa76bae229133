/*
 * Sends the receiver volume once per drag: onStopTrackingTouch sends SetVolumeTarget with the
 * final seek bar position as newTargetValue.
 */
package org.dralara.homebuddy.b;

import android.view.View;
import android.widget.SeekBar;

import org.dralara.homebuddy.model.Device;

final class VolumeSeekBarListener implements SeekBar.OnSeekBarChangeListener {

	final VolumeRow owner;
	final Device device;
	final View view;

	VolumeSeekBarListener(VolumeRow owner, Device device, View view) {
		this.owner = owner;
		this.device = device;
		this.view = view;
	}

	/**
	 * Left empty so that a drag does not send a command for every intermediate step.
	 */
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {

	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		DeviceAction.send(device, DeviceAction.DenonReceiver, view, true,
				"action=SetVolumeTarget",
				"newTargetValue=" + seekBar.getProgress());
	}
}
