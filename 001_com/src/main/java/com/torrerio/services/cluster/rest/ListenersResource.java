/*
 * Collection resource for the cluster's listeners, allowing GET, HEAD and POST. The constructor
 * and each getResourceContent call re-read the cluster and its listener list from the RestContext,
 * so GET reflects the current state. POST bodies are decoded to ListenerInfo and rejected when the
 * body is null or the name is empty. createChild adds the listener to the cluster unless one with
 * the same name, ignoring case, already exists, and reports the child URL, id and content.
 */
package com.torrerio.services.cluster.rest;

import com.torrerio.services.cluster.Cluster;
import com.torrerio.services.cluster.resource.ClusterRESTResource;
import com.torrerio.services.components.commontypes.ListenerInfo;
import com.torrerio.services.rest.HttpException;
import com.torrerio.services.rest.PostResult;
import com.torrerio.services.rest.RestContext;
import com.torrerio.services.rest.decoders.Decoder;
import com.torrerio.services.rest.resources.ResourceBaseAdapter;
import com.torrerio.services.util.ResourceManager;

import java.util.ArrayList;
import java.util.List;

import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;
import org.restlet.data.MediaType;
import org.restlet.data.Status;

/**
 * 监听器根资源的REST适配器对象。
 *
 */
public class ListenersResource extends ResourceBaseAdapter {

	/**
	 * Remains null until a cluster is found; when a later load finds no cluster, it keeps the
	 * previous list.
	 */
	private List<ListenerInfo> listenerInfos;

	private static ResourceManager resourceManager = new ResourceManager(
			"com.torrerio.services.cluster.rest");

	/**
	 * Set by loadListenerInfos; createChild uses whatever value the last load left here.
	 */
	private Cluster cluster = null;

	/**
	 * 构造Listener资源。 <br>
	 * context 主要用于保存Rest 式接口的运行时参数。 <br>
	 * request 与资源相关的请求信息。 <br>
	 * response 与资源相关的响应信息。 <br>
	 */
	public ListenersResource(Context context, Request request, Response response) {
		super(context, request, response);
		List<String> supportedOperations = new ArrayList<String>();
		supportedOperations.add("GET");
		supportedOperations.add("HEAD");
		supportedOperations.add("POST");
		setSupportedOperations(supportedOperations);

		loadListenerInfos();
	}

	@Override
	public List<MediaType> getSupportedMediaTypes() {
		List<MediaType> mediaTypes = super.getSupportedMediaTypes();
		if (mediaTypes != null) {
			mediaTypes.remove(MediaType.TEXT_HTML);
		}
		return mediaTypes;
	}

	/**
	 * 创建Listener子资源。
	 * 
	 * @param reqEntityObject
	 *            请求中的Listener对象。
	 * @return PostResult
	 * @throws HttpException
	 */
	public final PostResult createChild(Object reqEntityObject)
			throws HttpException {
		ListenerInfo newinfo = (ListenerInfo) reqEntityObject;
		PostResult postResult = new PostResult();
		// Without a cluster, an empty PostResult with no child fields set is returned.
		if (cluster != null) {
			List<ListenerInfo> listeners = cluster.getListenerInfos();
			boolean isExist = false;
			for (ListenerInfo listenerInfo : listeners) {
				// Case-insensitive, so "Web" collides with an existing "web", unlike the exact
				// match used by the single-listener resource.
				if (newinfo.name != null
						&& newinfo.name.equalsIgnoreCase(listenerInfo.name)) {
					isExist = true;
					break;
				}
			}
			// A duplicate name raises HTTP 400 and nothing is added to the cluster.
			if (isExist) {
				String message = "listener " + newinfo.name
						+ " already exists.";
				throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
						message);
			} else {
				cluster.add(newinfo);
			}
			// For example, remaining URL "/listeners" and name "web" give "/listeners/web".
			postResult.childUrl = this.getRemainingURL() + "/" + newinfo.name;
			postResult.childID = "listener";
			postResult.childContent = newinfo;
		}
		return postResult;
	}

	public final void checkRequestEntityObjectValid(Object reqEntityObject) {
		if (reqEntityObject == null) {
			String message = resourceManager
					.getMessage(ClusterRESTResource.MonitorReportsResourceRequestArgumentNull
							.name());
			throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, message);
		}
		ListenerInfo newinfo = (ListenerInfo) reqEntityObject;
		// A body with a null or empty name is rejected with HTTP 400.
		if (newinfo.name == null || newinfo.name.equals("")) {
			String message = resourceManager
					.getMessage(ClusterRESTResource.MonitorReportsResourceListenerNameNull
							.name());
			throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, message);
		}
	}

	/**
	 * 从请求中获取Listener对象。
	 * 
	 * @return Listener对象。
	 * @throws HttpException
	 */
	@Override
	public final Object getRequestEntityObject() throws HttpException {
		Object entityObj = null;
		MediaType mediaType = getRequestEntityVariant().getMediaType();
		// The decoder is chosen by the request media type; any read or decode failure becomes HTTP
		// 400.
		Decoder decoder = getAdaptedDecoder(mediaType);

		try {
			String entityString = getRequest().getEntityAsText();
			entityObj = decoder.toObject(entityString, ListenerInfo.class);
		} catch (Exception ex) {
			throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
					"request entity is not Listener.", ex);
		}

		return entityObj;
	}

	/**
	 * 获取Listener内容，此方法每次被调用时都会重新加载Listener信息。
	 * 
	 * @return Listener对象。
	 */
	@Override
	public final Object getResourceContent() {
		// Reloads on every call, so listeners added or removed since construction are included.
		loadListenerInfos();
		return this.listenerInfos;
	}

	/**
	 * 加载Listener信息。
	 */
	private void loadListenerInfos() {
		RestContext restCtx = this.getRestContext();
		this.cluster = (Cluster) restCtx.get(Constants.cluserKey);
		if (cluster != null) {
			this.listenerInfos = cluster.getListenerInfos();
		}
	}
}
