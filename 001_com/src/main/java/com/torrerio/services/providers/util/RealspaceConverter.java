/*
 * Turns a 3D scene into a SceneInfo, either from a live Scene object or from the scene's XML node.
 * The object path reads the scene's getters through the convert helpers, maps each layer by its
 * runtime class and type, and goes on into settings, themes, theme items and 3D styles. The XML
 * path looks up sml:-prefixed child elements, parses numbers and booleans one field at a time, and
 * builds plain Layer3D entries whose type comes from the data name's file suffix. Both paths put
 * ordinary layers first, add terrain layers after them, and store the scene's XML on the result.
 * Neither path keeps any state between calls.
 */
package com.torrerio.services.providers.util;

import ch.qos.cal10n.IMessageConveyor;
import ch.qos.cal10n.MessageConveyor;

import com.torrerio.data.Colors;
import com.torrerio.data.Dataset;
import com.torrerio.data.DatasetGrid;
import com.torrerio.data.DatasetImage;
import com.torrerio.data.DatasetVector;
import com.torrerio.data.PixelFormat;
import com.torrerio.realspace.Layer3DDataset;
import com.torrerio.realspace.Layer3DImageFile;
import com.torrerio.realspace.Layer3DMap;
import com.torrerio.realspace.Layer3DSettingGrid;
import com.torrerio.realspace.Layer3DSettingType;
import com.torrerio.realspace.Layer3DSettingVector;
import com.torrerio.realspace.Layer3DVectorFile;
import com.torrerio.realspace.Layer3Ds;
import com.torrerio.realspace.Scene;
import com.torrerio.realspace.TerrainLayer;
import com.torrerio.realspace.Theme3DLabel;
import com.torrerio.realspace.Theme3DRange;
import com.torrerio.realspace.Theme3DType;
import com.torrerio.realspace.Theme3DUnique;
import com.torrerio.services.components.commontypes.AltitudeMode;
import com.torrerio.services.components.commontypes.Atmosphere;
import com.torrerio.services.components.commontypes.Camera;
import com.torrerio.services.components.commontypes.CommonUtil;
import com.torrerio.services.components.commontypes.FillMode3D;
import com.torrerio.services.components.commontypes.Fog;
import com.torrerio.services.components.commontypes.FogMode;
import com.torrerio.services.components.commontypes.GeoStyle3D;
import com.torrerio.services.components.commontypes.LatLonGrid;
import com.torrerio.services.components.commontypes.Layer3D;
import com.torrerio.services.components.commontypes.Layer3DSetting;
import com.torrerio.services.components.commontypes.Layer3DSettingImage;
import com.torrerio.services.components.commontypes.Layer3DType;
import com.torrerio.services.components.commontypes.SceneInfo;
import com.torrerio.services.components.commontypes.Theme3D;
import com.torrerio.services.components.commontypes.Theme3DRangeItem;
import com.torrerio.services.components.commontypes.Theme3DUniqueItem;
import com.torrerio.services.providers.QueryHelper;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.Tool;
import com.torrerio.services.util.XMLTool;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.slf4j.cal10n.LocLogger;
import org.slf4j.cal10n.LocLoggerFactory;
import org.w3c.dom.Node;

@SuppressWarnings("deprecation")
public class RealspaceConverter {
	/**
	 * Looks up localized message text by key for the exceptions and log lines below; it is set
	 * once per converter instance and never reassigned.
	 */
	private ResourceManager resourceManager = new ResourceManager("com.torrerio.services.providers.util.RealspaceConverter");
	/**
	 * Logging is built on cal10n with the JVM default locale, and the resulting logger is static,
	 * so every converter instance writes to the same logger.
	 */
	private static IMessageConveyor messageConveyor = new MessageConveyor(Locale.getDefault());
	private static LocLoggerFactory loggerFactory = new LocLoggerFactory(messageConveyor);
	static LocLogger logger = loggerFactory.getLocLogger(RealspaceConverter.class);
	/**
	 * 成员变量的节点名称
	 */
	private static final String visibleNodeName = "sml:Visible";
	/**
	 * Boolean elements count as true only when their trimmed text equals this word, ignoring case;
	 * any other text, including "1" or "yes", reads as false.
	 */
	private static final String trueValue = "true";
	/**
	 * Prefix passed to Tool.getExceptionMsg whenever a numeric element fails Double.parseDouble;
	 * the parse methods log a warning and keep their default value instead of throwing.
	 */
	private static final String numberFormatErrorMessage = "number format error :";
	/**
	 * Message key for warnings about a missing child element; the element name is passed as the
	 * message argument.
	 */
	private static final String nodeNullMessageKey = "node.null";

	/**
	 * 根据场景对象创建 IServer 3d Scene
	 * 
	 * @param scene
	 * @return
	 */
	public SceneInfo getIServerScene(Scene scene) {
		// A null scene gives null rather than an empty SceneInfo, so callers must check the
		// result.
		if (scene == null) {
			return null;
		}
		SceneInfo iScene = new SceneInfo();
		// 场景名称
		CommonUtil.checkArgument(scene, "scene");
		iScene.name = scene.getName();
		// 大气效果 Atmosphere
		iScene.atmosphere = convertAtmosphere(scene.getAtmosphere());
		// 摄像机 Camera
		iScene.camera = convertCamera(scene.getCamera());
		// 场景相机的焦距 cameraFOV
		iScene.cameraFOV = scene.getCameraFOV();
		// 雾 fog
		iScene.fog = convertFog(scene.getFog());
		// 雾的可见高度
		iScene.fogVisibleAltitude = scene.getFogVisibleAltitude();
		// 经纬网格 LatLonGrid
		iScene.latLonGrid = convertLatLonGrid(scene.getLatLonGrid());
		// 相机到视域中心的最大的距离
		iScene.maxCameraDistance = scene.getMaxCameraDistance();
		// 相机到视域中心的最小的距离
		iScene.minCameraDistance = scene.getMinCameraDistance();
		// 设置比例尺LegendVisible，是否可见
		iScene.scaleLegendVisible = scene.isScaleLegendVisible();
		// 3d场景地形夸张系数
		iScene.terrainExaggeration = scene.getTerrainExaggeration();
		// convertLayers leaves out layers it cannot map, so the list may be shorter than the
		// scene's layer count. It is null only when getLayers() itself returned null, which is why
		// the terrain loop below may have to create the list.
		iScene.layers = convertLayers(scene.getLayers());
		// Terrain layers are not part of getLayers(); they are turned into TerrainFileLayer
		// entries and added after the ordinary layers, so the output order is the ordinary layers
		// followed by the terrains.
		if (scene.getTerrainLayers() != null && scene.getTerrainLayers().getCount() > 0) {
			for (int i = 0; i < scene.getTerrainLayers().getCount(); i++) {
				TerrainLayer realspaceTerrainLayer = scene.getTerrainLayers().get(i);
				com.torrerio.services.components.commontypes.TerrainLayer iTerrainLayer = new com.torrerio.services.components.commontypes.TerrainLayer();
				iTerrainLayer.layer3DType = Layer3DType.TerrainFileLayer;
				iTerrainLayer.name = realspaceTerrainLayer.getCaption();
				iTerrainLayer.dataName = realspaceTerrainLayer.getDataName();
				// dataConfigPath is given the same value as dataName here; the other layer paths
				// in this class do the same.
				iTerrainLayer.dataConfigPath = realspaceTerrainLayer.getDataName();
				iTerrainLayer.description = realspaceTerrainLayer.getDescription();
				iTerrainLayer.caption = realspaceTerrainLayer.getCaption();
				iTerrainLayer.visible = realspaceTerrainLayer.isVisible();
				iTerrainLayer.cachePassword = realspaceTerrainLayer.getPassword();
				// The float flag is set only for grid datasets, true when the pixel format is
				// SINGLE; for any other dataset, or none, the field keeps its default.
				if (realspaceTerrainLayer.getDataset() != null && realspaceTerrainLayer.getDataset() instanceof DatasetGrid) {
					iTerrainLayer.isDatasetGridFloat = realspaceTerrainLayer.getDataset().getPixelFormat() == PixelFormat.SINGLE ? true
							: false;
				}
				if (iScene.layers == null) {
					iScene.layers = new ArrayList<Layer3D>();
				}
				iScene.layers.add(iTerrainLayer);
				// Bounds are set after the layer has been added, which still works because the
				// list holds the same object reference.
				iTerrainLayer.bounds = CommontypesConversion.getRectangle2D(realspaceTerrainLayer.getBounds());
			}
		}

		// The serialized scene travels with the converted fields, so consumers can read full
		// detail that the SceneInfo fields do not carry.
		iScene.xml = scene.toXML();

		return iScene;
	}

