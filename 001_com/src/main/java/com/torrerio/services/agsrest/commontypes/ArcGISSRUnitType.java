/*
 * Maps spatial-reference unit names for lengths and angles to integer unit codes, and converts a
 * code back to a constant. The static valueOf(int) scans a constant list cached once when the
 * class loads and compares each stored code, so a lookup's cost grows with the number of
 * constants.
 */
package com.torrerio.services.agsrest.commontypes;

import java.util.List;

import org.apache.commons.lang3.EnumUtils;

public enum ArcGISSRUnitType {
    esriSRUnit_Meter(9001),                 //来自米
    esriSRUnit_GermanMeter(9031),           //来自德国米
    esriSRUnit_Foot(9002),                  //来自国际英尺
    esriSRUnit_SurveyFoot(9003),            //来自美国英尺
    esriSRUnit_ClarkeFoot(9005),            //来自克拉克英尺
    esriSRUnit_NauticalMile(9030),          //来自国际海里
    esriSRUnit_SurveyMile(9035),            //来自美国测量英里
    esriSRUnit_Kilometer(9036),             //来自千米
    esriSRUnit_ClarkeYard(9037),            //来自克拉克码
    esriSRUnit_SearsYard(9040),             //来自西尔单位码
    esriSRUnit_SearsFoot(9041),             //来自西尔单位英尺
    esriSRUnit_Benoit1895A_Yard(9050),      //来自Benoit 1895 A码
    esriSRUnit_Benoit1895A_Foot(9051),      //来自Benoit 1895 A尺
    esriSRUnit_Benoit1895B_Yard(9060),      //来自Benoit 1895 B码
    esriSRUnit_Benoit1895B_Foot(9061),      //来自Benoit 1895 B尺
    esriSRUnit_IndianFoot(9080),            //来自印度尺
    esriSRUnit_Indian1937Foot(9081),        //来自印度1937尺
    esriSRUnit_Indian1962Foot(9082),        //来自印度1962尺
    esriSRUnit_Indian1975Foot(9083),        //来自印度1975尺
    esriSRUnit_IndianYard(9084),            //来自印度码
    esriSRUnit_Indian1937Yard(9085),        //来自印度 1937码
    esriSRUnit_Indian1962Yard(9086),        //来自印度 1962码
    esriSRUnit_Indian1975Yard(9087),        //来自印度 1975码
    esriSRUnit_Foot1865(9070),              //来自1865尺
    esriSRUnit_Radian(9101),                //来自弧度
    esriSRUnit_Degree(9102),                //来自度
    esriSRUnit_ArcMinute(9103),             //来自弧分
    esriSRUnit_ArcSecond(9104),             //来自弧秒
    esriSRUnit_British1936Foot(9095),       //来自英国1936尺
    esriSRUnit_GoldCoastFoot(9094),         //来自加纳尺
    esriSRUnit_InternationalYard(9096),     //来自国际码
    esriSRUnit_StatuteMile(9093),           //来自法令英里(9093)
    esriSRUnit_SurveyYard(109002),          //来自美国测量码
    esriSRUnit_Internationallnch(109008),   //来自国际英寸
    esriSRUnit_USsurveylnch(109009),        //来自美国测量英寸
    esriSRUnit_USNauticalMile(109012),      //来自美国海里
    esriSRUnit_UKNauticalMile(109013);      //来自英国海里

    /**
     * Holds the code passed to the constructor; every constant supplies one, so the -1 initializer
     * is always overwritten.
     */
    private int value = -1;

    /**
     * Enum constants are created before the remaining static fields, so EnumUtils sees all of them
     * here and lists them in declaration order.
     */
    private static final List<ArcGISSRUnitType> ALL_TYPES = EnumUtils.getEnumList(ArcGISSRUnitType.class);

    ArcGISSRUnitType(int value) {
        this.value = value;
    }

    /**
     * Overloads the built-in valueOf(String): a code such as 9102 gives esriSRUnit_Degree. All
     * codes are distinct, so the first match is the only match.
     */
    public static ArcGISSRUnitType valueOf(int value) {
        for (ArcGISSRUnitType type : ALL_TYPES) {
            if (type.value == value) {
                return type;
            }
        }
        // An unknown code, including 0 or a negative value, falls back to meters instead of null
        // or an exception, so callers cannot tell an unmatched code from 9001.
        return ArcGISSRUnitType.esriSRUnit_Meter;
    }
}
