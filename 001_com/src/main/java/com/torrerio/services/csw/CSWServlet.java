/*
 * Serves CSW catalogue requests over HTTP, accepting key-value query parameters or an XML request
 * body, and writes every answer as UTF-8 XML. Each call to service builds a parameter map and
 * parses any body into a DOM document. It takes SERVICE, REQUEST and VERSION from the body root or
 * the parameters, checks them with a per-version checker, and dispatches on RequestType to the
 * shared CSW object, whose result a per-version CSWXMLEncoder encodes. Encoders and checkers are
 * loaded once from the CSWConfig bundle, keyed by version, with 2.0.2 as the fallback. The CSW
 * object is cached in the servlet context, and a read-write lock lets record reads run together
 * while harvest and transaction run alone.
 */
package com.torrerio.services.csw;

import com.torrerio.services.OGCException;
import com.torrerio.services.csw.impl.DescribeRecordByGet;
import com.torrerio.services.csw.impl.DescribeRecordByPOST;
import com.torrerio.services.csw.impl.GenerateRecordsByGET;
import com.torrerio.services.csw.impl.GenerateRecordsByPOST;
import com.torrerio.services.interfaces.Protocol;
import com.torrerio.services.ogc.SchemaTool;
import com.torrerio.services.resource.OGCResource;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.Tool;
import com.torrerio.services.util.XMLTool;
import com.torrerio.services.utils.JAXBTools;
import com.torrerio.services.utils.Utils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.bind.JAXBException;

import net.opengis.cat.csw.v_2_0_2.CapabilitiesType;
import net.opengis.cat.csw.v_2_0_2.DescribeRecordResponseType;
import net.opengis.cat.csw.v_2_0_2.DescribeRecordType;
import net.opengis.cat.csw.v_2_0_2.ElementSetNameType;
import net.opengis.cat.csw.v_2_0_2.ElementSetType;
import net.opengis.cat.csw.v_2_0_2.GetCapabilitiesType;
import net.opengis.cat.csw.v_2_0_2.GetDomainType;
import net.opengis.cat.csw.v_2_0_2.GetRecordByIdResponseType;
import net.opengis.cat.csw.v_2_0_2.GetRecordByIdType;
import net.opengis.cat.csw.v_2_0_2.HarvestResponseType;
import net.opengis.cat.csw.v_2_0_2.HarvestType;
import net.opengis.cat.csw.v_2_0_2.TransactionResponseType;
import net.opengis.ows.v_1_0_0.AcceptVersionsType;
import net.opengis.ows.v_1_0_0.ExceptionReport;
import net.opengis.ows.v_1_0_0.SectionsType;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.cal10n.LocLogger;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * Servlet类.
 * <pre>
 * 处理CSW服务的请求.
 * </pre>
 * 
 */
@Protocol(names = {"CSW"})
public class CSWServlet extends HttpServlet {
    // 请求属性中保存的动态路径的键
    public static final String BASE_URI_KEY = "com.torrerio.server.host.webapp.baseuri";
    private static final long serialVersionUID = -8948575622848043792L;
    // Every response, normal or error, is declared and written with this charset, and the request
    // body is decoded with it too.
    private static final String DEFAULT_CHARSET = "utf-8";
    private static final String MIME_XML = "text/xml;charset=" + DEFAULT_CHARSET;

    // 字符串常量相关
    private static final String REQUEST_PARAM_VERSION = "VERSION";
    // These three keys are also the keys of the map handed to the request checker in service.
    private static final String REQUEST_PARAM_SERVICE = "SERVICE";
    private static final String REQUEST_PARAM_REQUEST = "REQUEST";

    // 最新版本号
    private static final String HIGHEST_VERSION = "2.0.2";

    // CSW字符串
    private static final String CSW_STR = "CSW";
    
    // sections
    private static final String SECTIONS = "SECTIONS";


