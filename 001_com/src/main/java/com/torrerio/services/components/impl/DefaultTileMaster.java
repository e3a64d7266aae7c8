/*
 * Coordinates tile-building jobs across a set of worker clients and keeps their configs and
 * progress on disk. A JobInfo passed to addJob is resolved and preprocessed into a JobBuildConfig,
 * and createAndStartJob then builds a JobRunner, registers it under both its TileJob and its job
 * id, gives it the online workers and starts it. Workers move between an online map and an offline
 * map under stateLock, driven by connection callbacks, workerQuit and removeTileWorker. The nested
 * StateSaver writes each job's config and state as XML files listed in an index file.
 * setComponentContext applies the configured factories and then calls loadJobs, which turns those
 * files back into running or completed jobs.
 */
package com.torrerio.services.components.impl;

import com.torrerio.services.components.ComponentContext;
import com.torrerio.services.components.ComponentContextAware;
import com.torrerio.services.components.JobDataDeploy;
import com.torrerio.services.components.JobInfoPREProcessor;
import com.torrerio.services.components.JobRunner;
import com.torrerio.services.components.JobRunnerFactory;
import com.torrerio.services.components.JobRunnerListener;
import com.torrerio.services.components.TileMaster;
import com.torrerio.services.components.TileMasterConfig;
import com.torrerio.services.components.TileWorkerClient;
import com.torrerio.services.components.commontypes.BlankRegion;
import com.torrerio.services.components.commontypes.BlankTileInfo;
import com.torrerio.services.components.commontypes.BuildState;
import com.torrerio.services.components.commontypes.Geometry;
import com.torrerio.services.components.commontypes.JobBuildConfig;
import com.torrerio.services.components.commontypes.JobExecutingState;
import com.torrerio.services.components.commontypes.JobInfo;
import com.torrerio.services.components.commontypes.JobInfoPREProcessorParameter;
import com.torrerio.services.components.commontypes.JobState;
import com.torrerio.services.components.commontypes.MarkType;
import com.torrerio.services.components.commontypes.ScaleBuildConfig;
import com.torrerio.services.components.commontypes.TileJob;
import com.torrerio.services.components.commontypes.TileScaleInfo;
import com.torrerio.services.components.commontypes.TileTaskBuildResult;
import com.torrerio.services.components.commontypes.TileWorkerInfo;
import com.torrerio.services.components.commontypes.TileWorkerState;
import com.torrerio.services.components.spi.Disposable;
import com.torrerio.services.rest.HttpException;
import com.torrerio.services.rest.RestContext;
import com.torrerio.services.tilesource.TileSourceContainer;
import com.torrerio.services.tilesource.TileSourceInfo;
import com.torrerio.services.tilesource.UserDefinedTileSourceInfo;
import com.torrerio.services.util.FinallyCallUtil;
import com.torrerio.services.util.IterableUtil;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.Tool;
import com.torrerio.services.util.XMLTool;
import com.torrerio.services.util.XMLTransformUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.restlet.data.Status;
import org.slf4j.cal10n.LocLogger;
import org.w3c.dom.Document;

public class DefaultTileMaster implements ComponentContextAware, TileMaster {
    /**
     * Shared by all instances; supplies the localized log messages and the not-found message
     * thrown by getWorkerState.
     */
    private static ResourceManager resourceManager = new ResourceManager("com.torrerio.services.components.tileserverresource");
    private static LocLogger logger = LogUtil.getLocLogger(DefaultTileMaster.class, resourceManager);
    private JobInfoPREProcessor preProcessor;
    private JobRunnerFactory runnerFactory;
    /**
     * Workers that can take work, keyed by client id; only these are handed to runners by
     * startJob, createAndStartJob and redeployJobToWorker.
     */
    private ConcurrentHashMap<String, TileWorkerClient> workerClients = new ConcurrentHashMap<>();
    /**
     * Workers that failed to connect or quit; getWorkerStates still reports them, and a reconnect
     * or a new registration moves them out of this map.
     */
    private ConcurrentHashMap<String, TileWorkerClient> offlineWorkerClients = new ConcurrentHashMap<>();
    private TileWorkerClientFactory workerClientFactory;
    /**
     * Indexes the same runners as jobRunners, but keyed by TileJob; listing and redeploy scan it
     * and compare ids, because the key is not the id string.
     */
    private Map<TileJob, JobRunner> jobRunnersByTileJob = new ConcurrentHashMap<>();
    /**
     * Lookup by job id used by every notification and control method; initTileJob fills this map
     * and jobRunnersByTileJob, and deleteJob clears both.
     */
    private ConcurrentHashMap<String, JobRunner> jobRunners = new ConcurrentHashMap<>();
    /**
     * Passed to each runner built by initJobRunner; it stays zero until setComponentContext copies
     * it from TileMasterConfig.
     */
    private long tileCountPerTask;
    private StateSaver stateSaver;
    private JobDataDeploy jobDataDeploy;
    /**
     * Only used to tag the job's cutomParameter in createAndStartJob; analystBlankTile(String)
     * does not read it.
     */
    private boolean analystBlankTile;
    private RestContext restContext;
    private DefaultTileRegionStateManager tileRegionStateManager;
    /**
     * Guards moves between workerClients and offlineWorkerClients, so a client is taken out of one
     * map and put into the other as one step.
     */
    private final Object stateLock = new Object();
    /**
     * Registered on every client in addTileWorker. Each callback moves a client only when it is
     * found in the source map, so a client already dropped by removeTileWorker is not brought
     * back.
     */
    private TileWorkerClient.WorkerConnectionStateListener connectionStateListener = new TileWorkerClient.WorkerConnectionStateListener() {
        @Override
        public void connectException(TileWorkerClient client) {
            synchronized (stateLock) {
                TileWorkerClient removed = workerClients.remove(client.getId());
                if (removed != null) {
                    offlineWorkerClients.put(removed.getId(), removed);
                }
            }
        }

        @Override
        public void reConnect(TileWorkerClient client) {
            synchronized (stateLock) {
                TileWorkerClient removed = offlineWorkerClients.remove(client.getId());
                if (removed != null) {
                    workerClients.put(removed.getId(), removed);
                }
            }
        }
    };

