/*
 * Validates and saves the add-unit form. All three fields must be non-blank, otherwise only a
 * message is shown and the dialog stays open. The forward server text is split on commas, and
 * blank pieces are skipped. The first remaining host becomes primary; a LinkedHashSet keeps the
 * rest in the order typed. The unit is then added through SetupActivity.addUnit.
 */
package org.dralara.homebuddy;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;

import java.util.LinkedHashSet;

import org.dralara.homebuddy.util.NetworkUtils;
import org.dralara.homebuddy.model.ForwardServer;
import org.dralara.homebuddy.model.VeraUnit;

final class AddVeraClickListener implements View.OnClickListener {
	final EditText serialField;
	final EditText ipField;
	final EditText forwardServersField;
	final Dialog dialog;
	final SetupActivity setupActivity;

	AddVeraClickListener(SetupActivity setupActivity, EditText serialField, EditText ipField, EditText forwardServersField, Dialog dialog) {
		this.setupActivity = setupActivity;
		this.serialField = serialField;
		this.ipField = ipField;
		this.forwardServersField = forwardServersField;
		this.dialog = dialog;
	}

	@Override
	public final void onClick(View v) {
		switch (v.getId()) {
			case R.id.ok:
				if (NetworkUtils.trimToNull(serialField.getText()) == null || NetworkUtils.trimToNull(ipField.getText()) == null || NetworkUtils.trimToNull(forwardServersField.getText()) == null) {
					HomeBuddy.showMessage(setupActivity, R.string.allFieldsRequired, new String[0]);
				} else {
					VeraUnit unit = new VeraUnit(setupActivity);
					unit.setSerialNumber(serialField.getText().toString());
					unit.setIpAddress(ipField.getText().toString());
					unit.setForwardServers(new LinkedHashSet<ForwardServer>());
					boolean primary = true;
					// "a, ,b" yields a as primary and b as not primary; the blank middle piece
					// adds nothing and does not use up the primary flag.
					for (String server : forwardServersField.getText().toString().split(",")) {
						if (NetworkUtils.trimToNull(server) != null) {
							unit.getForwardServers().add(new ForwardServer(setupActivity, NetworkUtils.trimToNull(server), primary));
							if (primary) {
								primary = false;
							}
						}
					}

					SetupActivity.addUnit(setupActivity, unit);

					// The dialog is reused by showDialog, so these fields are cleared for the next
					// showing; the forward server text is kept.
					serialField.setText(null);
					ipField.setText(null);
					dialog.dismiss();
				}
				break;
		}
	}
}
