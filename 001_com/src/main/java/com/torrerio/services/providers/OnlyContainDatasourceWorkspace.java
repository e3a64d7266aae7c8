/*
 * Manages datasources opened from a list of connection descriptions and keeps them in a concurrent
 * map keyed by alias. They can optionally be hosted inside one Workspace that is created on first
 * need. open() must run first: it creates that Workspace when useUgoWorkspace is set, opens each
 * entry through the DatasourceFactory, and only then sets the flag that ensureOpened checks.
 * getDatasources returns a live view over the same map, and createMemoryDatasource adds temporary
 * in-memory entries to it. dispose closes every entry, disposes the Workspace and clears the flag,
 * so open() is needed again before further use.
 */
package com.torrerio.services.providers;

import com.google.common.collect.Maps;
import com.torrerio.data.Datasource;
import com.torrerio.data.DatasourceConnectionInfo;
import com.torrerio.data.EngineType;
import com.torrerio.data.Workspace;
import com.torrerio.services.components.spi.NotSupportedException;
import com.torrerio.services.providers.util.DataTypeConversion;
import com.torrerio.services.util.Tool;

import java.util.List;
import java.util.Map;

public class OnlyContainDatasourceWorkspace implements IWorkspace {
    /**
     * Keyed by connection alias, so a later entry with the same alias replaces the earlier one in
     * the map.
     */
    private Map<String, Datasource> datasourceMap = Maps.newConcurrentMap();

    private DatasourceFactory datasourceFactory = new DefaultDatasourceFactory();
    private UGOWorkspaceFactory ugoWorkspaceFactory = new DefaultUGOWorkspaceFactory();

    /**
     * volatile so that the unsynchronized getUGOWorkspace sees the instance published by the
     * synchronized getOrCreateUGOWorkspace.
     */
    private volatile Workspace ugoWorkspace;
    private List<FilteredDatasourceInfo> datasourceInfos;
    private boolean useUgoWorkspace;

    private boolean opened;

    public OnlyContainDatasourceWorkspace(List<FilteredDatasourceInfo> datasourceInfos, boolean useUgoWorkspace) {
        this.datasourceInfos = datasourceInfos;
        this.useUgoWorkspace = useUgoWorkspace;
    }

    /**
     * Returns true at once when datasourceInfos is null, without setting opened, so accessors
     * still throw afterwards. It returns false at the first entry the factory cannot open; entries
     * opened before that one stay in the map, and opened stays false.
     */
    public boolean open() {
        if (datasourceInfos == null) {
            return true;
        }
        // The Workspace has to exist before the loop, because DefaultDatasourceFactory opens
        // through it whenever useUgoWorkspace is true.
        if (useUgoWorkspace) {
            getOrCreateUGOWorkspace();
        }
        for (FilteredDatasourceInfo filteredDatasourceInfo : datasourceInfos) {
            Datasource datasource = datasourceFactory.openDatasoruce(filteredDatasourceInfo.connInfo);
            if (datasource == null) {
                return false;
            }
            datasourceMap.put(filteredDatasourceInfo.connInfo.alias, datasource);
        }
        opened = true;
        return opened;
    }

    @Override
    public boolean save() {
        ensureOpened();
        throw new NotSupportedException("save workspace is not supported");
    }

    @Override
    public boolean isSaveSupportedOrNot() {
        ensureOpened();
        return false;
    }

    @Override
    public String getConnectionInfo() {
        ensureOpened();
        return buildConnectionInfo(datasourceInfos);
    }

    @Override
    public IDatasources getDatasources() {
        ensureOpened();
        return new IDatasources() {

            @Override
            public void addOpenedListener(SpatialAnalystWorkspaceListener value) {

            }

            @Override
            public void addCreatedListener(SpatialAnalystWorkspaceListener value) {

            }

            @Override
            public void addClosedListener(SpatialAnalystWorkspaceListener value) {

            }

            @Override
            public void addAliasModifiedListener(SpatialAnalystWorkspaceListener value) {

            }

            @Override
            public int getCount() {
                ensureOpened();
                return datasourceMap.size();
            }

            @Override
            public Datasource get(String datasourceName) {
                ensureOpened();
                return datasourceMap.get(datasourceName);
            }

            // The position follows the value iteration order of the concurrent map, not the order
            // of datasourceInfos. An index therefore only refers to the same entry while the map
            // is unchanged.
            @Override
            public Datasource get(int index) {
                ensureOpened();
                if (index >= datasourceMap.size()) {
                    throw new IndexOutOfBoundsException();
                }
                Object datasource = datasourceMap.values().toArray()[index];
                if (datasource instanceof Datasource) {
                    return (Datasource) datasource;
                }
                return null;
            }

            @Override
            public Datasource createMemoryDatasource() {
                return OnlyContainDatasourceWorkspace.this.createMemoryDatasource();
            }
        };
    }

    /**
     * Creates the Workspace on demand even when useUgoWorkspace is false, and does not call
     * ensureOpened. The entry is a UDB datasource with server ":memory:" and the alias "tmp"
     * followed by a random suffix. It is added to the map only when creation returns non-null.
     */
    protected Datasource createMemoryDatasource() {
        getOrCreateUGOWorkspace();
        DatasourceConnectionInfo dsConnInfo = new DatasourceConnectionInfo();
        dsConnInfo.setEngineType(EngineType.UDB);
        String alias = "tmp" + Tool.getRandom();
        dsConnInfo.setAlias(alias);
        dsConnInfo.setServer(":memory:");
        Datasource d = ugoWorkspace.getDatasources().create(dsConnInfo);
        if (d != null) {
            datasourceMap.put(alias, d);
        }
        return d;
    }

