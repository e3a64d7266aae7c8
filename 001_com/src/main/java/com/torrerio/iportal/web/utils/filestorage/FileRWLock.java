package com.torrerio.iportal.web.utils.filestorage;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;

/**
 * 一个文件上的进程间读写锁（文件锁）：写锁独占，读锁共享，已被其它进程锁定时立即返回 null
 */
public class FileRWLock {

    private final File file;

    private RandomAccessFile randomAccessFile;

    private FileLock fileLock;

    public FileRWLock(File file) {
        this.file = file;
    }

    /**
     * 获取写锁（独占）
     *
     * @return 文件锁，已被锁定时为 null
     */
    public FileLock lockWrite() throws IOException {
        return lock("rw", false);
    }

    /**
     * 获取读锁（共享）
     *
     * @return 文件锁，已被锁定时为 null
     */
    public FileLock lockReader() throws IOException {
        return lock("r", true);
    }

    private FileLock lock(String mode, boolean shared) throws IOException {
        // Mode "rw" creates a missing file, while "r" needs the file to exist. A shared lock needs
        // a readable channel, and an exclusive one needs a writable channel.
        randomAccessFile = new RandomAccessFile(file, mode);
        FileChannel channel = randomAccessFile.getChannel();
        // The range 0 to Long.MAX_VALUE covers the whole file, even as it grows. The result is
        // null when another process holds a conflicting lock.
        fileLock = channel.tryLock(0L, Long.MAX_VALUE, shared);
        if (fileLock == null) {
            // Closes the file again, so a failed attempt keeps nothing open.
            unLock();
        }
        return fileLock;
    }

    /**
     * 释放锁并关闭文件
     */
    public void unLock() throws IOException {
        try {
            if (fileLock != null && fileLock.isValid()) {
                fileLock.release();
            }
        } finally {
            fileLock = null;
            if (randomAccessFile != null) {
                randomAccessFile.close();
                randomAccessFile = null;
            }
        }
    }
}
