package com.torrerio.services.components.commontypes;

/**
 * Formats of the files or stores that data comes in.
 */
public enum DataType {
    WORKSPACE,
    UDB,
    SHP,
    CSV,
    EXCEL,
    GEOJSON,
    GEOPACKAGE,
    SMTILES
}
