/*
 * Wraps a native 3D feature behind a handle and passes each property read and write to
 * Feature3DNative. Every public accessor first requires a nonzero handle and, when the feature has
 * a Feature3Ds parent, that the parent's list still holds this instance; otherwise it throws
 * IllegalStateException. The geometry is fetched lazily from the native side and cached in
 * m_geometry3D; a successful KML load or clearHandle drops that cache so the next getGeometry
 * reads native again. Camera values cross the boundary in radians and as a distance, and are
 * converted to degrees and an altitude on the Java side.
 */
package com.torrerio.realspace;

import com.torrerio.data.AltitudeMode;
import com.torrerio.data.GeoPlacemark;
import com.torrerio.data.Geometry3D;
import com.torrerio.data.GeometryType;

import java.io.File;

/**
 * <p>
 * 3维对象类,该类代表场景中的一个实例对象，也叫3维对象，其对应的类型是 Feature3D。
 * 包含某个几何对象，几何对象的类型为 Geometry3D；同时还拥有该对象的名称，
 * 描述，ID 号等。Feature3D是Feature3Ds 的子对象。
 */
public class Feature3D extends InternalHandleDisposable {
	/**
	 * Owning collection, or null for a standalone feature; each accessor's ownership check tests
	 * membership in its list, and clearHandle sets it back to null.
	 */
	private Feature3Ds m_parent;
	/**
	 * Cached wrapper for the native geometry, null until getGeometry finds a nonzero native
	 * handle; getGeometry and setGeometry flag the wrappers they make as not disposable.
	 */
	private Geometry3D m_geometry3D;
	/**
	 * Degrees-to-radians factor, used when sending camera angles to native code; for example 90 *
	 * DTOR gives π/2.
	 */
	private static final double DTOR = Math.PI / 180.0;
	/**
	 * Radians-to-degrees factor, used when reading camera angles back; for example π * RTOD gives
	 * 180.
	 */
	private static final double RTOD = 180.0 / Math.PI;

	/**
	 * <p>
	 * 构造空的 3维对象 的实例，名称为 "UntitledFeature3D"。
	 * </p>
	 */
	public Feature3D() {
		// Passes true, as the copy constructor also does, where the parent constructor passes
		// false. setName must come after setHandle because it rejects a zero handle; m_parent is
		// still null, so the ownership check is skipped.
		setHandle(Feature3DNative.jni_New(), true);
		setName("UntitledFeature3D");
	}

	/**
	 * 使用指定的 3维对象，构造一个新的 3维对象。
	 * 
	 * @param feature3D
	 *            一个3维对象
	 */
	public Feature3D(Feature3D feature3D) {
		if (feature3D == null) {
			String info = InternalResource.loadString("feature3D", "Global_ArgumentNull", "realspace_resources");
			throw new NullPointerException(info);
		}

		long handle = feature3D.getHandle();
		if (handle == 0) {
			String info = InternalResource.loadString("feature3D", "Handle_ObjectHasBeenDisposed", "realspace_resources");
			throw new IllegalArgumentException(info);
		}

		// The copy is a separate native clone owned by this instance. The later call keeps the
		// source feature referenced until the native clone has returned.
		setHandle(Feature3DNative.jni_Clone(handle), true);
		InternalHandleDisposable.makeSureNativeObjectLive(feature3D);
	}

	/**
	 * Package-level constructor for features handed out by a Feature3Ds; it passes false where the
	 * public constructors pass true, and it records the parent that the ownership checks consult.
	 */
	Feature3D(long handle, Feature3Ds parent) {
		setHandle(handle, false);
		m_parent = parent;
	}

	/**
	 * 返回系统为该对象分配的ID（标识值）。
	 * 
	 * @return int 返回系统为该对象分配的ID。
	 */
	public int getID() {
		if (getHandle() == 0) {
			String info = InternalResource.loadString("getID()", "Handle_ObjectHasBeenDisposed", "realspace_resources");
			throw new IllegalStateException(info);
		}

		// indexOf returns -1 once the parent's list no longer holds this instance, and the feature
		// is then treated as unusable. The check scans the list on every call, so its cost grows
		// with the size of the collection.
		if (m_parent != null && m_parent.getFeature3DList().indexOf(this) == -1) {
			String info = InternalResource.loadString("getID()", "Global_OwnerHasBeenDisposed", "realspace_resources");
			throw new IllegalStateException(info);
		}

		return Feature3DNative.jni_GetID(getHandle());
	}

