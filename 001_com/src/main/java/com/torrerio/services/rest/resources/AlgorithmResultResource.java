/*
 * Serves one stored algorithm result over REST, identified by the last URL path segment without
 * its extension. GET returns the stored result, or runs the algorithm again from the stored
 * parameters when no result exists or realtime=true is given. DELETE removes the entry, update
 * replaces it with the decoded request body, and the post and put style creation handlers reject
 * with 405. Subclasses supply the algorithm name, the parent existence check, the computation and
 * the entity class. The repository is looked up from the RestContext on every call, and a missing
 * context is logged and treated as no repository.
 */
package com.torrerio.services.rest.resources;

import ch.qos.cal10n.IMessageConveyor;
import ch.qos.cal10n.MessageConveyor;

import com.torrerio.services.rest.HttpException;
import com.torrerio.services.rest.PostResult;
import com.torrerio.services.rest.RestContext;
import com.torrerio.services.rest.TempObjRepository;
import com.torrerio.services.rest.commontypes.RequestEntityParamInfo;
import com.torrerio.services.rest.decoders.Decoder;
import com.torrerio.services.util.ResourceManager;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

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

public abstract class AlgorithmResultResource extends ResourceBase {

	/**
	 * Localized logging uses the JVM default locale, fixed when the class loads.
	 */
	private static IMessageConveyor messageConveyor = new MessageConveyor(Locale.getDefault());

	private static LocLoggerFactory loggerFactory = new LocLoggerFactory(messageConveyor);

	private static LocLogger logger = loggerFactory.getLocLogger(AlgorithmResultResource.class);

	/**
	 * Message keys used below are resolved against the "resource/rest" bundle.
	 */
	private ResourceManager resourceManager = new ResourceManager("resource/rest");

	public AlgorithmResultResource(Context context, Request request, Response response) {
		super(context, request, response);
		List<String> operations = new ArrayList<>();
		operations.add(Method.GET.getName());
		operations.add(Method.DELETE.getName());
		operations.add(Method.HEAD.getName());

		addSupportedOperations(operations);

	}

	/**
	 * Without a repository, existence falls back to the parent check alone.
	 */
	@Override
	public boolean isResourceExist() {
		boolean exists = isFatherResourceExist();
		if (exists) {
			TempObjRepository tempObjRepository = resolveRepository();
			if (tempObjRepository != null) {
				exists = tempObjRepository.contain(getArithName(), getArithResultID());
			}
		}
		return exists;
	}

	/**
	 * 获取算法名称
	 *
	 * @return 算法名称
	 */
	protected abstract String getArithName();


	/**
	 * Gets the resource content. <br />
	 * 获取资源内容。<br />
	 */
	@Override
	public Object getResourceContent() {
		Object resultObject = null;
		boolean realTime = false;

		//参数校验
		Form form = getRequest().getResourceRef().getQueryAsForm();
		// Only a value that equals "true" after trimming enables realtime mode, so "TRUE" or "1"
		// do not.
		if (form != null && form.contains("realtime")) {
			String curValues = form.getValues("realtime");
			if (curValues != null && !curValues.equals("")) {
				if (curValues.trim().equals("true")) {
					realTime = true;
				}
			}

		}
		TempObjRepository tempObjRepository = resolveRepository();

		// Realtime mode ignores any stored result and recomputes from the stored parameters. The
		// new result is only returned, not saved.
		if (realTime) {
			if (tempObjRepository != null) {
				Object obj = tempObjRepository.getArithParam(getArithName(), getArithResultID());
				// Stored parameters must be a Map, otherwise the result stays null.
				if (obj instanceof Map<?, ?>) {
					Map<String, Object> requestEntityObj = (Map<String, Object>) obj;
					resultObject = runArithMetic(requestEntityObj);
				}
			}
		} else {
			if (tempObjRepository != null) {
				Object obj = tempObjRepository.getArithResult(getArithName(), getArithResultID());
				if (obj != null) {
					resultObject = obj;
				} else {
					obj = tempObjRepository.getArithParam(getArithName(), getArithResultID());
					if (obj instanceof Map<?, ?>) {
						Map<String, Object> requestEntityObj = (Map<String, Object>) obj;
						resultObject = runArithMetic(requestEntityObj);
					}
				}
			}

		}

		// 如果结果需要以影像方式提供图片对象
		if (MediaType.IMAGE_ALL.includes(getPreferredVariant().getMediaType())) {
			resultObject = getImageURL(resultObject);
		}

		return resultObject;
	}

	protected abstract boolean isFatherResourceExist();

	protected abstract Object runArithMetic(Map<String, Object> requestEntityObj);

	/**
	 * 获取算法结果ID
	 *
	 * @return 算法结果ID
	 */
	protected String getArithResultID() {
		// For example, "/algo/results/abc123.json" gives "abc123", and "a.b.c" gives "a.b" because
		// only the last extension is cut.
		String resultID = getRemainingURL();
		resultID = resultID.substring(resultID.lastIndexOf('/') + 1);
		if (resultID.indexOf('.') != -1) {
			resultID = resultID.substring(0, resultID.lastIndexOf('.'));
		}
		return resultID;
	}

