/*
 * Configures and runs a native vector cache build over either a vector dataset or a recordset,
 * writing into an output folder under a cache name. Most public methods first check that the
 * native handle is nonzero and then forward a setting to VectorCacheBuilderNative using that
 * handle. The source objects, the password and the listener list are kept on the Java side.
 * Progress flows back from native code through a self event handle into steppedCallBack, which
 * hands a SteppedEvent to the registered listeners and writes the cancel flag back. After dispose
 * releases both native handles, most methods throw IllegalStateException.
 */
package com.torrerio.data.processing;

import com.torrerio.data.CompressedTextureType;
import com.torrerio.data.DatasetVector;
import com.torrerio.data.EncodeType;
import com.torrerio.data.Environment;
import com.torrerio.data.PrjCoordSysType;
import com.torrerio.data.Recordset;
import com.torrerio.data.Rectangle2D;
import com.torrerio.data.SteppedEvent;
import com.torrerio.data.SteppedListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Vector;

/**
 * Holds two native handles, the builder itself and a callback handle for progress. The public
 * constructors and both source setters leave at most one of the dataset and recordset fields set.
 */
public class VectorCacheBuilder extends InternalHandleDisposable {
    /**
     * Java-side copy of the source recordset. getRecordset returns this field rather than asking
     * native code, and the build methods only test it for null.
     */
    private Recordset m_recordset;
    /**
     * Java-side copy of the source dataset. setDynamicPrjCoordSysType reads it to compare
     * coordinate system types, and the build methods test it for null.
     */
    private DatasetVector m_dataset;

    /**
     * Native handle created from this instance and passed to the build calls so native code can
     * report progress back. It is zero once dispose has run.
     */
    private long m_selfEventHandle;

    /**
     * Raw Vector of SteppedListener objects, created lazily by the first addSteppedListener.
     * fireStepped treats null as having no listeners.
     */
    private Vector m_steppedListeners;

    /**
     * Held only in Java and handed to native code at build time. In build, a null or blank value
     * selects the path without a password.
     */
    private String m_password;

    // 静态变量
    private static String m_senderMethodName;

    /**
     * Validates every input before anything native is allocated, so a failed check leaves no
     * native object behind. A null recordset or dataset is allowed and is sent as handle 0. A
     * non-null one whose handle is already zero is rejected as disposed.
     */
    private VectorCacheBuilder(Recordset recordset, DatasetVector dataset, String outputFolder, String cacheName) {
        long recordsetHandle = 0;
        long datasetHandle = 0;

        if (recordset != null) {
            recordsetHandle = InternalHandle.getHandle(recordset);
            if (recordsetHandle == 0) {
                String errorMessage = InternalResource.loadString("recordset", "Handle_ObjectHasBeenDisposed",
                        "processing_resources");
                throw new IllegalStateException(errorMessage);
            }
        }

        if (dataset != null) {

            datasetHandle = InternalHandle.getHandle(dataset);
            if (datasetHandle == 0) {
                String errorMessage = InternalResource.loadString("dataset", "Handle_ObjectHasBeenDisposed",
                        "processing_resources");
                throw new IllegalStateException(errorMessage);
            }
        }

        // Only existence is tested, so a path to an existing regular file also passes. The message
        // is the resource text followed by the folder path.
        if (!(new File(outputFolder).exists())) {
            // 输出文件夹[%1]不存在，请确认是否存在。
            String errorMessage = InternalResource.loadString("outputFolder",
                    InternalResource.CacheBuilderSCI3DOutputFolderNotExists,
                    "processing_resources");
            errorMessage += " " + outputFolder;
            throw new IllegalStateException(errorMessage);
        }

        // Only null or zero length is rejected here, so a whitespace-only name passes, unlike
        // setCacheName, which trims first.
        if (cacheName == null || cacheName.length() == 0) {
            String arg = "name";
            // {0}值为Null或者空字符串。
            String errorMessage = InternalResource.loadString(arg, "Global_StringIsNullOrEmpty",
                    "processing_resources");
            throw new IllegalArgumentException(errorMessage);
        }

        // The native builder is created before the event handle that points back to this instance.
        // dispose deletes the builder first and the event handle after it.
        setHandle(VectorCacheBuilderNative.jni_New(recordsetHandle, datasetHandle, outputFolder, cacheName), true);
        m_selfEventHandle = VectorCacheBuilderNative.jni_NewSelfEventHandle(this);
        m_dataset = dataset;
        m_recordset = recordset;
    }

    /**
     * Creates a builder with no source, folder or name. Until setDataset or setRecordset is called
     * with a non-null value, build and buildWithoutConfigFile throw IllegalStateException.
     */
    public VectorCacheBuilder() {
        setHandle(VectorCacheBuilderNative.jni_New(), true);
        m_selfEventHandle = VectorCacheBuilderNative.jni_NewSelfEventHandle(this);
    }

