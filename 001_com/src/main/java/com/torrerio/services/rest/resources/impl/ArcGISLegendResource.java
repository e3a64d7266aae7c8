/*
 * Builds an ArcGIS-style legend for the map named in the request. runArithMetic reads the map's
 * default layers and turns them into layer infos. It then finds each info's Layer by name and asks
 * getArcGISLayerWithLegend for one entry per info, in the same order. Each entry carries the
 * layer's id, its name, its inverted scale range and one Base64 PNG swatch. The swatch is either a
 * bundled classpath icon chosen by layer kind through the three lookup maps, or a symbol rendered
 * by the map component for point, line and region vector layers. The constructor sets up the map
 * name, the map component and the lookup maps before any request is handled.
 */
package com.torrerio.services.rest.resources.impl;

import com.torrerio.services.agsrest.commontypes.ArcGISCapabilities;
import com.torrerio.services.agsrest.commontypes.ArcGISLayerInfo;
import com.torrerio.services.agsrest.commontypes.ArcGISLayerWithLegend;
import com.torrerio.services.agsrest.commontypes.ArcGISLayersWithLegend;
import com.torrerio.services.agsrest.commontypes.Legend;
import com.torrerio.services.agsrest.util.ArcGISUtils;
import com.torrerio.services.components.Map;
import com.torrerio.services.components.MapException;
import com.torrerio.services.components.commontypes.ArcGISLayer;
import com.torrerio.services.components.commontypes.DatasetType;
import com.torrerio.services.components.commontypes.ImageOutputOption;
import com.torrerio.services.components.commontypes.Layer;
import com.torrerio.services.components.commontypes.LayerCollection;
import com.torrerio.services.components.commontypes.MapParameter;
import com.torrerio.services.components.commontypes.OutputFormat;
import com.torrerio.services.components.commontypes.ResourceParameter;
import com.torrerio.services.components.commontypes.ResourceType;
import com.torrerio.services.components.commontypes.Style;
import com.torrerio.services.components.commontypes.Theme;
import com.torrerio.services.components.commontypes.ThemeGraph;
import com.torrerio.services.components.commontypes.ThemeGraphType;
import com.torrerio.services.components.commontypes.ThemeType;
import com.torrerio.services.components.commontypes.UGCGridLayer;
import com.torrerio.services.components.commontypes.UGCImageLayer;
import com.torrerio.services.components.commontypes.UGCMapLayer;
import com.torrerio.services.components.commontypes.UGCThemeLayer;
import com.torrerio.services.components.commontypes.UGCVectorLayer;
import com.torrerio.services.rest.HttpException;
import com.torrerio.services.rest.util.MappingUtil;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;

import javax.imageio.ImageIO;

import org.apache.commons.lang3.ArrayUtils;
import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;
import org.restlet.data.Status;

public class ArcGISLegendResource extends ArcGISSimpleAlgorithmResultResourceBase {

    /**
     * Parameter keys shared by runArithMetic and createArithParamClassMappings, so both must use
     * the same spelling.
     */
    private static final String dpiKey = "dpi";
    private static final String sizeKey = "size";
    protected MappingUtil mappingUtil;
    protected Map mapComponent;
    protected String mapName;

    /**
     * Classpath folder of the bundled legend icons; each icon name is appended to it directly, so
     * the trailing slash is required.
     */
    private final static String legendImagePath = "resource/ArcGISLegendimage/";

    /**
     * Lookup tables from theme type, graph type and dataset type to icon file names, filled once
     * per instance by the constructor and only read afterwards.
     */
    private java.util.Map<ThemeType, String> themeImageNames;
    private java.util.Map<ThemeGraphType, String> graphImageNames;
    private java.util.Map<DatasetType, String> datasetImageNames;

    @Override
    public boolean isResourceExist() {
        // Reports the resource as present whether or not the map name resolves.
        return true;
    }

