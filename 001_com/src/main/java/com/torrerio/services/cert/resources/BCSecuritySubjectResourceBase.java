package com.torrerio.services.cert.resources;

import com.torrerio.services.rest.HttpException;

import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;
import org.restlet.data.Method;

/**
 * 区块链证书管理--单个证书资源类。
 */
public abstract class BCSecuritySubjectResourceBase extends BCSecurityResourceBase {

	public BCSecuritySubjectResourceBase(Context context, Request request, Response response) {
		super(context, request, response);
		// POST is not among the supported operations.
		supportedOperations(new String[] { Method.GET.toString(), Method.PUT.toString(), Method.DELETE.toString() });
	}

	@Override
	public Object getRequestEntityObject() throws HttpException {
		// The entity class follows the subject type of this resource.
		return this.getRequestEntityObject(resolveSubjectClass(getSubjectType()));
	}

	@Override
	public Object getResourceContent() {
		return processRequest(Method.GET, false);
	}

	@Override
	public boolean isUpdate() {
		// True when the subject already exists, otherwise false.
		return this.isResourceExist();
	}

	/**
	 * 获取证书名称，去掉末尾的后缀名（同 getSubjectName）
	 */
	protected String getResourceName(Request request, String subjectName) {
		return getSubjectName(subjectName);
	}
}
