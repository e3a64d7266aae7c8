/*
 * Wraps a native map-cache object held through a handle, and forwards each query or edit to a
 * MapCacheFileNative call after checking that the handle is still nonzero. The constructor
 * allocates the native object. A caller then opens a compact cache file and reads metadata such as
 * scales, bounds, tile size, format and projection, or fetches, clears, extracts, merges or
 * converts tiles; dispose frees the native object. Integer codes from native code become enums
 * through InternalEnum.parseUGCValue, except tile and image sizes, which go through explicit
 * switches. The projection wrapper is cached in a field, and both a successful open and
 * clearHandle drop it so that the next getPrjCoordSys reads it again.
 */
package com.torrerio.data.processing;

import com.torrerio.data.GeoRegion;
import com.torrerio.data.Point2D;
import com.torrerio.data.PrjCoordSys;
import com.torrerio.data.Rectangle2D;
import com.torrerio.mapping.Map;

import java.awt.Color;
import java.util.HashMap;

public class MapCacheFile extends InternalHandleDisposable {
	/**
	 * Set only by the private setMap. getCacheName falls back to this map's name when the native
	 * cache reports no name.
	 */
	private Map m_map = null;
	/**
	 * Filled lazily by getPrjCoordSys and reused until a successful open or clearHandle clears its
	 * handle and resets this field to null.
	 */
	private PrjCoordSys m_prjCoordSys = null;

	/**
	 * Allocates the native cache object straight away; the handle it returns is what every later
	 * MapCacheFileNative call receives.
	 */
	public MapCacheFile() {
		setHandle(MapCacheFileNative.jni_New(), true);
	}

	/**
	 * Throws UnsupportedOperationException when the object is marked non-disposable. Otherwise it
	 * deletes the native object and, through clearHandle, zeroes the handle, after which every
	 * method with a handle check throws IllegalStateException.
	 */
	public void dispose() {
		if (!getIsDisposable()) {
			String errorMsg = InternalResource.loadString("dispose()", "Handle_UndisposableObject", "processing_resources");
			throw new UnsupportedOperationException(errorMsg);
		}

		// Because the handle is zeroed after the delete, a second dispose call skips this block
		// and does nothing.
		if (getHandle() != 0) {
			MapCacheFileNative.jni_Delete(getHandle());
			clearHandle();
		}
	}

	/**
	 * Maps the native integer version code to a MapCacheVersion constant through parseUGCValue.
	 */
	public MapCacheVersion getVersion() {
		if (getHandle() == 0) {
			String errorMsg = InternalResource.loadString("getVersion()", "Handle_ObjectHasBeenDisposed", "processing_resources");
			throw new IllegalStateException(errorMsg);
		}

		int result = MapCacheFileNative.jni_GetVersion(getHandle());
		MapCacheVersion version = null;

		version = (MapCacheVersion)InternalEnum.parseUGCValue(MapCacheVersion.class, result);
		return version;
	}

	/**
	 * Returns the scale array exactly as the native call produces it.
	 */
	public double[] getScales() {
		if (getHandle() == 0) {
			String errorMsg = InternalResource.loadString("getScales()", "Handle_ObjectHasBeenDisposed", "processing_resources");
			throw new IllegalStateException(errorMsg);
		}

		return MapCacheFileNative.jni_GetScales(getHandle());
	}

	/**
	 * Package-private; unlike the public accessors, it reads the handle without first checking
	 * whether the object has been disposed.
	 */
	String getHashCode() {
		return MapCacheFileNative.jni_GetHashCode(getHandle());
	}

	@Deprecated
	private Map getMap() {
		if (getHandle() == 0) {
			String errorMsg = InternalResource.loadString("getMap()", "Handle_ObjectHasBeenDisposed", "processing_resources");
			throw new IllegalStateException(errorMsg);
		}

		return m_map;
	}