    @Override
    protected Object runArithMetic(java.util.Map<String, Object> params) {
        // Defaults apply when a key is absent: dpi 96 and size 16 pixels. The casts rely on the
        // values being Integer, as declared in createArithParamClassMappings.
        int dpi = 96;

        if (params.get(dpiKey) != null) {
            dpi = (int) params.get(dpiKey);
        }

        int size = 16;

        if (params.get(sizeKey) != null) {
            size = (int) params.get(sizeKey);
        }

        ArcGISLayersWithLegend legend = new ArcGISLayersWithLegend();

        // 获取当前地图所有图层信息
        MapParameter mapParameter = getMapDefaultMapParameter();
        List<Layer> layers = mapParameter.layers;
        // The infos come from the same layer list that getLayer searches, so each info name is
        // expected to match a layer there; getLayer returns null when none does.
        ArcGISLayerInfo[] layerInfos = ArcGISUtils.getLayerInfos(layers, false);

        // One legend entry per layer info, kept at the same index as its info.
        legend.layers = new ArcGISLayerWithLegend[layerInfos.length];
        for (int i = 0; i < layerInfos.length; i++) {
            ArcGISLayerInfo layerInfo = layerInfos[i];
            // 根据图层名获取图层对象
            Layer layer = getLayer(layers, layerInfo.name);
            int id = layerInfo.id;

            ArcGISLayerWithLegend arcGISLayerWithLegend = getArcGISLayerWithLegend(layer, id, size);
            legend.layers[i] = arcGISLayerWithLegend;
        }

        return legend;
    }

    /**
     * Declares both parameters as primitive int, matching the int casts in runArithMetic.
     */
    protected java.util.Map<String, Class> createArithParamClassMappings() {
        java.util.Map<String, Class> mappings = new HashMap<String, Class>();
        mappings.put(dpiKey, Integer.TYPE);
        mappings.put(sizeKey, Integer.TYPE);
        return mappings;
    }

    /**
     * Accepts any URL parameters; nothing is rejected here.
     */
    @Override
    protected void checkUrlParamValid(java.util.Map params) {
        // do nothing
    }


    /**
     * Only HEAD and GET are allowed. The map name and map component are resolved from the request
     * before the lookup maps are built, and getArcGISLayerWithLegend and getMapDefaultMapParameter
     * both depend on them.
     */
    public ArcGISLegendResource(Context context, Request request, Response response) {
        super(context, request, response);

        List<String> supportedOperations = new ArrayList<String>();
        supportedOperations.add("HEAD");
        supportedOperations.add("GET");
        addSupportedOperations(supportedOperations);

        mappingUtil = new MappingUtil(this);

        mapName = mappingUtil.getMapName(request);
        mapComponent = mappingUtil.getMapComponent(mapName);

        themeImageNames = buildThemeImageNames();
        graphImageNames = buildGraphImageNames();
        datasetImageNames = buildDatasetImageNames();
    }

