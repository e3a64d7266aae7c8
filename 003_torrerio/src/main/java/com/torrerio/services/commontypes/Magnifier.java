/*
 * Holds a URL string, a viewer Rect and a pointer Point2D. The default constructor creates both
 * objects. The copy constructor throws IllegalArgumentException for null, shares the url and
 * copies viewer and pointer with their copy constructors, leaving a field null when the source's
 * is null.
 */
package com.torrerio.services.commontypes;

import java.io.Serializable;

public class Magnifier implements Serializable
{
	
	public Magnifier() {
	    viewer = new Rect();
	    pointer = new Point2D();
	}
	
	public Magnifier(Magnifier magnifier)
	{
	    if(magnifier == null)
	        throw new IllegalArgumentException("\u4E0D\u80FD\u7528\u7A7A\u5BF9\u8C61\u6784\u9020Magnifier");
	    url = magnifier.url;
	    if(magnifier.viewer != null)
	        viewer = new Rect(magnifier.viewer);
	    if(magnifier.pointer != null)
	        pointer = new Point2D(magnifier.pointer);
	}
	
	public String url;
	public Rect viewer;
	public Point2D pointer;
}
