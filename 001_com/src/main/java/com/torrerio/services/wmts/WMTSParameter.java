/*
 * Holds the view settings used for WMTS output as one serializable value: viewer, bounds,
 * projection, scale, DPI, scale limits, name and center. Two static factories copy the same
 * fourteen fields from an ImageServiceParameter or a MapParameter. When the source is null, they
 * throw the matching component exception with a localized illegal-argument message. Assignment
 * copies references, so the result shares its rectangles, arrays and other objects with the
 * source. hashCode and equals both cover all fourteen fields, so equal instances hash alike.
 */
package com.torrerio.services.wmts;

import com.torrerio.services.components.ImageException;
import com.torrerio.services.components.MapException;
import com.torrerio.services.components.commontypes.ImageServiceParameter;
import com.torrerio.services.components.commontypes.MapParameter;
import com.torrerio.services.components.commontypes.Point2D;
import com.torrerio.services.components.commontypes.PrjCoordSys;
import com.torrerio.services.components.commontypes.Rectangle;
import com.torrerio.services.components.commontypes.Rectangle2D;
import com.torrerio.services.resource.WMTSResource;
import com.torrerio.services.util.TypedResourceManager;

import java.io.Serializable;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class WMTSParameter implements Serializable
{
    /**
     * Used only to build the illegal-argument messages thrown by the two factories.
     */
    private static final TypedResourceManager<WMTSResource> res = new TypedResourceManager<WMTSResource>(WMTSResource.class);
    /**
     * Changing this value makes previously serialized instances fail to deserialize.
     */
    private static final long serialVersionUID = 4066768378845158031L;
    public Rectangle viewer;
    public PrjCoordSys prjCoordSys;
    public Rectangle2D bounds;
    public double scale;
    public boolean returnImage;
    public boolean visibleScalesEnabled;
    /**
     * Shared with the source parameter rather than copied, so changes made through either object
     * are visible in both.
     */
    public double[] visibleScales; 
    public double dpi;
    public double maxScale;
    public double minScale;
    public String name;
    public boolean dynamicProjection;
    public Rectangle2D viewBounds;
    public Point2D center;
    
    /**
     * The argument name reported in the message is "imageServiceParameter", and the failure is an
     * ImageException.
     */
    public static WMTSParameter getImageWMTSParameter(ImageServiceParameter parameter)throws ImageException
    {
		if (parameter == null)
        {
            throw new ImageException(res.getMessage(WMTSResource.WMTSRESOURCE_ILLEGALARGUMENT, "imageServiceParameter"));
        }
		WMTSParameter imageOGCParam = new WMTSParameter();
		imageOGCParam.viewer = parameter.viewer;
		imageOGCParam.bounds = parameter.bounds;
		imageOGCParam.prjCoordSys = parameter.prjCoordSys;
		imageOGCParam.scale = parameter.scale;
		imageOGCParam.returnImage = parameter.returnImage;
		imageOGCParam.visibleScalesEnabled = parameter.visibleScalesEnabled;
		imageOGCParam.visibleScales = parameter.visibleScales;
		imageOGCParam.dpi = parameter.dpi;
		imageOGCParam.maxScale = parameter.maxScale;
		imageOGCParam.minScale =parameter. minScale;
		imageOGCParam.name = parameter.name;
		imageOGCParam.dynamicProjection =parameter.dynamicProjection;
		imageOGCParam.viewBounds = parameter.viewBounds;
		imageOGCParam.center = parameter.center;
		return imageOGCParam ;
    }

    /**
     * Mirrors the image factory field for field, but it reports "mapParameter" and throws
     * MapException.
     */
    public static WMTSParameter getMapWMTSParameter(MapParameter mapParameter) throws MapException
    {
        if (mapParameter == null)
        {
            throw new MapException(res.getMessage(WMTSResource.WMTSRESOURCE_ILLEGALARGUMENT, "mapParameter"));
        }
        WMTSParameter ogcParam = new WMTSParameter();
        ogcParam.viewer = mapParameter.viewer;
        ogcParam.bounds = mapParameter.bounds;
        ogcParam.prjCoordSys = mapParameter.prjCoordSys;
        ogcParam.scale = mapParameter.scale;
        ogcParam.returnImage = mapParameter.returnImage;
        ogcParam.visibleScalesEnabled = mapParameter.visibleScalesEnabled;
        ogcParam.visibleScales = mapParameter.visibleScales;
        ogcParam.dpi = mapParameter.dpi;
        ogcParam.maxScale = mapParameter.maxScale;
        ogcParam.minScale = mapParameter.minScale;
        ogcParam.name = mapParameter.name;
        ogcParam.dynamicProjection = mapParameter.dynamicProjection;
        ogcParam.viewBounds = mapParameter.viewBounds;
        ogcParam.center = mapParameter.center;

        return ogcParam;
    }

    /**
     * 返回对象的哈希值。
     * 
     * @return 对象的哈希值。
     * @see Object#hashCode()
     * @see java.util.Hashtable
     */
    @Override
    public int hashCode()
    {
        // HashCodeBuilder requires an odd initial value and an odd multiplier, and both 321 and
        // 323 are odd; an even number would throw IllegalArgumentException.
        HashCodeBuilder hb = new HashCodeBuilder(321, 323);
        hb.append(this.viewer);
        hb.append(this.bounds);
        hb.append(this.prjCoordSys);
        hb.append(this.scale);
        hb.append(this.returnImage);
        hb.append(this.visibleScalesEnabled);
        // HashCodeBuilder hashes an array element by element. Two separate arrays such as {1000.0,
        // 2000.0} therefore contribute the same value, which matches the array comparison done in
        // equals.
        hb.append(this.visibleScales);
        hb.append(this.dpi);
        hb.append(this.maxScale);
        hb.append(this.minScale);
        hb.append(this.name);
        hb.append(this.dynamicProjection);
        hb.append(this.viewBounds);
        hb.append(this.center);
        return hb.toHashCode();
    }

    /**
     * 判断对象是否与本类的实例相等。
     * <p>
     * 在判断对象的时候会使用到对象值的内容相等的概念，若对象属性的值不为 <code>null</code> 而判断的对象对应的属性值为 <code>null</code>，
     * 称两个对象不相等。若对象属性的值为 <code>null</code> 而判断的对象对应的属性值为 <code>null</code>，或者对象属性的值不为
     * <code>null</code> 而判断的对象对应的属性值不为 <code>null</code>，而且两者相等，（即各个属性值的内容相等），称两个对象相等。
     * </p>
     * 
     * @param obj 要判断的对象。
     * @return 若要判断的对象与本类相等，则返回 <code>true</code>，否则返回
     *         <code>false</code>。
     * @see Object#equals(Object)
     * @see #hashCode()
     * @see java.util.Map
     */
    @Override
    public boolean equals(Object obj)
    {
        if (obj == null)
        {
            return false;
        }
        if (obj == this)
        {
            return true;
        }
        // The instanceof check also accepts subclasses of this class.
        if (!(obj instanceof WMTSParameter))
        {
            return false;
        }
        WMTSParameter castOther = (WMTSParameter)obj;
        // EqualsBuilder compares doubles through their long bit patterns, so NaN equals NaN while
        // 0.0 and -0.0 differ. It compares arrays element by element, so two distinct
        // visibleScales arrays with the same contents count as equal.
        return new EqualsBuilder()
                .append(this.viewer, castOther.viewer)
                .append(this.bounds, castOther.bounds)
                .append(this.prjCoordSys, castOther.prjCoordSys)
                .append(this.scale, castOther.scale)
                .append(this.returnImage, castOther.returnImage)
                .append(this.visibleScalesEnabled, castOther.visibleScalesEnabled)
                .append(this.viewBounds, castOther.viewBounds)
                .append(this.bounds, castOther.bounds)
                .append(this.viewer, castOther.viewer)
                .append(this.returnImage, castOther.returnImage)
                .append(this.visibleScales, castOther.visibleScales)
                .append(this.dpi, castOther.dpi)
                .append(this.maxScale, castOther.maxScale)
                .append(this.minScale, castOther.minScale)
                .append(this.name, castOther.name)
                .append(this.dynamicProjection, castOther.dynamicProjection)
                .append(this.viewBounds, castOther.viewBounds)
                .append(this.center, castOther.center)
                .isEquals();
    }

}
