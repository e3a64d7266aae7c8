/*
 * Wraps one map behind a long handle and forwards almost every property read or write to
 * MapNative, after first checking that the handle is not zero. A Workspace must be bound, through
 * the constructor or setWorkspace, before open, getLayers, toXML or most outputs will work. open
 * rebuilds the cached Layers and BookMarks wrappers, and close, dispose and clearHandle tear the
 * cached child wrappers down again. Those lazily built wrapper fields stay in place until then,
 * and the ReentrantLock m_lock guards view, layer and workspace changes; the lock is shared with
 * Layers and with a MapControl that owns the map. Static callbacks that receive the map turn
 * drawing, progress and tracking-layer notices into events for the listener Vectors, and write any
 * cancel decision back through the pointer they were given.
 */
package com.torrerio.mapping;

import com.torrerio.data.CoordSysTransMethod;
import com.torrerio.data.CoordSysTransParameter;
import com.torrerio.data.CoordSysTransRunnable;
import com.torrerio.data.DatasetImage;
import com.torrerio.data.DatasetType;
import com.torrerio.data.Datasource;
import com.torrerio.data.EncodeType;
import com.torrerio.data.GeoRegion;
import com.torrerio.data.GeoStyle;
import com.torrerio.data.Geometry;
import com.torrerio.data.Maps;
import com.torrerio.data.Point2D;
import com.torrerio.data.PrjCoordSys;
import com.torrerio.data.Recordset;
import com.torrerio.data.Rectangle2D;
import com.torrerio.data.Resources;
import com.torrerio.data.SteppedEvent;
import com.torrerio.data.SteppedListener;
import com.torrerio.data.TextStyle;
import com.torrerio.data.TimeSpan;
import com.torrerio.data.Unit;
import com.torrerio.data.Workspace;
import com.torrerio.data.WorkspaceConnectionInfo;
import com.torrerio.data.WorkspaceVersion;
import com.torrerio.ui.InternalBufferImage;
import com.torrerio.ui.MapControl;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Vector;
import java.util.concurrent.locks.ReentrantLock;

import javax.imageio.ImageIO;

/**
 *
 * 地图类是用来管理和控制一组图层的视觉显示特征的类。Map 对象下是图层集合 Layers ，
 * 每个 Layers 中包含有若干个图层 Layer 。由 Map 对象对图层的显示进行控制和管理。
 * <p>
 * Map 需要绑定工作空间 Workspace 后才能打开地图、访问图层或输出地图，具体来说有以下一些方法和属性：
 *
 * 1、应用 Description 属性，设置 Map 的简要描述信息。
 *
 * 其方法 open 用于打开工作空间中的一个地图。 其方法 close 用于关闭 Map 并释放相关资源。
 *
 * 2、应用 VisibleScalesEnabled，VisibleScales 属性，设置地图可见比例尺。
 *
 * 3、方法 outputMapToPNG，outputMapToPDF 等应用于将绘制结果保存到指定的图片文件和文档中，具体形式由一系列的 output
 * 方法指定。
 *
 * 4、其方法 setScale 可以用于设定地图当前显示比例尺，setMinScale 、setMaxScale 用于设置地图可显示的最小、最大比例尺。
 *
 * 5、设置 Map 的视图范围使用 setViewBounds 方法。
 *
 * <h3>另见</h3> {@link Layers Layers} {@link Layer Layer} {@link Workspace Workspace}
 * {@link MapDrawnListener MapDrawnListener} {@link MapDrawingListener MapDrawingListener}
 * {@link MapDrawContinuingListener MapDrawContinuingListener}
 * {@link SteppedListener SteppedListener}
 *
 */
public class Map extends com.torrerio.data.InternalHandleDisposable {
	/**
	 * Output size used by the file and bitmap outputs, which pass its width and height to
	 * MapNative. It starts at 256 by 256, and reset pushes that size to the handle in the public
	 * constructors. When a MapControl is bound, getImageSize reports the control's size instead of
	 * this field.
	 */
	private Dimension m_imageSize = new Dimension(256, 256);
	/**
	 * The bound workspace. A null value means unbound, and isWorkspaceAttatched then returns
	 * false. If its handle has dropped to 0 while it is still referenced here, close, dispose and
	 * setWorkspace throw rather than touch the map.
	 */
	private Workspace m_workspace = null;
	/**
	 * Cached Layers wrapper. getLayers creates it under m_lock. The private fromXML repoints it at
	 * the new layers handle, and clearLayers or clearLocalVariable clear its handle and set it
	 * back to null.
	 */
	private Layers m_layers = null;
	private TrackingLayer m_trackingLayer = null;
	private DynamicLayers m_DynamicLayers = null;
	private BookMarks m_bookMarks = null;
	private ScreenLayer m_screenLayer = null;
	/**
	 * Cached non-disposable wrapper around the map's own clip region. setClipRegion copies the
	 * caller's region into this wrapper through XML, so the wrapper never takes over the caller's
	 * object.
	 */
	private GeoRegion m_clipRegion = null;
	/**
	 * Cached wrapper for the map's background style. It is built once by getBackgroundStyle and
	 * dropped in clearLocalVariable.
	 */
	private GeoStyle m_backGroundStyle = null;
	private PrjCoordSys m_prjCoordSys = null;
	/**
	 * Set only by the constructor used for MapControl-owned maps. When it is non-null,
	 * getImageSize and setImageSize follow the control's size, and the refresh methods invalidate
	 * the control.
	 */
	private MapControl m_mapControl = null;
	private GridSetting m_gridSetting = null;
	private Resources m_resources = null;

	/**
	 * Listener lists are created on the first add. Each new listener is inserted at index 0, and
	 * the fire methods walk from the last index down to 0, so listeners run in the order they were
	 * added.
	 */
	transient Vector m_mapDrawingListeners;
	transient Vector m_mapDrawnListeners;
	transient Vector m_mapDrawContinuingListeners;

	transient Vector m_mapSteppedListeners;

	transient Vector m_trackingLayerDrawingListeners;
	transient Vector m_trackingLayerDrawnListeners;
	
	transient Vector m_mapOpenedListeners;
	transient Vector m_mapClosedListeners;

	/**
	 * Registration handle returned by jni_RegisteAllEvents in the public constructors, and
	 * released once by clearSelfEventHandle. The private constructors do not store a registration
	 * handle, so it stays 0 for maps made through createInstance.
	 */
	private long m_selfEventHandle = 0;
	/**
	 * Decides how refreshTrackingLayer behaves: a tracking-layer-only redraw while true, or a full
	 * refresh that sets it back to true while false. viewEntire clears it when a control is bound.
	 */
	private boolean m_bCanRefreshTrackingLayer = true;

	// steppedCallBack 上报的调用方法名
	private static String m_senderMethodName;

	/**
	 * Cached chart settings wrapper, built by getChartSetting. clearChartSettingHandle clears its
	 * handle when the map's handle is cleared.
	 */
	private ChartSetting m_chartSetting = null;
	
	private MapOverlapDisplayedOptions m_overlapDisplayedOptions = null;
	/**
	 * Cached non-owning wrapper around the map's transformation parameter handle. It is created on
	 * the first getDynamicPrjTransParameter call.
	 */
	private CoordSysTransParameter m_transParameter = null;
	/**
	 * Java-side copy of the runnable last handed to jni_setTransRunnable.
	 * setDynamicPrjTransRunnable compares against it to skip repeated sets, and the getter returns
	 * it.
	 */
	private CoordSysTransRunnable m_transRunnable = null;
	/**
	 * Each map starts with its own lock. The MapControl constructor replaces it with the control's
	 * lock, so the map and the control serialize on one lock; getLayers and fromXML also pass it
	 * on to Layers.
	 */
	ReentrantLock	m_lock = new ReentrantLock();

	static {
		// Runs once when the class is loaded, before any Map can be constructed or any output asks
		// about chart licensing.
		InternalToolkitMapping.CheckChartLicenseState();
	}

	/**
	 * Command-line renderer. Arguments are positional: workspace file, map name, width, height and
	 * output file. With only the workspace file given, it opens the first map in the workspace and
	 * writes it as a 512 by 512 PNG to test.png. Because test.png already ends with .png,
	 * outputMapToPNG leaves that name as it is.
	 */
	public static void main(String args[]){
		if(args.length == 0){
			System.out.println("args: workspacefile(required) mapname(default:first) width(default:512) height(default:512) outputfile(default:test.png)");
			return;
		}

		String workspaceFile = args[0];
		String mapname = "";
		int width = 512;
		int height = 512;
		String outputfile = "test.png";

		if(args.length > 1)
			mapname = args[1];
		if(args.length > 2)
			width = Integer.valueOf(args[2]);
		if(args.length > 3)
			height = Integer.valueOf(args[3]);
		if(args.length > 4)
			outputfile = args[4];

		WorkspaceConnectionInfo info = new WorkspaceConnectionInfo(workspaceFile);
		Workspace ws = new Workspace();
		// The workspace never opened, so it is only disposed here; there is nothing to close.
		if(ws.open(info) == false){
			System.out.print("open workspace faild!");
			ws.dispose();
			return;
		}

		if(ws.getMaps().getCount() == 0){
			System.out.print("no map in this workspace!");
			ws.close();
			ws.dispose();
			return;
		}

		// An empty name falls back to the first entry of the workspace's map list, which the count
		// check above has shown to exist.
		if(mapname.isEmpty())
			mapname = ws.getMaps().get(0);

		Map map = new Map(ws);
		// The size is set before open. open reads the current size and pushes it back after
		// jni_Open, so this 512 by 512 default survives the opening.
		map.setImageSize(new Dimension(width,height));
		if(map.open(mapname) == false){
			System.out.print("open map faild!");
			map.dispose();
			ws.close();
			ws.dispose();
			return;
		}

		// Renders with a transparent background. A failure is only printed, and control still
		// reaches the cleanup below.
		if(map.outputMapToPNG(outputfile, true) == false){
			System.out.print("map output png faild!");
		}

		// The map is disposed before the workspace, because Map.dispose throws
		// Map_DontDisposeWkspBeforeMap once the workspace handle is 0.
		map.dispose();
		ws.close();
		ws.dispose();
	}

	/**
	 * @category 构造函数
	 * 创建一个新的空地图对象，未指定图层集合、地图命名和背景色等绘制参数。
	 * 注意：此时需设置 Map 所在的 workspace 即 map.setworkspace(workspace)。
	 */
	public Map() {
		// Creates a new handle that this object owns, so dispose may delete it. Events are
		// registered with this instance as the receiver, so the static callbacks get this map.
		// reset pushes the default 256 by 256 size, and the modified flag is cleared after the
		// default name is set so that naming does not count as an edit.
		long handle = MapNative.jni_New();
		setHandle(handle, true);
		// The returned registration handle is kept so that clearSelfEventHandle can release it
		// when the map's handle is cleared.
		m_selfEventHandle = MapNative.jni_RegisteAllEvents(handle, this);
		reset();
		MapNative.jni_SetName(getHandle(), "UntitledMap");
		MapNative.jni_SetModified(getHandle(), false);
	}

	/**
	 * @category 构造函数
	 * 根据指定的 Workspace 对象创建一个新的空 Map 对象。
	 * @param workspace Workspace 类对象。
	 */
	public Map(Workspace workspace) {
		// A null workspace and a disposed workspace, whose handle is 0, are both rejected before
		// any handle is allocated, so a failed construction leaves nothing to dispose.
		if (workspace == null) {
			String strMessage = InternalResource.loadString("workspace",
					"Global_ArgumentNull",
					"mapping_resources");
			throw new IllegalArgumentException(strMessage);
		}
		if (com.torrerio.data.InternalHandle.getHandle(workspace) == 0) {
			String strMessage = InternalResource.loadString("workspace",
					"Global_ArgumentObjectHasBeenDisposed",
					"mapping_resources");
			throw new IllegalArgumentException(strMessage);
		}

		long handle = MapNative.jni_New();
		setHandle(handle, true);
		m_selfEventHandle = MapNative.jni_RegisteAllEvents(handle, this);
		reset();
		// At this point getWorkspace() is still null, so setWorkspace saves no XML. Its close()
		// call returns at once because m_workspace is null, and then it binds the workspace
		// through jni_SetWorkspace.
		setWorkspace(workspace);
		m_workspace = workspace;
		MapNative.jni_SetName(getHandle(), "UntitledMap");
		MapNative.jni_SetModified(getHandle(), false);

		// 创建一个Map，其workspace属性使用参数workspace，如果workspace被释放，它创建的Map就不可用
		com.torrerio.data.InternalHandleDisposable.makeSureNativeObjectLive(workspace);
	}

	/**
	 * Used for maps owned by a MapControl. The handle is not owned (false), the control's lock
	 * replaces the default one, and the registration handle is not stored. reset is not called, so
	 * the handle keeps the size the control gave it.
	 */
	private Map(long handle, MapControl mapControl, ReentrantLock lock) {
		m_lock = lock;
		setHandle(handle, false);
		m_mapControl = mapControl;
		MapNative.jni_RegisteAllEvents(handle, this);
		MapNative.jni_SetName(this.getHandle(), "UntitledMap");
		MapNative.jni_SetModified(this.getHandle(), false);
	}

	/**
	 * Wraps an existing handle without owning it. Events are registered, but the name and the
	 * modified flag are left as the handle already has them.
	 */
	private Map(long handle) {
		super();
		setHandle(handle, false);
		MapNative.jni_RegisteAllEvents(handle, this);
	}

	/**
	 * Wraps an existing handle without owning it and without registering events, so no drawing or
	 * progress callbacks are set up by this constructor; className is not used.
	 */
	private Map(long handle, String className) {
		super();
		setHandle(handle, false);
	}

	public String getName() {
		// As in most instance members of this class, a zero handle, left by dispose or
		// clearHandle, raises IllegalStateException before any MapNative call is made.
		if (this.getHandle() == 0) {
			String strMessage = InternalResource.loadString("getName()",
					"Handle_ObjectHasBeenDisposed",
					"mapping_resources");
			throw new IllegalStateException(strMessage);
		}
		return MapNative.jni_GetName(this.getHandle());
	}

	public void setName(String value) {
		if (this.getHandle() == 0) {
			String strMessage = InternalResource.loadString(
					"setName(String value)",
					"Handle_ObjectHasBeenDisposed",
					"mapping_resources");
			throw new IllegalStateException(strMessage);
		}
		// Names that are blank after trimming are rejected. For example, "  " throws, while " A "
		// is passed on untrimmed.
		if (value == null || value.trim().length() == 0) {
			String strMessage = InternalResource.loadString("value",
					"Global_StringIsNullOrEmpty",
					"mapping_resources");
			throw new IllegalArgumentException(strMessage);
		}
		MapNative.jni_SetName(this.getHandle(), value);
	}
	
	/**
	 * @category 地图数据
	 * 返回一个值，该值描述是否支持剪切地图。
	 *
	 * @return 如果支持剪切地图则为 true；否则为false。
	 */
	public boolean isClipRegionEnabled() {
		if (this.getHandle() == 0) {
			String strMessage = InternalResource.loadString(
					"isClipRegionEnabled()",
					"Handle_ObjectHasBeenDisposed",
					"mapping_resources");
			throw new IllegalStateException(strMessage);
		}
		return MapNative.jni_IsClipRegionEnabled(this.getHandle());
	}

	public void setClipRegionEnabled(boolean value) {
		if (this.getHandle() == 0) {
			String strMessage = InternalResource.loadString(
					"setClipRegionEnabled(boolean value)",
					"Handle_ObjectHasBeenDisposed",
					"mapping_resources");
			throw new IllegalStateException(strMessage);
		}
		// The flag is changed under m_lock, the same lock that open, close and the view changes
		// hold. Rendering code sharing that lock does not see a half-applied change.
		m_lock.lock();
		MapNative.jni_SetClipRegionEnabled(this.getHandle(), value);
		m_lock.unlock();
	}
	
	/**
	 * @category 地图数据
	 * 返回当前地图所设置剪切区域的几何对象，返回值为 GeoRegion。
	 *
	 * @return 返回一个 GeoRegion 对象，表示地图的剪切区域。
	 */
	public GeoRegion getClipRegion() {
		if (this.getHandle() == 0) {
			String strMessage = InternalResource.loadString("getClipRegion()",
					"Handle_ObjectHasBeenDisposed",
					"mapping_resources");
			throw new IllegalStateException(strMessage);
		}
		// Built lazily from the map's own region handle. If the map has no region, null is
		// returned and the next call tries again. The wrapper is marked non-disposable because the
		// region belongs to the map.
		if (m_clipRegion == null) {
			long handle = MapNative.jni_GetClipRegion(this.getHandle());
			if (handle != 0) {
				m_clipRegion = (GeoRegion) (Object) InternalGeometry.createInstance(handle);
				com.torrerio.data.InternalHandleDisposable.setIsDisposable(m_clipRegion, false);
			}
		}
		return m_clipRegion;
	}

	/**
	 * @category 地图数据
	 * 设置地图的剪切区域。
	 * @param geoRegion 面对象 GeoRegion
	 */
	public void setClipRegion(GeoRegion geoRegion) {
		if (this.getHandle() == 0) {
			String strMessage = InternalResource.loadString(
					"setClipRegion(GeoRegion geoRegion)",
					"Handle_ObjectHasBeenDisposed",
					"mapping_resources");
			throw new IllegalStateException(strMessage);
		}
		if (geoRegion == null) {
			String strMessage = InternalResource.loadString("geoRegion",
					"Global_ArgumentNull",
					"mapping_resources");
			throw new NullPointerException(strMessage);
		}
		// A disposed region is reported separately from a null region, so callers can tell the two
		// failures apart.
		long handle = com.torrerio.data.InternalHandle.getHandle(geoRegion);
		if (handle == 0) {
			String strMessage = InternalResource.loadString("geoRegion",
					"Global_ArgumentObjectHasBeenDisposed",
					"mapping_resources");
			throw new IllegalArgumentException(strMessage);
		}
		m_lock.lock();
		// After the map takes the region, the cached wrapper is created if needed. The caller's
		// geometry is then copied into it through toXML and fromXML, so getClipRegion reflects the
		// new shape without holding the caller's object.
		MapNative.jni_SetClipRegion(this.getHandle(), handle);
		if (m_clipRegion == null) {
			long longClipRegion = MapNative.jni_GetClipRegion(this.getHandle());
			if (longClipRegion != 0) {
				m_clipRegion = (GeoRegion) (Object) InternalGeometry.createInstance(longClipRegion);
				com.torrerio.data.InternalHandleDisposable.setIsDisposable(m_clipRegion, false);
			}
		}
		if (m_clipRegion != null) {
			this.m_clipRegion.fromXML(geoRegion.toXML());
		}
		// Keeps geoRegion reachable until after the calls above have used its handle, so it cannot
		// be finalized while the handle is still needed.
		com.torrerio.data.InternalHandleDisposable.makeSureNativeObjectLive(geoRegion);
		m_lock.unlock();
	}

	/**
	 * @category 基本信息
	 * 获取 Map 的描述信息。
	 * @return 返回 Map 的描述信息
	 */
	public String getDescription() {
		if (this.getHandle() == 0) {
			String strMessage = InternalResource.loadString(
					"getDescription()",
					"Handle_ObjectHasBeenDisposed",
					"mapping_resources");
			throw new IllegalStateException(strMessage);
		}
		return MapNative.jni_GetDescription(this.getHandle());
	}

	public void setDescription(String value) {
		if (this.getHandle() == 0) {
			String strMessage = InternalResource.loadString(
					"setDescription(String value)",
					"Handle_ObjectHasBeenDisposed",
					"mapping_resources");
			throw new IllegalStateException(strMessage);
		}
		// A null description is stored as an empty string instead of being rejected.
		if (value == null) {
			value = "";
		}
		MapNative.jni_SetDescription(this.getHandle(), value);
	}

	/**
	 * @category 地图数据
	 * 获得当前地图显示时旋转的角度。
	 * @return 返回一个旋转角度。
	 */
	public double getAngle() {
		if (this.getHandle() == 0) {
			String strMessage = InternalResource.loadString("getAngle()",
					"Handle_ObjectHasBeenDisposed",
					"mapping_resources");
			throw new IllegalStateException(strMessage);
		}
		return MapNative.jni_GetAngle(this.getHandle());
	}

	public void setAngle(double value) {
		if (this.getHandle() == 0) {
			String strMessage = InternalResource.loadString(
					"setAngle(double value)",
					"Handle_ObjectHasBeenDisposed",
					"mapping_resources");
			throw new IllegalStateException(strMessage);
		}
		m_lock.lock();
		MapNative.jni_SetAngle(this.getHandle(), value);
		m_lock.unlock();
	}
	
	/**
	 * @category 地图数据
	 * 描述地图的背景风格。
	 * @return 返回背景风格 GeoStyle 对象
	 */
	public GeoStyle getBackgroundStyle() {
		if (this.getHandle() == 0) {
			String strMessage = InternalResource.loadString(
					"getBackgroundStyle()",
					"Handle_ObjectHasBeenDisposed",
					"mapping_resources");
			throw new IllegalStateException(strMessage);
		}
		// The wrapper is created only on the first call and is then returned as the same object. A
		// zero handle leaves the field null, so the next call retries.
		if (m_backGroundStyle == null) {
			long handle = MapNative.jni_GetBackGroundStyle(this.getHandle());
			if (handle != 0) {
				m_backGroundStyle = InternalGeoStyle.createInstance(handle);
			}
		}
		return m_backGroundStyle;
	}

	/**
	 * @category 地图数据
	 * 设置地图的背景风格，内部保存的是该风格的副本。
	 * @param style 背景风格 GeoStyle 对象
	 */
	public void setBackgroundStyle(GeoStyle style) {
		if (this.getHandle() == 0) {
			String strMessage = InternalResource.loadString(
					"setBackgroundStyle(GeoStyle value)",
					"Handle_ObjectHasBeenDisposed",
					"mapping_resources");
			throw new IllegalStateException(strMessage);
		}
		if (style == null) {
			String strMessage = InternalResource.loadString("style",
					"Global_ArgumentNull",
					"mapping_resources");
			throw new IllegalArgumentException(strMessage);
		}

		if (com.torrerio.data.InternalHandle.getHandle(style) == 0) {
			String strMessage = InternalResource.loadString("style",
					"Handle_ObjectHasBeenDisposed",
					"mapping_resources");
			throw new IllegalArgumentException(strMessage);
		}
		m_lock.lock();
		// The map receives a clone's handle, so later changes to the caller's style do not reach
		// the map. Both the clone and the original are kept reachable until the native call has
		// finished.
		GeoStyle geoStyle = style.clone();
		long styleHandle = com.torrerio.data.InternalHandle.getHandle(geoStyle);

		MapNative.jni_SetBackgroundStyle(this.getHandle(), styleHandle);

		com.torrerio.data.InternalHandleDisposable.makeSureNativeObjectLive(geoStyle);
		com.torrerio.data.InternalHandleDisposable.makeSureNativeObjectLive(style);
		m_lock.unlock();
	}
	
	/**
	 * @category 地图数据
	 * 返回地图的包围盒，返回结果为 Rectangle2D。
	 * @return 返回 Map 的包围盒。
	 */
	public Rectangle2D getBounds() {
		if (this.getHandle() == 0) {
			String strMessage = InternalResource.loadString("getBounds()",
					"Handle_ObjectHasBeenDisposed",
					"mapping_resources");
			throw new IllegalStateException(strMessage);
		}
		// MapNative fills the four values in the order the four-argument Rectangle2D constructor
		// expects. Each call returns a new rectangle, so changing it has no effect on the map.
		double[] bounds = new double[4];
		MapNative.jni_GetBounds(this.getHandle(), bounds);
		return new Rectangle2D(bounds[0], bounds[1], bounds[2], bounds[3]);
	}
	
	/**
	 * @category 地图数据
	 * 返回地图当前的视图范围。
	 *
	 * @return 当前 Map 的视图范围
	 */
	public Rectangle2D getViewBounds() {
		if (this.getHandle() == 0) {
			String strMessage = InternalResource.loadString(
					"getViewBounds()",
					"Handle_ObjectHasBeenDisposed",
					"mapping_resources");
			throw new IllegalStateException(strMessage);
		}
		// Like getBounds, this reads a fresh snapshot. Setting the view requires setViewBounds,
		// because the returned rectangle is not linked back to the map.
		double[] bounds = new double[4];
		MapNative.jni_GetViewBounds(this.getHandle(), bounds);
		return new Rectangle2D(bounds[0], bounds[1], bounds[2], bounds[3]);
	}

	public boolean isViewBoundsLocked() {
		if (this.getHandle() == 0) {
			String strMessage = InternalResource.loadString("",
					"Handle_ObjectHasBeenDisposed",
					"mapping_resources");
			throw new IllegalStateException(strMessage);
		}
		// This flag decides whether the view is locked to the rectangle returned by
		// getLockedViewBounds.
		return MapNative.jni_GetIsViewBoundsLocked(this.getHandle());
	}

	public void setViewBoundsLocked(boolean isViewBoundsLocked) {
		if (this.getHandle() == 0) {
			String strMessage = InternalResource.loadString("",
					"Handle_ObjectHasBeenDisposed",
					"mapping_resources");
			throw new IllegalStateException(strMessage);
		}
		m_lock.lock();
		MapNative.jni_SetIsViewBoundsLocked(this.getHandle(), isViewBoundsLocked);
		m_lock.unlock();
	}

	/**
	 * The rectangle is passed as left, bottom, right and top. A zero or negative height is
	 * rejected before the width is checked, so a 0 by 0 rectangle reports the height error.
	 */
	public void setViewBounds(Rectangle2D rect) {
		if (this.getHandle() == 0) {
			String strMessage = InternalResource.loadString(
					"setViewBounds(Rectangle2D value)",
					"Handle_ObjectHasBeenDisposed",
					"mapping_resources");
			throw new IllegalStateException(strMessage);
		}

		if (rect == null) {
			String strMessage = InternalResource.loadString("rect",
					"Global_ArgumentNull",
					"mapping_resources");
			throw new IllegalArgumentException(strMessage);
		}

		if (rect.getHeight() <= 0) {
			String strMessage = InternalResource.loadString(
					"rect",
					"Map_ViewBoundsHeightShouldBePositive",
					"mapping_resources");
			throw new IllegalArgumentException(strMessage);
		}

		if (rect.getWidth() <= 0) {
			String strMessage = InternalResource.loadString("rect",
					"Map_ViewBoundsWidthShouldBePositive",
					"mapping_resources");
			throw new IllegalArgumentException(strMessage);
		}
		MapNative.jni_SetViewBounds(this.getHandle(), rect.getLeft(), rect.getBottom(), rect.getRight(), rect.getTop());
	}

	/**
	 * @category 地图数据
	 * 获得锁定的视图范围。
	 *
	 * @return 当前 Map 锁定的视图范围
	 */
	public Rectangle2D getLockedViewBounds() {
		if (this.getHandle() == 0) {
			String strMessage = InternalResource.loadString(
					"getViewBounds()",
					"Handle_ObjectHasBeenDisposed",
					"mapping_resources");
			throw new IllegalStateException(strMessage);
		}
		// The same four-value layout as getViewBounds, read from the locked-bounds slot instead.
		double[] bounds = new double[4];
		MapNative.jni_GetLockedViewBounds(this.getHandle(), bounds);
		return new Rectangle2D(bounds[0], bounds[1], bounds[2], bounds[3]);
	}

