/*
 * Serves one symbol of a named map as an image resource. The constructor resolves and trims the
 * map name and looks up its map component. runArithMetic then builds a ResourceParameter from the
 * converted request parameters and asks the component for the symbol image. It rewrites the
 * returned address for the caller's host, port or proxy, and returns either a map holding the
 * parameter and the address, or a URL, depending on returnImageInfo. isResourceExist admits the
 * request only when the map exists and supports the Symbol capability.
 */
package com.torrerio.services.rest.resources.impl;

import com.torrerio.services.components.Map;
import com.torrerio.services.components.MapException;
import com.torrerio.services.components.commontypes.Color;
import com.torrerio.services.components.commontypes.ImageOutputOption;
import com.torrerio.services.components.commontypes.MapCapability;
import com.torrerio.services.components.commontypes.OutputFormat;
import com.torrerio.services.components.commontypes.ResourceParameter;
import com.torrerio.services.components.commontypes.ResourceType;
import com.torrerio.services.components.commontypes.Style;
import com.torrerio.services.rest.HttpException;
import com.torrerio.services.rest.resource.MapRestResource;
import com.torrerio.services.rest.resources.SimpleAlgorithmResultResourceBase;
import com.torrerio.services.rest.util.HttpUtil;
import com.torrerio.services.rest.util.MappingUtil;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.Tool;

import java.net.URL;
import java.util.HashMap;

import org.apache.commons.lang3.StringUtils;
import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;
import org.restlet.data.Form;
import org.restlet.data.Status;
import org.slf4j.cal10n.LocLogger;

/**
 * 符号库信息提供工具。<br>
 * 详见{@linkplain MapRestResource}。
 */
public class SymbolResource extends SimpleAlgorithmResultResourceBase {

    private static final LocLogger logger = LogUtil.getLocLogger(SymbolResource.class);

    /**
     * Message bundle for the localized error and warning texts thrown or logged below.
     */
    private static final ResourceManager resourceManager = new ResourceManager("resource/MappingResources");

    /**
     * Field initializers run after the superclass constructor returns and before the constructor
     * body, so this helper is ready when the body reads the map name.
     */
    private MappingUtil mappingUtil = new MappingUtil(this);

    /**
     * Set once in the constructor; never blank and already trimmed.
     */
    private String mapName;

    private Map mapComponent;

    /**
     * 
     * @param context  上下文。
     * @param request  请求对象。
     * @param response 响应对象。
     */
    public SymbolResource(Context context, Request request, Response response) {
        super(context, request, response);
        this.mapName = mappingUtil.getMapName(request);

        // A missing or whitespace-only name fails construction with IllegalArgumentException
        // before any component lookup.
        if (StringUtils.isBlank(this.mapName)) {
            throw new IllegalArgumentException(resourceManager.getMessage(
                    MapRestResource.paramMapNameNull.name()));
        }

        // Trimmed before the lookup, so surrounding spaces in the request do not change which
        // component is used.
        this.mapName = this.mapName.trim();

        this.mapComponent = mappingUtil.getMapComponent(this.mapName);
    }


