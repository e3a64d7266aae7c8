/*
 * Wraps a native 3D model geometry object behind a long handle and forwards each getter and setter
 * to a static method in GeoModel3DNative. Every accessor first checks that the handle is nonzero,
 * so a call after dispose() throws IllegalStateException. The public constructors create a new
 * native object, or clone one from a GeoModel3D or a Model, and pass true to setHandle. The
 * package constructor and creatInstance wrap an existing handle and pass false. The NodeAnimation
 * wrapper is fetched lazily and kept in a field.
 */
package com.torrerio.data;

import java.io.File;

/**
 * <p>
 * 模型对象，它是由三维模型构成的原子几何对象。
 * </p>
 */
public class GeoModel3D extends Geometry3D {

	/**
	 * Set only inside getNodeAnimation, and only from a nonzero native handle; neither setModel
	 * nor dispose clears it.
	 */
	private NodeAnimation m_nodeAnimation;

	/**
	 * <p>
	 * 构造一个新的空模型对象。
	 * </p>
	 */
	public GeoModel3D() {
		// Passes true as the second setHandle argument, as every public constructor does; the
		// raw-handle constructor passes false, and dispose() throws unless getIsDisposable() is
		// true.
		setHandle(GeoModel3DNative.jni_New(), true);
	}

	/**
	 * <p>
	 * 根据给定的模型对象构造一个新的 GeoModel3D 对象。
	 * </p>
	 * 
	 * @param geoModel
	 *            给定的模型对象。
	 */
	public GeoModel3D(GeoModel3D geoModel) {
		if (geoModel == null) {
			String message = InternalResource.loadString("geoModel", "Global_ArgumentNull", "data_resources");
			throw new NullPointerException(message);
		}
		// A zero handle means the source was already disposed, so it is rejected before any native
		// clone is attempted.
		long handle = InternalHandle.getHandle(geoModel);
		if (0 == handle) {
			String message = InternalResource.loadString("geoModel", "GlobalArgument_ObjectHasBeenDisposed", "data_resources");
			throw new IllegalArgumentException(message);
		}
		setHandle(GeoModel3DNative.jni_Clone(handle), true);
		// Called after jni_Clone, so geoModel is still referenced after the point where its handle
		// was used.
		InternalHandleDisposable.makeSureNativeObjectLive(geoModel);
	}

	/**
	 * Wraps a handle that already exists, passing false, and does no zero check; creatInstance
	 * adds that check.
	 */
	GeoModel3D(long handle) {
		setHandle(handle, false);
	}

	/**
	 * <p>
	 * 根据给定的模型对象构造一个新的 GeoModel3D 对象。
	 * </p>
     * @param geoModel 给定的模型对象。
     * @param skeletonId 给定的骨骼和LOD的索引。
	 */
	public GeoModel3D(GeoModel3D geoModel,SkeletonID skeletonId) {
		if (geoModel == null) {
			String message = InternalResource.loadString("geoModel", "Global_ArgumentNull", "data_resources");
			throw new NullPointerException(message);
		}
		long handle = InternalHandle.getHandle(geoModel);
		if (0 == handle) {
			String message = InternalResource.loadString("geoModel", "GlobalArgument_ObjectHasBeenDisposed", "data_resources");
			throw new IllegalArgumentException(message);
		}
		// The LOD index and skeleton index from skeletonId go to the native clone together with
		// the source handle; skeletonId itself is not checked for null.
		setHandle(GeoModel3DNative.jni_Clone(handle,skeletonId.getLODIndex(),skeletonId.getSkeletonIndex()), true);
		InternalHandleDisposable.makeSureNativeObjectLive(geoModel);
	}

