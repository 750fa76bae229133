package org.dralara.homebuddy.model;

import android.content.Context;

import org.dralara.homebuddy.db.Model;

/**
 * What the user set on an item of a unit: a device or scene with one is a favorite, a room keeps
 * whether it is open in each list.
 */
public final class ViewState extends Model<ViewState> {

	private String veraSerial;

	private Integer deviceId = 0;

	private Integer sceneId = 0;

	private Integer roomId;

	private Boolean expandedInDevices;

	private Boolean expandedInScenes;

	public ViewState(Context context) {
		super(context);
	}

	public void setVeraSerial(String veraSerial) {
		this.veraSerial = veraSerial;
	}

	public Integer getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(Integer deviceId) {
		this.deviceId = deviceId;
	}

	public Integer getSceneId() {
		return sceneId;
	}

	public void setSceneId(Integer sceneId) {
		this.sceneId = sceneId;
	}

	public Integer getRoomId() {
		return roomId;
	}

	public void setRoomId(Integer roomId) {
		this.roomId = roomId;
	}

	public Boolean getExpandedInDevices() {
		return expandedInDevices;
	}

	public void setExpandedInDevices(Boolean expandedInDevices) {
		this.expandedInDevices = expandedInDevices;
	}

	public Boolean getExpandedInScenes() {
		return expandedInScenes;
	}

	public void setExpandedInScenes(Boolean expandedInScenes) {
		this.expandedInScenes = expandedInScenes;
	}
}
