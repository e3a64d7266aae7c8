/*
 * Settings bean for GoogleMapsMapProvider, with the signing key, client ID, language, optional
 * proxy and optional tile size as public fields. Cache and tile-image flags sit behind accessors.
 * Width and height are kept as text, and the provider parses them when it loads its settings.
 */
package com.torrerio.services.providers;

import com.torrerio.services.components.spi.MapProviderSetting;

import org.apache.commons.lang.builder.EqualsBuilder;

/**
 * @brief GoogleMapsMapProvider 的配置信息类
 * 
 */
public class GoogleMapsMapProviderSetting extends MapProviderSetting {

	/**
	 * 类的版本 ID
	 */
	private static final long serialVersionUID = 5782132645466348951L;

	/**
	 * 是否启用缓存
	 */
	private boolean cacheEnabled = true;

	/**
	 * Deprecated alias that writes the same flag as setCacheEnabled.
	 */
	@Deprecated
	public void setCacheEnable(boolean cacheEnable) {
		this.cacheEnabled = cacheEnable;
	}

	/**
	 * google地图支持的语言
	 * 如：
	 * 		en  :英语
	 * 		zh-CN ：简体中文
	 */
	public String googleMapLanguage;

	/**
	 * google地图PI格式的密钥
	 */
	public String googleMapCryptoKey;

	/**
	 * Google 地图的客户端 ID
	 */
	public String googleMapClientID;

	/**
	 * 客户端图片的宽
	 */
	public String googleMapWidth;

	/**
	 * 客户端图片的高
	 */
	public String googleMapHeight;
	/**
	 * 代理地址，如果使用了代理
	 */
	public String googleProxyAddress;

	/**
	 * 代理端口，如果使用了代理
	 */
	public int googleProxyPort;

	/**
	 * Defaults to true and is part of both equals and hashCode.
	 */
	private boolean useTileImage = true;

	public void setUseTileImage(boolean useTileImage) {
		this.useTileImage = useTileImage;
	}

	public boolean isUseTileImage() {
		return this.useTileImage;
	}

	@Override
	public boolean equals(Object object) {
		// A null argument is never equal; an identical reference always is.
		if (object == null) {
			return false;
		}

		if (object == this) {
			return true;
		}

		// Because this is an instanceof test, a subclass instance can compare equal when all the
		// listed fields match.
		if (!(object instanceof GoogleMapsMapProviderSetting)) {
			return false;
		}

		GoogleMapsMapProviderSetting instance = (GoogleMapsMapProviderSetting) object;
		// Compares the fields declared here together with the output path and site from the base class.
		return new EqualsBuilder()
				.append(this.getOutputPath(), instance.getOutputPath())
				.append(this.getOutputSite(), instance.getOutputSite())
				.append(this.cacheEnabled, instance.cacheEnabled)
				.append(this.useTileImage, instance.useTileImage)
				.append(this.googleMapLanguage, instance.googleMapLanguage)
				.append(this.googleMapCryptoKey, instance.googleMapCryptoKey)
				.append(this.googleMapClientID, instance.googleMapClientID)
				.append(this.googleProxyAddress, instance.googleProxyAddress)
				.append(this.googleProxyPort, instance.googleProxyPort)
				.append(this.googleMapWidth, instance.googleMapWidth)
				.append(this.googleMapHeight, instance.googleMapHeight)
				.isEquals();
	}

	/**
	 * Reads the flag written by both setCacheEnabled and the deprecated setCacheEnable.
	 */
	public boolean getCacheEnabled() {
		return cacheEnabled;
	}

	public void setCacheEnabled(boolean value) {
		cacheEnabled = value;
	}

	/**
	 * The hash is a sum of field hashes, so it does not depend on field order. Like equals, it
	 * also includes the output path and output site.
	 */
	@Override
	public int hashCode() {
		int i = 0;

		if (this.getOutputPath() != null) {
			i += this.getOutputPath().hashCode();
		}
		if (this.getOutputSite() != null) {
			i += this.getOutputSite().hashCode();
		}
		if (this.googleMapLanguage != null) {
			i += this.googleMapLanguage.hashCode();
		}
		if (this.googleMapCryptoKey != null) {
			i += this.googleMapCryptoKey.hashCode();
		}
		if (this.googleMapClientID != null) {
			i += this.googleMapClientID.hashCode();
		}
		if (this.googleProxyAddress != null) {
			i += this.googleProxyAddress.hashCode();
		}
		// The port and both flags are hashed through their String form, and null string fields add
		// nothing. Every field compared in equals is summed here, so equal settings get equal
		// hashes.
		i += String.valueOf(this.googleProxyPort).hashCode();
		if (this.googleMapWidth != null) {
			i += this.googleMapWidth.hashCode();
		}
		if (this.googleMapHeight != null) {
			i += this.googleMapHeight.hashCode();
		}
		i += String.valueOf(this.cacheEnabled).hashCode();
		i += String.valueOf(this.useTileImage).hashCode();

		return i;
	}

}
