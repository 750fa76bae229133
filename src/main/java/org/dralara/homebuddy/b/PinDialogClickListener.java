/*
 * Serves the PIN dialog opened by ArmClickListener: confirming sends RequestArmMode with the
 * chosen state and the entered PIN, and any other button only dismisses the dialog.
 */
package org.dralara.homebuddy.b;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

final class PinDialogClickListener implements DialogInterface.OnClickListener {

	final ArmClickListener owner;
	final View view;
	final EditText pinField;

	PinDialogClickListener(ArmClickListener armClickListener, View view, EditText pinField) {
		this.owner = armClickListener;
		this.view = view;
		this.pinField = pinField;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		switch (which) {
			case AlertDialog.BUTTON_POSITIVE:
				// view is the arm button that opened the dialog, so its id picks the state from
				// the owner's modes; the PIN is sent as typed.
				DeviceAction.send(owner.device, DeviceAction.AlarmPartition, view, true,
						"action=RequestArmMode",
						"State=" + owner.modes.get(view.getId()),
						"PINCode=" + pinField.getText());
				break;
			default:
				dialog.dismiss();
				break;
		}
	}
}
