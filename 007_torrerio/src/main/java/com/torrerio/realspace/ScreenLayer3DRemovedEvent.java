package com.torrerio.realspace;

import java.util.EventObject;

/**
 * Event fired after an object was removed successfully.
 */
public class ScreenLayer3DRemovedEvent extends EventObject {
    private int m_index;

    /**
     * Creates a ScreenLayer3DRemovedEvent Object.
     */
    public ScreenLayer3DRemovedEvent(Object eventSource, int index) {
        super(eventSource);
        m_index = index;
    }

    /**
     * Get the id of removed Geometry.
     */
    public int getIndex() {
        // This is the index before removal; it may refer to another object by now.
        return m_index;
    }
}
