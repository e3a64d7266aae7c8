/*
 * Describes which cache to clear: the map name, an area, a set of scales, the picture width and
 * height, free-form custom parameters, and a comma-separated list of strategy class names. The
 * default constructor sets both picture dimensions to -1. The copy constructor gives the copy its
 * own scale array and bounds. equals and hashCode compare all seven fields, and they compare the
 * scale arrays element by element.
 */
package com.torrerio.services.components.commontypes;

import com.torrerio.services.util.ResourceManager;

import java.io.Serializable;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

public class ClearCacheParam implements Serializable {

    private static final long serialVersionUID = 1L;

    private static final ResourceManager RESOURCE = ResourceManager.getCommontypesResource();

    /**
     * 要清除合法的地图名称。
     */
    public String mapName;

    /**
     * 需要清除的缓存区域。
     */
    public Rectangle2D bounds;

    /**
     * 需要清除的缓存比例。
     */
    public double[] mapScales;

    /**
     * 清除缓存图片的宽度。
     */
    public int picWidth;

    /**
     * 清除缓存图片的高度
     */
    public int picHeight;

    /**
     * 自定义的参数，用于控制缓存的用户自定义的一些参数。
     */
    public String customParams;

    /**
     * 清除缓存方式类型,当前有:UGC_Type_PNG("com.torrerio.services.utility.CacheStrategy");
     * 多个清缓方式使用逗号隔开如:<br/>
     * "com.torrerio.services.utility.CacheStrategy,com.foo.bar.strategy1"
     *
     */
    public String cacheMode = "com.torrerio.services.utility.CacheStrategy";

    public ClearCacheParam() {
        // Both dimensions start at -1 rather than Java's default of 0. The copy constructor takes
        // the source's values instead.
        picWidth = -1;
        picHeight = -1;
    }

    /**
     * 拷贝构造函数
     * 
     * @param source
     */
    public ClearCacheParam(ClearCacheParam source) {
        // A null source is rejected with an IllegalArgumentException, using the shared
        // "constructor.argument.null" message.
        if (source == null) {
            throw new IllegalArgumentException(RESOURCE.getMessage("constructor.argument.null",
                    ClearCacheParam.class.getName()));
        }
        this.mapName = source.mapName;

        if (source.mapScales != null) {
            // The element-by-element copy gives the new object its own array. Example: {1000.0,
            // 5000.0} becomes a new array of length 2 with the same values. A null array stays
            // null.
            this.mapScales = new double[source.mapScales.length];

            for (int i = 0; i < source.mapScales.length; i++) {
                this.mapScales[i] = source.mapScales[i];
            }
        }

        if (source.bounds != null) {
            // The Rectangle2D copy constructor keeps the bounds object from being shared with the
            // source.
            this.bounds = new Rectangle2D(source.bounds);
        }

        // Strings cannot be changed in place, so assignment is enough for customParams and
        // cacheMode.
        this.customParams = source.customParams;

        this.cacheMode = source.cacheMode;

        this.picWidth = source.picWidth;

        this.picHeight = source.picHeight;
    }

    @Override
    public int hashCode()

    {
        // HashCodeBuilder hashes a double[] by its elements, which matches the element-by-element
        // array comparison in equals. The seeds 1 and 3 are odd, as HashCodeBuilder requires.
        HashCodeBuilder codeBuilder = new HashCodeBuilder(1, 3);

        return codeBuilder.append(this.mapName).append(this.bounds).append(this.mapScales).append(this.picHeight)
                .append(this.picWidth).append(this.customParams).append(this.cacheMode).toHashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }

        if (obj == this) {
            return true;
        }

        // instanceof also accepts subclasses of this class.
        if (!(obj instanceof ClearCacheParam)) {
            return false;
        }

        ClearCacheParam rhs = (ClearCacheParam) obj;
        EqualsBuilder equalsBuilder = new EqualsBuilder();

        // EqualsBuilder compares the length and each element of the two double[] arrays, so two
        // separate arrays holding the same scales count as equal.
        return equalsBuilder.append(this.mapName, rhs.mapName).append(this.bounds, rhs.bounds)
                .append(this.mapScales, rhs.mapScales).append(this.picHeight, rhs.picHeight)
                .append(this.picWidth, rhs.picWidth)
                .append(this.customParams, rhs.customParams).append(this.cacheMode, rhs.cacheMode).isEquals();
    }
}
