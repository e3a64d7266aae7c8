/*
 * Opens a vector tile cache package, from a file or an in-memory stream, through a native handle
 * created in the constructor and released by dispose. It then queries or edits that package: tile
 * names and bounds, extraction to a folder, scales, storage type, revision number, and deletion of
 * geometry or attribute tiles. Methods that reach native code first check the handle and throw
 * IllegalStateException after disposal. Tiles are passed to native code as arrays of handles. They
 * come back as a Tiles collection, which is copied into an array.
 */
package com.torrerio.data.processing;

import com.torrerio.data.Point2D;
import com.torrerio.data.Rectangle2D;

/**
 * VectorCacheFile 类用于读取缓存的包
 */
public class VectorCacheFile extends InternalHandleDisposable {

	/**
	 * VectorCacheFile 的构造方法
	 */
	public VectorCacheFile() {
		long handle = VectorCacheFileNative.jni_New();
		this.setHandle(handle, true);
	}

	/**
	 * 释放资源
	 */
	public void dispose() {
		// Non-disposable instances throw UnsupportedOperationException rather than freeing the
		// native object.
		if (!this.getIsDisposable()) {
			String message = InternalResource.loadString("dispose()", "Handle_UndisposableObject",
					"processing_resources");
			throw new UnsupportedOperationException(message);
		}

		long handle = getHandle();
		// A zero handle means the object is already disposed, so repeated dispose calls do
		// nothing.
		if (handle != 0) {
			VectorCacheFileNative.jni_Delete(handle);
			this.clearHandle();
		}
	}

	/**
	 * 打开一个矢量缓存切片包
	 * 
	 * @param cacheFileName 矢量切片包的文件名（含全路径）
	 * @param password      打开矢量切片包的密码，当矢量切片包不需要密码时密
	 *                      码可以为空字符串或空指针
	 * @return 打开成功,返回true;否则返回false
	 */
	public boolean open(String cacheFileName, String password) {
		long handle = getHandle();
		if (handle == 0) {
			String message = InternalResource.loadString("open()", "Handle_ObjectHasBeenDisposed",
					"processing_resources");
			throw new IllegalStateException(message);
		}

		// Null or empty file names are rejected before reaching native code, with
		// IllegalStateException. The password is passed through unchecked.
		if (cacheFileName == null || cacheFileName.length() == 0) {
			String message = InternalResource.loadString("open()", "Global_ArgumentNull",
					"processing_resources");
			throw new IllegalStateException(message);
		}

		return VectorCacheFileNative.jni_Open(handle, cacheFileName, password);
	}

	/**
	 * 打开一个矢量缓存切片流，SCV模式才有效
	 * 
	 * @param SCVStream 矢量切片流
	 * @param password  打开矢量切片包的密码，当矢量切片包不需要密码时密码
	 *                  可以为空字符串或空指针
	 * @return 打开成功,返回true;否则返回false
	 */
	public boolean openStream(byte[] SCVStream, String password) {
		long handle = getHandle();
		if (handle == 0) {
			String message = InternalResource.loadString("openStream()", "Handle_ObjectHasBeenDisposed",
					"processing_resources");
			throw new IllegalStateException(message);
		}

		// Null or zero-length streams are rejected the same way as an empty file name in open.
		if (SCVStream == null || SCVStream.length == 0) {
			String message = InternalResource.loadString("openStream()", "Global_ArgumentNull",
					"processing_resources");
			throw new IllegalStateException(message);
		}

		return VectorCacheFileNative.jni_OpenStream(handle,SCVStream,password);
	}

	/**
	 * 打开一个矢量缓存切片包
	 * 
	 * @param cacheFileName 矢量切片包的文件名（含全路径）
	 * @return 打开成功,返回true;否则返回false
	 */
	public boolean open(String cacheFileName) {
		// Delegates with an empty password, which open passes on unchanged.
		return open(cacheFileName, "");
	}

