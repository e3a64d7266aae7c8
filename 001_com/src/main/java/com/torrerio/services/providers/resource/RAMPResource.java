/*
 * Two cal10n message keys, each looked up by constant name in the UTF-8, zh_CN bundle whose base
 * name @BaseName gives.
 */
package com.torrerio.services.providers.resource;

import ch.qos.cal10n.BaseName;
import ch.qos.cal10n.Locale;
import ch.qos.cal10n.LocaleData;

@BaseName("com.torrerio.services.providers.RAMResource")
@LocaleData(value = { @Locale("zh_CN") }, defaultCharset = "UTF-8")
public enum RAMPResource {

    RAMP_NOTSUPPORTED, //当前类型的数据源不支持该方法
    RAMP_INIT_URL_NULL//url 为空
}
