/*
 * Uploads the data files of a workspace to a server directory through ConfigureProxy and reports
 * progress through a Callback. configure derives the target folder. call then lists what already
 * exists remotely, drops local files that match by size or by MD5, and uploads the rest one by
 * one. Files listed by setFailedUploadTask resume from the byte count the server already holds. A
 * CountingInputStream wraps each file so progress is a running total across all files, and the
 * first failing file ends the call with a DeployException.
 */
package com.torrerio.server.impl.control;

import com.torrerio.data.Workspace;
import com.torrerio.server.commontypes.DataFileInfo;
import com.torrerio.server.commontypes.DeployErrorType;
import com.torrerio.server.commontypes.DeployException;
import com.torrerio.services.components.commontypes.FileVerificationMode;
import com.torrerio.services.providers.WorkspaceConnectionInfo;
import com.torrerio.services.providers.WorkspaceContainer;
import com.torrerio.services.util.IterableUtil;
import com.torrerio.services.util.ResourceManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;

import org.apache.commons.io.IOUtils;
import org.apache.commons.io.input.ProxyInputStream;
import org.apache.commons.lang3.SystemUtils;
import org.slf4j.cal10n.LocLogger;
import org.slf4j.cal10n.LocLoggerFactory;

/**
 * 工作空间外传任务
 *
 */
public class DeployWorkspaceTask implements Callable<String> {
    static private ResourceManager commonTypesResource = ResourceManager.getCommontypesResource();

    static private LocLoggerFactory locLoggerFactory = new LocLoggerFactory(commonTypesResource);

    private final static LocLogger logger = locLoggerFactory.getLocLogger(DeployWorkspaceTask.class);

    /**
     * Generated once when the class loads, so all instances share the same value for the life of
     * the JVM.
     */
    public final static String ID = UUID.randomUUID().toString();

    public static final Callback NULL_CALLBACK = NullCallback.INSTANCE;// 空方法对象

    /**
     * Remote files are sent to getMD5 at most this many at a time.
     */
    private final static int md5BatchSize = 80;

    public Future<String> future;

    private String workspacePath;
    private ConfigureProxy configureProxy;
    private String folder;
    private String workspaceFileName;
    /**
     * Volatile so that a callback replaced by setCallback on another thread is seen by a running
     * upload. It is never null, because null is mapped to NULL_CALLBACK.
     */
    private volatile Callback callback = NULL_CALLBACK;

    private FileMD5Manager md5Manager = FileMD5Manager.getInstance();
    private WorkspaceFilesProvider filesProvider = new DefaultWorkspaceFilesProvider();
    // 设置文件校验模式，默认为filesize（文件大小）
    private FileVerificationMode verificationMode = FileVerificationMode.FILESIZE;
    private InputStreamFactory inputStreamFactory = new InputStreamFactory() {
        @Override
        public InputStream newInputStream(File file) throws FileNotFoundException {
            return new FileInputStream(file);
        }
    };

    private ResumeTaskHelper resumeTaskHelper = new DefaultResumeTaskHelper();

    /**
     * Maps a local file to the upload id of an earlier interrupted upload. call looks files up by
     * their canonical form, so entries match only when setFailedUploadTask is given canonical
     * files.
     */
    private Map<File, String> failedUploadIds = new HashMap<File, String>();

    void setMd5Manager(FileMD5Manager md5Manager) {
        this.md5Manager = md5Manager;
    }

    void setFilesProvider(WorkspaceFilesProvider filesProvider) {
        this.filesProvider = filesProvider;
    }

    void setInputStreamFactory(InputStreamFactory inputStreamFactory) {
        this.inputStreamFactory = inputStreamFactory;
    }

    /**
     * 构造工作空间文件传输任务对象
     *
     * @param workspacePath
     *            工作空间文件全路径
     * @param folder
     *            传输到数据管理页面上的目录，如为null，则使用工作空间文件名（不含扩展名）加路径的hashCode
     * @param configureProxy
     *            配置代理对象
     * @param callback
     *            回调方法对象
     */
    public DeployWorkspaceTask(String workspacePath, String folder, ConfigureProxy configureProxy, Callback callback) {
        configure(workspacePath, folder, configureProxy, callback);
    }

