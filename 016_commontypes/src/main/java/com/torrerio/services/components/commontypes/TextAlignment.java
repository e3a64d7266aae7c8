package com.torrerio.services.components.commontypes;

public enum TextAlignment {
    MIDDLECENTER
}
