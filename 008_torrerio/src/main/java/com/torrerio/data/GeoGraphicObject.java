/*
 * Keeps the appearance and placement settings of a plotted graphic object in a native object
 * reached through a long handle, and the Java class acts only as a thin proxy for it. Each getter
 * and setter forwards to a static method of GeoGraphicObjectNative, passing getHandle() along with
 * plain values or arrays, and most of them first reject a zero handle with an
 * IllegalStateException built from a localized message. Points, sizes, colors and point lists are
 * flattened into primitives or parallel arrays on the way in and rebuilt as new Java objects on
 * the way out, so returned values are snapshots rather than live views. An instance either owns
 * its native object, made by jni_New or jni_Clone in a public constructor and released by
 * dispose(), or just wraps a handle obtained from another native object.
 */
package com.torrerio.data;

import java.awt.Color;

/**
 * <p>GeoGraphicObject 对象用来记录模型标绘几何对象的外观属性，属性均通过本地对象读写。
 */
public class GeoGraphicObject extends Geometry3D {

	// 包装已有的本地对象，不负责释放
	GeoGraphicObject(long handle) {
		// The false flag sets this apart from the public constructors, which all pass true. Within
		// this class, getInnerCells is the caller: it wraps each child handle that the native
		// parent reports.
		this.setHandle(handle, false);
	}

	/**
	 * <p>GeoGraphicObject 类的构造函数。
	 */
	public GeoGraphicObject() {
		// jni_New allocates a new native object, and the true flag marks this instance as the
		// owner that dispose() is expected to release.
		this.setHandle(GeoGraphicObjectNative.jni_New(), true);
	}

	/**
	 * <p>根据指定的 GeoGraphicObject 来创建新的 GeoGraphicObject 对象。
	 *
	 * @param graphicObject
	 */
	public GeoGraphicObject(GeoGraphicObject graphicObject) {
		// Both argument checks run before any native allocation, so a bad argument throws without
		// leaving a native object behind that would need cleanup.
		if (graphicObject == null) {
			String message = InternalResource.loadString("region3D", "Global_ArgumentNull", "data_resources");
			throw new IllegalArgumentException(message);
		}
		// A zero handle is how a disposed source shows itself; it is reported as a bad argument
		// rather than being passed to jni_Clone.
		if (graphicObject.getHandle() == 0) {
			String message = InternalResource.loadString("region3D", "Handle_ObjectHasBeenDisposed", "data_resources");

			throw new IllegalArgumentException(message);
		}
		// The handle returned by jni_Clone is taken with the owning flag true, the same way
		// jni_New's handle is in the default constructor.
		super.setHandle(GeoGraphicObjectNative.jni_Clone(graphicObject.getHandle()), true);
		// Using graphicObject after jni_Clone returns keeps the Java object reachable for the
		// whole native call, so it cannot be collected while its handle is still being read.
		InternalHandleDisposable.makeSureNativeObjectLive(graphicObject);
	}

	/**
	 * <p>
	 * 指定 libID 和 code 构造图形渲染对象。
	 * </p>
	 *
	 * @param libID
	 * @param Code
	 */
	public GeoGraphicObject(int libID, int Code) {
		// The native object has to exist before setLibID and setCode run, because both throw
		// IllegalStateException on a zero handle.
		this.setHandle(GeoGraphicObjectNative.jni_New(), true);

		setLibID(libID);
		setCode(Code);
	}

	/*
	 * @see com.torrerio.data.Geometry3D#clone()
	 */
	@Override
	public GeoGraphicObject clone() {
		// Checking here makes a disposed instance fail with IllegalStateException. Without this
		// check, the copy constructor would report the same condition as an
		// IllegalArgumentException about its parameter.
		if (this.getHandle() == 0) {
			String message = InternalResource.loadString("clone()", "Handle_ObjectHasBeenDisposed", "data_resources");
			throw new IllegalStateException(message);
		}
		// Delegates to the copy constructor, so the clone owns a separate native handle obtained
		// through jni_Clone.
		return new GeoGraphicObject(this);
	}

	/*
	 * @see com.torrerio.data.Geometry3D#dispose()
	 */

	@Override
	public void dispose() {
		// An instance that does not own its native object is stopped here with
		// UnsupportedOperationException, before any delete happens.
		if (!this.getIsDisposable()) {
			String message = InternalResource.loadString("dispose()", "Handle_UndisposableObject", "data_resources");
			throw new UnsupportedOperationException(message);
		}
		// A zero handle means the object is already disposed, so calling dispose() again on an
		// owning instance does nothing instead of deleting twice.
		if (this.getHandle() != 0) {
			GeoGraphicObjectNative.jni_Delete(this.getHandle());
			// Zeroing the handle right after the delete is what makes each later accessor that
			// checks for 0 throw IllegalStateException instead of passing the deleted handle back
			// to native code.
			this.setHandle(0);
			this.clearHandle();
		}
	}

	/**
	 * <p>获取线箭头头部的类型。
	 */
	public int getArrowHeadType() {
		// No Java-side handle check runs here; the int from native code is returned as is.
		return GeoGraphicObjectNative.jni_GetArrowHeadType(this.getHandle());
	}

	/**
	 * 设置线箭头头部的类型。
	 *
	 * @param arrowHeadType
	 */
	public void setArrowHeadType(int arrowHeadType) {
		// The int goes straight to native code; no range check happens in Java.
		GeoGraphicObjectNative.jni_SetArrowHeadType(this.getHandle(), arrowHeadType);
	}

	/**
	 * <p>获取线箭头尾部的类型。
	 */
	public int getArrowTailType() {
		// The same direct pass-through as getArrowHeadType, but for the tail end.
		return GeoGraphicObjectNative.jni_GetArrowTailType(this.getHandle());
	}

	/**
	 * <p>设置线箭头尾部的类型。
	 */
	public void setArrowTailType(int arrowTailType) {
		// The tail type is forwarded untouched, the same way setArrowHeadType forwards the head
		// type.
		GeoGraphicObjectNative.jni_SetArrowTailType(this.getHandle(), arrowTailType);
	}

	/**
	 * <p>获取二维文本的外观风格。
	 */
	public TextStyle getTextStyle2D() {
		// A disposed object throws before native code is reached. A zero handle coming back from
		// native code is not an error and is returned to the caller as null.
		if (this.getHandle() == 0) {
			String message = InternalResource.loadString("getTextStyle2D()", "Handle_ObjectHasBeenDisposed", "data_resources");
			throw new IllegalStateException(message);
		}
		long handle = GeoGraphicObjectNative.jni_GetTextStyle2D(this.getHandle());
		if (handle == 0) {
			return null;
		}
		// Each call wraps the returned handle in a new TextStyle; how that handle is owned is
		// decided by the TextStyle(long) constructor.
		return new TextStyle(handle);
	}

	/**
	 * <p>设置二维文本的外观风格。
	 */
	public void setTextStyle2D(TextStyle textStyle2D) {
		// Passing null clears the style by sending a 0 handle to native code, with no clone made.
		if (textStyle2D == null) {
			GeoGraphicObjectNative.jni_SetTextStyle2D(this.getHandle(), 0);
		} else {
			// A disposed style is rejected with IllegalArgumentException here, before clone() is
			// ever called on it.
			if (textStyle2D.getHandle() == 0) {
				String message = InternalResource.loadString("textStyle2D", "GlobalArgument_ObjectHasBeenDisposed", "data_resources");
				throw new IllegalArgumentException(message);
			}
			// Native code receives a temporary clone rather than the caller's style, and the clone
			// is disposed as soon as jni_SetTextStyle2D returns, so this object holds no Java
			// reference to either one.
			TextStyle revSrc = textStyle2D.clone();
			GeoGraphicObjectNative.jni_SetTextStyle2D(this.getHandle(), revSrc.getHandle());
			revSrc.dispose();
		}
		// Runs on both branches, including the null one. Referencing textStyle2D after the native
		// call keeps the caller's style reachable until the copy has been made.
		InternalHandleDisposable.makeSureNativeObjectLive(textStyle2D);
	}

	/**
	 * 获取三维文本的外观风格。
	 */
	public TextStyle getTextStyle3D() {
		// The same disposed-object guard as getTextStyle2D, applied before reading the 3D style.
		if (this.getHandle() == 0) {
			String message = InternalResource.loadString("getTextStyle2D()", "Handle_ObjectHasBeenDisposed", "data_resources");
			throw new IllegalStateException(message);
		}
		long handle = GeoGraphicObjectNative.jni_GetTextStyle3D(this.getHandle());
		if (handle == 0) {
			return null;
		}
		// A new TextStyle wrapper is built on every call, so two calls give two distinct Java
		// objects even when the handle is the same.
		return new TextStyle(handle);
	}