	/**
	 * @category 地图数据
	 * 设置锁定的视图范围。
	 *
	 * @param rect 设置锁定视图的矩形范围
	 */
	public void setLockedViewBounds(Rectangle2D rect) {
		if (this.getHandle() == 0) {
			String strMessage = InternalResource.loadString(
					"setViewBounds(Rectangle2D value)",
					"Handle_ObjectHasBeenDisposed",
					"mapping_resources");
			throw new IllegalStateException(strMessage);
		}

		if (rect == null) {
			String strMessage = InternalResource.loadString("rect",
					"Global_ArgumentNull",
					"mapping_resources");
			throw new IllegalArgumentException(strMessage);
		}

		// The validation is the same as in setViewBounds: null, then height, then width, with each
		// failure raising IllegalArgumentException.
		if (rect.getHeight() <= 0) {
			String strMessage = InternalResource.loadString(
					"rect",
					"Map_ViewBoundsHeightShouldBePositive",
					"mapping_resources");
			throw new IllegalArgumentException(strMessage);
		}

		if (rect.getWidth() <= 0) {
			String strMessage = InternalResource.loadString("rect",
					"Map_ViewBoundsWidthShouldBePositive",
					"mapping_resources");
			throw new IllegalArgumentException(strMessage);
		}
		MapNative.jni_SetLockedViewBounds(this.getHandle(), rect.getLeft(), rect.getBottom(), rect.getRight(),
				rect.getTop());
	}

	/**
	 * @category 地图数据
	 * 返回当前地图视图窗口的中心点，返回值类型为Point2D对象。
	 * @return 地图当前视图窗口的中心点。
	 */
	public Point2D getCenter() {
		if (this.getHandle() == 0) {
			String strMessage = InternalResource.loadString("getCenter()",
					"Handle_ObjectHasBeenDisposed",
					"mapping_resources");
			throw new IllegalStateException(strMessage);
		}
		// The native call fills x and then y into the two-element array.
		double[] point = new double[2];
		MapNative.jni_GetCenter(this.getHandle(), point);
		return new Point2D(point[0], point[1]);
	}
	
	/**
	 * @category 地图数据
	 * @param point 中心点
	 */
	public void setCenter(Point2D point) {
		if (this.getHandle() == 0) {
			String strMessage = InternalResource.loadString(
					"setCenter(Point2D point)",
					"Handle_ObjectHasBeenDisposed",
					"mapping_resources");
			throw new IllegalStateException(strMessage);
		}

		if (point == null) {
			String strMessage = InternalResource.loadString("point",
					"Global_ArgumentNull",
					"mapping_resources");
			throw new IllegalArgumentException(strMessage);
		}
		// The center moves the view, so it is applied under m_lock like pan and zoom.
		m_lock.lock();
		MapNative.jni_SetCenter(this.getHandle(), point.getX(), point.getY());
		m_lock.unlock();
	}
	
	/**
	 * @category 地图数据
	 * 返回当前地图的颜色模式。
	 * @return 地图颜色模式枚举实例
	 */
	public MapColorMode getColorMode() {
		if (this.getHandle() == 0) {
			String strMessage = InternalResource.loadString(
					"getColorMode()",
					"Handle_ObjectHasBeenDisposed",
					"mapping_resources");
			throw new IllegalStateException(strMessage);
		}
		// MapNative returns an integer that InternalEnum.parseUGCValue maps back to the
		// MapColorMode constant.
		int ugcValue = MapNative.jni_GetColorMode(this.getHandle());
		
		return (MapColorMode) InternalEnum.parseUGCValue(MapColorMode.class,
				ugcValue);
	}
	
	/**
	 * @category 地图数据
	 * 设置当前地图的颜色模式。
	 * @param mapColorMode 地图颜色模式枚举实例
	 */
	public void setColorMode(MapColorMode mapColorMode) {
		if (this.getHandle() == 0) {
			String strMessage = InternalResource.loadString(
					"setColorMode(MapColorMode value)",
					"Handle_ObjectHasBeenDisposed",
					"mapping_resources");
			throw new IllegalStateException(strMessage);
		}
		if (mapColorMode == null) {
			String strMessage = InternalResource.loadString("mapColorMode",
					"Global_ArgumentNull",
					"mapping_resources");
			throw new IllegalArgumentException(strMessage);
		}
		// The conversion happens before locking, so a bad enum argument fails without holding
		// m_lock.
		int ugcValue = InternalEnum.getUGCValue(mapColorMode);
		m_lock.lock();
		MapNative.jni_SetColorMode(this.getHandle(), ugcValue);
		m_lock.unlock();
	}

	/**
	 * @category 地图数据
	 * 获取是否使用抗锯齿绘制地图线状、面状对象。Boolean 值，该值为true 时，表明开启抗锯齿绘制效果；该值为false 时，表明关闭抗锯齿绘制效果。
	 * @return 是否使用抗锯齿
	 */
	public boolean isAntialias() {
		if (this.getHandle() == 0) {
			String strMessage = InternalResource.loadString(
					"getIsAntialias()",
					"Handle_ObjectHasBeenDisposed",
					"mapping_resources");
			throw new IllegalStateException(strMessage);
		}
		return MapNative.jni_GetIsSmoothingMode(this.getHandle());
	}

	/**
	 * @category 地图数据
	 * 设置是否使用抗锯齿绘制地图线状、面状对象。
	 *
	 * @param value Boolean 值，如果为true，就使用抗锯齿渲染效果；否则为false。
	 */
	public void setAntialias(boolean value) {
		if (this.getHandle() == 0) {
			String strMessage = InternalResource.loadString(
					"setIsAntialias(boolean value)",
					"Handle_ObjectHasBeenDisposed",
					"mapping_resources");
			throw new IllegalStateException(strMessage);
		}
		m_lock.lock();
		MapNative.jni_SetIsSmoothingMode(this.getHandle(), value);
		m_lock.unlock();
	}

	/**
	 * @category 地图数据
	 * 返回一个值，该值指示是否按固定的角度绘制文本对象。
	 * @return 当前 Map 绘制文本时是否按固定角度绘制。
	 */
	public boolean isTextAngleFixed() {
		if (this.getHandle() == 0) {
			String strMessage = InternalResource.loadString(
					"getIsTextAngleFixed()",
					"Handle_ObjectHasBeenDisposed",
					"mapping_resources");
			throw new IllegalStateException(strMessage);
		}
		int i = 0;
		m_lock.lock();

		// This read is done while holding m_lock, so it waits for any view or layer change in
		// progress on another thread.
		boolean value = MapNative.jni_GetIsTextFixedAngle(this.getHandle());

		m_lock.unlock();
		return value;
	}

	public void setTextAngleFixed(boolean value) {
		if (this.getHandle() == 0) {
			String strMessage = InternalResource.loadString(
					"setIsTextAngleFixed(boolean value)",
					"Handle_ObjectHasBeenDisposed",
					"mapping_resources");
			throw new IllegalStateException(strMessage);
		}
		MapNative.jni_SetIsTextFixedAngle(this.getHandle(), value);
	}

	/**
	 * @category 地图数据
	 * 返回文本对象是否按固定的方向显示。
	 * @return 文本对象是否按固定的方向显示。
	 */
	public boolean isTextOrientationFixed() {
		if (this.getHandle() == 0) {
			String strMessage = InternalResource.loadString(
					"getIsTextOrientationFixed()",
					"Handle_ObjectHasBeenDisposed",
					"mapping_resources");
			throw new IllegalStateException(strMessage);
		}
		return MapNative.jni_GetIsFixedTextOrientation(this.getHandle());
	}

	public void setTextOrientationFixed(boolean value) {
		if (this.getHandle() == 0) {
			String strMessage = InternalResource.loadString(
					"setIsTextOrientationFixed(boolean value)",
					"Handle_ObjectHasBeenDisposed",
					"mapping_resources");
			throw new IllegalStateException(strMessage);
		}

		// Applied under m_lock, unlike the fixed-angle text setter above.
		m_lock.lock();
		MapNative.jni_SetIsFixedTextOrientation(this.getHandle(), value);
		m_lock.unlock();
		  
	}

	/**
	 * @category 地图数据
	 * 返回点对象所关联的符号绘制在屏幕上时是否按固定角度显示。
	 *
	 * @return 符号是否按固定角度显示
	 */
	public boolean isMarkerAngleFixed() {
		if (this.getHandle() == 0) {
			String strMessage = InternalResource.loadString(
					"getIsMarkerAngleFixed()",
					"Handle_ObjectHasBeenDisposed",
					"mapping_resources");
			throw new IllegalStateException(strMessage);
		}
		return MapNative.jni_GetIsMarkerFixedAngle(this.getHandle());
	}

	public void setMarkerAngleFixed(boolean value) {
		if (this.getHandle() == 0) {
			String strMessage = InternalResource.loadString(
					"setIsMarkerAngleFixed(boolean value)",
					"Handle_ObjectHasBeenDisposed",
					"mapping_resources");
			throw new IllegalStateException(strMessage);
		}
		m_lock.lock();
		MapNative.jni_SetIsMarkerFixedAngle(this.getHandle(), value);
		m_lock.unlock();
	}

	/**
	 * @category 地图数据
	 * 标识地图是否已经被修改
	 *
	 * @return Boolean 如果被修改，就返回 true；否则，返回false。
	 */
	public boolean isModified() {
		if (this.getHandle() == 0) {
			String strMessage = InternalResource.loadString(
					"getIsModified()",
					"Handle_ObjectHasBeenDisposed",
					"mapping_resources");
			throw new IllegalStateException(strMessage);
		}
		return MapNative.jni_GetIsModified(this.getHandle());
	}

	public void setModified(boolean value) {
		if (this.getHandle() == 0) {
			String strMessage = InternalResource.loadString(
					"setModified(boolean value)",
					"Handle_ObjectHasBeenDisposed",
					"mapping_resources");
			throw new IllegalStateException(strMessage);
		}
		MapNative.jni_SetIsModified(this.getHandle(), value);
	}

	/**
	 * @category 地图数据
	 * 描述是否绘制背景
	 *
	 * @return Boolean 返回是否绘制背景色的标识，为true 表示要绘制背景色，否则不绘制。
	 */
	public boolean isPaintBackground() {
		if (this.getHandle() == 0) {
			String strMessage = InternalResource.loadString(
					"getIsPaintBackground()",
					"Handle_ObjectHasBeenDisposed",
					"mapping_resources");
			throw new IllegalStateException(strMessage);
		}
		return MapNative.jni_GetIsPaintBackground(this.getHandle());
	}
	
	/**
	 * @category 地图数据
	 * 设置是否绘制背景色
	 *
     * @param value Boolean 型，标识是否要绘制背景色，如果为 true 则绘制背景色，为 false 不绘制背景色。
	 */
	public void setPaintBackground(boolean value) {
		if (this.getHandle() == 0) {
			String strMessage = InternalResource.loadString(
					"setIsPaintBackground(boolean value)",
					"Handle_ObjectHasBeenDisposed",
					"mapping_resources");
			throw new IllegalStateException(strMessage);
		}
		m_lock.lock();
		MapNative.jni_SetIsPaintBackground(this.getHandle(), value);
		m_lock.unlock();
	}
	
	/**
	 * @category 地图数据
	 * 获取地图中文本可见的最大显示尺寸。
	 * @return double 型，描述文本可见的最大显示尺寸。
	 */
	public double getMaxVisibleTextSize() {
		if (this.getHandle() == 0) {
			String strMessage = InternalResource.loadString(
					"getMaxVisibleTextSize()",
					"Handle_ObjectHasBeenDisposed",
					"mapping_resources");
			throw new IllegalStateException(strMessage);
		}
		return MapNative.jni_GetMaxVisibleTextSize(this.getHandle());
	}

	public void setMaxVisibleTextSize(double value) {
		if (this.getHandle() == 0) {
			String strMessage = InternalResource.loadString(
					"setMaxVisibleTextSize(double value)",
					"Handle_ObjectHasBeenDisposed",
					"mapping_resources");
			throw new IllegalStateException(strMessage);
		}
		// Only negative sizes are rejected; 0 is accepted and passed on.
		if (value < 0) {
			String strMessage = InternalResource.loadString("value",
					"Map_MaxVisibleTextSizeError",
					"mapping_resources");
			throw new IllegalArgumentException(strMessage);
		}
		MapNative.jni_SetMaxVisibleTextSize(this.getHandle(), value);
	}

	/**
	 * @category 地图数据
	 * 获取地图中文本可见的最小显示尺寸。
	 *
	 * @return double 型，地图中文本可见的最小显示尺寸。
	 */
	public double getMinVisibleTextSize() {
		if (this.getHandle() == 0) {
			String strMessage = InternalResource.loadString(
					"getMinVisibleTextSize()",
					"Handle_ObjectHasBeenDisposed",
					"mapping_resources");
			throw new IllegalStateException(strMessage);
		}
		return MapNative.jni_GetMinVisibleTextSize(this.getHandle());
	}
	
		
	/**
	 * @category 地图数据
	 * 设置地图中文本可见的最小显示尺寸
	 * @param value 地图中文本可见的最小显示尺寸
	 */
	public void setMinVisibleTextSize(double value) {
		if (this.getHandle() == 0) {
			String strMessage = InternalResource.loadString(
					"setMinVisibleTextSize(double value)",
					"Handle_ObjectHasBeenDisposed",
					"mapping_resources");
			throw new IllegalStateException(strMessage);
		}
		// Same rule as the maximum size: a negative value throws, and zero passes.
		if (value < 0) {
			String strMessage = InternalResource.loadString("value",
					"Map_MinVisibleTextSizeError",
					"mapping_resources");
			throw new IllegalArgumentException(strMessage);
		}
		MapNative.jni_SetMinVisibleTextSize(this.getHandle(), value);
	}
		
	/**
	 * @category 地图数据
	 * 返回要素显示最大节点数（即显示地图对象所能容忍的最大节点数）。
	 * @return int 型，描述要素显示最大节点数。
	 */
	public int getMaxVisibleVertex() {
		if (this.getHandle() == 0) {
			String strMessage = InternalResource.loadString(
					"getMaxVisibleVertex()",
					"Handle_ObjectHasBeenDisposed",
					"mapping_resources");
			throw new IllegalStateException(strMessage);
		}
		return MapNative.jni_GetMaxVisibleVertex(this.getHandle());

	}

	public void setMaxVisibleVertex(int value) {
		if (this.getHandle() == 0) {
			String strMessage = InternalResource.loadString(
					"setMaxVisibleVertex(int value)",
					"Handle_ObjectHasBeenDisposed",
					"mapping_resources");
			throw new IllegalStateException(strMessage);
		}
		// The vertex limit may be 0, but it may not be negative.
		if (value < 0) {
			String strMessage = InternalResource.loadString("value",
					"Map_MaxVisibleVertexShouldNotBeNegative",
					"mapping_resources");
			throw new IllegalArgumentException(strMessage);
		}
		MapNative.jni_SetMaxVisibleVertex(this.getHandle(), value);
	}

	/**
	 * @category 地图数据
	 * 返回地图当前的比例尺。
	 * @return double 当前地图的比例尺。
	 */
	public double getScale() {
		if (this.getHandle() == 0) {
			String strMessage = InternalResource.loadString("getScale()",
					"Handle_ObjectHasBeenDisposed",
					"mapping_resources");
			throw new IllegalStateException(strMessage);
		}
		return MapNative.jni_GetScale(this.getHandle());
	}

	/**
	 * @category 空间参照系统
	 * 设置地图当前的比例尺
	 * @param value 地图的比例尺，double 型
	 */
	public void setScale(double value) {
		if (this.getHandle() == 0) {
			String strMessage = InternalResource.loadString(
					"setScale(double value)",
					"Handle_ObjectHasBeenDisposed",
					"mapping_resources");
			throw new IllegalStateException(strMessage);
		}

		// A negative scale throws before anything is locked. A scale of 0 passes this check, but
		// jni_SetScale then returns false, and MapScaleIsZero is thrown after the lock has been
		// released.
		if (value < 0) {
			String strMessage = InternalResource.loadString("value",
					"MapSacleShouldBePositive",
					"mapping_resources");
			throw new IllegalArgumentException(strMessage);
		}
		m_lock.lock();
		boolean result = MapNative.jni_SetScale(this.getHandle(), value);
		m_lock.unlock();

		// The exception is raised only after unlock, so a rejected scale does not leave m_lock
		// held.
		if (!result) {
			String strMessage = InternalResource.loadString("value",
					"MapScaleIsZero",
					"mapping_resources");
			throw new IllegalArgumentException(strMessage);
		}
	}
	
	/**
	 * @category 空间参照系统
	 * 返回地图可显示的最小比例尺。
	 * @return double 地图可显示的最小比例尺
	 */
	public double getMinScale() {
		if (this.getHandle() == 0) {
			String strMessage = InternalResource.loadString(
					"setScale(double value)",
					"Handle_ObjectHasBeenDisposed",
					"mapping_resources");
			throw new IllegalStateException(strMessage);
		}
		return MapNative.jni_GetMinScale(this.getHandle());
	}
	
	/**
	 * @category 空间参照系统
	 * 设置地图可显示的最小比例尺。
	 * @param value double 型，地图可显示的最小比例尺，不能为负数。
	 */
	public void setMinScale(double value) {
		if (this.getHandle() == 0) {
			String strMessage = InternalResource.loadString(
					"setScale(double value)",
					"Handle_ObjectHasBeenDisposed",
					"mapping_resources");
			throw new IllegalStateException(strMessage);
		}
		// Only the sign is checked. Nothing here compares the minimum with the maximum scale.
		if (value < 0) {
			String strMessage = InternalResource.loadString("value",
					"Global_ArgumentShouldNotBeNegative",
					"mapping_resources");
			throw new IllegalArgumentException(strMessage);
		}
		MapNative.jni_SetMinScale(this.getHandle(), value);
	}
	
	
	/**
	 * @category 空间参照系统
	 * 返回地图可显示的最大比例尺。
	 * @return double 地图可显示的最大比例尺
	 */
	public double getMaxScale() {
		if (this.getHandle() == 0) {
			String strMessage = InternalResource.loadString(
					"setScale(double value)",
					"Handle_ObjectHasBeenDisposed",
					"mapping_resources");
			throw new IllegalStateException(strMessage);
		}
		return MapNative.jni_GetMaxScale(this.getHandle());
	}

	/**
	 * @category 空间参照系统
	 * 设置地图可显示的最大比例尺。
	 * @param value 地图可显示的最大比例尺，不能为负数。
	 */
	public void setMaxScale(double value) {
		if (this.getHandle() == 0) {
			String strMessage = InternalResource.loadString(
					"setScale(double value)",
					"Handle_ObjectHasBeenDisposed",
					"mapping_resources");
			throw new IllegalStateException(strMessage);
		}
		// Like setMinScale: negative values throw, and any other value is passed on unchanged.
		if (value < 0) {
			String strMessage = InternalResource.loadString("value",
					"Global_ArgumentShouldNotBeNegative",
					"mapping_resources");
			throw new IllegalArgumentException(strMessage);
		}
		MapNative.jni_SetMaxScale(this.getHandle(), value);
	}
	
	/**
	 * @category 空间参照系统
	 * 返回地图坐标单位。
	 *
	 * @return Unit 枚举值，地图坐标单位
	 */
	public Unit getCoordUnit() {
		if (this.getHandle() == 0) {
			String strMessage = InternalResource.loadString(
					"getCoordUnit()",
					"Handle_ObjectHasBeenDisposed",
					"mapping_resources");
			throw new IllegalStateException(strMessage);
		}
		// Converts the native integer to the Unit constant; the distance unit below uses the same
		// conversion.
		int ugcValue = MapNative.jni_GetCoordUnit(this.getHandle());
		return (Unit) InternalEnum.parseUGCValue(Unit.class, ugcValue);
	}
	
	/**
	 * @category 空间参照系统
	 * 设置地图坐标单位
	 *
	 * @param value Unit 枚举值，地图坐标单位
	 *
	 */
	public void setCoordUnit(Unit value) {
		if (this.getHandle() == 0) {
			String strMessage = InternalResource.loadString(
					"setCoordUnit(Unit value)",
					"Handle_ObjectHasBeenDisposed",
					"mapping_resources");
			throw new IllegalStateException(strMessage);
		}
		if (value == null) {
			String strMessage = InternalResource.loadString("value",
					"Global_ArgumentNull",
					"mapping_resources");
			throw new IllegalArgumentException(strMessage);
		}
		// A null unit is rejected above, so getUGCValue always receives a constant here.
		int ugcValue = InternalEnum.getUGCValue(value);
		MapNative.jni_SetCoordUnit(this.getHandle(), ugcValue);
	}
	
	/**
	 * @category 空间参照系统
	 * 返回地图距离单位。
	 *
	 * @return Unit 枚举值，地图距离单位
	 */
	public Unit getDistanceUnit() {
		if (this.getHandle() == 0) {
			String strMessage = InternalResource.loadString(
					"getDistanceUnit()",
					"Handle_ObjectHasBeenDisposed",
					"mapping_resources");
			throw new IllegalStateException(strMessage);
		}
		int ugcValue = MapNative.jni_GetDistanceUnit(this.getHandle());
		return (Unit) InternalEnum.parseUGCValue(Unit.class, ugcValue);
	}
	
	/**
	 * @category 空间参照系统
	 * 设置地图距离单位
	 *
	 * @param value Unit 枚举值，地图距离单位
	 */
	public void setDistanceUnit(Unit value) {
		if (this.getHandle() == 0) {
			String strMessage = InternalResource.loadString(
					"setDistanceUnit(Unit value)",
					"Handle_ObjectHasBeenDisposed",
					"mapping_resources");
			throw new IllegalStateException(strMessage);
		}
		if (value == null) {
			String strMessage = InternalResource.loadString("value",
					"Global_ArgumentNull",
					"mapping_resources");
			throw new IllegalArgumentException(strMessage);
		}
		int ugcValue = InternalEnum.getUGCValue(value);
		MapNative.jni_SetDistanceUnit(this.getHandle(), ugcValue);
	}

	/**
	 * @category 地图数据
	 * 获取此地图使用的跟踪图层。
	 * 当前 Map 的 TrackingLayer 图层会显示在 Layers 中的所有图层之上。
	 * @return TrackingLayer 类对象，如果获取失败，就返回 null。
	 */
	public TrackingLayer getTrackingLayer() {
		if (this.getHandle() == 0) {
			String strMessage = InternalResource.loadString(
					"getTrackingLayer()",
					"Handle_ObjectHasBeenDisposed",
					"mapping_resources");
			throw new IllegalStateException(strMessage);
		}
		// The tracking layer wrapper is created once with this map as its owner. If the native
		// layer handle is 0, null is returned without caching, so the next call tries again.
		if (m_trackingLayer == null) {
			long handle = MapNative.jni_GetTrackingLayer(this.getHandle());
			if (handle == 0) {
				return null;
			}
			m_trackingLayer = TrackingLayer.createInstance(handle, this);
		}
		return m_trackingLayer;
	}

	/**
	 * @category 地图数据
	 * 获取此地图使用的屏幕图层。
	 *
	 * @return ScreenLayer 类对象，如果获取失败，就返回 null。
	 */
	public ScreenLayer getScreenLayer() {
		if (this.getHandle() == 0) {
			String strMessage = InternalResource.loadString(
					"getScreenLayer()",
					"Handle_ObjectHasBeenDisposed",
					"mapping_resources");
			throw new IllegalStateException(strMessage);
		}
		// Same lazy pattern as the tracking layer: a zero handle returns null and is retried on
		// the next call.
		if (m_screenLayer == null) {
			long handle = MapNative.jni_GetScreenLayer(this.getHandle());
			if (handle == 0) {
				return null;
			}
			m_screenLayer = ScreenLayer.createInstance(handle, this);
		}
		return m_screenLayer;
	}

	/**
	 * @category 地图数据
	 * 返回一个值，该值指示是否启用动态投影功能。
	 * @return Boolean 值，决定是否启用动态投影。
	 */
	public boolean isDynamicProjection() {
		if (this.getHandle() == 0) {
			String strMessage = InternalResource.loadString(
					"getIsDynamicProjection()",
					"Handle_ObjectHasBeenDisposed",
					"mapping_resources");
			throw new IllegalStateException(strMessage);
		}
		// This flag governs whether layers are drawn through the transformation configured by the
		// DynamicPrjTrans methods below.
		return MapNative.jni_GetIsDynamicProjection(this.getHandle());
	}

	public void setDynamicProjection(boolean value) {
		if (this.getHandle() == 0) {
			String strMessage = InternalResource.loadString(
					"setIsDynamicProjection(boolean value)",
					"Handle_ObjectHasBeenDisposed",
					"mapping_resources");
			throw new IllegalStateException(strMessage);
		}
		m_lock.lock();
		MapNative.jni_SetIsDynamicProjection(this.getHandle(), value);
		m_lock.unlock();
	}
	
	/**
	 * @category 空间参照系统
	 * 返回地图所使用的投影坐标系统。
	 * @return PrjCoordSys 类对象,表示地图所使用的投影坐标系统。
	 */
	public PrjCoordSys getPrjCoordSys() {
		if (this.getHandle() == 0) {
			String strMessage = InternalResource.loadString(
					"getPrjCoordSys()",
					"Handle_ObjectHasBeenDisposed",
					"mapping_resources");
			throw new IllegalStateException(strMessage);
		}
		// The wrapper is created as non-owning (false), because the coordinate system belongs to
		// the map; clearLocalVariable clears its handle.
		if (m_prjCoordSys == null) {
			long handle = MapNative.jni_GetPrjCoordSys(this.getHandle());
			if (handle != 0) {
				m_prjCoordSys = InternalPrjCoordSys.createInstance(handle,
						false);
			}
		}
		return m_prjCoordSys;
	}

	/**
	 * @category 空间参照系统
	 * 设置地图的空间参照系统
	 *
	 * @param value PrjCoordSys 类对象
	 */
	public void setPrjCoordSys(PrjCoordSys value) {
		if (this.getHandle() == 0) {
			String strMessage = InternalResource.loadString(
					"setPrjCoordSys(PrjCoordSys value)",
					"Handle_ObjectHasBeenDisposed",
					"mapping_resources");
			throw new IllegalStateException(strMessage);
		}
		// A null argument and a disposed argument produce the same ArgumentNull message.
		if (value == null || InternalHandle.getHandle(value) == 0) {
			String strMessage = InternalResource.loadString("value",
					"Global_ArgumentNull",
					"mapping_resources");
			throw new IllegalArgumentException(strMessage);
		}
		m_lock.lock();
		long handle = InternalHandle.getHandle(value);
		MapNative.jni_SetPrjCoordSys(this.getHandle(), handle);
		com.torrerio.data.InternalHandleDisposable.makeSureNativeObjectLive(value);
		m_lock.unlock();
	}
	
	/**
	 * @category 空间参照系统
	 * 返回地图动态投影时坐标系转换的方法
	 *
	 * @return CoordSysTransMethod类对象
	 * @deprecated
	 */
	@Deprecated
	public CoordSysTransMethod getDynamicPrjTransMethond() {
		if (this.getHandle() == 0) {
			String strMessage = InternalResource.loadString(
					"setPrjCoordSys(PrjCoordSys value)",
					"Handle_ObjectHasBeenDisposed",
					"mapping_resources");
			throw new IllegalStateException(strMessage);
		}
		// Identical to getDynamicPrjTransMethod: both read jni_GetTransMethod and map the integer
		// to CoordSysTransMethod.
		int ugcValue = MapNative.jni_GetTransMethod(this.getHandle());
		return (CoordSysTransMethod) (Object) InternalEnum.parseUGCValue(
				CoordSysTransMethod.class, ugcValue);
	}


	public CoordSysTransMethod getDynamicPrjTransMethod() {
		if (this.getHandle() == 0) {
			String strMessage = InternalResource.loadString(
					"setPrjCoordSys(PrjCoordSys value)",
					"Handle_ObjectHasBeenDisposed",
					"mapping_resources");
			throw new IllegalStateException(strMessage);
		}
		int ugcValue = MapNative.jni_GetTransMethod(this.getHandle());
		return (CoordSysTransMethod) (Object) InternalEnum.parseUGCValue(
				CoordSysTransMethod.class, ugcValue);
	}

