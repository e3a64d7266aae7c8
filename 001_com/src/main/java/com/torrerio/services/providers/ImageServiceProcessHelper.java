/*
 * Runs workflow models for an image service: tile cache generation, mosaic statistics, and pyramid
 * building or rebuilding. When the class loads, it copies the model XML files from the classpath
 * into a temp "models" folder, registers that folder with the workflow factory, and starts one
 * dispatcher thread. submitTileTask checks its inputs, skips caches that already hold every
 * requested level, may make per-task copies of the workspace and udbx datasource, fills in the
 * tile model's inputs and queues a TileTask. Every QUEUE_CHECK_RATE ms the dispatcher hands the
 * queue head to a thread pool, but only if its parallel count fits the CPU budget. Statistics and
 * pyramid jobs skip the queue and go straight to the pool, while runStatisticsModel runs in the
 * caller's thread.
 */
package com.torrerio.services.providers;

import com.mongodb.MongoClient;
import com.mongodb.MongoTimeoutException;
import com.mongodb.ServerAddress;
import com.mongodb.client.MongoCollection;
import com.mongodb.client.MongoCursor;
import com.torrerio.data.Datasource;
import com.torrerio.data.DatasourceConnectionInfo;
import com.torrerio.data.EngineType;
import com.torrerio.data.Workspace;
import com.torrerio.data.WorkspaceType;
import com.torrerio.services.components.ImagePyramidOptions;
import com.torrerio.services.components.TileFormat;
import com.torrerio.services.components.TileSchema;
import com.torrerio.services.components.TileSize;
import com.torrerio.services.components.TileStoreConnectInfo;
import com.torrerio.services.components.TilingTaskSetting;
import com.torrerio.services.components.commontypes.LODInfo;
import com.torrerio.services.components.commontypes.Rectangle2D;
import com.torrerio.services.resource.ImageServiceResource;
import com.torrerio.services.restjsr.util.ImageServiceRestUtil;
import com.torrerio.services.util.LODUtils;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.UUID;
import com.torrerio.sps.core.Name;
import com.torrerio.sps.core.NameImpl;
import com.torrerio.sps.core.exeptions.ExecutionInterruptedException;
import com.torrerio.sps.core.parameters.IInput;
import com.torrerio.sps.core.parameters.IParameters;
import com.torrerio.sps.core.parameters.ISingleOutput;
import com.torrerio.sps.core.parameters.ParameterValueBuilder;
import com.torrerio.sps.core.workflow.IProcess;
import com.torrerio.sps.processes.WorkflowProcessFactory;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;
import java.util.stream.IntStream;
import java.util.stream.Stream;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;
import org.bson.Document;
import org.slf4j.cal10n.LocLogger;

/**
 * Static-only helper; the private constructor stops instances, and all state lives in static
 * fields shared by every caller and by the dispatcher thread.
 */
public class ImageServiceProcessHelper {

    private ImageServiceProcessHelper() {
    }

    /**
     * Supplies localized message text for the logger and for the folder-search error in
     * submitTileTask.
     */
    private static final ResourceManager resourceManager = new ResourceManager(
            ImageServiceResource.class);
    private static final LocLogger logger = LogUtil.getLocLogger(
            InnerUGCImageServiceProvider.class,
            resourceManager);

    /**
     * Web Mercator levels of detail from 0 to 23. submitTileTask uses each requested level number
     * directly as a list index to pick that level's scale.
     */
    private static final List<LODInfo> webMercatorLods = LODUtils.getWebMercatorLODs(0,
            23);

    /**
     * Bounded FIFO holding at most 1024 pending tile tasks. submitTileTask uses offer, so a full
     * queue rejects the task instead of blocking the caller.
     */
    private static LinkedBlockingQueue<TileTask> tileTaskQueue = new LinkedBlockingQueue<>(1024);

    /**
     * Builds IProcess instances from the model XML files in the directory registered in the static
     * block.
     */
    private static WorkflowProcessFactory processFactory = new WorkflowProcessFactory();

    /**
     * Its single thread runs the endless dispatcher loop started in the static block and does
     * nothing else.
     */
    private static ExecutorService dispatchExecutor = Executors.newSingleThreadExecutor();

    /**
     * Cached pool with no thread limit. It runs dispatched tile tasks and the statistics and
     * pyramid jobs, which start at once with no budget check.
     */
    private static ExecutorService taskExecutor = Executors.newCachedThreadPool();

