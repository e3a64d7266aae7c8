/*
 * Defines a fixed set of property-type names, each a QName pairing a namespace URI with a local
 * part: six GML geometry property types and thirty XML Schema simple types, held as public static
 * constants. The final class and private constructor leave these constants as the only instances
 * built in code, so identity comparison is enough to tell them apart. valueOf(String) and getEnum
 * find constants by reflecting over the class's own fields of type PropertyType, the first
 * matching by local part and the second by object identity. valueOf(FieldType) maps a field's data
 * type onto one XSD constant.
 */
package com.torrerio.services.protocols.wfs;

import com.torrerio.services.components.commontypes.FieldType;
import com.torrerio.services.util.ResourceManager;

import java.lang.reflect.Field;

import javax.xml.namespace.QName;

public final class PropertyType extends QName {
	
	private static final long serialVersionUID = 464184233140949335L;
	/**
	 * Namespace shared by every XSD_ constant; isGMLType returns false for all of them because it
	 * differs from the GML namespace.
	 */
	private static final String NAMESPACE_URL_XSD = "http://www.w3.org/2001/XMLSchema";


	private PropertyType(String namespaceURI, String localPart) {
		super(namespaceURI, localPart);
	}

	
	/**
	 * 获取PropertyTypeEnum中的值
	 * @return  PropertyTypeEnum中的值
	 * 返回emum类型
	 */
	public PropertyTypeEnum getEnum() {
		// Stays null when no PropertyType field holds this object, and that null is then the
		// result.
		PropertyTypeEnum pte = null;
		Class clazz = PropertyType.class;
		Field[] fields = clazz.getDeclaredFields();
		for (int i = 0; i < fields.length; i++) {
			Field f = fields[i];
			// getDeclaredFields also returns the private String and long fields, so only fields of
			// type PropertyType are read; their order is not fixed, but each constant is a
			// distinct object, so order cannot change the result.
			if (f.getType().equals(clazz)) {
				try {
					// Static fields are read with a null target; == is used so the match is on
					// this very constant, not on an equal namespace and local part.
					if ((PropertyType) f.get(null) == this) {
						// Relies on each constant field having an enum entry of the same name,
						// e.g. field XSD_DATE_TIME gives PropertyTypeEnum.XSD_DATE_TIME; a name
						// with no entry would make Enum.valueOf throw IllegalArgumentException.
						return PropertyTypeEnum.valueOf(f.getName());
					}
				} catch (IllegalAccessException e) {
					// 跳过无法访问的字段
				}
			}
		}

		return pte;
	}


	public boolean isGMLType() {
		// True only for the six GML_ constants, which share this namespace.
		return "http://www.opengis.net/gml".equals(getNamespaceURI());
	}


	/**
	 * 属性类型实例生成函数
	 * @param typeName 属性类型名称
	 * 返回QName类型PropertyType
	 */
	public static PropertyType valueOf(String typeName) {
		if (typeName == null) {
			throw new IllegalArgumentException(ResourceManager.getCommontypesResource()
					.getMessage("CommonUtil.checkArgument.null", "typeName"));
		}
		// A prefix before a colon is dropped, so "xsd:integer" splits into two pieces and yields
		// "integer", and a bare "integer" is used whole; with more than one colon, as in "a:b:c",
		// the first piece "a" is used.
		String[] seps = typeName.split(":");
		String localPart = seps.length == 2 ? seps[1] : seps[0];
		Class clazz = PropertyType.class;
		Field[] fields = clazz.getDeclaredFields();
		// 遍历静态字段
		for (int i = 0; i < fields.length; i++) {
			Field f = fields[i];
			if (f.getType().equals(clazz)) {
				PropertyType type = null;
				try {
					type = (PropertyType) f.get(null);
				} catch (IllegalAccessException e) {
					continue;
				}
				// The namespace is never compared, so "gml:string" still returns XSD_STRING; the
				// constants' local parts are all distinct, so at most one field can match.
				if (type != null && localPart.equals(type.getLocalPart())) {
					return type;
				}
			}
		}
		// Reached when no constant has that local part, e.g. "day", since XSD_DAY's local part is
		// "gDay"; this exception carries no message.
		throw new IllegalArgumentException();
	}

