/*
 * Exposes a single domain algorithm, identified by component path and domain resource ID, as a
 * REST resource. A GET can do three things: return the algorithm's description, run a "simple"
 * method directly from URL parameters, or list the stored results of earlier runs. For non-simple
 * methods, POST is enabled: createChild runs the algorithm with a decoded parameter map and saves
 * the parameters and result in the TempObjRepository under the algorithm's name. Those saved
 * results are what the listing shows as child resources. Parameters are always named arg0, arg1, …
 * after their position in the configured domain method. URL decoding, body decoding and execution
 * all share this naming through createArithParamClassMappings.
 */
package com.torrerio.services.rest.resources.impl;

import com.torrerio.services.rest.HttpException;
import com.torrerio.services.rest.PostResult;
import com.torrerio.services.rest.RestContext;
import com.torrerio.services.rest.TempObjRepository;
import com.torrerio.services.rest.commontypes.ChildResourceInfo;
import com.torrerio.services.rest.commontypes.DomainResourceConfig;
import com.torrerio.services.rest.commontypes.RequestEntityParamInfo;
import com.torrerio.services.rest.commontypes.ResourceType;
import com.torrerio.services.rest.decoders.Decoder;
import com.torrerio.services.rest.resources.ResourceBase;
import com.torrerio.services.rest.util.DomainAlgorithmUtil;
import com.torrerio.services.rest.util.HttpUtil;
import com.torrerio.services.rest.util.URLParamVariantHelper;
import com.torrerio.services.util.ResourceManager;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;
import org.restlet.data.MediaType;
import org.restlet.data.Status;
import org.restlet.representation.Variant;

/**
 * <p>
 * 代表面向专业领域的资源，具体的操作返回算法资源对应的信息，并接受资源具体操作。
 * 面向专业领域的算法定义了传入参数和返回结果，该资源就是用来访问某个计算结果。
 * 这种算法的特点就是不论计算时间长短，直接调用算法获得结果。
 * 某种算法的一次功能的运行，可以产生多个结果，每个结果可以使用某个名称和其他结果区分。
 * </p>
 * 
 */
public class DomainArithmeticResource extends ResourceBase {

	/**
	 * 资源管理器
	 */
	private static ResourceManager resourceManager = new ResourceManager("resource/rest");

	/**
	 * 资源算法配置信息（含有面向领域的资源ID，资源类型名称，方法名，预测类名等）
	 */
	private DomainResourceConfig domainResourceConfig;

	/**
	 * 通过上下文，请求，响应，创建资源实例
	 * 
	 * @param context
	 *            上下文
	 * @param request
	 *            请求
	 * @param response
	 *            响应
	 */
	public DomainArithmeticResource(Context context, Request request, Response response) {
		super(context, request, response);

		// 加载算法配置信息
		String componentName = (String) getRequest().getAttributes().get("componentPath");

		String domainResourceID = getdomainResourceID();

		List<String> supportedTypes = new ArrayList<>();

		if (domainResourceID != null && componentName != null) {
			domainResourceConfig = getRestContext().getResourceManager()
					.findConfigByResourceID(componentName, domainResourceID);
		}

		// POST is offered only when a config was found and its method is not simple. GET is always
		// offered, even when no config matched.
		if (domainResourceConfig != null && domainResourceConfig.isSimapleMethod() == false) {
			supportedTypes.add("POST");
		}
		supportedTypes.add("GET");
		this.addSupportedOperations(supportedTypes);

	}

	/**
	 * 从请求中，获取算法的Id
	 * 
	 * @return 算法的Id
	 */
	protected String getdomainResourceID() {
		String domainResourceID = null;
		domainResourceID = (String) getRequest().getAttributes().get("domianResourceID");
		// A trailing format suffix is stripped from the ID, for example "calc.json" becomes
		// "calc". Only the last dot counts, so "a.b.json" becomes "a.b".
		if (domainResourceID.indexOf('.') != -1) {
			int index = domainResourceID.lastIndexOf('.');
			domainResourceID = domainResourceID.substring(0, index);
		}
		return domainResourceID;
	}

	@Override
	public boolean isResourceExist() {
		return !(domainResourceConfig == null);
	}

	@Override
	public void create(Object newResource) throws HttpException {
		// Do Nothing
	}

