/*
 * Watches a subdirectory named "threaddump" under a given directory and, whenever a file appears
 * there, overwrites that file with a text dump of every live thread in the JVM. start() builds an
 * observer from a factory, hooks a listener that calls dumpToFile, wraps it in a monitor delegate
 * that polls on threads named with a fixed prefix, and starts it; stop() halts the monitor and
 * discards it. The monitor field is the shared state: non-null means a monitor has been built,
 * which makes repeated start and stop calls harmless. Dump text comes from a JMX generator passed
 * through a formatter that adds a timestamp and a JVM header. Package-private setters let the
 * factories and the monitor be replaced before start is called.
 */
package com.torrerio.server.common;

import com.torrerio.server.host.webapp.handlers.BasicHandler;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.NamedThreadFactory;
import com.torrerio.services.util.ResourceManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.management.ManagementFactory;
import java.lang.management.ThreadInfo;
import java.lang.management.ThreadMXBean;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.ThreadFactory;

import org.apache.commons.io.IOUtils;
import org.apache.commons.io.monitor.FileAlterationListenerAdaptor;
import org.apache.commons.io.monitor.FileAlterationMonitor;
import org.apache.commons.io.monitor.FileAlterationObserver;
import org.apache.commons.lang3.SystemUtils;
import org.slf4j.cal10n.LocLogger;

/**
 * 监视 dirToMonitor/threaddump/ 目录,在该目录下新建文件时,将所有线程的使用情况输出到该文件.
 */
public class ThreadDumper {
    private static final ResourceManager resourceManager = new ResourceManager(
            "com.torrerio.server.host.webapp.WebAppHost");
    /**
     * Log records are attributed to BasicHandler rather than this class, and messages resolve
     * through the WebAppHost resource bundle.
     */
    private static final LocLogger logger = LogUtil.getLocLogger(BasicHandler.class, resourceManager);

    private static final String threadNamePrefix = "threaddump_monitor_";
    /**
     * Polling period in milliseconds, so a new file may wait up to about three seconds before it
     * is filled.
     */
    private static final long monitorInterval = 3000;
    private static final String dumpDirName = "threaddump";
    private Factory<FileAlterationObserver> observerFactory;
    private Factory<FileAlterationMonitorDelegate> monitorFactory;
    private ThreadDumperGenerate dumpGenerator = new JMXThreadDumperGenerate();
    private ThreadDumperFormater dumpFormatter = new DefaultThreadDumperFormater();
    /**
     * Assigned by startMonitor before the monitor is started and reset to null by stopMonitor;
     * start and stop treat it as the running flag.
     */
    private FileAlterationMonitorDelegate monitor;

    /**
     * 输出的文件会放在 dirToMonitor/threaddump/ 目录下
     */
    public ThreadDumper(File dirToMonitor) {
        // The watched directory is fixed here; to watch another one, replace the observer factory
        // before start.
        this.observerFactory = new FileAlterationObserverFactory(new File(dirToMonitor, dumpDirName));
        this.monitorFactory = new FileAlterationMonitorFactory();
    }

    /**
     * Returns true at once if a monitor already exists; otherwise the result is whether
     * startMonitor managed to start the polling thread.
     */
    public boolean start() {
        if (monitor != null) {
            return true;
        }
        return startMonitor();
    }

    public void stop() {
        if (monitor == null) {
            return;
        }
        stopMonitor();
    }

    /**
     * Each call takes a fresh snapshot, so two calls generally give different text.
     */
    public String generate() {
        ThreadInfo[] infos = dumpGenerator.generate();
        return dumpFormatter.format(infos);
    }

