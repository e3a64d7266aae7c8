/*
 * Defines a fixed set of XML type names as shared QName constants: GML geometry property types and
 * XML Schema simple types. The constructor is private, so the static fields are the only instances
 * this class creates. Lookups scan those fields by reflection. valueOf(String) matches on a local
 * part, and getEnum finds the field holding this instance and maps its name to PropertyTypeEnum.
 * valueOf(FieldType) maps dataset field types to a fixed subset. isGMLType tells geometry types
 * from schema types by namespace alone.
 */
package com.torrerio.services.protocols.wfs.commontypes;

import com.torrerio.services.components.commontypes.FieldType;
import com.torrerio.services.util.ResourceManager;

import java.lang.reflect.Field;

import javax.xml.namespace.QName;

/**
 *
 * WFS 规范要素字段类型
 *
 */
public final class PropertyType extends QName {

    private static final long serialVersionUID = 464184233140949335l;

    /**
     * These namespace URIs are used by the constants below, and isGMLType treats either GML URI as
     * a geometry type.
     */
    private static final String NAMESPACE_URL_GML = "http://www.opengis.net/gml";

    private static final String NAMESPACE_URL_GML32 = "http://www.opengis.net/gml/3.2";

    private static final String NAMESPACE_URL_XSD = "http://www.w3.org/2001/XMLSchema";

    /**
     * Constant names mirror the static PropertyType fields so that getEnum can convert a field
     * name with PropertyTypeEnum.valueOf. If a field has no constant of the same name, that call
     * throws IllegalArgumentException for it.
     */
    public enum PropertyTypeEnum {
        GML_POINT,

        GML_LINE,

        GML_POLYGON,

        GML_MULTI_POINT,

        GML_MULTI_LINE,

        GML_MULTI_POLYGON,

        XSD_STRING,

        XSD_FLOAT,

        XSD_DOUBLE,

        XSD_BYTE,

        XSD_DECIMAL,

        XSD_INT,

        XSD_LONG,

        XSD_INTEGER,

        XSD_NEGATIVE_INTEGER,

        XSD_NON_NEGATIVE_INTEGER,

        XSD_NON_POSITIVE_INTEGER,

        XSD_POSITIVE_INTEGER,

        XSD_SHORT,

        XSD_UNSIGNED_LONG,

        XSD_UNSIGNED_INT,

        XSD_UNSIGNED_SHORT,

        XSD_UNSIGNED_BYTE,

        XSD_BOOLEAN,

        XSD_BASE64_BINARY,
        // 十六进制字符
        XSD_HEX_BINARY,

        XSD_ANY_URI,
        // yyyy-mm-dd
        XSD_DATE,
        /**
         *  yyyy-mm-ddThh:mm:ss
         */
        XSD_DATE_TIME,
        /**
         *
         *  xsdduration 格式:  PnYnMnDTnHnMnS
         */
        XSD_DURATION,
        /**
         * 月份中的某一天, gDay
         */
        XSD_DAY,
        /**
         * 月份, gMonth
         */
        XSD_MONTH,
        /**
         *  某月中的某一天, gMonthDay
         */
        XSD_MONTH_DAY,
        /**
         * 年份, gYear
         */
        XSD_YEAR,

        /**
         * gYearMonth
         */
        XSD_YEAR_MONTH,

        /**
         * 时间文本 hh:mm:ss
         */
        XSD_TIME
    }

    /**
     * Private, so no instances are built beyond the static constants declared in this class.
     */
    private PropertyType(String namespaceURI, String localPart) {
        super(namespaceURI, localPart);
    }

    public PropertyTypeEnum getEnum() {
        // Scans the declared fields and keeps those of type PropertyType, which skips the String
        // URIs and serialVersionUID. It reads each static value and stops at the one that is this
        // very object. The match uses ==, not QName.equals, so a PropertyType not held in one of
        // the fields returns null. The matching field name, for example XSD_DATE_TIME, becomes
        // PropertyTypeEnum.XSD_DATE_TIME.
        Class<PropertyType> clazz = PropertyType.class;
        Field[] declareds = clazz.getDeclaredFields();
        PropertyTypeEnum result = null;
        for (int i = 0; i < declareds.length; i++) {
            Field f = declareds[i];
            if (f.getType().equals(clazz)) {
                try {
                    // Passing null as the target works because the fields read here are static.
                    PropertyType pt = (PropertyType) f.get(null);
                    if (pt == this) {
                        result = PropertyTypeEnum.valueOf(f.getName());
                        break;
                    }
                } catch (IllegalAccessException e) {
                    // Do nothing
                }
            }
        }
        return result;
    }

