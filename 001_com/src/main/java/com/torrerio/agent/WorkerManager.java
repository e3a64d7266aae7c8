/*
 * Manages this agent's worker processes as two pools: active workers keyed by id, and idle workers
 * rebuilt at construction from UUID-named subdirectories of the workers path. startWorker takes
 * the oldest idle worker or makes a new one on a free port and cancels any pending delayed stop
 * for it. If the worker's process is not running, it copies data and service configuration files
 * into the worker's webapp and launches it with the cluster URL and agent id. stopWorkerById moves
 * an active worker back to the idle list and stops its process only after stopWorkerDelay on a
 * timer thread, so a start within that delay reuses the running process. Each port handed out is
 * recorded in usedPorts until dispose clears it.
 */
package com.torrerio.agent;

import com.torrerio.server.impl.control.FileMD5Manager;
import com.torrerio.server.config.InvalidConfigException;
import com.torrerio.services.util.DeleteDirectoryUtils;
import com.torrerio.services.util.IterableUtil;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.XMLTool;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;
import java.util.concurrent.BrokenBarrierException;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicReference;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang.StringUtils;
import org.slf4j.cal10n.LocLogger;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

class WorkerManager {
    private static final ResourceManager resourceManager = new ResourceManager("resource.Agent");
    private static final LocLogger logger = LogUtil.getLocLogger(WorkerManager.class, resourceManager);

    /**
     * Active workers keyed by worker id; startWorker adds to this map, stopWorkerById removes from
     * it, and modifyData visits only these workers.
     */
    private Map<String, StandaloneWorker> workers = new HashMap<String, StandaloneWorker>();

    /**
     * Idle workers in arrival order; startWorker always takes index 0 and stopped workers are
     * appended, so reuse is oldest first. An entry may still have a running process until its
     * delayed stop fires.
     */
    private List<StandaloneWorker> idleWorkers = new ArrayList<StandaloneWorker>();
    private Timer stopTimer = new Timer("StopWorkerTimer");
    /**
     * Pending delayed stops keyed by worker id, kept so startWorker can cancel one when it reuses
     * that worker.
     */
    private Map<String, StopWorkerTimerTask> stopTasks = new HashMap<String, StopWorkerTimerTask>();
    /**
     * Milliseconds between stopWorkerById and the actual stop of the process: 30 * 60 * 1000 =
     * 1,800,000, which is 30 minutes.
     */
    private long stopWorkerDelay = 30 * 60 * 1000L;

    private String clusterUrl;
    private String workersPath;

    private static final String appPath = "/iserver";
    private int basePort = 8091;
    /**
     * Ports returned by findFreePort; they stay recorded until dispose, except that startWorker
     * releases an invalid idle worker's port before searching again.
     */
    private List<Integer> usedPorts = new ArrayList<Integer>();
    private FileMD5Manager md5Manager = FileMD5Manager.getInstance();

    private String agentId;

    public WorkerManager(String clusterUrl, String workersPath,String agentId) {
        this.clusterUrl = clusterUrl;
        this.workersPath = workersPath;
        this.agentId = agentId;
        this.initExistingWorkers(workersPath);

        // Long.getLong reads the stopWorkerDelay system property and falls back to 30 minutes if
        // the property is absent or not a number; setStopWorkerDelay can change the value later.
        this.stopWorkerDelay = Long.getLong("stopWorkerDelay", 30 * 60 * 1000L);
    }


    public void setStopWorkerDelay(long workerDelay) {
        this.stopWorkerDelay = workerDelay;
    }


