package com.torrerio.services.ogc.filter;

import com.torrerio.services.OGCException;
import com.torrerio.services.components.commontypes.Geometry;
import com.torrerio.services.util.ResourceManager;

/**
 * 该类表示 SpatialFilter。
 */
public abstract class SpatialFilter extends Filter {

    private static final long serialVersionUID = 415565704757043346L;

    /**
     * 构造一个 SpatialFilter 实例。
     *
     * @param name         String 表示过滤器名。
     * @param propertyName PropertyName 表示空间对象属性名。
     * @param geometry     GeometryExpression 实例表示一个几何表达式。
     */

    public SpatialFilter( String name, PropertyName propertyName, GeometryExpression geometry ) {

        // Slot 0 is the property name and slot 1 the geometry; the overridden setter below
        // enforces the type of slot 0.
        super(name, 2);
        setSubExpression(0, propertyName);
        setSubExpression(1, geometry);
    }

    /**
     * 构造一个 SpatialFilter 实例
     *
     * @param name                String 表示过滤器名
     * @param numberOfExpressions int 表示子表达式数目
     */
    public SpatialFilter( String name, int numberOfExpressions ) {

        super(name, numberOfExpressions);
    }

    /**
     * 构造函数
     *
     * @param propertyName PropertyName 对象
     * @param geometry Geometry对象
     * @throws OGCException
     */
    protected SpatialFilter(PropertyName propertyName, Geometry geometry) throws OGCException {

        // The filter name is left empty on this path, and nulls are reported as OGCException.
        super("", 2);

        if (propertyName == null) {
            throw new OGCException(ResourceManager.getCommontypesResource().getMessage("CommonUtil.checkArgument.null", "propertyName"));
        }
        if (geometry == null) {
            throw new OGCException(ResourceManager.getCommontypesResource().getMessage("CommonUtil.checkArgument.null", "geometry"));
        }

        setSubExpression(0, propertyName);
        // The raw geometry is wrapped so that slot 1 holds a GeometryExpression, which getGeometry
        // expects.
        setSubExpression(1, new GeometryExpression("", geometry));
    }

    /**
     * 空构造函数
     */
    public SpatialFilter() {

    }

    /**
     * 返回该实例的一个 Geometry 实例。  getGeometry get 属性。
     *
     * @return 一个 Geometry 实例。
     */
    public Geometry getGeometry() {

        // Returns null when slot 1 is not a GeometryExpression.
        Geometry result = null;
        Filter filter = getSubExpression(1);
        if (filter instanceof GeometryExpression) {
            result = ((GeometryExpression) filter).geometry;
        }
        return result;
    }

    /**
     * 返回该实例的一个 PropertyName 实例。  getPropertyName get 属性。
     *
     * @return 一个 PropertyName 实例。
     */
    public PropertyName getPropertyName() {

        PropertyName result = null;
        Filter filter = getSubExpression(0);
        if (filter instanceof PropertyName) {
            result = (PropertyName) filter;
        }
        return result;
    }

    /**
     * 设置子表达式。
     *
     * @param i          子表达式索引。
     * @param expression 子表达式。
     */
    @Override
    public final void setSubExpression( int i, Filter expression ) {

        // Slot 0 accepts only a PropertyName, and a null there throws too; other slots take any
        // value. The method is final so subclasses cannot bypass this.
        if ((i == 0) && (!(expression instanceof PropertyName))) {
            throw new IllegalArgumentException();
        }
        super.setSubExpression(i, expression);

    }

}
