/*
 * Holds a custom 3D theme in which each styling attribute is stored in a native object as an SQL
 * expression string; the attributes run from altitude mode and extrusion height through marker, 3D
 * marker scale and rotation, line and fill settings. Every accessor rejects a zero handle with
 * IllegalStateException and then forwards to Theme3DCustomNative. Getters pass only the handle,
 * and setters pass the value followed by the handle. A wrapper gets its handle from jni_New, from
 * jni_Clone of another live wrapper, or from the package-private constructor that
 * Theme3D.createInstance uses for existing native themes. toString reads all twenty expressions,
 * and dispose frees the native object when the wrapper is marked disposable.
 */
package com.torrerio.realspace;

public class Theme3DCustom extends Theme3D {
    public Theme3DCustom() {
        // Creates a fresh native object and stores its handle with true, marking it as created by
        // this wrapper.
        this.setHandle(Theme3DCustomNative.jni_New(), true);
    }

    public Theme3DCustom(Theme3DCustom theme3dCustom) {
        // A null source and a source whose handle is already 0 both raise IllegalArgumentException
        // before any native call, each with its own message key.
        if (theme3dCustom == null) {
            throw new IllegalArgumentException(InternalResource.loadString("theme3DCustom", "Global_ArgumentNull", "realspace_resources"));
        }
        long handle = theme3dCustom.getHandle();
        if (handle == 0) {
            throw new IllegalArgumentException(InternalResource.loadString("theme3DCustom", "GlobalArgument_ObjectHasBeenDisposed", "realspace_resources"));
        }
        // The handle returned by jni_Clone, not the source's handle, is stored here, with the true
        // flag as in the no-argument constructor.
        this.setHandle(Theme3DCustomNative.jni_Clone(handle), true);
    }


    @Override
    public String toString() {

        // Each getter called below repeats the zero-handle check, so calling toString on a
        // disposed object throws IllegalStateException instead of returning text.
        StringBuffer sb = new StringBuffer();
        // Each value is wrapped in double quotes with no escaping. For example, if every
        // expression came back empty, the output would start
        // {AltitudeModeExpression="",ExtendedHeightExpression="" and end with
        // FillForeColorExpression=""}. A quote inside an expression appears unescaped, and a null
        // result appends the text null.
        sb.append("{AltitudeModeExpression=\"");
        sb.append(getAltitudeModeExpression());

        sb.append("\",ExtendedHeightExpression=\"");
        sb.append(getExtendedHeightExpression());

        sb.append("\",BottomAltitudeExpression=\"");
        sb.append(getBottomAltitudeExpression());

        sb.append("\",BillboardModeExpression=\"");
        sb.append(getBillboardModeExpression());

        sb.append("\",MarkerSymbolIDExpression=\"");
        sb.append(getMarkerSymbolIDExpression());

        sb.append("\",MarkerFileExpression=\"");
        sb.append(getMarkerFileExpression());

        sb.append("\",MarkerScaleExpression=\"");
        sb.append(getMarkerScaleExpression());

        sb.append("\",MarkerColorExpression=\"");
        sb.append(getMarkerColorExpression());

        sb.append("\",Marker3DScaleXExpression=\"");
        sb.append(getMarker3DScaleXExpression());

        sb.append("\",Marker3DScaleYExpression=\"");
        sb.append(getMarker3DScaleYExpression());

        sb.append("\",Marker3DScaleZExpression=\"");
        sb.append(getMarker3DScaleZExpression());

        sb.append("\",Marker3DRotateXExpression=\"");
        sb.append(getMarker3DRotateXExpression());

        sb.append("\",Marker3DRotateYExpression=\"");
        sb.append(getMarker3DRotateYExpression());

        sb.append("\",Marker3DRotateZExpression=\"");
        sb.append(getMarker3DRotateZExpression());

        sb.append("\",LineSymbolIDExpression=\"");
        sb.append(getLineSymbolIDExpression());

        sb.append("\",LineWidthExpression=\"");
        sb.append(getLineWidthExpression());

        sb.append("\",LineColorExpression=\"");
        sb.append(getLineColorExpression());

        sb.append("\",FillSymbolIDExpression=\"");
        sb.append(getFillSymbolIDExpression());

        sb.append("\",FillModeExpression=\"");
        sb.append(getFillModeExpression());

        sb.append("\",FillForeColorExpression=\"");
        sb.append(getFillForeColorExpression());

        // Each earlier append opens with the quote that closes the previous value, so this final
        // append only has to close the last value and the brace.
        sb.append("\"}");

        return sb.toString();
    }