	/**
	 * @category 空间参照系统
	 * 设置地图动态投影时坐标系转换的方法。
	 * @param transMethod 坐标系转换方法
	 */
	@Deprecated
	public void setDynamicPrjTransMethond(CoordSysTransMethod transMethod) {
		if (this.getHandle() == 0) {
			String strMessage = InternalResource.loadString(
					"setPrjCoordSys(PrjCoordSys value)",
					"Handle_ObjectHasBeenDisposed",
					"mapping_resources");
			throw new IllegalStateException(strMessage);
		}
		// transMethod.value() is called directly, so a null argument throws NullPointerException
		// here.
		MapNative.jni_SetTransMethod(this.getHandle(), transMethod.value());

	}

	public void setDynamicPrjTransMethod(CoordSysTransMethod transMethod) {
		if (this.getHandle() == 0) {
			String strMessage = InternalResource.loadString(
					"setPrjCoordSys(PrjCoordSys value)",
					"Handle_ObjectHasBeenDisposed",
					"mapping_resources");
			throw new IllegalStateException(strMessage);
		}
		MapNative.jni_SetTransMethod(this.getHandle(), transMethod.value());

	}
	
	/**
	 * @category 空间参照系统
	 * 获取地图动态投影时坐标系转换所用的参数。
	 * @return CoordSysTransParameter类对象
	 */
	public CoordSysTransParameter getDynamicPrjTransParameter() {
		if (this.getHandle() == 0) {
			String strMessage = InternalResource.loadString(
					"setPrjCoordSys(PrjCoordSys value)",
					"Handle_ObjectHasBeenDisposed",
					"mapping_resources");
			throw new IllegalStateException(strMessage);
		}
		// The handle returned by the native call is wrapped without a zero check, as a non-owning
		// wrapper, and that wrapper is then cached.
		if (m_transParameter == null) {
			long handle = MapNative.jni_GetTransParameter(this.getHandle());
			m_transParameter = new CoordSysTransParameter(handle, false);
		}
		return m_transParameter;
	}

	/**
	 * @category 空间参照系统
	 * 设置地图动态投影时坐标系转换所用的参数。
	 * 
	 * @param value
	 *            CoordSysTransParameter类对象
	 */
	public void setDynamicPrjTransParameter(CoordSysTransParameter value) {
		if (this.getHandle() == 0) {
			String strMessage = InternalResource.loadString(
					"setPrjCoordSys(PrjCoordSys value)",
					"Handle_ObjectHasBeenDisposed",
					"mapping_resources");
			throw new IllegalStateException(strMessage);
		}
		// Null and disposed parameters both become the ArgumentNull failure, because a null value
		// maps to handle 0.
		long valueHandle = value == null ? 0 : InternalHandle.getHandle(value);
		if (valueHandle == 0) {
			String strMessage = InternalResource.loadString("value",
					"Global_ArgumentNull",
					"mapping_resources");
			throw new IllegalArgumentException(strMessage);
		}
		MapNative.jni_setTransParameter(this.getHandle(), valueHandle);
	}

	public CoordSysTransRunnable getDynamicPrjTransRunnable() {
		if (this.getHandle() == 0) {
			String strMessage = InternalResource.loadString(
					"setPrjCoordSys(PrjCoordSys value)",
					"Handle_ObjectHasBeenDisposed",
					"mapping_resources");
			throw new IllegalStateException(strMessage);
		}
		return m_transRunnable;
	}

	public void setDynamicPrjTransRunnable(CoordSysTransRunnable value) {
		if (this.getHandle() == 0) {
			String strMessage = InternalResource.loadString(
					"setPrjCoordSys(PrjCoordSys value)",
					"Handle_ObjectHasBeenDisposed",
					"mapping_resources");
			throw new IllegalStateException(strMessage);
		}
		// Setting the same instance again is a no-op. Otherwise the Java object itself, not a
		// handle, is passed to MapNative, and then remembered for the getter.
		if (this.m_transRunnable == value) {
			return;
		}
		MapNative.jni_setTransRunnable(this.getHandle(), value);
		this.m_transRunnable = value;
	}

	/**
	 * @category 图层集合
	 * 获取地图包含的图层集合。
	 * @return Layers类对象，地图图层集合信息
	 */
	public Layers getLayers() {
		if (this.getHandle() == 0) {
			String strMessage = InternalResource.loadString("getLayers()",
					"Handle_ObjectHasBeenDisposed",
					"mapping_resources");
			throw new IllegalStateException(strMessage);
		}
		// Layers can only be read while a live workspace is bound; without one this throws instead
		// of returning null.
		if (!isWorkspaceAttatched()) {
			String strMessage = InternalResource.loadString("getLayers()",
					"Map_WorkspaceIsEmpty",
					"mapping_resources");
			throw new IllegalStateException(strMessage);
		}

		// The wrapper is created under m_lock, and the same lock is handed to Layers, so layer
		// edits and map changes serialize on one lock.
		m_lock.lock();
		if (m_layers == null) {
			long handle = MapNative.jni_GetLayersHandle(this.getHandle());
			if (handle != 0) {
				m_layers = Layers.createInstance(handle, this, m_lock);
			}
		}
		m_lock.unlock();
		return m_layers;

	}

	/**
	 * @category 基本环境
	 * 获取当前地图所在的工作空间。 返回 Workspace 类对象。
	 * @return Workspace类对象
	 */
	public Workspace getWorkspace() {
		if (this.getHandle() == 0) {
			String strMessage = InternalResource.loadString("getWorkspace()",
					"Handle_ObjectHasBeenDisposed",
					"mapping_resources");
			throw new IllegalStateException(strMessage);
		}

		return m_workspace;
	}

	/**
	 * @category 基本环境
	 * 设置地图所在的工作空间
	 * @param workspace
	 *            Workspace 类对象
	 */
	public void setWorkspace(Workspace workspace) {
		if (this.getHandle() == 0) {
			String strMessage = InternalResource.loadString(
					"setWorkspace(Workspace workspace)",
					"Handle_ObjectHasBeenDisposed",
					"mapping_resources");
			throw new IllegalStateException(strMessage);
		}

		// 如果新设置的和原来的一样,则不执行
		if (getWorkspace() != null && getWorkspace().equals(workspace)) {
			return;
		}

		// 加锁
		try {
			m_lock.lock();

			// 如果已经设置了workspace，就要保存现有条件，重新初始化map
			String strMapXML = "";
			// When a live workspace was bound, the whole map is serialized first. After close and
			// rebinding, fromXML rebuilds the same layers and settings against the new workspace.
			if (m_workspace != null) {
				// 当m_workspace未被释放，才需要保存和重新初始化
				if (com.torrerio.data.InternalHandle.getHandle(m_workspace) != 0) {
					// 保存当前map的xml数据
					strMapXML = this.toXML();
				} else {
					// 当前的workspace已被释放，当前的map已被强行清除地址，不再使用，后续也无法保证再次与workspace绑定，这是非法调用。
					String strMessage = InternalResource.loadString(
							"setWorkspace()",
							"Map_DontDisposeOldWorkspace",
							"mapping_resources");
					throw new IllegalStateException(strMessage);
				}
			}

			// 设置map的workspace，如果之前有，内部会自动将其解绑
			close();
			// A null workspace just unbinds the map: close() has already emptied it, and no XML is
			// restored afterwards.
			if(workspace==null)
			{
				m_workspace=null;
			} else{
				long handle = com.torrerio.data.InternalHandle.getHandle(workspace);
				if (handle == 0) {
					String strMessage = InternalResource.loadString(
							"workspace",
							"Handle_ObjectHasBeenDisposed",
							"mapping_resources");
					throw new IllegalArgumentException(strMessage);
				}
				// The new binding is made before m_workspace is updated. A disposed new workspace
				// throws above, and then the map is left closed and still pointing at its old
				// workspace field.
				MapNative.jni_SetWorkspace(this.getHandle(), handle);
				m_workspace = workspace;
			}
			// 重新恢复map的所有内容
			if (workspace != null && !strMapXML.trim().equals("")) {
				fromXML(strMapXML);
			}
		} finally {
			// 解锁
			m_lock.unlock();
		}
	}

	/**
	 * @category 地图数据
	 * 获取地图输出图的大小。
	 *
	 * @return Dimension 即用 Dimension 保存图像的大小。
	 */
	public Dimension getImageSize() {
		if (this.getHandle() == 0) {
			String strMessage = InternalResource.loadString(
					"getIsModified()",
					"Handle_ObjectHasBeenDisposed",
					"mapping_resources");
			throw new IllegalStateException(strMessage);
		}
		Dimension sizeResult = null;
		// A copy is returned in both cases, so changing it does not resize the map. With a control
		// bound, the control's current width and height are reported instead of m_imageSize.
		if (m_mapControl == null) {
			sizeResult = new Dimension(m_imageSize);
		} else {
			sizeResult = new Dimension(m_mapControl.getWidth(),
					m_mapControl.getHeight());
		}
		return sizeResult;
	}

	public void setImageSize(Dimension size) {
		if (this.getHandle() == 0) {
			String strMessage = InternalResource.loadString(
					"getIsModified()",
					"Handle_ObjectHasBeenDisposed",
					"mapping_resources");
			throw new IllegalStateException(strMessage);
		}
		if (size == null) {
			String strMessage = InternalResource.loadString("size",
					"Global_ArgumentNull",
					"mapping_resources");
			throw new NullPointerException(strMessage);
		}
		// Non-positive width and height are rejected before m_imageSize is touched, so a failed
		// call leaves the stored size unchanged.
		if (size.getWidth() <= 0) {
			String strMessage = InternalResource.loadString("size",
					"Map_ImageWidthShouldBePositive",
					"mapping_resources");
			throw new IllegalArgumentException(strMessage);
		}

		if (size.getHeight() <= 0) {
			String strMessage = InternalResource.loadString("size",
					"Map_ClientHeightShouldBePositive",
					"mapping_resources");
			throw new IllegalArgumentException(strMessage);
		}
		// m_imageSize is updated before locking. With a control bound, the control is resized to
		// the new size and the size is then pushed to the handle, keeping the control and the map
		// in step.
		m_imageSize.width = size.width;
		m_imageSize.height = size.height;
		m_lock.lock();
		if (m_mapControl == null) {
			MapNative.jni_SetImageSize(this.getHandle(), size.width,
					size.height);
		} else {
			this.m_mapControl.setSize(m_imageSize);
			MapNative.jni_SetImageSize(this.getHandle(), size.width,
					size.height);
		}
		m_lock.unlock();
	}

	/**
	 * @category 绘制相关
	 * 获取一个值，该值指示地图中的数据是否允许重复显示。
	 *
	 * @return Boolean 类型的值, 为 true 时，地图中的数据允许重复显示。
	 */
	public boolean isOverlapDisplayed() {
		if (this.getHandle() == 0) {
			String strMessage = InternalResource.loadString(
					"isOverlapDisplayed()",
					"Handle_ObjectHasBeenDisposed",
					"mapping_resources");
			throw new IllegalStateException(strMessage);
		}
		return MapNative.jni_GetIsOverlapDisplayed(this.getHandle());
	}
	
	/**
	 * @category 绘制相关
	 * 设置一个值，该值指示地图中的数据是否允许重复显示。
	 *
	 * @param value 是否允许重复显示
	 */
	public void setOverlapDisplayed(boolean value) {
		if (this.getHandle() == 0) {
			String strMessage = InternalResource.loadString(
					"setOverlapDisplayed(boolean value)",
					"Handle_ObjectHasBeenDisposed",
					"mapping_resources");
			throw new IllegalStateException(strMessage);
		}
		MapNative.jni_SetIsOverlapDisplayed(this.getHandle(), value);
	}
	
	/**
	 * @category 绘制相关
	 * 获取一个值，该值指示地图是否完整显示标签（不因跨越图幅而截断）。
	 *
	 * @return Boolean 类型的值, 为 true 时，地图完整显示标签。
	 */
	public boolean isFullLabel() {
		if (this.getHandle() == 0) {
			String strMessage = InternalResource.loadString(
					"isFullLabel()",
					"Handle_ObjectHasBeenDisposed",
					"mapping_resources");
			throw new IllegalStateException(strMessage);
		}
		return MapNative.jni_GetIsFullLabel(this.getHandle());
	}

	/**
	 * @category 绘制相关
	 * 设置一个值，该值指示地图是否完整显示标签。
	 *
	 * @param value 是否完整显示标签
	 */
	public void setFullLabel(boolean value) {
		if (this.getHandle() == 0) {
			String strMessage = InternalResource.loadString(
					"setFullLabel(boolean value)",
					"Handle_ObjectHasBeenDisposed",
					"mapping_resources");
			throw new IllegalStateException(strMessage);
		}
		MapNative.jni_SetIsFullLabel(this.getHandle(), value);
	}

	/**
	 * @category 绘制相关
	 * 获取地图数据的叠加显示参数
	 * @return 地图叠加显示参数对象
	 */
	public MapOverlapDisplayedOptions getOverlapDisplayedOptions() {
		if (this.getHandle() == 0) {
			String strMessage = InternalResource.loadString(
					"getOverlapDisplayedOptions()",
					"Handle_ObjectHasBeenDisposed",
					"mapping_resources");
			throw new IllegalStateException(strMessage);
		}
		// Built once as a non-owning wrapper around the map's options handle. A zero handle leaves
		// the field null, and null is returned.
		if (m_overlapDisplayedOptions == null) {
			long handle = MapNative
					.jni_GetOverlapDisplayedOptionsHandle(this.getHandle());
			if (handle != 0) {
				m_overlapDisplayedOptions = new MapOverlapDisplayedOptions(
						handle, false);
			}
		}
		return m_overlapDisplayedOptions;
	}
	
	/**
	 * @category 绘制相关
	 * 设置地图数据的叠加显示参数
	 * @param value 地图叠加显示参数对象
	 */
	public void setOverlapDisplayedOptions(MapOverlapDisplayedOptions value) {
		if (this.getHandle() == 0) {
			String strMessage = InternalResource.loadString(
					"setOverlapDisplayedOptions(MapOverlapDisplayedOptions value)",
					"Handle_ObjectHasBeenDisposed",
					"mapping_resources");
			throw new IllegalStateException(strMessage);
		}
		// A null value and a disposed value both report ArgumentNull; the value is then kept
		// reachable until after the native call.
		if (value == null || InternalHandle.getHandle(value) == 0) {
			String strMessage = InternalResource.loadString("value",
					"Global_ArgumentNull",
					"mapping_resources");
			throw new IllegalArgumentException(strMessage);
		}
		long handle = InternalHandle.getHandle(value);
		MapNative.jni_SetOverlapDisplayedOptionsHandle(this.getHandle(), handle);
		com.torrerio.data.InternalHandleDisposable.makeSureNativeObjectLive(value);
	}
	
	/**
	 * @category 其他
	 * 获取地图的网格设置信息。
	 * @return GridSetting对象
	 */
	public GridSetting getGrid() {
		if (this.getHandle() == 0) {
			String strMessage = InternalResource.loadString("getGrid()",
					"Handle_ObjectHasBeenDisposed",
					"mapping_resources");
			throw new IllegalStateException(strMessage);
		}
		// The grid wrapper is built with this map as its owner on first use, and the same object
		// is returned afterwards.
		if (m_gridSetting == null) {
			m_gridSetting = new GridSetting(this);
		}
		return m_gridSetting;
	}

	/**
	 * @category 其他
	 * 地图网格设置，将参数中的各项设置复制到地图的网格设置中
	 * @param value 网格设置
	 */
	public void setGrid(GridSetting value) {
		if (this.getHandle() == 0) {
			String strMessage = InternalResource.loadString(
					"setGrid(GridSetting value)",
					"Handle_ObjectHasBeenDisposed",
					"mapping_resources");
			throw new IllegalStateException(strMessage);
		}
		if (m_gridSetting == null) {
			m_gridSetting = new GridSetting(this);
		}
		// The eight settings are copied one by one into the map's own grid, so the caller's
		// GridSetting is not kept. A null value throws NullPointerException at the first getter.
		m_gridSetting.setDashStyle(value.getDashStyle());
		m_gridSetting.setHorizontalSpacing(value.getHorizontalSpacing());
		m_gridSetting.setSizeFixed(value.isSizeFixed());
		m_gridSetting.setSnapable(value.isSnapable());
		m_gridSetting.setSolidStyle(value.getSolidStyle());
		m_gridSetting.setType(value.getType());
		m_gridSetting.setVerticalSpacing(value.getVerticalSpacing());
		m_gridSetting.setVisible(value.isVisible());
	}

	/**
	 * 获取地图的索引资源对象
	 * @return Resources 索引资源对象
	 */
	@Deprecated
	public Resources getResouces() {
		// Delegates to getResources, so the two methods share the same cached wrapper.
		return this.getResources();
	}
	
	/**
	 * @category 其他
	 * 获取地图的索引资源对象
	 * @return 索引资源对象
	 */
	public Resources getResources() {
		if (this.getHandle() == 0) {
			String strMessage = InternalResource.loadString("getResouces()",
					"Handle_ObjectHasBeenDisposed",
					"mapping_resources");
			throw new IllegalStateException(strMessage);
		}

		// The wrapper is created with the current workspace, on first use only. A zero resource
		// handle leaves the field null, and null is returned.
		if (this.m_resources == null) {
			long resHandle = MapNative.jni_GetResouces(this.getHandle());
			if (resHandle != 0) {
				this.m_resources = InternalResources.createInstance(
						this.m_workspace, resHandle);
			}
		}
		return this.m_resources;
	}

	/**
	 * @category 其他
	 * 设置地图的索引资源对象，为 null 时清除地图的索引资源
	 * @param resources 索引资源对象
	 */
	public void setResources(Resources resources) {
		if (this.getHandle() == 0) {
			String strMessage = InternalResource.loadString(
					"setResources(Resources resources)",
					"Handle_ObjectHasBeenDisposed",
					"mapping_resources");
			throw new IllegalStateException(strMessage);
		}
		long longResource = 0;
		// Passing null detaches the map's resources and clears the handle of any cached wrapper.
		// That wrapper object itself stays in m_resources.
		if (resources == null) {
			longResource = MapNative.jni_SetResources(this.getHandle(), 0);
			if (this.m_resources != null) {
				InternalResources.clearHandle(this.m_resources);
			}
		} else {
			longResource = com.torrerio.data.InternalHandleDisposable.getHandle(resources);
			if (longResource == 0) {
				String strMessage = InternalResource.loadString("resources",
						"Global_ArgumentObjectHasBeenDisposed",
						"mapping_resources");
				throw new IllegalArgumentException(strMessage);
			} else {
				// The native setter returns the handle the map now uses, and the cached wrapper is
				// repointed to it. A previously fetched Resources object therefore keeps following
				// the map.
				longResource = MapNative.jni_SetResources(this.getHandle(),
						longResource);
				if (this.m_resources != null) {
					InternalResources.refreshHandle(this.m_resources,
							longResource);
				}
			}
		}
		com.torrerio.data.InternalHandleDisposable.makeSureNativeObjectLive(resources);
	}

	/**
	 * @category 地图数据
	 * 获取地图的自定义范围。
	 *
	 * @return Rectangle2D 即用户指定的地图自定义区域
	 */
	public Rectangle2D getCustomBounds() {
		if (this.getHandle() == 0) {
			String strMessage = InternalResource.loadString(
					"outputMapToEMF(String fileName)",
					"Handle_ObjectHasBeenDisposed",
					"mapping_resources");
			throw new IllegalStateException(strMessage);
		}
		// Same four-value layout as getBounds, read from the custom-bounds slot.
		double[] bounds = new double[4];
		MapNative.jni_GetCustomBounds(this.getHandle(), bounds);
		Rectangle2D boundsResult = new Rectangle2D(bounds[0], bounds[1],
				bounds[2], bounds[3]);
		return boundsResult;
	}
	
	/**
	 * @category 地图数据
	 * 设置地图的自定义范围。
	 * @param rectangle2D 自定义范围
	 */
	public void setCustomBounds(Rectangle2D rectangle2D) {
		if (this.getHandle() == 0) {
			String strMessage = InternalResource.loadString(
					"setCustomBounds(Rectangle2D rectangle2D)",
					"Handle_ObjectHasBeenDisposed",
					"mapping_resources");
			throw new IllegalStateException(strMessage);
		}
		// The rectangle is not null-checked, so null throws NullPointerException while m_lock is
		// held at the getLeft call.
		m_lock.lock();
		MapNative.jni_SetCustomBounds(this.getHandle(), rectangle2D.getLeft(),
				rectangle2D.getBottom(), rectangle2D.getRight(),
				rectangle2D.getTop());
		m_lock.unlock();
	}

	/**
	 * @category 地图数据
	 * 获取是否启用自定义范围。
	 * @return 是否启用自定义范围
	 */
	public boolean isCustomBoundsEnabled() {
		if (this.getHandle() == 0) {
			String strMessage = InternalResource.loadString(
					"isCustomBoundsEnabled()",
					"Handle_ObjectHasBeenDisposed",
					"mapping_resources");
			throw new IllegalStateException(strMessage);
		}
		return MapNative.jni_IsCustomBoundsEnabled(this.getHandle());
	}

	/**
	 * @category 地图数据
	 * 设置是否启用自定义范围。
	 * @param value
	 *            Boolean 类型的值，指示是否启用自定义范围，true 为启用，false 为不启用。
	 */
	public void setCustomBoundsEnabled(boolean value) {
		if (this.getHandle() == 0) {
			String strMessage = InternalResource.loadString(
					"setCustomBoundsEnabled()",
					"Handle_ObjectHasBeenDisposed",
					"mapping_resources");
			throw new IllegalStateException(strMessage);
		}
		MapNative.jni_SetCustomBoundsEnabled(this.getHandle(), value);
	}

	/**
	 * @category 地图数据
	 * 获取一个值，该值指示是否指定可见比例尺。
	 * @return 是否指定可见比例尺，true 为指定，false为不指定。
	 */
	public boolean isVisibleScalesEnabled() {
		if (this.getHandle() == 0) {
			String strMessage = InternalResource.loadString(
					"isVisibleScalesEnabled()",
					"Handle_ObjectHasBeenDisposed",
					"mapping_resources");
			throw new IllegalStateException(strMessage);
		}
		return MapNative.jni_IsVisibleScalesEnabled(this.getHandle());
	}
	
	/**
	 * @category 地图数据
	 * 设置是否指定可见比例尺。
	 * @param value 是否指定可见比例尺，true 为指定，false 为不指定。
	 */
	public void setVisibleScalesEnabled(boolean value) {
		if (this.getHandle() == 0) {
			String strMessage = InternalResource.loadString(
					"setVisibleScalesEnabled()",
					"Handle_ObjectHasBeenDisposed",
					"mapping_resources");
			throw new IllegalStateException(strMessage);
		}
		MapNative.jni_SetVisibleScalesEnabled(this.getHandle(), value);
	}
	
	/**
	 * @category 地图数据
	 * 获取地图可见比例尺集合，
	 * 该属性及其对应的方法可为地图制定一系列的可见比例尺。
	 * @return double[] 地图可见比例尺数组
	 *
	 */
	public double[] getVisibleScales() {
		if (this.getHandle() == 0) {
			String strMessage = InternalResource.loadString(
					"getVisibleScales()",
					"Handle_ObjectHasBeenDisposed",
					"mapping_resources");
			throw new IllegalStateException(strMessage);
		}
		// The array comes straight from MapNative; its length is the number of visible scales the
		// map currently holds.
		return MapNative.jni_GetVisibleScales(this.getHandle());
	}

	/**
	 * @category 地图数据
	 * 设置地图可见比例尺
	 * @param values
	 *            double[] 地图可见比例尺数组
	 */
	public void setVisibleScales(double[] values) {
		if (this.getHandle() == 0) {
			String strMessage = InternalResource.loadString(
					"setVisibleScales()",
					"Handle_ObjectHasBeenDisposed",
					"mapping_resources");
			throw new IllegalStateException(strMessage);
		}
		// A null array is rejected with IllegalStateException. An empty array is passed on as it
		// is.
		if(null==values){
			String strMessage = InternalResource.loadString(
					"setVisibleScales()",
					"Handle_ObjectHasBeenDisposed",
					"mapping_resources");
			throw new IllegalStateException(strMessage);
		}
		MapNative.jni_SetVisibleScales(this.getHandle(), values);
	}
	
	/**
	 * @category 地图数据
	 * 返回一个值，该值指示是否对文本启用抗锯齿。
	 *
	 * @return 是否对文本启用抗锯齿，true 为启用抗锯齿，false为不启用抗锯齿。
	 */
	public boolean isTextAntialias() {
		if (this.getHandle() == 0) {
			String strMessage = InternalResource.loadString(
					"isTextAntialias()",
					"Handle_ObjectHasBeenDisposed",
					"mapping_resources");
			throw new IllegalStateException(strMessage);
		}
		return MapNative.jni_IsTextAntialias(this.getHandle());
	}

	/**
	 * @category 地图数据
	 * 设置一个值，该值指示是否对文本启用抗锯齿。
	 *
	 * @param value
	 *            Boolean 类型的值，指示是否对文本启用抗锯齿，true 为启用抗锯齿，false 为不启用抗锯齿。
	 */
	public void setTextAntialias(boolean value) {
		if (this.getHandle() == 0) {
			String strMessage = InternalResource.loadString(
					"setTextAntialias()",
					"Handle_ObjectHasBeenDisposed",
					"mapping_resources");
			throw new IllegalStateException(strMessage);
		}
		MapNative.jni_SetTextAntialias(this.getHandle(), value);
	}
	
	/**
	 * @category 地图数据
	 * 返回一个值，该值指示是否对线和面对象的边线启用抗锯齿。
	 *
	 * @return 是否对线和面对象的边线启用抗锯齿，true 为启用抗锯齿，false 为不启用抗锯齿。
	 */
	public boolean isLineAntialias() {
		if (this.getHandle() == 0) {
			String strMessage = InternalResource.loadString(
					"isLineAntialias()",
					"Handle_ObjectHasBeenDisposed",
					"mapping_resources");
			throw new IllegalStateException(strMessage);
		}
		return MapNative.jni_IsLineAntialias(this.getHandle());
	}
	
	/**
	 * @category 地图数据
	 * 设置一个值，该值指示是否对线和面对象的边线启用抗锯齿。
	 * @param value  Boolean 类型的值，指示是否对线和面对象的边线启用抗锯齿，true 为启用抗锯齿，false为不启用抗锯齿。
	 *
	 */
	public void setLineAntialias(boolean value) {
		if (this.getHandle() == 0) {
			String strMessage = InternalResource.loadString(
					"setLineAntialias()",
					"Handle_ObjectHasBeenDisposed",
					"mapping_resources");
			throw new IllegalStateException(strMessage);
		}
		MapNative.jni_SetLineAntialias(this.getHandle(), value);
	}
	
	/**
	 * @category 其他
	 * 将地图输出为增强型图元文件 (.emf 文件)。
	 * @param fileName String 目标文件名。
	 * @return  输出是否成功，成功则为true 否则为false。
	 */
	public boolean outputMapToEMF(String fileName) {
		// The chart check runs first, and it throws for a zero handle, so the handle test below is
		// only reached with a live handle. When chart output is not allowed, false is returned
		// without writing a file.
		if (!IsCanOutputChartPicture()) {
			return false;
		}

		if (this.getHandle() == 0) {
			String strMessage = InternalResource.loadString(
					"outputMapToEMF(String fileName)",
					"Handle_ObjectHasBeenDisposed",
					"mapping_resources");
			throw new IllegalStateException(strMessage);
		}
		if (fileName == null || fileName.trim().length() == 0) {
			String strMessage = InternalResource.loadString("fileName",
					"Global_StringIsNullOrEmpty",
					"mapping_resources");
			throw new IllegalArgumentException(strMessage);
		}
		// Only the parent directory is checked. A bare name like out.emf has no parent and passes,
		// while dir/out.emf needs dir to exist.
		if (!isDirectoryExisted(fileName)) {
			String strMessage = InternalResource.loadString("fileName:"
					+ fileName, "Global_PathIsNotValid",
					"mapping_resources");
			throw new IllegalArgumentException(strMessage);
		}
		// The suffix is forced to lower case: "Plan.EMF" becomes "Plan.emf" and "plan" becomes
		// "plan.emf".
		fileName = getFileNameWithSuffix(fileName, ".emf");
		// The size is always taken from m_imageSize, not from getImageSize, so a bound control's
		// own size is not used here.
		return MapNative.jni_OutputMapToEMF(this.getHandle(), fileName,
				this.m_imageSize.width, this.m_imageSize.height);
	}