	/**
	 * 面向领域算法，构建用于初始化算法的参数，参数的key是参数名(如arg0,arg1),
	 * value为参数的对象，参数对象是根据URLParam的字符串经Decoder转换得到
	 * 
	 * @return 算法方法的参数
	 */
	private Map buildUrlParamValues() throws Exception {

		Map<String, Object> resultMap = new HashMap<String, Object>();
		// URL队参数映射表 <参数名 -> 参数值>
		Map urlParameter = getURLParameter();

		// With no URL parameters at all, an empty map is returned with no argN keys. Otherwise
		// every method parameter gets a key. For a method (String, int) and the query arg0=x, the
		// result is {arg0: decoded "x", arg1: null}.
		if (urlParameter != null && urlParameter.size() > 0) {
			// 将字符串转成值对象的转换器
			Decoder decoder = getAdaptedDecoder(getUrlParamsVariant().getMediaType());
			Map<String, Class> dataClassMap = createArithParamClassMappings();

			for (Iterator ite = dataClassMap.entrySet().iterator(); ite != null && ite.hasNext();) {

				Map.Entry entry = (Map.Entry) ite.next();
				String key = (String) entry.getKey();
				Class dataClass = (Class) entry.getValue();
				// 根据参数名称获取URL参数映射表里的参数
				String mapObject = (String) urlParameter.get(key);

				if (mapObject == null) {
					resultMap.put(key, null);
				} else {
					// 将字符串值（由请求获得）转成参数对象
					Object realParam = decoder.toObject(mapObject, dataClass);
					resultMap.put(key, realParam);
				}
			}

		}
		return resultMap;
	}

	/**
	 * 使用算法参数，运行面向领域的算法，，作用一般元算法定义方法的作用相同
	 * 
	 * @param arithParamMap
	 *            算法参数
	 * @return 算法结果的内容
	 */
	protected Object runArithMetic(Map<String, Object> arithParamMap) {
		// 利用算法配置信息，和算法系统已经注册的ID对应的bean,创建应用后
		// 传给算法系统，启动算法执行，取得算法结果
		Object resultObject = null;
		// The bean map handed to the algorithm is a copy of "appBeanMap" extended with each
		// non-null entry of "components", keyed by its simple class name. This lets an algorithm
		// reach those component objects by that name.
		Map appBeanMap = (Map) getRestContext().getAttributes().get("appBeanMap");

		// 算法类中可以调其他标准算法类
		Map map = new HashMap();
		map.putAll(appBeanMap);
		List components = (List) getRestContext().getAttributes().get("components");
		if (components != null) {
			for (Object object : components) {
				if (object != null) {
					// Components are put after the app beans, so a component whose simple class
					// name equals a bean key replaces that bean. Of two components with the same
					// simple name, the later one wins.
					map.put(object.getClass().getSimpleName(), object);
				}
			}
		}
		DomainAlgorithmUtil domainUtil = new DomainAlgorithmUtil(map);
		resultObject = domainUtil.runDomainAlgorithm(domainResourceConfig, arithParamMap);
		return resultObject;
	}

	/**
	 * 获取算法方法的参数名到类型的映射表
	 * 
	 * @return 算法方法的参数名和对应的类型的map
	 */
	protected Map<String, Class> createArithParamClassMappings() {
		Map<String, Class> dataClassMap = new HashMap<String, Class>();
		// 设置算法方法的参数的类型，这边设置成可传多个参数的方式
		Class[] dataClasses = this.domainResourceConfig.getDomainMethod().getParameterTypes();
		if (dataClasses != null && dataClasses.length > 0) {
			for (int i = 0; i < dataClasses.length; i++) {
				// Keys follow the parameter index. A method (String, double) yields {arg0:
				// String.class, arg1: double.class}.
				dataClassMap.put("arg" + i, dataClasses[i]);
			}
		}
		return dataClassMap;
	}

	@Override
	public void doDelete() throws HttpException {
		// Do nothing
	}

	@Override
	public Object getChildResourceStatus(String childName) {

		return null;

	}

