package com.torrerio.services.components.commontypes;

/**
 * How a 3D cache layer is rendered.
 */
public enum RenderMode {
    Normal,
    VOLUMERENDERING
}