	/**
	 * @category 其他
	 * 将地图输出为PDF文档。
	 * @param fileName String 目标文件名。
	 * @return  将地图输出为PDF文档 ，输出是否成功，成功则为true 否则为false。
	 *
	 */
	public boolean outputMapToPDF(String fileName) {
		if (!IsCanOutputChartPicture()) {
			return false;
		}

		if (this.getHandle() == 0) {
			String strMessage = InternalResource.loadString(
					"outputMapToPDF(String fileName,boolean isEntire)",
					"Handle_ObjectHasBeenDisposed",
					"mapping_resources");
			throw new IllegalStateException(strMessage);
		}
		// PDF output additionally requires a bound workspace that holds at least one datasource;
		// either failure throws IllegalStateException.
		if (!isWorkspaceAttatched()) {
			String strMessage = InternalResource.loadString("",
					"Map_WorkspaceIsEmpty",
					"mapping_resources");
			throw new IllegalStateException(strMessage);
		}

		if (fileName == null || fileName.trim().length() == 0) {
			String strMessage = InternalResource.loadString("fileName",
					"Global_StringIsNullOrEmpty",
					"mapping_resources");
			throw new IllegalArgumentException(strMessage);
		}
		if (m_imageSize.width <= 0) {
			String strMessage = InternalResource.loadString("imageWidth",
					"Map_ImageWidthShouldBePositive",
					"mapping_resources");
			throw new IllegalArgumentException(strMessage);
		}
		if (m_imageSize.height <= 0) {
			String strMessage = InternalResource.loadString("imageHeight",
					"Map_ImageHeightShouldBePositive",
					"mapping_resources");
			throw new IllegalArgumentException(strMessage);
		}
		// An empty datasource list is treated the same as a missing one.
		if (this.m_workspace.getDatasources() == null
				|| this.m_workspace.getDatasources().getCount() == 0) {
			String strMessage = InternalResource.loadString("",
					"Map_WorkspaceHasNoDatasource",
					"mapping_resources");
			throw new IllegalStateException(strMessage);
		}
		if (!isDirectoryExisted(fileName)) {
			String strMessage = InternalResource.loadString("fileName:"
					+ fileName, "Global_PathIsNotValid",
					"mapping_resources");
			throw new IllegalArgumentException(strMessage);
		}
		fileName = getFileNameWithSuffix(fileName, ".pdf");
		// The file name already carries ".pdf", and the size comes from m_imageSize.
		return MapNative.jni_OutputMapToPDF(this.getHandle(), fileName,
				m_imageSize.width, m_imageSize.height, 0, 0, false);
	}

	/**
	 * @category 其他
	 * 返回地图输出的BufferedImage。
	 * @return 地图输出的BufferedImage。BufferedImage 为 null，则说明生成失败。
	 */
	public BufferedImage outputMapToBitmap() {
		// Returns null, instead of throwing, when chart output is not allowed; a zero handle still
		// throws, from inside IsCanOutputChartPicture.
		if (!IsCanOutputChartPicture()) {
			return null;
		}
		if (this.getHandle() == 0) {
			String strMessage = InternalResource.loadString(
					"outputMapToBitmap",
					"Handle_ObjectHasBeenDisposed",
					"mapping_resources");
			throw new IllegalStateException(strMessage);
		}

		// 仅有一个扩展图层时由该图层自行绘制
		if (m_layers.getCount() == 1 && m_layers.get(0) instanceof LayerExtensionBase) {
			LayerExtensionBase layer = (LayerExtensionBase)m_layers.get(0);
			MapPainterEx painterEx = new MapPainterEx(this);
			layer.OnDraw(painterEx);
			painterEx.realeaseGraphics();
			return (BufferedImage)painterEx.getImage();
		} else {
			// Otherwise MapNative renders into an InternalBufferImage of m_imageSize. That image
			// is copied into a TYPE_3BYTE_BGR BufferedImage, which has no alpha channel, and then
			// disposed.
			InternalBufferImage memoryImage = new InternalBufferImage(
					m_imageSize.width, m_imageSize.height);
			if (com.torrerio.data.InternalHandleDisposable.getHandle(memoryImage) != 0) {
				MapNative.jni_OutputMapToBitmap(this.getHandle(),
						com.torrerio.data.InternalHandleDisposable.getHandle(memoryImage));
				BufferedImage image = new BufferedImage(m_imageSize.width,
						m_imageSize.height, BufferedImage.TYPE_3BYTE_BGR);
				image.getGraphics().drawImage(memoryImage.getMemoryImage(), 0,
						0, null);
				// The memory buffer is disposed as soon as its pixels have been drawn into the
				// returned image, so the caller owns only the BufferedImage.
				memoryImage.dispose();
				return image;
			} else {
				// A zero buffer handle means the memory image could not be created; this is
				// reported as a disposed-object state error.
				String strMessage = InternalResource.loadString(
						"outputMapToBitmap()",
						"Handle_ObjectHasBeenDisposed",
						"mapping_resources");
				throw new IllegalStateException(strMessage);
			}
		}
	}
	
	/**
	 * @category 其他
	 * 返回地图输出的BufferedImage。
	 * @param isBackTransparent 输出位图是否背景透明
	 * @return 地图输出的BufferedImage。BufferedImage 为 null，则说明生成失败。
	 */
	public BufferedImage outputMapToBitmap(boolean isBackTransparent) {
		// 不允许输出当前数据中包含的图表结果
		if (!IsCanOutputChartPicture()) {
			return null;
		}

		if (this.getHandle() == 0) {
			String strMessage = InternalResource.loadString(
					"outputMapToBitmap",
					"Handle_ObjectHasBeenDisposed",
					"mapping_resources");
			throw new IllegalStateException(strMessage);
		}

		// 仅有一个扩展图层时由该图层自行绘制
		if (m_layers.getCount() == 1 && m_layers.get(0) instanceof LayerExtensionBase) {
			LayerExtensionBase layer = (LayerExtensionBase)m_layers.get(0);
			MapPainterEx painterEx = new MapPainterEx(this);
			layer.OnDraw(painterEx);
			painterEx.realeaseGraphics();
			return (BufferedImage)painterEx.getImage();
		} else {
			InternalBufferImage memoryImage = new InternalBufferImage(
					m_imageSize.width, m_imageSize.height, isBackTransparent);
			if (com.torrerio.data.InternalHandleDisposable.getHandle(memoryImage) != 0) {
				MapNative.jni_OutputMapToBitmap(this.getHandle(),
						com.torrerio.data.InternalHandleDisposable.getHandle(memoryImage),
						isBackTransparent);
				// TYPE_4BYTE_ABGR keeps alpha, so a transparent background from the buffer
				// survives the copy; the buffer is read with the same flag.
				BufferedImage image = new BufferedImage(m_imageSize.width,
						m_imageSize.height, BufferedImage.TYPE_4BYTE_ABGR);
				image.getGraphics().drawImage(
						memoryImage.getMemoryImage(isBackTransparent), 0, 0,
						null);
				memoryImage.dispose();
				return image;
			} else {
				String strMessage = InternalResource.loadString(
						"outputMapToBitmap()",
						"Handle_ObjectHasBeenDisposed",
						"mapping_resources");
				throw new IllegalStateException(strMessage);
			}
		}
	}

	/**
	 * @category 其他
	 * 确保地图在当前地图中完全可显示相应的几何对象。方法执行后，所指定的几何对象完全显示在地图窗口范围内。
	 *
	 * @param geometry 要求完全显示的几何对象。
	 *
	 * @return 如果当前地图是否完全显示指定的几何对象，则返回 true；否则返回 false。
	 */
	public boolean ensureVisible(Geometry geometry) {
		if (this.getHandle() == 0) {
			String strMessage = InternalResource.loadString(
					"ensureVisible(Geometry geometry)",
					"Handle_ObjectHasBeenDisposed",
					"mapping_resources");
			throw new IllegalStateException(strMessage);
		}
		if (geometry == null) {
			String strMessage = InternalResource.loadString("geometry",
					"Global_ArgumentNull",
					"mapping_resources");
			throw new IllegalArgumentException(strMessage);
		}
		// A geometry whose handle is 0 is rejected as disposed. The ratio of 1 passed below asks
		// for the plain fit.
		long geoHanle = com.torrerio.data.InternalHandleDisposable.getHandle(geometry);
		if (geoHanle == 0) {
			String strMessage = InternalResource.loadString("geometry",
					"Handle_ObjectHasBeenDisposed",
					"mapping_resources");
			throw new IllegalArgumentException(strMessage);
		}
		boolean bResult = MapNative.jni_EnsureVisibleGeo(this.getHandle(),
				geoHanle, 1);
		// Keeps the geometry reachable until after the native call has used its handle.
		com.torrerio.data.InternalHandleDisposable.makeSureNativeObjectLive(geometry);
		return bResult;
	}
	
	/**
	 * @category 其他
	 * 确保地图在当前地图中完全可显示相应的几何对象。方法执行后，所指定的几何对象完全显示在地图窗口范围内。
	 *
	 * @param geometry
	 *            要求完全显示的几何对象。
	 * @param ratio
	 *            几何对象的显示范围占地图窗口范围的比例，该值必须大于0。比例值大于1，在地图中几何对象的长度宽度均大于地图窗口的长度
	 *            宽度；比例值等于1，在地图中几何对象的长度宽度等于地图窗口的长度 宽度；比例值小于1，在地图中几何对象的长度宽度小于地图窗口的长度
	 *            宽度。
	 *
	 * @return 如果当前地图是否完全显示指定的几何对象，则返回 true；否则返回 false。
	 */
	
	public boolean ensureVisible(Geometry geometry,double ratio) {
		if (this.getHandle() == 0) {
			String strMessage = InternalResource.loadString(
					"ensureVisible(Geometry geometry, double ratio)",
					"Handle_ObjectHasBeenDisposed",
					"mapping_resources");
			throw new IllegalStateException(strMessage);
		}
		// The ratio is checked before the geometry, so ensureVisible(null, 0) reports the ratio
		// error, not the null geometry.
		if (ratio <= 0) {
			String strMessage = InternalResource.loadString("ratio",
					"Map_EnsureVisibleRatioShouldBeMoreThanZero",
					"mapping_resources");
			throw new IllegalArgumentException(strMessage);
		}
		if (geometry == null) {
			String strMessage = InternalResource.loadString("geometry",
					"Global_ArgumentNull",
					"mapping_resources");
			throw new IllegalArgumentException(strMessage);
		}
		long geoHanle = com.torrerio.data.InternalHandleDisposable.getHandle(geometry);
		if (geoHanle == 0) {
			String strMessage = InternalResource.loadString("geometry",
					"Handle_ObjectHasBeenDisposed",
					"mapping_resources");
			throw new IllegalArgumentException(strMessage);
		}
		boolean bResult = MapNative.jni_EnsureVisibleGeo(this.getHandle(),
				geoHanle, ratio);
		com.torrerio.data.InternalHandleDisposable.makeSureNativeObjectLive(geometry);
		return bResult;
	}
	
	/**
	 * @category 其他
	 * 确保地图在当前地图中完全可显示相应的记录集。方法执行后，所指定的记录集完全显示在地图窗口范围内。
	 * @param recordset 要求完全显示的记录集。
	 * @return 如果当前地图是否完全显示指定的记录集，则返回 true；否则返回 false。
	 */
	public boolean ensureVisible(Recordset recordset) {

		if (this.getHandle() == 0) {
			String strMessage = InternalResource.loadString(
					"ensureVisible(Recordset recordset)",
					"Handle_ObjectHasBeenDisposed",
					"mapping_resources");
			throw new IllegalStateException(strMessage);
		}

		if (recordset == null) {
			String strMessage = InternalResource.loadString("recordset",
					"Global_ArgumentNull",
					"mapping_resources");
			throw new IllegalArgumentException(strMessage);
		}
		long recordsetHandle = com.torrerio.data.InternalHandleDisposable.getHandle(recordset);
		if (recordsetHandle == 0) {
			String strMessage = InternalResource.loadString("recordset",
					"Handle_ObjectHasBeenDisposed",
					"mapping_resources");
			throw new IllegalArgumentException(strMessage);
		}
		// Same flow as the geometry overload, with a ratio of 1, and the recordset is kept
		// reachable until after the native call.
		boolean bResult = MapNative.jni_EnsureVisibleRecordset(
				this.getHandle(), recordsetHandle, 1);
		com.torrerio.data.InternalHandleDisposable.makeSureNativeObjectLive(recordset);
		return bResult;

	}

	/**
	 * @category 其他
	 * 确保地图在当前地图中完全可显示相应的记录集。方法执行后，所指定的记录集完全显示在地图窗口范围内。

	 * @param recordset 要求完全显示的记录集。
	 * @param ratio 记录集的显示范围占地图窗口范围的比例，该值必须大于 0。比例值大于 1，在地图中记录集的长度宽度均大于地图窗
	                口的长度和宽度；比例值等于 1，在地图中记录集的长度宽度等于地图窗口的长度和宽度；比例值在大于 0 比例值小于
	                1，在地图中记录集的长度和宽度小于地图窗口的 长度和宽度。
	 * @return 如果当前地图是否完全显示指定的记录集，则返回 true；否则返回 false。
	 */
	public boolean ensureVisible(Recordset recordset, double ratio) {

		if (this.getHandle() == 0) {
			String strMessage = InternalResource.loadString(
					"ensureVisible(Recordset recordset, double ratio)",
					"Handle_ObjectHasBeenDisposed",
					"mapping_resources");
			throw new IllegalStateException(strMessage);
		}
		// As with geometries, a non-positive ratio is reported before a null recordset is.
		if (ratio <= 0) {
			String strMessage = InternalResource.loadString("ratio",
					"Map_EnsureVisibleRatioShouldBeMoreThanZero",
					"mapping_resources");
			throw new IllegalArgumentException(strMessage);
		}
		if (recordset == null) {
			String strMessage = InternalResource.loadString("recordset",
					"Global_ArgumentNull",
					"mapping_resources");
			throw new IllegalArgumentException(strMessage);
		}
		long recordsetHandle = com.torrerio.data.InternalHandleDisposable.getHandle(recordset);
		if (recordsetHandle == 0) {
			String strMessage = InternalResource.loadString("recordset",
					"Handle_ObjectHasBeenDisposed",
					"mapping_resources");
			throw new IllegalArgumentException(strMessage);
		}
		boolean bResult = MapNative.jni_EnsureVisibleRecordset(
				this.getHandle(), recordsetHandle, ratio);
		com.torrerio.data.InternalHandleDisposable.makeSureNativeObjectLive(recordset);
		return bResult;
	}

	/**
	 * @category 其他
     * 确保地图在当前地图中完全可显示相应的图层。方法执行后，所指定的图层完全显示在地图窗口范围内。
	 * @param layer 要求完全可显示的图层。
	 * @return 如果当前地图是否完全显示指定的图层，则返回 true；否则返回 false。
	 */
	public boolean ensureVisible(Layer layer) {
		if (this.getHandle() == 0) {
			String strMessage = InternalResource.loadString(
					"ensureVisible(Layer layer)",
					"Handle_ObjectHasBeenDisposed",
					"mapping_resources");
			throw new IllegalStateException(strMessage);
		}
		if (layer == null) {
			String strMessage = InternalResource.loadString("layer",
					"Global_ArgumentNull",
					"mapping_resources");
			throw new IllegalArgumentException(strMessage);
		}
		long layerHandle = InternalHandle.getHandle(layer);
		if (layerHandle == 0) {
			String strMessage = InternalResource.loadString("layer",
					"Handle_ObjectHasBeenDisposed",
					"mapping_resources");
			throw new IllegalArgumentException(strMessage);
		}
		// Layers are passed by handle with a ratio of 1; the result comes straight from MapNative.
		boolean bResult = MapNative.jni_EnsureVisibleLayer(this.getHandle(),
				layerHandle, 1);
		return bResult;
	}

	/**
	 * @category 其他
	 * 确保地图在当前地图中完全可显示相应的图层。方法执行后，所指定的图层完全显示在地图窗口范围内。
	 * @param layer 要求完全显示的图层。
	 * @param ratio 图层的显示范围占地图窗口范围的比例，该值必须大于0。比例值大于1，在地图中图层的长度宽度均大于地图窗
	               口的长度宽度；比例值等于1，在地图中图层的长度宽度等于地图窗口的长度宽度；比例值小于1，在地图中图层的长度和
	               宽度小于地图窗口的 长度和宽度。
	 *
	 * @return 如果当前地图是否完全显示指定的图层，则返回 true；否则返回 false。
	 */
	public boolean ensureVisible(Layer layer, double ratio) {
		if (this.getHandle() == 0) {
			String strMessage = InternalResource.loadString(
					"ensureVisible(Layer layer, double ratio)",
					"Handle_ObjectHasBeenDisposed",
					"mapping_resources");
			throw new IllegalStateException(strMessage);
		}

		if (layer == null) {
			String strMessage = InternalResource.loadString("layer",
					"Global_ArgumentNull",
					"mapping_resources");
			throw new IllegalArgumentException(strMessage);
		}
		long layerHandle = InternalHandle.getHandle(layer);
		if (layerHandle == 0) {
			String strMessage = InternalResource.loadString("layer",
					"Handle_ObjectHasBeenDisposed",
					"mapping_resources");
			throw new IllegalArgumentException(strMessage);
		}

		// Unlike the geometry and recordset overloads, no positive-ratio check is made here, so
		// any ratio is passed on.
		return MapNative.jni_EnsureVisibleLayer(this.getHandle(), layerHandle,
				ratio);
	}

	/**
	 * @category 地图操作
	 * 打开地图。
	 * @param name
	 *            String 地图命名。
	 * @return 返回是否成功。地图打开成功，返回值为 true，失败则返回 false。
	 */
	public boolean open(String name) {
		if (this.getHandle() == 0) {
			String strMessage = InternalResource.loadString(
					"open(String name)",
					"Handle_ObjectHasBeenDisposed",
					"mapping_resources");
			throw new IllegalStateException(strMessage);
		}
		// open needs a live workspace, then a non-blank name that the workspace's Maps can find.
		// An unknown name, where indexOf returns -1, throws instead of returning false.
		if (m_workspace == null
				|| com.torrerio.data.InternalHandle.getHandle(m_workspace) == 0) {
			String strMessage = InternalResource.loadString("open(String name)",
					"Map_SetTheWorkspaceFirst",
					"mapping_resources");
			throw new IllegalStateException(strMessage);
		}
		if (name == null || name.trim().length() == 0) {
			String strMessage = InternalResource.loadString("name",
					"Global_StringIsNullOrEmpty",
					"mapping_resources");
			throw new IllegalArgumentException(strMessage);
		}
		Maps manager = this.m_workspace.getMaps();
		int i = manager.indexOf(name);
		if (i == -1) {
			String strMessage = InternalResource.loadString("name",
					"Global_SpecifiedNameNotExist",
					"mapping_resources");
			throw new IllegalArgumentException(strMessage);
		}
		m_lock.lock();
		boolean result=false;
		try{
		// The size in force before jni_Open is pushed back afterwards, so the output size set by
		// the caller, as in main, is the one used after opening.
		Dimension size = this.getImageSize();
		
		// manager.get(i) passes the name as it is stored in the workspace list, not the caller's
		// string.
		result = MapNative.jni_Open(this.getHandle(), manager.get(i));

		this.setImageSize(size);

		if (result) {
			// Wrappers of the previously open map are cleared before getLayers builds new ones
			// over the opened map. Bookmarks are fetched at the same time.
			clearLayers();
			getLayers();
			// 打开时同时获取书签
			getBookMarks();
			
			// Opened listeners run while this thread still holds m_lock. Because the lock is
			// reentrant, a listener on the same thread may call back into the map.
			MapOpenedEvent event = new MapOpenedEvent(this, this);
            this.fireMapOpened(event);
		}
		}finally{
			m_lock.unlock();
		}
		return result;
	}
	
	/**
	 * @category 地图操作
	 * 关闭地图，并释放资源。
	 */
	public void close() {
		if (this.getHandle() == 0) {
			String strMessage = InternalResource.loadString(
					"close()",
					"Handle_ObjectHasBeenDisposed",
					"mapping_resources");
			throw new IllegalStateException(strMessage);
		}
		// A map with no workspace has nothing open, so close quietly returns.
		if (this.m_workspace == null) {
			return;
		}
		// A workspace that was disposed while still bound makes close throw, which also makes
		// setWorkspace and dispose fail in that state.
		if (com.torrerio.data.InternalHandle.getHandle(this.m_workspace) == 0) {
			String strMessage = InternalResource.loadString(
					"close()",
					"Map_CloseMapBeforeDisposeWksp",
					"mapping_resources");
			throw new java.lang.IllegalStateException(strMessage);
		} else {
			// 若在EditState状态下，close地图对象，要清除MapControl编辑环境
			if (m_mapControl != null) {
				// An edit session on the bound control is cleared before the map is closed under
				// it.
				InternalMapControl.clearEdit(m_mapControl);
			}
			// The clip region wrapper is dropped so that the next getClipRegion builds a new one
			// over the closed map's region.
			m_clipRegion = null;
			m_lock.lock();
			try{
			// As in open, the size read before jni_Close is pushed back afterwards, so closing
			// keeps the output size.
			Dimension size = this.getImageSize();
			MapNative.jni_Close(this.getHandle());
			this.setImageSize(size);

            if (this.m_layers != null) {
				// Draw listeners are detached from the old Layers before clearLayers clears the
				// handles of the layers they were attached to.
				this.m_layers.removeAllDrawReleatedListeners();
			}
			this.clearLayers();
			// Dynamic layers and bookmarks are cleared and set to null so they are rebuilt on next
			// use. Tracking and screen layer wrappers are left in place.
			if (m_DynamicLayers != null) {
				m_DynamicLayers.cleanHandle();
				m_DynamicLayers = null;
			}
			if(m_bookMarks!=null){
				m_bookMarks.cleanHandle();
				m_bookMarks = null;
			}
			MapClosedEvent event = new MapClosedEvent(this, this);
		    this.fireMapClosed(event);
            		
			}
			finally{
				m_lock.unlock();
			}
			
		}
	}
	
	/**
	 * @category 选择集管理
	 *  返回地图中所有图层的选择集。
	 * @param hasGeometrySelected
	 *            是否只返回选中对象的选择集，如果为 True，则只返回对象个数大于 0 的选择集
	 * @return 当前地图所有选择集
	 */
	public Selection[] findSelection(
			boolean hasGeometrySelected) {
		if (this.getHandle() == 0) {
			String strMessage = InternalResource.loadString(
					"getSelection(boolean allVisibleLayer)",
					"Handle_ObjectHasBeenDisposed",
					"mapping_resources");
			throw new IllegalStateException(strMessage);
		}
		ArrayList<Selection> selectionArray = new ArrayList<Selection>();
		// getAllLayers(false) supplies the layers. With three layers whose selections hold 0, 2
		// and 5 objects, true returns two selections and false returns three; null selections are
		// always skipped.
		for (Layer layer : this.getLayers().getAllLayers(false)) {
			Selection selection = layer.getSelection();
			if (selection != null
					&& (!hasGeometrySelected || selection.getCount() > 0)) {
				selectionArray.add(selection);
			}
		}
		Selection[] selectionResult = selectionArray
				.toArray(new Selection[0]);
		return selectionResult;
	}
	
	/**
	 * @category 其他
	 * 将地图输出为BMP格式图片
	 * @param fileName String 目标文件名。
	 * @return  输出是否成功，成功则为true 否则为false。
	 */
	public boolean outputMapToBMP(String fileName) {
		if (!IsCanOutputChartPicture()) {
			return false;
		}

		if (this.getHandle() == 0) {
			String strMessage = InternalResource.loadString(
					"outputMapToBMP(String fileName)",
					"Handle_ObjectHasBeenDisposed",
					"mapping_resources");
			throw new IllegalStateException(strMessage);
		}
		if (fileName == null || fileName.trim().length() == 0) {
			String strMessage = InternalResource.loadString("fileName",
					"Global_StringIsNullOrEmpty",
					"mapping_resources");
			throw new IllegalArgumentException(strMessage);
		}

		if (!isDirectoryExisted(fileName)) {
			String strMessage = InternalResource.loadString("fileName:"
					+ fileName, "Global_PathIsNotValid",
					"mapping_resources");
			throw new IllegalArgumentException(strMessage);
		}
		fileName = getFileNameWithSuffix(fileName, ".bmp");
		// The BMP output goes through the private outputMapToFile, which adds the workspace and
		// size checks and passes m_imageSize.
		return outputMapToFile(fileName, InternalImageType.BMP,
				this.m_imageSize.width, this.m_imageSize.height);
	}
	
	/**
	 * @category 其他
	 * 将地图输出为jpg格式图片
	 * @param fileName String  生成的 JPG 文件路径。
	 * @return  输出是否成功，成功则为true 否则为false。
	 */
	public boolean outputMapToJPG(String fileName) {
		if (!IsCanOutputChartPicture()) {
			return false;
		}

		if (this.getHandle() == 0) {
			String strMessage = InternalResource
					.loadString(
							"outputMapToJPG(String fileName, int imageWidth, int imageHeight)",
							"Handle_ObjectHasBeenDisposed",
							"mapping_resources");
			throw new IllegalStateException(strMessage);
		}
		if (fileName == null || fileName.trim().length() == 0) {
			String strMessage = InternalResource.loadString("fileName",
					"Global_StringIsNullOrEmpty",
					"mapping_resources");
			throw new IllegalArgumentException(strMessage);
		}
		
		if (!isDirectoryExisted(fileName)) {
			String strMessage = InternalResource.loadString("fileName:"
					+ fileName, "Global_PathIsNotValid",
					"mapping_resources");
			throw new IllegalArgumentException(strMessage);
		}
		// Same path as BMP, with a ".jpg" suffix and the JPG image type.
		fileName = getFileNameWithSuffix(fileName, ".jpg");
		return outputMapToFile(fileName, InternalImageType.JPG,
				this.m_imageSize.width, this.m_imageSize.height);

	}

	/**
	 * Outputs the map as a JPG image of the given quality (1 to 100).
	 */
	public boolean outputMapToJPG(String fileName, int quality) {
		// checkedImageFileName returns null when chart output is not allowed, which makes this
		// return false. No parent-directory check is made on this path.
		fileName = checkedImageFileName("outputMapToJPG(String fileName, int quality)", fileName, ".jpg");
		return fileName != null && MapNative.jni_OutputMapToJPG(getHandle(), fileName, this.m_imageSize.width,
				this.m_imageSize.height, quality);
	}

