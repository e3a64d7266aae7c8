/*
 * Wraps one native 3D scene and forwards nearly every call to SceneNative using the stored handle;
 * most public methods first reject a zero handle, which means the scene was disposed or cleared.
 * The scene gets its content from a workspace: setWorkspace attaches it, open(name) reads the
 * scene XML stored in that workspace, and fromXML loads it, rebuilds the cached layer wrappers and
 * fires SceneOpened, while close resets the native scene and fires SceneClosed. Wrapper objects
 * for layers, terrain, fog, the tracking and screen layers and the visual effects are created
 * lazily on first request and cached in fields. Angles cross the boundary in degrees on the Java
 * side and radians on the native side, converted with DTOR and RTOD. License checks run in both
 * constructors, and verifyLicense guards flying, opening and bitmap output.
 */
package com.torrerio.realspace;

import com.torrerio.License;
import com.torrerio.ProductType;
import com.torrerio.data.AltitudeMode;
import com.torrerio.data.GeoLine;
import com.torrerio.data.GeoLine3D;
import com.torrerio.data.GeoModel;
import com.torrerio.data.Geometry;
import com.torrerio.data.GeometryType;
import com.torrerio.data.InternalHandle;
import com.torrerio.data.InternalHandleDisposable;
import com.torrerio.data.Point2D;
import com.torrerio.data.Point2Ds;
import com.torrerio.data.Point3D;
import com.torrerio.data.Rectangle2D;
import com.torrerio.data.Workspace;
import com.torrerio.ui.InternalBufferImage;
import com.torrerio.ui.SceneControl;

import java.awt.Point;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

import javax.swing.Timer;

/**
 *
 * 该类定义了三维场景。
 * Scene 是三维模块的核心类，相当于GIS系统中的Map地图，所有与场景有关的功能都是从这个类来的，
 * 如：场景加载、开放空间的管理等。
 * 使用Scene的时候首先需要有SceneControl，通过SceneControl将场景渲染出来，
 * 然后通过调用该类的open方法进行场景加载。
 * 用户也可以直接操作Workspace来管理场景，通过场景管理工具来打开我们需要的三维场景。
 *
 */
public class Scene extends InternalHandleDisposable {
    /**
     * Workspace whose scenes this object can open; setWorkspace sets it and clearHandle nulls it.
     * toXML, fromXML and open(name) each require it to be non-null with a live handle.
     */
    private Workspace m_workspace;
    /**
     * Cached wrapper for the native layer collection, built by getLayers on first use;
     * clearLocalVariable and open(url, name) clear its handle and null it so that the next
     * getLayers call wraps whatever the native scene now holds.
     */
    private Layer3Ds m_layer3Ds;
    /**
     * Cached screen-layer wrapper; getScreenLayer builds it together with the scene control's
     * handle, and clearLocalVariable drops it.
     */
    private ScreenLayer3D m_screenLayer;
    /**
     * Cached tracking-layer wrapper from getTrackingLayer, dropped by clearLocalVariable.
     */
    private TrackingLayer3D m_trackingLayer;
    /**
     * Cached fog wrapper from getFog; setFog sends a handle to the native side and does not
     * replace this field.
     */
    private Fog m_fog;
    /**
     * The effect objects from here to m_globalImage are created by their getters with this scene
     * as argument and, unlike the layer wrappers, are not reset by clearLocalVariable.
     */
    private LatLonGrid m_latLonGrid;
    private Atmosphere m_atmosphere;
    private Ocean m_ocean;
    private Sun m_sun;
    private Underground m_underground;
    private GlobalImage m_globalImage;
    /**
     * Cached terrain layer wrapper from getTerrainLayers; cleared together with m_layer3Ds
     * whenever a new scene is loaded.
     */
    private TerrainLayers m_terrainLayers;
    /**
     * Render control set only by the package constructor; with the public constructors it stays
     * null, so pixelToGlobe returns NaN coordinates, globeToPixel returns (0, 0) and
     * outputSceneToBitmap throws.
     */
    private SceneControl m_sceneControl;
    /**
     * License obtained by checkLicense in the constructors; verifyLicense re-verifies it before
     * guarded operations and unLoadLicense releases it in dispose.
     */
    private License m_license;
    /**
     * Fly manager created once by getFlyManager and bound to this scene.
     */
    private FlyManager m_flyManager;

    /**
     * Multiplier from degrees to radians, the value of π/180; a 30° heading becomes 30 × 0.0174533
     * ≈ 0.5236 before it is sent to the native side.
     */
    private static final double DTOR = 0.017453292519943295;
    /**
     * Multiplier from radians to degrees, the value of 180/π; a native latitude of 0.7854 rad
     * comes back as 0.7854 × 57.2958 ≈ 45°.
     */
    private static final double RTOD = 57.29577951308232;
    
    /**
     * Listener lists are created on the first add call, so each fire method must accept a null
     * Vector; they are transient and not kept by serialization.
     */
    transient Vector m_flownListeners;
    transient Vector m_sceneOpenedListeners;
    transient Vector m_sceneClosedListeners;
    /**
     * Timer supplied by the control through the package constructor; scenes built with the public
     * constructors keep it null, and clearHandle nulls it.
     */
    private Timer m_timer;
    
    /**
     * Splitters by name as created through addSplitter; putting a name twice keeps only the latest
     * object, and removeSplitter consults this map before asking the native side.
     */
    private HashMap<String,Splitter> m_dicSplitters = new HashMap<String,Splitter>();
    /**
     * Sliders by name, kept the same way as m_dicSplitters.
     */
    private HashMap<String,Slider> m_dicSliders = new HashMap<String,Slider>();

    /**
     * 构造一个新的三维场景对象。
     */
    public Scene() {
        // Delegates with a null workspace, so a standalone scene is created with no workspace
        // attached; setWorkspace must be called before open(name) or fromXML.
        this( null );
    }

    /**
     * 构造一个新的的三维场景对象。<br/>
     * Scene构造函数的参数为Workspace，表示用此工作空间里面的场景，当Scene构造完成后需要调用Open函数
     * 打开指定的场景。
     *
     * @param workspace 三维工作空间对象。
     */
    public Scene( Workspace workspace ) {
        // Runs before any native call so that m_license is already set when later methods call
        // verifyLicense.
        checkLicense();

        // Creates a fresh native scene with an empty name and stores its handle in the base class.
        setHandle( SceneNative.jni_New( "" ), true );

        // A null workspace is allowed and simply leaves the scene detached; a non-null one must
        // still hold a live native handle.
        if (workspace != null) {
            // A handle of zero means the workspace was disposed, so it is rejected with
            // IllegalArgumentException instead of being passed to native code.
            if (InternalHandle.getHandle( workspace ) == 0) {
                String message = InternalResource.loadString( "workspace",
                                                              "GlobalArgument_ObjectHasBeenDisposed",
                                                              "realspace_resources" );
                throw new IllegalArgumentException( message );
            }

            // On a new scene m_workspace is still null, so setWorkspace saves no XML, closes the
            // empty scene and then attaches the workspace.
            setWorkspace( workspace );
        }
    }

    /**
     * Package-level constructor used by createInstance to wrap a native scene handle that the
     * render control already holds, along with that control and its timer.
     */
    Scene( long handle, SceneControl sceneControl, Timer timer ) {
        checkLicense();
        
        // Only this constructor also checks the 3D effect license; a failed check switches effects
        // off in the native scene but does not stop construction.
        checkSpace3DEffectLicense();

        // Stores the handle passed by the control rather than creating a new native scene as the
        // public constructor does.
        setHandle( handle, false );
        m_sceneControl = sceneControl;
        m_timer = timer;


        // Registers this Java object with the control's native event handling so native code can
        // reach it, for example through flownCallBack.
        SceneNative.jni_NewSelfEventHandle( InternalSceneControl.getHandle( m_sceneControl ), this );//注册场景的事件处理

        // Sets the native draw mode for the new handle; close calls the same method again after
        // resetting the native scene.
        SceneNative.jni_SetDrawMode( getHandle() );

    }

    /**
     * Gathers the space product list, filters it through managerProducts, verifies it and keeps
     * the resulting license; trial mode is then applied and the status refreshed, in that order,
     * so the status query sees the chosen mode.
     */
    private void checkLicense() {
        ArrayList<ProductType> productList = InternalToolkitSpace.getSpaceProducts();
        productList = InternalToolkitSpace.managerProducts( productList );
        m_license = InternalToolkitSpace.verifyLicense( productList );

        // The trial flag comes from the verified license's feature info and selects the runtime
        // license mode.
        boolean isTrial = m_license.getFeatureInfo().isTrial();
		
		//// 采用试用模式，设置与之对应的模式。
        InternalToolkitSpace.setSpaceRuntimeLicenseMode( isTrial );
        
        // 查询一下当前的权限，以设置权限之后的相关信息。
        InternalToolkitSpace.updateStatus();
    }

    /**
     * Starts at -1 so an empty product list counts as a failure; each product type is tried in
     * order until one connects with status 0.
     */
    private void checkSpace3DEffectLicense() {
        int status = -1;
        ArrayList<ProductType> productList = InternalToolkitSpace.getSpace3DEffectProducts();
        productList = InternalToolkitSpace.managerProducts( productList );

        License licenseTmp = new License();

        // Stops at the first product that connects; later product types are never tried after a
        // success.
        for (ProductType type : productList) {
            status = licenseTmp.connect( type );

            if (status == 0) {
                break;
            }
        }
        // Verification runs only after a successful connect; a connect failure keeps its non-zero
        // status and skips verify.
        if (status == 0) {
            status = licenseTmp.verify();
        }

        // Any non-zero final status, from connect or verify, disables the 3D effect feature in the
        // native scene; the constructor itself still completes.
        if ((status != 0)) {
            SceneNative.jni_SetIsSpace3DEffectVailed( getHandle(), false );
        }
    }

    /**
     * Disconnects before disposing and then nulls the field, so a second call, for example a
     * repeated dispose, does nothing.
     */
    private void unLoadLicense() {
        if (m_license != null) {
            m_license.disconnect();
            m_license.dispose();
            m_license = null;
        }
    }

    /**
     * 获取一个值，该值表示是否在Scene渲染结果中显示多余部分。
     * @return 如果在Scene渲染结果中显示多余部分则返回true；否则返回false。
     */
    public boolean isOverlapDisplayed() {
        // A zero handle means dispose or clearHandle has already run; the getters and setters
        // below throw IllegalStateException with a localized message in that case instead of
        // passing zero to native code.
        if (getHandle() == 0) {
            String message = InternalResource.loadString( "isOverlapDisplayed()",
                                                          "Handle_ObjectHasBeenDisposed",
                                                          "realspace_resources" );
            throw new IllegalStateException( message );
        }

        // Reads the flag straight from the native scene; nothing is cached on the Java side.
        return SceneNative.jni_IsOverlapDisplayed( getHandle() );
    }

    /**
     * 设置一个值，该值表示是否在Scene渲染结果中显示超过图片大小的地图区域。
     * @param value 如果在Scene渲染结果中显示多余部分则返回true；否则返回false。
     */
    public void setOverlapDisplayed( boolean value ) {
        if (getHandle() == 0) {
            String message = InternalResource.loadString( "setOverlapDisplayed(boolean value)",
                                                          "Handle_ObjectHasBeenDisposed",
                                                          "realspace_resources" );
            throw new IllegalStateException( message );
        }

        // Forwards the flag to the native scene without any other Java-side state.
        SceneNative.jni_SetOverlapDisplayed( getHandle(), value );
    }

    /**
     * 获取与场景关联的FPS(Frames per second)。
     * @return 与场景关联的FPS。
     */
    public double getFPS() {
        if (getHandle() == 0) {
            String message = InternalResource.loadString( "getFPS()",
                                                          "Handle_ObjectHasBeenDisposed",
                                                          "realspace_resources" );
            throw new IllegalStateException( message );
        }

        // Frame rate as measured by the native renderer, returned unchanged.
        return SceneNative.jni_GetFPS( getHandle() );
    }

    /**
     * 获取计时器.。
     * @return 计时器。
     */
    public Timer getTimer() {
        if (getHandle() == 0) {
            String message = InternalResource.loadString( "getTimer()",
                                                          "Handle_ObjectHasBeenDisposed",
                                                          "realspace_resources" );
            throw new IllegalStateException( message );
        }
        // Returns the timer given by the control; for scenes built with the public constructors
        // this is null.
        return m_timer;
    }

    /**
     * 获取Scene的相机对象。<br/>
     * 相机决定了Scene视角的位置与方向。
     *
     * @return 返回 Camera。
     */
    public Camera getCamera() {
        if (getHandle() == 0) {
            String message = InternalResource.loadString( "getCamera()",
                                                          "Handle_ObjectHasBeenDisposed",
                                                          "realspace_resources" );
            throw new IllegalStateException( message );
        }

        // The native call fills six slots: longitude and latitude in radians, camera distance,
        // altitude mode code, heading and tilt in radians.
        double[] tempVA = new double[6];
        long temLong;
        // A return value of zero signals that no camera was available, and the method then returns
        // null.
        temLong = SceneNative.jni_GetCamera( getHandle(), tempVA );
        Camera tempCamera = null;
        if (temLong != 0) {
            // Converts each angle to degrees and turns the native distance back into an altitude
            // using the tilt already in degrees; for example slot 0 = 2.0944 rad gives a longitude
            // of 120°, and slot 3 is parsed into an AltitudeMode.
            tempCamera = new Camera( tempVA[0] * RTOD, tempVA[1] * RTOD,
                                     Camera.computeAltitude( tempVA[2], tempVA[5] * RTOD ),
                                     (AltitudeMode) InternalEnum.parse(
                                             AltitudeMode.class, (int) tempVA[3] ),
                                     tempVA[4] * RTOD, tempVA[5] * RTOD );
        }
        return tempCamera;
    }

    /**
     * 设置Scene的相机对象 。<br/>
     * 相机决定了Scene视角的位置与方向。相机最终会影响Scene地图的渲染结果，包括地图的显示与范围。<br/>
     * 通过赋予不同参数的相机对象，可以获得不同的地图渲染结果。
     *
     * @param camera 相机对象。
     */
    public void setCamera( Camera camera ) {
        if (getHandle() == 0) {
            String message = InternalResource.loadString( "setCamera(camera)",
                                                          "Handle_ObjectHasBeenDisposed",
                                                          "realspace_resources" );
            throw new IllegalStateException( message );
        }

        // A null camera raises NullPointerException here, whereas the fly methods report the same
        // case with IllegalArgumentException.
        if (camera == null) {
            String message = InternalResource.loadString( "camera", "Global_ArgumentNull",
                                                          "realspace_resources" );
            throw new NullPointerException( message );
        }

        // Inverse of getCamera: angles go to radians and the altitude becomes a distance through
        // Camera.computeDistance with the tilt in degrees; a longitude of 120° is sent as 120 ×
        // DTOR ≈ 2.0944.
        SceneNative.jni_SetCameraValue( getHandle(), camera.getLongitude() * DTOR,
                                        camera.getLatitude() * DTOR,
                                        Camera.computeDistance( camera.getAltitude(),
                                                                camera.getTilt() ),
                                        InternalEnum.getUGCValue( camera.getAltitudeMode() ),
                                        camera.getHeading() * DTOR, camera.getTilt() * DTOR );
    }

    /**
     * 获取本场景中的TerrainLayers，即地形图层。<br/>
     * 尽管地形图层一个Scene对象中只有一个，但是任然提供包含函数用于管理该图层，简化获取的流程。
     * @return 返回本Scene中的地形图层。
     */
    public TerrainLayers getTerrainLayers() {

        if (getHandle() == 0) {
            String message = InternalResource.loadString( "GetTerrainLayers()",
                                                          "Handle_ObjectHasBeenDisposed",
                                                          "realspace_resources" );
            throw new IllegalStateException( message );
        }

        // The wrapper is built once per native handle; when native returns zero the field stays
        // null, so the next call asks native again.
        if (m_terrainLayers == null) {
            long terrainLayersHandle = SceneNative.jni_getTerrainLayers( getHandle() );
            if (terrainLayersHandle != 0) {
                m_terrainLayers = TerrainLayers.createInstance( this, terrainLayersHandle );
            }
        }

        return m_terrainLayers;
    }

