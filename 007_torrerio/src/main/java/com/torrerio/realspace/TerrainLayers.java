/*
 * Keeps a Java list of TerrainLayer wrappers in step with a native terrain layer collection that
 * belongs to a Scene, and tells registered listeners when layers are added or removed. Each add
 * path checks its input, asks TerrainLayersNative for a new native layer handle, wraps it, appends
 * it to the list, may move it to index 0, then notifies the scene through SceneNative and fires an
 * added event. Removal by index or name and reordering call native code first and change the Java
 * list only when that call reports success, so list index i keeps matching native index i. The
 * history and modify-terrain accessors skip the list and work on the scene's global TIN terrain
 * handle. Most public collection methods begin by rejecting a zero handle, which clearHandle sets.
 */
package com.torrerio.realspace;

import com.torrerio.data.DatasetGrid;
import com.torrerio.data.InternalHandle;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Vector;

/**
 * Extends InternalHandle, so this collection's own native handle is read and written through
 * getHandle and setHandle; a value of zero marks it as disposed.
 */
public class TerrainLayers extends InternalHandle {

    /**
     * Builds the wrapper list from the native collection at construction time, so the Java list
     * starts with the same layers in the same order as native code reports them.
     */
    TerrainLayers(Scene scene, long handle) {
        setHandle(handle);
        m_scene = scene;
        m_terrainLayers = new ArrayList<TerrainLayer>();

        // The native call returns one handle per existing terrain layer, in native index order.
        long[] tt = TerrainLayersNative.jni_refleshFromUGC(handle);

        // Appending in loop order keeps list index i matched to native index i, which get(String),
        // remove(String) and the move methods depend on.
        for (int index = 0; index < tt.length; index++) {

            TerrainLayer layer = TerrainLayer.createInstance(m_scene, tt[index]); // 加载基础操作
            m_terrainLayers.add(layer);
        }
    }

    /**
     * 获取栅格叠加图层集合中的对象个数
     */
    public int getCount() {
        // A zero handle means clearHandle has already run; this same guard opens most public
        // methods and throws IllegalStateException.
        if (getHandle() == 0) {
            String err = InternalResource.loadString("getCount()",
                    "Handle_ObjectHasBeenDisposed", "realspace_resources");
            throw new IllegalStateException(err);
        }
        // The count comes from the Java list rather than from native code, so it is only correct
        // while the list mirrors the native collection.
        return m_terrainLayers.size();
    }

    /**
     * 通过图层名称来获取相应的栅格叠加图层
     * 
     * @param tName
     */
    public TerrainLayer get(String tName) {
        if (getHandle() == 0) {
            String err = InternalResource.loadString("get(String name)", "Handle_ObjectHasBeenDisposed",
                    "realspace_resources");
            throw new IllegalStateException(err);
        }
        TerrainLayer layer = null;
        int index = -1;
        // A null or blank name skips the native lookup and leaves index at -1, so the method
        // returns null.
        if (tName != null && tName.trim().length() != 0) {
            index = this.indexOf(tName);
        }
        if (index != -1) {
            // The native index from indexOf is used directly on the Java list, which works only
            // because both keep the same order.
            layer = m_terrainLayers.get(index);
        }
        return layer;
    }

    /**
     * 获取栅格叠加图层集合中指定索引处的栅格叠加图层对象
     * 
     * @param tIndex
     */
    public TerrainLayer get(int tIndex) {
        if (getHandle() == 0) {
            String err = InternalResource.loadString("get(int index)", "Handle_ObjectHasBeenDisposed",
                    "realspace_resources");
            throw new IllegalStateException(err);
        }
        TerrainLayer layer = null;
        // Unlike get(String), an out-of-range index throws IndexOutOfBoundsException instead of
        // returning null; valid indexes run from 0 to getCount() - 1.
        if (tIndex >= 0 && tIndex < getCount()) {
            layer = m_terrainLayers.get(tIndex);
        } else {
            String err = InternalResource.loadString("index", "Global_IndexOutOfBounds",
                    "realspace_resources");
            throw new IndexOutOfBoundsException(err);
        }
        return layer;
    }

    /**
     * 在栅格叠加图层结合中添加一个图层
     * 
     * @param tFile
     * @param tBaseEarth
     */
    public TerrainLayer add(String tFile, boolean tBaseEarth) {
        if (getHandle() == 0) {
            String err = InternalResource.loadString("add(String file, boolean addToHead)",
                    "Handle_ObjectHasBeenDisposed", "realspace_resources");
            throw new IllegalStateException(err);
        }
        File checkFile = new File(tFile);
        // The file must exist and end in .SCT or .SCI in any letter case, since the path is
        // upper-cased before the test; a file named "a.sct" passes, while a missing file or any
        // other extension throws before native code is called.
        if (!checkFile.exists() || (!tFile.toUpperCase().endsWith(".SCT") && !tFile.toUpperCase().endsWith(".SCI"))) {
            String err = InternalResource.loadString("add(String file, boolean addToHead)",
                    "TerrainLayers_ThePathOfFileIsInvalid", "realspace_resources");

            throw new IllegalStateException(err);
        }

        TerrainLayer layer = null;
        if (tFile != null && tFile.trim().length() != 0) {
            // The native add takes the scene's handle, not this collection's; a return of zero
            // means the add failed, and the method then returns null with the list unchanged.
            long tHandle = TerrainLayersNative.jni_add(InternalHandle.getHandle(m_scene), tFile, tBaseEarth);
            if (tHandle != 0) {
                layer = TerrainLayer.createInstance(m_scene, tHandle);
                m_terrainLayers.add(layer);
                // The new layer was appended at the last index, so the base-earth case moves it to
                // index 0; with two layers already present it sits at index 2 and moveToTop(2)
                // becomes moveTo(2, 0).
                if (tBaseEarth) {
                    this.moveToTop(m_terrainLayers.size() - 1);
                }
                if (null != m_scene) {
                    // The scene is notified and the added event fired only when a scene is
                    // present, and only after the list and order are already updated.
                    SceneNative.jni_AddTerrainLayers(InternalHandle.getHandle(m_scene));
                    this.fireTerrainLayerAdded(new TerrainLayerAddedEvent(this, layer));
                }
            }
        }
        return layer;
    }

