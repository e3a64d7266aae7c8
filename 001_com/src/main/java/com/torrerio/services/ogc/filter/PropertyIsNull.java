/*
 * Represents the null test on a single operand held in sub-expression slot 0, which is either a
 * Literal or a PropertyName. Each one-argument constructor first runs the empty one to set the
 * name and a count of one. It then rejects null with a checked OGCException before storing the
 * operand.
 */
package com.torrerio.services.ogc.filter;

import com.torrerio.services.OGCException;
import com.torrerio.services.util.ResourceManager;

/**
 * 该类表示过滤器 PropertyIsNull
 */
public class PropertyIsNull extends Filter {

    private static final long serialVersionUID = -5540080934004783647L;

    /**
     * 构造一个PropertyIsNull 实例。
     *
     * @param literal 属性值。
     *
     * @throws OGCException
     */
    public PropertyIsNull( Literal literal ) throws OGCException {

        this();

        if (literal == null) {
            throw new OGCException(ResourceManager.getCommontypesResource().getMessage("CommonUtil.checkArgument.null", "literal"));
        }
        setSubExpression(0, literal);
    }

    /**
     * 构造一个PropertyIsNull 实例。
     *
     * @param propertyName 属性名。
     *
     * @throws OGCException。
     */
    public PropertyIsNull( PropertyName propertyName ) throws OGCException {

        this();

        if (propertyName == null) {
            throw new OGCException(ResourceManager.getCommontypesResource().getMessage("CommonUtil.checkArgument.null", "propertyName"));
        }
        setSubExpression(0, propertyName);
    }

    /**
     * 空构造函数。
     */
    public PropertyIsNull() {

        super("PropertyIsNull", 1);
    }

    @Override
    public FilterType getFilterType() {

        return FilterType.PropertyIsNull;
    }

    /**
     * 返回属性值
     *
     * @return 返回属性值。
     */
    public Literal getLiteral() {

        // Returns null when slot 0 holds something other than a Literal, such as a PropertyName
        // set by the other constructor.
        Literal result = null;
        Filter filter = getSubExpression(0);
        if (filter instanceof Literal) {
            result = (Literal) filter;
        }
        return result;
    }

    /**
     * 返回属性名。
     *
     * @return 属性名。
     */
    public PropertyName getPropertyName() {

        // Mirrors getLiteral: a Literal operand in slot 0 makes this return null.
        PropertyName result = null;
        Filter filter = getSubExpression(0);
        if (filter instanceof PropertyName) {
            result = (PropertyName) filter;
        }
        return result;
    }

}
