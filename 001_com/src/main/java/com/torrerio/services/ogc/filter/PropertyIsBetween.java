package com.torrerio.services.ogc.filter;

/**
 * 该类表示比较过滤器 PropertyIsBetween
 */
public class PropertyIsBetween extends Filter {

    private static final long serialVersionUID = -4340596927891182859L;

    public PropertyIsBetween() {

        // Always three slots: 0 is the tested expression, 1 the lower bound, 2 the upper bound;
        // the getters below rely on this order.
        super("PropertyIsBetween", 3);
    }

    /**
     * 构造一个PropertyIsBetween 实例
     *
     * @param expression    待比较的Expression
     * @param lowerBoundary 判定区间下限
     * @param upperBoundary 判定区间上限
     */
    public PropertyIsBetween( Filter expression, Filter lowerBoundary, Filter upperBoundary ) {

        // this() must run first so the three-slot array exists before the slots are filled.
        this();
        subExpression[0] = expression;
        subExpression[1] = lowerBoundary;
        subExpression[2] = upperBoundary;
    }

    @Override
    public FilterType getFilterType() {

        return FilterType.PropertyIsBetween;
    }

    /**
     * 返回待比较的Expression
     *
     * @return 待比较的Expression 属性
     */
    public Filter getExpression() {

        return getSubExpression(0);
    }

    /**
     * 返回判定区间下限值
     *
     * @return 判定区间下限
     */
    public Filter getLowerBoundary() {

        return getSubExpression(1);
    }

    /**
     * 返回判定区间上限值
     *
     * @return 判定区间上限
     */
    public Filter getUpperBoundary() {

        return getSubExpression(2);
    }

}
