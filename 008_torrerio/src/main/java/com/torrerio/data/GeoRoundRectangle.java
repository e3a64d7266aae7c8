/*
 * Wraps a native round-rectangle geometry behind a handle: every constructor checks its arguments
 * in Java, asks GeoRoundRectangleNative to build the native object and stores the returned handle.
 * Each accessor first refuses a zero handle, then reads or writes through the native layer. The
 * setters keep the rule that width is at least twice radiusX and height at least twice radiusY by
 * reading the current partner value before writing. convertToLine and convertToRegion hand back
 * new owned geometries, while dispose frees the native object and zeroes the handle so later calls
 * throw IllegalStateException.
 */
package com.torrerio.data;

/**
 * Holds no Java-side geometry state; every value lives in the native object behind the handle
 * inherited from Geometry.
 */
public class GeoRoundRectangle extends Geometry {

    /**
     * 创建GeoRoundRectangle六个参数构造方法
     *
     * @param center  中心点
     * @param width   宽度
     * @param height  高度
     * @param radiusX X方向圆弧半径
     * @param radiusY Y方向圆弧半径
     * @param angle   主轴倾角
     */
    public GeoRoundRectangle(Point2D center, double width, double height, double radiusX, double radiusY, double angle) {
        // Zero width passes these checks; with radiusX also zero, the 2*radiusX check below passes
        // too.
        if (width < 0) {
            String message = InternalResource.loadString("width", "GeoRoundRectangle_WidthShouldBePositive", "data_resources");
            throw new IllegalArgumentException(message);
        }
        if (height < 0) {
            String message = InternalResource.loadString("height", "GeoRoundRectangle_HeightShouldBePositive", "data_resources");
            throw new IllegalArgumentException(message);
        }
        if (radiusX < 0) {
            String message = InternalResource.loadString("radiusX", "GeoRoundRectangle_RadiusXShouldNotBeNeagtive", "data_resources");
            throw new IllegalArgumentException(message);
        }
        if (radiusY < 0) {
            String message = InternalResource.loadString("radiusY", "GeoRoundRectangle_RadiusYShouldNotBeNeagtive", "data_resources");
            throw new IllegalArgumentException(message);
        }
        // Both radii are known to be non-negative here. Example: width 10 and radiusX 5 pass,
        // since 10 < 10 is false; radiusX 5.5 fails, since 10 < 11.
        if (width < (2 * radiusX)) {
            String message = InternalResource.loadString("width <2*radiusX", "GeoRoundRectangle_WidthShouldNotLessThan2RadiusX", "data_resources");
            throw new IllegalArgumentException(message);
        }
        if (height < (2 * radiusY)) {
            String message = InternalResource.loadString("height < 2*radiusY", "GeoRoundRectangle_HeightShouldNotLessThan2RadiusY", "data_resources");
            throw new IllegalArgumentException(message);
        }
        // The native call takes angle before the two radii, unlike the order of this constructor's
        // parameters.
        long handle = GeoRoundRectangleNative.jni_New1(center.getX(), center.getY(), width, height, angle, radiusX, radiusY);
        // true is passed here and in the other public constructors; dispose() throws unless
        // getIsDisposable() is true.
        this.setHandle(handle, true);
    }


    /**
     * 创建GeoRoundRectangle四个参数构造方法
     *
     * @param rectangle 矩形
     * @param radiusX   X方向圆弧半径
     * @param radiusY   Y方向圆弧半径
     * @param rotation  rotation长半轴倾斜角
     */

    public GeoRoundRectangle(Rectangle2D rectangle, double radiusX, double radiusY, double rotation) {
        // Unlike the first constructor, the radii are checked before the rectangle's size.
        // rectangle must be non-null, since its getters are called without a check.
        if (radiusX < 0) {
            String message = InternalResource.loadString("radiusX", "GeoRoundRectangle_RadiusXShouldNotBeNeagtive", "data_resources");
            throw new IllegalArgumentException(message);
        }
        if (radiusY < 0) {
            String message = InternalResource.loadString("radiusY", "GeoRoundRectangle_RadiusYShouldNotBeNeagtive", "data_resources");
            throw new IllegalArgumentException(message);
        }
        if (rectangle.getWidth() < 0) {
            String message = InternalResource.loadString("rectangle width", "GeoRectangleWidthShouldPositive", "data_resources");
            throw new IllegalArgumentException(message);
        }
        if (rectangle.getHeight() < 0) {
            String message = InternalResource.loadString("rectangle height", "GeoRectangleWidthShouldPositive", "data_resources");
            throw new IllegalArgumentException(message);
        }
        if (rectangle.getWidth() < (2 * radiusX)) {
            String message = InternalResource.loadString("width <2*radiusX", "GeoRoundRectangle_WidthShouldNotLessThan2RadiusX", "data_resources");
            throw new IllegalArgumentException(message);
        }
        if (rectangle.getHeight() < (2 * radiusY)) {
            String message = InternalResource.loadString("height < 2*radiusY", "GeoRoundRectangle_HeightShouldNotLessThan2RadiusY", "data_resources");
            throw new IllegalArgumentException(message);
        }
        // The rectangle is passed as its four edges in the order left, right, top, bottom.
        // rotation goes before the radii.
        long handle = GeoRoundRectangleNative.jni_New2(rectangle.getLeft(), rectangle.getRight(), rectangle.getTop(), rectangle.getBottom(), rotation, radiusX, radiusY);
        this.setHandle(handle, true);
    }