    public void dispose() {

        // A wrapper not marked disposable refuses with UnsupportedOperationException before the
        // handle is even read.
        if (!this.getIsDisposable()) {
            throw new UnsupportedOperationException(InternalResource.loadString("dispose()", "Handle_UndisposableObject", "realspace_resources"));
        }

        long handle = this.getHandle();
        // A zero handle skips jni_Delete, so no native call is made for an object whose handle has
        // already been cleared.
        if (handle != 0) {
            Theme3DCustomNative.jni_Delete(handle);
        }
    }

    /**
     * 返回高程模式的 SQL 表达式。
     *
     * @return 高程模式的 SQL 表达式。
     */
    public String getAltitudeModeExpression() {
        // Returns whatever string the native side holds for this attribute. Nothing is cached in
        // Java, so each call reads current native state.
        if (getHandle() == 0) {
            throw new IllegalStateException(InternalResource.loadString("getAltitudeModeExpression()", "Handle_ObjectHasBeenDisposed", "realspace_resources"));
        }

        return Theme3DCustomNative.jni_GetAltitudeModeExpression(this.getHandle());
    }

    /**
     * 设置高程模式的 SQL 表达式。
     *
     * @param value 高程模式的 SQL 表达式。
     */
    public void setAltitudeModeExpression(String value) {
        if (getHandle() == 0) {
            throw new IllegalStateException(InternalResource.loadString("setAltitudeModeExpression(String value)", "Handle_ObjectHasBeenDisposed", "realspace_resources"));
        }

        // The value goes to native code unchecked, ahead of the handle in the argument list. Null
        // or blank strings are not filtered here, unlike fromXML in the base class, which returns
        // false for them.
        Theme3DCustomNative.jni_SetAltitudeModeExpression(value, this.getHandle());
    }

    /**
     * 返回或设置高度延伸的 SQL 表达式。
     *
     * @return 高度延伸的 SQL 表达式。
     */
    public String getExtendedHeightExpression() {
        if (getHandle() == 0) {
            throw new IllegalStateException(InternalResource.loadString("getExtendedHeightExpression()", "Handle_ObjectHasBeenDisposed", "realspace_resources"));
        }

        // Reads native state directly, so wrappers that share one handle through createInstance
        // see each other's changes to this expression.
        return Theme3DCustomNative.jni_GetExtendedHeightExpression(this.getHandle());
    }

    /**
     * 返回或设置高度延伸的 SQL 表达式。
     *
     * @param value 高度延伸的 SQL 表达式。
     */
    public void setExtendedHeightExpression(String value) {
        if (getHandle() == 0) {
            throw new IllegalStateException(InternalResource.loadString("setExtendedHeightExpression(String value)", "Handle_ObjectHasBeenDisposed", "realspace_resources"));
        }

        // Each setter writes one attribute in one native call with no grouping. Setting several
        // expressions therefore takes several independent calls, in whatever order the caller
        // chooses.
        Theme3DCustomNative.jni_SetExtendedHeightExpression(value, this.getHandle());
    }

    /**
     * 返回或设置底平面的高程的 SQL 表达式。
     *
     * @return 底平面的高程的 SQL 表达式。
     */
    public String getBottomAltitudeExpression() {
        if (getHandle() == 0) {
            throw new IllegalStateException(InternalResource.loadString("getBottomAltitudeExpression()", "Handle_ObjectHasBeenDisposed", "realspace_resources"));
        }

        // The method name given to loadString only labels the error message. It does not affect
        // which native attribute is read.
        return Theme3DCustomNative.jni_GetBottomAltitudeExpression(this.getHandle());
    }

