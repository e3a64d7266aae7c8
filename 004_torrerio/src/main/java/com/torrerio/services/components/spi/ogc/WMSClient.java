/*
 * Talks to a remote OGC WMS server over HTTP and turns its XML answers into WMSCapabilities,
 * feature-info records and raw map or legend image bytes. Each public request first calls
 * loadCapabilities for the requested version. That call fetches and parses the GetCapabilities
 * document through fetchCapabilities, caches it per version, and records the GET URL bases for
 * GetMap, GetFeatureInfo and GetLegendGraphic. The URL builders then append WMS query parameters
 * to those bases, pick SRS or CRS parameter names by version, and use isAxisOrderSwapped to decide
 * whether x and y trade places in BBOX values. Instance state such as the cache, the loaded
 * version and the URL bases is plain mutable fields shared by every call.
 */
package com.torrerio.services.components.spi.ogc;

import ch.qos.cal10n.IMessageConveyor;
import ch.qos.cal10n.MessageConveyor;

import com.google.common.collect.Lists;
import com.torrerio.services.components.MapException;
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

/**
 * WMS 服务客户端。
 * 该类用于访问远程OGC发布的WMS服务。
 */
public class WMSClient implements WMS {

    private static final String VERSION_111 = "1.1.1";

    private static final String VERSION_100 = "1.0.0";

    private static final String VERSION_130 = "1.3.0";

    /**
     * Matched case-insensitively when filtering advertised coordinate systems, and always written
     * back in this upper-case form.
     */
    private static final String CRS_84 = "CRS:84";

    private static final String FORMAT_TAG = "Format";

    private static final String TITLE_TAG = "Title";

    /**
     * Message key used for every null or empty argument check in the URL builders.
     */
    private static final String NULL_ARGUMENT_KEY = "CommonUtil.checkArgument.null";

    /**
     * Source of the localized messages for this client's exceptions and log warnings.
     */
    private final ResourceManager resourceManager = new ResourceManager(
            "com.torrerio.services.components.spi.ogc.OGC");

    /**
     * Set once in the constructor and always ends with "?" or "&", so buildCapabilitiesUrl can
     * append parameters directly.
     */
    private String serviceUrl = null;

    /**
     * Either both userName and password are null or both are non-null; the constructor rejects a
     * mix. They are passed unchanged to every HTTP fetch.
     */
    private final String userName;

    private final String password;

    /**
     * GET endpoint for GetMap, already ending in "?" or "&". After a successful loadCapabilities
     * it is never null for the loaded version.
     */
    private String mapUrlBase;

    /**
     * GET endpoint for GetFeatureInfo from the last loaded capabilities; null when the server
     * listed none, which makes buildFeatureInfoUrl throw.
     */
    private String featureInfoUrlBase;

    /**
     * GET endpoint for GetLegendGraphic; null when the capabilities lack that request, which makes
     * getLegendUrl throw.
     */
    private String legendUrlBase;

    /**
     * Parsed capabilities keyed by the exact version string. An entry is only added after a full
     * parse, so a failed fetch is retried on the next call.
     */
    private Map<String, WMSCapabilities> capabilitiesCache = new HashMap<String, WMSCapabilities>();

    // 默认为null；列出的坐标系，其轴向处理与默认处理相反
    private List<String> srsNames;

    /**
     * IMessageConveyor with default locale.
     */
    private IMessageConveyor messageConveyor = new MessageConveyor(Locale.getDefault());
    /**
     * LocLoggerFactory with default message conveyor.
     */
    private LocLoggerFactory loggerFactory = new LocLoggerFactory(messageConveyor);
    /**
     * Logger of this client.
     */
    LocLogger logger = loggerFactory.getLocLogger(getClass());

    /**
     * URL编码字符集。
     */
    public static final String URL_CHARSET = System.getProperty(
            "com.torrerio.services.components.spi.ogc.urlcharset", "utf-8"); // 默认为utf-8

    /**
     * Together with loadedVersion, lets loadCapabilities return at once when the same version is
     * requested again. loadedVersion is only set after the GetMap URL has been found.
     */
    private AtomicBoolean capabilitiesLoaded = new AtomicBoolean(false);
    private String loadedVersion = null;

    /**
     * 构造函数。
     * 使用OGC提供WMS服务的Url地址、用户名和密码初始化WMS服务提供者。
     * @param url WMS服务的Url。
     * @param userName 服务发布者用户名。没有用户名时为null。
     * @param password 服务发布者密码。没有用户名时为null。
     */
    public WMSClient(String url, String userName, String password) {
        // A null, empty or whitespace-only URL is rejected before any other check.
        if (url == null || url.trim().length() == 0) {
            throw new IllegalArgumentException(ResourceManager.getCommontypesResource().getMessage("",
                    "url"));
        }

        // Credentials must come as a pair; exactly one of them being null is an error.
        if ((userName != null && password == null) || (userName == null && password != null)) {
            throw new IllegalArgumentException(
                    resourceManager.getMessage("OGC.WMSClient111.userInfo.illeagal"));
        }

        // Also validates the URL: one without any '/' makes appendQueryPrefix throw
        // IllegalArgumentException here.
        this.serviceUrl = appendQueryPrefix(url);
        this.userName = userName;
        this.password = password;
    }

    /**
     * 构造函数
     * @param url
     * @param userName
     * @param password
     * @param srsNames
     */
    public WMSClient(String url, String userName, String password, List<String> srsNames) {
        this(url, userName, password);
        // A null or empty list leaves srsNames null, so no coordinate system gets the reversed
        // axis handling. A non-empty list is copied into a new list.
        if (srsNames != null && !srsNames.isEmpty()) {
            this.srsNames = Lists.newArrayList(srsNames);
        }
    }


    /**
     * Ensures capabilities and the three URL bases for the given version are ready, and must run
     * before any URL builder that reads capabilitiesCache or the bases. It throws
     * WMSServiceException when the capabilities have no GET URL for GetMap.
     */
    private void loadCapabilities(String version) {
        // A call with another version than the one loaded last loads that version, and the URL
        // bases set below then come from its capabilities.
        if (capabilitiesLoaded.get() && StringUtils.equals(version, loadedVersion)) {
            return;
        }
        // A cached document is reused only when its version is also the loaded one. For any other
        // version, fetchCapabilities still returns a cached entry without HTTP, but the URL bases
        // are rebuilt from it.
        WMSCapabilities capabilities = capabilitiesCache.get(version);
        if (capabilities == null || !StringUtils.equals(version, loadedVersion)) {
            capabilities = fetchCapabilities(version); // 获取Capabilities

            capabilitiesCache.put(version, capabilities);
            // All bases are cleared before the scan, so a request type missing from this version
            // cannot keep a URL from the version loaded before.
            loadedVersion = null;
            mapUrlBase = null;
            featureInfoUrlBase = null;
            legendUrlBase = null;

            // When a request name appears more than once, the last entry with a GET URL wins,
            // because each match overwrites the base.
            for (int i = 0; i < capabilities.requestList.size(); i++) {
                WMSRequest request = capabilities.requestList.get(i);

                // "Map" and "FeatureInfo" are the request names used by WMS 1.0.0 capabilities,
                // which is why both spellings are accepted.
                if ("GetMap".equals(request.name) || "Map".equals(request.name)) {
                    String url = findDcpUrl(request, "Get");
                    if (url != null) {
                        this.mapUrlBase = appendQueryPrefix(url); // 添加查询参数的前缀
                    }
                } else if ("GetFeatureInfo".equals(request.name) || "FeatureInfo".equals(request.name)) {
                    String url = findDcpUrl(request, "Get");
                    if (url != null) {
                        this.featureInfoUrlBase = appendQueryPrefix(url);
                    }
                } else if ("GetLegendGraphic".equals(request.name)) {
                    String url = findDcpUrl(request, "Get");
                    if (url != null) {
                        this.legendUrlBase = appendQueryPrefix(url);
                    }
                }
            }

            // GetMap is the only request that must supply a "Get" URL. Feature info and legend
            // bases may stay null, and the URL builders that use them then throw a service exception.
            if (mapUrlBase == null) {
                throw new WMSServiceException();
            }
            // Only reached when a GetMap URL was found. After a throw, loadedVersion stays null,
            // so the next call for any version takes the reload path again.
            loadedVersion = version;
        }
        capabilitiesLoaded.set(true);
    }