    @Override
    public Workspace getUGOWorkspace() {
        return ugoWorkspace;
    }

    /**
     * synchronized so that concurrent first calls create only one Workspace.
     */
    protected synchronized Workspace getOrCreateUGOWorkspace() {
        if (ugoWorkspace != null) {
            return ugoWorkspace;
        }
        ugoWorkspace = ugoWorkspaceFactory.newWorkspace();
        return ugoWorkspace;
    }

    protected DatasourceFactory getDatasourceFactory() {
        return datasourceFactory;
    }

    protected void setDatasourceFactory(DatasourceFactory datasourceFactory) {
        this.datasourceFactory = datasourceFactory;
    }

    protected UGOWorkspaceFactory getUgoWorkspaceFactory() {
        return ugoWorkspaceFactory;
    }

    protected void setUgoWorkspaceFactory(UGOWorkspaceFactory ugoWorkspaceFactory) {
        this.ugoWorkspaceFactory = ugoWorkspaceFactory;
    }

    /**
     * Datasources are closed before the Workspace that may host them is disposed; the map is
     * cleared so that get and getCount see nothing.
     */
    @Override
    public void dispose() {
        for (Datasource ds : datasourceMap.values()) {
            ds.close();
        }
        datasourceMap.clear();
        if (ugoWorkspace != null) {
            ugoWorkspace.dispose();
            ugoWorkspace = null;
        }
        opened = false;
    }


    public List<FilteredDatasourceInfo> getDatasourceInfos() {
        return datasourceInfos;
    }

    public void setDatasourceInfos(List<FilteredDatasourceInfo> datasourceInfos) {
        this.datasourceInfos = datasourceInfos;
    }

    /**
     * Thrown both before the first successful open() and after dispose(), whatever the message
     * says.
     */
    private void ensureOpened() {
        if (!opened) {
            throw new IllegalStateException("the workspace is disposed");
        }
    }

    /**
     * Non-static so that it can read useUgoWorkspace and ugoWorkspace of the enclosing instance.
     */
    class DefaultDatasourceFactory implements DatasourceFactory {

        @Override
        public Datasource openDatasoruce(com.torrerio.services.components.commontypes.DatasourceConnectionInfo dsConnInfo) {
            // udb处理相对路径的问题
            if (com.torrerio.services.components.commontypes.EngineType.UDB.equals(dsConnInfo.engineType)) {
                // Rewrites the caller's connection info in place. The resolved UDB path is
                // therefore also what getConnectionInfo later reports for that entry.
                dsConnInfo.server = Tool.getApplicationPath(dsConnInfo.server);
            }
            DatasourceConnectionInfo ugoDatasourceConnectionInfo = DataTypeConversion
                    .getUGODatasourceConnectionInfo(dsConnInfo);
            if (useUgoWorkspace) {
                return ugoWorkspace.getDatasources().open(ugoDatasourceConnectionInfo);
            } else {
                // Without a Workspace, a standalone Datasource is built for the converted engine
                // type; null is returned if it fails to open.
                EngineType engineType = convertEngineType(dsConnInfo.engineType);
                Datasource datasource = new Datasource(engineType);
                if (datasource.open(ugoDatasourceConnectionInfo)) {
                    return datasource;
                }
                return null;
            }
        }

        /**
         * POSTGIS is mapped explicitly to PGGIS; every other value is looked up by its identical
         * enum name, for example UDB by the name "UDB".
         */
        private EngineType convertEngineType(com.torrerio.services.components.commontypes.EngineType engineType) {
            if (com.torrerio.services.components.commontypes.EngineType.POSTGIS == engineType) {
                return EngineType.PGGIS;
            } else {
                return (EngineType) EngineType.parse(EngineType.class, engineType.name());
            }
        }
    }

    static class DefaultUGOWorkspaceFactory implements UGOWorkspaceFactory {

        @Override
        public Workspace newWorkspace() {
            return new Workspace();
        }
    }

    interface DatasourceFactory {

        Datasource openDatasoruce(com.torrerio.services.components.commontypes.DatasourceConnectionInfo dsConnInfo);
    }

    interface UGOWorkspaceFactory {

        Workspace newWorkspace();
    }

    /**
     * Entries whose info, connInfo or server is null are skipped, and an empty list gives "". For
     * example, servers "a.udb" (UDB) and "h:5432" (POSTGIS) give
     * "server:a.udb&engineType:UDB;server:h:5432&engineType:POSTGIS;".
     */
    private String buildConnectionInfo(List<FilteredDatasourceInfo> datasourceInfos) {
        StringBuilder sb = new StringBuilder();
        for (FilteredDatasourceInfo filteredDatasourceInfo : datasourceInfos) {
            if (filteredDatasourceInfo != null &&
                    filteredDatasourceInfo.connInfo != null &&
                    filteredDatasourceInfo.connInfo.server != null) {
                sb.append("server:");
                sb.append(filteredDatasourceInfo.connInfo.server);
                sb.append("&");
                sb.append("engineType:");
                sb.append(filteredDatasourceInfo.connInfo.engineType);
                sb.append(";");
            }
        }
        return sb.toString();
    }
}