	/**
	 * <p>
	 * 三维模型对象，构成模型对象的三维模型。
	 * </p>
	 * 
	 * @param model
	 *            三维模型对象。
	 */
	public GeoModel3D(Model model) {
		if (model == null) {
			String message = InternalResource.loadString("model", "Global_ArgumentNull", "data_resources");
			throw new NullPointerException(message);
		}
		long handle = InternalHandle.getHandle(model);
		if (0 == handle) {
			String message = InternalResource.loadString("model", "GlobalArgument_ObjectHasBeenDisposed", "data_resources");
			throw new IllegalArgumentException(message);
		}
		// Builds a new native geometry from the Model's handle; model is referenced again below
		// for the same reason as in the copy constructor.
		setHandle(GeoModel3DNative.jni_New(handle), true);
		InternalHandleDisposable.makeSureNativeObjectLive(model);
	}

	/**
	 * <p>
	 * 三维模型对象
     * <p>
     * @param model 三维模型对象。
     * @param skeletonID 三维模型骨骼。
     */
    public GeoModel3D(Model model, SkeletonID skeletonID) {
        if (model == null) {
            String message = InternalResource.loadString("model", "Global_ArgumentNull", "data_resources");
            throw new NullPointerException(message);
        }
        long handle = InternalHandle.getHandle(model);
        if (0 == handle) {
            String message = InternalResource.loadString("model", "GlobalArgument_ObjectHasBeenDisposed", "data_resources");
            throw new IllegalArgumentException(message);
        }
        // Same as the Model constructor, except that the LOD index and skeleton index from
        // skeletonID are also passed to native code.
        setHandle(GeoModel3DNative.jni_New(handle,skeletonID.getLODIndex(),skeletonID.getSkeletonIndex()), true);
        InternalHandleDisposable.makeSureNativeObjectLive(model);
    }
    
	/**
	 * <p>
	 * 返回三维模型对象。
	 * </p>
	 * 
	 * @return Model 三维模型对象。
	 */
	public Model getModel() {
		if (getHandle() == 0) {
			String message = InternalResource.loadString("getModel()", "Handle_ObjectHasBeenDisposed", "data_resources");
			throw new IllegalStateException(message);
		}
		// Each call wraps the returned native handle in a new Model, and that Model is not cached
		// on this object.
		long model = GeoModel3DNative.jni_GetModel(getHandle());
		return new Model(model);
	}

	/**
	 * <p>
	 * 设置三维模型对象。
	 * </p>
	 * 
	 * @param model
	 *            三维模型对象。
	 */
	public void setModel(Model model) {
		if (getHandle() == 0) {
			String message = InternalResource.loadString("setModel()", "Handle_ObjectHasBeenDisposed", "data_resources");
			throw new IllegalStateException(message);
		}
		// The given model must also have a live handle; the two checks throw the same exception
		// type with different argument names.
		if (model.getHandle() == 0) {
			String message = InternalResource.loadString("Model", "Handle_ObjectHasBeenDisposed", "data_resources");
			throw new IllegalStateException(message);
		}
		GeoModel3DNative.jni_SetModel(getHandle(), model.getHandle());
	}

	/**
	 * <p>
	 * 返回模型对象的体积。
	 * </p>
	 * 
	 * @return double 体积值。
	 */
	@Override
	public double getVolume() {
		if (getHandle() == 0) {
			String message = InternalResource.loadString("getVolume()", "Handle_ObjectHasBeenDisposed", "data_resources");
			throw new IllegalStateException(message);
		}
		return GeoModel3DNative.jni_GetVolume(getHandle());
	}

	/**
	 * <p>
	 * 获取或设置三维场景中模型的坐标系是否是地理坐标系。
	 * </p>
	 * 
	 * @return boolean 是否是地理坐标系。 如果是地理坐标系，则值为 true，否则为 false。
	 */
	public boolean isLonLat() {
		if (getHandle() == 0) {
			String message = InternalResource.loadString("isLonLat()", "Handle_ObjectHasBeenDisposed", "data_resources");
			throw new IllegalStateException(message);
		}
		return GeoModel3DNative.jni_IsLonLat(getHandle());
	}

