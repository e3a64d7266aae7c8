/*
 * Configures and runs a native builder that turns a grid dataset with pyramids into a terrain tile
 * cache, and exposes its settings through Java getters and setters. Nearly every method first
 * checks that the native handle is non-zero and then forwards to CacheBuilderSCTNative. The
 * dataset, a cached clip-region wrapper and the password are also held on the Java side. A caller
 * sets a dataset and an existing output folder, and may set levels, scales, a clip region and a
 * password, then calls build or buildWithoutConfigFile. Progress from a build reaches registered
 * SteppedListener objects through steppedCallBack and fireStepped, and a listener can request
 * cancellation through the event.
 */
package com.torrerio.data.processing;

import com.torrerio.data.DatasetGrid;
import com.torrerio.data.EncodeType;
import com.torrerio.data.GeoRegion;
import com.torrerio.data.PrjCoordSysType;
import com.torrerio.data.Rectangle2D;
import com.torrerio.data.SteppedEvent;
import com.torrerio.data.SteppedListener;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

public class TerrainCacheBuilder extends InternalHandleDisposable {
    /**
     * Java wrapper of the dataset last passed to setDataset, while the native side only receives
     * its handle. It is kept so getDataset can return the same object and build can open it and
     * check its pyramid. clearHandle sets it to null.
     */
    private DatasetGrid m_datasetGird;
    /**
     * Wrapper around the native clip region, created lazily by getClipRegion and rebound to the
     * current native handle on later calls. It is null when no region has been read, the native
     * region was empty, setClipRegion was given null, or the builder was disposed.
     */
    private GeoRegion m_geoRegion;
    /**
     * Native handle bound to this object at construction and passed to every build call alongside
     * the builder handle. It is zero after clearSelfEventHandle.
     */
    private long m_selfEventHandle;
    /**
     * Held only in Java. It reaches the native side only as an argument of build or
     * buildWithoutConfigFile, and only when it has non-blank text.
     */
    private String m_password;
    /**
     * Created on the first addSteppedListener and guarded by this object's monitor. It is
     * transient, so Java serialization does not write it.
     */
    transient Vector m_steppedListeners;
    /**
     * Static, so it is shared by every builder. steppedCallBack sets it to "build" before each
     * event, whichever build method is running.
     */
    private static String m_senderMethodName;

    /**
     * Creates the native builder first, then the self-event handle tied to this object, which
     * every build call later passes to the native side.
     */
    public TerrainCacheBuilder() {
        setHandle(CacheBuilderSCTNative.jni_New(), true);
        m_selfEventHandle = CacheBuilderSCTNative.jni_NewSelfEventHandle(this);
    }

    /**
     * this() must run first so the handle is non-zero. setDataset then rejects a null or disposed
     * grid and setOutputFolder rejects a path that does not exist, each by throwing before the
     * object is returned.
     */
    public TerrainCacheBuilder(DatasetGrid dataset, String outputFolder) {
        this();
        setDataset(dataset);
        setOutputFolder(outputFolder);
    }

    /**
     * Same as the two-argument constructor, then setCacheName, which throws
     * IllegalArgumentException for a null or blank name such as "  ".
     */
    public TerrainCacheBuilder(DatasetGrid dataset, String outputFolder, String name) {
        this();
        setDataset(dataset);
        setOutputFolder(outputFolder);
        setCacheName(name);
    }

    /**
     * Returns the Java object from the last setDataset, not one rebuilt from the native builder.
     * It returns null if none was set.
     */
    public DatasetGrid getDataset() {
        if (this.getHandle() == 0L) {
            String message = InternalResource.loadString("getDataset()", "Handle_ObjectHasBeenDisposed", "processing_resources");
            throw new IllegalStateException(message);
        } else {
            return this.m_datasetGird;
        }
    }

    /**
     * Checks run in order: a disposed builder throws IllegalStateException, a null grid throws
     * NullPointerException, and a grid whose own handle is zero throws IllegalArgumentException.
     * Only after all pass are both the Java reference and the native dataset updated, so a failed
     * call leaves the previous dataset in place.
     */
    public void setDataset(DatasetGrid datasetGrid) {
        if (this.getHandle() == 0L) {
            String message = InternalResource.loadString("setDataset(DatasetGrid datasetGrid)", "Handle_ObjectHasBeenDisposed", "processing_resources");
            throw new IllegalStateException(message);
        } else if (datasetGrid == null) {
            String message = InternalResource.loadString("datasetGrid", "Global_ArgumentNull", "processing_resources");
            throw new NullPointerException(message);
        } else {
            long datasetHandle = InternalHandle.getHandle(datasetGrid);
            if (datasetHandle == 0L) {
                String message = InternalResource.loadString("datasetGrid", "Global_ArgumentObjectHasBeenDisposed", "processing_resources");
                throw new IllegalArgumentException(message);
            } else {
                this.m_datasetGird = datasetGrid;
                CacheBuilderSCTNative.jni_SetDataset(this.getHandle(), datasetHandle);
            }
        }
    }