    /**
     * 设置文件校验模式
     *
     * @param verificationMode
     */
    public void setVerificationModel(FileVerificationMode verificationMode) {
        this.verificationMode = verificationMode;
    }

    /**
     * 重新设置任务的状态
     */
    void reinitialize(String workspacePath, String folder, ConfigureProxy configureProxy, Callback callback) {
        configure(workspacePath, folder, configureProxy, callback);
    }

    /**
     * @param workspacePath
     *            工作空间文件全路径
     * @param folder
     *            传输到数据管理页面上的目录，如为null，则使用工作空间文件名（不含扩展名）加路径的hashCode
     * @param configureProxy
     *            配置代理对象
     * @param callback
     *            回调方法对象
     */
    final void configure(String workspacePath, String folder, ConfigureProxy configureProxy, Callback callback) {
        // Shared by the constructor and reinitialize. With a null folder, the name is the file
        // name before its last dot plus an underscore and the hash of the canonical path. For
        // example, /d/ws.smwu gives ws_ followed by that hash, so same-named workspaces in
        // different places get different folders.
        this.workspacePath = workspacePath;
        this.configureProxy = configureProxy;
        this.callback = callback == null ? NULL_CALLBACK : callback;
        File worksapceFile = new File(this.workspacePath);
        this.workspaceFileName = worksapceFile.getName();

        if (folder == null) {
            // The file name has to contain a dot here; with none, lastIndexOf yields -1 and
            // substring throws.
            this.folder = workspaceFileName.substring(0, workspaceFileName.lastIndexOf('.'));
            try {
                // folder需要再加上路径名生成的hashCode
                this.folder = this.folder + "_" + worksapceFile.getCanonicalPath().hashCode();
            } catch (IOException e) {
                // A failure to resolve the canonical path is reported as a file upload error, with
                // the IOException as its cause.
                throw new DeployException(DeployErrorType.FILEUPLOAD,
                        MessageFormat.format("get {0} CanonicalPath IOException.", this.workspacePath), e);
            }
        } else {
            this.folder = folder;
        }
    }

    public String getWorkspacePath() {
        return workspacePath;
    }

