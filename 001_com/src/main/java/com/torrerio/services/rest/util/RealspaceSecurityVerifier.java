package com.torrerio.services.rest.util;

import com.torrerio.services.rest.ContextAware;
import com.torrerio.services.rest.RestContext;

import org.restlet.Request;
import org.restlet.Response;
import org.restlet.data.Reference;
import org.restlet.data.Status;
import org.restlet.security.Verifier;

/**
 * 用于合并切片安全验证
 */
public class RealspaceSecurityVerifier implements ContextAware, Verifier {

	/**
	 * 通过该方式可获取到 RestContext
	 * 地图 Resource 继承自 ResourceBase 中可通过方法 ResourceBase.getRestContext() 直接获取到
	 * @param context
	 */
	@Override
	public void setContext(RestContext context) {//NOPMD
		// 可不实现该方法，有需要时才实现
	}

	/**
	 * request 基本包含 REST Http 请求的所有信息的对象
	 * response为 Http 请求的响应对象，如果已处理，需要将此标识
	 * @param request
	 * @param response
	 * @return 非合并切片请求返回 4，合并切片请求返回 -1 并设置 401 状态
	 */
	@Override
	public int verify(Request request, Response response) {
		// 首先，只有合并切片请求才被验证
		//FIXME 以下是简单实现是基于 url 是否包含 "realspace/cacheaccesskey"，视实现情况而定
		Reference resourceRef = request.getResourceRef();
		// getPath(true) gives the decoded path, so an encoded slash still matches the search
		// string.
		String path = resourceRef.getPath(true);
		if (path.indexOf("/realspace/cacheaccesskey") == -1) {
			return 4;
		}

		// 以下为验证未通过
		response.setStatus(Status.CLIENT_ERROR_UNAUTHORIZED);
		return -1;
	}

}
