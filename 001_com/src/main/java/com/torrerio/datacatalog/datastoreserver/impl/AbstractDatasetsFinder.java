/*
 * Builds the list of datasets offered by a big-data file share by listing the share's data paths
 * and turning each one into dataset descriptions. The subclass supplies the storage-specific
 * hooks: listing paths, reading file contents, building full URLs and choosing a provider for a
 * path. `findDatasets` asks the provider chosen for each path to describe it, skips paths that
 * fail, and then folds separate TIF entries into one entry for the share. The inner providers
 * handle CSV files, TIF files, UDB and UDBX sources, and whole directories. They are non-static so
 * they can call the enclosing finder's hooks. CSV validation and header reading go through the
 * same provider lookup, so validity depends on what the subclass returns for a given path.
 */
package com.torrerio.datacatalog.datastoreserver.impl;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.torrerio.data.Dataset;
import com.torrerio.data.DatasetGrid;
import com.torrerio.data.DatasetImage;
import com.torrerio.data.DatasetVector;
import com.torrerio.data.Datasets;
import com.torrerio.data.Datasource;
import com.torrerio.datacatalog.datastoreserver.BigDataFileShareDatasetsFinder;
import com.torrerio.datacatalog.datastoreserver.CSVSimpleDataFinder;
import com.torrerio.datacatalog.datastoreserver.DatasetFinderProvider;
import com.torrerio.services.components.commontypes.BigDataFileShareDatasetInfo;
import com.torrerio.services.components.commontypes.BigDataFileShareDatasetInfoType;
import com.torrerio.services.components.commontypes.BigDataFileShareInfo;
import com.torrerio.services.components.commontypes.CSVDatasetInfo;
import com.torrerio.services.components.commontypes.DatasetType;
import com.torrerio.services.components.commontypes.DatasourceConnectionInfo;
import com.torrerio.services.components.commontypes.EngineType;
import com.torrerio.services.components.commontypes.FieldInfo;
import com.torrerio.services.components.commontypes.FieldType;
import com.torrerio.services.components.commontypes.HdfsKerberosSetting;
import com.torrerio.services.components.commontypes.IndexedHdfsDatasetInfo;
import com.torrerio.services.components.commontypes.TifFileDatasetInfo;
import com.torrerio.services.components.commontypes.UDBDatasetInfo;
import com.torrerio.services.components.commontypes.UDBXDatasetInfo;
import com.torrerio.datacatalog.datastoreserver.DataSourceFactory;
import com.torrerio.datacatalog.datastoreserver.impl.DefaultDataSourceFactory;
import com.torrerio.services.providers.util.CommontypesConversion;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.hadoop.fs.Path;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.cal10n.LocLogger;

/**
 * @Description: 功能描述 大数据文件共享中的数据集查找
 */
public abstract class AbstractDatasetsFinder implements BigDataFileShareDatasetsFinder {

    private static final ResourceManager resourceManager = new ResourceManager("com.torrerio.bigdata.AllResources");
    private static final LocLogger logger = LogUtil.getLocLogger(HDFSClient.class, resourceManager);

    /**
     * Suffixes are kept without the leading dot: `hasFileWithSuffix` prepends "." itself, while
     * `mergeTifDatasets` compares `TIF` directly against URL endings.
     */
    protected static final String CSV = "csv";
    protected static final String UDB = "udb";
    protected static final String UDBX = "udbx";
    protected static final String DIRECTORY = "directory";
    protected static final String INDEX = "index";
    protected static final String TIF = "tif";

    /**
     * The share's connection settings (user, Kerberos, HA flag, core and hdfs XML) are passed
     * unchanged to every hook, so one call uses a single connection setup for all paths.
     */
    @Override
    public List<BigDataFileShareDatasetInfo> findDatasets(BigDataFileShareInfo dataFileShareInfo) {
        List<BigDataFileShareDatasetInfo> datasetInfos = Lists.newArrayList();
        String[] dataPaths = findDataPaths(dataFileShareInfo.url, dataFileShareInfo.userName, dataFileShareInfo.hdfsKerberosSetting, dataFileShareInfo.isHa, dataFileShareInfo.coreXml, dataFileShareInfo.hdfsXml);
        // Null or empty paths are skipped. A path whose provider throws, including JSON errors
        // from index files, is logged at warn level and skipped, so one bad file does not abort
        // the listing.
        for (String dataPath : dataPaths) {
            // 循环每个路径， 将获取的dataset加入 集合
            if (dataPath == null || dataPath.isEmpty()) {
                continue;
            }
            List<BigDataFileShareDatasetInfo> datasets = Lists.newArrayList();
            try {
                datasets = bigDataFileShareDatasetInfos(dataPath, dataFileShareInfo);
            }catch (Exception e){
                logger.warn(e.getMessage());
                continue;
            }
            if (datasets != null && !datasets.isEmpty()) {
                datasetInfos.addAll(datasets);
            }
        }
        // Merging runs once on the combined list, after every path has been processed, so TIF
        // entries from all paths are considered together.
        mergeTifDatasets(datasetInfos, dataFileShareInfo.url, dataFileShareInfo);
        return datasetInfos;
    }

