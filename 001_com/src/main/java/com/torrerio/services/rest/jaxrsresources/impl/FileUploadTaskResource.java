/*
 * Handles one upload task, identified by the path id: GET reports its state and progress, and POST
 * receives a multipart body and writes the file to a target path. The POST can also check an MD5
 * and unzip the result. Task records live in TempObjRepository under FILE_UPLOAD_TASK_STR, and
 * both handlers look them up there, so an id that is absent or not a FileUploadTaskDetail always
 * gets 404. The static progressListeners map is shared by both handlers. An entry exists only
 * while a POST is parsing and writing, so GET can read live byte counts and a second POST for the
 * same id is refused. A failed transfer keeps the task's stored file, and the next POST appends to
 * it.
 */
package com.torrerio.services.rest.jaxrsresources.impl;

import static com.torrerio.services.rest.jaxrsresources.impl.FileUploadTasksResource.FILE_UPLOAD_TASK_STR;

import com.torrerio.server.impl.control.FileMD5Manager;
import com.torrerio.services.components.commontypes.FileInfoItem;
import com.torrerio.services.components.commontypes.FileUploadTaskInfo;
import com.torrerio.services.rest.HttpException;
import com.torrerio.services.rest.TempObjRepository;
import com.torrerio.services.rest.management.AppendableSingleDiskFileItemFactory;
import com.torrerio.services.rest.management.FileManagerUtil;
import com.torrerio.services.rest.resources.JaxrsResourceBase;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.Tool;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.apache.commons.codec.digest.DigestUtils;
import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.FileItemFactory;
import org.apache.commons.fileupload.FileUploadException;
import org.apache.commons.fileupload.ProgressListener;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.fileupload.servlet.ServletFileUpload;
import org.apache.commons.lang3.StringUtils;
import org.restlet.data.Status;
import org.slf4j.cal10n.LocLogger;

@Produces({MediaType.WILDCARD})
@Consumes({MediaType.WILDCARD})
public class FileUploadTaskResource extends JaxrsResourceBase {

    // Shared across all instances and keyed by task id. An entry is put in saveUploadedFile just
    // before parsing and is always removed in doUpload's finally block, so its presence means an
    // upload for that id is running.
    private static ConcurrentMap<String, ProgressListenerImpl> progressListeners = new ConcurrentHashMap<>();;
    // Filled lazily by getFileItemFactory. doUpload builds its own
    // AppendableSingleDiskFileItemFactory instead of reading this field.
    private FileItemFactory fileItemFactory;

    private static ResourceManager resourceManager = new ResourceManager("com.torrerio.services.rest.management.manageResources");
    private LocLogger logger = LogUtil.getLocLogger(FileUploadTaskResource.class, resourceManager);

    // Used both as the query parameter name and as the multipart form field name that carry the
    // target path.
    public static final String TOFILE_URL_PARMETER_STR = "toFile";

    @GET
    @NoFTL
    public Response getTaskInfo(@PathParam("id") String id) {
        return FileUploadTasksResource.buildResponse(new FileUploadTasksResource.ResponseCallable<FileUploadTaskInfo>() {
            @Override
            public FileUploadTaskInfo call() {
                return buildTaskInfo(id);
            }
        }, Response.Status.OK.getStatusCode());
    }

