/*
 * Static helpers shared by the OGC-style web services: they build the Restlet servlet adapter,
 * turn request parameters and WPS inputs into typed values and geometries, and write XML, JSON or
 * redirect responses. Geometry input flows from setGeometry or setGeometrys through
 * fetchGeometries, which fetches and parses GML, into the decodeGeometry overloads and
 * appendPoints, which fill a Geometry's parts and points. Request handling starts with
 * getParameters, which merges the query string and body into a map with upper-case keys;
 * validateParameter then checks the service name, and outputString or getXML writes the result.
 * The only shared state is three static final resource managers used for localized error messages.
 */
package com.torrerio.services.utils;

import com.torrerio.services.InterfaceContext;
import com.torrerio.services.Node;
import com.torrerio.services.OGCException;
import com.torrerio.services.XMLWriter;
import com.torrerio.services.components.commontypes.BufferRadiusUnit;
import com.torrerio.services.components.commontypes.DataReturnMode;
import com.torrerio.services.components.commontypes.Geometry;
import com.torrerio.services.components.commontypes.GeometryType;
import com.torrerio.services.components.commontypes.InterpolateType;
import com.torrerio.services.components.commontypes.MapParameter;
import com.torrerio.services.components.commontypes.Point;
import com.torrerio.services.components.commontypes.Point2D;
import com.torrerio.services.components.commontypes.Rectangle;
import com.torrerio.services.components.commontypes.Rectangle2D;
import com.torrerio.services.components.commontypes.SmoothMethod;
import com.torrerio.services.components.commontypes.TransferLine;
import com.torrerio.services.components.commontypes.TransferPreference;
import com.torrerio.services.components.commontypes.TransferTactic;
import com.torrerio.services.ogc.ServiceContact;
import com.torrerio.services.ogc.ServiceIdentification;
import com.torrerio.services.ogc.ServiceProvider;
import com.torrerio.services.resource.OGCResource;
import com.torrerio.services.resource.WMTSResource;
import com.torrerio.services.rest.HttpException;
import com.torrerio.services.rest.RestApplication;
import com.torrerio.services.rest.RestContext;
import com.torrerio.services.rest.StatusHandler;
import com.torrerio.services.rest.decoders.Decoder;
import com.torrerio.services.rest.decoders.JsonDecoder;
import com.torrerio.services.rest.util.BracketFilter;
import com.torrerio.services.rest.util.DefaultResourceFinder;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.Tool;
import com.torrerio.services.util.TypedResourceManager;
import com.torrerio.services.util.XMLTool;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.UnsupportedCharsetException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.servlet.ServletContext;
import javax.servlet.ServletInputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.bind.JAXBException;
import javax.xml.parsers.ParserConfigurationException;

import net.opengis.ows.v_1_1_0.ExceptionReport;
import net.opengis.ows.v_1_1_0.ExceptionType;
import net.opengis.wps.v_1_0_0.DataType;
import net.opengis.wps.v_1_0_0.InputReferenceType;
import net.opengis.wps.v_1_0_0.InputType;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.restlet.Context;
import org.restlet.data.Status;
import org.restlet.ext.servlet.ServletAdapter;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * 注意:此工具类主要用于处理目前的后台代码对外提供的接口返回多种不同类型的数据,在本程序中统一进行处理后返回前台统一类型的数据.
 *
 */
public class Utils {
    /**
     * Content type used by getXML for files whose name ends in "xml"; any other file is sent with
     * the private JSON type instead.
     */
    public static final String MIME_XML = "text/xml;charset=utf-8";// xml文档格式
    public static final String DEFAULT_METHOD = "GET";// 默认的http调用提交方式
    /**
     * Map key used by two flows: getParameters stores the raw request body under it, and
     * fetchGeometries reads the response stream under it from the map returned by
     * OGCDucumentUtil.sendRequestByHttpURLConnection.
     */
    public static final String ENTITY = "ENTITY";// 请求实体内容的键
    public static final String RESPONSE_CODE = "code";// 错误代码标记
    public static final String RESPONSE_LOCATOR = "locator";// 错误参数标记
    public static final String RESPONSE_MESSAGE = "message";// 错误信息描述标记
    /**
     * Marker prefix checked by outputString: a response string that starts with it is not written
     * as a body but redirected to the text that follows the prefix.
     */
    public static final String HEAD = "image/png";// 服务获取地图缓存的标志头
    public static final String INVALIDPARAMETER = "InvalidParameterValue";
    public static final String NOAPPLICABLECODE = "NoApplicableCode";
    public static final String WMSRESOURCEFILENAME = "resource/rest/wmsResources.xml";
    public static final String GML_COORDINATES = "gml:coordinates";
    public static final String GML_POSLIST = "gml:posList";
    public static final String EPSG_CRS84 = "CRS:84";
    public static final String EPSG3857 = "EPSG:3857";
    public static final String EPSG4326 = "EPSG:4326";
    public static final String EPSG = "EPSG:";//参数中显示坐标系
    /**
     * Key in the getParameters result whose value is the rebuilt "&key=value" text of query pairs
     * that supportParams did not accept; it is always present, possibly as an empty string.
     */
    public static final String QUERYSTRING_STR = "QUERYSTRING"; // 请求url中不支持的参数
    public static final String TOKEN_STR = "TOKEN";//include token
    public static final String NAMESPACE321 = "http://www.opengis.net/gml/3.2";
    public static final String NAMESPACE212 = "http://www.opengis.net/gml";
    public static final String XLINK_NAMESPACE_URI = "http://www.w3.org/1999/xlink";
    /**
     * Default charset for request decoding in getParameters and getRequestCharset, and the charset
     * used to read files in getXML.
     */
    private static final String utf8Charset = "utf-8";
    private static final String jsonMimeType = "application/json;charset=utf-8";
    private static final String gmlPrefix = "gml:";
    /**
     * Number of pixels that getMaxDistance converts into a ground distance.
     */
    private static final int maxDistanceFactor = 5;

    /**
     * Message sources for localized error texts: WPS messages for geometry extraction and UOM
     * errors, OGC messages for unknown services and I/O failures, and WMTS messages for XML parse
     * errors.
     */
    private static final ResourceManager wpsResourceManager = new ResourceManager("com.torrerio.services.wps.WPSResource");
    private static final ResourceManager ogcResourceManager = new ResourceManager("com.torrerio.services.OGC");
    private static final ResourceManager wmtsResourceManager = new TypedResourceManager(WMTSResource.class);


    /**
     * Private so the class is used only through its static methods.
     */
    private Utils() {
        //工具类不提供构造函数
    }

    /**
     * 获取资源文件
     *
     * @param resourceName 资源文件名
     * @return
     */
    public static InputStream getInputStream(String resourceName) {
        // Class.getResourceAsStream resolves a name with a leading slash from the classpath root
        // and any other name relative to this class's package; a missing resource yields null.
        return Utils.class.getResourceAsStream(resourceName);
    }

    /**
     * Create a source restful service
     *
     * @param servletContext the parameter for servlet initial
     * @param rootPath       the restful root path
     * @param mapNames       the map names
     * @param configFileName the xml configuration file name
     * @param keyMapNames    the context key of the map names
     * @return
     */
    public static ServletAdapter createServletAdapter(ServletContext servletContext, String rootPath, List<String> mapNames, String configFileName, String keyMapNames) {
        // Delegates with a null RestContext, so the full overload creates a fresh context.
        return createServletAdapter(servletContext, rootPath, mapNames, configFileName, keyMapNames, null);
    }

