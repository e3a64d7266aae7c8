package com.torrerio.ui;

import com.torrerio.data.AboutBox;
import com.torrerio.data.GeoStyle;
import com.torrerio.data.IDisposable;
import com.torrerio.mapping.Map;
import java.io.Serializable;
import java.util.concurrent.locks.ReentrantLock;

import javax.swing.JComponent;

/**
 * Swing component that forwards almost every call to a native map control through m_handle. Most
 * state lives on the native side, and the fields here cache wrappers or mirror values.
 */
public class MapControl extends JComponent implements IDisposable, Serializable {

	private ReentrantLock m_lock;

	private Map m_map;

	/**
	 * 0 means there is no native object. Every method except aboutBox throws IllegalStateException
	 * when it is still 0 after makeSureNewFromJNI.
	 */
	private long m_handle;

	private InternalBufferImage m_bufferImage = null;
	/**
	 * Returned by getAction when native code reports -1.
	 */
	private Action m_action = Action.NULL;
	private EditHandleOptions m_handleOptions = null;
	private GeoStyle m_trackingStyle = null;
	private GeoStyle m_assistantLineStyle = null;
	private TrackMode m_trackMode = null;
	private InteractionMode m_interactionMode = null;
	private VectorizationSetting m_vectorlizationSetting = null;
	/**
	 * Mirror of the pixel tolerance. It starts at 1 and is updated by setSelectionPixelTolerance
	 * and by each getSelectionPixelTolerance.
	 */
	private int m_SelectionTolerance = 1;

	/**
	 * 设置栅格矢量化相关设置信息
	 * @param value VectorlizationSetting
	 */
	public void setVectorizationSetting(VectorizationSetting value) {
		makeSureNewFromJNI();
		if (m_handle == 0) {
			String msg = InternalMappingResource.loadString("setVectorlizationSetting(VectorlizationSetting  value)",
					"Handle_ObjectHasBeenDisposed", "ui_mapping_resources");
			throw new IllegalStateException(msg);
		}
		if (value == null) {
			String info = InternalMappingResource.loadString(
					"VectorlizationSetting  value", "Global_ArgumentNull", "ui_mapping_resources");
			throw new NullPointerException(info);
		}
		// A setting whose native handle is 0 is rejected here, before the layer check.
		long setHandle = InternalHandle.getHandle(value);
		if (setHandle == 0) {
			String info = InternalMappingResource.loadString(
					"VectorlizationSetting  value", "Handle_ObjectHasBeenDisposed", "ui_mapping_resources");
			throw new NullPointerException(info);
		}
		// The raster layer must already be in this control's map, matched by layer name. Otherwise
		// the call fails before any native state changes.
		if (!m_map.getLayers().contains(value.getRasterLayer().getName()))
		{
			String info = InternalMappingResource.loadString(
					"value.getRasterLayer()", "MapControl_NotContainLayer", "ui_mapping_resources");
			throw new NullPointerException(info);

		}
		// The setting goes to native code first and its handle is then read back, so the cached
		// wrapper always points at the native copy, never at the caller's object.
		MapControlNative.jni_SetVectorlizationSetting(m_handle, setHandle);
		// On first use a new wrapper is built around the native handle. Later calls keep the same
		// wrapper and only rebind its handle, so references handed out earlier stay valid.
		if (m_vectorlizationSetting == null) {
			long handle = MapControlNative.jni_GetVectorlizationSetting(m_handle);
			if (handle != 0) {
				m_vectorlizationSetting = new VectorizationSetting(handle);
			}

		} else {
			long handle = MapControlNative.jni_GetVectorlizationSetting(m_handle);
			m_vectorlizationSetting.changeHandle(handle);
		}
		// The raster layer is copied from the caller's object onto the cached wrapper after the
		// handle is bound.
		m_vectorlizationSetting.setRasterLayer(value.getRasterLayer());
		// Called after the native call so the caller's object stays reachable, and its native
		// object alive, until native code is done with it.
		InternalHandleDisposable.makeSureNativeObjectLive(value);

	}
	/**
	 * 获取当前的用户动作
	 * @return Action
	 */
	public Action getAction() {
		makeSureNewFromJNI();
		if (m_handle == 0) {
			String msg = InternalMappingResource.loadString("getAction()",
					"Handle_ObjectHasBeenDisposed", "ui_mapping_resources");
			throw new IllegalStateException(msg);
		}
		int value = MapControlNative.jni_GetUserAction(m_handle);
		// -1 from native code means there is nothing to report, and the last cached m_action is
		// returned unchanged. A value with no matching enum constant is wrapped in a new Action
		// instead of failing.
		if (value != -1) {
			try {
				m_action = (Action) InternalEnum.parseUGCValue(Action.class, value);
			} catch (Exception e) {
				m_action = Action.newInstance(value);
			}
		}
		return m_action;
	}

