/*
 * Acts as the master's proxy for one remote tile worker, sending each operation as a JSON HTTP
 * request to the worker's address and checking the status code that comes back. Once both
 * setConnectionInfo and setExecutor have been called, a Heartbeat polls the worker every few
 * seconds and merges the job states it reports into a shared UpdatableWorkerState. It also drives
 * a small chain of ConnectionStateUpdater objects through found, connecting, connected and
 * connection exception, and announces failures and recoveries to registered listeners. deployData
 * exports the job's local data through a DataExporter and asks the worker to take it, deployJob
 * and addTask push job and task definitions, and quit or dispose stop the heartbeat and reset the
 * connection state.
 */
package com.torrerio.services.components.impl;

import com.google.common.base.Function;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.torrerio.server.common.MultiInstanceWorkspaceTool;
import com.torrerio.server.master.ProxyWorkspaceInfoGetter;
import com.torrerio.services.components.DataExporter;
import com.torrerio.services.components.JobDataExporter;
import com.torrerio.services.components.TileWorkerClient;
import com.torrerio.services.components.commontypes.CompConnInfo;
import com.torrerio.services.components.commontypes.ConnectionState;
import com.torrerio.services.components.commontypes.ExportedDataPathItem;
import com.torrerio.services.components.commontypes.JobBuildConfig;
import com.torrerio.services.components.commontypes.JobDeployingInfo;
import com.torrerio.services.components.commontypes.JobDeploymentState;
import com.torrerio.services.components.commontypes.JobExecutingState;
import com.torrerio.services.components.commontypes.JobExecutingStates;
import com.torrerio.services.components.commontypes.ProviderConnInfo;
import com.torrerio.services.components.commontypes.TileTask;
import com.torrerio.services.components.commontypes.TileTaskState;
import com.torrerio.services.components.commontypes.TileType;
import com.torrerio.services.components.commontypes.TileWorkerInfo;
import com.torrerio.services.components.commontypes.TileWorkerState;
import com.torrerio.services.components.spi.DataPathHelper;
import com.torrerio.services.components.spi.DataPathItem;
import com.torrerio.services.components.spi.Disposable;
import com.torrerio.services.event.SimpleEventHelper;
import com.torrerio.services.providers.WorkspaceConnectionInfo;
import com.torrerio.services.rest.resources.impl.CompConnFactory;
import com.torrerio.services.rest.resources.impl.ComponentHelper;
import com.torrerio.services.rest.resources.impl.MapComponentHelper;
import com.torrerio.services.rest.resources.impl.RealspaceComponentHelper;
import com.torrerio.services.rest.util.JsonConverter;
import com.torrerio.services.tilesource.RemoteTileSourceInfo;
import com.torrerio.services.tilesource.TileSourceInfo;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.Tool;

import java.io.File;
import java.io.IOException;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.restlet.Request;
import org.restlet.Response;
import org.restlet.data.Method;
import org.restlet.ext.json.JsonRepresentation;
import org.slf4j.cal10n.LocLogger;

/**
 * Worker identity and addresses come only from setConnectionInfo, and most request methods build
 * their URLs from workerAddress, so that setter must run before any request is made.
 */
class RemoteTileWorkerClient implements TileWorkerClient, Disposable {
    /**
     * Shared zero-length result given to providers without a config, so exportDataItems sets their
     * dataItems to an empty array rather than leaving it null.
     */
    private static final ExportedDataPathItem[] EMPTY_DATA_ITEMS = new ExportedDataPathItem[0];
    /**
     * Delay between the end of one heartbeat run and the start of the next; schedule is used
     * rather than a fixed rate, so a slow poll stretches the interval beyond four seconds.
     */
    private static final long HEARTBEAT_PERIOD_SECONDS = 4;
    private static ResourceManager resourceManager = new ResourceManager("com.torrerio.services.components.tileserverresource");
    private static LocLogger LOGGER = LogUtil.getLocLogger(RemoteTileWorkerClient.class, resourceManager);

