/*
 * Acts as an image service provider that opens or reuses one datasource, prepares a mosaic dataset
 * for each configured collection, and routes each per-collection request to an
 * InnerUGCImageServiceProvider held in a container. The framework calls setProviderContext, which
 * checks the license, reads the ImageProviderSetting and runs initialize. initialize disposes any
 * earlier container, opens the datasource (building mosaics through createCollectionMosaics),
 * connects a MongoClient for a MongoDB tile store, and builds the image pool, cache and container
 * only when collections are listed. Most public methods check the collection name, then call the
 * provider returned by getCollectionProvider. dispose releases the pool, container and Mongo
 * client once; finalize calls it as well.
 */
package com.torrerio.services.providers;

import com.github.benmanes.caffeine.cache.Cache;
import com.github.benmanes.caffeine.cache.Caffeine;
import com.mongodb.MongoClient;
import com.mongodb.ServerAddress;
import com.torrerio.data.DatasetMosaic;
import com.torrerio.data.Datasource;
import com.torrerio.data.EngineType;
import com.torrerio.data.Environment;
import com.torrerio.data.MosaicToolkit;
import com.torrerio.data.PrjCoordSys;
import com.torrerio.services.components.DataConnectionInfo;
import com.torrerio.services.components.ImageCollectionLegend;
import com.torrerio.services.components.ImageCollectionSetting;
import com.torrerio.services.components.ImageCollectionStats;
import com.torrerio.services.components.ImageException;
import com.torrerio.services.components.TileFormat;
import com.torrerio.services.components.TileSchema;
import com.torrerio.services.components.TileSize;
import com.torrerio.services.components.TileStoreConnectInfo;
import com.torrerio.services.components.commontypes.DatasourceConnectionInfo;
import com.torrerio.services.components.commontypes.ImageOutputOption;
import com.torrerio.services.components.commontypes.ImageQueryParameter;
import com.torrerio.services.components.commontypes.ImageServiceImage;
import com.torrerio.services.components.commontypes.ImageServiceParameter;
import com.torrerio.services.components.commontypes.QueryResult;
import com.torrerio.services.components.commontypes.Rectangle2D;
import com.torrerio.services.components.commontypes.RenderingRule;
import com.torrerio.services.components.spi.Disposable;
import com.torrerio.services.components.spi.DynamicProjectionable;
import com.torrerio.services.components.spi.ExportingInterface;
import com.torrerio.services.components.spi.ImageProvider;
import com.torrerio.services.components.spi.ProjectionExtent;
import com.torrerio.services.components.spi.ProviderContext;
import com.torrerio.services.components.spi.ProviderContextAware;
import com.torrerio.services.resource.ImageServiceResource;
import com.torrerio.services.util.ResourceManager;

import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.cal10n.LocLogger;
import org.slf4j.cal10n.LocLoggerFactory;

/**
 * 基于 UGC 的影像服务提供者，按影像集合名称管理各集合的提供者。
 */
