package com.torrerio.services.commontypes;

/**
 * 投影坐标系类型。
 */
public class PJCoordSysType extends Enum {

    /**
     * Only one type is defined here; its number is 0.
     */
    public static final PJCoordSysType PCS_WORLD_ROBINSON = new PJCoordSysType(0);

    public PJCoordSysType() {
    }

    private PJCoordSysType(int value) {
        super(value);
    }
}
