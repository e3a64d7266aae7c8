/*
 * Requests a WMTS GetCapabilities document and maps it into a WMTSCapabilities object. A URL
 * constructor must run first, because buildURL and getCapabilities read serviceRootURL and its
 * parsed serviceURL, which the no-argument constructor leaves null. getCapabilities chooses the
 * version, builds the URL, then fetches and parses the XML. It then walks Capabilities/Contents:
 * parseLayers and parseLayer (with parseBoundingBox) build the layers, parseTileMatrixSet and
 * parseTileMatrix build the tile matrix sets, and getKvpUrl may replace the returned server root.
 * Checked failures while fetching or reading the document are logged and give null.
 */
package com.torrerio.services.providers;

import ch.qos.cal10n.IMessageConveyor;
import ch.qos.cal10n.MessageConveyor;

import com.torrerio.services.components.commontypes.BoundsWithCRS;
import com.torrerio.services.components.commontypes.LayerResourceURL;
import com.torrerio.services.components.commontypes.Rectangle2D;
import com.torrerio.services.util.Tool;
import com.torrerio.services.util.XMLTool;
import com.torrerio.services.utils.OGCDucumentUtil;
import com.torrerio.services.wmts.TileMatrix;
import com.torrerio.services.wmts.TileMatrixSet;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.xml.parsers.ParserConfigurationException;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.HttpException;
import org.slf4j.cal10n.LocLogger;
import org.slf4j.cal10n.LocLoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

public class WMTSClient {
	private String serviceRootURL = null;
	private String version = "1.0.0";
	/**
	 * Credentials sent with the GetCapabilities request through OGCDucumentUtil.getDocument; both
	 * stay null unless the four-argument constructor sets them.
	 */
	private String userName = null;
	private String password = null;
	/**
	 * Holds only the default 1.0.0, added by the no-argument constructor before any version
	 * argument is stored, so isSupportedVersion accepts just that string and every other requested
	 * version falls back to it.
	 */
	private List<String> supportedVersions = new ArrayList<String>();
	/**
	 * Appended by buildURL when non-empty; token() must be called before getCapabilities for it to
	 * be sent.
	 */
	private String token;

	private static IMessageConveyor messageConveyor = new MessageConveyor(
			Locale.getDefault());
	private static LocLoggerFactory loggerFactory = new LocLoggerFactory(
			messageConveyor);
	protected static final LocLogger logger = loggerFactory
			.getLocLogger(WMTSClient.class);
	/**
	 * Parsed form of serviceRootURL, read only for its query string: buildURL uses it to pick the
	 * separator and getCapabilities uses it to carry the query onto a KVP server root.
	 */
	private URL serviceURL;

	public WMTSClient() {
		supportedVersions.add(version);
	}

	/**
	 * Calls this() first so supportedVersions gets the default. A malformed uri is logged and
	 * raised as IllegalAccessError, which is an Error, so catch (Exception) blocks do not stop it.
	 */
	public WMTSClient(String uri, String version) {
		this();
		serviceRootURL = uri;
		try {
			serviceURL = new URL(serviceRootURL);
		} catch (MalformedURLException e) {
			logger.warn(e.getMessage());
			throw new java.lang.IllegalAccessError("Illegal serviceRootURL");
		}
		if (version != null) {
			this.version = version;
		}
	}

	public WMTSClient(String uri, String version, String userName,
			String password) {
		this(uri, version);
		this.userName = userName;
		this.password = password;
	}

	/**
	 * Returns this so the call can be chained onto the constructor, e.g. new WMTSClient(uri,
	 * null).token(t).
	 */
	public WMTSClient token(String token) {
		this.token = token;
		return this;
	}

