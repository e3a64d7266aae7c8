package com.torrerio.services.components.commontypes;

import com.torrerio.services.util.ResourceManager;

import java.io.Serializable;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * 空间分析结果为几何对象时的设置类。 包括属性为表达式的缓冲区分析、属性为表达式的叠加分析、整区联合叠加、等距离缓冲区分析、多级缓冲区分析。
 * 
 */
public class GeometrySpatialAnalystResultSetting implements Serializable {

    private static final long serialVersionUID = 1L;

    private final static ResourceManager resource = ResourceManager.getCommontypesResource();
    
    /**
     * @brief 是否返回空间分析对象，即返回 {@link Geometry} 对象。默认为 true 。    
     * 
     * 获取设置空间分析后的结果是否返回 {@link Geometry} 对象。
     * 若不返回，则 {@link GeometrySpatialAnalystResult#resultGeometry} 值为 null。
     * 可以通过设置 {@link GeometrySpatialAnalystResultSetting#returnImage} 值 true 返回空间分析对象的影像信息。
     * 但若 {@link GeometrySpatialAnalystResultSetting#returnImage} 也为 false，
     * 则 {@link GeometrySpatialAnalystResultSetting#returnGeometry} 不能也为 false 。
     * 
     * @see GeometrySpatialAnalystResultSetting#returnImage
     */
    public boolean returnGeometry = true;

    /**
     * @brief 是否返回设置为影像的空间分析结果，默认为 false。
     * 
     * 获取设置空间分析后的结果是否返回设置的影像信息。
     * 若设置为 true，为此指定影像的显示信息。
     * 若不返回，则 {@link GeometrySpatialAnalystResult#image} 值为 null。
     * 但若 {@link GeometrySpatialAnalystResultSetting#returnGeometry} 也为 false，
     * 则 {@link GeometrySpatialAnalystResultSetting#returnImage} 不能也为 false 。
     * 
     * @see GeometrySpatialAnalystResultSetting#returnGeometry
     */
    public boolean returnImage;

    /**
     * @brief 返回影像的参数设置，默认为 null。    
     * 
     * 获取设置当 {@link GeometrySpatialAnalystResultSetting#returnImage} 为 true 时，为当前空间分析对象分配影像结果对应的影像参数。
     * 
     * @see GeometrySpatialAnalystResultSetting#returnImage
     */
    public ImageParameter imageParameter;

    /**
     * @brief 返回影像的结果设置，默认为 null。   
     * 
     * 获取设置当 {@link GeometrySpatialAnalystResultSetting#returnImage} 为 true 时，
     * 用于为其提供支持 SuperMapiServer 的影像结果输出设置。
     * 
     * @see GeometrySpatialAnalystResultSetting#returnImage
     */
    public ImageOutputOption imageOutputOption;

    /**
     * 默认构造函数。
     */
    public GeometrySpatialAnalystResultSetting() {
    }

    /**
     * 复制构造函数。
     * 
     * @param setting 复制源。
     * @exception IllegalArgumentException 当复制源为<code>null</code>时，抛出。
     */
    public GeometrySpatialAnalystResultSetting(GeometrySpatialAnalystResultSetting setting) {
        // A null source is rejected before any field is read.
        if (setting == null) {
            throw new IllegalArgumentException(resource.getMessage("constructor.argument.null",
                    GeometrySpatialAnalystResultSetting.class.getName()));
        }
        // The two flags are copied as given, so a source with both flags false produces a copy
        // with both flags false as well.
        this.returnGeometry = setting.returnGeometry;
        this.returnImage = setting.returnImage;
        // The image parameter and output option are deep-copied, so later edits to the copy's
        // nested objects never reach the source.
        if (setting.imageParameter != null) {
            this.imageParameter = new ImageParameter(setting.imageParameter);
        }
        if (setting.imageOutputOption != null) {
            this.imageOutputOption = new ImageOutputOption(setting.imageOutputOption);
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
        return o == this || preEqual(o) && equalTo(o);
    }

    private boolean preEqual(Object o) {
        // The superclass is Object, so this is always true and equality rests only on equalTo;
        // Object.equals would reduce it to identity.
        return GeometrySpatialAnalystResultSetting.class.getSuperclass().equals(Object.class) || super.equals(o);
    }

    private boolean equalTo(Object o) {
        GeometrySpatialAnalystResultSetting settings = null;
        if (!(o instanceof GeometrySpatialAnalystResultSetting)) {
            return false;
        }
        settings = (GeometrySpatialAnalystResultSetting) o;
        EqualsBuilder builder = new EqualsBuilder();
        // Compares the same four fields that hashCode uses, in the same order; a field added to
        // one method must be added to the other.
        builder.append(this.returnGeometry, settings.returnGeometry);
        builder.append(this.returnImage, settings.returnImage);
        builder.append(this.imageParameter, settings.imageParameter);
        builder.append(this.imageOutputOption, settings.imageOutputOption);
        return builder.isEquals();
    }

    /**
     * 重写的 hashCode 方法
     * 
     * @return 对象的散列值。
     */
    @Override
    public int hashCode() {
        HashCodeBuilder builder = new HashCodeBuilder(1403, 1405);
        builder.append(this.returnGeometry);
        builder.append(this.returnImage);
        builder.append(this.imageParameter);
        builder.append(this.imageOutputOption);
        return builder.toHashCode();
    }
}
