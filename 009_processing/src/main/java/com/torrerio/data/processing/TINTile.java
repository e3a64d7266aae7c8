/*
 * Wraps a native tile, addressed by row, column and level, behind a handle created in the
 * constructor and released in dispose. Every accessor first checks that the handle is nonzero,
 * throws IllegalStateException once it is zero, and otherwise forwards to TINTileNative. A second
 * native handle, for the raster attached through setImageGrid, is kept in gridHandle. getImageGrid
 * returns it, and dispose closes it before deleting the tile. fromStream and toStream move the
 * tile's data to and from a byte array.
 */
package com.torrerio.data.processing;

import com.torrerio.data.Rectangle2D;

/**
 * 影像DEM
 */
public class TINTile extends InternalHandleDisposable {

	/**
	 * Handle of the raster made by setImageGrid. It stays zero until that method is called, and
	 * dispose only closes it when it is nonzero.
	 */
	private long gridHandle = 0;

	public TINTile(int row, int col, int level) {
		long handle = TINTileNative.jni_New(row, col, level);
		setHandle(handle, true);
	}

	public void dispose() {
		// Objects not marked disposable refuse to be freed and throw
		// UnsupportedOperationException.
		if (!this.getIsDisposable()) {
			String message = InternalResource.loadString("dispose()", "Handle_UndisposableObject",
					"processing_resources");
			throw new UnsupportedOperationException(message);
		}

		long handle = this.getHandle();
		// A zero handle means dispose already ran, so a second call does nothing.
		if (handle != 0) {
			// Closes the attached raster first, and only when one was created.
			if (gridHandle != 0) {
				TINTileNative.jni_Close(gridHandle);
			}
			TINTileNative.jni_Delete(handle);
			// Setting the handle to zero makes every later accessor throw IllegalStateException.
			this.setHandle(0);
		}
	}

	/**
	 * 获取栅格是否合法，合法为true,不合法为false
	 */
	public boolean isValid() {
		long handle = this.getHandle();
		if (handle == 0) {
			String message = InternalResource.loadString("isValid()", "Handle_ObjectHasBeenDisposed",
					"processing_resources");
			throw new IllegalStateException(message);
		}

		return TINTileNative.jni_IsValid(handle);
	}

	/**
	 * 获取当前数据块的行
	 */
	public int getRow() {
		long handle = this.getHandle();
		if (handle == 0) {
			String message = InternalResource.loadString("getRow()", "Handle_ObjectHasBeenDisposed",
					"processing_resources");
			throw new IllegalStateException(message);
		}

		return TINTileNative.jni_GetRow(handle);
	}

	/**
	 * 设置当前数据块的行
	 */
	public void setRow(int row) {
		long handle = this.getHandle();
		if (handle == 0) {
			String message = InternalResource.loadString("setRow()", "Handle_ObjectHasBeenDisposed",
					"processing_resources");
			throw new IllegalStateException(message);
		}

		TINTileNative.jni_SetRow(handle, row);
	}

	/**
	 * 获取当前数据块的列
	 */
	public int getColumn() {
		long handle = this.getHandle();
		if (handle == 0) {
			String message = InternalResource.loadString("getCol()", "Handle_ObjectHasBeenDisposed",
					"processing_resources");
			throw new IllegalStateException(message);
		}

		return TINTileNative.jni_GetCol(handle);
	}

	/**
	 * 设置当前数据块的列
	 */
	public void setColumn(int col) {
		long handle = this.getHandle();
		if (handle == 0) {
			String message = InternalResource.loadString("setCol()", "Handle_ObjectHasBeenDisposed",
					"processing_resources");
			throw new IllegalStateException(message);
		}

		TINTileNative.jni_SetCol(handle, col);
	}

	/**
	 * 获取当前数据块的层级
	 */
	public int getLevel() {
		long handle = this.getHandle();
		if (handle == 0) {
			String message = InternalResource.loadString("getLevel()", "Handle_ObjectHasBeenDisposed",
					"processing_resources");
			throw new IllegalStateException(message);
		}

		return TINTileNative.jni_GetLevel(handle);
	}

	/**
	 * 设置当前数据块的层级
	 */
	public void setLevel(int level) {
		long handle = this.getHandle();
		if (handle == 0) {
			String message = InternalResource.loadString("setLevel()", "Handle_ObjectHasBeenDisposed",
					"processing_resources");
			throw new IllegalStateException(message);
		}

		TINTileNative.jni_SetLevel(handle, level);
	}

	/**
	 * 得到当前数据块的范围
	 */
	public Rectangle2D getBounds() {
		long handle = this.getHandle();
		if (handle == 0) {
			String message = InternalResource.loadString("getBounds()", "Handle_ObjectHasBeenDisposed",
					"processing_resources");
			throw new IllegalStateException(message);
		}

		// The native call fills this four-element array, and the values are handed to Rectangle2D
		// in the order written.
		double[] bounds = new double[4];
		TINTileNative.jni_GetBounds(handle, bounds);

		return new Rectangle2D(bounds[0], bounds[1], bounds[2], bounds[3]);
	}

	/**
	 * 设置当前数据块对应的栅格
	 */
	public void setImageGrid(int width, int height, double left, double bottom, double right, double top, double[] data) {
		long handle = this.getHandle();
		if (handle == 0) {
			String message = InternalResource.loadString("setImageGrid()", "Handle_ObjectHasBeenDisposed",
					"processing_resources");
			throw new IllegalStateException(message);
		}

		// Keeps the returned raster handle so getImageGrid can return it and dispose can close it;
		// each later call overwrites the stored value.
		gridHandle = TINTileNative.jni_SetImageGrid(handle, width, height, left, bottom, right, top, data);
	}

	/**
	 * 得到当前数据块栅格的句柄
	 */
	public long getImageGrid() {
		long handle = this.getHandle();
		if (handle == 0) {
			String message = InternalResource.loadString("getImageGrid()", "Handle_ObjectHasBeenDisposed",
					"processing_resources");
			throw new IllegalStateException(message);
		}

		// Returns the stored raster handle without a native call; zero means setImageGrid has not
		// run.
		return gridHandle;
	}

	/**
	 * 从数据流数组还原栅格
	 */
	public boolean fromStream(byte[] stream) {
		long handle = this.getHandle();
		if (handle == 0) {
			String message = InternalResource.loadString("fromStream ()", "Handle_ObjectHasBeenDisposed",
					"processing_resources");
			throw new IllegalStateException(message);
		}

		// The boolean comes straight from the native load of the given bytes.
		return TINTileNative.jni_Load(handle, stream);
	}

	/**
	 * 将栅格装换成数据流数组
	 */
	public byte[] toStream() {
		long handle = this.getHandle();
		if (handle == 0) {
			String message = InternalResource.loadString("toStream()", "Handle_ObjectHasBeenDisposed",
					"processing_resources");
			throw new IllegalStateException(message);
		}

		return TINTileNative.jni_Save(handle);
	}
}