    /***
     * 判断是否有可用worker 可用端口号，加入可用worker队列
     */
    private void initExistingWorkers(String path) {

        // A blank or missing path, a path that is not a directory, or an unreadable listing leaves
        // the idle list empty without an error.
        if (StringUtils.isBlank(path)) {
            return;
        }

        File workers = new File(path);
        if (!workers.exists() || !workers.isDirectory()) {
            return;
        }

        File[] directories = workers.listFiles();
        if (directories == null) {
            return;
        }

        for (File directory : directories) {
            if (directory.isDirectory()) {
                String id = directory.getName();
                //判断目录名是否为uuid
                try {
                    // A name that is not a UUID makes fromString throw IllegalArgumentException,
                    // which the catch below logs at debug, so that directory is skipped.
                    UUID.fromString(id);

                    File configPath = new File(directory, "/webapps/iserver/WEB-INF/iserver-system.xml");
                    int port = -1;
                    String serverMd5, serverId = null;
                    serverId=null;
                    serverMd5=null;
                    if (configPath.exists()) {
                        Document document = XMLTool.parseFile(configPath.getCanonicalPath());
                        //获取ServerId
                        Node server = XMLTool.createNodes(document, new String[]{"server"});
                        serverId = XMLTool.getAttribute(server, "id");
                        //获取md5信息
                        serverMd5 = XMLTool.getAttribute(server, "md5");
                        //获取worker在当前机器上的使用端口
                        Node connectors = XMLTool.createNodes(document, new String[]{"server", "hosts" , "host"});
                        String strPort = XMLTool.getAttribute(connectors, "port");
                        // A missing or non-numeric port attribute throws NumberFormatException,
                        // which also skips the whole directory.
                        port = Integer.valueOf(strPort);
                    }
                    // The recorded port is kept if it can still be bound, or else the next free
                    // one above it is taken. Without a config file the port is -1, which
                    // ServerSocket rejects, so the search moves to 0 and takes whatever port the
                    // system assigns.
                    port = findFreePort(port);

                    StandaloneWorker worker = new StandaloneWorker(this.workersPath, appPath, port, id);
                    //补全存量worker中的id与md5字段
                    if (StringUtils.isNotBlank(serverId) && StringUtils.isNotBlank(serverMd5)) {
                        Document document = XMLTool.parseFile(configPath.getCanonicalPath());
                        Node server = XMLTool.createNodes(document, new String[]{"server"});
                        Node serverIdAttr=document.createAttribute("id");
                        serverIdAttr.setTextContent(serverId);
                        //设置serverID
                        server.getAttributes().setNamedItem(serverIdAttr);
                        serverIdAttr.setTextContent(serverId);

                        Node serverMd5Attr=document.createAttribute("md5");
                        serverMd5Attr.setTextContent(serverMd5);
                        server.getAttributes().setNamedItem(serverMd5Attr);
                    XMLTool.save(document,configPath);
                    }
                    // Only directories that pass every step reach the idle list; whether a worker
                    // is valid is checked later, when startWorker takes it.
                    idleWorkers.add(worker);
                } catch (Exception e) {
                    logger.debug("WorkerManager.initExistsWorker.Exception : {}", e.getMessage(), e);
                }
            }
        }
    }