    /**
     * 以指定的名称在栅格叠加图层集合中添加一个图层
     * 
     * @param tFile
     * @param tBaseEarth
     * @param tName
     */
    public TerrainLayer add(String tFile, boolean tBaseEarth, String tName) {
        if (getHandle() == 0) {
            String err = InternalResource.loadString("add(String file, boolean addToHead)",
                    "Handle_ObjectHasBeenDisposed", "realspace_resources");
            throw new IllegalStateException(err);
        }
        File checkFile = new File(tFile);
        if (!checkFile.exists() || (!tFile.toUpperCase().endsWith(".SCT") && !tFile.toUpperCase().endsWith(".SCI"))) {
            String err = InternalResource.loadString("add(String file, boolean addToHead)",
                    "TerrainLayers_ThePathOfFileIsInvalid", "realspace_resources");

            throw new IllegalStateException(err);
        }
        // A name is required here, unlike the two-argument file overload; null or blank names
        // throw IllegalArgumentException.
        if (null == tName || 0 == tName.trim().length()) {
            String err = InternalResource.loadString("name", "Global_StringIsNullOrEmpty",
                    "realspace_resources");
            throw new IllegalArgumentException(err);
        }
        // 检查名称是否已经存在
        int index = this.indexOf(tName);
        // The uniqueness test asks native code through indexOf, and a name already in use is
        // rejected before any native add call is made.
        if (index != -1) {
            String err = InternalResource.loadString("name", "TerrainLayers_LayerNameIsExist",
                    "realspace_resources");
            throw new IllegalArgumentException(err);
        }
        TerrainLayer layer = null;
        if (tFile != null && tFile.trim().length() != 0) {
            // The name is handed to native code along with the file, so the layer is created
            // already named.
            long tHandle = TerrainLayersNative.jni_AddWithName(InternalHandle.getHandle(m_scene), tFile, tBaseEarth,
                    tName);
            if (tHandle != 0) {
                layer = TerrainLayer.createInstance(m_scene, tHandle);// 加载基础操作
                // The append, the optional move to the top, the scene notification and the event
                // follow the same order as in the other file overload.
                m_terrainLayers.add(layer);
                if (tBaseEarth) {
                    this.moveToTop(m_terrainLayers.size() - 1);
                }
                // 把新加的地形图层添加到SceneControl
                if (null != m_scene) {
                    SceneNative.jni_AddTerrainLayers(InternalHandle.getHandle(m_scene));
                    this.fireTerrainLayerAdded(new TerrainLayerAddedEvent(this, layer));
                }
            }
        }
        return layer;
    }

    /**
     * 根据指定的数据集添加图层。
     * 
     * @param dataset
     * @param isBaseEarth
     */
    public TerrainLayer add(DatasetGrid dataset, boolean isBaseEarth) {
        if (getHandle() == 0) {
            String err = InternalResource.loadString("add(DatasetGrid  dataset, boolean addToHead)",
                    "Handle_ObjectHasBeenDisposed", "realspace_resources");
            throw new IllegalStateException(err);
        }

        // A null dataset and one whose native handle is zero are rejected separately, each with
        // IllegalArgumentException.
        if (null == dataset) {
            String err = InternalResource.loadString("dataset", "Global_ArgumentNull",
                    "realspace_resources");
            throw new IllegalArgumentException(err);
        }
        if (0 == InternalHandle.getHandle(dataset)) {
            String err = InternalResource.loadString("dataset", "GlobalArgument_ObjectHasBeenDisposed",
                    "realspace_resources");
            throw new IllegalArgumentException(err);
        }

        // Native code identifies the dataset by a string of the form datasetName@datasourceAlias
        // built from the dataset's name and its datasource's alias.
        String data = dataset.getName() + "@" + dataset.getDatasource().getAlias();
        TerrainLayer layer = null;
        // A zero handle from the native call leaves the list unchanged and makes the method return
        // null.
        long tHandle = TerrainLayersNative.jni_addDataset(InternalHandle.getHandle(m_scene), data, isBaseEarth);
        if (tHandle != 0) {
            layer = TerrainLayer.createInstance(m_scene, tHandle);// 加载基础操作
            m_terrainLayers.add(layer);
            // As with the file overloads, a base-earth layer is appended and then moved to index
            // 0.
            if (isBaseEarth) {
                this.moveToTop(m_terrainLayers.size() - 1);
            }
            // 将新添加的地形图层加入到SceneControl
            if (null != m_scene) {
                SceneNative.jni_AddTerrainLayers(InternalHandle.getHandle(m_scene));
                this.fireTerrainLayerAdded(new TerrainLayerAddedEvent(this, layer));
            }
        }
        return layer;
    }

