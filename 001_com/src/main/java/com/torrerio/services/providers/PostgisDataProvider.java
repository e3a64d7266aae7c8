/*
 * Serves vector datasets from one PostGIS database through a GeoTools JDBC store. initDataStores
 * validates the configured setting, opens a single JDBCDataStore and registers it with a query
 * helper. setProviderContext then schedules a periodic refresh of the feature-count and
 * dataset-info caches. Listings and lookups go through the superclass and then hide datasets left
 * out of the configured include lists, and system tables are dropped by a fixed name list. Copy
 * and rename run plain SQL on auto-commit connections from the same store, then patch the cached
 * dataset info list in place so it matches the database until the next refresh.
 */
package com.torrerio.services.providers;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.torrerio.services.components.commontypes.DatasetInfo;
import com.torrerio.services.components.commontypes.DatasetVectorInfo;
import com.torrerio.services.components.commontypes.DatasourceConnectionInfo;
import com.torrerio.services.components.spi.ProviderContext;
import com.torrerio.services.providers.resource.GeoToolsDataProviderResource;
import com.torrerio.services.providers.util.GeoToolsCommontypesConversion;
import com.torrerio.services.providers.util.GeoToolsQueryHelper;
import com.torrerio.services.providers.util.JDBCDataStoreFactory;
import com.torrerio.services.util.ResourceManager;

import java.io.IOException;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Stream;

import org.apache.commons.lang3.StringUtils;
import org.geotools.data.DataStore;
import org.geotools.data.DefaultTransaction;
import org.geotools.data.postgis.PostGISDialect;
import org.geotools.feature.NameImpl;
import org.geotools.feature.simple.SimpleFeatureTypeImpl;
import org.geotools.jdbc.JDBCDataStore;
import org.geotools.util.logging.Logging;
import org.opengis.feature.simple.SimpleFeatureType;
import org.opengis.feature.type.AttributeDescriptor;
import org.opengis.feature.type.AttributeType;
import org.opengis.feature.type.GeometryDescriptor;
import org.opengis.filter.Filter;
import org.opengis.util.InternationalString;

public class PostgisDataProvider extends AbstractGeoToolsDataProvider {
    /**
     * Shared by all instances; resolves the localized messages that checkSetting throws.
     */
    private static ResourceManager resourceManager = new ResourceManager(GeoToolsDataProviderResource.class);
    private PostgisDataProviderSetting setting;
    /**
     * Filled as destination table, then source table, and copies every row by column position; the
     * columns line up because copyDataset builds the destination schema from the source's
     * attribute descriptors.
     */
    private String insertTableSql = "INSERT INTO \"%s\"  SELECT * FROM \"%s\"";
    /**
     * Filled as old name, then new name, by renameDataset.
     */
    private String renameTableSql = "ALTER TABLE \"%s\" RENAME TO \"%s\"";
    /**
     * Positional format: %1$s and %3$s are the table (%1$s also escaped for the quoted literal)
     * and %2$s the key column, so "roads" with "fid" resets
     * sequence "roads_fid_seq" to MAX(fid)+1, letting later inserts avoid keys copied from the
     * source.
     */
    private String resetSequenceSql = " SELECT setval('\"%1$s_%2$s_seq\"', (SELECT MAX(%2$s) FROM \"%3$s\")+1)";
    /**
     * Include lists taken from the setting and read by isDatasetFiltered; the field stays null
     * until initDataStores runs.
     */
    private List<FilteredDatasourceInfo> filteredDatasourceInfos;

    @Override
    public void setProviderContext(ProviderContext providerContext) {
        super.setProviderContext(providerContext);
        // executors comes from the superclass, and nothing is scheduled when it is null. The first
        // run starts after 10 seconds, and each later run starts 120 seconds after the previous
        // one ends, so runs never overlap.
        if (executors != null) {
            executors.scheduleWithFixedDelay(() -> {
                // The cache is replaced as a whole by a freshly computed value rather than updated
                // entry by entry.
                featureCountCache = computeFeatureCount();
                // 刷新数据集信息缓存
                refreshDatasetInfosNow();
            }, 10, 120, TimeUnit.SECONDS);
        }
    }

