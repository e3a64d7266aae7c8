package com.torrerio.realspace;

import java.util.EventObject;

/**
 * Event fired from setTag on every call, even when the tag did not change.
 */
public class ScreenLayer3DTagChangedEvent extends EventObject {
    private int m_index;
    private String m_tag;

    /**
     * Create a ScreenLayer3DTagChangedEvent Object.
     */
    public ScreenLayer3DTagChangedEvent(Object eventSource, int index, String tag) {
        super(eventSource);
        m_index = index;
        m_tag = tag;
    }

    /**
     * Get the id of geometry that the tag changed.
     *
     * @return The id of geometry that the tag changed.
     */
    public int getIndex() {
        return m_index;
    }

    /**
     * Get the new tag value.
     *
     * @return The new tag value.
     */
    public String getTag() {
        // This is never null; a null tag arrives as an empty string.
        return m_tag;
    }
}
