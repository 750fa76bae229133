/*
 * Holds the persistent device fields: numeric id, name and room id. It also carries a view state
 * that Gson leaves out because the field is transient. Devices sort by name. Equality and hashing
 * defer to Model when the inherited _id is non-null and otherwise also compare the id field.
 */
package org.dralara.homebuddy.b;

import android.content.Context;

import com.google.gson.annotations.SerializedName;

import org.dralara.homebuddy.db.Model;
import org.dralara.homebuddy.model.ViewState;

public abstract class BaseDevice extends Model<BaseDevice> implements Comparable<BaseDevice> {

	private Integer id;

	private String name;

	/**
	 * Gson reads and writes this field under the JSON key room.
	 */
	@SerializedName("room")
	private Integer roomId;

	private transient ViewState viewState;

	public BaseDevice(Context context) {
		super(context);
	}

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Integer getRoomId() {
		return roomId;
	}

	public void setRoomId(Integer roomId) {
		this.roomId = roomId;
	}

	public ViewState getViewState() {
		return viewState;
	}

	public void setViewState(ViewState viewState) {
		this.viewState = viewState;
	}

	@Override
	public int compareTo(BaseDevice other) {
		// Null names sort before any non-null name: null against "Lamp" gives -1, and two nulls
		// give 0. Otherwise the order is String.compareTo, which is case-sensitive.
		return this.name == null ? other.name == null ? 0 : -1 : other.name == null ? 1 : this.name.compareTo(other.name);
	}

	@Override
	public String toString() {
		return name;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result;
		// With _id set, Model alone hashes; otherwise id is mixed in, so a super hash h and id 7
		// give 31*h+7.
		if (_id != null)
			result = super.hashCode();
		else {
			result = super.hashCode();
			result = prime * result + ((id == null) ? 0 : id.hashCode());
		}
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		boolean result;
		// Mirrors hashCode: with _id set, Model alone decides; otherwise Model equality, the same
		// class and equal id are all required, and a null id matches only a null id.
		if (_id != null)
			result = super.equals(obj);
		else {
			result = true;
			if (this == obj)
				result = true;
			else if (!super.equals(obj))
				result = false;
			else if (getClass() != obj.getClass())
				result = false;
			else {
				BaseDevice other = (BaseDevice) obj;
				if (id == null) {
					if (other.id != null)
						result = false;
				} else if (!id.equals(other.id))
					result = false;
			}
		}
		return result;
	}
}