    /**
     * masterAddress is written into every job config and task and into the deploy request, so the
     * worker knows which master to talk back to.
     */
    private String masterAddress, workerAddress, workerId;
    private ScheduledExecutorService executor;
    private TileWorkerInfo workerInfo;
    private Heartbeat heartbeat;
    private UpdatableWorkerState workerState; // 从 heartbeat 线程更新，从其他线程读取当前状态。
    /**
     * Restlet client used by every request, heartbeat polls included; setHttpClient can replace
     * it.
     */
    private Client httpClient = new Client();
    /**
     * Calls made on this delegate, connectException and reConnect, are passed on to the listeners
     * registered through addListener.
     */
    private WorkerConnectionStateListener connectionStateListener = SimpleEventHelper
            .createDelegate(WorkerConnectionStateListener.class);
    private JsonConverter jsonConverter = new JsonConverter();
    private JobDataExporter jobDataExporter;
    /**
     * Consulted by deployData for each workspace path, so it must be set before deploying any job
     * that has workspace paths.
     */
    private ProxyWorkspaceInfoGetter workspaceInfoGetter;

    public void setWorkspaceInfoTool(ProxyWorkspaceInfoGetter workspaceInfoTool) {
        this.workspaceInfoGetter = workspaceInfoTool;
    }

    /**
     * Keeps a copy of the given info, starts the state machine at FOUND and starts the heartbeat
     * if an executor is already set; the Heartbeat constructor then moves the state on to
     * CONNECTING.
     */
    @Override
    public void setConnectionInfo(TileWorkerInfo value) {
        workerAddress = value.address;
        workerId = value.id;
        workerInfo = new TileWorkerInfo(value);
        masterAddress = workerInfo.masterAddress;
        workerState = new UpdatableWorkerState(new TileWorkerState(value));
        // FoundUpdater installs itself on workerState in its constructor, so the new object does
        // not need to be kept.
        new FoundUpdater(workerState);
        startHeartbeat();
    }

    /**
     * Polls the worker's current job states. A non-200 status throws, and the heartbeat treats
     * that as a lost connection; a body that fails to parse is logged and gives null instead of
     * throwing.
     */
    private JobExecutingStates requestJobExecutingStates() throws ConnectTileWorkerException {
        Request request = new Request(Method.GET, workerAddress + "/whatAreYouDoingResult.json");
        Response response = httpClient.handle(request);
        if (response.getStatus().getCode() != 200) {
            throw new ConnectTileWorkerException(workerAddress + "/whatAreYouDoingResult.json");
        }

        String json = response.getEntityAsText();
        try {
            return jsonConverter.to(json, JobExecutingStates.class);
        } catch (JSONException e) {
            LOGGER.debug("ping worker " + workerId + " failed.", e);
            return null;
        }
    }

    /**
     * Chooses the helper by tile type: RealspaceImage and Terrain go through
     * RealspaceComponentHelper, every other type goes through MapComponentHelper, and each derives
     * the remote workspace path from the data connection string.
     */
    public String getRemoteWorkspacePath(final JobBuildConfig jobBuildConfig) {
        if (jobBuildConfig.tileType == TileType.RealspaceImage || jobBuildConfig.tileType == TileType.Terrain) {
            return RealspaceComponentHelper.replaceRemoteWorkspacePath(jobBuildConfig.dataConnectionString);
        } else {
            return MapComponentHelper.replaceRemoteWorkspacePath(jobBuildConfig.dataConnectionString);
        }
    }

