/*
 * Manages datasets in engine datasources and a per-datasource metadata dataset whose records hold
 * UTF-8 JSON packet descriptions keyed by a data id. One reentrant read/write lock per instance
 * guards the work: create, update and delete take the write lock, and lookups and paging take the
 * read lock. Because the lock is reentrant, deleteRsData can call deleteDataset, and
 * getDatasetInfos can call getDatasetInfo, while already holding a lock. Field lists are cached
 * per datasource alias and dataset name. Data ids are paged across an ordered list of datasources
 * as if their metadata records formed one sequence.
 */
package com.torrerio.services.providers;

import com.torrerio.data.Charset;
import com.torrerio.data.CursorType;
import com.torrerio.data.Dataset;
import com.torrerio.data.DatasetType;
import com.torrerio.data.DatasetVector;
import com.torrerio.data.Datasets;
import com.torrerio.data.Datasource;
import com.torrerio.data.DynamicSegmentManager;
import com.torrerio.data.EngineType;
import com.torrerio.data.FieldInfos;
import com.torrerio.data.Recordset;
import com.torrerio.datacatalog.resource.AllResource;
import com.torrerio.services.components.DataException;
import com.torrerio.services.components.commontypes.DataIdNotExistsException;
import com.torrerio.services.components.commontypes.DatasetGridInfo;
import com.torrerio.services.components.commontypes.DatasetImageInfo;
import com.torrerio.services.components.commontypes.DatasetInfo;
import com.torrerio.services.components.commontypes.DatasetVectorInfo;
import com.torrerio.services.components.commontypes.DatasourceConnectionInfo;
import com.torrerio.services.components.commontypes.FieldInfo;
import com.torrerio.server.config.Named;
import com.torrerio.services.components.commontypes.RsDataInfo;
import com.torrerio.services.components.commontypes.RsDatasourceInfo;
import com.torrerio.services.components.commontypes.SpatialDatasetInfo;
import com.torrerio.services.components.commontypes.TargetServiceInfo;
import com.torrerio.services.providers.util.CommontypesConversion;
import com.torrerio.services.rest.util.JsonConverter;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.Tool;

import java.io.NotSerializableException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.locks.ReentrantReadWriteLock;
import java.util.stream.Collectors;

import org.apache.commons.compress.utils.Lists;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.slf4j.cal10n.LocLogger;

public class BigDataQueryHelper {
    private static final ResourceManager resourceManager = new ResourceManager(AllResource.class);
    private static final LocLogger logger = LogUtil.getLocLogger(BigDataQueryHelper.class, resourceManager);
    /**
     * Name of the dataset that stores packet metadata records. getDatasetInfos compares it
     * case-insensitively and leaves it out of its listing.
     */
    private static final String metadataDatasetName = "packet_metadatas";

    /**
     * Record key field. Filters query it upper-cased as DATAID, while collectDataIdsInRange reads
     * it by this exact spelling.
     */
    private static final String dataIdFieldName = "dataId";
    private static final String charsetName = "utf-8";

    /**
     * Every public method that touches datasets takes the read or write half of this lock.
     * Reentrancy lets locked methods call other locked methods of this class without deadlocking.
     */
    public ReentrantReadWriteLock readwriteLock = new ReentrantReadWriteLock();

    public ReentrantReadWriteLock.WriteLock writeLock = readwriteLock.writeLock();

    private ReentrantReadWriteLock.ReadLock readLock = readwriteLock.readLock();

    /**
     * Used by deleteDataset to clear dynamic segment information before a vector dataset is
     * dropped. setDsmFactorey can replace it.
     */
    private DynamicSegmentManagerFactory dsmFactory = new DynamicSegmentManagerFactoryImpl();

    /**
     * Holds the JSON-serialized RsDataInfo as a long binary. It is written under this name and
     * read under its upper-case form.
     */
    private static final String metaInfoFieldName = "metainfo";

    /**
     * Keyed by datasource alias and dataset name. Entries are removed when deleteDataset drops
     * that dataset or a dataset of that name is created.
     */
    private Map<String, List<FieldInfo>> fieldInfosCache = Collections.synchronizedMap(new HashMap<>());