    /**
     * Create a source restful service
     *
     * @param servletContext the parameter for servlet initial
     * @param rootPath       the restful root path
     * @param mapNames       the map names
     * @param configFileName the xml configuration file name
     * @param keyMapNames    the context key of the map names
     * @param pContext       RestContext
     * @return
     */
    public static ServletAdapter createServletAdapter(ServletContext servletContext, String rootPath, List<String> mapNames, String configFileName, String keyMapNames, RestContext pContext) {
        // A caller-supplied context is reused and changed in place: its root path is overwritten
        // and the map names are added, and the same instance is handed to the application built
        // below.
        RestContext context = pContext == null ? new RestContext() : pContext;
        context.getRestConfig().setRootPath(rootPath);

        // keyMapNames must be non-null; an empty key means the map names are not stored in the
        // context at all.
        if (!keyMapNames.isEmpty()) {
            context.put(keyMapNames, mapNames);
        }

        // The finder is built from configFileName and registered with the context's resource
        // manager before RestApplication is constructed from that context.
        DefaultResourceFinder finder = new DefaultResourceFinder(configFileName, false);
        ArrayList<DefaultResourceFinder> resourceFinders = new ArrayList<DefaultResourceFinder>();
        resourceFinders.add(finder);

        context.getResourceManager().addResourceFinder(finder);

        // Requests flow from the servlet container through the ServletAdapter into this
        // RestApplication; the status service, built on the same context, is StatusHandler.
        RestApplication app = new RestApplication(context);
        app.setStatusService(new StatusHandler(context));

        //增加BracketFilter
        app.addFilter(new BracketFilter(new Context()));
        // The adapter wraps the servlet context and passes every call on to the application set as
        // its next Restlet, which carries the BracketFilter added above.
        ServletAdapter sourceAdapter = new ServletAdapter(servletContext);
        sourceAdapter.setNext(app);
        return sourceAdapter;
    }

    /**
     * 异常信息生成ExceptionReport
     *
     * @param e OGCException
     * @return ExceptionReport
     */
    public static ExceptionReport generateExceptionReport(OGCException e) {
        // Fallback result: if the template cannot be unmarshalled, this empty report is returned
        // without any exception entry.
        ExceptionReport exceptionReport = new ExceptionReport();
        // A classpath template supplies every part of the report except the exception list, which
        // is replaced below.
        InputStream inputStream = getInputStream("/config/wps/owsExceptionReport.xml");
        try {
            JAXBTools jaxbTools = new JAXBTools();
            exceptionReport = (ExceptionReport) jaxbTools.unMarshal(inputStream, "wps");
            // Clears any exceptions the template already holds, so the report carries exactly one
            // entry built from e.
            exceptionReport.unsetException();
            //新建一个exception
            List<ExceptionType> exceptionTypes = new ArrayList<>();
            ExceptionType exception = new ExceptionType();
            // The code, locator and message of the OGCException become the single ExceptionType;
            // the message is wrapped in a one-element text list.
            exception.setExceptionCode(e.getCode());
            exception.setLocator(e.getLocator());
            List<String> strings = new ArrayList<>();
            strings.add(e.getMessage());
            exception.setExceptionText(strings);
            exceptionTypes.add(exception);
            exceptionReport.setException(exceptionTypes);
        } catch (JAXBException e1) {
            return exceptionReport;
        } finally {
            // Runs on both success and JAXB failure, closing the template stream quietly even when
            // it is null.
            IOUtils.closeQuietly(inputStream);
        }
        return exceptionReport;
    }

    /**
     * 验证Http请求中的service参数
     *
     * @param type        resource 的服务名
     * @param strRequest  提交的request参数
     * @param service     提交的service参数 或者get:service参数， 或者post:{service}节点下的service参数
     * @param checkedInfo 异常信息的map表
     * @return boolean
     */
    public static boolean validateParameter(String type, String strRequest, String service, Map<String, String> checkedInfo) {
        // A missing service parameter passes; only a value that is present and differs from type,
        // ignoring case, fails. Example: type "WPS" with service "wps" returns true, and with
        // "WMS" returns false.
        if (service != null) {
            if (!type.equalsIgnoreCase(service)) {
                // On failure the caller-owned checkedInfo map is filled in place under the code,
                // locator and message keys, with the localized unknown-service text naming the
                // rejected value.
                checkedInfo.put(RESPONSE_CODE, Utils.INVALIDPARAMETER);
                checkedInfo.put(RESPONSE_LOCATOR, "service");
                String errormsgService = ogcResourceManager.getMessage(OGCResource.UNKNOWNSERVICE.name(), service);
                checkedInfo.put(RESPONSE_MESSAGE, errormsgService);
                return false;
            }
        }
        return true;
    }

    /**
     * Escapes text for element content and attribute values. '&' is replaced first so the entities
     * added afterwards are not escaped a second time; for example "a<b&c" becomes "a&lt;b&amp;c".
     * A null value stays null.
     */
    private static String escapeXml(String value) {
        if (value == null) {
            return null;
        }
        return value.replaceAll("&", "&amp;").replaceAll("%", "&#37;").replaceAll("<", "&lt;").replaceAll(">", "&gt;");
    }

    /**
     * Writes an element only when there is something to write: value is escaped, but defaultValue
     * is written as given. Every caller here passes a null default, so a null value simply leaves
     * the element out.
     */
    private static void writeOptionalChild(Node root, String name, String value, String defaultValue) {
        if (defaultValue != null || value != null) {
            String result;
            if (value == null) {
                result = defaultValue;
            } else {
                result = escapeXml(value);
            }
            XMLWriter.writeChildNode(root, name, result);
        }
    }

    /**
     * Writes an element whose xlink:href attribute holds the escaped URL, as used for
     * ows:ProviderSite.
     */
    private static void writeHrefChild(Node root, String name, String href) {
        String hrefURL = escapeXml(href);
        XMLWriter.writeChildNode(root, name, new String[]{"xlink:href"}, new String[]{hrefURL});
    }

    /**
     * Builds an ows:ServiceProvider element in a new standalone document and appends its string
     * form to gcMapXML; nothing already in the builder is read or changed.
     */
    public static void setServiceProviderXML(StringBuilder gcMapXML, ServiceProvider servProv) {
        //获取sever的信息
        Node serviceProvider = XMLWriter.writeChildNode(XMLWriter.createDocument("1.0", "UTF-8"), "ows:ServiceProvider");
        // With provider data, each optional element is written only for non-null fields, so a
        // sparsely configured provider yields a short block.
        if (null != servProv) {
            writeOptionalChild(serviceProvider, "ows:ProviderName", servProv.providerName, null);
            // ProviderSite
            if (servProv.providerSite != null) {
                writeHrefChild(serviceProvider, "ows:ProviderSite", servProv.providerSite);
            }
            //serviceContact
            ServiceContact serviceContact = servProv.serviceContact;
            // ServiceContact, ContactInfo and Address are always written once a contact exists,
            // even when all their child fields are null; only ows:Phone is guarded.
            if (serviceContact != null) {
                Node serviceContactNode = XMLWriter.writeChildNode(serviceProvider, "ows:ServiceContact");
                // IndividualName
                writeOptionalChild(serviceContactNode, "ows:IndividualName", serviceContact.individualName, null);
                // PositionName
                writeOptionalChild(serviceContactNode, "ows:PositionName", serviceContact.positionName, null);
                // ContactInfo
                Node Contact = XMLWriter.writeChildNode(serviceContactNode, "ows:ContactInfo");
                // "ows:Phone"节点只写入Voice和Facsimile
                if (serviceContact.phoneNumber != null || serviceContact.faxNumber != null) {
                    // Phone holds only Voice and Facsimile and is created only if at least one of
                    // the two numbers is set, so no empty Phone element appears.
                    Node phone = XMLWriter.writeChildNode(Contact, "ows:Phone");
                    // Voice
                    writeOptionalChild(phone, "ows:Voice", serviceContact.phoneNumber, null);
                    // Facsimile
                    writeOptionalChild(phone, "ows:Facsimile", serviceContact.faxNumber, null);
                }
                // Address--deliveryPoint
                Node address = XMLWriter.writeChildNode(Contact, "ows:Address");
                // The address fields, and then the e-mail address, are written inside Address in
                // the order they appear here.
                writeOptionalChild(address, "ows:DeliveryPoint", serviceContact.deliveryPoint, null);

                // City
                writeOptionalChild(address, "ows:City", serviceContact.addressCity, null);
                // AdministrativeArea
                writeOptionalChild(address, "ows:AdministrativeArea", serviceContact.addressAdministrativeArea, null);
                // PostalCode
                writeOptionalChild(address, "ows:PostalCode", serviceContact.addressPostalCode, null);
                // Country
                writeOptionalChild(address, "ows:Country", serviceContact.addressCountry, null);
                // ElectronicMailAddress
                writeOptionalChild(address, "ows:ElectronicMailAddress", serviceContact.addressElectronicMailAddress, null);
            }
        } else {
            // Without provider data, a fixed default name, site and contact text are written so
            // the block is never empty.
            writeOptionalChild(serviceProvider, "ows:ProviderName", "Example Provider", null);
            //ProviderSite
            writeHrefChild(serviceProvider, "ows:ProviderSite", "http://www.provider.example");
            // ServiceContact
            XMLWriter.writeChildNode(serviceProvider, "ows:ServiceContact", "Example Server User");
        }
        // The caller's builder receives only this node's toString; the document created above
        // serves only as the node's parent.
        gcMapXML.append(serviceProvider.toString());

    }

