/*
 * Implements a WMS 1.1.1 client that reads a server's GetCapabilities document, builds GetMap and
 * GetFeatureInfo query URLs, and returns map image bytes or parsed feature attributes. Every
 * public method first calls loadRequestUrls, which fetches and parses the capabilities once and
 * takes the GET endpoints for map and feature-info requests from it. Parsed capabilities are kept
 * in a per-instance map keyed by a service string, so later calls reuse them. All HTTP calls pass
 * the same user name and password. Protocol errors, HTTP failures, I/O failures and XPath failures
 * all reach the caller as WMSServiceException.
 */
package com.torrerio.services.components.spi.ogc;

import ch.qos.cal10n.IMessageConveyor;
import ch.qos.cal10n.MessageConveyor;

import com.torrerio.services.OGCTool;
import com.torrerio.services.components.commontypes.LayerType;
import com.torrerio.services.components.commontypes.Rectangle2D;
import com.torrerio.services.components.commontypes.WMSLayer;
import com.torrerio.services.ogc.ContactInformation;
import com.torrerio.services.ogc.DCPType;
import com.torrerio.services.ogc.ServiceDescription;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.XMLReader;
import com.torrerio.services.util.XMLTool;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.apache.http.HttpException;
import org.slf4j.cal10n.LocLogger;
import org.slf4j.cal10n.LocLoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Instance state is the normalized base URL, the two resolved endpoint URLs, the capabilities
 * cache and a loaded flag; the cache is a plain HashMap and only the flag is atomic.
 */
public class WMSClient111 implements WMS {

	/**
	 * Used both as the VERSION parameter of the capabilities request and as the cache key in
	 * loadRequestUrls, so getCapabilities("1.1.1") reuses the entry that loadRequestUrls stored.
	 */
	private static final String WMS_VERSION = "1.1.1";
	
	private static final String FORMAT_ELEMENT = "Format";

	private static final String TITLE_ELEMENT = "Title";

	/**
	 * Key passed to the common resource bundle together with the name of the missing argument,
	 * such as "layers" or "wmsMapParam".
	 */
	private static final String NULL_ARG_MESSAGE_KEY = "CommonUtil.checkArgument.null";

	private final ResourceManager resourceManager = new ResourceManager(
			"com.torrerio.services.components.spi.ogc.OGC");

	/**
	 * Stored after appendQuerySeparator, so it always ends in '?' or '&' and query parameters can
	 * be appended to it directly.
	 */
	private String baseUrl = null; // 基础url，包含属性信息
	private final String userName; // 用户名
	private final String password; // 密码
	/**
	 * Null until loadRequestUrls resolves it from the GetMap request's Get DCP entry; it ends in a
	 * separator in the same way as baseUrl.
	 */
	private String getMapUrl; // 影像查询
	/**
	 * Resolved together with getMapUrl from the GetFeatureInfo or FeatureInfo request's Get DCP
	 * entry.
	 */
	private String getFeatureInfoUrl; // 特征信息查询
	/**
	 * Keyed by the service string given to fetchCapabilities; an entry is added only after a
	 * complete, successful parse.
	 */
	private Map<String, WMSCapabilities> capabilitiesCache = new HashMap<String, WMSCapabilities>(); // 描述信息缓存

	private IMessageConveyor messageConveyor = new MessageConveyor(
			Locale.getDefault());
	private LocLoggerFactory loggerFactory = new LocLoggerFactory(
			messageConveyor);
	/**
	 * Used to warn when URL encoding fails and to log each GetMap URL at debug level.
	 */
	LocLogger logger = loggerFactory.getLocLogger(this.getClass());

	/**
	 * 此参数为后台传递给wms服务url编码时所使用的字符集
	 */
	public static final String URL_CHARSET = System.getProperty(
			"com.torrerio.services.components.spi.ogc.urlcharset", "utf-8");
	/**
	 * Short-circuits loadRequestUrls after the first successful run; it stays false when that run
	 * throws.
	 */
	private AtomicBoolean capabilitiesLoaded = new AtomicBoolean(false);

	/**
	 * 基于 WMS 服务地址和响应服务的 HTTP 访问授权信息构建 WMSClient111 对象
	 * 
	 * @param url
	 *            WMS 服务地址
	 * @param userName
	 *            WMS 服务的访问用户名，所需要访问的 WMS 服务无需身份认证或没有访问限制则为 null
	 * @param password
	 *            WMS 服务的访问密码，所需要访问的 WMS 服务无需身份认证或没有访问限制则为 null
	 */
	public WMSClient111(String url, String userName, String password) {
		// Blank or whitespace-only URLs are rejected before any normalization.
		if (url == null || url.trim().length() == 0) {
			throw new IllegalArgumentException(
					ResourceManager.getCommontypesResource().getMessage("","url"));
		}

		// A user name given without a password is rejected; a null user name passes this check
		// whatever the password is.
		if ((userName != null && password == null) || (userName != null && password == null)) {
			throw new IllegalArgumentException(
					resourceManager.getMessage("OGC.WMSClient111.userInfo.illeagal"));
		}
		this.baseUrl = appendQuerySeparator(url);
		this.userName = userName;
		this.password = password;
	}

