/*
 * Keeps one shared cache of opened workspaces behind static methods that all forward to a single
 * InnerContainer, with most work guarded by one ReentrantLock. A provider calls get with
 * connection info to open a workspace or reuse the cached one, and the call also records that
 * provider as a reference to it. remove drops the reference; once a workspace has no references
 * left, it is taken out of the cache and disposed after the lock is released. Each opened
 * workspace gets a listener proxy that relays closing events. Workspaces with certain database
 * engines also get datasource-disconnect listeners, which a shared daemon timer runs periodically.
 * Dataset-edited events clear the affected map caches and widen default map bounds, and dispose or
 * a shutdown hook tears everything down.
 */
package com.torrerio.services.providers;

import com.torrerio.data.Datasource;
import com.torrerio.data.Datasources;
import com.torrerio.data.EngineType;
import com.torrerio.data.ObjectsRuntimeException;
import com.torrerio.data.Workspace;
import com.torrerio.data.WorkspaceClosedEvent;
import com.torrerio.data.WorkspaceClosedListener;
import com.torrerio.data.WorkspaceClosingEvent;
import com.torrerio.data.WorkspaceClosingListener;
import com.torrerio.data.WorkspaceOpenedEvent;
import com.torrerio.data.WorkspaceOpenedListener;
import com.torrerio.data.WorkspaceType;
import com.torrerio.services.components.commontypes.LayerCollection;
import com.torrerio.services.components.commontypes.MapParameter;
import com.torrerio.services.components.commontypes.Rectangle2D;
import com.torrerio.services.components.commontypes.UGCLayer;
import com.torrerio.services.components.spi.MapProvider;
import com.torrerio.services.event.DatasetEditedListener;
import com.torrerio.services.event.EventUtils;
import com.torrerio.services.event.SimpleEventHelper;
import com.torrerio.services.providers.util.CommontypesConversion;
import com.torrerio.services.util.FinallyCallUtil;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.ServerLicenseChecker;
import com.torrerio.services.util.Tool;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.cal10n.LocLogger;

/**
 *         容器中包含ws信息和打开状态，
 */
public final class WorkspaceContainer {

    /**
     * Only static members are used from outside; the instance state lives in the InnerContainer
     * held by the static field.
     */
    private WorkspaceContainer() {
    }

    public static InnerContainer getInnerContainer() {
        return innerContainer;
    }

    /**
     * Replaces the instance that every static method delegates to. The static block registers the
     * instance that exists when the class loads, for DatasetEditedListener events and for the
     * shutdown hook. A container passed here is not registered by this class.
     */
    public static void setInnerContainer(InnerContainer innerContainer) {
        WorkspaceContainer.innerContainer = innerContainer;
    }

    /**
     * The name is looked up directly as a key of the opened-workspace map. Keys written by get or
     * by put(connInfo, ...) are the decimal string of the connection info's hashCode, so the name
     * must be in that form unless it was stored through put(String, ...).
     */
    public static boolean contains(String name) {
        logger.debug("WorkspaceContainer.contains({}).", name);
        return innerContainer.contains(name);
    }

    /**
     * Copies the map values into a new list, so callers can change the list without affecting the
     * cache.
     */
    public static List<Workspace> listAll() {
        logger.debug("WorkspaceContainer.listAll().");
        List<Workspace> wsList = new ArrayList<Workspace>();
        for (Map.Entry<Object, Workspace> entry : innerContainer
                .getOpenedWorkspaces().entrySet()) {
            wsList.add(entry.getValue());
        }
        return wsList;
    }

    /**
     * Clears the outer disposed flag before delegating, so isDisposed reports false once the
     * container is used again after dispose. The connection info is logged through
     * maskConnectionInfo, so the password never reaches the log in clear text.
     */
    public static Workspace get(WorkspaceConnectionInfo connInfo, Object provider) {
        logger.debug("WorkspaceContainer.get({}, {}).",
                maskConnectionInfo(connInfo), provider);
        disposed = false;
        return innerContainer.get(connInfo, provider);
    }

    public static WorkspaceConnectionInfo findConnectionInfo(Object provider) {
        logger.debug("WorkspaceContainer.findConnectionInfo({}).", provider);
        return innerContainer.findConnectionInfo(provider);
    }

    /**
     * Returns the live map, keyed by the server string used when opening, holding the message from
     * the most recent open attempt for that server.
     */
    public static Map<String, WorkspaceOpenInfo> getWorkspaceStatus() {
        logger.debug("WorkspaceContainer.getWorkspaceStatus().");
        return innerContainer.getWorkspaceStatus();
    }

    public static void clearCache(Workspace workspace, Rectangle2D bounds,
            String datesourceName, String datasetName) {
        // The four values are packed into an array because the logger's varargs form is what
        // accepts more than two placeholders.
        Object[] params = new Object[] {workspace, bounds, datesourceName,
                datasetName};
        logger.debug("WorkspaceContainer.clearCache({}, {}, {}, {}).", params);
        innerContainer.clearCache(workspace, bounds, datesourceName, datasetName);
    }

    public static void remove(Workspace workspace, Object provider) {
        logger.debug("WorkspaceContainer.remove({}, {}).", workspace, provider);
        innerContainer.remove(workspace, provider);
    }

    /**
     * Returns false when the workspace is in the middle of closing. The listener is still added in
     * that case. A workspace that was never opened by this container has no proxy, and the call
     * then ends in IllegalArgumentException.
     */
    public static boolean addClosingListener(Workspace workspace,
            WorkspaceClosingListener listener) {
        return innerContainer.addClosingListener(workspace, listener);
    }

    /**
     * Does nothing for a workspace that has no registered proxy.
     */
    public static void removeClosingListener(Workspace workspace,
            WorkspaceClosingListener listener) {
        innerContainer.removeClosingListener(workspace, listener);
    }

    /**
     * Stops the workspace's observer from reporting changes while the server itself writes to the
     * workspace.
     */
    public static void pauseWorkspaceObserver(Workspace workspace) {
        innerContainer.providerUpdateControl.pauseObserver(workspace);
    }

    /**
     * Counterpart to pauseWorkspaceObserver; the two calls are expected to be paired for the same
     * workspace.
     */
    public static void resumeWorkspaceObserver(Workspace workspace) {
        innerContainer.providerUpdateControl.resumeObserver(workspace);
    }

