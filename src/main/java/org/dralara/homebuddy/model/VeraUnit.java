package org.dralara.homebuddy.model;

import android.content.Context;

import java.util.HashSet;
import java.util.Set;

import org.dralara.homebuddy.db.Model;

/**
 * A Vera unit as the locator servers list it, with the settings entered for it and its last
 * downloaded user data.
 */
public final class VeraUnit extends Model<VeraUnit> {

	private String serialNumber;

	private String ipAddress;

	private String username;

	private String password;

	/**
	 * Comma separated Wi-Fi names on which the local address is used.
	 */
	private String localSSID;

	private Set<ForwardServer> forwardServers;

	private UserData userData;

	public VeraUnit(Context context) {
		super(context);
	}

	public String getSerialNumber() {
		return serialNumber;
	}

	public void setSerialNumber(String serialNumber) {
		this.serialNumber = serialNumber;
	}

	public String getIpAddress() {
		return ipAddress;
	}

	public void setIpAddress(String ipAddress) {
		this.ipAddress = ipAddress;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getLocalSSID() {
		return localSSID;
	}

	public void setLocalSSID(String localSSID) {
		this.localSSID = localSSID;
	}

	/**
	 * The local Wi-Fi names quoted, as WifiInfo.getSSID returns them.
	 */
	public Set<String> getLocalSSIDSet() {
		Set<String> result = new HashSet<String>();
		for (String ssid : localSSID.split(",")) {
			if (ssid.trim().length() > 0) {
				result.add("\"" + ssid.trim() + "\"");
			}
		}
		return result;
	}

	public Set<ForwardServer> getForwardServers() {
		return forwardServers;
	}

	public void setForwardServers(Set<ForwardServer> forwardServers) {
		this.forwardServers = forwardServers;
	}

	public UserData getUserData() {
		return userData;
	}

	public void setUserData(UserData userData) {
		this.userData = userData;
	}

	@Override
	public String toString() {
		return serialNumber;
	}
}
