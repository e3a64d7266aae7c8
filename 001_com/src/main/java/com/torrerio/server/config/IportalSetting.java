/*
 * Groups the portal page settings into thirteen nested setting objects, from the storage database
 * pool and upload limit to the proxy, HTTP headers and map lists. The copy constructor builds each
 * nested object through that type's own copy constructor. equals and hashCode delegate field by
 * field to the nested types, so the top-level result is only as accurate as each nested type's
 * equals and hashCode.
 */
package com.torrerio.server.config;

import com.torrerio.services.components.commontypes.DataSourceConnectionPoolInfo;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * 页面设置
 * 
 */
public class IportalSetting {

	/**
	 * Constant string that is also folded into hashCode, where it adds the same amount to every
	 * instance's hash.
	 */
	public static final String ROOTALIASNAME = "IportalConfig";

	/**
	 * 页面端存储信息使用的数据库信息
	 */
	public DataSourceConnectionPoolInfo dataSourceConnectionPoolInfo;

	/**
	 * 上传资源的大小限制
	 */
	public IportalUploadSetting uploadSetting;

	/**
	 * 默认引入的本地内置Map信息
	 */
	public IportalDefaultLocalBuildinMapSetting defaultLocalBuildinMapSetting;

	/**
	 * 运行状态检测设置
	 */
	public ServiceCheckSetting serviceCheckSetting;

	/**
	 * 注册相关设置
	 */
	public RegisterSetting registerSetting;

    /**
     * Map viewer settings; copied, compared and hashed like the other nested fields.
     */
    public MapViewerSetting mapViewerSetting;

	/**
	 * 分享设置
	 */
	public IportalShareSetting shareSetting;

	/**
	 * 截图设置
	 */
	public IportalThumbnailSetting thumbnailSetting;

	/**
	 * 地图设置
	 */
	public IportalMapsSetting mapsSetting;

	/**
	 * 页面通用代理设置
	 */
	public IportalServiceProxy serviceProxy;

	/**
	 * HTTP消息头设置
	 */
	public IportalHttpHeaderSetting httpHeaderSetting;

	/**
	 * 自定义的目录设置
	 */
	public CustomDirectorySetting customDirectorySetting;

	/**
	 * 在线地图列表
	 */
	public IportalDefaultInternetBuildinMapSetting defaultInternetBuildinMapSetting;

	public IportalSetting() {
	}

	public IportalSetting(IportalSetting other) {
		// For each nested type shown here, a null source field yields a new object with that
		// type's defaults rather than null; for example a null serviceProxy becomes an
		// IportalServiceProxy with enable false and port 0.
		if (other != null) {
			this.dataSourceConnectionPoolInfo = new DataSourceConnectionPoolInfo(other.dataSourceConnectionPoolInfo);
			this.defaultLocalBuildinMapSetting = new IportalDefaultLocalBuildinMapSetting(other.defaultLocalBuildinMapSetting);
			this.uploadSetting = new IportalUploadSetting(other.uploadSetting);
			this.serviceCheckSetting = new ServiceCheckSetting(other.serviceCheckSetting);
			this.registerSetting = new RegisterSetting(other.registerSetting);
			this.shareSetting = new IportalShareSetting(other.shareSetting);
			this.thumbnailSetting = new IportalThumbnailSetting(other.thumbnailSetting);
			this.mapViewerSetting = new MapViewerSetting(other.mapViewerSetting);
			this.mapsSetting = new IportalMapsSetting(other.mapsSetting);
			this.serviceProxy = new IportalServiceProxy(other.serviceProxy);
			this.customDirectorySetting = new CustomDirectorySetting(other.customDirectorySetting);
			this.defaultInternetBuildinMapSetting = new IportalDefaultInternetBuildinMapSetting(other.defaultInternetBuildinMapSetting);
			this.httpHeaderSetting = new IportalHttpHeaderSetting(other.httpHeaderSetting);
		}
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == null) {
			return false;
		}
		// instanceof lets subclass instances compare equal, unlike InstanceInfo's exact-class
		// check.
		if (!(obj instanceof IportalSetting)) {
			return false;
		}
        IportalSetting temp = (IportalSetting) obj;
		EqualsBuilder builder = new EqualsBuilder();
		// Thirteen pairs, each compared with the nested type's equals after EqualsBuilder's
		// reference and null checks; once one pair differs, the remaining appends do nothing.
		builder.append(this.dataSourceConnectionPoolInfo, temp.dataSourceConnectionPoolInfo)
                .append(this.uploadSetting, temp.uploadSetting)
                .append(this.defaultLocalBuildinMapSetting, temp.defaultLocalBuildinMapSetting)
                .append(this.serviceCheckSetting, temp.serviceCheckSetting)
                .append(this.registerSetting, temp.registerSetting)
                .append(this.shareSetting, temp.shareSetting)
                .append(this.thumbnailSetting, temp.thumbnailSetting)
                .append(this.mapViewerSetting, temp.mapViewerSetting)
                .append(this.mapsSetting, temp.mapsSetting)
                .append(this.serviceProxy, temp.serviceProxy)
                .append(this.customDirectorySetting, temp.customDirectorySetting)
                .append(this.defaultInternetBuildinMapSetting, temp.defaultInternetBuildinMapSetting)
				.append(this.httpHeaderSetting, temp.httpHeaderSetting);
		return builder.isEquals();
	}

	@Override
	public int hashCode() {
		HashCodeBuilder builder = new HashCodeBuilder(1400000001, 1400000003);
		// Appends the same thirteen fields as equals plus the constant, so objects that equals
		// accepts get the same hash provided each nested hashCode agrees with its equals.
		builder.append(IportalSetting.ROOTALIASNAME)
                .append(this.dataSourceConnectionPoolInfo)
                .append(this.uploadSetting)
                .append(this.defaultLocalBuildinMapSetting)
                .append(this.serviceCheckSetting)
                .append(this.registerSetting)
                .append(this.shareSetting)
                .append(this.thumbnailSetting)
                .append(this.mapViewerSetting)
                .append(this.mapsSetting)
                .append(this.serviceProxy)
                .append(this.customDirectorySetting)
                .append(this.defaultInternetBuildinMapSetting)
                .append(this.httpHeaderSetting);
		return builder.toHashCode();
	}
}