    /**
     * 获取本场景中的地形夸张系数。
     * @return 返回三维地形的高程夸张系数，数值越大，在地图窗显示的三维地形高程越大。
     */
    public double getTerrainExaggeration() {
        if (getHandle() == 0) {
            String message = InternalResource.loadString( "getTerrainExaggeration()",
                                                          "Handle_ObjectHasBeenDisposed",
                                                          "realspace_resources" );
            throw new IllegalStateException( message );
        }
        // Exaggeration factor read from native; it is not stored in Java.
        return SceneNative.jni_GetTerrainExaggeration( getHandle() );
    }

    /**
     * 设置三维地形的高程夸张系数。
     * @param value 数值越大，在地图窗显示的地形高程越大。
     */
    public void setTerrainExaggeration( double value ) {
        if (getHandle() == 0) {
            String message = InternalResource.loadString( "setTerrainExaggeration(double value)",
                                                          "Handle_ObjectHasBeenDisposed",
                                                          "realspace_resources" );
            throw new IllegalStateException( message );
        }

        // No range check is made here; the value goes to native unchanged.
        SceneNative.jni_SetTerrainExaggeration( getHandle(), value );
    }

    /**
     * 获得地球上经纬度方格网的相关信息。
     * @return 返回经纬度方格网的相关信息。
     */
    public LatLonGrid getLatLonGrid() {
        if (getHandle() == 0) {
            String message = InternalResource.loadString( "getLatLonGrid()",
                                                          "Handle_ObjectHasBeenDisposed",
                                                          "realspace_resources" );
            throw new IllegalStateException( message );
        }

        // Built without a native call and then cached, so every call returns the same LatLonGrid
        // instance for this scene.
        if (m_latLonGrid == null) {
            m_latLonGrid = new LatLonGrid( this );
        }
        return m_latLonGrid;
    }

    /**
     * 获取与三维场景关联的大气效果
     * @return 与三维场景关联的大气效果
     */
    public Atmosphere getAtmosphere() {
        if (getHandle() == 0) {
            String message = InternalResource.loadString( "getAtmosphere()",
                                                          "Handle_ObjectHasBeenDisposed",
                                                          "realspace_resources" );
            throw new IllegalStateException( message );
        }

        // Created with this scene on first request and reused afterwards; clearLocalVariable
        // leaves it in place.
        if (m_atmosphere == null) {
            m_atmosphere = new Atmosphere( this );
        }
        return m_atmosphere;
    }

    /**
     * 获取与当前场景相关联的海洋效果。
     * @return 返回与当前场景相关联的海洋效果。
     */
    public Ocean getOcean() {

        if (getHandle() == 0) {
            String message = InternalResource.loadString( "getOcean()",
                                                          "Handle_ObjectHasBeenDisposed",
                                                          "realspace_resources" );
            throw new IllegalStateException( message );
        }

        // Same lazy caching as the other effect objects: one Ocean per scene object.
        if (m_ocean == null) {
            m_ocean = new Ocean( this );
        }

        return m_ocean;
    }

    /**
     * 获取与当前场景关联的阳光效果。
     * @return 返回与当前场景关联的阳光效果。
     */
    public Sun getSun() {
        if (getHandle() == 0) {
            String message = InternalResource.loadString( "getSun",
                                                          "Handle_ObjectHasBeenDisposed",
                                                          "realspace_resources" );
            throw new IllegalStateException( message );
        }

        // Lazily creates and keeps one Sun bound to this scene.
        if (m_sun == null) {
            m_sun = new Sun( this );
        }
        return m_sun;
    }

    /**
     * 获取与场景相关的地下效果。
     * @return 地下效果
     */
    public Underground getUnderground() {
        if (getHandle() == 0) {
            String message = InternalResource.loadString( "Underground getUnderground()",
                                                          "Handle_ObjectHasBeenDisposed",
                                                          "realspace_resources" );
            throw new IllegalStateException( message );
        }

        // The Underground object is created once and reused for the lifetime of this scene object.
        if (m_underground == null) {
            m_underground = new Underground( this );
        }
        return m_underground;
    }

    /**
     * 获取地球的实体对象
     * @return 与场景相关的地球影像
     */
    public GlobalImage getGlobalImage() {
        if (getHandle() == 0) {
            String message = InternalResource.loadString( "GlobalImage getGlobalImage()",
                                                          "Handle_ObjectHasBeenDisposed",
                                                          "realspace_resources" );
            throw new IllegalStateException( message );
        }

        // GlobalImage follows the same lazy single-instance rule as the other effect objects.
        if (m_globalImage == null) {
            m_globalImage = new GlobalImage( this );
        }
        return m_globalImage;

    }

    /**
     * 判断是否显示比例尺，true为显示，false为隐藏
     * @return 是否显示比例尺。
     */
    public boolean isScaleLegendVisible() {
        if (getHandle() == 0) {
            String message = InternalResource.loadString( "isScaleLegendVisible()",
                                                          "Handle_ObjectHasBeenDisposed",
                                                          "realspace_resources" );
            throw new IllegalStateException( message );
        }

        // Reads the scale legend flag from the native scene.
        return SceneNative.jni_IsScaleLegendVisible( getHandle() );
    }

    /**
     * 设置一个值，该值表示是否在窗口中显示比例尺，true为显示，false为隐藏。
     * @param value true为显示比例尺，false为隐藏比例尺。
     */
    public void setScaleLegendVisible( boolean value ) {
        if (getHandle() == 0) {
            String message = InternalResource.loadString( "setScaleLegendVisible(boolean value)",
                                                          "Handle_ObjectHasBeenDisposed",
                                                          "realspace_resources" );
            throw new IllegalStateException( message );
        }

        // Forwards the scale legend visibility to native.
        SceneNative.jni_SetScaleLegendVisible( getHandle(), value );
    }

    /**
     * 判断是否显示屏幕十字线，true为显示，false为关闭。
     * @return 是否显示屏幕十字线
     */
    public boolean isCrossVisible() {
        if (getHandle() == 0) {
            String message = InternalResource.loadString( "isCrossVisible()",
                                                          "Handle_ObjectHasBeenDisposed",
                                                          "realspace_resources" );
            throw new IllegalStateException( message );
        }

        // Reads the crosshair visibility from native.
        return SceneNative.jni_IsCrossVisible( getHandle() );
    }

    /**
     * 设置一个值，该值表示是否在窗口中显示屏幕十字线，true为显示，false为关闭
     * @param value true表示显示，false表示隐藏。
     */
    public void setCrossVisible( boolean value ) {
        if (getHandle() == 0) {
            String message = InternalResource.loadString( "setCrossVisible(boolean value)",
                                                          "Handle_ObjectHasBeenDisposed",
                                                          "realspace_resources" );
            throw new IllegalStateException( message );
        }

        // Forwards the crosshair visibility to native.
        SceneNative.jni_SetCrossVisible( getHandle(), value );
    }

    /**
     * 获取所有图层上的选中的对象
     * @param hasObjectSelected 是否过滤选中对象为空的图层选择集。
     * @return 返回当前所有图层上选中的对象的集合
     */
    public Selection3D[] findSelection( boolean hasObjectSelected ) {
        if (getHandle() == 0) {
            String message = InternalResource.loadString( "findSelection(boolean hasObjectSelected)",
                                                          "Handle_ObjectHasBeenDisposed",
                                                          "realspace_resources" );
            throw new IllegalStateException( message );
        }

        // Goes through getLayers, so the layer wrapper is created here if nothing has requested it
        // yet.
        Layer3Ds layers = getLayers();
        int layerscount = layers.getCount();
        ArrayList<Selection3D> selects = new ArrayList<Selection3D>();
        // With filtering on, a selection is kept only when it holds objects: given three layers
        // where only layer 1 has a selection, the result has length 1; with filtering off it has
        // length 3, in layer index order.
        if (hasObjectSelected) {
            for (int i = 0; i < layerscount; i++) {
                Selection3D tempSelects = layers.get( i ).getSelection();
                if (tempSelects.getCount() > 0) {
                    selects.add( tempSelects );
                }
            }
        } else {
            for (int i = 0; i < layerscount; i++) {
                Selection3D tempSelects = layers.get( i ).getSelection();
                selects.add( tempSelects );
            }
        }

        // Copies the gathered list into an array of exactly its size; with no layers the result is
        // an empty array.
        return selects.toArray( new Selection3D[selects.size()] );
    }

    /**
     * 获取默认的跟踪图层
     * @return 默认的跟踪图层
     */
    public TrackingLayer3D getTrackingLayer() {
        if (getHandle() == 0) {
            String message = InternalResource.loadString( "getTrackingLayer()",
                                                          "Handle_ObjectHasBeenDisposed",
                                                          "realspace_resources" );
            throw new IllegalStateException( message );
        }

        // The tracking layer wrapper is created once per native handle; a zero native handle
        // leaves the field null for a later retry.
        if (m_trackingLayer == null) {
            long trackLayerHandle = SceneNative.jni_GetTrackingLayer( getHandle() );
            if (trackLayerHandle != 0) {
                m_trackingLayer = TrackingLayer3D.createInstance( trackLayerHandle, this );
            }
        }
        return m_trackingLayer;
    }

    /**
     * 获取Scene的工作空间。
     * @return 工作空间。
     */
    public Workspace getWorkspace() {
        if (getHandle() == 0) {
            String message = InternalResource.loadString( "getWorkspace()",
                                                          "Handle_ObjectHasBeenDisposed",
                                                          "realspace_resources" );
            throw new IllegalStateException( message );
        }

        // Returns the attached workspace without checking whether its own handle is still live;
        // isWorkspaceAttatched does that check.
        return m_workspace;
    }

    /**
     * 设置工作空间。 <br/>
     * 将方法参数所示的工作空间赋给当前的Scene场景。<br/>
     * <p/>
     * 注意：<br/>
     * setWorkspace()是将参数赋给map维护的一个属性，不能保证此属性永远存在，所以在操作关联的工作空间后，
     * 请不要再使用map对象。
     * </p>
     *
     * @param workspace 将要赋给该Scene场景的工作空间。
     */
    public void setWorkspace( Workspace workspace ) {
        if (getHandle() == 0) {
            String message = InternalResource.loadString( "setWorkspace(Workspace workspace)",
                                                          "Handle_ObjectHasBeenDisposed",
                                                          "realspace_resources" );
            throw new IllegalStateException( message );
        }

        // 两次设置同一个工作空间
        if ((getWorkspace() != null) && getWorkspace().equals( workspace )) {
            return;
        }

        // Holds the current scene's XML so the same scene can be rebuilt after switching
        // workspaces; it stays empty when no workspace was attached.
        String sceneXML = "";

        if (m_workspace != null) {
            // A previously attached workspace that was already disposed cannot be used to
            // serialize the scene, so this throws instead of saving state.
            if (InternalHandle.getHandle( m_workspace ) == 0) {
                String message = InternalResource.loadString( "setWorkspace()",
                                                              "Map_DontDisposeOldWorkspace",
                                                              "realspace_resources" );
                throw new IllegalStateException( message );

            }

            // toXML requires a live workspace, which the check above guarantees at this point.
            sceneXML = toXML();
        }

        // Closing clears layers, resets the native scene and fires SceneClosed; it runs on every
        // change, including detaching with null.
        close();

        // Passing null only detaches; the native scene keeps no workspace change here because no
        // native call is made.
        if (workspace == null) {
            m_workspace = null;
        } else {
            long workspaceHandle = InternalHandle.getHandle( workspace );
            // The new workspace must still hold a live native handle before it is passed to native
            // code.
            if (workspaceHandle == 0) {
                String message = InternalResource.loadString( "workspace",
                                                              "Handle_ObjectHasBeenDisposed",
                                                              "realspace_resources" );
                throw new IllegalArgumentException( message );
            }

            // Native attachment comes first and the Java field is updated only after it.
            SceneNative.jni_SetWorkspace( getHandle(), workspaceHandle );
            m_workspace = workspace;
        }
        // Replays the saved XML against the new workspace; fromXML rebuilds the layer wrappers and
        // fires SceneOpened. An empty or whitespace-only string skips the reload.
        if (!sceneXML.trim().equals( "" )) {
            this.fromXML( sceneXML );
        }
    }

    /**
     * 从Scene中获取图层集合对象。<br/>
     * Layers对象由Scene在第一次获取之后自动维护，因此不用区管理layers对象的生存期，减少了开发者的负担。
     * @return  图层的集合。
     */
    public Layer3Ds getLayers() {
        if (getHandle() == 0) {
            String message = InternalResource.loadString( "getLayers()",
                                                          "Handle_ObjectHasBeenDisposed",
                                                          "realspace_resources" );
            throw new IllegalStateException( message );
        }


        // Wraps the native layer collection on first use; a zero native handle leaves the field
        // null and makes callers such as findSelection see null.
        if (m_layer3Ds == null) {
        	   long layerHandle=SceneNative.jni_GetLayers(getHandle());
        	   
        	   if(layerHandle!=0)
        		   {
        		   m_layer3Ds=Layer3Ds.createInstance(layerHandle, this);
        		   }
        }
        return m_layer3Ds;
    }

    /**
     * 获取二维叠加图层
     * @return  二维叠加图层
     */
    public ScreenLayer3D getScreenLayer() {
        if (getHandle() == 0) {
            String message = InternalResource.loadString( "getScreenLayer()",
                                                          "Handle_ObjectHasBeenDisposed",
                                                          "realspace_resources" );
            throw new IllegalStateException( message );
        }

        if (m_screenLayer == null) {
            // The screen layer is bound to both the scene's native screen layer and the control's
            // handle, so it is created only when asked for.
            long screenLayer = SceneNative.jni_GetScreenLayer( getHandle() );
            if (screenLayer != 0) {
                // Only created when native returns a non-zero handle; otherwise the method returns
                // null and tries again next time.
                m_screenLayer = new ScreenLayer3D( screenLayer,
                                                   InternalSceneControl.getHandle( m_sceneControl ) );
            }
        }

        return m_screenLayer;
    }

    /**
     * 获取雾效对象
     * @return 雾效对象
     */
    public Fog getFog() {
        if (getHandle() == 0) {
            String message = InternalResource.loadString( "getFog()",
                                                          "Handle_ObjectHasBeenDisposed",
                                                          "realspace_resources" );
            throw new IllegalStateException( message );
        }

        // Fog is wrapped from the native fog handle on first request and cached until
        // clearLocalVariable.
        if (m_fog == null) {
            long fogHandle = SceneNative.jni_GetFog( getHandle() );
            if (fogHandle != 0) {
                m_fog = Fog.createInstance( fogHandle );
            }
        }
        return m_fog;
    }

    /**
     * 设置雾环境
     * @param fog 雾环境。
     */
    public void setFog( Fog fog ) {
        if (getHandle() == 0) {
            String message = InternalResource.loadString( "setFog(Fog fog)",
                                                          "Handle_ObjectHasBeenDisposed",
                                                          "realspace_resources" );
            throw new IllegalStateException( message );
        }

        // A null fog is rejected with IllegalArgumentException, and so is a fog whose handle is
        // zero.
        if (fog == null) {
            String message = InternalResource.loadString( "fog", "Global_ArgumentNull",
                                                          "realspace_resources" );
            throw new IllegalArgumentException( message );
        }
        long fogHandle = InternalHandle.getHandle( fog );
        if (fogHandle == 0) {
            String message = InternalResource.loadString( "fog",
                                                          "Global_InvalidConstructorArgument",
                                                          "realspace_resources" );
            throw new IllegalArgumentException( message );
        }

        // Hands the native fog to the scene; m_fog is not changed, so getFog keeps returning its
        // cached wrapper.
        SceneNative.jni_SetFog( getHandle(), fogHandle );
    }


