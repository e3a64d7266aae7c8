/*
 * Defines three interpolation algorithm constants with codes 0, 1 and 4 for the Enum superclass;
 * its int constructor is public, so callers can also build other codes.
 */
package com.torrerio.services.iserver2.commontypes;

@SuppressWarnings("javadoc")
class InterpolationAlgorithmType extends Enum {

    private static final long serialVersionUID = 1L;

    public static final InterpolationAlgorithmType IDW = new InterpolationAlgorithmType(0);
    public static final InterpolationAlgorithmType KRIGING = new InterpolationAlgorithmType(1);
    public static final InterpolationAlgorithmType RBF = new InterpolationAlgorithmType(4);

    public InterpolationAlgorithmType(int value) {
        super(value);
    }

}
