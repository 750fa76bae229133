/*
 * Builds a holiday switch's control: the down and up buttons share one HolidayExtendClickListener,
 * and update copies the ExpiryDate variable of the HolidayVirtualSwitch service into the expiry
 * text as it is stored.
 */
package org.dralara.homebuddy.b;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import org.dralara.homebuddy.R;
import org.dralara.homebuddy.model.Device;

/**
 * A holiday switch: its expiry date, one day less / more.
 */
final class HolidayRow extends DeviceRow {

	@Override
	View createView(Context context, Device device) {
		View view = inflate(context, R.layout.control_holiday);
		listen(view, new HolidayExtendClickListener(this, device), R.id.down, R.id.up);
		return view;
	}

	@Override
	void update(View control, Device device) {
		((TextView) control.findViewById(R.id.expiry)).setText(device.getStatusValue(DeviceAction.HolidayVirtualSwitch,
				"ExpiryDate"));
	}
}
