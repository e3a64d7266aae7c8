/*
 * Lists the layer kinds as constants, each built with the integer it passes to the Enum base
 * constructor.
 */
package com.torrerio.services.iserver2.commontypes;

class SuperMapLayerType extends Enum {

    private static final long serialVersionUID = 1L;

    public static final SuperMapLayerType VECTOR = new SuperMapLayerType(0);

    /**
     * IMAGE takes 2 and GRID takes 1, so the numbers do not follow declaration order.
     */
    public static final SuperMapLayerType IMAGE = new SuperMapLayerType(2);

    public static final SuperMapLayerType GRID = new SuperMapLayerType(1);

    public static final SuperMapLayerType WMS = new SuperMapLayerType(3);

    public static final SuperMapLayerType WFS = new SuperMapLayerType(4);

    public SuperMapLayerType() {

    }

    private SuperMapLayerType(int value) {
        super(value);
    }
}