	private TempObjRepository resolveRepository() {
		TempObjRepository tempObjRepository = null;
		RestContext restContext = getRestContext();
		if (restContext == null) {
			logger.warn(resourceManager.getMessage("appContext.notInited"));
		} else {
			tempObjRepository = restContext.getTempObjRepository();
		}

		return tempObjRepository;
	}

	/**
	 * A missing repository is only logged, so the request still succeeds. Any exception from the
	 * removal becomes a 500 error, and the removal's boolean result is not checked.
	 */
	@Override
	public void doDelete() {
		String resultID = getArithResultID();
		try {
			TempObjRepository tempObjRepository = resolveRepository();
			if (tempObjRepository == null) {
				logger.warn(resourceManager.getMessage("AlgorithmResultResource.delete.ArithFactory.notInited"));
			} else {
				tempObjRepository.remove(getArithName(), resultID);
			}

		} catch (Exception e) {
			throw new HttpException(Status.SERVER_ERROR_INTERNAL, e.getMessage(), e);
		}
	}

	/**
	 * 获取影像的URL
	 */
	protected URL getImageURL(Object resultObject) {
		return null;
	}

	@Override
	public void addResourceContent(Object entityObj) {
		throw new HttpException(Status.CLIENT_ERROR_METHOD_NOT_ALLOWED,
				resourceManager.getMessage("post.method.notAllowed", getResourceConfigID()));

	}

	@Override
	public Object getChildResourceStatus(String resourceID) {
		return null;
	}

	@Override
	public void create(Object data) throws HttpException {
		throw new HttpException(Status.CLIENT_ERROR_METHOD_NOT_ALLOWED,
				resourceManager.getMessage("put.method.notAllowed", getResourceConfigID()));

	}

	@Override
	public PostResult createChild(Object data) throws HttpException {
		throw new HttpException(Status.CLIENT_ERROR_METHOD_NOT_ALLOWED,
				resourceManager.getMessage("post.method.notAllowed", getResourceConfigID()));
	}

	private static final String variantNotSupportedKey = "AlgorithmResultResource.requestEntity.variant.notSupported";
	/**
	 * 从RequestEntity里面构造出对应的对象。
	 */
	@Override
	public Object getRequestEntityObject() throws HttpException {
		Object requestEntityObj = null;

		Variant variant = getRequestEntityVariant();
		if (variant != null && variant.getMediaType() != null) {
			Decoder decoder = getAdaptedDecoder(variant.getMediaType());
			if (decoder == null) {
				logger.warn(resourceManager.getMessage(variantNotSupportedKey));
				HttpException he = new HttpException(resourceManager.getMessage(variantNotSupportedKey));
				he.setErrorStatus(Status.CLIENT_ERROR_NOT_ACCEPTABLE);
				throw he;
			}

			String content = getRequest().getEntityAsText();
			try {
				requestEntityObj = decoder.toObject(content, createRequestEntityObjectClass());
				return requestEntityObj;
			} catch (Exception re) {
				logger.warn(re.getMessage());
				throw new HttpException(Status.SERVER_ERROR_SERVICE_UNAVAILABLE, re.getMessage(), re);
			}
		}

		HttpException he = new HttpException(resourceManager.getMessage(variantNotSupportedKey));
		he.setErrorStatus(Status.CLIENT_ERROR_NOT_ACCEPTABLE);
		throw he;
	}

	/**
	 * Adding content is reported as unsupported and update as supported, in line with the handlers
	 * that throw 405 and with update below.
	 */
	@Override
	public boolean isAddContent() {
		return false;
	}

	@Override
	public boolean isUpdate() {
		return true;
	}

	@Override
	public void update(Object arg) throws HttpException {
		// The body is decoded before the repository is checked, so a bad body fails first with its
		// own status.
		Object tempObj = getRequestEntityObject();
		TempObjRepository tempObjRepository = resolveRepository();
		if (tempObjRepository == null) {
			HttpException he = new HttpException(resourceManager.getMessage("AlgorithmResultResource.update.tempObjRepository.notInited"));
			he.setErrorStatus(Status.SERVER_ERROR_SERVICE_UNAVAILABLE);
			throw he;
		}
		if (!tempObjRepository.update(getArithName(), getArithResultID(), tempObj)) {
			HttpException he = new HttpException(resourceManager.getMessage("AlgorithmResultResource.update.updateArithResult.failed"));
			he.setErrorStatus(Status.SERVER_ERROR_SERVICE_UNAVAILABLE);
			throw he;
		}

	}

	/**
	 * 返回一个定义了将要从RequestEntity构造出来的对象的类型的{@link Class}。 具体实现方法可以将这里返回的值跟{@link #getRequestEntityParamInfo(Method)}的返回值联合起来用。
	 *
	 * @return 一个定义了将要从RequestEntity构造出来的对象的类型的{@link Class}。
	 */
	protected abstract Class createRequestEntityObjectClass();

	/**
	 * 传递一个http的method，返回一个{@link RequestEntityParamInfo}的实例。
	 *
	 * @param method 给定的HTTP {@link Method}。
	 * @return 指定的method对应的请求实体参数组信息对象， 如果在本资源上，给定的Method组合下没有请求实体， 可以返回null。
	 */
	@Override
	public RequestEntityParamInfo getRequestEntityParamInfo(Method requestType) {
		// Null means this resource declares no request entity parameter info for any method.
		return null;
	}


}
