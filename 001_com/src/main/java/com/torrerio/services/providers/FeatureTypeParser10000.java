/*
 * Reads a DescribeFeatureType XML Schema document and builds a FeatureType for one type name.
 * parse checks its arguments and turns XPath failures into ParseException. parseFeatureType
 * follows the schema from the named element to its complexType and maps each element of its
 * complexContent/extension/sequence to a Property through parseElementNode. The helpers below fill
 * each property from attributes and an optional simpleType restriction, using defaults where
 * values are missing. One XPath object is created per parse call and passed down to every helper.
 */
package com.torrerio.services.providers;

import com.torrerio.services.ogc.filter.encode.ParseException;
import com.torrerio.services.protocols.wfs.commontypes.FeatureType;
import com.torrerio.services.protocols.wfs.commontypes.Property;
import com.torrerio.services.protocols.wfs.commontypes.PropertyType;
import com.torrerio.services.providers.resource.WFSDataProviderResource;
import com.torrerio.services.util.ResourceManager;

import javax.xml.namespace.QName;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class FeatureTypeParser10000 extends AbstractFeatureTypeParser {

	private static ResourceManager resourceManager = new ResourceManager("com.torrerio.services.components.spi.ogc.wfs.WFSDataProvider");

	@Override
	public FeatureType parse(Document document, String typeName) throws ParseException {
		if (document == null) {
			throw new IllegalArgumentException(resourceManager.getMessage(WFSDataProviderResource.ARGUMENT_NULL, "document"));
		}
		if (typeName == null) {
			throw new IllegalArgumentException(resourceManager.getMessage(WFSDataProviderResource.ARGUMENT_NULL, "typeName"));
		}

		XPath xpath = DocumentParserTool.createXPath(null);
		try {
			return parseFeatureType(document, typeName, xpath);
		} catch (XPathExpressionException e) {
			throw new ParseException(resourceManager.getMessage(WFSDataProviderResource.XPATH_EXPRESSION_EXCEPTION), e);
		}
	}

	private FeatureType parseFeatureType(Document document, String typeName, XPath xpath) throws XPathExpressionException, ParseException {
		FeatureType featureType = new FeatureType();
		// Splitting "ns:Roads" gives ["ns", "Roads"]. A name without a colon gives one entry, and
		// a name with two colons gives three, which the branch below treats like the unprefixed
		// case.
		String[] nameStrings = typeName.split(":");
		// xml schema 节点
		String schemaPath = SchemaConstants.NODE_NAME_SCHEMA;
		Node schemaNode = (Node) xpath.evaluate(schemaPath, document, XPathConstants.NODE);
		DocumentParserTool.checkNode(schemaNode, "schema");
		// Every property later gets this targetNamespace; an absent attribute yields an empty
		// string, not null.
		String namespaceStr = xpath.evaluate("@" + SchemaConstants.NODE_NAME_TARGETNAMESPACE, schemaNode);
		String localName = null;
		if (nameStrings.length == 2) {
			// For "ns:Roads" the type becomes {targetNamespace}Roads with prefix ns, and only
			// "Roads" is used to find the element.
			featureType.name = new QName(namespaceStr, nameStrings[1], nameStrings[0]);
			localName = nameStrings[1];
		} else {
			featureType.name = new QName(namespaceStr, typeName);
			localName = typeName;
		}
		// Builds element[@name='Roads'], evaluated relative to the schema node, so only a direct
		// child element declaration of that name matches.
		StringBuilder elementPathBuilder = new StringBuilder(SchemaConstants.NODE_NAME_ELEMENT);
		elementPathBuilder.append("[@");
		elementPathBuilder.append("name");
		elementPathBuilder.append("='");
		elementPathBuilder.append(localName);
		elementPathBuilder.append("']");
		String elementPath = elementPathBuilder.toString();
		Node elementNode = (Node) xpath.evaluate(elementPath, schemaNode, XPathConstants.NODE);
		DocumentParserTool.checkNode(elementNode, elementPath);
		// 获取type
		String typeAttributeValue = xpath.evaluate("@" + SchemaConstants.NODE_NAME_TYPE, elementNode);
		DocumentParserTool.checkAttributeValue(typeAttributeValue, "type");
		// A prefixed type such as "ns:RoadsType" is cut to "RoadsType", because complexType
		// declarations are matched by their unprefixed name attribute.
		if (typeAttributeValue.indexOf(':') > -1) {
			typeAttributeValue = typeAttributeValue.split(":")[1];
		}
		StringBuilder complexTypePathBuilder = new StringBuilder(SchemaConstants.NODE_NAME_COMPLEXTYPE);
		complexTypePathBuilder.append("[@");
		complexTypePathBuilder.append("name");
		complexTypePathBuilder.append("='");
		complexTypePathBuilder.append(typeAttributeValue);
		complexTypePathBuilder.append("']");
		String complexTypePath = complexTypePathBuilder.toString();
		Node complexTypeNode = (Node) xpath.evaluate(complexTypePath, schemaNode, XPathConstants.NODE);
		DocumentParserTool.checkNode(complexTypeNode, complexTypePath);
		// A complexType without this complexContent/extension/sequence structure yields an empty
		// property list, not an error.
		String path = SchemaConstants.NODE_NAME_COMPLEXCONTENT + '/' + SchemaConstants.NODE_NAME_EXTENSION + '/' + SchemaConstants.NODE_NAME_SEQUENCE + '/' + SchemaConstants.NODE_NAME_ELEMENT;
		NodeList list = (NodeList) xpath.evaluate(path, complexTypeNode, XPathConstants.NODESET);
		for (int i = 0; i < list.getLength(); i++) {
			Node node = list.item(i);
			Property property = parseElementNode(node, namespaceStr, nameStrings[0], xpath);
			// gml 数据放在属性列表的第一位
			if ("http://www.opengis.net/gml".equals(property.type.getNamespaceURI())) {
				featureType.propertyList.add(0, property);
			} else {
				featureType.propertyList.add(property);
			}
		}
		return featureType;
	}

	protected Property parseElementNode(Node elementNode, String namespaceURL, String prefix, XPath xpath) throws XPathExpressionException, ParseException {
		Property property = new Property();
		String name = xpath.evaluate("@name", elementNode);
		property.name = new QName(namespaceURL, name, prefix);
		DocumentParserTool.checkAttributeValue(property.name.getLocalPart(), "name");
		String type = getElementType(elementNode, xpath);
		DocumentParserTool.checkAttributeValue(type, "type");
		try {
			// A type string that PropertyType does not recognise falls back to XSD_STRING instead
			// of failing the whole parse.
			property.type = PropertyType.valueOf(type);
		} catch (IllegalArgumentException e) {
			property.type = PropertyType.XSD_STRING;
		}
		try {
			// A missing minOccurs evaluates to an empty string, which fails parseInt and gives 0;
			// minOccurs="1" gives 1.
			String value = xpath.evaluate("@minOccurs", elementNode);
			property.minOccurs = Integer.parseInt(value);
		} catch (NumberFormatException e) {
			// 如果为其它值，则当作属性不出现处理
			property.minOccurs = 0;
		}
		// These are read as nodes, so an absent attribute is null while a present but empty one is
		// an empty string.
		property.defaultValue = getAttributeValue("default", elementNode, xpath);
		property.fixedValue = getAttributeValue("fixed", elementNode, xpath);
		Node restrictionNode = (Node) xpath.evaluate("simpleType/restriction", elementNode, XPathConstants.NODE);
		parseRestrictions(restrictionNode, property, xpath);
		String nillable = xpath.evaluate("@nillable", elementNode);
		// Only a case-insensitive "true" makes the property nillable; an absent attribute or any
		// other value gives false.
		property.nillable = Boolean.valueOf("true".equalsIgnoreCase(nillable)).booleanValue();
		return property;
	}

	private String getAttributeValue(String attrName, Node elementNode, XPath xpath) throws XPathExpressionException {
		Node attNode = (Node) xpath.evaluate("@" + attrName, elementNode, XPathConstants.NODE);
		if (attNode == null) {
			return null;
		}
		return attNode.getNodeValue();
	}

	private void parseRestrictions(Node restrictionNode, Property property, XPath xpath) throws XPathExpressionException {
		// Without a restriction, maxLength, minLength and totalDigits keep whatever values the new
		// Property already had.
		if (restrictionNode == null) {
			return;
		}
		property.maxLength = getFacetValue("maxLength", restrictionNode, xpath);
		property.minLength = getFacetValue("minLength", restrictionNode, xpath);
		property.totalDigits = getFacetValue("totalDigits", restrictionNode, xpath);
	}

	/**
	 * Returns -1 both for a missing facet and for a non-integer value, so callers cannot tell the
	 * two apart; maxLength value="50" gives 50.
	 */
	private int getFacetValue(String facetName, Node restrictionNode, XPath xpath) throws XPathExpressionException {
		Node valueNode = (Node) xpath.evaluate(facetName + "/@value", restrictionNode, XPathConstants.NODE);
		if (valueNode == null) {
			return -1;
		}
		try {
			return Integer.parseInt(valueNode.getNodeValue());
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	/**
	 * Prefers the element's own type attribute, then the base of an inline restriction, then
	 * xsd:string. The returned string keeps any prefix, such as "xsd:int".
	 */
	private String getElementType(Node elementNode, XPath xpath) throws XPathExpressionException {
		Node typeNode = (Node) xpath.evaluate("@type", elementNode, XPathConstants.NODE);
		if (typeNode == null) {
			typeNode = (Node) xpath.evaluate("simpleType/restriction/@base", elementNode, XPathConstants.NODE);
		}
		if (typeNode == null) {
			// 返回默认类型，字符串
			return "xsd:string";
		}
		return typeNode.getNodeValue();
	}
}
