/*
 * Moves spatial data between datasources and GeoTools data stores and records each import as
 * metadata. On import, datasets from source datasources are copied into a target datasource and
 * pyramids are rebuilt on image and grid copies whose source had one. The caller then passes the
 * copied names to createAndSaveRsDataInfo, which builds an RsDataInfo and stores it as JSON in a
 * tabular metadata dataset keyed by a fresh dataId. On export, files are staged in a per-call
 * directory under the application's "filedownloads" path and zipped into the caller's stream. File
 * access, zipping, data source factories and DataStoreHelper instances come from factory fields
 * that the protected setters can replace.
 */
package com.torrerio.services.providers;

import com.torrerio.datacatalog.datastoreserver.DataSourceFactory;
import com.torrerio.datacatalog.datastoreserver.impl.DefaultDataSourceFactory;
import com.google.common.collect.Lists;
import com.torrerio.data.CursorType;
import com.torrerio.data.Dataset;
import com.torrerio.data.DatasetGrid;
import com.torrerio.data.DatasetImage;
import com.torrerio.data.DatasetType;
import com.torrerio.data.DatasetVector;
import com.torrerio.data.DatasetVectorInfo;
import com.torrerio.data.Datasets;
import com.torrerio.data.Datasource;
import com.torrerio.data.EncodeType;
import com.torrerio.data.FieldInfo;
import com.torrerio.data.FieldType;
import com.torrerio.data.Geometry;
import com.torrerio.data.Recordset;
import com.torrerio.datacatalog.resource.AllResource;
import com.torrerio.services.components.commontypes.DataIdNotExistsException;
import com.torrerio.services.components.commontypes.DataType;
import com.torrerio.services.components.commontypes.DatasetInfo;
import com.torrerio.services.components.commontypes.DatasourceConnectionInfo;
import com.torrerio.services.components.commontypes.ExportedFileType;
import com.torrerio.services.components.commontypes.ImportDataSetting;
import com.torrerio.services.components.commontypes.RsDataInfo;
import com.torrerio.services.components.commontypes.RsDatasourceInfo;
import com.torrerio.services.providers.util.DataTypeConversion;
import com.torrerio.services.rest.util.JsonConverter;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.Tool;
import com.torrerio.services.util.ZipUtil;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.commons.compress.archivers.zip.ZipArchiveOutputStream;
import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.geotools.data.DataStore;
import org.geotools.feature.simple.SimpleFeatureTypeBuilder;
import org.opengis.feature.simple.SimpleFeatureType;
import org.slf4j.cal10n.LocLogger;

/**
 * 抽象数据迁移类，封装大数据的导入和导出流程
 */
