/*
 * Moves shapefile data in both directions between files and either a datasource or a GeoTools
 * DataStore. On import to a datasource, every .shp under the data path becomes an overwrite-mode
 * import setting with a generated dataset name; DataImport runs them, and the names of those that
 * succeeded are recorded. On import to a DataStore, each shapefile is opened with the charset from
 * its .cpg sidecar. Its schema is rebuilt with SRID, bounds and index user data and created in the
 * store, then its features are copied, and the resulting dataset infos are saved as metadata.
 * Export writes datasets or store types as shapefiles into a temp directory keyed by the packet's
 * data id. The compressed file is streamed out and then deleted in a finally block. DataExport,
 * DataImport and the shapefile store factory all come from replaceable fields.
 */
package com.torrerio.services.providers;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.torrerio.data.Dataset;
import com.torrerio.data.Datasets;
import com.torrerio.data.Datasource;
import com.torrerio.data.conversion.DataExport;
import com.torrerio.data.conversion.DataImport;
import com.torrerio.data.conversion.ExportSetting;
import com.torrerio.data.conversion.FileType;
import com.torrerio.data.conversion.ImportMode;
import com.torrerio.data.conversion.ImportResult;
import com.torrerio.data.conversion.ImportSetting;
import com.torrerio.data.conversion.ImportSettingSHP;
import com.torrerio.datacatalog.resource.AllResource;
import com.torrerio.services.components.commontypes.DataIdNotExistsException;
import com.torrerio.services.components.commontypes.DatasetInfo;
import com.torrerio.services.components.commontypes.DatasourceConnectionInfo;
import com.torrerio.services.components.commontypes.ExportedFileType;
import com.torrerio.services.components.commontypes.ImportDataSetting;
import com.torrerio.services.components.commontypes.RsDataInfo;
import com.torrerio.services.providers.util.GeoToolsQueryHelper;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Serializable;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.geotools.data.DataStore;
import org.geotools.data.FileDataStoreFactorySpi;
import org.geotools.data.FileDataStoreFinder;
import org.geotools.data.shapefile.ShapefileDataStore;
import org.geotools.data.simple.SimpleFeatureSource;
import org.geotools.data.simple.SimpleFeatureStore;
import org.geotools.geometry.jts.ReferencedEnvelope;
import org.geotools.referencing.CRS;
import org.opengis.feature.simple.SimpleFeatureType;
import org.opengis.feature.type.GeometryDescriptor;
import org.opengis.feature.type.PropertyDescriptor;
import org.opengis.referencing.FactoryException;
import org.opengis.referencing.crs.CoordinateReferenceSystem;

public class MigratingDataSHP extends AbstractMigratingData {
    /**
     * Supplies the DataExport used per export call; setDataExportFactory swaps it.
     */
    interface DataExportFactory {
        DataExport getNewInstance();
    }

    /**
     * Supplies the DataImport used per import call; setDataImportFactory swaps it.
     */
    interface DataImportFactory {
        DataImport getNewInstance();
    }

    private static final String CPG_EXTENSION = "cpg";
    /**
     * Looked up once per instance through the GeoTools factory finder for the "shp" extension;
     * only createNewDataStore uses it.
     */
    private FileDataStoreFactorySpi shpDataStoreFactory = FileDataStoreFinder.getDataStoreFactory("shp");
    private DataImportFactory dataImportFactory = () -> new DataImport();
    /**
     * Also the encoding used to read .cpg files and the fallback charset when a shapefile has
     * none.
     */
    private static final String UTF8_CHARSET2 = "UTF-8";
    private DataExportFactory dataExportFactory = () -> new DataExport();

    protected void setDataExportFactory(DataExportFactory dataExportFactory) {
        this.dataExportFactory = dataExportFactory;
    }

    protected void setDataImportFactory(DataImportFactory dataImportFactory) {
        this.dataImportFactory = dataImportFactory;
    }