    /**
     * 如果连接地址是tif文件的情况下,不会合并tif地址
     */
    private void mergeTifDatasets(List<BigDataFileShareDatasetInfo> datasetInfos, String url, BigDataFileShareInfo bigDataFileShareInfo) {
        // When the share URL itself names a TIF file, the list is left as found, because the
        // single entry already stands for that file.
        if (url.endsWith(TIF)) {
            return;
        }
        // Only entries whose own URL ends in "tif" are gathered. Directory-level TIF entries,
        // whose URL is the directory, are kept as they are.
        List<BigDataFileShareDatasetInfo> tifDatasets = datasetInfos.stream()
                .filter(info -> info instanceof TifFileDatasetInfo)
                .filter(info->info.url.endsWith(TIF))
                .collect(Collectors.toList());
        if (tifDatasets == null || tifDatasets.isEmpty()) {
            return;
        }

        // Example: share "/data/imgs" named "s" yields "/data/imgs/a.tif" and "/data/imgs/b.tif".
        // Both are removed and replaced by one entry with URL "/data/imgs" and name "s_imgs".
        datasetInfos.removeAll(tifDatasets);
        TifFileDatasetInfo tifInfo = new TifFileDatasetInfo();
        Path filePath = new Path(url);
        tifInfo.url = url;
        tifInfo.available = true;
        // The merged entry is the only one here marked available and given the TIFFILE type; the
        // per-file entries it replaces are dropped.
        tifInfo.name = bigDataFileShareInfo.name + "_" + filePath.getName();
        tifInfo.type(BigDataFileShareDatasetInfoType.TIFFILE);
        datasetInfos.add(tifInfo);
    }

    /**
     * Returns null when no provider matches the path, and `findDatasets` treats that the same as
     * an empty result.
     */
    public List<BigDataFileShareDatasetInfo> bigDataFileShareDatasetInfos(String dataPath, BigDataFileShareInfo bigDataFileShareInfo) {
        DatasetFinderProvider finderProvider = getFinderProvider(dataPath,
                bigDataFileShareInfo.userName,
                bigDataFileShareInfo.hdfsKerberosSetting,
                bigDataFileShareInfo.isHa,
                bigDataFileShareInfo.coreXml,
                bigDataFileShareInfo.hdfsXml);
        // A null provider means the subclass does not handle this path type, so nothing is
        // reported for it.
        if (finderProvider == null) {
            return null;
        }
        // 根据获取到的 url 获取相关的dataset
        return finderProvider.findDataset(bigDataFileShareInfo, dataPath);
    }


    /**
     * 获取到的path， 用于返回支持类型的值， 其他类型的路径不予支持
     */
    protected boolean isSupportDataType(String path) {
        // The checks are case-sensitive. Index files count only when the path ends in the exact
        // name "INDEXFILE.index", not in any ".index" file.
        if (path.endsWith(".csv")) {
            return true;
        }
        if (path.endsWith("INDEXFILE.index")) {
            return true;
        }
        if (path.endsWith(".udb")) {
            return true;
        }
        if (path.endsWith(".udbx")) {
            return true;
        }
        if (path.endsWith(".tif")) {
            return true;
        }
        return false;
    }

    @Override
    public boolean validate(BigDataFileShareInfo bigDataFileShareInfo, BigDataFileShareDatasetInfo info) {
        // Only CSV entries need a content check. Every other dataset type is accepted at once,
        // before any provider lookup.
        if (!(info instanceof CSVDatasetInfo)) {
            return true;
        }
        CSVDatasetInfo csvDatasetInfo = (CSVDatasetInfo) info;
        DatasetFinderProvider finderProvider = getFinderProvider(info.url,
                bigDataFileShareInfo.userName,
                bigDataFileShareInfo.hdfsKerberosSetting,
                bigDataFileShareInfo.isHa,
                bigDataFileShareInfo.coreXml,
                bigDataFileShareInfo.hdfsXml);
        // For CSV entries a provider is required, so an unrecognised URL raises an exception here
        // instead of returning false.
        if (finderProvider == null) {
            throw new IllegalStateException("can not find DatasetFinderProvider for " + info.url);
        }
        return finderProvider.validate(bigDataFileShareInfo, csvDatasetInfo);
    }

