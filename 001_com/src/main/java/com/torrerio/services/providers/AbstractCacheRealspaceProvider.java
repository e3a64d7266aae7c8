/*
 * Serves one cached 3D dataset as a realspace provider: scene descriptions, configuration bytes
 * and tile data, while methods such as outputDataToMemory, cleanCacheData and getLayerPrj throw
 * UnsupportedOperationException. setProviderContext passes the context to the abstract init. The
 * fields the other methods read (reader, tileset, layerName, configFile, fileOperater, sceneInfos,
 * dataType, cacheKey) are never assigned in this class, so init must fill them before any other
 * call. Scenes come either from a JSON scene list, whose layers are matched to concrete Layer3D
 * subclasses by their exact key sets, or from the dataset's config file, and each scene's XML is
 * filled into a classpath template. Config and tile reads mostly go first to a tileset that is a
 * DataGetterFor3DCache and otherwise to the cache reader; the data info list and the extend XML
 * are built once and then reused.
 */
package com.torrerio.services.providers;

import com.torrerio.services.components.commontypes.AltitudeMode;
import com.torrerio.services.components.commontypes.Atmosphere;
import com.torrerio.services.components.commontypes.Camera;
import com.torrerio.services.components.commontypes.Color;
import com.torrerio.services.components.commontypes.CompressType;
import com.torrerio.services.components.commontypes.DataFindType;
import com.torrerio.services.components.commontypes.Fog;
import com.torrerio.services.components.commontypes.FogMode;
import com.torrerio.services.components.commontypes.LatLonGrid;
import com.torrerio.services.components.commontypes.Layer3D;
import com.torrerio.services.components.commontypes.Layer3DDataset;
import com.torrerio.services.components.commontypes.Layer3DImageFile;
import com.torrerio.services.components.commontypes.Layer3DMap;
import com.torrerio.services.components.commontypes.Layer3DSetting;
import com.torrerio.services.components.commontypes.Layer3DSettingGrid;
import com.torrerio.services.components.commontypes.Layer3DSettingImage;
import com.torrerio.services.components.commontypes.Layer3DSettingVector;
import com.torrerio.services.components.commontypes.Layer3DType;
import com.torrerio.services.components.commontypes.Layer3DVectorFile;
import com.torrerio.services.components.commontypes.OfflineDataInfo;
import com.torrerio.services.components.commontypes.Output3DDataToMemoryParam;
import com.torrerio.services.components.commontypes.PrjCoordSys;
import com.torrerio.services.components.commontypes.RealspaceDataInfo;
import com.torrerio.services.components.commontypes.RealspaceDataParam;
import com.torrerio.services.components.commontypes.RealspaceDataResult;
import com.torrerio.services.components.commontypes.RealspaceDataType;
import com.torrerio.services.components.commontypes.RealspaceException;
import com.torrerio.services.components.commontypes.RealspaceTilesRevisionInfo;
import com.torrerio.services.components.commontypes.SceneInfo;
import com.torrerio.services.components.commontypes.SceneType;
import com.torrerio.services.components.commontypes.TerrainCacheType;
import com.torrerio.services.components.commontypes.TerrainLayer;
import com.torrerio.services.components.commontypes.Unit;
import com.torrerio.services.components.spi.ProviderContext;
import com.torrerio.services.components.spi.ProviderContextAware;
import com.torrerio.services.components.spi.RealspaceProvider;
import com.torrerio.services.providers.util.CacheRealspaceDataReader;
import com.torrerio.services.providers.util.DynamicLocalRealspaceDataReaderImpl;
import com.torrerio.services.providers.util.FileOperater;
import com.torrerio.services.rest.util.JsonConverter;
import com.torrerio.services.tilesource.DataGetterFor3DCache;
import com.torrerio.services.tilesource.Tileset;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.PrjCoordSysConversionTool;
import com.torrerio.services.util.TileTool;
import com.torrerio.services.util.Tool;
import com.torrerio.services.util.XMLTool;

import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.cal10n.LocLogger;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * 缓存场景数据提供者,不支持场景管理方法
 */
