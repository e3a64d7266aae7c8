/*
 * Wraps a native build-result record behind a long handle and exposes its counters as Java ints.
 * The public constructor creates and owns a new native record, while the package constructor
 * adopts an existing handle with a caller-chosen external flag. Every getter first checks the
 * handle and throws IllegalStateException once dispose has cleared it, then reads the value
 * through BuildResultInfoNative.
 */
package com.torrerio.data.processing;

public class BuildResultInfo extends InternalHandleDisposable{
	public BuildResultInfo(){
		setHandle(BuildResultInfoNative.jni_New(),true);
	}
	BuildResultInfo(long handle,boolean handleExternal){
		setHandle(handle,handleExternal);
	}

	/**
	 * Throws if the object is marked undisposable; otherwise frees the native record once and
	 * zeroes the handle, so a second call does nothing.
	 */
	public void dispose(){
		if(!getIsDisposable())
		{
			String message = InternalResource.loadString("dispose()", "Handle_UndisposableObject", "processing_resources");
			throw new UnsupportedOperationException(message);
		}
		if(getHandle()!=0)
		{
			BuildResultInfoNative.jni_Delete(getHandle());
			clearHandle();
		}

	}

	public int getTileCount(){
	    if(getHandle()==0)
        {
            String message = InternalResource.loadString("getPictureCount()", "Handle_ObjectHasBeenDisposed", "processing_resources");
            throw new IllegalStateException (message);
        }
		// The tile count is read from the native picture count.
		return BuildResultInfoNative.jni_GetPictureCount(getHandle());
	}
	public int getBuildTime(){
        if(getHandle()==0)
        {
            String message = InternalResource.loadString("getBuildTime()", "Handle_ObjectHasBeenDisposed", "processing_resources");
            throw new IllegalStateException (message);
        }
        // Integer division by 1000 truncates: a native value of 2999 yields 2. The query, draw and
        // IO getters below scale the same way.
        return BuildResultInfoNative.jni_GetBuildTime(getHandle())/1000;
	}
	public int getQueryTime(){
        if(getHandle()==0)
        {
            String message = InternalResource.loadString("getQueryTime()", "Handle_ObjectHasBeenDisposed", "processing_resources");
            throw new IllegalStateException (message);
        }
        return BuildResultInfoNative.jni_GetQueryTime(getHandle())/1000;
	}
	public int getDrawTime(){
        if(getHandle()==0)
        {
            String message = InternalResource.loadString("getDrawTime()", "Handle_ObjectHasBeenDisposed", "processing_resources");
            throw new IllegalStateException (message);
        }
        return BuildResultInfoNative.jni_GetDrawTime(getHandle())/1000;
	}
	public int getIOTime(){
        if(getHandle()==0)
        {
            String message = InternalResource.loadString("getIOTime()", "Handle_ObjectHasBeenDisposed", "processing_resources");
            throw new IllegalStateException (message);
        }
        return BuildResultInfoNative.jni_GetIoTime(getHandle())/1000;
	}
}