    /**
     * Builds a key such as "bigdata/roads" from alias "bigdata" and dataset "roads". When the
     * datasource has no connection info, the key starts with "null/".
     */
    private String fieldInfosCacheKey(Datasource datasource, String datasetName) {
        com.torrerio.data.DatasourceConnectionInfo connInfo = datasource.getConnectionInfo();
        String alias = connInfo == null ? null : connInfo.getAlias();
        return alias + "/" + datasetName;
    }

    /**
     * Returns null for a null info. Only DatasetVectorInfo leads to a dataset being created. Image
     * and grid infos take and release the write lock, then fall through to the null result, and
     * any other type returns null without locking.
     */
    public Named createDataset(Datasource targetDatasource, Named datasetInfo) throws DataException {
        Named result = null;
        if (datasetInfo == null) {
            return null;
        }
        if (datasetInfo instanceof DatasetVectorInfo ||
                datasetInfo instanceof DatasetImageInfo ||
                datasetInfo instanceof DatasetGridInfo) {
            writeLock.lock();
            try {
                if (datasetInfo instanceof DatasetVectorInfo) {
                    return createDatasetVector(targetDatasource, (DatasetVectorInfo) datasetInfo);
                }

            } finally {
                writeLock.unlock();
            }
        }
        return result;
    }

    /**
     * Finds the metadata record for dataId with an editable cursor and appends the given services
     * to its targetServiceInfos. It then writes the whole re-serialized JSON back and returns
     * true. Duplicate services are not filtered out.
     */
    public boolean updateRecordset(Datasource targetDatasource, String dataId, List<TargetServiceInfo> publishedServices) throws DataException, DataIdNotExistsException {
        DatasetVector packetDataset = null;
        writeLock.lock();
        Recordset recordset = null;
        try {
            packetDataset = getMetadataDataset(targetDatasource);
            // Single quotes in the id are doubled, so an id of a'b gives the filter DATAID='a''b'.
            String attributeFilter = dataIdFieldName.toUpperCase() + "='" + escapeQuotes(dataId) + "'";
            // A DYNAMIC cursor is used because the record is edited and updated below.
            // getRsDataInfo only reads, so it uses STATIC.
            recordset = packetDataset.query(attributeFilter, CursorType.DYNAMIC);
            if (recordset == null) {
                throw new DataIdNotExistsException("the target recordset does not found");
            }
            RsDataInfo info = parseRsDataInfo(recordset);
            if (info == null) {
                throw new DataIdNotExistsException("the meta information for the target data is empty!");
            }
            if (info.targetServiceInfos == null) {
                info.targetServiceInfos = publishedServices;
            } else {
                // The list came from the freshly parsed JSON, so appending to it changes only the
                // copy that is about to be written back.
                info.targetServiceInfos.addAll(publishedServices);
            }
            String content = JsonConverter.toJson(info);
            // edit must precede setFieldValue, and update commits the change. Without update the
            // new JSON would not be stored.
            recordset.edit();
            try {
                // Encoded as UTF-8 to match the decoding in parseRsDataInfo. The platform default
                // charset is used only if UTF-8 is reported as unsupported.
                recordset.setFieldValue(metaInfoFieldName, content.getBytes(charsetName));
            } catch (UnsupportedEncodingException e) {
                recordset.setFieldValue(metaInfoFieldName, content.getBytes());
            }
            recordset.update();
        } catch (JSONException e) {
            // Stored JSON that cannot be parsed is reported as a missing data id, with the parse
            // error kept as the cause.
            throw new DataIdNotExistsException(e.getMessage(), e);
        } finally {
            // The recordset is closed and disposed before the lock is released, on both success
            // and failure.
            if (recordset != null) {
                recordset.close();
                recordset.dispose();
            }
            writeLock.unlock();
        }
        return true;
    }

    /**
     * Returns false when no dataset has that name, otherwise the result of the delete call. The
     * cache entry is dropped even if that call returns false.
     */
    public boolean deleteDataset(String datasetName, Datasource ugoDatasource) {
        boolean result = false;
        writeLock.lock();
        try {
            Dataset dataset = ugoDatasource.getDatasets().get(datasetName);
            if (dataset == null) {
                return false;
            } else {
                if (dataset instanceof DatasetVector) {
                    // Dynamic segment information is removed while the vector dataset still
                    // exists, before the dataset itself is deleted.
                    dsmFactory.removeDynamicSegmentInfos((DatasetVector) dataset);
                }
                result = ugoDatasource.getDatasets().delete(datasetName);
                this.fieldInfosCache.remove(fieldInfosCacheKey(ugoDatasource, datasetName));
            }
        } finally {
            writeLock.unlock();
        }
        return result;
    }

