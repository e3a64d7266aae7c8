/*
 * Tracks one file upload as a commons-fileupload progress listener, recording the bytes read and
 * the total length, and holds the target path once it has been validated. getProgress turns the
 * two counters into a percentage. setTargetFilePath stores a path only after FileManagerUtil
 * accepts it.
 */
package com.torrerio.services.rest.management;

import com.torrerio.services.rest.HttpException;
import com.torrerio.services.util.ResourceManager;

import java.io.Serializable;

import org.apache.commons.fileupload.ProgressListener;
import org.apache.commons.lang.StringUtils;
import org.restlet.data.Status;

/**
 * 该类用于记录文件上传操作的信息，包括上传文件路径，上传进度等
 *
 */
public class FileUploadTask implements Serializable, ProgressListener {
    private static final long serialVersionUID = 9131138065112689895L;

    private long contentLength = 0;
    private long readedLength = 0;

    private String path;

    private static final ResourceManager resource = new ResourceManager("com.torrerio.services.rest.management.manageResources");

    public String md5;

    public FileUploadTask() {
    }

    @Override
    public void update(long bytesRead, long contentLength, int items) {
        // A repeated callback with the same byte count changes nothing, and the stored total is
        // refreshed only when the count moves.
        if (readedLength == bytesRead) {
            return;
        }
        readedLength = bytesRead;
        this.contentLength = contentLength;
    }

    public void setTargetFilePath(String targetFilePath, boolean allowOverride) {
        // A null or empty path returns silently and keeps any path set earlier.
        if (StringUtils.isEmpty(targetFilePath)) {
            return;
        }
        try {
            if (!FileManagerUtil.getInstance().isFileToAddValid(targetFilePath, allowOverride)) {
                throw new HttpException(resource.getMessage("FileUpload.targetFile.isExist", targetFilePath));
            }
            path = targetFilePath;
        } catch (RuntimeException e) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
                    resource.getMessage("FileUpload.targetFilePath.invalid", e.getMessage()), e);
        }
    }

    public String getPath() {
        return path;
    }

    public double getProgress() {
        // Example: 512 of 2048 bytes read gives 25.0. Before any update, or with a non-positive
        // total such as an unknown length, it reports 0.
        if (contentLength > 0 && readedLength > 0) {
            return readedLength * 100.0 / contentLength;
        } else {
            return 0;
        }
    }

}
