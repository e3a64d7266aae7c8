/*
 * Downloads exported workspace data from a master node into a local data directory and points
 * provider configs at the downloaded copies. Subclasses implement download for a single item, and
 * can run downloadDataTask directly or through WaitDownloadCall, which first polls the shared
 * status until the item is DEPLOYED. downloadDataTask keeps at most one DownloadTask per
 * masterSideId in the shared tasks map. Each DownloadTask removes itself from that map and marks
 * the item DEPLOYED when it ends. DownloadCall posts size or MD5 data about files already on disk
 * and unzips the reply. setDataPath waits on that same map, and stopDownloadData cancels through
 * it.
 */
package com.torrerio.services.components.impl;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.torrerio.server.api.WorkerDataSharedStatus;
import com.torrerio.server.commontypes.WorkerDataSharedStatusParams;
import com.torrerio.server.impl.control.FileMD5Manager;
import com.torrerio.server.master.WorkerDataSharedStatusImpl;
import com.torrerio.server.resource.DataSharedStatus;
import com.torrerio.services.components.WorkerDataManager;
import com.torrerio.services.components.commontypes.ExportedDataPathItem;
import com.torrerio.services.components.commontypes.FileVerificationInfo;
import com.torrerio.services.components.commontypes.FileVerificationMode;
import com.torrerio.services.components.commontypes.ProviderConnInfo;
import com.torrerio.services.providers.WorkspaceConnectionInfo;
import com.torrerio.services.rest.util.HttpUtil;
import com.torrerio.services.rest.util.JsonConverter;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.Tool;
import com.torrerio.services.util.ZipUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

import javax.ws.rs.ProcessingException;
import javax.ws.rs.client.Client;
import javax.ws.rs.client.ClientBuilder;
import javax.ws.rs.core.Response;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.slf4j.cal10n.LocLogger;

/**
 *工作空间数据下载线程管理类
 */
public abstract class AbstractWorkerDataManager implements WorkerDataManager{
    protected static final LocLogger locLogger = LogUtil.getLocLogger(DefaultTileStoreFactory.class);
    /**
     * Running downloads keyed by masterSideId; filled by downloadDataTask via putIfAbsent and
     * emptied by DownloadTask.run, so setDataPath and stopDownloadData can find the live task for
     * an item.
     */
    protected ConcurrentMap<String, DownloadTask> tasks;
    protected File dataDirectory;
    protected File dataDirectoryBak;
    /**
     * Static, so every instance and every DownloadCall shares one client through getClient; each
     * new instance replaces it in its constructor.
     */
    private static volatile Client client;
    /**
     * Shared zero-length result; buildVerificationInfos returns a clone of it when there is
     * nothing on disk to describe.
     */
    private static final FileVerificationInfo[] emptyVerificationInfos = new FileVerificationInfo[0];
    /**
     * Status store read and written by stopDownloadData, WaitDownloadCall and DownloadTask;
     * replacing it through the setter changes which store all of them see.
     */
    protected WorkerDataSharedStatus workerDataSharedStatus = new WorkerDataSharedStatusImpl();

    public AbstractWorkerDataManager() {
        tasks = Maps.newConcurrentMap();
        client = ClientBuilder.newClient();
    }

    public WorkerDataSharedStatus getWorkerDataSharedStatus() {
        return workerDataSharedStatus;
    }

    public void setWorkerDataSharedStatus(WorkerDataSharedStatus workerDataSharedStatus) {
        this.workerDataSharedStatus = workerDataSharedStatus;
    }
    /**
     * dataDirectory is the root under which each item lands in its own masterSideId subfolder; it
     * must be set before downloads or setDataPath run.
     */
    public void setDataDirectory(File value) {
        this.dataDirectory = value;
        this.dataDirectoryBak = dataDirectory;
    }

    @Override
    /**
     * 下载数据方法入口
     */
    public void downloadData(List<ExportedDataPathItem> infos, String masterAddress, String id,
            FileVerificationMode verificationMode, boolean readOnly) throws IOException {
        // Items are downloaded one after another in list order; the first failure stops the loop,
        // and the ProcessingException and URISyntaxException cases reach the caller wrapped in
        // IOException.
        for (ExportedDataPathItem item : infos) {
            try {
                download(item, masterAddress, id, verificationMode, readOnly);
            } catch (ProcessingException e) {
                throw new IOException(e);
            } catch (URISyntaxException e) {
                throw new IOException(e);
            }
        }
    }