	/**
	 * Resolves the two endpoints lazily. On first use it fetches capabilities under the
	 * WMS_VERSION key, scans the parsed request list, and keeps the Get URL of the map request and
	 * of the feature-info request. If either one is missing it throws WMSServiceException.
	 */
	private void loadRequestUrls() {
		if (capabilitiesLoaded.get()) {
			return;
		}
		WMSCapabilities capabilities = capabilitiesCache.get(WMS_VERSION);
		if (capabilities == null) {
			capabilities = fetchCapabilities(WMS_VERSION);
			capabilitiesCache.put(WMS_VERSION, capabilities);

			// 解析GetMap和GetFeatureInfo请求地址.
			WMSRequest request = null;
			// Requests are scanned in document order, so a later matching entry overwrites the URL
			// taken from an earlier one.
			for (int i = 0; i < capabilities.requestList.size(); i++) {

				request = capabilities.requestList.get(i);

				// 处理GetMap请求地址
				if ("GetMap".equals(request.name)
						|| "Map".equals(request.name)) {
					// The Get URL is normalized with the same separator rule as the base URL, so
					// parameters can be appended straight after it.
					this.getMapUrl = appendQuerySeparator(findDcpUrl(request,
							"Get"));
				}
				// 处理GetFeaturInfo请求地址
				else if ("GetFeatureInfo".equals(request.name)
						|| "FeatureInfo".equals(request.name)) {
					this.getFeatureInfoUrl = appendQuerySeparator(findDcpUrl(
							request, "Get"));
				}
			}

			// 如果解析结果为空，抛出异常.
			if (getFeatureInfoUrl == null || getMapUrl == null) {
				throw new WMSServiceException();
			}
		}
		capabilitiesLoaded.set(true);
	}

	/**
	 * 从 WMSRequest 中获取指定 Method 的 Url
	 * 
	 * @param request
	 *            WMSRequest 对象
	 * @param methodName
	 *            Get 或 Post
	 * @return 请求的 url
	 */
	private String findDcpUrl(WMSRequest request, String methodName) {
		// Returns the URL of the first DCP entry whose element name equals methodName exactly,
		// such as "Get". The loop stops as soon as a URL is set, and the result is null when no
		// entry matches.
		DCPType dcpType = null;
		String url = null;
		for (int i = 0; i < request.dcpList.size() && url == null; i++) {
			dcpType = request.dcpList.get(i);
			if (methodName.equals(dcpType.methodName)) {
				url = dcpType.url;
			}
		}
		return url;
	}

	/**
	 * 为基地址加上URL分隔符
	 * 
	 * @param url
	 *            基地址
	 * @return URL分隔符结尾的URL字符串
	 * @throws IllegalArgumentException
	 *             给出的url没有地址协议或没有映射名称
	 */
	private String appendQuerySeparator(String url) {
		// Leaves URLs that already end in '?' or '&' unchanged. Otherwise it looks for '?' after
		// the last '/': if none is found it appends '?', and if one is found it appends '&'. A URL
		// with no '/' at all is rejected with IllegalArgumentException.
		int idx;
		if (url.endsWith("?") || url.endsWith("&")) {
			return url;
		} else {
			char paramSep = '&';
			idx = url.lastIndexOf('/');
			if (idx == -1) {
				throw new IllegalArgumentException(resourceManager.getMessage(
						"OGC.WMSClient111.checkUrl.failed", url));
			}
			// 如果映射名称后面没有参数，加?否则加&
			if (url.indexOf('?', idx) == -1) {
				paramSep = '?';
			}
			return url + paramSep;
		}
	}

	/**
	 * Always built from baseUrl rather than the resolved endpoints, because the endpoints are only
	 * known after this request has been answered; the result is baseUrl followed by
	 * "VERSION=1.1.1&SERVICE=WMS&REQUEST=GetCapabilities".
	 */
	private String buildCapabilitiesUrl() {
		StringBuffer url = new StringBuffer(baseUrl);
		url.append("VERSION=");
		url.append(WMS_VERSION);
		url.append("&SERVICE=WMS");
		url.append("&REQUEST=GetCapabilities");
		return url.toString();
	}

	/**
	 * Returns null when the document has no ServiceExceptionReport element, which the caller
	 * treats as a normal response. A null document yields an exception with a fixed message.
	 * Otherwise the values of report nodes named ServiceException are joined into the exception
	 * message.
	 */
	private WMSServiceException parseServiceException(Document docInfo) {
		if (docInfo == null) {
			return new WMSServiceException(resourceManager.getMessage(
					"OGC.WMSClient111.createWmsServiceException.docInfo.null"));
		}

		NodeList serviceExceptionReport = docInfo
				.getElementsByTagName("ServiceExceptionReport");

		if (serviceExceptionReport == null || serviceExceptionReport.getLength() == 0) {
			return null;
		} else {
			StringBuilder content = new StringBuilder();
			for (int i = 0; i < serviceExceptionReport.getLength(); i++) {
				Node item = serviceExceptionReport.item(i);
				if (item.getNodeName().equals("ServiceException")) {
					content.append(XMLReader.getNodeValue(item));
				}
			}

			return new WMSServiceException(content.toString());
		}
	}