	/**
	 * 设置三维文本的外观风格。
	 *
	 * @param textStyle3D
	 */
	public void setTextStyle3D(TextStyle textStyle3D) {
		// Null clears the 3D style by passing handle 0, mirroring setTextStyle2D.
		if (textStyle3D == null) {
			GeoGraphicObjectNative.jni_SetTextStyle3D(this.getHandle(), 0);
		} else {
			if (textStyle3D.getHandle() == 0) {
				String message = InternalResource.loadString("textStyle3D", "GlobalArgument_ObjectHasBeenDisposed", "data_resources");
				throw new IllegalArgumentException(message);
			}
			// As in setTextStyle2D, only a short-lived clone is handed to native code, and it is
			// disposed right after the call.
			TextStyle revSrc = textStyle3D.clone();
			GeoGraphicObjectNative.jni_SetTextStyle3D(this.getHandle(), revSrc.getHandle());
			revSrc.dispose();
		}
		// Keeps the caller's 3D style reachable until the native copy is done; this also runs when
		// the argument is null.
		InternalHandleDisposable.makeSureNativeObjectLive(textStyle3D);
	}

	/**
	 * <p>获取二维模型的缩放比。
	 */
	public Point3D getScale2D() {
		if (this.getHandle() == 0) {
			String message = InternalResource.loadString("getScale2D()", "Handle_ObjectHasBeenDisposed", "data_resources");
			throw new IllegalStateException(message);
		}
		// Native code fills a three-slot array in x, y, z order. The Point3D built from it is new
		// on each call, so changing it has no effect until it is passed to setScale2D.
		double[] xyz = new double[3];
		GeoGraphicObjectNative.jni_GetScale2D(this.getHandle(), xyz);
		return new Point3D(xyz[0], xyz[1], xyz[2]);
	}

	/**
	 * <p>设置二维模型的缩放比。
	 */
	public void setScale2D(Point3D scale2D) {
		if (this.getHandle() == 0) {
			String message = InternalResource.loadString("setScale2D()", "Handle_ObjectHasBeenDisposed", "data_resources");
			throw new IllegalStateException(message);
		}
		// The point is split into three doubles. A null scale2D throws NullPointerException at
		// getX, after the handle check has already passed.
		GeoGraphicObjectNative.jni_SetScale2D(this.getHandle(), scale2D.getX(), scale2D.getY(), scale2D.getZ());
	}

	/**
	 * <p>获取二维模型的旋转。
	 */
	public Point3D getRotate2D() {
		if (this.getHandle() == 0) {
			String message = InternalResource.loadString("getRotate2D()", "Handle_ObjectHasBeenDisposed", "data_resources");
			throw new IllegalStateException(message);
		}
		// Uses the same three-slot x, y, z layout as getScale2D.
		double[] sacle = new double[3];
		GeoGraphicObjectNative.jni_GetRotate2D(this.getHandle(), sacle);
		return new Point3D(sacle[0], sacle[1], sacle[2]);
	}

	/**
	 * <p>设置二维模型的旋转。
	 */
	public void setRotate2D(Point3D rotate2D) {
		if (this.getHandle() == 0) {
			String message = InternalResource.loadString("setRotate2D()", "Handle_ObjectHasBeenDisposed", "data_resources");
			throw new IllegalStateException(message);
		}
		// The three rotation components travel as separate doubles; the Point3D itself is not
		// kept.
		GeoGraphicObjectNative.jni_SetRotate2D(this.getHandle(), rotate2D.getX(), rotate2D.getY(), rotate2D.getZ());
	}

	/**
	 * <p>获取三维模型的旋转。
	 */
	public Point3D getRotate3D() {
		if (this.getHandle() == 0) {
			String message = InternalResource.loadString("getRotate2D()", "Handle_ObjectHasBeenDisposed", "data_resources");
			throw new IllegalStateException(message);
		}
		// A 3D rotation, read into its own array and returned as a new Point3D.
		double[] orient = new double[3];
		GeoGraphicObjectNative.jni_GetRotate3D(this.getHandle(), orient);
		return new Point3D(orient[0], orient[1], orient[2]);
	}

	/**
	 * <p>设置三维模型的旋转。
	 */
	public void setRotate3D(Point3D rotate3D) {
		if (this.getHandle() == 0) {
			String message = InternalResource.loadString("setRotate2D()", "Handle_ObjectHasBeenDisposed", "data_resources");
			throw new IllegalStateException(message);
		}
		// Only the three component values are copied out of rotate3D; later changes to that
		// Point3D do not reach this object.
		GeoGraphicObjectNative.jni_SetRotate3D(this.getHandle(), rotate3D.getX(), rotate3D.getY(), rotate3D.getZ());
	}

	/**
	 * <p>获取运动类标绘对象的比例。
	 */
	public Point3D getVectorScale() {
		if (this.getHandle() == 0) {
			String message = InternalResource.loadString("getVectorScale()", "Handle_ObjectHasBeenDisposed", "data_resources");
			throw new IllegalStateException(message);
		}
		// Reads the vector-type scale through the same array-fill pattern used by the other
		// Point3D getters.
		double[] scale = new double[3];
		GeoGraphicObjectNative.jni_GetVectorScale(this.getHandle(), scale);
		return new Point3D(scale[0], scale[1], scale[2]);
	}

	/**
	 * <p>设置运动类标绘对象的比例。
	 */
	public void setVectorScale(Point3D vectorScale) {
		if (this.getHandle() == 0) {
			String message = InternalResource.loadString("setVectorScale()", "Handle_ObjectHasBeenDisposed", "data_resources");
			throw new IllegalStateException(message);
		}
		// A null vectorScale throws NullPointerException when its components are read.
		GeoGraphicObjectNative.jni_SetVectorScale(this.getHandle(), vectorScale.getX(), vectorScale.getY(), vectorScale.getZ());
	}

	/**
	 * <p>获取运动类标绘对象的旋转。
	 */
	public Point3D getVectorRotate() {
		if (this.getHandle() == 0) {
			String message = InternalResource.loadString("getVectorRotate()", "Handle_ObjectHasBeenDisposed", "data_resources");
			throw new IllegalStateException(message);
		}
		// Returns a snapshot of the vector rotation; writing to it does not change the native
		// object.
		double[] vectorRotate = new double[3];
		GeoGraphicObjectNative.jni_GetVectorRotate(this.getHandle(), vectorRotate);
		return new Point3D(vectorRotate[0], vectorRotate[1], vectorRotate[2]);
	}

	/**
	 * <p>设置运动类标绘对象的旋转。
	 */
	public void setVectorRotate(Point3D vectorRotate) {
		if (this.getHandle() == 0) {
			String message = InternalResource.loadString("setVectorRotate()", "Handle_ObjectHasBeenDisposed", "data_resources");
			throw new IllegalStateException(message);
		}
		// Sends the three rotation components in x, y, z order.
		GeoGraphicObjectNative.jni_SetVectorRotate(this.getHandle(), vectorRotate.getX(), vectorRotate.getY(), vectorRotate.getZ());
	}

	/**
	 * <p>
	 * 获取三维模型渲染的比例
	 */
	public Point3D getModelScale() {
		if (this.getHandle() == 0) {
			String message = InternalResource.loadString("getModelScale()", "Handle_ObjectHasBeenDisposed", "data_resources");
			throw new IllegalStateException(message);
		}
		// The model scale is a separate setting from both the 2D scale and the vector scale, and
		// it has its own native pair.
		double[] modelScale = new double[3];
		GeoGraphicObjectNative.jni_GetModelScale(this.getHandle(), modelScale);
		return new Point3D(modelScale[0], modelScale[1], modelScale[2]);
	}

	/**
	 * <p>
	 * 设置模型渲染的缩放比例。
	 */
	public void setModelScale(Point3D modelScale) {
		if (this.getHandle() == 0) {
			String message = InternalResource.loadString("setModelScale()", "Handle_ObjectHasBeenDisposed", "data_resources");
			throw new IllegalStateException(message);
		}
		// Copies x, y and z out of modelScale right away; the caller keeps ownership of the
		// Point3D.
		GeoGraphicObjectNative.jni_SetModelScale(this.getHandle(), modelScale.getX(), modelScale.getY(), modelScale.getZ());
	}

	/**
	 * <p>
	 * 获取模型渲染的旋转。
	 */
	public Point3D getModelRotate() {
		if (this.getHandle() == 0) {
			String message = InternalResource.loadString("getModelRotate()", "Handle_ObjectHasBeenDisposed", "data_resources");
			throw new IllegalStateException(message);
		}
		// Returns a new Point3D filled from a three-slot native array.
		double[] modelRotate = new double[3];
		GeoGraphicObjectNative.jni_GetModelRotate(this.getHandle(), modelRotate);
		return new Point3D(modelRotate[0], modelRotate[1], modelRotate[2]);
	}

	/**
	 * <p>
	 * 设置模型渲染的旋转。
	 */
	public void setModelRotate(Point3D modelRotate) {
		if (this.getHandle() == 0) {
			String message = InternalResource.loadString("setModelRotate()", "Handle_ObjectHasBeenDisposed", "data_resources");
			throw new IllegalStateException(message);
		}
		// Forwards the three model rotation components as plain doubles.
		GeoGraphicObjectNative.jni_SetModelRotate(this.getHandle(), modelRotate.getX(), modelRotate.getY(), modelRotate.getZ());
	}

