package com.torrerio.services.components.commontypes;

public enum RectifyType {
    BYVIEWBOUNDS,
    BYCENTERANDMAPSCALE
}