	/**
	 * 返回该对象的名称。
	 * 
	 * @return String 返回该对象的名称。
	 */
	public String getName() {
		if (getHandle() == 0) {
			String info = InternalResource.loadString("getName()", "Handle_ObjectHasBeenDisposed", "realspace_resources");
			throw new IllegalStateException(info);
		}

		if (m_parent != null && m_parent.getFeature3DList().indexOf(this) == -1) {
			String info = InternalResource.loadString("getName()", "Global_OwnerHasBeenDisposed", "realspace_resources");
			throw new IllegalStateException(info);
		}

		return Feature3DNative.jni_GetName(getHandle());
	}

	/**
	 * 设置该对象的名称。若几何对象为 GeoPlacemark，其名称也一并设置。
	 * 
	 * @param value
	 *            该对象的名称
	 */
	public void setName(String value) {
		if (getHandle() == 0) {
			String info = InternalResource.loadString("setName(String value)", "Handle_ObjectHasBeenDisposed", "realspace_resources");
			throw new IllegalStateException(info);
		}

		if (m_parent != null && m_parent.getFeature3DList().indexOf(this) == -1) {
			String info = InternalResource.loadString("setName(String value)", "Global_OwnerHasBeenDisposed", "realspace_resources");
			throw new IllegalStateException(info);
		}

		Feature3DNative.jni_SetName(getHandle(), value);

		// Keeps a placemark geometry's own name in step with the feature name. getGeometry caches
		// its wrapper, so the repeated calls return the same object after the first.
		if (this.getGeometry() != null
				&& this.getGeometry().getType().equals(GeometryType.GEOPLACEMARK)) {
			((GeoPlacemark) (Object) this.getGeometry()).setName(value);
		}
	}

	/**
	 * 返回该对象的描述信息。
	 * 
	 * @return String 返回该对象的描述信息。
	 */
	public String getDescription() {
		if (getHandle() == 0) {
			String info = InternalResource.loadString("getDescription()", "Handle_ObjectHasBeenDisposed", "realspace_resources");
			throw new IllegalStateException(info);
		}

		if (m_parent != null && m_parent.getFeature3DList().indexOf(this) == -1) {
			String info = InternalResource.loadString("getDescription()", "Global_OwnerHasBeenDisposed", "realspace_resources");
			throw new IllegalStateException(info);
		}

		return Feature3DNative.jni_GetDescription(getHandle());
	}

	/**
	 * 设置该对象的描述信息。
	 * 
	 * @param value
	 *            该对象的描述信息。
	 */
	public void setDescription(String value) {
		if (getHandle() == 0) {
			String info = InternalResource.loadString("setDescription(String value)", "Handle_ObjectHasBeenDisposed", "realspace_resources");
			throw new IllegalStateException(info);
		}

		if (m_parent != null && m_parent.getFeature3DList().indexOf(this) == -1) {
			String info = InternalResource.loadString("setDescription(String value)", "Global_OwnerHasBeenDisposed", "realspace_resources");
			throw new IllegalStateException(info);
		}

		Feature3DNative.jni_SetDescription(getHandle(), value);
	}

	/**
	 * <p>
	 * 返回该对象的几何对象。
	 * </p>
	 * 
	 * @return Geometry3D 返回该对象的几何对象。
	 */
	public Geometry3D getGeometry() {
		if (getHandle() == 0) {
			String info = InternalResource.loadString("getGeometry()", "Handle_ObjectHasBeenDisposed", "realspace_resources");
			throw new IllegalStateException(info);
		}

		if (m_parent != null && m_parent.getFeature3DList().indexOf(this) == -1) {
			String info = InternalResource.loadString("getGeometry()", "Global_OwnerHasBeenDisposed", "realspace_resources");
			throw new IllegalStateException(info);
		}

		// A zero native handle leaves the cache null and getGeometry returns null; the native side
		// is then asked again on the next call.
		if (m_geometry3D == null) {
			long tmpHandle = Feature3DNative.jni_GetGeometry3D(getHandle());
			if (tmpHandle != 0) {
				m_geometry3D = (Geometry3D) InternalGeometry.createInstance(tmpHandle);
				InternalHandleDisposable.setIsDisposable(m_geometry3D, false);
			}
		}

		return m_geometry3D;
	}

