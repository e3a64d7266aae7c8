package com.torrerio.services.ogc.filter;

import java.io.Serializable;

/**
 * A node of an OGC filter expression: its element name and its sub-expressions, in order.
 */
public abstract class Filter implements Serializable, Cloneable {

    private static final long serialVersionUID = 1L;

    protected String name;

    /**
     * Starts as an empty array, so leaf nodes report zero sub-expressions. The count method still
     * guards against null.
     */
    protected Filter[] subExpression = new Filter[0];

    public Filter() {
    }

    /**
     * Every slot starts null until a subclass or setSubExpression fills it.
     */
    public Filter(String name, int numberOfExpressions) {
        this.name = name;
        this.subExpression = new Filter[numberOfExpressions];
    }

    public abstract FilterType getFilterType();

    public String getName() {
        return name;
    }

    public int getSubExpressionCount() {
        return subExpression == null ? 0 : subExpression.length;
    }

    /**
     * Throws ArrayIndexOutOfBoundsException when i is outside 0 to count minus 1.
     */
    public Filter getSubExpression(int i) {
        return subExpression[i];
    }

    public void setSubExpression(int i, Filter expression) {
        subExpression[i] = expression;
    }

    /**
     * A deep copy: the sub-expressions are copied too.
     */
    public Filter copy() {
        try {
            // super.clone copies fields shallowly, so the array is replaced below to keep the copy
            // and the original from sharing children.
            Filter result = (Filter) super.clone();
            if (subExpression != null) {
                result.subExpression = new Filter[subExpression.length];
                for (int i = 0; i < subExpression.length; i++) {
                    result.subExpression[i] = subExpression[i] == null ? null : subExpression[i].copy();
                }
            }
            return result;
        } catch (CloneNotSupportedException e) {
            // This cannot happen while Filter implements Cloneable.
            throw new IllegalStateException(e);
        }
    }
}