    /**
     * Returns the URL of the first DCP entry whose method name equals methodName exactly,
     * case-sensitively. Returns null when there is no such entry or the list is empty.
     */
    private String findDcpUrl(WMSRequest request, String methodName) {
        int i = 0;
        String url = null;
        while (i < request.dcpList.size() && url == null) {
            DCPType dcp = request.dcpList.get(i);
            if (methodName.equals(dcp.methodName)) {
                url = dcp.url;
            }
            i++;
        }
        return url;
    }

    /**
     * 保证发送的请求URL以?或者&结束
     * @param url
     * @return
     */
    private String appendQueryPrefix(String url) {
        // 如果url以"?"或"&"结尾，不在尾部添加"?"或"&"
        if (url.endsWith("?") || url.endsWith("&")) {
            // Already ready for parameters, e.g. "x/wms?" or "x/wms?a=1&", so it is returned
            // unchanged.
            return url;
        } else {
            // 查找 URL 最后一个'/'符号的位置
            int lastIndexOfSlash = url.lastIndexOf('/');
            // Only a '/' in the URL is required. The '?' search starts from the last '/', so a '?'
            // that appears only before it does not count.
            if (lastIndexOfSlash == -1) {
                // 如果 URL 中没有'/'符号，抛出异常
                throw new IllegalArgumentException(resourceManager.getMessage(
                        "OGC.WMSClient111.checkUrl.failed", url));
            }
            // 查找最后一个'/'之后的'?'符号的位置
            int lastIndexOfQuestion = url.indexOf('?', lastIndexOfSlash);
            // Examples: "x/wms" becomes "x/wms?", and "x/wms?map=a" becomes "x/wms?map=a&".
            if (lastIndexOfQuestion == -1) {
                // 如果最后一个'/'之后没有'?'，那么后面添加'?'
                url += '?';
            } else {
                // 如果最后一个'/'之后已经有'?'符号，那么后面添加'&'
                url += '&';
            }
            return url;
        }
    }

    /**
     * With serviceUrl "x/wms?" and version "1.1.1" this yields
     * "x/wms?VERSION=1.1.1&SERVICE=WMS&REQUEST=GetCapabilities".
     */
    private String buildCapabilitiesUrl(String version) {
        StringBuilder builder = new StringBuilder(serviceUrl);
        builder.append("VERSION=").append(version).append("&SERVICE=WMS").append("&REQUEST=GetCapabilities");
        return builder.toString();
    }

    /**
     * Returns an exception to throw when doc is null or holds a ServiceExceptionReport element. A
     * null return means the document is not an error report and parsing can go on.
     */
    private WMSServiceException createServiceException(Document doc) {
        if (doc == null) {
            return new WMSServiceException(
                    resourceManager.getMessage("OGC.WMSClient111.createWmsServiceException.docInfo.null"));
        }
        NodeList nodeList = doc.getElementsByTagName("ServiceExceptionReport");
        if (nodeList == null || nodeList.getLength() == 0) {
            return null;
        } else {
            StringBuilder message = new StringBuilder();
            for (int i = 0; i < nodeList.getLength(); i++) {
                Node node = nodeList.item(i);
                if (node.getNodeName().equals("ServiceException")) {
                    message.append(XMLReader.getNodeValue(node));
                }
            }
            return new WMSServiceException(message.toString());
        }
    }

    /**
     * Looks for a GetFeatureInfo or FeatureInfo child of the Request node and reads its Format
     * values. When neither child exists, it returns an empty array instead of throwing.
     */
    private String[] getFeatureInfoFormats(Node capability) throws XPathExpressionException,
            WMSServiceException {
        String[] formats = null;
        try {
            Node formatNode = findChildNode(capability, "GetFeatureInfo,FeatureInfo");
            formats = XMLReader.getChildNodeValues(formatNode, FORMAT_TAG);
        } catch (WMSServiceException e) {
            formats = new String[0];
        }
        return formats;
    }

    /**
     * Looks only at direct element children and returns the first one, in document order, whose
     * name equals any of the comma-separated names. Example: "GetMap,Map" matches whichever comes
     * first. When nothing matches, it throws WMSServiceException.
     */
    private Node findChildNode(Node parent, String concatChildNodesName) throws XPathExpressionException,
            WMSServiceException {
        Node result = null;
        String[] options = concatChildNodesName.split(",");
        NodeList nodes = parent.getChildNodes();

        if (nodes != null && options != null) {
            for (int i = 0; i < nodes.getLength(); i++) {
                Node node = nodes.item(i);
                if (node.getNodeType() == Node.ELEMENT_NODE) {
                    for (String item : options) {
                        if (node.getNodeName().equals(item)) {
                            result = node;
                            break;
                        }
                    }
                    if (result != null) {
                        break;
                    }
                }
            }
        }

        if (result == null) {
            String message = this.resourceManager.getMessage(
                    "OGC.WMSProvider111.getChildeNode.NotFoundNode", concatChildNodesName);
            throw new WMSServiceException(message);
        }
        return result;
    }