    /**
     * Model names double as the XML file names, both under resource/models on the classpath and in
     * modelsDirectory.
     */
    private static final String MODEL_TILE = "model-tile";
    private static final String MODEL_STATISTICS = "model-statistics";
    private static final String MODEL_BUILDPYRAMID_MULTIPROCESS = "model-buildpyramidmultiprocess";
    private static final String MODEL_REBUILDPYRAMID_MULTIPROCESS = "model-rebuildpyramidmultiprocess";
    private static final String MODEL_BUILDSTATS_MULTIPROCESS = "model-buildstatsmultiprocess";
    private static final String MODEL_MOSAICSTATISTIC = "model-mosaicstatistic";

    private static final String MODELS_FOLDER_NAME = "models";

    /**
     * Input identifiers of the tile model, used both to set values through ParameterValueBuilder
     * and to read them back for logging.
     */
    private static final String LOCAL_SCI_MAP_NAME = "buildlocalscifile-mapName";
    private static final String LOCAL_SCI_CACHE_NAME = "buildlocalscifile-cacheName";
    private static final String LOCAL_SCI_STORAGE_TYPE = "buildlocalscifile-storageType";
    private static final String LOCAL_SCI_TILE_STORAGE_CONNECTION = "buildlocalscifile-tileStorageConnection";
    private static final String LOCAL_SCI_TILE_FORMAT = "buildlocalscifile-tileFormat";
    private static final String LOCAL_SCI_TILE_SIZE = "buildlocalscifile-tileSize";
    private static final String LOCAL_SCI_TRANSPARENT = "buildlocalscifile-transparent";
    private static final String LOCAL_SCI_WORKSPACE_FILE = "buildlocalscifile-worksapcefile";
    private static final String LOCAL_SCI_SCALES = "buildlocalscifile-scales";
    private static final String LOCAL_SCI_CAPTIONS = "buildlocalscifile-captions";
    private static final String LOCAL_SCI_OUTPUT_FOLDER = "buildlocalscifile-outputFolder";
    private static final String LOCAL_SCI_INDEX_BOUNDS = "buildlocalscifile-indexBounds";
    private static final String SCI_LIST_TASKS_FOLDER = "buildscilist-tasksFolder";
    private static final String CACHE_MULTIPROCESS_CPU_PERCENTAGE = "buildcachemultiprocess-cpuPercentage";

    /**
     * Dataset connection input shared by the statistics, mosaic-statistics and both pyramid
     * models.
     */
    private static final String OPEN_DATASET_MOSAIC_DATA_CONN_INFO = "opendatasetmosaic-dataConnInfo";

    /**
     * Build and rebuild pyramid models use separate key sets for the same three settings: resample
     * type, compression and process count.
     */
    public static final String BUILDPYRAMID_MULTIPROCESS_RESAMPLETYPE = "mosaicbuildpyramidmultiprocess-resampleType";
    public static final String BUILDPYRAMID_MULTIPROCESS_COMPRESSTYPE = "mosaicbuildpyramidmultiprocess-compressType";
    public static final String BUILDPYRAMID_MULTIPROCESS_PROCESSCOUNT = "mosaicbuildpyramidmultiprocess-processCount";
    public static final String REBUILDPYRAMID_MULTIPROCESS_RESAMPLETYPE = "mosaicrebuildpyramidmultiprocess-resampleType";
    public static final String REBUILDPYRAMID_MULTIPROCESS_COMPRESSTYPE = "mosaicrebuildpyramidmultiprocess-compressType";
    public static final String REBUILDPYRAMID_MULTIPROCESS_PROCESSCOUNT = "mosaicrebuildpyramidmultiprocess-processCount";

    private static final String tempDir = System.getProperty("java.io.tmpdir");

    /**
     * Models are written to <java.io.tmpdir>/models, so the copies persist across restarts on the
     * same machine.
     */
    private static final Path modelsDirectory = Paths.get(tempDir, MODELS_FOLDER_NAME);

    /**
     * Sum of the parallelCount of tile tasks now running. TileTask.run adds to it before execution
     * and subtracts in finally; the dispatcher reads it to decide whether the queue head may
     * start.
     */
    private static AtomicInteger activeParallelCount = new AtomicInteger(0);

    /**
     * Cache names that are queued or running. submitTileTask rejects a name already present, and
     * TileTask.run removes it when the task ends, whatever the outcome.
     */
    private static CopyOnWriteArrayList<String> queuedCollections = new CopyOnWriteArrayList<>();

    /**
     * Half the available processors, using integer division: 8 cores give 4 and 1 core gives 0.
     * Caps both a single task's parallel count and the combined count of running tasks.
     */
    private static final int maxParallelCount = Runtime.getRuntime().availableProcessors() / 2;