	/**
	 * <p>
	 * 设置三维缩放比。
	 */
	public void setScale3D(double scale3D) {
		if (this.getHandle() == 0) {
			String message = InternalResource.loadString("setScale3D()", "Handle_ObjectHasBeenDisposed", "data_resources");
			throw new IllegalStateException(message);
		}
		// Unlike the Point3D scales above, the 3D scale is a single double.
		GeoGraphicObjectNative.jni_SetScale3D(this.getHandle(), scale3D);
	}

	/**
	 * <p>
	 * 获取三维缩放比。
	 */
	public double getScale3D() {
		if (this.getHandle() == 0) {
			String message = InternalResource.loadString("setScale3D()", "Handle_ObjectHasBeenDisposed", "data_resources");
			throw new IllegalStateException(message);
		}
		// Returns the single scale factor exactly as native code reports it.
		return GeoGraphicObjectNative.jni_GetScale3D(this.getHandle());
	}

	/**
	 * <p>获取模型库文件的ID。
	 */
	public int getLibID() {
		if (this.getHandle() == 0) {
			String message = InternalResource.loadString("getLibID()", "Handle_ObjectHasBeenDisposed", "data_resources");
			throw new IllegalStateException(message);
		}
		// The library ID is a plain int from native code; the constructor that takes libID and
		// Code writes it through setLibID.
		return GeoGraphicObjectNative.jni_GetLibId(this.getHandle());
	}

	/**
	 * <p>设置模型库文件的ID。
	 */
	public void setLibID(int libID) {
		if (this.getHandle() == 0) {
			String message = InternalResource.loadString("setLibId()", "Handle_ObjectHasBeenDisposed", "data_resources");
			throw new IllegalStateException(message);
		}
		// No check that the ID names an existing library is made on the Java side.
		GeoGraphicObjectNative.jni_SetLibId(this.getHandle(), libID);
	}

	/**
	 * <p>获取模型在模型库文件中的编码。
	 */
	public int getCode() {
		if (this.getHandle() == 0) {
			String message = InternalResource.loadString("getCode()", "Handle_ObjectHasBeenDisposed", "data_resources");
			throw new IllegalStateException(message);
		}
		// Returns the code that setCode or the two-argument constructor stored, as reported by
		// native code.
		return GeoGraphicObjectNative.jni_GetCode(this.getHandle());
	}

	/**
	 * <p>设置模型在模型库文件中的编码。
	 */
	public void setCode(int code) {
		if (this.getHandle() == 0) {
			String message = InternalResource.loadString("setCode()", "Handle_ObjectHasBeenDisposed", "data_resources");
			throw new IllegalStateException(message);
		}
		// The code is forwarded without any Java-side validation.
		GeoGraphicObjectNative.jni_SetCode(this.getHandle(), code);
	}

	/**
	 * <p>获取标绘符号的类型。
	 */
	public GraphicObjectType getSymbolType() {
		if (this.getHandle() == 0) {
			String message = InternalResource.loadString("getSymbol3DType()", "Handle_ObjectHasBeenDisposed", "data_resources");
			throw new IllegalStateException(message);
		}
		// The native symbol type is an int. A new GraphicObjectType is built from it on every
		// call, with the same value passed as both constructor arguments.
		int t = GeoGraphicObjectNative.jni_GetSymbolType(this.getHandle());
		return new GraphicObjectType(t, t);
	}

	/**
	 * 获取标绘符号的名称。
	 */
	public String getSymbolName() {
		if (this.getHandle() == 0) {
			String message = InternalResource.loadString("getSymbolName()", "Handle_ObjectHasBeenDisposed", "data_resources");
			throw new IllegalStateException(message);
		}
		// This class has no matching setter, so the name can only be read; it comes back from
		// native code as a String.
		return GeoGraphicObjectNative.jni_GetSymbolName(this.getHandle());
	}

	/**
	 * <p>获取几何对象显示的方式
	 */
	public DotShowMode getShowMode() {
		if (this.getHandle() == 0) {
			String message = InternalResource.loadString("getShowMode()", "Handle_ObjectHasBeenDisposed", "data_resources");
			throw new IllegalStateException(message);
		}
		// The same int-to-wrapper pattern as getSymbolType: the native mode value is passed twice
		// to a new DotShowMode.
		int mode = GeoGraphicObjectNative.jni_GetShowMode(this.getHandle());
		return new DotShowMode(mode, mode);
	}

	/**
	 * <p>设置几何对象显示的方式
	 */
	public void setShowMode(DotShowMode showMode) {
		if (this.getHandle() == 0) {
			String message = InternalResource.loadString("setShowMode()", "Handle_ObjectHasBeenDisposed", "data_resources");
			throw new IllegalStateException(message);
		}
		// Only the int from value() crosses to native code; a null showMode throws
		// NullPointerException.
		GeoGraphicObjectNative.jni_SetShowMode(this.getHandle(), showMode.value());
	}

	/**
	 * <p>获取是否按照负片的模式来渲染符号。
	 */
	public boolean getNegativeImage() {
		if (this.getHandle() == 0) {
			String message = InternalResource.loadString("getNegativeImage()", "Handle_ObjectHasBeenDisposed", "data_resources");
			throw new IllegalStateException(message);
		}
		// A boolean flag read directly from the native object.
		return GeoGraphicObjectNative.jni_GetNegativeImage(this.getHandle());
	}

	/**
	 * <p>设置是否按照负片的模式来渲染符号。
	 */
	public void setNegativeImage(boolean negativeImage) {
		if (this.getHandle() == 0) {
			String message = InternalResource.loadString("setNegativeImage()", "Handle_ObjectHasBeenDisposed", "data_resources");
			throw new IllegalStateException(message);
		}
		// Stores the flag in the native object; the Java object keeps no copy of it.
		GeoGraphicObjectNative.jni_SetNegativeImage(this.getHandle(), negativeImage);
	}

	/**
	 * <p>获取符号的优先级。
	 */
	public int getSymbolRank() {
		if (this.getHandle() == 0) {
			String message = InternalResource.loadString("getSymbolRank()", "Handle_ObjectHasBeenDisposed", "data_resources");
			throw new IllegalStateException(message);
		}
		// Returns the rank as an int; getSymbolRanks below reports ranks per sub-symbol instead.
		return GeoGraphicObjectNative.jni_GetSymbolRank(this.getHandle());
	}

	/**
	 * <p>设置符号的优先级。
	 */
	public void setSymbolRank(int symbolRank) {
		if (this.getHandle() == 0) {
			String message = InternalResource.loadString("setSymbolRank()", "Handle_ObjectHasBeenDisposed", "data_resources");
			throw new IllegalStateException(message);
		}
		// The rank is forwarded without a range check.
		GeoGraphicObjectNative.jni_SetSymbolRank(this.getHandle(), symbolRank);
	}

	/**
	 * <p>指示当地图的显示比例改变时，符号是否按比例缩放。
	 */
	public boolean getScaleByMap() {
		if (this.getHandle() == 0) {
			String message = InternalResource.loadString("getScaleByMap()", "Handle_ObjectHasBeenDisposed", "data_resources");
			throw new IllegalStateException(message);
		}
		// Reads the flag from native code each time it is called; the value is not cached.
		return GeoGraphicObjectNative.jni_GetScaleByMap(this.getHandle());
	}

	/**
	 * <p>设置当地图的显示比例改变时，符号是否按比例缩放。
	 */
	public void setScaleByMap(boolean scaleByMap) {
		if (this.getHandle() == 0) {
			String message = InternalResource.loadString("setScaleByMap()", "Handle_ObjectHasBeenDisposed", "data_resources");
			throw new IllegalStateException(message);
		}
		// Forwards the flag to native code unchanged.
		GeoGraphicObjectNative.jni_SetScaleByMap(this.getHandle(), scaleByMap);
	}

	/**
	 * <p>获取是否锁定符号尺寸的宽高比。
	 */
	public boolean getLimitWidthHeight() {
		if (this.getHandle() == 0) {
			String message = InternalResource.loadString("getLimitWidthHeight()", "Handle_ObjectHasBeenDisposed", "data_resources");
			throw new IllegalStateException(message);
		}
		// setSymbolSize reads this flag to decide whether to keep the width-to-height ratio of the
		// current size.
		return GeoGraphicObjectNative.jni_GetLimitWidthHeight(this.getHandle());
	}

	/**
	 * <p>设置是否锁定符号尺寸的宽高比。
	 */
	public void setLimitWidthHeight(boolean isLimit) {
		if (this.getHandle() == 0) {
			String message = InternalResource.loadString("setLimitWidthHeight()", "Handle_ObjectHasBeenDisposed", "data_resources");
			throw new IllegalStateException(message);
		}
		// No size is recalculated in Java when the flag changes; it is applied only by later
		// setSymbolSize calls.
		GeoGraphicObjectNative.jni_SetLimitWidthHeight(this.getHandle(), isLimit);
	}

	/**
	 * <p>获取三维格网主线宽。
	 */
	public double getGrid3DMainLineWidth() {
		if (this.getHandle() == 0) {
			String message = InternalResource.loadString("getGrid3DMainLineWidth()", "Handle_ObjectHasBeenDisposed", "data_resources");
			throw new IllegalStateException(message);
		}
		// A double width read from the native object.
		return GeoGraphicObjectNative.jni_GetGrid3DMainLineWidth(this.getHandle());
	}