    /**
     * Returns the layer's extent for srs, or null when nothing usable is found or an XPath fails.
     * Coordinates are swapped according to isAxisOrderSwapped, except for the
     * EX_GeographicBoundingBox fallback, which is always read as west, south, east, north.
     */
    private Rectangle2D parseBoundingBox(Node layerNode, String srs, String version)
            throws WMSServiceException {
        Rectangle2D bounds = null;
        Node boundingBoxNode = null;

        // Versions 1.0.0 and 1.1.1 tag BoundingBox elements with an SRS attribute; every other
        // version uses CRS.
        String srsNode = "CRS"; // 坐标系节点名称
        if (version.equals(VERSION_100) || version.equals(VERSION_111)) {
            srsNode = "SRS";
        }

        try {
            XPath path = XPathFactory.newInstance().newXPath();
            // 未指定坐标系时，依次获取LatLonBoundingBox、EPSG:4326和CRS:84的BoundingBox节点
            if (StringUtils.isEmpty(srs)) {
                boundingBoxNode = XMLTool.getChildNode(layerNode, "LatLonBoundingBox");
                if (boundingBoxNode == null) {
                    boundingBoxNode = (Node) path.evaluate(String.format("BoundingBox[@%s='EPSG:4326']", srsNode),
                            layerNode, XPathConstants.NODE);
                    if (boundingBoxNode == null) {
                        boundingBoxNode = (Node) path.evaluate(String.format("BoundingBox[@%s='CRS:84']", srsNode),
                                                               layerNode,
                                                               XPathConstants.NODE);
                    }
                }
            } else {
                // 1.获得目标坐标系对应的BoundingBox
                boundingBoxNode = (Node) path.evaluate(String.format("BoundingBox[@%s='" + srs + "']",
                        srsNode), layerNode, XPathConstants.NODE);

                // 2.如果没有获得目标坐标系的BoundingBox,则获得经纬坐标对应的BBOX
                if (boundingBoxNode == null) {
                    boundingBoxNode = XMLTool.getChildNode(layerNode, "LatLonBoundingBox");
                }

                // 3.如果没有获得经纬坐标的BoundingBox，则获得以坐标系编号命名的BBOX
                if (boundingBoxNode == null) {
                    // Tries the part after the first colon as the attribute value; for "EPSG:3857"
                    // it looks for BoundingBox[@SRS='3857'] or BoundingBox[@CRS='3857'].
                    boundingBoxNode = (Node) path.evaluate(
                            String.format("BoundingBox[@%s='" + srs.split(":")[1] + "']", srsNode),
                            layerNode, XPathConstants.NODE);
                }

                // 4.如果图层只声明了一个坐标系且只有一个BoundingBox节点，则使用该节点
                Node[] sNodes = XMLTool.getChildNodes(layerNode, srsNode);
                // Only the layer's own child elements are counted, not those of nested layers.
                Node[] boxNodes = XMLTool.getChildNodes(layerNode, "BoundingBox");

                // The single-box rule applies only when every lookup above failed. A layer with
                // two SRS entries or two boxes gets no box here.
                if (boundingBoxNode == null && sNodes.length == 1 && boxNodes.length == 1) {
                    boundingBoxNode = XMLTool.getChildNode(layerNode, "BoundingBox");
                }
            }

        } catch (XPathExpressionException e) {
            // A malformed XPath, for instance one built from an srs containing a quote, gives null
            // bounds, so parseLayer falls back to the parent's bounds.
            return null;
        }

        if (boundingBoxNode != null) {
            // 解析 BoundingBox
            try {
                double x1 = Double.parseDouble(XMLTool.getAttribute(boundingBoxNode, "minx"));
                double y1 = Double.parseDouble(XMLTool.getAttribute(boundingBoxNode, "miny"));
                double x2 = Double.parseDouble(XMLTool.getAttribute(boundingBoxNode, "maxx"));
                double y2 = Double.parseDouble(XMLTool.getAttribute(boundingBoxNode, "maxy"));
                // axisOrder 为 EN 的CRS 会被当做XY处理
                // axisOrder 为 NE 的CRS 会被当做YX处理
                // 在srsNames中指定的CRS，处理方式与上述相反
                if (isAxisOrderSwapped(srs, version)) {
                    // Swapped case: the file's minx and maxx become the second coordinate and miny
                    // and maxy the first, so the result is always held in east-then-north form.
                    bounds = new Rectangle2D(y1, x1, y2, x2);
                } else {
                    bounds = new Rectangle2D(x1, y1, x2, y2);
                }

            } catch (NumberFormatException e) {
                // 坐标值无法解析
                bounds = null;
            }
        } else {
            // Used when no BoundingBox-style node was found, which is how a 1.3.0 layer with only
            // its geographic extent still gets bounds.
            Node latLongBoundingBoxNode = XMLTool.getChildNode(layerNode, "EX_GeographicBoundingBox");
            if (latLongBoundingBoxNode != null) {
                double x1 = Double.parseDouble(XMLTool
                        .getChildNode(latLongBoundingBoxNode, "westBoundLongitude").getFirstChild()
                        .getNodeValue());
                double y1 = Double.parseDouble(XMLTool
                        .getChildNode(latLongBoundingBoxNode, "southBoundLatitude").getFirstChild()
                        .getNodeValue());
                double x2 = Double.parseDouble(XMLTool
                        .getChildNode(latLongBoundingBoxNode, "eastBoundLongitude").getFirstChild()
                        .getNodeValue());
                double y2 = Double.parseDouble(XMLTool
                        .getChildNode(latLongBoundingBoxNode, "northBoundLatitude").getFirstChild()
                        .getNodeValue());
                bounds = new Rectangle2D(x1, y1, x2, y2);
            }
        }
        return bounds;
    }

    /**
     * bounds中的坐标值和查询的地理范围是否需要对调
     * @param srs
     * @param version
     * @return
     */
    private boolean isAxisOrderSwapped(String srs, String version) {
        // Applies an exclusive-or to two facts: whether srs is listed in srsNames, and whether it
        // is north-east. For 1.1.1, getAxisOrder is always EAST_NORTH, so only listed codes swap.
        // For 1.3.0 with a north-east code that is not listed, it swaps; listing that code turns
        // the swap off.
        boolean axisOrderPresent = (srsNames != null && srsNames.contains(srs));
        AxisOrder ao = getAxisOrder(version, srs);
        boolean axisNE = AxisOrder.NORTH_EAST.equals(ao);
        // 两者恰有一个成立时需要对调
        return (axisOrderPresent && !axisNE) || (!axisOrderPresent && axisNE);
    }

    /**
     * Fills featureInfoFormats, requestList and mapFormats from the Request node. It throws
     * WMSServiceException when no GetMap or Map child exists or when the format lookup gives null.
     */
    private void parseRequests(WMSCapabilities capabilities, Node capability) throws XPathExpressionException,
            WMSServiceException {
        String[] featureFormats = null;
        // 得到可以查询图层属性请求(GetFeatureInfo)的类型数组
        try {
            featureFormats = getFeatureInfoFormats(capability);
        } catch (WMSServiceException e) {
            featureFormats = getFeatureInfoFormats(capability.getParentNode());
        }
        if (featureFormats == null) {
            String message = this.resourceManager
                    .getMessage("OGC.WMSProvider111.getCapabilities.Capabilities.GetFeatureFormatFaild");
            throw new WMSServiceException(message);
        }
        capabilities.featureInfoFormats = featureFormats;

        XPath path = XPathFactory.newInstance().newXPath();
        // 得到Request节点以及其类型名称
        NodeList requestTypes = (NodeList) path.evaluate("*", capability, XPathConstants.NODESET);
        capabilities.requestList = new ArrayList<WMSRequest>();
        for (int i = 0; i < requestTypes.getLength(); i++) {
            Node typenode = requestTypes.item(i);

            WMSRequest request = new WMSRequest();
            request.name = typenode.getNodeName();
            request.formats = XMLReader.getChildNodeValues(typenode, FORMAT_TAG);

            // Each child of HTTP, such as Get or Post, becomes a DCP entry named after the
            // element, which is the name findDcpUrl later matches against "Get".
            NodeList dcpNodes = (NodeList) path
                    .evaluate("DCPType/HTTP/*", typenode, XPathConstants.NODESET);
            for (int j = 0; j < dcpNodes.getLength(); j++) {
                Node dcpNode = dcpNodes.item(j);

                DCPType dcp = new DCPType();
                dcp.methodName = dcpNode.getNodeName();
                dcp.url = (String) path.evaluate("OnlineResource/@href", dcpNode, XPathConstants.STRING);
                request.dcpList.add(dcp);
            }
            capabilities.requestList.add(request);
        }

        // Must run after requestList is filled, because it throws when GetMap is missing and the
        // caller then receives no capabilities at all.
        Node getMap = findChildNode(capability, "GetMap,Map");

        // 获取GetMap支持的图片格式
        String[] formats = XMLReader.getChildNodeValues(getMap, FORMAT_TAG);

        capabilities.mapFormats = formats;
    }