    /**
     * Walks the provider tree depth first, handling each provider's inner providers before the
     * provider itself, and gives each provider one exported entry per data path whose workspace
     * exists locally, registering each entry with the exporter. A null or empty list ends the
     * recursion.
     */
    private void exportDataItems(List<ProviderConnInfo> list, final DataExporter exporter) {
        if (CollectionUtils.isEmpty(list)) {
            return;
        }

        for (final ProviderConnInfo info : list) {
            exportDataItems(info.innerProviders, exporter);

            if (info.config == null) {
                info.dataItems = EMPTY_DATA_ITEMS;
                continue;
            }

            final List<DataPathItem> itemList = DataPathHelper.create(info.config);
            // Lists.transform returns a lazy view, so getValue runs when workspacePathList.get(i)
            // is called, which reads item i before standardizeConnection below can rewrite that
            // item in the config.
            List<String> workspacePathList = Lists.transform(itemList, new Function<DataPathItem, String>() {
                @Override
                public String apply(DataPathItem node) {
                    return node.getValue(info.config);
                }
            });
            List<ExportedDataPathItem> exportedPathList = Lists.newLinkedList();
            for (int i = 0; i < itemList.size(); i++) {
                // Only the server part of the parsed connection is used as a file path. Items
                // whose path exists neither as given nor under the application path are skipped,
                // so dataItems can be shorter than itemList.
                String workspacePath = WorkspaceConnectionInfo.parse(workspacePathList.get(i)).server;
                if (!workspaceExists(workspacePath)) {
                    continue;
                }
                ExportedDataPathItem exportedPathInfo = new ExportedDataPathItem();
                // 设置标准化的数据连接信息
                DataPathItem pathItem = standardizeConnection(itemList.get(i), info.config);
                exportedPathInfo.item = pathItem;
                // 源文件所在路径，不存在时取应用目录下的路径
                String tempPath = workspacePath;
                if (!new File(tempPath).exists()) {
                    tempPath = Tool.getApplicationPath(tempPath);
                }
                // The value returned by exporter.add is kept as exportingId, while masterSideId,
                // the deployed folder name, is what releaseDeployedData later sends to the worker.
                exportedPathInfo.exportingId = exporter.add(tempPath);
                exportedPathInfo.masterSideId = Tool.getDeployedFolderName(new File(tempPath));
                exportedPathInfo.dataPath = tempPath;
                exportedPathInfo.dataSize = Tool.getDirectorySize(tempPath);
                LOGGER.debug("to exportDataItem " + exportedPathInfo);
                exportedPathList.add(exportedPathInfo);
            }
            // The new array replaces any earlier dataItems, so a provider whose items were all
            // skipped ends up with an empty array.
            info.dataItems = Iterables.toArray(exportedPathList, ExportedDataPathItem.class);
        }
    }

    /**
     * 标准化数据连接信息，含密码时替换为标准格式的连接串
     * @param pathItem 数据路径项
     * @param config 数据路径配置信息
     */
    private DataPathItem standardizeConnection(DataPathItem pathItem, Object config) {
        String workspacePathInfo = pathItem.getValue(config);
        WorkspaceConnectionInfo connectionInfo = WorkspaceConnectionInfo.parse(workspacePathInfo);
        // A connection without a password keeps its original text. One with a password has its
        // value rewritten in the shared config object itself to the standard form, not in a copy.
        if (StringUtils.isNotBlank(connectionInfo.password)) {
            String standardConnection = connectionInfo.toStandardString();
            pathItem.setValue(config, standardConnection);
        }
        return pathItem;
    }

    /**
     * Returns false for a null or empty path, and also when resolving the path throws a
     * RuntimeException. Otherwise it returns true if the path exists as given or as resolved by
     * Tool.getApplicationPath.
     */
    private static boolean workspaceExists(String workspacePath) {
        try {
            return StringUtils.isNotEmpty(workspacePath) && (new File(workspacePath).exists() //
                    || new File(Tool.getApplicationPath(workspacePath)).exists());
        } catch (RuntimeException e) {
            LOGGER.debug(e.getMessage(), e);
            return false;
        }
    }

    public void setJobDataExporter(JobDataExporter jobDataExporter) {
        this.jobDataExporter = jobDataExporter;
    }

    @Override
    public TileWorkerState getState() {
        // Returns a new TileWorkerState built from the live state rather than the
        // UpdatableWorkerState that the heartbeat keeps changing.
        return new TileWorkerState(workerState);
    }

    @Override
    public void addListener(WorkerConnectionStateListener listener) {
        SimpleEventHelper.addListener(connectionStateListener, listener);
    }

