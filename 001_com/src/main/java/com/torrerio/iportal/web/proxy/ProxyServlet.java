/*
 * Handles every request that arrives at the proxy port. It turns the request path into a proxy
 * address, finds the registered service behind it and checks the caller's read permission. It then
 * either relays the request through ProxyTool or forwards it to the denied servlet with a login
 * link. The caller is identified from cookie values kept in ProxyCookieKeeper. Paths that match no
 * service reach the backend only for /favicon.ico and get a 404 page otherwise. The static
 * component, tool and denied servlet are shared by all instances, so initProxyServlet must run
 * before the first request; ProxyServer's constructor does this.
 */
package com.torrerio.iportal.web.proxy;

import com.torrerio.iportal.web.commontypes.IportalUser;
import com.torrerio.iportal.web.commontypes.ProxyCookieContent;
import com.torrerio.iportal.web.commontypes.ServiceInfo;
import com.torrerio.iportal.web.components.ServiceInfoComponent;
import com.torrerio.iportal.web.database.IportalDatabaseContextBuilder;
import com.torrerio.iportal.web.utils.LocalServicesRegister;
import com.torrerio.iportal.web.utils.ServiceProxiedUrlUtils;
import com.torrerio.iportal.web.utils.UrlTool;
import com.torrerio.server.host.webapp.handlers.SecurityHandler;
import com.torrerio.server.host.webapp.handlers.WebAppRequestDispatcher;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.rest.JaxrsServletForJersey;
import com.torrerio.services.rest.UnauthorizedResult;
import com.torrerio.services.rest.resources.SecurityManageResource;
import com.torrerio.services.util.Tool;

import java.io.IOException;
import java.io.PrintWriter;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.cal10n.LocLogger;
import org.slf4j.cal10n.LocLoggerFactory;

@SuppressWarnings("restriction")
public class ProxyServlet extends HttpServlet {

    private static final long serialVersionUID = -792926511358537214L;

    private static ResourceManager resource = new ResourceManager(SecurityManageResource.class);

    private static LocLoggerFactory llFactoryzhCN = new LocLoggerFactory(resource);

    private static LocLogger logger = llFactoryzhCN.getLocLogger(ProxyServlet.class);
    /**
     * Shared static state, set by initBean and initProxyServlet and then read by every request.
     */
    protected static ServiceInfoComponent serviceInfoComponent;
    protected static ProxyTool tool;
    
	protected static JaxrsServletForJersey deniedServlet;
    
    public void initProxyServlet(ServletConfig config) {
        // The service component is looked up first, then the relaying tool is made, then the
        // denied servlet is initialised with the same ServletConfig before its application class
        // is set.
        initBean();
        tool = new ProxyTool();
        try {
        	deniedServlet = new JaxrsServletForJersey();
			deniedServlet.init(config);
			deniedServlet.setJaxrsApplicationClass(SecurityHandler.PermissionDeniedApplication.class);
		} catch (ServletException e) {
			// An init failure is only logged, and forwardLogin later uses the servlet as it
			// stands.
			logger.warn(e.getMessage(),e);
		}
    }
    
    public void initBean(){
    	// Fetched by bean name from the bean factory of the iPortal database context.
    	serviceInfoComponent = (ServiceInfoComponent)
    			IportalDatabaseContextBuilder.getInstance().getIportalDatabaseContext().getBeanFactory().getBean("serviceInfoComponent");
    }
    
    
    @Override
    protected void doDelete(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
        proxy(req, resp);
    }
    