    private static final LocLogger locLogger = LogUtil.getLocLogger(CSWServlet.class);
    // Used only to word the warning logged when an exception report itself cannot be written.
    private static final ResourceManager ogcResource;
    private static final ResourceManager cswResource;

    // 按版本号存放encoder
    private Map<String, CSWXMLEncoder> encoderMap = new HashMap<String, CSWXMLEncoder>();
    // Like encoderMap, this is filled only in the constructor and keyed by each checker's
    // getVersion(). service looks up the request's version here and falls back to the 2.0.2 entry
    // when nothing matches.
    private Map<String, CSWRequestChecker> requestCheckerMap = new HashMap<String, CSWRequestChecker>();

    // XML Schema 缓存
    private SchemaTool xsdCache = new SchemaTool("schemas");
    // 区分不同接口
    private String cswID;
    // JAXB
    private JAXBTools jaxbTools = new JAXBTools();
    // 供对数据库进行读写锁操作
    private ReentrantReadWriteLock lock = new ReentrantReadWriteLock();

    static {
        // Both resource managers are built once, when the class loads, and only supply message
        // text.
        ogcResource = new ResourceManager(OGCResource.class);
        cswResource = new ResourceManager("com.torrerio.services.csw.CSWResource");
    }

    // Each instance draws its own random cswID, so the CSW object it caches in the servlet context
    // is kept under a key of its own. Both config keys are read with getString, which throws
    // MissingResourceException when a key is absent, so the bundle must define xmlEncoders and
    // requestCheckers even when they are empty.
    public CSWServlet() {
        this.cswID = String.valueOf(Tool.getRandom());
        // 读取配置文件，加载encoder
        ResourceBundle bundleCSW = ResourceBundle.getBundle("com.torrerio.services.csw.CSWConfig");
        // 解析文件名
        String xmlEncoders = bundleCSW.getString("xmlEncoders");
        if (StringUtils.isNotEmpty(xmlEncoders)) {
            // Class names are separated by ';' and each needs a public no-argument constructor,
            // because newInstance is used. When two classes report the same version, the later one
            // in the list replaces the earlier one in the map.
            String[] xmlEncoderNames = xmlEncoders.split(";");
            for (String encodeName : xmlEncoderNames) {
                try {
                    CSWXMLEncoder loadEncoder = (CSWXMLEncoder) Class.forName(encodeName).newInstance();
                    encoderMap.put(loadEncoder.getVersion(), loadEncoder);
                } catch (ClassNotFoundException e) {
                    LogUtil.logException(locLogger, e);
                    locLogger.warn(cswResource.getMessage("CSWServlet.classNotFound.xmlEncoder", encodeName));
                } catch (InstantiationException e) {
                    LogUtil.logException(locLogger, e);
                    locLogger.warn(cswResource.getMessage("CSWServlet.instantiationError.xmlEncoder", encodeName));
                } catch (IllegalAccessException e) {
                    locLogger.warn(e.getMessage(), e);
                }

            }
        }
        // 加载请求检验器
        String requestCheckers = bundleCSW.getString("requestCheckers");
        if (StringUtils.isNotEmpty(requestCheckers)) {
            String[] requestCheckerNames = requestCheckers.split(";");
            // Same rules as for the encoders: ';' separated names, later duplicates of a version
            // win, and load failures are only logged.
            for (String requestCheckerName : requestCheckerNames) {
                try {
                    CSWRequestChecker loadRequestChecker = (CSWRequestChecker) Class
                            .forName(requestCheckerName).newInstance();
                    requestCheckerMap.put(loadRequestChecker.getVersion(),
                            loadRequestChecker);
                } catch (ClassNotFoundException e) {
                    LogUtil.logException(locLogger, e);
                    locLogger.warn(cswResource.getMessage("CSWServlet.classNotFound.requestChecker",
                            requestCheckerName));
                } catch (InstantiationException e) {
                    LogUtil.logException(locLogger, e);
                    locLogger.warn(cswResource.getMessage("CSWServlet.instantiationError.requestChecker",
                            requestCheckerName));
                } catch (IllegalAccessException e) {
                    locLogger.warn(e.getMessage(), e);
                }
            }
        }

    }

