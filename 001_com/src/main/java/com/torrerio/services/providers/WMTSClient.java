/*
 * Requests a WMTS GetCapabilities document over HTTP and turns its XML into a WMTSCapabilities
 * object holding layers, tile matrix sets and a server root. getCapabilities chooses a version,
 * builds a key-value request URL from baseUrl, downloads and parses it with the stored
 * credentials, then walks Capabilities/Contents through private parse helpers. Each helper reads
 * child nodes by name and leaves a field unset when its node is absent. Network and XML errors are
 * logged and reported as a null result, while number-format errors in the XML propagate. The
 * supported-version list is filled once at construction and holds "1.0.0".
 */
package com.torrerio.services.providers;

import ch.qos.cal10n.IMessageConveyor;
import ch.qos.cal10n.MessageConveyor;

import com.torrerio.services.components.commontypes.BoundsWithCRS;
import com.torrerio.services.components.commontypes.Rectangle2D;
import com.torrerio.services.util.Tool;
import com.torrerio.services.util.XMLTool;
import com.torrerio.services.utils.Utils;
import com.torrerio.services.wmts.TileMatrix;
import com.torrerio.services.wmts.TileMatrixSet;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.xml.parsers.ParserConfigurationException;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.HttpException;
import org.slf4j.cal10n.LocLogger;
import org.slf4j.cal10n.LocLoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

/**
 * <p>Title: WEB地图服务(WMTS-WEB Map Tiling Service)客户端类</p>
 * <p>详细描述:
 * 1、该类能从WMTS服务的地址获取相关的信息.</p>
 *
 */
public class WMTSClient {
    // ~ Static fields/initializers
    // ---------------------------------------------
    /**
     * 日志记录器。
     */
    protected static final LocLogger logger;
    /** 资源管理器。 */
    private static IMessageConveyor messageConveyor;
    /**
     * Built from the conveyor so the logger resolves localized messages.
     */
    private static LocLoggerFactory loggerFactory;

    static {
        // Messages are localized for the JVM default locale at class load.
        messageConveyor = new MessageConveyor(Locale.getDefault());
        loggerFactory = new LocLoggerFactory(messageConveyor);
        logger = loggerFactory.getLocLogger(WMTSClient.class);
    }

    /**
     * Filled only by the no-argument constructor with the initial value of version.
     */
    private List<String> supportedVersions;


    /**
     * Stays null with the no-argument constructor; getCapabilities then throws
     * NullPointerException in buildCapabilitiesUrl.
     */
    private String baseUrl = null;
    private String version = "1.0.0";
    /**
     * Credentials handed to Utils.getDocument on each request; null when not supplied.
     */
    private String userName = null;
    private String password = null;

    /**
     * WMTSClient 类构造函数<br/>
     */
    public WMTSClient() {
        supportedVersions = new ArrayList<String>();
        supportedVersions.add(this.version);
    }

    /**
     * WMTSClient 类构造函数<br/>
     *
     * @param url     String 地址
     * @param version String 版本
     */
    public WMTSClient(String url, String version) {
        // this() fills supportedVersions before the version argument is stored, so a version
        // passed here never enters that list and getCapabilities still falls back to "1.0.0" for
        // other values.
        this();
        this.baseUrl = url;
        // A null version keeps the default "1.0.0".
        if (version != null) {
            this.version = version;
        }
    }

    /**
     * WMTSClient 类构造函数<br/>
     *
     * @param url      String URL
     * @param version  String 服务版本
     * @param username String 授权用户名
     * @param password String 授权密码
     */
    public WMTSClient(String url, String version, String username, String password) {
        this(url, version);
        this.userName = username;
        this.password = password;
    }

