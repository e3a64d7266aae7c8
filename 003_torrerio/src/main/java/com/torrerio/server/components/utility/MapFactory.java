package com.torrerio.server.components.utility;

import com.torrerio.server.components.Map;
import com.torrerio.services.IMapService;
import com.torrerio.services.ServiceFactory;
import com.torrerio.services.commontypes.ServiceType;
import com.torrerio.services.commontypes.SuperMapCollectionLayerSetting;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 地图的来源：地图服务上的地图，以及 MapConfig.xml 中按 ID 配置的地图。
 */
public class MapFactory {

    private MapFactory() {
    }

    /**
     * IDs come back in file order with duplicates kept; a null configuration gives an empty list.
     */
    public static List getAllMapIdsInMapConfigInfo(MapConfigInfo mapConfigInfo) {
        ArrayList ids = new ArrayList();
        if (mapConfigInfo != null) {
            for (int i = 0; i < mapConfigInfo.mapInfos.length; i++) {
                ids.add(mapConfigInfo.mapInfos[i].id);
            }
        }
        return ids;
    }

    /**
     * The names of the maps of all map services on the host.
     */
    public static List getAllMapNames(String hostAddress, int port) throws Exception {
        // Each distinct name appears once, in the order it is first seen across the services.
        ArrayList names = new ArrayList();
        List services = ServiceFactory.getAllRemoteServices(hostAddress, port, ServiceType.MAPSERVICE);
        if (services != null) {
            for (int i = 0; i < services.size(); i++) {
                String[] mapNames = ((IMapService) services.get(i)).getMapNames();
                // A service that returns null names adds nothing.
                for (int j = 0; mapNames != null && j < mapNames.length; j++) {
                    // The contains check is linear, so the cost grows with the square of the
                    // number of names.
                    if (!names.contains(mapNames[j])) {
                        names.add(mapNames[j]);
                    }
                }
            }
        }
        return names;
    }

    /**
     * The map configured under this ID, on the map service that its first map service layer names;
     * null when the ID is not configured.
     */
    public static Map getMapFromMapConfigInfo(MapConfigInfo mapConfigInfo, String mapId, ISession session) {
        MapConfigInfo.MapInfo mapInfo = mapConfigInfo == null ? null : mapConfigInfo.getMapInfo(mapId);
        if (mapInfo == null || mapInfo.layersInfo == null || mapInfo.layersInfo.layers == null) {
            return null;
        }
        // Only the first layer that has a SuperMapCollectionLayerSetting is used, and later layers
        // are ignored; if no layer has one, null is returned.
        for (int i = 0; i < mapInfo.layersInfo.layers.length; i++) {
            if (mapInfo.layersInfo.layers[i].getLayerSetting() instanceof SuperMapCollectionLayerSetting) {
                SuperMapCollectionLayerSetting setting = (SuperMapCollectionLayerSetting) mapInfo.layersInfo.layers[i]
                        .getLayerSetting();
                // A fresh state map is built on every call and holds the session under the key
                // "session".
                HashMap stateManager = new HashMap();
                stateManager.put("session", session);
                return new Map(setting.mapName, setting.serviceAddress, setting.servicePort, stateManager);
            }
        }
        return null;
    }
}
