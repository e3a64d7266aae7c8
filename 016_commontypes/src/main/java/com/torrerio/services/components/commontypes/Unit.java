package com.torrerio.services.components.commontypes;

/**
 * A constant's name is its text form for name() and valueOf().
 */
public enum Unit {
    METER,
    KILOMETER,
    MILE,
    YARD,
    FOOT,
    INCH,
    MILIMETER,
    CENTIMETER,
    DECIMETER,
    DEGREE,
    RADIAN,
    MINUTE,
    SECOND
}
