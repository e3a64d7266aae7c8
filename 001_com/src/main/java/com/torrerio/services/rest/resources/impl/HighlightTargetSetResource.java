/*
 * Serves a list of highlight targets kept in a shared temporary-object repository under the
 * category "highlightTargetSet", keyed by an id taken from the request path. The constructor
 * resolves the map name, the repository and that id before any handler runs, so every handler
 * reads or writes the same repository entry. GET returns the stored list, PUT replaces it, POST
 * appends decoded targets to it and DELETE removes it. The resource counts as existing only when
 * both the named map and the stored entry are present.
 */
package com.torrerio.services.rest.resources.impl;

import com.torrerio.services.components.commontypes.HighlightTarget;
import com.torrerio.services.rest.HttpException;
import com.torrerio.services.rest.PostResult;
import com.torrerio.services.rest.TempObjRepository;
import com.torrerio.services.rest.commontypes.RequestEntityParamInfo;
import com.torrerio.services.rest.decoders.Decoder;
import com.torrerio.services.rest.decoders.JsonDecoder;
import com.torrerio.services.rest.decoders.XMLDecoder;
import com.torrerio.services.rest.resource.MapRestResource;
import com.torrerio.services.rest.resources.ResourceBase;
import com.torrerio.services.rest.util.MappingUtil;
import com.torrerio.services.util.ResourceManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;
import org.restlet.data.MediaType;
import org.restlet.data.Method;
import org.restlet.data.Status;

/**
 * HighlightTargetSet 临时资源类
 *
 */
public class HighlightTargetSetResource extends ResourceBase {

    /**
     * Built from this resource; supplies the map name, the map existence check and JSON decoding
     * of highlight targets.
     */
    private MappingUtil mappingUtil;

    /**
     * Looks up error texts from the "resource/MappingResources" bundle.
     */
    private ResourceManager resourceManager = new ResourceManager("resource/MappingResources");

    private TempObjRepository tempObjRepository;

    /**
     * Repository key of the stored list, derived once in the constructor by extractTargetSetId.
     */
    private String targetSetId;

    private String mapName;

    public HighlightTargetSetResource(Context context, Request request, Response response) {
        super(context, request, response);

        this.mappingUtil = new MappingUtil(this);

        this.mapName = this.mappingUtil.getMapName(request);

        // Trimmed so that surrounding whitespace in the path does not make isMapExist miss the
        // map.
        mapName = mapName.trim();

        tempObjRepository = getRestContext().getTempObjRepository();
        // Without a repository no handler can work, so construction fails with 400 and the
        // paramNull message naming "tempObjRepository".
        if (null == tempObjRepository) {
            HttpException httpException = new HttpException(
                    resourceManager.getMessage(MapRestResource.paramNull.name(), "tempObjRepository"));
            httpException.setErrorStatus(Status.CLIENT_ERROR_BAD_REQUEST);
            throw httpException;
        }

        targetSetId = extractTargetSetId();

        // These five methods are the operations this resource advertises.
        List<String> list = new ArrayList<String>();
        list.add("GET");
        list.add("POST");
        list.add("PUT");
        list.add("HEAD");
        list.add("DELETE");

        addSupportedOperations(list);
    }

    @SuppressWarnings("unchecked")
    @Override
    public Object getResourceContent() {
        List<HighlightTarget> resourceContent = null;
        // Returns the stored entry for the current id, cast to a list of targets.
        resourceContent = (List<HighlightTarget>) tempObjRepository
                .get("highlightTargetSet", targetSetId);
        return resourceContent;
    }

    /**
     * 获取当前路径的 id
     */
    private String extractTargetSetId() {
        // Reads the "highlightTargetSet" route attribute, keeps the text after the last '/' and
        // cuts it at the last '.'. For example, "sets/abc.json" gives "abc.json" and then "abc",
        // and "a.b.xml" gives "a.b".
        String highlightTargetSetID = (String) getRequest().getAttributes().get("highlightTargetSetID");
        String s = highlightTargetSetID.substring(highlightTargetSetID.lastIndexOf('/') + 1);
        if (s.indexOf('.') != -1) {
            s = s.substring(0, s.lastIndexOf('.'));
        }
        return s;
    }

    /**
     * 判断 url 中的地图及高亮目标集是否存在
     */
    @Override
    public boolean isResourceExist() {
        // The map is checked first, and the repository is consulted only when the map exists.
        boolean isExist = mappingUtil.isMapExist(mapName);
        if (isExist) {
            isExist = tempObjRepository.contain("highlightTargetSet", targetSetId);
        }
        return isExist;
    }

