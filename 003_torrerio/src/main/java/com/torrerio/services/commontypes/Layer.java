/*
 * Holds one map layer's display properties, such as name, caption, visibility, scale range,
 * display filter, opacity and symbol scaling, plus a LayerSetting whose layerSettingType names the
 * kind of data source. The public constructors start a layer visible and fully opaque, with
 * opaqueRate 100. The copy constructor copies the plain fields and rebuilds the setting through
 * the subclass copy constructor that matches its type. equals and hashCode cover the same fields,
 * and the setting takes part through its own equals and hashCode.
 */
package com.torrerio.services.commontypes;

import java.io.Serializable;

/**
 <p>地图中可见的一层数据。</p>提供某一图层的信息，包括图层的基本属性、图层所使用的数据和地图的渲染样式。
*/
public class Layer implements Serializable {
	/**
	 * Set only by the constructors and read through getLayerSetting; null for a layer built with
	 * the protected no-argument constructor.
	 */
	private LayerSetting layerSetting;

	/**
	 <p>构造一个新的图层。</p>图层的基本属性需要自行设置。
	<p>该构造方法无参数，也不指定图层对应的数据源，图层中属性都具有默认值。需要使用其它指定数据信息的构造方法来构造一个具有实际意义的图层。</p>
	@see #Layer(LayerSetting) Layer
	@see #Layer(Layer) Layer
	*/
	protected Layer() {
		this.visible = true;
		this.opaqueRate = 100;
	}

	/**
	 <p>构造一个新的图层。</p>图层的基本属性需要自行指定，该构造方法以 LayerSetting 类型对象表示图层指定的地图渲染样式与地图服务的数据源。
	@param layerSetting 图层指定的地图渲染样式和地图服务的数据源。
	@see Layer
	@see LayerSetting
	@see LayerSettingType
	*/
	public Layer(LayerSetting layerSetting) {
		// Rejecting null here means a layer built this way returns a non-null setting from
		// getLayerSetting.
		if(layerSetting == null) {
			throw new IllegalArgumentException("不能使用为null的layerSetting构造layer");
		}
		this.visible = true;
		this.layerSetting = layerSetting;
		this.opaqueRate = 100;
	}

