/*
 * Entry point for WFS requests. service first routes GET requests aimed at the bare servlet path
 * without a REQUEST parameter, at paths with an extension suffix or under /static/ to a lazily
 * created RestHandler; all other requests need an InterfaceContext, built on demand from init
 * parameters, and go to a request processor built once from the context's WFSConfig and
 * components. Everything an instance keeps across requests lives in servlet context attributes
 * whose keys start with the random wfsID, keeping several instances in one context apart. When no
 * context can be built, an OGC ServiceExceptionReport is written instead.
 */
package com.torrerio.services.wfs;

import com.torrerio.services.Interface;
import com.torrerio.services.InterfaceContext;
import com.torrerio.services.InterfaceContextAware;
import com.torrerio.services.Node;
import com.torrerio.services.OGCException;
import com.torrerio.services.XMLWriter;
import com.torrerio.services.components.Data;
import com.torrerio.services.components.GeneralData;
import com.torrerio.services.components.GeneralMap;
import com.torrerio.services.components.Map;
import com.torrerio.services.interfaces.Protocol;
import com.torrerio.services.resource.OGCResource;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.Tool;
import com.torrerio.services.wfs.commons.WFSExceptionUtils;
import com.torrerio.services.wfs.commons.WFSRequestProcessor;
import com.torrerio.services.wfs.v_1_0_0.impl.WFSRequestProcessor100;
import com.torrerio.services.wfs.v_2_0.impl.WFSRequestProcessorImpl;

import java.io.IOException;
import java.io.PrintWriter;
import java.net.URL;
import java.util.List;
import java.util.Locale;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.cal10n.LocLogger;

/**
 * WFS 服务的入口类。<br>
 * 建议此处不做业务逻辑代码，所有业务逻辑均封装在 {@code com.torrerio.services.wfs.commons.WFSRequestProcessor}
 * 及其的子类中。<br>
 *
 */
@Interface(componentTypes = { Data.class, Map.class, GeneralMap.class, GeneralData.class }, optional = true, multiple = false)
@Protocol(names = { "WFS" })
public class WFSServlet extends HttpServlet implements InterfaceContextAware {
    private static final long serialVersionUID = -8948575622848043792L;
    private static final String DEFAULT_CHARSET = "utf-8";
    private static final String REQUEST_STR = "REQUEST";
    private static final String XML_VERSION = "1.0";
    private static final String XMLNS_STR = "xmlns";
    private static final String ATT_NAME_VERSION = "version";
    private static final String MIME_XML = "text/xml";
    private static final String TYPE_AND_CHARSET = MIME_XML + ';' + DEFAULT_CHARSET;
    private static final String COMPONENTNAME = "componentName";
    private static final String INTERFACENAME = "interfaceName";
    private static final String RESTHANDLER = "resthandler";
    private static final String PROCESSOR = "processor";

    /**
     * 默认 maxFeatures 配置值
     */
    private static final int MAX_FEATURES = 2000;
    private static final LocLogger locLogger = LogUtil.getLocLogger(WFSServlet.class);
    private static final ResourceManager wfsResource = new ResourceManager(
            "com.torrerio.services.wfs.DefaultWFS");
    private static final ResourceManager ogcResource = new ResourceManager(
            "com.torrerio.services.OGC");
    // 标识特定 servlet 的唯一索引，单独的 WFSServlet 此属性值为一个随机数。单 tomcat 中部署多个应用时，具有唯一性。
    private final String wfsID = String.valueOf(Tool.getRandom());

    @Override
    public void init(ServletConfig config) throws ServletException {
        super.init(config);
        // Copies the component and interface names from the servlet context into this instance's
        // prefixed attributes; service copies them onto every request.
        setAttribute(COMPONENTNAME, config.getServletContext().getAttribute(COMPONENTNAME));
        setAttribute(INTERFACENAME, config.getServletContext().getAttribute(INTERFACENAME));
    }