    /**
     * 根据 Recordset 对象构造VectorCacheBuilder 对象
     */
    public VectorCacheBuilder(Recordset recordset, String outputFolder) {
        // The cache name defaults to the name of the recordset's dataset. Because this argument is
        // evaluated before any null check, a null recordset fails with NullPointerException rather
        // than with the disposed message.
        this(recordset, null, outputFolder, recordset.getDataset().getName());

        // Called only after the native builder has already received the recordset handle.
        InternalHandleDisposable.makeSureNativeObjectLive(recordset);
    }

    /**
     * 根据 Recordset 对象构造VectorCacheBuilder
     */
    public VectorCacheBuilder(Recordset recordset, String outputFolder, String cacheName) {
        this(recordset, null, outputFolder, cacheName);

        InternalHandleDisposable.makeSureNativeObjectLive(recordset);
    }

    /**
     * 根据 DatasetVector 对象构造VectorCacheBuilder
     */
    public VectorCacheBuilder(DatasetVector dataset, String outputFolder, String cacheName) {
        // The dataset becomes the only source, and m_recordset stays null.
        this(null, dataset, outputFolder, cacheName);
    }

    /**
     * 获取数据集记录集
     */
    public Recordset getRecordset() {
        // Returns the Java-side field, which setDataset resets to null, so after switching sources
        // this reports null even if a recordset was given at construction.
        if (getHandle() == 0) {
            String errorMessage = InternalResource.loadString("getRecordset()", "Handle_ObjectHasBeenDisposed",
                    "processing_resources");
            throw new IllegalStateException(errorMessage);
        }

        return m_recordset;
    }

    /**
     * 设置数据集记录集
     */
    public void setRecordset(Recordset value) {
        if (getHandle() == 0) {
            String errorMessage = InternalResource.loadString("setRecordset(Recordset value)",
                    "Handle_ObjectHasBeenDisposed", "processing_resources");
            throw new IllegalStateException(errorMessage);
        }

        long recordsetHandle = 0;

        // Null is allowed and clears the native source by passing handle 0. A disposed recordset
        // is rejected before any field changes.
        if (value != null) {
            recordsetHandle = InternalHandle.getHandle(value);
            if (recordsetHandle == 0) {
                String errorMessage = InternalResource.loadString("value", "Handle_ObjectHasBeenDisposed",
                        "processing_resources");
                throw new IllegalStateException(errorMessage);
            }
        }
        m_recordset = value;
        VectorCacheBuilderNative.jni_setRecordset(getHandle(), recordsetHandle);
        // The two sources exclude each other: choosing a recordset forgets the dataset on the Java
        // side, so getDataset then returns null.
        m_dataset = null;

        InternalHandleDisposable.makeSureNativeObjectLive(value);
    }

    /**
     * 获取数据集
     */
    public DatasetVector getDataset() {
        if (getHandle() == 0) {
            String errorMessage = InternalResource.loadString("getDataset()", "Handle_ObjectHasBeenDisposed",
                    "processing_resources");
            throw new IllegalStateException(errorMessage);
        }

        return m_dataset;
    }

    /**
     * 设置数据集
     */
    public void setDataset(DatasetVector value) {
        if (getHandle() == 0) {
            String errorMessage = InternalResource.loadString("setDataset(DatasetVector value)",
                    "Handle_ObjectHasBeenDisposed", "processing_resources");
            throw new IllegalStateException(errorMessage);
        }

        long datasetHandle = 0;

        // As in setRecordset, null clears the native source with handle 0, and a disposed dataset
        // fails before any state changes.
        if (value != null) {
            datasetHandle = InternalHandle.getHandle(value);
            if (datasetHandle == 0) {
                String errorMessage = InternalResource.loadString("value", "Handle_ObjectHasBeenDisposed",
                        "processing_resources");
                throw new IllegalStateException(errorMessage);
            }
        }

        m_dataset = value;
        VectorCacheBuilderNative.jni_setDataset(getHandle(), datasetHandle);
        // Clearing the recordset keeps the Java-side state to a single source, so getRecordset now
        // returns null.
        this.m_recordset = null;
    }

    /**
     * 获取字段集合
     */
    public String[] getFieldNames() {
        if (getHandle() == 0) {
            String errorMessage = InternalResource.loadString("getFieldNames()", "Handle_ObjectHasBeenDisposed",
                    "processing_resources");
            throw new IllegalStateException(errorMessage);
        }

        // Native code returns all names as one string joined by semicolons; for example
        // "NAME;AREA" becomes {"NAME", "AREA"}.
        String fieldNamesString = VectorCacheBuilderNative.jni_GetFieldNames(getHandle());
        return InternalProcessingToolkit.splitString(fieldNamesString, ";");
    }