    /**
     * Width and height start at the requested size. A bundled icon replaces them with the icon's
     * own pixel size, while a rendered symbol keeps size by size. If neither an icon nor a symbol
     * is produced, imageData is left unset.
     */
    protected ArcGISLayerWithLegend getArcGISLayerWithLegend(Layer layer, int id, int size) {
        ArcGISLayerWithLegend legend = new ArcGISLayerWithLegend();

        ArcGISCapabilities[] capabilities = new ArcGISCapabilities[]{ArcGISCapabilities.Map};
        if (ArcGISUtils.isLayerQueryable(layer)) {
            capabilities = ArrayUtils.add(capabilities, ArcGISCapabilities.Query);
        }

        legend.layerId = id;
        legend.layerName = layer.name;

        // Scales are stored as 1/scale, and a zero scale, whose reciprocal is infinite, is written
        // as 0. For example, a scale of 0.0001 becomes 10000 and a scale of 0 stays 0.
        if (layer instanceof UGCMapLayer) {
            UGCMapLayer mapLayer = (UGCMapLayer) layer;
            legend.maxScale = Double.isInfinite(1 / mapLayer.maxScale) ? 0 : 1 / mapLayer.maxScale;
            legend.minScale = Double.isInfinite(1 / mapLayer.minScale) ? 0 : 1 / mapLayer.minScale;
        }

        // ArcGIS layers get the same conversion. The two checks are independent, so a layer
        // matching both keeps the ArcGIS values.
        if (layer instanceof ArcGISLayer) {
            ArcGISLayer arcGISLayer = (ArcGISLayer) layer;
            legend.maxScale = Double.isInfinite(1 / arcGISLayer.maxScale) ? 0 : 1 / arcGISLayer.maxScale;
            legend.minScale = Double.isInfinite(1 / arcGISLayer.minScale) ? 0 : 1 / arcGISLayer.minScale;
        }

        legend.legend = new Legend();
        legend.legend.label = "";
        legend.legend.url = "";
        legend.legend.height = size;
        legend.legend.width = size;

        // The branches set an icon name or a symbol type, never both. The first matching branch
        // wins, so a layer with sublayers always gets the group icon whatever its class.
        String imageName = null;
        Style style = null;
        ResourceType type = null;
        if (hasSubLayers(layer)) {
            imageName = "layerGroup.png";
        } else if (layer instanceof UGCImageLayer) {
            imageName = "ImageLayerImage.png";
        } else if (layer instanceof UGCThemeLayer) {
            UGCThemeLayer themeLayer = (UGCThemeLayer) layer;

            Theme theme = themeLayer.theme;

            imageName = getThemeImageName(theme);
        } else if (layer instanceof UGCVectorLayer) {
            UGCVectorLayer vectorLayer = (UGCVectorLayer) layer;
            style = vectorLayer.style;

            DatasetType datasetType = vectorLayer.datasetInfo.type;

            // Point, line and region datasets get a symbol drawn from the layer style; every other
            // dataset type falls back to a fixed icon.
            if (DatasetType.LINE.equals(datasetType)) {
                type = ResourceType.SYMBOLLINE;
            } else if (DatasetType.POINT.equals(datasetType)) {
                type = ResourceType.SYMBOLMARKER;
            } else if (DatasetType.REGION.equals(datasetType)) {
                type = ResourceType.SYMBOLFILL;
            } else {
                imageName = getDatasetImageName(datasetType);
            }
        } else if (layer instanceof UGCGridLayer) {
            imageName = "ImageLayerGrid.png";
        } else {
            imageName = "ImageLayerUnknown.png";
        }

        byte[] imageBytes = null;

        // The icon is read from the classpath and written back out as PNG bytes; a read failure
        // becomes an HTTP 500.
        if (imageName != null) {
            try {
                BufferedImage image = ImageIO.read(this.getClass().getClassLoader().getResourceAsStream(legendImagePath + imageName));

                legend.legend.width = image.getWidth();
                legend.legend.height = image.getHeight();
                ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                ImageIO.write(image, "PNG", outputStream);
                imageBytes = outputStream.toByteArray();
            } catch (IOException e) {
                throw new HttpException(Status.SERVER_ERROR_INTERNAL, e.getMessage(), e);
            }
        }

        // Renders a size-by-size PNG of the layer style as a marker, line or fill symbol. This
        // runs only when both type and style are set, so a point, line or region layer without a
        // style gets no image.
        if (type != null && style != null) {
            ResourceParameter resourceParameter = new ResourceParameter();
            ImageOutputOption option = new ImageOutputOption();
            option.format = OutputFormat.valueOf("PNG");
            resourceParameter.height = size;
            resourceParameter.width = size;
            resourceParameter.style = style;
            resourceParameter.type = type;
            resourceParameter.outputOption = option;
            resourceParameter.mapName = mapName;

            try {
                imageBytes = mapComponent.getResource(resourceParameter, null);
            } catch (MapException e) {
                throw new HttpException(Status.SERVER_ERROR_INTERNAL, e.getMessage(), e);
            }
        }

        if (imageBytes != null) {
            // The image travels inline as Base64 text, and url stays empty.
            legend.legend.imageData = Base64.getEncoder().encodeToString(imageBytes);
        }

        return legend;
    }

