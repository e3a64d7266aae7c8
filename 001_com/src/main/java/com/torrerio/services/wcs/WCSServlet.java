/*
 * Serves OGC WCS requests over HTTP. service builds the public base URL, collects the query
 * parameters under upper-cased keys and dispatches on REQUEST to capabilities, coverage
 * description, coverage retrieval or schema retrieval. Each operation picks a version string and
 * uses it to look up a WCS implementation in wcsImplMap and an XML encoder in encoderMap; init
 * fills both maps once from the WCSConfig resource bundle. WCS implementations are initialised on
 * first use with the interface context's components and cached as ServletContext attributes keyed
 * with this instance's wcsID. Any OGCException from an operation is caught in service and written
 * back as an XML exception report.
 */
package com.torrerio.services.wcs;

import com.torrerio.services.Interface;
import com.torrerio.services.InterfaceContext;
import com.torrerio.services.InterfaceContextAware;
import com.torrerio.services.OGCException;
import com.torrerio.services.components.Data;
import com.torrerio.services.components.GeneralData;
import com.torrerio.services.components.GeneralMap;
import com.torrerio.services.components.Map;
import com.torrerio.services.components.commontypes.Point2D;
import com.torrerio.services.interfaces.Protocol;
import com.torrerio.services.ogc.SchemaTool;
import com.torrerio.services.ogc.ServiceIdentification;
import com.torrerio.services.protocols.wcs.BoundingBox;
import com.torrerio.services.protocols.wcs.Coverage;
import com.torrerio.services.protocols.wcs.CoverageDescription;
import com.torrerio.services.protocols.wcs.Reference;
import com.torrerio.services.protocols.wcs.WCS;
import com.torrerio.services.protocols.wcs.WCSCapabilities;
import com.torrerio.services.protocols.wcs.WCSParameter;
import com.torrerio.services.resource.OGCResource;
import com.torrerio.services.rest.util.HttpUtil;
import com.torrerio.services.util.CoordinateConversionTool;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.Tool;
import com.torrerio.services.utils.Utils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.ResourceBundle;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.cal10n.LocLogger;

/****
 * Web Coverage Server的实现类
 *
 */
@Interface(componentTypes = {Data.class, Map.class, GeneralMap.class, GeneralData.class}, optional = true, multiple = false)
@Protocol(names = {"WCS"})
public class WCSServlet extends HttpServlet implements InterfaceContextAware {
    private static final long serialVersionUID = 3350181241479221245L;
    // Shared by all instances; it logs localised messages taken from the two ResourceManager
    // bundles below.
    private final static LocLogger locLogger = LogUtil.getLocLogger(WCSServlet.class);
    // WCS服务
    private static final String WCS_STR = "WCS";
    // 最高版本
    private static final String HIGHVERSION = "1.1.2";
    // 版本
    private static final String VERSION_STR = "VERSION";
    // 执行的方法
    private static final String REQUEST_STR = "REQUEST";
    // 服务的名称
    private static final String SERVICE_STR = "SERVICE";
    // 服务请求的地址
    private static final String PROVIDER_URL_STR = "Provider_Url";
    // 默认的字符集UTF-8
    private static final String DEFAULT_CHARSET = "UTF-8";
    // Message key logged when an XML encoder throws IOException.
    private static final String IOEXCEPTION_OUTPUTXMLDOCUMENT = "WCSServlet.IOException.outputXMLDocument.failed";
    private static final String INVALID_PARAMETER_VALUE = "INVALIDPARAMETERVALUE";
    private static final String INVALID_PARAMETER_VALUE_STRING = "InvalidParameterValue";
    private static final String MISSING_PARAMETER_VALUE = "MISSINGPARAMETERVALUE";
    private static final String MISSING_PARAMETER_VALUE_STRING = "MissingParameterValue";
    private static final String NO_APPLICABLE_CODE_STRING = "NoApplicableCode";
    private static final String BOUNDINGBOX_STRING = "BoundingBox";
    private static final String IDENTIFIER_STRING = "identifier";
    private static final String HOST_PROPERTY_NAME = "Host";
    // OGC资源文件
    private final static ResourceManager ogcResource = new ResourceManager("com.torrerio.services.OGC");
    // WCS资源文件
    private static final ResourceManager wcsResource = new ResourceManager("com.torrerio.services.wcs.WCS");
    // 版本按从低到高排列，索引越大版本越高
    private static final List<String> SUPPORTED_VERSIONS = Arrays.asList(new String[]{"1.1.1", "1.1.2"});
    // Prefix for every ServletContext attribute this servlet sets or reads, so instances with
    // different ids in one web application keep separate entries.
    private final String wcsID = String.valueOf(Tool.getRandom());
    // Filled in init and only read afterwards. The key is each encoder's getVersion(), so a later
    // configured class reporting the same version replaces an earlier one.
    private java.util.Map<String, WCSXMLEncoder> encoderMap = new HashMap<String, WCSXMLEncoder>();
    // Keyed by each implementation's getVersion() in the same way as encoderMap. Entries are only
    // templates: getWCS initialises the one it uses and caches it as a context attribute.
    private java.util.Map<String, WCS> wcsImplMap = new HashMap<String, WCS>();