    /**
     * 设置字段集合
     */
    public void setFieldNames(String[] value) {
        if (getHandle() == 0) {
            String errorMessage = InternalResource.loadString("setFieldNames(String[] value)",
                    "Handle_ObjectHasBeenDisposed", "processing_resources");
            throw new IllegalStateException(errorMessage);
        }

        String valueString = "";
        // A null array is forwarded as null rather than as an empty string. Otherwise the names
        // are joined with semicolons, so {"A","B"} is sent as "A;B". Because getFieldNames splits
        // on ';', names should not contain one.
        if (value != null) {
            valueString = InternalProcessingToolkit.joinString(value, ";");
            VectorCacheBuilderNative.jni_SetFieldNames(getHandle(), valueString);
        } else {
            VectorCacheBuilderNative.jni_SetFieldNames(getHandle(), null);
        }
    }

    /**
     * 获取边界范围
     */
    public Rectangle2D getBounds() {
        if (getHandle() == 0) {
            String errorMessage = InternalResource.loadString("getBounds()", "Handle_ObjectHasBeenDisposed",
                    "processing_resources");
            throw new IllegalStateException(errorMessage);
        }

        Rectangle2D result = new Rectangle2D();

        // Native code fills four doubles, which are read in the same slot order that setBounds
        // writes: left, bottom, right, top.
        double[] left = new double[4];
        VectorCacheBuilderNative.jni_GetBounds(getHandle(), left);
        result = new Rectangle2D(left[0], left[1], left[2], left[3]);

        return result;
    }

    /**
     * 设置边界范围
     */
    public void setBounds(Rectangle2D value) {
        if (getHandle() == 0) {
            String errorMessage = InternalResource.loadString("setBoudns(Rectangle2D value)",
                    "Handle_ObjectHasBeenDisposed", "processing_resources");
            throw new IllegalStateException(errorMessage);
        }

        // A null rectangle is rejected with IllegalArgumentException, while the enum setters
        // further down use IllegalStateException for a null argument.
        if (value == null) {
            String errorMessage = InternalResource.loadString("value", "Global_ArgumentNull",
                    "processing_resources");
            throw new IllegalArgumentException(errorMessage);
        }

        // Packed as left, bottom, right, top. getBounds reads the array back in this order.
        double[] valueParam = new double[4];
        valueParam[0] = value.getLeft();
        valueParam[1] = value.getBottom();
        valueParam[2] = value.getRight();
        valueParam[3] = value.getTop();

        VectorCacheBuilderNative.jni_SetBounds(getHandle(), valueParam);
    }

    /**
     * 获取缓存名称
     */
    public String getCacheName() {
        if (getHandle() == 0) {
            String errorMessage = InternalResource.loadString("getCacheName()", "Handle_ObjectHasBeenDisposed",
                    "processing_resources");
            throw new IllegalStateException(errorMessage);
        }

        return VectorCacheBuilderNative.jni_GetCacheName(getHandle());
    }

    /**
     * 设置缓存名称
     */
    public void setCacheName(String value) {
        if (getHandle() == 0) {
            String errorMessage = InternalResource.loadString("setCacheName(String value)",
                    "Handle_ObjectHasBeenDisposed", "processing_resources");
            throw new IllegalStateException(errorMessage);
        }

        // Trims before checking, so "  " is rejected here even though the constructor accepts it.
        if (value == null || value.trim().length() == 0) {
            //{0}值为Null或者空字符串。
            String errorMessage = InternalResource.loadString("setCacheName()", "Global_StringIsNullOrEmpty",
                    "processing_resources");
            throw new IllegalArgumentException(errorMessage);
        }

        VectorCacheBuilderNative.jni_SetCacheName(getHandle(), value);
    }

    /**
     * 获取缓存存放的文件夹
     */
    public String getOutputFolder() {
        if (getHandle() == 0) {
            String errorMessage = InternalResource.loadString("getOutputFolder()", "Handle_ObjectHasBeenDisposed",
                    "processing_resources");
            throw new IllegalStateException(errorMessage);
        }

        return VectorCacheBuilderNative.jni_GetOutputFolder(getHandle());
    }

    /**
     * 设置存放缓存的文件夹
     */
    public void setOutputFolder(String value) {
        if (getHandle() == 0) {
            String errorMessage = InternalResource.loadString("setOutputFolder(String value)",
                    "Handle_ObjectHasBeenDisposed", "processing_resources");
            throw new IllegalStateException(errorMessage);
        }

        // Passed straight to native code without the folder existence check the constructor
        // performs, and null is not rejected here.
        VectorCacheBuilderNative.jni_SetOutputFolder(getHandle(), value);
    }

    /**
     * 获取缓存存放的类型
     */
    public StorageType getStorageType() {
        if (getHandle() == 0) {
            String errorMessage = InternalResource.loadString("getStorageType()", "Handle_ObjectHasBeenDisposed",
                    "processing_resources");
            throw new IllegalStateException(errorMessage);
        }

        int storageType = VectorCacheBuilderNative.jni_GetStorageType(getHandle());
        // Converts the native integer code back to a StorageType through InternalProcessingEnum,
        // the reverse of the getUGCValue mapping used in setStorageType.
        return (StorageType) InternalProcessingEnum.parseUGCValue(StorageType.class, storageType);
    }