    /**
     * Blocks until the whole transfer ends: it builds the providers from the data XML, exports
     * their data, posts the deployment request and then waits on the exporter. A job with no
     * providers returns at once, without exporting anything or contacting the worker.
     */
    @Override
    public CompConnInfo deployData(JobBuildConfig config, final JobDeployingInfo deployingInfo) throws ConnectTileWorkerException {
        CompConnInfo compConnInfo = CompConnFactory.getCompConnInfoFromDataXML(config.dataConnectionString, config.tileType);
        if (ArrayUtils.isEmpty(compConnInfo.providerConnectionInfos)) {
            return compConnInfo;
        }

        for (ProviderConnInfo providerConnectionInfo : compConnInfo.providerConnectionInfos) {
            // Each provider config is processed by MultiInstanceWorkspaceTool before the workspace
            // paths are read, so the read-only check below sees the processed configs.
            MultiInstanceWorkspaceTool.replaceMultiInstanceWorkspace(providerConnectionInfo.config);
        }
        String[] workspacePaths = ComponentHelper.getWorkspacePaths(compConnInfo);
        // readOnly stays true only when there is at least one workspace path and every path
        // supports multiple instances. For paths a and b where only a supports them, true && false
        // leaves it false, and having no paths also gives false.
        boolean readOnly = true;
        if (!ArrayUtils.isEmpty(workspacePaths)) {            
            for (String workspacePath : workspacePaths) {
                readOnly  = readOnly && workspaceInfoGetter.isMultiInstanceSupport(workspacePath);
            }
            
        } else {
            readOnly = false;
        }
        LOGGER.debug("deploy data of job " + config.jobId + " to worker " + workerId
                + "workspacePaths is " + StringUtils.join(workspacePaths, ";") + " ,and readOnly is " + readOnly);
        // The exporter is created and filled before the request is built, because exportDataItems
        // stores the exported items in the provider infos that arg0 serializes.
        final DataExporter exporter = jobDataExporter.create();
        exportDataItems(Arrays.asList(compConnInfo.providerConnectionInfos), exporter);
        // The callback writes progress straight into deployingInfo, so a caller holding that
        // object can watch total and uploaded change while untilComplete blocks.
        exporter.setOutputProgressCallback(
                new DataExporter.OutputProgressCallback() {
                    public void progress(BigInteger totalLen, BigInteger outputLen) {
                        deployingInfo.total = totalLen;
                        deployingInfo.uploaded = outputLen;
                    }
                });
        jobDataExporter.export(exporter);
        LOGGER.debug("send the request of deploy data of job " + config.jobId + " to worker " + workerId);
        Request request = new Request(Method.POST, workerAddress + "/deployDataResults.json");
        // Arguments are sent by position as arg0 to arg4, and readOnly is sent as a quoted string
        // rather than as a JSON boolean.
        String json = "{\"arg0\":"
                + jsonConverter.toFormatedObject(compConnInfo.providerConnectionInfos).toString()
                + ", \"arg1\":\"" + masterAddress + "\""
                + " , " + " \"arg2\":\"" + readOnly + "\""
                + " , " + " \"arg3\":\"" + exporter.getId() + "\""
                 + " , " + " \"arg4\":\"" + config.fileVerificationMode.name() + "\""
                + "}";

        request.setEntity(new JsonRepresentation(json));
        Response response = httpClient.handle(request);
        int code = response.getStatus().getCode();
        LOGGER.debug("finish to send  the request of deploy data of job " + config.jobId + " to worker " + workerId
                + " ,and the response is " + code);
        // Any status other than 201 fails the deployment, and the worker's response body is added
        // to the exception message.
        if (code != 201) {
            String responseEntityString = response.getEntityAsText();
            throw new ConnectTileWorkerException(workerAddress + "/deployDataResults.json：" + responseEntityString);
        }

        // 等待，并检查状态。
        try {
            LOGGER.debug("RemoteTileWorkerClient: start waitting for the deployData job  to  finish ");
            // untilComplete blocks until the exporter finishes. On an IOException the worker is
            // first told to drop the data already deployed, and then the error is rethrown as
            // ConnectTileWorkerException.
            exporter.untilComplete();
            LOGGER.debug("RemoteTileWorkerClient: the deployData job of " + config.jobId + " to worker " + workerId + " is finished ");
        } catch (IOException e) {
            LOGGER.debug("RemoteTileWorkerClient: ioException is thrown when wait for deployData ", e);
            releaseDeployedData(compConnInfo.providerConnectionInfos);
            throw new ConnectTileWorkerException(e);
        }

        return compConnInfo;
    }

