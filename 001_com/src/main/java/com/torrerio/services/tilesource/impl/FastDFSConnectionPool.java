/*
 * Keeps a bounded pool of open connections to a FastDFS tracker and hands out storage clients that
 * each hold one of them. On construction it takes the first tracker address that passes
 * checkTracker and opens up to eight connections to it. borrowStorageClient takes a connection
 * from the queue, waiting if none is free, and records which client holds it. releaseStorageClient
 * then returns that connection to the queue, so every borrow needs a matching release. The socket,
 * tracker-server and tracker-client factories can be replaced through setters.
 */
package com.torrerio.services.tilesource.impl;

import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import org.apache.commons.lang3.ArrayUtils;
import org.csource.fastdfs.ClientGlobal;
import org.csource.fastdfs.ProtoCommon;
import org.csource.fastdfs.StorageClient1;
import org.csource.fastdfs.StructGroupStat;
import org.csource.fastdfs.StructStorageStat;
import org.csource.fastdfs.TrackerClient;
import org.csource.fastdfs.TrackerServer;
import org.slf4j.cal10n.LocLogger;

class FastDFSConnectionPool {

    private static final int DEFAULT_POOL_SIZE = 8;

    private static ResourceManager resourceManager = new ResourceManager("resource.TileSourceProvider");

    private static LocLogger logger = LogUtil.getLocLogger(FastDFSConnectionPool.class, resourceManager);

    /**
     * Idle connections; the capacity of 8 is also the most that initTrackerQuene fills.
     */
    private ArrayBlockingQueue<TrackerServer> trackerServerQueue = new ArrayBlockingQueue<>(DEFAULT_POOL_SIZE);

    /**
     * Maps each borrowed client to its connection, so release can requeue it and destroy can close
     * it.
     */
    private ConcurrentMap<StorageClient1, TrackerServer> storageTrackerMap = new ConcurrentHashMap<>();

    private String[] fdfsTrackers;

    public void destroy() {
        // Closes idle connections first and then borrowed ones, after which both collections are
        // empty; a failed close is logged and does not stop the rest.
        for (TrackerServer trackerServer : trackerServerQueue) {
            if (trackerServer != null) {
                try {
                    trackerServer.close();
                } catch (IOException e) {
                    LogUtil.logException(logger, e);
                }
            }
        }
        trackerServerQueue.clear();

        for (TrackerServer trackerServer : storageTrackerMap.values()) {
            if (trackerServer != null) {
                try {
                    trackerServer.close();
                } catch (IOException e) {
                    LogUtil.logException(logger, e);
                }
            }
        }
        storageTrackerMap.clear();
    }

    TrackerServer createTrackerServer(String address) throws IOException {
        // Splits at the first colon only; h:22122 gives host h and port 22122. Input without a
        // colon gives null, and a port that is not a number throws NumberFormatException.
        String[] array = address.split("\\:", 2);
        if (array.length != 2) {
            logger.debug("trackerServer.notIllegal");
            return null;
        }
        final String host = array[0].trim();
        final int port = Integer.parseInt(array[1].trim());
        InetSocketAddress inetSockAddr = new InetSocketAddress(host, port);
        Socket socket = connectSocketFactory.newSocket(inetSockAddr);
        return trackerServerFactory.newTrackerServer(socket, inetSockAddr);
    }

    void returnTrackerServer(TrackerServer trackerServer) {
        // ArrayBlockingQueue.add throws IllegalStateException when all 8 slots are already full.
        trackerServerQueue.add(trackerServer);
    }