    /**
     * 设置缓存存放的类型
     */
    public void setStorageType(StorageType value) {
        if (getHandle() == 0) {
            String errorMessage = InternalResource.loadString("setStorageType(StorageType value)",
                    "Handle_ObjectHasBeenDisposed", "processing_resources");
            throw new IllegalStateException(errorMessage);
        }

        VectorCacheBuilderNative.jni_SetStorageType(getHandle(), InternalProcessingEnum.getUGCValue(value));
    }


    /**
     * 获取缓存的级别
     *
     *
     * @deprecated 该方法已经被废弃。
     */
    @Deprecated
    public int getLevel() {
        if (getHandle() == 0) {
            String errorMessage = InternalResource.loadString("getLevel()", "Handle_ObjectHasBeenDisposed",
                    "processing_resources");
            throw new IllegalStateException(errorMessage);
        }

        return VectorCacheBuilderNative.jni_GetLevel(getHandle());
    }

    /**
     * 设置缓存的级别
     *
     *
     * @deprecated 该方法已经被废弃。
     */
    @Deprecated
    public void setLevel(int value) {
        if (getHandle() == 0) {
            String errorMessage = InternalResource.loadString("setLevel(int value)",
                    "Handle_ObjectHasBeenDisposed", "processing_resources");
            throw new IllegalStateException(errorMessage);
        }

        VectorCacheBuilderNative.jni_SetLevel(getHandle(), value);
    }

    /**
     * 获取每次建立缓存数据的数量
     * @deprecated 该方法已经被废弃。
     */
    @Deprecated
    public int getUpdateSize() {
        if (getHandle() == 0) {
            String errorMessage = InternalResource.loadString("getUpdateSize()",
                    "Handle_ObjectHasBeenDisposed", "processing_resources");
            throw new IllegalStateException(errorMessage);
        }

        return VectorCacheBuilderNative.jni_GetUpdateSize(getHandle());
    }

    /**
     * 设置每次建立缓存数据的数量
     * @deprecated 该方法已经被废弃。
     */
    @Deprecated
    public void setUpdateSize(int value) {
        if (getHandle() == 0) {
            String errorMessage = InternalResource.loadString("setUpdateSize(int value)",
                    "Handle_ObjectHasBeenDisposed", "processing_resources");
            throw new IllegalStateException(errorMessage);
        }

        VectorCacheBuilderNative.jni_SetUpdateSize(getHandle(), value);
    }

    /**
     * Returns the stored value as given, without reading anything from native code.
     */
    public String getPassword() {
        if (getHandle() == 0) {
            String errorMessage = InternalResource.loadString("getPassword()",
                    "Handle_ObjectHasBeenDisposed", "processing_resources");
            throw new IllegalStateException(errorMessage);
        }

        return m_password;
    }

    /**
     * Only stores the value, and null or blank is accepted. Nothing reaches native code until
     * build or buildWithoutConfigFile runs.
     */
    public void setPassword(String value) {
        if (getHandle() == 0) {
            String errorMessage = InternalResource.loadString("setPassword(int value)",
                    "Handle_ObjectHasBeenDisposed", "processing_resources");
            throw new IllegalStateException(errorMessage);
        }

        m_password = value;
    }

    /**
     * 执行构建
     */
    public boolean build() {
        if (getHandle() == 0) {
            String errorMessage = InternalResource.loadString("build(String password)",
                    "Handle_ObjectHasBeenDisposed", "processing_resources");
            throw new IllegalStateException(errorMessage);
        }

        // A source is required. The test uses the Java-side fields, so a builder made with the
        // no-argument constructor fails here until a non-null source is set.
        if (m_dataset == null && m_recordset == null) {
            // 数据集或记录集为null
            String errorMessage = InternalResource.loadString("build()", "Global_ArgumentNull",
                    "processing_resources");
            throw new IllegalStateException(errorMessage);
        }

        boolean result = false;
        // A password that is only whitespace also takes the plain path. Otherwise the stored text,
        // untrimmed, goes to jni_BuildWithPassword. Both calls pass the event handle so listeners
        // receive progress during the build.
        if (m_password == null || m_password.trim().length() == 0) {
            // 密码为 null 或者 空字符串时， 走无密码逻辑
            result = VectorCacheBuilderNative.jni_Build(getHandle(), m_selfEventHandle);
        } else {
            result = VectorCacheBuilderNative.jni_BuildWithPassword(getHandle(), m_selfEventHandle, m_password);
        }

        return result;
    }

    /**
     * 执行不输出 cfg 配置文件的构建
     */
    public boolean buildWithoutConfigFile() {
        if (getHandle() == 0) {
            String errorMessage = InternalResource.loadString("build(String password)",
                    "Handle_ObjectHasBeenDisposed", "processing_resources");
            throw new IllegalStateException(errorMessage);
        }

        if (m_dataset == null && m_recordset == null) {
            // 数据集或记录集为null
            String errorMessage = InternalResource.loadString("build()", "Global_ArgumentNull",
                    "processing_resources");
            throw new IllegalStateException(errorMessage);
        }

        // Unlike build, the stored password is forwarded as it is, including null or blank.
        // Progress still flows through the event handle.
        boolean result = VectorCacheBuilderNative.jni_BuildWithoutConfigFile(getHandle(), m_selfEventHandle, m_password);

        return result;

    }