	/**
	 * parse current scene node and get a scene node of iserver
	 * 
	 * @param realspaceNode
	 *            realspace sceneNode
	 * @return SceneInfo object
	 */
	public SceneInfo getIServerScene(Node realspaceNode) {
		// Unlike the Scene overload, a null node is rejected with an exception instead of giving
		// null.
		if (realspaceNode == null) {
			throw new IllegalArgumentException("argument sceneNode is null");
		}

		SceneInfo iScene = new SceneInfo();
		Node nameNode = XMLTool.getChildNode(realspaceNode, "sml:Name");
		// The node must have an sml:Name child; getTextContent is called with no null check.
		iScene.name = nameNode.getTextContent();

		/*
		 * 提取场景的基础设置
		 */
		Node basicSetting = XMLTool.getChildNode(realspaceNode, "sml:BasicSceneSetting");

		// 大气
		Node atmosphereNode = XMLTool.getChildNode(basicSetting, "sml:Atmosphere");
		// Each basic setting is parsed only when its element exists; a missing element leaves the
		// SceneInfo field at its default (null for objects, 0 or false for primitives).
		if (atmosphereNode != null) {
			iScene.atmosphere = parseAtmosphere(atmosphereNode);
		}
		Node camsNode = XMLTool.getChildNode(basicSetting, "sml:Cameras");
		// 摄像头
		if (camsNode != null) {
			// The view angle and the near and far distances are read from the same sml:Camera
			// element as the position, so all four depend on the sml:Cameras wrapper being
			// present.
			Node cameraNode = XMLTool.getChildNode(camsNode, "sml:Camera");
			iScene.camera = parseCamera(cameraNode);

			iScene.cameraFOV = parseCameraFieldOfView(cameraNode);

			iScene.maxCameraDistance = parseMaxCameraDistance(cameraNode);

			iScene.minCameraDistance = parseMinCameraDistance(cameraNode);
		}

		// 雾
		Node fogNode = XMLTool.getChildNode(basicSetting, "sml:Fog");
		if (fogNode != null) {
			iScene.fog = parseFog(fogNode);

			// The fog's visible altitude sits inside the sml:Fog element but is stored on the
			// scene, not on the Fog object.
			iScene.fogVisibleAltitude = parseFogAltitude(fogNode);
		}
		// 经纬网格
		Node latLonGridNode = XMLTool.getChildNode(basicSetting, "sml:LatLongGrid");
		if (latLonGridNode != null) {
			iScene.latLonGrid = parseLatLonGrid(latLonGridNode);
		}
		// 比例
		Node scaleNode = XMLTool.getChildNode(basicSetting, "sml:Scale");
		if (scaleNode != null) {
			iScene.scaleLegendVisible = parseScaleLegendVisible(scaleNode);
		}
		// 地形夸张系数
		Node envNode = XMLTool.getChildNode(basicSetting, "sml:EnvironmentParameters");
		if (envNode != null) {
			iScene.terrainExaggeration = parseTerrainExaggeration(envNode);
		}

		/*
		 * 提取Layers
		 */
		Node layersNode = XMLTool.getChildNode(realspaceNode, "sml:Layers");
		if (layersNode != null) {
			// getLayers may return null or a list with fewer entries than there are layer
			// elements, because elements that carry an sml:DatasetType child are skipped.
			iScene.layers = getLayers(layersNode, false);
		}
		// 提取Terrains
		Node terrainsNode = XMLTool.getChildNode(realspaceNode, "sml:Terrains");
		// No presence check is needed here: getLayers returns null for a null or childless node.
		List<Layer3D> terrainLayers = getLayers(terrainsNode, true);

		if (terrainLayers != null && terrainLayers.size() > 0) {
			if (iScene.layers == null) {
				iScene.layers = new ArrayList<Layer3D>();
			}

			// Terrains are added after the ordinary layers, matching the order used by the Scene
			// overload.
			for (Layer3D layer3d : terrainLayers) {
				iScene.layers.add(layer3d);
			}
		}

		// 生成的xml字段
		iScene.xml = XMLTool.toXML(realspaceNode);

		return iScene;
	}

	/**
	 * Only visibility is carried over from the atmosphere.
	 */
	private Atmosphere convertAtmosphere(com.torrerio.realspace.Atmosphere realspaceAtmosphere) {
		if (realspaceAtmosphere == null) {
			return null;
		}
		Atmosphere iAtmosphere = new Atmosphere();
		iAtmosphere.visible = realspaceAtmosphere.isVisible();
		return iAtmosphere;
	}

	private Camera convertCamera(com.torrerio.realspace.Camera realspaceCamera) {
		if (realspaceCamera == null) {
			return null;
		}
		Camera iCamera = new Camera();
		// 海拔高度
		iCamera.altitude = realspaceCamera.getAltitude();
		// 海拔的模式
		if (realspaceCamera.getAltitudeMode() != null) {
			// Enum values are matched by constant name; Enum.valueOf throws
			// IllegalArgumentException if the target enum has no constant with that name. A null
			// mode leaves the field unset.
			iCamera.altitudeMode = AltitudeMode.valueOf(realspaceCamera.getAltitudeMode().name());
		}
		iCamera.heading = realspaceCamera.getHeading();
		// Both the empty flag and the position are copied as they are, with no check that they
		// agree.
		iCamera.empty = realspaceCamera.isEmpty();
		iCamera.latitude = realspaceCamera.getLatitude();
		iCamera.longitude = realspaceCamera.getLongitude();
		iCamera.tilt = realspaceCamera.getTilt();
		return iCamera;
	}

