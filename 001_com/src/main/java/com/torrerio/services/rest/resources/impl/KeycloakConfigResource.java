/*
 * Serves the Keycloak login settings over REST: GET returns the settings held by Manager, and PUT
 * decodes a KeycloakConfig from the request body, checks it, and passes it to Manager along with a
 * pac4j web context. Validation runs before the update. The required fields must be non-blank, and
 * the realm's OpenID discovery document must be reachable. The update fills in the logout address
 * from this server's own base URL, swapping a loopback host for the local IP. The page variables
 * add the root URL, the servlet context name, the current settings and a JSON list of all roles.
 */
package com.torrerio.services.rest.resources.impl;

import com.alibaba.fastjson.JSON;
import com.torrerio.services.rest.HttpException;
import com.torrerio.services.rest.decoders.Decoder;
import com.torrerio.services.rest.resources.SecurityManageResource;
import com.torrerio.services.security.KeycloakConfig;
import com.torrerio.services.security.Manager;
import com.torrerio.services.security.SubjectType;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.Tool;
import com.torrerio.services.util.TypedResourceManager;

import io.buji.pac4j.context.ShiroSessionStore;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.pac4j.core.context.J2EContext;
import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;
import org.restlet.data.MediaType;
import org.restlet.data.Reference;
import org.restlet.data.Status;
import org.restlet.ext.servlet.ServletUtils;
import org.slf4j.cal10n.LocLogger;

public class KeycloakConfigResource extends SecurityResourceBase {

	/**
	 * Messages and log text come from the bundle keyed by SecurityManageResource, shared by every
	 * instance.
	 */
	private static ResourceManager resourceManager = new TypedResourceManager(SecurityManageResource.class);
	private static LocLogger logger = LogUtil.getLocLogger(KeycloakConfigResource.class, resourceManager);

	public KeycloakConfigResource(Context context, Request request,
			Response response) {
		super(context, request, response);
		setSupportedOperations(Arrays.asList("GET", "PUT"));
	}

	@Override
	public Object getResourceContent() {
		return Manager.getInstance().getKeycloakConfig();
	}
	
	@Override
	public Object getRequestEntityObject() {
		Object result = null;
		MediaType mediaType = getRequestEntityVariant().getMediaType();
		// The decoder is chosen by the request's media type, so the body must match the declared
		// content type; any decoding error becomes a 400 carrying the decoder's message.
		Decoder decoder = getAdaptedDecoder(mediaType);
		try {
			result = decoder.toObject(getRequest().getEntityAsText(), KeycloakConfig.class);
		} catch (Exception e) {
			logger.debug(e.getMessage(), e);
			throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, e.getMessage(), e);
		}
		return result;
	}

	@Override
	public void checkRequestEntityObjectValid(Object object) {
		if (object == null) {
			throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, resourceManager.getMessage(SecurityManageResource.SERVICES_IMPL_POSTPARAMETER_NULL));
		}
		if (!(object instanceof KeycloakConfig)) {
			throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, resourceManager.getMessage(SecurityManageResource.SERVICES_IMPL_POSTPARAMETER_INVALID));
		}
		
		KeycloakConfig config = (KeycloakConfig)object;
		// All five fields are required; a null, empty or whitespace-only value in any of them
		// gives a 400 before the server is contacted.
		if (StringUtils.isAnyBlank(config.getBaseUri(), config.getRealm(), config.getClientId(), config.getSecret(), config.getRoleAttribute())) {
			throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, resourceManager.getMessage(SecurityManageResource.SERVICES_IMPL_POSTPARAMETER_NULL));
		}
		
		checkKeycloakAccessible(config);
	}
	
	private static void checkKeycloakAccessible(KeycloakConfig keycloakConfig) {
		String url = keycloakConfig.getBaseUri() + "/realms/" + keycloakConfig.getRealm() + "/.well-known/openid-configuration";
		try {
			// A malformed URL throws MalformedURLException, a subclass of IOException, so it also
			// ends in the 400 below.
			new URL(url).getContent();
		} catch (IOException e) {
			// 当返回4**或5**错误码时，认为Keycloak连接不可用
			throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, "The keycloak server is not accessible.");
		}
	}

	@Override
	public boolean isUpdate() {
		// PUT counts as an update whenever the base class reports the resource as existing.
		return isResourceExist();
	}

	@Override
	public void update(Object object) {
		try {
			KeycloakConfig keycloakConfig = (KeycloakConfig) object;
			
			String baseUrl = resolveBaseUrl();
			keycloakConfig.setLogoutUrl(baseUrl + "services/security/logout");
			// Manager receives the servlet request and response, with Shiro's session store as the
			// pac4j session store.
			J2EContext context = new J2EContext(ServletUtils.getRequest(getRequest()), ServletUtils.getResponse(getResponse()), ShiroSessionStore.INSTANCE);
			if (!Manager.getInstance().updateKeycloakConfig(context, keycloakConfig)) {
				throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, "The keycloak configuration is invalid.");
			}
		} catch (Exception e) {
			logger.warn(e.getMessage());
			logger.debug(e.getMessage(), e);
			throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, e.getMessage());
		}
		
	}
	
	@Override
	public Map<String, Object> getCustomVariableMap() {
		Map<String, Object> variableMap = super.getCustomVariableMap();
		// 添加rootUrl
		String rootUrl;
		String rootPath = super.getRestContext().getRestConfig().getRootPath();
		String url = getRemainingURL();
		rootUrl = url.substring(0, url.indexOf(rootPath) + rootPath.length());
		variableMap.put("rootUrl", rootUrl);
		
		if (System.getProperty("iserver.contextpath") != null) {
			String contextPath = System.getProperty("iserver.contextpath");
			if (!"".equals(contextPath)) {
				// Drops the first character, so /iserver becomes iserver; an empty property stays
				// empty.
				contextPath = contextPath.substring(1);
			}
			variableMap.put("contextName", contextPath);
		}
		
		variableMap.put("keycloakConfig", getResourceContent());
		List<String> roles = Manager.getInstance().listRoles();
		// Roles reach the template as a JSON array string, not as a list.
		variableMap.put("allroles", JSON.toJSONString(roles));
		return variableMap;
	}
	
	private String resolveBaseUrl() {
		Reference rootRef = getRootRef();
		if (rootRef != null) {
			Reference parentRef = rootRef.getParentRef();
			if (parentRef != null) {
				String baseUrl = parentRef.toString();
				try {
					String host = new URL(baseUrl).getHost();
					// Loopback hosts are replaced by the address from Tool.getLocalHostIP;
					// String.replace swaps every occurrence of the host text anywhere in the URL.
					if (StringUtils.equalsIgnoreCase(host, "localhost") || StringUtils.equalsIgnoreCase(host, "127.0.0.1")) {
						baseUrl = baseUrl.replace(host, Tool.getLocalHostIP());
					}
				} catch (MalformedURLException e) {
					// A URL that cannot be parsed is kept unchanged.
					logger.debug(e.getMessage(), e);
				}
				
				if (StringUtils.isNotBlank(baseUrl)) {
					return baseUrl;
				}
			}
		}
		
		// Null when there is no root reference, no parent reference, or the parent text is blank.
		return null;
	}

	@Override
	SubjectType getSubjectType() {
		return null;
	}

}
