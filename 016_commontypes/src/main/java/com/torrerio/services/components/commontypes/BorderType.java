package com.torrerio.services.components.commontypes;

/**
 * Which border of a 3D model is extracted.
 */
public enum BorderType {
}