	/**
	 * Looks only at direct element children named GetFeatureInfo or FeatureInfo and returns their
	 * Format values; findChildNode throws when neither child exists.
	 */
	private String[] getFeatureInfoFormats(Node capabilityNode) throws XPathExpressionException,
			WMSServiceException {
		Node childNode = null;
		// 处理1.1.1版本的GetFeatureInfo节点
		childNode = findChildNode(capabilityNode, "GetFeatureInfo,FeatureInfo");
		return XMLReader.getChildNodeValues(childNode, FORMAT_ELEMENT);
	}
	
	/**
	 * nodeNames is a comma-separated list of alternatives, such as "GetMap,Map". Only direct
	 * element children are checked, and the first child in document order that matches any
	 * alternative wins. The method never returns null: when nothing matches it throws
	 * WMSServiceException, and the message names the alternatives.
	 */
	private Node findChildNode(Node parentNode, String nodeNames) throws XPathExpressionException,
			WMSServiceException {
		Node childNode = null;
		Node child = null;
		String[] names = nodeNames.split(",");
		NodeList children = parentNode.getChildNodes();
		if (children != null && names != null) {
			for (int i = 0; i < children.getLength(); i++) {
				child = children.item(i);
				if(child.getNodeType() == Node.ELEMENT_NODE){
				for (String name : names) {
					if (child.getNodeName().equals(name)) {
						childNode = child;
						break;
					}
				}
				if (childNode != null) {
					break;
				}
				}
			}
		}
		if (childNode == null) {
			String msg = resourceManager.getMessage("OGC.WMSProvider111.getChildeNode.NotFoundNode",
					nodeNames);
			throw new WMSServiceException(msg);
		}
		return childNode;
	}	

	/**
	 * Prefers a LatLonBoundingBox child and falls back to a BoundingBox child whose SRS is
	 * EPSG:4326. Returns null when neither exists, when the XPath fails, or when any of the four
	 * attributes is not a number. The rectangle is built as minX, minY, maxX, maxY.
	 */
	private Rectangle2D parseBoundingBox(Node layerNode) throws WMSServiceException {
		XPath xPath = null;
		double minX = 0;
		double minY = 0;
		double maxX = 0;
		double maxY = 0;

		Rectangle2D bounds = null;
		Node nodeLBbox = null;

		try {
			XPathFactory xPathFactory = XPathFactory.newInstance();
			xPath = xPathFactory.newXPath();
			nodeLBbox = XMLTool.getChildNode(layerNode, "LatLonBoundingBox");
			if (nodeLBbox == null) {
				nodeLBbox = (Node) xPath.evaluate("BoundingBox[@SRS='EPSG:4326']", layerNode,
						XPathConstants.NODE);
			}
		} catch (XPathExpressionException e1) {
			return null;
		}
		if (nodeLBbox != null) {
			try {
				minX = Double.parseDouble(XMLTool.getAttribute(nodeLBbox, "minx"));
				minY = Double.parseDouble(XMLTool.getAttribute(nodeLBbox, "miny"));
				maxX = Double.parseDouble(XMLTool.getAttribute(nodeLBbox, "maxx"));
				maxY = Double.parseDouble(XMLTool.getAttribute(nodeLBbox, "maxy"));
				bounds = new Rectangle2D(minX, minY, maxX, maxY);
			} catch (NumberFormatException e) {
				bounds = null;
			}
		}
		return bounds;
	}

	/**
	 * Reads the feature-info formats first, then turns each element child of Request into a
	 * WMSRequest holding its name, its Format values and one DCPType per child of DCPType/HTTP
	 * (for example Get or Post). Finally it stores the map formats, and throws if neither a GetMap
	 * nor a Map child exists.
	 */
	private void parseRequests(WMSCapabilities capabilities, Node requestNode)
			throws XPathExpressionException, WMSServiceException {
		// xpath解析类
		XPath xPath = null;

		// 处理1.1.1版本的GetFeatureInfo节点
		String[] featureInfoFormats = null;
		try {
			featureInfoFormats = getFeatureInfoFormats(requestNode);
		}
		// requestNode下无GetFeatureInfo节点，向上去父节点继续处理
		catch (WMSServiceException e) {
			// Falls back to the Request node's parent, normally Capability; if that node also
			// lacks the element, the exception from this second lookup propagates.
			featureInfoFormats = getFeatureInfoFormats(requestNode.getParentNode());						
		}
		
		// 根据以上情况，如果featureInfoFormats不存在，则抛出异常
		if (featureInfoFormats == null) {
			String msg = resourceManager
					.getMessage("OGC.WMSProvider111.getCapabilities.Capabilities.GetFeatureFormatFaild");
			throw new WMSServiceException(msg);
		}
		capabilities.featureInfoFormats = featureInfoFormats;
		// 处理Requests下的其他节点
		WMSRequest wmsRequest = null;
		XPathFactory xPathFactory = XPathFactory.newInstance();
		xPath = xPathFactory.newXPath();

		// 取Requests下的子节点
		NodeList requestNodes = (NodeList) xPath.evaluate("*", requestNode, XPathConstants.NODESET);
		capabilities.requestList = new ArrayList<WMSRequest>();

		for (int i = 0; i < requestNodes.getLength(); i++) {
			Node node = requestNodes.item(i);
			wmsRequest = new WMSRequest();
			// request节点名称
			wmsRequest.name = node.getNodeName();
			// request->format
			wmsRequest.formats = XMLReader.getChildNodeValues(node, FORMAT_ELEMENT);
			// request->get|post
			NodeList methodNodes = (NodeList) xPath.evaluate("DCPType/HTTP/*", node,
					XPathConstants.NODESET);
			for (int j = 0; j < methodNodes.getLength(); j++) {
				Node methodNode = methodNodes.item(j);
				DCPType dcpType = new DCPType();
				// get|post节点
				dcpType.methodName = methodNode.getNodeName();
				// url
				dcpType.url = (String) xPath.evaluate("OnlineResource/@href", methodNode,
						XPathConstants.STRING);
				// add
				wmsRequest.dcpList.add(dcpType);
			}
			// add
			capabilities.requestList.add(wmsRequest);
		}

		String mapsNodeNames = "GetMap,Map";
		Node mapNode = findChildNode(requestNode, mapsNodeNames);
		capabilities.mapFormats = XMLReader.getChildNodeValues(mapNode, FORMAT_ELEMENT);
	}