    /**
     * Posts the masterSideId of each exported item in the given providers to the worker's
     * stop-deploy endpoint. The response status is not checked and the response is released at
     * once, so an HTTP error here does not reach the caller.
     */
    private void releaseDeployedData(ProviderConnInfo[] providerConnectionInfos) {
        // 释放已经发布的数据
        List<String> specifiedDataIds = new ArrayList<String>();
        for (ProviderConnInfo info : providerConnectionInfos) {
            if (info.dataItems != null) {
                for (ExportedDataPathItem item : info.dataItems) {
                    specifiedDataIds.add(item.masterSideId);
                }
            }
        }

        String releaseUrl = workerAddress + "/stopDeployDataResults.json";
        String arguments = "{\"arg0\":" + JsonConverter.toJson(specifiedDataIds) + "}";
        JsonRepresentation representation = new JsonRepresentation(arguments);
        Request request = new Request(Method.POST, releaseUrl);
        request.setEntity(representation);
        Response response = httpClient.handle(request);
        response.release();
    }

    @Override
    public void deployJob(JobBuildConfig config) throws ConnectTileWorkerException {
        // 得到不影响缓存结果的配置信息。
        JobBuildConfig configCopy = new JobBuildConfig(config);
        // prepareJobConfig edits only the copy, so the caller's config keeps its own master and
        // storage addresses.
        prepareJobConfig(configCopy);

        // 请求工作节点部署作业。
        JobExecutingStates jobExecutingStates = null;
        JobDeploymentState deploymentState = new JobDeploymentState();
        deploymentState.jobId = configCopy.jobId;
        String responseEntityString = null;
        try {
            Request request = new Request(Method.POST, workerAddress + "/deployJobResults.json");
            String json = "{\"arg0\":" + jsonConverter.toFormatedObject(configCopy).toString() + "}";
            request.setEntity(new JsonRepresentation(json));
            Response response = httpClient.handle(request);
            // 需要放到这里，否则在下面抛异常的时候就不能得到异常内容。
            responseEntityString = response.getEntityAsText();
            if (response.getStatus().getCode() != 201) {
                throw new ConnectTileWorkerException(workerAddress + "/deployJobResults.json：" + responseEntityString);
            }

            try {
                jobExecutingStates = jsonConverter.to(responseEntityString, JobExecutingStates.class);
            } catch (JSONException e) {
                throw new ConnectTileWorkerException(e);
            }
        } finally {
            // Runs on success and on failure alike. Only a parsed result is merged into
            // workerState, and updateJobExecutingStates keeps it only if it is newer than the
            // states already stored.
            if (jobExecutingStates != null) {
                workerState.updateJobExecutingStates(jobExecutingStates);
                deploymentState.successful = true;
            } else {
                deploymentState.successful = false;
                deploymentState.exceptionResponse = responseEntityString;
            }
        }
    }

    @Override
    public boolean notifyJobCompleted(String jobId) {
        // Reports completion through a GET on the deployJob resource with the job id as arg0. It
        // returns true only for status 200 and false for any other code.
        StringBuilder url = new StringBuilder(workerAddress);
        url.append("/deployJobResults.json").append("?").append("arg0=").append(jobId);
        Request request = new Request(Method.GET, url.toString());
        Response response = httpClient.handle(request);
        if (response.getStatus().getCode() != 200) {
            return false;
        }
        return true;
    }

    @Override
    public void addTask(TileTask task) throws ConnectTileWorkerException {
        // Overwrites the caller's task.masterAddress before serializing, so the worker receives
        // this client's master address.
        fillTaskMasterAddress(task);
        Request request = new Request(Method.POST, workerAddress + "/addTaskResults.json");
        String json = "{\"arg0\":" + jsonConverter.toFormatedObject(task).toString() + "}";
        request.setEntity(new JsonRepresentation(json));
        Response response = httpClient.handle(request);
        // Expects 201; any other code throws without including the response body.
        if (response.getStatus().getCode() != 201) {
            throw new ConnectTileWorkerException(workerAddress + "/addTaskResults.json");
        }
    }

