/*
 * Wraps a native particle geometry through a handle. Constructors create a new native object, wrap
 * an existing handle, clone another particle, or build one from a configuration file name or a
 * ParticleType plus a parent geometry. The type and the file path are two views of one native
 * setting: setParticleType writes the mapped file name through the path setter, and
 * getParticleType maps the stored path back, asking the native side only when the path is not one
 * of the known names. The public accessors throw IllegalStateException once the handle is zero.
 */
package com.torrerio.data;

/**
 * 粒子对象。
 * <p>
 * GeoParticle（粒子几何对象）可用来表现气体对象的粒子效果。
 * GeoParticle封装了表达气体对象的粒子信息：能量发射器、影响器和渲染器。
 * GeoParticle 对象并不直接携带几何位置坐标，位置信息由父几何对象携带。
 * </p>
 */
public class GeoParticle extends Geometry3D {

	/**
	 * 构造函数
	 */
	public GeoParticle() {
		// Creates a new native particle and passes true as the handle flag, unlike the wrapping
		// constructor below, which passes false.
		setHandle(GeoParticleNative.jni_New(), true);
	}

	GeoParticle(long handle) {
		setHandle(handle, false);
	}

	/**
	 * 复制构建函数
	 */
	public GeoParticle(GeoParticle geoParticle) {
		// 检查粒子对象参数是否为空
		if (geoParticle == null) {
			// A null source raises NullPointerException, and a source with a zero handle raises
			// IllegalArgumentException.
			String message = InternalResource.loadString("GeoParticle(GeoParticle geoParticle)", "Global_ArgumentNull",
					"data_resources");
			throw new NullPointerException(message);
		}
		long geoParticleHandle = InternalHandle.getHandle(geoParticle);
		// 检查粒子对象是否被释放
		if (geoParticleHandle == 0) {
			String message = InternalResource.loadString("GeoParticle(GeoParticle geoParticle)",
					"GlobalArgument_ObjectHasBeenDisposed", "data_resources");
			throw new IllegalArgumentException(message);
		}
		// The native clone is a separate object, passed to setHandle with true.
		super.setHandle(GeoParticleNative.jni_Clone(geoParticleHandle), true);

		// Keeps the source referenced until its native object has been cloned.
		InternalHandleDisposable.makeSureNativeObjectLive(geoParticle);

	}

	/**
	 * 使用指定的气体效果配置文件初始化 GeoParticle 对象并附加父几何对象。
	 * <p>
	 * 若要控制气体对象的粒子渲染效果，必须使用预先制定的配置文件来初始化。
	 * </p>
	 * 
	 * @param filename
	 *            气体对象粒子渲染配置文件。 以通用常量的形式表示配置文件时，GeoParticle 类型常量可用。
	 * @param geometry
	 *            初始化 GeoParticle 对象的过程中需要附加的父几何对象。该参数不可为 null。
	 */
	public GeoParticle(String filename, Geometry geometry) {
		// 检查父对象是否为空
		if (geometry == null) {
			String message = InternalResource.loadString("GeoParticle(String file, Geometry geometry)", "Global_ArgumentNull",
					"data_resources");
			throw new NullPointerException(message);
		}
		// 检查父对象是否被释放

		long parentGeoRefHandle = InternalHandle.getHandle(geometry);
		if (parentGeoRefHandle == 0) {
			String message = InternalResource.loadString("GeoParticle(String file, Geometry geometry)",
					"GlobalArgument_ObjectHasBeenDisposed", "data_resources");
			throw new IllegalArgumentException(message);
		}
		// The file name goes to the native side unchanged, for example "fire.par" or a custom
		// file.
		long geoParticleHandle = GeoParticleNative.jni_NewWithFileAndGeometry(filename, parentGeoRefHandle);
		setHandle(geoParticleHandle, true);
		InternalHandleDisposable.makeSureNativeObjectLive(geometry);

	}

	/**
	 * 使用指定的气体效果粒子配置文件类型初始化 GeoParticle 对象并附加父几何对象。
	 * <p>
	 * 若要控制气体对象的粒子渲染效果，必须使用预先制定的配置文件 来初始化。
	 * </p>
	 * 
	 * @param particleType
	 *            气体对象粒子渲染配置文件类型。 以通用常量的形式表示配置文件时，GeoParticle
	 *            类型常量可用。
	 * @param geometry
	 *            初始化 GeoParticle 对象的过程中需要附加的父几何对象。该参数不可为 null。
	 */
	public GeoParticle(ParticleType particleType, Geometry geometry) {
		if (geometry == null) {
			String message = InternalResource.loadString("GeoParticle(ParticleType type, Geometry geometry)", "Global_ArgumentNull",
					"data_resources");
			throw new NullPointerException(message);
		}
		// 检查父对象是否被释放

		long parentGeoRefHandle = InternalHandle.getHandle(geometry);
		if (parentGeoRefHandle == 0) {
			String message = InternalResource.loadString("GeoParticle(ParticleType type, Geometry geometry)",
					"GlobalArgument_ObjectHasBeenDisposed", "data_resources");
			throw new IllegalArgumentException(message);
		}
		// The type is first turned into one of the known file names; a type with no mapping gives
		// an empty name.
		long geoParticleHandle = GeoParticleNative.jni_NewWithFileAndGeometry(ConverType2FilePath(particleType),
				parentGeoRefHandle);
		setHandle(geoParticleHandle, true);
		InternalHandleDisposable.makeSureNativeObjectLive(geometry);

	}