    /**
     * 初始化服务器端数据目录，上传工作空间文件。
     * <p>
     * 工作空间文件都上传在../../data/{folder}/目录下。
     * </p>
     *
     * @return 工作空间文件在服务器上的路径
     */
    @Override
    public String call() throws Exception {
        logger.debug("start task.deploy worskpace {} to {}", this.workspacePath, configureProxy.getAddress());
        // The folder becomes the upload directory: folder ws_42 gives ../../data/ws_42/. Both the
        // success path and the return value are that directory plus the workspace file name.
        final String datadir = folder;
        // 工作空间管理的默认目录
        String uploadDir = "../../data/" + datadir + "/";
        // 部署成功后，刷新UI时，服务端回传的路径（用于恢复数据管理中选中状态）
        final String wsPathAfterUploading = uploadDir + new File(workspacePath).getName();
        // 待上传文件集合
        List<DataFileInfo> allDataFiles = getAllDataFiles();
        // 获得上传目录下已存在的文件
        List<ConfigureProxy.RemoteFile> remoteFiles = configureProxy.listExistFiles(uploadDir, null);

        // Only listed files that are neither .md5 files nor inside cache directories are compared.
        // A null or empty listing leaves this list empty, and then both filters let every local
        // file through.
        List<ConfigureProxy.RemoteFile> targetRemoteFiles = new ArrayList<ConfigureProxy.RemoteFile>();

        if (remoteFiles != null && remoteFiles.size() > 0) {
            collectUploadFiles(remoteFiles, targetRemoteFiles, uploadDir);
        }
        boolean errorOccured = false;

        // 待上传的文件列表
        List<DataFileInfo> needToUploads = new LinkedList<DataFileInfo>();
        BigInteger totalUploadBytes = BigInteger.ZERO;
        NeedUploadFileFilter fileFilter = null;
        // MD5 mode compares content hashes by bare file name. The default mode compares sizes for
        // a remote file whose name and relative path match.
        if (FileVerificationMode.MD5.equals(verificationMode)) {
            fileFilter = new MD5NeedUploadFileFilter(targetRemoteFiles);
        } else {
            fileFilter = new DefaultNeedUploadFileFilter(targetRemoteFiles);
        }
        // Total bytes are summed before any upload starts, so progress is reported against a fixed
        // total.
        for (DataFileInfo dataFileInfo : allDataFiles) {
            if (!fileFilter.needUpload(dataFileInfo)) {
                continue;
            }
            needToUploads.add(dataFileInfo);
            totalUploadBytes = totalUploadBytes.add(BigInteger.valueOf(dataFileInfo.file.length()));
        }

        BigInteger uploadedBytes = BigInteger.ZERO;
        // 开始上传
        for (DataFileInfo dataFileInfo : needToUploads) {
            InputStream fileInputStream = null;
            CountingInputStream countingInputStream = null;
            try {
                long skippedBytes = 0;
                String uploadId = null;
                // The canonical file is the key for resume lookups.
                File file = dataFileInfo.file.getCanonicalFile();
                if (failedUploadIds.containsKey(file)) {
                    uploadId = failedUploadIds.get(file);
                    // When the server reports bytes already received, the old upload id is reused
                    // and that many bytes are skipped. A count of zero or less falls through to a
                    // new upload task for the whole file.
                    skippedBytes = resumeTaskHelper.getUploadedByteCount(configureProxy, uploadId, dataFileInfo.file);
                }
                if (skippedBytes <= 0) {
                    uploadId = configureProxy.createUploadTask(dataFileInfo.file.length(), uploadDir + dataFileInfo.path);
                }
                fileInputStream = inputStreamFactory.newInputStream(dataFileInfo.file);
                if (skippedBytes > 0) {
                    // Skipped bytes count as uploaded at once. For example, a 100-byte total with
                    // 40 bytes resumed first reports 40 of 100.
                    fileInputStream.skip(skippedBytes);
                    uploadedBytes = uploadedBytes.add(BigInteger.valueOf(skippedBytes));
                    callback.onUploadProgress(totalUploadBytes, uploadedBytes);
                }
                // The counter starts from the running total, so its reports and getUploadedCount
                // cover all files so far, not just this one.
                countingInputStream = new CountingInputStream(fileInputStream, totalUploadBytes, uploadedBytes,
                        callback);
                boolean accept = false;
                try {
                    callback.onUploadingFile(dataFileInfo.file, uploadId);
                    accept = configureProxy.upload(uploadId,
                            countingInputStream,
                            uploadDir + dataFileInfo.path,
                            dataFileInfo.file.getName(),
                            dataFileInfo.isUnZip);
                } finally {
                    // Runs even when upload throws; accept is then still false and the file is
                    // reported as failed with its upload id.
                    if (!accept) {
                        callback.onUploadingFileFailed(dataFileInfo.file, uploadId);
                    } else {
                        callback.onUploadFileCompleted(dataFileInfo.file);
                    }
                }

                if (!accept) {
                    errorOccured = true;
                    throw new DeployException(DeployErrorType.FILEUPLOAD,
                            MessageFormat.format(
                                    "deploy workspace {0} to {1} failed.uploading file {2} to {3}",
                                    workspacePath, configureProxy.getAddress(),
                                    dataFileInfo.file.getAbsolutePath(), uploadDir));
                }
                // Carries the running total into the next file.
                uploadedBytes = countingInputStream.getUploadedCount();
            } catch (DeployIOException ex) {
                errorOccured = true;
                logger.warn(MessageFormat.format(
                        "deploy workspace {0} to {1} failed.uploading file {2} to {3}",
                        workspacePath, configureProxy.getAddress(),
                        dataFileInfo.file.getAbsolutePath(), uploadDir), ex.getCause());
                throw new DeployException(DeployErrorType.FILEUPLOAD,
                        MessageFormat.format(
                                "deploy workspace {0} to {1} failed.uploading file {2} to {3}",
                                workspacePath, configureProxy.getAddress(),
                                dataFileInfo.file.getAbsolutePath(), uploadDir),
                        ex);

            } catch (IOException ex) {
                errorOccured = true;
                logger.warn(MessageFormat.format(
                        "deploy workspace {0} to {1} failed.uploading file {2} to {3}",
                        workspacePath, configureProxy.getAddress(),
                        dataFileInfo.file.getAbsolutePath(), uploadDir), ex.getCause());
                throw new DeployException(DeployErrorType.FILEUPLOAD,
                        MessageFormat.format(
                                "deploy workspace {0} to {1} failed.uploading file {2} to {3}",
                                workspacePath, configureProxy.getAddress(),
                                dataFileInfo.file.getAbsolutePath(), uploadDir),
                        ex);

            } catch (Exception e) {
                // Any failure leaves the loop by a DeployException, whether rethrown as is or
                // wrapped here, so later files are not attempted.
                errorOccured = true;
                logger.warn(MessageFormat.format(
                        "deploy workspace {0} to {1} failed.uploading file {2} to {3}",
                        workspacePath, configureProxy.getAddress(),
                        dataFileInfo.file.getAbsolutePath(), uploadDir), e.getCause());
                throw new DeployException(DeployErrorType.FILEUPLOAD,
                        MessageFormat.format(
                                "deploy workspace {0} to {1} failed.uploading file {2} to {3}",
                                workspacePath, configureProxy.getAddress(),
                                dataFileInfo.file.getAbsolutePath(), uploadDir),
                        e);
            } finally {
                IOUtils.closeQuietly(fileInputStream);
                IOUtils.closeQuietly(countingInputStream);
                // Every failure path sets errorOccured before this finally runs. So onFailed is
                // called once, for the failing file, after its streams are closed.
                if (errorOccured) {
                    callback.onFailed();
                }
            }
        }
        // Reached only when every selected file was accepted; with nothing to upload, it is
        // reached directly.
        callback.onSuccessful(wsPathAfterUploading);
        return uploadDir + workspaceFileName;
    }

