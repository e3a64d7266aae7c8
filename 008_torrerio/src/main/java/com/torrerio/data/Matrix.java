package com.torrerio.data;

/**
 * @brief 空间变换矩阵对象
 * @remarks Matrix 对象表示 4 * 4 空间变换矩阵。
 */
public class Matrix extends InternalHandleDisposable {

	// region Constructed object and clean object

	/**
	 * @brief 构造空间变换矩阵对象
	 */
	public Matrix() {
		setHandle(MatrixNative.jni_New(),true);
	}

	/**
	 * 根据 Matrix 矩阵指针构造对象
	 * @param handle 对象指针
	 */
	protected Matrix(long handle) {
		// Copies the matrix behind the given handle and owns the copy; the caller still owns and
		// must free the original.
		setHandle(MatrixNative.jni_New2(handle), true);
	}

	/**
	 * @brief 清空对象资源
	 */
	@Override
	public void dispose() {
		if (getIsDisposable()) {
			if (getHandle() != 0) {
				MatrixNative.jni_Delete(getHandle());
				clearHandle();
			}
		} else {
			String message = InternalResource.loadString("Matrix", "Handle_UndisposableObject",
					"data_resources");
			throw new UnsupportedOperationException(message);
		}
	}

	// endregion

	// region Public Method

	/**
	 * @brief 获取当前矩阵数组中的值
	 * @return 矩阵中的值
	 */
	public double[] getArrayValue() {
		if (getHandle() == 0) {
			String message = InternalResource.loadString("Matrix", "Handle_ObjectHasBeenDisposed",
					"data_resources");
			throw new IllegalStateException(message);
		}
		// The matrix is 4×4, so the native side fills 16 values into the array it is given.
		double[] result = new double[16];
		MatrixNative.jni_GetArrayValue(getHandle(), result);
		return result;
	}

	/**
	 * @brief 用数组设置当前矩阵的值
	 * @param matrix 用于设置矩阵的值，数组必须且只能包含 16
	 *            个数字（1，2，3，4，5，6，7，8，9，10，11，12，13，14，15，16）。
	 */
	public void setArrayValue(double[] matrix) {
		// Arrays that are not 16 long are silently ignored, and a null array throws a
		// NullPointerException; there is no handle check either.
		if (matrix.length == 16) {
			MatrixNative.jni_SetArrayValue(getHandle(), matrix);
		}
	}

	/**
	 * @brief 转换矩阵
	 * @remarks 将此矩阵乘以另一个矩阵，表示对矩阵做转换操作。
	 * @param mat 用于相乘的矩阵。
	 * @return 转换后的矩阵。
	 */
	public Matrix multipy(Matrix mat) {
		if (getHandle() == 0) {
			String message = InternalResource.loadString("Matrix", "Handle_ObjectHasBeenDisposed",
					"data_resources");
			throw new IllegalStateException(message);
		}
		if (mat == null) {
			String message = InternalResource.loadString("mat", "Global_ArgumentNull",
					"data_resources");
			throw new IllegalStateException(message);
		}

		// The product is wrapped with the copying constructor, so a new owned matrix is returned
		// and this one is left unchanged.
		long handle = MatrixNative.jni_Multipy(getHandle(), mat.getHandle());
		Matrix result = new Matrix(handle);
		MatrixNative.jni_Delete(handle);
		return result;
	}

	/**
	 * 用矩阵变换点。
	 */
	public static Point3D multiply(Point3D pnt, Matrix mat) {
		if (pnt == null) {
			String message = InternalResource.loadString("pnt", "Global_ArgumentNull",
					"data_resources");
			throw new IllegalStateException(message);
		}

		if (mat == null) {
			String message = InternalResource.loadString("mat", "Global_ArgumentNull",
					"data_resources");
			throw new IllegalStateException(message);
		}

		// Receives the x, y and z of the transformed point from the native side.
		double[] arrDouble = new double[3];

		MatrixNative.jni_Multipy2(pnt.getX(), pnt.getY(), pnt.getZ(), mat.getHandle(), arrDouble);
		return new Point3D(arrDouble[0], arrDouble[1], arrDouble[2]);
	}

	// endregion

	// region Angle method

