/*
 * Holds one answer from a unit: LoadTime and the two data versions, read from their JSON keys,
 * plus the sets of rooms, devices and scenes. The setters let the load time and versions be
 * replaced after a later answer. findDeviceById picks one device out of the set by its unit id.
 */
package org.dralara.homebuddy.model;

import android.content.Context;

import com.google.gson.annotations.SerializedName;

import java.util.Set;

import org.dralara.homebuddy.db.Model;

/**
 * A unit's rooms, devices and scenes (user_data2), or their changed states (lu_status2).
 */
public final class UserData extends Model<UserData> {

	@SerializedName("LoadTime")
	private Long loadTime;

	@SerializedName("DataVersion")
	private Integer dataVersion;

	@SerializedName("UserData_DataVersion")
	private Integer userDataDataVersion;

	private Set<Room> rooms;

	private Set<Device> devices;

	private Set<Scene> scenes;

	public UserData(Context context) {
		super(context);
	}

	public Long getLoadTime() {
		return loadTime;
	}

	public void setLoadTime(Long loadTime) {
		this.loadTime = loadTime;
	}

	public Integer getDataVersion() {
		return dataVersion;
	}

	public void setDataVersion(Integer dataVersion) {
		this.dataVersion = dataVersion;
	}

	public Integer getUserDataDataVersion() {
		return userDataDataVersion;
	}

	public void setUserDataDataVersion(Integer userDataDataVersion) {
		this.userDataDataVersion = userDataDataVersion;
	}

	public Set<Room> getRooms() {
		return rooms;
	}

	public Set<Device> getDevices() {
		return devices;
	}

	public Set<Scene> getScenes() {
		return scenes;
	}

	/**
	 * Scans the devices in the set's iteration order and returns the first one whose getId equals
	 * id. The id must not be null and the device set must be present, or this throws
	 * NullPointerException.
	 */
	public Device findDeviceById(Integer id) {
		for (Device d : devices) {
			if (id.equals(d.getId())) {
				return d;
			}
		}
		return null;
	}
}
