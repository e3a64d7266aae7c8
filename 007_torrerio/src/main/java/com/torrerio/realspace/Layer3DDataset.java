/*
 * Wraps a native three-dimensional scene layer bound to a dataset, forwarding nearly every
 * property read and write to Layer3DNative through the handle inherited from Layer3D. Apart from
 * listener registration, each public method first checks that this handle is non-zero and throws
 * IllegalStateException otherwise, so nothing but listener calls may be made once the handle is
 * gone. Theme, display filter and additional setting are fetched lazily and cached in fields;
 * clearHandle releases those wrappers, the dataset reference and the self-event handle together.
 * Conversions hand the self-event handle to native code, whose progress reports arrive through the
 * static steppedCallBack and fan out to listeners added with addSteppedListener.
 */
package com.torrerio.realspace;

import com.torrerio.data.Dataset;
import com.torrerio.data.DatasetType;
import com.torrerio.data.Datasource;
import com.torrerio.data.QueryParameter;
import com.torrerio.data.SteppedEvent;
import com.torrerio.data.SteppedListener;

import java.util.Vector;

/**
 * @Class 数据集三维图层 类，继承自Layer3D类。 数据集三维图层为一个数据集创建的图层，可以将数据集和图层关联起来。
 *
 */
public class Layer3DDataset extends Layer3D {

    /**
     * Set once by the constructor and returned by getDataset. The conversions use it as a fallback
     * when no datasource is given. clearHandle sets it to null.
     */
    private Dataset m_dataset;
    /**
     * Cached theme wrapper, built on the first getTheme call that gets a non-zero native handle.
     * If native code reports no theme it stays null, and each later getTheme asks native code
     * again.
     */
    private Theme3D m_theme3D;
    /**
     * Cached display filter wrapper, built lazily by getDisplayFilter. setDisplayFilter reads it
     * back through getDisplayFilter, so it is created there too if still null.
     */
    private QueryParameter m_queryParameter;
    /**
     * Setting object picked by dataset type on the first getAdditionalSetting call.
     * setAdditionalSetting resets this same object instead of replacing it. It is cleared and
     * nulled in clearHandle.
     */
    private Layer3DSetting m_layer3DSetting;

    /**
     * Native handle created from this object in the constructor and passed to both conversion
     * calls. It stays non-zero until clearSelfEventHandle deletes it and stores zero.
     */
    private long m_selfEventHandle;
    /**
     * Raw Vector of SteppedListener objects, created on the first addSteppedListener call. While
     * it is null, fireStepped does nothing.
     */
    private Vector m_steppedListeners; // 导出进度事件

    /**
     * Static, so every instance shares one value; steppedCallBack overwrites it with the same
     * constant before building each event.
     */
    private static String m_senderMethodName; // 消息发送者名字

    //
    // 创建Layer3DDataset实例
    // @param handle
    // @param dataset
    // @param owner
    //
    Layer3DDataset(long handle, Dataset dataset, Layer3Ds owner) {
        // The base constructor stores the native handle and owner first, so getHandle is valid
        // before the self-event handle is created below.
        super(handle, owner);
        m_dataset = dataset;

        // Hands this object to native code, which is how native progress reports can later pass
        // this instance back as the sender of steppedCallBack.
        m_selfEventHandle = Layer3DNative.jni_NewSelfEventHandle(this);
    }

    //
    // 获取图层对应的数据集。
    // @return 图层所对应的数据集。
    //
    public Dataset getDataset() {
        
    	// A zero handle means the native layer has been released; every accessor in this class
    	// starts with this same guard.
    	if (this.getHandle() == 0) {
            String message = InternalResource.loadString("getDataset()",
            		"Handle_ObjectHasBeenDisposed",
                    "realspace_resources");
            throw new IllegalStateException(message);
        }

        return m_dataset;
    }

    //
    // 将区域对象转换为数据。
    // @param datasource 数据源。
    // @param value 传给底层转换的字符串参数。
    // @return 是否转换成功。
    //
    @Deprecated
    public boolean convertStyledRegionsToDataset(Datasource datasource, String value) {
        // Stays false only until one of the two native calls below assigns it; both branches
        // overwrite it.
        boolean bResult = false;
       
        if (this.getHandle() == 0) {
            String message = InternalResource.loadString("convertStyledRegionsToDataset()",
            		"Handle_ObjectHasBeenDisposed",
                    "realspace_resources");
            throw new IllegalStateException(message);
        }

        // The layer's own dataset must still be set, because when no datasource is passed its
        // datasource is the one refreshed after the conversion.
        if (this.m_dataset == null) {
            String message = InternalResource.loadString("convertStyledRegionsToDataset()",
            		"Handle_ObjectHasBeenDisposed",
                    "realspace_resources");
            throw new IllegalStateException(message);
        }

        // A null datasource is sent to native code as handle 0; the refresh then goes to the
        // datasource that owns this layer's dataset.
        if (datasource == null) {
            // Arguments in order: layer handle, target datasource handle (0 here), scene handle
            // taken from the owning Layer3Ds, self-event handle for progress reports, and the
            // caller's string unchanged.
            bResult = Layer3DNative.jni_ConvertStyledRegionsToDataset(this.getHandle(),
                    0,
                    com.torrerio.data.InternalHandle.getHandle(this.getLayer3Ds().getScene()),
                    this.m_selfEventHandle,
                    value);

            // Runs after the native call returns whatever its result, so the datasource is
            // refreshed even when bResult is false.
            this.m_dataset.getDatasource().updateDataset();

        } else {

            // Same call as above but with the caller's datasource handle as the target.
            bResult = Layer3DNative.jni_ConvertStyledRegionsToDataset(this.getHandle(),
                    com.torrerio.data.InternalHandle.getHandle(datasource),
                    com.torrerio.data.InternalHandle.getHandle(this.getLayer3Ds().getScene()),
                    this.m_selfEventHandle,
                    value);

            // The datasource passed in, not the layer's own, is refreshed here, again without
            // checking bResult.
            datasource.updateDataset();
        }

        // True only if the native conversion reported success; progress listeners may have been
        // notified during the call either way.
        return bResult;
    }