public abstract class AbstractMigratingData {
    /**
     * Resolves the AllResource message keys used in every log call below.
     */
    protected static final ResourceManager rm = new ResourceManager(AllResource.class);
    public static final LocLogger locLogger = LogUtil.getLocLogger(AbstractMigratingData.class, rm);
    /**
     * The default manager is an inner-class instance, so it resolves files through this object's
     * findCompressFile and current fileFactory.
     */
    protected AbstractMigratingData.CompressFileManager compressFileManager = new AbstractMigratingData.DefaultCompressFileManager();
    /**
     * Name of the tabular dataset that holds one record per saved RsDataInfo; getMetaDatasetOrNull
     * and createMetaDataset use the same name as a literal, so both places must change together.
     */
    public static final String DATASETNAME_METADATA = "packet_metadatas";
    private static final String DATAID_KEY = "dataId";
    private static final String UTF8_CHARSET = "utf-8";
    private static final String METAINFO_KEY = "metainfo";
    /**
     * Supplies the connection-info digest used in dataIds, plus the connection and dataset info
     * read back from a target datasource.
     */
    protected BigDataQueryHelper helper = new BigDataQueryHelper();
    /**
     * Yields a new DataStoreHelper on every call; getDatasetInfos asks for one per feature type.
     */
    protected AbstractMigratingData.DataStoreHelperFactory dataStoreHelperFactory = () -> new DataStoreHelper();
    /**
     * Default file access, built from java.io.File and commons-io FileUtils; most file creation,
     * listing and deletion below goes through this field.
     */
    protected AbstractMigratingData.FileFactory fileFactory = new AbstractMigratingData.FileFactory() {
        @Override
        public File getFile(String dataPath) {
            return new File(dataPath);
        }

        @Override
        public boolean deleteQuietly(File tempFile) {
            return FileUtils.deleteQuietly(tempFile);
        }

        @Override
        public void forceMkdir(File tempFile) throws IOException {
            FileUtils.forceMkdir(tempFile);
        }

        @Override
        public Collection<File> listFiles(File parentFile, String[] extensions, boolean recursive) {
            // With null extensions, FileUtils.listFiles matches every file; with recursive false
            // it only looks directly inside parentFile.
            return FileUtils.listFiles(parentFile, extensions, recursive);
        }

        @Override
        public void deleteDirectory(File tempFile) throws IOException {
            // Unlike deleteQuietly, this throws IOException when the directory cannot be removed,
            // which deleteTempDirQuitely catches.
            FileUtils.deleteDirectory(tempFile);
        }

        @Override
        public File getFile(File directory, String typeName) {
            return new File(directory, typeName);
        }
    };
    /**
     * Returns a new DefaultDataSourceFactory on each call.
     */
    protected AbstractMigratingData.MyDataSourceFactory myDataSourceFactory = () -> new DefaultDataSourceFactory();
    /**
     * Used only by compress, which passes a null base path.
     */
    private AbstractMigratingData.ZipUtilFactory zipUtilFactory = (basePath, file, stream) -> ZipUtil.compress(basePath, file, stream);

    /**
     * Each collaborator field is read when it is used, so a replacement set here affects only
     * calls made afterwards.
     */
    protected void setZipUtilFactory(AbstractMigratingData.ZipUtilFactory zipUtilFactory) {
        this.zipUtilFactory = zipUtilFactory;
    }

    protected void setMyDataSourceFactory(AbstractMigratingData.MyDataSourceFactory myDataSourceFactory) {
        this.myDataSourceFactory = myDataSourceFactory;
    }

    protected void setFileFactory(AbstractMigratingData.FileFactory fileFactory) {
        this.fileFactory = fileFactory;
    }

    protected void setDataStoreHelperFactory(AbstractMigratingData.DataStoreHelperFactory dataStoreHelperFactory) {
        this.dataStoreHelperFactory = dataStoreHelperFactory;
    }

    /**
     * Subclass hooks: the two create methods build and save the import record for a datasource or
     * a data store, and the two export methods write the data for a dataId to out.
     */
    abstract RsDataInfo createDatasourceRsDataInfo(Datasource datasource, ImportDataSetting setting);

    abstract RsDataInfo createDataStoreRsDataInfo(DataStore dataStore, ImportDataSetting setting, DatasourceConnectionInfo connInfo);

    abstract void exportDatasource(RsDataInfo info, Datasource datasource, OutputStream out) throws DataIdNotExistsException;

    abstract void exportDataStore(RsDataInfo info, DataStore dataStore, OutputStream out) throws DataIdNotExistsException;