	/**
	 * A null map sends handle 0 to the native side. A map whose own handle is already zero is
	 * rejected. The Java map is kept in m_map in either case so that getCacheName can use its
	 * name.
	 */
	@Deprecated
	private void setMap(Map map) {
		if (getHandle() == 0) {
			String errorMsg = InternalResource.loadString("setMap()", "Handle_ObjectHasBeenDisposed", "processing_resources");
			throw new IllegalStateException(errorMsg);
		}

		if (map == null) {
			MapCacheFileNative.jni_SetMap(getHandle(), 0l);
		} else {
			if (InternalHandle.getHandle(map) == 0) {
				String errorMsg = InternalResource.loadString("setMap()", "Global_ArgumentNull", "processing_resources");
				throw new IllegalStateException(errorMsg);
			}

			MapCacheFileNative.jni_SetMap(getHandle(), InternalHandle.getHandle(map));
		}

		m_map = map;
	}

	/**
	 * Delegates with an empty password, so both open paths share the same checks and projection
	 * reset.
	 */
	public boolean open(String compactFilePath) {
		if (getHandle() == 0) {
			String errorMsg = InternalResource.loadString("open()", "Handle_ObjectHasBeenDisposed", "processing_resources");
			throw new IllegalStateException(errorMsg);
		}

		return open(compactFilePath, "");
	}

	/**
	 * Rejects a null or empty path with IllegalStateException before calling native code.
	 */
	public boolean open(String compactFilePath, String pwd) {
		if (getHandle() == 0) {
			String errorMsg = InternalResource.loadString("open()", "Handle_ObjectHasBeenDisposed", "processing_resources");
			throw new IllegalStateException(errorMsg);
		}

		if (compactFilePath == null) {
			String errorMsg = InternalResource.loadString("open()", "Global_ArgumentObjectHasBeenDisposed", "processing_resources");
			throw new IllegalStateException(errorMsg);
		}

		if (compactFilePath.length() == 0) {
			String errorMsg = InternalResource.loadString("open()", "Global_ArgumentNull", "processing_resources");
			throw new IllegalStateException(errorMsg);
		}

		boolean result = MapCacheFileNative.jni_Open(getHandle(), compactFilePath, pwd);

		// A successful open may load a cache with a different projection, so the cached wrapper is
		// released and getPrjCoordSys rebuilds it. A failed open keeps the old wrapper.
		if (result && m_prjCoordSys != null) {
			InternalPrjCoordSys.clearHandle(m_prjCoordSys);
			m_prjCoordSys = null;
		}

		return result;
	}

	/**
	 * Bounds are passed as left, top, right and bottom together with the scale, so bounds must be
	 * non-null.
	 */
	public boolean checkTileBoundsValid(Rectangle2D bounds, double scale) {
		if (getHandle() == 0) {
			String errorMsg = InternalResource.loadString("checkTileBoundsValid()", "Handle_ObjectHasBeenDisposed", "processing_resources");
			throw new IllegalStateException(errorMsg);
		}

		return MapCacheFileNative.jni_CheckTileBoundsValid(getHandle(), bounds.getLeft(), bounds.getTop(), bounds.getRight(), bounds.getBottom(), scale);
	}

	/**
	 * Uses an empty hash code; the two-argument overload in turn calls this one with an empty
	 * password.
	 */
	public Tile[] getTiles(Rectangle2D bounds, double scale, String pwd) {
		if (getHandle() == 0) {
			String errorMsg = InternalResource.loadString("getTiles()", "Handle_ObjectHasBeenDisposed", "processing_resources");
			throw new IllegalStateException(errorMsg);
		}

		return getTiles(bounds, scale, pwd, "");
	}

