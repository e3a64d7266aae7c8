/*
 * Static helpers that read one entry out of a zip archive as bytes, fold up to eight bytes into a
 * long, left-pad strings, hex-encode longs, and map unit names to Unit. getUnitFromWKT builds on
 * getUnitFromArcgisUnits: it cuts a unit name out of the last UNIT node of a WKT string and keeps
 * it only if that mapping recognises it, otherwise it takes the text after the node's first comma.
 * No state is shared between methods.
 */
package com.torrerio.services.util;

import com.torrerio.services.components.commontypes.Unit;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.apache.commons.io.IOUtils;

/**
 * 零碎的静态工具类
 */
public final class Util {

    private Util() {
    }

    /**
     * 从zip 文件中提取指定的文件，以byte[]返回.
     *
     * @param zipFilePath zip 文件路径
     * @param entryName 条目名
     * @return 文件的字节数组
     */
    public static byte[] getEntryBytesFromZIPFile(String zipFilePath, String entryName) {
        // Starts as an empty array, so a missing file, a missing entry or an IOException while
        // reading all give a zero-length result rather than null.
        byte[] bytes = new byte[0];
        ZipFile zip = null;
        InputStream input = null;
        try {
            File f = new File(zipFilePath);
            if (f.exists()) {
                zip = new ZipFile(zipFilePath);
                ZipEntry zipEntry = null;
                if (zip != null) {
                    zipEntry = zip.getEntry(entryName);
                }
                if (zipEntry != null) {
                    input = zip.getInputStream(zipEntry);
                    if (input != null) {
                        bytes = IOUtils.toByteArray(input);
                    }
                }
            }
        } catch (IOException e) {
        } finally {
            // The entry stream is closed before the ZipFile it was opened from, and a failure
            // while closing is swallowed so the bytes already read are still returned.
            try {
                if (input != null) {
                    input.close();
                }
                if (zip != null) {
                    zip.close();
                }
            } catch (IOException e) {
            }
        }
        return bytes;
    }

    /**
     * 将byteArray转换为long
     *
     * @param byteArray  字节数组
     * @param bigEndian  为true时从数组末尾向前解析，数组最后一个字节为最高位
     * @return 转换后的long
     * @throws IllegalArgumentException 数组为null或长度超过8
     */
    public static long getLongFromBytes(byte[] byteArray, boolean bigEndian)
            throws IllegalArgumentException {
        if (null == byteArray) {
            throw new IllegalArgumentException("byte array is null!");
        }
        // Eight bytes fill all 64 bits of the long; an empty array passes both checks and returns
        // 0.
        if (byteArray.length > 8) {
            throw new IllegalArgumentException("byte array size > 8 !");
        }
        long value = 0;
        // With bigEndian true the last byte ends up most significant, e.g. {0x01, 0x02} gives
        // 0x0201 = 513, while false gives 0x0102 = 258.
        if (bigEndian) {
            for (int i = byteArray.length - 1; i >= 0; i--) {
                // Masking with 0xff stops sign extension, so byte -1 contributes 255 instead of
                // setting every upper bit.
                value = (value << 8) | (byteArray[i] & 0xff);
            }
        } else {
            for (int i = 0; i < byteArray.length; i++) {
                value = (value << 8) | (byteArray[i] & 0xff);
            }
        }
        return value;
    }

    /**
     * 左边扩增长度不足的str.
     *
     * @param str     String.
     * @param length  扩增后的String的长度.
     * @param padding 扩增的字符.
     * @return 扩增后的String.
     */
    public static String leftPad(String str, int length, char padding) {
        if (str == null) {
            return "";
        }
        // characters in the string
        int strBytes = str.length();

        // A zero or negative difference adds no padding, so a string already at or over the length
        // comes back unchanged and is never truncated; leftPad("7", 3, '0') gives "007".
        int diff = length - strBytes;

        StringBuffer stringBuffer = new StringBuffer();

        for (int i = 0; i < diff; i++) {
            stringBuffer.append(padding);
        }

        stringBuffer.append(str);

        return stringBuffer.toString();
    }