    /**
     * 用给定的GeoRectangle以及圆弧半径构造GeoRoundRectangle
     *
     * @param geoRectangle 矩形
     * @param radiusX      X方向圆弧半径
     * @param radiusY      Y方向圆弧半径
     */
    public GeoRoundRectangle(GeoRectangle geoRectangle, double radiusX, double radiusY) {
        // A null rectangle and a zero handle both raise IllegalArgumentException, with different
        // messages.
        if (geoRectangle == null) {
            String message = InternalResource.loadString("geoRectangle", "Global_ArgumentNull", "data_resources");
            throw new IllegalArgumentException(message);
        }
        if (radiusX < 0) {
            String message = InternalResource.loadString("radiusX", "GeoRoundRectangle_RadiusXShouldNotBeNeagtive", "data_resources");
            throw new IllegalArgumentException(message);
        }
        if (radiusY < 0) {
            String message = InternalResource.loadString("radiusY", "GeoRoundRectangle_RadiusYShouldNotBeNeagtive", "data_resources");
            throw new IllegalArgumentException(message);
        }
        if (geoRectangle.getWidth() < (2 * radiusX)) {
            String message = InternalResource.loadString("width <2*radiusX", "GeoRoundRectangle_WidthShouldNotLessThan2RadiusX", "data_resources");
            throw new IllegalArgumentException(message);
        }
        if (geoRectangle.getHeight() < (2 * radiusY)) {
            String message = InternalResource.loadString("height < 2*radiusY", "GeoRoundRectangle_HeightShouldNotLessThan2RadiusY", "data_resources");
            throw new IllegalArgumentException(message);
        }
        // The handle is checked only after the size checks, so an argument with a zero handle
        // fails here unless a size check has already thrown.
        long geoRecHandle = InternalHandle.getHandle(geoRectangle);
        if (geoRecHandle == 0) {
            String message = InternalResource.loadString("geoRectangle", "Global_InvalidConstructorArgument", "data_resources");
            throw new IllegalArgumentException(message);
        }

        long handle = GeoRoundRectangleNative.jni_New3(geoRecHandle, radiusX, radiusY);
        this.setHandle(handle, true);
        // Called after jni_New3, so geoRectangle stays referenced until the native constructor has
        // used its handle.
        InternalHandleDisposable.makeSureNativeObjectLive(geoRectangle);
    }

    /**
     * 创建GeoRoundRectangle的拷贝对象
     *
     * @param geoRoundRectangle 圆角矩形对象
     */
    public GeoRoundRectangle(GeoRoundRectangle geoRoundRectangle) {
        if (geoRoundRectangle == null) {
            String message = InternalResource.loadString("GeoRoundRectangle geoRoundRectangle", "Global_ArgumentNull", "data_resources");
            throw new IllegalArgumentException(message);
        }

        // A disposed source is reported as IllegalStateException, not as a bad argument.
        long roundHandle = InternalHandle.getHandle(geoRoundRectangle);
        if (roundHandle == 0) {
            String message = InternalResource.loadString("GeoRoundRectangle geoRoundRectangle", "Handle_ObjectHasBeenDisposed", "data_resources");
            throw new IllegalStateException(message);
        }

        // The copy is a separate native object made by jni_Clone, owned by this instance, so
        // disposing either one leaves the other usable.
        this.setHandle(GeoRoundRectangleNative.jni_Clone(roundHandle), true);
        InternalHandleDisposable.makeSureNativeObjectLive(geoRoundRectangle);
    }

    /**
     * Wraps an existing handle with false instead of true, and allocates nothing.
     */
    GeoRoundRectangle(long handle) {
        this.setHandle(handle, false);
    }