	public Tile[] getTiles(Rectangle2D bounds, double scale, String pwd , String hashCode){
		if (getHandle() == 0) {
			String errorMsg = InternalResource.loadString("getTiles()", "Handle_ObjectHasBeenDisposed", "processing_resources");
			throw new IllegalStateException(errorMsg);
		}
		Tile[] tileArray = null;
		// The native call returns a collection handle that is wrapped in Tiles, and its entries
		// are then copied one by one into a plain array.
		Tiles tiles = new Tiles(MapCacheFileNative.jni_GetTiles(getHandle(), bounds.getLeft(), bounds.getTop(), bounds.getRight(), bounds.getBottom(), scale, pwd, hashCode));
		// When the count is zero the result is an empty array, not null.
		tileArray = new Tile[tiles.getCount()];
		for (int i = 0; i < tiles.getCount(); i++) {
			tileArray[i] = tiles.get(i);
		}
		return tileArray;
	}

	public Tile[] getTiles(Rectangle2D bounds, double scale) {
		if (getHandle() == 0) {
			String errorMsg = InternalResource.loadString("getTiles()", "Handle_ObjectHasBeenDisposed", "processing_resources");
			throw new IllegalStateException(errorMsg);
		}

		return getTiles(bounds, scale, "");
	}

	/**
	 * Sends every scale in the array to the native clear call in a single request, together with
	 * the rectangle's four edges.
	 */
	public boolean clear(Rectangle2D bounds, double[] scales) {
		if (getHandle() == 0) {
			String errorMsg = InternalResource.loadString("clear()", "Handle_ObjectHasBeenDisposed", "processing_resources");
			throw new IllegalStateException(errorMsg);
		}

		return MapCacheFileNative.jni_Clear(getHandle(), bounds.getLeft(), bounds.getTop(), bounds.getRight(), bounds.getBottom(), scales);
	}

	/**
	 * Returns the native success flag without changing any Java-side state.
	 */
	public boolean saveAsSCI3D() {
		if (getHandle() == 0) {
			String errorMsg = InternalResource.loadString("saveAsSCI3D()", "Handle_ObjectHasBeenDisposed", "processing_resources");
			throw new IllegalStateException(errorMsg);
		}

		return MapCacheFileNative.jni_SaveAsSCI3D(getHandle());
	}

	@Deprecated
	private CacheImageType getImageType() {
		if (getHandle() == 0) {
			String errorMsg = InternalResource.loadString("getImageType()", "Handle_ObjectHasBeenDisposed", "processing_resources");
			throw new IllegalStateException(errorMsg);
		}

		// The native code is converted to a CacheImageType by the same parseUGCValue path that the
		// other enum getters use.
		int imageType = MapCacheFileNative.jni_GetImageType(getHandle());
		CacheImageType result = null;

		result = (CacheImageType)InternalEnum.parseUGCValue(CacheImageType.class, imageType);
		return result;
	}

	@Deprecated
	public CacheImageSize getImageSize() {
		if (getHandle() == 0) {
			String errorMsg = InternalResource.loadString("getImageSize()", "Handle_ObjectHasBeenDisposed", "processing_resources");
			throw new IllegalStateException(errorMsg);
		}

		int imageSize = MapCacheFileNative.jni_GetImageSize(getHandle());
		CacheImageSize result = null;

		// Codes 0 to 5 map to SIZE64 through SIZE2048 in order; for example, code 3 gives SIZE512.
		// Any other code, such as 7 or -1, falls to SIZE256.
		switch (imageSize) {
		case 0:
			result = CacheImageSize.SIZE64;
			break;
		case 1:
			result = CacheImageSize.SIZE128;
			break;
		case 2:
			result = CacheImageSize.SIZE256;
			break;
		case 3:
			result = CacheImageSize.SIZE512;
			break;
		case 4:
			result = CacheImageSize.SIZE1024;
			break;
		case 5:
			result = CacheImageSize.SIZE2048;
			break;
		default:
			result = CacheImageSize.SIZE256;
			break;
		}

		return result;
	}
	
