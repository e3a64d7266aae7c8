/*
 * Lists and creates the highlight target sets of a named map's tracking layer. The constructor
 * resolves the map name and map component from the request and looks up the temporary object
 * repository. The repository holds each set under a generated key for a limited hold time, and the
 * keys of stored sets are exposed as extra child resources. POST saves either an empty set or the
 * highlight targets decoded from a JSON or XML body, and returns the key as the child id and the
 * last segment of the child URL. If the repository is missing, the list shows no extra children
 * and creation fails with 503.
 */
package com.torrerio.services.rest.resources.impl;

import ch.qos.cal10n.IMessageConveyor;
import ch.qos.cal10n.MessageConveyor;

import com.torrerio.services.components.Map;
import com.torrerio.services.components.commontypes.HighlightTarget;
import com.torrerio.services.components.commontypes.MapCapability;
import com.torrerio.services.rest.HttpException;
import com.torrerio.services.rest.PostResult;
import com.torrerio.services.rest.TempObjRepository;
import com.torrerio.services.rest.commontypes.RequestEntityParamInfo;
import com.torrerio.services.rest.decoders.Decoder;
import com.torrerio.services.rest.decoders.JsonDecoder;
import com.torrerio.services.rest.decoders.XMLDecoder;
import com.torrerio.services.rest.resource.MapRestResource;
import com.torrerio.services.rest.resources.CatalogListResourceBase;
import com.torrerio.services.rest.util.HttpUtil;
import com.torrerio.services.rest.util.MappingUtil;
import com.torrerio.services.util.ResourceManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;
import org.restlet.data.Method;
import org.restlet.data.Status;
import org.slf4j.cal10n.LocLogger;
import org.slf4j.cal10n.LocLoggerFactory;

/**
 * <p>
 * Description: 地图闪烁点层List
 * </p>
 */
public class TrackingLayerResource extends CatalogListResourceBase {

    /**
     * Static logger, used here only for the warning about a missing repository.
     */
    private static IMessageConveyor messageConveyor = new MessageConveyor(Locale.getDefault());
    private static LocLoggerFactory loggerFactory = new LocLoggerFactory(messageConveyor);
    private static LocLogger logger = loggerFactory.getLocLogger(TrackingLayerResource.class);

    private ResourceManager resourceManager = new ResourceManager(
            "resource/MappingResources");
    /**
     * Set in the constructor and trimmed. A null or empty name aborts construction.
     */
    private String mapName = null;
    private Map mapComponent = null;
    private MappingUtil mappingUtil = new MappingUtil(this);
    /**
     * May be null; both methods that use it check for that first.
     */
    private TempObjRepository tempObjRepository;

    /**
     * Type name under which highlight target sets are both saved and listed in the repository.
     */
    public static final String HIGHLIGHTTARGETSETSAVENAME = "highlightTargetSet";
    public static final String HIGHLIGHTTARGETSAVENAME = "highlightTarget";
    public static final double HIGHLIGHTTARGETSAVETIME = 20;

    public TrackingLayerResource(Context context, Request request,
                                 Response response) {
        super(context, request, response);
        this.mapName = mappingUtil.getMapName(request);
        // Rejects a missing or empty map name with a localized message before the map component is
        // resolved.
        if (mapName == null || mapName.equals("")) {
            throw new IllegalArgumentException(
                    resourceManager.getMessage(
                            MapRestResource.paramMapNameNotExist.name(), this.mapName));
        }
        this.mapName = this.mapName.trim();
        mapComponent = mappingUtil.getMapComponent(mapName);

        this.tempObjRepository = getRestContext().getTempObjRepository();
        // A missing repository is only logged here; the failure surfaces later in createChild as a
        // 503.
        if (this.tempObjRepository == null) {
            logger.warn(this.resourceManager
                    .getMessage(MapRestResource.repositoryNotInited.name()));
        }
        // GET, HEAD and POST are added to the operations supported through the base class.
        List<String> methodList = new ArrayList<String>();
        methodList.add("GET");
        methodList.add("HEAD");
        methodList.add("POST");
        this.addSupportedOperations(methodList);

    }

    @Override
    protected java.util.Map<String, String> createExtraChildResourceTypeMapping() {
        java.util.Map<String, String> result = new HashMap<String, String>();
        if (tempObjRepository == null) {
            return result;
        }
        // Every saved set key maps to the type highlightTargetSet, so each stored set appears as a
        // child of this list.
        List<String> statusKeyList = (List<String>) (List) tempObjRepository.getAllStatusKeys(HIGHLIGHTTARGETSETSAVENAME);
        for (String key : statusKeyList) {
            result.put(key, HIGHLIGHTTARGETSETSAVENAME);
        }
        return result;
    }