    /**
     * <p>Description: 向WMTS地址发出请求，并从WMTS地址获得返回的信息</p>
     * 详细描述:
     * 1、解析WMTS地址返回的信息，通过网络请求获取.
     * 2、生成WMTSCapabilities查询结果,包括返回XML包的版本信息、tile矩阵信息、层信息.
     *
     * @param specifiedVersion 请求的版本号
     * @return 地址的信息
     */
    public WMTSCapabilities getCapabilities(String specifiedVersion) {
        String versionToUse = specifiedVersion;
        Document document = null;

        // Example: getCapabilities("1.1.0") or getCapabilities(null) is not in the list, so the
        // request is sent with "1.0.0".
        if (!isSupportedVersion(versionToUse)) {
            versionToUse = this.supportedVersions.get(0); // 不支持时采用第一个支持的版本进行请求。
        }

        String capabilitiesUrl = buildCapabilitiesUrl(versionToUse);

        try {
            // The URL passes through Tool.setProxyRequestParameter before the request is made.
            document = Utils.getDocument(Tool.setProxyRequestParameter(capabilitiesUrl), this.userName, this.password);
        } catch (HttpException e) {
            logger.error(String.format("%s(%s)", e.getMessage(), capabilitiesUrl));
            return null;
        } catch (IOException e) {
            logger.error(String.format("%s(%s)", e.getMessage(), capabilitiesUrl));
            return null;
        } catch (SAXException e) {
            logger.error(String.format("%s(%s)", e.getMessage(), capabilitiesUrl));
            return null;
        } catch (ParserConfigurationException e) {
            logger.error(String.format("%s(%s)", e.getMessage(), capabilitiesUrl));
            return null;
        }

        // A missing document is treated like a failed request.
        if (document == null) {
            return null;
        }

        WMTSCapabilities wmtsCaps = new WMTSCapabilities();
        // Starts as baseUrl, query string included, and may be replaced by the KVP endpoint found
        // below.
        wmtsCaps.serverRoot = baseUrl;
        wmtsCaps.version = versionToUse;
        wmtsCaps.layers = new ArrayList<WMTSMapLayer>();
        // 进行xml解析
        Node capabilitiesNode = XMLTool.getChildNode(document, "Capabilities");
        Node contentsNode = XMLTool.getChildNode(capabilitiesNode, "Contents");
        // Replaces the empty list set above; parseLayers returns null when there are no Layer
        // nodes, so layers can end up null.
        wmtsCaps.layers = parseLayers(XMLTool.getChildNodes(contentsNode, "Layer"));

        Node[] tmsNodes = XMLTool.getChildNodes(contentsNode, "TileMatrixSet");
        // With no TileMatrixSet nodes the field keeps whatever WMTSCapabilities initialises it to.
        if (tmsNodes != null && tmsNodes.length > 0) {
            List<TileMatrixSet> tmsList = new ArrayList<TileMatrixSet>();

            for (Node node : tmsNodes) {
                tmsList.add(parseTileMatrixSet(node));
            }

            wmtsCaps.tileMatrixSets = tmsList;
        }

        // 如果声明了 KVP 方式的 GetCapabilities 地址，则以其作为服务根地址
        String kvpServer = findKvpEndpoint(capabilitiesNode);
        // When no KVP endpoint is declared, serverRoot stays baseUrl.
        if (kvpServer != null)
            wmtsCaps.serverRoot = kvpServer;
        return wmtsCaps;
    }

    /**
     * Follows OperationsMetadata, the GetCapabilities operation, DCP, HTTP and each Get element,
     * and returns the xlink:href of the first Get whose GetEncoding constraint allows "KVP"
     * (compared after upper-casing and trimming) and whose href ends in "?". Example: href
     * "service/wmts?" returns "service/wmts"; a KVP href without a trailing "?" is passed over.
     * Any exception on the way, such as a missing node, is logged at debug level and yields null.
     */
    private String findKvpEndpoint(Node capabilitiesNode) {
        try {
            Node metaNode = XMLTool.getChildNode(capabilitiesNode, "ows:OperationsMetadata");
            Node operation = XMLTool.getChildNode(metaNode, "ows:Operation", "name", "GetCapabilities");
            Node dcpNode = XMLTool.getChildNode(operation, "ows:DCP");
            Node httpNode = XMLTool.getChildNode(dcpNode, "ows:HTTP");
            Node[] getEndPoints = XMLTool.getChildNodes(httpNode, "ows:Get");
            for (Node getEndPoint : getEndPoints) {
                Node constraintNode = XMLTool.getChildNode(getEndPoint, "ows:Constraint", "name", "GetEncoding");
                Node allowedValuesNode = XMLTool.getChildNode(constraintNode, "ows:AllowedValues");
                Node[] valueNodes = XMLTool.getChildNodes(allowedValuesNode, "ows:Value");
                for (Node valueNode : valueNodes) {
                    String value = XMLTool.getNodeText(valueNode).toUpperCase().trim();
                    if (value.equals("KVP")) {
                        String kvpUrl = XMLTool.getAttribute(getEndPoint, "xlink:href").trim();
                        if (kvpUrl.endsWith("?")) {
                            return kvpUrl.substring(0, kvpUrl.length() - 1);
                        }
                    }
                }
            }
        } catch (Exception ex) {
            logger.debug(ex.getMessage());
        }
        return null;
    }

