/*
 * Stores feature attachments as rows of one tabular dataset in a datasource, keyed by a lowercased
 * dataset name, a feature id and an int attachment id. Read methods first call
 * ensureAttachmentTable, which also adds a missing ATTACHMENTID column to an existing table, and
 * return empty, null or false when the table is absent. addAttachment and deleteAttachment instead
 * go through getAttachmentDataset, so they create the table on demand. A per-dataset existence
 * cache backs hasAttachments; it is set on a successful add and cleared on each delete path. A
 * listener registered in the constructor removes attachments when features are deleted or a
 * dataset is cleared in the matching workspace and datasource, until dispose sets the closed flag
 * and unregisters it.
 */
package com.torrerio.services.providers;

import com.torrerio.data.CursorType;
import com.torrerio.data.Dataset;
import com.torrerio.data.DatasetType;
import com.torrerio.data.DatasetVector;
import com.torrerio.data.DatasetVectorInfo;
import com.torrerio.data.Datasource;
import com.torrerio.data.FieldInfo;
import com.torrerio.data.FieldType;
import com.torrerio.data.QueryParameter;
import com.torrerio.data.Recordset;
import com.torrerio.services.components.commontypes.Attachment;
import com.torrerio.services.components.commontypes.AttachmentInfo;
import com.torrerio.services.components.commontypes.Feature;
import com.torrerio.services.components.commontypes.UserInfo;
import com.torrerio.services.event.EventUtils;
import com.torrerio.services.event.FeatureEditedListener;
import com.torrerio.services.util.UUID;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.apache.commons.lang3.StringUtils;

class UGCAttachmentManager {
    /**
     * Used when the constructor receives a null, empty or whitespace-only table name.
     */
    private final static String DEFAULT_TABLE_NAME = "FEATURE_ATTACHMENTS";

    /**
     * Column names of the attachment table; REL_DATASET always holds the lowercased dataset name,
     * which every filter and belongsTo rely on.
     */
    private final static String DATASET_FIELD = "REL_DATASET";
    private final static String FEATURE_FIELD = "REL_FEATURE";
    private final static String DATA_FIELD = "DATA";
    private final static String NAME_FIELD = "NAME";
    private final static String DATA_SIZE_FIELD = "DATA_SIZE";
    private final static String CONTENT_TYPE_FIELD = "CONTENT_TYPE";
    private final static String ATTACHMENT_ID_FIELD = "ATTACHMENTID";

    /**
     * Set by dispose; the listener checks it so that callbacks still in flight after disposal do
     * nothing.
     */
    private AtomicBoolean closed = new AtomicBoolean(false);

    private Datasource datasource;
    private final String tableName;
    private final Object lock = new Object();
    /**
     * Maps a lowercased dataset name to whether it had attachments at query time. Entries become
     * true on a successful add and are removed by each delete path, so the next hasAttachments
     * call queries the table again.
     */
    private final Map<String, Boolean> existenceCache = new ConcurrentHashMap<String, Boolean>();
    private final String workspaceHash;
    private final FeatureEditedLisnterImpl listener;
    /**
     * Only the write lock is taken, around record insertion and filter-based deletion.
     */
    private ReentrantReadWriteLock rwLock = new ReentrantReadWriteLock();

    /**
     * Registers the listener immediately, so each instance must be disposed to stop receiving
     * feature-edit events.
     */
    UGCAttachmentManager(Datasource ugoDatasource, String workspaceHashCode, String attchmentTableName) {
        this.datasource = ugoDatasource;

        if (StringUtils.isNotBlank(attchmentTableName)) {
            this.tableName = attchmentTableName;
        } else {
            this.tableName = DEFAULT_TABLE_NAME;
        }
        this.workspaceHash = workspaceHashCode;

        this.listener = new FeatureEditedLisnterImpl();
        EventUtils.registerEventListener(FeatureEditedListener.class, listener);
    }

    /**
     * The comparison ignores case, so a dataset named feature_attachments matches the default
     * table name.
     */
    boolean isAttachmentDataset(Dataset dataset) {
        return dataset.getName().equalsIgnoreCase(this.tableName);
    }