	/**
	 * Passes the path and password straight to the native merge and returns its success flag.
	 */
	public boolean merge(String compactFilePath,String pwd){
		if(getHandle()==0){
			String errorMsg = InternalResource.loadString("merge()","Handle_ObjectHasBeenDisposed","processing_resources");
			throw new IllegalStateException(errorMsg);
		}
		return MapCacheFileNative.jni_Merge(getHandle(),compactFilePath,pwd);
	}
	
	/**
	 * Has no handle check of its own, but the overload it calls with an empty password performs
	 * one.
	 */
	public boolean merge(String compactFilePath){
		return merge(compactFilePath,"");
	}

	public GeoRegion getValidRegion(Rectangle2D bounds, double scale) {
		if (getHandle() == 0) {
			String errorMsg = InternalResource.loadString("getValidRegion()", "Handle_ObjectHasBeenDisposed", "processing_resources");
			throw new IllegalStateException(errorMsg);
		}

		GeoRegion result = null;
		// A zero handle from native code means there is no region, and the method then returns
		// null.
		long regionHandle = MapCacheFileNative.jni_GetValidRegion(getHandle(), bounds.getLeft(), bounds.getTop(), bounds.getRight(), bounds.getBottom(), scale);

		if (regionHandle != 0) {
			result = (GeoRegion)InternalGeometry.createInstance(regionHandle);
			// The new GeoRegion is marked disposable, so the caller may dispose it.
			InternalHandleDisposable.setIsDisposable(result, true);
		}

		return result;
	}

	public boolean convert(StorageType type, String tileFilePath, String pwd) {
		if (getHandle() == 0) {
			String errorMsg = InternalResource.loadString("convert()", "Handle_ObjectHasBeenDisposed", "processing_resources");
			throw new IllegalStateException(errorMsg);
		}

		// The storage type is sent as type.value(), whereas extract converts its StorageType with
		// InternalEnum.getUGCValue.
		return MapCacheFileNative.jni_Convert(getHandle(), type.value(), tileFilePath, pwd);
	}
	
	/**
	 * Package-private, with no handle check, and converts one compact file from the source path to
	 * the save path.
	 */
	boolean convertSingleCompactFile(String fromFilePath,String saveFilePath) {
		return MapCacheFileNative.jni_ConvertSingleCompactFile(getHandle(), fromFilePath, saveFilePath);
	}

	public boolean hitTest(Point2D point, double scale) {
		if (getHandle() == 0) {
			String errorMsg = InternalResource.loadString("hitTest()", "Handle_ObjectHasBeenDisposed", "processing_resources");
			throw new IllegalStateException(errorMsg);
		}

		// Sends the point's x and y with the scale and returns the native flag.
		return MapCacheFileNative.jni_HitTest(getHandle(), point.getX(), point.getY(), scale);
	}

	public String getCacheName() {
		if (getHandle() == 0) {
			String errorMsg = InternalResource.loadString("getCacheName()", "Handle_ObjectHasBeenDisposed", "processing_resources");
			throw new IllegalStateException(errorMsg);
		}

		String result = MapCacheFileNative.jni_GetCacheName(getHandle());

		// Uses the map's name only when the native name is null or empty and a map has been set;
		// otherwise it may return null or an empty string.
		if ((result == null || result.length() == 0) && m_map != null) {
			result = m_map.getName();
		}

		return result;
	}

	public PrjCoordSys getPrjCoordSys() {
		if (getHandle() == 0) {
			String errorMsg = InternalResource.loadString("getPrjCoordSys()", "Handle_ObjectHasBeenDisposed", "processing_resources");
			throw new IllegalStateException(errorMsg);
		}

		// On a zero native handle the field stays null, so the method returns null and the next
		// call asks the native side again.
		if (m_prjCoordSys == null) {
			long prjCoordSysHandle = MapCacheFileNative.jni_GetPrjCoordSys(getHandle());

			if (prjCoordSysHandle != 0) {
				// The wrapper is cached here, which is why open and clearHandle have to clear it.
				m_prjCoordSys = InternalPrjCoordSys.createInstance(prjCoordSysHandle, false);
			}
		}

		return m_prjCoordSys;
	}

