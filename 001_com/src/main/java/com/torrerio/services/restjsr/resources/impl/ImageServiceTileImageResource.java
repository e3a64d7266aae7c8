/*
 * Serves rendered map tiles and tile-scheme descriptions for image collections. getTileImage
 * clamps the zoom to the known levels and chooses a rendering rule, either from the request or
 * from the collection's settings. It builds the image service parameters and, when the zoom is
 * inside the collection's level range, asks the image component for the tile. The Accept header
 * decides the reply: raw image bytes, 204 when there is no data, or a parameter map that feeds a
 * template or a JSON body. getTileInfo combines the shared lodInfos, the collection's current map
 * status and its optional tile schema into one ImageTileInfo, with defaults for missing values.
 */
package com.torrerio.services.restjsr.resources.impl;

import com.torrerio.services.components.Image;
import com.torrerio.services.components.ImageCollectionSetting;
import com.torrerio.services.components.ImageException;
import com.torrerio.services.components.ImageTileInfo;
import com.torrerio.services.components.TileFormat;
import com.torrerio.services.components.TileSchema;
import com.torrerio.services.components.TileSize;
import com.torrerio.services.components.commontypes.ImageOutputOption;
import com.torrerio.services.components.commontypes.ImageServiceImage;
import com.torrerio.services.components.commontypes.ImageServiceParameter;
import com.torrerio.services.components.commontypes.Point2D;
import com.torrerio.services.components.commontypes.Rectangle2D;
import com.torrerio.services.components.commontypes.RenderingRule;
import com.torrerio.services.components.commontypes.ReturnType;
import com.torrerio.services.resource.ImageServiceResource;
import com.torrerio.services.rest.Template;
import com.torrerio.services.rest.commontypes.Component;
import com.torrerio.services.restjsr.util.ImageServiceRestUtil;
import com.torrerio.services.util.FastJSONUtils;
import com.torrerio.services.util.Tool;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletConfig;
import javax.servlet.http.HttpServletRequest;
import javax.validation.constraints.Min;
import javax.ws.rs.DefaultValue;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.Response;

/**
 * <p>图片服务瓦片相关资源。</p>
 */
@Path("/collections")
@Component(interfaceClass = Image.class)
public class ImageServiceTileImageResource extends ImageServiceTileImageResourceBase {
    public ImageServiceTileImageResource(@Context ServletConfig servletConfig) {
        super(servletConfig);
    }

