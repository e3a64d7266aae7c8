package com.torrerio.realspace;

import com.torrerio.data.Geometry;

import java.util.EventObject;

/**
 * The ScreenLayer3D added event.
 */
public class ScreenLayer3DAddedEvent extends EventObject {
    private int m_index;
    private Geometry m_geometry;
    private String m_tag;

    /**
     * Creates a ScreenLayer3DAddedEvent Object.
     */
    public ScreenLayer3DAddedEvent(Object eventSource, int index, Geometry geometry, String tag) {
        super(eventSource);
        m_index = index;
        m_geometry = geometry;
        m_tag = tag;
    }

    /**
     * Get the id of added Geometry.
     *
     * @return The id of added Geometry.
     */
    public int getIndex() {
        // This is the id returned by add. It is never -1, because the event fires only on success.
        return m_index;
    }

    /**
     * Get added Geometry Object.
     *
     * @return the added Geometry.
     */
    public Geometry getGeometry() {
        // This is the geometry the caller passed to add, not the clone the layer stores.
        return m_geometry;
    }

    /**
     * Get the tag of added Geometry.
     *
     * @return the tag of added Geometry.
     */
    public String getTag() {
        // This is never null, because the layer turns a null tag into an empty string before
        // firing.
        return m_tag;
    }
}