    /**
     * 根据经纬度获取高程值
     * @param longitude 经度。
     * @param latitude 纬度。
     * @return 高程值
     */
    public double getAltitude( double longitude, double latitude ) {
        if (getHandle() == 0) {
            String message = InternalResource.loadString( "getAltitude(double longitude, double latitude)",
                                                          "Handle_ObjectHasBeenDisposed",
                                                          "realspace_resources" );
            throw new IllegalStateException( message );
        }

        // Longitude and latitude are passed unchanged, without the degree-to-radian conversion
        // used by the camera methods.
        return SceneNative.jni_GetAltitude( getHandle(), longitude, latitude );

    }

    /**
     * 设置雾效可见高度
     * @param value 可见高度。
     */
    public void setFogVisibleAltitude( double value ) {
        if (getHandle() == 0) {
            String message = InternalResource.loadString( "setFogVisibleAltitude(double value)",
                                                          "Handle_ObjectHasBeenDisposed",
                                                          "realspace_resources" );
            throw new IllegalStateException( message );
        }

        // The visible altitude goes to native unchanged.
        SceneNative.jni_setFogVisibleAltitude( getHandle(), value );
    }

    /**
     * 获取雾效可见高度
     * @return 雾效可见高度。
     */
    public double getFogVisibleAltitude() {
        if (getHandle() == 0) {
            String message = InternalResource.loadString( "GetFogVisibleAltitude()",
                                                          "Handle_ObjectHasBeenDisposed",
                                                          "realspace_resources" );
            throw new IllegalStateException( message );
        }

        // Returns the native fog visible altitude.
        return SceneNative.jni_getFogVisibleAltitude( getHandle() );
    }

    /**
     * 三维场景环绕飞行。
     * @param targetObject 目标实体。
     * @param flyingMode 飞行模式枚举。
     * @deprecated
     */
    @Deprecated
    public void fly( Geometry targetObject, FlyingMode flyingMode ) {
    	// The license is verified before the handle check, so an unlicensed call fails with the
    	// license message even on a disposed scene.
    	verifyLicense();
        if (getHandle() == 0) {
            String message = InternalResource.loadString(
                    "flyTo(Object targetObject, FlyingMode flyingMode)",
                    "Handle_ObjectHasBeenDisposed", "realspace_resources" );
            throw new IllegalStateException( message );
        }

        if (targetObject == null) {
            String message = InternalResource.loadString( "targetObject", "Global_ArgumentNull",
                                                          "realspace_resources" );
            throw new IllegalStateException( message );
        }

        // The geometry must still hold a native handle; zero means it was disposed.
        long targetObjectHandle = InternalHandleDisposable.getHandle( targetObject );
        if (targetObjectHandle == 0) {
            String message = InternalResource.loadString( "targetObject",
                                                          "Handle_ObjectHasBeenDisposed",
                                                          "realspace_resources" );
            throw new IllegalStateException( message );
        }

        // A geometry without content cannot serve as a flight target and is rejected.
        if (targetObject.isEmpty()) {
            String message = InternalResource.loadString( "targetObject",
                                                          "Scene_FlyGeometryShouldNotBeNull",
                                                          "realspace_resources" );
            throw new IllegalStateException( message );
        }

        if (flyingMode == null) {
            String message = InternalResource.loadString( "flyingMode", "Global_ArgumentNull",
                                                          "realspace_resources" );
            throw new IllegalArgumentException( message );
        }

        // FLYINGPLAY is kept only for GeoLine and GeoLine3D targets; any other geometry is flown
        // with FLYINGTO instead, so a point target with FLYINGPLAY ends up as a plain fly-to.
        FlyingMode mode = flyingMode;
        if (flyingMode == FlyingMode.FLYINGPLAY) {
            if (!(targetObject instanceof GeoLine3D) && !(targetObject instanceof GeoLine)) {
                mode = FlyingMode.FLYINGTO;
            }
        }

        // Converts the chosen mode to the integer code the native call expects.
        int temp = InternalEnum.getUGCValue( mode );

        SceneNative.jni_FlyToGeometry( getHandle(), targetObjectHandle, temp );
    }

    /**
     * 三维场景飞行到指定相机位置。
     * @param camera 该位置位姿描述相机对象。
     */
    public void fly( Camera camera ) {
    	// Each fly overload verifies the license first and throws IllegalStateException with the
    	// license error message when verification fails.
    	verifyLicense();
        if (getHandle() == 0) {
            String message = InternalResource.loadString( "flyTo(Camera camera)",
                                                          "Handle_ObjectHasBeenDisposed",
                                                          "realspace_resources" );
            throw new IllegalStateException( message );
        }

        if (camera == null) {
            String message = InternalResource.loadString( "camera", "Global_ArgumentNull",
                                                          "realspace_resources" );
            throw new IllegalArgumentException( message );
        }

        // Same conversion as setCamera: angles in radians, altitude turned into a distance with
        // the tilt, altitude mode as its native code.
        SceneNative.jni_FlyToCamera( getHandle(), camera.getLongitude() * DTOR,
                                     camera.getLatitude() * DTOR,
                                     Camera.computeDistance( camera.getAltitude(),
                                                             camera.getTilt() ),
                                     InternalEnum.getUGCValue( camera.getAltitudeMode() ),
                                     camera.getHeading() * DTOR, camera.getTilt() * DTOR );
    }

    /**
     * 三维场景飞行到指定相机位置。
     * @param camera 该位置位姿描述相机对象。
     * @param milliseconds 飞行到指定位置的时间，单位为毫秒。
     */
    public void fly( Camera camera, int milliseconds ) {
    	verifyLicense();
        if (getHandle() == 0) {
            String message = InternalResource.loadString(
                    "flyTo(Object targetObject, FlyingMode flyingMode)",
                    "Handle_ObjectHasBeenDisposed", "realspace_resources" );
            throw new IllegalStateException( message );
        }

        if (camera == null) {
            String message = InternalResource.loadString( "camera", "Global_ArgumentNull",
                                                          "realspace_resources" );
            throw new IllegalArgumentException( message );
        }
        // Negative durations are rejected with IndexOutOfBoundsException.
        if (milliseconds < 0) {
            String message = InternalResource.loadString( "milliseconds",
                                                          "Scene_FlyMillisecondsShouldMoreThanZERO",
                                                          "realspace_resources" );
            throw new IndexOutOfBoundsException( message );
        }

        // Zero is raised to 1 ms, so the smallest duration native receives is 1; 0 becomes 1 while
        // 500 stays 500.
        if (milliseconds == 0) {
            milliseconds = 1;
        }

        // Same camera conversion as fly(Camera) plus the duration in milliseconds.
        SceneNative.jni_FlyToBymillisecondsCamera( getHandle(), camera.getLongitude() * DTOR,
                                                   camera.getLatitude() * DTOR,
                                                   Camera.computeDistance( camera.getAltitude(),
                                                                           camera.getTilt() ),
                                                   InternalEnum.getUGCValue(
                                                           camera.getAltitudeMode() ),
                                                   camera.getHeading() * DTOR,
                                                   camera.getTilt() * DTOR, milliseconds );
    }

    /**
     * 三维场景环绕飞行 。
     * @param targetObject 目标实体。
     * @param milliseconds 环绕飞行的时间。
     * @deprecated
     */
    @Deprecated
    public void fly( Geometry targetObject, int milliseconds ) {
    	verifyLicense();
        if (getHandle() == 0) {
            String message = InternalResource.loadString(
                    "fly(Geometry targetObject, int milliseconds)",
                    "Handle_ObjectHasBeenDisposed", "realspace_resources" );
            throw new IllegalStateException( message );
        }

        if (targetObject == null) {
            String message = InternalResource.loadString( "targetObject", "Global_ArgumentNull",
                                                          "realspace_resources" );
            throw new IllegalArgumentException( message );
        }

        // Reads the handle through InternalHandle; a zero handle means the geometry was disposed.
        long targetObjectHandle = InternalHandle.getHandle( targetObject );
        if (targetObjectHandle == 0) {
            String message = InternalResource.loadString( "targetObject",
                                                          "Handle_ObjectHasBeenDisposed",
                                                          "realspace_resources" );
            throw new IllegalArgumentException( message );
        }

        if (targetObject.isEmpty()) {
            String message = InternalResource.loadString( "targetObject",
                                                          "Scene_FlyGeometryShouldNotBeNull",
                                                          "realspace_resources" );
            throw new IllegalStateException( message );
        }

        // Duration rules match fly(Camera, int): negative throws, zero becomes 1.
        if (milliseconds < 0) {
            String message = InternalResource.loadString( "milliseconds",
                                                          "Scene_FlyMillisecondsShouldMoreThanZERO",
                                                          "realspace_resources" );
            throw new IndexOutOfBoundsException( message );
        }

        if (milliseconds == 0) {
            milliseconds = 1;
        }

        // The target is passed only by handle, with the duration in milliseconds.
        SceneNative.jni_FlyToBymillisecondsWithObject( getHandle(), targetObjectHandle,
                                                       milliseconds );

        // Referencing the geometry after the native call keeps it reachable until that call has
        // returned.
        InternalHandleDisposable.makeSureNativeObjectLive( targetObject );
    }

    /**
     * 三维场景飞行到指定相机位置。
     * @param camera 该位置位姿描述相机对象。
     * @param isDirect  是否直接到达指定位置，为true时不会出现飞行的动画过程。
     * @deprecated
     */
    @Deprecated
    public void fly( Camera camera, boolean isDirect ) {
    	verifyLicense();
        if (getHandle() == 0) {
            String message = InternalResource.loadString(
                    "flyTo(Camera camera, boolean isDirect)",
                    "Handle_ObjectHasBeenDisposed", "realspace_resources" );
            throw new IllegalStateException( message );
        }

        if (camera == null) {
            String message = InternalResource.loadString( "camera", "Global_ArgumentNull",
                                                          "realspace_resources" );
            throw new IllegalArgumentException( message );
        }

        // isDirect is forwarded so native can jump straight to the camera without the animated
        // flight.
        SceneNative.jni_FlyToCameraDirect( getHandle(), camera.getLongitude() * DTOR,
                                           camera.getLatitude() * DTOR,
                                           Camera.computeDistance( camera.getAltitude(),
                                                                   camera.getTilt() ),
                                           InternalEnum.getUGCValue( camera.getAltitudeMode() ),
                                           camera.getHeading() * DTOR, camera.getTilt() * DTOR,
                                           isDirect );
    }

    /**
     * 三维场景飞行到指定相机位置。
     * @param camera 该位置位姿描述相机对象。
     * @param milliseconds  飞行到指定位置的时间，单为毫秒。
     * @param isDirect 是否直接到达指定位置，为true时不会出现飞行的动画过程。
     * @deprecated
     */
    @Deprecated
    public void fly( Camera camera, int milliseconds, boolean isDirect ) {
    	verifyLicense();
        if (getHandle() == 0) {
            String message = InternalResource.loadString(
                    "flyTo(Object targetObject, FlyingMode flyingMode, boolean isDirect)",
                    "Handle_ObjectHasBeenDisposed", "realspace_resources" );
            throw new IllegalStateException( message );
        }

        if (camera == null) {
            String message = InternalResource.loadString( "camera", "Global_ArgumentNull",
                                                          "realspace_resources" );
            throw new IllegalArgumentException( message );
        }

        // Negative durations are rejected and zero is raised to 1 before the call, as in the other
        // timed overloads.
        if (milliseconds < 0) {
            String message = InternalResource.loadString( "milliseconds",
                                                          "Scene_FlyMillisecondsShouldMoreThanZERO",
                                                          "realspace_resources" );
            throw new IndexOutOfBoundsException( message );
        }

        if (milliseconds == 0) {
            milliseconds = 1;
        }

        // Combines the camera conversion, the duration and the isDirect flag in one native call.
        SceneNative.jni_FlyToBymillisecondsCameraDirect( getHandle(), camera.getLongitude() * DTOR,
                                                         camera.getLatitude() * DTOR,
                                                         Camera.computeDistance(
                                                                 camera.getAltitude(),
                                                                 camera.getTilt() ),
                                                         InternalEnum.getUGCValue(
                                                                 camera.getAltitudeMode() ),
                                                         camera.getHeading() * DTOR,
                                                         camera.getTilt() * DTOR, milliseconds,
                                                         isDirect );
    }

    /**
     * 三维场景播放飞行路径。<br/>
     * 支持GeoLine和GeoLine3D类型的路径对象。
     *
     * @param line 定义飞行路径的线对象。
     * @param speedRatio 相机运动速率系数，必须大于0。
     * @param distance 相机到飞行路径的距离。
     * @deprecated
     */
    @Deprecated
    public void flyPlay( Geometry line, double speedRatio, double distance ) {
    	verifyLicense();
        if (getHandle() == 0) {
            String message = InternalResource.loadString(
                    "flyPlay(Geometry line, double speedRatio, double distance)",
                    "Handle_ObjectHasBeenDisposed", "realspace_resources" );
            throw new IllegalStateException( message );
        }

        if (line == null) {
            String message = InternalResource.loadString( "line", "Global_ArgumentNull",
                                                          "realspace_resources" );
            throw new IllegalArgumentException( message );
        }

        // The path must still be a live native geometry.
        long lineHandle = InternalHandle.getHandle( line );
        if (lineHandle == 0) {
            String message = InternalResource.loadString( "line", "Handle_ObjectHasBeenDisposed",
                                                          "realspace_resources" );
            throw new IllegalArgumentException( message );
        }

        // Only GEOLINE and GEOLINE3D geometry types are accepted as flight paths; any other type
        // throws IllegalArgumentException.
        if (!line.getType().equals( GeometryType.GEOLINE ) &&
            !line.getType().equals( GeometryType.GEOLINE3D )) {
            String message = InternalResource.loadString( "line",
                                                          "Scene_FlyPlayGeometryTypeUnsupport",
                                                          "realspace_resources" );
            throw new IllegalArgumentException( message );
        }

        // speedRatio must be strictly positive: 0 and negative values throw
        // IndexOutOfBoundsException, while distance is passed without a check.
        if (speedRatio <= 0) {
            String message = InternalResource.loadString( "speedRatio",
                                                          "Scene_FlyPlaySpeedRatioShouldMoreThanZERO",
                                                          "realspace_resources" );
            throw new IndexOutOfBoundsException( message );
        }

        SceneNative.jni_FlyPlay( getHandle(), lineHandle, speedRatio, distance );

        // Keeps the line reachable until the native call has finished using its handle.
        InternalHandleDisposable.makeSureNativeObjectLive( line );
    }

    /**
     * 三维场景环绕飞行
     * @param geometry 单点几何。
     * @param speedRatio 飞行速度。
     */
    public void flyCircle( Geometry geometry, double speedRatio ) {
    	verifyLicense();
        // The geometry must be non-null and must still hold a native handle.
        if (geometry == null) {
            String message = InternalResource.loadString( "geometry", "Global_ArgumentNull",
                                                          "realspace_resources" );
            throw new IllegalArgumentException( message );
        }

        long geometryHandle = InternalHandle.getHandle( geometry );
        if (geometryHandle == 0) {
            String message = InternalResource.loadString( "geometry",
                                                          "Handle_ObjectHasBeenDisposed",
                                                          "realspace_resources" );
            throw new IllegalArgumentException( message );
        }

        // speedRatio uses the same strictly positive rule as flyPlay.
        if (speedRatio <= 0) {
            String message = InternalResource.loadString( "speedRatio",
                                                          "Scene_FlyPlaySpeedRatioShouldMoreThanZERO",
                                                          "realspace_resources" );
            throw new IndexOutOfBoundsException( message );
        }

        SceneNative.jni_FlyCircle( getHandle(), geometryHandle, speedRatio );

        // Holds the geometry reachable until after the native circle flight call.
        InternalHandleDisposable.makeSureNativeObjectLive( geometry );
    }

    /**
     * 停止飞行
     */
    public void stopFly() {
        if (getHandle() == 0) {
            String message = InternalResource.loadString( "stopFly()",
                                                          "Handle_ObjectHasBeenDisposed",
                                                          "realspace_resources" );
            throw new IllegalStateException( message );
        }

        // Asks native to stop the current flight; no Java-side state changes.
        SceneNative.jni_StopFly( getHandle() );
    }