	private Fog convertFog(com.torrerio.realspace.Fog realspaceFog) {
		if (realspaceFog == null) {
			return null;
		}
		Fog iFog = new Fog();
		// Color color type
		Color realspaceColor = realspaceFog.getColor();
		if (realspaceColor != null) {
			// Color channels, alpha included, are copied from java.awt.Color in the 0 to 255
			// range.
			iFog.color = new com.torrerio.services.components.commontypes.Color(realspaceColor.getRed(), realspaceColor.getGreen(),
					realspaceColor.getBlue(), realspaceColor.getAlpha());
		}
		// 浓密的
		iFog.density = realspaceFog.getDensity();
		// 是否启用
		iFog.enable = realspaceFog.isEnable();
		// 结束距离
		iFog.endDistance = realspaceFog.getEndDistance();
		// 模式
		if (realspaceFog.getFogMode() != null) {
			// As with the camera's altitude mode, the fog mode is mapped by constant name and left
			// unset when null.
			iFog.mode = FogMode.valueOf(realspaceFog.getFogMode().name());
		}
		iFog.startDistance = realspaceFog.getStartDistance();
		return iFog;
	}

	/**
	 * Only grid and label visibility are copied.
	 */
	private LatLonGrid convertLatLonGrid(com.torrerio.realspace.LatLonGrid realspaceLatlonGrid) {
		if (realspaceLatlonGrid == null) {
			return null;
		}
		LatLonGrid iLatlonGrid = new LatLonGrid();
		iLatlonGrid.visible = realspaceLatlonGrid.isVisible();
		iLatlonGrid.textVisible = realspaceLatlonGrid.isTextVisible();
		return iLatlonGrid;
	}

	/**
	 * 图层数组转化
	 * 
	 * @param realspaceLayers
	 * @return
	 */
	private List<Layer3D> convertLayers(Layer3Ds realspaceLayers) {
		// A null collection gives null; an empty collection gives an empty list.
		if (realspaceLayers == null) {
			return null;
		}
		List<Layer3D> iLayers = new ArrayList<Layer3D>();
		int count = realspaceLayers.getCount();
		for (int i = 0; i < count; i++) {
			// Layers that convertLayer3D turns into null (unsupported dataset kinds or unmatched
			// types) are dropped silently.
			Layer3D iLayer = convertLayer3D(realspaceLayers.get(i));
			if (iLayer != null) {
				iLayers.add(iLayer);
			}
		}
		return iLayers;
	}

	/**
	 * 图层转化
	 * 
	 * @param ugoLayer3D
	 * @return
	 */
	private Layer3D convertLayer3D(com.torrerio.realspace.Layer3D ugoLayer3D) {
		if (ugoLayer3D == null) {
			return null;
		}
		// The branches run in order and the first match wins. A layer that matches none stays null
		// and is dropped by the caller, so the shared fields at the end are filled only for mapped
		// layers.
		Layer3D iLayer3D = null;
		com.torrerio.realspace.Layer3DType layerType = ugoLayer3D.getType();
		// A layer with no type stops the whole conversion with an IllegalStateException, which
		// propagates out of getIServerScene.
		if (layerType == null) {
			String message = resourceManager.getMessage("RealspaceConverter.getIServerLayer3D.ugoLayer3DType.null");
			throw new IllegalStateException(message);
		}
		// Dataset layers are detected by class before the type is looked at, so their type value
		// plays no part in the mapping.
		if (ugoLayer3D instanceof Layer3DDataset) {
			com.torrerio.services.components.commontypes.Layer3DDataset iLayer3DDataset = new com.torrerio.services.components.commontypes.Layer3DDataset();
			Layer3DDataset ugoLayer3DDataset = (Layer3DDataset) ugoLayer3D;
			iLayer3DDataset.layer3DSetting = getIServerLayer3DSetting(ugoLayer3DDataset.getAdditionalSetting());
			iLayer3DDataset.theme = getTheme3D(ugoLayer3DDataset.getTheme());

			if (ugoLayer3DDataset.getDataset() != null) {
				Dataset dataset = ugoLayer3DDataset.getDataset();
				// Both image and grid datasets map to ImageFileLayer; vector datasets map to
				// VectorLayer. For example, a layer over a DatasetGrid becomes ImageFileLayer, and
				// its layer setting below may still be a grid setting.
				if (dataset instanceof DatasetImage) {
					iLayer3DDataset.layer3DType = Layer3DType.ImageFileLayer;
				} else if (dataset instanceof DatasetVector) {
					iLayer3DDataset.layer3DType = Layer3DType.VectorLayer;
				} else if (dataset instanceof DatasetGrid) {
					iLayer3DDataset.layer3DType = Layer3DType.ImageFileLayer;
				} else {
					// Any other dataset kind makes the whole layer null, even though its settings
					// and theme were already converted.
					return null;
				}
				// When the dataset is null these three fields and layer3DType stay unset, but the
				// layer is still returned.
				iLayer3DDataset.dataset = QueryHelper.getDatasetInfo(dataset);
				iLayer3DDataset.bounds = CommontypesConversion.getRectangle2D(dataset.getBounds());
				iLayer3DDataset.preCachePath = ugoLayer3DDataset.getPreCachePath();
			}
			iLayer3D = iLayer3DDataset;

		} else if (layerType.equals(com.torrerio.realspace.Layer3DType.IMAGEFILE)) {
			// The password is copied only when the object really is a Layer3DImageFile; an
			// IMAGEFILE layer of any other class is still mapped to ImageFileLayer without it.
			Layer3D layerIFile = new Layer3D();
			if (ugoLayer3D instanceof Layer3DImageFile) {
				Layer3DImageFile ugoLayerImageFile = (Layer3DImageFile) ugoLayer3D;
				layerIFile.cachePassword = ugoLayerImageFile.getPassword();
			}
			// 影像文件图层
			layerIFile.layer3DType = Layer3DType.ImageFileLayer;
			iLayer3D = layerIFile;

		} else if (layerType.equals(com.torrerio.realspace.Layer3DType.MAP) && ugoLayer3D instanceof Layer3DMap) {
			com.torrerio.services.components.commontypes.Layer3DMap layerMap = new com.torrerio.services.components.commontypes.Layer3DMap();
			Layer3DMap ugoLayerMap = (Layer3DMap) ugoLayer3D;
			layerMap.cacheCapacity = ugoLayerMap.getCacheCapacity();
			layerMap.cacheEnabled = ugoLayerMap.isCacheEnabled();
			layerMap.cacheAutoCleared = ugoLayerMap.isCacheAutoCleared();
			// Only the map's name is kept; getMap() must not be null here.
			layerMap.map = ugoLayerMap.getMap().getName();
			layerMap.layer3DType = Layer3DType.ImageFileLayer;
			iLayer3D = layerMap;

		} else if (layerType.equals(com.torrerio.realspace.Layer3DType.MODEL)) {
			Layer3D layerModel = new Layer3D();
			layerModel.layer3DType = Layer3DType.ModelLayer;
			iLayer3D = layerModel;

		} else if (layerType.equals(com.torrerio.realspace.Layer3DType.OSGB)) {
			Layer3D layerOsgb = new Layer3D();
			layerOsgb.layer3DType = Layer3DType.OSGBLayer;
			iLayer3D = layerOsgb;

		} else if (layerType.equals(com.torrerio.realspace.Layer3DType.KML)) {
			Layer3D layerKml = new Layer3D();
			// For KML layers the output type comes from the data name's suffix, so a .kmz data
			// name gives KMZLayer, and a null data name gives a null type.
			layerKml.layer3DType = this.getLayer3DType(ugoLayer3D.getDataName());
			iLayer3D = layerKml;
		} else if (ugoLayer3D instanceof Layer3DVectorFile) {
			Layer3DVectorFile ugoVectorFile = (Layer3DVectorFile) ugoLayer3D;
			com.torrerio.services.components.commontypes.Layer3DVectorFile iVectorFile = new com.torrerio.services.components.commontypes.Layer3DVectorFile();
			iVectorFile.style = getIServerGeoStyle3D(ugoVectorFile.getStyle());
			Layer3DVectorFile ugoLayer3DVectorFile = (Layer3DVectorFile) ugoLayer3D;
			iVectorFile.layer3DType = Layer3DType.VectorLayer;
			iVectorFile.cachePassword = ugoLayer3DVectorFile.getPassword();
			iLayer3D = iVectorFile;
		}
		// 图层的一般设置，
		if (iLayer3D != null) {
			// These fields are shared by all Layer3D kinds, so they are filled once here rather
			// than in each branch above.
			iLayer3D.name = ugoLayer3D.getName();
			iLayer3D.caption = ugoLayer3D.getCaption();
			iLayer3D.dataName = ugoLayer3D.getDataName();
			// As for terrains, dataConfigPath repeats dataName.
			iLayer3D.dataConfigPath = ugoLayer3D.getDataName();
			iLayer3D.description = ugoLayer3D.getDescription();
			iLayer3D.maxVisibleAltitude = ugoLayer3D.getMaxVisibleAltitude();
			iLayer3D.minVisibleAltitude = ugoLayer3D.getMinVisibleAltitude();
			iLayer3D.visibleDistance = ugoLayer3D.getVisibleDistance();
			iLayer3D.alwaysRender = ugoLayer3D.isAlwaysRender();
			iLayer3D.visible = ugoLayer3D.isVisible();
			iLayer3D.editable = ugoLayer3D.isEditable();
			iLayer3D.isWebDatasource = ugoLayer3D.isWebDatasource();
		}

		return iLayer3D;
	}

