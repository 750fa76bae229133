/*
 * Holds one device of a unit's user data for Gson and the database: its type, address and
 * credentials, whether its row is expanded, and its set of State variables. getStatus finds one
 * variable by the action's service id and the variable's name, and getStatusValue reduces that to
 * its value.
 */
package org.dralara.homebuddy.model;

import android.content.Context;

import com.google.gson.annotations.SerializedName;

import java.util.Set;

import org.dralara.homebuddy.b.BaseDevice;
import org.dralara.homebuddy.b.DeviceAction;

public final class Device extends BaseDevice {

	@SerializedName("device_type")
	private String type;

	private String ip;

	private String username;

	private String password;

	/**
	 * Whether the row's service controls are shown.
	 */
	private Boolean expanded;

	private Set<State> states;

	public Device(Context context) {
		super(context);
	}

	public String getType() {
		return type;
	}

	public String getIp() {
		return ip;
	}

	public String getUsername() {
		return username;
	}

	public String getPassword() {
		return password;
	}

	public Boolean getExpanded() {
		return expanded;
	}

	public void setExpanded(Boolean expanded) {
		this.expanded = expanded;
	}

	public Set<State> getStates() {
		return states;
	}

	/**
	 * The state of the given variable of the action's service, or null.
	 */
	public State getStatus(DeviceAction action, String variable) {
		// A null state set is treated as having no variables, so the lookup returns null.
		if (states != null) {
			for (State s : states) {
				// This is a linear scan that returns the first match. The variable must not be
				// null, because equals is called on it.
				if (action.getServiceId().equals(s.getService()) && variable.equals(s.getVariable())) {
					return s;
				}
			}
		}
		return null;
	}

	public String getStatusValue(DeviceAction action, String variable) {
		State state = getStatus(action, variable);
		// A null result means either that no such State exists or that the State's value is null.
		return state == null ? null : state.getValue();
	}
}