    /**
     * Copies each named dataset from every source datasource into the target under the same name,
     * keeping the source encode type. Names missing from a source are skipped for that source.
     * Because each match deletes any target dataset of that name, the last source wins: if sources
     * A and B both hold "roads", A's copy is made and then replaced by B's.
     */
    protected void copyDatasetToUDB(List<Datasource> udbSourceDatasources, Datasource udbtargeDatasource, List<String> datasetNames) {
        udbSourceDatasources.stream().forEach((udbSourceDatasource) -> {
            Datasets udbSourceDataseets = udbSourceDatasource.getDatasets();
            Datasets udbTargetDataSets = udbtargeDatasource.getDatasets();
            datasetNames.stream().forEach((datasetName) -> {
                // An existing target dataset with the same name is deleted first, so the copy
                // replaces it instead of clashing with it.
                if (udbSourceDataseets.contains(datasetName) && udbTargetDataSets.contains(datasetName)) {
                    udbTargetDataSets.delete(datasetName);
                }
                if (udbSourceDataseets.contains(datasetName)) {
                    Dataset udbSouceDataset = udbSourceDataseets.get(datasetName);
                    // Pyramid state is read from the source before copying, and a pyramid is built
                    // on the copy only when the source had one.
                    boolean hasPyramid = this.hasPyramid(udbSouceDataset);
                    Dataset udbTargerDataset = udbtargeDatasource.copyDataset(udbSouceDataset, datasetName, udbSouceDataset.getEncodeType());
                    if (hasPyramid) {
                        this.buildPyramidIfNeeded(udbTargerDataset);
                    }
                }

            });
        });
    }

    /**
     * Builds "<digest>_<uuid>" with the UUID's hyphens turned into underscores; a digest "abc"
     * gives "abc_" followed by 36 characters that contain four underscores.
     */
    protected String getRandomDataId(DatasourceConnectionInfo info) {
        StringBuilder builder = new StringBuilder();
        builder.append(this.helper.getConnInfoDigest(info));
        builder.append("_");
        builder.append(UUID.randomUUID().toString().replace("-", "_"));
        return builder.toString();
    }

    /**
     * Turns the copied dataset names into an RsDataInfo with a new dataId and appends it as a
     * record of packet_metadatas, creating that dataset if needed. A failed save throws
     * IllegalStateException, so callers never receive an info whose record was not written.
     */
    protected RsDataInfo createAndSaveRsDataInfo(List<String> expectedDatasetsNames, WorkspaceConnectionInfo workConnInfo, DataType dataType, Datasource targetDatasource) {
        locLogger.info(rm.getMessage(AllResource.begin_createAndSaveRsDataInfo, new Object[0]));
        DatasourceConnectionInfo connInfo = this.helper.getDatasourceConnectionInfo(targetDatasource);
        List<DatasetInfo> datasetsInfos = Lists.newArrayList();

        for (String expectedDatasetsName : expectedDatasetsNames) {
            DatasetInfo de = this.helper.getDatasetInfo(targetDatasource, expectedDatasetsName);
            // Names the helper cannot resolve in the target are dropped, so the info may list
            // fewer datasets than were requested.
            if (de != null) {
                datasetsInfos.add(de);
            }
        }

        RsDataInfo info = this.createImportInfo(workConnInfo, dataType, datasetsInfos, connInfo);
        if (!this.saveMetaInfo(info, this.createMetaDataset(targetDatasource))) {
            locLogger.info(rm.getMessage(AllResource.fail_createAndSaveRsDataInfo, new Object[0]));
            throw new IllegalStateException("fail to save metadata to  packet_metadatas");
        } else {
            locLogger.info(rm.getMessage(AllResource.finish_createAndSaveRsDataInfo, new Object[0]));
            return info;
        }
    }

    /**
     * Returns null when the metadata dataset is absent and throws when a dataset of that name
     * exists but is not vector, so the cast only ever sees null or a DatasetVector.
     */
    private DatasetVector getMetaDatasetOrNull(Datasource targetDatasource) {
        Dataset metaDataset = targetDatasource.getDatasets().get("packet_metadatas");
        if (metaDataset != null && !(metaDataset instanceof DatasetVector)) {
            throw new IllegalStateException("the dataset of packet_metadatas exists yet,and not datasetvector");
        } else {
            return (DatasetVector) metaDataset;
        }
    }

