/*
 * Cal10n message keys for DatabaseContext, loaded from a zh_CN bundle in UTF-8.
 */
package com.torrerio.iportal.database;

import ch.qos.cal10n.BaseName;
import ch.qos.cal10n.Locale;
import ch.qos.cal10n.LocaleData;

@BaseName("com.torrerio.iportal.database.DatabaseContextResource")
@LocaleData(value = { @Locale("zh_CN") }, defaultCharset = "UTF-8")
public enum DatabaseContextResource {
	LACK_ORACLE_DRIVER;
}
