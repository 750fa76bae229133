package org.dralara.homebuddy.model;

import android.content.Context;

import org.dralara.homebuddy.db.Column;
import org.dralara.homebuddy.db.Model;

/**
 * A server that forwards remote requests to a unit; the primary one is tried first.
 */
public final class ForwardServer extends Model<ForwardServer> {

	private String hostName;

	// "primary" is an SQL keyword
	@Column(name = "primaryServer")
	private Boolean primary;

	public ForwardServer(Context context) {
		super(context);
	}

	public ForwardServer(Context context, String hostName, boolean primary) {
		super(context);
		this.hostName = hostName;
		this.primary = primary;
	}

	public String getHostName() {
		return hostName;
	}

	public Boolean getPrimary() {
		return primary;
	}

	public void setPrimary(Boolean primary) {
		this.primary = primary;
	}

	// Unsaved servers are told apart by host name.
	@Override
	public int hashCode() {
		return _id != null || hostName == null ? super.hashCode() : hostName.hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		if (_id != null || !(obj instanceof ForwardServer)) {
			return super.equals(obj);
		}
		ForwardServer other = (ForwardServer) obj;
		return super.equals(obj) && (hostName == null ? other.hostName == null : hostName.equals(other.hostName));
	}
}
