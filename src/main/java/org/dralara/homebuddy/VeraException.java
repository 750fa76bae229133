/*
 * Runtime exception that carries either a string resource id with format arguments, or a plain
 * message or cause. RefreshTask uses the resource id to choose between a localized and a raw error
 * text.
 */
package org.dralara.homebuddy;

/**
 * Custom exception to distinguish interaction with the vera ecosystem.
 */
public final class VeraException extends RuntimeException {
	private Integer stringId;
	private String[] formatArgs;

	public VeraException(int stringId, String... formatArgs) {
		this.stringId = stringId;
		this.formatArgs = formatArgs;
	}

	public VeraException() {
	}

	public VeraException(String msg) {
		super(msg);
	}

	public VeraException(Throwable t) {
		super(t);
	}

	public Integer getStringId() {
		return stringId;
	}

	public String[] getFormatArgs() {
		return formatArgs;
	}
}
