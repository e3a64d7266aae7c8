/*
 * Numeric codes for prime meridians: value() gives a constant's code, and valueOf(int) turns a
 * code back into a constant.
 */
package com.torrerio.services.components.commontypes;

public enum PrimeMeridianType {

    /**
     * 以Athens为中央经线的本初子午线
     */
    PRIMEMERIDIAN_ATHENS(8912),
    /**
     * 以Berne为中央经线的本初子午线
     */
    PRIMEMERIDIAN_BERN(8907),
    /**
     * 以Bogota为中央经线的本初子午线
     */
    PRIMEMERIDIAN_BOGOTA(8904),
    /**
     * 以Brussels为中央经线的本初子午线
     */
    PRIMEMERIDIAN_BRUSSELS(8910),
    /**
     * 以Ferro为中央经线的本初子午线
     */
    PRIMEMERIDIAN_FERRO(8909),
    /**
     * 以Greenwich为中央经线的本初子午线
     */
    PRIMEMERIDIAN_GREENWICH(8901),
    /**
     * 以Jakarta为中央经线的本初子午线
     */
    PRIMEMERIDIAN_JAKARTA(8908),
    /**
     * 以Lisbon为中央经线的本初子午线
     */
    PRIMEMERIDIAN_LISBON(8902),
    /**
     * 以Madrid为中央经线的本初子午线
     */
    PRIMEMERIDIAN_MADRID(8905),
    /**
     * 以Paris为中央经线的本初子午线
     */
    PRIMEMERIDIAN_PARIS(8903),
    /**
     * 以Rome为中央经线的本初子午线
     */
    PRIMEMERIDIAN_ROME(8906),
    /**
     * 以Stockholm为中央经线的本初子午线
     */
    PRIMEMERIDIAN_STOCKHOLM(8911),
    /**
     * 用户自定义的本初子午线
     */
    PRIMEMERIDIAN_USER_DEFINED(-1);

    /**
     * The constructor always overwrites this, since every constant passes its own code.
     */
    private int value = -1;

    private PrimeMeridianType(int value) {
        this.value = value;
    }

    public int value() {
        return value;
    }

    /**
     * Overloads the compiler-made valueOf(String) with a lookup by code. Each constant's code has
     * its own case, so valueOf(t.value()) returns t for every constant; for example, valueOf(8903)
     * gives PRIMEMERIDIAN_PARIS.
     */
    public static PrimeMeridianType valueOf(int value) {
        switch (value) {
        case 8901:
            return PrimeMeridianType.PRIMEMERIDIAN_GREENWICH;
        case 8902:
            return PrimeMeridianType.PRIMEMERIDIAN_LISBON;
        case 8903:
            return PrimeMeridianType.PRIMEMERIDIAN_PARIS;
        case 8904:
            return PrimeMeridianType.PRIMEMERIDIAN_BOGOTA;
        case 8905:
            return PrimeMeridianType.PRIMEMERIDIAN_MADRID;
        case 8906:
            return PrimeMeridianType.PRIMEMERIDIAN_ROME;
        case 8907:
            return PrimeMeridianType.PRIMEMERIDIAN_BERN;
        case 8908:
            return PrimeMeridianType.PRIMEMERIDIAN_JAKARTA;
        case 8909:
            return PrimeMeridianType.PRIMEMERIDIAN_FERRO;
        case 8910:
            return PrimeMeridianType.PRIMEMERIDIAN_BRUSSELS;
        case 8911:
            return PrimeMeridianType.PRIMEMERIDIAN_STOCKHOLM;
        case 8912:
            return PrimeMeridianType.PRIMEMERIDIAN_ATHENS;
        case -1:
            return PrimeMeridianType.PRIMEMERIDIAN_USER_DEFINED;
        // Any other code, such as 12345, falls back to PRIMEMERIDIAN_USER_DEFINED, whose value()
        // is -1, so the number passed in is not kept. A new constant needs its own case here.
        default:
            return PrimeMeridianType.PRIMEMERIDIAN_USER_DEFINED;
        }
    }
}
