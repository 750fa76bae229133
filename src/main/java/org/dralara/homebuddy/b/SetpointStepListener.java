/*
 * Steps a setpoint label by one per click and sends the value only once clicks pause for a second.
 */
package org.dralara.homebuddy.b;

import android.view.View;
import android.widget.TextView;

import java.util.Timer;

import org.dralara.homebuddy.R;
import org.dralara.homebuddy.model.Device;

final class SetpointStepListener implements View.OnClickListener {
	final DeviceAction owner;
	final TextView label;
	final Device device;
	final DeviceAction action;
	Timer timer;

	SetpointStepListener(DeviceAction owner, TextView label, Device device, DeviceAction action) {
		this.owner = owner;
		this.label = label;
		this.device = device;
		this.action = action;
	}

	@Override
	public void onClick(View view) {

		// Cancelling the pending timer drops its unsent task. Label 21 with three quick up clicks
		// shows 24 and sends only 24, one second after the last click.
		if (timer != null) timer.cancel();

		// The label must hold a plain integer, or parseInt throws a NumberFormatException.
		int value = Integer.parseInt(label.getText().toString());
		if (view.getId() == R.id.up)
			value++;
		else
			value--;
		label.setText(String.valueOf(value));

		timer = new Timer();
		timer.schedule(new SetpointSendTask(this, view), 1000);
	}
}