    /**
     * The saver points at the config folder under Tool.getConfigPath(); if that folder cannot
     * receive the index file, setDirectory throws and state saving falls back to NullStateSaver.
     */
    public DefaultTileMaster() {
        try {
            StateSaver rdpStateSaver = new StateSaver();
            rdpStateSaver.setDirectory(new File(Tool.getConfigPath() + "/config"));
            rdpStateSaver.setDefaultTileMaster(this);
            setStateSaver(rdpStateSaver);
        } catch (IOException e) {
            logger.warn("create StaeSaver failed, state of TileJob will not be saved");
            logger.debug("create saver exception.", e);
            this.stateSaver = NullStateSaver.INSTANCE;
        }
        // On failure the field stays null; loadJobs checks for that, and runners then receive a
        // null region manager.
        try {
            tileRegionStateManager = new DefaultTileRegionStateManager();
        } catch (Exception e) {
            logger.warn("create TileRegionStateManager failed, state of DataPreProcess will not be saved");
            logger.debug("create TileRegionStateManager exception.", e);
        }
        // Placeholder until setComponentContext installs the configured factory.
        this.setJobRunnerFactory(new DefaultJobRunnerFactory());
    }

    DefaultTileRegionStateManager getTileRegionStateManager() {
        return tileRegionStateManager;
    }

    /**
     * A null argument fails the instanceof test, so callers may pass clients that were never
     * found.
     */
    private static void disposeAll(Object... objs) {
        for (Object obj : objs) {
            if (obj instanceof Disposable) {
                ((Disposable) obj).dispose();
            }
        }
    }

    @Override
    public void redeployJobToWorker(String jobId, String workerId) {
        // Only online workers get a redeploy; an unknown or offline worker id returns without
        // doing anything.
        TileWorkerClient client = this.workerClients.get(workerId);
        if (client == null) {
            return;
        }
        Set<Entry<TileJob, JobRunner>> entrys = this.jobRunnersByTileJob.entrySet();
        // Every TileJob entry whose id matches is redeployed, not just the first one found.
        for (Entry<TileJob, JobRunner> entry : entrys) {
            if (jobId.equals(entry.getKey().id)) {
                entry.getValue().deployJobToWorker(client);
            }
        }
    }

    /**
     * Replaces any preprocessor already set with a fresh default one bound to this context.
     */
    public void setRestContext(RestContext restContext) {
        this.restContext = restContext;
        DefaultJobInfoPREProcessor processor = createPreProcessor(restContext);
        this.setJobInfoPREProcessor(processor);
    }

    /**
     * Default wiring of the four sub-processors; setComponentContext also uses it when no valid
     * custom class is configured.
     */
    static DefaultJobInfoPREProcessor createPreProcessor(RestContext restContext) {
        DefaultJobInfoPREProcessor processor = new DefaultJobInfoPREProcessor(new MapBuilderImpl(restContext),
                new RealspaceBuilderImpl(restContext),
                new TileStorePreProcessorImpl(new DefaultTileStoreFactory()),
                new MapStatusHashcodePreProcessorImpl());
        processor.setRestContext(restContext);
        return processor;
    }

    @Override
    public boolean addTileWorker(TileWorkerInfo connInfo) {
        // Local workers may leave the address null; a remote worker without one is rejected before
        // anything changes.
        if (!connInfo.local && connInfo.address == null) {
            throw new IllegalArgumentException();
        }
        // A worker that registers again is no longer treated as offline. A client already online
        // under the same id is replaced in the map by the new client, and the old one is
        // disposed. After that, both the listener and the runners are given the new client.
        this.offlineWorkerClients.remove(connInfo.id);
        // A fresh client is built even when the id is already online, and put returns the older
        // client so it can be disposed.
        TileWorkerClient worker = workerClientFactory.newTileWorkerClient(connInfo);
        TileWorkerClient previous = workerClients.put(worker.getId(), worker);
        if (previous != null) {
            disposeAll(previous);
        }
        worker.addListener(connectionStateListener);
        // Only runners whose completed count differs from their total get the new worker; finished
        // jobs, including restored completed ones, are skipped.
        for (JobRunner runner : jobRunners.values()) {
            JobState state = runner.getState();
            if (state.completed != state.total) {
                runner.addWorkers(Arrays.asList(worker));
            }
        }
        return true;
    }

    @Override
    public void removeTileWorker(String workerId) {
        // Both maps are cleared under the lock, and disposal runs in finally after the lock is
        // released, so whichever clients were found are disposed even if a removal throws.
        TileWorkerClient worker = null;
        TileWorkerClient offworker = null;
        try {
            synchronized (stateLock) {
                worker = workerClients.remove(workerId);
                offworker = offlineWorkerClients.remove(workerId);
            }
        } finally {
            disposeAll(worker, offworker);
        }
    }