    /**
     * 构建纹理
     */
    @Deprecated
    public boolean buildTexture(String texPath, int level) {
        if (getHandle() == 0) {
            String errorMessage = InternalResource.loadString("buildTexture(String texPath, int level)",
                    "Handle_ObjectHasBeenDisposed", "processing_resources");
            throw new IllegalStateException(errorMessage);
        }

        if (m_dataset == null && m_recordset == null) {
            String errorMessage = InternalResource.loadString("buildTexture(String texPath, int level)",
                    "Global_ArgumentNull", "processing_resources");
            throw new IllegalStateException(errorMessage);
        }

        boolean result = false;

        // No event handle is passed, so this call fires no stepped events.
        result = VectorCacheBuilderNative.jni_BuildTexture(getHandle(), texPath, level);

        return result;

    }

    /**
     * 计算文件名
     */
    @Deprecated
    public String[] computeFileName() {
        if (getHandle() == 0) {
            String errorMessage = InternalResource.loadString("computeFileName()",
                    "Handle_ObjectHasBeenDisposed", "processing_resources");
            throw new IllegalStateException(errorMessage);
        }

        // Uses the same semicolon-separated format as getFieldNames.
        String fileNameString = VectorCacheBuilderNative.jni_ComputeFileName(getHandle());
        return InternalProcessingToolkit.splitString(fileNameString, ";");
    }

    /**
     * 计算级别
     */
    @Deprecated
    public boolean computeLevel() {
        if (getHandle() == 0) {
            String errorMessage = InternalResource.loadString("computeLevel()",
                    "Handle_ObjectHasBeenDisposed", "processing_resources");
            throw new IllegalStateException(errorMessage);
        }

        return VectorCacheBuilderNative.jni_ComputeLevel(getHandle());
    }

    /**
     * 保存到文件
     */
    public boolean toConfigFile(String path) {
        if (getHandle() == 0) {
            String errorMessage = InternalResource.loadString("toFile(String path)",
                    "Handle_ObjectHasBeenDisposed", "processing_resources");
            throw new IllegalStateException(errorMessage);
        }

        // Returns the native call's success flag. No Java-side state, such as the source fields or
        // the password, is read or changed.
        return VectorCacheBuilderNative.jni_ToFile(getHandle(), path);
    }

    /**
     * 从文件中加载
     */
    public boolean fromConfigFile(String path) {
        if (getHandle() == 0) {
            String errorMessage = InternalResource.loadString("fromFile(String path)",
                    "Handle_ObjectHasBeenDisposed", "processing_resources");
            throw new IllegalStateException(errorMessage);
        }

        // Loads into the native builder only. m_dataset, m_recordset and m_password are not
        // updated, so the Java getters keep their previous values.
        return VectorCacheBuilderNative.jni_FromFile(getHandle(), path);
    }

    /**
     * 释放资源。像数组、Vector这类的托管对象交由GC处理，本方法只适于释放像文件句柄、窗口句柄等这类非托管资源
     */
    public void dispose() {
        // Throws UnsupportedOperationException before touching any handle when the object is not
        // disposable.
        if (!getIsDisposable()) {
            String errorMessage = InternalResource.loadString("dispose()", "Handle_UndisposableObject",
                    "processing_resources");
            throw new UnsupportedOperationException(errorMessage);
        }

        // The nonzero test makes a second dispose a no-op. The native builder is deleted, its
        // handle cleared, and then the event handle released.
        if (getHandle() != 0) {
            VectorCacheBuilderNative.jni_Delete(getHandle());
            clearHandle();
            clearSelfEventHandle();
        }
    }

    private void clearSelfEventHandle() {
        // The zero test and reset let this release the event handle at most once.
        if (m_selfEventHandle != 0) {
            VectorCacheBuilderNative.jni_DeleteSelfEventHandle(m_selfEventHandle);
            m_selfEventHandle = 0;
        }
    }

    /**
     * Turns one progress report into a SteppedEvent for the sender's listeners. The cancel
     * argument is a native handle to a boolean: its value seeds the event, and after all listeners
     * have run, the event's final cancel flag is written back so native code sees a listener's
     * request to stop. A null sender is ignored, and the flag is left untouched.
     */
    static void steppedCallBack(VectorCacheBuilder sender, int percent, long remainTime, String title, String message, long cancel) {
        if (sender != null) {
            VectorCacheBuilder cacheBuilder = sender;
            // This static field is shared by all instances and is always set to "build", so every
            // event names build as its method, including events raised during
            // buildWithoutConfigFile.
            m_senderMethodName = "build";
            boolean valueBoolean = InternalToolkitProcessing.getHandleBooleanValue(cancel);

            SteppedEvent steppedEvent = new SteppedEvent(cacheBuilder, percent, remainTime, title, message,
                    m_senderMethodName, valueBoolean);

            cacheBuilder.fireStepped(steppedEvent);

            InternalToolkitProcessing.setHandleBooleanValue(cancel, steppedEvent.getCancel());

        }

    }