    @Override
    protected Object runArithMetic(java.util.Map atrithParamMapping) {
        Object result = null;
        // With no converted parameters nothing is rendered and null is returned.
        if (null == atrithParamMapping) {
            return result;
        }
        ResourceParameter parameter = new ResourceParameter();
        Style style = (Style) atrithParamMapping.get("style");
        ResourceType type = (ResourceType) atrithParamMapping.get("resourceType");

        // style and resourceType are both required; either one missing is reported as 400 Bad
        // Request with a localized message.
        if (null == style || null == type) {
            HttpException httpEx = new HttpException(
                    resourceManager.getMessage(MapRestResource.SymbolResourceRunArithMeticUrlParamStyleAndResourceTypeNull.name()));
            httpEx.setErrorStatus(Status.CLIENT_ERROR_BAD_REQUEST);
            throw httpEx;
        }
        // transparent defaults to false when absent, while foreColor and backColor simply stay
        // null when absent.
        boolean transparent = false;
        if (atrithParamMapping.get("transparent") != null) {
            transparent = (Boolean) (atrithParamMapping.get("transparent"));
        }
        Color foreColor = (Color) (atrithParamMapping.get("foreColor"));
        Color backColor = (Color) (atrithParamMapping.get("backColor"));

        ImageOutputOption option = new ImageOutputOption();
        option.foreColor = foreColor;
        option.backColor = backColor;
        // The format is derived from the request path and the URL parameters; see
        // resolveOutputFormat.
        option.format = resolveOutputFormat(getRequest());
        option.transparent = transparent;

        // Image size defaults to 64 by 64, and each side is overridden on its own, so picWidth=32
        // alone gives a 32 by 64 image.
        int width = 64;
        int height = 64;
        if (atrithParamMapping.get("picWidth") != null) {
            width = (Integer) (atrithParamMapping.get("picWidth"));
        }
        if (atrithParamMapping.get("picHeight") != null) {
            height = (Integer) (atrithParamMapping.get("picHeight"));
        }

        parameter.height = height;
        parameter.width = width;
        parameter.style = style;
        parameter.type = type;
        parameter.outputOption = option;
        parameter.mapName = mapName;
        String res;
        try {
            // When the system property RETURN_LEGEND_RESOURCE_DATA is exactly "true", the
            // two-argument getResource result is returned as is. This skips the address rewriting
            // and the URL or map wrapping below.
            if ("true".equals(System.getProperty("RETURN_LEGEND_RESOURCE_DATA"))) {
                return mapComponent.getResource(parameter, null);
            }
            res = mapComponent.getResource(parameter);
        } catch (NullPointerException ex) {
            String msg = null;
            if (parameter.type.equals(ResourceType.SYMBOLFILL)) {
                msg = resourceManager.getMessage(MapRestResource.SymbolResourceRunArithMeticParamResourceTypeNotExist.name(),
                        new String[] { "fillSymbol", String.valueOf(style.fillSymbolID) });
            } else if (parameter.type.equals(ResourceType.SYMBOLLINE)) {
                msg = resourceManager.getMessage(MapRestResource.SymbolResourceRunArithMeticParamResourceTypeNotExist.name(),
                        new String[] { "lineSymbol", String.valueOf(style.lineSymbolID) });
            } else {
                msg = resourceManager.getMessage(MapRestResource.SymbolResourceRunArithMeticParamResourceTypeNotExist.name(),
                        new String[] { "markerSymbol", String.valueOf(style.markerSymbolID) });
            }
            HttpException httpEx = new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, msg, ex);
            throw httpEx;
        } catch (MapException e) {
            HttpException httpEx = new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, e.getMessage(), e);
            throw httpEx;
        }
        // A null address skips all rewriting and goes straight to the wrapping step.
        if (res != null) {
            if (mappingUtil.isIportalProxyRequest()) { 	// iportal代理访问
                // For proxied requests that want image info, the component's address is discarded.
                // It is replaced by this resource's remaining URL plus the image extension, which
                // is .png unless imageFormat is given, followed by the query string.
                if (isReturnImageInfo()) {
                    res = this.getRemainingURL();
                    String imageFormat = (String) atrithParamMapping.get("imageFormat");
                    if (StringUtils.isNotEmpty(imageFormat)) {
                        res += imageFormat.trim();
                    } else {
                        res += ".png";
                    }
                    Form form = getQuery();
                    if (form != null && !form.isEmpty()) {
                        form.removeAll("proxyIdentify");	//移除iportal代理标识
                        String formQueryString = form.getQueryString();
                        // A query that is empty after the removal adds no trailing question mark.
                        if (StringUtils.isNotEmpty(formQueryString)) {
                            res += "?" + formQueryString;
                        }
                    }
                } else {

                    // Otherwise MappingUtil rewrites the component's address into its redirect or
                    // non-redirect form, chosen per request.
                    if (isRedirect(getRequest())) {
                        res = mappingUtil.getNeedRedirectUrl(res);
                    }else {
                        res = mappingUtil.getNotRedirectUrl(res);
                    }

                }
            } else {
                // For direct requests, the port and then the host part of the address are replaced
                // with those of the current request's resource reference.
                res = HttpUtil.replacePortPart(res, getRequest());
                res = Tool.replaceIPPart(res, getRequest().getResourceRef().getHostDomain());
            }
        }
        // The same returnImageInfo decision is read again here, so image-info callers get a map of
        // the parameter and the rewritten address instead of a URL.
        if (isReturnImageInfo()) {
            java.util.Map<String, Object> map = new HashMap<String, Object>();
            map.put("resourceParameter", parameter);
            map.put("resourceImageUrl", res);
            result = map;
        } else {
            URL url = null;
            // Any exception while parsing, including one from a null or relative address, is
            // logged as a warning, and the method then returns null.
            try {
                url = new URL(res);
            } catch (Exception e) {
                logger.warn(resourceManager
                        .getMessage(MapRestResource.SymbolResourceRunArithMeticMapComponentGetResourceUnvalid.name(),
                                res), e);
            }
            result = url;
        }
        return result;
    }


    @Override
    public boolean isResourceExist() {
        boolean result = false;
        // True only when the map exists and its component reports Symbol support for this map
        // name. The component is looked up again here rather than read from mapComponent.
        if (mappingUtil.isMapExist(mapName)){
            result = mappingUtil.getMapComponent(mapName).support(mapName, MapCapability.Symbol);
        }
        return result;
    }


    /**
     * Performs no URL parameter checks; the required parameters are checked inside runArithMetic
     * instead.
     */
    @Override
    protected void checkUrlParamValid(java.util.Map urlParamMapping) {
    }


    /**
     * Declares the type each request parameter is converted to. The keys match the reads in
     * runArithMetic, where the int and boolean values come out of the map boxed and are cast to
     * Integer and Boolean.
     */
    protected java.util.Map<String, Class> createArithParamClassMappings() {
        java.util.Map<String, Class> paramMap = new HashMap<String, Class>();
        paramMap.put("resourceType", ResourceType.class);
        paramMap.put("style", Style.class);
        paramMap.put("picWidth", int.class);
        paramMap.put("picHeight", int.class);
        paramMap.put("transparent", boolean.class);
        paramMap.put("foreColor", Color.class);
        paramMap.put("backColor", Color.class);
        return paramMap;
    }


    /**
     * Whether the caller asked for image info rather than an image URL, as decided by MappingUtil.
     */
    private boolean isReturnImageInfo() {
        return mappingUtil.returnImageInfo();
    }


    /**
     * Hands both the request path and the URL parameters to MappingUtil.getOutputFormat, so the
     * format is derived from the two together.
     */
    private OutputFormat resolveOutputFormat(Request request) {
        java.util.Map mapping = this.getURLParameter();
        return MappingUtil.getOutputFormat(request.getResourceRef().getPath(), mapping);
    }
}
