/*
 * Event object carrying the Graphics a map control paints with, so listeners can draw on the same
 * surface; the Graphics is stored and returned as given.
 */
package com.torrerio.ui;

import java.awt.Graphics;
import java.util.EventObject;

public class PaintMapControlEvent extends EventObject
{
	private Graphics m_graphics;

    public PaintMapControlEvent(Object source, Graphics graphics)
    {
        super(source);
        m_graphics = graphics;
    }

    /**
     * <p>
     * 获取当前GDI画布。
     * </p>
     * 
     */
    public Graphics getGraphics()
    {
        return m_graphics;
    }
}
