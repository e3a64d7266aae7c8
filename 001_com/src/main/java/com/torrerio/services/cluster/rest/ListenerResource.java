/*
 * REST resource for one listener, chosen by the "listenerName" path attribute. The constructor
 * allows only GET, HEAD, PUT and DELETE and loads the matching listener from the cluster into the
 * listener field. That field then drives the other methods: isUpdate reports whether it was found,
 * isResourceExist rechecks it against the cluster, getResourceContent returns it and doDelete
 * removes it. Request bodies are decoded to ListenerInfo and validated so that an existing
 * listener cannot be renamed. Every cluster access goes through the RestContext "cluster" key and
 * is skipped when no cluster is set.
 */
package com.torrerio.services.cluster.rest;

import com.torrerio.services.cluster.Cluster;
import com.torrerio.services.cluster.resource.ClusterRESTResource;
import com.torrerio.services.components.commontypes.ListenerInfo;
import com.torrerio.services.rest.HttpException;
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
import org.restlet.data.Reference;
import org.restlet.data.Status;

/**
 * Listener的REST适配器对象。
 */
public class ListenerResource extends ResourceBaseAdapter {
	/**
	 * Null when no cluster is set or no listener has the requested name; create and update replace
	 * it with the request object.
	 */
	private ListenerInfo listener;
	private static ResourceManager resourceManager = new ResourceManager("com.torrerio.services.cluster.rest");

	/**
	 * 构造Listener资源。 <br>
	 * context 主要用于保存Rest 式接口的运行时参数。 <br>
	 * request 与资源相关的请求信息。 <br>
	 * response 与资源相关的响应信息。 <br>
	 */
	public ListenerResource(Context context, Request request, Response response) {
		super(context, request, response);
		List<String> supportedOperations = new ArrayList<String>();
		supportedOperations.add("GET");
		supportedOperations.add("HEAD");
		supportedOperations.add("PUT");
		supportedOperations.add("DELETE");
		setSupportedOperations(supportedOperations);

		// Loading in the constructor means every later handler sees the lookup result for this
		// request.
		loadListener();
	}

	@Override
	public List<MediaType> getSupportedMediaTypes() {
		List<MediaType> mediaTypes = super.getSupportedMediaTypes();
		if (mediaTypes != null) {
			// HTML is removed from the offered media types only when the base class returns a
			// list.
			mediaTypes.remove(MediaType.TEXT_HTML);
		}
		return mediaTypes;
	}

	/**
	 * 创建Listener，并保存在集群中。
	 * 
	 * @param resourceContent
	 *            Listener对象。
	 */
	public void create(Object resourceContent) {
		// Content of any other type is ignored; the field is set even when no cluster exists, so
		// isUpdate turns true afterwards.
		if (resourceContent instanceof ListenerInfo) {
			ListenerInfo info = (ListenerInfo) resourceContent;
			listener = info;
			Cluster cluster = (Cluster) this.getRestContext().get(Constants.cluserKey);
			if (cluster != null) {
				cluster.add(info);
			}
		}
	}

	/**
	 * 判断是否为更新操作。
	 * 
	 * @return 若Listener对象已存在则返回true，否则返回false。
	 */
	public final boolean isUpdate() {
		return listener != null;
	}

	/**
	 * 更新Listener对象。
	 * 
	 * @param obj
	 *            Listener对象。
	 * @throws HttpException
	 */
	public final void update(Object obj) throws HttpException {
		// The listener field is replaced first, so the cluster is updated under the new object's
		// name, which validation requires to equal the loaded name.
		ListenerInfo updated = (ListenerInfo) obj;
		this.listener = updated;
		Cluster cluster = (Cluster) this.getRestContext().get(Constants.cluserKey);
		if (cluster != null) {
			cluster.update(this.listener.name, updated);
		}
	}

	/**
	 * 判断Listener对象是否存在。
	 * 
	 * @return true：如果资源存在；false：如果资源不存在。
	 */
	@Override
	public final boolean isResourceExist() {
		RestContext restCtx = this.getRestContext();
		Cluster cluster = (Cluster) restCtx.get(Constants.cluserKey);
		if (cluster != null) {
			List<ListenerInfo> infos = cluster.getListenerInfos();
			boolean isExist = false;
			// Exact, case-sensitive name match; the result is always false when no listener was
			// loaded.
			for (ListenerInfo info : infos) {
				if (listener != null && info.name.equals(listener.name)) {
					isExist = true;
					break;
				}
			}
			return isExist;
		} else {
			return false;
		}
	}

	/**
	 * 获取Listener对象。
	 * 
	 * @return 要获取的Listener对象。
	 */
	@Override
	public final Object getResourceContent() {
		return listener;
	}

	/**
	 * 删除Listener对象。
	 * 
	 * @throws HttpException
	 */
	public final void doDelete() throws HttpException {
		RestContext restCtx = this.getRestContext();
		Cluster cluster = (Cluster) restCtx.get(Constants.cluserKey);
		if (cluster != null) {
			// Removes the listener loaded at construction, which may be null if the name did not
			// match.
			cluster.remove(listener);
		}
	}

	/**
	 * 获取请求中Listener对象。
	 * 
	 * @return 请求中Listener对象。
	 * @throws HttpException
	 */
	@Override
	public final Object getRequestEntityObject() throws HttpException {
		Object entityObj = null;
		MediaType mediaType = getRequestEntityVariant().getMediaType();
		// The decoder is picked from the request media type; any read or decode failure becomes
		// HTTP 400.
		Decoder decoder = getAdaptedDecoder(mediaType);

		try {
			String entityString = getRequest().getEntityAsText();
			entityObj = decoder.toObject(entityString, ListenerInfo.class);
		} catch (Exception ex) {
			throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, "request entity is not Listener.", ex);
		}
		return entityObj;
	}

	public final void checkRequestEntityObjectValid(Object reqEntityObject) {
		if (reqEntityObject == null) {
			String message = resourceManager.getMessage(ClusterRESTResource.ListenerResourceaArgumentNull.name());
			throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, message);
		}
		ListenerInfo newinfo = (ListenerInfo) reqEntityObject;
		// A null or empty name is rejected with HTTP 400.
		if (newinfo.name == null || newinfo.name.equals("")) {
			String message = resourceManager.getMessage(ClusterRESTResource.ListenerResourceInfoNameNull.name());
			throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, message);
		}
		// When a listener was loaded, the body must use the same name; for example, a body naming
		// "b" sent to the resource of listener "a" is rejected.
		if (listener != null && !newinfo.name.equals(listener.name)) {
			String message = resourceManager.getMessage(ClusterRESTResource.ListenerResourceInfoNameIllegal.name());
			throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, message);
		}
	}

	/**
	 * 加载Listener对象。
	 */
	private void loadListener() {
		RestContext restCtx = this.getRestContext();
		Cluster cluster = (Cluster) restCtx.get(Constants.cluserKey);
		if (cluster != null) {
			Request request = this.getRequest();
			String refName = (String) request.getAttributes().get("listenerName");
			// The name is URL-decoded, then everything from the last dot on is stripped:
			// "web.json" becomes "web" and "a.b.xml" becomes "a.b".
			String name = Reference.decode(refName);
			if (name.indexOf('.') != -1) {
				name = name.substring(0, name.lastIndexOf('.'));
			}
			List<ListenerInfo> infos = cluster.getListenerInfos();
			for (ListenerInfo info : infos) {
				// The first listener whose name matches exactly, with case counted, is used.
				if (info.name.equals(name)) {
					this.listener = info;
					break;
				}
			}
		}
	}
}