    private void collectUploadFiles(List<ConfigureProxy.RemoteFile> remoteFiles,
            List<ConfigureProxy.RemoteFile> needUploadFiles,
            String datasFilePath) {
        for (ConfigureProxy.RemoteFile remoteFile : remoteFiles) {
            // Directories are walked recursively, except those that map to a local cache
            // directory. Entries whose name ends in .md5, in any letter case, are left out.
            if (remoteFile.isDirectory) {
                if (isCacheSubdirectory(remoteFile.filePath, datasFilePath)) {
                    continue;
                }
                collectUploadFiles(remoteFile.subFile, needUploadFiles, datasFilePath);
                continue;
            }
            if (remoteFile.fileName.toLowerCase().endsWith(".md5")) {
                continue;
            }
            needUploadFiles.add(remoteFile);
        }
    }

    /**
     * 获取工作空间数据文件。
     *
     * @return
     */
    List<DataFileInfo> getAllDataFiles() {
        return filesProvider.getAllFiles(workspacePath);
    }

    boolean isCacheSubdirectory(String parentPath, String datasFilePath) {
        // Maps a remote directory back to the local workspace folder by replacing the upload
        // directory prefix. For example, workspace /d/ws.smwu and remote ../../data/ws_1/cache
        // give /d/cache, which DatasCollect then judges. Only '/' counts as a separator when
        // finding that folder.
        String fullName = getWorkspacePath();
        int i = fullName.lastIndexOf('/');
        String workspacePath = fullName.substring(0, i + 1);
        return DatasCollect.isCacheDirectory(parentPath.replace(datasFilePath, workspacePath));
    }

    public String getFolder() {
        return this.folder;
    }

    /**
     * 回调方法
     */
    public interface Callback {

        public void onSuccessful(String wsPathAfterUploading);

        public void onUploadingFile(File datasFile, String uploadId);

        public void onFailed();

        public void onUploadProgress(BigInteger totalUploadBytes, BigInteger uploadedBytes);

        public void onUploadingFileFailed(File dataFile, String uploadId);

        public void onUploadFileCompleted(File dataFile);
    }

    public void setCallback(Callback callback) {
        this.callback = callback == null ? NULL_CALLBACK : callback;
    }

    public Callback getCallback() {
        return this.callback;
    }

    private static class NullCallback implements Callback {

