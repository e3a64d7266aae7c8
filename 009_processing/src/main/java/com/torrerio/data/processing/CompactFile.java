/*
 * Wraps a native compact tile file whose tiles are addressed by row and column. The constructor
 * creates the native object. Creat and Open attach it to a path with a password, SetAt and getAt
 * write and read one tile's bytes, and Close and dispose end the file and the native object. Every
 * instance method first requires a nonzero handle, while getData reads a tile without any
 * instance.
 */
package com.torrerio.data.processing;

public class CompactFile extends InternalHandleDisposable {
	public CompactFile(){
		setHandle(CompactFileNative.jni_New(), true);
	}
	public int Creat(String cfPath, int RowNum, int ColNum, String pwd){
		// A zero handle means no native object is held, so each instance method throws
		// IllegalStateException instead of passing 0 to native code.
		if (getHandle() == 0) {
			//扔出状态异常
			String string = InternalResource.loadString("Open()",
					InternalResource.HandleObjectHasBeenDisposed,
					InternalResource.BundleName);
			throw new IllegalStateException(string);
		}
		return CompactFileNative.jni_Create(getHandle(),cfPath, RowNum, ColNum, pwd);	
	}
	public int Open(String cfPath,String pwd) {
		if (getHandle() == 0) {
			//扔出状态异常
			String string = InternalResource.loadString("Open()",
					InternalResource.HandleObjectHasBeenDisposed,
					InternalResource.BundleName);
			throw new IllegalStateException(string);
		}
		// This overload always opens in ReadWrite mode; use the three-argument Open for any other
		// CompactFileOpenMode.
		return CompactFileNative.jni_Open(getHandle(), cfPath, pwd, CompactFileOpenMode.ReadWrite.value());
	}
	public int Open(String cfPath, String pwd, CompactFileOpenMode openMode) {
		if (getHandle() == 0) {
			//扔出状态异常
			String string = InternalResource.loadString("Open()",
					InternalResource.HandleObjectHasBeenDisposed,
					InternalResource.BundleName);
			throw new IllegalStateException(string);
		}
		// openMode.value() turns the mode into the int the native call takes, so a null openMode
		// throws NullPointerException after the handle check.
		return CompactFileNative.jni_Open(getHandle(), cfPath, pwd, openMode.value());	
	}
	public boolean Close(){
		if (getHandle() == 0) {
			//扔出状态异常
			String string = InternalResource.loadString("Close()",
					InternalResource.HandleObjectHasBeenDisposed,
					InternalResource.BundleName);
			throw new IllegalStateException(string);
		}
		return CompactFileNative.jni_Close(getHandle());
	}
	public int SetAt(int Row, int Col, byte[] tileData){
		if (getHandle() == 0) {
			//扔出状态异常
			String string = InternalResource.loadString("SetAt()",
					InternalResource.HandleObjectHasBeenDisposed,
					InternalResource.BundleName);
			throw new IllegalStateException(string);
		}
		return CompactFileNative.jni_SetAt(getHandle(),  Row, Col, tileData);
	}
	public byte[] getAt(int Row, int Col){
		if (getHandle() == 0) {
			//扔出状态异常
			String string = InternalResource.loadString("GetAt()",
					InternalResource.HandleObjectHasBeenDisposed,
					InternalResource.BundleName);
			throw new IllegalStateException(string);
		}
		return CompactFileNative.jni_GetAt(getHandle(), Row, Col);
	}	
	@Override
	public void dispose() {
		if (this.getIsDisposable() == false) {
			//扔出不支持异常
			String string = InternalResource.loadString("dispose()",
					InternalResource.HandleUndisposableObject,
					InternalResource.BundleName);
			throw new UnsupportedOperationException(string);
		}
		// The native delete runs only while a handle is held, and clearHandle follows it.
		if (this.getHandle() != 0) {
			CompactFileNative.jni_Delete(this.getHandle());
			this.clearHandle();
		}
	}

	/**
	 * 读取紧凑缓存文件 file（密码 password）中第 row 行第 column 列的切片数据，不存在时返回 null。
	 */
	public static byte[] getData(String file, String password, int row, int column) {
		// The file is named directly here, so no instance, handle or dispose is involved.
		return CompactFileNative.jni_GetData(file, password, row, column);
	}
}
