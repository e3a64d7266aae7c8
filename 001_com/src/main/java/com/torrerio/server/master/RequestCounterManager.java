/*
 * Hands out one request counter per worker, creating it on first request. Whether it creates a
 * real atomic counter or a no-op one depends on defaultMode at that moment. For example, with
 * defaultMode true, getCounter(w) stores a no-op counter; after setDefaultMode(false),
 * getCounter(w) still returns that no-op counter.
 */
package com.torrerio.server.master;

import com.google.common.collect.Maps;
import com.torrerio.server.commontypes.WorkerId;

import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.atomic.AtomicLong;

public class RequestCounterManager {
	private ConcurrentMap<WorkerId, WorkerRequestCounter> counters = Maps
			.newConcurrentMap();
	private boolean defaultMode = true;

	public void setDefaultMode(boolean isDefaultMode) {
		this.defaultMode = isDefaultMode;
	}

	public WorkerRequestCounter getCounter(WorkerId workerId) {
		WorkerRequestCounter requestCounter = counters.get(workerId);
		if (requestCounter == null) {
			if (defaultMode) {
				requestCounter = new DoNothingWorkerRequestCounter();
			} else {
				requestCounter = new WorkerRequestCounterImpl(workerId);
			}
			// When two threads race, each builds a counter, but only the first put is kept;
			// reading back through get makes both threads return that same instance.
			counters.putIfAbsent(workerId, requestCounter);
			requestCounter = counters.get(workerId);
		}
		return requestCounter;
	}

	class DoNothingWorkerRequestCounter implements WorkerRequestCounter {
		@Override
		public void increase() {

		}

		@Override
		public void decrease() {

		}

		@Override
		public long getCount() {
			// Always zero, whatever increase and decrease calls were made.
			return 0;
		}
	}

	class WorkerRequestCounterImpl implements WorkerRequestCounter {
		AtomicLong count;
		WorkerId workerId;

		WorkerRequestCounterImpl(WorkerId workerId) {
			count = new AtomicLong();
			this.workerId = workerId;
		}

		@Override
		public void increase() {
			count.incrementAndGet();
		}

		@Override
		public void decrease() {
			// There is no lower bound, so more decreases than increases leave a negative count.
			count.decrementAndGet();
		}

		@Override
		public long getCount() {
			return count.get();
		}
	}


	public interface WorkerRequestCounter {
		void increase();

		void decrease();

		long getCount();
	}
}