public abstract class AbstractCacheRealspaceProvider
		implements ProviderContextAware, RealspaceProvider {

	/**
	 * Shared logger; JSON, template and path failures are logged here as warnings instead of being
	 * thrown.
	 */
	protected static final LocLogger	locLogger			= LogUtil
			.getLocLogger(AbstractCacheRealspaceProvider.class);

	private static final String			ARGUMENT_NULL_KEY	= "argument.null";
	protected ProviderContext			providerContext;
	/**
	 * Fallback source for config bytes, vector index and tile data whenever the tileset cannot or
	 * does not serve a request.
	 */
	protected CacheRealspaceDataReader	cacheRealspaceDataReader;
	/**
	 * When this is a DataGetterFor3DCache it takes priority for config and tile reads; any
	 * non-null tileset also forces cache type "OSGB" and always triggers a generated extend XML.
	 */
	protected Tileset					tileset;
	/**
	 * Returned unchanged by getCacheAccessKey.
	 */
	protected String					cacheKey;

    /**
     * 场景提供的数据信息缓存
     */
    private List<RealspaceDataInfo> dataInfoCache;
    /**
     * 场景图层名称
     */
    protected String layerName;
    /**
     * Path of the dataset config; it becomes each default layer's dataConfigPath and is read for
     * the cache file type and for the relative and canonical paths written into the generated XML.
     */
    protected String configFile;
    /**
     * Memo for getLayerExtendXML; once it holds a non-null string, that string is returned for
     * every later call whatever scene or data name is asked for.
     */
    private String extendXmlCache;
    protected RealspaceDataType dataType;
	/**
	 * Holds the layer built by the most recent initSceneInfo* call; each call replaces it.
	 */
	protected Layer3D			layer3d;
	
	protected JsonConverter jsonConverter = new JsonConverter();
	
	/**
	 * Scene list searched by name in getSceneNames, getSceneInfo, getData and getLayerExtendXML;
	 * it must be non-null before those calls.
	 */
	protected  List<SceneInfo> sceneInfos;

	/**
	 * 缓存文件操作器
	 */
	protected FileOperater fileOperater ;

	/**
	 * The context is not stored in providerContext here; only init receives it, and
	 * isSecurityEnabled reads providerContext.
	 */
	@Override
	public void setProviderContext(ProviderContext context) {
		if (context == null) {
			throw new IllegalArgumentException("The context argument cannot be null");
		}
		this.init(context);
	}

	/**
	 * 初始化相关数据，在调用接口前必须先调用
	 * @param context
     */
	protected abstract void init(ProviderContext context);

	/**
	 * Turns a JSON array of scene objects into SceneInfo objects, keeping array positions: a JSON
	 * null element becomes a null entry. Any JSONException stops the loop, gets logged, and the
	 * scenes parsed so far are returned, so a bad element drops itself and every scene after it.
	 */
	protected List<SceneInfo> getSceneInfoFromJson(String jsonScenes) {
		List<SceneInfo> sceneInfos = new ArrayList<>();
		try {
			JSONArray array = new JSONArray(jsonScenes);
			for (int i = 0; i < array.length(); i++) {
				if(JSONObject.NULL.equals(array.get(i))){
					sceneInfos.add(null);
				}else{
					String sceneString = Tool.safeGetString(array, i);
					// The generic conversion is followed by parseLayers below, which replaces the
					// layer list with objects of the matching Layer3D subclasses.
					SceneInfo scene = jsonConverter.toObject(sceneString, SceneInfo.class);
					JSONObject jsonObject = new JSONObject(sceneString);
					// getJSONArray throws when "layers" is missing or not an array, which ends the
					// whole loop through the catch below.
					JSONArray jsonArray = jsonObject.getJSONArray("layers");
					scene.layers = parseLayers(jsonArray);
					// buildSceneXml reads scene.camera and scene.layers.get(0), so a scene
					// reaching this line without its own xml needs a camera and at least one
					// layer.
					if (scene.xml == null) {
						scene.xml = buildSceneXml(scene);
					}
					sceneInfos.add(scene);
				}
			}
		} catch (JSONException e) {
			locLogger.warn(e.getMessage(), e);
		}
		return sceneInfos;
	}

	/**
	 * 把layers数组中的数据转换成具体的对象
	 *
	 * @param jsonLayerArray layers数组（json格式）
	 * @return layers中每个元素都被转换成Layer3D (包括子类)
	 */
	private List<Layer3D> parseLayers(JSONArray jsonLayerArray) {
		// Each element is tried against Layer3DDataset, Layer3DVectorFile, Layer3DMap and
		// TerrainLayer in that order, and the first whose properties exactly match the element's
		// keys wins; an element matching none becomes a base Layer3D. An element that is not a
		// JSON object, or a dataset layer with a bad setting, is skipped and the rest are still
		// parsed.
		List<Layer3D> result = new ArrayList<>();
		if (jsonLayerArray != null) {
			for (int i = 0; i < jsonLayerArray.length(); i++) {
				try {
					JSONObject jsonLayer = jsonLayerArray.getJSONObject(i);
					if (hasAllProperties(jsonLayer, Layer3DDataset.class)) {
						Layer3DDataset layerDataset = jsonConverter.toObject(jsonLayer.toString(), Layer3DDataset.class);
						// get throws when the key is missing, which the catch below turns
						// into silently skipping the whole layer; a null or literal "null" value leaves
						// the setting unset.
						Object layerSetting = jsonLayer.get("layer3DSetting");
						if(!JSONObject.NULL.equals(layerSetting) && !"null".equals(layerSetting)) {
							// The setting gets the same exact-key matching as the layers, so its
							// concrete type depends only on which keys it carries.
							layerDataset.layer3DSetting = parseLayerSetting(jsonLayer.getJSONObject("layer3DSetting"));
						}
						result.add(layerDataset);
					} else if (hasAllProperties(jsonLayer, Layer3DVectorFile.class)) {
						result.add(jsonConverter.toObject(jsonLayer.toString(), Layer3DVectorFile.class));
					}else if (hasAllProperties(jsonLayer, Layer3DMap.class)) {
						result.add(jsonConverter.toObject(jsonLayer.toString(), Layer3DMap.class));
					} else if (hasAllProperties(jsonLayer, TerrainLayer.class)) {
						result.add(jsonConverter.toObject(jsonLayer.toString(), TerrainLayer.class));
					} else {
						result.add(jsonConverter.toObject(jsonLayer.toString(), Layer3D.class));
					}
				} catch (JSONException e) {
					continue;
				}
			}
		}
		return result;
	}

	/**
	 * 解析json相应属性
	 *
	 * @param jsonLayerSetting
	 * @return
	 */
	private Layer3DSetting parseLayerSetting(JSONObject jsonLayerSetting) throws JSONException {
		// Checks image, grid, then vector settings before falling back to the base Layer3DSetting,
		// so a JSON object whose keys match none of the three still converts, into the base type.
		if (jsonLayerSetting == null) {
			return null;
		}
		if (hasAllProperties(jsonLayerSetting, Layer3DSettingImage.class)) {				// image layer3dsetting
			return jsonConverter.toObject(jsonLayerSetting.toString(), Layer3DSettingImage.class);
		} else if (hasAllProperties(jsonLayerSetting, Layer3DSettingGrid.class)) {		// grid layer3dsetting
			return jsonConverter.toObject(jsonLayerSetting.toString(), Layer3DSettingGrid.class);
		} else if (hasAllProperties(jsonLayerSetting, Layer3DSettingVector.class)) { 	// vector layer3dsetting
			return jsonConverter.toObject(jsonLayerSetting.toString(), Layer3DSettingVector.class);
		} else {                                                                        // base layer3dsetting
			return jsonConverter.toObject(jsonLayerSetting.toString(), Layer3DSetting.class);
		}
	}

	/**
	 * 判断json 是否包含Layer3d类里面的所有属性
	 *
	 * @param jsonLayer layer3d 对象(json 格式)
	 * @param layer     Class对象
	 * @return 包含所有属性返回 true, 否则返回 false;
	 */
	private boolean hasAllProperties(JSONObject jsonLayer, Class<?> layer) {
		// True only if the JSON key set equals the class's properties: every public field
		// (getFields also returns inherited public ones) and every bean property except "class"
		// must be a key, and the number of keys must equal that count. Example: for a class with
		// only public fields a and b, {"a":1,"b":2} gives count 2 = length 2 and returns true;
		// adding "c" makes length 3 and returns false; {"a":1} fails at the missing b.
		int count = 0;
		Field[] fields = layer.getFields();
		for (Field field : fields) {
			if(!jsonLayer.has(field.getName())) {
				return false;
			}
			count++;
		}

		try {
			BeanInfo beanInfo  = Introspector.getBeanInfo(layer);

			PropertyDescriptor[] properties = beanInfo.getPropertyDescriptors();
			for (PropertyDescriptor property : properties) {
				// Introspector reports getClass() as a property named "class", which never appears
				// in the JSON, so it is left out of both the check and the count.
				if (!property.getName().equals("class")) {
					if (!jsonLayer.has(property.getName())) {
						return false;
					}
					count++;
				}
			}
		} catch (IntrospectionException e) {
			// A class that cannot be introspected never matches, so parsing moves on to the next
			// candidate type.
			return false;
		}

		if (jsonLayer.length() != count) {
			return false;
		}
		return true;
	}

	/**
	 * Baseline for every generated scene: globe type, visible atmosphere, disabled fog and hidden
	 * grid. It sets no camera and no layers, and callers add both before buildSceneXml, which
	 * reads them.
	 */
	private SceneInfo createDefaultSceneInfo() {
		SceneInfo sceneInfo = new SceneInfo();
		sceneInfo.atmosphere = new Atmosphere();
		sceneInfo.atmosphere.visible = true;
		Fog fog = new Fog();
		fog.color = new Color(255, 255, 255, 255);
		fog.density = 1;
		fog.enable = false;
		fog.endDistance = 1;
		fog.mode = FogMode.EXP;
		fog.startDistance = 0;
		sceneInfo.fog = fog;
		LatLonGrid latLonGrid = new LatLonGrid();
		latLonGrid.textVisible = true;
		latLonGrid.visible = false;
		sceneInfo.latLonGrid = latLonGrid;
		sceneInfo.maxCameraDistance = 47836027.5;
		sceneInfo.minCameraDistance = 6367103;
		// Subclasses can override getDefaultScenceName to rename every generated scene.
		sceneInfo.name = getDefaultScenceName();
		sceneInfo.scaleLegendVisible = true;
		sceneInfo.sceneType = SceneType.GLOBE;
		sceneInfo.terrainExaggeration = 1;
		sceneInfo.cameraFOV = 45;
		sceneInfo.fogVisibleAltitude = 20000;
		return sceneInfo;
	}

    /**
     * 获取默认场景名称
     *
     * @return
     */
    protected String getDefaultScenceName() {
        return "默认场景";
    }

    /**
     * 初始化常用参数,便于返回时快速使用
     *
     * @param configFileName 配置文件路径
     * @return sceneinfo
     */
	protected SceneInfo initSceneInfoForDEM(String configFileName) {
		// Reads the terrain config XML through the cache reader. The file must have Bounds with
		// Left, Right, Top and Bottom holding text, or parsing fails with an exception.
		SceneInfo sceneInfo = createDefaultSceneInfo();
		byte[] bytes = cacheRealspaceDataReader.getFileBytesByPath(configFileName);
		InputStream sceneInfoStage = new ByteArrayInputStream(bytes);
		Document doc = XMLTool.parse(sceneInfoStage);
		Node root = doc.getFirstChild();
		// 修改场景中摄像头位置为 地形包围盒中心地形的最高海拔
		Camera camera = new Camera();
		Node bounds = XMLTool.getChildNode(root, "sml:Bounds");
		// Camera sits over the box centre: Left 100 and Right 110 give longitude 105, and latitude
		// is the Top/Bottom mean in the same way.
		camera.longitude = (Double.parseDouble(XMLTool.getChildNode(bounds, "sml:Left").getFirstChild().getNodeValue())
				+ Double.parseDouble(
						XMLTool.getChildNode(bounds, "sml:Right").getFirstChild().getNodeValue()))
				/ 2.0;
		camera.latitude = (Double.parseDouble(XMLTool.getChildNode(bounds, "sml:Top").getFirstChild().getNodeValue())
				+ Double.parseDouble(
						XMLTool.getChildNode(bounds, "sml:Bottom").getFirstChild().getNodeValue()))
				/ 2.0;

		Node heightRange = XMLTool.getChildNode(root, "sml:HeightRange");
		if (heightRange != null) {
			camera.altitude = Double.parseDouble(
					XMLTool.getChildNode(heightRange, "sml:MaxHeight")
							.getFirstChild().getNodeValue());
		}
		// A MaxHeight below 1e-05, such as 0 or a negative value, is replaced by 2000.
		if (camera.altitude < 1e-05) {
			camera.altitude = 2000;
		}

		camera.tilt = 0.0;
		camera.heading = 360.0;
		camera.altitudeMode = AltitudeMode.ABSOLUTE_UNDER_GROUND;
		sceneInfo.camera = camera;
		sceneInfo.layers = new ArrayList<Layer3D>();
		// setDefaultLayerValues copies layerName and configFile, so both must be set before this
		// call; the layer is then marked as a TIN terrain file layer.
		layer3d = setDefaultLayerValues(new TerrainLayer());
		((TerrainLayer) layer3d).cacheType = TerrainCacheType.TIN;
		layer3d.layer3DType = Layer3DType.TerrainFileLayer;
		sceneInfo.layers.add(layer3d);
		// Runs last because buildSceneXml needs the camera and the first layer set above.
		sceneInfo.xml = buildSceneXml(sceneInfo);
		return sceneInfo;
	}

	/**
	 * 初始化常用参数,便于返回时快速使用
	 * 
	 * @param configFileName
	 *            配置文件路径
	 * @return sceneinfo
	 */
	protected SceneInfo initSceneInfoForIMG(String configFileName) {
		// Same steps as the DEM variant, but the altitude comes from the box width rather than a
		// height range.
		SceneInfo sceneInfo = createDefaultSceneInfo();
		byte[] bytes = cacheRealspaceDataReader.getFileBytesByPath(configFileName);
		InputStream sceneInfoStage = new ByteArrayInputStream(bytes);
		Document doc = XMLTool.parse(sceneInfoStage);
		Node root = doc.getFirstChild();
		// 修改场景中摄像头位置为 影像包围盒中心,高度按包围盒宽度计算
		Camera camera = new Camera();
		Node bounds = XMLTool.getChildNode(root, "sml:Bounds");
		double left = Double
				.parseDouble(XMLTool.getChildNode(bounds, "sml:Left").getFirstChild().getNodeValue());
		double right = Double
				.parseDouble(XMLTool.getChildNode(bounds, "sml:Right").getFirstChild().getNodeValue());
		camera.longitude = (left + right) / 2.0;
		camera.latitude = (Double.parseDouble(XMLTool.getChildNode(bounds, "sml:Top").getFirstChild().getNodeValue())
				+ Double.parseDouble(
						XMLTool.getChildNode(bounds, "sml:Bottom").getFirstChild().getNodeValue()))
				/ 2.0;
		// Altitude is twice the box width in meters: a 0.5-degree-wide image gives one degree's
		// length as returned by TileTool. A zero or reversed width gives a value of 0 or less,
		// which the next check turns into 2000.
		camera.altitude = (right - left) * TileTool.getMeterPerMapUnit(Unit.DEGREE)*2;
		if (camera.altitude < 1e-05) {
			camera.altitude = 2000;
		}
		camera.tilt = 0.0;
		camera.heading = 0.0;
		camera.altitudeMode = AltitudeMode.ABSOLUTE_UNDER_GROUND;
		sceneInfo.camera = camera;
		sceneInfo.layers = new ArrayList<Layer3D>();
		layer3d = setDefaultLayerValues(new Layer3DImageFile());
		sceneInfo.layers.add(layer3d);
		sceneInfo.xml = buildSceneXml(sceneInfo);
		return sceneInfo;
	}

	/**
	 * 初始化常用参数,便于返回时快速使用
	 * 
	 * @param configFileName
	 *            配置文件路径
	 * @return sceneinfo
	 */
	protected SceneInfo initSceneInfo(String configFileName) {

		// Config bytes come from a DataGetterFor3DCache tileset when there is one; otherwise
		// configFileName is read through the cache reader.
		byte[] bytes=null;
		if (tileset!=null&&tileset instanceof DataGetterFor3DCache){
			bytes=((DataGetterFor3DCache)tileset).getConfigBytes();
		}else {
			bytes = cacheRealspaceDataReader.getFileBytesByPath(configFileName);
		}

		SceneInfo sceneInfo = createDefaultSceneInfo();
		// The bytes are first read as JSON with an optional "position" object; a JSONException
		// from parsing or from a missing x, y or z sends control to the XML branch, which parses
		// the same bytes.
		try {
			// Decoded with the platform default charset.
			String sceneInfoJson = new String(bytes);
			if (sceneInfoJson != null) {
				JSONObject sceneInfoJosn = new JSONObject(sceneInfoJson);
				// optJSONObject returns null when "position" is absent; the camera then keeps
				// its default position.
				JSONObject scenePos = sceneInfoJosn.optJSONObject("position");
				// 修改场景中摄像头位置
				Camera camera = new Camera();
				if (scenePos != null) {
					camera.longitude = scenePos.getDouble("x");
					camera.latitude = scenePos.getDouble("y");
					camera.altitude = scenePos.getDouble("z");
				}
				if (camera.altitude < 1e-05) {
					camera.altitude = 2000;
				}
				camera.tilt = 0.0;
				camera.heading = 360.0;
				camera.altitudeMode = AltitudeMode.ABSOLUTE_UNDER_GROUND;
				sceneInfo.camera = camera;
			}
		} catch (JSONException e) {
			// XML branch: Position X, Y and Z are used directly as longitude, latitude and
			// altitude, with the same 2000 floor; when parse returns null no camera is set.
			Document doc = XMLTool.parse(new ByteArrayInputStream(bytes));
			if (doc != null) {
				Node root = doc.getFirstChild();
				// 修改场景中摄像头位置
				Camera camera = new Camera();
				Node position = XMLTool.getChildNode(root, "sml:Position");
				camera.longitude = Double.parseDouble(
						XMLTool.getChildNode(position, "sml:X").getFirstChild().getNodeValue());
				camera.latitude = Double.parseDouble(
						XMLTool.getChildNode(position, "sml:Y").getFirstChild().getNodeValue());

				camera.altitude = Double.parseDouble(
						XMLTool.getChildNode(position, "sml:Z").getFirstChild().getNodeValue());
				if (camera.altitude < 1e-05) {
					camera.altitude = 2000;
				}

				camera.tilt = 0.0;
				camera.heading = 360.0;
				camera.altitudeMode = AltitudeMode.ABSOLUTE_UNDER_GROUND;
				sceneInfo.camera = camera;
			}
		}
		sceneInfo.layers = new ArrayList<Layer3D>();
		// Config-file scenes get a single base Layer3D typed as an OSGB layer.
		layer3d = setDefaultLayerValues(new Layer3D());
		layer3d.layer3DType = Layer3DType.OSGBLayer;
		sceneInfo.layers.add(layer3d);
		sceneInfo.xml = buildSceneXml(sceneInfo);
		return sceneInfo;
	}

	/**
	 * 构造默认场景配置
	 * 
	 * @param scene
	 *            sceneinfo
	 */
	private String buildSceneXml(SceneInfo scene) {
		// Loads resource/scene.xml from the classpath and fills its empty placeholder tags with
		// replaceFirst, so only the first occurrence of each placeholder is filled and absent
		// placeholders are ignored. If the template cannot be read, the IOException is logged and
		// null is returned.
		String xml = null;
		try {
			xml = IOUtils.toString(
					this.getClass().getClassLoader().getResourceAsStream("resource/scene.xml"),
					"UTF-8");
		} catch (IOException e) {
			locLogger.warn(e.getMessage(), e);
		}
		if (xml != null) {
			// 替换魔术字符串
			xml = xml.replaceFirst("<sml:Name></sml:Name>", "<sml:Name>" + scene.name + "</sml:Name>");

			// The camera's geographic position is converted to Cartesian coordinates, and each one
			// is multiplied by 1000 before being written.
			double[] descCoordinates = PrjCoordSysConversionTool
					.gpsPoint2DescartesPoint(scene.camera.latitude, scene.camera.longitude,
							scene.camera.altitude);

			// 此处配置相对路径
			String configFilePathRelation = "./" + fileOperater.getFileName(configFile);
			xml = xml.replaceFirst("<sml:x></sml:x>",
					"<sml:x>" + descCoordinates[0] * 1000 + "</sml:x>");
			xml = xml.replaceFirst("<sml:y></sml:y>",
					"<sml:y>" + descCoordinates[1] * 1000 + "</sml:y>");
			xml = xml.replaceFirst("<sml:z></sml:z>",
					"<sml:z>" + descCoordinates[2] * 1000 + "</sml:z>");

			// SunDateTime is the current local time, so two builds of the same scene produce
			// different XML.
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			String dateValue = dateFormat.format(new Date());

			xml = xml.replaceFirst("<sml:SunDateTime></sml:SunDateTime>",
					"<sml:SunDateTime>" + dateValue + "</sml:SunDateTime>");
			// Caption, layer name and data name all come from the first layer only.
			xml = xml.replaceFirst("<sml:Caption></sml:Caption>",
					"<sml:Caption>" + scene.layers.get(0).caption + "</sml:Caption>");
			xml = xml.replaceFirst("<sml:DataSourceAlias></sml:DataSourceAlias>",
					"<sml:DataSourceAlias>" + configFilePathRelation + "</sml:DataSourceAlias>");
			xml = xml.replaceFirst("<sml:LayerName></sml:LayerName>",
					"<sml:LayerName>" + scene.layers.get(0).name + "</sml:LayerName>");
			xml = xml.replaceFirst("<sml:dataName></sml:dataName>",
					"<sml:dataName>" + scene.layers.get(0).dataName + "</sml:dataName>");
			// getCacheFileType may read the config file again, and a null result is written as the
			// text "null".
			xml = xml.replaceFirst("<sml:CacheFileType></sml:CacheFileType>",
					"<sml:CacheFileType>" + getCacheFileType() + "</sml:CacheFileType>");
		}

		return xml;

	}

	/**
	 * Fills the fields shared by every generated layer; caption, name and dataName all take
	 * layerName. It returns the same object so calls can be chained.
	 */
	private Layer3D setDefaultLayerValues(Layer3D layer3d) {
		layer3d.alwaysRender = true;
		layer3d.caption = layerName;
		layer3d.dataConfigPath = configFile;
		layer3d.dataName = layerName;
		layer3d.editable = false;
		layer3d.hasLocalCache = true;
		layer3d.isWebDatasource = false;
		layer3d.level = -1;
		layer3d.maxVisibleAltitude = 0;
		layer3d.minVisibleAltitude = 0;
		layer3d.name = layerName;
		layer3d.oldCache = false;
		layer3d.queryable = false;
		layer3d.useTwoDimenCache = false;
		layer3d.visible = true;
		layer3d.visibleDistance = 0;
		return layer3d;
	}

	@Override
	public List<String> getSceneNames() throws RealspaceException {
		// Names are returned in sceneInfos order, one per entry.
		List<String> sceneNames=new ArrayList<>();
		for (SceneInfo sceneInfo:sceneInfos
			 ) {
			sceneNames.add(sceneInfo.name);
		}

		return sceneNames;
	}

	@Override
	public SceneInfo getSceneInfo(String sceneName) throws RealspaceException {
		// The first scene whose name equals sceneName wins; with no match the result is null.
		for (SceneInfo sceneInfo:sceneInfos
				) {
			if (sceneInfo.name .equals( sceneName)){
				return sceneInfo.copy();
			}
		}
		return null;
	}

	@Override
	public String getDataVersion(String dataName, int left, int top, int level, String format)
			throws RealspaceException {
		// Tile version lookups return null, meaning no version information.
		return null;
	}

	@Override
	public String getDataVersion(String dataName, String dataPath) throws RealspaceException {
		throw new UnsupportedOperationException();
	}

	@Override
	public RealspaceDataResult getData(RealspaceDataParam dataParam) throws RealspaceException {
		// A dynamic local reader answers every request itself, ahead of the tileset.
		if(cacheRealspaceDataReader instanceof DynamicLocalRealspaceDataReaderImpl){
			return cacheRealspaceDataReader.getData(dataParam);
		}
		//数据为tileset时 优先用tileset读取
		if(tileset != null) {
			// Goes to the tileset when the lookup is by index, or when a relative path is given
			// that does not end in .dat or .json. Other requests, including a null path not found
			// by index, go to the reader at the end.
			if((dataParam.relativePath != null && !(dataParam.relativePath.endsWith(".dat")||dataParam.relativePath.endsWith(".json")))|| dataParam.dataFindType==DataFindType.FINDBYINDEX){
				//如果是ITS服务则直接从tileset读取
				if(tileset instanceof DataGetterFor3DCache){
					RealspaceDataResult dataResult = new RealspaceDataResult();
					String ralativePath = dataParam.relativePath;
					// Index lookups use x, y and level; otherwise the tile is looked up by
					// relative path.
					if (dataParam.dataFindType==DataFindType.FINDBYINDEX){
						dataResult.dataContent = ((DataGetterFor3DCache) tileset).getTileData(dataParam.xIndex, dataParam.yIndex, dataParam.level);
					}else {
						dataResult.dataContent =((DataGetterFor3DCache) tileset).getTileData(ralativePath);
					}
					// Null content falls through to the cache reader below instead of being
					// returned.
					if(dataResult.dataContent!=null){
						return dataResult;
					}
				}
				else{
					// With a tileset that is not a DataGetterFor3DCache, such requests return null
					// and the reader is not consulted.
					return null;
				}
			}
		}
		return cacheRealspaceDataReader.getData(dataParam);
	}

	/**
	 * 单场景单数据
	 */
	@Override
	public RealspaceDataResult getData(String sceneName, String dataName,
			RealspaceDataParam dataParam) throws RealspaceException {
		// The scene name must match and its first layer's name must equal dataName; the request
		// then goes straight to the reader, bypassing the tileset routing of the one-argument
		// getData.
		for (SceneInfo sceneInfo:sceneInfos
					 ) {
			if (sceneInfo.name .equals( sceneName)&&sceneInfo.layers.get(0).name.equals(dataName)){
				return cacheRealspaceDataReader.getData(dataParam);
			}
		}
		return null;
	}

	@Override
	public RealspaceDataResult[] outputDataToMemory(String sceneName, String layerName,
			Output3DDataToMemoryParam outputInfo) throws RealspaceException {
		throw new UnsupportedOperationException();
	}

	/**
	 * dataName is ignored; the tileset's config bytes come first, otherwise the call goes through
	 * the two-argument form.
	 */
	@Override
	public byte[] getDataConfig(String dataName) throws RealspaceException {
		//数据优先使用tileset读取
		if(tileset != null&&tileset instanceof DataGetterFor3DCache) {
			return  ((DataGetterFor3DCache)tileset).getConfigBytes();
		}
		return getDataConfig(dataName, CompressType.NONE);
	}

	/**
	 * The type argument does not change the bytes returned: they are either the tileset config or
	 * the raw config file.
	 */
	@Override
	public byte[] getDataConfig(String dataName, CompressType type) throws RealspaceException {
		//数据优先使用tileset读取
		if(tileset != null&&tileset instanceof DataGetterFor3DCache) {
			return  ((DataGetterFor3DCache)tileset).getConfigBytes();
		}
		return cacheRealspaceDataReader.getFileBytesByPath(configFile);
	}

	@Override
	public byte[] getModelIndex(String dataName) throws RealspaceException {
		throw new UnsupportedOperationException();
	}

	@Override
	public byte[] getVectorIndex(String dataName) throws RealspaceException {
		// dataName is ignored; the one vector index comes from the reader.
		return cacheRealspaceDataReader.getVectorIndex();
	}

	@Override
	public List<RealspaceDataInfo> getDataInfos() throws RealspaceException {
        //缓存
        if (dataInfoCache != null) {
            // Built on the first call and then returned as the same list instance, so later
            // changes to layerName or dataType are not reflected and callers share the list.
            return dataInfoCache;
        }

        dataInfoCache = new ArrayList<>();
        RealspaceDataInfo dataInfo = new RealspaceDataInfo();
        dataInfo.dataName = layerName;
        dataInfo.dataType = getDataType();
        dataInfoCache.add(dataInfo);
        return dataInfoCache;
	}

    private RealspaceDataType getDataType() {
        return dataType;
    }

    @Override
	public boolean isDataAvailable(String dataName) throws RealspaceException {
        // Only an exact, case-sensitive match with layerName counts as available.
        if (dataName.equals(layerName)) {
            return true;
        }
		return false;
	}

	@Override
	public boolean isSceneAvailable(String sceneName) throws RealspaceException {
		// No scene is ever reported available by this provider.
		return false;
	}

	@Override
	public boolean isSecurityEnabled() {
		// Security is on by default: it is off only when the context exists and the property is
		// set to something other than "true" in any case. Example: "TRUE" gives true and "yes"
		// gives false.
		if (providerContext != null && providerContext.getProperty("realspaceSecurityEnabled") != null) {
			return providerContext.getProperty("realspaceSecurityEnabled").equalsIgnoreCase("true");
		}
		return true;
	}

	@Override
	public String getCacheAccessKey() {
		return cacheKey;
	}

	@Override
	public boolean cleanCacheData(String sceneName) throws RealspaceException {
		throw new UnsupportedOperationException();
	}

	@Override
	public List<OfflineDataInfo> getOfflineDataPaths(String dataName, String datasourceType)
			throws RealspaceException {
		throw new UnsupportedOperationException();
	}

	@Override
	public RealspaceTilesRevisionInfo getTilesRevisionInfo(String dataName, long timeStamp)
			throws RealspaceException {
		throw new UnsupportedOperationException();
	}

	@Override
	public PrjCoordSys getLayerPrj(String scenaName, String layerName) throws RealspaceException {
		throw new UnsupportedOperationException();
	}

    @Override
    public String getLayerExtendXML(String sceneName, String dataName) throws RealspaceException {
        // The memo ignores sceneName and dataName, so the first generated XML, with its caption
        // and timestamp, is returned for every later call.
        if (this.extendXmlCache != null) {
            return this.extendXmlCache;
        }

        //如果没有该文件,不直接返回null,而是生成默认的扩展配置
		if (tileset!=null || !ArrayUtils.isNotEmpty(cacheRealspaceDataReader.getFileBytesByPath(fileOperater.getFullpath(configFile,"extendxml.xml")))) {
			String xml = null;
			SceneInfo sceneInfo = null;
			for (SceneInfo sceneInfo1 : sceneInfos
					) {
				// The loop does not break, so when several scenes match, the last one is used,
				// unlike getSceneInfo, which takes the first.
				if (sceneInfo1.name .equals( sceneName)&&sceneInfo1.layers.get(0).name.equals(dataName)){
					sceneInfo = sceneInfo1;
				}
			}
			if (sceneInfo == null) {
				// Nothing is cached on a miss, so a later call with other names can still generate
				// the XML.
				return null;
			}

			try {
				xml = IOUtils.toString(
						this.getClass().getClassLoader().getResourceAsStream("resource/extendxml.xml"),
						"UTF-8");
			} catch (IOException e) {
				locLogger.warn(e.getMessage(), e);
			}
			if (xml != null) {
				// 替换魔术字符串s
				xml = xml.replaceFirst("<sml:Caption></sml:Caption>",
						"<sml:Caption>" + sceneInfo.layers.get(0).caption + "</sml:Caption>");

				// 此处配置文件的规范路径
				String configFilePath = "";
				try {
					// If the canonical path cannot be resolved, the alias stays an empty string.
					configFilePath = fileOperater.getCanonicalPath(configFile);
				} catch (IOException e) {
					locLogger.warn(e.getMessage(), e);
				}
				// Backslashes become forward slashes, e.g. C:\data\a.scp becomes C:/data/a.scp.
				configFilePath = configFilePath.replace("\\", "/");
				xml = xml.replaceFirst("<sml:DataSourceAlias></sml:DataSourceAlias>",
						"<sml:DataSourceAlias>" + configFilePath + "</sml:DataSourceAlias>");

				SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				String dateValue = dateFormat.format(new Date());
				xml = xml.replaceFirst("<sml:ConfigueDataTime></sml:ConfigueDataTime>",
						"<sml:ConfigueDataTime>" + dateValue + "</sml:ConfigueDataTime>");

				xml = xml.replaceFirst("<sml:LayerName></sml:LayerName>",
						"<sml:LayerName>" + sceneInfo.layers.get(0).name + "</sml:LayerName>");
				// The layer type is written as OSGBLayer whatever the scene's layer type is.
				xml = xml.replaceFirst("<sml:LayerType></sml:LayerType>",
						"<sml:LayerType>" + "OSGBLayer" + "</sml:LayerType>");
				xml = xml.replaceFirst("<sml:CacheFileType></sml:CacheFileType>",
						"<sml:CacheFileType>" + getCacheFileType() + "</sml:CacheFileType>");

			}

			// A null xml, from an unreadable template, is stored too, but since the check at the
			// top tests for null, the next call tries again.
			this.extendXmlCache = xml;
			return extendXmlCache;
		}

		return this.extendXmlCache;
    }

    /**
     * 获取缓存文件类型,如果是Tileset 直接返回OSGB
     *
     * @return
     */
    private String getCacheFileType() {

    	// With any tileset the type is fixed and the config file is not read.
    	if (tileset!=null){
    		return "OSGB";
		}
        byte[] bytes = cacheRealspaceDataReader.getFileBytesByPath(configFile);
        // The config bytes are scanned as UTF-8 lines. Only a line that starts with the tag, with
        // no indentation, is considered, and the first one whose last dot comes before the closing
        // tag decides the result. If no line qualifies, the result is null.
        try(BufferedReader in = new BufferedReader(new InputStreamReader(new ByteArrayInputStream(bytes), "UTF-8"))) {
            String s1 = "<sml:FileName>";
            String s;
            while ((s = in.readLine()) != null) {
                if (s.startsWith(s1)) {
                    //<sml:FileName>ROOT.cbd</sml:FileName>
                    int index = s.lastIndexOf(".") + 1;
                    int index2 = s.lastIndexOf("</sml:FileName>");
                    if (index < index2) {
                        // Takes the text after the last dot, uppercased, so a file name a.b.osgb
                        // gives OSGB.
                        return s.substring(index, index2).toUpperCase();
                    }
                }
            }

        } catch (IOException e) {
            locLogger.warn(e.getMessage(), e);
        }
        return null;
    }

}
