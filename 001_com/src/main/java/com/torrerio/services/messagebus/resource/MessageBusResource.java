/*
 * Enumerates the message keys for message bus failures; CAL10N resolves each constant against the
 * resource.MessageBus bundle, declared for the zh_CN locale in UTF-8.
 */
package com.torrerio.services.messagebus.resource;

import ch.qos.cal10n.BaseName;
import ch.qos.cal10n.Locale;
import ch.qos.cal10n.LocaleData;

@BaseName("resource.MessageBus")
@LocaleData(value = @Locale("zh_CN"), defaultCharset = "UTF-8")
public enum MessageBusResource {
	MESSAGEBUS_ADDMQJOB_FAILED,
	MESSAGEBUS_DELETEMQJOB_FAILED,
	MESSAGEBUS_MQCOMMITTIME_ILLEGAL,
	MESSAGEBUS_GETDEFAULTMQCONFIG_FAILED,
	MESSAGEBUS_GETMESSAGE_FAILED,
	MESSAGEBUS_SENDMESSAGE_FAILED
}