    /**
     * 初始化WCSServlet
     *
     * @param config ServletConfig
     */
    public void init(ServletConfig config) throws ServletException {
        // Must run first: getServletContext, used by setAttribute below, reads the ServletConfig
        // stored by the superclass.
        super.init(config);
        // Copies the component and interface names into prefixed attributes; getCapabilities later
        // uses them to build a default title.
        setAttribute("componentName", config.getServletContext().getAttribute("componentName"));
        setAttribute("interfaceName", config.getServletContext().getAttribute("interfaceName"));
        // The bundle supplies both class lists: xmlEncoders and wcsImpls, each a
        // semicolon-separated list of class names.
        ResourceBundle currentConfig = ResourceBundle.getBundle("com.torrerio.services.wcs.WCSConfig");
        initXMLEncoder(currentConfig);
        initWCSImpl(currentConfig);
    }

    private void initWCSImpl(ResourceBundle currentConfig) {
        // Each name is instantiated through its no-argument constructor and registered under the
        // version it reports.
        String[] wcsImpls = currentConfig.getString("wcsImpls").split(";");
        for (String wcsImpl : wcsImpls) {
            try {
                WCS wcs = (WCS) Class.forName(wcsImpl).newInstance();
                wcsImplMap.put(wcs.getVersion(), wcs);
            } catch (ClassNotFoundException e) {
                // A class that cannot be loaded, instantiated or accessed is logged and skipped;
                // the loop goes on with the next name.
                locLogger.warn(wcsResource.getMessage("WCSServlet.newWCSInstance.failed", wcsImpl));
            } catch (InstantiationException e) {
                locLogger.warn(wcsResource.getMessage("WCSServlet.newWCSInstance.failed", wcsImpl));
            } catch (IllegalAccessException e) {
                locLogger.warn(wcsResource.getMessage("WCSServlet.newWCSInstance.failed", wcsImpl));
            }
        }
    }

    private void initXMLEncoder(ResourceBundle currentConfig) {
        String[] encoders = currentConfig.getString("xmlEncoders").split(";");
        for (String encoder : encoders) {
            try {
                // Same loading scheme as initWCSImpl, applied to the encoder list.
                WCSXMLEncoder wcsxmlEncoder = (WCSXMLEncoder) Class.forName(encoder).newInstance();
                encoderMap.put(wcsxmlEncoder.getVersion(), wcsxmlEncoder);
            } catch (ClassNotFoundException e) {
                locLogger.warn(wcsResource.getMessage("WCSServlet.newEncoderInstance.failed", encoder));
            } catch (InstantiationException e) {
                locLogger.warn(wcsResource.getMessage("WCSServlet.newEncoderInstance.failed", encoder));
            } catch (IllegalAccessException e) {
                locLogger.warn(wcsResource.getMessage("WCSServlet.newEncoderInstance.failed", encoder));
            }
        }
    }