	/**
	 * 图层的设置项
	 * 
	 * @param layerSetting
	 * @return
	 */
	public Layer3DSetting getIServerLayer3DSetting(com.torrerio.realspace.Layer3DSetting layerSetting) {
		// Settings are mapped only when the reported type and the runtime class match; any other
		// combination gives null.
		if (layerSetting == null) {
			return null;
		}
		Layer3DSetting iLayerSetting = null;

		if (layerSetting.getType().equals(Layer3DSettingType.GRID) && layerSetting instanceof Layer3DSettingGrid) {
			com.torrerio.services.components.commontypes.Layer3DSettingGrid iLayerSettingGrid = new com.torrerio.services.components.commontypes.Layer3DSettingGrid();
			Layer3DSettingGrid ugoLayerSettingGrid = (Layer3DSettingGrid) layerSetting;
			// grid
			// 透明
			iLayerSettingGrid.transparent = ugoLayerSettingGrid.isTransparent();
			// 透明颜色
			if (ugoLayerSettingGrid.getTransparentColor() != null) {
				iLayerSettingGrid.transparentColor = new com.torrerio.services.components.commontypes.Color(ugoLayerSettingGrid.getTransparentColor()
						.getRed(), ugoLayerSettingGrid.getTransparentColor().getGreen(), ugoLayerSettingGrid.getTransparentColor().getBlue(),
						ugoLayerSettingGrid.getTransparentColor().getAlpha());
			}
			// 透明颜色容限
			iLayerSettingGrid.transparentColorTolerance = ugoLayerSettingGrid.getTransparentColorTolerance();
			// The color table is copied into a new list of java.awt.Color. An empty table leaves
			// colorTable unset rather than giving an empty list.
			Colors ugoColors = ugoLayerSettingGrid.getColorTable();
			if (ugoColors != null && ugoColors.getCount() > 0) {
				List<Color> iColors = new ArrayList<Color>();
				for (int i = 0; i < ugoColors.getCount(); i++) {
					iColors.add(ugoColors.get(i));
				}
				iLayerSettingGrid.colorTable = iColors;
			}
			// 捕捉特殊值
			iLayerSettingGrid.specialValue = ugoLayerSettingGrid.getSpecialValue();
			// 特殊颜色
			if (ugoLayerSettingGrid.getSpecialValueColor() != null) {
				iLayerSettingGrid.specialValueColor = new com.torrerio.services.components.commontypes.Color(ugoLayerSettingGrid.getSpecialValueColor()
						.getRed(), ugoLayerSettingGrid.getSpecialValueColor().getGreen(), ugoLayerSettingGrid.getSpecialValueColor().getBlue(),
						ugoLayerSettingGrid.getSpecialValueColor().getAlpha());
			}
			// 特殊值透明
			iLayerSettingGrid.specialValueTransparent = ugoLayerSettingGrid.isSpecialValueTransparent();

			iLayerSetting = iLayerSettingGrid;

		}
		// 处理图像图层
		else if (layerSetting.getType().equals(Layer3DSettingType.IMAGE) && layerSetting instanceof Layer3DSettingGrid) {
			Layer3DSettingImage iLayerSettingImage = new Layer3DSettingImage();
			Layer3DSettingGrid ugoLayerSettingImage = (Layer3DSettingGrid) layerSetting;
			iLayerSettingImage.transparent = ugoLayerSettingImage.isTransparent();
			if (ugoLayerSettingImage.getTransparentColor() != null) {
				iLayerSettingImage.transparentColor = new com.torrerio.services.components.commontypes.Color(ugoLayerSettingImage.getTransparentColor()
						.getRed(), ugoLayerSettingImage.getTransparentColor().getGreen(), ugoLayerSettingImage.getTransparentColor().getBlue(),
						ugoLayerSettingImage.getTransparentColor().getAlpha());
			}
			iLayerSettingImage.transparentColorTolerance = ugoLayerSettingImage.getTransparentColorTolerance();

			iLayerSetting = iLayerSettingImage;
		}
		// 处理矢量层
		else if (layerSetting.getType().equals(Layer3DSettingType.VECTOR) && layerSetting instanceof Layer3DSettingVector) {
			com.torrerio.services.components.commontypes.Layer3DSettingVector iLayerSettingVector = new com.torrerio.services.components.commontypes.Layer3DSettingVector();
			Layer3DSettingVector ugoLayerSettingVector = (Layer3DSettingVector) layerSetting;
			// Vector
			iLayerSettingVector.bottomAltitudeField = ugoLayerSettingVector.getBottomAltitudeField();
			iLayerSettingVector.extendedHeightField = ugoLayerSettingVector.getExtendedHeightField();
			iLayerSettingVector.sideTextureField = ugoLayerSettingVector.getSideTextureField();
			iLayerSettingVector.tilingUField = ugoLayerSettingVector.getTilingUField();
			iLayerSettingVector.tilingVField = ugoLayerSettingVector.getTilingVField();
			iLayerSettingVector.topTextureField = ugoLayerSettingVector.getTopTextureField();
			iLayerSettingVector.style = getIServerGeoStyle3D(ugoLayerSettingVector.getStyle());

			iLayerSetting = iLayerSettingVector;
		}
		return iLayerSetting;
	}

