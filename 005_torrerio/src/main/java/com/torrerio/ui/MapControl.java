/*
 * Swing component that fronts a native map-control object reached through MapControlNative: it
 * draws the map into an off-screen buffer image and forwards mouse, wheel and key input to the
 * native side for browsing, editing, tracking and snapping. The native handle and the buffer are
 * created lazily by makeSureNewFromJNI on the first call that needs them, so most public accessors
 * call it first and then treat a zero handle as a disposed control. Wrappers for the map, styles
 * and settings are cached in fields and dropped together by clearHandle when dispose runs. Native
 * callbacks arrive through the static CallBack methods, which build Java events and fire them to
 * lazily created listener Vectors in registration order, writing any cancel decision back through
 * its handle. The nested Cursors class loads cursor images on first use and caches them in static
 * fields, and setCursor picks one from the shape code the native object reports.
 */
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
import com.torrerio.data.AboutBox;
import com.torrerio.data.GeoCompound;
import com.torrerio.data.GeoText;
import com.torrerio.data.Geometry;
import com.torrerio.data.Rectangle2D;
import com.torrerio.data.TextPart;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import com.torrerio.data.ActionGraphicObject;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import com.torrerio.data.EditType;
import java.util.EventObject;
import java.awt.Image;
import java.awt.Point;
import java.awt.Toolkit;
import java.io.File;
import java.net.URL;

/**
 *
 * 组件化产品接口中的MapControl控件，其主要作用是绘制地图数据，
 * 嵌入应用程序处理地图的浏览和编辑操作，以及进行目标间的智能捕捉。
 *
 */
/**
 * <p>
 * 地图控件接口类。
 * </p>
 * <p>
 * 提供一个地图显示接口——MapControl，该接口包括地图的装入，状态读取，地图操作，几何对象的创建和编辑，对象的修改，地图选图，量算等功能。
 * </p>
 */
@SuppressWarnings("serial")
public class MapControl extends JComponent implements IDisposable, Serializable {
	static {
		// Runs once when the class is initialised, so the environment loaded by
		// InternalEnvironment is in place before any instance reaches a MapControlNative method.
		InternalEnvironment.LoadWrapJ();
	}

	// 返回底层本地对象的句柄
	public long get_mHandle() {
		// Returns the raw native handle without creating it, so this is zero until some other call
		// has run makeSureNewFromJNI, and zero again after dispose.
		return m_handle;
	}

