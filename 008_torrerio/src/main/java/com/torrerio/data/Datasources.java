/*
 * Keeps the Java-side list of datasources open in one workspace and keeps it in step with a native
 * datasource list reached through DatasourcesNative. Open, create and add ask the native side
 * first and append a Datasource wrapper only when it succeeds. Close and alias changes fire a
 * cancelable "before" event, then the native call, then an "after" event. Lookups by alias get a
 * native index and use it directly on the Java list, so the Java list order must match the native
 * order. clearHandle nulls the workspace and list, and after that every guarded method throws
 * IllegalStateException.
 */
package com.torrerio.data;

import java.util.ArrayList;
import java.util.Vector;

import javax.management.RuntimeErrorException;

/**
 * <p>
 * 数据源集合对象，用于打开、创建、关闭和管理工作空间中的数据源。
 * </p>
 */
public class Datasources {
    /**
     * Always null; its only use is as the first argument of the RuntimeErrorException thrown by
     * open.
     */
    private static final Error Error = null;
    /**
     * The owning workspace; its handle is passed to every native call, and a null value or a zero
     * handle makes the guarded methods throw.
     */
    private Workspace m_workspace;
    /**
     * Wrappers held in the same order as the native datasource list. close(int) passes one index
     * both to jni_Close and to ArrayList.remove, so the two lists must stay aligned. This field is
     * null only after clearHandle.
     */
    private ArrayList m_datasources;

    /**
     * These listener vectors stay null until the matching add method first runs, and each fire
     * method skips dispatch while its vector is null.
     */
    private transient Vector m_aliasModifiedListeners;
    private transient Vector m_closingListeners;
    private transient Vector m_closedListeners;
    private transient Vector m_openedListeners;
    private transient Vector m_createdListeners;
    private transient Vector m_aliasModifyingListeners;

    /**
     * Static, so every Datasources instance in the process shares this one monitor. It is taken by
     * open, create, close(int), closeAll and add. closeAll calls close(int) while holding it,
     * which works because Java monitors are reentrant.
     */
    private static Integer m_lock = new Integer(0);

    /**
     * <p>
     * 默认构造函数，构造一个空的 Datasources 实例，该函数一般不需要调用。
     * </p>
     */
    protected Datasources() {
        // Leaves the workspace and list null, so every guarded method on such an instance throws
        // IllegalStateException.
        super();
    }

    /**
     * 构造Datasources
     * 
     * @param workspace
     *            工作空间
     */
    Datasources(Workspace workspace) {
        super();
        // Starts empty; reset is what fills it from the native side.
        this.m_datasources = new ArrayList();
        m_workspace = workspace;
    }

    /**
     * <p>
     * 获取集合中数据源的个数。
     * </p>
     * 
     * @return int 集合中数据源的个数。
     */
    public int getCount() {
        // The same three-part disposed check opens most methods. clearHandle sets the list and
        // workspace to null, so any call made after it fails here.
        if (m_workspace == null || m_workspace.getHandle() == 0 || m_datasources == null) {
            String message = InternalResource.loadString("", "Global_OwnerHasBeenDisposed", "data_resources");
            throw new IllegalStateException(message);
        }
        return this.m_datasources.size();
    }

    /**
     * <p>
     * 获取集合中索引为 index 的数据源对象。
     * </p>
     * 
     * <p>
     * 数据源集合可以用来获取数据源，但一般不对其进行编辑。一般通过数据源对象对数据源进行编辑。
     * </p>
     * 
     * @param index
     *            要获取的数据源对象在集合中的索引值。
     * @return 以指定索引值所在的位置的数据源对象。
     */
    public Datasource get(int index) {
        if (m_workspace == null || m_workspace.getHandle() == 0 || m_datasources == null) {
            String message = InternalResource.loadString("", "Global_OwnerHasBeenDisposed", "data_resources");
            throw new IllegalStateException(message);
        }
        // Indices run from 0 to getCount() - 1. ArrayList.get throws IndexOutOfBoundsException
        // outside that range.
        return (Datasource) this.m_datasources.get(index);
    }

