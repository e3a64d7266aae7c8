package com.torrerio.services.components.commontypes;

public enum AuthorizeType {
    /**
     * Reordering these constants changes ordinal(), so append new ones at the end.
     */
    PUBLIC,
    AUTHENTICATED,
    PRIVATE
}
