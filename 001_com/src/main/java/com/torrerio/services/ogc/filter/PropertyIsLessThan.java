/*
 * Represents the less-than comparison as a two-operand expression built either from a name and
 * value string pair or from two Filter operands.
 */
package com.torrerio.services.ogc.filter;

/**
 * 该类表示比较过滤器 PropertyIsLessThan
 */
public class PropertyIsLessThan extends AbstractBinaryExpression {

    private static final long serialVersionUID = -4035458011013900045L;

    /**
     * 构造一个PropertyIsLessThan 实例
     *
     * @param propertyNameAndLiteral String[] 数组传入属性名和属性值
     */
    public PropertyIsLessThan( String[] propertyNameAndLiteral ) {

        super("PropertyIsLessThan", 2);
        subExpression[0] = new PropertyName(propertyNameAndLiteral[0]);
        // Reads only elements 0 and 1; extra elements are ignored, and a shorter array throws
        // ArrayIndexOutOfBoundsException.
        subExpression[1] = new Literal(propertyNameAndLiteral[1]);
    }

    /**
     * 构造一个PropertyIsLessThan 实例
     *
     * @param expression1 操作符1，支持Literal和PropertyName
     * @param expression2 操作符2，支持Literal和PropertyName
     */
    public PropertyIsLessThan( Filter expression1, Filter expression2 ) {

        super(expression1, expression2, "PropertyIsLessThan");
    }

    public PropertyIsLessThan() {
        super("PropertyIsLessThan", 2);
    }

    /**
     * Identifies the operator by enum constant, alongside the name string passed to the
     * superclass.
     */
    @Override
    public FilterType getFilterType() {

        return FilterType.PropertyIsLessThan;
    }

}