    /**
     * <p>
     * 获取集合中别名为 alias 的数据源对象。
     * </p>
     * 
     * <p>
     * 数据源集合可以用来获取数据源，但一般不对其进行编辑。一般通过数据源对象对数据源进行编辑。
     * </p>
     * 
     * @param alias
     *            数据源别名
     * @return 获取指定别名的数据源对象，不存在时返回 null。
     */
    public Datasource get(String alias) {
        if (m_workspace == null || m_workspace.getHandle() == 0 || m_datasources == null) {
            String message = InternalResource.loadString("", "Global_OwnerHasBeenDisposed", "data_resources");
            throw new IllegalStateException(message);
        }
        Datasource datasource = null;
        // indexOf returns -1 for a null, blank or unknown alias, and that gives null here. Any
        // other value is a native index used directly on the Java list.
        int index = indexOf(alias);
        if (index != -1) {
            datasource = (Datasource) this.m_datasources.get(index);
        }
        return datasource;
    }

    /**
     * <p>
     * 打开一个指定的数据源，并将其添加到当前数据源集合中。
     * </p>
     * 
     * <p>
     * 如果集合中已存在相同别名的数据源，则抛出异常。
     * </p>
     * 
     * @param connectionInfo
     *            指定的数据源连接信息。
     * @return 打开的数据源的引用。
     */
    public Datasource open(DatasourceConnectionInfo connectionInfo) {
        // 先判断工作空间是否已被释放
        if (m_workspace == null || m_workspace.getHandle() == 0 || m_datasources == null) {
            String message = InternalResource.loadString("", "Global_OwnerHasBeenDisposed", "data_resources");
            throw new IllegalStateException(message);
        }

        // A zero handle means the connection info has no native object behind it; this is reported
        // as IllegalStateException, not as an argument error.
        if (connectionInfo == null || connectionInfo.getHandle() == 0) {
            String message = InternalResource.loadString("open()", "Datasources_ConnectionInfoIsInvalid", "data_resources");
            throw new IllegalStateException(message);
        }
        // Aliases must be unique. The check runs outside the lock, using the native index lookup.
        if (this.contains(connectionInfo.getAlias())) {
            String message = InternalResource.loadString("connectionInfo", "Datasources_AliasIsAlreadyExsit", "data_resources");
            throw new IllegalArgumentException(message);
        }
        synchronized (m_lock) {
            String[] error = new String[1];
            long nativeHandle = DatasourcesNative.jni_Open(this.m_workspace.getHandle(), connectionInfo.getHandle(), error);

            Datasource datasource = null;
            // A zero native handle means the open failed.
            if (nativeHandle == 0) {
                // The message comes from Toolkit.getLastError(). Nothing is added to the list and
                // no opened event fires.
                throw new RuntimeErrorException(Error, Toolkit.getLastError());
            } else {
                // 将打开的数据源添加到List中
                datasource = new Datasource(nativeHandle, m_workspace);
                // The wrapper is appended before fireOpened, so opened listeners already find it
                // through get and getCount.
                this.m_datasources.add(datasource);
                fireOpened(new DatasourceOpenedEvent(this, datasource));
            }
            InternalHandleDisposable.makeSureNativeObjectLive(connectionInfo);
            return datasource;
        }
    }

