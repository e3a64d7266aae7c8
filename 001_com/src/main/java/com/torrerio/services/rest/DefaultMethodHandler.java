/*
 * Serves REST resources by handling GET, PUT, POST, DELETE, HEAD and OPTIONS against a
 * ResourceBase, then writing a Restlet response. Each handler adds CORS headers, takes the
 * preferred variant and its encoder from the resource, runs the JSONP callback check, and
 * evaluates conditional headers. It then calls the resource's read, update, create, child-creation
 * or delete operation and encodes either the content or a MethodResult as the entity. A `_method`
 * query parameter lets GET and POST stand in for other methods. GET can also rebuild one request
 * from numbered sections kept in the context's temporary object repository under a per-instance
 * lock. Failures become HttpError results, with a JSON or HTML fallback when the negotiated
 * encoder cannot produce output; debug mode forces status 200.
 */
package com.torrerio.services.rest;

import com.torrerio.services.components.commontypes.UnauthorizedException;
import com.torrerio.services.rest.commontypes.MediaTypeMappingInfo;
import com.torrerio.services.rest.commontypes.RequestEntityParamInfo;
import com.torrerio.services.rest.encoders.Encoder;
import com.torrerio.services.rest.encoders.JsonEncoder;
import com.torrerio.services.rest.encoders.JsonpEncoder;
import com.torrerio.services.rest.encoders.RJsonEncoder;
import com.torrerio.services.rest.encoders.TemplateEncoder;
import com.torrerio.services.rest.resources.ResourceBase;
import com.torrerio.services.rest.util.HttpUtil;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.Tool;

import java.io.IOException;
import java.io.NotSerializableException;
import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.commons.lang3.StringUtils;
import org.restlet.Request;
import org.restlet.Response;
import org.restlet.data.CharacterSet;
import org.restlet.data.Conditions;
import org.restlet.data.Form;
import org.restlet.data.MediaType;
import org.restlet.data.Method;
import org.restlet.data.Reference;
import org.restlet.data.Status;
import org.restlet.data.Tag;
import org.restlet.data.Header;
import org.restlet.ext.json.JsonRepresentation;
import org.restlet.representation.Representation;
import org.restlet.representation.RepresentationInfo;
import org.restlet.representation.StringRepresentation;
import org.restlet.representation.Variant;
import org.restlet.util.Series;
import org.slf4j.cal10n.LocLogger;

/**
 * The only mutable per-instance state is the lock around section-cache lookup; everything else
 * flows through the ResourceBase, the Request and the Response passed to each call.
 */
public class DefaultMethodHandler extends AbstractMethodHandler {
	
	/**
	 * Every log line and error text in this handler is a key resolved through this message source,
	 * so new messages need a matching entry there.
	 */
	private static com.torrerio.services.util.ResourceManager resourceManager = new com.torrerio.services.util.ResourceManager("resource/rest");

	private static LocLogger logger = LogUtil.getLocLogger(DefaultMethodHandler.class,
			resourceManager);

	/**
	 * The cache region name is shared by every section cache entry, whichever resource URL it
	 * belongs to; entries are told apart only by the key built in handleSubsectionRequest.
	 */
	protected static final String subsectionRequestEntityCacheName = "subsectionRequestEntity";
	/**
	 * Passed only to the save that creates a new section cache entry; later sections for the same
	 * key do not save again.
	 */
	protected static final double subsectionRequestEntityHoldTime = 40.0;// 默认的PUT请求分段缓存的过期时间，单位是秒
	
	private static final String sectionIndexParam =  "sectionIndex";
	/**
	 * handleSubsectionRequest rejects any sectionCount outside 1..10000 with a 400. Every cache
	 * entry allocates three arrays of exactly sectionCount slots.
	 */
	private static final int maxSectionCount = 10000;// 分段请求的最大分段数，分段缓存按此数分配
	/**
	 * Used for two things: field values for action forms are encoded with this type, and a GET
	 * response carrying it is relabelled as text/plain at the end.
	 */
	private static final String rjsonMediaTypeName  = "application/rjson";
	private static final String contentKey = "content";
	/**
	 * Flag parameters count as set only when the trimmed value equals this exactly, so " true "
	 * enables a flag while "TRUE" or "1" does not.
	 */
	private static final String trueValue = "true";
	

	/**
	 * Prefix handed to Tool.getExceptionMsg when logging exceptions that have no more specific
	 * message key.
	 */
	private String errorLabel = "error";
	
	/**
	 * Guards only the get-or-create of a section cache entry, so two first sections with the same
	 * key arriving together end up sharing one SubsectionEntity instead of each saving their own.
	 */
	private ReentrantLock requestEntityLock = new ReentrantLock();
	
	
	public DefaultMethodHandler() {
	}

	/**
	 * GET pipeline: CORS, section reassembly, `_method` dispatch, JSONP check, then either the
	 * encoded content, 406 or 404. The debug override, the JSONP status rewrite and the rjson
	 * relabel run last, in that order.
	 */
	@Override
	public void handleGet(ResourceBase resourceBase, Request request, Response response) {
		// 设置AccessControlAllowOrigin
		setAccessControlAllowOrigin(response, resourceBase, false);

		Variant variant = resourceBase.getPreferredVariant();		
		// The encoder can be null when no encoder fits the variant's media type; every later
		// branch either checks for null or goes through paths that do not use it.
		Encoder encoder = resourceBase.getAdaptedEncoder(variant.getMediaType());
		
		// 处理分段请求
		Map urlParameter = resourceBase.getURLParameter();
		
		// Sectioned mode starts when both section parameters are present, or when requestEntity
		// appears on its own. In the second case the count defaults to 1 and the index to 0, so
		// the single section completes at once and its value becomes the request body.
		if((urlParameter.containsKey("sectionCount") && urlParameter.containsKey(sectionIndexParam)) || urlParameter.containsKey("requestEntity")) {
			//这里的sectionIndex在处理完请求之后，被设置为了null，因此，提前拿出来
			String sectionIndex = getUrlParameter(resourceBase, sectionIndexParam);
			
			// False means the handler must stop: either more sections are still due (status
			// already 200) or the numbers could not be parsed (a 400 entity already written). True
			// means the request now carries the merged body and query and goes on as an ordinary
			// request.
			boolean handSplitRequestEntity = handleSubsectionRequest(request, response, resourceBase, encoder, variant);
			if(!handSplitRequestEntity) {
				logger.debug(resourceManager.getMessage("DefaultMethodHandler.handleGet.spiltRequest", sectionIndex));
			} else {
				logger.debug(resourceManager.getMessage("DefaultMethodHandler.handleGet.spiltRequestFinish", sectionIndex));
			}
			if(!handSplitRequestEntity){
				return;
			}
		}
		
		// Read after any section merge, because the merge clears the cached URL parameters, so
		// `_method` here comes from the rebuilt query.
		String _method = getUrlParameter(resourceBase, "_method");
		// 模拟其它的方法
		if(_method != null && !_method.equals("")) {
			if(_method.equals(Method.PUT.getName())) {
				request.setMethod(Method.PUT);
				handlePut(resourceBase, request, response);
				return;
			} else if(_method.equals(Method.POST.getName())) {
				request.setMethod(Method.POST);
				// postResource applies no debug override of its own, so the override is repeated
				// here for this branch before returning.
				postResource(resourceBase, request, response);
				
				boolean isDebug = HttpUtil.isCurrentRequestDebug(request)
						|| resourceBase.getRestContext().getRestConfig().isDebug();
				
				if (isDebug){
					response.setStatus(Status.SUCCESS_OK);
				}
				return;
			} else if(_method.equals(Method.DELETE.getName())) {
				request.setMethod(Method.DELETE);
				handleDelete(resourceBase, request, response);
				return;
			} else if(_method.equals(Method.HEAD.getName())) {
				request.setMethod(Method.HEAD);
				handleHead(resourceBase, request, response);				
				return;
			} else if (_method.equals(Method.GET.getName())) {
				// do nothing
			} else {
				// Any other value, such as PATCH, throws out of this handler rather than being
				// written as a response entity here.
				throw new HttpException(resourceManager.getMessage("DefaultMethodHandler.handleGet.GetMockGet.unsupport", _method));
			}
		}	
		
		// 检测jsonP
		if (!checkJsonpCallback(encoder, request, response, resourceBase)) {
			return;
		}
		
		if (resourceBase.isResourceExist()) {
			// Both a supported media type and an encoder are needed; failing either gives a 406
			// built without the encoder.
			if (isMediaTypeSupported(variant.getMediaType(), resourceBase)
					&& encoder != null) {
				try {
					setResponseEntity(resourceBase, variant, encoder, request, response);
				} catch (Exception e) {
					// Logging level follows severity: an HttpException with status 500 or higher
					// is logged at info with the formatted message, a lower status only at debug,
					// and any other exception at info. In every case the client gets an encoded
					// error.
					String localizedMessage = Tool.getExceptionMsg(errorLabel,e);
					if (e instanceof HttpException){
						Status status = ((HttpException) e).getErrorStatus();
						if(status != null && status.getCode() >= Status.SERVER_ERROR_INTERNAL.getCode()){
							logger.info(localizedMessage);
						}else{
							logger.debug(e.getMessage());
						}
					}else{
						logger.info(e.getMessage());
					}
					handleException(e, encoder,variant, resourceBase, response);
				}
			} else {
				handleNotAcceptable(resourceBase, request, response);
			}
		} else {
			handleResourceNotExist(resourceBase, request, response, encoder,variant.getMediaType());
		}
		
		// Debug mode, from either the request or the global config, overwrites whatever status was
		// set, including 404 and 406, with 200.
		boolean isDebug = HttpUtil.isCurrentRequestDebug(request)
				|| resourceBase.getRestContext().getRestConfig().isDebug();
		
		if (isDebug){
			response.setStatus(Status.SUCCESS_OK);
		}

		// a hack for jsonp
		markJsonpSuccess(encoder, response);
		
		// Relabelling happens after encoding, so the body stays rjson text but is served as
		// text/plain.
		if(response.getEntity() != null && response.getEntity().getMediaType().equals(new MediaType(rjsonMediaTypeName))) {
			response.getEntity().setMediaType(MediaType.TEXT_PLAIN);
		}
	}
	
