/*
 * Answers 3D scene and data queries by sending HTTP GET requests to paths under one configured
 * root URL, then decoding the JSON, XML or raw bytes that come back. Configuration comes through
 * the constructor or setProviderContext, and applySetting must run before any request, because
 * every URL starts from the trimmed root and the tile query reads credentials from the stored
 * setting. Scene names, per-scene info and the data info list are fetched on first use and then
 * kept in instance fields. Layer JSON is matched to a concrete layer or layer-setting class by
 * comparing its keys with that class's public fields and bean properties. Several interface
 * methods return fixed values without contacting the server.
 */
package com.torrerio.services.providers;

import com.torrerio.services.components.commontypes.CompressType;
import com.torrerio.services.components.commontypes.DataFindType;
import com.torrerio.services.components.commontypes.Layer3D;
import com.torrerio.services.components.commontypes.Layer3DDataset;
import com.torrerio.services.components.commontypes.Layer3DMap;
import com.torrerio.services.components.commontypes.Layer3DSetting;
import com.torrerio.services.components.commontypes.Layer3DSettingGrid;
import com.torrerio.services.components.commontypes.Layer3DSettingImage;
import com.torrerio.services.components.commontypes.Layer3DSettingVector;
import com.torrerio.services.components.commontypes.Layer3DVectorFile;
import com.torrerio.services.components.commontypes.OfflineDataInfo;
import com.torrerio.services.components.commontypes.Output3DDataToMemoryParam;
import com.torrerio.services.components.commontypes.PrjCoordSys;
import com.torrerio.services.components.commontypes.RealspaceDataInfo;
import com.torrerio.services.components.commontypes.RealspaceDataParam;
import com.torrerio.services.components.commontypes.RealspaceDataResult;
import com.torrerio.services.components.commontypes.RealspaceException;
import com.torrerio.services.components.commontypes.RealspaceTilesRevisionInfo;
import com.torrerio.services.components.commontypes.SceneInfo;
import com.torrerio.services.components.commontypes.TerrainLayer;
import com.torrerio.services.components.spi.ProviderContext;
import com.torrerio.services.components.spi.ProviderContextAware;
import com.torrerio.services.components.spi.RealspaceProvider;
import com.torrerio.services.components.spi.RestProviderSetting;
import com.torrerio.services.components.spi.ServiceRuntimeException;
import com.torrerio.services.providers.http.Request;
import com.torrerio.services.rest.decoders.JsonDecoder;
import com.torrerio.services.util.ResourceManager;

import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.restlet.data.Method;
import org.slf4j.cal10n.LocLogger;
import org.slf4j.cal10n.LocLoggerFactory;

/**
 * 先REST请求目录得到场景名；再根据场景名REST获取场景信息，里面所有图层也有；
 * 再拼接数据服务url，获取瓦片、配置、索引等
 */
public class RestRealspaceProvider extends RestProviderBase implements ProviderContextAware, RealspaceProvider {
    /**
     * Root URL with trailing slashes removed; it stays empty when the configured value is blank,
     * so requests then go to paths that begin with "/realspace".
     */
    private String serviceRootURL = StringUtils.EMPTY;
    /**
     * Null means not yet fetched. It is set only after a successful parse, so a failed fetch
     * leaves it null and the next call tries again.
     */
    private List<String> sceneNames = null;
    /**
     * Keyed by scene name and holds only non-null results. Writes happen inside a lock on this
     * map; the containsKey and get reads in getSceneInfo happen outside it.
     */
    private Map<String,SceneInfo>sceneInfoCache = new HashMap<>();
    /**
     * Filled once by getDataInfos, in the order of the server's data name list; any null that
     * fetchDataInfo returns is stored as is.
     */
    private List<RealspaceDataInfo> dataInfos = null;
    private static final JsonDecoder jsonDecoder = new JsonDecoder();
    private static ResourceManager resourceManager = new ResourceManager(
        "com.torrerio.services.providers.RRPResource");
    private static LocLoggerFactory locLoggerFactory = new LocLoggerFactory(resourceManager);
    private static LocLogger logger = locLoggerFactory.getLocLogger(RestRealspaceProvider.class);
    /**
     * Read by getRestProviderSetting and by getDataByParam for the userName and password query
     * parameters.
     */
    private RestRealspaceProviderSetting setting = null;

