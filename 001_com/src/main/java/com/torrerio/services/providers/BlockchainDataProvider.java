package com.torrerio.services.providers;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.github.vincentrussell.query.mongodb.sql.converter.ParseException;
import com.google.common.collect.Lists;
import com.torrerio.blockchain.fabric.AttributeInfo;
import com.torrerio.blockchain.fabric.AttributeType;
import com.torrerio.blockchain.fabric.Bounds;
import com.torrerio.blockchain.fabric.DataFeature;
import com.torrerio.blockchain.fabric.DataFeatureIterator;
import com.torrerio.blockchain.fabric.DataType;
import com.torrerio.blockchain.fabric.Dataset;
import com.torrerio.blockchain.fabric.Datasource;
import com.torrerio.blockchain.fabric.FeatureType;
import com.torrerio.blockchain.fabric.FileContent;
import com.torrerio.blockchain.fabric.QueryType;
import com.torrerio.blockchain.fabric.SqlQueryOption;
import com.torrerio.blockchain.fabricsdk.CreateYamlFromTemplate;
import com.torrerio.blockchain.fabricsdk.UserEnroll;
import com.torrerio.blockchain.fabricsdk.Utils;
import com.torrerio.services.components.commontypes.BlockChainFeature;
import com.torrerio.services.components.commontypes.DatasetInfo;
import com.torrerio.services.components.commontypes.DatasetType;
import com.torrerio.services.components.commontypes.DatasetVectorInfo;
import com.torrerio.services.components.commontypes.DatasourceInfo;
import com.torrerio.services.components.commontypes.DomainInfo;
import com.torrerio.services.components.commontypes.EditResult;
import com.torrerio.services.components.commontypes.EncodeType;
import com.torrerio.services.components.commontypes.EngineType;
import com.torrerio.services.components.commontypes.Feature;
import com.torrerio.services.components.commontypes.FieldInfo;
import com.torrerio.services.components.commontypes.FieldType;
import com.torrerio.services.components.commontypes.Geometry;
import com.torrerio.services.components.commontypes.GetFeatureParameters;
import com.torrerio.services.components.commontypes.GetFeatureResult;
import com.torrerio.services.components.commontypes.PrjCoordSys;
import com.torrerio.services.components.commontypes.QueryParameter;
import com.torrerio.services.components.commontypes.Rectangle2D;
import com.torrerio.services.components.commontypes.SpatialQueryMode;
import com.torrerio.services.components.commontypes.StatisticMode;
import com.torrerio.services.components.commontypes.StringIDEditResult;
import com.torrerio.services.components.commontypes.Unit;
import com.torrerio.services.components.spi.CoordTransferCapabilities;
import com.torrerio.services.components.spi.DataHistoryProvider;
import com.torrerio.services.components.spi.DataProvider;
import com.torrerio.services.components.spi.ProviderContext;
import com.torrerio.services.components.spi.ProviderContextAware;
import com.torrerio.services.components.spi.StringIDGetFeatureEnabled;
import com.torrerio.services.ietf.geojson.Converter;
import com.torrerio.services.providers.resource.BlockChainDataProviderResource;
import com.torrerio.services.util.CoordinateConversionToolUseUGO;
import com.torrerio.services.providers.util.GeoPackageGeometryConversion;
import com.torrerio.services.providers.utils.BlockChainServicesUtils;
import com.torrerio.services.providers.utils.SqlToMango;
import com.torrerio.services.rest.HttpException;
import com.torrerio.services.security.ShiroUtil;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.PrjCoordSysConversionTool;
import com.torrerio.services.util.ResourceManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.locationtech.jts.io.WKBReader;
import org.locationtech.jts.io.WKTReader;
import org.locationtech.jts.io.WKTWriter;
import org.locationtech.jts.util.Assert;
import org.slf4j.cal10n.LocLogger;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.constructor.SafeConstructor;

/**
 *区块链数据服务
 */