	/**
	 * 设置该对象的几何对象。
	 * 
	 * @param geometry3D
	 *            该对象的几何对象。
	 * 
	 */
	public void setGeometry(Geometry3D geometry3D) {
		if (getHandle() == 0) {
			String info = InternalResource.loadString("setGeometry(Geometry3D geometry3D)", "Handle_ObjectHasBeenDisposed", "realspace_resources");
			throw new IllegalStateException(info);
		}

		if (m_parent != null && m_parent.getFeature3DList().indexOf(this) == -1) {
			String info = InternalResource.loadString("setGeometry(Geometry3D geometry3D)", "Global_OwnerHasBeenDisposed", "realspace_resources");
			throw new IllegalStateException(info);
		}

		if (geometry3D == null) {
			String info = InternalResource.loadString("geometry", "Global_ArgumentNull", "realspace_resources");
			throw new NullPointerException(info);
		}

		long handle = InternalHandle.getHandle(geometry3D);
		if (handle == 0) {
			String info = InternalResource.loadString("geometry3D", "Handle_ObjectHasBeenDisposed", "realspace_resources");
			throw new IllegalArgumentException(info);
		}

		// Native code receives the handle of a clone, not of the caller's object, so the caller
		// keeps an independent geometry. The clone is flagged as not disposable.
		Geometry3D tmpGeometry = (Geometry3D) geometry3D.clone();
		handle = InternalHandle.getHandle(tmpGeometry);
		InternalHandleDisposable.setIsDisposable(tmpGeometry, false);

		// With nothing cached yet, the clone is attached directly; otherwise the cached wrapper's
		// handle is passed along with it.
		if (m_geometry3D == null) {
			Feature3DNative.jni_SetGeometry3D1(getHandle(), handle);
		} else {
			// A replacement must have the same GeometryType as the cached geometry, or
			// IllegalArgumentException is thrown.
			if (geometry3D.getType() != m_geometry3D.getType()) {
				String info = InternalResource.loadString("setGeometry()", "Global_ArgumentTypeInvalid", "realspace_resources");
				throw new IllegalArgumentException(info);
			}

			long featureHandle = InternalHandle.getHandle(m_geometry3D);
			Feature3DNative.jni_SetGeometry3D2(getHandle(), handle, featureHandle);
		}

		InternalHandleDisposable.makeSureNativeObjectLive(geometry3D);
	}

	/**
	 * 返回该对象所在的3维对象集对象。
	 * 
	 * @return Feature3Ds 返回该对象所在的3维对象集对象。
	 */
	public Feature3Ds getParent() {
		if (getHandle() == 0) {
			String info = InternalResource.loadString("getParent()", "Handle_ObjectHasBeenDisposed", "realspace_resources");
			throw new IllegalStateException(info);
		}

		if (m_parent != null && m_parent.getFeature3DList().indexOf(this) == -1) {
			String info = InternalResource.loadString("getParent()", "Global_OwnerHasBeenDisposed", "realspace_resources");
			throw new IllegalStateException(info);
		}

		return m_parent;
	}

	/**
	 * 返回对该对象是否可见。
	 * 
	 * @return boolean 返回对该对象是否可见
	 */
	public boolean isVisible() {
		if (getHandle() == 0) {
			String info = InternalResource.loadString("isVisible()", "Handle_ObjectHasBeenDisposed", "realspace_resources");
			throw new IllegalStateException(info);
		}

		if (m_parent != null && m_parent.getFeature3DList().indexOf(this) == -1) {
			String info = InternalResource.loadString("isVisible()", "Global_OwnerHasBeenDisposed", "realspace_resources");
			throw new IllegalStateException(info);
		}

		return Feature3DNative.jni_GetIsVisible(getHandle());
	}

