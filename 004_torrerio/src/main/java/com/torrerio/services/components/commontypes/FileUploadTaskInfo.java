/*
 * Holds the state of one file upload as public fields with value semantics: the target path, the
 * whole-file MD5, the digest and byte count of the data sent so far, a progress figure and a
 * State. The copy constructor copies all seven fields. equals and hashCode both cover those same
 * seven, so a copy compares equal to its source until either one changes.
 */
package com.torrerio.services.components.commontypes;

import java.io.Serializable;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * 文件上传任务信息
 */
public class FileUploadTaskInfo implements Serializable {

    /**
     * Pinned so that Java serialization checks this fixed value rather than one computed from the
     * class's shape.
     */
    private static final long serialVersionUID = -1863465412568740040L;

    /**
     * 任务 ID
     */
    public String taskID;
    /**
     * 上传目标路径
     */
    public String path;
    /**
     * 任务的进度
     */
    public double progress = 0.0;
    /**
     * MD5 摘要
     */
    public String md5;

    /**
     * 当前已上传数据块的 MD5 摘要
     */
    public String uploadedDataMD5;
    /**
     * 当前已上传数据块的大小
     */
    public long uploadedByteCount;
    /**
     * 任务状态
     */
    public State state;

    /**
     * 空的构造方法
     */
    public FileUploadTaskInfo() {
    }

    /**
     * 拷贝的方法
     * 
     * @param info
     */
    public FileUploadTaskInfo(FileUploadTaskInfo info) {
        // A null argument fails here with NullPointerException. Plain assignment is enough for
        // every field, because strings and enum constants cannot be changed in place.
        this.md5 = info.md5;
        this.path = info.path;
        this.progress = info.progress;
        this.state = info.state;
        this.taskID = info.taskID;
        this.uploadedByteCount = info.uploadedByteCount;
        this.uploadedDataMD5 = info.uploadedDataMD5;
    }

    @Override
    public boolean equals(Object obj) {
        // The identity check returns early; otherwise preEqual and equalTo must both pass.
        return obj == this || this.preEqual(obj) && this.equalTo(obj);
    }

    private boolean preEqual(Object obj) {
        // The direct superclass is Object, so this returns true without calling Object.equals,
        // whose identity test would make every pair of distinct instances unequal.
        return FileUploadTaskInfo.class.getSuperclass().equals(Object.class) || super.equals(obj);
    }

    /**
     * instanceof also fails for null, so equals(null) returns false here.
     */
    private boolean equalTo(Object objToEqual) {
        if (!(objToEqual instanceof FileUploadTaskInfo)) {
            return false;
        }
        FileUploadTaskInfo info = (FileUploadTaskInfo) objToEqual;
        EqualsBuilder builder = new EqualsBuilder();
        builder.append(this.taskID, info.taskID);
        builder.append(this.path, info.path);
        // EqualsBuilder compares doubles by their bit pattern, so two NaN progress values match
        // while 0.0 and -0.0 do not.
        builder.append(this.progress, info.progress);
        builder.append(this.md5, info.md5);
        builder.append(this.uploadedByteCount, info.uploadedByteCount);
        builder.append(this.uploadedDataMD5, info.uploadedDataMD5).append(this.state, info.state);
        return builder.isEquals();
    }

    @Override
    public int hashCode() {
        // HashCodeBuilder requires both seeds to be odd. It hashes the same seven fields that
        // equalTo compares, so equal objects get equal hashes.
        HashCodeBuilder builder = new HashCodeBuilder(1257, 1259);
        builder.append(this.taskID);
        builder.append(this.path);
        builder.append(this.progress);
        builder.append(this.md5);
        builder.append(this.uploadedByteCount).append(this.uploadedDataMD5).append(this.state);
        return builder.toHashCode();
    }

    /**
     * 任务状态
     */
    public enum State {
        /**
         * 新任务
         */
        NEW,
        /**
         * 正在上传
         */
        UPLOADING,
        /**
         * 已完成
         */
        COMPLETED,
        /**
         * 上传发生错误
         */
        UPLOADING_ERROR,
        /**
         * 其它错误
         */
        ERROR
    }
}