    @Override
    public void workerQuit(final TileWorkerInfo conInfo) {
        synchronized (stateLock) {
            TileWorkerClient worker = workerClients.remove(conInfo.id);
            if (worker != null) {
                worker.quit();
                offlineWorkerClients.put(worker.getId(), worker);
            }
        }
        IterableUtil.iterate(jobRunners.values(), new IterableUtil.Visitor<JobRunner>() {
            @Override
            public boolean visit(JobRunner element) {
                element.notifyWorkerDisconnected(conInfo.id);
                return false;
            }
        });
    }

    ConcurrentHashMap<String, TileWorkerClient> getDisconnectedWorkerClients() {
        return offlineWorkerClients;
    }

    @Override
    public void stopJob(String jobId) {
        JobRunner runner = jobRunners.get(jobId);
        if (runner != null) {
            runner.stop();
        }
    }

    @Override
    public void startJob(String jobId) {
        JobRunner runner = jobRunners.get(jobId);
        if (runner != null) {
            runner.addWorkers(new ArrayList<TileWorkerClient>(workerClients.values()));
            runner.start();
        }
    }

    @Override
    public void restart(String jobId) {
        JobRunner runner = getRunner(jobId);
        JobBuildConfig build = runner.getJobConfig();
        build.createNewTileVersion = false;
        runner.stop();
        disposeAll(runner);
        deleteJob(jobId);
        this.createAndStartJob(build, null, true);
    }

    @Override
    public TileJob addJob(JobInfo jobInfo) {
        if (jobInfo == null) {
            throw new IllegalArgumentException("jobInfo null");
        }
        logger.debug("CacheJobConfig Iniatilized:{}", jobInfo.mapName);
        JobInfoPREProcessorParameter parameter = new JobInfoPREProcessorParameter();
        parameter.jobInfo = jobInfo;
        parameter.jobInfo.storeConfig = this.handleUserDefinedInfo(parameter.jobInfo.storeConfig);
        JobBuildConfig build = this.preProcessor.process(parameter);
        logger.debug("before add Tilejob");
        TileJob tileJob = addJob(build, null);
        logger.debug("after add TileJob");
        return tileJob;
    }

    /**
     * Only a UserDefinedTileSourceInfo is swapped, for the info registered in TileSourceContainer
     * under its storageID; any other value, including null, is returned unchanged.
     */
    public TileSourceInfo handleUserDefinedInfo(TileSourceInfo tileSoiurceInfo) {
        if (tileSoiurceInfo instanceof UserDefinedTileSourceInfo) {
            tileSoiurceInfo = TileSourceContainer.getInstance().getTileSourceInfo(((UserDefinedTileSourceInfo) tileSoiurceInfo).storageID);
        }
        return tileSoiurceInfo;
    }

    @Override
    public void setJobInfoPREProcessor(JobInfoPREProcessor preProcessor) {
        this.preProcessor = preProcessor;
    }

    @Override
    public void setJobRunnerFactory(JobRunnerFactory factory) {
        this.runnerFactory = factory;
    }

    @Override
    public List<TileJob> getTileJobs() {
        List<TileJob> jobs = new ArrayList<TileJob>();
        Iterator<Entry<TileJob, JobRunner>> entries = this.jobRunnersByTileJob.entrySet().iterator();
        Entry<TileJob, JobRunner> entry = null;
        while (entries.hasNext()) {
            entry = entries.next();
            TileJob tileJob = entry.getKey();
            JobState state = entry.getValue().getState();
            ArrayList<TileScaleInfo> scales = new ArrayList<TileScaleInfo>();
            if (null != state.completedScale) {
                scales.addAll(state.completedScale);
            }
            if (null != state.scaleInfos) {
                scales.addAll(Arrays.asList(state.scaleInfos));
            }
            state.scaleInfos = scales.toArray(new TileScaleInfo[scales.size()]);
            state.completedScale = null;
            jobs.add(new TileJob(tileJob.id, tileJob.info, state, tileJob.targetTilesetInfo));
        }
        return jobs;
    }

    @Override
    public TileJob getTileJob(String jobID) {
        Iterator<Entry<TileJob, JobRunner>> entries = this.jobRunnersByTileJob.entrySet().iterator();
        Entry<TileJob, JobRunner> entry = null;
        while (entries.hasNext()) {
            entry = entries.next();
            TileJob tileJob = entry.getKey();
            if (jobID.equals(tileJob.id)) {
                JobState state = entry.getValue().getState();
                ArrayList<TileScaleInfo> scales = new ArrayList<TileScaleInfo>();
                if (null != state.completedScale) {
                    scales.addAll(state.completedScale);
                }
                if (null != state.scaleInfos) {
                    scales.addAll(Arrays.asList(state.scaleInfos));
                }
                state.scaleInfos = scales.toArray(new TileScaleInfo[scales.size()]);
                state.completedScale = null;
                return new TileJob(tileJob.id, tileJob.info, state, tileJob.targetTilesetInfo);
            }
        }
        return null;
    }

    @Override
    public boolean notifyJobDeployCompleted(String jobId, String workerId) {
        JobRunner runner = jobRunners.get(jobId);
        if (null != runner) {
            runner.notifyJobDeployCompleted(workerId);
        }
        return true;
    }

    @Override
    public boolean notifyTaskCompleted(String jobId, String taskId, String workerId) {
        JobRunner runner = jobRunners.get(jobId);
        if (null != runner) {
            runner.notifyTaskCompleted(taskId, workerId);
        }
        return true;
    }

    @Override
    public boolean notifyTaskFailed(String jobId, String taskId, String workerId) {
        JobRunner runner = jobRunners.get(jobId);
        if (null != runner) {
            runner.notifyTaskFailed(taskId, workerId);
        }
        return true;
    }

