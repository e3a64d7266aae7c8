/*
 * Creates a ComponentUpdater for a collection of interface names.
 */
package com.torrerio.server.impl;

import java.util.Collection;

interface EditInterfaceComponentUpdaterFactory {

	ComponentUpdater newUpdater(Collection<String> interfaceNames);
}