    /**
     * The order matters: settings are added, run() writes the .shp files into the temp directory,
     * and only then is the compressed file fetched and streamed. The finally block disposes the
     * exporter and deletes the temp file even if run or compress throws, in which case shapeFile
     * may still be null.
     */
    private void exportShapefiles(RsDataInfo packet, List<String> datasetNames, Datasource datasource, OutputStream stream)
            throws DataIdNotExistsException {
        DataExport dataExport = dataExportFactory.getNewInstance();
        File shapeFile = null;
        try {
            List<ExportSetting> exportSettings = buildExportSettings(datasource, datasetNames, packet.dataId);
            exportSettings.stream().forEach(setting -> dataExport.getExportSettings().add(setting));
            dataExport.run();
            shapeFile = compressFileManager.getCompressFile(packet.dataId, ExportedFileType.SHP);
            compress(shapeFile, stream);
        } finally {
            dataExport.dispose();
            deleteTempDirQuitely(shapeFile);
        }
    }


    /**
     * Names that are not in the datasource are skipped without notice. Datasets whose export
     * setting does not list SHP as a supported target are logged and skipped. The result can
     * therefore be shorter than the input, or empty.
     */
    private List<ExportSetting> buildExportSettings(Datasource datasource, List<String> dataSetNames, String outputDir) {
        List<ExportSetting> settings = Lists.newArrayList();

        Datasets datasets = datasource.getDatasets();
        // The temp directory is keyed by the packet's data id and the datasource alias, so every
        // dataset of one export lands in the same folder.
        File directory = getTempDir(outputDir, datasource.getAlias(), ExportedFileType.SHP);
        dataSetNames.stream().forEach(dataSetName -> {
            if (!datasets.contains(dataSetName)) {
                return;
            }
            Dataset ds = datasets.get(dataSetName);
            ExportSetting exportSetting = new ExportSetting();
            exportSetting.setTargetFileType(FileType.SHP);
            exportSetting.setSourceData(ds);
            //file naming rules: dataSetName + ".shp"
            exportSetting.setTargetFilePath(fileFactory.getFile(directory, dataSetName + ".shp").getAbsolutePath());
            FileType[] supporteds = exportSetting.getSupportedFileType();
            if (ArrayUtils.contains(supporteds, FileType.SHP)) {
                settings.add(exportSetting);
            } else {
                locLogger.info("the currect dataset " + dataSetName + " does not support exporting to shape");
            }
        });

        return settings;
    }

    @Override
    void exportDatasource(RsDataInfo packet, Datasource datasource, OutputStream stream) throws DataIdNotExistsException {
        // The dataset names come from the packet, and the exported files are written from the
        // datasource passed in.
        List<String> dataSetNames = helper.getDatasetNamesInPacket(packet);
        exportShapefiles(packet, dataSetNames, datasource, stream);
    }

    @Override
    RsDataInfo createDatasourceRsDataInfo(Datasource datasource, ImportDataSetting setting) {
        DataImport dataImport = dataImportFactory.getNewInstance();
        // Settings are built before the try, so a name rejected by generateName propagates
        // directly and no dispose runs.
        List<ImportSetting> importSettings = buildImportSettings(setting, datasource);
        try {
            for (ImportSetting iss : importSettings) {
                dataImport.getImportSettings().add(iss);
            }
            ImportResult result = dataImport.run();

            // Only succeeded settings contribute names, so a file that fails to import is dropped
            // from the result without raising an error.
            List<String> dataSetNames = Arrays.asList(result.getSucceedSettings()).stream()
                    .map(succeeded -> succeeded.getTargetDatasetName())
                    .collect(Collectors.toList());
            return createAndSaveRsDataInfo(dataSetNames, null, setting.dataType, datasource);
        } catch (Exception e) {
            throw new IllegalArgumentException(e.getMessage());
        } finally {
            // The import settings are disposed before the importer itself, and null entries are
            // skipped.
            disposeImportSettings(importSettings);
            dataImport.dispose();
        }
    }

    private void disposeImportSettings(List<ImportSetting> importSettings) {
        for (ImportSetting setting : importSettings) {
            if (setting != null) {
                setting.dispose();
            }
        }
    }