	/**
	 * 获取服务能力描述。
	 * 
	 * @param version
	 *            客户端提供的版本信息。
	 * @return 服务端返回的服务能力描述，包含服务的元数据信息、图层列表、地理信息等。
	 */
	public WMTSCapabilities getCapabilities(String version) {
		String tempVersion = version;
		Document doc = null;
		// Any version not in supportedVersions, null included, is replaced by the first supported
		// one; e.g. a request for 1.1.0 is sent as 1.0.0.
		if (!isSupportedVersion(tempVersion)) {
			tempVersion = supportedVersions.get(0);
		}
		String strURL = buildURL(tempVersion);
		Node root = null;
		// Each checked failure is logged together with the request URL and ends the call with
		// null, so callers must test the result.
		try {
			doc = OGCDucumentUtil.getDocument(
					Tool.setProxyRequestParameter(strURL), userName, password);
		} catch (HttpException e) {
			logger.error(String.format("%s(%s)", e.getMessage(), strURL));
			return null;
		} catch (IOException e) {
			logger.error(String.format("%s(%s)", e.getMessage(), strURL));
			return null;
		} catch (SAXException e) {
			logger.error(String.format("%s(%s)", e.getMessage(), strURL));
			return null;
		} catch (ParserConfigurationException e) {
			logger.error(String.format("%s(%s)", e.getMessage(), strURL));
			return null;
		}
		if (doc == null) {
			return null;
		}
		WMTSCapabilities capability = new WMTSCapabilities();
		capability.serverRoot = serviceRootURL;
		// Records the version actually requested, which may differ from the argument.
		capability.version = tempVersion;
		capability.layers = new ArrayList<WMTSMapLayer>();

		root = XMLTool.getChildNode(doc, "Capabilities");
		Node nodeContent = XMLTool.getChildNode(root, "Contents");
		Node[] childNodes = XMLTool.getChildNodes(nodeContent, "Layer");
		// parseLayers gives null rather than an empty list when Contents has no Layer children, so
		// layers can be null.
		capability.layers = parseLayers(childNodes);

		// 解析TileMatrixSet
		Node[] tileMatrixSetNodes = XMLTool.getChildNodes(nodeContent,
				"TileMatrixSet");
		// tileMatrixSets is assigned only when at least one TileMatrixSet element exists.
		if (tileMatrixSetNodes != null && tileMatrixSetNodes.length > 0) {
			List<TileMatrixSet> setList = new ArrayList<TileMatrixSet>();
			for (Node node : tileMatrixSetNodes) {
				setList.add(parseTileMatrixSet(node));
			}
			capability.tileMatrixSets = setList;
		}

		// 判断是否添加KVP请求地址
		String kvpBaseURL = getKvpUrl(root);
		if (kvpBaseURL != null) {
			String query = serviceURL.getQuery();
			if (StringUtils.isNotBlank(query)) {
				capability.serverRoot = kvpBaseURL + "?" + query;
			} else {
				capability.serverRoot = kvpBaseURL;
			}
		}

		return capability;
	}

	/**
	 * Walks OperationsMetadata, the GetCapabilities Operation, DCP and HTTP, then each Get
	 * element. It returns the href of the first Get whose GetEncoding constraint lists KVP
	 * (matched case-insensitively after trimming) and whose href ends in ?, with that ? removed.
	 * Hrefs without a trailing ? are passed over. Any exception on the way is logged at debug
	 * level and gives null, so the configured root is kept.
	 */
	private String getKvpUrl(Node root) {
		try {
			Node operationsMetadata = XMLTool.getChildNode(root,
					"ows:OperationsMetadata");
			Node getCapabilities = XMLTool
					.getChildNode(operationsMetadata, "ows:Operation", "name",
							"GetCapabilities");
			Node getDCP = XMLTool.getChildNode(getCapabilities, "ows:DCP");
			Node getHTTP = XMLTool.getChildNode(getDCP, "ows:HTTP");
			Node[] getNodes = XMLTool.getChildNodes(getHTTP, "ows:Get");
			for (Node getNode : getNodes) {

				Node getEncodingNode = XMLTool.getChildNode(getNode,
						"ows:Constraint", "name", "GetEncoding");
				Node allowedValuesNode = XMLTool.getChildNode(getEncodingNode,
						"ows:AllowedValues");
				Node[] valueNodes = XMLTool.getChildNodes(allowedValuesNode,
						"ows:Value");
				for (Node valueNode : valueNodes) {
					String value = XMLTool.getNodeText(valueNode)
							.toUpperCase().trim();
					if (value.equals("KVP")) {
						String url = XMLTool.getAttribute(getNode, "xlink:href")
								.trim();
						if (url.endsWith("?")) {
							return url.substring(0, url.length() - 1);
						}
					}
				}
			}
		} catch (Exception exp) {
			logger.debug(exp.getMessage());
		}
		return null;
	}