    /**
     * Creates the metadata dataset as a TABULAR vector with a TEXT dataId field and a LONGBINARY
     * metainfo field. An existing one is returned as is, without checking its fields.
     */
    public DatasetVector createMetaDataset(Datasource targetDatasource) {
        DatasetVector metaDataset = this.getMetaDatasetOrNull(targetDatasource);
        if (metaDataset == null) {
            DatasetVectorInfo infor = new DatasetVectorInfo("packet_metadatas", DatasetType.TABULAR);
            metaDataset = targetDatasource.getDatasets().create(infor);
            FieldInfo dataIdFieldInfo = new FieldInfo("dataId", FieldType.TEXT);
            FieldInfo metainfo = new FieldInfo("metainfo", FieldType.LONGBINARY);
            metaDataset.getFieldInfos().add(dataIdFieldInfo);
            metaDataset.getFieldInfos().add(metainfo);
            return metaDataset;
        } else {
            return metaDataset;
        }
    }

    /**
     * Appends one record with no geometry holding the dataId and the RsDataInfo as UTF-8 JSON
     * bytes. The result is true only when both addNew and update report success.
     */
    private boolean saveMetaInfo(RsDataInfo info, DatasetVector metaDatasetVector) {
        boolean success = true;
        // The query is only a means to get a DYNAMIC cursor for adding a record; the rows it
        // matches are not read.
        Recordset recordset = metaDatasetVector.query("SMID>0", CursorType.DYNAMIC);
        Map<String, Object> fieldvalues = new HashMap<>();
        fieldvalues.put("dataId", info.dataId);
        String metaInfoStr = JsonConverter.toJson(info);

        try {
            fieldvalues.put("metainfo", metaInfoStr.getBytes("utf-8"));
        } catch (UnsupportedEncodingException e) {
            // Fallback that encodes with the platform default charset.
            fieldvalues.put("metainfo", metaInfoStr.getBytes());
        }

        try {
            success = recordset.addNew((Geometry) null, fieldvalues);
            // update() is evaluated before success, so it still runs after a failed addNew.
            success = recordset.update() && success;
        } finally {
            // Close and dispose run in finally, so the cursor is released even when addNew or
            // update throws.
            recordset.close();
            recordset.dispose();
        }

        return success;
    }

    /**
     * Builds <filedownloads>/<dataId>/<type name in lower case>/<uuid>; dataId "d1", a type whose
     * name() is ABC and uuid "u1" give a path ending in d1/abc/u1 with the platform separator.
     */
    private String buildTempDirPath(String dataId, String uuid, ExportedFileType type) {
        String appPath = Tool.getApplicationPath("filedownloads");
        StringBuilder builder = new StringBuilder(appPath);
        builder.append(File.separator);
        builder.append(dataId);
        builder.append(File.separator);
        builder.append(type.name().toLowerCase());
        builder.append(File.separator);
        builder.append(uuid);
        return builder.toString();
    }

    /**
     * Zips tempDir into out. Closing the zip stream writes the archive's central directory and
     * also closes out, so callers must not write to out afterwards. Any failure is rethrown as
     * DataIdNotExistsException carrying the original message and cause, and in that case the zip
     * stream is not closed here.
     */
    protected void compress(File tempDir, OutputStream out) throws DataIdNotExistsException {
        try {
            ZipArchiveOutputStream aos = new ZipArchiveOutputStream(out);
            this.zipUtilFactory.compress((String) null, tempDir, aos);
            IOUtils.closeQuietly(aos);
        } catch (Exception e) {
            throw new DataIdNotExistsException(e.getMessage(), e);
        }
    }