    /**
     * 描述 根据请求的版本号获取encoder，找不到时使用最高版本的encoder
     * 
     * @param parameters
     * @return
     */
    private CSWXMLEncoder getCSWXMLEncoder(Map<String, String> parameters) {
        // The version comes only from the VERSION query parameter, not from the XML body. A POST
        // whose version sits only in its root attribute therefore gets the 2.0.2 encoder, as does
        // VERSION=2.0.0 when no encoder reports that version.
        CSWXMLEncoder encoder;
        String version = parameters.get(REQUEST_PARAM_VERSION);
        CSWXMLEncoder cswxmlEncoder = encoderMap.get(version);
        if (cswxmlEncoder == null) {
            encoder = encoderMap.get(HIGHEST_VERSION);
        } else {
            encoder = cswxmlEncoder;
        }
        return encoder;
    }

    // Overrides service itself, so GET, POST and every other HTTP method take this same path.
    public void service(HttpServletRequest request, HttpServletResponse response) {
        locLogger.debug("RemotePort:" + request.getRemotePort());

        CSW csw;
        Map<String, String> parameters;
        String url = request.getRequestURL().toString();
        // 遵循OGC,参数名不区分大小写,对参数的存储亦如此 request_param
        parameters = Utils.getParameters(request, CSW_STR);
        response.setContentType(MIME_XML);
        // The request URL is passed on every call so that the cached CSW's providerURL follows the
        // URL of the latest request.
        csw = this.initializeCSW(url);
        if (csw == null) {
            locLogger.warn(cswResource.getMessage("CSWServlet.initialize.DefaultCSW.fail"));
            // Without a CSW object the request ends here with an empty body and no exception
            // report.
            return;
        }
        String serviceName;
        String requestName;
        String versionName;
        //获取requestEntity 以备用，不同属性的请求获取
        Document requestEntity = this.getRequestEntity(request, parameters);
        try {
            //检验和获取SERVICE 请求中的SERVICE 和 REQUEST版本
            serviceName = this.getRequest(parameters, requestEntity, REQUEST_PARAM_SERVICE);
            requestName = this.getRequest(parameters, requestEntity, REQUEST_PARAM_REQUEST);
            versionName = this.getRequest(parameters, requestEntity, REQUEST_PARAM_VERSION);
            // Only when all three values are blank does the request default to a 2.0.2
            // GetCapabilities. If any one is given, the others stay as found and go to the checker
            // unchanged.
            if (StringUtils.isBlank(serviceName) && StringUtils.isBlank(requestName) && StringUtils.isBlank(versionName)) {
                serviceName = CSW_STR;
                requestName = "getCapabilities";
                versionName = HIGHEST_VERSION;
            }
            //根据不同的版本号获取不同的checker
            CSWRequestChecker requestChecker = requestCheckerMap.get(versionName);
            if (requestChecker == null) {
                requestChecker = requestCheckerMap.get(HIGHEST_VERSION);
            }
            // 参数向map中存放
            Map<String, String> checkerMap = new HashMap<String, String>();
            checkerMap.put(REQUEST_PARAM_SERVICE, serviceName);
            checkerMap.put(REQUEST_PARAM_REQUEST, requestName);
            checkerMap.put(REQUEST_PARAM_VERSION, versionName);
            // 检查
            requestChecker.checkRequest(checkerMap);
            // 检查完成
            // 请求的类型
            RequestType requestType = this.parseType(requestName);
            // 获取baseURL
            String contextPath = request.getContextPath();
            String baseUrl = null;
            //解析URL，确定host,port,protocol
            String host = "";
            int port = 8090;
            String protocol = "";
            try {
                URL needUrl = new URL(url);
                host = needUrl.getHost();
                // An absent port (-1) is replaced by the scheme default, so a plain http URL
                // yields 80 and the base URL always carries an explicit port.
                port = needUrl.getPort() == -1 ? needUrl.getDefaultPort() : needUrl.getPort();
                protocol = needUrl.getProtocol();
                String basePath = needUrl.getProtocol();
            } catch (MalformedURLException e) {
                // 当URL的协议不被Java支持时，取下属处理
                int mark = -1;
                if ((mark = url.indexOf("https://", 8)) == -1) {
                    mark = url.indexOf("http://", 7);
                }
                if (mark != -1) {
                    String basePath = url.substring(0, mark);
                    host = basePath;
                }
            }
            // dynamic method
            String dynamicPath = (String) request.getAttribute(BASE_URI_KEY);
            // With protocol http, host h, port 80, context path /ctx and dynamicPath /d, the
            // pieces join as http, ://, h, :80, /ctx, /d and a final slash. When the URL did not
            // parse, the protocol is empty and only the host prefix is used, without any port.
            if (StringUtils.isEmpty(protocol)) {
                baseUrl = host + contextPath + dynamicPath + "/";
            } else {
                baseUrl = protocol + "://" + host + ":" + port + contextPath + dynamicPath
                        + "/";

            }
            String returnString = null;
            // 初始化encoder
            CSWXMLEncoder cswxmlEncoder = getCSWXMLEncoder(parameters);
            cswxmlEncoder.setWriter(response.getWriter());
            switch (requestType) {
                case GETSCHEMA:
                    String file = parameters.get("FILE");
                    //通过本地路劲实现
                    String outputString = xsdCache.getSchemaContent(file, url + "?request=getschema&file=");
                    // 直接输出
                    Utils.outputString(response, outputString, DEFAULT_CHARSET, MIME_XML);
                    break;
                case GETXML:
                    this.getXML(csw, response, parameters);
                    break;
                case DESCRIBERECORD:
                    DescribeRecord describeRecord;
                    // 根据不同的Method 进行处理
                    if (requestEntity != null) {
                        describeRecord = new DescribeRecordByPOST(requestEntity);
                    } else {
                        describeRecord = new DescribeRecordByGet(parameters);
                    }
                    DescribeRecordType describeRecordType = describeRecord.getDescribeRecordType();
                    DescribeRecordResponseType describeRecordResponseType = csw
                            .describeRecord(describeRecordType);
                    returnString = cswxmlEncoder.encode(describeRecordResponseType);
                    break;
                case GETCAPABILITIES:
                    GetCapabilitiesType getCapabilitiesType = new GetCapabilitiesType();
                    String acceptVersions = parameters.get("ACCEPTVERSIONS");
                    if (StringUtils.isNotBlank(acceptVersions)) {
                        // 解析以 ，  分隔的 versions
                        String[] versionsSplit = acceptVersions.split(",");
                        AcceptVersionsType versionsType = new AcceptVersionsType();
                        List<String> versionList = Arrays.asList(versionsSplit);
                        versionsType.setVersion(versionList);
                        getCapabilitiesType.setAcceptVersions(versionsType);
                    }
                    // 设置 sections
                    if(parameters.containsKey(SECTIONS) && StringUtils.isBlank(parameters.get(SECTIONS))){
                    	parameters.put(SECTIONS, "filter_capabilities");
                    }
                    String sectionsStr = parameters.get(SECTIONS);
                    if (StringUtils.isNotBlank(sectionsStr)) {
                    	String[] sections = sectionsStr.split(",");
                    	SectionsType sectionsType = new SectionsType();
                		List<String> sectionList = Arrays.asList(sections);
                		sectionsType.setSection(sectionList);
                		getCapabilitiesType.setSections(sectionsType);
                    }
                    CapabilitiesType capabilitiesType = csw.getCapabilities(getCapabilitiesType);
                    returnString = cswxmlEncoder.encode(capabilitiesType);
                    break;
                case GETRECORDS:
                    //在这里对数据库资源进行读写锁操作
                    lock.readLock().lock();
                    try {
                        GenerateRecords generateRecords = null;
                        if (requestEntity != null) {
                            generateRecords = new GenerateRecordsByPOST(requestEntity);
                        } else {
                            generateRecords = new GenerateRecordsByGET(parameters);
                        }
                        // set baseUrl
                        generateRecords.setAddress(baseUrl);
                        generateRecords.init();
                        GetRecordsResult result = generateRecords.execute();
                        // 输出
                        returnString = cswxmlEncoder.encode(result);
                    } finally {
                        lock.readLock().unlock();
                    }
                    break;
                case GETRECORDBYID:
                    // 包括GET和POST 上的GetRecordById 操作
                    lock.readLock().lock();
                    try {
                        GetRecordByIdType recordByIdType = this.getRecordByIdParameter(
                                requestEntity, parameters);
                        // 验证recordByIdType自身必备条件
                        if (recordByIdType.isSetId()) {
                            GetRecordByIdResponseType recordByIdResponseType = csw.getRecordById(
                                    recordByIdType, baseUrl);
                            returnString = cswxmlEncoder.encode(recordByIdResponseType);
                        }
                    } finally {
                        lock.readLock().unlock();
                    }
                    break;
                case SEARCH:
                    lock.readLock().lock();
                    try {
                        String recordId = parameters.get("ID");
                        String METADATATYPE = parameters.get("TYPE");
                        // A missing or empty TYPE falls back to iso19139. ID is passed on as
                        // found, even when it is null.
                        if (null == METADATATYPE || METADATATYPE.isEmpty()) {
                            METADATATYPE = "iso19139";
                        }
                        GenerateRecordById generateRecordById = new GenerateRecordById();
                        returnString = generateRecordById.search(recordId, METADATATYPE, baseUrl);
                    } finally {
                        lock.readLock().unlock();
                    }
                    break;
                case GETDOMAIN:
                    // 处理
                    GetDomainType getDomainType = new GetDomainType();
                    // Both names come straight from the query parameters, and this branch never
                    // reads the request body.
                    getDomainType.setPropertyName(parameters.get("PROPERTYNAME"));
                    getDomainType.setParameterName(parameters.get("PARAMETERNAME"));
                    net.opengis.cat.csw.v_2_0_2.GetDomainResponseType getDomainResponseType = csw
                            .getDomain(getDomainType);
                    returnString = cswxmlEncoder.encode(getDomainResponseType);
                    break;
                case HARVEST:
                    //在这里对数据库资源进行写操作
                    lock.writeLock().lock();
                    try {
                        HarvestType harvestType = new HarvestType();
                        String source = parameters.get("SOURCE");
                        String resourceType = parameters.get("RESOURCETYPE");
                        String resourceFormat = parameters.get("RESOURCEFORMAT");
                        //填充
                        harvestType.setSource(source);
                        harvestType.setResourceType(resourceType);
                        harvestType.setResourceFormat(resourceFormat);
                        HarvestResponseType harvestResponseType = csw.harvest(harvestType);
                        returnString = cswxmlEncoder.encode(harvestResponseType);
                    } finally {
                        lock.writeLock().unlock();

                    }
                    break;
                case TRANSACTION:
                    lock.writeLock().lock();
                    try {
                        // A transaction needs an XML body; without one, nothing is written.
                        // METADATATYPE is passed on as found, possibly null.
                        if (requestEntity != null) {
                            String metadataType = parameters.get("METADATATYPE");
                            TransactionResponseType transactionResponseType = csw.transaction(
                                    requestEntity, metadataType);
                            returnString = cswxmlEncoder.encode(transactionResponseType);
                        }
                    } finally {
                        lock.writeLock().unlock();
                    }
                    break;
                default:
                    break;
            }
            // Branches that wrote directly or produced nothing leave returnString null, so no
            // second write happens.
            if (returnString != null) {
                // 直接输出
                Utils.outputString(response, returnString, DEFAULT_CHARSET, MIME_XML);
            }
        } catch (IOException e) {
            // IOException and JAXBException become OGCExceptions with code NoApplicableCode and an
            // empty locator, so every caught failure reaches the client as the same kind of
            // exception report.
            outputErrorException(response, csw, new OGCException(false, e.getMessage(),
                    "NoApplicableCode", "", e), parameters);

        } catch (JAXBException e) {
            outputErrorException(response, csw, new OGCException(false, e.getMessage(),
                    "NoApplicableCode", "", e), parameters);

        } catch (OGCException e) {
            outputErrorException(response, csw, e, parameters);
        }

    }