    //
    // 将模型对象转换为矢量数据集。
    // @param datasource 数据源，为 null 时使用图层数据集所在的数据源。
    // @param datasetName 数据集名称。
    // @return 是否转换成功。
    //
    public boolean toDatasetVector(Datasource datasource, String datasetName) {
        // Stays false only until one of the two native calls below assigns it.
        boolean bResult = false;
        if (this.getHandle() == 0) {
            String message = InternalResource.loadString("convertSymbol3DsToDataset()",
            		"Handle_ObjectHasBeenDisposed",
                    "realspace_resources");
            throw new IllegalStateException(message);
        }

        // The layer's dataset is required because its datasource is refreshed when the caller
        // passes no datasource.
        if (this.m_dataset == null) {
            String message = InternalResource.loadString("convertSymbol3DsToDataset()",
            		"Handle_ObjectHasBeenDisposed",
                    "realspace_resources");
            throw new IllegalStateException(message);
        }

        // With a null datasource, handle 0 goes to native code and datasetName is forwarded
        // unchanged as the last argument; it is not checked for null or empty here.
        if (datasource == null) {
            // Same argument order as the region conversion: layer, datasource (0), scene,
            // self-event handle, name.
            bResult = Layer3DNative.jni_ConvertSymbol3DsToDataset(this.getHandle(),
                    0,
                    com.torrerio.data.InternalHandle.getHandle(this.getLayer3Ds().getScene()),
                    this.m_selfEventHandle,
                    datasetName);

            // Refreshes the datasource holding this layer's dataset, regardless of the returned
            // result.
            this.m_dataset.getDatasource().updateDataset();

        } else {

            // Explicit datasource case: its native handle becomes the conversion target.
            bResult = Layer3DNative.jni_ConvertSymbol3DsToDataset(this.getHandle(),
                    com.torrerio.data.InternalHandle.getHandle(datasource),
                    com.torrerio.data.InternalHandle.getHandle(this.getLayer3Ds().getScene()),
                    this.m_selfEventHandle,
                    datasetName);

            // The caller's datasource is refreshed after the call, whether or not it succeeded.
            datasource.updateDataset();
        }
        // Reflects only the native result; the datasource refresh above has already happened.
        return bResult;
    }

    //
    // 获取指定数据集图层的专题图。
    // @return 图层所对应的专题图。
    //
    public Theme3D getTheme() {
        if (this.getHandle() == 0) {
            String message = InternalResource.loadString("getTheme()",
            		"Handle_ObjectHasBeenDisposed",
                    "realspace_resources");
            throw new IllegalStateException(message);
        }
        // Lazy cache: native code is queried only while no wrapper exists. For example, if the
        // first call gets handle 0 the method returns null and the next call queries again.
        if (this.m_theme3D == null) {
            long theme3DHandle = Layer3DNative.jni_GetTheme(this.getHandle());
            if (theme3DHandle != 0) {
                // The wrapper is created with this layer as its owner, and the same instance is
                // returned on every later call.
                this.m_theme3D = Theme3D.createInstance(theme3DHandle, this);
            }
        }
        return this.m_theme3D;
    }

    //
    // 获取三维图层过滤设置，即字段信息。
    //
    public QueryParameter getDisplayFilter() {
        if (this.getHandle() == 0) {
            String message = InternalResource.loadString("getDisplayFilter()",
            		"Handle_ObjectHasBeenDisposed",
                    "realspace_resources");
            throw new IllegalStateException(message);
        }

        // Only the first successful lookup builds the wrapper; later calls return the cached
        // object.
        if (this.m_queryParameter == null) {

            long queryParameterHandle = Layer3DNative.jni_GetDisplayFilter(this.getHandle());
            if (queryParameterHandle != 0) {
                // A zero handle leaves the field null, so null is returned and the next call tries
                // again.
                this.m_queryParameter = InternalQueryParameter.createInstance(queryParameterHandle);
            }
        }

        return this.m_queryParameter;
    }

    //
    // 设置三维图层过滤设置，即设置字段信息。
    // :para: value01 [IN] 要过滤的字段信息。
    //
    public void setDisplayFilter(QueryParameter queryParameter) {
        if (this.getHandle() == 0) {
            String message = InternalResource.loadString("setDisplayFilter(QueryParameter value)",
            		"Handle_ObjectHasBeenDisposed",
                    "realspace_resources");
            throw new IllegalStateException(message);
        }

        // A null argument is an argument error, unlike the disposed-layer check above, which is a
        // state error.
        if (queryParameter == null) {
            String message = InternalResource.loadString("queryParameter",
            		"Global_ArgumentNull",
                    "realspace_resources");
            throw new IllegalArgumentException(message);
        }

        // An argument whose native handle is already gone is rejected before anything is copied
        // from it.
        if (com.torrerio.data.InternalHandle.getHandle(queryParameter) == 0) {
            String message = InternalResource.loadString("queryParameter",
            		"Handle_ObjectHasBeenDisposed",
                    "realspace_resources");
            throw new IllegalArgumentException(message);
        }

        // A new QueryParameter is built from the argument, and only this new object's handle goes
        // to native code, not the caller's.
        QueryParameter value = new QueryParameter(queryParameter);
        long handle = com.torrerio.data.InternalHandle.getHandle(value);
        // The native layer is updated before the cached Java wrapper is touched below.
        Layer3DNative.jni_SetDisplayFilter(this.getHandle(), handle);

        // getDisplayFilter creates the cached wrapper here if it did not exist yet; that wrapper
        // and the new value are then passed together to identicalJavaObject.
        InternalQueryParameter.identicalJavaObject(this.getDisplayFilter(), value);
        // Called last, after the argument's native handle has been read above, with the caller's
        // original argument.
        InternalHandleDisposable.makeSureNativeObjectLive(queryParameter);
    }