	/**
	 * The checks of an image output that has a native of its own (JPG with quality, WEBP): null when
	 * the map cannot output a picture, else the file name with the format's suffix.
	 */
	private String checkedImageFileName(String method, String fileName, String suffix) {
		// Returns null rather than throwing when chart output is disallowed, so callers can turn
		// that into a false result; every other failure throws.
		if (!IsCanOutputChartPicture()) {
			return null;
		}
		if (this.getHandle() == 0) {
			String strMessage = InternalResource.loadString(method,
					"Handle_ObjectHasBeenDisposed", "mapping_resources");
			throw new IllegalStateException(strMessage);
		}
		if (!isWorkspaceAttatched()) {
			String strMessage = InternalResource.loadString("", "Map_WorkspaceIsEmpty", "mapping_resources");
			throw new IllegalStateException(strMessage);
		}
		if (fileName == null || fileName.trim().length() == 0) {
			String strMessage = InternalResource.loadString("fileName", "Global_StringIsNullOrEmpty",
					"mapping_resources");
			throw new IllegalArgumentException(strMessage);
		}
		// The returned name always ends with the lower-case suffix, for example "a.JPG" becomes
		// "a.jpg".
		return getFileNameWithSuffix(fileName, suffix);
	}
	
	/**
	 * 将地图输出为WEBP格式图片
	 * @param fileName
	 *            String 目标文件名。
	 * @param isBackTransparent
	 *            boolean 是否背景透明
	 * @return 输出是否成功，成功则为true 否则为false。
	 */
	public boolean outputMapToWEBP(String fileName, boolean isBackTransparent) {
		// Shares its checks and suffix handling with outputMapToJPG(String, int), so it also
		// returns false when chart output is disallowed.
		fileName = checkedImageFileName("outputMapToWEBP(String fileName, boolean isBackTransparent)", fileName, ".webp");
		return fileName != null && MapNative.jni_OutputMapToWEBP(this.getHandle(), fileName, m_imageSize.width,
				m_imageSize.height, isBackTransparent);
	}

	/**
	 * @category 地图显示
	 * 将地图输出为PNG格式图片
	 * @param fileName
	 *            String 目标文件名。
	 * @param isBackTransparent
	 *            boolean 是否背景透明
	 * @return 输出是否成功，成功则为true 否则为false。
	 */
	public boolean outputMapToPNG(String fileName, boolean isBackTransparent) {
		if (!IsCanOutputChartPicture()) {
			return false;
		}

		if (this.getHandle() == 0) {
			String strMessage = InternalResource.loadString(
					"outputMapToPNG(String fileName, boolean isBackTransparent)",
					"Handle_ObjectHasBeenDisposed",
					"mapping_resources");
			throw new IllegalStateException(strMessage);
		}
		
		if (!isWorkspaceAttatched()) {
			String strMessage = InternalResource.loadString("",
					"Map_WorkspaceIsEmpty",
					"mapping_resources");
			throw new IllegalStateException(strMessage);
		}
		
		if (fileName == null || fileName.trim().length() == 0) {
			String strMessage = InternalResource.loadString("fileName",
					"Global_StringIsNullOrEmpty",
					"mapping_resources");
			throw new IllegalArgumentException(strMessage);
		}
		if (!isDirectoryExisted(fileName)) {
			String strMessage = InternalResource.loadString("fileName:"
					+ fileName, "Global_PathIsNotValid",
					"mapping_resources");
			throw new IllegalArgumentException(strMessage);
		}
		// The suffix is fixed before the size checks, so the size errors below report only width
		// or height.
		fileName = getFileNameWithSuffix(fileName, ".png");
		if (m_imageSize.width <= 0) {
			String strMessage = InternalResource.loadString("imageWidth",
					"Map_ImageWidthShouldBePositive",
					"mapping_resources");
			throw new IllegalArgumentException(strMessage);
		}
		if (m_imageSize.height <= 0) {
			String strMessage = InternalResource.loadString("imageHeight",
					"Map_ImageHeightShouldBePositive",
					"mapping_resources");
			throw new IllegalArgumentException(strMessage);
		}

		// The sole-extension-layer path draws in Java. Unless the background is transparent, the
		// image is first filled with the background style's fill fore colour; the result is then
		// written with ImageIO.
		if (m_layers.getCount() == 1
				&& m_layers.get(0) instanceof LayerExtensionBase) {
			LayerExtensionBase layer = (LayerExtensionBase) m_layers.get(0);
			MapPainterEx painterEx = new MapPainterEx(this);
			if (!isBackTransparent) {
				Graphics graphics = painterEx.getGraphics();
				graphics.setColor(getBackgroundStyle()
						.getFillForeColor());
				graphics.fillRect(0, 0,
						painterEx.getImageSize().width,
						painterEx.getImageSize().height);
			}
			layer.OnDraw(painterEx);
			painterEx.realeaseGraphics();
			// An IOException from ImageIO is printed and turned into a false result, instead of
			// being thrown to the caller.
			try {
				ImageIO
						.write((BufferedImage) painterEx.getImage(), "png",
								new File(fileName));
			} catch (IOException e) {
				e.printStackTrace();
				return false;
			}
			return true;
		} else {
			boolean result = false;
			// The native path passes the PNG type value, the size taken from m_imageSize and the
			// transparency flag.
			result = MapNative.jni_OutputMapToPNG(this.getHandle(), fileName,
					InternalImageType.PNG.value(), this.m_imageSize.width,
					this.m_imageSize.height, isBackTransparent);
			return result;
		}
	}
	
	/**
	 * @category 其他
	 * 将地图中的跟踪层内容输出为PNG格式图片。
	 * @param fileName
	 *            String 目标文件名。
	 * @param isBackTransparent
	 *            是否背景透明 Boolean 值。
	 * @return 输出是否成功，成功则为true 否则为false。
	 */
	public boolean outputTrackingLayerToPNG(String fileName, boolean isBackTransparent) {
		if (!IsCanOutputChartPicture()) {
			return false;
		}

		if (this.getHandle() == 0) {
			String strMessage = InternalResource.loadString(
					"outputTrackingLayerToPNG(String fileName, boolean isBackTransparent)",
					"Handle_ObjectHasBeenDisposed",
					"mapping_resources");
			throw new IllegalStateException(strMessage);
		}
		
		if (!this.isWorkspaceAttatched()) {
			String strMessage = InternalResource.loadString("",
					"Map_WorkspaceIsEmpty",
					"mapping_resources");
			throw new IllegalStateException(strMessage);
		}
		if (fileName == null || fileName.trim().length() == 0) {
			String strMessage = InternalResource.loadString("fileName",
					"Global_StringIsNullOrEmpty",
					"mapping_resources");
			throw new IllegalArgumentException(strMessage);
		}
		if(!isDirectoryExisted(fileName)){
			String strMessage = InternalResource.loadString("fileName:" + fileName,
					"Global_PathIsNotValid",
					"mapping_resources");
			throw new IllegalArgumentException(strMessage);
		}
		if (this.m_imageSize.width <= 0) {
			String strMessage = InternalResource.loadString("imageWidth",
					"Map_ImageWidthShouldBePositive",
					"mapping_resources");
			throw new IllegalArgumentException(strMessage);
		}
		if (this.m_imageSize.height <= 0) {
			String strMessage = InternalResource.loadString("imageHeight",
					"Map_ImageHeightShouldBePositive",
					"mapping_resources");
			throw new IllegalArgumentException(strMessage);
		}
		// Tracking-layer output also requires the workspace to hold at least one datasource,
		// checked after the size is validated.
		if (this.m_workspace.getDatasources() == null
				|| this.m_workspace.getDatasources().getCount() == 0) {
			String strMessage = InternalResource.loadString("",
					"Map_WorkspaceHasNoDatasource",
					"mapping_resources");
			throw new IllegalStateException(strMessage);
		}
		fileName = getFileNameWithSuffix(fileName, ".png");
		// The name has been given ".png", and the size comes from m_imageSize.
		return MapNative.jni_OutputTrackingLayerToPNG1(this
                .getHandle(), fileName, isBackTransparent, this.m_imageSize.width,
				this.m_imageSize.height);

	}
	
	/**
	 * @category 其他
	 * 将 TrackingLayer 输出为 PNG 文件。
	 * @param fileName
	 *            String 目标文件名。
	 * @param isBackTransparent
	 *            Boolean：是否背景透明。
	 * @param dpi
	 *            Integer：分辨率大小。
	 * @param bounds
	 *            Rectangle2D：范围大小。
	 * @return 是否输出成功。
	 */
	public boolean outputTrackingLayerToPNG(String fileName, boolean isBackTransparent, int dpi,
			Rectangle2D bounds) {
		if (!IsCanOutputChartPicture()) {
			return false;
		}

		if (this.getHandle() == 0) {
			String strMessage = InternalResource.loadString(
					"outputTrackingLayerToPNG(String fileName, boolean isBackTransparent)",
					"Handle_ObjectHasBeenDisposed",
					"mapping_resources");
			throw new IllegalStateException(strMessage);
		}
		
		if (!this.isWorkspaceAttatched()) {
			String strMessage = InternalResource.loadString("",
					"Map_WorkspaceIsEmpty",
					"mapping_resources");
			throw new IllegalStateException(strMessage);
		}
		if (fileName == null || fileName.trim().length() == 0) {
			String strMessage = InternalResource.loadString("fileName",
					"Global_StringIsNullOrEmpty", "mapping_resources");
			throw new IllegalArgumentException(strMessage);
		}
		if(!isDirectoryExisted(fileName)){
			String strMessage = InternalResource.loadString("fileName:" + fileName,
					"Global_PathIsNotValid", "mapping_resources");
			throw new IllegalArgumentException(strMessage);
		}

		if (this.m_workspace.getDatasources() == null
				|| this.m_workspace.getDatasources().getCount() == 0) {
			String strMessage = InternalResource.loadString("",
					"Map_WorkspaceHasNoDatasource",
					"mapping_resources");
			throw new IllegalStateException(strMessage);
		}
		// This overload does no size check. The caller's bounds are flattened to left, bottom,
		// right and top, so a null bounds throws NullPointerException after the suffix is applied.
		fileName = getFileNameWithSuffix(fileName, ".png");
		double[] boundsTemp = new double[4];
		boundsTemp[0] = bounds.getLeft();
		boundsTemp[1] = bounds.getBottom();
		boundsTemp[2] = bounds.getRight();
		boundsTemp[3] = bounds.getTop();
		return MapNative.jni_OutputTrackingLayerToPNG(
				this.getHandle(), fileName, isBackTransparent, dpi,
				boundsTemp);

	}

	/**
	 * @category 地图显示
     * 将屏幕图层中的内容输出为 PNG 图片。
	 * @param fileName
	 *            String 目标文件名。
	 * @param isBackTransparent
	 *            是否背景透明 Boolean 值。
	 * @return 输出是否成功，成功则为true 否则为false。

	 */
	public boolean outputScreenLayerToPNG(String fileName, boolean isBackTransparent) {
		if (!IsCanOutputChartPicture()) {
			return false;
		}

		if (this.getHandle() == 0) {
			String strMessage = InternalResource.loadString(
					"outputTrackingLayerToPNG(String fileName, boolean isBackTransparent)",
					"Handle_ObjectHasBeenDisposed",
					"mapping_resources");
			throw new IllegalStateException(strMessage);
		}
		
		if (!this.isWorkspaceAttatched()) {
			String strMessage = InternalResource.loadString("",
					"Map_WorkspaceIsEmpty",
					"mapping_resources");
			throw new IllegalStateException(strMessage);
		}
		if (fileName == null || fileName.trim().length() == 0) {
			String strMessage = InternalResource.loadString("fileName",
					"Global_StringIsNullOrEmpty",
					"mapping_resources");
			throw new IllegalArgumentException(strMessage);
		}
		if(!isDirectoryExisted(fileName)){
			String strMessage = InternalResource.loadString("fileName:" + fileName,
					"Global_PathIsNotValid",
					"mapping_resources");
			throw new IllegalArgumentException(strMessage);
		}
		if (this.m_workspace.getDatasources() == null
				|| this.m_workspace.getDatasources().getCount() == 0) {
			String strMessage = InternalResource.loadString("",
					"Map_WorkspaceHasNoDatasource",
					"mapping_resources");
			throw new IllegalStateException(strMessage);
		}
		// The screen layer output passes neither size nor bounds; MapNative uses its own current
		// settings.
		fileName = getFileNameWithSuffix(fileName, ".png");

		return MapNative.jni_OutputScreenLayerToPNG(this
				.getHandle(), fileName, isBackTransparent);
	}

	/**
	 * @category 地图显示
     * 将屏幕图层输出为 PNG 文件。
	 * @param fileName
	 *            String：目标文件名。
	 * @param isBackTransparent
	 *            Boolean：是否背景透明。
	 * @param dpi
	 *            Integer：分辨率大小。
	 * @param bounds
	 *            Rectangle2D：范围大小。
	 * @return 是否输出成功。
	 */
	public boolean outputScreenLayerToPNG(String fileName, boolean isBackTransparent, int dpi,
			Rectangle2D bounds) {
		if (!IsCanOutputChartPicture()) {
			return false;
		}

		if (this.getHandle() == 0) {
			String strMessage = InternalResource.loadString(
					"outputTrackingLayerToPNG(String fileName, boolean isBackTransparent)",
					"Handle_ObjectHasBeenDisposed",
					"mapping_resources");
			throw new IllegalStateException(strMessage);
		}
		
		if (!this.isWorkspaceAttatched()) {
			String strMessage = InternalResource.loadString("",
					"Map_WorkspaceIsEmpty",
					"mapping_resources");
			throw new IllegalStateException(strMessage);
		}
		if (fileName == null || fileName.trim().length() == 0) {
			String strMessage = InternalResource.loadString("fileName",
					"Global_StringIsNullOrEmpty",
					"mapping_resources");
			throw new IllegalArgumentException(strMessage);
		}
		if(!isDirectoryExisted(fileName)){
			String strMessage = InternalResource.loadString("fileName:" + fileName,
					"Global_PathIsNotValid",
					"mapping_resources");
			throw new IllegalArgumentException(strMessage);
		}
		if (this.m_workspace.getDatasources() == null
				|| this.m_workspace.getDatasources().getCount() == 0) {
			String strMessage = InternalResource.loadString("",
					"Map_WorkspaceHasNoDatasource",
					"mapping_resources");
			throw new IllegalStateException(strMessage);
		}
		// Bounds are flattened in the same left, bottom, right, top order as the tracking-layer
		// overload, together with the dpi.
		fileName = getFileNameWithSuffix(fileName, ".png");
		double[] boundsTemp =new double[4];
		boundsTemp[0] =bounds.getLeft();
		boundsTemp[1] =bounds.getBottom();
		boundsTemp[2] =bounds.getRight();
		boundsTemp[3] =bounds.getTop();
		return MapNative.jni_OutputScreenLayerToPNG(this
				.getHandle(), fileName,
				isBackTransparent,dpi,boundsTemp);

	}
	
	/**
	 * @category 其他
	 * 将地图输出为图片。
	 * @param fileName
	 *            String 目标文件名。
	 * @param type
	 *            输出图片的类型，ImageType 类对象。
	 * @param isBackTransparent
	 *            boolean 是否背景透明。
	 * @return 输出是否成功，成功则为true 否则为false。
	 */
	public boolean outputMapToFile(String fileName, ImageType type, boolean isBackTransparent) {
		if (!IsCanOutputChartPicture()) {
			return false;
		}

		if (this.getHandle() == 0) {
			String strMessage = InternalResource.loadString(
					"outputTrackingLayerToPNG(String fileName, boolean isBackTransparent)",
					"Handle_ObjectHasBeenDisposed",
					"mapping_resources");
			throw new IllegalStateException(strMessage);
		}
		
		if (!this.isWorkspaceAttatched()) {
			String strMessage = InternalResource.loadString("",
					"Map_WorkspaceIsEmpty",
					"mapping_resources");
			throw new IllegalStateException(strMessage);
		}
		if (fileName == null || fileName.trim().length() == 0) {
			String strMessage = InternalResource.loadString("fileName",
					"Global_StringIsNullOrEmpty", "mapping_resources");
			throw new IllegalArgumentException(strMessage);
		}
		if(!isDirectoryExisted(fileName)){
			String strMessage = InternalResource.loadString("fileName:" + fileName,
					"Global_PathIsNotValid",
					"mapping_resources");
			throw new IllegalArgumentException(strMessage);
		}
		
		// Any type not named in the chain, BMP included, keeps the ".bmp" default. The suffix is
		// matched exactly: TIFF gives ".tif", so "map.tiff" becomes "map.tiff.tif".
		String suffix = ".bmp";
		if(type.equals(ImageType.JPG))
			suffix = ".jpg";
		else if(type.equals(ImageType.PNG))
			suffix = ".png";
		else if(type.equals(ImageType.GIF))
			suffix = ".gif";
		else if(type.equals(ImageType.TIFF))
			suffix = ".tif";
		else if(type.equals(ImageType.PDF))
			suffix = ".pdf";
		else if(type.equals(ImageType.EMF))
			suffix = ".emf";
		else if(type.equals(ImageType.EPS))
			suffix = ".eps";

		fileName = getFileNameWithSuffix(fileName, suffix);
		
		// No width or height is passed, so the size the handle already holds is used.
		return MapNative.jni_OutputMapToFile1(this.getHandle(), fileName, type.value(),
				isBackTransparent);
	}
	
	/**
	 * @category 其他
	 * 将地图内容生成图片文件，仅支持 BMP、JPG、PNG、TIFF 和 PDF 类型
	 * @param fileName
	 *            String 目标文件名。
	 * @param type
	 *            ImageType：输出图片类型。
	 * @param dpi
	 *            Integer：分辨率大小。
	 * @param bounds
	 *            Rectangle2D：范围大小。
	 * @param isBackTransparent
	 *            Boolean：背景是否透明。
	 * @return 是否输出成功。
	 */
	public boolean outputMapToFile(String fileName,ImageType type,int dpi,Rectangle2D bounds,boolean isBackTransparent) {
		if (!IsCanOutputChartPicture()) {
			return false;
		}

		// Unsupported types are rejected first, even before the handle check, with
		// IllegalStateException rather than IllegalArgumentException.
		if (type != ImageType.BMP && type != ImageType.JPG 
				&& type != ImageType.PNG && type != ImageType.TIFF && type != ImageType.PDF) {
			String strMessage = InternalResource.loadString(
					"",
					"Map_OutputImageTypeIsNOTSupported",
					"mapping_resources");
			throw new IllegalStateException(strMessage);
		}
		
		
		if (this.getHandle() == 0) {
			String strMessage = InternalResource.loadString(
					"outputTrackingLayerToPNG(String fileName, boolean isBackTransparent)",
					"Handle_ObjectHasBeenDisposed",
					"mapping_resources");
			throw new IllegalStateException(strMessage);
		}
		
		if (!this.isWorkspaceAttatched()) {
			String strMessage = InternalResource.loadString("",
					"Map_WorkspaceIsEmpty",
					"mapping_resources");
			throw new IllegalStateException(strMessage);
		}
		if (fileName == null || fileName.trim().length() == 0) {
			String strMessage = InternalResource.loadString("fileName",
					"Global_StringIsNullOrEmpty",
					"mapping_resources");
			throw new IllegalArgumentException(strMessage);
		}
		if(!isDirectoryExisted(fileName)){
			String strMessage = InternalResource.loadString("fileName:" + fileName,
					"Global_PathIsNotValid",
					"mapping_resources");
			throw new IllegalArgumentException(strMessage);
		}
		
		String suffix = ".bmp";
		if(type.equals(ImageType.JPG))
			suffix = ".jpg";
		else if(type.equals(ImageType.PNG))
			suffix = ".png";
		else if(type.equals(ImageType.GIF))
			suffix = ".gif";
		else if(type.equals(ImageType.TIFF))
			suffix = ".tif";
		else if(type.equals(ImageType.PDF))
			suffix = ".pdf";
		else if(type.equals(ImageType.EMF))
			suffix = ".emf";
		else if(type.equals(ImageType.EPS))
			suffix = ".eps";

		fileName = getFileNameWithSuffix(fileName, suffix);
		
		// The caller's bounds are flattened to left, bottom, right and top for the native call; a
		// null bounds throws NullPointerException here.
		double[] boundsTemp = new double[4];
		boundsTemp[0] = bounds.getLeft();
		boundsTemp[1] = bounds.getBottom();
		boundsTemp[2] = bounds.getRight();
		boundsTemp[3] = bounds.getTop();
		
		return MapNative.jni_OutputMapToFile2(this.getHandle(),
				fileName, type.value(), dpi, boundsTemp, isBackTransparent);
	}
	
	/**
	 * @category 地图显示
	 * 将地图输出为影像数据集
	 * @param datasource Datasource 类对象
	 * @param datasetName String 数据集名称
	 * @param resolution
	 *            double 地图输出为数据集的分辨率
	 * @param bounds
	 *            Rectangle2D 转换数据的地图范围，为空时使用当前视图范围
	 * @param encodeType EncodeType 编码方式 参见 EncodeType
	 * @return 生成的数据集
	 */
	public DatasetImage outputMapToDatasetImage(Datasource datasource,
			String datasetName, double resolution, Rectangle2D bounds,
			EncodeType encodeType) {
		// There is no direct handle check here; the getViewBounds call below throws for a disposed
		// map.
		if (datasource == null) {
			String strMessage = InternalResource.loadString("datasource",
					"Global_ArgumentNull",
					"mapping_resources");
			throw new IllegalArgumentException(strMessage);
		}
		long datasourceHandle = com.torrerio.data.InternalHandle.getHandle(datasource);
		if (datasourceHandle == 0) {
			String strMessage = InternalResource.loadString("datasource",
					"Global_ArgumentObjectHasBeenDisposed",
					"mapping_resources");
			throw new IllegalArgumentException(strMessage);
		}

		// The dataset name must be one the datasource will accept as a new name; otherwise this
		// throws before any rendering starts.
		if (!datasource.getDatasets().isAvailableDatasetName(datasetName)) {
			String strMessage = InternalResource.loadString("datasetName",
					"Layer_ArgumentOfDatasetNameIsIllegal",
					"mapping_resources");
			throw new IllegalArgumentException(strMessage);
		}

		Rectangle2D mapViewBounds = this.getViewBounds();
		// The resolution must not exceed the current view's width or height.
		if (mapViewBounds.getWidth() < resolution
				|| mapViewBounds.getHeight() < resolution) {
			String strMessage = InternalResource.loadString("resolution",
					"ResolutionIsTooHigh",
					"mapping_resources");
			throw new IllegalArgumentException(strMessage);
		}

		// An empty bounds falls back to the current view. A null bounds throws
		// NullPointerException at isEmpty.
		if (bounds.isEmpty()) {
			bounds = mapViewBounds;
		}
		// Each side must come out at 10 pixels or more. For bounds 1000 wide and 500 high,
		// resolution 10 gives 100 by 50 and passes, while resolution 60 gives 16 by 8 and throws.
		int imageWidth = (int) (bounds.getWidth() / resolution);
		int imageHeight = (int) (bounds.getHeight() / resolution);
		if (imageWidth < 10 || imageHeight < 10) {
			String strMessage = InternalResource.loadString("resolution",
					"ResolutionIsTooHigh",
					"mapping_resources");
			throw new IllegalArgumentException(strMessage);
		}
		double[] boundsTemp = new double[4];
		boundsTemp[0] = bounds.getLeft();
		boundsTemp[1] = bounds.getBottom();
		boundsTemp[2] = bounds.getRight();
		boundsTemp[3] = bounds.getTop();

		int code = InternalEnum.getUGCValue(encodeType);
		// The map itself is passed, so progress reported during the output reaches steppedCallBack
		// and this map's stepped listeners.
		long DatasetImageHandle = MapNative.jni_OutputMapToDatasetImage(
				this.getHandle(), this, datasourceHandle, datasetName,
				resolution, boundsTemp, code);

		DatasetImage datasetResult = null;
		// A zero handle yields null. Otherwise a new image dataset wrapper is made and added to
		// the datasource's dataset collection, so that collection lists it.
		if (DatasetImageHandle != 0) {
			datasetResult = InternalDataset
					.createInstance(DatasetImageHandle,
							DatasetType.IMAGE, datasource);

			InternalDatasets.add(datasource.getDatasets(), datasetResult);

		}
		return datasetResult;
	}
	
	/**
	 * @category 其他
	 * 将地图输出为EPS格式图片
	 * @param fileName
	 *            String 目标文件名。
	 * @return 输出是否成功，成功则为true 否则为false。
	 */
	public boolean outputMapToEPS(String fileName) {
		if (!IsCanOutputChartPicture()) {
			return false;
		}

		if (this.getHandle() == 0) {
			String strMessage = InternalResource.loadString(
					"outputMapToEPS(String fileName)",
					"Handle_ObjectHasBeenDisposed",
					"mapping_resources");
			throw new IllegalStateException(strMessage);
		}
		if (fileName == null || fileName.trim().length() == 0) {
			String strMessage = InternalResource.loadString("fileName",
					"Global_StringIsNullOrEmpty",
					"mapping_resources");
			throw new IllegalArgumentException(strMessage);
		}
		// The EPS name is passed to the private outputMapToFile as given: no suffix is added and
		// no directory check is made on this path.
		return outputMapToFile(fileName, InternalImageType.EPS,
		         this.m_imageSize.width, this.m_imageSize.height);
	}

	/**
	 * @category 其他
	 * 将地图输出为GIF格式图片。	
	 * @param fileName  目标文件名。
	 * @param isBackTransparent 是否背景透明。
	 * @return 输出是否成功，成功则为true 否则为false。
	 */
	public boolean outputMapToGIF(String fileName, boolean isBackTransparent) {
		if (!IsCanOutputChartPicture()) {
			return false;
		}

		if (this.getHandle() == 0) {
			String strMessage = InternalResource.loadString(
					"outputMapToGIF(String fileName, boolean isBackTransparent)",
					"Handle_ObjectHasBeenDisposed",
					"mapping_resources");
			throw new IllegalStateException(strMessage);
		}
		if (fileName == null || fileName.trim().length() == 0) {
			String strMessage = InternalResource.loadString("fileName",
					"Global_StringIsNullOrEmpty",
					"mapping_resources");
			throw new IllegalArgumentException(strMessage);
		}
		if (!isDirectoryExisted(fileName)) {
			String strMessage = InternalResource.loadString("fileName:"
					+ fileName, "Global_PathIsNotValid",
					"mapping_resources");
			throw new IllegalArgumentException(strMessage);
		}
		// The suffix is applied before the workspace and size checks.
		fileName = getFileNameWithSuffix(fileName, ".gif");
		
		// 首先判断工作空间是否为空
		if (!isWorkspaceAttatched()) {
			String strMessage = InternalResource.loadString("",
					"Map_WorkspaceIsEmpty",
					"mapping_resources");
			throw new IllegalStateException(strMessage);
		}
		if (fileName == null || fileName.trim().equals("")) {
			String strMessage = InternalResource.loadString("fileName:"
					+ fileName, "Global_PathIsNotValid",
					"mapping_resources");
			throw new IllegalArgumentException(strMessage);
		}

		if (m_imageSize.width <= 0) {
			String strMessage = InternalResource.loadString("imageWidth",
					"Map_ImageWidthShouldBePositive",
					"mapping_resources");
			throw new IllegalArgumentException(strMessage);
		}

		if (m_imageSize.height <= 0) {
			String strMessage = InternalResource.loadString("imageHeight",
					"Map_ImageHeightShouldBePositive",
					"mapping_resources");
			throw new IllegalArgumentException(strMessage);
		}
		// The GIF type goes through InternalEnum.getUGCValue, while the PNG path calls value()
		// directly on its type.
		int imageType = InternalEnum.getUGCValue(InternalImageType.GIF);

		// 调用底层接口将地图输出为 GIF 文件
		return MapNative.jni_OutputMapToGIF(this.getHandle(),
				fileName, imageType, this.m_imageSize.width,
				this.m_imageSize.height, isBackTransparent);
	}
	