	/**
	 * <p>
	 * 获取或设置三维场景中模型的坐标系是否是地理坐标系。
	 * </p>
	 * 
	 * @param isLonLat
	 *            是否是地理坐标系。 如果是地理坐标系，则值为 true，否则为 false。
	 */
	public void setIsLonLat(boolean isLonLat) {
		if (getHandle() == 0) {
			String message = InternalResource.loadString("setIsLonLat()", "Handle_ObjectHasBeenDisposed", "data_resources");
			throw new IllegalStateException(message);
		}
		GeoModel3DNative.jni_SetIsLonLat(getHandle(), isLonLat);
	}

	/**
	 * <p>
	 * 返回或设置模型文件的完整路径。
	 * </p>
	 * 
	 * @return String 路径。
	 */
	public String getFilePath() {
		if (getHandle() == 0) {
			String message = InternalResource.loadString("getFilePath()", "Handle_ObjectHasBeenDisposed", "data_resources");
			throw new IllegalStateException(message);
		}
		return GeoModel3DNative.jni_GetFilePath(getHandle());
	}

	/**
	 * <p>
	 * 返回或设置模型文件的完整路径。
	 * </p>
	 * 
	 * @param file
	 *            路径
	 */
	public void setFilePath(String file) {
		if (getHandle() == 0) {
			String message = InternalResource.loadString("setFilePath()", "Handle_ObjectHasBeenDisposed", "data_resources");
			throw new IllegalStateException(message);
		}
		if (file == null) {
			String message = InternalResource.loadString("file", "Global_ArgumentNull", "data_resources");
			throw new IllegalArgumentException(message);
		}

		// The path is checked on the Java side before it reaches native code; File.exists() is
		// also true for a directory, so a directory path gets past this check.
		File modelFile = new File(file);
		if (!modelFile.exists()) {
			String message = InternalResource.loadString("file", "GeoModel_TheFileIsNotExist", "data_resources");
			throw new IllegalArgumentException(message);
		}

		GeoModel3DNative.jni_SetFilePath(getHandle(), file);
	}

	/**
	 * <p>
	 * 返回模型对象的面积。
	 * </p>
	 * 
	 * @return double 面积值。
	 */
	public double getArea() {
		if (getHandle() == 0) {
			String message = InternalResource.loadString("getArea()", "Handle_ObjectHasBeenDisposed", "data_resources");
			throw new IllegalStateException(message);
		}
		return GeoModel3DNative.jni_GetArea(getHandle());
	}

	/**
	 * <p>
	 * 返回模型对象的最小高程值。
	 * </p>
	 * 
	 * @return double
	 */
	public double getMinZ() {
		if (getHandle() == 0) {
			String message = InternalResource.loadString("getMinZ()", "Handle_ObjectHasBeenDisposed", "data_resources");
			throw new IllegalStateException(message);
		}
		return GeoModel3DNative.jni_GetMinZ(getHandle());
	}

	/**
	 * <p>
	 * 返回模型对象的最大高程值。
	 * </p>
	 * 
	 * @return double
	 */
	public double getMaxZ() {
		if (getHandle() == 0) {
			String message = InternalResource.loadString("getMaxZ()", "Handle_ObjectHasBeenDisposed", "data_resources");
			throw new IllegalStateException(message);
		}
		return GeoModel3DNative.jni_GetMaxZ(getHandle());
	}
	
	/**
	 * <p>
	 * 返回模型动画信息。
	 * </p>
	 * 
	 * @return NodeAnimation
	 */
	public NodeAnimation getNodeAnimation() {
		if (getHandle() == 0) {
			String message = InternalResource.loadString("GeoModel3D", "Handle_ObjectHasBeenDisposed", "data_resources");
			throw new IllegalStateException(message);
		}
		// Lazy fetch: if the first call gets handle 0, the field stays null and null is returned,
		// and the next call asks native code again; once a wrapper is stored, later calls return
		// that same object.
		if (m_nodeAnimation == null) {
			long handle = GeoModel3DNative.jni_GetNodeAnimation(getHandle());
			if (handle != 0) {
				m_nodeAnimation = new NodeAnimation(handle);
			}
		}
		return m_nodeAnimation;
	}
	