	/**
	 * Handles the top-level Layer element. Its queryable flag, Title and SRS values are stored on
	 * the capabilities object, and its bounding box is passed down as the default for each child.
	 * The top element itself is not added to the layers list; only its Layer children are parsed,
	 * each recursively.
	 */
	private void parseLayers(WMSCapabilities wmsCapabilities, Node layerNode)
			throws XPathExpressionException, WMSServiceException {
		XPathFactory xPathFactory = XPathFactory.newInstance();
		XPath xPath = xPathFactory.newXPath();

		boolean queryable = false;
		// queryable
		if (xPath.evaluate("@queryable", layerNode).equals("1")) {
			queryable = true;
		}
		// title
		Node titleNode = XMLTool.getChildNode(layerNode, TITLE_ELEMENT);
		wmsCapabilities.mapTitle = XMLTool.getNodeText(titleNode);

		wmsCapabilities.srss = XMLReader.getChildNodeValues(layerNode, "SRS");

		Rectangle2D parentBounds = parseBoundingBox(layerNode);
		Node[] layerNodes = XMLTool.getChildNodes(layerNode, "Layer");
		if (layerNodes == null) {
			return;
		}
		for (int i = 0; i < layerNodes.length; i++) {
			wmsCapabilities.layers.add(parseLayer(layerNodes[i], queryable, parentBounds));
		}
	}

	/**
	 * Builds a layer recursively, with its values inherited from the parent. Queryable is
	 * inherited and can only be switched on: a parent with queryable="1" and a child with "0"
	 * leaves the child queryable. Title is required. Name falls back to the title, and caption
	 * always equals the title. The layer's own bounding box overrides the parent's. Children
	 * receive this layer's resolved queryable flag and bounds.
	 */
	private WMSLayer parseLayer(Node layerNode, boolean parentQueryable, Rectangle2D parentBounds)
			throws XPathExpressionException, WMSServiceException {
		WMSLayer wmsLayer = new WMSLayer();
		wmsLayer.type = LayerType.WMS;
		// 继承父节点的bounds
		wmsLayer.bounds = parentBounds;
		wmsLayer.queryable = parentQueryable;

		if (XMLTool.getAttribute(layerNode, "queryable").equals("1")) {
			wmsLayer.queryable = true;
		}

		// title
		Node titleNode = XMLTool.getChildNode(layerNode, TITLE_ELEMENT);
		if (titleNode != null) {
			wmsLayer.title = XMLTool.getNodeText(titleNode);
		}

		// A layer without a Title element aborts the whole capabilities parse.
		if (wmsLayer.title == null) {
			throw new WMSServiceException(resourceManager.getMessage(
					"OGC.WMSClient111.getSubLayerFromNode.NodeNotFound", TITLE_ELEMENT));
		}

		// name
		Node nameNode = XMLTool.getChildNode(layerNode, "Name");
		if (nameNode != null) {
			wmsLayer.name = XMLTool.getNodeText(nameNode);
		} else {
			wmsLayer.name = wmsLayer.title;
		}

		wmsLayer.caption = wmsLayer.title;

		Rectangle2D tmpBounds = null;
		// The layer's own box wins; when it has none, the parent's box is used. If neither exists,
		// the parse fails with a BBOX error.
		tmpBounds = parseBoundingBox(layerNode);
		if (tmpBounds != null) {
			wmsLayer.bounds = tmpBounds;
		} else {
			if (parentBounds == null) {
				throw new WMSServiceException(resourceManager.getMessage(
						"OGC.WMSClient111.getSubLayerFromNode.NodeNotFound",
						"BBOX"));
			} else {
				wmsLayer.bounds = parentBounds;
			}
		}

		// Layer
		Node[] layerNodes = XMLTool.getChildNodes(layerNode, "Layer");
		if (layerNodes != null) {
			for (int i = 0; i < layerNodes.length; i++) {
				wmsLayer.subLayers.add(parseLayer(layerNodes[i], wmsLayer.queryable, wmsLayer.bounds));
			}
		}
		return wmsLayer;
	}