    static {
        // createDirectory makes only the last path element; a failure is logged and loading goes
        // on, so the copies below may fail and be logged too.
        if (!Files.exists(modelsDirectory)) {
            try {
                Files.createDirectory(modelsDirectory);
            } catch (IOException e) {
                logger.error("create temp models directory failed.", e);
            }
        }
        copyModelResource(MODEL_TILE);
        copyModelResource(MODEL_STATISTICS);
        copyModelResource(MODEL_BUILDPYRAMID_MULTIPROCESS);
        copyModelResource(MODEL_REBUILDPYRAMID_MULTIPROCESS);
        copyModelResource(MODEL_MOSAICSTATISTIC);
        copyModelResource(MODEL_BUILDSTATS_MULTIPROCESS);
        // Registration comes after the copies so the factory finds the model files when it scans
        // the folder.
        processFactory.registerDirectory(modelsDirectory.toFile());

        // Dispatcher loop, running for the life of the JVM on the single-thread executor.
        dispatchExecutor.execute(() -> {
            while (true) {
                if (!tileTaskQueue.isEmpty()) {
                    // peek leaves the task queued while it waits for budget, which keeps FIFO
                    // order: a large head blocks smaller tasks behind it. Example: max 4, active
                    // 3, head needs 2, so 3+2=5 exceeds 4 and the head waits.
                    TileTask task = tileTaskQueue.peek();
                    // 活动任务 + 当前任务 > 最大阈值，则等待，知道CPU负载降低
                    if (task.parallelCount + activeParallelCount.get() <= maxParallelCount) {
                        logger.info("collection: {} tileTask start.", task.collectionName);
                        // Within this class only this thread removes from the queue, so poll
                        // returns the same task that was just peeked.
                        taskExecutor.execute(Objects.requireNonNull(tileTaskQueue.poll()));
                    }
                }
                try {
                    // Waits 15000 ms between checks, so at most one tile task starts per interval
                    // even when the budget would allow more.
                    Thread.sleep(ImageServiceProcessHelper.QUEUE_CHECK_RATE);
                } catch (InterruptedException e) {
                    logger.error(e.getMessage());
                    // Restores the thread's interrupt status after logging; the while condition
                    // does not check it, so the loop continues.
                    Thread.currentThread().interrupt();
                }
            }
        });
    }

    /**
     * Copies a model only when its file is missing, so an existing file in the temp folder is kept
     * as it is. A resource missing from the classpath is skipped without a log entry.
     */
    private static void copyModelResource(String modelName) {
        Path path = Paths.get(modelsDirectory.toString(), modelName + ".xml");
        if (!Files.exists(path)) {
            try (InputStream resourceAsStream = ImageServiceProcessHelper.class.getClassLoader()
                    .getResourceAsStream("resource/models/" + modelName + ".xml")) {
                if (resourceAsStream != null) {
                    Files.copy(resourceAsStream, path, StandardCopyOption.REPLACE_EXISTING);
                }
            } catch (IOException e) {
                logger.error("copy inputstream to file failed.", e);
            }
        }
    }


