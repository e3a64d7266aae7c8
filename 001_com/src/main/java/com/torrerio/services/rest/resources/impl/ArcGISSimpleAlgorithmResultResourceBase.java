/*
 * Base for algorithm resources that accept GET, HEAD or POST. Parameters are read from the query
 * string, or from the body for mock posts, then typed, validated by checkUrlParamValid and passed
 * to runArithMetic. Any failure along the way is reported as a 400.
 */
package com.torrerio.services.rest.resources.impl;

import com.torrerio.services.rest.AGSRestConfig;
import com.torrerio.services.rest.HttpException;
import com.torrerio.services.rest.resource.AGSResource;
import com.torrerio.services.rest.resources.SimpleAlgorithmResultResourceBase;
import com.torrerio.services.rest.util.ArcGISResourceUtil;
import com.torrerio.services.rest.util.HttpUtil;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.TypedResourceManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.map.CaseInsensitiveMap;
import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;
import org.restlet.data.Method;
import org.restlet.data.Status;
import org.restlet.representation.Variant;

public abstract class ArcGISSimpleAlgorithmResultResourceBase extends SimpleAlgorithmResultResourceBase {

	/**
	 * Being static, this single message lookup is shared by every subclass instance.
	 */
	protected static ResourceManager resource = new TypedResourceManager(
			AGSResource.class);

	protected String objectIdField;

	public ArcGISSimpleAlgorithmResultResourceBase(Context context,
			Request request, Response response) {
		super(context, request, response);
		//AGSRESTfulAPI约定POST方式将请求内容放到body中，因此会解析 body 而不是 URL 中的请求参数
		if (Method.POST.equals(this.getMethod())) {
			request.getResourceRef().addQueryParameter("_method", "GET");
		}

		List<String> operations = new ArrayList<>();
		operations.add("HEAD");
		operations.add("GET");
		operations.add("POST");
		setSupportedOperations(operations);
		objectIdField = this.getRestContext()
				.getInterfaceContext().getConfig(AGSRestConfig.class)
				.getObjectIdField();
	}

	@Override
	public Map<String, String> getURLParameter() {
		boolean mockPost = false;
		String arg = null;
		// Body text replaces the query string only when the request attribute getMockPost is a
		// Boolean true and an entity exists. Any other value falls back to the raw, undecoded
		// query. The returned map is case-insensitive, so "outSR" and "outsr" find the same value.
		Object o = getRequest().getAttributes().get("getMockPost");
		if (o instanceof Boolean) {
			mockPost = (Boolean) o;
		}
		if (mockPost && getRequest().getEntity() != null) {
			arg = getRequest().getEntityAsText();
		} else {
			arg = getRequest().getResourceRef().getQuery(false);
		}
		return new CaseInsensitiveMap(HttpUtil.getURLParameters(arg, null));
	}

	@Override
	public Variant getPreferredVariant() {
		Variant v = new Variant();

		v.setMediaType(new ArcGISResourceUtil().getPreferedMediaType(this
				.getRequest()));

		return v;

	}

	@Override
	public Object getResourceContent() {
		Map<String, Object> paramsMap = null;
		Object result = null;
		try {
			paramsMap = new CaseInsensitiveMap(this.getUrlParamObject());
			checkUrlParamValid(paramsMap);
			result = runArithMetic(paramsMap);
		} catch (Exception exp) {
			throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
					exp.getMessage(), exp);
		}
		return result;
	}
}
