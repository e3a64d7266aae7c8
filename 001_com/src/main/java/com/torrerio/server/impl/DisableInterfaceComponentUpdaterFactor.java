/*
 * Factory that returns an updater adding the given interface names to a setting's disabled names.
 */
package com.torrerio.server.impl;

import java.util.Collection;

class DisableInterfaceComponentUpdaterFactor implements EditInterfaceComponentUpdaterFactory {

	@Override
	public ComponentUpdater newUpdater(Collection<String> interfaceNames) {
		return new DisableInterfaceUpdater(interfaceNames);
	}

}
