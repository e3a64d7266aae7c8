package com.torrerio.realspace;

import com.torrerio.data.Geometry;

import java.util.EventObject;

/**
 * Event fired after set replaced the geometry at an index.
 */
public class ScreenLayer3DGeometryChangedEvent extends EventObject {
    private int m_index;
    private Geometry m_geometry;

    /**
     * Create a ScreenLayer3DGeometryChangedEvent Object.
     */
    public ScreenLayer3DGeometryChangedEvent(Object eventSource, int index, Geometry geometry) {
        super(eventSource);
        m_index = index;
        m_geometry = geometry;
    }

    /**
     * Get the id of the geometry changed.
     *
     * @return The id of the geometry changed.
     */
    public int getIndex() {
        return m_index;
    }

    /**
     * Get the geometry changed.
     *
     * @return The geometry changed.
     */
    public Geometry getGeometry() {
        // This is the caller's geometry; the layer stores a clone of it.
        return m_geometry;
    }
}
