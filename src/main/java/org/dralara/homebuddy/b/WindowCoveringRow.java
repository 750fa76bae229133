/*
 * Builds a window covering's control: the up, stop and down buttons share one
 * WindowCoveringClickListener, and the class defines no update of its own.
 */
package org.dralara.homebuddy.b;

import android.content.Context;
import android.view.View;

import org.dralara.homebuddy.R;
import org.dralara.homebuddy.model.Device;

/**
 * A window covering: up / stop / down.
 */
final class WindowCoveringRow extends DeviceRow {

	@Override
	View createView(Context context, Device device) {
		View view = inflate(context, R.layout.control_window_covering);
		listen(view, new WindowCoveringClickListener(this, device), R.id.up, R.id.stop, R.id.down);
		return view;
	}
}