	/**
	 * 从矩阵中提取X→Y→Z轴三个方向的旋转角度。
	 * 
	 * @param anglesXYZ
	 *            第0位为X轴角度值，第1为Y轴角度值，第2位为Z轴角度值
	 * @return 是否成功
	 */
	public boolean toAnglesXYZ(double[] anglesXYZ) {
		if (getHandle() == 0) {
			String message = InternalResource.loadString("Matrix", "Handle_ObjectHasBeenDisposed",
					"data_resources");
			throw new IllegalStateException(message);
		}

		if (anglesXYZ == null) {
			String message = InternalResource.loadString("anglesXYZ", "Global_ArgumentNull",
					"data_resources");
			throw new IllegalStateException(message);
		}
		// The native side writes exactly three angles, in the axis order named by the method.
		if (anglesXYZ.length != 3) {
			String message = InternalResource.loadString("anglesXYZ", "Invalid_ArgumentValue",
					"data_resources");
			throw new IllegalStateException(message);
		}

		return MatrixNative.jni_ToAnglesXYZ(getHandle(), anglesXYZ);
	}

	/**
	 * 从矩阵中提取X→Z→Y轴三个方向的旋转角度。
	 * 
	 * @param anglesXYZ
	 *            第0位为X轴角度值，第1为Z轴角度值，第2位为Y轴角度值
	 * @return 是否成功
	 */
	public boolean toAnglesXZY(double[] anglesXYZ) {
		if (getHandle() == 0) {
			String message = InternalResource.loadString("Matrix", "Handle_ObjectHasBeenDisposed",
					"data_resources");
			throw new IllegalStateException(message);
		}

		if (anglesXYZ == null) {
			String message = InternalResource.loadString("anglesXYZ", "Global_ArgumentNull",
					"data_resources");
			throw new IllegalStateException(message);
		}
		if (anglesXYZ.length != 3) {
			String message = InternalResource.loadString("anglesXYZ", "Invalid_ArgumentValue",
					"data_resources");
			throw new IllegalStateException(message);
		}

		return MatrixNative.jni_ToAnglesXZY(getHandle(), anglesXYZ);
	}

	/**
	 * 从矩阵中提取Y→X→Z轴三个方向的旋转角度。
	 * 
	 * @param anglesXYZ
	 *            第0位为Y轴角度值，第1为X轴角度值，第2位为Z轴角度值
	 * @return 是否成功
	 */
	public boolean toAnglesYXZ(double[] anglesXYZ) {
		if (getHandle() == 0) {
			String message = InternalResource.loadString("Matrix", "Handle_ObjectHasBeenDisposed",
					"data_resources");
			throw new IllegalStateException(message);
		}

		if (anglesXYZ == null) {
			String message = InternalResource.loadString("anglesXYZ", "Global_ArgumentNull",
					"data_resources");
			throw new IllegalStateException(message);
		}
		if (anglesXYZ.length != 3) {
			String message = InternalResource.loadString("anglesXYZ", "Invalid_ArgumentValue",
					"data_resources");
			throw new IllegalStateException(message);
		}

		return MatrixNative.jni_ToAnglesYXZ(getHandle(), anglesXYZ);
	}

	/**
	 * 从矩阵中提取Y→Z→X轴三个方向的旋转角度。
	 * 
	 * @param anglesXYZ
	 *            第0位为Y轴角度值，第1为Z轴角度值，第2位为X轴角度值
	 * @return 是否成功
	 */
	public boolean toAnglesYZX(double[] anglesXYZ) {
		if (getHandle() == 0) {
			String message = InternalResource.loadString("Matrix", "Handle_ObjectHasBeenDisposed",
					"data_resources");
			throw new IllegalStateException(message);
		}

		if (anglesXYZ == null) {
			String message = InternalResource.loadString("anglesXYZ", "Global_ArgumentNull",
					"data_resources");
			throw new IllegalStateException(message);
		}
		if (anglesXYZ.length != 3) {
			String message = InternalResource.loadString("anglesXYZ", "Invalid_ArgumentValue",
					"data_resources");
			throw new IllegalStateException(message);
		}

		return MatrixNative.jni_ToAnglesYZX(getHandle(), anglesXYZ);
	}

	/**
	 * 从矩阵中提取Z→X→Y轴三个方向的旋转角度。
	 * 
	 * @param anglesXYZ
	 *            第0位为Z轴角度值，第1为X轴角度值，第2位为Y轴角度值
	 * @return 是否成功
	 */
	public boolean toAnglesZXY(double[] anglesXYZ) {
		if (getHandle() == 0) {
			String message = InternalResource.loadString("Matrix", "Handle_ObjectHasBeenDisposed",
					"data_resources");
			throw new IllegalStateException(message);
		}

		if (anglesXYZ == null) {
			String message = InternalResource.loadString("anglesXYZ", "Global_ArgumentNull",
					"data_resources");
			throw new IllegalStateException(message);
		}
		if (anglesXYZ.length != 3) {
			String message = InternalResource.loadString("anglesXYZ", "Invalid_ArgumentValue",
					"data_resources");
			throw new IllegalStateException(message);
		}

		return MatrixNative.jni_ToAnglesZXY(getHandle(), anglesXYZ);
	}