    /**
     * Collects info for each dataset except the metadata one. A dataset whose info fails is logged
     * and skipped. A failure while enumerating the collection is rethrown as
     * IllegalArgumentException.
     */
    public List<DatasetInfo> getDatasetInfos(Datasource ugoDatasource) {
        List<DatasetInfo> datasetInfos = new ArrayList<DatasetInfo>();
        readLock.lock();
        String datasetname;
        try {
            Datasets datasets = ugoDatasource.getDatasets();
            int iCount = datasets.getCount();
            for (int i = 0; i < iCount; i++) {
                datasetname = datasets.get(i).getName();
                if (metadataDatasetName.equalsIgnoreCase(datasetname)) {
                    continue;
                }
                try {
                    DatasetInfo datasetInfo = getDatasetInfo(ugoDatasource, datasets.get(i).getName());
                    datasetInfos.add(datasetInfo);
                } catch (Exception e) {
                    logger.warn("get " + datasetname + " dataset info  failed!", e);
                }
            }
        } catch (Exception e) {
            throw new IllegalArgumentException(e.getMessage(), e);
        } finally {
            readLock.unlock();
        }
        return datasetInfos;
    }

    /**
     * Opens the dataset if it is closed and leaves it open. It builds the info through QueryHelper
     * and adds the converted connection info and schema. Returns null when the name is unknown,
     * and any failure becomes IllegalArgumentException.
     */
    public DatasetInfo getDatasetInfo(Datasource ugoDatasource, String datasetName) {
        readLock.lock();
        try {
            Dataset dataset = ugoDatasource.getDatasets().get(datasetName);
            if (dataset == null) {
                return null;
            } else {
                if (!dataset.isOpen()) {
                    dataset.open();
                }
                DatasetInfo datasetInfo = QueryHelper.getDatasetInfo(dataset);
                datasetInfo.datasourceConnectionInfo = getDatasourceConnectionInfo(ugoDatasource);
                datasetInfo.schema = dataset.getSchema();
                return datasetInfo;
            }
        } catch (Exception e) {
            throw new IllegalArgumentException(e.getMessage(), e);
        } finally {
            readLock.unlock();
        }
    }

