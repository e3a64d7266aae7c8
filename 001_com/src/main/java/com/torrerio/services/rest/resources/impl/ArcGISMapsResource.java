/*
 * Lists every map served by this REST service as child resources. The constructor gathers the map
 * names from all map components, and each name is exposed as a child of type mapServer under the
 * {mapName} template.
 */
package com.torrerio.services.rest.resources.impl;

import com.torrerio.services.components.Map;
import com.torrerio.services.rest.util.MappingUtil;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;

public class ArcGISMapsResource extends ArcGISResourceBase {

	private MappingUtil mappingUtil;
	private List<String> mapNames;

	public ArcGISMapsResource(Context context, Request request, Response response) {
		super(context, request, response);
		mapNames = new ArrayList<String>();
		mappingUtil = new MappingUtil(this);

		// 返回本REST管理的所有地图
		for (Map mapComponent : mappingUtil.getMapComponents()) {
			mapNames.addAll(mapComponent.getMapNames());
		}
	}

	@Override
	public Object getResourceContent() {
		return super.getResourceContent("{mapName}");
	}

	@Override
	protected java.util.Map<String, String> createExtraChildResourceTypeMapping() {
		java.util.Map<String, String> extraChildResourceTypeMapping = new LinkedHashMap<String, String>();

		// Entries keep the order of the components and their names, and a name repeated across
		// components becomes a single entry.
		if (this.mapNames != null && this.mapNames.size() > 0) {
			String mapServerType = "mapServer";
			for (int i = 0; i < mapNames.size(); i++) {
				extraChildResourceTypeMapping.put(mapNames.get(i), mapServerType);
			}
		}

		return extraChildResourceTypeMapping;
	}
}