    /**
     * <p>
     * 通过数据源连接信息创建一个数据源，并将其添加到当前数据源集合中。
     * </p>
     * 
     * <p>
     * 引擎类型为 MEMORY 时，以内存 UDB 数据源的方式创建。
     * </p>
     * 
     * @param connectionInfo
     *            指定的数据源连接信息。
     * @return 新建的空白数据源对象，创建失败时返回 null。
     */
    public Datasource create(DatasourceConnectionInfo connectionInfo) {
        // 先判断工作空间是否已被释放
        if (m_workspace == null || m_workspace.getHandle() == 0 || m_datasources == null) {
            String message = InternalResource.loadString("", "Global_OwnerHasBeenDisposed", "data_resources");
            throw new IllegalStateException(message);
        }

        if (connectionInfo == null || connectionInfo.getHandle() == 0) {
            String message = InternalResource.loadString("create()", "Datasources_ConnectionInfoIsInvalid", "data_resources");
            throw new IllegalStateException(message);
        }
        if (this.contains(connectionInfo.getAlias())) {
            String message = InternalResource.loadString("connectionInfo", "Datasources_AliasIsAlreadyExsit", "data_resources");
            throw new IllegalArgumentException(message);
        }
        synchronized (m_lock) {
            // Changes the caller's object in place: a MEMORY info leaves this method as a UDB
            // engine with server ":memory:", and the native create sees those values.
            if (connectionInfo.getEngineType() == EngineType.MEMORY) {
                connectionInfo.setServer(":memory:");
                connectionInfo.setEngineType(EngineType.UDB);
            }
            long datasourceHandle = DatasourcesNative.jni_Create(m_workspace.getHandle(), connectionInfo.getHandle());

            Datasource datasource = null;
            // Unlike open, a failed native create does not throw; it returns null and fires no
            // created event.
            if (datasourceHandle != 0) {
                datasource = new Datasource(datasourceHandle, m_workspace);
                this.m_datasources.add(datasource);
                this.fireCreated(new DatasourceCreatedEvent(this, datasource));
            }
            InternalHandleDisposable.makeSureNativeObjectLive(connectionInfo);
            return datasource;
        }
    }

    /**
     * <p>
     * 关闭指定索引的数据源，并将其在当前数据源集合中删除。
     * </p>
     * 
     * @param index
     *            关闭的数据源在集合中的位置。
     * @return 如果关闭成功，则返回 true，否则返回 false。
     */
    public boolean close(int index) {
        if (m_workspace == null || m_workspace.getHandle() == 0 || m_datasources == null) {
            String message = InternalResource.loadString("", "Global_OwnerHasBeenDisposed", "data_resources");
            throw new IllegalStateException(message);
        }
        synchronized (m_lock) {
            boolean isClose = false;
            // An index out of range throws here, before any event fires.
            Datasource datasource = this.get(index);

            // 提取成局部变量, 在fireClosed的时侯要用
            String datasourceName = datasource.getAlias();

            // Starts with cancel set to false. fireClosing runs every listener, so the cancel
            // value left after the last listener decides the outcome.
            DatasourceClosingEvent closingEvent = new DatasourceClosingEvent(this, datasource, false);
            this.fireClosing(closingEvent);
            if (!closingEvent.getCancel()) {
                // 先调用JNI
                isClose = DatasourcesNative.jni_Close(this.m_workspace.getHandle(), index);
                // 调用成功，再判断
                // 然后删除集合中的引用
                if (isClose != false) {
                    // The handle is cleared before the entry is removed and before fireClosed, so
                    // closed listeners get a wrapper with no native object. That is why the alias
                    // was read beforehand and the index is sent in the event.
                    datasource.clearHandle();
                    this.m_datasources.remove(index);
                    this.fireClosed(new DatasourceClosedEvent(this, datasource, datasourceName, index));
                }
            }
            return isClose;
        }
    }