    /**
     * 根据指定的数据集添加图层，并且指定名称。
     * 
     * @param dataset
     *            栅格数据集
     * @param isBaseEarth
     *            是否添加到集合顶端。
     * @param name
     *            图层名称
     */
    public TerrainLayer add(DatasetGrid dataset, boolean isBaseEarth, String name) {
        if (getHandle() == 0) {
            String err = InternalResource.loadString("add(DatasetGrid dataset, boolean addToHead, String name)",
                    "Handle_ObjectHasBeenDisposed", "realspace_resources");
            throw new IllegalStateException(err);
        }
        if (null == dataset) {
            String err = InternalResource.loadString("dataset", "Global_ArgumentNull",
                    "realspace_resources");
            throw new IllegalArgumentException(err);
        }
        if (0 == InternalHandle.getHandle(dataset)) {
            String err = InternalResource.loadString("dataset", "GlobalArgument_ObjectHasBeenDisposed",
                    "realspace_resources");
            throw new IllegalArgumentException(err);
        }
        // Delegates to the two-argument overload, so the added event fires before setName runs and
        // listeners see the layer under its earlier name; the name is applied through the layer
        // rather than passed to the native add.
        TerrainLayer layer = this.add(dataset, isBaseEarth);
        if (layer != null) {
            layer.setName(name);
        }
        return layer;
    }

    /**
     * 以指定的名称在栅格叠加图层集合中添加一个图层
     * 
     * @param tFile
     * @param tBaseEarth
     * @param tName
     * @param password
     *            数据的密码
     */
    public TerrainLayer add(String tFile, boolean tBaseEarth, String tName, String password) {
        if (getHandle() == 0) {
            String err = InternalResource.loadString("add(String file, boolean addToHead)",
                    "Handle_ObjectHasBeenDisposed", "realspace_resources");
            throw new IllegalStateException(err);
        }
        File checkFile = new File(tFile);
        // Uses the same existence and .SCT/.SCI extension test as the other file overloads.
        if (!checkFile.exists() || (!tFile.toUpperCase().endsWith(".SCT") && !tFile.toUpperCase().endsWith(".SCI"))) {
            String err = InternalResource.loadString("add(String file, boolean addToHead)",
                    "TerrainLayers_ThePathOfFileIsInvalid", "realspace_resources");
            throw new IllegalStateException(err);
        }
        if (null == tName || 0 == tName.trim().length()) {
            String err = InternalResource.loadString("name", "Global_StringIsNullOrEmpty",
                    "realspace_resources");
            throw new IllegalArgumentException(err);
        }
        // 检查名称是否已经存在
        int index = this.indexOf(tName);
        if (index != -1) {
            String err = InternalResource.loadString("name", "TerrainLayers_LayerNameIsExist",
                    "realspace_resources");
            throw new IllegalArgumentException(err);
        }
        TerrainLayer layer = null;
        if (tFile != null && tFile.trim().length() != 0) {
            // The password goes to native code together with the file and the name; it is not
            // checked in Java.
            long tHandle = TerrainLayersNative.jni_AddWithPassword(InternalHandle.getHandle(m_scene), tFile, tBaseEarth,
                    tName, password);
            if (tHandle != 0) {
                layer = TerrainLayer.createInstance(m_scene, tHandle); // 加载基础操作
                m_terrainLayers.add(layer);
                if (tBaseEarth) {
                    this.moveToTop(m_terrainLayers.size() - 1);
                }
                // 将新添加的地形图层加入到SceneControl
                if (null != m_scene) {
                    SceneNative.jni_AddTerrainLayers(InternalHandle.getHandle(m_scene));
                    this.fireTerrainLayerAdded(new TerrainLayerAddedEvent(this, layer));
                }
            }
        }
        return layer;
    }

    /**
     * 通过 Iserver url 来加载地形数据
     * 
     * @param iserverURL
     * @param terrainLayerName
     */
    public TerrainLayer add(String iserverURL, String terrainLayerName) {
        if (getHandle() == 0) {
            String err = InternalResource.loadString("add(String file, boolean addToHead)",
                    "Handle_ObjectHasBeenDisposed", "realspace_resources");
            throw new IllegalStateException(err);
        }

        // Both the service URL and the layer name must be non-blank, and the name must not already
        // be in use.
        if (null == iserverURL || 0 == iserverURL.trim().length()) {
            String err = InternalResource.loadString("iserverURL", "Global_StringIsNullOrEmpty",
                    "realspace_resources");
            throw new IllegalArgumentException(err);
        }
        if (null == terrainLayerName || 0 == terrainLayerName.trim().length()) {
            String err = InternalResource.loadString("name", "Global_StringIsNullOrEmpty",
                    "realspace_resources");
            throw new IllegalArgumentException(err);
        }
        // 检查名称是否已经存在
        int index = this.indexOf(terrainLayerName);
        if (index != -1) {
            String err = InternalResource.loadString("name", "TerrainLayers_LayerNameIsExist",
                    "realspace_resources");
            throw new IllegalArgumentException(err);
        }

        TerrainLayer layer = null;
        // Native code creates the layer from the service URL under the given name; zero means
        // failure and the method returns null.
        long tHandle = TerrainLayersNative.jni_AddIserver(InternalHandle.getHandle(m_scene), iserverURL,
                terrainLayerName);
        if (tHandle != 0) {
            layer = TerrainLayer.createInstance(m_scene, tHandle);
            m_terrainLayers.add(layer);
            // There is no base-earth flag here: a layer loaded this way is always moved to index 0
            // after being appended.
            this.moveToTop(m_terrainLayers.size() - 1);
            if (null != m_scene) {
                SceneNative.jni_AddTerrainLayers(InternalHandle.getHandle(m_scene));
                this.fireTerrainLayerAdded(new TerrainLayerAddedEvent(this, layer));
            }
        }
        return layer;
    }


