package org.dralara.homebuddy.util;

import java.net.InetAddress;
import java.net.UnknownHostException;

public final class NetworkUtils {

	private NetworkUtils() {
	}

	/**
	 * The value's text without surrounding blanks, or null when that is empty.
	 */
	public static String trimToNull(Object value) {
		String text = value == null ? null : value.toString().trim();
		return text == null || text.length() == 0 ? null : text;
	}

	/**
	 * The address of an IPv4 literal with an optional ":port", or null for anything else; never
	 * looks up a name.
	 */
	public static InetAddress parseAddress(String address) {
		if (address == null || !address.matches("(\\d{1,3}\\.){3}\\d{1,3}(:\\d{1,5})?")) {
			return null;
		}
		String host = address.split(":")[0];
		for (String part : host.split("\\.")) {
			if (Integer.parseInt(part) > 255) {
				return null;
			}
		}
		try {
			return InetAddress.getByName(host);
		} catch (UnknownHostException e) {
			return null;
		}
	}
}