    /**
     * Parses the top Layer element. Its queryable flag, title, default coordinate system and
     * bounds serve as defaults for the child layers, and each direct child becomes one entry in
     * capabilities.layers.
     */
    private void parseLayers(WMSCapabilities capabilities, Node layers, String version)
            throws XPathExpressionException, WMSServiceException {
        XPath path = XPathFactory.newInstance().newXPath();
        boolean queryable = false;
        String queryable1 = path.evaluate("@queryable", layers);
        // Only the exact value "1" counts as queryable; a missing attribute evaluates to "" and
        // gives false.
        if (queryable1.equals("1")) {
            queryable = true;
        }
        capabilities.mapTitle = XMLTool.getNodeText(XMLTool.getChildNode(layers, TITLE_TAG));

        // 获取服务器支持的坐标参考系统(CRS)，高版本服务坐标参考系统用<CRS></CRS>,
        // 低版本用<SRS></SRS>。
        String srs = null;
        if (version.equals(VERSION_100) || version.equals(VERSION_111)) {
            capabilities.srss = XMLReader.getChildNodeValues(layers, "SRS");
            if (capabilities.srss != null) {
                // 过滤，只过滤出EPSG:*类型，CRS:84换成EPSG:4326
                capabilities.crss = filterCrsToEpsg(capabilities.srss);
                // For 1.0.0 and 1.1.1 the default SRS is the first filtered EPSG code, with
                // EPSG:4326 placed first. It falls back to the first raw SRS only when filtering
                // left nothing.
                srs = capabilities.crss.length > 0 ? capabilities.crss[0] : capabilities.srss[0];
            }
        } else {
            capabilities.crss = XMLReader.getChildNodeValues(layers, "CRS");
            if (capabilities.crss != null) {
                // 过滤,保留CRS:84
                capabilities.crss = filterCrsKeepCrs84(capabilities.crss);
                // For other versions the default is the first filtered entry, which is EPSG:4326
                // when advertised and otherwise the first other EPSG code or CRS:84 in the order
                // listed.
                srs = capabilities.crss[0];
            }
        }

        // 解析BoundingBox节点得到BBOX所对应的Rectangle2D，优先顺序为：
        // 1、与目标坐标系相同的BoundingBox节点；
        // 2、LatLonBoundingBox节点；
        // 3、以坐标系编号命名的BoundingBox节点；
        // 4、图层唯一的BoundingBox节点；
        // 5、EX_GeographicBoundingBox节点。
        Rectangle2D bounds = parseBoundingBox(layers, srs, version);

        Node[] nodes = XMLTool.getChildNodes(layers, "Layer");
        // 如果没有子图层
        if (ArrayUtils.isEmpty(nodes)) {
            WMSLayer sublayer = new WMSLayer();
            sublayer.type = LayerType.WMS;

            sublayer.bounds = bounds;
            sublayer.queryable = queryable;
            sublayer.title = capabilities.mapTitle;
            sublayer.name = getLayerName(layers);
            sublayer.caption = sublayer.title;
            capabilities.layers.add(sublayer);
            return;
        }
        // 解析每个子图层的名称、坐标参考系统以及BBOX
        for (int i = 0; i < nodes.length; i++) {
            WMSLayer sublayer = parseLayer(nodes[i], queryable, bounds, srs, version);
            capabilities.layers.add(sublayer);
        }
    }

    /**
     * Keeps only EPSG codes, maps CRS:84 to EPSG:4326, and moves EPSG:4326 to the front. Example:
     * CRS:84, EPSG:3857, EPSG:4326, AUTO:42001 gives EPSG:4326, EPSG:3857; the second 4326 is a
     * duplicate and AUTO is dropped.
     */
    private String[] filterCrsToEpsg(String[] crss) {
        List<String> filtered = new ArrayList<String>();
        String EPSG4326 = "EPSG:4326";
        for (String srsStr : crss) {
            if (srsStr.equalsIgnoreCase(CRS_84) && !filtered.contains(EPSG4326)) {
                filtered.add(EPSG4326); // CRS:84 换成EPSG:4326
            } else if (srsStr.toUpperCase().matches("EPSG:[0-9]+") && !filtered.contains(srsStr)) {
                filtered.add(srsStr);
            }
        }

        if (filtered.contains(EPSG4326)) {
            filtered.remove(EPSG4326);
            filtered.add(0, EPSG4326); // 优先使用EPSG:4326
        }

        return filtered.toArray(new String[filtered.size()]);
    }

    /**
     * Like filterCrsToEpsg but keeps CRS:84 as its own entry. Example: EPSG:3857, crs:84,
     * EPSG:4326 gives EPSG:4326, EPSG:3857, CRS:84.
     */
    private String[] filterCrsKeepCrs84(String[] crss) {
        List<String> filtered = new ArrayList<String>();
        String EPSG4326 = "EPSG:4326";
        for (String srsStr : crss) {
            if (srsStr.equalsIgnoreCase(CRS_84) && !filtered.contains(CRS_84)) {
                filtered.add(CRS_84);
            } else if (srsStr.toUpperCase().matches("EPSG:[0-9]+") && !filtered.contains(srsStr)) {
                filtered.add(srsStr);
            }
        }

        if (filtered.contains(EPSG4326)) {
            filtered.remove(EPSG4326);
            filtered.add(0, EPSG4326); // 优先使用EPSG:4326
        }

        return filtered.toArray(new String[filtered.size()]);
    }

    /**
     * Builds one WMSLayer from a Layer element and recurses into its child layers. Title and
     * bounds are required: it throws WMSServiceException when the layer has no title or when
     * neither this layer nor its parent supplies bounds.
     */
    private WMSLayer parseLayer(Node lyrNode, boolean queryable, Rectangle2D bounds, String srs, String version)
            throws XPathExpressionException, WMSServiceException {
        WMSLayer sublayer = new WMSLayer();
        sublayer.type = LayerType.WMS;

        sublayer.bounds = bounds;
        sublayer.queryable = queryable;
        String queryable1 = XMLTool.getAttribute(lyrNode, "queryable");
        // Inheritance only adds queryability: a child whose parent is queryable stays queryable
        // even if its own attribute is "0".
        if (queryable1.equals("1")) {
            sublayer.queryable = true;
        }

        // 获取子图层标题
        Node title = XMLTool.getChildNode(lyrNode, TITLE_TAG);
        if (title != null) {
            sublayer.title = XMLTool.getNodeText(title);
        }
        // The title check runs after the lookup, so a layer without a Title element fails here.
        if (sublayer.title == null) {
            throw new WMSServiceException(this.resourceManager.getMessage(
                    "OGC.WMSClient111.getSubLayerFromNode.NodeNotFound", TITLE_TAG));
        }
        sublayer.name = getLayerName(lyrNode);
        sublayer.caption = sublayer.title;

        // 解析本图层的BoundingBox，解析不到时使用父图层的范围
        Rectangle2D bounds0 = parseBoundingBox(lyrNode, srs, version);
        if (bounds0 != null) {
            sublayer.bounds = bounds0;
        } else if (bounds != null) {
            sublayer.bounds = bounds; // 默认当作父Layer的bounds
        } else {
            throw new WMSServiceException(this.resourceManager.getMessage(
                    "OGC.WMSClient111.getSubLayerFromNode.NodeNotFound", "BBOX"));
        }

        // 子图层
        Node[] nodes = XMLTool.getChildNodes(lyrNode, "Layer");
        // Each child gets this layer's final bounds, whether parsed or inherited, as its fallback.
        if (nodes != null) {
            for (int i = 0; i < nodes.length; i++) {
                // Child layers are parsed recursively with this layer's queryable flag and bounds
                // as their parent values.
                WMSLayer infoLayer = parseLayer(nodes[i], sublayer.queryable, sublayer.bounds, srs, version);
                sublayer.subLayers.add(infoLayer);
            }
        }

        return sublayer;
    }