    /**
     * <p>
     * 关闭指定的数据源，并将其在当前数据源集合中删除。 如果关闭成功，则返回 Boolean 值为 true。
     * </p>
     * 
     * @param alias
     *            要操作的数据源的别名
     * @return 如果关闭成功，则返回 true，否则返回 false。
     */
    public boolean close(String alias) {
        if (m_workspace == null || m_workspace.getHandle() == 0 || m_datasources == null) {
            String message = InternalResource.loadString("", "Global_OwnerHasBeenDisposed", "data_resources");
            throw new IllegalStateException(message);
        }
        // A blank alias is rejected with an exception here, while indexOf would just return -1.
        if (alias == null || alias.trim().length() == 0) {
            String message = InternalResource.loadString("alias", "Global_StringIsNullOrEmpty", "data_resources");
            throw new IllegalArgumentException(message);
        }
        boolean isClose = false;
        // An unknown alias returns false, and no closing or closed event fires.
        int index = this.indexOf(alias);
        if (index != -1) {
            Datasource datasource = this.get(index);
            DatasourceClosingEvent closingEvent = new DatasourceClosingEvent(this, datasource, false);
            this.fireClosing(closingEvent);
            if (!closingEvent.getCancel()) {
                // 先调用JNI
                isClose = DatasourcesNative.jni_Close(this.m_workspace.getHandle(), index);
                // 调用成功，再判断
                // 然后删除集合中的引用
                if (isClose != false) {
                    datasource.clearHandle();
                    this.m_datasources.remove(index);
                    this.fireClosed(new DatasourceClosedEvent(this, datasource, alias, index));
                }
            }
        }
        return isClose;
    }

    /**
     * <p>
     * 关闭当前集合中的所有数据源。
     * </p>
     * 
     */
    public void closeAll() {
        if (m_workspace == null || m_workspace.getHandle() == 0 || m_datasources == null) {
            String message = InternalResource.loadString("", "Global_OwnerHasBeenDisposed", "data_resources");
            throw new IllegalStateException(message);
        }
        synchronized (m_lock) {
            // 从后往前关闭，关闭后前面数据源的索引不受影响
            for (int i = this.m_datasources.size() - 1; i >= 0; i--) {
                this.close(i);
            }
        }
    }

    /**
     * <p>
     * 判断当前数据源集合中是否包含 alias 所对应的数据源。
     * </p>
     * 
     * @param alias
     *            需要判断的数据源的别名
     * @return 如果返回的 Boolean 值为 true，则包含别名为 alias 的数据源，否则返回 false。
     */
    public boolean contains(String alias) {
        if (m_workspace == null || m_workspace.getHandle() == 0 || m_datasources == null) {
            String message = InternalResource.loadString("", "Global_OwnerHasBeenDisposed", "data_resources");
            throw new IllegalStateException(message);
        }
        // A null or blank alias is never contained, because indexOf returns -1 without calling the
        // native side.
        return this.indexOf(alias) != -1;
    }

    /**
     * <p>
     * 获取别名为 alias 的数据源的索引值。
     * </p>
     * 
     * @param alias
     *            数据源的别名
     * @return 如果当前集合中存在别名为 alias 的数据源，则返回它的索引值，否则返回-1。
     */
    public int indexOf(String alias) {
        if (m_workspace == null || m_workspace.getHandle() == 0 || m_datasources == null) {
            String message = InternalResource.loadString("", "Global_OwnerHasBeenDisposed", "data_resources");
            throw new IllegalStateException(message);
        }

        int index = -1;
        // 如果传入的是空，这里不作抛出异常的处理
        if (alias != null && alias.trim().length() != 0) {
            index = DatasourcesNative.jni_IndexOf(this.m_workspace.getHandle(), alias);
        }
        return index;
    }

