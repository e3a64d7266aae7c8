/*
 * Static helpers for a REST facade over a map service: they flatten a layer tree into numbered
 * layer infos, derive tile and level-of-detail settings from a map parameter, convert between
 * scale and resolution, parse string arrays and send HTTP requests. Layer ids are never stored;
 * getLayerInfos recomputes them with a depth-first walk on each call. The name, parent and
 * sub-layer lookups all go through that walk, so they agree with one another. Requests go through
 * executeRequest, which uses buildRequestUrl to append the token and adds the referer header from
 * the optional security parameter.
 */
package com.torrerio.services.agsrest.util;

import com.torrerio.services.agsrest.commontypes.ArcGISLayerInfo;
import com.torrerio.services.agsrest.commontypes.SecurityParameter;
import com.torrerio.services.components.commontypes.ArcGISSpatialReference;
import com.torrerio.services.components.commontypes.ArcGISTileInfo;
import com.torrerio.services.components.commontypes.LODInfo;
import com.torrerio.services.components.commontypes.Layer;
import com.torrerio.services.components.commontypes.LayerCollection;
import com.torrerio.services.components.commontypes.MapParameter;
import com.torrerio.services.components.commontypes.Point2D;
import com.torrerio.services.components.commontypes.UGCLayer;
import com.torrerio.services.components.commontypes.UGCLayerType;
import com.torrerio.services.components.commontypes.Unit;
import com.torrerio.services.util.TileTool;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import javax.ws.rs.client.Client;
import javax.ws.rs.client.Entity;
import javax.ws.rs.client.Invocation;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;

/**
 * @ClassName ArcGISUtils
 * @Description 一些统一的工具方法。
 */
public class ArcGISUtils {

    /**
     * 默认的UTF-8
     */
    private static final String UTF8_ENCODING = "utf-8";

    /**
     * 获取图层列表。例如：subLayer 和 parentLayerId字段。
     * <p>
     *
     * @param rootLayers 根节点图层
     * @param queryableOnly 只获取可查询图层，true表示只获取可查询图层
     * @return 图层列表
     */
    public static ArcGISLayerInfo[] getLayerInfos(List<Layer> rootLayers, boolean queryableOnly) {
        // Every root is walked with a parent id of -1, so numbering restarts at 0 under each root.
        // The root layers themselves are not listed, only their descendants.
        List<ArcGISLayerInfo> layerInfoList = new ArrayList<>();
        for (Layer rootLayer : rootLayers) {
            collectLayerInfos(layerInfoList, rootLayer, -1, queryableOnly);
        }
        return layerInfoList.toArray(new ArcGISLayerInfo[layerInfoList.size()]);
    }

    public static ArcGISTileInfo getTileInfo(MapParameter mapParameter, ArcGISSpatialReference sr) {
        // Resolution is map units per pixel: the view bounds width divided by the viewer width in
        // pixels, e.g. 2000 units over 1000 pixels gives 2. The dpi then follows from this
        // resolution and the current scale.
        double resolution = mapParameter.viewBounds.width() / mapParameter.viewer.getWidth();
        double dpi = TileTool.getDpiByScaleAndResolution(mapParameter.scale, resolution, mapParameter.prjCoordSys.coordUnit);
        double[] scales = mapParameter.visibleScales;
        // Tiles take the viewer's pixel size, and the tiling origin is the top-left corner of the
        // full map bounds.
        int tileWidth = mapParameter.viewer.getWidth();
        int tileHeight = mapParameter.viewer.getHeight();
        // One level of detail is built per visible scale, in the order given.
        LODInfo[] lods = buildLodInfos(scales, dpi, mapParameter.coordUnit);
        Point2D origin = new Point2D(mapParameter.bounds.getLeft(), mapParameter.bounds.getTop());
        return new ArcGISTileInfo(tileWidth, tileHeight, dpi, origin, sr, lods);
    }

    /**
     * 根据图层id得到图层名称
     *
     * @param rootLayers 根节点图层
     * @param layerId    图层id
     * @param queryableOnly 只获取可查询图层，true表示只获取可查询图层
     * @return String 图层名称
     */
    public static String getLayerNameByID(List<Layer> rootLayers, int layerId, boolean queryableOnly) {
        // Ids are numbered from 0, so a negative id can never match and returns null without
        // walking the tree.
        if (layerId < 0) {
            return null;
        }

        // The whole tree is renumbered on every call. With queryableOnly set, filtered-out layers
        // still use up their numbers, so the remaining ids are the same as when no filter is
        // applied.
        for (ArcGISLayerInfo info : getLayerInfos(rootLayers, queryableOnly)) {
            if (info.id == layerId) {
                return info.name;
            }
        }
        return null;
    }

