/*
 * A scene of a unit's user data; beyond BaseDevice it carries the JSON notification_only value,
 * which this class never exposes.
 */
package org.dralara.homebuddy.model;

import android.content.Context;

import com.google.gson.annotations.SerializedName;

import org.dralara.homebuddy.b.BaseDevice;

public final class Scene extends BaseDevice {

	@SerializedName("notification_only")
	private Integer notificationOnly;

	public Scene(Context context) {
		super(context);
	}
}
