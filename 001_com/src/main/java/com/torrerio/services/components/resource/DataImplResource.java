package com.torrerio.services.components.resource;

import ch.qos.cal10n.BaseName;
import ch.qos.cal10n.Locale;
import ch.qos.cal10n.LocaleData;

/**
 * 数据组件国际化资源枚举：每个常量名是资源文件中的键。
 */
@LocaleData(value = {@Locale("zh_CN")}, defaultCharset = "UTF-8")
@BaseName("com.torrerio.services.components.DataImplResource")
public enum DataImplResource {
	// Each name must match a key in the UTF-8 zh_CN bundle of the base name above, so rename both
	// together.
	ARGUMENT_CLZ_NULL,
	CONSTRUCT_CONTEXT_NULL,
	DATACONTEXT_INIT_ARGUMENTTYPE_OBJECTNOTFOUND,
	DATACONTEXT_INIT_ARGUMENT_ILLEGAL,
	DATACONTEXT_INIT_INITIALIZE_FAILED,
	DATACONTEXT_INIT_OBJECT_NOTEXIST,
	DISPOSE_EXCEPTION,
	GETPROVIDER_NULL,
	NOTEDITABLE,
	NOTSUPPORTBATCHEDIT
}