	/**
	 * 设置该对象是否可见。
	 * 
	 * @param value
	 *            该对象是否可见
	 */
	public void setVisible(boolean value) {
		if (getHandle() == 0) {
			String info = InternalResource.loadString("setVisible(boolean value)", "Handle_ObjectHasBeenDisposed", "realspace_resources");
			throw new IllegalStateException(info);
		}

		if (m_parent != null && m_parent.getFeature3DList().indexOf(this) == -1) {
			String info = InternalResource.loadString("setVisible(boolean value)", "Global_OwnerHasBeenDisposed", "realspace_resources");
			throw new IllegalStateException(info);
		}

		Feature3DNative.jni_SetIsVisible(getHandle(), value);
	}

	/**
	 * <p>
	 * 返回该对象的可视距离。
	 * </p>
	 * 
	 * @deprecated 如非必须，请尽量少用或是不用。
	 * @return double 返回可视距离
	 */
	@Deprecated
	public double getVisibleDistance() {
		if (getHandle() == 0) {
			String info = InternalResource.loadString("getVisibleDistance()", "Handle_ObjectHasBeenDisposed", "realspace_resources");
			throw new IllegalStateException(info);
		}

		if (m_parent != null && m_parent.getFeature3DList().indexOf(this) == -1) {
			String info = InternalResource.loadString("getVisibleDistance()", "Global_OwnerHasBeenDisposed", "realspace_resources");
			throw new IllegalStateException(info);
		}

		return Feature3DNative.jni_GetVisibleDistance(getHandle());
	}

	/**
	 * 设置该对象的可视距离。
	 * 
	 * @deprecated 如非必须，请尽量少用或是不用。
	 * @param value
	 *            可视距离
	 */
	@Deprecated
	public void setVisibleDistance(double value) {
		if (getHandle() == 0) {
			String info = InternalResource.loadString("setVisibleDistance(double value)", "Handle_ObjectHasBeenDisposed", "realspace_resources");
			throw new IllegalStateException(info);
		}

		if (m_parent != null && m_parent.getFeature3DList().indexOf(this) == -1) {
			String info = InternalResource.loadString("setVisibleDistance(double value)", "Global_OwnerHasBeenDisposed", "realspace_resources");
			throw new IllegalStateException(info);
		}

		Feature3DNative.jni_SetVisibleDistance(getHandle(), value);
	}

	/**
	 * 获取3维对象视口相机。
	 * 
	 * @return Camera 3维对象视口相机。
	 */
	public Camera getCamera() {
		if (getHandle() == 0) {
			String info = InternalResource.loadString("getCamera()", "Handle_ObjectHasBeenDisposed", "realspace_resources");
			throw new IllegalStateException(info);
		}

		if (m_parent != null && m_parent.getFeature3DList().indexOf(this) == -1) {
			String info = InternalResource.loadString("getCamera()", "Global_OwnerHasBeenDisposed", "realspace_resources");
			throw new IllegalStateException(info);
		}

		// The native call fills six slots: [0] longitude and [1] latitude in radians, [2] a
		// distance, [3] the altitude mode code, [4] heading and [5] tilt in radians. The altitude
		// is derived from that distance and the tilt in degrees. A zero returned handle gives
		// null; for example value[0] = π/2 becomes longitude 90.
		double[] value = new double[6];

		long handle = Feature3DNative.jni_GetCamera(getHandle(), value);
		Camera camera = null;
		if (handle != 0) {
			camera = new Camera(value[0] * RTOD, value[1] * RTOD, Camera.computeAltitude(value[2], value[5] * RTOD), (AltitudeMode) InternalEnum.parse(AltitudeMode.class, (int) value[3]), value[4] * RTOD, value[5] * RTOD);
		}
		return camera;
	}

	/**
	 * 设置3维对象视口相机参数，可用来更改3维对象聚焦时的视角。
	 * 
	 * @param value
	 *            3维对象视口相机。
	 */
	public void setCamera(Camera value) {
		if (getHandle() == 0) {
			String info = InternalResource.loadString("setCamera(Camera value)", "Handle_ObjectHasBeenDisposed", "realspace_resources");
			throw new IllegalStateException(info);
		}

		if (m_parent != null && m_parent.getFeature3DList().indexOf(this) == -1) {
			String info = InternalResource.loadString("setCamera(Camera value)", "Global_OwnerHasBeenDisposed", "realspace_resources");
			throw new IllegalStateException(info);
		}

		if (value == null) {
			// A null camera is sent as handle 0 instead of as values.
			Feature3DNative.jni_SetCamera(getHandle(), 0);
		} else {
			// The reverse of getCamera: angles go to radians (longitude 90 becomes π/2), and the
			// altitude is turned back into a distance using the tilt in degrees.
			Feature3DNative.jni_SetCameraValue(getHandle(), DTOR * value.getLongitude(), DTOR * value.getLatitude(), Camera.computeDistance(value.getAltitude(), value.getTilt()), InternalEnum.getUGCValue(value.getAltitudeMode()), DTOR * value.getHeading(), DTOR * value.getTilt());
		}
	}