    /**
     * Callers can get two kinds of "no headers" result: an empty array when the path is not
     * handled by the CSV provider, or null from `findHeadNames` when the first line is empty or
     * cannot be split.
     */
    @Override
    public String[] findCSVHeadNames(String dateFilePath, String userName, HdfsKerberosSetting hdfsKerberosSetting, boolean isHa, String coreXml, String hdfsXml, String encode) {
        DatasetFinderProvider finderProvider = getFinderProvider(dateFilePath,
                userName,
                hdfsKerberosSetting,
                isHa,
                coreXml,
                hdfsXml);
        if (!(finderProvider instanceof AbstractDatasetsFinder.CSVDatasetFinderProvider)) {
            return new String[0];
        }
        CSVDatasetFinderProvider finderProvider1 = (CSVDatasetFinderProvider) finderProvider;
        return finderProvider1.findHeadNames(dateFilePath, userName, hdfsKerberosSetting, isHa, coreXml, hdfsXml, encode);
    }

    /**
     * Called both by `findDatasets` for the share root and by the directory provider to list one
     * directory. Elements may be null or empty; both callers skip those.
     */
    abstract String[] findDataPaths(String dir, String userName, HdfsKerberosSetting hdfsKerberosSetting, boolean isHa, String coreXml, String hdfsXml);

    abstract boolean isDataPathAvailable(String dataPath, String userName, HdfsKerberosSetting hdfsKerberosSetting, boolean isHa, String coreXml, String hdfsXml);

    abstract String getPathName(String path, boolean removeSuffix);

    abstract String getFullUrl(String path, String userName);

    abstract String readFileContent(String path, String userName,
                                    boolean dataPreview,
                                    HdfsKerberosSetting hdfsKerberosSetting,
                                    boolean isHa,
                                    String coreXml,
                                    String hdfsXml,
                                    String encode);

    abstract String readIndexFile(String path, String userName, HdfsKerberosSetting hdfsKerberosSetting, boolean isHa, String coreXml, String hdfsXml, String encode);

    /**
     * May return null; callers treat null either as "no datasets" or as an error, depending on the
     * operation.
     */
    abstract DatasetFinderProvider getFinderProvider(String path, String userName, HdfsKerberosSetting hdfsKerberosSetting, boolean isHa, String coreXml, String hdfsXml);

    /**
     * Cheap field checks come first, so a missing URL or separator, or a negative column index,
     * fails without reading the file.
     */
    public boolean isValidate(BigDataFileShareInfo bigDataFileShareInfo, CSVDatasetInfo info) {
        // 参数校验
        if (StringUtils.isEmpty(info.url)
                || StringUtils.isEmpty(info.separator)
                || info.xIndex < 0
                || info.yIndex < 0) {
            return false;
        }
        // 读取文件内容
        String firstLine = readFileContent(getFullUrl(info.url, bigDataFileShareInfo.userName),
                bigDataFileShareInfo.userName,
                info.firstRowIsHead,
                bigDataFileShareInfo.hdfsKerberosSetting,
                bigDataFileShareInfo.isHa,
                bigDataFileShareInfo.coreXml,
                bigDataFileShareInfo.hdfsXml,
                bigDataFileShareInfo.encode);

        // An unreadable or empty file makes the CSV invalid, with no exception raised.
        if (StringUtils.isEmpty(firstLine)) {
            return false;
        }

        // 根据分隔符取出分隔
        String[] splits = firstLine.split(info.separator);
        // Both column indexes must fall within the split line. For example, "1.5,2.5" split by ","
        // gives two parts, so an `xIndex` of 2 fails.
        if (info.xIndex >= splits.length) {
            return false;
        }
        if (info.yIndex >= splits.length) {
            return false;
        }

        // The separator is used as a regular expression, matching how `parseSplitResult` stored
        // it, so "\\t" splits on tab characters.
        String lon = splits[info.xIndex];
        String lat = splits[info.yIndex];
        // Quotes are stripped before parsing, so quoted coordinates such as "\"116.3\"" can still
        // count as numbers.
        lon = DataStoreUtils.cutQuotation(lon);
        lat = DataStoreUtils.cutQuotation(lat);
        // 判断分离的x y值是否能够转换为数字
        return isNumeric(lon) && isNumeric(lat);

    }

    /**
     * Accepts anything `Double.parseDouble` accepts, including forms such as "NaN" or "1e3"; only
     * a `NumberFormatException` gives false.
     */
    private boolean isNumeric(String lon) {
        try {
            Double.parseDouble(lon);
        } catch (NumberFormatException e) {
            return false;
        }
        return true;
    }

    /**
     * Describes one TIF file without reading it: only the name (suffix removed) and the full URL
     * are set.
     */
    public class TIFFDatasetFinderProvider implements DatasetFinderProvider {

        @Override
        public List<BigDataFileShareDatasetInfo> findDataset(BigDataFileShareInfo bigDataFileShareInfo, String path) {
            TifFileDatasetInfo tifDatasetInfo = new TifFileDatasetInfo();
            tifDatasetInfo.name = bigDataFileShareInfo.name + "_" + getPathName(path, true);
            tifDatasetInfo.url = getFullUrl(path, bigDataFileShareInfo.userName);
            return Lists.newArrayList(tifDatasetInfo);
        }