    @Override
    public boolean deleteJob(final String jobID) {
        final JobRunner jobRunner = this.jobRunners.remove(jobID);
        if (null != jobRunner) {
            jobRunner.stop();
            if (jobRunner instanceof Disposable) {
                ((Disposable) jobRunner).dispose();
            }
        }
        com.torrerio.services.util.IterableUtil.iterate(this.jobRunnersByTileJob.entrySet(), new com.torrerio.services.util.IterableUtil.ModifVisitor<Entry<TileJob, JobRunner>>() {

            @Override
            public boolean visit(Iterator<Entry<TileJob, JobRunner>> iterator, Entry<TileJob, JobRunner> element) {
                if (element.getKey().id.equals(jobID)) {
                    if (DefaultTileMaster.this.jobRunnersByTileJob.remove(element.getKey()) == null) {
                        throw new InternalError();
                    }
                    return true;
                }
                return false;
            }
        });
        return this.stateSaver.remove(jobID);
    }

    @Override
    public boolean notifyTaskCompleted(String jobId, String taskId, String workerId, TileTaskBuildResult result) {
        JobRunner runner = jobRunners.get(jobId);
        if (null != runner) {
            runner.notifyTaskCompleted(taskId, workerId, result);
        }
        return true;
    }

    @Override
    public void analystBlankTile(String jobId) {
    }

    @Override
    public BlankTileInfo getBlankTileInfos(String jobId, double scale, int fromIndex, int toIndex) {
        JobRunner runner = getRunner(jobId);
        return runner.getBlankTileInfos(scale, fromIndex, toIndex);
    }

    @Override
    public void updateBlankRegion(String jobId, double scale, String[] invalidRegionIds, String[] validRegionIds, String[] noneMarkedRegionIds,
                                  boolean markAllInvalid, boolean markAllValid) {
        if (markAllInvalid && markAllValid) {
            throw new IllegalArgumentException("markAllInvalid and markAllValid are all true ");
        }
        JobRunner runner = getRunner(jobId);
        JobBuildConfig build = runner.getJobConfig();
        boolean exist = false;
        // The caller passes a scale, while the config stores denominators, so the reciprocal is
        // compared with a 1e-6 tolerance: scale 0.0002 gives 5000, which matches a denominator of
        // 5000.
        double targetScale = 1 / scale;
        for (double currentScale : build.scaleDenominators) {
            if (Math.abs(targetScale - currentScale) < 0.000001) {
                exist = true;
            }
        }
        if (!exist) {
            throw new IllegalArgumentException("scale not exist:" + scale);
        }
        runner.updateBlankRegions(scale, invalidRegionIds, validRegionIds, noneMarkedRegionIds, markAllInvalid, markAllValid);
    }

    @Override
    public String confirmBlanRegionInfos(String jobId) {
        JobRunner runner = getRunner(jobId);
        JobBuildConfig build = runner.getJobConfig();
        // Kept in a field so getRetileConfig can read it; each call overwrites it.
        retileConfig = new JobBuildConfig(build);
        retileConfig.isRetile = true;
        retileConfig.jobId = UUID.randomUUID().toString();
        ScaleBuildConfig[] scaleBuildConfigs = retileConfig.scaleConfigs;
        List<ScaleBuildConfig> tList = new ArrayList<ScaleBuildConfig>();
        for (ScaleBuildConfig scaleConfig : scaleBuildConfigs) {
            // Three slots: slot 1 feeds excludeRegions and slot 2 is appended after the invalid
            // geometries; a null slot becomes an empty array.
            Geometry[][] geoms = new Geometry[3][];
            // fromIndex 0 and toIndex -1 are passed to ask the runner for the full region list of
            // this scale.
            BlankTileInfo blankTileInfo = runner.getBlankTileInfos(1.0 / scaleConfig.scaleDenominator, 0, -1);
            if (blankTileInfo == null) {
                continue;
            }
            BlankRegion[] blankRegions = blankTileInfo.blankRegions;
            if (blankRegions == null) {
                continue;
            }
            List<Geometry> list = new LinkedList<Geometry>();
            for (BlankRegion blankRegion : blankRegions) {
                if (blankRegion == null) {
                    continue;
                }
                if (MarkType.INVALID.equals(blankRegion.markType)) {
                    Geometry geom = new Geometry(blankRegion);
                    list.add(geom);
                }
            }
            // A scale without INVALID regions is left out of the retile config entirely.
            if (list.size() == 0) {
                continue;
            }
            Geometry[] geometries = list.toArray(new Geometry[list.size()]);
            Geometry[] insideBlankRegions = geoms[1] == null ? new Geometry[0] : geoms[1];
            Geometry[] horizontalLineBlankRegions = geoms[2] == null ? new Geometry[0] : geoms[2];
            if (geometries.length == 0 && horizontalLineBlankRegions.length == 0) {
                continue;
            }
            // The cache regions are the invalid geometries followed by the horizontal-line
            // regions: 3 invalid and 2 line regions give an array of 5, with the line regions at
            // indexes 3 and 4.
            scaleConfig.cacheRegions = Arrays.copyOf(geometries, geometries.length + horizontalLineBlankRegions.length);
            System.arraycopy(horizontalLineBlankRegions, 0, scaleConfig.cacheRegions, geometries.length, horizontalLineBlankRegions.length);
            scaleConfig.excludeRegions = insideBlankRegions;
            tList.add(scaleConfig);
        }
        retileConfig.scaleConfigs = tList.toArray(new ScaleBuildConfig[tList.size()]);
        TileJob preJob = this.addJob(retileConfig, null);
        runner.confirmBlankRegionInfos(preJob.id);
        return preJob.id;
    }

