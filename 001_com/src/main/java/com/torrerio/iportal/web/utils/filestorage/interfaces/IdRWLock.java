/*
 * Hands out a Lock per id for reading or writing, which callers return through releaseLock with
 * the same id; getReadLockCount reports that id's current readers.
 */
package com.torrerio.iportal.web.utils.filestorage.interfaces;

import java.util.concurrent.locks.Lock;

public interface IdRWLock {

    public Lock lockRead(String id);

    public Lock lockWrite(String id);

    public Lock lockWriteInterruptibly(String id);

    /**
     * 释放该文件的锁。
     */
    public void releaseLock(String id, Lock lock);

    /**
     * 返回当前的读锁数量，如果为0，表明该文件没有被任何任务使用，可以安全删除，删除时，使用写锁。
     */
    public int getReadLockCount(String id);
}