    @Override
    public void service(HttpServletRequest request, HttpServletResponse response) {
        String baseURL = Tool.getOgcRootURL();
        if (baseURL != null) {
            String urlStr = request.getRequestURL().toString();
            String[] array = urlStr.split("/");
            for (int i = 3; i < array.length; i++) {
                baseURL = baseURL + "/" + array[i];
            }
        } else {
            baseURL = request.getRequestURL().toString();
        }
        java.util.Map<String, String> parameters = getParameters(request);
        // The mixed-case key cannot clash with client parameters, because getParameters
        // upper-cases every key.
        parameters.put(PROVIDER_URL_STR, baseURL);
        try {
            // Only a non-empty SERVICE other than WCS (ignoring case) is rejected. An empty value
            // passes, and a missing one was already defaulted to WCS.
            if (parameters.get(SERVICE_STR) != null && parameters.get(SERVICE_STR).length() > 0
                    && !WCS_STR.equalsIgnoreCase(parameters.get(SERVICE_STR))) {
                throw new OGCException(true, wcsResource.getMessage(INVALID_PARAMETER_VALUE, parameters
                        .get(SERVICE_STR)), INVALID_PARAMETER_VALUE_STRING, "Service");
            }
            String request_str = parameters.get(REQUEST_STR);
            // REQUEST is matched ignoring case. getParameters turns a missing REQUEST into
            // getCapabilities.
            if ("getCapabilities".equalsIgnoreCase(request_str)) {
                getCapabilities(response, parameters);
            } else if ("describeCoverage".equalsIgnoreCase(request_str)) {
                describeCoverage(response, parameters);
            } else if ("getCoverage".equalsIgnoreCase(request_str)) {
                getCoverage(request, response, parameters);
            } else if ("getschema".equalsIgnoreCase(request_str)) {
                getSchema(response, parameters);
            } else {
                throw new OGCException(true, wcsResource.getMessage("OPERATIONNOTSUPPORTED", request_str),
                        "OperationNotSupported", "Request");
            }
        } catch (OGCException e) {
            // Every OGCException thrown by the operations ends here and becomes an XML exception
            // report instead of propagating out of service.
            outputOGCException(response, e, parameters);
        }
    }

    private void outputOGCException(HttpServletResponse response, OGCException ogcExp, java.util.Map<String, String> request) {
        String providerUrl = request.get(PROVIDER_URL_STR);
        // The report always uses the 1.1.2 encoder, whatever version the request asked for.
        WCSXMLEncoder wcsxmlEncoder = encoderMap.get(HIGHVERSION);
        wcsxmlEncoder.setBaseURL(providerUrl);
        String xml = null;
        try {
            // If encoding fails, the error is logged and xml stays null, and that null is still
            // handed to Utils.outputString.
            xml = wcsxmlEncoder.encode(ogcExp);
        } catch (IOException ex) {
            locLogger.error(Tool.getExceptionMsg(ogcResource.getMessage(OGCResource.IOEXCEPTION.name()), ex), ex.getCause());
        }
        try {
            Utils.outputString(response, xml, DEFAULT_CHARSET, "text/xml;charset=utf-8");
        } catch (OGCException e) {
            // A failure while writing the report is only debug-logged and not rethrown.
            locLogger.debug(e.getMessage());
        }
    }

    /**
     * 获取SCHEMA文档
     *
     * @param response HttpServletResponse
     * @param request  客户端请求的url参数
     */
    private void getSchema(HttpServletResponse response, java.util.Map<String, String> request) throws OGCException {
        String providerUrl = request.get(PROVIDER_URL_STR);
        // Base URI ending in file=; it is passed together with the file path to
        // SchemaTool.getSchemaContent.
        String xsdURI = providerUrl + "?request=getschema&" + "file=";
        // A missing FILE parameter is reported as an exception; any other value reaches
        // filePathBuilder as the request gave it.
        if (request.get("FILE") == null) {
            throw new OGCException(true, wcsResource.getMessage(MISSING_PARAMETER_VALUE, "file"),
                    MISSING_PARAMETER_VALUE_STRING, "file");
        }
        String content = getSchemaString(request.get("FILE"), xsdURI);
        outputString(response, content, DEFAULT_CHARSET);
    }

