/*
 * Contract for an indexed, alias-addressable set of Datasource objects that can create an
 * in-memory datasource and register listeners for alias changes, closing, creation and opening.
 */
package com.torrerio.services.providers;

import com.torrerio.data.Datasource;

public interface IDatasources {
    int getCount();

    Datasource get(int index);

    Datasource get(String aliasName);

    Datasource createMemoryDatasource();

    void addAliasModifiedListener(SpatialAnalystWorkspaceListener alias);

    void addClosedListener(SpatialAnalystWorkspaceListener closed);

    void addCreatedListener(SpatialAnalystWorkspaceListener created);

    void addOpenedListener(SpatialAnalystWorkspaceListener opened);
}