    /**
     * 返回或设置底平面的高程的 SQL 表达式。
     *
     * @param value 底平面的高程的 SQL 表达式。
     */
    public void setBottomAltitudeExpression(String value) {
        if (getHandle() == 0) {
            throw new IllegalStateException(InternalResource.loadString("setBottomAltitudeExpression(String value)", "Handle_ObjectHasBeenDisposed", "realspace_resources"));
        }

        // Setters in this class put the value before the handle, the reverse of jni_FromXML in the
        // base class, so a new setter here should follow this class's own order.
        Theme3DCustomNative.jni_SetBottomAltitudeExpression(value, this.getHandle());
    }

    /**
     * 返回或设置点符号朝向方式。
     *
     * @return 点符号朝向方式。
     */
    public String getBillboardModeExpression() {
        if (getHandle() == 0) {
            throw new IllegalStateException(InternalResource.loadString("getBillboardModeExpression()", "Handle_ObjectHasBeenDisposed", "realspace_resources"));
        }

        // Although the orientation is a mode, it is kept and returned as expression text. No enum
        // parsing happens, unlike getType in the base class.
        return Theme3DCustomNative.jni_GetBillboardModeExpression(this.getHandle());
    }

    /**
     * 返回或设置点符号朝向方式。
     *
     * @param value 点符号朝向方式。
     */
    public void setBillboardModeExpression(String value) {
        if (getHandle() == 0) {
            throw new IllegalStateException(InternalResource.loadString("setBillboardModeExpression(String value)", "Handle_ObjectHasBeenDisposed", "realspace_resources"));
        }

        // Any string is accepted as the orientation expression; Java performs no check that it
        // names a valid mode.
        Theme3DCustomNative.jni_SetBillboardModeExpression(value, this.getHandle());
    }

    /**
     * 返回或设置点符号ID系统默认符号的 SQL 表达式。
     *
     * @return 点符号ID系统默认符号的 SQL 表达式。
     */
    public String getMarkerSymbolIDExpression() {
        if (getHandle() == 0) {
            throw new IllegalStateException(InternalResource.loadString("getMarkerSymbolIDExpression()", "Handle_ObjectHasBeenDisposed", "realspace_resources"));
        }

        // Returns the symbol ID expression as text, and this class never converts it to a numeric
        // ID.
        return Theme3DCustomNative.jni_GetMarkerSymbolIDExpression(this.getHandle());
    }

    /**
     * 返回或设置点符号ID系统默认符号的 SQL 表达式。
     *
     * @param value 点符号ID系统默认符号的 SQL 表达式。
     */
    public void setMarkerSymbolIDExpression(String value) {
        if (getHandle() == 0) {
            throw new IllegalStateException(InternalResource.loadString("setMarkerSymbolIDExpression(String value)", "Handle_ObjectHasBeenDisposed", "realspace_resources"));
        }

        Theme3DCustomNative.jni_SetMarkerSymbolIDExpression(value, this.getHandle());
    }

    /**
     * 返回或设置点符号文件的 SQL 表达式。
     *
     * @return 点符号文件的 SQL 表达式。
     */
    public String getMarkerFileExpression() {
        if (getHandle() == 0) {
            throw new IllegalStateException(InternalResource.loadString("getMarkerFileExpression()", "Handle_ObjectHasBeenDisposed", "realspace_resources"));
        }

        // Only the expression text is held. This class opens no file and never checks that a path
        // produced by the expression exists.
        return Theme3DCustomNative.jni_GetMarkerFileExpression(this.getHandle());
    }

    /**
     * 返回或设置点符号文件的 SQL 表达式。
     *
     * @param value 点符号文件的 SQL 表达式。
     */
    public void setMarkerFileExpression(String value) {
        if (getHandle() == 0) {
            throw new IllegalStateException(InternalResource.loadString("setMarkerFileExpression(String value)", "Handle_ObjectHasBeenDisposed", "realspace_resources"));
        }

        // A null value is handed to native code unchanged, as with every setter in this class.
        Theme3DCustomNative.jni_SetMarkerFileExpression(value, this.getHandle());
    }