    private String getSchemaString(String fileName, String xsdURI) throws OGCException {
        // A new SchemaTool is created on every call, with base name "schemas".
        SchemaTool tool = new SchemaTool("schemas");
        // Commas in FILE stand for path separators, so a,b,c.xsd becomes a/b/c.xsd.
        String filePath = filePathBuilder(fileName);
        // The check runs after the conversion, so '..' segments written with commas are also seen.
        if (!staysInsideBase(filePath)) {
            throw new OGCException(true, wcsResource.getMessage(INVALID_PARAMETER_VALUE, fileName),
                    INVALID_PARAMETER_VALUE_STRING, "file");
        }
        return tool.getSchemaContent(filePath, xsdURI);
    }

    private boolean staysInsideBase(String filePath) {
        // Splits the path on '/' or '\' and counts depth: a named segment adds one, '..' subtracts
        // one, and empty or '.' segments are ignored. The path fails as soon as depth drops below
        // zero. For example, a/../b goes 1,0,1 and passes, while a/../../b reaches -1 at the
        // second '..' and fails.
        int depth = 0;
        for (String segment : filePath.split("[/\\\\]")) {
            if ("..".equals(segment)) {
                depth--;
                if (depth < 0) {
                    return false;
                }
            } else if (segment.length() > 0 && !".".equals(segment)) {
                depth++;
            }
        }
        return true;
    }

    private String filePathBuilder(String originalStr) {
        // 分割替换“，”字符
        return originalStr.replaceAll(",", "/");
    }

    /**
     * 获取客户请求所包含的参数
     *
     * @param request HttpServletRequest
     * @return Map
     */
    private java.util.Map<String, String> getParameters(HttpServletRequest request) {
        java.util.Map<String, String> parameters = new HashMap<String, String>();
        StringBuilder builder = new StringBuilder();
        for (Iterator i = request.getParameterMap().keySet().iterator(); i.hasNext(); ) {
            String k = (String) i.next();
            String v = request.getParameter(k);
            // Keys are upper-cased so lookups ignore case. getParameter yields the first value of
            // a repeated parameter. Names that differ only in case collapse into one entry, and
            // whichever the iterator returns last wins.
            parameters.put(k.toUpperCase(), v);
            builder.append(k).append('=').append(v).append('&');
        }
        // Drops the trailing '&' before debug-logging the query. With no parameters the builder is
        // empty and nothing is logged.
        if (builder.length() > 1) {
            builder.deleteCharAt(builder.length() - 1);
            locLogger.debug(builder.toString());
        }
        // Defaults a missing REQUEST to getCapabilities and a missing SERVICE to WCS.
        if (parameters.get(REQUEST_STR) == null) {
            parameters.put(REQUEST_STR, "getCapabilities");
        }
        if (parameters.get(SERVICE_STR) == null) {
            parameters.put(SERVICE_STR, WCS_STR);
        }
        return parameters;
    }