	/**
	 * 获取指定切片数据的全名
	 * @param scale 切片的比例尺
	 * @param row 切片所在的行号
	 * @param col 切片所在的列号
	 * @param tileExtName 瓦片扩展名
	 */
	public String getTileFullName(double scale, int row, int col, String tileExtName) {
		long handle;
		handle = getHandle();
		if (handle == 0) {
			String message = InternalResource.loadString("getTileFullName()", "Handle_ObjectHasBeenDisposed",
					"processing_resources");
			throw new IllegalStateException(message);
		}

		// Only the extension is checked for null here; scale, row and column go to native code
		// unvalidated.
		if (tileExtName == null) {
			String message = InternalResource.loadString("open()", "Global_ArgumentNull",
					"processing_resources");
			throw new IllegalStateException(message);
		}
		
		return VectorCacheFileNative.jni_GetTileFullName(handle, scale, row, col,tileExtName);

	}

	/**
	 * 将指定切片的缓存文件提取到目标文件夹
	 * @param scale 切片的比例尺
	 * @param row 切片所在的行号
	 * @param col 切片所在的列号
	 * @param tileExtName 瓦片扩展名
	 * @param targetFolderName 目标文件夹
	 */
	public String extractCacheFile(double scale, int row, int col, String tileExtName, String targetFolderName) {
		long handle;
		handle = getHandle();
		if (handle == 0) {
			String message = InternalResource.loadString("getTileFullName()", "Handle_ObjectHasBeenDisposed",
					"processing_resources");
			throw new IllegalStateException(message);
		}

		// Only the target folder is null-checked here; tileExtName is passed on to native code as
		// given.
		if (targetFolderName == null) {
			String message = InternalResource.loadString("open()", "Global_ArgumentNull",
					"processing_resources");
			throw new IllegalStateException(message);
		}
		
		return VectorCacheFileNative.jni_ExtractCacheFile(handle, scale, row, col, tileExtName, targetFolderName);

	}

	/**
	 * 获取切片包的存储类型
	 * 
	 */
	public StorageType getStorageType() {
		long handle = this.getHandle();
		if (handle == 0) {
			String message = InternalResource.loadString("getStorageType()", "Handle_ObjectHasBeenDisposed",
					"processing_resources");
			throw new IllegalStateException(message);
		}

		// The native call returns an int code, which is mapped back to the matching StorageType
		// constant.
		int storageTypeValue = VectorCacheFileNative.jni_GetStorageType(handle);

		StorageType storageType = (StorageType) InternalProcessingEnum.parseUGCValue(StorageType.class, storageTypeValue);

		return storageType;
	}

	/**
	 * 根据中心点坐标，计算涉及到的几何瓦片列表
	 * 
	 * @param centerPoints 查询中心点
	 */
	public Tile[] computeTiles(double scale, Point2D[] centerPoints) {
		long handle = this.getHandle();
		if (handle == 0) {
			String message = InternalResource.loadString("computeTiles()", "Handle_ObjectHasBeenDisposed",
					"processing_resources");
			throw new IllegalStateException(message);
		}

		// A null centerPoints array throws NullPointerException here. The points are split into
		// parallel X and Y arrays of the same length; for example, points (1,2) and (3,4) become X
		// {1,3} and Y {2,4}.
		int length = centerPoints.length;
		double[] pointsX = new double[length];
		double[] pointsY = new double[length];
		for (int i = 0; i < length; i++) {
			pointsX[i] = centerPoints[i].getX();
			pointsY[i] = centerPoints[i].getY();
		}
		long tilesHandle = VectorCacheFileNative.jni_ComputeTiles(handle, scale, pointsX, pointsY);
		// The native result comes back as a handle, wrapped here in a Tiles collection.
		Tiles tiles = new Tiles(tilesHandle);

		// No matching tiles yields null, not an empty array, so callers must check for null.
		if (tiles.getCount() == 0) {
			return null;
		}

		Tile[] resultTiles = new Tile[tiles.getCount()];

		// Copies each tile out of the collection in order, reading getCount on every pass.
		for (int i = 0; i < tiles.getCount(); i++) {
			resultTiles[i] = tiles.get(i);
		}

		return resultTiles;
	}

	/**
	 * 根据几何瓦片删除该块数据
	 */
	public boolean deleteGeometryTiles(Tile[] tiles) {
		long handle = this.getHandle();
		if (handle == 0) {
			String message = InternalResource.loadString("deleteGeomertyTiles()", "Handle_ObjectHasBeenDisposed",
					"processing_resources");
			throw new IllegalStateException(message);
		}

		// Each Tile is reduced to its native handle; a null array throws NullPointerException
		// here.
		int length = tiles.length;

		long[] tilesHandle = new long[length];
		for (int i = 0; i < length; i++) {
			tilesHandle[i] = InternalHandle.getHandle(tiles[i]);
		}

		// The boolean is whatever the native geometry delete reports.
		return VectorCacheFileNative.jni_DeleteGeometryTiles(handle, tilesHandle);
	}