    /**
     * Iterates over a shallow copy of the list, so listeners added or removed during dispatch do
     * not change the current round. Listeners run in registration order.
     */
    protected void fireStepped(SteppedEvent e) {
        if (m_steppedListeners != null) {
            Vector targets = (Vector) m_steppedListeners.clone();
            int count = targets.size();
            for (int i = 0; i < count; i++) {
                ((SteppedListener) targets.elementAt(i)).stepped(e);
            }
        }

    }

    /**
     * 注册处理过程中的进程回调接口对象
     */
    public synchronized void addSteppedListener(SteppedListener listener) {
        // Creates the list on first registration. A listener already present is not added again,
        // so each one is notified once per event.
        if (m_steppedListeners == null) {
            m_steppedListeners = new Vector();
        }
        if (!m_steppedListeners.contains(listener)) {
            m_steppedListeners.addElement(listener);
        }
    }

    /**
     * 注销处理过程中的进程回调接口对象
     */
    public synchronized void removeSteppedListener(SteppedListener listener) {
        // Removing a listener that was never registered, or calling before any registration, does
        // nothing.
        if (m_steppedListeners != null && m_steppedListeners.contains(listener)) {
            m_steppedListeners.removeElement(listener);
        }

    }

    /**
     * 获取压缩类型。
     */
    public EncodeType getEncodeType() {
        if (getHandle() == 0) {
            String errorMessage = InternalResource.loadString("getEncodeType()",
                    "Handle_ObjectHasBeenDisposed", "processing_resources");
            throw new IllegalStateException(errorMessage);
        }

        int returnValueUGC = VectorCacheBuilderNative.jni_GetEncodeType(getHandle());
        // Maps the native code back through InternalEnum; setEncodeType sends value() codes in the
        // other direction.
        return (EncodeType) (Object) InternalEnum.parseUGCValue(EncodeType.class, returnValueUGC);
    }

    /**
     * 设置压缩类型。
     */
    public void setEncodeType(EncodeType encodeType) {
        // The null test runs before the disposed test, so a null argument reports the null message
        // even on a disposed builder.
        if (encodeType == null) {
            //压缩类型不可为Null。
            String errorMessage = InternalResource.loadString("EncodeType", "CacheBuilder_CompressTypeShouldNotBeNull",
                    "processing_resources");
            throw new IllegalStateException(errorMessage);
        }

        if (getHandle() == 0) {
            String errorMessage = InternalResource.loadString("setEncodeType()",
                    "Handle_ObjectHasBeenDisposed", "processing_resources");
            throw new IllegalStateException(errorMessage);
        }

        VectorCacheBuilderNative.jni_SetEncodeType(getHandle(), encodeType.value());
    }

    /**
     * 获取纹理压缩类型。
     */
    public CompressedTextureType getCompressedTextureType() {
        if (getHandle() == 0) {
            String errorMessage = InternalResource.loadString("getCompressedTextureType()",
                    "Handle_ObjectHasBeenDisposed", "processing_resources");
            throw new IllegalStateException(errorMessage);
        }

        int value = VectorCacheBuilderNative.jni_GetCompressedTextureType(getHandle());
        return (CompressedTextureType) (Object) InternalEnum.parseUGCValue(CompressedTextureType.class, value);
    }

    /**
     * 设置纹理压缩类型。
     */
    public void setCompressedTextureType(CompressedTextureType value) {
        // Same ordering as setEncodeType: the null argument is reported before the disposed state.
        if (value == null) {
            //CompressedTextureType不可为Null。
            String errorMessage = InternalResource.loadString("CompressedTextureType", "CacheBuilder_CompressTypeShouldNotBeNull",
                    "processing_resources");
            throw new IllegalStateException(errorMessage);
        }

        if (getHandle() == 0) {
            String errorMessage = InternalResource.loadString("setCompressedTextureType()",
                    "Handle_ObjectHasBeenDisposed", "processing_resources");
            throw new IllegalStateException(errorMessage);
        }

        VectorCacheBuilderNative.jni_SetCompressedTextureType(getHandle(), value.value());
    }

    /**
     * 获取矢量缓存切片类型
     */
    public VectorCacheTileType getVectorCacheTileType() {
        if (getHandle() == 0) {
            String errorMessage = InternalResource.loadString("getVectorCacheTileType()",
                    "Handle_ObjectHasBeenDisposed", "processing_resources");
            throw new IllegalStateException(errorMessage);
        }

        int value = VectorCacheBuilderNative.jni_GetVectorCacheTileType(getHandle());
        return (VectorCacheTileType) InternalEnum.parseUGCValue(VectorCacheTileType.class, value);
    }