	/**
	 * 三维风格转化
	 * 
	 * @param ugoStyle
	 * @return
	 */
	public GeoStyle3D getIServerGeoStyle3D(com.torrerio.data.GeoStyle3D ugoStyle) {
		// Each style conversion makes a new object; a null style gives null, which callers store
		// as it is.
		if (ugoStyle == null) {
			return null;
		}
		GeoStyle3D iStyle = new GeoStyle3D();

		// AltitudeMode altitudeMode
		if (ugoStyle.getAltitudeMode() != null) {
			// Altitude mode and fill mode are mapped by enum constant name and stay unset when
			// null in the source.
			iStyle.altitudeMode = AltitudeMode.valueOf(ugoStyle.getAltitudeMode().name());
		}
		// double bottomAltitude
		iStyle.bottomAltitude = ugoStyle.getBottomAltitude();
		// double extendHeight
		iStyle.extendedHeight = ugoStyle.getExtendedHeight();
		// 线宽
		iStyle.lineWidth = ugoStyle.getLineWidth();
		// 标记尺寸 int markerSize
		iStyle.markerSize = ugoStyle.getMarkerSize();
		// double tilingU
		iStyle.tilingU = ugoStyle.getTilingU();
		iStyle.tilingV = ugoStyle.getTilingV();
		// Color marker color
		if (ugoStyle.getMarkerColor() != null) {
			// The marker color is stored in a field named getMarkerColor, not markerColor; code
			// that reads the result must use that name.
			iStyle.getMarkerColor = new com.torrerio.services.components.commontypes.Color(ugoStyle.getMarkerColor().getRed(), ugoStyle.getMarkerColor()
					.getGreen(), ugoStyle.getMarkerColor().getBlue(), ugoStyle.getMarkerColor().getAlpha());
		}
		// line color
		if (ugoStyle.getLineColor() != null) {
			iStyle.lineColor = new com.torrerio.services.components.commontypes.Color(ugoStyle.getLineColor().getRed(), ugoStyle.getLineColor().getGreen(),
					ugoStyle.getLineColor().getBlue(), ugoStyle.getLineColor().getAlpha());
		}
		// fill fore color
		if (ugoStyle.getFillForeColor() != null) {
			iStyle.fillForeColor = new com.torrerio.services.components.commontypes.Color(ugoStyle.getFillForeColor().getRed(), ugoStyle.getFillForeColor()
					.getGreen(), ugoStyle.getFillForeColor().getBlue(), ugoStyle.getFillForeColor().getAlpha());
		}
		if (ugoStyle.getSideTextureFiles() != null) {
			// Side texture file names are copied one by one into a new array of the same length; a
			// null array leaves the field null.
			iStyle.sideTextureFiles = new String[ugoStyle.getSideTextureFiles().length];
			for (int j = 0; j < ugoStyle.getSideTextureFiles().length; j++) {
				iStyle.sideTextureFiles[j] = ugoStyle.getSideTextureFiles()[j];
			}
		}
		// Fill mode
		if (ugoStyle.getFillMode() != null) {
			iStyle.fillMode = FillMode3D.valueOf(ugoStyle.getFillMode().name());
		}
		// Top Texture File
		iStyle.topTextureFile = ugoStyle.getTopTextureFile();
		// 转化成xml format
		iStyle.xml = ugoStyle.toXML();
		// The style's XML form is also kept, so attributes not mapped above can still be read from
		// it.
		return iStyle;
	}

	/**
	 * 专题图转化
	 * 
	 * @param ugoTheme
	 * @return
	 */
	public Theme3D getTheme3D(com.torrerio.realspace.Theme3D ugoTheme) {
		// Themes follow the same rule as layer settings: the type and the runtime class must both
		// match, otherwise the result is null.
		if (ugoTheme == null) {
			return null;
		}
		Theme3D iTheme = null;
		Theme3DType themeType = ugoTheme.getType();
		// A theme with no type throws IllegalStateException, which propagates through the dataset
		// layer conversion to the scene caller.
		if (themeType == null) {
			String message = resourceManager.getMessage("RealspaceConverter.getTheme3D.ugoTheme3DType.null");
			throw new IllegalStateException(message);
		} else if (themeType.equals(Theme3DType.LABEL3D) && ugoTheme instanceof Theme3DLabel) {
			// 文本专题图
			com.torrerio.services.components.commontypes.Theme3DLabel iTheme3DLabel = new com.torrerio.services.components.commontypes.Theme3DLabel();
			Theme3DLabel ugoTheme3DLabel = (Theme3DLabel) ugoTheme;
			// label3d
			iTheme3DLabel.labelExpression = ugoTheme3DLabel.getLabelExpression();
			// The text style is converted only when present; otherwise uniformStyle stays null.
			if (ugoTheme3DLabel.getUniformStyle() != null) {
				iTheme3DLabel.uniformStyle = CommontypesConversion.getTextStyle(ugoTheme3DLabel.getUniformStyle());
			}
			iTheme = iTheme3DLabel;
		} else if (themeType.equals(Theme3DType.RANGE3D) && ugoTheme instanceof Theme3DRange) {

			com.torrerio.services.components.commontypes.Theme3DRange iTheme3DRange = new com.torrerio.services.components.commontypes.Theme3DRange();
			Theme3DRange ugoTheme3DRange = (Theme3DRange) ugoTheme;
			// range3d
			iTheme3DRange.rangeExpression = ugoTheme3DRange.getRangeExpression();

			// Items are collected only when the count is positive, so a theme with no items has a
			// null list, not an empty one; null items are skipped.
			if (ugoTheme3DRange.getCount() > 0) {
				iTheme3DRange.items = new ArrayList<Theme3DRangeItem>();
				int count = ugoTheme3DRange.getCount();
				for (int i = 0; i < count; i++) {
					// The source theme exposes its items only by index through get(i), so the loop
					// walks indices from 0 to count minus 1.
					Theme3DRangeItem item = getTheme3DRangeItem(ugoTheme3DRange.get(i));
					if (item != null) {
						iTheme3DRange.items.add(item);
					}
				}
			}
			iTheme = iTheme3DRange;
		} else if (themeType.equals(Theme3DType.UNIQUE3D) && ugoTheme instanceof Theme3DUnique) {
			Theme3DUnique ugoTheme3DUnique = (Theme3DUnique) ugoTheme;
			com.torrerio.services.components.commontypes.Theme3DUnique iTheme3DUnique = new com.torrerio.services.components.commontypes.Theme3DUnique();
			// unique3d
			iTheme3DUnique.defaultStyle = getIServerGeoStyle3D(ugoTheme3DUnique.getDefaultStyle());
			iTheme3DUnique.uniqueExpression = ugoTheme3DUnique.getUniqueExpression();
			if (ugoTheme3DUnique.getCount() > 0) {
				iTheme3DUnique.items = new ArrayList<Theme3DUniqueItem>();
				int count = ugoTheme3DUnique.getCount();
				for (int i = 0; i < count; i++) {
					Theme3DUniqueItem item = getTheme3DUniqueItem(ugoTheme3DUnique.get(i));
					if (item != null) {
						iTheme3DUnique.items.add(item);
					}
				}
			}

			iTheme = iTheme3DUnique;
		}
		// Label, range and unique themes are the only kinds mapped; any other type reaches here as
		// null.
		return iTheme;
	}