    /**
     * 根据处理的URL获取保存在web应用中的{@link DefaultCSW}如果不存在则首次初始化
     * <pre>
     * 注：从web应用中获取{@link DefaultCSW}对应的GenerateCapabilities中的信息不能完全反应实际指向的URL，
     *     因此需要根据实际的URL动态设置{@link DefaultCSW}
     * </pre>
     * 
     * @param url
     *            欲处理的URL
     * @return 返回{@link DefaultCSW}的实例
     * @see DefaultCSW
     */
    private CSW initializeCSW(String url) {
        // The CSW lives in the servlet context under cswID + "CSW". On reuse, only providerURL is
        // overwritten. When DefaultCSW cannot be created, the error is logged and null is
        // returned, which makes service stop.
        CSW tempcsw = this.getAttribute(CSW_STR, CSW.class);
        if (tempcsw != null) {
            DefaultCSW _tempCSW = (DefaultCSW) tempcsw;
            // The cast holds because this method only ever stores DefaultCSW instances under this
            // key. All concurrent requests share this one object and its providerURL.
            _tempCSW.generateCapabilities.providerURL = url;
        } else {
            try {
                tempcsw = new DefaultCSW(new GenerateCapabilities(url));
            } catch (OGCException e) {
                locLogger.error(e.getMessage(), e);
            }
            this.setAttribute(CSW_STR, tempcsw);
        }
        return tempcsw;
    }

