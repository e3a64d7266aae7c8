/*
 * Catalog resource that lists the 3D network analysis datasets of the NetworkAnalyst3D component.
 * It exists as soon as the component is initialized. getSortedNames gives the order of the
 * children, and createExtraChildResourceTypeMapping marks each named dataset as a child of type
 * "fa3DNetworkDataName".
 */
package com.torrerio.services.rest.resources.impl;

import com.torrerio.services.components.NetworkAnalyst3D;
import com.torrerio.services.rest.SortedCatalog;
import com.torrerio.services.rest.commontypes.Component;
import com.torrerio.services.rest.resources.CatalogListResourceBase;
import com.torrerio.services.rest.util.FacilityAnalyst3DUtil;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;

/**
 * 三维网络分析集合资源。
 */
@Component(interfaceClass = NetworkAnalyst3D.class)
public class FacilityAnalyst3DRootResource extends CatalogListResourceBase implements SortedCatalog {

	private FacilityAnalyst3DUtil util = null;

	/**
	 * 构造函数。
	 */
	public FacilityAnalyst3DRootResource(Context context, Request request, Response response) {
		super(context, request, response);
		util = new FacilityAnalyst3DUtil(this);
	}

	@Override
	public boolean isResourceExist() {
		return util.componentInitialized();
	}

	public List<String> getSortedNames() {
		// A null array yields an empty list, as createExtraChildResourceTypeMapping returns an
		// empty map for null.
		String[] names = util.getComponent().getNetworkDataNames();
		if (names == null) {
			return Collections.emptyList();
		}
		// Blank names are kept in this list, while the child mapping below skips them.
		return Arrays.asList(names);
	}

	@Override
	protected Map<String, String> createExtraChildResourceTypeMapping() {
		Map map = new HashMap();
		String[] names = util.getComponent().getNetworkDataNames();
		if (names == null) {
			return map;
		}
		for (String nn : names) {
			// Blank names get no child entry, and a name that appears twice collapses into a
			// single map key.
			if (!StringUtils.isBlank(nn)) {
				map.put(nn, "fa3DNetworkDataName");
			}
		}
		return map;
	}
}