    /**
     * 返回或设置点符号缩放的 SQL 表达式。
     *
     * @return 点符号缩放的 SQL 表达式。
     */
    public String getMarkerScaleExpression() {
        if (getHandle() == 0) {
            throw new IllegalStateException(InternalResource.loadString("getMarkerScaleExpression()", "Handle_ObjectHasBeenDisposed", "realspace_resources"));
        }

        // Marker scale is a single expression, separate from the three per-axis 3D scale
        // expressions below, and each is read by its own native call.
        return Theme3DCustomNative.jni_GetMarkerScaleExpression(this.getHandle());
    }

    /**
     * 返回或设置点符号缩放的 SQL 表达式。
     *
     * @param value 点符号缩放的 SQL 表达式。
     */
    public void setMarkerScaleExpression(String value) {
        if (getHandle() == 0) {
            throw new IllegalStateException(InternalResource.loadString("setMarkerScaleExpression(String value)", "Handle_ObjectHasBeenDisposed", "realspace_resources"));
        }

        Theme3DCustomNative.jni_SetMarkerScaleExpression(value, this.getHandle());
    }

    /**
     * 返回或设置点符号颜色的 SQL 表达式。
     *
     * @return 点符号颜色的 SQL 表达式。
     */
    public String getMarkerColorExpression() {
        if (getHandle() == 0) {
            throw new IllegalStateException(InternalResource.loadString("getMarkerColorExpression()", "Handle_ObjectHasBeenDisposed", "realspace_resources"));
        }

        // Colors are carried as expression text rather than as a color object, so the string is
        // returned with no conversion.
        return Theme3DCustomNative.jni_GetMarkerColorExpression(this.getHandle());
    }

    /**
     * 返回或设置点符号颜色的 SQL 表达式。
     *
     * @param value 点符号颜色的 SQL 表达式。
     */
    public void setMarkerColorExpression(String value) {
        if (getHandle() == 0) {
            throw new IllegalStateException(InternalResource.loadString("setMarkerColorExpression(String value)", "Handle_ObjectHasBeenDisposed", "realspace_resources"));
        }

        Theme3DCustomNative.jni_SetMarkerColorExpression(value, this.getHandle());
    }


    /**
     * 返回或设置点模型在 X 方向上缩放的 SQL 表达式。
     *
     * @return 点模型在 X 方向上缩放。
     */
    public String getMarker3DScaleXExpression() {
        if (getHandle() == 0) {
            throw new IllegalStateException(InternalResource.loadString("getMarker3DScaleXExpression()", "Handle_ObjectHasBeenDisposed", "realspace_resources"));
        }

        // X, Y and Z scale are three independent expressions. Reading or writing one touches only
        // its own native attribute, so changing X leaves Y and Z as they were.
        return Theme3DCustomNative.jni_GetMarker3DScaleXExpression(this.getHandle());
    }

    /**
     * 返回或设置点模型在 X 方向上缩放的 SQL 表达式。
     *
     * @param value 点模型在 X 方向上缩放。
     */
    public void setMarker3DScaleXExpression(String value) {
        if (getHandle() == 0) {
            throw new IllegalStateException(InternalResource.loadString("setMarker3DScaleXExpression(String value)", "Handle_ObjectHasBeenDisposed", "realspace_resources"));
        }

        // Setting this does not write the single marker scale expression. The two settings are
        // separate native attributes.
        Theme3DCustomNative.jni_SetMarker3DScaleXExpression(value, this.getHandle());
    }

    /**
     * 返回或设置点模型在 Y 方向上缩放的 SQL 表达式。
     *
     * @return 点模型在 Y 方向上缩放。
     */
    public String getMarker3DScaleYExpression() {
        if (getHandle() == 0) {
            throw new IllegalStateException(InternalResource.loadString("getMarker3DScaleYExpression()", "Handle_ObjectHasBeenDisposed", "realspace_resources"));
        }

        return Theme3DCustomNative.jni_GetMarker3DScaleYExpression(this.getHandle());
    }

