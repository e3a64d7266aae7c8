/*
 * Serves WFS 1.0.0 HTTP requests. execute reads the request parameters, turning a POSTed
 * GetFeature XML body into ordinary parameters. It then derives the public service URL, validates
 * the parameters and dispatches on the REQUEST value to DescribeFeatureType, GetCapabilities,
 * GetFeature (GML or GeoJSON), schema-file or Transaction handling. Each handler builds a query or
 * transaction object from the parameter map or XML body, calls the WFS service and writes the
 * result to the servlet response. Filter XML moves between steps as a parenthesised string that
 * parseFilters splits and parses back into Filter objects. The instance-level URL map is shared
 * across requests and is written only under its own lock.
 */
package com.torrerio.services.wfs.v_1_0_0.impl;

import ch.qos.cal10n.IMessageConveyor;
import ch.qos.cal10n.MessageConveyor;
import ch.qos.cal10n.MessageConveyorException;

import com.torrerio.services.OGCException;
import com.torrerio.services.OGCTool;
import com.torrerio.services.components.commontypes.Feature;
import com.torrerio.services.components.commontypes.Geometry;
import com.torrerio.services.ogc.SchemaTool;
import com.torrerio.services.ogc.ServiceDescription;
import com.torrerio.services.ogc.filter.Filter;
import com.torrerio.services.ogc.filter.FilterReader;
import com.torrerio.services.ogc.filter.FilterReader100;
import com.torrerio.services.protocols.wfs.commontypes.FeatureType;
import com.torrerio.services.protocols.wfs.commontypes.Property;
import com.torrerio.services.protocols.wfs.DeleteParameter;
import com.torrerio.services.protocols.wfs.v_1_0_0.FeatureCollection;
import com.torrerio.services.protocols.wfs.InsertParameter;
import com.torrerio.services.protocols.wfs.v_1_0_0.TransactionParameter;
import com.torrerio.services.protocols.wfs.TransactionResponse;
import com.torrerio.services.protocols.wfs.v_1_0_0.UpdateParameter;
import com.torrerio.services.protocols.wfs.v_1_0_0.WFS100;
import com.torrerio.services.protocols.wfs.v_1_0_0.WFSCapabilities;
import com.torrerio.services.protocols.wfs.WFSQueryParameter;
import com.torrerio.services.resource.OGCResource;
import com.torrerio.services.rest.HttpException;
import com.torrerio.services.rest.util.JsonConverter;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.Tool;
import com.torrerio.services.util.XMLTool;
import com.torrerio.services.utils.Utils;
import com.torrerio.services.wfs.NamespaceConfig;
import com.torrerio.services.wfs.WFSConfig;
import com.torrerio.services.wfs.commons.WFSRequestChecker;
import com.torrerio.services.wfs.commons.WFSRequestProcessor;
import com.torrerio.services.wfs.v_1_0_0.WFSXMLEncoder;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.namespace.QName;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.cal10n.LocLogger;
import org.slf4j.cal10n.LocLoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class WFSRequestProcessor100 implements WFSRequestProcessor {

    private static final String UTF8_ENCODING = "utf-8";
    private static final String CHARSET_UTF8_PARAM = "charset=" + UTF8_ENCODING;
    private static final String XML_CONTENT_TYPE = "text/xml";
    private static final String JSON_CONTENT_TYPE = "application/json";
    /**
     * Full content-type header values with the UTF-8 charset parameter appended, e.g.
     * text/xml;charset=utf-8.
     */
    private static final String XML_CONTENT_TYPE_UTF8 = XML_CONTENT_TYPE + ";" + CHARSET_UTF8_PARAM;
    private static final String JSON_CONTENT_TYPE_UTF8 = JSON_CONTENT_TYPE + ";" + CHARSET_UTF8_PARAM;
    // WFS请求类型
    private static final String FEATURE_REQUEST = "FEATURE";
    private static final String CAPABILITY_REQUEST = "CAPABILITY";
    private static final String FEATURETYPE_REQUEST = "FEATURETYPE";
    private static final String PROPERTYNAME_PARAM = "PROPERTYNAME"; // propertyName参数
    private static final String SCHEMA_REQUEST = "SCHEMA";
    private static final String TRANSACTION_REQUEST = "TRANSACTION";
    // WFS请求的参数名称
    private static final String VERSION_PARAM = "VERSION";
    private static final String TYPENAME_PARAM = "TYPENAME";
    private static final String BBOX_PARAM = "BBOX";
    private static final String MAXFEATURES_PARAM = "MAXFEATURES";
    private static final String FILTER_PARAM = "FILTER";
    private static final String FEATUREID_PARAM = "FEATUREID";
    private static final String SERVICE_PARAM = "SERVICE";
    private static final String REQUEST_PARAM = "REQUEST";
    private static final String FILE_PARAM = "FILE";
    // WFS服务名称
    private static final String WFS_SERVICE_NAME = "WFS";
    // 数据库表几何对象字段名（the_geom）
    private static final String GEOMETRY_FIELD_NAME = "the_geom";
    /**
     * Used both as the element looked up in a POSTed body and as the REQUEST value written back,
     * which getRequestType lowercases to getfeature.
     */
    private static final String GET_FEATURE_ELEMENT = "GetFeature";
    // 默认要素查询最大个数
    private static final int DEFAULT_MAX_FEATURES = 2000;
    // WFS 1.0.0 服务对象
    private WFS100 wfsService;
    // 条件合法性检查对象
    private WFSRequestChecker requestChecker;
    // filter读取对象，用于提取WFS请求中filter参数的Filter对象
    private FilterReader filterReader;
    // 要素查询最大个数
    private int maxFeatures = DEFAULT_MAX_FEATURES;
    /**
     * Instance-wide map shared by all requests. Only its Provider_Url entry is written, inside the
     * capability branch of execute under this map's lock, and createServiceDescription reads that
     * entry.
     */
    Map<String, String> serviceUrlMap = new HashMap<>();
    /**
     * Filled once in the constructor with lowercase request names; getRequestType lowercases the
     * incoming value before looking it up here.
     */
    private Map<String, String> requestTypeMap = new HashMap<>();
    // 对象，用于根据模式文档请求返回模式文档内容
    private SchemaTool schemaTool = new SchemaTool("schemas");
    /**
     * Message lookup and logging use the JVM default locale, so log text follows the server's
     * locale.
     */
    private static IMessageConveyor messageConveyor = new MessageConveyor(Locale.getDefault());
    private static LocLoggerFactory loggerFactory = new LocLoggerFactory(messageConveyor);
    static LocLogger logger = loggerFactory.getLocLogger(WFSRequestProcessor100.class);
    private static ResourceManager ogcResources = new ResourceManager("com.torrerio.services.OGC");
    private static ResourceManager wfsResources = new ResourceManager("com.torrerio.services.wfs.DefaultWFS");
    /**
     * Parameter names handed to Utils.getParameters when the request parameters are read.
     */
    private static List<String> knownParameterNames = new ArrayList<String>(Arrays.asList(
            REQUEST_PARAM, FILE_PARAM, PROPERTYNAME_PARAM, VERSION_PARAM, TYPENAME_PARAM, BBOX_PARAM,
            MAXFEATURES_PARAM, FILTER_PARAM, FEATUREID_PARAM, SERVICE_PARAM));

    /**
     * Sets up the WFS service over the given components and namespace settings, the 1.0.0 request
     * checker, the filter reader and the request name table; maxFeatures becomes the fallback
     * limit for GetFeature queries.
     */
    public WFSRequestProcessor100(List<Object> components, NamespaceConfig namespaceConfig, int maxFeatures) {
        this.wfsService = new DefaultWFS(components, namespaceConfig);
        this.maxFeatures = maxFeatures;
        requestChecker = new WFSRequestChecker100();
        filterReader = new FilterReader100();

        // Keys must stay lowercase because getRequestType lowercases the REQUEST value with
        // Locale.ENGLISH before the lookup.
        requestTypeMap.put("getcapabilities", CAPABILITY_REQUEST);
        requestTypeMap.put("describefeaturetype", FEATURETYPE_REQUEST);
        requestTypeMap.put("getfeature", FEATURE_REQUEST);
        requestTypeMap.put("getschema", SCHEMA_REQUEST);
        requestTypeMap.put("transaction", TRANSACTION_REQUEST);
    }

    @Override
    public void execute(HttpServletRequest request, HttpServletResponse response) {
        // For a POSTed GetFeature body this map already holds TYPENAME, FILTER and the other
        // values unpacked from the XML.
        Map<String, String> paramMap = readParameters(request);
        String ogcURL = Tool.getOgcRootURL();
        if (null != ogcURL) {
            String[] array = request.getRequestURL().toString().split("/");
            for (int i = 3; i < array.length; i++) {
                ogcURL = ogcURL + "/" + array[i];
            }
        } else {
            ogcURL = request.getRequestURL().toString();
        }
        
        // XML is the default; only the GeoJSON path later changes it to JSON.
        response.setContentType(XML_CONTENT_TYPE_UTF8);
        // serviceUrlMap is built per request here so concurrent requests keep their own URLs.
        Map<String, String> serviceUrlMap = new HashMap<>();
        serviceUrlMap.put("Provider_Url", ogcURL);
        serviceUrlMap.put("QUERYSTRING", paramMap.get("QUERYSTRING"));
        // Each schema link points back to this endpoint with request=getschema. Its file value
        // gives directory, version and file name separated by commas, and the SCHEMA branch below
        // hands it to SchemaTool.
        String rootPath = ogcURL + "?request=getschema&file=";
        serviceUrlMap.put("capabilitiesXSD", rootPath + "wfs,1.0.0,WFS-capabilities.xsd");
        serviceUrlMap.put("featureTypeXSD", rootPath + "gml,2.1.2,feature.xsd");
        serviceUrlMap.put("getFeatureXSD", rootPath + "wfs,1.0.0,WFS-basic.xsd");
        serviceUrlMap.put("exceptionXSD", rootPath + "wfs,1.0.0,OGC-exception.xsd");
        serviceUrlMap.put("transactionXSD", rootPath + "wfs,1.0.0,WFS-transaction.xsd");
        if (wfsService == null) {
            logger.warn(wfsResources.getMessage("WFSServlet.initialize.DefaultWFS.fail"));
            return;
        }
        String version = paramMap.get(VERSION_PARAM);
        Map<String, String> exception = new HashMap<>();
        WFSXMLEncoder encoder = new DefaultWFSXMLEncoder();
        encoder.setParam(serviceUrlMap);
        // When the check fails, the message, code and locator for the exception document come from
        // the map the checker filled, read in the else branch.
        if (requestChecker.checkRequest(paramMap, exception)) {
            try {
                String requestType = getRequestType(paramMap);
                // 根据不同的请求类型执行相应的处理方法
                if (FEATURETYPE_REQUEST.equalsIgnoreCase(requestType)) {
                    writeFeatureTypes(encoder, response, paramMap);
                } else if (CAPABILITY_REQUEST.equalsIgnoreCase(requestType)) {
                    // The shared field is written and then read by createServiceDescription inside
                    // one lock, so concurrent capability requests cannot see each other's provider
                    // URL between the write and the read.
                    synchronized (this.serviceUrlMap) {
                        this.serviceUrlMap.put("Provider_Url", ogcURL);
                        writeCapabilities(request, encoder, response);
                    }
                } else if (FEATURE_REQUEST.equalsIgnoreCase(requestType)) {
                    // Only the exact, case-sensitive text OUTPUTFORMAT=json in the raw query
                    // string selects GeoJSON; any other spelling falls through to GML output.
                    if (paramMap.get("QUERYSTRING") != null && paramMap.get("QUERYSTRING").contains("OUTPUTFORMAT=json")) {
                        writeGeoJsonFeatures(response, paramMap);
                    } else {
                        writeFeatures(encoder, response, paramMap);
                    }
                } else if (SCHEMA_REQUEST.equalsIgnoreCase(requestType)) {
                    // The FILE parameter goes to SchemaTool together with the same base URL that
                    // the schema links above use.
                    Utils.outputString(response, schemaTool.getSchemaContent(paramMap.get(FILE_PARAM), ogcURL + "?request=getschema&file="), "utf-8", "text/xml");
                } else if (TRANSACTION_REQUEST.equalsIgnoreCase(requestType)) {
                    handleTransaction(encoder, response, paramMap);
                }
            } catch (HttpException e) {
                logger.warn(e.getErrorMsg(), e);
            } catch (Exception e) {
                OGCException ogcException = new OGCException(e);
                // The exception's own flag decides whether it is logged; it is written to the
                // response either way.
                if (ogcException.isExecuteLog()) {
                    logger.warn(ogcException.getMessage(), ogcException);
                }
                writeExceptions(encoder, response, new OGCException[]{ogcException});
            }
        } else {
            // Validation failures skip dispatch entirely, and any of the three keys missing from
            // the map becomes null in the exception.
            OGCException ogcException = new OGCException(false, exception.get("message"), exception.get("code"), exception.get("locator"));
            writeExceptions(encoder, response, new OGCException[]{ogcException});
        }
    }

    /**
     * DescribeFeatureType 请求处理
     *
     * @param encoder
     * @param response
     * @param paramMap
     */
    private void writeFeatureTypes(WFSXMLEncoder encoder, HttpServletResponse response,
                                   Map<String, String> paramMap) throws OGCException {
        // The TYPENAME value is passed as is, possibly null. An empty result means no matching
        // type and is answered with an invalid-type-name exception document.
        String typeName = paramMap.get(TYPENAME_PARAM);
        FeatureType[] featureTypes = this.wfsService.describeFeatureType(typeName);
        if (featureTypes.length > 0) {
            String str = null;
            try {
                // If encoding fails, the error is logged and the response gets no body.
                str = encoder.encode(featureTypes);
            } catch (IOException e) {
                logger.error(Tool.getExceptionMsg(ogcResources.getMessage(OGCResource.IOEXCEPTION.toString()), e), e.getCause());
                return;
            }
            Utils.outputString(response, str, "utf-8", "text/xml");
        } else {
            OGCException ogcException = new OGCException(false, ogcResources.getMessage(OGCResource.INVALIDTYPENAME.name()), "InvalidTyepName", "DescribeFeatureType");
            writeExceptions(encoder, response, new OGCException[]{ogcException});
        }
    }

    /**
     * GetCapabilities请求处理
     *
     * @param encoder
     * @param response
     * @throws OGCException
     */
    private void writeCapabilities(HttpServletRequest request, WFSXMLEncoder encoder,
                                   HttpServletResponse response) throws OGCException {
        WFSCapabilities wfsCapabilities = this.wfsService.getCapabilities();
        String capabilities = null;
        try {
            // The fallback title joins the componentName and interfaceName request attributes with
            // an underscore, e.g. roads_wfs.
            String serviceTitle = (String) request.getAttribute("componentName") + "_" + (String) request.getAttribute("interfaceName");
            // A missing description is replaced by the defaults from createServiceDescription, and
            // an existing description with a blank title still gets the derived title.
            if (wfsCapabilities.serviceDescription == null) {
                wfsCapabilities.serviceDescription = createServiceDescription();
                wfsCapabilities.serviceDescription.title = serviceTitle;
            }

            if (StringUtils.isBlank(wfsCapabilities.serviceDescription.title)) {
                wfsCapabilities.serviceDescription.title = serviceTitle;
            }

            capabilities = encoder.encode(wfsCapabilities);
        } catch (IOException e) {
            logger.error(Tool.getExceptionMsg(ogcResources.getMessage(OGCResource.IOEXCEPTION.name()), e), e.getCause());
            return;
        }
        Utils.outputString(response, capabilities, UTF8_ENCODING, XML_CONTENT_TYPE);
    }

    /**
     * Fixed text fields for the capabilities document; the online resource is read from the shared
     * serviceUrlMap, which the capability branch of execute has just set under lock.
     */
    private ServiceDescription createServiceDescription() {
        ServiceDescription serviceDescription = new ServiceDescription();
        serviceDescription.name = "SuperMap Web Feature Service";
        serviceDescription.title = "SuperMap WFS";
        serviceDescription.serviceAbstract = "This is SuperMap Web Feature Service.";
        serviceDescription.onlineResource = serviceUrlMap.get("Provider_Url");
        serviceDescription.fees = "none";
        serviceDescription.accessConstraints = "none";
        return serviceDescription;
    }

    /**
     * GetFeature 请求处理
     *
     * @param encoder
     * @param response
     * @param paramMap
     * @throws OGCException
     */
    private void writeFeatures(WFSXMLEncoder encoder, HttpServletResponse response,
                               Map<String, String> paramMap) throws OGCException {
        try {
            // The encoder is given the response writer before the query, so the feature collection
            // is streamed straight into the response rather than returned as a string. If the
            // writer cannot be obtained, nothing is queried.
            encoder.setWriter(response.getWriter());
        } catch (IOException e) {
            logger.error(Tool.getExceptionMsg(ogcResources.getMessage(OGCResource.IOEXCEPTION.name()), e), e.getCause());
            return;
        }
        WFSQueryParameter wfsQueryParameter = buildQueryParameter(paramMap);
        FeatureCollection feature = wfsService.getFeature(wfsQueryParameter);
        try {
            encoder.encode(feature);
        } catch (IOException e) {
            logger.error(Tool.getExceptionMsg(ogcResources.getMessage(OGCResource.IOEXCEPTION.name()), e), e.getCause());
        }
    }

    // GeoJSON输出方式
    private void writeGeoJsonFeatures(HttpServletResponse response,
                               Map<String, String> paramMap) throws OGCException {
        // Replaces the XML content type set in execute. The GeoJSON collection is serialised as
        // one string, and the writer is closed after flushing.
        response.setContentType(JSON_CONTENT_TYPE_UTF8);
        WFSQueryParameter wfsQueryParameter = buildQueryParameter(paramMap);
        com.torrerio.services.ietf.geojson.FeatureCollection geoJsonFeatureCollection = wfsService
                .getGeojsonFeatureCollection(wfsQueryParameter);
        try {
            PrintWriter writer = response.getWriter();
            writer.write(JsonConverter.toJson(geoJsonFeatureCollection));
            writer.flush();
            writer.close();
        } catch (IOException e) {
            logger.error(Tool.getExceptionMsg(ogcResources.getMessage(OGCResource.IOEXCEPTION.name()), e), e.getCause());
            return;
        }
    }

    /**
     * Transaction 处理
     *
     * @param encoder 输出编码
     * @param response servlet响应
     * @param paramMap 参数映射
     * @throws OGCException
     */
    private void handleTransaction(WFSXMLEncoder encoder, HttpServletResponse response, Map<String, String> paramMap) throws OGCException {
        // The transaction is built from the XML body under ENTITY and executed by the WFS service
        // in one call; its response is encoded to a string and written as XML.
        TransactionParameter trParam = buildTransactionParameter(paramMap);
        TransactionResponse transResp = wfsService.transaction(trParam);
        Utils.setContentType(response, "text/xml", UTF8_ENCODING );
        Utils.outputString(response, encoder.encode(transResp), UTF8_ENCODING, "text/xml");
    }

    /**
     * 读取请求参数
     */
    private Map<String, String> readParameters(HttpServletRequest request) {
        // Collects the request parameters through Utils.getParameters with the WFS service name
        // and the known names; a POSTed GetFeature body is then unpacked into the same map.
        Map<String, String> parameterMap = Utils.getParameters(request, WFS_SERVICE_NAME, knownParameterNames);
        if (isGetFeatureEntityPost(request, parameterMap)) {
            try {
                // A body that cannot be parsed is ignored, so the request continues with the
                // parameters already read and is judged by the checker.
                parseGetFeatureEntity(parameterMap);
            } catch (OGCException e) {
                // donothing
            }
        }
        return parameterMap;
    }

    /**
     * 解析 POST 是的 WFS GetFeature 实体请求内容
     *
     * @param parameterMap
     * @throws OGCException
     */
    private void parseGetFeatureEntity(Map<String, String> parameterMap) throws OGCException {
        // Forces REQUEST to GetFeature, which getRequestType maps to the feature branch. TYPENAME,
        // and when present PROPERTYNAME, MAXFEATURES and FILTER, are then copied from the Query
        // element into the map, overwriting same-named values.
        parameterMap.put("REQUEST", GET_FEATURE_ELEMENT);
        String requestBody = parameterMap.get("ENTITY");

        // A body that does not parse raises OGCException, which readParameters discards.
        Document document = XMLTool.parse(requestBody, true);
        if (null == document) {
            throw new OGCException(wfsResources.getMessage("WFSServlet.XMLParse.error"));
        }
        Node node = XMLTool.getChildNode(document, GET_FEATURE_ELEMENT);
        Node node1 = XMLTool.getChildNode(node, "Query");
        String typeName = XMLTool.getAttribute(node1, "typeName");
        // 有可能是 prefix:typeName 形式
        String prefix = null;
        // A qualified name such as ns1:Road splits into prefix ns1 and local name Road; an
        // unqualified name keeps a null prefix.
        int p = typeName.indexOf(':');
        if (p != -1) {
            prefix = typeName.substring(0, p);
            typeName = typeName.substring(p + 1);
        }

        // With a null prefix, the DOM lookup resolves the default namespace, so an unprefixed name
        // can still pick up a namespace URI.
        String lookupNamespaceURI = node1.lookupNamespaceURI(prefix);
        String newprefix = null;
        // The namespace URI, after URL-decoding, is cut to its last path segment and used as the
        // prefix. The original prefix is kept only when no URI resolves.
        if (StringUtils.isNotBlank(lookupNamespaceURI)) {
            try {
                lookupNamespaceURI = URLDecoder.decode(lookupNamespaceURI, UTF8_ENCODING);
            } catch (UnsupportedEncodingException e) {
                // ignore it
                logger.debug(e.getMessage());
            }
            // http://host.example/ws/xzq ---->xzq
            newprefix = lookupNamespaceURI.substring(lookupNamespaceURI.lastIndexOf('/') + 1);
        } else if (StringUtils.isBlank(lookupNamespaceURI) && StringUtils.isNotBlank(prefix)) {
            newprefix = prefix;
        }
        // The rewritten name replaces TYPENAME, e.g. Query typeName ns1:Road becomes xzq:Road when
        // ns1 resolves to a URI ending in /xzq.
        parameterMap.put(TYPENAME_PARAM, newprefix + ":" + typeName);

        if (null != XMLTool.getChildNode(node1, "PROPERTYNAME")) {
            String propertyName = XMLTool.getChildNode(node1, "PROPERTYNAME").getTextContent();
            parameterMap.put(PROPERTYNAME_PARAM, propertyName);
        }
        // maxFeatures is read from the GetFeature element itself, not from Query. An empty
        // attribute leaves any MAXFEATURES parameter as it was.
        if (null != XMLTool.getAttribute(node, "maxFeatures") && !XMLTool.getAttribute(node, "maxFeatures").isEmpty()) {
            parameterMap.put(MAXFEATURES_PARAM, XMLTool.getAttribute(node, "maxFeatures"));
        }
        Node[] filterNode = XMLTool.getChildNodes(node1, "Filter");

        if (null != filterNode) {
            StringBuilder filterContent = new StringBuilder();
            for (Node filter : filterNode) {
                // 必须要有 xmlns:ogc='http://www.opengis.net/ogc' xmlns:gml='http://www.opengis.net/gml'
                // 注意：andFilter 里有相同的 xmlns
                String ogcPrefix = filter.lookupPrefix("http://www.opengis.net/ogc");
                String gmlPrefix = filter.lookupPrefix("http://www.opengis.net/gml");
                // Each Filter is serialised on its own, so the ogc and gml namespace declarations
                // in scope are written onto it; without them, the namespace-aware parse in
                // parseFilter could not resolve the prefixes.
                if (filter instanceof Element) {
                    ((Element) filter).setAttribute("xmlns:" + ogcPrefix, "http://www.opengis.net/ogc");
                    ((Element) filter).setAttribute("xmlns:" + gmlPrefix, "http://www.opengis.net/gml");
                }
                // Each fragment is wrapped in parentheses, giving (xml1)(xml2), which is the
                // packing that parseFilters splits apart.
                filterContent.append("(" + XMLTool.toXML(filter) + ")");
            }
            parameterMap.put(FILTER_PARAM, filterContent.toString());
        }
    }

    /**
     * 是否是 POST 方法的 WFS GetFeature 实体请求
     *
     * @param request
     * @param parameterMap
     * @return
     */
    private boolean isGetFeatureEntityPost(HttpServletRequest request,
                                           Map<String, String> parameterMap) {
        // Only POST requests qualify, so a GET carrying an ENTITY value is left untouched.
        if (!"POST".equalsIgnoreCase(request.getMethod())) {
            return false;
        }
        String entity = parameterMap.get("ENTITY");
        // The check is a plain substring test. The closing tag of a GetFeature element, with or
        // without a prefix, always contains GetFeature>, even when the opening tag carries
        // attributes.
        return (null != entity) && (entity.indexOf("GetFeature>") != -1);
    }

    /**
     * Maps the REQUEST value case-insensitively to an internal constant, e.g. GetFeature
     * lowercases to getfeature and yields FEATURE. Locale.ENGLISH keeps the lowercasing
     * independent of the server locale.
     */
    private String getRequestType(Map<String, String> paramMap) throws OGCException {
        String requestType = paramMap.get(REQUEST_PARAM);
        String ret = null;
        if (requestType != null) {
            ret = requestTypeMap.get(requestType.toLowerCase(Locale.ENGLISH));
        }
        if (ret == null) {
            // A missing or unknown request name becomes an OperationNotSupported exception, which
            // execute catches and writes as an exception document.
            OGCException ogcException = new OGCException(false, ogcResources.getMessage(OGCResource.INVALIDREQUEST.name()));
            ogcException.setCode("OperationNotSupported");
            ogcException.setLocator("getCapabilies");
            throw ogcException;
        }
        return ret;
    }

    /**
     * 从参数表中解析 WFS Query 对象
     *
     * @param paramMap
     */
    private WFSQueryParameter buildQueryParameter(Map<String, String> paramMap) throws OGCException {
        // Builds the query from parameter strings. Values absent from the map stay null in the
        // query, except maxFeatures, which always gets a number.
        WFSQueryParameter queryParameter = new WFSQueryParameter();
        String typeName = paramMap.get(TYPENAME_PARAM);
        String strBbox = paramMap.get(BBOX_PARAM);
        String strMaxFeatures = paramMap.get(MAXFEATURES_PARAM);
        String strPropertyName = paramMap.get(PROPERTYNAME_PARAM);
        String strFilter = paramMap.get(FILTER_PARAM);
        String strFeatureIDS = paramMap.get(FEATUREID_PARAM);
        // A BBOX that converts but is not valid aborts the query with InvalidValue; a BBOX that
        // converts to null leaves the query's bbox null.
        queryParameter.bbox = OGCTool.convertBBOX2Rectangle2D(strBbox);
        if (null != queryParameter.bbox) {
            if (!queryParameter.bbox.isValid()) {
                throw new OGCException(false, ogcResources.getMessage(OGCResource.INVALIDBBOX.name()),
                        "InvalidValue", "GetFeature");
            }
        }
        queryParameter.typeName = typeName;
        queryParameter.featureIDs = strFeatureIDS;
        // An unparsable MAXFEATURES such as 10a is logged and replaced by the configured limit, as
        // is an absent or empty one; a parsable value such as 50 is used as given.
        if (strMaxFeatures != null && strMaxFeatures.length() > 0) {
            try {
                queryParameter.maxFeatures = Integer.valueOf(strMaxFeatures);
            } catch (NumberFormatException e) {
                logger.warn(ogcResources.getMessage(OGCResource.INVALIDMAXFEATURES_NEGATIVE.name()), e.getCause());
                queryParameter.maxFeatures = maxFeatures;
            }
        } else {
            queryParameter.maxFeatures = maxFeatures;
        }
        queryParameter.propertyName = strPropertyName;

        paramMap.get(VERSION_PARAM);
        // Malformed FILTER XML raises OGCException here, which ends the request with a
        // FilterFormatError document.
        queryParameter.filters = parseFilters(strFilter, filterReader);

        return queryParameter;
    }

    /**
     * 从 XML 请求中查找 Transaction 并解析，生成相应的 {@link com.torrerio.services.protocols.wfs.TransactionParameter}
     *
     * @param paramMap params
     * @return {TransactionParameter}
     * @throws OGCException
     */
    private TransactionParameter buildTransactionParameter(Map<String, String> paramMap) throws OGCException {
        // Reads the Transaction XML from ENTITY and collects its Insert, Update and Delete
        // children into three separate lists, keeping document order within each kind.
        TransactionParameter transactionParam = new TransactionParameter();
        // A body that does not parse raises OGCException before any operation is collected.
        Document doc = XMLTool.parse(paramMap.get("ENTITY"), true);
        if (null == doc) {
            throw new OGCException(wfsResources.getMessage("WFSServlet.XMLParse.error"));
        }
        // document's children node：<wfs:Transaction>
        Node contentNode = doc.getFirstChild();

        // handle all of the insert request
        for (Node insertNode : XMLTool.getChildNodes(contentNode, "Insert")) {
            InsertParameter insertParam = new InsertParameter();
            insertParam.handle = XMLTool.getAttribute(insertNode, "handle");
            NodeList insertNodeChildNodes = insertNode.getChildNodes();
            if (!(insertNodeChildNodes == null || insertNodeChildNodes.getLength() <= 0)) {
                for (int idx = 0; idx < insertNodeChildNodes.getLength(); idx++) {
                    Node node = insertNodeChildNodes.item(idx);
                    // Only element children are features; whitespace text between them is skipped.
                    if (node.getNodeType() == Node.ELEMENT_NODE) {
                    	String localName = node.getLocalName();
                    	String prefix = node.getPrefix();
                        // Features of another type start a new insert parameter with the same handle.
                        QName name = new QName(node.getNamespaceURI(), localName, prefix);
                        if (insertParam.name != null && !insertParam.name.equals(name)) {
                            transactionParam.insertParameters.add(insertParam);
                            InsertParameter nextParam = new InsertParameter();
                            nextParam.handle = insertParam.handle;
                            insertParam = nextParam;
                        }
                        insertParam.name = name;
                        NodeList childNodes = node.getChildNodes();
                        Feature feature = new Feature();
                        int length = childNodes.getLength();
                        // Names and values share the index of the child node, so they stay aligned
                        // by position; slots for text nodes and for the geometry child stay null.
                        feature.fieldNames = new String[length];
                        feature.fieldValues = new String[length];
                        for (int i = 0; i < length; i++) {
                            Node child = childNodes.item(i);
                            // A child named the_geom, in any case, holds the geometry and is
                            // decoded from its GML child instead of being taken as text.
                            if (GEOMETRY_FIELD_NAME.equalsIgnoreCase(child.getLocalName())) {
                                feature.geometry = decodeGeometry(child);
                            } else {
                                feature.fieldNames[i] = child.getLocalName();
                                feature.fieldValues[i] = XMLTool.getNodeText(child);
                            }
                        }
                        insertParam.features.add(feature);
                    }
                }
            }
            // The group still open after the loop is always added. Insert handle h with features
            // A, A, B yields two parameters sharing handle h: A with two features and B with one.
            // An Insert with no element children adds one parameter with a null name.
            transactionParam.insertParameters.add(insertParam);
        }

        // handle all of the update request
        for (Node updateNode : XMLTool.getChildNodes(contentNode, "Update")) {
            // Each Update yields one parameter. Its type name is resolved through
            // getQualifiedTypeName, and its property list keeps the document order of its Property
            // elements.
            UpdateParameter updateParam = new UpdateParameter();
            updateParam.handle = XMLTool.getAttribute(updateNode, "handle");
            updateParam.typeName = this.getQualifiedTypeName(updateNode);
            String typeName = XMLTool.getAttribute(updateNode, "typeName");

            Node[] filterNodes = XMLTool.getChildNodes(updateNode, "Filter");
            Node[] propertyNodes = XMLTool.getChildNodes(updateNode, "Property");
            for (Node propertyNode: propertyNodes) {
                // handle Property sub-elements
                Property property = new Property();
                Node elementNode0 = XMLTool.getChildNode(propertyNode, "Name");
                // A property named the_geom, in any case, gets a decoded Geometry as its value;
                // every other property keeps the Value text as a string.
                if (GEOMETRY_FIELD_NAME.equalsIgnoreCase(XMLTool.getNodeText(elementNode0))) {
                    property.name = new QName(XMLTool.getNodeText(elementNode0));
                    property.value = decodeGeometry(XMLTool.getChildNode(propertyNode, "Value"));
                } else {
                    property.name = new QName(XMLTool.getNodeText(elementNode0));
                    property.value = XMLTool.getNodeText(XMLTool.getChildNode(propertyNode, "Value"));
                }
                updateParam.propertyList.add(property);
            }

            // Each Filter child that is an Element is read by the filter reader, and the result is
            // assigned to the parameter as a new list.
            for (Node fn : filterNodes) {
                if (fn instanceof Element) {
                    updateParam.filters = new ArrayList<Filter>(Arrays.asList(filterReader.read((Element) fn)));
                }
            }
            transactionParam.updateParameters.add(updateParam);
        }

        // handle all of the delete request
        for (Node deleteNode : XMLTool.getChildNodes(contentNode, "Delete")) {
            // Delete parameters carry only the handle, the qualified type name and filters, read
            // the same way as for Update.
            DeleteParameter deleteParam = new DeleteParameter();
            deleteParam.handle = XMLTool.getAttribute(deleteNode, "handle");
            deleteParam.typeName = this.getQualifiedTypeName(deleteNode);

            Node[] filterNodes = XMLTool.getChildNodes(deleteNode, "Filter");
            for (Node fn : filterNodes) {
                if (fn instanceof Element) {
                    deleteParam.filters = new ArrayList<Filter>(Arrays.asList(filterReader.read((Element) fn)));
                }
            }
            transactionParam.deleteParameters.add(deleteParam);
        }
        return transactionParam;
    }

    /**
     * 根据namespace命名规则处理属性值（typeName） <code>typeName="wfs:xzq"</code> --> <code>wfs:xzq</code>
     *
     * @param node 节点
     * @return 处理后的属性值
     */
    private String getQualifiedTypeName(Node node) {
        // Rewrites the prefix to the last path segment of its namespace URI. For typeName ns1:Road
        // with ns1 bound to a URI ending in /xzq, the result is xzq:Road; an unprefixed name is
        // resolved through the default namespace.
        String typeName = XMLTool.getAttribute(node, "typeName");
        String prefix = null;
        int p = typeName.indexOf(':');
        if (p != -1) {
            prefix = typeName.substring(0, p);
            typeName = typeName.substring(p + 1);
        }

        String ns = node.lookupNamespaceURI(prefix);
        String prefix2 = ns.substring(ns.lastIndexOf('/') + 1);
        return prefix2 + ":" + typeName;
    }

    /**
     * 解析一个geometry element.
     *
     * @param geometryNode geometry node
     * @return geometry
     */
    private Geometry decodeGeometry(Node geometryNode) {
        // Returns the first element child named MultiPolygon, MultiLineString, Point or Polygon,
        // decoded by the matching Utils helper. The match is on local name, so any namespace
        // prefix is accepted.
        int j;
        NodeList subNodes = geometryNode.getChildNodes();
        for (j = 0; j < subNodes.getLength(); j++) {
            Node subNode = subNodes.item(j);
            if (subNode.getNodeType() == Node.ELEMENT_NODE) {
                if (subNode.getLocalName().equals("MultiPolygon")) {
                    return Utils.decodePolygon(subNode, "");
                } else if (subNode.getLocalName().equals("MultiLineString")) {
                    return Utils.decodeLine(subNode);
                } else if (subNode.getLocalName().equals("Point")) {
                    return Utils.decodePoint(subNode);
                } else if (subNode.getLocalName().equals("Polygon")) {
                    return Utils.decodePolygonSingle(subNode);
                }
            }
        }
        // When no supported geometry child exists, null is returned and stored as the feature
        // geometry or property value.
        return null;
    }

    /**
     * 把XML形式的Filter字符串数组转化为filter对象
     */
    private List<Filter> parseFilters(String strFiltersXML, FilterReader fr) throws MessageConveyorException, OGCException {
        if (strFiltersXML == null) {
            return null;
        }
        // A filter list is packed as "(xml1)(xml2)" by parseGetFeatureEntity; stripping the outer
        // parentheses and splitting only between ">)" and "(<" recovers each XML fragment.
        strFiltersXML = strFiltersXML.trim().replaceAll("^\\((?=\\s*<)|(?<=>)\\s*\\)$", "");
        // Example: (<a/>)(<b/>) trims to <a/>)(<b/> and then splits into <a/> and <b/>. A bare
        // <Filter>...</Filter> with no parentheses passes both steps unchanged as a single
        // fragment.
        String[] filters = strFiltersXML.split("(?<=>)\\s*\\)\\s*\\((?=\\s*<)");
        List<Filter> results = new ArrayList<>();
        for (String filter : filters) {
            Filter f = parseFilter(filter, fr);
            if (f != null) {
                results.add(f);
            }
        }
        // An empty result is reported as null rather than as an empty list, the same as having no
        // FILTER at all.
        return results.size() == 0 ? null : results;
    }

    private Filter parseFilter(String strFilter, FilterReader fr) throws MessageConveyorException, OGCException {
        // Blank fragments give null and are dropped by parseFilters.
        if (strFilter == null || strFilter.trim().length() == 0) {
            return null;
        }
        // Namespace awareness lets the ogc and gml prefixes declared on each fragment resolve to
        // their namespaces.
        DocumentBuilderFactory factory = XMLTool.newDocumentBuilderFactory(false);
        factory.setNamespaceAware(true);
        Document doc = null;
        try {
            // 过滤条件来自请求，不允许 DOCTYPE 以防外部实体注入
            factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            factory.setExpandEntityReferences(false);
            DocumentBuilder builder = factory.newDocumentBuilder();
            StringReader sr = new StringReader(strFilter);
            doc = builder.parse(new InputSource(sr));
        } catch (ParserConfigurationException e) {
            logger.warn(e.getMessage(), e.getCause());
        } catch (SAXException e) {
            logger.warn(e.getMessage(), e.getCause());
        } catch (IOException e) {
            logger.warn(e.getMessage(), e.getCause());
        }
        // Every parse failure is only logged in the catches above, leaving doc null, and is
        // reported here as a single FilterFormatError.
        if (doc == null) {
            throw new OGCException(false, ogcResources.getMessage(OGCResource.INVALIDFILTER.name()),
                    "FilterFormatError", "GetFeature");
        }
        Element filterElement = doc.getDocumentElement();
        // The document root is the Filter element, which is handed whole to the given reader.
        return fr.read(filterElement);
    }

    @Override
    public void setConfig(WFSConfig config) {
    }

    /**
     * Encodes all exceptions as one XML document and writes it. An IOException is only logged.
     */
    private void writeExceptions(WFSXMLEncoder encoder, HttpServletResponse response, OGCException[] exceptions) {
        String xml = encoder.encode(exceptions);
        PrintWriter writer = null;
        try {
            response.setContentType(XML_CONTENT_TYPE_UTF8);
            writer = response.getWriter();
            writer.print(xml);
            response.setHeader("Content-Type", "text/xml");
        } catch (IOException e) {
            logger.error(e.getMessage());
        } finally {
            // The writer is closed in finally, so it is released even when printing fails.
            IOUtils.closeQuietly(writer);
        }
    }
}