    /**
     * Stores the map in the workspace under its name (replacing a map of that name, or adding
     * it) and saves the workspace; true when both succeed.
     */
    public static boolean saveMap(Workspace workspace, com.torrerio.mapping.Map map) {
        com.torrerio.data.Maps maps = workspace.getMaps();
        String name = map.getName();
        String mapXML = map.toXML();
        // When indexOf finds the name, setMapXML's boolean result is used. Otherwise add returns
        // the new index, and any index of 0 or more counts as success; for example, a first map
        // added at index 0 is stored.
        boolean stored = maps.indexOf(name) >= 0 ? maps.setMapXML(name, mapXML) : maps.add(name, mapXML) >= 0;
        // Because of short-circuit evaluation, save is only attempted when the map was stored.
        return stored && workspace.save();
    }

    public static void dispose() {
        logger.debug("WorkspaceContainer.dispose().");
        // The flag is set after the inner dispose returns, so it stays false if that call throws.
        innerContainer.dispose();
        disposed = true;
    }

    /**
     * The outer flag wins when true. Otherwise the inner container's own flag is reported, which
     * remove also sets once the last workspace is gone.
     */
    public static boolean isDisposed() {
        if (!disposed) {
            return innerContainer.disposed;
        }
        return disposed;
    }

    public static void addWorkspaceUpdateListener(WorkspaceUpdateListener listener) {
        logger.debug("WorkspaceContainer.addWorkspaceUpdateListener({}).", listener);
        // Reset for the same reason as in get: registering a listener marks the container as in
        // use again.
        disposed = false;
        innerContainer.addWorkspaceUpdateListener(listener);
    }

    /**
     * Holds all state behind the static facade. Its maps and lists are read and changed under the
     * shared lock, and disposals that can take time run only after that lock is released.
     */
    protected static class InnerContainer implements DatasetEditedListener {

        /**
         * Kept separate from the outer class's logger because the outer fields are assigned only
         * after this container is built during class initialisation.
         */
        private static ResourceManager resourceManager = new ResourceManager(
                BUNDLE_NAME);
        private static LocLogger logger = LogUtil.getLocLogger(
                WorkspaceContainer.class, resourceManager);

        /**
         * 该Map保存 接口的WorkspaceConnectionInfo#hashCode与打开的Workspace 之间的对应关系
         */
        private Map<Object, Workspace> openedWorkspaces = new ConcurrentHashMap<Object, Workspace>();
        /**
         * Identity keys, so two workspace objects that compare equal still keep separate proxies.
         * The map is not thread-safe; the callers here touch it while holding the lock.
         */
        private Map<Workspace, WorkspaceListenerProxy> workspaceListenerProxies = new IdentityHashMap<Workspace, WorkspaceListenerProxy>();

        /**
         * Holds one entry per server string; a later open attempt for the same server overwrites
         * the earlier message.
         */
        private Map<String, WorkspaceOpenInfo> workspaceOpenInfos = new ConcurrentHashMap<String, WorkspaceOpenInfo>();
        /**
         * Holds connection infos whose workspace turned out to contain an SDBPLUS datasource, so
         * later opens with an equal info fail at once without opening again. Matching relies on
         * WorkspaceConnectionInfo equality.
         */
        private Set<WorkspaceConnectionInfo> unsupportedConnectionInfos = new HashSet<WorkspaceConnectionInfo>();
        /**
         * The same lock is handed to ProviderUpdateControl and to each
         * DefaultDatasourceDisconnectListener, so their work and this container's bookkeeping
         * exclude each other.
         */
        private ReentrantLock lock = new ReentrantLock();
        private ProviderUpdateControl providerUpdateControl = new ProviderUpdateControl(
                lock);

        /**
         * Workspace和Provider(MapProvider、DataProvider...)的对应关系列表
         */
        private List<ObjectReferencePair<Workspace, Object>> wppList = new ArrayList<ObjectReferencePair<Workspace, Object>>();
        /**
         * Set to true only by disposeWorkspaces, and back to false by get and
         * addWorkspaceUpdateListener.
         */
        private boolean disposed;
        /**
         * Package-visible; createWorkspace and createUGOConnInfo produce new objects only through
         * these two factories.
         */
        WorkspaceFactory workspaceFactory = new DefaultWorkspaceFactory();
        WorkspaceConnectionInfoFactory connectionInfoFactory = new DefaultWorkspaceConnectionInfoFactory();
        private DatasourceDisconnectedListenerContainer datasourceDisconnectedListenerContainer = new DatasourceDisconnectedListenerContainer();

        /**
         * Registering the disconnect-listener container as an update listener means a workspace's
         * disconnect listeners are removed before it is updated and attached again after it is
         * reopened.
         */
        public InnerContainer() {
            providerUpdateControl
                    .addWorkspaceUpdateListener(datasourceDisconnectedListenerContainer);
        }

        public void removeClosingListener(Workspace workspace,
                WorkspaceClosingListener listener) {
            lock.lock();
            try {
                getListenerProxy(workspace).removeListener(listener);
            } finally {
                lock.unlock();
            }
        }

        public boolean addClosingListener(Workspace workspace,
                WorkspaceClosingListener listener) {
            lock.lock();
            try {
                return getListenerProxy(workspace).addListener(listener);
            } finally {
                lock.unlock();
            }
        }

        /**
         * Falls back to the shared null proxy, so callers never need a null check; adding through
         * that proxy throws, while removing is a no-op.
         */
        private WorkspaceListenerProxy getListenerProxy(Workspace workspace) {
            WorkspaceListenerProxy proxy = workspaceListenerProxies
                    .get(workspace);
            return proxy == null ? NullWorkspaceListenerProxy.instance : proxy;
        }

        /**
         * Used during disposal: the proxy is detached here under the lock and passed on to a
         * DisposeWorkspaceEntry, which clears its listeners later.
         */
        private WorkspaceListenerProxy removeListenerProxy(Workspace workspace) {
            WorkspaceListenerProxy proxy = workspaceListenerProxies
                    .remove(workspace);
            return proxy == null ? NullWorkspaceListenerProxy.instance : proxy;
        }

        public void addWorkspaceUpdateListener(WorkspaceUpdateListener listener) {
            // Set before taking the lock, mirroring get.
            disposed = false;
            lock.lock();
            try {
                providerUpdateControl.addWorkspaceUpdateListener(listener);
            } finally {
                lock.unlock();
            }
        }