	protected String buildURL(String tempVersion) {
		StringBuilder url = new StringBuilder();
		url.append(serviceRootURL);
		if (StringUtils.isNotBlank(serviceURL.getQuery())) {
			url.append("&VERSION=");
		} else if (serviceRootURL.endsWith("?")) {
			url.append("VERSION=");
		} else {
			url.append("?VERSION=");
		}
		url.append(tempVersion);
		url.append("&SERVICE=WMTS");
		url.append("&REQUEST=GetCapabilities");
		if (StringUtils.isNotEmpty(this.token)) {
			url.append("&token=").append(this.token);
		}
		return url.toString();
	}

	private List<WMTSMapLayer> parseLayers(Node[] childNodes) {
		List<WMTSMapLayer> layers = null;
		if (childNodes != null && childNodes.length > 0) {
			layers = new ArrayList<WMTSMapLayer>();
			for (Node node : childNodes) {
				layers.add(parseLayer(node));
			}
		}
		return layers;
	}

	/**
	 * ows:LowerCorner->minX minY ows:UpperCorner->maxX maxY
	 * 
	 * @param boundingBoxRoot
	 */
	private Rectangle2D parseBoundingBox(Node boundingBoxRoot) {
		// Each corner is split at the first space after trimming, so a LowerCorner of -180 -90
		// sets left -180 and bottom -90. A missing corner, or one without a space, leaves those
		// sides at the Rectangle2D defaults. A non-numeric part throws NumberFormatException,
		// which getCapabilities does not catch.
		Rectangle2D bounds = new Rectangle2D();
		if (boundingBoxRoot != null) {
			Node lowerCornerNode = XMLTool.getChildNode(boundingBoxRoot,
					"ows:LowerCorner");
			if (lowerCornerNode != null) {
				String lowerCorner = lowerCornerNode.getTextContent();
				if (lowerCorner != null && lowerCorner.length() > 0) {
					bounds = new Rectangle2D();
					int pos = lowerCorner.trim().indexOf(" ");
					if (pos != -1) {
						String minX, minY;
						minX = lowerCorner.trim().substring(0, pos).trim();
						minY = lowerCorner.trim().substring(pos + 1).trim();
						bounds.setLeft(Double.parseDouble(minX));
						bounds.setBottom(Double.parseDouble(minY));
					}
				}
			}

			Node upperCornerNode = XMLTool.getChildNode(boundingBoxRoot,
					"ows:UpperCorner");
			if (upperCornerNode != null) {
				String upperCorner = upperCornerNode.getTextContent();
				if (upperCorner != null && upperCorner.length() > 0) {
					int pos = upperCorner.trim().indexOf(" ");
					if (pos != -1) {
						String maxX, maxY;
						maxX = upperCorner.trim().substring(0, pos).trim();
						maxY = upperCorner.trim().substring(pos).trim();
						bounds.setRight(Double.parseDouble(maxX));
						bounds.setTop(Double.parseDouble(maxY));
					}
				}
			}
		}
		return bounds;
	}