    /**
     * Returns false without querying when the table does not exist, and that result is not cached.
     * Otherwise the first query result per dataset is cached, and later calls answer from the map
     * until an add or delete changes the entry.
     */
    boolean hasAttachments(String datasetName) {
        if (!ensureAttachmentTable()) {
            return false;
        }

        // Lowercases the name so the cache key and the filter match the stored REL_DATASET values
        // whatever case the caller uses.
        datasetName = datasetName.toLowerCase();

        if (this.existenceCache.containsKey(datasetName)) {
            return this.existenceCache.get(datasetName);
        }

        QueryParameter param;
        DatasetVector attachmentDt = getAttachmentDataset();

        param = new QueryParameter();
        param.setResultFields(new String[]{DATASET_FIELD, DATA_SIZE_FIELD, CONTENT_TYPE_FIELD, ATTACHMENT_ID_FIELD});
        // Doubles single quotes inside the literal, so the name o'hara produces the filter
        // REL_DATASET='o''hara' .
        param.setAttributeFilter(String.format("%s='%s' ", DATASET_FIELD, datasetName.replace("'", "''")));

        Recordset rs = attachmentDt.query(param);

        try {
            // The first moveNext reports whether at least one record exists; no row values are
            // read.
            boolean exists = rs.moveNext();
            this.existenceCache.put(datasetName, exists);
            return exists;
        } finally {
            rs.close();
        }
    }

    /**
     * Lists the metadata of every attachment of one feature without loading the DATA column; the
     * list is empty when the table or the matching rows are missing.
     */
    List<AttachmentInfo> queryAttachments(String datasetName, int featureId) {
        List<AttachmentInfo> infos = new ArrayList<>();
        if (!ensureAttachmentTable()) {
            return infos;
        }

        QueryParameter queryParameter;
        DatasetVector attachmentDt = getAttachmentDataset();

        queryParameter = new QueryParameter();
        queryParameter.setResultFields(new String[]{NAME_FIELD, DATASET_FIELD, DATA_SIZE_FIELD, CONTENT_TYPE_FIELD, ATTACHMENT_ID_FIELD});
        queryParameter.setAttributeFilter(String.format("%s='%s' and %s=%d", DATASET_FIELD, datasetName.toLowerCase().replace("'", "''"), FEATURE_FIELD, featureId));

        Recordset rs = attachmentDt.query(queryParameter);
        try {
            // The loop stops on an empty result, where both BOF and EOF hold, and after the last
            // moveNext.
            while (!rs.isBOF() && !rs.isEOF()) {
                AttachmentInfo info = new AttachmentInfo();
                info.id = rs.getInt32(ATTACHMENT_ID_FIELD);
                info.name = rs.getString(NAME_FIELD);
                info.size = rs.getInt64(DATA_SIZE_FIELD);
                info.contentType = rs.getString(CONTENT_TYPE_FIELD);
                infos.add(info);
                rs.moveNext();
            }
        } finally {
            rs.close();
        }
        return infos;
    }

    /**
     * Looks the row up by attachment id alone and returns null when it is missing or belongs to a
     * different dataset or feature, so an id cannot be read through the wrong feature.
     */
    Attachment getAttachment(String datasetName, int featureId, int attachmentId) {
        if (!ensureAttachmentTable()) {
            return null;
        }

        DatasetVector attachmentDt = getAttachmentDataset();

        Recordset rs = attachmentDt.query(new int[]{attachmentId}, ATTACHMENT_ID_FIELD, CursorType.STATIC);

        try {
            if (!rs.isBOF() && !rs.isEOF() && belongsTo(rs, datasetName, featureId)) {
                Attachment attach = new Attachment();
                attach.id = rs.getInt32(ATTACHMENT_ID_FIELD);
                attach.name = rs.getString(NAME_FIELD);
                attach.size = rs.getInt64(DATA_SIZE_FIELD);
                attach.contentType = rs.getString(CONTENT_TYPE_FIELD);
                // Only this method loads the binary DATA column; the list query leaves it out.
                attach.data = rs.getLongBinary(DATA_FIELD);
                return attach;
            }
        } finally {
            rs.close();
        }

        return null;
    }

    /**
     * Unlike the read methods, this one creates the attachment table first if it is missing. The
     * returned info carries the id read back from the stored row only when both addNew and update
     * succeed; otherwise it keeps whatever AttachmentInfo(attachment) set.
     */
    AttachmentInfo addAttachment(String datasetName, int featureId, Attachment attachment) {
        DatasetVector attachmentDt = getAttachmentDataset();

        Map<String, Object> values = new HashMap<String, Object>();
        values.put(CONTENT_TYPE_FIELD, attachment.contentType);
        values.put(DATA_FIELD, attachment.data);
        values.put(DATA_SIZE_FIELD, attachment.size);
        values.put(NAME_FIELD, attachment.name);
        values.put(DATASET_FIELD, datasetName.toLowerCase());
        values.put(FEATURE_FIELD, featureId);
        // The id is generated before the write lock is taken, so concurrent adds each get their
        // own generated value.
        values.put(ATTACHMENT_ID_FIELD, this.generateAttachmentId());

        try {
            this.rwLock.writeLock().lock();
            Recordset rs = attachmentDt.getRecordset(true, CursorType.DYNAMIC);
            try {
                AttachmentInfo info = new AttachmentInfo(attachment);
                boolean success = rs.addNew(null, values);
                success = success && rs.update();
                if (success) {
                    info.id = rs.getInt32(ATTACHMENT_ID_FIELD);
                    // Marks the dataset as having attachments so hasAttachments can answer without
                    // a query.
                    this.existenceCache.put(datasetName.toLowerCase(), true);
                }
                return info;
            } finally {
                rs.close();
            }
        } finally {
            this.rwLock.writeLock().unlock();
        }
    }

