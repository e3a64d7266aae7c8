/*
 * Runs a stream of Runnables, handed in one at a time, on a fixed number of worker threads that
 * share one bounded queue. create starts a control task on its own pool. That task submits
 * threadCount workers, waits for all of them and rethrows the failure it collects. Callers feed
 * work through the returned ContinuousFuture's put, which blocks while the queue is full and
 * refuses work once the control task has ended. putFinished tells workers to stop waiting on the
 * queue; they then drain what remains and keep going while a put is still in progress, tracked by
 * a counter that the future and the workers share.
 */
package com.torrerio.services.components.impl;

import com.torrerio.services.util.IterableUtil;
import com.torrerio.services.util.NamedThreadFactory;
import com.torrerio.services.util.ResourceManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicInteger;

import org.slf4j.cal10n.LocLogger;
import org.slf4j.cal10n.LocLoggerFactory;

/**
 * 连续提交执行器的封装，用于使用线程池连续提交内部任务Runnable
 *
 */
class ContinuousSubmitExecutor {

	private ExecutorService controlExecutor;
	private ExecutorService workerExecutor;
	private int threadCount;
	
    private static ResourceManager resources = new ResourceManager(
            "com.torrerio.services.components.tileserverresource");
    private static LocLoggerFactory loggerFactory = new LocLoggerFactory(resources);
    static LocLogger logger = loggerFactory.getLocLogger(ContinuousSubmitExecutor.class);
    
	/**
	 * Control tasks and workers get separate cached pools, so a waiting control task never holds a
	 * thread a worker needs; pThreadCount is read whenever a ControlTask is built or run, so every
	 * stream from this executor gets that many workers.
	 */
	public ContinuousSubmitExecutor( String name, int pThreadCount) {
		workerExecutor = Executors.newCachedThreadPool(new NamedThreadFactory(name));
		controlExecutor = Executors.newCachedThreadPool(new NamedThreadFactory(name + "-Control"));
		threadCount = pThreadCount;
	}
	
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public ContinuousFuture create( int buffSize ) {
        // the same counter tracks pending puts and keeps workers draining until they finish
        AtomicInteger waitingCount = new AtomicInteger( 0 );
        // buffSize caps the tasks queued but not yet taken; once the queue is full, put retries
        // its offer every two seconds.
        ControlTask task = new ControlTask(waitingCount, new LinkedBlockingQueue<Runnable>(buffSize) );

        Future future = controlExecutor.submit(task);
		// The control task's future is wrapped, so its completion is what put treats as the end of
		// the stream.
		return new ContinuousFuture(task, future, task.taskQueue, waitingCount);
	}
	
	private class ControlTask implements Runnable {
		
		private AtomicInteger waitingCount;
		/**
		 * Written by the control thread and read by threads calling put when they build a
		 * rejection, hence volatile.
		 */
		private volatile Throwable failure;
		private BlockingQueue<Runnable> taskQueue;
		private ArrayList<InnerRunnable> runnables;
		public ControlTask( AtomicInteger pWaitingCount, BlockingQueue<Runnable> taskQueue) {
			waitingCount = pWaitingCount;
			this.taskQueue = taskQueue;
			this.runnables = new ArrayList<InnerRunnable>();
			
			// Workers are built here but submitted only when run starts, so a setFinished call
			// made before then still reaches them.
			for ( int i = 0; i < threadCount; i++ ) {
				InnerRunnable runnable = new InnerRunnable(this, this.taskQueue);
				runnables.add(runnable);
			}
		}
		
		@Override
		public void run() {
			
			@SuppressWarnings("rawtypes")
			Future[] futures = new Future[threadCount];
			Futures wrapper = null;
			boolean interrupted = false;
			boolean failed = false;
			Throwable e = null;
			
			try {
				try {
					for( int index = 0; index < threadCount; index++ ) {
						InnerRunnable runnable = runnables.get(index);
						futures[index] = workerExecutor.submit(runnable);
					}
				} finally {
					// Built in finally so that if a submit throws, the workers already submitted
					// are still cancelled below; slots never filled stay null and are skipped.
					wrapper = new Futures(futures);
				}
				// Blocks until every worker has returned; a worker's exception surfaces here as an
				// ExecutionException.
				wrapper.get();
			} 
			catch (InterruptedException ex) {
				logger.debug(ex.getMessage(), ex);
				interrupted = true;
			} catch (ExecutionException ex) {
				failed = true;
				Throwable cause = ex.getCause();
				// Unwraps ThrowableWrapper so the stored failure is the exception the queued task
				// itself threw.
				e = (cause instanceof ThrowableWrapper ? cause.getCause() : cause);
				logger.debug(ex.getMessage(), e);
			}
			finally {
				if (wrapper != null) {
					// Stops any workers still running once one has failed or this thread was
					// interrupted; after normal completion they have all ended already.
					wrapper.cancel(true);
				}
				if (interrupted) {
					// Restores the interrupt flag that catching InterruptedException cleared.
					Thread.currentThread().interrupt();
				}
				if ( failed ) {
					if (e != null) {
						failure = e;
					}
					// Storing the failure first lets put attach it as the cause of its
					// RejectedExecutionException; rethrowing makes the control future complete
					// exceptionally.
					rethrow(failure);
				}
			}
		}
		
