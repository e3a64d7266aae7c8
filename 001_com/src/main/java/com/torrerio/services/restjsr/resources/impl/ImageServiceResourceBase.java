/*
 * Serves as the shared base for the image-service REST resources: at construction it takes the
 * first registered Image component from the interface context, and every lookup goes through it.
 * It builds the template variables for the map viewer page, lists the supported EPSG codes, and
 * assembles STAC collections and items from query results. Item search turns an id list, a bbox, a
 * datetime instant or interval and free filter text into one attribute filter before calling
 * queryBySQL. The returned items can then be trimmed by include/exclude field lists and ordered by
 * chained comparators. Further helpers serve the API description as YAML or JSON and turn a
 * GeoJSON string into a geometry.
 */
package com.torrerio.services.restjsr.resources.impl;

import ch.qos.cal10n.IMessageConveyor;
import ch.qos.cal10n.MessageConveyor;

import com.alibaba.fastjson.JSON;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.dataformat.yaml.YAMLFactory;
import com.torrerio.services.InterfaceContext;
import com.torrerio.services.components.AssetHref;
import com.torrerio.services.components.Image;
import com.torrerio.services.components.ImageCollectionSetting;
import com.torrerio.services.components.ImageException;
import com.torrerio.services.components.TileFormat;
import com.torrerio.services.components.commontypes.Feature;
import com.torrerio.services.components.commontypes.Geometry;
import com.torrerio.services.components.commontypes.ImageQueryParameter;
import com.torrerio.services.components.commontypes.ImageServiceParameter;
import com.torrerio.services.components.commontypes.LODInfo;
import com.torrerio.services.components.commontypes.PrjCoordSys;
import com.torrerio.services.components.commontypes.PrjCoordSysType;
import com.torrerio.services.components.commontypes.QueryParameter;
import com.torrerio.services.components.commontypes.QueryResult;
import com.torrerio.services.components.commontypes.Rectangle2D;
import com.torrerio.services.components.commontypes.Unit;
import com.torrerio.services.components.impl.ImageImpl;
import com.torrerio.services.ietf.geojson.Converter;
import com.torrerio.services.providers.ImageCollectionProvider;
import com.torrerio.services.providers.QueryHelper;
import com.torrerio.services.resource.ImageServiceResource;
import com.torrerio.services.rest.HttpException;
import com.torrerio.services.rest.commontypes.ChildResourceInfo;
import com.torrerio.services.rest.resources.JaxrsResourceBase;
import com.torrerio.services.rest.util.JsonConverter;
import com.torrerio.services.restjsr.commontypes.FieldParam;
import com.torrerio.services.restjsr.commontypes.SortParam;
import com.torrerio.services.restjsr.util.ImageServiceRestUtil;
import com.torrerio.services.stacapi.STACAssetSpec;
import com.torrerio.services.stacapi.STACCollectionSpec;
import com.torrerio.services.stacapi.STACContextSpec;
import com.torrerio.services.stacapi.STACExtentSpec;
import com.torrerio.services.stacapi.STACItemCollectionSpec;
import com.torrerio.services.stacapi.STACItemSpec;
import com.torrerio.services.stacapi.STACLinkSpec;
import com.torrerio.services.stacapi.STACProviderSpec;
import com.torrerio.services.stacapi.STACSpatialSpec;
import com.torrerio.services.stacapi.STACTemporalExtentSpec;
import com.torrerio.services.util.CoordinateConversionTool;
import com.torrerio.services.util.FastJSONUtils;
import com.torrerio.services.util.LODUtils;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.TileTool;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.InvalidPathException;
import java.nio.file.Paths;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import javax.servlet.ServletConfig;
import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.core.Response;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;
import org.restlet.data.Status;
import org.slf4j.cal10n.LocLogger;
import org.slf4j.cal10n.LocLoggerFactory;

/**
 * 影像资源的基类
 */
public class ImageServiceResourceBase extends JaxrsResourceBase {

    /**
     * Message conveyor for the JVM default locale, shared by all instances. The logger factory and
     * the logger below are built from it, so these static fields must keep this declaration order.
     */
    protected static IMessageConveyor messageConveyor = new MessageConveyor(Locale.getDefault());
    protected static LocLoggerFactory llFactoryzhCN = new LocLoggerFactory(messageConveyor);
    protected static ResourceManager resource = new ResourceManager(ImageServiceResource.class);
    protected static LocLogger locLogger = llFactoryzhCN.getLocLogger(ImageServiceResourceBase.class);
    /**
     * Top-level STAC item fields. In filterItem, an include entry listed here never triggers the
     * replacement of the properties map.
     */
    protected static final List<String> DEFAULT_FIELDS = Arrays.asList("id", "type", "geometry", "bbox", "links", "assets", "properties");
    /**
     * Marks a field path as a key inside an item's properties map, so "properties.imagetime"
     * addresses the key "imagetime". Both filterItem and getComparator strip it with substring.
     */
    private static final String propertiesPrefix = "properties.";
    protected InterfaceContext interfaceContext;
    protected ImageImpl image;
    /**
     * Web Mercator levels of detail from 0 to 23, computed separately for each instance.
     */
    protected List<LODInfo> lodInfos = LODUtils.getWebMercatorLODs(0, 23);

