package com.torrerio.services.ogc.filter;

/**
 * The product of two expressions.
 */
public class Mul extends AbstractBinaryExpression {

    private static final long serialVersionUID = 1L;

    public Mul() {
        // Two empty operand slots, filled later with setSubExpression.
        super("Mul", 2);
    }

    public Mul(Filter expression1, Filter expression2) {
        super(expression1, expression2, "Mul");
    }

    @Override
    public FilterType getFilterType() {
        return FilterType.Mul;
    }
}