    /**
     * If no .shp file is found, an empty list is returned, so the import runs with no settings.
     * Each file becomes one setting that imports even empty layers and overwrites a dataset of the
     * same name. The target name is generateName of the file's base name, for example "roads.shp"
     * goes through generateName("roads"). Collecting into a hash set means the returned order does
     * not follow file order.
     */
    protected List<ImportSetting> buildImportSettings(ImportDataSetting setting, Datasource targetDatasource) {
        Collection<File> shapeFileCollection = getTargetFileCollection(setting.dataPath, new String[]{"shp"});
        if (shapeFileCollection == null || shapeFileCollection.size() < 1) {
            return Lists.newArrayList();
        }

        Set<ImportSetting> importSettings = Sets.newConcurrentHashSet();
        for (File shapeFile : shapeFileCollection) {
            ImportSettingSHP importSetting = new ImportSettingSHP(shapeFile.getAbsolutePath(), targetDatasource);
            importSetting.setImportEmptyDataset(true);
            importSetting.setImportMode(ImportMode.OVERWRITE);
            importSetting.setTargetDatasetName(generateName(FilenameUtils.getBaseName(shapeFile.getName())));
            importSettings.add(importSetting);
        }

        return Lists.newArrayList(importSettings);
    }

    /**
     * The pattern must match the whole string, and ".*" covers everything after the first
     * character, so only the leading character is tested. A generated "1roads" is rejected with a
     * localized message naming the input, while "roads1" passes.
     */
    @Override
    protected String generateName(String dataSetName) {
        String generated = super.generateName(dataSetName);
        Pattern pattern = Pattern.compile("[0-9].*");
        if (pattern.matcher(generated).matches()) {
            String msg = rm.getMessage(AllResource.DatasetName_Not_BeginWith_Number, dataSetName);
            throw new IllegalArgumentException(msg);
        }
        return generated;
    }

    @Override
    RsDataInfo createDataStoreRsDataInfo(DataStore dataStore, ImportDataSetting setting, DatasourceConnectionInfo connInfo) {

        // Null, empty and whitespace-only paths are all rejected before the store is touched.
        if (StringUtils.isBlank(setting.dataPath)) {
            throw new IllegalArgumentException("data path is null");
        }

        List<DatasetInfo> datasetInfos = null;
        try {
            datasetInfos = importTODataStore(dataStore, setting.dataPath, connInfo);
            RsDataInfo dataInfo = createImportInfo(null, setting.dataType,
                    datasetInfos, connInfo);
            // A fresh helper from dataStoreHelperFactory saves the metadata, and the id it returns
            // becomes the result's dataId.
            String id = dataStoreHelperFactory.getNewInstance().saveMetaDataToHBase(dataInfo, dataStore);
            dataInfo.dataId = id;
            return dataInfo;
        } catch (IOException e) {
            throw new IllegalArgumentException(e.getMessage());
        }
    }

    /**
     * Each shapefile is opened, its type is copied into the target store under new user data, its
     * features are added, and its store is closed before the next file. Returns an empty list when
     * no .shp file is found under dataPath.
     */
    public List<DatasetInfo> importTODataStore(DataStore dataStore, String dataPath, DatasourceConnectionInfo connInfo) throws IOException {

        Collection<File> shapeFileCollection = getTargetFileCollection(dataPath, new String[]{"shp"});
        if (shapeFileCollection == null || shapeFileCollection.size() < 1) {
            return Lists.newArrayList();
        }

        Set<DatasetInfo> setList = Sets.newConcurrentHashSet();
        for (File shapeFile : shapeFileCollection) {
            DataStore store = openShapefileDataStore(shapeFile.getAbsolutePath());
            if (store != null) {
                // The cast holds because the store was opened by FileDataStoreFinder for a .shp
                // file.
                SimpleFeatureSource simpleFeatureSource = ((ShapefileDataStore) store).getFeatureSource();
                GeoToolsQueryHelper geoToolsHelper = new GeoToolsQueryHelper(dataStore);
                SimpleFeatureType dsSft = simpleFeatureSource.getSchema();
                SimpleFeatureType geomesaSft = builderSimpleFeatureType(dsSft);
                String srid = getSRID(dsSft);
                // The SRID string is stored under the "geomesa.srid" key of the target type, for
                // example "3857" or the default "4326".
                geomesaSft.getUserData().put("geomesa.srid", srid);
                for (PropertyDescriptor descriptor : geomesaSft.getDescriptors()) {

                    // binding.isAssignableFrom(Date.class) is true for Date and for its
                    // supertypes. So a String attribute is marked for indexing, while Date, Object
                    // or Comparable bindings are not, and neither is the geometry.
                    if ((!(descriptor instanceof GeometryDescriptor)) && (!descriptor.getType().getBinding().isAssignableFrom(Date.class))) {
                        descriptor.getUserData().put("index", "true");

                    }

                }
                // Bounds are added before createSchema so they are part of the schema the store
                // creates.
                setBoundsUserData(simpleFeatureSource, geomesaSft, dataStore);
                dataStore.createSchema(geomesaSft);
                // The cast assumes the target store returns a writable source for the type it just
                // created.
                SimpleFeatureStore featureStore = (SimpleFeatureStore) dataStore.getFeatureSource(geomesaSft.getName());

                geoToolsHelper.addFeatures(featureStore, simpleFeatureSource.getFeatures());
                // The dataset info is read back from the target feature store, using the
                // connection's database name.
                DatasetInfo datasetInfo = dataStoreHelperFactory.getNewInstance().getDatasetInfo(featureStore, connInfo.dataBase, connInfo);
                setList.add(datasetInfo);
            }
            // The store is closed after each file so that file handles are not held across the
            // loop.
            closeDataStore(Lists.newArrayList(store));
        }
        // The hash set removes equal DatasetInfo entries and does not keep file order.
        return Lists.newArrayList(setList);
    }

