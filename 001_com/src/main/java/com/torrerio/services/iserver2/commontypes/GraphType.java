/*
 * Defines thirteen graph types as shared constants whose int codes go to the Enum superclass.
 * Codes run from 0 to 9, then 12, 13 and 14 for the stacked bars and the ring, so 10 and 11 are
 * not used here.
 */
package com.torrerio.services.iserver2.commontypes;

@SuppressWarnings("javadoc")
class GraphType extends Enum {

    private static final long serialVersionUID = 1L;

    public static final GraphType AREA     = new GraphType(0);
    public static final GraphType STEP     = new GraphType(1);
    public static final GraphType LINE     = new GraphType(2);
    public static final GraphType POINT    = new GraphType(3);
    public static final GraphType BAR      = new GraphType(4);
    public static final GraphType BAR3D    = new GraphType(5);
    public static final GraphType PIE      = new GraphType(6);
    public static final GraphType PIE3D    = new GraphType(7);
    public static final GraphType ROSE     = new GraphType(8);
    public static final GraphType ROSE3D   = new GraphType(9);
    public static final GraphType STACK_BAR   = new GraphType(12);
    public static final GraphType STACK_BAR3D = new GraphType(13);
    public static final GraphType RING        = new GraphType(14);

    public GraphType() {
    }

    private GraphType(int value) {
        super(value);
    }
}