    // Steps run in a fixed order: encoding, REST routing, context setup, attribute copying,
    // processor dispatch; REST routing comes before the context check, so REST pages work without
    // a usable context.
    @Override
    public void service(HttpServletRequest request, HttpServletResponse response) {
        locLogger.debug("RemotePort:" + request.getRemotePort());

        // 设置 response 字符编码
        response.setCharacterEncoding(DEFAULT_CHARSET);
        String requestURL = request.getRequestURL().toString();

        // 分别进入不同request的处理
        if (handlRestRequest(request, response)) {
            return;
        }

        // 获取 InterfaceContext 对象
        if (getInterfaceContext() == null) {
            // setInterfaceContext stores only a usable context, so after a failed setup the next
            // request tries again.
            setInterfaceContext(initContext(requestURL));
        }

        // 验证 InterfaceContext 是否有效 ,无效则返回错误
        if (getInterfaceContext() == null) {
            locLogger.warn(wfsResource.getMessage("WFSServlet.interfaceContext.null"));
            // Written as an OGC exception report with code InitErr and locator Init.
            outputErrorException(response, "InitErr", "Init",
                    new OGCException("initialize InterfaceContext faild"), DEFAULT_CHARSET);
            return;
        }

        request.setAttribute(COMPONENTNAME, getAttribute(COMPONENTNAME, String.class));
        request.setAttribute(INTERFACENAME, getAttribute(INTERFACENAME, String.class));

        WFSConfig cfg = this.getConfig();
        WFSConfig config = cfg;
        // Without a stored config a default WFSConfig is used: maxFeatures 0 and version null,
        // which yields the 1.0.0 processor with 2000 features and an empty NamespaceConfig.
        if (config == null) {
            config = new WFSConfig();
        }

        WFSRequestProcessor processor = getWFSRequestProcessor(config);

        // When no processor could be built, this servlet writes nothing for the request.
        if (processor != null) {
            processor.execute(request, response);
        }
    }

    /**
     * 获取对应的版本 processor
     *
     * @param wfsConfig xml 配置对象
     * @return
     */
    private WFSRequestProcessor getWFSRequestProcessor(WFSConfig wfsConfig) {
        // Built on the first request and cached in a context attribute, so later config changes
        // are not seen; a null result is set as null, which the servlet API treats as removal, so
        // building is retried next time.
        WFSRequestProcessor processor = getAttribute(PROCESSOR, WFSRequestProcessor.class);
        if (processor == null) {
            processor = initializeWFSRequestProcessor(wfsConfig);
            setAttribute(PROCESSOR, processor);
        }
        return processor;
    }

    /**
     * 初始化 RequestProcessor
     *
     * @param wfsConfig config 对象
     * @return 初始化的 processor
     */
    private WFSRequestProcessor initializeWFSRequestProcessor(WFSConfig wfsConfig) {
        // Every failure, including the IllegalAccessException thrown below, ends in the catch,
        // which logs the message and returns null.
        WFSRequestProcessor processor = null;
        List<Object> components;
        try {
            components = getComponents();
            if (components == null) {
                throw new IllegalAccessException(
                        wfsResource.getMessage("WFSServlet.initializeWFS.interfaceConatext.noDataComponent"));
            }

            // maxFeatures mapping, e.g. -1 stays -1, 0 becomes 2000, 500 stays 500, and -5 logs a
            // warning and becomes 2000.
            int maxFeatures = MAX_FEATURES;
            if (wfsConfig.maxFeatures < -1) {
                locLogger.warn(wfsResource.getMessage("WFSServlet.initializeWFS.maxFeatures.failed"),
                        getConfig().maxFeatures);
            }
            if (wfsConfig.maxFeatures == -1) {
                maxFeatures = -1;
            }
            if (wfsConfig.maxFeatures > 0) {
                maxFeatures = wfsConfig.maxFeatures;
            }

            if (StringUtils.isNotBlank(wfsConfig.version) && StringUtils.equals("2.0.0", wfsConfig.version)) {
                // The 2.0 processor receives only the components; namespace config and maxFeatures
                // reach it only through setConfig.
                processor = new WFSRequestProcessorImpl(components);
            } else {
                // A missing namespace config is replaced by a new empty NamespaceConfig.
                processor = new WFSRequestProcessor100(components,
                        wfsConfig.namespaceConfig == null ? new NamespaceConfig() : wfsConfig.namespaceConfig,
                        maxFeatures);
            }
            processor.setConfig(wfsConfig);

        } catch (Exception e) {
            locLogger.warn(e.getMessage());
        }
        return processor;
    }

