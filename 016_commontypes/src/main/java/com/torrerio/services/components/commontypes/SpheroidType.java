package com.torrerio.services.components.commontypes;

public enum SpheroidType {
    SPHEROID_WGS_1984,
    SPHEROID_EVEREST_DEF_1967
}
