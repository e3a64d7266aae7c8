/*
 * Configures a layer whose features come from a WFS source: service name, address, protocol
 * version, request and type name. Both constructors fix the inherited layerSettingType to WFS.
 * Equals and hashCode combine the LayerSetting base comparison with these five strings.
 */
package com.torrerio.services.iserver2.commontypes;

import com.torrerio.services.resource.IServer2Resource;
import com.torrerio.services.util.ResourceManager;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

class WfsLayerSetting extends LayerSetting {
	private static final long serialVersionUID = 1L;

	private static ResourceManager resource = new ResourceManager("resource/IServer2");

	/**
	 * 输出要素的服务名。
	 */
	public String service;
	/**
	 * 输出要素的地址。
	 */
	public String url;
	/**
	 * 输出要素使用的协议版本号。
	 */
	public String version;
	/**
	 * 输出要素的请求方式。
	 */
	public String request;
	/**
	 * 输出要素的类型名。
	 */
	public String typeName;

	/**
	 * 构造函数。
	 */
	public WfsLayerSetting() {
		// Sets the type tag so that code reading layerSettingType from the base class treats this
		// object as WFS.
		this.layerSettingType = LayerSettingType.WFS;
	}

	/**
	 * 拷贝构造函数。
	 *
	 * @param wfsLayerSetting WFS图层配置类
	 */
	public WfsLayerSetting(WfsLayerSetting wfsLayerSetting) {
		// A null source throws IllegalArgumentException with a localized message.
		if (wfsLayerSetting == null) {
			throw new IllegalArgumentException(
					resource.getMessage(IServer2Resource.WFSLAYERSETTING_CONSTRUCTOR_ARGUMENT_NULL));
		}
		// This constructor sets the type tag itself and copies only the five WFS strings; it reads
		// nothing else from the source.
		this.layerSettingType = LayerSettingType.WFS;
		this.url = wfsLayerSetting.url;
		this.version = wfsLayerSetting.version;
		this.service = wfsLayerSetting.service;
		this.request = wfsLayerSetting.request;
		this.typeName = wfsLayerSetting.typeName;
	}

	@Override
	public boolean equals(Object obj) {
		if (null == obj) {
			return false;
		}
		if (obj == this) {
			return true;
		}
		if (!(obj instanceof WfsLayerSetting)) {
			return false;
		}
		WfsLayerSetting another = (WfsLayerSetting) obj;
		// appendSuper folds in LayerSetting's equals first. Two settings with matching WFS strings
		// still differ if the base comparison fails.
		return new EqualsBuilder().appendSuper(super.equals(obj)).append(this.url, another.url)
				.append(this.version, another.version).append(this.service, another.service)
				.append(this.request, another.request).append(this.typeName, another.typeName)
				.isEquals();
	}

	@Override
	public int hashCode() {
        // Starts from the base hash code, so objects that are equal in both the base state and the
        // strings get equal hashes, matching equals.
        return new HashCodeBuilder(2833, 2835).append(super.hashCode()).append(this.url)
                .append(this.version).append(this.service)
                .append(this.request).append(this.typeName).toHashCode();
	}
}