    /**
     * 构建缓存任务
     */
    static void submitTileTask(String serviceName,
                               String cacheName,
                               String outputFolder,
                               TileSchema tileSchema,
                               TilingTaskSetting taskSetting,
                               TileStoreConnectInfo tileStoreConnectInfo,
                               int mapIndex,
                               String resolutionType,
                               DatasourceConnectionInfo datasourcesConnInfo) {
        // Returns without queuing when the cache name is already queued or running, levels are
        // reversed, every level already exists, Mongo times out, the folder search fails,
        // workspace or datasource setup fails, or the model cannot be created. Only a rejected
        // offer and the skip cases log a warning.
        if (queuedCollections.contains(cacheName)) {
            String warnInfo = "current tile task queue has already contains {}";
            logger.warn(warnInfo, cacheName);
            return;
        }
        // Equal start and end levels are allowed and produce a single-level task.
        if (taskSetting.getEndLevel() < taskSetting.getStartLevel()) {
            String warnInfo = "start level must less or equal than end level.";
            logger.warn(warnInfo);
            return;
        }
        // Caps the requested count at the budget, for example 6 becomes 4 when maxParallelCount is
        // 4; requests at or below the cap are kept.
        int finalParallelCount = taskSetting.getParallelTaskCount();
        if (finalParallelCount > maxParallelCount) {
            String warnInfo = "parallel count reach threshold value: {}";
            logger.warn(warnInfo, maxParallelCount);
            finalParallelCount = maxParallelCount;
        }
        // A missing schema becomes JPG with 256 tiles, and the same defaults apply below to a null
        // format or size.
        if (tileSchema == null) {
            tileSchema = new TileSchema();
            tileSchema.setTileFormat(TileFormat.JPG);
            tileSchema.setTileSize(TileSize.SIZE256);
        }
        // Builds the format and size prefix used to name cache folders, for example PNG at 256
        // gives "P_256". Adding "_" + resolutionType later gives the level folders' parent name. A
        // format other than the three listed adds nothing before the underscore.
        StringBuilder collectionNameBuilder = new StringBuilder();
        if (tileSchema.getTileFormat() == null) {
            collectionNameBuilder.append("J");
        } else {
            switch (tileSchema.getTileFormat()) {
                case WEBP:
                    collectionNameBuilder.append("WP");
                    break;
                case PNG:
                    collectionNameBuilder.append("P");
                    break;
                case JPG:
                    collectionNameBuilder.append("J");
                    break;
                default:
                    break;
            }
        }
        collectionNameBuilder.append("_");
        if (tileSchema.getTileSize() == null) {
            collectionNameBuilder.append("256");
        } else {
            collectionNameBuilder.append(tileSchema.getTileSize().getValue());
        }
        // A missing store info, or one with no cache type, falls back to ORIGINAL, which takes the
        // file-system branch below.
        if (tileStoreConnectInfo == null) {
            tileStoreConnectInfo = new TileStoreConnectInfo();
            tileStoreConnectInfo.setCacheType(TileStoreConnectInfo.CacheType.ORIGINAL);
        }
        if (tileStoreConnectInfo.getCacheType() == null) {
            tileStoreConnectInfo.setCacheType(TileStoreConnectInfo.CacheType.ORIGINAL);
        }
        // Inclusive range of levels: start 3 and end 5 give [3, 4, 5]. Both the completeness
        // checks and the model's scales and captions use this list.
        List<Integer> indexList = IntStream.range(taskSetting.getStartLevel(),
                        taskSetting.getEndLevel() + 1)
                .boxed().collect(Collectors.toList());
        String storageInfoString = "";
        // The cache lives at outputFolder/serviceName/cacheName. The map name
        // serviceName_cacheName is the key both for Mongo metadata and for copying the map into a
        // temp workspace.
        Path collectionPath = Paths.get(outputFolder, serviceName, cacheName);
        String finalMapName = serviceName + "_" + cacheName;
        if (TileStoreConnectInfo.CacheType.MONGODB.equals(tileStoreConnectInfo.getCacheType())) {
            // The server must be "host:port". Without a colon, reading ipAndPort[1] throws
            // ArrayIndexOutOfBoundsException to the caller, and a non-numeric port throws
            // NumberFormatException.
            String[] ipAndPort = tileStoreConnectInfo.getServer().split(":");
            String database = tileStoreConnectInfo.getDatabase();
            try (MongoClient mongoClient = new MongoClient(
                    new ServerAddress(ipAndPort[0], Integer.parseInt(ipAndPort[1])))) {
                MongoCollection<Document> metadatas = mongoClient.getDatabase(database)
                        .getCollection("metadatas");
                Document document = new Document();
                document.put("mapName", finalMapName);
                // Only the first metadata document for this map is checked, and only its number of
                // scale denominators is compared with the number of requested levels. For example,
                // 3 stored for levels 3–5 counts as complete and nothing is queued.
                MongoCursor<Document> iterator = metadatas.find(document).iterator();
                if (iterator.hasNext()) {
                    Document firstDocument = iterator.next();
                    ArrayList<Double> scaleDenominators = (ArrayList<Double>) firstDocument.get("scaleDenominators");
                    if (scaleDenominators.size() == indexList.size()) {
                        return;
                    }
                }
            } catch (MongoTimeoutException e) {
                String errorMessage = "mongo timeout, server: {}, port: {}, database: {}";
                logger.error(errorMessage, ipAndPort[0], ipAndPort[1], database);
                return;
            }
            // Mongo credentials and location are passed to the model as one option string. The log
            // call further down masks the password part.
            storageInfoString = String.format(
                    "--userName=%s --password=%s --database=%s --server=%s",
                    tileStoreConnectInfo.getUser(),
                    tileStoreConnectInfo.getPassword(), tileStoreConnectInfo.getDatabase(),
                    tileStoreConnectInfo.getServer());
        } else {
            // Counts level folders up to two levels below the cache folder whose name is a
            // requested level number and whose parent is named prefix_resolutionType. For example,
            // J_256_R/3 and J_256_R/4 for levels 3–4 give 2 = 2, so the task is skipped. If the
            // cache folder does not exist, the task goes ahead.
            if (Files.exists(collectionPath)) {
                try (Stream<Path> walk = Files.find(collectionPath, 2, (path, pathAttr) ->
                        pathAttr.isDirectory()
                                && NumberUtils.isCreatable(path.getFileName().toString())
                                && indexList.contains(Integer.parseInt(path.getFileName().toString()))
                                && path.getParent().getFileName().toString()
                                .equals(collectionNameBuilder.toString() + "_" + resolutionType)
                )
                ) {
                    if (walk.count() == indexList.size()) {
                        return;
                    }
                } catch (IOException e) {
                    logger.error(resourceManager.getMessage(ImageServiceResource.FIND_FOLDERFILES_FAIL,
                            outputFolder), e);
                    return;
                }
            }
        }
        // Defaults to the shared workspace path; only the UDBX branch replaces it with a per-task
        // copy.
        String workspaceFile = ImageServiceWorkspaceFactory.getInstance().getConnectionInfo()
                .getServer();
        String datasourceServer = datasourcesConnInfo.getServer();
        // For a UDBX engine, makes a workspace and datasource file named with a fresh uuid for
        // this task. TileTask.run deletes them once the task finishes.
        if (datasourcesConnInfo.getEngineType().equals(EngineType.UDBX)) {
            String uuid = UUID.uuid();
            Workspace tempWorkspace = new Workspace();
            com.torrerio.data.WorkspaceConnectionInfo info = new com.torrerio.data.WorkspaceConnectionInfo();
            // Path of the per-task workspace: everything before ".smwu", then "_" + uuid +
            // ".smwu", for example ws.smwu becomes ws_<uuid>.smwu. If ".smwu" is absent, indexOf
            // returns -1 and substring throws.
            Path userWorkspacePath = Paths.get(
                    workspaceFile.substring(0, workspaceFile.indexOf(".smwu")) + "_" + uuid
                            + ".smwu");
            info.setType(WorkspaceType.SMWU);
            info.setServer(userWorkspacePath.toString());
            if (!tempWorkspace.create(info)) {
                return;
            }
            workspaceFile = userWorkspacePath.toString();
            if (datasourceServer.endsWith(".udbx")) {
                DatasourceConnectionInfo userDatasourceInfo = new DatasourceConnectionInfo();
                // Clones the connection info through an XML round trip, so changing the server
                // below leaves the caller's object unchanged.
                userDatasourceInfo.fromXML(datasourcesConnInfo.toXML());
                Path userDatasourcePath = Paths.get(
                        datasourceServer.substring(0, datasourceServer.indexOf(".udbx")) + "_"
                                + uuid + ".udbx");
                try {
                    Files.copy(Paths.get(datasourceServer), userDatasourcePath,
                            StandardCopyOption.REPLACE_EXISTING);
                } catch (IOException e) {
                    logger.error("copy datasource file failed.");
                    return;
                }
                // From here the model and TileTask use the copied .udbx file, and TileTask.run
                // deletes it after execution.
                datasourceServer = userDatasourcePath.toString();
                userDatasourceInfo.setServer(datasourceServer);
                Datasource atomDatasource = new Datasource(userDatasourceInfo.getEngineType());
                atomDatasource.open(userDatasourceInfo);
                if (!tempWorkspace.getDatasources().add(atomDatasource)) {
                    return;
                }
                // Copies the target map's XML from the shared workspace, so the temp workspace
                // holds the map the model renders along with the datasource it reads.
                tempWorkspace.getMaps()
                        .add(finalMapName,
                                ImageServiceWorkspaceFactory.getInstance().getMaps().getMapXML(finalMapName));
                // Saved and closed before queuing, so the model later opens the workspace from
                // disk.
                tempWorkspace.save();
                tempWorkspace.close();
            } else {
                logger.warn("datasource is not a valid udbx file.");
                return;
            }

        }
        // Share of CPU for the model: parallel × 100 / (max × 2). With max 4: parallel 2 gives 25,
        // and parallel 4 gives 50. Because of the cap above the result never exceeds 50, and with
        // a budget of 0 the fixed value is 50.
        int cpuPercentage = maxParallelCount > 0
                ? finalParallelCount * 100 / (maxParallelCount * 2) : 50;
        // A zero result, for example from a parallel count of 0, is replaced by 50.
        if (!(cpuPercentage > 0 && cpuPercentage <= 100)) {
            cpuPercentage = 50;
        }
        // Bounds are passed to the model as "left,bottom,right,top".
        Rectangle2D indexBoundRect = ImageServiceRestUtil.getGlobalBounds(mapIndex);
        String indexBounds = indexBoundRect.getLeft() + "," + indexBoundRect.getBottom() +
                "," + indexBoundRect.getRight() + "," + indexBoundRect.getTop();

        // Each submission creates its own process instance; its inputs are bound now and it runs
        // later on the pool thread.
        Name modelName = new NameImpl(MODELS_FOLDER_NAME, MODEL_TILE);
        IProcess process = processFactory.createProcess(modelName);
        if (process == null) {
            String warnInfo = "process: {} is null";
            logger.warn(warnInfo, modelName.getName());
            return;
        }
        ParameterValueBuilder builder = new ParameterValueBuilder(process);
        builder.setValue(LOCAL_SCI_MAP_NAME, finalMapName, true)
                .setValue(LOCAL_SCI_CACHE_NAME, cacheName, true)
                .setValue(LOCAL_SCI_WORKSPACE_FILE, workspaceFile, true)
                .setValue(LOCAL_SCI_STORAGE_TYPE, tileStoreConnectInfo.getCacheType().getName(), true)
                .setValue(LOCAL_SCI_TILE_STORAGE_CONNECTION, storageInfoString, true)
                .setValue(LOCAL_SCI_TILE_FORMAT,
                        tileSchema.getTileFormat() == null ? TileFormat.JPG.name()
                                : tileSchema.getTileFormat().name(), true)
                .setValue(LOCAL_SCI_TILE_SIZE, tileSchema.getTileSize() == null ? TileSize.SIZE256.name()
                        : tileSchema.getTileSize().name(), true)
                .setValue(LOCAL_SCI_TRANSPARENT, tileSchema.isTransparent(), true)
                .setValue(LOCAL_SCI_SCALES,
                        indexList.stream().map(index -> webMercatorLods.get(index).scale).toArray(),
                        true)
                .setValue(LOCAL_SCI_CAPTIONS, indexList.toArray(), true)
                .setValue(LOCAL_SCI_OUTPUT_FOLDER, collectionPath.getParent().toString(), true)
                .setValue(LOCAL_SCI_INDEX_BOUNDS, indexBounds, true)
                .setValue(SCI_LIST_TASKS_FOLDER,
                        Paths.get(collectionPath.toString(), "tasks",
                                collectionNameBuilder.toString() + "_" + resolutionType)
                                .toString(), true)
                .setValue(CACHE_MULTIPROCESS_CPU_PERCENTAGE, cpuPercentage, true);
        // The log reads values back from the process's inputs, so it shows what the model actually
        // received rather than the local variables.
        IParameters parameters = process.getParameters();
        String outputParameter = "Process Config: mapName: {}, cacheName: {}, workspacefile: {}, cacheType: {}, storageConnInfo: {}, tileFormat: {}, tileSize: {}, transparent: {}, scales: {}, captions: {}, outputfolder: {}, indexbounds: {}, tasksfolder: {}, cpuPercentage: {}";
        logger.info(outputParameter,
                parameters.getInput(LOCAL_SCI_MAP_NAME).getValue(),
                parameters.getInput(LOCAL_SCI_CACHE_NAME).getValue(),
                parameters.getInput(LOCAL_SCI_WORKSPACE_FILE).getValue(),
                parameters.getInput(LOCAL_SCI_STORAGE_TYPE).getValue(),
                // keep the storage password out of the log
                String.valueOf(parameters.getInput(LOCAL_SCI_TILE_STORAGE_CONNECTION).getValue())
                        .replaceAll("--password=\\S*", "--password=***"),
                parameters.getInput(LOCAL_SCI_TILE_FORMAT).getValue(),
                parameters.getInput(LOCAL_SCI_TILE_SIZE).getValue(),
                parameters.getInput(LOCAL_SCI_TRANSPARENT).getValue(),
                parameters.getInput(LOCAL_SCI_SCALES).getValue(),
                parameters.getInput(LOCAL_SCI_CAPTIONS).getValue(),
                parameters.getInput(LOCAL_SCI_OUTPUT_FOLDER).getValue(),
                parameters.getInput(LOCAL_SCI_INDEX_BOUNDS).getValue(),
                parameters.getInput(SCI_LIST_TASKS_FOLDER).getValue(),
                parameters.getInput(CACHE_MULTIPROCESS_CPU_PERCENTAGE).getValue()
        );
        // offer does not block. The cache name is marked as queued only if the offer succeeds, so
        // a rejected name can be submitted again right away.
        if (!tileTaskQueue.offer(
                new TileTask(cacheName, finalParallelCount, process, workspaceFile, datasourceServer))) {
            logger.warn("queue is full. please run tile task again. collectionName: {}.", cacheName);
        } else {
            queuedCollections.add(cacheName);
        }
    }

