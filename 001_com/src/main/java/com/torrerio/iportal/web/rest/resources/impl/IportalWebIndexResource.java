/*
 * Acts as the portal's root resource: it lists the main child resources, serves the login, terms
 * and register pages, handles login POSTs, and routes sub-paths to child resources. Most
 * sub-resource locators create a new resource object on each request; `/messages` returns a shared
 * instance. The login page records the referring path in the session and passes OAuth settings
 * filtered by the request's host to its template. `getCustomVariables` adds OAuth metadata to the
 * template variables whenever a current server exists.
 */
package com.torrerio.iportal.web.rest.resources.impl;

import com.torrerio.iportal.web.rest.resources.IPortalResource;
import com.torrerio.iportal.web.utils.IportalSettingManager;
import com.torrerio.server.api.Server;
import com.torrerio.server.common.ServerContainer;
import com.torrerio.server.config.OAuthConfig;
import com.torrerio.services.rest.HttpException;
import com.torrerio.services.rest.Template;
import com.torrerio.services.rest.commontypes.ChildResourceInfo;
import com.torrerio.services.security.LoginPostParameter;
import com.torrerio.services.security.SecurityResourceUtils;
import com.torrerio.services.util.ResourceManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletConfig;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.core.Context;

import org.apache.commons.lang3.StringUtils;
import org.restlet.data.Status;

@Path("/")
public class IportalWebIndexResource extends IportalJaxrsResourceBase {
	/**
	 * Passes the servlet configuration to the base class.
	 */
	public IportalWebIndexResource(@Context ServletConfig config) {
		super(config);
	}
	
	public IportalWebIndexResource() {
		
	}
	
	/**
	 * Message bundle located by class name string rather than by class object.
	 */
	private static ResourceManager resourceManager = new ResourceManager( "com.torrerio.iportal.web.rest.resources.IPortalResource" );

	/**
	 * GET / 返回iportal根目录的子资源列表
	 */
	@GET
	@Template(name = "iportalRoot.ftl")
	public Object iportalIndex(@Context HttpServletRequest req) {
		// The listed names are a fixed subset in a fixed order; `apps`, `search`, `messages` and
		// some other routed paths are not listed. Each path is the base string plus the name with
		// nothing inserted, so a base of "X/" gives "X/users".
		List<ChildResourceInfo> childs = new ArrayList<ChildResourceInfo>();
		String urlBase = getResourceURL(req);

		childs.add(createChildResourceInfo(urlBase, "login"));
		childs.add(createChildResourceInfo(urlBase, "users"));
		childs.add(createChildResourceInfo(urlBase, "tags"));
		childs.add(createChildResourceInfo(urlBase, "maps"));
		childs.add(createChildResourceInfo(urlBase, "services"));
		childs.add(createChildResourceInfo(urlBase, "datas"));
		childs.add(createChildResourceInfo(urlBase, "mycontent"));
		childs.add(createChildResourceInfo(urlBase, "groups"));
		childs.add(createChildResourceInfo(urlBase, "directories"));
		childs.add(createChildResourceInfo(urlBase, "scenes"));

		return childs;
	}

	@Override
	public Map<String, Object> getCustomVariables(){
		Map<String, Object> vars = super.getCustomVariables();
		// With no current server the inherited variables are returned unchanged.
		Server s = ServerContainer.getCurrent();
		if (s != null) {
			vars.put("metas", s.getConfig().listOAuthMetas());
		}
		return vars;
	}

	private ChildResourceInfo createChildResourceInfo(String urlbase, String name) {
		ChildResourceInfo child = new ChildResourceInfo();
		child.name = name;
		child.path = urlbase + name;
		return child;
	}
	
	@GET
	@Path("/terms")
	@Template(name = "iportalTerms.ftl")
	public Map<String,Object> terms() {
		return new HashMap<String,Object>();
	}
	
	/**
	 * GET /login
	 * 登录页。
	 * 
	 * @param request	http 请求
	 * @return	登录页所需的 OAuth 配置
	 */
	@GET
	@Path("/login")
	@Template(name = "iportalSignIn.ftl")
	public Map<String,Object> loginPage(@Context HttpServletRequest request) {
		// 将referer字段的信息放入session中
		String referer = request.getHeader("referer");
		String contextPath = request.getContextPath();

		if (StringUtils.isNotBlank(referer) && StringUtils.isNotBlank(contextPath)) {
			int idx = referer.indexOf(contextPath);
			if (idx != -1) {
				String referPath = referer.substring(idx);
				request.getSession().setAttribute("shiro_request_referer", referPath);
			}
		}
				
		Map<String,Object> map = new HashMap<String,Object>();
		addOAuthConfigs(map, request);
		return map;
	}
	