    /**
     * Leaves setting null and serviceRootURL empty; setProviderContext has to be called before any
     * request is made.
     */
    public RestRealspaceProvider() {
    }

    public RestRealspaceProvider(RestRealspaceProviderSetting config) {
        applySetting(config);

    }

    @Override
    public void setProviderContext(ProviderContext ctx) {
        RestRealspaceProviderSetting config = ctx
            .getConfig(RestRealspaceProviderSetting.class);
        applySetting(config);

    }

    /**
     * The setting is stored and the base class initialised before the URL is checked. An invalid
     * URL therefore only logs an error and leaves serviceRootURL at its previous value, which is
     * empty on a fresh instance.
     */
    private void applySetting(RestRealspaceProviderSetting config) {
        setting = config;
        super.init((RestProviderSetting) config);
        String temp;
        if (config.restServiceRootURL != null && config.restServiceRootURL.trim().length() != 0) {
            temp = config.restServiceRootURL.trim();
            while (temp.endsWith("/")) {
                temp = temp.substring(0, temp.length() - 1);
            }
            if (temp.length() == 0) {
                logger.error(resourceManager.getMessage("INVALID_SERVICE_URL"));
                return;
            }
            this.serviceRootURL = temp;
        } else {
            logger.error(resourceManager.getMessage("INVALID_SERVICE_URL"));
            return;
        }
    }

    @Override
    public List<String> getSceneNames() throws RealspaceException {
        // No lock here, so concurrent first calls can each fetch the list; the last one to finish
        // overwrites the field.
        if (null == this.sceneNames) {
            return fetchSceneNames();
        }
        return this.sceneNames;
    }

    private List<String> fetchSceneNames() {
        String sceneMaps = "%s/realspace/scenes.json";
        String requestUrl = String.format(sceneMaps, serviceRootURL);
        Request request = new Request(Method.GET, requestUrl);
        try {
            String jsonstr = executeRequestForText(request, CacheModel.WHENDISCONNECTED);
            // Expects a JSON array of objects, each with a "name" string. One bad entry throws
            // JSONException, and the whole list is discarded.
            JSONArray jsonary = new JSONArray(jsonstr);
            List<String> sceneNames = new ArrayList<>();
            for (int i = 0; i < jsonary.length(); i++) {
                JSONObject jsonobj = jsonary.getJSONObject(i);
                String scenename = jsonobj.getString("name");
                sceneNames.add(scenename);
            }
            this.sceneNames = sceneNames;
            return sceneNames;
        } catch (RestRequestException e) {
            logger.error(e.getMessage());
        } catch (JSONException e) {
            logger.error(resourceManager.getMessage("REQUEST_JSON_EXCEPTION", requestUrl));
        }
        // Reached on any failure; this empty list is not cached.
        return new ArrayList<>();
    }

    @Override
    public SceneInfo getSceneInfo(String sceneName) throws RealspaceException {
        // Fast path without the lock. Each hit returns a new SceneInfo built from the cached one,
        // not the cached instance itself.
        if(this.sceneInfoCache.containsKey(sceneName)){
            return new SceneInfo(this.sceneInfoCache.get(sceneName));
        }
        SceneInfo sceneInfo = fetchSceneInfo(sceneName);
        // The check is repeated under the lock so that, when two threads fetch the same scene, the
        // first result stored is the one kept.
        synchronized (this.sceneInfoCache){
            if(!this.sceneInfoCache.containsKey(sceneName)&&sceneInfo!=null){
                this.sceneInfoCache.put(sceneName,sceneInfo);
            }
        }
        // When fetchSceneInfo returned null, nothing was cached and the caller gets null.
        if(this.sceneInfoCache.containsKey(sceneName))
        return new SceneInfo(this.sceneInfoCache.get(sceneName));
        return null;
    }