	/**
	 * 设置当前的用户动作
	 * @param action Action
	 */
	public void setAction(Action action) {
		makeSureNewFromJNI();
		if (m_handle == 0) {
			String msg = InternalMappingResource.loadString("setAction(Action action)",
					"Handle_ObjectHasBeenDisposed", "ui_mapping_resources");
			throw new IllegalStateException(msg);
		}
		if (action == null) {
			String msg = InternalMappingResource.loadString("action",
					"Global_ArgumentNull", "ui_mapping_resources");
			throw new IllegalArgumentException(msg);
		}

		// The old action is read back from native code instead of taken from m_action, so the
		// comparison below uses the real current state.
		Action oldAction = getAction();

		int ugcvalue = -1;
		// An action with no UGC mapping falls back to its own value().
		try {
			ugcvalue = InternalEnum.getUGCValue(action);
		} catch (Exception e) {
			ugcvalue = action.value();
		}
		this.m_action = action;
		// The current track mode is sent together with the action.
		int ugcTrackModeValue = InternalEnum.getUGCValue(m_trackMode);
		MapControlNative.jni_SetAction(m_handle, ugcvalue, ugcTrackModeValue);

		// The action is read back again after the native call. ActionChangedEvent fires only if
		// the native state really changed, so setting the same action twice fires nothing. The
		// event carries the requested action as the new value.
		if(!getAction().equals(oldAction)){
			fireActionChanged(new ActionChangedEvent(this, oldAction, action));
		}
		// Runs only after any listeners have been notified.
		this.setCursor(false);
	}

	/**
	 * 获取地图的边缘平移能力是否打开，如果为false,则地图边缘平移能力关闭
	 * @return boolean
	 */
	public boolean getMarginPanEnabled() {
		makeSureNewFromJNI();
		if (m_handle == 0) {
			String msg = InternalMappingResource.loadString("getMarginPanEnabled()",
					"Handle_ObjectHasBeenDisposed", "ui_mapping_resources");
			throw new IllegalStateException(msg);
		}
		return MapControlNative.jni_GetMarginPanEnable(m_handle);
	}

	/**
	 * 设置地图的边缘平移能力是否打开，如果设为false,则地图边缘平移能力关闭
	 * @param value
	 */
	public void setMarginPanEnabled(boolean value) {
		makeSureNewFromJNI();
		if (m_handle == 0) {
			String msg = InternalMappingResource.loadString("setMarginPanEnabled(boolean value)",
					"Handle_ObjectHasBeenDisposed", "ui_mapping_resources");
			throw new IllegalStateException(msg);
		}
		MapControlNative.jni_SetMarginPanEnable(m_handle, value);
	}

	/**
	 * 获取鼠标接触窗口边缘时进行平移地图的比例。
	 * @return double
	 */
	public double getMarginPanPercent() {
		makeSureNewFromJNI();
		if (m_handle == 0) {
			String msg = InternalMappingResource.loadString("getMarginPanPercent()",
					"Handle_ObjectHasBeenDisposed", "ui_mapping_resources");
			throw new IllegalStateException(msg);
		}
		return MapControlNative.jni_GetMarginPanPercent(m_handle);
	}