    /**
     * 设置矢量缓存切片类型
     */
    public void setVectorCacheTileType(VectorCacheTileType eTileType) {
        // Null is rejected with the same resource key the compression setters use.
        if (eTileType == null) {
            //VectorCacheTileType不可为Null。
            String errorMessage = InternalResource.loadString("VectorCacheTileType", "CacheBuilder_CompressTypeShouldNotBeNull",
                    "processing_resources");
            throw new IllegalStateException(errorMessage);
        }

        if (getHandle() == 0) {
            String errorMessage = InternalResource.loadString("setVectorCacheTileType()",
                    "Handle_ObjectHasBeenDisposed", "processing_resources");
            throw new IllegalStateException(errorMessage);
        }

        VectorCacheBuilderNative.jni_SetVectorCacheTileType(getHandle(), eTileType.value());
    }

    /**
     * 设置切图的比例尺
     */
    public void setOutputScale(double scale) {
        if (getHandle() == 0) {
            String errorMessage = InternalResource.loadString("setScale(double)",
                    "Handle_ObjectHasBeenDisposed", "processing_resources");
            throw new IllegalStateException(errorMessage);
        }

        // 入参设定区间必须在(0, 1）
        if (scale < Environment.getMaxEqualZeroPrecision() || scale > 1 - Environment.getMaxEqualZeroPrecision()) {
            // Reached when the scale is below the zero precision or above one minus it, so only
            // values strictly inside that margin of the open range reach native code.
            String errorMessage = InternalResource.loadString("setScale(double)", "ScaleRangeInvalid",
                    "processing_resources");
            throw new IllegalStateException(errorMessage);
        }

        VectorCacheBuilderNative.jni_SetScale(getHandle(), scale);
    }

    /**
     * 获取切图的比例尺。
     */
    public double getOutputScale() {
        if (getHandle() == 0) {
            String errorMessage = InternalResource.loadString("getScale(double)",
                    "Handle_ObjectHasBeenDisposed", "processing_resources");
            throw new IllegalStateException(errorMessage);
        }

        return VectorCacheBuilderNative.jni_GetScale(getHandle());
    }

    public PrjCoordSysType getDynamicPrjCoordSysType() {
        if (getHandle() == 0) {
            String errorMessage = InternalResource.loadString("getDynamicPrjCoordSysType()",
                    "Handle_ObjectHasBeenDisposed", "processing_resources");
            throw new IllegalStateException(errorMessage);
        }

        PrjCoordSysType result;

        // The native split type is a code: 0 is reported as earth longitude/latitude, and any
        // other value, such as 1 or 2, is reported as PCS_NON_EARTH.
        int valueType = VectorCacheBuilderNative.jni_GetVectorSplitType(getHandle());

        if (valueType == 0) {
            result = PrjCoordSysType.PCS_EARTH_LONGITUDE_LATITUDE;
        } else {
            result = PrjCoordSysType.PCS_NON_EARTH;
        }

        return result;
    }

    public void setDynamicPrjCoordSysType(PrjCoordSysType prjType) {
        if (getHandle() == 0) {
            String errorMessage = InternalResource.loadString("setDynamicPrjCoordSysType()",
                    "Handle_ObjectHasBeenDisposed", "processing_resources");
            throw new IllegalStateException(errorMessage);
        }

        PrjCoordSysType srcItemType;
        // Only the two crossed combinations are refused: a longitude/latitude source asking for
        // non-earth, and a non-earth source asking for longitude/latitude. With no source set, or
        // with a source of any other projection type, any value is accepted.
        if (m_dataset != null || m_recordset != null) {
            if (m_dataset != null) {
                srcItemType = m_dataset.getPrjCoordSys().getType();
            } else {
                srcItemType = m_recordset.getDataset().getPrjCoordSys().getType();
            }

            if (srcItemType == PrjCoordSysType.PCS_EARTH_LONGITUDE_LATITUDE && prjType == PrjCoordSysType.PCS_NON_EARTH) {
                String errorMessage = InternalResource.loadString("setDynamicPrjCoordSysType()", "Global_ArgumentTypeInvalid",
                        "processing_resources");
                throw new IllegalStateException(errorMessage);
            }

            if (srcItemType == PrjCoordSysType.PCS_NON_EARTH && prjType == PrjCoordSysType.PCS_EARTH_LONGITUDE_LATITUDE) {
                String errorMessage = InternalResource.loadString("setDynamicPrjCoordSysType()", "Global_ArgumentTypeInvalid",
                        "processing_resources");
                throw new IllegalStateException(errorMessage);
            }

        }

        int valueType;
        // Only PCS_EARTH_LONGITUDE_LATITUDE maps to 0. Every other type, including null, is sent
        // as 1, which matches how getDynamicPrjCoordSysType decodes the value.
        if (prjType == PrjCoordSysType.PCS_EARTH_LONGITUDE_LATITUDE) {
            valueType = 0;
        } else {
            valueType = 1;
        }

        VectorCacheBuilderNative.jni_SetVectorSplitType(getHandle(), valueType);
    }