    /**
     * Returns the port of the started or reused worker. The worker is put in the active map only
     * at the end, so any exception before that point leaves it out.
     */
    public int startWorker(final String dataPath, final String configPath, ConfigReceiver configReceiver) throws IOException, InvalidConfigException, InterruptedException, BrokenBarrierException, TimeoutException {

        int port = -1;
        StandaloneWorker w = null;

        // The oldest idle worker is reused first and keeps its old port. An invalid worker is
        // rebuilt under the same id, on its old port if that is still free.
        if (idleWorkers.size() > 0) {
            w = idleWorkers.remove(0);
            port = w.getPort();

            if (!w.isValid()) {
                // The old port must leave usedPorts first; otherwise findFreePort would treat it
                // as taken and always step past it.
                usedPorts.remove(Integer.valueOf(port));
                port = findFreePort(port);
                w = new StandaloneWorker(this.workersPath, appPath, port, w.getId());
            }
        } else {
            // A new worker gets the lowest free port from basePort 8091 upward and a null id; its
            // id is read back from the worker afterwards.
            port = findFreePort(basePort);
            w = new StandaloneWorker(this.workersPath, appPath, port, null);
        }

        logger.info("worker id:" + w.getId() + ", port:" + port + "worker wabappPath:" + w.getWebappPath());

        final StandaloneWorker worker = w;
        String key = worker.getId();
        // Cancelling the pending stop keeps the timer from stopping a process that is being put
        // back to work; removing the task means stopTasks holds only live delays.
        if (stopTasks.containsKey(key)) {
            StopWorkerTimerTask task = stopTasks.get(key);
            task.cancel();

            stopTasks.remove(key);
        }

        // A running process, such as an idle worker reused within stopWorkerDelay, needs no
        // copying or launch; only its reporters, switched off by stopWorkerById, are switched back
        // on.
        if (worker.isStarted()) {
            // 如果worker是空闲状态，启用worker报告器
            worker.setReportersEnabled(true);
        } else {
            // 初始化，更新数据，配置
            final String webappPath = w.getWebappPath();
            // The initializer methods declare no checked exceptions, so an IOException from a copy
            // is stored here and rethrown on this thread after initWorker returns; if both copies
            // fail, the last one stored is thrown.
            final AtomicReference<IOException> failure = new AtomicReference<IOException>();
            if (dataPath != null) {
                w.setDataSourceDirectory(new File(dataPath));
            }
            // The data directory is two levels above the webapp, the same place copyDataDirectory
            // writes to.
            w.setDataDirectory(new File(webappPath, "../../data"));
            ConfigReceiver.WorkerInitializer initializer = new ConfigReceiver.WorkerInitializer() {

                @Override
                public void initData() {
                    if (StringUtils.isNotBlank(dataPath)) {
                        try {
                            copyDataDirectory(dataPath, webappPath);
                        } catch (IOException e) {
                            failure.set(e);
                        }
                    }
                }

                @Override
                public void initConfig() {
                    if (StringUtils.isNotBlank(configPath)) {
                        try {
                            copyServiceConfigs(configPath, webappPath);
                        } catch (IOException e) {
                            failure.set(e);
                        }
                    }
                }
            };
            worker.setInitializer(initializer);

            // Without a receiver, nothing in this method calls the initializer, so no files are
            // copied here; the no-argument startWorker takes this path.
            if (configReceiver != null) {
                configReceiver.initWorker(worker);
            }
            // Checked before startWorkerProcess, so a worker whose files failed to copy is never
            // launched.
            IOException failCause = failure.get();
            if (failCause != null) {
                throw failCause;
            }
            worker.startWorkerProcess(clusterUrl, agentId);
        }
        // Reused and new workers alike are registered under their id, replacing any active entry
        // with the same id.
        this.workers.put(worker.getId(), worker);
        return port;
    }

    /**
     * 把配置文件iserver-services*.xml复制到指定目录
     *
     * @param servicesConfigsDirectory 配置文件目录
     * @param workerWebappPath         worker虚拟目录
     */
    void copyServiceConfigs(String servicesConfigsDirectory, String workerWebappPath) throws IOException {
        // Both filters match only names that start with iserver-services and end in .xml, so other
        // files in WEB-INF are neither deleted nor overwritten.
        File sourceDirectory = new File(servicesConfigsDirectory);
        File targetDirectory = new File(workerWebappPath, "WEB-INF");
        DeleteDirectoryUtils.deleteDirectory(targetDirectory, new FileFilter() {
            @Override
            public boolean accept(File pathname) {
                if (isServiceConfigFile(pathname.getName())) {
                    return true;
                }
                return false;
            }
        }, false);
        // The filter is also applied to directories, so a source subdirectory is copied only if
        // its own name matches.
        FileUtils.copyDirectory(sourceDirectory, targetDirectory, new FileFilter() {
            @Override
            public boolean accept(File pathname) {
                String fileName = pathname.getName();
                if (isServiceConfigFile(fileName)) {
                    return true;
                }
                return false;
            }
        });
    }

    private boolean isServiceConfigFile(String fileName) {
        // Example: iserver-services-data.xml matches, while iserver-system.xml and
        // iserver-services.bak do not; the check is case-sensitive.
        return fileName.startsWith("iserver-services") && fileName.endsWith(".xml");
    }

