package com.torrerio.services.ogc.filter;

/**
 * The quotient of two expressions.
 */
public class Div extends AbstractBinaryExpression {

    private static final long serialVersionUID = 1L;

    public Div() {
        // Two empty operand slots, filled later with setSubExpression.
        super("Div", 2);
    }

    public Div(Filter expression1, Filter expression2) {
        super(expression1, expression2, "Div");
    }

    @Override
    public FilterType getFilterType() {
        return FilterType.Div;
    }
}
