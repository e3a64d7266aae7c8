/*
 * Watches registered input streams and calls back when bytes are available. A single poll thread
 * walks the entries and submits each runnable one to readPool. It waits up to two seconds per
 * entry, then prunes finished or failed entries. Entry flags coordinate the poll thread, pool
 * threads and remove. start needs both setters; stop interrupts polling, shuts the pool and
 * reports stopped for each remaining entry.
 */
package com.torrerio.server.worker;

import com.google.common.base.Predicate;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.torrerio.server.api.Lifecycle;
import com.torrerio.services.util.MethodInvokingHelper;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class InputStreamAvailablePoller implements Lifecycle {
    private ThreadFactory pollThreadFactory;
    private ExecutorService readPool;
    private Thread pollThread;

    /**
     * Copy-on-write, so add and remove from other threads are safe while the poll thread iterates
     * a snapshot.
     */
    private List<Entry> entries = Lists.newCopyOnWriteArrayList();

    List<Entry> getEntries() {
        return entries;
    }

    public void add(InputStream stream, Callback callback) {
        entries.add(new Entry(stream, callback));
    }

    public void setPollThreadFactory(ThreadFactory pollThreadFactory) {
        this.pollThreadFactory = pollThreadFactory;
    }

    public void remove(final InputStream stream) {
        Entry entry = Iterables.find(entries, new Predicate<Entry>() {

            @Override
            public boolean apply(Entry input) {
                // Matches by identity, not equals.
                return input.stream == stream;
            }

        }, null);
        if (entry != null) {
            // remove takes the entry lock first, so it waits for a read in progress, and a run
            // starting later returns at once.
            entry.remove();
            entries.remove(entry);
        }
    }

    public void setReadPool(ExecutorService readPool) {
        this.readPool = readPool;
    }

    @Override
    public void start() {
        pollThread = pollThreadFactory.newThread(new PollThread());
        pollThread.start();
    }

    private class PollThread implements Runnable {

        @Override
        public void run() {
            while (!Thread.currentThread().isInterrupted()) {
                Thread.yield();
                // With no entries the loop spins, yielding each pass.
                if (entries.isEmpty()) {
                    continue;
                }
                for (Entry entry : entries) {
                    if (entry.runnable() == false) {
                        continue;
                    }
                    // Set before submitting so the next pass cannot resubmit this entry while it
                    // is queued or running.
                    entry.scheduled = true;
                    Future<Void> future = readPool.submit(entry, (Void) null);
                    try {
                        // On timeout the entry stays scheduled until its run finishes, and polling
                        // moves on; each slow entry can delay the pass by up to two seconds.
                        future.get(2, TimeUnit.SECONDS);
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                        return;
                    } catch (ExecutionException e) {
                        // ignored
                    } catch (TimeoutException e) {
                        // ignored
                    }
                }
                maintainEntries();
            }
        }
    }

    // drops the entries that are not scheduled and either failed while reading or are ready
    private void maintainEntries() {
        entries.removeAll(Lists.newArrayList(Iterables.filter(entries, new Predicate<Entry>() {

            @Override
            public boolean apply(Entry input) {
                return !input.scheduled
                        && (input.reading || input.ready);
            }
        })));
    }

    @Override
    public void stop() {
        if (pollThread != null) {
            pollThread.interrupt();
            try {
                pollThread.join();
                // shutdown does not wait, so stopped callbacks may overlap a read still running.
                readPool.shutdown();
                for (Entry entry : entries) {
                    MethodInvokingHelper.ignoreException(entry.callback, Callback.class).stopped(entry.stream);
                }
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    private static class Entry implements Runnable {
        InputStream stream;
        Callback callback;
        volatile boolean ready;
        volatile boolean removed;
        volatile boolean scheduled;
        /**
         * Volatile because pool threads write these flags and the poll thread reads them.
         */
        volatile boolean reading;
        private Object lock = new Object();

        Entry(InputStream stream, Callback callback) {
            this.stream = stream;
            this.callback = callback;
        }

        public void remove() {
            synchronized (lock) {
                removed = true;
            }
        }

        public boolean runnable() {
            return !scheduled && !ready && !removed;
        }

        @Override
        public void run() {
            try {
                synchronized (lock) {
                    if (removed) {
                        return;
                    }
                    // Cleared only on normal completion; after an exception it stays true, which
                    // maintainEntries treats as failure and drops the entry.
                    reading = true;
                    try {
                        int bytes = stream.available();
                        // Zero bytes skips the callback, leaving ready false, so the entry is
                        // resubmitted on the next pass.
                        if (bytes != 0) {
                            // Say 10 bytes are available. If available returns false, the entry is
                            // polled again. If it returns true, runnable() turns false and
                            // maintainEntries removes the entry.
                            ready = callback.available(stream, bytes);
                        }
                        reading = false;
                    } catch (Exception e) {
                        callback.exception(e);
                    }
                }
            } finally {
                // Cleared even for removed entries or failures, letting maintainEntries drop them.
                this.scheduled = false;
            }
        }
    }

    /**
     * available reports whether the stream is finished; exception receives read or callback
     * failures; stopped is called on stop for entries still listed.
     */
    public interface Callback {
        boolean available(InputStream stream, int bytes) throws IOException;

        void exception(Throwable e);

        void stopped(InputStream stream);
    }
}
