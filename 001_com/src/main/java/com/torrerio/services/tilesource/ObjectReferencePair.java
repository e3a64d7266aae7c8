/*
 * Pairs an object with a list of distinct references to it, guarded by one lock that add, remove
 * and the size query all share. References are compared by identity, so add returns false for an
 * instance already held and remove drops only that exact instance.
 */
package com.torrerio.services.tilesource;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 引用对
 * 
 *
 */
public class ObjectReferencePair<O, R> {
	
	public O obj;
	
	public List<R> referenceList = new ArrayList<R>();
	
	private ReentrantLock lock = new ReentrantLock();
	
	public ObjectReferencePair(O obj){
		this.obj = obj;
	}
	
	public boolean add(R reference) {
		lock.lock();
		try {
			for (int i = 0; i < referenceList.size(); i++) {
				if (reference == referenceList.get(i)) {
					return false;
				}
			}
			return referenceList.add(reference);
		} finally {
			lock.unlock();
		}
	}
	
	public void remove(R reference) {
		lock.lock();
		try {
			for(int i = 0; i < referenceList.size(); i++) {
				if (reference == referenceList.get(i)) {
					referenceList.remove(i);
					return;
				}
			}
		} finally {
			lock.unlock();
		}
	}
	
	public int getReferenceSize(){
		try{
			lock.lock();
			return referenceList.size();
		}finally{
			lock.unlock();
		}
	}
}