	public Rectangle2D getBounds() {
		if (getHandle() == 0) {
			String errorMsg = InternalResource.loadString("getBounds()", "Handle_ObjectHasBeenDisposed", "processing_resources");
			throw new IllegalStateException(errorMsg);
		}

		// The native call fills the four-element array, and its values go to the Rectangle2D
		// constructor in array order.
		double[] values = new double[4];
		MapCacheFileNative.jni_GetBounds(getHandle(), values);
		return new Rectangle2D(values[0], values[1], values[2], values[3]);
	}

	public Rectangle2D getIndexBounds() {
		if (getHandle() == 0) {
			String errorMsg = InternalResource.loadString("getIndexBounds()", "Handle_ObjectHasBeenDisposed", "processing_resources");
			throw new IllegalStateException(errorMsg);
		}

		double[] values = new double[4];
		// Uses the same fill-then-construct pattern as getBounds, but with the index bounds call.
		MapCacheFileNative.jni_GetIndexBounds(getHandle(), values);
		return new Rectangle2D(values[0], values[1], values[2], values[3]);
	}

	public GeoRegion getClipRegion() {
		if (getHandle() == 0) {
			String errorMsg = InternalResource.loadString("getClipRegion()", "Handle_ObjectHasBeenDisposed", "processing_resources");
			throw new IllegalStateException(errorMsg);
		}

		GeoRegion result = null;
		// Returns null when there is no clip region. A nonzero handle is wrapped and marked
		// disposable, as in getValidRegion.
		long regionHandle = MapCacheFileNative.jni_GetClipRegion(getHandle());

		if (regionHandle != 0) {
			result = (GeoRegion)InternalGeometry.createInstance(regionHandle);
			InternalHandleDisposable.setIsDisposable(result, true);
		}

		return result;
	}

	public TileFormat getTileFormat() {
		if (getHandle() == 0) {
			String errorMsg = InternalResource.loadString("getTileFormat()", "Handle_ObjectHasBeenDisposed", "processing_resources");
			throw new IllegalStateException(errorMsg);
		}

		// Maps the native tile format code through parseUGCValue.
		int tileFormat = MapCacheFileNative.jni_GetTileFormat(getHandle());
		TileFormat result = null;

		result = (TileFormat)InternalEnum.parseUGCValue(TileFormat.class, tileFormat);
		return result;
	}

	public TileSize getTileSize() {
		if (getHandle() == 0) {
			String errorMsg = InternalResource.loadString("getTileSize()", "Handle_ObjectHasBeenDisposed", "processing_resources");
			throw new IllegalStateException(errorMsg);
		}

		int size = MapCacheFileNative.jni_GetTileSize(getHandle());
		TileSize result = null;

		// Codes 0 to 4 map to SIZE64 through SIZE1024; for example, code 4 gives SIZE1024. Every
		// other code, including 5, gives SIZE256, which differs from getImageSize.
		switch (size) {
		case 0:
			result = TileSize.SIZE64;
			break;
		case 1:
			result = TileSize.SIZE128;
			break;
		case 2:
			result = TileSize.SIZE256;
			break;
		case 3:
			result = TileSize.SIZE512;
			break;
		case 4:
			result = TileSize.SIZE1024;
			break;
		default:
			result = TileSize.SIZE256;
			break;
		}

		return result;
	}

	public MapTilingMode getTilingMode() {
		if (getHandle() == 0) {
			String errorMsg = InternalResource.loadString("getTilingMode()", "Handle_ObjectHasBeenDisposed", "processing_resources");
			throw new IllegalStateException(errorMsg);
		}

		// Maps the native tiling mode code through parseUGCValue.
		int mode = MapCacheFileNative.jni_GetTilingMode(getHandle());
		MapTilingMode result  = null;

		result = (MapTilingMode)InternalEnum.parseUGCValue(MapTilingMode.class, mode);
		return result;
	}

