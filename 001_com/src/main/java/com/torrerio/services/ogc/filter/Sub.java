package com.torrerio.services.ogc.filter;

/**
 * The difference of two expressions.
 */
public class Sub extends AbstractBinaryExpression {

    private static final long serialVersionUID = 1L;

    public Sub() {
        // Two empty operand slots, filled later with setSubExpression.
        super("Sub", 2);
    }

    public Sub(Filter expression1, Filter expression2) {
        super(expression1, expression2, "Sub");
    }

    @Override
    public FilterType getFilterType() {
        return FilterType.Sub;
    }
}
