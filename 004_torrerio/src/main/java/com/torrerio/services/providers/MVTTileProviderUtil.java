/*
 * Rewrites the query string of a tile URL template for a chosen tile addressing format: it drops
 * the first viewBounds parameter and appends the placeholders that format expects.
 */
package com.torrerio.services.providers;

import com.google.common.collect.Lists;
import com.torrerio.services.components.commontypes.TileOutputType;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

final class MVTTileProviderUtil {

    public static String replaceTileJson(String tiles, TileOutputType format) {

        if (StringUtils.isBlank(tiles)) {
            return null;
        }

        // StringUtils.split treats '?' as a separator and drops empty parts, so a URL with no
        // query, or with an empty one, comes back unchanged.
        String[] split = StringUtils.split(tiles, "?");
        if (split.length < 2) {
            return tiles;
        }

        String[] search = StringUtils.split(split[1], "&");

        List<String> params = Lists.newArrayList(search);

        for (String param : params) {
            if (param.startsWith("viewBounds")) {
                params.remove(param);
                break;
            }
        }

        // Example: with ZXY, 'h/t.mvt?a=1&viewBounds=v' becomes 'h/t.mvt?a=1&x={x}&y={y}&z={z}'.
        switch (format) {
            case ZXY:
                params.add("x={x}");
                params.add("y={y}");
                params.add("z={z}");
                break;
            case ScaleXY:
                params.add("x={x}");
                params.add("y={y}");
                params.add("scale={scale}");
                params.add("origin={origin}");
                break;
            case ViewBounds:
                params.add("viewBounds={bbox-epsg-3857}");
                break;
            default:
                break;
        }

        String param = StringUtils.join(params.toArray(search), "&");

        return StringUtils.join(new String[]{split[0], "?", param});
    }
}
