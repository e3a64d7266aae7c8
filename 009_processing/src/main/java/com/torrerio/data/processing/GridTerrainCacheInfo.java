/*
 * Wraps a native grid terrain cache info object created in the constructor; load passes a file
 * path to that object, and dispose releases it unless the object is marked undisposable.
 */
package com.torrerio.data.processing;

import java.io.File;

public class GridTerrainCacheInfo extends InternalHandleDisposable{

	public GridTerrainCacheInfo(){
		this.setHandle(GridTerrainCacheInfoNative.jni_New(), true);
	}
	
	/**
	 * 从文件中加载
	 * @param filename 文件路径
	 * @return 是否加载成功
	 */
	public boolean load(String filename){
		// A null name raises UnsupportedOperationException with the GlobalArgumentNull message
		// before any path handling.
		if( filename == null ){
			String string = InternalResource.loadString("load",
					InternalResource.GlobalArgumentNull,
					InternalResource.BundleName);
			throw new UnsupportedOperationException(string);
		}
		//获得规范路径
		File file = new File(filename);
		try {
			// If canonicalizing fails, the stack trace is printed and the caller's path is passed
			// on unchanged.
			filename = file.getCanonicalPath();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return GridTerrainCacheInfoNative.jni_Load(this.getHandle(), filename);

	}
	
	@Override
	public void dispose() {
		if (this.getIsDisposable() == false) {
			String string = InternalResource.loadString("dispose()",
					InternalResource.HandleUndisposableObject,
					InternalResource.BundleName);
			throw new UnsupportedOperationException(string);
		}
		if (this.getHandle() != 0) {
			GridTerrainCacheInfoNative.jni_Delete(this.getHandle());
			this.clearHandle();
		}
	}

}
