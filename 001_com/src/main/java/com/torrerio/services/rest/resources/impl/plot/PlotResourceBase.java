/*
 * Forms the common base of the plot sub-resources. The constructor finds the Plot component and
 * stores it in plot, failing fast when it is absent. Each subclass declares the URL parameters it
 * accepts, and their types, in createArithParamClassMappings. getUrlParamObject decodes exactly
 * those parameters with the decoder that matches the URL parameter variant's media type.
 */
package com.torrerio.services.rest.resources.impl.plot;

import com.torrerio.services.components.Plot;
import com.torrerio.services.rest.HttpException;
import com.torrerio.services.rest.decoders.Decoder;
import com.torrerio.services.rest.resource.PlotRestResource;
import com.torrerio.services.rest.resources.ResourceBaseAdapter;
import com.torrerio.services.util.ResourceManager;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;
import org.restlet.data.Status;
import org.restlet.representation.Variant;

/**
 * 绘标资源的资源基类。
 */
public abstract class PlotResourceBase extends
		ResourceBaseAdapter {

	// ~ Fields
	// --------------------------------------------------------------------------------------------------

	protected ResourceManager message = new ResourceManager(
			"resource.PlotRestResource");
	protected Plot plot;

	// ~ Constructors
	// -------------------------------------------------------------------------------------------------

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
	public PlotResourceBase(Context context, Request request, Response response) {
		super(context, request, response);
		// After this check plot is non-null, so subclass constructors and methods can use it
		// without testing.
		plot = findPlot();
		if (plot == null) {
			throw new IllegalStateException(message.getMessage(
					PlotRestResource.PLOTRESOURCE_CONSTRUCTOR_PLOTCOMPONENT_NULL, new Object[0]));
		}
	}

	// ~ Methods
	// --------------------------------------------------------------------------------------------------

	/**
	 * @return the plot
	 */
	private Plot findPlot() {
		// The first Plot found in the context's component list is used.
		List components = (List) getRestContext().get("components");
		if (components != null) {
			for (Object component : components) {
				if (component instanceof Plot) {
					return ((Plot) component);
				}
			}
		}
		return null;
	}

	/**
	 * 子类需要提供创建对象参数名和对应类的映射关系 key 表示参数名，mapping的value表示参数类型的class
	 * 
	 * @return mapping
	 */
	protected abstract Map<String, Class> createArithParamClassMappings();

	/**
	 * 获取URL中的参数，返回对应的能够使用的一个对象 即根据createArithParamClassMappings提供的映射关系，
	 * 读取URL参数，并返回相应的对象。
	 */
	protected Map<String, Object> getUrlParamObject() throws Exception {
		Map<String, Object> urlParam = new HashMap<String, Object>();

		// If there are no URL parameters, an empty map is returned before the mapping or any
		// decoder is consulted.
		Map params = getURLParameter();

		if (params != null && params.size() > 0) {
			Variant variant = getUrlParamsVariant();
			Decoder decoder = getAdaptedDecoder(variant.getMediaType());
			// The unsupported-media-type check (406) runs only when at least one URL parameter
			// exists.
			if (decoder == null) {
				throw new HttpException(Status.CLIENT_ERROR_NOT_ACCEPTABLE,
						this.message.getMessage(
						PlotRestResource.GETURLPARAMOBJECT_MEDIATYPE_NOTSUPPORT,
						new Object[]{variant.getMediaType().getName()}));
			}

			// The mapping is rebuilt on every call, because subclasses create a new map each time.
			Map<String, Class> arithClassMap = createArithParamClassMappings();
			if (arithClassMap != null) {
				Iterator it = arithClassMap.entrySet().iterator();
				if (it != null && it.hasNext()) {
					while (it.hasNext()) {
						Map.Entry<String, Class> entry = (Map.Entry<String, Class>) it
								.next();
						String key = entry.getKey();
						Class value = entry.getValue();

						// Only mapped names are read; unmapped URL parameters are dropped.
						String target = (String) params.get(key);
						if (target == null) {
							// Absent parameters are stored as explicit nulls, so callers check
							// get(key) != null whether or not the key was listed.
							urlParam.put(key, null);
							continue;
						}
						// Decoding errors propagate to the caller, which chooses the HTTP status.
						Object tempValue = decoder.toObject(target, value);
						urlParam.put(key, tempValue);
					}
				}
			}
		}
		return urlParam;
	}

}