    /**
     * 获取父图层的id
     *
     * @param rootLayers 根节点图层
     * @param layerId    图层id
     * @return int 父图层id。如果没有则返回-1
     */
    public static int getParentLayerID(List<Layer> rootLayers, int layerId) {
        // A negative id never matches, so -1 is returned straight away.
        if (layerId < 0) {
            return -1;
        }

        // Filtering is off here, so every layer can be found whether or not it is queryable.
        // Direct children of a root report -1.
        for (ArcGISLayerInfo info : getLayerInfos(rootLayers, false)) {
            if (info.id == layerId) {
                return info.parentLayerId;
            }
        }
        return -1;
    }

    /**
     * 获取子图层的id数组
     *
     * @param rootLayers 根节点图层
     * @param parentLayerId    父图层id
     * @return int[] 子图层id数组。如果没有，则返回空数组
     */
    public static int[] getSubLayerIDs(List<Layer> rootLayers, int parentLayerId) {
        if (parentLayerId < 0) {
            return new int[0];
        }

        for (ArcGISLayerInfo info : getLayerInfos(rootLayers, false)) {
            if (info.id == parentLayerId) {
                // Returns the array stored in the layer info, which getSubLayerIdArray built. A
                // layer without children yields an empty array.
                return info.subLayerIds;
            }
        }
        return new int[0];
    }

    /**
     * 获取相应比例尺下的分辨率
     *
     * @param scale      比例尺
     * @param defaultScale 默认比例尺
     * @param defaultResolution 默认分辨率
     * @return 分辨率
     */
    public static double getResolution(double scale, double defaultScale, double defaultResolution) {
        // Resolution is inversely proportional to scale. With default scale 1/1000 at resolution
        // 2, scale 1/2000 gives 2 * (1/1000) / (1/2000) = 4. A zero scale divides by zero and
        // gives a non-finite double.
        return defaultResolution * defaultScale / scale;
    }

    /**
     * 获取相应分辨率下的比例尺
     *
     * @param resolution        分辨率
     * @param defaultScale      默认比例尺
     * @param defaultResolution 默认分辨率
     * @return 比例尺
     */
    public static double getScale(double resolution, double defaultScale, double defaultResolution) {
        // This is the inverse of getResolution: with the same defaults, resolution 4 gives
        // (1/1000) * 2 / 4 = 1/2000.
        return defaultScale * defaultResolution / resolution;
    }

    public static double scaleDenominator(double scale) {
        // Turns a fractional scale into its denominator, e.g. 0.0005 becomes 2000. Zero maps to 0
        // instead of infinity.
        return scale == 0 ? 0 : 1 / scale;
    }

    /**
     * 字符串数组转化成int数组
     *
     * @param stringIDs 字符串数组，不允许为null
     * @return int 数组，其元素将从 stringIDs 按顺序转化而来
     */
    public static int[] stringArrayToIntArray(String[] stringIDs) {
        int[] results = new int[stringIDs.length];
        for (int i = 0; i < stringIDs.length; i++) {
            // Integer.parseInt throws NumberFormatException on any non-integer entry, null
            // included, so one bad id fails the whole conversion.
            results[i] = Integer.parseInt(stringIDs[i]);
        }

        return results;
    }

    /**
     * 字符串数组转换成double数组
     *
     * @param stringValues 字符串数组，不允许为null
     * @return double 数组
     */
    public static double[] stringArrayToDoubleArray(String[] stringValues) {
        double[] datas = new double[stringValues.length];

        for (int i = 0; i < datas.length; i++) {
            datas[i] = NumberUtils.toDouble(stringValues[i]);
        }

        return datas;
    }

    public static boolean isLayerQueryable(Layer layer) {
        // Layers of this subtype are judged only by their type, VECTOR or THEME, and their
        // queryable flag is ignored. All other layers use the flag.
        if (layer instanceof UGCLayer) {
            UGCLayerType type = ((UGCLayer) layer).ugcLayerType;
            return UGCLayerType.VECTOR.equals(type) || UGCLayerType.THEME.equals(type);
        }

        return layer.queryable;
    }

    public static String encodeURLWithUTF8(String str) {
        try {
            // URLEncoder uses form encoding, so spaces become '+' and '=' becomes '%3D'. If the
            // charset is unsupported, the string is returned unencoded.
            return URLEncoder.encode(str, UTF8_ENCODING);
        } catch (UnsupportedEncodingException e) {
            return str;
        }
    }

    public static String executeRequest(Client client, ArcGISRequestParamter paramter) {
        // The token goes into the URL. The content type is always declared as form-encoded UTF-8,
        // even when no body is sent.
        Invocation.Builder requestBuilder = client.target(buildRequestUrl(paramter)).request()
                .header(HttpHeaders.CONTENT_TYPE, MediaType.APPLICATION_FORM_URLENCODED + "; charset=UTF-8");
        if (paramter.securityInfo != null && StringUtils.isNotBlank(paramter.securityInfo.httpReferer)) {
            requestBuilder.header("REFERER", paramter.securityInfo.httpReferer);
        }
        Response response;
        // A blank entity sends the request without a body, as for GET. Otherwise the entity is
        // sent as a form-encoded body.
        if (StringUtils.isBlank(paramter.entity)) {
            response = requestBuilder.method(paramter.method);
        } else {
            response = requestBuilder.method(paramter.method,
                                             Entity.entity(paramter.entity, MediaType.APPLICATION_FORM_URLENCODED));
        }
        // A null response becomes an empty string. A JSON parser handed that string then fails to
        // parse instead of receiving null.
        if (response == null) {
            return "";
        }
        // The body is read as text whatever the HTTP status, so error replies from the server
        // reach the caller as content.
        return response.readEntity(String.class);
    }