@ExportingInterface(ImageProvider.class)
public class UGCImageServiceProvider implements Disposable,
        DynamicProjectionable, ImageProvider, ProjectionExtent, ProviderContextAware {
    /**
     * Declared before loggerFactory because static fields initialize in text order; the logger
     * factory below needs this instance to already exist.
     */
    private static ResourceManager resourceManager = new ResourceManager(ImageServiceResource.class);
    private ImageProviderSetting providerSetting;
    private ImagePool imagePool;
    private Datasource datasource;
    /**
     * Builds localized loggers whose message keys resolve through resourceManager.
     */
    private static LocLoggerFactory loggerFactory = new LocLoggerFactory(resourceManager);

    static LocLogger logger = loggerFactory.getLocLogger(UGCImageServiceProvider.class);
    /**
     * These three names appear only in the null-parameter messages that checkParameterNull raises.
     */
    private static final String COLLECTION_NAME = "collectionName";
    private static final String IMAGE_SERVICE_PARAMETER = "imageServiceParameter";
    private static final String IMAGE_SERVICE_PARAMETER_NAME = "imageServiceParameter.name";
    /**
     * Set by the first dispose call so that later calls, including the one from finalize, return
     * at once; volatile makes the write visible across threads.
     */
    private volatile boolean disposed = false;
    /**
     * Stays null until initialize sees a non-empty collection list; getNames treats null as having
     * no collections.
     */
    private InnerImageServiceProviderContainer providerContainer;
    /**
     * Created only when the tile store cache type is MONGODB; otherwise null, which dispose allows
     * for.
     */
    private MongoClient mongoClient;

    static {
        // Runs once when the class loads, before any instance exists, and sets the Environment
        // map-inflated flag for the whole process.
        Environment.setMapInflated(true);
    }

    /**
     * 获取指定的影像由服务属性自动生成已有的默认参数
     *
     * @param collectionName 影像服务名称
     * @return 返回默认的影像服务参数 ImageServiceParameter
     */
    @Override
    public ImageServiceParameter getDefaultImageParameter(String collectionName) {
        checkParameterNull(collectionName, COLLECTION_NAME);
        InnerUGCImageServiceProvider collectionProvider = getCollectionProvider(collectionName);
        // Null when getCollectionProvider could not obtain a provider for the name.
        return collectionProvider == null ? null : collectionProvider.getDefaultImageServiceParameter();
    }

    @Override
    public Optional<ImageCollectionSetting> getCollectionConfig(String collectionName) {
        checkParameterNull(collectionName, COLLECTION_NAME);
        // The Optional is empty when the collection provider returns no configuration.
        return Optional.ofNullable(getCollectionProvider(collectionName).getCollectionConfig());
    }

    @Override
    public ImageServiceImage getImageServiceImage(ImageServiceParameter imageServiceParameter, ImageOutputOption outputOption) {
        checkParameterNull(imageServiceParameter, IMAGE_SERVICE_PARAMETER);
        // The name field is checked separately because the parameter object can be non-null while
        // its name is null.
        checkParameterNull(imageServiceParameter.name, IMAGE_SERVICE_PARAMETER_NAME);
        InnerUGCImageServiceProvider collectionProvider = getCollectionProvider(imageServiceParameter.name);
        // A name with no provider is reported here as IllegalArgumentException carrying the
        // GETPROVIDER_FAIL message.
        if (collectionProvider == null) {
            String message = resourceManager.getMessage(ImageServiceResource.GETPROVIDER_FAIL, imageServiceParameter.name);
            throw new IllegalArgumentException(message);
        }
        return collectionProvider.getImageServiceImage(imageServiceParameter, outputOption);
    }

    @Override
    public ImageServiceImage getTileImage(ImageServiceParameter imageServiceParameter, ImageOutputOption outputOption)
            throws ImageException {
        checkParameterNull(imageServiceParameter, IMAGE_SERVICE_PARAMETER);
        checkParameterNull(imageServiceParameter.name, IMAGE_SERVICE_PARAMETER_NAME);
        return getCollectionProvider(imageServiceParameter.name).getTileImage(imageServiceParameter, outputOption);
    }

    @Override
    public List<String> getNames() {
        if (providerContainer == null) {
            // A fresh empty list is returned before initialization or when no collections were
            // configured.
            return new ArrayList<>();
        }
        return providerContainer.getNames();
    }

    @Override
    public QueryResult queryBySQL(ImageQueryParameter parameter) throws ImageException {
        String name = parameter.getName();
        // A missing provider becomes an ImageException; otherwise the lookup runs a second time to
        // make the actual query.
        if (getCollectionProvider(name) == null) {
            String message = resourceManager.getMessage(ImageServiceResource.GETPROVIDER_FAIL, name);
            throw new ImageException(message);
        }
        return getCollectionProvider(name).queryBySQL(parameter);
    }

    /**
     * 检查参数是否为空，若为空抛出异常。
     *
     * @param paramName 待检查的参数名
     * @param paramValue 待检查的参数值。
     */
    protected static void checkParameterNull(Object paramValue, String paramName) {
        // Static and shared by every public method; the message names the parameter, for example
        // "collectionName".
        if (paramValue == null) {
            String message = resourceManager.getMessage(ImageServiceResource.CHECKPARAMETER_NULL, paramName);
            throw new IllegalArgumentException(message);
        }
    }

    protected InnerUGCImageServiceProvider getCollectionProvider(String name) {
        try {
            // An IllegalStateException from the container is logged and turned into null, so
            // callers receive null rather than the exception.
            return providerContainer.getProvider(name);
        } catch (IllegalStateException e) {
            logger.error(resourceManager.getMessage(ImageServiceResource.GETPROVIDER_FAIL, name), e);
            return null;
        }
    }


    /**
     * 释放相关资源<br>
     * 服务程序关闭时会调用此方法。
     */
    @Override
    public void dispose() {
        // Makes dispose idempotent: only the first call releases anything.
        if (disposed) {
            return;
        }
        disposed = true;
        // Each resource may be null when initialize skipped creating it, so each one is released
        // only if present.
        if (imagePool != null) {
            imagePool.destroy();
        }
        if (providerContainer != null) {
            providerContainer.dispose();
        }
        if (mongoClient != null) {
            mongoClient.close();
        }
    }

    /**
     * 装入影像提供者时由框架调用。
     *
     * @param context 影像提供者配置 <br>
     *        <b>此方法必须由框架调用，并提供正确的配置参数后，影像提供者才可以正确提供服务</b>
     */
    @Override
    public void setProviderContext(ProviderContext context) {
        // The license check comes first: without an enterprise or professional license that allows
        // image service, nothing is configured.
        if (!LicenseChecker.isAllowed(Arrays.asList(LicenseType.ENTERPRISE, LicenseType.PROFESSIONAL), LicenseType.IMAGE_SERVICE)) {
            throw new InvalidLicenseException(resourceManager.getMessage(ImageServiceResource.LICENSE_CHECK_FAILED));
        }

        ImageProviderSetting config = context.getConfig(ImageProviderSetting.class);
        if (config == null) {
            throw new IllegalArgumentException(resourceManager.getMessage(ImageServiceResource.SETPROVIDERCONTEXT_CONFIG_NULL));
        }
        // All setup happens in initialize; a failure there propagates to the framework.
        initialize(config);
    }

    @SuppressWarnings("resource")
    private void initialize(ImageProviderSetting providerSetting) {
        // Disposes the previous container before setting up again, so calling setProviderContext a
        // second time does not leave the old collection providers open.
        InnerImageServiceProviderContainer providerContainer = this.providerContainer;
        if (providerContainer != null) {
            providerContainer.dispose();
        }
        // openDatasource sets this.datasource only once the engine type is supported. On a first
        // call with an unsupported engine, or when both open and create fail, the field stays null
        // and the check below stops initialization.
        openDatasource(providerSetting);
        if (datasource == null) {
            throw new IllegalArgumentException(resourceManager.getMessage(ImageServiceResource.DATASOURCE_NULL));
        }
        // Registers the datasource with the same factory that openDatasource looks up by alias
        // before it opens a new one.
        ImageServiceWorkspaceFactory.addResource(datasource);
        this.providerSetting = providerSetting;
        if (TileStoreConnectInfo.CacheType.MONGODB.equals(providerSetting.getTileStoreConnectInfo().getCacheType())) {
            // The server string must be "host:port"; for example "localhost:27017" gives host
            // "localhost" and port 27017. A string without a port throws
            // ArrayIndexOutOfBoundsException, and a non-numeric port throws NumberFormatException.
            String[] split = providerSetting.getTileStoreConnectInfo().getServer().split(":");
            mongoClient = new MongoClient(new ServerAddress(split[0], Integer.parseInt(split[1])));
        }
        List<String> collections = providerSetting.getCollections();
        // With an empty collection list, no pool, cache or container is created and
        // providerContainer keeps its current value.
        if (!collections.isEmpty()) {
            imagePool = new ImagePool(this.providerSetting);
            imagePool.setSize(64);
            // One cache is shared by every collection provider; its initial capacity equals the
            // number of collections and it holds at most 100 entries.
            Cache<String, String> cache = Caffeine.newBuilder()
                    .initialCapacity(collections.size())
                    .maximumSize(100)
                    .build();
            // Each call to the factory lambda builds the provider for one collection name.
            // imagePool, providerSetting, datasource and mongoClient are fields, so they are read
            // when the lambda runs, not when it is created.
            this.providerContainer = new ImageDefaultContainer(collections, new InnerImageProviderPool(
                    collectionName -> new InnerUGCImageServiceProvider(collectionName, imagePool, this.providerSetting,
                            datasource, cache, mongoClient)));
        }
    }

    private void openDatasource(ImageProviderSetting setting) {
        DatasourceConnectionInfo datasourceConnectionInfo = setting.getDatasourceConnectionInfo();
        // Converts the service-level connection settings into the data layer's own connection info
        // type.
        com.torrerio.data.DatasourceConnectionInfo info = new com.torrerio.data.DatasourceConnectionInfo();
        info.setServer(datasourceConnectionInfo.server);
        // The engine is matched by its upper-cased enum name, so "PostGIS" becomes "POSTGIS" and
        // maps to EngineType.PGGIS. Any name other than UDBX, POSTGIS or POSTGRESQL logs a warning
        // and returns without touching the datasource or building mosaics.
        switch (datasourceConnectionInfo.engineType.name().toUpperCase()) {
            case "UDBX":
                info.setEngineType(EngineType.UDBX);
                break;
            case "POSTGIS":
                info.setEngineType(EngineType.PGGIS);
                break;
            case "POSTGRESQL":
                info.setEngineType(EngineType.POSTGRESQL);
                break;
            default:
                logger.warn("engineType: {} not supported.", datasourceConnectionInfo.engineType.name().toUpperCase());
                return;
        }
        info.setReadOnly(datasourceConnectionInfo.readOnly);
        info.setDatabase(datasourceConnectionInfo.dataBase);
        info.setUser(datasourceConnectionInfo.user);
        info.setPassword(datasourceConnectionInfo.password);
        info.setDriver(datasourceConnectionInfo.driver);
        // The alias is prefixed with the setting id, for example id "img" and alias "main" give
        // "img_main"; a blank alias falls back to the connection info's hashCode.
        if (StringUtils.isNotBlank(datasourceConnectionInfo.alias)) {
            info.setAlias(setting.getId() + "_" + datasourceConnectionInfo.alias);
        } else {
            info.setAlias(setting.getId() + "_" + datasourceConnectionInfo.hashCode());
        }
        // A datasource already registered under this alias is reused instead of being opened
        // again.
        this.datasource = ImageServiceWorkspaceFactory.getDatasource(info.getAlias());
        if (this.datasource == null) {
            this.datasource = new Datasource(info.getEngineType());
            // Create is tried only when open fails, because || short-circuits; if both fail, the
            // field is reset to null and mosaic building is skipped.
            if (this.datasource.open(info) || this.datasource.create(info)) {
                // 成功
            } else {
                logger.warn("cannot open or create datasource. server: {}, enginetype: {}", info.getServer(),
                        info.getEngineType());
                this.datasource = null;
                return;
            }
        }
        // Mosaics are built whether the datasource was reused or newly opened.
        if (CollectionUtils.isNotEmpty(setting.getCollectionConfigs())) {
            createCollectionMosaics(setting);
        }
    }

    @SuppressWarnings("unchecked")
    private void createCollectionMosaics(ImageProviderSetting setting) {
        for (ImageCollectionSetting collectionSetting : setting.getCollectionConfigs()) {
            DataConnectionInfo dataConnectionInfo = collectionSetting.getDataConnectionInfo();
            // The dataset name defaults to the collection id and is replaced by the connection
            // info's dataset name when that is not blank.
            String datasetName = collectionSetting.getId();
            if (StringUtils.isNotBlank(dataConnectionInfo.getDatasetName())) {
                datasetName = dataConnectionInfo.getDatasetName();
            }
            // An existing dataset is kept only when it is a mosaic with both footprint and
            // boundary datasets; an incomplete one is deleted and rebuilt below.
            if (datasource.getDatasets().contains(datasetName)) {
                if (StringUtils.isBlank(dataConnectionInfo.getDatasetName())) {
                    dataConnectionInfo.setDatasetName(datasetName);
                }
                DatasetMosaic datasetMosaic = (DatasetMosaic) datasource.getDatasets().get(datasetName);
                if (datasetMosaic == null || datasetMosaic.getFootprintDataset() == null || datasetMosaic.getBoundaryDataset() == null) {
                    datasource.getDatasets().delete(datasetName);
                } else {
                    continue;
                }
            }
            PrjCoordSys prjCoorSys = null;
            // A crs such as "EPSG:4326" gives code 4326 and its projection. A non-positive code,
            // or a crs without "EPSG:", leaves the projection null. This parse sits outside the
            // try, so a non-numeric code propagates out of initialize.
            if (collectionSetting.getCrs() != null && collectionSetting.getCrs().contains("EPSG:")) {
                int epsgCode = Integer.parseInt(collectionSetting.getCrs().split(":")[1]);
                prjCoorSys = epsgCode > 0 ? PrjCoordSys.fromEPSG(epsgCode) : null;
            }
            try {
                DatasetMosaic datasetMosaic = datasource.getDatasets().createDatasetMosaic(datasetName, prjCoorSys);
                // The name the datasource actually assigned is written back into the connection
                // info.
                dataConnectionInfo.setDatasetName(datasetMosaic.getName());
                // A null type or server throws NullPointerException here, which the catch below
                // logs before it deletes the new dataset.
                DataConnectionInfo.CollectionType type = Objects.requireNonNull(dataConnectionInfo.getType());
                String server = Objects.requireNonNull(dataConnectionInfo.getServer());
                if (DataConnectionInfo.CollectionType.SINGLEFILE.equals(type)) {
                    datasetMosaic.addFiles(new String[] {server}, "");
                } else if (DataConnectionInfo.CollectionType.IMAGEFOLDER.equals(type)) {
                    // Both fields are comma-separated lists, for example server "a,b" with ext
                    // ".tif,.img".
                    String[] serverData = server.split(",");
                    String[] extData = dataConnectionInfo.getExt().split(",");
                    addImageFolderFiles(datasetMosaic, serverData, extData,
                            dataConnectionInfo.isRecursive());
                } else if (DataConnectionInfo.CollectionType.LISTFILE.equals(type)) {
                    // Each line of the list file is one image path; the charset is detected from
                    // the file by MosaicToolkit.
                    Path path = Paths.get(server);
                    List<String> lines = Files.readAllLines(path,
                            Charset.forName(MosaicToolkit.getFileEncode(path.toFile())));
                    if (CollectionUtils.isNotEmpty(lines)) {
                        datasetMosaic.addFiles(lines.toArray(new String[0]), "");
                    }
                } else if (DataConnectionInfo.CollectionType.DATASET.equals(type)) {
                    // A DATASET collection copies a mosaic from a second datasource, opened with
                    // the connection details and database type given in the collection settings.
                    com.torrerio.data.DatasourceConnectionInfo info = new com.torrerio.data.DatasourceConnectionInfo();
                    info.setServer(server);
                    info.setDatabase(dataConnectionInfo.getDatabase());
                    info.setUser(dataConnectionInfo.getUser());
                    info.setPassword(dataConnectionInfo.getPassword());
                    EngineType engineType = (EngineType)com.torrerio.data.Enum.parse(EngineType.class, dataConnectionInfo.getDbType().toUpperCase());
                    info.setEngineType(engineType);
                    Datasource source = new Datasource(engineType);
                    // When the source cannot be opened, the newly created mosaic is deleted and
                    // the loop moves to the next collection without throwing.
                    if (!source.open(info)) {
                        logger.warn("open source datasource failed.");
                        datasource.getDatasets().delete(dataConnectionInfo.getDatasetName());
                        continue;
                    }
                    DatasetMosaic mosaic = (DatasetMosaic) source.getDatasets().get(dataConnectionInfo.getDatasetName());
                    // The source's projection is copied before the append, so the target mosaic
                    // ends up in the source's coordinate system.
                    datasetMosaic.setPrjCoordSys(mosaic.getPrjCoordSys());
                    datasetMosaic.append(mosaic, "", true);
                }
                // A collection without a crs gets one from the built mosaic, for example
                // "EPSG:4326".
                if (collectionSetting.getCrs() == null && datasetMosaic.getPrjCoordSys() != null) {
                    collectionSetting.setCrs("EPSG:" + datasetMosaic.getPrjCoordSys().getEPSGCode());
                }
                RenderingRule renderingRule = collectionSetting.getRenderingRule() == null ? new RenderingRule()
                        : collectionSetting.getRenderingRule();
                // Default rendering when no bands are set: a single-band mosaic is stretched on
                // band "0"; any other band count is composited from bands "0,1,2".
                if (StringUtils.isBlank(renderingRule.displayBands)) {
                    if (datasetMosaic.getBandCount() == 1) {
                        renderingRule.displayMode = RenderingRule.DisplayMode.STRETCHED;
                        renderingRule.displayBands = "0";
                    } else {
                        renderingRule.displayMode = RenderingRule.DisplayMode.COMPOSITE;
                        renderingRule.displayBands = "0,1,2";
                    }
                }
                collectionSetting.setRenderingRule(renderingRule);
                if (collectionSetting.getTileSchema() == null) {
                    // Default tile schema: 256-pixel JPG tiles at 96 dpi for levels 0 to 23, not
                    // transparent.
                    TileSchema schema = new TileSchema();
                    schema.setTileSize(TileSize.SIZE256);
                    schema.setTileFormat(TileFormat.JPG);
                    schema.setDpi(96);
                    schema.setStartLevel(0);
                    schema.setEndLevel(23);
                    schema.setTransparent(false);
                    collectionSetting.setTileSchema(schema);
                }
            } catch (Exception e) {
                // Any failure is logged and any partly built dataset is removed, so a later
                // initialization starts that collection again from scratch.
                logger.error(resourceManager.getMessage(ImageServiceResource.CREATE_DATASETMOSAIC_FAIL), e);
                if (datasource.getDatasets().contains(dataConnectionInfo.getDatasetName())) {
                    datasource.getDatasets().delete(dataConnectionInfo.getDatasetName());
                }
            }
        }
    }

    private static void addImageFolderFiles(DatasetMosaic datasetMosaic, String[] serverData, String[] extData,
            boolean isRecursive) {
        List<String> files = new ArrayList<>();
        for (String folder : serverData) {
            // A depth of 1 scans only the folder's direct children; with recursion enabled, the
            // whole subtree is scanned.
            int maxDepth = isRecursive ? Integer.MAX_VALUE : 1;
            try (Stream<Path> fileStream =
                         Files.find(Paths.get(folder.trim()), maxDepth, (filePath, fileAttr) -> fileAttr.isRegularFile()
                                 && Arrays.stream(extData).anyMatch(
                                         e -> StringUtils.endsWithIgnoreCase(filePath.toString(), e)))) {
                files.addAll(fileStream.map(Path::toString).collect(Collectors.toList()));
            } catch (IOException e) {
                // A folder that cannot be read is logged and skipped, and the other folders are
                // still scanned.
                logger.error(resourceManager.getMessage(ImageServiceResource.FIND_FOLDERFILES_FAIL, folder), e);
            }
        }
        StringBuilder description = new StringBuilder();
        boolean addFilesWithReport =
                datasetMosaic.addFilesWithReport(files.toArray(new String[0]), "", null, description);
        String didescriptionString = description.toString();
        if (!addFilesWithReport) {
            logger.info("add files to datasetmosaic fail");
            logger.info(didescriptionString);
        }
    }

    @Override
    protected void finalize() throws Throwable {
        try {
            // Releases resources when the object is collected; after an explicit dispose this call
            // does nothing because of the disposed flag.
            dispose();
        } finally {
            super.finalize();
        }
    }

    @Override
    public List<com.torrerio.services.components.commontypes.PrjCoordSys> getDynamicPrjCoordsyses(String collectionName) {
        checkParameterNull(collectionName, COLLECTION_NAME);
        // This and the other collection-scoped methods below check the name, then call the
        // provider from getCollectionProvider directly.
        return getCollectionProvider(collectionName).getDynamicPrjCoordsyses();
    }

    @Override
    public Rectangle2D getProjectionExtent(String collectionName) {
        checkParameterNull(collectionName, COLLECTION_NAME);
        return getCollectionProvider(collectionName).getProjectionExtent();
    }

    @Override
    public ImageProviderSetting getProviderSetting() {
        return this.providerSetting;
    }

    @Override
    public boolean deleteCollection(String collectionName) {
        checkParameterNull(collectionName, COLLECTION_NAME);
        return getCollectionProvider(collectionName).deleteCollection();
    }

    @Override
    public boolean deleteFeature(String collectionName, String featureId) {
        checkParameterNull(collectionName, COLLECTION_NAME);
        return getCollectionProvider(collectionName).deleteFeature(featureId);
    }

    @Override
    public boolean addImageToCollection(String collectionName, String filePath) {
        checkParameterNull(collectionName, COLLECTION_NAME);
        return getCollectionProvider(collectionName).addImageToCollection(filePath);
    }

    @Override
    public ImageCollectionStats getCollectionStatistics(String collectionName) {
        checkParameterNull(collectionName, COLLECTION_NAME);
        return getCollectionProvider(collectionName).getCollectionStatistics();
    }

    @Override
    public ImageCollectionLegend getCollectionLegend(String collectionName, RenderingRule renderingRule) {
        checkParameterNull(collectionName, COLLECTION_NAME);
        return getCollectionProvider(collectionName).getCollectionLegend(renderingRule);
    }

    @Override
    public int getPrjCoordSysEPSGCode(String collectionName) {
        checkParameterNull(collectionName, COLLECTION_NAME);
        // Returns the collection's projection as an EPSG code number.
        return getCollectionProvider(collectionName).getPrjCoordSys();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        UGCImageServiceProvider that = (UGCImageServiceProvider) o;
        // Two providers are equal when their settings are equal; hashCode uses the same field,
        // which keeps the two consistent.
        return Objects.equals(providerSetting, that.providerSetting);
    }

    @Override
    public int hashCode() {
        return Objects.hash(providerSetting);
    }
}