    /**
     * Returns the staging directory for one export. Anything already at that path is deleted
     * before the directory is created again, and an IOException from creating it becomes an
     * IllegalArgumentException without the cause.
     */
    protected File getTempDir(String dataId, String uuid, ExportedFileType type) {
        String path = this.buildTempDirPath(dataId, uuid, type);

        try {
            File outPut = this.fileFactory.getFile(path);
            if (outPut.exists()) {
                this.fileFactory.deleteQuietly(outPut);
            }

            this.fileFactory.forceMkdir(outPut);
            return outPut;
        } catch (IOException e) {
            throw new IllegalArgumentException("create temp File failed");
        }
    }

    interface DataStoreHelperFactory {
        DataStoreHelper getNewInstance();
    }

    interface ZipUtilFactory {
        void compress(String basePath, File file, ZipArchiveOutputStream stream) throws IOException;
    }

    interface MyDataSourceFactory {
        DataSourceFactory getDataSourceFactory();
    }

    interface FileFactory {
        File getFile(String path);

        File getFile(File directory, String name);

        boolean deleteQuietly(File file);

        void forceMkdir(File directory) throws IOException;

        Collection<File> listFiles(File directory, String[] extensions, boolean recursive);

        void deleteDirectory(File directory) throws IOException;
    }

    /**
     * Default CompressFileManager; being an inner class it needs an enclosing
     * AbstractMigratingData.
     */
    class DefaultCompressFileManager implements AbstractMigratingData.CompressFileManager {
        @Override
        public File getCompressFile(String dataId, ExportedFileType datatype) throws DataIdNotExistsException {
            return AbstractMigratingData.this.findCompressFile(dataId, datatype);
        }
    }

    interface CompressFileManager {
        File getCompressFile(String dataId, ExportedFileType datatype) throws DataIdNotExistsException;
    }

    /**
     * Looks up <filedownloads>/<dataId>/<type in lower case>, which is the parent of the uuid
     * directories that getTempDir creates, and throws DataIdNotExistsException when it is absent.
     */
    private File findCompressFile(String dataId, ExportedFileType datatype) throws DataIdNotExistsException {
        String appPath = Tool.getApplicationPath("filedownloads");
        String targetPathName = (new StringBuilder(appPath)).append(File.separator).append(dataId).append(File.separator).append(datatype.name().toLowerCase()).toString();
        File targtFile = this.fileFactory.getFile(targetPathName);
        if (!targtFile.exists()) {
            throw new DataIdNotExistsException("tempporary files do not exist.");
        } else {
            return targtFile;
        }
    }

    /**
     * Copies every dataset of every source datasource into the target, each under a name from
     * generateName such as "roads_123456". A dataset whose copy throws is logged as a warning and
     * skipped. Vector copies get a spatial index when DataTypeConversion finds it necessary, and
     * image or grid copies get a pyramid when the source had one. Returns the names of the
     * successful copies in copy order.
     */
    protected List<String> copyDatasetToPg(List<Datasource> udbSourceDatasources, Datasource targetDatasource) {
        List<String> generatedTargetDatasetNames = Lists.newArrayList();
        udbSourceDatasources.stream().forEach((udbSourceDatasource) -> {
            Datasets udbDatasets = udbSourceDatasource.getDatasets();
            int count = udbDatasets.getCount();

            for (int i = 0; i < count; ++i) {
                Dataset udbSourceDataset = udbDatasets.get(i);
                String udbSouceDatasetName = udbSourceDataset.getName();
                String destDatasetName = this.generateName(udbSouceDatasetName);
                boolean udbHasPyramid = this.hasPyramid(udbSourceDataset);
                EncodeType encodeType = udbSourceDataset.getEncodeType();
                locLogger.info(rm.getMessage(AllResource.BIGIN_IMPORT_DATASET, new Object[]{udbSouceDatasetName}));

                try {
                    targetDatasource.copyDataset(udbSourceDataset, destDatasetName, encodeType);
                } catch (Exception e) {
                    locLogger.warn(rm.getMessage(AllResource.DATASETNAME_TOOLOOG, new Object[]{udbSouceDatasetName}));
                    continue;
                }

                // The copy is looked up again by its generated name rather than taken from
                // copyDataset's return value.
                Dataset targetDatset = targetDatasource.getDatasets().get(destDatasetName);
                if (targetDatset instanceof DatasetVector) {
                    DataTypeConversion.createSpatailIndexIfNecessary((DatasetVector) targetDatset);
                }

                if (udbHasPyramid) {
                    this.buildPyramidIfNeeded(targetDatset);
                }

                locLogger.info(rm.getMessage(AllResource.END_IMPORT_DATASET, new Object[]{udbSouceDatasetName}));
                generatedTargetDatasetNames.add(destDatasetName);
            }

        });
        return generatedTargetDatasetNames;
    }