    //
    // 获取 Layer3D 相关联的附加信息。
    // 对于不同类型的图层对象，返回的 Layer3DSetting 及其子类对象也是不同的。
    //
    public Layer3DSetting getAdditionalSetting() {
        if (this.getHandle() == 0) {
            String message = InternalResource.loadString("getAddtionalSetting()",
            		"Handle_ObjectHasBeenDisposed",
                    "realspace_resources");
            throw new IllegalStateException(message);
        }

        // Built only once. The vector test is made first, then the type is compared with IMAGE,
        // GRID and VOLUME in turn. For example, a GRID dataset gets a Layer3DSettingGrid. Any
        // other type leaves the field null, so null is returned and the choice is retried on the
        // next call.
        if (m_layer3DSetting == null) {
            // Reads the dataset through getDataset, which repeats the handle check before the type
            // is examined.
            Dataset dataset = this.getDataset();
            if (InternalDataset.getIsVector(dataset)) {
                m_layer3DSetting = new Layer3DSettingVector(this, this.getLayer3Ds());
            } else if (dataset.getType()
                    .equals(DatasetType.IMAGE)) {
                m_layer3DSetting = new Layer3DSettingImage(this, this.getLayer3Ds());
            } else if (dataset.getType()
                    .equals(DatasetType.GRID)) {
                m_layer3DSetting = new Layer3DSettingGrid(this, this.getLayer3Ds());
            } else if (dataset.getType()
                    .equals(DatasetType.VOLUME)) {
                // Unlike the three other setting types, the volume setting is built from the layer
                // alone, without the Layer3Ds owner.
                m_layer3DSetting = new Layer3DSettingVolume(this);
            }
        } 

        return m_layer3DSetting;
    }
    
    // 设置 Layer3D 相关联的附加信息。
    // @param value 三维分析时的图层信息对象。
    //
    public void setAdditionalSetting(Layer3DSetting value) {
        if (this.getHandle() == 0) {
            String message = InternalResource.loadString("setAdditionalSetting(value)",
            		"Handle_ObjectHasBeenDisposed",
                    "realspace_resources");
            throw new IllegalStateException(message);
        }

        if (value == null) {
            String message = InternalResource.loadString("value",
            		"Global_ArgumentNull",
                    "realspace_resources");
            throw new IllegalArgumentException(message);
        }

        // This call also fills m_layer3DSetting as a side effect, which the following type
        // comparison relies on. A null result means this dataset type has no setting, so the call
        // fails with IllegalStateException.
        if (this.getAdditionalSetting() == null) {
            String message = InternalResource.loadString("setAdditionalSetting(value)",
            		"Layer3DUnSuppsorted_AdditionalSetting",
                    "realspace_resources");
            throw new IllegalStateException(message);
        }

        // The new setting must be of the same type as the layer's own. For example, an image
        // setting passed to a grid layer throws IllegalArgumentException.
        if (!this.m_layer3DSetting.getType().equals(value.getType())) {
            String message = InternalResource.loadString("layerSetting",
            		"Layer3D_TheArgumentOfLayerSettingIsInvalidLayerSettingType",
                    "realspace_resources");
            throw new IllegalArgumentException(message);
        }

        // The cached object is kept and reset from value rather than replaced, so an object
        // returned earlier by getAdditionalSetting is still the one this layer holds.
        m_layer3DSetting.reset(value);
    }
    
    //
    // 用于内部方法释放 Layer3D 内部的句柄
    //
    protected void clearHandle() {
        // Child wrappers release their handles before the base class clears the layer handle they
        // belong to.
        if (m_layer3DSetting != null) {
            m_layer3DSetting.clearHandle();
            // Dropping the reference means a later getAdditionalSetting call would have to build a
            // new one, but that call already fails the handle check.
            m_layer3DSetting = null;
        }

        // The theme's handle is cleared, but the field keeps the wrapper object.
        if (m_theme3D != null) {
            m_theme3D.clearHandle();
        }

        // The base handle is released only after the settings and theme wrappers, and before the
        // dataset reference and self-event handle.
        super.clearHandle();
        this.m_dataset = null;
        // The self-event handle is deleted last, after which native code can no longer route
        // progress reports through it.
        clearSelfEventHandle();
    }

    private void clearSelfEventHandle() {
        // The zero check means a repeated clearHandle call skips the native delete instead of
        // deleting the same handle twice.
        if (m_selfEventHandle != 0) {
            Layer3DNative.jni_DeleteSelfEventHandle(m_selfEventHandle);
            // Zero marks the handle as released; it is also the value the guard above tests.
            m_selfEventHandle = 0l;
        }
    }

    //
    // 消息系统回调函数。
    // 负责 native 层传递给 java 层。
    // @param sender 消息发送者
    // @param percent 传送的百分比。
    // @param remainTime 剩余时间。
    // @param title 消息标题。
    // @param message 消息提示。
    // @param cancel 是否继续执行
    //
    static void steppedCallBack(Layer3DDataset sender,
                                int percent,
                                long remainTime,
                                String title,
                                String message,
                                long cancel
    ) {
        // Native code may call back with no sender; such reports are dropped and the cancel flag
        // is left untouched.
        if (sender != null) {
            // Every event from this class carries the method name "convert", whether the region or
            // the model conversion is running.
            m_senderMethodName = "convert";

            // Reads the current cancel value from the native handle so that listeners see it in
            // the event.
            boolean cancelValue = InternalToolkitSpace.getHandleBooleanValue(
                    // byRef java call native cannot return to java's param.(),so,here use handle transfer
                    cancel
            );

            // The layer passed back by native code becomes the event's source, and the flag just
            // read is its initial cancel value.
            SteppedEvent steppedEvent = new SteppedEvent(sender,
                    percent,
                    remainTime,
                    title,
                    message,
                    m_senderMethodName,
                    cancelValue
            );

            // Listeners run synchronously inside the native callback, so a slow listener holds up
            // the conversion.
            sender.fireStepped(steppedEvent);

            // Written back only after all listeners have run, so the value held by the event when
            // the last listener returns is what native code reads.
            InternalToolkitSpace.setHandleBooleanValue(
                    cancel,
                    steppedEvent.getCancel()
            );
        }
    }
    