    private static String buildRequestUrl(ArcGISRequestParamter paramter) {
        // The URL is trimmed so that the endsWith check below sees its real last character.
        String url = paramter.url.trim();

        if (paramter.securityInfo != null && StringUtils.isNotBlank(paramter.securityInfo.token)) {
            // The separator depends on the URL: 'layer/query' and 'layer/query?' both become
            // 'layer/query?token=T', while 'layer/query?f=json' becomes
            // 'layer/query?f=json&token=T'.
            if (!url.contains("?")) {
                url = url + "?token=" + paramter.securityInfo.token;
            } else if (url.endsWith("?")) {
                url = url + "token=" + paramter.securityInfo.token;
            } else {
                url = url + "&token=" + paramter.securityInfo.token;
            }
        }
        return url;
    }

    private static void collectLayerInfos(List<ArcGISLayerInfo> layerInfoList, Layer layer, int parentLayerId, boolean queryableOnly) {
        // Children get preorder ids starting one past the parent's id. Example: a root with A
        // (children A1, A2) and B numbers A=0, A1=1, A2=2, B=3. A's parent is -1 and A1's parent
        // is 0.
        int newLayerId = parentLayerId + 1;
        LayerCollection subLayers = layer.subLayers;
        for (int i = 0; i < subLayers.size(); i++) {
            Layer subLayer = subLayers.get(i);
            ArcGISLayerInfo info = new ArcGISLayerInfo(subLayer, newLayerId);
            info.parentLayerId = parentLayerId;
            info.subLayerIds = getSubLayerIdArray(subLayer, newLayerId);

            // Filtering only decides whether this info is listed. Recursion and numbering go on
            // regardless, so a non-queryable group still has its queryable children listed under
            // the same ids.
            if (!(queryableOnly && !isLayerQueryable(subLayer))) {
                layerInfoList.add(info);
            }

            collectLayerInfos(layerInfoList, subLayer, newLayerId, queryableOnly);
            // Skips past the ids used by this child's subtree: after A with two descendants, the
            // next sibling gets 0 + 2 + 1 = 3.
            newLayerId += countDescendantLayers(subLayer) + 1;
        }
    }

    /**
     * Steps through child ids the same way collectLayerInfos does, so subLayerIds match the ids
     * assigned there. For A at id 0 it gives [1, 2].
     */
    private static int[] getSubLayerIdArray(Layer layer, int currentLayerId) {
        LayerCollection subLayers = layer.subLayers;
        int[] subLayerIdArray = new int[subLayers.size()];
        int newLayerId = currentLayerId + 1;
        for (int i = 0; i < subLayers.size(); i++) {
            subLayerIdArray[i] = newLayerId;
            newLayerId += countDescendantLayers(subLayers.get(i)) + 1;
        }
        return subLayerIdArray;
    }

    /**
     * Counts every layer below this one at all depths, not including the layer itself. A leaf
     * gives 0, and A with two leaf children gives 2.
     */
    private static int countDescendantLayers(Layer layer) {
        int count = 0;
        LayerCollection subLayers = layer.subLayers;
        count += subLayers.size();
        for (int i = 0; i < subLayers.size(); i++) {
            count += countDescendantLayers(subLayers.get(i));
        }
        return count;
    }

    private static LODInfo[] buildLodInfos(double[] scales, double dpi, Unit unit) {
        LODInfo[] result = new LODInfo[scales.length];
        for (int i = 0; i < scales.length; i++) {
            LODInfo info = new LODInfo();
            // Levels are numbered by array position. The stored scale is the denominator (0.0005
            // is stored as 2000), while the resolution is computed from the raw scale and the dpi.
            info.level = i;
            info.scale = scaleDenominator(scales[i]);
            info.resolution = TileTool.scaleToGroundResolution(scales[i], dpi);
            result[i] = info;
        }
        return result;
    }


    /**
     * Holds the settings of one HTTP call for executeRequest, which reads the public fields
     * directly.
     */
    public static class ArcGISRequestParamter {
        public String url;
        public String method;
        public String entity;
        public SecurityParameter securityInfo;

        /**
         * Defaults to GET with a null entity, which executeRequest sends without a body.
         */
        public ArcGISRequestParamter(String url, SecurityParameter securityInfo) {
            this.url = url;
            this.method = "GET";
            this.securityInfo = securityInfo;
        }

        public ArcGISRequestParamter(String url, String method, String entity, SecurityParameter securityInfo) {
            this.url = url;
            this.method = method;
            this.entity = entity;
            this.securityInfo = securityInfo;
        }
    }
}