	/**
	 * PUT updates an existing resource or creates a missing one. Only when the resource is missing
	 * and isUpdate is true does it answer 404.
	 */
	@Override
	public void handlePut(ResourceBase resourceBase, Request request, Response response){
		setAccessControlAllowOrigin(response, resourceBase, false);

		Object updateObj = null;		
		MethodResult result = new MethodResult();
		
		Variant variant = resourceBase.getPreferredVariant();		
		Encoder encoder = resourceBase.getAdaptedEncoder(variant.getMediaType());	
		
		if (!checkJsonpCallback(encoder, request, response, resourceBase)) {
			return;
		}
		
		// A missing resource with isUpdate false goes on to putResource, which calls create
		// instead of update.
		if (!resourceBase.isResourceExist() && resourceBase.isUpdate()) {
			handleResourceNotExist(resourceBase, request, response, encoder,variant.getMediaType());
		} else if (encoder == null) {
			handleNotAcceptable(resourceBase, request, response);
		} else {
			// With conditional headers present, a null status means the precondition passed; a 412
			// gets an encoded failure result. Any other non-null status leaves the response as it
			// is.
			Conditions conditions = resourceBase.getRequest().getConditions();
			if (conditions.hasSome()) {
				RepresentationInfo info = createRepresentationInfo(resourceBase);
				Status status = conditions.getStatus(Method.PUT, info);
				if (status == null) {
					putResource(resourceBase, request, response, variant, encoder);
				} else if (status.equals(Status.CLIENT_ERROR_PRECONDITION_FAILED)) {
					result.setSucceed(false);
					result.setError(new HttpError(
							Status.CLIENT_ERROR_PRECONDITION_FAILED.getCode(),
							resourceManager.getMessage("DefaultMethodHandler.precondition.failed")));
					Representation representation = encoder.toRepresentation(
							variant.getMediaType(), result);
					response.setEntity(representation);
					response.setStatus(Status.CLIENT_ERROR_PRECONDITION_FAILED);
				}
			} else {
				putResource(resourceBase, request, response, variant, encoder);
			}
		}
		
		// Applied after the work is done, so in debug mode even a 412 or an encoded error is
		// returned as 200.
		boolean isDebug = HttpUtil.isCurrentRequestDebug(request)
				|| resourceBase.getRestContext().getRestConfig().isDebug();
		
		if (isDebug){
			response.setStatus(Status.SUCCESS_OK);
		}
		
		// a hack for jsonp
		markJsonpSuccess(encoder, response);
	}
	
	/**
	 * POST dispatches on `_method`, which it reads straight from the query form rather than the
	 * resource's parsed parameters. An empty or missing value means a real POST. Values other than
	 * the five listed fall through without any handler being called.
	 */
	@Override
	public void handlePost(ResourceBase resourceBase, Request request, Response response) {
		setAccessControlAllowOrigin(response, resourceBase, false);

		// 模拟其它方法
		Form queryForm = request.getResourceRef().getQueryAsForm();

		String _method = (queryForm == null ? null
				: queryForm.getValues("_method"));
		
		if(_method != null && !_method.equals("")) {
			if(_method.equals(Method.GET.getName())) {	
				// Records on the request attributes that this GET arrived as a POST, before the
				// GET pipeline runs.
				request.getAttributes().put("getMockPost", true);
				handleGet(resourceBase, request, response);
			} else if(_method.equals(Method.PUT.getName())) {
				handlePut(resourceBase, request, response);
			} else if(_method.equals(Method.POST.getName())) {
				postResource(resourceBase, request, response);		
			} else if(_method.equals(Method.DELETE.getName())) {
				handleDelete(resourceBase, request, response);
			} else if(_method.equals(Method.HEAD.getName())) {
				handleHead(resourceBase, request, response);
			}
		} else {
			postResource(resourceBase, request,  response);
		}
		
		boolean isDebug = HttpUtil.isCurrentRequestDebug(request)
				|| resourceBase.getRestContext().getRestConfig().isDebug();
		
		if (isDebug){
			response.setStatus(Status.SUCCESS_OK);
		}
		
	}

	/**
	 * DELETE方法的实现
	 * @param resourceBase
	 * @param request
	 * @param response
	 */
	@Override
	public void handleDelete(ResourceBase resourceBase, Request request, Response response) {		
		// DELETE runs the JSONP check, then a 406, 404 or precondition check, and only then
		// deletes. A 412 is encoded with the negotiated encoder.
		setAccessControlAllowOrigin(response, resourceBase, false);

		Variant variant = resourceBase.getPreferredVariant();		
		Encoder encoder = resourceBase.getAdaptedEncoder(variant.getMediaType());	
		
		// 当encoder为jsonp，设置callback
		if (!checkJsonpCallback(encoder, request, response, resourceBase)) {
			return;
		}
		
		if (resourceBase.isResourceExist()) {
			if (encoder == null) {
				handleNotAcceptable(resourceBase, request, response);
			} else {
				try {
					Conditions conditions = resourceBase.getRequest().getConditions();
					if (conditions.hasSome()) {
						// Builds the same kind of placeholder info as createRepresentationInfo. A
						// negative last-modified value is replaced by the current time, so date
						// conditions compare against now.
						RepresentationInfo info = new StringRepresentation("");
						info.setTag(resourceBase.getResourceTag());
						long lastModifiedTime = resourceBase.getLastModified();
						if (lastModifiedTime < 0) {
							
							lastModifiedTime = System.currentTimeMillis();
						}
						
						info.setModificationDate(new Date(lastModifiedTime));
						
						// Uses the request's current method, which for a GET carrying
						// `_method=DELETE` has already been switched to DELETE.
						Status status = conditions.getStatus(resourceBase.getRequest().getMethod(), info);
						if (status != null && status.equals(Status.CLIENT_ERROR_PRECONDITION_FAILED)) {
							MethodResult result = new MethodResult();
							result.setSucceed(false);
							result.setError(new HttpError(Status.CLIENT_ERROR_PRECONDITION_FAILED.getCode(), resourceManager.getMessage("DefaultMethodHandler.precondition.failed")));
							Representation representation = encoder.toRepresentation(variant.getMediaType(), result);
							response.setEntity(representation);
							response.setStatus(Status.CLIENT_ERROR_PRECONDITION_FAILED);
						} else {
							doDeleteResource(resourceBase, request, response, variant, encoder);
						}
					} else {
						doDeleteResource(resourceBase, request, response, variant, encoder);
					}				
				} catch (HttpException httpException) {
					String localizedMessage = Tool.getExceptionMsg(errorLabel,httpException);
					logger.warn(localizedMessage);
				} 
			}
		} else {
			handleResourceNotExist(resourceBase, request, response, encoder,variant.getMediaType());
		}
		
		boolean isDebug = HttpUtil.isCurrentRequestDebug(request)
				|| resourceBase.getRestContext().getRestConfig().isDebug();
		
		if (isDebug){
			response.setStatus(Status.SUCCESS_OK);
		}
	}

	/**
	 * HEAD方法的实现
	 */
	@Override
	public void handleHead(ResourceBase resourceBase, Request request,
			Response response) {
		// HEAD reuses the GET entity logic and then strips the body. A missing resource gives 404
		// and an unusable media type gives 406, both with no entity.
		setAccessControlAllowOrigin(response, resourceBase, false);

		boolean handleSuccessful = true;
		if (!resourceBase.isResourceExist()) {
			handleSuccessful = false;
			response.setStatus(Status.CLIENT_ERROR_NOT_FOUND);
			response.setEntity(null);
		}

		Variant variant = null;
		Encoder encoder = null;
		if (handleSuccessful) {
			variant = resourceBase.getPreferredVariant();
			encoder = resourceBase.getAdaptedEncoder(variant.getMediaType());
	
			if (!isMediaTypeSupported(variant.getMediaType(), resourceBase)
					|| encoder == null) {
				response.setStatus(Status.CLIENT_ERROR_NOT_ACCEPTABLE);
				response.setEntity(null);
				handleSuccessful = false;
			}
		}
		

		if (handleSuccessful) {
			try {
				// Exceptions are encoded like GET errors so the status is right, and then the
				// entity is dropped again because HEAD carries no body.
				handleHeadResource(resourceBase, request, response, variant,
						encoder);
			} catch (Exception e) {
				handleException(e, encoder,variant, resourceBase, response);
				response.setEntity(null);
			}
		}
		
		boolean isDebug = HttpUtil.isCurrentRequestDebug(request)
				|| resourceBase.getRestContext().getRestConfig().isDebug();
		
		if (isDebug){
			response.setStatus(Status.SUCCESS_OK);
		}
	}

	@Override
	public void handleOptions(ResourceBase resourceBase, Request request,
			Response response) {

		// OPTIONS only adds the allow-methods and allow-origin headers; status and entity stay as
		// the framework set them.
		setAccessControlAllowOrigin(response, resourceBase, true);
	}
	
	protected void setAccessControlAllowOrigin(Response response, ResourceBase resourceBase, boolean isOptions) {
		// Restlet keeps extra response headers in this attribute. The series is created and stored
		// when absent, so every add below lands in the series the framework sends.
		Series<Header> responseHeaders = (Series<Header>) response.getAttributes().get(
				"org.restlet.http.headers");
		
		if (responseHeaders == null) {
			responseHeaders = new Series<Header>(Header.class);
			response.getAttributes().put(
					"org.restlet.http.headers", responseHeaders);
		}
		
		if (isOptions) {
			// Joins supported operations with commas and no spaces; for example [GET, POST, PUT]
			// gives "GET,POST,PUT", and an empty list gives an empty header value.
			StringBuffer accessContrlAllowMethods = new StringBuffer();
			
			List<String> supportedMethods = resourceBase.getSupportedOperations();
			for (int i = 0; i < supportedMethods.size(); i++) {
				accessContrlAllowMethods.append(supportedMethods.get(i));
				if (i != (supportedMethods.size() - 1)) {
					accessContrlAllowMethods.append(",");
				}
			}
			responseHeaders.add("Access-Control-Allow-Methods", accessContrlAllowMethods.toString());
		}
		
		String accessControlAllowOrigin = resourceBase.getRestContext().getRestConfig().getAccessControlAllowOrigin();
		
		// The allow-origin header is added only when the configuration provides a value.
		if (accessControlAllowOrigin != null) {
			responseHeaders.add("Access-Control-Allow-Origin", accessControlAllowOrigin);
		}
	}
	
