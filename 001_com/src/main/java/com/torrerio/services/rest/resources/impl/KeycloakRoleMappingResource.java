/*
 * Serves the role-to-group mapping held by the security Manager as a REST resource that supports
 * GET, POST, PUT and DELETE. The constructor takes the map from the Manager once, and GET returns
 * it as is. Each write edits that map in place and then passes the whole map back through
 * updateKeycloakRoleMapping. POST and PUT bodies are parsed as JSON into a map from role name to
 * group list and checked before createChild or update uses them.
 */
package com.torrerio.services.rest.resources.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.torrerio.services.rest.HttpException;
import com.torrerio.services.rest.MethodResult;
import com.torrerio.services.rest.PostResult;
import com.torrerio.services.rest.decoders.Decoder;
import com.torrerio.services.rest.resources.ResourceBaseAdapter;
import com.torrerio.services.rest.resources.SecurityManageResource;
import com.torrerio.services.security.Manager;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.TypedResourceManager;

import java.net.URLDecoder;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;
import org.restlet.data.MediaType;
import org.restlet.data.Method;
import org.restlet.data.Status;
import org.slf4j.cal10n.LocLogger;

public class KeycloakRoleMappingResource extends ResourceBaseAdapter {

	private static ResourceManager resourceManager = new TypedResourceManager(SecurityManageResource.class);
	private static LocLogger logger = LogUtil.getLocLogger(KeycloakRoleMappingResource.class, resourceManager);
	/**
	 * Keyed by role name, each value a list of groups; a null map makes the resource report itself
	 * as missing.
	 */
	private Map<String, List<String>> roleMapping;

	public KeycloakRoleMappingResource(Context context, Request request,
			Response response) {
		super(context, request, response);
		setSupportedOperations(Arrays.asList("GET", "POST", "PUT", "DELETE"));
		roleMapping = Manager.getInstance().getKeycloakRoleMapper();
	}

	@Override
	public Object getResourceContent() {
		return roleMapping;
	}
	
	@Override
	public Object getRequestEntityObject() {
		Object result = null;
		Method method = getMethod();
		try {
			if (Method.POST.equals(method) || Method.PUT.equals(method)) {
				// Only POST and PUT carry a body, so other methods leave the result null.
				// Malformed JSON becomes a 400 that carries the parser message.
				result = JSON.parseObject(getRequest().getEntityAsText(), new TypeReference<Map<String, List<String>>>() {});
			}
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
		Method method = getMethod();
		// The unchecked casts in createChild and update rely on this check having rejected
		// anything that is not a Map.
		if ((Method.POST.equals(method) || Method.PUT.equals(method)) && !(object instanceof Map)) {
			throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, resourceManager.getMessage(SecurityManageResource.SERVICES_IMPL_POSTPARAMETER_INVALID));
		}
	}

	@Override
	public boolean creatingResourceReturn() {
		return true;
	}

	@Override
	public PostResult createChild(Object object) {
		@SuppressWarnings("unchecked")
		Map<String, List<String>> roleToGroup = (Map<String, List<String>>) object;
		// POST only adds roles not yet present. With admin already mapped, a body of {admin:[g1],
		// viewer:[g2]} adds viewer and leaves admin's groups unchanged.
		for (Map.Entry<String, List<String>> entry: roleToGroup.entrySet()) {
			if (roleMapping.get(entry.getKey()) == null) {
				roleMapping.put(entry.getKey(), entry.getValue());
			}
		}
        Manager.getInstance().updateKeycloakRoleMapping(roleMapping);
        PostResult result = new PostResult();
		MethodResult childContent = new MethodResult();
		// Success is reported unconditionally once the mapping has been written back.
		childContent.setSucceed(true);
		result.childContent = childContent;
		return result;
	}

	@Override
	public boolean isUpdate() {
		// Whether a PUT counts as an update depends only on the mapping being non-null.
		return isResourceExist();
	}

	@Override
	public void update(Object object) {
		@SuppressWarnings("unchecked")
		Map<String, List<String>> roleToGroup = (Map<String, List<String>>) object;
		// PUT mirrors POST: it replaces the groups of roles that are already mapped and ignores
		// unknown roles, so it never adds entries.
		for (Map.Entry<String, List<String>> entry: roleToGroup.entrySet()) {
			if (roleMapping.get(entry.getKey()) != null) {
				roleMapping.put(entry.getKey(), entry.getValue());
			}
		}
        Manager.getInstance().updateKeycloakRoleMapping(roleMapping);
	}

	@Override
	public void doDelete() throws HttpException {
		 MediaType mediaType = getRequestEntityVariant().getMediaType();
	     Decoder decoder = getAdaptedDecoder(mediaType);
	        
		 // Role names to remove come from a keys URL parameter. It is URL-decoded as UTF-8 and
		 // then decoded into a string array by the decoder chosen for the request media type, for
		 // example keys=["admin","viewer"]. Without that parameter nothing is removed.
		 Map<String, String> requestParam = getURLParameter();
          if (requestParam != null && requestParam.size() > 0 && requestParam.containsKey("keys")) {
        	 String[] keys = null;
             try {
        		 keys = decoder.toObject(URLDecoder.decode(requestParam.get("keys"), "UTF-8"), String[].class);
			 } catch (Exception e) {
				 // Any decoding failure becomes a 400 with the invalid-parameter message.
				 throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, resourceManager.getMessage(SecurityManageResource.SERVICES_IMPL_POSTPARAMETER_INVALID));
			 }
               if (keys != null && keys.length > 0) {
            	   for (String key: keys) {
            		   // Removing a role that is not mapped does nothing. The mapping is written
            		   // back only when at least one key was given.
            		   roleMapping.remove(key);
            	   }
            	   Manager.getInstance().updateKeycloakRoleMapping(roleMapping);
               }
          }
	}

	@Override
	public boolean isResourceExist() {
		return roleMapping != null;
	}

}