	/**
	 * 从矩阵中提取Z→Y→X轴三个方向的旋转角度。
	 * 
	 * @param arrAngles
	 *            第0位为Z轴角度值，第1为Y轴角度值，第2位为X轴角度值
	 * @return 是否成功
	 */
	public boolean toAnglesZYX(double arrAngles[]) {
		if (getHandle() == 0) {
			String message = InternalResource.loadString("Matrix", "Handle_ObjectHasBeenDisposed",
					"data_resources");
			throw new IllegalStateException(message);
		}

		if (arrAngles == null) {
			String message = InternalResource.loadString("anglesXYZ", "Global_ArgumentNull",
					"data_resources");
			throw new IllegalStateException(message);
		}
		if (arrAngles.length != 3) {
			String message = InternalResource.loadString("anglesXYZ", "Invalid_ArgumentValue",
					"data_resources");
			throw new IllegalStateException(message);
		}

		return MatrixNative.jni_ToAnglesZYX(getHandle(), arrAngles);
	}

	// endregion 

	// region 创建对象

	/**
	 * @brief 创建平移变换矩阵
	 * @param x
	 *            X 方向的平移量。
	 * @param y
	 *            Y 方向的平移量。
	 * @param z
	 *            Z 方向的平移量。
	 * @return 平移变换矩阵对象
	 */
	public static Matrix translate(double x, double y, double z) {
		// Each factory wraps the native result through the copying constructor, so the Matrix
		// returned always owns its own copy.
		long handle = MatrixNative.jni_Translate(x, y, z);
		Matrix result = new Matrix(handle);
		MatrixNative.jni_Delete(handle);
		return result;
	}

	/**
	 * @brief 创建缩放变换矩阵
	 * @param x
	 *            X 方向上的比例因子。
	 * @param y
	 *            Y 方向上的比例因子。
	 * @param z
	 *            Z 方向上的比例因子。
	 * @return X、Y、Z 三个方向的缩放变换矩阵对象
	 */
	public static Matrix scale(double x, double y, double z) {
		long handle = MatrixNative.jni_Scale(x, y, z);
		Matrix result = new Matrix(handle);
		MatrixNative.jni_Delete(handle);
		return result;
	}

	/**
	 * @brief 创建绕 X、Y、Z 旋转的坐标变换矩阵
	 * @param rotationX
	 *            X 轴方向的旋转角度。
	 * @param rotationY
	 *            Y 轴方向的旋转角度。
	 * @param rotationZ
	 *            Z 轴方向的旋转角度。
	 * @return 绕 X、Y 和 Z 轴旋转的矩阵对象。
	 */
	public static Matrix rotateXYZ(double rotationX, double rotationY, double rotationZ) {
		long handle = MatrixNative.jni_RotateXYZ(rotationX, rotationY, rotationZ);
		Matrix result = new Matrix(handle);
		MatrixNative.jni_Delete(handle);
		return result;
	}

	/**
	 * @brief 创建绕 X 轴旋转的矩阵对象
	 * @param angle
	 *            绕 X 轴旋转的角度。
	 * @return 绕 X 轴旋转的矩阵
	 */
	public static Matrix rotateX(double angle) {
		long handle = MatrixNative.jni_RotateX(angle);
		Matrix result = new Matrix(handle);
		MatrixNative.jni_Delete(handle);
		return result;
	}

	/**
	 * @brief 创建绕 Y 轴旋转的矩阵对象
	 * @param angle
	 *            绕 Y 轴旋转的角度。
	 * @return 绕 Y 轴旋转的矩阵
	 */
	public static Matrix rotateY(double angle) {
		long handle = MatrixNative.jni_RotateY(angle);
		Matrix result = new Matrix(handle);
		MatrixNative.jni_Delete(handle);
		return result;
	}

	/**
	 * @brief 创建绕 Z 轴旋转的矩阵对象
	 * @param angle
	 *            绕 Z 轴旋转的角度。
	 * @return 绕 Z 轴旋转的矩阵
	 */
	public static Matrix rotateZ(double angle) {
		long handle = MatrixNative.jni_RotateZ(angle);
		Matrix result = new Matrix(handle);
		MatrixNative.jni_Delete(handle);
		return result;
	}

	// endregion

}