    /**
     * Name is taken from the Name element, then from Title, and "" when neither exists.
     */
    private static String getLayerName(Node lyrNode) {
        String name = "";
        // 如果Name为空，同Title一致
        Node nameNode = XMLTool.getChildNode(lyrNode, "Name");
        if (nameNode != null) {
            name = XMLTool.getNodeText(nameNode);
        } else {
            nameNode = XMLTool.getChildNode(lyrNode, TITLE_TAG);
            if (nameNode != null) {
                name = XMLTool.getNodeText(nameNode);
            }
        }
        return name;
    }

    /**
     * 获取指定WMS版本服务的能力信息。
     * 如果之前没有获取过指定版本的服务能力。首次获取将保存在客户端类中提高重复使用率。
     * @param version WMS版本。
     * @return WMS服务能力信息。
     * @throws WMSServiceException 服务端抛出的异常。
     */
    @Override
    public WMSCapabilities getCapabilities(String version) throws WMSServiceException {
        // When the capabilities have no GetMap GET URL, this throws even though the parsed
        // document was already cached.
        loadCapabilities(version);
        // loadCapabilities has already cached this version, so this returns the cached object.
        return fetchCapabilities(version);
    }

    /**
     * Returns the cached capabilities for version, or fetches, checks and parses the document. The
     * parse runs in this order: service description, requests, exception formats, layers. HTTP,
     * I/O and XPath failures are wrapped in WMSServiceException, while WMSServiceException raised
     * during parsing passes through unchanged.
     */
    private WMSCapabilities fetchCapabilities(String version) {
        WMSCapabilities capabilities = capabilitiesCache.get(version);
        if (capabilities == null) {

            HttpException httpException = null;
            IOException ioException = null;
            XPathExpressionException pathException = null;
            try {
                String capabilityUrl = buildCapabilitiesUrl(version);
                // 如果有 ProxyUrl 则进行设置
                capabilityUrl = Tool.setProxyRequestParameter(capabilityUrl);
                Document capDoc = XMLReader
                        .getDocumentByPraseUrl(capabilityUrl, this.userName, this.password);

                // A server error report is detected before any parsing, so its message reaches the
                // caller instead of a missing-node error.
                WMSServiceException serviceException = createServiceException(capDoc);
                if (serviceException != null) {
                    throw serviceException;
                }

                capabilities = new WMSCapabilities();
                capabilities.version = version;
                capabilities.layers = new ArrayList<WMSLayer>();

                // 解析Service节点
                Node serviceNode = null;
                // WMT_MS_Capabilities is the root name in WMS 1.0 and 1.1 documents and
                // WMS_Capabilities in 1.3. If neither is found, the second lookup throws.
                try {
                    serviceNode = findChildNode(capDoc, "WMT_MS_Capabilities");
                } catch (WMSServiceException ex) {
                    serviceNode = findChildNode(capDoc, "WMS_Capabilities");
                }
                parseServiceDescription(capabilities, findChildNode(serviceNode, "Service"));

                // 解析Request节点
                Node capabilityNode = capDoc.getElementsByTagName("Capability").item(0);
                if (capabilityNode == null) {
                    String message = resourceManager
                            .getMessage("OGC.WMSProvider111.getCapabilities.Capabilities.NotFound");
                    throw new WMSServiceException(message);
                }
                parseRequests(capabilities, findChildNode(capabilityNode, "Request"));

                // 解析Exception节点
                Node exceptionNode = findChildNode(capabilityNode, "Exception");
                capabilities.exceptionTypes = XMLReader.getChildNodeValues(exceptionNode, FORMAT_TAG);
                if (capabilities.exceptionTypes == null) {
                    String message = resourceManager
                            .getMessage("OGC.WMSProvider111.getCapabilities.Capabilities.NotFound");
                    throw new WMSServiceException(message);
                }

                // 解析Layer节点
                Node layerNode = findChildNode(capabilityNode, "Layer");
                parseLayers(capabilities, layerNode, version);
            } catch (HttpException ex) {
                httpException = ex;
            } catch (IOException ex) {
                ioException = ex;
            } catch (XPathExpressionException ex) {
                pathException = ex;
            }
            // The checked exceptions are turned into the unchecked WMSServiceException, keeping
            // the cause and its message.
            if (httpException != null) {
                throw new WMSServiceException(httpException.getMessage(), httpException);
            }
            if (ioException != null) {
                throw new WMSServiceException(ioException.getMessage(), ioException);
            }
            if (pathException != null) {
                throw new WMSServiceException(pathException.getMessage(), pathException);
            }

            // Only reached after a complete parse, so a partial result is never cached.
            capabilitiesCache.put(version, capabilities);
        }
        return capabilities;
    }

    /**
     * Copies the recognized children of Service into a ServiceDescription, matching element names
     * case-insensitively. Unknown children are ignored, and a field whose element is missing stays
     * null.
     */
    private void parseServiceDescription(WMSCapabilities capabilities, Node serviceNode)
            throws XPathExpressionException {
        ServiceDescription serviceDescription = new ServiceDescription();

        NodeList childNodeList = serviceNode.getChildNodes();
        for (int j = 0; j < childNodeList.getLength(); j++) {
            Node childNode = childNodeList.item(j);
            String childName = childNode.getNodeName();
            if (childName.equalsIgnoreCase("Name")) {
                serviceDescription.name = XMLReader.getNodeValue(childNode);
            } else if (childName.equalsIgnoreCase(TITLE_TAG)) {
                serviceDescription.title = XMLReader.getNodeValue(childNode);
            } else if (childName.equalsIgnoreCase("Abstract")) {
                serviceDescription.serviceAbstract = XMLReader.getNodeValue(childNode);
            } else if (childName.equalsIgnoreCase("Fees")) {
                serviceDescription.fees = XMLReader.getNodeValue(childNode);
            } else if (childName.equalsIgnoreCase("AccessConstraints")) {
                serviceDescription.accessConstraints = XMLReader.getNodeValue(childNode);
            } else if (childName.equalsIgnoreCase("KeywordList")) {
                serviceDescription.keywords = XMLReader.getChildNodeValues(serviceNode, "Keyword");
            } else if (childName.equalsIgnoreCase("ContactInformation")) {
                parseContactInformation(serviceDescription, childNode);
            }
        }

        capabilities.serviceDescription = serviceDescription;
    }