    /**
     * <p>加载图片服务的瓦片切片。</p>
     *
     * @param request        请求参数
     * @param collectionName 影像集合名称
     * @param x              瓦片x方向的索引号
     * @param y              瓦片y方向的索引号
     * @param z              z是瓦片的级数
     * @param sqlFilter      sql过滤条件
     * @param ids            数据集标识id组合,格式为用逗号分隔开的字符串(例如&ids=0,1,2,3,4)
     * @param chineseName    指定需要渲染的数据集名称
     * @param renderingRule  json格式的渲染规则
     * @param transparent    返回的瓦片是否显示背景透明。
     * @param width          指定请求的瓦片的图片宽度，单位为像素。
     * @param height         指定请求的瓦片的图片高度，单位为像素。
     * @return 响应瓦片图片、检查信息
     */
    @GET
    @Produces({"image/png", "image/jpeg", "image/webp", "text/html", "application/json"})
    @Path("{collectionId}/tile")
    @Template(name = "imageServiceTileImage.ftl")
    public Response getTileImage(
            @Context HttpServletRequest request,
            @PathParam("collectionId") String collectionName,
            @DefaultValue("-1")
            @QueryParam("x") int x,
            @DefaultValue("-1")
            @QueryParam("y") int y,
            @QueryParam("z")
            @Min(value = 0, message = "zoom level is not illegal.") int z,
            @QueryParam("sqlFilter") String sqlFilter,
            @QueryParam("ids") String ids,
            @QueryParam("names") String chineseName,
            @QueryParam("renderingRule")
                    String renderingRule,
            @QueryParam("transparent") boolean transparent,
            @DefaultValue("256")
            @QueryParam("width")
                    int width,
            @DefaultValue("256")
            @QueryParam("height")
                    int height) {
        // A zoom beyond the last level is clamped, e.g. with 20 levels z = 25 becomes 19, and that
        // clamped z is used for the scale, the level range check and the response.
        if (z > lodInfos.size() - 1) {
            z = lodInfos.size() - 1;
        }
        double scaleEx = lodInfos.get(z).scale;
        ImageCollectionSetting collectionConfig = null;
        RenderingRule finalRenderingRule = null;
        try {
            // The lookup and the JSON parse share one try, so any exception is only logged and
            // whatever was assigned before it stays; a failed parse leaves the rule null and the
            // tile is still rendered.
            collectionConfig = (ImageCollectionSetting) image.getCollectionConfig(collectionName);
            if (renderingRule != null) {
                finalRenderingRule = FastJSONUtils.parse(renderingRule, RenderingRule.class);
            } else if (collectionConfig != null) {
                finalRenderingRule = collectionConfig.getRenderingRule();
            }
        } catch (Exception e) {
            locLogger.error(resource.getMessage(ImageServiceResource.TILE_IMAGE_RENDERING_RULE_ERROR));
        }
        try {
            ImageServiceParameter imageServiceParameter = getImageServiceParameter(collectionName, z, x, y, width, height, scaleEx);
            String acceptHeader = request.getHeader("Accept");
            // Only an Accept header exactly equal to "text/html" keeps the parameter's return
            // type; "application/json", a list such as "text/html,application/xhtml+xml", or a
            // missing header all switch to BINARY.
            if (!"text/html".equals(acceptHeader)) {
                imageServiceParameter.returnType = ReturnType.BINARY;
            }
            ImageOutputOption imageOutputOption = new ImageOutputOption();
            imageOutputOption.format = getOutputFormat(acceptHeader);
            imageOutputOption.transparent = transparent;
            imageServiceParameter.displayFilter = getDisplayFilter(sqlFilter, ids, chineseName);
            // The collection's cache flag is only a starting value; the rendering rule check below
            // may turn it off.
            if (collectionConfig != null) {
                imageServiceParameter.cacheEnabled = collectionConfig.isCacheEnable();
            }
            if (finalRenderingRule != null) {
                imageServiceParameter.imageRenderingRule = finalRenderingRule;
                // A baseline rule is built for the effective mode: composite on bands 0,1,2 with
                // zero noData and background, otherwise stretched on band 0; caching stays as
                // configured only when the effective rule equals that baseline under
                // RenderingRule.equals.
                RenderingRule compareRenderingRule = new RenderingRule();
                if (RenderingRule.DisplayMode.COMPOSITE.equals(finalRenderingRule.displayMode)) {
                    compareRenderingRule.displayMode = RenderingRule.DisplayMode.COMPOSITE;
                    compareRenderingRule.displayBands = "0,1,2";
                    compareRenderingRule.noData = "0,0,0";
                    compareRenderingRule.backgroundValue = "0,0,0";
                } else {
                    compareRenderingRule.displayMode = RenderingRule.DisplayMode.STRETCHED;
                    compareRenderingRule.displayBands = "0";
                    compareRenderingRule.noData = "0";
                    compareRenderingRule.backgroundValue = "0";
                }
                if (!compareRenderingRule.equals(finalRenderingRule)) {
                    imageServiceParameter.cacheEnabled = false;
                }
            }
            ImageServiceImage tileImage = null;
            // Levels 0 to 23 are the range unless the collection has a tile schema; a zoom outside
            // the range is not rendered and yields an image that carries only the parameters.
            int levelMin = 0;
            int levelMax = 23;
            if (collectionConfig != null) {
                TileSchema tileSchema = collectionConfig.getTileSchema();
                if (tileSchema != null) {
                    levelMin = tileSchema.getStartLevel();
                    levelMax = tileSchema.getEndLevel();
                }
            }
            if (z >= levelMin && z <= levelMax) {
                tileImage = image.getTileImage(imageServiceParameter, imageOutputOption);
            } else {
                tileImage = new ImageServiceImage();
                tileImage.imageServiceParameter = imageServiceParameter;
            }
            //处理图片url中的端口与IP
            if (tileImage != null) {
                // The {port} placeholder is filled with the request's server port, and the host
                // part is rewritten to the request's server name.
                if (tileImage.imageUrl != null) {
                    tileImage.imageUrl = tileImage.imageUrl.replace("{port}", String.valueOf(request.getServerPort()));
                    tileImage.imageUrl = Tool.replaceIPPart(tileImage.imageUrl, request.getServerName());
                }
                //如果需要json格式返回数据
                if ("application/json".equals(acceptHeader)) {
                    tileImage.imageData = null;
                } else if (imageServiceParameter.returnType.equals(ReturnType.BINARY)) {
                    //返回二进制流
                    if (tileImage.imageData != null) {
                        return Response.ok(tileImage.imageData).build();
                    } else {
                        return Response.noContent().build();
                    }
                }
                // Reached for text/html and JSON; the map is the model for
                // imageServiceTileImage.ftl or the JSON body.
                Map<String, Object> otherParams = new HashMap<>();
                otherParams.put("tileImage", tileImage);
                otherParams.put("outputOption", imageOutputOption);
                otherParams.put("supportedEpsgCodes", getSupportedEpsgCodes(collectionName));

                setZXY(x, y, z, imageServiceParameter.customParams, otherParams);
                otherParams.put("width", width);
                otherParams.put("height", height);

                Map<String, Object> customVariables = new HashMap<>();
                customVariables.put("defaultMapPrjCoordSys", getCurrentMapStatus(collectionName).prjCoordSys);
                customVariables.put("tileversion", "");
                customVariables.put("unredirectimageurl", getRequestImageURLString(request));
                otherParams.put("customVariables", customVariables);
                return Response.ok(otherParams).build();
            }
        } catch (ImageException e) {
            // A failed tile load is logged and falls through to the 204 below.
            locLogger.error(e.getMessage());
        }
        // 无数据时返回204
        return Response.noContent().build();
    }

