package com.torrerio.services.providers;

import com.torrerio.services.components.spi.MapProviderSetting;

import org.apache.commons.lang.builder.EqualsBuilder;

/**
 * 定义进行必应地图服务制图时所需要的输入参数。该类派生于{@link MapProviderSetting}类。
 *<p>若需要进行必应地图服务的读取时，需要设置一些必应特有的信息。
 *<p> <b>更多关于Essential信息，请浏览
 * http://msdn.microsoft.com/en-us/library/ff701713.aspx。</b>  </p>
 */
public class BingMapsMapProviderSetting extends MapProviderSetting {

	private static final long serialVersionUID = 1L;
	/**
	 * 用于必应地图服务的密钥。
	 */
	private String apiKey;
	/**
	 * 表示要加载的必应地图服务图层的编号。
	 */
	private String imagerySet;
	/**
	 * 表示必应地图服务的版本号。
	 */
	private String mapVersion;
	/**
	 * 表示加载数据时所用必应地图服务的根地址。
	 */
	private String bingmapsRootUrl;
	/**
	 * 表示是否开启缓存。
	 */
	private boolean cacheEnabled = true;
	
	/**
	 * @param cacheEnable
	 *            the cacheEnable to set
	 * @deprecated replaced with setCacheEnabled(boolean status)
	 */
	@Deprecated
	public void setCacheEnable(boolean cacheEnable) {
		// Same as setCacheEnabled.
		this.cacheEnabled = cacheEnable;
	}
	
	/**
	 * Bing地图服务的密钥。
	 *<p>可通过<a href="http://msdn.microsoft.com/en-us/library/ff428642.aspx">MSDN</a>获取密钥。
	 * @return Bing地图服务的密钥。
	 */
	public String getApiKey() {
		return apiKey;
	}

	/**
	 * 设置Bing地图服务的密钥。
	 *<p>可通过<a href="http://msdn.microsoft.com/en-us/library/ff428642.aspx">MSDN</a>获取密钥。
	 * @param apiKey
	 */
	public void setApiKey(String apiKey) {
		this.apiKey = apiKey;
	}
	/**
	 * 返回可选的“Bing地图”图层图传图像集。
	 * @return 设置图像集
	 */
	public String getImagerySet() {
		return imagerySet;
	}

	/**
	 * 设置可选的“Bing地图”图层图传图像集。
	 *@param imagerySet 表示图像集编号。
	 */
	public void setImagerySet(String imagerySet) {
		this.imagerySet = imagerySet;
	}
	/**
	 *  返回Bing Maps REST Services API版本。
	 * @return Bing地图服务API版本号
	 */
	public String getMapVersion() {
		return mapVersion;
	}

	/**
	 * 设置Bing Maps REST Services API版本，平台测试可使用”v1”。
	 * @param mapVersion Bing Maps REST Services API版本号
	 */
	public void setMapVersion(String mapVersion) {
		this.mapVersion = mapVersion;
	}
	
	/**
	 * Defaults to true; compared in equals and included in hashCode.
	 */
	private boolean useTileImage = true;
	
	/**
	 * Uses Bingmaps TileImage
	 * 
	 * @param useTileImage
	 *            using TileImage
	 */
	public void setUseTileImage(boolean useTileImage) {
		this.useTileImage = useTileImage;
	}

	/**
	 * @return Returns whether to use the Tile Image
	 */
	public boolean isUseTileImage() {
		return useTileImage;
	}
	
	/**
	 * Compares the fields this class declares together with the output path and output site from
	 * the base class.
	 */
	@Override
	public boolean equals(Object object) {
		if (null == object) {
			return false;
		} else if (object == this) {
			return true;
		} else if (!(object instanceof BingMapsMapProviderSetting)) {
			return false;
		}

		BingMapsMapProviderSetting bingMapsMapProviderObj = (BingMapsMapProviderSetting) object;

		return new EqualsBuilder().append(this.getOutputPath(), bingMapsMapProviderObj.getOutputPath())
				.append(this.getOutputSite(), bingMapsMapProviderObj.getOutputSite())
				.append(this.useTileImage, bingMapsMapProviderObj.useTileImage)
				.append(this.apiKey, bingMapsMapProviderObj.apiKey)
				.append(this.imagerySet, bingMapsMapProviderObj.imagerySet)
				.append(this.bingmapsRootUrl, bingMapsMapProviderObj.bingmapsRootUrl)
				.append(this.mapVersion, bingMapsMapProviderObj.mapVersion)
				.append(this.cacheEnabled, bingMapsMapProviderObj.cacheEnabled).isEquals();
	}

	/**
	 * 获取是不是开启缓存。
	 * @return 返回是否开启缓存。
	 */
	public boolean getCacheEnabled() {
		return cacheEnabled;
	}

	/**
	 *设置是否开启缓存，默认为true。
	 * @param cacheEnabled 是否开启缓存
	 */
	public void setCacheEnabled(boolean cacheEnabled) {
		this.cacheEnabled = cacheEnabled;
	}

	@Override
	public int hashCode() {
		// Sums the hash of each non-null field. mapVersion is added twice, and the booleans are
		// hashed through their "true"/"false" strings.
		int hashCode = 0;
		if (getOutputPath() != null) {
			hashCode += getOutputPath().hashCode();
		}
		if (this.apiKey != null) {
			hashCode += this.apiKey.hashCode();
		}
		if (getOutputSite() != null) {
			hashCode += getOutputSite().hashCode();
		}
		if (this.imagerySet != null) {
			hashCode += this.imagerySet.hashCode();
		}
		if (this.bingmapsRootUrl != null) {
			hashCode += this.bingmapsRootUrl.hashCode();
		}
		if (this.mapVersion != null) {
			hashCode += this.mapVersion.hashCode();
		}
		if (this.mapVersion != null) {
			hashCode += this.mapVersion.hashCode();
		}
		hashCode = hashCode + String.valueOf(cacheEnabled).hashCode() + String.valueOf(useTileImage).hashCode();
		return hashCode;
	}

	/**
	 * @return the bingmapsRootUrl
	 */
	public String getBingmapsRootUrl() {
		return bingmapsRootUrl;
	}

	/**
	 * 设置更换新的图片请求地址。
	 * @param bingmapsRootUrl
	 *            the bingmapsRootUrl to set
	 */
	public void setBingmapsRootUrl(String bingmapsRootUrl) {
		this.bingmapsRootUrl = bingmapsRootUrl;
	}

}