	/**
	 * <p>设置三维格网主线宽。
	 */
	public void setGrid3DMainLineWidth(double grid3DMainLineWidth) {
		if (this.getHandle() == 0) {
			String message = InternalResource.loadString("setGrid3DMainLineWidth()", "Handle_ObjectHasBeenDisposed", "data_resources");
			throw new IllegalStateException(message);
		}
		// No Java-side range check is made on the width.
		GeoGraphicObjectNative.jni_SetGrid3DMainLineWidth(this.getHandle(), grid3DMainLineWidth);
	}

	/**
	 * <p>获取三维格网环绕线宽。
	 */
	public double getGrid3DSurroundLineWidth() {
		if (this.getHandle() == 0) {
			String message = InternalResource.loadString("getGrid3DSurroundLineWidth()", "Handle_ObjectHasBeenDisposed", "data_resources");
			throw new IllegalStateException(message);
		}
		// The surround-line width for the 3D grid, kept apart from the main line width.
		return GeoGraphicObjectNative.jni_GetGrid3DSurroundLineWidth(this.getHandle());
	}

	/**
	 * <p>设置三维格网环绕线宽。
	 */
	public void setGrid3DSurroundLineWidth(double grid3DSurroundLineWidth) {
		if (this.getHandle() == 0) {
			String message = InternalResource.loadString("setGrid3DSurroundLineWidth()", "Handle_ObjectHasBeenDisposed", "data_resources");
			throw new IllegalStateException(message);
		}
		// Forwards the width as given.
		GeoGraphicObjectNative.jni_SetGrid3DSurroundLineWidth(this.getHandle(), grid3DSurroundLineWidth);
	}

	/**
	 * <p>获取三维模型的ID。
	 */
	public int getModelID() {
		if (this.getHandle() == 0) {
			String message = InternalResource.loadString("getModelID()", "Handle_ObjectHasBeenDisposed", "data_resources");
			throw new IllegalStateException(message);
		}
		// Returns the model ID as an int from native code.
		return GeoGraphicObjectNative.jni_GetModelID(this.getHandle());
	}

	/**
	 * <p>设置三维模型的ID。
	 */
	public void setModelID(int modelID) {
		if (this.getHandle() == 0) {
			String message = InternalResource.loadString("setModelID()", "Handle_ObjectHasBeenDisposed", "data_resources");
			throw new IllegalStateException(message);
		}
		// The ID is sent to native code unchanged.
		GeoGraphicObjectNative.jni_SetModelID(this.getHandle(), modelID);
	}

	/**
	 * <p>
	 * 获取符号对应的位图存放路径。
	 */
	public String getPicturePath() {
		if (this.getHandle() == 0) {
			String message = InternalResource.loadString("getPicturePath()", "Handle_ObjectHasBeenDisposed", "data_resources");
			throw new IllegalStateException(message);
		}
		// The path String comes straight from native code.
		return GeoGraphicObjectNative.jni_GetPicturePath(this.getHandle());
	}

	/**
	 * <p>设置符号对应的位图存放路径。
	 */
	public void setPicturePath(String picturePath) {
		if (this.getHandle() == 0) {
			String message = InternalResource.loadString("setPicturePath()", "Handle_ObjectHasBeenDisposed", "data_resources");
			throw new IllegalStateException(message);
		}
		// The path, including a null value, is passed on without Java-side checks.
		GeoGraphicObjectNative.jni_SetPicturePath(this.getHandle(), picturePath);
	}

	/**
	 * <p>获取扩展高度。
	 */
	public double getExtendHeight() {
		if (this.getHandle() == 0) {
			String message = InternalResource.loadString("getExtendHeight()", "Handle_ObjectHasBeenDisposed", "data_resources");
			throw new IllegalStateException(message);
		}
		// A double read from the native object.
		return GeoGraphicObjectNative.jni_GetExtendHeight(this.getHandle());
	}

	/**
	 * <p>设置扩展高度。
	 */
	public void setExtendHeight(double extendHeight) {
		if (this.getHandle() == 0) {
			String message = InternalResource.loadString("setExtendHeight()", "Handle_ObjectHasBeenDisposed", "data_resources");
			throw new IllegalStateException(message);
		}
		// Forwards the height value unchanged.
		GeoGraphicObjectNative.jni_SetExtendHeight(this.getHandle(), extendHeight);
	}

	/**
	 * <p>
	 * 获取整体高度。
	 */
	public double getWholeHeight() {
		if (this.getHandle() == 0) {
			String message = InternalResource.loadString("getWholeHeight()", "Handle_ObjectHasBeenDisposed", "data_resources");
			throw new IllegalStateException(message);
		}
		// Returns the whole height as native code reports it; it is stored separately from the
		// extend height.
		return GeoGraphicObjectNative.jni_GetWholeHeight(this.getHandle());
	}

	/**
	 * 设置整体高度。
	 */
	public void setWholeHeight(double wholeHeight) {
		if (this.getHandle() == 0) {
			String message = InternalResource.loadString("setWholeHeight()", "Handle_ObjectHasBeenDisposed", "data_resources");
			throw new IllegalStateException(message);
		}
		// Sends the value without any Java-side check.
		GeoGraphicObjectNative.jni_SetWholeHeight(this.getHandle(), wholeHeight);
	}

	/**
	 * <p>
	 * 获取是否按照圆角进行渲染。
	 */
	public boolean getRoundCorner() {
		if (this.getHandle() == 0) {
			String message = InternalResource.loadString("getRoundCorner()", "Handle_ObjectHasBeenDisposed", "data_resources");
			throw new IllegalStateException(message);
		}
		// A boolean read directly from native code.
		return GeoGraphicObjectNative.jni_GetRoundCorner(this.getHandle());
	}

	/**
	 * <p>
	 * 设置是否按照圆角进行渲染。
	 */
	public void setRoundCorner(boolean roundCorner) {
		if (this.getHandle() == 0) {
			String message = InternalResource.loadString("setRoundCorner()", "Handle_ObjectHasBeenDisposed", "data_resources");
			throw new IllegalStateException(message);
		}
		// Stores the flag in the native object.
		GeoGraphicObjectNative.jni_SetRoundCorner(this.getHandle(), roundCorner);
	}

	/**
	 * <p>获取相机高度。
	 */
	public double getCameraAltitude() {
		if (this.getHandle() == 0) {
			String message = InternalResource.loadString("getCameraAltitude()", "Handle_ObjectHasBeenDisposed", "data_resources");
			throw new IllegalStateException(message);
		}
		// Returns the camera altitude double from native code.
		return GeoGraphicObjectNative.jni_GetCameraAltitude(this.getHandle());
	}

	/**
	 * <p>
	 * 设置相机高度。
	 */
	public void setCameraAltitude(double cameraAltitude) {
		if (this.getHandle() == 0) {
			String message = InternalResource.loadString("setCameraAltitude()", "Handle_ObjectHasBeenDisposed", "data_resources");
			throw new IllegalStateException(message);
		}
		// The altitude is forwarded as given.
		GeoGraphicObjectNative.jni_SetCameraAltitude(this.getHandle(), cameraAltitude);
	}

	/**
	 * <p>获取环绕线的类型。
	 */
	public SurroundLineType getSurroundLineType() {
		if (this.getHandle() == 0) {
			String message = InternalResource.loadString("getSurroundLineType()", "Handle_ObjectHasBeenDisposed", "data_resources");
			throw new IllegalStateException(message);
		}
		// Converts the native int into a new SurroundLineType, passing the same value as both
		// constructor arguments.
		int type = GeoGraphicObjectNative.jni_GetSurroundLineType(this.getHandle());
		return new SurroundLineType(type, type);
	}

	/**
	 * <p>设置环绕线的类型。
	 */
	public void setSurroundLineType(SurroundLineType surroundLineType) {
		if (this.getHandle() == 0) {
			String message = InternalResource.loadString("setSurroundLineType()", "Handle_ObjectHasBeenDisposed", "data_resources");
			throw new IllegalStateException(message);
		}
		// Only value() of the argument is sent; a null type throws NullPointerException.
		GeoGraphicObjectNative.jni_SetSurroundLineType(this.getHandle(), surroundLineType.value());
	}

	/**
	 * <p>
	 * 获取二维环绕线的宽度。
	 */
	public double getSurroundLineWidth2D() {
		if (this.getHandle() == 0) {
			String message = InternalResource.loadString("getSurroundLineWidth2D()", "Handle_ObjectHasBeenDisposed", "data_resources");
			throw new IllegalStateException(message);
		}
		// The 2D width is kept separately from the 3D width read by getSurroundLineWidth3D.
		return GeoGraphicObjectNative.jni_GetSurroundLineWidth2D(this.getHandle());
	}

	/**
	 * <p>设置二维环绕线的宽度。
	 */
	public void setSurroundLineWidth2D(double surroundLineWidth2D) {
		if (this.getHandle() == 0) {
			String message = InternalResource.loadString("setSurroundLineWidth2D()", "Handle_ObjectHasBeenDisposed", "data_resources");
			throw new IllegalStateException(message);
		}
		// Forwards the 2D width unchanged.
		GeoGraphicObjectNative.jni_SetSurroundLineWidth2D(this.getHandle(), surroundLineWidth2D);
	}

