/*
 * Defines three graduated modes as shared constants with int codes 0, 1 and 2 passed to the Enum
 * superclass; a public no-argument constructor also exists.
 */
package com.torrerio.services.iserver2.commontypes;

@SuppressWarnings("javadoc")
class GraduatedMode extends Enum {

    private static final long serialVersionUID = 1L;

    public static final GraduatedMode CONSTANT   = new GraduatedMode(0);
    public static final GraduatedMode SQUAREROOT =  new GraduatedMode(1);
    public static final GraduatedMode LOGARITHM  = new GraduatedMode(2);
    
    public GraduatedMode() {
    }

    private GraduatedMode(int value) {
        super(value);
    }
}
