/*
 * Lists the scenes of the Realspace component as a catalog. Each scene name from the component
 * becomes a child resource of type "scene", and the sorted names come from the helper's supported
 * scene list. The resource exists only when the Realspace component is initialized. A failure
 * while reading scene names is logged at debug level and rethrown as HTTP 500 with a localized
 * message.
 */
package com.torrerio.services.rest.resources.impl;

import ch.qos.cal10n.IMessageConveyor;
import ch.qos.cal10n.MessageConveyor;

import com.torrerio.services.components.Realspace;
import com.torrerio.services.rest.HttpException;
import com.torrerio.services.rest.SortedCatalog;
import com.torrerio.services.rest.resources.CatalogListResourceBase;
import com.torrerio.services.rest.util.Map3DRestUtil;
import com.torrerio.services.util.ResourceManager;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;
import org.restlet.data.Status;
import org.slf4j.cal10n.LocLogger;
import org.slf4j.cal10n.LocLoggerFactory;

public class ScenesResource extends CatalogListResourceBase implements SortedCatalog {

    private Realspace        realspace;
    private Map3DRestUtil     restUtil;
    private static IMessageConveyor mc = new MessageConveyor(Locale.getDefault());
    private static LocLoggerFactory llf = new LocLoggerFactory(mc);

    private static LocLogger                logger          = llf.getLocLogger(ScenesResource.class);

    private ResourceManager resourceManager = new ResourceManager(
            "resource/RealspaceResources");

    public ScenesResource(Context context, Request request, Response response) {
        super(context, request, response);
        this.restUtil = new Map3DRestUtil(this);
        realspace = this.restUtil.getRealspaceComponent();
    }

    @Override
    protected Map<String, String> createExtraChildResourceTypeMapping() {
        // Maps each child name to its resource type; a null name list yields an empty map.
        Map<String, String> resourceTypes = new HashMap<String, String>();

        try {
            List<String> names = realspace.getSceneNames();
            if (names != null) {
                for (String name : names) {
                    String type = "scene";
                    // Duplicate names collapse into one entry because they share the key.
                    resourceTypes.put(name, type);
                }
            }
        } catch (Exception e) {
            // The raw cause goes only to the debug log, while the client sees the localized
            // "getSceneNames.error" text.
            logger.debug(e.getMessage());
            throw new HttpException(Status.SERVER_ERROR_INTERNAL,
                                    this.resourceManager.getMessage("getSceneNames.error"), e);
        }

        return resourceTypes;
    }

    @Override
    public boolean isResourceExist() {
        // Uses a fresh helper rather than the stored one; both are built from this resource.
        return new Map3DRestUtil(this).isRealspaceComponentInitialized();
    }

    @Override
    public List<String> getSortedNames() {
        // The catalog order is whatever the helper returns.
        return this.restUtil.getSupportedSceneNames();
    }

}
