/*
 * Names of XML Schema elements and attributes, plus the XSD namespace URI, kept as shared strings
 * for code that reads or writes schema documents.
 */
package com.torrerio.services.providers;

/**
 * schema 中使用的节点名称与命名空间常量。
 */
public class SchemaConstants {
	public static String NODE_NAME_COMPLEXCONTENT = "complexContent";
	public static String NODE_NAME_SCHEMA = "schema";
	public static String NODE_NAME_TARGETNAMESPACE = "targetNamespace";
	public static String NODE_NAME_ELEMENT = "element";
	public static String NODE_NAME_COMPLEXTYPE = "complexType";
	public static String NODE_NAME_EXTENSION = "extension";
	public static String NODE_NAME_SEQUENCE = "sequence";
	public static String NODE_NAME_TYPE = "type";
	public static String NAMESPACE_URL_XSD = "http://www.w3.org/2001/XMLSchema";
}