    @Override
    public Map<DatasourceConnectionInfo, DataStore> initDataStores(ProviderContext providerContext) {

        // The setting must be read and validated before connecting; checkSetting throws
        // IllegalArgumentException at the first missing value.
        setting = providerContext.getConfig(PostgisDataProviderSetting.class);
        checkSetting(setting);
        filteredDatasourceInfos = setting.getDatasourceInfos();

        JDBCDataStore jdbcDataStore = JDBCDataStoreFactory.connPostgis(setting.getDbType(), setting.getHost(),
                setting.getPort(), setting.getDatabase(), setting.getUser(), setting.getPasswd());
        jdbcDataStore.setSQLDialect(new PostGISDialect(jdbcDataStore));

        // The alias of this connection info is the key for the query helper, so
        // getQueryHelperByDatasourceName expects that alias as the datasource name.
        DatasourceConnectionInfo postgisDatasourceConnInfo = GeoToolsCommontypesConversion.getPostGISDatasourceConnInfo(setting.getHost(),
                setting.getPort(), setting.getDatabase(), setting.getUser(), setting.getPasswd());

        queryHelpers.put(postgisDatasourceConnInfo.alias, new GeoToolsQueryHelper(jdbcDataStore));

        // Only one entry is ever put: one database per provider.
        Map<DatasourceConnectionInfo, DataStore> dataStoresMap = Maps.newConcurrentMap();
        dataStoresMap.put(postgisDatasourceConnInfo, jdbcDataStore);
        // The logger is looked up by name, so lowering it to WARNING affects every GeoTools JDBC
        // store that logs under that name.
        Logger logger = Logging.getLogger("org.geotools.jdbc");
        logger.setLevel(Level.WARNING);
        return dataStoresMap;
    }

    @Override
    protected List<String> filterTypeNames(String[] typeNames) {
        // Keeps the input order; an empty array yields an empty list.
        List<String> filteredTypeNames = Lists.newArrayList();
        for (String typeName : typeNames) {
            if (!isExcludedTypeName(typeName)) {
                filteredTypeNames.add(typeName);
            }
        }
        return filteredTypeNames;
    }

    private boolean isExcludedTypeName(String typeName) {
        // Exact, case-sensitive match against fixed system table names. For example, "smregister"
        // is dropped, but "SMREGISTER" and "smregister_1" are kept.
        return Stream.of("packet_metadatas", "smregister", "smdatasourceinfo",
                "smdomains", "smrangedomains", "smcodedomains", "smfieldinfo", "smdomainfield", "smsequencemanage",
                "smtoporules", "smtoporelation", "smuserinfo", "smbandregister", "smimgregister").anyMatch(p -> p.equals(typeName));
    }

    /**
     * Checks run in order: null setting, user, database, host, password, port. The first one that
     * fails decides the message; a port of -1 fails and 0 passes.
     */
    private void checkSetting(PostgisDataProviderSetting setting) {
        if (setting == null) {
            throw new IllegalArgumentException(resourceManager.getMessage(GeoToolsDataProviderResource.POSTGISDATAPROVIDER_SETTING_NULL));
        } else {
            if (StringUtils.isBlank(setting.getUser())) {
                throw new IllegalArgumentException(resourceManager.getMessage(GeoToolsDataProviderResource.POSTGISDATAPROVIDER_USERNAME_NULL));
            }

            if (StringUtils.isBlank(setting.getDatabase())) {
                throw new IllegalArgumentException(resourceManager.getMessage(GeoToolsDataProviderResource.POSTGISDATAPROVIDER_DATABASE_NULL));
            }

            if (StringUtils.isBlank(setting.getHost())) {
                throw new IllegalArgumentException(resourceManager.getMessage(GeoToolsDataProviderResource.POSTGISDATAPROVIDER_IP_NULL));
            }

            if (StringUtils.isBlank(setting.getPasswd())) {
                throw new IllegalArgumentException(resourceManager.getMessage(GeoToolsDataProviderResource.POSTGISDATAPROVIDER_PASSWORD_NULL));
            }

            if (StringUtils.isBlank(String.valueOf(setting.getPort())) || setting.getPort() < 0) {
                throw new IllegalArgumentException(resourceManager.getMessage(GeoToolsDataProviderResource.POSTGISDATAPROVIDER_PORT_ILLEAGAL));
            }
        }
    }

    @Override
    public String getWKTWithoutGeotools() {
        return null;
    }

    @Override
    protected GeoToolsQueryHelper getQueryHelperByDatasourceName(String datasourceName) {
        return queryHelpers.get(datasourceName);
    }

