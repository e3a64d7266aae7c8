package com.torrerio.services.ogc.filter;

/**
 * 该类表示比较过滤器 PropertyIsEqualTo
 */
public class PropertyIsEqualTo extends AbstractBinaryExpression {

    private static final long serialVersionUID = -9187597831125939883L;

    public PropertyIsEqualTo() {

        super("PropertyIsEqualTo", 2);
    }

    /**
     * 构造一个PropertyIsEqualTo实例
     *
     * @param propertyNameAndLiteral String[] 数组传入属性名和属性值
     */
    public PropertyIsEqualTo( String[] propertyNameAndLiteral ) {

        this();
        // Index 0 becomes the property name and index 1 the literal value; the array must hold at
        // least two elements.
        subExpression[0] = new PropertyName(propertyNameAndLiteral[0]);
        subExpression[1] = new Literal(propertyNameAndLiteral[1]);
    }


    /**
     * 构造一个PropertyIsEqualTo 实例
     *
     * @param propertyName PropertyName 表示第一个操作数
     * @param expression   Literal 表示第二个操作数
     */
    public PropertyIsEqualTo( PropertyName propertyName, Literal expression ) {

        this();
        subExpression[0] = propertyName;
        subExpression[1] = expression;
    }

    /**
     * 构造一个PropertyIsEqualTo 实例
     *
     * @param expression1 Filter 表示第一个操作数
     * @param expression2 Filter 表示第二个操作数
     */
    public PropertyIsEqualTo( Filter expression1, Filter expression2 ) {

        // This path passes both operands to the two-operand base constructor instead of filling
        // slots after the one-argument-pair form.
        super(expression1, expression2, "PropertyIsEqualTo");
    }


    @Override
    public FilterType getFilterType() {

        return FilterType.PropertyIsEqualTo;
    }

}