    @SuppressWarnings("unchecked")
    public void checkRequestEntityObjectValid(Object content) {
        // A null body fails with 400.
        if (content == null) {
            HttpException restException = new HttpException(
                    resourceManager.getMessage(MapRestResource.paramNull, "requestEntity"));
            restException.setErrorStatus(Status.CLIENT_ERROR_BAD_REQUEST);
            throw restException;
        }
        // Any non-List body fails with 400 using the not-list message.
        if (!(content instanceof List<?>)) {
            HttpException restException =
                    new HttpException(resourceManager.getMessage(
                            MapRestResource.HighlightTargetSetResourceParamRequestEntityNotList.name()));
            restException.setErrorStatus(Status.CLIENT_ERROR_BAD_REQUEST);
            throw restException;
        }
        List<Object> contentList = (List<Object>) content;
        // Each element must be null or a HighlightTarget. The first element of another type fails
        // with 400, and an empty list passes.
        for (int i = 0; i < contentList.size(); i++) {
            Object con = contentList.get(i);
            if (con == null || con instanceof HighlightTarget) {
                continue;
            }
            HttpException restException = new HttpException(resourceManager.getMessage(
                    MapRestResource.HighlightTargetSetResourceParamRequestEntityNotHighlightTarget.name()));
            restException.setErrorStatus(Status.CLIENT_ERROR_BAD_REQUEST);
            throw restException;
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public Object getRequestEntityObject() throws HttpException {
        List<HighlightTarget> targets = null;

        // A request without body text returns null without choosing a decoder.
        String rstText = getRequest().getEntityAsText();
        if (null == rstText) {
            return null;
        }
        MediaType mediaType = getRequestEntityVariant().getMediaType();
        // The decoder follows the request media type. For JSON, decoding goes through mappingUtil;
        // for XML, decoder errors become 400. With any other decoder the result stays null.
        Decoder decoder = getAdaptedDecoder(mediaType);

        if (decoder instanceof JsonDecoder) {
            targets = mappingUtil.getHighlightTargets(rstText, decoder);
        } else if (decoder instanceof XMLDecoder) {
            XMLDecoder xmlDecoder = (XMLDecoder) decoder;
            try {
                targets = xmlDecoder.toList(rstText, HighlightTarget.class);
            } catch (Exception e) {
                throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, e.getMessage(), e);
            }
        }

        return targets;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void update(Object content) throws HttpException {
        // Only an ArrayList is accepted here; any other content, including other List types, fails
        // with 400 and the not-list message.
        if (!(content instanceof ArrayList<?>)) {
            HttpException restException =
                    new HttpException(resourceManager.getMessage(
                            MapRestResource.HighlightTargetSetResourceParamRequestEntityNotList.name()));
            restException.setErrorStatus(Status.CLIENT_ERROR_BAD_REQUEST);
            throw restException;
        }

        List<HighlightTarget> requestContent = (List<HighlightTarget>) content;
        String targetSetId = this.extractTargetSetId();
        // Overwrites the whole stored entry with the request list.
        tempObjRepository.update("highlightTargetSet", targetSetId, requestContent);
    }

    @Override
    public boolean isUpdate() {
        return true;
    }

    @Override
    public void create(Object content) throws HttpException {
    }

    @Override
    public boolean isAddContent() {
        return true;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void addResourceContent(Object content) {
        // A null body fails with 400 and the paramNull message naming "content".
        if (null == content) {
            HttpException restException = new HttpException(resourceManager.getMessage(MapRestResource.paramNull.name(),
                    "content"));
            restException.setErrorStatus(Status.CLIENT_ERROR_BAD_REQUEST);
            throw restException;
        }
        List<HighlightTarget> list = new ArrayList<HighlightTarget>();

        // The merged result is a new list: stored targets first, then the posted ones. For
        // example, stored [A, B] plus posted [C] gives [A, B, C], and a missing stored entry
        // counts as empty.
        List<HighlightTarget> importTargets =
                (List<HighlightTarget>) tempObjRepository.get("highlightTargetSet", targetSetId);

        List<HighlightTarget> contents = (List<HighlightTarget>) content;

        if ((importTargets != null) && importTargets.size() != 0) {
            for (int i = 0; i < importTargets.size(); i++) {
                HighlightTarget target = importTargets.get(i);
                list.add(target);
            }
        }

        if (contents.size() != 0) {
            for (int i = 0; i < contents.size(); i++) {
                HighlightTarget target = contents.get(i);
                list.add(target);
            }
        }
        // Writes the merged list back under the same id, replacing the previous entry.
        tempObjRepository.update("highlightTargetSet", targetSetId, list);
    }

    @Override
    public PostResult createChild(Object content) throws HttpException {
        return null;
    }

    @Override
    public void doDelete() throws HttpException {
        String tempId = extractTargetSetId();
        // Removes the entry for the id read from the current request path.
        tempObjRepository.remove("highlightTargetSet", tempId);
    }

    @Override
    public Object getChildResourceStatus(String childUrl) {
        return null;
    }

    @Override
    public RequestEntityParamInfo getRequestEntityParamInfo(Method method) {

        // A null method is rejected with IllegalArgumentException.
        if (null == method) {
            throw new IllegalArgumentException();
        }

        RequestEntityParamInfo paramInfo = null;
        // Only POST and PUT describe a body: a single indiscerptible "highlightTargets" field of
        // type List. Every other method gets null.
        if (method.equals(Method.POST) || method.equals(Method.PUT)) {
            paramInfo = new RequestEntityParamInfo();
            Map<String, Class> paramsClass = new HashMap<String, Class>();
            paramsClass.put("highlightTargets", List.class);

            paramInfo.indiscerptible = true;
            paramInfo.fieldMapping = paramsClass;

        }
        return paramInfo;
    }
}