    @Override
    public boolean copyDataset(String srcDatasourceName, String srcDatasetName, String destDatasourceName, String destDatasetName) {
        checkDatasetExists(srcDatasourceName, srcDatasetName);
        try {
            // The destination schema reuses the source's descriptors, geometry, restrictions,
            // super type and description under the new name. It is created in the source
            // datasource's store.
            SimpleFeatureType schema = dataStoreMap.get(srcDatasourceName).getSchema(srcDatasetName);
            NameImpl name = new NameImpl(destDatasetName);
            List<AttributeDescriptor> attributeDescriptors = schema.getAttributeDescriptors();
            GeometryDescriptor geometryDescriptor = schema.getGeometryDescriptor();
            boolean isAbstract = schema.isAbstract();
            List<Filter> restrictions = schema.getRestrictions();
            AttributeType aSuper = schema.getSuper();
            InternationalString description = schema.getDescription();
            SimpleFeatureTypeImpl simpleFeatureTypeImpl = new SimpleFeatureTypeImpl(name, attributeDescriptors, geometryDescriptor, isAbstract, restrictions, aSuper, description);
            dataStoreMap.get(srcDatasourceName).createSchema(simpleFeatureTypeImpl);
        } catch (IOException e) {
            // A failure to create the schema is only logged; the method still goes on to the
            // insert below, whose result decides the return value.
            locLogger.warn(e.getMessage(), e);
        }
        // Runs the row copy and then the sequence reset; false from either step returns before the
        // cache is touched.
        boolean checkAttributeFilter = checkAttributeFilter(srcDatasetName, srcDatasourceName, destDatasetName);
        if (!checkAttributeFilter) {
            return false;
        }
        // Only the first cached entry with the source name is copied. The copy is appended to the
        // source datasource's list, the same store where the table was created.
        List<DatasetVectorInfo> datasetVectorInfoList = datasetInfoMap.get(srcDatasourceName);
        for (DatasetVectorInfo info : datasetVectorInfoList) {
            if (srcDatasetName.equals(info.name)) {
                DatasetVectorInfo destDatasetInfo = new DatasetVectorInfo(info);
                destDatasetInfo.name = destDatasetName;
                destDatasetInfo.tableName = destDatasetName;
                datasetVectorInfoList.add(destDatasetInfo);
                break;
            }
        }
        return true;
    }

    /**
     * @param datasetName
     * @param datasourceName
     * @param newDatasetName 将父表数据插入到子表中
     */
    private boolean checkAttributeFilter(String datasetName, String datasourceName, String newDatasetName) {
        // The rows are copied first so that MAX(fid) in the sequence reset sees the copied keys.
        // Both names pass through escapeIdentifier, so a source named a"b is read as "a""b".
        boolean insertFlag = removeFieldInfos(datasourceName, String.format(insertTableSql, escapeIdentifier(newDatasetName), escapeIdentifier(datasetName)));
        if (!insertFlag) {
            return false;
        }
        // The first argument also has its single quotes doubled because it sits inside a string
        // literal; the key column is fixed as fid.
        boolean resetSequenceFlag = removeDatasetInfo(datasourceName, String.format(resetSequenceSql,
                StringUtils.replace(escapeIdentifier(newDatasetName), "'", "''"), "fid", escapeIdentifier(newDatasetName)));
        if (!resetSequenceFlag) {
            return false;
        }
        return true;
    }

    @Override
    public boolean renameDataset(String srcDatasourceName, String srcDatasetName, String destDatasetName) {
        checkDatasetExists(srcDatasourceName, srcDatasetName);
        // The rename runs in the database first, and the cached entries change only if it
        // succeeds.
        boolean resetTableName = removeFieldInfos(srcDatasourceName, String.format(renameTableSql, escapeIdentifier(srcDatasetName), escapeIdentifier(destDatasetName)));
        if (!resetTableName) {
            return false;
        }
        List<DatasetVectorInfo> datasetVectorInfoList = datasetInfoMap.get(srcDatasourceName);
        // There is no break, so every cached entry with the old name is renamed.
        for (DatasetVectorInfo info : datasetVectorInfoList) {
            if (srcDatasetName.equals(info.name)) {
                info.name = destDatasetName;
                info.tableName = destDatasetName;
            }
        }
        return true;
    }

    // 转义双引号中的标识符，避免名称中的引号破坏 SQL
    private static String escapeIdentifier(String name) {
        // For example, a"b becomes a""b, and null stays null.
        return name == null ? null : name.replace("\"", "\"\"");
    }