    /**
     * Notifies registered listeners in the order they were added; with no listener ever added, the
     * field is null and nothing happens.
     */
    protected void fireStepped(SteppedEvent steppedEvent) {
        // The null check is made outside the lock; once the list exists it is never set back to
        // null in the code shown.
        if (this.m_steppedListeners != null) {
            // Iterates over a copy of the Vector taken under the lock. Adding or removing a
            // listener during iteration does not change the size while the loop runs.
            Vector listeners;
            synchronized (this) {
                listeners = (Vector) m_steppedListeners.clone();
            }
            // The size comes from the snapshot, so a listener removed during the loop is still
            // notified for this event.
            int count = listeners.size();
            for (int i = 0; i < count; i++) {
                ((SteppedListener) listeners.elementAt(i)).stepped(steppedEvent);
            }
        }
     }
    
    //
    // 添加 SteppedEvent 事件监听器。
    // :para: value01 [IN] 所要添加的 SteppedEvent 事件监听器。
    //
    public synchronized void addSteppedListener(SteppedListener listener) {
        // The Vector is created on first registration, under the same lock that fireStepped takes
        // while cloning it.
        if (this.m_steppedListeners == null)
        {
            this.m_steppedListeners = new Vector();
        }
        // Duplicates are dropped by contains, so a listener added twice is stored once and
        // notified once per event.
        if (!this.m_steppedListeners.contains(listener))
        {
            this.m_steppedListeners.add(listener);
        }
    }
    
    //
    // 移除 SteppedEvent 事件监听器。
    // :para: value01 [IN] 所要移除的 SteppedEvent 事件监听器。
    //
    public synchronized void removeSteppedListener(SteppedListener listener) {
        // Removing a listener that was never added, or removing one before any list exists, does
        // nothing.
        if (this.m_steppedListeners != null && this.m_steppedListeners.contains(listener))
        {
            this.m_steppedListeners.remove(listener);
        }
    }
    
    // 获取数据集预加载的文件路径。
    //
    public String getPreCachePath() {
        if (this.getHandle() == 0) {
            String message = InternalResource.loadString("getPreCachePath()",
            		"Handle_ObjectHasBeenDisposed",
                    "realspace_resources");
            throw new IllegalStateException(message);

        }
        // Read directly from native code on every call; nothing is cached.
        return Layer3DNative.jni_GetPreCachePath(this.getHandle());
    }

    //
    // 设置数据集预加载的文件路径。
    // :para: value01 [in] 数据集预加载的文件路径。
    //
    public void setPreCachePath(String value) {
        if (this.getHandle() == 0) {
            String message = InternalResource.loadString("getPreCachePath()",
            		"Handle_ObjectHasBeenDisposed",
                    "realspace_resources");
            throw new IllegalStateException(message);

        }
        // The path is passed unchecked, so null or empty values go straight to native code.
        Layer3DNative.jni_SetPreCachePath(this.getHandle(), value);
    }
    
    // 判断是否构建 OSGB 缓存。
    //
    public boolean getIsBuildOSGBCache() {
        if (this.getHandle() == 0) {
            String message = InternalResource.loadString("Layer3DDataset",
            		"Handle_ObjectHasBeenDisposed",
                    "realspace_resources");
            throw new IllegalStateException(message);

        }

        // Besides the handle check, the getter requires the layer type to be DATASET and otherwise
        // throws IllegalStateException.
        if (this.getType() != Layer3DType.DATASET) {
            String message = InternalResource.loadString("Layer3DDataset",
            		"Global_ArgumentTypeInvalid",
                    "realspace_resources");
            throw new IllegalStateException(message);
        }
        return Layer3DNative.jni_GetIsBuildOSGBCache(this.getHandle());
    }

    //
    // 设置是否构建 OSGB 缓存。
    // :para: value01 [in] 是否构建 OSGB 缓存。
    //
    public void setIsBuildOSGBCache(boolean value) {
        if (this.getHandle() == 0) {
            String message = InternalResource.loadString("Layer3DDataset",
            		"Handle_ObjectHasBeenDisposed",
                    "realspace_resources");
            throw new IllegalStateException(message);
        }
        // The setter checks only the handle before writing to native code.
        Layer3DNative.jni_SetIsBuildOSGBCache(this.getHandle(), value);
    }

    //
    // 设置 Layer 中对象的显示。
    // :para: value01 [in] 需要设置显示的对象 Id。
    //
    public void setObjectsVisible(int[] ids, boolean visible) {
        if (this.getHandle() == 0) {
            String message = InternalResource.loadString("Layer3DDataset",
            		"Handle_ObjectHasBeenDisposed",
                    "realspace_resources");
            throw new IllegalStateException(message);
        }

        // A null array is rejected with IllegalStateException. An empty array is passed on to
        // native code unchanged.
        if (ids == null)
        {
            String message = InternalResource.loadString("ids",
            		"Global_ArgumentNull",
                    "realspace_resources");
            throw new IllegalStateException(message);
        }

        // The visible flag is applied to every id in the array in a single native call.
        Layer3DNative.jni_SetObjectsVisible(this.getHandle(), ids, visible);
    }

