/*
 * Builds the per-layer pixel expansion settings used when vector tiles are requested for a map,
 * and turns them into VectorTileLayer requests. getDefaultExpands writes a settings string that
 * lists every top-level layer index and gives each text sublayer a fixed expansion.
 * getVectorLayers reads such a string back through parseExpand, first at layer depth and then
 * inside that layer's sublayer list. Where no pixels are given, it falls back to
 * getDefaultExpandPixels, which sizes the expansion from the point marker size or the line width,
 * converted from millimetres through calDPI. The other helpers look up layers by name, compute
 * symbol drawing points and turn symbol info into JSON and back.
 */
package com.torrerio.services.util;

import com.alibaba.fastjson.JSON;
import com.torrerio.services.components.commontypes.DatasetType;
import com.torrerio.services.components.commontypes.ImageOutputOption;
import com.torrerio.services.components.commontypes.Layer;
import com.torrerio.services.components.commontypes.MapParameter;
import com.torrerio.services.components.commontypes.Point2D;
import com.torrerio.services.components.commontypes.ResourceParameter;
import com.torrerio.services.components.commontypes.ResourceType;
import com.torrerio.services.components.commontypes.UGCLayer;
import com.torrerio.services.components.commontypes.UGCMapLayer;
import com.torrerio.services.components.commontypes.UGCVectorLayer;
import com.torrerio.services.components.commontypes.Unit;
import com.torrerio.services.components.commontypes.VectorTileLayer;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * 矢量瓦片相关的工具方法
 */
public class VectorTileUtil {
    /**
     * The %d is replaced by a top-level layer index. Group 2 captures an optional _pixels suffix,
     * and group 3 captures the sublayer list up to the comma before the next "index:" entry.
     * matches() needs the whole string, so the trailing .*? takes the rest.
     */
    private static final String LAYER_EXPAND_PATTERN = ".*?(%d(_[0-9]+)?:(.*?)),[^,:]*:.*?";
    /**
     * Appended to the settings so that the last layer entry is also followed by a comma and a
     * colon, which the pattern above needs in order to close group 3.
     */
    private static final String LAYER_SEPARATOR = ",:";
    /**
     * Every generated VectorTileLayer gets this single search field.
     */
    private static final String DEFAULT_SEARCH_FIELD = "Name";

    /**
     * 计算一幅地图默认的矢量瓦片要素外扩像素设置
     * <p>
     * 注记子图层的外扩像素为默认值{@code textExpandPixels}，其它类型要素的外扩像素依据其样式尺寸决定。
     * </p>
     * <p>
     * 地图外扩设置的语法规则是<br>
     * {@code [layerIdx][_expandPxl]:[included sublayerIdxes]}<br>
     * 其中layerIdx为图层序号，依据地图中图层地顺序从0开始编号；expandPxl表示外扩像素，如果不指定则使用图层该要素默认外扩;
     * included sublayerIdxes已子图层序为依据，其中包含的序号表示该子图层的要素将被包括到对应的查询图层中。<br>
     * 在每个图层的设置中，支持对子图层的外扩设置。<br>
     * {@code [layerIdx][_expandPxl]:[included sublayerIdxes], [sublayerIdx][_expandPxl]:[included sublayerIdxes], [sublayerIdx][_expandPxl]:[included sublayerIdxes]}
     * </p>
     * @param mapParam 地图参数
     * @param textExpandPixels 注记的默认外扩像素
     * @return 外扩设置
     */
    public static String getDefaultExpands(MapParameter mapParam, int textExpandPixels) {
        StringBuilder buffer = new StringBuilder();
        for (int i = 0; i < mapParam.layers.size(); i++) {
            // Every layer index is written even when the layer has no text sublayers. For example,
            // two layers where sublayer 1 of layer 0 holds text, with textExpandPixels 4, give
            // "0:1_4,1:".
            buffer.append(String.format("%d:", i));
            Layer mapLayer = mapParam.layers.get(i);
            boolean hasBefore = false;
            for (int j = 0; j < mapLayer.subLayers.size(); j++) {
                Layer gsubLayer = mapLayer.subLayers.get(j);
                // Only vector sublayers holding text get an explicit entry; all other sublayers
                // fall back to the style-based default in getVectorLayers.
                if (gsubLayer instanceof UGCVectorLayer && ((UGCVectorLayer) gsubLayer).datasetInfo.type.equals(DatasetType.TEXT)) {

                    // Separates several text sublayers of one layer, as in "0:1_4,3_4"; no comma
                    // is written directly after the colon.
                    if (hasBefore) {
                        buffer.append(String.format(","));
                    }
                    hasBefore = true;
                    buffer.append(String.format("%d_%d", j, textExpandPixels));
                }
            }
            if (i < mapParam.layers.size() - 1) {
                buffer.append(String.format(","));
            }
        }

        return buffer.toString();
    }


