package org.dralara.homebuddy.b;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import org.dralara.homebuddy.model.Device;

/**
 * Builds and fills the control of one service in a device's row; the base type of the rows, and
 * the row of a service without a control.
 */
class DeviceRow {

	/**
	 * The control, or null when the service has none.
	 */
	View createView(Context context, Device device) {
		return null;
	}

	/**
	 * Sets the control from the device's current state.
	 */
	void update(View control, Device device) {
	}

	/**
	 * Shows the service's reading in the device's row.
	 */
	void bind(View rowView, Device device) {
	}

	static View inflate(Context context, int layoutId) {
		return LayoutInflater.from(context).inflate(layoutId, null);
	}

	static void listen(View control, View.OnClickListener listener, int... buttonIds) {
		for (int id : buttonIds) {
			control.findViewById(id).setOnClickListener(listener);
		}
	}

	/**
	 * Marks the button that stands for the current state.
	 */
	static void mark(View control, int buttonId, boolean current) {
		TextView button = (TextView) control.findViewById(buttonId);
		button.setSelected(current);
		button.setTypeface(null, current ? Typeface.BOLD : Typeface.NORMAL);
	}
}