	/**
	 * 区段专题图
	 * 
	 * @param ugoItem
	 * @return
	 */
	public Theme3DRangeItem getTheme3DRangeItem(com.torrerio.realspace.Theme3DRangeItem ugoItem) {
		if (ugoItem == null) {
			return null;
		}
		Theme3DRangeItem iRangeItem = new Theme3DRangeItem();
		iRangeItem.caption = ugoItem.getCaption();
		iRangeItem.end = ugoItem.getEnd();
		// A range item keeps its start and end as given; nothing here checks that start is below
		// end or that ranges do not overlap.
		iRangeItem.style = getIServerGeoStyle3D(ugoItem.getStyle());
		iRangeItem.start = ugoItem.getStart();
		iRangeItem.visible = ugoItem.isVisible();
		return iRangeItem;
	}

	/**
	 * 唯一值，单值
	 * 
	 * @param ugoItem
	 * @return
	 */
	public Theme3DUniqueItem getTheme3DUniqueItem(com.torrerio.realspace.Theme3DUniqueItem ugoItem) {
		if (ugoItem == null) {
			return null;
		}
		Theme3DUniqueItem item = new Theme3DUniqueItem();
		item.caption = ugoItem.getCaption();
		// The unique value is copied as the source gives it, with no check for duplicates across
		// items.
		item.style = getIServerGeoStyle3D(ugoItem.getStyle());
		item.unique = ugoItem.getUnique();
		item.visible = ugoItem.isVisible();
		return item;
	}

	// ----------------------------------------------------

	/**
	 * parse xml node to Atmosphere object
	 * 
	 * @param atmosNode
	 *            atmosphere node
	 * @return atmosphere object
	 */
	private Atmosphere parseAtmosphere(Node atmosNode) {
		// A missing sml:Visible child counts as not visible, so an atmosphere element with no
		// children still gives an Atmosphere with visible false.
		Atmosphere atmos = new Atmosphere();
		Node visibleNode = XMLTool.getChildNode(atmosNode, visibleNodeName);
		if (visibleNode == null) {
			atmos.visible = false;
		} else {
			atmos.visible = visibleNode.getTextContent().trim().equalsIgnoreCase(trueValue);
		}

		return atmos;
	}

	private Camera parseCamera(Node cameraNode) {
		// Fields with no matching element keep the Camera defaults; there is no empty flag set on
		// this path.
		Camera camera = new Camera();
		// location
		Node locNode = XMLTool.getChildNode(cameraNode, "sml:LonLatOfViewCenter");
		if (locNode != null) {
			// When sml:LonLatOfViewCenter exists, its Longitude and Latitude children must both
			// exist, because getTextContent is called on them with no null check.
			String xValue = XMLTool.getChildNode(locNode, "sml:Longitude").getTextContent();
			String yValue = XMLTool.getChildNode(locNode, "sml:Latitude").getTextContent();
			// The three values are set in order inside one try, so if the latitude fails to parse
			// the longitude is already set, and the altitude is not read.
			try {
				camera.longitude = Double.parseDouble(xValue);

				camera.latitude = Double.parseDouble(yValue);

				camera.altitude = parseCameraAltitude(cameraNode);
			} catch (NumberFormatException e) {
				String msg = Tool.getExceptionMsg(numberFormatErrorMessage, e);
				logger.warn(msg, e.getCause());
			}
		} else {
			logger.warn(" node sml:LonLatOfViewCenter is not found");
		}

		// Heading
		Node headingNode = XMLTool.getChildNode(cameraNode, "sml:Heading");
		// Unlike the location, heading and tilt are parsed without a catch, so malformed text here
		// throws NumberFormatException out of getIServerScene.
		if (headingNode != null) {
			camera.heading = Double.parseDouble(headingNode.getTextContent().trim());
		}

		// Tilt
		Node tiltNode = XMLTool.getChildNode(cameraNode, "sml:Tilt");
		if (tiltNode != null) {
			camera.tilt = Double.parseDouble(tiltNode.getTextContent().trim());
		}

		return camera;
	}

	/**
	 * parse camera altitude
	 * 
	 * @param cameraNode
	 *            camera node
	 * @return camera altitude
	 */
	private double parseCameraAltitude(Node cameraNode) {
		// Each failure case below returns 0 and logs a warning naming the missing element, so a
		// camera with no sml:Position/sml:z sits at altitude 0.
		double altitude = 0;
		if (cameraNode == null) {
			logger.warn(resourceManager.getMessage(nodeNullMessageKey, "camera"));
			return altitude;
		}
		Node pointNode = XMLTool.getChildNode(cameraNode, "sml:Position");
		if (pointNode == null) {
			logger.warn(resourceManager.getMessage(nodeNullMessageKey, "sml:Position"));
			return altitude;
		}
		Node zNode = XMLTool.getChildNode(pointNode, "sml:z");
		if (zNode == null) {
			logger.warn(resourceManager.getMessage(nodeNullMessageKey, "sml:z"));
			return altitude;
		}
		String zValue = zNode.getTextContent();
		try {
			// Unlike the other numeric fields, the text is not trimmed first; Double.parseDouble
			// ignores leading and trailing whitespace, so padding still parses.
			altitude = Double.parseDouble(zValue);
		} catch (NumberFormatException e) {
			String errormessage = Tool.getExceptionMsg("error", e);
			logger.warn(errormessage, e.getCause());
		}
		return altitude;
	}

	/**
	 * get camera FieldOfView
	 * 
	 * @return
	 */
	private double parseCameraFieldOfView(Node cameraNode) {
		// Returns 0 when the element is absent or not numeric; the caller cannot tell either case
		// from a real value of 0.
		double fov = 0.0d;
		Node fovNode = XMLTool.getChildNode(cameraNode, "sml:FOV");
		if (fovNode != null) {
			String fovValue = fovNode.getTextContent();
			try {
				fov = Double.parseDouble(fovValue);
			} catch (NumberFormatException e) {
				String message = Tool.getExceptionMsg(numberFormatErrorMessage, e);
				logger.warn(message, e.getCause());
			}
		}
		return fov;
	}