    //
    //获取缓存文件类型。
    //
    public CacheFileType getFileType() {
        CacheFileType fileType;
        if (this.getHandle() == 0) {
            String message = InternalResource.loadString("Layer3DDataset",
            		"Handle_ObjectHasBeenDisposed",
                    "realspace_resources");
            throw new IllegalStateException(message);
        }
        // Cache-file properties are available only when native code reports the file type as
        // supported; otherwise the call throws before any value is read.
        if (Layer3DNative.jni_IsSupportFileType(this.getHandle()) != true) {
            String message = InternalResource.loadString("Layer3DDataset",
            		"Global_ArgumentTypeInvalid",
                    "realspace_resources");
            throw new IllegalStateException(message);
        }

        // Native codes map to enum values by position: 505 to parseUGCValue value 0, 511 to 1, 515
        // to 2. For example, a native 511 yields parseUGCValue(CacheFileType.class, 1). Any other
        // code throws IllegalStateException.
        int uFileType = Layer3DNative.jni_GetFileType(this.getHandle());
        switch (uFileType) {
            case 505:
                // The enum value is looked up by its numeric value through InternalEnum, not by
                // name.
                fileType = (CacheFileType) InternalEnum.parseUGCValue(CacheFileType.class, 0);
                break;
            case 511:
                fileType = (CacheFileType) InternalEnum.parseUGCValue(CacheFileType.class, 1);
                break;
            case 515:
                fileType = (CacheFileType) InternalEnum.parseUGCValue(CacheFileType.class, 2);
                break;
            default:
                String message = InternalResource.loadString("fileType",
                		"Global_ArgumentTypeInvalid",
                        "realspace_resources");
                throw new IllegalStateException(message);
        }

        return fileType;
    }

    //
    // 设置缓存文件类型。
    // :para: value01 [in] 要设置的缓存类型。
    //
    public void setFileType(CacheFileType value) {
        if (this.getHandle() == 0) {
            String message = InternalResource.loadString("Layer3DDataset",
            		"Handle_ObjectHasBeenDisposed",
                    "realspace_resources");
            throw new IllegalStateException(message);
        }

        if (Layer3DNative.jni_IsSupportFileType(this.getHandle()) != true) {
            String message = InternalResource.loadString("Layer3DDataset",
            		"Global_ArgumentTypeInvalid",
                    "realspace_resources");
            throw new IllegalStateException(message);
        }

        // -1 never reaches native code, because any value that is not one of the three constants,
        // including null, throws in the else branch.
        int uFileType = -1;
        if (value == CacheFileType.OSGB)
        {
            // OSGB is written as 505, the same code that getFileType maps to parseUGCValue value
            // 0.
            uFileType = 505;
        }
        else if (value == CacheFileType.S3M)
        {
            uFileType = 511;
        }
        else if (value == CacheFileType.S3MB)
        {
            uFileType = 515;
        }
        else
        {
            String message = InternalResource.loadString("fileType",
            		"Global_ArgumentTypeInvalid",
                    "realspace_resources");
            throw new IllegalStateException(message);
        }

        // For example, setFileType(CacheFileType.S3MB) writes 515 here.
        Layer3DNative.jni_SetFileType(this.getHandle(), uFileType);
    }

    //
    //判断文件中是否包含金字塔。
    //
    public boolean isBuildOSGBPipeCache() {
        if (this.getHandle() == 0) {
            String message = InternalResource.loadString("Layer3DDataset",
            		"Handle_ObjectHasBeenDisposed",
                    "realspace_resources");
            throw new IllegalStateException(message);
        }

        // Same support test as the file type accessors; unsupported layers throw instead of
        // returning false.
        if (Layer3DNative.jni_IsSupportFileType(this.getHandle()) != true) {
        	String message = InternalResource.loadString("Layer3DDataset",
        			"Global_ArgumentTypeInvalid",
                    "realspace_resources");
            throw new IllegalStateException(message);
        }

        return Layer3DNative.jni_IsBuildOSGBPipeCache(this.getHandle());
    }

    //
    // 设置文件是否包含金字塔。
    // :para: value01 [in] 是否包含金字塔。
    //
    public void setBuildOSGBPipeCache(boolean isBuildOSGBPipeCache) {
        if (this.getHandle() == 0) {
            String message = InternalResource.loadString("Layer3DDataset",
            		"Handle_ObjectHasBeenDisposed",
                    "realspace_resources");
            throw new IllegalStateException(message);
        }

        // The setter is gated by the same support test as its getter.
        if (Layer3DNative.jni_IsSupportFileType(this.getHandle()) != true) {
        	String message = InternalResource.loadString("Layer3DDataset",
        			"Global_ArgumentTypeInvalid",
                    "realspace_resources");
            throw new IllegalStateException(message);
        }

        Layer3DNative.jni_SetBuildOSGBPipeCache(this.getHandle(), isBuildOSGBPipeCache);
    }

    //
    // 获取图块宽度。
    //
    public double getTileWidth() {
        if (this.getHandle() == 0) {
            String message = InternalResource.loadString("Layer3DDataset",
            		"Handle_ObjectHasBeenDisposed",
                    "realspace_resources");
            throw new IllegalStateException(message);
        }

        // Tile width is gated by the same support test, so an unsupported layer throws even on a
        // plain read.
        if (Layer3DNative.jni_IsSupportFileType(this.getHandle()) != true) {
        	String message = InternalResource.loadString("Layer3DDataset",
        			"Global_ArgumentTypeInvalid",
                    "realspace_resources");
            throw new IllegalStateException(message);
        }
        return Layer3DNative.jni_GetTileWidth(this.getHandle());
    }

    //
    // 设置图块宽度。
    // :para: value01 [in] 图块宽度。
    //
    public void setTileWidth(double value) {
        if (this.getHandle() == 0) {
            String message = InternalResource.loadString("Layer3DDataset",
            		"Handle_ObjectHasBeenDisposed",
                    "realspace_resources");
            throw new IllegalStateException(message);
        }

        if (Layer3DNative.jni_IsSupportFileType(this.getHandle()) != true) {
        	String message = InternalResource.loadString("Layer3DDataset",
        			"Global_ArgumentTypeInvalid",
                    "realspace_resources");
            throw new IllegalStateException(message);
        }

        // Only negative widths are rejected; zero passes. For example, -1.0 throws, while 0.0 is
        // written to native code.
        if (value < 0) {
            String message = InternalResource.loadString("value",
            		"GlobalArgument_MustGreaterThanZero",
                    "realspace_resources");
            throw new IllegalStateException(message);
        }

        Layer3DNative.jni_SetTileWidth(this.getHandle(), value);
    }

