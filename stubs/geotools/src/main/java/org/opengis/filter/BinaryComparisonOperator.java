/*
 * Stand-in for the GeoTools (GT 19 era) GeoAPI filter model, which no reachable registry serves.
 * Written from the server's callers: only the members they use.
 */
package org.opengis.filter;

import org.opengis.filter.expression.Expression;

public interface BinaryComparisonOperator extends Filter {
	Expression getExpression1();

	Expression getExpression2();
}