        @Override
        public boolean validate(BigDataFileShareInfo bigDataFileShareInfo, CSVDatasetInfo csvDatasetInfo) {
            return true;
        }
    }

    /**
     * Reads a CSV file's first line to guess the separator, header and coordinate columns, then
     * samples rows to build field descriptions.
     */
    public class CSVDatasetFinderProvider implements DatasetFinderProvider {
        /**
         * Each provider instance holds its own sampler, which reads rows using the separator and
         * header settings already placed on the dataset info.
         */
        private CSVSimpleDataFinder csvDataFinder = new DefaultCSVSimpleDataFinder();

        @Override
        public List<BigDataFileShareDatasetInfo> findDataset(BigDataFileShareInfo bigDataFileShareInfo, String path) {
            CSVDatasetInfo csvDatasetInfo = new CSVDatasetInfo();
            csvDatasetInfo.name = bigDataFileShareInfo.name + "_" + getPathName(path, true);
            csvDatasetInfo.url = getFullUrl(path, bigDataFileShareInfo.userName);
            LineSplitedResult result = readSplitResult(csvDatasetInfo.url,
                    bigDataFileShareInfo.userName,
                    bigDataFileShareInfo.hdfsKerberosSetting,
                    bigDataFileShareInfo.isHa,
                    bigDataFileShareInfo.coreXml,
                    bigDataFileShareInfo.hdfsXml,
                    bigDataFileShareInfo.encode);
            // An empty first line, or one that no separator splits into at least three parts,
            // returns an entry with only the name and URL, with no separator or fields.
            if (result == null) {
                return Lists.newArrayList(csvDatasetInfo);
            }
            String[] splitedStrs = result.splitedStrs;

            // Header cells must equal one of these names exactly. A cell with spaces around it,
            // such as " x", does not match.
            String[] xNames = new String[]{"x", "log", "X", "LOG", "longitude", "LONGITUDE", "经度", "jingdu", "JINGDU"};
            String[] yNames = new String[]{"y", "lat", "Y", "LAT", "latitude", "LATITUDE", "纬度", "weidu", "WEIDU"};

            boolean getXInfoFromFirstLine = false;
            boolean getYInfoFromFirstLine = false;

            // Every cell is tested against every name and the loop never breaks early, so when
            // several columns match, the last matching column supplies the index.
            for (int i = 0; i < splitedStrs.length; i++) {
                for (int j = 0; j < xNames.length; j++) {
                    if (splitedStrs[i].equals(xNames[j])) {
                        csvDatasetInfo.xIndex = i;
                        getXInfoFromFirstLine = true;
                    }
                    if (splitedStrs[i].equals(yNames[j])) {
                        csvDatasetInfo.yIndex = i;
                        getYInfoFromFirstLine = true;
                    }
                }
            }
            // The first row counts as a header only when both an X name and a Y name were found.
            // For "id,x,y" this gives `xIndex` 1, `yIndex` 2 and a header row; for "1,2,3" neither
            // index is set here.
            csvDatasetInfo.firstRowIsHead = getXInfoFromFirstLine && getYInfoFromFirstLine;
            // 分隔符
            csvDatasetInfo.separator = result.split;
            // field
            String[][] simpledata = csvDataFinder.getSimpledata(bigDataFileShareInfo, csvDatasetInfo);
            // The sampler's first two rows must have the same number of columns. A header of three
            // cells followed by a data row of four makes this throw, and `findDatasets` then skips
            // the path.
            String[] strings1 = simpledata[0];
            String[] strings2 = simpledata[1];
            if (strings1.length != strings2.length) {
                throw new IllegalArgumentException("the " + csvDatasetInfo.url + " file format error");
            }
            // Field types come from the sampled rows together with the coordinate indexes and the
            // header flag decided above.
            csvDatasetInfo.fieldInfo = DataStoreUtils.fieldInfos(csvDatasetInfo.xIndex, csvDatasetInfo.yIndex, csvDatasetInfo.firstRowIsHead, simpledata, null);
            return Lists.newArrayList(csvDatasetInfo);
        }

        @Override
        public boolean validate(BigDataFileShareInfo bigDataFileShareInfo, CSVDatasetInfo csvDatasetInfo) {
            return isValidate(bigDataFileShareInfo, csvDatasetInfo);
        }

        /**
         * Separators are tried in order: comma, tab, then any whitespace run. The first one that
         * produces more than two parts wins.
         */
        private LineSplitedResult parseSplitResult(String content) {
            // 分隔符
            String[] separators = {",", "\\t", "\\s+"};
            // 第一行
            LineSplitedResult result = new LineSplitedResult();
            for (String separator : separators) {
                // 遍历循环分隔符， 将可以分隔的分隔符拿出来
                String[] strings = content.split(separator);
                // At least three columns are required. For example, "a,b" splits into only two
                // parts by comma, so tab and whitespace are tried next, and the method returns
                // null if none produces three.
                if (strings.length > 2) {
                    result.splitedStrs = strings;
                    result.split = separator;
                    return result;
                }
            }
            return null;
        }


