/*
 * One variable of a device's service and its value, stored as a Model. Once saved it hashes and
 * compares as a Model. Before that it hashes by service and variable, and equality needs both the
 * Model's own check and equal names.
 */
package org.dralara.homebuddy.model;

import android.content.Context;

import org.dralara.homebuddy.db.Model;

/**
 * One variable of one service of a device.
 */
public final class State extends Model<State> {

	private String service;

	private String variable;

	private String value;

	public State(Context context) {
		super(context);
	}

	public String getService() {
		return service;
	}

	public String getVariable() {
		return variable;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	// Unsaved states are told apart by service and variable.
	@Override
	public int hashCode() {
		// String.valueOf turns a null service or variable into "null", so unsaved states with
		// missing names still hash and compare without throwing.
		return _id != null ? super.hashCode() : String.valueOf(service).hashCode() * 31 + String.valueOf(variable).hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		if (_id != null || !(obj instanceof State)) {
			return super.equals(obj);
		}
		State other = (State) obj;
		return super.equals(obj) && String.valueOf(service).equals(String.valueOf(other.service))
				&& String.valueOf(variable).equals(String.valueOf(other.variable));
	}
}
