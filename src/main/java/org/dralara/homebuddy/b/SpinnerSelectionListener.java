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
	final String paramName;
	final String valueName;

	/**
	 * The spinner reports a selection once on setup; that first call is swallowed.
	 */
	private boolean ignoreFirst;
	String[] entries;

	SpinnerSelectionListener(DeviceAction owner, Context context, int entriesId, Device device, DeviceAction action, String paramName, String valueName) {
		this.owner = owner;
		this.context = context;
		this.entriesId = entriesId;
		this.device = device;
		this.action = action;
		this.paramName = paramName;
		this.valueName = valueName;

		this.ignoreFirst = false;
		// Entries are read once; positions must match the array given by entriesId.
		entries = context.getResources().getStringArray(entriesId);
	}

	@Override
	public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
		// избегаем первого вызова на старте приложения
		if (ignoreFirst) {
			DeviceAction.send(device, action, view, true,
					"action=" + paramName,
					valueName + "=" + entries[position]);
		} else
			ignoreFirst = true;
	}

	@Override
	public void onNothingSelected(AdapterView<?> adapterView) {
	}
}
