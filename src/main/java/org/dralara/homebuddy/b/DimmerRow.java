package org.dralara.homebuddy.b;

import android.content.Context;
import android.view.View;
import android.widget.SeekBar;

import org.dralara.homebuddy.R;
import org.dralara.homebuddy.model.Device;

/**
 * A dimmer: off / on, and its level on a seek bar.
 */
final class DimmerRow extends DeviceRow {

	@Override
	View createView(Context context, Device device) {
		View view = inflate(context, R.layout.control_dimmer);
		listen(view, new DimmingClickListener(this, device, view), R.id.off, R.id.on);
		((SeekBar) view.findViewById(R.id.level)).setOnSeekBarChangeListener(new DimmerSeekBarListener(this, device,
				view));
		return view;
	}

	@Override
	void update(View control, Device device) {
		int level = Integer.parseInt(device.getStatusValue(DeviceAction.Dimming, "LoadLevelStatus"));
		((SeekBar) control.findViewById(R.id.level)).setProgress(level);
		mark(control, R.id.on, level > 0);
		mark(control, R.id.off, level == 0);
	}
}
