/*
 * Represents the less-than-or-equal comparison as a two-operand expression, with the operands
 * supplied as a name and value string pair, as two Filter objects, or not at all through the empty
 * constructor.
 */
package com.torrerio.services.ogc.filter;

/**
 * 该类表示比较过滤器 PropertyIsLessThanOrEqualTo
 */
public class PropertyIsLessThanOrEqualTo extends AbstractBinaryExpression {

    private static final long serialVersionUID = -7378564187317221069L;

    /**
     * 构造一个PropertyIsLessThanOrEqualTo 实例
     *
     * @param propertyNameAndLiteral String[] 数组传入属性名和属性值
     */
    public PropertyIsLessThanOrEqualTo( String[] propertyNameAndLiteral ) {

        super("PropertyIsLessThanOrEqualTo", 2);
        // For {"age", "30"} this yields PropertyName("age") as the first operand and Literal("30")
        // as the second.
        subExpression[0] = new PropertyName(propertyNameAndLiteral[0]);
        subExpression[1] = new Literal(propertyNameAndLiteral[1]);
    }

    /**
     * 构造一个PropertyIsLessThanOrEqualTo 实例
     *
     * @param expression1 操作符1，支持Literal和PropertyName
     * @param expression2 操作符2，支持Literal和PropertyName
     */
    public PropertyIsLessThanOrEqualTo( Filter expression1, Filter expression2 ) {

        super(expression1, expression2, "PropertyIsLessThanOrEqualTo");
    }

    public PropertyIsLessThanOrEqualTo() {
        super("PropertyIsLessThanOrEqualTo", 2);
    }

    @Override
    public FilterType getFilterType() {
        return FilterType.PropertyIsLessThanOrEqualTo;
    }

}