	/**
	 * <p>
	 * 返回模型对象对应的面对象。转换失败时返回空的面对象。
	 * </p>
	 * 
	 * @return GeoRegion 由模型对象转换得到的面对象。
	 */
	public GeoRegion convertToRegion() {
		if (getHandle() == 0) {
			String message = InternalResource.loadString("convertToRegion()", "Handle_ObjectHasBeenDisposed", "data_resources");
			throw new IllegalStateException(message);
		}
		// A handle of 0 means the conversion failed.
		long handle = GeoModel3DNative.jni_ConvertToRegion(getHandle());
		// An empty region is created first and replaced only when the handle is nonzero, so
		// callers get an empty GeoRegion rather than null.
		GeoRegion geoRegion = new GeoRegion();
		if (handle != 0) {
			geoRegion = new GeoRegion(handle);
		}
		return geoRegion;
	}
	/**
	 * <p>
	 * 复制对象创建其副本。
	 * </p>
	 * 
	 * @return 复制当前对象得到的副本。
	 */
	@Override
	public GeoModel3D clone() {
		if (getHandle() == 0) {
			String message = InternalResource.loadString("clone()", "Handle_ObjectHasBeenDisposed", "data_resources");
			throw new IllegalStateException(message);
		}
		// Goes through the copy constructor, so the copy owns a separate native object made by
		// jni_Clone rather than sharing this handle.
		return new GeoModel3D(this);
	}

	@Override
	public void dispose() {
		// Objects whose getIsDisposable() is false throw here instead of deleting native memory;
		// on a disposable object, a second dispose() does nothing because the handle is already
		// zero.
		if (!getIsDisposable()) {
			String message = InternalResource.loadString("dispose()", "Handle_UndisposableObject", "data_resources");
			throw new UnsupportedOperationException(message);
		}
		if (getHandle() != 0) {
			// The native object is deleted before the handle is zeroed; the order matters because
			// clearHandle alone frees nothing.
			GeoModel3DNative.jni_Delete(getHandle());
			clearHandle();
		}
	}

	/**
	 * Factory for raw handles that rejects 0, unlike the constructor it calls; the result does not
	 * own its handle.
	 */
	protected static GeoModel3D creatInstance(long handle) {
		if (handle == 0) {
			String message = InternalResource.loadString("handle", "Global_InvalidConstructorArgument", "data_resources");
			throw new IllegalArgumentException(message);
		}
		return new GeoModel3D(handle);

	}

	@Override
	protected void clearHandle() {
		// Only resets the stored handle to zero, which makes every accessor throw from then on.
		setHandle(0L);
	}

	/**
	 * 设置三维渲染的模型对象基于场景坐标系统所在位置的矩阵信息。
	 * 
	 * @param point
	 *            模型对象基于三维场景坐标系统的位置。
	 * @param matrix
	 *            三维渲染模型对象所在三维场景坐标系统下对应位置的旋转角度。
	 */
	public void setMatrix(Point3D point, Matrix matrix) {
		if (getHandle() == 0) {
			String message = InternalResource.loadString("setMatrix(Point3D point,Matrix matrix)", "Handle_ObjectHasBeenDisposed", "data_resources");
			throw new IllegalStateException(message);
		}
		// A null matrix is reported as IllegalStateException, while a disposed matrix gives
		// IllegalArgumentException.
		if (matrix == null) {
			String message = InternalResource.loadString("matrix", "Global_ArgumentNull", "data_resources");
			throw new IllegalStateException(message);
		}
		long matrixHandle = InternalHandle.getHandle(matrix);
		if (0 == matrixHandle) {
			String message = InternalResource.loadString("matrix", "GlobalArgument_ObjectHasBeenDisposed", "data_resources");
			throw new IllegalArgumentException(message);
		}
		// The point is passed as three doubles and the matrix as its native handle, because the
		// native signature takes primitives only.
		double x = point.getX();
		double y = point.getY();
		double z = point.getZ();
		GeoModel3DNative.jni_SetMatrix(getHandle(), x, y, z, matrixHandle);
	}

}
