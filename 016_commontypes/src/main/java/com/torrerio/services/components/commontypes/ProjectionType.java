/*
 * Projection kinds, each with an integer code. value() gives the code, and valueOf(int) maps a
 * code back through a switch. Every constant's code has its own case, so valueOf(t.value())
 * returns t for each constant. Codes with no constant go to PRJ_NONPROJECTION, and only -1 itself
 * gives PRJ_UNKNOWN.
 */
package com.torrerio.services.components.commontypes;

/**
 * Codes 43000 to 43037 run in order and then jump to 43040, so 43038 and 43039 have no constant.
 * Declaration order fixes ordinal() and the order of values(), so inserting a constant in the
 * middle shifts the ordinal of every later one.
 */
public enum ProjectionType {
    // 无投影
    PRJ_NONPROJECTION(43000),
    // 等经纬度 
    PRJ_PLATE_CARREE(43001),
    // 等距圆柱
    PRJ_EQUIDISTANT_CYLINDRICAL(43002),
    // 米勒圆柱
    PRJ_MILLER_CYLINDRICAL(43003),
    // 墨卡托 
    PRJ_MERCATOR(43004),
    // 高斯 
    PRJ_GAUSS_KRUGER(43005),
    // 横轴墨卡托
    PRJ_TRANSVERSE_MERCATOR(43006),
    // 阿尔伯斯等面积圆锥
    PRJ_ALBERS(43007),
    // 正弦曲线 
    PRJ_SINUSOIDAL(43008),
    // 莫尔魏特
    PRJ_MOLLWEIDE(43009),
    // 艾克特VI 
    PRJ_ECKERT_VI(43010),
    // 艾克特V 
    PRJ_ECKERT_V(43011),
    // 艾克特IV
    PRJ_ECKERT_IV(43012),
    // 艾克特III 
    PRJ_ECKERT_III(43013),
    // 艾克特II
    PRJ_ECKERT_II(43014),
    // 艾克特I
    PRJ_ECKERT_I(43015),
    // 吉尔斯等面积圆柱
    PRJ_GALL_STEREOGRAPHIC(43016),
    // 贝尔曼等面积圆柱，赤道标准纬线为30度
    PRJ_BEHRMANN(43017),
    /**
     * 温克尔 
     */
    PRJ_WINKEL_I(43018),
    /**
     * 温克尔 
     */
    PRJ_WINKEL_II(43019),
    /**
     * 兰伯特等角圆锥 
     */
    PRJ_LAMBERT_CONFORMAL_CONIC(43020),
    /**
     * 多圆锥 
     */
    PRJ_POLYCONIC(43021),
    /**
     * 拟四次方等面积
     */
    PRJ_QUARTIC_AUTHALIC(43022),
    /**
     * 罗克西
     */
    PRJ_LOXIMUTHAL(43023),
    /**
     * 朋斯
     */
    PRJ_BONNE(43024),
    /**
     * 侯蒂内 = 兰勃特方位角等角
     */
    PRJ_HOTINE(43025),
    /**
     * 球面极球面投影 
     */
    PRJ_STEREOGRAPHIC(43026),
    /**
     * 等距圆锥投影
     */
    PRJ_EQUIDISTANT_CONIC(43027),
    /**
     * 卡西尼
     */
    PRJ_CASSINI(43028),
    /**
     * 范德林丁1 
     */
    PRJ_VAN_DER_GRINTEN_I(43029),
    /**
     * 鲁滨逊 
     */
    PRJ_ROBINSON(43030),
    /**
     * 两点等距离
     */
    PRJ_TWO_POINT_EQUIDISTANT(43031),
    /**
     * 等距方位投影 
     */
    PRJ_EQUIDISTANT_AZIMUTHAL(43032),
    /**
     * 兰伯特等面积方位投影
     */
    PRJ_LAMBERT_AZIMUTHAL_EQUAL_AREA(43033),
    /**
     * 等角方位投影 = 卡尔特投影
     */
    PRJ_CONFORMAL_AZIMUTHAL(43034),
    /**
     * 正射方位投影
     */
    PRJ_ORTHO_GRAPHIC(43035),
    /**
     * 大地方位投影 
     */
    PRJ_GNOMONIC(43036),
    /**
     * 我国国土面积投影
     */
    PRJ_CHINA_AZIMUTHAL(43037),
    /**
     * 桑逊投影 
     */
    PRJ_SANSON(43040),
    /**
     * 等面积圆柱 
     */
    PRJ_EQUALAREA_CYLINDRICAL(43041),
    /**
     * 侯蒂内方位角投影
     */
    PRJ_HOTINE_AZIMUTH_NATORIGIN(43042),
    /**
     * 斜轴墨卡托 
     */
    PRJ_OBLIQUE_MERCATOR(43043),
    /**
     * 侯蒂内斜轴墨卡托
     */
    PRJ_HOTINE_OBLIQUE_MERCATOR(43044),
    /**
     * 球面墨卡托 
     */
    PRJ_SPHERE_MERCATOR(43045),
    /**
     * 朋斯南向
     */
    PRJ_BONNE_SOUTH_ORIENTATED(43046),
    /**
     * 斜球极球面投影 
     */
    PRJ_OBLIQUE_STEREOGRAPHIC(43047), 
    /**
     * GCJ-02投影，属于参考02投影，可认为是非投影
     */
    PRJ_GCJ02(910101),
    /**
     * From here the codes leave the 430xx series and are not in numeric order. Lookup by code does
     * not depend on where a constant sits.
     */
    PRJ_WGS84(4326),
    /**
     * BD-09投影，属于参考02投影，可认为是非投影
     */
		PRJ_BD(910102),
		PRJ_MACTOR(3857),
		PRJ_GCJ02MACTOR(910111),
		PRJ_BDMACTOR(910112),
    /**
     * 43048 is declared after the non-430xx codes, so a scan of values() does not meet the codes
     * in ascending order.
     */
    PRJ_RECTIFIED_SKEWED_ORTHOMORPHIC(43048),
    PRJ_UNKNOWN(-1)
		;

