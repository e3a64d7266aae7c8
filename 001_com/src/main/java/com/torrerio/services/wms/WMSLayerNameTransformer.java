/*
 * Translates between positional layer ids and the real layer names of a WMS capabilities layer
 * tree. The constructor walks the tree once and builds two lookups: idToName from dotted index
 * paths such as "0" or "1.2" to layer names, and nameToLayer from names to layers.
 * encoderLayerName renames a layer list to those paths. The decode methods rewrite request layer
 * arrays in place back to real names, accepting either a path or a real name. isMapLayer and
 * getRealLayerName answer single-name questions against the same lookups. The maps are filled only
 * in the constructor.
 */
package com.torrerio.services.wms;

import com.torrerio.services.OGCException;
import com.torrerio.services.components.commontypes.Layer;
import com.torrerio.services.components.commontypes.WMSLayer;
import com.torrerio.services.components.spi.ogc.WMSCapabilities;
import com.torrerio.services.components.spi.ogc.WMSMapParameter;
import com.torrerio.services.components.spi.ogc.WMSQueryParameter;
import com.torrerio.services.util.ResourceManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * (对外)图层名称与(系统内)图层id之间的映射关系
 */
class WMSLayerNameTransformer {

    // 资源管理工具
    private final ResourceManager resource = new ResourceManager("com.torrerio.services.OGC");

    // 图层名称转换字典(key:图层索引，如1.1.1，value:图层名称)
    private final Map<String, String> idToName = new HashMap<>();
    // 图层名称字典（key:图层名称，value:对应图层）
    private final Map<String, Layer> nameToLayer = new HashMap<>();

    /**
     * Top-level layer i gets path "i", and its descendants extend it; for example, the first child
     * of the second top-level layer becomes "1.0".
     */
    public WMSLayerNameTransformer(WMSCapabilities wmsCapabilities) {
        for (int i = 0; i < wmsCapabilities.layers.size(); i++) {
            indexLayer(wmsCapabilities.layers.get(i), String.valueOf(i));
        }
    }

    /**
     * Traversal is depth-first. When two layers share a name, nameToLayer keeps the last one
     * visited, while idToName keeps a separate path for each.
     */
    private void indexLayer(Layer layer, String idPath) {
        // 当前图层
        idToName.put(idPath, layer.name);
        nameToLayer.put(layer.name, layer);

        // 子图层
        if (hasSubLayers(layer)) {
            for (int i = 0; i < layer.subLayers.size(); i++) {
                indexLayer(layer.subLayers.get(i), idPath + "." + i);
            }
        }
    }

    private boolean hasSubLayers(Layer layer) {
        // A null list and an empty list are both treated as having no children.
        return layer.subLayers != null && layer.subLayers.size() != 0;
    }

    /**
     * wms对外使用名称，通常用于获取地图；该方法中，将图层名称转换为图层Id
     * 获取地图不支持图层组，所以此处不对图层是否是图层组进行判断
     *
     * @param wmsParam 获取地图参数
     */
    public void decodeLayerName(WMSMapParameter wmsParam) throws OGCException {
        // Queryability is not checked for map requests.
        resolveLayerNames(wmsParam.layers, false);
    }

    /**
     * 要素查询中涉及到可查询图层lyaers和要素查询图层queryLayers
     * 将图层名称转换为图层Id
     *
     * @param wmsParam 要素查询参数
     * @throws OGCException
     */
    public void decodeLayerName(WMSQueryParameter wmsParam) throws OGCException {
        // layers are resolved without a queryable check; each queryLayers entry must also be
        // queryable. Both arrays must be non-null.
        resolveLayerNames(wmsParam.layers, false);
        resolveLayerNames(wmsParam.queryLayers, true);
    }

    /**
     * 将图层名称替换为内部id
     *
     * @param layers 图层列表
     */
    public void encoderLayerName(List<WMSLayer> layers) {
        // Uses the same path scheme as indexLayer, so a list with the constructor's structure gets
        // names that map back through idToName. The list's layers are changed in place.
        for (int i = 0; i < layers.size(); i++) {
            layers.get(i).name = String.valueOf(i);
            if (hasSubLayers(layers.get(i))) {
                for (int j = 0; j < layers.get(i).subLayers.size(); j++) {
                    assignLayerName(layers.get(i).subLayers.get(j), i + "." + j);
                }
            }
        }
    }

    /**
     * 根据图层名称获取图层表内部存在的固有图层名称
     * 需要支持外部直接传递图层内部名称进行数据请求
     *
     * @param outerLayerName 外部图层名称
     * @return 固有图层名称，不存在时返回 null
     */
    public String getRealLayerName(String outerLayerName) {
        // Paths are tried before real names, so an input such as "0" resolves as a path even if
        // some layer is really named "0".
        if (idToName.keySet().contains(outerLayerName)) {
            return idToName.get(outerLayerName);
        } else if (nameToLayer.keySet().contains(outerLayerName)) {
            return outerLayerName;
        }

        return null;
    }