    /**
     * Starts the mosaic statistics model on the pool at once, without the queue or the CPU budget,
     * and returns before it finishes. A false result or an interruption is only logged.
     */
    public static void executeComputeStatsTask(String datasetConnectionInfo) {
        Name modelName = new NameImpl(MODELS_FOLDER_NAME, MODEL_BUILDSTATS_MULTIPROCESS);
        IProcess process = processFactory.createProcess(modelName);
        if (process == null) {
            String warnInfo = "process: {} is null";
            logger.warn(warnInfo, modelName.getName());
            return;
        }
        ParameterValueBuilder builder = new ParameterValueBuilder(process);
        builder.setValue(OPEN_DATASET_MOSAIC_DATA_CONN_INFO, datasetConnectionInfo, true);
        IParameters parameters = process.getParameters();
        String outputParameterInfo =
                "Build mosaic statistics process Config: DatasetConnectionInfo: {}.";
        logger.info(outputParameterInfo,
                parameters.getInput(OPEN_DATASET_MOSAIC_DATA_CONN_INFO).getValue());
        taskExecutor.execute(() -> {
            try {
                if (!process.execute()) {
                    String outputString = "Dataset connection info: {} build mosaic statistics failed.";
                    logger.warn(outputString, datasetConnectionInfo);
                }
            } catch (ExecutionInterruptedException e) {
                logger.error("execute mosaic statistics model failed.", e);
            }
        });
    }

