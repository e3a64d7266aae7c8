/*
 * Default NameMapping that returns a new, empty, modifiable list for every resource.
 */
package com.torrerio.services.components;

import java.util.ArrayList;
import java.util.List;

/**
 * Map资源名称到其Authority名称的默认实现。
 * 
 *
 */

public class DefaultNameMapping implements NameMapping {

	@Override
	public List<String> getNames(Object resource) {
		return new ArrayList<String>();
	}

}