    /**
     * 创建默认对象
     */
    public GeoRoundRectangle() {
        // Builds the native default shape; its size and radii are whatever jni_New gives.
        this.setHandle(GeoRoundRectangleNative.jni_New(), true);
    }

    /**
     * 获取中心点
     *
     * @return Point2D 中心点
     */
    public Point2D getCenter() {
        if (this.getHandle() == 0) {
            String message = InternalResource.loadString("GetCenter()", "Handle_ObjectHasBeenDisposed", "data_resources");
            throw new IllegalStateException(message);
        }
        // The native side fills the two slots with the center's x and y, in that order.
        double[] value = new double[2];
        GeoRoundRectangleNative.jni_getCenter(this.getHandle(), value);
        return new Point2D(value[0], value[1]);
    }

    /**
     * 设置对象中心点
     *
     * @param point2D 中心点
     */
    public void setCenter(Point2D point2D) {
        if (this.getHandle() == 0) {
            String message = InternalResource.loadString("SetCenter(Point2D point2D)", "Handle_ObjectHasBeenDisposed", "data_resources");
            throw new IllegalStateException(message);
        }
        // point2D must be non-null. Only the center moves; width, height, radii and rotation keep
        // their values.
        GeoRoundRectangleNative.jni_setCenter(this.getHandle(), point2D.getX(), point2D.getY());
    }

    /**
     * 获取矩形宽度
     *
     * @return double 矩形宽度
     */
    public double getWidth() {
        if (this.getHandle() == 0) {
            String message = InternalResource.loadString("GetWidth()", "Handle_ObjectHasBeenDisposed", "data_resources");
            throw new IllegalStateException(message);
        }
        return GeoRoundRectangleNative.jni_getWidth(this.getHandle());
    }

    /**
     * 设置宽度
     *
     * @param value 宽度
     */
    public void setWidth(double value) {
        if (this.getHandle() == 0) {
            String message = InternalResource.loadString("SetWidth(double value)", "Handle_ObjectHasBeenDisposed", "data_resources");
            throw new IllegalStateException(message);
        }
        // Stricter than the constructors, which only reject negatives: zero is refused here.
        if (value <= 0) {
            String message = InternalResource.loadString("value", "GeoRoundRectangle_WidthShouldBePositive", "data_resources");
            throw new IllegalArgumentException(message);
        }
        // Reads the current radiusX through another native call. Example: with radiusX 4,
        // setWidth(7) throws because 7 < 8.
        if (value < (2 * this.getRadiusX())) {
            String message = InternalResource.loadString("value <2*radiusX", "GeoRoundRectangle_WidthShouldNotLessThan2RadiusX", "data_resources");
            throw new IllegalArgumentException(message);
        }
        // To shrink both, lower the radius first. Going from width 10 and radiusX 4 to width 6 and
        // radiusX 2 needs setRadiusX(2) before setWidth(6).
        GeoRoundRectangleNative.jni_setWidth(this.getHandle(), value);
    }

    /**
     * 获取矩形的高度
     *
     * @return double 高度
     */
    public double getHeight() {
        if (this.getHandle() == 0) {
            String message = InternalResource.loadString("GetHeight()", "Handle_ObjectHasBeenDisposed", "data_resources");
            throw new IllegalStateException(message);
        }
        return GeoRoundRectangleNative.jni_getHeight(this.getHandle());
    }

    /**
     * 设置高度
     *
     * @param value 高度
     */
    public void setHeight(double value) {
        if (this.getHandle() == 0) {
            String message = InternalResource.loadString("SetHeight(double value)", "Handle_ObjectHasBeenDisposed", "data_resources");
            throw new IllegalStateException(message);
        }
        // Zero is refused here as in setWidth, though the constructors accept it.
        if (value <= 0) {
            String message = InternalResource.loadString("value", "GeoRoundRectangle_HeightShouldBePositive", "data_resources");
            throw new IllegalArgumentException(message);
        }
        // Compared with the current radiusY, so reducing height and radiusY together needs
        // setRadiusY first.
        if (value < (2 * this.getRadiusY())) {
            String message = InternalResource.loadString("height < 2*radiusY", "GeoRoundRectangle_HeightShouldNotLessThan2RadiusY", "data_resources");
            throw new IllegalArgumentException(message);
        }
        GeoRoundRectangleNative.jni_setHeight(this.getHandle(), value);
    }

