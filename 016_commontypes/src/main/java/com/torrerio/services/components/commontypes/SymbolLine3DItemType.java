package com.torrerio.services.components.commontypes;

/**
 * Serialized by name; renaming a constant breaks stored values.
 */
public enum SymbolLine3DItemType {
    LINELIB,
    MATERIAL,
    GEOMODEL
}
