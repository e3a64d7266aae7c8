package com.torrerio.services.providers;

import com.torrerio.services.components.commontypes.Rectangle2D;
import com.torrerio.services.ogc.DCPType;
import com.torrerio.services.ogc.Request;
import com.torrerio.services.ogc.ServiceDescription;
import com.torrerio.services.ogc.filter.encode.ParseException;
import com.torrerio.services.protocols.wfs.commontypes.FeatureType;
import com.torrerio.services.protocols.wfs.v_1_0_0.WFSCapabilities;
import com.torrerio.services.providers.resource.WFSDataProviderResource;
import com.torrerio.services.util.ResourceManager;

import javax.xml.namespace.QName;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * WFS 1.0.0 能力文档解析器：服务描述（Service）、各操作的 DCP 地址（Capability/Request）和要素类型列表（FeatureTypeList）。
 */
public class CapabilitiesParser10000 extends WFSCapabilitiesParser {

	private static final String VERSION = "1.0.0";

	private static ResourceManager resourceManager = new ResourceManager(
			"com.torrerio.services.components.spi.ogc.wfs.WFSDataProvider");

	@Override
	public WFSCapabilities parse(Document doc) throws UnsupportedVersionException, ParseException {
		if (doc == null) {
			throw new ParseException(resourceManager.getMessage(WFSDataProviderResource.XMLDOCUMENT_NULL));
		}
		XPath xpath = DocumentParserTool.createXPath(null);
		try {
			Node root = (Node) xpath.evaluate("WFS_Capabilities", doc, XPathConstants.NODE);
			DocumentParserTool.checkNode(root, "WFS_Capabilities");
			// A missing attribute evaluates to an empty string.
			String version = xpath.evaluate("@version", root);
			// Exact string match, so "1.0", an empty string or any other version throws
			// UnsupportedVersionException.
			if (!VERSION.equals(version)) {
				throw new UnsupportedVersionException(resourceManager.getMessage(
						WFSDataProviderResource.CAPABILITIES_PARSER_UNSUPPORTED_VERSION, version));
			}
			WFSCapabilities capabilities = new WFSCapabilities();
			capabilities.serviceDescription = parseService(root, xpath);
			// Each child element of Request is one operation, for example GetFeature.
			NodeList requestNodes = (NodeList) xpath.evaluate("Capability/Request/*", root, XPathConstants.NODESET);
			for (int i = 0; i < requestNodes.getLength(); i++) {
				capabilities.requestList.add(parseRequest(requestNodes.item(i), xpath));
			}
			NodeList featureTypeNodes = (NodeList) xpath.evaluate("FeatureTypeList/FeatureType", root,
					XPathConstants.NODESET);
			for (int i = 0; i < featureTypeNodes.getLength(); i++) {
				// The root is passed so that prefixed type names can find their namespace
				// declaration.
				capabilities.featureTypeList.add(parseFeatureType((Element) root, featureTypeNodes.item(i), xpath));
			}
			return capabilities;
		} catch (XPathExpressionException e) {
			// XPath errors become ParseException, so callers handle either that or
			// UnsupportedVersionException.
			throw new ParseException(resourceManager.getMessage(WFSDataProviderResource.XPATH_EXPRESSION_EXCEPTION), e);
		}
	}

	private ServiceDescription parseService(Node root, XPath xpath) throws XPathExpressionException, ParseException {
		Node serviceNode = (Node) xpath.evaluate("Service", root, XPathConstants.NODE);
		DocumentParserTool.checkNode(serviceNode, "Service");
		ServiceDescription description = new ServiceDescription();
		// A string XPath evaluation returns an empty string for a missing element, so these fields
		// are empty rather than null.
		description.name = xpath.evaluate("Name", serviceNode);
		description.title = xpath.evaluate("Title", serviceNode);
		description.serviceAbstract = xpath.evaluate("Abstract", serviceNode);
		description.onlineResource = xpath.evaluate("OnlineResource", serviceNode);
		description.fees = xpath.evaluate("Fees", serviceNode);
		description.accessConstraints = xpath.evaluate("AccessConstraints", serviceNode);
		String keywords = xpath.evaluate("Keywords", serviceNode);
		// Example: " roads , rivers" gives ["roads", "rivers"]. Blank keywords leave the keywords
		// field unset.
		if (keywords.trim().length() > 0) {
			description.keywords = keywords.trim().split("\\s*,\\s*");
		}
		return description;
	}

	/**
	 * 一个操作（如 GetFeature）的每个 DCPType/HTTP 下的 Get、Post 各成一个 DCPType，方法名取其元素名。
	 */
	private Request parseRequest(Node requestNode, XPath xpath) throws XPathExpressionException, ParseException {
		Request request = new Request();
		request.name = requestNode.getNodeName();
		NodeList methodNodes = (NodeList) xpath.evaluate("DCPType/HTTP/*", requestNode, XPathConstants.NODESET);
		for (int i = 0; i < methodNodes.getLength(); i++) {
			Node methodNode = methodNodes.item(i);
			String url = xpath.evaluate("@onlineResource", methodNode);
			DocumentParserTool.checkAttributeValue(url, "onlineResource");
			DCPType dcp = new DCPType();
			// The element name, for example Get or Post, becomes the method name.
			dcp.methodName = methodNode.getNodeName();
			dcp.url = url;
			request.dcpList.add(dcp);
		}
		return request;
	}

	/**
	 * 要素类型名为 "前缀:名称" 时，命名空间取能力文档根节点上该前缀的 xmlns 声明。
	 */
	private FeatureType parseFeatureType(Element root, Node featureTypeNode, XPath xpath)
			throws XPathExpressionException, ParseException {
		FeatureType featureType = new FeatureType();
		String name = xpath.evaluate("Name", featureTypeNode);
		DocumentParserTool.checkAttributeValue(name, "Name");
		// Only the first colon splits the name: "ns:a:b" gives prefix ns and local part "a:b".
		int colon = name.indexOf(':');
		if (colon > -1) {
			String prefix = name.substring(0, colon);
			// Only the root element is consulted. An undeclared prefix gives an empty namespace
			// URI, since getAttribute returns an empty string.
			featureType.name = new QName(root.getAttribute("xmlns:" + prefix), name.substring(colon + 1), prefix);
		} else {
			featureType.name = new QName(name);
		}
		featureType.title = xpath.evaluate("Title", featureTypeNode);
		featureType.featureTypeAbstract = xpath.evaluate("Abstract", featureTypeNode);
		featureType.srs = xpath.evaluate("SRS", featureTypeNode);
		Node boxNode = (Node) xpath.evaluate("LatLongBoundingBox", featureTypeNode, XPathConstants.NODE);
		// Bounds stay null when LatLongBoundingBox is absent.
		if (boxNode != null) {
			featureType.bounds = new Rectangle2D(parseCoordinate(boxNode, "minx", xpath),
					parseCoordinate(boxNode, "miny", xpath), parseCoordinate(boxNode, "maxx", xpath),
					parseCoordinate(boxNode, "maxy", xpath));
		}
		return featureType;
	}

	private double parseCoordinate(Node boxNode, String attributeName, XPath xpath)
			throws XPathExpressionException, ParseException {
		String value = xpath.evaluate("@" + attributeName, boxNode);
		try {
			// A missing attribute arrives as an empty string, which fails parsing and is reported
			// as ParseException.
			return Double.parseDouble(value);
		} catch (NumberFormatException e) {
			throw new ParseException(resourceManager.getMessage(WFSDataProviderResource.NODE_VALUE_INVALID,
					"LatLongBoundingBox/@" + attributeName), e);
		}
	}
}