	private int ConverFilePath2Type(String filePath) {
		// Exact string matches map the nine known names to codes 1 to 9; anything else, including
		// a longer path such as "dir/fire.par" or null, gives 0.
		int type = 0;
		if ("fire.par".equals(filePath)) {
			type = 1;
		} else if ("smoke.par".equals(filePath)) {
			type = 2;
		} else if ("fountain.par".equals(filePath)) {
			type = 3;
		} else if ("blast.par".equals(filePath)) {
			type = 4;
		} else if ("rain.par".equals(filePath)) {
			type = 5;
		} else if ("snow.par".equals(filePath)) {
			type = 6;
		} else if ("tailflame.par".equals(filePath)) {
			type = 7;
		} else if ("firesmoke.par".equals(filePath)) {
			type = 8;
		} else if ("firework.par".equals(filePath)) {
			type = 9;
		}
		return type;
	}

	private String ConverType2FilePath(ParticleType particleType) {
		String filePath = "";
		// Inverse of ConverFilePath2Type for codes 1 to 9; other codes give an empty string, and a
		// null type throws NullPointerException at value().
		switch (particleType.value()) {
		case 1:
			filePath = "fire.par";
			break;

		case 2:
			filePath = "smoke.par";
			break;

		case 3:
			filePath = "fountain.par";
			break;

		case 4:
			filePath = "blast.par";
			break;

		case 5:
			filePath = "rain.par";
			break;

		case 6:
			filePath = "snow.par";
			break;

		case 7:
			filePath = "tailflame.par";
			break;

		case 8:
			filePath = "firesmoke.par";
			break;

		case 9:
			filePath = "firework.par";
			break;
		default:
			break;
		}
		return filePath;
	}

	/**
	 * 获取气体效果粒子配置文件类型。
	 * <p>
	 * 结合预定义的粒子配置文件，指定气体效果粒子配置文件类型后，可设计粒子的渲染效果。
	 * 若要获取用户自定义的配置文件或者使用父 Geometry 对象中的配置文件，建议使用 getParticleFilePath()方法。
	 * </p>
	 * 
	 * @return 气体效果粒子配置文件类型。
	 */
	public ParticleType getParticleType() {
		// 检查自身是否被Dispose
		if (getHandle() == 0) {
			String message = InternalResource.loadString("getParticleType()", "Handle_ObjectHasBeenDisposed",
					"data_resources");
			throw new IllegalStateException(message);
		}
		// The stored path is tried first: "smoke.par" gives 2 with no further native call, while a
		// custom path gives 0 and the type is then read from the native object.
		int type = ConverFilePath2Type(getParticleFilePath());
		if (type == 0) {
			type = GeoParticleNative.jni_GetParticleType(getHandle());
		}

		return (ParticleType) Enum.parseUGCValue(ParticleType.class, type);

	}

	/**
	 * 设置气体效果粒子配置文件类型。
	 * <p>
	 * 结合预定义的粒子配置文件，指定气体效果粒子配置文件类型后，可设计粒子的渲染效果。
	 * 若要设置用户自定义的配置文件或者使用父 Geometry 对象中的配置文件，建议使用
	 * setParticleFilePath()方法。
	 * </p>
	 * 
	 * @param particleType
	 *            气体效果粒子配置文件类型。
	 */
	public void setParticleType(ParticleType particleType) {
		// 检查自身是否被Dispose
		if (getHandle() == 0) {
			String message = InternalResource.loadString("getParticleType()", "Handle_ObjectHasBeenDisposed",
					"data_resources");
			throw new IllegalStateException(message);
		}
		String filePath = ConverType2FilePath(particleType);
		// The type is stored only as a file name, so afterwards getParticleFilePath returns that
		// name, for example "snow.par" for code 6.
		GeoParticleNative.jni_SetParticleFilePath(getHandle(), filePath);
	}

	/**
	 * 设置气体效果粒子配置文件路径。
	 * <p>
	 * 气体对象粒子渲染由粒子系统（ParticleSystem）对象控制。
	 * 若要设置自定义粒子特效，可编辑自定义配置文件，从而实现灵活的粒子特效。
	 * </p>
	 * 
	 * @param filename
	 *            气体效果粒子配置文件路径。
	 */
	public void setParticleFilePath(String filename) {
		// 检查自身是否被Dispose
		if (getHandle() == 0) {
			String message = InternalResource.loadString("setPath(String file)", "Handle_ObjectHasBeenDisposed",
					"data_resources");
			throw new IllegalStateException(message);
		}
		GeoParticleNative.jni_SetParticleFilePath(getHandle(), filename);
	}

