/*
 * Implements MouseWheelListener directly and hands each wheel event, unchanged, to the MapControl
 * it was built with.
 */
package com.torrerio.ui;

import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;

class MapControl_this_mouseWheelAdapter implements MouseWheelListener
{

    private MapControl adaptee;

    MapControl_this_mouseWheelAdapter(MapControl adaptee)
    {
        this.adaptee = adaptee;
    }

    public void mouseWheelMoved(MouseWheelEvent e)
    {
        adaptee.mouseWheelMoved(e);
    }
}
