/*
 * Supplies a RemoveInterfaceComponentUpdater that removes the given interface names from settings.
 */
package com.torrerio.server.impl;

import java.util.Collection;

class RemoveInterfaceComponentUpdaterFactory implements
        EditInterfaceComponentUpdaterFactory {

    @Override
    public ComponentUpdater newUpdater(Collection<String> interfaceNames) {
        return new RemoveInterfaceComponentUpdater(interfaceNames);
    }

}