    /**
     * Reads the metadata record for dataId with a read-only cursor. Returns null when the record's
     * metainfo bytes are empty.
     */
    public RsDataInfo getRsDataInfo(Datasource datasource, String dataId) throws DataIdNotExistsException {
        DatasetVector packetDataset = null;
        readLock.lock();
        Recordset recordset = null;
        try {
            packetDataset = this.getMetadataDataset(datasource);
            String attributeFilter = dataIdFieldName.toUpperCase() + "='" + escapeQuotes(dataId) + "'";
            recordset = packetDataset.query(attributeFilter, CursorType.STATIC);
            return parseRsDataInfo(recordset);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e.getMessage());
        } finally {
            if (recordset != null) {
                recordset.close();
                recordset.dispose();
            }
            readLock.unlock();
        }
    }


    /**
     * Gathers the dataset infos of every datasource listed in the packet and deletes each named
     * dataset, then deletes the metadata record. The returned list holds every listed dataset,
     * including those deleteDataset could not remove.
     */
    public List<DatasetInfo> deleteRsData(Datasource datasource, String dataId) throws DataIdNotExistsException {
        DatasetVector packetDataset = null;
        writeLock.lock();
        Recordset recordset = null;
        try {
            packetDataset = this.getMetadataDataset(datasource);
            String attributeFilter = dataIdFieldName.toUpperCase() + "='" + escapeQuotes(dataId) + "'";
            recordset = packetDataset.query(attributeFilter, CursorType.DYNAMIC);
            if (recordset == null) {
                throw new DataIdNotExistsException("the target recordset does not found");
            }
            RsDataInfo info = parseRsDataInfo(recordset);
            if (info == null) {
                throw new DataIdNotExistsException("the rsdataInfo does not found");
            }
            List<DatasetInfo> result = Lists.newArrayList();
            for (RsDatasourceInfo item : info.datasoruceInfos) {
                result.addAll(item.datasetInfos);
            }
            Iterator<DatasetInfo> datasetInfos = result.iterator();
            String tempDatasetName = null;
            while (datasetInfos.hasNext()) {
                tempDatasetName = datasetInfos.next().name;
                // deleteDataset takes the write lock again, which succeeds because this thread
                // already holds it.
                if (!deleteDataset(tempDatasetName, datasource)) {
                    continue;
                }
            }
            // The metadata record is removed only after all listed datasets have been processed.
            recordset.delete();
            return result;
        } finally {
            if (recordset != null) {
                recordset.close();
                recordset.dispose();
            }
            writeLock.unlock();
        }
    }

    /**
     * 读写锁，读锁
     */
    public List<FieldInfo> getFieldInfos(Datasource datasource, String datasetName) {
        // A cache hit returns a copy, so callers cannot alter the cached list. Missing and
        // non-vector datasets get an empty list that is not cached. Two readers that miss together
        // each build a list, and the later put replaces the earlier one.
        readLock.lock();
        try {
            List<FieldInfo> fieldInfos = this.fieldInfosCache.get(fieldInfosCacheKey(datasource, datasetName));
            if (fieldInfos != null) {
                return new ArrayList<>(fieldInfos);
            }
            Dataset dataset = datasource.getDatasets().get(datasetName);
            if (dataset == null) {
                return Lists.newArrayList();
            }
            if (!this.isVectorDataset(dataset)) {//非矢量数据
                return Lists.newArrayList();
            }
            DatasetVector datasetVector = (DatasetVector) dataset;
            if (!datasetVector.isOpen()) {
                datasetVector.open();
            }
            fieldInfos = new ArrayList<>();
            FieldInfos infos = datasetVector.getFieldInfos();
            int count = infos.getCount();
            for (int i = 0; i < count; i++) {
                // Each engine field description is converted in index order, so the list keeps the
                // dataset's field order.
                fieldInfos.add(CommontypesConversion.fromUGOFieldInfo(infos.get(i)));
            }
            // The write happens under the read lock, so the map itself is synchronized.
            this.fieldInfosCache.put(fieldInfosCacheKey(datasource, datasetName), fieldInfos);
            return new ArrayList<>(fieldInfos);
        } finally {
            readLock.unlock();
        }
    }

    private boolean isVectorDataset(Dataset dataset) {
        return dataset instanceof DatasetVector;
    }

    /**
     * Wraps each result of getDatasetInfos. Locking happens inside that call, not here.
     */
    public List<SpatialDatasetInfo> getSpatialDatasetInfos(String dataSourceName, Datasource datasource) {
        SpatialDatasetInfo tJsonDatasetInfo = null;
        List<SpatialDatasetInfo> spatialDatasetInfos = Lists.newArrayList();
        List<DatasetInfo> datasetInfos = getDatasetInfos(datasource);
        for (DatasetInfo datasetInfo : datasetInfos) {
            tJsonDatasetInfo = getSpatialDatasetInfo(dataSourceName, datasetInfo);
            spatialDatasetInfos.add(tJsonDatasetInfo);
        }
        return spatialDatasetInfos;
    }

    /**
     * Digests the JSON form of the connection info with Tool.computeObjectDigest. A
     * NotSerializableException becomes IllegalArgumentException.
     */
    public String getConnInfoDigest(DatasourceConnectionInfo connInfo) {
        String jsonStr = JsonConverter.toJson(connInfo);
        try {
            return Tool.computeObjectDigest(jsonStr);
        } catch (NotSerializableException e) {
            throw new IllegalArgumentException(e.getMessage());
        }
    }

    /**
     * Copies the dataset info field by field. The name is prefixed with the datasource name, so
     * "bd" and "roads" give "bd_roads", while datasetName keeps the bare "roads".
     */
    public SpatialDatasetInfo getSpatialDatasetInfo(String dataSourceName, DatasetInfo datasetInfo) {
        SpatialDatasetInfo result = new SpatialDatasetInfo();
        result.type = datasetInfo.type;
        result.isReadOnly = datasetInfo.isReadOnly;
        result.bounds = datasetInfo.bounds;
        result.prjCoordSys = datasetInfo.prjCoordSys;
        result.encodeType = datasetInfo.encodeType;
        result.tableName = datasetInfo.tableName;
        result.dataSourceName = datasetInfo.dataSourceName;
        result.datasourceConnectionInfo = datasetInfo.datasourceConnectionInfo;
        result.name = dataSourceName + "_" + datasetInfo.name;
        result.datasetName = datasetInfo.name;
        result.schema = datasetInfo.schema;
        return result;
    }

    /**
     * Returns null when the datasource or its connection info is null.
     */
    public DatasourceConnectionInfo getDatasourceConnectionInfo(Datasource ugoDatasoure) {
        if (ugoDatasoure == null) {
            return null;
        }
        DatasourceConnectionInfo returnValue = null;
        com.torrerio.data.DatasourceConnectionInfo ugoConnnectInfo = ugoDatasoure.getConnectionInfo();
        if (ugoConnnectInfo != null) {
            returnValue = new DatasourceConnectionInfo();
            returnValue.alias = ugoConnnectInfo.getAlias();
            returnValue.dataBase = ugoConnnectInfo.getDatabase();
            returnValue.driver = ugoConnnectInfo.getDriver();
            returnValue.user = ugoConnnectInfo.getUser();
            returnValue.password = ugoConnnectInfo.getPassword();
            returnValue.server = ugoConnnectInfo.getServer();
            // PGGIS has a differently named counterpart, POSTGIS. Every other engine type is
            // matched by identical enum name, and Enum.valueOf throws IllegalArgumentException
            // when no constant has that name.
            if (ugoConnnectInfo.getEngineType().equals(EngineType.PGGIS)) {
                returnValue.engineType = com.torrerio.services.components.commontypes.EngineType.POSTGIS;
            } else {
                returnValue.engineType = com.torrerio.services.components.commontypes.EngineType.valueOf(ugoConnnectInfo.getEngineType().name());
            }
            returnValue.connect = true;
        }
        return returnValue;
    }

    public void setDsmFactorey(DynamicSegmentManagerFactory dsmFactorey) {
        this.dsmFactory = dsmFactorey;
    }

    /**
     * Default factory that forwards to the static DynamicSegmentManager call.
     */
    class DynamicSegmentManagerFactoryImpl implements DynamicSegmentManagerFactory {

        @Override
        public void removeDynamicSegmentInfos(DatasetVector datasetVector) {
            DynamicSegmentManager.removeDynamicSegmentInfos(datasetVector);
        }
    }

    interface DynamicSegmentManagerFactory {
        void removeDynamicSegmentInfos(DatasetVector datasetVector);
    }


    /**
     * Reads only the recordset's current record. The metainfo bytes are decoded as UTF-8 and
     * parsed into RsDataInfo. Null or empty bytes give null rather than an exception.
     */
    private RsDataInfo parseRsDataInfo(Recordset recordset) throws JSONException {
        String metaInfo = null;
        byte[] metaInfoBytes = recordset.getLongBinary(metaInfoFieldName.toUpperCase());
        if (ArrayUtils.isNotEmpty(metaInfoBytes)) {
            try {
                metaInfo = new String(metaInfoBytes, charsetName);
            } catch (UnsupportedEncodingException e) {
                metaInfo = new String(metaInfoBytes);
            }
            return JsonConverter.parseJson(metaInfo, RsDataInfo.class);
        }
        return null;
    }

    private DatasetVector getMetadataDataset(Datasource datasource) throws DataIdNotExistsException {

        // Returns null when the dataset is absent. A dataset of another type fails the cast with
        // ClassCastException, whereas getMetadataInDataset reports it as IllegalStateException.
        return (DatasetVector) datasource.getDatasets().get(metadataDatasetName);
    }

    // 过滤条件中的单引号转义
    private static String escapeQuotes(String value) {
        // Doubles single quotes for SQL-style filter literals, for example O'Neil becomes O''Neil.
        // StringUtils.replace returns null for a null value, which the callers then concatenate as
        // the text null.
        return StringUtils.replace(value, "'", "''");
    }

    /**
     * 获取大数据中存储metadata的dataset
     */
    protected DatasetVector getMetadataInDataset(Datasource targetDatasource) {
        // Returns null when no metadata dataset exists, so counting and paging can skip that
        // datasource.
        Dataset dataset = targetDatasource.getDatasets().get(metadataDatasetName);
        if (dataset == null) {
            return null;
        } else if (!(dataset instanceof DatasetVector)) {
            throw new IllegalStateException("the dataset of packet_metadatas exists yet,and not datasetvector");
        } else {
            return (DatasetVector) dataset;
        }
    }

    /**
     * Creates a vector dataset under a free variant of the requested name, so the final name may
     * differ from vecInfo.name. Returns null when the name or type is null or creation fails. The
     * returned info is built right after creation, before description, projection, file cache and
     * charset are applied.
     */
    protected Named createDatasetVector(Datasource targetDatasource, DatasetVectorInfo vecInfo) {
        DatasetVector result = null;
        Datasets datasets = targetDatasource.getDatasets();

        com.torrerio.data.DatasetVectorInfo datasetVecInfo = new com.torrerio.data.DatasetVectorInfo();
        Named datasetInfo = null;
        try {
            if (vecInfo.name == null) {
                return null;
            }
            datasetVecInfo.setName(datasets.getAvailableDatasetName(vecInfo.name));
            if (vecInfo.type == null) {
                return null;
            }
            // The service-side type is mapped to the engine type by its string form.
            datasetVecInfo.setType((DatasetType) DatasetType.parse(DatasetType.class, vecInfo.type.toString()));
            result = datasets.create(datasetVecInfo);
            if (result == null) {
                return null;
            }
            // Clears any cached fields stored under the final dataset name, so stale entries are
            // not served for the new dataset.
            this.fieldInfosCache.remove(fieldInfosCacheKey(targetDatasource, result.getName()));
            datasetInfo = QueryHelper.getDatasetInfo(result);
            if (StringUtils.isNotEmpty(vecInfo.description)) {
                result.setDescription(vecInfo.description);
            }
            if (vecInfo.prjCoordSys != null) {
                result.setPrjCoordSys(CommontypesConversion.getUGOPrjCoordSys(vecInfo.prjCoordSys));
            }
            result.setFileCache(vecInfo.isFileCache);
            if (vecInfo.charset != null) {
                //暂时做强制转换处理
                result.setCharset((Charset) Charset.parse(Charset.class, vecInfo.charset.name()));
            }
            // The new dataset is closed and the datasource refreshed after all properties are set.
            result.close();
            targetDatasource.refresh();
        } finally {
            // The engine-side info is disposed on every path, including the early null returns.
            datasetVecInfo.dispose();
        }
        return datasetInfo;
    }

    /**
     * Sums the metadata record counts of every datasource in the list. Datasources without a
     * metadata dataset add nothing.
     */
    public int getDataIdsCount(List<Datasource> bigdataArray) {
        int dataIdsCount = 0;
        try {
            readLock.lock();
            for (int i = 0; i < bigdataArray.size(); i++) {
                DatasetVector metadatas = getMetadataInDataset(bigdataArray.get(i));
                if (metadatas != null) {
                    dataIdsCount += countRecords(metadatas);
                }
            }
        } finally {
            readLock.unlock();
        }
        return dataIdsCount;
    }

    private int countRecords(DatasetVector metadatas) {
        Recordset recordset = null;
        try {
            // Counts through a static query over records with smid above zero.
            recordset = metadatas.query("smid > 0", CursorType.STATIC);
            return recordset.getRecordCount();
        } finally {
            if (recordset != null) {
                recordset.close();
                recordset.dispose();
            }
        }
    }

    /*
     * @fromIndex:开始位置，从1开始
     * @toIndex:结束位置，从1开始
     */
    public List<String> getDataIds(List<Datasource> bigdataArray, int fromIndex, int toIndex) {
        // fromIndex and toIndex are inclusive and counted from 1 over all metadata records, taken
        // datasource by datasource in list order. With datasources of 5 and 10 records and range 4
        // to 8, the first yields positions 4 and 5 and the second yields positions 1 to 3.
        try {
            readLock.lock();
            List<String> dataIds = Lists.newArrayList();
            int currIndex = 0;
            int handledcount = 0;
            // Number of ids wanted; range 4 to 8 gives 5.
            int dataCount = toIndex - (fromIndex - 1);
            DatasetVector metadatas = null;
            Recordset rs = null;
            int queryCount = 0;
            out:
            for (Datasource bigdata : bigdataArray) {
                metadatas = getMetadataInDataset(bigdata);
                if (metadatas == null) {
                    continue;
                }
                // currIndex counts the records in earlier datasources. The offsets below turn the
                // global indexes into record positions within this datasource, counted from 1.
                int recordsCurrent = metadatas.getRecordCount();
                int recordsCount = currIndex + recordsCurrent;
                // A datasource whose records all come before fromIndex is skipped, and only its
                // count is added to currIndex.
                if (recordsCount >= fromIndex) {
                    rs = null;
                    try {
                        rs = metadatas.getRecordset(false, CursorType.STATIC);
                        if (rs == null) {
                            continue;
                        }
                        // Once earlier datasources have supplied ids, fromIndex minus currIndex
                        // turns zero or negative, and adding handledcount brings the start back to
                        // the next needed position. In the example, 4 - 5 + 2 gives 1, and 8 - 5
                        // gives an end position of 3.
                        queryCount = collectDataIdsInRange(dataIds, rs, fromIndex - currIndex + handledcount, toIndex - currIndex);
                        // Stops as soon as exactly dataCount ids are collected. In the example, 5
                        // - 2 - 3 is 0 after the second datasource.
                        if (dataCount - handledcount - queryCount == 0) {
                            break out;
                        }
                        handledcount += queryCount;
                    } finally {
                        if (rs != null) {
                            rs.close();
                            rs.dispose();
                        }
                    }
                }
                // Advances the global offset past this datasource's records.
                currIndex = recordsCount;
            }
            return dataIds;
        } finally {
            readLock.unlock();
        }
    }

    /**
     * Moves to the 0-based row fromPosition - 1, then reads the data id of each row until
     * toPosition is passed or the end is reached. Returns how many ids were added, which is 0 when
     * fromPosition exceeds toPosition.
     */
    private int collectDataIdsInRange(List<String> dataIds, Recordset rs, int fromPosition, int toPosition) {
        int collected = 0;
        rs.moveTo(fromPosition - 1);
        for (int position = fromPosition; position <= toPosition && !rs.isEOF(); position++) {
            dataIds.add(rs.getString(dataIdFieldName));
            collected++;
            rs.moveNext();
        }
        return collected;
    }

    /**
     * Flattens the dataset infos of each non-null datasource entry, drops null dataset infos and
     * keeps their names. Throws IllegalArgumentException when the info is null or no datasource
     * entry or name is found.
     */
    protected List<String> getDatasetNamesInPacket(RsDataInfo rsDataInfo) {
        if (rsDataInfo == null) {
            throw new IllegalArgumentException("id does not exist!");
        }
        List<RsDatasourceInfo> tRsDatasourceInfos = rsDataInfo.datasoruceInfos;
        if (tRsDatasourceInfos == null || tRsDatasourceInfos.isEmpty()) {
            throw new IllegalArgumentException("the packet has no dataset available");
        }
        List<String> datasetNames = tRsDatasourceInfos.stream()
                .filter(Objects::nonNull)
                .map(e -> e.datasetInfos)
                .collect(Collectors.toList())
                .stream()
                .collect(Lists::<DatasetInfo>newArrayList, (l, e) -> l.addAll(e),
                        (l1, l2) -> l1.addAll(l2))
                .stream()
                .filter(Objects::nonNull)
                .map(e -> e.name)
                .collect(Collectors.toList());
        if (datasetNames.isEmpty()) {
            throw new IllegalArgumentException("the packet has no dataset available");
        }
        return datasetNames;
    }

    /***
     * 根据dataid截取得到datasourceName
     */
    public String subDataId(String dataId) throws DataIdNotExistsException {
        String datasourceName;
        // Uses the first underscore, so "bd_roads_2" gives "bd" and "_x" gives an empty name. An
        // id without an underscore raises DataIdNotExistsException.
        int lastUnderlineIndex = dataId.indexOf("_");
        if (lastUnderlineIndex == -1) {
            throw new DataIdNotExistsException("the target datasource does not found");
        } else {
            datasourceName = dataId.substring(0, lastUnderlineIndex);
        }
        return datasourceName;
    }
}
