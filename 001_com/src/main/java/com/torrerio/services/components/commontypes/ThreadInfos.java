/*
 * Records, for each thread, the latest operation it reported and when, in a concurrent map keyed
 * by thread id and shared by every thread that binds the same instance. A thread binds an instance
 * with setCurrentInstance; the static update and remove calls then act on that instance for the
 * calling thread, and do nothing when none is bound.
 */
package com.torrerio.services.components.commontypes;

import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class ThreadInfos {
	
	private static ThreadLocal<ThreadInfos> currentInfos=new ThreadLocal<>();
	
	public ConcurrentHashMap<Long, ThreadRunningInfo> infos=new ConcurrentHashMap<>();
	
	public ThreadRunningInfo[] getThreadInfos(){
		List<ThreadRunningInfo> list=new LinkedList<ThreadRunningInfo>(infos.values());
		return list.toArray(new ThreadRunningInfo[list.size()]);
	}
	
	public void updateCurrentThread(String option){
		ThreadRunningInfo newThreadInfo=new ThreadRunningInfo();
		long currentThreadId = Thread.currentThread().getId();
		// putIfAbsent makes the insert atomic: only a thread's first update stores the new record
		// and fills in its id and name, while later calls reuse the stored record and change only
		// operation and time.
		ThreadRunningInfo oldThreadInfo=infos.putIfAbsent(currentThreadId, newThreadInfo);
		ThreadRunningInfo result=newThreadInfo;
		if(oldThreadInfo==null) {
			result.operation=option;
			result.threadId=currentThreadId;
			result.threadName=Thread.currentThread().getName();
		}else {
			result=oldThreadInfo;
			result.operation=option;
		}
		result.updateTime=System.currentTimeMillis();
	}
	
	public void removeCurrentThreadInfo(){
		infos.remove(Thread.currentThread().getId());
	}
	
	public static void setCurrentInstance(ThreadInfos instance){
		currentInfos.set(instance);
	}
	
	public static void removeCurrentInstance(){
		currentInfos.remove();
	}
	
	public static void update(String option){
		ThreadInfos infos;
		if((infos=currentInfos.get())!=null){
			infos.updateCurrentThread(option);
		}
	}
	
	public static void update(Enum<?> option){
		ThreadInfos infos;
		if((infos=currentInfos.get())!=null){
			infos.updateCurrentThread(option.name());
		}
	}
	
	/**
	 * Call this before removeCurrentInstance, since it finds the map through the thread-local
	 * binding and does nothing once that binding is gone.
	 */
	public static void remove(){
		ThreadInfos infos;
		if((infos=currentInfos.get())!=null){
			infos.removeCurrentThreadInfo();
		}
	}

}