    /**
     * 从输入的文本或引用地址中解析出几何对象
     *
     * @param input         输入参数
     * @param isMultipoints 是否按多点解析
     * @return Geometry
     * @throws OGCException
     */
    public static Geometry setGeometry(InputType input, boolean isMultipoints) throws OGCException {
        // Starts as GET; the literal-data branch always fetches with GET, while a reference may
        // replace it with its own method.
        String method = DEFAULT_METHOD;
        Geometry geometry = null;
        //解析文本中的坐标
        if (input.isSetData() && input.getData().isSetLiteralData()) {
            String value = input.getData().getLiteralData().getValue();
            if (!value.isEmpty()) {
                // Literal data is treated as inline GML when it mentions a posList or coordinates
                // tag; any other non-empty text is taken as a URL to fetch.
                if (value.contains(GML_POSLIST) || value.contains(GML_COORDINATES)) {
                    //常规方法解析wfs
                    Document doc = XMLTool.parse(value, false);

                    if (null != doc) {
                        NodeList posList = doc.getElementsByTagName(GML_POSLIST);
                        // When posList elements are present this branch decodes nothing, so
                        // geometry stays null unless the reference below supplies one; only
                        // gml:coordinates text is decoded here.
                        if (posList != null && posList.getLength() > 0) {
                            //posList 不在此处解析
                        } else {
                            //解析 coordinates
                            NodeList NodeList = doc.getElementsByTagName(GML_COORDINATES);
                            // isMultipoints decides whether all coordinates nodes are read or only
                            // the first; the result returns at once, skipping the reference check.
                            geometry = decodeGeometry(NodeList, isMultipoints);

                            return geometry;
                        }
                    }
                } else { //文本作为请求地址进行解析
                    // Only the first fetched geometry is kept; fetchGeometries returns an empty
                    // array on parse or I/O failure, which leaves geometry null.
                    Geometry[] geoArr = fetchGeometries(value, method, false, isMultipoints);
                    if (geoArr != null && geoArr.length > 0) {
                        geometry = geoArr[0];
                    }
                }
            }
        }
        // 检查是否是 reference 的方式解析字符
        if (input.isSetReference()) {
            // A reference, when present, is processed after the literal data, so its geometry
            // replaces any result from a literal URL.
            InputReferenceType referenceType = input.getReference();
            if (referenceType != null) {
                String url = referenceType.getHref();
                method = referenceType.getMethod();  // post或者get
                //url即是某一个不确定的地理信息空间服务请求，对url的get请求会返回一个遵循WFS
                //规范的xml文档,getfeature请求操作
                if (method.equalsIgnoreCase("post")) {
                    // A POST reference is not posted; its XML body is rewritten into a GET query.
                    // Example: a body whose first child is wfs:GetFeature, holding a child element
                    // with typeName="a:b", gives
                    // url?SERVICE=WFS&VERSION=1.0.0&REQUEST=GetFeature&TYPENAME=a:b&MAXFEATURES=1.
                    method = DEFAULT_METHOD;
                    org.w3c.dom.Node element = null;

                    org.w3c.dom.Node node = (org.w3c.dom.Node) referenceType.getBody();
                    org.w3c.dom.Node childNode = node.getFirstChild();
                    String nodeName = childNode.getNodeName();
                    // The prefix of the request element becomes the upper-cased SERVICE value and
                    // its local name becomes the REQUEST value; the version is fixed at 1.0.0.
                    if (nodeName.contains(":")) {
                        StringBuffer queryURL = new StringBuffer();
                        queryURL.append(url);
                        queryURL.append("?SERVICE=");
                        queryURL.append(nodeName.split(":")[0].toUpperCase());
                        queryURL.append("&VERSION=1.0.0&REQUEST=");
                        queryURL.append(nodeName.split(":")[1]);
                        url = queryURL.toString();
                    }
                    // Every attribute of the first child of the request element is appended as an
                    // upper-cased key with its value unchanged.
                    element = childNode.getFirstChild();
                    NamedNodeMap map = element.getAttributes();
                    StringBuffer queryURL = new StringBuffer();
                    queryURL.append(url);
                    for (int i = 0; i < map.getLength(); i++) {
                        org.w3c.dom.Node thisNode = map.item(i);
                        if (thisNode != null) {
                            queryURL.append("&");
                            queryURL.append(thisNode.getNodeName().toUpperCase());
                            queryURL.append("=");
                            queryURL.append(thisNode.getNodeValue());
                        }
                    }
                    // MAXFEATURES=1 limits the response to one feature, matching the single
                    // geometry this method returns.
                    queryURL.append("&MAXFEATURES=1");
                    url = queryURL.toString();

                }
                // For a GET reference, the href is fetched as given with the reference's own
                // method.
                Geometry[] geoArr = fetchGeometries(url, method, false, isMultipoints);

                if (geoArr != null && geoArr.length > 0) {
                    geometry = geoArr[0];
                }

            }
        }

        return geometry;
    }

    /**
     * Like setGeometry but returns every geometry: inline GML yields one geometry per coordinate
     * node, and a reference yields one per feature. When a reference is set, its result is
     * returned and any inline results are dropped.
     */
    public static Geometry[] setGeometrys(InputType input) throws OGCException {
        List<Geometry> geometryList = new ArrayList<Geometry>();
        //解析文本中的坐标
        if (input.isSetData() && input.getData().isSetLiteralData()) {
            String value = input.getData().getLiteralData().getValue();
            if (!value.isEmpty()) {
                //常规方法解析wfs
                Document doc = XMLTool.parse(value, false);

                if (null != doc) {
                    NodeList posList = doc.getElementsByTagName(GML_POSLIST);
                    // gml:posList elements are preferred; gml:coordinates elements are used only
                    // when no posList exists.
                    if (posList == null || posList.getLength() <= 0) {
                        //解析 coordinates
                        posList = doc.getElementsByTagName(GML_COORDINATES);
                    }
                    if (null != posList) {
                        for (int i = 0; i < posList.getLength(); i++) {
                            // Each coordinate node is decoded from its parent's whole child list
                            // with isMultipoints true, so the geometry's type is taken from that
                            // parent's element name.
                            Geometry geometry = decodeGeometry(posList.item(i).getParentNode().getChildNodes(), true);
                            geometryList.add(geometry);
                        }
                    }
                }
            }
        }
        // 检查是否是 reference 的方式解析字符
        if (input.isSetReference()) {
            String url = null;
            String method = DEFAULT_METHOD;
            InputReferenceType referenceType = input.getReference();
            if (referenceType != null) {
                url = referenceType.getHref();
                method = referenceType.getMethod(); // post或者get

                // A missing or empty method falls back to GET.
                if (method == null || method.isEmpty()) {
                    method = DEFAULT_METHOD;
                }

                //url即是某一个不确定的地理信息空间服务请求，对url的get请求会返回一个遵循WFS
                //规范的xml文档,getfeature请求操作
                return fetchGeometries(url, method, true, false);
            }
        }
        // An empty array, never null, when there is neither usable literal data nor a reference.
        return geometryList.toArray(new Geometry[geometryList.size()]);
    }


