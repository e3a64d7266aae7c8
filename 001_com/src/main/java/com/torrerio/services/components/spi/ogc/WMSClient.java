/*
 * Acts as a client for an OGC Web Map Service: it fetches and parses GetCapabilities documents,
 * builds GetMap and GetFeatureInfo URLs, and parses feature-info responses. getCapabilities,
 * getMap and getFeatureInfo each call ensureCapabilitiesLoaded first. That call fills the
 * per-version capabilities cache and derives the GET endpoints mapBaseUrl and featureInfoBaseUrl,
 * which the URL builders start from. Capabilities parsing walks the root element, Service,
 * Capability/Request, Exception and the recursive Layer tree, and picks each layer's bounds by
 * CRS. Versions 1.0.0 and 1.1.1 use SRS and X/Y parameters, while other versions use CRS and I/J.
 * Only 1.3.0 may swap bounding-box axes.
 */
package com.torrerio.services.components.spi.ogc;

import ch.qos.cal10n.IMessageConveyor;
import ch.qos.cal10n.MessageConveyor;

import com.torrerio.services.components.commontypes.AxisOrder;
import com.torrerio.services.components.commontypes.LayerType;
import com.torrerio.services.components.commontypes.Rectangle2D;
import com.torrerio.services.components.commontypes.WMSLayer;
import com.torrerio.services.ogc.ContactInformation;
import com.torrerio.services.ogc.DCPType;
import com.torrerio.services.ogc.ServiceDescription;
import com.torrerio.services.util.PrjCoordSysConversionTool;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.Tool;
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

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.http.HttpException;
import org.slf4j.cal10n.LocLogger;
import org.slf4j.cal10n.LocLoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class WMSClient implements WMS {
    /**
     * Version strings are compared with equals throughout, so a version must match one of these
     * texts exactly to get its version-specific branch.
     */
    private static final String VERSION_1_1_1 = "1.1.1";
    private static final String VERSION_1_0_0 = "1.0.0";
    private static final String VERSION_1_3_0 = "1.3.0";
    private static final String CRS_84 = "CRS:84";
    private static final String FORMAT = "Format";
    private static final String TITLE = "Title";
    /**
     * Message key for the common "argument is null" text, used for missing query parameters and
     * empty layer lists.
     */
    private static final String NULL_ARGUMENT_KEY = "CommonUtil.checkArgument.null";

    private final ResourceManager resourceManager = new ResourceManager(
            "com.torrerio.services.components.spi.ogc.OGC");
    /**
     * Always ends with '?' or '&' after construction, so buildCapabilitiesUrl can append
     * parameters directly.
     */
    private String baseUrl = null;
    private final String username;
    private final String password;
    /**
     * Set by ensureCapabilitiesLoaded from the GetMap or Map request's Get endpoint. It stays null
     * until a load succeeds.
     */
    private String mapBaseUrl;
    /**
     * Set from the GetFeatureInfo or FeatureInfo request's Get endpoint. It stays null when the
     * loaded capabilities advertise none, which buildFeatureInfoUrl rejects.
     */
    private String featureInfoBaseUrl;
    /**
     * Keyed by version string. An entry is added only after a complete, successful parse, so a
     * failed fetch is retried on the next call.
     */
    private Map<String, WMSCapabilities> capabilitiesCache = new HashMap<String, WMSCapabilities>();
    private IMessageConveyor messageConveyor = new MessageConveyor(Locale.getDefault());
    private LocLoggerFactory loggerFactory = new LocLoggerFactory(messageConveyor);
    LocLogger logger = loggerFactory.getLocLogger(this.getClass());
    /**
     * Charset for encoding layer lists in request URLs. The system property can override it, and
     * it defaults to utf-8.
     */
    public static final String URL_CHARSET = System.getProperty("com.torrerio.services.components.spi.ogc.urlcharset",
            "utf-8");
    /**
     * Together with loadedVersion, marks which version's endpoints are currently in mapBaseUrl and
     * featureInfoBaseUrl.
     */
    private AtomicBoolean capabilitiesLoaded = new AtomicBoolean(false);
    private String loadedVersion = null;

    /**
     * Rejects a null or blank URL and a username given without a password. appendQueryDelimiter
     * then normalizes the URL and throws IllegalArgumentException if it has no '/'.
     */
    public WMSClient(String url, String username, String password) {
        if (url == null || url.trim().length() == 0) {
            throw new IllegalArgumentException(ResourceManager.getCommontypesResource()
                    .getMessage("", "url"));
        }
        if ((username != null && password == null) || (username != null && password == null)) {
            throw new IllegalArgumentException(resourceManager
                    .getMessage("OGC.WMSClient111.userInfo.illeagal"));
        }
        this.baseUrl = appendQueryDelimiter(url);
        this.username = username;
        this.password = password;
    }

    /**
     * The flag is set after a version loads. A call with another version loads that version and
     * takes the map URL and the feature-info URL from its capabilities.
     */
    private void ensureCapabilitiesLoaded(String version) {
        // Fast path: endpoints for this exact version are already derived, so no cache lookup or
        // scan is needed.
        if (capabilitiesLoaded.get() && StringUtils.equals(version, loadedVersion)) {
            return;
        }
        WMSCapabilities wms = capabilitiesCache.get(version);
        // The endpoints are rebuilt whenever the requested version differs from the one loaded,
        // even if the capabilities are already cached. For example, after loading 1.1.1, a call
        // for 1.3.0 rescans 1.3.0's request list.
        if (wms == null || !StringUtils.equals(version, loadedVersion)) {
            wms = fetchCapabilities(version);
            capabilitiesCache.put(version, wms);
            // Cleared before the scan so a version without GetFeatureInfo does not keep the
            // previous version's URL, and so a failed scan leaves no version marked as loaded.
            loadedVersion = null;
            mapBaseUrl = null;
            featureInfoBaseUrl = null;

            for (int i = 0; i < wms.requestList.size(); i++) {
                WMSRequest tmpRequest = wms.requestList.get(i);
                if ("GetMap".equals(tmpRequest.name) || "Map".equals(tmpRequest.name)) {
                    mapBaseUrl = appendQueryDelimiter(getDcpUrl(tmpRequest, "Get"));
                } else if ("GetFeatureInfo".equals(tmpRequest.name)
                        || "FeatureInfo".equals(tmpRequest.name)) {
                    featureInfoBaseUrl = appendQueryDelimiter(getDcpUrl(tmpRequest, "Get"));
                }
            }
            // A GetMap Get endpoint is required. Without it the call fails, and loadedVersion
            // stays null so the next call scans again.
            if (mapBaseUrl == null) {
                throw new WMSServiceException();
            }
            loadedVersion = version;
        }
        capabilitiesLoaded.set(true);
    }

    /**
     * Returns the URL of the first DCP entry whose method name equals methodName exactly, for
     * example "Get" as taken from the DCPType/HTTP/Get element name. It returns null when no entry
     * matches.
     */
    private String getDcpUrl(WMSRequest request, String methodName) {
        DCPType dcp;
        int i = 0;
        String url = null;
        // Loop stops at the first match, so a later entry with the same method name is ignored.
        while (i < request.dcpList.size() && url == null) {
            dcp = request.dcpList.get(i);
            if (methodName.equals(dcp.methodName)) {
                url = dcp.url;
            }
            i++;
        }
        return url;
    }

    private String appendQueryDelimiter(String baseUrl) {

        if (!(baseUrl.endsWith("?") || baseUrl.endsWith("&"))) {
            int lastPathDelimiterIndex = baseUrl.lastIndexOf('/');
            String result = null;
            if (lastPathDelimiterIndex == -1) {
                throw new IllegalArgumentException(resourceManager.getMessage(
                        "OGC.WMSClient111.checkUrl.failed", baseUrl));
            } else if (baseUrl.indexOf('?', lastPathDelimiterIndex) == -1) {
                result = baseUrl + '?';
            } else {
                result = baseUrl + '&';
            }
            return result;
        } else {
            return baseUrl;
        }
    }

    private String buildCapabilitiesUrl(String version) {
        StringBuilder sb = new StringBuilder(baseUrl);
        sb.append("VERSION=").append(version);
        sb.append("&SERVICE=WMS");
        sb.append("&REQUEST=GetCapabilities");
        return sb.toString();
    }

    /**
     * Returns a non-null exception when the document is null or contains any
     * ServiceExceptionReport element, and null otherwise. fetchCapabilities treats null as a
     * normal capabilities document.
     */
    private WMSServiceException createServiceException(Document doc) {
        if (doc == null) {
            return new WMSServiceException(resourceManager
                    .getMessage("OGC.WMSClient111.createWmsServiceException.docInfo.null"));
            
        } else {
            String nodeName = "ServiceExceptionReport";
            NodeList nodeList = doc.getElementsByTagName(nodeName);

            if (nodeList != null && nodeList.getLength() != 0) {
                String nodeNameError = "ServiceException";
                Node exceptionNode = null;
                StringBuilder xmlBuilder = new StringBuilder();

                // Collects the text of matching elements from the report list into one message
                // string.
                for (int j = 0; j < nodeList.getLength(); j++) {
                    exceptionNode = nodeList.item(j);
                    if (exceptionNode.getNodeName().equals(nodeNameError)) {
                        xmlBuilder.append(XMLReader.getNodeValue(exceptionNode));
                    }
                }

                return new WMSServiceException(xmlBuilder.toString());
            }
        }
        return null;
    }

    /**
     * Looks for GetFeatureInfo or FeatureInfo among the direct children of startNode and returns
     * its Format values. When neither is present, the result is an empty array rather than an
     * exception.
     */
    private String[] getFeatureInfoFormats(Node startNode) throws XPathExpressionException,
            WMSServiceException {
        try {
            Node featureInfo = findChildNode(startNode, "GetFeatureInfo,FeatureInfo");
            return XMLReader.getChildNodeValues(featureInfo, FORMAT);
        } catch (WMSServiceException e) {
            return new String[0];
        }

    }

    // 1、通常情况下，指Capability下的子节点"Request";
    // 2、1.0.0中，"Request"下的子节点"GetFeatureInfo"在目录中无法定位，
    // 只能在GetCapabilites下面手动查找。
    private Node findChildNode(Node parent, String nodeName) throws XPathExpressionException,
            WMSServiceException {
        Node childNode = null;
        // nodeName holds comma-separated alternatives, such as "GetMap,Map", so one call can cover
        // element names that differ between WMS versions.
        String[] resArray = nodeName.split(",");
        NodeList children = parent.getChildNodes();
        Node child;

        if (children != null && resArray != null) {
            for (int i = 0; i < children.getLength(); i++) {
                child = children.item(i);

                // Only element children are compared, so text and comment nodes between elements
                // are skipped. The first child matching any alternative wins.
                if (childNode == null && child.getNodeType() == Node.ELEMENT_NODE) {
                    for (String tempName : resArray) {
                        if (child.getNodeName().equals(tempName)) {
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

        // A missing child is reported as WMSServiceException. Callers that try a second name, such
        // as the root element lookup, rely on this.
        if (childNode == null) {
            String message = resourceManager.getMessage(
                    "OGC.WMSProvider111.getChildeNode.NotFoundNode", nodeName);
            throw new WMSServiceException(message);
        }

        return childNode;
    }

    /**
     * 获取当前指定CRS下的范围，如果不存在从LatLonBoundingBox中取，如LatLonBoundingBox不存在，从第一个boundingbox节点中取
     * @param node
     * @param crs 输入的crs
     * @param version wms版本号
     * @return
     * @throws WMSServiceException
     */
    private Rectangle2D parseBoundingBox(Node node, String crs, String version)
            throws WMSServiceException {
        Rectangle2D bbox = null;
        Node bboxNode = null;
        // 1.0.0 and 1.1.1 capabilities tag bounding boxes with an SRS attribute, and other
        // versions use CRS. The XPath expressions below are built with the matching attribute
        // name.
        String srsOrCrsName = "CRS";
        if (version.equals(VERSION_1_0_0) || version.equals(VERSION_1_1_1)) {
            srsOrCrsName = "SRS";
        }

        // 优先从LatLonBoundingBox中取4326或CRS:84下的范围，如果没有getCapabilities再从密布的boundingbox中取，
        // 如果有getCapabilities的LatLonBoundingBox时，不取boundingbox
        try {
            XPathFactory factory = XPathFactory.newInstance();
            XPath xPath = factory.newXPath();

            // With no default CRS, geographic bounds are preferred: LatLonBoundingBox, then a
            // BoundingBox in EPSG:4326, then one in CRS:84.
            if (StringUtils.isEmpty(crs)) {
                bboxNode = XMLTool.getChildNode(node, "LatLonBoundingBox");

                // 如果LatLonBoundingBox不存在，从第一个EPSG:4326的Bounding上取
                if (bboxNode == null) {
                    String expression = String.format("BoundingBox[@%s='EPSG:4326']", srsOrCrsName);
                    bboxNode = (Node) xPath.evaluate(expression, node, XPathConstants.NODE);
                    if (bboxNode == null) {
                        expression = String.format("BoundingBox[@%s='" + CRS_84 + "']", srsOrCrsName);
                        bboxNode = (Node) xPath.evaluate(expression, node, XPathConstants.NODE);
                    }
                }
            } else {
                // 要求的crs如果存在Boundingbox，从找相应的Boundingbox上取，否则从latlonboundingbox上取
                String expression = String.format("BoundingBox[@%s='" + crs + "']", srsOrCrsName);
                bboxNode = (Node) xPath.evaluate(expression, node, XPathConstants.NODE);
                if (bboxNode == null) {
                    bboxNode = XMLTool.getChildNode(node, "LatLonBoundingBox");
                }
                if (bboxNode == null) {
                    expression = String
                            .format("BoundingBox[@%s='" + crs.split(":")[1] + "']", srsOrCrsName);
                    bboxNode = (Node) xPath.evaluate(expression, node, XPathConstants.NODE);
                }
                Node[] crsNode = XMLTool.getChildNodes(node, srsOrCrsName);
                Node[] boundingBoxNodes = XMLTool.getChildNodes(node, "BoundingBox");
                if (bboxNode == null && crsNode.length == 1 && boundingBoxNodes.length == 1) {
                    bboxNode = XMLTool.getChildNode(node, "BoundingBox");
                }
            }
        } catch (XPathExpressionException e) {
            return null;
        }

        if (bboxNode != null) {
            try {
                double minX = Double.parseDouble(XMLTool.getAttribute(bboxNode, "minx"));
                double minY = Double.parseDouble(XMLTool.getAttribute(bboxNode, "miny"));
                double maxX = Double.parseDouble(XMLTool.getAttribute(bboxNode, "maxx"));
                double maxY = Double.parseDouble(XMLTool.getAttribute(bboxNode, "maxy"));

                // For a north-east CRS in 1.3.0, the attribute pairs are swapped. Attributes
                // minx=30, miny=100, maxx=40, maxy=110 give Rectangle2D(100, 30, 110, 40), so
                // Rectangle2D always holds east values as x.
                AxisOrder axisOrder = getAxisOrder(version, crs);
                if (AxisOrder.NORTH_EAST.equals(axisOrder)) {
                    bbox = new Rectangle2D(minY, minX, maxY, maxX);
                } else {
                    bbox = new Rectangle2D(minX, minY, maxX, maxY);
                }

            } catch (NumberFormatException e) {
                bbox = null;
            }
        } else {
            // Last resort for 1.3.0-style capabilities: west/south/east/north become
            // minX/minY/maxX/maxY without any axis swap.
            Node bboxNodeChild = XMLTool.getChildNode(node, "EX_GeographicBoundingBox");
            if (bboxNodeChild != null) {
                double minX = Double
                        .parseDouble(XMLTool.getChildNode(bboxNodeChild, "westBoundLongitude")
                                .getFirstChild().getNodeValue());
                double minY = Double
                        .parseDouble(XMLTool.getChildNode(bboxNodeChild, "southBoundLatitude")
                                .getFirstChild().getNodeValue());
                double maxX = Double
                        .parseDouble(XMLTool.getChildNode(bboxNodeChild, "eastBoundLongitude")
                                .getFirstChild().getNodeValue());
                double maxY = Double
                        .parseDouble(XMLTool.getChildNode(bboxNodeChild, "northBoundLatitude")
                                .getFirstChild().getNodeValue());
                bbox = new Rectangle2D(minX, minY, maxX, maxY);
            }

        }
        return bbox;
    }

    /**
     * Stores the GetFeatureInfo formats, one WMSRequest per child of the Request element with its
     * formats and HTTP endpoints, and then the GetMap formats. A Request without GetMap or Map
     * fails through findChildNode.
     */
    private void parseRequests(WMSCapabilities wms, Node requestNode) throws XPathExpressionException,
            WMSServiceException {
        String[] featureInfoFormats = null;
        try {
            featureInfoFormats = getFeatureInfoFormats(requestNode);
        } catch (WMSServiceException e) {
            featureInfoFormats = getFeatureInfoFormats(requestNode.getParentNode());
        }
        // 取不到对应的参数
        if (featureInfoFormats == null) {
            String message = resourceManager
                    .getMessage("OGC.WMSProvider111.getCapabilities.Capabilities.GetFeatureFormatFaild");
            throw new WMSServiceException(message);
        }

        wms.featureInfoFormats = featureInfoFormats;
        XPath xPath = XPathFactory.newInstance().newXPath();
        // "*" selects every element child, so unrecognized request types are also recorded in
        // requestList.
        NodeList children = (NodeList) xPath.evaluate("*", requestNode, XPathConstants.NODESET);
        wms.requestList = new ArrayList<WMSRequest>();
        for (int i = 0; i < children.getLength(); i++) {
            Node reqNode = children.item(i);
            WMSRequest request = new WMSRequest();
            request.name = reqNode.getNodeName();
            request.formats = XMLReader.getChildNodeValues(reqNode, FORMAT);
            // Each element under DCPType/HTTP, such as Get or Post, becomes one DCPType. Its
            // element name is the method name that getDcpUrl later matches.
            NodeList httpMethodNodes = (NodeList) xPath.evaluate("DCPType/HTTP/*", reqNode,
                    XPathConstants.NODESET);
            for (int j = 0; j < httpMethodNodes.getLength(); j++) {
                Node httpMethod = httpMethodNodes.item(j);
                DCPType dcpType = new DCPType();
                dcpType.methodName = httpMethod.getNodeName();
                dcpType.url = (String) xPath.evaluate("OnlineResource/@href", httpMethod,
                        XPathConstants.STRING);
                request.dcpList.add(dcpType);
            }
            wms.requestList.add(request);
        }
        wms.mapFormats = XMLReader.getChildNodeValues(findChildNode(requestNode, "GetMap,Map"),
                FORMAT);

    }

    /**
     * The node passed in is the top-level Layer element. Its queryable flag, Title, SRS/CRS list
     * and bounds become the defaults for all nested layers.
     */
    private void parseLayers(WMSCapabilities wms, Node capabilityNode, String version)
            throws XPathExpressionException, WMSServiceException {
        XPath xPath = XPathFactory.newInstance().newXPath();
        boolean queryable = false;
        // Only the attribute value "1" marks the top layer queryable. A missing attribute
        // evaluates to an empty string and leaves it false.
        if (xPath.evaluate("@queryable", capabilityNode).equals("1")) {
            queryable = true;
        }
        Node titleNode = XMLTool.getChildNode(capabilityNode, TITLE);
        wms.mapTitle = XMLTool.getNodeText(titleNode);

        // 获取SRS或CRS列表，取第一个作为默认坐标系
        String defCrs = null;

        // The first SRS or CRS advertised on the top layer becomes the default for bounds lookup.
        // For 1.1.1 it is the first entry of the filtered list crss, or the raw first entry
        // srss[0] when no entry passes the filter.
        if (version.equals(VERSION_1_0_0) || version.equals(VERSION_1_1_1)) {
            wms.srss = XMLReader.getChildNodeValues(capabilityNode, "SRS");
            if (wms.srss != null) {
                wms.crss = filterEpsgCrs(wms.srss);
                defCrs = wms.crss.length > 0 ? wms.crss[0] : wms.srss[0];
            }
        } else {
            wms.crss = XMLReader.getChildNodeValues(capabilityNode, "CRS");
            if (wms.crss != null) {
                wms.crss = normalizeCrs(wms.crss);
                defCrs = wms.crss[0];
            }
        }

        // Computed once with the default CRS, then passed down as the fallback for child layers
        // without bounds of their own.
        Rectangle2D globeBounds = parseBoundingBox(capabilityNode, defCrs, version);

        Node[] layersNode = XMLTool.getChildNodes(capabilityNode, "Layer");
        // A top layer without child layers is published as a single layer built from the top
        // element itself.
        if (ArrayUtils.isEmpty(layersNode)) {
            //没有子图层
            WMSLayer subLayer = new WMSLayer();
            subLayer.type = LayerType.WMS;
            subLayer.bounds = globeBounds;
            subLayer.queryable = queryable;
            subLayer.title = wms.mapTitle;
            subLayer.name = getLayerName(capabilityNode);
            subLayer.caption = subLayer.title;
            wms.layers.add(subLayer);
        } else {
            //有子图层
            for (int i = 0; i < layersNode.length; i++) {
                WMSLayer subLayer = parseLayer(layersNode[i], queryable, globeBounds, defCrs,
                        version);
                wms.layers.add(subLayer);
            }
        }
    }

    /**
     * Keeps only EPSG codes and maps CRS:84 to EPSG:4326, dropping duplicates, then moves
     * EPSG:4326 to the front. For example, ["CRS:84","EPSG:3857","EPSG:4326"] becomes
     * ["EPSG:4326","EPSG:3857"].
     */
    private String[] filterEpsgCrs(String[] srss) {
        List<String> tempList = new ArrayList<String>();
        String epsg4326 = "EPSG:4326";

        for (String srs : srss) {
            if (srs.equalsIgnoreCase(CRS_84) && !tempList.contains(epsg4326)) {
                tempList.add(epsg4326);
            } else if (srs.toUpperCase().matches("EPSG:[0-9]+") && !tempList.contains(srs)) {
                tempList.add(srs);
            }
        }

        if (tempList.contains(epsg4326)) {
            tempList.remove(epsg4326);
            tempList.add(0, epsg4326);
        }

        return tempList.toArray(new String[tempList.size()]);
    }

    /**
     * Like filterEpsgCrs, but CRS:84 is kept under its own name.
     * ["CRS:84","EPSG:3857","EPSG:4326"] becomes ["EPSG:4326","CRS:84","EPSG:3857"].
     */
    private String[] normalizeCrs(String[] crss) {
        List<String> tempList = new ArrayList<String>();
        String epsg4326 = "EPSG:4326";

        for (String crs : crss) {
            if (crs.equalsIgnoreCase(CRS_84) && !tempList.contains(CRS_84)) {
                tempList.add(CRS_84);
            } else if (crs.toUpperCase().matches("EPSG:[0-9]+") && !tempList.contains(crs)) {
                tempList.add(crs);
            }
        }

        if (tempList.contains(epsg4326)) {
            tempList.remove(epsg4326);
            tempList.add(0, epsg4326);
        }

        return tempList.toArray(new String[tempList.size()]);
    }

    /**
     * Recursively builds a layer. Each child gets its parent layer's queryable flag and bounds as
     * fallbacks.
     */
    private WMSLayer parseLayer(Node layerNode, boolean globeQueryable, Rectangle2D globeBounds, String defCrs, String version)
            throws XPathExpressionException, WMSServiceException {
        WMSLayer subLayer = new WMSLayer();
        subLayer.type = LayerType.WMS;
        subLayer.bounds = globeBounds;
        subLayer.queryable = globeQueryable;
        // Only "1" can turn queryable on. A layer inherits true from its parent and is never
        // switched back off here.
        if (XMLTool.getAttribute(layerNode, "queryable").equals("1")) {
            subLayer.queryable = true;
        }

        // 获取当前Layer的Title
        Node titleNode = XMLTool.getChildNode(layerNode, TITLE);
        if (titleNode != null) {
            subLayer.title = XMLTool.getNodeText(titleNode);
        }
        // Title is mandatory for every layer because it also serves as the caption and, when Name
        // is absent, as the name.
        if (subLayer.title == null) {
            throw new WMSServiceException(resourceManager.getMessage(
                    "OGC.WMSClient111.getSubLayerFromNode.NodeNotFound", TITLE));
        }

        // 获取layer的name
        subLayer.name = getLayerName(layerNode);
        subLayer.caption = subLayer.title;

        AxisOrder axisorder = AxisOrder.EAST_NORTH;

        // 如果当前Layer存在Boundingbox,取对应的boundingbox
        // 如果不存在，查找CRS对应的Boundingbox
        Rectangle2D layerBounds = parseBoundingBox(layerNode, defCrs, version);
        // A layer's own bounds replace the inherited ones. Otherwise the parent's bounds are used.
        if (layerBounds != null) {
            subLayer.bounds = layerBounds;
        } else {
            // Fails only when neither the layer nor its parent has usable bounds.
            if (globeBounds == null) {
                throw new WMSServiceException(resourceManager.getMessage(
                        "OGC.WMSClient111.getSubLayerFromNode.NodeNotFound", "BBOX"));
            }
            subLayer.bounds = globeBounds;
        }

        // Children are built with this layer's final queryable flag and bounds, so the defaults
        // cascade down the whole tree.
        Node[] subSubLayers = XMLTool.getChildNodes(layerNode, "Layer");
        if (subSubLayers != null) {
            for (int i = 0; i < subSubLayers.length; i++) {
                WMSLayer child = parseLayer(subSubLayers[i], subLayer.queryable, subLayer.bounds, defCrs,
                        version);
                subLayer.subLayers.add(child);
            }
        }
        return subLayer;
    }

    /**
     * Returns the Name text, or the Title text when Name is absent, or an empty string when both
     * are missing.
     */
    private static String getLayerName(Node layerNode) {
        String name = "";
        Node nameNode = XMLTool.getChildNode(layerNode, "Name");
        if (nameNode != null) {
            name = XMLTool.getNodeText(nameNode);
        } else {
            nameNode = XMLTool.getChildNode(layerNode, TITLE);
            if (nameNode != null) {
                name = XMLTool.getNodeText(nameNode);
            }
        }
        return name;
    }

    @Override
    public WMSCapabilities getCapabilities(String version) throws WMSServiceException {
        // Runs the endpoint setup first. The following fetch then normally returns the entry it
        // just cached, without another request.
        ensureCapabilitiesLoaded(version);
        return fetchCapabilities(version);
    }

    /**
     * 获取getCapabilities信息 根据指定的wms版本号
     * 
     * @param version wms版本号
     */
    private WMSCapabilities fetchCapabilities(String version) {
        // A cached version is returned without any HTTP request.
        WMSCapabilities wms = capabilitiesCache.get(version);

        if (wms == null) {
            Exception ex = null;
            Node capabilityNode;
            try {
                // The capabilities URL passes through Tool.setProxyRequestParameter before it is
                // fetched with the client's credentials.
                Document doc = XMLReader.getDocumentByPraseUrl(
                        Tool.setProxyRequestParameter(buildCapabilitiesUrl(version)), username,
                        password);
                WMSServiceException wmsServiceException = createServiceException(doc);
                if (wmsServiceException != null) {
                    // A service exception report from the server is thrown as is, not wrapped.
                    throw wmsServiceException;
                } else {
                    wms = new WMSCapabilities();
                    wms.version = version;
                    wms.layers = new ArrayList<WMSLayer>();

                    Node rootNode;
                    try {
                        // 1.0.0 and 1.1.1 documents use the root WMT_MS_Capabilities and later
                        // versions WMS_Capabilities. The second lookup's failure is the one
                        // reported when neither root exists.
                        rootNode = findChildNode(doc, "WMT_MS_Capabilities");
                    } catch (WMSServiceException e) {
                        rootNode = findChildNode(doc, "WMS_Capabilities");
                    }

                    // 匹配Service节点
                    parseService(wms, findChildNode(rootNode, "Service"));

                    // 匹配Capability节点
                    NodeList capabilityNodeList = doc.getElementsByTagName("Capability");
                    capabilityNode = capabilityNodeList.item(0);
                    if (capabilityNode == null) {
                        String message = resourceManager
                                .getMessage("OGC.WMSProvider111.getCapabilities.Capabilities.NotFound");
                        throw new WMSServiceException(message);
                    }
                    // 匹配Request节点
                    parseRequests(wms, findChildNode(capabilityNode, "Request"));
                    // 取异常列表
                    wms.exceptionTypes = XMLReader.getChildNodeValues(
                            findChildNode(capabilityNode, "Exception"), "Format");
                    if (wms.exceptionTypes == null) {
                        String message = resourceManager
                                .getMessage("OGC.WMSProvider111.getCapabilities.Capabilities.NotFound");
                        throw new WMSServiceException(message);
                    }
                    // 匹配Layer节点
                    parseLayers(wms, findChildNode(capabilityNode, "Layer"), version);
                }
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

            // Reached only after a full parse, so a partially parsed WMSCapabilities is never
            // cached.
            capabilitiesCache.put(version, wms);
        }
        return wms;
    }

    /**
     * Fills a ServiceDescription from the Service element's children, matching names
     * case-insensitively. Unknown children are ignored, and a repeated element overwrites the
     * earlier value.
     */
    private void parseService(WMSCapabilities caps, Node serviceNode) throws XPathExpressionException {
        ServiceDescription serviceDescription = new ServiceDescription();

        NodeList nodes = serviceNode.getChildNodes();
        for (int i = 0; i < nodes.getLength(); i++) {
            Node node = nodes.item(i);
            String nodeName = node.getNodeName();

            if (nodeName.equalsIgnoreCase("Name")) {
                serviceDescription.name = XMLReader.getNodeValue(node);
                continue;
            }
            if (nodeName.equalsIgnoreCase(TITLE)) {
                serviceDescription.title = XMLReader.getNodeValue(node);
                continue;
            }
            if (nodeName.equalsIgnoreCase("Abstract")) {
                serviceDescription.serviceAbstract = XMLReader.getNodeValue(node);
                continue;
            }
            if (nodeName.equalsIgnoreCase("Fees")) {
                serviceDescription.fees = XMLReader.getNodeValue(node);
                continue;
            }
            if (nodeName.equalsIgnoreCase("AccessConstraints")) {
                serviceDescription.accessConstraints = XMLReader.getNodeValue(node);
                continue;
            }
            if (nodeName.equalsIgnoreCase("KeywordList")) {
                serviceDescription.keywords = XMLReader.getChildNodeValues(serviceNode, "Keyword");
                continue;
            }
            if (nodeName.equalsIgnoreCase("ContactInformation")) {
                parseContactInformation(serviceDescription, node);
            }
        }

        caps.serviceDescription = serviceDescription;
    }

    /**
     * ContactPersonPrimary and ContactAddress are containers whose own children carry the values.
     * Other contact fields are read directly from their elements.
     */
    private void parseContactInformation(ServiceDescription sd, Node contactInfoNode) {
        ContactInformation contactInformation = new ContactInformation();

        NodeList nodes = contactInfoNode.getChildNodes();
        for (int i = 0; i < nodes.getLength(); i++) {
            Node tempNode = nodes.item(i);
            String nodeName = tempNode.getNodeName();

            if (nodeName.equalsIgnoreCase("ContactPersonPrimary")) {
                Node personOrOrg;
                NodeList personOrOrgList = tempNode.getChildNodes();

                for (int k = 0; k < personOrOrgList.getLength(); k++) {
                    personOrOrg = personOrOrgList.item(k);
                    if (personOrOrg.getNodeName().equalsIgnoreCase("ContactPerson")) {
                        contactInformation.person = XMLReader.getNodeValue(personOrOrg);
                    } else if (personOrOrg.getNodeName().equalsIgnoreCase("ContactOrganization")) {
                        contactInformation.organization = XMLReader.getNodeValue(personOrOrg);
                    }
                }
                continue;
            }
            if (nodeName.equalsIgnoreCase("ContactPosition")) {
                contactInformation.position = XMLReader.getNodeValue(tempNode);
                continue;
            }
            if (nodeName.equalsIgnoreCase("ContactAddress")) {
                Node addressNode;
                NodeList addrList = tempNode.getChildNodes();

                for (int k = 0; k < addrList.getLength(); k++) {
                    addressNode = addrList.item(k);
                    String addNodeName = addressNode.getNodeName();
                    if (addNodeName.equalsIgnoreCase("AddressType")) {
                        contactInformation.addressType = XMLReader.getNodeValue(addressNode);
                    } else if (addNodeName.equalsIgnoreCase("Address")) {
                        contactInformation.address = XMLReader.getNodeValue(addressNode);
                    } else if (addNodeName.equalsIgnoreCase("City")) {
                        contactInformation.city = XMLReader.getNodeValue(addressNode);
                    } else if (addNodeName.equalsIgnoreCase("StateOrProvince")) {
                        contactInformation.stateOrProvince = XMLReader.getNodeValue(addressNode);
                    } else if (addNodeName.equalsIgnoreCase("PostCode")) {
                        contactInformation.postCode = XMLReader.getNodeValue(addressNode);
                    } else if (addNodeName.equalsIgnoreCase("Country")) {
                        contactInformation.country = XMLReader.getNodeValue(addressNode);
                    }
                }
                continue;
            }
            if (nodeName.equalsIgnoreCase("ContactVoiceTelephone")) {
                contactInformation.voiceTelephone = XMLReader.getNodeValue(tempNode);
                continue;
            }
            if (nodeName.equalsIgnoreCase("ContactFacsimileTelephone")) {
                contactInformation.facsimileTelephone = XMLReader.getNodeValue(tempNode);
                continue;
            }
            if (nodeName.equalsIgnoreCase("ContactElectronicMailAddress")) {
                contactInformation.electronicMailAddress = XMLReader.getNodeValue(tempNode);
            }
        }

        sd.contactInformation = contactInformation;
    }

    @Override
    public WMSFeatureInfo[] getFeatureInfo(String version, WMSQueryParameter wmsQueryParam)
            throws WMSServiceException {
        // Loads capabilities for this version first, which sets featureInfoBaseUrl, and the URL
        // builder depends on that.
        ensureCapabilitiesLoaded(version);
        Exception ex = null;
        try {
            Document doc = XMLReader.getDocumentByPraseUrl(
                    Tool.setProxyRequestParameter(buildFeatureInfoUrl(version, wmsQueryParam)),
                    username, password);
            List<WMSFeatureInfo> fis = parseFeatureInfo(doc, version);
            // Each parsed feature becomes one entry. A response in neither known layout yields an
            // empty array.
            return fis.toArray(new WMSFeatureInfo[fis.size()]);
        } catch (HttpException e) {
            ex = e;
        } catch (IOException e) {
            ex = e;
        } catch (XPathExpressionException e) {
            ex = e;
        }
        // Reached only when one of the catches above ran, so ex is set. IllegalArgumentException
        // from the URL builder is not caught here and propagates unwrapped.
        String message = ex.getMessage();
        throw new WMSServiceException(message, ex);
    }

    private String buildFeatureInfoUrl(String version, WMSQueryParameter wmsQueryParam) {
        // The base URL is read before the null check on wmsQueryParam. A server that offers no
        // GetFeatureInfo GET URL gives a service exception.
        if (featureInfoBaseUrl == null) {
            throw new WMSServiceException();
        }
        StringBuilder sb = new StringBuilder(featureInfoBaseUrl);
        if (wmsQueryParam == null) {
            throw new IllegalArgumentException(ResourceManager.getCommontypesResource().getMessage(
                    NULL_ARGUMENT_KEY, "wmsQueryParam"));
        }
        // The layer lists are joined and checked before any parameter is appended. An empty or
        // missing list throws IllegalArgumentException.
        String fullLayerNameStr = joinLayerNames(wmsQueryParam.layers);
        String queryLayerNameStr = joinLayerNames(wmsQueryParam.queryLayers);
        sb.append("VERSION=").append(version);
        sb.append("&").append("SERVICE=").append("WMS");
        sb.append("&").append("REQUEST=").append("GetFeatureInfo");
        sb.append("&").append("LAYERS=").append(urlEncode(fullLayerNameStr));
        if (version.equals(VERSION_1_0_0) || version.equals(VERSION_1_1_1)) {
            sb.append("&").append("SRS=");
            // Without an explicit SRS, the first SRS the capabilities advertised is used, taken
            // from the raw srss list, not the filtered one.
            String srs = wmsQueryParam.srs == null ? capabilitiesCache.get(version).srss[0] : wmsQueryParam.srs;
            String bbox = buildBboxParam(version, wmsQueryParam.bounds, srs);
            sb.append(srs);
            sb.append("&").append("BBOX=").append(bbox);

        } else {
            sb.append("&").append("CRS=");
            // Without an explicit CRS, the first entry of the normalized crss list is used, which
            // is EPSG:4326 when the server offers it.
            String crs = wmsQueryParam.crs == null ? capabilitiesCache.get(version).crss[0] : wmsQueryParam.crs;
            String bbox = buildBboxParam(version, wmsQueryParam.bounds, crs);
            sb.append(crs);
            sb.append("&").append("BBOX=").append(bbox);

        }
        sb.append("&").append("WIDTH=").append(wmsQueryParam.width);
        sb.append("&").append("HEIGHT=").append(wmsQueryParam.height);
        sb.append("&").append("QUERY_LAYERS=").append(urlEncode(queryLayerNameStr));
        sb.append("&").append("INFO_FORMAT=").append(wmsQueryParam.infoFormat);
        // The click position is sent as X/Y for 1.0.0 and 1.1.1 and as I/J for other versions.
        if (version.equals(VERSION_1_0_0) || version.equals(VERSION_1_1_1)) {
            sb.append("&").append("X=").append(wmsQueryParam.x);
            sb.append("&").append("Y=").append(wmsQueryParam.y);
        } else {
            sb.append("&").append("I=").append(wmsQueryParam.x);
            sb.append("&").append("J=").append(wmsQueryParam.y);
        }
        sb.append("&").append("EXCEPTIONS=").append(wmsQueryParam.exceptions);
        return sb.toString();

    }

    /**
     * For example, "roads,rivers" becomes "roads%2Crivers". If the configured charset is
     * unsupported, a warning is logged and the text is sent unencoded.
     */
    private String urlEncode(String values) {
        String output = values;
        try {
            output = URLEncoder.encode(values, URL_CHARSET);
        } catch (UnsupportedEncodingException e) {
            logger.warn(resourceManager.getMessage(
                    "OGC.WMSClient111.encodeURL.UnsupportedEncodingException", new String[] {
                            values, URL_CHARSET }));
        }
        return output;
    }

    /**
     * Picks the response layout: FeatureInfoResponse elements with attribute-based fields come
     * first, then FeatureInfo elements with paired field lists. If neither is present, the list is
     * empty.
     */
    private List<WMSFeatureInfo> parseFeatureInfo(Document doc, String version)
            throws XPathExpressionException {
        List<WMSFeatureInfo> infos = new ArrayList<WMSFeatureInfo>();

        String nodeName = "FeatureInfoResponse";
        NodeList featureInfoResponseList = doc.getElementsByTagName(nodeName);

        if (featureInfoResponseList == null || featureInfoResponseList.getLength() == 0) {
            // 如果featureInfoResponseNodeList为空，则解析FeatureInfo标签
            String fieldListNodeName = "FeatureInfo";
            NodeList featureInfoList = doc.getElementsByTagName(fieldListNodeName);
            if (featureInfoList != null && featureInfoList.getLength() != 0) {
                parseFeatureInfoList(infos, doc, version);
            }
        } else {
            parseFeatureInfoResponse(infos, doc, version);
        }

        return infos;
    }

    private void parseFeatureInfoResponse(List<WMSFeatureInfo> result, Document doc, String version)
            throws XPathExpressionException {
        String nodeName = "FeatureInfoResponse";
        NodeList featureInfoResponseList = doc.getElementsByTagName(nodeName);
        if (featureInfoResponseList == null || featureInfoResponseList.getLength() == 0) {
            return;
        }
        for (int i = 0; i < featureInfoResponseList.getLength(); i++) {
            Node featureInfoResponse = featureInfoResponseList.item(i);
            NodeList children = featureInfoResponse.getChildNodes();
            for (int j = 0; j < children.getLength(); j++) {
                Node fieldsNode = children.item(j);
                if (fieldsNode.getNodeName().equals("fields")) {
                    // Per the indexing below, row 0 holds the attribute names and row 1 their
                    // values. Each fields element becomes one feature.
                    String[][] fieldInfos = XMLReader.getNodeAttributes(fieldsNode);
                    if (fieldInfos != null) {
                        WMSFeatureInfo fi = new WMSFeatureInfo();
                        fi.version = version;
                        fi.fieldNames = fieldInfos[0];
                        fi.fieldValues = fieldInfos[1];

                        result.add(fi);
                    }
                }
            }
        }
    }

    /**
     * 解析FeatureInfo节点下的fields与fieldvalues
     * @param result 解析结果
     * @param doc
     * @param version
     * @throws XPathExpressionException
     */
    private void parseFeatureInfoList(List<WMSFeatureInfo> result, Document doc, String version)
            throws XPathExpressionException {
        String featureInfoNodeName = "FeatureInfo";
        NodeList featureInfoNodeList = doc.getElementsByTagName(featureInfoNodeName);
        if (featureInfoNodeList == null || featureInfoNodeList.getLength() == 0) {
            return;
        }
        String fieldNodeName = "fields";
        String fieldValuesNodeName = "fieldvalues";
        XPathFactory pathFactory = XPathFactory.newInstance();
        XPath xPath = pathFactory.newXPath();

        for (int i = 0; i < featureInfoNodeList.getLength(); i++) {
            Node featureInfoNode = (Node) featureInfoNodeList.item(i);

            // Relative XPath names select the direct fields and fieldvalues children of this
            // FeatureInfo element.
            NodeList fieldNodeList = (NodeList) xPath.evaluate(fieldNodeName, featureInfoNode,
                    XPathConstants.NODESET);
            NodeList fieldValuesNodeList = (NodeList) xPath.evaluate(fieldValuesNodeName,
                    featureInfoNode, XPathConstants.NODESET);

            // A FeatureInfo element lacking either list contributes nothing, and processing moves
            // on to the next one.
            if (fieldNodeList == null || fieldNodeList.getLength() == 0 || fieldValuesNodeList == null
                    || fieldValuesNodeList.getLength() == 0) {
                continue;
            }

            Node fieldNode;
            Node fieldValuesNode;
            // Lists are paired by position up to the shorter length. With 3 fields and 2
            // fieldvalues elements, only the first two pairs are read.
            int templateLenth = fieldNodeList.getLength() < fieldValuesNodeList.getLength() ? fieldNodeList
                    .getLength() : fieldValuesNodeList.getLength();
            String[] fieldNames;
            String[] fieldValues;
            WMSFeatureInfo fi;

            for (int j = 0; j < templateLenth; j++) {
                fieldNode = fieldNodeList.item(j);
                fieldValuesNode = fieldValuesNodeList.item(j);

                fieldNames = XMLReader.getChildNodeValues(fieldNode, "field");
                fieldValues = XMLReader.getChildNodeValues(fieldValuesNode, "fieldvalue");
                // A pair whose name and value counts differ is skipped. For example, names
                // ["ID","NAME"] with values ["1"] add no feature.
                if (fieldNames == null || fieldValues == null || fieldNames.length == 0
                        || fieldNames.length != fieldValues.length) {
                    continue;
                }
                fi = new WMSFeatureInfo();
                fi.version = version;
                fi.fieldNames = fieldNames;
                fi.fieldValues = fieldValues;

                result.add(fi);
            }
        }
    }

    @Override
    public byte[] getMap(String version, WMSMapParameter wmsMapParam) throws WMSServiceException {
        // Loads capabilities for this version first so that getMapUrl has mapBaseUrl.
        ensureCapabilitiesLoaded(version);
        byte[] result = null;
        Exception ex = null;
        try {
            String url = getMapUrl(version, wmsMapParam);
            logger.debug(url);

            result = XMLReader.getBytesByURL(Tool.setProxyRequestParameter(url), username,
                    password);

        } catch (IllegalArgumentException e) {
            ex = e;
        } catch (HttpException e) {
            ex = e;
        } catch (IOException e) {
            ex = e;
        }

        if (ex != null) {
            String message = ex.getMessage();
            throw new WMSServiceException(message, ex);
        }
        return result;
    }

    /**
     * Builds the GetMap URL from mapBaseUrl, which must already be set by
     * ensureCapabilitiesLoaded. getMap guarantees this, but direct callers must load capabilities
     * first.
     */
    public String getMapUrl(String version, WMSMapParameter wmsMapParam) throws IllegalArgumentException {
        if (wmsMapParam == null) {
            throw new IllegalArgumentException(ResourceManager.getCommontypesResource().getMessage(
                    NULL_ARGUMENT_KEY, "wmsMapParam"));
        }
        StringBuilder sb = new StringBuilder(mapBaseUrl);
        // Only the layer list is URL-encoded. Format, exceptions, SRS/CRS and styles are appended
        // as given.
        String fullLayerNameStr = urlEncode(joinLayerNames(wmsMapParam.layers));
        int width = wmsMapParam.width;
        int height = wmsMapParam.height;
        String format = wmsMapParam.format;
        String exceptions = wmsMapParam.exceptions;
        sb.append("SERVICE=WMS");
        sb.append("&REQUEST=GetMap");
        sb.append("&VERSION=").append(version);
        sb.append("&LAYERS=").append(fullLayerNameStr);

        if (version.equals(VERSION_1_0_0) || version.equals(VERSION_1_1_1)) {
            sb.append("&").append("SRS=");
            // Defaults are taken from the cached capabilities, which the earlier load for this
            // version put there.
            String srs = wmsMapParam.srs == null ? capabilitiesCache.get(version).srss[0] : wmsMapParam.srs;
            String bbox = buildBboxParam(version, wmsMapParam.bounds, srs);
            sb.append(srs);
            sb.append("&").append("BBOX=").append(bbox);
        } else {
            sb.append("&").append("CRS=");
            String crs = wmsMapParam.crs == null ? capabilitiesCache.get(version).crss[0] : wmsMapParam.crs;
            String bbox = buildBboxParam(version, wmsMapParam.bounds, crs);
            sb.append(crs);
            sb.append("&").append("BBOX=").append(bbox);
        }

        sb.append("&WIDTH=").append(width);
        sb.append("&HEIGHT=").append(height);
        sb.append("&FORMAT=").append(format);
        sb.append("&EXCEPTIONS=").append(exceptions);
        // STYLES is always sent, even as an empty value. Styles are joined with commas in layer
        // order, so ["a","b"] gives "STYLES=a,b".
        sb.append("&STYLES=");
        if (wmsMapParam.styles != null && wmsMapParam.styles.length > 0) {
            sb.append(wmsMapParam.styles[0]);
            for (int i = 1; i < wmsMapParam.styles.length; i++) {
                sb.append(",").append(wmsMapParam.styles[i]);
            }
        }
        sb.append("&TRANSPARENT=").append((wmsMapParam.transparent) ? "true" : "false");
        return sb.toString();
    }

    /**
     * Formats bounds as minx,miny,maxx,maxy, or with each pair swapped for north-east axis order.
     * Corners (100,30) and (110,40) give "100.0,30.0,110.0,40.0", or "30.0,100.0,40.0,110.0" when
     * swapped.
     */
    private String buildBboxParam(String version, Rectangle2D bounds, String srs) {
        if (bounds == null || bounds.leftBottom == null || bounds.rightTop == null) {
            throw new IllegalArgumentException();
        }
        AxisOrder axisOrder = getAxisOrder(version, srs);
        StringBuilder sb = new StringBuilder();
        if (AxisOrder.NORTH_EAST.equals(axisOrder)) {
            sb.append(String.valueOf(bounds.leftBottom.y));
            sb.append(',').append(String.valueOf(bounds.leftBottom.x));
            sb.append(',').append(String.valueOf(bounds.rightTop.y));
            sb.append(',').append(String.valueOf(bounds.rightTop.x));
        } else {
            sb.append(String.valueOf(bounds.leftBottom.x));
            sb.append(',').append(String.valueOf(bounds.leftBottom.y));
            sb.append(',').append(String.valueOf(bounds.rightTop.x));
            sb.append(',').append(String.valueOf(bounds.rightTop.y));
        }
        return sb.toString();
    }

    /**
     * Joins names with commas, so ["roads","rivers"] gives "roads,rivers". The trailing comma is
     * cut at the last comma, and a result that is empty, as for [""], is rejected.
     */
    private String joinLayerNames(String[] layers) {
        if (layers == null || layers.length == 0) {
            throw new IllegalArgumentException(ResourceManager.getCommontypesResource().getMessage(
                    NULL_ARGUMENT_KEY, "layers"));
        }

        StringBuilder sb = new StringBuilder();

        for (String layerName : layers) {
            sb.append(layerName);
            sb.append(",");
        }
        String result = sb.substring(0, sb.lastIndexOf(","));
        if (result.length() == 0) {
            throw new IllegalArgumentException(ResourceManager.getCommontypesResource().getMessage(
                    NULL_ARGUMENT_KEY, "layers"));
        }
        return result;
    }

    /**
     * Only 1.3.0 asks PrjCoordSysConversionTool for the CRS's axis order. Earlier versions always
     * use east-north.
     */
    private AxisOrder getAxisOrder(String version, String crs) {
        if (VERSION_1_3_0.equals(version)) {
            return PrjCoordSysConversionTool.getAxisOrder(crs);
        }
        return AxisOrder.EAST_NORTH;
    }
}