    /**
     * Reads the native integer and maps it to the StorageType constant with that UGC value through
     * InternalEnum.parseUGCValue.
     */
    public StorageType getStorageType() {
        if (this.getHandle() == 0L) {
            String message = InternalResource.loadString("getStorageType()", "Handle_ObjectHasBeenDisposed", "processing_resources");
            throw new IllegalStateException(message);
        } else {
            int storageType = CacheBuilderSCTNative.jni_GetStorageType(this.getHandle());
            return (StorageType)InternalEnum.parseUGCValue(StorageType.class, storageType);
        }
    }

    /**
     * The null argument is checked before the disposed state, so a null on a disposed builder
     * reports the null. Both cases throw IllegalStateException.
     */
    public void setStorageType(StorageType storageType) {
    if (storageType == null) {
        String message = InternalResource.loadString("storageType", "CacheBuilderS_StorageTypeShouldNotBeNull", "processing_resources");
        throw new IllegalStateException(message);
    } else if (this.getHandle() == 0L) {
            String message = InternalResource.loadString("setStorageType()", "Handle_ObjectHasBeenDisposed", "processing_resources");
            throw new IllegalStateException(message);
        } else {
            CacheBuilderSCTNative.jni_SetStorageType(this.getHandle(), storageType.value());
        }
    }

    /**
     * Same integer-to-enum mapping as getStorageType, applied to CompressType.
     */
    @Deprecated
    public CompressType getCompressType() {
        if (this.getHandle() == 0L) {
            String message = InternalResource.loadString("getCompressType()", "Handle_ObjectHasBeenDisposed", "processing_resources");
            throw new IllegalStateException(message);
        } else {
            int compressType = CacheBuilderSCTNative.jni_GetCompressType(this.getHandle());
            return (CompressType)InternalEnum.parseUGCValue(CompressType.class, compressType);
        }
    }

    /**
     * Null is checked before disposal and throws IllegalStateException. Otherwise the enum's
     * value() integer is stored natively.
     */
    @Deprecated
    public void setCompressType(CompressType compressType) {
        if (compressType == null) {
            String message = InternalResource.loadString("compressType", "CacheBuilder_CompressTypeShouldNotBeNull", "processing_resources");
            throw new IllegalStateException(message);
        } else if (this.getHandle() == 0L) {
            String message = InternalResource.loadString("setCompressType()", "Handle_ObjectHasBeenDisposed", "processing_resources");
            throw new IllegalStateException(message);
        } else {
            CacheBuilderSCTNative.jni_SetCompressType(this.getHandle(), compressType.value());
        }
    }

    /**
     * Maps the native integer to an EncodeType constant by its UGC value.
     */
    @Deprecated
    public EncodeType getEncodeType() {
        if (this.getHandle() == 0L) {
            String message = InternalResource.loadString("getEncodeType()", "Handle_ObjectHasBeenDisposed", "processing_resources");
            throw new IllegalStateException(message);
        } else {
            int encodeType = CacheBuilderSCTNative.jni_GetEncodeType(this.getHandle());
            return (EncodeType)InternalEnum.parseUGCValue(EncodeType.class, encodeType);
        }
    }

    /**
     * Same order of checks as setCompressType. The enum's value() integer goes to the native
     * builder.
     */
    @Deprecated
    public void setEncodeType(EncodeType encodeType) {
        if (encodeType == null) {
            String message = InternalResource.loadString("encodeType", "CacheBuilder_CompressTypeShouldNotBeNull", "processing_resources");
            throw new IllegalStateException(message);
        } else if (this.getHandle() == 0L) {
            String message = InternalResource.loadString("setEncodeTypeType()", "Handle_ObjectHasBeenDisposed", "processing_resources");
            throw new IllegalStateException(message);
        } else {
            CacheBuilderSCTNative.jni_SetEncodeType(this.getHandle(), encodeType.value());
        }
    }

    /**
     * Reads the folder from the native builder rather than from a Java field. build and
     * buildWithoutConfigFile require this value to be non-blank.
     */
    public String getOutputFolder() {
        if (this.getHandle() == 0L) {
            String message = InternalResource.loadString("getOutputFolder()", "Handle_ObjectHasBeenDisposed", "processing_resources");
            throw new IllegalStateException(message);
        } else {
            return CacheBuilderSCTNative.jni_GetOutputFolder(this.getHandle());
        }
    }