	/**
	 * Builds two lists in one pass over the enabled configs, keeping the first config per login
	 * type. Types are compared in upper case, so "weibo" and "WEIBO" count as one. `oAuthStatus`
	 * ignores the domain. `oAuthConfigs` also requires that the lower-cased `redirectDomain`
	 * contain the lower-cased server name. Example: A (weibo, a.com) and B (WEIBO, b.com), request
	 * to b.com: `oAuthStatus`=[A], `oAuthConfigs`=[B]. A key is put only when its list is
	 * non-empty, so the template sees it absent rather than empty.
	 */
	private void addOAuthConfigs(Map<String,Object> map, HttpServletRequest request) {
		Server r = ServerContainer.getCurrent();
		if (r == null) {
			return;
		}

		List<OAuthConfig> configDefaults = r.getConfig().getOAuthConfigs();

		List<OAuthConfig> configs1 = new ArrayList<>();	// oAuthConfigs   redirectDomain 与当前服务器名匹配的auth列表
		List<OAuthConfig> configs2 = new ArrayList<>();	// oAuthStatus	登录页面按钮
		List<String> usedTypes1 = new ArrayList<>();	// 根据domain过滤 url有效
		List<String> usedTypes2 = new ArrayList<>();	// 登录页面没有重复按钮

		String serverName = getLowerServerName(request);
		for(OAuthConfig config : configDefaults){
			// Disabled configs and configs without a login type count toward neither list.
			if(!config.enabled || StringUtils.isBlank(config.loginType)) continue;
			String oauthType = config.loginType.toUpperCase();
			if(!usedTypes2.contains(oauthType)) {
				configs2.add(config);
				usedTypes2.add(oauthType);
			}
			if(!usedTypes1.contains(oauthType) && config.redirectDomain.toLowerCase().contains(serverName)) {
				configs1.add(config);
				usedTypes1.add(oauthType);
			}
		}
		if (configs1.size() > 0) {
			map.put("oAuthConfigs", configs1);
		}
		if (configs2.size() > 0) {
			map.put("oAuthStatus", configs2);
		}
	}

	private String getLowerServerName(HttpServletRequest request) {
		return request.getServerName().toLowerCase();
	}

	/**
	 * POST /login
	 * 提交登录信息，用户登录。
	 *
	 * @return Object 登录结果
	 */
	@POST
	@Path("/login")
	public Object doLogin(@Context HttpServletRequest request, @Context HttpServletResponse response, LoginPostParameter parameter) {
		// Login is handled entirely by `SecurityResourceUtils`, which gets this resource's user
		// manager.
		return SecurityResourceUtils.doLogin(request, response, this.manager, parameter, true);
	}

	@Path("/iportalsetting")
	public IportalSettingResource getIportalSettingResource() {
		return new IportalSettingResource();
	}
	
	/**
	 * GET /register
	 * 返回注册页面。
	 * 
	 * 状态码：
	 * 404：注册功能被禁用。
	 */
	@GET
	@Path("/register")
	@Template(name = "iportalRegister.ftl")
	public Map<String,Object> singleServiceSign() {
		
		// The setting is read on every request, so turning registration off takes effect without a
		// restart and the page then answers 404.
		if (!IportalSettingManager.getInstance().getIportalSetting().registerSetting.allowRegister) {
			throw new HttpException(Status.CLIENT_ERROR_NOT_FOUND, resourceManager.getMessage(IPortalResource.ALLRESOURCE_RESOURCE_IS_NOTEXIST));
		}
		
		return new HashMap<String,Object>();
	}
	
	/**
	 * 返回IportalUsersResource
	 */
	@Path("/users")
	public IportalUsersResource getIportalUsersResource() {
		// Uses the no-argument constructor, so the user resource gets its security component from
		// the bean factory.
		return new IportalUsersResource();
	}
	
	@Path("/maps")
	public IportalMapsResource getIportalMapsResource() {
		return new IportalMapsResource();
	}
	
	@Path("/services")
	public IportalServicesResource getIportalServicesResource() {
		
		return new IportalServicesResource();
	}

	@Path("/apps")
	public IportalAppsResource getIportalAppsResource() {

		return new IportalAppsResource();
	}
	
	@Path("/datas")
	public IportalDatasResource getIportalDatasResource() {
		return new IportalDatasResource();
	}

	@Path("/mycontent")
	public ContentRootResource getContentRootResource() {
		return new ContentRootResource();
	}

	@Path("/tags")
	public IportalTagResource getIportalTagResource() {
		return new IportalTagResource();
	}

    /**
     * 主页搜索功能
     */
    @Path("/search")
    public GlobalSearchResource getGlobalSearchResource() {
        return new GlobalSearchResource();
    }

    /**
     * 主页配置资源
     */
    @Path("/homeconfig")
    public HomeConfigResource getHomeConfigResource() {
        return new HomeConfigResource();
    }

    /**
     * 消息资源
     */
    @Path("/messages")
    public MessagesResource getMessages() {
        // The one locator returning a shared instance instead of a new object.
        return MessagesResource.getInstance();
    }
    
	/*
	 * 群组资源
	 * */
	@Path("/groups")
	public IportalGroupsResource getIportalGroupsResource() {
		return new IportalGroupsResource();
	}
	
	@Path("/uploadfile")
	public UploadFileResource getUploadFileResource() {
		return new UploadFileResource();
	}
	
	@Path("/scenes")
	public IportalScenesResource getIportalScenesResource() {
		return new IportalScenesResource();
	}

	@Path("/directories")
	public IportalDirectoriesResource getIportalDirectoriesResource() {
		return new IportalDirectoriesResource();
	}
}