	/**
	 * 设置鼠标接触窗口边缘时进行平移地图的比例，取值范围为0到1。
	 * @param value double
	 */
	public void setMarginPanPercent(double value) {
		makeSureNewFromJNI();
		if (m_handle == 0) {
			String msg = InternalMappingResource.loadString("setMarginPanPercent(double value)",
					"Handle_ObjectHasBeenDisposed", "ui_mapping_resources");
			throw new IllegalStateException(msg);
		}
		// The range is inclusive: 0, 0.5 and 1 are accepted, while -0.1 or 1.2 throw.
		if (value < 0 || value > 1) {
			String msg = InternalMappingResource.loadString("value",
					"MapControl_TheArgumentOfMarginPanPercentValueIsInvalid", "ui_mapping_resources");
			throw new IllegalArgumentException(msg);
		}
		MapControlNative.jni_SetMarginPanPercent(m_handle, value);
	}

	/**
	 * 获取当前选择操作的容限
	 * @return double
	 */
	public double getSelectionTolerance() {
		makeSureNewFromJNI();
		if (m_handle == 0) {
			String msg = InternalMappingResource.loadString("getSelectionTolerance()",
					"Handle_ObjectHasBeenDisposed", "ui_mapping_resources");
			throw new IllegalStateException(msg);
		}
		return MapControlNative.jni_GetSelectionTolerance(m_handle);
	}

	/**
	 * 设置当前选择操作的容限
	 * @param value double
	 */
	public void setSelectionTolerance(double value) {
		makeSureNewFromJNI();
		if (m_handle == 0) {
			String msg = InternalMappingResource.loadString("setSelectionTolerance(int value)", "Handle_ObjectHasBeenDisposed", "ui_mapping_resources");
			throw new IllegalStateException(msg);
		}
		// There is no range check here. The value goes to native code as given.
		MapControlNative.jni_SetSelectionTolerance(m_handle, value);
	}
	/**
	 * 获取当前的选择模式
	 * @return SelectionMode
	 */
	public SelectionMode getSelectionMode() {
		makeSureNewFromJNI();
		if (m_handle == 0) {
			String msg = InternalMappingResource.loadString("getSelectionMode()",
					"Handle_ObjectHasBeenDisposed", "ui_mapping_resources");
			throw new IllegalStateException(msg);
		}
		int value = MapControlNative.jni_GetSelectMode(m_handle);
		return (SelectionMode) InternalEnum.parseUGCValue(SelectionMode.class,value);
	}
	/**
	 * 设置反向选择时使用的选择模式
	 * @param seletionMode SelectionMode
	 */
	public void setInvertSelectionMode(SelectionMode seletionMode) {
		makeSureNewFromJNI();
		if (m_handle == 0) {
			String msg = InternalMappingResource.loadString("setSelectionMode(SelectionMode value)",
					"Handle_ObjectHasBeenDisposed", "ui_mapping_resources");
			throw new IllegalStateException(msg);
		}
		if (seletionMode == null) {
			String msg = InternalMappingResource.loadString("selectionMode",
					"Global_ArgumentNull", "ui_mapping_resources");
			throw new IllegalArgumentException(msg);
		}
		int value = InternalEnum.getUGCValue(seletionMode);
		// The invert mode is kept natively apart from the mode set by setSelectionMode.
		MapControlNative.jni_SetInvertSlectMode(m_handle,value);

	}
	/**
	 * 获取反向选择时使用的选择模式
	 * @return SelectionMode
	 */
	public SelectionMode getInvertSelectionMode() {
		makeSureNewFromJNI();
		if (m_handle == 0) {
			String msg = InternalMappingResource.loadString("getSelectionMode()",
					"Handle_ObjectHasBeenDisposed", "ui_mapping_resources");
			throw new IllegalStateException(msg);
		}
		int value = MapControlNative.jni_GetInvertSelectMode(m_handle);
		return (SelectionMode) InternalEnum.parseUGCValue(SelectionMode.class,value);
	}
	/**
	 * 设置当前的选择模式
	 * @param seletionMode SelectionMode
	 */
	public void setSelectionMode(SelectionMode seletionMode) {
		makeSureNewFromJNI();
		if (m_handle == 0) {
			String msg = InternalMappingResource.loadString("setSelectionMode(SelectionMode value)",
					"Handle_ObjectHasBeenDisposed", "ui_mapping_resources");
			throw new IllegalStateException(msg);
		}
		if (seletionMode == null) {
			String msg = InternalMappingResource.loadString("selectionMode",
					"Global_ArgumentNull", "ui_mapping_resources");
			throw new IllegalArgumentException(msg);
		}
		int value = InternalEnum.getUGCValue(seletionMode);
		MapControlNative.jni_SetSlectMode(m_handle,value);

	}
	/**
	 * 获取当前选择对象的选择容限(像素为单位)，此为容限的范围，用户设置的选择容限则为换算成地图坐标的结果
	 * @return int
	 */
	public int getSelectionPixelTolerance() {
		makeSureNewFromJNI();
		if (m_handle == 0) {
			String msg = InternalMappingResource.loadString("getSelectionPixelTolerance()",
					"Handle_ObjectHasBeenDisposed", "ui_mapping_resources");
			throw new IllegalStateException(msg);
		}
		// The cached field is refreshed from native code on every read, so it always matches the
		// native value after this call.
		m_SelectionTolerance = MapControlNative.jni_getSelectionPixelTolerance(m_handle);
		return m_SelectionTolerance;
	}