    /**
     * Only existence is checked, through File.exists, so an existing regular file also passes. A
     * null value makes the File constructor throw NullPointerException before any native call.
     */
    public void setOutputFolder(String value) {
        if (this.getHandle() == 0L) {
            String message = InternalResource.loadString("setOutputFolder(String value)", "Handle_ObjectHasBeenDisposed", "processing_resources");
            throw new IllegalStateException(message);
        } else {
            File file = new File(value);
            if (!file.exists()) {
                String message = InternalResource.loadString("value", "CacheBuilderSCT_OutputFolderNotExists", "processing_resources");
                throw new IllegalArgumentException(message);
            } else {
                CacheBuilderSCTNative.jni_SetOutputFolder(this.getHandle(), value);
            }
        }
    }

    /**
     * Read from the native builder; no Java copy is kept.
     */
    public String getCacheName() {
        if (this.getHandle() == 0L) {
            String message = InternalResource.loadString("getCacheName()", "Handle_ObjectHasBeenDisposed", "processing_resources");
            throw new IllegalStateException(message);
        } else {
            return CacheBuilderSCTNative.jni_GetCacheName(this.getHandle());
        }
    }

    /**
     * A name passes only if trim() leaves at least one character. "terrain" is stored, while null,
     * "" and "   " throw IllegalArgumentException.
     */
    public void setCacheName(String value) {
        if (this.getHandle() == 0L) {
            String message = InternalResource.loadString("setCacheName()", "Handle_ObjectHasBeenDisposed", "processing_resources");
            throw new IllegalStateException(message);
        } else if (value != null && value.trim().length() != 0) {
            CacheBuilderSCTNative.jni_SetCacheName(this.getHandle(), value);
        } else {
            String message = InternalResource.loadString("value", "Global_StringIsNullOrEmpty", "processing_resources");
            throw new IllegalArgumentException(message);
        }
    }

    /**
     * The first call asks the native builder for its region handle, wraps it and marks the wrapper
     * non-disposable. Once a wrapper exists, each call detaches its old handle and attaches the
     * current native one, so the same Java object keeps being returned.
     */
    public GeoRegion getClipRegion() {
        if (this.getHandle() == 0L) {
            String message = InternalResource.loadString("getClipRegion()", "Handle_ObjectHasBeenDisposed", "processing_resources");
            throw new IllegalStateException(message);
        } else {
            if (this.m_geoRegion == null) {
                long regionHandle = CacheBuilderSCTNative.jni_GetClipRegion(this.getHandle());
                if (regionHandle != 0L) {
                    this.m_geoRegion = (GeoRegion)InternalGeometry.createInstance(regionHandle);
                    InternalHandleDisposable.setIsDisposable(this.m_geoRegion, false);
                    // An empty region is dropped so callers get null. Because the field stays
                    // null, the next call asks the native builder again.
                    if (this.m_geoRegion.isEmpty()) {
                        this.m_geoRegion = null;
                    }
                }
            } else {
                // rebind the cached wrapper to the current native clip region
                long regionHandle = CacheBuilderSCTNative.jni_GetClipRegion(this.getHandle());
                InternalGeoRegion.clearHandle(this.m_geoRegion);
                InternalGeoRegion.refreshHandle(this.m_geoRegion, regionHandle);
            }

            return this.m_geoRegion;
        }
    }

    /**
     * Null clears the native clip region by passing handle 0 and drops the cached wrapper. A
     * non-null region must have a live handle, and only that handle goes to the native builder.
     * The cached wrapper is left as is, so the next getClipRegion rebinds it to whatever region
     * the native side now reports.
     */
    public void setClipRegion(GeoRegion geoRegion) {
        if (this.getHandle() == 0L) {
            String message = InternalResource.loadString("setClipRegion(GeoRegion geoRegion)", "Handle_ObjectHasBeenDisposed", "processing_resources");
            throw new IllegalStateException(message);
        } else {
            if (geoRegion == null) {
                CacheBuilderSCTNative.jni_SetClipRegion(this.getHandle(), 0L);
                this.m_geoRegion = null;
            } else {
                long regionHandle = InternalHandle.getHandle(geoRegion);
                if (regionHandle == 0L) {
                    String message = InternalResource.loadString("geoRegion", "Global_ArgumentObjectHasBeenDisposed", "processing_resources");
                    throw new IllegalArgumentException(message);
                }

                CacheBuilderSCTNative.jni_SetClipRegion(this.getHandle(), regionHandle);
            }

            InternalHandleDisposable.makeSureNativeObjectLive(geoRegion);
        }
    }

    /**
     * Returns the native start level. build throws when this is greater than getEndLevel.
     */
    @Deprecated
    public int getBeginLevel() {
        if (this.getHandle() == 0L) {
            String message = InternalResource.loadString("getBeginLevel()", "Handle_ObjectHasBeenDisposed", "processing_resources");
            throw new IllegalStateException(message);
        } else {
            return CacheBuilderSCTNative.jni_GetBeginLevel(this.getHandle());
        }
    }