        private static final NullCallback INSTANCE = new NullCallback();

        @Override
        public void onSuccessful(String wsPathAfterUploading) {
        }

        @Override
        public void onFailed() {
        }

        @Override
        public void onUploadProgress(BigInteger totalUploadBytes, BigInteger uploadedBytes) {
        }

        @Override
        public void onUploadingFileFailed(File dataFile, String uploadId) {

        }

        @Override
        public void onUploadFileCompleted(File dataFile) {

        }

        @Override
        public void onUploadingFile(File datasFile, String uploadId) {

        }

    }

    private static class CountingInputStream extends ProxyInputStream {

        private Callback callback;
        private BigInteger uploadedBytes;
        private BigInteger totalBytes;

        public CountingInputStream(InputStream proxy, BigInteger totalBytes, BigInteger uploadedBytes, Callback callback) {
            super(proxy);
            this.callback = callback;
            this.totalBytes = totalBytes;
            this.uploadedBytes = uploadedBytes;
        }

        @Override
        protected void afterRead(int n) throws IOException {
            // afterRead receives -1 at end of stream, which is not counted. Every other count is
            // added and reported, so the callback fires on each read.
            if (n != -1) {
                uploadedBytes = uploadedBytes.add(BigInteger.valueOf(n));
                callback.onUploadProgress(totalBytes, uploadedBytes);
            }
        }

        public BigInteger getUploadedCount() {
            return uploadedBytes;
        }
    }

    public void setResumeTaskHelper(ResumeTaskHelper resumeTaskHelper) {
        this.resumeTaskHelper = resumeTaskHelper;
    }

    public void setFailedUploadTask(FailedUploadTask[] failedUploadTasks) {
        // The map is cleared first, so each call replaces the previous set. A null argument leaves
        // it empty, and every file then starts a fresh upload.
        failedUploadIds.clear();
        if (failedUploadTasks == null) {
            return;
        }
        for (FailedUploadTask failedTask : failedUploadTasks) {
            failedUploadIds.put(failedTask.file, failedTask.id);
        }
    }

    public static class FailedUploadTask {
        public final File file;
        public final String id;

        public FailedUploadTask(File file, String id) {
            this.file = file;
            this.id = id;
        }
    }

    private static class DefaultWorkspaceFilesProvider implements WorkspaceFilesProvider {

        /**
         * 获取工作空间中属于数据文件的文件列表。
         *
         * @param workspacePath
         * @return
         */
        @Override
        public List<DataFileInfo> getAllFiles(String workspacePath) {
            // The workspace is taken from WorkspaceContainer with this provider as holder and
            // removed in finally, so it is released even if collecting files throws.
            Workspace workspace = WorkspaceContainer.get(WorkspaceConnectionInfo.parse(workspacePath), this);
            List<DataFileInfo> dataFiles = new ArrayList<DataFileInfo>();
            try {
                DatasCollect.getFileByWorkspace(workspace, dataFiles);
            } finally {
                WorkspaceContainer.remove(workspace, this);
            }
            return dataFiles;
        }
    }

    private static class Result {
        boolean matched = false;
    }

    /**
     * 需要上传的文件过滤器。
     *
     */
    private interface NeedUploadFileFilter {
        boolean needUpload(DataFileInfo dataFileInfo);
    }

    /**
     * 文件大小校验的过滤器实现。
     *
     */
    private static class DefaultNeedUploadFileFilter implements NeedUploadFileFilter {
        protected List<ConfigureProxy.RemoteFile> remoteFiles;

        public DefaultNeedUploadFileFilter(List<ConfigureProxy.RemoteFile> remoteFiles) {
            this.remoteFiles = remoteFiles;
        }

        @Override
        public boolean needUpload(DataFileInfo dataFileInfo) {
            for (ConfigureProxy.RemoteFile remoteFile : remoteFiles) {
                String remoteFileName = normalizePath(remoteFile.fileName);
                String localFileName = normalizePath(dataFileInfo.file.getName());
                // A remote entry matches when its name equals the local name and its path ends
                // with the local relative path plus that name. For example, path sub and a.udb
                // match .../ws_1/sub/a.udb. The file is then uploaded only if the sizes differ,
                // and with no matching entry it is always uploaded.
                if (remoteFileName.equals(localFileName)) {
                    String remoteFilePath = normalizePath(remoteFile.filePath);
                    if (remoteFilePath.endsWith(normalizePath(dataFileInfo.path) + normalizePath(File.separator + remoteFile.fileName))) {
                        return dataFileInfo.file.length() != remoteFile.fileSize;
                    }
                }
            }
            return true;
        }