    /**
     * Decodes GML coordinate text from a list of coordinates or posList nodes into one single-part
     * geometry; returns null when the list is empty or its first node has no children.
     */
    public static Geometry decodeGeometry(NodeList posListNode, boolean isMultipoints) {
        Geometry geo = new Geometry();
        //初始化为单部分的面
        geo.parts = new int[1];
        // REGION is the default; the name of the first node's parent may change it to LINE or
        // POINT below.
        geo.type = GeometryType.REGION;

        List<Point2D> points = new ArrayList<>();

        int length = 0;

        Point2D temp = null;

        if (posListNode.getLength() > 0) {
            if (posListNode.item(0).getChildNodes().getLength() > 0) {
                // The parent's lower-cased name decides the type: a name containing "line" but not
                // "linearring" (a LineString) gives LINE, one containing "point" gives POINT, and
                // a LinearRing or Polygon parent keeps REGION.
                if (!posListNode.item(0).getParentNode().getNodeName().toLowerCase().trim().contains("linearring")
                        && posListNode.item(0).getParentNode().getNodeName().toLowerCase().trim().contains("line")) {
                    geo.type = GeometryType.LINE;
                } else if (posListNode.item(0).getParentNode().getNodeName().toLowerCase().trim().contains("point")) {
                    geo.type = GeometryType.POINT;
                }
                for (int i = 0; i < posListNode.getLength(); i++) {

                    // Only the first child of each node is read as the coordinate text; blank text
                    // skips the node.
                    String coords = posListNode.item(i).getChildNodes().item(0).getNodeValue();

                    if (null == coords || coords.trim().isEmpty() || coords.trim().equalsIgnoreCase("\n")) {
                        continue;
                    }

                    coords = coords.trim();

                    boolean containsComma = false;
                    // Whether the text contains a comma selects the format for the whole node:
                    // comma-joined pairs such as "1,2 3,4" or flat space-separated values such as
                    // "1 2 3 4". Both give the points (1,2) and (3,4).
                    if (coords.contains(",")) {
                        containsComma = true;
                    }

                    String[] xy = coords.split(" ");
                    double x = 0;
                    double y = 0;

                    int j = 0;
                    while (j < xy.length) {
                        // Repeated spaces leave empty tokens after split(" "), and these are
                        // skipped.
                        while (xy[j].trim().isEmpty()) {
                            j++;
                        }
                        if (containsComma) {
                            // In comma mode a token without a comma is skipped, and only the first
                            // two parts of a token are used, so "1,2,5" gives (1,2).
                            if (xy[j].trim().indexOf(',') != -1) {
                                String[] strings = xy[j++].trim().split(",");
                                x = Double.parseDouble(strings[0]);
                                y = Double.parseDouble(strings[1]);
                            } else {
                                j++;
                                continue;
                            }
                        } else {
                            //取x
                            x = Double.parseDouble(xy[j++]);

                            // In flat mode values are read in x, y order; a trailing lone x ends
                            // the node without adding a point, so "1 2 3" gives only (1,2).
                            if (j >= xy.length) {
                                //只有x没有y时结束
                                break;
                            }
                            //取y
                            while (xy[j].trim().isEmpty()) {
                                j++;
                            }
                            y = Double.parseDouble(xy[j++]);
                        }
                        temp = new Point2D(x, y);
                        points.add(temp);
                    }


                    // Without isMultipoints, only the first non-blank node is decoded.
                    if (!isMultipoints) {
                        break;
                    }
                }
                length = points.size();

                // All points go into one part, so parts[0] equals the total point count across
                // every node read.
                geo.parts[0] = length;
                geo.points = points.toArray(new Point2D[points.size()]);
                return geo;
            } else {
                return null;
            }
        }
        return null;
    }

    /*
     * 从getfeature返回的xml内容中提取几何对象
     */
    private static Geometry[] fetchGeometries(String startURL, String method, boolean isPoint, boolean isMultipoints) throws OGCException {
        // Fetches a URL, parses the returned GML and decodes geometries in one of three modes:
        // isPoint adds one geometry per feature, isMultipoints merges the points of all features
        // into one POINT geometry, and otherwise the first decoded feature is returned alone.
        // Parser and I/O failures give an empty array, and an OGCException is thrown for inputs
        // that cannot form a multipoint.
        String url = null;

        List<Geometry> geometryList = new ArrayList<Geometry>();
        try {
            if (startURL != null && startURL.length() > 0) {
                InputStream inputStream = null;
                url = startURL;
                boolean isWFSFile = false;
                // A URL ending in .xml is parsed first: a wfs:Reference element redirects the
                // fetch to the URL in its text, while a file without one is fetched as it is and
                // its coordinate nodes are decoded directly below.
                if (startURL.endsWith(".xml")) {
                    org.w3c.dom.Node node = XMLTool.newDocumentBuilderFactory(false).newDocumentBuilder().parse(startURL)
                            .getElementsByTagName("wfs:Reference").item(0);
                    if (null != node) {
                        url = node.getChildNodes().item(0).getNodeValue();
                    } else {
                        isWFSFile = true;
                    }
                }
                // The response body is read from the ENTITY entry of the result map; a null stream
                // leaves the result empty.
                inputStream = (InputStream) OGCDucumentUtil.sendRequestByHttpURLConnection(url, method).get(ENTITY);

                if (inputStream != null) {
                    Document document = XMLTool.parse(inputStream);
                    if (document == null) {
                        // An unparseable response gives an empty array rather than an exception.
                        return new Geometry[0];
                    } else {
                        if (isWFSFile) {
                            NodeList posListNodes = document.getElementsByTagName(GML_POSLIST);
                            if (posListNodes == null || posListNodes.getLength() <= 0) {
                                //解析 coordinates
                                posListNodes = document.getElementsByTagName(GML_COORDINATES);
                            }

                            if (null != posListNodes) {
                                for (int i = 0; i < posListNodes.getLength(); i++) {
                                    org.w3c.dom.Node coordNode = posListNodes.item(i);
                                    // Each coordinate node is decoded along with all same-named
                                    // elements under its parent; with isMultipoints they are
                                    // merged into one geometry, otherwise only the first is read.
                                    Geometry geometry = decodeGeometry(((org.w3c.dom.Element) coordNode.getParentNode()).getElementsByTagName(coordNode.getNodeName()), isMultipoints);
                                    geometryList.add(geometry);
                                }
                            }
                        }

                        NodeList featureList = document.getElementsByTagName("gml:featureMember");
                        if (featureList.getLength() > 0) {
                            List<Point2D> pointArrList = new ArrayList<>();
                            Geometry geo = new Geometry();

                            // A multipoint needs more than one feature, so a single featureMember
                            // with isMultipoints is rejected as an invalid parameter.
                            if (featureList.getLength() == 1 && isMultipoints) {
                                throw new OGCException(false, wpsResourceManager.getMessage("WPSServlet.ExtractIsWrong", ""), Utils.INVALIDPARAMETER, null);
                            }
                            for (int i = 0; i < featureList.getLength(); i++) {
                                org.w3c.dom.Node firstChild = featureList.item(i).getFirstChild();
                                // Non-element children such as indentation text are skipped, so
                                // the first element child names the feature type.
                                while (firstChild != null && firstChild.getNodeType() != org.w3c.dom.Node.ELEMENT_NODE) {
                                    firstChild = firstChild.getNextSibling();
                                }
                                String childName = firstChild.getNodeName();
                                // The feature element's namespace prefix is reused to find its
                                // geometry property: for a child named "ns:roads" the lookup is
                                // "ns:the_geom", and the i-th match is paired with the i-th
                                // featureMember.
                                String elementName = childName.substring(0, childName.indexOf(':'));
                                NodeList children = document.getElementsByTagName(elementName + ":the_geom");
                                org.w3c.dom.Node node = children.item(i);//第i个the_geom节点
                                // Polygon members cannot be merged into a multipoint, so their
                                // presence together with isMultipoints is rejected.
                                if (document.getElementsByTagName("gml:polygonMember").getLength() != 0 && isMultipoints) {
                                    throw new OGCException(false, wpsResourceManager.getMessage("WPSServlet.ExtractIsWrong", ""), Utils.INVALIDPARAMETER, null);
                                }
                                if (null != node) {
                                    Geometry geometry = decodeGeometry(node);
                                    if (isPoint) {
                                        geometryList.add(geometry);
                                    } else {
                                        if (isMultipoints) {
                                            // The points of all features are collected into one
                                            // POINT geometry with a single parts entry; features
                                            // whose geometry could not be decoded add nothing.
                                            geo.type = GeometryType.POINT;
                                            geo.parts = new int[]{1};
                                            if (geometry != null) {
                                                Collections.addAll(pointArrList, geometry.points);
                                            }
                                        } else {
                                            //非POINT的处理
                                            return new Geometry[]{geometry};
                                        }
                                    }
                                }
                            }
                            // The merged multipoint is added once, after every feature has been
                            // read.
                            if (isMultipoints) {
                                geo.points = pointArrList.toArray(new Point2D[pointArrList.size()]);
                                geometryList.add(geo);
                            }
                        }
                    }
                }
            }
        } catch (ParserConfigurationException e) {
            // Each parser, SAX or I/O failure is reported as an empty array, so callers see no
            // geometry rather than an error.
            return new Geometry[0];
        } catch (SAXException e) {
            return new Geometry[0];
        } catch (IOException e) {
            return new Geometry[0];
        }
        return geometryList.toArray(new Geometry[geometryList.size()]);
    }