    /**
     * 获取圆角矩形X方向的圆弧半径
     *
     * @return double 半径
     */
    public double getRadiusX() {
        if (this.getHandle() == 0) {
            String message = InternalResource.loadString("GetRadiusX()", "Handle_ObjectHasBeenDisposed", "data_resources");
            throw new IllegalStateException(message);
        }
        // Always non-negative when every value has passed through this class's constructors and
        // setters.
        return GeoRoundRectangleNative.jni_getRadiusX(this.getHandle());
    }

    /**
     * 设置该圆角矩形的X方向的圆弧半径
     *
     * @param value X方向的半径
     */
    public void setRadiusX(double value) {
        if (this.getHandle() == 0) {
            String message = InternalResource.loadString("SetRadiusX(double value)", "Handle_ObjectHasBeenDisposed", "data_resources");
            throw new IllegalStateException(message);
        }
        // Zero is allowed, which gives square corners in X.
        if (value < 0) {
            String message = InternalResource.loadString("value", "GeoRoundRectangle_RadiusXShouldNotBeNeagtive", "data_resources");
            throw new IllegalArgumentException(message);
        }
        // The mirror of setWidth's check, against the current width. Example: width 10 accepts
        // values up to 5; 5.1 throws. To set a larger radius, widen first.
        if (this.getWidth() < (2 * value)) {
            String message = InternalResource.loadString("value <2*radiusX", "GeoRoundRectangle_WidthShouldNotLessThan2RadiusX", "data_resources");
            throw new IllegalArgumentException(message);
        }
        // Only radiusX changes; width, height and center stay as they were.
        GeoRoundRectangleNative.jni_setRadiusX(this.getHandle(), value);
    }

    /**
     * 获取圆角矩形Y方向的圆弧半径
     *
     * @return double 半径
     */
    public double getRadiusY() {
        if (this.getHandle() == 0) {
            String message = InternalResource.loadString("GetRadiusY()", "Handle_ObjectHasBeenDisposed", "data_resources");
            throw new IllegalStateException(message);
        }
        return GeoRoundRectangleNative.jni_getRadiusY(this.getHandle());
    }

    /**
     * 设置该圆角矩形的Y方向的圆弧半径
     *
     * @param value Y方向的半径
     */
    public void setRadiusY(double value) {
        if (this.getHandle() == 0) {
            String message = InternalResource.loadString("SetRadiusY(double value)", "Handle_ObjectHasBeenDisposed", "data_resources");
            throw new IllegalStateException(message);
        }
        // Zero is allowed, like setRadiusX.
        if (value < 0) {
            String message = InternalResource.loadString("value", "GeoRoundRectangle_RadiusYShouldNotBeNeagtive", "data_resources");
            throw new IllegalArgumentException(message);
        }
        // Example: height 6 accepts radiusY up to 3; 3.5 throws because 6 < 7.
        if (this.getHeight() < (2 * value)) {
            String message = InternalResource.loadString("height < 2*radiusY", "GeoRoundRectangle_HeightShouldNotLessThan2RadiusY", "data_resources");
            throw new IllegalArgumentException(message);
        }
        GeoRoundRectangleNative.jni_setRadiusY(this.getHandle(), value);
    }

    /**
     * 返回长半轴逆时针旋转角度
     *
     * @return double 长半轴和X轴正方向的倾斜角度
     */
    public double getRotation() {
        if (this.getHandle() == 0) {
            String message = InternalResource.loadString("getRotation()", "Handle_ObjectHasBeenDisposed", "data_resources");
            throw new IllegalStateException(message);
        }
        // Rotation is stored natively under the name angle. It is the same value given as angle or
        // rotation to the constructors.
        return GeoRoundRectangleNative.jni_getAngle(this.getHandle());
    }

    /**
     * 设置长半轴逆时针旋转角度
     *
     * @param value 长半轴和X轴正方向的倾斜角度
     */
    public void setRotation(double value) {
        if (this.getHandle() == 0) {
            String message = InternalResource.loadString("setRotation(double value)", "Handle_ObjectHasBeenDisposed", "data_resources");
            throw new IllegalStateException(message);
        }
        // No range check is made, so any double is passed on as is.
        GeoRoundRectangleNative.jni_setAngle(this.getHandle(), value);
    }

    /**
     * 获取周长
     *
     * @return double 周长
     */
    public double getPerimeter() {
        if (this.getHandle() == 0) {
            String message = InternalResource.loadString("GetPerimeter()", "Handle_ObjectHasBeenDisposed", "data_resources");
            throw new IllegalStateException(message);
        }
        // Computed natively each call, with no caching on the Java side.
        return GeoRoundRectangleNative.jni_getPerimeter(this.getHandle());
    }

