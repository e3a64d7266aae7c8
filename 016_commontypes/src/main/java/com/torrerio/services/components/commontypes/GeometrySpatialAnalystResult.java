package com.torrerio.services.components.commontypes;

import com.torrerio.services.util.ResourceManager;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * 以 Geometry 的形式输出空间分析的结果。
 * 该类继承自 {@link SpatialAnalystResult} 类，除继承所有公共可用属性外，该类的实例在空间分析（属性为表达式的缓冲区分析、
 * 属性为表达式的叠加分析、整区联合叠加、等距离缓冲区分析、多级缓冲区分析）时，可用于返回包含分析结果的 {@link Geometry} 对象。在执行这
 * 类型分析操作时，操作返回的结果在对应空间分析类的 getResult 方法中。
 *
 */
public class GeometrySpatialAnalystResult extends SpatialAnalystResult {

    private static final long serialVersionUID = 1L;

    private final static ResourceManager resource = ResourceManager.getCommontypesResource();
    
    /**
     * @brief 包含空间对象的 {@link Geometry} 对象，默认为 null。
     * 
     * 获取设置包含空间对象的 {@link Geometry} 对象。
     */
    public Geometry resultGeometry;
    
    /**
     * @brief 返回的影像结果，默认为 null。    
     * 
     * 获取设置返回的影像结果。
     * 当 {@link GeometrySpatialAnalystResultSetting#returnImage} 为 false 时，即不需要返回影像结果，
     * {@link GeometrySpatialAnalystResult#image} 也为 null，即使 true 。
     * 
     * @see GeometrySpatialAnalystResultSetting#returnImage
     */
    public ImageResult image;

    /**
     * 默认构造函数。
     */
    public GeometrySpatialAnalystResult() {
    }

    /**
     * 复制构造函数。
     * 
     * @param result 复制源。
     * @exception IllegalArgumentException 当复制源为<code>null</code>时，抛出。
     */
    public GeometrySpatialAnalystResult(GeometrySpatialAnalystResult result) {
        // A null source is rejected up front, so every later read of the source's fields can
        // assume it is non-null.
        if (result == null) {
            throw new IllegalArgumentException(resource.getMessage("constructor.argument.null",
                    GeometrySpatialAnalystResult.class.getName()));
        }
        // Geometry and image are deep-copied through their own copy constructors, while message is
        // shared, so changing the copy's geometry never touches the source.
        if (result.resultGeometry != null) {
            this.resultGeometry = new Geometry(result.resultGeometry);
        }
        this.succeed = result.succeed;
        this.message = result.message;
        if (result.image != null) {
            this.image = new ImageResult(result.image);
        }
    }

    /**
     * 重写的 equals 方法。
     * 
     * @param o 待比较的对象。
     * @return 如果相等，返回 true，否则返回 false。
     */
    @Override
    public boolean equals(Object o) {
        // Identity short-circuits first; otherwise the superclass check must pass before the
        // field-by-field comparison runs.
        return o == this || preEqual(o) && equalTo(o);
    }

    /**
     * 重写的 hashCode 方法
     * 
     * @return 对象的散列值。
     */
    @Override
    public int hashCode() {
        // Hashes the same four fields that equalTo compares, so equal results always get equal
        // hash codes; keep the two lists in step.
        HashCodeBuilder builder = new HashCodeBuilder(1409, 1411);
        builder.append(this.resultGeometry);
        builder.append(this.succeed);
        builder.append(this.message);
        builder.append(this.image);
        return builder.toHashCode();
    }

    private boolean preEqual(Object o) {
        // The superclass is not Object, so this always delegates to super.equals, and both levels
        // must agree for the objects to be equal.
        return GeometrySpatialAnalystResult.class.getSuperclass().equals(Object.class) || super.equals(o);
    }

    private boolean equalTo(Object o) {
        GeometrySpatialAnalystResult settings = null;
        if (!(o instanceof GeometrySpatialAnalystResult)) {
            return false;
        }
        settings = (GeometrySpatialAnalystResult) o;
        EqualsBuilder builder = new EqualsBuilder();
        // succeed and message come from the superclass but are compared here too, so a
        // subclass-level change to them still counts.
        builder.append(this.resultGeometry, settings.resultGeometry);
        builder.append(this.succeed, settings.succeed);
        builder.append(this.message, settings.message);
        builder.append(this.image, settings.image);
        return builder.isEquals();
    }

}