    /**
     * getCapabilities的实现
     *
     * @param response HttpServletResponse
     * @param request  客户端请求的url参数
     */
    private void getCapabilities(HttpServletResponse response, java.util.Map<String, String> request)
            throws OGCException {
        String version;
        String acceptVersions = request.get("ACCEPTVERSIONS");
        String reques_version = request.get(VERSION_STR);
        // With neither ACCEPTVERSIONS nor VERSION, the configured version is used, or 1.1.2.
        // ACCEPTVERSIONS is negotiated whenever present, even alongside VERSION. VERSION alone
        // goes through checkVersion.
        if (acceptVersions == null && reques_version == null) {
            WCSConfig wcsConfig = getConfig();
            String versionConfig = wcsConfig != null ? wcsConfig.version : null;
            // Covers both a missing config and a config with no version.
            if(versionConfig == null){
                versionConfig = HIGHVERSION;
            }
            version = versionConfig;
        } else if (acceptVersions != null) {
            version = checkAcceptVersions(acceptVersions);
        } else {
            version = checkVersion(reques_version);
        }
        String providerUrl = request.get(PROVIDER_URL_STR);
        WCS wcs = getWCS(version);
        WCSCapabilities wcsCapabilities = wcs.getCapabilities();
        // Identification and provider are overwritten only when the interface context holds a
        // config.
        if (getConfig() != null) {
            WCSConfig config = getConfig();
            if (config.identification == null) {
                config.identification = new ServiceIdentification();
            }
            // Title是必有项，未配置title时，将component和interface的名称作为title
            if (StringUtils.isBlank(config.identification.title)) {
                // The default title is componentName_interfaceName, built from the attributes set
                // in init. It is written into the config object itself.
                config.identification.title = getAttribute("componentName", String.class) + "_"
                        + getAttribute("interfaceName", String.class);
            }
            wcsCapabilities.serviceIdentification = getConfig().identification;
            wcsCapabilities.serviceProvider = getConfig().provider;
        }
        // The encoder is chosen by the same version as the WCS implementation.
        WCSXMLEncoder wcsxmlEncoder = encoderMap.get(version);
        wcsxmlEncoder.setBaseURL(providerUrl);
        String xml = null;
        try {
            xml = wcsxmlEncoder.encode(wcsCapabilities);
        } catch (IOException e) {
            // Only logged; xml then stays null and is still passed to the output call.
            locLogger.error(wcsResource.getMessage(IOEXCEPTION_OUTPUTXMLDOCUMENT));
        }
        Utils.outputString(response, xml, DEFAULT_CHARSET, "text/xml;charset=utf-8");
    }

    /**
     * describeCoverage实现
     *
     * @param response HttpServletResponse
     * @param request  客户端请求的url参数
     */
    private void describeCoverage(HttpServletResponse response, java.util.Map<String, String> request)
            throws OGCException {
        // IDENTIFIERS goes to the implementation unparsed and may be null.
        String identifiers = request.get("IDENTIFIERS");
        // Unlike getCapabilities, this operation requires VERSION.
        String version = checkVersion(request.get(VERSION_STR));
        String providerUrl = request.get(PROVIDER_URL_STR);
        WCS wcs = getWCS(version);
        List<CoverageDescription> coverageDescriptions = wcs.describeCoverage(identifiers);
        WCSXMLEncoder wcsxmlEncoder = encoderMap.get(version);
        wcsxmlEncoder.setBaseURL(providerUrl);
        String xml = null;
        try {
            xml = wcsxmlEncoder.encode(coverageDescriptions);
        } catch (IOException e) {
            locLogger.error(wcsResource.getMessage(IOEXCEPTION_OUTPUTXMLDOCUMENT));
        }
        Utils.outputString(response, xml, DEFAULT_CHARSET, "text/xml;charset=utf-8");
    }

    // A missing version raises MissingParameterValue. An unsupported one quietly falls back to the
    // highest version, so 1.0.0 becomes 1.1.2. The match is exact and case-sensitive.
    private String checkVersion(String reques_version) throws OGCException {
        String version;
        if (reques_version == null) {
            throw new OGCException(true, wcsResource.getMessage(MISSING_PARAMETER_VALUE, "version"),
                    MISSING_PARAMETER_VALUE_STRING, "version");
        } else if (!SUPPORTED_VERSIONS.contains(reques_version)) {
            version = HIGHVERSION;
        } else {
            version = reques_version;
        }
        return version;
    }