    /**
     * 下载数据具体实现，由子类实现
     * @throws IOException
     * @throws URISyntaxException 
     */
    protected abstract void download(ExportedDataPathItem item, String masterAddress, String id,
            FileVerificationMode verificationMode, boolean readOnly) throws IOException, URISyntaxException;

    @Override
    public void stopDownloadData(String masterSideId) {
        // The status is set to PAUSEDEPLOY even when no task is running; when a task ends,
        // DownloadTask.run then writes DEPLOYED over it.
        DownloadTask task = this.tasks.get(masterSideId);
        WorkerDataSharedStatusParams status = workerDataSharedStatus.getStatus(masterSideId);
        WorkerDataSharedStatusParams params = new WorkerDataSharedStatusParams(status);
        params.sharedDataStatus = DataSharedStatus.PAUSEDEPLOY;
        workerDataSharedStatus.updateStatus(masterSideId, params);
        if(task==null){
            return;
        }
        task.cancel(true);
    }
    
    @Override
    public void setDataPath(ProviderConnInfo info) {
        // With no data items, the config is left as it is.
        if (ArrayUtils.isEmpty(info.dataItems)) {
            return;
        }

        for (ExportedDataPathItem item : info.dataItems) {
            // Blocks until any download for this item has ended, so the size check below sees the
            // finished folder.
            waitForTask(item.masterSideId);
            String path = item.item.getValue(info.config);
            String workspaceName = new File(path).getName();
            WorkspaceConnectionInfo workspaceInfo = WorkspaceConnectionInfo.parse(path, false);
            String serverName = new File(workspaceInfo.server).getName();
            // For masterSideId "a1" and a server path ending in "world.smwu", this is
            // dataDirectory/a1/world.smwu; the config is only rewritten when it exists and the
            // whole a1 folder is exactly dataSize bytes.
            File file = new File(dataDirectory, item.masterSideId + "/" + serverName);
            if (file.exists() && FileUtils.sizeOfDirectory(file.getParentFile()) == item.dataSize) {
                // With a password the value stays a connection string with only the server
                // replaced; without one, the bare local path is stored.
                if (StringUtils.isNotBlank(workspaceInfo.password)) {
                    workspaceInfo.server = file.getAbsolutePath();
                    item.item.setValue(info.config, workspaceInfo.toStandardString());
                } else {
                    item.item.setValue(info.config, file.getAbsolutePath());
                }
            }
        }
    }
    
    private ExportedDataPathItem resolveDataPath(ExportedDataPathItem item, WorkspaceConnectionInfo workspaceInfo,
            ProviderConnInfo providerInfo) {
        String serverName = new File(workspaceInfo.server).getName();
        File file = new File(dataDirectory, item.masterSideId + "/" + serverName);
        if (file.exists() && FileUtils.sizeOfDirectory(file.getParentFile()) == item.dataSize) {
            workspaceInfo.server = file.getAbsolutePath();
            item.item.setValue(providerInfo.config, workspaceInfo.toStandardString());
        }
        return item;
    }

    /**
     * Returns once no task is mapped, or once get completes normally; after a failure,
     * cancellation or interrupt it logs and checks again, which ends because DownloadTask.run
     * removes the entry in its finally block; an interrupt does not end the wait.
     */
    private void waitForTask(String masterSideId) {
        while (true) {
            FutureTask task = this.tasks.get(masterSideId);
            if (task == null) {
                return;
            } else {
                try {
                    task.get();
                    return;
                } catch (InterruptedException e) {
                    locLogger.debug(e.getMessage(), e);
                } catch (ExecutionException e) {
                    locLogger.debug(e.getMessage(), e);
                } catch (CancellationException e) {
                    locLogger.debug(e.getMessage(), e);
                }
            }
        }
    }

    protected void downloadDataTask(String masterAddress, String id,
            FileVerificationMode verificationMode, boolean readOnly, ExportedDataPathItem item) {
        DownloadCall call = new DownloadCall(dataDirectory, masterAddress, id, verificationMode, item);
        call.setReadOnly(readOnly);
        DownloadTask task = new DownloadTask(call, item.masterSideId);
        // If another task already holds this masterSideId, wait for it to end and try again, so
        // downloads of the same item never overlap.
        while (true) {
            FutureTask t = this.tasks.putIfAbsent(item.masterSideId, task);
            if (t == null) {
                break;
            } else {
                try {
                    t.get();
                } catch (InterruptedException e) {
                    locLogger.debug(e.getMessage(), e);
                } catch (ExecutionException e) {
                    locLogger.debug(e.getMessage(), e);
                } catch (CancellationException e) {
                    locLogger.debug(e.getMessage(), e);
                }
            }
        }
        // Runs on the calling thread and returns only after the download ends; any exception from
        // DownloadCall is kept inside the FutureTask and not thrown here.
        task.run();

    }
    static Client getClient() {
        return client;
    }
    /**
     * 等待部署完成后下载数据
     *
     */
    class WaitDownloadCall implements Callable<Void> {
        private String masterAddress;
        private String jobId;
        private FileVerificationMode verificationMode;
        private ExportedDataPathItem item;
        private boolean readOnly = false;

