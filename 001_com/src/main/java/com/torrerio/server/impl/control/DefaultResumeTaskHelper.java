/*
 * Works out how many bytes of an earlier failed upload can be kept. It asks the proxy for the
 * task's state, and only for an UPLOADING_ERROR task with a positive byte count does it hash the
 * same number of leading bytes of the local file with MD5. It returns that byte count when the
 * hash matches the hex MD5 reported for the task, and -1 in every other case.
 */
package com.torrerio.server.impl.control;

import com.torrerio.services.components.commontypes.FileUploadTaskInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.MessageDigest;

import org.apache.commons.codec.DecoderException;
import org.apache.commons.codec.binary.Hex;
import org.apache.commons.codec.digest.DigestUtils;
import org.apache.commons.io.IOUtils;

/**
 * 用于判断任务是否可以重入
 */
class DefaultResumeTaskHelper implements ResumeTaskHelper {

    @Override
    public long getUploadedByteCount(ConfigureProxy configureProxy, String fileName, File targetFile) throws IOException {
        FileUploadTaskInfo info = configureProxy.getTaskInfo(fileName);
        // Any other state, no task info, or zero uploaded bytes means the upload cannot resume.
        if (info != null && (FileUploadTaskInfo.State.UPLOADING_ERROR.equals(info.state) && info.uploadedByteCount > 0)) {
            final byte[] uploadedDataMD5;
            try {
                // The reported MD5 arrives as hex text and is decoded to raw bytes to compare with
                // the local digest.
                uploadedDataMD5 = Hex.decodeHex(info.uploadedDataMD5.toCharArray());
            } catch (DecoderException e) {
                // 将解码异常包装为 IOException
                throw new IOException(e);
            }
            final long uploadedCount = info.uploadedByteCount;

            // 只读取已上传的字节数
            @SuppressWarnings("resource")
            FileInputStream fileInputStream = new FileInputStream(targetFile) {

                // Bytes handed out so far; both read overrides stop at uploadedCount, so the
                // digest covers only the uploaded prefix.
                private long byteRead = 0;

                @Override
                public int read() throws IOException {
                    if (this.byteRead >= uploadedCount) {
                        return -1;
                    }
                    this.byteRead++;
                    return super.read();
                }


                @Override
                public int read(byte[] b, int off, int len) throws IOException {
                    if (this.byteRead >= uploadedCount) {
                        return -1;
                    }
                    int bytesReadThisTime = len;
                    // The request is trimmed to what is left; for example, with uploadedCount 10,
                    // byteRead 8 and len 4, only 2 bytes are requested.
                    if (this.byteRead + len > uploadedCount) {
                        bytesReadThisTime = (int) (uploadedCount - this.byteRead);
                    }
                    this.byteRead += bytesReadThisTime;
                    return super.read(b, off, bytesReadThisTime);
                }
            };

            final byte[] fileMd5;
            try {
                fileMd5 = DigestUtils.md5(fileInputStream);
            } finally {
                // The stream is closed even when hashing throws.
                IOUtils.closeQuietly(fileInputStream);
            }
            // Byte-for-byte digest comparison; a mismatch gives -1 so the upload does not resume.
            return MessageDigest.isEqual(uploadedDataMD5, fileMd5) ? info.uploadedByteCount : -1;
        }
        return -1;
    }
}