	/**
	 * 根据字段类型获取对应的属性类型
	 * @return  对应的属性类型，未知类型返回XSD_STRING
	 */
	public static PropertyType valueOf(FieldType fType) {
		PropertyType type = null;
		// A null fType throws NullPointerException here, as switching on a null enum does.
		switch (fType) {
		case BOOLEAN:
			type = XSD_BOOLEAN;
			break;
		case BYTE:
			type = XSD_BYTE;
			break;
		case INT16:
		// INT16 and INT32 share XSD_INTEGER rather than XSD_SHORT or XSD_INT.
		case INT32:
			type = XSD_INTEGER;
			break;
		case SINGLE:
			type = XSD_FLOAT;
			break;
		case DOUBLE:
			type = XSD_DOUBLE;
			break;
		case DATETIME:
			type = XSD_DATE_TIME;
			break;
		case LONGBINARY:
			type = XSD_HEX_BINARY;
			break;
		// Any FieldType value not listed above falls back to XSD_STRING.
		default:
			type = XSD_STRING;
		}

		return type;
	}

	/**
	 * GML模式下属性类型枚举类
	 * PropertyTypeEnum
	 */
	@SuppressWarnings("javadoc")
	public static enum PropertyTypeEnum {
		/**
		 * Entries mirror the constant field names one for one and are looked up by name in
		 * getEnum, so adding or renaming a constant needs the same change here.
		 */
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
		XSD_HEX_BINARY,
		XSD_ANY_URI,
		XSD_DATE,
		XSD_DATE_TIME,
		XSD_DURATION,
		XSD_DAY,
		XSD_MONTH,
		XSD_MONTH_DAY,
		XSD_YEAR,
		XSD_YEAR_MONTH,
		XSD_TIME
	}

	@SuppressWarnings("javadoc")
	public static final PropertyType GML_POINT = new PropertyType("http://www.opengis.net/gml", "PointPropertyType");

	@SuppressWarnings("javadoc")
	public static final PropertyType GML_LINE = new PropertyType("http://www.opengis.net/gml", "LineStringPropertyType");

	@SuppressWarnings("javadoc")
	public static final PropertyType GML_POLYGON = new PropertyType("http://www.opengis.net/gml", "PolygonPropertyType");

	@SuppressWarnings("javadoc")
	public static final PropertyType GML_MULTI_POINT = new PropertyType("http://www.opengis.net/gml", "MultiPointPropertyType");

	@SuppressWarnings("javadoc")
	public static final PropertyType GML_MULTI_LINE = new PropertyType("http://www.opengis.net/gml", "MultiLineStringPropertyType");

	@SuppressWarnings("javadoc")
	public static final PropertyType GML_MULTI_POLYGON = new PropertyType("http://www.opengis.net/gml", "MultiPolygonPropertyType");


	@SuppressWarnings("javadoc")
	public static final PropertyType XSD_STRING = new PropertyType(NAMESPACE_URL_XSD, "string");

	@SuppressWarnings("javadoc")
	public static final PropertyType XSD_FLOAT = new PropertyType(NAMESPACE_URL_XSD, "float");

	@SuppressWarnings("javadoc")
	public static final PropertyType XSD_DOUBLE = new PropertyType(NAMESPACE_URL_XSD, "double");

	@SuppressWarnings("javadoc")
	public static final PropertyType XSD_BYTE = new PropertyType(NAMESPACE_URL_XSD, "byte");

	@SuppressWarnings("javadoc")
	public static final PropertyType XSD_DECIMAL = new PropertyType(NAMESPACE_URL_XSD, "decimal");

	@SuppressWarnings("javadoc")
	public static final PropertyType XSD_INT = new PropertyType(NAMESPACE_URL_XSD, "int");

	@SuppressWarnings("javadoc")
	public static final PropertyType XSD_LONG = new PropertyType(NAMESPACE_URL_XSD, "long");

	@SuppressWarnings("javadoc")
	public static final PropertyType XSD_INTEGER = new PropertyType(NAMESPACE_URL_XSD, "integer");

