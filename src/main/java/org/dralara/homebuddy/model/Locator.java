package org.dralara.homebuddy.model;

import java.util.List;

/**
 * A locator server's answer: the units of a user.
 */
public final class Locator {

	private List<VeraUnit> units;

	public List<VeraUnit> getUnits() {
		return units;
	}
}
