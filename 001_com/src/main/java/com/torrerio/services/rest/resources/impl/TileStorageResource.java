/*
 * Exposes one tile storage named by the storageID path attribute. GET and HEAD return its info
 * from the tile source container, and DELETE removes its setting from the server configuration.
 * Template pages receive its tile source info as JSON.
 */
package com.torrerio.services.rest.resources.impl;

import com.torrerio.services.rest.util.JsonConverter;
import com.torrerio.services.tilesource.TileSourceContainer;
import com.torrerio.services.tilesource.TileSourceInfo;

import java.util.Map;

import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;

public class TileStorageResource extends ManagerResourceBase {

    private TileSourceContainer tileSourceContainer;

    public TileStorageResource(Context context, Request request, Response response) {
        super(context, request, response);
        setSupportedOperations(util.supportedOperations("DELETE", "GET", "HEAD"));
        this.tileSourceContainer = util.getTileSourceContainer();
    }

    @Override
    public final Object getResourceContent() {
        String storageId = getStorageID();
        return util.getTileStorageInfo(tileSourceContainer, storageId, this);
    }

    @Override
    public void doDelete() {
        String sid = getStorageID();
        // The configuration removes the setting and closes the storage in tileSourceContainer.
        util.getConfiguration().removeStorageSetting(sid);
    }

    /**
     * Cuts the ID at the first dot so a format suffix is dropped: mystore.json gives mystore, and
     * a.b.json gives a. The storageID attribute must be present.
     */
    @Override
    protected String getStorageID() {
        String sid = (String) getRequest().getAttributes().get("storageID");
        // 去掉扩展名部分
        int index = sid.indexOf('.');
        if (index != -1) {
            sid = sid.substring(0, index);
        }
        return sid;
    }

    @Override
    public Map<String, Object> getCustomVariableMap() {
        // The container is queried with the stripped ID, so a suffix in the URL does not change
        // which storage is found.
        TileSourceInfo t = this.tileSourceContainer.getTileSourceInfo(getStorageID());
        Map m = super.getCustomVariableMap();
        m.put("tileSourceInfo", JsonConverter.toJson(t));
        return m;
    }

}
