/*
 * Holds one map layer's display properties as public fields, plus a private LayerSetting that says
 * where the layer's data comes from. New instances start visible with opaqueRate 100. The copy
 * constructor copies every field and builds a new setting through the copy constructor of the
 * subclass that the source's layerSettingType names, so the copy never shares its setting object
 * with the source. equals and hashCode cover the same thirteen fields, the setting included.
 * isHavingValidDatasetInfo reads the setting only when it is a SuperMapLayerSetting.
 */
package com.torrerio.services.iserver2.commontypes;

import com.torrerio.services.resource.IServer2Resource;
import com.torrerio.services.util.ResourceManager;

import java.io.Serializable;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

class Layer implements Serializable {

    /**
     * 序列化版本号
     */
    private static final long serialVersionUID = 1L;

    /**
     * 资源管理对象
     */
    private static ResourceManager resource = new ResourceManager("resource/IServer2");

    /**
     * 图层名称。
     */
    public String name;

    /**
     * 图层标题。
     */
    public String caption;

    /**
     * 图层的描述信息。
     */
    public String description;

    /**
     * 图层是否可见。
     */
    public boolean visible;

    /**
     * 图层是否可查询
     */
    public boolean queryable;

    /**
     * 图层最小可见比例尺。
     */
    public double minScale;

    /**
     * 图层最大可见比例尺。
     */
    public double maxScale;

    /**
     * 图层显示过滤条件。
     */
    public String displayFilter;

    /**
     * 图层的透明度。
     */
    public int opaqueRate;

    /**
     * 标识图层符号是否随图层一起缩放。
     */
    public boolean isSymbolScalable;

    /**
     * 地理数据的可显示范围的最小外接矩形（在当前坐标系下为矩形的宽或高）的图上长度。
     */
    public double minVisibleGeometrySize;

    /**
     * 指定地图窗口比例尺的基准值。
     */
    public double symbolScale;

    /**
     * 图层设置基类。
     */
    private LayerSetting layerSetting;

    /**
     * 图层信息构造函数。
     */
    protected Layer() {
        // This form leaves layerSetting null; only subclasses and code in this package can call
        // it.
        visible = true;
        opaqueRate = 100;
    }

    /**
     * 图层信息构造函数。
     *
     * @param layerSetting 图层设置基类
     */
    public Layer(LayerSetting layerSetting) {
        // A null setting is rejected, so a layer built this way always has one. All other fields
        // keep Java defaults, such as a null name and scales of 0.
        if (layerSetting == null) {
            throw new IllegalArgumentException(resource
                    .getMessage(IServer2Resource.LAYER_CONSTRUCTORBYLAYERSETTINGT_ARGUMENT_NULL));
        }
        this.visible = true;
        // The setting object is stored, not copied, so later changes made through either reference
        // are seen by both.
        this.layerSetting = layerSetting;
        this.opaqueRate = 100;
    }

    /**
     * 图层信息构造函数。
     *
     * @param layer 表示要克隆的图层信息
     */
    public Layer(Layer layer) {
        if (layer == null) {
            throw new IllegalArgumentException(resource
                    .getMessage(IServer2Resource.LAYER_CONSTRUCTORBYLAYER_ARGUMENT_NULL));
        }

        this.name = layer.name;//图层名称 
        this.caption = layer.caption;//图层标题 
        this.description = layer.description;//图层描述 
        this.visible = layer.visible;//图层是否显示 
        this.queryable = layer.queryable;//图层是否可查 
        this.displayFilter = layer.displayFilter;//图层显示过滤条件 
        this.maxScale = layer.maxScale;//图层最大可见比例尺
        this.minScale = layer.minScale;//图层最小可见比例尺 
        this.opaqueRate = layer.opaqueRate;//图层透明度 
        this.isSymbolScalable = layer.isSymbolScalable;//是否随图层缩放 
        this.minVisibleGeometrySize = layer.minVisibleGeometrySize;//最小可见几何对象尺寸 
        this.symbolScale = layer.symbolScale;//参考比例尺

        // A source with no setting yields a copy with none.
        if (layer.layerSetting != null) {
            // The type tag decides the cast, so a SUPERMAP tag on an object that is not a
            // SuperMapLayerSetting throws ClassCastException, and a null tag throws
            // NullPointerException here. COLLECTION, UNDEFINED, GOOGLEMAP and the other tags fall
            // to the last branch, which keeps only the tag and drops any subclass data.
            if (layer.layerSetting.layerSettingType.equals(LayerSettingType.SUPERMAP)) {
                this.layerSetting = new SuperMapLayerSetting((SuperMapLayerSetting) layer.layerSetting);//图层数据信息设置 
            } else if (layer.layerSetting.layerSettingType.equals(LayerSettingType.WFS)) {
                this.layerSetting = new WfsLayerSetting((WfsLayerSetting) layer.layerSetting);
            } else if (layer.layerSetting.layerSettingType.equals(LayerSettingType.WMS)) {
                this.layerSetting = new WmsLayerSetting((WmsLayerSetting) layer.layerSetting);
            } else if (layer.layerSetting.layerSettingType.equals(LayerSettingType.SUPERMAPCOLLECTION)) {
                this.layerSetting = new SuperMapCollectionLayerSetting((SuperMapCollectionLayerSetting) layer.layerSetting);
            } else {
                this.layerSetting = new LayerSetting();
                this.layerSetting.layerSettingType = layer.layerSetting.layerSettingType;
            }
        }// 数据设置为null 
    }

