/*
 * Wraps a native fill symbol library that is reached only through its handle. dispose frees the
 * native library once. toFile copies the chosen symbols by id into a new native library and then
 * writes that library out.
 */
package com.torrerio.data;

/**
 * <p>
 * 填充符号库类。
 * </p>
 * 
 * @see SymbolLibrary
 */
public class SymbolFillLibrary extends SymbolLibrary {
	/**
	 * <p>
	 * 根据句柄构造填充符号库对象。
	 * </p>
	 * 
	 * @param handle
	 *            句柄值
	 */
	SymbolFillLibrary(long handle) {		
		setHandle(handle, false);
	}

	/**
	 * <p>
	 * 释放符号库对象。
	 * </p>
	 */
	@Override
	public void dispose() {
		if (!super.getIsDisposable()) {
			String message = InternalResource.loadString("dispose()", "Handle_UndisposableObject",
					"data_resources");
			throw new UnsupportedOperationException(message);
		}

		// A zero handle means the library was already freed, so a second call does nothing.
		if (getHandle() != 0) {
			SymbolFillLibraryNative.jni_Delete(getHandle());
			setHandle(0);
			super.clearHandle();
		}
	}
	
	/**
	 * <p>
	 * 将指定id的填充符号保存到文件。
	 * </p>
	 * 
	 * @param filePath
	 *            保存的文件全名。
	 * @param extractedIDs
	 *            将要保存的id。
	 * 
	 * @return 符号库保存结果。如果保存成功，则返回true；否则，返回false。
	 */
	public boolean toFile(String filePath, int[] extractedIDs) {
		long newHandle = SymbolFillLibraryNative.jni_New();
		SymbolFillLibrary instance = new SymbolFillLibrary(newHandle);
		instance.clear();
		instance.setHandle(newHandle, true);
		for (int i = 0; i < extractedIDs.length; i++) {
			SymbolFill symbol = this.findSymbol(extractedIDs[i]);
			// Ids with no matching symbol are skipped, so the file can hold fewer symbols than ids
			// given.
			if (symbol == null) {
				continue;
			}
			SymbolFill newSymbol = Symbol.createInstance(symbol);
			instance.add(newSymbol);
		}
		return instance.toFile(filePath);
	}

}