	/*
	 * (non-Javadoc)
	 * @see com.torrerio.services.components.spi.ogc.WMS#getCapabilities
	 * (java.lang.String)
	 */
	@Override
	public WMSCapabilities getCapabilities(String service) throws WMSServiceException {
		// 获取到正确的url地址
		loadRequestUrls();
		return fetchCapabilities(service);
	}
	
	/**
	 * Returns a cached entry without any network call. Otherwise it downloads the capabilities
	 * with the stored credentials and rejects service exception reports. It then parses, in this
	 * order, the Service block under the WMT_MS_Capabilities root, the Request block, the
	 * Exception formats and the Layer tree. The result is cached only when every step succeeds.
	 */
	private WMSCapabilities fetchCapabilities(String service){
		// 如果缓存中存在capabilities,直接返回
		WMSCapabilities capabilities = capabilitiesCache.get(service);
		if (capabilities != null) {
			return capabilities;
		}

		Document docInfo = null;
		Node layerNode = null;
		Exception httpException = null;
		try {
			docInfo = XMLReader.getDocumentByPraseUrl(buildCapabilitiesUrl(), userName, password);

			// 如果报告异常，抛出异常
			WMSServiceException exception = parseServiceException(docInfo);
			if (exception != null) {
				// WMSServiceException leaves this method without being caught or declared, so it
				// is unchecked here and skips both the wrapping below and the cache update.
				throw exception;
			}

			// 初始化capabilities对象
			capabilities = new WMSCapabilities();
			capabilities.version = WMS_VERSION;
			capabilities.layers = new ArrayList<WMSLayer>();
			
			//取WMT_MS_Capabilities下的Service节点，构造ServiceDescription对象
			Node serviceNode = findChildNode(docInfo, "WMT_MS_Capabilities");
			serviceNode = findChildNode(serviceNode,"Service");
			parseServiceDescription(capabilities,serviceNode);

			// 处理Capability节点
			Node capabilityNode = docInfo.getElementsByTagName("Capability")
					.item(0);

			if (capabilityNode == null) {
				String msg = resourceManager
						.getMessage("OGC.WMSProvider111.getCapabilities.Capabilities.NotFound");
				throw new WMSServiceException(msg);
			}

			// 处理requests
			parseRequests(capabilities, findChildNode(capabilityNode, "Request"));
			// 处理Exception
			capabilities.exceptionTypes=XMLReader.getChildNodeValues(
					findChildNode(capabilityNode, "Exception"),
					FORMAT_ELEMENT);
			if (capabilities.exceptionTypes==null) {
				String msg = resourceManager
						.getMessage("OGC.WMSProvider111.getCapabilities.Capabilities.NotFound");
				throw new WMSServiceException(msg);
			}
			//构建WMSLayer
			layerNode = findChildNode(capabilityNode, "Layer");
			parseLayers(capabilities, layerNode);

		} catch (HttpException e) {
			httpException = e;

		} catch (IOException e) {
			httpException = e;
		} catch (XPathExpressionException e) {
			httpException = e;
		}
		// HTTP, I/O and XPath failures are rethrown as WMSServiceException with the original
		// exception kept as the cause.
		if (httpException != null) {
			throw new WMSServiceException(httpException.getMessage(), httpException);
		}

		// 缓存capabilities
		capabilitiesCache.put(service, capabilities);
		return capabilities;
	}	

	/**
	 * Matches the Service element's direct children by name, ignoring case, and skips unknown
	 * elements. When a name appears more than once, the last occurrence wins. ContactInformation
	 * is handed to its own parser.
	 */
	private void parseServiceDescription(WMSCapabilities capabilities, Node serviceNode) throws XPathExpressionException {
		ServiceDescription description = new ServiceDescription();
		NodeList items = serviceNode.getChildNodes();
		for (int i = 0; i < items.getLength(); i++) {
			Node item = items.item(i);
			String nodeName = item.getNodeName();
			if (nodeName.equalsIgnoreCase("Name")) {
				description.name = XMLReader.getNodeValue(item);
			} else if (nodeName.equalsIgnoreCase("Title")) {
				description.title = XMLReader.getNodeValue(item);
			} else if (nodeName.equalsIgnoreCase("Abstract")) {
				description.serviceAbstract = XMLReader.getNodeValue(item);
			} else if (nodeName.equalsIgnoreCase("Fees")) {
				description.fees = XMLReader.getNodeValue(item);
			} else if (nodeName.equalsIgnoreCase("AccessConstraints")) {
				description.accessConstraints = XMLReader.getNodeValue(item);
			} else if (nodeName.equalsIgnoreCase("KeywordList")) {
				description.keywords = XMLReader.getChildNodeValues(serviceNode, "Keyword");
			} else if (nodeName.equalsIgnoreCase("ContactInformation")) {
				parseContactInformation(description,item);
			}
		}
		capabilities.serviceDescription = description;
	}
	