    /**
     * <p>
     * 修改数据源的别名。
     * </p>
     * 
     * <p>
     * 新的数据源别名在当前工作空间中必须是唯一的，如果已存在相同的数据源别名，
     * 则抛出 <tt>java.lang.IllegalArgumentException</tt>。
     * </p>
     * 
     * @param oldAlias
     *            已存在的数据源别名
     * @param newAlias
     *            新的数据源别名
     * @return 如果修改成功，则返回 true，否则返回 false。
     */
    public boolean modifyAlias(String oldAlias, String newAlias) {
        if (m_workspace == null || m_workspace.getHandle() == 0 || m_datasources == null) {
            String message = InternalResource.loadString("", "Global_OwnerHasBeenDisposed", "data_resources");
            throw new IllegalStateException(message);
        }
        if (oldAlias == null || oldAlias.trim().length() == 0) {
            String message = InternalResource.loadString("oldAlias", "Global_StringIsNullOrEmpty", "data_resources");
            throw new IllegalArgumentException(message);
        }

        if (newAlias == null || newAlias.trim().length() == 0) {
            String message = InternalResource.loadString("name", "Global_StringIsNullOrEmpty", "data_resources");
            throw new IllegalArgumentException(message);
        }

        // The checks run in a fixed order: both aliases non-blank, the old alias present, the new
        // alias free. Only after that is the datasource looked up, so get(oldAlias) cannot return
        // null here.
        if (!this.contains(oldAlias)) {
            String message = InternalResource.loadString("oldAlias", "Datasources_AliasIsNotExsit", "data_resources");
            throw new IllegalArgumentException(message);
        }
        // 新的名称已经存在
        if (this.contains(newAlias)) {
            String message = InternalResource.loadString("newAlias", "Datasources_AliasIsAlreadyExsit", "data_resources");
            throw new IllegalArgumentException(message);
        }
        Datasource datasource = this.get(oldAlias);
        // 触发修改前的事件
        DatasourceAliasModifyingEvent modifyingEvent = new DatasourceAliasModifyingEvent(this, datasource, false);
        this.fireAliasModifying(modifyingEvent);
        // A veto returns false before the native rename, and no modified event fires.
        if (modifyingEvent.getCancel()) {
            return false;
        }
        // The rename happens only on the native side. The same wrapper keeps its list position,
        // and later alias lookups go through jni_IndexOf.
        boolean isModifyAlias = DatasourcesNative.jni_SetAlias(this.m_workspace.getHandle(), oldAlias, newAlias);

        if (isModifyAlias) {
            // 触发修改后的事件
            this.fireAliasModified(new DatasourceAliasModifiedEvent(this, datasource));
        }
        return isModifyAlias;
    }

    Workspace getWorkspace() {
        if (m_workspace == null || m_workspace.getHandle() == 0 || m_datasources == null) {
            String message = InternalResource.loadString("", "Global_OwnerHasBeenDisposed", "data_resources");
            throw new IllegalStateException(message);
        }
        return this.m_workspace;
    }

    /**
     * When the list is non-null, clears each child's handle and then empties the list. When the
     * list is already null it does nothing, so calling clearHandle twice is harmless.
     */
    void clearChildHandle() {
        if (this.m_datasources != null) {
            int count = this.getCount();
            for (int i = 0; i < count; i++) {
                Datasource datasource = this.get(i);
                datasource.clearHandle();
            }
            this.m_datasources.clear();
        }
    }

    /**
     * The children must be cleared first, because clearChildHandle uses getCount, which needs the
     * workspace and list that the next two lines set to null.
     */
    void clearHandle() {
        this.clearChildHandle();
        this.m_datasources = null;
        this.m_workspace = null;
    }

    void reset() {
        if (m_workspace == null || m_workspace.getHandle() == 0 || m_datasources == null) {
            String message = InternalResource.loadString("", "Global_OwnerHasBeenDisposed", "data_resources");
            throw new IllegalStateException(message);
        }
        // Drops the current wrappers without clearing their handles or firing events, then
        // rebuilds one wrapper per native handle in native order. This restores the index
        // alignment.
        this.m_datasources.clear();
        int count = DatasourcesNative.jni_GetCount(this.m_workspace.getHandle());
        // A native count of zero leaves the list empty and skips the handle query.
        if (count > 0) {
            long[] nativeHandles = new long[count];
            DatasourcesNative.jni_GetDatasources(this.m_workspace.getHandle(), nativeHandles);
            for (int i = 0; i < count; i++) {
                // 将数据源的句柄还原为对象
                Datasource datasource = new Datasource(nativeHandles[i], m_workspace);
                // 将其添加到数据源集合中。
                this.m_datasources.add(datasource);
            }
        }
    }

