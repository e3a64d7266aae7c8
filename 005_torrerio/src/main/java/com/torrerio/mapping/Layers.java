/*
 * Mirrors a native layer collection, reached through a handle, with a Java list of Layer wrappers,
 * so that position i in m_layersList and native index i refer to the same top-level layer. reset
 * builds the wrappers from the native items, picking a subclass by probing each native object's
 * type. The add, insert, remove and move methods follow one pattern: check the handle and
 * arguments, call the native operation, apply the same change to the Java list at the same
 * position, then notify listeners. Most mutations hold the map's shared ReentrantLock, while
 * listener registration synchronizes on this object. Native drawing callbacks enter through the
 * static layerDrawingCallBack and layerDrawnCallBack, which find the drawn layer from an index
 * path and dispatch to the registered listeners.
 */
package com.torrerio.mapping;

import com.torrerio.data.Dataset;
import com.torrerio.data.DatasetGroup;
import com.torrerio.data.DatasetMosaic;
import com.torrerio.data.DatasetType;
import com.torrerio.data.DatasetVector;
import com.torrerio.data.FieldInfo;
import com.torrerio.data.FieldInfos;
import com.torrerio.data.FieldType;
import com.torrerio.data.MemRecordset;
import com.torrerio.data.Workspace;

import java.awt.Color;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Vector;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 类用于管理地图文档中的图层，包括添加、删除图层，查询或修改图层属性等。
 */
public class Layers extends InternalHandle {
    /**
     * Owning map. Each wrapper built here receives it, and workspace checks compare against its
     * workspace. clearHandle sets it to null, so reset assigns it again only after clearing.
     */
    private Map m_map;

    /**
     * Java wrappers in native top-level order: index 0 is the top of the map. get(int),
     * get(String), remove and the move methods all read or reorder this list by native index, so
     * every native change must be repeated here at the same position. The list is null after
     * clearHandle.
     */
    protected ArrayList<Layer> m_layersList;

    /**
     * Listener lists are created lazily on first registration and are transient, so Java
     * serialization skips them. The non-deprecated add methods insert at position 0 and the fire
     * methods iterate from the last element to the first, so listeners registered that way are
     * called in registration order. Example: registering L1 and then L2 gives [L2, L1], and firing
     * calls L1 first.
     */
    transient Vector m_layerDrawingListeners;
    transient Vector m_layerDrawnListeners;
    transient Vector m_layerAddedListeners;
    transient Vector m_layerRemovedListeners;
    transient Vector m_layerCaptionChangedListener;
    transient Vector m_layerSelectableChangedListener;
    transient Vector m_layerEditableChangedListener;
    transient Vector m_layerVisibleChangedListener;
    transient Vector m_layerSnapableChangedListener;
    /**
     * Typed lists for group and snapshot events. They use the same lazy creation, front insertion
     * and back-to-front firing as the untyped lists above.
     */
    transient Vector<LayerGroupAddedListener> m_layerGroupAddedListenerList;
    transient Vector<LayerGroupRemovedListener> m_layerGroupRemovedListenerList;
    transient Vector<LayerSnapshotAddedListener> m_layerSnapshotAddedListenerList;
    transient Vector<LayerSnapshotRemovedListener> m_layerSnapshotRemovedListenerList;

    /**
     * Starts true and is cleared by the first successful addChart, which re-applies the map's
     * image size once. reset does not set it back, so later chart additions on this object skip
     * that step.
     */
    private boolean m_flag = true;
    /**
     * Lock supplied by the creator and shared with the map rather than created here. Because it is
     * reentrant, a method that holds it can call another locking method on the same thread, for
     * example add(params, theme, head) calling addLayer, or add(dataset, theme, head) falling back
     * to add(dataset, head).
     */
    ReentrantLock m_lock;

    protected Layers(long handle, Map map, ReentrantLock lock) {
        reset(handle, map, lock);
    }

    /**
     * Rebinds this object to a native collection and rebuilds every wrapper. clearHandle runs
     * first: it clears the old wrappers' handles, empties and nulls the list, nulls m_map and sets
     * the handle to 0. The new handle, list, map and lock must therefore be set afterward, in this
     * order, before getCount and the loop read them.
     */
    public void reset(long handle, Map map, ReentrantLock lock) {
        clearHandle();
        setHandle(handle);

        // clearHandle left the field null, so a new list is needed before the loop appends to it.
        m_layersList = new ArrayList<Layer>();
        m_map = map;
        m_lock = lock;

        boolean isLayerGroup;
        boolean isLayerSnapshot;
        boolean isMosaicLayer;
        boolean isLayerHeatmap;
        boolean isLayerGridAggreagte;
        boolean isExtensionLayer;
        boolean isLayerCache;

        boolean isChartLayer;
        long nativeHandle;
        LayerType layerType;

        // Loops over the native top-level count. Each non-zero native item gets exactly one
        // wrapper, appended in native order. Items whose native pointer is 0 are skipped and get
        // no wrapper.
        int count = getCount();
        int i;
        for (i = 0; i < count; i++) {
            nativeHandle = LayersNative.jni_GetItemByIndex(getHandle(), i);
            if (nativeHandle != 0) {
                // Every type probe runs for each item, but the else-if chain below decides
                // precedence when more than one is true. The order is chart, snapshot, mosaic,
                // group, heatmap, grid aggregation, extension, cache, and finally a plain Layer.
                isChartLayer = LayerNative.jni_IsChartLayer(nativeHandle);

                isLayerGroup = LayerGroupNative.jni_IsLayerGroup(nativeHandle);
                isLayerSnapshot = LayerSnapshotNative.jni_IsLayerSnapshot(nativeHandle);
                isLayerHeatmap = LayerHeatmapNative.jni_IsLayerHeatmap(nativeHandle);
                isLayerGridAggreagte = LayerGridAggregationNative.jni_IsLayerGridAggregation(nativeHandle);
                isExtensionLayer = LayerExtensionBaseNative.jni_IsLayerExtensionBase(nativeHandle);
                isLayerCache = LayerCacheNative.jni_IsLayerCacheNative(nativeHandle);
                layerType = Layer.getSubType(nativeHandle);
                // Mosaic layers are detected by their subtype, not by a dedicated probe. Because
                // the mosaic branch comes before the group branch, a mosaic item is wrapped as a
                // LayerMosaicGroup even when the group probe is also true.
                isMosaicLayer = (layerType == LayerType.SUBLAYER_MOSAIC) ? true : false;

                if (isChartLayer) {
                    // A chart layer needs its dataset group as a Java object. The native group
                    // handle is wrapped through the map's workspace before the LayerChart is
                    // built.
                    long datasetGroupHandle = LayerChartNative.jni_GetDatasetGroup(nativeHandle);
                    DatasetGroup datasetGroup = InternalToolkitMapping.toMangedDatasetGroup(m_map.getWorkspace(),
                            datasetGroupHandle);
                    LayerChart layerChart = new LayerChart(nativeHandle, this, m_map, datasetGroup);
                    m_layersList.add(layerChart);
                } else if (isLayerSnapshot) {
                    LayerSnapshot layerSnapshot = new LayerSnapshot(nativeHandle, this, m_map);
                    m_layersList.add(layerSnapshot);
                } else if (isMosaicLayer) {
                    LayerMosaic layerMosaic = new LayerMosaic(nativeHandle, this, m_map);
                    // The temporary LayerMosaic is used only to read the mosaic dataset. The cast
                    // goes through Object, and only the LayerMosaicGroup built over the same
                    // native handle is stored in the list.
                    DatasetMosaic dataset = (DatasetMosaic) (Object) layerMosaic.getDataset();
                    LayerMosaicGroup layerGroup = new LayerMosaicGroup(nativeHandle, dataset, this, m_map);
                    m_layersList.add(layerGroup);
                } else if (isLayerGroup && !isMosaicLayer) {
                    // A plain group is built with null as its second argument. The mosaic branch
                    // passes its dataset in that position instead.
                    LayerGroup layerGroup = new LayerGroup(nativeHandle, null, this, m_map);
                    m_layersList.add(layerGroup);
                } else if (isLayerHeatmap) {
                    LayerHeatmap layerHeatmap = new LayerHeatmap(nativeHandle, this, m_map);
                    m_layersList.add(layerHeatmap);
                } else if (isLayerGridAggreagte) {
                    LayerGridAggregation layerGridAggregation = new LayerGridAggregation(nativeHandle, this, m_map);
                    m_layersList.add(layerGridAggregation);
                } else if (isExtensionLayer) {
                    // Extension layers are built by a factory on LayerExtensionBase, not by a
                    // constructor, and the factory receives the native handle, this collection and
                    // the map.
                    LayerExtensionBase layerBase = LayerExtensionBase.createUGCInstance(nativeHandle, this, m_map);
                    m_layersList.add(layerBase);
                } else if(isLayerCache){
                    LayerCache layerCache = new LayerCache(nativeHandle, this, m_map);
                    m_layersList.add(layerCache);
                } else {
                    Layer layer = new Layer(nativeHandle, this, m_map);
                    m_layersList.add(layer);
                    // getDataset is called on each plain layer as it is loaded, and its return
                    // value is not kept. add and insert make the same call after a new plain layer
                    // is stored.
                    layer.getDataset();
                }
            }
        }
    }

    /**
     * 返回 Layers 集合包含的图层数目。
     * 
     * @return
     */
    public int getCount() {
        // Reads the native top-level count, so layers nested inside groups are not counted. A zero
        // handle means the object has been disposed, and this check with its localized
        // IllegalStateException is repeated at the start of most methods.
        if (getHandle() == 0) {
            String message = InternalResource.loadString("getCount()", "Handle_ObjectHasBeenDisposed",
                    "mapping_resources");
            throw new IllegalStateException(message);
        } else {
            return LayersNative.jni_GetCount(getHandle());
        }
    }

    /**
     * 当前ugcLayers中图层的总数，包含图层组中图层
     * 
     * @return
     */
    int getTotalCount() {
        // Unlike getCount, this count includes layers inside groups, as reported by the native
        // collection.
        if (getHandle() == 0) {
            String message = InternalResource.loadString("getTotalCount()", "Handle_ObjectHasBeenDisposed",
                    "mapping_resources");
            throw new IllegalStateException(message);
        } else {
            return LayersNative.jni_GetTotalCount(getHandle());
        }
    }

    /**
     * 根据图层名称获取图层对象，如果图层名称无效（图层不存在）则返回 null。
     * 
     * @param name 需要获取对象的图层的名称。
     * @return
     */
    public Layer get(String name) {
        // A null name becomes the empty string before the lookup. The native index from indexOf is
        // used directly as a position in m_layersList, which relies on the two orders matching. An
        // unknown name gives -1 and the method returns null.
        if (getHandle() == 0) {
            String message = InternalResource.loadString("getItem(String name)",
                    "Handle_ObjectHasBeenDisposed", "mapping_resources");
            throw new IllegalStateException(message);
        } else {
            if (name == null) {
                name = "";
            }

            int index = indexOf(name);

            Layer layerItem = null;
            if (index != -1) {
                layerItem = m_layersList.get(index);
            }

            return layerItem;
        }
    }

    /**
     * 根据图层索引值获取图层对象
     * 
     * @param index 需要获取对象的图层或者图层分组的索引值
     * @return
     */
    public Layer get(int index) {
        // The bounds check uses the native count, not the Java list size. Valid indices run from 0
        // to getCount() - 1, and anything else throws IndexOutOfBoundsException.
        if (getHandle() == 0) {
            String message = InternalResource.loadString("getItem(int index)",
                    "Handle_ObjectHasBeenDisposed", "mapping_resources");
            throw new IllegalStateException(message);
        } else {
            if (index < 0 || index >= getCount()) {
                String message = InternalResource.loadString("index", "Global_IndexOutOfBounds",
                        "mapping_resources");
                throw new IndexOutOfBoundsException(message);
            } else {
                return m_layersList.get(index);
            }
        }
    }

    /**
     * Adds a chart layer built from a dataset group. It rejects a null or disposed group and a
     * group from a different workspace, calls the native add, and when the returned handle is 0 it
     * returns null without touching the list or firing an event.
     */
    public Layer addChart(DatasetGroup datasetGroup, boolean addToHead) {
        if (getHandle() == 0) {
            String message = InternalResource.loadString("add(Dataset dataset, boolean addToHead)",
                    "Handle_ObjectHasBeenDisposed", "mapping_resources");
            throw new IllegalStateException(message);
        } else {
            if (datasetGroup == null) {
                String message = InternalResource.loadString("datasetGroup", "Global_ArgumentNull",
                        "mapping_resources");
                throw new IllegalArgumentException(message);
            } else {
                long handle = com.torrerio.data.InternalHandle.getHandle(datasetGroup);

                if (handle == 0) {
                    String message = InternalResource.loadString("datasetGroup",
                            "Global_ArgumentObjectHasBeenDisposed", "mapping_resources");
                    throw new IllegalArgumentException(message);
                }

                Workspace workspaceDatasetGroup = datasetGroup.getDatasource().getWorkspace();
                Workspace workspaceMap = m_map.getWorkspace();
                // Workspaces are compared by native handle, not by Java object identity, so two
                // Java wrappers of the same native workspace pass this check.
                if (com.torrerio.data.InternalHandle.getHandle(workspaceDatasetGroup)
                        != com.torrerio.data.InternalHandle.getHandle(workspaceMap)) {
                    String message = InternalResource.loadString("datasetGroup",
                            "Layers_TheWorkspaceOfDatasetGroupShouldBeTheSameAsMap",
                            "mapping_resources");
                    throw new IllegalArgumentException(message);
                }

                long nativeHandleNew = LayersNative.jni_AddChartLayer(getHandle(), handle, addToHead);

                LayerChart layer = null;
                if (nativeHandleNew != 0) {
                    layer = new LayerChart(nativeHandleNew, this, m_map, datasetGroup);
                    // reset on the new wrapper runs before it is stored and before the added
                    // event, so listeners see an initialized layer.
                    layer.reset();
                    // addToHead puts the layer at index 0, the top of the map. Otherwise it is
                    // appended at the bottom, matching where the native add placed it.
                    if (addToHead) {
                        m_layersList.add(0, layer);
                    } else {
                        m_layersList.add(layer);
                    }

                    LayerAddedEvent event = new LayerAddedEvent(this, layer);
                    fireLayerAdded(event);

                    if (m_flag) {
                        // Sets the map's image size to its current value. This runs only for the
                        // first chart that this Layers object adds successfully.
                        m_map.setImageSize(m_map.getImageSize());
                        m_flag = false;
                    }
                }

                return layer;
            }
        }
    }