    /**
     * 设置属性
     * 
     * @param servletName
     *            Servlet名称
     * @param info
     *            属性值
     */
    private void setAttribute(String servletName, Object info) {
        // Prefixing with cswID keeps the keys of separate servlet instances apart in the shared
        // context.
        this.getServletContext().setAttribute(this.cswID + servletName, info);
    }

    /**
     * 获取属性
     * 
     * @param servletName
     *            Servlet名称
     * @param infoClass
     *            属性对应的类
     * @return 返回具体的属性值
     */
    private <T> T getAttribute(String servletName, Class<T> infoClass) {
        // Class.cast returns null for a missing attribute and throws ClassCastException when the
        // stored object has another type.
        return infoClass.cast(this.getServletContext().getAttribute(this.cswID + servletName));
    }

    /**
     * 描述 根据输入的XML或请求参数解析出对应的GetRecordById对象<br>
     * 不能用于GetCapabilities POST请求
     * 
     * @param requestEntity
     * @return
     * @throws OGCException
     */
    private GetRecordByIdType getRecordByIdParameter(Document requestEntity,
            Map<String, String> parameters) throws OGCException {

        // A body takes priority: it is serialised back to text and unmarshalled as a csw
        // GetRecordById, and none of the key-value checks below apply to it. getBytes() here uses
        // the platform default charset.
        GetRecordByIdType recordById = null;
        if (requestEntity != null) {
            String requestXMLInfo = XMLTool.toXML(requestEntity);
            ByteArrayInputStream input = new ByteArrayInputStream(requestXMLInfo.getBytes());
            try {
                recordById = (GetRecordByIdType) jaxbTools
                        .unMarshal(input, "csw");
            } catch (JAXBException e) {
                locLogger.error(e.getMessage(), e.getCause());
                // JAXB failures are logged and rethrown as NoApplicableCode, so service turns them
                // into an exception report.
                throw new OGCException(false, e.getMessage(), "NoApplicableCode", "", e);
            }
            return recordById;
        }
        // 不包含xml文本时从请求参数中获取
        String ids = parameters.get("ID");
        // Without a body, ID is mandatory: a missing or blank value raises MissingParameterValue
        // with locator ID.
        if (StringUtils.isBlank(ids)) {
            throw new OGCException(false, cswResource.getMessage("CSWService.MissingParameterValue"),
                    "MissingParameterValue", "ID");
        }
        // 输出格式OUTPUTFORMAT
        String outputFormat = parameters.get("OUTPUTFORMAT");

        String[] outputFormatArray = new String[]{"application/xml", "text/xml"};
        // OUTPUTFORMAT may be absent. If given, it must equal application/xml or text/xml exactly,
        // case included; otherwise InvalidParameterValue is raised with locator OUTPUTFORMAT.
        if (StringUtils.isNotBlank(outputFormat) && !ArrayUtils.contains(outputFormatArray, outputFormat)) {
            throw new OGCException(false, cswResource.getMessage("CSWService.InvalidParameterValue"),
                    "InvalidParameterValue", "OUTPUTFORMAT");

        }
        // 输出schema OUTPUTSCHEMA

        String[] Oshema = new String[]{"http://www.opengis.net/cat/csw/2.0.2",
                "http://www.isotc211.org/2005/gmd"};

        String OUTPUTSCHEMA = parameters.get("OUTPUTSCHEMA");
        // OUTPUTSCHEMA follows the same rule against the two namespace strings, and its value,
        // possibly null, is set on the result as given.
        if (StringUtils.isNotBlank(OUTPUTSCHEMA) && !ArrayUtils.contains(Oshema, OUTPUTSCHEMA)) {
            throw new OGCException(false, cswResource.getMessage("CSWService.InvalidParameterValue"),
                    "InvalidParameterValue", "OUTPUTSCHEMA");
        }

        String ELEMENTSETNAME = parameters.get("ELEMENTSETNAME");
        ElementSetNameType setNameType = new ElementSetNameType();
        // SUMMARY is the default. A missing ELEMENTSETNAME makes toUpperCase throw, and an unknown
        // name makes valueOf throw; both are caught and logged at debug. So brief maps to BRIEF,
        // while xyz stays SUMMARY.
        ElementSetType brief = ElementSetType.SUMMARY;
        // GetRecordByIdType填充
        recordById = new GetRecordByIdType();
        recordById.setOutputSchema(OUTPUTSCHEMA);
        // ElementSetType
        try {
            brief = Enum.valueOf(ElementSetType.class, ELEMENTSETNAME.toUpperCase());
        } catch (Exception e) {
            locLogger.debug(e.getMessage(), e.getCause());
        }
        setNameType.setValue(brief);
        recordById.setElementSetName(setNameType);
        List<String> idList = new ArrayList<String>();
        // IDs are comma-separated, and each segment is tested for emptiness before trimming. "a,
        // b,,c" gives a, b and c, while a segment of only spaces is kept as an empty string.
        String[] split = ids.split(",");
        for (String s : split) {
            if (!s.isEmpty()) {
                idList.add(s.trim());
            }
        }
        recordById.setId(idList);
        return recordById;
    }

