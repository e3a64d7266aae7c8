/*
 * Factory that returns an updater enabling the given interface names.
 */
package com.torrerio.server.impl;

import java.util.Collection;

class EnableInterfaceComponentUpdaterFactor implements
		EditInterfaceComponentUpdaterFactory {

	@Override
	public ComponentUpdater newUpdater(Collection<String> interfaceNames) {
		return new EnableInterfaceComponentUpdater(interfaceNames);
	}

}