    /**
     * 将某个屏幕坐标点转换为三维地球的经度、纬度、高度的点。<br/>
     * 注意：如果没有可用的场景控件，返回点的坐标为NaN。
     * @param point 需要转换的点。
     * @return 返回某个屏幕坐标点转换为三维地球后的点。
     * @see #pixelToGlobe(Point, PixelToGlobeMode) 
     */
    public Point3D pixelToGlobe( Point point ) {
        if (getHandle() == 0) {
            String message = InternalResource.loadString( "pixelToGlobe(Point point)",
                                                          "Handle_ObjectHasBeenDisposed",
                                                          "realspace_resources" );
            throw new IllegalStateException( message );
        }

        // The result starts as NaN so that a scene without a usable control returns NaN
        // coordinates instead of a made-up point.
        Point3D point3d = new Point3D();
        double[] globe = { Double.NaN, Double.NaN, Double.NaN };


        // Conversion needs both a control object and a live control handle; without them native is
        // never called.
        if ((m_sceneControl != null) && (InternalSceneControl.getHandle( m_sceneControl ) != 0)) {
            double[] scenePoint = { point.getX(), point.getY() };
            SceneNative.jni_PixelToScene( getHandle(),
                                          InternalSceneControl.getHandle( m_sceneControl ),
                                          scenePoint, globe );
        }

        // Longitude and latitude come back in radians and are turned into degrees, e.g. 0.5 rad →
        // 28.65°, while the height in slot 2 is kept as is; NaN stays NaN after scaling.
        point3d.setX( globe[0] * RTOD );
        point3d.setY( globe[1] * RTOD );
        point3d.setZ( globe[2] );

        return point3d;
    }

    /**
     * 将某个屏幕坐标点按指定的转换模式转换为三维场景中的点。
     * 转换失败或没有可用的场景控件时，返回点的坐标为NaN。
     * @param point 需要转换的点。
     * @param pixelToGlobeMode 转换模式。
     * @return 返回某个屏幕坐标点转换为三维地球后的点。
     */
    public Point3D pixelToGlobe( Point point, PixelToGlobeMode pixelToGlobeMode ) {
        if (getHandle() == 0) {
            String message = InternalResource.loadString(
                    "pixelToGlobe(Point point, PixelToGlobeMode mode)",
                    "Handle_ObjectHasBeenDisposed", "realspace_resources" );
            throw new IllegalStateException( message );
        }

        // Starts as NaN and is returned unchanged when there is no usable control or the native
        // conversion fails.
        Point3D result = new Point3D( Double.NaN, Double.NaN, Double.NaN );
        if ((m_sceneControl == null) ||
            (InternalSceneControl.getHandle( m_sceneControl ) == 0)) {
            return result;
        }

        double[] globe = { Double.NaN, Double.NaN, Double.NaN };
        double[] scenePoint = { point.getX(), point.getY() };

        // The mode's native value selects how the pixel is resolved; on success the three
        // coordinates are copied without RTOD scaling, unlike the single-argument overload.
        if (SceneNative.jni_PixelToWorld( getHandle(),
                                          InternalSceneControl.getHandle( m_sceneControl ),
                                          scenePoint, pixelToGlobeMode.value(), globe )) {
            result.setX( globe[0] );
            result.setY( globe[1] );
            result.setZ( globe[2] );
        }
        return result;
    }

    /**
     * 将三维场景中的点转换为屏幕坐标点。
     * @param point 需要转换的点。
     * @return 返回转换后的屏幕坐标点。
     */
    public Point globeToPixel( Point3D point ) {
        if (getHandle() == 0) {
            String message = InternalResource.loadString( "globeToPixel(Point3D point)",
                                                          "Handle_ObjectHasBeenDisposed",
                                                          "realspace_resources" );
            throw new IllegalStateException( message );
        }

        // Coordinates are passed as given, with no unit conversion.
        double[] globe = { point.getX(), point.getY(), point.getZ() };
        // Starts at zero, so without a usable control the result is pixel (0, 0).
        double[] scenePoint = new double[2];

        if ((m_sceneControl != null) && (InternalSceneControl.getHandle( m_sceneControl ) != 0)) {
            SceneNative.jni_SceneToPixel( getHandle(),
                                          InternalSceneControl.getHandle( m_sceneControl ),
                                          globe, scenePoint );
        }

        Point pixel = new Point();
        // Casting truncates toward zero, so a native value of 12.9 becomes pixel 12 and -0.7
        // becomes 0.
        pixel.x = (int) scenePoint[0];
        pixel.y = (int) scenePoint[1];

        return pixel;
    }

    /**
     * 释放Scene_Handle。<br/>
     * Scene在处理Sence的打开，关闭操作的同时，还自动管理对象的句柄。<br/>
     * @exception UnsupportedOperationException 当对象不可释放时，会抛出此异常
     */
    public void dispose() {
        // Scenes that report themselves as not disposable throw UnsupportedOperationException and
        // keep their native scene.
        if (!getIsDisposable()) {
            String message = InternalResource.loadString( "dispose()", "Handle_UndisposableObject",
                                                          "realspace_resources" );
            throw new UnsupportedOperationException( message );
        }

        // Deletes the native scene only while a handle is held, so a second dispose skips this
        // step; clearHandle then drops cached wrappers and sets the handle to zero.
        if (getHandle() != 0) {
            // 释放此handle
            SceneNative.jni_Delete( getHandle() );

            clearHandle();
        }

        // The license is released in every call that gets past the disposable check, even when the
        // handle was already zero.
        unLoadLicense();
    }

    /**
     * 设置场景平移的经纬度距离。
     * @param offsetLongitude 经度的偏移量。
     * @param offsetLatitude 纬度的偏移量。
     */
    public void pan( double offsetLongitude, double offsetLatitude ) {
        if (getHandle() == 0) {
            String message = InternalResource.loadString(
                    "Pan(double offsetLongitude, double offsetLatitude)",
                    "Handle_ObjectHasBeenDisposed", "realspace_resources" );
            throw new IllegalStateException( message );
        }

        // Offsets are passed as given, with no degree-to-radian conversion.
        SceneNative.jni_Pan( getHandle(), offsetLongitude, offsetLatitude );
    }

    /**
     * 根据窗口的缩放比例来设置三维地图在该窗口中的显示比例。<br/>
     * 根据比例设置窗口的显示区域，此比例与窗口的长度成正乘关系，即地图宽高都是同样比例缩放。
     *
     * @param scale 缩放系数，值在0和1之间为缩小，否则为放大。
     */
    public void zoom( double scale ) {
        if (getHandle() == 0) {
            String message = InternalResource.loadString( "zoom(double ratio)",
                                                          "Handle_ObjectHasBeenDisposed",
                                                          "realspace_resources" );
            throw new IllegalStateException( message );
        }

        // The factor goes to native unchanged; no range check is made here.
        SceneNative.jni_Zoom( getHandle(), scale );
    }

    /**
     * 对所有三维图层进行俯视。<br/>
     * @param deltaAngle 获取相机视图俯视角的增量。
     */
    public void pitch( double deltaAngle ) {
        if (getHandle() == 0) {
            String message = InternalResource.loadString( "pitch(double angle)",
                                                          "Handle_ObjectHasBeenDisposed",
                                                          "realspace_resources" );
            throw new IllegalStateException( message );
        }

        // The angle increment is passed unconverted, unlike the camera setters.
        SceneNative.jni_Pitch( getHandle(), deltaAngle );
    }

    /**
     * 设置地图视图为地图全图显示
     */
    public void viewEntire() {
        if (getHandle() == 0) {
            String message = InternalResource.loadString( "viewEntire()",
                                                          "Handle_ObjectHasBeenDisposed",
                                                          "realspace_resources" );
            throw new IllegalStateException( message );
        }

        // Native call that frames the whole scene; nothing is kept in Java.
        SceneNative.jni_ViewEntire( getHandle() );
    }

    public void refresh() {
        if (getHandle() == 0) {
            String message = InternalResource.loadString( "refresh()",
                                                          "Handle_ObjectHasBeenDisposed",
                                                          "realspace_resources" );
            throw new IllegalStateException( message );
        }

        // Requests a redraw from the native scene.
        SceneNative.jni_Refresh( getHandle() );
    }

    /**
     * 将Scene转成XML进行保存。<br/>
     * 使用XML进行保存的话，要保存的参数
     * 包括:相机的参数。
     *
     * @return 返回XML格式的保存信息。
     */
    public String toXML() {
        if (getHandle() == 0) {
            String message = InternalResource.loadString( "toXML()",
                                                          "Handle_ObjectHasBeenDisposed",
                                                          "realspace_resources" );
            throw new IllegalStateException( message );
        }

        // Serialization needs a workspace with a live handle, otherwise IllegalStateException is
        // thrown.
        if (!isWorkspaceAttatched()) {
            String message = InternalResource.loadString( "toXML()", "Map_WorkspaceIsEmpty",
                                                          "realspace_resources" );
            throw new IllegalStateException( message );
        }

        String tempXML = "";

        // When the workspace's server string names an existing file, its parent folder is passed
        // to native, e.g. "/data/project/ws.file" gives "/data/project"; otherwise an empty string
        // is passed.
        if (getWorkspace() != null) {
            String server = getWorkspace().getConnectionInfo().getServer();
            File file = new File( server );
            if (file.exists()) {
                tempXML = file.getParent();
            }
        }
        // The native side returns the XML text, which replaces the folder string held in tempXML.
        tempXML = SceneNative.jni_ToXML( getHandle(), tempXML );

        return tempXML;
    }

    /**
     * 从指定XML加载Scene的参数信息。<br/>
     * 加载XML来恢复，要恢复的参数
     * 包括:相机的参数。
     * @param xml 用于还原的XML格式保存信息。
     * @return 是否还原成功
     */
    public boolean fromXML( String xml ) {

        if (getHandle() == 0) {
            String message = InternalResource.loadString( "fromXML(String xml)",
                                                          "Handle_ObjectHasBeenDisposed",
                                                          "realspace_resources" );
            throw new IllegalStateException( message );
        }

        // Loading requires a live attached workspace, checked before the XML itself.
        if ((m_workspace == null) || (InternalHandle.getHandle( m_workspace ) == 0)) {
            String message = InternalResource.loadString( "fromXML(String xml)",
                                                          "Map_WorkspaceIsEmpty",
                                                          "realspace_resources" );
            throw new IllegalStateException( message );
        }

        boolean bResult = false;
        // A null or blank XML string makes the method return false without any native call.
        if ((xml != null) && (xml.trim().length() != 0)) {
            String tempXML = "";
            // The parent folder of the workspace file is derived as in toXML and passed along with
            // the XML.
            if (getWorkspace() != null) {
                String server = getWorkspace().getConnectionInfo().getServer();
                File file = new File( server );
                if (file.exists()) {
                    tempXML = file.getParent();
                }
            }

            long workspaceHandle = 0;

            // The workspace handle is read here, and the workspace was already checked above.
            if (getWorkspace() != null) {
                workspaceHandle = InternalHandle.getHandle( getWorkspace() );
            }

            // Returns true only when the native scene accepted the XML.
            bResult = SceneNative.jni_FromXML( getHandle(), xml, tempXML, workspaceHandle );

            if (bResult) {
                // 如果设置成功，则需要重新初始化一次本地变量。
                clearLocalVariable();
                // Layer and terrain wrappers are rebuilt after the old ones were cleared, so
                // listeners of the event below see wrappers for the new native objects.
                getLayers();
                getTerrainLayers();

                // Fired only on a successful load, both for open(name) and for the reload inside
                // setWorkspace.
                fireSceneOpened( new SceneOpenedEvent( this, this ) );
            }
        }

        return bResult;
    }

    /**
     * 获取当前Scene中相机视图的视角，单位为度。
     * @return 返回当前相机视图的视角。
     */
    public double getCameraFOV() {
        if (getHandle() == 0) {
            String message = InternalResource.loadString( "GetCameraFOV()",
                                                          "Handle_ObjectHasBeenDisposed",
                                                          "realspace_resources" );
            throw new IllegalStateException( message );
        }

        // Native field of view is in radians; 0.7854 rad is returned as 45°.
        return SceneNative.jni_getCameraFOV( getHandle() ) * RTOD;
    }

    /**
     * 设置相机FOV值
     * @param value 设置的相机FOV值，单位为度，取值范围为(0,180)。
     */
    public void setCameraFOV( double value ) {
        if (getHandle() == 0) {
            String message = InternalResource.loadString( "SetCameraFOV(double value)",
                                                          "Handle_ObjectHasBeenDisposed",
                                                          "realspace_resources" );
            throw new IllegalStateException( message );
        }

        // The angle must lie strictly between 0° and 180°: both ends are rejected, and 60° is sent
        // as 60 × DTOR ≈ 1.0472 rad.
        if (value <= 0 || value >= 180) {
            String message = InternalResource.loadString( "value", "Scene_CameraFOVOutOfRange",
                                                          "realspace_resources" );
            throw new IllegalArgumentException( message );
        }

        SceneNative.jni_setCameraFOV( getHandle(), value * DTOR );
    }

    /**
     * 获取相机的最大距离。
     * @return 返回当前场景中相机的最大距离。
     */
    public double getMaxCameraDistance() {
        if (getHandle() == 0) {
            String message = InternalResource.loadString( "GetMaxCameraDistance()",
                                                          "Handle_ObjectHasBeenDisposed",
                                                          "realspace_resources" );
            throw new IllegalStateException( message );
        }

        // Returns the native maximum camera distance as is.
        return SceneNative.jni_getMaxCameraDistance( getHandle() );
    }

    /**
     * 设置相机的最大距离。
     * @param value 相机的最大距离，不能为负数。
     */
    public void setMaxCameraDistance( double value ) {
        if (getHandle() == 0) {
            String message = InternalResource.loadString( "setMaxCameraDistance(double value)",
                                                          "Handle_ObjectHasBeenDisposed",
                                                          "realspace_resources" );
            throw new IllegalStateException( message );
        }

        // Negative distances throw IllegalStateException; zero is accepted.
        if (value < 0) {
            String message = InternalResource.loadString( "setMaxCameraDistance(double value)",
                                                          "Scene_MaxCameraDistanceShouldNotBeNegative",
                                                          "realspace_resources" );
            throw new IllegalStateException( message );
        }

        // No check that the maximum is at least the minimum is made here.
        SceneNative.jni_setMaxCameraDistance( getHandle(), value );
    }

    /**
     * 获取相机的最小距离。
     * @return 返回当前场景中相机的最小距离。
     */
    public double getMinCameraDistance() {
        if (getHandle() == 0) {
            String message = InternalResource.loadString( "getMinCameraDistance()",
                                                          "Handle_ObjectHasBeenDisposed",
                                                          "realspace_resources" );
            throw new IllegalStateException( message );
        }

        // Returns the native minimum camera distance.
        return SceneNative.jni_getMinCameraDistance( getHandle() );
    }

    /**
     * 设置相机的最小距离。
     * @param value 相机的最小距离，不能为负数。
     */
    public void setMinCameraDistance( double value ) {
        if (getHandle() == 0) {
            String message = InternalResource.loadString( "setMinCameraDistance(double value)",
                                                          "Handle_ObjectHasBeenDisposed",
                                                          "realspace_resources" );
            throw new IllegalStateException( message );
        }

        // Negative values are rejected with IllegalStateException; zero passes.
        if (value < 0) {
            String message = InternalResource.loadString( "setMaxCameraDistance(double value)",
                                                          "Scene_MinCameraDistanceShouldNotBeNegative",
                                                          "realspace_resources" );
            throw new IllegalStateException( message );
        }

        SceneNative.jni_setMinCameraDistance( getHandle(), value );
    }

