/*
 * Serves WMTS GET requests inside the Restlet framework and writes every failure as a WMTS
 * exception document through WMTSExceptionUtils rather than as a plain HTTP error. handleGet may
 * add an allow-origin header, rejects a `_method` override other than GET, and checks that the
 * resource exists and that its media type and encoder are usable. It then hands off to
 * writeResource. writeResource builds an entity tag and a last-modified date, answers 304 when the
 * request conditions match, and otherwise encodes the content or redirects image requests. The
 * PUT, POST, DELETE, HEAD and OPTIONS handlers have empty bodies.
 */
package com.torrerio.services.wmts;

import com.torrerio.services.rest.AbstractMethodHandler;
import com.torrerio.services.rest.HttpException;
import com.torrerio.services.rest.encoders.Encoder;
import com.torrerio.services.rest.encoders.JsonpEncoder;
import com.torrerio.services.rest.resources.ResourceBase;
import com.torrerio.services.util.Tool;

import java.io.NotSerializableException;
import java.io.Serializable;
import java.net.URL;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentMap;

import org.apache.commons.lang3.StringUtils;
import org.restlet.Request;
import org.restlet.Response;
import org.restlet.data.Conditions;
import org.restlet.data.Header;
import org.restlet.data.MediaType;
import org.restlet.data.Method;
import org.restlet.data.Reference;
import org.restlet.data.Status;
import org.restlet.data.Tag;
import org.restlet.representation.Representation;
import org.restlet.representation.Variant;
import org.restlet.util.Series;

public class WMTSMethodHandler extends AbstractMethodHandler
{

	/**
	 * Returns true when the request attribute "cors.isCorsRequest" holds Boolean true. If that
	 * attribute is absent or false, it falls back to "CORS-HANDLED", whose string form must equal
	 * "true" ignoring case, so "TRUE" passes and "yes" does not. A null attribute map gives false.
	 */
	private boolean isCorsRequest(Request request, Response response)
	{
		ConcurrentMap<String, Object> attributes = request.getAttributes();
		response.getAttributes();
		if (attributes != null && attributes.containsKey("cors.isCorsRequest"))
		{
			Object object = attributes.get("cors.isCorsRequest");
			if (object != null && ((object instanceof Boolean)) && (Boolean)object)
			{
				return true;
			}
		}
		if (attributes != null && attributes.containsKey("CORS-HANDLED"))
		{
			Object object = attributes.get("CORS-HANDLED");
			return object == null ? false : "true".equalsIgnoreCase(object.toString());
		}
		return false;
	}

	@Override
	public void handleGet(ResourceBase targetResource, Request request, Response response)
	{
		// The allow-origin header is added only when neither CORS marker is set on the request.
		if (!isCorsRequest(request, response))
		{
			prepareCorsHeaders(response, targetResource);
		}
		
		// 获取要返回的 Representation 的 MediaType
		Variant variant = targetResource.getPreferredVariant();
		// 根据 MediaType 获取适配的 encoder 输出 Representation
		Encoder encoder = targetResource.getAdaptedEncoder(variant.getMediaType());
		// 支持 _method=get
		final Map<String, ?> map = targetResource.getURLParameter();
		// The cast expects a String value. A `_method` of "get" or "GET" passes, "post" throws,
		// and an absent parameter skips the check.
		String _method = (String) map.get("_method");
		if (_method != null && !StringUtils.equalsIgnoreCase("GET", _method))
		{
			// This is thrown before the try block, so it propagates as an HttpException instead of
			// becoming a WMTS exception document.
			throw new com.torrerio.services.rest.HttpException("DefaultMethodHandler.handleGet.GetMockGet.unsupport");
		}
		// A missing resource gets code NoApplicableCode with an empty locator, and the method
		// returns before any encoding is attempted.
		if(targetResource.isResourceExist()==false){
			WMTSServiceException exception = new WMTSServiceException("Resource not Exist",WMTSExceptionCodeValue.NoApplicableCode,"");
			WMTSExceptionUtils.outputErrorException(response, request,exception);
			return;
		}
		// A null encoder is reported the same way as a media type the resource does not list.
		if (!isMediaTypeSupported(variant.getMediaType(), targetResource) || encoder == null)
		{
			WMTSServiceException exception = new WMTSServiceException("Media Type not Supported",WMTSExceptionCodeValue.NoApplicableCode,"");
			WMTSExceptionUtils.outputErrorException(response, request,exception);
			return;
		}
		// Any exception raised while encoding is wrapped with its message and cause and written as
		// a WMTS exception document.
		try
		{
			writeResource(targetResource, variant, encoder, request, response);
		}
		catch (Exception e)
		{
			WMTSServiceException exception = new WMTSServiceException(e.getMessage(),WMTSExceptionCodeValue.NoApplicableCode,"",e);
			WMTSExceptionUtils.outputErrorException(response, request,exception);
		}
	}

	public void handlePut(ResourceBase targetResource, Request request, Response response)
	{

	}

	public void handlePost(ResourceBase targetResource, Request request, Response response)
	{

	}

	public void handleDelete(ResourceBase targetResource, Request request, Response response)
	{

	}

	public void handleHead(ResourceBase targetResource, Request request, Response response)
	{

	}

	public void handleOptions(ResourceBase targetResource, Request request, Response response)
	{

	}