    /**
     * The servlet config is set before the context and component are read. getImageComponent
     * throws an HttpException when no Image component is registered, so construction fails in that
     * case.
     */
    ImageServiceResourceBase(ServletConfig sConfig) {
        super();
        this.setServletConfig(sConfig);
        interfaceContext = this.getInterfaceContext();
        image = getImageComponent();
    }

    /**
     * Re-reads the interface context when the field is still null, so a call made before the
     * constructor stored it still works.
     */
    protected List<Image> getComponents() {
        if (interfaceContext == null) {
            interfaceContext = this.getInterfaceContext();
        }
        return interfaceContext.getComponents(Image.class);
    }

    /**
     * 得到自定义变量集合
     *
     * @param imageParameter
     * @return
     */
    public Map<String, Object> getCustomVariableMap(ImageServiceParameter imageParameter, TileFormat tileFormat, boolean transparent) {
        // A null parameter yields an empty map. Otherwise tileFormat must be non-null, because its
        // toString is called further down.
        Map<String, Object> resultMap = new HashMap<>();
        if (imageParameter == null) {
            return resultMap;
        }
        PrjCoordSys prjCoordSys = imageParameter.prjCoordSys;
        int lod = 0;
        if (prjCoordSys != null) {
            Rectangle2D globalBounds = ImageServiceRestUtil.getGlobalBounds(prjCoordSys.epsgCode);//参照系统下的全球范围
            resultMap.put("extent", JsonConverter.toJson(globalBounds));

            //获取显示全球所需参数
            Rectangle2D imageWholeBounds = imageParameter.bounds;
            // When viewEntireParams is blank, it is derived from the image bounds and the global
            // bounds of the EPSG code and written back into the caller's parameter object, which
            // stays changed after the call.
            imageParameter.viewEntireParams = StringUtils.isBlank(imageParameter.viewEntireParams) ? ImageServiceRestUtil.getViewEntireParams(imageWholeBounds, globalBounds, prjCoordSys.epsgCode) : imageParameter.viewEntireParams;
            //显示全球参数
            String[] params = imageParameter.viewEntireParams.split(",");
            // Only a value with exactly three comma-separated parts sets the level, parsed from
            // its first part: a first part of "2" gives defaultLevel 2. Any other part count
            // leaves it at 0. A non-integer first part throws NumberFormatException.
            if (params.length == 3) {
                lod = Integer.parseInt(params[0]);
            }
            resultMap.put("currentEpsgCode", prjCoordSys.epsgCode);
        }
        // Some entries are serialized to JSON strings for direct embedding in the page, while
        // scale, maxScale, minScale and bounds are stored as raw objects.
        resultMap.put("imageJson", JsonConverter.toJson(imageParameter));
        resultMap.put("customBounds", JsonConverter.toJson(imageParameter.customBounds));
        resultMap.put("visableResolutions", JSON.toJSONString(getVisibleResolutions(imageParameter)));
        resultMap.put("defaultScale", imageParameter.scale);
        resultMap.put("defaultLevel", lod);
        if (prjCoordSys != null) {
            resultMap.put("prjParamter", JSON.toJSONString(CoordinateConversionTool.getPrjParameterByEpsg(prjCoordSys.epsgCode)));
        }
        resultMap.put("maxScale", imageParameter.maxScale);
        resultMap.put("minScale", imageParameter.minScale);
        resultMap.put("bounds", imageParameter.bounds);
        // The format name is lower-cased and JSON-encoded, so the template receives a quoted
        // string literal rather than a bare word.
        resultMap.put("tileFormat", JSON.toJSONString(tileFormat.toString().toLowerCase()));
        resultMap.put("transparent", JSON.toJSONString(transparent));
        return resultMap;
    }