    /**
     * 打开工作空间中指定名称的场景。<br/>
     * 例：scene1.open("Scene1")
     *
     * @param name name表示要打开的场景的名称。
     * @return 成功则返回true;否则返回false。
     */
    public boolean open( String name ) {
    	// Checks in order: license, scene handle, workspace present, workspace live, name not
    	// blank, name present in the workspace's scenes.
    	verifyLicense();
        if (getHandle() == 0) {
            String message = InternalResource.loadString( "open()", "Handle_ObjectHasBeenDisposed",
                                                          "realspace_resources" );
            throw new IllegalStateException( message );
        }

        if (m_workspace == null) {
            String message = InternalResource.loadString( "workspace", "Global_ArgumentNull",
                                                          "realspace_resources" );
            throw new IllegalStateException( message );
        }
        if (InternalHandle.getHandle( m_workspace ) == 0) {
            String message = InternalResource.loadString( "workspace",
                                                          "Handle_ObjectHasBeenDisposed",
                                                          "realspace_resources" );
            throw new IllegalStateException( message );
        }

        if ((name == null) || (name.trim().length() == 0)) {
            String message = InternalResource.loadString( "name", "Scene_NameIsInvalid",
                                                          "realspace_resources" );
            throw new IllegalStateException( message );
        }

        // indexOf returns -1 for a name the workspace does not hold, which throws
        // IllegalStateException instead of returning false.
        int index = m_workspace.getScenes().indexOf( name );
        if (index == -1) {
            String message = InternalResource.loadString( "name", "Scene_SpecifiedNameNotExists",
                                                          "realspace_resources" );
            throw new IllegalStateException( message );
        }

        // Loads the scene XML stored at that index, so the result and the SceneOpened event come
        // from fromXML.
        return fromXML( m_workspace.getScenes().getSceneXML( index ) );
    }

    /**
     * 打开iServer上面的三维场景
     * @param iserverUrl iServer三维场景服务地址
     * @param strSceneName 场景名
     * @return 如果打开成功，则返回true，否则返回false。
     */
    public boolean open(String iserverUrl, String strSceneName)
    {
    	// Opens a scene from a server URL and name instead of from the attached workspace, so no
    	// workspace is required.
    	verifyLicense();
        if (getHandle() == 0) {
            String message = InternalResource.loadString( "open()", "Handle_ObjectHasBeenDisposed",
                                                          "realspace_resources" );
            throw new IllegalStateException( message );
        }


        // Both the URL and the scene name must be non-blank, else IllegalStateException is thrown.
        if ((iserverUrl == null) || (iserverUrl.trim().length() == 0)) {
            String message = InternalResource.loadString( "strServerUrl", "Scene_NameIsInvalid",
                                                          "realspace_resources" );
            throw new IllegalStateException( message );
        }
        
        if((strSceneName==null)||(strSceneName.trim().length() == 0))
        {
            String message = InternalResource.loadString( "strSceneName", "Scene_NameIsInvalid",
                                                          "realspace_resources" );
            throw new IllegalStateException( message );
        }

        // The native call loads the remote scene and reports success.
        boolean bOpen = SceneNative.jni_Open(
        getHandle(),iserverUrl, strSceneName); // 打开场景
        
        // Drops the cached layer and terrain wrappers whatever the result, so the next getLayers
        // or getTerrainLayers call wraps the native objects that now exist. Fog, screen and
        // tracking caches are kept, and no SceneOpened event is fired here.
        if(m_layer3Ds!=null)
        {
        	m_layer3Ds.clearHandle();
        	m_layer3Ds = null;
        }
        
        if(m_terrainLayers!=null)
        {
        	m_terrainLayers.clearHandle();
        	m_terrainLayers = null;
        }        
        return bOpen;
    }
    
    /**
     * 关闭当前打开的场景
     */
    public void close() {
        if (getHandle() == 0) {
            String message = InternalResource.loadString( "close()",
                                                          "Handle_ObjectHasBeenDisposed",
                                                          "realspace_resources" );
            throw new IllegalStateException( message );
        }
        // Clears the contents of the cached layer collections but keeps the wrapper objects
        // themselves.
        if (m_layer3Ds != null) {
            m_layer3Ds.clear();
        }

        if (m_terrainLayers != null) {
            m_terrainLayers.clear();
        }

        //场景池置空
        SceneNative.jni_Reset( getHandle() );
        SceneNative.jni_SetDrawMode( getHandle() );

        // SceneClosed listeners run on the calling thread after the native reset; setWorkspace
        // triggers this as well.
        fireSceneClosed( new SceneClosedEvent( this, this ) );
    }

    /**
     * 设置当前场景的名称。
     * @param value 设置的场景的名称。
     */
    public void setName( String value ) {
        if (getHandle() == 0) {
            String message = InternalResource.loadString( "setName()",
                                                          "Handle_ObjectHasBeenDisposed",
                                                          "realspace_resources" );
            throw new IllegalStateException( message );
        }

        // Null, empty and whitespace-only names throw IllegalArgumentException.
        if ((value == null) || (value.trim().length() == 0)) {
            String message = InternalResource.loadString( "value", "Global_StringIsNullOrEmpty",
                                                          "realspace_resources" );
            throw new IllegalArgumentException( message );
        }

        // The name goes to native; no Java copy is kept.
        SceneNative.jni_setName( getHandle(), value );
    }

    /**
     * 获取当前场景的名称。
     * @return 当前场景的名称。
     */
    public String getName() {
        if (getHandle() == 0) {
            String message = InternalResource.loadString( "getName()",
                                                          "Handle_ObjectHasBeenDisposed",
                                                          "realspace_resources" );
            throw new IllegalStateException( message );
        }

        return SceneNative.jni_getName( getHandle() );
    }

    /**
     * 设置按中心点旋转所有图层。
     * @param deltaAngle 相机视图方向角的增量。
     */
    public void roll( double deltaAngle ) {
        if (getHandle() == 0) {
            String message = InternalResource.loadString( "roll(double angle)",
                                                          "Handle_ObjectHasBeenDisposed",
                                                          "realspace_resources" );
            throw new IllegalStateException( message );
        }

        // The angle increment goes to native unconverted.
        SceneNative.jni_roll( getHandle(), deltaAngle );
    }

    /**
     * 设置按指定中心点旋转所有图层
     * @param center 所有图层旋转的中心点
     * @param angle 所有图层需要旋转的角度
     * @return 是否旋转成功。
     */
    public boolean roll( Point2D center, double angle ) {
        if (getHandle() == 0) {
            String message = InternalResource.loadString( "roll(Point2D center, double angle)",
                                                          "Handle_ObjectHasBeenDisposed",
                                                          "realspace_resources" );
            throw new IllegalStateException( message );
        }

        // The center's X and Y go to native as given, with the angle; the native result is
        // returned.
        return SceneNative.jni_Roll2( getHandle(), center.getX(), center.getY(), angle );
    }

    /**
     * 按视口中心点旋转场景
     * @param angle 场景需要旋转的角度
     */
    public void rollEye( double angle ) {
        if (getHandle() == 0) {
            String message = InternalResource.loadString( "rollEye(double angle)",
                                                          "Handle_ObjectHasBeenDisposed",
                                                          "realspace_resources" );
            throw new IllegalStateException( message );
        }

        // The angle goes to native unconverted.
        SceneNative.jni_rollEye( getHandle(), angle );
    }

    /**
     * 根据两点经纬度计算这两点之间的大圆距离
     * @param point1 第一个点的经、纬度。
     * @param point2 第二个点的经、纬度。
     * @return 返回第一个点到第二个点的大圆弧距离。
     */
    public double computeSphericalDistance( Point2D point1, Point2D point2 ) {
        if (getHandle() == 0) {
            String message = InternalResource.loadString(
                    "computeSphericalDistance(Point2D point1, Point2D point2)",
                    "Handle_ObjectHasBeenDisposed", "realspace_resources" );
            throw new IllegalStateException( message );
        }

        // Java's % keeps the sign of the dividend, so -370 % 360 gives -10 and 725 % 360 gives 5;
        // the loops below then shift negative longitudes into range.
        double longitude1 = point1.getX() % 360.0;
        double longitude2 = point2.getX() % 360.0;
        // Latitudes are only reduced with %, keeping their sign: 200 becomes 20 and -100 stays
        // -100.
        double latitude1 = point1.getY() % 180.0;
        double latitude2 = point2.getY() % 180.0;

        // Adds 360 until the value is non-negative, so -10 becomes 350 and the two points can be
        // compared in the same 0–360 range.
        while (longitude1 < 0) {
            longitude1 += 360;
        }
        while (longitude1 > 360) {
            longitude1 -= 360;
        }
        while (longitude2 < 0) {
            longitude2 += 360;
        }
        while (longitude2 > 360) {
            longitude2 -= 360;
        }

        // The distance itself is computed natively from the normalized values; no scene handle is
        // passed.
        return SceneNative.jni_ComputeSphericalDistance( longitude1, latitude1, longitude2,
                                                         latitude2 );
    }

    /**
     * 根据经纬度集合值计算它们的包容面积
     * @param points 点集。
     * @return  面积的大小。
     */
    public double computeSphericalArea( Point2Ds points ) {
        if (getHandle() == 0) {
            String message = InternalResource.loadString(
                    "computeSphericalDistance(Point2Ds points)",
                    "Handle_ObjectHasBeenDisposed", "realspace_resources" );
            throw new IllegalStateException( message );
        }

        // Splits the points into parallel longitude and latitude arrays; an empty collection sends
        // two empty arrays.
        int count = points.getCount();
        double[] longtides = new double[count];
        double[] latitudes = new double[count];

        for (int i = 0; i < count; i++) {
            longtides[i] = points.getItem( i ).getX();
            latitudes[i] = points.getItem( i ).getY();
        }

        // The area is computed by native code from the two arrays alone.
        return SceneNative.jni_ComputeSphericalArea( longtides, latitudes );
    }

    /**
     * 确保可见
     * @param visibleBounds 需要保证可见的Bounds。
     */
    public void ensureVisible( Rectangle2D visibleBounds ) {
        if (getHandle() == 0) {
            String message = InternalResource.loadString(
                    "ensureVisible(Rectangle2D visibleBounds)",
                    "Handle_ObjectHasBeenDisposed", "realspace_resources" );
            throw new IllegalStateException( message );
        }

        // Bounds are passed as left, bottom, right, top.
        SceneNative.jni_EnsureVisible( getHandle(), visibleBounds.getLeft(),
                                       visibleBounds.getBottom(), visibleBounds.getRight(),
                                       visibleBounds.getTop() );
    }

    /**
     * 带指定飞行时间的飞到可视范围
     * @param visibleBounds 需要保证可见的Bounds。
     * @param milliseconds 飞到可视范围的过程需要的时间。
     */
    public void ensureVisible( Rectangle2D visibleBounds, int milliseconds ) {
        if (getHandle() == 0) {
            String message = InternalResource.loadString(
                    "ensureVisible(Rectangle2D visibleBounds, int milliseconds)",
                    "Handle_ObjectHasBeenDisposed", "realspace_resources" );
            throw new IllegalStateException( message );
        }

        // Uses the same duration rules as the timed fly calls: negative throws, zero becomes 1.
        if (milliseconds < 0) {
            String message = InternalResource.loadString( "milliseconds",
                                                          "Scene_FlyMillisecondsShouldMoreThanZERO",
                                                          "realspace_resources" );
            throw new IndexOutOfBoundsException( message );
        }

        if (milliseconds == 0) {
            milliseconds = 1;
        }

        // Same bounds order as the untimed overload, followed by the duration.
        SceneNative.jni_EnsureVisible2( getHandle(), visibleBounds.getLeft(),
                                        visibleBounds.getBottom(), visibleBounds.getRight(),
                                        visibleBounds.getTop(), milliseconds );
    }

    /**
     * 确保某个图层可见
     * @param layer3d 需要保证可见的图层。
     */
    public void ensureVisible( Layer3D layer3d ) {
        if (getHandle() == 0) {
            String message = InternalResource.loadString( "ensureVisible(Layer3D layer3d)",
                                                          "Handle_ObjectHasBeenDisposed",
                                                          "realspace_resources" );
            throw new IllegalStateException( message );
        }

        // A null layer throws IndexOutOfBoundsException.
        if (layer3d == null) {
            String message = InternalResource.loadString( "layer3d", "Global_ArgumentNull",
                                                          "realspace_resources" );
            throw new IndexOutOfBoundsException( message );
        }


        // Passes only the layer's native handle.
        SceneNative.jni_EnsureVisible3( getHandle(), InternalHandle.getHandle( layer3d ) );
    }

    /**
     * 将三维窗口状态输出成图片。<br/>
     * <p/>
     * 注意：<br/>
     * SceneControl的size为0的时候，返回的image将无法画出，需要增加判空经行。
     * </p>
     *
     * @return 输出的Image。
     */
    public BufferedImage outputSceneToBitmap() {
    	// Requires a valid license and a live control, since rendering into a bitmap needs the
    	// control's render environment.
    	verifyLicense();
        if (getHandle() == 0) {
            String message = InternalResource.loadString( "outputMapToBitmap",
                                                          "Handle_ObjectHasBeenDisposed",
                                                          "realspace_resources" );
            throw new IllegalStateException( message );
        }

        // Without a usable control this throws UnsupportedOperationException instead of returning
        // an empty image.
        if ((m_sceneControl == null) ||
            (InternalSceneControl.getHandle( m_sceneControl ) == 0)) {
            String message = InternalResource.loadString( "outputMapToBitmap",
                                                          "Scene_RenderEnvironmentInvalid",
                                                          "realspace_resources" );
            throw new UnsupportedOperationException( message );
        }

        int[] bounds = new int[2];
        // Native writes the current image width into slot 0 and the height into slot 1.
        SceneNative.jni_GetImageBounds( getHandle(), bounds );
        int width = bounds[0];
        int height = bounds[1];

        // Native renders into an intermediate buffer image sized to those bounds.
        InternalBufferImage bufferimage = new InternalBufferImage( width, height );
        SceneNative.jni_OutputSceneToBitmap( getHandle(),
                                             InternalHandleDisposable.getHandle( bufferimage ) );
        // The pixels are copied into a 3-byte BGR BufferedImage, so the caller gets a Java-owned
        // copy.
        BufferedImage buffer = new BufferedImage( width, height, BufferedImage.TYPE_3BYTE_BGR );
        buffer.getGraphics().drawImage( bufferimage.getMemoryImage(), 0, 0, null );
        // The intermediate buffer is disposed only after drawImage has copied it.
        bufferimage.dispose();
        return buffer;
    }

    /**
     * Static entry point that turns a flight notification into a FlownEvent carrying the current
     * camera; a null scene is ignored.
     */
    static void flownCallBack( Scene scene ) {
        if (scene != null) {
            scene.fireFlown( new FlownEvent( scene, scene.getCamera() ) );
        }
    }

    //Flown事件
    public synchronized void addFlownListener( FlownListener listener ) {
        if (m_flownListeners == null) {
            m_flownListeners = new Vector();
        }
        if (!m_flownListeners.contains( listener )) {
            m_flownListeners.add( listener );
        }
    }

    /**
     * Removes only a listener that is present; an unknown or null list is ignored.
     */
    public synchronized void removeFlownListener( FlownListener listener ) {
        if ((m_flownListeners != null) && m_flownListeners.contains( listener )) {
            m_flownListeners.remove( listener );
        }
    }

    /**
     * Listeners are called by index on a copy of the Vector without holding the lock, so a
     * listener that removes itself during dispatch does not disturb the loop.
     */
    protected void fireFlown( FlownEvent e ) {
        if (this.m_flownListeners != null) {
            Vector listeners = (Vector) m_flownListeners.clone();
            int count = listeners.size();
            for (int i = 0; i < count; i++) {
                ( (FlownListener) listeners.elementAt( i ) ).flown( e );
            }
        }
    }

    //SceneOpened事件
    public synchronized void addSceneOpenedListener( SceneOpenedListener listener ) {
        // The SceneOpened list is created on first registration and keeps listeners unique.
        if (m_sceneOpenedListeners == null) {
            m_sceneOpenedListeners = new Vector();
        }
        if (!m_sceneOpenedListeners.contains( listener )) {
            m_sceneOpenedListeners.add( listener );
        }
    }