    /**
     * 根据请求的参数获取对应的XML并直接回复
     * 
     * @param response
     *            返回请求体
     * @param parameters
     *            传递来的参数
     */
    private void getXML(CSW csw, HttpServletResponse response, Map<String, String> parameters) {
        // Utils.getXML writes the response itself. Its failures are reported here, so service's
        // own catch blocks never see them.
        try {
            Utils.getXML(response, parameters);
        } catch (OGCException e) {
            outputErrorException(response, csw, e, parameters);
        } catch (IOException e) {
            outputErrorException(response, csw, new OGCException(e.getMessage()), parameters);
        }


    }

    // Looks up SERVICE, REQUEST or VERSION, preferring the body's first node: REQUEST is that
    // node's name, and the other two are its lower-case service and version attributes. A blank
    // body value falls back to the query parameter. Everything up to the first colon is dropped,
    // so csw:GetRecords becomes GetRecords.
    private String getRequest(Map<String, String> parameters, Document requestEntity,
            String type) {
        String result = null;
        Node docTanNode = null;
        if (requestEntity != null) {
            docTanNode = requestEntity.getFirstChild();
        }
        if (REQUEST_PARAM_REQUEST.equalsIgnoreCase(type)) {
            // 直接取标签名
            if (docTanNode != null) {
                result = docTanNode.getNodeName();
            }
            if (StringUtils.isBlank(result)) {
                result = parameters.get(type);
            }
        } else if (REQUEST_PARAM_VERSION.equalsIgnoreCase(type)) {
            if (docTanNode != null) {
                result = XMLTool.getAttribute(docTanNode, REQUEST_PARAM_VERSION.toLowerCase());
            }
            if (StringUtils.isBlank(result)) {
                result = parameters.get(type);

            }
        } else if (REQUEST_PARAM_SERVICE.equalsIgnoreCase(type)) {
            if (docTanNode != null) {
                result = XMLTool.getAttribute(docTanNode, REQUEST_PARAM_SERVICE.toLowerCase());
            }
            if (StringUtils.isBlank(result)) {
                result = parameters.get(type);
            }
        }
        //去除含:的标签属性
        if (result != null && result.indexOf(':') != -1) {
            result = result.substring(result.indexOf(':') + 1);
        }
        return result;
    }