    /**
     * 根据地图、其中的图层、要素的样式设置，注记字体信息，按照外扩规则，生成需要生成的矢量瓦片图层请求。
     * @param mapParam 地图参数
     * @param expands 外扩规则
     * @param textExpands 注记的默认外扩像素
     * @return 矢量瓦片图层
     */
    public static VectorTileLayer[] getVectorLayers(MapParameter mapParam, String expands, int textExpands) {
        List<VectorTileLayer> vectorLayers = new ArrayList<VectorTileLayer>();
        for (int i = 0; i < mapParam.layers.size(); i++) {
            Layer gmapLayer = mapParam.layers.get(i);
            // 地图层更外层
            LayerExpand ex = parseExpand(i, 0, expands, -1);

            // ex comes from the layer-level entry. Its expandPixel stays -1 unless the entry has a
            // suffix such as "0_6:". Its expression is null when the index is absent, and the
            // sublayer lookup then returns the layer value unchanged.
            for (int j = 0; j < gmapLayer.subLayers.size(); j++) {
                Layer gsubLayer = gmapLayer.subLayers.get(j);
                // 符合要求地图数据子图层上添加查询图层
                if (isSearchableLayer(gsubLayer)) {
                    // 找对应地ex
                    LayerExpand tempEx = parseExpand(j, ex.depth + 1, ex.expression, ex.expandPixel);
                    // The layer-level pixels are passed in as the default, so a sublayer inherits
                    // them unless it has its own suffix. With "0_6:2", sublayer 2 gets 6; with
                    // "0:2_3" it gets 3; with neither it stays -1.
                    int expandPixel = tempEx.expandPixel;
                    // 如果定义地外扩小于0，则按照要素样式决定外扩
                    if (expandPixel < 0) {
                        expandPixel = VectorTileUtil.getDefaultExpandPixels(mapParam, gsubLayer, textExpands);
                    }
                    VectorTileLayer layer = new VectorTileLayer();
                    layer.name = gsubLayer.name;
                    layer.expandPixels = expandPixel;
                    // Only UGCMapLayer sublayers supply a scale range; other layers leave the
                    // VectorTileLayer scales untouched.
                    if (gsubLayer instanceof UGCMapLayer) {
                        layer.minScale = ((UGCMapLayer) gsubLayer).minScale;
                        layer.maxScale = ((UGCMapLayer) gsubLayer).maxScale;
                    }
                    layer.searchFields = new String[] {DEFAULT_SEARCH_FIELD};
                    vectorLayers.add(layer);
                }
            }
        }

        return vectorLayers.toArray(new VectorTileLayer[vectorLayers.size()]);
    }


    /**
     * 获取地图中某个图层的默认外扩像素。<br>
     * 如果该图层为UGCVectorLayer类型图层，依据其样式中的设置，计算一个适当地外扩像素并返回，注记图层返回注记的默认外扩像素；
     * 如果该图层为普通类型，则返回2像素。返回值最小为2像素（注记图层除外）。
     * @param mapParam 地图参数
     * @param layer 图层
     * @param textExpandPixels 注记的默认外扩像素
     * @return 外扩像素
     */
    public static int getDefaultExpandPixels(MapParameter mapParam, Layer layer, int textExpandPixels) {
        int expandSize = 0;
        if (layer instanceof UGCVectorLayer) {
            UGCVectorLayer vecLayer = (UGCVectorLayer) layer;
            // Point layers expand by half the marker size: a 4 mm marker at 96 dpi gives 2 * 96 /
            // 25.4 = 7.56, which is rounded up to 8 pixels.
            if (vecLayer.datasetInfo.type.equals(DatasetType.POINT)) {
                expandSize = (int) Math.ceil(convertMmToPixels(mapParam, vecLayer.style.markerSize / 2.0));
            } else if (vecLayer.datasetInfo.type.equals(DatasetType.TEXT)) {
                // Text layers return here, so the 2-pixel floor below does not apply to them.
                return textExpandPixels;
            } else {
                // Any other vector type uses half the line width. A 0.1 mm line at 96 dpi gives
                // about 0.19; ceil makes it 1, and the floor below raises it to 2.
                expandSize = (int) Math.ceil(convertMmToPixels(mapParam, vecLayer.style.lineWidth / 2.0));
            }

        } else {
            expandSize = 2;
        }

        // 小于2，按2像素处理
        if (expandSize < 2) {
            expandSize = 2;
        }

        return expandSize;
    }