        /**
         * 读取第一行并解析出表头名称
         */
        public String[] findHeadNames(String dateFilePath, String userName, HdfsKerberosSetting hdfsKerberosSetting, boolean isHa, String coreXml, String hdfsXml, String encode) {
            // Reads the first line with preview off and splits it with the same separator guess
            // used when finding datasets.
            String firstLine = readFileContent(dateFilePath, userName, false, hdfsKerberosSetting, isHa, coreXml, hdfsXml, encode);
            if (StringUtils.isEmpty(firstLine)) {
                return null;
            }
            LineSplitedResult lineSplitedResult = parseSplitResult(firstLine);
            return lineSplitedResult == null ? null : lineSplitedResult.splitedStrs;
        }


        /**
         * Shares its logic with `findHeadNames` but returns the separator as well, which
         * `findDataset` stores on the dataset info.
         */
        private LineSplitedResult readSplitResult(String url, String userName, HdfsKerberosSetting hdfsKerberosSetting, boolean isHa, String coreXml, String hdfsXml, String encode) {
            String firstLine = readFileContent(url, userName, false, hdfsKerberosSetting, isHa, coreXml, hdfsXml, encode);
            if (StringUtils.isEmpty(firstLine)) {
                // 如果第一行的数据获取为空, 返回null
                return null;
            }
            return parseSplitResult(firstLine);
        }
    }

    /**
     * Opens a UDB source and adds one entry for every dataset inside it, giving bounds, EPSG code,
     * read-only flag and type.
     */
    class UDBDatasetFinderProvider implements DatasetFinderProvider {

        private DataSourceFactory dataSourceFactory = new DefaultDataSourceFactory();

        @Override
        public List<BigDataFileShareDatasetInfo> findDataset(BigDataFileShareInfo bigDataFileShareInfo, String path) {
            List<BigDataFileShareDatasetInfo> datasetInfos = Lists.newArrayList();
            Datasource datasource = null;
            DatasourceConnectionInfo datasourceConnectionInfo = new DatasourceConnectionInfo();
            datasourceConnectionInfo.engineType = EngineType.UDB;
            // The source is opened from the full URL of the file, and each dataset entry carries
            // that same URL.
            datasourceConnectionInfo.server = getFullUrl(path, bigDataFileShareInfo.userName);
            try {
                // If opening fails, `datasource` stays null and the exception propagates; the
                // `finally` block only closes a source that was actually opened.
                datasource = dataSourceFactory.openDatasource(datasourceConnectionInfo);
                Datasets datasets = datasource.getDatasets();
                for (int i = 0; i < datasets.getCount(); i++) {
                    Dataset dataset = datasets.get(i);
                    UDBDatasetInfo info = new UDBDatasetInfo();
                    info.datasetName(dataset.getName());
                    info.bounds = dataset.getBounds().toString();
                    info.epsgCode = CommontypesConversion.getPrjCoordSys(dataset.getPrjCoordSys()).epsgCode;
                    info.readOnly = dataset.isReadOnly();
                    info.url = getFullUrl(path, bigDataFileShareInfo.userName);
                    // Example: share "s", file "/d/city.udb", dataset "roads" gives the name
                    // "s_city_roads", so datasets from different files stay distinct.
                    info.name = bigDataFileShareInfo.name + "_" + getPathName(path, true) + "_" + dataset.getName();
                    // The dataset type is set only for vector, image and grid datasets; any other
                    // kind is added with its type left unset.
                    if (dataset instanceof DatasetVector) {
                        info.datasetType(((DatasetVector) dataset).getType().name());
                    }else if(dataset instanceof DatasetImage){
                        info.datasetType(((DatasetImage) dataset).getType().name());
                    }else if(dataset instanceof DatasetGrid){
                        info.datasetType(((DatasetGrid) dataset).getType().name());
                    }
                    datasetInfos.add(info);
                }
            } finally {
                // The source is closed even if reading a dataset throws part-way, and the
                // exception still propagates to the caller.
                if (datasource != null) {
                    datasource.close();
                }

            }
            return datasetInfos;
        }

        @Override
        public boolean validate(BigDataFileShareInfo bigDataFileShareInfo, CSVDatasetInfo csvDatasetInfo) {
            return true;
        }
    }


    /**
     * Same procedure as the UDB provider, but opens the file with the UDBX engine and builds UDBX
     * entries.
     */
    class UDBXDatasetFinderProvider implements DatasetFinderProvider {
        private DataSourceFactory dataSourceFactory = new DefaultDataSourceFactory();

