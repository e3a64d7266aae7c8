/*
 * Defines message keys for tile delivery errors, which cal10n resolves into localized text from a
 * resource bundle.
 */
package com.torrerio.services.geocdn.tiledelivery.resources;

import ch.qos.cal10n.BaseName;
import ch.qos.cal10n.Locale;
import ch.qos.cal10n.LocaleData;

/**
 * cal10n looks up each constant's name as a key in this bundle; only the zh_CN locale is declared,
 * read as UTF-8.
 */
@BaseName("com.torrerio.services.geocdn.TileDeliveryResource")
@LocaleData(defaultCharset = "UTF-8", value = @Locale("zh_CN"))
public enum TileDeliveryResource {
	/**
	 * 创建tile临时表失败!
	 */
	POLYGONTRAVERSER_CREATE_TABLE_FAILED,
	/**
	 * 写入瓦片边界范围失败!
	 */
	POLYGONTRAVERSER_WRITE_TILEBOUNDLE_FAILED,
	/**
	 * 找不到对应的瓦片集资源
	 */
	TILESET_NOT_FOUND
}