    /**
     * Positions are matched by index only. For example, with two wrappers and a native count of
     * three, indices 0 and 1 get their datasets refreshed and a new wrapper is appended for
     * nativeHandles[2]. Java entries past the native count stay as they are.
     */
    void refresh() {
        int tempcount = this.getCount();
        int count = DatasourcesNative.jni_GetCount(this.m_workspace.getHandle());
        long[] nativeHandles = new long[count];
        DatasourcesNative.jni_GetDatasources(this.m_workspace.getHandle(), nativeHandles);

        for (int i = 0; i < count; i++) {
            if (i < tempcount) {
                // 刷新已有数据源中的数据集
                this.get(i).getDatasets().refresh();
            } else {
                // 添加新的数据源到集合中
                Datasource datasource = new Datasource(nativeHandles[i], m_workspace);
                this.m_datasources.add(datasource);
            }
        }
    }

    // 数据源关闭前事件
    public synchronized void addClosingListener(DatasourceClosingListener l) {
        if (m_closingListeners == null) {
            m_closingListeners = new Vector();
        }

        // Vector.contains compares with equals, so registering an equal listener again does
        // nothing.
        if (!m_closingListeners.contains(l)) {
            // New listeners go to the front and fireClosing walks from the back, so listeners are
            // called in the order they were added. For example, adding A then B stores [B, A] and
            // calls A first.
            m_closingListeners.insertElementAt(l, 0);
        }
    }

    public synchronized void removeClosingListener(DatasourceClosingListener l) {
        if (m_closingListeners != null && m_closingListeners.contains(l)) {
            m_closingListeners.remove(l);
        }
    }

    /**
     * The size is read once before the loop. Each fire method below dispatches in this same
     * reverse-index way.
     */
    protected void fireClosing(DatasourceClosingEvent evt) {
        if (this.m_closingListeners != null) {
            Vector listeners = this.m_closingListeners;
            int count = listeners.size();
            for (int i = count - 1; i >= 0; --i) {
                ((DatasourceClosingListener) listeners.elementAt(i)).datasourceClosing(evt);
            }
        }
    }

    // 数据源关闭后事件
    public synchronized void addClosedListener(DatasourceClosedListener l) {
        if (m_closedListeners == null) {
            m_closedListeners = new Vector();
        }

        if (!m_closedListeners.contains(l)) {
            m_closedListeners.insertElementAt(l, 0);
        }
    }

    public synchronized void removeClosedListener(DatasourceClosedListener l) {
        if (m_closedListeners != null && m_closedListeners.contains(l)) {
            m_closedListeners.remove(l);
        }
    }

    /**
     * Called only after a successful native close, once the entry has already been removed.
     */
    protected void fireClosed(DatasourceClosedEvent evt) {
        if (this.m_closedListeners != null) {
            Vector listeners = this.m_closedListeners;
            int count = listeners.size();
            for (int i = count - 1; i >= 0; --i) {
                ((DatasourceClosedListener) listeners.elementAt(i)).datasourceClosed(evt);
            }
        }
    }

    public synchronized void addAliasModifiedListener(DatasourceAliasModifiedListener l) {
        if (m_aliasModifiedListeners == null) {
            m_aliasModifiedListeners = new Vector();
        }

        if (!m_aliasModifiedListeners.contains(l)) {
            m_aliasModifiedListeners.insertElementAt(l, 0);
        }
    }

    public synchronized void removeAliasModifiedListener(DatasourceAliasModifiedListener l) {
        if (m_aliasModifiedListeners != null && m_aliasModifiedListeners.contains(l)) {
            m_aliasModifiedListeners.remove(l);
        }
    }

    /**
     * Called only after jni_SetAlias reports success.
     */
    protected void fireAliasModified(DatasourceAliasModifiedEvent evt) {
        if (this.m_aliasModifiedListeners != null) {
            Vector listeners = this.m_aliasModifiedListeners;
            int count = listeners.size();
            for (int i = count - 1; i >= 0; --i) {
                ((DatasourceAliasModifiedListener) listeners.elementAt(i)).datasourceAliasModified(evt);
            }
        }
    }

    public synchronized void addOpenedListener(DatasourceOpenedListener l) {
        if (m_openedListeners == null) {
            m_openedListeners = new Vector();
        }

        if (!m_openedListeners.contains(l)) {
            m_openedListeners.insertElementAt(l, 0);
        }
    }