        @Override
        public List<BigDataFileShareDatasetInfo> findDataset(BigDataFileShareInfo bigDataFileShareInfo, String path) {
            List<BigDataFileShareDatasetInfo> datasetInfos = Lists.newArrayList();
            Datasource datasource = null;
            DatasourceConnectionInfo datasourceConnectionInfo = new DatasourceConnectionInfo();
            // Only the engine type and the entry class differ from the UDB provider. Naming,
            // bounds and type handling are the same.
            datasourceConnectionInfo.engineType = EngineType.UDBX;
            datasourceConnectionInfo.server = getFullUrl(path, bigDataFileShareInfo.userName);
            try {
                datasource = dataSourceFactory.openDatasource(datasourceConnectionInfo);
                Datasets datasets = datasource.getDatasets();
                for (int i = 0; i < datasets.getCount(); i++) {
                    Dataset dataset = datasets.get(i);
                    UDBXDatasetInfo info = new UDBXDatasetInfo();
                    info.datasetName(dataset.getName());
                    info.bounds = dataset.getBounds().toString();
                    info.epsgCode = CommontypesConversion.getPrjCoordSys(dataset.getPrjCoordSys()).epsgCode;
                    info.readOnly = dataset.isReadOnly();
                    info.url = getFullUrl(path, bigDataFileShareInfo.userName);
                    info.name = bigDataFileShareInfo.name + "_" + getPathName(path, true) + "_" + dataset.getName();
                    if (dataset instanceof DatasetVector) {
                        info.datasetType(((DatasetVector) dataset).getType().name());
                    }else if(dataset instanceof DatasetImage){
                        info.datasetType(((DatasetImage) dataset).getType().name());
                    }else if(dataset instanceof DatasetGrid){
                        info.datasetType(((DatasetGrid) dataset).getType().name());
                    }
                    datasetInfos.add(info);
                }
            } finally {
                if (datasource != null) {
                    datasource.close();
                }

            }
            return datasetInfos;
        }

        @Override
        public boolean validate(BigDataFileShareInfo bigDataFileShareInfo, CSVDatasetInfo csvDatasetInfo) {
            return true;
        }
    }

    /**
     * Holds the separator regex that succeeded and the cells it produced from the first line.
     */
    static class LineSplitedResult {
        public String split;
        public String[] splitedStrs;
    }

    /**
     * Describes a directory as a whole: for each supported suffix found among its files, it adds
     * one entry for the directory, not one per file.
     */
    class DirectoryDatasetFinderProvider implements DatasetFinderProvider {
        private static final String metaKey = "meta";
        private static final String fieldsKey = "Fields";
        private static final String featureTypeKey = "FeatureType";

        /**
         * Used only for CSV content in the directory, with the separator fixed to a comma.
         */
        private CSVSimpleDataFinder csvDataFinder = new DefaultCSVSimpleDataFinder();

        protected static final String SIMPLEFEATURETYPESPEC = "SimpleFeatureTypeSpec";

        protected static final String MULTIPOLYGON = "MultiPolygon";

        protected static final String LINESTRING = "LineString";

        protected static final String MULTILINESTRING = "MultiLineString";

        protected static final String POINT = "Point";

        protected static final String POLYGON = "Polygon";

