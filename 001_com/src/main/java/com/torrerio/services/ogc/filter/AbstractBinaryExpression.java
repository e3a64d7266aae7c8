package com.torrerio.services.ogc.filter;

/**
 * A filter node with two operands (comparisons and arithmetic).
 */
public abstract class AbstractBinaryExpression extends Filter {

    private static final long serialVersionUID = 1L;

    public AbstractBinaryExpression() {
    }

    /**
     * Sizes the operand array but leaves both slots null until setSubExpression fills them.
     */
    public AbstractBinaryExpression(String name, int numberOfExpressions) {
        super(name, numberOfExpressions);
    }

    /**
     * Operand order is kept: expression1 goes to index 0 and expression2 to index 1, and
     * FilterParser writes them left then right.
     */
    public AbstractBinaryExpression(Filter expression1, Filter expression2, String name) {
        super(name, 2);
        subExpression[0] = expression1;
        subExpression[1] = expression2;
    }

    public Filter getExpression1() {
        return getSubExpression(0);
    }

    public Filter getExpression2() {
        return getSubExpression(1);
    }
}