    public static void executeBuildPyramidTask(String datasetConnectionInfo,
                                               ImagePyramidOptions pyramidOptions) {
        // skipExistPyramid selects the build model; otherwise the rebuild model runs. Both take
        // the same dataset connection and options, only under different input keys, and both run
        // on the pool without waiting.
        if (pyramidOptions.isSkipExistPyramid()) {
            Name modelName =
                    new NameImpl(MODELS_FOLDER_NAME, MODEL_BUILDPYRAMID_MULTIPROCESS);
            IProcess process = processFactory.createProcess(modelName);
            if (process == null) {
                String warnInfo = "process: {} is null";
                logger.warn(warnInfo, modelName.getName());
                return;
            }
            ParameterValueBuilder builder = new ParameterValueBuilder(process);
            builder.setValue(OPEN_DATASET_MOSAIC_DATA_CONN_INFO, datasetConnectionInfo,
                            true)
                    .setValue(BUILDPYRAMID_MULTIPROCESS_RESAMPLETYPE,
                            pyramidOptions.getPyramidResamplingTech().name(), true)
                    .setValue(BUILDPYRAMID_MULTIPROCESS_COMPRESSTYPE,
                            pyramidOptions.getPyramidCompression().name(), true)
                    .setValue(BUILDPYRAMID_MULTIPROCESS_PROCESSCOUNT,
                            pyramidOptions.getTaskCount(), true);
            IParameters parameters = process.getParameters();
            String outputParameterInfo =
                    "Process Config: ResampleType: {}, CompressType: {}, ProcessCount: {}.";
            logger.info(outputParameterInfo,
                    parameters.getInput(BUILDPYRAMID_MULTIPROCESS_RESAMPLETYPE).getValue(),
                    parameters.getInput(BUILDPYRAMID_MULTIPROCESS_COMPRESSTYPE).getValue(),
                    parameters.getInput(BUILDPYRAMID_MULTIPROCESS_PROCESSCOUNT).getValue()
            );
            taskExecutor.execute(() -> {
                try {
                    if (!process.execute()) {
                        String outputString = "Dataset connection info: {} build pyramid failed.";
                        logger.warn(outputString, datasetConnectionInfo);
                    }
                } catch (ExecutionInterruptedException e) {
                    logger.error("execute build pyramid model failed.", e);
                }
            });
        } else {
            Name modelName =
                    new NameImpl(MODELS_FOLDER_NAME, MODEL_REBUILDPYRAMID_MULTIPROCESS);
            IProcess process = processFactory.createProcess(modelName);
            if (process == null) {
                String warnInfo = "process: {} is null";
                logger.warn(warnInfo, modelName.getName());
                return;
            }
            ParameterValueBuilder builder = new ParameterValueBuilder(process);
            builder.setValue(OPEN_DATASET_MOSAIC_DATA_CONN_INFO, datasetConnectionInfo,
                            true)
                    .setValue(REBUILDPYRAMID_MULTIPROCESS_RESAMPLETYPE,
                            pyramidOptions.getPyramidResamplingTech().name(), true)
                    .setValue(REBUILDPYRAMID_MULTIPROCESS_COMPRESSTYPE,
                            pyramidOptions.getPyramidCompression().name(), true)
                    .setValue(REBUILDPYRAMID_MULTIPROCESS_PROCESSCOUNT,
                            pyramidOptions.getTaskCount(), true);
            IParameters parameters = process.getParameters();
            String outputParameterInfo =
                    "Rebuild pyramid process config: resampleType: {}, compressType: {}, processCount: {}.";
            logger.info(outputParameterInfo,
                    parameters.getInput(REBUILDPYRAMID_MULTIPROCESS_RESAMPLETYPE).getValue(),
                    parameters.getInput(REBUILDPYRAMID_MULTIPROCESS_COMPRESSTYPE).getValue(),
                    parameters.getInput(REBUILDPYRAMID_MULTIPROCESS_PROCESSCOUNT).getValue()
            );
            // Runs without the CPU budget, like the build branch, and the method returns before
            // the rebuild ends.
            taskExecutor.execute(() -> {
                try {
                    if (!process.execute()) {
                        String outputString = "Dataset connection info: {} rebuild pyramid failed.";
                        logger.warn(outputString, datasetConnectionInfo);
                    }
                } catch (ExecutionInterruptedException e) {
                    logger.error("execute rebuild pyramid model failed.", e);
                }
            });
        }
    }