        /**
         * Finds the first workspace whose reference list contains the provider, using equals, and
         * converts that workspace's component-level connection info to the service type. Returns
         * null when no pair holds the provider.
         */
        public WorkspaceConnectionInfo findConnectionInfo(Object provider) {

            if (provider == null) {
                throw new IllegalArgumentException(
                        "The provider that want to find the workspace must not be null");
            }

            WorkspaceConnectionInfo connectionInfo = null;
            this.lock.lock();
            try {
                List<ObjectReferencePair<Workspace, Object>> list = getWPPList();
                Workspace workspace = null;

                // The counter starts at -1 and is pre-incremented in the condition, so indices 0
                // to size-1 are visited. The loop stops at the first match because the workspace
                // becomes non-null.
                for (int i = -1; ++i < list.size() && workspace == null;) {
                    ObjectReferencePair<Workspace, Object> pair = list.get(i);
                    if (pair.referenceList != null
                            && pair.referenceList.contains(provider)) {
                        workspace = pair.obj;
                    }
                }

                if (workspace != null) {
                    connectionInfo = CommontypesConversion
                            .getWorkspaceConnectionInfo(workspace
                                    .getConnectionInfo());
                }
            } finally {
                this.lock.unlock();
            }
            return connectionInfo;
        }

        public boolean contains(String alias) {
            lock.lock();
            try {
                boolean result = false;
                Map<Object, Workspace> workspaces = this.openedWorkspaces;
                if (workspaces.containsKey(alias)) {
                    result = true;
                }
                return result;
            } finally {
                lock.unlock();
            }
        }

        /**
         * Reads by raw key. notifyDatasetEdited uses this with a map name, which finds a workspace
         * only if it was stored under that name through put(String, ...).
         */
        public Workspace getWorkspaceByKey(String key) {
            lock.lock();
            try {
                return openedWorkspaces.get(key);
            } finally {
                lock.unlock();
            }
        }

        public void put(String key, Workspace workspace) {
            lock.lock();
            try {
                Map<Object, Workspace> workspaces = openedWorkspaces;
                workspaces.put(key, workspace);
            } finally {
                lock.unlock();
            }
        }

        /**
         * Stores under the same key form that get(connInfo) reads. For example, a hashCode of 42
         * becomes the key "42", so a later get with an equal info reuses this workspace.
         */
        public void put(WorkspaceConnectionInfo connInfo, Workspace workspace) {
            lock.lock();
            try {
                Map<Object, Workspace> workspaces = this.openedWorkspaces;
                workspaces.put(String.valueOf(connInfo.hashCode()), workspace);
            } finally {
                lock.unlock();
            }
        }

        /**
         * Opens or reuses the workspace, then counts the provider as a reference. Providers that
         * implement WorkspaceRefreshable are also registered for update notifications. Nothing is
         * recorded when no workspace could be opened, and null is returned in that case.
         */
        public Workspace get(WorkspaceConnectionInfo connInfo, Object provider) {
            if (provider == null) {
                throw new IllegalArgumentException(
                        "The provider that want to use the workspace must not be null");
            }
            // Cleared before locking so isDisposed reflects renewed use even while this call waits
            // for the lock.
            disposed = false;
            lock.lock();
            try {
                Workspace workspace = get(connInfo);
                if (workspace != null) {
                    addReference(workspace, provider);
                    if (provider instanceof WorkspaceRefreshable) {
                        WorkspaceRefreshable refreshable = (WorkspaceRefreshable) provider;
                        providerUpdateControl.add(workspace, refreshable);
                    }
                }
                return workspace;
            } finally {
                lock.unlock();
            }
        }

        /**
         * Drops one provider's reference. When the reference list becomes empty, the workspace's
         * disconnect listeners, pair and cache entry are removed. Both the workspace and its proxy
         * listeners are disposed only after the lock is released. If this leaves no pairs and no
         * cached workspaces, the whole container state is torn down as well.
         */
        public void remove(Workspace workspace, Object provider) {
            // Filled only when the container empties completely; disposeWorkspaces then appends an
            // entry for each workspace still cached.
            List<DisposeWorkspaceEntry> entries = new LinkedList<DisposeWorkspaceEntry>();
            DisposeWorkspaceEntry disposable = null;
            lock.lock();
            try {
                // The early returns still pass through the finally blocks below, so the
                // empty-container check runs and the lock is released on every path.
                if (!containsWorkspace(workspace)) {
                    return;
                }

                // 删除provider对workspace的引用
                providerUpdateControl.remove(workspace, provider);
                // An index of -1 means the workspace is cached but no provider reference was ever
                // recorded, so nothing is removed.
                int index = this.indexOfReferencePair(workspace);
                if (index != -1) {
                    ObjectReferencePair<Workspace, Object> pair = getWPPList()
                            .get(index);
                    pair.remove(provider);
                    // 如果pair中没有其他引用，也需要删除此pair，并dispose对应的workspace
                    if (pair.referenceList.size() == 0) {
                        datasourceDisconnectedListenerContainer
                                .removeListenerFromAllDatasourceOfWorkspace(workspace);
                        // The pair is taken out of the list before the cache entry, so the size
                        // checks in the finally block see the updated state.
                        getWPPList().remove(index);
                        disposable = removeWorkspaceEntry(pair.obj);
                    }
                } else {
                    return;
                }
            } finally {
                try {
                    // 如果wppList为空，表示各个provider都不在引用workspace，
                    // 则dispose该workspace
                    if (wppList.size() == 0 && openedWorkspaces.size() == 0) {
                        disposeWorkspaces(entries);
                    }
                } finally {
                    // Disposal happens after unlocking, so workspace.dispose and the closing
                    // listeners it fires do not run while the container lock is held.
                    lock.unlock();

                    try {
                        disposeEntries(entries);
                    } finally {
                        // Nested in a finally block, so the workspace freed by this call is still
                        // disposed if disposing the other entries throws.
                        if (disposable != null) {
                            disposable.dispose();
                        }
                    }
                }
            }
        }