    /**
     * 把源目录的内容复制或更新到目标目录，对于已存在的文件，如果文件的md5相同，则不复制。主要用来解决重复复制大文件的问题
     *
     * @param sourceDataDirectory 源目录
     * @param workerWebappPath    worker虚拟目录
     */
    void copyDataDirectory(String sourceDataDirectory, String workerWebappPath) throws IOException {
        // A missing source, or one that is not a directory, copies nothing and raises no error.
        File sourceDirectory = new File(sourceDataDirectory);
        if (!sourceDirectory.exists() || !sourceDirectory.isDirectory()) {
            return;
        }
        File targetDirectory = new File(workerWebappPath, "../../data");
        // A failed mkdirs is only logged, and copying still goes ahead.
        if (!targetDirectory.exists() && !targetDirectory.mkdirs()) {
            logger.debug("create directory {} failed", targetDirectory.getCanonicalPath());
        }

        // Both roots are passed in canonical form because copyDataFiles maps each file by
        // replacing the source root text inside the file's canonical path; a non-canonical root
        // would not match that text.
        copyDataFiles(sourceDirectory.getCanonicalPath(), targetDirectory.getCanonicalPath(), sourceDirectory);
    }


    /**
     * Walks sourceDirectory recursively while both root paths stay fixed, so nested files keep
     * their relative place: with roots /src and /w/data, /src/a/b.tif maps to /w/data/a/b.tif.
     */
    void copyDataFiles(String sourceDirectoryPath, String targetDirectoryPath, File sourceDirectory) throws IOException {
        //被删除
        if (sourceDirectory.listFiles() == null) {
            return;
        }

        for (File sourceListedFile : sourceDirectory.listFiles()) {
            if (sourceListedFile.isDirectory()) {
                copyDataFiles(sourceDirectoryPath, targetDirectoryPath, sourceListedFile);
            } else {
                String sourceCanonicalPath = sourceListedFile.getCanonicalPath();
                // Files ending in .md5 are never copied to the worker.
                if (sourceCanonicalPath.endsWith(".md5")) {
                    continue;
                }
                String targetCanonicalPath = sourceCanonicalPath.replace(sourceDirectoryPath, targetDirectoryPath);
                File targetListedFile = new File(targetCanonicalPath);
                //目标路径不存在或者md5不相同时，复制文件
                if (!targetListedFile.exists() || !this.md5Manager.getMD5(sourceCanonicalPath).equals(this.md5Manager.getMD5(targetCanonicalPath))) {
                    FileUtils.copyFile(sourceListedFile, targetListedFile);
                }
            }
        }
    }

    //更新对应worker中data目录下的数据
    public void modifyData(final String dataPath) {
        // Only active workers are visited, and idle ones are not updated here. A copy failure for
        // one worker is logged and not rethrown.
        IterableUtil.iterate(workers.entrySet(), new IterableUtil.Visitor<Map.Entry<String, StandaloneWorker>>() {
            @Override
            public boolean visit(Map.Entry<String, StandaloneWorker> entry) {
                StandaloneWorker worker = entry.getValue();

                String workerWebappPath = worker.getWebappPath();
                try {
                    copyDataDirectory(dataPath, workerWebappPath);
                } catch (IOException e) {
                    logger.warn(resourceManager.getMessage("WorkerManager.IOException"), e);
                }
                return false;
            }
        });
    }

    public int startWorker() throws IOException, InvalidConfigException, InterruptedException, BrokenBarrierException, TimeoutException {
        // Starts a worker with no data, config or receiver, so this call copies no files.
        return this.startWorker(null, null, null);
    }

    public void startWorker(int num) throws IOException, InvalidConfigException, InterruptedException, BrokenBarrierException, TimeoutException {
        // Starts workers one after another: a num of zero or less starts none, and an exception
        // ends the loop while earlier workers keep running.
        for (int i = 0; i < num; i++) {
            this.startWorker();
        }
    }

