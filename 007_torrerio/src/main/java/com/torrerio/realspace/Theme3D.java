/*
 * Wraps a native 3D theme object reached through a long handle, where a handle of 0 means the
 * wrapper is disposed. Every public method checks the handle first and throws
 * IllegalStateException before calling Theme3DNative. createInstance reads the native type code of
 * a raw handle and builds the matching subclass. Memory data crosses the native boundary as
 * parallel key and value arrays.
 */
package com.torrerio.realspace;

import java.util.HashMap;
import java.util.Map;

/**
 * @Description 专题图抽象基类，专题图的封装基类
 */

public abstract class Theme3D extends com.torrerio.data.InternalHandleDisposable {
    /**
     * Dataset layer for this theme. setLayer only ever replaces it with a non-null value, and
     * createInstance passes the same layer to the graph subclass constructor.
     */
    protected Layer3DDataset m_layer3DDataset;

    protected Theme3D() {
    }


    /**
     * 获取专题图的类型。
     *
     * @return 返回专题图的类型。
     */
    public Theme3DType getType() {
        if (getHandle() == 0)
            throw new IllegalStateException(InternalResource.loadString("getType()", "Handle_ObjectHasBeenDisposed", "realspace_resources"));

        int type = Theme3DNative.jni_GetType(getHandle());
        return (Theme3DType) InternalEnum.parseUGCValue(Theme3DType.class, type);
    }

    /**
     * 从 XML 串对象中导入专题图参数。
     *
     * @param xml 带有专题图参数的 XML 串对象。
     * @return 返回导入结果。如果成功，则返回 TRUE；如果失败，则返回 FALSE。
     */
    public boolean fromXML(String xml) {
        if (getHandle() == 0) {
            throw new IllegalStateException(InternalResource.loadString("fromXML(String xml)", "Handle_ObjectHasBeenDisposed", "realspace_resources"));
        }

        // Null or whitespace-only input, such as "  ", returns false without reaching native code.
        // Otherwise the native result is returned unchanged.
        if (xml == null || xml.trim().length() == 0) {
            return false;
        }
        return Theme3DNative.jni_FromXML(getHandle(), xml, 0);
    }

    /**
     * 将专题图参数信息输出为 XML 串格式。
     *
     * @return 返回包含专题图参数信息的 XML 串对象。
     */
    public String toXML() {
        if (getHandle() == 0) {
            throw new IllegalStateException(InternalResource.loadString("toXML()", "Handle_ObjectHasBeenDisposed", "realspace_resources"));
        }
        return Theme3DNative.jni_ToXML(getHandle(), 0);
    }

    /**
     * 返回对象的字符串表示。
     *
     * @return 返回对象的字符串表示。
     */
    @Override
    public abstract String toString();

    /**
     * Returns null for a zero handle. It also returns null, after printing a message, when the
     * enum parser rejects the type code with a RuntimeException, and when the parsed type matches
     * none of the branches below. Each wrapper built here passes false as its last flag, whereas
     * the public Theme3DCustom constructors pass true for handles they create.
     */
    static final Theme3D createInstance(long handle, Layer3DDataset layer3dDataset) {
        Theme3D theme3D = null;

        if (handle != 0) {
            Theme3DType type = null;
            int jni_GetType = Theme3DNative.jni_GetType(handle);
            try {
                type = (Theme3DType) InternalEnum.parseUGCValue(Theme3DType.class, jni_GetType);
            } catch (RuntimeException e) {
                System.out.println("暂不支持的专题图类型");
                return null;
            }

            if (type.equals(Theme3DType.UNIQUE3D)) {
                theme3D = new Theme3DUnique(handle, false);
            } else if (type.equals(Theme3DType.LABEL3D)) {
                theme3D = new Theme3DLabel(handle, false);
            } else if (type.equals(Theme3DType.RANGE3D)) {
                theme3D = new Theme3DRange(handle, false);
            } else if (type.equals(Theme3DType.GRAPH3D)) {
                theme3D = new Theme3DGraph(handle, layer3dDataset, false);
            } else if (type.equals(Theme3DType.CUSTOM)) {
                theme3D = new Theme3DCustom(handle, false);
            }
        }
        return theme3D;
    }

    /**
     * @return java.util.Map<String, String> getMemoryData()<br>
     * @Description 返回所设置的内存数据
     */

    public Map<String, String> getMemoryData() {

        if (getHandle() == 0)
            throw new IllegalStateException(InternalResource.loadString("getMemoryData()", "Handle_ObjectHasBeenDisposed", "realspace_resources"));

        // Stays null when the native count is 0 or less, so callers get null rather than an empty
        // map.
        Map<String, String> memoryData = null;
        int count = Theme3DNative.jni_GetMemoryDataCount(getHandle());
        if (count > 0) {
            String[] key = new String[count];
            String[] value = new String[count];
            // Both arrays are sized from the count read just before, and the native call fills
            // them in place as parallel key and value entries.
            Theme3DNative.jni_GetMemoryData(getHandle(), key, value);
            memoryData = new HashMap<String, String>();
            for (int i = 0; i < count; i++) {
                // If two entries share a key, the one at the later index wins in the map.
                memoryData.put(key[i], value[i]);
            }

        }
        return memoryData;
    }

    /**
     * @return void<br>
     * @Description 设置内存数据
     */

    public void setMemoryData(Map<String, String> memoryData) {
        if (getHandle() == 0)
            throw new IllegalStateException(InternalResource.loadString("setMemoryData(java.util.Map<?, ?> map)", "Handle_ObjectHasBeenDisposed", "realspace_resources"));

        // A null map sends null arrays, while an empty map sends two zero-length arrays, so the
        // two cases reach native code differently.
        if (memoryData == null) {
            String[] key = null;
            String[] value = null;
            Theme3DNative.jni_SetMemoryData(getHandle(), key, value);
        } else {
            // Keys come from one keySet snapshot and each value is looked up by its own key, which
            // keeps key[i] and value[i] paired. The String cast holds for a properly typed map.
            Object[] keys = memoryData.keySet().toArray();
            int count = keys.length;
            String[] key = new String[count];
            String[] value = new String[count];
            for (int i = 0; i < count; i++) {
                key[i] = (String) keys[i];
                value[i] = memoryData.get(key[i]);
            }
            Theme3DNative.jni_SetMemoryData(getHandle(), key, value);
        }
    }

    @Override
    protected void clearHandle() {
        // Only zeroes the Java-side handle and makes no native call. After this, every public
        // method throws at its zero-handle check.
        this.setHandle(0);
    }

    void setLayer(Layer3DDataset layer) {
        if (layer != null)
            m_layer3DDataset = layer;
    }
}