    JobBuildConfig getRetileConfig() {
        return retileConfig;
    }

    private JobBuildConfig retileConfig;

    @Override
    public TileWorkerState[] getWorkerStates() {
        final List<TileWorkerState> result = new LinkedList<TileWorkerState>();
        LinkedList<TileWorkerClient> allWorkers = new LinkedList<TileWorkerClient>(workerClients.values());
        allWorkers.addAll(offlineWorkerClients.values());
        IterableUtil.iterate(allWorkers, new IterableUtil.Visitor<TileWorkerClient>() {
            @Override
            public boolean visit(TileWorkerClient element) {
                result.add(toWorkerState(element));
                return false;
            }
        });
        return result.toArray(new TileWorkerState[result.size()]);
    }

    @Override
    public TileWorkerState getWorkerState(String workerId) {
        if (!workerClients.containsKey(workerId)) {
            throw new HttpException(Status.CLIENT_ERROR_NOT_FOUND, resourceManager.getMessage(
                    "DefaultTileStoreFactory.getWorkerState.notexist", workerId));
        }
        TileWorkerClient worker = workerClients.get(workerId);
        if (worker == null) {
            return null;
        }
        return toWorkerState(worker);
    }

    /**
     * Filters the worker's reported jobs in place on the object that getState returned. It keeps
     * only entries for jobs this master knows and has not finished, so entries for deleted jobs
     * are dropped as well.
     */
    private TileWorkerState toWorkerState(TileWorkerClient element) {
        final TileWorkerState state = element.getState();
        JobExecutingState[] stt = state.jobExecutingStates != null ?
                state.jobExecutingStates.jobStates : null;
        if (stt != null) {
            List<JobExecutingState> ejs = new LinkedList<JobExecutingState>();
            for (JobExecutingState ejst : stt) {
                JobRunner jr = jobRunners.get(ejst.jobId);
                if (jr != null) {
                    JobState s = jr.getState();
                    if (s.total != s.completed) {
                        ejs.add(ejst);
                    }
                }
            }
            state.jobExecutingStates.jobStates = ejs.toArray(new JobExecutingState[ejs
                    .size()]);
        }
        return state;
    }

    public void setTileWorkerClientFactory(TileWorkerClientFactory factory) {
        this.workerClientFactory = factory;
    }

    @Override
    public void dispose() {
        FinallyCallUtil.call(new Callable<?>[]{
                new Callable<Void>() {
                    @Override
                    public Void call() throws Exception {
                        workerClientFactory.dispose();
                        return null;
                    }
                },
                new Callable<Void>() {
                    @Override
                    public Void call() throws Exception {
                        IterableUtil.iterate(jobRunners.values(), new IterableUtil.Visitor<JobRunner>() {
                            @Override
                            public boolean visit(JobRunner element) {
                                element.stop();
                                if (element instanceof Disposable) {
                                    ((Disposable) element).dispose();
                                }
                                return false;
                            }
                        });
                        return null;
                    }
                },
                new Callable<Void>() {
                    @Override
                    public Void call() throws Exception {
                        stateSaver.dispose();
                        return null;
                    }
                },
                new Callable<Void>() {
                    @Override
                    public Void call() throws Exception {
                        tileRegionStateManager.interruptSaveThread();
                        return null;
                    }
                }
        });
    }

    /**
     * Without a TileMasterConfig nothing is configured and no saved jobs are loaded.
     */
    public void setComponentContext(ComponentContext componentContext) {
        TileMasterConfig config = componentContext.getConfig(TileMasterConfig.class);
        if (null == config) {
            return;
        }
        // The configured class is instantiated once only to check that it exists and implements
        // the interface; the instance used is created separately.
        if (config.jobInfoPREProcessorImpl != null && instantiate(config.jobInfoPREProcessorImpl, JobInfoPREProcessor.class) != null) {
            this.setJobInfoPREProcessor(createConfiguredPreProcessor(config.jobInfoPREProcessorImpl, restContext));
        } else {
            this.setJobInfoPREProcessor(createPreProcessor(restContext));
        }
        // deployTaskThreadCount applies only to the default factory; a custom factory class
        // ignores it.
        if (config.jobRunnerFactoryImpl != null && instantiate(config.jobRunnerFactoryImpl, JobRunnerFactory.class) != null) {
            this.setJobRunnerFactory(instantiate(config.jobRunnerFactoryImpl, JobRunnerFactory.class));
        } else {
            DefaultJobRunnerFactory defaultJobRunnerFactory = new DefaultJobRunnerFactory();
            defaultJobRunnerFactory.setDeployTaskThreadCount(config.deployTaskThreadCount);
            this.setJobRunnerFactory(defaultJobRunnerFactory);
        }
        // A worker client factory set earlier through setTileWorkerClientFactory is kept. One of
        // the two must be set before addTileWorker, which calls it without a null check.
        if (workerClientFactory == null) {
            if (config.WorkerClientFactoryImpl != null && instantiate(config.WorkerClientFactoryImpl, TileWorkerClientFactory.class) != null) {
                this.setTileWorkerClientFactory(instantiate(config.WorkerClientFactoryImpl, TileWorkerClientFactory.class));
            } else {
                this.setTileWorkerClientFactory(new TileWorkerClientFactory());
            }
        }
        tileCountPerTask = config.tileCountPerTask;
        analystBlankTile = config.analystBlankTile;
        jobDataDeploy = componentContext.getProvider(JobDataDeploy.class, null);
        CloudTileTaskVisitorContainer.getInstance().setTaskTable(config.cloudTaskTable);
        // Runs last, so restored runners already get this config's runner factory,
        // tileCountPerTask and jobDataDeploy.
        this.loadJobs();
    }