	public StorageType getStorageType() {
		if (getHandle() == 0) {
			String errorMsg = InternalResource.loadString("getStorageType()", "Handle_ObjectHasBeenDisposed", "processing_resources");
			throw new IllegalStateException(errorMsg);
		}

		// Maps the native storage code through parseUGCValue.
		int type = MapCacheFileNative.jni_GetStorageType(getHandle());
		StorageType result = null;

		result = (StorageType)InternalEnum.parseUGCValue(StorageType.class, type);
		return result;
	}

	public boolean isTransparent() {
		if (getHandle() == 0) {
			String errorMsg = InternalResource.loadString("isTransparent()", "Handle_ObjectHasBeenDisposed", "processing_resources");
			throw new IllegalStateException(errorMsg);
		}

		// Returns the native transparency flag.
		return MapCacheFileNative.jni_IsTransparent(getHandle());
	}

	public boolean isFillMargin() {
		if (getHandle() == 0) {
			String errorMsg = InternalResource.loadString("isFillMargin()", "Handle_ObjectHasBeenDisposed", "processing_resources");
			throw new IllegalStateException(errorMsg);
		}

		// Returns the native fill-margin flag.
		return MapCacheFileNative.jni_IsFillMargin(getHandle());
	}

	public double getDPI(){
		if (getHandle() == 0) {
			String errorMsg = InternalResource.loadString("getDPI()", "Handle_ObjectHasBeenDisposed", "processing_resources");
			throw new IllegalStateException(errorMsg);
		}
		// Returns the native DPI value unchanged.
		return MapCacheFileNative.jni_GetDPI(getHandle());
	}

	public HashMap<Double, String> getOutputScaleCaptions() {
		if (getHandle() == 0) {
			String errorMsg = InternalResource.loadString("getOutputScaleCaptions()", "Handle_ObjectHasBeenDisposed", "processing_resources");
			throw new IllegalStateException(errorMsg);
		}

		// The count is read first so that both arrays can be sized before the native call fills
		// them in parallel.
		int scaleCount = MapCacheFileNative.jni_GetOutputScalesCount(getHandle());
		double[] scales = new double[scaleCount];
		String[] scaleCaptions = new String[scaleCount]; 
		HashMap<Double, String> scaleHashMap = new HashMap<Double, String>();
		MapCacheFileNative.jni_GetOutputScaleCaptions(getHandle(),scales,scaleCaptions);
		// Pairs each scale with the caption at the same index. A repeated scale keeps the caption
		// that comes later, and a count of zero yields an empty map.
		for (int i = 0; i < scaleCount ; i++) {
			scaleHashMap.put(scales[i],scaleCaptions[i]);
		}
		return scaleHashMap;
	}

	@Deprecated
	private  double[] getOutputScales(){
		if (getHandle() == 0) {
			String errorMsg = InternalResource.loadString("getOutputScales()", "Handle_ObjectHasBeenDisposed", "processing_resources");
			throw new IllegalStateException(errorMsg);
		}
		return null;
	}

	/**
	 * Package-private pass-through of the native compression value.
	 */
	int getImageCompress(){
		if (getHandle() == 0) {
			String errorMsg = InternalResource.loadString("getImageCompress()", "Handle_ObjectHasBeenDisposed", "processing_resources");
			throw new IllegalStateException(errorMsg);
		}
		return MapCacheFileNative.jni_GetImageCompress(getHandle());
	}


	public Color getDefaultColor(){
		if (getHandle() == 0) {
			String errorMsg = InternalResource.loadString("getDefaultColor()", "Handle_ObjectHasBeenDisposed", "processing_resources");
			throw new IllegalStateException(errorMsg);
		}

		int color = MapCacheFileNative.jni_GetDefaultColor(getHandle());
		// The true flag makes Color read bits 24 to 31 as alpha, so the native integer is taken as
		// ARGB; for example, 0x80FF0000 gives red with alpha 128.
		return new Color(color, true);
	}

