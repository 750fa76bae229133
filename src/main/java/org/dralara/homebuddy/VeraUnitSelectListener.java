/*
 * Handles a pick from the list of found units: the trimmed username typed in the locate dialog is
 * applied only if it isn't blank, then the unit is added and selected through
 * SetupActivity.addUnit.
 */
package org.dralara.homebuddy;

import android.content.DialogInterface;
import android.widget.ListAdapter;

import org.dralara.homebuddy.model.VeraUnit;

final class VeraUnitSelectListener implements DialogInterface.OnClickListener {
	final ListAdapter adapter;
	final UnitLookupTask owner;

	VeraUnitSelectListener(UnitLookupTask owner, ListAdapter adapter) {
		this.owner = owner;
		this.adapter = adapter;
	}

	@Override
	public final void onClick(DialogInterface dialog, int item) {
		VeraUnit selection = (VeraUnit) adapter.getItem(item);
		String username = owner.listener.input.getText().toString().trim();
		if (!username.equals("")) {
			selection.setUsername(username);
		}

		SetupActivity.addUnit(owner.listener.activity, selection);

		dialog.dismiss();
	}
}
