/*
 * A room of a unit's user data, with everything it holds coming from BaseDevice.
 */
package org.dralara.homebuddy.model;

import android.content.Context;

import org.dralara.homebuddy.b.BaseDevice;

public final class Room extends BaseDevice {

	public Room(Context context) {
		super(context);
	}
}
