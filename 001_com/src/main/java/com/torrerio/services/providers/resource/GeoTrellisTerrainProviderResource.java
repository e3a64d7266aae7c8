/*
 * cal10n message keys resolved by constant name in the UTF-8, zh_CN bundle at @BaseName. The
 * inline notes say five report null input objects and one a failed initialization.
 */
package com.torrerio.services.providers.resource;

import ch.qos.cal10n.BaseName;
import ch.qos.cal10n.Locale;
import ch.qos.cal10n.LocaleData;

@BaseName("com.torrerio.services.providers.GeoTrellisTerrainProviderResource")
@LocaleData(value = {@Locale("zh_CN")}, defaultCharset = "UTF-8")
public enum GeoTrellisTerrainProviderResource {
    // The key prefix belongs to this terrain enum rather than to GeotrellisProviderResource, so
    // the two enums keep parallel key sets in separate bundles.
    GEOTRELLISTERRAINPROVIDER_PROVIDERSETTING_IS_NULL,                       // 参数错误，输入的provider服务对象为空
    GEOTRELLISTERRAINPROVIDER_DATASOURCECONNECTIONINFO_IS_NULL,              // 参数错误，输入的datasourceConnectionInfo对象为空
    GEOTRELLISTERRAINPROVIDER_DATASOURCECONNECTIONINFO_ENGINETYPE_NULL,      // 参数错误，输入的datasourceConnectionInfo对象中的engineType对象为空
    GEOTRELLISTERRAINPROVIDER_DATASOURCECONNECTIONINFO_SERVER_NULL,          // 参数错误，输入的datasourceConnectionInfo对象中的server对象为空
    GEOTRELLISTERRAINPROVIDER_DATASOURCECONNECTIONINFO_DATABASE_NULL,        // 参数错误，输入的datasourceConnectionInfo对象中的database对象为空
    GEOTRELLISTERRAINPROVIDER_PROVIDER_INIT_FAILED,                          // GeotrellisTerrainProvider 初始化失败

}
