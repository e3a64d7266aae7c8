/*
 * Defines five graph text formats as shared constants numbered 1 to 5 and passed to the Enum
 * superclass; the public no-argument constructor goes through the superclass's default constructor
 * instead.
 */
package com.torrerio.services.iserver2.commontypes;

@SuppressWarnings("javadoc")
class GraphTextFormat extends Enum {

    private static final long serialVersionUID = 1L;

    public static final GraphTextFormat PERCENT  = new GraphTextFormat(1);
    public static final GraphTextFormat VALUE    = new GraphTextFormat(2);
    public static final GraphTextFormat CAPTION  = new GraphTextFormat(3);
    public static final GraphTextFormat CAPTION_PERCENT = new GraphTextFormat(4);
    public static final GraphTextFormat CAPTION_VALUE   = new GraphTextFormat(5);

    public GraphTextFormat() {
    }

    private GraphTextFormat(int value) {
        super(value);
    }
}