    /**
     * 得到面积
     *
     * @return double 面积
     */
    public double getArea() {
        if (this.getHandle() == 0) {
            String message = InternalResource.loadString("GetArea()", "Handle_ObjectHasBeenDisposed", "data_resources");
            throw new IllegalStateException(message);
        }
        // Computed natively each call from the current width, height and radii.
        return GeoRoundRectangleNative.jni_getArea(this.getHandle());
    }

    /**
     * 将圆角矩形根据拐角圆弧分段数转为线对象
     *
     * @param segmentCountOfRoundConner 拐角处圆弧的分段数 不小于2
     * @return GeoLine 返回传入的圆弧分段数转换而成的线对象
     */
    public GeoLine convertToLine(int segmentCountOfRoundConner) {
        if (this.getHandle() == 0) {
            String message = InternalResource.loadString("ConvertToLine(int segmentCountOfRoundConner)", "Handle_ObjectHasBeenDisposed", "data_resources");
            throw new IllegalStateException(message);
        }
        // Fewer than two segments per corner raises IllegalStateException, not
        // IllegalArgumentException, even though it is an argument fault.
        if (segmentCountOfRoundConner < 2) {
            String message = InternalResource.loadString("ConvertToLine(int segmentCountOfRoundConner)", "GeoRoundRectangle_GeoLineSegmentCountShouldGreaterThanOne", "data_resources");
            throw new IllegalStateException(message);
        }
        long handle = GeoRoundRectangleNative.jni_convertToLine(this.getHandle(), segmentCountOfRoundConner);

        // The result is null when the native conversion returns a zero handle, so callers must
        // check for null.
        GeoLine geoLine = null;
        if (handle != 0) {
            geoLine = new GeoLine(handle);
            // Re-sets the handle with true, as the public constructors do, so the caller owns the
            // new line and can dispose it.
            geoLine.setHandle(handle, true);
        }
        return geoLine;
    }

    /**
     * 将圆角矩形根据拐角圆弧分段数转为面对象
     *
     * @param segmentCountOfRoundConner 拐角处圆弧的分段数 不小于2
     * @return GeoRegion 返回传入的圆弧分段数转换而成的面对象
     */
    public GeoRegion convertToRegion(int segmentCountOfRoundConner) {
        if (this.getHandle() == 0) {
            String message = InternalResource.loadString("ConvertToRegion(int segmentCountOfRoundConner)", "Handle_ObjectHasBeenDisposed", "data_resources");
            throw new IllegalStateException(message);
        }
        // Same rule as convertToLine: at least 2 segments per corner, or IllegalStateException.
        if (segmentCountOfRoundConner < 2) {
            String message = InternalResource.loadString("convertToRegion(int segmentCountOfRoundConner)", "GeoRoundRectangle_GeoRegionSegmentCountShouldGreaterThanOne", "data_resources");
            throw new IllegalStateException(message);
        }

        long handle = GeoRoundRectangleNative.jni_convertToRegion(this.getHandle(), segmentCountOfRoundConner);
        // Stays null if the native side returns 0.
        GeoRegion geoRegion = null;
        if (handle != 0) {
            geoRegion = new GeoRegion(handle);
            // Marked with true like the converted line, so the returned region can be disposed by
            // its caller.
            geoRegion.setHandle(handle, true);
        }
        return geoRegion;
    }

    /**
     * 复制圆角矩形
     *
     * @return GeoRoundRectangle 拷贝的对象
     */
    @Override
    public GeoRoundRectangle clone() {
        // Duplicates the copy constructor's check but names Clone() in the message.
        if (this.getHandle() == 0) {
            String message = InternalResource.loadString("Clone()", "Handle_ObjectHasBeenDisposed", "data_resources");
            throw new IllegalStateException(message);
        }
        // Builds an independent native copy through jni_Clone.
        return new GeoRoundRectangle(this);
    }

    /**
     * 释放资源
     */
    @Override
    public void dispose() {

        // Raises UnsupportedOperationException when getIsDisposable() is false.
        if (!this.getIsDisposable()) {
            String message = InternalResource.loadString("dispose()", "Handle_UndisposableObject", "data_resources");
            throw new UnsupportedOperationException(message);
        }
        long handle = this.getHandle();
        // A zero handle makes this a no-op, so calling dispose twice is harmless.
        if (handle != 0) {
            GeoRoundRectangleNative.jni_Delete(this.getHandle());
            // Zeroing the handle makes every later accessor throw IllegalStateException instead of
            // reaching a freed native object.
            this.setHandle(0);
            this.clearHandle();
        }
    }


}
