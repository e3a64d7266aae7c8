/*
 * cal10n message keys for the map provider, read by constant name from the UTF-8, zh_CN bundle at
 * @BaseName. The entries mirror GeoTrellisTerrainProviderResource and add one unsupported-method
 * key.
 */
package com.torrerio.services.providers.resource;

import ch.qos.cal10n.BaseName;
import ch.qos.cal10n.Locale;
import ch.qos.cal10n.LocaleData;

@BaseName("com.torrerio.services.providers.GeotrellisProviderResource")
@LocaleData(value = { @Locale("zh_CN") }, defaultCharset = "UTF-8")
public enum GeotrellisProviderResource {
    // GEOTRELLISMAPPROVIDER and GEOTRELLISDATAPROVIDER prefixes share this one bundle, so the
    // bundle must define both sets of names.
    GEOTRELLISMAPPROVIDER_PROVIDERSETTING_IS_NULL,                     // 参数错误，输入的provider服务对象为空
    GEOTRELLISMAPPROVIDER_DATASOURCECONNECTIONINFO_IS_NULL,            // 参数错误，输入的datasourceConnectionInfo对象为空
    GEOTRELLISMAPPROVIDER_DATASOURCECONNECTIONINFO_ENGINETYPE_NULL,    // 参数错误，输入的datasourceConnectionInfo对象中的engineType对象为空
    GEOTRELLISMAPPROVIDER_DATASOURCECONNECTIONINFO_SERVER_NULL,        // 参数错误，输入的datasourceConnectionInfo对象中的server对象为空
    GEOTRELLISMAPPROVIDER_DATASOURCECONNECTIONINFO_DATABASE_NULL,      // 参数错误，输入的datasourceConnectionInfo对象中的database对象为空
    GEOTRELLISMAPPROVIDER_PROVIDER_INIT_FAILED,                        // GeotrellisProvider 初始化失败
    GEOTRELLISDATAPROVIDER_METHOD_NOTSUPPORTED,                        // 当前类型的数据源不支持该方法
}