    /**
     * 移除栅格叠加图层集合中指定索引处的图层
     * 
     * @param tIndex
     */
    public boolean remove(int tIndex) {
        if (getHandle() == 0) {
            String err = InternalResource.loadString("remove(int index)", "Handle_ObjectHasBeenDisposed",
                    "realspace_resources");
            throw new IllegalStateException(err);
        }
        // Out-of-range indexes throw IndexOutOfBoundsException rather than returning false; false
        // is returned only when the native removal fails.
        if (tIndex >= 0 && tIndex < this.getCount()) {
            // The name is read before the native removal and before clearHandle so it can still be
            // passed in the removed event.
            String name = get(tIndex).getName();
            boolean result = false;
            // Removal uses this collection's handle and the same index, since both sides share one
            // order.
            result = TerrainLayersNative.jni_remove(this.getHandle(), tIndex);
            if (result) {
                TerrainLayer layer = m_terrainLayers.get(tIndex);
                // The wrapper's handle is cleared before it leaves the list, so any caller still
                // holding this TerrainLayer sees it as disposed.
                layer.clearHandle();
                m_terrainLayers.remove(tIndex);
                if (null != m_scene) {
                    SceneNative.jni_RemoveTerrainLayers(InternalHandle.getHandle(m_scene));
                    // The event carries the removed layer, the index it had and its name.
                    this.fireTerrainLayerRemoved(new TerrainLayerRemovedEvent(this, layer, tIndex, name));
                }
            }
            return result;
        } else {
            String err = InternalResource.loadString("index", "Global_IndexOutOfBounds",
                    "realspace_resources");
            throw new IndexOutOfBoundsException(err);
        }
    }

    /**
     * 移除栅格叠加图层集合中指定名称的图层
     * 
     * @param name
     */
    public boolean remove(String name) {
        if (getHandle() == 0) {
            String err = InternalResource.loadString("remove(String name)",
                    "Handle_ObjectHasBeenDisposed", "realspace_resources");
            throw new IllegalStateException(err);
        }
        int index = -1;
        // A null, blank or unknown name leaves index at -1, and the method returns false instead
        // of throwing.
        if (name != null && name.trim().length() != 0) {
            index = this.indexOf(name);
        }

        boolean result = false;
        if (index != -1) {
            // The index found by name is passed to the same native removal used by remove(int),
            // and the Java list is updated the same way on success.
            result = TerrainLayersNative.jni_remove(this.getHandle(), index);
            if (result) {
                TerrainLayer layer = m_terrainLayers.get(index);
                layer.clearHandle();
                m_terrainLayers.remove(index);
                if (null != m_scene) {
                    SceneNative.jni_RemoveTerrainLayers(InternalHandle.getHandle(m_scene));
                    this.fireTerrainLayerRemoved(new TerrainLayerRemovedEvent(this, layer, index, name));
                }
            }
        }
        return result;
    }

    /**
     * 清空栅格叠加图层中的所有对象
     */
    public void clear() {
        if (getHandle() == 0) {
            String err = InternalResource.loadString("clear()", "Handle_ObjectHasBeenDisposed",
                    "realspace_resources");
            throw new IllegalStateException(err);
        }
        // The native collection is cleared first; the boolean result of that call is not examined,
        // and the Java list is emptied regardless.
        TerrainLayersNative.jni_clear(this.getHandle());
        if (null != m_terrainLayers) {
            int count = m_terrainLayers.size();
            // Each wrapper's handle is cleared so references kept elsewhere are marked disposed;
            // unlike remove, clear notifies neither the scene nor the removed listeners.
            for (int i = 0; i < count; i++) {
                m_terrainLayers.get(i).clearHandle();
            }
            m_terrainLayers.clear();
        }
    }

    /**
     * 获取指定图层在图层集合中的索引，如果不存在则返回-1
     * 
     * @param name
     */
    public int indexOf(String name) {
        if (getHandle() == 0) {
            String err = InternalResource.loadString("indexOf(String name)",
                    "Handle_ObjectHasBeenDisposed", "realspace_resources");
            throw new IllegalStateException(err);
        }
        int index = -1;
        // Blank names return -1 without a native call; otherwise the index comes from native code,
        // not from searching the Java list.
        if (name != null && name.trim().length() != 0) {
            index = TerrainLayersNative.jni_indexOf(getHandle(), name);
        }
        return index;
    }

    /**
     * 判断集合中是否包含指定名称的图层
     * 
     * @param name
     */
    public boolean contains(String name) {
        if (getHandle() == 0) {
            String err = InternalResource.loadString("contains(String name)",
                    "Handle_ObjectHasBeenDisposed", "realspace_resources");
            throw new IllegalStateException(err);
        }
        int index = -1;
        // Relies on indexOf, so a blank name gives false and a disposed collection throws
        // IllegalStateException.
        if (name != null && name.trim().length() != 0) {
            index = this.indexOf(name);
        }
        boolean result = false;
        if (index != -1) {
            result = true;
        }

        return result;
    }