    /**
     * Zero and positive values pass, and a negative one throws IllegalArgumentException. No
     * comparison with the end level is made here, so begin 5 and end 3 can both be set; the
     * mismatch is caught only when building.
     */
    @Deprecated
    public void setBeginLevel(int value) {
        if (this.getHandle() == 0L) {
            String message = InternalResource.loadString("setBeginLevel(int value)", "Handle_ObjectHasBeenDisposed", "processing_resources");
            throw new IllegalStateException(message);
        } else if (value < 0) {
            String message = InternalResource.loadString("value", "CacheBuilderSCT_BeginLevelShouldNotBeNegative", "processing_resources");
            throw new IllegalArgumentException(message);
        } else {
            CacheBuilderSCTNative.jni_SetBeginLevel(this.getHandle(), value);
        }
    }

    /**
     * Returns the native end level used by the level-order check in both build methods.
     */
    @Deprecated
    public int getEndLevel() {
        if (this.getHandle() == 0L) {
            String message = InternalResource.loadString("getEndLevel()", "Handle_ObjectHasBeenDisposed", "processing_resources");
            throw new IllegalStateException(message);
        } else {
            return CacheBuilderSCTNative.jni_GetEndLevel(this.getHandle());
        }
    }

    /**
     * Same rule as setBeginLevel: non-negative only, with ordering left to the build methods.
     */
    @Deprecated
    public void setEndLevel(int value) {
        if (this.getHandle() == 0L) {
            String message = InternalResource.loadString("setEndLevel(int value)", "Handle_ObjectHasBeenDisposed", "processing_resources");
            throw new IllegalStateException(message);
        } else if (value < 0) {
            String message = InternalResource.loadString("value", "CacheBuilderSCT_EndLevelShouldNotBeNegative", "processing_resources");
            throw new IllegalArgumentException(message);
        } else {
            CacheBuilderSCTNative.jni_SetEndLevel(this.getHandle(), value);
        }
    }

    /**
     * Read-only here, since the class has no matching setter.
     */
    @Deprecated
    public int getDefaultBeginLevel() {
        if (this.getHandle() == 0L) {
            String message = InternalResource.loadString("getDefaultBeginLevel()", "Handle_ObjectHasBeenDisposed", "processing_resources");
            throw new IllegalStateException(message);
        } else {
            return CacheBuilderSCTNative.jni_GetDefaultBeginLevel(this.getHandle());
        }
    }

    /**
     * Read-only like getDefaultBeginLevel, for the end level.
     */
    @Deprecated
    public int getDefaultEndLevel() {
        if (this.getHandle() == 0L) {
            String message = InternalResource.loadString("getDefaultEndLevel()", "Handle_ObjectHasBeenDisposed", "processing_resources");
            throw new IllegalStateException(message);
        } else {
            return CacheBuilderSCTNative.jni_GetDefaultEndLevel(this.getHandle());
        }
    }

    public int getSampleSize() {
        if (this.getHandle() == 0L) {
            String message = InternalResource.loadString("getSampleSize()", "Handle_ObjectHasBeenDisposed", "processing_resources");
            throw new IllegalStateException(message);
        } else {
            return CacheBuilderSCTNative.jni_GetSampleSize(this.getHandle());
        }
    }

    /**
     * Zero is allowed, and only negative sizes throw IllegalArgumentException. The disposed check
     * comes first.
     */
    public void setSampleSize(int value) {
        if (this.getHandle() == 0L) {
            String message = InternalResource.loadString("dispose()", "Handle_ObjectHasBeenDisposed", "processing_resources");
            throw new IllegalStateException(message);
        } else if (value < 0) {
            String message = InternalResource.loadString("value", "CacheBuilderSCT_SampleSizeShouldNotBeNegative", "processing_resources");
            throw new IllegalArgumentException(message);
        } else {
            CacheBuilderSCTNative.jni_SetSampleSize(this.getHandle(), value);
        }
    }

    /**
     * Collapses the native integer to two constants. A value of 1 gives
     * PCS_EARTH_LONGITUDE_LATITUDE, and any other value, such as 0 or 2, gives PCS_NON_EARTH.
     */
    public PrjCoordSysType getDynamicPrjCoordSysType() {
        if (this.getHandle() == 0L) {
            String message = InternalResource.loadString("isDynamicProjection()", "Handle_ObjectHasBeenDisposed", "processing_resources");
            throw new IllegalStateException(message);
        } else {
            return CacheBuilderSCTNative.jni_GetDynamicPrjCoordSysType(this.getHandle()) == 1 ? PrjCoordSysType.PCS_EARTH_LONGITUDE_LATITUDE : PrjCoordSysType.PCS_NON_EARTH;
        }
    }