    /**
     * Sleep interval of the dispatcher loop in milliseconds, which also sets the minimum gap
     * between tile task starts.
     */
    public static final int QUEUE_CHECK_RATE = 15000;


    /**
     * Queued unit of tile work. It carries its parallel count for the budget and the file paths
     * needed for cleanup once its process ends.
     */
    static class TileTask implements Runnable {

        private String collectionName;

        private int parallelCount;

        private IProcess process;

        private String workspaceFile;

        private String datasourceServer;

        public TileTask(String collectionName, int parallelCount, IProcess process,
                        String worksapceFile, String datasourceServer) {
            this.collectionName = collectionName;
            this.parallelCount = parallelCount;
            this.process = process;
            this.workspaceFile = worksapceFile;
            this.datasourceServer = datasourceServer;
        }

        @Override
        public void run() {
            try {
                // The budget is raised inside run, on the pool thread, so the dispatcher's next
                // check already counts this task.
                activeParallelCount.addAndGet(parallelCount);
                process.execute();
            } catch (ExecutionInterruptedException e) {
                logger.error("process tile task execute failed.", e);
            } finally {
                // The finally block always releases the budget and the cache name, so a failed or
                // interrupted task does not block later tasks or a resubmission.
                activeParallelCount.addAndGet(-parallelCount);
                queuedCollections.remove(collectionName);
                String currentWorkspace = ImageServiceWorkspaceFactory.getInstance()
                        .getConnectionInfo().getServer();
                // Deletes files only when the task's workspace differs from the shared one, which
                // happens for the per-task UDBX copies. Otherwise workspaceFile equals the shared
                // path and nothing is deleted.
                if (!currentWorkspace.equals(workspaceFile)) {
                    try {
                        Files.deleteIfExists(Paths.get(workspaceFile));
                        Files.deleteIfExists(Paths.get(datasourceServer));
                    } catch (IOException e) {
                        logger.error("delete temp file: {}, {} failed.", workspaceFile,
                                datasourceServer);
                    }
                }
            }
        }
    }

