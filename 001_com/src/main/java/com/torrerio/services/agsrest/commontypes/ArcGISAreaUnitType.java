/*
 * Enumerates square area units, imperial then metric, each group ordered from smallest to largest.
 */
package com.torrerio.services.agsrest.commontypes;

public enum ArcGISAreaUnitType {
    esriSquareInches,
    esriSquareFeet,
    esriSquareYards,
    esriSquareMiles,
    esriSquareMillimeters,
    esriSquareCentimeters,
    esriSquareDecimeters,
    esriSquaremeters,
    esriSquareKilometers
}