    /**
     * Wires the same four collaborators as createPreProcessor, all built from the restContext
     * field.
     */
    private JobInfoPREProcessor createConfiguredPreProcessor(String preClassImpl, RestContext restContext) {
        JobInfoPREProcessor preProcessor = instantiate(preClassImpl, JobInfoPREProcessor.class);
        preProcessor.setRestContext(this.restContext);
        preProcessor.setMapBuilder(new MapBuilderImpl(this.restContext));
        preProcessor.setRealspaceBuilder(new RealspaceBuilderImpl(this.restContext));
        preProcessor.setTileStorePreProcessor(new TileStorePreProcessorImpl(new DefaultTileStoreFactory()));
        preProcessor.setMapStatusHashcodePreProcessor(new MapStatusHashcodePreProcessorImpl());
        return preProcessor;
    }

    StateSaver getStateSaver() {
        return this.stateSaver;
    }

    void setStateSaver(StateSaver stateSaver) {
        this.stateSaver = stateSaver;
    }

    /**
     * StateSaver.load also calls this to restore each saved job, passing its saved state.
     */
    protected TileJob addJob(JobBuildConfig processed, JobState state) {
        return createAndStartJob(processed, state, false);
    }

    TileJob createAndStartJob(JobBuildConfig processed, JobState state, boolean retile) {
        // Tags the config on every call: cutomParameter "x" becomes "x(analystblanktrue)" when
        // analystBlankTile is true.
        processed.cutomParameter += "(analystblank" + (analystBlankTile ? "true" : "false") + ")";
        // A new job has a null state and is never treated as completed; a restored state with
        // completed equal to total is marked COMPLETED and gets the placeholder runner.
        boolean completed = state != null && state.completed == state.total;
        if (state != null && completed) {
            state.runState = BuildState.COMPLETED;
        }
        // Retiles rerun tile store preprocessing, because the config comes from an existing runner
        // rather than from preProcessor.process.
        if (retile) {
            new TileStorePreProcessorImpl(new DefaultTileStoreFactory()).process(processed);
        }
        JobRunner runner = initJobRunner(processed, state, completed);
        // a restored job that was stopped is registered but not started
        if (state != null && BuildState.STOPPED.equals(state.runState)) {
            return initTileJob(processed, runner);
        }
        // A completed placeholder also reaches this point; its proxy ignores addWorkers and start.
        runner.addWorkers(new ArrayList<TileWorkerClient>(workerClients.values()));
        runner.start();
        return initTileJob(processed, runner);
    }

    /**
     * The state saver is attached before init, so any notification sent during init is already
     * persisted.
     */
    protected JobRunner initJobRunner(JobBuildConfig processed, JobState state, boolean completed) {
        JobRunner runner = completed ? createCompletedJobRunner() : runnerFactory.newRunner(processed);
        runner.addListener(stateSaver);
        runner.setTileCountPerTask(tileCountPerTask);
        runner.setTileRegionManager(tileRegionStateManager);
        runner.init(processed, state, jobDataDeploy);
        return runner;
    }

    protected TileJob initTileJob(JobBuildConfig processed, JobRunner runner) {
        // The TileJob carries a null state; callers get live state through getTileJobs or
        // getTileJob.
        TileJob tileJob = new TileJob(processed.jobId, processed, null, runner.getTilesetDesc());
        jobRunnersByTileJob.put(tileJob, runner);
        // putIfAbsent keeps a runner already registered under this id, while the TileJob map still
        // gains a new entry.
        this.jobRunners.putIfAbsent(processed.jobId, runner);
        return tileJob;
    }

    ConcurrentHashMap<String, JobRunner> getJobRunners() {
        return this.jobRunners;
    }

    /**
     * Saved jobs are restored before region states are loaded.
     */
    void loadJobs() {
        this.stateSaver.load();
        if (tileRegionStateManager != null) {
            tileRegionStateManager.loadStates();
        }
    }

    /**
     * Persists jobs as files in one directory. The index file maps job id to a file id, and each
     * file id has one config file and one state file. Adds and removes write synchronously under
     * lock, while state updates go through a background save thread.
     */
    protected static class StateSaver implements JobRunnerListener {
        private static final String jobsFileName = "iserver-tilejobs.xml";
        private static final String configFilePrefix = "iserver-tilejob-config-";
        private static final String configNodeName = "TileJobConfig";
        private static final String statePrefix = "iserver-tilejob-state-";
        private static final String stateNodeName = "TileJobState";
        private static final String xmlSuffix = ".xml";
        private static final String threadName = "JobConfigStateSaverThread";
        private static final String jobsNodeName = "Jobs";
        /**
         * Serializes addJob and remove, which both pick file names and rewrite the index.
         */
        private final Object lock = new Object();
        private File jobsFile;
        /**
         * Job id to file id; the file id is the timestamp number used in both per-job file names.
         */
        private ConcurrentHashMap<String, String> jobFileIds = new ConcurrentHashMap<>();
        private File directory;
        private DefaultTileMaster tileMaster;
        private SaveStateThread<JobState> saveThread;

