package org.dralara.homebuddy.b;

import android.content.Context;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.List;

import org.dralara.homebuddy.R;
import org.dralara.homebuddy.model.Device;

/**
 * Wake-on-LAN: the hosts of the device's comma list, and a button that wakes the chosen one.
 */
final class WakeOnLanRow extends DeviceRow {

	@Override
	View createView(Context context, Device device) {
		View view = inflate(context, R.layout.control_wake_on_lan);
		List<String> names = new ArrayList<String>();
		// the unit numbers its hosts from 1, in the list's order
		List<Integer> hosts = new ArrayList<Integer>();
		String[] list = String.valueOf(device.getStatusValue(DeviceAction.WakeOnLan, "Hosts")).split(",");
		for (int i = 0; i < list.length; i++) {
			if (list[i].trim().length() > 0) {
				names.add(list[i].trim());
				hosts.add(i + 1);
			}
		}
		Spinner spinner = (Spinner) view.findViewById(R.id.hosts);
		spinner.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, names));
		listen(view, new WakeOnLanClickListener(this, device, hosts, spinner), R.id.wake);
		return view;
	}
}