    private void fillTaskMasterAddress(TileTask task) {
        task.masterAddress = masterAddress;
    }

    /**
     * 将作业配置序列化之前，先替换配置信息的机器相关性
     */
    private void prepareJobConfig(JobBuildConfig config) {
        TileSourceInfo tileSourceInfo = config.storeConfig;
        // For remote tile storage, the server list is replaced by a single entry, the master
        // address, whatever it held before.
        if (tileSourceInfo instanceof RemoteTileSourceInfo) {
            RemoteTileSourceInfo rtsi = (RemoteTileSourceInfo) tileSourceInfo;
            List<String> addrList = new ArrayList<String>();
            addrList.add(masterAddress);
            rtsi.setTileStorageServers(addrList.toArray(new String[addrList.size()]));
        }

        config.masterAddress = masterAddress;
    }

    @Override
    public TileWorkerInfo getInfo() {
        // Returns a new TileWorkerInfo built from the stored info, so the stored object itself is
        // never handed out.
        return new TileWorkerInfo(workerInfo);
    }

    @Override
    public String getId() {
        return workerId;
    }

    @Override
    public TileTaskState getTaskState(String taskId) {
        // Returns null for a non-200 status, a missing entity text or a body that fails to parse,
        // and the finally block releases the response on each of these paths.
        Request request = new Request(Method.GET, workerAddress + "/getTaskStateResult.json?arg0=" + taskId);
        Response response = httpClient.handle(request);
        try {
            if (response.getStatus().getCode() != 200) {
                return null;
            }

            String json = response.getEntityAsText();

            if (json == null) {
                return null;
            }
            return new JsonConverter().to(json, TileTaskState.class);
        } catch (JSONException e) {
            LOGGER.debug(e.getMessage(), e);
            return null;
        } finally {
            response.release();
        }
    }

    /**
     * This setter and setConnectionInfo may be called in either order; whichever one completes the
     * pair starts the heartbeat.
     */
    public void setExecutor(ScheduledExecutorService executor) {
        this.executor = executor;
        startHeartbeat();
    }

    public ScheduledExecutorService getExecutor() {
        return executor;
    }

    private void startHeartbeat() {
        // Both are needed: the executor runs the heartbeat, and workerInfo shows that
        // setConnectionInfo has already built the workerState that the Heartbeat constructor
        // advances.
        if (executor == null || workerInfo == null) {
            return;
        }
        heartbeat = new Heartbeat();
        // submit runs the first poll without delay, and from then on each run schedules the next
        // one itself.
        executor.submit(heartbeat);
    }

    /**
     * Self-rescheduling poll task: each run fetches the job states, updates the state machine and
     * reschedules itself in its finally block, so polling continues through failures until a run
     * sees stop.
     */
    private class Heartbeat implements Runnable {
        private RemoteTileWorkerClient worker;
        private boolean stopped = false;
        /**
         * Set when a poll fails and cleared by the next successful poll, so reConnect fires once
         * per outage rather than after every success.
         */
        private boolean needsReconnect;

        public Heartbeat() {
            owner = RemoteTileWorkerClient.this;
            worker = RemoteTileWorkerClient.this;
            // Moves FOUND to CONNECTING before the first poll, so the first successful run reaches
            // CONNECTED.
            RemoteTileWorkerClient.this.workerState.nextConnectionState();
        }