    /**
     * Adds a plain layer for a dataset while holding m_lock for the whole call. The checks run in
     * this order: disposed collection, null dataset, disposed dataset, tabular dataset, foreign
     * workspace. Any failure throws, and the finally block still releases the lock.
     */
    public Layer add(Dataset dataset, boolean addToHead) {
        Layer layer = null;

        try {
            m_lock.lock();

            if (getHandle() == 0) {
                String message = InternalResource.loadString("add(Dataset dataset, boolean addToHead)",
                        "Handle_ObjectHasBeenDisposed", "mapping_resources");
                throw new IllegalStateException(message);
            } else {
                if (dataset == null) {
                    String message = InternalResource.loadString("dataset", "Global_ArgumentNull",
                            "mapping_resources");
                    throw new IllegalArgumentException(message);
                } else {
                    long handle = com.torrerio.data.InternalHandle.getHandle(dataset);

                    if (handle == 0) {
                        String message = InternalResource.loadString("dataset",
                                "Global_ArgumentObjectHasBeenDisposed", "mapping_resources");
                        throw new IllegalArgumentException(message);
                    }

                    // Tabular datasets are refused before any native call, with a dedicated
                    // message.
                    if (dataset.getType().equals(DatasetType.TABULAR)) {
                        String message = InternalResource.loadString("dataset",
                                "Layers_TheTypeOfDatasetCanNotBeTABULAR",
                                "mapping_resources");
                        throw new IllegalArgumentException(message);
                    }

                    Workspace workspaceDataset = dataset.getDatasource().getWorkspace();
                    Workspace workspaceMap = m_map.getWorkspace();
                    if (com.torrerio.data.InternalHandle.getHandle(workspaceDataset)
                            != com.torrerio.data.InternalHandle.getHandle(workspaceMap)) {
                        String message = InternalResource.loadString("dataset",
                                "Layers_TheWorkspaceOfDatasetShouldBeTheSameAsMap",
                                "mapping_resources");
                        throw new IllegalArgumentException(message);
                    }

                    long nativeHandleNew = 0;
                    // A native result of 0 means the layer was not created. The method then
                    // returns null, and the list and listeners are left untouched.
                    nativeHandleNew = LayersNative.jni_AddLayer(getHandle(), handle, addToHead);


                    if (nativeHandleNew != 0) {
                        layer = new Layer(nativeHandleNew, this, m_map);
                        layer.reset();
                        if (addToHead) {
                            m_layersList.add(0, layer);
                        } else {
                            m_layersList.add(layer);
                        }

                        // The dataset is read after the layer is stored and before listeners hear
                        // about it, the same order insert and the theme overloads use.
                        layer.getDataset();
                        LayerAddedEvent event = new LayerAddedEvent(this, layer);
                        fireLayerAdded(event);
                    }
                    // Returning from inside the try still runs the finally block, so the lock is
                    // released on both success and failure.
                    return layer;
                }
            }
        } finally {
            m_lock.unlock();
        }

    }

    /**
     * 根据传入的参数创建图层，向地图控件或者图层分组中添加创建好的图层。
     * 
     * @param params 创建图层时的参数
     * @param addToHead 图层加入的位置，若为 true，则加入地图的顶端；若为 false，则加入地图的底端。
     * @return
     */
    public Layer add(java.util.Map<String, Serializable> params, boolean addToHead) {
        // Same as the three-argument overload with no theme.
        return add(params, null, addToHead);
    }