    /**
     * Only PCS_EARTH_LONGITUDE_LATITUDE is stored as 1. Every other type, and null, is stored as
     * 0, so setting any other projected type reads back as PCS_NON_EARTH.
     */
    public void setDynamicPrjCoordSysType(PrjCoordSysType prjType) {
        if (this.getHandle() == 0L) {
            String message = InternalResource.loadString("setDynamicProjection(boolean dynamicProjection)", "Handle_ObjectHasBeenDisposed", "processing_resources");
            throw new IllegalStateException(message);
        } else {
            int prjTypeValue = prjType == PrjCoordSysType.PCS_EARTH_LONGITUDE_LATITUDE ? 1 : 0;
            CacheBuilderSCTNative.jni_SetDynamicPrjCoordSysType(this.getHandle(), prjTypeValue);
        }
    }

    /**
     * Returns the Java-held value; nothing is read from the native builder.
     */
    public String getPassword() {
        if (this.getHandle() == 0L) {
            String message = InternalResource.loadString("getPassword()", "Handle_ObjectHasBeenDisposed", "processing_resources");
            throw new IllegalStateException(message);
        } else {
            return this.m_password;
        }
    }

    /**
     * Stores the value without validation. A null or blank password makes both build methods use
     * their no-password native calls.
     */
    public void setPassword(String password) {
        if (this.getHandle() == 0L) {
            String message = InternalResource.loadString("setPassword()", "Handle_ObjectHasBeenDisposed", "processing_resources");
            throw new IllegalStateException(message);
        } else {
            this.m_password = password;
        }
    }

    /**
     * A builder marked non-disposable throws UnsupportedOperationException. Otherwise the native
     * builder is deleted only while the handle is non-zero, so a second dispose does nothing.
     * clearHandle then drops the Java-side state.
     */
    public void dispose() {
        if (!this.getIsDisposable()) {
            String message = InternalResource.loadString("dispose()", "Handle_UndisposableObject", "processing_resources");
            throw new UnsupportedOperationException(message);
        } else {
            if (this.getHandle() != 0L) {
                CacheBuilderSCTNative.jni_Delete(this.getHandle());
                this.clearHandle();
            }

        }
    }

    /**
     * Checks run in this order and the first failure throws: disposed builder, missing or disposed
     * dataset, dataset without a pyramid, blank output folder, end level below begin level. A
     * closed dataset is opened before the pyramid check, and it stays open even when a later check
     * throws. The native result is returned as is.
     */
    public boolean build() {
        if (this.getHandle() == 0L) {
            String message = InternalResource.loadString("build()", "Handle_ObjectHasBeenDisposed", "processing_resources");
            throw new IllegalStateException(message);
        } else if (this.m_datasetGird != null && InternalHandle.getHandle(this.m_datasetGird) != 0L) {
            if (!this.m_datasetGird.isOpen()) {
                this.m_datasetGird.open();
            }

            if (!this.m_datasetGird.getHasPyramid()) {
                String message = InternalResource.loadString("build()", "CacheBuilderSCT_BuildDatasetGridShouldHasPyramid", "processing_resources");
                throw new IllegalStateException(message);
            } else if (this.getOutputFolder() != null && this.getOutputFolder().trim().length() != 0) {
                // Equal levels pass: begin 3 and end 3 give 0. Begin 5 and end 3 give -2 and
                // throw.
                if (this.getEndLevel() - this.getBeginLevel() < 0) {
                    String message = InternalResource.loadString("build()", "CacheBuilderSCT_BuildEndLevelShouldNoLessThanBeginLevel", "processing_resources");
                    throw new IllegalStateException(message);
                } else {
                    // A password is used only when it has non-blank text, so "  " takes the plain
                    // jni_Build path. The self-event handle is passed in both cases.
                    return this.m_password != null && this.m_password.trim().length() != 0 ? CacheBuilderSCTNative.jni_BuildWithPassword(this.getHandle(), this.m_selfEventHandle, this.m_password) : CacheBuilderSCTNative.jni_Build(this.getHandle(), this.m_selfEventHandle);
                }
            } else {
                String message = InternalResource.loadString("ouputFolder", "Global_StringIsNullOrEmpty", "processing_resources");
                throw new IllegalArgumentException(message);
            }
        } else {
            String message = InternalResource.loadString("build()", "CacheBuilderSCT_DatasetGridIsNULLOrHasBeenDisposed", "processing_resources");
            throw new IllegalStateException(message);
        }
    }