	/**
	 * <p>获取三维环绕线的宽度。
	 */
	public double getSurroundLineWidth3D() {
		if (this.getHandle() == 0) {
			String message = InternalResource.loadString("getLibID()", "Handle_ObjectHasBeenDisposed", "data_resources");
			throw new IllegalStateException(message);
		}
		// Returns the 3D width double from native code.
		return GeoGraphicObjectNative.jni_GetSurroundLineWidth3D(this.getHandle());
	}

	/**
	 * <p>设置三维环绕线的宽度。
	 */
	public void setSurroundLineWidth3D(double surroundLineWidth3D) {
		if (this.getHandle() == 0) {
			String message = InternalResource.loadString("setSurroundLineWidth3D()", "Handle_ObjectHasBeenDisposed", "data_resources");
			throw new IllegalStateException(message);
		}
		// Forwards the 3D width unchanged.
		GeoGraphicObjectNative.jni_SetSurroundLineWidth3D(this.getHandle(), surroundLineWidth3D);
	}

	/**
	 * <p>获取环绕线的颜色。
	 */
	public Color getSurroundLineColor() {
		if (this.getHandle() == 0) {
			String message = InternalResource.loadString("getSurroundLineColor()", "Handle_ObjectHasBeenDisposed", "data_resources");
			throw new IllegalStateException(message);
		}
		// java.awt.Color(int) treats the int as RGB with alpha fixed at 255. If native code
		// returns the int that setSurroundLineColor stored, a color set as new Color(255, 0, 0,
		// 128) comes back opaque red.
		return new Color(
				GeoGraphicObjectNative.jni_GetSurroundLineColor(this.getHandle()));
	}

	/**
	 * <p>设置环绕线的颜色。
	 */
	public void setSurroundLineColor(Color surroundLineColor) {
		if (this.getHandle() == 0) {
			String message = InternalResource.loadString("setSurroundLineColor()", "Handle_ObjectHasBeenDisposed", "data_resources");
			throw new IllegalStateException(message);
		}
		// getRGB packs alpha into the top byte. The example color above is sent as 0x80FF0000, and
		// a null color throws NullPointerException.
		GeoGraphicObjectNative.jni_SetSurroundLineColor(this.getHandle(), surroundLineColor.getRGB());
	}

	/**
	 * 获取文本的具体内容。
	 */
	public String getTextContent() {
		if (this.getHandle() == 0) {
			String message = InternalResource.loadString("getTextContent()", "Handle_ObjectHasBeenDisposed", "data_resources");
			throw new IllegalStateException(message);
		}
		// Returns the text as a String from native code.
		return GeoGraphicObjectNative.jni_GetTextContent(this.getHandle());
	}

	/**
	 * 设置文本的具体内容。
	 */
	public void setTextContent(String textContent) {
		if (this.getHandle() == 0) {
			String message = InternalResource.loadString("setTextContent()", "Handle_ObjectHasBeenDisposed", "data_resources");
			throw new IllegalStateException(message);
		}
		// The string, including null, is handed to native code as is.
		GeoGraphicObjectNative.jni_SetTextContent(this.getHandle(), textContent);
	}

	/**
	 * <p>获取注记的位置。
	 */
	public MarkPos getAnnotationPosition() {
		if (this.getHandle() == 0) {
			String message = InternalResource.loadString("getAnnotationPosition()", "Handle_ObjectHasBeenDisposed", "data_resources");
			throw new IllegalStateException(message);
		}
		// The native position int is wrapped in a new MarkPos, with the value passed as both
		// constructor arguments.
		int pos = GeoGraphicObjectNative.jni_GetAnnotationPosition(this.getHandle());
		return new MarkPos(pos, pos);
	}

	/**
	 * <p>设置注记的位置。
	 */
	public void setAnnotationPosition(MarkPos annotationPosition) {
		if (this.getHandle() == 0) {
			String message = InternalResource.loadString("setAnnotationPosition()", "Handle_ObjectHasBeenDisposed", "data_resources");
			throw new IllegalStateException(message);
		}
		// Sends only value(); a null position throws NullPointerException.
		GeoGraphicObjectNative.jni_SetAnnotationPosition(this.getHandle(), annotationPosition.value());
	}

	/**
	 * Reads a double length after the usual disposed-handle check.
	 */
	public double getShowTipLength() {
		if (this.getHandle() == 0) {
			String message = InternalResource.loadString("getShowTipLength()", "Handle_ObjectHasBeenDisposed", "data_resources");
			throw new IllegalStateException(message);
		}

		return GeoGraphicObjectNative.jni_GetShowTipLength(this.getHandle());
	}

	/**
	 * Forwards the length to native code without a range check.
	 */
	public void setShowTipLength(double showTipLength) {
		if (this.getHandle() == 0) {
			String message = InternalResource.loadString("setShowTipLength()", "Handle_ObjectHasBeenDisposed", "data_resources");
			throw new IllegalStateException(message);
		}
		GeoGraphicObjectNative.jni_SetShowTipLength(this.getHandle(), showTipLength);
	}

	/**
	 * Reads the halo flag after the disposed-handle check.
	 */
	public boolean getMarkHalo() {
		if (this.getHandle() == 0) {
			String message = InternalResource.loadString("getMarkHalo()", "Handle_ObjectHasBeenDisposed", "data_resources");
			throw new IllegalStateException(message);
		}
		return GeoGraphicObjectNative.jni_GetMarkHalo(this.getHandle());
	}

	/**
	 * Stores the halo flag in the native object.
	 */
	public void setMarkHalo(boolean markHalo) {
		if (this.getHandle() == 0) {
			String message = InternalResource.loadString("setMarkHalo()", "Handle_ObjectHasBeenDisposed", "data_resources");
			throw new IllegalStateException(message);
		}
		GeoGraphicObjectNative.jni_SetMarkHalo(this.getHandle(), markHalo);
	}

	/**
	 * 获取3D线宽的值
	 */
	public double getMainLineWidth3D() {
		if (this.getHandle() == 0) {
			String message = InternalResource.loadString("getMainLineWidth3D()", "Handle_ObjectHasBeenDisposed", "data_resources");
			throw new IllegalStateException(message);
		}
		// Returns the 3D main line width as a double.
		return GeoGraphicObjectNative.jni_GetMainLineWidth3D(this.getHandle());
	}

	/**
	 * 设置3D线宽的值
	 *
	 * @param mainLineWidth3D
	 */
	public void setMainLineWidth3D(double mainLineWidth3D) {
		if (this.getHandle() == 0) {
			String message = InternalResource.loadString("setMainLineWidth3D()", "Handle_ObjectHasBeenDisposed", "data_resources");
			throw new IllegalStateException(message);
		}
		// Forwards the width unchanged.
		GeoGraphicObjectNative.jni_SetMainLineWidth3D(this.getHandle(), mainLineWidth3D);
	}

	/**
	 * <p>获取是否限制符号的线型。
	 */
	public boolean getLineTypeLimit() {
		if (this.getHandle() == 0) {
			String message = InternalResource.loadString("getLineTypeLimit()", "Handle_ObjectHasBeenDisposed", "data_resources");
			throw new IllegalStateException(message);
		}
		// A boolean read directly from the native object.
		return GeoGraphicObjectNative.jni_GetLineTypeLimit(this.getHandle());
	}

	/**
	 * <p>设置是否限制符号的线型。
	 */
	public void setLineTypeLimit(boolean lineTypeLimit) {
		if (this.getHandle() == 0) {
			String message = InternalResource.loadString("setLineTypeLimit()", "Handle_ObjectHasBeenDisposed", "data_resources");
			throw new IllegalStateException(message);
		}
		// Stores the line-type flag natively.
		GeoGraphicObjectNative.jni_SetLineTypeLimit(this.getHandle(), lineTypeLimit);
	}

	/**
	 * 获取是否限制符号的线宽
	 */
	public boolean getLineWidthLimit() {
		if (this.getHandle() == 0) {
			String message = InternalResource.loadString("getLineWidthLimit()", "Handle_ObjectHasBeenDisposed", "data_resources");
			throw new IllegalStateException(message);
		}
		// Returns the line-width flag from native code.
		return GeoGraphicObjectNative.jni_GetLineWidthLimit(this.getHandle());
	}

	/**
	 * 设置是否限制符号的线宽
	 *
	 * @param lineWidthLimit
	 */
	public void setLineWidthLimit(boolean lineWidthLimit) {
		if (this.getHandle() == 0) {
			String message = InternalResource.loadString("setLineWidthLimit()", "Handle_ObjectHasBeenDisposed", "data_resources");
			throw new IllegalStateException(message);
		}
		// Stores the line-width flag natively.
		GeoGraphicObjectNative.jni_SetLineWidthLimit(this.getHandle(), lineWidthLimit);
	}

	/**
	 * <p>获取是否限制符号的线颜色。
	 */
	public boolean getLineColorLimit() {
		if (this.getHandle() == 0) {
			String message = InternalResource.loadString("getLineColorLimit()", "Handle_ObjectHasBeenDisposed", "data_resources");
			throw new IllegalStateException(message);
		}
		// Returns the line-color flag from native code.
		return GeoGraphicObjectNative.jni_GetLineColorLimit(this.getHandle());
	}

