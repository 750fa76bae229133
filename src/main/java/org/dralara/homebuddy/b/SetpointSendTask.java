/*
 * Timer job that sends the setpoint shown in the owner's label at the moment the timer fires, so
 * it carries the value left by the last step click.
 */
package org.dralara.homebuddy.b;

import android.view.View;

import java.util.TimerTask;

final class SetpointSendTask extends TimerTask {
	final SetpointStepListener owner;
	final View view;

	SetpointSendTask(SetpointStepListener owner, View view) {
		this.owner = owner;
		this.view = view;
	}

	@Override
	public void run() {
		DeviceAction.send(owner.device, owner.action, view, true,
				"action=SetCurrentSetpoint",
				"NewCurrentSetpoint=" + owner.label.getText());
	}
}