    /**
     * Writes the whole dump as UTF-8 and reports an IOException as false; the stream is left open
     * for the caller to close.
     */
    public boolean dump(OutputStream out) {
        String s = generate();
        try {
            IOUtils.write(s, out, "utf-8");
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Runs on the monitor's polling thread for each created file. A file that cannot be opened is
     * only logged at debug level, and dump's result is ignored, so write failures are silent;
     * closeQuietly also copes with the null stream left by a failed open.
     */
    void dumpToFile(File file) {
        logger.info("dump the thread stacks to file " + file.getAbsolutePath());
        FileOutputStream stream = null;
        try {
            stream = new FileOutputStream(file);
            dump(stream);
        } catch (FileNotFoundException e) {
            logger.debug("initAndStartFileMonitor FileNotFoundException ", e);
        } finally {
            IOUtils.closeQuietly(stream);
        }
    }

    FileAlterationMonitorDelegate getMonitor() {
        return monitor;
    }

    void setMonitor(FileAlterationMonitorDelegate monitor) {
        this.monitor = monitor;
    }

    Factory<FileAlterationObserver> getObserverFactory() {
        return observerFactory;
    }

    void setObserverFactory(Factory<FileAlterationObserver> observerFactory) {
        this.observerFactory = observerFactory;
    }

    Factory<FileAlterationMonitorDelegate> getMonitorFactory() {
        return monitorFactory;
    }

    void setMonitorFactory(Factory<FileAlterationMonitorDelegate> monitorFactory) {
        this.monitorFactory = monitorFactory;
    }

    /**
     * The listener is attached before the observer joins the monitor, and the thread factory is
     * set before start so the polling thread carries the prefix name. Any exception from start
     * yields false.
     */
    boolean startMonitor() {
        FileAlterationObserver observer = observerFactory.newInstance();
        observer.addListener(new FileAlterationListenerAdaptor() {
            @Override
            public void onFileCreate(File file) {
                dumpToFile(file);

            }

        });

        monitor = monitorFactory.newInstance();
        monitor.addObserver(observer);
        monitor.setThreadFactory(new NamedThreadFactory(threadNamePrefix));
        try {
            monitor.start();
            return true;
        } catch (Exception e1) {
            return false;
        }
    }

    /**
     * Callers must ensure monitor is non-null, as stop() does. The field is cleared even if
     * stopping throws, so a later start builds a fresh monitor.
     */
    void stopMonitor() {
        try {
            monitor.stop();
        } catch (Exception e) {
            //stop之后的操作,直接忽略异常
        }
        monitor = null;
    }

    /**
     * Seam for supplying observers and monitors, so they can be swapped through the setters.
     */
    interface Factory<V> {
        public V newInstance();
    }

    interface ThreadDumperGenerate {
        public java.lang.management.ThreadInfo[] generate();
    }

    interface ThreadDumperFormater {
        public String format(java.lang.management.ThreadInfo[] threadInfos);
    }

    static class FileAlterationObserverFactory implements Factory<FileAlterationObserver> {
        private File monitorFile;

        public FileAlterationObserverFactory(File monitorFile) {
            super();
            this.monitorFile = monitorFile;
        }

        @Override
        public FileAlterationObserver newInstance() {
            return new FileAlterationObserver(monitorFile);
        }

    }

    static class FileAlterationMonitorFactory implements Factory<FileAlterationMonitorDelegate> {
        @Override
        public FileAlterationMonitorDelegate newInstance() {
            return new FileAlterationMonitorDelegate(monitorInterval);
        }
    }

    /**
     * replace the final class {@link org.apache.commons.io.monitor.FileAlterationMonitor },
     * 这样外部就不需要依赖 {@link org.apache.commons.io.monitor.FileAlterationMonitor } 了
     */
    static class FileAlterationMonitorDelegate {
        private FileAlterationMonitor monitor;

        public FileAlterationMonitorDelegate(long interval) {
            monitor = new FileAlterationMonitor(interval);
        }

        public void start() throws Exception {
            monitor.start();
        }

        public void stop() throws Exception {
            monitor.stop();
        }

        public void setThreadFactory(ThreadFactory threadFactory) {
            monitor.setThreadFactory(threadFactory);
        }

        public void addObserver(FileAlterationObserver observer) {
            monitor.addObserver(observer);
        }
    }

    static class JMXThreadDumperGenerate implements ThreadDumperGenerate {
        private ThreadMXBean threadMXBean = ManagementFactory.getThreadMXBean();

        public java.lang.management.ThreadInfo[] generate() {
            // Both flags ask for locked monitors and ownable synchronizers, so each ThreadInfo
            // carries lock ownership as well as its stack.
            return threadMXBean.dumpAllThreads(true, true);
        }

    }

    static class DefaultThreadDumperFormater implements ThreadDumperFormater {
        public String format(java.lang.management.ThreadInfo[] threadInfos) {
            // Layout is the timestamp line, the JVM header line, then each thread's text in array
            // order.
            StringBuffer buffer = new StringBuffer();
            buffer.append(currentTimestamp());
            buffer.append('\n');
            buffer.append(buildJvmHeader());
            buffer.append('\n');
            // No separator is added between threads; the per-thread layout comes entirely from
            // ThreadInfo.toString.
            for (ThreadInfo info : threadInfos) {
                appendThreadInfo(info, buffer);
            }
            return buffer.toString();
        }

        String buildJvmHeader() {
            StringBuffer buffer = new StringBuffer();
            // Yields one line such as "Full thread dump <vm name> (<vm version> <vm info>):",
            // built from the JVM system properties read by SystemUtils.
            buffer.append("Full thread dump ");
            buffer.append(SystemUtils.JAVA_VM_NAME);
            buffer.append(" (");
            buffer.append(SystemUtils.JAVA_VM_VERSION);
            buffer.append(" ");
            buffer.append(SystemUtils.JAVA_VM_INFO);
            buffer.append("):");
            return buffer.toString();
        }

        Object currentTimestamp() {
            // A new SimpleDateFormat per call avoids sharing that non-thread-safe class between
            // threads; the time is local and to the second.
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        }

        void appendThreadInfo(ThreadInfo info, StringBuffer buffer) {
            buffer.append(info.toString());
        }

    }

}