    public synchronized void removeSceneOpenedListener( SceneOpenedListener listener ) {
        if ((m_sceneOpenedListeners != null) && m_sceneOpenedListeners.contains( listener )) {
            m_sceneOpenedListeners.remove( listener );
        }
    }

    /**
     * Listeners run in registration order on the calling thread; fromXML calls this after a
     * successful load.
     */
    protected void fireSceneOpened( SceneOpenedEvent e ) {
        if (this.m_sceneOpenedListeners != null) {
            Vector listeners = m_sceneOpenedListeners;
            int count = listeners.size();
            for (int i = 0; i < count; i++) {
                ( (SceneOpenedListener) listeners.elementAt( i ) ).sceneOpened( e );
            }
        }
    }

    //SceneClosed事件
    public synchronized void addSceneClosedListener( SceneClosedListener listener ) {
        // The SceneClosed list follows the same lazy, duplicate-free registration.
        if (m_sceneClosedListeners == null) {
            m_sceneClosedListeners = new Vector();
        }
        if (!m_sceneClosedListeners.contains( listener )) {
            m_sceneClosedListeners.add( listener );
        }
    }

    public synchronized void removeSceneClosedListener( SceneClosedListener listener ) {
        if ((m_sceneClosedListeners != null) && m_sceneClosedListeners.contains( listener )) {
            m_sceneClosedListeners.remove( listener );
        }
    }

    /**
     * Called from close, and so also from setWorkspace, after the native scene has been reset.
     */
    protected void fireSceneClosed( SceneClosedEvent e ) {
        if (this.m_sceneClosedListeners != null) {
            Vector listeners = m_sceneClosedListeners;
            int count = listeners.size();
            for (int i = 0; i < count; i++) {
                ( (SceneClosedListener) listeners.elementAt( i ) ).sceneClosed( e );
            }
        }
    }

    /**
     * A workspace counts as attached only when it is non-null and still holds a native handle.
     */
    private boolean isWorkspaceAttatched() {
        boolean isWorkspaceAttatched = true;
        if (m_workspace == null) {
            isWorkspaceAttatched = false;
        } else if (InternalHandle.getHandle( m_workspace ) == 0) {
            isWorkspaceAttatched = false;
        }

        return isWorkspaceAttatched;
    }

    /**
     * Package access to the license used by this scene.
     */
    License getLicense() {
        return m_license;
    }

    /**
     * Re-verifies the stored license and throws IllegalStateException with the license's error
     * text for any non-zero status.
     */
    private void verifyLicense() {
        int licenseStatus = m_license.verify();
        if (licenseStatus != 0) {
            String message = License.getErrorMessage( licenseStatus );
            throw new IllegalStateException( message );
        }
    }

    /**
     * Static access for package code to the instance clearHandle.
     */
    protected static void clearHandle( Scene scene ) {
        scene.clearHandle();
    }

    /**
     * Factory used for scenes owned by a render control.
     */
    protected static Scene createInstance( long handle, SceneControl sceneControl, Timer timer ) {
        return new Scene( handle, sceneControl, timer );
    }

    /**
     * Clears the handle of each of the five cached layer and fog wrappers and nulls it, so the
     * next getter wraps fresh native objects; effect objects and the fly manager are kept.
     */
    private void clearLocalVariable() {
        if (m_fog != null) {
            m_fog.clearHandle();
            m_fog = null;
        }
        if (m_screenLayer != null) {
            m_screenLayer.clearHandle();
            m_screenLayer = null;
        }
        if (m_trackingLayer != null) {
            m_trackingLayer.clearHandle();
            m_trackingLayer = null;
        }

        if (m_layer3Ds != null) {
            m_layer3Ds.clearHandle();
            m_layer3Ds = null;
        }
        if (m_terrainLayers != null) {
            m_terrainLayers.clearHandle();
            m_terrainLayers = null;
        }
    }

    @Override
    protected void clearHandle() {
        // Cached wrappers are cleared before the references and the handle, so none of them keeps
        // a stale native handle.
        clearLocalVariable();
        m_sceneControl = null;
        m_workspace = null;
        m_timer = null;

        // After this the scene's handle is zero, and every method with a handle check throws
        // IllegalStateException.
        setHandle( 0 );
    }

    /**
     * 根据瓦块行列号获取对应的Bounds
     * @param z 瓦片的级别。
     * @param x 瓦片的列号。
     * @param y 瓦片的行号。
     * @return  对应的制定Bounds。
     */
    public static Rectangle2D toBounds( int z, int x, int y ) {
        // Static and needs no scene: native writes four values for the tile at level z, column x,
        // row y, passed to the Rectangle2D constructor in that order.
        Rectangle2D bounds = new Rectangle2D();
        double[] values = new double[4];
        SceneNative.jni_toBounds( z, x, y, values );
        bounds = new Rectangle2D( values[0], values[1], values[2], values[3] );
        return bounds;
    }

    /**
     * 根据瓦片级别精确Bounds。
     * @param bounds 需要精确的Bounds。
     * @param z 瓦片的级别。
     * @return  返回精确后的Bounds。
     */
    public static Rectangle2D ceilBounds( Rectangle2D bounds, int z ) {
        Rectangle2D ceilBounds = new Rectangle2D();
        double[] values = new double[4];
        // Sends the bounds as left, bottom, right, top with the level; native returns the adjusted
        // four values.
        SceneNative.jni_ceilBounds( bounds.getLeft(), bounds.getBottom(), bounds.getRight(),
                                    bounds.getTop(), z, values );
        ceilBounds = new Rectangle2D( values[0], values[1], values[2], values[3] );
        return ceilBounds;
    }

    protected static void InternalClearHandle( Scene scene ) {
        // Another static route to clearHandle for package code.
        clearHandle( scene );
    }

    //立体显示属性和函数//
    //是否开启了立体显示

    /**
     * 获取地图窗口中的立体效果状态，true表示开启立体效果，false表示没有开启立体效果
     * @return 是否开启立体效果。
     */
    public boolean isStereoEnabled() {
        if (getHandle() == 0) {
            String message = InternalResource.loadString( "isStereoEnable()",
                                                          "Handle_ObjectHasBeenDisposed",
                                                          "realspace_resources" );
            throw new IllegalStateException( message );
        }
        // Reads the stereo flag from native.
        return SceneNative.jni_IsStereoEnable( getHandle() );
    }

    /**
     * 设置地图窗口的立体效果打开或关闭。如果将值设置为true，则开启立体显示；如果设置为false，则关闭立体显示
     * @param value 立体效果的状态
     */
    public void setStereoEnabled( boolean value ) {
        if (getHandle() == 0) {
            String message = InternalResource.loadString( "setStereoEnable(boolean value)",
                                                          "Handle_ObjectHasBeenDisposed",
                                                          "realspace_resources" );
            throw new IllegalStateException( message );
        }

        // Forwards the stereo flag to native.
        SceneNative.jni_SetStereoEnable( getHandle(), value );
    }

    /**
     * 获取地图窗口立体显示模式，如左右分屏显示、上下分屏显示、偏色立体显示等。
     * @return 立体显示的模式
     */
    public StereoMode getStereoMode() {
        if (getHandle() == 0) {
            String message = InternalResource.loadString( "getStereoMode()",
                                                          "Handle_ObjectHasBeenDisposed",
                                                          "realspace_resources" );
            throw new IllegalStateException( message );
        }

        int nValue = SceneNative.jni_GetStereoMode( getHandle() );
        // Native returns an integer code parsed into StereoMode.
        return (StereoMode) com.torrerio.data.Enum.parse( StereoMode.class, nValue );
    }

    /**
     * 设置地图窗口的立体显示模式，如左右分屏显示、上下分屏显示、偏色立体显示等。
     * @param value 立体显示的模式
     */
    public void setStereoMode( StereoMode value ) {
        if (getHandle() == 0) {
            String message = InternalResource.loadString( "setStereoMode()",
                                                          "Handle_ObjectHasBeenDisposed",
                                                          "realspace_resources" );
            throw new IllegalStateException( message );
        }

        // The enum's integer value is sent to native.
        SceneNative.jni_SetStereoMode( getHandle(), value.value() );
    }

    /**
     * 获取双眼的分隔参数，单位是米。通过分隔双眼来形成三维效果的立体显示参数。
     * @return 参数值。
     */
    public double getStereoEyeSeparation() {
        if (getHandle() == 0) {
            String message = InternalResource.loadString( "getCameraSeparation()",
                                                          "Handle_ObjectHasBeenDisposed",
                                                          "realspace_resources" );
            throw new IllegalStateException( message );
        }

        // Separation in meters as held natively.
        return SceneNative.jni_GetCameraSeparation( getHandle() );
    }

    /**
     * 设置双眼的分隔参数。
     * @param value 参数值。
     */
    public void setStereoEyeSeparation( double value ) {
        if (getHandle() == 0) {
            String message = InternalResource.loadString( "setCameraSeparation(double value)",
                                                          "Handle_ObjectHasBeenDisposed",
                                                          "realspace_resources" );
            throw new IllegalStateException( message );
        }

        // Forwarded to native unconverted.
        SceneNative.jni_SetCameraSeparation( getHandle(), value );
    }

    /**
     * 获取双眼的角度参数。
     * @return 角度（单位：度）
     */
    public double getStereoEyeAngle() {
        if (getHandle() == 0) {
            String message = InternalResource.loadString( "getCameraAngle()",
                                                          "Handle_ObjectHasBeenDisposed",
                                                          "realspace_resources" );
            throw new IllegalStateException( message );
        }

        // Returned as native holds it, without RTOD scaling.
        return SceneNative.jni_GetCameraAngle( getHandle() );
    }

    /**
     * 设置双眼的角度参数。
     * @param  value  角度（单位：度）
     */
    public void setStereoEyeAngle( double value ) {
        if (getHandle() == 0) {
            String message = InternalResource.loadString( "setCameraSeparation(double value)",
                                                          "Handle_ObjectHasBeenDisposed",
                                                          "realspace_resources" );
            throw new IllegalStateException( message );
        }

        // The angle is sent unconverted, unlike the camera angles.
        SceneNative.jni_SetCameraAngle( getHandle(), value );
    }

    /**
     * 设置地图窗口的视差模式。视差模式指的是地图的显示效果处于左右眼遮罩的哪一方，是完全零视差还是负视差效果。
     * @param value 地图窗口的视差模式的效果
     */
    public void setParallaxMode( ParallaxMode value ) {
        if (getHandle() == 0) {
            String message = InternalResource.loadString( "setParallaxMode()",
                                                          "Handle_ObjectHasBeenDisposed",
                                                          "realspace_resources" );
            throw new IllegalStateException( message );
        }

        // Sent as the enum's integer value.
        SceneNative.jni_SetParallaxMode( getHandle(), value.value() );
    }

    /**
     * 获取地图窗口的视差模式。视差模式指的是地图的显示效果处于左右眼遮罩的哪一方，是完全零视差还是负视差效果
     * @return 地图窗口的视差模式的效果
     */
    public ParallaxMode getParallaxMode() {
        if (getHandle() == 0) {
            String message = InternalResource.loadString( "getParallaxMode()",
                                                          "Handle_ObjectHasBeenDisposed",
                                                          "realspace_resources" );
            throw new IllegalStateException( message );
        }

        int nValue = SceneNative.jni_GetParallaxMode( getHandle() );
        // Parsed back from native's integer code.
        return (ParallaxMode) com.torrerio.data.Enum.parse( ParallaxMode.class, nValue );
    }

    /**
     * 获取地图窗口全屏模式，true为全屏模式，false为普通模式。如果总是需要进行全屏显示，可将之设置为true
     * @return 全屏模式的状态。
     */
    @Deprecated
    public boolean isFullScreen() {
        if (getHandle() == 0) {
            String message = InternalResource.loadString( "isFullScreen()",
                                                          "Handle_ObjectHasBeenDisposed",
                                                          "realspace_resources" );
            throw new IllegalStateException( message );
        }

        // Reads the full-screen flag from native.
        return SceneNative.jni_IsFullScreen( getHandle() );
    }

    /**
     * 设置地图窗口全屏模式。如果总是需要进行全屏显示，可将之设置为true
     * @param value  全屏模式的状态
     */
    @Deprecated
    public void setFullScreen( boolean value ) {
        if (getHandle() == 0) {
            String message = InternalResource.loadString( "setFullScreen(boolean value)",
                                                          "Handle_ObjectHasBeenDisposed",
                                                          "realspace_resources" );
            throw new IllegalStateException( message );
        }
        // Forwards the full-screen flag to native.
        SceneNative.jni_SetFullScreen( getHandle(), value );
    }

    /**
     * 检测系统是否支持某种显示模式。
     * @param  type  立体显示模式
     * @return       是否支持,true表示支持，false表示不支持
     */
    public boolean isStereoModeSupported( StereoMode type ) {
        if (getHandle() == 0) {
            String message = InternalResource.loadString( "isActiveStereoSupported()",
                                                          "Handle_ObjectHasBeenDisposed",
                                                          "realspace_resources" );
            throw new IllegalStateException( message );
        }
        // Only QUAD_BUFFER is checked against the native side; every other mode, including null,
        // returns true.
        boolean result = true;
        if ((type == StereoMode.ANAGLYPHIC) || (type == StereoMode.HORIZONTAL_SPLIT) ||
            (type == StereoMode.VERTICAL_SPLIT)) {
            result = true;
        }

        if (type == StereoMode.QUAD_BUFFER) {
            result = SceneNative.jni_IsActiveStereoSupported( getHandle() );
        }
        return result;
    }

    /**
     * 设置从iserver中加载的三维模型的数据缓存目录
     * @param value 数据缓存目录
     */
    public void setIServerCacheDirectory( String value ) {
        if (getHandle() == 0) {
            String message = InternalResource.loadString( "setIServerCacheDirectory()",
                                                          "Handle_ObjectHasBeenDisposed",
                                                          "realspace_resources" );
            throw new IllegalStateException( message );
        }

        // Sets the native cache folder for models loaded from a server; the value is passed as
        // given.
        SceneNative.jni_SetIServerCacheDirectory( getHandle(), value );
    }

    /**
     * 获取从iserver中加载的三维模型的数据缓存目录
     * @return 数据缓存目录
     */
    public String getIServerCacheDirectory() {
        if (getHandle() == 0) {
            String message = InternalResource.loadString( "getIServerCacheDirectory()",
                                                          "Handle_ObjectHasBeenDisposed",
                                                          "realspace_resources" );
            throw new IllegalStateException( message );
        }

        // Returns the native cache folder.
        return SceneNative.jni_GetIServerCacheDirectory( getHandle() );
    }

    /**
     * 设置相机自动跟随的跟随目标，传入null时取消跟随。
     * @param value 跟随的对象
     */
    public void setAutoLockTarget( GeoModel value ) {
        if (getHandle() == 0) {
            String message = InternalResource.loadString( "setAutoLockTarget(GeoModel value)",
                                                          "Handle_ObjectHasBeenDisposed",
                                                          "realspace_resources" );
            throw new IllegalStateException( message );
        }

        // A null target sends handle 0, which cancels following.
        if (value != null) {
            SceneNative.jni_SetAutoLockTarget( getHandle(), InternalHandle.getHandle( value ) );
        } else {
            SceneNative.jni_SetAutoLockTarget( getHandle(), 0 );
        }
    }

    /**
     * 设置相机自动跟随的时候跟随目标实体的偏移，即相机方向相对于几何目标的偏移。
     * @param value 相机相对于自动跟踪几何对象横、纵、高的偏移。
     */
    public void setAutoLockOffset( Point3D value ) {
        if (getHandle() == 0) {
            String message = InternalResource.loadString( "setAutoLockOffset(Point3D value)",
                                                          "Handle_ObjectHasBeenDisposed",
                                                          "realspace_resources" );
            throw new IllegalStateException( message );
        }
        // The offset's three components are passed as given.
        SceneNative.jni_SetAutoLockOffset( getHandle(), value.getX(), value.getY(), value.getZ() );
    }