	/**
	 * @category 地图和设备坐标系转换
	 * 以当前视图的中心点为原点，对地图按指定的比例进行缩放显示。
	 * @param ratio double 缩放比例，必须大于 0。
	 */
	public void zoom(double ratio) {
		if (this.getHandle() == 0) {
			String strMessage = InternalResource.loadString(
					"zoom(double ratio)",
					"Handle_ObjectHasBeenDisposed",
					"mapping_resources");
			throw new IllegalStateException(strMessage);
		}
		// Zero and negative ratios are rejected; any positive ratio is passed to jni_Zoom under
		// m_lock.
		if (ratio <= 0) {
			String strMessage = InternalResource.loadString("ratio",
					"Map_ZoomRatioShouldBePositive",
					"mapping_resources");
			throw new IllegalArgumentException(strMessage);
		}
		m_lock.lock();
		MapNative.jni_Zoom(this.getHandle(), ratio);
		m_lock.unlock();
	}
	
	/**
	 * @category 地图和设备坐标系转换
	 * 以给定的偏移量为地图窗口设定新的视图中心，使地图平移一定距离。
	 * @param offsetX
	 *            double 平移距离的横坐标偏移量
	 * @param offsetY
	 *            double 平移距离的纵坐标偏移量
	 *
	 */
	public void pan(double offsetX, double offsetY) {
		if (this.getHandle() == 0) {
			String strMessage = InternalResource.loadString(
					"pan(double offsetX, double offsetY)",
					"Handle_ObjectHasBeenDisposed",
					"mapping_resources");
			throw new IllegalStateException(strMessage);
		}
		m_lock.lock();
		// Offsets are passed through unchanged and unchecked, under the same lock as zoom.
		MapNative.jni_Pan(this.getHandle(), offsetX, offsetY);
		m_lock.unlock();
	}

	/**
	 * Package-private variant that other classes reach through the static panOnZoom(Map, ...)
	 * wrapper; it also runs under m_lock.
	 */
	void panOnZoom(double offsetX, double offsetY) {
		if (this.getHandle() == 0) {
			String strMessage = InternalResource.loadString(
					"panOnZoom(double offsetX, double offsetY)",
					"Handle_ObjectHasBeenDisposed",
					"mapping_resources");
			throw new IllegalStateException(strMessage);
		}
		m_lock.lock();
		MapNative.jni_PanOnZoom(this.getHandle(), offsetX, offsetY);
		m_lock.unlock();
	}
	
	/**
	 * @category 地图和设备坐标系转换
	 * 将地图坐标转换为设备坐标。
	 * @param point
	 *            Point2D:要转换的地图坐标点。
	 * @return 设备坐标中的点
	 */
	public Point mapToPixel(Point2D point) {
		if (this.getHandle() == 0) {
			String strMessage = InternalResource.loadString(
					"mapToPixel(Point2D point)",
					"Handle_ObjectHasBeenDisposed",
					"mapping_resources");
			throw new IllegalStateException(strMessage);
		}
		if (point == null) {
			String strMessage = InternalResource.loadString("point",
					"Global_ArgumentNull",
					"mapping_resources");
			throw new IllegalArgumentException(strMessage);
		}
		// MapNative fills the pixel x and y into the two-element int array.
		int[] result = new int[2];
		MapNative.jni_MapToPixel(this.getHandle(), point.getX(),
				point.getY(), result);
		int x = result[0];
		int y = result[1];
		return new Point(x, y);
	}
	
	/**
	 * @category 地图和设备坐标系转换
	 * 将地图坐标转换为逻辑坐标
	 * @param point Point2D 转换前的地图坐标点
	 * @return 地图逻辑坐标中的坐标点
	 */
	public Point2D mapToLogical(Point2D point) {
		if (this.getHandle() == 0) {
			String strMessage = InternalResource.loadString(
					"mapToPixel(Point2D point)",
					"Handle_ObjectHasBeenDisposed",
					"mapping_resources");
			throw new IllegalStateException(strMessage);
		}
		if (point == null) {
			String strMessage = InternalResource.loadString("point",
					"Global_ArgumentNull",
					"mapping_resources");
			throw new IllegalArgumentException(strMessage);
		}

		double[] result = new double[2];
				 
		MapNative.jni_MapToLogical(this.getHandle(),
				point.getX(), point.getY(), result);
		double x = result[0];
		double y = result[1];
		// The native values are divided by 10, so native output 125 and 300 becomes the logical
		// point (12.5, 30.0).
		return new Point2D(x / 10, y / 10);
	}

	/**
	 * @category 地图和设备坐标系转换
	 * 将逻辑坐标转换为地图坐标
	 * @param point Point2D 转换前的逻辑坐标点
	 * @return  地图投影坐标中的坐标点
	 */
	public Point2D logicalToMap(Point2D point) {
		
		if (this.getHandle() == 0) {
			String strMessage = InternalResource.loadString(
					"mapToPixel(Point2D point)",
					"Handle_ObjectHasBeenDisposed",
					"mapping_resources");
			throw new IllegalStateException(strMessage);
		}
		if (point == null) {
			String strMessage = InternalResource.loadString("point",
					"Global_ArgumentNull",
					"mapping_resources");
			throw new IllegalArgumentException(strMessage);
		}

		double[] result = new double[2];
		// This is the inverse of mapToLogical: each coordinate is multiplied by 10 and rounded to
		// a long. Logical 12.5 becomes 125, while 1.26 becomes 13, so detail finer than a tenth is
		// lost.
		MapNative.jni_LogicalToMap(this.getHandle(),
				Math.round(point.getX() * 10.0),
				Math.round(point.getY() * 10.0), result);
		double x = result[0];
		double y = result[1];
		return new Point2D(x, y);
	}
	
	/**
	 * @category 地图和设备坐标系转换
	 * 将逻辑坐标转换为设备坐标
	 *
	 * @param point
	 *            Point2D 转换前的逻辑坐标点。
	 * @return 设备的坐标点
	 */
	public java.awt.Point logicalToPixel(Point2D point) {
		// 设备的坐标点和逻辑坐标，相差一个地图窗口的高度
		if (this.getHandle() == 0) {
			String strMessage = InternalResource.loadString(
					"mapToPixel(Point2D point)",
					"Handle_ObjectHasBeenDisposed",
					"mapping_resources");
			throw new IllegalStateException(strMessage);
		}
		if (point == null) {
			String strMessage = InternalResource.loadString("point",
					"Global_ArgumentNull",
					"mapping_resources");
			throw new IllegalArgumentException(strMessage);
		}

		int[] result = new int[2];
		MapNative.jni_LogicalToPixel(this.getHandle(),
				point.getX(), point.getY(), result);
		int x = result[0];
		int y = result[1];
		// The image height is added to y. With a native y of -380 and a height of 400, the pixel y
		// is 20. getImageSize is used, so a bound control's height applies.
		return new java.awt.Point(x,(int)(y+getImageSize().getHeight()));
	}

	/**
	 * @category 地图和设备坐标系转换
	 * 将设备坐标中的点转换为逻辑坐标中的点。
	 *
	 * @param point
	 *            java.awt.Point 要转换的设备坐标中的点。
	 *
	 * @return Point2D 逻辑坐标的点。
	 */
	public Point2D pixelToLogical(java.awt.Point point) {
		// 设备的坐标点和逻辑坐标，相差一个地图窗口的高度
		if (this.getHandle() == 0) {
			String strMessage = InternalResource.loadString(
					"mapToPixel(Point2D point)",
					"Handle_ObjectHasBeenDisposed",
					"mapping_resources");
			throw new IllegalStateException(strMessage);
		}
		if (point == null) {
			String strMessage = InternalResource.loadString("point",
					"Global_ArgumentNull",
					"mapping_resources");
			throw new IllegalArgumentException(strMessage);
		}

		
		double[] result = new double[2];
		MapNative.jni_PixelToLogical(this.getHandle(),
				point.x, (int)(point.y - getImageSize().getHeight()), result);
		double x = result[0];
		double y = result[1];
		return new Point2D(x, y);
	}

	/**
	 * @category 地图和设备坐标系转换
	 * 将设备坐标中的点转换为地图中的点。
	 *
	 * @param point
	 *            Point 要转换的设备坐标中的点。
	 *
	 * @return Point2D 地图中的点。
	 */
	public Point2D pixelToMap(Point point) {
		if (this.getHandle() == 0) {
			String strMessage = InternalResource.loadString(
					"pixelToMap(Point point)",
					"Handle_ObjectHasBeenDisposed",
					"mapping_resources");
			throw new IllegalStateException(strMessage);
		}
		if (point == null) {
			String strMessage = InternalResource.loadString("point",
					"Global_ArgumentNull",
					"mapping_resources");
			throw new IllegalArgumentException(strMessage);
		}
		double[] result = new double[2];
		// This maps pixels to map coordinates directly, without the height shift used by the
		// logical conversions.
		MapNative.jni_PixelToMap(this.getHandle(), point.x, point.y,
				result);
		double x = result[0];
		double y = result[1];
		return new Point2D(x, y);
	}
	
	/**
	 * @category 其他
	 * 刷新当前设置以及当前地图显示范围内的地图数据。
	 */
	public void refresh() {
		if (this.getHandle() == 0) {
			String strMessage = InternalResource.loadString(
					"refresh()",
					"Handle_ObjectHasBeenDisposed",
					"mapping_resources");
			throw new IllegalStateException(strMessage);
		}
		// The map is refreshed even without a control. A bound control is only re-set-up and
		// invalidated when it is displayable.
		MapNative.jni_Refresh(this.getHandle());
		if (m_mapControl != null) {
			if (m_mapControl.isDisplayable()) {
				InternalMapControl.setEditEnvironment(m_mapControl);
				InternalMapControl.mapControlInvalidate(m_mapControl);				
			}
		}
	}
	
	public void refreshWithSnapshot() {
		if (this.getHandle() == 0) {
			String strMessage = InternalResource.loadString(
					"refreshWithSnapshot()",
					"Handle_ObjectHasBeenDisposed",
					"mapping_resources");
			throw new IllegalStateException(strMessage);
		}
		
		// Same flow as refresh, but through jni_RefreshWithBasemap.
		MapNative.jni_RefreshWithBasemap(this.getHandle());
		if (m_mapControl != null) {
			if (m_mapControl.isDisplayable()) {
				InternalMapControl.setEditEnvironment(m_mapControl);
				InternalMapControl.mapControlInvalidate(m_mapControl);				
			}
		}
	}

	/**
	 * @category 其他
	 * 地图重绘跟踪图层。
	 */
	public void refreshTrackingLayer() {
		if (this.getHandle() == 0) {
			String strMessage = InternalResource.loadString(
					"refresh()",
					"Handle_ObjectHasBeenDisposed",
					"mapping_resources");
			throw new IllegalStateException(strMessage);
		}
		// Without a control the flag is forced to true, so this always takes the tracking-only
		// path and isPanButtonDown is never called with null.
		if (m_mapControl == null) {
			this.m_bCanRefreshTrackingLayer = true;

		}
		// With a control: if the flag is true, only the tracking layer is redrawn. If the flag is
		// false while the pan button is down, nothing happens. If the flag is false otherwise, a
		// full refresh runs and the flag turns true. After viewEntire, the next call therefore
		// refreshes fully and later calls redraw only the tracking layer.
		if (m_bCanRefreshTrackingLayer
				|| InternalMapControl.isPanButtonDown(m_mapControl)) {
			if (m_bCanRefreshTrackingLayer) {
				MapNative.jni_RefreshTrackingLayer(this.getHandle());
				if (m_mapControl != null) {
					if (m_mapControl.isDisplayable()) {
						InternalMapControl.mapControlInvalidate(m_mapControl);
					}
				}
			}

		} else {
			MapNative.jni_Refresh(this.getHandle());
			if (m_mapControl != null) {
				if (m_mapControl.isDisplayable()) {
					InternalMapControl.mapControlInvalidate(m_mapControl);
				}
			}
			this.m_bCanRefreshTrackingLayer = true;
		}		
	}
	
	/**
	 * 刷新地图控件中指定的重绘区域
	 * @param rect 重绘区域
	 */
	public void refreshEx(Rectangle2D rect) {
		if (this.getHandle() == 0) {
			String strMessage = InternalResource.loadString(
					"refreshEx(Rectangle2D rect)",
					"Handle_ObjectHasBeenDisposed",
					"mapping_resources");
			throw new java.lang.IllegalStateException(strMessage);
		}
		// Without a displayable control this does nothing; the rectangle is handed to the control
		// as it is.
		if (m_mapControl != null && m_mapControl.isDisplayable()) {
			InternalMapControl.refreshEx(m_mapControl, rect);
		}
	}
	
	/**
	 * @category 其他
	 * 显示当前地图的完全范围。
	 */
	public void viewEntire() {
		if (this.getHandle() == 0) {
			String strMessage = InternalResource
					.loadString("viewEntire()",
							"Handle_ObjectHasBeenDisposed",
							"mapping_resources");
			throw new IllegalStateException(strMessage);
		}

		// The fit uses getImageSize, so a bound control's size decides the extent.
		Dimension dimension = getImageSize();
		MapNative.jni_ViewEntire(this.getHandle(), dimension.width,
				dimension.height);
		if (m_mapControl != null) {
			// This makes the next refreshTrackingLayer call perform a full refresh.
			this.m_bCanRefreshTrackingLayer = false;
		}

		this.refresh();// 调用地图的Refresh方法重绘地图。
	}
	
	/**
	 * @category 数据序列化
	 * 从XML对象中读取地图数据。
	 * @param xml 地图的XML数据。请参阅 toXML()方法获得地图的XML数据。
	 * @return 如果读取操作成功，返回true，否则返回false。
	 */
	public boolean fromXML(String xml) {
		if (this.getHandle() == 0) {
			String strMessage = InternalResource.loadString(
					"fromXML(String xml, boolean ignoreCaption)",
					"Handle_ObjectHasBeenDisposed",
					"mapping_resources");
			throw new IllegalStateException(strMessage);
		}
		// Both public overloads need a live workspace. This one passes version 0 to the private
		// fromXML.
		if (this.m_workspace == null
				|| com.torrerio.data.InternalHandle.getHandle(m_workspace) == 0) {
			String strMessage = InternalResource.loadString(
					"fromXML(String xml)",
					"Map_WorkspaceIsEmpty",
					"mapping_resources");
			throw new IllegalStateException(strMessage);
		}
		return fromXML(xml, 0);

	}
	
	/**
	 * @category 数据序列化
	 * 从XML对象中读取地图数据。
	 * @param xml 地图的XML数据
	 * @param version WorkspaceVersion类对象.
	 * @return 如果读取操作成功，返回true，否则返回false。
	 */
	public boolean fromXML(String xml, WorkspaceVersion version) {
		if (this.getHandle() == 0) {
			String strMessage = InternalResource.loadString(
					"fromXML(String xml, WorkspaceVersion version)",
					"Handle_ObjectHasBeenDisposed",
					"mapping_resources");
			throw new IllegalStateException(strMessage);
		}
		if (this.m_workspace == null
				|| com.torrerio.data.InternalHandle.getHandle(m_workspace) == 0) {
			String strMessage = InternalResource.loadString(
					"fromXML(String xml)",
					"Map_WorkspaceIsEmpty",
					"mapping_resources");
			throw new IllegalStateException(strMessage);
		}
		// A null version throws NullPointerException at value().
		return fromXML(xml, version.value());
	}

	private boolean fromXML(String xml, int version) {
		// 加锁处理
		m_lock.lock();
		boolean result = false;
		// Null or blank XML returns false without calling MapNative or touching the cached
		// wrappers.
		if (xml != null && xml.trim().length() != 0) {
			// 底层组件的fromXML方法
			result = MapNative.jni_FromXML2(this.getHandle(),
					xml, version);
			if (result) {
				// getLayers creates the wrapper if it is missing; the handle is then fetched again
				// and reset into it, so an existing Layers object follows the newly loaded layers.
				getLayers();
				long handle = MapNative.jni_GetLayersHandle(this
						.getHandle());
				if (handle != 0 && m_layers != null) {
					m_layers.reset(handle, this, m_lock);
				}

				// Bookmarks are rebuilt from the loaded map instead of being kept from the
				// previous content.
				if(m_bookMarks!=null){
					m_bookMarks.cleanHandle();
					m_bookMarks = null;
				}
				
				getBookMarks();

				if (m_mapControl != null) {
					InternalMapControl.setEditEnvironment(this.m_mapControl);
				}
			}
		}
		// 解除加锁
		m_lock.unlock();
		return result;
	}
	
	/**
	 * @category 数据序列化
	 * @return 返回地图的XML数据
	 */
	public String toXML() {
		if (this.getHandle() == 0) {
			String strMessage = InternalResource.loadString(
					"toXML()",
					"Handle_ObjectHasBeenDisposed",
					"mapping_resources");
			throw new IllegalStateException(strMessage);
		}
		// 首先判断工作空间是否为空
		if (!isWorkspaceAttatched()) {
			String strMessage = InternalResource.loadString("toXML()",
					"Map_WorkspaceIsEmpty",
					"mapping_resources");
			throw new IllegalStateException(strMessage);
		}
		return MapNative.jni_ToXML(this.getHandle());
	}
	
	/**
	 * @category 基本环境
	 * 释放 Map 所占用的资源，释放前会先关闭地图。
	 */
	public void dispose() {
		// Objects marked non-disposable, such as maps owned by another object, refuse to be
		// disposed.
		if (this.getIsDisposable() == false) {
			String strMessage = InternalResource
					.loadString(
							"dispose()",
							"Handle_UndisposableObject",
							"mapping_resources");
			throw new IllegalStateException(strMessage);
		}
		// The workspace must still be alive, because close touches it; disposing the workspace
		// first makes this throw.
		if (this.m_workspace != null
				&& com.torrerio.data.InternalHandle.getHandle(m_workspace) == 0) {
			String strMessage = InternalResource.loadString(
					"dispose()",
					"Map_DontDisposeWkspBeforeMap",
					"mapping_resources");
			throw new java.lang.IllegalStateException(strMessage);
		}
		// close, then deletion of the handle, then clearHandle, which drops the cached wrappers,
		// the event registration and the workspace reference.
		this.close();

		MapNative.jni_Delete(this.getHandle());
		this.clearHandle();
	}
	
	/**
	 * @category 地图数据
	 * 返回一个值，该属性值用于指示地图是否为正射投影。
	 *
	 * @return boolean true：表示地图为正射投影。
	 */
	public boolean isOrthographView() {
		if (this.getHandle() == 0) {
			String strMessage = InternalResource.loadString(
					"isOrthographView()",
					"Handle_ObjectHasBeenDisposed",
					"mapping_resources");
			throw new IllegalStateException(strMessage);
		}
		return MapNative.jni_IsOrthographView(this.getHandle());
	}

	public void setOrthographView(boolean value) {
		if (this.getHandle() == 0) {
			String strMessage = InternalResource.loadString(
					"setOrthographView(boolean value)",
					"Handle_ObjectHasBeenDisposed",
					"mapping_resources");
			throw new IllegalStateException(strMessage);
		}
		MapNative.jni_SetOrthographView(this.getHandle(), value);
	}

	/**
	 * @category 地图数据
	 * 获得地图是否禁用动态效果。
	 *
	 * @return  Boolean 值，为 true 表示禁用动态效果。
	 */
	public boolean isDisableDynamicEffect() {
		if (this.getHandle() == 0) {
			String strMessage = InternalResource.loadString(
					"isDisableDynamicEffect()",
					"Handle_ObjectHasBeenDisposed",
					"mapping_resources");
			throw new IllegalStateException(strMessage);
		}
		return MapNative.jni_IsDisableDynamicEffect(this.getHandle());
	}
	
	/**
	 * @category 地图数据
	 * 设置地图是否禁用动态效果。
	 *
	 * @param value Boolean 值，true：不启用动态效果。
	 */
	public void setDisableDynamicEffect(boolean value) {
		if (this.getHandle() == 0) {
			String strMessage = InternalResource.loadString(
					"setDisableDynamicEffect(boolean value)",
					"Handle_ObjectHasBeenDisposed",
					"mapping_resources");
			throw new IllegalStateException(strMessage);
		}
		MapNative.jni_SetDisableDynamicEffect(this.getHandle(), value);
	}

	/**
	 * @category 地图数据
	 * 获得地图是否禁用弹性避让。
	 *
	 * @return boolean true：禁用弹性避让。
	 */
	public boolean isDisableAutoAvoidEffect() {
		if (this.getHandle() == 0) {
			String strMessage = InternalResource.loadString(
					"isDisableAutoAvoidEffect()",
					"Handle_ObjectHasBeenDisposed",
					"mapping_resources");
			throw new IllegalStateException(strMessage);
		}
		return MapNative.jni_IsDisableAutoAvoidEffect(this.getHandle());
	}

	public void setDisableAutoAvoidEffect(boolean value) {
		if (this.getHandle() == 0) {
			String strMessage = InternalResource.loadString(
					"setDisableAutoAvoidEffect(boolean value)",
					"Handle_ObjectHasBeenDisposed",
					"mapping_resources");
			throw new IllegalStateException(strMessage);
		}

		MapNative.jni_SetDisableAutoAvoidEffect(this.getHandle(), value);
	}

	/**
	 * @category 地图数据
	 * 获得当前地图的HashCode
	 *
	 * @param imageType 用于指定输出的图片格式。
	 *
	 * @return String 返回当前地图的 HashCode 值，可据此判断当前地图是否改变，并据此确定是否进行重绘操作。
	 */
	public String getHashCode(ImageType imageType) {
		if (this.getHandle() == 0) {
			String strMessage = InternalResource.loadString(
					"getHashCode(ImageType imageType)",
					"Handle_ObjectHasBeenDisposed",
					"mapping_resources");
			throw new java.lang.IllegalStateException(strMessage);
		}
		// A null imageType throws NullPointerException at value(). The string is produced by
		// MapNative for the given type.
		return MapNative.jni_GetHashCode(this.getHandle(),
				imageType.value());
	}
	
	/**
	 * @category 地图数据
	 * 获取一个值，该值指示当前是否启用放大 Recordset 外包矩形。
	 * @return Boolean 值，启用放大则为 TRUE，否则为 FALSE。
	 */
	public boolean isInflateBounds() {
		if (this.getHandle() == 0) {
			String strMessage = InternalResource.loadString(
					"isDisableAutoAvoidEffect()",
					"Handle_ObjectHasBeenDisposed",
					"mapping_resources");
			throw new IllegalStateException(strMessage);
		}
		return MapNative.jni_IsInflateBounds(this.getHandle());
	}
	
	/**
	 * @category 地图数据
	 * 设置当前地图是否启用放大 Recordset 外包矩形。
	 * @param value Boolean 值，true 表示启用放大。
	 */
	public void setInflateBounds(boolean value) {
		if (this.getHandle() == 0) {
			String strMessage = InternalResource.loadString(
					"setDisableAutoAvoidEffect(boolean value)",
					"Handle_ObjectHasBeenDisposed",
					"mapping_resources");
			throw new IllegalStateException(strMessage);
		}
		MapNative.jni_SetInflateBounds(this.getHandle(), value);
	}

	/**
	 * Factory for control-owned maps: the handle is not owned and the caller's lock is shared.
	 */
	protected static Map createInstance(long handle, MapControl mapControl, ReentrantLock lock) {		
		return new Map(handle, mapControl, lock);
	}

	protected static Map createInstance(long handle) {
		return new Map(handle);
	}

	protected static Map createInstance(long handle, String className) {
		return new Map(handle, className);
	}

	/**
	 * Static access to the protected clearHandle, so other classes can detach a map without
	 * deleting its handle.
	 */
	protected static void clearHandle(Map map) {
		map.clearHandle();
	}

	/**
	 * Changes only the Java-side size; nothing is pushed to MapNative and the control is not
	 * resized.
	 */
	protected static void resetImageSize(Map map, double width, double height) {
		map.m_imageSize.setSize(width, height);
	}

	// 重置底层地图，并同步图像大小
	private void reset() {
		// Called only from the public constructors, where m_mapControl is still null, so
		// setImageSize just pushes m_imageSize to the handle.
		MapNative.jni_Reset(this.getHandle());
		setImageSize(this.m_imageSize);
	}

	// 判断工作空间是否已设置且未被释放
	private boolean isWorkspaceAttatched() {
		// A workspace counts as attached only while it is non-null and its handle is non-zero.
		if (this.m_workspace == null) {
			return false;
		}
		if (com.torrerio.data.InternalHandle.getHandle(this.m_workspace) == 0) {
			return false;
		}
		return true;
	}

	/**
	 * Shared by the BMP, JPG and EPS outputs. The name is used as given, with no suffix change,
	 * and the size is checked before the file type becomes its integer code.
	 */
	private boolean outputMapToFile(String fileName, InternalImageType imageType, int imageWidth, int imageHeight) {
		// 确保存在工作空间
		if (!isWorkspaceAttatched()) {
			String strMessage = InternalResource.loadString("",
					"Map_WorkspaceIsEmpty",
					"mapping_resources");
			throw new IllegalStateException(strMessage);
		}

		// 参数检查，文件全名不能为null或空，宽高值必须为正
		if (fileName == null || fileName.trim().equals("")) {
			String strMessage = InternalResource.loadString(
					"fileName:" + fileName,
					"Global_PathIsNotValid",
					"mapping_resources");
			throw new IllegalArgumentException(strMessage);
		}
		if (imageWidth <= 0) {
			String strMessage = InternalResource.loadString("imageWidth",
					"Map_ImageWidthShouldBePositive",
					"mapping_resources");
			throw new IllegalArgumentException(strMessage);
		}
		if (imageHeight <= 0) {
			String strMessage = InternalResource.loadString("imageHeight",
					"Map_ImageHeightShouldBePositive",
					"mapping_resources");
			throw new IllegalArgumentException(strMessage);
		}

		int code = InternalEnum.getUGCValue(imageType);
		boolean result = MapNative.jni_OutputMapToFile(this.getHandle(),
				fileName, code, imageWidth, imageHeight);

		return result;
	}

	@Override
	protected void clearHandle() {
		// The child wrappers, the event registration and the chart settings are cleared while the
		// handle is still set; the handle is zeroed last.
		clearLocalVariable();
		clearSelfEventHandle();
		clearChartSettingHandle();
		m_workspace = null;
		super.setHandle(0);
	}

	private void clearChartSettingHandle() {
		if (m_chartSetting != null) {
			m_chartSetting.clearHandle();
		}

	}
	
	private void clearSelfEventHandle() {
		// The registration is released at most once, because the field is zeroed after the native
		// delete.
		if (m_selfEventHandle != 0) {
			MapNative.jni_DeleteSelfEventHandle(m_selfEventHandle);
			m_selfEventHandle = 0;
		}
	}

	// 释放所有图层
	private void clearLayers() {
		// Each layer's handle is cleared before the list is emptied, then the Layers wrapper
		// itself, so stale Layer objects cannot reach the closed map.
		if (m_layers != null) {
			ArrayList<Layer> layers = m_layers.getLayersList();
			int recordCount = layers.size();
			for (int i = 0; i < recordCount; i++) {
				Layer layer = layers.get(i);
				layer.clearHandle();
			}
			layers.clear();
			this.m_layers.clearHandle();
			this.m_layers = null;
		}
	}