	/**
	 * 根据属性瓦片删除该块数据
	 * 
	 * @return 是否删除成功
	 */
	public boolean deleteAttributeTiles(Tile[] tiles) {
		long handle = this.getHandle();
		if (handle == 0) {
			String message = InternalResource.loadString("deleteGeomertyTiles()", "Handle_ObjectHasBeenDisposed",
					"processing_resources");
			throw new IllegalStateException(message);
		}

		int length = tiles.length;

		// Collects handles the same way as deleteGeometryTiles, but the array goes to the
		// attribute-tile delete.
		long[] tilesHandle = new long[length];
		for (int i = 0; i < length; i++) {
			tilesHandle[i] = InternalHandle.getHandle(tiles[i]);
		}

		return VectorCacheFileNative.jni_DeleteAttributeTiles(handle, tilesHandle);
	}

	/**
	 * 获取指定瓦片的范围，若要获取属性瓦片范围，缓存必须是SCV类型
	 */
	public Rectangle2D getTileBounds(double scale, int row, int col) {
		long handle = this.getHandle();
		if (handle == 0) {
			String message = InternalResource.loadString("getTileBounds()", "Handle_ObjectHasBeenDisposed",
					"processing_resources");
			throw new IllegalStateException(message);
		}

		double[] bounds = new double[4];

		// Native code fills the four slots, and they are passed to Rectangle2D in that order.
		VectorCacheFileNative.jni_GetTileBounds(handle, scale, row, col, bounds);

		Rectangle2D resultRect = new Rectangle2D(bounds[0], bounds[1], bounds[2], bounds[3]);

		return resultRect;
	}

	/**
	 * 获取缓存修订号
	 * 
	 * @return 缓存修订号
	 */
	public long getRevisionNumber() {
		long handle = this.getHandle();
		if (handle == 0) {
			String message = InternalResource.loadString("getRevisionNumber", "Handle_ObjectHasBeenDisposed",
					"processing_resources");
			throw new IllegalStateException(message);
		}

		// The revision number is read from native code as a long on each call, with nothing cached
		// on the Java side.
		return VectorCacheFileNative.jni_GetRevisionNumber(handle);
	}

	/**
	 * 更新缓存修订号
	 * 
	 * @param revision 需设置的修订号
	 * @return 是否设置成功
	 */
	public boolean updateRevisionNumber(long revision) {
		long handle = this.getHandle();
		if (handle == 0) {
			String message = InternalResource.loadString("setRevisionNumber(int)", "Handle_ObjectHasBeenDisposed",
					"processing_resources");
			throw new IllegalStateException(message);
		}

		// Returns the native result; no Java-side state changes.
		return VectorCacheFileNative.jni_UpdateRevisionNumber(handle, revision);
	}

	/**
	 * 获取所有的切片比例尺
	 */
	public double[] getScales() {
		long handle = this.getHandle();
		if (handle == 0) {
			String message = InternalResource.loadString("getScales()", "Handle_ObjectHasBeenDisposed",
					"processing_resources");
			throw new IllegalStateException(message);
		}

		// Returns the native array as is, with no copy made on the Java side.
		return VectorCacheFileNative.jni_GetScales(handle);
	}

	/**
	 * 获取切片最大范围，若要获取属性切片最大范围，缓存出文件生成设置为SCV类才可以
	 */
	public Rectangle2D getBounds() {
		long handle = this.getHandle();
		if (handle == 0) {
			String message = InternalResource.loadString("getBounds()", "Handle_ObjectHasBeenDisposed",
					"processing_resources");
			throw new IllegalStateException(message);
		}

		double[] bounds = new double[4];

		// Filled by native code in the same four-slot layout used by getTileBounds.
		VectorCacheFileNative.jni_GetBounds(handle, bounds);

		Rectangle2D resultRect = new Rectangle2D(bounds[0], bounds[1], bounds[2], bounds[3]);

		return resultRect;
	}

}
