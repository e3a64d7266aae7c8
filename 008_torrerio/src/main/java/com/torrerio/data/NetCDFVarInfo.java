/*
 * Java wrapper around a native NetCDF variable description: its name, unit, long name and
 * dimensions, plus X, Y and optional third-dimension names and start and end indices that can be
 * set. Every accessor first checks that the handle is nonzero and throws IllegalStateException
 * otherwise, then forwards to NetCDFVarInfoNative with the handle. Each constructor gives the
 * wrapper a handle of its own, either freshly created and reset, or returned by jni_Clone, and
 * registers it with the flag true. After dispose the handle is 0, so any later accessor call
 * fails.
 */
package com.torrerio.data;

public class NetCDFVarInfo extends InternalHandleDisposable {
    public NetCDFVarInfo() {
        // The native object is created and registered with the flag true, then reset runs while
        // the handle is already live and before any setter can be called.
        setHandle(NetCDFVarInfoNative.jni_New(), true);
        reset();
    }

    /**
     * [zh_CN]以clone的方式构建NetCDF变量对象。
     */
    public NetCDFVarInfo(NetCDFVarInfo datasetNetCDFInfo) {
        // A null source gives NullPointerException and a disposed source (handle 0) gives
        // IllegalArgumentException, so callers can tell the two cases apart.
        if (datasetNetCDFInfo == null) {
            String message = InternalResource.loadString("datasetGridInfo", //$NON-NLS-1$
                    "Global_ArgumentNull", "data_resources");
            throw new NullPointerException(message);
        }

        if (datasetNetCDFInfo.getHandle() == 0) {
            String message = InternalResource.loadString("datasetGridInfo", //$NON-NLS-1$
                    "GlobalArgument_ObjectHasBeenDisposed",
                    "data_resources");
            throw new IllegalArgumentException(message);
        }

        // The wrapper takes the handle returned by jni_Clone rather than the source's own handle,
        // so each wrapper disposes only its own handle.
        setHandle(
                NetCDFVarInfoNative.jni_Clone(datasetNetCDFInfo.getHandle()),
                true);
        // The source is referenced again after the native call, which keeps it reachable until the
        // clone has finished.
        makeSureNativeObjectLive(datasetNetCDFInfo);
    }

    /**
     * Even when it is given a handle, this constructor clones it rather than adopting it, so the
     * handle passed in is never the one this object later deletes.
     */
    protected NetCDFVarInfo(long handle) {
        if (handle == 0) {
            String message = InternalResource.loadString("datasetGridInfo", //$NON-NLS-1$
                    "GlobalArgument_ObjectHasBeenDisposed",
                    "data_resources");
            throw new IllegalArgumentException(message);
        }
        setHandle(NetCDFVarInfoNative.jni_Clone(handle), true);
    }

    /**
     * [zh_CN]获取netcdf变量名。
     */
    public String getName() {
        // This guard repeats in every accessor; it alone stops a disposed wrapper from calling
        // native code with handle 0.
        if (this.getHandle() == 0) {
            String message = InternalResource.loadString("", //$NON-NLS-1$
                    "Handle_ObjectHasBeenDisposed",
                    "data_resources");
            throw new IllegalStateException(message);
        }

        return NetCDFVarInfoNative.jni_GetName(this.getHandle());
    }

    /**
     * [zh_CN]获取变量单位。
     */
    public String getUnit() {
        if (this.getHandle() == 0) {
            String message = InternalResource.loadString("", //$NON-NLS-1$
                    "Handle_ObjectHasBeenDisposed",
                    "data_resources");
            throw new IllegalStateException(message);
        }

        return NetCDFVarInfoNative.jni_GetUnit(this.getHandle());
    }

    /**
     * [zh_CN]获取变量Long Name。
     */
    public String getLongName() {
        if (this.getHandle() == 0) {
            String message = InternalResource.loadString("", //$NON-NLS-1$
                    "Handle_ObjectHasBeenDisposed",
                    "data_resources");
            throw new IllegalStateException(message);
        }

        return NetCDFVarInfoNative.jni_GetLongName(this.getHandle());
    }

    /**
     * [zh_CN]获取所有维度名。
     */
    public String[] getDimension() {
        if (this.getHandle() == 0) {
            String message = InternalResource.loadString("", //$NON-NLS-1$
                    "Handle_ObjectHasBeenDisposed",
                    "data_resources");
            throw new IllegalStateException(message);
        }

        // The array comes straight from the native call with no check on the Java side.
        return NetCDFVarInfoNative.jni_GetDimension(this.getHandle());
    }

