/*
 * Converts EPSG code strings into PrjCoordSys values and maps Unit constants to EPSG unit code
 * strings. decodeEPSGCode recognizes two codes by their suffix and builds a fresh PrjCoordSys
 * through a private factory for each call that matches. encodeUnit2EPSGCode works on its own.
 */
package com.torrerio.services.providers;

import com.torrerio.services.components.commontypes.CoordSys;
import com.torrerio.services.components.commontypes.PrjCoordSys;
import com.torrerio.services.components.commontypes.Unit;

import java.util.regex.Pattern;

/**
 * <p>
 * Title:EPSG工具类
 * </p>
 * <p>
 * Description: EPSG工具类
 * </p>
 *
 */
public final class PrjCoordSysTool {

    /**
     * Private, so the class is used only through its static helpers.
     */
    private PrjCoordSysTool() {
        // 禁止初始化
    }

    /**
     * 解码EPSG码
     *
     * @param epsgCode
     *            EPSG码
     */
    public static PrjCoordSys decodeEPSGCode(String epsgCode) {
        if (epsgCode == null) {
            return null;
        }
        PrjCoordSys prjCoordSys = null;

        // Each pattern needs a non-digit right before the number at the very end of the string:
        // "EPSG:4326" matches, while "4326" alone and "EPSG:14326" do not.
        Pattern epsgPattern4326 = Pattern.compile("\\D4326$"); // WGS84
        Pattern epsgPattern26713 = Pattern.compile("\\D26713$"); // NAD27

        // The WGS 84 check runs first. A string that matches neither pattern leaves prjCoordSys
        // null, and null is returned.
        if (epsgPattern4326.matcher(epsgCode).find()) {
            // WGS 84
            prjCoordSys = createWgs84();
        } else if (epsgPattern26713.matcher(epsgCode).find()) {
            // NAD27 13N
            prjCoordSys = createNad27Utm13N();
        }

        return prjCoordSys;
    }

    /**
     * 创建NAD27 Utm13N
     */
    private static PrjCoordSys createNad27Utm13N() {
        PrjCoordSys nad27Utm13n = new PrjCoordSys();
        nad27Utm13n.coordSystem = new CoordSys();
        nad27Utm13n.coordSystem.name = "NAD27/UTM zone 13N";

        nad27Utm13n.coordUnit = Unit.METER;
        nad27Utm13n.distanceUnit = Unit.METER;

        // to do 差一个投影信息，需要补充。

        return nad27Utm13n;
    }

    /**
     * 创建 WGS 84
     */
    private static PrjCoordSys createWgs84() {
        PrjCoordSys wgs84 = new PrjCoordSys();
        wgs84.coordSystem = new CoordSys();
        wgs84.coordSystem.name = "WGS 84";

        wgs84.coordUnit = Unit.DEGREE;
        wgs84.distanceUnit = Unit.DEGREE;

        return wgs84;
    }

    /**
     * 编码Unit 为 EPSG 码
     */
    public static String encodeUnit2EPSGCode(Unit unit) {

        String epsgCode = "EPSG:";
        // Switching on a null unit throws NullPointerException. Each listed unit is appended to
        // the prefix, so METER gives "EPSG:9001". Any other unit yields the literal text "null",
        // not a null reference.
        switch (unit) {
        case KILOMETER:
            epsgCode += "9036";
            break;
        case YARD:
            epsgCode += "9096";
            break;
        case FOOT:
            epsgCode += "9002";
            break;
        case METER:
            epsgCode += "9001";
            break;
        case DEGREE:
            epsgCode += "9102";
            break;
        case RADIAN:
            epsgCode += "9101";
            break;
        default:
            epsgCode = "null";
        }
        return epsgCode;
    }

}
