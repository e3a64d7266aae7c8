/*
 * Base setting that holds only layerSettingType, which defaults to UNDEFINED. The copy constructor
 * copies the type and throws IllegalArgumentException for a null source. Equality and hashing
 * depend on the type alone.
 */
package com.torrerio.services.commontypes;

import java.io.Serializable;

/**
 <p>表示图层的描述信息。</p> LayerSetting 类是所有图层的描述信息类的基类，它本身只包含了图层类别的描述信息。
*/
public class LayerSetting implements Serializable
{

    protected LayerSetting()
    {
        layerSettingType = LayerSettingType.UNDEFINED;
    }

    public LayerSetting(LayerSetting layerSetting)
    {
        layerSettingType = LayerSettingType.UNDEFINED;
        if (layerSetting == null)
        {
            throw new IllegalArgumentException("\u4E0D\u80FD\u7528\u7A7A\u5BF9\u8C61\u6784\u9020LayerSetting");
        } else
        {
            layerSettingType = layerSetting.layerSettingType;
            return;
        }
    }

    /**
     * Equal when both types are null, or when this type is non-null and equals the other's; a null
     * or non-LayerSetting argument gives false.
     */
    public boolean equals(Object obj)
    {
        if(obj != null && obj instanceof LayerSetting)
        {
            LayerSetting setting = (LayerSetting)obj;
            if(setting.layerSettingType == null && layerSettingType == null)
                return true;
            else if(layerSettingType != null && layerSettingType.equals(setting.layerSettingType))
                return true;
            else
                return false;
        } else
        {
            return false;
        }
    }

    /**
     * Hashes the text from the type's getName(), or an empty buffer's text when the type is null.
     */
    public int hashCode()
    {
        StringBuffer hashStr;
        hashStr = new StringBuffer("");
        if (layerSettingType != null)
            hashStr.append(layerSettingType.getName());
        return hashStr.toString().hashCode();
    }

	/**
	 * 图层的数据源类型，见 {@link LayerSettingType}。
	 */
	public LayerSettingType layerSettingType;
}