        /**
         * For each MapProvider that references the workspace, clears the given bounds from the
         * cache of every map whose first layer's sublayers include the named dataset. When no pair
         * exists for the workspace, including a null workspace, nothing happens.
         */
        public void clearCache(Workspace workspace, Rectangle2D bounds,
                String datesourceName, String datasetName) {

            lock.lock();
            try {
                List<MapProvider> mapProviders = getMapProviders(workspace);
                for (MapProvider provider : mapProviders) {
                    List<String> mapNames = provider.getNames();
                    for (String mapName : mapNames) {
                        if (isDatasetLayer(provider, mapName, datesourceName,
                                datasetName)) {
                            provider.clearCache(mapName, bounds);
                        }
                    }
                }
            } finally {
                lock.unlock();
            }
        }

        /**
         * Grows each matching map's default bounds to cover the edited area. For example, default
         * bounds from (0,0) to (10,10) and edit bounds from (8,8) to (12,12) become (0,0) to
         * (12,12). setDefaultMapParameter is called even when the bounds already contained the
         * area.
         */
        private void expandDefaultMapBounds(Workspace workspace, Rectangle2D bounds,
                String datesourceName, String datasetName) {

            lock.lock();
            try {
                List<MapProvider> mapProviders = getMapProviders(workspace);
                for (MapProvider provider : mapProviders) {
                    List<String> mapNames = provider.getNames();
                    for (String mapName : mapNames) {
                        if (isDatasetLayer(provider, mapName, datesourceName,
                                datasetName)) {
                            MapParameter parameter = provider.getDefaultMapParameter(mapName);
                            if (!parameter.bounds.contains(bounds)) {
                                parameter.bounds = Rectangle2D.union(parameter.bounds, bounds);
                            }
                            provider.setDefaultMapParameter(parameter);
                        }
                    }
                }
            } finally {
                lock.unlock();
            }
        }

        /**
         * Returns a new list, empty when the workspace has no pair or no references; references of
         * other types are skipped.
         */
        private List<MapProvider> getMapProviders(Workspace workspace) {
            List<MapProvider> providers = new ArrayList<MapProvider>();
            ObjectReferencePair<Workspace, Object> pair = findReferencePair(workspace);
            if (pair == null) {
                return providers;
            }
            List<Object> referenceList = pair.referenceList;
            if (referenceList == null || referenceList.size() == 0) {
                return providers;
            }
            for (Object obj : referenceList) {
                if (obj instanceof MapProvider) {
                    providers.add((MapProvider) obj);
                }
            }
            return providers;
        }

        /**
         * Inspects only the sublayers of the map's first layer and casts each one to UGCLayer. A
         * layer matches when both its datasource name and its dataset name equal the arguments
         * exactly. equals is called on the arguments, so both names must be non-null.
         */
        private boolean isDatasetLayer(MapProvider mapProvider, String mapName,
                String datesourceName, String datasetName) {
            MapParameter mapParameter = mapProvider.getDefaultMapParameter(mapName);
            if (mapParameter == null) {
                return false;
            }
            LayerCollection layerCollection = mapParameter.layers.get(0).subLayers;
            if (layerCollection != null && layerCollection.size() > 0) {
                for (int m = 0; m < layerCollection.size(); m++) {
                    UGCLayer layer = (UGCLayer) layerCollection.get(m);
                    if (layer != null
                            && datesourceName.equals(layer.datasetInfo.dataSourceName)
                            && datasetName.equals(layer.datasetInfo.name)) {
                        return true;
                    }
                }
            }
            return false;
        }

        /**
         * Teardown follows the same pattern as remove: collect entries under the lock, then
         * dispose them after unlocking.
         */
        public void dispose() {
            List<DisposeWorkspaceEntry> entries = new LinkedList<DisposeWorkspaceEntry>();
            lock.lock();
            try {
                try {
                    datasourceDisconnectedListenerContainer.dispose();
                } finally {
                    // In a finally block, so workspaces are still collected when stopping the
                    // disconnect timer throws.
                    entries = disposeWorkspaces(entries);
                }
            } finally {
                lock.unlock();
                disposeEntries(entries);
            }
        }

        /**
         * Both steps take the lock themselves. When no workspace is stored under the map name, the
         * lookup yields null and both steps find no providers, so the event has no effect.
         */
        @Override
        public void notifyDatasetEdited(String mapName, String datesourceName,
                String datesetName, Rectangle2D cacheBounds) {

            Workspace workspace = getWorkspaceByKey(mapName);
            clearCache(workspace, cacheBounds, datesourceName, datesetName);
            // Runs after the cache is cleared, over the same providers and maps.
            expandDefaultMapBounds(workspace, cacheBounds, datesourceName, datesetName);
        }