    /**
     * 获取分块图片服务的检查信息
     *
     * @param collectionName 影像集合名称
     * @return 分块图片服务的检查信息
     */
    @GET
    @Produces({"text/html", "application/json"})
    @Path("{collectionId}/tileInfo")
    @Template(name = "imageServiceTileInfo.ftl")
    public Response getTileInfo(@Context HttpServletRequest request, @PathParam("collectionId") String collectionName) {
        ImageTileInfo tileInfo = new ImageTileInfo();
        tileInfo.setLevels(lodInfos);
        ImageServiceParameter parameter = getCurrentMapStatus(collectionName);
        // DPI is truncated to an int, and the CRS is written as "EPSG:" plus the code of the
        // collection's current projection.
        tileInfo.setDpi((int) parameter.dpi);
        tileInfo.setCrs("EPSG:" + parameter.prjCoordSys.epsgCode);
        Rectangle2D rectangle2D = ImageServiceRestUtil.getGlobalBounds(parameter.prjCoordSys.epsgCode);
        // The origin is the top-left corner of the global bounds for that EPSG code, and those
        // same bounds become the extent.
        tileInfo.setOrigin(new Point2D(rectangle2D.getLeft(), rectangle2D.getTop()));
        tileInfo.setExtent(rectangle2D);
        // A tile schema, when the provider has one for the collection, sets format and
        // transparency, and sets width and height from the same size value, so tiles are always
        // square.
        image.getProvider()
                .getCollectionConfig(collectionName)
                .ifPresent(
                        collectionSetting -> {
                            TileSchema tileSchema = collectionSetting.getTileSchema();
                            if (tileSchema != null) {
                                tileInfo.setFormat(tileSchema.getTileFormat());
                                if (tileSchema.getTileSize() != null) {
                                    tileInfo.setWidth(tileSchema.getTileSize().getValue());
                                    tileInfo.setHeight(tileSchema.getTileSize().getValue());
                                }
                                tileInfo.setTransparent(tileSchema.isTransparent());
                            }
                        }
                );

        // With no schema format, JPG is reported.
        if (tileInfo.getFormat() == null) {
            tileInfo.setFormat(TileFormat.JPG);
        }

        // A height of 0 means no tile size was set, so 256 by 256 is reported.
        if (tileInfo.getHeight() == 0) {
            tileInfo.setWidth(TileSize.SIZE256.getValue());
            tileInfo.setHeight(TileSize.SIZE256.getValue());
        }
        return Response.ok(tileInfo).build();
    }


}
