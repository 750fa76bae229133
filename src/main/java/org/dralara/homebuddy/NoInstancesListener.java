/*
 * Shows the add-unit dialog (id 1) when the positive button is pressed; any other button does
 * nothing.
 */
package org.dralara.homebuddy;

import android.content.DialogInterface;

final class NoInstancesListener implements DialogInterface.OnClickListener {
	final SetupActivity setupActivity;

	NoInstancesListener(SetupActivity setupActivity) {
		this.setupActivity = setupActivity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		switch (which) {
			case DialogInterface.BUTTON_POSITIVE:
				setupActivity.showDialog(1);
				break;
		}
	}
}
