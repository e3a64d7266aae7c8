/*
 * Static helper that keeps CRS bounding boxes from having zero width or height.
 */
package com.torrerio.services.wms;

import com.torrerio.services.components.commontypes.BoundsWithCRS;

final class WMSUtil {
    private WMSUtil() {
    }

    /**
     * Each axis is checked separately, and an axis with equal min and max is widened by one ulp on
     * each side.
     */
    public static void correctSinglePointBound(BoundsWithCRS boundsWithCRS) {
        if (boundsWithCRS.leftBottom.x == boundsWithCRS.rightTop.x) {
            Double e = computeEpsilon(boundsWithCRS.rightTop.x);
            boundsWithCRS.leftBottom.x -= e;
            boundsWithCRS.rightTop.x += e;
        }

        if (boundsWithCRS.leftBottom.y == boundsWithCRS.rightTop.y) {
            Double e = computeEpsilon(boundsWithCRS.rightTop.y);
            boundsWithCRS.leftBottom.y -= e;
            boundsWithCRS.rightTop.y += e;
        }
    }

    /**
     * Builds the value of one unit in the last place of num's hex form. The hex fraction is padded
     * to 13 digits, the last digit is set to 1, and the leading digit and every other fraction
     * digit are zeroed. Example: 1.0 gives 0x1.0p0, then 0x1.0000000000001p0, then
     * 0x0.0000000000001p0, which is 2^-52.
     */
    private static Double computeEpsilon(double num) {
        StringBuffer hex = new StringBuffer(Double.toHexString(num));
        if (hex.charAt(0) == '-') {
            hex.delete(0, 1);
        }
        int index_p = hex.indexOf("p");
        while (index_p - hex.indexOf(".") - 1 < 13) {
            hex.insert(index_p++, '0');
        }
        hex.replace(index_p - 1, index_p, "1");
        for (int i = 2; i < index_p - 1; ++i) {
            if (hex.charAt(i) == '.') {
                continue;
            }
            hex.replace(i, i + 1, "0");
        }
        return Double.valueOf(hex.toString());
    }
}
