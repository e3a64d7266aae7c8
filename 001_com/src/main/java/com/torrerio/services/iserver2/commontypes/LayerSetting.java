/*
 * Base type for a layer's data settings, holding only the type tag that Layer's copy constructor
 * reads to pick the matching subclass. New instances start UNDEFINED, the copy constructor copies
 * the tag, and equals and hashCode look at the tag alone.
 */
package com.torrerio.services.iserver2.commontypes;

import com.torrerio.services.resource.IServer2Resource;
import com.torrerio.services.util.ResourceManager;

import java.io.Serializable;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * LayerSetting 为图层设置的基类，记录图层的数据类型。
 */
class LayerSetting implements Serializable {
    /**
     * 序列化版本号
     */
    private static final long serialVersionUID = 1L;

    /**
     * 资源管理对象
     */
    private static ResourceManager resource = new ResourceManager("resource/IServer2");

    /**
     * 图层类型。
     */
    public LayerSettingType layerSettingType;

    /**
     * 图层设置基类构造函数。
     */
    protected LayerSetting() {
        // The constructor is protected, so outside this package only subclasses can create a bare
        // setting; LayerCollection uses it from within the same package.
        this.layerSettingType = LayerSettingType.UNDEFINED;
    }

    /**
     * 图层设置基类构造函数。
     *
     * @param layerSetting 表示要克隆的图层设置，可以为 LayerSetting 类型，也可以是 LayerSetting 的子类。
     */
    public LayerSetting(LayerSetting layerSetting) {
        if (layerSetting == null) {
            throw new IllegalArgumentException(resource
                    .getMessage(IServer2Resource.LAYERSETTING_CONSTRUCTOR_ARGUMENT_NULL));
        }
        // Only the tag is copied, so passing a subclass here yields a plain LayerSetting without
        // that subclass's data.
        this.layerSettingType = layerSetting.layerSettingType;
    }

    /**
     * 比较两个展示信息对象的内容是否完全相等。
     *
     * @param object 用于与之比较的 Object 对象。
     * @return 判断结果。
     */
    public boolean equals(Object object) {
        if (object == null) {
            return false;
        }
        if (object == this) {
            return true;
        }

        if (!(object instanceof LayerSetting)) {
            return false;
        }

        LayerSetting otherItem = ( LayerSetting ) object;

        // 逐属性比较
        return new EqualsBuilder().append(layerSettingType, otherItem.layerSettingType).isEquals();
    }

    /**
     * 获取对象的哈希值
     *
     * @return int 类型哈希值
     */
    public int hashCode() {
        // A null tag leaves the hash at the builder's starting value; otherwise the tag's name is
        // hashed.
        HashCodeBuilder hashCodeBuilder = (new HashCodeBuilder(2813, 2815));
        if (layerSettingType != null) {
            hashCodeBuilder.append(layerSettingType.getName());
        }
        return hashCodeBuilder.toHashCode();
    }
}
