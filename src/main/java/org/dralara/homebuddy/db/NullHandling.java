package org.dralara.homebuddy.db;

/**
 * Null handling choices; NOT_NULL is the only one defined here.
 */
enum NullHandling {
	// варианты обработки нулевых значений
	NOT_NULL
}
