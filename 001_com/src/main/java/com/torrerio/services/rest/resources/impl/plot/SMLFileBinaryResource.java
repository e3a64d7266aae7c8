/*
 * Serves the raw bytes of a named SML file for GET and HEAD. The name comes from the "smlFileName"
 * request attribute and is checked by checkFileName before plot.getSMLFileBinary is called.
 * getPreferredVariant sets application/octet-stream on the negotiated variant, and no URL
 * parameters are read.
 */
package com.torrerio.services.rest.resources.impl.plot;

import com.torrerio.services.components.Plot;
import com.torrerio.services.components.PlotException;
import com.torrerio.services.rest.HttpException;
import com.torrerio.services.rest.commontypes.Component;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;
import org.restlet.data.MediaType;
import org.restlet.data.Status;
import org.restlet.representation.Variant;

/**
 * 绘标的SML文件二进制方式资源。
 */
@Component(interfaceClass = Plot.class)
public class SMLFileBinaryResource extends PlotResourceBase {

	/**
	 * 构造函数。
	 * 
	 * @param context
	 *            上下文对象。
	 * @param request
	 *            请求对象。
	 * @param response
	 *            返回对象。
	 */
	public SMLFileBinaryResource(Context context, Request request, Response response) {
		super(context, request, response);

		// 静态资源需要限制header允许的方法
		List<String> supportedOperations = new ArrayList<String>();
		supportedOperations.add("GET");
		supportedOperations.add("HEAD");
		this.addSupportedOperations(supportedOperations);

	}
	
	/**
	 * 获取SML文件的二进制内容
	 * 
	 * @return SML文件的二进制内容
	 */
	@Override
	public Object getResourceContent(){
		try {
			String fileName = (String) getRequest().getAttributes().get(
					"smlFileName");
			// The name is used as is, with no extension stripped, unlike SMLFileResource.
			checkFileName(fileName);
			return plot.getSMLFileBinary(fileName);
		} catch (PlotException e) {
			throw new HttpException(Status.SERVER_ERROR_INTERNAL, e.getMessage(), e);
		}
	}
	
	@Override
	public Variant getPreferredVariant() {
		Variant v = super.getPreferredVariant();
		// Whatever media type negotiation chose is replaced, so the bytes always go out as a
		// generic binary stream.
		v.setMediaType(new MediaType("application/octet-stream"));
		return v;
	}

	@Override
	protected Map<String, Class> createArithParamClassMappings() {
		// An empty mapping means getUrlParamObject decodes nothing for this resource.
		return new HashMap<String, Class>();
	}

	private void checkFileName(String fileName) {
		// Names containing '/' or '\', and the names "." and "..", are rejected with 400, while
		// null passes through. For example, "a/b" is rejected and "a.sml" is accepted.
		if (fileName != null
				&& (fileName.indexOf('/') != -1 || fileName.indexOf('\\') != -1
						|| fileName.equals(".") || fileName.equals(".."))) {
			throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, "Invalid SML file name");
		}
	}
}
