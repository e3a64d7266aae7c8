package com.torrerio.services.components.commontypes;

public enum AggQueryBuilderType {
    /**
     * The name is lower-case, so valueOf needs this exact spelling.
     */
    geo_bounding_box
}