    /**
     * Drops any query string of baseUrl and appends the three request parameters. Example:
     * "a/wmts?key=1" with "1.0.0" gives
     * "a/wmts?VERSION=1.0.0&SERVICE=WMTS&REQUEST=GetCapabilities"; parameters that were in baseUrl
     * are not carried over.
     */
    private String buildCapabilitiesUrl(String version2) {
        StringBuffer capabilitiesUrl = new StringBuffer();

        int index = baseUrl.indexOf("?");
        index = index == -1 ? baseUrl.length() : index;
        capabilitiesUrl.append(baseUrl.subSequence(0, index));
        capabilitiesUrl.append("?VERSION=");
        capabilitiesUrl.append(version2);
        capabilitiesUrl.append("&SERVICE=WMTS");
        capabilitiesUrl.append("&REQUEST=GetCapabilities");
        return capabilitiesUrl.toString();
    }

    /**
     * Returns null rather than an empty list when there are no Layer nodes; a null node yields a
     * null entry because parseLayer returns null for it.
     */
    private List<WMTSMapLayer> parseLayers(Node[] layerNodes) {
        List<WMTSMapLayer> wmsLayers = null;

        if (layerNodes != null && layerNodes.length > 0) {
            wmsLayers = new ArrayList<WMTSMapLayer>();

            for (Node node : layerNodes) {
                wmsLayers.add(parseLayer(node));
            }
        }

        return wmsLayers;
    }

    /**
     * Reads corners written as "x y": the text before the first space is left or right, the rest
     * is bottom or top. Example: LowerCorner "-180 -90" gives left -180 and bottom -90. Text
     * without a space leaves those sides unset, and text with more than two numbers throws
     * NumberFormatException on the remainder. A null node yields an empty rectangle.
     */
    private Rectangle2D parseBoundingBox(Node boundingBoxNode) {
        Rectangle2D bounds = new Rectangle2D();

        // 读取Lower Corner的信息
        if (boundingBoxNode != null) {
            Node lowerCornerNode = XMLTool.getChildNode(boundingBoxNode, "ows:LowerCorner");
            if (lowerCornerNode != null) {
                String lowerCornerStr = lowerCornerNode.getTextContent();
                if (lowerCornerStr != null && lowerCornerStr.length() > 0) {
                    bounds = new Rectangle2D();
                    int split = lowerCornerStr.trim().indexOf(" ");
                    if (split != -1) {
                        String strLeft = lowerCornerStr.trim().substring(0, split).trim();
                        String strBottom = lowerCornerStr.trim().substring(split + 1).trim();
                        bounds.setLeft(Double.parseDouble(strLeft));
                        bounds.setBottom(Double.parseDouble(strBottom));
                    }
                }
            }

            // 读取Uppercorner的内容
            Node upperCornerNode = XMLTool.getChildNode(boundingBoxNode, "ows:UpperCorner");
            if (upperCornerNode != null) {
                String upperCornerStr = upperCornerNode.getTextContent();
                if (upperCornerStr != null && upperCornerStr.length() > 0) {
                    int split = upperCornerStr.trim().indexOf(" ");
                    if (split != -1) {
                        String strRight = upperCornerStr.trim().substring(0, split).trim();
                        // substring(split) still holds the separating space; trim removes it,
                        // giving the same value as substring(split + 1).
                        String strTop = upperCornerStr.trim().substring(split).trim();
                        bounds.setRight(Double.parseDouble(strRight));
                        bounds.setTop(Double.parseDouble(strTop));
                    }
                }
            }
        }

        return bounds;
    }