	/**
	 * 获取气体效果粒子配置文件路径。
	 * <p>
	 * 结合预定义的粒子配置文件，指定气体效果粒子配置文件类型后，可设计粒子的渲染效果。
	 * 若要设置用户自定义的配置文件或者使用父 Geometry 对象中的配置文件，
	 * 建议使用setParticleFilePath()或setParticleType()方法。
	 * </p>
	 * 
	 * @return 气体效果粒子配置文件路径。
	 */
	public String getParticleFilePath() {
		// 检查自身是否被Dispose
		if (getHandle() == 0) {
			String message = InternalResource.loadString("getPath()", "Handle_ObjectHasBeenDisposed",
					"data_resources");
			throw new IllegalStateException(message);
		}

		return GeoParticleNative.jni_GetParticleFilePath(getHandle());
	}

	/**
	 * 根据指定的地理数据来设置粒子系统各个组成部分（能量发射器、影响器和渲染器）的数据量。
	 * 
	 * @param geometry
	 *            新的地理几何对象。
	 * @return 操作成功为 true，否则为 false。
	 */
	public boolean makeWithGeometry(Geometry geometry) {
		// 检查自身是否被Dispose
		if (getHandle() == 0) {
			String message = InternalResource.loadString("setGeometry(Geometry geometry)", "Handle_ObjectHasBeenDisposed",
					"data_resources");
			throw new IllegalStateException(message);
		}
		// 检查参数是否为空
		if (geometry == null) {
			String message = InternalResource.loadString("setGeometry(Geometry geometry)", "Global_ArgumentNull",
					"data_resources");
			throw new NullPointerException(message);
		}
		// The parent must be a live geometry; a zero handle raises IllegalArgumentException before
		// any native call.
		long geometryRefHandle = geometry.getHandle();
		if (geometryRefHandle == 0){
			String message = InternalResource.loadString("setGeometry(Geometry geometry)", "GlobalArgument_ObjectHasBeenDisposed",
					"data_resources");
			throw new IllegalArgumentException(message);
		}
		// The success flag comes from the native call, and the geometry is kept referenced until
		// that call has returned.
		boolean flag = GeoParticleNative.jni_MakeWithGemetry(getHandle(), geometryRefHandle);
		InternalHandleDisposable.makeSureNativeObjectLive(geometry);
		return flag;
	}

	/**
	 * 判断 GeoParticle 中粒子的相关信息是否正确设置。
	 * 
	 * @return 如果 GeoParticle 中粒子的相关信息已经正确设置并且可以进行正常粒子渲染，则返回 true，否则返回 false。
	 */
	public boolean isValid() {
		// 检查自身是否被Dispose
		if (getHandle() == 0) {
			String message = InternalResource.loadString("setGeometry(Geometry geometry)", "Handle_ObjectHasBeenDisposed",
					"data_resources");
			throw new IllegalStateException(message);
		}
		// Validity is reported by the native object.
		return GeoParticleNative.jni_IsValid(getHandle());
	}

	/**
	 * 返回当前 GeoParticle 的副本。
	 * 
	 * @return 一个 GeoParticle，它是原始 GeoParticle 对象的克隆。
	 */
	@Override
	public GeoParticle clone() {
		if (getHandle() == 0) {
			String message = InternalResource.loadString("clone()", "Handle_ObjectHasBeenDisposed",
					"data_resources");
			throw new IllegalStateException(message);
		}
		// Copies through the copy constructor, which clones the native particle.
		return new GeoParticle(this);
	}

	/**
	 * 释放该对象所占用的所有资源。
	 */
	@Override
	public void dispose() {

		// 判断值对象是否可以被释放
		if (getIsDisposable() == false) {
			// 对象不可释放时抛出异常
			String message = InternalResource.loadString("dispose()", "Handle_UndisposableObject",
					"data_resources");
			// A non-disposable wrapper, such as one created from an existing handle, refuses
			// disposal.
			throw new UnsupportedOperationException(message);
		}
		// 判断句柄是否已被释放
		if (getHandle() != 0) {
			// The native object is deleted before the handle is zeroed, so a second call finds a
			// zero handle and does nothing.
			GeoParticleNative.jni_Delete(getHandle());
			setHandle(0);
			clearHandle();
		}

	}
	/**
	 * 返回几何对象分离出来的粒子系统。
	 * @return 几何对象分离出来的粒子系统。
	 */
	public ParticleSystem[] getParticleSystems() {
		// 检查自身是否被Dispose
		if (getHandle() == 0) {
			String message = InternalResource.loadString("clone()", "Handle_ObjectHasBeenDisposed",
					"data_resources");
			throw new IllegalStateException(message);
		}
		// The count is read first to size the array, which the native call then fills with one
		// handle per particle system; each call builds new ParticleSystem wrappers around those
		// handles.
		int num = GeoParticleNative.jni_GetParticleSystemCount(getHandle());
		long[] particleSystemRefHandle = new long[num];
		GeoParticleNative.jni_GetParticleSystems(getHandle(), particleSystemRefHandle);
		ParticleSystem[] particleSystems = new ParticleSystem[num];
		
		for (int i = 0; i < particleSystems.length; i++) {
			particleSystems[i] = new ParticleSystem(particleSystemRefHandle[i]);
		}
		return particleSystems;
	}
}
