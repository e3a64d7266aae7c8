/*
 * Carries a feature-info query: the output format, query area, target image size, feature count,
 * screen pixel x and y, and custom parameters. The format defaults to
 * "application/vnd.ogc.wms_xml" and the feature count to 1. equals and hashCode use only
 * infoFormat, featureCount, x, y and customParameters. Two queries that differ only in bounds,
 * width or height therefore compare equal and hash alike. The superclass is Object, so the
 * superclass steps in both methods contribute nothing.
 */
package com.torrerio.services.wmts;

import com.torrerio.services.components.commontypes.Rectangle2D;

import java.io.Serializable;
import java.util.Map;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

public class WMTSQueryParameter implements Serializable
{
	/**
	 * 类的版本标识。
	 */
	private static final long serialVersionUID = -7341978890269940516L;
	public String infoFormat = "application/vnd.ogc.wms_xml"; //渲染格式
	public Rectangle2D bounds; //要查询的区域
	public int width; //目标图象宽度
	public int height; //目标图象高度
	public int featureCount = 1; //返回查询信息的个数

	// 屏幕坐标系
	public int x;
	public int y;

    /**
    * 用户自定义参数
    */
	public Map<?, ?> customParameters;

    /**
     * 返回对象的哈希值。
     * <p>
     * 重写当前类的 <code>hashCode()</code>方法。父类不是 <code>Object</code> 时先加入 <code>super.hashCode()</code>
     * 的值，然后再对对应的属性与素数的乘积的和进行重构。
     * </p>
     * 
     * @return 返回对象的哈希值。
     * @see com.torrerio.services.components.commontypes.Point2D#hashCode()
     * @see com.torrerio.services.components.commontypes.Rectangle2D#hashCode()
     */
    @Override
    public int hashCode()
    {
        // Both 1209 and 1211 are odd, which HashCodeBuilder requires.
        HashCodeBuilder hb = new HashCodeBuilder(1209, 1211);
        // 与 preEqual 一致：父类为 Object 时不参与计算
        if (!WMTSQueryParameter.class.getSuperclass().equals(Object.class))
        {
            hb.append(super.hashCode());
        }
        hb.append(infoFormat);
        hb.append(featureCount);
        hb.append(x);
        hb.append(y);
        // The custom map contributes its own hashCode; a null map contributes a fixed value.
        hb.append(customParameters);
        return hb.toHashCode();
    }

    /**
     * 判断当前类是否与指定的对象相等。
     * <p>
     * 对当前类所有属性是否值相等进行判断，只有所有属性的值都相等的情况下，才称两个类是相等的。
     * </p>
     * 
     * @param p_ojbToEqual 要比较的对象。
     * @return 如果要比较的对象与当前属性类每个属性值都相等，则返回 true，
     *         否则返回 false。
     * @see com.torrerio.services.components.commontypes.Rectangle2D#equals(Object)
     * @see com.torrerio.services.components.commontypes.Rectangle2D#hashCode()
     * @see java.util.Hashtable
     */
    @Override
    public boolean equals(Object p_ojbToEqual)
    {
        boolean result = false;
        if (p_ojbToEqual == this)
        {
            result = true;
        }
        else if (preEqual(p_ojbToEqual))
        {
            result = equalTo(p_ojbToEqual);
        }
        return result;
    }
    private boolean preEqual(Object p_ojbToEqual)
    {
        return WMTSQueryParameter.class.getSuperclass().equals(Object.class)
               || super.equals(p_ojbToEqual);
    }
    private boolean equalTo(Object p_ojbToEqual)
    {
        boolean result = false;
        WMTSQueryParameter beToEqual = null;
        // Objects that are not WMTSQueryParameter instances, including null, give false.
        if (p_ojbToEqual instanceof WMTSQueryParameter)
        {
            beToEqual = (WMTSQueryParameter)p_ojbToEqual;
        }
        else
        {
            return result;
        }

        EqualsBuilder eb = new EqualsBuilder();
        eb.append(infoFormat, beToEqual.infoFormat);
        eb.append(featureCount, beToEqual.featureCount);
        eb.append(x, beToEqual.x);
        eb.append(y, beToEqual.y);
        eb.append(customParameters, beToEqual.customParameters);
        result = eb.isEquals();
        return result;
    }
}
