/*
 * Represents the greater-than comparison as a two-operand expression, with operands taken either
 * from a name and value string pair or from two ready Filter objects.
 */
package com.torrerio.services.ogc.filter;

/**
 * 该类表示比较过滤器 PropertyIsGreaterThan
 */
public class PropertyIsGreaterThan extends AbstractBinaryExpression {

    private static final long serialVersionUID = -5881619930673676998L;

    /**
     * 构造一个PropertyIsGreaterThan
     *
     * @param propertyNameAndLiteral String[] 数组传入属性名和属性值 的数组
     */
    public PropertyIsGreaterThan( String[] propertyNameAndLiteral ) {

        super("PropertyIsGreaterThan", 2);
        // Index 0 becomes the PropertyName and index 1 the Literal; an array shorter than two
        // throws ArrayIndexOutOfBoundsException.
        subExpression[0] = new PropertyName(propertyNameAndLiteral[0]);
        subExpression[1] = new Literal(propertyNameAndLiteral[1]);
    }

    /**
     * 构造一个PropertyIsGreaterThan
     *
     * @param expression1 操作符1，支持Literal和PropertyName
     * @param expression2 操作符2，支持Literal和PropertyName
     */
    public PropertyIsGreaterThan( Filter expression1, Filter expression2 ) {

        // In this superclass form the operator name comes last, after both operands.
        super(expression1, expression2, "PropertyIsGreaterThan");
    }

    public PropertyIsGreaterThan() {
        super("PropertyIsGreaterThan", 2);
    }

    @Override
    public FilterType getFilterType() {

        return FilterType.PropertyIsGreaterThan;
    }

}
