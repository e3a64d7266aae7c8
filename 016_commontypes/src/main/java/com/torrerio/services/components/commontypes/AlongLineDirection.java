package com.torrerio.services.components.commontypes;

public enum AlongLineDirection {
    /**
     * The only direction defined; code switching on it sees no other value.
     */
    ALONG_LINE_NORMAL
}