        public WaitDownloadCall(String masterAddress, String id, FileVerificationMode verificationMode,
                ExportedDataPathItem item) {
            super();
            this.masterAddress = masterAddress;
            this.jobId = id;
            this.verificationMode = verificationMode;
            this.item = item;
        }

        public void setReadOnly(boolean readOnly) {
            this.readOnly = readOnly;
        }

        /**
         * Polls the shared status every 3 seconds with no timeout, then runs the download on this
         * same thread; the status for the item must already exist, or getStatus returns null and
         * this fails.
         */
        @Override
        public Void call() throws Exception {
            boolean waiting = true;
            while (waiting) {
                boolean toDownloadData = (workerDataSharedStatus.getStatus(item.masterSideId).sharedDataStatus
                        .equals(DataSharedStatus.DEPLOYED));
                locLogger.debug("WaitDownloadCall.toDownloadData :" + toDownloadData);
                if (toDownloadData == true) {
                    waiting = false;
                    downloadDataTask(masterAddress, jobId, verificationMode, readOnly, this.item);
                } else {
                    Thread.sleep(3000);
                }
            }
            return null;
        }
    }
    /**
     * 下载任务
     *
     */
    class DownloadTask extends FutureTask<Void> {

        /**
         * Kept so cancel can close the HTTP stream the call is reading.
         */
        private DownloadCall call;
        private String masterSideId;

        public DownloadTask(DownloadCall callable, String masterSideId) {
            super(callable);
            this.masterSideId = masterSideId;
            this.call = callable;
        }

        @Override
        public boolean cancel(boolean mayInterruptIfRunning) {
            // Closing the stream first makes a read blocked inside ZipUtil.decompress fail,
            // because an interrupt alone may not wake blocking I/O.
            call.closeStream();
            return super.cancel(mayInterruptIfRunning);
        }

        @Override
        public void run() {
            try {
                super.run();
            } finally {
                // The two-argument remove deletes the entry only if it still maps to this task, so
                // a newer task for the same id is not removed.
                tasks.remove(masterSideId, this);
                WorkerDataSharedStatusParams status = workerDataSharedStatus
                        .getStatus(masterSideId);
                // Set to DEPLOYED after every run, whether the download succeeded, failed or was
                // cancelled.
                if (status != null) {
                    WorkerDataSharedStatusParams params = new WorkerDataSharedStatusParams(
                            status);
                    params.sharedDataStatus = DataSharedStatus.DEPLOYED;
                    workerDataSharedStatus.updateStatus(masterSideId, params);
                }
            }
        }
    }

    /**
     * 下载的任务实现类
     */
    class DownloadCall implements Callable<Void> {

        /**
         * Stored as a field so closeStream, called from another thread through
         * DownloadTask.cancel, can reach the open stream.
         */
        private InputStream inputStream;
        private File dataDirectory;
        private String masterAddress;
        private String jobId;
        private String masterSideId;
        private String exportingId;
        private FileVerificationMode verificationMode;
        // 是否只读，默认是不只读
        private boolean readOnly = false;
        private ExportedDataPathItem dataItem;

        public DownloadCall(File dataDirectory, String masterAddress, String id,
                FileVerificationMode verificationMode, ExportedDataPathItem item) {
            this.dataDirectory = dataDirectory;
            this.masterAddress = masterAddress;
            this.jobId = id;
            this.masterSideId = item.masterSideId;
            this.exportingId = item.exportingId;
            this.verificationMode = verificationMode;
            this.dataItem = item;
        }

        public void setReadOnly(boolean readOnly) {
            this.readOnly = readOnly;
        }

        /**
         * 只读情况下判断是否之前已经下载过数据
         */
        protected boolean isWorkspaceExisted(boolean readOnly, ExportedDataPathItem item) {
            // True only in read-only mode when dataPath exists and its directory size matches
            // dataSize exactly.
            if (readOnly && new File(item.dataPath).exists()
                    && Tool.getDirectorySize(item.dataPath) == item.dataSize) {
                return true;
            }
            return false;
        }