    /**
     * Reads ContactPersonPrimary and ContactAddress one level deeper and the other contact fields
     * directly. When an element repeats, the last value wins.
     */
    private void parseContactInformation(ServiceDescription serviceDescription, Node contactInfoNode) {
        ContactInformation contactInfo = new ContactInformation();

        NodeList childNodeList = contactInfoNode.getChildNodes();
        for (int j = 0; j < childNodeList.getLength(); j++) {
            Node childNode = childNodeList.item(j);
            String childName = childNode.getNodeName();
            if (childName.equalsIgnoreCase("ContactPersonPrimary")) {
                NodeList personNodeList = childNode.getChildNodes();
                for (int k = 0; k < personNodeList.getLength(); k++) {
                    Node personNode = personNodeList.item(k);
                    if (personNode.getNodeName().equalsIgnoreCase("ContactPerson")) {
                        contactInfo.person = XMLReader.getNodeValue(personNode);
                    } else if (personNode.getNodeName().equalsIgnoreCase("ContactOrganization")) {
                        contactInfo.organization = XMLReader.getNodeValue(personNode);
                    }
                }
            } else if (childName.equalsIgnoreCase("ContactPosition")) {
                contactInfo.position = XMLReader.getNodeValue(childNode);
            } else if (childName.equalsIgnoreCase("ContactAddress")) {
                NodeList addressNodeList = childNode.getChildNodes();
                for (int k = 0; k < addressNodeList.getLength(); k++) {
                    Node addressNode = addressNodeList.item(k);
                    String addressNodeName = addressNode.getNodeName();
                    if (addressNodeName.equalsIgnoreCase("AddressType")) {
                        contactInfo.addressType = XMLReader.getNodeValue(addressNode);
                    } else if (addressNodeName.equalsIgnoreCase("Address")) {
                        contactInfo.address = XMLReader.getNodeValue(addressNode);
                    } else if (addressNodeName.equalsIgnoreCase("City")) {
                        contactInfo.city = XMLReader.getNodeValue(addressNode);
                    } else if (addressNodeName.equalsIgnoreCase("StateOrProvince")) {
                        contactInfo.stateOrProvince = XMLReader.getNodeValue(addressNode);
                    } else if (addressNodeName.equalsIgnoreCase("PostCode")) {
                        contactInfo.postCode = XMLReader.getNodeValue(addressNode);
                    } else if (addressNodeName.equalsIgnoreCase("Country")) {
                        contactInfo.country = XMLReader.getNodeValue(addressNode);
                    }
                }
            } else if (childName.equalsIgnoreCase("ContactVoiceTelephone")) {
                contactInfo.voiceTelephone = XMLReader.getNodeValue(childNode);
            } else if (childName.equalsIgnoreCase("ContactFacsimileTelephone")) {
                contactInfo.facsimileTelephone = XMLReader.getNodeValue(childNode);
            } else if (childName.equalsIgnoreCase("ContactElectronicMailAddress")) {
                contactInfo.electronicMailAddress = XMLReader.getNodeValue(childNode);
            }
        }

        serviceDescription.contactInformation = contactInfo;
    }

    /**
     * 获取指定版本，指定查询参数范围内满足条件的要素属性集合。
     * 如果服务端数据源属性和属性值字段数目不匹配，或没有属性时不返回该要素属性。
     * @param version WMS版本。
     * @param wmsQueryParam 图片查询参数。
     * @return 返回属性字段数组。
     * @throws WMSServiceException 服务端抛出的异常。
     */
    @Override
    public WMSFeatureInfo[] getFeatureInfo(String version, WMSQueryParameter wmsQueryParam)
            throws WMSServiceException {
        // Loads capabilities, builds and sends the GetFeatureInfo URL, and parses the reply. Any
        // HTTP, I/O or XPath failure is rethrown as WMSServiceException with that exception as
        // cause.
        loadCapabilities(version);

        Exception exception = null;
        try {
            String featureInfoUrl = buildFeatureInfoUrl(version, wmsQueryParam);
            // 如果有 ProxyUrl 则进行设置
            featureInfoUrl = Tool.setProxyRequestParameter(featureInfoUrl);
            Document doc = XMLReader.getDocumentByPraseUrl(featureInfoUrl, userName, password);

            List<WMSFeatureInfo> featureInfoList = parseFeatureInfos(doc, version);
            return featureInfoList.toArray(new WMSFeatureInfo[featureInfoList.size()]);
        } catch (HttpException e) {
            exception = e;
        } catch (IOException | XPathExpressionException e) {
            exception = e;
        }

        // Only reached from one of the catch blocks, so exception is set here.
        throw new WMSServiceException(exception.getMessage(), exception);
    }

    /**
     * Requires a loaded version with a feature-info base and a non-null parameter. When the
     * parameter's srs or crs is null, the first SRS or filtered CRS from the cached capabilities
     * is used.
     */
    private String buildFeatureInfoUrl(String version, WMSQueryParameter wmsQueryParam) {
        if (featureInfoUrlBase == null) {
            throw new WMSServiceException();
        }
        StringBuilder builder = new StringBuilder(featureInfoUrlBase);

        if (wmsQueryParam == null) {
            throw new IllegalArgumentException(ResourceManager.getCommontypesResource().getMessage(
                    NULL_ARGUMENT_KEY, "wmsQueryParam"));
        }

        String layers = joinLayerNames(wmsQueryParam.layers);
        String queryLayers = joinLayerNames(wmsQueryParam.queryLayers);

        builder.append("VERSION=");
        builder.append(version);
        builder.append("&SERVICE=WMS");
        builder.append("&REQUEST=GetFeatureInfo");

        builder.append("&LAYERS=");
        builder.append(urlEncode(layers));
        if (version.equals(VERSION_100) || version.equals(VERSION_111)) {
            builder.append("&SRS=");
            // The chosen srs is used both for the parameter value and for the axis decision in
            // formatBbox, so the BBOX order always matches the SRS sent.
            String srs = wmsQueryParam.srs == null ? capabilitiesCache.get(version).srss[0]
                    : wmsQueryParam.srs;
            String bbox = formatBbox(version, wmsQueryParam.bounds, srs);
            builder.append(srs);
            builder.append("&BBOX=");
            builder.append(bbox);
        } else {
            builder.append("&CRS=");
            String crs = wmsQueryParam.crs == null ? capabilitiesCache.get(version).crss[0]
                    : wmsQueryParam.crs;
            String bbox = formatBbox(version, wmsQueryParam.bounds, crs);
            builder.append(crs);
            builder.append("&BBOX=");
            builder.append(bbox);
        }
        builder.append("&WIDTH=");
        builder.append(wmsQueryParam.width);
        builder.append("&HEIGHT=");
        builder.append(wmsQueryParam.height);
        builder.append("&QUERY_LAYERS=");
        builder.append(urlEncode(queryLayers));
        builder.append("&INFO_FORMAT=");
        builder.append(wmsQueryParam.infoFormat);
        if (version.equals(VERSION_100) || version.equals(VERSION_111)) {
            builder.append("&X=");
            builder.append(wmsQueryParam.x);
            builder.append("&Y=");
            builder.append(wmsQueryParam.y);
        } else {
            builder.append("&I=");
            builder.append(wmsQueryParam.x);
            builder.append("&J=");
            builder.append(wmsQueryParam.y);
        }
        builder.append("&EXCEPTIONS=");
        builder.append(wmsQueryParam.exceptions);
        return builder.toString();
    }

    /**
     * Encodes with URL_CHARSET; for example "a,b" becomes "a%2Cb". When the charset is not
     * supported, it logs a warning and returns the input unchanged.
     */
    private String urlEncode(String url) {
        String result = url;
        try {
            result = URLEncoder.encode(url, WMSClient.URL_CHARSET);
        } catch (UnsupportedEncodingException exp) {
            logger.warn(resourceManager.getMessage(
                    "OGC.WMSClient111.encodeURL.UnsupportedEncodingException", url, URL_CHARSET));
        }
        return result;
    }

