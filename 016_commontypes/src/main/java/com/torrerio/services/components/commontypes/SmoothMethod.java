package com.torrerio.services.components.commontypes;

public enum SmoothMethod {
    NONE,
    BSPLINE,
    POLISH
}