    /**
     * 将指定索引处的图层移动到集合顶端
     * 
     * @param index
     */
    public boolean moveToTop(int index) {
        if (getHandle() == 0) {
            String err = InternalResource.loadString("moveToTop(int index)",
                    "Handle_ObjectHasBeenDisposed", "realspace_resources");
            throw new IllegalStateException(err);
        }
        if (index >= 0 && index < this.getCount()) {
            boolean result = true;
            // A layer already at index 0 counts as moved, and true is returned without a native
            // call.
            if (index != 0) {
                result = this.moveTo(index, 0);
            }
            return result;
        } else {
            String err = InternalResource.loadString("index", "Global_IndexOutOfBounds",
                    "realspace_resources");
            throw new IndexOutOfBoundsException(err);
        }
    }

    /**
     * 将指定索引处的图层移动到集合底端
     * 
     * @param index
     */
    public boolean moveToBottom(int index) {
        if (getHandle() == 0) {
            String err = InternalResource.loadString("moveToBottom(int index)",
                    "Handle_ObjectHasBeenDisposed", "realspace_resources");
            throw new IllegalStateException(err);
        }
        if (index >= 0 && index < this.getCount()) {
            boolean result = true;
            // The bottom is index getCount() - 1; a layer already there returns true without
            // moving.
            if (index != (this.getCount() - 1)) {
                result = this.moveTo(index, this.getCount() - 1);

            }
            return result;
        } else {
            String err = InternalResource.loadString("index", "Global_IndexOutOfBounds",
                    "realspace_resources");
            throw new IndexOutOfBoundsException(err);
        }
    }

    /**
     * 向集合顶端移动图层（使得和之前的图层交换位置，并返回布尔值，true：移动成功，false：移动失败）
     * 
     * @param index
     */
    public boolean moveUp(int index) {
        if (getHandle() == 0) {
            String err = InternalResource.loadString("moveUp(int index)", "Handle_ObjectHasBeenDisposed",
                    "realspace_resources");
            throw new IllegalStateException(err);
        }
        if (index >= 0 && index < this.getCount()) {
            boolean result = true;
            // Moving one step up is moveTo(index, index - 1), which for neighbours is a swap: in
            // [A, B, C], moveUp(2) gives [A, C, B].
            if (index != 0) {
                result = this.moveTo(index, (index - 1));

            }
            return result;
        } else {
            String err = InternalResource.loadString("index", "Global_IndexOutOfBounds",
                    "realspace_resources");
            throw new IndexOutOfBoundsException(err);
        }

    }

    /**
     * 向集合底部移动图层（使得和之后的图层交换位置，并返回布尔值，true：移动成功，false：移动失败）
     * 
     * @param index
     */
    public boolean moveDown(int index) {

        if (getHandle() == 0) {
            String err = InternalResource.loadString("moveDown(int index)",
                    "Handle_ObjectHasBeenDisposed", "realspace_resources");
            throw new IllegalStateException(err);
        }
        if (index >= 0 && index < this.getCount()) {
            boolean result = true;
            // Moving one step down is moveTo(index, index + 1); in [A, B, C], moveDown(0) gives
            // [B, A, C], and the last index is left in place with true.
            if (index != (this.getCount() - 1)) {
                result = this.moveTo(index, (index + 1));
            }
            return result;
        } else {
            String err = InternalResource.loadString("index", "Global_IndexOutOfBounds",
                    "realspace_resources");
            throw new IndexOutOfBoundsException(err);
        }

    }

    /**
     * 将指定索引位置的图层移动到目标索引位置
     * 
     * @param sourceIndex
     * @param targetIndex
     */
    public boolean moveTo(int sourceIndex, int targetIndex) {
        boolean result = false;
        if (getHandle() == 0) {
            String err = InternalResource.loadString("moveTo(int sourceIndex, int targetIndex)",
                    "Handle_ObjectHasBeenDisposed", "realspace_resources");
            throw new IllegalStateException(err);
        }
        // Both indexes must lie in 0 to getCount() - 1, otherwise IndexOutOfBoundsException is
        // thrown.
        if (sourceIndex >= 0 && sourceIndex < this.getCount()) {
            if (targetIndex >= 0 && targetIndex < this.getCount()) {
                // Native code takes a relative offset, not a target index; moving from 3 to 0
                // sends -3, and from 0 to 3 sends 3.
                int offset = targetIndex - sourceIndex;
                // An offset of zero counts as success without a native call, and the Java list is
                // then reordered as a no-op.
                result = offset == 0 ? true : TerrainLayersNative.jni_moveTo(InternalHandle.getHandle(m_scene),
                        sourceIndex, offset);
                if (result) {
                    // Removing at the source and inserting at the target leaves the layer at
                    // targetIndex in the final list: [A, B, C, D] with moveTo(3, 0) gives [D, A,
                    // B, C], and moveTo(0, 3) gives [B, C, D, A].
                    TerrainLayer layer = m_terrainLayers.get(sourceIndex);
                    m_terrainLayers.remove(sourceIndex);
                    m_terrainLayers.add(targetIndex, layer);
                    // 刷新视图中图层顺序
                    if (null != m_scene) {
                        // The order refresh reuses the same scene call that removals use, and runs
                        // only when the move succeeded and a scene is present.
                        SceneNative.jni_RemoveTerrainLayers(InternalHandle.getHandle(m_scene));
                    }

                }
            } else {
                String err = InternalResource.loadString("index", "Global_IndexOutOfBounds",
                        "realspace_resources");
                throw new IndexOutOfBoundsException(err);
            }

        } else {
            String err = InternalResource.loadString("index", "Global_IndexOutOfBounds",
                    "realspace_resources");
            throw new IndexOutOfBoundsException(err);
        }
        return result;
    }

