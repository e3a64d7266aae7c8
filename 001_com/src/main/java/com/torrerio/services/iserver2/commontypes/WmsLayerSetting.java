/*
 * Configures a layer drawn from a WMS source: service name, address, version, request, image
 * format, styles and exception format. Both constructors fix the inherited layerSettingType to
 * WMS. Equality and hashing combine the LayerSetting base result with all seven strings.
 */
package com.torrerio.services.iserver2.commontypes;

import com.torrerio.services.resource.IServer2Resource;
import com.torrerio.services.util.ResourceManager;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

class WmsLayerSetting extends LayerSetting {
	private static final long serialVersionUID = 1L;

	private static ResourceManager resource = new ResourceManager("resource/IServer2");

	/**
	 * 地图服务名。
	 */
	public String service;
	/**
	 * 地图服务地址。
	 */
	public String url;
	/**
	 * 地图服务使用的协议版本号。
	 */
	public String version;
	/**
	 * 地图服务的请求方式。
	 */
	public String request;
	/**
	 * 地图服务的输出图片格式。
	 */
	public String format;
	/**
	 * 地图服务的渲染风格。
	 */
	public String styles;
	/**
	 * 地图服务的异常的输出格式。
	 */
	public String exceptions;

	/**
	 * 构造函数。
	 */
	public WmsLayerSetting() {
		// Sets the type tag so that code reading layerSettingType from the base class treats this
		// object as WMS.
		this.layerSettingType = LayerSettingType.WMS;
	}

	/**
	 * 拷贝构造函数。
	 *
	 * @param wmsLayerSetting WMS图层配置类
	 */
	public WmsLayerSetting(WmsLayerSetting wmsLayerSetting) {
		// A null source throws IllegalArgumentException with a localized message.
		if (wmsLayerSetting == null) {
			throw new IllegalArgumentException(
					resource.getMessage(IServer2Resource.WMSLAYERSETTING_CONSTRUCTOR_ARGUMENT_NULL));
		}
		// The copy sets the WMS tag itself and copies the seven strings; nothing else is read from
		// the source.
		this.layerSettingType = LayerSettingType.WMS;
		this.url = wmsLayerSetting.url;
		this.version = wmsLayerSetting.version;
		this.service = wmsLayerSetting.service;
		this.request = wmsLayerSetting.request;
		this.format = wmsLayerSetting.format;
		this.styles = wmsLayerSetting.styles;
		this.exceptions = wmsLayerSetting.exceptions;
	}

	@Override
	public boolean equals(Object obj) {
		if (null == obj) {
			return false;
		}
		if (obj == this) {
			return true;
		}
		if (!(obj instanceof WmsLayerSetting)) {
			return false;
		}
		WmsLayerSetting another = (WmsLayerSetting) obj;
		// The base comparison comes first through appendSuper. A mismatch there makes the result
		// false even when all seven strings match.
		return new EqualsBuilder().appendSuper(super.equals(obj)).append(this.url, another.url)
				.append(this.version, another.version).append(this.service, another.service)
				.append(this.request, another.request).append(this.format, another.format)
				.append(this.styles, another.styles)
				.append(this.exceptions, another.exceptions)
				.isEquals();
	}

	@Override
	public int hashCode() {
		// The strings are appended in a different order than in equals. This is harmless because
		// the same fields plus the base hash are used, so equal objects still hash alike.
		return new HashCodeBuilder(2823, 2825).append(super.hashCode()).append(this.url)
				.append(this.version).append(this.service)
				.append(this.format).append(this.styles)
				.append(this.request).append(this.exceptions).toHashCode();
	}
}