	/**
	 * Reads the flat contact fields directly, and goes one level deeper for ContactPersonPrimary
	 * and ContactAddress; any field whose element is absent stays unset.
	 */
	private void parseContactInformation(ServiceDescription description,Node ciNode){
		ContactInformation ci = new ContactInformation();
		NodeList items = ciNode.getChildNodes();
		for (int i = 0; i < items.getLength(); i++) {
			Node item = items.item(i);
			String nodeName = item.getNodeName();
			if (nodeName.equalsIgnoreCase("ContactPersonPrimary")) {
				NodeList nodes = item.getChildNodes();
				for (int j = 0; j < nodes.getLength(); j++) {
					Node node = nodes.item(j);
					if(node.getNodeName().equalsIgnoreCase("ContactPerson")){
						ci.person = XMLReader.getNodeValue(node);
					}else if(node.getNodeName().equalsIgnoreCase("ContactOrganization")){
						ci.organization = XMLReader.getNodeValue(node);
					}
				}
			} else if (nodeName.equalsIgnoreCase("ContactPosition")) {
				ci.position = XMLReader.getNodeValue(item);
			} else if (nodeName.equalsIgnoreCase("ContactAddress")) {
				NodeList nodes = item.getChildNodes();
				for (int j = 0; j < nodes.getLength(); j++) {
					Node node = nodes.item(j);
					String name = node.getNodeName();
					if(name.equalsIgnoreCase("AddressType")){
						ci.addressType = XMLReader.getNodeValue(node);
					}else if(name.equalsIgnoreCase("Address")){
						ci.address = XMLReader.getNodeValue(node);
					}else if(name.equalsIgnoreCase("City")){
						ci.city = XMLReader.getNodeValue(node);
					}else if(name.equalsIgnoreCase("StateOrProvince")){
						ci.stateOrProvince = XMLReader.getNodeValue(node);
					}else if(name.equalsIgnoreCase("PostCode")){
						ci.postCode = XMLReader.getNodeValue(node);
					}else if(name.equalsIgnoreCase("Country")){
						ci.country = XMLReader.getNodeValue(node);
					}
				}
			} else if (nodeName.equalsIgnoreCase("ContactVoiceTelephone")) {
				ci.voiceTelephone = XMLReader.getNodeValue(item);
			} else if (nodeName.equalsIgnoreCase("ContactFacsimileTelephone")) {
				ci.facsimileTelephone = XMLReader.getNodeValue(item);
			} else if (nodeName.equalsIgnoreCase("ContactElectronicMailAddress")) {
				ci.electronicMailAddress = XMLReader.getNodeValue(item);
			} 
		}
		description.contactInformation = ci;
	}

	/*
	 * (non-Javadoc)
	 * @see
	 * com.torrerio.services.components.spi.ogc.WMS#getFeatureInfo(java.lang
	 * .String,
	 * com.torrerio.services.components.spi.ogc.WMSQueryParameter)
	 */
	@Override
	public WMSFeatureInfo[] getFeatureInfo(String infoFormat, WMSQueryParameter wmsQueryParam)
			throws WMSServiceException {
		loadRequestUrls();

		WMSFeatureInfo[] result = null;
		Document docInfo = null;
		List<WMSFeatureInfo> wmsInfoList = null;
		Exception ex = null;

		try {
			docInfo = XMLReader.getDocumentByPraseUrl(buildFeatureInfoUrl(infoFormat, wmsQueryParam),
					userName, password);
			wmsInfoList = parseFeatureInfos(docInfo);
			result = wmsInfoList.toArray(new WMSFeatureInfo[wmsInfoList.size()]);

		} catch (HttpException e) {
			ex = e;

		} catch (IOException e) {
			ex = e;
		} catch (XPathExpressionException e) {
			ex = e;
		}

		if (ex != null) {
			throw new WMSServiceException(ex.getMessage(), ex);
		}

		return result;
	}

	/**
	 * 构建获取要素属性信息的GetFeatureInfo查询请求字符串
	 * 
	 * @param version
	 *            WMS 版本
	 * @param wmsQueryParam
	 *            查询参数
	 * @return GetFeatureInfo查询请求字符串
	 */
	private String buildFeatureInfoUrl(String version,WMSQueryParameter wmsQueryParam) {
		StringBuilder url = new StringBuilder(getFeatureInfoUrl);

		// 查询参数不能为空
		if (wmsQueryParam == null) {
			throw new IllegalArgumentException(ResourceManager.getCommontypesResource().getMessage(
					NULL_ARG_MESSAGE_KEY, "wmsQueryParam"));
		}

		String layers = joinLayerNames(wmsQueryParam.layers);
		String queryLayers = joinLayerNames(wmsQueryParam.queryLayers);
		// 构造查询语句
		url.append("VERSION=");
		url.append(version);
		url.append("&SERVICE=WMS");
		url.append("&REQUEST=GetFeatureInfo");
		url.append("&LAYERS=");
		url.append(encodeUrlParam(layers));
		url.append("&SRS=");
		url.append(wmsQueryParam.srs);
		url.append("&BBOX=");
		url.append(OGCTool.convertBounds2BBOX(wmsQueryParam.bounds));
		url.append("&WIDTH=");
		url.append(wmsQueryParam.width);
		url.append("&HEIGHT=");
		url.append(wmsQueryParam.height);
		url.append("&QUERY_LAYERS=");
		url.append(encodeUrlParam(queryLayers));
		url.append("&INFO_FORMAT=");
		url.append(wmsQueryParam.infoFormat);
		url.append("&X=");
		url.append(wmsQueryParam.x);
		url.append("&Y=");
		url.append(wmsQueryParam.y);
		url.append("&EXCEPTIONS=");
		url.append(wmsQueryParam.exceptions);
		return url.toString();
	}