    public synchronized void removeOpenedListener(DatasourceOpenedListener l) {
        if (m_openedListeners != null && m_openedListeners.contains(l)) {
            m_openedListeners.remove(l);
        }
    }

    /**
     * Called only from open, once the new wrapper is in the list.
     */
    protected void fireOpened(DatasourceOpenedEvent evt) {
        if (this.m_openedListeners != null) {
            Vector listeners = this.m_openedListeners;
            int count = listeners.size();
            for (int i = count - 1; i >= 0; --i) {
                ((DatasourceOpenedListener) listeners.elementAt(i)).datasourceOpened(evt);
            }
        }
    }

    public synchronized void addCreatedListener(DatasourceCreatedListener l) {
        if (m_createdListeners == null) {
            m_createdListeners = new Vector();
        }

        if (!m_createdListeners.contains(l)) {
            m_createdListeners.insertElementAt(l, 0);
        }
    }

    public synchronized void removeCreatedListener(DatasourceCreatedListener l) {
        if (m_createdListeners != null && m_createdListeners.contains(l)) {
            m_createdListeners.remove(l);
        }
    }

    /**
     * Called only when jni_Create returned a nonzero handle.
     */
    protected void fireCreated(DatasourceCreatedEvent evt) {
        if (this.m_createdListeners != null) {
            Vector listeners = this.m_createdListeners;
            int count = listeners.size();
            for (int i = count - 1; i >= 0; --i) {
                ((DatasourceCreatedListener) listeners.elementAt(i)).datasourceCreated(evt);
            }
        }
    }

    public synchronized void addAliasModifyingListener(DatasourceAliasModifyingListener l) {
        if (m_aliasModifyingListeners == null) {
            m_aliasModifyingListeners = new Vector();
        }

        if (!m_aliasModifyingListeners.contains(l)) {
            m_aliasModifyingListeners.insertElementAt(l, 0);
        }
    }

    public synchronized void removeAliasModifyingListener(DatasourceAliasModifyingListener l) {
        if (m_aliasModifyingListeners != null && m_aliasModifyingListeners.contains(l)) {
            m_aliasModifyingListeners.remove(l);
        }
    }

    /**
     * Listeners may set cancel on the event, and modifyAlias reads it only after every listener
     * has run.
     */
    protected void fireAliasModifying(DatasourceAliasModifyingEvent evt) {
        if (this.m_aliasModifyingListeners != null) {
            Vector listeners = this.m_aliasModifyingListeners;
            int count = listeners.size();
            for (int i = count - 1; i >= 0; --i) {
                ((DatasourceAliasModifyingListener) listeners.elementAt(i)).datasourceAliasModifying(evt);
            }
        }
    }

    /**
     * <p>
     * 将一个已打开的数据源添加到当前数据源集合中。
     * </p>
     * 
     * @param datasource
     *            已打开的数据源，其别名不能与集合中的数据源重复。
     * @return 添加成功返回 true。
     */
    public boolean add(Datasource datasource) {
        if (m_workspace == null || m_workspace.getHandle() == 0 || m_datasources == null) {
            String message = InternalResource.loadString("", "Global_OwnerHasBeenDisposed", "data_resources");
            throw new IllegalStateException(message);
        }
        // A null alias gives false from contains, so only a duplicate of an existing non-blank
        // alias is rejected.
        if (this.contains(datasource.getAlias())) {
            String message = InternalResource.loadString("datasource", "Datasources_AliasIsAlreadyExsit", "data_resources");
            throw new IllegalArgumentException(message);
        }
        synchronized (m_lock) {
            // The Java list grows only when the native add succeeds. Unlike open and create, no
            // event fires.
            boolean added = DatasourcesNative.jni_Add(m_workspace.getHandle(), InternalHandle.getHandle(datasource));
            if (added) {
                this.m_datasources.add(datasource);
            }
            return added;
        }
    }
}
