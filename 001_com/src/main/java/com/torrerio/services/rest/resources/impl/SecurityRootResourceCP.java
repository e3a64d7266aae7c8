/*
 * Security management home resource that answers GET and HEAD with a fixed string body; it
 * declares no subject type and parses no request entity.
 */
package com.torrerio.services.rest.resources.impl;

import com.torrerio.services.rest.HttpException;
import com.torrerio.services.security.SubjectType;

import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;

/**
 * 安全管理首页 资源类
 */
public class SecurityRootResourceCP extends SecurityResourceBase {

    @Override
    final public Object getResourceContent() {
        return "test";
    }

    /**
     * @return the subjectType
     */
    @Override
    SubjectType getSubjectType() {
        return null;
    }

    /**
     * 构造函数
     * 
     * @param context
     * @param request
     * @param response
     */
    public SecurityRootResourceCP(Context context, Request request, Response response) {
        super(context, request, response);
        // No write method is registered, which matches getRequestEntityObject returning null.
        supportedOperations("GET", "HEAD");
    }

	@Override
	public Object getRequestEntityObject() throws HttpException {
		return null;
	}

}