    /**
     * 获取给定的地图中某一图层的默认外扩设置。<br>
     * 如果不能找到该图层，则返回0
     * @param mapParam 地图参数
     * @param layerName 图层名称
     * @param textExpands 注记的默认外扩像素
     * @return 外扩像素
     */
    public static int getDefaultExpandPixels(MapParameter mapParam, String layerName, int textExpands) {
        Layer layer = findLayerByName(mapParam, layerName);

        if (null == layer) {
            return 0;
        }

        return getDefaultExpandPixels(mapParam, layer, textExpands);
    }


    //// below functions are utils used by functions above

    // 外扩设置类
    private static class LayerExpand {
        /**
         * 逻辑表达式
         */
        public String expression;
        /**
         * 外扩像素
         */
        public int expandPixel = -1;
        /**
         * 表达式深度，0：图层级别，1：子图层级别
         */
        public int depth;
    }

    /**
     * Walks the top-level layers in order and checks each layer's own name before its sublayers,
     * so the first match in that order is returned; gives null when nothing matches.
     */
    private static Layer findLayerByName(MapParameter mapParam, String name) {
        for (Layer gl : mapParam.layers) {
            if (gl.name.equals(name)) {
                return gl;
            }

            if (gl.subLayers == null) {
                continue;
            }

            Layer temp = gl.subLayers.get(name);
            if (temp != null) {
                return temp;
            }
        }

        return null;
    }

    /**
     * 地图参数对应的 dpi
     */
    public static double calDPI(MapParameter mapParam) {
        // 96 dpi is used when the map has no projected coordinate system. Otherwise the dpi is
        // derived from the map scale and the map units per pixel, which are the view bounds width
        // divided by the viewer width.
        double dpi = 96.0;
        if (mapParam.prjCoordSys != null) {
            Unit prjCoordUnit = mapParam.prjCoordSys.coordUnit;
            dpi = TileTool.getDpiByScaleAndResolution(mapParam.scale, mapParam.viewBounds.width() / mapParam.viewer.getWidth(), prjCoordUnit);
        }
        return dpi;
    }

    /**
     * 地图中给定名称的图层（顶层图层或子图层），名称为空时为地图的全部顶层图层；找不到的名称略过
     */
    public static List<Layer> getLayerByNames(String mapName, String[] layerNames, MapParameter mapParam) {
        List<Layer> layers = new ArrayList<Layer>();
        if (ArrayUtils.isEmpty(layerNames)) {
            layers.addAll(mapParam.layers);
            return layers;
        }
        for (String layerName : layerNames) {
            Layer layer = findLayerByName(mapParam, layerName);
            if (layer != null) {
                layers.add(layer);
            }
        }
        return layers;
    }

    // 毫米转换为像素
    private static double convertMmToPixels(MapParameter mapParam, double mms) {
        // Divides by 25.4 because dpi counts pixels per inch; calDPI is recomputed on each call.
        return calDPI(mapParam) * mms / 25.4;
    }

    private static boolean isSearchableLayer(Layer gsubLayer) {
        // A UGCLayer counts only when it is visible and holds point, text, line or region data;
        // any other layer uses its own queryable flag.
        boolean queryable = true;

        // 如果是udb数据服务，判断是否是要素图层
        if (gsubLayer instanceof UGCLayer) {
            UGCLayer udbLayer = (UGCLayer) gsubLayer;
            if (!ArrayUtils.contains(new DatasetType[] {DatasetType.POINT, DatasetType.TEXT, DatasetType.LINE, DatasetType.REGION}, udbLayer.datasetInfo.type)) {
                queryable = false;
            } else {
                if (!udbLayer.visible) {
                    queryable = false;
                }
            }
        } else {
            queryable = gsubLayer.queryable;
        }
        return queryable;
    }