    /**
     * Decodes the first recognized GML geometry element among the node's element children, with or
     * without a "gml:" prefix, and returns null when none is recognized.
     */
    public static Geometry decodeGeometry(org.w3c.dom.Node node) {
        NodeList nodeList = node.getChildNodes();
        for (int i = 0; i < nodeList.getLength(); ++i) {
            org.w3c.dom.Node greomNode = nodeList.item(i);
            if (greomNode.getNodeType() == org.w3c.dom.Node.ELEMENT_NODE) {
                String geometryName = greomNode.getNodeName();
                if (!geometryName.isEmpty() && geometryName.toLowerCase().contains(gmlPrefix)) {
                    // The 4 skipped characters are the length of "gml:", so "gml:Polygon" becomes
                    // "Polygon"; names are then matched case-sensitively.
                    geometryName = geometryName.substring(geometryName.indexOf(gmlPrefix) + 4);
                }
                if (!geometryName.isEmpty()) {
                    if (geometryName.equals("MultiPolygon")) {
                        // Polygons are read from outerBoundaryIs/LinearRing only, so inner
                        // boundaries are not read; MultiPoint and Point both go through
                        // decodePoint.
                        return decodePolygon(greomNode, gmlPrefix);
                    } else if (geometryName.equals("Polygon")) {
                        org.w3c.dom.Node boundaryNode = XMLTool.getChildNode(greomNode, gmlPrefix + "outerBoundaryIs");
                        return decodeSinglePart(XMLTool.getChildNode(boundaryNode, gmlPrefix + "LinearRing"), GeometryType.REGION);
                    } else if (geometryName.equals("MultiLineString")) {
                        return decodeLine(greomNode);
                    } else if (geometryName.equals("LineString")) {
                        return decodeSinglePart(greomNode, GeometryType.LINE);
                    } else if (geometryName.equals("MultiPoint") || geometryName.equals("Point")) {
                        return decodePoint(greomNode);
                    }
                }
            }
        }
        return null;
    }

    /**
     * Builds a one-part geometry of the given type whose single parts entry is the number of
     * points read from the first element child of coordinatesParent.
     */
    private static Geometry decodeSinglePart(org.w3c.dom.Node coordinatesParent, GeometryType type) {
        Geometry geometry = new Geometry();
        geometry.type = type;
        List<Point2D> points = new ArrayList<>();
        geometry.parts = new int[]{appendPoints(coordinatesParent, points)};
        geometry.points = points.toArray(new Point2D[points.size()]);
        return geometry;
    }

    /**
     * Always reports a single part of 1, whatever number of points appendPoints reads from the
     * node's first element child.
     */
    public static Geometry decodePoint(org.w3c.dom.Node pointMember) {
        Geometry geometry = new Geometry();
        geometry.type = GeometryType.POINT;
        geometry.parts = new int[]{1};
        List<Point2D> points = new ArrayList<>();
        appendPoints(pointMember, points);
        geometry.points = points.toArray(new Point2D[points.size()]);
        return geometry;
    }

    /**
     * One part per polygonMember: each entry is the point count of that member's outer ring, and
     * the points of all rings are stored back to back. Example: members with 5 and 4 points give
     * parts {5, 4} and 9 points, with the second ring starting at index 5.
     */
    public static Geometry decodePolygon(org.w3c.dom.Node polygonMember, String prefix) {
        org.w3c.dom.Node[] memberNodes = XMLTool.getChildNodes(polygonMember, prefix + "polygonMember");
        Geometry geometry = new Geometry();
        geometry.type = GeometryType.REGION;
        int nPolygons = memberNodes.length;
        geometry.parts = new int[nPolygons];
        List<Point2D> points = new ArrayList<>();
        for (int i = 0; i < nPolygons; i++) {
            //parts保存某个polygonMember中的点数
            org.w3c.dom.Node polygonNode = XMLTool.getChildNode(memberNodes[i], prefix + "Polygon");
            org.w3c.dom.Node boundaryNode = XMLTool.getChildNode(polygonNode, prefix + "outerBoundaryIs");
            org.w3c.dom.Node linearRingNode = XMLTool.getChildNode(boundaryNode, prefix + "LinearRing");
            int size = appendPoints(linearRingNode, points);
            geometry.parts[i] = size;

        }
        geometry.points = points.toArray(new Point2D[points.size()]);
        return geometry;
    }

    /**
     * Works like one polygonMember in decodePolygon, but the boundary and ring are looked up by
     * unprefixed names rather than with the "gml:" prefix.
     */
    public static Geometry decodePolygonSingle(org.w3c.dom.Node polygonNode) {
        Geometry geometry = new Geometry();
        geometry.type = GeometryType.REGION;
        List<Point2D> points = new ArrayList<>();
        org.w3c.dom.Node boundaryNode = XMLTool.getChildNode(polygonNode, "outerBoundaryIs");
        org.w3c.dom.Node linearRingNode = XMLTool.getChildNode(boundaryNode, "LinearRing");
        int size = appendPoints(linearRingNode, points);
        geometry.parts = new int[]{size};
        geometry.points = points.toArray(new Point2D[points.size()]);
        return geometry;
    }

    /**
     * One part per gml:lineStringMember, holding that line's point count, with the points of all
     * lines stored in order; the element names are fixed with the "gml:" prefix.
     */
    public static Geometry decodeLine(org.w3c.dom.Node lines) {
        org.w3c.dom.Node[] memberNodes = XMLTool.getChildNodes(lines, "gml:lineStringMember");
        Geometry geometry = new Geometry();
        geometry.type = GeometryType.LINE;
        int nLines = memberNodes.length;
        geometry.parts = new int[nLines];
        List<Point2D> points = new ArrayList<>();
        for (int i = 0; i < nLines; i++) {
            //parts保存某个 gml:lineStringMember 中的点数
            org.w3c.dom.Node lineStringNode = XMLTool.getChildNode(memberNodes[i], "gml:LineString");
            int size = appendPoints(lineStringNode, points);
            geometry.parts[i] = size;
        }
        geometry.points = points.toArray(new Point2D[points.size()]);
        return geometry;
    }

    /**
     * find the 2D coordinate under the cordinateNode, and fill the result list with all point we found
     *
     * @param cordinateNode
     * @param result
     * @return the number of points found
     */
    private static int appendPoints(org.w3c.dom.Node cordinateNode, List<Point2D> result) {
        // Returns the number of tuples found, which callers store as a part size; nothing is added
        // when the text is empty.
        int nPoints = 0;
        NodeList list = cordinateNode.getChildNodes();
        org.w3c.dom.Node node = null;
        // Picks the first element child, such as gml:coordinates; if no child is an element, node
        // is left at the last child looked at.
        for (int i = 0; i < list.getLength(); i++) {
            node = list.item(i);
            if (node.getNodeType() == org.w3c.dom.Node.ELEMENT_NODE) {
                break;
            }
        }
        String coordinates = XMLTool.getNodeText(node);
        if (coordinates != null && coordinates.length() != 0) {
            // Tuples are separated by runs of whitespace and their values by commas; only x and y
            // are used. "0,0 10,0 10,10" adds three points and returns 3, and a third value in a
            // tuple is ignored.
            String points[] = coordinates.trim().split("\\s+");
            nPoints = points.length;
            for (String point : points) {
                String[] coords = point.split(",");
                result.add(new Point2D(Double.parseDouble(coords[0]), Double.parseDouble(coords[1])));
            }
        }

        return nPoints;
    }