    /**
     * 依次判断是否存在图层名称映射关系和resources中图层id
     *
     * @param outerLayerName 外部图层名称
     * @return 图层是否存在
     */
    public boolean isLayerExist(String outerLayerName) {
        return idToName.keySet().contains(outerLayerName) || nameToLayer.keySet().contains(outerLayerName);
    }

    /**
     * 根据图层名称判断图层是否是图层组
     *
     * @param outerLayerName 外部图层名称
     * @return 是否为顶层地图图层
     * @throws OGCException
     */
    public boolean isMapLayer(String outerLayerName) throws OGCException {
        // Only top-level paths lack a dot; for example, "2" returns true and "2.0" returns false.
        // Unknown or duplicated names throw from resolveLayerKey.
        String key = resolveLayerKey(outerLayerName);
        return !key.contains(".");
    }

    /**
     * 根据给定图层名称获取表内存在的图层id值
     * 若存在多个同名图层，抛出异常
     *
     * @param outerLayerName 外部图层名称
     * @return 图层key值
     * @throws OGCException
     */
    private String resolveLayerKey(String outerLayerName) throws OGCException {
        // 外部图层名称是图层id
        if (idToName.containsKey(outerLayerName)) {
            return outerLayerName;
        }

        // 图层名称下存在图层
        if (idToName.containsValue(outerLayerName)) {
            List<String> key = new ArrayList<>();

            // 遍历表结构，获取所有符合条件的key
            Set<Map.Entry<String, String>> entries = idToName.entrySet();
            // Scans every entry, so the cost grows with the whole tree rather than with the number
            // of matches.
            for (Map.Entry<String, String> entry : entries) {
                if (entry.getValue().equals(outerLayerName)) {
                    key.add(entry.getKey());
                }
            }

            // 若存在多个key-value具有相同的value值则抛出异常
            if (key.size() == 1) {
                return key.get(0);
            } else {
                // 异常信息
                OGCException e = new OGCException(false, "存在多个名称为" + outerLayerName + "的图层！");
                e.setCode("SameLayersDefined");
                e.setLocator("getMap");
                throw e;
            }
        } else {
            // 没有符合条件的图层
            OGCException e = new OGCException(false,
                    resource.getMessage("DefaultWMS.decodeLayerName.layerName.notExist", outerLayerName));
            e.setCode("LayerNotDefined");
            e.setLocator("getMap");
            throw e;
        }
    }

    /**
     * 将图层及其子图层的名称设为图层id
     *
     * @param layer  当前图层
     * @param idPath 图层id
     */
    private void assignLayerName(Layer layer, String idPath) {
        // Overwrites every descendant's name with its path, recursing to any depth.
        layer.name = idPath;
        if (hasSubLayers(layer)) {
            for (int i = 0; i < layer.subLayers.size(); i++) {
                assignLayerName(layer.subLayers.get(i), idPath + "." + i);
            }
        }
    }

    /**
     * 将wms标准名称转换为图层系统内部id
     *
     * @param layerNames 图层名称数组
     * @param checkQueryable 是否检查图层可查询
     * @throws OGCException
     */
    private void resolveLayerNames(String[] layerNames, boolean checkQueryable) throws OGCException {
        // Each entry is resolved as a path first and then as a real name. Anything else throws
        // LayerNotDefined.
        Set<String> layerIdSet = idToName.keySet();
        for (int i = 0; i < layerNames.length; i++) {
            String layerId = null;
            if (layerIdSet.contains(layerNames[i])) {
                layerId = idToName.get(layerNames[i]);
            } else if (nameToLayer.keySet().contains(layerNames[i])) {
                layerId = layerNames[i];
            } else {
                OGCException e = new OGCException(false,
                        resource.getMessage("DefaultWMS.decodeLayerName.layerName.notExist", layerNames[i]));
                e.setCode("LayerNotDefined");
                e.setLocator("getMap");
                throw e;
            }

            Layer layer = nameToLayer.get(layerId);
            // For a duplicated name, the queryable flag checked is that of the last layer indexed
            // under that name.
            if (checkQueryable && !layer.queryable) {
                OGCException e = new OGCException(false,
                        resource.getMessage("DefaultWMS.decodeLayerName.layer.notQueryable", layerNames[i]));
                e.setCode("LayerNotQueryable");
                e.setLocator("getFeatureInfo");
                throw e;
            }

            // Entries before one that throws have already been rewritten, so a failed call leaves
            // the array partly converted.
            layerNames[i] = layerId;
        }
    }
}