        private String normalizePath(String path) {
            // Backslashes become slashes and one trailing slash is dropped, so both separator
            // styles compare equal. On Windows the result is also lowercased, since names there
            // ignore case.
            String p = path.replaceAll("\\\\", "/");
            if (p.endsWith("/")) {
                p = p.substring(0, p.length() - 1);
            }
            // windows下不区分大小写
            if (SystemUtils.IS_OS_WINDOWS) {
                return p.toLowerCase();
            }
            return p;
        }
    }

    /**
     * MD5校验的过滤器实现。
     *
     */
    private class MD5NeedUploadFileFilter extends DefaultNeedUploadFileFilter {
        /**
         * Maps remote file name to MD5, filled once in the constructor.
         */
        private Map<String, String> md5Map; // <filename, md5>

        public MD5NeedUploadFileFilter(List<ConfigureProxy.RemoteFile> remoteFiles) {
            super(remoteFiles);
            // The class is not static because loading the MD5s and hashing local files use the
            // task's configureProxy and md5Manager.
            loadRemoteMd5s();
        }

        @Override
        public boolean needUpload(DataFileInfo dataFileInfo) {
            return !hasMatchingRemoteFile(dataFileInfo.file);
        }

        /**
         * 通过本地文件的MD5比对服务器上是否有文件名和本地一致并且MD5也一致的数据 。
         *
         * @param file
         * @return
         */
        private boolean hasMatchingRemoteFile(final File file) {
            // The result is held in an object because the anonymous visitor cannot assign a local
            // variable.
            final Result result = new Result();
            try {
                // 没有远端MD5时视为不匹配
                if (this.md5Map == null || this.md5Map.size() < 1) {
                    return false;
                }
                // A match needs both the same bare file name and the same MD5; the remote
                // directory is ignored. Any exception, such as one from getMD5, counts as no match
                // unless a match was already found.
                final String dataMd5 = md5Manager.getMD5(file.getAbsolutePath());
                IterableUtil.iterate(md5Map.entrySet(), new IterableUtil.Visitor<Map.Entry<String, String>>() {

                    @Override
                    public boolean visit(Map.Entry<String, String> entry) {
                        String remoteFileName = entry.getKey();
                        String md5 = entry.getValue();
                        if (file.getName().equals(new File(remoteFileName).getName()) && dataMd5.equals(md5)) {
                            result.matched = true;
                            // 已经匹配
                            return true;
                        }
                        return false;
                    }

                });
            } catch (Exception ex) {
                return result.matched;
            }
            return result.matched;
        }

        /**
         * 加载远端的MD5校验文件。
         */
        private void loadRemoteMd5s() {
            md5Map = new HashMap<String, String>();
            int start = 0, end = 0;
            // Requests hashes in slices of md5BatchSize. With 170 remote files it asks for 0-80
            // and 80-160, then clamps 160-240 to 160-170 and stops. An empty list skips the loop
            // and leaves the map empty.
            while (remoteFiles.size() > 0) {
                start = end;
                end += md5BatchSize;
                if (end > remoteFiles.size()) {
                    end = remoteFiles.size();
                    md5Map.putAll(configureProxy.getMD5(remoteFiles.subList(start, end)));
                    break;
                }
                md5Map.putAll(configureProxy.getMD5(remoteFiles.subList(start, end)));
            }
        }
    }

    /**
     * 为工作空间提供一个既可以获得所有文件的引用。
     */
    interface WorkspaceFilesProvider {
        List<DataFileInfo> getAllFiles(String workspacePath);
    }

    /**
     * 输入流工厂。
     *
     */
    interface InputStreamFactory {
        InputStream newInputStream(File file) throws FileNotFoundException;
    }
}
