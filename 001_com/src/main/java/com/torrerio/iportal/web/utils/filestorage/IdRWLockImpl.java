package com.torrerio.iportal.web.utils.filestorage;

import com.torrerio.iportal.web.utils.filestorage.interfaces.IdRWLock;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class IdRWLockImpl implements IdRWLock {

	private Object mutex = new Object();
	/**
	 * Lock entries are reference-counted per id and dropped when the count returns to zero, so the
	 * map does not grow without bound.
	 */
	private Map<String, ReadWriteLock> lockMap = new HashMap<String, ReadWriteLock>();
	private Map<String, Integer> countMap = new HashMap<String,Integer>();

	public IdRWLockImpl() {

	}

	public void releaseLock(String Id, Lock lock) {
		if (null != lock) {
			lock.unlock();
			this.decrementLockCount(Id);
		}

	}

	/**
	 * 某个线程使用完某个锁之后，去将该锁的使用数量减一
	 * @param Id
	 */
	private void decrementLockCount(String Id) {
		synchronized (mutex) {
			//  减少一个数目
			countMap.put(Id, countMap.get(Id) - 1);
			if (countMap.get(Id) == 0) {
				lockMap.remove(Id);
				countMap.remove(Id);
			}
		}
	}

	private ReadWriteLock acquireLockEntry(String Id) {
		synchronized (mutex) {

			ReadWriteLock rwlock = lockMap.get(Id);
			if (null == rwlock) {
				rwlock = new ReentrantReadWriteLock();
				lockMap.put(Id, rwlock);
				countMap.put(Id, 0);
			}
			// 同一时刻针对id的锁的数量
			countMap.put(Id, countMap.get(Id) + 1);
			return rwlock;
		}
	}


	public Lock lockRead(String Id) {

		Lock readLock = this.acquireLockEntry(Id).readLock();
		if (!readLock.tryLock()) {
			// 锁定失败，需要将计数减一
			this.decrementLockCount(Id);
			return null;
		}

		return readLock;
	}

	public Lock lockWrite(String Id) {
		Lock writeLock = this.acquireLockEntry(Id).writeLock();
		if(writeLock.tryLock()){
			return writeLock;
		}else
		{
			// 锁定失败，需要将计数减一
			this.decrementLockCount(Id);
			return null;
		}
	}
	
	public Lock lockWriteInterruptibly(String Id) {
		Lock writeLock = this.acquireLockEntry(Id).writeLock();
		
		try {
			// If interrupted, the lock is not held, so the count is dropped and null is returned.
			writeLock.lockInterruptibly();
		} catch (InterruptedException e) {
			e.printStackTrace();
			this.decrementLockCount(Id);
			Thread.currentThread().interrupt();
			return null;
		}
		
		return writeLock;
	}

	/**
	 * 返回该id当前锁的使用数量
	 * @param Id
	 * @return
	 */
	public int getReadLockCount(String Id) {
		// Counts every holder and waiter on the id, not only readers; it returns
		// 0 for an id with no entry.
		synchronized (mutex) {
			Integer count = countMap.get(Id);
			return null == count ? 0 : count;
		}
	}

}
