package org.dralara.homebuddy.b;

import android.content.Context;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.dralara.homebuddy.R;
import org.dralara.homebuddy.model.Device;

/**
 * The Vera services the app reads and drives, one constant per service, each with the control it
 * shows in a device's row.
 */
public enum DeviceAction {

	SwitchPower("urn:upnp-org:serviceId:SwitchPower1") {
		@Override
		View createControl(Context context, Device device) {
			View view = DeviceRow.inflate(context, R.layout.control_switch);
			DeviceRow.listen(view, new TargetClickListener(this, device, this), R.id.off, R.id.on);
			return view;
		}

		@Override
		void updateControl(View control, Device device) {
			boolean on = "1".equals(device.getStatusValue(this, "Status"));
			DeviceRow.mark(control, R.id.on, on);
			DeviceRow.mark(control, R.id.off, !on);
		}
	},
	Dimming("urn:upnp-org:serviceId:Dimming1", new DimmerRow()),
	HVAC_UserOperatingMode("urn:upnp-org:serviceId:HVAC_UserOperatingMode1", new DeviceRow() {
		@Override
		View createView(Context context, Device device) {
			View view = inflate(context, R.layout.control_hvac);
			listen(view, new HvacModeClickListener(this, device, view), R.id.off, R.id.heat);
			return view;
		}

		@Override
		void update(View control, Device device) {
			String mode = device.getStatusValue(HVAC_UserOperatingMode, "ModeStatus");
			mark(control, R.id.off, "Off".equals(mode));
			mark(control, R.id.heat, "HeatOn".equals(mode));
		}
	}),
	HVAC_FanOperatingMode("urn:upnp-org:serviceId:HVAC_FanOperatingMode1") {
		@Override
		View createControl(Context context, Device device) {
			Spinner spinner = new Spinner(context);
			spinner.setAdapter(ArrayAdapter.createFromResource(context, R.array.fanModes,
					android.R.layout.simple_spinner_item));
			updateControl(spinner, device);
			spinner.setOnItemSelectedListener(new SpinnerSelectionListener(this, context, R.array.fanModes, device,
					this, "SetMode", "NewMode"));
			return spinner;
		}

		@Override
		void updateControl(View control, Device device) {
			String[] modes = control.getResources().getStringArray(R.array.fanModes);
			int position = Arrays.asList(modes).indexOf(device.getStatusValue(this, "Mode"));
			((Spinner) control).setSelection(Math.max(position, 0));
		}
	},
	TemperatureSetpoint_Heat("urn:upnp-org:serviceId:TemperatureSetpoint1_Heat") {
		@Override
		View createControl(Context context, Device device) {
			return createSetpoint(context, device, R.string.heatSetpoint);
		}

		@Override
		void updateControl(View control, Device device) {
			updateSetpoint(control, device);
		}
	},
	TemperatureSetpoint_Cool("urn:upnp-org:serviceId:TemperatureSetpoint1_Cool") {
		@Override
		View createControl(Context context, Device device) {
			return createSetpoint(context, device, R.string.coolSetpoint);
		}

		@Override
		void updateControl(View control, Device device) {
			updateSetpoint(control, device);
		}
	},
	TemperatureSensor("urn:upnp-org:serviceId:TemperatureSensor1") {
		@Override
		public void bind(View rowView, Device device) {
			showReading(rowView, device.getStatusValue(this, "CurrentTemperature") + "°");
		}
	},
	SecuritySensor("urn:micasaverde-com:serviceId:SecuritySensor1", new SecurityRow()),
	WindowCovering("urn:upnp-org:serviceId:WindowCovering1", new WindowCoveringRow()),
	AlarmPartition("urn:micasaverde-com:serviceId:AlarmPartition2", new PartitionRow()),
	Volume("urn:micasaverde-com:serviceId:Volume1", new VolumeRow()),
	DenonReceiver("urn:denon-com:serviceId:Receiver1"),
	WakeOnLan("urn:upnp-org:serviceId:WakeOnLan1", new WakeOnLanRow()),
	HolidayVirtualSwitch("urn:upnp-org:serviceId:HolidayVirtualSwitch1", new HolidayRow()),
	Camera("urn:micasaverde-com:serviceId:Camera1", new CameraRow()),
	PanTiltZoom("urn:micasaverde-com:serviceId:PanTiltZoom1"),
	HaDevice("urn:micasaverde-com:serviceId:HaDevice1");

	public static final Map<String, DeviceAction> BY_SERVICE_ID = new HashMap<String, DeviceAction>();

	static {
		for (DeviceAction action : values()) {
			BY_SERVICE_ID.put(action.serviceId, action);
		}
	}

	private final String serviceId;

	private final DeviceRow row;

	DeviceAction(String serviceId) {
		this(serviceId, new DeviceRow());
	}

	DeviceAction(String serviceId, DeviceRow row) {
		this.serviceId = serviceId;
		this.row = row;
	}

	public String getServiceId() {
		return serviceId;
	}

	/**
	 * Sends the command in the background; null parameters are left out.
	 */
	public static void send(Device device, DeviceAction action, View view, boolean refreshAfter, String... params) {
		List<String> sent = new ArrayList<String>();
		for (String param : params) {
			if (param != null) {
				sent.add(param);
			}
		}
		new CommandSendTask(view, device, action, sent.toArray(new String[sent.size()]), refreshAfter).execute();
	}

	/**
	 * Shows the service's reading in the device's row, where it has one.
	 */
	public void bind(View rowView, Device device) {
		row.bind(rowView, device);
	}

	/**
	 * The service's control for the device's row, or null.
	 */
	public View createView(Context context, Device device) {
		View control = createControl(context, device);
		if (control != null) {
			// two controls of a row may share ids, so each is found by its service
			control.setTag(this);
		}
		return control;
	}

	/**
	 * Sets the service's control in the row from the device's current state.
	 */
	public void update(View rowView, Device device) {
		View control = rowView.findViewWithTag(this);
		if (control != null) {
			updateControl(control, device);
		}
	}

	View createControl(Context context, Device device) {
		return row.createView(context, device);
	}

	void updateControl(View control, Device device) {
		row.update(control, device);
	}

	View createSetpoint(Context context, Device device, int titleId) {
		View view = DeviceRow.inflate(context, R.layout.control_setpoint);
		((TextView) view.findViewById(R.id.title)).setText(titleId);
		DeviceRow.listen(view, new SetpointStepListener(this, (TextView) view.findViewById(R.id.value), device, this),
				R.id.down, R.id.up);
		return view;
	}

	void updateSetpoint(View control, Device device) {
		((TextView) control.findViewById(R.id.value)).setText(device.getStatusValue(this, "CurrentSetpoint"));
	}

	static void showReading(View rowView, String reading) {
		((TextView) rowView.findViewById(R.id.reading)).setText(reading);
	}
}
