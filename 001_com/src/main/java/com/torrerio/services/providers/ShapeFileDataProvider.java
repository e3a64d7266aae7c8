/*
 * Opens every .shp file in the configured directory as a GeoTools ShapefileDataStore, keyed by its
 * connection info, and registers a query helper for each under its connection alias.
 * initDataStores sets the directory, the setting and the filter list that the later methods rely
 * on. Copy, rename and delete act on every file sharing the dataset's base name, then add or
 * remove the matching entries in the shared datasource, connection, store and dataset maps. File
 * changes for copy and rename run under writeLock. Datasource and dataset lookups hide datasources
 * that the configured include lists do not name.
 */
package com.torrerio.services.providers;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.mchange.io.FileUtils;
import com.torrerio.services.components.commontypes.DatasetInfo;
import com.torrerio.services.components.commontypes.DatasetVectorInfo;
import com.torrerio.services.components.commontypes.DatasourceConnectionInfo;
import com.torrerio.services.components.commontypes.DatasourceInfo;
import com.torrerio.services.components.spi.ProviderContext;
import com.torrerio.services.providers.resource.GeoToolsDataProviderResource;
import com.torrerio.services.providers.util.GeoToolsCommontypesConversion;
import com.torrerio.services.providers.util.GeoToolsQueryHelper;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.Tool;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentMap;

import org.apache.commons.lang3.StringUtils;
import org.geotools.data.DataStore;
import org.geotools.data.FileDataStoreFinder;
import org.geotools.data.Query;
import org.geotools.data.shapefile.ShapefileDataStore;
import org.geotools.data.shapefile.files.ShpFileType;
import org.geotools.data.simple.SimpleFeatureSource;

/**
 * <p>Description:Shapefile格式的数据源提供者。</p>
 */
public class ShapeFileDataProvider extends AbstractGeoToolsDataProvider {
    /**
     * Supplies the localized messages used in the exceptions and warnings raised here.
     */
    private static ResourceManager resourceManager = new ResourceManager(GeoToolsDataProviderResource.class);
    /**
     * Used when no charset is configured and no .cpg file names one, or when the .cpg content is
     * not a valid charset name.
     */
    private static final String DEFAULT_CHARSET = "GBK";
    private static final String CPG_EXTENSION = "cpg";
    private static final String DOT_REGEX = "\\.";
    private static final String DOT = ".";
    private static final String SEPARATOR = "/";
    private static final String SHP_EXTENSION = ".shp";
    /**
     * These three fields are filled in by initDataStores. Before it runs, shpDirectory is null, so
     * getWKTWithoutGeotools returns an empty string, and filteredDatasourceInfos is null, so
     * isDatasetExcluded filters nothing.
     */
    private ShapeFileDataProviderSetting setting;
    private List<FilteredDatasourceInfo> filteredDatasourceInfos;
    private File shpDirectory;