    /**
     * [zh_CN]获取指定维度大小。
     */
    public int getDimSize(String dimName) {
        if (this.getHandle() == 0) {
            String message = InternalResource.loadString("", //$NON-NLS-1$
                    "Handle_ObjectHasBeenDisposed",
                    "data_resources");
            throw new IllegalStateException(message);
        }

        // dimName is not validated here; a null or unknown name goes straight to native code.
        return NetCDFVarInfoNative.jni_GetDimSize(this.getHandle(), dimName);
    }

    /**
     * [zh_CN]获取X维度对应名称。
     */
    public String getXDimension() {
        if (this.getHandle() == 0) {
            String message = InternalResource.loadString("", //$NON-NLS-1$
                    "Handle_ObjectHasBeenDisposed",
                    "data_resources");
            throw new IllegalStateException(message);
        }

        return NetCDFVarInfoNative.jni_GetXDimension(this.getHandle());
    }

    /**
     * [zh_CN]设置X维度对应名称。
     */
    public boolean setXDimension(String value) {
        if (this.getHandle() == 0) {
            String message = InternalResource.loadString("", //$NON-NLS-1$
                    "Handle_ObjectHasBeenDisposed",
                    "data_resources");
            throw new IllegalStateException(message);
        }

        // Whitespace-only names are refused too: "  " trims to length 0 and throws
        // IllegalArgumentException.
        if (value == null || value.trim().length() == 0) {
            String message = InternalResource.loadString("value", //$NON-NLS-1$
                    "Global_StringIsNullOrEmpty",
                    "data_resources");
            throw new IllegalArgumentException(message);
        }
        // The native call's boolean is returned unchanged.
        return NetCDFVarInfoNative.jni_SetXDimension(this.getHandle(), value);
    }

    /**
     * [zh_CN]获取X起始值。
     */
    public int getXStartIndex() {
        if (this.getHandle() == 0) {
            String message = InternalResource.loadString("", //$NON-NLS-1$
                    "Handle_ObjectHasBeenDisposed",
                    "data_resources");
            throw new IllegalStateException(message);
        }

        return NetCDFVarInfoNative.jni_GetXStartIndex(this.getHandle());
    }

    /**
     * [zh_CN]设置X起始值。
     */
    public boolean setXStartIndex(int value) {
        if (this.getHandle() == 0) {
            String message = InternalResource.loadString("", //$NON-NLS-1$
                    "Handle_ObjectHasBeenDisposed",
                    "data_resources");
            throw new IllegalStateException(message);
        }

        // Indices are passed without range checks; nothing compares them with the end index or
        // with getDimSize on the Java side.
        return NetCDFVarInfoNative.jni_SetXStartIndex(this.getHandle(), value);
    }

    /**
     * [zh_CN]获取X结束值。
     */
    public int getXEndIndex() {
        if (this.getHandle() == 0) {
            String message = InternalResource.loadString("", //$NON-NLS-1$
                    "Handle_ObjectHasBeenDisposed",
                    "data_resources");
            throw new IllegalStateException(message);
        }

        return NetCDFVarInfoNative.jni_GetXEndIndex(this.getHandle());
    }

    /**
     * [zh_CN]设置X结束值。
     */
    public boolean setXEndIndex(int value) {
        if (this.getHandle() == 0) {
            String message = InternalResource.loadString("", //$NON-NLS-1$
                    "Handle_ObjectHasBeenDisposed",
                    "data_resources");
            throw new IllegalStateException(message);
        }
        // As with the start index, no ordering against getXStartIndex is enforced here.
        return NetCDFVarInfoNative.jni_SetXEndIndex(this.getHandle(), value);
    }

    /**
     * [zh_CN]获取Y维度对应名称。
     */
    public String getYDimension() {
        if (this.getHandle() == 0) {
            String message = InternalResource.loadString("", //$NON-NLS-1$
                    "Handle_ObjectHasBeenDisposed",
                    "data_resources");
            throw new IllegalStateException(message);
        }

        return NetCDFVarInfoNative.jni_GetYDimension(this.getHandle());
    }

    /**
     * [zh_CN]设置Y维度对应名称。
     */
    public boolean setYDimension(String value) {
        if (this.getHandle() == 0) {
            String message = InternalResource.loadString("", //$NON-NLS-1$
                    "Handle_ObjectHasBeenDisposed",
                    "data_resources");
            throw new IllegalStateException(message);
        }

        // This uses the same blank-name check as setXDimension, so null, empty and whitespace-only
        // names all throw.
        if (value == null || value.trim().length() == 0) {
            String message = InternalResource.loadString("value", //$NON-NLS-1$
                    "Global_StringIsNullOrEmpty",
                    "data_resources");
            throw new IllegalArgumentException(message);
        }

        return NetCDFVarInfoNative.jni_SetYDimension(this.getHandle(), value);
    }