        /**
         * Each suffix check lists the directory again through `findDataPaths`, so one directory
         * can be listed up to five times.
         */
        @Override
        public List<BigDataFileShareDatasetInfo> findDataset(BigDataFileShareInfo bigDataFileShareInfo, String path) {
            List<BigDataFileShareDatasetInfo> shareDatasetInfos = Lists.newArrayList();
            // 获取csv
            if (hasFileWithSuffix(path,
                    bigDataFileShareInfo.userName,
                    CSV,
                    bigDataFileShareInfo.hdfsKerberosSetting,
                    bigDataFileShareInfo.isHa,
                    bigDataFileShareInfo.coreXml,
                    bigDataFileShareInfo.hdfsXml)) {
                // Here the separator is fixed to a comma. The coordinate indexes and header flag
                // keep the defaults from the dataset info, because no header scan is done.
                CSVDatasetInfo csvDatasetInfo = new CSVDatasetInfo();
                csvDatasetInfo.name = bigDataFileShareInfo.name + "_" + getPathName(path, false);
                csvDatasetInfo.url = getFullUrl(path, bigDataFileShareInfo.userName);
                // 默认是, 分隔
                csvDatasetInfo.separator = ",";
                // 获取数据 获取csv文件中的所有属性信息
                // 属性值
                String[][] simpledata = csvDataFinder.getSimpledata(bigDataFileShareInfo, csvDatasetInfo);
                csvDatasetInfo.fieldInfo = DataStoreUtils.fieldInfos(csvDatasetInfo.xIndex, csvDatasetInfo.yIndex, csvDatasetInfo.firstRowIsHead, simpledata, null);
                shareDatasetInfos.add(csvDatasetInfo);
            }
            // 获取udb
            if (hasFileWithSuffix(path,
                    bigDataFileShareInfo.userName,
                    UDB,
                    bigDataFileShareInfo.hdfsKerberosSetting,
                    bigDataFileShareInfo.isHa,
                    bigDataFileShareInfo.coreXml,
                    bigDataFileShareInfo.hdfsXml)) {
                // UDB and UDBX entries here carry only a name and URL. Their datasets are not
                // opened or listed.
                UDBDatasetInfo info = new UDBDatasetInfo();
                info.name = bigDataFileShareInfo.name + "_" + getPathName(path, false);
                info.url = getFullUrl(path, bigDataFileShareInfo.userName);
                shareDatasetInfos.add(info);
            }
            // 获取udbx
            if (hasFileWithSuffix(path,
                    bigDataFileShareInfo.userName,
                    UDBX,
                    bigDataFileShareInfo.hdfsKerberosSetting,
                    bigDataFileShareInfo.isHa,
                    bigDataFileShareInfo.coreXml,
                    bigDataFileShareInfo.hdfsXml)
            ) {
                UDBXDatasetInfo info = new UDBXDatasetInfo();
                info.name = bigDataFileShareInfo.name + "_" + getPathName(path, false);
                info.url = getFullUrl(path, bigDataFileShareInfo.userName);
                shareDatasetInfos.add(info);
            }
            // 获取index 文件
            if (hasFileWithSuffix(path,
                    bigDataFileShareInfo.userName,
                    INDEX,
                    bigDataFileShareInfo.hdfsKerberosSetting,
                    bigDataFileShareInfo.isHa,
                    bigDataFileShareInfo.coreXml,
                    bigDataFileShareInfo.hdfsXml)) {
                // The index content is read from the directory path and parsed as JSON. Invalid
                // JSON or a missing spec key throws, and `findDatasets` then skips this path.
                String content = readIndexFile(path, bigDataFileShareInfo.userName, bigDataFileShareInfo.hdfsKerberosSetting, bigDataFileShareInfo.isHa, bigDataFileShareInfo.coreXml, bigDataFileShareInfo.hdfsXml, bigDataFileShareInfo.encode);
                JSONObject jsonObject = new JSONObject(content);
                // 1. 读取dataType, 根据类型映射到相关的 type
                String type = getDatasetType(jsonObject);
                // 2. 读取属性信息
                List<FieldInfo> fieldInfos = parseFieldInfos(jsonObject);
                IndexedHdfsDatasetInfo indexedHdfsDatasetInfo = new IndexedHdfsDatasetInfo();
                // 取路径的上一级目录作为数据集地址, 目录名作为名称
                String indexPath = path.substring(0, path.lastIndexOf('/'));
                String name = indexPath.substring(indexPath.lastIndexOf('/') + 1, indexPath.length());
                indexedHdfsDatasetInfo.name = bigDataFileShareInfo.name + "_" + name;
                indexedHdfsDatasetInfo.url = getFullUrl(indexPath, bigDataFileShareInfo.userName);
                indexedHdfsDatasetInfo.datasetType = type;
                indexedHdfsDatasetInfo.fieldInfos = fieldInfos;
                shareDatasetInfos.add(indexedHdfsDatasetInfo);
            }
            //添加tif获取
            if (hasFileWithSuffix(path,
                    bigDataFileShareInfo.userName,
                    TIF,
                    bigDataFileShareInfo.hdfsKerberosSetting,
                    bigDataFileShareInfo.isHa,
                    bigDataFileShareInfo.coreXml,
                    bigDataFileShareInfo.hdfsXml)) {
                // As with the other suffixes, the TIF entry points at the directory, so
                // `mergeTifDatasets`, which needs URLs ending in "tif", leaves it alone.
                TifFileDatasetInfo tifDatasetInfo = new TifFileDatasetInfo();
                tifDatasetInfo.name = bigDataFileShareInfo.name + "_" + getPathName(path, false);
                tifDatasetInfo.url = getFullUrl(path, bigDataFileShareInfo.userName);
                shareDatasetInfos.add(tifDatasetInfo);
            }
            return shareDatasetInfos;
        }

        /**
         * Parses the comma-separated spec into fields of the form "name:type". For example,
         * "name:String,*geom:Point,age:Integer" gives name as TEXT and age as INT32.
         */
        private List<FieldInfo> parseFieldInfos(JSONObject jsonObject) {
            List<FieldInfo> fieldInfoList = Lists.newArrayList();
            // The spec key must exist; otherwise org.json throws `JSONException`, which is not
            // caught here.
            String spec = jsonObject.get(SIMPLEFEATURETYPESPEC).toString();
            // A spec with no comma returns no fields at all, even when it holds one valid pair
            // such as "name:String".
            if (!StringUtils.contains(spec, ",")) {
                return fieldInfoList;
            }
            // `StringUtils.split` drops empty tokens, so ",," or a trailing comma produce no blank
            // entries.
            String[] splits = StringUtils.split(spec, ",");
            for (int i = 0; i < splits.length; i++) {
                // 当前没有":" 则跳过
                if (!StringUtils.contains(splits[i], ":")) {
                    continue;
                }
                FieldInfo info = new FieldInfo();
                String[] nameAndTypes = StringUtils.split(splits[i], ":");
                // A part with more than one colon, such as "a:b:c", is skipped. Adjacent colons
                // collapse, so "a::b" still gives two parts.
                if (nameAndTypes.length != 2) {
                    // 需要 名称:类型 两部分
                    continue;
                }
                // The geometry column is left out of the field list, as it is not an attribute
                // field.
                if (nameAndTypes[0].equals("*geom")) {
                    continue;
                }
                info.name = nameAndTypes[0];
                info.type = getFieldType(nameAndTypes[1]);
                fieldInfoList.add(info);
            }
            return fieldInfoList;
        }

