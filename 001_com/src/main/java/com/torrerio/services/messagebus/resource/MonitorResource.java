/*
 * Declares an empty CAL10N key enum bound to the resource.MonitorResource bundle for zh_CN.
 */
package com.torrerio.services.messagebus.resource;

import ch.qos.cal10n.BaseName;
import ch.qos.cal10n.Locale;
import ch.qos.cal10n.LocaleData;

@BaseName("resource.MonitorResource")
@LocaleData(value = @Locale("zh_CN"), defaultCharset = "UTF-8")
public enum MonitorResource {
}
