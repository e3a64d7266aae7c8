/*
 * List resource for URL rules. The base class does the listing work, and this subclass only
 * selects URLRULE as the subject type.
 */
package com.torrerio.services.rest.resources.impl;

import com.torrerio.services.security.SubjectType;

import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;

public class UrlRulesResource extends SecurityListResourceBase {
	public UrlRulesResource(Context context, Request request, Response response) {
		super(context, request, response);
	}
	
	@Override
	SubjectType getSubjectType() {
		return SubjectType.URLRULE;
	}
}