    /**
     * Runs the same checks in the same order as build, including opening a closed dataset. It then
     * calls jni_BuildWithoutConfigFile, choosing the password overload only for non-blank text.
     */
    public boolean buildWithoutConfigFile() {
        if (this.getHandle() == 0L) {
            String message = InternalResource.loadString("build()", "Handle_ObjectHasBeenDisposed", "processing_resources");
            throw new IllegalStateException(message);
        } else if (this.m_datasetGird != null && InternalHandle.getHandle(this.m_datasetGird) != 0L) {
            if (!this.m_datasetGird.isOpen()) {
                this.m_datasetGird.open();
            }

            if (!this.m_datasetGird.getHasPyramid()) {
                String message = InternalResource.loadString("build()", "CacheBuilderSCT_BuildDatasetGridShouldHasPyramid", "processing_resources");
                throw new IllegalStateException(message);
            } else if (this.getOutputFolder() != null && this.getOutputFolder().trim().length() != 0) {
                if (this.getEndLevel() - this.getBeginLevel() < 0) {
                    String message = InternalResource.loadString("build()", "CacheBuilderSCT_BuildEndLevelShouldNoLessThanBeginLevel", "processing_resources");
                    throw new IllegalStateException(message);
                } else {
                    boolean result = false;
                    if (this.m_password != null && this.m_password.trim().length() != 0) {
                        result = CacheBuilderSCTNative.jni_BuildWithoutConfigFile(this.getHandle(), this.m_selfEventHandle, this.m_password);
                    } else {
                        result = CacheBuilderSCTNative.jni_BuildWithoutConfigFile(this.getHandle(), this.m_selfEventHandle);
                    }

                    this.hashCode();
                    return result;
                }
            } else {
                String message = InternalResource.loadString("ouputFolder", "Global_StringIsNullOrEmpty", "processing_resources");
                throw new IllegalArgumentException(message);
            }
        } else {
            String message = InternalResource.loadString("build()", "CacheBuilderSCT_DatasetGridIsNULLOrHasBeenDisposed", "processing_resources");
            throw new IllegalStateException(message);
        }
    }

    /**
     * Delegates entirely to the native builder and returns its success flag. Unlike build, it does
     * not check the dataset first.
     */
    public boolean computeOutputScales() {
        if (this.getHandle() == 0L) {
            String message = InternalResource.loadString("computeOutputScales()", "Handle_ObjectHasBeenDisposed", "processing_resources");
            throw new IllegalStateException(message);
        } else {
            return CacheBuilderSCTNative.jni_ComputeOutputScales(this.getHandle());
        }
    }

    /**
     * The native builder supplies the array; no Java copy is cached.
     */
    public double[] getDefaultOutputScales() {
        if (this.getHandle() == 0L) {
            String message = InternalResource.loadString("getDefultOutputScales()", "Handle_ObjectHasBeenDisposed", "processing_resources");
            throw new IllegalStateException(message);
        } else {
            return CacheBuilderSCTNative.jni_GetDefaultOutputScales(this.getHandle());
        }
    }

    /**
     * Asks for the count first and sizes both arrays to it, then lets the native call fill them by
     * index so that pair i becomes one map entry. Equal scales collapse to one key with the later
     * caption kept, so the map can hold fewer than count entries. A count of 0 gives an empty map.
     */
    public HashMap<Double, String> getOutputScaleCaptions() {
        if (this.getHandle() == 0L) {
            String message = InternalResource.loadString("getOutputScaleCaptions()", "Handle_ObjectHasBeenDisposed", "processing_resources");
            throw new IllegalStateException(message);
        } else {
            int count = CacheBuilderSCTNative.jni_GetOutputScalesCount(this.getHandle());
            double[] scales = new double[count];
            String[] captions = new String[count];
            HashMap map = new HashMap();
            CacheBuilderSCTNative.jni_GetOutputScaleCaptions(this.getHandle(), scales, captions);

            for(int i = 0; i < count; ++i) {
                map.put(scales[i], captions[i]);
            }

            return map;
        }
    }

    /**
     * Flattens the map into two arrays of equal length, where scales[i] and captions[i] always
     * come from the same entry, in the map's iteration order. A null map throws
     * IllegalStateException, and a null key throws NullPointerException when unboxed to double. An
     * empty map sends two zero-length arrays.
     */
    public void setOutputScaleCaptions(HashMap<Double, String> scaleCaptions) {
        if (this.getHandle() == 0L) {
            String message = InternalResource.loadString("setOutputScaleCaptions()", "Handle_ObjectHasBeenDisposed", "processing_resources");
            throw new IllegalStateException(message);
        } else if (scaleCaptions == null) {
            String message = InternalResource.loadString("setOutputScaleCaptions()", "Global_ArgumentNull", "processing_resources");
            throw new IllegalStateException(message);
        } else {
            int size = scaleCaptions.size();
            double[] scales = new double[size];
            String[] captions = new String[size];
            Iterator iterator = scaleCaptions.entrySet().iterator();

            for(int i = 0; i < size; ++i) {
                Map.Entry entry = (Map.Entry)iterator.next();
                scales[i] = (Double)entry.getKey();
                captions[i] = (String)entry.getValue();
            }

            CacheBuilderSCTNative.jni_SetOutputScaleCaptions(this.getHandle(), scales, captions);
        }
    }

