package org.dralara.homebuddy.model;

/**
 * A unit's answer to lu_camera_port: the camera's stream as the unit forwards it.
 */
public final class CameraInfo {

	private String url;

	public String getUrl() {
		return url;
	}
}
