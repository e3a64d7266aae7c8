package com.torrerio.ui;

import com.torrerio.License;
import com.torrerio.data.EditHistory;
import com.torrerio.data.GeoPoint;
import com.torrerio.data.GeoStyle;
import com.torrerio.data.IDisposable;
import com.torrerio.data.Point2D;
import com.torrerio.data.Workspace;
import com.torrerio.mapping.Layer;
import com.torrerio.mapping.LayerGroup;
import com.torrerio.mapping.Layers;
import com.torrerio.mapping.Map;
import com.torrerio.mapping.SnapMode;
import com.torrerio.mapping.SnapSetting;
import com.torrerio.mapping.SnappedElement;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.locks.ReentrantLock;

import javax.swing.JComponent;
import javax.swing.Timer;

/**
 *
 * 组件化产品接口中的MapControl控件，其主要作用是绘制地图数据，
 * 嵌入应用程序处理地图的浏览和编辑操作，以及进行目标间的智能捕捉。
 *
 */
@SuppressWarnings("serial")
public class MapControl extends JComponent implements IDisposable, Serializable {
	static {
		// The native wrapper is loaded once per class, before any instance can make a native call.
		InternalEnvironment.LoadWrapJ();
	}

	// 返回底层本地对象的句柄
	public long get_mHandle() {
		return m_handle;
	}

	public MapControl() {
		try {
			// Exceptions from jbInit are only printed, so the control is still constructed if
			// initialisation fails.
			jbInit();
		} catch (Exception exception) {
			exception.printStackTrace();
		}
	};

