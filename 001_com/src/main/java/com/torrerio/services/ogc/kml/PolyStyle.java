package com.torrerio.services.ogc.kml;

/**
 * Polygon style: the fill colour of the shared fields.
 */
public class PolyStyle extends AbstractStyle {
}
