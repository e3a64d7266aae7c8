/*
 * Reads, saves and deletes SML files by name through the shared plot component. GET strips a
 * format extension and returns plot.getSMLFileContent. For POST, getRequestEntityObject reads the
 * body as UTF-8, and createChild URL-decodes it, extracts the brace-delimited text and saves it
 * with the optional isCover URL flag. doDelete removes the named file. The constructor computes
 * effectiveMethod from the "_method" query parameter so that it is set before
 * getRequestEntityObject reads it, and getPreferredVariant maps application/sml to text/html.
 */
package com.torrerio.services.rest.resources.impl.plot;

import com.torrerio.services.components.Plot;
import com.torrerio.services.rest.HttpException;
import com.torrerio.services.rest.PostResult;
import com.torrerio.services.rest.RestConfig;
import com.torrerio.services.rest.commontypes.Component;
import com.torrerio.services.rest.resource.PlotRestResource;
import com.torrerio.services.rest.util.ResponseEntityVariantHelper;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.Tool;
import com.torrerio.services.util.UTF8;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.IOUtils;
import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;
import org.restlet.data.Form;
import org.restlet.data.MediaType;
import org.restlet.data.Method;
import org.restlet.data.Status;
import org.restlet.representation.Variant;
import org.slf4j.cal10n.LocLogger;
import org.slf4j.cal10n.LocLoggerFactory;

/**
 * 绘标的SML文件方式资源。
 */
@Component(interfaceClass = Plot.class)
public class SMLFileResource extends PlotResourceBase {
	/**
	 * Static, so one bundle and logger are shared by all instances.
	 */
	private static ResourceManager resourceManager = new ResourceManager("resource.PlotRestResource");
	private static LocLoggerFactory loggerFactory = new LocLoggerFactory(resourceManager);
	private static LocLogger logger = loggerFactory.getLocLogger(SMLFileResource.class);
	/**
	 * Holds only POST or DELETE, as set by initEffectiveMethod; PUT is never assigned here.
	 */
	private Method effectiveMethod;
	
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
	public SMLFileResource(Context context, Request request,
			Response response) {
		super(context, request, response);
		
		// 静态资源需要限制header允许的方法
			List<String> supportedOperations = new ArrayList<String>();
			supportedOperations.add("GET");
			supportedOperations.add("POST");
			supportedOperations.add("DELETE");
			supportedOperations.add("HEAD");
			this.addSupportedOperations(supportedOperations);
			
		// 计算有效方法
		initEffectiveMethod();		
	}
	
	@Override
	public final Object getRequestEntityObject() {
		String tmpStr = "";

		try {
			Method m = getRequest().getMethod();
			// Because effectiveMethod is always POST or DELETE, every POST request has its body
			// read.
			if (m.equals(Method.POST)) {
				if (effectiveMethod.equals(Method.PUT)
						|| effectiveMethod.equals(Method.POST)
						|| effectiveMethod.equals(Method.DELETE)) {
					tmpStr = IOUtils.toString(getRequest().getEntity()
							.getStream(), "utf-8");
				}
			} else if (m.equals(Method.PUT)) {
				tmpStr = IOUtils.toString(getRequest().getEntity().getStream(),
						"utf-8");
			}
		} catch (Exception e) {
			// HttpExceptions pass through unchanged; any other error is logged at debug level and
			// reported as 400.
			if (e instanceof HttpException) {
				throw (HttpException) e;
			} else {
				String exceptionMsg = Tool.getExceptionMsg("error", e);
				logger.debug(exceptionMsg);
				throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, resourceManager
						.getMessage(PlotRestResource.SMLFILERESOURCE_GETENTITY_ENTITYTOOBJ_FAIL, new Object[0]), e);
			}
		}