    /**
     * 获取图层的图层设置对象。
     *
     * @return 图层的图层设置对象。
     */
    public LayerSetting getLayerSetting() {
        return layerSetting;
    }

    /**
     * 判断Layer中是否含有有效的DatasetInfo。
     *
     * @return 如果Layer中有数据集信息则为true；否则为false。
     */
    public boolean isHavingValidDatasetInfo() {
        boolean result = false;
        // The result is true only for a SuperMapLayerSetting whose datasetInfo has a non-empty
        // dataset name, a non-empty datasource name and a non-null dataset type. Any other
        // setting, null included, gives false.
        if (layerSetting instanceof SuperMapLayerSetting) {
            DatasetInfo datasetInfo = ( (SuperMapLayerSetting) layerSetting ).datasetInfo;
            if (datasetInfo != null) {
                if (datasetInfo.datasetName == null) {
                    result = false;
                } else if (datasetInfo.datasetName.length() == 0) {
                    result = false;
                } else if (datasetInfo.datasourceName == null) {
                    result = false;
                } else if (datasetInfo.datasourceName.length() == 0) {
                    result = false;
                } else if (datasetInfo.datasetType == null) {
                    result = false;
                } else {
                    result = true;
                }
            }
        }

        return result;
    }

    /**
     * 重写toString方法，返回图层名称。
     *
     * @return 图层名称；名称为空时返回空字符串。
     */
    public String toString() {
        // A missing or empty name returns "" rather than null, so the result can be printed or
        // concatenated directly.
        String result = "";
        if (name != null && name.length() > 0) {
            result = name;
        }
        return result;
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

        if (!(object instanceof Layer)) {
            return false;
        }

        // The setting is compared with its own equals, which for a base LayerSetting looks only at
        // the type tag.
        Layer otherItem = ( Layer ) object;

        // 逐属性比较
        return new EqualsBuilder()
        .append(caption, otherItem.caption)
        .append(displayFilter, otherItem.displayFilter)
        .append(maxScale, otherItem.maxScale)
        .append(minScale, otherItem.minScale)
        .append(name, otherItem.name)
        .append(visible, otherItem.visible)
        .append(queryable, otherItem.queryable)
        .append(description, otherItem.description)
        .append(isSymbolScalable, otherItem.isSymbolScalable)
        .append(opaqueRate, otherItem.opaqueRate)
        .append(minVisibleGeometrySize, otherItem.minVisibleGeometrySize)
        .append(symbolScale, otherItem.symbolScale)
        .append(layerSetting, otherItem.layerSetting)
        .isEquals();
    }

    /**
     * 获取对象的哈希值
     *
     * @return int 类型哈希值
     */
    public int hashCode() {
        // Hashes the same thirteen fields that equals compares, so equal layers hash alike as long
        // as the setting's own equals and hashCode agree.
        return new HashCodeBuilder(2893, 2895)
        .append(name).append(caption).append(isSymbolScalable).append(maxScale)
        .append(minScale).append(minVisibleGeometrySize).append(opaqueRate)
        .append(queryable).append(visible).append(description).append(displayFilter)
        .append(symbolScale).append(layerSetting).toHashCode();
    }
}