    private SceneInfo fetchSceneInfo(String sceneName) {
        String sceneSvaeFileUrl = "%s/realspace/scenes/%s.json";
        String requestUrl = String.format(sceneSvaeFileUrl, this.serviceRootURL, sceneName);
        SceneInfo info = null;
        try {
            String jsonstr = executeRequestForText(new Request(Method.GET, requestUrl),CacheModel.WHENDISCONNECTED);
            // The text is decoded twice: once whole into SceneInfo, then the "layers" array again
            // through parseLayers, so each layer gets its concrete subclass.
            info = jsonDecoder.toObject(jsonstr, SceneInfo.class);
            JSONObject sceneObject = new JSONObject(jsonstr);
            // getJSONArray throws when "layers" is missing, which surfaces as a
            // ServiceRuntimeException naming the scene.
            JSONArray layersAry = sceneObject.getJSONArray("layers");
            List<Layer3D> layerArray = parseLayers(layersAry);
            info.layers=layerArray;

            // 获取scene-xml
            String sceneXmlUrl = "%s/realspace/scenes/%s.xml";
            String xmlUrl = String.format(sceneXmlUrl, this.serviceRootURL, sceneName);
            // The XML is fetched only after the JSON succeeds. If this request fails and
            // handleExeption returns, info is still returned with its layers set and xml as
            // decoded.
            info.xml = executeRequestForText(new Request(Method.GET, xmlUrl), CacheModel.WHENDISCONNECTED);

        } catch (JSONException e) {
            throw new ServiceRuntimeException(
                resourceManager.getMessage("REQUEST_SCENEINFO_JSON_EXCEPTION", sceneName), e);
        } catch (RestRequestException e) {
            handleExeption(e);
        }
        return info;
    }

    /**
     * Keeps the order of the input array. Entries that raise JSONException are skipped without
     * logging, so the result can be shorter than the array.
     */
    private List<Layer3D> parseLayers(JSONArray layersAry) {
        List<Layer3D> layers = new ArrayList<>();
        if (null == layersAry) {
            return layers;
        }
        int len = layersAry.length();
        for (int i = 0; i < len; i++) {
            try {
                JSONObject layer = layersAry.getJSONObject(i);
                // The order of checks matters: the first class whose key set matches exactly wins,
                // and anything that matches none falls back to the base Layer3D type.
                if (isJsonOfClass(layer, Layer3DDataset.class)) {
                    Layer3DDataset dataset = jsonDecoder.toObject(layer.toString(), Layer3DDataset.class);
                    // get throws when the key is absent, which skips this layer through the catch
                    // below. Both JSON null and the literal text "null" leave layer3DSetting as
                    // decoded.
                    Object layerSetting = layer.get("layer3DSetting");
                    if (!JSONObject.NULL.equals(layerSetting) && !"null".equals(layerSetting)) {
                        dataset.layer3DSetting = parseLayerSetting(layer.getJSONObject("layer3DSetting"));
                    }
                    layers.add(dataset);
                } else if (isJsonOfClass(layer, Layer3DVectorFile.class)) {
                    layers.add((Layer3D) jsonDecoder.toObject(layer.toString(), Layer3DVectorFile.class));
                } else if (isJsonOfClass(layer, Layer3DMap.class)) {
                    layers.add((Layer3D) jsonDecoder.toObject(layer.toString(), Layer3DMap.class));
                } else if (isJsonOfClass(layer, TerrainLayer.class)) {
                    layers.add((Layer3D) jsonDecoder.toObject(layer.toString(), TerrainLayer.class));
                } else {
                    layers.add(jsonDecoder.toObject(layer.toString(), Layer3D.class));
                }
            } catch (JSONException e) {
            }

        }
        return layers;
    }

    /**
     * Same exact-key matching as parseLayers: it tries image, then grid, then vector settings, and
     * falls back to the base Layer3DSetting.
     */
    private Layer3DSetting parseLayerSetting(JSONObject layerSetting) throws JSONException {
        if (null == layerSetting) {
            return null;
        }
        if (isJsonOfClass(layerSetting, Layer3DSettingImage.class)) {
            return (Layer3DSetting) jsonDecoder.toObject(layerSetting.toString(), Layer3DSettingImage.class);
        }
        if (isJsonOfClass(layerSetting, Layer3DSettingGrid.class)) {
            return (Layer3DSetting) jsonDecoder.toObject(layerSetting.toString(), Layer3DSettingGrid.class);
        }
        if (isJsonOfClass(layerSetting, Layer3DSettingVector.class)) {
            return (Layer3DSetting) jsonDecoder.toObject(layerSetting.toString(), Layer3DSettingVector.class);
        }
        return jsonDecoder.toObject(layerSetting.toString(), Layer3DSetting.class);
    }