    /**
     * 获得为地形添加的各种修饰的设置
     */
    public ModifyTerrainSetting getModifyTerrainSetting() {
        boolean isIllegal = true;
        long tHandle = 0;
        // A missing scene, a scene with a zero handle or a scene without a global TIN terrain all
        // lead to the same IllegalStateException.
        if (null != m_scene && 0 != InternalHandle.getHandle(m_scene)) {
            isIllegal = false;
            tHandle = SceneNative.jni_GetGlobalTINTerrain(InternalHandle.getHandle(m_scene));
            if (tHandle == 0) {
                isIllegal = true;
            }
        }
        if (isIllegal) {
            String err = InternalResource.loadString("TerrainLayers", "Handle_ObjectHasBeenDisposed",
                    "realspace_resources");
            throw new IllegalStateException(err);
        }
        // The setting object is created once from the terrain handle found on the first call and
        // the same object is returned by every later call.
        if (m_modifyTerrainSetting == null) {
            m_modifyTerrainSetting = new ModifyTerrainSetting(tHandle);
        }
        return m_modifyTerrainSetting;
    }

    /**
     * 获取加载地形时显示的累积时间点
     */
    public Calendar getHistory() {
        boolean isIllegal = true;
        long tHandle = 0;
        // Follows the same scene and global TIN terrain checks as getModifyTerrainSetting before
        // reading the history.
        if (null != m_scene && 0 != InternalHandle.getHandle(m_scene)) {
            isIllegal = false;
            tHandle = SceneNative.jni_GetGlobalTINTerrain(InternalHandle.getHandle(m_scene));
            if (tHandle == 0) {
                isIllegal = true;
            }
        }
        if (isIllegal) {
            String err = InternalResource.loadString("TerrainLayers", "Handle_ObjectHasBeenDisposed",
                    "realspace_resources");
            throw new IllegalStateException(err);
        }
        // Get data and convert to Calendar

        GregorianCalendar result = null;
        // The native value is expected as a date and a time separated by one space, with the date
        // split on '-' into year, month and day and the time split on ':' into hour, minute and
        // second.
        String history = SceneNative.jni_GetTINTerrainHistory(tHandle);
        if (history != null) {
            String[] dateTimeArray = history.trim().split(" ");

            // Any other number of space-separated parts, including a null string, makes the method
            // return null instead of a calendar.
            if (dateTimeArray.length == 2) {
                String[] dates = dateTimeArray[0].trim().split("-"); // date
                String[] times = dateTimeArray[1].trim().split(":"); // time

                int year = Integer.parseInt(dates[0]);
                int month = Integer.parseInt(dates[1]);
                int day = Integer.parseInt(dates[2]);

                int hour = Integer.parseInt(times[0]);
                int minute = Integer.parseInt(times[1]);
                int second = Integer.parseInt(times[2]);

                // The month in the string counts from 1 while GregorianCalendar counts from 0, so
                // a month field of "07" parses to 7 and is stored as 6.
                result = new GregorianCalendar(year, month - 1, day, hour, minute, second);

            }

        }
        return result;
    }

    /**
     * 设置加载地形时显示的累积时间点
     * 
     * @param value
     */
    public void setHistory(Calendar value) {
        boolean isIllegal = true;
        long tHandle = 0;
        // Uses the same scene and terrain checks as getHistory, so a missing terrain throws before
        // anything is written.
        if (null != m_scene && 0 != InternalHandle.getHandle(m_scene)) {
            isIllegal = false;
            tHandle = SceneNative.jni_GetGlobalTINTerrain(InternalHandle.getHandle(m_scene));
            if (tHandle == 0) {
                isIllegal = true;
            }
        }
        if (isIllegal) {
            String err = InternalResource.loadString("TerrainLayers", "Handle_ObjectHasBeenDisposed",
                    "realspace_resources");
            throw new IllegalStateException(err);
        }

        // The format gives a four-digit year, two-digit month and day, and %tT gives a 24-hour
        // HH:MM:SS time, the same layout getHistory parses back.
        SceneNative.jni_SetTINTerrainHistory(tHandle, String.format("%1$tY-%1$tm-%1$td %1$tT", value));

    }