    public void dispose() throws IOException {
        Iterator<Map.Entry<String, StandaloneWorker>> iterator = workers.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, StandaloneWorker> entry = iterator.next();
            entry.getValue().stop();
        }
        workers.clear();

        for (StandaloneWorker worker : idleWorkers) {
            worker.stop();
        }
        idleWorkers.clear();

        // A cancelled Timer drops its scheduled stops and throws IllegalStateException on any
        // later schedule, so stopWorkerById on a started worker fails after dispose.
        stopTimer.cancel();
        stopTasks.clear();

        usedPorts.clear();
    }

    public void stopWorker() {
        // HashMap order decides which active worker is stopped, so the choice is arbitrary; with
        // no active workers, nothing happens.
        Iterator<String> iterator = this.workers.keySet().iterator();
        if (iterator.hasNext()) {
            String id = iterator.next();
            this.stopWorkerById(id);
        }
    }

    void stopWorkerById(String id) {
        // An unknown id does nothing.
        StandaloneWorker worker = this.workers.remove(id);
        if (worker != null) {
            logger.info("worker id: " + id + ", stop delay in milliseconds: " + stopWorkerDelay);
            // A worker whose process is not running goes straight to the idle list with no timer.
            if (worker.isStarted()) {
                worker.setReportersEnabled(false);
                // 延迟stopWorkerDelay毫秒后停止worker
                StopWorkerTimerTask task = new StopWorkerTimerTask(id);
                // stopWorkerDelay is read at this point, so setStopWorkerDelay only affects stops
                // scheduled after it is called.
                stopTimer.schedule(task, stopWorkerDelay);
                stopTasks.put(id, task);
            }
            idleWorkers.add(worker);
        }
    }

    List<StandaloneWorker> getWorkers() {
        // Returns a new list, so changing it does not affect the manager.
        return new ArrayList(workers.values());
    }

    List<String> getWorkerIds() {
        return new ArrayList(workers.keySet());
    }

    public int getWorkerCount() {
        return workers.size();
    }

    int getIdleWorkerCount() {
        return idleWorkers.size();
    }

    /**
     * Returns the first port at or above expectPort that is not recorded and can be bound, and
     * records it. Example: with 8091 recorded and 8092 free, expectPort 8091 gives 8092. The
     * search has no upper bound.
     */
    int findFreePort(int expectPort) {
        int port = expectPort;
        while (true) {
            try {
                // 8090 is stepped over whenever the search reaches it.
                if (port == 8090) {
                    ++port;
                }
                // A recorded port is skipped even if nothing is bound to it now, so this manager
                // does not hand out the same number twice while it is recorded.
                if (this.usedPorts.contains(port)) {
                    ++port;
                    continue;
                }
                // try-with-resources closes the probe socket at once and leaves the port free for
                // the worker; getLocalPort gives the system-chosen port when 0 was requested.
                try (ServerSocket socket = new ServerSocket(port)) {
                    port = socket.getLocalPort();
                    this.usedPorts.add(port);
                    break;
                }
            } catch (Exception e) {
				// ignore
            }
            // Reached after a failed bind, whether the port was in use or out of range; for
            // example, -1 becomes 0.
            ++port;
        }
        return port;
    }

    /**
     * Stops the process of a worker that has sat idle for stopWorkerDelay, and leaves the worker
     * in the idle list.
     */
    private class StopWorkerTimerTask extends TimerTask {
        private String workerId;

        public StopWorkerTimerTask(String id) {
            this.workerId = id;
        }

        @Override
        public void run() {
            try {
                // Every idle worker with this id is stopped; a worker reused in the meantime has
                // already had this task cancelled by startWorker. A failure is only logged at
                // debug.
                for (StandaloneWorker worker : idleWorkers) {
                    if (StringUtils.equals(worker.getId(), workerId)) {
                        worker.stop();
                    }
                }
            } catch (Exception e) {
                logger.debug("StopWorkerTimerTast.stopWorker.failed : {}", workerId, e);
            }
        }
    }
}
