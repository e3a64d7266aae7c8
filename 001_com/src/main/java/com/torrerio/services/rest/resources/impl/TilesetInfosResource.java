/*
 * Restlet resource that answers POST with tileset metadata for the tile source described in the
 * body. Metadata is returned only when isGetRequest is true. Without a tilesetIdentifier it opens
 * the source through the shared container, can refresh it, and returns all of its tilesets. With
 * an identifier it reads that one tileset through a TilesetGetter and returns a one-element array.
 * Other POSTs return an empty PostResult.
 */
package com.torrerio.services.rest.resources.impl;

import com.torrerio.services.rest.PostResult;
import com.torrerio.services.tilesource.TileSource;
import com.torrerio.services.tilesource.TileSourceContainer;
import com.torrerio.services.tilesource.TileSourceInfo;
import com.torrerio.services.tilesource.Tileset;
import com.torrerio.services.tilesource.TilesetGetter;
import com.torrerio.services.tilesource.TilesetInfo;

import org.apache.commons.lang3.StringUtils;
import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;
import org.restlet.data.Form;

public class TilesetInfosResource extends ManagerResourceBase {
    private TileSourceContainer tileSourceContainer;

    public TilesetInfosResource(Context context, Request request, Response response) {
        super(context, request, response);
        // GET is not listed among the supported operations, although getResourceContent returns
        // the tile master's jobs.
        setSupportedOperations(util.supportedOperations("POST", "HEAD"));
        tileSourceContainer = util.getTileSourceContainer();
    }

    @Override
    public final Object getResourceContent() {
        return util.getTileMaster()
                .getTileJobs();
    }

    @Override
    public PostResult createChild(Object child) {
        Form form = this.getQuery();
        String isGetRequestStr = form.getValues("isGetRequest");
        // A missing refresh parameter gives false, because Boolean.valueOf returns false for null.
        Boolean refresh = Boolean.valueOf(form.getValues("refresh"));
        PostResult result = new PostResult();
        // isNoneBlank with one argument is true for any non-blank value, and parseBoolean accepts
        // only "true" in any case, so "yes" or "1" skip the lookup.
        if (StringUtils.isNoneBlank(isGetRequestStr) && Boolean.parseBoolean(isGetRequestStr)) {
            TileSourceInfo info = (TileSourceInfo) child;

            String tilesetId = this.getQuery().getValues("tilesetIdentifier");
            if (!StringUtils.isNoneBlank(tilesetId)) {

                TileSource tileSource = null;
                try {
                    // The source is obtained with this resource as holder, and the finally block
                    // hands it back to the container even if reading metadata throws.
                    tileSource = tileSourceContainer.get(info, this);
                    // When the source is not connected, childContent stays null and an empty
                    // result is returned.
                    if (tileSource.isConnected()) {
                        // isConntected表明存储已建立，进一步获取元信息
                        if (refresh) {
                            tileSource.refresh();
                        }
                        // The URL parameters are passed on so the tileset info is built with the
                        // request's parameters.
                        result.childContent = util.getTilesetInfo(tileSource.getTilesets(), getURLParameter());
                    }
                } finally {
                    tileSourceContainer.remove(tileSource, this);
                }
                return result;
            } else {
                // This path reads only the requested tileset, and the finally block always
                // disposes of the getter.
                TilesetGetter getter = new TilesetGetter(info);
                try {
                    Tileset tileset = getter.getTileset(tilesetId);
                    // An unknown identifier leaves childContent null.
                    if (tileset != null) {
                        TilesetInfo tilesetInfo = new TilesetInfo(tileset.getName(), tileset.getMetaData(), tileset.getVersions());
                        TilesetInfo[] tilesetInfos = new TilesetInfo[1];
                        tilesetInfos[0] = tilesetInfo;
                        result.childContent = tilesetInfos;
                    }
                } finally {
                    getter.dispose();
                }
            }
        }
        // Reached when isGetRequest is not true, or after the single-tileset branch.
        return result;
    }

    @Override
    public Object getRequestEntityObject() {
        return util.getRequestEntityObject(this, TileSourceInfo.class);
    }

    /**
     * No validation is done; any TileSourceInfo the entity parser yields is accepted.
     */
    public void checkRequestEntityObjectValid(Object entityObj) {
    }
}