    /**
     * Chooses the reader by root shape: FeatureInfoResponse elements take precedence over
     * FeatureInfo elements. A document with neither gives an empty list.
     */
    private List<WMSFeatureInfo> parseFeatureInfos(Document doc, String version)
            throws XPathExpressionException {
        List<WMSFeatureInfo> featureInfos = new ArrayList<WMSFeatureInfo>();
        NodeList featureInfoResponses = doc.getElementsByTagName("FeatureInfoResponse");
        NodeList featureInfoList;
        if (featureInfoResponses == null || featureInfoResponses.getLength() == 0) {
            featureInfoList = doc.getElementsByTagName("FeatureInfo");
            if (featureInfoList != null && featureInfoList.getLength() != 0) {
                parseFeatureInfoList(featureInfos, doc, version);
            }
        } else {
            parseFeatureInfoResponse(featureInfos, doc, version);
        }
        return featureInfos;
    }

    /**
     * Reads each fields child of every FeatureInfoResponse, taking row 0 of its attribute table as
     * field names and row 1 as values. A null table is skipped.
     */
    private void parseFeatureInfoResponse(List<WMSFeatureInfo> featureInfos, Document doc, String version)
            throws XPathExpressionException {
        NodeList featureInfoResponses = doc.getElementsByTagName("FeatureInfoResponse");
        if (featureInfoResponses == null || featureInfoResponses.getLength() == 0) {
            // 返回查询要素信息为空
            return;
        }
        for (int i = 0; i < featureInfoResponses.getLength(); i++) {
            Node featureInfoResponse = featureInfoResponses.item(i);
            // 读取FeatureInfoResponse元素中的fields元素
            NodeList nodeList = featureInfoResponse.getChildNodes();
            for (int j = 0; j < nodeList.getLength(); j++) {
                Node fieldsNode = nodeList.item(j);
                // The name comparison is case-sensitive, so only lower-case "fields" children are
                // read.
                if (fieldsNode.getNodeName().equals("fields")) {
                    String[][] attrs = XMLReader.getNodeAttributes(fieldsNode);
                    if (attrs != null) {
                        WMSFeatureInfo featureInfo = new WMSFeatureInfo();
                        featureInfo.version = version;
                        featureInfo.fieldNames = attrs[0];
                        featureInfo.fieldValues = attrs[1];
                        featureInfos.add(featureInfo);
                    }
                }
            }
        }
    }


    /**
     * Pairs the j-th fields element with the j-th fieldvalues element inside each FeatureInfo. A
     * pair is skipped when it has no names or when the name and value counts differ.
     */
    private void parseFeatureInfoList(List<WMSFeatureInfo> featureInfos, Document doc, String version)
            throws XPathExpressionException {
        NodeList featureInfoList = doc.getElementsByTagName("FeatureInfo");
        if (featureInfoList == null || featureInfoList.getLength() == 0) {
            return;
        }
        XPath path = XPathFactory.newInstance().newXPath();
        for (int i = 0; i < featureInfoList.getLength(); i++) {
            Node featureInfo = featureInfoList.item(i);
            // 获取字段值
            // <fieldvalues>
            // <fieldvalue></fieldvalue>
            // </fieldvalues>
            NodeList fieldNodeList = (NodeList) path.evaluate("fields", featureInfo,
                    XPathConstants.NODESET);
            NodeList fieldValueNodeList = (NodeList) path.evaluate("fieldvalues", featureInfo,
                    XPathConstants.NODESET);
            if (fieldNodeList == null || fieldNodeList.getLength() == 0 || fieldValueNodeList == null
                    || fieldValueNodeList.getLength() == 0) {
                continue;
            }
            String[] fieldNames = null;
            String[] fieldValues = null;
            int nodeLenth = 0;
            // Only complete pairs are read: with 3 fields and 2 fieldvalues elements, 2 pairs are
            // read.
            if (fieldNodeList.getLength() < fieldValueNodeList.getLength()) {
                nodeLenth = fieldNodeList.getLength();
            } else {
                nodeLenth = fieldValueNodeList.getLength();
            }

            for (int j = 0; j < nodeLenth; j++) {
                fieldNames = XMLReader.getChildNodeValues(fieldNodeList.item(j), "field");
                fieldValues = XMLReader.getChildNodeValues(fieldValueNodeList.item(j), "fieldvalue");
                // 属性字段为空或和字段值个数不匹配
                if (fieldNames == null || fieldValues == null || fieldNames.length == 0
                        || fieldNames.length != fieldValues.length) {
                    continue;
                }

                WMSFeatureInfo info = new WMSFeatureInfo();
                info.version = version;
                info.fieldNames = fieldNames;
                info.fieldValues = fieldValues;
                featureInfos.add(info);
            }
        }
    }

    /**
     * 获取指定版本，指定查询参数范围内的地图图像。
     * @param version WMS版本。
     * @param wmsMapParam 图片查询参数。
     * @return 返回查询的图片数据。
     * @throws WMSServiceException 服务端抛出的异常。
     */
    @Override
    public byte[] getMap(String version, WMSMapParameter wmsMapParam) throws WMSServiceException {
        // Loads capabilities, builds the GetMap URL, applies any proxy setting, and returns the
        // response bytes as they are.
        loadCapabilities(version);
        byte[] mapBytes = null;

        Exception hp = null;
        IOException ioe = null;
        try {
            String mapUrl = getMapUrl(version, wmsMapParam);
            logger.debug(mapUrl);
            mapUrl = Tool.setProxyRequestParameter(mapUrl);
            mapBytes = XMLReader.getBytesByURL(mapUrl, userName, password);

        } catch (IllegalArgumentException exp) {
            hp = exp;
        } catch (HttpException e) {
            hp = e;
        } catch (IOException e) {
            ioe = e;
        }
        // IllegalArgumentException from URL building, such as a null parameter, empty layers or
        // missing bounds, reaches the caller as WMSServiceException with that cause.
        if (hp != null) {
            throw new WMSServiceException(hp.getMessage(), hp);
        }
        if (ioe != null) {
            throw new WMSServiceException(ioe.getMessage(), ioe);
        }
        return mapBytes;
    }

    /**
     * Same flow as getMap, but it uses the legend URL; argument and transport errors are wrapped
     * the same way.
     */
    @Override
    public byte[] getLegendGraphic(String version, WMSMapParameter wmsMapParam) throws MapException {
        loadCapabilities(version);
        byte[] legendGraphicBytes = null;

        Exception hp = null;
        IOException ioe = null;
        try {
            String legendUrl = getLegendUrl(version, wmsMapParam);
            legendUrl = Tool.setProxyRequestParameter(legendUrl);
            legendGraphicBytes = XMLReader.getBytesByURL(legendUrl, userName, password);
        } catch (IllegalArgumentException exp) {
            hp = exp;
        } catch (HttpException e) {
            hp = e;
        } catch (IOException e) {
            ioe = e;
        }
        if (hp != null) {
            throw new WMSServiceException(hp.getMessage(), hp);
        }
        if (ioe != null) {
            throw new WMSServiceException(ioe.getMessage(), ioe);
        }
        return legendGraphicBytes;
    }