        /**
         * The save thread starts at once, before setDirectory runs; it writes queued states
         * through JobStateSaver.
         */
        public StateSaver() {
            saveThread = new SaveStateThread<JobState>(new JobStateSaver());
            saveThread.setName(threadName);
            startThread();
        }

        private void startThread() {
            saveThread.start();
        }

        /**
         * Stops the save thread by interrupting it.
         */
        public void dispose() {
            this.saveThread.interrupt();
        }

        /**
         * An existing index file is left untouched; otherwise the current, empty, map is written
         * as a new one. A directory that does not exist makes FileOutputStream throw.
         */
        public void setDirectory(File directory) throws IOException {
            this.directory = directory;
            jobsFile = new File(this.directory, jobsFileName);
            if (jobsFile.exists()) {
                return;
            }
            String result = XMLTransformUtils.toString(XMLTransformUtils.toNode(jobFileIds,
                    new String[]{jobsNodeName},
                    new Class<?>[]{jobFileIds.getClass()}));
            FileOutputStream fos = new FileOutputStream(jobsFile);
            try {
                IOUtils.write(result, fos, "utf-8");
            } finally {
                IOUtils.closeQuietly(fos);
            }
        }

        public void setDefaultTileMaster(DefaultTileMaster tileMaster) {
            this.tileMaster = tileMaster;
        }

        /**
         * Picks a new file id and records it in the index. It then writes the config and state
         * files; failures are only logged at debug level.
         */
        public void addJob(JobBuildConfig processed, JobState state) {
            synchronized (lock) {
                long currentTimeMillis = System.currentTimeMillis();
                File file = null;
                File stateFile = null;
                // find a timestamp for which neither the config nor the state file exists yet
                do {
                    file = new File(this.directory, configFilePrefix + currentTimeMillis
                            + xmlSuffix);
                    stateFile = new File(this.directory, statePrefix + currentTimeMillis
                            + xmlSuffix);
                    // Incremented after the names are built, so the id actually used is one less:
                    // if files for 1000 exist and 1001 is free, the loop ends at 1002 and the id
                    // is "1001".
                    currentTimeMillis++;
                } while (file.exists() || stateFile.exists());
                try {
                    String id = String.valueOf(currentTimeMillis - 1);
                    jobFileIds.put(processed.jobId, id);
                    writeXml(this.jobFileIds, jobsNodeName, jobsFile);
                    saveJob(id, processed, state);
                } catch (IOException e) {
                    logger.debug("save job " + processed.jobId + " error.", e);
                }
            }
        }

        /**
         * Merges the saved index into jobFileIds, then restores each entry. Entries whose config
         * or state file is missing, or whose state cannot be read, are skipped and remain in the
         * index.
         */
        public void load() {
            Object obj = XMLTransformUtils.fromNode(XMLTool.parse(jobsFile),
                    new String[]{jobsNodeName},
                    new Class<?>[]{jobFileIds.getClass()});
            if (obj instanceof Map<?, ?>) {
                @SuppressWarnings("unchecked")
                Map<String, String> saved = (Map<String, String>) obj;
                jobFileIds.putAll(saved);
            }
            IterableUtil.iterate(jobFileIds.values(), new IterableUtil.Visitor<String>() {
                @Override
                public boolean visit(String id) {
                    File configFile = getConfigFile(id);
                    File stateFile = getStateFile(id);
                    if (!configFile.exists() || !stateFile.exists()) {
                        return false;
                    }
                    JobBuildConfig config = read(JobBuildConfig.class,
                            configNodeName, configFile);
                    JobState state = read(JobState.class, stateNodeName,
                            stateFile);
                    if (state == null) {
                        logger.warn("读取的备份文件为空或是不存在！");
                        return false;
                    }
                    // tasks that were running when the state was saved are retried
                    state.tasksToRetry.addAll(state.tasks);
                    // No worker is treated as deployed after a restart, so deployment is repeated
                    // for every worker.
                    state.tasks.clear();
                    if (null == state.deployedWorkerInfo) {
                        state.deployedWorkerInfo = new CopyOnWriteArraySet<TileWorkerInfo>();
                    } else {
                        state.deployedWorkerInfo.clear();
                    }
                    // Goes through the master so the job gets a runner and is started, or
                    // registered only if it was stopped or completed.
                    tileMaster.addJob(config, state);
                    return false;
                }
            });
        }

        @Override
        public void notifyStateInited(JobBuildConfig processed, JobState state) {
            addJob(processed, state);
        }

        /**
         * Updates for jobs that never got a file id are dropped; known ones are queued under their
         * file id.
         */
        @Override
        public void notifyStateUpdated(JobBuildConfig config, JobState state) {
            String id = jobFileIds.get(config.jobId);
            if (null != id) {
                saveThread.addStateToSaveQueue(id, state);
            }
        }

        /**
         * Returns false when the job has no file id or its state file cannot be deleted. The
         * config file's delete result is not checked, and cloud task records are cleared only
         * after the index rewrite succeeds.
         */
        public boolean remove(String jobID) {
            synchronized (lock) {
                String jobFileID = jobFileIds.remove(jobID);
                if (null != jobFileID) {
                    File file = getStateFile(jobFileID);
                    if (!file.delete()) {
                        return false;
                    }
                    File configFile = this.buildFile(configFilePrefix,
                            jobFileID);
                    configFile.delete();
                    try {
                        writeXml(this.jobFileIds, jobsNodeName, this.jobsFile);
                    } catch (IOException e) {
                        logger.debug(e.getMessage(), e);
                        return false;
                    }
                    CloudTileTaskVisitorContainer.getInstance().deleteByJobId(jobID);
                    return true;
                }
                return false;
            }
        }