	/**
	 * The content is fetched once. The tag and date are derived from it before the conditional
	 * check, so a 304 can be decided without encoding anything.
	 */
	private void writeResource(ResourceBase resource, Variant variant, Encoder encoder, Request request, Response response)
	{
		Representation representation = null;
		Object source = resource.getResourceContent();
		Tag tag = getResourceTag(source, resource);
		Date lastModifiedDate = getLastModifiedDate(resource);

		final Conditions requestCond = resource.getRequest().getConditions();

		// 当请求中带条件时
		if (requestCond.hasSome())
		{
			// The `true` argument tells Restlet that the entity exists. Only a 304 result is acted
			// on; any other status, such as 412, is ignored and the body is sent as usual.
			Status condStatus = requestCond.getStatus(Method.GET, true, tag, lastModifiedDate);
			if (condStatus != null && Status.REDIRECTION_NOT_MODIFIED.equals(condStatus))
			{
				response.setStatus(condStatus);
				response.setEntity(null);
				return;
			}
		}

		// Null content yields 204 with no entity. Because representation stays null, no tag or
		// date is attached.
		if (source == null)
		{
			response.setStatus(Status.SUCCESS_NO_CONTENT);
			response.setEntity(null);
		}
		else if (MediaType.IMAGE_ALL.includes(variant.getMediaType()))
		{
			// A redirect is sent only when the resource asks for one and the content is a URL; the
			// result is a 303 to that URL with no entity. Otherwise the image is encoded like any
			// other content.
			if (resource.isRedirect(request) && (source instanceof URL))
			{
				URL redirectUrl = (URL)source;
				response.setStatus(Status.REDIRECTION_SEE_OTHER);
				response.setLocationRef(new Reference(redirectUrl));
			}
			else
			{
				representation = encoder.toRepresentation(variant.getMediaType(), source);
				response.setEntity(representation);
				response.setStatus(Status.SUCCESS_OK);
			}
		}
		else if (encoder instanceof JsonpEncoder)
		{
			// 此处针对jsonp类型，特殊处理
			JsonpEncoder jsonpEncoder = (JsonpEncoder)encoder; 
			// The JSONP encoder receives status code 200 before toRepresentation is called.
			Status st = Status.SUCCESS_OK;	
			jsonpEncoder.setStatus(st.getCode());	
			representation = ((JsonpEncoder)encoder).toRepresentation(variant.getMediaType(), source);
			response.setEntity(representation);
			response.setStatus(Status.SUCCESS_OK);
		}
		else
		{			
			representation = encoder.toRepresentation(variant.getMediaType(), source);
			response.setEntity(representation);
			response.setStatus(Status.SUCCESS_OK);
		}

		// The tag and modification date are attached only when a representation was actually
		// built, which excludes the 204 and 303 cases.
		if (representation != null)
		{
			// 设置Tag
			representation.setTag(tag);
			// 设置最后修改日期
			representation.setModificationDate(lastModifiedDate);
		}
	}

	/**
	 * A value of 0 or below gives null, so no modification date is set and date-based conditions
	 * have no date to compare against.
	 */
	private Date getLastModifiedDate(ResourceBase resource)
	{
		long lastModified = resource.getLastModified();
		if (lastModified > 0)
		{
			return new Date(lastModified);
		}
		else
		{
			return null;
		}
	}

	// Tag 有定变无定不变
	protected Tag getResourceTag(Object resourceObject, ResourceBase resource)
	{
		// A tag supplied by the resource takes precedence. Otherwise, serializable content gets a
		// weak tag built from Tool.computeObjectDigest. Non-serializable content, or a
		// NotSerializableException during the digest, leaves the tag null.
		Tag resourceTag = resource.getResourceTag();
		if (resourceTag == null)
		{
			if (resourceObject instanceof java.io.Serializable)
			{
				// Content whose class name contains either DeferredDocumentImpl name never
				// receives a computed tag.
				if (!resourceObject.getClass().getCanonicalName().contains("com.sun.org.apache.xerces.internal.dom.DeferredDocumentImpl") &&
						!resourceObject.getClass().getCanonicalName().contains("org.mockito.codegen.DeferredDocumentImpl"))
				{
					try
					{
						String tagString = Tool.computeObjectDigest((java.io.Serializable)resourceObject);
						resourceTag = new Tag(tagString, true);
					}
					catch (NotSerializableException e)
					{
						resourceTag = null;
					}
				}
			}
		}
		return resourceTag;
	}

	/**
	 * Makes sure a header series is stored under "org.restlet.http.headers", creating an empty one
	 * when it is absent. The allow-origin value is set only when the configured string is not
	 * blank.
	 */
	private void prepareCorsHeaders(Response response, ResourceBase targetRes)
	{
		Series<Header> reponseHeaders = (Series<Header>)response.getAttributes().get("org.restlet.http.headers");
		if (reponseHeaders == null)
		{
			reponseHeaders = new Series<Header>(Header.class);
			response.getAttributes().put("org.restlet.http.headers", reponseHeaders);
		}

		String allowedOrigin = targetRes.getRestContext().getRestConfig().getAccessControlAllowOrigin();

		if (StringUtils.isNotBlank(allowedOrigin))
		{
			// If the Access-Control-Allow-Origin header is not empty, set the related header.
			response.setAccessControlAllowOrigin(allowedOrigin);
		}
		// Else don't add the CORS headers.
	}

	private boolean isMediaTypeSupported(MediaType mediaType, ResourceBase targetRes)
	{
		boolean isContained = false;
		if (mediaType == null)
		{
			return isContained;
		}
		List<MediaType> supportMediaTypes = targetRes.getSupportedMediaTypes();
		if (supportMediaTypes == null)
		{
			return isContained;
		}
		for (MediaType type : supportMediaTypes)
		{
			if (type == null)
			{
				continue;
			}
			if (type.equals(mediaType) || type.includes(mediaType))
			{
				isContained = true;
				break;
			}
		}
		return isContained;
	}

}