    /**
     * Hex 编码.
     *
     * @param value   long
     * @param bytenum int 最小位数，不足时左边补0
     * @return Hex String
     */
    public static String encodeHex(long value, int bytenum) {

        StringBuffer hex = new StringBuffer(bytenum);
        String t = Long.toString(value, 16);

        // Zeros are prepended until the hex digits reach bytenum characters, e.g. encodeHex(255,
        // 4) turns "ff" into "00ff".
        if (t.length() < bytenum) {
            for (int i = 0; i < bytenum - t.length(); i++) {
                hex.append("0");
            }
        }
        hex.append(t);
        return hex.toString();
    }

    /**
     * 转换arcgisunit类型到Unit类型
     * @param unitString arcgis的单位名称字符串
     * @return 返回Unit,找不到返回null
     */
    public static Unit getUnitFromArcgisUnits(String unitString) {
        try {
            if (unitString != null) {

                // The lookup table is rebuilt on every call and maps the esri-prefixed names to
                // Unit constants.
                Map<String, Unit> unittoArc = new HashMap<String, Unit>();
                unittoArc.put("esriDecimalDegrees", Unit.DEGREE);
                unittoArc.put("esriInches", Unit.INCH);
                unittoArc.put("esriFeets", Unit.FOOT);
                unittoArc.put("esriYards", Unit.YARD);
                unittoArc.put("esriMiles", Unit.MILE);
                unittoArc.put("esriMillimeters", Unit.MILIMETER);
                unittoArc.put("esriMeters", Unit.METER);
                unittoArc.put("esriCentimeters", Unit.CENTIMETER);
                unittoArc.put("esriKilometers", Unit.KILOMETER);
                unittoArc.put("esriDecimeters", Unit.DECIMETER);

                Unit unit = unittoArc.get(unitString);
                if (null == unit) {
                    // Names not in the table must match a Unit constant name exactly; Enum.valueOf
                    // throws IllegalArgumentException otherwise, which the catch turns into null.
                    return Enum.valueOf(Unit.class, unitString);
                }

                return unit;
            }
        } catch (IllegalArgumentException e) {
            return null;
        }
        return null;
    }

    /**
     * 解析wkt字符串获取坐标单位
     * 从wkt坐标系字符串中读取坐标系单位
     *
     * @param wktPrjection wkt坐标系字符串,必须填写,不能为空.
     * @return 解析成功返回坐标系单位字符串,失败返回空字符串.
     */
    public static String getUnitFromWKT(String wktPrjection) {
        //参数检查
        if (wktPrjection.isEmpty()) {
            // Empty input gives an empty string without any parsing.
            return "";
        }

        //去除空格
        String strWKT = wktPrjection.replaceAll(" ", "");

        //取最后一个UNIT节点，提取[与第一个逗号之间引号内的单位名
        String unit = strWKT.substring(strWKT.lastIndexOf("UNIT"));
        // The +2 skips the '[' and the opening quote and the -1 drops the quote before the comma,
        // so UNIT["Meter",1.0] yields "METER", which Enum.valueOf accepts as Unit.METER; the
        // mixed-case esri keys cannot match this uppercased text.
        unit = unit.substring(unit.indexOf('[') + 2, unit.indexOf(',') - 1).toUpperCase();
        if (null == getUnitFromArcgisUnits(unit)) {//单位名无法识别，再继续查找
            //提取第一个逗号与]之间的内容
            unit = strWKT.substring(strWKT.lastIndexOf("UNIT"));
            // When the name is not recognised, the value between the first comma and the first ']'
            // is returned instead, e.g. UNIT["Foo",0.3048] gives "0.3048".
            unit = unit.substring(unit.indexOf(',') + 1, unit.indexOf(']')).toUpperCase();
        }
        return unit;

    }
}