    public double[] getOutputScales() {
        if (this.getHandle() == 0L) {
            String message = InternalResource.loadString("getOutputScales()", "Handle_ObjectHasBeenDisposed", "processing_resources");
            throw new IllegalStateException(message);
        } else {
            return CacheBuilderSCTNative.jni_GetOutputScales(this.getHandle());
        }
    }

    /**
     * There is no Java-side validation: the values go straight to the native builder, and a false
     * return becomes IllegalArgumentException.
     */
    public void setOutputScales(double[] values) {
        if (this.getHandle() == 0L) {
            String message = InternalResource.loadString("setOutputScales()", "Handle_ObjectHasBeenDisposed", "processing_resources");
            throw new IllegalStateException(message);
        } else if (!CacheBuilderSCTNative.jni_SetOutputScales(this.getHandle(), values)) {
            String message = InternalResource.loadString("setOutputScales()", "CacheBuilder_IllegalScales", "processing_resources");
            throw new IllegalArgumentException(message);
        }
    }

    /**
     * Requires a live dataset like build does, but does not open it or check for a pyramid before
     * calling the native builder.
     */
    @Deprecated
    public boolean computeLevel() {
        if (this.getHandle() == 0L) {
            String message = InternalResource.loadString("computeLevel()", "Handle_ObjectHasBeenDisposed", "processing_resources");
            throw new IllegalStateException(message);
        } else if (this.m_datasetGird != null && InternalHandle.getHandle(this.m_datasetGird) != 0L) {
            return CacheBuilderSCTNative.jni_ComputeLevel(this.getHandle());
        } else {
            String message = InternalResource.loadString("datasetGrid", "CacheBuilderSCT_DatasetGridIsNULLOrHasBeenDisposed", "processing_resources");
            throw new IllegalStateException(message);
        }
    }

    /**
     * The native call returns one string, which InternalToolkitProcessing.splitString splits on
     * ";" into the returned array.
     */
    @Deprecated
    public String[] computeTerrainFileName() {
        if (this.getHandle() == 0L) {
            String message = InternalResource.loadString("ComputeImageFileName()", "Handle_ObjectHasBeenDisposed", "processing_resources");
            throw new IllegalStateException(message);
        } else if (this.m_datasetGird != null && InternalHandle.getHandle(this.m_datasetGird) != 0L) {
            String fileNames = CacheBuilderSCTNative.jni_ComputeImageFileName(this.getHandle());
            return InternalToolkitProcessing.splitString(fileNames, ";");
        } else {
            String message = InternalResource.loadString("datasetGrid", "CacheBuilderSCT_DatasetGridIsNULLOrHasBeenDisposed", "processing_resources");
            throw new IllegalStateException(message);
        }
    }

    /**
     * Same as the no-argument form, but passes specialLevel to the native call without any range
     * check.
     */
    @Deprecated
    public String[] computeTerrainFileName(int specialLevel) {
        if (this.getHandle() == 0L) {
            String message = InternalResource.loadString("ComputeImageFileName()", "Handle_ObjectHasBeenDisposed", "processing_resources");
            throw new IllegalStateException(message);
        } else if (this.m_datasetGird != null && InternalHandle.getHandle(this.m_datasetGird) != 0L) {
            String fileNames = CacheBuilderSCTNative.jni_ComputeImageFileName(this.getHandle(), specialLevel);
            return InternalToolkitProcessing.splitString(fileNames, ";");
        } else {
            String message = InternalResource.loadString("datasetGrid", "CacheBuilderSCT_DatasetGridIsNULLOrHasBeenDisposed", "processing_resources");
            throw new IllegalStateException(message);
        }
    }

    /**
     * Passes fileName to jni_ToFile and returns its flag. Only the native builder is involved, so
     * the Java-held password and listeners are not passed.
     */
    public boolean toConfigFile(String fileName) {
        if (this.getHandle() == 0L) {
            String message = InternalResource.loadString("ToFile(String path)", "Handle_ObjectHasBeenDisposed", "processing_resources");
            throw new IllegalStateException(message);
        } else {
            return CacheBuilderSCTNative.jni_ToFile(this.getHandle(), fileName);
        }
    }