    /**
     * [zh_CN]获取Y起始值。
     */
    public int getYStartIndex() {
        if (this.getHandle() == 0) {
            String message = InternalResource.loadString("", //$NON-NLS-1$
                    "Handle_ObjectHasBeenDisposed",
                    "data_resources");
            throw new IllegalStateException(message);
        }

        return NetCDFVarInfoNative.jni_GetYStartIndex(this.getHandle());
    }

    /**
     * [zh_CN]设置Y起始值。
     */
    public boolean setYStartIndex(int value) {
        if (this.getHandle() == 0) {
            String message = InternalResource.loadString("", //$NON-NLS-1$
                    "Handle_ObjectHasBeenDisposed",
                    "data_resources");
            throw new IllegalStateException(message);
        }

        return NetCDFVarInfoNative.jni_SetYStartIndex(this.getHandle(), value);
    }

    /**
     * [zh_CN]获取Y结束值。
     */
    public int getYEndIndex() {
        if (this.getHandle() == 0) {
            String message = InternalResource.loadString("", //$NON-NLS-1$
                    "Handle_ObjectHasBeenDisposed",
                    "data_resources");
            throw new IllegalStateException(message);
        }

        return NetCDFVarInfoNative.jni_GetYEndIndex(this.getHandle());

    }

    /**
     * [zh_CN]设置Y结束值。
     */
    public boolean setYEndIndex(int value) {
        if (this.getHandle() == 0) {
            String message = InternalResource.loadString("", //$NON-NLS-1$
                    "Handle_ObjectHasBeenDisposed",
                    "data_resources");
            throw new IllegalStateException(message);
        }

        // Nothing checks that the end index is at least the start index; for example start 10 and
        // end 5 reach native code as given.
        return NetCDFVarInfoNative.jni_SetYEndIndex(this.getHandle(), value);
    }

    /**
     * [zh_CN]获取第三维名称。
     */
    public String getOptionalDimension() {
        if (this.getHandle() == 0) {
            String message = InternalResource.loadString("", //$NON-NLS-1$
                    "Handle_ObjectHasBeenDisposed",
                    "data_resources");
            throw new IllegalStateException(message);
        }

        return NetCDFVarInfoNative.jni_GetOptionalDimension(this.getHandle());
    }

    /**
     * [zh_CN]设置第三维名称。
     */
    public boolean setOptionalDimension(String value) {
        if (this.getHandle() == 0) {
            String message = InternalResource.loadString("", //$NON-NLS-1$
                    "Handle_ObjectHasBeenDisposed",
                    "data_resources");
            throw new IllegalStateException(message);
        }

        // Unlike the X and Y dimension setters, the third-dimension name gets no null or blank
        // check before the native call.
        return NetCDFVarInfoNative.jni_SetOptionalDimension(this.getHandle(),
                value);
    }

    /**
     * [zh_CN]获取第三维索引。
     */
    public int getOptionalDimIndex() {
        if (this.getHandle() == 0) {
            String message = InternalResource.loadString("", //$NON-NLS-1$
                    "Handle_ObjectHasBeenDisposed",
                    "data_resources");
            throw new IllegalStateException(message);
        }

        return NetCDFVarInfoNative.jni_GetOptionalDimIndex(this.getHandle());
    }

    /**
     * [zh_CN]设置第三维索引。
     */
    public boolean setOptionalDimIndex(int value) {
        if (this.getHandle() == 0) {
            String message = InternalResource.loadString("", //$NON-NLS-1$
                    "Handle_ObjectHasBeenDisposed",
                    "data_resources");
            throw new IllegalStateException(message);
        }

        // The index is forwarded without any check.
        return NetCDFVarInfoNative.jni_SetOptionalDimIndex(this.getHandle(),
                value);
    }

    @Override
    public void dispose() {
        // A wrapper flagged non-disposable refuses dispose with UnsupportedOperationException
        // instead of deleting the native object.
        if (!super.getIsDisposable()) {
            String message = InternalResource.loadString("dispose()", //$NON-NLS-1$
                    "Handle_UndisposableObject",
                    "data_resources");
            throw new UnsupportedOperationException(message);
        }

        // The zero check makes a second dispose do nothing: the first call deletes the native
        // object and clearHandle sets the handle to 0.
        if (super.getHandle() != 0) {
            NetCDFVarInfoNative.jni_Delete(super.getHandle());
            clearHandle();
        }
    }

    @Override
    protected void clearHandle() {
        // Only the Java-side handle is zeroed; in dispose, the native delete has already run
        // before this.
        setHandle(0);
    }

    /**
     * Package-private, and it does nothing on a zero handle rather than throwing as the public
     * accessors do.
     */
    void reset() {
        if (getHandle() != 0)
            NetCDFVarInfoNative.jni_Reset(getHandle());
    }
}