    //
    // 获取线框模式。
    //
    public WireFrameType getWireFrameMode() {
        if (this.getHandle() == 0) {
            String message = InternalResource.loadString("Layer3DDataset",
            		"Handle_ObjectHasBeenDisposed",
                    "realspace_resources");
            throw new IllegalStateException(message);
        }

        // The raw native integer is converted through InternalEnum; the local name uFileType here
        // holds a wire-frame code, not a file type.
        int uFileType = Layer3DNative.jni_GetWireFrameMode(this.getHandle());
        return (WireFrameType) InternalEnum.parseUGCValue(WireFrameType.class, uFileType);

    }

    //
    // 设置线框模式。
    // :para: value01 [in] 线框模式。
    //
    public void setWireFrameMode(WireFrameType value)
    {
        if (this.getHandle() == 0)
        {
            String message = InternalResource.loadString("Layer3DDataset",
            		"Handle_ObjectHasBeenDisposed",
                    "realspace_resources");
            throw new IllegalStateException(message);
        }

        // value must not be null, since value() is called on it to get the integer sent to native
        // code.
        Layer3DNative.jni_SetWireFrameMode(this.getHandle(), value.value());
    }

    //
    //获取是否进行金字塔压缩。
    //
    public boolean getSCPRelated() {
        if (this.getHandle() == 0) {
            String message = InternalResource.loadString("Layer3DDataset",
            		"Handle_ObjectHasBeenDisposed",
                    "realspace_resources");
            throw new IllegalStateException(message);
        }

        // These SCP properties use a second support test, jni_IsSupportFileType2, separate from
        // the one used by the file type and tile accessors.
        if (Layer3DNative.jni_IsSupportFileType2(this.getHandle()) != true) {
        	String message = InternalResource.loadString("Layer3DDataset",
        			"Global_ArgumentTypeInvalid",
                    "realspace_resources");
            throw new IllegalStateException(message);
        }

        return Layer3DNative.jni_GetSCPRelated(this.getHandle());
    }

    //
    //设置是否进行金字塔压缩。
    // :para: value01 [in] 是否进行金字塔压缩。
    //
    public void setSCPRelated(boolean value) {
        if (this.getHandle() == 0) {
            String message = InternalResource.loadString("Layer3DDataset",
            		"Handle_ObjectHasBeenDisposed",
                    "realspace_resources");
            throw new IllegalStateException(message);
        }

        // The setter repeats the second support test before writing.
        if (Layer3DNative.jni_IsSupportFileType2(this.getHandle()) != true) {
        	String message = InternalResource.loadString("Layer3DDataset",
        			"Global_ArgumentTypeInvalid",
                    "realspace_resources");
            throw new IllegalStateException(message);
        }

        Layer3DNative.jni_SetSCPRelated(this.getHandle(), value);
    }

    //
    //获取对应字段。
    //
    public String getSCPRelatedField() {
        if (this.getHandle() == 0) {
            String message = InternalResource.loadString("Layer3DDataset",
            		"Handle_ObjectHasBeenDisposed",
                    "realspace_resources");
            throw new IllegalStateException(message);
        }

        // The related field name is available only when the second support test passes.
        if (Layer3DNative.jni_IsSupportFileType2(this.getHandle()) != true) {
        	String message = InternalResource.loadString("Layer3DDataset",
        			"Global_ArgumentTypeInvalid",
                    "realspace_resources");
            throw new IllegalStateException(message);
        }

        return Layer3DNative.jni_GetSCPRelatedField(this.getHandle());
    }

    //
    //设置对应字段。
    // :para: value01 [in] 对应字段。
    //
    public void setSCPRelatedField(String value) {
        if (this.getHandle() == 0) {
            String message = InternalResource.loadString("Layer3DDataset",
            		"Handle_ObjectHasBeenDisposed",
                    "realspace_resources");
            throw new IllegalStateException(message);
        }

        if (Layer3DNative.jni_IsSupportFileType2(this.getHandle()) != true) {
        	String message = InternalResource.loadString("Layer3DDataset",
        			"Global_ArgumentTypeInvalid",
                    "realspace_resources");
            throw new IllegalStateException(message);
        }

        // The field name is passed as given; no null or empty check is made here.
        Layer3DNative.jni_SetSCPRelatedField(this.getHandle(), value);
    }


    //
    // 亮度。
    //
	public float getBrightness() {
        if (this.getHandle() == 0) {
            String message = InternalResource.loadString("Layer3DDataset",
            		"Handle_ObjectHasBeenDisposed",
                    "realspace_resources");
            throw new IllegalStateException(message);
        }
        // Brightness, like the other image adjustments below, passes straight through with no
        // range or support check.
        return Layer3DNative.jni_GetBrightness(this.getHandle());
    }

    //
    // 设置亮度。
    // :para: value01 [in] 亮度。
    //
    public void setBrightness(float value) {
        if (this.getHandle() == 0) {
            String message = InternalResource.loadString("Layer3DDataset",
            		"Handle_ObjectHasBeenDisposed",
                    "realspace_resources");
            throw new IllegalStateException(message);
        }
        // The value is written unchecked; no range is enforced on the Java side.
        Layer3DNative.jni_SetBrightness(this.getHandle(), value);
    }

    //
    //对比度。
    //
	public float getConstrast() {
        if (this.getHandle() == 0) {
            String message = InternalResource.loadString("Layer3DDataset",
            		"Handle_ObjectHasBeenDisposed",
                    "realspace_resources");
            throw new IllegalStateException(message);
        }
        // Read straight from native code, like the other image adjustments.
        return Layer3DNative.jni_GetConstrast(this.getHandle());
    }


    //
    // 设置对比度。
    // :para: value01 [in] 对比度。
    //
    public void setConstrast(float value) {
        if (this.getHandle() == 0) {
            String message = InternalResource.loadString("Layer3DDataset",
            		"Handle_ObjectHasBeenDisposed",
                    "realspace_resources");
            throw new IllegalStateException(message);
        }
        Layer3DNative.jni_SetConstrast(this.getHandle(), value);
    }

