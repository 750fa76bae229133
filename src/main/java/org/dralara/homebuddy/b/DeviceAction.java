package org.dralara.homebuddy.b;

import java.util.HashMap;
import java.util.Map;

/**
 * The Vera services the app reads and drives, one constant per service.
 */
public enum DeviceAction {

	SwitchPower("urn:upnp-org:serviceId:SwitchPower1"),
	Dimming("urn:upnp-org:serviceId:Dimming1"),
	HVAC_UserOperatingMode("urn:upnp-org:serviceId:HVAC_UserOperatingMode1"),
	HVAC_FanOperatingMode("urn:upnp-org:serviceId:HVAC_FanOperatingMode1"),
	TemperatureSetpoint_Heat("urn:upnp-org:serviceId:TemperatureSetpoint1_Heat"),
	TemperatureSetpoint_Cool("urn:upnp-org:serviceId:TemperatureSetpoint1_Cool"),
	TemperatureSensor("urn:upnp-org:serviceId:TemperatureSensor1"),
	SecuritySensor("urn:micasaverde-com:serviceId:SecuritySensor1"),
	WindowCovering("urn:upnp-org:serviceId:WindowCovering1"),
	AlarmPartition("urn:micasaverde-com:serviceId:AlarmPartition2"),
	Volume("urn:micasaverde-com:serviceId:Volume1"),
	DenonReceiver("urn:denon-com:serviceId:Receiver1"),
	WakeOnLan("urn:upnp-org:serviceId:WakeOnLan1"),
	HolidayVirtualSwitch("urn:upnp-org:serviceId:HolidayVirtualSwitch1"),
	Camera("urn:micasaverde-com:serviceId:Camera1"),
	PanTiltZoom("urn:micasaverde-com:serviceId:PanTiltZoom1"),
	HaDevice("urn:micasaverde-com:serviceId:HaDevice1");

	public static final Map<String, DeviceAction> BY_SERVICE_ID = new HashMap<String, DeviceAction>();

	static {
		for (DeviceAction action : values()) {
			BY_SERVICE_ID.put(action.serviceId, action);
		}
	}

	private final String serviceId;

	DeviceAction(String serviceId) {
		this.serviceId = serviceId;
	}

	public String getServiceId() {
		return serviceId;
	}
}