	/**
	 *  
	 * 构造函数，根据指定的工作空间构造 MapControl 对象。
	 * 
	 * @param workspace 传入的工作空间
	 */
	public MapControl(Workspace workspace) {
		// The argument is checked before jbInit, so a null workspace builds nothing and throws
		// IllegalArgumentException.
		if (workspace == null) {
            String message = InternalMappingResource.loadString(
                    "workspace", "Global_ArgumentNull",
                    "ui_mapping_resources");
            throw new IllegalArgumentException(message);
        }
		try {
			jbInit();
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		// The workspace is stored only after jbInit has run.
		m_workspace = workspace;
		InternalHandleDisposable.makeSureNativeObjectLive(workspace);
	}

	private void checkLicense() {
	}

	private void unLoadLicense() {
		// The license is disconnected before it is disposed. The field is then set to null so
		// repeated calls do nothing.
		if (m_license != null) {
			m_license.disconnect();
			m_license.dispose();
			m_license = null;
		}
	}
	
	void setEditEnviroment() {
		MapControlNative.jni_SetEditEnvironment(m_handle);
	}
	
	/**
	 * Static entry point that forwards to the package-private method, for callers that hold only a
	 * MapControl reference.
	 */
	protected static void setEditEnvironment(MapControl mapControl) {
		mapControl.setEditEnviroment();
	}
	
	/**
	 * 获取SnapSetting，SnapSetting中包含了捕捉的设置信息。
	 * 
	 * @see com.torrerio.mapping.SnapSetting
	 */
	public SnapSetting getSnapSetting() {
		makeSureNewFromJNI();

		// A zero handle is treated as disposed. Each accessor throws IllegalStateException rather
		// than passing zero to a native call.
		if (m_handle == 0) {
            String message = InternalMappingResource.loadString("getSnapSetting()",
                    "Handle_ObjectHasBeenDisposed",
                    "ui_mapping_resources");
            throw new IllegalStateException(message);
        }
		// The wrapper is created once and cached. setSnapSetting never clears this field, so later
		// calls keep returning the wrapper built from the first native handle.
		if (m_snapSetting == null) {
			m_snapSetting = InternalSnapSetting.createInstance(MapControlNative.jni_GetSnapSetting(m_handle));
		}

		return m_snapSetting;
	}
	
	/**
	 * 设置SnapSetting，SnapSetting中包含了捕捉的设置信息。
	 * 
	 * @see com.torrerio.mapping.SnapSetting
	 */
	public void setSnapSetting(SnapSetting value) {
		makeSureNewFromJNI();

		if (m_handle == 0) {
            String message = InternalMappingResource.loadString("setSnapSetting(SnapSetting  value)",
                    "Handle_ObjectHasBeenDisposed",
                    "ui_mapping_resources");
            throw new IllegalStateException(message);
        }

		if (value == null) {
            String message = InternalMappingResource.loadString("setSnapSetting(SnapSetting  value)",
                    "Global_ArgumentNull",
                    "ui_mapping_resources");
            throw new NullPointerException(message);
        }

		// A zero handle means the argument's native object is gone. The call fails before anything
		// is passed to the native side.
		long argHandle = InternalHandle.getHandle(value);
		if (argHandle == 0) {
            String message = InternalMappingResource.loadString(
                    "SnapSetting value", "Global_ArgumentObjectHasBeenDisposed",
                    "ui_mapping_resources");
            throw new IllegalArgumentException(message);
        }
		
		// The native setting is changed through the handle. The value object is then kept alive
		// after the native call has taken its handle.
		MapControlNative.jni_SetSnapSetting(m_handle, argHandle);
		
		InternalHandleDisposable.makeSureNativeObjectLive(value);
	}

	/**
	 * 获取MapControl的跟踪模式。
	 */
	public TrackMode getTrackMode() {
		makeSureNewFromJNI();
		if (m_handle == 0) {
            String message = InternalMappingResource.loadString("getTrackMode()",
                    "Handle_ObjectHasBeenDisposed",
                    "ui_mapping_resources");
            throw new IllegalStateException(message);
        }
		
		return m_trackMode;
	}

	/**
	 * 设置MapControl的跟踪模式。
	 */
	public void setTrackMode(TrackMode value) {
		makeSureNewFromJNI();
		if (m_handle == 0) {
            String message = InternalMappingResource.loadString("getTrackMode()",
                    "Handle_ObjectHasBeenDisposed",
                    "ui_mapping_resources");
            throw new IllegalStateException(message);
        }

		// A null value throws NullPointerException here, before the check. An undefined value
		// throws IllegalStateException before any state is changed.
		if (!InternalEnum.isDefined(TrackMode.class, value.value()))
        {
			String message = InternalMappingResource.loadString("TrackMode value",
                    "Global_EnumValueIsError", "ui_mapping_resources");
            throw new IllegalStateException(message);
        }
		// The tracking layer may refresh only in TRACK mode. Every other mode turns it off.
		if (value == TrackMode.TRACK) {
			InternalMappingMap.setCanRefreshTrackingLayer(m_map, true);
		} else {
			InternalMappingMap.setCanRefreshTrackingLayer(m_map, false);
		}
		// The mode must be stored before the action is reapplied below, so that the action is set
		// up under the new mode.
		m_trackMode = value;
		
		// 重新设置当前操作
		setAction(getAction());
	}

	/**
	 * 获取当前捕捉的外部对象集合。
	 * 
	 * @see com.torrerio.mapping.SnappedElement
	 */
	public SnappedElement[] getSnappedElements() {
		makeSureNewFromJNI();

		if (m_handle == 0) {
            String message = InternalMappingResource.loadString("getSnappedElements()",
                    "Handle_ObjectHasBeenDisposed",
                    "ui_mapping_resources");
            throw new IllegalStateException(message);
        }

		int elementCount = MapControlNative.jni_GetSnappedElementCount(m_handle);
		// The previous result is dropped on every call. When the native count is zero or less,
		// null is returned rather than an empty array.
		m_snappedElements = null;
		if (elementCount > 0) {
			List<SnappedElement> elements = new ArrayList<SnappedElement>();
			String[] layerNames = new String[elementCount];
			int[] layerIDs = new int[elementCount];
			int[] pSnapModes = new int[elementCount];
			// Each snapped element gets three coordinate slots, so element i owns xs[3*i] to
			// xs[3*i+2] and the same in ys. Its snap mode decides how many of the three are read.
			double[] xs = new double[3 * elementCount];
			double[] ys = new double[3 * elementCount];

			MapControlNative.jni_GetSnappedElements(m_handle, layerNames, layerIDs, pSnapModes, xs, ys);

			Layers layers = getMap().getLayers();
			Layer layer = null;
			// Elements whose layer name is not found in the map's layers are skipped, so the
			// result can be shorter than elementCount and can be empty.
			for (int i = 0; i < layerNames.length; i++) {
				layer = layers.findLayer(layerNames[i]);
				if (layer != null) {
					Point2D[] points = null;
					SnapMode snapMode = (SnapMode) InternalEnum.parseUGCValue(SnapMode.class, pSnapModes[i]);
					switch (snapMode.value()) {
					// These modes read only the first slot. For example, i = 2 reads xs[6] and
					// ys[6].
					case 2:
					case 1:
					case 512:
					case 256:
					case 4096:
					case 8192:
					case 32:
						points = new Point2D[1];
						points[0] = new Point2D();
						points[0].setX(xs[3 * i]);		// 取出在数组中的下标
						points[0].setY(ys[3 * i]);		// 取出在数组中的下标
						break;
					// These modes read all three slots. For example, i = 1 reads indices 3, 4 and
					// 5.
					case 16:
					case 8:
					case 4:
						points = new Point2D[3];
						points[0] = new Point2D();
						points[1] = new Point2D();
						points[2] = new Point2D();
						points[0].setX(xs[3 * i]);		//	取出在数组中的下标
						points[0].setY(ys[3 * i]);		//  取出在数组中的下标
						points[1].setX(xs[3 * i + 1]);	//  取出在数组中的下标
						points[1].setY(ys[3 * i + 1]);	//  取出在数组中的下标
						points[2].setX(xs[3 * i + 2]);	//  取出在数组中的下标
						points[2].setY(ys[3 * i + 2]);	//  取出在数组中的下标
						break;
					// These modes read the first two slots of the element's three. The third slot
					// is ignored.
					case 128:
					case 64:
					case 2048:
					case 1024:
						points = new Point2D[2];
						points[0] = new Point2D();
						points[1] = new Point2D();
						points[0].setX(xs[3 * i]);		//  取出在数组中的下标
						points[0].setY(ys[3 * i]);		//  取出在数组中的下标
						points[1].setX(xs[3 * i + 1]);	//  取出在数组中的下标
						points[1].setY(ys[3 * i + 1]);	//  取出在数组中的下标
						break;
					// Any other mode leaves points null, but the element is still added with that
					// null point array.
					default:
						break;
					}
					elements.add(new SnappedElement(layer, layerIDs[i], snapMode, points));
				}
			}

			// If no element matched a layer, this is an empty array, not null.
			m_snappedElements = elements.toArray(new SnappedElement[0]);

		}
		
		return m_snappedElements;
	}

	/**
	 * 获取当前地图组件中的可编辑图层集合。
	 * 
	 * @see com.torrerio.mapping.Layer
	 */
	public Layer[] getEditableLayers() {
		makeSureNewFromJNI();
		if (m_handle == 0) {
            String message = InternalMappingResource.loadString("GetEditableLayers()",
                    "Handle_ObjectHasBeenDisposed",
                    "ui_mapping_resources");
            throw new IllegalStateException(message);
        }

		// 包括图层分组中的可编辑图层
		m_editableLayers.clear();

		Map map = getMap();
		Layers layers = null;
		if (map != null) {
			layers = map.getLayers();
			for (int i = 0; i < layers.getCount(); i++)
				CheckLayerEditable(layers.get(i));
		}

		Layer[] tempLayers = new Layer[m_editableLayers.size()];
		return m_editableLayers.toArray(tempLayers);

	}

	/**
	 * Groups are walked recursively in layer order. A group itself is never added, only its
	 * editable leaf layers at any depth.
	 */
	private void CheckLayerEditable(Layer layer) {
		LayerGroup group = null;
		if (layer instanceof LayerGroup) {
			group = (LayerGroup) layer;
			for (int i = 0; i < group.getCount(); i++)
				CheckLayerEditable(group.get(i));
		} else {
			if (layer.isEditable())
				m_editableLayers.add(layer);
		}
	}

	/**
	 * 获取辅助面绘制风格（面编辑辅助对象显示风格，控制点，顶点等）
	 * 
	 * @return 用以风格显示对象
	 * @see com.torrerio.data.GeoStyle
	 */
	public GeoStyle getAssistantRegionStyle() {
		if (m_handle == 0) {
            String message = InternalMappingResource.loadString("getAssistantRegionStyle()",
                    "Handle_ObjectHasBeenDisposed",
                    "ui_mapping_resources");
            throw new IllegalStateException(message);
        }
		// The style is cached only when the native handle is non-zero. Otherwise null is returned
		// and the lookup is tried again on the next call.
		if (m_assistantRegionStyle == null) {
			long handle = MapControlNative.jni_GetAssistantRegionStyle(m_handle);

			if (handle != 0) {
				m_assistantRegionStyle = InternalMappingGeoStyle.createInstance(handle);
			}
		}
		return m_assistantRegionStyle;
	}

	/**
	 * 设置辅助面绘制风格（面编辑辅助对象显示风格，控制点，顶点等）
	 * 
	 * @param value 用以风格显示对象
	 * @see com.torrerio.data.GeoStyle
	 */
	public void setAssistantRegionStyle(GeoStyle value) {
		if (m_handle == 0) {
            String message = InternalMappingResource.loadString("setAssistantRegionStyle(GeoStyle value)",
                    "Handle_ObjectHasBeenDisposed",
                    "ui_mapping_resources");
            throw new IllegalStateException(message);
        }
		if (value == null) {
            String message = InternalMappingResource.loadString("GeoStyle value",
                    "Global_ArgumentNull", "ui_mapping_resources");
            throw new IllegalArgumentException(message);
        }
		long handle = InternalHandle.getHandle(value);
		if (handle == 0) {
            String message = InternalMappingResource.loadString("GeoStyle value",
                    "Handle_ObjectHasBeenDisposed",
                    "ui_mapping_resources");
            throw new IllegalArgumentException(message);
        }
		
		MapControlNative.jni_SetAssistantRegionStyle(m_handle, handle);
		InternalHandleDisposable.makeSureNativeObjectLive(value);
	}

	/**
	 * 获取Undo是否可用。
	 */
	public boolean canUndo() {
		makeSureNewFromJNI();
		if (m_handle == 0) {
            String message = InternalMappingResource.loadString("isCanUndo()",
                    "Handle_ObjectHasBeenDisposed",
                    "ui_mapping_resources");
            throw new IllegalStateException(message);
        }
		
		return MapControlNative.jni_GetIsCanUndo(m_handle);
	}

	/**
	 * 获取Redo是否可用。
	 */
	public boolean canRedo() {
		makeSureNewFromJNI();
		if (m_handle == 0) {
            String message = InternalMappingResource.loadString("isCanRedo()",
                    "Handle_ObjectHasBeenDisposed",
                    "ui_mapping_resources");
            throw new IllegalStateException(message);
        }
		return MapControlNative.jni_GetIsCanRedo(m_handle);
	}

	/**
	 * 获取是否可以剪切
	 */
	public boolean canCut() {
		makeSureNewFromJNI();
		if (m_handle == 0) {
            String message = InternalMappingResource.loadString("isCanCut()",
                    "Handle_ObjectHasBeenDisposed",
                    "ui_mapping_resources");
            throw new IllegalStateException(message);
        }
		
		return MapControlNative.jni_GetIsCanCut(m_handle);
	}

	/**
	 * 获取是否可以复制
	 */
	public boolean canCopy() {
		makeSureNewFromJNI();
		if (m_handle == 0) {
            String message = InternalMappingResource.loadString("isCanCopy()",
                    "Handle_ObjectHasBeenDisposed",
                    "ui_mapping_resources");
            throw new IllegalStateException(message);
        }
		
		return MapControlNative.jni_GetIsCanCopy(m_handle);
	}

	/**
	 * 获取是否可以粘贴(对象剪贴板里有对象)
	 */
	public boolean canPaste() {
		makeSureNewFromJNI();
		if (m_handle == 0) {
            String message = InternalMappingResource.loadString("isCanPaste()",
                    "Handle_ObjectHasBeenDisposed",
                    "ui_mapping_resources");
            throw new IllegalStateException(message);
        }

		return MapControlNative.jni_GetIsCanPaste(m_handle);
	}

	/**
	 * 获取当前操作的激活可编辑图层。
	 * <p>
	 * 注意： 当前的激活可编辑图层必须为在编辑环境中可编辑的才有意义。
	 */
	public Layer getActiveEditableLayer() {
		makeSureNewFromJNI();
		if (m_handle == 0) {
            String message = InternalMappingResource.loadString("getActiveEditableLayer()",
                    "Handle_ObjectHasBeenDisposed",
                    "ui_mapping_resources");
            throw new IllegalStateException(message);
        }
		Layer layer = null;
		long layerHandle = MapControlNative
				.jni_GetActiveEditableLayerHandle(m_handle);

		// A zero native handle means there is no active editable layer. In that case the method
		// returns null.
		if (layerHandle != 0) {
			Layer[] layers = getEditableLayers();
			for (int i = 0; i < layers.length; i++) {
				layer = layers[i];
				long handle = InternalHandle.getHandle(layer);
				// Layers are matched by native handle, not by name or identity.
				if (handle == layerHandle) {
					return layer;
				}
			}
		}
		return layer;
	}

	/**
	 * 设置当前操作的激活可编辑图层。
	 * <p>
	 * 注意： 当前的激活可编辑图层必须为在编辑环境中可编辑的才有意义。
	 */
	public void setActiveEditableLayer(Layer value) {
		makeSureNewFromJNI();
		if (m_handle == 0) {
            String message = InternalMappingResource.loadString("setActiveEditableLayer(Layer  value)",
                    "Handle_ObjectHasBeenDisposed",
                    "ui_mapping_resources");
            throw new IllegalStateException(message);
        }
		getMap().getLayers();

		// A null value is ignored, and the active layer stays as it was.
		if (value != null) {
			long valueHandle = InternalHandle.getHandle(value);
			MapControlNative.jni_SetActiveEditableLayer(m_handle, valueHandle);
		}

	}

	/**
	 * 获取多图层编辑是否可用。
	 */
	public boolean isMultiLayerEditEnabled() {
		makeSureNewFromJNI();
		if (m_handle == 0) {
            String message = InternalMappingResource.loadString("isMultiLayerEditEnabled()",
                    "Handle_ObjectHasBeenDisposed",
                    "ui_mapping_resources");
            throw new IllegalStateException(message);
        }
		
		return MapControlNative.jni_GetMultiLayerEditEnable(m_handle);
	}

	/**
	 * 设置多图层编辑是否可用。
	 */
	public void setMultiLayerEditEnabled(boolean value) {
		makeSureNewFromJNI();
		if (m_handle == 0) {
            String message = InternalMappingResource.loadString("setMultiLayerEditEnabled(boolean value)",
                    "Handle_ObjectHasBeenDisposed",
                    "ui_mapping_resources");
            throw new IllegalStateException(message);
        }
		
		
		MapControlNative.jni_SetMultiLayerEditEnable(m_handle, value);
	}

	/**
	 * 设置在跟踪过程中地图是否刷新。
	 * 
	 * @param value
	 */
	public void setRefreshAtTracked(boolean value) {
		if (m_handle == 0) {
            String message = InternalMappingResource.loadString("setRefreshAtTracked(boolean value)",
                    "Handle_ObjectHasBeenDisposed",
                    "ui_mapping_resources");
            throw new IllegalStateException(message);
        }
		
		MapControlNative.jni_SetRefreshAtTracked(m_handle, value);
	}

	/**
	 * 获取在跟踪过程中地图是否刷新。
	 */
	public boolean refreshAtTracked() {
		if (m_handle == 0) {
            String message = InternalMappingResource.loadString("refreshAtTracked()",
                    "Handle_ObjectHasBeenDisposed",
                    "ui_mapping_resources");
            throw new IllegalStateException(message);

        }

		return MapControlNative.jni_RefreshAtTracked(m_handle);
	}

	/**
	 * 设置是否在无效区域刷新。
	 * 
	 * @param value
	 */
	public void setRefreshInInvalidArea(boolean value) {
		if (m_handle == 0) {
            String message = InternalMappingResource.loadString("setRefreshInInvalidArea(boolean value)",
                    "Handle_ObjectHasBeenDisposed",
                    "ui_mapping_resources");
            throw new IllegalStateException(message);
        }

		MapControlNative.jni_SetRefreshInInvalidArea(m_handle, value);
	}

	/**
	 * 获取是否在无效区域刷新。
	 */
	public boolean refreshInInvalidArea() {
		if (m_handle == 0) {
            String message = InternalMappingResource.loadString("refreshInInvalidArea()",
                    "Handle_ObjectHasBeenDisposed",
                    "ui_mapping_resources");
            throw new IllegalStateException(message);
        }

		return MapControlNative.jni_RefreshInInvalidArea(m_handle);
	}
	
	/**
	 * 获取矢量化相关参数的设置。
	 * @return 矢量化设置对象。
	 */
	public VectorizationSetting getVectorizationSetting() {		
		makeSureNewFromJNI();		
		if (m_handle == 0) {
            String message = InternalMappingResource.loadString("getVectorlizationSetting()",
                    "Handle_ObjectHasBeenDisposed",
                    "ui_mapping_resources");
            throw new IllegalStateException(message);
        }		
		// As with the other cached settings, nothing is stored when the native handle is zero. The
		// next call queries again.
		if (m_vectorlizationSetting == null)
		{
			long handle = MapControlNative.jni_GetVectorlizationSetting(m_handle);			
			if (handle != 0){	
				m_vectorlizationSetting = new VectorizationSetting(handle);	
			}
		}
		return m_vectorlizationSetting;
	}

	private Map m_map;
	private boolean isNewFlag = false;
	private boolean m_isFirstPaint;
	private long m_handle;
	private InternalBufferImage m_bufferImage = null;
	private BorderLayout bolderLayout = new BorderLayout();
	/**
	 * The listener vectors are transient, so they are null after deserialization until they are
	 * recreated.
	 */
	transient Vector m_actionChangedListeners;
	transient Vector m_geometrySelectedListeners;
	transient Vector m_geometrySelectChangedListeners;
	transient Vector m_geometryDeletingListeners;
	transient Vector m_geometryAddedListeners;
	transient Vector m_geometryModifyingListeners;
	transient Vector m_geometryModifiedListeners;
	transient Vector m_pointInputedListeners;
	transient Vector m_editHandleBeginListeners;
	transient Vector m_editHandleMoveListeners;
	transient Vector m_editHandleFinishListeners;
	transient Vector m_actionCursorChangingListeners;
	transient Vector m_trackingListeners;
	transient Vector m_trackedListeners;
	transient Vector m_geometryDeletedListeners;
	transient Vector m_redoneListeners;
	transient Vector m_undoneListeners;
	transient Vector m_customRedoneListeners;
	transient Vector m_customUndoneListeners;
	transient Vector m_paintListeners;
	private boolean m_bNeedOndraw = false;
	/**
	 * The control starts with no action. setTrackMode reapplies whatever action is current.
	 */
	private Action m_action = Action.NULL;

	// 捕捉的外部对象集合
	private SnappedElement[] m_snappedElements = null;

	// 处理编辑点的风格，包括风格及编辑点的尺寸
	private EditHandleOptions m_handleOptions = null;

	// 绘图过程中的制定点风格
	private GeoStyle m_trackingStyle = null;
	private GeoStyle m_assistantLineStyle = null;
	private TrackMode m_trackMode = null;
	private InteractionMode m_interactionMode = null;
	private VectorizationSetting m_vectorlizationSetting = null;

	// 捕捉的相关设置
	private SnapSetting m_snapSetting = null;

	// 辅助面的绘制风格
	private GeoStyle m_assistantRegionStyle = null;

	// 编辑时Layer的默认风格
	private GeoStyle m_defaultEditStyle = null;

	// 选择和放大的风格
	private GeoStyle m_trackingZoomAndSelectStyle = null;

	// 层中可编辑图层的集合
	private ArrayList<Layer> m_editableLayers = new ArrayList<Layer>();

	private License m_license;

	private int m_SelectionTolerance = 1;
	private Workspace m_workspace;
	Action m_beforeAction;
	private GeoPoint m_lastPoint = new GeoPoint();
	private double m_lastLength;
	private double m_lastAngle;
	private double m_lastAzimuth;
	private double m_lastArea;
	private boolean m_waitCursorEnabled = true;
	private boolean m_cursorCustomized = false;
	private Cursor m_currentCursor;
	private Cursor m_followCursor;

	private boolean m_hasDrawn = false;
	private EditHistory m_editHistory;
	private boolean m_bPanButtonDown = false;
	private boolean m_unrefreshable = false;
	private Timer m_timerZoomRefresh;
	private Timer m_timerPanMap;
	private boolean m_bRollingWheelWithoutDelay = false;
	private boolean m_isInOnDrawMethod;
	private ReentrantLock m_lock;
	
}