    /**
     * Builds one layer from its Layer element; a null node gives null.
     */
    private WMTSMapLayer parseLayer(Node layerNode) {
        WMTSMapLayer wmtsLayer = null;
        if (layerNode == null) {
            return wmtsLayer;
        }

        wmtsLayer = new WMTSMapLayer();
        // 读取Identifier的信息
        Node identifierNode = XMLTool.getChildNode(layerNode, "ows:Identifier");

        if (identifierNode != null) {
            wmtsLayer.identifier = identifierNode.getTextContent();
        }

        // 读取TilematrixSet的信息
        Node[] tileMatrixSetLinkNodes = XMLTool.getChildNodes(layerNode, "TileMatrixSetLink");
        // When getChildNodes returns null, tileMatrixSets stays null, unlike formats and styles,
        // which always become arrays.
        if (tileMatrixSetLinkNodes != null) {
            List<String> nameList = new ArrayList<String>();
            for (Node tileMatrixSetLinkNode : tileMatrixSetLinkNodes) {
                Node tileMatrixSetNode = XMLTool.getChildNode(tileMatrixSetLinkNode, "TileMatrixSet");
                if (tileMatrixSetNode != null) {
                    // The first linked tile matrix set becomes the layer's default tileMatrixSet;
                    // all linked names, trimmed, go to tileMatrixSets in document order.
                    if (wmtsLayer.tileMatrixSet == null) {
                        wmtsLayer.tileMatrixSet = tileMatrixSetNode.getTextContent().trim();
                    }

                    nameList.add(tileMatrixSetNode.getTextContent().trim());
                }
            }

            wmtsLayer.tileMatrixSets = new String[nameList.size()];
            nameList.toArray(wmtsLayer.tileMatrixSets);
        }


        Node[] formatNodes = XMLTool.getChildNodes(layerNode, "Format");
        List<String> formatArray = new ArrayList<String>();
        if (formatNodes != null) {
            for (Node formatNode : formatNodes) {
                // The first Format becomes the default format; every format, trimmed, is listed in
                // formats, which is an empty array when none exist.
                if (wmtsLayer.format == null) {
                    wmtsLayer.format = formatNode.getTextContent().trim();
                }
                formatArray.add(formatNode.getTextContent().trim());
            }
        }
        wmtsLayer.formats = new String[formatArray.size()];
        formatArray.toArray(wmtsLayer.formats);

        // 有关BoundingBox的内容,与crs相关联
        Node[] boxNodes = XMLTool.getChildNodes(layerNode, "ows:BoundingBox");

        if (boxNodes != null) {
            List<BoundsWithCRS> boxList = new ArrayList<BoundsWithCRS>();
            for (Node boxNode : boxNodes) {
                Rectangle2D rect = parseBoundingBox(boxNode);
                // The crs attribute becomes an empty string when absent, so BoundsWithCRS never
                // receives a null crs from here.
                Node crsNode = boxNode.getAttributes().getNamedItem("crs");
                String crs = "";
                if (crsNode != null) {
                    crs = XMLTool.getNodeText(crsNode).trim();
                }
                boxList.add(new BoundsWithCRS(rect, crs));
            }

            wmtsLayer.boundingBoxes = new BoundsWithCRS[boxList.size()];
            boxList.toArray(wmtsLayer.boundingBoxes);

        }

        // 有关WGS84的范围内容 与crs相关联
        Node wgsBoxNode = XMLTool.getChildNode(layerNode, "ows:WGS84BoundingBox");
        // Only one WGS84BoundingBox is read; without it wgs84BoundingBox stays null.
        if (wgsBoxNode != null) {
            Rectangle2D rect = parseBoundingBox(wgsBoxNode);
            Node crsNode = wgsBoxNode.getAttributes().getNamedItem("crs");
            String crs = "";
            if (crsNode != null) {
                crs = XMLTool.getNodeText(crsNode).trim();
            }
            wmtsLayer.wgs84BoundingBox = new BoundsWithCRS(rect, crs);
        }

        //添加样式列表
        List<String> styleList = new ArrayList<String>();
        Node[] styleNodes = XMLTool.getChildNodes(layerNode, "Style");
        // Style identifiers are kept untrimmed, and Style elements without an Identifier are
        // skipped.
        for (int i = 0; (styleNodes != null && i < styleNodes.length); i++) {
            Node styleNode = styleNodes[i];
            Node styleIdentifierNode = XMLTool.getChildNode(styleNode, "ows:Identifier");
            if (styleIdentifierNode != null) {
                styleList.add(styleIdentifierNode.getTextContent());
            }
        }
        wmtsLayer.styles = styleList.toArray(new String[styleList.size()]);
        return wmtsLayer;
    }