	/**
	 * Uses form encoding in URL_CHARSET, so a space becomes '+' and ',' becomes "%2C". If the
	 * charset is not supported, it logs a warning and returns the text unencoded.
	 */
	private String encodeUrlParam(String param) {
		String result = param;
		try {
			result = URLEncoder.encode(param, URL_CHARSET);
		} catch (UnsupportedEncodingException e) {
			logger.warn(
					resourceManager.getMessage(
							"OGC.WMSClient111.encodeURL.UnsupportedEncodingException", new String[] { param, URL_CHARSET }));
		}
		return result;
	}

	/**
	 * 从GetFeatureInfo返回的XML中解析WMSFeatureInfo列表数据
	 * 
	 * @param sourceDoc
	 *            GetFeatureInfo返回FeatureInfo格式XML的DOM Document
	 * @return WMSFeatureInfo列表
	 */
	private List<WMSFeatureInfo> parseFeatureInfos(Document sourceDoc)
			throws XPathExpressionException {
		List<WMSFeatureInfo> featureInfoList = new ArrayList<WMSFeatureInfo>();

		// 处理FeatureInfoResponse类型
		NodeList rootNodes = sourceDoc
				.getElementsByTagName("FeatureInfoResponse");
		if (rootNodes == null || rootNodes.getLength() == 0) {
			// 处理FeatureInfo类型
			rootNodes = sourceDoc.getElementsByTagName("FeatureInfo");
			if (rootNodes != null && rootNodes.getLength() != 0) {
				parseFeatureInfoElements(featureInfoList, sourceDoc);
			}
		} else {
			parseFeatureInfoResponse(featureInfoList, sourceDoc);
		}
		return featureInfoList;
	}

	/**
	 * Each direct child named exactly "fields" becomes one WMSFeatureInfo. The names are taken
	 * from the first row of the attribute table and the values from the second row; a null table
	 * is skipped.
	 */
	private void parseFeatureInfoResponse(List<WMSFeatureInfo> featureInfoList, Document sourceDoc)
			throws XPathExpressionException {
		NodeList nodeList = sourceDoc.getElementsByTagName("FeatureInfoResponse");
		if (nodeList == null || nodeList.getLength() == 0) {
			return;
		}

		// 遍历每个响应节点取得fields
		NodeList children = null;
		WMSFeatureInfo featureInfo = null;
		for (int j = 0; j < nodeList.getLength(); j++) {
			Node infoNode = nodeList.item(j);
			children = infoNode.getChildNodes();
			for (int i = 0; i < children.getLength(); i++) {
				Node child = children.item(i);
				if (child.getNodeName().equals("fields")) {
					String[][] field = XMLReader.getNodeAttributes(child);// 第一个为fieldNames，第二个为fieldValues
					if (field != null) {
						featureInfo = new WMSFeatureInfo();
						featureInfo.version = WMS_VERSION;
						featureInfo.fieldNames = field[0];
						featureInfo.fieldValues = field[1];
						featureInfoList.add(featureInfo);
					}
				}
			}
		}
	}

	/**
	 * Within each FeatureInfo element, the "fields" and "fieldvalues" children are paired by
	 * position, and each pair becomes one WMSFeatureInfo. Elements that lack either kind of child
	 * contribute nothing.
	 */
	private void parseFeatureInfoElements(List<WMSFeatureInfo> featureInfoList, Document sourceDoc)
			throws XPathExpressionException {
		NodeList nodesFeatureInfo = sourceDoc.getElementsByTagName("FeatureInfo");
		if (nodesFeatureInfo == null || nodesFeatureInfo.getLength() == 0) {
			return;
		}
		
		// xpath解析类
		XPath xPath = null;
		XPathFactory xPathFactory = XPathFactory.newInstance();
		xPath = xPathFactory.newXPath();

		// 遍历每个响应节点取得fields和fieldvalues
		NodeList nodesFields = null;
		NodeList nodesFieldValues = null;

		WMSFeatureInfo featureInfo = null;

		for (int k = 0; k < nodesFeatureInfo.getLength(); k++) {
			Node nodeFeatureInfo = nodesFeatureInfo.item(k);
			nodesFields = (NodeList) xPath.evaluate("fields", nodeFeatureInfo, XPathConstants.NODESET);
			nodesFieldValues = (NodeList) xPath.evaluate("fieldvalues", nodeFeatureInfo,
					XPathConstants.NODESET);

			// 取得fiels和fieldvalues相等长度
			if (nodesFields == null || nodesFields.getLength() == 0 || nodesFieldValues == null
					|| nodesFieldValues.getLength() == 0) {
				continue;
			}
			
			String[] fieldNanmes = null;
			String[] fieldValues = null;
			Node infoFieldNode = null;
			Node infoFieldValuesNode = null;

			// Only complete pairs are used: 3 fields elements and 2 fieldvalues elements give 2
			// pairs.
			int fieldLength = nodesFields.getLength() < nodesFieldValues.getLength() ? nodesFields
					.getLength() : nodesFieldValues.getLength();

			for (int w = 0; w < fieldLength; w++) {
				// 遍历每个featureInfo节点取得field和fieldvalue
				infoFieldNode = nodesFields.item(w);
				infoFieldValuesNode = nodesFieldValues.item(w);

				fieldNanmes = XMLReader.getChildNodeValues(infoFieldNode, "field");
				fieldValues = XMLReader.getChildNodeValues(infoFieldValuesNode, "fieldvalue");

				// A pair is skipped when it has no names or when the name and value counts differ,
				// for example 4 names against 3 values.
				if (fieldNanmes == null || fieldValues == null || fieldNanmes.length == 0
						|| fieldNanmes.length != fieldValues.length) {
					continue;
				}

				featureInfo = new WMSFeatureInfo();
				featureInfo.version = WMS_VERSION;
				featureInfo.fieldNames = fieldNanmes;
				featureInfo.fieldValues = fieldValues;
				featureInfoList.add(featureInfo);
			}
		}
	}