    /**
     * Derives an int from the hashCode of a freshly generated UUID value.
     */
    private int generateAttachmentId() {
        return UUID.uuid().hashCode();
    }

    /**
     * When the id exists but belongs to another dataset or feature, returns false without
     * deleting. Otherwise deleteAll runs on the query result, which is empty when the id is
     * absent, and the cache entry is dropped in either case.
     */
    boolean deleteAttachment(String datasetName, int featureId, int attachmentId) {
        DatasetVector attachmentDt = getAttachmentDataset();
        Recordset rs = attachmentDt.query(new int[]{attachmentId}, ATTACHMENT_ID_FIELD, CursorType.DYNAMIC);
        try {
            if (!rs.isBOF() && !rs.isEOF() && !belongsTo(rs, datasetName, featureId)) {
                return false;
            }
            boolean res = rs.deleteAll();
            this.existenceCache.remove(datasetName.toLowerCase());
            return res;
        } finally {
            rs.close();
        }
    }

    /**
     * REL_DATASET is compared case-sensitively against the lowercased argument, which matches
     * because rows are always written lowercased.
     */
    private boolean belongsTo(Recordset rs, String datasetName, int featureId) {
        return datasetName.toLowerCase().equals(rs.getString(DATASET_FIELD))
                && rs.getInt32(FEATURE_FIELD) == featureId;
    }

    /**
     * Sets the flag before unregistering, so a callback that arrives during removal already sees
     * closed and returns.
     */
    void dispose() {
        this.closed.set(true);
        EventUtils.removeListener(FeatureEditedListener.class, listener);
    }

    /**
     * Returns whether the table exists, and as a side effect adds a missing INT32 ATTACHMENTID
     * column to an existing table and fills it from SMID. Each read path runs this check first.
     */
    private boolean ensureAttachmentTable() {
        if (datasource.getDatasets().contains(this.tableName)) {
            DatasetVector vector = (DatasetVector) datasource.getDatasets().get(this.tableName);
            //延迟修改老版本的 attachment dataset, 加上 attchmentid 的字段
            if (vector.getFieldInfos().indexOf(ATTACHMENT_ID_FIELD) < 0) {
                FieldInfo field = new FieldInfo();
                field.setName(ATTACHMENT_ID_FIELD);
                field.setType(FieldType.INT32);
                vector.getFieldInfos().add(field);
                vector.updateField(ATTACHMENT_ID_FIELD, "SMID", null);
            }
            return true;
        } else
            return false;
    }

    /**
     * Returns the existing table or creates one, so callers always receive a dataset unless
     * creation itself fails.
     */
    private DatasetVector getAttachmentDataset() {
        DatasetVector dataset = null;
        if (ensureAttachmentTable()) {
            dataset = (DatasetVector) datasource.getDatasets().get(this.tableName);
        } else {
            dataset = createAttachmentDataset();
        }
        return dataset;
    }

    /**
     * Drops the cache entry before deleting; the filter escapes quotes the same way as the
     * queries.
     */
    private boolean deleteAttachments(String datasetName, int featureId) {
        this.existenceCache.remove(datasetName.toLowerCase());
        return deleteByFilter(String.format("%s='%s' and %s=%d", DATASET_FIELD, datasetName.toLowerCase().replace("'", "''"), FEATURE_FIELD, featureId));
    }

    /**
     * Removes every attachment of a dataset, for example all rows with REL_DATASET='roads' when
     * the dataset Roads is cleared.
     */
    private boolean deleteDatasetAttachments(String datasetName) {
        this.existenceCache.remove(datasetName.toLowerCase());
        return deleteByFilter(String.format("%s='%s'", DATASET_FIELD, datasetName.toLowerCase().replace("'", "''")));
    }

