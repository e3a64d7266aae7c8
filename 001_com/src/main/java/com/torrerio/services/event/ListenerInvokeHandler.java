/*
 * Delivers each call made on an event proxy to every registered listener asynchronously, with one
 * queue per listener. invoke puts the call on each listener's queue and, if that queue has no
 * running worker, submits an InvokeThread to the shared pool; the worker drains the queue in order
 * and then unregisters itself. The static listenerInfos map records which queues have an active
 * worker. Its lock keeps enqueue-and-check and poll-and-unregister atomic with respect to each
 * other. The pool is static, so dispose and init affect every proxy.
 */
package com.torrerio.services.event;

import com.torrerio.services.util.MapVisitUtils;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;

/**
 * 事件监听器调用处理器
 * <p>
 * 当事件触发时，将所要触发的方法及参数放入每个监听器各自的队列；
 * 若该监听器的队列当前没有执行线程，则向线程池提交一个执行线程(InvokeThread)，
 * 执行线程按顺序执行队列中的调用，队列为空时将该监听器从执行列表中移除。
 */
class ListenerInvokeHandler implements InvocationHandler {
	// 队列线程触发
	private static ExecutorService executor = Executors.newCachedThreadPool();
	// 最大队列大小
	private static final int maxQueueSize = 100;
	
	private static class ListenerInfo {
		public ListenerInfo(Object l) {
			listener = l;
		}
		private Object listener;
		private Queue<InvokeInfo> queue = new ConcurrentLinkedQueue<InvokeInfo>();
	}
	
	private static class InvokeInfo {
		public Method method;
		public Object[] args;
		public InvokeInfo(Method m, Object[] a) {
			method = m;
			// Shallow copy of the argument array, so a caller that reuses or changes the array
			// after the call does not alter the queued invocation.
			args = (a == null ? null : Arrays.copyOf(a, a.length));
		}
	}
		
	/**
	 * Per-handler listeners keyed by identity hash; adding the same object again replaces its
	 * entry with a fresh, empty queue.
	 */
	private Map<Integer, ListenerInfo> listeners = new HashMap<Integer, ListenerInfo>();
	
	/**
	 * Shared by all handlers, it holds a ListenerInfo only while a worker for it is submitted or
	 * running.
	 */
	private static Map<Integer, ListenerInfo> listenerInfos = new HashMap<Integer, ListenerInfo>();

	@Override
	public Object invoke(final Object proxy, final Method method, final Object[] args) throws Throwable {
		if (method.getDeclaringClass() == Object.class){
			return SimpleEventHelper.invokeObjectMethod(proxy, method, args);
		}
		MapVisitUtils.Visitor<Integer, ListenerInfo> vistor = new MapVisitUtils.Visitor<Integer, ListenerInfo>(){
			@Override
			public boolean visit(Integer key, ListenerInfo info) {
				synchronized (listenerInfos) {
					// Once 100 calls are waiting, the new call is dropped for this listener only.
					if(info.queue.size() < maxQueueSize){
						info.queue.offer(new InvokeInfo(method, args));	
					}					
					int infoKey = System.identityHashCode(info);
					if(!listenerInfos.containsKey(infoKey)){
						listenerInfos.put(infoKey, info);
						InvokeThread thread = new InvokeThread(info);
						try {
							executor.execute(thread);
						} catch (RejectedExecutionException e) {
							// Unregistering before rethrowing lets a later call try to submit a
							// worker again instead of finding the queue marked busy.
							listenerInfos.remove(infoKey);
							throw e;
						}
					}
				}
				return true;
			}
		};
		synchronized(listeners){
			MapVisitUtils.visit(listeners, vistor);
			// Returns null for listener methods, so they act as void notifications.
			return null;
		}			
	}
	
	public void addListener(Object o) {
		synchronized(listeners){
			listeners.put(System.identityHashCode(o), new ListenerInfo(o));
		}
	}
	
	public void remove(Object o){		
		synchronized(listeners){
			listeners.remove(System.identityHashCode(o));
		}
	}
	
	private static class InvokeThread implements Runnable {
		private ListenerInfo listenerInfo;
		public InvokeThread(ListenerInfo listenerInfo){
			this.listenerInfo = listenerInfo;
		}
		
		@Override
		public void run() {

			Queue<InvokeInfo> queue = listenerInfo.queue;
			InvokeInfo invoke = queue.poll();
			while (invoke != null) {
				try {
					invoke.method.invoke(listenerInfo.listener, invoke.args);
				} catch (IllegalArgumentException e) {
				} catch (IllegalAccessException e) {
				} catch (InvocationTargetException e) {					
				} catch (RejectedExecutionException e) {
				}			
				 // Polling and unregistering under the same lock as invoke keeps a call offered
				 // just as the queue empties from being stranded: either this poll sees it, or
				 // invoke finds no entry and starts a new worker.
				 synchronized (listenerInfos) {		
					 invoke = queue.poll();
						if (invoke == null) {
				            listenerInfos.remove(System.identityHashCode(listenerInfo));
				         }
				 }
				
			}
		}
	}
	
	public static void dispose() {
		
		executor.shutdown();
		
		synchronized (listenerInfos) {
			MapVisitUtils.Visitor<Integer, ListenerInfo> vistor = new MapVisitUtils.Visitor<Integer, ListenerInfo>(){
				@Override
				public boolean visit(Integer key, ListenerInfo value) {
					// With pending calls cleared, a running worker finds an empty queue after its
					// current call and stops.
					value.queue.clear();
					return true;
				}
			};
			MapVisitUtils.visit(listenerInfos, vistor);
			listenerInfos.clear();
		}
	}
	
	public static synchronized void init() {
		if (executor != null && (executor.isShutdown() || executor.isTerminated())) {
			executor = Executors.newCachedThreadPool();
		}
	}
}