    /**
     * The -1 initializer is always replaced, since every constant passes a code to the
     * constructor.
     */
    private int value = -1;

    private ProjectionType(int value) {
        this.value = value;
    }

    /**
     * Returns the code stored at construction; valueOf(int) is its inverse for every constant.
     */
    public int value() {
        return value;
    }

    /**
     * Overloads the compiler-made valueOf(String), which looks up by constant name. A constant
     * added above also needs a case here, or its code falls to the default and no longer maps back
     * to it.
     */
    public static ProjectionType valueOf(int value) {
        switch (value) {
        case 43000:
            return ProjectionType.PRJ_NONPROJECTION;
        case 43001:
            return ProjectionType.PRJ_PLATE_CARREE;
        case 43002:
            return ProjectionType.PRJ_EQUIDISTANT_CYLINDRICAL;
        case 43003:
            return ProjectionType.PRJ_MILLER_CYLINDRICAL;
        case 43004:
            return ProjectionType.PRJ_MERCATOR;
        case 43005:
            return ProjectionType.PRJ_GAUSS_KRUGER;
        case 43006:
            return ProjectionType.PRJ_TRANSVERSE_MERCATOR;
        case 43007:
            return ProjectionType.PRJ_ALBERS;
        case 43008:
            return ProjectionType.PRJ_SINUSOIDAL;
        case 43009:
            return ProjectionType.PRJ_MOLLWEIDE;
        case 43010:
            return ProjectionType.PRJ_ECKERT_VI;
        case 43011:
            return ProjectionType.PRJ_ECKERT_V;
        case 43012:
            return ProjectionType.PRJ_ECKERT_IV;
        case 43013:
            return ProjectionType.PRJ_ECKERT_III;
        case 43014:
            return ProjectionType.PRJ_ECKERT_II;
        case 43015:
            return ProjectionType.PRJ_ECKERT_I;
        case 43016:
            return ProjectionType.PRJ_GALL_STEREOGRAPHIC;
        case 43017:
            return ProjectionType.PRJ_BEHRMANN;
        case 43018:
            return ProjectionType.PRJ_WINKEL_I;
        case 43019:
            return ProjectionType.PRJ_WINKEL_II;
        case 43020:
            return ProjectionType.PRJ_LAMBERT_CONFORMAL_CONIC;
        case 43021:
            return ProjectionType.PRJ_POLYCONIC;
        case 43022:
            return ProjectionType.PRJ_QUARTIC_AUTHALIC;
        case 43023:
            return ProjectionType.PRJ_LOXIMUTHAL;
        case 43024:
            return ProjectionType.PRJ_BONNE;
        case 43025:
            return ProjectionType.PRJ_HOTINE;
        case 43026:
            return ProjectionType.PRJ_STEREOGRAPHIC;
        case 43027:
            return ProjectionType.PRJ_EQUIDISTANT_CONIC;
        case 43028:
            return ProjectionType.PRJ_CASSINI;
        case 43029:
            return ProjectionType.PRJ_VAN_DER_GRINTEN_I;
        case 43030:
            return ProjectionType.PRJ_ROBINSON;
        case 43031:
            return ProjectionType.PRJ_TWO_POINT_EQUIDISTANT;
        case 43032:
            return ProjectionType.PRJ_EQUIDISTANT_AZIMUTHAL;
        case 43033:
            return ProjectionType.PRJ_LAMBERT_AZIMUTHAL_EQUAL_AREA;
        case 43034:
            return ProjectionType.PRJ_CONFORMAL_AZIMUTHAL;
        case 43035:
            return ProjectionType.PRJ_ORTHO_GRAPHIC;
        case 43036:
            return ProjectionType.PRJ_GNOMONIC;
        case 43037:
            return ProjectionType.PRJ_CHINA_AZIMUTHAL;
        case 43040:
            return ProjectionType.PRJ_SANSON;
        case 43041:
            return ProjectionType.PRJ_EQUALAREA_CYLINDRICAL;
        case 43042:
            return ProjectionType.PRJ_HOTINE_AZIMUTH_NATORIGIN;
        case 43043:
            return ProjectionType.PRJ_OBLIQUE_MERCATOR;
        case 43044:
            return ProjectionType.PRJ_HOTINE_OBLIQUE_MERCATOR;
        case 43045:
            return ProjectionType.PRJ_SPHERE_MERCATOR;
        case 43046:
            return ProjectionType.PRJ_BONNE_SOUTH_ORIENTATED;
        case 43047:
            return ProjectionType.PRJ_OBLIQUE_STEREOGRAPHIC;
	        // The case labels need not follow declaration or numeric order; Java only requires
	        // them to be distinct, and each one here is.
	        case 910101:
	            return ProjectionType.PRJ_GCJ02;
        case 910102:
            return ProjectionType.PRJ_BD;
        case 910111:
            return ProjectionType.PRJ_GCJ02MACTOR;
        case 910112:
            return ProjectionType.PRJ_BDMACTOR;
        case 4326:
        	return ProjectionType.PRJ_WGS84;
        case 3857:
        	return ProjectionType.PRJ_MACTOR;
        case 43048:
            return ProjectionType.PRJ_RECTIFIED_SKEWED_ORTHOMORPHIC;
        // Only the exact code -1 reaches PRJ_UNKNOWN.
        case -1:
            return ProjectionType.PRJ_UNKNOWN;
        // Any other code, for example 43038, returns PRJ_NONPROJECTION, whose value() is 43000.
        // The number passed in is lost, and an unknown code reads as no projection.
        default:
            return ProjectionType.PRJ_NONPROJECTION;
        }
    }
}
