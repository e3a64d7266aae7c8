package com.torrerio.services.components.commontypes;

/**
 * Unit of the slope values of a slope analysis.
 */
public enum SlopeType {
    DEGREE
}
