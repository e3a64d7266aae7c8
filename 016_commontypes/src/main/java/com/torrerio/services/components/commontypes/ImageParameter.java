/*
 * Describes the map extent, viewport, centre, scale, projection and style used to render an image.
 * The copy constructor builds a separate copy of each non-null member through that member's own
 * copy constructor. equals and hashCode work over the same six fields. equals is split into a
 * superclass gate and a field comparison.
 */
package com.torrerio.services.components.commontypes;

import com.torrerio.services.util.ResourceManager;

import java.io.Serializable;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * 输出影像结果的影像参数设置类。 
 * 包括输出影像的地图范围、影像显示大小等。<br />
 * 该类的实例在打印数据、图层搜索结果或地图空间操作等返回影像结果时使用，在打印、搜索以及空间操作请求中为其指定地图数据参数。
 */
public class ImageParameter implements Serializable {

    private static final long serialVersionUID = 1L;
    
    private final static ResourceManager resource = ResourceManager.getCommontypesResource();
    
    /**
     * @brief 生成当前影像的地图范围，默认为 null。 
     * 
     * 返回或设置生成当前影像的地图范围。
     */
    public Rectangle2D bounds;
    
    /**
     * @brief 影像输出窗口，默认为 null。 
     * 
     * 返回或设置显示影像的窗口。
     */
    public Rectangle viewer;
    
    /**
     * @brief 生成当前影像的中心点坐标，默认为 null   
     * 
     * 返回或设置生成返回影像的中心点坐标。
     */
    public Point2D center;
    
    /**
     * @brief 生成影像的比例尺，默认为 0。   
     * 
     * 获取或者设置生成当前影像的比例尺。
     */
    public double scale;
    
    /**
     * @brief 生成影像的投影坐标系统。   
     * 
     * 获取或设置生成当前影像的投影坐标系统。
     */
    public PrjCoordSys prjCoordSys;
    
    /**
     * @brief 输出影像的风格，默认为 null。   
     * 
     * 获取或设置影像的风格 Style
     */
    public Style style;
    
    /**
     * 默认构造函数。
     */
    public ImageParameter() {
    }
    
    /**
     * 复制构造函数。
     * 
     * @param parameter 复制源。
     * @exception IllegalArgumentException 当复制源为<code>null</code>时，抛出。
     */
    public ImageParameter(ImageParameter parameter) {
        // A null source is rejected with the message the resource manager gives for the
        // constructor.argument.null key and this class name.
        if (parameter == null) {
            throw new IllegalArgumentException(resource.getMessage("constructor.argument.null",
                    ImageParameter.class.getName()));
        }
        if (parameter.bounds != null) {
            this.bounds = new Rectangle2D(parameter.bounds);
        }
        if (parameter.viewer != null) {
            this.viewer = new Rectangle(parameter.viewer);
        }
        if (parameter.center != null) {
            this.center = new Point2D(parameter.center);
        }
        // scale is a primitive and copies by value; 0 is its default.
        this.scale = parameter.scale;
        if (parameter.prjCoordSys != null) {
            this.prjCoordSys = new PrjCoordSys(parameter.prjCoordSys);
        }
        if (parameter.style != null) {
            this.style = new Style(parameter.style);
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
        // The superclass is Object, so this is always true and Object's identity equality is never
        // consulted. The decision rests on equalTo.
        return ImageParameter.class.getSuperclass().equals(Object.class) || super.equals(o);
    }

    private boolean equalTo(Object o) {
        ImageParameter settings = null;
        // instanceof also rejects null, so equals(null) returns false.
        if (!(o instanceof ImageParameter)) {
            return false;
        }
        settings = (ImageParameter) o;
        EqualsBuilder builder = new EqualsBuilder();
        builder.append(this.bounds, settings.bounds);
        builder.append(this.viewer, settings.viewer);
        builder.append(this.center, settings.center);
        // Doubles are compared through their bit patterns, so NaN matches NaN while 0.0 and -0.0
        // differ.
        builder.append(this.scale, settings.scale);
        builder.append(this.prjCoordSys, settings.prjCoordSys);
        builder.append(this.style, settings.style);
        return builder.isEquals();    
    }
    
    /**
     * 重写的 hashCode 方法。
     * 
     * @return 对象的散列值。
     */
    @Override
    public int hashCode() {
        // The same six fields as equalTo go in, so objects that compare equal produce the same
        // hash.
        HashCodeBuilder builder = new HashCodeBuilder(1255, 1257);
        builder.append(this.bounds);
        builder.append(this.viewer);
        builder.append(this.center);
        builder.append(this.scale);
        builder.append(this.prjCoordSys);
        builder.append(this.style);
        
        return builder.toHashCode();    
    }
}
