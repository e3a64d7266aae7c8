/*
 * Picks a reader by cache version string, "3.1" or "5.0", and returns null for any other value,
 * including null.
 */
package com.torrerio.services.tilesource.impl;

import java.io.File;

public class GDPTileReaderFactory {
	
	public static GDPTileReader getInstance(String cacheVersion, File gdpdir, double firstScaleDenominator, double dpi) {
		if ("3.1".equals(cacheVersion)) {
			return new GDPTile31Reader(gdpdir, firstScaleDenominator, dpi);
		} else if ("5.0".equals(cacheVersion)) {
			return new GDPTile50Reader(gdpdir, firstScaleDenominator, dpi);
		}
		return null;
	}

}