	private void clearLocalVariable() {
		// Unlike clearLayers, only the Layers wrapper's handle is cleared here; individual layers
		// are not walked.
		if (m_layers != null) {
			this.m_layers.clearHandle();
			this.m_layers = null;
		}

		if (m_trackingLayer != null) {
			this.m_trackingLayer.clearHandle();
			this.m_trackingLayer = null;
		}

		if (m_DynamicLayers != null) {
			m_DynamicLayers.cleanHandle();
			m_DynamicLayers = null;
		}

		if (m_screenLayer != null) {
			this.m_screenLayer.clearHandle();
			this.m_screenLayer = null;
		}
		if (m_backGroundStyle != null) {
			InternalGeoStyle.clearHandle(this.m_backGroundStyle);
			this.m_backGroundStyle = null;
		}
		if (m_prjCoordSys != null) {
			InternalPrjCoordSys.clearHandle(this.m_prjCoordSys);
			this.m_prjCoordSys = null;
		}
		if (m_overlapDisplayedOptions != null) {
			m_overlapDisplayedOptions.clearHandle();
			m_overlapDisplayedOptions = null;
		}

		if (m_clipRegion != null) {
			InternalGeoRegion.clearHandle(m_clipRegion);
			m_clipRegion = null;
		}

		if (m_resources != null) {
			InternalResources.clearHandle(m_resources);
			m_resources = null;
		}

		if (m_transParameter != null) {
			m_transParameter.clearHandle();
			m_transParameter = null;
		}

		if(m_bookMarks!=null){
			m_bookMarks.cleanHandle();
			m_bookMarks = null;
		}

	}

	// 修改文件名后缀
	private String getFileNameWithSuffix(String fileName, String suffix) {
		String result = null;
		String fileLowerName = fileName.toLowerCase();
		// The suffix is compared case-insensitively and rewritten in lower case. "Map.PNG" with
		// ".png" becomes "Map.png", and "map.jpeg" with ".jpg" becomes "map.jpeg.jpg".
		if (fileLowerName.endsWith(suffix)) {
			// 用户保存的文件名可能有大小写之分，统一为指定的后缀
			int index = fileName.toLowerCase().lastIndexOf(suffix);
			result = fileName.substring(0, index) + suffix;
		} else {
			result = fileName + suffix;
		}
		return result;
	}
	
	private boolean isDirectoryExisted(String fileName){
		boolean bResult = false;
		File file = new File(fileName);
		// A name with no parent, such as out.png, always passes. dir/out.png passes only when dir
		// exists; the file itself need not exist.
		if(file.getParent() == null){// 没有父目录时不用检查
			bResult = true;
		}else if((new File(file.getParent())).exists()){// 父目录存在
			bResult = true;
		}else{// 父目录不存在
			bResult = false;
		}
		return bResult;
	}
	
	/**
	 * @category 地图事件
	 * 在每一个图层绘制之前，触发此事件。
     * @param l MapDrawingListener
	 */ 
	public synchronized void addDrawingListener(MapDrawingListener l) {
		// Adding and removing are synchronized on the map. Adding a listener already present is
		// ignored, so each listener is called once per event.
		if (m_mapDrawingListeners == null) {
			m_mapDrawingListeners = new Vector();
		}
		if (!m_mapDrawingListeners.contains(l)) {
			m_mapDrawingListeners.insertElementAt(l, 0);
		}
	}

	/**
	 * 从此Map对象上移除MapDrawingListener对象。
	 * @param l MapDrawingListener事件监听器
	 */
	public synchronized void removeDrawingListener(MapDrawingListener l) {
		if (m_mapDrawingListeners != null && m_mapDrawingListeners.contains(l)) {
			m_mapDrawingListeners.remove(l);
		}
	}
	
	/**
	 * 触发MapDrawingEvent事件。
	 * @param event Map绘制事件对象。
	 */
	protected void fireDrawing(MapDrawingEvent event) {
		// The fire loop is not synchronized. It reads the current Vector and calls listeners from
		// the highest index down, which is the order they were added.
		if (m_mapDrawingListeners != null) {
			Vector listeners = m_mapDrawingListeners;
			int count = listeners.size();
			for (int i = count - 1; i >= 0; i--) {

				((MapDrawingListener) listeners.elementAt(i))
						.mapDrawing(event);
			}
		}
	}

	/**
	 *
	 * @param map 地图
	 * @param cancelHandle	是否停止绘制地图
	 * @param graphicsHandle 图形对象
	 */
	static void drawingCallBack(Map map, long cancelHandle, long graphicsHandle) {
		// The cancel flag is read from the native pointer and handed to the event, and the
		// listeners' final choice is written back, so a listener can stop the drawing. A null map
		// does nothing.
		if (map != null) {
			Boolean cancel = InternalToolkitMapping
					.getHandleBooleanValue(cancelHandle);
			MapDrawingEvent event = new MapDrawingEvent(map, map,
					cancel.booleanValue());
			map.fireDrawing(event);
			InternalToolkitMapping.setHandleBooleanValue(cancelHandle,
					event.getCancel());
			com.torrerio.data.InternalHandleDisposable.makeSureNativeObjectLive(map);
		}
	}

	/**
	 * @category 地图事件
	 * 在每一个图层绘制之后，触发此事件。
     * @param l MapDrawnListener
	 */ 
	public synchronized void addDrawnListener(MapDrawnListener l) {
		if (m_mapDrawnListeners == null) {
			m_mapDrawnListeners = new Vector();
		}
		if (!m_mapDrawnListeners.contains(l)) {
			m_mapDrawnListeners.insertElementAt(l, 0);
		}
	}

	/**
	 * 从此map对象上移除MapDrawnListener对象。
	 *
	 * @param l MapDrawnListener事件监听器
	 */
	public synchronized void removeDrawnListener(MapDrawnListener l) {
		if (m_mapDrawnListeners != null && m_mapDrawnListeners.contains(l)) {
			m_mapDrawnListeners.remove(l);
		}
	}
	
	/**
	 * 触发MapDrawnEvent事件。
	 * @param event Map绘制事件对象。
	 */
	protected void fireDrawn(MapDrawnEvent event) {
		if (m_mapDrawnListeners != null) {
			Vector listeners = m_mapDrawnListeners;
			int count = listeners.size();
			for (int i = count - 1; i >= 0; i--) {

				((MapDrawnListener) listeners.elementAt(i)).mapDrawn(event);
			}
		}
	}

	/**
	 *
	 * @param sender 地图
	 * @param graphicsHandle 图形对象
	 */
	static void drawnCallBack(Map sender, long graphicsHandle) {
		if (sender != null) {
			// Listeners draw through a MapPainter over the native graphics. Their drawing is
			// copied back with copyBufferImageToUGC before the graphics are released, so the copy
			// must come first.
			MapPainter painter = new MapPainter(sender, graphicsHandle);
			MapDrawnEvent event = new MapDrawnEvent(sender, sender, painter);
			sender.fireDrawn(event);
			painter.copyBufferImageToUGC();
			painter.realeaseGraphics();
			com.torrerio.data.InternalHandleDisposable.makeSureNativeObjectLive(sender);
		}
	}

	/**
	 * @category 地图事件
	 * 在绘制整个地图过程中，触发此事件更新绘制进度信息。
     * @param l MapDrawContinuingListener
	 */
	public synchronized void addDrawContinuingListener(
			MapDrawContinuingListener l) {
		if (m_mapDrawContinuingListeners == null) {
			m_mapDrawContinuingListeners = new Vector();
		}
		if (!m_mapDrawContinuingListeners.contains(l)) {
			m_mapDrawContinuingListeners.insertElementAt(l, 0);
		}
	}

	/**
	 * 从此Map对象上移除MapDrawContinuingListener对象。
	 *
	 * @param l MapDrawContinuingListener事件监听器
	 */
	public synchronized void removeDrawContinuingListener(
			MapDrawContinuingListener l) {
		if (m_mapDrawContinuingListeners != null
				&& m_mapDrawContinuingListeners.contains(l)) {
			m_mapDrawContinuingListeners.remove(l);
		}
	}
	
	/**
	 * 触发MapDrawContinuingEvent事件。
	 *
	 * @param event Map绘制事件对象。
	 */
	protected void fireDrawContinuing(MapDrawContinuingEvent event) {
		if (m_mapDrawContinuingListeners != null) {
			Vector listeners = m_mapDrawContinuingListeners;
			int count = listeners.size();
			for (int i = count - 1; i >= 0; i--) {

				((MapDrawContinuingListener) listeners.elementAt(i))
						.mapDrawContinuing(event);
			}
		}
	}

	/**
	 *
	 * @param sender 地图
	 * @param percent 绘制的百分比
	 * @param cancelPtr 是否停止绘制的标识符
	 */
	static void drawContinuingCallBack(Map sender, int percent, long cancelPtr) {
		// Progress listeners see the percentage and the current cancel flag.
		if (sender != null) {
			Boolean cancel = InternalToolkitMapping
					.getHandleBooleanValue(cancelPtr);
			MapDrawContinuingEvent event = new MapDrawContinuingEvent(sender,
					sender, percent, cancel);
			sender.fireDrawContinuing(event);

			// 当鼠标处于平移状态时，停止地图的绘制。
			boolean requestAbort = false;
			// Without a control, requestAbort stays false; with one, the control's current action
			// decides through isEscape.
			if (sender.getMapControl() != null) {
				requestAbort = InternalToolkitMapping.isEscape(sender
						.getMapControl().getAction().value(), true);
			}

			// The drawing is cancelled when either a listener asked for it or requestAbort is
			// true.
			InternalToolkitMapping.setHandleBooleanValue(cancelPtr, event
					.getCancel()
					|| requestAbort);
			com.torrerio.data.InternalHandleDisposable.makeSureNativeObjectLive(sender);
		}
	}

	/**
	 * @category 地图事件
	 * 将地图输出为影像数据集的过程中触发该事件，用于表示进度信息和中止输出操作。
	 * @param l SteppedListener
	 */
	public synchronized void addSteppedListener(SteppedListener l) {
		if (m_mapSteppedListeners == null) {
			m_mapSteppedListeners = new Vector();
		}
		if (!m_mapSteppedListeners.contains(l)) {
			m_mapSteppedListeners.insertElementAt(l, 0);
		}
	}

	/**
	 * 从此 Map 对象上移除SteppedListener对象。
	 *
	 * @param l SteppedListener事件监听器
	 */
	public synchronized void removeSteppedListener(SteppedListener l) {
		if (m_mapSteppedListeners != null && m_mapSteppedListeners.contains(l)) {
			m_mapSteppedListeners.remove(l);
		}
	}
	
	/**
	 * 触发SteppedEvent事件。
	 *
	 * @param event
	 *            Stepped事件对象。
	 */
	protected void fireStepped(SteppedEvent event) {
		if (m_mapSteppedListeners != null) {
			Vector listeners = m_mapSteppedListeners;
			int count = listeners.size();
			for (int i = count - 1; i >= 0; i--) {

				((SteppedListener) listeners.elementAt(i)).stepped(event);
			}
		}
	}

	/**
	 *
	 * @param sender 地图
	 * @param percent 完成的百分比
	 * @param remainingTime 剩余的时间
	 * @param caption  提示的标题
	 * @param message  提示信息
	 * @param cancelPtr 是否停止的标识符
	 */
	static void steppedCallBack(Map sender, int percent, long remainingTime,
			String caption, String message, long cancelPtr) {
		if (sender != null) {
			// Every stepped event reports the same method name, because this callback assumes the
			// progress comes from outputMapToDatasetImage.
			m_senderMethodName = "outputMapToDatasetImage";
			boolean cancel = InternalToolkitMapping
					.getHandleBooleanValue(cancelPtr);
			// A listener may set cancel on the event, and that choice is written back to the
			// native pointer below.
			SteppedEvent event = new SteppedEvent(sender, percent,
					remainingTime, caption, message, m_senderMethodName, cancel);
			sender.fireStepped(event);

			// 回调之后修改cancelPtr的值
			InternalToolkitMapping.setHandleBooleanValue(cancelPtr, event
					.getCancel());
			com.torrerio.data.InternalHandleDisposable.makeSureNativeObjectLive(sender);
		}
	}
	
	/**
	 * @category 地图事件
	 * 在跟踪图层绘制之前，触发此事件。
	 * @param l TrackingLayerDrawingListener
	 */
	public synchronized void addTrackingLayerDrawingListener(
			TrackingLayerDrawingListener l) {
		if (m_trackingLayerDrawingListeners == null) {
			m_trackingLayerDrawingListeners = new Vector();
		}
		if (!m_trackingLayerDrawingListeners.contains(l)) {
			m_trackingLayerDrawingListeners.insertElementAt(l, 0);
		}
	}

	/**
	 * 从此 Map 类对象上移除 TrackingLayerDrawingListener 跟踪图层绘制事件监听器。
	 *
	 * @param l TrackingLayerDrawingListener 跟踪图层绘制事件监听器
	 */
	public synchronized void removeTrackingLayerDrawingListener(
			TrackingLayerDrawingListener l) {
		if (m_trackingLayerDrawingListeners != null
				&& m_trackingLayerDrawingListeners.contains(l)) {
			m_trackingLayerDrawingListeners.remove(l);
		}
	}
	
	/**
	 * 触发 TrackingLayerDrawingEvent 绘制跟踪图层事件。
	 *
	 * @param event
	 *            TrackingLayerDrawingEvent 绘制跟踪图层事件对象。
	 */
	protected void fireTrackingLayerDrawing(TrackingLayerDrawingEvent event) {
		if (m_trackingLayerDrawingListeners != null) {
			Vector listeners = m_trackingLayerDrawingListeners;
			int count = listeners.size();
			for (int i = count - 1; i >= 0; i--) {

				((TrackingLayerDrawingListener) listeners.elementAt(i))
						.trackingLayerDrawing(event);
			}
		}
	}

	/**
	 * 跟踪图层绘制之前调用。
	 *
     * @param sender Map
	 * @param cancelPtr 指示是否停止绘制跟踪图层的地址
	 */
	static void trackingLayerDrawingCallBack(Map sender, long cancelPtr) {
		if (sender != null) {
			Boolean cancel = InternalToolkitMapping
					.getHandleBooleanValue(cancelPtr);
			// Listeners receive the tracking layer, which getTrackingLayer may create at this
			// point, and a new empty list.
			TrackingLayerDrawingEvent event = new TrackingLayerDrawingEvent(
					sender, sender.getTrackingLayer(), new ArrayList(), cancel);
			sender.fireTrackingLayerDrawing(event);

			// 回调之后修改cancelPtr的值
			InternalToolkitMapping.setHandleBooleanValue(cancelPtr, event
					.getCancel());
			com.torrerio.data.InternalHandleDisposable.makeSureNativeObjectLive(sender);
		}
	}

	/**
	 * @category 地图事件
	 * 当跟踪图层被绘制后，触发此事件。
	 * @param l TrackingLayerDrawnListener
	 */
	public synchronized void addTrackingLayerDrawnListener(
			TrackingLayerDrawnListener l) {
		if (m_trackingLayerDrawnListeners == null) {
			m_trackingLayerDrawnListeners = new Vector();
		}
		if (!m_trackingLayerDrawnListeners.contains(l)) {
			m_trackingLayerDrawnListeners.insertElementAt(l, 0);
		}
	}

	/**
	 * 从此 Map 类对象上移除 TrackingLayerDrawnListener 跟踪图层绘制后事件监听器。
	 *
	 * @param l TrackingLayerDrawnListener 跟踪图层后绘制事件监听器
	 */
	public synchronized void removeTrackingLayerDrawnListener(
			TrackingLayerDrawnListener l) {
		if (m_trackingLayerDrawnListeners != null
				&& m_trackingLayerDrawnListeners.contains(l)) {
			m_trackingLayerDrawnListeners.remove(l);
		}
	}

	/**
	 * 触发 TrackingLayerDrawnEvent 跟踪图层绘制后事件。
	 *
	 * @param event
	 *            TrackingLayerDrawnEvent 跟踪图层绘制后事件对象。
	 */
	protected void fireTrackingLayerDrawn(TrackingLayerDrawnEvent event) {
		if (m_trackingLayerDrawnListeners != null) {
			Vector listeners = m_trackingLayerDrawnListeners;
			int count = listeners.size();
			for (int i = count - 1; i >= 0; i--) {

				((TrackingLayerDrawnListener) listeners.elementAt(i))
						.trackingLayerDrawn(event);
			}
		}
	}
	
	/**
	 * @category 地图事件
	 * 打开地图之后，触发此事件。
	 * @param l MapOpenedListener
	 */
	public synchronized void addMapOpenedListener(
			MapOpenedListener l) {
		if (m_mapOpenedListeners == null) {
			m_mapOpenedListeners = new Vector();
		}
		if (!m_mapOpenedListeners.contains(l)) {
			m_mapOpenedListeners.insertElementAt(l, 0);
		}
	}

	/**
	 * 从此 Map 类对象上移除 MapOpenedListener 事件监听器。
	 *
	 * @param l MapOpenedListener 事件监听器
	 */
	public synchronized void removeMapOpenedListener(
			MapOpenedListener l) {
		if (m_mapOpenedListeners != null
				&& m_mapOpenedListeners.contains(l)) {
			m_mapOpenedListeners.remove(l);
		}
	}

	/**
	 * 触发 MapOpenedEvent 地图打开事件。
	 *
	 * @param event 地图打开事件对象
	 */
	protected void fireMapOpened(MapOpenedEvent event) {
		if (m_mapOpenedListeners != null) {
			Vector listeners = m_mapOpenedListeners;
			int count = listeners.size();
			for (int i = count - 1; i >= 0; i--) {

				((MapOpenedListener) listeners.elementAt(i))
						.mapOpened(event);
			}
		}
	}
	
	/**
	 * @category 地图事件
	 * 关闭地图时，触发此事件。
	 * @param l MapClosedListener
	 */
	public synchronized void addMapClosedListener(
			MapClosedListener l) {
		if (m_mapClosedListeners == null) {
			m_mapClosedListeners = new Vector();
		}
		if (!m_mapClosedListeners.contains(l)) {
			m_mapClosedListeners.insertElementAt(l, 0);
		}
	}

	/**
	 * 从此 Map 类对象上移除 MapClosedListener 事件监听器。
	 *
	 * @param l MapClosedListener 事件监听器
	 */
	public synchronized void removeMapClosedListener(
			MapClosedListener l) {
		if (m_mapClosedListeners != null
				&& m_mapClosedListeners.contains(l)) {
			m_mapClosedListeners.remove(l);
		}
	}

	/**
	 * 触发 MapClosedEvent 地图关闭事件。
	 *
	 * @param event 地图关闭事件对象
	 */
	protected void fireMapClosed(MapClosedEvent event) {
		if (m_mapClosedListeners != null) {
			Vector listeners = m_mapClosedListeners;
			int count = listeners.size();
			for (int i = count - 1; i >= 0; i--) {

				((MapClosedListener) listeners.elementAt(i))
						.mapClosed(event);
			}
		}
	}

	/**
	 * 跟踪图层绘制之后调用。
	 *
	 * @param sender 地图
	 */
	static void trackingLayerDrawnCallBack(Map sender) {
		if (sender != null) {
			// No cancel flag is involved here; the event only carries the map and its tracking
			// layer.
			sender
					.fireTrackingLayerDrawn(new TrackingLayerDrawnEvent(sender,
							sender.getTrackingLayer()));
			com.torrerio.data.InternalHandleDisposable.makeSureNativeObjectLive(sender);
		}
	}

	/**
	 * 底层请求刷新时调用，仅在绑定了地图控件时刷新地图。
	 *
	 * @param sender 地图
	 */
	static void refreshCallBack(Map sender) {
		// Refresh requests are ignored for maps without a control.
		if (sender != null && sender.m_mapControl != null) {
			sender.refresh();
		}
	}

	/**
	 * There is no handle check, so this still answers after dispose.
	 */
	public MapControl getMapControl() {
		return m_mapControl;
	}

	/**
	 * Static accessors let code outside the class read and set the tracking-refresh flag; a null
	 * map is ignored by the setter.
	 */
	protected static boolean getCanRefreshTrackingLayer(Map sender) {
		return sender.getCanRefreshTrackingLayer();
	}

	protected boolean getCanRefreshTrackingLayer() {
		return this.m_bCanRefreshTrackingLayer;
	}

	protected static void setCanRefreshTrackingLayer(Map sender, boolean value) {
		if (sender != null) {
			sender.setCanRefreshTrackingLayer(value);
		}
	}
	
	
	protected static void panOnZoom(Map map, double offsetX, double offsetY) {
		if (map != null) {
			map.panOnZoom(offsetX, offsetY);
		}
	}

	/**
	 * The flag is stored in Java and pushed to MapNative together, with no handle check.
	 */
	protected void setCanRefreshTrackingLayer(boolean value) {
		this.m_bCanRefreshTrackingLayer = value;
		MapNative.jni_SetCanRefreshTrackingLayer(this.getHandle(), value);
	}

	/**
	 * 返回一个值，该属性值用于获取 GeoPoint 的 Marker 属性在进行对象填充时的角度是否为固定角度。
	 *
	 * @return boolean
	 *         true：GeoPoint 的 Marker 属性在进行对象填充时的角度是固定角度；
	 *         false：GeoPoint 的 Marker 属性在进行对象填充时的角度不是固定角度。
	 */
	public boolean isFillMarkerAngleFixed() {
		if (this.getHandle() == 0) {
			String strMessage = InternalResource.loadString(
					"isFillMarkerAngleFixed()",
					"Handle_ObjectHasBeenDisposed",
					"mapping_resources");
			throw new IllegalStateException(strMessage);
		}
		return MapNative.jni_IsFillMarkerAngleFixed(this.getHandle());
	}

	/**
	 * 设置一个值，该属性值用于设置 GeoPoint 的 Marker 属性在进行对象填充时的角度是否为固定角度。
	 * @param value
	 * Boolean 类型的值，如果设置为 true，表示设置 GeoPoint 的 Marker 属性在进行对象填充的角度为固定角度。
	 * 如果设置为 false，表示设置 GeoPoint 的 Marker 属性在进行对象填充的角度不是固定角度。
	 */
	public void setFillMarkerAngleFixed(boolean value) {
		if (this.getHandle() == 0) {
			String strMessage = InternalResource.loadString(
					"setFillMarkerAngleFixed(boolean value)",
					"Handle_ObjectHasBeenDisposed",
					"mapping_resources");
			throw new IllegalStateException(strMessage);
		}
		MapNative.jni_SetFillMarkerAngleFixed(this.getHandle(), value);
	}

	/**
	 * @category 地图数据
	 * 返回一个值，该属性值用于指示地图在绘制面状要素时，是否忽略填充符号颜色和颜色渐变属性。
	 * @return 当为 true 时，忽略图层填充符号的颜色和颜色渐变属性。
	 */
	public boolean isSymbolFillIgnored() {
		if (this.getHandle() == 0) {
			String strMessage = InternalResource.loadString(
					"isSymbolFillIgnored()",
					"Handle_ObjectHasBeenDisposed",
					"mapping_resources");
			throw new IllegalStateException(strMessage);
		}
		return MapNative.jni_IsSymbolFillIgnored(this.getHandle());
	}

	/**
	 * @category 地图数据
	 * 设置一个值，该属性值用于指示地图在绘制面状要素时，是否忽略填充符号颜色和颜色渐变属性。
	 * @param value
	 * Boolean 类型的值。当为 true 时，忽略图层填充符号的颜色和颜色渐变属性；当为 false 时，系统根据图层填充符号的颜色及其颜色渐变方式设置来绘制。
	 */
	public void setSymbolFillIgnored(boolean value) {
		if (this.getHandle() == 0) {
			String strMessage = InternalResource.loadString(
					"setSymbolFillIgnored(boolean value)",
					"Handle_ObjectHasBeenDisposed",
					"mapping_resources");
			throw new IllegalStateException(strMessage);
		}
		MapNative.jni_SetSymbolFillIgnored(this.getHandle(), value);
	}

	/**
	 * 图表设置，用于设置当前地图中所有图表的风格及渲染状态。
	 * @return ChartSetting 图表设置，图表许可不可用时返回 null。
	 */
	public ChartSetting getChartSetting() {
		// A chart license state of -1 returns null before the handle is even checked.
		int state = InternalToolkitMapping.getChartLicenseState();
		if (state == -1) { // 图表许可不可用时直接返回null
			return null;
		}
		if (this.getHandle() == 0) {
			String strMessage = InternalResource.loadString(
					"getChartSetting()",
					"Handle_ObjectHasBeenDisposed",
					"mapping_resources");
			throw new java.lang.IllegalStateException(strMessage);
		}
		if (m_chartSetting == null) {
			long handle = 0;
			handle = MapNative.jni_GetChartSettingHandle(this.getHandle());
			// A zero chart settings handle is treated as a disposed state and throws, instead of
			// caching null.
			if (handle == 0) {
				String strMessage = InternalResource.loadString(
						"getChartSetting()",
						"Handle_ObjectHasBeenDisposed",
						"mapping_resources");
				throw new java.lang.IllegalStateException(strMessage);
			}
			m_chartSetting = new ChartSetting(handle);
		}
		return m_chartSetting;
	}

	/**
	 * @category 地图数据
	 * 地图是否包含图表图层
	 * @return 是否包含图表图层
	 */
	public boolean isContainLayerChart() {
		if (this.getHandle() == 0) {
			String strMessage = InternalResource.loadString(
					"getChartSetting()",
					"Handle_ObjectHasBeenDisposed",
					"mapping_resources");
			throw new java.lang.IllegalStateException(strMessage);
		}
		return MapNative.jni_isContainLayerChart(getHandle());
	}

	/**
	 * 内部方法，是否可以输出当前地图
	 * @return 是否可以输出
	 */
	protected boolean IsCanOutputChartPicture() {
		if (this.getHandle() == 0) {
			String strMessage = InternalResource.loadString(
					"getChartSetting()",
					"Handle_ObjectHasBeenDisposed",
					"mapping_resources");
			throw new java.lang.IllegalStateException(strMessage);
		}
		// 当地图中包含图表图层时，只有图表许可状态为 0 时才允许输出
		if (InternalToolkitMapping.getChartLicenseState() == 0
				|| !MapNative.jni_isContainLayerChart(getHandle())) {
			return true;
		}
		return false;
	}

	/**
	 * @category 地图数据
	 * 返回一个值，该值决定是否使用系统 DPI 绘制地图。
	 * @return Boolean 型，如果为 true 则使用系统 DPI 绘制地图。
	 */
	public boolean isUseSystemDPI() {
		if (this.getHandle() == 0) {
			String strMessage = InternalResource.loadString(
					"isUseSystemDPI()",
					"Handle_ObjectHasBeenDisposed",
					"mapping_resources");
			throw new IllegalStateException(strMessage);
		}
		return MapNative.jni_IsUseSystemDPI(this.getHandle());
	}

	/**
	 * @category 地图数据
	 * 设置一个值，该值决定是否使用系统DPI绘制地图。
	 * @param value boolean 型，如果为 true 则使用系统 DPI 绘制地图。
	 */
	public void setUseSystemDPI(boolean value) {
		if (this.getHandle() == 0) {
			String strMessage = InternalResource.loadString(
					"setUseSystemDPI(boolean value)",
					"Handle_ObjectHasBeenDisposed",
					"mapping_resources");
			throw new java.lang.IllegalStateException(strMessage);
		}
		MapNative.jni_SetUseSystemDPI(this.getHandle(), value);
	}

	/**
	 * @category 地图数据
	 * 返回地图绘制的 DPI。设置的 DPI 不能小于 60。
	 *
	 * @return double
	 */
	public double getDPI() {
		if (this.getHandle() == 0) {
			String strMessage = InternalResource.loadString("getDPI()",
					"Handle_ObjectHasBeenDisposed",
					"mapping_resources");
			throw new java.lang.IllegalStateException(strMessage);
		}
		return MapNative.jni_GetMapDPI(this.getHandle());
	}

	public void setDPI(double value) {
		if (this.getHandle() == 0) {
			String strMessage = InternalResource.loadString(
					"setDPI(double value)",
					"Handle_ObjectHasBeenDisposed",
					"mapping_resources");
			throw new java.lang.IllegalStateException(strMessage);
		}
		// Values below 60 are rejected, so 59.9 throws while 60 is accepted.
		if (value < 60) {
			String strMessage = InternalResource.loadString("value",
					"Global_ArgumentShouldNotBeNegative",
					"mapping_resources");
			throw new java.lang.IllegalArgumentException(strMessage);
		}
		MapNative.jni_SetMapDPI(this.getHandle(), value);
	}