	/**
	 * <p>构造一个图层的拷贝。</p>图层的基本属性、图层对应的地图渲染样式和图层对应的数据源与指定的图层是深拷贝。
	 * @param layer 指定的图层对象。
	 * @see Layer
	 */
	public Layer(Layer layer) {
		if(layer == null) {
			throw new IllegalArgumentException("不能用空对象构造Layer");
		}
		this.name = layer.name;
		this.caption = layer.caption;
		this.description = layer.description;
		this.visible = layer.visible;
		this.queryable = layer.queryable;
		this.displayFilter = layer.displayFilter;
		this.maxScale = layer.maxScale;
		this.minScale = layer.minScale;
		this.opaqueRate = layer.opaqueRate;
		this.isSymbolScalable = layer.isSymbolScalable;
		this.minVisibleGeometrySize = layer.minVisibleGeometrySize;
		this.symbolScale = layer.symbolScale;

		// The branch is chosen by layerSettingType, which must be non-null or the equals call
		// throws NullPointerException. Each branch casts to the matching subclass, so a setting
		// whose class does not fit its type throws ClassCastException. For any other type, such as
		// COLLECTION, only a base LayerSetting with the same type is made, and subclass fields are
		// not carried over.
		if (layer.layerSetting != null) {
			if (layer.layerSetting.layerSettingType.equals(LayerSettingType.SUPERMAP)) {
				this.layerSetting = new SuperMapLayerSetting((SuperMapLayerSetting) layer.layerSetting);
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

		}
	}

	/**
	 * 图层的名称，每一个图层的名称具有唯一性。
	 */
	public String name;
	/**
	 * 图层的标题。
	 */
	public String caption;
	/**
	 * 图层的描述信息。
	 */
	public String description;
	/**
	 * 图层的当前可见性。true表示可见，false表示不可见
	 */
	public boolean visible;
	/**
	 * 表示图层是否允许被查询。
	 */
	public boolean queryable;
	/**
	 * 图层的最小比例尺。
	 */
	public double minScale;
	/**
	 * 图层的最大比例尺。
	 */
	public double maxScale;
	/**
	 * 用于图层的显示过滤。
	 * <p>
	 * 通过过滤掉不满足过滤条件的子项，来控制图层内部子项的显示。
	 * 语法类似于SQL语句中的 where 关键字。
	 * </p>
	 */
	public String displayFilter;
	/**
	 * 图层内容的不透明度，表示为一百分数，即100表示完全不透明，而0表示完全透明。
	 */
	public int opaqueRate;
	/**
	 * 指定图层的风格是否随图层缩放比例尺的变化而变化。若为true表示当前图层的风格（即点、线和面对象的风格）会随着图层比例尺的变化而缩放；若为false则风格（即点、线和面对象的风格）大小固定不变。
	 */
	public boolean isSymbolScalable;
	/**
	 * 图层的最小可显面。当面对象的大小小于该值则不显示。
	 */
	public double minVisibleGeometrySize;
	/**
	 * 图层的符号基准比例尺，此比例尺控制地图中点、线和面对象的大小。
	 */
	public double symbolScale;

	/**
	 * <p>获取该图层所使用的地图渲染样式与地图数据源。</p> 例如：SuperMapLayerSetting等。
	 */
	public LayerSetting getLayerSetting() {
		return this.layerSetting;
	}

	/**
	 * 判断图层是否有有效的数据集信息。例如，返回一个图层有有效的数据集信息，当且仅当该layer是一个SuperMapLayerSetting类型，且数据集名称不为空，数据源名称不为空，数据集类型不为空。
	 * @return Bool 有有效的数据集信息返回true，否则返回false。
	 */
	public boolean isHavingValidDatasetInfo()
	{
	    // Returns true only when the setting has the type tested below and its datasetInfo has a
	    // non-empty datasetName, a non-empty datasourceName and a non-null datasetType. A null
	    // setting or any other type gives false.
	    boolean result = false;
	    LayerSetting layerSetting = this.getLayerSetting();
	    if(layerSetting != null && LayerSettingType.SUPERMAP.equals(layerSetting.layerSettingType))
	    {
	        SuperMapLayerSetting superMapLayerSetting = (SuperMapLayerSetting)layerSetting;
	        if(superMapLayerSetting != null)
	        {
	            DatasetInfo datasetInfo = superMapLayerSetting.datasetInfo;
	            if(datasetInfo != null && datasetInfo.datasetName != null && datasetInfo.datasetName.length() > 0 && datasetInfo.datasourceName != null && datasetInfo.datasourceName.length() > 0 && datasetInfo.datasetType != null)
	                result = true;
	        }
	    }
	    return result;
	}

	/**
	 * 覆盖默认的Object.toString()函数。
	 * @return 对象的字符串描述。
	 */
	public String toString()
	{
	    // Returns the name, or an empty string when the name is null or empty, so toString never
	    // returns null.
	    String result = "";
	    if(name != null && name.length() > 0)
	        result = name;
	    return result;
	}

	public boolean equals(Object obj) {
		// retVal becomes false only for a null or non-Layer argument; any field mismatch returns
		// false at once. Strings match when both are null or both are equal. The double fields are
		// compared with ==, so a NaN scale never matches itself.
		boolean retVal = true;

		if (obj != null && obj instanceof Layer) {
			Layer t = (Layer) obj;
			if (this.caption == null && t.caption != null)
				return false;
			if (this.caption != null && !this.caption.equals(t.caption)) {
				return false;
			}
			if (this.displayFilter == null && t.displayFilter != null)
				return false;
			if (this.displayFilter != null && !this.displayFilter.equals(t.displayFilter))
				return false;
			if (this.maxScale == t.maxScale && this.minScale == t.minScale
					&& this.queryable == t.queryable && this.visible == t.visible) {
				retVal = true;
			} else {
				return false;
			}
			if (this.name == null && t.name != null)
				return false;
			if (this.name != null && !this.name.equals(t.name))
				return false;
			if (this.visible != t.visible)
				return false;
			if (this.queryable != t.queryable)
				return false;
			if (this.description == null && t.description != null)
				return false;
			if (this.description != null && !this.description.equals(t.description))
				return false;
			if (this.isSymbolScalable != t.isSymbolScalable)
				return false;
			if (this.opaqueRate != t.opaqueRate)
				return false;
			if (this.minVisibleGeometrySize != t.minVisibleGeometrySize)
				return false;
			if (this.symbolScale != t.symbolScale)
				return false;
			// A null setting matches only a null setting; otherwise the setting's own equals
			// decides.
			if (this.layerSetting == null && t.layerSetting != null)
				return false;
			if (this.layerSetting != null && !this.layerSetting.equals(t.layerSetting)) {
				return false;
			}

		} else {
			retVal = false;
		}

		return retVal;
	}

	public int hashCode() {
		// Hashes one string that joins the compared fields with commas. Null strings append as
		// "null": a layer named roads with a null caption and isSymbolScalable false starts
		// "roads,null,false,". The setting's hash is appended only when a setting exists.
		StringBuffer hashStr = new StringBuffer();
		hashStr.append(this.name).append(",");
		hashStr.append(this.caption).append(",");
		hashStr.append(this.isSymbolScalable).append(",");
		hashStr.append(this.maxScale).append(",");
		hashStr.append(this.minScale).append(",");
		hashStr.append(this.minVisibleGeometrySize).append(",");
		hashStr.append(this.opaqueRate).append(",");
		hashStr.append(this.queryable).append(",");
		hashStr.append(this.visible).append(",");
		hashStr.append(this.description).append(",");
		hashStr.append(this.displayFilter).append(",");
		hashStr.append(this.symbolScale).append(",");
		if (this.layerSetting != null)
			hashStr.append(this.layerSetting.hashCode());
		return hashStr.toString().hashCode();
	}

}