    @Override
    protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
        proxy(req, resp);
    }
    
    @Override
    protected void doHead(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
        proxy(req, resp);
    }
    
    @Override
    protected void doPost(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
        proxy(req, resp);
    }
    
    @Override
    protected void doPut(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
        proxy(req, resp);
    }

    protected void proxy(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
        // Stored proxied URLs keep the ${iportalProxyServiceRoot} placeholder, so a request for
        // /a/b is looked up as ${iportalProxyServiceRoot}/a/b.
        String tempProxyId = "${iportalProxyServiceRoot}" + req.getRequestURI();
        ServiceInfo service = serviceInfoComponent.getServiceFromProxyUrl(tempProxyId);
        String remotedb = LocalServicesRegister.getInstance().getLocalDirectoryServicesURL();
        // 如果有本地目录服务地址，将服务linkPage中的目录服务根地址占位符替换为该地址
        if (StringUtils.isNoneBlank(remotedb) && service != null) {
        	// Only the first occurrence of the placeholder is replaced, and the change is made on
        	// the service object returned by the lookup.
        	service.linkPage = StringUtils.replaceOnce(service.linkPage, "${iportalDirectoryServicesRootUrl}", remotedb);
		}
        //如果该服务不在iportal库中，再做一次检查是否是特殊路径
        if (service == null) {
            String specialIdentifyUri = matchSpecialUrl(req);
            if (StringUtils.isNotEmpty(specialIdentifyUri)) {
                tool.proxyRequest(req, resp, specialIdentifyUri);
            } else {
                setResourceNotFoundResponse(resp);
            }
            return;
        }
        // user is null when no cached cookie matches, and it is passed to the permission check as
        // it is.
        IportalUser user = getIportalUser(req);
        if (serviceInfoComponent.isPermitReadByServiceId(service.id, user)) {
            URL linkPage = new URL(service.linkPage);
            String requestHostPort = req.getServerName() + ":" + req.getServerPort();
            String serviceHostPort = linkPage.getHost() + ":" + linkPage.getPort();
            // The placeholder in the proxied URL is replaced by the real proxy root for this
            // request's host and port, and the result is cut at the link page's path; identifyUri
            // may be null.
            String identifyUri = getIdentifyUri(StringUtils.replaceOnce(service.proxiedUrl, "${iportalProxyServiceRoot}",
                    ServiceProxiedUrlUtils.getRealProxyServiceRoot(req.getServerName(), String.valueOf(req.getServerPort()))), service.linkPage);

            tool.proxyRequest(req, resp, linkPage.getProtocol(), serviceHostPort, requestHostPort, identifyUri);
        } else {
            forwardLogin(req,resp);
        }
    }

	private static IportalUser getIportalUser(HttpServletRequest request) {
		ProxyCookieContent content = null;
		IportalUser user = null;
		ProxyCookieKeeper keeperCache = ProxyCookieKeeper.getInstance();
		// The remember-me cookie is tried first as a cache key. All request cookies are scanned
		// only when that cookie is absent, unknown or has no user name, and the first cookie found
		// among the cache keys wins.
		String rememberMeCookie = UrlTool.getRememberMeBase64(request);
        if (StringUtils.isNotBlank(rememberMeCookie)) {
        	ProxyCookieContent value = ProxyCookieKeeper.getInstance().getValue(rememberMeCookie);
        	content = value;
        }
        if(content == null || content.userName == null) {
        	List<String> cookies = UrlTool.getRequestCookies(request);
            for (String cookie: cookies) {
            	if(keeperCache.getKeyList().contains(cookie)) {
            		ProxyCookieContent value = keeperCache.getValue(cookie);
                	content = value;
                	break;
                }
            }
        }
		// A user is built only when the entry has a user name, and its roles come from the same
		// entry.
		if(content!=null && content.userName != null) {
			user = new IportalUser();
			user.name = content.userName;
			user.roles = content.roles;
		}
		return user;
	}

    /**
     * 获取代理地址路径中位于服务默认页面路径之前的部分。
     * 代理地址路径的层级不多于默认页面路径时返回null，地址格式错误时也返回null。
     *
     * @param proxiedUrl 代理地址
     * @param defaultPage 服务默认页面地址
     * @return 代理路径中默认页面路径之前的部分
     */
    protected static String getIdentifyUri(String proxiedUrl, String defaultPage) {
        // For the proxied path /p/x/iserver/index.html and the default path /iserver/index.html,
        // the splits give 5 and 3 parts, so /p/x is returned; split drops trailing empty parts, so
        // a trailing slash does not count as a level.
        try {
            URL proxied = new URL(proxiedUrl);
            URL deaultpageUrl = new URL(defaultPage);
            String proxiedPath = proxied.getPath();
            String defaultPath = deaultpageUrl.getPath();
            String[] proxiedShards = proxiedPath.split("/");
            String[] defaultpageShards = defaultPath.split("/");
            if (proxiedShards.length <= defaultpageShards.length) {
                return null;
            }
            return proxiedPath.substring(0, proxiedPath.indexOf(defaultPath));
        } catch (MalformedURLException e) {
            logger.debug("url is malformed:" + e.getMessage(), e);
        }
        return null;
    }

    /**
     * 用于组装跳转至 PortalWeb 登录界面的 URL。 格式：http[s]://{serverName}:{localPort}{contextPath}/web/login
     */
    static String buildLoginUrl(HttpServletRequest request) {
        StringBuilder requireAuthUrl = new StringBuilder();
        requireAuthUrl.append(request.getScheme());
        requireAuthUrl.append("://");
        requireAuthUrl.append(request.getServerName());
        requireAuthUrl.append(":");
        // The port comes from Tool.getLocalPort rather than from the request's own port.
        requireAuthUrl.append(Tool.getLocalPort());
        
        String localContextPath = System.getProperty("iserver.contextpath");
        if (StringUtils.isNotEmpty(localContextPath)) {
            requireAuthUrl.append(localContextPath.trim());
        }
        requireAuthUrl.append("/web/login");
        return requireAuthUrl.toString();
    }

    protected static void setResourceNotFoundResponse(HttpServletResponse resp) throws IOException {
        String response = "<html>\n" + "<head><title>404 Not Found</title></head>\n" + "<body bgcolor=\"white\">\n"
                + "<center><h1>404 Not Found</h1></center>\n" + "<hr></body>\n" + "</html>";
        // Status, content type and body are written and the writer is closed, which completes the
        // response.
        resp.setStatus(404);
        resp.setContentType("text/html");
        PrintWriter writer = resp.getWriter();
        writer.write(response);
        writer.close();
    }
    
    
    /**
     * 无读取权限时，转发到未授权页面，并附带登录地址
     */
    private void forwardLogin(HttpServletRequest req, HttpServletResponse resp) {
        try {
            IPortalUnauthorizeResult result = new IPortalUnauthorizeResult();
            result.contextPath = req.getContextPath();
            result.errorMsg = resource.getMessage(SecurityManageResource.UNAUTHORIZED_EXCEPTION);
            result.loginUrl = buildLoginUrl(req);
            // The result reaches the denied servlet as a request attribute under this name.
            req.setAttribute("iportal_unauthorise_result", result);
            WebAppRequestDispatcher dispatcher = new WebAppRequestDispatcher("//", deniedServlet);
            // Servlet and IO errors are only logged, and the method returns normally either way.
            dispatcher.forward(req, resp);
        } catch (ServletException e) {
            logger.warn(e.getMessage(), e);
        } catch (IOException e) {
            logger.warn(e.getMessage(), e);
        }
    }
    
    /**
     * Adds the login link to the unauthorised result, which forwardLogin fills with the context
     * path and the error message.
     */
    public static class IPortalUnauthorizeResult extends UnauthorizedResult {
		private static final long serialVersionUID = 9059100170936311798L;
		public String loginUrl;
	}

    /**
     * 判断该请求是否是特殊路径
     * 目前支持以下特殊路径：
     * 获得默认图标的路径
     *
     * @param req http servlet 请求
     * @return path 特殊路径的路径处理，具体要求跟真实请求的一致
     */
    protected static String matchSpecialUrl(HttpServletRequest req) {
        String result = null;
        // Only an exact, case-insensitive /favicon.ico path matches; every other path returns
        // null, which makes proxy answer with 404.
        if ("/favicon.ico".equalsIgnoreCase(req.getRequestURI())) {
            // 获取请求的本地端口号
            String localPort = String.valueOf(req.getLocalPort());
            //对地址端口号进行替换
            result = req.getRequestURL().toString().replace(localPort, Tool.getLocalPort());
        }
        return result;
    }
}