    /**
     * 返回或设置点模型在 Y 方向上缩放的 SQL 表达式。
     *
     * @param value 点模型在 Y 方向上缩放。
     */
    public void setMarker3DScaleYExpression(String value) {
        if (getHandle() == 0) {
            throw new IllegalStateException(InternalResource.loadString("setMarker3DScaleYExpression(String value)", "Handle_ObjectHasBeenDisposed", "realspace_resources"));
        }

        Theme3DCustomNative.jni_SetMarker3DScaleYExpression(value, this.getHandle());
    }

    /**
     * 返回或设置点模型在 Z 方向上缩放的 SQL 表达式。
     *
     * @return 点模型在 Z 方向上缩放。
     */
    public String getMarker3DScaleZExpression() {
        if (getHandle() == 0) {
            throw new IllegalStateException(InternalResource.loadString("getMarker3DScaleZExpression()", "Handle_ObjectHasBeenDisposed", "realspace_resources"));
        }

        return Theme3DCustomNative.jni_GetMarker3DScaleZExpression(this.getHandle());
    }

    /**
     * 返回或设置点模型在 Z 方向上缩放的 SQL 表达式。
     *
     * @param value 点模型在 Z 方向上缩放。
     */
    public void setMarker3DScaleZExpression(String value) {
        if (getHandle() == 0) {
            throw new IllegalStateException(InternalResource.loadString("setMarker3DScaleZExpression(String value)", "Handle_ObjectHasBeenDisposed", "realspace_resources"));
        }

        Theme3DCustomNative.jni_SetMarker3DScaleZExpression(value, this.getHandle());
    }

    /**
     * 返回或设置点模型围绕 X 轴旋转的 SQL 表达式。
     *
     * @return 点模型围绕 X 轴旋转。
     */
    public String getMarker3DRotateXExpression() {
        if (getHandle() == 0) {
            throw new IllegalStateException(InternalResource.loadString("getMarker3DRotateXExpression()", "Handle_ObjectHasBeenDisposed", "realspace_resources"));
        }

        // Rotation about each axis has its own expression, mirroring the per-axis scale trio
        // above. toString lists them in X, Y, Z order right after the scale entries.
        return Theme3DCustomNative.jni_GetMarker3DRotateXExpression(this.getHandle());
    }

    /**
     * 返回或设置点模型围绕 X 轴旋转的 SQL 表达式。
     *
     * @param value 点模型围绕 X 轴旋转。
     */
    public void setMarker3DRotateXExpression(String value) {
        if (getHandle() == 0) {
            throw new IllegalStateException(InternalResource.loadString("setMarker3DRotateXExpression(String value)", "Handle_ObjectHasBeenDisposed", "realspace_resources"));
        }

        // Rotating about X alone leaves the Y and Z rotation expressions as previously set, since
        // this makes one native write for its own attribute.
        Theme3DCustomNative.jni_SetMarker3DRotateXExpression(value, this.getHandle());
    }

    /**
     * 返回或设置点模型围绕 Y 轴旋转的 SQL 表达式。
     *
     * @return 点模型围绕 Y 轴旋转。
     */
    public String getMarker3DRotateYExpression() {
        if (getHandle() == 0) {
            throw new IllegalStateException(InternalResource.loadString("getMarker3DRotateYExpression()", "Handle_ObjectHasBeenDisposed", "realspace_resources"));
        }

        return Theme3DCustomNative.jni_GetMarker3DRotateYExpression(this.getHandle());
    }

    /**
     * 返回或设置点模型围绕 Y 轴旋转的 SQL 表达式。
     *
     * @param value 点模型围绕 Y 轴旋转。
     */
    public void setMarker3DRotateYExpression(String value) {
        if (getHandle() == 0) {
            throw new IllegalStateException(InternalResource.loadString("setMarker3DRotateYExpression(String value)", "Handle_ObjectHasBeenDisposed", "realspace_resources"));
        }

        Theme3DCustomNative.jni_SetMarker3DRotateYExpression(value, this.getHandle());
    }