	/*
	 * (non-Javadoc)
	 * @see com.torrerio.services.components.spi.ogc.WMS#getMap(java.lang.String,
	 * com.torrerio.services.components.spi.ogc.WMSMapParameter)
	 */
	@Override
	public byte[] getMap(String version, WMSMapParameter wmsMapParam) throws WMSServiceException {
		byte[] bytes = null;
		Exception ex = null;
		// 获取正确的Url地址
		loadRequestUrls();
		try {
			String targetUrl = buildGetMapUrl(version, wmsMapParam);
			logger.debug(targetUrl);
			bytes = XMLReader.getBytesByURL(targetUrl,userName,password);
		} catch (IllegalArgumentException e) {
			ex = e;
		} catch (HttpException e) {
			ex = e;
		} catch (IOException e) {
			ex = e;
		}

		if (ex != null) {
			throw new WMSServiceException(ex.getMessage(), ex);
		}

		return bytes;
	}

	/**
	 * SRS defaults to EPSG:4326 when null. Styles are joined with ',' without encoding, and STYLES
	 * stays empty when there are none. For example, layers {"a","b"}, null styles and transparent
	 * false end in "LAYERS=a%2Cb...&STYLES=&TRANSPARENT=false". A null format or exceptions value
	 * is appended as the text "null".
	 */
	private String buildGetMapUrl(String version, WMSMapParameter wmsMapParam)
			throws IllegalArgumentException {
		StringBuffer sb = null;
		if (wmsMapParam == null) {
			throw new IllegalArgumentException(ResourceManager.getCommontypesResource().getMessage(
					NULL_ARG_MESSAGE_KEY, "wmsMapParam"));
		}
		sb = new StringBuffer(getMapUrl);
		String layersString = joinLayerNames(wmsMapParam.layers);
		layersString =  encodeUrlParam(layersString);
		String boundsString = OGCTool.convertBounds2BBOX(wmsMapParam.bounds);
		int width = wmsMapParam.width;
		int height = wmsMapParam.height;
		String srs = wmsMapParam.srs == null ? "EPSG:4326" : wmsMapParam.srs;
		String format = wmsMapParam.format;
		String exceptions = wmsMapParam.exceptions;

		sb.append("SERVICE=WMS");
		sb.append("&REQUEST=GetMap");
		sb.append("&VERSION=");
		sb.append(version);
		sb.append("&LAYERS=");
		sb.append(layersString);
		sb.append("&SRS=");
		sb.append(srs);
		sb.append("&BBOX=");
		sb.append(boundsString);
		sb.append("&WIDTH=");
		sb.append(width);
		sb.append("&HEIGHT=");
		sb.append(height);
		sb.append("&FORMAT=");
		sb.append(format);
		sb.append("&EXCEPTIONS=");
		sb.append(exceptions);
		sb.append("&STYLES=");

		if (wmsMapParam.styles != null && wmsMapParam.styles.length > 0) {
			sb.append(wmsMapParam.styles[0]);
			for (int i = 1; i < wmsMapParam.styles.length; i++) {
				sb.append(",").append(wmsMapParam.styles[i]);
			}
		}
		sb.append("&TRANSPARENT=").append(wmsMapParam.transparent?"true":"false");

		return sb.toString();
	}

	/**
	 * 将多个图层名称连接为格式为: layer1,layer2,layer3... 的字符串
	 * 
	 * @param layerNameArray
	 *            图层名称数组
	 * @return 多个图层名称拼接的字符串
	 * @throws IllegalArgumentException
	 *             对于空的图层名称数组或拼接结果为空的图层名称，抛出IllegalArgumentException异常
	 */
	private String joinLayerNames(String[] layerNameArray) {
		String allLayerNames = "";
		if (layerNameArray == null || layerNameArray.length == 0) {
			throw new IllegalArgumentException(ResourceManager.getCommontypesResource().getMessage(
					NULL_ARG_MESSAGE_KEY, "layers"));
		}
		StringBuffer layerNameBuf = new StringBuffer();
		for (int i = 0; i < layerNameArray.length; i++) {
			layerNameBuf.append(layerNameArray[i]).append(",");
		}
		allLayerNames = layerNameBuf.substring(0, layerNameBuf.lastIndexOf(","));
		if (allLayerNames.length() == 0) {
			throw new IllegalArgumentException(ResourceManager.getCommontypesResource().getMessage(
					NULL_ARG_MESSAGE_KEY, "layers"));
		}
		return allLayerNames;
	}

}