    /**
     * GRAPH has no entry here because getThemeImageName resolves graph themes through the graph
     * map first.
     */
    private java.util.Map<ThemeType, String> buildThemeImageNames() {
        java.util.Map<ThemeType, String> imageNames = new HashMap<ThemeType, String>();

        // 点密度专题图
        imageNames.put(ThemeType.DOTDENSITY, "DotDensity.png");

        // 等级符号专题图
        imageNames.put(ThemeType.GRADUATEDSYMBOL, "GraduatedSymbol.png");

        // 栅格分段专题图
        imageNames.put(ThemeType.GRIDRANGE, "GridRanges.png");

        // 栅格单值专题图
        imageNames.put(ThemeType.GRIDUNIQUE, "GridUnique.png");

        // 标签专题图
        imageNames.put(ThemeType.LABEL, "LabelUniform.png");

        // 分段专题图
        imageNames.put(ThemeType.RANGE, "VectorRanges.png");

        // 自定义专题图
        imageNames.put(ThemeType.CUSTOM, "ThemeCustom.png");

        // 单值专题图
        imageNames.put(ThemeType.UNIQUE, "VectorUnique.png");

        return imageNames;
    }

    /**
     * Consulted only for themes whose type is GRAPH.
     */
    private java.util.Map<ThemeGraphType, String> buildGraphImageNames() {
        java.util.Map<ThemeGraphType, String> imageNames = new HashMap<ThemeGraphType, String>();

        // 面积图
        imageNames.put(ThemeGraphType.AREA, "Area.png");

        // 柱状图
        imageNames.put(ThemeGraphType.BAR, "Bar.png");

        // 3D柱状图
        imageNames.put(ThemeGraphType.BAR3D, "Bar3D.png");

        // 饼图
        imageNames.put(ThemeGraphType.PIE, "Pie.png");

        // 3D饼图
        imageNames.put(ThemeGraphType.PIE3D, "Pie3D.png");

        // 点图
        imageNames.put(ThemeGraphType.POINT, "Dot.png");

        // 折线图
        imageNames.put(ThemeGraphType.LINE, "Polyline.png");

        // 环形图
        imageNames.put(ThemeGraphType.RING, "Ring.png");

        // 玫瑰图
        imageNames.put(ThemeGraphType.ROSE, "Rose.png");

        // 3D玫瑰图
        imageNames.put(ThemeGraphType.ROSE3D, "Rose3D.png");

        // 堆叠柱状图
        imageNames.put(ThemeGraphType.STACK_BAR, "StackedBar.png");

        // 3D堆叠柱状图
        imageNames.put(ThemeGraphType.STACK_BAR3D, "StackedBar3D.png");

        // 阶梯图
        imageNames.put(ThemeGraphType.STEP, "Step.png");

        return imageNames;
    }

    /**
     * POINT, LINE and REGION have no entry because those datasets are drawn as symbols instead of
     * icons.
     */
    private java.util.Map<DatasetType, String> buildDatasetImageNames() {
        java.util.Map<DatasetType, String> imageNames = new HashMap<DatasetType, String>();

        // 文本点数据集
        imageNames.put(DatasetType.TEXT, "Text.png");

        // cad数据集
        imageNames.put(DatasetType.CAD, "ImageDatasetCAD.png");

        // 路由数据集
        imageNames.put(DatasetType.LINEM, "ImageDatasetLineM.png");

        // 线性参照表数据集
        imageNames.put(DatasetType.LINKTABLE, "ImageDatasetLineTable.png");

        // 网络数据集
        imageNames.put(DatasetType.NETWORK, "ImageDatasetNetwork.png");

        // 网络点数据集
        imageNames.put(DatasetType.NETWORKPOINT, "ImageDatasetNetworkPoint.png");

        // 表格数据集
        imageNames.put(DatasetType.TABULAR, "ImageDatasetTabular.png");

        // 点三维数据集
        imageNames.put(DatasetType.POINT3D, "ImageDatasetPoint3D.png");

        // 线三维数据集
        imageNames.put(DatasetType.LINE3D, "ImageDatasetLine3D.png");

        // 面三维数据集
        imageNames.put(DatasetType.REGION3D, "ImageDatasetRegion3D.png");

        return imageNames;
    }

