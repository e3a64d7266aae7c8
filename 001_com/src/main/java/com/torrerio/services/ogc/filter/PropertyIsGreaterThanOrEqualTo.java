/*
 * Represents the greater-than-or-equal comparison as a two-operand expression; operands come from
 * a name and value string pair or from two Filter objects.
 */
package com.torrerio.services.ogc.filter;

/**
 * 该类表示比较过滤器 PropertyIsGreaterThanOrEqualTo
 */
public class PropertyIsGreaterThanOrEqualTo extends AbstractBinaryExpression {

    private static final long serialVersionUID = -6799650664392023822L;

    /**
     * 构造一个PropertyIsGreaterThanOrEqualTo
     *
     * @param propertyNameAndLiteral String[] 数组传入属性名和属性值 的数组
     */
    public PropertyIsGreaterThanOrEqualTo(String[] propertyNameAndLiteral) {

        super("PropertyIsGreaterThanOrEqualTo", 2);
        // Element 0 is wrapped as a PropertyName and element 1 as a Literal, so the property is
        // always the first operand; a null array throws NullPointerException.
        subExpression[0] = new PropertyName(propertyNameAndLiteral[0]);
        subExpression[1] = new Literal(propertyNameAndLiteral[1]);
    }

    /**
     * 构造一个PropertyIsGreaterThanOrEqualTo
     *
     * @param expression1 操作符1，支持Literal和PropertyName
     * @param expression2 操作符2，支持Literal和PropertyName
     */
    public PropertyIsGreaterThanOrEqualTo(Filter expression1, Filter expression2) {

        super(expression1, expression2, "PropertyIsGreaterThanOrEqualTo");
    }

    public PropertyIsGreaterThanOrEqualTo() {
        super("PropertyIsGreaterThanOrEqualTo", 2);
    }

    @Override
    public FilterType getFilterType() {

        return FilterType.PropertyIsGreaterThanOrEqualTo;
    }

}