    /**
     * 获得相机自动跟随的时候跟随目标实体的偏移，即相机方向相对于几何目标的偏移。
     * @return 相机相对于自动跟踪几何对象横、纵、高的偏移。
     */
    public Point3D getAutoLockOffset() {
        if (getHandle() == 0) {
            String message = InternalResource.loadString( "getAutoLockOffset()",
                                                          "Handle_ObjectHasBeenDisposed",
                                                          "realspace_resources" );
            throw new IllegalStateException( message );
        }

        // Native fills three slots, x, y and z, which become a new Point3D.
        double[] offset = new double[3];
        SceneNative.jni_GetAutoLockOffset( getHandle(), offset );
        return new Point3D( offset[0], offset[1], offset[2] );
    }

    /**
     * 获取三维的第一人称视角时的相机。
     * @return 当前三维的第一人称视角时的相机。
     */
    public Camera getFirstPersonCamera() {
        if (getHandle() == 0) {
            String message = InternalResource.loadString( "getFirstPersonCamera()",
                                                          "Handle_ObjectHasBeenDisposed",
                                                          "realspace_resources" );
            throw new IllegalStateException( message );
        }

        // Same six-slot layout as getCamera, but slot 2 is used directly as the altitude, without
        // Camera.computeAltitude.
        double[] tempVA = new double[6];
        long temLong;
        temLong = SceneNative.jni_GetFirstPersonCamera( getHandle(), tempVA );
        Camera tempCamera = null;
        // A zero native return yields null; otherwise the angles are converted to degrees.
        if (temLong != 0) {
            tempCamera = new Camera( tempVA[0] * RTOD, tempVA[1] * RTOD, tempVA[2],
                                     (AltitudeMode) InternalEnum.parse(
                                             AltitudeMode.class, (int) tempVA[3] ),
                                     tempVA[4] * RTOD, tempVA[5] * RTOD );
        }
        return tempCamera;
    }

    /**
     * 设置三维的第一人称视角的相机。
     * @param camera 三维的第一人称视角相机对象。
     */
    public void setFirstPersonCamera( Camera camera ) {
        if (getHandle() == 0) {
            String message = InternalResource.loadString( "setFirstPersonCamera(Camera camera)",
                                                          "Handle_ObjectHasBeenDisposed",
                                                          "realspace_resources" );
            throw new IllegalStateException( message );
        }

        // A null camera throws NullPointerException, as in setCamera.
        if (camera == null) {
            String message = InternalResource.loadString( "camera", "Global_ArgumentNull",
                                                          "realspace_resources" );
            throw new NullPointerException( message );
        }

        // Altitude is sent as is, while the angles go to radians.
        SceneNative.jni_SetFirstPersonCameraValue( getHandle(), camera.getLongitude() * DTOR,
                                                   camera.getLatitude() * DTOR, camera.getAltitude(),
                                                   InternalEnum.getUGCValue(
                                                           camera.getAltitudeMode() ),
                                                   camera.getHeading() * DTOR,
                                                   camera.getTilt() * DTOR );
    }

    /**
     * 查询当前是否为第一人称视角模式，true为第一人称视角，false为上帝视角。
     * @return 当前是否为第一人称视角模式。
     */
    public boolean isFirstPersonView() {
        if (getHandle() == 0) {
            String message = InternalResource.loadString( "isFirstPersonView()",
                                                          "Handle_ObjectHasBeenDisposed",
                                                          "realspace_resources" );
            throw new IllegalStateException( message );
        }

        // Reads the first-person flag from native.
        return SceneNative.jni_GetIsFirstPersonView( getHandle() );
    }

    /**
     * 设置是否为第一人称视角模式，true为第一人称视角，false为上帝视角。
     * @param value 设置第一人称视角模式的状态。
     */
    public void setFirstPersonView( boolean value ) {
        if (getHandle() == 0) {
            String message = InternalResource.loadString( "setFirstPersonView(boolean value)",
                                                          "Handle_ObjectHasBeenDisposed",
                                                          "realspace_resources" );
            throw new IllegalStateException( message );
        }

        // Switches between the first-person view and the overview camera in native.
        SceneNative.jni_SetIsFirstPersonView( getHandle(), value );
    }

    /**
     * 获取飞行动画管理器
     * @return 飞行动画管理器
     */
    public FlyManager getFlyManager() {
        if (getHandle() == 0) {
            String message = InternalResource.loadString( "setFirstPersonCamera(Camera camera)",
                                                          "Handle_ObjectHasBeenDisposed",
                                                          "realspace_resources" );
            throw new IllegalStateException( message );
        }

        // Created on first request and bound to this scene with setScene, then reused.
        if (m_flyManager == null) {
            m_flyManager = new FlyManager();
            m_flyManager.setScene( this );
        }
        return m_flyManager;
    }

    /**
     * 获取三维场景中阴影的可见距离。阴影可见距离是从相机中心点到可见阴影的最远距离，单位为米；阴影是指在三维场景中三维模型和地形在太阳光投射下的阴影效果。
     * @return 阴影可见距离
     */
    public double getShadowVisibleDistance() {
        if (getHandle() == 0) {
            String message = InternalResource.loadString( "getShadowVisibleDistance",
                                                          "Handle_ObjectHasBeenDisposed",
                                                          "realspace_resources" );
            throw new IllegalStateException( message );
        }

        // Shadow distance as held natively.
        return SceneNative.jni_GetShadowVisibleDistance( getHandle() );
    }

    /**
     * 设置三维场景中阴影的可见距离。阴影可见距离是从相机中心点到可见阴影的最远距离，单位为米；阴影是指在三维场景中三维模型和地形在太阳光投射下的阴影效果。
     * @param value 阴影可见距离
     */
    public void setShadowVisibleDistance( double value ) {
        if (getHandle() == 0) {
            String message = InternalResource.loadString( "setShadowVisibleDistance",
                                                          "Handle_ObjectHasBeenDisposed",
                                                          "realspace_resources" );
            throw new IllegalStateException( message );
        }

        // Forwarded unchanged.
        SceneNative.jni_SetShadowVisibleDistance( getHandle(), value );
    }

    /**
     * 获取当前场景的类型。
     * @return 场景类型
     */
    public SceneType getSceneType() {
        if (getHandle() == 0) {
            String message = InternalResource.loadString( "getSceneType",
                                                          "Handle_ObjectHasBeenDisposed",
                                                          "realspace_resources" );
            throw new IllegalStateException( message );
        }

        // Native integer parsed into SceneType.
        int value = SceneNative.jni_GetSceneType( getHandle() );
        return (SceneType) InternalEnum.parse( SceneType.class, value );
    }

    /**
     * 设置当前场景的类型。
     * @param value 场景类型
     */
    public void setSceneType( SceneType value ) {
        if (getHandle() == 0) {
            String message = InternalResource.loadString( "Scene",
                                                          "Handle_ObjectHasBeenDisposed",
                                                          "realspace_resources" );
            throw new IllegalStateException( message );
        }
        // Sent as the enum's integer value.
        SceneNative.jni_SetSceneType( getHandle(), value.value() );
    }

    /**
     * 球面转换为笛卡尔坐标系的点
     * @param point 球面坐标系下的点。
     * @return 笛卡尔坐标。
     */
    public static Point3D sphericalToCartesian( Point3D point ) {
        double[] dst;
        // Static conversion done natively; the three returned values become a new point.
        dst = SceneNative.jni_SphericalToCartesian( point.getX(), point.getY(), point.getZ() );
        return new Point3D( dst[0], dst[1], dst[2] );
    }

    /**
     * 球面转换为投影坐标系的点
     * @param point 球面坐标系下的点坐标。
     * @return 投影坐标系下的点坐标。
     */
    public static Point3D sphericalToPseudoCartesian( Point3D point ) {
        double[] dst;
        // Native converts the three coordinates and returns them in an array of three.
        dst = SceneNative.jni_SphericalToPseudoCartesian( point.getX(), point.getY(), point.getZ() );
        return new Point3D( dst[0], dst[1], dst[2] );
    }

    /**
     * 投影坐标转换为球面坐标系的点
     * @param point 投影坐标系的点。
     * @return 球面坐标系的点
     */
    public static Point3D pseudoCartesianToSpherical( Point3D point ) {
        double[] dst;
        // Inverse of sphericalToPseudoCartesian, also done natively.
        dst = SceneNative.jni_PseudoCartesianToSpherical( point.getX(), point.getY(),
                                                          point.getZ() );
        return new Point3D( dst[0], dst[1], dst[2] );
    }

    /**
     * 设置多视口显示
     * @param value 显示模式
     */
    public void setMultiViewportMode( MultiViewportMode value ) {
        if (getHandle() == 0) {
            String message = InternalResource.loadString( "setMultiViewportMode",
                                                          "Handle_ObjectHasBeenDisposed",
                                                          "realspace_resources" );
            throw new IllegalStateException( message );
        }

        // The setter uses getUGCValue and the getter parseUGCValue, so the same native codes are
        // used both ways.
        int temp = InternalEnum.getUGCValue( value );
        SceneNative.jni_SetMultiViewportMode( getHandle(), temp );

    }

    /**
     * 获取多视口显示
     * @return 显示模式
     */
    public MultiViewportMode getMultiViewportMode() {
        if (getHandle() == 0) {
            String message = InternalResource.loadString( "getMultiViewportMode",
                                                          "Handle_ObjectHasBeenDisposed",
                                                          "realspace_resources" );
            throw new IllegalStateException( message );
        }
        int temp = SceneNative.jni_GetMultiViewportMode( getHandle() );
        // Native integer code mapped back to MultiViewportMode.
        return (MultiViewportMode) InternalEnum.parseUGCValue( MultiViewportMode.class, temp );
    }

    /**
     * 飞行到LookAt位置
     * @param lookAt  地图进行飞行的观察信息
     */
    public void fly( LookAt lookAt ) {
    	verifyLicense();
        if (getHandle() == 0) {
            String message = InternalResource.loadString( "flyTo(LookAt lookAt)",
                                                          "Handle_ObjectHasBeenDisposed",
                                                          "realspace_resources" );
            throw new IllegalStateException( message );
        }

        if (lookAt == null) {
            String message = InternalResource.loadString( "lookAt", "Global_ArgumentNull",
                                                          "realspace_resources" );
            throw new IllegalArgumentException( message );
        }
        // Angles go in radians for most scene types, but a NONEARTHFLAT scene receives them
        // unscaled: a 90° heading is sent as 1.5708 in an earth scene and as 90 in a flat
        // non-earth scene. Altitude and range are never scaled.
        double scale = DTOR;
        if (getSceneType() == SceneType.NONEARTHFLAT) {
            scale = 1;
        }

        SceneNative.jni_FlyToLookAt( getHandle(), lookAt.getLongitude() * scale,
                                     lookAt.getLatitude() * scale, lookAt.getAltitude(),
                                     InternalEnum.getUGCValue( lookAt.getAltitudeMode() ),
                                     lookAt.getHeading() * scale, lookAt.getTilt() * scale,
                                     lookAt.getRange() );
    }

    /**
     * 以指定毫秒飞行到LookAt位置
     * @param lookAt  地图进行飞行的观察信息
     * @param milliseconds 飞行动画的时间
     */
    public void fly( LookAt lookAt, int milliseconds ) {
    	verifyLicense();
        if (getHandle() == 0) {
            String message = InternalResource.loadString( "flyTo(LookAt lookAt)",
                                                          "Handle_ObjectHasBeenDisposed",
                                                          "realspace_resources" );
            throw new IllegalStateException( message );
        }

        if (lookAt == null) {
            String message = InternalResource.loadString( "lookAt", "Global_ArgumentNull",
                                                          "realspace_resources" );
            throw new IllegalArgumentException( message );
        }

        // Same scaling rule as fly(LookAt), with the duration passed as given.
        double scale = DTOR;
        if (getSceneType() == SceneType.NONEARTHFLAT) {
            scale = 1;
        }

        SceneNative.jni_FlyToLookAtByMilliseconds( getHandle(), lookAt.getLongitude() * scale,
                                                   lookAt.getLatitude() * scale,
                                                   lookAt.getAltitude(),
                                                   InternalEnum.getUGCValue(
                                                           lookAt.getAltitudeMode() ),
                                                   lookAt.getHeading() * scale,
                                                   lookAt.getTilt() * scale, lookAt.getRange(),
                                                   milliseconds );
    }


    /**
     * 获取LookAt从地图场景中
     * @return LookAt对象
     */
    public LookAt getLookAt() {
        if (getHandle() == 0) {
            String message = InternalResource.loadString( "getLookAt()",
                                                          "Handle_ObjectHasBeenDisposed",
                                                          "realspace_resources" );
            throw new IllegalStateException( message );
        }

        // Native fills seven slots: longitude, latitude, altitude, altitude mode code, heading,
        // tilt and range.
        double[] tempVA = new double[7];
        long temLong;
        temLong = SceneNative.jni_GetLookAt( getHandle(), tempVA );
        LookAt tempLookAt = null;
        // The reverse of the fly scaling: RTOD for most scenes, 1 for NONEARTHFLAT, so values read
        // back match the units used when setting them.
        double scale = RTOD;
        if (getSceneType() == SceneType.NONEARTHFLAT) {
            scale = 1;
        }
        // A zero native return means no view was available, and the method returns null.
        if (temLong != 0) {
            tempLookAt = new LookAt( tempVA[0] * scale, tempVA[1] * scale, tempVA[2],
                                     (AltitudeMode) InternalEnum.parse(
                                             AltitudeMode.class, (int) tempVA[3] ),
                                     tempVA[4] * scale, tempVA[5] * scale, tempVA[6] );
        }
        return tempLookAt;
    }


    /**
     * 设置LookAt到地图场景中
     * @param lookAt LookAt对象
     */
    public void setLookAt( LookAt lookAt ) {
        if (getHandle() == 0) {
            String message = InternalResource.loadString( "setCamera(camera)",
                                                          "Handle_ObjectHasBeenDisposed",
                                                          "realspace_resources" );
            throw new IllegalStateException( message );
        }

        if (lookAt == null) {
            String message = InternalResource.loadString( "lookAt", "Global_ArgumentNull",
                                                          "realspace_resources" );
            throw new NullPointerException( message );
        }

        // Uses the same scaling rule as getLookAt so that setting and reading are symmetric.
        double scale = DTOR;
        if (getSceneType() == SceneType.NONEARTHFLAT) {
            scale = 1;
        }
        SceneNative.jni_SetLookAtValue( getHandle(), lookAt.getLongitude() * scale,
                                        lookAt.getLatitude() * scale, lookAt.getAltitude(),
                                        InternalEnum.getUGCValue( lookAt.getAltitudeMode() ),
                                        lookAt.getHeading() * scale, lookAt.getTilt() * scale,
                                        lookAt.getRange() );

    }

    /**
     * 添加分屏
     * @param name 分屏名称。
     * @return Splitter对象
     */
    public Splitter addSplitter( String name ) {
        if (getHandle() == 0) {
            String message = InternalResource.loadString( "addSplitter()",
                                                          "Handle_ObjectHasBeenDisposed",
                                                          "realspace_resources" );
            throw new IllegalStateException( message );
        }

        // The Splitter is built with this scene and the name; registering a name twice replaces
        // the earlier map entry.
        Splitter splitter = new Splitter( this, name );
        m_dicSplitters.put( name, splitter );

        return splitter;
    }


    /**
     * 获取分屏
     * @param name 分屏名称。
     * @return Splitter对象
     */
    public Splitter getSplitter( String name ) {
        // Looks only at the Java map, without a handle check; an unknown name returns null.
        Splitter splitter = null;
        if (m_dicSplitters.containsKey( name )) {
            splitter = m_dicSplitters.get( name );
        }
        return splitter;
    }

    /**
     * 移除分屏
     * @param name 分屏名称。
     * @return 成功返回true,否则false
     */
    public boolean removeSplitter( String name ) {
        boolean result = false;
        if (getHandle() == 0) {
            String message = InternalResource.loadString( "removeSplitter()",
                                                          "Handle_ObjectHasBeenDisposed",
                                                          "realspace_resources" );
            throw new IllegalStateException( message );
        }

        // Native removal is attempted only for names in the map; an unknown name returns false
        // without a native call.
        if (m_dicSplitters.containsKey( name )) {
            result = SceneNative.jni_RemoveSplitter( getHandle(), name );
            m_dicSplitters.remove( name );
        }
        return result;

    }