    //
    // 色度。
    //
    public float getHue() {
        if (this.getHandle() == 0) {
            String message = InternalResource.loadString("Layer3DDataset",
            		"Handle_ObjectHasBeenDisposed",
                    "realspace_resources");
            throw new IllegalStateException(message);
        }
        return Layer3DNative.jni_GetHue(this.getHandle());
    }

    //
    // 设置色度。
    // :para: value01 [in] 色度。
    //
    public void setHue(float value) {
        if (this.getHandle() == 0) {
            String message = InternalResource.loadString("Layer3DDataset",
            		"Handle_ObjectHasBeenDisposed",
                    "realspace_resources");
            throw new IllegalStateException(message);
        }
        // Hue is stored natively as given, with no clamping here.
        Layer3DNative.jni_SetHue(this.getHandle(), value);
    }


    //
    // 饱和度。
    //
    public float getSaturation() {
        if (this.getHandle() == 0) {
            String message = InternalResource.loadString("Layer3DDataset",
            		"Handle_ObjectHasBeenDisposed",
                    "realspace_resources");
            throw new IllegalStateException(message);
        }
        return Layer3DNative.jni_GetSaturation(this.getHandle());
    }

    //
    // 设置饱和度。
    // :para: value01 [in] 饱和度。
    //
    public void setSaturation(float value) {
        if (this.getHandle() == 0) {
            String message = InternalResource.loadString("Layer3DDataset",
            		"Handle_ObjectHasBeenDisposed",
                    "realspace_resources");
            throw new IllegalStateException(message);
        }
        // Saturation is stored natively as given, with no clamping here.
        Layer3DNative.jni_SetSaturation(this.getHandle(), value);
    }


    //
    // 伽马。
    //
    public float getGamma() {
        if (this.getHandle() == 0) {
            String message = InternalResource.loadString("Layer3DDataset",
            		"Handle_ObjectHasBeenDisposed",
                    "realspace_resources");
            throw new IllegalStateException(message);
        }
        return Layer3DNative.jni_GetGamma(this.getHandle());
    }

    //
    // 设置伽马。
    // :para: value01 [in] 伽马。
    //
    public void setGamma(float value) {
        if (this.getHandle() == 0) {
            String message = InternalResource.loadString("Layer3DDataset",
            		"Handle_ObjectHasBeenDisposed",
                    "realspace_resources");
            throw new IllegalStateException(message);
        }
        // Gamma is stored natively as given, with no clamping here.
        Layer3DNative.jni_SetGamma(this.getHandle(), value);
    }


    //
    // 偏移常量。
    //
    public float getConstantPolygonOffset() {
        if (this.getHandle() == 0) {
            String message = InternalResource.loadString("Layer3DDataset",
            		"Handle_ObjectHasBeenDisposed",
                    "realspace_resources");
            throw new IllegalStateException(message);
        }
        return Layer3DNative.jni_GetConstantPolygonOffset(this.getHandle());
    }

    //
    // 设置偏移常量。
    // :para: value01 [in] 偏移常量。
    //
    public void setConstantPolygonOffset(float value) {
        if (this.getHandle() == 0) {
            String message = InternalResource.loadString("Layer3DDataset",
            		"Handle_ObjectHasBeenDisposed",
                    "realspace_resources");
            throw new IllegalStateException(message);
        }
        // Written first so that the updateData call below runs against the new offset.
        Layer3DNative.jni_SetConstantPolygonOffset(this.getHandle(), value);
        // Unlike the image adjustment setters, the offset setters follow the native write with
        // updateData.
        updateData();
    }

    //
    // 用唯一值专题图的字段值来给OSGB模型着色，一般用于给S3MB缓存文件着色。
    //
    public boolean isColorByCategory() {
        if (this.getHandle() == 0) {
            String message = InternalResource.loadString("Layer3DDataset",
            		"Handle_ObjectHasBeenDisposed",
                    "realspace_resources");
            throw new IllegalStateException(message);
        }

        // This gate compares the raw code from jni_FileType with 16, a different test from
        // jni_IsSupportFileType; any other code throws.
        if (Layer3DNative.jni_FileType(this.getHandle()) != 16) {
        	String message = InternalResource.loadString("Layer3DDataset",
        			"Global_ArgumentTypeInvalid",
                    "realspace_resources");
            throw new IllegalStateException(message);
        }

        return Layer3DNative.jni_IsColorByCategory(this.getHandle());
    }

    //
    //用唯一值专题图的字段值来给OSGB模型着色，一般用于给S3MB缓存文件着色。
    // :para: value01 [in] 是否是按照唯一值专题图的字段值来给OSGB模型着色。
    //
    public void setColorByCategory(boolean value) {
        if (this.getHandle() == 0) {
            String message = InternalResource.loadString("Layer3DDataset",
            		"Handle_ObjectHasBeenDisposed",
                    "realspace_resources");
            throw new IllegalStateException(message);
        }

        // The setter uses the same code-16 gate as isColorByCategory.
        if (Layer3DNative.jni_FileType(this.getHandle()) != 16) {
        	String message = InternalResource.loadString("Layer3DDataset",
        			"Global_ArgumentTypeInvalid",
                    "realspace_resources");
            throw new IllegalStateException(message);
        }

        Layer3DNative.jni_SetColorByCategory(this.getHandle(), value);
    }

    //
    //LOD数量。
    //
    public int getLODCount() {
        if (this.getHandle() == 0) {
            String message = InternalResource.loadString("Layer3DDataset",
            		"Handle_ObjectHasBeenDisposed",
                    "realspace_resources");
            throw new IllegalStateException(message);
        }

        // The LOD count shares the first support test with the file type and tile accessors.
        if (Layer3DNative.jni_IsSupportFileType(this.getHandle()) != true) {
        	String message = InternalResource.loadString("Layer3DDataset",
        			"Global_ArgumentTypeInvalid",
                    "realspace_resources");
            throw new IllegalStateException(message);
        }

        return Layer3DNative.jni_GetLODCount(this.getHandle());
    }


