/*
 * Lists every map name of every Map component in the interface context as a child resource, and
 * gives the template one info entry per name. getMaps builds each entry's path from the request
 * URL plus maps/ and the encoded name. getCustomVariables walks the same components again to
 * collect the map info.
 */
package com.torrerio.services.rest.resources.impl;

import com.torrerio.services.InterfaceContext;
import com.torrerio.services.components.Map;
import com.torrerio.services.components.MapException;
import com.torrerio.services.rest.Template;
import com.torrerio.services.rest.commontypes.ChildResourceInfo;
import com.torrerio.services.rest.commontypes.ResourceType;
import com.torrerio.services.rest.resources.JaxrsResourceBase;
import com.torrerio.services.rest.util.MappingUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.ws.rs.GET;
import javax.ws.rs.core.Context;

import org.restlet.data.CharacterSet;
import org.restlet.data.Reference;

/**
 * 资源类，每个地图的地址。
 */
public class VectorTileMapsResource extends JaxrsResourceBase {
    private static final String mapsDir = "maps";
    private InterfaceContext interfaceContext;

    /**
     * 矢量切片服务资源类构造函数。
     */
    public VectorTileMapsResource(InterfaceContext interfaceContext) {
        this.interfaceContext = interfaceContext;
    }

    @GET
    @Template(name = "vectortileMaps.ftl")
    public Object getMaps(@Context HttpServletRequest request, @Context HttpServletResponse response) {
        String baseRequest = request.getRequestURL().toString();
        // Adding the slash keeps the base URL and the maps segment apart, whether or not the
        // request URL already ended in one.
        if (!baseRequest.endsWith("/")) {
            baseRequest += "/";
        }
        List<Object> mapsResources = new ArrayList<Object>();
        // Every Map component is asked for its names; a component with no names adds nothing to
        // the list.
        List<Map> maps = interfaceContext.getComponents(Map.class);
        for (Map m : maps) {
            List<String> mapNms = m.getMapNames();
            for (String name : mapNms) {
                // 设置地图的基本信息
                ChildResourceInfo resourceInfo = new ChildResourceInfo();
                resourceInfo.name = name;
                resourceInfo.path = baseRequest + mapsDir + "/" + name;
                // 特殊字符转义
                String mapNameSpec = Reference.encode(name, CharacterSet.UTF_8);
                // The name is percent-encoded in UTF-8 so that names with spaces or reserved
                // characters form a single path segment. The name and resourceConfigID keep the
                // raw name.
                resourceInfo.path = baseRequest + mapsDir + "/" + mapNameSpec;
                // For a map named world, this is world_vectortile.
                resourceInfo.resourceConfigID = name + "_" + "vectortile";
                resourceInfo.resourceType = ResourceType.StaticResource;
                mapsResources.add(resourceInfo);
            }
        }
        return mapsResources;
    }

    @Override
    public java.util.Map<String, Object> getCustomVariables() {
        List<Map> maps = interfaceContext.getComponents(Map.class);
        java.util.Map<String, Object> variablesInfo = new HashMap<>();
        List<Object> mapInfoList = new ArrayList<>();
        for (Map map : maps) {
            List<String> names = map.getMapNames();
            for (String name : names) {
                try {
                    mapInfoList.add(MappingUtils.getMapInfo(map, name));
                } catch (MapException e) {
                    // A failed lookup still adds an empty string, so the list keeps one entry per
                    // map name.
                    mapInfoList.add("");
                }
            }
        }
        variablesInfo.put("mapInfos", mapInfoList);
        return variablesInfo;
    }

}