	@SuppressWarnings("javadoc")
	public static final PropertyType XSD_NEGATIVE_INTEGER = new PropertyType(NAMESPACE_URL_XSD, "negativeInteger");

	@SuppressWarnings("javadoc")
	public static final PropertyType XSD_NON_NEGATIVE_INTEGER = new PropertyType(NAMESPACE_URL_XSD, "nonNegativeInteger");

	@SuppressWarnings("javadoc")
	public static final PropertyType XSD_NON_POSITIVE_INTEGER = new PropertyType(NAMESPACE_URL_XSD, "nonPositiveInteger");

	@SuppressWarnings("javadoc")
	public static final PropertyType XSD_POSITIVE_INTEGER = new PropertyType(NAMESPACE_URL_XSD, "positiveInteger");

	@SuppressWarnings("javadoc")
	public static final PropertyType XSD_SHORT = new PropertyType(NAMESPACE_URL_XSD, "short");

	@SuppressWarnings("javadoc")
	public static final PropertyType XSD_UNSIGNED_LONG = new PropertyType(NAMESPACE_URL_XSD, "unsignedLong");

	@SuppressWarnings("javadoc")
	public static final PropertyType XSD_UNSIGNED_INT = new PropertyType(NAMESPACE_URL_XSD, "unsignedInt");

	@SuppressWarnings("javadoc")
	public static final PropertyType XSD_UNSIGNED_SHORT = new PropertyType(NAMESPACE_URL_XSD, "unsignedShort");

	@SuppressWarnings("javadoc")
	public static final PropertyType XSD_UNSIGNED_BYTE = new PropertyType(NAMESPACE_URL_XSD, "unsignedByte");

	@SuppressWarnings("javadoc")
	public static final PropertyType XSD_BOOLEAN = new PropertyType(NAMESPACE_URL_XSD, "boolean");

	/**
	 * The local part is the XML Schema name "base64Binary"; valueOf finds this constant by
	 * that name.
	 */
	@SuppressWarnings("javadoc")
	public static final PropertyType XSD_BASE64_BINARY = new PropertyType(NAMESPACE_URL_XSD, "base64Binary");

	@SuppressWarnings("javadoc")
	public static final PropertyType XSD_HEX_BINARY = new PropertyType(NAMESPACE_URL_XSD, "hexBinary");

	@SuppressWarnings("javadoc")
	public static final PropertyType XSD_ANY_URI = new PropertyType(NAMESPACE_URL_XSD, "anyURI");

	@SuppressWarnings("javadoc")
	public static final PropertyType XSD_DATE = new PropertyType(NAMESPACE_URL_XSD, "date");

	@SuppressWarnings("javadoc")
	public static final PropertyType XSD_DATE_TIME = new PropertyType(NAMESPACE_URL_XSD, "dateTime");

	@SuppressWarnings("javadoc")
	public static final PropertyType XSD_DURATION = new PropertyType(NAMESPACE_URL_XSD, "duration");

	/**
	 * For the date-part types the field name and local part differ: XSD_DAY has local part "gDay",
	 * and valueOf(String) accepts only the local part.
	 */
	@SuppressWarnings("javadoc")
	public static final PropertyType XSD_DAY = new PropertyType(NAMESPACE_URL_XSD, "gDay");

	@SuppressWarnings("javadoc")
	public static final PropertyType XSD_MONTH = new PropertyType(NAMESPACE_URL_XSD, "gMonth");

	@SuppressWarnings("javadoc")
	public static final PropertyType XSD_MONTH_DAY = new PropertyType(NAMESPACE_URL_XSD, "gMonthDay");

	@SuppressWarnings("javadoc")
	public static final PropertyType XSD_YEAR = new PropertyType(NAMESPACE_URL_XSD, "gYear");

	@SuppressWarnings("javadoc")
	public static final PropertyType XSD_YEAR_MONTH = new PropertyType(NAMESPACE_URL_XSD, "gYearMonth");

	@SuppressWarnings("javadoc")
	public static final PropertyType XSD_TIME = new PropertyType(NAMESPACE_URL_XSD, "time");
}
