/*
 * Chooses the REST resource description file for a component and returns a ResourceManager whose
 * single finder strategy points at the XML for that component's type. A component that matches
 * none of the four types gets a manager with an empty strategy list.
 */
package com.torrerio.services.rest;

import com.torrerio.services.components.Data;
import com.torrerio.services.components.GeometryComponent;
import com.torrerio.services.components.Map;
import com.torrerio.services.components.TransportationAnalyst;
import com.torrerio.services.rest.util.DefaultResourceFinder;
import com.torrerio.services.rest.util.ResourceFinder;

import java.util.ArrayList;
import java.util.List;

public class AGSResourceManagerFactory {
	public ResourceManager create(Object component){
		List<ResourceFinder> strategyList = new ArrayList<ResourceFinder>();
		// The checks run in the order Map, Data, TransportationAnalyst, GeometryComponent, and the
		// first match returns. An object of several of these types therefore gets the Map file.
		if (component instanceof Map) {
			strategyList.add(new DefaultResourceFinder("resource/rest/AGSMapServiceResource.xml", false));
			return new ResourceManager(strategyList);
		}else if(component instanceof Data){
			strategyList.add(new DefaultResourceFinder("resource/rest/AGSFeatureServiceResource.xml", false));
			return new ResourceManager(strategyList);
		}else if (component instanceof TransportationAnalyst) {
			strategyList.add(new DefaultResourceFinder("resource/rest/AGSNAServiceResource.xml", false));
			return new ResourceManager(strategyList);
		}else if (component instanceof GeometryComponent) {
			strategyList.add(new DefaultResourceFinder("resource/rest/AGSGeometryServiceResource.xml", false));
			return new ResourceManager(strategyList);  
		}
		// A null component fails every instanceof check and also ends up here, with an empty list.
		return new ResourceManager(strategyList);
	}
}