public class BlockchainDataProvider implements CoordTransferCapabilities, DataHistoryProvider, DataProvider,
        ProviderContextAware, StringIDGetFeatureEnabled {

    /**
     * Shared by all instances; resolves the localized message keys used in exceptions and by the
     * LocLogger below.
     */
    private static ResourceManager resourceManager = new ResourceManager(BlockChainDataProviderResource.class);
    protected static final LocLogger locLogger = LogUtil.getLocLogger(BlockchainDataProvider.class, resourceManager);

    /**
     * Assigned in setProviderContext; getDatasource fallbacks, enrollment and
     * readChannelAndChaincode all read it, so any call made before the context is set fails with a
     * NullPointerException.
     */
    private BlockchainDataProviderSetting setting;

    /**
     * Relative to the process working directory; getDatasourceByYaml appends a certificate name
     * and ".yaml" to build the network config path.
     */
    private String certsPath = "blockchaincache/certs/";

    /**
     * Filled by getDatasourceByYaml with the first key of the certificate mapping, and used
     * whenever no per-user certificate name is given.
     */
    private String defaultCertName = null;

    /**
     * Upper bound on the number of map entries, not on datasources; each cached value takes two
     * entries (data and expiry), so about 100 values fit.
     */
    private static final int maxCacheSize = 200;

    /**
     * Cache keys are plain concatenations: owner prefix (defaultAdminKey or a user name) +
     * datasource name [+ dataset name] + one of these suffixes. Each "Data" key holds the value
     * and its matching "Time" key holds the expiry in epoch milliseconds.
     */
    private static final String datasourceTimeKeySuffix = "datasourceTimeKey";
    private static final String datasourceDataKeySuffix = "datasourceDataKey";

    private static final String datasetNamesTimeKeySuffix = "datasetNamesTimeKey";
    private static final String datasetNamesDataKeySuffix = "datasetNamesDataKey";

    private static final String datasetTimeKeySuffix = "datasetTimeKey";
    private static final String datasetDataKeySuffix = "datasetDataKey";

    private static final String featureCountTimeKeySuffix = "featureCountTimeKey";
    private static final String featureCountDataKeySuffix = "featureCountDataKey";

    /**
     * Owner prefix for entries built with the admin configuration, and the certName passed down
     * when permission checks are off.
     */
    private static final String defaultAdminKey = "default_admin_key";

    /**
     * 120000 ms, that is two minutes; every put of a time key stores now plus this value.
     */
    private static final long cacheTimeoutMillis = 1000 * 120;

    /**
     * Built once in setProviderContext and returned as-is by both datasource info getters,
     * whatever name is asked for.
     */
    DatasourceInfo datasourceInfo;
    /**
     * Users allowed to edit in network-config mode, parsed from the modify-users setting; when
     * non-empty it also makes ensureUserDatasource take the enrollment path.
     */
    List<String> adminUsers = new ArrayList<>();
    /**
     * Distinct user names gathered from every list in userCertMapping; only filled in
     * certificate-mapping mode.
     */
    List<String> allowedUsers = new ArrayList<>();
    String blockchainSign = null;
    /**
     * Parsed YAML mapping from certificate name to a list of user names; read by
     * collectUsersFromCerts and findUserCertName.
     */
    LinkedHashMap<String, Object> userCertMapping = null;
    /**
     * Parsed YAML mapping whose keys are certificate names; its presence selects certificate mode
     * in every datasource reload, and its first key becomes defaultCertName.
     */
    LinkedHashMap<String, Object> certKVMapping = null;

    /**
     * Copied into every opened datasource's info; getFeature later reads it back to choose between
     * Mango-style and SQL queries.
     */
    Boolean useCache = true;
    /**
     * When true, add, update and delete require the current user to be listed and to own a
     * datasource; when false they run under defaultAdminKey.
     */
    Boolean permissionCheckEnabled = true;
    /**
     * Stays false until BlockChainServicesUtils.cacheCerts reports success, so the certificate
     * copy is retried on every getDatasourceByYaml call until it works once.
     */
    Boolean certsCached = false;

    /**
     * LinkedHashMap in access order that drops its least recently used entry after a put pushes
     * the size past cacheLimit.
     */
    static class LRU<K, V> extends LinkedHashMap<K, V> implements Map<K, V> {
        private static final long serialVersionUID = 1L;
        int cacheLimit;
        public LRU(int initialCapacity, float loadFactor, boolean accessOrder, int defaultCacheLimit) {
            super(initialCapacity, loadFactor, accessOrder);
            this.cacheLimit = defaultCacheLimit;
        }

        @Override
        protected boolean removeEldestEntry(Map.Entry<K, V> eldest) {
            // Called by LinkedHashMap after each insertion; returning true removes the eldest
            // entry, which in access order is the one read or written longest ago. A data key and
            // its time key are separate entries, so either can be evicted without the other.
            return size() > this.cacheLimit;
        }
    }

    /**
     * Static, so all provider instances in the process share one cache; the synchronized wrapper
     * serializes single calls, but a get followed by a put in the methods below is not atomic.
     */
    private static final Map<String, Object> cache = Collections.synchronizedMap(new LRU<String, Object>(200, (float) 0.75, true, maxCacheSize));

    public BlockchainDataProvider() {
        // The license is checked before any state is set, so an unlicensed deployment cannot even
        // create the provider.
        checkLicense();
    }

    /**
     * Passes the list of license types and the required type to LicenseChecker.isAllowed and
     * throws InvalidLicenseException with the localized "license.illegal" message when it returns
     * false. Also run at the start of each filtered getFeature call.
     */
    private void checkLicense() {
        List<LicenseType> canBeIgnoredTypes = new ArrayList<>();
        canBeIgnoredTypes.add(LicenseType.ENTERPRISE);
        canBeIgnoredTypes.add(LicenseType.PROFESSIONAL);

        LicenseType neededType = LicenseType.GEO_BLOCKCHAIN_SERVICE;
        if (! LicenseChecker.isAllowed(canBeIgnoredTypes, neededType)) {
            throw new InvalidLicenseException(resourceManager.getMessage("license.illegal"));
        }
    }


    /**
     * 将数据源放入缓存
     *
     * @param ds
     */
    protected void setDatasourceMap(Datasource ds) {
        // Writes under a key made only of defaultAdminKey and the data suffix, with no datasource
        // name and no expiry key beside it.
        cache.put(defaultAdminKey + datasourceDataKeySuffix, ds);
    }


    /**
     * 设置区块链数据源
     */
    @Override
    public void setProviderContext(ProviderContext context) {
        // Must run before any query or edit. The datasource is always described as EPSG:4326 with
        // metre units, whatever the datasets themselves declare.
        datasourceInfo = new DatasourceInfo();
        setting = (BlockchainDataProviderSetting) context.getConfig(BlockchainDataProviderSetting.class);
        datasourceInfo.name = setting.getAlise();
        datasourceInfo.description = "datasource of " + setting.getAlise();
        datasourceInfo.prjCoordSys = PrjCoordSysConversionTool.getPrjCoordSys(4326);
        datasourceInfo.coordUnit = Unit.METER;
        datasourceInfo.distanceUnit = Unit.METER;
        datasourceInfo.engineType = EngineType.BLOCKCHAIN;
        // Certificate mode needs both the certificate mapping and the signing value; otherwise a
        // non-empty network config file is required, and with neither the provider refuses to
        // start.
        if(setting.getCertKVMapping() != null && setting.getBlockchainSign() != null) {
            // SafeConstructor limits loading to standard YAML types; the cast expects the document
            // to be a top-level mapping, which SnakeYAML returns as a LinkedHashMap.
            certKVMapping = (LinkedHashMap<String, Object>) new Yaml(new SafeConstructor()).load(setting.getCertKVMapping());
            if(setting.getUserCertMapping() != null) {
                userCertMapping = (LinkedHashMap<String, Object>) new Yaml(new SafeConstructor()).load(setting.getUserCertMapping());
                // Runs only when a user-certificate mapping is present, so allowedUsers stays
                // empty otherwise and only adminUsers can edit.
                collectUsersFromCerts();
            }
            blockchainSign = setting.getBlockchainSign();
            // The key uses the alias, which is also datasourceInfo.name, so later lookups by
            // datasource name find this entry only when callers pass that alias.
            cache.put(defaultAdminKey + setting.getAlise() + datasourceDataKeySuffix, getDatasourceByYaml(certKVMapping, null));
        } else if(setting.getNetworkConfigFile() != null && setting.getNetworkConfigFile().isEmpty() == false) {
            cache.put(defaultAdminKey + setting.getAlise() + datasourceDataKeySuffix, getDatasource(setting.getNetworkConfigFile()));
            try {
                // Spaces are stripped before splitting, so "u1; u2;u3" becomes [u1, u2, u3].
                // Arrays.asList gives a fixed-size list; if the setting is missing the exception
                // is logged and adminUsers stays empty.
                adminUsers = Arrays.asList(setting.getModifyUsers().replace(" ", "").split(";"));
            }catch (Exception e){
                locLogger.warn("failed  executing " + "setProviderContext" + " function");
            }
        }else {
            throw new IllegalArgumentException("blockchain dataServiceProvider " + "create fail !");
        }
        // The expiry is written for both branches, after the datasource itself is cached.
        cache.put(defaultAdminKey + setting.getAlise() + datasourceTimeKeySuffix, System.currentTimeMillis() + cacheTimeoutMillis);
    }

    /**
     * 返回数据源信息
     *
     * @return
     */
    @Override
    public List<DatasourceInfo> getDatasourceInfos() {
        // One provider serves exactly one datasource.
        List<DatasourceInfo> list = new ArrayList<>();
        list.add(datasourceInfo);
        return list;
    }

    @Override
    public List<Feature> getFeature(String datasourceName, QueryParameter queryParam, int maxFeatures) {
        // Loads the dataset first, then makes sure a fresh admin datasource is cached; that
        // datasource is only consulted for its useCache flag.
        checkLicense();
        List<Feature> featureList = new ArrayList<>();
        Dataset dataset = loadDataset(defaultAdminKey, datasourceName, queryParam.name);
        com.torrerio.blockchain.fabric.QueryParameter query;
        Map<String, Object> queryParam1 = new HashMap<>(50);
        Datasource ds = null;
        int i = 0;
        // A hit needs an unexpired time key; on a miss the datasource is rebuilt from whichever
        // configuration mode is active and re-cached under the alias.
        if(isCacheEntryValid(defaultAdminKey + datasourceName + datasourceTimeKeySuffix, defaultAdminKey + datasourceName + datasourceDataKeySuffix)) {
            ds = (Datasource) cache.get(defaultAdminKey + datasourceName + datasourceDataKeySuffix);
        } else {
            if(certKVMapping != null) {
                ds = getDatasourceByYaml(certKVMapping, null);
            } else {
                ds = getDatasource(setting.getNetworkConfigFile());
            }
            cache.put(defaultAdminKey + setting.getAlise() + datasourceDataKeySuffix, ds);
            cache.put(defaultAdminKey + setting.getAlise() + datasourceTimeKeySuffix, System.currentTimeMillis() + cacheTimeoutMillis);
        }
        // Without the ledger-side cache the attribute filter must be turned into a Mango selector;
        // with it, the raw SQL text is handed over unchanged.
        if(ds.getInfo().getUseCache() == false) {
            // 将sql条件转换为mango查询条件
            if (!queryParam.attributeFilter.equals("1>0")) {
                try {
                    queryParam1.putAll(SqlToMango.sqlToMango(queryParam.attributeFilter));
                } catch (ParseException e) {
                    locLogger.warn("failed " + "" + " sql to mango !");
                    throw new HttpException(400, "attribute filter cannot be converted");
                }
            }
            query = new com.torrerio.blockchain.fabric.QueryParameter(QueryType.GENERAL, queryParam1);
        } else {
            // 使用sql条件查询
            SqlQueryOption queryOption = new SqlQueryOption(queryParam.attributeFilter);
            query = new com.torrerio.blockchain.fabric.QueryParameter(QueryType.SQL, queryOption);
        }
        DataFeatureIterator feat = dataset.getFeature(query);
        Feature feature;
        while (feat.hasNext()) {
            DataFeature dataFeature = null;

            // The counter moves before the conversion, so a record that fails to convert still
            // uses up an ID: with the second of three failing, the kept features get IDs 1 and 3.
            i++;
            try {
                dataFeature = feat.next();
                feature = convertToFeature(dataFeature, dataset, true);
                feature.setID(i);
                featureList.add(feature);
            } catch (Exception e) {
                System.out.println("feature 遍历失败!");
            }
        }
        // The limit is applied after all matches are fetched and converted. With 10 matches and
        // maxFeatures 3 the caller gets a subList view of the first three; with maxFeatures 10 or
        // more the whole list is returned.
        if (maxFeatures >= featureList.size()) {
            return featureList;
        }
        return featureList.subList(0,maxFeatures);
    }

    /**
     * 修改数据
     *
     * @param datasourceName
     * @param datasetName
     * @param targetFeatures
     * @return
     */
    @Override
    public EditResult updateFeatures(String datasourceName, String datasetName, List<Feature> targetFeatures) {
        // Update, add and delete share this gate: the current user must be in adminUsers or
        // allowedUsers (401 otherwise) and must end up with a usable datasource before the edit
        // runs under the user's own cache prefix.
        if (permissionCheckEnabled) {
            boolean creatUserDatasourceResult;
            String currentUserName = ShiroUtil.getCurrentUserName();
            if (adminUsers.contains(currentUserName) == false && allowedUsers.contains(currentUserName) == false) {
                throw new HttpException(401, "need more permission to do current action");
            }
            // May enroll the user and write files on first use; a false result is reported as a
            // failed authorization.
            creatUserDatasourceResult = ensureUserDatasource(currentUserName, datasourceName);
            if(creatUserDatasourceResult) {
                return applyFeatureEdits(datasourceName, datasetName, targetFeatures, currentUserName);
            } else {
                throw new HttpException(401, "get authorization fail");
            }
        } else {
            // With checks disabled the edit runs against the admin datasource.
            return applyFeatureEdits(datasourceName, datasetName, targetFeatures, defaultAdminKey);
        }
    }

    /**
     * Each value of userCertMapping is expected to be a list of user names; a user listed under
     * several certificates is added only once, but repeated calls would append again to
     * allowedUsers.
     */
    private void collectUsersFromCerts() {
        Iterator<Object> usernameListIter = null;
        ArrayList<String> usernameList = new ArrayList<>();
        usernameListIter = userCertMapping.values().iterator();
        while (usernameListIter.hasNext()) {
            for (String username : (ArrayList<String>)usernameListIter.next()) {
                usernameList.add(username);
            }
        }
        allowedUsers.addAll(usernameList.stream().distinct().collect(Collectors.toList()));
    }

    /**
     * Walks certificates in mapping order and returns the first whose user list contains the name;
     * an unknown user gets an empty string, which getDatasourceByYaml treats like no name and so
     * falls back to the default certificate.
     */
    private String findUserCertName(String username) {
        Iterator iter = userCertMapping.keySet().iterator();
        while (iter.hasNext()) {
            String certName = (String)iter.next();
            if (((ArrayList)userCertMapping.get(certName)).contains(username)){
                return certName;
            }
        }
        return "";
    }

    /**
     * 修改数据，字段 verify 或 updateCache 为 "1" 时只做校验或更新缓存
     *
     * @param datasourceName
     * @param datasetName
     * @param features
     * @param certName
     * @return 修改结果
     */
    private EditResult applyFeatureEdits(String datasourceName, String datasetName, List<Feature> features, String certName) {
        // Converts all incoming features before loading the dataset under the caller's prefix;
        // succeed starts true and changes only in the control-field branches.
        EditResult result = new EditResult();
        result.succeed = true;
        List<DataFeature> dataFeatureList = toDataFeatures(datasourceName, datasetName, features);
        Dataset dataset = loadDataset(certName, datasourceName, datasetName);
        for (Feature feature : features) {
            String[] fieldNames = feature.fieldNames;
            String[] fieldValues = feature.fieldValues;
            // A field named "verify" or "updateCache" with value "1" turns the whole call into a
            // single check: the first such field found, in feature order, decides the result, and
            // the check always uses the first converted feature, dataFeatureList.get(0), paired
            // with the flagged feature's stringID.
            for (int i = 0; i < fieldNames.length; i++) {
                String fieldName = fieldNames[i];
                if (fieldName.equals("verify") && fieldValues[i].equals("1")) {
                    if (dataset.verifyFeature(feature.stringID, dataFeatureList.get(0)) != null) {
                        result.succeed = false;
                        return result;
                    }
                    result.succeed = true;
                    return result;
                }
                if (fieldName.equals("updateCache") && fieldValues[i].equals("1")) {
                    DataFeature verifiedFeature = dataset.verifyFeature(feature.stringID, dataFeatureList.get(0));
                    if (verifiedFeature != null) {
                        if (dataset.updateCacheFeature(feature.stringID, verifiedFeature)) {
                            result.succeed = true;
                            return result;
                        }
                        result.succeed = false;
                        return result;
                    }
                    result.succeed = true;
                    return result;
                }
            }
        }
        // Runs only when no control field was set; features and converted features share indexes,
        // so each stringID is paired with its own converted record. A false return from
        // modifyFeature makes the JTS Assert throw instead of setting succeed to false.
        for (int i = 0; i < dataFeatureList.size(); i++) {
            Assert.isTrue(dataset.modifyFeature(features.get(i).stringID, dataFeatureList.get(i)));
        }
        return result;
    }

    /**
     * Collects every historical version of one record and returns them as a JSON object with keys
     * "stringID" and "HistoryFeatures", each element holding the converted feature, its GeoJSON
     * geometry and a shifted "SmTime" timestamp.
     */
    public Object getFeatureHistoryInfos(String datasourceName, String datasetName, String hashId, String startTime, String endTime)  {
        JSONObject HistoryInfo;
        Dataset dataset;
        try {
            dataset = loadDataset(defaultAdminKey, datasourceName, datasetName);
            LinkedHashMap<String, DataFeature> dataFeatureLinkedHashMap = new LinkedHashMap<>();
            int i = 0;
            int limit = 2000000000;
            int interval = 1000;
            // Pages through the history with a window of 1000 from offset i, moving i by the
            // number of records actually returned; paging stops at the first empty page or the
            // first exception. Since the map is keyed by timestamp, versions sharing a timestamp
            // collapse into one.
            for (int round = 0; round <= limit; round++) {
                try {
                    LinkedHashMap<String, DataFeature> temp = dataset.getHistory(hashId, i, interval + i);
                    if (temp.size() > 0) {
                        dataFeatureLinkedHashMap.putAll(temp);
                        i = i + temp.size();
                    } else {
                        break;
                    }
                } catch (Exception e) {
                    locLogger.warn("failed " + "getHistory");
                    break;
                }
            }
            // Entries keep the insertion order of the LinkedHashMap, which follows the order the
            // pages came back in.
            JSONArray historyFeatureList = new JSONArray();
            for (Map.Entry<String, DataFeature> dataFeatureEntry : dataFeatureLinkedHashMap.entrySet()) {
                JSONObject historyFeatureModel = new JSONObject();
                Feature feature = convertToFeature(dataFeatureEntry.getValue(), dataset, true);
                BlockChainFeature blockChainFeature = new BlockChainFeature();
                blockChainFeature.fieldValues = feature.fieldValues;
                blockChainFeature.fieldNames = feature.fieldNames;
                blockChainFeature.stringID = feature.stringID;
                blockChainFeature.geometry = feature.geometry;
                blockChainFeature.geoJsonGeometry = new Converter().fromiServerFeature(feature).geometry;
                historyFeatureModel.put("HistoryFeature", blockChainFeature);
                // The map key is the version's timestamp text; toLocalTimeString shifts it by
                // eight hours before it is shown.
                historyFeatureModel.put("SmTime", toLocalTimeString(dataFeatureEntry.getKey()));
                historyFeatureList.add(historyFeatureModel);
            }
            JSONObject HistoryInfo1 = new JSONObject();
            HistoryInfo1.put("stringID", hashId);
            HistoryInfo1.put("HistoryFeatures", historyFeatureList);
            HistoryInfo =  HistoryInfo1;
        } catch (Exception e) {
            locLogger.warn("No data or data too big");
            throw new IllegalArgumentException("区块链没有此数据或者数据量过大无法返回");
        }

        if (startTime == null && endTime != null) {
            long featureLatestTime = 1;
            boolean getHistoryFeature = false;
            String latestFeatureId = null;
            Long timeEnd = Long.valueOf(endTime);
            for (int i = 0; i < HistoryInfo.size(); i++) {
                if (0 == i) {
                    String smTime = (String) HistoryInfo.getJSONObject(String.valueOf(i)).get("Timestamp");
                }
                String smTime = (String) ((Map<String, Object>) (HistoryInfo.getJSONObject(String.valueOf(i)).get("Record"))).get("SmTime");
                if (Long.valueOf(smTime) <= timeEnd && Long.valueOf(smTime) > featureLatestTime) {
                    getHistoryFeature = true;
                    featureLatestTime = Long.valueOf(smTime);
                    latestFeatureId = String.valueOf(i);
                }
            }
            if (getHistoryFeature) {
                return null;
            } else {
                throw new IllegalArgumentException("时间早于此feature的创立时间！");
            }
        }

        if (startTime == null && endTime == null) {
            return HistoryInfo;
        }
        return HistoryInfo;
    }

    /**
     * Builds and opens a ledger Datasource from a YAML network config file. Every read failure is
     * only logged, so a missing or malformed file still yields a Datasource object, with null
     * fields in its configuration and possibly not opened.
     */
    protected Datasource getDatasource(String networkConfigFile) {
        File networkconfigfile = new File(networkConfigFile);
        Yaml yaml = new Yaml();
        Map map = null;
        try {
            map = (Map) yaml.load(new FileInputStream(networkconfigfile));
        } catch (FileNotFoundException e) {
            locLogger.warn("yaml loading failed ");
        }
        String type = null;
        String ip = null;
        String port = null;
        String backupip = null;
        String backupport = null;
        String backupserviceaddress = null;
        String backupserviceport = null;
        try {
            if (map != null) {
                // "externalStore" names another top-level section that holds address and port, and
                // the section with the same name plus "backup" holds the backup settings; e.g.
                // externalStore: s1 reads sections s1 and s1backup.
                Map o1 = (Map) map.get(map.get("externalStore"));
                Map o2 = (Map) map.get(map.get("externalStore") + "backup");
                ip = (String) o1.get("address");
                port = String.valueOf(o1.get("port"));
                backupip = String.valueOf(o2.get("address"));
                backupport = String.valueOf(o2.get("port"));
                backupserviceaddress = String.valueOf(o2.get("serviceaddress"));
                backupserviceport = String.valueOf(o2.get("serviceport"));
                type = (String) map.get("externalStore");
            }
        } catch (Exception e) {
            locLogger.warn("yaml loading failed ");
        }
        String channelName = null;
        List chaincodes = null;
        String chaincodeName = null;
        Map channelMap = null;
        Map channels = null;
        try {
            if (map != null) {
                channels = (Map) map.get("channels");
            }
            if (channels != null) {
                // The loop leaves channelName at the last key in iteration order, and the
                // chaincode is the first entry of that channel's "chaincodes" list.
                for (Object key : channels.keySet()) {
                    channelName = (String) key;
                }
                channelMap = (Map) channels.get(channelName);
            }
            if (channelMap != null) {
                chaincodes = (List) channelMap.get("chaincodes");
            }
            if (chaincodes != null) {
                chaincodeName = (String) chaincodes.get(0);
            }
        } catch (Exception e) {
            locLogger.warn("yaml loading failed ");
            e.printStackTrace();
        }
        com.torrerio.blockchain.fabric.DatasourceInfo DatasourceInfo = new com.torrerio.blockchain.fabric.DatasourceInfo();
        Map<String, String> configExternStore = new HashMap<String, String>();
        configExternStore.put("type", type);
        configExternStore.put("ip", ip);
        configExternStore.put("port", port);
        configExternStore.put("backupip", backupip);
        configExternStore.put("backupport", backupport);
        configExternStore.put("backupserviceaddress", backupserviceaddress);
        configExternStore.put("backupserviceport", backupserviceport);
        // Channel and chaincode are set only when both were found; the config file path and the
        // external store map are set in every case.
        if (channelName != null && chaincodeName != null) {
            DatasourceInfo.setChannelName(channelName);
            DatasourceInfo.setChainCodeName(chaincodeName);
        }

        DatasourceInfo.setNetWorkConfig(networkConfigFile);
        DatasourceInfo.setMapConfigExternStore(configExternStore);
        // Carries the provider-wide useCache flag into the datasource, where getFeature reads it
        // back through getInfo().getUseCache().
        DatasourceInfo.setUseCache(useCache);
        Datasource dssinstance = new Datasource();
        // An open failure is logged and the unopened instance is still returned and cached by
        // callers.
        try {
            dssinstance.open(DatasourceInfo);
        } catch (Exception e) {
            locLogger.warn("failed to open datasource " + "may be executing test code !");
        }
        return dssinstance;
    }

    /**
     * Chooses the per-certificate YAML under certsPath: the named certificate when one is given,
     * otherwise the first key of certKVMapping, e.g. a mapping with keys certA, certB and no name
     * gives "blockchaincache/certs/certA.yaml".
     */
    protected Datasource getDatasourceByYaml(LinkedHashMap<String, Object> certKVMapping, String bcUserCertName) {
        String yamlPath;

        // The certificate files are written to disk by cacheCerts; the flag keeps a successful
        // copy from being repeated.
        if (certsCached == false) {
            certsCached = BlockChainServicesUtils.cacheCerts(certKVMapping);
            if (certsCached == false) {
                locLogger.warn("cache certs failed ");
            }
        }

        // Reassigns defaultCertName on every call, even when a user certificate name is supplied.
        Iterator iter = certKVMapping.keySet().iterator();
        if (iter.hasNext()) {
            defaultCertName = (String)iter.next();
        }
        if (bcUserCertName == null || bcUserCertName.isEmpty()) {
            yamlPath = certsPath + defaultCertName + ".yaml";
        } else {
            // 非管理员用户，并且已经位于用户-证书映射中
            yamlPath = certsPath + bcUserCertName + ".yaml";
        }
        return getDatasource(yamlPath);
    }

    /**
     * 判断是否是系统表
     *
     * @param datasetName
     * @return
     */
    private boolean isSystemTable(String datasetName) {
        // Exact, case-sensitive match against a fixed list of internal table names; any other
        // name, including one that differs only in case, is not a system table. A null name throws
        // NullPointerException, as a switch on a null String does.
        switch (datasetName) {
            case "smbandregister":
                return true;
            case "smcodedomains":
                return true;
            case "smdatasourceinfo":
                return true;
            case "smdomainfield":
                return true;
            case "smdomains":
                return true;
            case "smfieldinfo":
                return true;
            case "smrangedomains":
                return true;
            case "smimgregister":
                return true;
            case "smtoporelation":
                return true;
            case "smsequencemanage":
                return true;
            case "smtoporules":
                return true;
            case "smuserinfo":
                return true;
            case "packet_metadatas":
                return true;
            case "smregister":
                return true;
            default:
                return false;
        }
    }

    /**
     * 验证BlockchainDataProviderSetting配置文件不是null
     */
    private void validateSetting(BlockchainDataProviderSetting datasetting) {
        // Checks run in order and the first failure throws IllegalArgumentException with a
        // localized message: setting present, alias not blank, network config file not blank,
        // database type not blank.
        if (datasetting == null) {
            throw new IllegalArgumentException(resourceManager.getMessage(BlockChainDataProviderResource.BLOCKCHAINDATAPROVIDER_SETTING_NULL, new Object[0]));
        }
        if (StringUtils.isBlank(datasetting.getAlise())) {
            throw new IllegalArgumentException(resourceManager.getMessage(BlockChainDataProviderResource.BLOCKCHAINDATAPROVIDER_USERNAME_NULL, new Object[0]));
        }
        if (StringUtils.isBlank(datasetting.getNetworkConfigFile())) {
            throw new IllegalArgumentException(resourceManager.getMessage(BlockChainDataProviderResource.BLOCKCHAINDATAPROVIDER_DATABASE_NULL, new Object[0]));
        }
        if (StringUtils.isBlank(datasetting.getDbType())) {
            throw new IllegalArgumentException(resourceManager.getMessage(BlockChainDataProviderResource.BLOCKCHAINDATAPROVIDER_IP_NULL, new Object[0]));
        }
    }

    /**
     * 将iserver 的 feature 转换为 blockchainfeature
     *
     * @param features     待修改的features
     * @param datasourceName
     * @param datasetName  待修改的数据集
     * @return 修改后的blockchainfeature 足迹集合
     */
    private List<DataFeature> toDataFeatures(String datasourceName, String datasetName, List<Feature> features) {
        // Produces one DataFeature per input feature, in input order, with geometry stored as WKT
        // and attribute values typed by the dataset's schema.
        String id;
        DataFeature dataFeature;
        List<DataFeature> dataFeatureList = new ArrayList<>();
        for (Feature feature : features) {
            id = features.get(0).stringID;
            // Loaded under the admin prefix for every feature; after the first load it normally
            // comes from the cache.
            Dataset dataset = loadDataset(defaultAdminKey, datasourceName, datasetName);
            dataFeature = new DataFeature();
            dataFeature.setAttributeInfos(dataset.getAttributeInfos());
            try {
                // The geometry is written as WKT text whatever the dataset type; a failed
                // conversion is only logged and the record is still added, without feature data.
                dataFeature.setFeatureData(geometryToText(feature.geometry, FeatureType.WKT, dataset.getInfo().getType()), FeatureType.WKT);
            } catch (Exception e) {
                locLogger.warn("Failed" + " to  set feature data!");
            }
            // Schema attributes drive the loop, so input fields missing from the schema are
            // dropped, schema attributes missing from the input stay unset, and a field name given
            // twice leaves its last value.
            for (Integer i = 0; i < dataset.getAttributeInfos().size(); i++) {
                String attributeName = ((AttributeInfo) dataset.getAttributeInfos().get(i)).getName();
                AttributeType attributeType = ((AttributeInfo) dataset.getAttributeInfos().get(i)).getType();
                for (int j = 0; j < feature.fieldNames.length; j++) {
                    if (feature.fieldNames[j].equals(attributeName)) {
                        dataFeature.setFieldValue(attributeName, parseAttributeValue(attributeType, feature.fieldValues[j]));
                    }
                }
            }
            dataFeatureList.add(dataFeature);
        }
        return dataFeatureList;
    }

    /**
     * Converts the service Geometry to a JTS geometry, then to the text form chosen by
     * featureType.
     */
    private Object geometryToText(Geometry geometry, FeatureType featureType, DataType dataType) {
        org.locationtech.jts.geom.Geometry geom = GeoPackageGeometryConversion.getJtsGeometry(geometry);
        return jtsGeometryToText(geom, featureType, dataType);
    }

    /**
     * 将geometry转换为geomWKT
     *
     * @param geom           带转换geometry
     * @param featureType
     * @param geomType
     * @return geomWKT
     */
    private Object jtsGeometryToText(org.locationtech.jts.geom.Geometry geom, FeatureType featureType, DataType geomType) {
        // For WKT output, point, line, region and unknown datasets get WKTWriter text; any other
        // dataset type, such as tabular, and any unhandled featureType give null, as does a writer
        // exception after it is logged.
        WKTWriter writer;
        try {
            if (featureType == FeatureType.WKT) {
                writer = new WKTWriter();
                switch (geomType) {
                    case POINT:
                        return writer.write(geom);
                    case LINE:
                        return writer.write(geom);
                    case REGION:
                        return writer.write(geom);
                    case UNKNOWN:
                        return writer.write(geom);
                }
                return null;
            } else if (featureType == FeatureType.WKB) {
                writer = new WKTWriter();
                switch (geomType) {
                    case POINT:
                        return writer.write(geom);
                    case LINE:
                        return writer.write(geom);
                    case REGION:
                        return writer.write(geom);
                    case UNKNOWN:
                        return writer.write(geom);
                }
                return null;
            } else {
                return null;
            }
        } catch (Exception e) {
            locLogger.warn("failed " + " executing getGometryGeoTools function");
        }
        return null;
    }

    /**
     * 将blockchainfeature 转换为 iserver 的 feature
     *
     * @param dataFeature    待修改的dataFeature
     * @param dataset  待修改的数据集
     * @param addDbType 是否带DbType
     * @return 修改后的feature 足迹集合
     */
    private Feature convertToFeature(DataFeature dataFeature, Dataset dataset, boolean addDbType) {
        // Builds a Feature whose field arrays hold every schema attribute, then "FEATUREID" with
        // the record's string ID, then optionally "DBTYPE" = "BlockChain".
        Feature feature = new Feature();
        String id = dataFeature.getId();
        FeatureType featureType = dataFeature.getFeatureType();
        List<AttributeInfo> attributeInfolist = dataFeature.getAttributeInfos();
        org.locationtech.jts.geom.Geometry spatialDataObject = parseGeometry(featureType, dataFeature.getFeatureData(), dataset.getInfo().getType());
        Geometry geometry = GeoPackageGeometryConversion.getGeometry(spatialDataObject);
        // Two extra slots are always reserved: with 3 attributes the arrays have 5 entries, index
        // 3 is FEATUREID and index 4 is DBTYPE; when addDbType is false index 4 stays null.
        String[] fieldName = new String[attributeInfolist.size() + 2];
        String[] fieldValue = new String[attributeInfolist.size() + 2];
        for (int i = 0; i < attributeInfolist.size(); i++) {
            String name = attributeInfolist.get(i).getName();
            fieldName[i] = name;
            fieldValue[i] = fieldValueToString(dataFeature, name);
        }
        fieldName[attributeInfolist.size()] = "FEATUREID";
        fieldValue[attributeInfolist.size()] = id;

        if (addDbType == true) {
            fieldName[attributeInfolist.size() + 1] = "DBTYPE";
            fieldValue[attributeInfolist.size() + 1] = "BlockChain";
        }

        feature.fieldNames = fieldName;
        feature.fieldValues = fieldValue;
        feature.stringID = id;
        feature.geometry = geometry;
        return feature;
    }

    /**
     * Formats field default values for getFieldInfos; unlike fieldValueToString it has no Long
     * branch, so Long and any other unlisted type become an empty string.
     */
    private String valueToString(Object value) {
        if (value instanceof Integer) {
            return value.toString();
        } else if (value instanceof FileContent) {
            String fileName = ((FileContent) value).getFileName();
            try {
                byte[] bb = fileName.getBytes("gbk");
                new String(bb, "utf-8");
            } catch (UnsupportedEncodingException e) {
                locLogger.warn("failed " + " executing defaultValuesObjecteToIServer function");
            }
            String fileExt = ((FileContent) value).getFileExt();
            byte[] blockContent = ((FileContent) value).getContent();
            String blockContentString = Base64.getEncoder().encodeToString(blockContent);
            // Files are flattened to "{fileName:<name>,fileExt:<ext>,content:<base64>}", the same
            // layout parseAttributeValue takes apart for FILE attributes.
            String fileNameFormat = "{fileName:" + fileName + "," + "fileExt:" + fileExt + "," + "content:" + blockContentString + "}";
            return fileNameFormat;
        } else if (value instanceof BigDecimal) {
            return value.toString();
        } else if (value instanceof Double) {
            return String.valueOf(value);
        } else if (value instanceof String) {
            return (String) value;
        } else {
            return "";
        }
    }

    /**
     * Turns a stored attribute value into the string used in Feature.fieldValues; Integer,
     * BigDecimal, Double, String and Long use their normal text, FileContent uses the braced
     * Base64 layout, and null or any other type becomes an empty string.
     */
    private String fieldValueToString(DataFeature dataFeature, String fieldName) {
        Object value = dataFeature.getFieldValue(fieldName);
        if (value instanceof Integer) {
            return value.toString();
        } else if (value instanceof FileContent) {
            String fileName = ((FileContent) value).getFileName();
            try {
                byte[] bb = fileName.getBytes("gbk");
                new String(bb, "utf-8");
            } catch (UnsupportedEncodingException e) {
                locLogger.warn("failed " + " executing ObjectAttributeValuesToIServerFieldValues function");
            }
            String fileExt = ((FileContent) value).getFileExt();
            byte[] blockContent = ((FileContent) value).getContent();
            String blockContentString = Base64.getEncoder().encodeToString(blockContent);
            String fileNameFormat = "{fileName:" + fileName + "," + "fileExt:" + fileExt + "," + "content:" + blockContentString + "}";
            return fileNameFormat;
        } else if (value instanceof BigDecimal) {
            return value.toString();
        } else if (value instanceof Double) {
            return String.valueOf(value);
        } else if (value instanceof String) {
            return (String) value;
        } else if (value instanceof Long) {
            return String.valueOf(value);
        } else {
            return "";
        }
    }

    /**
     * 将data解析为对应的attributetype类型值
     *
     * @param type datatype 数据类型
     * @param data 待解析数据
     * @return 返回解析后的对象
     */
    private Object parseAttributeValue(AttributeType type, String data) {
        // Converts a string field value to the Java type stored for the attribute: INT32 to
        // Integer, INT64 to Long, FLOAT to Float, while DOUBLE and STRING stay strings. For these
        // types null or empty input gives null, and malformed numbers throw NumberFormatException.
        if (type == AttributeType.INT32) {
            if (data != null && !data.isEmpty()) {
                return Integer.parseInt(data);
            } else {
                return null;
            }
        } else if (type == AttributeType.INT64) {
            if (data != null && !data.isEmpty()) {
                return Long.parseLong(data);
            } else {
                return null;
            }
        } else if (type == AttributeType.FLOAT) {
            if (data != null && !data.isEmpty()) {
                return Float.parseFloat(data);
            } else {
                return null;
            }
        } else if (type == AttributeType.DOUBLE) {
            if (data != null && !data.isEmpty()) {
                return data;
            } else {
                return null;
            }
        } else if (type == AttributeType.STRING) {
            if (data != null && !data.isEmpty()) {
                return data;
            } else {
                return null;
            }
        } else if (type == AttributeType.FILE) {
            FileContent fileContent = new FileContent();
            // Reads the braced layout written by valueToString: content runs from "content:" to
            // the first "}", the name from "fileName:" to ",fileExt", the extension from
            // "fileExt:" to ",content". A string lacking these markers makes substring throw, and
            // FILE input is not checked for null.
            String blockContentString = data.substring(data.indexOf("content:") + "content:".length(), data.indexOf("}"));
            byte[] blockContent = Base64.getDecoder().decode(blockContentString);
            fileContent.setContent(blockContent);
            fileContent.setFileName(data.substring(data.indexOf("fileName:") + "fileName:".length(), data.indexOf(",fileExt")));
            fileContent.setFileExt(data.substring(data.indexOf("fileExt:") + "fileExt:".length(), data.indexOf(",content")));
            // 1024 * 1024 = 1048576 is set as the on-chain size of every uploaded file.
            fileContent.setOnChainSize(1024 * 1024);
            return fileContent;
        } else if (type == AttributeType.UNKNOWN) {
            return data;
        } else {
            return data;
        }
    }

    /**
     * Reads stored geometry back into JTS: WKT data is cast to String and WKB data to byte[], for
     * point, line, region and unknown datasets; other dataset types, unhandled feature types and
     * parse errors give null.
     */
    private org.locationtech.jts.geom.Geometry parseGeometry(FeatureType featureType, Object data, DataType geomType) {
        WKTReader reader;
        try {
            if (featureType == FeatureType.WKT) {
                reader = new WKTReader();
                switch (geomType) {
                    case POINT:
                        return reader.read((String) data);
                    case LINE:
                        return reader.read((String) data);
                    case REGION:
                        return reader.read((String) data);
                    case UNKNOWN:
                        return reader.read((String) data);
                }
                return null;
            } else if (featureType == FeatureType.WKB) {
                WKBReader reader1 = new WKBReader();
                switch (geomType) {
                    case POINT:
                        return reader1.read((byte[]) data);
                    case LINE:
                        return reader1.read((byte[]) data);
                    case REGION:
                        return reader1.read((byte[]) data);
                    case UNKNOWN:
                        return reader1.read((byte[]) data);
                }
                return null;
            } else {
                return null;
            }
        } catch (org.locationtech.jts.io.ParseException e) {
            locLogger.warn("failed " + " executing getGometryGeoTools function");
        }
        return null;
    }

    /**
     * 获取数据集的要素数量
     *
     * @param datasourceName
     * @param datasetName
     * @return 要素数量
     */

    protected int getFeatureCount(String datasourceName, String datasetName) {
        // Returns the cached count while its time key is valid; otherwise asks the dataset and
        // narrows the long record count to int without writing it back to the cache.
        if(isCacheEntryValid(defaultAdminKey + datasourceName + datasetName + featureCountTimeKeySuffix, defaultAdminKey + datasourceName + datasetName + featureCountDataKeySuffix)) {
            return (int)cache.get(defaultAdminKey + datasourceName + datasetName + featureCountDataKeySuffix);
        }
        Dataset dataset = loadDataset(defaultAdminKey, datasourceName, datasetName);
        return (int) dataset.getRecordCount();
    }

    /**
     * 将blockchain数据类型转化为iserver格式
     *
     * @param dataType blockchain数据类型
     * @return 返回解析后的对象
     */
    private DatasetType toDatasetType(DataType dataType) {
        // Maps ledger dataset types to service types; anything not listed becomes UNDEFINED.
        switch (dataType) {
            case POINT:
                return DatasetType.POINT;
            case LINE:
                return DatasetType.LINE;
            case REGION:
                return DatasetType.REGION;
            case UNKNOWN:
                return DatasetType.UNDEFINED;
            case TABULAR:
                return DatasetType.TABULAR;
            default:
                return DatasetType.UNDEFINED;
        }
    }

    /**
     * 将iserver中的datatype 转换为 blockchain 的 datatype
     *
     * @param datasetType iserver中的datatype
     * @return blockchain的datatype
     */
    private DataType toDataType(DatasetType datasetType) {
        // Reverse of toDatasetType; anything not listed becomes UNKNOWN.
        switch (datasetType) {
            case LINE:
                return DataType.LINE;
            case POINT:
                return DataType.POINT;
            case REGION:
                return DataType.REGION;
            case UNDEFINED:
                return DataType.UNKNOWN;
            case TABULAR:
                return DataType.TABULAR;
            default:
                return DataType.UNKNOWN;
        }
    }

    /**
     * 将 blockchain 的 attributetype 转换为 iserver 的 fieldtype
     *
     * @param attributeType blockchain 的 attributetype
     * @return iserver 的 fieldtype
     */
    private FieldType toFieldType(AttributeType attributeType) {
        // Only INT32, INT64, DOUBLE and STRING have a service field type; FLOAT, FILE, UNKNOWN and
        // any other type give null.
        switch (attributeType) {
            case INT32:
                return FieldType.INT32;
            case INT64:
                return FieldType.INT64;
            case DOUBLE:
                return FieldType.DOUBLE;
            case STRING:
                return FieldType.TEXT;
            case UNKNOWN:
                return null;
            default:
                return null;
        }
    }

    /**
     * 判断用户是否允许访问数据源，始终允许
     *
     * @param userName
     * @param datasourceName
     * @return 返回是否允许访问
     */
    private boolean isAccessAllowed(String userName, String datasourceName) {
        // Returns true for every user and datasource.
        boolean access = true;

        return access;
    }

    /**
     * 判断数据集是否被过滤
     *
     * @param datasourceName
     * @param datasetName
     * @param filtered
     * @return 返回数据集是否被过滤
     */
    private boolean isDatasetFiltered(String datasourceName, String datasetName, List<FilteredDatasourceInfo> filtered) {
        // Example with one filter entry for datasource A including [roads]: (A, roads) gives
        // false; (A, rivers) or (B, roads) give true because some dataset is listed but not this
        // one. With no usable filter entries, or blank names, the result is false.
        if (filtered != null && !filtered.isEmpty() && !StringUtils.isBlank(datasourceName)
                && !StringUtils.isBlank(datasetName)) {
            int totalFilteredDataset = 0;
            for (FilteredDatasourceInfo filteredDatasourceInfo : filtered) {
                if (!StringUtils.isBlank(filteredDatasourceInfo.datasourceName)
                        && filteredDatasourceInfo.includedDatasetNames != null
                        && !filteredDatasourceInfo.includedDatasetNames.isEmpty()) {
                    if (datasourceName.equals(filteredDatasourceInfo.datasourceName)
                            && filteredDatasourceInfo.includedDatasetNames.contains(datasetName)) {
                        return false;
                    }

                    totalFilteredDataset += filteredDatasourceInfo.includedDatasetNames.size();
                }
            }

            if (totalFilteredDataset > 0) {
                return true;
            }
        }

        return false;
    }

    /**
     * stringID查询接口
     *
     * @param datasourceName
     * @param datasetName
     * @param ids
     * @param fields
     * @return 返回stringID查询结果
     */


    public List<Feature> getFeature(String datasourceName, String datasetName, String[] ids, String[] fields) {
        // Looks up each string ID separately and appends every matching record, so output follows
        // input order and a repeated ID yields repeated features.
        List<Feature> list = new ArrayList<>();
        Feature feature;
        Dataset dataset = loadDataset(defaultAdminKey, datasourceName, datasetName);
        for (String id : ids) {
            int found = list.size();
            Map queryParam = new HashMap<>();
            // Both key and value are wrapped in literal double quotes before being handed to the
            // general query.
            queryParam.put("\"_id\"", "\"" + id + "\"");
            com.torrerio.blockchain.fabric.QueryParameter query = new com.torrerio.blockchain.fabric.QueryParameter(QueryType.GENERAL, queryParam);
            DataFeatureIterator feat = dataset.getFeature(query);
            while (feat.hasNext()) {
                DataFeature df = feat.next();
                if (df.getId().equals(id)) {
                    feature = convertToFeature(df, dataset, true);
                    list.add(feature);
                }
            }
            // When the first pass found nothing for this ID, the same query is rerun up to five
            // more times (i goes 1 to 5) until something matches; IDs still missing afterwards are
            // simply absent from the result.
            int i = 0;
            while (list.size() == found && i <= 4) {
                i++;
                DataFeatureIterator feat1 = dataset.getFeature(query);
                while (feat1.hasNext()) {
                    DataFeature df = feat1.next();
                    if (df.getId().equals(id)) {
                        feature = convertToFeature(df, dataset, true);
                        list.add(feature);
                    }
                }
            }
        }
        return list;
    }

    /**
     * 删除数据
     *
     * @param datasourceName
     * @param datasetName
     * @param ids
     * @return 是否删除成功
     */


    public EditResult deleteFeatures(String datasourceName, String datasetName, String[] ids) {
        // Delete by string ID goes through the same permission gate as updateFeatures, then runs
        // under the user's or the admin prefix.
        if (permissionCheckEnabled) {
            boolean creatUserDatasourceResult;
            String currentUserName = ShiroUtil.getCurrentUserName();
            if (adminUsers.contains(currentUserName) == false && allowedUsers.contains(currentUserName) == false) {
                throw new HttpException(401, "need more permission to do current action");
            }
            creatUserDatasourceResult = ensureUserDatasource(currentUserName, datasourceName);
            if(creatUserDatasourceResult) {
                return removeFeatureRecords(datasourceName, datasetName, ids, currentUserName);
            } else {
                throw new HttpException(401, "get authorization fail");
            }
        } else {
            return removeFeatureRecords(datasourceName, datasetName, ids, defaultAdminKey);
        }
    }

    private EditResult removeFeatureRecords(String datasourceName, String datasetName, String[] ids, String certName) {
        EditResult result = new EditResult();
        try {
            // Each delete overwrites succeed, so the result reports only the last ID: deleting [a,
            // b] where a fails and b works returns true. Any exception stops the loop and reports
            // false, with earlier deletes already applied.
            for (int i = 0; i < ids.length; i++) {
                result.succeed = loadDataset(certName, datasourceName, datasetName).deleteFeatureByKey(ids[i]);
            }
            return result;
        } catch (Exception e) {
            locLogger.warn("failed  executing deleteFeatures function");
            result.succeed = false;
            return result;
        }
    }

    @Override
    public void updateDatasetInfo(String datasourceName, String datasetName, DatasetInfo newDatasetInfo) {
        // Every method answering 501 here states that the operation is not supported for ledger
        // data.
        throw new HttpException(501, "暂不支持更新数据集信息");
    }

    @Override
    public List<DomainInfo> getDomainInfos(String datasourceName, String datasetName) {
        throw new HttpException(501, "暂不支持获取数据集包含的值域");
    }

    /**
     * 获取字段信息
     *
     * @param datasourceName
     * @param datasetName
     * @return 字段信息
     */
    @Override
    public List<FieldInfo> getFieldInfos(String datasourceName, String datasetName) {
        // Fetches every record of the dataset with an empty selector and keeps the attribute infos
        // of the last one; an empty dataset gives an empty list.
        List<FieldInfo> fieldInfos = Lists.newArrayList();
        Dataset dataset = loadDataset(defaultAdminKey, datasourceName, datasetName);
        HashMap queryParam = new HashMap<>();
        DataFeatureIterator feat = dataset.getFeature(new com.torrerio.blockchain.fabric.QueryParameter(QueryType.GENERAL, queryParam));
        List attributeInfos = new ArrayList<>();
        // 取最后一个要素的属性信息
        while (feat.hasNext()) {
            attributeInfos = feat.next().getAttributeInfos();
        }
        if (attributeInfos != null) {
            for (AttributeInfo attributeInfo : (List<AttributeInfo>) attributeInfos) {
                FieldInfo fieldInfo = new FieldInfo();
                fieldInfo.name = attributeInfo.getName();
                fieldInfo.type = toFieldType(attributeInfo.getType());
                fieldInfo.maxLength = attributeInfo.getLength();
                // Defaults go through valueToString, so a Long default is shown as an empty
                // string.
                fieldInfo.defaultValue = valueToString((Object) attributeInfo.getDefaultValue());
                fieldInfos.add(fieldInfo);
            }
        }
        return fieldInfos;
    }

    @Override
    public boolean createDataset(String datasourceName, DatasetInfo datasetInfo) {
        throw new HttpException(501, "暂不支持创建数据集");
    }

    @Override
    public List<Feature> getFeature(String datasourceName, QueryParameter queryParam) {
        // The query parameter only supplies the dataset name; the selector map is empty, so every
        // record is returned and the attribute filter is not applied.
        List<Feature> list = new ArrayList<>();
        Dataset dataset = loadDataset(defaultAdminKey, datasourceName, queryParam.name);
        HashMap queryMap = new HashMap<>();
        DataFeatureIterator feat = dataset.getFeature(new com.torrerio.blockchain.fabric.QueryParameter(QueryType.GENERAL, queryMap));
        while (feat.hasNext()) {
            list.add(convertToFeature(feat.next(), dataset, true));
        }
        return list;
    }

    @Override
    public GetFeatureResult getFeature(GetFeatureParameters parameters) {
        // Dispatches on both the declared type and the runtime class; ID, SQL and bounds queries
        // are served, buffer and spatial queries answer 501.
        if (GetFeatureParameters.Type.ID.equals(parameters.type)
                && (Object) parameters instanceof GetFeatureParameters.IDParameters) {
            return queryById(parameters);
        }
        if (GetFeatureParameters.Type.SQL.equals(parameters.type)
                && parameters instanceof GetFeatureParameters.SQLParameters) {
            return queryBySql(parameters);
        }
        if (GetFeatureParameters.Type.BOUNDS.equals(parameters.type)
                && parameters instanceof GetFeatureParameters.BoundsParameters) {
            return queryByBounds(parameters);
        }
        if (GetFeatureParameters.Type.BUFFER.equals(parameters.type)
                && (Object) parameters instanceof GetFeatureParameters.BufferParameters) {
            throw new HttpException(501, "暂不支持按几何对象的缓冲区查询");
        }
        if (GetFeatureParameters.Type.SPATIAL.equals(parameters.type)
                && parameters instanceof GetFeatureParameters.SpatialParameters) {
            throw new HttpException(501, "暂不支持空间查询");
        }
        // Any other combination, including a type that disagrees with the parameter class, returns
        // null rather than an error.
        return null;
    }

    private String toLocalTimeString(String time) throws java.text.ParseException {
        // Only the first 19 characters are parsed, so fractional seconds or a zone suffix are
        // ignored; a shorter string throws. On the lenient Calendar the hour field may overflow:
        // 10:15:00 becomes 18:15:00, and 20:00:00 becomes 04:00:00 of the following day.
        Date date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(time.substring(0, 19));
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // 时间加 8 小时
        calendar.set(Calendar.HOUR, calendar.get(Calendar.HOUR) + 8);
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        calendar.getTime();
        return format.format(calendar.getTime());
    }

    /**
     * 增加数据
     *
     * @param datasourceName
     * @param datasetName
     * @param targetFeatures
     * @return
     */


    @Override
    public EditResult addFeatures(String datasourceName, String datasetName, List<Feature> targetFeatures) {
        // Add goes through the same permission gate as updateFeatures; the returned result carries
        // the new string IDs.
        if (permissionCheckEnabled) {
            boolean creatUserDatasourceResult;
            String currentUserName = ShiroUtil.getCurrentUserName();
            if (adminUsers.contains(currentUserName) == false && allowedUsers.contains(currentUserName) == false) {
                throw new HttpException(401, "need more permission to do current action");
            }
            creatUserDatasourceResult = ensureUserDatasource(currentUserName, datasourceName);
            if(creatUserDatasourceResult) {
                return addFeatureRecords(datasourceName, datasetName, targetFeatures, currentUserName);
            } else {
                throw new HttpException(401, "get authorization fail");
            }
        } else {
            return addFeatureRecords(datasourceName, datasetName, targetFeatures, defaultAdminKey);
        }
    }

    /**
     * Converts all features first, then adds them one by one under the caller's prefix; succeed is
     * set true up front and an exception from addFeature propagates.
     */
    private EditResult addFeatureRecords(String datasourceName, String datasetName, List<Feature> features, String certName) {
        StringIDEditResult result = new StringIDEditResult();
        ArrayList stringIds = new ArrayList<>();
        result.succeed = true;
        List<DataFeature> dataFeatureList = toDataFeatures(datasourceName, datasetName, features);
        Dataset dataset = loadDataset(certName, datasourceName, datasetName);
        for (DataFeature dataFeature : dataFeatureList) {
            stringIds.add(dataset.addFeature(dataFeature));
        }
        // IDs are in the same order as the input features, one per added record.
        result.stringIds = (String[]) stringIds.toArray(new String[stringIds.size()]);
        return result;
    }

    private GetFeatureResult queryByBounds(GetFeatureParameters parameters) {
        GetFeatureParameters.BoundsParameters boundsParameters = (GetFeatureParameters.BoundsParameters) parameters;
        List<Feature> list = new ArrayList<>();
        Dataset dataset = loadDataset(defaultAdminKey, boundsParameters.datasourceName, boundsParameters.datasetName);
        HashMap queryMap = new HashMap<>();
        com.torrerio.blockchain.fabric.QueryParameter query = new com.torrerio.blockchain.fabric.QueryParameter(QueryType.BOUNDS, queryMap);
        // The service rectangle's left-bottom and right-top corners become the ledger Bounds as
        // (left, bottom, right, top).
        query.setBounds(new Bounds(boundsParameters.bounds.leftBottom.x, boundsParameters.bounds.leftBottom.y,
                boundsParameters.bounds.rightTop.x, boundsParameters.bounds.rightTop.y));
        DataFeatureIterator feat = dataset.getFeature(query);
        int i = 0;
        // Features are numbered 1, 2, 3 in the order the ledger returns them.
        while (feat.hasNext()) {
            i++;
            Feature feature = convertToFeature(feat.next(), dataset, true);
            feature.setID(i);
            list.add(feature);
        }
        return new GetFeatureResult(list);
    }

    private GetFeatureResult queryBySql(GetFeatureParameters parameters) {
        GetFeatureParameters.SQLParameters sqlParameters = (GetFeatureParameters.SQLParameters) parameters;
        // SQL queries reuse the filtered getFeature, so they get its license check, filter
        // conversion and maxFeatures cut.
        return new GetFeatureResult(getFeature(sqlParameters.datasourceName, sqlParameters.queryParam,
                parameters.maxFeatures));
    }

    private GetFeatureResult queryById(GetFeatureParameters parameters) {
        // The double casts through Object are needed because GetFeatureParameters is not declared
        // as a supertype the compiler accepts for a direct cast here.
        String[] sIds = ((GetFeatureParameters.IDParameters) (Object) parameters).sIds;
        String datasourceName = ((GetFeatureParameters.IDParameters) (Object) parameters).datasourceName;
        String datasetName = ((GetFeatureParameters.IDParameters) (Object) parameters).datasetName;
        List<Feature> list = new ArrayList<>();
        Dataset dataset = loadDataset(defaultAdminKey, datasourceName, datasetName);
        HashMap queryMap = new HashMap<>();
        // Scans every record of the dataset and keeps those whose ID is in sIds; results follow
        // ledger order, not the order of the requested IDs, and each record appears at most once.
        DataFeatureIterator feat = dataset.getFeature(new com.torrerio.blockchain.fabric.QueryParameter(QueryType.GENERAL, queryMap));
        while (feat.hasNext()) {
            DataFeature df = feat.next();
            if (Arrays.asList(sIds).contains(df.getId())) {
                list.add(convertToFeature(df, dataset, true));
            }
        }
        return new GetFeatureResult(list);
    }

    /**
     * Converts each geometry independently between the two coordinate systems and returns them in
     * input order.
     */
    public List<Geometry> coordtransfer(Geometry[] geometry, PrjCoordSys sourcePrjCoorSys,
                                        PrjCoordSys targetPrjCoordSys) {
        List list = new ArrayList<>();
        for (int i = 0; i < geometry.length; i++) {
            list.add(CoordinateConversionToolUseUGO.convert(geometry[i], sourcePrjCoorSys, targetPrjCoordSys));
        }
        return list;
    }

    @Override
    public void updateFieldInfos(String datasourceName, String datasetName, List<FieldInfo> newFieldInfos) {
        throw new HttpException(501, "暂不支持操作属性信息");
    }

    @Override
    public double statistic(String datasourceName, String datasetName, int fieldIndex, StatisticMode statisticMode) {
        throw new HttpException(501, "暂不支持对指定字段进行统计计算");
    }

    @Override
    public double statistic(String datasourceName, String datasetName, String fieldName, StatisticMode statisticMode) {
        throw new HttpException(501, "暂不支持对指定字段进行统计计算");
    }

    @Override
    public EditResult deleteFeatures(String datasourceName, String datasetName, int[] ids) {
        // Ledger feature IDs are strings, so the integer-ID delete is refused and callers must use
        // the String[] overload.
        throw new HttpException(501, "区块链featureId为字符串类型,请查正后输入");
    }

    @Override
    public EditResult deleteFeatures(String datasourceName, QueryParameter parameters) {
        throw new HttpException(501, "暂不支持此方式删除feature");
    }

    @Override
    public boolean clearFeatures(String datasourceName, String datasetName) {
        throw new HttpException(501, "暂不支持此清空指定数据集的要素");
    }

    /**
     * 根据条件查询features
     *
     * @param datasourceName
     * @param datasetName
     * @param ids
     * @param fields
     * @return
     */
    @Override
    public List<Feature> getFeature(String datasourceName, String datasetName, int[] ids, String[] fields) {
        throw new HttpException(501, "暂不支持此方式获取feature");
    }

    @Override
    public List<Feature> getFeature(String datasourceName, String datasetName, int[] ids, String[] fields,
                                    int fromIndex, int toIndex) {
        throw new HttpException(501, "暂不支持此方式获取feature");
    }

    @Override
    public List<Feature> getFeature(String datasourceName, String datasetName, Geometry geometry, double distance,
                                    String attributeFilter, String[] fields) {
        throw new HttpException(501, "暂不支持此方式获取feature");
    }

    @Override
    public List<Feature> getFeature(String datasourceName, String datasetName, Geometry geometry,
                                    SpatialQueryMode spatialQueryMode, String attributeFilter, String[] fields) {
        throw new HttpException(501, "暂不支持此方式获取feature");
    }

    /**
     * 根据范围查询符合条件数据
     *
     * @param datasourceName  数据源
     * @param datasetName     数据集
     * @param bounds          查询范围
     * @param attributeFilter 属性过滤条件
     * @param fields          字段
     * @return 返回指定范围内符合条件的数据
     */
    public List<Feature> getFeature(String datasourceName, String datasetName, Rectangle2D bounds,
                                    String attributeFilter, String[] fields) {
        throw new HttpException(501, "暂不支持此方式获取feature");
    }


    /**
     * 删除数据集
     *
     * @param datasourceName
     * @param datasetName
     */
    @Override
    public boolean deleteDataset(String datasourceName, String datasetName) {
        throw new HttpException(501, "暂不支持删除数据集");
    }


    public void updateDatasourceInfo(String datasourceName, DatasourceInfo newDatasourceInfo) {
        throw new HttpException(501, "暂不支持更新数据源信息");
    }

    /**
     * The datasource name is ignored; this provider has a single datasource.
     */
    public DatasourceInfo getDatasourceInfo(String datasourceName) {
        return datasourceInfo;
    }

    /**
     * 复制数据集
     *
     * @param srcDatasourceName
     * @param srcDatasetName
     * @param destDatasourceName
     * @param destDatasetName
     * @return
     */
    @Override
    public boolean copyDataset(String srcDatasourceName, String srcDatasetName, String destDatasourceName, String destDatasetName) {
        throw new HttpException(501, "暂不支持复制数据集");
    }


    /**
     * 判断数据源中是否包含指定数据集
     *
     * @param datasourceName
     * @param datasetName
     * @return
     */
    @Override
    public boolean containsDataset(String datasourceName, String datasetName) {
        // Uses the cached dataset-name list; the match is case-sensitive.
        List<String> datasetNames = getDatasetNames(datasourceName);
        if (datasetNames.size() == 0) {
            return false;
        }
        for (String name : datasetNames) {
            if (name.equals(datasetName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 重命名数据集
     *
     * @param oldName
     * @param newName
     * @return
     */

    @Override
    public boolean renameDataset(String datasourceName, String oldName, String newName) {
        return true;
    }

    /**
     * 获取数据集信息
     *
     * @param datasourceName
     * @return
     */
    @Override
    public List<DatasetInfo> getDatasetInfos(String datasourceName) {
        List<DatasetInfo> datasetInfos = new ArrayList<>();
        List<String> names = getDatasetNames(datasourceName);
        for (String name : names) {
            datasetInfos.add(getDatasetInfo(datasourceName, name));
        }
        return datasetInfos;
    }

    /**
     * 获取数据集名称
     *
     * @return
     */
    public List<String> getDatasetNames(String datasourceName) {
        // Returns the dataset names, from the cache while valid, otherwise from a datasource that
        // is itself taken from the cache or rebuilt.
        Datasource ds = null;
        List<String> datasetList = new ArrayList<>();
        if(isCacheEntryValid(defaultAdminKey + datasourceName + datasetNamesTimeKeySuffix, defaultAdminKey + datasourceName + datasetNamesDataKeySuffix)) {
            return (List<String>) cache.get(defaultAdminKey + datasourceName + datasetNamesDataKeySuffix);
        }
        // The datasource key is checked under datasourceName but refreshed under the alias, so the
        // two coincide only when callers pass the alias.
        if(isCacheEntryValid(defaultAdminKey + datasourceName + datasourceTimeKeySuffix, defaultAdminKey + datasourceName + datasourceDataKeySuffix)) {
            ds = (Datasource) cache.get(defaultAdminKey + datasourceName + datasourceDataKeySuffix);
        } else {
            if(certKVMapping != null) {
                ds = getDatasourceByYaml(certKVMapping, null);
            } else {
                ds = getDatasource(setting.getNetworkConfigFile());
            }
            cache.put(defaultAdminKey + setting.getAlise() + datasourceDataKeySuffix, ds);
            cache.put(defaultAdminKey + setting.getAlise() + datasourceTimeKeySuffix, System.currentTimeMillis() + cacheTimeoutMillis);
        }
        List<Dataset> csDataset = (List<Dataset>) (List) ds.getDatasets();
        for (Dataset dataset : csDataset) {
            datasetList.add(dataset.getInfo().getName());
        }
        // The name list and its expiry are cached under the requested datasource name, so a list
        // stays in use for up to two minutes after datasets change.
        cache.put(defaultAdminKey + datasourceName + datasetNamesDataKeySuffix, datasetList);
        cache.put(defaultAdminKey + datasourceName + datasetNamesTimeKeySuffix, System.currentTimeMillis() + cacheTimeoutMillis);
        return datasetList;
    }

    /**
     * A value counts as present only while its time key holds an expiry not yet passed. On expiry
     * the data key is removed and the stale time key stays, so the next check removes again and
     * still reports false until a new expiry is put.
     */
    private boolean isCacheEntryValid(String timeKey, String dataKey) {
        if (timeKey == null) {
            return false;
        }
        Object expiry = cache.get(timeKey);
        if (expiry == null) {
            return false;
        }
        // The comparison is strict: an entry stored at t = 1000 expires at 121000, is still valid
        // at exactly 121000 and invalid at 121001.
        if (System.currentTimeMillis() > (long) expiry) {
            cache.remove(dataKey);
            return false;
        } else {
            return true;
        }
    }

    /**
     * 获取指定数据集的信息
     *
     * @param datasetName
     * @return
     */
    @Override
    public DatasetInfo getDatasetInfo(String datasourceName, String datasetName) {
        // Builds the service-side description from the ledger dataset's info and schema; the
        // record count may trigger a second ledger call through getFeatureCount.
        Dataset dataset = loadDataset(defaultAdminKey, datasourceName, datasetName);
        com.torrerio.blockchain.fabric.DatasetInfo blockchaininfo = dataset.getInfo();
        List<AttributeInfo> attributeInfoList = dataset.getAttributeInfos();
        DatasetVectorInfo info = new DatasetVectorInfo();
        // The ledger bounds are passed as (left, bottom, right, top).
        info.bounds = new Rectangle2D(blockchaininfo.getBounds().getLeft(), blockchaininfo.getBounds().getBottom(),
                blockchaininfo.getBounds().getRight(), blockchaininfo.getBounds().getTop());
        info.name = datasetName;
        info.tableName = datasetName;
        info.type = toDatasetType(blockchaininfo.getType());
        try {
            // A projection text such as "EPSG:4326" selects code 4326; any other prefix, a missing
            // projection or an unparsable code falls back to 3857.
            String prjCode = blockchaininfo.getPrj().toString();
            String[] qgName = prjCode.split(":");
            if (qgName[0].equals("EPSG")) {
                info.prjCoordSys = PrjCoordSysConversionTool.getPrjCoordSys(Integer.parseInt(qgName[1]));
            } else {
                info.prjCoordSys = PrjCoordSysConversionTool.getPrjCoordSys(3857);
            }
        } catch (Exception e) {
            locLogger.warn("Assign default EPSG in " + "getDatasetInfo function");
            info.prjCoordSys = PrjCoordSysConversionTool.getPrjCoordSys(3857);
        }

        info.encodeType = EncodeType.BYTE;
        info.description = "datasource of " + datasetName;
        info.datasourceConnectionInfo = null;
        info.dataSourceName = datasourceName;
        info.isReadOnly = false;
        info.recordCount = getFeatureCount(datasourceName, datasetName);
        return info;
    }

    /**
     * Returns the dataset from the per-owner cache or loads it from that owner's datasource;
     * certName is either defaultAdminKey or a user name, so users and admin never share cached
     * datasets.
     */
    private Dataset loadDataset(String certName, String datasourceName, String datasetName) {
        if( isCacheEntryValid(certName + datasourceName + datasetName + datasetTimeKeySuffix, certName + datasourceName + datasetName + datasetDataKeySuffix)) {
            return (Dataset) cache.get(certName + datasourceName + datasetName + datasetDataKeySuffix);
        }
        Datasource ds = null;
        if(isCacheEntryValid(certName + datasourceName + datasourceTimeKeySuffix, certName + datasourceName + datasourceDataKeySuffix)) {
            ds = (Datasource) cache.get(certName + datasourceName + datasourceDataKeySuffix);
        } else {
            // The admin datasource is rebuilt from the active configuration; a user's datasource
            // is created or refreshed by ensureUserDatasource and then read back from the cache.
            if (certName.equals(defaultAdminKey)) {
                if (certKVMapping != null) {
                    ds = getDatasourceByYaml(certKVMapping, null);
                } else {
                    ds = getDatasource(setting.getNetworkConfigFile());
                }
                cache.put(defaultAdminKey + setting.getAlise() + datasourceDataKeySuffix, ds);
                cache.put(defaultAdminKey + setting.getAlise() + datasourceTimeKeySuffix, System.currentTimeMillis() + cacheTimeoutMillis);
            } else {
                ensureUserDatasource(certName, datasourceName);
                ds = (Datasource) cache.get(certName + datasourceName + datasourceDataKeySuffix);
            }
        }
        // The dataset and its expiry are cached under the owner prefix, so a second call within
        // two minutes skips the datasource entirely.
        Dataset dataset = ds.getDataset(datasetName);
        cache.put(certName + datasourceName + datasetName + datasetDataKeySuffix, dataset);
        cache.put(certName + datasourceName + datasetName + datasetTimeKeySuffix, System.currentTimeMillis() + cacheTimeoutMillis);
        return dataset;
    }

    /**
     * Makes sure a Datasource for this user is cached under the user's prefix and reports whether
     * the user may proceed. Network-config mode (adminUsers non-empty) enrolls the user and writes
     * a per-user YAML; certificate mode opens the YAML of the certificate mapped to the user.
     */
    private Boolean ensureUserDatasource(String username, String datasourceName) {
        if(adminUsers.isEmpty() == false) {
            boolean creatUserDatasourceResult = false;
            String userBasePath = "blockchaincache/users/";
            HashMap DatasourceStrInfo = readChannelAndChaincode();
            String channelName = (String) DatasourceStrInfo.get("channelName");
            String chaincodeName = (String) DatasourceStrInfo.get("chaincodeName");
            // Per-user config path:
            // blockchaincache/users/<user>/<user>-<channel>-<chaincode>.yaml, using the first
            // channel and its first chaincode from the admin network config.
            String strDesConfigPath = userBasePath + username + "/" + username + "-" + channelName + "-" + chaincodeName + ".yaml";
            String strResultPath = userBasePath + username;
            File userDatasourceFile = new File(strDesConfigPath);
            userDatasourceFile.exists();
            // An existing file counts as a completed enrollment; the datasource is only reopened
            // when the user's cache entry has expired.
            if (userDatasourceFile.exists()) {
                if (isCacheEntryValid(username + datasourceName + datasourceTimeKeySuffix, username + datasourceName + datasourceDataKeySuffix) == false) {
                    cache.put(username + datasourceName + datasourceTimeKeySuffix, System.currentTimeMillis() + cacheTimeoutMillis);
                    cache.put(username + datasourceName + datasourceDataKeySuffix, getDatasource(strDesConfigPath));
                }
                return true;
            } else {
                // Enrollment writes the user's certificate and key into the user's folder, and the
                // template step then points a copy of the admin config at the files named
                // <user>.pem and <user>_sk.
                File userConfigPath = new File(strResultPath);
                userConfigPath.mkdirs();
                UserEnroll userEnroll = new UserEnroll();
                userEnroll.setStrAdminConfigPath(setting.getNetworkConfigFile());
                userEnroll.setStrUserName(username);
                userEnroll.setStrUserPwd("admin");
                userEnroll.setStrResultPath(userBasePath + username);
                userEnroll.run();

                CreateYamlFromTemplate createYamlFromTemplate = new CreateYamlFromTemplate();
                createYamlFromTemplate.setStrAdminConfigPath(setting.getNetworkConfigFile());
                createYamlFromTemplate.setStrDesConfigPath(strDesConfigPath);
                createYamlFromTemplate.setStrPemPath(userBasePath + username + "/" + username + ".pem");
                createYamlFromTemplate.setStrPrivateKeyPath(userBasePath + username + "/" + username + "_sk");
                creatUserDatasourceResult = createYamlFromTemplate.run();

                // The datasource is cached only when the YAML was written; a false result makes
                // the caller answer 401.
                if (creatUserDatasourceResult) {
                    if (isCacheEntryValid(username + datasourceName + datasourceTimeKeySuffix, username + datasourceName + datasourceDataKeySuffix) == false) {
                        cache.put(username + datasourceName + datasourceTimeKeySuffix, System.currentTimeMillis() + cacheTimeoutMillis);
                        cache.put(username + datasourceName + datasourceDataKeySuffix, getDatasource(strDesConfigPath));
                    }
                }
                return creatUserDatasourceResult;
            }
        } else {
            // Certificate mode needs no enrollment; an unlisted user gets an empty certificate
            // name and therefore the default certificate's datasource.
            String certTargetName = findUserCertName(username);
            if (isCacheEntryValid(username + datasourceName + datasourceTimeKeySuffix, username + datasourceName + datasourceDataKeySuffix) == false) {
                cache.put(username + datasourceName + datasourceTimeKeySuffix, System.currentTimeMillis() + cacheTimeoutMillis);
                cache.put(username + datasourceName + datasourceDataKeySuffix, getDatasourceByYaml(certKVMapping, certTargetName));
            }
            return true;
        }
    }

    /**
     * Reads the admin network config and returns its first channel and that channel's first
     * chaincode under the keys "channelName" and "chaincodeName".
     */
    private HashMap<String, String> readChannelAndChaincode() {
        String channelName;
        String chaincodeName;
        HashMap<String, String> DatasourceStrInfo = new HashMap<String, String>();
        File file = new File(setting.getNetworkConfigFile());
        Map networkMap = Utils.parseYamlFile(file);
        Map channlesMap = (Map) networkMap.get("channels");
        Iterator channlesIter = channlesMap.entrySet().iterator();
        // Throws NoSuchElementException when the "channels" section is empty, and a
        // NullPointerException when it or the "chaincodes" list is missing.
        Map.Entry entry = (Map.Entry) channlesIter.next();
        channelName = (String) entry.getKey();
        Map chaincodesMap = (Map) channlesMap.get(channelName);
        ArrayList<String> chaincodesLsit = (ArrayList) chaincodesMap.get("chaincodes");
        chaincodeName = chaincodesLsit.get(0);
        DatasourceStrInfo.put("channelName", channelName);
        DatasourceStrInfo.put("chaincodeName", chaincodeName);
        return DatasourceStrInfo;
    }

}