	/**
	 * <p>设置是否限制符号的线颜色。
	 */
	public void setLineColorLimit(boolean lineColorLimit) {
		if (this.getHandle() == 0) {
			String message = InternalResource.loadString("setLineColorLimit()", "Handle_ObjectHasBeenDisposed", "data_resources");
			throw new IllegalStateException(message);
		}
		// Stores the line-color flag natively.
		GeoGraphicObjectNative.jni_SetLineColorLimit(this.getHandle(), lineColorLimit);
	}

	/**
	 * <p>获取是否限制符号的填充效果。
	 */
	public boolean getFillLimit() {
		if (this.getHandle() == 0) {
			String message = InternalResource.loadString("getFillLimit()", "Handle_ObjectHasBeenDisposed", "data_resources");
			throw new IllegalStateException(message);
		}
		// Returns the fill flag from native code.
		return GeoGraphicObjectNative.jni_GetFillLimit(this.getHandle());
	}

	/**
	 * <p>设置是否限制符号的填充效果。
	 */
	public void setFillLimit(boolean fillLimit) {
		if (this.getHandle() == 0) {
			String message = InternalResource.loadString("setFillLimit()", "Handle_ObjectHasBeenDisposed", "data_resources");
			throw new IllegalStateException(message);
		}
		// Stores the fill flag natively.
		GeoGraphicObjectNative.jni_SetFillLimit(this.getHandle(), fillLimit);
	}

	/**
	 * <p>获取是否限制符号的填充颜色
	 */
	public boolean getFillColorLimit() {
		if (this.getHandle() == 0) {
			String message = InternalResource.loadString("getFillColorLimit()", "Handle_ObjectHasBeenDisposed", "data_resources");
			throw new IllegalStateException(message);
		}
		// Returns the fill-color flag from native code.
		return GeoGraphicObjectNative.jni_GetFillColorLimit(this.getHandle());
	}

	/**
	 * <p>设置是否限制符号的填充颜色
	 */
	public void setFillColorLimit(boolean fillColorLimit) {
		if (this.getHandle() == 0) {
			String message = InternalResource.loadString("setFillColorLimit()", "Handle_ObjectHasBeenDisposed", "data_resources");
			throw new IllegalStateException(message);
		}
		// Stores the fill-color flag natively.
		GeoGraphicObjectNative.jni_SetFillColorLimit(this.getHandle(), fillColorLimit);
	}

	/**
	 * 获取是否限制符号的边线效果。
	 */
	public boolean getSurroundLineLimit() {
		if (this.getHandle() == 0) {
			String message = InternalResource.loadString("getSurroundLineLimit()", "Handle_ObjectHasBeenDisposed", "data_resources");
			throw new IllegalStateException(message);
		}
		// Returns the surround-line flag from native code.
		return GeoGraphicObjectNative.jni_GetSurroundLineLimit(this.getHandle());
	}

	/**
	 * 设置是否限制符号的边线效果。
	 *
	 * @param surroundLineLimit
	 */
	public void setSurroundLineLimit(boolean surroundLineLimit) {
		if (this.getHandle() == 0) {
			String message = InternalResource.loadString("setSurroundLineLimit()", "Handle_ObjectHasBeenDisposed", "data_resources");
			throw new IllegalStateException(message);
		}
		// Stores the surround-line flag natively.
		GeoGraphicObjectNative.jni_SetSurroundLineLimit(this.getHandle(), surroundLineLimit);
	}

	/**
	 * <p>获取是否限制文本颜色。
	 */
	public boolean getFontColorLimit() {
		if (this.getHandle() == 0) {
			String message = InternalResource.loadString("getFontColorLimit()", "Handle_ObjectHasBeenDisposed", "data_resources");
			throw new IllegalStateException(message);
		}
		// Returns the font-color flag from native code.
		return GeoGraphicObjectNative.jni_GetFontColorLimit(this.getHandle());
	}

	/**
	 * <p>设置是否限制文本颜色。
	 */
	public void setFontColorLimit(boolean fontColorLimit) {
		if (this.getHandle() == 0) {
			String message = InternalResource.loadString("setFontColorLimit()", "Handle_ObjectHasBeenDisposed", "data_resources");
			throw new IllegalStateException(message);
		}
		// Stores the font-color flag natively.
		GeoGraphicObjectNative.jni_SetFontColorLimit(this.getHandle(), fontColorLimit);
	}

	/**
	 * <p>获取环绕线标志。
	 */

	public boolean getSurroundLineFlag() {
		if (this.getHandle() == 0) {
			String message = InternalResource.loadString("getSurroundLineFlag()", "Handle_ObjectHasBeenDisposed", "data_resources");
			throw new IllegalStateException(message);
		}
		// Returns the surround-line flag as native code reports it.
		return GeoGraphicObjectNative.jni_GetSurroundLineFlag(this.getHandle());
	}

	/**
	 * <p>设置环绕线标志。
	 */
	public void setSurroundLineFlag(boolean surroundLineFlag) {
		if (this.getHandle() == 0) {
			String message = InternalResource.loadString("setSurroundLineFlag()", "Handle_ObjectHasBeenDisposed", "data_resources");
			throw new IllegalStateException(message);
		}
		// Forwards the flag unchanged.
		GeoGraphicObjectNative.jni_SetSurroundLineFlag(this.getHandle(), surroundLineFlag);
	}

	/**
	 * <p>获取标绘对象的定位点。
	 */
	public Point3Ds getPositionPoints() {
		if (this.getHandle() == 0) {
			String message = InternalResource.loadString("getPositionPoints()", "Handle_ObjectHasBeenDisposed", "data_resources");
			throw new IllegalStateException(message);
		}
		Point3Ds points = new Point3Ds();
		// The count is read first so that the three arrays are sized to match what
		// jni_GetPositionPoints writes. A count of 0 gives an empty Point3Ds.
		int count = GeoGraphicObjectNative.jni_GetPositionPointCount(this.getHandle());
		double[] x = new double[count];
		double[] y = new double[count];
		double[] z = new double[count];
		// Native code fills the three parallel arrays, so point i is (x[i], y[i], z[i]).
		GeoGraphicObjectNative.jni_GetPositionPoints(this.getHandle(), x, y, z);
		for (int i = 0; i < count; i++) {
			// Every call builds new Point3D objects, so editing the returned collection does not
			// move the plotted object until it is passed to setPositionPoints.
			points.add(new com.torrerio.data.Point3D(x[i], y[i], z[i]));
		}
		return points;
	}

	/**
	 * <p>设置标绘对象的定位点。
	 */
	public void setPositionPoints(Point3Ds positionPoints) {
		if (this.getHandle() == 0) {
			String message = InternalResource.loadString("setPositionPoints()", "Handle_ObjectHasBeenDisposed", "data_resources");
			throw new IllegalStateException(message);
		}
		// The collection is flattened into three parallel arrays of equal length. An empty
		// collection sends three zero-length arrays, and a null one throws NullPointerException
		// here.
		int count = positionPoints.getCount();
		double[] x = new double[count];
		double[] y = new double[count];
		double[] z = new double[count];
		for (int i = 0; i < count; i++) {
			x[i] = positionPoints.getItem(i).getX();
			y[i] = positionPoints.getItem(i).getY();
			z[i] = positionPoints.getItem(i).getZ();
		}
		// Native code gets copies of the coordinates, so later changes to positionPoints have no
		// effect on this object.
		GeoGraphicObjectNative.jni_SetPositionPoints(this.getHandle(), x, y, z);
	}

	/**
	 * 获取标绘对象的子符号
	 */
	public SubSymbol[] getSubSymbols() {
		if (this.getHandle() == 0) {
			String message = InternalResource.loadString("getSubSymbols()", "Handle_ObjectHasBeenDisposed", "data_resources");
			throw new IllegalStateException(message);
		}
		// The count sizes the two parallel arrays, libID[i] and code[i], that describe sub-symbol
		// i.
		int count = GeoGraphicObjectNative.jni_GetSubSymbolCount(this.getHandle());
		int[] libID = new int[count];
		int[] code = new int[count];
		GeoGraphicObjectNative.jni_GetSubSymbols(this.getHandle(), libID, code);
		SubSymbol[] subSymbols = new SubSymbol[count];
		for (int i = 0; i < count; i++) {
			// Each SubSymbol is rebuilt from its pair of ints, so the array is a snapshot rather
			// than a live view.
			subSymbols[i] = new SubSymbol(libID[i], code[i]);
		}
		return subSymbols;
	}

	/**
	 * 设置标绘对象指定位置的子符号
	 */

	public void setSubSymbols(int index, SubSymbol symbol) {
		if (this.getHandle() == 0) {
			String message = InternalResource.loadString("setSubSymbols()", "Handle_ObjectHasBeenDisposed", "data_resources");
			throw new IllegalStateException(message);
		}
		// Replaces the single sub-symbol at index rather than the whole list. The libID and code
		// fields are read directly, and a null symbol throws NullPointerException.
		GeoGraphicObjectNative.jni_SetSubSymbols(this.getHandle(), symbol.libID, symbol.code, index);
	}