    /**
     * getCoverage实现
     *
     * @param request  HttpServletRequest
     * @param response HttpServletResponse
     * @param parames  客户端请求的url参数
     */
    private void getCoverage(HttpServletRequest request, HttpServletResponse response,
                             java.util.Map<String, String> parames) throws OGCException {
        // Parameters are parsed before the version is checked, so a missing IDENTIFIER is reported
        // before a missing VERSION.
        WCSParameter wcsParameter = getWCSParameter(parames);
        String requestVersion = checkVersion(parames.get(VERSION_STR));
        String providerUrl = parames.get(PROVIDER_URL_STR);
        WCS wcs = getWCS(requestVersion);
        Coverage coverage = wcs.getCoverage(wcsParameter);
        if (coverage != null) {
            // hrefs are rewritten before either output branch, although only the stored branch
            // encodes them.
            replaceURL(coverage, request);
            // STORE=true answers with an XML document that needs at least one reference. Otherwise
            // the raw bytes in coverageData are streamed and must not be empty.
            if (wcsParameter.store) {
                if (coverage.referenceList == null || coverage.referenceList.size() == 0) {
                    throw new OGCException(true, wcsResource.getMessage("WCSServlet.outputCoverage.coverage.null"),
                            NO_APPLICABLE_CODE_STRING, null);
                }
                WCSXMLEncoder wcsxmlEncoder = encoderMap.get(requestVersion);
                wcsxmlEncoder.setBaseURL(providerUrl);
                String xmlStr = null;
                try {
                    xmlStr = wcsxmlEncoder.encode(coverage);
                } catch (IOException e) {
                    // The IOException is wrapped so it reaches the handler in service.
                    throw new OGCException(true, e);
                }
                Utils.outputString(response, xmlStr, DEFAULT_CHARSET, "text/xml;charset=utf-8");
            } else {
                if (coverage.coverageData == null || coverage.coverageData.length <= 0) {
                    throw new OGCException(true, wcsResource.getMessage("WCSServlet.outputCoverage.coverage.null"),
                            NO_APPLICABLE_CODE_STRING, null);
                }
                try {
                    outputCoverage(coverage, response);
                } catch (IOException e) {
                    throw new OGCException(true, e);
                }
            }
        } else {
            // A null coverage from the implementation is reported with a generic failure message.
            throw new OGCException(true, wcsResource.getMessage("GETCOVERAGEFAILD"));
        }
    }

    /**
     * 将string转换为wcsParameter
     */
    private WCSParameter getWCSParameter(java.util.Map<String, String> request) throws OGCException {
        String identifier;
        WCSParameter wcsParameter = new WCSParameter();
        // 处理identifier
        identifier = request.get("IDENTIFIER");
        // A missing identifier gives MissingParameterValue and an empty one gives
        // InvalidParameterValue. Required parameters are checked in the order IDENTIFIER,
        // BOUNDINGBOX, FORMAT, and the first failure is thrown.
        if (identifier == null) {
            throw new OGCException(true, wcsResource.getMessage(MISSING_PARAMETER_VALUE, IDENTIFIER_STRING),
                    MISSING_PARAMETER_VALUE_STRING, IDENTIFIER_STRING);
        } else if (identifier.length() < 1) {
            throw new OGCException(true, wcsResource.getMessage(INVALID_PARAMETER_VALUE, IDENTIFIER_STRING),
                    INVALID_PARAMETER_VALUE_STRING, IDENTIFIER_STRING);
        } else {
            wcsParameter.identifier = identifier;
        }
        // 处理BoundingBox
        setBoundingBox(wcsParameter, request.get("BOUNDINGBOX"));
        // 处理format
        String formatParameter = request.get("FORMAT");
        // Only a missing FORMAT is rejected; an empty value is accepted.
        if (formatParameter == null) {
            throw new OGCException(true, wcsResource.getMessage(MISSING_PARAMETER_VALUE, "format"),
                    MISSING_PARAMETER_VALUE_STRING, "format");
        } else {
            wcsParameter.format = formatParameter;
        }
        // 处理Store
        String storeParameter = request.get("STORE");
        if (storeParameter != null) {
            // Boolean.valueOf is true only for "true" in any case; any other text gives false.
            // When STORE is absent, the field is left unchanged.
            wcsParameter.store = Boolean.valueOf(storeParameter);
        }
        // 处理Width
        String widthParameter = request.get("WIDTH");
        if (widthParameter != null) {
            // A non-numeric value becomes 0 through parseInt.
            wcsParameter.width = parseInt(widthParameter);
        }
        //处理Height
        String heightParameter = request.get("HEIGHT");
        if (heightParameter != null) {
            wcsParameter.height = parseInt(heightParameter);
        }
        return wcsParameter;
    }