    /**
     * 返回或设置点模型围绕 Z 轴旋转的 SQL 表达式。
     *
     * @return 点模型围绕 Z 轴旋转。
     */
    public String getMarker3DRotateZExpression() {
        if (getHandle() == 0) {
            throw new IllegalStateException(InternalResource.loadString("getMarker3DRotateZExpression()", "Handle_ObjectHasBeenDisposed", "realspace_resources"));
        }

        return Theme3DCustomNative.jni_GetMarker3DRotateZExpression(this.getHandle());
    }

    /**
     * 返回或设置点模型围绕 Z 轴旋转的 SQL 表达式。
     *
     * @param value 点模型围绕 Z 轴旋转。
     */
    public void setMarker3DRotateZExpression(String value) {
        if (getHandle() == 0) {
            throw new IllegalStateException(InternalResource.loadString("setMarker3DRotateZExpression(String value)", "Handle_ObjectHasBeenDisposed", "realspace_resources"));
        }

        // Last of the six per-axis setters; all six follow the same check-then-write order, with
        // the value passed before the handle.
        Theme3DCustomNative.jni_SetMarker3DRotateZExpression(value, this.getHandle());
    }

    /**
     * 返回或设置线系统默认符号ID的 SQL 表达式。
     *
     * @return 线系统默认符号ID的 SQL 表达式。
     */
    public String getLineSymbolIDExpression() {
        if (getHandle() == 0) {
            throw new IllegalStateException(InternalResource.loadString("getLineSymbolIDExpression()", "Handle_ObjectHasBeenDisposed", "realspace_resources"));
        }

        // The line symbol ID is kept as expression text, separate from the marker symbol ID
        // expression, and read by a different native call.
        return Theme3DCustomNative.jni_GetLineSymbolIDExpression(this.getHandle());
    }

    /**
     * 返回或设置线系统默认符号ID的 SQL 表达式。
     *
     * @param value 线系统默认符号ID的 SQL 表达式。
     */
    public void setLineSymbolIDExpression(String value) {
        if (getHandle() == 0) {
            throw new IllegalStateException(InternalResource.loadString("setLineSymbolIDExpression(String value)", "Handle_ObjectHasBeenDisposed", "realspace_resources"));
        }

        Theme3DCustomNative.jni_SetLineSymbolIDExpression(value, this.getHandle());
    }

    /**
     * 返回或设置线宽的 SQL 表达式。
     *
     * @return 线宽的 SQL 表达式。
     */
    public String getLineWidthExpression() {
        if (getHandle() == 0) {
            throw new IllegalStateException(InternalResource.loadString("getLineWidthExpression()", "Handle_ObjectHasBeenDisposed", "realspace_resources"));
        }

        // Width comes back as expression text, not a number. This class performs no numeric
        // conversion.
        return Theme3DCustomNative.jni_GetLineWidthExpression(this.getHandle());
    }

    /**
     * 返回或设置线宽的 SQL 表达式。
     *
     * @param value 线宽的 SQL 表达式。
     */
    public void setLineWidthExpression(String value) {
        if (getHandle() == 0) {
            throw new IllegalStateException(InternalResource.loadString("setLineWidthExpression(String value)", "Handle_ObjectHasBeenDisposed", "realspace_resources"));
        }

        // No range check on width happens in Java. The string is forwarded as given.
        Theme3DCustomNative.jni_SetLineWidthExpression(value, this.getHandle());
    }

    /**
     * 返回或设置线颜色的 SQL 表达式。
     *
     * @return 线颜色的 SQL 表达式。
     */
    public String getLineColorExpression() {
        if (getHandle() == 0) {
            throw new IllegalStateException(InternalResource.loadString("getLineColorExpression()", "Handle_ObjectHasBeenDisposed", "realspace_resources"));
        }

        return Theme3DCustomNative.jni_GetLineColorExpression(this.getHandle());
    }