	/**
	 * 获取当前对象的KML字符串。
	 * 
	 * @return 对象的KML字符串。
	 */
	public String toKML() {
		if (getHandle() == 0) {
			String info = InternalResource.loadString("toKML()", "Handle_ObjectHasBeenDisposed", "realspace_resources");
			throw new IllegalStateException(info);
		}

		if (m_parent != null && m_parent.getFeature3DList().indexOf(this) == -1) {
			String info = InternalResource.loadString("toKML()", "Global_OwnerHasBeenDisposed", "realspace_resources");
			throw new IllegalStateException(info);
		}

		return Feature3DNative.jni_ToKML(getHandle());
	}

	/**
	 * 将字符串解析成3维对象，解析成功后，之前缓存的几何对象会被释放，
	 * 再次获取时返回通过KML解析出的几何对象。空字符串不做解析。
	 * 
	 * @param kml
	 *            将字符串解析成3维对象
	 * @return 是否从KML构造成功 true 成功构造，反之则不能。
	 */
	public boolean fromKML(String kml) {
		if (getHandle() == 0) {
			String info = InternalResource.loadString("fromKML(String kml)", "Handle_ObjectHasBeenDisposed", "realspace_resources");
			throw new IllegalStateException(info);
		}

		if (m_parent != null && m_parent.getFeature3DList().indexOf(this) == -1) {
			String info = InternalResource.loadString("fromKML(String kml)", "Global_OwnerHasBeenDisposed", "realspace_resources");
			throw new IllegalStateException(info);
		}

		boolean isSuccess = false;
		// A null, empty or whitespace-only string skips the native call and returns false. The
		// cache is dropped only when parsing succeeds, so a failed parse leaves the old wrapper in
		// place.
		if (kml != null && kml.trim().length() != 0) {
			isSuccess = Feature3DNative.jni_FromKML(getHandle(), kml);
			if (isSuccess && m_geometry3D != null) {
				// Detaches the old wrapper from its handle; the next getGeometry reads the
				// geometry produced by the KML.
				InternalGeometry.clearHandle(m_geometry3D);
				m_geometry3D = null;
			}
		}
		return isSuccess;
	}

	/**
	 * 将该对象保存到相应的路径中，如果传入的参数后缀为.kmz，则生成压缩文件，否则生成普通KML文件
	 * 
	 * @param kmlFile
	 *            保存为KML的路径
	 */
	public void toKMLFile(String kmlFile) {
		if (getHandle() == 0) {
			String info = InternalResource.loadString("fromKML(String kml)", "Handle_ObjectHasBeenDisposed", "realspace_resources");
			throw new IllegalStateException(info);
		}

		if (m_parent != null && m_parent.getFeature3DList().indexOf(this) == -1) {
			String info = InternalResource.loadString("fromKML(String kml)", "Global_OwnerHasBeenDisposed", "realspace_resources");
			throw new IllegalStateException(info);
		}

		String filter = ".kml";
		// The suffix test is case-sensitive. "scene.kmz" is written compressed, "scene" becomes
		// "scene.kml", and "scene.KMZ" becomes "scene.KMZ.kml". A null path throws
		// NullPointerException here.
		if (kmlFile.endsWith(".kmz")) {
			Feature3DNative.jni_ToKMZFile(getHandle(), kmlFile);
		} else {
			if (!kmlFile.endsWith(filter)) {
				kmlFile += filter;
			}
			Feature3DNative.jni_ToKMLFile(getHandle(), kmlFile);
		}
	}