    /**
     * 输出xml文件
     *
     * @param response http的output
     * @param hashMap  getMap传送过来的请求参数
     * @throws OGCException 错误异常
     * @throws IOException  错误异常
     */
    public static void getXML(HttpServletResponse response, Map<String, String> hashMap) throws OGCException, IOException {
        // The same message is used for a path outside the output folder and for a missing file, so
        // the client sees the two cases alike.
        String fileNotFoundMsg = "xml File is not exists!";// 文件不存在时的警告信息
        String file = hashMap.get("FILE");// 文件名
        // An absent or empty FILE parameter writes nothing to the response.
        if (file != null && !file.isEmpty()) {
            StringBuilder stringBuilder = new StringBuilder();
            String getCapFolder = Tool.getIserverHome();
            File fileExists = new File(getCapFolder + "/output/xml/" + file);
            // 文件必须位于输出目录之内
            String outputFolder = new File(getCapFolder + "/output/xml").getCanonicalPath() + File.separator;
            if (!fileExists.getCanonicalPath().startsWith(outputFolder)) {
                throw new OGCException(fileNotFoundMsg);
            }
            if (!fileExists.exists()) {
                throw new OGCException(fileNotFoundMsg);
            }
            String stringResponse;
            try (InputStream fileFrm = new FileInputStream(fileExists)) {
                // The file is read whole as UTF-8, and try-with-resources closes the stream.
                stringBuilder.append(IOUtils.toString(fileFrm, utf8Charset));
                stringResponse = stringBuilder.toString();
            } catch (IOException e) {
                throw new OGCException(e.getMessage(), e);
            }
            // Names ending in "xml" are sent as XML and any other file as JSON, both in UTF-8.
            outputString(response, stringResponse, utf8Charset, file.endsWith("xml") ? MIME_XML : jsonMimeType);
        }
    }

    /**
     * 初始化InterfaceContext实例
     *
     * @param servletContext
     * @return
     */
    public static InterfaceContext initContext(ServletContext servletContext, String serviceUrl, String contextClass, String configPath) throws OGCException {
        InterfaceContext interfaceContext = null;
        try {
            // A null configPath is passed on as null; otherwise it is resolved to a real path
            // within the servlet context.
            String realPathUseWithContext = configPath;
            // 获取配置文件的实际路径
            if (configPath != null) {
                realPathUseWithContext = Tool.getRealPathFromServletContext(servletContext, configPath);
            }
            // The service URL is parsed before the class is loaded, so a malformed URL fails even
            // when contextClass is null.
            URL serviceURL = new URL(serviceUrl);
            // 根据类名来得到InterfaceContext实例
            if (null != contextClass) {
                // contextClass must name an InterfaceContext with a public constructor that takes
                // the config path and the service URL; a null contextClass makes the method return
                // null.
                Class<?> clazz = Class.forName(contextClass);
                if (null != clazz)// 若配置类存在，则通过反射获得其实例
                {
                    interfaceContext = (InterfaceContext) clazz.getConstructor(String.class, URL.class).newInstance(realPathUseWithContext, serviceURL);
                }
            }
        } catch (MalformedURLException e) {
            // Every reflective or URL failure is wrapped in an OGCException that carries the
            // original message and cause.
            throw new OGCException(e.getMessage(), e);
        } catch (ClassNotFoundException e) {
            throw new OGCException(e.getMessage(), e);
        } catch (SecurityException e) {
            throw new OGCException(e.getMessage(), e);
        } catch (NoSuchMethodException e) {
            throw new OGCException(e.getMessage(), e);
        } catch (IllegalArgumentException e) {
            throw new OGCException(e.getMessage(), e);
        } catch (InstantiationException e) {
            throw new OGCException(e.getMessage(), e);
        } catch (IllegalAccessException e) {
            throw new OGCException(e.getMessage(), e);
        } catch (InvocationTargetException e) {
            throw new OGCException(e.getMessage(), e);
        }

        return interfaceContext;
    }

    /**
     * 将字符串类型的响应流通过Http的OutputStream输出到客户端
     *
     * @param response
     * @param str
     * @throws OGCException
     */
    public static void outputString(HttpServletResponse response, String str, String charSet, String contentType) throws OGCException {
        PrintWriter out = null;
        try {
            // A null string writes nothing and leaves the response untouched.
            if (str != null) {
                //以HEAD开头时，其后为图片对应的uri，需要进行重定向操作
                if (str.startsWith(HEAD)) {
                    // Example: "image/png/tiles/1.png" redirects to "/tiles/1.png"; no content
                    // type or body is written in that case.
                    response.sendRedirect(str.substring(HEAD.length()));
                } else {
                    // The content type and charset are set before getWriter is called, because the
                    // Servlet API ignores a charset change made after the writer has been
                    // obtained.
                    setContentType(response, contentType, charSet);
                    out = response.getWriter();
                    out.print(str);
                    out.flush();
                }
            }
        } catch (IOException e) {
            // I/O failures from redirecting or writing are reported with the localized OGC I/O
            // message plus the cause.
            throw new OGCException(Tool.getExceptionMsg(ogcResourceManager.getMessage(OGCResource.IOEXCEPTION.name()), e), e);
        } finally {
            // The writer is closed after output, so nothing more can be written to this response
            // afterwards.
            IOUtils.closeQuietly(out);
        }
    }


    /**
     * The four transport names listed are answered as JSON, matched ignoring case; every other
     * name gets the XML type, and type must be non-null.
     */
    public static String getTypeByName(String type) {
        if (type.equalsIgnoreCase("StopListByKeyWord")
                || type.equalsIgnoreCase("TransferSolutions")
                || type.equalsIgnoreCase("TransferPath")
                || type.equalsIgnoreCase("Path")) {
            return "application/json;charset=utf-8";
        } else {
            return "text/xml;charset=utf-8";
        }
    }


    /**
     * 设置ContentType
     *
     * @param response
     * @param mime
     * @param charSet
     */
    public static void setContentType(HttpServletResponse response, String mime, String charSet) {
        // The charset is set first, and the Content-Type header is then set explicitly to the same
        // mime, so the header holds exactly the given string.
        response.setCharacterEncoding(charSet);
        response.setContentType(mime);
        response.setHeader("Content-Type", mime);
    }

    public static double[] getArrayByInput(String strzValues) {
        String[] strValuess = null;
        double[] zvalues = null;
        // Empty input returns null rather than an empty array. Otherwise values are
        // comma-separated, so "1,2.5" gives {1.0, 2.5}, and a non-numeric entry throws
        // NumberFormatException.
        if (!strzValues.isEmpty()) {
            strValuess = strzValues.trim().split(",");
        }
        if (strValuess != null) {
            zvalues = new double[strValuess.length];
            int i = 0;
            for (String a : strValuess) {

                zvalues[i++] = Double.valueOf(a);
            }
        }
        return zvalues;
    }

    public static int[] getIntArrayByInput(String strzValues) {
        String[] strValuess = null;
        int[] zvalues;
        // Full-width commas are turned into ASCII commas first, so "1，2" gives {1, 2}.
        // Integer.valueOf does not accept spaces, so "1, 2" throws NumberFormatException; empty
        // input gives an empty array.
        if (!strzValues.isEmpty()) {
            //中文逗号分隔
            strValuess = strzValues.replaceAll("，", ",").trim().split(",");
        }
        if (strValuess != null) {
            zvalues = new int[strValuess.length];
            int i = 0;
            for (String a : strValuess) {

                zvalues[i++] = Integer.valueOf(a);
            }
            return zvalues;
        } else {

            return new int[0];
        }
    }

    public static String[] getStringArrayByInput(String strValues) {
        String[] zvalues = new String[0];
        // Empty input gives an empty array. Entries are split on commas and not trimmed, so "a, b"
        // gives "a" and " b".
        if (!strValues.isEmpty()) {
            zvalues = strValues.trim().split(",");
        }
        return zvalues;
    }

