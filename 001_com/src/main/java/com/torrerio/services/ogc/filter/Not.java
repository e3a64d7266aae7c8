package com.torrerio.services.ogc.filter;

import java.util.Arrays;
import java.util.List;

/**
 * The negation of its operand (of each operand when it holds several).
 */
public class Not extends BinaryLogicOpFilter {

    private static final long serialVersionUID = 1L;

    public Not() {
        // An empty list gives no operands, so getSubExpression(0) on it throws
        // ArrayIndexOutOfBoundsException.
        super("Not", Arrays.<Filter>asList());
    }

    public Not(Filter filter) {
        super("Not", Arrays.asList(filter));
    }

    public Not(List<Filter> filters) {
        super("Not", filters);
    }

    @Override
    public FilterType getFilterType() {
        return FilterType.Not;
    }
}
