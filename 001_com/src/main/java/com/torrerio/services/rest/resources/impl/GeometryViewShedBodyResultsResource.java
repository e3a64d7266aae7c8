/*
 * Serves a REST resource that computes a three-dimensional viewshed body from a set of points. A
 * POST wraps its body parameter in a map under postParamKey and hands it to the inherited Post.
 * doCreateChild reads the parameter back from that map under the same key. It then asks the
 * interface context for SpatialAnalyst components and tries them in list order until one returns a
 * result, or builds a failed result if none does. A GET without an id returns an empty model for
 * the form template, and a GET with an id looks up a stored result through the base class.
 */
package com.torrerio.services.rest.resources.impl;

import com.torrerio.services.InterfaceContext;
import com.torrerio.services.components.SpatialAnalyst;
import com.torrerio.services.components.commontypes.GeometrySpatialAnalyst3DResult;
import com.torrerio.services.components.commontypes.GeometrySpatialAnalystResultSetting;
import com.torrerio.services.components.commontypes.ViewShedType;
import com.torrerio.services.rest.Template;
import com.torrerio.services.rest.commontypes.GeometryViewShedBodyPostParameter;
import com.torrerio.services.rest.resource.GeometrySpatialAnalystInterface;
import com.torrerio.services.util.ResourceManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.Response;

public class GeometryViewShedBodyResultsResource extends
		JaxrsResultsResource<GeometrySpatialAnalyst3DResult> implements GeometrySpatialAnalystInterface<GeometryViewShedBodyPostParameter> {

	/**
	 * The same name goes to the base constructor, to Post and to getAlgorithmName, so all three
	 * stay in step with this one constant.
	 */
	private static final String algorithmName = "GeometryViewShedBody";

	private static ResourceManager resourceManager = new ResourceManager("resource" +
			".SpatialAnalystRestResource");
	/**
	 * Set once in the constructor; doCreateChild uses it as the only source of SpatialAnalyst
	 * components.
	 */
	private InterfaceContext interfaceContext;
	/**
	 * getParamObj writes under this key and doCreateChild reads under it; if the two ever differ,
	 * doCreateChild gets null as its parameter.
	 */
	private static final String postParamKey = "postGeometryViewShedBodyPostParameter";

	public GeometryViewShedBodyResultsResource(InterfaceContext context) {

		super(algorithmName);
		this.interfaceContext = context;
	}

	@POST
	public Response geometryViewShedBody(@Context HttpServletRequest request,
										 GeometryViewShedBodyPostParameter param) {
		// The base Post receives the map form of the parameter, so doCreateChild can later recover
		// it by postParamKey.
		return super.Post(request, getParamObj(param), algorithmName);
	}

    /**
     * 计算三维视域体。
     * <p>
     * 根据空间点集合构造三维视域体。
     * </p>
     * <p>
     * 源码在{@link com.torrerio.services.components.SpatialAnalyst#getViewShedBody(ArrayList,Point3D,double,ViewShedType, boolean, GeometrySpatialAnalystResultSetting)}
     * </p>
     *
     * @param spatialAnalyst 组件。
     * @param param 参数。
     * @param setting 结果设置。
     * @return 计算结果。
     */
    private GeometrySpatialAnalyst3DResult computeViewShedBody(SpatialAnalyst spatialAnalyst, GeometryViewShedBodyPostParameter param, GeometrySpatialAnalystResultSetting setting) {
        // The point array is copied into a new ArrayList to match the component's ArrayList
        // parameter. Enum.valueOf throws IllegalArgumentException when viewShedType names no
        // ViewShedType constant.
        return spatialAnalyst.getViewShedBody(
                new ArrayList<>(Arrays.asList(param.point3DsList)), param.viewerPoint, param.radius,
				ViewShedType.valueOf(param.viewShedType), param.lonlat, setting);
	}

	@GET
	@Template(name = "geometryViewShedBodyResults.ftl")
	public Object getPostForm() {
		// The form template needs no data, so an empty model is enough.
		return new HashMap<>();
	}

	@Override
	@GET
	@Template(name = "geometryViewShedBodyResult.ftl")
	@Path("{id}")
	public GeometrySpatialAnalyst3DResult getResult(@PathParam("id") String id) {

		return super.getResult(id);
	}

	@Override
	public Object doCreateChild(Map<String, Object> params) {

        // The cast yields null when the map has no entry under postParamKey.
        GeometryViewShedBodyPostParameter param = (GeometryViewShedBodyPostParameter) params.get(postParamKey);

		GeometrySpatialAnalyst3DResult spatialAnalyst3DResult = null;
        List<SpatialAnalyst> components = interfaceContext.getComponents(SpatialAnalyst.class);
        GeometrySpatialAnalystResultSetting setting = new GeometrySpatialAnalystResultSetting();
        // The viewshed body is a geometry, so geometry output stays on and image output is switched off.
        setting.returnGeometry = true;
        setting.returnImage = false;
        // i starts at -1 and is pre-incremented, so it takes the values 0 to size-1, and the loop
        // stops at the first non-null result. With components [null, A, B] where A returns a
        // result, the null entry is skipped and B is never called.
        for (int i = -1; ++i < components.size() && spatialAnalyst3DResult == null; ) {
            SpatialAnalyst spatialAnalyst = components.get(i);
            if (null != spatialAnalyst) {
                spatialAnalyst3DResult = computeViewShedBody(spatialAnalyst, param, setting);
            }
        }
        // An empty component list, or components that all return null, still give the caller an
        // object, marked with succeed = false, instead of null.
        if (spatialAnalyst3DResult == null) {
            spatialAnalyst3DResult = new GeometrySpatialAnalyst3DResult();
            spatialAnalyst3DResult.succeed = false;
        }
		return spatialAnalyst3DResult;
	}

	@Override
	public Map<String, Object> getParamObj(Object param) {

		Map<String, Object> params = new HashMap<>();
		params.put(postParamKey, param);
		return params;
	}

	@Override
	public String getAlgorithmName() {
		return algorithmName;
	}

	@Override
	public Class<GeometryViewShedBodyPostParameter> getParamType() {
		return GeometryViewShedBodyPostParameter.class;
	}

}
