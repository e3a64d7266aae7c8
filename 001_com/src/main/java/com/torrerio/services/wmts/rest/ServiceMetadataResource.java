/*
 * Builds the WMTS capabilities document for the service. It collects the Map or Image component,
 * the configuration and the base URI. The URI is moved onto the server-wide OGC root when one is
 * set. The component, configuration and URI must all be present, otherwise a NoApplicableCode
 * WMTSServiceException is thrown. The document comes from a WMTSGetCapabilities built on the Map
 * component when there is one, or else on the Image component. Generation errors are rethrown the
 * same way.
 */
package com.torrerio.services.wmts.rest;

import com.torrerio.services.OGCException;
import com.torrerio.services.components.Image;
import com.torrerio.services.components.Map;
import com.torrerio.services.resource.WMTSResource;
import com.torrerio.services.util.Tool;
import com.torrerio.services.wmts.WMTSConfig;
import com.torrerio.services.wmts.WMTSExceptionCodeValue;
import com.torrerio.services.wmts.WMTSGetCapabilities;
import com.torrerio.services.wmts.WMTSServiceException;

import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;

/**
 * <p>
 * 元数据资源类 </p>
 */
public class ServiceMetadataResource extends AbstractWMTSResource {

    /**
     * 构造函数
     * @param context
     * @param request
     * @param response
     */
    public ServiceMetadataResource(Context context, Request request, Response response) {
    	super(context, request, response);
    }
    /**
     * 资源是否存在
     * @return 一直返回TRUE
     */
    @Override
    public final boolean isResourceExist() {
        return true;
    }

    /**
     * 获取资源内容
     * @return WMTS Capabilities
     */
    @Override
    public final Object getResourceContent() {
        Object result = null;
        Map map = getMapComponent();
        Image image = getImageComponent();
        WMTSConfig config = this.getConfig();
        String baseUri = this.getBaseUri();
        // server端控制baseURI
        String rootURL = Tool.getOgcRootURL();
        if (rootURL != null) {
            String[] paths = baseUri.split("/");
            for (int i = 3; i < paths.length; i++) {
                rootURL += "/";
                rootURL += paths[i];
            }
            baseUri = rootURL;
        }
        // Each missing input gets its own message, all with the NoApplicableCode code.
        if (map == null && image == null) {
            throw new WMTSServiceException(RESOURCE.getMessage(WMTSResource.METADATARESOURCE_MAP_NULL), WMTSExceptionCodeValue.NoApplicableCode, "");
        }
        if (config == null) {
            throw new WMTSServiceException(RESOURCE.getMessage(WMTSResource.METADATARESOURCE_CONFIG_NULL), WMTSExceptionCodeValue.NoApplicableCode, "");
        }
        if (baseUri == null) {
            throw new WMTSServiceException(RESOURCE.getMessage(WMTSResource.METADATARESOURCE_BASEURI_NULL), WMTSExceptionCodeValue.NoApplicableCode, "");
        }
        try {
            // The Map component takes priority when both components exist.
            if (map != null) {
                WMTSGetCapabilities getCapabilities = new WMTSGetCapabilities(map, config, baseUri);
                result = getCapabilities.getDoc();
            } else if (image != null) {
                WMTSGetCapabilities getCapabilities = new WMTSGetCapabilities(image, config, baseUri);
                result = getCapabilities.getDoc();
            }
        } catch (OGCException e) {
            throw new WMTSServiceException(RESOURCE.getMessage(WMTSResource
                    .METADATARESOURCE_GENERATE_CAPABILITIES_ERROR),
                    WMTSExceptionCodeValue.NoApplicableCode, "", e);
        }
        return result;
    }
}
