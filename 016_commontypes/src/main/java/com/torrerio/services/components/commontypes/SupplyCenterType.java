package com.torrerio.services.components.commontypes;

/**
 * NULL is a constant; a field of this type can still be Java null.
 */
public enum SupplyCenterType {
    NULL,
    OPTIONALCENTER,
    FIXEDCENTER
}