	/**
	 * Only wires up Swing state through jbInit; the native object and buffer are not created here
	 * but on the first accessor call, and any exception from jbInit is printed rather than thrown,
	 * so construction itself does not fail.
	 */
	public MapControl() {
		try {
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
		// The null check runs before jbInit, so a null workspace throws IllegalArgumentException
		// without any listeners or timers being created.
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

		// Kept only as a field here; makeSureNewFromJNI later hands it to the map with
		// setWorkspace once the native object exists, and clearHandle sets it back to null.
		m_workspace = workspace;
		InternalHandleDisposable.makeSureNativeObjectLive(workspace);
	}

	private void checkLicense() {
	}

	/**
	 * Disconnects and then disposes the held license, and nulls the field so a second call from a
	 * repeated dispose does nothing.
	 */
	private void unLoadLicense() {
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
	 * Static bridge so package code can ask the native object to set up its edit environment
	 * without an instance method being public.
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
		// Every public accessor of this shape first makes sure the native object exists; after
		// dispose the creation step is not repeated, so the handle stays zero and the check below
		// throws IllegalStateException.
		makeSureNewFromJNI();

		if (m_handle == 0) {
            String message = InternalMappingResource.loadString("getSnapSetting()",
                    "Handle_ObjectHasBeenDisposed",
                    "ui_mapping_resources");
            throw new IllegalStateException(message);
        }
		// The wrapper is built once from the native snap-setting handle and reused on later calls;
		// clearHandle drops it during dispose.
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
		// Checks run in a fixed order: disposed control gives IllegalStateException, a null value
		// gives NullPointerException, and a value whose own native object is gone gives
		// IllegalArgumentException; only then is the value's handle passed to the native object.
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

		long argHandle = InternalHandle.getHandle(value);
		if (argHandle == 0) {
            String message = InternalMappingResource.loadString(
                    "SnapSetting value", "Global_ArgumentObjectHasBeenDisposed",
                    "ui_mapping_resources");
            throw new IllegalArgumentException(message);
        }
		
		MapControlNative.jni_SetSnapSetting(m_handle, argHandle);
		
		// Called after the value's handle has been handed over, the same pattern every style and
		// setting setter here follows.
		InternalHandleDisposable.makeSureNativeObjectLive(value);
	}

	/**
	 * 获取MapControl的跟踪模式。
	 */
	public TrackMode getTrackMode() {
		// The track mode lives only in this Java field (EDIT from jbInit); the native object is
		// not asked, it only receives the mode whenever an action is set.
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
		// A null value fails with NullPointerException at value.value() before the enum check,
		// since there is no separate null test here.
		makeSureNewFromJNI();
		if (m_handle == 0) {
            String message = InternalMappingResource.loadString("getTrackMode()",
                    "Handle_ObjectHasBeenDisposed",
                    "ui_mapping_resources");
            throw new IllegalStateException(message);
        }

		if (!InternalEnum.isDefined(TrackMode.class, value.value()))
        {
			String message = InternalMappingResource.loadString("TrackMode value",
                    "Global_EnumValueIsError", "ui_mapping_resources");
            throw new IllegalStateException(message);
        }
		// Only TRACK lets the map refresh its tracking layer; every other mode switches that
		// refresh off on the map wrapper.
		if (value == TrackMode.TRACK) {
			InternalMappingMap.setCanRefreshTrackingLayer(m_map, true);
		} else {
			InternalMappingMap.setCanRefreshTrackingLayer(m_map, false);
		}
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
		// Rebuilds the cached result on every call from the native snap state, which may have
		// changed since the last mouse move.
		makeSureNewFromJNI();

		if (m_handle == 0) {
            String message = InternalMappingResource.loadString("getSnappedElements()",
                    "Handle_ObjectHasBeenDisposed",
                    "ui_mapping_resources");
            throw new IllegalStateException(message);
        }

		// The native call fills five parallel arrays sized from this count, so the arrays must be
		// allocated with exactly this length before the fill call.
		int elementCount = MapControlNative.jni_GetSnappedElementCount(m_handle);
		// Reset first so that a count of zero returns null rather than the elements from an
		// earlier call.
		m_snappedElements = null;
		if (elementCount > 0) {
			List<SnappedElement> elements = new ArrayList<SnappedElement>();
			String[] layerNames = new String[elementCount];
			int[] layerIDs = new int[elementCount];
			int[] pSnapModes = new int[elementCount];
			// Each snapped element gets three coordinate slots, so element i always starts at
			// index 3*i; for example element 2 owns xs[6], xs[7] and xs[8] whether it uses one,
			// two or three of them.
			double[] xs = new double[3 * elementCount];
			double[] ys = new double[3 * elementCount];

			MapControlNative.jni_GetSnappedElements(m_handle, layerNames, layerIDs, pSnapModes, xs, ys);

			// Layer names from the native side are turned back into the map's existing Layer
			// wrappers by name lookup.
			Layers layers = getMap().getLayers();
			Layer layer = null;
			for (int i = 0; i < layerNames.length; i++) {
				layer = layers.findLayer(layerNames[i]);
				// An element whose layer name is not found in the top-level layer list is dropped,
				// so the returned array can be shorter than the native count and even empty.
				if (layer != null) {
					Point2D[] points = null;
					// The native mode value is converted to the Java SnapMode constant, and the
					// switch below groups the constant's values by how many points that kind of
					// snap carries.
					SnapMode snapMode = (SnapMode) InternalEnum.parseUGCValue(SnapMode.class, pSnapModes[i]);
					switch (snapMode.value()) {
					case 2:
					case 1:
					case 512:
					case 256:
					case 4096:
					case 8192:
					case 32:
						// One-point modes read only the first of the element's three slots.
						points = new Point2D[1];
						points[0] = new Point2D();
						points[0].setX(xs[3 * i]);		// 取出在数组中的下标
						points[0].setY(ys[3 * i]);		// 取出在数组中的下标
						break;
					case 16:
					case 8:
					case 4:
						// Three-point modes read all three slots, from 3*i to 3*i+2; with i equal
						// to 1 these are indices 3, 4 and 5.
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
					case 128:
					case 64:
					case 2048:
					case 1024:
						// Two-point modes read the first two slots and ignore the third.
						points = new Point2D[2];
						points[0] = new Point2D();
						points[1] = new Point2D();
						points[0].setX(xs[3 * i]);		//  取出在数组中的下标
						points[0].setY(ys[3 * i]);		//  取出在数组中的下标
						points[1].setX(xs[3 * i + 1]);	//  取出在数组中的下标
						points[1].setY(ys[3 * i + 1]);	//  取出在数组中的下标
						break;
					// Any other mode leaves points null, and the element is still added with null
					// points.
					default:
						break;
					}
					elements.add(new SnappedElement(layer, layerIDs[i], snapMode, points));
				}
			}

			// The list is copied into the cached field, which is also what this method returns.
			m_snappedElements = elements.toArray(new SnappedElement[0]);

		}
		
		// Returns null when the native side reports no elements, but an empty array when elements
		// were reported and none of their layers matched.
		return m_snappedElements;
	}

	/**
	 * 获取当前地图组件中的可编辑图层集合。
	 * 
	 * @see com.torrerio.mapping.Layer
	 */
	public Layer[] getEditableLayers() {
		// Walks the map's layers on each call rather than caching, so layers made editable since
		// the last call are picked up.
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
		// With no map the loop is skipped and an empty array is returned.
		if (map != null) {
			layers = map.getLayers();
			for (int i = 0; i < layers.getCount(); i++)
				CheckLayerEditable(layers.get(i));
		}

		Layer[] tempLayers = new Layer[m_editableLayers.size()];
		return m_editableLayers.toArray(tempLayers);

	}

	/**
	 * Groups are descended and never added themselves; a plain layer is added only when isEditable
	 * is true. For layers A (editable), group G holding B (editable) and C (not), the list ends up
	 * as A then B.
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
		// This getter does not call makeSureNewFromJNI, so it throws IllegalStateException until
		// some other call has created the native object.
		if (m_handle == 0) {
            String message = InternalMappingResource.loadString("getAssistantRegionStyle()",
                    "Handle_ObjectHasBeenDisposed",
                    "ui_mapping_resources");
            throw new IllegalStateException(message);
        }
		// The style wrapper is built once; if the native side returns a zero handle the field
		// stays null and the next call tries again.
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
		// Like its getter this does not create the native object, so it needs an earlier call to
		// have done so; a null style and a style whose handle is zero are both rejected with
		// IllegalArgumentException.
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
		
		// The native object takes the style by handle, and the cached m_assistantRegionStyle
		// wrapper from the getter is not replaced here.
		MapControlNative.jni_SetAssistantRegionStyle(m_handle, handle);
		InternalHandleDisposable.makeSureNativeObjectLive(value);
	}

	/**
	 * 获取Undo是否可用。
	 */
	public boolean canUndo() {
		// The edit-state queries below each ask the native object afresh on every call; nothing is
		// cached on the Java side.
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
		// Cut, copy and paste availability come straight from the native object's selection and
		// clipboard state.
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
		// Resolves the native active layer by handle against the current editable layers, so the
		// caller gets the same Layer wrapper the map already holds rather than a new one.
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

		// A zero handle means no active layer; a handle that matches no editable layer (for
		// example a layer that is not editable) also ends in null.
		if (layerHandle != 0) {
			Layer[] layers = getEditableLayers();
			for (int i = 0; i < layers.length; i++) {
				layer = layers[i];
				long handle = InternalHandle.getHandle(layer);
				if (handle == layerHandle) {
					return layer;
				}
			}
		}
		return null;
	}

	/**
	 * 设置当前操作的激活可编辑图层。
	 * <p>
	 * 注意： 当前的激活可编辑图层必须为在编辑环境中可编辑的才有意义。
	 */
	public void setActiveEditableLayer(Layer value) {
		// A null value is ignored, leaving the native active layer as it was; a non-null value is
		// passed by handle without a zero-handle check.
		makeSureNewFromJNI();
		if (m_handle == 0) {
            String message = InternalMappingResource.loadString("setActiveEditableLayer(Layer  value)",
                    "Handle_ObjectHasBeenDisposed",
                    "ui_mapping_resources");
            throw new IllegalStateException(message);
        }
		getMap().getLayers();

		if (value != null) {
			long valueHandle = InternalHandle.getHandle(value);
			MapControlNative.jni_SetActiveEditableLayer(m_handle, valueHandle);
		}

	}

	/**
	 * 获取多图层编辑是否可用。
	 */
	public boolean isMultiLayerEditEnabled() {
		// The multi-layer edit flag is stored only in the native object.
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
		// This setter and the three accessors after it do not call makeSureNewFromJNI, so they
		// throw IllegalStateException until the native object has been created by another call.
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
		// Builds the wrapper once from the native setting handle; if that handle is zero the
		// method returns null and tries again on the next call.
		makeSureNewFromJNI();		
		if (m_handle == 0) {
            String message = InternalMappingResource.loadString("getVectorlizationSetting()",
                    "Handle_ObjectHasBeenDisposed",
                    "ui_mapping_resources");
            throw new IllegalStateException(message);
        }		
		if (m_vectorlizationSetting == null)
		{
			long handle = MapControlNative.jni_GetVectorlizationSetting(m_handle);			
			if (handle != 0){	
				m_vectorlizationSetting = new VectorizationSetting(handle);	
			}
		}
		return m_vectorlizationSetting;
	}

	/**
	 * Cached wrapper for the native map, built under m_lock in getMap and cleared by clearHandle.
	 */
	private Map m_map;
	/**
	 * Set once the native object and buffer exist and never reset, so after dispose no accessor
	 * recreates the native object and the zero-handle checks throw instead.
	 */
	private boolean isNewFlag = false;
	/**
	 * Lets paintComponent skip the very first paint while the buffer still has the 256 by 256 size
	 * set in jbInit.
	 */
	private boolean m_isFirstPaint; // 首次进行绘制处理
	/**
	 * Zero means the native object has not been created yet or has been deleted by dispose.
	 */
	private long m_handle; // 本地对象句柄
	// 内部双缓冲类
	// 保存了一幅刷新后的地图的备份图
	private InternalBufferImage m_bufferImage = null;
	/**
	 * Installed as this component's layout in jbInit.
	 */
	private BorderLayout bolderLayout = new BorderLayout();
	/**
	 * Listener lists are transient and stay null until the first add call for that event kind
	 * creates them.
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
	/**
	 * Set by mapControlInvalidate and cleared by paintComponent, which only redraws the buffer
	 * through onDraw while this is true.
	 */
	private boolean m_bNeedOndraw = false;
	/**
	 * Last action reported by the native object; getAction falls back to it when the native side
	 * answers -1.
	 */
	private Action m_action = Action.NULL;

	// 捕捉的外部对象集合
	private SnappedElement[] m_snappedElements = null;

	// 处理编辑点的风格，包括风格及编辑点的尺寸
	private EditHandleOptions m_handleOptions = null;

	// 绘图过程中的制定点风格
	private GeoStyle m_trackingStyle = null;
	/**
	 * Lazily built wrapper for the assistant line style, dropped by clearHandle.
	 */
	private GeoStyle m_assistantLineStyle = null;
	private TrackMode m_trackMode = null; // 用户选择编辑类型
	/**
	 * Checked by the mouse and key entry points: DEFAULT lets both through, CUSTOMKEYBOARD lets
	 * only mouse input through, CUSTOMMOUSE lets only key input through, and any other value, null
	 * included, blocks both.
	 */
	private InteractionMode m_interactionMode = null; // 用户选择的是什么操作模式
	/**
	 * Lazily built in getVectorizationSetting and rebound to the native setting in
	 * setVectorizationSetting; clearHandle disposes it.
	 */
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

	/**
	 * Released by unLoadLicense at the end of dispose.
	 */
	private License m_license;

	/**
	 * Local copy of the pixel tolerance, refreshed from the native object on every get and written
	 * before every set.
	 */
	private int m_SelectionTolerance = 1;
	// 工作空间，刷入地图控件后使用地图控件的地图与该地图环境相同
	private Workspace m_workspace; // 地图控件拥有的工作空间
	/**
	 * Action in force when a mouse button went down; doMouseUp uses it to restore the action after
	 * a middle-button pan and to decide whether ActionChanged must fire.
	 */
	Action m_beforeAction;
	/**
	 * Last tracking position, written by fireTracking on each tracking callback.
	 */
	private GeoPoint m_lastPoint = new GeoPoint();
	/**
	 * These last measurements are stored by fireTracking and copied into every TrackedEvent by
	 * fireTracked, so a tracked event always reports the values from the most recent tracking
	 * step.
	 */
	private double m_lastLength;
	private double m_lastAngle;
	private double m_lastAzimuth;
	private double m_lastArea;// Area
	/**
	 * When false, setCursor(true) does nothing, so no busy cursor is shown during drawing.
	 */
	private boolean m_waitCursorEnabled = true;
	/**
	 * When true, setCursor returns at once and the control never changes the mouse cursor itself.
	 */
	private boolean m_cursorCustomized = false;
	/**
	 * The last non-busy cursor seen on the component, used to decide whether a cursor change event
	 * is needed.
	 */
	private Cursor m_currentCursor;
	/**
	 * The cursor about to be applied; ActionCursorChanging listeners may replace it before it is
	 * set.
	 */
	private Cursor m_followCursor;

	/**
	 * Stays false until the first onDraw has filled the buffer, so paintComponent does not show an
	 * empty buffer image.
	 */
	private boolean m_hasDrawn = false;
	/**
	 * Lazily wrapped from the native edit history in getEditHistory.
	 */
	private EditHistory m_editHistory;
	/**
	 * True from a pan-starting button press until the matching release; while true the wheel is
	 * ignored and tracking-layer refresh stays off.
	 */
	private boolean m_bPanButtonDown = false;// 平移按钮的状态。
	/**
	 * True while the component is 0 by 0; the next paint clears the native refresh flag and resets
	 * this.
	 */
	private boolean m_unrefreshable = false;// 控件大小是否为0，0。
	/**
	 * Fires 400 ms after the last wheel notch to do the deferred map refresh.
	 */
	private Timer m_timerZoomRefresh;
	/**
	 * Fires every 30 ms while a pan is in progress to refresh the map and paint the buffer
	 * directly.
	 */
	private Timer m_timerPanMap; // 平移时，显示原缓冲图的定时器
	private boolean m_bRollingWheelWithoutDelay = false;// 是否无延时图层刷新 // 是否立即滚轮缩放，如果为false,需要400ms间隔时间才能再次刷新
	/**
	 * True only while the native draw call runs, so mapControlDrawPaint can paint the partly drawn
	 * buffer during that call.
	 */
	private boolean m_isInOnDrawMethod;
	/**
	 * Guards the map wrapper and the buffer: getMap, onDraw and this_componentResized hold it, and
	 * the same lock is handed to the Map wrapper.
	 */
	private ReentrantLock m_lock; // 操作缓冲图的锁

	/**
	 * 设置栅格矢量化相关设置信息
	 * @param value VectorlizationSetting
	 */
	public void setVectorizationSetting(VectorizationSetting value) {
		// Validates the control, then the argument, then that the map holds a layer with the
		// raster layer's name, before passing the setting to the native object by handle.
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
		long setHandle = InternalHandle.getHandle(value);
		if (setHandle == 0) {
			String info = InternalMappingResource.loadString(
					"VectorlizationSetting  value", "Handle_ObjectHasBeenDisposed", "ui_mapping_resources");
			throw new NullPointerException(info);
		}
		// The raster layer is matched by name among the map's layers; a missing name is reported
		// as NullPointerException with the not-contain-layer message.
		if (!m_map.getLayers().contains(value.getRasterLayer().getName()))
		{
			String info = InternalMappingResource.loadString(
					"value.getRasterLayer()", "MapControl_NotContainLayer", "ui_mapping_resources");
			throw new NullPointerException(info);

		}
		MapControlNative.jni_SetVectorlizationSetting(m_handle, setHandle);
		// After the native set, the cached wrapper is either created from the native object's
		// current setting or pointed at that handle with changeHandle, so callers holding the old
		// wrapper see the new setting.
		if (m_vectorlizationSetting == null) {
			long handle = MapControlNative.jni_GetVectorlizationSetting(m_handle);
			if (handle != 0) {
				m_vectorlizationSetting = new VectorizationSetting(handle);
			}

		} else {
			long handle = MapControlNative.jni_GetVectorlizationSetting(m_handle);
			m_vectorlizationSetting.changeHandle(handle);
		}
		// The raster layer is carried over to the cached wrapper from the value passed in.
		m_vectorlizationSetting.setRasterLayer(value.getRasterLayer());
		InternalHandleDisposable.makeSureNativeObjectLive(value);

	}
	/**
	 * 获取当前的用户动作
	 * @return Action
	 */
	public Action getAction() {
		// The action is read from the native object each time, since mouse and key handling on the
		// native side can change it.
		makeSureNewFromJNI();
		if (m_handle == 0) {
			String msg = InternalMappingResource.loadString("getAction()",
					"Handle_ObjectHasBeenDisposed", "ui_mapping_resources");
			throw new IllegalStateException(msg);
		}
		int value = MapControlNative.jni_GetUserAction(m_handle);
		// -1 from the native side keeps the last known action; a value with no matching Action
		// constant gets a new Action instance instead of an exception.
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
		// Order matters: the old action is read before the change so the event can report it, then
		// the new one is sent with the current track mode, then the cursor is updated.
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

		Action oldAction = getAction();

		// Actions with no native mapping fall back to their own value() so custom actions can
		// still be passed through.
		int ugcvalue = -1;
		try {
			ugcvalue = InternalEnum.getUGCValue(action);
		} catch (Exception e) {
			ugcvalue = action.value();
		}
		this.m_action = action;
		int ugcTrackModeValue = InternalEnum.getUGCValue(m_trackMode);
		MapControlNative.jni_SetAction(m_handle, ugcvalue, ugcTrackModeValue);

		// The action is read back from the native object, so ActionChanged fires only when the
		// native side really changed; the event still names the requested action as the new one.
		if(!getAction().equals(oldAction)){
			fireActionChanged(new ActionChangedEvent(this, oldAction, action));
		}
		// Cursor is updated after the action change so the shape matches the new action.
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
		// Margin pan enable state is stored only in the native object.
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
		// The range 0 to 1 is inclusive: 0.5 and 1 are accepted, while 1.2 or -0.1 throw
		// IllegalArgumentException before anything reaches the native object.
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
		// Selection tolerance is stored only in the native object and returned as sent, with no
		// range check on either side here.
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
		// The native selection mode value is converted to the Java constant on every call.
		int value = MapControlNative.jni_GetSelectMode(m_handle);
		return (SelectionMode) InternalEnum.parseUGCValue(SelectionMode.class,value);
	}
	/**
	 * 设置反向选择时使用的选择模式
	 * @param seletionMode SelectionMode
	 */
	public void setInvertSelectionMode(SelectionMode seletionMode) {
		// The invert selection mode is kept separately from the normal selection mode and goes
		// through a different native setter.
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
		// The enum constant is converted to its native value before sending.
		int value = InternalEnum.getUGCValue(seletionMode);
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
		// The normal selection mode is also set by makeSureNewFromJNI to CONTAIN_INNER_POINT when
		// the native object is created.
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
		// The field is refreshed from the native value so it matches what the native object
		// actually holds.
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
		// No range check is made; the value is stored locally and then passed on unchanged.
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
		// The limit is held only in the native object; setMaxEditGeometriesCount passes a long
		// through without checks.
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
			// Locked before makeSureNewFromJNI so building the wrapper cannot overlap drawing or
			// resizing; the lock is reentrant, so calls from this_componentResized, which already
			// holds it, still work.
			m_lock.lock();
			makeSureNewFromJNI();
			if (m_handle == 0) {
				String msg = InternalMappingResource.loadString("getMap()", 
						"Handle_ObjectHasBeenDisposed", "ui_mapping_resources");
				throw new IllegalStateException(msg);
			}
			if (m_map == null) {
				long handle = MapControlNative.jni_GetMap(m_handle);
				// If the native object has no map yet, null is returned and nothing is cached, so
				// a later call tries again; the finally block still releases the lock.
				if (handle == 0) {
					return null;
				}
				// The wrapper is given this control and m_lock, the same lock onDraw and
				// this_componentResized hold.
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
		// Stored only on the Java side; the mouse and key entry points read it on every event, and
		// null is accepted.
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
		// Built once and bound to this control; setHandleOptions does not replace it.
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
		// Every EditHandleType constant is visited, and the flag the value holds for each type is
		// pushed to the native object, so the native side gets a full set of flags from the passed
		// options.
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
		// Lazily wrapped from the native tracking style; a zero handle leaves the field null so
		// the next call retries.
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
		// A style whose native object is gone has a zero handle and is rejected before the native
		// call.
		long handle = InternalHandle.getHandle(value);
		if (handle == 0) {
			String msg = InternalMappingResource.loadString("style", "Handle_ObjectHasBeenDisposed", "ui_mapping_resources");
			throw new IllegalArgumentException(msg);
		}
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
		// Same lazy pattern as the tracking style: built once, retried while the native handle is
		// zero.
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
		MapControlNative.jni_SetAssistantLineStyle(m_handle, handle);
		InternalHandleDisposable.makeSureNativeObjectLive(value);
	}

	/**
	 * 显示MapControl控件的版本信息。
	 */
	public void aboutBox() {
		// A new dialog is created and shown on every call.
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
		// The clipboard actions return the native object's success flag; the clipboard itself
		// lives on the native side.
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
		// Works on what is selected in the layers, and returns false when the native delete did
		// not happen.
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
		// The native redo redraws into the buffer, so a buffer whose handle is zero makes the call
		// fail with IllegalStateException rather than reach the native object.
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
		// Undo needs the buffer handle for the same reason as redo.
		long handle = InternalHandle.getHandle(m_bufferImage);
		if (handle == 0) {
			String msg = InternalMappingResource.loadString("undo()",
					"Handle_ObjectHasBeenDisposed", "ui_mapping_resources");
			throw new IllegalStateException(msg);
		}
		return MapControlNative.jni_Undo(m_handle, handle);
	}

	/**
	 * Mouse-down has three paths: a left click in text-creation mode, a middle-button press that
	 * starts a temporary pan, and everything else, which goes to the native object as is.
	 */
	public void doMouseDown(MouseEvent mouseEvent) {
		// Focus is taken so later key presses reach doKeyDown.
		requestFocusInWindow();
		// Saved before any action switch, so doMouseUp can restore it after the middle-button pan.
		m_beforeAction = getAction();
		if (mouseEvent.getButton() == MouseEvent.BUTTON1 && getAction().equals(Action.CREATETEXT)) {

			if (m_handle != 0 && m_bufferImage != null) {
				long bufHandle = InternalHandle.getHandle(m_bufferImage);
				if (bufHandle != 0) {
					// A placeholder text with empty content is placed at the clicked map point and
					// offered to Tracked listeners, which can set the text and style on it.
					GeoText geoText = new GeoText();
					geoText.getTextStyle().setSizeFixed(false);
					geoText.getTextStyle().setFontName("");
					Point2D pnt = getMap().pixelToMap(mouseEvent.getPoint());
					TextPart txtPart = new TextPart("", pnt);
					geoText.addPart(txtPart);
					// fireTracked copies the last tracking measurements into this event before
					// listeners run.
					fireTracked(new TrackedEvent(this, geoText, m_lastLength,
							m_lastAngle, m_lastAzimuth, m_lastArea));

					// Only a text that a listener filled in is added; with the text still empty
					// nothing is created.
					if (!geoText.getText().equals("")) {
						String value = geoText.getPart(0).getText();
						// A fresh GeoText built from the listener's text and style is sent to the
						// native object by handle, then disposed once the native call returns.
						GeoText newGeoText = new GeoText();
						newGeoText.setTextStyle(geoText.getTextStyle());

						TextPart newTextPart = new TextPart(value, pnt);
						newGeoText.addPart(newTextPart);
						MapControlNative.jni_AddText(m_handle, bufHandle, InternalHandle.getHandle(newGeoText));
						newGeoText.dispose();
					}
				}
			}
		} else if (mouseEvent.getButton() == MouseEvent.BUTTON2) {
			// The middle button switches to PAN through setAction, which fires ActionChanged if
			// the native action changed.
			setAction(Action.PAN);
			int flag = getMouseFlag(mouseEvent);

			if (m_handle != 0 && m_bufferImage != null) {
				long bufHandle = InternalHandle.getHandle(m_bufferImage);
				if (bufHandle != 0) {
					// The press is sent as BUTTON1 so the native object handles it as a normal
					// left-button pan.
					MapControlNative.jni_mousePressed(m_handle, bufHandle, MouseEvent.BUTTON1, flag, mouseEvent.getX(), mouseEvent.getY());
					// While panning, the pan flag is set and tracking-layer refresh is switched
					// off; in any other case that refresh is switched on.
					if (getAction().equals(Action.PAN) && mouseEvent.getButton() == MouseEvent.BUTTON2) {
						m_bPanButtonDown = true;
						InternalMappingMap.setCanRefreshTrackingLayer(m_map, false);
					} else {
						InternalMappingMap.setCanRefreshTrackingLayer(m_map, true);
					}
				}
			}
		} else {
			int flag = getMouseFlag(mouseEvent);
			if (m_handle != 0 && m_bufferImage != null) {
				long bufHandle = InternalHandle.getHandle(m_bufferImage);
				if (bufHandle != 0) {
					Map map = getMap();
					// For along-line text with dynamic projection on, the projection is turned off
					// only for the native press and turned back on right after it.
					if (getAction().equals(Action.CREATE_ALONG_LINE_TEXT) && map != null && map.isDynamicProjection()) {
						map.setDynamicProjection(false);
						MapControlNative.jni_mousePressed(m_handle, bufHandle, mouseEvent.getButton(), flag, mouseEvent.getX(), mouseEvent.getY());
						map.setDynamicProjection(true);
					} else {
						MapControlNative.jni_mousePressed(m_handle, bufHandle, mouseEvent.getButton(), flag, mouseEvent.getX(), mouseEvent.getY());
					}
					// A left press in PAN mode starts a pan the same way the middle button does.
					if (getAction().equals(Action.PAN) && mouseEvent.getButton() == MouseEvent.BUTTON1) {
						m_bPanButtonDown = true;
						InternalMappingMap.setCanRefreshTrackingLayer(m_map, false);
					} else {
						InternalMappingMap.setCanRefreshTrackingLayer(m_map, true);
					}
				}
			}
		}
	}

	/**
	 * The cursor is updated before and after the native move, since the move can change the shape
	 * the native object reports.
	 */
	public void doMouseMove(MouseEvent mouseEvent) {
		setCursor(false);

		int flag = getMouseFlag(mouseEvent);

		if (m_handle != 0 && m_bufferImage != null) {
			long bufHandle = InternalHandle.getHandle(m_bufferImage);
			if (bufHandle != 0) {
				MapControlNative.jni_mouseMoved(m_handle, bufHandle, flag, mouseEvent.getX(), mouseEvent.getY());
				// While a pan button is held the tracking layer must not refresh, so it is
				// switched off again after each move.
				if (m_bPanButtonDown) {
					InternalMappingMap.setCanRefreshTrackingLayer(m_map, false);
				}
			}
		}
		setCursor(false);
		// Repaints on every move so changes the native object drew into the buffer become visible.
		repaint();
	}

	/**
	 * All work needs both the native object and a live buffer; without them the release is ignored
	 * and no ActionChanged check is made.
	 */
	public void doMouseUp(MouseEvent mouseEvent) {
		if (m_handle != 0 && m_bufferImage != null) {
			long bufHandle = InternalHandle.getHandle(m_bufferImage);
			if (bufHandle != 0) {
				// Any button release ends a pan.
				m_bPanButtonDown = false;
				// Right-button release finishes along-line text: the native track line and an
				// empty text at the click point are grouped so a Tracked listener can supply the
				// text.
				if (mouseEvent.getButton() == MouseEvent.BUTTON3) {
					if (getAction().equals(Action.CREATE_ALONG_LINE_TEXT)) {
						long trackHandle = MapControlNative.jni_getTrackGeometry(m_handle);
						Geometry geo = null;
						if (trackHandle != 0) {
							// The track geometry wrapper is marked not disposable through
							// InternalHandleDisposable, the same way other track geometries in
							// this class are wrapped.
							geo = InternalMappingGeometry.createInstance2(trackHandle);
							InternalHandleDisposable.setIsDisposable(geo, false);

							GeoText geoText = new GeoText();
							geoText.getTextStyle().setSizeFixed(false);
							geoText.getTextStyle().setFontName("");

							Point2D pnt = getMap().pixelToMap(mouseEvent.getPoint());
							TextPart txtPart = new TextPart("", pnt);
							geoText.addPart(txtPart);

							// Part 0 of the compound is the text and part 1 the track line, and
							// the code below reads the listener's text back from part 0.
							GeoCompound geoCompound = new GeoCompound();
							geoCompound.addPart(geoText);
							geoCompound.addPart(geo);

							geoText.dispose();

							fireTracked(new TrackedEvent(this, geoCompound, m_lastLength, m_lastAngle, m_lastAzimuth, m_lastArea));

							// As in doMouseDown, only a text that a listener filled in is sent to
							// the native object.
							if (!((GeoText) geoCompound.getPart(0)).getText().equals("")) {
								GeoText newGeoText = new GeoText();
								newGeoText.setTextStyle(((GeoText) geoCompound.getPart(0)).getTextStyle());

								TextPart newTextPart = new TextPart(((GeoText) geoCompound.getPart(0)).getText(), pnt);
								newGeoText.addPart(newTextPart);
								MapControlNative.jni_AddText(m_handle, bufHandle, InternalHandle.getHandle(newGeoText));
								newGeoText.dispose();
							}
						}
					}
					// In vertex add and vertex edit mode a right-button release sends the fixed
					// native action value 100 together with the current track mode.
					if (getAction().equals(Action.VERTEXADD) || getAction().equals(Action.VERTEXEDIT)) {
						int value = InternalEnum.getUGCValue(m_trackMode);
						MapControlNative.jni_SetAction(m_handle, 100, value);
					}

				} else if (mouseEvent.getButton() == MouseEvent.BUTTON2) {
					int flag = getMouseFlag(mouseEvent);

					if (bufHandle != 0) {
						// The middle-button release is sent as BUTTON1 to match how the press was
						// sent.
						MapControlNative.jni_mouseReleased(m_handle, bufHandle, MouseEvent.BUTTON1, flag, mouseEvent.getX(), mouseEvent.getY());
					}
					if (getAction().equals(Action.PAN)) {
						InternalMappingMap.setCanRefreshTrackingLayer(m_map, false);
					} else {
						InternalMappingMap.setCanRefreshTrackingLayer(m_map, true);
					}
					// Restores the action from before the middle-button press; if that fires
					// ActionChanged, the check below then finds no difference and does not fire
					// again.
					setAction(m_beforeAction);
				} else {
					int flag = getMouseFlag(mouseEvent);
					MapControlNative.jni_mouseReleased(m_handle, bufHandle, mouseEvent.getButton(), flag, mouseEvent.getX(), mouseEvent.getY());
					if (getAction().equals(Action.PAN)) {
						InternalMappingMap.setCanRefreshTrackingLayer(m_map, false);
					} else {
						InternalMappingMap.setCanRefreshTrackingLayer(m_map, true);
					}
				}
			}
			// Covers action changes the native object made during the release, such as finishing a
			// tool.
			if (!getAction().equals(m_beforeAction)) {
				fireActionChanged(new ActionChangedEvent(this, m_beforeAction, getAction()));
			}
			repaint();
		}
	}

	// 处理鼠标滚轮消息
	public void doMouseWheel(MouseWheelEvent mouseWheelEvent) {
		// Wheel zoom is ignored while a pan button is held.
		if (m_handle != 0 && m_bufferImage != null && !m_bPanButtonDown) {
			// In delayed mode each notch restarts the 400 ms timer; if the zoom-refresh flag is
			// already false a refresh is pending, so the timer is stopped before being started
			// again, otherwise the flag is cleared first.
			if (!m_bRollingWheelWithoutDelay) {
				if (!this_GetZoomRefreshFlag()) {
					this_StopZoomRefreshTimer();
				} else {
					this_SetZoomRefreshFlag(false);
				}
				this_StartZoomRefreshTimer();
			} else {
				// In immediate mode the flag stays true, so the map refresh below is not deferred
				// by the timer.
				this_SetZoomRefreshFlag(true);
			}

			// Map point under the cursor before zooming, used to keep that point under the cursor
			// afterwards.
			Point2D srcPoint = getMap().pixelToMap(mouseWheelEvent.getPoint());

			// 滚轮向前的话，放大，否则，缩小。
			double zoomScale = 0;
			// getUnitsToScroll is negative when the wheel turns forward, giving 1.25 (zoom in);
			// positive, and also zero, gives 0.8 (zoom out). For example -3 units gives 1.25 and 3
			// units gives 0.8.
			if (-mouseWheelEvent.getUnitsToScroll() > 0) {
				zoomScale = 1.25;
			} else {
				zoomScale = 0.8;
			}

			InternalMappingMap.setCanRefreshTrackingLayer(m_map, false);
			getMap().zoom(zoomScale);
			Point2D desPoint = getMap().pixelToMap(mouseWheelEvent.getPoint());

			// The map is shifted by the difference between the point now under the cursor and the
			// point that was there, so the zoom centres on the cursor; for example a point at
			// (100, 50) that now reads (96, 48) gives a shift of (-4, -2).
			InternalMappingMap.panOnZoom(getMap(), desPoint.getX() - srcPoint.getX(), desPoint.getY() - srcPoint.getY());

			getMap().refresh();
		}

	}

	public void doKeyDown(KeyEvent keyEvent) {
		// Modifier bits match getMouseFlag: shift adds 4 and control adds 8, so both together give
		// 12.
		int shift = 0;
		if (keyEvent.isShiftDown()) {
			shift |= 4; // SHIFT键按下；
		}
		if (keyEvent.isControlDown()) {
			shift |= 8; // CTRL键按下；
		}
		int key = getKey(keyEvent);
		if (m_handle != 0 && m_bufferImage != null) {
			long bufHandle = InternalHandle.getHandle(m_bufferImage);
			if (bufHandle != 0) {
				// Tracking-layer refresh is switched off for every key before handling it.
				InternalMappingMap.setCanRefreshTrackingLayer(getMap(), false);
				// The single-letter shortcuts only work without modifiers; the key is still
				// forwarded to the native object below, since only F5 and F6 are kept from it.
				if (!keyEvent.isShiftDown() && !keyEvent.isControlDown() && !keyEvent.isAltDown()) {
					if (keyEvent.getKeyCode() == KeyEvent.VK_Z) {
						setAction(Action.ZOOMIN);
					}
					if (keyEvent.getKeyCode() == KeyEvent.VK_X) {
						setAction(Action.ZOOMOUT);
					}
					if (keyEvent.getKeyCode() == KeyEvent.VK_C) {
						setAction(Action.ZOOMFREE2);
					}
					if (keyEvent.getKeyCode() == KeyEvent.VK_A) {
						setAction(Action.PAN);
					}
					if (keyEvent.getKeyCode() == KeyEvent.VK_S) {
						setAction(Action.SELECT2);
					}
				}
				// F5 refreshes and F6 shows the whole map instead of going to the native object.
				if (keyEvent.getKeyCode() == KeyEvent.VK_F5) {
					getMap().refresh();
				} else if (keyEvent.getKeyCode() == KeyEvent.VK_F6) {
					getMap().viewEntire();
				} else {
					setCursor(false);
					// The cursor is updated around the native key call because keys like Escape or
					// Delete can change the native state and its cursor shape.
					MapControlNative.jni_keyPressed(m_handle, bufHandle, key, 1, shift);
					setCursor(false);
					// After Ctrl+Z or Ctrl+Y the map is redrawn: in TRACK mode only the tracking
					// layer, with its refresh flag forced on for the call and then restored,
					// otherwise every layer.
					if (keyEvent.isControlDown() && (keyEvent.getKeyCode() == KeyEvent.VK_Z || keyEvent.getKeyCode() == KeyEvent.VK_Y)) {
						if (getTrackMode() == TrackMode.TRACK) // 如果是追踪模式
						{
							boolean bRefresh = InternalMappingMap.getCanRefreshTrackingLayer(getMap());
							InternalMappingMap.setCanRefreshTrackingLayer(getMap(), true);
							getMap().refreshTrackingLayer();
							InternalMappingMap.setCanRefreshTrackingLayer(getMap(), bRefresh);
						} else {
							getMap().refresh(); // 否则刷新全部图层。
						}
					}
				}

			}
		}
	}

	/**
	 * 创建几何对象的具体实现。
	 */
	public boolean doGeometryCreate(Geometry geometry) {
		makeSureNewFromJNI();
		if (m_handle == 0) {
			throw new IllegalStateException(InternalMappingResource.loadString("ensureVisible(Geometry geometry)", "Handle_ObjectHasBeenDisposed", "ui_mapping_resources")); //$NON-NLS-2$
		}
		if (geometry == null) {
			throw new IllegalArgumentException(InternalMappingResource.loadString("geometry", "Global_ArgumentNull", "ui_mapping_resources"));
		}
		// A geometry whose native object is gone has a zero handle and is rejected before the
		// native call.
		long geoHandle = InternalHandle.getHandle(geometry);
		if (geoHandle == 0) {
			throw new IllegalArgumentException(InternalMappingResource.loadString("geometry", "Handle_ObjectHasBeenDisposed", "ui_mapping_resources"));
		}
		// The result comes from the native object, and the geometry is passed by handle.
		boolean result = MapControlNative.jni_DoGeometryCreate(m_handle, geoHandle);
		InternalHandleDisposable.makeSureNativeObjectLive(geometry);
		return result;
	}

	/**
	 * 释放与该控件相关的所有资源。
	 */
	public void dispose() {
		// Timers are stopped first so no pan or zoom refresh runs against a half-released control.
		if (m_timerZoomRefresh != null) {
			m_timerZoomRefresh.stop();
		}
		if (m_timerPanMap != null) {
			m_timerPanMap.stop();
		}
		// Cached wrappers are released before the native object is deleted, so none of them is
		// left pointing at freed native state.
		clearHandle();
		if (m_handle != 0) {
			MapControlNative.jni_Delete(m_handle);
			// Zeroing the handle makes every later accessor throw IllegalStateException, since
			// isNewFlag stops the native object being created again.
			m_handle = 0;
		}

		if (m_bufferImage != null) {
			m_bufferImage.dispose();
		}

		unLoadLicense();
	}

	/**
	 * Both setSize forms go through resize so the buffer and native size follow every size change.
	 */
	public void setSize(int newWidth, int newHeight) {
		resize(newWidth, newHeight);
	}

	public void setSize(Dimension size) {
		resize(size);
	}

	/**
	 * The first component listener is taken off while the size changes so its resize callback does
	 * not run, and this_componentResized is then called once directly; any further listeners stay
	 * attached.
	 */
	public void resize(int width, int height) {
		ComponentListener listener = null;
		if (getComponentListeners().length > 0) {
			listener = getComponentListeners()[0];
			removeComponentListener(listener);
		}
		super.resize(width, height);
		if (listener != null) {
			addComponentListener(listener);
		}
		// Called even before the native object exists, in which case it does nothing beyond taking
		// and releasing the lock.
		this_componentResized();
	}

	public void resize(Dimension newSize) {
		setSize(newSize.width, newSize.height);
	}

	protected void finalize() throws Throwable {
		// Garbage collection releases the native object the same way an explicit dispose does.
		dispose();
	}
	
	/**
	 * 刷新地图内容，该方法只在内部调用。
	 */
	protected static void onDraw(MapControl mapControl) {
		// Static bridge that lets package code trigger a full redraw of the buffer.
		mapControl.onDraw();
	}

	/**
	 * 该方法只在内部调用。
	 */
	protected static void refreshEx(MapControl mapControl, Rectangle2D rect) {
		// Redraws only the given map rectangle into the buffer, passing left, bottom, right and
		// top, with a wait cursor shown while the native call runs.
		long handle = InternalHandle.getHandle(mapControl.m_bufferImage);
		if (handle != 0 && mapControl.m_handle != 0) {
			mapControl.setCursor(true);
			MapControlNative.jni_RefreshEx(mapControl.m_handle, handle, rect.getLeft(), rect.getBottom(), rect.getRight(), rect.getTop());
			mapControl.repaint();
			mapControl.setCursor(false);
		}
	}

	/**
	 * 刷新地图内容，该方法只在内部调用。
	 */
	private synchronized void onDraw() {
		// Both synchronized and m_lock are held so a redraw cannot overlap getMap or a resize
		// touching the buffer.
		try {
			m_lock.lock();
			long handle = InternalHandle.getHandle(m_bufferImage);
			if (handle != 0 && m_handle != 0) {
				// Lets mapControlDrawPaint paint the partly drawn buffer while the native draw is
				// running.
				m_isInOnDrawMethod = true;
				boolean jni_OnDraw = MapControlNative.jni_OnDraw(m_handle, handle);
				m_isInOnDrawMethod = false;
				// A false result from the native draw is reported as OutOfMemoryError with the
				// not-enough-memory message.
				if (!jni_OnDraw) {
					throw new OutOfMemoryError(InternalMappingResource.loadString("", "NotEnoughMemory", "ui_mapping_resources")); //$NON-NLS-1$//$NON-NLS-2$
				}
			}
		} finally {
			m_lock.unlock();
		}
	}

	/**
	 * Drops each cached wrapper's native link and nulls the field, so no wrapper outlives the
	 * native object; the vectorization setting is made disposable and disposed, while the others
	 * only have their handles cleared.
	 */
	void clearHandle() {
		if (m_map != null) {
			InternalMappingMap.clearHandle(m_map);
			m_map = null;
		}
		m_workspace = null;
		if (m_trackingStyle != null) {
			InternalMappingGeoStyle.clearHandle(m_trackingStyle);
			m_trackingStyle = null;
		}
		if (m_assistantLineStyle != null) {
			InternalMappingGeoStyle.clearHandle(m_assistantLineStyle);
			m_assistantLineStyle = null;
		}
		if (m_assistantRegionStyle != null) {
			InternalMappingGeoStyle.clearHandle(m_assistantRegionStyle);
			m_assistantRegionStyle = null;
		}
		if (m_snapSetting != null) {
			InternalSnapSetting.clearHandle(m_snapSetting);
			m_snapSetting = null;
		}
		if (m_vectorlizationSetting != null) {
			InternalHandleDisposable.setIsDisposable(m_vectorlizationSetting, true);
			m_vectorlizationSetting.dispose();
			m_vectorlizationSetting.clearHandle();
			m_vectorlizationSetting = null;
		}
	}

	/**
	 * The mouse entry points below are called by the adapters added in jbInit and pass events on
	 * only when the interaction mode allows mouse input.
	 */
	void mouseMoved(MouseEvent e) {
		if (m_interactionMode == InteractionMode.DEFAULT || m_interactionMode == InteractionMode.CUSTOMKEYBOARD) {
			doMouseMove(e);
		}
	}

	void mouseWheel(MouseWheelEvent e) {
		if (m_interactionMode == InteractionMode.DEFAULT || m_interactionMode == InteractionMode.CUSTOMKEYBOARD) {
			doMouseWheel(e);
		}
	}

	/**
	 * Drags are handled as moves; the native object tracks button state itself from the press.
	 */
	void mouseDragged(MouseEvent e) {
		if (m_interactionMode == InteractionMode.DEFAULT || m_interactionMode == InteractionMode.CUSTOMKEYBOARD) {
			doMouseMove(e);
		}
	}

	void mousePressed(MouseEvent e) {
		if (m_interactionMode == InteractionMode.DEFAULT || m_interactionMode == InteractionMode.CUSTOMKEYBOARD) {
			doMouseDown(e);
		}
	}

	void mouseReleased(MouseEvent e) {
		if (m_interactionMode == InteractionMode.DEFAULT || m_interactionMode == InteractionMode.CUSTOMKEYBOARD) {
			doMouseUp(e);
		}
	}

	void mouseWheelMoved(MouseWheelEvent e) {
		if (m_interactionMode == InteractionMode.DEFAULT || m_interactionMode == InteractionMode.CUSTOMKEYBOARD) {
			doMouseWheel(e);
		}
	}

	/**
	 * Key input goes on only in DEFAULT or CUSTOMMOUSE mode.
	 */
	void keyPressed(KeyEvent e) {
		if (m_interactionMode == InteractionMode.DEFAULT || m_interactionMode == InteractionMode.CUSTOMMOUSE) {
			doKeyDown(e);
		}
	}

	void this_componentResized(ComponentEvent e) {
		this_componentResized();
	}

	/**
	 * The zoom-refresh flag lives in the native object; false means a wheel refresh is still
	 * pending.
	 */
	private boolean this_GetZoomRefreshFlag() {
		return MapControlNative.jni_GetZoomRefreshFlag(m_handle);
	}

	private void this_SetZoomRefreshFlag(boolean bZoomRefresh) {
		MapControlNative.jni_SetZoomRefreshFlag(m_handle, bZoomRefresh);
	}

	/**
	 * These timer helpers only start and stop the Swing timers created in jbInit.
	 */
	private void this_StartZoomRefreshTimer() {
		m_timerZoomRefresh.start();
	}

	private void this_StopZoomRefreshTimer() {
		m_timerZoomRefresh.stop();
	}

	private void this_StartPanMapTimer() {
		m_timerPanMap.start();
	}

	private void this_StopPanMapTimer() {
		m_timerPanMap.stop();
	}

	/**
	 * synchronized plus m_lock keep a resize from overlapping a redraw of the buffer.
	 */
	synchronized void this_componentResized() {
		m_lock.lock();
		if (m_handle != 0 && m_bufferImage != null) {
			long handle = InternalHandle.getHandle(m_bufferImage);
			// The control counts as unrefreshable only when both sides are zero; for example 0 by
			// 100 still resizes the buffer, while 0 by 0 skips the resize and the native size
			// update.
			m_unrefreshable = (getWidth() == 0 && getHeight() == 0) ? true : false;
			if (handle != 0 && !m_unrefreshable) {
				m_bufferImage.resize(getWidth(), getHeight());
				MapControlNative.jni_OnSize(m_handle, handle);
			}
			Map m;
			// getMap is called when no wrapper is cached yet; m_lock is reentrant, so calling it
			// while already holding the lock is allowed.
			if (m_map == null) {
				m = getMap();
			} else {
				m = m_map;
			}
			// The map wrapper is told the new image size, and tracking-layer refresh is switched
			// off after the size change.
			InternalMappingMap.resetImageSize(m, getWidth(), getHeight());
			InternalMappingMap.setCanRefreshTrackingLayer(getMap(), false);
		}

		m_lock.unlock();
	}

	/**
	 * Only control and shift are passed to the native side, with control given as 8 and shift as
	 * 4, the same values doKeyDown uses.
	 */
	int getMouseFlag(MouseEvent e) {
		// 只获取CTRL和SHIFT的按下状态
		int flag = 0;
		if ((e.getModifiersEx() & InputEvent.CTRL_DOWN_MASK) == InputEvent.CTRL_DOWN_MASK) {
			flag = 8;
		}
		if ((e.getModifiersEx() & InputEvent.SHIFT_DOWN_MASK) == InputEvent.SHIFT_DOWN_MASK) {
			flag = 4;
		}
		return flag;
	}

	/**
	 * Navigation and edit keys are mapped to the numeric codes the native object expects, for
	 * example VK_ESCAPE gives 27 and VK_PAGE_UP gives 33; any other key passes its Java key code
	 * unchanged.
	 */
	int getKey(KeyEvent e) {
		int value = 0;
		switch (e.getKeyCode()) {
		case KeyEvent.VK_DELETE:
			value = 46;
			break;
		case KeyEvent.VK_ESCAPE:
			value = 27;
			break;
		case KeyEvent.VK_LEFT:
			value = 37;
			break;
		case KeyEvent.VK_RIGHT:
			value = 39;
			break;
		case KeyEvent.VK_UP:
			value = 38;
			break;
		case KeyEvent.VK_DOWN:
			value = 40;
			break;
		case KeyEvent.VK_PAGE_UP:
			value = 33;
			break;
		case KeyEvent.VK_PAGE_DOWN:
			value = 34;
			break;
		case KeyEvent.VK_HOME:
			value = 36;
			break;
		case KeyEvent.VK_END:
			value = 35;
			break;
		default:
			value = e.getKeyCode();
			break;
		}
		return value;
	}

	protected static void mapControlInvalidate(MapControl mapControl) {
		// Only a flag is set here; the redraw itself happens in paintComponent, so several
		// invalidations before one paint lead to a single onDraw.
		mapControl.m_bNeedOndraw = true;
		mapControl.repaint();
	}

	static void mapControlDrawPaint(MapControl mapControl) {
		// Acts only during onDraw, painting the buffer straight onto the component so progress
		// shows before the normal paint; getGraphics is null when the component is not
		// displayable, and then nothing is drawn.
		if (mapControl.m_isInOnDrawMethod) {
			Graphics graphics = mapControl.getGraphics();
			if (graphics != null) {
				graphics.drawImage(mapControl.m_bufferImage.getMemoryImage(), 0, 0, null);
				graphics.dispose();
			}
		}

	}

	/**
	 * Listener for the 400 ms wheel timer: when a refresh is still pending it stops the timer,
	 * marks the refresh done and refreshes the map once.
	 */
	class MapControl_this_ZoomRefreshTimer implements ActionListener{
		private MapControl adaptee;
		MapControl_this_ZoomRefreshTimer(MapControl adaptee){
			this.adaptee=adaptee;
		}
		public void actionPerformed(ActionEvent e){
			//如果还不刷新的话
			if(!adaptee.this_GetZoomRefreshFlag())
			{

				adaptee.this_StopZoomRefreshTimer();
				adaptee.this_SetZoomRefreshFlag(true);
				adaptee.getMap().refresh();
			}
		}
	}

		/**
		 * Runs every 30 ms while panning. It refreshes the map, then paints the buffer image
		 * straight onto the component's Graphics instead of waiting for a repaint. The Graphics
		 * obtained here is disposed after use.
		 */
					// This assumes m_bufferImage already exists, which holds once
					// makeSureNewFromJNI has succeeded.
	class MapControl_this_PanMapTimer implements ActionListener{
		private MapControl adaptee;
		MapControl_this_PanMapTimer(MapControl adaptee){
			this.adaptee=adaptee;
		}
		public void actionPerformed(ActionEvent e){
			//避免尚未退出延时结束就已经被释放的情况
			if(adaptee != null)
			{
				// Does nothing until getMap has built the wrapper, and after clearHandle has
				// dropped it in dispose.
				if (adaptee.m_map != null)
				{
					adaptee.m_map.refresh();
					Graphics g = adaptee.getGraphics();
					if(g != null)
					{
						g.drawImage(adaptee.m_bufferImage.getMemoryImage(), 0,0,null);
						g.dispose();
					}
				}
			}
		}
	}

	/**
	 * Static entry points to start and stop the 30 ms pan timer from package code.
	 */
	static void mapControlStartTimer(MapControl mapControl, int nIDEvent) {
		mapControl.this_StartPanMapTimer();
	}

	static void mapControlStopTimer(MapControl mapControl, int nIDEvent) {
		mapControl.this_StopPanMapTimer();
	}

	/**
	 * One-time setup on first use: create the native object, reset it, size the buffer from the
	 * component (256 by 256 unless it was resized), and apply defaults.
	 */
	private void makeSureNewFromJNI() {
		if (!isNewFlag) {
			m_handle = MapControlNative.jni_New(this);
			reset();
			// 在初始化时，根据控件大小生成画布大小
			m_bufferImage = new InternalBufferImage(this.getWidth(), this.getHeight());

			// A buffer with zero width and height is reported as OutOfMemoryError.
			if (m_bufferImage.getHeight() == 0 && m_bufferImage.getWidth() == 0) {
				String s = InternalMappingResource.loadString("", "NotEnoughMemory", //$NON-NLS-1$ //$NON-NLS-2$
						"ui_mapping_resources"); //$NON-NLS-1$
				throw new OutOfMemoryError(s);
			}
			// Set before the calls below because setSelectionMode and getMap call
			// makeSureNewFromJNI themselves; with the flag already true they do not start the
			// setup again.
			isNewFlag = true;
			setBackground(Color.white);
			setSelectionMode(SelectionMode.CONTAIN_INNER_POINT);

			// A workspace given to the constructor is only applied here, once the map exists.
			if (m_workspace != null) {
				getMap().setWorkspace(m_workspace);
			}
		}
	}

	private void reset() {

		// reset needs the handle just created, and throws if the native object could not be made.
		if (m_handle == 0) {
			String s = InternalMappingResource.loadString("reset()", "Handle_ObjectHasBeenDisposed", //$NON-NLS-1$ //$NON-NLS-2$
					"ui_mapping_resources"); //$NON-NLS-1$
			throw new IllegalStateException(s);
		}
		MapControlNative.jni_Reset(m_handle);
	}

	protected static void clearEditToolPack(MapControl mapControl) {
		MapControlNative.jni_ClearEditToolPack(mapControl.m_handle);
	}

	/**
	 * Passes the action and its four parameters straight to the native object; there is no handle
	 * check, so it needs the native object to exist.
	 */
	public void SetActionGraphicObject(ActionGraphicObject action2D) {
		MapControlNative.jni_SetActionGraphicObject(m_handle, action2D.action, action2D.param1, action2D.param2,
				action2D.param3, action2D.param4);
	}

	private void jbInit() throws Exception {
		// The lock must exist before setSize, because setSize runs resize and then
		// this_componentResized, which locks it.
		m_lock = new ReentrantLock();
		this.setLayout(bolderLayout);
		// Sized before the listeners are added, so resize finds no component listener to detach.
		this.setSize(256, 256);
		this.addComponentListener(new MapControl_this_componentAdapter(this));
		this.addMouseListener(new MapControl_this_mouseAdapter(this));
		this.addMouseMotionListener(new MapControl_this_mouseMotionAdapter(this));
		this.addMouseWheelListener(new MapControl_this_mouseWheelAdapter(this));
		this.addKeyListener(new MapControl_this_keyAdapter(this));
		this.setFocusable(true);
		// Defaults: EDIT track mode, DEFAULT interaction mode, and the timers are created but not
		// started.
		m_trackMode = TrackMode.EDIT;
		m_interactionMode = InteractionMode.DEFAULT;
		m_isFirstPaint = true;
		m_timerZoomRefresh = new Timer(400, new MapControl_this_ZoomRefreshTimer(this));
		m_timerPanMap = new Timer(30, new MapControl_this_PanMapTimer(this));
	}

	/**
	 * 
	 * <p>
	 * <b>说明：</b><br>
	 * 是否立即滚轮缩放，默认值是false。
	 * 当为false时，需要400ms间隔时间才能再次刷新；
	 * 当为true时，不需要间隔时间即可刷新。
	 * 
	 * @return
	 */
	public boolean getRollingWheelWithoutDelay() {
		this.makeSureNewFromJNI();
		if (m_handle == 0) {
			String s = InternalMappingResource.loadString("", "Handle_ObjectHasBeenDisposed", //$NON-NLS-1$ //$NON-NLS-2$
					"ui_mapping_resources"); //$NON-NLS-1$
			throw new IllegalStateException(s);
		}
		// Read by doMouseWheel to choose between immediate refresh and the 400 ms timer.
		return m_bRollingWheelWithoutDelay;
	}

	/**
	 * 
	 * <p>
	 * <b>说明：</b><br>
	 * 是否立即滚轮缩放，默认值是false。
	 * 当为false时，需要400ms间隔时间才能再次刷新；
	 * 当为true时，不需要间隔时间即可刷新。
	 * 
	 * @param value
	 */
	public void setRollingWheelWithoutDelay(boolean value) {

		this.makeSureNewFromJNI();

		if (m_handle == 0) {
			String s = InternalMappingResource.loadString("setMarginPanPercent(double value)", //$NON-NLS-1$
					"Handle_ObjectHasBeenDisposed", "ui_mapping_resources"); //$NON-NLS-1$ //$NON-NLS-2$
			throw new IllegalStateException(s);
		}
		m_bRollingWheelWithoutDelay = value;
	}

	/**
	 * 指定当前鼠标是否将是在地图的容器中显示。当显示时，将根据当前光标具体动作显示相关的光标。
	 * <p>
	 * <b>说明：</b><br>
	 * 当该属性值设置为true后，地图控件将不再显示光标。即,鼠标在地图容器中不再呈现根据地图当前状态呈现相应的光标。当为false时，地图控件呈现地图预定义的下光标。<br>
	 * 默认值为false，即，将采用地图预定义的下光标。
	 * 
	 * @return boolean
	 */
	public boolean isCursorCustomized() {
		this.makeSureNewFromJNI();
		if (m_handle == 0) {
			String s = InternalMappingResource.loadString("", "Handle_ObjectHasBeenDisposed", //$NON-NLS-1$ //$NON-NLS-2$
					"ui_mapping_resources"); //$NON-NLS-1$
			throw new IllegalStateException(s);
		}
		// Read by setCursor, which returns without touching the cursor while this is true.
		return m_cursorCustomized;
	}

	/**
	 * 指定当前鼠标是否将是在地图的容器中显示。当显示时，将根据当前光标具体动作显示相关的光标。
	 * <p>
	 * <b>说明：</b><br>
	 * 当该属性值设置为true后，地图控件将不再显示光标。即,鼠标在地图容器中不再呈现根据地图当前状态呈现相应的光标。当为false时，地图控件呈现地图预定义的下光标。<br>
	 * 默认值为false，即，将采用地图预定义的下光标。
	 * 
	 * @param cursorCustomized
	 */
	public void setCursorCustomized(boolean cursorCustomized) {
		this.makeSureNewFromJNI();
		if (m_handle == 0) {
			String s = InternalMappingResource.loadString("", "Handle_ObjectHasBeenDisposed", //$NON-NLS-1$ //$NON-NLS-2$
					"ui_mapping_resources"); //$NON-NLS-1$
			throw new IllegalStateException(s);
		}
		m_cursorCustomized = cursorCustomized;
	}

	/**
	 * <p>
	 * <b>说明：</b><br>
	 * 是否可用等待光标。 默认值为true，表示可用，当正在进行事务处理时，地图控件的将显示等待光标。
	 * 
	 * @return boolean
	 */
	public boolean isWaitCursorEnabled() {
		this.makeSureNewFromJNI();
		if (m_handle == 0) {
			String s = InternalMappingResource.loadString("", "Handle_ObjectHasBeenDisposed", //$NON-NLS-1$ //$NON-NLS-2$
					"ui_mapping_resources"); //$NON-NLS-1$
			throw new IllegalStateException(s);
		}
		// Read by setCursor: when false, calls asking for the busy cursor do nothing.
		return m_waitCursorEnabled;
	}

	/**
	 * <p>
	 * <b>说明：</b><br>
	 * 设置是否可用等待光标。 可在不中断的连续操作中，设置为false，以提升操作和体验效果。当执行完成后，再将该值设置为true，这样当鼠标执行完成后， MapControl会呈现正确的鼠标形状。
	 * 
	 * @param waitCursorEnabled
	 */
	public void setWaitCursorEnabled(boolean waitCursorEnabled) {
		this.makeSureNewFromJNI();

		if (m_handle == 0) {
			String s = InternalMappingResource.loadString("", "Handle_ObjectHasBeenDisposed", //$NON-NLS-1$ //$NON-NLS-2$
					"ui_mapping_resources"); //$NON-NLS-1$
			throw new IllegalStateException(s);
		}
		m_waitCursorEnabled = waitCursorEnabled;
	}

	/**
	 * 获取编辑历史对象
	 * 
	 * @return EditHistory:编辑历史对象
	 */
	public EditHistory getEditHistory() {
		this.makeSureNewFromJNI();
		if (m_handle == 0) {
			String s = InternalMappingResource.loadString("", "Handle_ObjectHasBeenDisposed", //$NON-NLS-1$ //$NON-NLS-2$
					"ui_mapping_resources"); //$NON-NLS-1$
			throw new IllegalStateException(s);
		}
		// The native edit history is wrapped once and the same wrapper is returned afterwards.
		if (m_editHistory == null) {
			m_editHistory = InternalEditHistory.createInstance(MapControlNative.jni_GetEditHistory(m_handle));
		}
		return m_editHistory;
	}

	/**
	 * Maps the native cursor shape code to a Cursors getter; a code with no case, such as 0, 57,
	 * 58 or above 69, gives null. For example shape 13 gives the pan cursor.
	 */
	private Cursor getDefaultCursor() {

		int jni_GetCursorShape = MapControlNative.jni_GetCursorShape(m_handle);
		Cursor cursor = null;

		switch (jni_GetCursorShape) {
		case 1:
			cursor = Cursors.getBusy();
			break;
		case 2:
			cursor = Cursors.getArrow();
			break;
		// margin pan cursors
		case 3:
			cursor = Cursors.getMarginPanLeft();
			break;
		case 4:
			cursor = Cursors.getMarginPanRight();
			break;
		case 5:
			cursor = Cursors.getMarginPanTop();
			break;
		case 6:
			cursor = Cursors.getMarginPanBottom();
			break;
		case 7:
			cursor = Cursors.getMarginPanTopLeft();
			break;
		case 8:
			cursor = Cursors.getMarginPanTopRight();
			break;
		case 9:
			cursor = Cursors.getMarginPanBottomRight();
			break;
		case 10:
			cursor = Cursors.getMarginPanBottomLeft();
			break;
		// Action
		case 11:
			cursor = Cursors.getZoomFree();
			break;
		case 12:
			cursor = Cursors.getZoomFree2();
			break;
		case 13:
			cursor = Cursors.getPan();
			break;
		case 14:
			cursor = Cursors.getPan2();
			break;
		case 15:
			cursor = Cursors.getZoomIn();
			break;
		case 16:
			cursor = Cursors.getZoomOut();
			break;
		case 17:
			cursor = Cursors.getSelect();
			break;
		case 18:
			cursor = Cursors.getSelect2();
			break;
		case 19:
			cursor = Cursors.getSelectRectangle();
			break;
		case 20:
			cursor = Cursors.getSelectCircle();
			break;
		case 21:
			cursor = Cursors.getSelectRegion();
			break;
		case 22:
			cursor = Cursors.getSelectLine();
			break;
		case 23:
			cursor = Cursors.getCreatePoint();
			break;
		case 24:
			cursor = Cursors.getCreateLine();
			break;
		case 25:
			cursor = Cursors.getCreatePolyline();
			break;
		case 26:
			cursor = Cursors.getCreateEllipseArc();
			break;
		case 27:
			cursor = Cursors.getCreateArc3P();
			break;
		case 28:
			cursor = Cursors.getCreateCurve();
			break;
		case 29:
			// One shape code covers several rectangle-drawn tools, so the current action, and then
			// the track mode, decide which image is used.
			if (getAction().equals(Action.CREATE_NORTHARROW)) {
				cursor = Cursors.getCreateNorthArrow();
			} else if (getAction().equals(Action.CREATE_MAPSCALE)) {
				cursor = Cursors.getCreateMapScale();
			} else if (getAction().equals(Action.CREATE_GEOLEGEND)) {
				cursor = Cursors.getCreateGeoLegend();
			} else if (getTrackMode().equals(TrackMode.EDITGEOMAP)) {
				cursor = Cursors.getCreateMap();
			} else {
				cursor = Cursors.getCreateRectangle();
			}
			break;
		case 30:
			cursor = Cursors.getCreateRoundRectangle();
			break;
		case 31:
			cursor = Cursors.getCreateCircle();
			break;
		case 32:
			cursor = Cursors.getCreateCircle3P();
			break;
		case 33:
			cursor = Cursors.getCreateCircle2P();
			break;
		case 34:
			cursor = Cursors.getCreateEllipse();
			break;
		case 35:
			cursor = Cursors.getCreateObliqueEllipse();
			break;
		case 36:
			cursor = Cursors.getCreatePolygon();
			break;
		case 37:
			cursor = Cursors.getCreateText();
			break;
		case 38:
			cursor = Cursors.getCreateAlongLineText();
			break;
		case 39:
			cursor = Cursors.getCreateParallel();
			break;
		case 40:
			cursor = Cursors.getCross();
			break;
		case 41:
			cursor = Cursors.getRotation();
			break;
		case 42:
			cursor = Cursors.getBeam();
			break;
		case 43:
			cursor = Cursors.getMove();
			break;
		case 44:
			cursor = Cursors.getNorthSouth();
			break;
		case 45:
			cursor = Cursors.getWestEast();
			break;
		case 46:
			cursor = Cursors.getNorthwestSoutheast();
			break;
		case 47:
			cursor = Cursors.getNortheastSouthwest();
			break;
		case 48:
			cursor = Cursors.getSnapPoint();
			break;
		case 49:
			cursor = Cursors.getSnapVertex();
			break;
		case 50:
			cursor = Cursors.getSnapMidpoint();
			break;
		case 51:
			cursor = Cursors.getSnapLine();
			break;
		case 52:
			cursor = Cursors.getSnapVertical();
			break;
		case 53:
			cursor = Cursors.getSnapParallel();
			break;
		case 54:
			cursor = Cursors.getMoveRotationBase();
			break;
		case 55:
			cursor = Cursors.getCreatePie();
			break;
		case 56:
			cursor = Cursors.getCreateParallelogram();
			break;
		case 59:
			cursor = Cursors.getCreateBSpline();
			break;
		case 60:
			cursor = Cursors.getCreateCurve();
			break;
		case 61:
			cursor = Cursors.getCreateFreePolyline();
			break;
		case 62:
			cursor = Cursors.getCreateCardinal();
			break;
		case 63:
			cursor = Cursors.getCreateCardinal();
			break;
		case 64:
			cursor = Cursors.getSwipeLeft();
			break;
		case 65:
			cursor = Cursors.getSwipeTop();
			break;
		case 66:
			cursor = Cursors.getSwipeRight();
			break;
		case 67:
			cursor = Cursors.getSwipeBottom();
			break;
		case 68:
			cursor = Cursors.getSwipeHorizontal();
			break;
		case 69:
			cursor = Cursors.getSwipeVertical();
			break;
		}

		return cursor;
	}

	private Cursor getCursor(int cur) {

		int jni_GetCursorShape = MapControlNative.jni_GetCursorShape(m_handle);
		Cursor cursor = null;

		switch (jni_GetCursorShape) {
		case 1:
			cursor = Cursors.getBusy();
			break;
		case 2:
			cursor = Cursors.getArrow();
			break;
		// margin pan cursors
		case 3:
			cursor = Cursors.getMarginPanLeft();
			break;
		case 4:
			cursor = Cursors.getMarginPanRight();
			break;
		case 5:
			cursor = Cursors.getMarginPanTop();
			break;
		case 6:
			cursor = Cursors.getMarginPanBottom();
			break;
		case 7:
			cursor = Cursors.getMarginPanTopLeft();
			break;
		case 8:
			cursor = Cursors.getMarginPanTopRight();
			break;
		case 9:
			cursor = Cursors.getMarginPanBottomRight();
			break;
		case 10:
			cursor = Cursors.getMarginPanBottomLeft();
			break;
		// Action
		case 11:
			cursor = Cursors.getZoomFree();
			break;
		case 12:
			cursor = Cursors.getZoomFree2();
			break;
		case 13:
			cursor = Cursors.getPan();
			break;
		case 14:
			cursor = Cursors.getPan2();
			break;
		case 15:
			cursor = Cursors.getZoomIn();
			break;
		case 16:
			cursor = Cursors.getZoomOut();
			break;
		case 17:
			cursor = Cursors.getSelect();
			break;
		case 18:
			cursor = Cursors.getSelect();
			break;
		case 19:
			cursor = Cursors.getSelect2();
			break;
		case 20:
			cursor = Cursors.getSelectCircle();
			break;
		case 21:
			cursor = Cursors.getSelectRegion();
			break;
		case 22:
			cursor = Cursors.getCreatePolyline();
			break;
		case 23:
			cursor = Cursors.getCreatePoint();
			break;
		case 24:
			cursor = Cursors.getCreateLine();
			break;
		case 25:
			cursor = Cursors.getCreatePolyline();
			break;
		case 26:
			cursor = Cursors.getCreateEllipseArc();
			break;
		case 27:
			cursor = Cursors.getCreateArc3P();
			break;
		case 28:
			cursor = Cursors.getCreateCurve();
			break;
		case 29:
			cursor = Cursors.getCreateRectangle();
			break;
		case 30:
			cursor = Cursors.getCreateRoundRectangle();
			break;
		case 31:
			cursor = Cursors.getCreateCircle();
			break;
		case 32:
			cursor = Cursors.getCreateCircle3P();
			break;
		case 33:
			cursor = Cursors.getCreateCircle2P();
			break;
		case 34:
			cursor = Cursors.getCreateEllipse();
			break;
		case 35:
			cursor = Cursors.getCreateObliqueEllipse();
			break;
		case 36:
			cursor = Cursors.getCreatePolygon();
			break;
		case 37:
			cursor = Cursors.getCreateText();
			break;
		case 38:
			cursor = Cursors.getCreateAlongLineText();
			break;
		case 39:
			cursor = Cursors.getCreateParallel();
			break;
		case 40:
			cursor = Cursors.getCross();
			break;
		case 41:
			cursor = Cursors.getRotation();
			break;
		case 42:
			cursor = Cursors.getBeam();
			break;
		case 43:
			cursor = Cursors.getMove();
			break;
		case 44:
			cursor = Cursors.getNorthSouth();
			break;
		case 45:
			cursor = Cursors.getWestEast();
			break;
		case 46:
			cursor = Cursors.getNorthwestSoutheast();
			break;
		case 47:
			cursor = Cursors.getNortheastSouthwest();
			break;
		case 48:
			cursor = Cursors.getSnapPoint();
			break;
		case 49:
			cursor = Cursors.getSnapVertex();
			break;
		case 50:
			cursor = Cursors.getSnapMidpoint();
			break;
		case 51:
			cursor = Cursors.getSnapLine();
			break;
		case 52:
			cursor = Cursors.getSnapVertical();
			break;
		case 53:
			cursor = Cursors.getSnapParallel();
			break;
		case 54:
			cursor = Cursors.getMoveRotationBase();
			break;
		case 55:
			cursor = Cursors.getCreatePie();
			break;
		case 56:
			cursor = Cursors.getCreateParallelogram();
			break;
		case 57:
			cursor = Cursors.getSelectRectangle();
			break;
		case 58:
			cursor = Cursors.getSelectRectangle();
			break;
		}

		return cursor;
	}

	/**
	 * Sets the component cursor from the native shape, or the busy cursor when wait is true,
	 * unless the native object is missing, cursors are customized, or a wait cursor is asked for
	 * while wait cursors are off.
	 */
	private void setCursor(boolean wait) {
		if (m_handle == 0) {
			return;
		}

		if (m_cursorCustomized) {
			return;
		}

		if (wait && !m_waitCursorEnabled) {
			return;
		}

		// Component.getCursor returns the cursor now on the component, which becomes the current
		// cursor unless it is the busy one, so the last working cursor is remembered across busy
		// periods.
		Cursor cursor = getCursor();

		if (cursor.equals(Cursors.getBusy()) == false) {
			m_currentCursor = cursor;
		}

		if (m_currentCursor != null) {
			if (wait) {
				m_followCursor = Cursors.getBusy();
			} else {
				m_followCursor = getDefaultCursor();
			}

			// Listeners are told only when the cursor is about to change, and the cursor they
			// leave in the event is the one applied.
			if (m_followCursor != null && m_currentCursor.equals(m_followCursor) == false) {
				ActionCursorChangingEvent e = new ActionCursorChangingEvent(this, m_currentCursor, m_followCursor);
				fireActionCursorChanging(e);
				m_followCursor = e.getFollowingCursor();
			}

			try {
				// If no shape matched, the following cursor is null, and a null cursor makes the
				// component use its parent's cursor.
				setCursor(m_followCursor);
			} catch (Exception error) {
				error.printStackTrace();
			}
		}

	}

	/**
	 * 添加地图动作（Action）变化事件的监听器。
	 * <p>
	 * <b>说明：</b><br>
	 * 在构造地图控件对象前，先将化地图控件的作动设置为地图动作发生变化时将触发的监听器接口。这样，当地图动作发生变化时，就会调用本方法指定的监听器对象。 即，当地图动作发生变化时，就会执行现监听器对象中的
	 * actionChanged方法，在其中有对地图动作变化时，你的相应的处理代码。
	 * <p>
	 * 可用 addActionChangedListener 方法在 MapControl 中注册一个或多个 ActionChangedListener 对象。
	 * 
	 * @param l
	 */
	public synchronized void addActionChangedListener(ActionChangedListener l) {
		// Listener lists are created on first add, ignore duplicates and insert at the front; the
		// fire methods walk from the last index down, so listeners run in the order they were
		// added. Adding A then B gives the list B, A and calls A first.
		if (m_actionChangedListeners == null) {
			m_actionChangedListeners = new Vector();
		}

		if (!m_actionChangedListeners.contains(l)) {
			m_actionChangedListeners.insertElementAt(l, 0);
		}
	}

	/**
	 * 移除地图动作（Action）变化事件的监听器。
	 * <p>
	 * <b>说明：</b><br>
	 * 与addActionChangedListener方法相反，当不需要即时的获取地图控件中动作的变化时，地图控件只负责在动作发生变化时，将该事件广播出去，不在需要调用自己代码，从而注销该监听器即可。
	 * <p>
	 * 可用 removeActionChangedListener 移除在先前注册为监听 MapControl 的 ActionChangedListener 对象。
	 * 
	 * @param l
	 */
	public synchronized void removeActionChangedListener(ActionChangedListener l) {
		// Removing a listener that was never added, or before any add, does nothing.
		if (m_actionChangedListeners != null && m_actionChangedListeners.contains(l)) {
			m_actionChangedListeners.remove(l);
		}
	}

	/**
	 * Walks the live vector from its end to its start, calling each listener with the same event.
	 */
	protected void fireActionChanged(ActionChangedEvent e) {
		if (m_actionChangedListeners != null) {
			Vector listeners = m_actionChangedListeners;
			int count = listeners.size();

			for (int i = count - 1; i >= 0; i--) {
				((ActionChangedListener) listeners.elementAt(i)).actionChanged(e);
			}
		}
	}

	/**
	 * 在地图控件中几何要素选择状态变化时触发事件的监听器
	 * <p>
	 * <b>说明：</b><br>
	 * 与{@link com.torrerio.ui.MapControl#addActionChangedListener(ActionChangedListener)} 方法相类似，当选择状态发生变化时，会调用添加的监听器。
	 * 不同的是，该监听器仅在选择活动数据集中的几何要素时，发生选择状态变化时才发送。
	 * <p>
	 * 注意：只有活动数据集中的几何要素选择发生变化时调用注册的监听器，其它数据集中的几何要素的选择变化，不触发任何监听器方法。
	 * <p>
	 * 可用 addGeometrySelectedListener 方法在 MapControl 中注册一个或多个 GeometrySelectedListener 对象。
	 * 
	 * @param l
	 */
	public synchronized void addGeometrySelectedListener(GeometrySelectedListener l) {
		if (m_geometrySelectedListeners == null) {
			m_geometrySelectedListeners = new Vector();
		}

		if (!m_geometrySelectedListeners.contains(l)) {
			m_geometrySelectedListeners.insertElementAt(l, 0);
		}
	}

	/**
	 * 移除对几何要素选择事件的监听器。
	 * <p>
	 * <b>说明：</b><br>
	 * 与addGeometrySelectedListener方法相反，当不需要在几何对象的选择发生变化时，在处理事件时，可用该方法移除已为其他地图动作选择事件所注册的监听器。
	 * <p>
	 * 可用 removeGeometrySelectedListener 移除在先前注册为监听 MapControl 的 GeometrySelectedListener 对象。
	 * 
	 * @param l
	 */
	public synchronized void removeGeometrySelectedListener(GeometrySelectedListener l) {
		if (m_geometrySelectedListeners != null && m_geometrySelectedListeners.contains(l)) {
			m_geometrySelectedListeners.remove(l);
		}
	}

	protected void fireGeometrySelected(GeometrySelectedEvent e)
	{
		if (m_geometrySelectedListeners != null)
		{
			Vector tmpListeners = m_geometrySelectedListeners;
			for (int i = tmpListeners.size() - 1; i >= 0; i--)
			{
				((GeometrySelectedListener) tmpListeners.elementAt(i)).geometrySelected(e);
			}
		}
	}

	/**
	 * Native callback for a selection; the count is wrapped in an event and passed to the
	 * geometry-selected listeners.
	 */
	static void geometrySelectedCallBack(MapControl mapControl, int selectedGeometryCount)
	{
		if (mapControl != null)
		{
			mapControl.fireGeometrySelected(new GeometrySelectedEvent(mapControl, selectedGeometryCount));
		}
	}

	public synchronized void addGeometrySelectChangedListener(GeometrySelectChangedListener l)
	{
		if (m_geometrySelectChangedListeners == null)
		{
			m_geometrySelectChangedListeners = new Vector();
		}
		if (!m_geometrySelectChangedListeners.contains(l))
		{
			m_geometrySelectChangedListeners.insertElementAt(l, 0);
		}
	}

	public synchronized void removeGeometrySelectChangedListener(GeometrySelectChangedListener l)
	{
		if (m_geometrySelectChangedListeners != null && m_geometrySelectChangedListeners.contains(l))
		{
			m_geometrySelectChangedListeners.remove(l);
		}
	}

	protected void fireGeometrySelectChanged(GeometrySelectChangedEvent e)
	{
		if (m_geometrySelectChangedListeners != null)
		{
			Vector tmpListeners = m_geometrySelectChangedListeners;
			for (int i = tmpListeners.size() - 1; i >= 0; i--)
			{
				((GeometrySelectChangedListener) tmpListeners.elementAt(i)).geometrySelectChanged(e);
			}
		}
	}

	/**
	 * Native callback for a change of selection, handled the same way as the selected callback.
	 */
	static void geometrySelectChangedCallBack(MapControl mapControl, int selectedGeometryCount)
	{
		if (mapControl != null)
		{
			mapControl.fireGeometrySelectChanged(new GeometrySelectChangedEvent(mapControl, selectedGeometryCount));
		}
	}

	protected void fireGeometryDeleting(GeometryEvent e)
	{
		if (m_geometryDeletingListeners != null)
		{
			Vector tmpListeners = m_geometryDeletingListeners;
			for (int i = tmpListeners.size() - 1; i >= 0; i--)
			{
				((GeometryDeletingListener) tmpListeners.elementAt(i)).geometryDeleting(e);
			}
		}
	}

	/**
	 * The layer is found by comparing handles with the top-level layers only, so a layer inside a
	 * group gives a null layer in the event.
	 */
	static void geometryDeletingCallBack(MapControl mapControl, long cancelHandle, int geometryID, long layerHandle)
	{
		if (mapControl != null)
		{
			Layer layer = null;
			int count = mapControl.getMap().getLayers().getCount();
			for (int i = 0; i < count; i++)
			{
				com.torrerio.mapping.Layer tmpLayer = mapControl.getMap().getLayers().get(i);
				if (InternalHandle.getHandle(tmpLayer) == layerHandle)
				{
					layer = tmpLayer;
					break;
				}
			}
			// The cancel flag is read from a native boolean, offered to the listeners, and written
			// back so a listener can stop the delete.
			boolean cancel = InternalToolkitMappingUI.getHandleBooleanValue(cancelHandle);
			GeometryEvent event = new GeometryEvent(mapControl, geometryID, cancel, layer);
			mapControl.fireGeometryDeleting(event);
			InternalToolkitMappingUI.setHandleBooleanValue(cancelHandle, event.getCancel());
		}
	}

	public synchronized void addGeometryDeletingListener(GeometryDeletingListener l)
	{
		if (m_geometryDeletingListeners == null)
		{
			m_geometryDeletingListeners = new Vector();
		}
		if (!m_geometryDeletingListeners.contains(l))
		{
			m_geometryDeletingListeners.insertElementAt(l, 0);
		}
	}

	public synchronized void removeGeometryDeletingListener(GeometryDeletingListener l)
	{
		if (m_geometryDeletingListeners != null && m_geometryDeletingListeners.contains(l))
		{
			m_geometryDeletingListeners.remove(l);
		}
	}

	protected void fireGeometryDeleted(GeometryEvent e)
	{
		if (m_geometryDeletedListeners != null)
		{
			Vector tmpListeners = m_geometryDeletedListeners;
			for (int i = tmpListeners.size() - 1; i >= 0; i--)
			{
				((GeometryDeletedListener) tmpListeners.elementAt(i)).geometryDeleted(e);
			}
		}
	}

	/**
	 * Same layer lookup and cancel round-trip as the deleting callback.
	 */
	static void geometryDeletedCallBack(MapControl mapControl, long cancelHandle, int geometryID, long layerHandle)
	{
		if (mapControl != null)
		{
			Layer layer = null;
			int count = mapControl.getMap().getLayers().getCount();
			for (int i = 0; i < count; i++)
			{
				com.torrerio.mapping.Layer tmpLayer = mapControl.getMap().getLayers().get(i);
				if (InternalHandle.getHandle(tmpLayer) == layerHandle)
				{
					layer = tmpLayer;
					break;
				}
			}
			boolean cancel = InternalToolkitMappingUI.getHandleBooleanValue(cancelHandle);
			GeometryEvent event = new GeometryEvent(mapControl, geometryID, cancel, layer);
			mapControl.fireGeometryDeleted(event);
			InternalToolkitMappingUI.setHandleBooleanValue(cancelHandle, event.getCancel());
		}
	}

	public synchronized void addGeometryDeletedListener(GeometryDeletedListener l)
	{
		if (m_geometryDeletedListeners == null)
		{
			m_geometryDeletedListeners = new Vector();
		}
		if (!m_geometryDeletedListeners.contains(l))
		{
			m_geometryDeletedListeners.insertElementAt(l, 0);
		}
	}

	public synchronized void removeGeometryDeletedListener(GeometryDeletedListener l)
	{
		if (m_geometryDeletedListeners != null && m_geometryDeletedListeners.contains(l))
		{
			m_geometryDeletedListeners.remove(l);
		}
	}

	protected void fireGeometryAdded(GeometryEvent e)
	{
		if (m_geometryAddedListeners != null)
		{
			Vector tmpListeners = m_geometryAddedListeners;
			for (int i = tmpListeners.size() - 1; i >= 0; i--)
			{
				((GeometryAddedListener) tmpListeners.elementAt(i)).geometryAdded(e);
			}
		}
	}

	/**
	 * Added events carry a fixed false cancel flag and nothing is written back to the native side.
	 */
	static void geometryAddedCallBack(MapControl mapControl, int id, long layerHandle)
	{
		if (mapControl != null)
		{
			Layer layer = null;
			int count = mapControl.getMap().getLayers().getCount();
			for (int i = 0; i < count; i++)
			{
				com.torrerio.mapping.Layer tmpLayer = mapControl.getMap().getLayers().get(i);
				if (InternalHandle.getHandle(tmpLayer) == layerHandle)
				{
					layer = tmpLayer;
					break;
				}
			}
			mapControl.fireGeometryAdded(new GeometryEvent(mapControl, id, false, layer));
		}
	}

	public synchronized void addGeometryAddedListener(GeometryAddedListener l)
	{
		if (m_geometryAddedListeners == null)
		{
			m_geometryAddedListeners = new Vector();
		}
		if (!m_geometryAddedListeners.contains(l))
		{
			m_geometryAddedListeners.insertElementAt(l, 0);
		}
	}

	public synchronized void removeGeometryAddedListener(GeometryAddedListener l)
	{
		if (m_geometryAddedListeners != null && m_geometryAddedListeners.contains(l))
		{
			m_geometryAddedListeners.remove(l);
		}
	}

	protected void fireGeometryModifying(GeometryEvent e)
	{
		if (m_geometryModifyingListeners != null)
		{
			Vector tmpListeners = m_geometryModifyingListeners;
			for (int i = tmpListeners.size() - 1; i >= 0; i--)
			{
				((GeometryModifyingListener) tmpListeners.elementAt(i)).geometryModifying(e);
			}
		}
	}

	/**
	 * Unlike the delete callbacks, when no top-level layer matches the handle the method returns
	 * at the last index without firing; with three layers and no match it returns at index 2. With
	 * no layers the loop does not run and the event fires with a null layer.
	 */
	static void geometryModifyingCallBack(MapControl mapControl, long cancelHandle, int geometryID, long layerHandle)
	{
		if (mapControl != null)
		{
			Layer layer = null;
			int count = mapControl.getMap().getLayers().getCount();
			for (int i = 0; i < count; i++)
			{
				com.torrerio.mapping.Layer tmpLayer = mapControl.getMap().getLayers().get(i);
				if (InternalHandle.getHandle(tmpLayer) == layerHandle)
				{
					layer = tmpLayer;
					break;
				}
				if (i == (count - 1))
				{
					return;
				}
			}
			boolean cancel = InternalToolkitMappingUI.getHandleBooleanValue(cancelHandle);
			GeometryEvent event = new GeometryEvent(mapControl, geometryID, cancel, layer);
			mapControl.fireGeometryModifying(event);
			InternalToolkitMappingUI.setHandleBooleanValue(cancelHandle, event.getCancel());
		}
	}

	public synchronized void addGeometryModifyingListener(GeometryModifyingListener l)
	{
		if (m_geometryModifyingListeners == null)
		{
			m_geometryModifyingListeners = new Vector();
		}
		if (!m_geometryModifyingListeners.contains(l))
		{
			m_geometryModifyingListeners.insertElementAt(l, 0);
		}
	}

	public synchronized void removeGeometryModifyingListener(GeometryModifyingListener l)
	{
		if (m_geometryModifyingListeners != null && m_geometryModifyingListeners.contains(l))
		{
			m_geometryModifyingListeners.remove(l);
		}
	}

	protected void fireGeometryModified(GeometryEvent e)
	{
		if (m_geometryModifiedListeners != null)
		{
			Vector tmpListeners = m_geometryModifiedListeners;
			for (int i = tmpListeners.size() - 1; i >= 0; i--)
			{
				((GeometryModifiedListener) tmpListeners.elementAt(i)).geometryModified(e);
			}
		}
	}

	/**
	 * Uses the same no-match return as the modifying callback, and fires with a fixed false cancel
	 * flag.
	 */
	static void geometryModifiedCallBack(MapControl mapControl, int geometryID, long layerHandle)
	{
		if (mapControl != null)
		{
			Layer layer = null;
			int count = mapControl.getMap().getLayers().getCount();
			for (int i = 0; i < count; i++)
			{
				com.torrerio.mapping.Layer tmpLayer = mapControl.getMap().getLayers().get(i);
				if (InternalHandle.getHandle(tmpLayer) == layerHandle)
				{
					layer = tmpLayer;
					break;
				}
				if (i == (count - 1))
				{
					return;
				}
			}

			mapControl.fireGeometryModified(new GeometryEvent(mapControl, geometryID, false, layer));
		}
	}

	public synchronized void addGeometryModifiedListener(GeometryModifiedListener l)
	{
		if (m_geometryModifiedListeners == null)
		{
			m_geometryModifiedListeners = new Vector();
		}
		if (!m_geometryModifiedListeners.contains(l))
		{
			m_geometryModifiedListeners.insertElementAt(l, 0);
		}
	}

	public synchronized void removeGeometryModifiedListener(GeometryModifiedListener l)
	{
		if (m_geometryModifiedListeners != null && m_geometryModifiedListeners.contains(l))
		{
			m_geometryModifiedListeners.remove(l);
		}
	}

	public synchronized void addPointInputedListener(PointInputedListener l)
	{
		if (m_pointInputedListeners == null)
		{
			m_pointInputedListeners = new Vector();
		}
		if (!m_pointInputedListeners.contains(l))
		{
			m_pointInputedListeners.insertElementAt(l, 0);
		}
	}

	public synchronized void removePointInputedListener(PointInputedListener l)
	{
		if (m_pointInputedListeners != null && m_pointInputedListeners.contains(l))
		{
			m_pointInputedListeners.remove(l);
		}
	}

	protected void firePointInputed(PointInputedEvent e)
	{
		if (m_pointInputedListeners != null)
		{
			Vector tmpListeners = m_pointInputedListeners;
			for (int i = tmpListeners.size() - 1; i >= 0; i--)
			{
				((PointInputedListener) tmpListeners.elementAt(i)).pointInputed(e);
			}
		}
	}

	/**
	 * The coordinates are read from native double holders and passed to the listeners; nothing is
	 * written back.
	 */
	static void pointInputedCallBack(MapControl mapControl, long xHandle, long yHandle, long zHandle)
	{
		if (mapControl != null)
		{
			double x = InternalToolkitMappingUI.getHandleDoubleValue(xHandle);
			double y = InternalToolkitMappingUI.getHandleDoubleValue(yHandle);
			double z = InternalToolkitMappingUI.getHandleDoubleValue(zHandle);
			mapControl.firePointInputed(new PointInputedEvent(mapControl, x, y, z));
		}
	}

	protected void fireEditHandleBegin(EditHandleEvent e)
	{
		if (m_editHandleBeginListeners != null)
		{
			Vector tmpListeners = m_editHandleBeginListeners;
			for (int i = tmpListeners.size() - 1; i >= 0; i--)
			{
				((EditHandleBeginListener) tmpListeners.elementAt(i)).editHandleBegin(e);
			}
		}
	}

	/**
	 * Wraps every geometry the native object is editing; each wrapper is marked not disposable
	 * through InternalHandleDisposable.
	 */
	Geometry[] getEditGeometries()
	{
		long[] handles = MapControlNative.jni_GetEditGeometries(m_handle);
		Geometry[] geometries = new Geometry[handles.length];
		for (int i = 0; i < handles.length; i++)
		{
			geometries[i] = InternalMappingGeometry.createInstance2(handles[i]);
			InternalHandleDisposable.setIsDisposable(geometries[i], false);
		}
		return geometries;
	}

	/**
	 * Turns native edit-handle numbers into point indices within one part of the first edited
	 * geometry, then lets listeners cancel the edit.
	 */
	static void editHandleBeginCallBack(MapControl mapControl, int editHandleType, long cancelHandle, int[] editHandles, double x, double y)
	{
		if (mapControl != null)
		{
			EditHandleType type;
			try
			{
				// A type with no matching EditHandleType becomes null in the event instead of
				// failing.
				type = (EditHandleType) InternalEnum.parse(EditHandleType.class, editHandleType);
			}
			catch (Exception ex)
			{
				type = null;
			}
			boolean cancel = InternalToolkitMappingUI.getHandleBooleanValue(cancelHandle);
			Geometry[] editGeometries = mapControl.getEditGeometries();
			EditHandleEvent event;
			// An empty handle array or a first value of -1 means no point is involved, so the
			// event gets no indices and part -1.
			if (editHandles.length > 0 && editHandles[0] != -1)
			{
				// getSpatialData2 gives the point count of each part of the first edited geometry.
				int[] temp = InternalMappingGeometry.getSpatialData2(InternalHandle.getHandle(editGeometries[0]));
				int geometryIndex = -1;
				int[] pointsIndex = new int[editHandles.length];
				// handle values from 10 on address the points of the edited geometry's parts
				if (editHandles[0] - 10 >= 0)
				{
					// The counts are summed until the first handle, less 10, falls inside a part.
					// For counts 4, 5, 3 and handles 16, 17: 16 - 10 is 6, which is not below 4
					// but is below 9, so the part is 1 and the indices are 16 - 10 - 4 = 2 and 17
					// - 10 - 4 = 3.
					int add = 0;
					for (int j = 0; j < temp.length; j++)
					{
						add += temp[j];
						if (editHandles[0] - 10 < add)
						{
							geometryIndex = j;
							for (int k = 0; k < pointsIndex.length; k++)
							{
								pointsIndex[k] = editHandles[k] - 10 - (add - temp[j]);
							}
							// A handle beyond the last part leaves the part index at -1 and every
							// point index at 0.
							break;
						}
					}
					event = new EditHandleEvent(mapControl, x, y, type, cancel, pointsIndex, geometryIndex, editGeometries);
				}
				else
				{
					event = new EditHandleEvent(mapControl, x, y, type, cancel, new int[0], -1, editGeometries);
				}
			}
			else
			{
				event = new EditHandleEvent(mapControl, x, y, type, cancel, new int[0], -1, editGeometries);
			}
			mapControl.fireEditHandleBegin(event);
			// The listener's cancel decision is written back for the native object to read.
			InternalToolkitMappingUI.setHandleBooleanValue(cancelHandle, event.getCancel());
		}
	}

	public synchronized void addEditHandleBeginListener(EditHandleBeginListener l)
	{
		if (m_editHandleBeginListeners == null)
		{
			m_editHandleBeginListeners = new Vector();
		}
		if (!m_editHandleBeginListeners.contains(l))
		{
			m_editHandleBeginListeners.insertElementAt(l, 0);
		}
	}

	public synchronized void removeEditHandleBeginListener(EditHandleBeginListener l)
	{
		if (m_editHandleBeginListeners != null && m_editHandleBeginListeners.contains(l))
		{
			m_editHandleBeginListeners.remove(l);
		}
	}

	protected void fireEditHandleMove(EditHandleEvent e)
	{
		if (m_editHandleMoveListeners != null)
		{
			Vector tmpListeners = m_editHandleMoveListeners;
			for (int i = tmpListeners.size() - 1; i >= 0; i--)
			{
				((EditHandleMoveListener) tmpListeners.elementAt(i)).editHandleMove(e);
			}
		}
	}

	/**
	 * Handles a native edit-handle move with the same index decoding and cancel round-trip as the
	 * begin callback.
	 */
	static void editHandleMoveCallBack(MapControl mapControl, int editHandleType, long cancelHandle, int[] editHandles, double x, double y)
	{
		if (mapControl != null)
		{
			EditHandleType type;
			try
			{
				type = (EditHandleType) InternalEnum.parse(EditHandleType.class, editHandleType);
			}
			catch (Exception ex)
			{
				type = null;
			}
			boolean cancel = InternalToolkitMappingUI.getHandleBooleanValue(cancelHandle);
			Geometry[] editGeometries = mapControl.getEditGeometries();
			EditHandleEvent event;
			if (editHandles.length > 0 && editHandles[0] != -1)
			{
				int[] temp = InternalMappingGeometry.getSpatialData2(InternalHandle.getHandle(editGeometries[0]));
				int geometryIndex = -1;
				int[] pointsIndex = new int[editHandles.length];
				// handle values from 10 on address the points of the edited geometry's parts
				if (editHandles[0] - 10 >= 0)
				{
					int add = 0;
					for (int j = 0; j < temp.length; j++)
					{
						add += temp[j];
						if (editHandles[0] - 10 < add)
						{
							geometryIndex = j;
							for (int k = 0; k < pointsIndex.length; k++)
							{
								pointsIndex[k] = editHandles[k] - 10 - (add - temp[j]);
							}
							break;
						}
					}
					event = new EditHandleEvent(mapControl, x, y, type, cancel, pointsIndex, geometryIndex, editGeometries);
				}
				else
				{
					event = new EditHandleEvent(mapControl, x, y, type, cancel, new int[0], -1, editGeometries);
				}
			}
			else
			{
				event = new EditHandleEvent(mapControl, x, y, type, cancel, new int[0], -1, editGeometries);
			}
			mapControl.fireEditHandleMove(event);
			InternalToolkitMappingUI.setHandleBooleanValue(cancelHandle, event.getCancel());
		}
	}

	public synchronized void addEditHandleMoveListener(EditHandleMoveListener l)
	{
		if (m_editHandleMoveListeners == null)
		{
			m_editHandleMoveListeners = new Vector();
		}
		if (!m_editHandleMoveListeners.contains(l))
		{
			m_editHandleMoveListeners.insertElementAt(l, 0);
		}
	}

	public synchronized void removeEditHandleMoveListener(EditHandleMoveListener l)
	{
		if (m_editHandleMoveListeners != null && m_editHandleMoveListeners.contains(l))
		{
			m_editHandleMoveListeners.remove(l);
		}
	}

	public synchronized void addEditHandleFinishListener(EditHandleFinishListener l)
	{
		if (m_editHandleFinishListeners == null)
		{
			m_editHandleFinishListeners = new Vector();
		}
		if (!m_editHandleFinishListeners.contains(l))
		{
			m_editHandleFinishListeners.insertElementAt(l, 0);
		}
	}

	public synchronized void removeEditHandleFinishListener(EditHandleFinishListener l)
	{
		if (m_editHandleFinishListeners != null && m_editHandleFinishListeners.contains(l))
		{
			m_editHandleFinishListeners.remove(l);
		}
	}

	protected void fireEditHandleFinish(EditHandleEvent e)
	{
		if (m_editHandleFinishListeners != null)
		{
			Vector tmpListeners = m_editHandleFinishListeners;
			for (int i = tmpListeners.size() - 1; i >= 0; i--)
			{
				((EditHandleFinishListener) tmpListeners.elementAt(i)).editHandleFinish(e);
			}
		}
	}

	
	/**
	 * Decodes handles as the begin and move callbacks do, but always passes false for cancel and
	 * writes nothing back, so a finished edit cannot be vetoed.
	 */
	static void editHandleFinishCallBack(MapControl obj, int editHandleType, int[] handle, double x, double y) {
		if (obj != null) {
			EditHandleEvent e = null;

			EditHandleType type = null;
			try {
				type = (EditHandleType) InternalEnum.parse(EditHandleType.class, editHandleType);
			}
			catch (Exception e2) {
				type = null;
			}

			int index = -1;

			Geometry[] geoArray = obj.getEditGeometries();
			if (handle.length > 0 && handle[0] != -1) {
				int[] pointInFacetArray = InternalMappingGeometry.getSpatialData2(InternalHandle.getHandle(geoArray[0]));
				int totalCount = 0;
				int[] tmp = new int[handle.length];
				// A first handle below 10 gives no point indices and part -1.
				if (handle[0] - 10 >= 0) {
					// find the part that holds the handle and make the handles relative to that part
					for (int i = 0; i < pointInFacetArray.length; i++) {
						totalCount += pointInFacetArray[i];
						if (handle[0] - 10 < totalCount) {
							index = i;
							for (int j = 0; j < tmp.length; j++) {
								tmp[j] = handle[j] - 10 - (totalCount - pointInFacetArray[i]);
							}
							break;
						}
					}
					e = new EditHandleEvent(obj, x, y, type, false, tmp, index, geoArray);
				}
				else {
					e = new EditHandleEvent(obj, x, y, type, false, new int[] {}, -1, geoArray);
				}
			}
			else {
				e = new EditHandleEvent(obj, x, y, type, false, new int[] {}, -1, geoArray);
			}

			obj.fireEditHandleFinish(e);
		}
	}

	
	public synchronized void addActionCursorChangingListener(ActionCursorChangingListener listener) {
		if (m_actionCursorChangingListeners == null) {
			m_actionCursorChangingListeners = new Vector();
		}
		if (!m_actionCursorChangingListeners.contains(listener)) {
			m_actionCursorChangingListeners.insertElementAt(listener, 0);
		}
	}

	
	public synchronized void removeActionCursorChangingListener(ActionCursorChangingListener listener) {
		if (m_actionCursorChangingListeners != null && m_actionCursorChangingListeners.contains(listener)) {
			m_actionCursorChangingListeners.remove(listener);
		}
	}

	protected void fireActionCursorChanging(ActionCursorChangingEvent e) {
		if (m_actionCursorChangingListeners != null) {
			Vector listeners = m_actionCursorChangingListeners;
			int count = listeners.size();
			for (int i = count - 1; i >= 0; i--) {
				ActionCursorChangingListener listener = (ActionCursorChangingListener) listeners.elementAt(i);
				listener.actionCursorChanging(e);
			}
		}
	}

	
	public synchronized void addTrackingListener(TrackingListener listener) {
		if (m_trackingListeners == null) {
			m_trackingListeners = new Vector();
		}
		if (!m_trackingListeners.contains(listener)) {
			m_trackingListeners.insertElementAt(listener, 0);
		}
	}

	
	public synchronized void removeTrackingListener(TrackingListener listener) {
		if (m_trackingListeners != null && m_trackingListeners.contains(listener)) {
			m_trackingListeners.remove(listener);
		}
	}

	
	/**
	 * The measurements are stored before listeners run, so fireTracked and the text-creation paths
	 * can use them later.
	 */
	protected void fireTracking(TrackingEvent e) {
		m_lastPoint.setX(e.getX());
		m_lastPoint.setY(e.getY());
		m_lastAngle = e.getAngle();
		m_lastArea = e.getArea();
		m_lastAzimuth = e.getCurrentAzimuth();
		m_lastLength = e.getTotalLength();
		if (m_trackingListeners != null) {
			Vector listeners = m_trackingListeners;
			int count = listeners.size();
			for (int i = count - 1; i >= 0; i--) {
				TrackingListener listener = (TrackingListener) listeners.elementAt(i);
				listener.tracking(e);
			}
		}
	}

	
	private double computeAzimuth(double x, double y) {
		double azimuth = 0.0D;
		if (m_lastPoint.getX() == -1.7976931348623157E+308D && m_lastPoint.getY() == -1.7976931348623157E+308D) {
			if (m_lastPoint.getY() >= y) {
				azimuth = Math.asin((m_lastPoint.getX() - x) / Math.sqrt((m_lastPoint.getX() - x) * (m_lastPoint.getX() - x) - (m_lastPoint.getY() - y)
						* (m_lastPoint.getY() - y)))
						/ Math.PI * 180.0D - 90.0D;
			}
			else {
				if (m_lastPoint.getX() > x) {
					azimuth = 0
							- (Math.asin((m_lastPoint.getX() - x) / Math.sqrt((m_lastPoint.getX() - x) * (m_lastPoint.getX() - x) - (m_lastPoint.getY() - y)
									* (m_lastPoint.getY() - y)))
									/ Math.PI * 180.0D - 90) + 360;
				}
				else {
					azimuth = 270 - Math.asin((m_lastPoint.getX() - x) / Math.sqrt((m_lastPoint.getX() - x) * (m_lastPoint.getX() - x) - (m_lastPoint.getY() - y)
							* (m_lastPoint.getY() - y)))
							/ Math.PI * 180.0D;
				}
			}
		}
		return azimuth;
	}

	
	/**
	 * Wraps the geometry being tracked, or passes null when the native handle is zero, and fires
	 * it with the current measurements.
	 */
	static void trackingCallBack(MapControl obj, double x, double y, double length, double totalLength, double angle, double area, double azimuth) {
		if (obj != null) {
			TrackingEvent e = null;

			Geometry geo = null;

			long handle = MapControlNative.jni_getTrackingGeometry(obj.m_handle);
			if (handle != 0) {
				geo = InternalMappingGeometry.createInstance2(handle);
				InternalHandleDisposable.setIsDisposable(geo, false);
			}

			double lastAzimuth = azimuth;
			// TrackingEvent takes the values in the order length, angle, azimuth, area, total
			// length, which differs from this method's parameter order.
			e = new TrackingEvent(obj, x, y, length, angle, lastAzimuth, area, totalLength, geo);

			obj.fireTracking(e);
		}
	}

	
	public synchronized void addTrackedListener(TrackedListener listener) {
		if (m_trackedListeners == null) {
			m_trackedListeners = new Vector();
		}
		if (!m_trackedListeners.contains(listener)) {
			m_trackedListeners.insertElementAt(listener, 0);
		}
	}

	
	public synchronized void removeTrackedListener(TrackedListener listener) {
		if (m_trackedListeners != null && m_trackedListeners.contains(listener)) {
			m_trackedListeners.remove(listener);
		}
	}

	
	/**
	 * The last tracking measurements overwrite whatever the event was built with, so the zeros
	 * passed by trackedCallBack are replaced.
	 */
	protected void fireTracked(TrackedEvent e) {
		e.setAngle(m_lastAngle);
		e.setArea(m_lastArea);
		e.setAzimuth(m_lastAzimuth);
		e.setLength(m_lastLength);

		if (m_trackedListeners != null) {
			Vector listeners = m_trackedListeners;
			int count = listeners.size();
			for (int i = count - 1; i >= 0; i--) {
				TrackedListener listener = (TrackedListener) listeners.elementAt(i);
				listener.tracked(e);
			}
		}
	}

	/**
	 * Native callback when a track is finished; the finished geometry is wrapped, or null when the
	 * handle is zero.
	 */
	static void trackedCallBack(MapControl obj) {
		if (obj != null) {
			TrackedEvent e = null;
			Geometry geo = null;

			long handle = MapControlNative.jni_getTrackGeometry(obj.m_handle);
			if (handle != 0) {
				geo = InternalMappingGeometry.createInstance2(handle);
				InternalHandleDisposable.setIsDisposable(geo, false);
			}
			e = new TrackedEvent(obj, geo, 0.0, 0.0, 0.0, 0.0);
			// Text creation fires its own Tracked event from the mouse handlers with a text
			// placeholder, so this one is skipped for those two actions.
			if (!obj.getAction().equals(Action.CREATE_ALONG_LINE_TEXT) && !obj.getAction().equals(Action.CREATETEXT)) {
				obj.fireTracked(e);
			}
		}
	}
	
	
	public synchronized void addRedoneListener(RedoneListener listener) {
		if (m_redoneListeners == null) {
			m_redoneListeners = new Vector();
		}
		if (!m_redoneListeners.contains(listener)) {
			m_redoneListeners.insertElementAt(listener, 0);
		}
	}

	
	public synchronized void removeRedoneListener(RedoneListener listener) {
		if (m_redoneListeners != null && m_redoneListeners.contains(listener)) {
			m_redoneListeners.remove(listener);
		}
	}

	/**
	 * A custom edit-history event goes only to listeners that also implement CustomRedoListener;
	 * any other event goes to every listener as a plain RedoneListener.
	 */
	protected void fireRedone(EventObject e) {
		if (m_redoneListeners != null) {
			Vector listeners = m_redoneListeners;
			int count = listeners.size();
			for (int i = count - 1; i >= 0; i--) {
				if (e instanceof EditHistoryEvent) {
					if (listeners.elementAt(i) instanceof CustomRedoListener) {
						CustomRedoListener listener = (CustomRedoListener) listeners.elementAt(i);
						listener.redone((EditHistoryEvent) e);
					}
				}
				else {
					RedoneListener listener = (RedoneListener) listeners.elementAt(i);
					listener.redone(e);
				}
			}
		}
	}

	/**
	 * Custom edits are reported with their ids and then passed to the edit history with false;
	 * other edit types fire a plain event with no ids.
	 */
	static void redoneCallBack(MapControl obj, int type, int[] ids) {
		if (obj != null) {
			EditType editType = (EditType) InternalEnum.parseUGCValue(EditType.class, type);
			if (editType == EditType.CUSTOM) {
				EditHistoryEvent e = new EditHistoryEvent(obj, editType, ids);
				obj.fireRedone(e);

				EditHistory customEditHistory = obj.getEditHistory();
				if (customEditHistory != null) {
					customEditHistory.customEditModify(e.getModifyIDs(), false);
				}
			}
			else {
				EventObject e = new EventObject(obj);
				obj.fireRedone(e);
			}
		}
	}

	
	public synchronized void addUndoneListener(UndoneListener listener) {
		if (m_undoneListeners == null) {
			m_undoneListeners = new Vector();
		}
		if (!m_undoneListeners.contains(listener)) {
			m_undoneListeners.insertElementAt(listener, 0);
		}
	}

	
	public synchronized void removeUndoneListener(UndoneListener listener) {
		if (m_undoneListeners != null && m_undoneListeners.contains(listener)) {
			m_undoneListeners.remove(listener);
		}
	}

	protected void fireUndone(EventObject e) {
		if (m_undoneListeners != null) {
			Vector listeners = m_undoneListeners;
			int count = listeners.size();
			for (int i = count - 1; i >= 0; i--) {
				if (e instanceof EditHistoryEvent) {
					if (listeners.elementAt(i) instanceof CustomUndoListener) {
						CustomUndoListener listener = (CustomUndoListener) listeners.elementAt(i);
						listener.undone((EditHistoryEvent) e);
					}
				}
				else {
					UndoneListener listener = (UndoneListener) listeners.elementAt(i);
					listener.undone(e);
				}
			}
		}
	}

	/**
	 * Mirrors redoneCallBack, except that the edit history is told true for an undo.
	 */
	static void undoneCallBack(MapControl obj, int type, int[] ids) {
		if (obj != null) {
			EditType editType = (EditType) InternalEnum.parseUGCValue(EditType.class, type);
			if (editType == EditType.CUSTOM) {
				EditHistoryEvent e = new EditHistoryEvent(obj, editType, ids);
				obj.fireUndone(e);

				EditHistory customEditHistory = obj.getEditHistory();
				if (customEditHistory != null) {
					customEditHistory.customEditModify(e.getModifyIDs(), true);
				}

			}
			else {
				EventObject e = new EventObject(obj);
				obj.fireUndone(e);
			}
		}
	}

	
	public synchronized void addPaintListener(PaintListener listener) {
		if (m_paintListeners == null) {
			m_paintListeners = new Vector();
		}
		if (!m_paintListeners.contains(listener)) {
			m_paintListeners.insertElementAt(listener, 0);
		}
	}

	
	public synchronized void removePaintListener(PaintListener listener) {
		if (m_paintListeners != null && m_paintListeners.contains(listener)) {
			m_paintListeners.remove(listener);
		}
	}

	/**
	 * One event object is built and shared by every paint listener.
	 */
	protected void firePaint(Graphics g) {
		if (m_paintListeners != null) {
			Vector listeners = m_paintListeners;
			int count = listeners.size();
			PaintMapControlEvent e = new PaintMapControlEvent(this, g);
			for (int i = count - 1; i >= 0; i--) {
				PaintListener listener = (PaintListener) listeners.elementAt(i);
				listener.paint(e);
			}
		}
	}

	
	@Override
	protected void paintComponent(Graphics g) {
        // The first paint after the control has a parent is skipped while the buffer still has its
        // 256 by 256 size from jbInit, and a repaint is queued instead; the flag is cleared so
        // this happens only once.
        if(getParent() != null && m_isFirstPaint && m_bufferImage != null) {
            if (m_bufferImage.getHeight() == 256 && m_bufferImage.getWidth() == 256) {
                m_isFirstPaint = false;
                repaint();
                return;
            }
            
        }
        if (m_handle != 0) {
            // A redraw happens only after an invalidation, with a busy cursor shown while it runs.
            if (m_bNeedOndraw) {
                setCursor(true);
                m_bNeedOndraw = false;
                // A control that was 0 by 0 has the native refresh flag cleared once before the
                // next draw.
                if (m_unrefreshable) {
                    MapControlNative.jni_MapSetRefreshFlag(m_handle, false);
                    m_unrefreshable = false;
                }
                onDraw();
                setCursor(false);
                m_hasDrawn = true;
            }
            // The buffer is blitted only once a redraw has filled it.
            if (m_hasDrawn) {
                g.drawImage(m_bufferImage.getMemoryImage(), 0, 0, null);
            }
        }
        else {
            // A disposed control, or one whose native object is not yet created, is painted plain
            // white.
            g.setColor(Color.white);
            g.fillRect(0, 0, getWidth(), getHeight());
        }
        // Paint listeners run after the map image, so anything they draw appears on top.
        this.firePaint(g);
    }

	
	/**
	 * This setter and the three style accessors after it do not call makeSureNewFromJNI, so they
	 * need the native object to exist already.
	 */
	public void setDefaultEditGeoStyle(GeoStyle style) {

		if (m_handle == 0) {
			throw new IllegalStateException(InternalMappingResource.loadString("setDefaultEditGeoStyle(GeoStyle style)", "Handle_ObjectHasBeenDisposed"
					, "ui_mapping_resources"));
		}
		if (style == null) {
			throw new IllegalArgumentException(InternalMappingResource.loadString("style", "Global_ArgumentNull", "ui_mapping_resources"));
		}
		long styleHandle = InternalHandle.getHandle(style);
		if (styleHandle == 0) {
			throw new IllegalArgumentException(InternalMappingResource.loadString("GeoStyle style", "Handle_ObjectHasBeenDisposed", "ui_mapping_resources"));
		}
		MapControlNative.jni_SetDefaultEditGeoStyle(m_handle, styleHandle);
		InternalHandleDisposable.makeSureNativeObjectLive(style);
	}

	
	public GeoStyle getDefaultEditGeoStyle() {

		if (m_handle == 0) {
			throw new IllegalStateException(InternalMappingResource.loadString("getDefaultEditGeoStyle()", "Handle_ObjectHasBeenDisposed", "ui_mapping_resources"));
		}
		// Lazily wrapped; a zero native handle leaves the field null so the next call retries.
		if (m_defaultEditStyle == null) {
			long styleHandle = MapControlNative.jni_GetDefaultEditGeoStyle(m_handle);
			if (styleHandle != 0) {
				m_defaultEditStyle = InternalMappingGeoStyle.createInstance(styleHandle);
			}
		}
		return m_defaultEditStyle;
	}

	
	public void setTrackingZoomAndSelectStyle(GeoStyle style) {

		if (m_handle == 0) {
			throw new IllegalStateException(InternalMappingResource.loadString("setTrackingZoomAndSelectStyle(GeoStyle style)", "Handle_ObjectHasBeenDisposed"
					, "ui_mapping_resources"));
		}

		if (style == null) {
			throw new IllegalArgumentException(InternalMappingResource.loadString("style", "Global_ArgumentNull", "ui_mapping_resources"));
		}
		long styleHandle = InternalHandle.getHandle(style);
		if (styleHandle == 0) {
			throw new IllegalArgumentException(InternalMappingResource.loadString("GeoStyle style", "Handle_ObjectHasBeenDisposed", "ui_mapping_resources"));
		}
		MapControlNative.jni_SetTrackingZoomAndSelectStyle(m_handle, styleHandle);
		InternalHandleDisposable.makeSureNativeObjectLive(style);
	}

	
	public GeoStyle getTrackingZoomAndSelectStyle() {

		if (m_handle == 0) {
			throw new IllegalStateException(InternalMappingResource.loadString("getTrackingZoomAndSelectStyle()", "Handle_ObjectHasBeenDisposed", "ui_mapping_resources"));
		}
		if (m_trackingZoomAndSelectStyle == null) {
			long styleHandle = MapControlNative.jni_GetTrackingZoomAndSelectStyle(m_handle);
			if (styleHandle != 0) {
				m_trackingZoomAndSelectStyle = InternalMappingGeoStyle.createInstance(styleHandle);
			}
		}
		return m_trackingZoomAndSelectStyle;
	}

	
	/**
	 * Static access to the native handle for package code; like gethandle it does not create the
	 * native object.
	 */
	protected static long getHandle(MapControl mapControl) {
		return mapControl.m_handle;
	}

	
	public long gethandle() {
		return m_handle;
	}

	
	/**
	 * Lets package code see whether a pan button is being held.
	 */
	protected static boolean isPanButtonDown(MapControl mapControl) {
		return mapControl.m_bPanButtonDown;
	}

	// Prefers an image file under Mapping/Resources next to the classes,
	// falling back to the bundled resource; hotspot is (7, 7).
	private static Cursor setCursorFromFile(String fileName)
	{
		Cursor cursor = null;
		Toolkit toolkit = Toolkit.getDefaultToolkit();

		// getFile on the URL of this class gives a path ending in the package path, which is cut
		// off below.
		String classFile = Cursors.class.getResource(
				"/com/torrerio/ui/MapControl.class").getFile();
		int index = classFile
				.indexOf("com/torrerio/ui/MapControl.class");
		// Cutting at the package path leaves the classpath root. For example, a file part of
		// "/app/classes/com/torrerio/ui/MapControl.class" becomes "/app/classes/", and the
		// next lines turn it into "/app/classes/Mapping/Resources/busy.gif".
		classFile = classFile.substring(0, index);
		Image image = null;
		classFile += "Mapping/Resources/" + fileName;
		File f = new File(classFile);
		// A loose file next to the classes wins; when the classes come from a JAR the path holds
		// the archive name and the file check fails, so the bundled resource is used.
		if (f.exists()) {
			image = toolkit.createImage(classFile);
		} else {

			URL temURL = Cursors.class
					.getResource("/com/torrerio/ui/image/mappingImage/"
							+ fileName);
			if (temURL != null) {
				image = toolkit.createImage(temURL);
			}
		}

		// When no image is found the result is null, and callers that cache the cursor will try
		// the lookup again on their next call.
		if (image != null) {
			cursor = toolkit.createCustomCursor(image, new Point(7, 7), "");
		}
		return cursor;
	}

	/**
	 * Same lookup as the overload above, but with a hotspot chosen by the caller.
	 */
	private static Cursor setCursorFromFile(String fileName, int x, int y)
	{
		Cursor cursor = null;
		Toolkit toolkit = Toolkit.getDefaultToolkit();

		String classFile = Cursors.class.getResource(
				"/com/torrerio/ui/MapControl.class").getFile();
		int index = classFile
				.indexOf("com/torrerio/ui/MapControl.class");
		classFile = classFile.substring(0, index);
		Image image = null;
		classFile += "Mapping/Resources/" + fileName;
		File f = new File(classFile);
		if (f.exists()) {
			image = toolkit.createImage(classFile);
		} else {
			URL fileURL = Cursors.class
					.getResource("/com/torrerio/ui/image/mappingImage/"
							+ fileName);

			if (fileURL != null) {
				image = toolkit.createImage(fileURL);
			}
		}

		if (image != null) {
			cursor = toolkit.createCustomCursor(image, new Point(x, y), "");
		}
		return cursor;
	}

	
	/*
	 * Loads and caches the mouse cursors used by the map control and
	 * provides getters and setters for each of them.
	 */
	//用于表示存放鼠标形状的类
	//提供了获取和设置各种鼠标形状的访问器
	//所有的访问器均以该类名为前缀，例如:Cursors.getCreatePolygon()表示获取创建多边形时的鼠标形状。
	public static class Cursors {
		private static Cursor m_busy = null;// 等待工作状态
		private static Cursor m_arrow = null;
		private static Cursor m_marginPanLeft = null;
		private static Cursor m_marginPanRight = null;
		private static Cursor m_marginPanTop = null;
		private static Cursor m_marginPanBottom = null;
		private static Cursor m_marginPanTopLeft = null;
		private static Cursor m_marginPanTopRight = null;
		private static Cursor m_marginPanBottomRightt = null;
		private static Cursor m_marginPanBottomLeft = null;
		private static Cursor m_zoomFree = null;
		private static Cursor m_pan2 = null;
		private static Cursor m_zoomFree2 = null;
		private static Cursor m_select = null;
		private static Cursor m_pan = null;
		private static Cursor m_zoonOut = null;
		private static Cursor m_zoonIn = null;
		private static Cursor m_selectRegion = null;
		private static Cursor m_selectLine = null;
		private static Cursor m_select2 = null;
		private static Cursor m_line = null;
		private static Cursor m_point = null;
		private static Cursor m_selectCircle = null;
		private static Cursor m_polyline = null;
		private static Cursor m_circle = null;
		//定义各种鼠标形状变量
		private static Cursor m_polygon = null;             //创建多边形时的鼠标形状
		private static Cursor m_text = null;   //创建字符串时的鼠标形状
		private static Cursor m_alongLineText = null;  //创建沿直线字符串时的鼠标形状
        private static Cursor m_parallel = null;       //创建多平行线时的鼠标形状
	 	private static Cursor m_pie = null;            //创建饼图时的鼠标形状
		private static Cursor m_parallelogram = null;  //创建平行四边形时的鼠标形状
		private static Cursor m_cross = null;          //多选要素时的鼠标形状
		private static Cursor m_rotation = null;       //旋转选择集时的鼠标形状 
		private static Cursor m_roundRectangle = null;
		private static Cursor m_circle2P = null;
		private static Cursor m_circle3P = null;
		private static Cursor m_ellipse = null;
		private static Cursor m_ellipseArc = null;
		private static Cursor m_arc3P = null;
		private static Cursor m_curve = null;
		private static Cursor m_rectangle = null;
	    private static Cursor m_beam = null;           //编辑线时的鼠标形状
	    private static Cursor m_move = null;           //移动对象时的鼠标形状
		private static Cursor m_northSouth = null;     //缩放时和竖直方向重合时候的鼠标形状
		private static Cursor m_westEast = null;       //缩放时和水平方向重合时候的鼠标形状	
	    private static Cursor m_northeastSouthwest =null;  //缩放时和西南--东北方向重合时候的鼠标形状
		private static Cursor m_northwestSoutheast = null; //缩放时和东南--西北方向重合时候的鼠标形状
	    private static Cursor m_snapPoint = null;    //捕捉点时的鼠标样式
	    private static Cursor m_snapVertex = null;   //捕捉节点时的鼠标样式
	    private static Cursor m_snapMidpoint = null; //捕捉中心时的鼠标样式
	    private static Cursor m_snapLine = null;     //捕捉边时的鼠标样式
	    private static Cursor m_obliqueEllipse = null; //创建斜椭圆的鼠标样式
	    private static Cursor m_snapVertical = null; //捕捉垂直时的鼠标样式      
	    private static Cursor m_snapParallel = null; //捕捉平行时的鼠标样式
		private static Cursor m_moveRotationBase = null;  //位移或旋转选择集对象时的鼠标形状
		private static Cursor m_rectangleSelect = null;   //拉框选择对象时候的鼠标形状；
		private static Cursor m_createNorthArrow = null;  //添加指北针时候的鼠标形状
		private static Cursor m_createMapScale = null;    //添加比例尺时候的鼠标形状
		private static Cursor m_createGeoLegend = null;   //添加图例时候的鼠标形状		

		private static Cursor m_createBSpline;    //添加样条线时候的鼠标形状
		private static Cursor m_createFreePolyline;    //添加徒手画线时候的鼠标形状
		private static Cursor m_createCardinal;   //添加正多边形时候的鼠标形状	
		private static Cursor m_createMap;        //创建地图半径的时候的鼠标形状		
		private static Cursor m_swipeLeft = null;        //卷帘工具的鼠标形状
		private static Cursor m_swipeTop = null;         //卷帘工具的鼠标形状
		private static Cursor m_swipeRight = null;       //卷帘工具的鼠标形状
		private static Cursor m_swipeBottom = null;      //卷帘工具的鼠标形状
		private static Cursor m_swipeHorizontal = null;  //卷帘工具的鼠标形状
		private static Cursor m_swipeVertical = null;    //卷帘工具的鼠标形状

		private static String imagePath = "";

		/**
		 * A private constructor stops the class being instantiated.
		 */
		private Cursors() {

		}

		public static Cursor getBusy() {
			if (null == m_busy) {
				// Loaded on first request; if the image cannot be found the field stays null and
				// the load is tried again next time.
				m_busy = setCursorFromFile(imagePath + "busy.gif");
			}
			return m_busy;
		}

		/**
		 * 该属性参数不能为空
		 * 
		 * @param value
		 */
		public static void setBusy(Cursor value) {
			if (null == value) {
				String error = InternalMappingResource.loadString(
						"cursor", "Global_ArgumentNull",
						"ui_mapping_resources");
				throw new IllegalArgumentException(error);
			}

			// setCursor compares against getBusy to spot the wait cursor, so replacing it changes
			// which cursor is treated as busy.
			m_busy = value;
		}

		public static Cursor getArrow() {
			if (null == m_arrow) {
				// The arrow image is loaded with its hotspot at the top-left corner.
				m_arrow = setCursorFromFile(imagePath + "null.gif", 0, 0);
			}

			return m_arrow;
		}

		/**
		 * 该属性参数不能为空
		 * 
		 * @param value
		 */
		public static void setArrow(Cursor value) {
			if (null == value) {
				String error = InternalMappingResource.loadString(
						"cursor", "Global_ArgumentNull",
						"ui_mapping_resources");
				throw new IllegalArgumentException(error);
			}

			m_arrow = value;
		}

		public static Cursor getMarginPanLeft() {
			if (null == Cursors.m_marginPanLeft) {
				// Each margin pan cursor is loaded with its own hotspot; the left one uses (0,
				// 15).
				m_marginPanLeft = setCursorFromFile(imagePath + "marginPanLeft.gif",
						0, 15);
			}

			return m_marginPanLeft;
		}

		/**
		 * 该属性参数不能为空
		 * 
		 * @param value
		 */
		public static void setMarginPanLeft(Cursor value) {
			if (null == value) {
				String error = InternalMappingResource.loadString(
						"cursor", "Global_ArgumentNull",
						"ui_mapping_resources");
				throw new IllegalArgumentException(error);
			}

			m_marginPanLeft = value;
		}

		public static Cursor getMarginPanRight() {
			if (null == Cursors.m_marginPanRight) {

				// The right margin cursor uses hotspot (30, 10).
				m_marginPanRight = setCursorFromFile(imagePath + "marginPanRight.gif",
						30, 10);
			}

			return m_marginPanRight;
		}

		/**
		 * 该属性参数不能为空
		 * 
		 * @param value
		 */
		public static void setMarginPanRight(Cursor value) {
			if (null == value) {
				String error = InternalMappingResource.loadString(
						"cursor", "Global_ArgumentNull",
						"ui_mapping_resources");
				throw new IllegalArgumentException(error);
			}

			m_marginPanRight = value;
		}

		public static Cursor getMarginPanTop() {
			if (null == Cursors.m_marginPanTop) {

				// The top margin cursor uses hotspot (10, 0).
				m_marginPanTop = setCursorFromFile(imagePath + "marginPanTop.gif", 10,
						0);
			}

			return m_marginPanTop;
		}

		/**
		 * 该属性参数不能为空
		 * 
		 * @param value
		 */
		public static void setMarginPanTop(Cursor value) {
			if (null == value) {
				String error = InternalMappingResource.loadString(
						"cursor", "Global_ArgumentNull",
						"ui_mapping_resources");
				throw new IllegalArgumentException(error);
			}

			m_marginPanTop = value;
		}

		public static Cursor getMarginPanBottom() {
			if (null == Cursors.m_marginPanBottom) {

				// The bottom margin cursor uses hotspot (10, 30).
				m_marginPanBottom = setCursorFromFile(imagePath
						+ "marginPanBottom.gif", 10, 30);
			}

			return m_marginPanBottom;
		}

		/**
		 * 该属性参数不能为空
		 * 
		 * @param value
		 */
		public static void setMarginPanBottom(Cursor value) {
			if (null == value) {
				String error = InternalMappingResource.loadString(
						"cursor", "Global_ArgumentNull",
						"ui_mapping_resources");
				throw new IllegalArgumentException(error);
			}

			m_marginPanBottom = value;
		}

		public static Cursor getMarginPanTopLeft() {
			if (null == Cursors.m_marginPanTopLeft) {

				// This corner cursor uses the default (7, 7) hotspot of the one-argument loader.
				m_marginPanTopLeft = setCursorFromFile(imagePath
						+ "marginPanTopLeft.gif");
			}

			return m_marginPanTopLeft;
		}

		/**
		 * 该属性参数不能为空
		 * 
		 * @param value
		 */
		public static void setMarginPanTopLeft(Cursor value) {
			if (null == value) {
				String error = InternalMappingResource.loadString(
						"cursor", "Global_ArgumentNull",
						"ui_mapping_resources");
				throw new IllegalArgumentException(error);
			}

			m_marginPanTopLeft = value;
		}

		public static Cursor getMarginPanTopRight() {
			if (null == Cursors.m_marginPanTopRight) {

				m_marginPanTopRight = setCursorFromFile(imagePath
						+ "marginPanTopRight.gif", 30, 0);
			}

			return m_marginPanTopRight;
		}

		/**
		 * 该属性参数不能为空
		 * 
		 * @param value
		 */
		public static void setMarginPanTopRight(Cursor value) {
			if (null == value) {
				String error = InternalMappingResource.loadString(
						"cursor", "Global_ArgumentNull",
						"ui_mapping_resources");
				throw new IllegalArgumentException(error);
			}

			m_marginPanTopRight = value;
		}

		public static Cursor getMarginPanBottomRight() {
			if (null == Cursors.m_marginPanBottomRightt) {

				// Loaded with hotspot (30, 30) and cached in its own field.
				m_marginPanBottomRightt = setCursorFromFile(imagePath
						+ "marginPanBottomRight.gif", 30, 30);
			}
			return m_marginPanBottomRightt;

		}

		public static Cursor getMarginPanBottomLeft() {
			if (null == Cursors.m_marginPanBottomLeft) {

				m_marginPanBottomLeft = setCursorFromFile(imagePath
						+ "marginPanBottomLeft.gif", 0, 30);
			}

			return m_marginPanBottomLeft;
		}

		/**
		 * 该属性参数不能为空
		 * 
		 * @param value
		 */
		public static void setMarginPanBottomLeft(Cursor value) {
			if (null == value) {
				String error = InternalMappingResource.loadString(
						"cursor", "Global_ArgumentNull",
						"ui_mapping_resources");
				throw new IllegalArgumentException(error);
			}

			m_marginPanBottomLeft = value;
		}

		public static Cursor getZoomFree() {
			if (null == Cursors.m_zoomFree) {
				// The free-zoom images are shared between the two getters, but each has its own
				// cached field, so setting one does not change the other.
				m_zoomFree = setCursorFromFile(imagePath+"zoomfree.gif");
			}
			return m_zoomFree;
		}

		/**
		 * 该属性参数不能为空
		 * 
		 * @param value
		 */
		public static void setZoomFree(Cursor value) {
			if (null == value) {
				String error = InternalMappingResource.loadString(
						"cursor", "Global_ArgumentNull",
						"ui_mapping_resources");
				throw new IllegalArgumentException(error);
			}

			m_zoomFree = value;
		}

		public static Cursor getZoomFree2() {
			if (null == Cursors.m_zoomFree2) {
				m_zoomFree2 = setCursorFromFile(imagePath+"zoomfree.gif");
			}
			return m_zoomFree2;
		}

		/**
		 * 该属性参数不能为空
		 * 
		 * @param value
		 */
		public static void setZoomFree2(Cursor value) {
			if (null == value) {
				String error = InternalMappingResource.loadString(
						"cursor", "Global_ArgumentNull",
						"ui_mapping_resources");
				throw new IllegalArgumentException(error);
			}

			m_zoomFree2 = value;
		}

		public static Cursor getPan() {
			if (null == Cursors.m_pan) {
				// getPan and getPan2 load the same image into separate fields, so each can be
				// replaced on its own.
				m_pan = setCursorFromFile(imagePath+"pan.gif");
			}
			return Cursors.m_pan;
		}

		public static void setPan(Cursor value) {
			if (null == value) {
				String error = InternalMappingResource.loadString(
						"cursor", "Global_ArgumentNull",
						"ui_mapping_resources");
				throw new IllegalArgumentException(error);
			}

			m_pan = value;
		}

		public static Cursor getPan2() {
			if (null == Cursors.m_pan2) {
				m_pan2 = setCursorFromFile(imagePath+"pan.gif");
			}
			return Cursors.m_pan2;
		}

		public static void setPan2(Cursor value) {
			if (null == value) {
				String error = InternalMappingResource.loadString(
						"cursor", "Global_ArgumentNull",
						"ui_mapping_resources");
				throw new IllegalArgumentException(error);
			}

			m_pan2 = value;
		}

		public static Cursor getZoomIn() {
			if (null == Cursors.m_zoonIn) {
				m_zoonIn = setCursorFromFile(imagePath+"zoomin.gif");
			}
			return Cursors.m_zoonIn;
		}

		public static void setZoomIn(Cursor value) {
			if (null == value) {
				String error = InternalMappingResource.loadString(
						"cursor", "Global_ArgumentNull",
						"ui_mapping_resources");
				throw new IllegalArgumentException(error);
			}

			m_zoonIn = value;
		}

		public static Cursor getZoomOut() {
			if (null == Cursors.m_zoonOut) {
				m_zoonOut = setCursorFromFile(imagePath+"zoomout.gif");
			}
			return Cursors.m_zoonOut;
		}

		public static void setZoomOut(Cursor value) {
			if (null == value) {
				String error = InternalMappingResource.loadString(
						"cursor", "Global_ArgumentNull",
						"ui_mapping_resources");
				throw new IllegalArgumentException(error);
			}

			m_zoonOut = value;
		}

		public static Cursor getSelect() {
			if (null == Cursors.m_select) {
				// Both select getters load the same image with hotspot (4, 5) into separate
				// fields.
				m_select = setCursorFromFile(imagePath + "select.gif", 4, 5);
			}
			return Cursors.m_select;
		}

		public static void setSelect(Cursor value) {
			if (null == value) {
				String error = InternalMappingResource.loadString(
						"cursor", "Global_ArgumentNull",
						"ui_mapping_resources");
				throw new IllegalArgumentException(error);
			}

			m_select = value;
		}

		public static Cursor getSelect2() {
			if (null == Cursors.m_select2) {
				m_select2 = setCursorFromFile(imagePath + "select.gif", 4, 5);
			}
			return Cursors.m_select2;
		}

		public static void setSelect2(Cursor value) {
			if (null == value) {
				String error = InternalMappingResource.loadString(
						"cursor", "Global_ArgumentNull",
						"ui_mapping_resources");
				throw new IllegalArgumentException(error);
			}

			m_select2 = value;
		}

		public static Cursor getSelectCircle() {
			if (null == Cursors.m_selectCircle) {
				// Circle selection uses a top-left hotspot.
				m_selectCircle = setCursorFromFile(imagePath + "selectCircle.gif", 0,0);
			}
			return Cursors.m_selectCircle;

		}

		public static void setSelectCircle(Cursor value) {
			if (null == value) {
				String error = InternalMappingResource.loadString(
						"cursor", "Global_ArgumentNull",
						"ui_mapping_resources");
				throw new IllegalArgumentException(error);
			}
			m_selectCircle = value;
		}

		public static Cursor getSelectRegion() {
			if (null == Cursors.m_selectRegion) {
				// Region and line selection also load with a top-left hotspot.
				m_selectRegion = setCursorFromFile(imagePath + "selectregion.gif", 0, 0);
			}
			return Cursors.m_selectRegion;
		}

		public static void setSelectRegion(Cursor value) {
			if (null == value) {
				String error = InternalMappingResource.loadString(
						"cursor", "Global_ArgumentNull",
						"ui_mapping_resources");
				throw new IllegalArgumentException(error);
			}

			m_selectRegion = value;
		}

		public static Cursor getSelectLine() {
			if (null == Cursors.m_selectLine) {
				m_selectLine = setCursorFromFile(imagePath + "selectLine.gif", 0, 0);
			}
			return Cursors.m_selectLine;
		}

		public static void setSelectLine(Cursor value) {
			if (null == value) {
				String error = InternalMappingResource.loadString(
						"cursor", "Global_ArgumentNull",
						"ui_mapping_resources");
				throw new IllegalArgumentException(error);
			}

			m_selectLine = value;
		}

		public static Cursor getCreatePoint() {
			if (null == Cursors.m_point) {
				// The create cursors below use the default (7, 7) hotspot of the one-argument
				// loader.
				m_point = setCursorFromFile(imagePath + "createPoint.gif");
			}
			return Cursors.m_point;
		}

		public static void setCreatePoint(Cursor value) {
			if (null == value) {
				String error = InternalMappingResource.loadString(
						"cursor", "Global_ArgumentNull",
						"ui_mapping_resources");
				throw new IllegalArgumentException(error);
			}

			m_point = value;
		}

		public static Cursor getCreateLine() {
			if (null == Cursors.m_line) {
				m_line = setCursorFromFile(imagePath + "createline.gif");
			}
			return Cursors.m_line;
		}

		public static void setCreateLine(Cursor value) {
			if (null == value) {
				String error = InternalMappingResource.loadString(
						"cursor", "Global_ArgumentNull",
						"ui_mapping_resources");
				throw new IllegalArgumentException(error);
			}

			m_line = value;
		}

		public static Cursor getCreatePolyline() {
			if (null == Cursors.m_polyline) {
				m_polyline = setCursorFromFile(imagePath + "createPolyLine.gif");
			}
			return Cursors.m_polyline;
		}

		public static void setCreatePolyline(Cursor value) {
			if (null == value) {
				String error = InternalMappingResource.loadString(
						"cursor", "Global_ArgumentNull",
						"ui_mapping_resources");
				throw new IllegalArgumentException(error);
			}

			m_polyline = value;
		}

		public static Cursor getCreateEllipseArc() {
			if (null == Cursors.m_ellipseArc) {
				m_ellipseArc = setCursorFromFile(imagePath + "createEllipseArc.gif");
			}
			return Cursors.m_ellipseArc;
		}

		public static void setCreateEllipseArc(Cursor value) {
			if (null == value) {
				String error = InternalMappingResource.loadString(
						"cursor", "Global_ArgumentNull",
						"ui_mapping_resources");
				throw new IllegalArgumentException(error);
			}

			m_ellipseArc = value;
		}

		public static Cursor getCreateArc3P() {
			if (null == Cursors.m_arc3P) {
				m_arc3P = setCursorFromFile(imagePath + "createArc3p.gif");
			}
			return Cursors.m_arc3P;
		}

		public static void setCreateArc3P(Cursor value) {
			if (null == value) {
				String error = InternalMappingResource.loadString(
						"cursor", "Global_ArgumentNull",
						"ui_mapping_resources");
				throw new IllegalArgumentException(error);
			}

			m_arc3P = value;
		}

		public static Cursor getCreateCurve() {
			if (null == Cursors.m_curve) {
				m_curve = setCursorFromFile(imagePath + "createCurve.gif");
			}
			return Cursors.m_curve;
		}

		public static void setCreateCurve(Cursor value) {
			if (null == value) {
				String error = InternalMappingResource.loadString(
						"cursor", "Global_ArgumentNull",
						"ui_mapping_resources");
				throw new IllegalArgumentException(error);
			}

			m_curve = value;
		}

		public static Cursor getCreateRectangle() {
			if (null == Cursors.m_rectangle) {
				// Shared by several rectangle-drawn tools through shape code 29 in
				// getDefaultCursor.
				m_rectangle = setCursorFromFile(imagePath + "createRectangle.gif");
			}
			return Cursors.m_rectangle;
		}

		public static void setCreateRectangle(Cursor value) {
			if (null == value) {
				String error = InternalMappingResource.loadString(
						"cursor", "Global_ArgumentNull",
						"ui_mapping_resources");
				throw new IllegalArgumentException(error);
			}

			m_rectangle = value;
		}

		public static Cursor getCreateRoundRectangle() {
			if (null == Cursors.m_roundRectangle) {
				m_roundRectangle = setCursorFromFile(imagePath
						+ "createRoundRectangle.gif");
			}
			return Cursors.m_roundRectangle;
		}

		public static void setCreateRoundRectangle(Cursor value) {
			if (null == value) {
				String error = InternalMappingResource.loadString(
						"cursor", "Global_ArgumentNull",
						"ui_mapping_resources");
				throw new IllegalArgumentException(error);
			}

			m_roundRectangle = value;
		}

		public static Cursor getCreateCircle() {
			if (null == Cursors.m_circle) {
				m_circle = setCursorFromFile(imagePath + "createCircle.gif");
			}
			return Cursors.m_circle;
		}

		public static void setCreateCircle(Cursor value) {
			if (null == value) {
				String error = InternalMappingResource.loadString(
						"cursor", "Global_ArgumentNull",
						"ui_mapping_resources");
				throw new IllegalArgumentException(error);
			}

			m_circle = value;
		}

		public static Cursor getCreateCircle2P() {
			if (null == Cursors.m_circle2P) {
				m_circle2P = setCursorFromFile(imagePath + "createCircle2p.gif");
			}
			return Cursors.m_circle2P;
		}

		public static void setCreateCircle2P(Cursor value) {
			if (null == value) {
				String error = InternalMappingResource.loadString(
						"cursor", "Global_ArgumentNull",
						"ui_mapping_resources");
				throw new IllegalArgumentException(error);
			}

			m_circle2P = value;
		}

		public static Cursor getCreateCircle3P() {
			if (null == Cursors.m_circle3P) {
				m_circle3P = setCursorFromFile(imagePath + "createCircle3p.gif");
			}
			return Cursors.m_circle3P;
		}

		public static void setCreateCircle3P(Cursor value) {
			if (null == value) {
				String error = InternalMappingResource.loadString(
						"cursor", "Global_ArgumentNull",
						"ui_mapping_resources");
				throw new IllegalArgumentException(error);
			}

			m_circle3P = value;
		}

		public static Cursor getCreateEllipse() {
			if (null == Cursors.m_ellipse) {
				m_ellipse = setCursorFromFile(imagePath + "createEllipse.gif");
			}
			return Cursors.m_ellipse;
		}

		public static void setCreateEllipse(Cursor value) {
			if (null == value) {
				String error = InternalMappingResource.loadString(
						"cursor", "Global_ArgumentNull",
						"ui_mapping_resources");
				throw new IllegalArgumentException(error);
			}

			m_ellipse = value;
		}

		public static Cursor getCreateObliqueEllipse() {
			if (null == Cursors.m_obliqueEllipse) {
				m_obliqueEllipse = setCursorFromFile(imagePath
						+ "createObliqueEllipse.gif");
			}
			return Cursors.m_obliqueEllipse;
		}
		/**
		 * 设置创建斜椭圆时的鼠标形状。
		 * @param cursor
		 */
		public static void setCreateObliqueEllipse(Cursor cursor){      		
			if(cursor==null)
			{
				//创建的鼠标形状不能为空
				String s = InternalMappingResource.loadString(
						"cursor",
						"Global_ArgumentNull",
						"ui_mapping_resources");
				throw new IllegalArgumentException(s);
			}
			m_obliqueEllipse=cursor;
		}

		/**
		 * 获取创建多边形时的鼠标形状。
		 * @return
		 */
		public static Cursor getCreatePolygon() {
			if(m_polygon==null)
			{
				// Loaded through the one-argument loader, so the hotspot is (7, 7).
				m_polygon = MapControl.setCursorFromFile(imagePath + "createPolygon.gif");

			}
			
			return m_polygon;
		}
		
		/**
		 * 设置创建多边形时的鼠标形状。
		 * @param cursor
		 */
		public static void setCreatePolygon(Cursor cursor){
			if(cursor==null)
			{
				//创建的鼠标形状不能为空
				String s = InternalMappingResource.loadString(
						"cursor",
						"Global_ArgumentNull",
						"ui_mapping_resources");
				throw new IllegalArgumentException(s);
			}
			m_polygon=cursor;
		}
		
		/**
		 * 获取创建字符串时的鼠标形状。
		 * @return
		 */
		public static Cursor getCreateText() {
			if(m_text==null)
			{
				m_text = MapControl.setCursorFromFile(imagePath + "createText.gif");
			}
			
			return m_text;
		}
		
		/**
		 * 设置创建字符串时的鼠标形状。
		 * @param cursor
		 */
		public static void setCreateText(Cursor cursor){
			if(cursor==null)
			{
				//创建的鼠标形状不能为空
				String s = InternalMappingResource.loadString(
						"cursor",
						"Global_ArgumentNull",
						"ui_mapping_resources");
				throw new IllegalArgumentException(s);
			}
			m_text=cursor;
		}
		
		/**
		 * 获取创建沿直线字符串时的鼠标形状。
		 * @return
		 */
		public static Cursor getCreateAlongLineText() {
			if(m_alongLineText==null)
			{

				m_alongLineText = MapControl.setCursorFromFile(imagePath + "createAlongLineText.gif");

			}
			
			return m_alongLineText;
		}
		
		/**
		 * 设置创建沿直线字符串时的鼠标形状。
		 * @param cursor
		 */
		public static void setCreateAlongLineText(Cursor cursor){
			if(cursor==null)
			{
				//创建的鼠标形状不能为空
				String s = InternalMappingResource.loadString(
						"cursor",
						"Global_ArgumentNull",
						"ui_mapping_resources");
				throw new IllegalArgumentException(s);
			}
			m_alongLineText=cursor;
		}		

		
		/**
		 * 获取创建多平行线时的鼠标形状。
		 * @return
		 */
		public static Cursor getCreateParallel() {
			if(m_parallel==null)
			{
		
				m_parallel = MapControl.setCursorFromFile(imagePath + "createparallel.gif");
				
			}
			
			return m_parallel;
		}
		
		/**
		 * 设置创建多平行线时的鼠标形状。
		 * @param cursor
		 */
		public static void setCreateParallel(Cursor cursor){
			if(cursor==null)
			{
				//创建的鼠标形状不能为空
				String s = InternalMappingResource.loadString(
						"cursor",
						"Global_ArgumentNull",
						"ui_mapping_resources");
				throw new IllegalArgumentException(s);
			}
			m_parallel=cursor;
		}	
		
		/**
		 * 获取创建饼图时的鼠标形状。
		 * @return
		 */
		public static Cursor getCreatePie() {
			if(m_pie==null)
			{

				m_pie = MapControl.setCursorFromFile(imagePath + "createPie.gif");
			}
			
			return m_pie;
		}
		
		
		/**
		 * 设置创建饼图时的鼠标形状。
		 * @param cursor
		 */
		public static void setCreatePie(Cursor cursor){
			if(cursor==null)
			{
				//创建的鼠标形状不能为空
				String s = InternalMappingResource.loadString(
						"cursor",
						"Global_ArgumentNull",
						"ui_mapping_resources");
				throw new IllegalArgumentException(s);
			}
			m_pie=cursor;
		}			

		/**
		 * 获取创建平行四边形时的鼠标形状。
		 * @return
		 */
		public static Cursor getCreateParallelogram() {
			if(m_parallelogram==null)
			{

				m_parallelogram = MapControl.setCursorFromFile(imagePath + "createParallelogram.gif");
			}
			
			return m_parallelogram;
		}
		
		/**
		 * 设置创建平行四边形时的鼠标形状。
		 * @param cursor
		 */
		public static void setCreateParallelogram(Cursor cursor){
			if(cursor==null)
			{
				//创建的鼠标形状不能为空
				String s = InternalMappingResource.loadString(
						"cursor",
						"Global_ArgumentNull",
						"ui_mapping_resources");
				throw new IllegalArgumentException(s);
			}
			m_parallelogram=cursor;
		}		

		
		/**
		 * 获取多选要素时的鼠标形状。
		 * @return
		 */
		public static Cursor getCross() {
			if(m_cross==null)
			{

				m_cross = MapControl.setCursorFromFile(imagePath + "cross.gif");
			}
			
			return m_cross;
		}
		
		/**
		 * 设置多选要素时的鼠标形状。
		 * @param cursor
		 */
		public static void setCross(Cursor cursor){
			if(cursor==null)
			{
				//创建的鼠标形状不能为空
				String s = InternalMappingResource.loadString(
						"cursor",
						"Global_ArgumentNull",
						"ui_mapping_resources");
				throw new IllegalArgumentException(s);
			}
			m_cross=cursor;
		}		

		
		/**
		 * 获取旋转选择集时的鼠标形状。
		 * @return
		 */
		public static Cursor getRotation() {
			if(m_rotation==null)
			{
				m_rotation = MapControl.setCursorFromFile(imagePath + "rotation.gif");
			}
			
			return m_rotation;
		}
		
		/**
		 * 设置旋转选择集时的鼠标形状。
		 * @param cursor
		 */
		public static void setRotation(Cursor cursor){
			if(cursor==null)
			{
				//创建的鼠标形状不能为空
				String s = InternalMappingResource.loadString(
						"cursor",
						"Global_ArgumentNull",
						"ui_mapping_resources");
				throw new IllegalArgumentException(s);
			}
			m_rotation=cursor;
		}	
		
        
		
	    /**
	     * 获取编辑线时的鼠标形状。
         * @return
         */
        public static Cursor getBeam() {
            if(m_beam==null)
            {
            	m_beam = MapControl.setCursorFromFile(imagePath + "beam.gif");
            }
            
            return m_beam;
        }
        
        /**
         * 设置编辑线时的鼠标形状。
         * @param cursor
         */
        public static void setBeam(Cursor cursor){
        	if(cursor==null)
			{
				//创建的鼠标形状不能为空
				String s = InternalMappingResource.loadString(
						"cursor",
						"Global_ArgumentNull",
						"ui_mapping_resources");
				throw new IllegalArgumentException(s);
			}
            m_beam=cursor;
        }	
        
        
        
		/**
		 * 获取移动对象时的鼠标形状。
		 * @return
		 */
		public static Cursor getMove() {
			if(m_move==null)
			{

				// The move cursor uses a top-left hotspot, unlike most create cursors.
				m_move = MapControl.setCursorFromFile(imagePath + "move.gif",0,0);
			}
			
			return m_move;
		}
		
		/**
		 * 设置移动对象时的鼠标形状。
		 * @param cursor
		 */
		public static void setMove(Cursor cursor){
			if(cursor==null)
			{
				//创建的鼠标形状不能为空
				String s = InternalMappingResource.loadString(
						"cursor",
						"Global_ArgumentNull",
						"ui_mapping_resources");
				throw new IllegalArgumentException(s);
			}
			m_move=cursor;
		}	
		
		/**
		 * 获取竖直方向增亮符号形状。
		 * @return
		 */
		public static Cursor getNorthSouth() {
			if(m_northSouth==null)
			{
				m_northSouth = MapControl.setCursorFromFile(imagePath + "northSouth.gif");
			}
			
			return m_northSouth;
		}
		
		/**
		 * 设置竖直方向增亮符号形状。
		 * @param cursor
		 */
		public static void setNorthSouth(Cursor cursor){
			if(cursor==null)
			{
				//创建的鼠标形状不能为空
				String s = InternalMappingResource.loadString(
						"cursor",
						"Global_ArgumentNull",
						"ui_mapping_resources");
				throw new IllegalArgumentException(s);
			}
			m_northSouth=cursor;
		}	
		
		/**
		 * 获取水平方向增亮符号形状。
		 * @return
		 */
		public static Cursor getWestEast() {
			if(m_westEast==null)
			{
				m_westEast = MapControl.setCursorFromFile(imagePath + "weateast.gif");
			}
			
			return m_westEast;
		}
		
		/**
		 * 设置水平方向增亮符号形状。
		 * @param cursor
		 */
		public static void setWestEast(Cursor cursor){ 
			if(cursor==null)
			{
				//创建的鼠标形状不能为空
				String s = InternalMappingResource.loadString(
						"cursor",
						"Global_ArgumentNull",
						"ui_mapping_resources");
				throw new IllegalArgumentException(s);
			}
			m_westEast=cursor;
		}		

		/**
		 * 获取西南--东北方向增亮符号形状。
		 * @return
		 */
		public static Cursor getNortheastSouthwest() {
			if(m_northeastSouthwest==null)
			{
				m_northeastSouthwest = MapControl.setCursorFromFile(imagePath + "northeastSouthwest.gif");
			}
			
			return m_northeastSouthwest;
		}
		
		/**
		 * 设置西南--东北方向增亮符号形状。
		 * @param cursor
		 */
		public static void setNortheastSouthwest(Cursor cursor){
			if(cursor==null)
			{
				//创建的鼠标形状不能为空
				String s = InternalMappingResource.loadString(
						"cursor",
						"Global_ArgumentNull",
						"ui_mapping_resources");
				throw new IllegalArgumentException(s);
			}
			m_northeastSouthwest=cursor;
		}		

		/**
		 * 获取东南--西北方向增亮符号形状。
		 * @return
		 */
		public static Cursor getNorthwestSoutheast() {
			if(m_northwestSoutheast==null)
			{
				m_northwestSoutheast = MapControl.setCursorFromFile(imagePath + "northwestSoutheast.gif");
			}
			 
			return m_northwestSoutheast;
		}
		
		/**
		 * 设置东南--西北方向增亮符号形状。
		 * @param cursor
		 */
		public static void setNorthwestSoutheast(Cursor cursor){  
			if(cursor==null)
			{
				//创建的鼠标形状不能为空
				String s = InternalMappingResource.loadString(
						"cursor",
						"Global_ArgumentNull",
						"ui_mapping_resources");
				throw new IllegalArgumentException(s);
			}
			m_northwestSoutheast=cursor;
		}

		/**
		 * 获取捕捉点时的鼠标形状。
		 * @return
		 */
		public static Cursor getSnapPoint() {
			if(m_snapPoint==null)
			{
				m_snapPoint = MapControl.setCursorFromFile(imagePath + "snapPoint.gif");
			}
			 
			return m_snapPoint;
		}
		
		/**
		 * 设置捕捉点时的鼠标形状。
		 * @param cursor
		 */
		public static void setSnapPoint(Cursor cursor){  
			if(cursor==null)
			{
				//创建的鼠标形状不能为空
				String s = InternalMappingResource.loadString(
						"cursor",
						"Global_ArgumentNull",
						"ui_mapping_resources");
				throw new IllegalArgumentException(s);
			}
			m_snapPoint=cursor;
		}	

		/**
		 * 获取捕捉节点时的鼠标形状。
		 * @return
		 */
		public static Cursor getSnapVertex() {
			if(m_snapVertex==null)
			{
				m_snapVertex = MapControl.setCursorFromFile(imagePath + "snapVertex.gif");
			}
			 
			return m_snapVertex;
		}
		
		/**
		 * 设置捕捉节点时的鼠标形状。
		 * @param cursor
		 */
		public static void setSnapVertex(Cursor cursor){  
			if(cursor==null)
			{
				//创建的鼠标形状不能为空
				String s = InternalMappingResource.loadString(
						"cursor",
						"Global_ArgumentNull",
						"ui_mapping_resources");
				throw new IllegalArgumentException(s);
			}
			m_snapVertex=cursor;
		}

		/**
		 * 获取捕捉中心时的鼠标形状。
		 * @return
		 */
		public static Cursor getSnapMidpoint() {
			if(m_snapMidpoint==null)
			{
				m_snapMidpoint = MapControl.setCursorFromFile(imagePath + "snapMidpoint.gif");
			}

			return m_snapMidpoint;
		}
		
		/**
		 * 设置捕捉中心时的鼠标形状。
		 * @param cursor
		 */
		public static void setSnapMidpoint(Cursor cursor){
			if(cursor==null)
			{
				//创建的鼠标形状不能为空
				String s = InternalMappingResource.loadString(
						"cursor",
						"Global_ArgumentNull",
						"ui_mapping_resources");
				throw new IllegalArgumentException(s);
			}
			m_snapMidpoint=cursor;
		}

		/**
		 * 获取捕捉边时的鼠标形状。
		 * @return
		 */
		public static Cursor getSnapLine() {
			if(m_snapLine==null)
			{
				m_snapLine = MapControl.setCursorFromFile(imagePath + "snapLine.gif");
			}
			 
			return m_snapLine;
		}
		
		/**
		 * 设置捕捉边时的鼠标形状。
		 * @param cursor
		 */
		public static void setSnapLine(Cursor cursor){
			if(cursor==null)
			{
				//创建的鼠标形状不能为空
				String s = InternalMappingResource.loadString(
						"cursor",
						"Global_ArgumentNull",
						"ui_mapping_resources");
				throw new IllegalArgumentException(s);
			}
			m_snapLine=cursor;
		}


		/**
		 * 获取捕捉垂直时的鼠标形状。
		 * @return
		 */
		public static Cursor getSnapVertical() {
			if(m_snapVertical==null)
			{
				m_snapVertical = MapControl.setCursorFromFile(imagePath + "snapVertical.gif");
			}
			 
			return m_snapVertical;
		}
		
		/**
		 * 设置捕捉垂直时的鼠标形状。
		 * @param cursor
		 */
		public static void setSnapVertical(Cursor cursor){ 
			if(cursor==null)
			{
				//创建的鼠标形状不能为空
				String s = InternalMappingResource.loadString(
						"cursor",
						"Global_ArgumentNull",
						"ui_mapping_resources");
				throw new IllegalArgumentException(s);
			}
			m_snapVertical=cursor;
		}

		/**
		 * 获取捕捉平行时的鼠标形状。
		 * @return
		 */
		public static Cursor getSnapParallel() {
			if(m_snapParallel==null)
			{
				m_snapParallel = MapControl.setCursorFromFile(imagePath + "snapParallel.gif");
			}
			 
			return m_snapParallel;
		}
		
		/**
		 * 设置捕捉平行时的鼠标形状。
		 * @param cursor
		 */
		public static void setSnapParallel(Cursor cursor){
			if(cursor==null)
			{
				//创建的鼠标形状不能为空
				String s = InternalMappingResource.loadString(
						"cursor",
						"Global_ArgumentNull",
						"ui_mapping_resources");
				throw new IllegalArgumentException(s);
			}
			m_snapParallel=cursor;
		}
		
		/**
		 * 获取位移或旋转选择集对象时的鼠标形状。
		 * @return
		 */
		public static Cursor getMoveRotationBase() {
			if(m_moveRotationBase==null)
			{
				m_moveRotationBase = MapControl.setCursorFromFile(imagePath + "moveRotationBase.gif");
				
			}
			
			return m_moveRotationBase;
		}
		
		/**
		 * 设置位移或旋转选择集对象时的鼠标形状。
		 * @param cursor
		 */
		public static void setMoveRotationBase(Cursor cursor){
			if(cursor==null)
			{
				//创建的鼠标形状不能为空
				String s = InternalMappingResource.loadString(
						"cursor",
						"Global_ArgumentNull",
						"ui_mapping_resources");
				throw new IllegalArgumentException(s);
			}
			m_moveRotationBase=cursor;
		}	

		
		/**
		 * 获取拉框选择对象时的鼠标形状。
		 * @return
		 */
		public static  Cursor getSelectRectangle(){
			if(m_rectangleSelect==null)
			{
				// Rectangle selection loads with a top-left hotspot.
				m_rectangleSelect = MapControl.setCursorFromFile(imagePath + "selectRect.gif",0,0);
				
			}
			return m_rectangleSelect;
		}
		
		/**
		 * 设置拉框选择对象时的鼠标形状。
		 * @param cursor
		 */
		public static void setSelectRectangle(Cursor cursor){
			if(cursor==null)
			{
				//创建的鼠标形状不能为空
				String s = InternalMappingResource.loadString(
						"cursor",
						"Global_ArgumentNull",
						"ui_mapping_resources");
				throw new IllegalArgumentException(s);
			}
			m_rectangleSelect=cursor;;
		}
		
		/**
		 * 获取添加指北针时的鼠标形状。
		 * @return
		 */
		public static Cursor getCreateNorthArrow(){
			if(m_createNorthArrow==null)
			{
				m_createNorthArrow = MapControl.setCursorFromFile(imagePath + "createNorthArrow.gif");
				
			}
			return m_createNorthArrow;
		}
		
		/**
		 * 设置添加指北针时的鼠标形状。
		 * @param cursor
		 */
		public  void setCreateNorthArrow(Cursor cursor){
			if(cursor==null)
			{
				//创建的鼠标形状不能为空
				String s = InternalMappingResource.loadString(
						"cursor",
						"Global_ArgumentNull",
						"ui_mapping_resources");
				throw new IllegalArgumentException(s);
			}
			m_createNorthArrow=cursor;;
		}	
		
		/**
		 * 获取添加比例尺时的鼠标形状。
		 * @return
		 */
		public static Cursor getCreateMapScale(){
			if(m_createMapScale==null)
			{
				m_createMapScale = MapControl.setCursorFromFile(imagePath + "createMapScale.gif");
				
			}
			return m_createMapScale;
		}
		
		
		/**
		 * 获取添加图例时的鼠标形状。
		 * @return
		 */
		public static Cursor getCreateGeoLegend(){
			if(m_createGeoLegend==null)
			{
				// The legend cursor loads the rectangle image but caches it in its own field, so
				// replacing the rectangle cursor does not change it.
				m_createGeoLegend = MapControl.setCursorFromFile(imagePath + "createRectangle.gif");
				
			}
			return m_createGeoLegend;
		}
		
		
		/**
		 * 设置添加图例时的鼠标形状。
		 * @param cursor
		 */
		public void setCreateGeoLegend(Cursor cursor){
			if(cursor==null)
			{
				//创建的鼠标形状不能为空
				String s = InternalMappingResource.loadString(
						"cursor",
						"Global_ArgumentNull",
						"ui_mapping_resources");
				throw new IllegalArgumentException(s);
			}
			m_createGeoLegend=cursor;;
		}		
		
		
		/**
		 * 设置添加比例尺时的鼠标形状。
		 * @param cursor
		 */
		public void setCreateMapScale(Cursor cursor){
			if(cursor==null)
			{
				//创建的鼠标形状不能为空
				String s = InternalMappingResource.loadString(
						"cursor",
						"Global_ArgumentNull",
						"ui_mapping_resources");
				throw new IllegalArgumentException(s);
			}
			m_createMapScale=cursor;;
		}	
		
		
		/**
		 * 获取添加Bspline时的鼠标形状
		 * @return
		 */
		public static Cursor getCreateBSpline(){
			if(m_createBSpline==null)
			{
				m_createBSpline = MapControl.setCursorFromFile(imagePath + "createBSpline.gif");
				
			}
			return m_createBSpline;
		}
		
		/**
		 * 设置添加Bspline时候的鼠标形状。
		 * @param cursor
		 */
		public void setCreateBSpline(Cursor cursor){
			if(cursor==null)
			{
				//创建的鼠标形状不能为空
				String s = InternalMappingResource.loadString(
						"cursor",
						"Global_ArgumentNull",
						"ui_mapping_resources");
				throw new IllegalArgumentException(s);
			}
			m_createBSpline=cursor;;
		}	
		
		
		/**
		 * 获取添加徒手画线时的鼠标形状
		 * @return
		 */
		public static Cursor getCreateFreePolyline(){
			if(m_createFreePolyline==null)
			{
				m_createFreePolyline =MapControl.setCursorFromFile(imagePath + "createFreePolyline.gif");
			}
			return m_createFreePolyline;
		}
		
		/**
		 * 设置添加徒手画线时候的鼠标形状。
		 * @param cursor
		 */
		public void setCreateFreePolyline(Cursor cursor){
			if(cursor==null)
			{
				//创建的鼠标形状不能为空
				String s = InternalMappingResource.loadString(
						"cursor",
						"Global_ArgumentNull",
						"ui_mapping_resources");
				throw new IllegalArgumentException(s);
			}
			m_createFreePolyline=cursor;;
		}	
		
		/**
		 * 获取添加正多边形时的鼠标形状
		 * @return
		 */
		public static Cursor getCreateCardinal(){
			if(m_createCardinal==null)
			{
				m_createCardinal = MapControl.setCursorFromFile(imagePath + "createCardinal.gif");
				
			}
			return m_createCardinal;
		}
		
		/**
		 * 设置添加正多边形时候的鼠标形状。
		 * @param cursor
		 */
		public void setCreateCardinal(Cursor cursor){
			if(cursor==null)
			{
				//创建的鼠标形状不能为空
				String s = InternalMappingResource.loadString(
						"cursor",
						"Global_ArgumentNull",
						"ui_mapping_resources");
				throw new IllegalArgumentException(s);
			}
			m_createCardinal=cursor;;
		}	
		
		/**
		 * 获取创建地图半径时的鼠标形状。
		 * @return
		 */
		public static Cursor getCreateMap(){
			if(m_createMap==null)
			{
				// Chosen by getDefaultCursor for shape code 29 when the track mode is EDITGEOMAP
				// and no legend, scale or north arrow action is active.
				m_createMap = MapControl.setCursorFromFile(imagePath + "createMap.gif");
				
			}
			return m_createMap;
		}
		
		
		
		
		
		/**
		 * 获取卷帘左移的鼠标样式
		 * @return
		 */
		 
		public static Cursor getSwipeLeft(){
			if(m_swipeLeft==null)
			{
				// The swipe cursors are chosen by getDefaultCursor from their own shape codes and
				// use the default hotspot.
				m_swipeLeft = MapControl.setCursorFromFile(imagePath + "swipeLeft.gif");
				
			}
			return m_swipeLeft;
		}
		
		/**
		 * 设置卷帘左移的鼠标样式
		 * @param cursor
		 */
		public void setSwipeLeft(Cursor cursor){
			if(cursor==null)
			{
				//创建的鼠标形状不能为空
				String s = InternalMappingResource.loadString(
						"cursor",
						"Global_ArgumentNull",
						"ui_mapping_resources");
				throw new IllegalArgumentException(s);
			}
			m_swipeLeft=cursor;;
		}

		/**
		 * 获取卷帘上移的鼠标样式
		 * @return
		 */
		 
		public static Cursor getSwipeTop(){
			if(m_swipeTop==null)
			{
				m_swipeTop = MapControl.setCursorFromFile(imagePath + "swipeTop.gif");
				
			}
			return m_swipeTop;
		}
		
		/**
		 * 设置卷帘上移的鼠标样式
		 * @param cursor
		 */
		public void setSwipeTop(Cursor cursor){
			if(cursor==null)
			{
				//创建的鼠标形状不能为空
				String s = InternalMappingResource.loadString(
						"cursor",
						"Global_ArgumentNull",
						"ui_mapping_resources");
				throw new IllegalArgumentException(s);
			}
			m_swipeTop=cursor;;
		}
		
		
		/**
		 * 获取卷帘右移的鼠标样式
		 * @return
		 */
		 
		public static Cursor getSwipeRight(){
			if(m_swipeRight==null)
			{
				m_swipeRight = MapControl.setCursorFromFile(imagePath + "swipeRight.gif");
				
			}
			return m_swipeRight;
		}
		
		/**
		 * 设置卷帘右移的鼠标样式
		 * @param cursor
		 */
		public void setSwipeRight(Cursor cursor){
			if(cursor==null)
			{
				//创建的鼠标形状不能为空
				String s = InternalMappingResource.loadString(
						"cursor",
						"Global_ArgumentNull",
						"ui_mapping_resources");
				throw new IllegalArgumentException(s);
			}
			m_swipeRight=cursor;;
		}
		
		/**
		 * 获取卷帘下移的鼠标样式
		 * @return
		 */
		 
		public static Cursor getSwipeBottom(){
			if(m_swipeBottom==null)
			{
				m_swipeBottom = MapControl.setCursorFromFile(imagePath + "swipeBottom.gif");
				
			}
			return m_swipeBottom;
		}
		
		/**
		 * 设置卷帘下移的鼠标样式
		 * @param cursor
		 */
		public void setSwipeBottom(Cursor cursor){
			if(cursor==null)
			{
				//创建的鼠标形状不能为空
				String s = InternalMappingResource.loadString(
						"cursor",
						"Global_ArgumentNull",
						"ui_mapping_resources");
				throw new IllegalArgumentException(s);
			}
			m_swipeBottom=cursor;;
		}

		
		/**
		 * 获取卷帘水平移动的鼠标样式
		 * @return
		 */
		 
		public static Cursor getSwipeHorizontal(){
			if(m_swipeHorizontal==null)
			{
				m_swipeHorizontal = MapControl.setCursorFromFile(imagePath + "swipeHorizontal.gif");
				
			}
			return m_swipeHorizontal;
		}
		
		/**
		 * 设置卷帘水平移动的鼠标样式
		 * @param cursor
		 */
		public void setSwipeHorizontal(Cursor cursor){
			if(cursor==null)
			{
				//创建的鼠标形状不能为空
				String s = InternalMappingResource.loadString(
						"cursor",
						"Global_ArgumentNull",
						"ui_mapping_resources");
				throw new IllegalArgumentException(s);
			}
			m_swipeHorizontal=cursor;;
		}

		/**
		 * 获取卷帘垂直移动的鼠标样式
		 * @return
		 */
		 
		public static Cursor getSwipeVertical(){
			if(m_swipeVertical==null)
			{
				m_swipeVertical = MapControl.setCursorFromFile(imagePath + "swipeVertical.gif");
				
			}
			return m_swipeVertical;
		}
		
		/**
		 * 设置卷帘垂直移动的鼠标样式
		 * @param cursor
		 */
		public void setSwipeVertical(Cursor cursor){
			if(cursor==null)
			{
				//创建的鼠标形状不能为空
				String s = InternalMappingResource.loadString(
						"cursor",
						"Global_ArgumentNull",
						"ui_mapping_resources");
				throw new IllegalArgumentException(s);
			}
			m_swipeVertical=cursor;;
		}
	}
}