    /**
     * Builds a pyramid on image and grid datasets; vector datasets, other types and null do
     * nothing. Callers decide when a pyramid is needed.
     */
    private void buildPyramidIfNeeded(Dataset copytTargetDataset) {
        if (!(copytTargetDataset instanceof DatasetVector)) {
            if (copytTargetDataset instanceof DatasetImage) {
                ((DatasetImage) copytTargetDataset).buildPyramid();
            } else if (copytTargetDataset instanceof DatasetGrid) {
                ((DatasetGrid) copytTargetDataset).buildPyramid();
            }

        }
    }

    /**
     * Reports the pyramid flag of image and grid datasets; vector datasets and any other type
     * count as having none.
     */
    private boolean hasPyramid(Dataset udbSourceDataset) {
        if (!(udbSourceDataset instanceof DatasetVector)) {
            if (udbSourceDataset instanceof DatasetImage) {
                return ((DatasetImage) udbSourceDataset).getHasPyramid();
            } else {
                return udbSourceDataset instanceof DatasetGrid ? ((DatasetGrid) udbSourceDataset).getHasPyramid() : false;
            }
        } else {
            return false;
        }
    }

    /**
     * Returns one DatasetInfo per feature type in the store, in getTypeNames order, each built by
     * a fresh DataStoreHelper. Any failure discards the partial list and is rethrown as
     * IllegalArgumentException carrying only the message.
     */
    public List<DatasetInfo> getDatasetInfos(DataStore dataStore, String workspaceName) {
        List<DatasetInfo> datasetInfos = Lists.newArrayList();

        try {
            for (String typeName : dataStore.getTypeNames()) {
                datasetInfos.add(this.dataStoreHelperFactory.getNewInstance().getDatasetInfo(dataStore.getFeatureSource(typeName), workspaceName, null));
            }

            return datasetInfos;
        } catch (Exception e) {
            throw new IllegalArgumentException(e.getMessage());
        }
    }

    /**
     * Copies a feature type's namespace, CRS and attribute descriptors under a new random-suffixed
     * name, so the schema can be created next to the original without clashing.
     */
    protected SimpleFeatureType builderSimpleFeatureType(SimpleFeatureType feature) {
        SimpleFeatureTypeBuilder builder = new SimpleFeatureTypeBuilder();
        builder.setName(this.generateName(feature.getTypeName()));
        builder.setNamespaceURI(feature.getName().getNamespaceURI());
        builder.setCRS(feature.getCoordinateReferenceSystem());
        builder.addAll(feature.getAttributeDescriptors());
        return builder.buildFeatureType();
    }

    /**
     * Wraps the single target connection and its dataset infos in one RsDatasourceInfo, and stamps
     * the info with a new dataId and the current time.
     */
    protected RsDataInfo createImportInfo(WorkspaceConnectionInfo workspaceConnectionInfo, DataType dataType, List<DatasetInfo> datasetsInfos, DatasourceConnectionInfo connInfo) {
        RsDataInfo info = new RsDataInfo();
        info.dataId = this.getRandomDataId(connInfo);
        info.createTime = new Date();
        info.type = dataType;
        info.workspaceConnInfo = workspaceConnectionInfo;
        List<RsDatasourceInfo> datasourceInfos = Lists.newArrayList();
        RsDatasourceInfo datasourceInfo = new RsDatasourceInfo();
        datasourceInfo.connInfo = connInfo;
        datasourceInfo.datasetInfos = datasetsInfos;
        datasourceInfos.add(datasourceInfo);
        info.datasoruceInfos = datasourceInfos;
        return info;
    }