    /**
     * Returns false when the table does not exist; otherwise it deletes all rows matching the
     * filter while holding the write lock.
     */
    private boolean deleteByFilter(String filter) {
        if (!ensureAttachmentTable()) {
            return false;
        }

        DatasetVector datasetVector = getAttachmentDataset();
        QueryParameter param = new QueryParameter();
        try {
            this.rwLock.writeLock().lock();
            param.setAttributeFilter(filter);
            Recordset rs = datasetVector.query(param);

            try {
                return rs.deleteAll();
            } finally {
                rs.close();
            }
        } finally {
            this.rwLock.writeLock().unlock();
        }
    }

    /**
     * Holds the lock and checks again, so two threads that both found the table missing create it
     * only once.
     */
    private DatasetVector createAttachmentDataset() {
        synchronized (this.lock) {
            if (this.ensureAttachmentTable()) {
                return (DatasetVector) this.datasource.getDatasets().get(this.tableName);
            }

            DatasetVectorInfo info = new DatasetVectorInfo();
            info.setType(DatasetType.TABULAR);
            info.setName(this.tableName);

            // Builds the full column set, including ATTACHMENTID, so a table created here never
            // needs the later column upgrade.
            DatasetVector vector = this.datasource.getDatasets().create(info);
            FieldInfo fieldDatasetName = new FieldInfo();
            fieldDatasetName.setName(DATASET_FIELD);
            fieldDatasetName.setType(FieldType.TEXT);
            vector.getFieldInfos().add(fieldDatasetName);

            FieldInfo fieldAttachmentId = new FieldInfo();
            fieldAttachmentId.setName(ATTACHMENT_ID_FIELD);
            fieldAttachmentId.setType(FieldType.INT32);
            vector.getFieldInfos().add(fieldAttachmentId);

            FieldInfo fieldFeatureId = new FieldInfo();
            fieldFeatureId.setName(FEATURE_FIELD);
            fieldFeatureId.setType(FieldType.INT32);
            vector.getFieldInfos().add(fieldFeatureId);

            FieldInfo fieldName = new FieldInfo();
            fieldName.setName(NAME_FIELD);
            fieldName.setType(FieldType.TEXT);
            vector.getFieldInfos().add(fieldName);

            FieldInfo fieldContentType = new FieldInfo();
            fieldContentType.setName(CONTENT_TYPE_FIELD);
            fieldContentType.setType(FieldType.TEXT);
            vector.getFieldInfos().add(fieldContentType);

            FieldInfo fieldDataSize = new FieldInfo();
            fieldDataSize.setName(DATA_SIZE_FIELD);
            fieldDataSize.setType(FieldType.INT64);
            vector.getFieldInfos().add(fieldDataSize);

            FieldInfo fieldData = new FieldInfo();
            fieldData.setName(DATA_FIELD);
            fieldData.setType(FieldType.LONGBINARY);
            vector.getFieldInfos().add(fieldData);

            return vector;
        }
    }

    /**
     * Reacts only to deletions and clears; adds and updates leave attachments untouched.
     */
    private class FeatureEditedLisnterImpl implements FeatureEditedListener {

        @Override
        public void notifyAdded(String hashCode, String dataSourceName,
                                String datasetName, List<Feature> features, UserInfo userInfo) {
        }

        @Override
        public void notifyDeleted(String hashCode, String dataSourceName,
                                  String datasetName, List<Feature> features, UserInfo userInfo) {
            if (UGCAttachmentManager.this.closed.get()) {
                return;
            }
            // Acts only on events from the same workspace hash and datasource alias, so equally
            // named datasets in other sources keep their attachments.
            if (hashCode.equals(workspaceHash)
                    && dataSourceName.equals(datasource.getAlias())) {
                // Deletes attachments feature by feature, each through its own filtered query
                // under the write lock.
                for (Feature feature : features) {
                    deleteAttachments(datasetName, feature.getID());
                }
            }
        }

        @Override
        public void notifyUpdated(String hashCode, String dataSourceName,
                                  String datasetName, List<FeatureEditedItem> features, UserInfo userInfo) {
        }

        @Override
        public void notifyCleared(String hashCode, String dataSourceName,
                                  String datasetName, UserInfo userInfo) {
            if (UGCAttachmentManager.this.closed.get()) {
                return;
            }
            // Same workspace and datasource match as for deletions, then removes every attachment
            // row of the cleared dataset.
            if (hashCode.equals(workspaceHash)
                    && dataSourceName.equals(datasource.getAlias())) {
                deleteDatasetAttachments(datasetName);
            }
        }

    }
}
