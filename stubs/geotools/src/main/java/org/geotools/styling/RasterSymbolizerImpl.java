/*
 * Stand-in for GeoTools (GT 19 era) styling, which no reachable registry serves. Written from the
 * callers (the print library's configuration, for its default styles): the style objects hold what
 * the callers set and read; no renderer draws them.
 */
package org.geotools.styling;

public class RasterSymbolizerImpl extends AbstractSymbolizer implements RasterSymbolizer {
}
