/*
 * Represents the not-equal comparison as a two-operand expression; a name and value string pair
 * becomes a PropertyName and a Literal, while two Filter objects are passed straight to
 * AbstractBinaryExpression.
 */
package com.torrerio.services.ogc.filter;

/**
 * 该类表示比较过滤器 PropertyIsNotEqualTo
 */
public class PropertyIsNotEqualTo extends AbstractBinaryExpression {

    private static final long serialVersionUID = -7915078136577371469L;

    /**
     * 构造一个PropertyIsNotEqualTo 实例
     *
     * @param propertyNameAndLiteral String[] 数组传入属性名和属性值
     */
    public PropertyIsNotEqualTo( String[] propertyNameAndLiteral ) {

        // Only elements 0 and 1 are read; a null array throws NullPointerException.
        super("PropertyIsNotEqualTo", 2);
        subExpression[0] = new PropertyName(propertyNameAndLiteral[0]);
        subExpression[1] = new Literal(propertyNameAndLiteral[1]);
    }

    /**
     * 构造一个PropertyIsNotEqualTo 实例
     *
     * @param expression1 操作符1，支持Literal和PropertyName
     * @param expression2 操作符2，支持Literal和PropertyName
     */
    public PropertyIsNotEqualTo( Filter expression1, Filter expression2 ) {

        // In this superclass form the operator name goes last, after both operands.
        super(expression1, expression2, "PropertyIsNotEqualTo");
    }

    public PropertyIsNotEqualTo() {
        super("PropertyIsNotEqualTo", 2);
    }

    @Override
    public FilterType getFilterType() {
        return FilterType.PropertyIsNotEqualTo;
    }

}