    /**
     * 判断某切片是否存在于配置文件中
     */
    public Boolean isTileExistsInConfigFile(double scale, int row, int col) {
        if (getHandle() == 0) {
            String errorMessage = InternalResource.loadString("IsTileExistsInConfigFile(double, row, col)",
                    "Handle_ObjectHasBeenDisposed", "processing_resources");
            throw new IllegalStateException(errorMessage);
        }

        // The native boolean is boxed to Boolean. The tile is addressed by scale, row and column.
        return VectorCacheBuilderNative.jni_IsTileExistsInConfigFile(getHandle(), scale, row, col);
    }

    /**
     * 将切片的基本信息加入到配置文件中
     */
    public Boolean addTileInfoToConfigFile(double scale, int row, int col) {
        if (getHandle() == 0) {
            String errorMessage = InternalResource.loadString("addTileInfoToConfigFile(double, row, col)",
                    "Handle_ObjectHasBeenDisposed", "processing_resources");
            throw new IllegalStateException(errorMessage);
        }

        // Returns the native success flag for adding the tile identified by scale, row and column.
        return VectorCacheBuilderNative.jni_AddTileInfoToConfigFile(getHandle(), scale, row, col);
    }

    /**
     * 获取绘制空间范围内某一比例尺大小的瓦片数组
     */
    public Tile[] getTiles(Rectangle2D tileBounds, double scale, VectorCacheTileType eTileType) {
        if (getHandle() == 0) {
            String errorMessage = InternalResource.loadString("getTiles(tileBounds, scale, eTileType)",
                    "Handle_ObjectHasBeenDisposed", "processing_resources");
            throw new IllegalStateException(errorMessage);
        }

        Tile[] result = null;

        // Bounds are passed as left, top, right, bottom, an order different from the left, bottom,
        // right, top array used by setBounds. tileBounds and eTileType must be non-null because
        // both are dereferenced here.
        long TilesHandle = VectorCacheBuilderNative.jni_GetTiles(getHandle(), tileBounds.getLeft(), tileBounds.getTop(),
                tileBounds.getRight(), tileBounds.getBottom(), scale, eTileType.value());

        // The native handle is wrapped in Tiles, and each element is copied in index order into a
        // plain array sized by getCount().
        Tiles tiles = new Tiles(TilesHandle);

        result = new Tile[tiles.getCount()];
        for (int i = 0; i < tiles.getCount(); i++) {
            result[i] = tiles.get(i);
        }
        return result;
    }

    /**
     * 获取切片宽度
     */
    public double getTileWidth() {
        if (getHandle() == 0) {
            String errorMessage = InternalResource.loadString("getTileWidth", "Handle_ObjectHasBeenDisposed", "processing_resources");
            throw new IllegalStateException(errorMessage);
        }
        return VectorCacheBuilderNative.jni_GetTileWidth(getHandle()); 
    }

    /**
     * 设置切片宽度
     */
    public void setTileWidth(double tileWidthValue) {
        if (getHandle() == 0) {
            String errorMessage = InternalResource.loadString("setTileWidth", "Handle_ObjectHasBeenDisposed", "processing_resources");
            throw new IllegalStateException(errorMessage);
        }
        // Forwarded without any range check on the width.
        VectorCacheBuilderNative.jni_SetTileWidth(getHandle(), tileWidthValue); 
    }

    /**
     * 获取配置文件数据流
     */
    public ArrayList<byte[]> getConfigStream(ConfigType configType) {
        if (getHandle() == 0) {
            String errorMessage = InternalResource.loadString("getConfigStream", "Handle_ObjectHasBeenDisposed", "processing_resources");
            throw new IllegalStateException(errorMessage);
        }

        // The combined type is never sent to native code. Instead, two requests are made, and the
        // list holds the configuration stream first and the index stream second.
        if (configType == com.torrerio.data.processing.ConfigType.CONFIG_AND_INDEX_FILE) {
            ArrayList<byte[]> arrayList = new ArrayList<byte[]>();
            byte[] ds = VectorCacheBuilderNative.jni_GetConfigStream(getHandle(),ConfigType.CONFIGUE_FILE.value());
            byte[] dl = VectorCacheBuilderNative.jni_GetConfigStream(getHandle(), ConfigType.INDEX_DATA_FILE.value());
            arrayList.add(ds);
            arrayList.add(dl);
            return arrayList;
        }else{
            ArrayList<byte[]> arrayList = new ArrayList<byte[]>();
            // Any other type is forwarded as its own code and yields a one-element list.
            byte[] ds = VectorCacheBuilderNative.jni_GetConfigStream(getHandle(), configType.value());
            arrayList.add(ds);
            return arrayList;
        }
    }
}