	/**
	 * 获取当前 Resource 支持的 postFix 信息
	 * @param resourceBase
	 * @return
	 */
	protected List<String> getSupportedPostfixs(ResourceBase resourceBase) {
		// Maps each supported media type to a URL postfix: the first configured mapping whose
		// media type is equal wins, otherwise the media type's subtype is used. For example,
		// application/json mapped to "json" yields "json", and an unmapped text/xml yields "xml".
		// Mapped postfixes are added without a duplicate check; subtype fallbacks are added only
		// if not already listed.
		List<String> supportedPostfix =new CopyOnWriteArrayList<String>();
		 
		List<MediaType> supportedMediaTypes = resourceBase.getSupportedMediaTypes();
		RestConfig restConfig = resourceBase.getRestContext().getRestConfig();
		// A missing config, no mappings, or no supported media types each return the empty list,
		// so templates see no postfixes rather than failing.
		if(restConfig == null){
			logger.warn(resourceManager.getMessage("RestConfig.notInited"));
			return supportedPostfix;
		}
		List<MediaTypeMappingInfo> relationInfos = restConfig.getRelationInfos();
		
		if (relationInfos == null || relationInfos.size() == 0) {
			logger.warn(resourceManager.getMessage("DefaultMethodHandler.getSupportedPostfixs.getRelationInfos.null"));
			return supportedPostfix;
		}
		
		if (supportedMediaTypes == null || supportedMediaTypes.size() <= 0){
			return supportedPostfix;
		}
		
		for (int j = 0; j < supportedMediaTypes.size(); j++) {
			boolean hasFound = false;
			String tempPostFix = null;
			MediaType currentSupportedMediaType = supportedMediaTypes.get(j);
			for(int i = 0; i < relationInfos.size(); i++){
				MediaTypeMappingInfo currentMediaTypeMappingInfo = relationInfos.get(i);
				if(currentMediaTypeMappingInfo == null 
						|| currentMediaTypeMappingInfo.getMediaType() == null 
						|| currentSupportedMediaType == null){
					continue;
				}
				if(currentMediaTypeMappingInfo.getMediaType().equals(currentSupportedMediaType)){
					tempPostFix = currentMediaTypeMappingInfo.getUrlPostfix();
					supportedPostfix.add(tempPostFix);
					hasFound = true;
					break;
				}
			}
			if(!hasFound){
				tempPostFix = currentSupportedMediaType.getSubType();
				if (!supportedPostfix.contains(tempPostFix)) {
					supportedPostfix.add(tempPostFix);
				}
			}
		}
		return supportedPostfix;
	}
	
	/**
	 * State of one sectioned request: slot i holds the query string and entity chunk of section i
	 * and whether it has arrived. All three arrays have the length given by the first section, and
	 * later sections with a different count are rejected.
	 */
	static class SubsectionEntity implements Serializable{
				
		public String[] urlQueryStrs;		
		
		public String[] requestEntitySections;
		
		public boolean[] receiptSubsection = null;
		
		public SubsectionEntity(int sectionCount) {
			urlQueryStrs		=	new String[sectionCount];
			
			requestEntitySections = new String[sectionCount];			
			
			receiptSubsection = new boolean[sectionCount];
		}
	}
	
	/**
	 * 设置完返回结果之后，设置返回的状态
	 * @param encoder
	 * @param response
	 */
	private void markJsonpSuccess(Encoder encoder, Response response) {
		// Leaves a 304 alone so a cache validation still works; any other JSONP status becomes
		// 200.
		if (encoder instanceof JsonpEncoder && !Status.REDIRECTION_NOT_MODIFIED.equals(response.getStatus())) {
			response.setStatus(Status.SUCCESS_OK);
		}
	}
	