	/**
	 * 获取缩放比例数值列表
	 */
	public double[] getScaleValues() {
		if (this.getHandle() == 0) {
			String message = InternalResource.loadString("getScaleValues()", "Handle_ObjectHasBeenDisposed", "data_resources");
			throw new IllegalStateException(message);
		}
		// The count is read first so the array matches what jni_GetScaleValues fills; a count of 0
		// returns an empty array, not null.
		int count = GeoGraphicObjectNative.jni_GetScaleValueCount(this.getHandle());
		double[] values = new double[count];
		GeoGraphicObjectNative.jni_GetScaleValues(this.getHandle(), values);
		return values;
	}

	/**
	 * 设置缩放比例数值列表
	 */
	public void setScaleValues(double[] scaleValues) {
		if (this.getHandle() == 0) {
			String message = InternalResource.loadString("setScaleValues()", "Handle_ObjectHasBeenDisposed", "data_resources");
			throw new IllegalStateException(message);
		}
		// The caller's array is passed as is, with no length check in Java.
		GeoGraphicObjectNative.jni_SetScaleValues(this.getHandle(), scaleValues);
	}

	/**
	 * <p>获取几何对象渲染的符号的尺寸。
	 */
	public Size2D getSymbolSize() {
		if (this.getHandle() == 0) {
			String message = InternalResource.loadString("getSymbolSize()", "Handle_ObjectHasBeenDisposed", "data_resources");
			throw new IllegalStateException(message);
		}
		// Native code writes the width to slot 0 and the height to slot 1.
		double[] size2D = new double[2];
		GeoGraphicObjectNative.jni_GetSymbolSize(this.getHandle(), size2D);
		return new Size2D(size2D[0], size2D[1]);
	}

	/**
	 * <p>设置几何对象渲染的符号的尺寸。锁定宽高比时按原有比例调整。
	 */

	public void setSymbolSize(Size2D value) {
		if (getHandle() == 0) {
			String message = InternalResource.loadString("setSymbolSize()", "Handle_ObjectHasBeenDisposed", "data_resources");
			throw new IllegalStateException(message);
		}
		// size and value are the same object, not a copy, so when the ratio is locked the setWidth
		// and setHeight calls below also change the caller's Size2D.
		Size2D size = value;
		// The lock flag and the old size come from two separate native reads. With the lock off,
		// the requested size goes to native code untouched.
		if (getLimitWidthHeight()) {
			Size2D oldSize = getSymbolSize();
			// Exact double comparisons pick the branch. With an old size of 10 x 20, a request of
			// 30 x 20 changes only the width, so the height becomes 20 * 30 / 10 = 60. A request
			// of 10 x 40 changes only the height, so the width becomes 10 * 40 / 20 = 20. A
			// request of 10 x 20 matches both and passes through unchanged.
			if (oldSize.getWidth() != value.getWidth() && oldSize.getHeight() == value.getHeight()) {
				// 只改了宽度，按比例调整高度
				size.setHeight(oldSize.getHeight() * value.getWidth() / oldSize.getWidth());
			} else if (oldSize.getWidth() == value.getWidth() && oldSize.getHeight() != value.getHeight()) {
				// 只改了高度，按比例调整宽度
				size.setWidth(oldSize.getWidth() * value.getHeight() / oldSize.getHeight());
			} else if (oldSize.getWidth() != value.getWidth() && oldSize.getHeight() != value.getHeight()) {
				// 宽高都改了，按较大的缩放比调整
				double scaleX = value.getWidth() / oldSize.getWidth();
				// Continuing the 10 x 20 example, a request of 15 x 60 gives scaleX = 1.5 and
				// scaleY = 3. A zero old width or height divides by zero in double arithmetic,
				// which gives an infinite or NaN factor rather than an exception.
				double scaleY = value.getHeight() / oldSize.getHeight();
				// Taking the larger factor means that, for positive sizes, neither side ends up
				// smaller than requested.
				double scale = (scaleY > scaleX) ? scaleY : scaleX;
				// With scale = 3 the stored size is 30 x 60 rather than the requested 15 x 60,
				// keeping the old 1:2 ratio.
				size.setWidth(scale * oldSize.getWidth());
				size.setHeight(scale * oldSize.getHeight());
			}
		}
		// Sends whatever width and height the branches above left in size.
		GeoGraphicObjectNative.jni_SetSymbolSize(this.getHandle(), size.getWidth(), size.getHeight());
	}

	/**
	 * <p>获取格网符号的尺寸。
	 */
	public Size2D getGridSymbolSize() {
		if (this.getHandle() == 0) {
			String message = InternalResource.loadString("getGridSymbolSize()", "Handle_ObjectHasBeenDisposed", "data_resources");
			throw new IllegalStateException(message);
		}
		double[] sizes = new double[2];
		// Native code fills a two-slot array, width first and then height.
		GeoGraphicObjectNative.jni_GetGridSymbolSize(this.getHandle(), sizes);
		return new Size2D(sizes[0], sizes[1]);
	}

	/**
	 * <p>设置格网符号的尺寸。
	 */
	public void setGridSymbolSize(Size2D gridSymbolSize) {
		if (this.getHandle() == 0) {
			String message = InternalResource.loadString("setGridSymbolSize()", "Handle_ObjectHasBeenDisposed", "data_resources");
			throw new IllegalStateException(message);
		}

		// Only the two doubles are sent; a null gridSymbolSize throws NullPointerException.
		GeoGraphicObjectNative.jni_SetGridSymbolSize(this.getHandle(), gridSymbolSize.getWidth(), gridSymbolSize.getHeight());
	}

	/**
	 * 获取图片的尺寸。
	 */
	public Size2D getPictureSize() {
		if (this.getHandle() == 0) {
			String message = InternalResource.loadString("getPictureSize()", "Handle_ObjectHasBeenDisposed", "data_resources");
			throw new IllegalStateException(message);
		}
		double[] sizes = new double[2];
		// Returns a new Size2D built from the two-slot array, width first.
		GeoGraphicObjectNative.jni_GetPictureSize(this.getHandle(), sizes);
		return new Size2D(sizes[0], sizes[1]);
	}

	/**
	 * 设置图片的尺寸。
	 */
	public void setPictureSize(Size2D pictureSize) {
		if (this.getHandle() == 0) {
			String message = InternalResource.loadString("setPictureSize()", "Handle_ObjectHasBeenDisposed", "data_resources");
			throw new IllegalStateException(message);
		}
		// Forwards width and height as plain doubles.
		GeoGraphicObjectNative.jni_SetPictureSize(this.getHandle(), pictureSize.getWidth(), pictureSize.getHeight());
	}

	/**
	 * Returns one GeoGraphicObject for each inner cell handle reported by native code.
	 */
	public GeoGraphicObject[] getInnerCells() {
		if (this.getHandle() == 0) {
			String message = InternalResource.loadString("getInnerCells()", "Handle_ObjectHasBeenDisposed", "data_resources");
			throw new IllegalStateException(message);
		}
		// The count sizes the handle array before native code fills it; 0 gives an empty array.
		int count = GeoGraphicObjectNative.jni_GetInnerCellCount(this.getHandle());
		long[] handles = new long[count];
		GeoGraphicObjectNative.jni_GetInnerCells(this.getHandle(), handles);
		GeoGraphicObject[] temp = new GeoGraphicObject[count];
		for (int i = 0; i < count; i++) {
			// The package-private constructor wraps each child handle without taking ownership of
			// it.
			temp[i] = new GeoGraphicObject(handles[i]);
		}
		return temp;
	}

	/**
	 * 获取内部定位点。
	 */
	public Point2Ds getInnerPositionPoints() {
		if (this.getHandle() == 0) {
			String message = InternalResource.loadString("getInnerPositionPoints()", "Handle_ObjectHasBeenDisposed", "data_resources");
			throw new IllegalStateException(message);
		}
		Point2Ds points = new Point2Ds();
		// The count sizes the x and y arrays, so an empty result is an empty Point2Ds.
		int count = GeoGraphicObjectNative.jni_GetInnerPositionPointCount(this.getHandle());
		double[] x = new double[count];
		double[] y = new double[count];
		GeoGraphicObjectNative.jni_GetInnerPositionPoints(this.getHandle(), x, y);
		for (int i = 0; i < count; i++) {
			// Inner points are two-dimensional, unlike the 3D position points; each one is a new
			// Point2D.
			Point2D point = new Point2D(x[i], y[i]);
			points.add(point);
		}
		return points;
	}

	/**
	 * Returns nothing in Java; the effect of the computation stays in the native object.
	 */
	public void computeScalePoint(Point2D posPt, int index) {
		if (this.getHandle() == 0) {
			String message = InternalResource.loadString("computeScalePoint()", "Handle_ObjectHasBeenDisposed", "data_resources");
			throw new IllegalStateException(message);
		}
		// Only the coordinates of posPt and the index are sent; a null posPt throws
		// NullPointerException.
		GeoGraphicObjectNative.jni_ComputeScalePoint(this.getHandle(), posPt.getX(), posPt.getY(), index);
	}