    @Override
    public Map<DatasourceConnectionInfo, DataStore> initDataStores(ProviderContext context) {
        // A missing setting and a blank directory both fail with the same "not existed" message as
        // a missing directory.
        setting = context.getConfig(ShapeFileDataProviderSetting.class);
        if (setting == null || StringUtils.isBlank(setting.getShpDir())) {
            throw new IllegalArgumentException(resourceManager
                    .getMessage(GeoToolsDataProviderResource.SHAPEFILEDATAPROVIDER_SHAPE_FILE_NOT_EXSITED));
        }
        String shpDir = setting.getShpDir();
        shpDirectory = new File(Tool.getApplicationPath(shpDir));
        if (!shpDirectory.exists() || !shpDirectory.isDirectory()) {
            throw new IllegalArgumentException(resourceManager
                    .getMessage(GeoToolsDataProviderResource.SHAPEFILEDATAPROVIDER_SHAPE_FILE_NOT_EXSITED));
        }
        // The filter below fills this map while the directory is being listed.
        ConcurrentMap<DatasourceConnectionInfo, DataStore> concurrentDatastoreMap = Maps.newConcurrentMap();
        // Keeps the filter list for getDatasourceInfos and getDatasetInfo.
        filteredDatasourceInfos = setting.getDatasourceInfos();
        // listFiles only gathers the names that are accepted. The filter itself opens each
        // shapefile, picks its charset and registers its query helper as a side effect.
        File[] files = shpDirectory.listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                // Compares the text after the first dot with "SHP", ignoring case. "roads.shp" and
                // "roads.SHP" match; "roads.shp.xml" compares "shp.xml" and does not.
                if (ShpFileType.SHP.name().equalsIgnoreCase(name.substring(name.indexOf(DOT) + 1, name.length()))) {
                    File file = new File(dir, name);
                    ShapefileDataStore dataStore = null;
                    try {
                        String tempName = file.getName();
                        // Strips the four-character extension, so "roads.SHP" gives "roads". That
                        // name is also used to find "roads.cpg".
                        String datasetName = tempName.substring(0, tempName.length() - SHP_EXTENSION.length());
                        dataStore = (ShapefileDataStore) FileDataStoreFinder.getDataStore(file);
                        // A configured charset wins. Otherwise the sibling .cpg file is read, with
                        // GBK as the fallback. An invalid configured name throws
                        // IllegalArgumentException, which this IOException handler does not catch.
                        Charset charsetGBK = resolveCharset(setting.getCharset(), file, datasetName);
                        dataStore.setCharset(charsetGBK);
                        DatasourceConnectionInfo datasourceConnectionInfo = GeoToolsCommontypesConversion.getShpDatasourceConnInfo(datasetName, new File(dir, name).getAbsolutePath());
                        //Shapefile的显示名称和数据集名称一一对应。
                        queryHelpers.put(datasourceConnectionInfo.alias, new GeoToolsQueryHelper(dataStore));
                        concurrentDatastoreMap.put(datasourceConnectionInfo, dataStore);
                    } catch (IOException e) {
                        // A shapefile that fails to open is logged and left out of the map.
                        locLogger.warn(e.getMessage(), e);
                    }
                    // Returns true even when opening failed, so files counts every .shp name,
                    // while the map holds only the stores that opened.
                    return true;
                }
                return false;
            }
        });
        // Fails when no .shp file is present and also when .shp files exist but none could be
        // opened.
        if (concurrentDatastoreMap.isEmpty() || files.length == 0) {
            throw new IllegalArgumentException(resourceManager
                    .getMessage(GeoToolsDataProviderResource.SHAPEFILEDATAPROVIDER_SHAPE_FILE_NOT_EXSITED));
        }
        return concurrentDatastoreMap;
    }

    /**
     * <p>从指定目录下读取prj文件，并返回文件内容。</p>
     *
     * @return 字符串形式的WKT。
     */
    @Override
    public String getWKTWithoutGeotools() {
        if (shpDirectory == null) {
            return StringUtils.EMPTY;
        }
        File[] prjFiles = shpDirectory.listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                // Matches only the lowercase ".prj" suffix, so "roads.PRJ" is not found.
                if (name.endsWith(DOT + ShpFileType.PRJ.name().toLowerCase())) {
                    return true;
                } else {
                    return false;
                }
            }
        });
        if (prjFiles.length == 0) {
            return StringUtils.EMPTY;
        }
        String wktStr = StringUtils.EMPTY;
        try {
            // Reads only the first match. File.listFiles guarantees no order, so with several .prj
            // files it is not fixed which one supplies the WKT.
            wktStr = FileUtils.getContentsAsString(prjFiles[0]);
        } catch (IOException e) {
            // A read failure is rethrown as GeoToolsDataProviderException rather than returning an
            // empty string.
            throw new GeoToolsDataProviderException(resourceManager
                    .getMessage(GeoToolsDataProviderResource.SHAPEFILEDATAPROVIDER_READ_PRJ_FAILED), e);
        }
        return wktStr;
    }

    /**
     * <p>复制数据集：Shapefile数据集及其附属文件被复制为一份，并以新名称命名。</p>
     * <p>附属文件为与数据集同名、扩展名不同的文件。</p>
     *
     * @param srcDatasourceName 数据源名称。
     * @param srcDatasetName    需复制的数据集名字，必须在数据源中存在，不含扩展名。
     * @param destDataSourceName 目标数据源名称。
     * @param destDataSetName 复制后的新数据集名，不含扩展名。
     * @return 复制数据集成功返回true，失败返回false。
     */
    @Override
    public boolean copyDataset(String srcDatasourceName, String srcDatasetName, String destDataSourceName, String destDataSetName) {
        // Runs before the connection lookup below, which assumes the datasource is registered.
        this.checkDatasetExists(srcDatasourceName, srcDatasetName);
        String server = datasourceConnInfoMap.get(srcDatasourceName).server;
        // The server value is the .shp file's path, so its parent is the dataset's directory. For
        // example, ".../data/roads.shp" gives ".../data".
        String path = new File(Tool.getApplicationPath(server)).getParent();
        File[] file = removeFieldInfos(path, srcDatasetName);
        // Nothing on disk shares the source name, so nothing is copied and the lock is never
        // taken.
        if (file.length == 0) {
            return false;
        }
        // Only the file changes and the new registration are locked. Listing the source files
        // happens before the lock is taken.
        writeLock.lock();
        try {
            // Rejects a destination name that resolves outside the dataset directory, such as
            // "../roads" or "sub/roads", before any file is written.
            if (!isInDirectory(path, destDataSetName)) {
                return false;
            }
            for (File fileDetail : file) {
                // Keeps everything after the first dot, so "roads.shp.xml" is copied as
                // "dest.shp.xml".
                String subStr = fileDetail.getName().substring(fileDetail.getName().indexOf(DOT) + 1);
                org.apache.commons.io.FileUtils.copyFile(fileDetail, new File(path + SEPARATOR + destDataSetName + DOT + subStr));
            }
            // The copy succeeds only if the new .shp exists and opens; the new dataset is then
            // registered alongside the source.
            return checkAttributeFilter(srcDatasourceName, destDataSetName, path);
        } catch (IOException e) {
            locLogger.warn(e.getMessage(), e);
            return false;
        } finally {
            writeLock.unlock();
        }
    }

    /**
     * <p>重命名数据集：Shapefile数据集及其附属文件被重命名，并以新名称命名。</p>
     * <p>附属文件为与数据集同名、扩展名不同的文件。</p>
     *
     * @param datasourceName 数据源名称。
     * @param srcDatasetName 需重命名的数据集名字，必须在数据源中存在，不含扩展名。
     * @param dstDatasetName 重命名后的新数据集名，不含扩展名。
     * @return 重命名数据集成功返回true，失败返回false。
     */
    @Override
    public boolean renameDataset(String datasourceName, String srcDatasetName, String dstDatasetName) {
        checkDatasetExists(datasourceName, srcDatasetName);
        String server = datasourceConnInfoMap.get(datasourceName).server;
        String path = new File(Tool.getApplicationPath(server)).getParent();
        // Gathers the .shp, .dbf, .shx, .prj and any other files sharing the source base name.
        File[] file = removeFieldInfos(path, srcDatasetName);
        if (file.length == 0) {
            return false;
        }
        writeLock.lock();
        try {
            if (!isInDirectory(path, dstDatasetName)) {
                return false;
            }
            for (File fileDetail : file) {
                String subStr = fileDetail.getName();
                String substring = subStr.substring(subStr.indexOf(DOT) + 1);
                // Each file keeps everything after its first dot. Renaming stops at the first file
                // that cannot be renamed and returns false.
                if (!fileDetail.renameTo(new File(path + SEPARATOR + dstDatasetName + DOT + substring))) {
                    locLogger.warn(subStr + resourceManager
                            .getMessage(GeoToolsDataProviderResource.SHAPEFILEMAPPROVIDE_RENAME_FAIL));
                    return false;
                }
            }
            // Opens and registers the renamed .shp before the old entries are dropped.
            if (!checkAttributeFilter(datasourceName, dstDatasetName, path)) {
                return false;
            }
        } catch (IOException e) {
            locLogger.warn(e.getMessage(),e);
            return false;
        } finally {
            writeLock.unlock();
        }
        // Must run after checkAttributeFilter, because that method reads the old store's charset
        // and dataset infos under datasourceName. It runs after the lock is released.
        removeDatasource(datasourceName);
        return true;
    }

    /**
     * <p>删除数据集：数据集会被删除，同时删除其附属文件。</p>
     * <p>附属文件为与数据集同名、扩展名不同的文件。</p>
     *
     * @param datasourceName 数据源名。
     * @param datasetName 待删除的数据集名，不含扩展名。
     * @return 删除待删除的数据集成功返回true，失败返回false。
     */
    @Override
    public boolean deleteDataset(String datasourceName, String datasetName) {
        // The base class must succeed first; on false no file is touched.
        boolean deleteRootDirectory = super.deleteDataset(datasourceName, datasetName);
        if (!deleteRootDirectory) {
            return false;
        }
        // Reads the server path before removeDatasource drops the connection entry it comes from.
        String server = datasourceConnInfoMap.get(datasourceName).server;
        String path = new File(Tool.getApplicationPath(server)).getParent();
        removeDatasource(datasourceName);
        File[] file = removeFieldInfos(path, datasetName);
        // Stops at the first file that cannot be deleted and returns false. Entries are already
        // unregistered at that point.
        for (File fileDetail : file) {
            if (!fileDetail.delete()) {
                return false;
            }
        }
        return true;
    }

    /**
     * 移除数据源及数据集信息。
     *
     * @param datasourceName 数据源名称。
     */
    private void removeDatasource(String datasourceName) {
        // Clears the four maps keyed by the datasource name.
        dataStoreMap.remove(datasourceName);
        datasourceInfoMap.remove(datasourceName);
        datasourceConnInfoMap.remove(datasourceName);
        datasetInfoMap.remove(datasourceName);
    }

    /**
     * 列出目录下与数据集同名（不计扩展名）的所有文件。
     *
     * @param path 路径
     * @param datasetName 数据集名，不含扩展名。
     * @return 文件数组。
     */
    private File[] removeFieldInfos(String path, String datasetName) {
        File rootDirectory = new File(path);
        // Compares the part before the first dot, so for "roads" the files "roads.shp",
        // "roads.dbf" and "roads.shp.xml" match, and "roads2.shp" does not.
        return rootDirectory.listFiles((dir, name) -> datasetName.equals(name.split(DOT_REGEX)[0]));
    }

    /**
     * 判断以数据集名命名的文件是否直接位于指定目录下。
     *
     * @param path 目录路径。
     * @param datasetName 数据集名，不含扩展名。
     * @return 位于该目录下返回true，否则返回false。
     * @throws IOException IO 异常。
     */
    private boolean isInDirectory(String path, String datasetName) throws IOException {
        // Both paths are canonicalized, so ".." and symbolic links are resolved before the parent
        // directories are compared.
        File directory = new File(path).getCanonicalFile();
        File target = new File(path + SEPARATOR + datasetName + SHP_EXTENSION).getCanonicalFile();
        return directory.equals(target.getParentFile());
    }

    /**
     * 打开新的Shapefile文件，并注册其数据源及数据集信息。
     *
     * @param datasourceName 原数据源名称。
     * @param dstDatasetName 新数据集名。
     * @param path 数据集所在路径。
     * @return 新的.shp文件存在且打开成功则返回true，否则返回false。
     * @throws IOException IO 异常。
     */
    private boolean checkAttributeFilter(String datasourceName, String dstDatasetName, String path) throws IOException {
        // The new files must already be in place under the destination name.
        File newShapeFile = new File(path + SEPARATOR + dstDatasetName + SHP_EXTENSION);
        if (!newShapeFile.exists()) {
            return false;
        }
        ShapefileDataStore dataStore = null;
        try {
            dataStore = (ShapefileDataStore) FileDataStoreFinder.getDataStore(newShapeFile);
        } catch (IOException e) {
            locLogger.warn(e.getMessage(),e);
            return false;
        }
        if (dataStore == null) {
            return false;
        }
        ShapefileDataStore oldDataStore = (ShapefileDataStore) dataStoreMap.get(datasourceName);
        // Gives the new store the same charset as the source. The source datasource must still be
        // registered in dataStoreMap.
        dataStore.setCharset(oldDataStore.getCharset());
        DatasourceConnectionInfo datasourceConnectionInfo = GeoToolsCommontypesConversion.
                getShpDatasourceConnInfo(dstDatasetName, newShapeFile.getPath());
        queryHelpers.put(datasourceConnectionInfo.alias, new GeoToolsQueryHelper(dataStore));
        String alias = datasourceConnectionInfo.alias;
        // putIfAbsent leaves any entry already held under this alias unchanged. The query helper
        // above is always replaced.
        datasourceInfoMap.putIfAbsent(alias, createDatasourceInfo(datasourceConnectionInfo, dataStore));
        datasourceConnInfoMap.putIfAbsent(alias, datasourceConnectionInfo);
        dataStoreMap.putIfAbsent(alias, dataStore);
        // Copies only the source dataset infos whose name equals the datasource name. Name, table
        // name, datasource name and connection info are rewritten to the new dataset.
        List<DatasetVectorInfo> values = datasetInfoMap.get(datasourceName);
        List<DatasetVectorInfo> datasetInfos = Lists.newArrayList();
        for (final DatasetVectorInfo datasetInfo : values) {
            if (datasetInfo.name.equals(datasourceName)) {
                DatasetVectorInfo dataset = new DatasetVectorInfo(datasetInfo);
                dataset.name = dstDatasetName;
                dataset.tableName = dstDatasetName;
                dataset.dataSourceName = dstDatasetName;
                dataset.datasourceConnectionInfo = GeoToolsCommontypesConversion.getShpDatasourceConnInfo(dstDatasetName, newShapeFile.getPath());
                datasetInfos.add(dataset);
            }
        }
        // Stored under the new dataset name and replaces any list already held there.
        datasetInfoMap.put(dstDatasetName, datasetInfos);
        return true;
    }

    private Charset resolveCharset(String charset, File shpFile, String datasetName)
            throws IOException {
        // The setting defaults to GBK, so the .cpg file is consulted only when the charset is set
        // blank or null.
        if (StringUtils.isNotBlank(charset)) {
            return Charset.forName(charset);
        }
        File cpgFile = new File(shpFile.getParentFile(),
                new StringBuilder().append(datasetName).append(DOT).append(CPG_EXTENSION).toString());
        if (!cpgFile.exists()) {
            return Charset.forName(DEFAULT_CHARSET);
        }
        // The trimmed .cpg content is used as the charset name; an illegal or unsupported name
        // falls back to the default charset.
        try {
            return Charset.forName(FileUtils.getContentsAsString(cpgFile).trim());
        } catch (IllegalArgumentException e) {
            locLogger.warn(e.getMessage(), e);
            return Charset.forName(DEFAULT_CHARSET);
        }
    }

    /**
     * <p>判断数据源是否被过滤。</p>
     * <p>配置了包含的数据集名称列表，且该数据源不在其中时，数据源被过滤。</p>
     *
     * @param datasourceName 数据源名字。
     * @param datasetName 数据集名字。
     * @param excludeDatasetNames 过滤配置列表。
     * @return 被过滤返回true，否则返回false。
     */
    private boolean isDatasetExcluded(String datasourceName, String datasetName,
                                      List<FilteredDatasourceInfo> excludeDatasetNames) {
        // With no filter list, or a blank name, nothing is excluded.
        if (excludeDatasetNames == null || excludeDatasetNames.isEmpty() ||
                StringUtils.isBlank(datasourceName)) {
            return false;
        } else {
            int size = 0;
            for (FilteredDatasourceInfo filterInfo : excludeDatasetNames) {
                // Entries with a blank datasource name or an empty include list are ignored and
                // add nothing to size.
                if (!StringUtils.isBlank(filterInfo.datasourceName) &&
                        filterInfo.includedDatasetNames != null &&
                        !filterInfo.includedDatasetNames.isEmpty()) {
                    // Both checks use datasourceName. For filters [{datasourceName "roads",
                    // includedDatasetNames ["roads"]}], "roads" is kept, and "rivers" gives size 1
                    // and is excluded.
                    if (datasourceName.equals(filterInfo.datasourceName) &&
                            filterInfo.includedDatasetNames.contains(datasourceName)) {
                        return false;
                    }
                    size += filterInfo.includedDatasetNames.size();
                }
            }
            // Some filter applies, but none names this datasource.
            if (size > 0) {
                return true;
            } else {
                return false;

            }
        }
    }

    /**
     * <p>获取数据源信息，被过滤的数据源不返回。</p>
     *
     * @return 获取数据源信息列表。
     */
    @Override
    public List<DatasourceInfo> getDatasourceInfos() {
        List<DatasourceInfo> datasourceInfos = super.getDatasourceInfos();
        // Matches are gathered first and removed after the loop, so the list is not changed while
        // it is being iterated.
        List<DatasourceInfo> remove = Lists.newArrayList();
        for (DatasourceInfo datasourceInfo : datasourceInfos) {
            if (isDatasetExcluded(datasourceInfo.name, datasourceInfo.name, filteredDatasourceInfos)) {
                remove.add(datasourceInfo);
            }
        }
        datasourceInfos.removeAll(remove);
        return datasourceInfos;
    }

    /**
     * <p>获取数据集详细信息，被过滤时返回null。</p>
     *
     * @param datasourceName 数据源名。
     * @param datasetName 数据集名字。
     * @return 数据集信息对象。
     */
    @Override
    public DatasetInfo getDatasetInfo(String datasourceName, String datasetName) {
        // The base lookup runs before the filter check. An excluded dataset returns null, whatever
        // the base class found.
        DatasetInfo datasetInfo = super.getDatasetInfo(datasourceName, datasetName);
            if (isDatasetExcluded(datasourceName, datasetName, filteredDatasourceInfos)) {
                return null;
            }
        return datasetInfo;
    }

    /**
     * <p>根据数据源名称获取查询处理类对象。</p>
     *
     * @param datasourceName 数据源名称。
     * @return 查询处理类对象。
     */
    @Override
    protected GeoToolsQueryHelper getQueryHelperByDatasourceName(String datasourceName) {
        // Keys are the connection aliases registered by initDataStores and checkAttributeFilter.
        return queryHelpers.get(datasourceName);
    }

    /**
     * <p>统计数据量。</p>
     *
     * @param dataStore dataStore 对象。
     * @param typeName 数据集类型名字。
     * @return 所有要素数量。
     * @throws IOException IO 异常。
     */
    @Override
    protected int getFeatureCount(DataStore dataStore, String typeName) throws IOException {
        SimpleFeatureSource source = dataStore.getFeatureSource(typeName);
        int count = source.getCount(Query.ALL);
        // GeoTools getCount returns -1 when it cannot compute the count cheaply. The features are
        // then fetched and counted instead.
        if (count == -1) {
            count = source.getFeatures(Query.ALL).size();
        }
        return count;
    }

}
