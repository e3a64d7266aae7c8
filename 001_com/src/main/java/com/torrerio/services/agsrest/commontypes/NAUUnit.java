/*
 * Unit constants covering distances, decimal degrees, points, time from seconds to days, and an
 * unknown value; name() and valueOf convert between constants and their exact strings.
 */
package com.torrerio.services.agsrest.commontypes;

public enum NAUUnit {
    esriNAUCentimeters,
    esriNAUDecimalDegrees,
    esriNAUDecimeters,
    esriNAUFeet,
    esriNAUInches,
    esriNAUKilometers,
    esriNAUMeters,
    esriNAUMiles,
    esriNAUMillimeters,
    esriNAUNauticalMiles,
    esriNAUPoints,
    esriNAUUnknown,
    esriNAUYards,
    esriNAUDays,
    esriNAUHours,
    esriNAUMinutes,
    esriNAUSeconds
}