	@Override
	public Object getResourceContent() {
		// 获取URL参数returnArithMeticInfos，判断其是否为true,如果为true,则返回算法相关信息
		// 否则，就返回代表运行**算法实例
		// 算法的运行实例或者计算结果，变成对应运行实例的下一级资源获得的内容
		// 可以是ChildResourceInfo列表，也可以是一个结果，
		// 在后面一种情况下，继续想下延伸，就获得当期结果表示的资源的返回内容结果的内容，或者下级资源信息
		// 这边就是获取面向领域算法的信息

		Object resultContent = null;

		// 在URL中带参数returnArithMeticInfos,则说明需要返回算法信息
		if (isReturnArithMeticInfos()) {
			// 获取面向领域算法的方法
			Method arithmeticMethod = domainResourceConfig.getDomainMethod();

			// Asking for algorithm info when the config has no method is reported as 400 Bad
			// Request.
			if (arithmeticMethod == null) {
				throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
						resourceManager.getMessage("DomainArithmeticResource.getResourceContent.arithMetic.notExist"));
			}

			Class[] argTypes = arithmeticMethod.getParameterTypes();
			String[] argTypeNames = new String[argTypes.length];

			if (argTypes != null) {
				for (int i = 0; i < argTypes.length; i++) {
					// Class.getName gives names such as "java.lang.String" for objects and "int"
					// for primitives.
					argTypeNames[i] = argTypes[i].getName();
				}
			}

			Map maps = new HashMap();
			maps.put("domainResourceConfig", domainResourceConfig);
			maps.put("parameterTypeNames", argTypeNames);
			resultContent = maps;

		} else {
			// 取得运行实例模板，或者结果内容
			if (domainResourceConfig.isSimapleMethod()) {
				Object resultValue = null;
				
				try {
					// Any exception from decoding the URL parameters or from running the algorithm
					// is reported as 400, with the URL-parameter message and the cause attached.
					Map<String, Object> arithParamsMap = buildUrlParamValues();
					resultValue = runArithMetic(arithParamsMap);
				} catch (Exception e) {
					throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, resourceManager.getMessage(
		 						"DomainArithmeticResource.getResourceContent.urlParam.notValid"), e);
				}
				
				
				// Simple模式下，直接返回结果
				// html展示时，需要处理该结果，所以将结果放在MAP里
				if (isHtmlPreferred()) {
					Map dataMap = new HashMap();
					dataMap.put("result", resultValue);
					dataMap.put("isSimpleResult", true);
					resultContent = dataMap;
				} else {
					resultContent = resultValue;
				}
			} else {

				
				if (isHtmlPreferred()) {
					List<ChildResourceInfo> resultInfos = new ArrayList<ChildResourceInfo>();
					// Stored result IDs are looked up under the algorithm name, the same key that
					// createChild uses when saving a run.
					List<String> resultIDs = getRestContext().getTempObjRepository().getAllStatusKeys(getArithName());
					for (String resultId : resultIDs) {
						ChildResourceInfo resultInfo = new ChildResourceInfo();
						resultInfo.name = resultId;
						// Each child path is this resource's remaining URL plus "/" plus the
						// result ID. For example, ".../calc" with ID "r1" gives ".../calc/r1".
						resultInfo.path = getRemainingURL() + "/" + resultInfo.name;
						resultInfo.resourceType = ResourceType.DomainArithResultResource;
						resultInfo.resourceConfigID = "domainResourceResult";
						resultInfos.add(resultInfo);
					}
					
					HashMap<Object,Object> dataMap = new HashMap<Object,Object>();
					
					dataMap.put("domainResourceConfig", domainResourceConfig);
					dataMap.put("resultSet", resultInfos);
					dataMap.put("returnResultSet", true);
					resultContent = dataMap;
				} else {
					
					List<ChildResourceInfo> resultInfos = new ArrayList<ChildResourceInfo>();
					// The non-HTML listing takes its IDs from the keys of the stored-object map. A
					// null map yields an empty list rather than an error.
					Map<String, Object> resultIDs = getRestContext().getTempObjRepository().getAllStatusObject(getArithName());
					if (null != resultIDs) {
						for (Map.Entry<String, Object> entry : resultIDs.entrySet()) {
							String resultId = entry.getKey();
							ChildResourceInfo resultInfo = new ChildResourceInfo();
							resultInfo.name = resultId;
							resultInfo.path = getRemainingURL() + "/" + resultInfo.name;
							resultInfo.resourceType = ResourceType.DomainArithResultResource;
							resultInfo.resourceConfigID = "domainResourceResult";
							resultInfos.add(resultInfo);
						}
					}
					resultContent = resultInfos;
				}
			}
		}
		return resultContent;

	}

	/**
	 * 是否URL请求带有 return Arithmeetic信息标记
	 * 
	 * @return 是否URL请求带有 return Arithmeetic信息标记
	 */
	private boolean isReturnArithMeticInfos() {
		boolean returnArithmeticInfos = false;
		Map urlParam = getURLParameter();

		if (urlParam.containsKey("returnArithMeticInfos")) {
			String returnZipString = (String) urlParam.get("returnArithMeticInfos");

			// Only the exact lowercase word "true", ignoring surrounding spaces, turns this on. "
			// true " counts, while "TRUE" and "1" do not.
			if (returnZipString != null && !returnZipString.equals("") && returnZipString.trim().equals("true")) {
				returnArithmeticInfos = true;
			}
		}
		return returnArithmeticInfos;
	}

	/**
	 * 面向算法资源，URL参数的结果无法使用静态映射方法 获得，只能根据实时的结果来获取
	 * 
	 * @return URL参数的描述信息
	 */
	@Override
	public Variant getUrlParamsVariant() {
		// The variant is rebuilt from the current request each time rather than taken from a
		// static mapping.
		URLParamVariantHelper variantHelper = new URLParamVariantHelper();
		return variantHelper.getURLParamVariant(getRequest());
	}

	@Override
	public RequestEntityParamInfo getRequestEntityParamInfo(org.restlet.data.Method method) {
		// 方法还不确定
		return null;
	}

	@Override
	public PostResult createChild(Object requestEntityObject) throws HttpException {
		PostResult postResult = new PostResult();
		Object resultObject = null;
		// A null entity is rejected with 400. An entity that is not a Map is not run at all, and
		// an empty PostResult is returned.
		if (requestEntityObject == null) {
			throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, resourceManager.getMessage("requestEntity.null"));
		}
		if (requestEntityObject instanceof Map) {
			Map arithParamMap = (Map) requestEntityObject;
			this.checkRequestEntityObjectValid(arithParamMap);
			resultObject = this.runArithMetic(arithParamMap);

			// 结果进行保存，存储到临时对象容器中
			TempObjRepository arithParamAndResultgDepository = getArithParamAndResultDepository();
			// The hold time starts from the configured default, and HttpUtil.getTempObjHoldTime
			// may adjust it from the URL parameters.
			double validSeconds = HttpUtil.getTempObjHoldTime(getRestContext()
					.getRestConfig().getDefaultHoldTime(), getURLParameter());
			// The run is saved even when the caller asked for the content to be returned. The
			// resulting ID is what appears later in the GET listing and forms the child URL.
			String resultID = arithParamAndResultgDepository.saveParamResultEntity(getArithName(),
					arithParamMap, resultObject, validSeconds);
			// 获得结果资源的URL
			String parentURL = this.getRemainingURL();
			String childURL = parentURL + "/" + resultID;
			// Depending on creatingResourceReturn(), the response carries either the result itself
			// or the new child's URL, never both.
			if (creatingResourceReturn()) {
				// 算法中表现为必须返回结果，
				postResult.childContent = resultObject;
			} else {
				postResult.childUrl = childURL;
			}
		}
		return postResult;
	}

	/**
	 * 获得算法的名称
	 * 
	 * @return 算法的名称
	 */
	protected String getArithName() {
		String arithName = null;
		arithName = domainResourceConfig.getDomainResourceID();
		return arithName;
	}

	/**
	 * 获取临时对象存储库
	 * 
	 * @return 临时对象存储库
	 */
	protected TempObjRepository getArithParamAndResultDepository() {
		RestContext applicationContext = getRestContext();
		TempObjRepository arithmeticParamAndResultContince = null;
		if (applicationContext != null) {
			arithmeticParamAndResultContince = applicationContext.getTempObjRepository();
		}
		return arithmeticParamAndResultContince;
	}

	@Override
	public Object getRequestEntityObject() {

		Object arithParams = null;
		String requestEntityText = getRequest().getEntityAsText();
		Variant variant = getRequestEntityVariant();
		// 获取Decoder
		Decoder decoder = getAdaptedDecoder(variant.getMediaType());
		// The decoder is picked by the request entity's media type. If none is available, the
		// request fails with 415 and the type name in the message.
		if (decoder == null) {
			HttpException httpException = new HttpException(resourceManager.getMessage(
					"DomainArithmeticResource.getRequestEntityObject.meidaType.notSupported", variant.getMediaType()
							.getName()));
			httpException.setErrorStatus(Status.CLIENT_ERROR_UNSUPPORTED_MEDIA_TYPE);
			throw httpException;
		}

		// 将请求解码成对象
		if (requestEntityText != null && !requestEntityText.equals("")) {
			// Body keys are decoded against the argN class mapping, so a body must name its values
			// arg0, arg1 and so on. An empty or missing body returns null, which createChild then
			// rejects.
			arithParams = decoder.toMap(requestEntityText, createArithParamClassMappings());
		}
		return arithParams;
	}

	@Override
	public void checkRequestEntityObjectValid(Object requestEntityObject) {
		// do nothing,父类强制调用
	}

	@Override
	public void addResourceContent(Object childContent) {
		// do nothing,父类强制调用
	}

	@Override
	public boolean isAddContent() {
		return false;
	}

	@Override
	public boolean isUpdate() {
		return false;
	}

	@Override
	public void update(Object requestEntityObject) throws HttpException {
		// do nothing,父类强制调用
	}

	/**
	 * 判断是否请求偏好为html
	 * 
	 * @return 是否请求偏好为html
	 */
	private boolean isHtmlPreferred() {
		boolean preferred = false;
		Variant variant = getPreferredVariant();

		// True only when the preferred variant's media type equals text/html exactly. A missing
		// variant or type counts as not HTML.
		if (variant != null && variant.getMediaType() != null && variant.getMediaType().equals(MediaType.TEXT_HTML)) {
			preferred = true;
		}
		return preferred;
	}

}