	/**
	 * 设置当前选择对象的选择容限(像素为单位)，此为容限的范围，用户设置的选择容限则为换算成地图坐标的结果
	 * @param value int
	 */
	public void setSelectionPixelTolerance(int value) {
		makeSureNewFromJNI();
		if (m_handle == 0) {
			String msg = InternalMappingResource.loadString("setSelectionPixelTolerance(int value)", "Handle_ObjectHasBeenDisposed", "ui_mapping_resources");
			throw new IllegalStateException(msg);
		}
		// The field is updated before the native call, and the same value is passed on.
		m_SelectionTolerance = value;
		MapControlNative.jni_setSelectionPixelTolerance(m_handle,m_SelectionTolerance);
	}

	/**
	 * 获取MapControl控件要允许编辑的几何对象的最大数目。
	 * @return long
	 */
	public long getMaxEditGeometriesCount() {
		makeSureNewFromJNI();
		if (m_handle == 0) {
			String msg = InternalMappingResource.loadString("getMaxEditGeometriesCount()",
					 "Handle_ObjectHasBeenDisposed", "ui_mapping_resources");
			throw new IllegalStateException(msg);
		}
		return MapControlNative.jni_GetMaxEditGeometriesCount(m_handle);
	}

	/**
	 * 设置MapControl控件要允许编辑的几何对象的最大数目。
	 * @param value long
	 */
	public void setMaxEditGeometriesCount(long value) {
		makeSureNewFromJNI();
		if (m_handle == 0) {
			String msg = InternalMappingResource.loadString("setMaxEditGeometriesCount(int value)",
					"Handle_ObjectHasBeenDisposed", "ui_mapping_resources");
			throw new IllegalStateException(msg);
		}
		MapControlNative.jni_SetMaxEditGeometriesCount(m_handle, value);
	}

