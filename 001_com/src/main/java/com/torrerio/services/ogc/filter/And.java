package com.torrerio.services.ogc.filter;

import com.torrerio.services.OGCException;

import java.util.Arrays;
import java.util.List;

/**
 * The logical and of its operands.
 */
public class And extends BinaryLogicOpFilter {

    private static final long serialVersionUID = 1L;

    public And() {
        // An empty list gives a node with no operands, so getSubExpression(0) on it throws
        // ArrayIndexOutOfBoundsException.
        super("And", Arrays.<Filter>asList());
    }

    public And(Filter filter1, Filter filter2) {
        super("And", Arrays.asList(filter1, filter2));
    }

    public And(List<Filter> filters) throws OGCException {
        super("And", filters);
    }

    @Override
    public FilterType getFilterType() {
        return FilterType.And;
    }
}
