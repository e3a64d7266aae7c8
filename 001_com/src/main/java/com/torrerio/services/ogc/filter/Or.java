package com.torrerio.services.ogc.filter;

import com.torrerio.services.OGCException;

import java.util.Arrays;
import java.util.List;

/**
 * The logical or of its operands.
 */
public class Or extends BinaryLogicOpFilter {

    private static final long serialVersionUID = 1L;

    public Or() {
        // An empty list gives an Or with no operands, which FilterParser writes as an empty
        // string.
        super("Or", Arrays.<Filter>asList());
    }

    public Or(Filter filter1, Filter filter2) {
        super("Or", Arrays.asList(filter1, filter2));
    }

    public Or(List<Filter> filters) throws OGCException {
        super("Or", filters);
    }

    @Override
    public FilterType getFilterType() {
        return FilterType.Or;
    }
}