    /**
     * Reads the literal data of a WPS input: "value" gives the trimmed value and "uom" gives the
     * unit as stored. Without literal data, or for any other field name, the result is the empty
     * string.
     */
    private static String getInputField(InputType input, String fieldName) {
        String value = "";
        if (input.isSetData()) {
            DataType dataFlag = input.getData();
            if (dataFlag != null && dataFlag.isSetLiteralData()) {
                if (fieldName.equals("value")) {
                    value = dataFlag.getLiteralData().getValue().trim();
                } else if (fieldName.equals("uom")) {
                    value = dataFlag.getLiteralData().getUom();
                }

            }
        }
        return value;
    }

    public static String getValueByInput(InputType input) {
        return getInputField(input, "value");
    }

    public static BufferRadiusUnit getUomByInput(InputType input) throws OGCException {
        String uom = getInputField(input, "uom");
        // METER is the default when the input has no unit. A unit that is present must match a
        // BufferRadiusUnit name ignoring case; otherwise an InvalidParameterValue OGCException
        // naming UOM is thrown.
        BufferRadiusUnit unit = BufferRadiusUnit.METER;

        if (!StringUtils.isEmpty(uom)) {
            try {
                unit = BufferRadiusUnit.valueOf(uom.toUpperCase());
            } catch (Exception e) {
                throw new OGCException(false, wpsResourceManager.getMessage("WPSServlet.Paramter.illegal", "UOM"), INVALIDPARAMETER, null, e);
            }
        }
        return unit;
    }


    public static DataReturnMode getDataReturnMode(String modeStr) {
        // The enum parsers below share one rule: empty text gives the default, and other text is
        // trimmed, upper-cased and must equal a constant name, so "recordset_only" gives
        // RECORDSET_ONLY. An unknown name throws IllegalArgumentException, and null input throws
        // NullPointerException.
        if (!modeStr.isEmpty()) {
            return DataReturnMode.valueOf(modeStr.toUpperCase().trim());
        } else {
            return DataReturnMode.RECORDSET_ONLY;
        }
    }

    public static TransferTactic getTransferTactic(String modeStr) {
        if (!modeStr.isEmpty()) {
            return TransferTactic.valueOf(modeStr.toUpperCase().trim());
        } else {
            return TransferTactic.LESS_TIME;
        }
    }

    public static TransferPreference getTransferPreference(String modeStr) {
        if (!modeStr.isEmpty()) {
            return TransferPreference.valueOf(modeStr.toUpperCase().trim());
        } else {
            return TransferPreference.NONE;
        }
    }

    public static SmoothMethod getSmoothMethod(String modeStr) {
        if (!modeStr.isEmpty()) {
            return SmoothMethod.valueOf(modeStr.toUpperCase().trim());
        } else {
            return SmoothMethod.BSPLINE;
        }
    }

    public static InterpolateType getInterpolateType(String modeStr) {
        if (!modeStr.isEmpty()) {
            return InterpolateType.valueOf(modeStr.toUpperCase().trim());
        } else {
            return InterpolateType.IDW;
        }
    }


    public static boolean getBoolean(String inputStr, boolean defaultValue) {
        boolean returnValue = defaultValue;
        // Boolean.valueOf is true only for "true" in any case, so any other non-empty text, such
        // as "yes" or "1", gives false rather than defaultValue.
        if (!inputStr.isEmpty()) {
            returnValue = Boolean.valueOf(inputStr.toUpperCase().trim());
        }
        return returnValue;
    }

    public static int getInteger(String inputStr, int defaultValue) {
        int returnValue = defaultValue;
        if (!inputStr.isEmpty()) {
            // Non-numeric text throws NumberFormatException instead of falling back to
            // defaultValue; only empty text uses the default, and null input fails at isEmpty.
            // getLong follows the same rule.
            returnValue = Integer.valueOf(inputStr.toUpperCase().trim());
        }
        return returnValue;
    }

    public static long getLong(String inputStr, long defaultValue) {
        long returnValue = defaultValue;
        if (!inputStr.isEmpty()) {
            returnValue = Long.valueOf(inputStr.toUpperCase().trim());
        }
        return returnValue;
    }

    public static double getDouble(String inputStr, double defaultValue) {
        double returnValue = defaultValue;
        // Unlike getInteger and getLong, StringUtils.isEmpty also accepts null, which returns
        // defaultValue.
        if (!StringUtils.isEmpty(inputStr)) {
            returnValue = Double.valueOf(inputStr.toUpperCase().trim());
        }
        return returnValue;

    }