        @Override
        public Void call() throws Exception {
            locLogger.debug("DownloadCall call starting ");
            File data;

            // In read-only mode with a matching existing copy, that copy's parent folder is
            // reused; otherwise the target is dataDirectory/masterSideId.
            if (isWorkspaceExisted(readOnly,dataItem)) {
                data = new File(dataItem.dataPath).getParentFile();
            } else {
                data = new File(dataDirectory, masterSideId);
            }

            // The request path has the form masterAddress/jobdatas/jobId/exportingId/zip.
            URL url = new URL(masterAddress + "/jobdatas/" + jobId + "/" + exportingId + "/zip");
            locLogger.debug("DownloadCall start to getFileVerificationInfos ,and verificationMode " + verificationMode);
            FileVerificationInfo[] verificationInfos = buildVerificationInfos(data, verificationMode);
            locLogger.debug("DownloadCall finished to getFileVerificationInfos ,and verificationInfos is "
            		+ StringUtils.join(verificationInfos));

            // The body lists the files already in the target folder with their size or MD5, and is
            // an empty JSON array when the folder is missing or empty.
            String entity = JsonConverter.toJson(verificationInfos);
            Response response = null;
            try {
                response = HttpUtil.getClientResponse(getClient(), "POST", url.toURI(), entity, null);
                inputStream = response.readEntity(InputStream.class);
                locLogger.debug("DownloadCall start to decompress the zip data from tilemaster ");
                ZipUtil.decompress(inputStream, data);
                locLogger.debug("DownloadCall finished to decompress the zip data from tilemaster ");
            } finally {
                // Stream and response are both closed even when the request or unzip fails.
                IOUtils.closeQuietly(inputStream);
                if (response != null) {
                    response.close();
                }
            }
            locLogger.debug("DownloadCall call end ");
            return null;
        }

        /**
         * 生成校验对象
         * 
         **/
        private FileVerificationInfo[] buildVerificationInfos(File data, FileVerificationMode mode) {
            if (!data.exists()) {
                // A missing folder yields an empty list, so the request describes no local files.
                return emptyVerificationInfos.clone();
            }
            List<FileVerificationInfo> infos = Lists.newLinkedList();

            Collection<File> files = FileUtils.listFiles(data, null, true);
            if (files.isEmpty()) {
                return emptyVerificationInfos.clone();
            }

            // Only MD5 mode computes digests; every other mode, null included, sends file lengths.
            VerificationInfoGenerator generator = FileVerificationMode.MD5.equals(mode) ? DigestGenerator.instance
                    : SizeGenerator.instance;
            URI base = data.toURI();
            for (File file : files) {
                FileVerificationInfo info = new FileVerificationInfo();
                // Paths are relative to the folder: a base of /d/a1/ and a file /d/a1/x/y.udb give
                // "x/y.udb"; the base ends in a slash because data is an existing directory.
                info.file = base.relativize(file.toURI()).getPath();
                generator.fillVerificationInfo(info, file);
                infos.add(info);
            }

            return infos.toArray(new FileVerificationInfo[infos.size()]);
        }

        public void closeStream() {
            if (this.inputStream != null) {
                IOUtils.closeQuietly(inputStream);
            }
        }
    }

    /**
     * 校验
     */
    private static abstract class VerificationInfoGenerator {
        /**
         * Strategy that fills in one verification field per file; both implementations are
         * stateless singletons.
         */
        abstract void fillVerificationInfo(FileVerificationInfo info, File file);
    }

    /**
     * MD5 校验对象
     */
    private static class DigestGenerator extends VerificationInfoGenerator {
        static final VerificationInfoGenerator instance = new DigestGenerator();

        private DigestGenerator() {
        }

        @Override
        void fillVerificationInfo(FileVerificationInfo info, File file) {
            // Fills only digest; size stays unset in MD5 mode.
            info.digest = FileMD5Manager.getInstance().getMD5(file.getAbsolutePath());
        }
    }

    /**
     * 文件大小 校验对象
     */
    private static class SizeGenerator extends VerificationInfoGenerator {
        static final VerificationInfoGenerator instance = new SizeGenerator();

        private SizeGenerator() {
        }

        @Override
        void fillVerificationInfo(FileVerificationInfo info, File file) {
            // Length in bytes; digest stays unset in size mode.
            info.size = file.length();
        }
    }
}
