/*
 * Maps each map projection kind to a fixed integer code in the 43000 range and back again. Every
 * constant passes its code to the constructor, value() reads it out, and the static valueOf(int)
 * turns a code back into a constant through an explicit switch. Codes that match no constant,
 * including gaps in the numbering, resolve to PRJ_NONPROJECTION instead of failing. As a result,
 * valueOf(c.value()) returns c for every constant, and unknown input never throws.
 */
package com.torrerio.services.components.commontypes;

public enum ProjectionType {

    /**
     * 43000 has no case of its own in valueOf(int); it reaches PRJ_NONPROJECTION through the
     * default branch, which gives the same result.
     */
    PRJ_NONPROJECTION(43000),
    PRJ_PLATE_CARREE(43001),
    PRJ_EQUIDISTANT_CYLINDRICAL(43002),
    PRJ_MILLER_CYLINDRICAL(43003),
    PRJ_MERCATOR(43004),
    PRJ_GAUSS_KRUGER(43005),
    PRJ_TRANSVERSE_MERCATOR(43006),
    PRJ_ALBERS(43007),
    PRJ_SINUSOIDAL(43008),
    PRJ_MOLLWEIDE(43009),
    PRJ_ECKERT_VI(43010),
    PRJ_ECKERT_V(43011),
    PRJ_ECKERT_IV(43012),
    PRJ_ECKERT_III(43013),
    PRJ_ECKERT_II(43014),
    PRJ_ECKERT_I(43015),
    PRJ_GALL_STEREOGRAPHIC(43016),
    PRJ_BEHRMANN(43017),
    PRJ_WINKEL_I(43018),
    PRJ_WINKEL_II(43019),
    PRJ_LAMBERT_CONFORMAL_CONIC(43020),
    PRJ_POLYCONIC(43021),
    PRJ_QUARTIC_AUTHALIC(43022),
    PRJ_LOXIMUTHAL(43023),
    PRJ_BONNE(43024),
    PRJ_HOTINE(43025),
    PRJ_STEREOGRAPHIC(43026),
    PRJ_EQUIDISTANT_CONIC(43027),
    PRJ_CASSINI(43028),
    PRJ_VAN_DER_GRINTEN_I(43029),
    PRJ_ROBINSON(43030),
    PRJ_TWO_POINT_EQUIDISTANT(43031),
    PRJ_EQUIDISTANT_AZIMUTHAL(43032),
    PRJ_LAMBERT_AZIMUTHAL_EQUAL_AREA(43033),
    PRJ_CONFORMAL_AZIMUTHAL(43034),
    PRJ_ORTHO_GRAPHIC(43035),
    PRJ_GNOMONIC(43036),
    PRJ_CHINA_AZIMUTHAL(43037),
    /**
     * Numbering jumps from 43037 to 43040 here, so valueOf(43038) and valueOf(43039) fall to the
     * default and return PRJ_NONPROJECTION.
     */
    PRJ_SANSON(43040),
    PRJ_EQUALAREA_CYLINDRICAL(43041),
    PRJ_HOTINE_AZIMUTH_NATORIGIN(43042),
    PRJ_OBLIQUE_MERCATOR(43043),
    PRJ_HOTINE_OBLIQUE_MERCATOR(43044),
    PRJ_SPHERE_MERCATOR(43045),
    PRJ_BONNE_SOUTH_ORIENTATED(43046),
    PRJ_OBLIQUE_STEREOGRAPHIC(43047);

    /**
     * Holds the code passed by the constructor; every constant above supplies one, so the initial
     * -1 is replaced before any constant can be used.
     */
    private int value = -1;

    private ProjectionType(int value) {
        this.value = value;
    }

    /**
     * Returns the integer code of this constant, e.g. PRJ_MERCATOR.value() gives 43004; this is
     * the form valueOf(int) accepts.
     */
    public int value() {
        return this.value;
    }

