package com.torrerio.services.components.commontypes;

public enum SearchMode {
    NONE,
    KDTREE_FIXED_COUNT,
    KDTREE_FIXED_RADIUS,
    QUADTREE
}