    /**
     * A null theme returns null, which leaves the layer without image data. A GRAPH theme uses its
     * graph type's icon when one is listed. Otherwise the theme type's icon is used, and unlisted
     * types get the unknown-theme icon, so a graph theme with an unlisted graph type also ends up
     * with the unknown icon.
     */
    private String getThemeImageName(Theme theme) {
        if (theme == null) {
            return null;
        }

        // 首先获取专题图图片
        String imageName = null;
        if (theme.type.equals(ThemeType.GRAPH)) {
            ThemeGraph graphTheme = (ThemeGraph) theme;

            if (graphImageNames.containsKey(graphTheme.graphType)) {
                imageName = graphImageNames.get(graphTheme.graphType);
            }
        }

        if (imageName != null) {
            return imageName;
        }

        if (themeImageNames.containsKey(theme.type)) {
            imageName = themeImageNames.get(theme.type);
        } else {
            imageName = "ImageThemeLayerUnknown.png";
        }

        return imageName;
    }

    /**
     * Unlisted dataset types, null included, map to the unknown-dataset icon.
     */
    private String getDatasetImageName(DatasetType datasetType) {
        String imageName = null;

        if (datasetImageNames.containsKey(datasetType)) {
            imageName = datasetImageNames.get(datasetType);
        } else {
            imageName = "ImageDatasetUnknown.png";
        }

        return imageName;
    }

    /**
     * A null subLayers counts as having no sublayers, as getLayer also allows for null subLayers.
     */
    private boolean hasSubLayers(Layer layer) {
        if (layer.subLayers != null && layer.subLayers.size() > 0) {
            return true;
        }

        return false;
    }

    /**
     * Turns a MapException into an HTTP 500, so callers only see HttpException.
     */
    protected MapParameter getMapDefaultMapParameter() {
        MapParameter parameter = null;
        try {
            parameter = mapComponent.getDefaultMapParameter(mapName);
        } catch (MapException e) {
            throw new HttpException(Status.SERVER_ERROR_INTERNAL,
                    e.getMessage(), e);
        }
        return parameter;
    }

    /**
     * Searches only below top-level layers: a top-level layer's own name is never compared, and
     * top-level layers without sublayers are skipped. Returns the first match, or null.
     */
    protected Layer getLayer(List<Layer> layers, String layerName) {
        for (Layer layer : layers) {
            LayerCollection subLayers = layer.subLayers;

            if (subLayers == null) {
                continue;
            }

            Layer findLayer = findLayerByName(subLayers, layerName);

            if (findLayer != null) {
                return findLayer;
            }
        }

        return null;
    }

    /**
     * Depth-first and case-insensitive. Each entry's name is checked before its sublayers are
     * searched, so when names repeat, the first hit in depth-first order wins.
     */
    private Layer findLayerByName(LayerCollection group, String layerName) {
        for (int i = 0; i < group.size(); i++) {
            if (group.get(i).name.equalsIgnoreCase(layerName)) {
                return group.get(i);
            } else if (group.get(i).subLayers != null) {
                Layer findLayer = findLayerByName(group.get(i).subLayers, layerName);

                if (findLayer != null) {
                    return findLayer;
                }
            }
        }

        return null;
    }
}
