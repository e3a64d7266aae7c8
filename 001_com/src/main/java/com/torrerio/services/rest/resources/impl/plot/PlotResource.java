/*
 * Acts as the root catalog resource of the plot service. The constructor finds the Plot component
 * in the REST context's "components" list and throws IllegalStateException when there is none.
 * getChildResourceInfos then lists three fixed children: symbolLibs, graphicObject and smlInfos.
 * Each child's path is the remaining URL plus its name, and its media types come from this
 * resource's config. isResourceExist is always true, and no extra child type mappings are added.
 */
package com.torrerio.services.rest.resources.impl.plot;

import com.torrerio.services.components.Plot;
import com.torrerio.services.providers.InvalidLicenseException;
import com.torrerio.services.rest.HttpException;
import com.torrerio.services.rest.commontypes.ChildResourceInfo;
import com.torrerio.services.rest.commontypes.Component;
import com.torrerio.services.rest.commontypes.ResourceType;
import com.torrerio.services.rest.resource.PlotRestResource;
import com.torrerio.services.rest.resources.CatalogListResourceBase;
import com.torrerio.services.util.ResourceManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;
import org.restlet.data.Status;

@Component(interfaceClass = Plot.class)
public class PlotResource extends CatalogListResourceBase {

	/**
	 * Message bundle used to build the constructor's error text.
	 */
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
	public PlotResource(Context context, Request request, Response response) {
		super(context, request, response);
		// The lookup needs the REST context, so it runs after the superclass constructor.
		plot = findPlot();
		if (plot == null) {
			throw new IllegalStateException(message.getMessage(
					PlotRestResource.PLOTRESOURCE_CONSTRUCTOR_PLOTCOMPONENT_NULL, new Object[0]));
		}
	}

	// ~ Methods
	// --------------------------------------------------------------------------------------------------

	/**
	 * 服务始终存在。REST 服务支持以下属性：
	 * 
	 * <ul>
	 * <li>symbolLibs - 符号库属性资源。</li>
	 * <li>graphicObject - 图形符号资源。</li>
	 * <li>smlInfos - SML文件信息资源。</li>
	 * </ul>
	 */
	@Override
	public final boolean isResourceExist() {
		// The service is reported as present whatever the request is, so the framework never
		// answers 404 for it.
		return true;
	}

	/**
	 * 
	 * 
	 * @see com.torrerio.services.rest.resources.CatalogListResourceBase#createExtraChildResourceTypeMapping()
	 */
	@Override
	public final Map<String, String> createExtraChildResourceTypeMapping() {
		// A fresh empty map is returned on each call, so no extra child resource types are
		// registered.
		return new HashMap<String, String>();
	}

	/**
	 * 服务支持的属性
	 * 
	 * @return 服务支持的属性集合
	 */
	public List<ChildResourceInfo> getChildResourceInfos() {
		List<ChildResourceInfo> list = new ArrayList<ChildResourceInfo>();

		try {
			ChildResourceInfo childResourceInfo;

			// 增加symbolLibs
			childResourceInfo = new ChildResourceInfo();
			childResourceInfo.name = "symbolLibs";
			// For example, a remaining URL ending in "/plot" gives the path ".../plot/symbolLibs".
			childResourceInfo.path = this.getRemainingURL() + "/symbolLibs";
			childResourceInfo.resourceConfigID = "symbolLibs";
			// symbolLibs is marked ArithmeticResource, while the other two children are
			// StaticResource.
			childResourceInfo.resourceType = ResourceType.ArithmeticResource;
			childResourceInfo.supportedMediaTypes = getSupportedMediaTypes(this
					.getResourceConfig());
			// List order is symbolLibs, graphicObject, smlInfos, and clients receive them in that
			// order.
			list.add(childResourceInfo);

			// 增加graphicObject
			childResourceInfo = new ChildResourceInfo();
			childResourceInfo.name = "graphicObject";
			childResourceInfo.path = this.getRemainingURL() + "/graphicObject";
			childResourceInfo.resourceConfigID = "graphicObject";
			childResourceInfo.resourceType = ResourceType.StaticResource;
			childResourceInfo.supportedMediaTypes = getSupportedMediaTypes(this
					.getResourceConfig());
			list.add(childResourceInfo);

			// 增加smlInfos
			childResourceInfo = new ChildResourceInfo();
			childResourceInfo.name = "smlInfos";
			childResourceInfo.path = this.getRemainingURL() + "/smlInfos";
			childResourceInfo.resourceConfigID = "smlInfos";
			childResourceInfo.resourceType = ResourceType.StaticResource;
			childResourceInfo.supportedMediaTypes = getSupportedMediaTypes(this
					.getResourceConfig());
			list.add(childResourceInfo);

			return list;
		} catch (InvalidLicenseException e) {
			// License failures answer 503; every other failure answers 400.
			throw new HttpException(Status.SERVER_ERROR_SERVICE_UNAVAILABLE,
					e.getMessage(), e);
		} catch (Exception e) {
			throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
					e.getMessage(), e);
		}
	}

	/**
	 * @return the plot
	 */
	private Plot findPlot() {
		// The first element that is a Plot wins, so the order of the list decides the result when
		// several are present.
		List components = (List) getRestContext().get("components");
		if (components != null) {
			for (Object component : components) {
				if (component instanceof Plot) {
					return ((Plot) component);
				}
			}
		}
		// A missing or Plot-free list gives null, which the constructor turns into an
		// IllegalStateException.
		return null;
	}

}