	/**
	 * 将一个KML的文件或kmz压缩文件解析成Feature3D。
	 * 
	 * @param kmlFile
	 *            KML文件的路径
	 * @return boolean 是否从KML构造成功 true 成功构造，反之则不能。
	 */
	public boolean fromKMLFile(String kmlFile) {
		if (getHandle() == 0) {
			String info = InternalResource.loadString("fromKML(String kml)", "Handle_ObjectHasBeenDisposed", "realspace_resources");
			throw new IllegalStateException(info);
		}

		if (m_parent != null && m_parent.getFeature3DList().indexOf(this) == -1) {
			String info = InternalResource.loadString("fromKML(String kml)", "Global_OwnerHasBeenDisposed", "realspace_resources");
			throw new IllegalStateException(info);
		}

		// The file must exist before native parsing is tried; a missing path throws
		// IllegalArgumentException, and a null path throws NullPointerException in the File
		// constructor.
		File file = new File(kmlFile);
		if (!file.exists()) {
			String info = InternalResource.loadString("fromKML()", "Feature3D_SpecifiedNameNotExists", "realspace_resources");
			throw new IllegalArgumentException(info);
		}

		boolean isSuccess = false;

		isSuccess = Feature3DNative.jni_FromKMLFile(getHandle(), kmlFile);

		// As in fromKML, the cached wrapper is released only after a successful load.
		if (isSuccess && m_geometry3D != null) {
			InternalGeometry.clearHandle(m_geometry3D);
			m_geometry3D = null;
		}

		return isSuccess;
	}

	/**
	 * 更新Feature3D对应的高程数据。几何对象为模型或包含模型的 GeoPlacemark 时不更新。
	 */
	public void updateData() {
		if (getHandle() == 0) {
			String info = InternalResource.loadString("updateData()", "Handle_ObjectHasBeenDisposed", "realspace_resources");
			throw new IllegalStateException(info);
		}

		if (m_parent != null && m_parent.getFeature3DList().indexOf(this) == -1) {
			String info = InternalResource.loadString("fromKML(String kml)", "Global_OwnerHasBeenDisposed", "realspace_resources");
			throw new IllegalStateException(info);
		}

		// The native update runs when there is no geometry, when the geometry is a placemark whose
		// inner geometry is not a model, or when it is any type other than placemark and model. A
		// bare model, or a placemark wrapping a model, is left unchanged.
		Geometry3D geometry = getGeometry();
		if (geometry == null) {
			Feature3DNative.jni_UpdateData(getHandle());
		} else if (((geometry.getType() == GeometryType.GEOPLACEMARK) && 
				(((GeoPlacemark) (Object) geometry).getGeometry().getType() != GeometryType.GEOMODEL))
				|| ((geometry.getType() != GeometryType.GEOPLACEMARK) && (geometry.getType() != GeometryType.GEOMODEL))) {
			Feature3DNative.jni_UpdateData(getHandle());
		}
	}

	public void dispose() {
		// Throws UnsupportedOperationException for an instance not flagged as disposable. For one
		// that is, a second call does nothing because clearHandle has already set the handle to 0.
		if (!this.getIsDisposable()) {
			String info = InternalResource.loadString("dispose()", "Handle_UndisposableObject", "realspace_resources");
			throw new UnsupportedOperationException(info);
		}

		if (getHandle() != 0) {
			Feature3DNative.jni_Delete(getHandle());
			clearHandle();
		}
	}

	/**
	 * Asks the native side whether the name may be used. Unlike the public accessors, it checks
	 * only the handle and not membership in the parent.
	 */
	protected boolean isAvailableName(String name) {
		if (getHandle() == 0) {
			String info = InternalResource.loadString("isNameAvailable(String name)", "Handle_ObjectHasBeenDisposed", "realspace_resources");
			throw new IllegalStateException(info);
		}

		return Feature3DNative.jni_IsAvailableName(getHandle(), name);
	}

	@Override
	protected void clearHandle() {
		// Releases the cached geometry wrapper and forgets the parent before zeroing the handle;
		// after this every accessor fails its disposed-handle check.
		if (m_geometry3D != null) {
			InternalGeometry.clearHandle(m_geometry3D);
			m_geometry3D = null;
		}

		if (m_parent != null) {
			m_parent = null;
		}
		this.setHandle(0);
	}
}