    public static TransferLine[] getTransferLines(String entityText) {
        List<TransferLine> entityArrList = new ArrayList<TransferLine>();
        try {
            // entityText must be a JSON array; each element is taken as text through
            // Tool.safeGetString and decoded into a TransferLine. Any failure, including malformed
            // JSON, becomes an HTTP 400 HttpException, and empty text gives an empty array.
            if ((!entityText.isEmpty())) {
                Decoder jsonDecoder = new JsonDecoder();
                JSONArray jsonArray = new JSONArray(entityText);
                for (int i = 0; i < jsonArray.length(); i++) {
                    entityArrList.add(jsonDecoder.toObject(Tool.safeGetString(jsonArray, i), com.torrerio.services.components.commontypes.TransferLine.class));
                }
            }
        } catch (Exception e) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, e.getMessage(), e);
        }
        return entityArrList.toArray(new TransferLine[entityArrList.size()]);
    }

    /**
     * 获取HttpServletRequest请求中的参数, 获得的是key全部为大写的数据
     *
     * @param request
     * @param servicename
     * @return
     */
    public static Map<String, String> getParameters(HttpServletRequest request, String servicename) {
        // Delegates with supportParams null, so every query parameter is kept in the map.
        return getParameters(request, servicename, null);
    }

    /**
     * 获取HttpServletRequest请求中的参数, 获得的是key全部为大写的数据
     *
     * @param request
     * @param servicename
     * @param supportParams support params, null for support all parameters, empty for do not support any parameters, not empty the
     *                      parameters which must be uppercase
     * @return
     */
    public static Map<String, String> getParameters(HttpServletRequest request, String servicename, List<String> supportParams) {
        // Merges the query string and body into one map: query keys are upper-cased, rejected keys
        // go into QUERYSTRING, the body text goes under ENTITY, and SERVICE and REQUEST are filled
        // in from the body or defaulted for an empty request. Reading the input stream consumes
        // the body, so the caller cannot read it again.
        String inMasterString = null;
        Map<String, String> map = new HashMap<>();
        String queryString = null;
        StringBuilder queryStringBuf = new StringBuilder();
        Charset charset;
        // The charset comes from the URL path segment after the servlet path; an unsupported name
        // throws UnsupportedCharsetException before anything is read.
        String charsetStr = getRequestCharset(request);
        // 先通过get的方式获取参数
        if (request.getQueryString() != null) {
            queryString = request.getQueryString();
            String[] parRest = new String[0];
            boolean decodeParts = false;
            try {
                // The container decodes the query string as ISO-8859-1, so its bytes are recovered
                // and decoded again in the request charset. The literal compared here selects GBK
                // instead and skips the per-part URL decoding.
                if ("forSuperMap".equalsIgnoreCase(charsetStr)) {
                    queryString = new String(queryString.getBytes("iso-8859-1"), "gbk");
                } else {
                    queryString = new String(queryString.getBytes("iso-8859-1"), charsetStr);
                    decodeParts = true;
                }
            } catch (UnsupportedEncodingException e) {
                // An unsupported charset name returns the map without QUERYSTRING or ENTITY.
                return map;
            }
            String[] requestModel = queryString.split("&");
            for (int i = 0, length = requestModel.length; i < length; i++) {
                // 以防键或值为空
                int count = requestModel[i].split("=").length;
                parRest = (requestModel[i].split("="));
                int index = requestModel[i].indexOf('=');
                if (count > 1) {
                    // The value is everything after the first '=', so "FILTER=a=b" keeps "a=b".
                    String value = requestModel[i].substring(index + 1);
                    if (decodeParts) {
                        // Keys and values are URL-decoded as UTF-8 whatever the request charset,
                        // and decoding happens before upper-casing, so "servic%65=wms" is stored
                        // under SERVICE.
                        parRest[0] = URLDecoder.decode(parRest[0], Charset.forName(utf8Charset));
                        value = URLDecoder.decode(value, Charset.forName(utf8Charset));
                    }
                    String key = parRest[0];
                    // Locale.ENGLISH keeps upper-casing independent of the default locale, so "i"
                    // always becomes "I".
                    key = key.toUpperCase(Locale.ENGLISH);
                    // supportParams entries must already be upper-case. Rejected pairs are
                    // appended again with their original-case key and decoded value, for example
                    // "&foo=1".
                    if ((supportParams == null) || supportParams.contains(key)) {
                        map.put(key, value);
                    } else {
                        queryStringBuf.append('&').append(parRest[0]).append('=').append(value);
                    }
                }
            }
        }
        // QUERYSTRING is always added, so a map size of 1 below means no query parameter was
        // accepted and the body set nothing.
        map.put(QUERYSTRING_STR, queryStringBuf.toString());
        if (!"forsupermap".equalsIgnoreCase(charsetStr)) {
            charset = Charset.forName(charsetStr);
        } else {
            // For the special literal, the body is read as UTF-8.
            charsetStr = utf8Charset;
        }
        ServletInputStream servletInputStream = null;
        try {
            servletInputStream = request.getInputStream();
            if (servletInputStream != null) {
                // The whole body is read as text in the request charset; an empty body leaves
                // SERVICE and REQUEST to the defaults below.
                inMasterString = IOUtils.toString(servletInputStream, charsetStr);
                // 获取post请求过来的xml模式的请求参数
                if (!inMasterString.isEmpty() && servicename.equalsIgnoreCase("WPS")) {
                    map.put("SERVICE", servicename);

                    if (inMasterString.contains("Execute")) {
                        // 确定请求的方法名称，进行match
                        map.put("REQUEST", "Execute");
                    }
                }

                if (!inMasterString.isEmpty() && servicename.equalsIgnoreCase("WFS")) {
                    map.put("SERVICE", servicename);

                    if (inMasterString.contains("wfs:Transaction")) {
                        // 确定请求的方法名称，进行match
                        map.put("REQUEST", "Transaction");
                    }
                }
            }
            // A request with no accepted parameters and nothing set from the body is treated as
            // GetCapabilities for servicename; for example, a bare GET with no query gets SERVICE
            // and REQUEST=GetCapabilities.
            if (map.size() == 1) {//只有QUERYSTRING时，默认为GetCapabilities请求
                map.put("SERVICE", servicename);
                map.put("REQUEST", "GetCapabilities");
            }
        } catch (IOException e) {
            // A read failure returns the map without ENTITY.
            return map;
        } finally {
            IOUtils.closeQuietly(servletInputStream);
        }
        // ENTITY holds the raw body text, which is empty when there was no body.
        map.put(ENTITY, inMasterString);
        return map;
    }

    /**
     * Takes the path segment right after the context and servlet path as the charset name.
     * Example: a request URL ending in "/app/rest/gbk/wms" with context "/app" and servlet "/rest"
     * gives "gbk"; a segment equal to "csw", or a URL ending at the servlet path, keeps utf-8.
     */
    private static String getRequestCharset(HttpServletRequest request) {
        String pathToRest = request.getContextPath() + request.getServletPath();
        String requestURI = request.getRequestURL().toString();
        String requestCharset = utf8Charset;// 默认
        int start = requestURI.indexOf(pathToRest) + pathToRest.length() + 1;
        if (start <= requestURI.length()) {
            String temp = requestURI.substring(start);
            if (!"csw".equalsIgnoreCase(temp)) {
                requestCharset = temp.indexOf('/') == -1 ? temp : temp.substring(0, temp.indexOf('/'));
            }
        }
        // Any name the JVM does not support, including an ordinary resource name in that position,
        // aborts the request with UnsupportedCharsetException.
        if (!Charset.isSupported(requestCharset)) {
            throw new UnsupportedCharsetException(requestCharset);
        }
        return requestCharset;
    }

    public static Document string2Document(String xml) throws OGCException {
        Document doc = null;
        try {
            // Any parse failure, including malformed XML, is wrapped in an OGCException carrying
            // the WMTS XML-to-document message.
            doc = XMLTool.newDocumentBuilderFactory(false).newDocumentBuilder()
                    .parse(new InputSource(new StringReader(xml)));
        } catch (Exception e) {
            throw new OGCException(wmtsResourceManager.getMessage(WMTSResource.WMTSRESOURCE_XMLTODOCUMENTERROR), e);
        }
        return doc;
    }


    /**
     * 在点查询中，获取5个像素对应的距离（米）
     *
     * @param param             viewer, viewBounds
     * @param meterPerCoordUnit 1坐标单位表示多少米
     */
    public static double getMaxDistance(MapParameter param, double meterPerCoordUnit) {
        // Converts the configured number of pixels into a distance in metres, using the larger
        // ground span per pixel of the two axes and scaling it by meterPerCoordUnit.
        double factor = maxDistanceFactor;
        double maxDistance;
        int viewerWidth = param.viewer.getWidth();
        int viewerHeight = param.viewer.getHeight();
        double viewBoundsWidth = param.viewBounds.width(); //viewer对应的实际坐标范围的x值
        double viewBoundsHeight = param.viewBounds.height(); //viewer对应的实际坐标范围的y值
        // viewerWidth*boundsHeight > viewerHeight*boundsWidth holds exactly when
        // boundsHeight/viewerHeight is the larger span. Example: an 800x600 viewer over 1600x600
        // bounds gives 480000 < 960000, so 1600/800*5 = 10 units, which is then multiplied by
        // meterPerCoordUnit.
        if (viewerWidth * viewBoundsHeight > viewerHeight * viewBoundsWidth) {
            maxDistance = viewBoundsHeight / viewerHeight * factor;
        } else {
            maxDistance = viewBoundsWidth / viewerWidth * factor;
        }
        return maxDistance * meterPerCoordUnit;
    }

    /**
     * 根据pixelPoint获取对应的地理坐标点
     *
     * @param carPoint
     * @param viewBounds
     * @param viewer
     * @return Point2D
     */
    public static Point2D pointPixelToPoint2D(Point carPoint, Rectangle2D viewBounds, Rectangle viewer) {
        // Returns null when either rectangle is not valid.
        Point2D centerPoint = null;
        if (viewBounds.isValid() && viewer.isValid()) {
            centerPoint = new Point2D();
            // Units per pixel on each axis. Example: bounds (0,0)-(100,50) and a 200x100 viewer
            // give 0.5 on both axes.
            double width = (viewBounds.rightTop.x - viewBounds.leftBottom.x) / ((double) (viewer.rightBottom.x - viewer.leftTop.x));
            double height = (viewBounds.rightTop.y - viewBounds.leftBottom.y) / ((double) (viewer.rightBottom.y - viewer.leftTop.y));
            double X = viewBounds.leftBottom.x + carPoint.x * width;
            // Pixel y grows downward while map y grows upward, so y is flipped against the viewer
            // height; continuing the example, pixel (40,20) maps to (20, 40). Pixel x is used as
            // given, measured from 0.
            double Y = viewBounds.leftBottom.y + (viewer.rightBottom.y - viewer.leftTop.y - carPoint.y) * height;
            centerPoint.x = X;
            centerPoint.y = Y;
        }
        return centerPoint;
    }

    public static void getKeywordsNode(ServiceIdentification servID, Node serviceIdentification) {
        // Null keywords are dropped, and ows:Keywords is written only when at least one keyword
        // remains, so no empty Keywords element appears.
        if (servID.keywords != null) {
            List<String> keywords = new ArrayList<>();
            for (String keyword : servID.keywords) {
                if (keyword != null) {
                    keywords.add(keyword);
                }
            }
            if (keywords.size() != 0) {
                Node keywordsNode = XMLWriter.writeChildNode(serviceIdentification, "ows:Keywords");
                String[] keywordsArr = new String[keywords.size()];
                keywords.toArray(keywordsArr);
                // One ows:Keyword child is written per remaining keyword, in input order.
                XMLWriter.writeChildNodes(keywordsNode, "ows:Keyword", keywordsArr);
            }
        }
    }


}
