/*
 * Java wrapper around a native axis-aligned 3D box that is reached through a handle kept by
 * InternalHandleDisposable. Every corner accessor first checks that the handle is non-zero and
 * throws IllegalStateException otherwise. It then calls BoundingBoxNative, which fills a
 * three-element x, y, z array that is copied into a new Point3D. A returned corner is therefore
 * detached: changing it leaves the box unchanged until setLower or setUpper writes it back. The
 * public constructors own their handle, while the package constructor only wraps one. A box counts
 * as empty exactly when both corners equal Point3D.getEMPTY().
 */
package com.torrerio.data;

/**
 * <p>
 * BoundingBox 对象表示包围盒，即一个三维空间中的范围。<br>
 * BoundingBox 用两个三维坐标点 Lower 和 Upper 表示它所构成的包围盒范围。Lower
 * 表示包围盒坐标比较小的角点，包括最小的 <br>
 * X,Y,Z 坐标值；Upper 表示包围盒坐标比较大的角点，包括最大的 X,Y,Z 坐标值。Lower 和 Upper
 * 构成的矩形包围盒为空间中与坐标轴平行的包围盒。
 * </p>
 */

public class BoundingBox extends InternalHandleDisposable {

	/**
	 * 创建一个 BoundingBox 对象。
	 */

	public BoundingBox() {
		// The true flag marks the new native box as owned by this object, so dispose() is allowed
		// to delete it.
		setHandle(BoundingBoxNative.jni_New(), true);
	}

	/**
	 * 使用指定的 BoundingBox 创建一个 BoundingBox 对象。
	 * 
	 * @param original
	 *            原始 BoundingBox 对象，即用于克隆的对象。
	 */

	public BoundingBox(BoundingBox original) {

		if (null == original) {
			String sInfo = InternalResource.loadString("boundingBox", "Global_ArgumentNull", "data_resources");
			throw new NullPointerException(sInfo);
		}

		// A zero handle means the original has already been disposed; it is rejected before any
		// native clone is attempted.
		long hOriginal = InternalHandleDisposable.getHandle(original);

		if (hOriginal == 0) {
			String sInfo = InternalResource.loadString("boundingBox", "Handle_ObjectHasBeenDisposed",
					"data_resources");
			throw new IllegalArgumentException(sInfo);
		}

		setHandle(BoundingBoxNative.jni_Clone(hOriginal), true);

		// Referring to original after the native clone keeps it reachable until the copy has been
		// made.
		InternalHandleDisposable.makeSureNativeObjectLive(original);
	}

	/**
	 * 使用表示包围盒范围角点的两个点构造一个 BoundingBox 对象。
	 * 
	 * @param lower
	 *            BoundingBox 的 Lower 值。
	 * @param upper
	 *            BoundingBox 的 Upper 值。
	 */

	public BoundingBox(Point3D lower, Point3D upper) {
		// The corners are passed as given, lower's x, y, z first. A null point throws
		// NullPointerException from its getter before any native object is created.
		setHandle(
				BoundingBoxNative.jni_New2(lower.getX(), lower.getY(), lower.getZ(), upper.getX(), upper.getY(),
						upper.getZ()), true);
	}

	/**
	 * Wraps an existing native box without taking ownership (false), so dispose() on this instance
	 * throws UnsupportedOperationException.
	 */
	BoundingBox(long handle) {

		if (0 == handle) {
			String sInfo = InternalResource.loadString("handle", "Global_InvalidConstructorArgument",
					"data_resources");
			throw new IllegalArgumentException(sInfo);
		}
		setHandle(handle, false);

	}

	/**
	 * 返回一个空的包围盒。
	 * 
	 * @return 一个空的包围盒。
	 */

	public static BoundingBox getEMPTY() {

		Point3D lower = Point3D.getEMPTY();
		Point3D upper = Point3D.getEMPTY();
		// Both corners hold the Point3D EMPTY value, which is exactly the state isEmpty() tests
		// for.
		return new BoundingBox(lower, upper);
	}

	/**
	 * 判断该包围盒是否为空。
	 * 
	 * @return 如果包围盒为空，返回 true ；否则，返回 false 。
	 */

	public boolean isEmpty() {

		boolean isEMPTY = false;
		Point3D lower = this.getLower();
		Point3D upper = this.getUpper();
		Point3D EMPTY = Point3D.getEMPTY();
		// Both corners must match EMPTY. A box with only one EMPTY corner is not empty.
		if (EMPTY.equals(lower) && EMPTY.equals(upper)) {
			isEMPTY = true;
		}
		return isEMPTY;
	}

	/**
	 * 返回包围盒左下角点，即包围盒中坐标最小的角点。
	 * 
	 * @return 包围盒左下角点，即包围盒中坐标最小的角点。
	 */

	public Point3D getLower() {
		if (getHandle() == 0) {
			String sInfo = InternalResource.loadString("getLower()", "Handle_ObjectHasBeenDisposed",
					"data_resources");
			throw new IllegalStateException(sInfo);
		}

		double[] result = new double[3];
		// The native call fills result in the order x, y, z. A new Point3D is built on every call.
		BoundingBoxNative.jni_GetLower(getHandle(), result);

		Point3D lower = new Point3D();
		lower.setX(result[0]);
		lower.setY(result[1]);
		lower.setZ(result[2]);
		return lower;

	}