    /**
     *
     * @return 是否为 GML 命名空间下的类型
     */
    public boolean isGMLType() {
        // Only the namespace is checked: GML_POINT and GML32_MULTI_POINT give true, and XSD_STRING
        // gives false.
        return NAMESPACE_URL_GML.equals(this.getNamespaceURI()) || NAMESPACE_URL_GML32
                .equals(this.getNamespaceURI());
    }

    /**
     * 按类型名称（可带前缀）查找属性类型
     *
     * @param type 类型名称
     * @return 对应的属性类型
     */
    public static PropertyType valueOf(String type) {
        if (type == null) {
            throw new IllegalArgumentException(ResourceManager.getCommontypesResource()
                    .getMessage("CommonUtil.checkArgument.null", "typeName"));
        }
        // The name is split on ':' to drop a prefix. 'xsd:string' gives 'string', and a bare
        // 'string' stays 'string'. With more than one colon, as in 'a:b:c', the first token 'a' is
        // used.
        String [] typeTokens = type.split(":");
        String localPart = (typeTokens.length == 2) ? typeTokens[1] : typeTokens[0];
        // The prefix and namespace are ignored, so the first field whose local part matches wins.
        // GML_MULTI_POINT and GML32_MULTI_POINT share 'MultiPointPropertyType', and which one is
        // returned follows the order of getDeclaredFields, which Java does not specify.
        Class<PropertyType> clazz = PropertyType.class;
        Field[] declareds = clazz.getDeclaredFields();
        for (int i = 0; i < declareds.length; i++) {
            Field f = declareds[i];
            if (f.getType().equals(clazz)) {
                try {
                    PropertyType pt = (PropertyType) f.get(null);
                    if (pt != null && localPart.equals(pt.getLocalPart())) {
                        return pt;
                    }
                } catch (IllegalAccessException e) {
                    // Do nothing
                }
            }
        }
        // Reached when no field matched, as for 'xsd:unknownType'. Unlike the null-argument case,
        // this exception carries no message.
        throw new IllegalArgumentException();
    }

    /**
     * 获取类型枚举
     *
     * @param fieldType {@link FieldType}
     * @return 属性枚举类型
     */
    public static PropertyType valueOf(FieldType fieldType) {
        PropertyType result = null;
        // Switching on a null fieldType throws NullPointerException.
        switch (fieldType) {
            case BOOLEAN :
                result = PropertyType.XSD_BOOLEAN;
                break;
            case BYTE :
                result = PropertyType.XSD_BYTE;
                break;
            // Both 16-bit and 32-bit integers map to xsd:integer rather than xsd:short or xsd:int.
            case INT16 :
            case INT32 :
                result = PropertyType.XSD_INTEGER;
                break;
            case SINGLE :
                result = PropertyType.XSD_FLOAT;
                break;
            case DOUBLE :
                result = PropertyType.XSD_DOUBLE;
                break;
            case DATETIME :
                result = PropertyType.XSD_DATE_TIME;
                break;
            case LONGBINARY :
                result = PropertyType.XSD_HEX_BINARY;
                break;
            // Every FieldType not listed above falls back to xsd:string, so this method never
            // returns null for a non-null argument.
            default :
                result = PropertyType.XSD_STRING;
        }
        return result;
    }

    /**
     * These GML constants use the plain GML namespace. Only the two GML32 constants below use the
     * 3.2 URI, and those two have no PropertyTypeEnum constant of the same name.
     */
    public static final PropertyType GML_POINT = new PropertyType(NAMESPACE_URL_GML, "PointPropertyType");

    public static final PropertyType GML_LINE =
            new PropertyType(NAMESPACE_URL_GML, "LineStringPropertyType");

    public static final PropertyType GML_POLYGON =
            new PropertyType(NAMESPACE_URL_GML, "PolygonPropertyType");

    public static final PropertyType GML_MULTI_POINT =
            new PropertyType(NAMESPACE_URL_GML, "MultiPointPropertyType");

    public static final PropertyType GML_MULTI_LINE =
            new PropertyType(NAMESPACE_URL_GML, "MultiLineStringPropertyType");

    public static final PropertyType GML_MULTI_POLYGON =
            new PropertyType(NAMESPACE_URL_GML, "MultiPolygonPropertyType");

    public static final PropertyType GML32_MULTI_GEOMETRY =
            new PropertyType(NAMESPACE_URL_GML32, "MultiGeometryPropertyType");

