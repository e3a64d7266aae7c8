package com.torrerio.services.components.commontypes;

public enum AxisOrder {
    /**
     * EAST_NORTH puts x (easting or longitude) first; NORTH_EAST puts northing or latitude first.
     */
    EAST_NORTH,
    NORTH_EAST
}