		/**
		 * Each worker sees its flag at its next poll, at most 500 ms later.
		 */
		public void setFinished() {
			IterableUtil.iterate(this.runnables, new IterableUtil.Visitor<InnerRunnable>() {

				@Override
				public boolean visit(InnerRunnable task) {
					task.setFinished();
					return false;
				}
			});
		}
	}
	
	private class InnerRunnable implements Runnable {
		
		private BlockingQueue<Runnable> queue;
		private ControlTask control;
		private volatile boolean finished = false;
		
		public InnerRunnable(ControlTask pControl, BlockingQueue<Runnable> pQueue ) {
			queue = pQueue;
			control = pControl;
		}

		@Override
		public void run() {

			boolean interrupted = false;
			try {
				Runnable runnable;
				// Phase one: each poll waits up to 500 ms, so the finished flag and interrupts are
				// checked at least that often.
				while (!Thread.currentThread().isInterrupted() && !finished) {
					runnable = queue.poll(500, TimeUnit.MILLISECONDS);
					if (runnable != null) {
						runnable.run();
					}
				}
				// Phase two, after finish: polls without waiting and keeps spinning while a put is
				// still in progress, since it may yet add a task. With one put blocked on a full
				// queue, the count is 1, so the worker keeps looping until that task lands and
				// runs. The loop ends when the queue is empty and the count is zero or below.
				while (!Thread.currentThread().isInterrupted() && ((runnable = queue.poll()) != null || control.waitingCount.get() > 0)) {
					if (runnable != null) {
						runnable.run();
					}
				}
			} catch (InterruptedException ex) {
				logger.debug("", ex);
				interrupted = true;
			} catch (Exception ex) {
				logger.debug("", ex);
				// Wrapped as unchecked so it can leave run(); ControlTask unwraps it again.
				throw new ThrowableWrapper(ex);
			} finally {
				if (interrupted) {
					Thread.currentThread().interrupt();
				}
			}
		}
		
		public void setFinished() {
			this.finished = true;
		}
	}
	
	static class ThrowableWrapper extends RuntimeException {

		private static final long serialVersionUID = 2395248286456891859L;

		public ThrowableWrapper(Throwable e) {
			super(e);
		}
	}
	
    public static class ContinuousFuture<T2> implements AsyncTask<T2>, Future<T2> {

        private Future<T2> future;
        private BlockingQueue<Runnable> queue;
        private AtomicInteger puttingCount;
        private ControlTask control;

        private ContinuousFuture(ControlTask pControl, Future<T2> toWrapper, BlockingQueue<Runnable> pQueue, AtomicInteger puttingCount) {
            future = toWrapper;
            queue = pQueue;
            this.puttingCount = puttingCount;
            control = pControl;
        }

        @Override
        public boolean cancel(boolean mayInterruptIfRunning) {
            queue.clear();
            // A large negative count makes the workers' check against zero false even while puts
            // still increment it. Half of the minimum leaves room for the decrements of those puts
            // without wrapping around.
            puttingCount.set(Integer.MIN_VALUE / 2);
            return future.cancel(mayInterruptIfRunning);
        }

        @Override
        public boolean isCancelled() {
            return future.isCancelled();
        }

        @Override
        public boolean isDone() {
            return future.isDone();
        }

        @Override
        public T2 get() throws InterruptedException, ExecutionException {
            return future.get();
        }

        /**
         * Waits like get but only logs failures and interrupts instead of throwing them.
         */
        public void join() {
            try {
                get();
            } catch (RuntimeException ex) {
                logger.debug(ex.getMessage(), ex);
            } catch (InterruptedException ex) {
                logger.debug(ex.getMessage(), ex);
            } catch (ExecutionException ex) {
                logger.debug(ex.getMessage(), ex);
            }
        }