	/**
	 * Returns null for a null node. formats, styles and resourceURLs are always non-null, possibly
	 * empty. tileMatrixSets, boundingBoxes and wgs84BoundingBox stay null when XMLTool gives null
	 * for their children.
	 */
	private WMTSMapLayer parseLayer(Node layerRoot) {
		if (layerRoot == null) {
			return null;
		}
		WMTSMapLayer layer = new WMTSMapLayer();
		Node identifier = XMLTool.getChildNode(layerRoot, "ows:Identifier");
		if (identifier != null) {
			layer.identifier = identifier.getTextContent();
		}

		Node[] tileMatrixSetLinks = XMLTool.getChildNodes(layerRoot,
				"TileMatrixSetLink");
		if (tileMatrixSetLinks != null) {
			List<String> setList = new ArrayList<String>();
			for (Node setLinkNode : tileMatrixSetLinks) {
				Node setNode = XMLTool.getChildNode(setLinkNode,
						"TileMatrixSet");
				if (setLinkNode != null) {
					if (layer.tileMatrixSet == null) {
						layer.tileMatrixSet = setNode.getTextContent().trim();
					}
					setList.add(setNode.getTextContent().trim());
				}
			}
			layer.tileMatrixSets = new String[setList.size()];
			setList.toArray(layer.tileMatrixSets);
		}

		Node[] formatNodes = XMLTool.getChildNodes(layerRoot, "Format");

		List<String> formatList = new ArrayList<String>();
		if (formatNodes != null) {
			for (Node format : formatNodes) {
				// The first Format becomes the default; all of them, trimmed, go to formats in
				// document order.
				if (layer.format == null) {
					layer.format = format.getTextContent().trim();
				}
				formatList.add(format.getTextContent().trim());
			}
		}
		layer.formats = new String[formatList.size()];
		formatList.toArray(layer.formats);

		Node[] boundingBoxNodes = XMLTool.getChildNodes(layerRoot,
				"ows:BoundingBox");
		if (boundingBoxNodes != null) {
			List<BoundsWithCRS> bounds = new ArrayList<BoundsWithCRS>();
			for (Node boundingBoxNode : boundingBoxNodes) {
				if (boundingBoxNode != null) {
					Rectangle2D bound = parseBoundingBox(boundingBoxNode);
					Node crsNode = boundingBoxNode.getAttributes()
							.getNamedItem("crs");
					// The crs attribute is kept trimmed, or as an empty string when absent.
					String crs = "";
					if (crsNode != null) {
						crs = XMLTool.getNodeText(crsNode).trim();
					}
					bounds.add(new BoundsWithCRS(bound, crs));
				}
			}
			layer.boundingBoxes = new BoundsWithCRS[bounds.size()];
			bounds.toArray(layer.boundingBoxes);
		}

		Node wgs84BoundingBoxNode = XMLTool.getChildNode(layerRoot,
				"ows:WGS84BoundingBox");
		if (wgs84BoundingBoxNode != null) {
			Rectangle2D bound = parseBoundingBox(wgs84BoundingBoxNode);
			Node crsNode = wgs84BoundingBoxNode.getAttributes().getNamedItem(
					"crs");
			String crs = "";
			if (crsNode != null) {
				// This takes the attribute's value.
				crs = XMLTool.getNodeText(crsNode).trim();
			}
			layer.wgs84BoundingBox = new BoundsWithCRS(bound, crs);
		}

		List<String> styles = new ArrayList<String>();
		Node[] styleRoot = XMLTool.getChildNodes(layerRoot, "Style");
		// Identifiers are stored untrimmed, and a Style without ows:Identifier is skipped, so
		// styles can be shorter than the Style list.
		for (int i = 0; styleRoot != null && i < styleRoot.length; i++) {
			Node styleName = XMLTool.getChildNode(styleRoot[i],
					"ows:Identifier");
			if (styleName != null) {
				styles.add(styleName.getTextContent());
			}
		}
		layer.styles = styles.toArray(new String[styles.size()]);

		Node[] resourceRoot = XMLTool.getChildNodes(layerRoot, "ResourceURL");

		List<LayerResourceURL> resourceURLs = new ArrayList<LayerResourceURL>();
		// Each ResourceURL adds one entry in document order. Missing attributes become empty
		// strings through getNodeAttribute, and a node with no attribute map gets a default
		// LayerResourceURL.
		for (int i = 0; resourceRoot != null && i < resourceRoot.length; i++) {
			NamedNodeMap map = resourceRoot[i].getAttributes();
			if (map != null) {
				String format = getNodeAttribute(map, "format");
				String resourceType = getNodeAttribute(map, "resourceType");
				String template = getNodeAttribute(map, "template");
				resourceURLs.add(new LayerResourceURL(format, resourceType,
						template));
			} else {
				resourceURLs.add(new LayerResourceURL());
			}

		}
		layer.resourceURLs = resourceURLs;
		return layer;
	}