    /**
     * Passes fileName to jni_FromFile. The Java-side dataset, clip-region wrapper and password are
     * not updated by this call.
     */
    public boolean fromConfigFile(String fileName) {
        if (this.getHandle() == 0L) {
            String message = InternalResource.loadString("FromFile(String path)", "Handle_ObjectHasBeenDisposed", "processing_resources");
            throw new IllegalStateException(message);
        } else {
            return CacheBuilderSCTNative.jni_FromFile(this.getHandle(), fileName);
        }
    }

    /**
     * Bounds are passed as left, top, right and bottom, plus the scale. The returned native handle
     * is wrapped in Tiles and each Tile is copied into a plain array, so zero tiles give an empty
     * array. A null tileBounds throws NullPointerException at getLeft.
     */
    public Tile[] getTiles(Rectangle2D tileBounds, double scale) {
        if (this.getHandle() == 0L) {
            String message = InternalResource.loadString("getTiles()", "Handle_ObjectHasBeenDisposed", "processing_resources");
            throw new IllegalStateException(message);
        } else {
            Tile[] result = null;
            long tilesHandle = CacheBuilderSCTNative.jni_GetTiles(this.getHandle(), tileBounds.getLeft(), tileBounds.getTop(), tileBounds.getRight(), tileBounds.getBottom(), scale);
            Tiles tiles = new Tiles(tilesHandle);
            result = new Tile[tiles.getCount()];

            for(int i = 0; i < tiles.getCount(); ++i) {
                result[i] = tiles.get(i);
            }

            return result;
        }
    }

    /**
     * Synchronized with removeSteppedListener and with the copy in fireStepped. The contains check
     * keeps a listener from being added twice, so it is notified once per event.
     */
    public synchronized void addSteppedListener(SteppedListener l) {
        if (this.m_steppedListeners == null) {
            this.m_steppedListeners = new Vector();
        }

        if (!this.m_steppedListeners.contains(l)) {
            this.m_steppedListeners.add(l);
        }

    }

    /**
     * Removing a listener that was never added, or calling this before any listener was added,
     * does nothing.
     */
    public synchronized void removeSteppedListener(SteppedListener l) {
        if (this.m_steppedListeners != null && this.m_steppedListeners.contains(l)) {
            this.m_steppedListeners.remove(l);
        }

    }

    /**
     * Listeners run on the calling thread in the order they were added.
     */
    protected void fireStepped(SteppedEvent event) {
        if (this.m_steppedListeners != null) {
            // The loop walks a copy taken under the same lock as add and remove, so a listener
            // removed during an event does not change the list being walked.
            Vector listeners;
            synchronized (this) {
                listeners = (Vector)this.m_steppedListeners.clone();
            }
            int size = listeners.size();

            // The monitor is not held while listeners run, so other threads can add or remove
            // listeners during the walk without blocking on it.
            for(int i = 0; i < size; ++i) {
                SteppedListener listener = (SteppedListener)listeners.elementAt(i);
                listener.stepped(event);
            }
        }

    }

    /**
     * Turns one progress report into a SteppedEvent. The cancel flag is read from cancelHandle,
     * the event goes to the source's listeners, and the event's cancel value is written back to
     * cancelHandle, so a listener that sets cancel changes the flag behind that handle. With a
     * null source nothing is fired and the flag is left unchanged.
     */
    static void steppedCallBack(TerrainCacheBuilder source, int percent, long remainTime, String title, String message, long cancelHandle) {
        if (source != null) {
            m_senderMethodName = "build";
            boolean cancel = InternalToolkitProcessing.getHandleBooleanValue(cancelHandle);
            SteppedEvent event = new SteppedEvent(source, percent, remainTime, title, message, m_senderMethodName, cancel);
            source.fireStepped(event);
            InternalToolkitProcessing.setHandleBooleanValue(cancelHandle, event.getCancel());
        }

    }

    /**
     * dispose calls this after deleting the native builder. It drops the dataset reference, frees
     * the self-event handle, detaches the clip-region wrapper's handle and then zeroes the builder
     * handle, after which every guarded method throws IllegalStateException.
     */
    @Override
    protected void clearHandle() {
        this.m_datasetGird = null;
        this.clearSelfEventHandle();
        if (this.m_geoRegion != null) {
            InternalGeoRegion.clearHandle(this.m_geoRegion);
            this.m_geoRegion = null;
        }

        this.setHandle(0L);
    }

    /**
     * A zero handle is skipped, so repeated calls free the native event handle at most once.
     */
    private void clearSelfEventHandle() {
        if (this.m_selfEventHandle != 0L) {
            CacheBuilderSCTNative.jni_DeleteSelfEventHandle(this.m_selfEventHandle);
            this.m_selfEventHandle = 0L;
        }
    }
}