		// For methods other than POST and PUT, the entity is an empty string.
		return tmpStr;
	}
	
	/**
	 * 获取SML文件信息
	 * 
	 * @return 绘制对象的信息
	 */
	@Override
	public Object getResourceContent(){

		try {
			String fileName = (String) getRequest().getAttributes().get(
					"smlFileName");

			// 以.json,.xml,.jsonp,.rjson,.html结尾时去掉扩展名
			if ((fileName.endsWith(".json") || fileName.endsWith(".xml") || fileName
					.endsWith(".jsonp")
					|| fileName.endsWith(".rjson") || fileName.endsWith(".html"))) {
				if (fileName.indexOf('.') != -1) {
					fileName = fileName.substring(0, fileName.lastIndexOf('.'));
				}
			}

			checkFileName(fileName);
			return plot.getSMLFileContent(fileName);
		} catch (Exception e) {
			// Every failure here, including the 400 from checkFileName, is reported as 500.
			throw new HttpException(Status.SERVER_ERROR_INTERNAL, e.getMessage(), e);
		}
	}
	
	/**
	 * 保存绘标对象为SML文件
	 * 
	 * @param obj
	 *            SML文件信息
	 * @return 结果
	 */
	public final PostResult createChild(Object obj) {
		PostResult result = new PostResult();

		try {
			String decoded = UTF8.decodeUrl((String) obj);
			String userInput = decoded;
			// When '{' appears after position 0, the text from the first '{' to the last '}'
			// inclusive is kept, so "data={...}" becomes "{...}". Text that starts with '{', or
			// has no '{', is used whole.
			int braceIndex = decoded.indexOf('{');
			if (braceIndex > 0) {
				userInput = decoded.substring(braceIndex,
						decoded.lastIndexOf('}') + 1);
			}

			String fileName = (String) getRequest().getAttributes().get(
					"smlFileName");
			// Unlike GET, any extension is stripped here: "plan.sml" becomes "plan".
			if (fileName.indexOf('.') != -1) {
				fileName = fileName.substring(0, fileName.lastIndexOf('.'));
			}

			checkFileName(fileName);
			Map param = getUrlParamObject();
			// Files are not overwritten unless the isCover URL parameter is given and decodes to
			// true.
			Boolean isCover = false;
			if (param.get("isCover") != null) {
				isCover = (Boolean) param.get("isCover");
			}
			result.customResult = plot.saveAsSMLFile(userInput, fileName,
					isCover);

			return result;

		} catch (Exception e) {
			// All failures, including a bad file name, become 500 with a generic save-failure
			// message.
			throw new HttpException(Status.SERVER_ERROR_INTERNAL, resourceManager
					.getMessage(PlotRestResource.SMLFILERESOURCE_CREATECHILD_SAVESMLFILE_FAIL, new Object[0]), e);
		}
	}
	
	/**
	 *计算有效方法 
	 */
	private void initEffectiveMethod() {
		effectiveMethod = Method.POST;

		// Only the exact value "DELETE" switches the effective method; any other value leaves
		// POST.
		String paramPOSTMethod = getQueryParamValue(getRequest(), "_method");
		if (paramPOSTMethod != null && !paramPOSTMethod.equals("")
				&& paramPOSTMethod.equals("DELETE")) {
			effectiveMethod = Method.DELETE;
		}
	}
	
	/**
	 * 在QueryString参数中找字段名称的值
	 * 
	 * @param request
	 *            Request请求实例
	 * @param fieldName
	 *            字段名称
	 */
	private String getQueryParamValue(Request request, String fieldName) {
		String value = null;
		if (request != null) {
			Form formParams = request.getResourceRef().getQueryAsForm();
			// Restlet's Form.getValues matches the name case-insensitively and joins repeated
			// values with the given separator.
			value = formParams.getValues(fieldName, "%_", true);
		}
		return value;
	}

	@Override
	protected Map<String, Class> createArithParamClassMappings() {
		Map<String, Class> paramClassMappings = new HashMap<String, Class>();

		// Boolean.class matches the (Boolean) cast in createChild.
		paramClassMappings.put("isCover", Boolean.class);

		return paramClassMappings;
	}

	private void checkFileName(String fileName) {
		if (fileName != null
				&& (fileName.indexOf('/') != -1 || fileName.indexOf('\\') != -1
						|| fileName.equals(".") || fileName.equals(".."))) {
			throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, "Invalid SML file name");
		}
	}
	
	/**
	 * 检验实体对象的合法性
	 */
	public final void checkRequestEntityObjectValid(Object objRequestEntity) {
		if (objRequestEntity == null) {
			HttpException e = new HttpException(
					resourceManager
							.getMessage(PlotRestResource.SMLFILERESOURCE_CHECKENTITY_OBJECT_NULL, new Object[0]));
			e.setErrorStatus(Status.CLIENT_ERROR_BAD_REQUEST);
		}
	}
	
	public final void doDelete() {
		// The file is deleted only when the resource reports that it exists.
		if (isResourceExist()) {
			try {
				String fileName = (String) getRequest().getAttributes().get(
						"smlFileName");
				// The same extension stripping as createChild, so DELETE and POST resolve to the
				// same file name.
				if (fileName.indexOf('.') != -1) {
					fileName = fileName.substring(0, fileName.lastIndexOf('.'));
				}

				checkFileName(fileName);
				plot.deleteSMLFile(fileName);
			} catch (Exception e) {
				throw new HttpException(Status.SERVER_ERROR_INTERNAL, resourceManager
						.getMessage(PlotRestResource.SMLFILERESOURCE_DELETE_DELETESMLFILE_FAIL, new Object[0]), e);
			}
		}
	}

	@Override
	public Variant getPreferredVariant() {
		RestConfig restConfig = this.getRestContext().getRestConfig();

		// The variant helper is looked up in the context's "appBeanMap" attribute.
		ResponseEntityVariantHelper helper = (ResponseEntityVariantHelper) ((Map) getRestContext()
				.getAttributes().get("appBeanMap"))
				.get("responseEntityVariantHelper");

		Variant v = helper.getPreferedVariant(getRequest(),
				restConfig.getDefaultMediaType(),
				restConfig.getRelationInfos());

		// SML responses are presented as text/html; every other negotiated type is kept.
		if (v.getMediaType().toString().equals("application/sml")) {
			v.setMediaType(new MediaType("text/html"));
		}

		return v;
	}
}
