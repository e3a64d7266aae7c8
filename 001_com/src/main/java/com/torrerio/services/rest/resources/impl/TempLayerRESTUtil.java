/*
 * Static helpers shared by the temporary-layer resources: they fill a resource's layers from the
 * temp object repository, cut the layers path at the temporary set id, and parse a true/false
 * parameter.
 */
package com.torrerio.services.rest.resources.impl;

import com.torrerio.services.rest.HttpException;
import com.torrerio.services.rest.resource.MapRestResource;
import com.torrerio.services.util.ResourceManager;

import java.util.List;

import org.restlet.data.Status;

final class TempLayerRESTUtil {

    private TempLayerRESTUtil() {}

    private static ResourceManager resourceManager = new ResourceManager("resource/MappingResources");

    /**
     * Leaves layers unchanged when there is no rest context, or when the value stored under the
     * request's tempLayersID is not a List.
     */
    static void loadTempLayers(LayerResource layerResource) {

        if (layerResource.getRestContext() != null) {
            Object resourceContent =
                    layerResource.getRestContext().getTempObjRepository()
                            .get("tempLayers",
                                    (String) layerResource.getRequest().getAttributes().get("tempLayersID"));
            if (resourceContent instanceof List) {
                layerResource.layers = (List) resourceContent;
            }
        }
    }

    /**
     * Keeps the path up to the end of the id that follows the last "tempLayersSet/", cutting at
     * the next slash or else the next dot. For example, "m/tempLayersSet/ab/x.json" and
     * "m/tempLayersSet/ab.json" both give "m/tempLayersSet/ab". With neither a slash nor a dot,
     * the whole path is returned.
     */
    static String resolveLayersPath(LayerResource layerResource) {

        String path = layerResource.getRemainingURL();
        int index = path.lastIndexOf("tempLayersSet/");
        String tmp = path.substring(index + "tempLayersSet/".length());
        int xIndex = tmp.indexOf('/');
        if (xIndex == -1) {
            xIndex = tmp.indexOf('.');
        }
        if (xIndex == -1) {
            return path;
        }
        return path.substring(0, index + "tempLayersSet/".length() + xIndex);
    }

    static Object getBooleanParameter(LayerResource res, String paramKey) throws HttpException {

        // The body text comes first, and the URL attribute named by paramKey is read only when the
        // body text is null.
        String result = res.getRequest().getEntityAsText();
        if (result == null) {
            result = (String) res.getRequest().getAttributes().get(paramKey);
        }
        // The comparison ignores case, so "TRUE" passes. Anything else, including null, gives a
        // 400 that names the parameter.
        if (!"true".equalsIgnoreCase(result) && !"false".equalsIgnoreCase(result)) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, resourceManager.getMessage(
                    MapRestResource.paramUnvalid.name(), paramKey));
        }
        return Boolean.valueOf(result);
    }
}