    /**
     * Appends "_" and a random number to the base name, so "roads" becomes something like
     * "roads_123456789".
     */
    protected String generateName(String nameBase) {
        StringBuffer sbuff = (new StringBuffer()).append(nameBase).append("_").append(this.randomNameSuffix());
        return sbuff.toString();
    }

    /**
     * Takes the absolute value of the string hash of a random UUID.
     */
    private int randomNameSuffix() {
        UUID uuid = UUID.randomUUID();
        return Math.abs(uuid.toString().hashCode());
    }

    /**
     * Maps each common field type to the UGO FieldType whose name matches its upper-cased name,
     * keeping the array length and order. A null array gives null. A null element or a name that
     * does not parse leaves null at that index instead of failing the whole call.
     */
    protected FieldType[] getUGOFieldTypes(com.torrerio.services.components.commontypes.FieldType[] fieldTypes) {
        if (fieldTypes == null) {
            return null;
        } else {
            FieldType[] ugoFieldTypes = new FieldType[fieldTypes.length];

            for (int i = 0; i < fieldTypes.length; ++i) {
                try {
                    Object parsedType = FieldType.parse(FieldType.class, fieldTypes[i].name().toUpperCase());
                    ugoFieldTypes[i] = (FieldType) parsedType;
                } catch (Exception e) {
                    ugoFieldTypes[i] = null;
                }
            }

            return ugoFieldTypes;
        }
    }

    /**
     * Lists files with the given extensions in fileDir and, as the loop below adds, in its direct
     * subdirectories. A blank path or a missing directory gives an empty list instead of an error.
     */
    protected Collection<File> getTargetFileCollection(String fileDir, String[] extensions) {
        if (StringUtils.isBlank(fileDir)) {
            return Lists.newArrayList();
        } else {
            File file = this.fileFactory.getFile(fileDir);
            if (!file.exists()) {
                return Lists.newArrayList();
            } else {
                Collection<File> fileCollection = this.fileFactory.listFiles(file, extensions, false);

                // also collect matching files one directory level down
                for (File tempFile : file.listFiles()) {
                    if (tempFile.isDirectory()) {
                        fileCollection.addAll(this.fileFactory.listFiles(tempFile, extensions, false));
                    }
                }

                return fileCollection;
            }
        }
    }

    /**
     * Disposes each data store; null or empty lists are ignored. An exception from one dispose
     * stops the loop, so the stores after it stay open.
     */
    protected void closeDataStore(List<DataStore> dataStores) {
        if (dataStores != null && !dataStores.isEmpty()) {
            for (DataStore dataStore : dataStores) {
                dataStore.dispose();
            }

        }
    }

    /**
     * Removes the staging directory and skips null or missing ones. A failed delete is only
     * logged, so cleanup never hides the caller's own result or exception.
     */
    protected void deleteTempDirQuitely(File tempDir) {
        if (tempDir != null && tempDir.exists()) {
            try {
                this.fileFactory.deleteDirectory(tempDir);
            } catch (IOException e) {
                locLogger.info("temp dir delete failed");
            }

        }
    }

    /**
     * Closes each datasource and swallows its exception so the rest still get closed; null or
     * empty lists are ignored.
     */
    protected void closeDatasourcesQuitely(List<Datasource> udbDataSources) {
        if (udbDataSources != null && udbDataSources.size() >= 1) {
            for (Datasource udbDatasource : udbDataSources) {
                try {
                    udbDatasource.close();
                } catch (Exception e) {
                }
            }

        }
    }
}