	@Override
	protected void clearHandle() {
		if (m_prjCoordSys != null) {
			InternalPrjCoordSys.clearHandle(m_prjCoordSys);
			m_prjCoordSys = null;
			}
		setHandle(0);
	}

	public boolean reload() {
		if (getHandle() == 0) {
			String errorMsg = InternalResource.loadString("reload()", "Handle_ObjectHasBeenDisposed", "processing_resources");
			throw new IllegalStateException(errorMsg);
		}
		return MapCacheFileNative.jni_Reload(getHandle());
	}

	public boolean clear(double scale,Rectangle2D bounds){
		if (getHandle() == 0) {
			String errorMsg = InternalResource.loadString("clear()", "Handle_ObjectHasBeenDisposed", "processing_resources");
			throw new IllegalStateException(errorMsg);
		}
		// Wraps the single scale in a one-element array so that it can reuse the same native clear
		// call as the array overload.
		double[] scales = new double[1];
		scales[0] = scale;
		return MapCacheFileNative.jni_Clear(getHandle(),bounds.getLeft(),bounds.getTop(),bounds.getRight(),bounds.getBottom(),scales);
	}

	public boolean extract(double[] scales, GeoRegion geoRegion,StorageType sType, String newCompactFilePath){
		if(getHandle() == 0){
			String errorMsg = InternalResource.loadString("extract()", "Handle_ObjectHasBeenDisposed", "processing_resources");
			throw new IllegalStateException(errorMsg);
		}
		// The storage type becomes its native integer code through getUGCValue before the call.
		int temp = InternalEnum.getUGCValue(sType);
		boolean result = MapCacheFileNative.jni_Extract(getHandle(),scales,InternalHandle.getHandle(geoRegion),temp,newCompactFilePath);
		// Referencing geoRegion after the native call keeps the Java object reachable while its
		// raw handle is in use.
		InternalHandleDisposable.makeSureNativeObjectLive(geoRegion);
		return result;
	}


	public boolean extract(GeoRegion geoRegion, String newCompactFilePath) {
		if(getHandle() == 0){
			String errorMsg = InternalResource.loadString("extract()", "Handle_ObjectHasBeenDisposed", "processing_resources");
			throw new IllegalStateException(errorMsg);
		}
		// Extracts by region alone into the new file; geoRegion is kept reachable afterwards in
		// the same way as the other overload.
		boolean result = MapCacheFileNative.jni_Extract(getHandle(),InternalHandle.getHandle(geoRegion),newCompactFilePath);
		InternalHandleDisposable.makeSureNativeObjectLive(geoRegion);
		return result;
	}

	public boolean clear(double[] scales, GeoRegion geoRegion){
		if(getHandle() == 0){
			String errorMsg = InternalResource.loadString("clear()", "Handle_ObjectHasBeenDisposed", "processing_resources");
			throw new IllegalStateException(errorMsg);
		}
		// Clears the given scales inside the region, then keeps geoRegion reachable until the
		// native call has returned.
		boolean result = MapCacheFileNative.jni_Clear(getHandle(), scales, InternalHandle.getHandle(geoRegion));
		InternalHandleDisposable.makeSureNativeObjectLive(geoRegion);
		return result;
	}

	public boolean clear(GeoRegion geoRegion){
		if(getHandle() == 0){
			String errorMsg = InternalResource.loadString("clear()", "Handle_ObjectHasBeenDisposed", "processing_resources");
			throw new IllegalStateException(errorMsg);
		}
		// Clears by region only, then keeps geoRegion reachable until the native call has
		// returned.
		boolean result = MapCacheFileNative.jni_Clear(getHandle(), InternalHandle.getHandle(geoRegion));
		InternalHandleDisposable.makeSureNativeObjectLive(geoRegion);
		return result;
	}
}