	/**
	 * get Fog
	 * 
	 * @return
	 */
	private Fog parseFog(Node fogNode) {
		Fog fog = null;
		// A null node gives a null Fog; with a node, each missing or malformed child leaves its
		// field at the default and does not stop the rest from being parsed.
		if (fogNode != null) {
			fog = new Fog();
			// start distance
			Node startNode = XMLTool.getChildNode(fogNode, "sml:Start");
			if (startNode != null) {
				String startValue = startNode.getTextContent();
				try {
					fog.startDistance = Double.parseDouble(startValue);
				} catch (NumberFormatException e) {
					String errorMessage = Tool.getExceptionMsg(numberFormatErrorMessage, e);
					logger.warn(errorMessage, e.getCause());
				}
			}
			// end distance
			Node endNode = XMLTool.getChildNode(fogNode, "sml:End");
			if (endNode != null) {
				String endValue = endNode.getTextContent();
				try {
					fog.endDistance = Double.parseDouble(endValue);
				} catch (NumberFormatException e) {
					String message = Tool.getExceptionMsg(numberFormatErrorMessage, e);
					logger.warn(message, e.getCause());
				}
			}
			// fog density
			Node fogDensityNode = XMLTool.getChildNode(fogNode, "sml:Density");
			if (fogDensityNode != null) {
				String valueStr = fogDensityNode.getTextContent();
				try {
					fog.density = Double.parseDouble(valueStr);
				} catch (NumberFormatException e) {
					String message = Tool.getExceptionMsg(numberFormatErrorMessage, e);
					logger.warn(message, e.getCause());
				}
			}
			// fog color
			Node fogColorNode = XMLTool.getChildNode(fogNode, "sml:Color");
			if (fogColorNode == null) {
				logger.warn(resourceManager.getMessage(nodeNullMessageKey, "sml:Color"));
			} else {
				String content = fogColorNode.getTextContent().trim();
				// Only RGBA text is accepted; any other color text is logged and the fog keeps no
				// color.
				if (!content.startsWith("RGBA")) {
					logger.warn(resourceManager.getMessage("getIServerFog.color.notRGBA", content));
				} else {
					// Removes the five-character prefix up to the opening bracket and the last
					// character. For example, "RGBA(0.5,0.25,1,1)" becomes "0.5,0.25,1,1".
					content = content.substring(5, content.length() - 1);
					String[] contentValues = content.split(",");
					// Exactly four components are needed; any other count leaves the color unset
					// and logs nothing.
					if (contentValues.length == 4) {
						String redValue = contentValues[0];
						String greenValue = contentValues[1];
						String blueValue = contentValues[2];

						com.torrerio.services.components.commontypes.Color color = new com.torrerio.services.components.commontypes.Color();

						try {
							// Components are fractions scaled to 0 to 255 and cut down to an int,
							// not rounded. For "0.5,0.25,1,1" this gives red 127 (from 127.5),
							// green 63 (from 63.75) and blue 255. Only the first three values are
							// applied.
							int redCommonValue = (int) (Double.parseDouble(redValue) * 255);
							int greenCommonValue = (int) (Double.parseDouble(greenValue) * 255);
							int blueCommonValue = (int) (Double.parseDouble(blueValue) * 255);

							color.setRed(redCommonValue);
							color.setGreen(greenCommonValue);
							color.setBlue(blueCommonValue);
							fog.color = color;
						} catch (NumberFormatException e) {
							String message = Tool.getExceptionMsg("error", e);
							logger.warn(message, e.getCause());
						}
					}
				}
			}
		}
		return fog;
	}

	/**
	 * get fog altitude
	 * 
	 * @return
	 */
	private double parseFogAltitude(Node fogNode) {
		// Missing or non-numeric text gives 0, with a warning only in the non-numeric case.
		double altitude = 0.0;
		Node fogAltNode = XMLTool.getChildNode(fogNode, "sml:FogAltitude");
		if (fogAltNode != null) {
			String heightValue = fogAltNode.getTextContent();
			try {
				altitude = Double.parseDouble(heightValue);
			} catch (NumberFormatException e) {
				String message = Tool.getExceptionMsg(numberFormatErrorMessage, e);
				logger.warn(message, e.getCause());
			}
		}
		return altitude;
	}

	/**
	 * get latitude/longitude grid
	 * 
	 * @return
	 */
	private LatLonGrid parseLatLonGrid(Node latLonGridNode) {
		// The text flag is read from sml:VisibleText and the line flag from sml:Visible; each one
		// missing means false.
		LatLonGrid latlonGrid = null;
		if (latLonGridNode != null) {
			latlonGrid = new LatLonGrid();
			Node visibleNode = XMLTool.getChildNode(latLonGridNode, visibleNodeName);
			if (visibleNode == null) {
				latlonGrid.visible = false;
			} else {
				latlonGrid.visible = visibleNode.getTextContent().trim().equalsIgnoreCase(trueValue);
			}
			Node visibileTextNode = XMLTool.getChildNode(latLonGridNode, "sml:VisibleText");
			if (visibileTextNode == null) {
				latlonGrid.textVisible = false;
			} else {
				latlonGrid.textVisible = visibileTextNode.getTextContent().trim().equalsIgnoreCase(trueValue);
			}
		}

		return latlonGrid;
	}

	/**
	 * get max distance of camera
	 * 
	 * @return
	 */
	private double parseMaxCameraDistance(Node cameraNode) {
		// The far distance comes from sml:FarDistance; the default 0 is returned when the element
		// is absent or malformed.
		double maxDistance = 0.0d;
		Node node = XMLTool.getChildNode(cameraNode, "sml:FarDistance");
		if (node != null) {
			String valueStr = node.getTextContent();
			try {
				maxDistance = Double.parseDouble(valueStr);
			} catch (NumberFormatException e) {
				String string = Tool.getExceptionMsg(numberFormatErrorMessage, e);
				logger.warn(string, e.getCause());
			}
		}
		return maxDistance;
	}

	/**
	 * get min distance of camera
	 * 
	 * @return
	 */
	private double parseMinCameraDistance(Node cameraNode) {
		// Same as the far distance but reads sml:NearDistance, and the warning is logged without
		// the exception.
		double minDistance = 0.0d;
		Node node = XMLTool.getChildNode(cameraNode, "sml:NearDistance");
		if (node != null) {
			String valueStr = node.getTextContent();
			try {
				minDistance = Double.parseDouble(valueStr);
			} catch (NumberFormatException e) {
				String message = Tool.getExceptionMsg(numberFormatErrorMessage, e);
				logger.warn(message);
			}
		}
		return minDistance;
	}

	/**
	 * get scaleLegendVisible
	 * 
	 * @return
	 */
	private boolean parseScaleLegendVisible(Node sacleNode) {
		// Defaults to hidden when sml:Visible is missing.
		boolean isVisible = false;
		Node visibleNode = XMLTool.getChildNode(sacleNode, visibleNodeName);
		if (visibleNode != null) {
			isVisible = visibleNode.getTextContent().trim().equalsIgnoreCase(trueValue);
		}
		return isVisible;
	}

	/**
	 * get Terrain Exaggeration
	 * 
	 * @return
	 */
	private double parseTerrainExaggeration(Node envNode) {
		// A missing or malformed element gives 0, not 1, so callers get an exaggeration of zero
		// rather than none.
		double exaggeration = 0.0d;
		Node exaggerationNode = XMLTool.getChildNode(envNode, "sml:TerrainExaggeration");
		if (exaggerationNode != null) {
			String value = exaggerationNode.getTextContent();
			try {
				exaggeration = Double.parseDouble(value);
			} catch (NumberFormatException e) {
				String message = Tool.getExceptionMsg(numberFormatErrorMessage, e);
				logger.warn(message, e.getCause());
			}
		}
		return exaggeration;
	}

