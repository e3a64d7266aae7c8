/*
 * Thirteen cal10n message keys for the multi-tiles provider, each fetched by constant name from
 * the UTF-8, zh_CN bundle at @BaseName.
 */
package com.torrerio.services.providers.resource;

import ch.qos.cal10n.BaseName;
import ch.qos.cal10n.Locale;
import ch.qos.cal10n.LocaleData;

@BaseName("com.torrerio.services.providers.MultiTilesProviderResource")
@LocaleData(value = { @Locale("zh_CN") }, defaultCharset = "UTF-8")
public enum MultiTilesProviderResource {
	// Renaming any of these breaks its lookup unless the bundle key changes too.
	MAPNAME_NOT_NULL,
	TILESETS_NOT_NULL,
	VIEWBOUNDS_OUT_BOUNDS,
	NO_BASETILESET,
	BASETILESET_NOT_AVAILABLE,
	TILESET_MAPNAME_NOT_NULL,
	TILESET_NOT_EXIST,
	NO_AVAILABLE_TILESET,
	RECON_TILESET_NOT_EXIST,
	RECON_TILESET_AVAILABLE,
	TILESOURCE_NOT_SUPPORTED,
	NO_CUSTOMSCALES,
	CUSTOMSCALE_ILLEGAL,

}
