package com.torrerio.services.ogc.filter;

/**
 * The sum of two expressions.
 */
public class Add extends AbstractBinaryExpression {

    private static final long serialVersionUID = 1L;

    public Add() {
        // Two empty operand slots, filled later with setSubExpression.
        super("Add", 2);
    }

    public Add(Filter expression1, Filter expression2) {
        super(expression1, expression2, "Add");
    }

    @Override
    public FilterType getFilterType() {
        return FilterType.Add;
    }
}