        @Override
        public void run() {
            // A stopped heartbeat resets the state and returns before the try block, so it is not
            // rescheduled and the loop ends here.
            if (stopped) {
                owner.resetConnectionState();
                return;
            }

            try {
                try {
                    owner.workerState.updateJobExecutingStates(worker.requestJobExecutingStates());
                } catch (ConnectTileWorkerException e) {
                    LOGGER.debug(e.getMessage(), e);
                    // A failure moves CONNECTING or CONNECTED to CONNECTION_EXCEPTION, which
                    // clears the job states and fires connectException; once in that state,
                    // further failures change nothing. The early return still passes through
                    // finally, so polling goes on.
                    owner.workerState.connectException();
                    needsReconnect = true;
                    return;
                }

                // Trace: from CONNECTED, a failed poll gives CONNECTION_EXCEPTION and sets
                // needsReconnect. The next success stores the fresh states and fires reConnect
                // while the state still reads CONNECTION_EXCEPTION, and nextConnectionState then
                // returns it to CONNECTED.
                if (needsReconnect) {
                    owner.connectionStateListener.reConnect(owner);
                    needsReconnect = false;
                }
                owner.workerState.nextConnectionState();
            } finally {
                owner.executor.schedule(this, HEARTBEAT_PERIOD_SECONDS, TimeUnit.SECONDS);
            }
        }

        final RemoteTileWorkerClient owner;

        public void stop() {
            // Takes effect on the next scheduled run, not immediately; a run already in progress
            // still finishes and reschedules once.
            stopped = true;
        }
    }

    @Override
    public void quit() {
        // The field is read once, so the null check and stop act on the same heartbeat.
        Heartbeat hb = heartbeat;
        if (hb != null) {
            hb.stop();
            heartbeat = null;
        }
        resetConnectionState();
    }

    /**
     * Marks the worker QUIT unless it is in CONNECTION_EXCEPTION, and drops the cached job states
     * in both cases. The current updater is left in place, so any later transition starts from it.
     */
    private void resetConnectionState() {
        if (ConnectionState.CONNECTION_EXCEPTION.equals(workerState.connectionState)) {
            // 连接异常的状态需要保存
        } else {
            workerState.connectionState = ConnectionState.QUIT;
        }
        workerState.jobExecutingStates = null;
    }

    @Override
    public void dispose() {
        // Unlike quit, this also detaches every listener registered through addListener.
        SimpleEventHelper.removeAllListener(connectionStateListener);
        quit();
    }

    @Override
    public void removeListener(WorkerConnectionStateListener listener) {
        SimpleEventHelper.removeListener(connectionStateListener, listener);
    }

    /**
     * Adds transition hooks and a guarded setter for job states to TileWorkerState; the installed
     * ConnectionStateUpdater decides what nextConnectionState and connectException do.
     */
    class UpdatableWorkerState extends TileWorkerState {
        private static final long serialVersionUID = -3444217544264430270L;

        public UpdatableWorkerState(TileWorkerState state) {
            super(state);
        }

        public void disconnected() {
            // Installs DisconnectedUpdater: from DISCONNECTED, nextConnectionState goes to
            // CONNECTING and connection failures are ignored.
            new DisconnectedUpdater(this);
        }

        public void nextConnectionState() {
            connectionStateupdater.nextState();
        }

        public void connectException() {
            connectionStateupdater.nextExceptionState();
        }

        public void updateJobExecutingStates(JobExecutingStates values) {
            synchronized (this.updateJobExecutingStatesLock) {
                // Keeps only strictly newer results. With a stored updateTime of 100, a result
                // stamped 90 or 100 is dropped and one stamped 101 replaces it; when nothing is
                // stored, the incoming value is taken as is.
                if (jobExecutingStates == null || jobExecutingStates.updateTime < values.updateTime) {
                    jobExecutingStates = values;
                }
            }
        }

        private ConnectionStateUpdater connectionStateupdater; // 状态转换内部机制，成员访问级别。

        private Object updateJobExecutingStatesLock = new Object();
    }

    /**
     * Each connection state is an updater object. Constructing one installs it on the shared state
     * and sets connectionState, so a transition just creates the next updater and discards the
     * reference.
     */
    private abstract static class ConnectionStateUpdater {
        public ConnectionStateUpdater(UpdatableWorkerState state) {
            this.state = state;
            this.state.connectionStateupdater = this;
            // getConnectionState is called from this constructor before the subclass body runs, so
            // each implementation returns a constant.
            this.state.connectionState = getConnectionState();
        }