    // Refreshes the stored task before copying it into a FileUploadTaskInfo. While a listener is
    // registered, progress comes from live byte counts, for example 512 of 2048 bytes gives 25.0.
    // A task still marked UPLOADING with no listener has no running request, so the bytes stored
    // so far are hashed and counted and the task is saved as UPLOADING_ERROR.
    private FileUploadTaskInfo buildTaskInfo(String id) {
        Object taskObj = TempObjRepository.getInstance().get(FILE_UPLOAD_TASK_STR, id);
        FileUploadTaskInfo result = null;
        if (taskObj instanceof FileUploadTaskDetail) {
            FileUploadTaskDetail task = (FileUploadTaskDetail) taskObj;
            ProgressListenerImpl progressListener = progressListeners.get(id);
            // Progress outside [0, 100) is left as is, so a finished task's 100.0 is never
            // replaced by listener values.
            if (progressListener != null && task.progress >= 0 && task.progress < 100) {
                task.progress = progressListener.getProgress();
            }
            if (FileUploadTaskInfo.State.UPLOADING.equals(task.state) && progressListener == null) {
                File uploadedFile = task.file;
                if (uploadedFile != null) {
                    // Read failures are only logged; the task is then returned with its previous
                    // count, MD5 and state.
                    try (FileInputStream fis = new FileInputStream(uploadedFile)) {
                        task.uploadedDataMD5 = DigestUtils.md5Hex(fis);
                        task.uploadedByteCount = uploadedFile.length();
                        task.state = FileUploadTaskInfo.State.UPLOADING_ERROR;
                        TempObjRepository.getInstance().update(FILE_UPLOAD_TASK_STR, id, task);
                    } catch (FileNotFoundException e) {
                        logger.debug(e.getMessage(), e);
                    } catch (IOException e) {
                        logger.debug(e.getMessage(), e);
                    }
                }
            }
            result = new FileUploadTaskInfo(task);
        } else {
            // Unknown ids and records of another type are both reported as 404.
            throw new HttpException(Response.Status.NOT_FOUND.getStatusCode(), "task does not exists.");
        }
        return result;
    }