        /**
         * 在监听到 WorkspaceUpdateEvent事件后，
         * 根据它的Workspace（可能发生变化的Workspace）中包含的Datasource来增/删对应的监听器。
         */
        private class DatasourceDisconnectedListenerContainer extends
                AbstractWorkspaceUpdateListener {

            /**
             * One list per workspace object, keyed by identity. CopyOnWriteArrayList lets the
             * remove loop iterate without conflicting with a concurrent add.
             */
            private Map<Workspace, List<DefaultDatasourceDisconnectListener>> workspaceListeners = new IdentityHashMap<Workspace, List<DefaultDatasourceDisconnectListener>>();
            /**
             * Created lazily with double-checked locking, which is why the field is volatile. The
             * timer thread is a daemon, so it does not keep the JVM alive.
             */
            private volatile Timer checkTimer = null;
            private final Object timerLock = new Object();
            /**
             * A separate monitor from timerLock, so creation and cancellation use different locks.
             */
            private final Object disposeLock = new Object();

            /**
             * Detaches the listeners but keeps the emptied list in the map; afterWorkspaceReOpened
             * attaches new ones for the reopened datasources.
             */
            @Override
            public void beforeUpdateWorkspace(Workspace ws) {
                removeListeners(ws);
            }

            @Override
            public void workspaceUpdated() {
                // do nothing
            }

            /**
             * Calls remove on every listener and then empties the list; the workspace's map entry
             * itself stays.
             */
            private void removeListeners(Workspace ws) {
                List<DefaultDatasourceDisconnectListener> disconnectListeners = this.workspaceListeners
                        .get(ws);
                if (disconnectListeners == null) {
                    return;
                }
                for (DefaultDatasourceDisconnectListener disconnectListener : disconnectListeners) {
                    disconnectListener.remove();
                }
                disconnectListeners.clear();
            }

            /**
             * Unlike removeListeners, this also drops the map entry, which remove and
             * disposeWorkspaces need once a workspace leaves the container.
             */
            public void removeListenerFromAllDatasourceOfWorkspace(Workspace ws) {
                removeListeners(ws);
                workspaceListeners.remove(ws);
            }

            /**
             * Records the listener and, when checking is enabled, schedules it on the shared
             * timer. The interval is read at call time, so later changes to checkInterval affect
             * only listeners added afterwards. With an interval of 0 or less, the listener is
             * still recorded and attached but never scheduled.
             */
            public void add(Workspace ws,
                    DefaultDatasourceDisconnectListener listener) {
                List<DefaultDatasourceDisconnectListener> disconnectListeners = this.workspaceListeners
                        .get(ws);
                if (disconnectListeners == null) {
                    disconnectListeners = new CopyOnWriteArrayList<DefaultDatasourceDisconnectListener>();
                    this.workspaceListeners.put(ws, disconnectListeners);
                }
                disconnectListeners.add(listener);
                if (DefaultDatasourceDisconnectListener.checkInterval > 0) {
                    if (checkTimer == null) {
                        synchronized (timerLock) {
                            if (checkTimer == null) {
                                checkTimer = new Timer(
                                        "CheckDatasourceConnection", true);
                            }
                        }
                    }
                    // checkInterval is in seconds and Timer wants milliseconds. For example, 30
                    // becomes 30000, so the first run comes after 30 s and then one every 30 s.
                    // The long cast avoids int overflow for large intervals.
                    long period = (long) DefaultDatasourceDisconnectListener.checkInterval * 1000;
                    // java.util.Timer accepts a given task only once;
                    // addListenerToAllDatasourceOfWorkspace passes a new listener each time.
                    checkTimer.schedule(listener, period, period);
                }
            }

            /**
             * Attaches a disconnect listener to each datasource whose engine is SQLPLUS,
             * ORACLEPLUS, DB2 or MYSQL; datasources of other engines get none. Returns quietly
             * when the workspace has no datasource collection.
             */
            public void addListenerToAllDatasourceOfWorkspace(Workspace ws) {
                com.torrerio.data.WorkspaceConnectionInfo connInfo = ws.getConnectionInfo();
                Datasources datasources = ws.getDatasources();
                if (datasources == null) {
                    return;
                }

                int count = datasources.getCount();
                // An empty workspace is only logged; the loop then runs zero times.
                if (count == 0) {
                    logger.info(resourceManager.getMessage(
                            "WorkspaceContainer.getDatasourceCount.zero",
                            ws.getCaption()));
                }

                for (int i = 0; i < count; i++) {
                    Datasource ds = datasources.get(i);

                    EngineType engineType = ds.getEngineType();
                    if (EngineType.SQLPLUS.equals(engineType)
                            || EngineType.ORACLEPLUS.equals(engineType)
                            || EngineType.DB2.equals(engineType)
                            || EngineType.MYSQL.equals(engineType)) {
                        DefaultDatasourceDisconnectListener disconnectListener = new DefaultDatasourceDisconnectListener(
                                ws, connInfo.getServer(), ds, lock);
                        this.add(ws, disconnectListener);
                        ds.addDisconnectedListener(disconnectListener);
                    }
                }

            }

            @Override
            public void afterWorkspaceReOpened(Workspace ws) {
                this.addListenerToAllDatasourceOfWorkspace(ws);
            }

            /**
             * Cancelling discards every scheduled check. Because the field is reset to null, a
             * later add creates a fresh timer.
             */
            public void dispose() {
                if (checkTimer != null) {
                    synchronized (disposeLock) {
                        if (checkTimer != null) {
                            checkTimer.cancel();
                            checkTimer = null;
                        }
                    }
                }
            }
        }

        /**
         * 用于检查删除某一工作空间操作是否成功。<br/>
         * 删除某一工作空间后，应当要确保制定的工作空间不存在于Map中，且对应的Workspace也已经dispose。
         * 
         * @return 以连接信息的hashCode字符串为key的 Workspace Map。
         */
        public Map<Object, Workspace> getOpenedWorkspaces() {
            lock.lock();
            try {
                return openedWorkspaces;
            } finally {
                lock.unlock();
            }
        }