    /**
     * Runs the statistics model in the caller's thread and returns the first output as a string.
     * It returns null for empty input, a missing model or input, a false result, or an
     * interruption.
     */
    static String runStatisticsModel(String datasetConnectionInfo) {
        if (StringUtils.isEmpty(datasetConnectionInfo)) {
            return null;
        }
        Name modelName = new NameImpl(MODELS_FOLDER_NAME, MODEL_STATISTICS);
        IProcess process = processFactory.createProcess(modelName);
        if (process == null) {
            String warnInfo = "process: {} is null";
            logger.warn(warnInfo, modelName.getName());
            return null;
        }
        ParameterValueBuilder builder = new ParameterValueBuilder(process);
        builder.setValue(OPEN_DATASET_MOSAIC_DATA_CONN_INFO, datasetConnectionInfo, true);
        IInput connInfoParameter = process.getParameters()
                .getInput(OPEN_DATASET_MOSAIC_DATA_CONN_INFO);
        if (connInfoParameter == null) {
            logger.error("process statistics input is null.");
            return null;
        }
        String outputParameter = "Process Config: dataConnInfo: {}";
        logger.info(outputParameter, connInfoParameter.getValue());
        try {
            if (process.execute()) {
                // The first output is expected to be a single value; any other output type makes
                // this cast throw ClassCastException.
                ISingleOutput output = (ISingleOutput) process.getOutputs().get(0);
                return output.getValue().toString();
            }
        } catch (ExecutionInterruptedException e) {
            logger.error("process statistics execute failed.", e);
        }
        return null;
    }

}
