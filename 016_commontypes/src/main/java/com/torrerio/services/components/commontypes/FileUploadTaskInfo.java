/*
 * Tracks one file upload: its task ID, target path, whole-file MD5, state and progress, plus how
 * many bytes and which data digest have arrived so far. The copy constructor copies all seven
 * fields. equals and hashCode compare all seven, so two snapshots of the same task differ as soon
 * as progress or the byte count changes.
 */
package com.torrerio.services.components.commontypes;

import java.io.Serializable;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * 文件上传任务类，可以获取上传任务的状态，进度进行描述。
 */
public class FileUploadTaskInfo implements Serializable {
    private static final long serialVersionUID = -1863465412568740040L;

    /**
     * 文件上传任务状态。
     */
    public enum State {
        /** 新建。 */
        NEW,

        /** 上传中。 */
        UPLOADING,

        /** 完成。 */
        COMPLETED,

        /** 重新上传。 */
        UPLOADING_ERROR,

        /** 上传错误。 */
        ERROR
    }

    /**
     * 上传的总文件的 MD5 值。
     */
    public String md5;

    /**
     * 上传到服务端的文件路径，用 base64 编码。
     */
    public String path;

    /**
     * 上传的进度描述，表示服务端上传文件的进度。
     */
    public double progress = 0;

    /**
     * 文件上传 ID，服务器返回给客户端的唯一标识。
     */
    public String taskID;

    /**
     * 文件的上传状态。
     */
    public State state;

    /**
     * 服务端文件已经上传的大小，单位 byte。
     */
    public long uploadedByteCount;

    /**
     * 服务端当前文件已经上传的数据的 MD5 值，用 base64 编码。
     */
    public String uploadedDataMD5;

    /**
     * 无参构造函数。
     */
    public FileUploadTaskInfo() {

    }

    /**
     * 拷贝构造函数。
     * 
     * @param fileUploadInfo 需要赋值的 FileUploadTaskInfo 对象。
     */
    public FileUploadTaskInfo(FileUploadTaskInfo fileUploadInfo) {
        // Every field is a String, a primitive or an enum, so plain assignment leaves the copy
        // independent of the source.
        this.md5 = fileUploadInfo.md5;
        this.path = fileUploadInfo.path;
        this.progress = fileUploadInfo.progress;
        this.state = fileUploadInfo.state;
        this.taskID = fileUploadInfo.taskID;
        this.uploadedByteCount = fileUploadInfo.uploadedByteCount;
        this.uploadedDataMD5 = fileUploadInfo.uploadedDataMD5;
    }

    @Override
    public boolean equals(Object obj) {
        // The same reference returns true at once; otherwise preEqual and equalTo must both pass.
        return (obj == this) || (preEqual(obj) && equalTo(obj));
    }

    private boolean preEqual(Object obj) {
        // True whenever the superclass is Object, as it is here, so super.equals is skipped.
        return (FileUploadTaskInfo.class.getSuperclass().equals(Object.class)) || super.equals(obj);
    }

    private boolean equalTo(Object obj) {
        boolean result = false;
        if (!(obj instanceof FileUploadTaskInfo)) {
            return false;
        }
        FileUploadTaskInfo fileUploadInfo = (FileUploadTaskInfo) obj;
        EqualsBuilder isEquals = new EqualsBuilder();
        isEquals.append(this.taskID, fileUploadInfo.taskID);
        isEquals.append(this.path, fileUploadInfo.path);
        // progress is compared as a double by its exact bits, so 0.5 and 0.5000001 count as
        // different.
        isEquals.append(this.progress, fileUploadInfo.progress);
        isEquals.append(this.md5, fileUploadInfo.md5);
        isEquals.append(this.uploadedByteCount, fileUploadInfo.uploadedByteCount).append(this.uploadedDataMD5,
                fileUploadInfo.uploadedDataMD5).append(this.state, fileUploadInfo.state);
        // Both paths below return this same value.
        result = isEquals.isEquals();
        if (!result) {
            return false;
        }
        return result;
    }

    /**
     * @return int 对象的 HASH 序列号。
     */
    @Override
    public int hashCode() {
        // The hash starts at 1257 and is multiplied by 1259 before each field is added, in the
        // same field order that equals uses.
        final int initialNonZeroOddNumber = 1257;
        final int multiplierNonZeroOddNumber = 1259;
        HashCodeBuilder hcb = new HashCodeBuilder(initialNonZeroOddNumber, multiplierNonZeroOddNumber);
        hcb.append(this.taskID);
        hcb.append(this.path);
        hcb.append(this.progress);
        hcb.append(this.md5);
        hcb.append(this.uploadedByteCount).append(this.uploadedDataMD5).append(this.state);
        return hcb.toHashCode();
    }

}