        public abstract void nextState();

        public abstract void nextExceptionState();

        protected abstract ConnectionState getConnectionState();

        protected UpdatableWorkerState state;
    }

    /**
     * Initial state set up by setConnectionInfo; success leads to CONNECTING and failure leads to
     * CONNECTION_EXCEPTION.
     */
    private class FoundUpdater extends ConnectionStateUpdater {
        public FoundUpdater(UpdatableWorkerState state) {
            super(state);
        }

        @Override
        public void nextState() {
            new ConnectingUpdater(state);
        }

        @Override
        protected ConnectionState getConnectionState() {
            return ConnectionState.FOUND;
        }

        @Override
        public void nextExceptionState() {
            new ConnectionExceptionUpdater(state);
        }
    }

    private class DisconnectedUpdater extends ConnectionStateUpdater {
        public DisconnectedUpdater(UpdatableWorkerState state) {
            super(state);
        }

        @Override
        public void nextState() {
            new ConnectingUpdater(state);
        }

        @Override
        protected ConnectionState getConnectionState() {
            return ConnectionState.DISCONNECTED;
        }

        @Override
        public void nextExceptionState() {
            // do nothing
        }
    }

    private class ConnectingUpdater extends ConnectionStateUpdater {
        public ConnectingUpdater(UpdatableWorkerState state) {
            super(state);
        }

        @Override
        public void nextState() {
            new ConnectedUpdater(state);
        }

        @Override
        protected ConnectionState getConnectionState() {
            return ConnectionState.CONNECTING;
        }

        @Override
        public void nextExceptionState() {
            new ConnectionExceptionUpdater(state);

        }
    }

    private class ConnectedUpdater extends ConnectionStateUpdater {
        public ConnectedUpdater(UpdatableWorkerState state) {
            super(state);
        }

        /**
         * CONNECTED is the end of the chain for successes, so further successful polls keep it.
         */
        @Override
        public void nextState() {
        }

        @Override
        protected ConnectionState getConnectionState() {
            return ConnectionState.CONNECTED;
        }

        @Override
        public void nextExceptionState() {
            new ConnectionExceptionUpdater(state);
        }
    }

    private class ConnectionExceptionUpdater extends ConnectionStateUpdater {
        public ConnectionExceptionUpdater(UpdatableWorkerState state) {
            super(state);
            // Entering the exception state discards the cached job states and notifies listeners;
            // when the cause is a failed poll, this happens on the heartbeat thread.
            state.jobExecutingStates = null;
            connectionStateListener.connectException(RemoteTileWorkerClient.this);
        }

        @Override
        public void nextState() {
            // Recovery goes straight to CONNECTED and skips CONNECTING.
            new ConnectedUpdater(state);
        }

        @Override
        protected ConnectionState getConnectionState() {
            return ConnectionState.CONNECTION_EXCEPTION;
        }

        @Override
        public void nextExceptionState() {
            // do nothing
        }
    }

    /**
     * Replaces the client used by every later request, including heartbeat polls that are already
     * scheduled.
     */
    void setHttpClient(Client client) {
        this.httpClient = client;
    }

    @Override
    public boolean notifyJobTaskComplete(String jobId, String taskID) {
        // Clears a job's cached lastTaskState only if it refers to taskID. Returns true whenever
        // both ids are non-null and job states are cached, even if nothing matched; returns false
        // for a null id or while no states are cached, for example after a connection exception
        // cleared them.
        if (jobId != null && taskID != null) {
            if (workerState != null && workerState.jobExecutingStates != null && workerState.jobExecutingStates.jobStates != null) {
                for (JobExecutingState jobExecutingState : workerState.jobExecutingStates.jobStates) {
                    if (jobExecutingState.jobId != null && jobId.equals(jobExecutingState.jobId)) {
                        if (null != jobExecutingState.lastTaskState && jobExecutingState.lastTaskState.taskId.equals(taskID)) {
                            jobExecutingState.lastTaskState = null;
                        }
                    }
                }
                return true;
            } else {
                return false;
            }
        }
        return false;
    }
}