    /**
     * Builds "<root>/realspace/datas/<dataName>/data" plus a find-type path and a query string,
     * then fetches the bytes. For example, FINDBYINDEX with yIndex 3, xIndex 5, extension "bin"
     * and level 2 gives ".../data/index/3/5.bin?level=2". Note that y comes before x in the path.
     */
    private RealspaceDataResult getDataByParam(RealspaceDataParam dataParam, String sceneName, String layerName) {
        StringBuilder builder = new StringBuilder();
        builder.append(this.serviceRootURL + "/realspace/datas/" + dataParam.dataName + "/data");
        RealspaceDataResult dataResult = new RealspaceDataResult();
        dataResult.dataParam = dataParam;
        List<String> querys = new ArrayList<String>();
        if (DataFindType.FINDBYINDEX.equals(dataParam.dataFindType)) {
            builder.append(String.format("/index/%d/%d.%s",
                    dataParam.yIndex, dataParam.xIndex, dataParam.fileExtension));
            // Level 0 is sent; any negative level leaves the parameter out.
            if (dataParam.level >= 0) {
                querys.add("level=" + String.valueOf(dataParam.level));
            }
            // scene 和 layer 根据目前传来情况定
            if (StringUtils.isNotEmpty(sceneName) && StringUtils.isNotEmpty(layerName))
                querys.add(String.format("sceneName=%s&layerName=%s",sceneName,layerName));
            // 取分辨率
            if (dataParam.scale > 0d) {
                // Only a positive scale is sent, so 0 or a negative value leaves it out.
                querys.add("scale=" + String.valueOf(dataParam.scale));
            }
            // 数据版本号
            if (StringUtils.isNotBlank(dataParam.dataVersion)) {
                querys.add("dataVersion=" +
                        String.valueOf(dataParam.dataVersion));
            }
        } else if (DataFindType.FINDBYPATH.equals(dataParam.dataFindType)) {
            builder.append(String.format("/path/%s", dataParam.relativePath));
            if (dataParam.relativePathType != null) {
                querys.add("relativePathType=" + dataParam.relativePathType);
            }
        } else {
            // A null or unrecognised find type returns null without sending any request.
            return null;
        }
        String userName = this.setting.userName;
        String userPassword = this.setting.password;
        if (userName != null) {
            // Credentials are URL-encoded as UTF-8 and sent only when they are non-null; an empty
            // string still adds the parameter.
            querys.add("userName=" + URLEncoder.encode(userName, StandardCharsets.UTF_8));
        }
        if (userPassword != null) {
            querys.add("userPassword=" + URLEncoder.encode(userPassword, StandardCharsets.UTF_8));
        }
        if (dataParam.compressType != null) {
            querys.add("compressType=" + dataParam.compressType);
        }
        // "?" is always appended, so with no parameters the URL simply ends in "?". Parameters are
        // joined with '&' in the order they were added.
        builder.append("?").append(StringUtils.join(querys.toArray(new String[querys.size()]), '&'));
        byte[] bytes;
        try {
            // A failed request returns null, with nothing logged and no exception raised.
            bytes = executeRequestForByteArray(new Request(Method.GET, builder.toString()), true);
            dataResult.dataContent = bytes;
            return dataResult;
        } catch (RestRequestException e) {
            return null;
        }
    }

    @Override
    public byte[] getDataConfig(String dataName) throws RealspaceException {
        // On failure handleExeption is called, and if it returns, an empty array is returned
        // instead of the config.
        String urlTemplate = "%s/realspace/datas/%s/config";
        String url = String.format(urlTemplate, this.serviceRootURL, dataName);
        try {
            return executeRequestForByteArray(new Request(Method.GET, url), true);
        } catch (RestRequestException e) {
            handleExeption(e);
        }
        return new byte[0];
    }