    /**
     * Writes the source bounds as "minX,minY,maxX,maxY", for example "116.1,39.8,116.6,40.1", and
     * sets "geomesa.ignore.dtg" to true. Any failure only logs a warning, and then neither key is
     * set.
     */
    private void setBoundsUserData(SimpleFeatureSource simpleFeatureSource, SimpleFeatureType geomesaSft, DataStore dataStore) {
        try {
            ReferencedEnvelope envelope = simpleFeatureSource.getBounds();
            Double[] bounds = {envelope.getMinX(), envelope.getMinY(), envelope.getMaxX(), envelope.getMaxY()};
            geomesaSft.getUserData().put("geomesa.bounds", StringUtils.join(bounds, ","));
            geomesaSft.getUserData().put("geomesa.ignore.dtg", true);
        } catch (Exception e) {
            locLogger.warn("failed to set bounds", e);
        }

    }

    /**
     * Returns "4326" when the type has no geometry descriptor or no CRS. Otherwise the EPSG code
     * is looked up, so a CRS matching EPSG:3857 gives "3857"; a FactoryException is logged at
     * debug and also falls back to "4326".
     */
    protected String getSRID(SimpleFeatureType sft) {
        String srid = "4326";
        if (sft.getGeometryDescriptor() == null || sft.getGeometryDescriptor().getCoordinateReferenceSystem() == null) {
            return srid;
        }
        CoordinateReferenceSystem crs = sft.getGeometryDescriptor().getCoordinateReferenceSystem();
        try {
            // With full scan set to true, lookup may return null, in which case the default is kept.
            Integer code = CRS.lookupEpsgCode(crs, true);
            if (code != null) {
                return String.valueOf(code);
            }
        } catch (FactoryException e) {
            locLogger.debug("CRS lookupEpsgCode FactoryException ", e);
        }
        return srid;
    }

    /**
     * The existence check gives a clearer error than opening a missing file. An IOException while
     * opening is reported without its cause.
     */
    private DataStore openShapefileDataStore(String shapeFilePath) {
        File file = new File(shapeFilePath);
        if (!file.exists()) {
            throw new IllegalArgumentException(shapeFilePath
                    + " file does not exist");
        }
        try {
            ShapefileDataStore dataStore = (ShapefileDataStore) FileDataStoreFinder.getDataStore(file);
            dataStore.setCharset(readShapefileCharset(file));
            return dataStore;
        } catch (IOException e) {
            throw new IllegalArgumentException("open shp datastore failed!");
        }
    }

