/*
 * Management resource that lists, edits, adds and removes the OAuth provider configurations held
 * in the server configuration. The resource ID decides how the body is parsed: "oAuthConfigDelete"
 * reads an array of ID strings, and any other ID reads one OAuthConfig.
 * checkRequestEntityObjectValid accepts only those two shapes. POST either appends a config under
 * a fresh numeric ID or, for an ID array, removes configs through the ConfigWriter. PUT replaces
 * an existing config.
 */
package com.torrerio.services.rest.resources.impl;

import com.torrerio.server.config.Config;
import com.torrerio.server.config.ConfigWriter;
import com.torrerio.server.config.OAuthConfig;
import com.torrerio.services.rest.HttpException;
import com.torrerio.services.rest.PostResult;
import com.torrerio.services.util.ResourceManager;

import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.ArrayUtils;
import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;
import org.restlet.data.Status;

public class OAuthConfigResource extends ManagerResourceBase {

	private final static ResourceManager resourceManager = ManagementResourceUtil.getResourceManager();

	// region constructor
	public OAuthConfigResource(Context context, Request request, Response response) {
		super(context, request, response);
		setSupportedOperations(util.supportedOperations("GET", "HEAD", "PUT", "POST"));
		// config is set once here, and every handler reads and writes through it.
		config = util.getServerConfiguration();
	}

	// endregion

	// region override
	@Override
	public Object getResourceContent() {
		return this.config.getOAuthConfigs();
	}

	@Override
	public Object getRequestEntityObject() {
		if (getResourceID().equals("oAuthConfigDelete")) {
			return super.getRequestEntityObject(String[].class);
		} else {
			return super.getRequestEntityObject(OAuthConfig.class);
		}
	}

	public void checkRequestEntityObjectValid(Object object) {
		if (object instanceof OAuthConfig) {
			OAuthConfig oAuthConfig = (OAuthConfig) object;
			// Only loginType is required; the other fields pass through unchecked.
			if (oAuthConfig.loginType == null) {
				throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
						String.format(resourceManager.getMessage("Argument.illegal.nullOrZeroLength"), "loginType"));
			}
		} else if (!(object instanceof String[])) {
			throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, resourceManager
					.getMessage("AuthorizeSettingResource.checkRequestEntityObjectValid.argument.type.error"));
		}
	}

	@Override
	public void update(Object requestEntityObject) {
		OAuthConfig oAuthConfig = (OAuthConfig) requestEntityObject;
		this.config.getWriter().updateOAuthConfig(oAuthConfig);
	}

	@Override
	public PostResult createChild(Object requestEntityObject) {
		PostResult postResult = new PostResult();
		ConfigWriter writer = this.config.getWriter();
		if (requestEntityObject instanceof OAuthConfig) {
			OAuthConfig oAuthConfig = (OAuthConfig) requestEntityObject;
			oAuthConfig.id = nextId();
			writer.addOAuthConfig(oAuthConfig);
			postResult.childID = String.valueOf(oAuthConfig.id);
		} else if (requestEntityObject instanceof String[]) {
			String[] ids = (String[]) requestEntityObject;
			// Removal stops at the first ID for which removeOAuthConfig returns false. Later IDs
			// are skipped and customResult is false. For example, ["1","7","2"] with no config 7
			// removes only 1.
			boolean result = true;
			for (String id : ids) {
				if (result) {
					result = writer.removeOAuthConfig(id);
				}
			}
			// childID echoes every requested ID, e.g. "{1,7,2}", including IDs that were not
			// removed.
			postResult.childID = ArrayUtils.toString(ids);
			postResult.customResult = result;
		}
		return postResult;
	}

	@Override
	public Map getCustomVariableMap() {
		Map customVariableMap = super.getCustomVariableMap();
		// Adds the provider metadata under "metas" next to the base class's variables.
		customVariableMap.put("metas", this.config.getOAuthMetas());
		return customVariableMap;
	}

	// endregion

	// region private
	private int nextId() {
		// The next ID is the largest existing ID plus one. IDs 1, 4 and 2 give 5, and an empty
		// list gives 1. Gaps left by deletions are never reused.
		List<OAuthConfig> configs = this.config.getOAuthConfigs();
		int id = 0;
		for (OAuthConfig config : configs) {
			if (config.id > id) {
				id = config.id;
			}
		}
		return id+1;
	}
	// endregion

	// region properties
	Config config;
	// endregion
}
