/*
 * Supplies the names a provider is registered under: a SpatialAnalyst3D yields its scene names,
 * while any other object, including null, gets a new empty list.
 */
package com.torrerio.services.components.impl;

import com.torrerio.services.components.NameMapping;
import com.torrerio.services.components.SpatialAnalyst3D;

import java.util.ArrayList;
import java.util.List;

public class SpatialAnalyst3DNameMapping implements NameMapping<Object> {

	@Override
	public List<String> getNames(Object provider) {
		List<String> names;
		if (provider instanceof SpatialAnalyst3D) {
            names = ((SpatialAnalyst3D) provider).getSceneNames();
        } else {
            names = new ArrayList<String>();
        }
		return names;
	}

}
