/*
 * Serves the cluster member collection. GET returns every member from util.getClusterMemberInfos.
 * POST stores the parsed ClusterMemberInfo through updateClusterMemberInfo and returns a
 * PostResult that points at the new child. getCustomVariableMap adds two cluster security values,
 * read from the server properties, to the base variables built with content. Each value is
 * normalized and passed through JsonConverter before it is put in the map.
 */
package com.torrerio.services.rest.resources.impl;

import ch.qos.cal10n.IMessageConveyor;
import ch.qos.cal10n.MessageConveyor;

import com.torrerio.server.config.ClusterMemberInfo;
import com.torrerio.services.rest.HttpException;
import com.torrerio.services.rest.PostResult;
import com.torrerio.services.rest.util.JsonConverter;
import com.torrerio.services.util.DESUtil;

import java.util.Locale;
import java.util.Map;

import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;
import org.restlet.data.Status;
import org.slf4j.cal10n.LocLogger;
import org.slf4j.cal10n.LocLoggerFactory;

public class ClusterMembersResource extends ManagerResourceBase {
	
	private static final String clusterSecurityEnabledKey = "clusterSecurityEnabled"; 
	
	/**
	 * These are built per resource instance from the JVM default locale, so any localized log text
	 * follows that locale.
	 */
	private IMessageConveyor messageConveyor = new MessageConveyor(Locale.getDefault());
	
	private LocLoggerFactory loggerFactory = new LocLoggerFactory(messageConveyor);
	
	private LocLogger logger = loggerFactory.getLocLogger(this.getClass());
	
	public ClusterMembersResource(Context context, Request request, Response response) {
		super(context, request, response);
		setSupportedOperations(util.supportedOperations("GET", "HEAD", "POST"));
	}

	@Override
	public final boolean isResourceExist() {
		return true;
	}

	@Override
	public final Object getRequestEntityObject() {
		return util.getRequestEntityObject(this, ClusterMemberInfo.class);
	}

	@Override
	public final PostResult createChild(Object object) {
		ClusterMemberInfo memberInfo = (ClusterMemberInfo) object;
		util.getConfiguration().updateClusterMemberInfo(memberInfo);
		PostResult result = new PostResult();
		// The child URL is the remaining URL plus "/" plus the member id; for example, a remaining
		// URL "/members" and id "m1" give "/members/m1".
		result.childUrl = getRemainingURL() + "/" + memberInfo.id;
		result.childContent = memberInfo;
		return result;
	}
	
	public void checkRequestEntityObjectValid(Object obj) {
		if (!(obj instanceof ClusterMemberInfo)) {
			HttpException httpException = new HttpException(ManagementResourceUtil.getResourceManager().getMessage("requestEntity.null"));
			httpException.setErrorStatus(Status.CLIENT_ERROR_BAD_REQUEST);
			throw httpException;
		}
	}

	@Override
	public long getLastModified() {
		// This is always 3 ms before the call time, so every request sees the collection as just
		// modified.
		return System.currentTimeMillis() - 3;
	}

	@Override
	public final Object getResourceContent() {
		return util.getClusterMemberInfos();
	}

	@Override
	public final Map getCustomVariableMap() {
		Map customVariableMap = super.getCustomVariableMapWithContent();
		Map properties = util.getServerConfiguration().getProperties();
		String clusterSecurityEnabled = (String) properties.get(clusterSecurityEnabledKey);
		if(clusterSecurityEnabled == null) {
			// A missing property is treated as the string "false", so the variable is always set.
			clusterSecurityEnabled = "false";
		}
		String clusterSecurityToken = (String) properties.get("clusterSecurityToken");
		if(clusterSecurityToken == null) {
			// A missing token becomes a pair of single quotes, which is an empty quoted string in
			// the same form as the other branch.
			clusterSecurityToken = "''";
		} else {
			// The stored token is decrypted with DESUtil.decryptString and then wrapped in single
			// quotes, so abc becomes 'abc'.
			clusterSecurityToken = DESUtil.decryptString(clusterSecurityToken);
			clusterSecurityToken = "'" + clusterSecurityToken + "'";
		}
		
		JsonConverter jsonConverter = new JsonConverter();
	
		// Both entries go through toFormatedObject; the enabled flag reuses the key constant that
		// was used for the property lookup.
		customVariableMap.put(clusterSecurityEnabledKey, jsonConverter.toFormatedObject(clusterSecurityEnabled));
		customVariableMap.put("clusterSecurityToken", jsonConverter.toFormatedObject(clusterSecurityToken));
		
		return customVariableMap;
	}
}