    //
    //设置LOD数量
    //
    public void setLODCount(int value) {
        if (this.getHandle() == 0) {
            String message = InternalResource.loadString("Layer3DDataset",
            		"Handle_ObjectHasBeenDisposed",
                    "realspace_resources");
            throw new IllegalStateException(message);
        }

        if (Layer3DNative.jni_IsSupportFileType(this.getHandle()) != true) {
        	String message = InternalResource.loadString("Layer3DDataset",
        			"Global_ArgumentTypeInvalid",
                    "realspace_resources");
            throw new IllegalStateException(message);
        }

        // Zero is allowed, negatives are not. For example, 0 is written to native code and -1
        // throws.
        if (value < 0) {
            String message = InternalResource.loadString("value",
            		"GlobalArgument_MustGreaterThanZero",
                    "realspace_resources");
            throw new IllegalStateException(message);
        }

        Layer3DNative.jni_SetLODCount(this.getHandle(), value);
    }



    //
    //LOD范围倍数
    //
    public double getLODRangeScale() {
        if (this.getHandle() == 0) {
            String message = InternalResource.loadString("Layer3DDataset",
            		"Handle_ObjectHasBeenDisposed",
                    "realspace_resources");
            throw new IllegalStateException(message);
        }

        // Unlike the color-by-category accessors, a layer whose file type code is not 16 gets a
        // default of 1.0 instead of an exception.
        if (Layer3DNative.jni_FileType(this.getHandle()) != 16) {
            return 1.0;
        }

        return Layer3DNative.jni_GetLODRangeScale(this.getHandle());
    }

    //
    //设置LOD范围倍数。
    // :para: value01 [in] LOD范围倍数。
    //
    public void setLODRangeScale(double value) {
        if (this.getHandle() == 0) {
            String message = InternalResource.loadString("Layer3DDataset",
            		"Handle_ObjectHasBeenDisposed",
                    "realspace_resources");
            throw new IllegalStateException(message);
        }

        if (Layer3DNative.jni_FileType(this.getHandle()) != 16) {
            // For any other file type code the value is silently ignored, so a later get still
            // returns 1.0.
            return;
        }

        Layer3DNative.jni_SetLODRangeScale(this.getHandle(), value);
    }


    //
    //单面偏移系数。
    //
    public float getSlopeScalePolygonOffset() {
        if (this.getHandle() == 0) {
            String message = InternalResource.loadString("Layer3DDataset",
            		"Handle_ObjectHasBeenDisposed",
                    "realspace_resources");
            throw new IllegalStateException(message);
        }
        // Read directly from native code with no support check.
        return Layer3DNative.jni_GetSlopeScalePolygonOffset(this.getHandle());
    }


    //
    //设置单面偏移系数。
    //:para: value01 [in] 单面偏移系数。
    //
    public void setSlopeScalePolygonOffset(float value) {
        if (this.getHandle() == 0) {
            String message = InternalResource.loadString("Layer3DDataset",
            		"Handle_ObjectHasBeenDisposed",
                    "realspace_resources");
            throw new IllegalStateException(message);
        }
        Layer3DNative.jni_SetSlopeScalePolygonOffset(this.getHandle(), value);
        // Refreshes after the write, as setConstantPolygonOffset does.
        updateData();
    }

    //
    //获取贴面偏移系数。
    //
    public double getRegionOffsettingSize() {
        if (this.getHandle() == 0) {
            String message = InternalResource.loadString("Layer3DDataset",
            		"Handle_ObjectHasBeenDisposed",
                    "realspace_resources");
            throw new IllegalStateException(message);
        }
        // Neither the getter nor the setter of this offset runs a support check or calls
        // updateData.
        return Layer3DNative.jni_GetRegionOffsettingSize(this.getHandle());
    }

    //
    //设置贴面偏移系数。
    // :para: value01 [in] 偏移系数。
    //
    public void setRegionOffsettingSize(double value) {
        if (this.getHandle() == 0) {
            String message = InternalResource.loadString("Layer3DDataset",
            		"Handle_ObjectHasBeenDisposed",
                    "realspace_resources");
            throw new IllegalStateException(message);
        }
        Layer3DNative.jni_SetRegionOffsettingSize(this.getHandle(), value);
    }

    //
    //获取面剪裁模式。
    //
    public CullModeType getCullMode() {
        if (this.getHandle() == 0) {
            // The resource key names another layer class, but the check itself is the usual
            // zero-handle test.
            String message = InternalResource.loadString("Layer3DOSGBFile",
            		"Handle_ObjectHasBeenDisposed",
                    "realspace_resources");
            throw new IllegalStateException(message);
        }

        // The native integer is converted to CullModeType by value through InternalEnum.
        int uCullMode = Layer3DNative.jni_GetCullMode(this.getHandle());
         return (CullModeType) InternalEnum.parseUGCValue(CullModeType.class, uCullMode);
    }

    //
    //设置面剪裁模式。
    // :para: value01 [in] 面剪裁模式。
    //
    public void setCullMode(CullModeType value) {
        if (this.getHandle() == 0) {
            String message = InternalResource.loadString("Layer3DOSGBFile",
            		"Handle_ObjectHasBeenDisposed",
                    "realspace_resources");
            throw new IllegalStateException(message);
        }
        // value must not be null, because value() is called on it to get the native code.
        Layer3DNative.jni_SetCullMode(this.getHandle(), value.value());
    }

    // 更新三维专题图
    public void updateTheme3DStyle() {
        if (this.getHandle() == 0) {
            String message = InternalResource.loadString("updateTheme3DStyle",
            		"Handle_ObjectHasBeenDisposed",
                    "realspace_resources");
            throw new IllegalStateException(message);
        }

        // Asks native code to reapply the theme style; only the handle check is made on the Java
        // side.
        Layer3DNative.jni_UpdateTheme3DStyle(this.getHandle());
    }
}