        /**
         * Matches Java wrapper class simple names exactly and is case-sensitive, so "Integer" maps
         * to INT32 while "int" or "integer" fall back to TEXT.
         */
        public FieldType getFieldType(String fieldType) {
            Map<String, FieldType> typeMapper = Maps.newHashMap();
            typeMapper.put(String.class.getSimpleName(), FieldType.TEXT);
            typeMapper.put(Boolean.class.getSimpleName(), FieldType.BOOLEAN);
            typeMapper.put(Byte.class.getSimpleName(), FieldType.BYTE);
            typeMapper.put(Character.class.getSimpleName(), FieldType.CHAR);
            typeMapper.put(Date.class.getSimpleName(), FieldType.DATETIME);
            // Both date classes have the simple name "Date", so this put replaces the previous
            // entry with the same value.
            typeMapper.put(java.sql.Date.class.getSimpleName(), FieldType.DATETIME);
            typeMapper.put(Double.class.getSimpleName(), FieldType.DOUBLE);
            typeMapper.put(Short.class.getSimpleName(), FieldType.INT16);
            typeMapper.put(Integer.class.getSimpleName(), FieldType.INT32);
            typeMapper.put(Long.class.getSimpleName(), FieldType.INT64);
            typeMapper.put(Float.class.getSimpleName(), FieldType.SINGLE);

            if (typeMapper.containsKey(fieldType)) {
                return typeMapper.get(fieldType);
            }
            // Any unmapped type name is treated as text instead of being rejected.
            return FieldType.TEXT;
        }

        /**
         * Returns null when the spec key is missing or when no geometry keyword appears.
         */
        private String getDatasetType(JSONObject jsonObject) {
            String type = null;
            try {
                // 获取对应的type类
                String spec = jsonObject.get(SIMPLEFEATURETYPESPEC).toString();
                // The checks are not exclusive, so a later match overrides an earlier one.
                // "MultiPolygon" also contains "Polygon" and "MultiLineString" contains
                // "LineString". A spec containing both "Point" and "Polygon" ends up as REGION.
                if (StringUtils.contains(spec, MULTIPOLYGON)) {
                    type = DatasetType.REGION.toString();
                }
                if (StringUtils.contains(spec, LINESTRING)) {
                    type = DatasetType.LINE.toString();
                }
                if (StringUtils.contains(spec, MULTILINESTRING)) {
                    type = DatasetType.LINE.toString();
                }
                // "MultiPoint" also contains "Point", so it maps to POINT as well.
                if (StringUtils.contains(spec, POINT)) {
                    type = DatasetType.POINT.toString();
                }
                if (StringUtils.contains(spec, POLYGON)) {
                    type = DatasetType.REGION.toString();
                }
            } catch (JSONException e) {
                // Only the message is logged, and null is returned as the type.
                logger.warn("failed to get DatasetType");
            }
            return type;
        }

        @Override
        public boolean validate(BigDataFileShareInfo bigDataFileShareInfo, CSVDatasetInfo csvDatasetInfo) {
            return isValidate(bigDataFileShareInfo, csvDatasetInfo);
        }

        /**
         * 判断是否个对应 suffix 结尾的文件
         */
        private boolean hasFileWithSuffix(String path,
                                          String userName,
                                          String suffix,
                                          HdfsKerberosSetting hdfsKerberosSetting,
                                          boolean isHa,
                                          String coreXml,
                                          String hdfsXml) {
            // Returns false when listing yields nothing; null or empty entries in the listing are
            // ignored.
            String[] dataPaths = findDataPaths(path, userName, hdfsKerberosSetting, isHa, coreXml, hdfsXml);
            if (ArrayUtils.isEmpty(dataPaths)) {
                return false;
            }
            for (String dataPath : dataPaths) {
                if (StringUtils.isEmpty(dataPath)) {
                    continue;
                }
                // Only the file path is lowercased and the suffix is not, so "A.CSV" matches
                // "csv". Suffixes are matched with a leading dot, so a file named "csv" alone does
                // not match.
                if ((dataPath.toLowerCase().endsWith("." + suffix))) {
                    return true;
                }
            }
            return false;
        }
    }
}
