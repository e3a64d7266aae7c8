/*
 * Describes one map as a TMS tile map document in XML. getResourceContent reads the map content
 * for the request's coordinate system and fills a TMSTileMap with the title, the description and a
 * fixed bounding box. It also sets the lower-left corner of the map bounds as the origin and the
 * default viewer's tile size. It then adds one tile set per zoom level and encodes the result.
 */
package com.torrerio.services.rest.resources.impl;

import com.torrerio.services.components.MapException;
import com.torrerio.services.components.commontypes.MapParameter;
import com.torrerio.services.components.commontypes.PrjCoordSys;
import com.torrerio.services.components.commontypes.Rectangle2D;
import com.torrerio.services.components.commontypes.TMSMetaData;
import com.torrerio.services.components.commontypes.TMSTileFormat;
import com.torrerio.services.components.commontypes.TMSTileMap;
import com.torrerio.services.components.commontypes.TMSTileSet;
import com.torrerio.services.components.commontypes.TMSTileSets;
import com.torrerio.services.rest.HttpException;
import com.torrerio.services.rest.commontypes.MapContent;
import com.torrerio.services.rest.encoders.TMSTileMapXMLEncoder;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.ArrayUtils;
import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;
import org.restlet.data.MediaType;
import org.restlet.data.Status;

/**
 * 遵循TMS规范约定输出地图资源。
 */
public class TMSMapResource extends ThirdPartyMapResourceBase {
    /**
     * Number of tile sets listed when the map defines no visible scales.
     */
    private static final int defaultTileSetCount = 20;

    /**
     * 构造函数
     * 
     * @param context
     *            上下文
     * @param request
     *            请求
     * @param response
     *            响应
     */
    public TMSMapResource(Context context, Request request, Response response) {
        super(context, request, response);
    }

    @Override
    public Object getResourceContent() {
        PrjCoordSys request = mappingUtil.getRequestPrjcoordSys();
        MapContent content = mappingUtil.getMapContent(mapName, request);

        TMSTileMap map = new TMSTileMap();
        // The parent reference of this resource's URL is given as the tile map service address.
        map.tilemapService = getRequest().getResourceRef().getParentRef()
                .toString();
        map.title = content.name;
        map.mapAbstract = content.description;
        map.metaData = new TMSMetaData("TC211", "text/xml", "http://www.org");
        map.boundingBox = new Rectangle2D(-20037508.34, -20037508.34, 20037508.34, 20037508.34);
        map.origin = content.bounds.leftBottom;
        MapParameter parameter = null;
        // A MapException while reading the default map parameters becomes 500 Internal Server
        // Error.
        try {
            parameter = mappingUtil.getMapComponent(content.name)
                    .getDefaultMapParameter(mapName);
        } catch (MapException e) {
            throw new HttpException(Status.SERVER_ERROR_INTERNAL, e.getMessage(), e);
        }
        // Tile width and height follow the default viewer, while the format is always PNG.
        map.tileFormat = new TMSTileFormat(parameter.viewer.getWidth(),
                parameter.viewer.getHeight(), "image/png", "png");

        List<TMSTileSet> tileSets = new ArrayList<TMSTileSet>();
        // One level per visible scale, so a map with 12 visible scales lists levels 0 to 11, and a
        // map with none lists 0 to 19.
        int tileSetCount = ArrayUtils.isEmpty(parameter.visibleScales)
                ? defaultTileSetCount : parameter.visibleScales.length;
        for (int i = 0; i < tileSetCount; i++) {
            // Each set's address is this resource's URL followed by a slash and the level number.
            String href = getRequest().getResourceRef().toString() + "/" + i;
            // Each level halves the previous one: level 0 is 78271.516953125 and level 3 is
            // 78271.516953125 / 8 = 9783.939619140625.
            double resolution = 78271.516953125 / Math.pow(2, i);
            tileSets.add(new TMSTileSet(href, resolution, i));
        }
        map.tileSets = new TMSTileSets(tileSets);

        return new TMSTileMapXMLEncoder().encode(map);
    }

    @Override
    protected MediaType getMediaType() {
        return MediaType.APPLICATION_XML;
    }

}
