/*
 * Serves one PostGIS database as a map source. initDataStores checks the setting type, opens a
 * JDBCDataStore with the PostGIS dialect, and registers a single query helper and the map name,
 * both keyed by the database name. Layer and dataset lookups always return that one helper, and
 * the WKT and feature-count hooks return fixed values.
 */
package com.torrerio.services.providers;

import com.google.common.collect.Maps;
import com.torrerio.services.components.commontypes.DatasourceConnectionInfo;
import com.torrerio.services.providers.resource.GeoToolsMapProviderResource;
import com.torrerio.services.providers.util.GeoToolsCommontypesConversion;
import com.torrerio.services.providers.util.GeoToolsQueryHelper;
import com.torrerio.services.providers.util.JDBCDataStoreFactory;

import java.io.IOException;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.geotools.data.DataStore;
import org.geotools.data.FeatureSource;
import org.geotools.data.postgis.PostGISDialect;
import org.geotools.jdbc.JDBCDataStore;
import org.geotools.util.logging.Logging;

/**
 * Provides PostGIS data as map service.
 */
public class PostgisMapProvider extends AbstractGeoToolsMapProvider {
    private PostgisMapProviderSetting setting;

    @Override
    protected Map<DatasourceConnectionInfo, DataStore> initDataStores(GeoToolsMapProviderSetting providerSetting) {
        // Only a PostgisMapProviderSetting is accepted, because the cast below and every later
        // read of setting depend on it.
        if (!(providerSetting instanceof PostgisMapProviderSetting)) {
            throw new IllegalArgumentException(resource
                    .getMessage(GeoToolsMapProviderResource.SHAPEFILEMAPPROVIDE_SETTING_ILLEGAL));
        }
        setting = (PostgisMapProviderSetting) providerSetting;
        JDBCDataStore jdbcDataStore = getStyleJsonObject();
        // Keyed by database name, unlike PostgisDataProvider, which uses the connection info
        // alias; both getQueryHelperBy methods read this key.
        queryHelpers.put(setting.getDatabase(), new GeoToolsQueryHelper(jdbcDataStore));
        Map<DatasourceConnectionInfo, DataStore> dataStoresMap = Maps.newConcurrentMap();
        DatasourceConnectionInfo postgisDatasourceConnInfo = GeoToolsCommontypesConversion.getPostGISDatasourceConnInfo(
                setting.getHost(), setting.getPort(), setting.getDatabase(), setting.getUser(), setting.getPasswd());
        dataStoresMap.put(postgisDatasourceConnInfo, jdbcDataStore);
        mapName = setting.getDatabase();
        Logger logger = Logging.getLogger("org.geotools.jdbc");
        logger.setLevel(Level.WARNING);
        return dataStoresMap;
    }

    /**
     * Opens a new store from the current setting on each call, so setting must be assigned first.
     */
    private JDBCDataStore getStyleJsonObject() {
        JDBCDataStore jdbcDataStore = JDBCDataStoreFactory.connPostgis(setting.getDbType(), setting.getHost(),
                setting.getPort(), setting.getDatabase(), setting.getUser(), setting.getPasswd());
        jdbcDataStore.setSQLDialect(new PostGISDialect(jdbcDataStore));
        return jdbcDataStore;
    }

    @Override
    protected String getWKTWithoutGeotools(String typeName) {
        return null;
    }

    @Override
    protected GeoToolsQueryHelper getQueryHelperByLayerName(String layerName) {
        // The layer name is ignored, since one database backs every layer.
        return queryHelpers.get(setting.getDatabase());
    }

    @Override
    protected GeoToolsQueryHelper getQueryHelperByDataSetName(String dataSetName) {
        return queryHelpers.get(setting.getDatabase());
    }

    @Override
    protected int getFeatureCount(FeatureSource<?, ?> featureSource) throws IOException {
        // 目前暂不支持通过FeatureSource getCount()查询总矢量数
        return -1;
    }

}