    /**
     * 进行相关目标文件校验，使用出错则直接抛出异常
     * @param toFile 需上传到的目标文件路径
     * @param isOverwrite 是否覆盖已存在的同名文件，默认不覆盖。
     */
    static void checkTargetFile(String toFile, boolean isOverwrite){

        //如果未指定保存路径，则不处理，后续流程会使用其他相关参数指定，且在相关流程中会进行合法性校验等
        if(StringUtils.isEmpty(toFile)){
            return;
        }

        //是否允许保存到此目标文件
        try{
            // If HttpException is a RuntimeException, the "already exists" exception thrown here
            // is also caught below and reported as a 400 invalid-path error.
            if (!FileManagerUtil.getInstance().isFileToAddValid(toFile, isOverwrite)) {
                throw new HttpException(resourceManager.getMessage("FileUpload.targetFile.isExist",toFile));
            }
        } catch (RuntimeException e){
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, resourceManager.getMessage("FileUpload.targetFilePath.invalid",e.getMessage()),e);
        }
    }

    // Answers 201 with a text/html content type when the upload succeeds. Errors raised in
    // doUpload are passed to buildResponse through the callable.
    @POST
    @NoFTL
    public Response uploadFileData(@Context final HttpServletRequest request, @PathParam("id") final String id,
                                   @QueryParam(TOFILE_URL_PARMETER_STR) final String toFile,
                                   @QueryParam("unzip") final boolean isUnzip,
                                   @QueryParam("overwrite") final boolean overwrite) {

        return FileUploadTasksResource.buildResponse(new FileUploadTasksResource.ResponseCallable<FileInfoItem>() {
            @Override
            public FileInfoItem call() {
                return doUpload(request, id, toFile, isUnzip, overwrite);
            }
        }, Response.status(Response.Status.CREATED).type(MediaType.TEXT_HTML_TYPE));
    }

    // Synchronized on the resource instance, while the id check uses the static map, so two
    // uploads for one id overlap only if they start before either registers its listener. State
    // flow: UPLOADING is saved before parsing so GET can see it. Success ends as COMPLETED with
    // 100.0. A parse failure ends as UPLOADING_ERROR with the factory's byte count and MD5. Any
    // other failure, such as a validation HttpException, ends as ERROR with the last known
    // progress.
    private synchronized FileInfoItem doUpload(HttpServletRequest request, String id, String filePath, boolean isUnzip, boolean overwrite) {
        if (progressListeners.containsKey(id)) {
            throw new HttpException(Response.Status.NOT_FOUND.getStatusCode(), "task is uploading");
        }
        boolean completed = false;
        boolean exceptionThrowed = false;
        Object taskObj = TempObjRepository.getInstance().get(FILE_UPLOAD_TASK_STR, id);
        if (taskObj instanceof FileUploadTaskDetail) {
            FileUploadTaskDetail task = (FileUploadTaskDetail) taskObj;
            AppendableSingleDiskFileItemFactory factory = new AppendableSingleDiskFileItemFactory();
            try {
                // The first attempt records the factory's store location as task.file. Later
                // attempts append to that same file, so data from an interrupted upload is kept.
                if (task.file != null) {
                    factory.append(task.file);
                } else {
                    task.file = factory.getStoreLocation();
                }
                task.state = FileUploadTaskInfo.State.UPLOADING;
                // Saved before parsing so a GET made during the transfer sees UPLOADING rather
                // than the previous state.
                TempObjRepository.getInstance().update(FILE_UPLOAD_TASK_STR, id, task);

                FileInfoItem fileInfo = saveUploadedFile(factory, task, request, id, filePath,isUnzip,overwrite);
                completed = true;
                return fileInfo;
            } catch (FileUploadingException e) {
                // Called before the byte count and MD5 are read from the factory.
                factory.uploadingException();
                task.state = FileUploadTaskInfo.State.UPLOADING_ERROR;
                task.uploadedByteCount = factory.getUploadedByteCount();
                task.uploadedDataMD5 = factory.getUploadedDataMD5();
                exceptionThrowed = true;
                logger.debug("upload file failed", e);
                throw new HttpException(500, "upload file failed");
            } finally {
                // Removed in finally so the id can be uploaded again whatever the outcome. The
                // removed listener still supplies the last progress value.
                ProgressListenerImpl progressListener = progressListeners.remove(id);
                if (completed) {
                    task.progress = 100.0;
                    task.state = FileUploadTaskInfo.State.COMPLETED;
                } else {
                    if (progressListener != null) {
                        task.progress = progressListener.getProgress();
                    }
                    // Leaves the UPLOADING_ERROR state set in the catch block untouched.
                    if (!exceptionThrowed) {
                        task.state = FileUploadTaskInfo.State.ERROR;
                    }
                }
                TempObjRepository.getInstance().update(FILE_UPLOAD_TASK_STR, id, task);
            }
        } else {
            throw new HttpException(Response.Status.NOT_FOUND.getStatusCode(), "task does not exists.");
        }
    }

    // Order of steps: pre-check the URL path, parse the body with progress tracking, choose the
    // file item and target path, validate the target, write, verify the MD5, unzip, and then build
    // the result. Only parse failures are raised as FileUploadingException; every other failure is
    // an HttpException.
    private FileInfoItem saveUploadedFile(AppendableSingleDiskFileItemFactory factory, FileUploadTaskDetail task,
                                          HttpServletRequest request, String id, String paramFilePath, boolean isUnzip, boolean overwrite)
        throws FileUploadingException {

        //这里仅进行预校验
        checkTargetFile(paramFilePath, overwrite);

        ProgressListenerImpl progressListener = new ProgressListenerImpl();
        List<FileItem> items = null;
        ServletFileUpload servletFileUpload = new ServletFileUpload(factory);
        servletFileUpload.setProgressListener(progressListener);
        // Registered before parseRequest so byte counts are visible to GET during the slow
        // transfer.
        progressListeners.put(id, progressListener);
        try {
            items = servletFileUpload.parseRequest(request);
        } catch (FileUploadException e) {
            throw new FileUploadingException(e);
        } catch (RuntimeException e) {
            throw new FileUploadingException(e);
        }
        Iterator<FileItem> it = items.iterator();
        FileItem itemFileField = null;
        String paramFilePathPostValue = null;
        // When a field repeats, the last "file" item and the last toFile form value are the ones
        // used.
        while(it.hasNext()) {
            FileItem item = it.next();
            if (item.isFormField()) {//表单域
                if(FileUploadTaskResource.TOFILE_URL_PARMETER_STR.equals(item.getFieldName())){
                    paramFilePathPostValue = item.getString();
                }
            } else {//处理文件域
                if (item.getFieldName().equals("file")) {
                    itemFileField = item;
                }
            }
        }

        // A body without a non-form "file" part is rejected with 400.
        if (itemFileField == null) {
            throw new HttpException(Response.Status.BAD_REQUEST.getStatusCode(),
                    resourceManager.getMessage("FileUploadTaskResource.entity.file.null"));
        }

        // URL未指定目标路径时，使用表单中的toFile值
        String filePath = paramFilePath;
        // The URL value takes precedence, and the form value is used only when the URL gives none.
        // For example, toFile absent in the URL and "up/a.zip" in the form gives filePath
        // "up/a.zip".
        if (StringUtils.isEmpty(filePath)) {
            if (StringUtils.isEmpty(paramFilePathPostValue)) {
                throw new HttpException(Response.Status.BAD_REQUEST.getStatusCode(),
                        resourceManager.getMessage("Argument.illegal.nullOrZeroLength",FileUploadTaskResource.TOFILE_URL_PARMETER_STR));
            }
            filePath = paramFilePathPostValue;
        }

        FileManagerUtil fileManagerUtil = FileManagerUtil.getInstance();

        // 是否允许保存到此目标文件
        try{
            // Repeats the validity check on the final path, which may have come from the form and
            // so skipped the pre-check.
            if (!fileManagerUtil.isFileToAddValid(filePath, overwrite)) {
                //获取文件绝对路径
                File file = new File(filePath);
                String absoluteFilePath = file.getAbsolutePath();
                if (StringUtils.isEmpty(absoluteFilePath)) {
                    throw new HttpException(resourceManager.getMessage("FileUploadTaskResource.entity.file.name.null"));
                }
                throw new HttpException(resourceManager.getMessage("FileUpload.targetFile.isExist",absoluteFilePath));
            }
        } catch (RuntimeException e){
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, resourceManager.getMessage("FileUpload.targetFilePath.invalid",e.getMessage()),e);
        }

        //进行文件添加操作，以及是否解压缩等
        boolean bRet=false;
        String unzipFolder = null;
        try {
            bRet = fileManagerUtil.uploadFile(itemFileField, filePath);
            File destFile = fileManagerUtil.getValidFile(filePath);
            // The check runs only when the task carries an MD5, compares case-insensitively, and
            // runs after the target has already been written.
            if (StringUtils.isNotBlank(task.md5)) {
                String md5 = FileMD5Manager.getInstance().getMD5(destFile.getAbsolutePath());
                if (!task.md5.equalsIgnoreCase(md5)) {
                    throw new HttpException(Response.Status.BAD_REQUEST.getStatusCode(),resourceManager.getMessage("FileUploadTaskResource.createChildInner.md5ChecksumFailed"));
                }
            }

            if ( bRet && isUnzip) {

                //----------------------------------------------解压缩前准备，待解压缩的文件夹命名等
                String fileName = destFile.getName();
                String parentPath = destFile.getParent();
                String folderName = fileName.trim();
                // The folder name strips ".zip", so "data.zip" gives "data". If "data" already
                // exists, uniqueFileName picks "data0", then "data1", and so on.
                if (fileName.endsWith(".zip")) {
                    folderName = fileName.substring(0, fileName.lastIndexOf('.')).trim();
                    File baseFile = new File(parentPath, folderName);
                    if (baseFile.exists()) {// 重名的情况，创建新名字文件夹。新名字基于当前文件名后添加序号，依次递增。
                        int i = 0;
                        folderName = uniqueFileName(parentPath,folderName,i);
                    }
                }
                unzipFolder = parentPath + File.separator + folderName + File.separator;

                //----------------------------------------------开始解压缩
                bRet = fileManagerUtil.unZipFile(filePath, unzipFolder,false);

                //重要：对这个进行反馈，否则上传一个不合法ZIP文件，会上传成功！
                if (!bRet) {
                    throw new HttpException(Response.Status.BAD_REQUEST.getStatusCode(),resourceManager.getMessage("FileManager.add.unZip.Failed.IOException"));
                }
            }
        } catch (HttpException e) {
            logger.debug(e.getMessage(), e);
            //进行HttpException类的异常抛出，进行直接处理
            throw e;
        } catch (RuntimeException e) {
            logger.debug(e.getMessage(), e);
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
                    resourceManager.getMessage("FileUploadTaskResource.uploadFile.failed",e.getMessage()), e);
        } catch (IOException e) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
                    resourceManager.getMessage("FileUploadTaskResource.uploadFile.failed",e.getMessage()), e);
        } catch (Exception e){
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
                    resourceManager.getMessage("FileUploadTaskResource.uploadFile.failed",e.getMessage()), e);
        }

        // Reached with false only when uploadFile itself returned false, because an unzip failure
        // already threw above.
        if (!bRet) {
            throw new HttpException(Response.Status.BAD_REQUEST.getStatusCode(),resourceManager.getMessage("FileUploadTaskResource.uploadFile.return.false"));
        }

        //更新进度
        progressListener.update(1, 1, 1);

        File file = fileManagerUtil.getValidFile(filePath);
        if (!file.exists()) {
            throw new HttpException(Response.Status.BAD_REQUEST.getStatusCode(),resourceManager.getMessage("FileUploadTaskResource.uploadFile.targetFile.notExist"));
        }
        FileInfoItem itemInfo = new FileInfoItem();
        // For an unzip, the result describes the folder and leaves fileSize unset. A relative
        // request path gives a path relative to Tool.getIserverHome() with forward slashes; for
        // example, home /srv/h and folder /srv/h/up/data give "up/data".
        if(isUnzip){

            if(StringUtils.isEmpty(unzipFolder)){
                throw new HttpException(Response.Status.BAD_REQUEST.getStatusCode(),resourceManager.getMessage("FileUploadTaskResource.uploadFile.targetFile.notExist"));
            }
            itemInfo.isDirectory = true;
            File unzipFile = fileManagerUtil.getValidFile(unzipFolder);

            itemInfo.fileName = unzipFile.getName();
            itemInfo.filePath = unzipFolder;
            //还原filePath值:绝对路径还原为绝对路径，相对路径还原为相对路径(相对路径构建相对于iserver home文件夹的路径)
            if (new File(filePath).isAbsolute()) {
                itemInfo.filePath = unzipFolder;
            } else {
                itemInfo.filePath = Tool.getRelativePath(Tool.getIserverHome(), unzipFile.getAbsolutePath()).replace('\\', '/');
            }
        } else {
            itemInfo.isDirectory = false;
            itemInfo.fileName = file.getName();
            itemInfo.filePath = filePath;
            itemInfo.fileSize = file.length();
        }

        return itemInfo;
    }

    // Creates a DiskFileItemFactory on first access when no factory has been set.
    public FileItemFactory getFileItemFactory() {
        if (fileItemFactory == null) {
            setFileItemFactory(new DiskFileItemFactory());
        }
        return fileItemFactory;
    }

    /**
     * 创建一个不重复的文件名。创建新名字依次基于文件名后面递增序号。
     *
     * @param parentPath  父路径
     * @param baseName    文件基础名
     * @param index       文件序号
     *
     * @return 新文件名
     */
    private synchronized static String uniqueFileName(String parentPath, String baseName, int index) {
        File baseFile = new File(parentPath, baseName+index);
        if (baseFile.exists()) {// 重名的情况，创建新名字文件夹。新名字递增。
            index ++;
            return uniqueFileName(parentPath, baseName, index);
        }
        return baseName+index;
    }

    public void setFileItemFactory(FileItemFactory fileItemFactory) {
        this.fileItemFactory = fileItemFactory;
    }

    // Progress figures written by the parsing thread and read by buildTaskInfo through the shared
    // map.
    private static class ProgressListenerImpl implements ProgressListener {
        private long bytesRead;
        private long contentLength;

        public void update(long bytesRead, long contentLength, int pItems) {
            // Calls that repeat the same byte count are ignored.
            if (this.bytesRead == bytesRead) {
                return;
            }
            this.bytesRead = bytesRead;
            this.contentLength = contentLength;
        }

        public double getProgress() {
            double progress;
            // Reports 0 when the length is unknown (negative) or nothing has arrived yet.
            if (contentLength <= 0 || bytesRead <= 0) {
                progress = 0;
            } else {
                progress = bytesRead * 100.0 / contentLength;
            }
            return progress;
        }
    }

    // Returns the subtype because buildTaskInfo and doUpload accept only FileUploadTaskDetail
    // records; any other stored type is answered with 404.
    public static FileUploadTaskInfo newFileUploadTaskInfo() {
        return new FileUploadTaskDetail();
    }

    // Marks failures during body parsing only, so doUpload can record UPLOADING_ERROR with the
    // partial byte count and MD5.
    private static class FileUploadingException extends Exception {
        private static final long serialVersionUID = 1896174484677328904L;

        FileUploadingException(Throwable throwable) {
            super(throwable);
        }
    }

    // Adds the on-disk location of the received bytes, which later upload attempts for the same
    // task append to.
    static class FileUploadTaskDetail extends FileUploadTaskInfo {

        private static final long serialVersionUID = 3359962977084401836L;

        File file;

        FileUploadTaskDetail() {
            super();
        }
    }
}
