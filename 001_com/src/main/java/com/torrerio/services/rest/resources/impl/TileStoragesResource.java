/*
 * Serves the list of tile storage settings over REST: GET returns the configured storages whose
 * tile source type is FastDFS, OTS, MongoDB or UserDefined, and POST validates a new storage
 * setting and adds it to the configuration. The list is built once in the constructor and is used
 * both as the resource content and for the template variables. For the template, each listed
 * storage's tile source is briefly taken from the shared container to test its connection, map
 * names are gathered for each component, and user-defined source info is serialized as JSON.
 */
package com.torrerio.services.rest.resources.impl;

import com.torrerio.server.config.ComponentSetting;
import com.torrerio.server.config.StorageSetting;
import com.torrerio.services.rest.HttpException;
import com.torrerio.services.rest.PostResult;
import com.torrerio.services.rest.management.util.ManagementUtil;
import com.torrerio.services.rest.util.JsonConverter;
import com.torrerio.services.tilesource.TileSource;
import com.torrerio.services.tilesource.TileSourceContainer;
import com.torrerio.services.tilesource.TileSourceType;
import com.torrerio.services.util.ResourceManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.ArrayUtils;
import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;
import org.restlet.data.Status;

/**
 * 资源器, 切片存储列表
 *
 */
public class TileStoragesResource extends ManagerResourceBase {
    /**
     * Copies of the filtered storage settings, filled by buildBaseVariableMap; both the GET
     * content and the connection checks iterate this list.
     */
    private List<StorageSetting> storageSettings;
    private TileSourceContainer tileSourceContainer;
    private ResourceManager resourceManager = ManagementResourceUtil
            .getResourceManager();

    /**
     * Allows GET, POST and HEAD, and fetches the tile source container before building the storage
     * list, which getCustomVariableMap later reads.
     */
    public TileStoragesResource(Context context, Request request,
                                Response response) {
        super(context, request, response);
        setSupportedOperations(this.util.supportedOperations("GET", "POST",
                "HEAD"));
        tileSourceContainer = this.util.getTileSourceContainer();
        buildBaseVariableMap();

    }

    /**
     * Builds the storage list from the server configuration; the local variable shadows the field
     * and holds the unfiltered configured list.
     */
    private void buildBaseVariableMap() {
        List<StorageSetting> storageSettings = null;
        storageSettings = util.getServerConfiguration().getStorageSettings();
        this.storageSettings = new ArrayList<StorageSetting>();
        TileSourceType[] types = {TileSourceType.FastDFS,
                TileSourceType.OTS, TileSourceType.MongoDB,
                TileSourceType.UserDefined};
        for (StorageSetting storage : storageSettings) {
            // A setting with no tileSourceInfo is dropped, as is any type outside the four above;
            // for example an OTS entry is kept and a Hazelcast one is not.
            if (storage.tileSourceInfo != null && ArrayUtils.contains(types, storage.tileSourceInfo.getType())) {
                // Adds a new StorageSetting made from the configured one rather than the
                // configured object itself.
                this.storageSettings.add(new StorageSetting(storage));
            }
        }
    }

    @Override
    public final Object getResourceContent() {
        return this.storageSettings;
    }

    @Override
    public Map<String, Object> getCustomVariableMap() {
        // 获取所有可用的component设置信息
        List<ComponentSetting> componentSettings = util.getServerConfiguration()
                .listComponentSettings();

        // 获取所有component
        Map<String, Object> components = new ManagementRestUtil(getRestContext())
                .getServerManager().getAllComponents();

        // Maps each component name to the map names ManagementUtil reports for the component's
        // type; a name with no entry in components passes a null component.
        Map<String, List<String>> allComponentConcernedResources = new HashMap<String, List<String>>();
        for (ComponentSetting cs : componentSettings) {
            Object component = components.get(cs.name);
            List<String> mapNames = ManagementUtil
                    .getMapNames(cs.type, component);

            allComponentConcernedResources.put(cs.name, mapNames);
        }

        // Starts from the base class's variables and adds three entries at the end.
        Map<String, Object> variableMap = super.getCustomVariableMap();
        Map<String, Boolean> connectstats = new HashMap<String, Boolean>();
        for (StorageSetting s : storageSettings) {
            // Each tile source is obtained with this resource as the holder and handed back in the
            // finally block, so the container gets it back even when isConnected throws.
            TileSource tileSource = tileSourceContainer.get(s.id, this);
            try {
                boolean isConnected = tileSource.isConnected();
                connectstats.put(s.id, isConnected);
            } finally {
                tileSourceContainer.remove(tileSource, this);
            }
        }
        Map<String, String> userDefinedJson = new HashMap<String, String>();
        for (StorageSetting storageSetting : storageSettings) {
            // Only UserDefined storages that have an id get an entry, keyed by id and holding the
            // JSON of their tileSourceInfo.
            if (storageSetting.tileSourceInfo != null && storageSetting.tileSourceInfo.getType() == TileSourceType.UserDefined && storageSetting.id != null) {
                userDefinedJson.put(storageSetting.id, JsonConverter.toJson(storageSetting.tileSourceInfo));
            }
        }

        // connectstats is put as a map from id to connection flag, while mapNames and
        // userDefinedInfos are put as JSON strings.
        variableMap.put("connectstats", connectstats);
        variableMap.put("mapNames", JsonConverter.toJson(allComponentConcernedResources));
        variableMap.put("userDefinedInfos", JsonConverter.toJson(userDefinedJson));
        return variableMap;
    }

    /**
     * Rejects the request entity with 400 Bad Request and a localized message, checked in this
     * order: missing or empty id, then missing tileSourceInfo, then an id not matching the
     * pattern.
     */
    public void checkRequestEntityObjectValid(Object requestEntity) {

        StorageSetting storageSetting = (StorageSetting) requestEntity;
        if (storageSetting.id == null || storageSetting.id.length() <= 0) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
                    resourceManager
                            .getMessage("TileStoragesResource.checkRequestEntityObjectValid.StorageSetting.id.null"));
        }
        //不能以_,数字,空格、TAB开头
        if (storageSetting.tileSourceInfo == null) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
                    resourceManager
                            .getMessage("TileStoragesResource.checkRequestEntityObjectValid.StorageSetting.tileSourceInfo.null"));
        } else if (!storageSetting.id.matches("^[a-zA-Z][\\w]*[\\w&&[^_]]*$")){
            // The pattern requires the id to start with an ASCII letter followed only by word
            // characters, so "store1" passes while "1store", "_store" or "my store" fail; the null
            // check above runs first, so matches is never called on a null id.
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
                    resourceManager
                            .getMessage("TileStoragesResource.checkRequestEntityObjectValid.StorageSetting.id.fail"));
        }
    }

    @Override
    public Object getRequestEntityObject() {
        return getRequestEntityObject(StorageSetting.class);
    }

    /**
     * Stores the posted setting in the configuration and reports its id as the child id, with the
     * child URL formed as the remaining URL plus "/" plus the id, e.g. ending in "/store1" for id
     * store1.
     */
    @Override
    public PostResult createChild(Object requestBusinessRepresentation) {
        StorageSetting storageSetting = (StorageSetting) requestBusinessRepresentation;
        util.getConfiguration().addStorageSetting(storageSetting);

        PostResult result = new PostResult();
        result.childID = storageSetting.id;
        result.childUrl = getRemainingURL() + "/" + storageSetting.id;
        return result;
    }
}