    @Override
    public List<DatasetInfo> getDatasetInfos(String datasourceName) {
        // Collects the hidden entries and removes them from the list the superclass returned, so
        // the visible entries keep the superclass order.
        List<DatasetInfo> retrieveAllDataSetInfo = super.getDatasetInfos(datasourceName);
        List<DatasetInfo> datasetInfos = Lists.newArrayList();
        for(DatasetInfo eachDatasetInfo : retrieveAllDataSetInfo) {
            boolean included = isDatasetFiltered(datasourceName, eachDatasetInfo.name, filteredDatasourceInfos);
            if(included) {
                datasetInfos.add(eachDatasetInfo);
            }
        }
        retrieveAllDataSetInfo.removeAll(datasetInfos);
        return retrieveAllDataSetInfo;
    }

    @Override
    public List<String> getDatasetNames(String datasourceName) {
        // Same removal as getDatasetInfos, applied to plain names.
        List<String> retrieveDatasetNames = super.getDatasetNames(datasourceName);
        List<String> datasetNames = Lists.newArrayList();
        for(String eachDatasetName : retrieveDatasetNames) {
            boolean included = isDatasetFiltered(datasourceName, eachDatasetName, filteredDatasourceInfos);
            if(included) {
                datasetNames.add(eachDatasetName);
            }
        }
        retrieveDatasetNames.removeAll(datasetNames);
        return retrieveDatasetNames;
    }

    @Override
    public DatasetInfo getDatasetInfo(String datasourceName, String datasetName) {
        // The superclass lookup runs even for hidden datasets; for those, its result is discarded
        // and null is returned.
        DatasetInfo datasetInfo = super.getDatasetInfo(datasourceName, datasetName);
        boolean filtered = isDatasetFiltered(datasourceName, datasetName, filteredDatasourceInfos);
        if(filtered) {
            return null;
        }
        return datasetInfo;
    }

    /**
     * Runs one statement with executeUpdate on an auto-commit connection, so each call commits on
     * its own and the copy's insert and sequence reset are not one transaction. On any SQL or IO
     * error it logs and returns false; the connection and statement are closed in both cases.
     */
    private boolean removeFieldInfos(String datasourceName, String fieldSql) {
        JDBCDataStore dataStore = (JDBCDataStore) dataStoreMap.get(datasourceName);
        try (Connection connection = dataStore.getConnection(DefaultTransaction.AUTO_COMMIT);

             Statement fieldStatement = connection.createStatement()
        ) {
            fieldStatement.executeUpdate(fieldSql);
            return true;
        } catch (SQLException | IOException ex) {
            locLogger.warn(ex.getMessage(), ex);
            return false;
        }
    }

    /**
     * Same as removeFieldInfos but uses executeQuery. The SELECT setval statement returns a row,
     * and JDBC's executeUpdate rejects statements that produce a result set.
     */
    private boolean removeDatasetInfo(String datasourceName, String sql) {
        JDBCDataStore dataStore = (JDBCDataStore) dataStoreMap.get(datasourceName);
        try (Connection connection = dataStore.getConnection(DefaultTransaction.AUTO_COMMIT);
             Statement datasetStatement = connection.createStatement()) {
            datasetStatement.executeQuery(sql);
            return true;
        } catch (SQLException | IOException ex) {
            locLogger.warn(ex.getMessage(), ex);
            return false;
        }
    }

    /**
     * Returns true to hide a dataset. Nothing is hidden when the lists are null or empty, or when
     * either name is blank, and entries with a blank datasource name or no dataset names are
     * skipped. A listed pair is shown. Otherwise the dataset is hidden if any usable entry, even
     * one for another datasource, lists a name. Example: with {db1:[roads]}, db2/rivers gives num
     * 1 and is hidden, while db1/roads is shown.
     */
    private boolean isDatasetFiltered(String datasourceName, String datasetName,
                                      List<FilteredDatasourceInfo> filteredDatasourceInfos) {
        boolean published = false;
        boolean unregistered = false;
        if (null == filteredDatasourceInfos || filteredDatasourceInfos.isEmpty() ||
                StringUtils.isBlank(datasourceName) || StringUtils.isBlank(datasetName)) {
            return unregistered;
        }
        int num = 0;
        for (FilteredDatasourceInfo each : filteredDatasourceInfos) {
            if (StringUtils.isBlank(each.datasourceName) || null == each.includedDatasetNames
                    || each.includedDatasetNames.isEmpty()) {
                continue;
            }
            if (datasourceName.equals(each.datasourceName) && each.includedDatasetNames.contains(datasetName)) {
                published = true;
                break;
            }
            num += each.includedDatasetNames.size();
        }
        if(published) {
            return unregistered;
        } else if(num > 0) {
            return  true;
        }else {
            return unregistered;
        }
    }

}
