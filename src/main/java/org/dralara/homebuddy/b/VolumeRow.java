/*
 * Builds a receiver's control: one VolumeButtonClickListener handles the mute, unmute, down and up
 * buttons, and a VolumeSeekBarListener handles the bar; update copies the volume onto the bar and
 * marks mute or unmute.
 */
package org.dralara.homebuddy.b;

import android.content.Context;
import android.view.View;
import android.widget.SeekBar;

import org.dralara.homebuddy.R;
import org.dralara.homebuddy.model.Device;

/**
 * A receiver: mute / unmute, volume down / up, and the volume on a seek bar.
 */
final class VolumeRow extends DeviceRow {

	@Override
	View createView(Context context, Device device) {
		View view = inflate(context, R.layout.control_volume);
		listen(view, new VolumeButtonClickListener(this, device, view), R.id.mute, R.id.unmute, R.id.down, R.id.up);
		((SeekBar) view.findViewById(R.id.volume)).setOnSeekBarChangeListener(new VolumeSeekBarListener(this, device,
				view));
		return view;
	}

	@Override
	void update(View control, Device device) {
		String volume = device.getStatusValue(DeviceAction.DenonReceiver, "Volume");
		// A missing volume leaves the bar where it was; a value that isn't a whole number makes
		// parseInt throw.
		if (volume != null) {
			((SeekBar) control.findViewById(R.id.volume)).setProgress(Integer.parseInt(volume));
		}
		// Mute comes from the Volume service, not DenonReceiver, and only "1" counts as muted.
		boolean muted = "1".equals(device.getStatusValue(DeviceAction.Volume, "Mute"));
		mark(control, R.id.mute, muted);
		mark(control, R.id.unmute, !muted);
	}
}