        /**
         * Returns the cached workspace for the connection info or opens a new one. Returns null
         * when the license code is non-zero, the server is empty or the open fails. Throws
         * InvalidWorkspaceException for a connection whose workspace contains an SDBPLUS
         * datasource. Only a successfully opened workspace is cached, and most attempts record a
         * status message per server.
         */
        protected Workspace get(WorkspaceConnectionInfo connInfo) {

            if (connInfo == null) {
                throw new IllegalArgumentException("connInfo");
            }

            Workspace workspace = null;

            LicenseChecker.checkLicense();

            WorkspaceConnectionInfo info = null;
            // A local workspace given without a password is re-read from its server string through
            // WorkspaceConnectionInfo.parse, and the cache key then comes from the parsed info,
            // not from the info passed in.
            if (isLocalWorkspace(connInfo) && connInfo.password == null) {
                info = WorkspaceConnectionInfo.parse(connInfo.server);
            } else {
                info = connInfo;
            }

            // A non-zero code after the license check means the call returns null without opening
            // anything.
            if (LicenseChecker.getCode() != 0) {
                return workspace;
            }

            // 已知包含SDB数据源的连接信息直接拒绝
            if (unsupportedConnectionInfos.contains(info)) {
                String message = resourceManager
                        .getMessage("WorkspaceContainer.datasource.notSupportSDB",
                                info.server);
                throw new InvalidWorkspaceException(message);
            }

            Map<Object, Workspace> map = this.openedWorkspaces;
            // Same decimal-hashCode key that put(connInfo, ...) writes.
            workspace = map.get(String.valueOf(info.hashCode()));
            if (workspace != null) {
                return workspace;
            }

            // 构造组件层的连接信息
            com.torrerio.data.WorkspaceConnectionInfo connectionInfo = createUGOConnInfo();
            // Only non-null fields are copied, so fields left null keep the defaults of the newly
            // created component-level info.
            if (info.database != null) {
                connectionInfo.setDatabase(info.database);
            }
            if (info.driver != null) {
                connectionInfo.setDriver(info.driver);
            }
            if (info.name != null) {
                connectionInfo.setName(info.name);
            }
            if (info.password != null) {
                connectionInfo.setPassword(info.password);
            }
            connectionInfo.setType(parseWorkspaceType(info.type));
            if (info.username != null) {
                connectionInfo.setUser(info.username);
            }
            // The test is case-insensitive. A server such as "maps/city.sxwu" contains ".s" and is
            // resolved through Tool.getApplicationPath; other values are copied unchanged.
            if (info.server != null && info.server.toLowerCase().contains(".s")) {
                connectionInfo
                        .setServer(Tool.getApplicationPath(info.server));
            } else {
                connectionInfo.setServer(info.server);
            }

            // 如果Server信息为空，则返回
            if (StringUtils.isEmpty(connectionInfo.getServer())) {
                logger.error("open workspace( {} ) failed. details: {}",
                        WorkspaceContainer.maskConnectionInfo(info).toString(),
                        "connectionInfo.getServer() is empty.");
                return workspace;
            }

            // The listener proxy is registered on the new workspace before open, so it receives
            // the opened event.
            workspace = createWorkspace();

            RuntimeException exception = null;
            boolean ret = false;
            StringBuilder message = new StringBuilder();
            // ObjectsRuntimeException and NullPointerException from open are kept and reported
            // like a false result. Any other exception propagates from this method.
            try {
                ret = workspace.open(connectionInfo);
            } catch (ObjectsRuntimeException e) {
                exception = e;
            } catch (NullPointerException e1) {
                exception = e1;
            }

            if (ret) {
                datasourceDisconnectedListenerContainer
                        .addListenerToAllDatasourceOfWorkspace(workspace);
                Datasources datasources = workspace.getDatasources();
                if (datasources != null) {
                    int count = datasources.getCount();
                    if (count == 0) {
                        logger.info(resourceManager.getMessage(
                                "WorkspaceContainer.getDatasourceCount.zero",
                                workspace.getCaption()));
                    }
                    for (int j = 0; j < count; j++) {
                        Datasource item = datasources.get(j);

                        String tipMessage = resourceManager.getMessage("WorkspaceContainer.datasource.connectFailure");
                        // Each disconnected datasource adds its alias followed by the localized
                        // failure text to the status message.
                        if (!item.isConnected()) {
                            message.append(item.getAlias() + tipMessage);
                        }
                        // The engine is compared by enum name, ignoring case. Once an SDBPLUS
                        // datasource is found, the info is remembered, the workspace is disposed
                        // and the exception ends the call before the workspace is cached.
                        if (item.getEngineType().name().equalsIgnoreCase("SDBPLUS")) {
                            unsupportedConnectionInfos.add(info);
                            workspace.dispose();
                            throw new InvalidWorkspaceException(
                                    resourceManager.getMessage(
                                            "WorkspaceContainer.datasource.notSupportSDB",
                                            info.server));
                        }
                    }
                }

                // 工作空间成功打开后才放入已打开的集合
                map.put(String.valueOf(info.hashCode()), workspace);
            } else {
                // On failure the status message holds only the workspace failure text.
                message.append(resourceManager
                        .getMessage("WorkspaceContainer.workspace.connectFailure"));
                try {
                    workspace.dispose();
                } finally {
                    logger.error("open workspace( {} ) failed. details: {}",
                            WorkspaceContainer.maskConnectionInfo(info)
                                    .toString(), exception);
                    if (exception != null) {
                        logger.debug("open workspace exception.", exception);
                    }
                    // Set in the finally block, so the method returns null on this path even if
                    // dispose throws.
                    workspace = null;
                }
            }

            logger.debug(
                    "open workspace {} message:{}",
                    WorkspaceContainer.maskConnectionInfo(info).toString(),
                    message.toString());
            WorkspaceOpenInfo openinfo = new WorkspaceOpenInfo(
                    message.toString());
            // Keyed by the component-level server, which may be the resolved application path, not
            // the string passed in.
            workspaceOpenInfos.put(connectionInfo.getServer(), openinfo);
            return workspace;
        }

        protected Map<String, WorkspaceOpenInfo> getWorkspaceStatus() {
            return workspaceOpenInfos;
        }

        /**
         * Every workspace made here gets a proxy registered for closing, closed and opened events,
         * and recorded for later closing-listener calls.
         */
        protected Workspace createWorkspace() {
            Workspace workspace = workspaceFactory.create();
            DefaultWorkspaceListenerProxy listenerProxy = new DefaultWorkspaceListenerProxy();
            workspace.addClosedListener(listenerProxy);
            workspace.addClosingListener(listenerProxy);
            workspace.addOpenedListener(listenerProxy);
            this.workspaceListenerProxies.put(workspace, listenerProxy);
            return workspace;
        }

        protected com.torrerio.data.WorkspaceConnectionInfo createUGOConnInfo() {
            return connectionInfoFactory.create();
        }

        protected List<ObjectReferencePair<Workspace, Object>> getWPPList() {
            return this.wppList;
        }

        /**
         * Package-visible; replaces the list that all pair lookups read through getWPPList.
         */
        void setWppList(List<ObjectReferencePair<Workspace, Object>> list) {
            this.wppList = list;
        }

        /**
         * Wraps each entry's dispose in a Callable and passes them all to FinallyCallUtil.call in
         * one call. Does nothing for a null or empty list.
         */
        private void disposeEntries(List<DisposeWorkspaceEntry> entries) {
            if (entries == null || entries.isEmpty()) {
                return;
            }

            @SuppressWarnings("unchecked")
            Callable<Void>[] calls = new Callable[entries.size()];
            for (int i = 0; i < entries.size(); ++i) {
                final DisposeWorkspaceEntry entry = entries.get(i);
                calls[i] = new Callable<Void>() {
                    @Override
                    public Void call() {
                        entry.dispose();
                        return null;
                    }
                };
            }

            FinallyCallUtil.call(calls);
        }

