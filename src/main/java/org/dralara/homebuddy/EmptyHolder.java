/*
 * Declares an empty public final class with no members at all.
 */
package org.dralara.homebuddy;

public final class EmptyHolder
{
}