    /**
     * Requires loaded capabilities that include GetLegendGraphic. Only the first requested layer
     * is sent. SLD_BODY, RULE and EXCEPTIONS are added only when not blank.
     */
    public String getLegendUrl(String version, WMSMapParameter wmsMapParam) throws IllegalArgumentException {
        if (wmsMapParam == null) {
            throw new IllegalArgumentException(ResourceManager.getCommontypesResource().getMessage(
                    NULL_ARGUMENT_KEY, "wmsMapParam"));
        }

        if (legendUrlBase == null) {
            throw new WMSServiceException();
        }
        StringBuilder legendUrl = new StringBuilder(legendUrlBase);

        int w = wmsMapParam.width;
        int h = wmsMapParam.height;
        String formats = wmsMapParam.format;
        String exceptions = wmsMapParam.exceptions;
        legendUrl.append("&REQUEST=GetLegendGraphic");
        legendUrl.append("&VERSION=");
        legendUrl.append(version);
        legendUrl.append("&LAYER=");
        // Only layers[0] is used, so further layers in the parameter have no effect on the legend
        // request.
        legendUrl.append(wmsMapParam.layers[0]);
        if (StringUtils.isNotBlank(wmsMapParam.sldBody)) {
            legendUrl.append("&SLD_BODY=");
            legendUrl.append(wmsMapParam.sldBody);
        }
        if (StringUtils.isNotBlank(wmsMapParam.rule)) {
            legendUrl.append("&RULE=");
            legendUrl.append(wmsMapParam.rule);
        }
        legendUrl.append("&WIDTH=");
        legendUrl.append(w);
        legendUrl.append("&HEIGHT=");
        legendUrl.append(h);
        legendUrl.append("&FORMAT=");
        legendUrl.append(formats);
        if (StringUtils.isNotBlank(exceptions)) {
            legendUrl.append("&EXCEPTIONS=");
            legendUrl.append(exceptions);
        }
        return legendUrl.toString();
    }

    /**
     * 获取最终提交服务获取地图图像的URL地址。
     * @param version WMS版本。
     * @param wmsMapParam 图片查询参数。
     * @return 返回最终提交服务获取地图图像的URL地址。
     * @throws IllegalArgumentException 参数wmsMapParam、bounds或者layers为空。
     * @see WMSMapParameter
     */
    public String getMapUrl(String version, WMSMapParameter wmsMapParam) throws IllegalArgumentException {
        // Expects loadCapabilities to have run for this version, because mapUrlBase and the
        // default SRS or CRS from capabilitiesCache come from it. getMap does this itself, but a
        // direct caller must do it first.
        if (wmsMapParam == null) {
            throw new IllegalArgumentException(ResourceManager.getCommontypesResource().getMessage(
                    NULL_ARGUMENT_KEY, "wmsMapParam"));
        }

        StringBuilder mapUrl = new StringBuilder(mapUrlBase);

        // Layer names are joined with commas and then encoded as a whole, so each separator goes
        // out as %2C.
        String layers = urlEncode(joinLayerNames(wmsMapParam.layers));

        int w = wmsMapParam.width;
        int h = wmsMapParam.height;
        String formats = wmsMapParam.format;
        String exceptions = wmsMapParam.exceptions;

        mapUrl.append("SERVICE=WMS");
        mapUrl.append("&REQUEST=GetMap");
        mapUrl.append("&VERSION=");
        mapUrl.append(version);
        mapUrl.append("&LAYERS=");
        mapUrl.append(layers);
        if (version.equals(VERSION_100) || version.equals(VERSION_111)) {
            mapUrl.append("&SRS=");
            // When no srs is given, the server's first advertised SRS is used; both the parameter
            // and the axis decision in formatBbox use that same value.
            String srs = wmsMapParam.srs == null ? capabilitiesCache.get(version).srss[0] : wmsMapParam.srs;
            String bbox = formatBbox(version, wmsMapParam.bounds, srs);
            mapUrl.append(srs);
            mapUrl.append("&BBOX=");
            mapUrl.append(bbox);
        } else {
            mapUrl.append("&CRS=");
            String crs = wmsMapParam.crs == null ? capabilitiesCache.get(version).crss[0] : wmsMapParam.crs;
            String bbox = formatBbox(version, wmsMapParam.bounds, crs);
            mapUrl.append(crs);
            mapUrl.append("&BBOX=");
            mapUrl.append(bbox);
        }

        mapUrl.append("&WIDTH=");
        mapUrl.append(w);
        mapUrl.append("&HEIGHT=");
        mapUrl.append(h);

        mapUrl.append("&FORMAT=");
        mapUrl.append(formats);
        mapUrl.append("&EXCEPTIONS=");
        mapUrl.append(exceptions);
        mapUrl.append("&STYLES=");
        // 样式以逗号分隔，可以为空
        if (wmsMapParam.styles != null && wmsMapParam.styles.length > 0) {
            // Styles are sent in order and joined with commas; a null or empty array sends an
            // empty STYLES value.
            mapUrl.append(wmsMapParam.styles[0]);
            for (int i = 1; i < wmsMapParam.styles.length; i++) {
                mapUrl.append(",").append(wmsMapParam.styles[i]);
            }
        }
        // Always sent, so a false flag asks the server for an opaque image.
        mapUrl.append("&TRANSPARENT=").append(wmsMapParam.transparent ? "true" : "false");

        return mapUrl.toString();
    }

    /**
     * 格式化查询坐标范围。
     * @param version WMS版本。
     * @param bounds 查询的地理坐标。
     * @param crs 查询基于的坐标参考系统。
     * @return 返回以逗号分隔的查询坐标范围，默认顺序为（左、下、右、上），轴向对调时交换x与y。
     */
    private String formatBbox(String version, Rectangle2D bounds, String crs) {
        if (bounds == null || bounds.leftBottom == null || bounds.rightTop == null) {
            throw new IllegalArgumentException();
        }
        StringBuilder result = new StringBuilder();
        // Example: bounds from (116, 39) to (117, 40), with the swap in effect, give the y values
        // first: 39, 116, 40, 117.
        if (isAxisOrderSwapped(crs, version)) {
            result.append(String.valueOf(bounds.leftBottom.y));
            result.append(',').append(String.valueOf(bounds.leftBottom.x));
            result.append(',').append(String.valueOf(bounds.rightTop.y));
            result.append(',').append(String.valueOf(bounds.rightTop.x));
        } else {
            result.append(String.valueOf(bounds.leftBottom.x));
            result.append(',').append(String.valueOf(bounds.leftBottom.y));
            result.append(',').append(String.valueOf(bounds.rightTop.x));
            result.append(',').append(String.valueOf(bounds.rightTop.y));
        }

        return result.toString();
    }

    /**
     * Joins layer names with commas and rejects a null or empty array. It also rejects a result
     * that is empty after the trailing comma is cut.
     */
    private String joinLayerNames(String[] layers) {
        if (layers == null || layers.length == 0) {
            throw new IllegalArgumentException(ResourceManager.getCommontypesResource().getMessage(
                    NULL_ARGUMENT_KEY, "layers"));
        }
        StringBuilder builder = new StringBuilder();
        for (String layer : layers) {
            builder.append(layer).append(",");
        }
        // Cuts at the last comma, which is always the appended one. Example: a, b gives "a,b,",
        // then "a,b"; a single "" gives "," and then "", which throws.
        String layerStr = builder.substring(0, builder.lastIndexOf(","));
        if (layerStr.length() == 0) {
            throw new IllegalArgumentException(ResourceManager.getCommontypesResource().getMessage(
                    NULL_ARGUMENT_KEY, "layers"));
        }
        return layerStr;
    }

    /**
     * 根据坐标系返回其AxisOrder。
     * 说明：只有1.3.0版本按坐标系确定轴向，其他版本一律按EAST_NORTH处理。
     * @return 该坐标系的AxisOrder
     * */
    private AxisOrder getAxisOrder(String version, String epsg) {
        // Only version 1.3.0 asks PrjCoordSysConversionTool for the code's axis order; every other
        // version string gets EAST_NORTH, so without srsNames those versions never swap.
        if (VERSION_130.equals(version)) {
            return PrjCoordSysConversionTool.getAxisOrder(epsg);
        } else {
            return AxisOrder.EAST_NORTH;
        }

    }
}
