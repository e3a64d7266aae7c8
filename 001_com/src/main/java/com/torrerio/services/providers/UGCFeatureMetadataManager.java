/*
 * Records who created and last edited each feature, and when, in a tabular dataset inside one
 * datasource, keyed by dataset name and feature ID. Construction registers an inner listener for
 * feature-edit events, and events for another workspace hash or datasource alias are dropped.
 * Additions insert rows, updates change or add rows, deletions remove rows by ID, and clears
 * remove every row of a dataset. All writes are skipped until setEnabled(true) is called, while
 * getFeatureMetadata reads whatever rows exist. The table is created on the first insert or
 * update, writes are serialized by one write lock, and unregisterListener stops the event flow.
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
import com.torrerio.services.components.commontypes.Feature;
import com.torrerio.services.components.commontypes.FeatureMetadata;
import com.torrerio.services.components.commontypes.UserInfo;
import com.torrerio.services.event.EventUtils;
import com.torrerio.services.event.FeatureEditedListener;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.apache.commons.lang3.StringUtils;

class UGCFeatureMetadataManager {

    /**
     * Table name used when the constructor gets a null, empty or blank name.
     */
    private static final String DEFAULT_METADATA_TABLE = "FEATURE_METADATAS";
    /**
     * Column names of the metadata table; REL_DATASET and REL_FEATURE together locate a feature's
     * row.
     */
    private static final String REL_DATASET_FIELD = "REL_DATASET";
    private static final String REL_FEATURE_FIELD = "REL_FEATURE";
    private static final String CREATE_TIME_FIELD = "CREATE_TIME";
    private static final String CREATE_USER_FIELD = "CREATE_USER";
    private static final String LAST_EDIT_TIME_FIELD = "LAST_EDIT_TIME";
    private static final String LAST_EDIT_USER_FIELD = "LAST_EDIT_USER";

    private final Datasource datasource;
    private final String metadataTableName;
    private final ReentrantReadWriteLock lock = new ReentrantReadWriteLock();
    private final FeatureEditedListenerImpl listener;
    private final String workspaceHashCode;
    /**
     * Starts false, so nothing is written or deleted until setEnabled(true) is called.
     */
    private boolean enabled;

    UGCFeatureMetadataManager(Datasource ugoDatasource, String workspaceHashCode, String metadataDataTableName) {
        this.datasource = ugoDatasource;
        this.workspaceHashCode = workspaceHashCode;
        if (StringUtils.isNotBlank(metadataDataTableName)) {
            this.metadataTableName = metadataDataTableName;
        } else {
            this.metadataTableName = DEFAULT_METADATA_TABLE;
        }
        // 注册监听事件
        this.listener = new FeatureEditedListenerImpl();
        // Registering here means events arrive as soon as the object exists; unregisterListener
        // removes this same listener instance.
        EventUtils.registerEventListener(FeatureEditedListener.class, this.listener);
    }

    /**
     * Returns this so enabling can be chained onto construction.
     */
    UGCFeatureMetadataManager setEnabled(boolean enabled) {
        this.enabled = enabled;
        return this;
    }

    FeatureMetadata getFeatureMetadata(String datasetName, int id) {
        // Returns null without creating the table when it does not exist yet, so a read never adds
        // a dataset; this path ignores the enabled flag.
        if (!hasMetadataTable()) {
            return null;
        }
        DatasetVector metadataTableResult = getOrCreateMetadataTable();
        QueryParameter queryParam = createQueryParameter(datasetName, id);
        // Only the four metadata columns are fetched.
        queryParam.setResultFields(new String[] { CREATE_USER_FIELD, CREATE_TIME_FIELD, LAST_EDIT_TIME_FIELD,
                LAST_EDIT_USER_FIELD });

        Recordset rst = metadataTableResult.query(queryParam);
        try {
            // A cursor at BOF or EOF means no row matched; when rows match, only the first is
            // read.
            if (rst.isBOF() || rst.isEOF()) {
                return null;
            }
            FeatureMetadata result = new FeatureMetadata();
            result.createUser = rst.getString(CREATE_USER_FIELD);
            result.createTime = rst.getInt64(CREATE_TIME_FIELD);
            result.lastEditTime = rst.getInt64(LAST_EDIT_TIME_FIELD);
            result.lastEditUser = rst.getString(LAST_EDIT_USER_FIELD);
            return result;
        } finally {
            // The recordset is closed on every path, including the null return.
            rst.close();
        }
    }

    boolean isMetadataTable(Dataset dataset) {
        // Case-insensitive, so with the default name a dataset called feature_metadatas is also
        // recognized.
        return dataset.getName().equalsIgnoreCase(this.metadataTableName);
    }

    void unregisterListener() {
        EventUtils.removeListener(FeatureEditedListener.class, this.listener);
    }

    private void deleteRecords(QueryParameter queryParam) {
        // Deletes never create the table; with no table there is nothing to remove.
        if (!enabled || !hasMetadataTable()) {
            return;
        }

        try {
            // The write lock keeps deletions from interleaving with the inserts and updates made
            // by the listener.
            lock.writeLock().lock();

            DatasetVector dataset = getOrCreateMetadataTable();
            Recordset rst = dataset.query(queryParam);
            try {
                rst.deleteAll();
            } finally {
                rst.close();
            }
        } finally {
            lock.writeLock().unlock();
        }
    }

    private String getUserId(UserInfo userInfo) {
        if (userInfo == null || userInfo.userID == null) {
            // Missing user information is stored as an empty string rather than null.
            return "";
        }
        return userInfo.userID;
    }

    private boolean hasMetadata(String datasetName, int id) {
        // May create the table; it is only called from updateMetadata, which already holds the
        // write lock.
        DatasetVector metadataTableResult = getOrCreateMetadataTable();
        QueryParameter queryParam = createQueryParameter(datasetName, id);
        Recordset rst = metadataTableResult.query(queryParam);
        try {
            // True when at least one row exists for this dataset and feature ID.
            return !rst.isEmpty();
        } finally {
            rst.close();
        }
    }

    /**
     * Builds the row filter; for example, dataset Road's with id 7 gives REL_DATASET='Road''s' and
     * REL_FEATURE=7.
     */
    private QueryParameter createQueryParameter(String datasetName, int id) {
        // 转义单引号，避免拼接进过滤条件时被注入
        String queryCondition = String.format("%s='%s' and %s=%d", REL_DATASET_FIELD,
                StringUtils.replace(datasetName, "'", "''"), REL_FEATURE_FIELD, id);

        QueryParameter queryParam = new QueryParameter();
        queryParam.setAttributeFilter(queryCondition);
        return queryParam;
    }

    /**
     * Filters on the dataset name only, so every feature row of that dataset matches; for example,
     * Parcels gives REL_DATASET='Parcels'.
     */
    private void deleteByDataset(String datasetName) {
        String queryCondition = String.format("%s='%s' ", REL_DATASET_FIELD,
                StringUtils.replace(datasetName, "'", "''"));
        QueryParameter queryParam = new QueryParameter();
        queryParam.setAttributeFilter(queryCondition);
        this.deleteRecords(queryParam);
    }

    private boolean hasMetadataTable() {
        // Checks by name on each call, so a table added or dropped elsewhere is noticed on the
        // next call.
        return this.datasource.getDatasets().contains(metadataTableName);
    }

    private DatasetVector getOrCreateMetadataTable() {
        if (hasMetadataTable()) {
            // Fast path without locking when the table already exists.
            return (DatasetVector) this.datasource.getDatasets().get(metadataTableName);
        }

        // The second check under the monitor stops two threads that both missed the table from
        // creating it twice.
        synchronized (this) {
            if (hasMetadataTable()) {
                return (DatasetVector) this.datasource.getDatasets().get(metadataTableName);
            }

            DatasetVectorInfo datasetInfo = new DatasetVectorInfo();
            // Tabular, so rows carry attributes only and no geometry.
            datasetInfo.setType(DatasetType.TABULAR);
            datasetInfo.setName(metadataTableName);
            DatasetVector dataset = this.datasource.getDatasets().create(datasetInfo);

            // Six columns: dataset name as text, feature ID as a 32-bit integer, the two times as
            // 64-bit integers holding System.currentTimeMillis values, and the two user IDs as
            // text.
            FieldInfo info = new FieldInfo();
            info.setName(REL_DATASET_FIELD);
            info.setType(FieldType.TEXT);
            dataset.getFieldInfos().add(info);

            info = new FieldInfo();
            info.setName(REL_FEATURE_FIELD);
            info.setType(FieldType.INT32);
            dataset.getFieldInfos().add(info);

            info = new FieldInfo();
            info.setName(CREATE_TIME_FIELD);
            info.setType(FieldType.INT64);
            dataset.getFieldInfos().add(info);

            info = new FieldInfo();
            info.setName(CREATE_USER_FIELD);
            info.setType(FieldType.TEXT);
            dataset.getFieldInfos().add(info);

            info = new FieldInfo();
            info.setName(LAST_EDIT_TIME_FIELD);
            info.setType(FieldType.INT64);
            dataset.getFieldInfos().add(info);

            info = new FieldInfo();
            info.setName(LAST_EDIT_USER_FIELD);
            info.setType(FieldType.TEXT);
            dataset.getFieldInfos().add(info);
            return dataset;
        }
    }

    FeatureEditedListener getListener() {
        // Returns the same instance that was registered with EventUtils.
        return this.listener;
    }

    /**
     * An inner class, so the event handlers reach the outer datasource, lock and enabled flag.
     */
    private class FeatureEditedListenerImpl implements FeatureEditedListener {

        @Override
        public void notifyCleared(String workspaceHashCode, String datasourceName, String datasetName, UserInfo userInfo) {
            // The parameter shadows the field, hence the outer-qualified name; events from another
            // workspace, or for a datasource with a different alias, are ignored.
            if (!enabled || !workspaceHashCode.equals(UGCFeatureMetadataManager.this.workspaceHashCode)
                    || !datasourceName.equals(datasource.getAlias())) {
                return;
            }

            // Removes every metadata row of the dataset with one query.
            deleteByDataset(datasetName);
        }

        @Override
        public void notifyDeleted(String workspaceHashCode, String datasourceName, String datasetName,
                List<Feature> features,
                UserInfo userInfo) {
            if (!enabled || !workspaceHashCode.equals(UGCFeatureMetadataManager.this.workspaceHashCode)
                    || !datasourceName.equals(datasource.getAlias())) {
                return;
            }

            // Deletes the rows one feature ID at a time; listener is this same instance.
            listener.removeFeatureMetadata(datasetName, toIds(features));
        }

        @Override
        public void notifyUpdated(String workspaceHashCode, String datasourceName, String datasetName,
                List<FeatureEditedItem> features,
                UserInfo userInfo) {
            if (!enabled || !workspaceHashCode.equals(UGCFeatureMetadataManager.this.workspaceHashCode)
                    || !datasourceName.equals(datasource.getAlias())) {
                return;
            }

            int[] ids = new int[features.size()];
            for (int i = 0; i < ids.length; i++) {
                // IDs come from each item's sourceFeature.
                ids[i] = features.get(i).sourceFeature.getID();
            }
            listener.updateMetadata(datasetName, ids, userInfo);
        }

        @Override
        public void notifyAdded(String workspaceHashCode, String datasourceName, String datasetName,
                List<Feature> addedFeatures,
                UserInfo userInfo) {
            if (!enabled || !workspaceHashCode.equals(UGCFeatureMetadataManager.this.workspaceHashCode)
                    || !datasourceName.equals(datasource.getAlias())) {
                return;
            }

            // Adds one row for each added feature.
            listener.insertMetadata(datasetName, toIds(addedFeatures), userInfo);
        }

        private int[] toIds(List<Feature> addedFeatures) {
            // Keeps the list order; an empty list yields an empty array, so no rows are written.
            int[] ids = new int[addedFeatures.size()];
            for (int i = 0; i < ids.length; i++) {
                ids[i] = addedFeatures.get(i).getID();
            }
            return ids;
        }

        private void insertMetadata(String datasetName, int[] ids, UserInfo userInfo) {
            if (!enabled) {
                return;
            }
            DatasetVector dsVector = getOrCreateMetadataTable();
            String userId = getUserId(userInfo);
            // One timestamp serves the whole batch, so features added together share the same
            // create and edit time.
            long now = System.currentTimeMillis();

            lock.writeLock().lock();
            try {
                // One recordset serves the whole batch; each addNew is followed by update to
                // commit that row.
                Recordset rst = dsVector.getRecordset(true, CursorType.DYNAMIC);
                try {
                    for (int id : ids) {
                        Map<String, Object> values = new HashMap<String, Object>();
                        values.put(CREATE_TIME_FIELD, now);
                        values.put(CREATE_USER_FIELD, userId);
                        values.put(LAST_EDIT_TIME_FIELD, now);
                        values.put(LAST_EDIT_USER_FIELD, userId);
                        values.put(REL_FEATURE_FIELD, id);
                        values.put(REL_DATASET_FIELD, datasetName);

                        // A null geometry fits the tabular table; the map fills every column, with
                        // the creator also recorded as the last editor.
                        rst.addNew(null, values);
                        rst.update();
                    }
                } finally {
                    rst.close();
                }
            } finally {
                lock.writeLock().unlock();
            }
        }

        private void updateMetadata(String datasetName, int[] ids, UserInfo userInfo) {
            if (!enabled) {
                return;
            }
            lock.writeLock().lock();
            try {
                // The table lookup and the existence checks run under the write lock, so no insert
                // or delete made here can slip between a check and its write.
                DatasetVector dsVector = getOrCreateMetadataTable();
                String userId = getUserId(userInfo);
                long now = System.currentTimeMillis();
                for (int id : ids) {
                    // An existing row gets only its last-edit columns changed; its create columns
                    // stay as they are.
                    if (hasMetadata(datasetName, id)) {
                        QueryParameter queryParameter = createQueryParameter(datasetName, id);
                        queryParameter.setResultFields(new String[] { LAST_EDIT_TIME_FIELD, LAST_EDIT_USER_FIELD });
                        Recordset rst = dsVector.query(queryParameter);
                        try {
                            // Only the first matching row is edited.
                            if (rst.moveFirst()) {
                                rst.edit();
                                rst.setInt64(LAST_EDIT_TIME_FIELD, now);
                                rst.setString(LAST_EDIT_USER_FIELD, userId);
                                rst.update();
                            }
                        } finally {
                            rst.close();
                        }
                    } else {
                        // A feature with no row yet gets one holding its keys and the last-edit
                        // values only; for example, editing feature 5 with no earlier add yields a
                        // row with REL_FEATURE=5 and no creator or create time.
                        Recordset rst = dsVector.getRecordset(true, CursorType.DYNAMIC);
                        try {
                            Map<String, Object> values = new HashMap<String, Object>();
                            values.put(LAST_EDIT_TIME_FIELD, now);
                            values.put(LAST_EDIT_USER_FIELD, userId);
                            values.put(REL_FEATURE_FIELD, id);
                            values.put(REL_DATASET_FIELD, datasetName);

                            rst.addNew(null, values);
                            rst.update();
                        } finally {
                            rst.close();
                        }
                    }
                }
            } finally {
                lock.writeLock().unlock();
            }
        }

        private void removeFeatureMetadata(String datasetName, int[] ids) {
            for (int id : ids) {
                // Each ID is deleted with its own query and its own lock acquisition;
                // deleteRecords also applies the enabled flag and the table check.
                QueryParameter queryParameter = createQueryParameter(datasetName, id);
                deleteRecords(queryParameter);
            }
        }
    }
}
