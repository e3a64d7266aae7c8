/*
 * Supplies the names a provider is registered under: a TrafficTransferAnalyst yields its own
 * getNames list, while any other object, including null, gets a new empty list.
 */
package com.torrerio.services.components.impl;

import com.torrerio.services.components.NameMapping;
import com.torrerio.services.components.TrafficTransferAnalyst;

import java.util.ArrayList;
import java.util.List;

public class TrafficNetworkNameMapping implements NameMapping<Object> {

	@Override
	public List<String> getNames(Object provider) {	
		List<String> names ;	
		if (provider instanceof TrafficTransferAnalyst) {
			names = ((TrafficTransferAnalyst)provider).getNames();			
		} else {
			names = new ArrayList<String>();			
		}		
		return names;
	}

}