    /**
     * 处理 rest 请求
     *
     * @param request  请求
     * @param response 回应
     * @return 处理完毕与否
     */
    private boolean handlRestRequest(HttpServletRequest request, HttpServletResponse response) {

        boolean isRestRequest = false;
        // Only GET can be a REST request; other methods always go to WFS handling.
        if (!"GET".equalsIgnoreCase(request.getMethod())) { // 支持GET方式访问
            return isRestRequest;
        }
        String servletApth = request.getContextPath() + request.getServletPath();
        String requestUrl = request.getRequestURL().toString();
        // servletApth is context path plus servlet path, e.g. "/app/wfs": "/app/wfs.json" and
        // "/app/wfs/static/x" match, the bare "/app/wfs" is REST unless its query contains
        // "REQUEST" in any case (so "?request=GetCapabilities" goes to WFS), and "/app/wfs/"
        // matches nothing.
        if (requestUrl.matches(".*" + servletApth + "(\\..*)+") ||
                requestUrl.matches(".*" + servletApth + "/static/.*")) {
            isRestRequest = true;
        } else if (requestUrl.endsWith(servletApth)) {
            String queryStr = request.getQueryString();
            if (queryStr == null || !queryStr.toUpperCase(Locale.ENGLISH).contains(REQUEST_STR)) {
                isRestRequest = true;
            }
        }

        if (isRestRequest) {
            // The lock covers both creating the handler and serving, so REST requests to one
            // servlet instance run one at a time.
            synchronized (this) {
                RestHandler restHandler = getAttribute(RESTHANDLER, RestHandler.class);
                if (restHandler == null) {
                    restHandler = new RestHandler(getServletContext(), servletApth);
                    setAttribute(RESTHANDLER, restHandler);
                }
                restHandler.service(request, response);
            }
        }
        return isRestRequest;
    }

    private void setAttribute(String key, Object value) {
        // Keys carry the wfsID prefix so attributes of instances sharing a context do not
        // overwrite each other.
        getServletContext().setAttribute(wfsID + key, value);
    }

    private <T> T getAttribute(String key, Class<T> clz) {
        // clz.cast returns null for a missing attribute and throws ClassCastException when the
        // stored value has another type.
        return clz.cast(getServletContext().getAttribute(wfsID + key));
    }

    /**
     * 初始化 InterfaceContext
     *
     * @param requestURL 请求的 url
     * @return InterfaceContext 对象
     */
    private InterfaceContext initContext(String requestURL) {
        // Needs the init parameter interfaceContextClass naming a class with a (String, URL)
        // constructor, called with the resolved configPath, which may be null, and the request
        // URL; without that parameter or on any failure, null is returned.
        InterfaceContext interfaceContext = null;

        String interfaceContextClassName = this.getInitParameter("interfaceContextClass");
        String configPath = this.getInitParameter("configPath");
        if (configPath != null) {
            configPath = Tool.getRealPathFromServletContext(getServletContext(), configPath);
        }

        Class<?> myclass = null;
        if (interfaceContextClassName != null) {
            try {
                myclass = Class.forName(interfaceContextClassName);
            } catch (ClassNotFoundException e) {
                locLogger.warn(
                        wfsResource.getMessage("WFSServlet.initContext.interfaceContext.classNotFound", interfaceContextClassName));
            }

            if (myclass != null) {
                try {
                    // A malformed request URL throws here and is caught below like a failed
                    // construction.
                    URL url = new URL(requestURL);
                    interfaceContext = (InterfaceContext) myclass
                            .getConstructor(new Class[] { String.class, URL.class }).newInstance(configPath, url);
                } catch (RuntimeException e) {// NOSONAR:仅仅只是日志
                    locLogger.warn(e.getMessage(), e.getMessage());
                } catch (Exception e) {// NOSONAR:仅仅只是日志
                    locLogger.warn(e.getMessage(), e.getMessage());
                }
            }
        }
        return interfaceContext;
    }

    private WFSConfig getConfig() {
        // Called only after the context has been checked non-null, since getInterfaceContext
        // returns null before setup.
        return this.getInterfaceContext().getConfig(WFSConfig.class);
    }