    StorageClient1 borrowStorageClient() {
        TrackerServer trackerServer;
        try {
            // Waits with no time limit until a connection is free; if the wait is interrupted, the
            // interrupt is wrapped in IllegalStateException.
            trackerServer = trackerServerQueue.take();
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
        // The storage server is passed as null, so the client has only the tracker connection.
        StorageClient1 storageClient1 = new StorageClient1(trackerServer, null);
        storageTrackerMap.put(storageClient1, trackerServer);
        return storageClient1;
    }

    void releaseStorageClient(StorageClient1 storageClient) {
        if (null != storageClient) {
            // Only a client that this pool handed out, and has not yet released, puts a connection
            // back; a second release of the same client finds no entry and does nothing.
            TrackerServer trackerServer = storageTrackerMap.remove(storageClient);
            if (trackerServer != null) {
                trackerServerQueue.add(trackerServer);
            }
        }
    }

    boolean checkAnyTracker() {
        // Null or empty tracker lists count as unreachable; otherwise it checks each address in
        // order and stops at the first healthy one.
        if (ArrayUtils.isEmpty(fdfsTrackers)) {
            return false;
        }

        for (String address : fdfsTrackers) {
            if (checkTracker(address)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 检查tracker是否可连接，且至少含有一个处于活动状态的storage
     */
    boolean checkTracker(String address) {
        TrackerServer trackerServer = null;
        try {
            try {
                // Each check opens its own short-lived connection, which the finally block closes
                // on every path, so pooled connections are not used.
                trackerServer = createTrackerServer(address);
            } catch (IOException e) {
                logger.debug(resourceManager.getMessage("FastDFSConnectionPool.tracker.connect.fail", address));
                return false;
            }

            TrackerClient trackerClient = trackerClientFactory.newTrackerClient();
            StructGroupStat[] groups = null;
            try {
                groups = trackerClient.listGroups(trackerServer);
            } catch (IOException e) {
                return false;
            }

            StructStorageStat[] storages = null;
            boolean flag = false;

            // Scans every group and storage even after an active storage is found, so that each
            // inactive storage is logged; one failed listStorages call makes the check false.
            for (StructGroupStat groupStat : groups) {
                String groupName = groupStat.getGroupName();
                try {
                    storages = trackerClient.listStorages(trackerServer, groupName);
                } catch (IOException e) {
                    return false;
                }

                for (StructStorageStat storageStat : storages) {
                    if (storageStat.getStatus() == ProtoCommon.FDFS_STORAGE_STATUS_ACTIVE) {
                        flag = true;
                    } else {
                        String storageAddress = storageStat.getIpAddr() + ":" + storageStat.getStoragePort();
                        logger.debug(resourceManager.getMessage("FastDFSConnectionPool.storage.status.isnotactive",
                                storageAddress, storageStat.getStatus()));
                    }
                }
            }

            if (!flag) {
                logger.debug(resourceManager.getMessage("FastDFSConnectionPool.tracker.notcontain.storages", address));
            }
            return flag;
        } finally {
            if (trackerServer != null) {
                try {
                    trackerServer.close();
                } catch (IOException e) {
                    logger.debug("an exception was caused during closing TrackerServer which was used by TrackingAvaliableCheck", e);
                }
            }
        }
    }

    protected void setFdfsTrackers(String[] fdfsTrackers) {
        this.fdfsTrackers = fdfsTrackers;
    }

    private TrackerClientFactory trackerClientFactory = new TrackerClientFactory() {
        @Override
        public TrackerClient newTrackerClient() {
            return new TrackerClient();
        }
    };

    private TrackerServerFactory trackerServerFactory = new TrackerServerFactory() {
        @Override
        public TrackerServer newTrackerServer(Socket socket, InetSocketAddress inetSockAddr) {
            return new TrackerServer(socket, inetSockAddr);
        }
    };
    private SocketFactory connectSocketFactory = new SocketFactory() {
        @Override
        public Socket newSocket(InetSocketAddress inetSockAddr) throws IOException {
            // Read timeout and connect timeout come from the FastDFS ClientGlobal settings, and
            // the active test must pass before the socket is returned.
            Socket socket = new Socket();
            socket.setReuseAddress(true);
            socket.setSoTimeout(ClientGlobal.g_network_timeout);
            socket.connect(inetSockAddr, ClientGlobal.g_connect_timeout);
            ProtoCommon.activeTest(socket);
            return socket;
        }
    };

    interface TrackerServerFactory {
        TrackerServer newTrackerServer(Socket socket, InetSocketAddress inetSockAddr);
    }

    interface TrackerClientFactory {
        TrackerClient newTrackerClient();
    }

    protected void setTrackerServerQueue(ArrayBlockingQueue<TrackerServer> trackerServerQueue) {
        this.trackerServerQueue = trackerServerQueue;
    }

    interface SocketFactory {
        Socket newSocket(InetSocketAddress inetSockAddr) throws SocketException, IOException;
    }

    protected void setConnectSocketFactory(SocketFactory socketFactory) {
        this.connectSocketFactory = socketFactory;
    }

    public FastDFSConnectionPool(String[] trackers) {
        // Both the stored list and the list used to fill the queue are copies, so later changes to
        // the caller's array have no effect.
        this.fdfsTrackers = trackers.clone();
        initTrackerQuene(trackers.clone());
    }

    protected FastDFSConnectionPool() {
    }

    String[] getFdfsTrackers() {
        return fdfsTrackers;
    }

    protected void initTrackerQuene(String[] trackers) {
        for (String tracker : trackers) {
            // Only the first tracker that passes the check fills the pool. A connection that fails
            // to open is skipped, which can leave fewer than 8. If no tracker passes, the queue
            // stays empty and borrowStorageClient waits.
            if (checkTracker(tracker)) {
                for (int i = 0; i < DEFAULT_POOL_SIZE; i++) {
                    TrackerServer trackerServer = null;
                    try {
                        trackerServer = createTrackerServer(tracker);
                    } catch (IOException e) {
                        continue;
                    }
                    trackerServerQueue.add(trackerServer);
                }
                break;
            }
        }
    }

    protected void setTrackerClientFactory(TrackerClientFactory trackerClientFactory) {
        this.trackerClientFactory = trackerClientFactory;
    }

    protected void setTrackerServerFactory(TrackerServerFactory trackerServerFactory) {
        this.trackerServerFactory = trackerServerFactory;
    }
}