	/**
	 * Reads the anchor point after the disposed-handle check.
	 */
	public Point2D getAnchorPoint() {
		if (this.getHandle() == 0) {
			String message = InternalResource.loadString("getAnchorPoint()", "Handle_ObjectHasBeenDisposed", "data_resources");
			throw new IllegalStateException(message);
		}
		double[] a2D = new double[2];
		// Native code writes x to slot 0 and y to slot 1, and a new Point2D is built from them.
		GeoGraphicObjectNative.jni_GetAnchorPoint(this.getHandle(), a2D);
		return new Point2D(a2D[0], a2D[1]);
	}

	/**
	 * 获取缩放点。
	 */
	public Point3Ds getScalePoints() {
		if (this.getHandle() == 0) {
			String message = InternalResource.loadString("getPositionPoints()", "Handle_ObjectHasBeenDisposed", "data_resources");
			throw new IllegalStateException(message);
		}
		Point3Ds points = new Point3Ds();
		// The count sizes the three coordinate arrays, the same way getPositionPoints does.
		int count = GeoGraphicObjectNative.jni_GetScalePointCount(this.getHandle());
		double[] x = new double[count];
		double[] y = new double[count];
		double[] z = new double[count];
		GeoGraphicObjectNative.jni_GetScalePoints(this.getHandle(), x, y, z);
		for (int i = 0; i < count; i++) {
			// Each scale point becomes a new Point3D, so the returned collection is a snapshot.
			points.add(new com.torrerio.data.Point3D(x[i], y[i], z[i]));
		}
		return points;
	}

	/**
	 * 设置缩放点。
	 */
	public void setScalePoints(Point3Ds scalePoints) {
		if (this.getHandle() == 0) {
			String message = InternalResource.loadString("setScalePoints()", "Handle_ObjectHasBeenDisposed", "data_resources");
			throw new IllegalStateException(message);
		}
		// Flattens scalePoints into three parallel arrays; an empty collection sends zero-length
		// arrays.
		int count = scalePoints.getCount();
		double[] x = new double[count];
		double[] y = new double[count];
		double[] z = new double[count];
		for (int i = 0; i < count; i++) {
			x[i] = scalePoints.getItem(i).getX();
			y[i] = scalePoints.getItem(i).getY();
			z[i] = scalePoints.getItem(i).getZ();
		}
		// Native code receives copies of the coordinates, not the Point3Ds collection.
		GeoGraphicObjectNative.jni_SetScalePoints(this.getHandle(), x, y, z);
	}

	/**
	 * 获取各个子符号的优先级
	 */
	public int[] getSymbolRanks() {
		if (this.getHandle() == 0) {
			String message = InternalResource.loadString("getSymbolRanks()", "Handle_ObjectHasBeenDisposed", "data_resources");
			throw new IllegalStateException(message);
		}
		// The count sizes the array before native code fills it, so the result has exactly count
		// entries.
		int count = GeoGraphicObjectNative.jni_GetSymbolRankCount(this.getHandle());
		int[] reV = new int[count];
		GeoGraphicObjectNative.jni_GetSymbolRanks(this.getHandle(), reV);
		return reV;
	}

	/**
	 * 获取是否存在中间标记
	 */
	public boolean getMiddleMarkExist() {
		if (this.getHandle() == 0) {
			String message = InternalResource.loadString("getMiddleMarkExist()", "Handle_ObjectHasBeenDisposed", "data_resources");
			throw new IllegalStateException(message);
		}
		// This class has no matching setter, so the flag can only be read.
		return GeoGraphicObjectNative.jni_GetMiddleMarkExist(this.getHandle());
	}

	/**
	 * Returns the int from jni_GetAlgoMaxEditPts after the handle check.
	 */
	public int getAlgoMaxEditPts() {
		if (this.getHandle() == 0) {
			String message = InternalResource.loadString("getAlgoMaxEditPts()", "Handle_ObjectHasBeenDisposed", "data_resources");
			throw new IllegalStateException(message);
		}
		return GeoGraphicObjectNative.jni_GetAlgoMaxEditPts(this.getHandle());
	}

	/**
	 * Returns the int from jni_GetAlgoMinEditPts after the handle check.
	 */
	public int getAlgoMinEditPts() {
		if (this.getHandle() == 0) {
			String message = InternalResource.loadString("getAlgoMinEditPts()", "Handle_ObjectHasBeenDisposed", "data_resources");
			throw new IllegalStateException(message);
		}
		return GeoGraphicObjectNative.jni_GetAlgoMinEditPts(this.getHandle());
	}

	public Rectangle2D getMiddleMarkBounds() {
		if (this.getHandle() == 0) {
			String message = InternalResource.loadString("getMiddleMarkBounds()", "Handle_ObjectHasBeenDisposed", "data_resources");
			throw new IllegalStateException(message);
		}
		// Native code fills four doubles, which are handed to the Rectangle2D constructor in the
		// same order.
		double[] v = new double[4];
		GeoGraphicObjectNative.jni_GetMiddleMarkBounds(this.getHandle(), v);
		return new Rectangle2D(v[0], v[1], v[2], v[3]);
	}

	public boolean isCanFill() {
		if (this.getHandle() == 0) {
			String message = InternalResource.loadString("isCanFill()", "Handle_ObjectHasBeenDisposed", "data_resources");
			throw new IllegalStateException(message);
		}
		// A read-only flag from native code; this class offers no setter for it.
		return GeoGraphicObjectNative.jni_IsCanFill(this.getHandle());
	}

	/**
	 * 获取当前符号是否封闭的属性
	 */
	public boolean isPolybezierClose() {

		// No Java-side handle check runs before this call; the boolean comes straight from native
		// code.
		return GeoGraphicObjectNative.jni_IsPolybezierClose(this.getHandle());
	}

	/**
	 * 设置当前符号是否封闭的属性
	 */
	public void setPolybezierClose(boolean isClose) {

		// Forwards the flag directly to native code.
		GeoGraphicObjectNative.jni_SetPolybezierClose(this.getHandle(), isClose);
	}

	public String getUuID() {

		// Returns the String that native code reports for this object.
		return GeoGraphicObjectNative.jni_GetUuID(this.getHandle());
	}

	/**
	 * Reads the flag directly, with no handle check first.
	 */
	public boolean IsShowBloodVolume() {
		return GeoGraphicObjectNative.jni_IsShowBloodVolume(this.getHandle());
	}

	public void SetShowBloodVolume(boolean isShow) {
		// Sends the flag to jni_SetIsShowBloodVolume.
		GeoGraphicObjectNative.jni_SetIsShowBloodVolume(this.getHandle(), isShow);
	}

	public double GetBloodVolume() {
		// Returns the double from native code unchanged.
		return GeoGraphicObjectNative.jni_GetBloodVolume(this.getHandle());
	}

	public void SetBloodVolume(double value) {
		// Forwards the value without a range check.
		GeoGraphicObjectNative.jni_SetBloodVolume(this.getHandle(), value);
	}

	public void AddAvoidRegion(GeoRegion region) {
		// A null region is ignored silently instead of throwing, unlike most setters in this
		// class.
		if (region == null)
			return;
		// Only the region's handle is passed on; no clone is made first, unlike the text style
		// setters.
		GeoGraphicObjectNative.jni_AddAvoidRegion(this.getHandle(), region.getHandle());
	}

	public void SetAvoidRegion(GeoRegion region, int index) {
		if (region == null)
			return;
		// A null region returns early, so nothing at index is changed.
		GeoGraphicObjectNative.jni_SetAvoidRegion(this.getHandle(), region.getHandle(), index);
	}

	public GeoRegion GetAvoidRegion(int index) {
		// The index goes to native code without bounds checking in Java.
		long geoRegionHandle = GeoGraphicObjectNative.jni_GetAvoidRegion(this.getHandle(), index);
		// A zero handle from native code is returned to the caller as null.
		if (geoRegionHandle == 0) {
			return null;
		}
		// Each call wraps the returned handle in a new GeoRegion; how that handle is owned depends
		// on the GeoRegion(long) constructor.
		return new GeoRegion(geoRegionHandle);
	}

	public int GetAvoidRegionCount() {
		// Returns the region count as native code reports it; it can be used to bound the index
		// for GetAvoidRegion.
		return GeoGraphicObjectNative.jni_GetAvoidRegionCount(this.getHandle());
	}

	public boolean RemoveAvoidRegion(int index) {
		// The boolean from native code is passed back as the result.
		return GeoGraphicObjectNative.jni_RemoveAvoidRegion(this.getHandle(), index);
	}

	public boolean RemoveAllAvoidRegion() {
		// Returns the native result as a boolean.
		return GeoGraphicObjectNative.jni_RemoveAllAvoidRegion(this.getHandle());
	}

	public int GetWallOpaqueRate() {
		// Returns the int from native code unchanged.
		return GeoGraphicObjectNative.jni_GetWallOpaqueRate(this.getHandle());
	}

	public void SetWallOpaqueRate(int value) {
		// Forwards the int without a range check.
		GeoGraphicObjectNative.jni_SetWallOpaqueRate(this.getHandle(), value);
	}

}