	/**
	 * 获取与 MapControl 控件关联的地图
	 * @return com.torrerio.mapping.Map
	 */
	public Map getMap() {
		try {
			// The same lock is handed to the map wrapper created below.
			m_lock.lock();
			makeSureNewFromJNI();
			if (m_handle == 0) {
				String msg = InternalMappingResource.loadString("getMap()", 
						"Handle_ObjectHasBeenDisposed", "ui_mapping_resources");
				throw new IllegalStateException(msg);
			}
			if (m_map == null) {
				long handle = MapControlNative.jni_GetMap(m_handle);
				// With no native map, null is returned and nothing is cached, so a later call
				// tries again.
				if (handle == 0) {
					return null;
				}
				m_map = InternalMappingMap.createInstance(handle, this, m_lock);
			}
		} finally {
			m_lock.unlock();
		}
		return m_map;
	}

	/**
	 * 设置 MapControl 控件所支持的地图交互模式。
	 * @param value InteractionMode
	 */
	public void setInteractionMode(InteractionMode value) {
		makeSureNewFromJNI();
		if (m_handle == 0) {
			String msg = InternalMappingResource.loadString("setInteractionMode(InteractionMode value)",
					"Handle_ObjectHasBeenDisposed", "ui_mapping_resources");
			throw new IllegalStateException(msg);
		}
		// Kept on the Java side only. It is not passed to native code here, and null is accepted.
		m_interactionMode = value;
	}
	/**
	 * 获取 MapControl 控件所支持的地图交互模式。
	 * @return InteractionMode
	 */
	public InteractionMode getInteractionMode() {
		makeSureNewFromJNI();
		if (m_handle == 0) {
			String msg = InternalMappingResource.loadString("getInteractionMode()",
					"Handle_ObjectHasBeenDisposed", "ui_mapping_resources");
			throw new IllegalStateException(msg);

		}
		return m_interactionMode;
	}

	/**
	 * 返回与地图编辑操作相关的手柄选项
	 * @return EditHandleOptions
	 */
	public EditHandleOptions getHandleOptions() {
		makeSureNewFromJNI();
		if (m_handle == 0) {
			String msg = InternalMappingResource.loadString("getHandleOptions()",
					"Handle_ObjectHasBeenDisposed", "ui_mapping_resources");
			throw new IllegalStateException(msg);

		}
		// Created lazily and bound to this control, and the same instance is returned on later
		// calls.
		if (m_handleOptions == null) {
			m_handleOptions = new EditHandleOptions(this);
		}
		return m_handleOptions;
	}
	/**
	 * 设置EditHandleOptions
	 * @param value EditHandleOptions
	 */

	public void setHandleOptions(EditHandleOptions value) {
		makeSureNewFromJNI();
		if (m_handle == 0) {
			String msg = InternalMappingResource.loadString("getHandleOptions()",
					"Handle_ObjectHasBeenDisposed", "ui_mapping_resources");
			throw new IllegalStateException(msg);

		}
		if (value == null) {
			String msg = InternalMappingResource.loadString("EditHandleOptions value",
					"Global_ArgumentNull", "ui_mapping_resources");
			throw new IllegalArgumentException(msg);
		}
		// Every EditHandleType is pushed to native code one at a time. The passed object itself is
		// not stored, so getHandleOptions keeps returning its own instance.
		com.torrerio.data.Enum[] enums = com.torrerio.data.Enum.getEnums(EditHandleType.class);
		for (int i = 0; i < enums.length; i++) {
			EditHandleType editHandleType = (EditHandleType) enums[i];
			int UGCValue = InternalEnum.getUGCValue(editHandleType);
			boolean canEdit = value.get(editHandleType);
			MapControlNative.jni_SetEditHandleType(m_handle, UGCValue,canEdit);
		}
	}