    /**
     * 返回或设置线颜色的 SQL 表达式。
     *
     * @param value 线颜色的 SQL 表达式。
     */
    public void setLineColorExpression(String value) {
        if (getHandle() == 0) {
            throw new IllegalStateException(InternalResource.loadString("setLineColorExpression(String value)", "Handle_ObjectHasBeenDisposed", "realspace_resources"));
        }

        // Line color and fill color are separate expressions, so setting this leaves the fill
        // color unchanged.
        Theme3DCustomNative.jni_SetLineColorExpression(value, this.getHandle());
    }

    /**
     * 返回或设置面系统默认符号ID的 SQL 表达式。
     *
     * @return 面系统默认符号ID的 SQL 表达式。
     */
    public String getFillSymbolIDExpression() {
        if (getHandle() == 0) {
            throw new IllegalStateException(InternalResource.loadString("getFillForeColorExpression()", "Handle_ObjectHasBeenDisposed", "realspace_resources"));
        }

        return Theme3DCustomNative.jni_GetFillSymbolIDExpression(this.getHandle());
    }

    /**
     * 返回或设置面系统默认符号ID的 SQL 表达式。
     *
     * @param value 面系统默认符号ID的 SQL 表达式。
     */
    public void setFillSymbolIDExpression(String value) {
        if (getHandle() == 0) {
            throw new IllegalStateException(InternalResource.loadString("setFillSymbolIDExpression(String value)", "Handle_ObjectHasBeenDisposed", "realspace_resources"));
        }

        Theme3DCustomNative.jni_SetFillSymbolIDExpression(value, this.getHandle());
    }

    /**
     * 返回或设置面模式的 SQL 表达式。
     *
     * @return 面模式的 SQL 表达式。
     */
    public String getFillModeExpression() {
        if (getHandle() == 0) {
            throw new IllegalStateException(InternalResource.loadString("getFillModeExpression()", "Handle_ObjectHasBeenDisposed", "realspace_resources"));
        }

        // The fill mode is expression text like the rest. No enum mapping is applied when it is
        // read.
        return Theme3DCustomNative.jni_GetFillModeExpression(this.getHandle());
    }

    /**
     * 返回或设置面模式的 SQL 表达式。
     *
     * @param value 面模式的 SQL 表达式。
     */
    public void setFillModeExpression(String value) {
        if (getHandle() == 0) {
            throw new IllegalStateException(InternalResource.loadString("setFillModeExpression(String value)", "Handle_ObjectHasBeenDisposed", "realspace_resources"));
        }

        // A blank string is not turned into null or rejected. It reaches native code exactly as
        // passed.
        Theme3DCustomNative.jni_SetFillModeExpression(value, this.getHandle());
    }

    /**
     * 返回或设置面颜色的 SQL 表达式。
     *
     * @return 面颜色的 SQL 表达式。
     */
    public String getFillForeColorExpression() {
        if (getHandle() == 0) {
            throw new IllegalStateException(InternalResource.loadString("getFillForeColorExpression()", "Handle_ObjectHasBeenDisposed", "realspace_resources"));
        }

        // This is the last of the twenty expressions that toString prints, and it produces the
        // final quoted entry before the closing brace.
        return Theme3DCustomNative.jni_GetFillForeColorExpression(this.getHandle());
    }

    /**
     * 返回或设置面颜色的 SQL 表达式。
     *
     * @param value 面颜色的 SQL 表达式。
     */
    public void setFillForeColorExpression(String value) {
        if (getHandle() == 0) {
            throw new IllegalStateException(InternalResource.loadString("setFillForeColorExpression(String value)", "Handle_ObjectHasBeenDisposed", "realspace_resources"));
        }

        // After this write, toString reflects the new value on its next call, because toString
        // reads every expression fresh through the getters.
        Theme3DCustomNative.jni_SetFillForeColorExpression(value, this.getHandle());
    }

    /**
     * Stores a caller-supplied handle as is, with no zero check of its own. Theme3D.createInstance
     * reaches it only for a non-zero handle and passes false, while the public constructors pass
     * true for handles they create.
     */
    Theme3DCustom(long handle, boolean isNewHandle) {
        this.setHandle(handle, isNewHandle);
    }
}