    /**
     * 解析track,将文本变为对应的枚举类型
     *
     * @param track
     * @return
     */
    private RequestType parseType(String track) {
        // Locale.ENGLISH keeps uppercasing independent of the server's default locale, so
        // getrecordbyid still maps to GETRECORDBYID under a Turkish default locale.
        return Enum.valueOf(RequestType.class, track.toUpperCase(Locale.ENGLISH));
    }

    // Picks the encoder from VERSION just as normal output does, lets csw build the
    // ExceptionReport, and writes it. Any failure while doing so is only logged, since no further
    // report can be sent.
    private void outputErrorException(HttpServletResponse response, CSW csw,
            OGCException e, Map<String, String> parameters) {
        try {
            CSWXMLEncoder cswxmlEncoder = getCSWXMLEncoder(parameters);
            ExceptionReport exceptionReport = csw.getExceptionReport(e);
            Utils.setContentType(response, MIME_XML, DEFAULT_CHARSET);
            Utils.outputString(response, cswxmlEncoder.encode(exceptionReport), DEFAULT_CHARSET, MIME_XML);
        } catch (Exception e2) {
            locLogger.warn(Tool.getExceptionMsg(ogcResource
                    .getMessage(OGCResource.EXCEPTION_CLOSEPRINTWRITER.name()), e2), e2.getCause());
        }

    }

    /**
     * 描述 获取request请求实体 来自map参数中的ENTITY或者请求体
     *
     * @param req
     * @return
     */

    private static Document getRequestEntity(HttpServletRequest req, Map<String, String> parameters) {
        // The ENTITY parameter wins when it parses. Otherwise the raw body is read as UTF-8, and a
        // blank body leaves the result null. Read errors are logged and also give null, so callers
        // then treat the request as key-value only.
        Document document = null;
        if (parameters != null && parameters.containsKey("ENTITY")) {
            document = XMLTool.parse(parameters.get("ENTITY"), false);
            if (document != null) {
                return document;
            }
        }
        try (InputStream inputStream = req.getInputStream()) {
            if (inputStream != null) {
                String outputString = IOUtils.toString(inputStream, DEFAULT_CHARSET);

                //非空
                if (StringUtils.isNotBlank(outputString)) {
                    document = XMLTool.parse(new ByteArrayInputStream(outputString.getBytes(DEFAULT_CHARSET)));
                }
            }
        } catch (IOException e) {
            LogUtil.logException(locLogger, e);
        }
        return document;
    }

}
