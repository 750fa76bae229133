package org.dralara.homebuddy.b;

import java.util.HashMap;
import java.util.Map;

import org.dralara.homebuddy.R;
import org.dralara.homebuddy.model.Device;

/**
 * What the device list shows for a Vera device type: its icon, the state its status icon shows,
 * and the services whose controls it offers.
 */
public final class DeviceTypeInfo {

	/**
	 * By Vera device type; a type it does not know gets an entry with a plain icon and no controls.
	 */
	@SuppressWarnings("serial")
	public static final Map<String, DeviceTypeInfo> BY_TYPE = new HashMap<String, DeviceTypeInfo>() {
		@Override
		public DeviceTypeInfo get(Object type) {
			if (!containsKey(type)) {
				put((String) type, new DeviceTypeInfo(R.drawable.device_unknown, null, null));
			}
			return super.get(type);
		}
	};

	static {
		add("urn:schemas-upnp-org:device:BinaryLight:1", R.drawable.device_light, DeviceAction.SwitchPower, "Status",
				DeviceAction.SwitchPower);
		add("urn:schemas-upnp-org:device:DimmableLight:1", R.drawable.device_light, DeviceAction.SwitchPower, "Status",
				DeviceAction.Dimming);
		add("urn:schemas-upnp-org:device:HVAC_ZoneThermostat:1", R.drawable.device_thermostat, null, null,
				DeviceAction.HVAC_UserOperatingMode, DeviceAction.HVAC_FanOperatingMode,
				DeviceAction.TemperatureSetpoint_Heat, DeviceAction.TemperatureSetpoint_Cool,
				DeviceAction.TemperatureSensor);
		add("urn:schemas-micasaverde-com:device:TemperatureSensor:1", R.drawable.device_sensor, null, null,
				DeviceAction.TemperatureSensor);
		add("urn:schemas-micasaverde-com:device:DoorSensor:1", R.drawable.device_security, DeviceAction.SecuritySensor,
				"Tripped", DeviceAction.SecuritySensor);
		add("urn:schemas-micasaverde-com:device:WindowCovering:1", R.drawable.device_cover, null, null,
				DeviceAction.WindowCovering);
		add("urn:schemas-micasaverde-com:device:AlarmPartition:2", R.drawable.device_alarm, null, null,
				DeviceAction.AlarmPartition);
		add("urn:schemas-upnp-org:device:DigitalSecurityCamera:1", R.drawable.device_camera, null, null,
				DeviceAction.Camera);
		add("urn:schemas-denon-com:device:receiver:1", R.drawable.device_media, null, null, DeviceAction.Volume);
		add("urn:schemas-upnp-org:device:WakeOnLan:1", R.drawable.device_computer, null, null, DeviceAction.WakeOnLan);
		add("urn:schemas-upnp-org:device:HolidayVirtualSwitch:1", R.drawable.device_switch,
				DeviceAction.HolidayVirtualSwitch, "Status", DeviceAction.HolidayVirtualSwitch);
	}

	private final int iconResId;

	private final DeviceAction statusAction;

	private final String statusVariable;

	private final DeviceAction[] actions;

	private DeviceTypeInfo(int iconResId, DeviceAction statusAction, String statusVariable, DeviceAction... actions) {
		this.iconResId = iconResId;
		this.statusAction = statusAction;
		this.statusVariable = statusVariable;
		this.actions = actions;
	}

	private static void add(String type, int iconResId, DeviceAction statusAction, String statusVariable,
			DeviceAction... actions) {
		BY_TYPE.put(type, new DeviceTypeInfo(iconResId, statusAction, statusVariable, actions));
	}

	public int getIconResId(Device device) {
		return iconResId;
	}

	/**
	 * On or off by the type's status variable ("1" is on), or null when the device has none.
	 */
	public Integer getStatusIconResId(Device device) {
		String status = statusAction == null ? null : device.getStatusValue(statusAction, statusVariable);
		return status == null ? null : "1".equals(status) ? R.drawable.status_on : R.drawable.status_off;
	}

	public DeviceAction[] getActions() {
		return actions;
	}
}