    /**
     * Builds a layer through an extension plugin chosen from the parameter map. It returns null
     * when no plugin matches, when the plugin declines the parameters, or when it creates nothing.
     * A created layer gets the plugin and the optional theme before it is attached through
     * addLayer or add(Layer).
     */
    public Layer add(java.util.Map<String, Serializable> params, Theme theme, boolean addToHead) {
        Layer layer = null;

        try {
            m_lock.lock();

            if (getHandle() == 0) {
                String message = InternalResource.loadString(
                        "add(java.util.Map<String, Serializable> params, Theme theme, boolean addToHead)",
                        "Handle_ObjectHasBeenDisposed", "mapping_resources");
                throw new IllegalStateException(message);
            } else {
                if (params == null) {
                    // A null parameter map is rejected with IllegalArgumentException before any
                    // plugin is looked up.
                    String message = InternalResource.loadString("params",
                            "Global_ArgumentObjectHasBeenDisposed", "mapping_resources");
                    throw new IllegalArgumentException(message);
                }

                LayerExtensionPlugin plugin = LayerExtensionPluginFactory.getPlugin(params);
                if (plugin != null) {
                    if (plugin.canProcess(params)) {
                        // The plugin creates the Layer object. It becomes part of this collection
                        // only through the addLayer or add(Layer) call below, which registers it
                        // with the native collection and fires the events.
                        layer = plugin.creatExtensionLayer(params);

                        if (layer != null) {

                            layer.setExtensionPlugin(plugin);

                            if (theme != null) {
                                layer.setTheme(theme);
                            }

                            // With addToHead the layer goes to position 0. Otherwise add(Layer)
                            // appends it, and add(Layer) returns false without adding when the
                            // layer is already in this list. Both calls lock m_lock again, which
                            // works because the lock is reentrant.
                            if (addToHead) {
                                addLayer(0, layer);
                            } else {
                                add(layer);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Runtime exceptions from the plugin or from attaching pass through unchanged. Checked
            // exceptions are wrapped in a RuntimeException. In both cases the finally block
            // releases the lock.
            if (e instanceof RuntimeException) {
                throw (RuntimeException) e;
            }
            throw new RuntimeException(e);
        } finally {
            m_lock.unlock();
        }

        return layer;
    }

    /**
     * 将数据集添加到图层中
     * 根据传入的参数 dataset 和 addToHead，将数据集添加到图层中
     * @param dataset 添加到图层中的数据集。
     * @param layerSetting 设置的图层风格，即属性。
     * @param addToHead 是否添加到地图的顶端。
     * @return
     */
    public Layer add(Dataset dataset, LayerSetting layerSetting, boolean addToHead) {
        // Settings are applied after add has stored the layer and fired LayerAdded, so added
        // listeners see the layer before the settings are set.
        Layer layer = add(dataset, addToHead);
        if (layerSetting != null) {
            layer.setAdditionalSetting(layerSetting);
        }
        return layer;
    }

    /**
     * Adds a layer with a thematic style. It repeats the checks of add(Dataset, boolean). A null
     * theme falls back to the plain add. Otherwise the theme must have a live handle, must suit
     * the dataset type and, for dot density, must use a numeric field. The native layer receives a
     * clone of the theme.
     */
    public Layer add(Dataset dataset, Theme theme, boolean addToHead) {
        Layer layer = null;

        try {
            m_lock.lock();
            if (getHandle() == 0) {
                String message = InternalResource.loadString("add(Dataset dataset, Theme theme, boolean addToHead)",
                        "Handle_ObjectHasBeenDisposed", "mapping_resources");
                throw new IllegalStateException(message);
            } else {
                if (dataset == null) {
                    String message = InternalResource.loadString("dataset", "Global_ArgumentNull",
                            "mapping_resources");
                    throw new IllegalArgumentException(message);
                } else {
                    long handle = com.torrerio.data.InternalHandle.getHandle(dataset);

                    if (handle == 0) {
                        String message = InternalResource.loadString("dataset",
                                "Global_ArgumentObjectHasBeenDisposed", "mapping_resources");
                        throw new IllegalArgumentException(message);
                    }

                    if (dataset.getType().equals(DatasetType.TABULAR)) {
                        String message = InternalResource.loadString("dataset",
                                "Layers_TheTypeOfDatasetCanNotBeTABULAR",
                                "mapping_resources");
                        throw new IllegalArgumentException(message);
                    }

                    Workspace workspaceDataset = dataset.getDatasource().getWorkspace();
                    Workspace workspaceMap = m_map.getWorkspace();
                    if (com.torrerio.data.InternalHandle.getHandle(workspaceDataset)
                            != com.torrerio.data.InternalHandle.getHandle(workspaceMap)) {
                        String message = InternalResource.loadString("dataset",
                                "Layers_TheWorkspaceOfDatasetShouldBeTheSameAsMap",
                                "mapping_resources");
                        throw new IllegalArgumentException(message);
                    }

                    long nativeHandleNew = 0;

                    if (theme == null) {
                        // Falls back to the plain add while m_lock is still held. The lock is
                        // reentrant, so the nested lock and unlock pair does not block.
                        return add(dataset, addToHead);
                    }

                    long themeHandle = InternalHandle.getHandle(theme);
                    if (themeHandle == 0) {
                        String message = InternalResource.loadString("theme", "Layers_InvalidTheme",
                                "mapping_resources");
                        throw new IllegalArgumentException(message);
                    }


                    ThemeType type = theme.getType();
                    // The result of the general theme and dataset compatibility check. Despite the
                    // variable name, it covers more than vector datasets; see
                    // isDatasetMatchedThemeType.
                    boolean isVector = isDatasetMatchedThemeType(dataset, type);
                    if (!isVector) {
                        String message = InternalResource.loadString("dataset || theme",
                                "Layers_TheTypeOfDatasetIsNotMatchingWithTheTheme",
                                "mapping_resources");
                        throw new IllegalArgumentException(message);
                    }

                    // For dot density, the dot expression is looked up as a field name. When it
                    // matches a field, the field must be BYTE, INT16, INT32, DOUBLE or SINGLE, so
                    // a text field throws. When it matches no field, this check is skipped.
                    if (type.equals(ThemeType.DOTDENSITY)) {
                        String expression = ((ThemeDotDensity) theme).getDotExpression();
                        // The cast to DatasetVector relies on the earlier compatibility check,
                        // which accepts dot density only for vector REGION datasets.
                        FieldInfos fieldInfos = ((DatasetVector) dataset).getFieldInfos();
                        FieldInfo fieldInfo = fieldInfos.get(expression);
                        if (null != fieldInfo) {
                            FieldType fieldType = fieldInfo.getType();
                            boolean isNumber = fieldType.equals(FieldType.BYTE) || fieldType.equals(FieldType.INT16) ||
                                    fieldType.equals(FieldType.INT32) || fieldType.equals(FieldType.DOUBLE) ||
                                    fieldType.equals(FieldType.SINGLE);
                            if (isNumber == false) {
                                String message = InternalResource.loadString("",
                                        "ThemeDotDensity_OnlySupportNumberField",
                                        "mapping_resources");
                                throw new IllegalArgumentException(message);
                            }
                        }
                    }

                    // The clone, not the caller's theme, goes to the native layer. The clone is
                    // marked as not disposable from Java, and its handle is checked again because
                    // cloning may fail to produce a native theme.
                    Theme clonedTheme = Theme.clone(theme);
                    InternalHandleDisposable.setIsDisposable(clonedTheme, false);
                    themeHandle = InternalHandle.getHandle(clonedTheme);
                    if (themeHandle == 0) {
                        String message = InternalResource.loadString("theme", "Layers_InvalidTheme",
                                "mapping_resources");
                        throw new IllegalArgumentException(message);
                    }

                    // Same storage, getDataset call and event sequence as the theme-less add. A
                    // native result of 0 returns null.
                    nativeHandleNew = LayersNative.jni_AddLayerWithTheme(getHandle(), handle, themeHandle, addToHead);

                    if (nativeHandleNew != 0) {
                        layer = new Layer(nativeHandleNew, this, m_map);
                        layer.reset();
                        if (addToHead) {
                            m_layersList.add(0, layer);
                        } else {
                            m_layersList.add(layer);
                        }

                        layer.getDataset();
                        LayerAddedEvent event = new LayerAddedEvent(this, layer);
                        fireLayerAdded(event);
                    }
                    return layer;
                }
            }
        } finally {
            m_lock.unlock();
        }

    }

    /**
     * 向地图中指定位置添加图层
     * 参考 add(Dataset dataset, boolean addToHead) 方法，不同之处是在指定位置添加图层。
     * @param index 图层添加到地图控件中的位置索引。索引值从 0 开始，小于等于 getCount()的值。
     * @param dataset 生成图层的数据集。
     * @return
     */
    public Layer insert(int index, Dataset dataset) {
        Layer layer = null;

        try {
            m_lock.lock();
            if (getHandle() == 0) {
                String message = InternalResource.loadString("insert(int index, Dataset dataset)",
                        "Handle_ObjectHasBeenDisposed", "mapping_resources");
                throw new IllegalStateException(message);
            } else {
                if (index < 0 || index > getCount()) {
                    String message = InternalResource.loadString("index", "Global_IndexOutOfBounds",
                            "mapping_resources");
                    throw new IllegalArgumentException(message);
                } else {
                    if (dataset == null) {
                        String message = InternalResource.loadString("dataset", "Global_ArgumentNull",
                                "mapping_resources");
                        throw new IllegalArgumentException(message);
                    } else {
                        long handle = com.torrerio.data.InternalHandle.getHandle(dataset);

                        if (handle == 0) {
                            String message = InternalResource.loadString("dataset",
                                    "Global_ArgumentObjectHasBeenDisposed",
                                    "mapping_resources");
                            throw new IllegalArgumentException(message);
                        }

                        if (dataset.getType().equals(DatasetType.TABULAR)) {
                            String message = InternalResource.loadString("dataset",
                                    "Layers_TheTypeOfDatasetCanNotBeTABULAR",
                                    "mapping_resources");
                            throw new IllegalArgumentException(message);
                        }

                        Workspace workspaceDataset = dataset.getDatasource().getWorkspace();
                        Workspace workspaceMap = m_map.getWorkspace();
                        if (com.torrerio.data.InternalHandle.getHandle(workspaceDataset)
                                != com.torrerio.data.InternalHandle.getHandle(workspaceMap)) {
                            String message = InternalResource.loadString("dataset",
                                    "Layers_TheWorkspaceOfDatasetShouldBeTheSameAsMap",
                                    "mapping_resources");
                            throw new IllegalArgumentException(message);
                        }

                        // The native insert and the Java list insert use the same index, which
                        // keeps the two orders matching.
                        long nativeHandleNew = LayersNative.jni_Insert(getHandle(), handle, index);

                        if (nativeHandleNew != 0) {
                            layer = new Layer(nativeHandleNew, this, m_map);
                            layer.reset();
                            m_layersList.add(index, layer);

                            layer.getDataset();
                            LayerAddedEvent event = new LayerAddedEvent(this, layer);
                            fireLayerAdded(event);
                        }

                        return layer;
                    }
                }
            }
        } finally {
            m_lock.unlock();
        }
    }

    /**
     * 将数据集添加到图层中
     * 根据传入的参数 dataset，index 和 layerSetting，将数据集添加到图层中
     * @param index 图层应添加到地图中的位置索引。索引值从 0 开始，小于等于 getCount()的值。
     * @param dataset 添加到图层中的数据集。
     * @param layerSetting 图层的风格设置。
     * @return
     */
    public Layer insert(int index, Dataset dataset, LayerSetting layerSetting) {
        // The settings are applied after insert has fired LayerAdded, so added listeners see the
        // layer before the settings are set.
        Layer layer = insert(index, dataset);
        layer.setAdditionalSetting(layerSetting);
        return layer;
    }

    /**
     * Like insert(int, Dataset) with the theme steps of add(Dataset, Theme, boolean). Unlike that
     * add overload, a null or disposed theme throws here instead of falling back to a plain
     * insert.
     */
    public Layer insert(int index, Dataset dataset, Theme theme) {
        Layer layer = null;

        try {
            m_lock.lock();
            if (getHandle() == 0) {
                String message = InternalResource.loadString("insert(int index, Dataset dataset, Theme theme)",
                        "Handle_ObjectHasBeenDisposed", "mapping_resources");
                throw new IllegalStateException(message);
            } else {
                if (index < 0 || index > getCount()) {
                    String message = InternalResource.loadString("index", "Global_IndexOutOfBounds",
                            "mapping_resources");
                    throw new IllegalArgumentException(message);
                } else {
                    if (dataset == null) {
                        String message = InternalResource.loadString("dataset", "Global_ArgumentNull",
                                "mapping_resources");
                        throw new IllegalArgumentException(message);
                    } else {
                        long handle = com.torrerio.data.InternalHandle.getHandle(dataset);

                        if (handle == 0) {
                            String message = InternalResource.loadString("dataset",
                                    "Global_ArgumentObjectHasBeenDisposed",
                                    "mapping_resources");
                            throw new IllegalArgumentException(message);
                        }

                        if (dataset.getType().equals(DatasetType.TABULAR)) {
                            String message = InternalResource.loadString("dataset",
                                    "Layers_TheTypeOfDatasetCanNotBeTABULAR",
                                    "mapping_resources");
                            throw new IllegalArgumentException(message);
                        }

                        Workspace workspaceDataset = dataset.getDatasource().getWorkspace();
                        Workspace workspaceMap = m_map.getWorkspace();
                        if (com.torrerio.data.InternalHandle.getHandle(workspaceDataset)
                                != com.torrerio.data.InternalHandle.getHandle(workspaceMap)) {
                            String message = InternalResource.loadString("dataset",
                                    "Layers_TheWorkspaceOfDatasetShouldBeTheSameAsMap",
                                    "mapping_resources");
                            throw new IllegalArgumentException(message);
                        }

                        long nativeHandleNew = 0;

                        // A null theme is checked before getHandle is read from it, so both cases
                        // produce the same invalid-theme message.
                        if (theme == null || InternalHandle.getHandle(theme) == 0) {
                            String message = InternalResource.loadString("theme", "Layers_InvalidTheme",
                                    "mapping_resources");
                            throw new IllegalArgumentException(message);
                        }

                        // 判断Theme属性和DataSet属性是否匹配
                        ThemeType type = theme.getType();
                        boolean isVector = isDatasetMatchedThemeType(dataset, type);
                        if (!isVector) {
                            String message = InternalResource.loadString("dataset || theme",
                                    "Layers_TheTypeOfDatasetIsNotMatchingWithTheTheme",
                                    "mapping_resources");
                            throw new IllegalArgumentException(message);
                        }

                        // Same numeric-field rule for dot density as in add with a theme. The cast
                        // is valid because dot density matched only a vector region dataset.
                        if (type.equals(ThemeType.DOTDENSITY)) {
                            String expression = ((ThemeDotDensity) theme).getDotExpression();
                            FieldInfos fieldInfos = ((DatasetVector) dataset).getFieldInfos();
                            FieldInfo fieldInfo = fieldInfos.get(expression);
                            if (null != fieldInfo) {
                                FieldType fieldType = fieldInfo.getType();
                                boolean isNumber = fieldType.equals(FieldType.BYTE) ||
                                        fieldType.equals(FieldType.INT16) ||
                                        fieldType.equals(FieldType.INT32) ||
                                        fieldType.equals(FieldType.DOUBLE) ||
                                        fieldType.equals(FieldType.SINGLE);
                                if (isNumber == false) {
                                    String message = InternalResource.loadString("",
                                            "ThemeDotDensity_OnlySupportNumberField",
                                            "mapping_resources");
                                    throw new IllegalArgumentException(message);
                                }
                            }
                        }

                        // The native layer receives a clone, and the caller's theme object stays
                        // separate from it.
                        Theme clonedTheme = Theme.clone(theme);
                        InternalHandleDisposable.setIsDisposable(clonedTheme, false);
                        long themeHandle = InternalHandle.getHandle(clonedTheme);
                        if (themeHandle == 0) {
                            String message = InternalResource.loadString("theme", "Layers_InvalidTheme",
                                    "mapping_resources");
                            throw new IllegalArgumentException(message);
                        }
                        nativeHandleNew = LayersNative.jni_InsertWithTheme(getHandle(), handle, themeHandle, index);

                        if (nativeHandleNew != 0) {
                            layer = new Layer(nativeHandleNew, this, m_map);
                            layer.reset();
                            // Stored at the requested index so that the Java list and the native
                            // order stay aligned.
                            m_layersList.add(index, layer);

                            layer.getDataset();
                            LayerAddedEvent event = new LayerAddedEvent(this, layer);
                            fireLayerAdded(event);
                        }

                        return layer;
                    }
                }
            }
        } finally {
            m_lock.unlock();
        }
    }

    /**
     * 删除索引值在一定范围（指定范围）内的图层。
     * 移除指定的图层范围之前，请确保该范围的值是有效的，即 startIndex 和 count 值是有效的。
     * @param startIndex 想删除的图层范围的起始位置。索引值从 0 开始，小于图层个数（getCount()的返回值） 。
     * @param count 想删除的图层个数。
     * @return
     */
    public int removeRange(int startIndex, int count) {
        int nearIndex;
        try {
            m_lock.lock();
            if (getHandle() == 0) {
                String message = InternalResource.loadString("removeRange(int startIndex, int count)",
                        "Handle_ObjectHasBeenDisposed", "mapping_resources");
                throw new IllegalStateException(message);
            } else {
                int layersCount = getCount();

                if (startIndex < 0 || startIndex >= layersCount) {
                    String message = InternalResource.loadString("startIndex", "Global_IndexOutOfBounds",
                            "mapping_resources");
                    throw new IndexOutOfBoundsException(message);
                } else {
                    if (startIndex + count < startIndex || startIndex + count > layersCount) {
                        String message = InternalResource.loadString("count", "Layers_TheCountIsInvalid",
                                "mapping_resources");
                        throw new IllegalArgumentException(message);
                    } else {
                        // The native call returns how many layers it removed, and only that many
                        // wrappers are dropped. No LayerRemoved events are fired for a range
                        // removal.
                        nearIndex = LayersNative.jni_RemoveRange(getHandle(), startIndex, count);

                        // 从后向前遍历，并删除该位置的图层
                        for (int i = startIndex + nearIndex - 1; i >= startIndex; i--) {
                            Layer layerRemove = m_layersList.get(i);
                            m_layersList.remove(i);
                            // The wrapper's handle is cleared after it leaves the list, so code
                            // still holding the object sees it as disposed.
                            layerRemove.clearHandle();
                        }
                    }
                }
            }
        } finally {
            m_lock.unlock();
        }

        return nearIndex;
    }

    /**
     * 移除指定位置的图层
     * @param index 想移除的图层在地图控件中的位置索引。
     * @return 是否移除指定图层
     */
    public boolean remove(int index) {
        boolean isSuccess = false;

        try {
            m_lock.lock();
            if (getHandle() == 0) {
                String message = InternalResource.loadString("remove(int index)",
                        "Handle_ObjectHasBeenDisposed", "mapping_resources");
                throw new IllegalStateException(message);
            } else {
                if (index < 0 || index >= getCount()) {
                    String message = InternalResource.loadString("index", "Global_IndexOutOfBounds",
                            "mapping_resources");
                    throw new IndexOutOfBoundsException(message);
                } else {
                    String name = m_layersList.get(index).getName();

                    if (LayersNative.jni_RemoveByIndex(getHandle(), index) == 1) {
                        Layer layerRemove = m_layersList.get(index);
                        m_layersList.remove(index);
                        isSuccess = true;
                        // 触发图层删除事件，外部用户可通过注册此事件，获取已删除图层的相关信息
                        LayerRemovedEvent event = new LayerRemovedEvent(this, layerRemove, name, index);
                        // The event fires before clearHandle, so listeners receive a layer whose
                        // handle is still set, along with its former name and index.
                        fireLayerRemoved(event);
                        // 该Layer对象已经执行了Dispose操作，因此将此Layer对象的句柄置空，使三者保持一致
                        layerRemove.clearHandle();

                    }
                    return isSuccess;
                }
            }
        } finally {
            m_lock.unlock();
        }
    }

    /**
     * 移除指定名称的图层
     * @param name 想移除的图层的名称。
     * @return 是否移除指定图层
     */
    public boolean remove(String name) {
        boolean isSuccess = false;

        try {
            m_lock.lock();

            if (getHandle() == 0) {
                String message = InternalResource.loadString("remove(String name)",
                        "Handle_ObjectHasBeenDisposed", "mapping_resources");
                throw new IllegalStateException(message);
            } else {
                if (name != null) {
                    int index = indexOf(name);

                    if (index != -1) {
                        if (LayersNative.jni_RemoveByIndex(getHandle(), index) == 1) {
                            Layer layerRemove = m_layersList.get(index);
                            m_layersList.remove(index);
                            // Unlike remove(int), the handle is cleared before the removed event
                            // fires. Listeners therefore receive a layer whose handle is already
                            // cleared, and should use the event's name and index instead.
                            layerRemove.clearHandle();
                            isSuccess = true;

                            // 触发图层删除事件，外部用户可通过注册此事件，获取已删除图层的相关信息
                            LayerRemovedEvent event = new LayerRemovedEvent(this, layerRemove, name, index);
                            fireLayerRemoved(event);
                        }
                    }
                }
                return isSuccess;
            }
        } finally {
            m_lock.unlock();
        }
    }

    /**
     * 移除地图中的所有图层。
     */
    public void clear() {
        if (getHandle() == 0) {
            String message = InternalResource.loadString("clear()", "Handle_ObjectHasBeenDisposed",
                    "mapping_resources");
            throw new IllegalStateException(message);
        } else {
            m_lock.lock();
            LayersNative.jni_Clear(getHandle());
            if (m_layersList != null) {
                for (int i = 0, count = m_layersList.size(); i < count; i++) {
                    m_layersList.get(i).clearHandle();
                }

                m_layersList.clear();
            }

            m_lock.unlock();
        }
    }

    /**
     * 返回当前图层集合中指定图层的索引值，若该图层不存在，则返回-1。
     * @param name 想获取索引值的图层的名称。
     * @return
     */
    public int indexOf(String name) {
        if (getHandle() == 0) {
            String message = InternalResource.loadString("indexOf(String name)",
                    "Handle_ObjectHasBeenDisposed", "mapping_resources");
            throw new IllegalStateException(message);
        } else {
            m_lock.lock();

            int index = -1;
            if (name != null) {
                index = LayersNative.jni_IndexOf(getHandle(), name);
            }

            m_lock.unlock();
            return index;
        }
    }

    /**
     * 检测图层集合中是否存在指定名称的图层。
     * @param name 想要查找的图层的名称。
     * @return
     */
    public boolean contains(String name) {
        if (getHandle() == 0) {
            String message = InternalResource.loadString("contains(String name)",
                    "Handle_ObjectHasBeenDisposed", "mapping_resources");
            throw new IllegalStateException(message);
        } else {
            boolean isContained = false;
            if (name != null) {
                isContained = LayersNative.jni_Contains(getHandle(), name);
            }
            return isContained;
        }
    }

    /**
     * 将指定位置的图层移到地图控件的最上面。
     * @param index 想要移到最上面的图层的索引值。
     * @return 返回操作是否成功。
     */
    public boolean moveToTop(int index) {
        if (getHandle() == 0) {
            String message = InternalResource.loadString("moveToTop(int index)",
                    "Handle_ObjectHasBeenDisposed", "mapping_resources");
            throw new IllegalStateException(message);
        } else {
            if (index < 0 || index >= getCount()) {
                String message = InternalResource.loadString("index", "Global_IndexOutOfBounds",
                        "mapping_resources");
                throw new IndexOutOfBoundsException(message);
            } else {
                boolean isSuccess;
                if (index == 0) {
                    isSuccess = true;
                } else {
                    try {
                        m_lock.lock();
                        Layer layer = m_layersList.remove(index);
                        m_layersList.add(0, layer);
                        isSuccess = LayersNative.jni_MoveToTop(getHandle(), index);
                    } finally {
                        m_lock.unlock();
                    }

                }
                return isSuccess;
            }
        }
    }

    /**
     * 将指定位置的图层移到地图控件的最下面
     * @param index 想要移到最下面的图层的索引值。
     * @return 操作是否成功
     */
    public boolean moveToBottom(int index) {
        if (getHandle() == 0) {
            String message = InternalResource.loadString("moveToBottom(int index)",
                    "Handle_ObjectHasBeenDisposed", "mapping_resources");
            throw new IllegalStateException(message);
        } else {
            int count = getCount();
            if (index < 0 || index >= count) {
                String message = InternalResource.loadString("index", "Global_IndexOutOfBounds",
                        "mapping_resources");
                throw new IndexOutOfBoundsException(message);
            } else {
                boolean isSuccess;
                if (index == count - 1) {
                    isSuccess = true;
                } else {
                    m_lock.lock();
                    Layer layer = m_layersList.remove(index);
                    m_layersList.add(layer);
                    isSuccess = LayersNative.jni_MoveBottom(getHandle(), index);
                    m_lock.unlock();
                }
                return isSuccess;
            }
        }
    }

    /**
     * 将指定位置的图层提升一层。
     * @param index 需要向上叠放的图层的索引值。
     * @return 操作是否成功
     */
    public boolean moveUp(int index) {
        if (getHandle() == 0) {
            String message = InternalResource.loadString("moveUp(int index)",
                    "Handle_ObjectHasBeenDisposed", "mapping_resources");
            throw new IllegalStateException(message);
        } else {
            int count = getCount();
            if (index < 0 || index >= count) {
                String message = InternalResource.loadString("index", "Global_IndexOutOfBounds",
                        "mapping_resources");
                throw new IndexOutOfBoundsException(message);
            } else {
                boolean isSuccess;
                if (index == 0) {
                    isSuccess = true;
                } else {
                    m_lock.lock();
                    Layer layer = m_layersList.remove(index);
                    m_layersList.add(index - 1, layer);
                    isSuccess = LayersNative.jni_MoveUp(getHandle(), index);
                    m_lock.unlock();
                }

                return isSuccess;
            }
        }
    }

    /**
     * 将指定位置的图层下降一层。
     * @param index 需要向下叠放的图层的索引值。
     * @return 操作是否成功
     */
    public boolean moveDown(int index) {
        if (getHandle() == 0) {
            String message = InternalResource.loadString("moveDown(int index)",
                    "Handle_ObjectHasBeenDisposed", "mapping_resources");
            throw new IllegalStateException(message);
        } else {
            int count = getCount();
            if (index < 0 || index >= count) {
                String message = InternalResource.loadString("index", "Global_IndexOutOfBounds",
                        "mapping_resources");
                throw new IndexOutOfBoundsException(message);
            } else {
                boolean isSuccess;
                if (index == count - 1) {

                    isSuccess = true;
                } else {
                    m_lock.lock();
                    Layer layer = m_layersList.remove(index + 1);
                    m_layersList.add(index, layer);
                    isSuccess = LayersNative.jni_MoveDown(getHandle(), index);
                    m_lock.unlock();
                }
                return isSuccess;
            }
        }
    }

    /**
     * 将图层从源索引（srcIndex）移动到目标索引（desIndex）的图层所在位置
     * @param srcIndex 需要移动的图层的起始位置。索引值从 0 开始，取值范围是 0 到图层总数-1。
     * @param desIndex 目标位置。索引值从 0 开始，小于图层总数。
     * @return 操作是否成功
     */
    public boolean moveTo(int srcIndex, int desIndex) {
        if (getHandle() == 0) {
            String message = InternalResource.loadString("moveTo(int srcIndex, int desIndex)",
                    "Handle_ObjectHasBeenDisposed", "mapping_resources");
            throw new IllegalStateException(message);
        } else {
            int count = getCount();
            if (srcIndex < 0 || srcIndex >= count) {
                String message = InternalResource.loadString("srcIndex", "Global_IndexOutOfBounds",
                        "mapping_resources");
                throw new IndexOutOfBoundsException(message);
            } else {
                if (desIndex < 0 || desIndex >= count) {
                    String message = InternalResource.loadString("desIndex", "Global_IndexOutOfBounds",
                            "mapping_resources");
                    throw new IndexOutOfBoundsException(message);
                } else {
                    boolean isSuccess;
                    if (srcIndex == desIndex) {
                        isSuccess = true;
                    } else {
                        m_lock.lock();

                        Layer layer = m_layersList.remove(srcIndex);
                        m_layersList.add(desIndex, layer);

                        isSuccess = LayersNative.jni_MoveTo(getHandle(), srcIndex, desIndex);
                        m_lock.unlock();
                    }
                    return isSuccess;
                }
            }
        }
    }

    /**
     * Factory used by code in this package in place of the protected constructor.
     */
    protected static Layers createInstance(long handle, Map map, ReentrantLock lock) {
        return new Layers(handle, map, lock);
    }

    /**
     * Clears the handle of every wrapper, drops the list and the map, and sets this handle to 0.
     * After this, every method that checks getHandle throws IllegalStateException. reset calls
     * this first.
     */
    @Override
    protected void clearHandle() {
        if (m_layersList != null) {
            for (int i = 0, count = m_layersList.size(); i < count; i++) {
                m_layersList.get(i).clearHandle();
            }

            m_layersList.clear();
            m_layersList = null;
        }

        m_map = null;
        setHandle(0);
    }

    /**
     * Package access to the live list itself, so changes made by the caller change this
     * collection's state directly.
     */
    ArrayList<Layer> getLayersList() {
        return m_layersList;
    }

    /**
     * 用于获取地图中所有的图层对象，包含图层分组中的图层。若 isVisibleOnly=true，则获取所有可见的图层；
     * 若 isVisibleOnly=false，则获取所有图层包括可见和不可见的图层。
     * @param isVisibleOnly
     * @return
     */
    public ArrayList<Layer> getAllLayers(boolean isVisibleOnly) {
        ArrayList<Layer> layers = new ArrayList<Layer>();
        for (Layer item : m_layersList) {
            item.getContainedLayers(layers, isVisibleOnly);
        }

        return layers;
    }

    /**
     * 添加图层绘制监听事件，该事件在绘制图层前触发。外部可以在需要接收事件时，添加图层绘制监听事件；
     * 在不需要接收该事件时，注销相应的监听事件和处理函数。
     * @param listener
     */
    @Deprecated
    public synchronized void addDrawingListener(LayerDrawingListener listener) {
        if (m_layerDrawingListeners == null) {
            m_layerDrawingListeners = new Vector();
        }
        if (!m_layerDrawingListeners.contains(listener)) {
            m_layerDrawingListeners.add(listener);
        }
    }

    /**
     * 添加图层绘制监听事件，该事件在绘制图层前触发。
     * 该函数在添加绘制监听事件时，将图层绘制监听事件添加至最上方，并不是将上次添加的图层绘制监听事件添加至最上方。
     * @param listener
     */
    public synchronized void addLayerDrawingListener(LayerDrawingListener listener) {
        if (m_layerDrawingListeners == null) {
            m_layerDrawingListeners = new Vector();
        }

        if ((m_layerDrawingListeners.isEmpty())) {
            if (m_layerDrawnListeners == null || m_layerDrawnListeners.isEmpty()) {
                LayersNative.jni_SetEnableLayerDrawingCallback(getHandle(), this, true);
            }
        }

        if (!m_layerDrawingListeners.contains(listener)) {
            m_layerDrawingListeners.insertElementAt(listener, 0);
        }
    }

    /**
     * 注销图层绘制监听事件，从图层绘制事件监听者列表中移除该监听事件的指定的处理函数
     * 。<br>
     * 移除指定的处理函数后，若 DrawingListeners 和 DrawnListeners 列表为空，则函数还将设置
     * 不接受图层绘制事件
     * @param listener 要注销的图层绘制监听者。
     */
    @Deprecated
    public synchronized void removeDrawingListener(LayerDrawingListener listener) {
        if (m_layerDrawingListeners != null && m_layerDrawingListeners.contains(listener)) {
            m_layerDrawingListeners.remove(listener);
        }

        if (((m_layerDrawingListeners == null) || (m_layerDrawingListeners.isEmpty())) &&
                ((m_layerDrawnListeners == null) || (m_layerDrawnListeners.isEmpty()))) {
            LayersNative.jni_SetEnableLayerDrawingCallback(getHandle(), this, false);
        }
    }

    /**
     * 注销图层绘制监听事件，从图层绘制事件监听者列表中移除该监听事件的指定的处理函数
     * 。<br>
     * 移除指定的处理函数后，若 DrawingListeners 和 DrawnListeners 列表为空，则函数还将设置
     * 不接受图层绘制事件
     * @param listener 要注销的图层绘制监听者。
     */
    public synchronized void removeLayerDrawingListener(LayerDrawingListener listener) {
        if (m_layerDrawingListeners != null && m_layerDrawingListeners.contains(listener)) {
            m_layerDrawingListeners.remove(listener);
        }

        if (((m_layerDrawingListeners == null) || (m_layerDrawingListeners.isEmpty())) &&
                ((m_layerDrawnListeners == null) || (m_layerDrawnListeners.isEmpty()))) {
            LayersNative.jni_SetEnableLayerDrawingCallback(getHandle(), this, false);

        }
    }

    /**
     * 图层绘制前触发的事件，调用图层绘制事件监听者列表中，处理图层绘制事件的函数。
     * @param e 图层绘制事件，包含图层绘制事件监听器必须获知的消息
     */
    protected void fireDrawing(LayerDrawingEvent e) {
        if (m_layerDrawingListeners != null) {
            Vector targets;
            targets = m_layerDrawingListeners;

            for (int i = targets.size() - 1; i >= 0; i--) {
                ((LayerDrawingListener) targets.elementAt(i)).layerDrawing(e);
            }
        }
    }

    /**
     * 图层绘制前回调方法，用于引发图层绘制前事件，关联图层绘制监听接口相关事件的处理
     * @param layers 所绘制图层所在的图层集合
     * @param layerIndex 所绘制图层所在 Layers 中的位置索引
     * @param paintGrphicsHandle 绘制图层的 Painter 对象
     * @param pathorName 所绘制图层在 Layers 中的索引路径
     */
    static void layerDrawingCallBack(Layers layers, int layerIndex, long bufferImageHandle, long paintGrphicsHandle,
            long cancelHandle, String pathorName) {

        if (layers != null) {

            Layer layer = findLayerInLayers(layers, layerIndex, pathorName);
            if (layer == null) {
                return;
            }

            Boolean cancelBool = InternalToolkitMapping.getHandleBooleanValue(cancelHandle);
            // The painter wraps the native graphics handle for the map, so listeners can draw
            // through it.
            MapPainter painter = new MapPainter(layers.m_map, paintGrphicsHandle);
            InternalHandle.getHandle(layers.m_map);
            LayerDrawingEvent e = new LayerDrawingEvent(layers, layer, painter, cancelBool);
            layers.fireDrawing(e);
            InternalToolkitMapping.setHandleBooleanValue(cancelHandle, e.getCancel());
        }
    }

    /**
     * 增加图层绘制后事件监听者，指定处理图层绘制后事件的函数。<br>
     * 判断 DrawingListeners 和 DrawnListeners 列表是否为空，若为空则设置可以接收图层绘制后事件。
     * @param listener 图层绘制后监听者
     */
    @Deprecated
    public synchronized void addDrawnListener(LayerDrawnListener listener) {
        addLayerDrawnListener(listener);
    }

    /**
     * 增加图层绘制后事件监听者，指定处理图层绘制后事件的函数。<br>
     * 判断 DrawingListeners 和 DrawnListeners 列表是否为空，若为空则设置可以接收图层绘制后事件。
     * @param listener 图层绘制后监听者
     */
    public synchronized void addLayerDrawnListener(LayerDrawnListener listener) {
        if (m_layerDrawnListeners == null) {
            m_layerDrawnListeners = new Vector();
        }

        if (((m_layerDrawingListeners == null) || (m_layerDrawingListeners.isEmpty())) && (m_layerDrawnListeners.isEmpty())) {
            LayersNative.jni_SetEnableLayerDrawnCallback(getHandle(), this, true);
        }

        if (!m_layerDrawnListeners.contains(listener)) {
            m_layerDrawnListeners.insertElementAt(listener, 0);
        }
    }

    /**
     * 注销图层绘制后事件监听者，从图层绘制后事件监听者列表中移除该监听事件的指定的处理函数。<br>
     * 移除指定的处理函数后，若 DrawingListeners 和 DrawnListeners 列表为空则不设置接受绘制事件。
     * @param listener 要注销的图层绘制后监听者。
     */
    @Deprecated
    public synchronized void removeDrawnListener(LayerDrawnListener listener) {
        removeLayerDrawnListener(listener);
    }

    /**
     * 注销图层绘制后事件监听者，从图层绘制后事件监听者列表中移除该监听事件的指定的处理函数。<br>
     * 移除指定的处理函数后，若 DrawingListeners 和 DrawnListeners 列表为空则不设置接受绘制事件。
     * @param listener 要注销的图层绘制后监听者。
     */
    public synchronized void removeLayerDrawnListener(LayerDrawnListener listener) {
        if (m_layerDrawnListeners != null && m_layerDrawnListeners.contains(listener)) {
            m_layerDrawnListeners.remove(listener);
        }

        if (((m_layerDrawingListeners == null) || (m_layerDrawingListeners.isEmpty())) &&
                ((m_layerDrawnListeners == null) || (m_layerDrawnListeners.isEmpty()))) {
            LayersNative.jni_SetEnableLayerDrawnCallback(getHandle(), this, false);

        }
    }

    /**
     * 图层绘制后触发的事件，调用图层绘制后事件监听者列表中，处理图层绘制后事件的函数。
     * @param e 图层绘制后事件，包含图层绘制后事件监听器必须获知的消息。
     */
    protected void fireDrawn(LayerDrawnEvent e) {
        if (m_layerDrawnListeners != null) {
            Vector targets;
            targets = m_layerDrawnListeners;

            for (int i = targets.size() - 1; i >= 0; i--) {
                ((LayerDrawnListener) targets.elementAt(i)).layerDrawn(e);
            }
        }
    }

    /**
     * Resolves the layer a callback refers to. Without a '/' the path is ignored and layerIndex is
     * used against the top-level layers. Otherwise each '/'-separated segment is a decimal index:
     * "2/0" means child 0 of top-level group 2. An out-of-range index or a non-group top-level
     * item gives null.
     */
    static Layer findLayerInLayers(Layers layers, int layerIndex, String pathorName) {
        int index = pathorName.indexOf("/");
        if (index < 0) {
            if (0 <= layerIndex && layerIndex < layers.getCount()) {
                return layers.get(layerIndex);
            } else {
                return null;
            }
        } else {
            String subString = pathorName.substring(0, index);
            String subPath = pathorName.substring(index + 1);

            // The first path segment replaces the layerIndex argument. A segment that is not a
            // decimal integer makes parseToInt throw NumberFormatException.
            layerIndex = parseToInt(subString);
            if (0 <= layerIndex && layerIndex < layers.getCount()) {
                Layer layer = layers.get(layerIndex);
                LayerGroup layerGoup = null;
                // Whether the item is a group is decided by the native object, through its handle,
                // not by the Java class of the wrapper.
                if (LayerGroupNative.jni_IsLayerGroup(getHandle(layer))) {
                    layerGoup = (LayerGroup) layers.get(layerIndex);
                }

                if (layerGoup != null) {
                    return findLayerInGroup(layerGoup, subPath);
                } else {
                    return null;
                }
            } else {
                return null;
            }
        }
    }

    /**
     * Walks the remaining path inside a group. The last segment selects the child returned. Every
     * earlier segment must select a child group, because that child is cast to LayerGroup before
     * the walk continues. Example: "1/3" returns child 3 of the group at child index 1.
     */
    static Layer findLayerInGroup(LayerGroup layerGroup, String pathorName) {
        int index = pathorName.indexOf("/");
        if (index < 0) {
            int layerIndex = parseToInt(pathorName);
            if (0 <= layerIndex && layerIndex < layerGroup.getCount()) {
                return layerGroup.get(layerIndex);
            } else {
                return null;
            }
        } else {
            String subString = pathorName.substring(0, index);
            String subPath = pathorName.substring(index + 1);
            int layerIndex = parseToInt(subString);
            if (0 <= layerIndex && layerIndex < layerGroup.getCount()) {
                LayerGroup group = (LayerGroup) layerGroup.get(layerIndex);
                if (group != null) {
                    return findLayerInGroup(group, subPath);
                } else {
                    return null;
                }
            } else {
                return null;
            }
        }
    }

    /**
     * Plain decimal parsing. "12" gives 12, and "-1" gives -1, which then fails the range checks
     * and yields null. Any other text throws NumberFormatException.
     */
    static int parseToInt(String strNum) {

        return Integer.parseInt(strNum);

    }

    /**
     * 图层绘制后回调方法，用于引发图层绘制后事件，关联图层绘制后监听接口相关事件的处理
     * @param layers 所绘制图层所在的图层集合
     * @param layerIndex 所绘制图层所在 Layers 中的位置索引
     * @param paintGrphicsHandle 绘制图层的Painter 对象
     * @param pathorName 所绘制图层在 Layers 中的索引路径
     */
    static void layerDrawnCallBack(Layers layers, int layerIndex, long paintGrphicsHandle, String pathorName) {
        if (layers != null) {
            Layer layer = findLayerInLayers(layers, layerIndex, pathorName);
            if (layer == null) {
                return;
            }

            MapPainter painter = new MapPainter(layers.m_map, paintGrphicsHandle);

            LayerDrawnEvent e = new LayerDrawnEvent(layers, layer, painter);
            layers.fireDrawn(e);

            // 复制bufferImage中的数据到UGCImage对象中去
            painter.copyBufferImageToUGC();
            painter.realeaseGraphics();
        }
    }

    /**
     * 添加图层添加监听事件，使指定的处理函数能够处理图层添加发生的事件
     * @param listener 用于处理图层添加事件的监听者。
     */
    @Deprecated
    public synchronized void addAddedListener(LayerAddedListener listener) {
        addLayerAddedListener(listener);
    }

    /**
     * 添加图层添加监听事件，使指定的处理函数能够处理图层添加发生的事件
     * @param listener 用于处理图层添加事件的监听者。
     */
    public synchronized void addLayerAddedListener(LayerAddedListener listener) {
        if (m_layerAddedListeners == null) {
            m_layerAddedListeners = new Vector();
        }
        if (!m_layerAddedListeners.contains(listener)) {
            m_layerAddedListeners.insertElementAt(listener, 0);
        }
    }

    /**
     * 注销图层添加监听事件，从图层添加监听事件监听者列表中移除该监听事件指定的处理函数
     * @param listener 要注销的图层添加监听者。
     */
    @Deprecated
    public synchronized void removeAddedListener(LayerAddedListener listener) {
        removeLayerAddedListener(listener);
    }

    /**
     * 注销图层添加监听事件，从图层添加监听事件监听者列表中移除该监听事件指定的处理函数
     * @param listener 要注销的图层添加监听者。
     */
    public synchronized void removeLayerAddedListener(LayerAddedListener listener) {
        if (m_layerAddedListeners != null && m_layerAddedListeners.contains(listener)) {
            m_layerAddedListeners.remove(listener);

        }
    }

    /**
     * 图层添加后触发的事件，调用图层添加事件监听者列表中，处理图层添加事件的函数。
     * @param e 图层添加事件，包含图层添加事件监听器必须获知的消息。
     */
    protected void fireLayerAdded(LayerAddedEvent e) {
        if (m_layerAddedListeners != null) {
            Vector targets;
            targets = m_layerAddedListeners;

            for (int i = targets.size() - 1; i >= 0; i--) {
                ((LayerAddedListener) targets.elementAt(i)).layerAdded(e);
            }
        }
    }

    /**
     * 添加图层移除监听事件，指定处理图层移除发生事件的函数。
     * @param listener 用于处理图层移除事件的监听者。
     */
    @Deprecated
    public synchronized void addRemovedListener(LayerRemovedListener listener) {
        addLayerRemovedListener(listener);
    }

    /**
     * 添加图层移除监听事件，指定处理图层移除发生事件的函数。
     * @param listener 用于处理图层移除事件的监听者。
     */
    public synchronized void addLayerRemovedListener(LayerRemovedListener listener) {
        if (m_layerRemovedListeners == null) {
            m_layerRemovedListeners = new Vector();
        }
        if (!m_layerRemovedListeners.contains(listener)) {
            m_layerRemovedListeners.insertElementAt(listener, 0);
        }
    }

    /**
     * 注销图层移除监听事件，从图层移除监听事件监听者列表中移除该监听事件指定的处理函数
     * @param listener 要注销的图层移除监听者。
     */
    @Deprecated
    public synchronized void removeRemovedListener(LayerRemovedListener listener) {
        removeLayerRemovedListener(listener);
    }

    /**
     * 注销图层移除监听事件，从图层移除监听事件监听者列表中移除该监听事件指定的处理函数
     * @param listener 要注销的图层移除监听者。
     */
    public synchronized void removeLayerRemovedListener(LayerRemovedListener listener) {
        if (m_layerRemovedListeners != null && m_layerRemovedListeners.contains(listener)) {
            m_layerRemovedListeners.remove(listener);

        }
    }

    /**
     * 图层移除后触发的事件，调用图层移除事件监听者列表中，处理图层移除事件的函数。
     * @param e 图层移除事件，包含图层移除事件监听器必须获知的消息。
     */
    protected void fireLayerRemoved(LayerRemovedEvent e) {
        if (m_layerRemovedListeners != null) {
            Vector targets;
            targets = m_layerRemovedListeners;

            for (int i = targets.size() - 1; i >= 0; i--) {
                ((LayerRemovedListener) targets.elementAt(i)).layerRemoved(e);
            }
        }
    }

    /**
     * 添加图层名称改变监听事件，指定处理图层名称改变发生事件的函数。
     * @param listener 用于处理图层名称改变事件的监听者。
     */
    public synchronized void addLayerCaptionChangedListener(LayerCaptionChangedListener listener) {
        if (m_layerCaptionChangedListener == null) {
            m_layerCaptionChangedListener = new Vector();
        }
        if (!m_layerCaptionChangedListener.contains(listener)) {
            m_layerCaptionChangedListener.insertElementAt(listener, 0);
        }
    }

    /**
     * 注销图层名称改变监听事件，从图层名称改变监听事件监听者列表中移除该监听事件指定的处理函数。
     * @param listener 要注销的图层名称改变监听者。
     */
    public synchronized void removeLayerCaptionChangedListener(LayerCaptionChangedListener listener) {
        if (m_layerCaptionChangedListener != null && m_layerCaptionChangedListener.contains(listener)) {
            m_layerCaptionChangedListener.remove(listener);

        }
    }

    /**
     * 图层名称改变后触发的事件，调用图层名称改变事件监听者列表中，处理图层名称改变事件的函数。
     * @param e 图层名称改变事件，包含图层名称改变事件监听器必须获知的消息。
     */
    protected void fireCaptionChanged(LayerCaptionChangedEvent e) {
        if (m_layerCaptionChangedListener != null) {
            Vector targets;
            targets = m_layerCaptionChangedListener;

            for (int i = targets.size() - 1; i >= 0; i--) {
                ((LayerCaptionChangedListener) targets.elementAt(i)).captionChanged(e);
            }
        }
    }

    /**
     * 添加图层可选择状态改变监听事件，指定处理图层可选择状态改变发生事件的函数。
     * @param listener 用于处理图层可选择状态改变监听者的监听者。
     */
    public synchronized void addLayerSelectableChangedListener(LayerSelectableChangedListener listener) {
        if (m_layerSelectableChangedListener == null) {
            m_layerSelectableChangedListener = new Vector();
        }
        if (!m_layerSelectableChangedListener.contains(listener)) {
            m_layerSelectableChangedListener.insertElementAt(listener, 0);
        }
    }

    /**
     * 移除图层可选择状态改变监听事件，从图层可选择状态改变监听事件监听者列表中移除该监听事件指定的处理函数。
     * @param listener 要注销的图层可选择状态改变监听者。
     */
    public synchronized void removeLayerSelectableChangedListener(LayerSelectableChangedListener listener) {
        if (m_layerSelectableChangedListener != null && m_layerSelectableChangedListener.contains(listener)) {
            m_layerSelectableChangedListener.remove(listener);

        }
    }

    /**
     * 图层可选择状态改变后触发的事件，调用图层可选择状态改变事件监听者列表中，处理图层可选择状态改变事件的函数。
     * @param e 图层可选择状态改变事件，包含图层可选择状态改变事件监听器必须获知的消息。
     */
    protected void fireSelectableChanged(LayerSelectableChangedEvent e) {
        if (m_layerSelectableChangedListener != null) {
            Vector targets;
            targets = m_layerSelectableChangedListener;

            for (int i = targets.size() - 1; i >= 0; i--) {
                ((LayerSelectableChangedListener) targets.elementAt(i)).selectableChanged(e);
            }
        }
    }

    /**
     * 添加图层可编辑状态改变监听事件，指定处理图层可编辑状态改变发生事件的函数。
     * @param listener 用于处理图层可编辑状态改变监听者的监听者。
     */
    public synchronized void addLayerEditableChangedListener(LayerEditableChangedListener listener) {
        if (m_layerEditableChangedListener == null) {
            m_layerEditableChangedListener = new Vector();
        }
        if (!m_layerEditableChangedListener.contains(listener)) {
            m_layerEditableChangedListener.insertElementAt(listener, 0);
        }
    }

    /**
     * 移除图层可编辑状态改变监听事件，从图层可编辑状态改变监听事件监听者列表中移除该监听事件指定的处理函数。
     * @param listener 要注销的图层可编辑状态改变监听者。
     */
    public synchronized void removeLayerEditableChangedListener(LayerEditableChangedListener listener) {
        if (m_layerEditableChangedListener != null && m_layerEditableChangedListener.contains(listener)) {
            m_layerEditableChangedListener.remove(listener);

        }
    }

    /**
     * 图层可编辑状态改变后触发的事件，调用图层可编辑状态改变事件监听者列表中，处理图层可编辑状态改变事件的函数。
     * @param e 图层可编辑状态改变事件，包含图层可编辑状态改变事件监听器必须获知的消息。
     */
    protected void fireEditableChanged(LayerEditableChangedEvent e) {
        if (m_layerEditableChangedListener != null) {
            Vector targets;
            targets = m_layerEditableChangedListener;

            for (int i = targets.size() - 1; i >= 0; i--) {
                ((LayerEditableChangedListener) targets.elementAt(i)).editableChanged(e);
            }
        }
    }

    /**
     * 添加图层可见性状态改变监听事件，指定处理图层可见性状态改变发生事件的函数。
     * @param listener 用于处理图层可见性状态改变监听者的监听者。
     */
    public synchronized void addLayerVisibleChangedListener(LayerVisibleChangedListener listener) {
        if (m_layerVisibleChangedListener == null) {
            m_layerVisibleChangedListener = new Vector();
        }
        if (!m_layerVisibleChangedListener.contains(listener)) {
            m_layerVisibleChangedListener.insertElementAt(listener, 0);
        }
    }

    /**
     * 移除图层可见性状态改变监听事件，从图层可见性状态改变监听事件监听者列表中移除该监听事件指定的处理函数。
     * @param listener 要注销的图层可见性状态改变监听者。
     */
    public synchronized void removeLayerVisibleChangedListener(LayerVisibleChangedListener listener) {
        if (m_layerVisibleChangedListener != null && m_layerVisibleChangedListener.contains(listener)) {
            m_layerVisibleChangedListener.remove(listener);

        }
    }

    /**
     * 图层可见性状态改变后触发的事件，调用图层可见性状态改变事件监听者列表中，处理图层可见性状态改变事件的函数。
     * @param e 图层可见性状态改变事件，包含图层可见性状态改变事件监听器必须获知的消息。
     */
    protected void fireVisibleChanged(LayerVisibleChangedEvent e) {
        if (m_layerVisibleChangedListener != null) {
            Vector targets;
            targets = m_layerVisibleChangedListener;

            for (int i = targets.size() - 1; i >= 0; i--) {
                ((LayerVisibleChangedListener) targets.elementAt(i)).visibleChanged(e);
            }
        }
    }

    /**
     * 添加图层可吸附状态改变监听事件，指定处理图层可吸附状态改变发生事件的函数。
     * @param listener 用于处理图层可吸附状态改变监听者的监听者。
     */
    public synchronized void addLayerSnapableChangedListener(LayerSnapableChangedListener listener) {
        if (m_layerSnapableChangedListener == null) {
            m_layerSnapableChangedListener = new Vector();
        }
        if (!m_layerSnapableChangedListener.contains(listener)) {
            m_layerSnapableChangedListener.insertElementAt(listener, 0);
        }
    }

    /**
     * 移除图层可吸附状态改变监听事件，从图层可吸附状态改变监听事件监听者列表中移除该监听事件指定的处理函数。
     * @param listener 要注销的图层可吸附状态改变监听者。
     */
    public synchronized void removeLayerSnapableChangedListener(LayerSnapableChangedListener listener) {
        if (m_layerSnapableChangedListener != null && m_layerSnapableChangedListener.contains(listener)) {
            m_layerSnapableChangedListener.remove(listener);

        }
    }

    /**
     * 图层可吸附状态改变后触发的事件，调用图层可吸附状态改变事件监听者列表中，处理图层可吸附状态改变事件的函数。
     * @param e 图层可吸附状态改变事件，包含图层可吸附状态改变事件监听器必须获知的消息。
     */
    protected void fireSnapableChanged(LayerSnapableChangedEvent e) {
        if (m_layerSnapableChangedListener != null) {
            Vector targets;
            targets = m_layerSnapableChangedListener;

            for (int i = targets.size() - 1; i >= 0; i--) {
                ((LayerSnapableChangedListener) targets.elementAt(i)).snapableChanged(e);
            }
        }
    }

    /**
     * Decides whether a theme type suits a dataset. UNIQUE, GRADUATEDSYMBOL, RANGE and LABEL need
     * a vector dataset. DOTDENSITY needs a vector REGION dataset. GRIDRANGE and GRIDUNIQUE need a
     * GRID dataset. Other theme types place no requirement. Example: GRIDUNIQUE on a REGION
     * dataset returns false.
     */
    private boolean isDatasetMatchedThemeType(Dataset dataset, ThemeType type) {
        DatasetType datasetType = dataset.getType();
        boolean isMatched = true;

        if (type.equals(ThemeType.UNIQUE) || type.equals(ThemeType.GRADUATEDSYMBOL) || // 等级符号
                type.equals(ThemeType.RANGE) || type.equals(ThemeType.LABEL)) {
            if (false == InternalDataset.getIsVector(dataset)) {
                isMatched = false;
            }
        } else if (type.equals(ThemeType.DOTDENSITY)) {
            if ((false == InternalDataset.getIsVector(dataset)) || !datasetType.equals(DatasetType.REGION)) {
                isMatched = false;
            }
        } else if (type.equals(ThemeType.GRIDRANGE) || type.equals(ThemeType.GRIDUNIQUE)) {
            if (!datasetType.equals(DatasetType.GRID)) {
                isMatched = false;
            }
        }

        // An IMAGE dataset is rejected for every theme type, overriding any earlier match.
        if (datasetType.equals(DatasetType.IMAGE)) {
            isMatched = false;
        }

        return isMatched;
    }

    /**
     * 删除指定数据集的数据集图层。
     * 
     * @param datasetToDelete
     * @return 删除的图层个数
     */
    public int removeByDataset(Dataset datasetToDelete) {
        if (getHandle() == 0) {
            String message = InternalResource.loadString("removeByDataset(Dataset dataset)",
                    "Handle_ObjectHasBeenDisposed", "mapping_resources");
            throw new IllegalStateException(message);
        } else {
            Dataset dataset;
            int removeNumber = 0;
            Layer layer = null;
            for (int i = m_layersList.size() - 1; i >= 0; i--) {
                layer = m_layersList.get(i);
                dataset = layer.getDataset();

                if (dataset == datasetToDelete) {
                    // Each removal goes through remove(int), so each one takes the lock and fires
                    // its own LayerRemoved event. The counter grows only when the native removal
                    // reports success.
                    if (remove(i)) {
                        removeNumber++;
                    }
                }
            }
            return removeNumber;
        }
    }

    /**
     * 在地图中插入图层分组
     * @param name
     * @return
     */
    public LayerGroup addGroup(String name) {
        if (getHandle() == 0) {
            String message = InternalResource.loadString("addGroup(String groupName)",
                    "Handle_ObjectHasBeenDisposed", "mapping_resources");
            throw new IllegalStateException(message);
        } else {
            if (name == null) {
                name = "";
            }

            int index = -1;

            return internalInsertGroup(index, name);
        }
    }

    /**
     * 在地图中指定位置插入图层分组
     * @param index
     * @param name
     * @return
     */
    public LayerGroup insertGroup(int index, String name) {
        if (getHandle() == 0) {
            String message = InternalResource.loadString("insertGroup(int index, String groupName)",
                    "Handle_ObjectHasBeenDisposed", "mapping_resources");
            throw new IllegalStateException(message);
        } else {
            if (index < 0 || index > getCount()) {
                String message = InternalResource.loadString("index", "Global_IndexOutOfBounds",
                        "mapping_resources");
                throw new IllegalArgumentException(message);
            } else {
                if (name == null) {
                    name = "";
                }
                return internalInsertGroup(index, name);
            }
        }
    }

    /**
     * Creates the group natively at index and stores its wrapper under the lock. An index outside
     * 0 to size - 1, including -1, appends instead, and the event then reports the appended
     * position. Example: with 3 layers, index 3 or -1 both append and report index 3. The group
     * also has its map and collection set directly.
     */
    private LayerGroup internalInsertGroup(int index, String groupName) {
        LayerGroup group = null;

        try {
            m_lock.lock();
            long nativeHandle = LayersNative.jni_InsertGroup(getHandle(), groupName, index);
            group = new LayerGroup(nativeHandle, null, this, m_map);
            group.setMap(m_map);
            group.m_layers = this;
            if (index >= 0 && index < m_layersList.size()) {
                m_layersList.add(index, group);
            } else {
                index = m_layersList.size();
                m_layersList.add(group);
            }

            LayerGroupAddedEvent event = new LayerGroupAddedEvent(this, group, null, index);
            fireLayerGroupAdded(event);
        } finally {
            m_lock.unlock();
        }
        return group;
    }

    /**
     * 在地图中指定位置插入图层快照
     * @param index
     * @param snapshotName
     * @return
     */
    public LayerSnapshot insertLayerSnapshot(int index, String snapshotName) {
        if (getHandle() == 0) {
            String message = InternalResource.loadString("insertLayerSnapshot(int index, String snapshotName)",
                    "Handle_ObjectHasBeenDisposed", "mapping_resources");
            throw new IllegalStateException(message);
        } else {
            if (index < 0 || index > getCount()) {
                String message = InternalResource.loadString("index", "Global_IndexOutOfBounds",
                        "mapping_resources");
                throw new IllegalArgumentException(message);
            } else {
                if (snapshotName == null) {
                    snapshotName = "";
                }
                return internalInsertSnapshot(index, snapshotName);
            }
        }
    }

    /**
     * Same procedure as internalInsertGroup, for a snapshot. Only LayerSnapshotAdded fires, not
     * LayerAdded.
     */
    private LayerSnapshot internalInsertSnapshot(int index, String snapshotName) {
        LayerSnapshot snapshot = null;

        try {
            m_lock.lock();
            long nativeHandle = LayersNative.jni_InsertSnapshot(getHandle(), snapshotName, index);
            snapshot = new LayerSnapshot(nativeHandle, this, m_map);
            snapshot.setMap(m_map);
            snapshot.m_layers = this;
            if (index >= 0 && index < m_layersList.size()) {
                m_layersList.add(index, snapshot);
            } else {
                index = m_layersList.size();
                m_layersList.add(snapshot);
            }

            LayerSnapshotAddedEvent event = new LayerSnapshotAddedEvent(this, null, snapshot, index);
            fireLayerSnapshotAdded(event);
        } finally {
            m_lock.unlock();
        }
        return snapshot;
    }

    /**
     * 从地图中删除图层分组
     * @param group
     * @return
     */
    public boolean removeGroup(LayerGroup group) {
        if (getHandle() == 0) {
            String message = InternalResource.loadString("removeGroup(LayerGroup group)",
                    "Handle_ObjectHasBeenDisposed", "mapping_resources");
            throw new IllegalStateException(message);
        } else {
            if (group == null) {
                String message = InternalResource.loadString("group", "Global_ArgumentNull",
                        "mapping_resources");
                throw new IllegalArgumentException(message);
            } else {
                if (InternalHandle.getHandle(group) == 0) {
                    String message = InternalResource.loadString("group",
                            "Global_ArgumentObjectHasBeenDisposed", "mapping_resources");
                    throw new IllegalArgumentException(message);
                } else {
                    return removeLayer(group, true);
                }
            }
        }
    }

    /**
     * Finds the layer in the Java list and returns false with no native call when it is absent. On
     * a successful native removal it drops the wrapper and fires exactly one event, chosen by
     * type: group removed, snapshot removed, or layer removed. The wrapper's handle is cleared
     * only when throwEvent is true. With false, the wrapper keeps its native handle.
     */
    boolean removeLayer(Layer layer, boolean throwEvent) {
        boolean isSucess = false;

        try {
            m_lock.lock();
            int index = m_layersList.indexOf(layer);
            if (index < 0) {
                return false;
            }

            long layerHandle = InternalHandle.getHandle(layer);
            String name = layer.getName();
            isSucess = LayersNative.jni_Remove(getHandle(), layerHandle, throwEvent);
            if (isSucess) {
                m_layersList.remove(layer);

                // 触发图层分组删除事件，外部用户可通过注册此事件，获取已删除分组图层的相关信息
                if (layer instanceof LayerGroup) {
                    LayerGroupRemovedEvent event = new LayerGroupRemovedEvent(this, (LayerGroup) layer, null, index);
                    fireLayerGroupRemoved(event);
                } else if (layer instanceof LayerSnapshot) {
                    LayerSnapshotRemovedEvent event = new LayerSnapshotRemovedEvent(this, null, (LayerSnapshot) layer,
                            index);
                    fireLayerSnapshotRemoved(event);
                } else {
                    LayerRemovedEvent event = new LayerRemovedEvent(this, layer, name, index);
                    fireLayerRemoved(event);
                }

                if (throwEvent) {
                    // 该Layer对象已经执行了Dispose操作，因此将此Layer对象的句柄置空，使三者保持一致
                    layer.clearHandle();
                }
            }
            return isSucess;
        } finally {
            m_lock.unlock();
        }
    }

    /**
     * Attaches an existing Layer object at index, where an index outside 0 to size - 1 appends. A
     * layer already in this list is only moved. Otherwise it is detached from its parent group or
     * snapshot, re-parented to this collection and map, and added natively. On success, group and
     * snapshot events fire before LayerAdded.
     */
    boolean addLayer(int index, Layer layer) {
        boolean isSucess = false;

        try {
            m_lock.lock();
            int position = m_layersList.indexOf(layer);
            if (position >= 0) {
                // A layer already at the requested position returns true without a native call,
                // and any other position is handled by moveTo.
                if (index == position) {
                    return true;
                } else {
                    return moveTo(position, index);
                }
            } else {
                // The layer is taken out of its old group or snapshot first, with that container's
                // removeLayer called with false, and the parent link is cleared so the layer has
                // one owner.
                if (layer.getParentGroup() != null) {
                    layer.getParentGroup().removeLayer(layer, false);
                    layer.setParentGroup(null);
                } else if (layer.getParentSnapshot() != null) {
                    layer.getParentSnapshot().removeLayer(layer, false);
                    layer.setParentSnapshot(null);
                }
            }

            layer.m_layers = this;
            layer.setMap(m_map);
            long nativeHandle = InternalHandle.getHandle(layer);
            isSucess = LayersNative.jni_AddLayerFromGroup(getHandle(), nativeHandle, index);
            if (isSucess) {
                // Snapshot and group added events fire before the wrapper enters m_layersList, so
                // those listeners cannot yet find it in the list. LayerAdded fires after the list
                // has been updated.
                if (layer instanceof LayerSnapshot) {
                    LayerSnapshotAddedEvent event = new LayerSnapshotAddedEvent(this, null, (LayerSnapshot) layer, index);
                    this.fireLayerSnapshotAdded(event);
                } else if (layer instanceof LayerGroup) {
                    LayerGroupAddedEvent event = new LayerGroupAddedEvent(this, (LayerGroup) layer, null, index);
                    this.fireLayerGroupAdded(event);
                }

                LayerAddedEvent event = null;
                // Only an in-range index gives an event that carries the index. An append,
                // including the -1 used by add(Layer), gives an event without one.
                if (index >= 0 && index < m_layersList.size()) {
                    m_layersList.add(index, layer);
                    event = new LayerAddedEvent(this, layer, index);
                } else {
                    m_layersList.add(layer);
                    event = new LayerAddedEvent(this, layer);
                }

                this.fireLayerAdded(event);
            }
            return isSucess;
        } finally {
            m_lock.unlock();
        }
    }

    /**
     * 从地图中添加非地图图层
     * @param layer
     * @return
     */
    public boolean add(Layer layer) {
        if (getHandle() == 0) {
            String message = InternalResource.loadString("removeGroup(LayerGroup group)",
                    "Handle_ObjectHasBeenDisposed", "mapping_resources");
            throw new IllegalStateException(message);
        } else {
            if (layer == null) {
                String message = InternalResource.loadString("layer", "Global_ArgumentNull",
                        "mapping_resources");
                throw new IllegalArgumentException(message);
            } else {
                if (InternalHandle.getHandle(layer) == 0) {
                    String message = InternalResource.loadString("layer",
                            "Global_ArgumentObjectHasBeenDisposed", "mapping_resources");
                    throw new IllegalArgumentException(message);
                } else {
                    int layerIndex = m_layersList.indexOf(layer);
                    if (layerIndex >= 0) {
                        return false;
                    }

                    return addLayer(-1, layer);
                }
            }
        }
    }

    /**
     * 从地图中插入非地图图层
     * @param index
     * @param layer
     * @return
     */
    public boolean insert(int index, Layer layer) {
        if (getHandle() == 0) {
            String message = InternalResource.loadString("removeGroup(LayerGroup group)",
                    "Handle_ObjectHasBeenDisposed", "mapping_resources");
            throw new IllegalStateException(message);
        } else {
            if (layer == null) {
                String message = InternalResource.loadString("layer", "Global_ArgumentNull",
                        "mapping_resources");
                throw new IllegalArgumentException(message);
            } else {
                if (InternalHandle.getHandle(layer) == 0) {
                    String message = InternalResource.loadString("layer",
                            "Global_ArgumentObjectHasBeenDisposed", "mapping_resources");
                    throw new IllegalArgumentException(message);
                } else {
                    if (index < 0 || index > getCount()) {
                        String message = InternalResource.loadString("index", "Global_IndexOutOfBounds",
                                "mapping_resources");
                        throw new IllegalArgumentException(message);
                    } else {
                        int layerIndex = m_layersList.indexOf(layer);
                        if (layerIndex >= 0) {
                            return false;
                        }

                        return addLayer(index, layer);
                    }
                }
            }
        }
    }

    /**
     * 在地图中指定位置插入由 XML 字符串创建的图层
     * @param index
     * @param layerXml
     * @return
     */
    public Layer insertLayer(int index, String layerXml) {

        if (getHandle() == 0) {
            String message = InternalResource.loadString("removeGroup(LayerGroup group)",
                    "Handle_ObjectHasBeenDisposed", "mapping_resources");
            throw new IllegalStateException(message);
        } else {
            if (layerXml == null) {
                String message = InternalResource.loadString("layerXml", "Global_ArgumentNull",
                        "mapping_resources");
                throw new IllegalArgumentException(message);
            } else {
                Layer layer = null;

                try {
                    m_lock.lock();
                    if (index < 0 || index > getCount()) {
                        String message = InternalResource.loadString("index",
                                "Global_IndexOutOfBounds", "mapping_resources");
                        throw new IllegalArgumentException(message);
                    }
                    long layerHandle = LayersNative.jni_InsertLayer(getHandle(), layerXml, index);

                    if (layerHandle == 0) {
                        String message = InternalResource.loadString("layer",
                                "Global_ArgumentObjectHasBeenDisposed", "mapping_resources");
                        throw new IllegalArgumentException(message);
                    } else {

                        if (index < 0 || index > getCount()) {
                            String message = InternalResource.loadString("index",
                                    "Global_IndexOutOfBounds", "mapping_resources");
                            throw new IllegalArgumentException(message);
                        } else {
                            LayerAddedEvent event = null;
                            if (LayerGroupNative.jni_IsLayerGroup(layerHandle)
                                    && Layer.getSubType(layerHandle) == LayerType.SUBLAYER_MOSAIC) {
                                // 镶嵌数据集图层
                                new LayerMosaicGroup(layerHandle, this, m_map);
                            }

                            // Snapshot and group added events fire before the wrapper is stored,
                            // and LayerAdded fires after it is stored.
                            if (LayerSnapshotNative.jni_IsLayerSnapshot(layerHandle)) {
                                layer = new LayerSnapshot(layerHandle, this, m_map);
                                LayerSnapshotAddedEvent snaphotEvent = new LayerSnapshotAddedEvent(this, null,
                                        (LayerSnapshot) layer, index);
                                this.fireLayerSnapshotAdded(snaphotEvent);
                            } else if (LayerGroupNative.jni_IsLayerGroup(layerHandle)) {
                                layer = new LayerGroup(layerHandle, null, this, m_map);
                                LayerGroupAddedEvent groupEvent = new LayerGroupAddedEvent(this, (LayerGroup) layer,
                                        null, index);
                                this.fireLayerGroupAdded(groupEvent);
                            } else {
                                layer = new Layer(layerHandle, this, m_map);

                            }

                            // An index equal to the list size appends. Both branches build the
                            // same LayerAdded event, without an index.
                            if (index >= 0 && index < m_layersList.size()) {
                                m_layersList.add(index, layer);
                                event = new LayerAddedEvent(this, layer);
                            } else {
                                m_layersList.add(layer);
                                event = new LayerAddedEvent(this, layer);
                            }

                            // The map is set after the wrapper is stored and before LayerAdded
                            // fires.
                            layer.setMap(m_map);
                            fireLayerAdded(event);
                        }
                    }
                } finally {
                    m_lock.unlock();
                }
                return layer;
            }
        }
    }

    /**
     * 从地图中删除相应的图层
     * @param layer
     * @return
     */
    public boolean remove(Layer layer) {
        if (getHandle() == 0) {
            String message = InternalResource.loadString("removeGroup(LayerGroup group)",
                    "Handle_ObjectHasBeenDisposed", "mapping_resources");
            throw new IllegalStateException(message);
        } else {
            if (layer == null) {
                String message = InternalResource.loadString("layer", "Global_ArgumentNull",
                        "mapping_resources");
                throw new IllegalArgumentException(message);
            } else {
                if (InternalHandle.getHandle(layer) == 0) {
                    String message = InternalResource.loadString("layer",
                            "Global_ArgumentObjectHasBeenDisposed", "mapping_resources");
                    throw new IllegalArgumentException(message);
                } else {
                    return removeLayer(layer, true);
                }
            }
        }
    }

    /**
     * 增加图层分组添加事件监听
     * @param listener
     */
    public synchronized void addLayerGroupAddedListener(LayerGroupAddedListener listener) {
        if (m_layerGroupAddedListenerList == null) {
            m_layerGroupAddedListenerList = new Vector<LayerGroupAddedListener>();
        }

        if (!m_layerGroupAddedListenerList.contains(listener)) {
            m_layerGroupAddedListenerList.insertElementAt(listener, 0);
        }
    }

    /**
     * 移除图层分组添加事件监听
     * @param listener
     */
    public synchronized void removeLayerGroupAddedListener(LayerGroupAddedListener listener) {
        if (m_layerGroupAddedListenerList != null && m_layerGroupAddedListenerList.contains(listener)) {
            m_layerGroupAddedListenerList.remove(listener);
        }
    }

    /**
     * 触发图层分组添加事件
     * @param e
     */
    protected void fireLayerGroupAdded(LayerGroupAddedEvent e) {
        // Fired by internalInsertGroup, addLayer and insertLayer when the added item is a group.
        if (m_layerGroupAddedListenerList != null) {
            Vector<LayerGroupAddedListener> targets;
            targets = m_layerGroupAddedListenerList;

            for (int i = targets.size() - 1; i >= 0; i--) {
                targets.elementAt(i).layerGroupAdded(e);
            }
        }
    }

    /**
     * 增加图层分组删除事件监听
     * @param listener
     */
    public synchronized void addLayerGroupRemovedListener(LayerGroupRemovedListener listener) {
        if (m_layerGroupRemovedListenerList == null) {
            m_layerGroupRemovedListenerList = new Vector<LayerGroupRemovedListener>();
        }

        if (!m_layerGroupRemovedListenerList.contains(listener)) {
            m_layerGroupRemovedListenerList.insertElementAt(listener, 0);

        }
    }

    /**
     * 移除图层分组删除事件监听
     * @param listener
     */
    public synchronized void removeLayerGroupRemovedListener(LayerGroupRemovedListener listener) {
        if (m_layerGroupRemovedListenerList != null && m_layerGroupRemovedListenerList.contains(listener)) {
            m_layerGroupRemovedListenerList.remove(listener);
        }
    }

    /**
     * 触发图层分组删除事件
     * @param e
     */
    protected void fireLayerGroupRemoved(LayerGroupRemovedEvent e) {
        // Fired only from removeLayer, with a null second argument and the group's former index.
        if (m_layerGroupRemovedListenerList != null) {
            Vector<LayerGroupRemovedListener> targets;
            targets = m_layerGroupRemovedListenerList;

            for (int i = targets.size() - 1; i >= 0; i--) {
                targets.elementAt(i).layerGroupRemoved(e);
            }
        }
    }

    /**
     * 增加图层快照添加事件监听
     * @param listener
     */
    public synchronized void addLayerSnapshotAddedListener(LayerSnapshotAddedListener listener) {
        if (m_layerSnapshotAddedListenerList == null) {
            m_layerSnapshotAddedListenerList = new Vector<LayerSnapshotAddedListener>();
        }

        if (!m_layerSnapshotAddedListenerList.contains(listener)) {
            m_layerSnapshotAddedListenerList.insertElementAt(listener, 0);
        }
    }

    /**
     * 移除图层快照添加事件监听
     * @param listener
     */
    public synchronized void removeLayerSnapshotAddedListener(LayerSnapshotAddedListener listener) {
        if (m_layerSnapshotAddedListenerList != null && m_layerSnapshotAddedListenerList.contains(listener)) {
            m_layerSnapshotAddedListenerList.remove(listener);
        }
    }

    /**
     * 触发图层快照添加事件
     * @param e
     */
    protected void fireLayerSnapshotAdded(LayerSnapshotAddedEvent e) {
        // Fired by internalInsertSnapshot, addLayer and insertLayer when the added item is a
        // snapshot.
        if (m_layerSnapshotAddedListenerList != null) {
            Vector<LayerSnapshotAddedListener> targets;
            targets = m_layerSnapshotAddedListenerList;

            for (int i = targets.size() - 1; i >= 0; i--) {
                targets.elementAt(i).layerSnapshotAdded(e);
            }
        }
    }

    /**
     * 增加图层快照删除事件监听
     * @param listener
     */
    public synchronized void addLayerSnapshotRemovedListener(LayerSnapshotRemovedListener listener) {
        if (m_layerSnapshotRemovedListenerList == null) {
            m_layerSnapshotRemovedListenerList = new Vector<LayerSnapshotRemovedListener>();
        }

        if (!m_layerSnapshotRemovedListenerList.contains(listener)) {
            m_layerSnapshotRemovedListenerList.insertElementAt(listener, 0);
        }
    }

    /**
     * 移除图层快照删除事件监听
     * @param listener
     */
    public synchronized void removeLayerSnapshotRemovedListener(LayerSnapshotRemovedListener listener) {
        if (m_layerSnapshotRemovedListenerList != null && m_layerSnapshotRemovedListenerList.contains(listener)) {
            m_layerSnapshotRemovedListenerList.remove(listener);
        }
    }

    /**
     * 触发图层快照删除事件
     * @param e
     */
    protected void fireLayerSnapshotRemoved(LayerSnapshotRemovedEvent e) {
        // Fired only from removeLayer, for snapshots.
        if (m_layerSnapshotRemovedListenerList != null) {
            Vector<LayerSnapshotRemovedListener> targets;
            targets = m_layerSnapshotRemovedListenerList;

            for (int i = targets.size() - 1; i >= 0; i--) {
                targets.elementAt(i).layerSnapshotRemoved(e);
            }
        }
    }

    /**
     * 获取指定图层名不和已有图层重名的可用名称。
     * 若输入的图层名称不在当前ugcLayers中，则返回输入名称；
     * 若输入的图层名称在当前ugcLayers中，则在输入名称后加()数组，并找到一个不和当前ugcLayers重名的名称返回。
     * @return
     */
    public String getAvailableCaption(String layerCaption) {
        if (getHandle() == 0) {
            String message = InternalResource.loadString("getAvailableCaption()",
                    "Handle_ObjectHasBeenDisposed", "mapping_resources");
            throw new IllegalStateException(message);
        } else {
            if (layerCaption == null || layerCaption.trim().isEmpty()) {
                String message = InternalResource.loadString("layerName", "Global_StringIsNullOrEmpty",
                        "mapping_resources");
                throw new IllegalArgumentException(message);
            } else {
                return LayersNative.jni_FindAvailableCaption(getHandle(), layerCaption);
            }
        }

    }

    /**
     * Asks each top-level wrapper in order to find the name within itself, and returns the first
     * match or null. It does not check this object's handle.
     */
    public Layer findLayer(String layerName) {
        int i;
        Layer layer;
        for (i = 0; i < m_layersList.size(); i++) {
            layer = m_layersList.get(i).findLayer(layerName);
            if (layer != null) {
                return layer;
            }
        }

        return null;
    }

    /**
     * Same search by native handle, used within the package.
     */
    Layer findLayer(long nativeHandle) {
        int i;
        Layer layer;
        for (i = 0; i < m_layersList.size(); i++) {
            layer = m_layersList.get(i).findLayer(nativeHandle);
            if (layer != null) {
                return layer;
            }
        }

        return null;
    }

    /**
     * Adds a cache layer from a file path at the top or the bottom. The path must not be blank. A
     * native result of 0 returns null without an event, and a successful add follows the reset,
     * store, LayerAdded sequence.
     */
    public LayerCache AddCache(String sciFile, boolean addToHead) {
        if (getHandle() == 0) {
            String message = InternalResource.loadString("Add()",
                    "Handle_ObjectHasBeenDisposed", "mapping_resources");
            throw new IllegalStateException(message);
        } else {
            if (sciFile == null || sciFile.trim().isEmpty()) {
                String message = InternalResource.loadString("layerName", "Global_StringIsNullOrEmpty",
                        "mapping_resources");
                throw new IllegalArgumentException(message);
            } else {
                LayerCache layer = null;
                long nativeHandleNew = LayersNative.jni_AddLayerByFile(getHandle(), sciFile, addToHead);
                if (nativeHandleNew != 0) {
                    layer = new LayerCache(nativeHandleNew, this, m_map);
                    layer.reset();
                    if (addToHead) {
                        m_layersList.add(0, layer);
                    } else {
                        m_layersList.add(layer);
                    }

                    LayerAddedEvent event = new LayerAddedEvent(this, layer);
                    fireLayerAdded(event);
                }
                return layer;
            }
        }
    }

    /**
     * 通过传入地址信息创建缓存图层并添加到地图中
     * 
     * @param server
     * @param database
     * @param name
     * @param addToHead
     * @return
     */
    public LayerCache AddCache(String server, String database, String name, boolean addToHead) {
        return AddCache(server, database, name, addToHead, "","");
    }

    /**
     * 通过传入地址信息以及用户密码信息创建缓存图层并添加到地图中
     * @param server
     * @param database
     * @param name
     * @param addToHead
     * @param user
     * @param pwd
     * @return
     */
    public LayerCache AddCache(String server, String database, String name, boolean addToHead, String user, String pwd) {
        if (getHandle() == 0) {
            String message = InternalResource.loadString("Add()",
                    "Handle_ObjectHasBeenDisposed", "mapping_resources");
            throw new IllegalStateException(message);
        } else {
            LayerCache layer = null;
            long nativeHandleNew = LayersNative.jni_AddLayerByInfo(getHandle(), server, database, name, addToHead, user, pwd);
            if (nativeHandleNew != 0) {
                layer = new LayerCache(nativeHandleNew, this, m_map);
                layer.reset();
                if (addToHead) {
                    m_layersList.add(0, layer);
                } else {
                    m_layersList.add(layer);
                }

                LayerAddedEvent event = new LayerAddedEvent(this, layer);
                fireLayerAdded(event);
            }
            return layer;
        }
    }

    /**
     * 添加热力图层
     */
    public LayerHeatmap AddHeatmap(Dataset dataset, int kernelRadius) {
        return AddHeatmap(dataset, kernelRadius, Color.red, new Color(0x00, 0x00, 0xFF, 0xFF));
    }

    /**
     * 添加热力图层
     */
    public LayerHeatmap AddHeatmap(Dataset dataset, int kernelRadius, Color maxColor, Color minColor) {

        if (getHandle() == 0) {
            String message = InternalResource.loadString("AddHeatmap()", "Handle_ObjectHasBeenDisposed",
                    "mapping_resources");
            throw new IllegalStateException(message);
        } else {
            if (dataset == null) {
                String message = InternalResource.loadString("dataset", "Global_ArgumentNull",
                        "mapping_resources");
                throw new IllegalArgumentException(message);
            }

            long handle = com.torrerio.data.InternalHandle.getHandle(dataset);
            if (handle == 0) {
                String message = InternalResource.loadString("dataset",
                        "Global_ArgumentObjectHasBeenDisposed", "mapping_resources");
                throw new IllegalArgumentException(message);
            }

            long heatmapHandleNew = LayersNative.jni_AddHeatmap(getHandle(), handle, kernelRadius, maxColor.getRGB(),
                    minColor.getRGB());
            LayerHeatmap layer = null;
            if (heatmapHandleNew != 0) {
                layer = new LayerHeatmap(heatmapHandleNew, this, m_map);
                layer.reset();
                m_layersList.add(0, layer);
                LayerAddedEvent event = new LayerAddedEvent(this, layer);
                fireLayerAdded(event);
            }
            return layer;
        }
    }

    /**
     * 添加热力图层
     */
    public LayerHeatmap AddHeatmap(MemRecordset recordset, int kernelRadius) {
        return AddHeatmap(recordset, kernelRadius, Color.red, new Color(0x00, 0x00, 0xFF, 0xFF));
    }

    /**
     * 添加热力图层
     */
    public LayerHeatmap AddHeatmap(MemRecordset recordset, int kernelRadius, Color maxColor, Color minColor) {

        if (getHandle() == 0) {
            String message = InternalResource.loadString("AddHeatmap()", "Handle_ObjectHasBeenDisposed",
                    "mapping_resources");
            throw new IllegalStateException(message);
        } else {
            if (recordset == null) {
                String message = InternalResource.loadString("recordset", "Global_ArgumentNull",
                        "mapping_resources");
                throw new IllegalArgumentException(message);
            }

            long handle = com.torrerio.data.InternalHandle.getHandle(recordset);
            if (handle == 0) {
                String message = InternalResource.loadString("recordset",
                        "Global_ArgumentObjectHasBeenDisposed", "mapping_resources");
                throw new IllegalArgumentException(message);
            }

            long heatmapHandleNew = LayersNative.jni_AddMemRecordsetHeatmap(getHandle(), handle, kernelRadius,
                    maxColor.getRGB(), minColor.getRGB());
            LayerHeatmap layer = null;
            if (heatmapHandleNew != 0) {
                layer = new LayerHeatmap(heatmapHandleNew, this, m_map);
                layer.setMemRecordset(recordset);
                layer.reset();
                m_layersList.add(0, layer);
                LayerAddedEvent event = new LayerAddedEvent(this, layer);
                fireLayerAdded(event);
            }
            return layer;
        }
    }

    /**
     * Supplies default maximum and minimum colors given as RGBA components.
     */
    public LayerGridAggregation AddGridAggregation(Dataset dataset) {
        return AddGridAggregation(dataset, new Color(154, 21, 48, 230), new Color(211, 211, 149, 230));
    }

    /**
     * Adds a grid-aggregation layer for a live dataset, with colors passed to the native side as
     * ARGB ints. A native result of 0 returns null, and a new layer is stored at index 0 and
     * announced.
     */
    public LayerGridAggregation AddGridAggregation(Dataset dataset, Color maxColor, Color minColor) {
        if (getHandle() == 0) {
            String message = InternalResource.loadString("AddGridAggregation()",
                    "Handle_ObjectHasBeenDisposed", "mapping_resources");
            throw new IllegalStateException(message);
        } else {
            if (dataset == null) {
                String message = InternalResource.loadString("dataset", "Global_ArgumentNull",
                        "mapping_resources");
                throw new IllegalArgumentException(message);
            }

            long handle = com.torrerio.data.InternalHandle.getHandle(dataset);
            if (handle == 0) {
                String message = InternalResource.loadString("dataset",
                        "Global_ArgumentObjectHasBeenDisposed", "mapping_resources");
                throw new IllegalArgumentException(message);
            }

            long aggregationHandleNew = LayersNative.jni_AddGridAggregation(getHandle(), handle, maxColor.getRGB(),
                    minColor.getRGB());
            LayerGridAggregation layer = null;
            if (aggregationHandleNew != 0) {
                layer = new LayerGridAggregation(aggregationHandleNew, this, m_map);
                layer.reset();
                m_layersList.add(0, layer);
                LayerAddedEvent event = new LayerAddedEvent(this, layer);
                fireLayerAdded(event);
            }
            return layer;
        }
    }

    /**
     * Same default colors as the dataset overload.
     */
    public LayerGridAggregation AddGridAggregation(MemRecordset recordset) {
        return AddGridAggregation(recordset, new Color(154, 21, 48, 230), new Color(211, 211, 149, 230));
    }

    /**
     * The record set is attached to the wrapper before reset, mirroring the heatmap record-set
     * overload. The layer is stored at index 0.
     */
    public LayerGridAggregation AddGridAggregation(MemRecordset recordset, Color maxColor, Color minColor) {
        if (getHandle() == 0) {
            String message = InternalResource.loadString("AddGridAggregation()",
                    "Handle_ObjectHasBeenDisposed", "mapping_resources");
            throw new IllegalStateException(message);
        } else {
            if (recordset == null) {
                String message = InternalResource.loadString("recordset", "Global_ArgumentNull",
                        "mapping_resources");
                throw new IllegalArgumentException(message);
            }

            long handle = com.torrerio.data.InternalHandle.getHandle(recordset);
            if (handle == 0) {
                String message = InternalResource.loadString("recordset",
                        "Global_ArgumentObjectHasBeenDisposed", "mapping_resources");
                throw new IllegalArgumentException(message);
            }

            long aggregationHandleNew = LayersNative.jni_AddMemRecordsetGridAggregation(getHandle(), handle,
                    maxColor.getRGB(), minColor.getRGB());
            LayerGridAggregation layer = null;
            if (aggregationHandleNew != 0) {
                layer = new LayerGridAggregation(aggregationHandleNew, this, m_map);
                layer.setMemRecordset(recordset);
                layer.reset();
                m_layersList.add(0, layer);
                LayerAddedEvent event = new LayerAddedEvent(this, layer);
                fireLayerAdded(event);
            }
            return layer;
        }
    }

    /**
     * 以DatasetMosaic为参数创建镶嵌图层组，并向地图和图层组中添加图层。
     * @param  datasetMosaic    镶嵌数据集
     * @param  addToHead        是否添加到地图和图层分组的顶部
     * @return
     */
    public LayerMosaicGroup addMosaicGroup(DatasetMosaic datasetMosaic, Boolean addToHead) {
        if (getHandle() == 0) {
            String message = InternalResource.loadString("addLayerMosaicGroup()",
                    "Handle_ObjectHasBeenDisposed", "mapping_resources");
            throw new IllegalStateException(message);
        } else if (datasetMosaic == null || InternalHandle.getHandle(datasetMosaic) == 0) {
            String message = InternalResource.loadString("addLayerMosaicGroup()",
                    "Handle_ObjectHasBeenDisposed", "mapping_resources");
            throw new IllegalStateException(message);
        } else {
            if (datasetMosaic.getFootprintDataset() == null) {
                String message = InternalResource.loadString("addLayerMosaicGroup()",
                        "Handle_ObjectHasBeenDisposed", "mapping_resources");
                throw new IllegalStateException(message);
            }

            int tempCount = m_map.getLayers().getCount();
            long nativeHandle = LayersNative.jni_AddMosaicGroup(getHandle(), InternalHandle.getHandle(datasetMosaic), addToHead);
            if (nativeHandle == 0) {
                return null;
            } else {
                // The group wrapper comes from a factory on LayerMosaicGroup, not from the
                // constructor reset uses, and receives the mosaic dataset directly.
                LayerMosaicGroup layerMosaicGroup = LayerMosaicGroup.createUGCManagedIntance(nativeHandle, datasetMosaic, this, m_map);
                if (addToHead) {
                    m_layersList.add(0, layerMosaicGroup);
                } else {
                    // Inserting at the current size appends at the bottom.
                    m_layersList.add(m_layersList.size(), layerMosaicGroup);
                }

                tempCount = m_map.getLayers().getCount();
                LayerAddedEvent args = new LayerAddedEvent(this, layerMosaicGroup);
                this.fireLayerAdded(args);

                tempCount = m_map.getLayers().getCount();
                com.torrerio.data.InternalHandleDisposable.makeSureNativeObjectLive(layerMosaicGroup);
                return layerMosaicGroup;
            }

        }
    }

    /**
     * 在指定位置插入以DatasetMosaic为参数创建的镶嵌图层组
     * @param  index          图层或者图层组插入的位置
     * @param  datasetMosaic  镶嵌数据集
     * @return
     */
    public LayerMosaicGroup insertMosaicGroup(int index, DatasetMosaic datasetMosaic) {
        if (getHandle() == 0) {
            String message = InternalResource.loadString("insertLayerMosaicGroup()",
                    "Handle_ObjectHasBeenDisposed", "mapping_resources");
            throw new IllegalStateException(message);
        } else if (datasetMosaic == null || InternalHandle.getHandle(datasetMosaic) == 0) {
            String message = InternalResource.loadString("addLayerMosaicGroup()",
                    "Handle_ObjectHasBeenDisposed", "mapping_resources");
            throw new IllegalStateException(message);
        } else {
            if (datasetMosaic.getFootprintDataset() == null) {
                String message = InternalResource.loadString("addLayerMosaicGroup()",
                        "Handle_ObjectHasBeenDisposed", "mapping_resources");
                throw new IllegalStateException(message);
            } else if (index < 0 || index > this.getCount()) {
                String message = InternalResource.loadString("insertLayerMosaicGroup()",
                        "Global_IndexOutOfBounds", "mapping_resources");
                throw new IndexOutOfBoundsException(message);
            } else {
                LayerMosaicGroup layerMosaicGroup = addMosaicGroup(datasetMosaic, true);
                if (layerMosaicGroup != null && !moveTo(0, index)) {
                    remove(0);
                    layerMosaicGroup = null;
                }

                // addMosaicGroup has already raised the added event for this group.
                com.torrerio.data.InternalHandleDisposable.makeSureNativeObjectLive(layerMosaicGroup);
                return layerMosaicGroup;
            }
        }
    }

    /**
     * Empties both draw-related listener lists when they have entries, and for each one calls the
     * native enable method with a null listener object.
     */
    void removeAllDrawReleatedListeners() {
        if (getHandle() == 0) {
            String message = InternalResource.loadString("removeAllDrawReleatedListeners",
                    "Handle_ObjectHasBeenDisposed", "mapping_resources");
            throw new IllegalStateException(message);
        } else {
            if (m_layerDrawingListeners != null) {
                if (!m_layerDrawingListeners.isEmpty()) {
                    m_layerDrawingListeners.clear();
                    LayersNative.jni_SetEnableLayerDrawingCallback(getHandle(), null, true);
                }

            }

            if (m_layerDrawnListeners != null) {
                if (!m_layerDrawnListeners.isEmpty()) {
                    m_layerDrawnListeners.clear();
                    LayersNative.jni_SetEnableLayerDrawnCallback(getHandle(), null, false);
                }
            }

        }
    }
}
