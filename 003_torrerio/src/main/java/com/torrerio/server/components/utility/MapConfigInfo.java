package com.torrerio.server.components.utility;

import com.torrerio.services.commontypes.Layer;
import com.torrerio.services.commontypes.SuperMapCollectionLayerSetting;

import java.io.InputStream;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * WEB-INF/MapConfig.xml：由一个或多个地图服务上的地图组成的地图，每个地图有自己的 ID。
 *
 * <pre>
 * &lt;mapConfig&gt;
 *   &lt;map id="Composed"&gt;
 *     &lt;layer name="World" mapName="World" serviceAddress="127.0.0.1" servicePort="8600"/&gt;
 *   &lt;/map&gt;
 * &lt;/mapConfig&gt;
 * </pre>
 */
public class MapConfigInfo {

    /**
     * The array starts empty, so a missing configuration gives no maps instead of null.
     */
    public MapInfo[] mapInfos = new MapInfo[0];

    public static MapConfigInfo parse(InputStream in) throws Exception {
        MapConfigInfo info = new MapConfigInfo();
        // A null stream gives an empty configuration instead of an error.
        if (in == null) {
            return info;
        }
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        // Any DOCTYPE makes the parse throw, so the file cannot declare entities.
        factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        Document document = factory.newDocumentBuilder().parse(in);
        // The search covers all descendants, so map elements at any depth are taken, in document
        // order.
        NodeList maps = document.getDocumentElement().getElementsByTagName("map");
        ArrayList<MapInfo> list = new ArrayList<MapInfo>();
        for (int i = 0; i < maps.getLength(); i++) {
            Element map = (Element) maps.item(i);
            // MapInfo and LayersInfo are inner classes, so they need the enclosing instance.
            MapInfo mapInfo = info.new MapInfo();
            mapInfo.id = map.getAttribute("id");
            // Again all descendants are searched, so a layer nested deeper inside this map is
            // counted too.
            NodeList layerNodes = map.getElementsByTagName("layer");
            mapInfo.layersInfo = info.new LayersInfo();
            mapInfo.layersInfo.layers = new Layer[layerNodes.getLength()];
            for (int j = 0; j < layerNodes.getLength(); j++) {
                Element layerNode = (Element) layerNodes.item(j);
                SuperMapCollectionLayerSetting setting = new SuperMapCollectionLayerSetting();
                setting.mapName = layerNode.getAttribute("mapName");
                setting.serviceAddress = layerNode.getAttribute("serviceAddress");
                // A missing or non-numeric servicePort throws NumberFormatException and fails the
                // whole parse.
                setting.servicePort = Integer.parseInt(layerNode.getAttribute("servicePort"));
                Layer layer = new Layer(setting);
                layer.name = layerNode.getAttribute("name");
                mapInfo.layersInfo.layers[j] = layer;
            }
            list.add(mapInfo);
        }
        info.mapInfos = list.toArray(new MapInfo[list.size()]);
        return info;
    }

    public MapInfo getMapInfo(String id) {
        for (int i = 0; i < mapInfos.length; i++) {
            // When IDs repeat, the first match wins; a null id matches no map.
            if (mapInfos[i].id.equals(id)) {
                return mapInfos[i];
            }
        }
        return null;
    }

    public class MapInfo {
        public String id;

        public LayersInfo layersInfo;
    }

    public class LayersInfo {
        public Layer[] layers;
    }
}