        /**
         * Stops provider update control, then detaches every cached workspace's proxy and
         * disconnect listeners and clears the cache. The workspaces themselves are not disposed
         * here; they are returned as entries for the caller to dispose after unlocking. A null
         * list is replaced by a new one.
         */
        private List<DisposeWorkspaceEntry> disposeWorkspaces(
                List<DisposeWorkspaceEntry> entries) {
            logger.debug("start disposing WorkspaceContainer (innerContainer)");
            if (entries == null) {
                entries = new LinkedList<DisposeWorkspaceEntry>();
            }
            final List<DisposeWorkspaceEntry> list = entries;
            FinallyCallUtil.call(new Callable<Void>() {
                @Override
                public Void call() {
                    providerUpdateControl.dispose();
                    return null;
                }
            }, new Callable<Void>() {
                @Override
                public Void call() {
                    Iterator<Map.Entry<Object, Workspace>> iterator = openedWorkspaces
                            .entrySet().iterator();
                    while (iterator.hasNext()) {
                        Map.Entry<Object, Workspace> item = iterator.next();
                        Workspace workspace = item.getValue();
                        WorkspaceListenerProxy listenerProxy = removeListenerProxy(workspace);
                        datasourceDisconnectedListenerContainer
                                .removeListenerFromAllDatasourceOfWorkspace(workspace);
                        list.add(new DisposeWorkspaceEntry(workspace,
                                listenerProxy));
                    }
                    // Cleared after the iteration so that every workspace has been turned into an
                    // entry first.
                    openedWorkspaces.clear();
                    return null;
                }
            }, new Callable<Void>() {
                @Override
                public Void call() {
                    logger.debug("dispose WorkspaceContainer finished");
                    return null;
                }
            });

            // Set after FinallyCallUtil.call returns, so a failing step leaves the flag unchanged.
            disposed = true;
            return list;
        }

        private boolean isLocalWorkspace(WorkspaceConnectionInfo connInfo) {
            // 假定本地工作空间一定有”.“符号，但UDB工作空间可能并没有该符号
            // 获取地址有两种方式，一种是编码的字符串，一种是直接填写的地址
            boolean isLocal = false;
            if (connInfo.server != null && connInfo.server.indexOf('.') != -1) {
                String serverPath = Tool
                        .getApplicationPath(connInfo.server);
                File phsicalFile = new File(serverPath);
                if (phsicalFile.exists()) {
                    isLocal = true;
                } else {
                    File encodedFile = Tool.getEncodedFile(connInfo.server);
                    if (encodedFile != null && encodedFile.exists()) {
                        isLocal = true;
                    } else {
                        isLocal = false;
                    }
                }
            }
            return isLocal;
        }

        /**
         * The first reference to a workspace creates its pair.
         */
        private void addReference(Workspace workspace, Object provider) {
            ObjectReferencePair<Workspace, Object> pair = this
                    .findReferencePair(workspace);
            if (pair == null) {
                pair = new ObjectReferencePair<Workspace, Object>(workspace);
                getWPPList().add(pair);
            }

            pair.add(provider);
        }

        /**
         * 从已打开工作空间中根据工作空间对象查找对应的Pair
         */
        @SuppressWarnings("unchecked")
        private ObjectReferencePair<Workspace, Object> findReferencePair(Workspace workspace) {
            List<ObjectReferencePair<Workspace, Object>> wppList = getWPPList();
            ObjectReferencePair<Workspace, Object> aim = null;
            for (int i = -1; ++i < wppList.size() && aim == null;) {
                ObjectReferencePair<Workspace, Object> pair = wppList.get(i);
                if (pair.obj == workspace) {
                    aim = pair;
                }
            }
            return aim;
        }

        private WorkspaceType parseWorkspaceType(String type) {
            return (WorkspaceType) WorkspaceType.parse(WorkspaceType.class, type);
        }

        /**
         * Compares the cached values with equals through a linear scan.
         */
        private boolean containsWorkspace(Workspace workspace) {
            for (Map.Entry<Object, Workspace> entry : openedWorkspaces.entrySet()) {
                if (entry.getValue().equals(workspace)) {
                    return true;
                }
            }
            return false;
        }

        /**
         * Detaches the proxy and removes the first cache entry whose value equals the workspace,
         * then stops scanning. The returned entry is disposed by the caller after unlocking.
         */
        private DisposeWorkspaceEntry removeWorkspaceEntry(Workspace workspace) {
            WorkspaceListenerProxy listenerProxy = removeListenerProxy(workspace);
            Iterator<Map.Entry<Object, Workspace>> iterator = openedWorkspaces
                    .entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<Object, Workspace> entry = iterator.next();
                Workspace ws = entry.getValue();
                if (ws.equals(workspace)) {
                    iterator.remove();
                    break;
                }
            }

            return new DisposeWorkspaceEntry(workspace, listenerProxy);
        }