    /**
     * 根据STK影像与地形的URL加载影像数据和构建地形
     * 
     * @param stkURL
     * @param customLayerName
     */
    public TerrainLayer addSTK(String stkURL, String customLayerName) {
        // This method tests the wrapper list for null instead of reading the handle; clearHandle
        // sets both, so either marks a disposed collection.
        if (null == m_terrainLayers) {
            String err = InternalResource.loadString("TerrainLayers", "Handle_ObjectHasBeenDisposed",
                    "realspace_resources");
            throw new IllegalArgumentException(err);
        }
        if (null == customLayerName || 0 == customLayerName.trim().length()) {
            String err = InternalResource.loadString("customLayerName", "Global_StringIsNullOrEmpty",
                    "realspace_resources");
            throw new IllegalArgumentException(err);
        }

        // 检查名称是否已经存在
        boolean isExist = this.contains(customLayerName);
        if (isExist) {
            String err = InternalResource.loadString("customLayerName",
                    "TerrainLayers_LayerNameIsExist", "realspace_resources");
            throw new IllegalArgumentException(err);
        }

        // The URL is only checked for null; an empty URL is passed through to native code.
        if (null == stkURL) {

            String err = InternalResource.loadString("stkURL", "Global_ArgumentNull",
                    "realspace_resources");
            throw new IllegalArgumentException(err);
        }

        TerrainLayer layer = null;
        // Native code builds the layer from the URL under the custom name; zero means failure and
        // null is returned.
        long tHandle = TerrainLayersNative.jni_AddSTK(InternalHandle.getHandle(m_scene), stkURL, customLayerName);
        if (tHandle != 0) {
            layer = TerrainLayer.createInstance(m_scene, tHandle);
            // The new layer stays at the end of the list; unlike the other add paths it is never
            // moved to the top.
            m_terrainLayers.add(layer);
            if (null != m_scene) {
                SceneNative.jni_AddTerrainLayers(InternalHandle.getHandle(m_scene));
                this.fireTerrainLayerAdded(new TerrainLayerAddedEvent(this, layer));
            }
        }

        return layer;
    }

    /*
     * 添加事件机制==》添加图层，删除图层，改变图层名称，图层可见性
     */

    /**
     * 添加地形图层添加事件
     * 
     * @param terrainLayerAddedListener
     *            地形图层添加监听器实例
     */
    public synchronized void addTerrainLayerAddedListener(TerrainLayerAddedListener terrainLayerAddedListener) {
        // Each listener Vector is created lazily on the first registration, so it stays null until
        // something subscribes.
        if (m_terrainLayerAddedListeners == null) {
            m_terrainLayerAddedListeners = new Vector();
        }
        // Registering the same listener twice has no effect, since Vector.contains compares with
        // equals.
        if (!m_terrainLayerAddedListeners.contains(terrainLayerAddedListener)) {
            m_terrainLayerAddedListeners.add(terrainLayerAddedListener);
        }
    }

    /**
     * 移除地形图层添加事件
     * 
     * @param terrainLayerAddedListener
     *            地形图层添加监听器实例
     */
    public synchronized void removeTerrainLayerAddedListener(TerrainLayerAddedListener terrainLayerAddedListener) {
        if (m_terrainLayerAddedListeners != null) {
            if (m_terrainLayerAddedListeners.contains(terrainLayerAddedListener)) {
                // Removing a listener that was never added, or removing before any was added, does
                // nothing.
                m_terrainLayerAddedListeners.remove(terrainLayerAddedListener);
            }
        }
    }

    /**
     * Calls each added listener in registration order on the calling thread, with the same event
     * object for all.
     */
    protected void fireTerrainLayerAdded(TerrainLayerAddedEvent terrainLayerAddedEvent) {
        if (m_terrainLayerAddedListeners != null) {
            Vector tListener = m_terrainLayerAddedListeners;
            // The size is read once before the loop, so the loop runs over exactly that many
            // entries.
            int size = m_terrainLayerAddedListeners.size();
            for (int i = 0; i < size; i++) {
                ((TerrainLayerAddedListener) tListener.elementAt(i)).terrainLayerAdded(terrainLayerAddedEvent);
            }
        }
    }

    /**
     * 添加地形图层删除事件
     * 
     * @param terrainLayerRemovedListener
     *            地形图层删除监听器实例
     */
    public synchronized void addTerrainLayerRemovedListener(TerrainLayerRemovedListener terrainLayerRemovedListener) {
        // Same lazy creation and duplicate check as the added-listener registration.
        if (m_terrainLayerRemovedListeners == null) {
            m_terrainLayerRemovedListeners = new Vector();
        }
        if (!m_terrainLayerRemovedListeners.contains(terrainLayerRemovedListener)) {
            m_terrainLayerRemovedListeners.add(terrainLayerRemovedListener);
        }
    }

    /**
     * 删除地形图层删除事件
     * 
     * @param terrainLayerRemovedListener
     *            地形图层删除监听器实例
     */
    public synchronized void removeTerrainLayerRemovedListener(TerrainLayerRemovedListener terrainLayerRemovedListener) {
        if (m_terrainLayerRemovedListeners != null) {
            // Quietly ignores listeners that are not registered.
            if (m_terrainLayerRemovedListeners.contains(terrainLayerRemovedListener)) {
                m_terrainLayerRemovedListeners.remove(terrainLayerRemovedListener);
            }
        }
    }

    /**
     * Delivers the removed event to each registered removed listener in the order they were added.
     */
    protected void fireTerrainLayerRemoved(TerrainLayerRemovedEvent terrainLayerRemovedEvent) {
        if (m_terrainLayerRemovedListeners != null) {
            Vector tListener = m_terrainLayerRemovedListeners;
            int size = m_terrainLayerRemovedListeners.size();
            for (int i = 0; i < size; i++) {
                ((TerrainLayerRemovedListener) tListener.elementAt(i)).terrainLayerRemoved(terrainLayerRemovedEvent);
            }
        }
    }