    /**
     * 获取支持的投影坐标系
     *
     * @return
     */
    public List<String> getSupportedEpsgCodes(String collectionName) {
        // Returns an empty list when there is no image component or the collection reports no
        // coordinate systems. An ImageException becomes a 400 response.
        List<String> epsgCodes = new ArrayList<>();
        if (image == null) {
            return epsgCodes;
        }
        List<PrjCoordSys> prjCoordSysList = null;
        try {
            prjCoordSysList = image.getDynamicPrjCoordsyses(collectionName);
        } catch (ImageException e) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, e.getMessage(), e);
        }
        if (CollectionUtils.isEmpty(prjCoordSysList)) {
            return epsgCodes;
        }
        for (PrjCoordSys prjCoordSys : prjCoordSysList) {
            // A PCS_ALL entry expands to the WGS84 and Mercator codes. Only codes listed
            // explicitly go through the contains check that keeps them unique.
            if (prjCoordSys.type.equals(PrjCoordSysType.PCS_ALL)) {
                epsgCodes.add(String.valueOf(PrjCoordSysType.PCS_WGS84.value()));
                epsgCodes.add(String.valueOf(PrjCoordSysType.PCS_MERCATOR.value()));
            } else {
                if (!epsgCodes.contains(String.valueOf(prjCoordSys.epsgCode))) {
                    epsgCodes.add(String.valueOf(prjCoordSys.epsgCode));
                }
            }
        }
        return epsgCodes;
    }

    /**
     * 根据可见比例尺计算影像的可见分辨率
     *
     * @param imageParameter
     * @return
     */
    private static double[] getVisibleResolutions(ImageServiceParameter imageParameter) {

        // All four inputs are required: visible scales, view bounds, a viewer and a coordinate
        // unit. If any is missing, an empty array is returned and the page receives "[]".
        boolean hasVisibleScales = ArrayUtils.isEmpty(imageParameter.visibleScales) ? false : true;
        boolean hasUserBounds = imageParameter.viewBounds == null ? false : true;
        boolean hasViewer = imageParameter.viewer == null ? false : true;
        boolean hasCoordUnit = imageParameter.prjCoordSys != null && imageParameter.prjCoordSys.coordUnit != null ? true : false;
        if (!hasVisibleScales || !hasUserBounds || !hasViewer || !hasCoordUnit) {
            return ArrayUtils.EMPTY_DOUBLE_ARRAY;
        }
        // Current resolution in coordinate units per pixel: a view 1000 units wide shown in a
        // 500-pixel viewer gives 2.
        double resolution = imageParameter.viewBounds.width() / imageParameter.viewer.getWidth();
        // The DPI implied by the current scale and this resolution is reused below, so each
        // visible scale converts to the resolution it would have in the same viewer.
        double dpi = TileTool.getDpiByScaleAndResolution(imageParameter.scale, resolution, imageParameter.prjCoordSys.coordUnit);
        Unit coordUnit = imageParameter.prjCoordSys.coordUnit;
        double[] visibleResolutions = new double[imageParameter.visibleScales.length];
        for (int i = 0; i < imageParameter.visibleScales.length; i++) {
            visibleResolutions[i] = TileTool.scaleToResolution(imageParameter.visibleScales[i], dpi, coordUnit);
        }
        return visibleResolutions;
    }

    /**
     * 获取影像集合的默认影像服务参数
     *
     * @return
     */
    public ImageServiceParameter getCurrentMapStatus(String collectionName) {
        // Any exception, including a failure inside the component, is wrapped as a 500 error
        // naming the collection. The default parameter is then passed through ImageServiceRestUtil
        // before being returned.
        ImageServiceParameter defaultMapParam = null;
        try {
            defaultMapParam = image.getDefaultImageServiceParameter(collectionName);
        } catch (Exception e) {
            throw new HttpException(Status.SERVER_ERROR_INTERNAL, "fail to get image status of " + collectionName, e);
        }
        return ImageServiceRestUtil.getImageServiceParameter(defaultMapParam);
    }

    /**
     * 返回Image的component
     *
     * @return
     */
    protected ImageImpl getImageComponent() {
        // Only the first registered component is used. It must be an ImageImpl, otherwise the cast
        // throws ClassCastException.
        List<Image> components = getComponents();
        if (components == null || components.isEmpty()) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, "No valid image component!");
        }
        return (ImageImpl) components.get(0);
    }

    //region GET & HEAD

    /**
     * 获取根路径下的子资源信息
     *
     * @param rawPath
     * @param subResourceNames
     * @return
     */
    protected Object getRootResourceInfo(String rawPath, List<String> subResourceNames) {
        // Paths are formed by plain concatenation with no separator, so rawPath must end with "/":
        // "/image/" plus "collections" gives "/image/collections".
        List<ChildResourceInfo> resourceInfoList = new ArrayList<>();
        for (String subResourceName : subResourceNames) {
            ChildResourceInfo childResourceInfo = new ChildResourceInfo();
            childResourceInfo.name = subResourceName;
            childResourceInfo.path = rawPath + subResourceName;
            resourceInfoList.add(childResourceInfo);
        }
        return resourceInfoList;
    }

    /**
     * 支持的HTTP请求方法
     *
     * @return
     */
    public List<String> getSupportedMethods() {
        // Advertises HEAD and GET only.
        List<String> supportedMethodList = new ArrayList<>();
        supportedMethodList.add("HEAD");
        supportedMethodList.add("GET");
        return supportedMethodList;
    }

    /**
     * get方法支持的参数
     *
     * @param sConfig
     * @return
     */
    public List<String> getSuppportedUrlPostfixForGet(ServletConfig sConfig) {
        // Advertises the html and json representations for GET.
        List<String> postfixList = new ArrayList<>();
        postfixList.add("html");
        postfixList.add("json");
        return postfixList;
    }
    //endregion

    // region Item

    protected STACItemCollectionSpec getItemCollection(String collectionName, QueryResult queryResult) {
        // Only the first recordset is read. The total count goes into the context as "matched", so
        // it can be larger than the number of features on a paged result. A null result or one
        // without recordsets yields an empty collection with no context.
        STACItemCollectionSpec featureCollectionSpec = new STACItemCollectionSpec();
        if (queryResult != null && queryResult.recordsets.length >= 1) {
            Feature[] features = queryResult.recordsets[0].getFeatures();
            for (Feature feature : features) {
                STACItemSpec featureSpec = toItemSpec(collectionName, feature);
                featureCollectionSpec.addFeature(featureSpec);
            }
            STACContextSpec stacContextSpec = new STACContextSpec();
            stacContextSpec.setMatched(queryResult.totalCount);
            featureCollectionSpec.setContext(stacContextSpec);
            return featureCollectionSpec;
        } else {
            return featureCollectionSpec;
        }
    }

    /**
     * feature.geometry must be non-null. The bbox is [left, bottom, right, top] wrapped in a
     * one-element outer array, and the geometry is converted to its GeoJSON form.
     */
    STACItemSpec toItemSpec(String collectionName, Feature feature) {
        STACItemSpec item = new STACItemSpec();
        item.setId(String.valueOf(feature.getID()));
        Geometry geometry = feature.geometry;
        Rectangle2D rectangle2D = geometry.getBounds();
        item.setBbox(new double[][]{{rectangle2D.getLeft(), rectangle2D.getBottom(), rectangle2D.getRight(), rectangle2D.getTop()}});
        item.setGeometry(new Converter().fromiServerGeometry(geometry));
        item.setCollection(collectionName);
        Map<String, STACAssetSpec> assets = new LinkedHashMap<>();

        // Properties and assets are filled only when the feature carries field names. Otherwise
        // the item gets an empty asset map and no properties.
        if (feature.fieldNames != null) {
            HashMap<String, Object> properties = new LinkedHashMap<>();
            String[] fieldNames = feature.fieldNames;
            Object collectionConfig = null;
            // A failed config lookup is only logged. collectionConfig then stays null, which
            // suppresses the data href below.
            try {
                collectionConfig = image.getCollectionConfig(collectionName);
            } catch (ImageException e) {
                locLogger.error(resource.getMessage(ImageServiceResource.GETPROVIDER_FAIL, collectionName), e);
            }
            STACAssetSpec thums = null;
            // The data asset is always added to the item, even when no href or title is found for
            // it.
            STACAssetSpec dataAsset = new STACAssetSpec();
            dataAsset.setDescription("");
            dataAsset.setRoles(new String[]{"data"});
            for (int i = 0; i < fieldNames.length; i++) {
                boolean isThumb = false;
                String fieldName = fieldNames[i];
                // These internal system fields are left out entirely. fieldValues is read at the
                // same index as fieldNames, so the two arrays must stay aligned.
                if (("SmID".equalsIgnoreCase(fieldName) || "SmUserID".equalsIgnoreCase(fieldName) || "SmInfo".equalsIgnoreCase(fieldName) || "SmGeometry".equalsIgnoreCase(fieldName)) || "SmFileHash".equalsIgnoreCase(fieldName)) {
                    continue;
                }
                String fieldValue = feature.fieldValues[i];
                if ("SmPath".equalsIgnoreCase(fieldName)) {
                    // A path becomes a download href only when both the service-level and the
                    // collection-level download switches are on. It is never copied into
                    // properties.
                    if (!image.getImageConfig().isDownloadable() || collectionConfig == null) {
                        continue;
                    }
                    ImageCollectionSetting imageCollectionSetting = (ImageCollectionSetting) collectionConfig;
                    if (imageCollectionSetting.isDownloadable()) {
                        try {
                            // The first AssetHref whose local root occurs in the path wins. The
                            // root and one separator character are cut off, and backslashes become
                            // slashes. For example, path D:\data\img\a.tif with root D:\data and
                            // base href /files gives /files/img/a.tif.
                            String imagePath = Paths.get(fieldValue).toString();
                            for (AssetHref assetHref : imageCollectionSetting.getAssetHrefMap()) {
                                String localRootPath = Paths.get(assetHref.getLocalPath()).toString();
                                if (imagePath.contains(localRootPath)) {
                                    String baseHref = assetHref.getHref();
                                    String relativePath = imagePath.substring(imagePath.indexOf(localRootPath) + localRootPath.length() + 1).replace("\\", "/");
                                    if (!baseHref.endsWith("/")) {
                                        dataAsset.setHref(baseHref + "/" + relativePath);
                                    } else {
                                        dataAsset.setHref(baseHref + relativePath);
                                    }
                                    break;
                                }
                            }
                        } catch (InvalidPathException e) {
                            locLogger.error("image path is not local path.");
                        }
                    }
                } else {
                    if ("SmFileName".equalsIgnoreCase(fieldName)) {
                        // The GeoTIFF media type is set only for a lower-case ".tif" suffix. The
                        // file name also becomes the asset title and stays in properties.
                        if (fieldValue.endsWith(".tif")) {
                            dataAsset.setType("image/tiff; application=geotiff");
                        }
                        dataAsset.setTitle(fieldValue);
                    } else if ("Thumbnail".equalsIgnoreCase(fieldName)) {
                        thums = new STACAssetSpec();
                        thums.setDescription(fieldValue);
                        thums.setRoles(new String[]{"thumbnail"});
                        thums.setType("image/webp");
                        thums.setTitle("Thumbnail");
                        isThumb = true;
                    }
                    if (!isThumb) {
                        // Keys are lower-cased, so "ImageTime" becomes "imagetime". Values stay as
                        // strings, and the LinkedHashMap keeps the field order.
                        properties.put(fieldName.toLowerCase(), fieldValue);
                    }
                }
            }
            assets.put("data", dataAsset);
            item.setProperties(properties);
            if (thums != null) {
                assets.put("thumbnail", thums);
            }
        }
        item.setAssets(assets);
        return item;
    }

    protected STACItemCollectionSpec doItemSearch(String collectionName,
                                                  int[] idArr,
                                                  double[] bboxArr,
                                                  Geometry geometry,
                                                  String datetime,
                                                  String queryStr,
                                                  int offset,
                                                  int currentPageSize) throws ImageException {
        QueryParameter queryParameter = new QueryParameter();
        ImageQueryParameter imageQueryParameter = new ImageQueryParameter(collectionName, queryParameter, null, geometry, offset, currentPageSize, false);
        // A non-empty id array takes precedence: only the id filter is queried, and bbox, datetime
        // and query text are ignored. Both arrays must be non-null, since their lengths are read.
        if (idArr.length > 0) {
            String idFilter = QueryHelper.getIDsValues(idArr, null);
            imageQueryParameter.getQueryParameter().attributeFilter = idFilter;
            QueryResult queryResult = image.queryBySQL(imageQueryParameter);
            return getItemCollection(collectionName, queryResult);
        }
        // The bbox is applied only when it holds exactly four values, passed to the Rectangle2D
        // constructor in array order. Other lengths are ignored silently.
        if (bboxArr.length == 4) {
            Rectangle2D rectangle2D = new Rectangle2D(bboxArr[0], bboxArr[1], bboxArr[2], bboxArr[3]);
            imageQueryParameter.setBounds(rectangle2D);
        }
        // Each side is parsed with Instant.parse and rendered in the server's default zone in the
        // stored format. On a UTC+8 server, "2020-01-01T00:00:00Z/.." becomes ImageTime >
        // '2020/01/01 08:00:00'. Malformed text throws DateTimeParseException.
        if (StringUtils.isNotEmpty(datetime)) {
            DateTimeFormatter fm = DateTimeFormatter.ofPattern("yyyy/MM/dd HH:mm:ss");
            String[] times = datetime.split("/");
            //单个时刻按相等匹配，".." 表示该端无界
            if (times.length == 1) {
                Instant instant = Instant.parse(times[0]);
                String time = fm.format(LocalDateTime.ofInstant(instant, ZoneId.systemDefault()));
                String dateTimeFilter = String.format("ImageTime = '%s'", time);
                queryParameter.attributeFilter = dateTimeFilter;
            } else if (times[0].equals("..")) {
                Instant instant = Instant.parse(times[1]);
                String time = fm.format(LocalDateTime.ofInstant(instant, ZoneId.systemDefault()));
                String dateTimeFilter = String.format("ImageTime < '%s'", time);
                queryParameter.attributeFilter = dateTimeFilter;
            } else if (times[1].equals("..")) {
                Instant instant = Instant.parse(times[0]);
                String time = fm.format(LocalDateTime.ofInstant(instant, ZoneId.systemDefault()));
                String dateTimeFilter = String.format("ImageTime > '%s'", time);
                queryParameter.attributeFilter = dateTimeFilter;
            } else {
                String startTime = fm.format(LocalDateTime.ofInstant(Instant.parse(times[0]), ZoneId.systemDefault()));
                String endTime = fm.format(LocalDateTime.ofInstant(Instant.parse(times[1]), ZoneId.systemDefault()));
                String dateTimeFilter = String.format("ImageTime BETWEEN '%s' AND '%s'", startTime, endTime);
                queryParameter.attributeFilter = dateTimeFilter;
            }
        }
        // Free query text is ANDed after any datetime filter, or used alone when there is none.
        if (StringUtils.isNotEmpty(queryStr)) {
            if (queryParameter.attributeFilter != null) {
                queryParameter.attributeFilter = queryParameter.attributeFilter + " AND " + queryStr;
            } else {
                queryParameter.attributeFilter = queryStr;
            }
        }
        return getItemCollection(collectionName, image.queryBySQL(imageQueryParameter));
    }

    /**
     * A failed config lookup is logged. Title, description, license, keywords and providers are
     * then left unset.
     */
    protected STACCollectionSpec getCollection(String url, String collectionName) {
        STACCollectionSpec collection = new STACCollectionSpec();
        ImageCollectionSetting imageCollectionSetting = null;
        try {
            imageCollectionSetting = (ImageCollectionSetting) image.getCollectionConfig(collectionName);
        } catch (ImageException e) {
            locLogger.error(resource.getMessage(ImageServiceResource.GETPROVIDER_FAIL, collectionName), e);
        }
        // The url must contain "collections/" followed by the name, otherwise the substring call
        // throws StringIndexOutOfBoundsException. For ".../image/collections/c1", root is
        // ".../image.json" and parent is ".../image/collections.json".
        int collectionIdx = url.indexOf("collections/" + collectionName);
        String root = url.substring(0, collectionIdx - 1) + ".json";
        collection.addLink(new STACLinkSpec(root, STACLinkSpec.STACLinkType.ROOT.getType(), "application/json", "root"));
        int idx = url.indexOf(collectionName);
        String parent = url.substring(0, idx - 1) + ".json";
        collection.addLink(new STACLinkSpec(parent, STACLinkSpec.STACLinkType.PARENT.getType(), "application/json", "collections"));
        collection.addLink(new STACLinkSpec(url + ".json", STACLinkSpec.STACLinkType.SELF.getType(), "application/json", collectionName));
        collection.addLink(new STACLinkSpec(url + "/" + "items.json", STACLinkSpec.STACLinkType.CHILD.getType(), "application/json", "items"));

        collection.setId(collectionName);
        if (imageCollectionSetting != null) {
            collection.setTitle(imageCollectionSetting.getTitle());
            collection.setDescription(imageCollectionSetting.getDataConnectionInfo().getDescription());
            collection.setLicense(imageCollectionSetting.getLicense());
            if (imageCollectionSetting.getKeywords() != null) {
                // Keywords are split on commas without trimming, so "a, b" yields "a" and " b".
                collection.setKeywords(Arrays.asList(imageCollectionSetting.getKeywords().split(",")));
            }
            List<ImageCollectionProvider> providers = imageCollectionSetting.getCollectionProviders();
            if (CollectionUtils.isNotEmpty(providers)) {
                collection.setProviders(providers.stream().map(p -> {
                    STACProviderSpec stp = new STACProviderSpec();
                    stp.setName(p.getName());
                    if (p.getRoles() != null) {
                        stp.setRoles(p.getRoles().split(","));
                    }
                    stp.setDescription(p.getDescription());
                    stp.setUrl(p.getUrl());
                    return stp;
                }).collect(Collectors.toList()));
            }
        }
        STACExtentSpec stacExtentSpec = new STACExtentSpec();
        //获取空间范围
        Rectangle2D rectangle2D = image.getProjectionExtent(collectionName);
        if (rectangle2D != null) {
            String crs = "http://www.opengis.net/def/crs/OGC/1.3/CRS84";
            int epsgCode = image.getProvider().getPrjCoordSysEPSGCode(collectionName);
            if (epsgCode != 0) {
                crs = "http://www.opengis.net/def/crs/EPSG/0/" + epsgCode;
            }

            STACSpatialSpec stacSpatialSpec = new STACSpatialSpec(
                    new double[][]{{rectangle2D.getLeft(), rectangle2D.getBottom(), rectangle2D.getRight(), rectangle2D.getTop()}}, crs);
            stacExtentSpec.setSpatial(stacSpatialSpec);
        }
        //获取时间范围
        STACTemporalExtentSpec stacTemporalExtentSpec = new STACTemporalExtentSpec(new String[0][]);
        stacExtentSpec.setTemporal(stacTemporalExtentSpec);

        collection.setExtent(stacExtentSpec);

        try {
            //时间查询
            Date from = queryImageTime(collectionName, "ImageTime");
            if (from == null) {
                from = Date.from(Instant.ofEpochMilli(Long.MIN_VALUE));
            }
            Date to = queryImageTime(collectionName, "ImageTime desc");
            if (to == null) {
                to = Date.from(Instant.ofEpochMilli(Long.MAX_VALUE));
            }
            //无穷大时，转为空
            stacTemporalExtentSpec.setInterval(new String[][]{{
                    from.toInstant().equals(Instant.ofEpochMilli(Long.MIN_VALUE)) ? null : from.toInstant().toString(),
                    to.toInstant().equals(Instant.ofEpochMilli(Long.MAX_VALUE)) ? null : to.toInstant().toString()
            }});
        } catch (ImageException e) {
            locLogger.error("query features failed.", e);
        } catch (ParseException e) {
            locLogger.error("parse date failed.", e);
        }
        return collection;
    }

    /**
     * Fetches one record holding only ImageTime, in the given order. The result must contain at
     * least one recordset. Returns null when there is no record or the field is absent.
     */
    private Date queryImageTime(String collectionName, String orderBy) throws ImageException, ParseException {
        Date date = null;
        QueryParameter selectParameter = new QueryParameter();
        selectParameter.fields = new String[]{"ImageTime"};
        selectParameter.orderBy = orderBy;
        ImageQueryParameter qp = new ImageQueryParameter(collectionName, selectParameter,
                null, null, 0, 1, false);
        QueryResult queryResult = image.queryBySQL(qp);
        if (queryResult.recordsets[0].features.length > 0) {
            Feature feature = queryResult.recordsets[0].features[0];
            for (int j = 0; j < feature.fieldNames.length; j++) {
                if (feature.fieldNames[j].equals("ImageTime")) {
                    // Parsed in the default time zone with the same pattern doItemSearch writes,
                    // so search filters and the extent agree.
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
                    date = simpleDateFormat.parse(feature.fieldValues[j]);
                    break;
                }
            }
        }
        return date;
    }

    protected boolean isJsonRequest(HttpServletRequest request) {
        // Requires an exact match: a missing header, a charset parameter or a list such as
        // "application/json, text/plain" all return false.
        String accept = request.getHeader("Accept");
        return "application/json".equals(accept);
    }

    protected void filterItem(STACItemSpec item, FieldParam fields) {
        if (fields == null) {
            return;
        }
        // Includes are applied before excludes, so excluding a key that was just included removes
        // it again.
        if (fields.getInclude() != null || fields.getExclude() != null) {
            if (fields.getInclude() != null) {
                // A snapshot is needed because properties are replaced below. The cast requires
                // the item's properties to be a non-null HashMap.
                HashMap<String, Object> oldProperties = (HashMap<String, Object>) item.getProperties().clone();
                boolean clearProperties = true;
                for (String include : fields.getInclude()) {
                    // Top-level includes have no effect. The first "properties." include empties
                    // the map, and each listed key is copied back, with null for keys the snapshot
                    // lacks. For example, "properties.smfilename" on {smfilename, imagetime}
                    // leaves only smfilename.
                    if (!DEFAULT_FIELDS.contains(include) && include.startsWith(propertiesPrefix)) {
                        if (clearProperties) {
                            item.setProperties(new HashMap<>());
                            clearProperties = false;
                        }
                        String key = include.substring(propertiesPrefix.length());
                        item.putProperty(key, oldProperties.get(key));
                    }
                }
            }
            if (fields.getExclude() != null) {
                fields.getExclude().forEach(exclude -> {
                    // Top-level names clear the whole field. Prefixed names remove a single key
                    // from properties.
                    if (!exclude.startsWith(propertiesPrefix)) {
                        clearItemField(item, exclude);
                    } else {
                        item.getProperties().remove(exclude.substring(propertiesPrefix.length()));
                    }
                });
            }
        }
    }

    private static void clearItemField(STACItemSpec item, String field) {
        switch (field) {
            case "id":
                item.setId(null);
                break;
            case "type":
                item.setType(null);
                break;
            case "geometry":
                item.setGeometry(null);
                break;
            case "bbox":
                item.setBbox((double[][]) null);
                break;
            case "links":
                item.setLinks(null);
                break;
            case "assets":
                item.setAssets(null);
                break;
            case "properties":
                item.setProperties(null);
                break;
            default:
                // An unknown field name is only logged and the item is left unchanged.
                locLogger.warn("item has no field: {}", field);
        }
    }

    /**
     * Sorts the list in place. Comparators are chained in list order, so the first SortParam is
     * the primary key and later ones only break ties.
     */
    protected void sortFeatures(List<SortParam> sort, List<STACItemSpec> features) {
        if (sort == null || sort.isEmpty()) {
            return;
        }
        // 根据第一个排序字段进行排序，如果第一个字段相等，则根据第二个字段进行排序，以此类推
        Comparator<STACItemSpec> comparator = null;
        for (SortParam sortParam : sort) {
            String field = sortParam.getField();
            SortParam.SortDirection direction = sortParam.getDirection();
            if (comparator == null) {
                comparator = getComparator(field, direction);
            } else {
                comparator = comparator.thenComparing(getComparator(field, direction));
            }
        }

        features.sort(comparator);
    }

    protected Comparator<STACItemSpec> getComparator(String field, SortParam.SortDirection direction) {
        if ("id".equals(field)) {
            if (SortParam.SortDirection.DESC.equals(direction)) {
                return Comparator.comparing(STACItemSpec::getId).reversed();
            }
            return Comparator.comparing(STACItemSpec::getId);
        }
        if ("collection".equals(field)) {
            if (SortParam.SortDirection.DESC.equals(direction)) {
                return Comparator.comparing(STACItemSpec::getCollection).reversed();
            }
            return Comparator.comparing(STACItemSpec::getCollection);
        }
        if (field.startsWith(propertiesPrefix)) {
            String key = field.substring(propertiesPrefix.length());
            // The first item's value type selects the comparison. Integer and Double cast the
            // second value as well, and any other type or a null counts as equal. Properties built
            // by toItemSpec hold strings, so "10" sorts before "9".
            Comparator<STACItemSpec> propertyComparator = Comparator.comparing(STACItemSpec::getProperties, (prop1, prop2) -> {
                if (prop1.get(key) instanceof String) {
                    return prop1.get(key).toString().compareTo(prop2.get(key).toString());
                } else if (prop1.get(key) instanceof Integer) {
                    return ((Integer) prop1.get(key)).compareTo(((Integer) prop2.get(key)));
                } else if (prop1.get(key) instanceof Double) {
                    return ((Double) prop1.get(key)).compareTo(((Double) prop2.get(key)));
                } else {
                    return 0;
                }
            });
            if (SortParam.SortDirection.DESC.equals(direction)) {
                return propertyComparator.reversed();
            }
            return propertyComparator;
        }
        // An unknown field compares everything as equal, so the stable List.sort keeps the
        // existing order for that key.
        return (item1, item2) -> 0;
    }

    protected static Response getPlainYAML(String json, InputStream yamlAPI) throws IOException {
        // When a stream is given, its UTF-8 text replaces the json argument. The response is
        // always labelled YAML either way.
        if (yamlAPI != null) {
            json = IOUtils.toString(yamlAPI, StandardCharsets.UTF_8);
        }
        return Response.ok(json).type("text/x-yaml;charset=utf-8").build();
    }

    protected static Response getJsonYAML(InputStream yamlAPI) throws IOException {
        // Reads the YAML into a generic tree and writes it back out as JSON text. The stream must
        // be non-null.
        Object obj = new ObjectMapper(new YAMLFactory()).readValue(yamlAPI, Object.class);
        String s = new ObjectMapper().writeValueAsString(obj);
        return Response.ok(s).build();
    }

    protected Optional<Geometry> tryToIetfGeometry(String intersects) {
        // A string that is not a JSON object makes the JSONObject constructor throw.
        String type = new JSONObject(intersects).optString("type");
        if (StringUtils.isBlank(type)) {
            return Optional.empty();
        }
        try {
            // The GeoJSON "type" value selects a class by name in the geojson package: "Polygon"
            // resolves to its Polygon class. The match is case-sensitive, and an unknown type is
            // logged and yields empty.
            Class<?> aClass = Class.forName("com.torrerio.services.ietf.geojson." + type);
            com.torrerio.services.ietf.geojson.Geometry ietfGeo =
                    (com.torrerio.services.ietf.geojson.Geometry) FastJSONUtils.parse(intersects, aClass);
            if (ietfGeo == null) {
                return Optional.empty();
            }
            return Optional.of(new Converter().toIserverGeometry(ietfGeo));
        } catch (ClassNotFoundException e) {
            locLogger.error("type class not found: {}", type);
        }
        return Optional.empty();
    }
}
//endregion