    @Override
    public byte[] getDataConfig(String dataName, CompressType compressType) throws RealspaceException {
        String urlTemplate = "%s/realspace/datas/%s/config?compressType=%s";
        // compressType must be non-null, since toString is called on it while the URL is built.
        String url = String.format(urlTemplate, this.serviceRootURL, dataName, compressType.toString());
        try {
            return executeRequestForByteArray(new Request(Method.GET, url), true);
        } catch (RestRequestException e) {
            handleExeption(e);
        }
        return new byte[0];
    }

    @Override
    public byte[] getModelIndex(String dataName) throws RealspaceException {
        String urlTemplate = "%s/realspace/datas/%s/modelIndex";
        String url = String.format(urlTemplate, this.serviceRootURL, dataName);
        try {
            // Failures are swallowed and an empty array is returned, so callers cannot tell a
            // failed request from an empty index.
            return executeRequestForByteArray(new Request(Method.GET, url), true);
        } catch (RestRequestException e) {
        }
        return new byte[0];
    }

    @Override
    public byte[] getVectorIndex(String dataName) throws RealspaceException {
        String urlTemplate = "%s/realspace/datas/%s/vectorIndex";
        String url = String.format(urlTemplate, this.serviceRootURL, dataName);
        try {
            // Same pattern as getModelIndex: any request failure yields an empty array.
            return executeRequestForByteArray(new Request(Method.GET, url), true);
        } catch (RestRequestException e) {
        }
        return new byte[0];
    }

    @Override
    public List<RealspaceDataInfo> getDataInfos() throws RealspaceException {
        // Once filled, the same list instance is returned on every call; it is never refreshed.
        if (this.dataInfos != null) {
            return this.dataInfos;
        }
        List<RealspaceDataInfo> realspaceDataInfos = new ArrayList<>();
        List<String> dataNames = fetchDataNames();
        for (String dataName : dataNames) {
            // One request per data name, made in sequence.
            RealspaceDataInfo info = fetchDataInfo(dataName);
            realspaceDataInfos.add(info);
        }
        this.dataInfos = realspaceDataInfos;
        return this.dataInfos;
    }

    private List<String> fetchDataNames() {
        String dataNamesUrl = "%s/realspace/datas.json";
        String requestUrl = String.format(dataNamesUrl, serviceRootURL);
        Request request = new Request(Method.GET, requestUrl);
        List<String> dataNames = null;
        try {
            String jsonstr = executeRequestForText(request, CacheModel.WHENDISCONNECTED);
            JSONArray jsonary = new JSONArray(jsonstr);
            dataNames = new ArrayList<>();
            for (int i = 0; i < jsonary.length(); i++) {
                JSONObject jsonobj = jsonary.getJSONObject(i);
                String dataName = jsonobj.getString("name");
                dataNames.add(dataName);
            }
        } catch (JSONException e) {
            // JSON errors are rethrown unchecked, while request errors go to handleExeption; in
            // that case the method returns null if handleExeption returns.
            throw new RuntimeException(e.getMessage(), e);
        } catch (RestRequestException e) {
            handleExeption(e);
        }
        return dataNames;
    }

    private RealspaceDataInfo fetchDataInfo(String dataName) {
        String dataUrl = "%s/realspace/datas/%s.json";
        String requestUrl = String.format(dataUrl, this.serviceRootURL, dataName);
        Request request = new Request(Method.GET, requestUrl);
        RealspaceDataInfo realspaceDataInfo = null;
        try {
            // The response is decoded straight into RealspaceDataInfo by the base class.
            realspaceDataInfo = executeRequest(request, RealspaceDataInfo.class, CacheModel.WHENDISCONNECTED);
        } catch (RestRequestException e) {
            handleExeption(e);
        }
        return realspaceDataInfo;
    }

    @Override
    public boolean isDataAvailable(String dataName) throws RealspaceException {
        // Always true, without checking the server.
        return true;
    }

    @Override
    public boolean isSceneAvailable(String sceneName) throws RealspaceException {
        return true;
    }

    @Override
    public boolean isSecurityEnabled() {
        // Always true, without checking the server.
        return true;
    }

    @Override
    public String getCacheAccessKey() {
        // Always null; no cache access key is provided.
        return null;
    }

    @Override
    public boolean cleanCacheData(String dataName) throws RealspaceException {
        // Reports success without removing anything.
        return true;
    }

