package com.torrerio.services.components.commontypes;

public enum SideType {
    NONE,
    LEFT,
    MIDDLE,
    RIGHT
}