	// 获取节点属性的值（去除首尾空白），属性不存在时返回空字符串
	private String getNodeAttribute(NamedNodeMap map, String name) {
		Node node = map.getNamedItem(name);
		String tem = "";
		if (node != null) {
			tem = XMLTool.getNodeText(node).trim();
		}
		return tem;
	}

	/**
	 * Returns null for a null node. identifier and wellKnownScaleSet keep their raw text, while
	 * supportedCRS is trimmed. tileMatrixs is set only when at least one TileMatrix child exists.
	 */
	private TileMatrixSet parseTileMatrixSet(Node node) {
		TileMatrixSet result = null;
		if (node != null) {
			result = new TileMatrixSet();
			Node identifierNode = XMLTool.getChildNode(node, "ows:Identifier");
			if (identifierNode != null) {
				result.identifier = identifierNode.getTextContent();
			}
			Node supportedCRSNode = XMLTool
					.getChildNode(node, "ows:SupportedCRS");
			if (supportedCRSNode != null) {
				result.supportedCRS = StringUtils.trim(supportedCRSNode
						.getTextContent());
			}
			Node wellKnownScaleSetNode = XMLTool.getChildNode(node,
					"WellKnownScaleSet");
			if (wellKnownScaleSetNode != null) {
				result.wellKnownScaleSet = wellKnownScaleSetNode.getTextContent();
			}
			Node[] tileMatrixNodes = XMLTool.getChildNodes(node, "TileMatrix");
			if (tileMatrixNodes != null && tileMatrixNodes.length > 0) {
				List<TileMatrix> matrixList = new ArrayList<TileMatrix>();
				for (Node matrixNode : tileMatrixNodes) {
					matrixList.add(parseTileMatrix(matrixNode));
				}
				result.tileMatrixs = matrixList;
			}
		}
		return result;
	}

	/**
	 * Absent children leave their fields unset. Double.parseDouble ignores surrounding whitespace
	 * but Integer.parseInt does not, so TileWidth and TileHeight must hold bare digits or
	 * NumberFormatException escapes getCapabilities.
	 */
	private TileMatrix parseTileMatrix(Node node) {
		TileMatrix result = null;
		if (node != null) {
			result = new TileMatrix();
			Node identifierNode = XMLTool.getChildNode(node, "ows:Identifier");
			if (identifierNode != null) {
				result.identifier = identifierNode.getTextContent();
			}
			Node scaleDenominatorNode = XMLTool.getChildNode(node,
					"ScaleDenominator");
			if (scaleDenominatorNode != null) {
				result.scaleDenominator = Double
						.parseDouble(scaleDenominatorNode.getTextContent());
			}
			Node topLeftCornerNode = XMLTool.getChildNode(node, "TopLeftCorner");
			if (topLeftCornerNode != null) {
				result.topLeftCorner = topLeftCornerNode.getTextContent();
			}
			Node tileWidthNode = XMLTool.getChildNode(node, "TileWidth");
			if (tileWidthNode != null) {
				result.tileWidth = Integer.parseInt(tileWidthNode
						.getTextContent());
			}
			Node tileHeightNode = XMLTool.getChildNode(node, "TileHeight");
			if (tileHeightNode != null) {
				result.tileHeight = Integer.parseInt(tileHeightNode
						.getTextContent());
			}
			Node matrixWidthNode = XMLTool.getChildNode(node, "MatrixWidth");
			if (matrixWidthNode != null) {
				// Rounding a double accepts text such as 2.0 or 1.0E3; 2.5 becomes 3.
				result.matrixWidth = (int) Math.round(Double
						.parseDouble(matrixWidthNode.getTextContent()));
			}
			Node matrixHeightNode = XMLTool.getChildNode(node, "MatrixHeight");
			if (matrixHeightNode != null) {
				result.matrixHeight = (int) Math.round(Double
						.parseDouble(matrixHeightNode.getTextContent()));
			}
		}
		return result;
	}

	/**
	 * Exact, case-sensitive match; a null version never matches, since equals(null) is false.
	 */
	private boolean isSupportedVersion(String version) {
		if (supportedVersions == null || supportedVersions.size() <= 0) {
			return false;
		}
		for (String v : supportedVersions) {
			if (v.equals(version)) {
				return true;
			}
		}
		return false;

	}
}