	/**
	 * 返回一个值，该值决定绘制文字时是否去掉文字的空高。
	 * @return  true 去掉文字的空高；false 不去掉文字的空高。
	 */
	public boolean isCompatibleFontHeight(){
		if(this.getHandle()==0){
			String strMessage = InternalResource.loadString(
					"setDPI(double value)",
					"Handle_ObjectHasBeenDisposed",
					"mapping_resources");
			throw new java.lang.IllegalStateException(strMessage);
		}
		
		return MapNative.jni_IsCompatibleFontHeight(this.getHandle());
	}
	
	public void setCompatibleFontHeight(boolean value){
		if(this.getHandle()==0){
			String strMessage = InternalResource.loadString(
					"setDPI(double value)",
					"Handle_ObjectHasBeenDisposed",
					"mapping_resources");
			throw new java.lang.IllegalStateException(strMessage);
		}
		
		MapNative.jni_SetCompatibleFontHeight(this.getHandle(),value);
	}
	
	public boolean isGraphicsAlphaEnable() {
		if (this.getHandle() == 0) {
			String strMessage = InternalResource.loadString(
					"isGraphicsAlphaEnable(double value)",
					"Handle_ObjectHasBeenDisposed",
					"mapping_resources");
			throw new java.lang.IllegalStateException(strMessage);
		}
		return MapNative.jni_IsGraphicsAlphaEnable(this.getHandle());
	}
	
	public void setGraphicsAlphaEnable(boolean value) {
		if (this.getHandle() == 0) {
			String strMessage = InternalResource.loadString(
					"setGraphicsAlphaEnable(boolean value)",
					"Handle_ObjectHasBeenDisposed",
					"mapping_resources");
			throw new java.lang.IllegalStateException(strMessage);
		}
		MapNative.jni_SetGraphicsAlphaEnable(this.getHandle(), value);
	}
	
	/**
	 * @category 图层集合
	 * 获取地图包含的动态图层集合。
	 *
	 * @return DynamicLayers类对象，地图动态图层集合信息
	 */
	public DynamicLayers getDynamicLayers() {
		if (this.getHandle() == 0) {
			String strMessage = InternalResource.loadString(
					"getDynamicLayers()",
					"Handle_ObjectHasBeenDisposed",
					"mapping_resources");
			throw new java.lang.IllegalStateException(strMessage);
		}
		// Built lazily with this map as owner. A zero handle returns null without caching, so the
		// next call retries.
		if (m_DynamicLayers == null) {
			long handle = MapNative.jni_GetDynamicLayers(this.getHandle());
			if (handle == 0) {
				return null;
			}
			m_DynamicLayers = DynamicLayers.createInstance(handle, this);
		}
		return m_DynamicLayers;
	}
	
	/**
	 * @category 书签
	 * 书签集合对象。
	 * @return BookMarks
	 */
	public BookMarks getBookMarks() {
		if (this.getHandle() == 0) {
			String strMessage = InternalResource.loadString(
					"getBookMarks()",
					"Handle_ObjectHasBeenDisposed",
					"mapping_resources");
			throw new java.lang.IllegalStateException(strMessage);
		}

		// Same lazy pattern. open and fromXML call this to populate bookmarks early.
		if (m_bookMarks == null) {
			long handle = MapNative.jni_GetBookMarks(this.getHandle());
			if (handle == 0) {
				return null;
			}
			m_bookMarks = BookMarks.createInstance(handle, this);
		}
		return m_bookMarks;
	}
    
	/**
	 * @category 地图数据
	 * 获取是否在本地缓存零级以上的Web影像地图。
	 *
	 * @return 是否在本地缓存零级以上的Web影像地图。
	 */
	public boolean getTileZoomInCacheEnable(){
		if (this.getHandle() == 0) {
			String strMessage = InternalResource.loadString(
					"getTileZoomInCacheEnable()",
					"Handle_ObjectHasBeenDisposed",
					"mapping_resources");
			throw new java.lang.IllegalStateException(strMessage);
		}
		return MapNative.jni_IsTileZoomInCacheEnable(this.getHandle());
	}
	
	/**
	 * @category 地图数据
	 * 设置是否在本地缓存零级以上的Web影像地图。
	 * @param bEnable 是否在本地缓存零级以上的Web影像地图。
	 */
	public void setTileZoomInCacheEnable(boolean bEnable){
		if (this.getHandle() == 0) {
			String strMessage = InternalResource.loadString(
					"setTileZoomInCacheEnable()",
					"Handle_ObjectHasBeenDisposed",
					"mapping_resources");
			throw new java.lang.IllegalStateException(strMessage);
		}
		MapNative.jni_SetTileZoomInCacheEnable(this.getHandle(), bEnable);
	}
	
	/**
	 * @category 地图数据
	 * 获取Web图层的刷新间隔时间。
	 * @return 刷新间隔时间
	 */
	public int getTileRefreshIntervals(){
		if (this.getHandle() == 0) {
			String strMessage = InternalResource.loadString(
					"getWebTileRefreshTime()",
					"Handle_ObjectHasBeenDisposed",
					"mapping_resources");
			throw new java.lang.IllegalStateException(strMessage);
		}
		return MapNative.jni_GetTileRefreshIntervals(this.getHandle());
	}
	
	/**
	 * @category 地图数据
	 * 设置Web图层的刷新间隔时间。
	 * @param nTime 刷新间隔时间
	 */
	public void setTileRefreshIntervals(int nTime){
		if (this.getHandle() == 0) {
			String strMessage = InternalResource.loadString(
					"setWebTileRefreshTime()",
					"Handle_ObjectHasBeenDisposed",
					"mapping_resources");
			throw new java.lang.IllegalStateException(strMessage);
		}
		MapNative.jni_SetTileRefreshIntervals(this.getHandle(), nTime);
	}
	/**
	 * @category 地图数据
	 * 获取使用Web服务图层时是否使用临时文件来进行数据缓存。
	 * @return true 利用临时文件进行缓存，false不利用临时文件进行缓存。
	 */
	public boolean isTempCacheFileEnable(){
		if (this.getHandle() == 0) {
			String strMessage = InternalResource.loadString(
					"isTempCacheFileEnable()",
					"Handle_ObjectHasBeenDisposed",
					"mapping_resources");
			throw new java.lang.IllegalStateException(strMessage);
		}
		return MapNative.jni_IsTempCacheFileEnable(this.getHandle());
	}
	
	/**
	 * @category 地图数据
	 * 设置使用Web服务图层时是否使用临时文件来进行数据缓存。
	 * @param value 是否使用临时文件进行缓存
	 */
	public void setTempCacheFileEnable(boolean value){
		if (this.getHandle() == 0) {
			String strMessage = InternalResource.loadString(
					"setTempCacheFileEnable(boolean value)",
					"Handle_ObjectHasBeenDisposed",
					"mapping_resources");
			throw new java.lang.IllegalStateException(strMessage);
		}
		MapNative.jni_SetTempCacheFileEnable(this.getHandle(), value);
	}
	
	/**
	 * @category 地图动画播放
	 * 获取时态地图动画播放步长。
	 * @return TimeSpan 时态地图动画播放步长
	 */
	public TimeSpan getTimeStep(){
		if (this.getHandle() == 0) {
			String strMessage = InternalResource.loadString(
					"getTimeStep()",
					"Handle_ObjectHasBeenDisposed",
					"mapping_resources");
			throw new java.lang.IllegalStateException(strMessage);
		}
		// A new TimeSpan is built from the native value on each call, so changing it does not
		// affect the map until setTimeStep is called.
		TimeSpan timeSpan = new TimeSpan();
		timeSpan.setTimeSpan(MapNative.jni_GetTimeStep(this.getHandle()));
		return timeSpan;
	}
	
	/**
	 * @category 地图动画播放
	 * 设置时态地图动画播放步长。
	 * @param timeStep 步长，是一个 TimeSpan 结构
	 */
	public void setTimeStep(TimeSpan timeStep){
		if (this.getHandle() == 0) {
			String strMessage = InternalResource.loadString(
					"setTimeStep(TimeSpan timeStep)",
					"Handle_ObjectHasBeenDisposed",
					"mapping_resources");
			throw new java.lang.IllegalStateException(strMessage);
		}
		// A null TimeSpan throws NullPointerException at getTimeSpan.
		long tStep = timeStep.getTimeSpan();
		MapNative.jni_SetTimeStep(this.getHandle(), tStep);
	}
	
	/**
	 * @category 地图动画播放
	 * 获取时态地图动画播放的显示时间范围，即时间窗口。
	 * @return TimeSpan类对象，时态地图动画播放的显示时间范围，即时间窗口。
	 */
	public TimeSpan getTimeWindow(){
		if (this.getHandle() == 0) {
			String strMessage = InternalResource.loadString(
					"getTimeWindow()",
					"Handle_ObjectHasBeenDisposed",
					"mapping_resources");
			throw new java.lang.IllegalStateException(strMessage);
		}
		TimeSpan timeSpan = new TimeSpan();
		timeSpan.setTimeSpan(MapNative.jni_GetTimeWindow(this.getHandle()));
		return timeSpan;
	}
	
	/**
	 * @category 地图动画播放
	 * 设置时态地图动画播放的显示时间范围，即时间窗口。
	 * @param timeWindow 时态地图动画播放的显示时间范围，即时间窗口。
	 */
	public void setTimeWindow(TimeSpan timeWindow){
		if (this.getHandle() == 0) {
			String strMessage = InternalResource.loadString(
					"setTimeWindow(TimeSpan timeWindow)",
					"Handle_ObjectHasBeenDisposed",
					"mapping_resources");
			throw new java.lang.IllegalStateException(strMessage);
		}
		long tWindow = timeWindow.getTimeSpan();
		MapNative.jni_SetTimeWindow(this.getHandle(), tWindow);
	}

	/**
	 * @category 地图动画播放
	 * 获取当前时刻的时态刻度。
	 * @return 当前时刻的时态刻度
	 */
	public int getCurrentPlayerTick(){
		if (this.getHandle() == 0) {
			String strMessage = InternalResource.loadString(
					"getCurrentPlayerTick()",
					"Handle_ObjectHasBeenDisposed",
					"mapping_resources");
			throw new java.lang.IllegalStateException(strMessage);
		}
		return MapNative.jni_GetCurrentPlayerTick(this.getHandle());
	}

	/**
	 * @category 地图动画播放
	 * 设置当前时刻的时态刻度。
	 * @param currentTick 当前时刻。int 类型。
	 */
	public void setCurrentPlayerTick(int currentTick){
		if (this.getHandle() == 0) {
			String strMessage = InternalResource.loadString(
					"setCurrentPlayerTick(int currentTick)",
					"Handle_ObjectHasBeenDisposed",
					"mapping_resources");
			throw new java.lang.IllegalStateException(strMessage);
		}
		MapNative.jni_SetCurrentPlayerTick(this.getHandle(), currentTick);
	}
	
	/**
	 * @category 地图动画播放
     * 返回时态地图的播放开始时间。
	 * @return Date 对象 地图播放开始时间。
	 */
	public Date getMapStartTime(){
		if (this.getHandle() == 0) {
			String strMessage = InternalResource.loadString(
					"getMapStartTime()",
					"Handle_ObjectHasBeenDisposed",
					"mapping_resources");
			throw new java.lang.IllegalStateException(strMessage);
		}
		
		// The native string must read year-month-day, a space, then hour:minute:second. A string
		// without a space fails with ArrayIndexOutOfBoundsException, and non-numeric fields with
		// NumberFormatException.
		String dateTime = MapNative.jni_GetStartTime(this.getHandle());
		dateTime = dateTime.trim();
		String[] strTim = dateTime.split(" ");
		String[] strDate = strTim[0].trim().split("-");
		String[] strTime = strTim[1].trim().split(":");
		int year = Integer.parseInt(strDate[0]);
		int month = Integer.parseInt(strDate[1]);
		int date = Integer.parseInt(strDate[2]);
		int hours = Integer.parseInt(strTime[0]);
		int minutes = Integer.parseInt(strTime[1]);
		int seconds = Integer.parseInt(strTime[2]);
		
		// The Date constructor takes the year minus 1900 and a zero-based month, so a month field
		// of 3 becomes month index 2.
		return new Date(year - 1900, month - 1, date, hours, minutes, seconds);
	}

	/**
	 * @category 地图动画播放
	 * 设置地图的播放开始时间。
	 * @param startTime Date 对象。 地图的播放开始时间。
	 */
	public void setMapStartTime(Date startTime){
		if (this.getHandle() == 0) {
			String strMessage = InternalResource.loadString(
					"setMapStartTime(Date startTime)",
					"Handle_ObjectHasBeenDisposed",
					"mapping_resources");
			throw new java.lang.IllegalStateException(strMessage);
		}
		// The pattern yields a four-digit year, two-digit month and day, and an HH:MM:SS time, the
		// same shape getMapStartTime parses.
		java.lang.String startTimeString= String.format("%1$tY-%1$tm-%1$td %1$tT", startTime);		
		MapNative.jni_SetStartTime(this.getHandle(),startTimeString);		
	}
 
	/**
	 * @category 地图动画播放
	 * 获取时态地图的播放结束时间。
	 * @return Date类对象，地图时态动画播放的结束时间
	 */
	public Date getMapEndTime(){
		if (this.getHandle() == 0) {
			String strMessage = InternalResource.loadString(
					"getMapEndTime()",
					"Handle_ObjectHasBeenDisposed",
					"mapping_resources");
			throw new java.lang.IllegalStateException(strMessage);
		}
		// The end time is parsed exactly as the start time, with the same failure cases.
		String dateTime = MapNative.jni_GetEndTime(this.getHandle());
		dateTime = dateTime.trim();
		String[] strTim = dateTime.split(" ");
		String[] strDate = strTim[0].trim().split("-");
		String[] strTime = strTim[1].trim().split(":");
		int year = Integer.parseInt(strDate[0]);
		int month = Integer.parseInt(strDate[1]);
		int date = Integer.parseInt(strDate[2]);
		int hours = Integer.parseInt(strTime[0]);
		int minutes = Integer.parseInt(strTime[1]);
		int seconds = Integer.parseInt(strTime[2]);		
		return new Date(year-1900,month-1,date,hours,minutes,seconds);
	}
	
	/**
	 * @category 地图动画播放
	 * 设置时态地图的播放结束时间。
	 * @param endTime Date类对象，地图时态动画播放的结束时间
	 */
	public void setMapEndTime(Date endTime){
		if (this.getHandle() == 0) {
			String strMessage = InternalResource.loadString(
					"setMapEndTime(Date endTime)",
					"Handle_ObjectHasBeenDisposed",
					"mapping_resources");
			throw new java.lang.IllegalStateException(strMessage);
		}
		// Formatted like setMapStartTime, so the getter can read the value back.
		java.lang.String endTimeString= String.format("%1$tY-%1$tm-%1$td %1$tT", endTime);		
		MapNative.jni_SetEndTime(this.getHandle(),endTimeString);
	}
	
	/**
	 * @category 地图动画播放
	 * 返回一个值，该值指示地图是否为时态地图。
	 * @return boolean类型的值，true 表示地图为时态地图。
	 */
	public boolean isTimeEnable(){
		if (this.getHandle() == 0) {
			String strMessage = InternalResource.loadString(
					"isTimeEnable()",
					"Handle_ObjectHasBeenDisposed",
					"mapping_resources");
			throw new java.lang.IllegalStateException(strMessage);
		}
		return MapNative.jni_IsTimeEnable(this.getHandle());
	}
	
	/**
	 * @category 地图动画播放
	 * 是否为时态地图。
	 * @return Boolean 类型值，true 表示地图为时态地图。
	 */
	@Deprecated
	public boolean IsTimeEnable(){
		if (this.getHandle() == 0) {
			String strMessage = InternalResource.loadString(
					"IsTimeEnable()",
					"Handle_ObjectHasBeenDisposed",
					"mapping_resources");
			throw new java.lang.IllegalStateException(strMessage);
		}
		return MapNative.jni_IsTimeEnable(this.getHandle());
	}
	
	/**
	 * @category 地图动画播放
	 * 设置地图动画是否可用。
	 * @param bEnable
	 * Boolean 类型值，地图动画是否可用。
	 */                        
	public void setTimeEnable(boolean bEnable) {
		if (this.getHandle() == 0) {
			String strMessage = InternalResource.loadString(
					"setTimeEnable(boolean bEnable)",
					"Handle_ObjectHasBeenDisposed",
					"mapping_resources");
			throw new java.lang.IllegalStateException(strMessage);
		}
		MapNative.jni_SetTimeEnable(this.getHandle(), bEnable);
	}

	public Date getDefaultMapStartTime(){
		if (this.getHandle() == 0) {
			String strMessage = InternalResource.loadString(
					"getDefaultMapStartTime()",
					"Handle_ObjectHasBeenDisposed",
					"mapping_resources");
			throw new java.lang.IllegalStateException(strMessage);
		}
			
		// The default times use the same parsing as the start and end times and fail the same way
		// on a malformed string.
		String dateTime = MapNative.jni_GetDefaultMapStartTime(this.getHandle());
		dateTime = dateTime.trim();
		String[] strTim = dateTime.split(" ");
		String[] strDate = strTim[0].trim().split("-");
		String[] strTime = strTim[1].trim().split(":");
		int year = Integer.parseInt(strDate[0]);
		int month = Integer.parseInt(strDate[1]);
		int date = Integer.parseInt(strDate[2]);
		int hours = Integer.parseInt(strTime[0]);
		int minutes = Integer.parseInt(strTime[1]);
		int seconds = Integer.parseInt(strTime[2]);		
		return new Date(year-1900,month-1,date,hours,minutes,seconds);
	}
	
	public Date getDefaultMapEndTime(){
		if (this.getHandle() == 0) {
			String strMessage = InternalResource.loadString(
					"getDefaultMapEndTime()",
					"Handle_ObjectHasBeenDisposed",
					"mapping_resources");
			throw new java.lang.IllegalStateException(strMessage);
		}
			
		String dateTime = MapNative.jni_GetDefaultMapEndTime(this.getHandle());
		dateTime = dateTime.trim();
		String[] strTim = dateTime.split(" ");
		String[] strDate = strTim[0].trim().split("-");
		String[] strTime = strTim[1].trim().split(":");
		int year = Integer.parseInt(strDate[0]);
		int month = Integer.parseInt(strDate[1]);
		int date = Integer.parseInt(strDate[2]);
		int hours = Integer.parseInt(strTime[0]);
		int minutes = Integer.parseInt(strTime[1]);
		int seconds = Integer.parseInt(strTime[2]);
		return new Date(year-1900,month-1,date,hours,minutes,seconds);

	}
	
	/**
	 * @category 地图动画播放
	 * 获取时态地图的最小播放步长。
	 * @return TimeSpan 类对象
	 */
	public TimeSpan getMinTimeStep(){
		if (this.getHandle() == 0) {
			String strMessage = InternalResource.loadString(
					"getMinTimeStep()",
					"Handle_ObjectHasBeenDisposed",
					"mapping_resources");
			throw new java.lang.IllegalStateException(strMessage);
		}
		// A new TimeSpan is built from the native minimum step on each call.
		TimeSpan timeSpan = new TimeSpan();
		timeSpan.setTimeSpan(MapNative.jni_GetMinTimeStep(this.getHandle()));
		return timeSpan;
	}
	
	/**
	 * @category 地图动画播放
	 * 获取显示当前时刻时使用的日期、时间格式。
	 * @return String  当前时刻时使用的日期、时间格式。
	 */
	public String getTimeFormat(){
		if (this.getHandle() == 0) {
			String strMessage = InternalResource.loadString(
					" getTimeFormat()",
					"Handle_ObjectHasBeenDisposed",
					"mapping_resources");
			throw new java.lang.IllegalStateException(strMessage);
		}
		return MapNative.jni_GetTimeFormat(this.getHandle());
	}
	
	/**
	 * @category 地图动画播放
	 * 设置显示当前时刻时使用的日期、时间格式。
	 * @param timeFormat String，时间格式。
	 */
	public void setTimeFormat(String timeFormat){
		if (this.getHandle() == 0) {
			String strMessage = InternalResource.loadString(
					"setTimeFormat(String timeFormat)",
					"Handle_ObjectHasBeenDisposed",
					"mapping_resources");
			throw new java.lang.IllegalStateException(strMessage);
		}
		// A null or blank format is rejected; any other string is passed on untrimmed.
		if (timeFormat == null || timeFormat.trim().length() == 0) {
			String strMessage = InternalResource.loadString("value",
					"Global_StringIsNullOrEmpty",
					"mapping_resources");
			throw new java.lang.IllegalArgumentException(strMessage);
		}
		MapNative.jni_SetTimeFormat(this.getHandle(), timeFormat);
	}
	
	/**
	 * @category 地图动画播放
	 * 获取地图中时间文本显示的位置。
	 * @return TextPosition 类对象，时间文本显示的位置
	 */
	public TextPosition getTimeTextPosition(){
		if (this.getHandle() == 0) {
			String strMessage = InternalResource.loadString(
					"getTimeTextPosition()",
					"Handle_ObjectHasBeenDisposed",
					"mapping_resources");
			throw new java.lang.IllegalStateException(strMessage);
		}
		// Maps the native integer back to the TextPosition constant.
		int ugcValue = MapNative.jni_GetTimeTextPosition(this.getHandle());
		return (TextPosition) InternalEnum.parseUGCValue(
				TextPosition.class, ugcValue);
	}
	
	/**
	 * @category 地图动画播放
	 * 设置地图中时间文本显示的位置。
	 * @param timeTextPosition TextPosition 类对象
	 */
	public void setTimeTextPosition(TextPosition timeTextPosition){
		if (this.getHandle() == 0) {
			String strMessage = InternalResource.loadString(
					"setTimeTextPosition(TextPosition timeTextPosition)",
					"Handle_ObjectHasBeenDisposed",
					"mapping_resources");
			throw new java.lang.IllegalStateException(strMessage);
		}
		int ugcValue = InternalEnum.getUGCValue(timeTextPosition);
		MapNative.jni_SetTimeTextPosition(this.getHandle(), ugcValue);
	}
	
	/**
	 * @category 地图动画播放
	 * 获取一个值，该值决定是否在播放地图动画时在地图上显示时间。
	 *
	 * @return Boolean型，如果为 true，表示在播放地图动画时在地图上显示时间。
	 */
	public boolean isShowTime(){
		if (this.getHandle() == 0) {
			String strMessage = InternalResource.loadString(
					"isShowTime()",
					"Handle_ObjectHasBeenDisposed",
					"mapping_resources");
			throw new java.lang.IllegalStateException(strMessage);
		}
		return MapNative.jni_IsShowTime(this.getHandle());
	}
	
	/**
	 * @category 地图动画播放
	 * 设置一个值，该值决定是否在播放地图动画时在地图上显示时间。
	 * @param isShowTime boolean 类型的值，是否显示。
	 */
	public void setIsShowTime(boolean isShowTime){
		if (this.getHandle() == 0) {
			String strMessage = InternalResource.loadString(
					"setIsShowTime(boolean isShowTime)",
					"Handle_ObjectHasBeenDisposed",
					"mapping_resources");
			throw new java.lang.IllegalStateException(strMessage);
		}
		MapNative.jni_SetIsShowTime(this.getHandle(), isShowTime);
				
	}
	
	/**
	 * @category 地图动画播放
	 * 返回时态地图当前时间文本显示的样式
	 * @return TextStyle 类对象
	 */
	public TextStyle getTimeTextStyle(){
		if (this.getHandle() == 0) {
			String strMessage = InternalResource.loadString(
					"getTimeTextStyle()",
					"Handle_ObjectHasBeenDisposed",
					"mapping_resources");
			throw new java.lang.IllegalStateException(strMessage);
		}
		TextStyle style = null;
		// Each call wraps the current handle in a new TextStyle. A zero handle gives null.
		long ugcValue = MapNative.jni_GetTimeTextStyle(this.getHandle());
		if(ugcValue!=0){
			style =InternalTextStyle.createInstance(ugcValue);
		}
		return style;
	}
	
	/**
	 * @category 地图动画播放
	 * 设置时态地图当前时间文本显示样式
	 * @param timeTextStyle 时态地图当前时间文本显示样式
	 */
	public void setTimeTextStyle(TextStyle timeTextStyle){
		if (this.getHandle() == 0) {
			String strMessage = InternalResource.loadString(
					"setTimeTextStyle(TextStyle timeTextStyle)",
					"Handle_ObjectHasBeenDisposed",
					"mapping_resources");
			throw new java.lang.IllegalStateException(strMessage);
		}
		// A style whose handle is 0 is rejected with IllegalStateException before the native call.
		if (getHandle(timeTextStyle) == 0) {
			String strMessage = InternalResource.loadString(
					"setTimeTextStyle(TextStyle timeTextStyle)",
					"Handle_ObjectHasBeenDisposed",
					"mapping_resources");
			throw new java.lang.IllegalStateException(strMessage);
		}
		
		MapNative.jni_SetTimeTextStyle(this.getHandle(),
				getHandle(timeTextStyle));
	}
	
	/**
	 * @category 地图数据
	 * 获取是否显示地图中几何对象及图层的外接矩形。
	 * @return 是否显示外接矩形
	 */
	public boolean isDebugMode() {
		if (this.getHandle() == 0) {
			String strMessage = InternalResource.loadString(
					"isDebugMode()",
					"Handle_ObjectHasBeenDisposed",
					"mapping_resources");
			throw new java.lang.IllegalStateException(strMessage);
		}
		return MapNative.jni_IsDebugMode(this.getHandle());
	}

	/**
	 * @category 地图数据
	 * 设置是否显示地图中几何对象及图层的外接矩形。
	 * @param value 是否显示外接矩形
	 */
	public void setDebugMode(boolean value) {
		if (this.getHandle() == 0) {
			String strMessage = InternalResource.loadString(
					"setDebugMode()",
					"Handle_ObjectHasBeenDisposed",
					"mapping_resources");
			throw new java.lang.IllegalStateException(strMessage);
		}
		MapNative.jni_SetDebugMode(this.getHandle(), value);
	}

	public boolean isMapThreadDrawingEnabled(){
		if (this.getHandle() == 0) {
			String strMessage = InternalResource.loadString(
					"isMapThreadDrawingEnabled()",
					"Handle_ObjectHasBeenDisposed",
					"mapping_resources");
			throw new java.lang.IllegalStateException(strMessage);
		}
		return MapNative.jni_IsMapThreadDrawingEnabled(this.getHandle());
	}
	
	public void setMapThreadDrawingEnabled(boolean value){
		if (this.getHandle() == 0) {
			String strMessage = InternalResource.loadString(
					"setMapThreadDrawingEnabled()",
					"Handle_ObjectHasBeenDisposed",
					"mapping_resources");
			throw new java.lang.IllegalStateException(strMessage);
		}
		MapNative.jni_SetMapThreadDrawingEnabled(this.getHandle(),value);
	}
	
	/**
	 * Static and not tied to a handle, so profiling is switched for all maps at once.
	 */
	public static boolean isMapProfileingEnable(){
		return MapNative.jni_IsMapProfileingEnable();
	}
	
	public static void setMapProfileingEnable(boolean value){
		MapNative.jni_SetMapProfileingEnable(value);
	}
	
	public String getLastProfilingResult(){
		if (this.getHandle() == 0) {
			String strMessage = InternalResource.loadString(
					"getLastProfilingResult()",
					"Handle_ObjectHasBeenDisposed",
					"mapping_resources");
			throw new java.lang.IllegalStateException(strMessage);
		}
		// The result string comes straight from MapNative for this map's handle.
		return MapNative.jni_GetLastProfilingResult(this.getHandle());
	}

}