    // 解析地图外扩设置，返回特定地样式设置
    private static LayerExpand parseExpand(int idx, int depth, String expand, int defaultExpandSize) {
        // Starts from the caller's depth and default pixels, so every early return below hands
        // back those default pixels with a null expression.
        LayerExpand ex = new LayerExpand();
        ex.depth = depth;
        ex.expandPixel = defaultExpandSize;

        if (StringUtils.isEmpty(expand)) {
            return ex;
        }

        // 图层层级
        if (depth == 0) {
            Pattern pattern = Pattern.compile(String.format(LAYER_EXPAND_PATTERN, idx));
            String s = expand + LAYER_SEPARATOR;
            Matcher matcher = pattern.matcher(s);

            if (!matcher.matches()) {
                return ex;
            }

            String aa = matcher.group(2);
            if (!StringUtils.isEmpty(aa)) {
                // Drops the leading underscore, so "_6" becomes 6.
                ex.expandPixel = Integer.parseInt(aa.substring(1));
            }

            // The sublayer list, for example "1_4" taken from "0:1_4,1:", becomes the expression
            // that is searched at depth 1.
            ex.expression = matcher.group(3);


        } else if (depth == 1) {
            // 子图层层级
            Pattern pattern = Pattern.compile(String.format(".*?,%d(_[0-9]+)?([^,]*),.*", idx));
            // The pattern needs a comma before the index. It matches inside the layer expression,
            // such as ":1_4,2_4" for ",2"; a comma is prepended so the first entry matches too.
            String s = "," + expand + ",:";
            Matcher matcher = pattern.matcher(s);
            if (!matcher.matches()) {
                return ex;
            }

            String aa = matcher.group(1);
            if (!StringUtils.isEmpty(aa)) {
                ex.expandPixel = Integer.parseInt(aa.substring(1));
            }

            // getVectorLayers reads only expandPixel from a depth-1 result.
            ex.expression = matcher.group(2);

        }

        return ex;

    }

    /**
     * 符号图片上绘制符号的点（像素坐标，原点在左上角）：线符号为图片的对角线，填充符号为整个图片的四个角点，
     * 与地图服务提供者未给点时所取的相同；点符号及其他类型不需要点，返回 null。
     */
    public static Point2D[] getSymbolPoints(ResourceParameter resourceParameter) {
        int width = resourceParameter.width;
        int height = resourceParameter.height;
        if (ResourceType.SYMBOLLINE.equals(resourceParameter.type)) {
            return new Point2D[] { new Point2D(0, 0), new Point2D(width, height) };
        }
        if (ResourceType.SYMBOLFILL.equals(resourceParameter.type)) {
            // Corners go from the top-left, down the left edge and round, so the four points trace
            // the image border.
            return new Point2D[] { new Point2D(0, 0), new Point2D(0, height), new Point2D(width, height),
                    new Point2D(width, 0) };
        }
        return null;
    }

    /**
     * 矢量瓦片符号的名称：符号信息的 JSON 文本，{@link #parseVectorStyleSymbolInfoStr(String)} 将其还原。
     */
    public static String getVectorStyleSymbolInfoStr(VectorStyleSymbolInfo symbolInfo) {
        return JSON.toJSONString(symbolInfo);
    }

    /**
     * Inverse of getVectorStyleSymbolInfoStr; expects the JSON text that method writes.
     */
    public static VectorStyleSymbolInfo parseVectorStyleSymbolInfoStr(String symbolInfoStr) {
        return JSON.parseObject(symbolInfoStr, VectorStyleSymbolInfo.class);
    }

    /**
     * 矢量瓦片风格中的一个符号：所在图层、（专题图子项）风格的哈希值、符号资源参数与输出设置。
     */
    public static class VectorStyleSymbolInfo {
        public String layerName;

        public int styleHashCode;

        public ResourceParameter resourceParameter;

        public ImageOutputOption outputOption;

        /**
         * Leaves every field at its default, as needed when an instance is built without arguments
         * during JSON parsing.
         */
        public VectorStyleSymbolInfo() {
        }

        public VectorStyleSymbolInfo(String layerName, ResourceParameter resourceParameter) {
            this.layerName = layerName;
            this.resourceParameter = resourceParameter;
        }
    }
}