    /**
     * The sidecar is the shapefile's base name plus ".cpg" in the same directory, for example
     * /data/roads.shp uses /data/roads.cpg. Without it, UTF-8 is used. The file is read as UTF-8
     * and trimmed, so "GBK\n" becomes GBK. An unknown charset name makes Charset.forName throw an
     * unchecked exception.
     */
    private Charset readShapefileCharset(File shapefile) throws IOException {
        String cpgPath = new StringBuilder().append(FilenameUtils.getBaseName(shapefile.getAbsolutePath())).append(".").append(CPG_EXTENSION).toString();
        File cpgFile = new File(shapefile.getParent(), cpgPath);
        if (!cpgFile.exists()) {
            return Charset.forName(UTF8_CHARSET2);
        }
        String charset = FileUtils.readFileToString(cpgFile, UTF8_CHARSET2);
        return Charset.forName(charset.trim());
    }

    /**
     * Fails fast when the packet is null or lists no datasource infos.
     */
    @Override
    void exportDataStore(RsDataInfo packet, DataStore dataStore, OutputStream stream) throws DataIdNotExistsException {
        if (packet == null) {
            throw new IllegalArgumentException("id does not exist!");
        }
        if (packet.datasoruceInfos == null || packet.datasoruceInfos.isEmpty()) {
            throw new IllegalArgumentException("the packet has no dataset available");
        }

        File shapeFile = null;
        try {
            // Dataset infos from every non-null datasource entry are flattened into one list, so
            // all of them go into one archive.
            List<List<DatasetInfo>> datasetInfos = packet.datasoruceInfos.stream().filter(Objects::nonNull).map(info -> info.datasetInfos).collect(Collectors.toList());
            List<DatasetInfo> finalDatasetInfo = Lists.newArrayList();
            datasetInfos.stream().forEach(list -> finalDatasetInfo.addAll(list));
            DatasourceConnectionInfo dataSourceInfo = packet.datasoruceInfos.get(0).connInfo;
            // The temp directory is keyed by the data id and the database of the first datasource
            // entry.
            File tempDir = getTempDir(packet.dataId, dataSourceInfo.dataBase, ExportedFileType.SHP);
            for (DatasetInfo info : finalDatasetInfo) {
                copyDatasetToShapefile(dataStore, info, tempDir);
            }
            shapeFile = compressFileManager.getCompressFile(packet.dataId, ExportedFileType.SHP);
            compress(shapeFile, stream);
        } catch (DataIdNotExistsException | IOException e) {
            throw new IllegalArgumentException(e.getMessage());
        } finally {
            // Deleting in finally removes the compressed file even when the copy or compression
            // fails.
            deleteTempDirQuitely(shapeFile);
        }

    }

    /**
     * Each type is read by name from the source store, and a new shapefile store is created in
     * outputDir under the same name. The source schema is created there unchanged, the features
     * are copied, and only the target store is closed here.
     */
    private void copyDatasetToShapefile(DataStore sourceDataStore, DatasetInfo datasetInfo, File outputDir) throws IOException {
        String typeName = datasetInfo.name;
        SimpleFeatureSource sourceSource = sourceDataStore.getFeatureSource(typeName);
        DataStore shapefileDataStore = createNewDataStore(typeName, outputDir);
        GeoToolsQueryHelper geoToolsHelper = new GeoToolsQueryHelper(shapefileDataStore);
        SimpleFeatureType simpleFeatureType = sourceSource.getSchema();
        shapefileDataStore.createSchema(simpleFeatureType);

        geoToolsHelper.addFeatures((SimpleFeatureStore) shapefileDataStore.getFeatureSource(sourceSource.getName()),
                sourceSource.getFeatures());
        closeDataStore(Lists.newArrayList(shapefileDataStore));
    }


    /**
     * For example, typeName "roads" creates outputDir/roads.shp through the factory field with the
     * UTF-8 charset parameter.
     */
    protected DataStore createNewDataStore(String typeName, File outputDir) throws IOException {
        File shapeFile = fileFactory.getFile(outputDir, typeName + ".shp");
        Map<String, Serializable> factoryParams = new HashMap<>();
        factoryParams.put("url", shapeFile.toURI().toURL());
        factoryParams.put("charset", "UTF-8");
        return shpDataStoreFactory.createNewDataStore(factoryParams);
    }


    /**
     * Replaces the factory used by createNewDataStore for later exports.
     */
    protected void setShpDataStoreFactory(FileDataStoreFactorySpi shpDataStoreFactory) {
        this.shpDataStoreFactory = shpDataStoreFactory;
    }
}
