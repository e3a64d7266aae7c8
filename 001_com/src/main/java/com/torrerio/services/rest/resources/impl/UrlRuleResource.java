/*
 * Single URL rule resource. Request handling is left to the base class, and this subclass only
 * tells it that its subject type is URLRULE.
 */
package com.torrerio.services.rest.resources.impl;

import com.torrerio.services.security.SubjectType;

import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;

/**
 * 单个UrlRule资源类
 */
public class UrlRuleResource extends SecuritySubjectResourceBase {
	public UrlRuleResource(Context context, Request request, Response response) {
		super(context, request, response);
	}
	
	@Override
	SubjectType getSubjectType(){
		return SubjectType.URLRULE;
	}
}
