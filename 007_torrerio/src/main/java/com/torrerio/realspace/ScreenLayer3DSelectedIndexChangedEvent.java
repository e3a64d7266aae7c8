package com.torrerio.realspace;

import java.util.EventObject;

/**
 * Represents a ScreenLayer3DSelectedIndexChangedEvent.
 */
public class ScreenLayer3DSelectedIndexChangedEvent extends EventObject {

    private int m_index;
    private boolean m_isSelected;

    /**
     * Creates a ScreenLayer3DSelectedIndexChangedEvent instance.
     */
    public ScreenLayer3DSelectedIndexChangedEvent(Object eventSource, int index, boolean selected) {
        super(eventSource);
        m_index = index;
        m_isSelected = selected;
    }

    /**
     * Gets the index of the element.
     *
     * @return int  The index of the element.
     */
    public int getIndex() {
        return m_index;
    }

    /**
     * Gets the selected value of the element.
     *
     * @return boolean The selected value of the element.
     */
    public boolean isSelected() {
        // This is the value that was requested in setSelected, not one read back from the native
        // layer.
        return m_isSelected;
    }
}