	/**
	 * Validates the section numbers, stores this section in the shared entry, and, when it is the
	 * last one missing, rewrites the request's entity and query from all sections. Out-of-range or
	 * non-numeric numbers throw an HttpException with 400 out of handleGet.
	 */
	private boolean handleSubsectionRequest(Request request, Response response, ResourceBase resourceBase, Encoder encoder, Variant variant){
		String currentRequestEntity = getUrlParameter(resourceBase, "requestEntity");
		
		String sectionCountStr = getUrlParameter(resourceBase, "sectionCount");
		String sectionIndexStr = getUrlParameter(resourceBase, sectionIndexParam);
		try {
			int sectionCount = 1;
			int sectionIndex = 0;
			// Counts and indexes are parsed only when both are present; otherwise the
			// single-section defaults apply.
			if(sectionCountStr != null && sectionIndexStr != null){ //如果传入分段总数,排序号,进行检查.

				sectionCountStr = sectionCountStr.trim();
				sectionIndexStr = sectionIndexStr.trim();

				/*
				 * 检查 sectionCount 是否合法，即是否为整数，若能转变为整数，那就没有问题。
				 * 在试图将该字符串转换成 Integer 时抛出的异常，作为服务器返回的结果。
				 */
				try {
					sectionCount = Integer.parseInt(sectionCountStr);
				} catch (NumberFormatException e) {
					throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, resourceManager.getMessage("DefaultMethodHandler.handSubsectionRequest.sectionCount.illegal",sectionCountStr),e);
				}
				// 检查 sectionIndex 是否合法,即是否为整数，若能转变为整数，那就没有问题。
				try {
					sectionIndex = Integer.parseInt(sectionIndexStr);
				} catch (NumberFormatException e) {
					throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,resourceManager.getMessage("DefaultMethodHandler.handSubsectionRequest.sectionIndex.illegal",sectionIndexStr),e);
				}
			}
			// For example, sectionCount=3 accepts indexes 0, 1 and 2; index 3 or a count of 0 is
			// rejected with 400.
			if(sectionCount < 1 || sectionCount > maxSectionCount) {
				throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST.getCode(), resourceManager.getMessage("DefaultMethodHandler.handSubsectionRequest.sectionCount.illegal", String.valueOf(sectionCount)));
			} else if(sectionIndex < 0 || sectionIndex >= sectionCount) {
				throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST.getCode(),resourceManager.getMessage("DefaultMethodHandler.handSubsectionRequest.sectionIndex.illegal", String.valueOf(sectionIndex)));
			}
			TempObjRepository tempRepository = resourceBase.getRestContext().getTempObjRepository();
			String currentReferencePath = resourceBase.getRemainingURL();	
			String currentJsonpCallback = getUrlParameter(resourceBase, "jsonpUserID");
			// The key is the remaining URL, the method and jsonpUserID joined by "!!"; without
			// jsonpUserID the last part is the text "null". Callers that send sections for the
			// same URL and method without distinct jsonpUserID values therefore fill the same
			// entry.
			String requestEntityCacheKey = currentReferencePath + "!!" + request.getMethod() + "!!" + currentJsonpCallback;
			SubsectionEntity requestEntities = null;
			try {
				// Lookup and save happen under one lock, so a cached entry, once seen, is the one
				// every later section with the same key uses until it is removed or expires.
				requestEntityLock.lock();
				requestEntities = (SubsectionEntity) tempRepository.get(subsectionRequestEntityCacheName, requestEntityCacheKey);
				if (requestEntities != null) {
					logger.debug(resourceManager.getMessage("DefaultMethodHandler.handSubsectionRequest.tempObjRepository.has",requestEntityCacheKey));
				} else {
					logger.debug(resourceManager.getMessage("DefaultMethodHandler.handSubsectionRequest.tempObjRepository.hasnot",requestEntityCacheKey));
					requestEntities = new SubsectionEntity(sectionCount);
					tempRepository.save(subsectionRequestEntityCacheName, requestEntityCacheKey, requestEntities, subsectionRequestEntityHoldTime);
				}
			} finally {
				requestEntityLock.unlock();
			}
			// Rejects an entry made for another count: if the first section said 3 and this one
			// says 4, the arrays have length 3 and the request fails with 400.
			if (requestEntities.receiptSubsection == null || requestEntities.receiptSubsection.length != sectionCount
					|| requestEntities.requestEntitySections == null || requestEntities.requestEntitySections.length != sectionCount
					|| requestEntities.urlQueryStrs == null || requestEntities.urlQueryStrs.length != sectionCount) {
				throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST.getCode(), resourceManager.getMessage("DefaultMethodHandler.handSubsectionRequest.sectionCount.illegal", String.valueOf(sectionCount)));
			}
			//缓存中没有的话，创建了一个新的；查到了的话，这里的对象是之前缓存的。把当前的url中的querystring和requestEntity保存到对应的分段位置。
			requestEntities.requestEntitySections[sectionIndex] = currentRequestEntity;
			// Each section writes only its own slot; the raw query keeps every parameter,
			// including the section ones that parseQueryParameters later drops.
			requestEntities.urlQueryStrs[sectionIndex] = request.getResourceRef().getQuery();
			boolean allSubsectionReceived = true;
			// Marking and scanning under the entry's monitor lets the section that finds every
			// other flag set perform the merge. With a count of 3 arriving as 0, 2, 1, the first
			// two return false and section 1 merges.
			synchronized(requestEntities){
				// 状态标识,表示 sectionIndex 段的分段请求已经接收到.
				requestEntities.receiptSubsection[sectionIndex] = true;
				for(int j = 0; j < sectionCount; j++) {
					if(j != sectionIndex && !requestEntities.receiptSubsection[j]) {
						allSubsectionReceived = false;
						break;
					}
				}
			}

			// 如果所有的分段请求都收到了,合并请求实体，合并URL参数,
			if(allSubsectionReceived) {
				// 从临时缓存中remove该状态.
				tempRepository.remove(subsectionRequestEntityCacheName, requestEntityCacheKey);
				//合并分段的请求实体。
				StringBuffer mergedRequestEntity = new StringBuffer();
				// Chunks are joined in index order, skipping null or empty ones, so the body is
				// rebuilt whatever order the sections arrived in; for example "{\"a\":" and "1}"
				// become {"a":1}.
				for(int i = 0; i < requestEntities.requestEntitySections.length; i++) {
					if(requestEntities.requestEntitySections[i] != null && !requestEntities.requestEntitySections[i].equals("")) {
						mergedRequestEntity.append(requestEntities.requestEntitySections[i]);
					}
				}

				// Replaces the request entity as UTF-8 JSON, so later getRequestEntityObject calls
				// in PUT or POST read the merged body.
				JsonRepresentation tempStringRepresentation = new JsonRepresentation(mergedRequestEntity.toString());
				tempStringRepresentation.setCharacterSet(CharacterSet.UTF_8);
				request.setEntity(tempStringRepresentation);

				//合并URL参数。
				Map<String, String> mergedParams = new HashMap<String, String>();
				// Query strings are folded in index order, so the concatenation in
				// mergeUrlParameters puts earlier sections first.
				for(int i = 0; i < requestEntities.urlQueryStrs.length; i++) {
					if(requestEntities.urlQueryStrs[i] != null && !requestEntities.urlQueryStrs[i].equals("")) {
						mergeUrlParameters(mergedParams, parseQueryParameters(requestEntities.urlQueryStrs[i]));
					}
				}		

				//加入到URL中。
				String mergedQueryString = buildQueryString(mergedParams);
				// The rebuilt query no longer contains sectionCount, sectionIndex or
				// requestEntity.
				request.getResourceRef().setQuery(mergedQueryString);

				//URL参数已改变，让它重新解析.
				resourceBase.setURLParameter(null);
				requestEntities = null;
				return true;
			} else {
				// 如果还没有收到所有的分段请求，直接返回200.
				response.setStatus(Status.SUCCESS_OK);
				return false;
			}
		}
		catch (NumberFormatException e) {
			// Reports a non-numeric value as a 400 MethodResult encoded with the negotiated
			// encoder; the false return stops handleGet.
			MethodResult result = new MethodResult();
			result.setSucceed(false);
			HttpError tempHttpError = new HttpError(Status.CLIENT_ERROR_BAD_REQUEST.getCode(), resourceManager.getMessage("parameter.illegal.isNotNumber"));
			result.setError(tempHttpError);
			Representation notAcceptdRepresentation = encoder.toRepresentation(variant.getMediaType(), result);
			response.setEntity(notAcceptdRepresentation);
			response.setStatus(Status.CLIENT_ERROR_BAD_REQUEST);
			return false;
		}
	}
	/**
	 * 合并url参数。
	 * @param orignalParams
	 * @param newParams
	 */
	private void mergeUrlParameters(Map<String, String> orignalParams, Map<String, String> newParams ){
		// Adds each new parameter to the accumulated map. When a name already exists with a
		// different value, the values are concatenated: "abc" then "def" gives "abcdef", while an
		// identical repeat is kept once. This is what rejoins a long value split across sections.
		if(newParams != null) {
			for(Map.Entry<String, String> entry : newParams.entrySet()){
				String paramName = entry.getKey();
				//分段的请求实体参数不用的合并。
				if(paramName.equals("requestEntity")) {
					continue;
				}
				String paramValue = entry.getValue();
				if(orignalParams.containsKey(paramName)) {
					String originalValue = orignalParams.get(paramName);
					if(!originalValue.equals(paramValue)) {
						paramValue = originalValue + paramValue;
					}
				}
				orignalParams.put(paramName, paramValue);					
			}
		}		
	}
	/**
	 * 由参数生成querystring
	 * @param params
	 * @return
	 */
	private String buildQueryString(Map<String, String> params) {
		// An empty or null map yields null, which clears the query. Otherwise pairs are joined
		// with "&" in HashMap iteration order, appended as stored with no escaping here.
		if(params == null || params.size() == 0) {
			return null;
		}
		StringBuffer queryString = new StringBuffer();
		boolean firstParam = true;
		for(Map.Entry<String,String> tempEntry : params.entrySet()) {			
			String paramKey = tempEntry.getKey();
			String paramValue = tempEntry.getValue();
			if(!firstParam) {
				queryString.append("&");
			} else {
				firstParam = false;
			}
			queryString.append(paramKey).append("=").append(paramValue);
		}
		return queryString.toString();
	}
	/**
	 * 解析请求的url中的参数
	 * @param queryString
	 * @return
	 */
	private Map<String, String> parseQueryParameters(String queryString){
		// A null query gives an empty map. Otherwise the map from HttpUtil has the three section
		// parameters removed, so they never reach the merged query.
		Map<String, String> params = new HashMap<String, String>();
		if(queryString == null) {
			return params;
		}
		params = HttpUtil.getURLParameters(queryString);
		params.remove("requestEntity");
		params.remove("sectionCount");
		params.remove(sectionIndexParam);
		return params;
	}	

	private void handleException(Exception e, Encoder encoder, Variant variant, ResourceBase resourceBase, Response response) {
		// HttpException keeps its status, UnauthorizedException becomes 401, and anything else is
		// wrapped as a 500 carrying its message; a null exception gives an empty message.
		if (e instanceof HttpException){
			handleHttpException((HttpException) e, encoder, variant, resourceBase, response);
		}else if (e instanceof UnauthorizedException){
			handleUnauthorized((UnauthorizedException) e, encoder, variant, resourceBase, response);
		}
		else{
			HttpException httpException = new HttpException(Status.SERVER_ERROR_INTERNAL,e==null?StringUtils.EMPTY:e.getMessage(),e);
			handleHttpException(httpException, encoder, variant, resourceBase, response);
		}
	}

	/**
	 * Template encoders render the fixed error template as HTML with the result under "content";
	 * others encode the result with fallback. Both paths end with status 401.
	 */
	private void handleUnauthorized(UnauthorizedException e, Encoder encoder, Variant variant, ResourceBase resourceBase, Response response) {
		UnauthorizedResult result = new UnauthorizedResult();
		result.errorMsg = e.getMessage();
		result.contextPath = getContextPath(resourceBase);

		if(encoder instanceof TemplateEncoder) {
			Map<String, Object> entity = new HashMap<String, Object>();
			entity.put(contentKey, result);
			TemplateEncoder templateEncoder = (TemplateEncoder) encoder;
			templateEncoder.setTemplateName("error.ftl");			// 模版文件名固定
			Representation representation = templateEncoder.toRepresentation(MediaType.TEXT_HTML, entity);
			response.setEntity(representation);
		} else {
			setJsonpStatus(encoder, 401);
			setEntityWithFallback(result, encoder, variant, resourceBase, response);
		}
		response.setStatus(Status.valueOf(401));
	}

	/**
	 * 获取contextPath
	 */
	private String getContextPath(ResourceBase resourceBase){
		//默认值"/iserver"
		String contextPath = "/iserver";
		// Takes the part of the request path before the first "/services". For example,
		// "/app/services/data" yields "/app", and a path starting with "/services" yields "". With
		// no reference, no path or no match, the fixed default is returned.
		Reference reference = resourceBase.getReference();
		if(reference == null) {
			return contextPath;
		}
		String path = reference.getPath();
		if(path == null) {
			return contextPath;
		}
		int index = path.indexOf("/services");
		if(index > -1) {
			contextPath = path.substring(0,index);
		}
		return contextPath;
	}

	/**
	 * 处理HttpException
	 */
	private void handleHttpException(HttpException e, Encoder encoder,Variant variant, ResourceBase resourceBase, Response response) {	
		// Builds a failed MethodResult from the exception's status code and message. Template
		// encoders render it with the fixed method-result template in the variant's media type;
		// other encoders get the code as JSONP status first.
		MethodResult result = new MethodResult();
		result.setSucceed(false);
		HttpError error = new HttpError();
		error.setCode(e.getErrorStatus().getCode());
		error.setErrorMsg(e.getErrorMsg());
		result.setError(error);
		if(encoder instanceof TemplateEncoder) {
			TemplateEncoder templateEncoder = (TemplateEncoder) encoder;
			templateEncoder.setTemplateName("methodResult.ftl");
			Representation representation = templateEncoder.toRepresentation(variant.getMediaType(), result);
			response.setStatus(e.getErrorStatus());
			response.setEntity(representation);
		} else {
			setJsonpStatus(encoder, error.getCode());
			// For an InputUnsafeException over JSONP, the callback is replaced with a fixed name
			// so the response does not use the callback taken from the request.
			if(encoder instanceof JsonpEncoder && e instanceof InputUnsafeException){
				((JsonpEncoder) encoder).setCallBack("invalidCallBack");
			}
			setEntityWithFallback(result, encoder, variant, resourceBase, response);
			response.setStatus(e.getErrorStatus());
		}
	}

	/**
	 * Tries the negotiated encoder first. If it throws or returns null, the entity is built by
	 * createErrorRepresentation: HTML in debug mode, JSON otherwise. The caller sets the status.
	 */
	private void setEntityWithFallback(Object errorEntity, Encoder encoder, Variant variant, ResourceBase resourceBase, Response response) {
		Representation representation = null;
		boolean success = true;
		try {
			representation = encoder.toRepresentation(variant.getMediaType(), errorEntity);
		} catch (Exception ee) {
			String msg = resourceManager.getMessage("DefaultMethodHandler.handInnerHttpException.encoder.toRepresentation.failed");
			msg = Tool.getExceptionMsg(msg, ee);
			logger.warn(msg);
			success = false;
		}

		if (representation == null) {
			success = false;
		}

		if (!success) {
			boolean isDebug = HttpUtil.isCurrentRequestDebug(resourceBase.getRequest()) || resourceBase.getRestContext().getRestConfig().isDebug();
			// 最终显示错误信息
			representation = createErrorRepresentation(isDebug, errorEntity);
		}
		response.setEntity(representation);

	}

	/**
	 * Writes the GET body. Template requests may end early with a form page. Otherwise the ETag
	 * and date are computed, conditional headers may give 304, null content gives 204, and images,
	 * JSONP and the rest each encode in their own way.
	 */
	private void setResponseEntity(ResourceBase resourceBase, Variant variant,
			Encoder encoder, Request request, Response response) {
		Representation representation = null;
		boolean isTemplateEncoder = (encoder instanceof TemplateEncoder);

		Map<String, Object> templVariables = new HashMap<String, Object>();
		if (isTemplateEncoder) {
			TemplateEncoder templateEncoder = (TemplateEncoder) encoder;
			// Fills the shared template variables and picks the default template before the form
			// check, because setFormEntity renders with both.
			prepareTemplateContext(resourceBase, request,templateEncoder, templVariables);

			//根据资源的action类型（getForm, put/post action, 自定义put/post form）的不同，分别返回相应的entity。
			if(setFormEntity(response, templVariables, resourceBase,templateEncoder)){
				return;
			}
		}

		Object resourceContent = resourceBase.getResourceContent();

		//根据服务端的资源更新状态或者准备好的customVariables 确定资源的缓存策略。
		Tag currentResourceTag = computeResourceTag(resourceContent, resourceBase, isTemplateEncoder);
		Date lastModifyDate = getLastModifiedDate(resourceBase);

		Conditions conditions = resourceBase.getRequest().getConditions();
		if (conditions.hasSome()) {
			//只有在  HeaderConstants.HEADER_IF_MATCH,HeaderConstants.HEADER_IF_NONE_MATCH, HeaderConstants.HEADER_IF_MODIFIED_SINCE,
			//HeaderConstants.HEADER_IF_UNMODIFIED_SINCE四个头信息的一个或多个存在时，才进入该分支。
			Status status = conditions.getStatus(Method.GET, true, currentResourceTag, lastModifyDate);
			if (status != null && status.equals(Status.REDIRECTION_NOT_MODIFIED)) {
				response.setStatus(status);
				response.setEntity(null);
				return;
			}
		}
		if (resourceContent == null) {
			logger.debug(resourceManager.getMessage("DefaultMethodHandler.setResponseEntity.ResourceContent.null", request.getResourceRef().toString()));
			response.setStatus(Status.SUCCESS_NO_CONTENT);
			response.setEntity(null);
			return;
		}

		if (MediaType.IMAGE_ALL.includes(variant.getMediaType())) {
			// When the resource reports a redirect and its content is a URL, the answer is a 303
			// to that URL with no entity, so no tag or date is stamped.
			if(resourceBase.isRedirect(request) && resourceContent instanceof URL) {
				URL path = (URL)resourceContent;
				response.setStatus(Status.REDIRECTION_SEE_OTHER);		
				response.setLocationRef(new Reference(path));
			}else{
				representation = encoder.toRepresentation(variant.getMediaType(), resourceContent);
				response.setEntity(representation);
				response.setStatus(Status.SUCCESS_OK);
			}
		} else if (encoder instanceof JsonpEncoder) {
			JsonpEncoder jsonpEncoder = (JsonpEncoder)encoder;
			// The JSONP status is set to 200 here because the payload is the content itself, not
			// an error result.
			jsonpEncoder.setStatus(Status.SUCCESS_OK.getCode());
			representation = jsonpEncoder.toRepresentation(variant.getMediaType(), resourceContent);
			response.setEntity(representation);
			response.setStatus(Status.SUCCESS_OK);
		} else {
			// returnChildResourceInfos=true replaces the content with the child list, and this
			// list is what gets encoded or wrapped for the template.
			if(isReturnChildResourceInfos(resourceBase)){
				resourceContent = resourceBase.getChildResourceInfos();
			}
			if (isTemplateEncoder){
				templVariables.put(contentKey, resourceContent);
				resourceContent = templVariables;
			}
			representation = encoder.toRepresentation(variant.getMediaType(), resourceContent);
			response.setEntity(representation);
			response.setStatus(Status.SUCCESS_OK);
		}
	
		if(null != representation){
			representation.setTag(currentResourceTag);
			representation.setModificationDate(lastModifyDate);
		}
	}

	/**
	 * 根据资源的更新状态，准备好返回给客户端缓存用的时间戳。
	 * @param resourceBase
	 * @return
	 */
	private Date getLastModifiedDate(ResourceBase resourceBase){
		// Only a positive value gives a date. Zero or negative yields null, so no Last-Modified is
		// sent and date conditions have nothing to compare.
		long lastModifiedTime  = resourceBase.getLastModified();
		if(lastModifiedTime  > 0){
			return new Date(lastModifiedTime );
		}
		return null;
	}
	
	/**
	 * 根据资源的更新状态，准备好返回给客户端缓存用的实体标签。
	 * @param resourceContent
	 * @param resourceBase
	 * @param isTemplateEncoder
	 * @return
	 */
	private Tag computeResourceTag(Object resourceContent, ResourceBase resourceBase, boolean isTemplateEncoder){
		// An ETag supplied by the resource wins. Otherwise a weak tag is made from a digest of the
		// content. For templates, the content is paired with the custom variable map after
		// userName and languageCookie are added to it, so the same content rendered for another
		// user or language gets a different tag.
		Object entityToBeComputed = resourceContent;
	
		if(isTemplateEncoder){
			Map customVariablesMap = resourceBase.getCustomVariableMap();
			List<Object> dataObjs = new ArrayList<Object>();
			//用户信息要加入到customVariablesMap中
			customVariablesMap.put("userName", HttpUtil.getCurrentUserName(resourceBase.getRequest()));
			//cookie中的语言信息
			customVariablesMap.put("languageCookie", HttpUtil.getExpectedLanguage(resourceBase.getRequest()));
			dataObjs.add(resourceContent);
			dataObjs.add(customVariablesMap);			
			entityToBeComputed = dataObjs;
			
		}
		Tag currentResourceTag = resourceBase.getResourceTag();
		//只有Serializable的对象才计算信息摘要。否则返回null。
		if(currentResourceTag == null && entityToBeComputed instanceof Serializable){
			try {
				String currentEntityFingerPrint = com.torrerio.services.util.Tool
						.computeObjectDigest((Serializable) entityToBeComputed);
				currentResourceTag = new Tag(currentEntityFingerPrint, true);
			} catch (NotSerializableException e) {
				return null;
			}
	
		}
		return currentResourceTag;
	}

	/**
	 * Returns true once it has written a form page, which ends setResponseEntity. There are three
	 * modes, checked in order: the GET form (getMethodForm), a generated PUT/POST action form
	 * (returnPutAction or returnPostAction), and a custom form template (returnCustomPostForm or
	 * returnCustomPutForm).
	 */
	private boolean setFormEntity(Response response,Map<String, Object> templVariables, ResourceBase resourceBase,TemplateEncoder templateEncoder) {
		Representation representation = null;
		boolean returnInnerForm = false;
		if(isGetMethodForm(resourceBase)) { //form操作
			// The template chosen by prepareTemplateContext is used unchanged, since the GET form
			// is rendered by the resource's own template.
			representation = templateEncoder.toRepresentation(MediaType.TEXT_HTML, templVariables);
			response.setStatus(Status.SUCCESS_OK);
			response.setEntity(representation);
			returnInnerForm = true;
		} else if (getActionMethod(resourceBase)!=null){ //Action PUT Action Post
			Method actionMethod = getActionMethod(resourceBase);
			if (actionMethod.equals(Method.POST)) {
				// Asking for an action form for a method the resource does not allow gives 400
				// before anything is rendered.
				if (!resourceBase.allowPost()){
					throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, resourceManager.getMessage("DefaultMethodHandler.setResponseEntity.getForm.failed", actionMethod.getName()));
				}
			}else if(actionMethod.equals(Method.PUT)) {
				if (!resourceBase.allowPut()){
					throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, resourceManager.getMessage("DefaultMethodHandler.setResponseEntity.getForm.failed", actionMethod.getName()));
				}
			}
			String resourceID = resourceBase.getResourceID();
			RequestEntityParamInfo requestEntityParamInfo = resourceBase.getRequestEntityParamInfo(actionMethod);
			// A resource without field mapping information cannot produce an action form, which is
			// reported as 500.
			if (requestEntityParamInfo == null || requestEntityParamInfo.fieldMapping == null) {
				throw new HttpException(Status.SERVER_ERROR_INTERNAL, resourceManager.getMessage("DefaultMethodHandler.setResponseEntity.RequestEntityParamInfo.null",resourceBase.getResourceID()));
			}
			//映射RequestEntity里每个字段的类型到简单类型(bool)
			Map<String, Boolean> requestEntityParamMapping = toSimpleTypeMap(requestEntityParamInfo.fieldMapping);
			boolean paramTypeIndiscerptible = requestEntityParamInfo.indiscerptible;
			Object entity = resourceBase.getUpdatingContent();
			Map paramValueMapping = encodeFieldValues(paramTypeIndiscerptible,entity, requestEntityParamInfo.fieldMapping);
			templVariables.put("requestEntityParamMapping", requestEntityParamMapping);
			templVariables.put("id", resourceID);
			templVariables.put("methodForForm", actionMethod.getName());
			templVariables.put("paramTypeIndiscerptible",paramTypeIndiscerptible);
			// Current field values are given to the form only for PUT, so a PUT form opens with
			// existing data and a POST form starts empty.
			if (actionMethod.equals(Method.PUT)) {
				templVariables.put("paramValueMapping", paramValueMapping);
			}
			templateEncoder.setTemplateName("actionForm.ftl");
			representation = templateEncoder.toRepresentation(MediaType.TEXT_HTML, templVariables);
			response.setStatus(Status.SUCCESS_OK);
			response.setEntity(representation);
			returnInnerForm = true;
			// 用户自定义的post, 或put Form
		} else if(getCustomFormMethod(resourceBase)!=null) {
			Method customFormMethod = getCustomFormMethod(resourceBase);
			Object content = resourceBase.getResourceContent();
			String template = null;
			if (customFormMethod.equals(Method.PUT)){ //自定义的PutForm
				templVariables.put(contentKey, content);
				// The custom template name is the trimmed resource config ID plus a fixed suffix;
				// only the PUT variant also passes the current content.
				template = resourceBase.getResourceConfigID().trim()+"CustomPutForm.ftl";
			}else if (customFormMethod.equals(Method.POST)){	//自定义的PostForm
				template = resourceBase.getResourceConfigID().trim()+"CustomPostForm.ftl";
			}
			templateEncoder.setTemplateName(template);
			representation = templateEncoder.toRepresentation(MediaType.TEXT_HTML,templVariables);
			response.setEntity(representation);
			response.setStatus(Status.SUCCESS_OK);
			returnInnerForm = true;
		}
		return returnInnerForm;
	}

	/**
	 * Fills the variables shared by every template and chooses the default template. Config IDs
	 * starting with "domainConfig" share one template; others use "<configID>.ftl".
	 */
	private void prepareTemplateContext(ResourceBase resourceBase, Request request, TemplateEncoder templateEncoder, Map<String, Object> templVariables) {

		String resourceConfigID = resourceBase.getResourceConfigID();
		if(resourceConfigID.trim().startsWith("domainConfig")){
			templateEncoder.setTemplateName("domainResource.ftl");
		}else{
			String template = resourceConfigID + ".ftl";
			templateEncoder.setTemplateName(template);
		}			
		String curRemainingURL = resourceBase.getRemainingURL();
		if(curRemainingURL.endsWith("/")){
			curRemainingURL = curRemainingURL.substring(0,curRemainingURL.length()-1);
		}
		String path = getPathFromUrl(curRemainingURL);
		Form queryForm = resourceBase.getQuery();
		//获取参数
		String proxyIdentify = queryForm.getFirstValue("proxyIdentify");
		//模板中不需要用到代理标识
		queryForm.removeAll("proxyIdentify");
		//重新生成query，query中不包含代理标识
		String queryString = queryForm.getQueryString();
		//如果代理id不为空，将代理id写入路径
		if (StringUtils.isNotBlank(proxyIdentify)) {
			// The proxy identifier gets a leading slash and is put in front of the path; for
			// example, "p1" and "/services/x" give "/p1/services/x".
			if(!proxyIdentify.startsWith("/")) {
				proxyIdentify = "/" + proxyIdentify;
			}
			path =  proxyIdentify +  path;
		}
		//这个URL主要用在ftl模板中
		templVariables.put("url", path);
		//解析后剩下的参数
		templVariables.put("queryString", queryString);
		templVariables.put("id", resourceBase.getResourceID());        
		templVariables.put("getMethodAsForm", resourceBase.isGetMethodAsForm()); // 比如在有些resourceBase实现里面，get方法不能作为Form
		templVariables.put("isGetMethodForm",isGetMethodForm(resourceBase));
		List childInfos = resourceBase.getChildResourceInfos();

		// Children are sorted only when the resource asks for it and the list exists; the sorted
		// list is what the template sees.
		if (resourceBase.isSortChildResourceInfos() && childInfos != null){//需要时对子资源信息进行排序
			childInfos = HttpUtil.sortChildResourceInfos(childInfos);
		 }		
		templVariables.put("childResourceInfos", childInfos);
		templVariables.put("supportedPostfixs", getSupportedPostfixs(resourceBase));
		templVariables.put("supportedOperations", resourceBase.getSupportedOperations());
		templVariables.put("parentResourceInfos", resourceBase.getParentResourceInfos());
		templVariables.put("customVariables", resourceBase.getCustomVariableMap());
		templVariables.put("method", request.getMethod().getName());
		//保存在request中的静态资源根路径
		templVariables.put("staticRoot",request.getAttributes().get("com.torrerio.server.host.webapp.staticRoot"));
		String rootPath = resourceBase.getRestContext().getRestConfig().getRootPath();
		templVariables.put("rootPathWithoutHost", rootPath);
		String remainingURL = resourceBase.getRemainingURL();
		templVariables.put("rootPath", remainingURL.substring(0, remainingURL.indexOf(rootPath) + rootPath.length()));
		//产品类别信息
		templVariables.put("productType", TemplateEncoder.getProductType());
		//操作系统信息
		templVariables.put("osname", Tool.getOSName());
		//JDK32或64信息
		templVariables.put("jdkbit", Tool.getJDKbit());
		// 用户信息
		String userName = HttpUtil.getCurrentUserName(request);
		templVariables.put("userName", userName);
		//设置语言
		templateEncoder.setExpectedLanguage(HttpUtil.getExpectedLanguage(request));
	}
	
	/**
	 * Only absolute URLs parse; anything else is logged as a warning and yields null.
	 */
	private String getPathFromUrl(String url) {
		try {
			return new URL(url).getPath();
		} catch (MalformedURLException e) {
			logger.warn("url "+url +" not valid ", e);
		}
		return null;
	}

	/**
	 * True only when the parameter is present and its trimmed value is exactly "true".
	 */
	private boolean isReturnChildResourceInfos(ResourceBase resourceBase){
		boolean result = false;
		
		Map urlParameter = resourceBase.getURLParameter();
		if(urlParameter.containsKey("returnChildResourceInfos")){
			String returnChildResourceInfos = (String)urlParameter.get("returnChildResourceInfos");
			if(returnChildResourceInfos != null && !returnChildResourceInfos.equals("")&& returnChildResourceInfos.trim().equals(trueValue)) {
				result = true;
			} 
		}
		return result;
	}
	
	/**
	 * The POST key is checked first: if returnCustomPostForm is present at all, even as false, the
	 * PUT key is never looked at.
	 */
	private Method getCustomFormMethod(ResourceBase resourceBase){
		Method action = null;
		
		Map urlParameter = resourceBase.getURLParameter();
		if(urlParameter.containsKey("returnCustomPostForm")){
			String returnCustomPostForm = (String)urlParameter.get("returnCustomPostForm");
			if(returnCustomPostForm != null && !returnCustomPostForm.equals("")&& returnCustomPostForm.trim().equals(trueValue)) {
				action = Method.POST;
			} 
		}else if (urlParameter.containsKey("returnCustomPutForm")){
			String returnCustomPutForm = (String)urlParameter.get("returnCustomPutForm");
			if(returnCustomPutForm != null && !returnCustomPutForm.equals("")&& returnCustomPutForm.trim().equals(trueValue)) {
				action = Method.PUT;
			} 
		}
		return action;
	}
	
	/**
	 * Produces the rjson text of each form field for the action form. A null entity yields null.
	 * An indiscerptible entity is encoded whole and stored under the first key of the mapping's
	 * iteration order. Otherwise each key is read from a public field or, failing that, a getter.
	 */
	private Map encodeFieldValues(boolean paramTypeIndiscerptible,
			Object entity, Map<String, Class> requestEntityParamMapping) {
		if (entity == null) {
			return null;
		}
		Class cls = null;
		Map paramValueMapping = new HashMap<String, Object>();
		// One RJsonEncoder per call, reused for every field of this entity.
		RJsonEncoder encoder = new RJsonEncoder();
		if (paramTypeIndiscerptible) {
			// 映射参数值的类型
			paramValueMapping = new HashMap();
			try {
				Representation representation = encoder.toRepresentation(
						new MediaType(rjsonMediaTypeName), entity);
				String tempValue = null;
				if (representation != null) {
					tempValue = representation.getText();
				}
				paramValueMapping.put(requestEntityParamMapping.keySet()
						.iterator().next(), tempValue);
			} catch (IOException e) {
				String localizedMessage = Tool.getExceptionMsg(resourceManager.getMessage("IOEXCEPTION"),e);
				logger.warn(localizedMessage);
			}
		} else {
			cls = entity.getClass();
			for (String key : requestEntityParamMapping.keySet()) {
				try {
					Object tempObj = cls.getField(key).get(entity);
					String tempValue = null;
					try {
						Representation representation = encoder
								.toRepresentation(
										new MediaType(rjsonMediaTypeName),
										tempObj);
						if (representation != null) {
							tempValue = representation.getText();
						}
					} catch (IOException e) {
						String localizedMessage = Tool.getExceptionMsg(errorLabel,e);
						logger.warn(localizedMessage);
					}
					paramValueMapping.put(key, tempValue);
				} catch (NoSuchFieldException e) {
					// Builds the getter name by capitalizing the first letter, so key "name" looks
					// for getName(). If neither the field nor the getter exists, the key is left
					// out of the result.
					char[] c = key.toCharArray();
					String get = "get" + (Character.toUpperCase(c[0]))
							+ key.substring(1, c.length);
					java.lang.reflect.Method m;
					try {
						m = cls.getMethod(get, null);
						try {
							Object tempObj = m.invoke(entity, null);
							paramValueMapping.put(key, encoder
									.toRepresentation(
											new MediaType(rjsonMediaTypeName),
											tempObj).getText());
						} catch (IllegalArgumentException eIllegalArgument) {
							String localizedMessage = Tool.getExceptionMsg(errorLabel,eIllegalArgument);
							logger.warn(localizedMessage);
						} catch (IllegalAccessException eIllegalAccess) {
							String localizedMessage = Tool.getExceptionMsg(errorLabel,eIllegalAccess);
							logger.warn(localizedMessage);
						} catch (InvocationTargetException eInvocationTarget) {
							String localizedMessage = Tool.getExceptionMsg(errorLabel,eInvocationTarget);
							logger.warn(localizedMessage);
						} catch (IOException eIO) {
							String localizedMessage = Tool.getExceptionMsg(errorLabel,eIO);
							logger.warn(localizedMessage);
						}
					} catch (NoSuchMethodException e1) {					
					
					}
				} catch (IllegalArgumentException e1) {
					logger.warn(e1.getMessage(), e1.getCause());
				} catch (IllegalAccessException e1) {
					logger.warn(e1.getMessage(), e1.getCause());
				}
			}
		}		
		return paramValueMapping;
	}

	/**
	 * Shared POST path for a real POST and for `_method=POST` from GET or POST. It runs the JSONP
	 * check, then 406 or 404, then the conditional check, before postChild. It applies no debug
	 * override itself.
	 */
	private void postResource(ResourceBase resourceBase, Request request, Response response) {
		Variant variant = resourceBase.getPreferredVariant();		
		final Encoder encoder = resourceBase.getAdaptedEncoder(variant.getMediaType());
		if (!checkJsonpCallback(encoder, request, response, resourceBase)){
			return;
		}
		MethodResult result = new MethodResult();
		if (resourceBase.isResourceExist()) {					
			if (encoder == null) {
				handleNotAcceptable(resourceBase, request, response);
				return;
			}
			
			Conditions conditions = resourceBase.getRequest().getConditions();
			if (conditions.hasSome()) {
				RepresentationInfo info = createRepresentationInfo(resourceBase);
				Status status = conditions.getStatus(Method.POST, info);
				// A null status means the precondition passed; a 412 gets an encoded failure
				// result, and any other status leaves the response untouched.
				if (status == null) {
					postChild(resourceBase, request, response, variant, encoder);
				} else if (status.equals(Status.CLIENT_ERROR_PRECONDITION_FAILED)) {
					result.setSucceed(false);
					result.setError(new HttpError(
							Status.CLIENT_ERROR_PRECONDITION_FAILED.getCode(),
							resourceManager.getMessage("DefaultMethodHandler.precondition.failed")));
							Representation representation = encoder
							.toRepresentation(variant.getMediaType(),result);
					response.setEntity(representation);
					response.setStatus(Status.CLIENT_ERROR_PRECONDITION_FAILED);
				}
			} else {
				postChild(resourceBase, request, response, variant, encoder);
			}
		} else {
			handleResourceNotExist(resourceBase, request, response, encoder,
					variant.getMediaType());
		}
	}
	
	/**
	 * Supplies the resource's tag and date for PUT and POST conditional checks. Only a negative
	 * last-modified becomes the current time; zero stays as the epoch, unlike getLastModifiedDate,
	 * which drops it.
	 */
	private RepresentationInfo createRepresentationInfo(ResourceBase resourceBase) {
		RepresentationInfo info = new StringRepresentation("");
		info.setTag(resourceBase.getResourceTag());
		long lastModifiedTime = resourceBase.getLastModified();
		if (lastModifiedTime < 0) {
			// 指定一个当前的时间.
			lastModifiedTime = System.currentTimeMillis();
		}
		info.setModificationDate(new Date(lastModifiedTime));
		return info;
	}

	/**
	 * 检查是否设置jsonp请求的callback
	 * <li>修改<code>encoder</code>的<code>status</code></li>
	 * 
	 * @param encoder
	 * @param request
	 * @param response
	 * @param resourceBase 
	 * 
	 * @return 如果<code>encoder</code>不是{@link JsonpEncoder}类,或者资源存在且callback有效，返回<code>true</code><br/>
	 * 否则返回<code>false</code>	
	 */

	private boolean checkJsonpCallback(Encoder encoder, Request request, Response response, ResourceBase resourceBase) {
		// Returns true for non-JSONP encoders. A missing resourceBase counts as a missing
		// resource.
		if (encoder instanceof JsonpEncoder) {
			String callback = null;
			//resourceBase可能为null
			if(resourceBase != null){
				callback = this.getUrlParameter(resourceBase, "callback");
			}
			boolean isResourceExist = resourceBase == null ? false : resourceBase.isResourceExist();
			// An existing resource with no callback gets an HTML error page built from the full
			// template context with status 200, since there is no function name to wrap a JSONP
			// payload in.
			if (isResourceExist && StringUtils.isEmpty(callback)) {
				//没有callback参数或者参数为空，返回错误页面。
				Map<String, Object> templVariables = new HashMap<String, Object>();
				TemplateEncoder templateEncoder = new TemplateEncoder();
				prepareTemplateContext(resourceBase, request, templateEncoder, templVariables);
				templateEncoder.setTemplateName("jsonpError.ftl");
				Representation representation = templateEncoder.toRepresentation(MediaType.TEXT_HTML, templVariables);
				response.setEntity(representation);
				response.setStatus(Status.SUCCESS_OK);
				return false;
			}
			String defaultCallback = null;
			// A callback that fails validation is replaced by a fixed name, and a 400 error result
			// is sent inside a 200 JSONP response.
			if (!StringUtils.isEmpty(callback) && !JsonpEncoder.isCallBackValid(callback)) {
				//强制状态码为200
				((JsonpEncoder) encoder).setStatus(Status.SUCCESS_OK.getCode());
				MethodResult jsonpResult = createErrorResult(
						Status.CLIENT_ERROR_BAD_REQUEST.getCode(),
						resourceManager
								.getMessage("JsonpEncoder.callbackInvalid"));
				
				defaultCallback = "callBack";
				((JsonpEncoder) encoder).setCallBack(defaultCallback);
				response.setStatus(Status.SUCCESS_OK);
				response.setEntity(((JsonpEncoder) encoder).toRepresentation(MediaType.valueOf("application/jsonp"), jsonpResult));
				return false;
			}
			// A missing resource is reported as a 404 result inside a 200 JSONP response, using
			// the client's callback if one was given and the fixed default otherwise.
			if (!isResourceExist) {
				//强制状态码为200
				((JsonpEncoder) encoder).setStatus(Status.SUCCESS_OK.getCode());
				
				if(StringUtils.isEmpty(callback)){
					defaultCallback = "callBack";
				}
				else {
					defaultCallback = callback;
				}
				MethodResult jsonpResult = createErrorResult(
						Status.CLIENT_ERROR_NOT_FOUND.getCode(),
						resourceManager
								.getMessage("DefaultMethodHandler.handleResourceNotExist.resource.null"));
				((JsonpEncoder) encoder).setCallBack(defaultCallback);
				response.setStatus(Status.SUCCESS_OK);
				response.setEntity(((JsonpEncoder) encoder).toRepresentation(MediaType.valueOf("application/jsonp"), jsonpResult));
				return false;
			}
			((JsonpEncoder) encoder).setCallBack(callback);
		}
		return true;
	}
	
	/**
	 * Failed MethodResult carrying the given HTTP code and message.
	 */
	private MethodResult createErrorResult(int code, String errorMsg){
		MethodResult result = new MethodResult();
		HttpError error = new HttpError(code, errorMsg);
		
		result.setSucceed(false);
		result.setError(error);
		
		return result;
	}
	
	/**
	 * Writes a 404 failure result. With no negotiated encoder, the default media type's encoder is
	 * looked up only to decide whether to answer; the entity itself comes from
	 * createErrorRepresentation. If that default encoder is also missing, only a warning is logged
	 * and the response is left alone.
	 */
	private void handleResourceNotExist(ResourceBase resourceBase, Request request,
			Response response, Encoder encoder, MediaType type) {
		MethodResult tempMethodResult = new MethodResult();
		//encoder可能为null
		if (encoder == null) {
			MediaType defaultMediaType = resourceBase.getRestContext().getRestConfig().getDefaultMediaType();
			Encoder defaultEncoder = resourceBase.getAdaptedEncoder(defaultMediaType);
			if (defaultEncoder == null) {
				logger.warn(resourceManager
						.getMessage("DefaultMethodHandler.handleResourceNotExist.getDefaultEncoder.failed"));
			} else {
				tempMethodResult.setSucceed(false);
				HttpError tempHttpError = new HttpError(
						Status.CLIENT_ERROR_NOT_FOUND.getCode(),
						resourceManager
								.getMessage("DefaultMethodHandler.handleResourceNotExist.resource.null"));
				tempMethodResult.setError(tempHttpError);
				boolean isDebug = HttpUtil.isCurrentRequestDebug(request) || resourceBase.getRestContext().getRestConfig().isDebug();
				Representation representation = createErrorRepresentation(isDebug, tempMethodResult);
				response.setEntity(representation);
				response.setStatus(Status.CLIENT_ERROR_NOT_FOUND);
			}
		} else {//encoder不为null
			tempMethodResult.setSucceed(false);
			HttpError tempHttpError = new HttpError(
					Status.CLIENT_ERROR_NOT_FOUND.getCode(),
					resourceManager
							.getMessage("DefaultMethodHandler.handleResourceNotExist.resource.null"));
			tempMethodResult.setError(tempHttpError);
			Representation representation = null;
			// Encoding failures are logged at debug only, because the fallback below still
			// produces a body.
			try {
				// 针对jsonp的设置
				setJsonpStatus(encoder, tempHttpError.getCode());
				representation = encoder.toRepresentation(type,
						tempMethodResult);
			} catch (Exception e) {
				logger.debug(resourceManager
						.getMessage(
								"DefaultMethodHandler.handleResourceNotExist.encoderCreateRepresentation.failed",
								new String[] { encoder.toString(),
										e.getMessage() }));
			}
			if (representation == null) { // 如果Representation没有创建成功
				boolean isDebug = HttpUtil.isCurrentRequestDebug(request) || resourceBase.getRestContext().getRestConfig().isDebug();
				representation = createErrorRepresentation(isDebug, tempMethodResult);
			}
			response.setEntity(representation);
			response.setStatus(Status.CLIENT_ERROR_NOT_FOUND);
		}
	}
	
	/**
	 * Only a JsonpEncoder carries a status of its own; other encoders ignore the code, and the
	 * HTTP status is set separately.
	 */
	private void setJsonpStatus(Encoder encoder, int code) {
		if (encoder instanceof JsonpEncoder) {
			((JsonpEncoder) encoder).setStatus(code);
		}
	}

	/**
	 * Never uses the negotiated encoder, since the point of a 406 is that none fits; the body is
	 * HTML in debug mode and JSON otherwise.
	 */
	private void handleNotAcceptable(ResourceBase resourceBase, Request request, Response response) {
		MethodResult notAcceptableResult = new MethodResult();
		notAcceptableResult.setSucceed(false);
		HttpError tempHttpError = new HttpError(
				Status.CLIENT_ERROR_NOT_ACCEPTABLE.getCode(),
				resourceManager
						.getMessage("DefaultMethodHandler.handleNotAcceptAble.provideRepresentation.failed"));
		notAcceptableResult.setError(tempHttpError);
		boolean isDebug = HttpUtil.isCurrentRequestDebug(request) || resourceBase.getRestContext().getRestConfig().isDebug();
		Representation notAcceptdRepresentation = createErrorRepresentation(isDebug, notAcceptableResult);
		response.setEntity(notAcceptdRepresentation);
		response.setStatus(Status.CLIENT_ERROR_NOT_ACCEPTABLE);

	}

	/**
	 * Parses and validates the request body, then updates (200) or creates (201, with the
	 * remaining URL as the new location). When HttpUtil.isFlexClient is true a create answers 200
	 * instead. Any exception, including failed validation, is encoded through handleException.
	 */
	private void putResource(ResourceBase resourceBase, Request request,
			Response response, Variant variant, Encoder encoder) {
		MethodResult result = new MethodResult();
		try {
			setJsonpStatus(encoder,200);
			Object updateObj = resourceBase.getRequestEntityObject();
			resourceBase.checkRequestEntityObjectValid(updateObj);
			if (resourceBase.isUpdate()) {
				resourceBase.update(updateObj);
				result.setSucceed(true);
				Representation tempRepresentation = encoder.toRepresentation(variant.getMediaType(), result);
				response.setEntity(tempRepresentation);
				response.setStatus(Status.SUCCESS_OK);
			} else {
				resourceBase.create(updateObj);
				result.setSucceed(true);
				result.setNewResourceLocation(resourceBase.getRemainingURL());
				Representation tempRepresentation = encoder.toRepresentation(variant.getMediaType(), result);
				response.setEntity(tempRepresentation);
				if (HttpUtil.isFlexClient(request)) {
					response.setStatus(Status.SUCCESS_OK);
				} else {
					response.setStatus(Status.SUCCESS_CREATED);
				}
			}
		} catch (Exception e) {
			handleException(e, encoder,variant, resourceBase, response);
		}	
	}

	private void postChild(ResourceBase resourceBase, Request request, Response response,
			Variant variant, Encoder encoder) {
		// Default JSONP status for a success; the branches below overwrite it with 202 or 201
		// where they apply.
		setJsonpStatus(encoder, Status.SUCCESS_OK.getCode());

		MethodResult result = new MethodResult();
		try {
			Object requestEntityObject = resourceBase.getRequestEntityObject();
			resourceBase.checkRequestEntityObjectValid(requestEntityObject);
			boolean creatingResourceReturn = resourceBase.creatingResourceReturn();
			if(!resourceBase.isAddContent()){
				Representation representation = null;
				MediaType mediaType = variant.getMediaType();
				PostResult tempResult = resourceBase.createChild(requestEntityObject);
				// An asynchronous create returns 202 with the child's URL and ID; the child may
				// not exist yet.
				if(tempResult.isAsynchronizedReturn){
					result.setNewResourceLocation(tempResult.childUrl);
					result.setSucceed(true);
					result.setPostResultType(PostResultType.createAsynchronizedResource);
					result.setNewResourceID(tempResult.childID);
					int statusCode = Status.SUCCESS_ACCEPTED.getCode();
					setJsonpStatus(encoder, statusCode);
					Representation tempRepresentation = encoder.toRepresentation(variant.getMediaType(), result);
					response.setEntity(tempRepresentation);
					response.setStatus(Status.SUCCESS_ACCEPTED);
				}else{
					boolean flexClient = HttpUtil.isFlexClient(request);
					// creatingResourceReturn sends the new child's content instead of a result.
					// Template encoders get it wrapped in the full template context under
					// "content".
					if (creatingResourceReturn) {
						Status status = null;
						Object content = tempResult.childContent;
						if (encoder instanceof TemplateEncoder) {
							TemplateEncoder templateEncoder = (TemplateEncoder) encoder;
							// 这里需要准备env数据对象，在模板中使用
							Map<String, Object> templVariables = new HashMap<String, Object>();
							this.prepareTemplateContext(resourceBase, request,templateEncoder, templVariables);
							templVariables.put(contentKey, content);
							content = templVariables;
							representation = templateEncoder.toRepresentation(mediaType, content);
							if (flexClient) {
								status = Status.SUCCESS_OK;
							} else {
								status = Status.SUCCESS_CREATED;
							}
						} else {
							setJsonpStatus(encoder, Status.SUCCESS_CREATED.getCode());
							representation = encoder.toRepresentation(mediaType, content);
							if (flexClient) {
								status = Status.SUCCESS_OK;
							} else {
								status = Status.SUCCESS_CREATED;
							}
						}
						response.setStatus(status);
						response.setEntity(representation);
					}else {//返回新资源的位置
						String urlPostfix = getUrlPostfixByMediaType(
								resourceBase.getRestContext(), mediaType);
						if (urlPostfix == null) {
							//默认使用json后缀
							urlPostfix = "json";
						}
						String urlLocation = tempResult.childUrl + "." + urlPostfix;
						
						result.setSucceed(true);
						result.setNewResourceLocation(urlLocation);
						result.setNewResourceID(tempResult.childID);
						result.setPostResultType(PostResultType.CreateChild);
						result.setCustomResult(tempResult.customResult);
						setJsonpStatus(encoder, Status.SUCCESS_CREATED.getCode());
						Representation tempRepresentation = encoder.toRepresentation(variant.getMediaType(), result);
						response.setEntity(tempRepresentation);
						// 这里需要区分 flex 客户端
						if (flexClient) {
							response.setStatus(Status.SUCCESS_OK);
						} else {
							response.setStatus(Status.SUCCESS_CREATED);
						}			
					}
				}
			}else{//向资源添加内容
				// Add-content mode always answers 200, with either the posted object echoed back
				// or an AddContent result.
				resourceBase.addResourceContent(requestEntityObject);
				Representation representation = null;
				if(creatingResourceReturn){
					representation = encoder.toRepresentation(variant.getMediaType(), requestEntityObject);
				}else{
					result.setSucceed(true);
					result.setPostResultType(PostResultType.AddContent);
					representation = encoder.toRepresentation(variant.getMediaType(), result);
				}				
				response.setEntity(representation);
				response.setStatus(Status.SUCCESS_OK);
			}
		
		} catch (Exception e) {
			handleException(e, encoder,variant,resourceBase,response);
		}	
		
		// Runs after errors too, so a JSONP client gets 200 even when the encoded result reports a
		// failure.
		markJsonpSuccess(encoder, response);
	}

	/**
	 * Runs the full GET logic, then swaps the entity for an empty one that keeps the media type,
	 * tag and modification date. When GET produced no entity (a 304, 204 or redirect), nothing is
	 * swapped.
	 */
	private void handleHeadResource(ResourceBase resourceBase, Request request, Response response,
			Variant variant, Encoder encoder) {
		setResponseEntity(resourceBase, variant, encoder, request, response);
		Representation sourceEntity = response.getEntity();
		if (sourceEntity == null) {
			return;
		}
		Representation temp = new StringRepresentation("");
		temp.setMediaType(sourceEntity.getMediaType());
		if (sourceEntity.getTag() != null) {
			temp.setTag(sourceEntity.getTag());
		}
		if (sourceEntity.getModificationDate() != null) {
			temp.setModificationDate(sourceEntity.getModificationDate());
		}
		response.setEntity(temp);
	}

	/**
	 * Status 200 is set before encoding; if deletion or encoding throws, handleException replaces
	 * both status and entity. Template encoders render the fixed delete-result template with the
	 * result under "content".
	 */
	private void doDeleteResource(ResourceBase resourceBase, Request request,
			Response response, Variant variant, Encoder encoder) {
		try {
			resourceBase.doDelete();
			MethodResult result = new MethodResult();
			result.setSucceed(true);
			response.setStatus(Status.SUCCESS_OK);
			Representation representation;
			Object content = result;
			if (encoder instanceof TemplateEncoder) {
				TemplateEncoder templateEncoder = (TemplateEncoder) encoder;
				Map<String, Object> templVariables = new HashMap<String, Object>();
				templVariables.put(contentKey, result);
				this.prepareTemplateContext(resourceBase, request,templateEncoder, templVariables);
				content =templVariables;
				templateEncoder.setTemplateName("deleteResult.ftl");
			}
			representation = encoder.toRepresentation(variant.getMediaType(), content);
			response.setEntity(representation);
		} catch (Exception e) {
			handleException(e, encoder,variant, resourceBase, response);
		}	
	}

	/**
	 * 使用mediaType映射url后缀
	 * 
	 * @param type
	 * @return
	 */
	private String getUrlPostfixByMediaType(RestContext restContext,
			MediaType type) {
		// Scans every mapping without stopping, so when several mappings share the media type the
		// last one's postfix wins, unlike getSupportedPostfixs, which takes the first. A null type
		// or no mappings gives null with a warning.
		String urlPostfix = null;
		List<MediaTypeMappingInfo> relationInfos = restContext.getRestConfig()
				.getRelationInfos();
		if (type != null && relationInfos != null && relationInfos.size() > 0) {
			int size = relationInfos.size();
			for (int i = 0; i < size; i++) {
				MediaTypeMappingInfo relationInfo = relationInfos.get(i);
				if (relationInfo == null || relationInfo.getMediaType() == null) {
					continue;
				}

				if (type.equals(relationInfo.getMediaType())) {
					urlPostfix = relationInfo.getUrlPostfix();
				}
			}
		}
		if (urlPostfix == null) {
			logger.warn(resourceManager
					.getMessage("DefaultMethodHandler.getUrlPostfixByMediaType.urlPostfix.null"));
		}
		return urlPostfix;
	}

	private String getUrlParameter(ResourceBase resourceBase, String key){
		// Reads from the resource's parsed parameter map; after handleSubsectionRequest clears
		// that map, the next read reflects the rebuilt query.
		return resourceBase.getURLParameter().get(key);
	}

	private boolean isGetMethodForm(ResourceBase resourceBase){
		// True only when getMethodForm is present and its trimmed value is exactly "true".
		boolean result = false;
		Map urlParameter = resourceBase.getURLParameter();
		if(urlParameter.containsKey("getMethodForm")){
			String returnForm = (String)urlParameter.get("getMethodForm");
			if(returnForm != null && !returnForm.equals("") && returnForm.trim().equals(trueValue)) {
				result = true;
			} 
		}
		return result;
	}

	/**
	 * @param debugModel
	 * @param entity
	 * @return
	 */
	private Representation createErrorRepresentation(boolean debugModel,Object entity) {
		// Builds the fallback body without the negotiated encoder: the method-result HTML template
		// in debug mode, plain JSON otherwise.
		Representation representation = null;
		if (debugModel){
			TemplateEncoder debugErrorTemplateEncoder = new TemplateEncoder();
			debugErrorTemplateEncoder.setTemplateName("methodResult.ftl");
			representation = debugErrorTemplateEncoder.toRepresentation(MediaType.TEXT_HTML, entity);
		}else{
			JsonEncoder debugErrorEncoder = new JsonEncoder();
			representation = debugErrorEncoder.toRepresentation(MediaType.APPLICATION_JSON,entity);
		}
	
		return representation;
	}

	private boolean isMediaTypeSupported(MediaType type, ResourceBase resourceBase) {
		boolean result = false;
		if (type == null) {
			return result;
		}
		
		List<MediaType> supportedMediaTypes = resourceBase.getSupportedMediaTypes();		
		if (supportedMediaTypes == null) {
			return result;
		}
		
		for (MediaType supportedType : supportedMediaTypes) {
			if (supportedType == null) {
				continue;
			}
			
			if (supportedType.equals(type) || supportedType.includes(type)) {
				result = true;
				break;
			}
		}
		
		return result;
	}

	private Method getActionMethod(ResourceBase resourceBase){
		// returnPutAction is checked first: if that key is present at all, even as false,
		// returnPostAction is ignored.
		Method action = null;
		Map urlParameter = resourceBase.getURLParameter();
		if(urlParameter.containsKey("returnPutAction")){
			String returnForm = (String)urlParameter.get("returnPutAction");
			if(returnForm != null && !returnForm.equals("") && returnForm.trim().equals(trueValue)) {
				action = Method.PUT;
			} 
		}else if (urlParameter.containsKey("returnPostAction")){
			String returnForm = (String)urlParameter.get("returnPostAction");
			if(returnForm != null && !returnForm.equals("") && returnForm.trim().equals(trueValue)) {
				action = Method.POST;
			} 
		}
		return action;
	}
	
	/**
	 * 映射RequestEntity里每个字段的类型到简单类型(bool)
	 * @param requestEntityParamMapping
	 * @return
	 */
	private Map<String, Boolean> toSimpleTypeMap(
			Map<String, Class> requestEntityParamMapping) {
		// Marks which fields the action form can show as simple inputs. Primitives, String and
		// enums map to true; any other class, such as List, maps to false. A field with a null
		// class is left out entirely, and a null mapping yields null.
		if (requestEntityParamMapping == null) {
			return null;
		}
		Map<String, Boolean> paramMap = new HashMap<String, Boolean>();
		for (Map.Entry<String, Class> entry : requestEntityParamMapping
				.entrySet()) {
			String key = entry.getKey();
			Class valueClazz = entry.getValue();
			if (valueClazz == null)
				continue;
			if (valueClazz.isPrimitive() || String.class.isAssignableFrom(valueClazz)
					|| Enum.class.isAssignableFrom(valueClazz)) {
				paramMap.put(key, true);
			} else {
				paramMap.put(key, false);
			}
		}
		return paramMap;
	}
}