    /**
     * Overloads the enum's built-in valueOf(String) with a lookup by integer code; it never
     * returns null and never throws, since values outside the table take the default. Example:
     * valueOf(43020) returns PRJ_LAMBERT_CONFORMAL_CONIC and valueOf(0) returns PRJ_NONPROJECTION.
     * A new constant needs a matching case here, otherwise its code decodes to PRJ_NONPROJECTION.
     */
    public static ProjectionType valueOf(int value) {
        ProjectionType result = PRJ_NONPROJECTION;
        // Each case pairs a literal code with the constant declared with that same number above;
        // the two lists must be kept in step by hand.
        switch (value) {
        case 43001:
            result = PRJ_PLATE_CARREE;
            break;
        case 43002:
            result = PRJ_EQUIDISTANT_CYLINDRICAL;
            break;
        case 43003:
            result = PRJ_MILLER_CYLINDRICAL;
            break;
        case 43004:
            result = PRJ_MERCATOR;
            break;
        case 43005:
            result = PRJ_GAUSS_KRUGER;
            break;
        case 43006:
            result = PRJ_TRANSVERSE_MERCATOR;
            break;
        case 43007:
            result = PRJ_ALBERS;
            break;
        case 43008:
            result = PRJ_SINUSOIDAL;
            break;
        case 43009:
            result = PRJ_MOLLWEIDE;
            break;
        case 43010:
            result = PRJ_ECKERT_VI;
            break;
        case 43011:
            result = PRJ_ECKERT_V;
            break;
        case 43012:
            result = PRJ_ECKERT_IV;
            break;
        case 43013:
            result = PRJ_ECKERT_III;
            break;
        case 43014:
            result = PRJ_ECKERT_II;
            break;
        case 43015:
            result = PRJ_ECKERT_I;
            break;
        case 43016:
            result = PRJ_GALL_STEREOGRAPHIC;
            break;
        case 43017:
            result = PRJ_BEHRMANN;
            break;
        case 43018:
            result = PRJ_WINKEL_I;
            break;
        case 43019:
            result = PRJ_WINKEL_II;
            break;
        case 43020:
            result = PRJ_LAMBERT_CONFORMAL_CONIC;
            break;
        case 43021:
            result = PRJ_POLYCONIC;
            break;
        case 43022:
            result = PRJ_QUARTIC_AUTHALIC;
            break;
        case 43023:
            result = PRJ_LOXIMUTHAL;
            break;
        case 43024:
            result = PRJ_BONNE;
            break;
        case 43025:
            result = PRJ_HOTINE;
            break;
        case 43026:
            result = PRJ_STEREOGRAPHIC;
            break;
        case 43027:
            result = PRJ_EQUIDISTANT_CONIC;
            break;
        case 43028:
            result = PRJ_CASSINI;
            break;
        case 43029:
            result = PRJ_VAN_DER_GRINTEN_I;
            break;
        case 43030:
            result = PRJ_ROBINSON;
            break;
        case 43031:
            result = PRJ_TWO_POINT_EQUIDISTANT;
            break;
        case 43032:
            result = PRJ_EQUIDISTANT_AZIMUTHAL;
            break;
        case 43033:
            result = PRJ_LAMBERT_AZIMUTHAL_EQUAL_AREA;
            break;
        case 43034:
            result = PRJ_CONFORMAL_AZIMUTHAL;
            break;
        case 43035:
            result = PRJ_ORTHO_GRAPHIC;
            break;
        case 43036:
            result = PRJ_GNOMONIC;
            break;
        case 43037:
            result = PRJ_CHINA_AZIMUTHAL;
            break;
        case 43040:
            result = PRJ_SANSON;
            break;
        case 43041:
            result = PRJ_EQUALAREA_CYLINDRICAL;
            break;
        case 43042:
            result = PRJ_HOTINE_AZIMUTH_NATORIGIN;
            break;
        case 43043:
            result = PRJ_OBLIQUE_MERCATOR;
            break;
        case 43044:
            result = PRJ_HOTINE_OBLIQUE_MERCATOR;
            break;
        case 43045:
            result = PRJ_SPHERE_MERCATOR;
            break;
        case 43046:
            result = PRJ_BONNE_SOUTH_ORIENTATED;
            break;
        case 43047:
            result = PRJ_OBLIQUE_STEREOGRAPHIC;
            break;
        // Catches 43000 and every unknown code, including negative values and the 43038/43039 gap.
        default:
            result = PRJ_NONPROJECTION;
            break;
        }
        return result;
    }

}