    private void setBoundingBox(WCSParameter wcsParameter, String boundingBoxParams) throws OGCException {
        if (boundingBoxParams == null) {
            throw new OGCException(true, wcsResource.getMessage(MISSING_PARAMETER_VALUE, BOUNDINGBOX_STRING),
                    MISSING_PARAMETER_VALUE_STRING, BOUNDINGBOX_STRING);
        }
        // Needs exactly five fields: minX,minY,maxX,maxY,crs, for example 0,0,10,20,EPSG:4326.
        // split drops trailing empty strings, so 0,0,10,20, yields four fields and is rejected.
        String[] boundingBoxStr = boundingBoxParams.split(",");
        if (boundingBoxStr.length != 5) {
            throw new OGCException(true, wcsResource.getMessage(INVALID_PARAMETER_VALUE, boundingBoxParams),
                    INVALID_PARAMETER_VALUE_STRING, BOUNDINGBOX_STRING);
        }
        try {
            double minX = Double.parseDouble(boundingBoxStr[0]);
            double minY = Double.parseDouble(boundingBoxStr[1]);
            double maxX = Double.parseDouble(boundingBoxStr[2]);
            double maxY = Double.parseDouble(boundingBoxStr[3]);
            Point2D lowerCorner = new Point2D(minX, minY);
            Point2D upperCorner = new Point2D(maxX, maxY);
            String crs = boundingBoxStr[4];
            // 调整坐标点，如果是EPSG:4326
            CoordinateConversionTool.rectifyPointIfEPSG4326(lowerCorner, crs);
            CoordinateConversionTool.rectifyPointIfEPSG4326(upperCorner, crs);
            wcsParameter.boundingBox = new BoundingBox(lowerCorner.x, lowerCorner.y, upperCorner.x, upperCorner.y);
            // The crs is stored exactly as the client wrote it.
            wcsParameter.boundingBox.crs = boundingBoxStr[4];
        } catch (NumberFormatException ex) {
            // A non-numeric coordinate is wrapped into an OGCException.
            throw new OGCException(true, ex);
        }
    }

    private int parseInt(String param) {
        try {
            // Unparsable text is debug-logged and yields 0, so "abc" becomes 0.
            return Integer.parseInt(param);
        } catch (NumberFormatException e) {
            locLogger.debug("Width/Height.parseInt.NumberFormatException");
        }
        return 0;
    }

    private void replaceURL(Coverage coverage, HttpServletRequest request) {
        if ((coverage.referenceList != null) && (coverage.referenceList.size() > 0)) {
            // 替换href中的上下文路径占位符和主机部分
            for (Reference reference : (List<Reference>) (List) coverage.referenceList) {
                if (reference.href != null) {
                    // Replaces the /{contextPath} placeholder with the request's context path (an
                    // empty string for the root context), then hands the href to
                    // HttpUtil.replaceHostPart with the request.
                    reference.href = reference.href.replace("/{contextPath}", request.getContextPath());
                    reference.href = HttpUtil.replaceHostPart(reference.href, request);
                }
            }
        }
    }

    private void outputCoverage(Coverage coverage, HttpServletResponse response) throws IOException {
        ByteArrayInputStream coverageData = new ByteArrayInputStream(coverage.coverageData);
        ServletOutputStream os = response.getOutputStream();
        try {
            // Both streams are closed in finally, even if the copy fails, which closes the
            // response's output stream.
            IOUtils.copy(coverageData, os);
        } finally {
            IOUtils.closeQuietly(coverageData);
            IOUtils.closeQuietly(os);
        }
    }