    /**
     * 添加地形图层名称改变事件
     * 
     * @param terrainLayerCaptionListener
     *            地形图层名称改变监听器实例
     */
    public synchronized void addTerrainLayerCaptionChangedListener(
            TerrainLayerCaptionChangedListener terrainLayerCaptionListener) {
        // Caption-changed listeners are stored in their own lazily created Vector, with duplicates
        // ignored.
        if (m_terrainLayerCaptionChangedListener == null) {
            m_terrainLayerCaptionChangedListener = new Vector();
        }
        if (!m_terrainLayerCaptionChangedListener.contains(terrainLayerCaptionListener)) {
            m_terrainLayerCaptionChangedListener.add(terrainLayerCaptionListener);
        }
    }

    /**
     * 移除地形图层名称改变事件
     * 
     * @param terrainLayerCaptionLisenter
     *            地形图层名称改变监听器实例
     */
    public synchronized void removeTerrainLayerCaptionChangedListener(
            TerrainLayerCaptionChangedListener terrainLayerCaptionLisenter) {
        if (m_terrainLayerCaptionChangedListener != null) {
            // Removal is a no-op when the Vector is null or does not hold the listener.
            if (m_terrainLayerCaptionChangedListener.contains(terrainLayerCaptionLisenter)) {
                m_terrainLayerCaptionChangedListener.remove(terrainLayerCaptionLisenter);
            }
        }
    }

    /**
     * Passes one caption-changed event to every registered caption listener in registration order.
     */
    protected void fireCaptionChanged(TerrainLayerCaptionChangedEvent terrainLayerCaptionChangedEvent) {
        if (m_terrainLayerCaptionChangedListener != null) {
            Vector tListener = m_terrainLayerCaptionChangedListener;
            int size = tListener.size();
            for (int i = 0; i < size; i++) {
                ((TerrainLayerCaptionChangedListener) tListener.elementAt(i))
                        .captionChanged(terrainLayerCaptionChangedEvent);
            }
        }
    }

    /**
     * 添加地形图层可见改变事件
     * 
     * @param terrainLayerVisibleListener
     *            地形图层可见改变监听器实例
     */
    public synchronized void addTerrainLayerVisibleChangedListener(
            TerrainLayerVisibleChangedListener terrainLayerVisibleListener) {
        // Visible-changed listeners use their own lazily created Vector and the same duplicate
        // check.
        if (m_terrainLayerVisibleChangedListener == null) {
            m_terrainLayerVisibleChangedListener = new Vector();
        }
        if (!m_terrainLayerVisibleChangedListener.contains(terrainLayerVisibleListener)) {
            m_terrainLayerVisibleChangedListener.add(terrainLayerVisibleListener);
        }
    }

    /**
     * 移除地形图层可见改变事件
     * 
     * @param terrainLayerVisibleListener
     *            地形图层可见改变监听实例
     */
    public synchronized void removeTerrainLayerVisibleChangedListener(
            TerrainLayerVisibleChangedListener terrainLayerVisibleListener) {
        if (m_terrainLayerVisibleChangedListener != null) {
            // Does nothing if the listener was never registered.
            if (m_terrainLayerVisibleChangedListener.contains(terrainLayerVisibleListener)) {
                m_terrainLayerVisibleChangedListener.remove(terrainLayerVisibleListener);
            }
        }
    }

    /**
     * Passes one visible-changed event to every registered visibility listener in registration
     * order.
     */
    protected void fireVisibleChanged(TerrainLayerVisibleChangedEvent terrainLayerVisibleChangedEvent) {
        if (m_terrainLayerVisibleChangedListener != null) {
            Vector tListener = m_terrainLayerVisibleChangedListener;
            int size = tListener.size();
            for (int i = 0; i < size; i++) {
                ((TerrainLayerVisibleChangedListener) tListener.elementAt(i))
                        .visibleChanged(terrainLayerVisibleChangedEvent);
            }
        }
    }

    /**
     * Package factory that builds the collection for a scene from an existing native collection
     * handle, loading its layers at once through the constructor.
     */
    protected static TerrainLayers createInstance(Scene tScene, long tHandle) {
        return new TerrainLayers(tScene, tHandle);
    }

    // 处理非托管资源
    protected void clearHandle() {
        // Clears every wrapper's handle first so layers held elsewhere are marked disposed, then
        // drops the list and zeroes this handle, after which the guarded public methods throw
        // IllegalStateException.
        for (int i = 0; i < m_terrainLayers.size(); i++) {
            TerrainLayer layer = m_terrainLayers.get(i);
            layer.clearHandle();
        }

        m_terrainLayers = null;
        this.setHandle(0);
    }

    /**
     * Wrappers for the native layers, kept in native index order; null after clearHandle.
     */
    private ArrayList<TerrainLayer> m_terrainLayers;
    /**
     * The owning scene; its handle is what the native add and move calls take, and it is the
     * target of the scene refresh calls.
     */
    private Scene m_scene;
    /**
     * Created lazily by getModifyTerrainSetting and reused afterwards.
     */
    private ModifyTerrainSetting m_modifyTerrainSetting;

    // 添加事件机制==》添加图层，删除图层，改变图层名称，图层可见性
    transient Vector m_terrainLayerAddedListeners;
    transient Vector m_terrainLayerRemovedListeners;
    transient Vector m_terrainLayerCaptionChangedListener;
    transient Vector m_terrainLayerVisibleChangedListener;

}
