/*
 * Exposes one result of a domain algorithm, addressed by the component path and the domain
 * resource ID taken from the request attributes. The constructor resolves the DomainResourceConfig
 * and fails with 404 if none matches, so every other method can use the config without a null
 * check. The request entity class is the domain method's return type. Running the algorithm hands
 * the config, the parameters and the application bean map to DomainAlgorithmUtil.
 */
package com.torrerio.services.rest.resources.impl;

import com.torrerio.services.rest.HttpException;
import com.torrerio.services.rest.commontypes.DomainResourceConfig;
import com.torrerio.services.rest.resources.AlgorithmResultResource;
import com.torrerio.services.rest.util.DomainAlgorithmUtil;

import java.util.Map;

import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;
import org.restlet.data.Status;

/**
 * <p>
 * 面向领域的算法的结果资源，访问某个结果资源，就是为了获取计计算结果。代表具体结果,使用算法的名称来标识每个实例，一个原子算法可能会产生多个结果实例。
 * </p>
 */
public class DomainArithResultResource extends AlgorithmResultResource {

	/**
	 * 面向领域的算法的配置
	 */
	private DomainResourceConfig domainResourceConfig;

	/**
	 * 通过上下文，请求，响应，创建算法结果实例
	 * 
	 * @param context
	 *            上下文
	 * @param request
	 *            请求
	 * @param response
	 *            响应
	 * @throws HttpException
	 *             资源不存在时抛出
	 */
	public DomainArithResultResource(Context context, Request request, Response response) {
		super(context, request, response);

		// 载入算法配置要用到路径和算法资源ID
		String domianPath = (String) getRequest().getAttributes().get("componentPath");
		String domainResourceID = this.getdomainResourceID(getRequest());

		// Both attributes are needed for the lookup. If either is missing, the config stays null
		// and the 404 below is raised from the constructor.
		if (domainResourceID != null && domianPath != null) {
			domainResourceConfig = getRestContext().getResourceManager()
					.findConfigByResourceID(domianPath, domainResourceID);
		}

		if (domainResourceConfig == null) {
			HttpException httpException = new HttpException(
					"domainResource " + getdomainResourceID(getRequest()) + " does not exist");
			httpException.setErrorStatus(Status.CLIENT_ERROR_NOT_FOUND);
			throw httpException;
		}

	}

	@Override
	public Class createRequestEntityObjectClass() {
		return domainResourceConfig.getDomainMethod().getReturnType();
	}

	@Override
	public String getArithName() {
		return domainResourceConfig.getDomainResourceID();
	}

	@Override
	public boolean isFatherResourceExist() {
		// The constructor throws whenever the config is null, so this is true for any instance
		// that was successfully built.
		return domainResourceConfig != null;
	}

	@Override
	public Object runArithMetic(Map<String, Object> arithParamMap) {
		// 利用算法配置信息，和算法系统已经注册的ID对应的bean,创建应用后
		// 传给算法系统，启动算法执行，取得算法结果
		Object resultObject = null;
		// Only the "appBeanMap" context attribute is passed as the bean map. The "components" list
		// is not added here.
		Map appBeanMap = (Map) getRestContext().getAttributes().get("appBeanMap");
		DomainAlgorithmUtil domainUtil = new DomainAlgorithmUtil(appBeanMap);
		resultObject = domainUtil.runDomainAlgorithm(domainResourceConfig, arithParamMap);
		return resultObject;
	}

	/**
	 * 从请求中，获取结果对应的算法资源ID
	 * 
	 * @param request
	 *            请求
	 * @return 算法资源ID
	 */
	protected String getdomainResourceID(Request request) {
		String domianResourceID = null;
		domianResourceID = (String) request.getAttributes().get("domianResourceID");
		return domianResourceID;
	}

	/**
	 * Drops everything from the last dot onward. For example, "r1.json" becomes "r1" and "a.b.c"
	 * becomes "a.b", while an ID with no dot or a null attribute is returned unchanged.
	 */
	protected String getDomainArithResultID() {
		String resultID = (String) getRequest().getAttributes().get("domainArithResultID");
		if (resultID != null && resultID.indexOf('.') != -1) {
			int index = resultID.lastIndexOf('.');
			resultID = resultID.substring(0, index);
		}
		return resultID;
	}

}