        /**
         * Falls back to the .bak copy that writeXml leaves after a failed write, and returns null
         * when neither file parses.
         */
        protected <T> T read(Class<T> clz, String nodeName, File file) {
            Document doc = null;
            Object obj = null;
            doc = XMLTool.parse(file);
            if (null == doc) {
                File bak = new File(file.getAbsolutePath() + ".bak");
                doc = XMLTool.parse(bak);
            }
            if (null == doc) {
                return null;
            }
            obj = XMLTransformUtils.fromNode(doc, new String[]{nodeName},
                    new Class<?>[]{clz});
            return clz.cast(obj);
        }

        protected File getStateFile(String key) {
            return buildFile(statePrefix, key);
        }

        protected File getConfigFile(String key) {
            return buildFile(configFilePrefix, key);
        }

        private File buildFile(String prefix, String key) {
            return new File(this.directory, prefix + key + xmlSuffix);
        }

        private void saveJob(String id, JobBuildConfig processed, JobState state) {
            try {
                writeXml(processed, configNodeName,
                        new File(this.directory, configFilePrefix + id
                                + xmlSuffix));
                saveState(id, state);
            } catch (IOException e) {
                logger.debug("save job " + processed.jobId + " error.", e);
            }
        }

        private void saveState(String id, JobState state) throws IOException {
            writeXml(new JobState(state), stateNodeName,
                    new File(directory, statePrefix + id + xmlSuffix));
        }

        /**
         * The old content is copied to .bak before writing and the copy is deleted only after a
         * successful write, so a failed write leaves a readable backup for read.
         */
        void writeXml(Object object, String nodeName, File f) throws
                IOException {
            String result = XMLTransformUtils.toString(XMLTransformUtils
                    .toNode(object, new String[]{nodeName},
                            new Class<?>[]{object.getClass()}));
            // keep a backup of the previous content until the new content is written
            File dst = new File(f.getPath() + ".bak");
            if (f.exists()) {
                copyFileQuietly(f, dst);
            }
            if (writeContentToFile(result, f)) {
                deleteBakFile(dst);
            } else {
                throw new IOException("save file " + f.getAbsolutePath() + " fail");
            }
        }

        /**
         * Returns false instead of throwing, so writeXml goes on to write even when the backup
         * could not be made.
         */
        protected boolean copyFileQuietly(File f, File dst) {
            try {
                FileUtils.copyFile(f, dst);
                return true;
            } catch (IOException e) {
                logger.debug(e.getMessage(), e);
            }
            return false;
        }

        /**
         * try-with-resources closes the stream on both paths; failure is reported as false, which
         * writeXml turns into an IOException.
         */
        protected boolean writeContentToFile(String result, File f) {
            try (OutputStream out = new FileOutputStream(f)) {
                IOUtils.write(result, out, "utf-8");
                return true;
            } catch (IOException e) {
                logger.debug(e.getMessage(), e);
            }
            return false;
        }

        protected void deleteBakFile(File dst) {
            FileUtils.deleteQuietly(dst);
        }

        /**
         * Bridges the save thread to saveState; the key it receives is the file id queued by
         * notifyStateUpdated.
         */
        class JobStateSaver implements SaveStateThread.StateSaver<JobState> {

            @Override
            public void save(String key, JobState toSave) throws IOException {
                saveState(key, toSave);
            }
        }

    }

    // runner for an already completed job: it only keeps the config and state passed to init
    private JobRunner createCompletedJobRunner() {
        // Methods are matched by name only: init stores its first two arguments as config and
        // state, the three getters return them, and every other call returns null.
        Object runner = java.lang.reflect.Proxy.newProxyInstance(Thread.currentThread().getContextClassLoader(), new Class<?>[]{
                JobRunner.class
        }, new java.lang.reflect.InvocationHandler() {
            private JobBuildConfig jobConfig;
            private JobState jobState;

            @Override
            public Object invoke(Object proxy, java.lang.reflect.Method method, Object[] args) throws Throwable {
                if (method.getName().equals("getState")) {
                    return jobState;
                }
                if (method.getName().equals("getJobConfig")) {
                    return jobConfig;
                }
                if (method.getName().equals("getTilesetDesc")) {
                    return jobConfig != null ? jobConfig.tilesetDesc : null;
                }
                if (method.getName().equals("init")) {
                    jobConfig = (JobBuildConfig) args[0];
                    jobState = (JobState) args[1];
                }
                return null;
            }
        });
        return runner instanceof JobRunner ? (JobRunner) runner : null;
    }

    /**
     * Returns null when the class is missing, cannot be instantiated or accessed, or does not
     * implement clz; callers treat null as "use the default".
     */
    private <T> T instantiate(String className, Class<T> clz) {
        T instance = null;
        try {
            Object obj = Class.forName(className).newInstance();
            if (clz.isAssignableFrom(obj.getClass())) {
                instance = clz.cast(obj);
            }
        } catch (ClassNotFoundException e) {
            logger.debug(e.getMessage(), e);
        } catch (InstantiationException e) {
            logger.debug(e.getMessage(), e);
        } catch (IllegalAccessException e) {
            logger.debug(e.getMessage(), e);
        }
        return instance;
    }

    /**
     * Unlike the notify methods, which ignore unknown ids, callers of this helper fail with
     * IllegalArgumentException.
     */
    private JobRunner getRunner(String jobId) {
        JobRunner runner = jobRunners.get(jobId);
        if (runner == null) {
            throw new IllegalArgumentException("job " + jobId + " not exist.");
        }
        return runner;
    }
}