        @Override
        public T2 get(long timeout, TimeUnit unit)
                throws InterruptedException, ExecutionException, TimeoutException {
            return future.get(timeout, unit);
        }

        public void put(Runnable toRun) {
            // Raised before the first offer and lowered in finally, so workers in phase two wait
            // for this put and never wait forever after it leaves.
            puttingCount.incrementAndGet();
            try {
                do {
                    // Checked before each two-second offer attempt, so a put blocked on a full
                    // queue notices within about two seconds that the control task has ended.
                    if (this.future.isCancelled() || future.isDone()) {
                        if (control.failure == null) {
                            throw new RejectedExecutionException();
                        }
                        throw new RejectedExecutionException(control.failure);
                    }
                } while (!queue.offer(toRun, 2, TimeUnit.SECONDS));
            } catch (InterruptedException ex) {
                Thread.currentThread().interrupt();
                throw new RejectedExecutionException(ex);
            } finally {
                puttingCount.decrementAndGet();
            }
        }
        
        /**
         * After this call, workers end once the queue is empty and no put is pending; put may
         * still be called until then.
         */
        public void putFinished() {
			this.control.setFinished();
			
		}

		@Override
		public void dispose() {
			this.cancel(true);
		}
	}

    public void shudown() {
    	// shutdownNow interrupts running control and worker threads, which ends the poll loops
    	// through InterruptedException.
    	controlExecutor.shutdownNow();
    	workerExecutor.shutdownNow();
    }	
	
	static class Futures implements Future<Void> {
		
		private Future<?>[] futures;

		public Futures(Future<?>[] pElements) {
			// Copied, so later writes to the caller's array do not reach this wrapper.
			this.futures = Arrays.copyOf(pElements, pElements.length);
		}

		@SuppressWarnings("rawtypes")
		@Override
		public boolean cancel(boolean mayInterruptIfRunning) {
			boolean result = true;
			for (Future future : this.futures) {
				if (future == null) {
					continue;
				}
				// cancel is called before the && so every future is cancelled even after one has
				// returned false.
				result = future.cancel(mayInterruptIfRunning) && result;
			}
			return result;
		}

		@SuppressWarnings("rawtypes")
		@Override
		public boolean isCancelled() {
			boolean result = true;
			for (Future future : this.futures) {
				if (future == null) {
					continue;
				}
				result = future.isCancelled();
			}
			return result;
		}

		@SuppressWarnings("rawtypes")
		@Override
		public boolean isDone() {
			boolean result = true;
			for (Future future : this.futures) {
				if (future == null) {
					continue;
				}
				result = future.isDone();
			}
			return result;
		}
		
		@SuppressWarnings("rawtypes")
		@Override
		public Void get() throws InterruptedException, ExecutionException {

			// Each pass gives every future up to 100 ms and counts those that are done; the pass
			// repeats until the count equals the array length. An ExecutionException from any
			// future leaves at once.
			int completed = 0;
			do {
				completed = 0;
				for (Future future : this.futures) {
					if (future == null) {
						continue;
					}
					try {
						future.get(100, TimeUnit.MILLISECONDS);
						completed++;
					} catch (TimeoutException e) {
						logger.debug(e.getMessage(), e);
					}
				}
			} while (completed != this.futures.length);
			return null;
		}

		@SuppressWarnings("rawtypes")
		@Override
		public Void get(long totalTimeout, TimeUnit unit ) throws InterruptedException,
				ExecutionException, TimeoutException {

			// The total is split evenly and the value is passed as milliseconds: 1000 across 4
			// futures gives 251 each. Each future is tried, and the last timeout seen is thrown
			// after the loop.
			long perFutureTimeout = (totalTimeout) / this.futures.length + 1;
			TimeoutException e = null;
			for (Future future : this.futures) {
				if (future == null) {
					continue;
				}
				try {
					future.get(perFutureTimeout, TimeUnit.MILLISECONDS);
				} catch (TimeoutException ex) {
					e = ex;
				}
			}
			if (e != null) {
				throw e;
			}
			return null;
		}
	}
	

	/**
	 * Unchecked throwables are rethrown as they are; anything else is wrapped in a
	 * RuntimeException so callers need no throws clause.
	 */
	public static void rethrow(Throwable e) {
		if (e instanceof RuntimeException) {
			throw (RuntimeException) e;
		}
		if (e instanceof Error) {
			throw (Error) e;
		}
		throw new RuntimeException(e);
	}
}