	/**
	 * 获取地图追踪矢量数据时的提示风格
	 * @return GeoStyle
	 */
	public GeoStyle getTrackingStyle() {
		makeSureNewFromJNI();
		if (m_handle == 0) {
			String msg = InternalMappingResource.loadString("getTrackingStyle()",
					"Handle_ObjectHasBeenDisposed", "ui_mapping_resources");
			throw new IllegalStateException(msg);

		}
		// Wrapped once and cached. If native code returns no style, null is returned and the next
		// call tries again.
		if (m_trackingStyle == null) {
			long handle = MapControlNative.jni_GetTrackingStyle(m_handle);
			if (handle != 0) {
				m_trackingStyle = InternalMappingGeoStyle.createInstance(handle);
			}
		}
		return m_trackingStyle;
	}

	/**
	 * 设置地图追踪矢量数据时的提示风格
	 * @param value GeoStyle
	 */
	public void setTrackingStyle(GeoStyle value) {
		makeSureNewFromJNI();
		if (m_handle == 0) {
			String msg = InternalMappingResource.loadString("getTrackingStyle(GeoStyle  value)",
					"Handle_ObjectHasBeenDisposed", "ui_mapping_resources");
			throw new IllegalStateException(msg);

		}
		if (value == null) {
			String msg = InternalMappingResource.loadString("GeoStyle value",
					"Global_ArgumentNull", "ui_mapping_resources");
			throw new IllegalArgumentException(msg);

		}
		long handle = InternalHandle.getHandle(value);
		if (handle == 0) {
			String msg = InternalMappingResource.loadString("style", "Handle_ObjectHasBeenDisposed", "ui_mapping_resources");
			throw new IllegalArgumentException(msg);
		}
		// Only the native style is replaced. The wrapper cached by getTrackingStyle is kept as it
		// is.
		MapControlNative.jni_SetTrackingStyle(m_handle, handle);
		InternalHandleDisposable.makeSureNativeObjectLive(value);
	}

	/**
	 * 获取地图交互式操作时辅助线的风格
	 * @return GeoStyle
	 */
	public GeoStyle getAssistantLineStyle() {
		makeSureNewFromJNI();
		if (m_handle == 0) {
			String msg = InternalMappingResource.loadString("getAssistantLineStyle()",
					"Handle_ObjectHasBeenDisposed", "ui_mapping_resources");
			throw new IllegalStateException(msg);

		}
		// Same caching rule as getTrackingStyle: wrapped once, and null with a retry if native
		// code has no style.
		if (m_assistantLineStyle == null) {
			long handle = MapControlNative.jni_GetAssistantLineStyle(m_handle);
			if (handle != 0) {
				m_assistantLineStyle = InternalMappingGeoStyle.createInstance(handle);
			}
		}
		return m_assistantLineStyle;
	}

	/**
	 * 设置地图交互式操作时辅助线的风格
	 * @param value GeoStyle
	 */
	public void setAssistantLineStyle(GeoStyle value) {
		makeSureNewFromJNI();
		if (m_handle == 0) {
			String msg = InternalMappingResource.loadString("setAssistantLineStyle(GeoStyle  value)",
					"Handle_ObjectHasBeenDisposed", "ui_mapping_resources");
			throw new IllegalStateException(msg);

		}
		if (value == null) {
			String msg = InternalMappingResource.loadString("GeoStyle value",
					"Global_ArgumentNull", "ui_mapping_resources");
			throw new IllegalArgumentException(msg);

		}
		long handle = InternalHandle.getHandle(value);
		if (handle == 0) {
			String msg = InternalMappingResource.loadString("style", "Handle_ObjectHasBeenDisposed", "ui_mapping_resources");
			throw new IllegalArgumentException(msg);
		}
		// Only the native style is replaced. The wrapper cached by getAssistantLineStyle is kept.
		MapControlNative.jni_SetAssistantLineStyle(m_handle, handle);
		InternalHandleDisposable.makeSureNativeObjectLive(value);
	}

	/**
	 * 显示MapControl控件的版本信息。
	 */
	public void aboutBox() {
		// Needs no native handle, so it still works after the control is disposed.
		AboutBox aboutBox = new AboutBox();
		aboutBox.setVisible(true);
	}