    /**
     * 获取分屏个数
     * @return 已有的分屏数量。
     */
    public int getSplitterCount() {
        if (getHandle() == 0) {
            String message = InternalResource.loadString( "getSplitterCount()",
                                                          "Handle_ObjectHasBeenDisposed",
                                                          "realspace_resources" );
            throw new IllegalStateException( message );
        }


        // The count comes from native, not from the map.
        return SceneNative.jni_GetSplitterCount( getHandle() );
    }

    /**
     * 添加区域放大镜
     * @param name 放大镜名称。
     * @return Slider对象
     */
    public Slider addSlider( String name ) {
        if (getHandle() == 0) {
            String message = InternalResource.loadString( "addSlider()",
                                                          "Handle_ObjectHasBeenDisposed",
                                                          "realspace_resources" );
            throw new IllegalStateException( message );
        }

        // The Slider is built with this scene and the name; a repeated name replaces the map
        // entry.
        Slider slider = new Slider( this, name );
        m_dicSliders.put( name, slider );
        return slider;
    }

    /**
     * 获取区域放大镜
     * @param name 放大镜名称。
     * @return Slider对象
     */
    public Slider getSlider( String name ) {
        // Lookup uses only the Java map; an unknown name gives null.
        Slider slider = null;
        if (m_dicSliders.containsKey( name )) {
            slider = m_dicSliders.get( name );
        }
        return slider;
    }

    /**
     * 删除区域放大镜
     * @param name 放大镜名称。
     * @return 成功返回true,否则false
     */
    public boolean removeSlider( String name ) {
        boolean result = false;
        if (getHandle() == 0) {
            String message = InternalResource.loadString( "removeSlider()",
                                                          "Handle_ObjectHasBeenDisposed",
                                                          "realspace_resources" );
            throw new IllegalStateException( message );
        }

        // Only registered names are removed from native and from the map; other names give false.
        if (m_dicSliders.containsKey( name )) {
            result = SceneNative.jni_RemoveSlider( getHandle(), name );
            m_dicSliders.remove( name );
        }
        return result;
    }

    /**
     * 获取区域放大镜的个数
     * @return 区域放大镜的个数
     */
    public int getSliderCount() {
        if (getHandle() == 0) {
            String message = InternalResource.loadString( "getSliderCount()",
                                                          "Handle_ObjectHasBeenDisposed",
                                                          "realspace_resources" );
            throw new IllegalStateException( message );
        }

        // Count reported by native.
        return SceneNative.jni_GetSliderCount( getHandle() );
    }

    /**
     * 获取指定经纬度处的高度值。
     * @param longitude 经度。
     * @param latitude 纬度。
     * @return 指定经纬度点的高度值。
     * @see #getHeight(double, double, boolean)
     */
    public double getHeight( double longitude, double latitude ) {
        if (getHandle() == 0) {
            String message = InternalResource.loadString( "Scene",
                                                          "Handle_ObjectHasBeenDisposed",
                                                          "realspace_resources" );
            throw new IllegalStateException( message );
        }

        double altitude = 0.0;
        // Native height at the given position, with coordinates passed unconverted.
        altitude = SceneNative.jni_GetHeight( getHandle(),
                                              longitude, latitude );
        return altitude;
    }

    /**
     * 获取指定经纬度处的高度值，
     * @param longitude 经度。
     * @param latitude 纬度。
     * @param getResultWithTracking 是否在贴地的时候考虑跟踪层的对象。
     * @return 指定经纬度点的高度值。
     */
    public double getHeight( double longitude, double latitude,
                             boolean getResultWithTracking )
    { 
        if (getHandle() == 0) {
            String message = InternalResource.loadString( "Scene",
                                                          "Handle_ObjectHasBeenDisposed",
                                                          "realspace_resources" );
            throw new IllegalStateException( message );
        }

        double altitude = 0.0;
        // The extra flag makes native consider tracking-layer objects when computing the height.
        altitude = SceneNative.jni_GetHeight2( getHandle(),
                                               longitude, latitude,
                                               getResultWithTracking );
        return altitude;
    }
    

    /**
     * 地图中地形的亮度。范围[0,1]
     * @return 地图亮度
     */
    public float getBrightness() {
        if (getHandle() == 0) {
            String message = InternalResource.loadString( "Scene",
                                                          "Handle_ObjectHasBeenDisposed",
                                                          "realspace_resources" );
            throw new IllegalStateException( message );
        }
        // Returned from native; the range is not enforced in Java.
        return SceneNative.jni_GetBrightness( this.getHandle() );
    }

    /**
     * 设置地图中地形的亮度。范围[0,1]
     * @param value 地形的亮度值
     */
    public void setBrightness( float value ) {
        if (getHandle() == 0) {
            String message = InternalResource.loadString( "Scene",
                                                          "Handle_ObjectHasBeenDisposed",
                                                          "realspace_resources" );
            throw new IllegalStateException( message );
        }
        // Forwarded to native without a range check.
        SceneNative.jni_SetBrightness( this.getHandle(), value );
    }

    /**
     * 地图中地形的对比度。范围[0,1]
     * @return 地形的对比度
     */
    public float getConstrast() {
        if (getHandle() == 0) {
            String message = InternalResource.loadString( "Scene",
                                                          "Handle_ObjectHasBeenDisposed",
                                                          "realspace_resources" );
            throw new IllegalStateException( message );
        }
        // Contrast as held natively.
        return SceneNative.jni_GetConstrast( this.getHandle() );
    }

    /**
     * 设置地图中地形的对比度。范围[0,1]
     * @param  value  地形的对比度
     */
    public void setConstrast( float value ) {
        if (getHandle() == 0) {
            String message = InternalResource.loadString( "Scene",
                                                          "Handle_ObjectHasBeenDisposed",
                                                          "realspace_resources" );
            throw new IllegalStateException( message );
        }
        // Forwarded to native without a range check.
        SceneNative.jni_SetConstrast( this.getHandle(), value );
    }

    /**
     * 地图中地形的伽马值。范围应该是大于0
     * @return 地形的伽马
     */
    public float getGamma() {
        if (getHandle() == 0) {
            String message = InternalResource.loadString( "Scene",
                                                          "Handle_ObjectHasBeenDisposed",
                                                          "realspace_resources" );
            throw new IllegalStateException( message );
        }
        // Gamma as held natively.
        return SceneNative.jni_GetGamma( this.getHandle() );
    }

    /**
     * 设置地图中地形的伽马值。范围应该是大于0
     * @param value 地形的伽马
     */
    public void setGamma( float value ) {
        if (getHandle() == 0) {
            String message = InternalResource.loadString( "Scene",
                                                          "Handle_ObjectHasBeenDisposed",
                                                          "realspace_resources" );
            throw new IllegalStateException( message );
        }
        // Forwarded to native without a check.
        SceneNative.jni_SetGamma( this.getHandle(), value );
    }

    /**
     * 地形的色调。范围在-1，1之间。当值为0的时候为正常，大于0的时候，渲染的颜色往红色偏移，
     * 小于0的时候，渲染的颜色往蓝色偏移，当值等于-1或者1的时候，渲染的颜色为单色。
     * @return 地形的色调
     */
    public float getHue() {
        if (getHandle() == 0) {
            String message = InternalResource.loadString( "Scene",
                                                          "Handle_ObjectHasBeenDisposed",
                                                          "realspace_resources" );
            throw new IllegalStateException( message );
        }
        // Hue as held natively.
        return SceneNative.jni_GetHue( this.getHandle() );
    }

    /**
     * 设置地形的色调。范围在-1，1之间。当值为0的时候为正常，大于0的时候，渲染的颜色往红色偏移，
     * 小于0的时候，渲染的颜色往蓝色偏移，当值等于-1或者1的时候，渲染的颜色为单色。
     * @param value 地形的色调值
     */
    public void setHue( float value ) {
        if (getHandle() == 0) {
            String message = InternalResource.loadString( "Scene",
                                                          "Handle_ObjectHasBeenDisposed",
                                                          "realspace_resources" );
            throw new IllegalStateException( message );
        }
        // Forwarded to native without a range check.
        SceneNative.jni_SetHue( this.getHandle(), value );
    }

    /**
     * 地形的饱和度。范围[-1,1]。
     * @return 地形的饱和度
     */
    public float getSaturation() {
        if (getHandle() == 0) {
            String message = InternalResource.loadString( "Scene",
                                                          "Handle_ObjectHasBeenDisposed",
                                                          "realspace_resources" );
            throw new IllegalStateException( message );
        }
        // Saturation as held natively.
        return SceneNative.jni_GetSaturation( this.getHandle() );
    }

    /**
     * 设置地形的饱和度。范围[-1,1]。
     * @param value 地形饱和度
     */
    public void setSaturation( float value ) {
        if (getHandle() == 0) {
            String message = InternalResource.loadString( "Scene",
                                                          "Handle_ObjectHasBeenDisposed",
                                                          "realspace_resources" );
            throw new IllegalStateException( message );
        }
        // Forwarded to native without a range check.
        SceneNative.jni_SetSaturation( this.getHandle(), value );
    }

    /**
     * 地形是否创建裙边。
     * @return 地形是否创建裙边。
     */
    public boolean isCreateSkirt() {
        if (getHandle() == 0) {
            String message = InternalResource.loadString( "Scene",
                                                          "Handle_ObjectHasBeenDisposed",
                                                          "realspace_resources" );
            throw new IllegalStateException( message );
        }

        // Skirt settings are only available when native reports global TIN terrain; otherwise
        // IllegalStateException is thrown.
        if (!SceneNative.jni_HaveGlobalTINTerrain( getHandle() )) {
            String message = InternalResource.loadString( "Scene",
                                                          "Handle_ObjectHasBeenDisposed",
                                                          "realspace_resources" );
            throw new IllegalStateException( message );
        }

        return SceneNative.jni_IsCreateSkirt( this.getHandle() );
    }

    /**
     * 设置地形是否需要创建裙边。
     * @param value 地形是否需要创建裙边
     */
    public void setCreateSkirt( boolean value ) {
        if (getHandle() == 0) {
            String message = InternalResource.loadString( "Scene",
                                                          "Handle_ObjectHasBeenDisposed",
                                                          "realspace_resources" );
            throw new IllegalStateException( message );
        }

        // The setter has the same global TIN terrain requirement as the getter.
        if (!SceneNative.jni_HaveGlobalTINTerrain( getHandle() )) {
            String message = InternalResource.loadString( "Scene",
                                                          "Handle_ObjectHasBeenDisposed",
                                                          "realspace_resources" );
            throw new IllegalStateException( message );
        }
        SceneNative.jni_SetCreateSkirt( this.getHandle(), value );
    }

    /**
     * 是否接收阴影
     * @return  是否接收阴影
     */
    public boolean isReceiveShadow() {
        if (getHandle() == 0) {
            String message = InternalResource.loadString( "Scene",
                                                          "Handle_ObjectHasBeenDisposed",
                                                          "realspace_resources" );
            throw new IllegalStateException( message );
        }

        // Reads the receive-shadow flag from native.
        return SceneNative.jni_IsReceiveShadow( this.getHandle() );
    }

    /**
     * 设置是否接收阴影
     * @param value 是否接收阴影
     */
    public void setReceiveShadow( boolean value ) {
        if (getHandle() == 0) {
            String message = InternalResource.loadString( "Scene",
                                                          "Handle_ObjectHasBeenDisposed",
                                                          "realspace_resources" );
            throw new IllegalStateException( message );
        }
        // Forwards the receive-shadow flag to native.
        SceneNative.jni_SetReceiveShadow( this.getHandle(), value );
    }

    /**
     * 获取缩放飞行时是否俯仰。
     * @return 缩放飞行时是否俯仰。
     */
    public boolean isZoomFlyPitching() {
        if (getHandle() == 0) {
            String message = InternalResource.loadString( "Scene",
                                                          "Handle_ObjectHasBeenDisposed",
                                                          "realspace_resources" );
            throw new IllegalStateException( message );
        }

        // Reads the zoom-fly pitching flag from native.
        return SceneNative.jni_IsZoomFlyPitching( this.getHandle() );
    }

    /**
     * 设置缩放飞行时是否俯仰。
     * @param value 缩放飞行时是否俯仰。
     */
    public void setZoomFlyPitching( boolean value ) {
        if (getHandle() == 0) {
            String message = InternalResource.loadString( "Scene",
                                                          "Handle_ObjectHasBeenDisposed",
                                                          "realspace_resources" );
            throw new IllegalStateException( message );
        }
        // Forwards the zoom-fly pitching flag to native.
        SceneNative.jni_SetZoomFlyPitching( this.getHandle(), value );
    }

    ///获取地形的信息
    public class TerrainInfo {
        /**
         * Inner holder for the two terrain altitudes; the values are set once in the constructor
         * and have no setters.
         */
        private double m_dMinTerrainAltitude = 0;
        private double m_dMaxTerrainAltitude = 0;

        public TerrainInfo( double altitudeMin, double altitudeMax ) {
            m_dMinTerrainAltitude = altitudeMin;
            m_dMaxTerrainAltitude = altitudeMax;
        }

        /**
         * 获取地图中的地形中最小的高度。
         * @return 地图中的地形中的最小高度
         */
        public double getMinAltitude() {
            return m_dMinTerrainAltitude;
        }

        /**
         * 获取地图中的地形中最大的高度。
         * @return 地图中地形的最大高度。
         */
        public double getMaxAltitude() {
            return m_dMaxTerrainAltitude;
        }


    }

    /**
     * 获取地形中的最大高度和最小高度。
     * @return 地形的最大高度和最小高度对象
     */
    public TerrainInfo getTerrainInfo() {
        if (getHandle() == 0) {
            String message = InternalResource.loadString( "Scene",
                                                          "Handle_ObjectHasBeenDisposed",
                                                          "realspace_resources" );
            throw new IllegalStateException( message );
        }

        double[] altitude = new double[2];

        SceneNative.jni_GetTerrainInfo( this.getHandle(), altitude );

        // Slot 0 is passed as the minimum and slot 1 as the maximum altitude.
        return new TerrainInfo( altitude[0], altitude[1] );
    }

    /**
     * 获取Scene的缓存地址信息。
     * @return 目录信息。
     */
    public String iServerCacheDirectory() {
        if (getHandle() == 0) {
            String message = InternalResource.loadString( "Scene",
                                                          "Handle_ObjectHasBeenDisposed",
                                                          "realspace_resources" );
            throw new IllegalStateException( message );
        }

        // Returns the native cache folder string.
        return SceneNative.jni_IServerCacheDirectory( this.getHandle() );
    }

    /**
     * 设置Scene的缓存地址。
     * @param value 指定的三维缓存路径
     */
    public void setServerCacheDirectory( String value ) {
        if (getHandle() == 0) {
            String message = InternalResource.loadString( "Scene",
                                                          "Handle_ObjectHasBeenDisposed",
                                                          "realspace_resources" );
            throw new IllegalStateException( message );
        }

        // Sets the native cache folder as given.
        SceneNative.jni_SetServerCacheDirectory( this.getHandle(), value );
    }
    
    /**
     * 将三维窗口状态输出成图片。
     * @param picturePath 图片的地址。
     * @param width 图片的分辨率的宽度值。
     * @param height 图片的分辨率的高度值。
     * @return 是否输出成功，输出成功则返回true;否则返回false。
     */
    public boolean outputScenePicture( String picturePath, int width, int height )
    {
        if (getHandle() == 0) {
            String message = InternalResource.loadString( "Scene",
                                                          "Handle_ObjectHasBeenDisposed",
                                                          "realspace_resources" );
            throw new IllegalStateException( message );
        }

        // Native renders the scene at the requested width and height and writes it to the given
        // path, returning its success flag.
        return SceneNative.jni_OutputScenePicture( this.getHandle(), picturePath, width, height );
    }
}