    private InterfaceContext getInterfaceContext() {
        return (InterfaceContext) this.getServletContext().getAttribute(wfsID + "InterfaceContext");
    }

    /**
     * 设置 interfaceContext, 如果 interfaceContext 无效，提示
     * 
     * @param value InterfaceContext 对象
     */
    public void setInterfaceContext(InterfaceContext value) {
        // A context is usable when it is non-null and its component list is non-null; an empty
        // list passes here but later makes getComponents return null. Unusable values are not
        // stored and leave any earlier context in place.
        boolean isValid = false;
        if (value == null) {
            locLogger.warn(wfsResource.getMessage("WFSServlet.interfaceContext.null"));
        } else {
            List<Object> components = value.getComponents(Object.class);// 得到所有组件
            if (components == null) {
                locLogger.warn(wfsResource.getMessage("WFSServlet.setInterfaceContext.component.null"));
            } else {
                isValid = true;
            }
        }

        if (isValid) {
            this.getServletContext().setAttribute(wfsID + "InterfaceContext", value);
        }
    }

    /**
     * 获得_InterfaceContext 中 Components ，去掉空的 components.
     *
     * @return List&lt;Object&gt;
     */
    private List<Object> getComponents() {
        List<Object> components = this.getInterfaceContext().getComponents(Object.class);// 得到所有组件
        if (components.size() > 0) {
            return components;
        }
        // An empty component list is reported and turned into null, which makes processor
        // initialization fail.
        locLogger.warn(wfsResource.getMessage("WFSServlet.setInterfaceContext.component.null"));
        return null;
    }

    /**
     * 当查询参数错误时，用来输出异常。
     *
     * @param response  返回
     * @param errorCode 错误代码
     * @param locator   定位器 参数名或者请求名称
     * @param exception OGC 错误异常
     * @param charset   返回值字符编码
     */
    @SuppressWarnings("resource")
    private void outputErrorException(HttpServletResponse response, String errorCode,
                                      String locator, OGCException exception, String charset) {
        // Code and locator are set on the exception before rendering, so the report carries them.
        exception.setCode(errorCode);
        exception.setLocator(locator);
        String errorMessage = getErrorMessage(exception);
        PrintWriter pw = null;
        try {
            response.setContentType(TYPE_AND_CHARSET);
            pw = response.getWriter();
            pw.print(errorMessage);
            response.setHeader("Content-Type", "text/xml");
        } catch (IOException ex) {
            locLogger.error(Tool.getExceptionMsg(ogcResource.getMessage(OGCResource.IOEXCEPTION.name()), ex), ex.getCause());
        } finally {
            try {
                // The writer is closed in every case; failures to write or close are only logged.
                if (pw != null) {
                    pw.close();
                }
            } catch (Exception ex) {
                locLogger.warn(
                        Tool.getExceptionMsg(
                                ogcResource.getMessage(OGCResource.EXCEPTION_CLOSEPRINTWRITER.name()), ex),
                        ex.getCause());
            }

        }
    }

    /**
     * 拼装通用的异常信息
     *
     * @param ex OGC 错误异常
     * @return 拼装好的异常 xml 信息
     */
    private String getErrorMessage(OGCException ex) {

        // Builds a ServiceExceptionReport root with the OGC namespace and version 1.2.0, a
        // ServiceException child holding the message, and lets WFSExceptionUtils add attributes to
        // that child through the callback.
        Node document = XMLWriter.createDocument(XML_VERSION, DEFAULT_CHARSET);

        Node exceptionReport = XMLWriter
                .writeChildNode(
                        XMLWriter.writeChildNode(document, "ServiceExceptionReport", new String[] { XMLNS_STR,
                                        ATT_NAME_VERSION },
                                new String[] { "http://www.opengis.net/ogc", "1.2.0" }),
                        "ServiceException", ex.getMessage());

        WFSExceptionUtils.WriteAttributeAction action = new WFSExceptionUtils.WriteAttributeAction() {
            @Override
            public void action(Node exceptionNode, String[] att, String[] fullattvalue) {
                XMLWriter.writeAttributes(exceptionNode, att, fullattvalue);
            }
        };

        WFSExceptionUtils.writeOGCException(ex, exceptionReport, action);

        // The document's string form is the XML text outputErrorException writes.
        return document.toString();
    }

}