	/**
	 * get layer3D object from layer xml node
	 * 
	 * @param layerNode
	 *            layer xml node
	 * @return layer object
	 */
	private Layer3D parseLayer3D(Node layerNode) {
		// Builds a generic Layer3D from text elements only; no dataset, setting, theme or bounds
		// are read on this path, and each missing element leaves its field unset.
		Layer3D layer = null;
		if (layerNode != null) {
			layer = new Layer3D();
			Node captionNode = XMLTool.getChildNode(layerNode, "sml:Caption");
			if (captionNode != null) {
				layer.caption = captionNode.getTextContent().trim();
			}

			Node decriptionNode = XMLTool.getChildNode(layerNode, "sml:Description");
			if (decriptionNode != null) {
				layer.description = decriptionNode.getTextContent().trim();
			}
			Node layerNameNode = XMLTool.getChildNode(layerNode, "sml:LayerName");
			if (layerNameNode != null) {
				layer.name = layerNameNode.getTextContent().trim();
			}

			Node dataSourceAliasNode = XMLTool.getChildNode(layerNode, "sml:DataSourceAlias");
			if (dataSourceAliasNode != null) {
				layer.dataName = dataSourceAliasNode.getTextContent().trim();
			}

			// Visibility, editability, render flags and altitude ranges all live under
			// sml:Options; when that element is missing, none of them are read.
			Node networkNode = XMLTool.getChildNode(layerNode, "sml:Options");
			if (networkNode != null) {
				Node visibleNode = XMLTool.getChildNode(networkNode, "sml:Visible");
				if (visibleNode != null) {
					layer.visible = visibleNode.getTextContent().trim().equalsIgnoreCase(trueValue);
				}

				Node editableNode = XMLTool.getChildNode(networkNode, "sml:Editable");
				if (editableNode != null) {
					layer.editable = editableNode.getTextContent().trim().equalsIgnoreCase(trueValue);
				}

				Node alwaysRenderNode = XMLTool.getChildNode(networkNode, "sml:AlwaysRender");
				if (alwaysRenderNode != null) {
					layer.alwaysRender = alwaysRenderNode.getTextContent().trim().equalsIgnoreCase(trueValue);
				}

				Node minVNode = XMLTool.getChildNode(networkNode, "sml:VisibleAltitudeMin");
				if (minVNode != null) {
					String value = minVNode.getTextContent();
					try {
						layer.minVisibleAltitude = Double.parseDouble(value);
					} catch (NumberFormatException e) {
						String message = Tool.getExceptionMsg(numberFormatErrorMessage, e);
						logger.warn(message, e.getCause());
					}
				}
				Node maxVNode = XMLTool.getChildNode(networkNode, "sml:VisibleAltitudeMax");
				if (maxVNode != null) {
					String value = maxVNode.getTextContent();
					try {
						layer.maxVisibleAltitude = Double.parseDouble(value);
					} catch (NumberFormatException e) {
						String message = Tool.getExceptionMsg(numberFormatErrorMessage, e);
						logger.warn(message, e.getCause());
					}
				}

				Node visibleDistanceNode = XMLTool.getChildNode(networkNode, "sml:VisibleDistance");
				if (visibleDistanceNode != null) {
					String value = visibleDistanceNode.getTextContent();
					try {
						layer.visibleDistance = Double.parseDouble(value);
					} catch (NumberFormatException e) {
						String message = Tool.getExceptionMsg(numberFormatErrorMessage, e);
						logger.warn(message, e.getCause());
					}
				}
				// The type is derived only inside the Options block, so a layer element without
				// sml:Options keeps a null type even when its data name has a known suffix.
				layer.layer3DType = getLayer3DType(layer.dataName);
			}
			// dataConfigPath is set in every case, null when the layer has no sml:DataSourceAlias.
			layer.dataConfigPath =layer.dataName;
		}

		return layer;
	}

	private Layer3DType getLayer3DType(String dataName) {
		Layer3DType type = Layer3DType.None;
		// A null data name gives null, not None, and logs a warning; callers keep that null as the
		// layer type.
		if (dataName == null) {
			logger.warn(ResourceManager.getCommontypesResource().getMessage("CommonUtil.checkArgument.null", "dataName"));
			return null;
		}
		// The suffix test is case-sensitive and needs no dot, so "city.scv" and "cityscv" both
		// give VectorLayer, while "CITY.SCV" gives None.
		dataName = dataName.trim();
		// No suffix here is the ending of another, so the order of the checks does not change the
		// result; for example "a.sci3d" ends with "sci3d" but not with "sci", so it gives
		// ImageFileLayer.
		if (dataName.endsWith("kml")) {
			type = Layer3DType.KMLLayer;
		} else if (dataName.endsWith("kmz")) {
			type = Layer3DType.KMZLayer;
		} else if (dataName.endsWith("sci3d")) {
			type = Layer3DType.ImageFileLayer;
		} else if (dataName.endsWith("scm")) {
			type = Layer3DType.ModelLayer;
		} else if (dataName.endsWith("scv")) {
			type = Layer3DType.VectorLayer;
		} else if (dataName.endsWith("sct")) {
			type = Layer3DType.TerrainFileLayer;
		} else if (dataName.endsWith("sci")) {
			type = Layer3DType.GeImageLayer;
		} else if (dataName.endsWith("osgb")) {
			type = Layer3DType.OSGBLayer;
		}
		// Logs the trimmed data name together with the resolved type at debug level.
		logger.debug(resourceManager.getMessage("getLayer3DType.debugLayerInfo", new String[] { dataName, type.name() }));
		return type;
	}

	/**
	 * get layers or terrains
	 * 
	 * @param layersNode
	 * @return layers
	 */
	private List<Layer3D> getLayers(Node layersNode, boolean getTerrains) {
		// Returns null for a missing or childless node or when no element with the wanted name
		// exists; otherwise a list, which can be empty when every element is skipped.
		List<Layer3D> layers = null;
		if (layersNode == null || !layersNode.hasChildNodes()) {
			return layers;
		}
		Node[] layerNodes = null;
		// The flag picks the child element name: sml:Terrain for terrains, sml:Layer for ordinary
		// layers.
		if (getTerrains) {
			layerNodes = XMLTool.getChildNodes(layersNode, "sml:Terrain");
		} else {
			layerNodes = XMLTool.getChildNodes(layersNode, "sml:Layer");
		}
		if (layerNodes == null || layerNodes.length == 0) {
			return layers;
		}
		layers = new ArrayList<Layer3D>();
		for (Node layerNode : layerNodes) {
			// Elements with an sml:DatasetType child are left out of the result entirely; every
			// other element gives one entry, in document order.
			if (!hasDatasetType(layerNode)) {
				Layer3D layer = parseLayer3D(layerNode);
				layers.add(layer);
			}
		}
		return layers;
	}

	/**
	 * check whether the current layer node has a DatasetType node
	 * 
	 * @param candidateNode
	 *            node to be parsed
	 * @return has DatasetType node
	 */
	private boolean hasDatasetType(Node candidateNode) {
		// Only the presence of the child counts; its content is never read.
		boolean hasDatasetTypeNode = false;
		if (candidateNode != null) {
			Node datasetTypeNode = XMLTool.getChildNode(candidateNode, "sml:DatasetType");
			if (datasetTypeNode != null) {
				hasDatasetTypeNode = true;
			}
		}
		return hasDatasetTypeNode;
	}

}