        /**
         * Identity comparison, as in findReferencePair; returns -1 when absent.
         */
        private int indexOfReferencePair(Workspace workspace) {
            int index = -1;
            for (int i = -1; ++i < getWPPList().size() && index == -1;) {
                ObjectReferencePair<Workspace, Object> reference = getWPPList()
                        .get(i);
                if (reference.obj == workspace) {
                    index = i;
                }
            }
            return index;
        }
    }

    private static class NullWorkspaceListenerProxy implements
            WorkspaceListenerProxy {

        final static NullWorkspaceListenerProxy instance = new NullWorkspaceListenerProxy();

        @Override
        public void workspaceClosing(WorkspaceClosingEvent args) {
        }

        @Override
        public void workspaceClosed(WorkspaceClosedEvent args) {
        }

        @Override
        public void workspaceOpened(WorkspaceOpenedEvent args) {
        }

        @Override
        public boolean addListener(WorkspaceClosingListener listener) {
            throw new IllegalArgumentException();
        }

        @Override
        public void removeListener(WorkspaceClosingListener listener) {
        }

        @Override
        public void removeAllListener() {
        }
    }

    /**
     * Fans closing events out to registered listeners and tracks whether a close is in progress,
     * so addListener can report it.
     */
    private static class DefaultWorkspaceListenerProxy implements
            WorkspaceListenerProxy {

        private WorkspaceClosingListener closingDelegate = SimpleEventHelper
                .createDelegate(WorkspaceClosingListener.class);

        /**
         * Written under the lock so addListener's registration and its read of the flag are atomic
         * with respect to changes of the flag.
         */
        private volatile boolean closing = false;
        private final Object lock = new Object();

        /**
         * The flag is set under the lock, but the listeners are notified outside it, so a listener
         * that calls addListener does not block on this monitor.
         */
        @SuppressWarnings("unchecked")
        public void workspaceClosing(WorkspaceClosingEvent args) {
            synchronized (lock) {
                closing = true;
            }
            closingDelegate
                    .workspaceClosing(args);
        }

        /**
         * The listener is added in every case; the result is false only while a close is in
         * progress.
         */
        public boolean addListener(WorkspaceClosingListener listener) {
            synchronized (lock) {
                SimpleEventHelper.addListener(closingDelegate, listener);
                return !closing;
            }
        }

        public void removeListener(WorkspaceClosingListener listener) {
            SimpleEventHelper.removeListener(closingDelegate, listener);
        }

        public void removeAllListener() {
            SimpleEventHelper.removeAllListener(closingDelegate);
        }

        /**
         * Opening and closing both end the closing phase, so later additions report true.
         */
        @Override
        public void workspaceOpened(WorkspaceOpenedEvent args) {
            synchronized (lock) {
                closing = false;
            }
        }

        @Override
        public void workspaceClosed(WorkspaceClosedEvent args) {
            synchronized (lock) {
                closing = false;
            }
        }
    }

    /**
     * One object that receives the workspace's opened, closing and closed events and also manages
     * the closing listeners added through the container.
     */
    private interface WorkspaceListenerProxy extends WorkspaceClosedListener,
            WorkspaceClosingListener, WorkspaceOpenedListener {

        public boolean addListener(WorkspaceClosingListener listener);

        public void removeListener(WorkspaceClosingListener listener);

        public void removeAllListener();
    }

    /**
     * 用于锁释放后，将workspace和listener dispose
     */
    private static class DisposeWorkspaceEntry {
        private final Workspace workspace;
        private final WorkspaceListenerProxy listenerProxy;

        public DisposeWorkspaceEntry(Workspace workspace,
                WorkspaceListenerProxy listenerProxy) {
            this.workspace = workspace;
            this.listenerProxy = listenerProxy;
        }

        /**
         * Disposes the workspace and clears the proxy's listeners, passing both steps to
         * FinallyCallUtil.call together.
         */
        public void dispose() {
            FinallyCallUtil.call(new Callable<Void>() {
                @Override
                public Void call() {
                    workspace.dispose();
                    return null;
                }
            }, new Callable<Void>() {
                @Override
                public Void call() {
                    listenerProxy.removeAllListener();
                    return null;
                }
            });
        }
    }

    /**
     * 用于创建Workspace的工厂对象。
     */
    abstract static class WorkspaceFactory {

        abstract Workspace create();
    }

    /**
     * 用于创建WorkspaceConnectionInfo的工厂对象。
     */
    abstract static class WorkspaceConnectionInfoFactory {

        abstract com.torrerio.data.WorkspaceConnectionInfo create();
    }

    /**
     * Default factory that creates a new Workspace on each call.
     */
    private static class DefaultWorkspaceFactory extends WorkspaceFactory {

        @Override
        Workspace create() {
            return new Workspace();
        }
    }

    /**
     * Default factory that creates a new component-level connection info on each call.
     */
    private static class DefaultWorkspaceConnectionInfoFactory extends
            WorkspaceConnectionInfoFactory {

        @Override
        com.torrerio.data.WorkspaceConnectionInfo create() {
            return new com.torrerio.data.WorkspaceConnectionInfo();
        }
    }

    /**
     * Also used by InnerContainer for its own resource manager.
     */
    public static final String BUNDLE_NAME = "com.torrerio.services.providers.util.WorkspaceContainer";

    /**
     * Built during class initialisation before the static block below runs, so the block can
     * register it.
     */
    private static InnerContainer innerContainer = new InnerContainer();
    private static boolean disposed = false;

    /**
     * Null until the static block assigns them, which happens after innerContainer has been
     * created.
     */
    private static ResourceManager resourceManager = null;
    private static LocLogger logger = null;

    static {
        // In express mode the container is neither registered for dataset edits nor given a
        // shutdown hook.
        if (!ServerLicenseChecker.isExpress()) {
            EventUtils.registerEventListener(DatasetEditedListener.class,
                    innerContainer);
            Runtime.getRuntime().addShutdownHook(
                    new Thread("WorkspaceContainer Destroy Hook") {
                        // start runs on the thread that launches the hook during JVM shutdown, so
                        // the dataset-edit registration is dropped before run disposes the
                        // container.
                        @Override
                        public synchronized void start() {
                            EventUtils.removeListener(
                                    DatasetEditedListener.class, innerContainer);
                            super.start();
                        }

                        @Override
                        public void run() {
                            // Reads the static field when the hook runs, so it disposes whichever
                            // container is current at that time.
                            if (innerContainer != null) {
                                innerContainer.dispose();
                            }
                        }
                    });
        }

        resourceManager = new ResourceManager(BUNDLE_NAME);
        logger = LogUtil.getLocLogger(WorkspaceContainer.class, resourceManager);
    }

    /**
     * The interval is given in seconds. For example, 30 sets the observer interval to 30000 and
     * the listener interval to 30. Listeners already scheduled keep their old period.
     */
    public static void setCheckDatasourceConnectionInterval(int interval) {
        synchronized (InnerContainer.class) {
            // Recreates the container only when the static field was set to null.
            if (innerContainer == null) {
                innerContainer = new InnerContainer();
            }

            DatabaseWorkspaceObserver.checkDatasourceConnectionInterval = interval * 1000;
            DefaultDatasourceDisconnectListener.checkInterval = interval;
        }
    }

    /**
     * Builds a new WorkspaceConnectionInfo from the given one and assigns the masked password to
     * it, leaving the argument's password field untouched here.
     */
    private static WorkspaceConnectionInfo maskConnectionInfo(
            WorkspaceConnectionInfo connectionInfo) {
        WorkspaceConnectionInfo result = new WorkspaceConnectionInfo(connectionInfo);
        String password = connectionInfo.password;
        result.password = maskPassword(password);
        return result;
    }

    /**
     * Returns one asterisk per character, so "abc" becomes "***"; null stays null and an empty
     * string stays empty.
     */
    private static String maskPassword(String password) {
        if (password != null) {
            StringBuilder strBuilder = new StringBuilder();
            for (int i = 0; i < password.length(); i++) {
                strBuilder.append("*");
            }
            return strBuilder.toString();
        }
        return null;
    }
}