    public static final PropertyType GML32_MULTI_POINT =
            new PropertyType(NAMESPACE_URL_GML32, "MultiPointPropertyType");

    /**
     * XML Schema simple types follow. valueOf(String) matches on the local part, so 'xs:dateTime'
     * resolves to XSD_DATE_TIME.
     */
    public static final PropertyType XSD_STRING =
            new PropertyType(NAMESPACE_URL_XSD, "string");

    public static final PropertyType XSD_FLOAT =
            new PropertyType(NAMESPACE_URL_XSD, "float");

    public static final PropertyType XSD_DOUBLE =
            new PropertyType(NAMESPACE_URL_XSD, "double");

    public static final PropertyType XSD_BYTE =
            new PropertyType(NAMESPACE_URL_XSD, "byte");

    public static final PropertyType XSD_DECIMAL =
        new PropertyType(NAMESPACE_URL_XSD, "decimal");

    public static final PropertyType XSD_INT =
            new PropertyType(NAMESPACE_URL_XSD, "int");

    public static final PropertyType XSD_LONG =
            new PropertyType(NAMESPACE_URL_XSD, "long");

    public static final PropertyType XSD_INTEGER =
            new PropertyType(NAMESPACE_URL_XSD, "integer");

    public static final PropertyType XSD_NEGATIVE_INTEGER =
            new PropertyType(NAMESPACE_URL_XSD, "negativeInteger");

    public static final PropertyType XSD_NON_NEGATIVE_INTEGER =
            new PropertyType(NAMESPACE_URL_XSD, "nonNegativeInteger");

    public static final PropertyType XSD_NON_POSITIVE_INTEGER =
            new PropertyType(NAMESPACE_URL_XSD, "nonPositiveInteger");

    public static final PropertyType XSD_POSITIVE_INTEGER =
            new PropertyType(NAMESPACE_URL_XSD, "positiveInteger");

    public static final PropertyType XSD_SHORT =
            new PropertyType(NAMESPACE_URL_XSD, "short");

    public static final PropertyType XSD_UNSIGNED_LONG =
            new PropertyType(NAMESPACE_URL_XSD, "unsignedLong");

    public static final PropertyType XSD_UNSIGNED_INT =
            new PropertyType(NAMESPACE_URL_XSD, "unsignedInt");

    public static final PropertyType XSD_UNSIGNED_SHORT =
            new PropertyType(NAMESPACE_URL_XSD, "unsignedShort");

    public static final PropertyType XSD_UNSIGNED_BYTE =
            new PropertyType(NAMESPACE_URL_XSD, "unsignedByte");

    public static final PropertyType XSD_BOOLEAN =
            new PropertyType(NAMESPACE_URL_XSD, "boolean");

    public static final PropertyType XSD_BASE64_BINARY =
            new PropertyType(NAMESPACE_URL_XSD, "base64Binary");

    public static final PropertyType XSD_HEX_BINARY =
            new PropertyType(NAMESPACE_URL_XSD, "hexBinary");

    public static final PropertyType XSD_ANY_URI =
            new PropertyType(NAMESPACE_URL_XSD, "anyURI");

    public static final PropertyType XSD_DATE =
            new PropertyType(NAMESPACE_URL_XSD, "date");

    public static final PropertyType XSD_DATE_TIME =
            new PropertyType(NAMESPACE_URL_XSD, "dateTime");

    public static final PropertyType XSD_DURATION =
            new PropertyType(NAMESPACE_URL_XSD, "duration");

    /**
     * The Gregorian date parts use their schema names gDay, gMonth, gMonthDay, gYear and
     * gYearMonth. Lookups by names such as 'day' or 'year' therefore throw.
     */
    public static final PropertyType XSD_DAY =
            new PropertyType(NAMESPACE_URL_XSD, "gDay");

    public static final PropertyType XSD_MONTH =
            new PropertyType(NAMESPACE_URL_XSD, "gMonth");

    public static final PropertyType XSD_MONTH_DAY =
            new PropertyType(NAMESPACE_URL_XSD, "gMonthDay");

    public static final PropertyType XSD_YEAR =
            new PropertyType(NAMESPACE_URL_XSD, "gYear");

    public static final PropertyType XSD_YEAR_MONTH =
            new PropertyType(NAMESPACE_URL_XSD, "gYearMonth");

    public static final PropertyType XSD_TIME =
            new PropertyType(NAMESPACE_URL_XSD, "time");
}
