/*
 * Returns the load of the one cluster member named by the memberid request attribute, with HTML
 * removed from the supported media types. It reuses the parent's filtering and summing, passing
 * the extracted id so that only that member is kept.
 */
package com.torrerio.services.rest.resources.impl;

import com.torrerio.server.impl.monitor.ClusterMemberLoad;

import java.util.List;

import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;
import org.restlet.data.MediaType;

public class ClusterMemberLoadResource extends ClusterLoadResource {
	public ClusterMemberLoadResource(Context context, Request request, Response response) {
		super(context, request, response);
		setSupportedOperations(util.supportedOperations("GET", "HEAD"));
		List<MediaType> supportedMediaTypes = getSupportedMediaTypes();
		supportedMediaTypes.remove(MediaType.TEXT_HTML);
	}
	
	@Override
	public Object getResourceContent() {
		String componentName = getURLParameter().get("componentName");
		String interfaceName = getURLParameter().get("interfaceName");
		List<ClusterMemberLoad> list = getMembersServicesLoad(componentName, interfaceName, buildBaseVariableMap());
		// Any result other than exactly one match, such as an unknown id, yields null rather than
		// a list.
		if (list.size() == 1) {
			return list.get(0);
		} else {
			return null;
		}
	}
	
	private String buildBaseVariableMap() {
		String id = (String) getRequest().getAttributes().get("memberid");
		// Only the text before the first dot is used as the id, so m1.x gives m1.
		int indexOfSource = id.indexOf('.');
		if (indexOfSource != -1) {
			id = id.substring(0, indexOfSource);
		}
		return id;
	}
}