    /**
     * Identifier and WellKnownScaleSet are kept untrimmed, supportedCRS is trimmed; tileMatrixs is
     * left unset when the set has no TileMatrix children.
     */
    private TileMatrixSet parseTileMatrixSet(Node tmsNode) {
        TileMatrixSet tms = null;

        if (tmsNode != null) {
            tms = new TileMatrixSet();

            Node identifierNode = XMLTool.getChildNode(tmsNode, "ows:Identifier");
            if (identifierNode != null) {
                tms.identifier = identifierNode.getTextContent();
            }

            Node scrsNode = XMLTool.getChildNode(tmsNode, "ows:SupportedCRS");
            if (scrsNode != null) {
                tms.supportedCRS = StringUtils.trim(scrsNode.getTextContent());
            }

            Node wksNode = XMLTool.getChildNode(tmsNode, "WellKnownScaleSet");
            if (wksNode != null) {
                tms.wellKnownScaleSet = wksNode.getTextContent();
            }


            Node[] tmNodes = XMLTool.getChildNodes(tmsNode, "TileMatrix");

            if (tmNodes != null && tmNodes.length > 0) {
                List<TileMatrix> tms_ = new ArrayList<TileMatrix>();

                for (Node node : tmNodes) {
                    TileMatrix tm = parseTileMatrix(node);
                    tms_.add(tm);
                }

                tms.tileMatrixs = tms_;
            }
        }

        return tms;
    }

    /**
     * Fills one tile matrix from its child elements; TopLeftCorner is kept as raw text and not
     * split into coordinates.
     */
    private TileMatrix parseTileMatrix(Node tmNode) {
        TileMatrix tm = null;

        if (tmNode != null) {
            tm = new TileMatrix();

            Node identifierNode = XMLTool.getChildNode(tmNode, "ows:Identifier");
            if (identifierNode != null) {
                tm.identifier = identifierNode.getTextContent();
            }

            Node scaleNode = XMLTool.getChildNode(tmNode, "ScaleDenominator");
            if (scaleNode != null) {
                // Double.parseDouble ignores surrounding whitespace, while the Integer.parseInt
                // calls below throw NumberFormatException on it, and that exception is not caught
                // by getCapabilities.
                tm.scaleDenominator = Double.parseDouble(scaleNode.getTextContent());
            }

            Node cornerNode = XMLTool.getChildNode(tmNode, "TopLeftCorner");
            if (cornerNode != null) {
                tm.topLeftCorner = cornerNode.getTextContent();
            }

            Node widthNode = XMLTool.getChildNode(tmNode, "TileWidth");
            if (widthNode != null) {
                tm.tileWidth = Integer.parseInt(widthNode.getTextContent());
            }

            Node heightNode = XMLTool.getChildNode(tmNode, "TileHeight");
            if (heightNode != null) {
                tm.tileHeight = Integer.parseInt(heightNode.getTextContent());
            }

            Node matrixWidthNode = XMLTool.getChildNode(tmNode, "MatrixWidth");
            if (matrixWidthNode != null) {
                // Parsed as a double and rounded, so "256" and "256.0" both give 256 and "2.5"
                // gives 3.
                tm.matrixWidth = (int) Math.round(Double.parseDouble(matrixWidthNode.getTextContent()));
            }

            Node matrixHeightNode = XMLTool.getChildNode(tmNode, "MatrixHeight");
            if (matrixHeightNode != null) {
                tm.matrixHeight = (int) Math.round(Double.parseDouble(matrixHeightNode.getTextContent()));
            }
        }

        return tm;
    }

    /**
     * Exact, case-sensitive comparison; a null argument never matches, so it takes the fallback.
     */
    private boolean isSupportedVersion(String version2) {
        if (supportedVersions != null && supportedVersions.size() > 0) {
            for (String version : supportedVersions) {
                if (version.equals(version2)) {
                    return true;
                }
            }
        }

        return false;
    }

}