    @Override
    public List<OfflineDataInfo> getOfflineDataPaths(String sceneName, String layerName) {
        // Returns null, not an empty list.
        return null;
    }

    // JSON 的键与类的公共字段和 bean 属性完全一致时才认为是该类型
    private boolean isJsonOfClass(JSONObject jsonObj, Class<?> type) {
        // Every public field and every bean property except "class" must appear as a key, and the
        // key count must equal the number counted. For a class with public fields a and b, {a,b}
        // matches, while {a} and {a,b,c} both fail.
        int len = 0;
        Field[] fields = type.getFields();
        for (Field field : fields) {
            if (!jsonObj.has(field.getName())) {
                return false;
            }
            len++;
        }
        try {
            PropertyDescriptor[] propertyDescriptors = (Introspector
                    .getBeanInfo(type)).getPropertyDescriptors();
            for (PropertyDescriptor descriptor : propertyDescriptors) {
                // Introspector reports getClass() as a property named "class", which the JSON
                // never carries.
                if (descriptor.getName().equals("class")) {
                    continue;
                }
                if (!jsonObj.has(descriptor.getName())) {
                    return false;
                }
                len++;
            }
        } catch (IntrospectionException e) {
            // A class that cannot be introspected is treated as a non-match.
            return false;
        }
        if (jsonObj.length() != len) {
            return false;
        }
        return true;
    }

    @Override
    protected RestProviderSetting getRestProviderSetting() {
        return this.setting;
    }

	@Override
	public RealspaceDataResult getData(RealspaceDataParam dataParam) throws RealspaceException {
		// With null scene and layer names, the sceneName and layerName parameters are left out of
		// the query.
		return getDataByParam(dataParam,null,null);
	}

	@Override
	public RealspaceDataResult getData(String sceneName, String layerName, RealspaceDataParam dataParam)
			throws RealspaceException {
		// Both names have to be non-empty before getDataByParam adds them to the query.
		return getDataByParam(dataParam,sceneName,layerName);
	}

	@Override
	public RealspaceDataResult[] outputDataToMemory(String sceneName, String layerName,
			Output3DDataToMemoryParam outputParam) throws RealspaceException {
		// Always null; no output is produced.
		return null;
	}

	@Override
	public RealspaceTilesRevisionInfo getTilesRevisionInfo(String dataName, long revisionNumber)
			throws RealspaceException {
		StringBuilder builder = new StringBuilder();
		// The revision number is formatted with %d, e.g. revision 12 of data "d" requests
		// ".../datas/d/revisions/12.json".
		builder.append(String.format("%s/realspace/datas/%s/revisions/%d.json",
				this.serviceRootURL, dataName, revisionNumber));
		RealspaceTilesRevisionInfo realspaceTilesRevisionInfo = null;
		try {
			realspaceTilesRevisionInfo = executeRequest(
					new Request(Method.GET, builder.toString()),
					RealspaceTilesRevisionInfo.class);
		} catch (RestRequestException e) {
			// Unlike most methods here, a failed request is turned into a checked
			// RealspaceException instead of going to handleExeption.
			throw new RealspaceException(e);
		}
		return realspaceTilesRevisionInfo;
	}

	@Override
	public String getDataVersion(String dataName, int xIndex, int yIndex, int level, String fileExtension)
			throws RealspaceException {
		// Fixed value, returned without contacting the server.
		return "0000";
	}

	@Override
	public String getDataVersion(String dataName, String relativePath)
			throws RealspaceException {
		// Fixed value, returned without contacting the server.
		return "0000";
	}

	@Override
	public PrjCoordSys getLayerPrj(String sceneName, String layerName) {
		// Always null; no coordinate system is looked up.
		return null;
	}

	@Override
	public String getLayerExtendXML(String sceneName, String layerName) throws RealspaceException {
		String extendXmlUrl = "%s/realspace/scenes/%s/layers/%s/extendxml.xml";
		String requestUrl = String.format(extendXmlUrl, this.serviceRootURL, sceneName, layerName);
		try {
			// The response body is returned as a String; on failure handleExeption is called and,
			// if it returns, the method gives null.
			return executeRequest(new Request(Method.GET, requestUrl.toString()),String.class);
		} catch (RestRequestException e) {
			handleExeption(e);
			return null;
		}
	}

}
