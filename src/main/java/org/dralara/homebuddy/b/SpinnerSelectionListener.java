/*
 * Sends a command when a spinner selection changes, made of actionName and the chosen entry under
 * paramName. The entries come from a string array resource read once in the constructor. The first
 * selection callback is swallowed.
 */
package org.dralara.homebuddy.b;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;

import org.dralara.homebuddy.model.Device;

/**
 * Представляет слушатель для устройств с возможностью указания режима в выпадающем списке
 */
final class SpinnerSelectionListener implements AdapterView.OnItemSelectedListener {

	final DeviceAction owner;
	final Context context;
	final int entriesId;
	final Device device;
	final DeviceAction action;
	final String actionName;
	final String paramName;

	/**
	 * Flips to true on the first callback, and only callbacks after that send a command.
	 */
	private boolean firstSeen;
	String[] entries;

	SpinnerSelectionListener(DeviceAction owner, Context context, int entriesId, Device device, DeviceAction action, String actionName, String paramName) {
		this.owner = owner;
		this.context = context;
		this.entriesId = entriesId;
		this.device = device;
		this.action = action;
		this.actionName = actionName;
		this.paramName = paramName;

		this.firstSeen = false;
		entries = context.getResources().getStringArray(entriesId);
	}

	@Override
	public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
		// избегаем первого вызова на старте приложения
		if (firstSeen) {
			// position indexes entries directly, so the spinner must list its items in the same
			// order as that resource.
			DeviceAction.send(device, action, view, true,
					"action=" + actionName,
					paramName + "=" + entries[position]);
		} else
			firstSeen = true;
	}

	@Override
	public void onNothingSelected(AdapterView<?> adapterView) {
	}
}