	/**
	 * 将当前选中的对象复制并存放到剪贴板中
	 * @return boolean
	 */
	public boolean copy() {
		makeSureNewFromJNI();
		if (m_handle == 0) {
			String msg = InternalMappingResource.loadString("copy()",
					"Handle_ObjectHasBeenDisposed", "ui_mapping_resources");
			throw new IllegalStateException(msg);

		}
		return MapControlNative.jni_Copy(m_handle);
	}

	/**
	 * 将当前选中的对象剪切到剪贴板中。
	 * @return boolean
	 */
	public boolean cut() {
		makeSureNewFromJNI();
		if (m_handle == 0) {
			String msg = InternalMappingResource.loadString("cut()",
					"Handle_ObjectHasBeenDisposed", "ui_mapping_resources");
			throw new IllegalStateException(msg);

		}
		return MapControlNative.jni_Cut(m_handle);
	}

	/**
	 * 从地图图层中删除当前编辑对象(剪切和删除都是对图层中选择的对象进行处理的)。
	 * @return boolean
	 */
	public boolean delete() {
		makeSureNewFromJNI();
		if (m_handle == 0) {
			String msg = InternalMappingResource.loadString("delete()",
					"Handle_ObjectHasBeenDisposed", "ui_mapping_resources");
			throw new IllegalStateException(msg);

		}
		return MapControlNative.jni_OnDelete(m_handle);
	}

	/**
	 * 判断MapControl控件中的当前编辑对象删除操作是否可用
	 * @return boolean
	 */
	public boolean canDelete() {
		makeSureNewFromJNI();
		if (m_handle == 0) {
			String msg = InternalMappingResource.loadString("canDelete()",
					"Handle_ObjectHasBeenDisposed", "ui_mapping_resources");
			throw new IllegalStateException(msg);

		}
		return MapControlNative.jni_CanDelete(m_handle);
	}

	/**
	 * 粘贴剪贴板中的内容到地图中，并将其作为新的地图对象对待。
	 */
	public boolean paste() {
		makeSureNewFromJNI();
		if (m_handle == 0) {
			String msg = InternalMappingResource.loadString("paste()",
					"Handle_ObjectHasBeenDisposed", "ui_mapping_resources");
			throw new IllegalStateException(msg);

		}
		return MapControlNative.jni_Paste(m_handle);
	}

	/**
	 * 重做上一次操作。
	 * @return boolean
	 */
	public boolean redo() {
		makeSureNewFromJNI();
		if (m_handle == 0) {
			String msg = InternalMappingResource.loadString("redo()",
					 "Handle_ObjectHasBeenDisposed", "ui_mapping_resources");
			throw new IllegalStateException(msg);
		}
		// Redo also needs the native handle of the buffer image. A zero handle throws the same
		// IllegalStateException as a disposed control.
		long handle = InternalHandle.getHandle(m_bufferImage);
		if (handle == 0) {
			String msg = InternalMappingResource.loadString("undo()",
					"Handle_ObjectHasBeenDisposed", "ui_mapping_resources");
			throw new IllegalStateException(msg);
		}
		return MapControlNative.jni_Redo(m_handle, handle);
	}
	/**
	 * 撤消上一次操作
	 */
	public boolean undo() {
		makeSureNewFromJNI();
		if (m_handle == 0) {
			String msg = InternalMappingResource.loadString("undo()",
					"Handle_ObjectHasBeenDisposed", "ui_mapping_resources");
			throw new IllegalStateException(msg);
		}
		// Undo also needs the buffer image's native handle, and 0 throws.
		long handle = InternalHandle.getHandle(m_bufferImage);
		if (handle == 0) {
			String msg = InternalMappingResource.loadString("undo()",
					"Handle_ObjectHasBeenDisposed", "ui_mapping_resources");
			throw new IllegalStateException(msg);
		}
		return MapControlNative.jni_Undo(m_handle, handle);
	}
}