    private void outputString(HttpServletResponse response, String string, String charset) {
        PrintWriter writer = null;
        try {
            // The charset is set before getWriter because the Servlet API ignores
            // setCharacterEncoding once the writer is obtained.
            response.setCharacterEncoding(charset);
            response.setContentType("text/xml");
            response.setHeader("Content-Type", "text/xml");
            writer = response.getWriter();
            writer.print(string);
        } catch (IOException e) {
            locLogger.error(wcsResource.getMessage(IOEXCEPTION_OUTPUTXMLDOCUMENT));
        } finally {
            // The writer is closed whether or not printing succeeded.
            IOUtils.closeQuietly(writer);
        }
    }

    private WCS getWCS(String version) throws OGCException {
        // The first request for a version initialises the implementation from wcsImplMap with the
        // context's components (null if there are none) and caches it. Later requests reuse the
        // cached object.
        WCS wcsObject = getAttribute(WCS_STR + version, WCS.class);
        if (wcsObject == null) {
            List<Object> components = getComponents();
            wcsObject = wcsImplMap.get(version);
            wcsObject.initialize(components);
            setAttribute(WCS_STR + version, wcsObject);
        }
        return wcsObject;
    }

    private String checkAcceptVersions(String acceptRequestVersion) throws OGCException {
        // Returns 1.1.2 at once if it is listed, ignoring case. Otherwise it keeps the highest
        // supported entry, so 1.1.1,1.0.0 gives index 0, which is 1.1.1. If nothing matches
        // exactly, VersionNegotiationFailed is thrown.
        String[] versionArr = acceptRequestVersion.split(",");
        int versionIndex = -1;
        for (String version : versionArr) {
            if (HIGHVERSION.equalsIgnoreCase(version)) {
                return HIGHVERSION;
            } else {
                if (SUPPORTED_VERSIONS.contains(version)) {
                    if (SUPPORTED_VERSIONS.indexOf(version) > versionIndex) {
                        versionIndex = SUPPORTED_VERSIONS.indexOf(version);
                    }
                }
            }
        }
        if (versionIndex == -1) {
            throw new OGCException(true, wcsResource.getMessage("VERSIONNEGOTIATIONFAILED"),"VersionNegotiationFailed", "");
        } else {
            return SUPPORTED_VERSIONS.get(versionIndex);
        }
    }

    /**
     * 设置值
     */
    private void setAttribute(String name, Object value) {
        // Keys carry the wcsID prefix, so getAttribute must be called with the same unprefixed
        // name.
        getServletContext().setAttribute(wcsID + name, value);
    }

    /**
     * 获取值
     */
    private <T> T getAttribute(String name, Class<T> clazz) {
        // A missing attribute returns null; a stored value of another type makes cast throw
        // ClassCastException.
        return clazz.cast(getServletContext().getAttribute(wcsID + name));
    }

    /**
     * 获取组件
     */
    private List<Object> getComponents() {
        // An empty list is logged as a warning and turned into null.
        List<Object> components = getInterfaceContext().getComponents(Object.class);
        if (components.size() > 0) {
            return components;
        } else {
            locLogger.warn(wcsResource.getMessage("WCSServlet.getComponents.components.null"));
            return null;
        }
    }

    private WCSConfig getConfig() {
        // May return null, which is why callers check for it.
        return getInterfaceContext().getConfig(WCSConfig.class);
    }

    /**
     * 获取InterfaceContext
     *
     * @return InterfaceContext
     */
    private InterfaceContext getInterfaceContext() {
        // Returns whatever setInterfaceContext stored, or null before it has been called.
        return (InterfaceContext) getServletContext().getAttribute(wcsID + "InterfaceContext");
    }

    /**
     * 设置InterfaceContext
     *
     * @param interfaceContext InterfaceContext
     */
    public void setInterfaceContext(InterfaceContext interfaceContext) {
        // Kept in the ServletContext under the prefixed key rather than in a field.
        getServletContext().setAttribute(wcsID + "InterfaceContext", interfaceContext);
    }


}