    @Override
    public boolean isResourceExist() {
        // An unresolved map means the resource does not exist. Otherwise the map must report the
        // TrackingLayer capability.
        if (null == mapComponent){
            return false;
        }
        return mappingUtil.getMapComponent(mapName).support(mapName,
                MapCapability.TrackingLayer);
    }

    /**
     * Accepts any entity, including null, without further checks.
     */
    public void checkRequestEntityObjectValid(Object obj) {
        if (obj == null) {
            return;
        }

    }


    public PostResult createChild(Object obj) {
        PostResult result = new PostResult();
        if (this.tempObjRepository == null) {
            HttpException e = new HttpException(
                    this.resourceManager.getMessage(MapRestResource.repositoryNotInited.name()));
            e.setErrorStatus(Status.SERVER_ERROR_SERVICE_UNAVAILABLE);
            throw e;
        }
        String remainingURL = null;
        // The configured default hold time may be replaced through the URL parameters by
        // HttpUtil.getTempObjHoldTime. The result is the lifetime given to the saved set.
        double defaultHoldTime =
                getRestContext().getRestConfig().getDefaultHoldTime();
        defaultHoldTime =
                HttpUtil.getTempObjHoldTime(defaultHoldTime, getURLParameter());
        // An empty body creates a new empty set. A CopyOnWriteArrayList allows concurrent reads
        // and writes without external locking.
        if (obj == null) {
            //如果为创建type=highlightTargetSet的对象
            CopyOnWriteArrayList<HighlightTarget> highlightTargetSet =
                    new CopyOnWriteArrayList<HighlightTarget>();

            String key =
                    this.tempObjRepository.save(HIGHLIGHTTARGETSETSAVENAME,
                            highlightTargetSet, defaultHoldTime);

            remainingURL = this.getRemainingURL() + "/" + key;
            result.childUrl = remainingURL;
            result.childContent = highlightTargetSet;
            result.childID = key;
        } else if (obj instanceof List) {
            //如果为创建type=highlightTarget的对象
            List<HighlightTarget> highlightTargets =
                    (List<HighlightTarget>) getRequestEntityObject();
            // The decoded targets are saved under the same set type name, so they are listed
            // exactly like an empty set created above.
            String key = this.tempObjRepository.save(
                    HIGHLIGHTTARGETSETSAVENAME, highlightTargets,
                    defaultHoldTime);
            remainingURL = this.getRemainingURL() + "/" + key;

            result.childUrl = remainingURL;
            result.childContent = highlightTargets;
            result.childID = key;
        }
        // Any other non-null entity leaves the result with no id, URL or content.
        return result;
    }

    @Override
    public Object getRequestEntityObject() throws HttpException {
        Object result = null;
        // An absent or empty body returns null, which createChild treats as a request for an empty
        // set.
        String input = getRequest().getEntityAsText();
        if (input == null || input.equals("")) {
            return null;
        }

        // The decoder follows the preferred variant's media type. JSON goes through MappingUtil,
        // XML is parsed into a HighlightTarget list, and any other decoder leaves the result null.
        Decoder decoder =
                getAdaptedDecoder(getPreferredVariant().getMediaType());
        if (decoder instanceof JsonDecoder) {
            result = mappingUtil.getHighlightTargets(input, decoder);
        } else if ((Object) decoder instanceof XMLDecoder) {
            XMLDecoder xmlDecoder = (XMLDecoder) (Object) decoder;
            try {
                result = xmlDecoder.toList(input, HighlightTarget.class);
            } catch (Exception e) {
                // XML parse errors become 400 responses carrying the parser's message.
                throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, e.getMessage(), e);
            }
        }

        return result;
    }

    public RequestEntityParamInfo getRequestEntityParamInfo(Method method) {
        // Only POST describes an entity: a single highlightTargets list field, marked
        // indiscerptible. Other methods return null.
        if (method.equals(Method.POST)) {
            RequestEntityParamInfo res = new RequestEntityParamInfo();

            java.util.Map<String, Class> fieldMapping = new HashMap<String, Class>();
            fieldMapping.put("highlightTargets", List.class);
            res.fieldMapping = fieldMapping;

            res.indiscerptible = true;
            return res;
        }
        return null;
    }


}