	/**
	 * 设置包围盒左下角点，即包围盒中坐标最小的角点。
	 * 
	 * @param lower
	 *            包围盒左下角点，即包围盒中坐标最小的角点。
	 */

	public void setLower(Point3D lower) {
		if (getHandle() == 0) {
			String sInfo = InternalResource.loadString("setLower(Point3D lower)", "Handle_ObjectHasBeenDisposed",
					"data_resources");
			throw new IllegalStateException(sInfo);
		}

		// left, down and low are just the point's x, y and z. A null argument throws
		// NullPointerException after the handle check.
		double left = lower.getX();
		double down = lower.getY();
		double low = lower.getZ();
		BoundingBoxNative.jni_SetLower(getHandle(), left, down, low);

	}

	/**
	 * 返回包围盒右上角点，即包围盒中坐标最大的角点。
	 * 
	 * @return 包围盒右上角点，即包围盒中坐标最大的角点。
	 */

	public Point3D getUpper() {
		if (getHandle() == 0) {
			String sInfo = InternalResource.loadString("getUpper()", "Handle_ObjectHasBeenDisposed",
					"data_resources");
			throw new IllegalStateException(sInfo);
		}

		double[] result = new double[3];
		BoundingBoxNative.jni_GetUpper(getHandle(), result);

		Point3D upper = new Point3D();
		upper.setX(result[0]);
		upper.setY(result[1]);
		upper.setZ(result[2]);
		return upper;
	}

	/**
	 * 设置包围盒右上角点，即包围盒中坐标最大的角点。
	 * 
	 * @param upper
	 *            包围盒右上角点，即包围盒中坐标最大的角点。
	 */

	public void setUpper(Point3D upper) {
		if (getHandle() == 0) {
			String sInfo = InternalResource.loadString("setUpper(Point3D upper)", "Handle_ObjectHasBeenDisposed",
					"data_resources");
			throw new IllegalStateException(sInfo);
		}

		double left = upper.getX();
		double down = upper.getY();
		double low = upper.getZ();
		BoundingBoxNative.jni_SetUpper(getHandle(), left, down, low);

	}

	/**
	 * 获取包围盒的中心点坐标
	 * 
	 * @return 包围盒中心点坐标
	 */

	public Point3D getCenter() {
		if (getHandle() == 0) {
			String sInfo = InternalResource.loadString("getCenter()", "Handle_ObjectHasBeenDisposed",
					"data_resources");
			throw new IllegalStateException(sInfo);
		}

		double[] result = new double[3];
		// The centre is computed on the native side from the current corners, not stored in Java.
		BoundingBoxNative.jni_GetCenter(getHandle(), result);

		Point3D center = new Point3D();
		center.setX(result[0]);
		center.setY(result[1]);
		center.setZ(result[2]);
		return center;
	}

	/**
	 * 比较当前包围盒对象与另一包围盒对象是否相等。如果是相等，则返回 true ；如果不相等则返回 false 。
	 * 
	 * @param rect
	 *            要比较的包围盒对象。
	 * @return 如果两个对像相同，则为 true ，否则为 false 。
	 */

	public boolean equals(BoundingBox rect) {
		boolean bEqual = false;
		// A null argument yields false instead of throwing.
		if (rect == null) {
            return bEqual;
        }
        // Lower, upper and centre are each read from native on both boxes and compared with
        // Point3D.equals, so one comparison makes six native reads.
        if ((rect.getLower().equals(this.getLower())) && (rect.getUpper().equals(this.getUpper()))
                && (rect.getCenter().equals(this.getCenter())))
        {
            bEqual = true;
        }
		return bEqual;
	}

	/**
	 * 返回当前包围盒的字符串表示
	 * 
	 * @return 当前包围盒的字符串表示
	 */

	public String toString() {
		// Each coordinate needs its own native read. Double values print as Double.toString gives
		// them, so the result looks like (lower={x=0.0,y=0.0,z=0.0},upper={x=1.0,y=2.0,z=3.0}).
		StringBuffer sb = new StringBuffer();
		sb.append("(lower={x=");
		sb.append(this.getLower().getX());
		sb.append(",y=");
		sb.append(this.getLower().getY());
		sb.append(",z=");
		sb.append(this.getLower().getZ());
		sb.append("},upper={x=");
		sb.append(this.getUpper().getX());
		sb.append(",y=");
		sb.append(this.getUpper().getY());
		sb.append(",z=");
		sb.append(this.getUpper().getZ());
		sb.append("})");
		return sb.toString();
	}

	/**
	 * 释放非托管内存。
	 */

	public void dispose() {
		// Only owned boxes may be disposed. A second dispose() on an owned box does nothing
		// because the handle is already zero.
		if (!getIsDisposable()) {
			String sInfo = InternalResource.loadString("dispose()", "Handle_UndisposableObject",
					"data_resources");
			throw new UnsupportedOperationException(sInfo);
		}
		if (getHandle() != 0) {
			BoundingBoxNative.jni_Delete(getHandle());
			setHandle(0);
		}
	}

}
