/*
 * Serves map images over HTTP by reading request parameters, choosing an image-building routine
 * from the "method" parameter, and redirecting the client to the URL of the image that was
 * produced. services is the entry point. It checks the parameters every method shares, dispatches
 * to a private builder, then rewrites the host and port in the returned imageUrl before calling
 * sendRedirect. Each builder resolves the Map component through getMap and getMaps from the
 * injected InterfaceContext, so setInterfaceContext must be called first. Each builder also reads
 * optional layer overrides through getLayers from HandlerServlet.repository, using the layersKey
 * instance field that every builder writes just before that call.
 */
package com.torrerio.services.handler;

import ch.qos.cal10n.IMessageConveyor;
import ch.qos.cal10n.MessageConveyor;

import com.torrerio.services.InterfaceContext;
import com.torrerio.services.components.Map;
import com.torrerio.services.components.MapException;
import com.torrerio.services.components.commontypes.ImageOutputOption;
import com.torrerio.services.components.commontypes.Layer;
import com.torrerio.services.components.commontypes.MapImage;
import com.torrerio.services.components.commontypes.MapParameter;
import com.torrerio.services.components.commontypes.Point;
import com.torrerio.services.components.commontypes.Point2D;
import com.torrerio.services.components.commontypes.Rectangle;
import com.torrerio.services.components.commontypes.Rectangle2D;
import com.torrerio.services.components.commontypes.RectifyType;
import com.torrerio.services.components.commontypes.TrackingLayer;
import com.torrerio.services.iserver2.Tool;
import com.torrerio.services.resource.IServer2Resource;
import com.torrerio.services.util.ResourceManager;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.slf4j.cal10n.LocLogger;
import org.slf4j.cal10n.LocLoggerFactory;

/**
 * One instance holds the injected context and the last layersKey it read, so calls that share an
 * instance also share those two fields.
 */
public class MapHandler {
    /**
     * Message conveyor fixed to the JVM default locale when the class loads; it backs the
     * localized logger factory below.
     */
    private static IMessageConveyor _mc = new MessageConveyor(Locale
            .getDefault());

    private static LocLoggerFactory _llf = new LocLoggerFactory(_mc);

    private LocLogger logger = _llf.getLocLogger(MapHandler.class);

    /**
     * Message bundle used only to build the MapException text thrown when a tracking layer is
     * still null after rectify.
     */
    private static ResourceManager resourceManager = new ResourceManager(
            "resource/IServer2");

    private InterfaceContext interfaceContext = null;

    /**
     * Written by each image builder from the "layersKey" request parameter just before getLayers
     * reads it; no other method reads it.
     */
    private String layersKey = null;

    /**
     * Name of the request parameter that carries the repository key for a layer override list.
     */
    private static final String LAYERS_KEY = "layersKey";

    public void setInterfaceContext(final InterfaceContext interfaceContext) {
        this.interfaceContext = interfaceContext;
    }

    /**
     * Validates the shared parameters, dispatches on the lowercased method name and redirects to
     * the image URL. Checks run in order and stop at the first failure, so a request missing both
     * mapName and width reports only mapName.
     */
    public void services(final HttpServletRequest request,
            final HttpServletResponse response) throws MapException,
            UnsupportedEncodingException {
        // A null request returns without touching the response and without an error.
        if (request == null) {
            return;
        }

        MapImage result = null;
        String method = request.getParameter("method");
        if (method == null || method.length() <= 0) {
            throw new IllegalArgumentException(
                    "Argument method is empty in maphandler.");
        }

        // mapName is required because every builder looks up its Map component and parameters by
        // this name.
        String mapName = request.getParameter("mapName");
        if (mapName == null || mapName.length() == 0) {
            throw new IllegalArgumentException(
                    "Parameter mapName can not be empty.");
        }

        // The regex tests for any character in the CJK ideograph range. If none is present and the
        // request encoding is not UTF-8, the name is assumed to be UTF-8 bytes that were read as
        // ISO-8859-1, so it is re-encoded to bytes and decoded again as UTF-8. A name that already
        // contains such characters is left unchanged.
        if (!(mapName.matches(".*[\u4e00-\u9fa5].*"))
                && !("utf-8".equalsIgnoreCase(request.getCharacterEncoding()))) {
            mapName = new String(mapName.getBytes("ISO8859-1"), "utf-8");
        }

        String imageFormat = request.getParameter("imageFormat");
        if (imageFormat == null || imageFormat.length() == 0) {
            throw new IllegalArgumentException(
                    "Parameter imageFormat can not be empty.");
        }

        String mapScaleStr = request.getParameter("mapScale");
        if (mapScaleStr == null || mapScaleStr.length() == 0) {
            throw new IllegalArgumentException(
                    "Parameter mapScale can not be empty.");
        }
        // mapScale is required and checked for every method, even for the by-bounds method, which
        // never uses it.
        double mapScale = Tool.parseDouble(mapScaleStr);
        // The threshold rejects zero, negative values and values too small to divide by, because
        // the tile builders divide by mapScale.
        if (mapScale <= 1e-99) {
            throw new IllegalArgumentException(
                    "Parameter mapScale is illegal, must be positive number.");
        }

        String heightStr = request.getParameter("height");
        if (heightStr == null || heightStr.length() == 0) {
            throw new IllegalArgumentException(
                    "Parameter height can not be empty.");
        }
        // Height and width become the pixel viewer size, from (0,0) to (width,height), in every
        // builder, so both must be at least 1.
        int height = Tool.parseInt(heightStr);
        if (height <= 0) {
            throw new IllegalArgumentException(
                    "Parameter height is illegal must be positive integer.");
        }

        String widthStr = request.getParameter("width");
        if (widthStr == null || widthStr.length() == 0) {
            throw new IllegalArgumentException(
                    "Parameter width can not be empty.");
        }
        int width = Tool.parseInt(widthStr);
        if (width <= 0) {
            throw new IllegalArgumentException(
                    "Parameter width is illegal must be positive integer.");
        }

        // Lowercasing makes dispatch case-insensitive, so "GetTiledImage" and "gettiledimage"
        // select the same builder.
        method = method.toLowerCase();
        if ("getimage".equals(method)) {
            result = getImage(mapName, width, height, imageFormat, mapScale,
                    request);
        } else if ("gettiledimage".equals(method)) {
            result = getTiledImage(mapName, width, height, imageFormat,
                    mapScale, request);
        } else if ("gettiledtrackinglayerimage"
                .equals(method)) {
            result = getTiledTrackingLayerImage(mapName, width, height,
                    imageFormat, mapScale, request);
        } else if ("gettiledtrackinglayerimagebybounds"
                .equals(method)) {
            result = getTiledTrackingLayerImageByBounds(mapName, width, height,
                    imageFormat, request);
        } else if ("gettiledwmsimage".equals(method)) {
            result = getTiledWmsImage();
        }

        // Covers an unknown method name, a mapName that no Map component lists, and a tracking
        // request with no highlight targets, because each of these leaves result null.
        if (result == null) {
            throw new MapException("mapImage is null.");
        }
        // An empty or null imageUrl ends the request without writing anything to the response.
        if (result.imageUrl != null && result.imageUrl.length() > 0) {
            // Replaces the host part of the URL with the name the client used to reach this
            // server, so the redirect points at an address the client can resolve.
            result.imageUrl = com.torrerio.services.util.Tool.replaceIPPart(result.imageUrl,
                    request.getServerName());
            // A literal "{port}" placeholder is replaced with the port the request arrived on. If
            // getLocalPort returns -1, the placeholder stays in the URL.
            if (result.imageUrl.indexOf("{port}") != -1) {
                int localPort = request.getLocalPort();
                if (localPort != -1) {
                    result.imageUrl = result.imageUrl.replace("{port}",
                            String.valueOf(localPort));
                }
            }
            // A failed redirect is logged as a warning and not rethrown, so the caller cannot tell
            // it apart from a successful one.
            try {
                response.sendRedirect(result.imageUrl);
            } catch (Exception ex) {
                this.logger.warn("response.sendRedirect error: "
                        + result.imageUrl);
            }
        }
    }

    /**
     * 获取地图参数
     * 
     * @param mapName
     * @param map
     * @param httpSession
     * @throws MapException
     */
    private MapParameter getMapParameter(String mapName, Map map,
            HttpSession httpSession) throws MapException {
        // Returns the parameters stored in the session under the session id followed by the map
        // name, for example id "ABC" and map "World" gives the key "ABCWorld". If no such
        // attribute exists, or if the name or session is null, it falls back to the map's default
        // parameters.
        MapParameter mapParameter = null;
        if (null != mapName && null != httpSession) {
            mapParameter = (MapParameter) httpSession
                    .getAttribute(httpSession.getId() + mapName);
        }
        if (mapParameter == null) {
            mapParameter = map.getDefaultMapParameter(mapName);
        }
        return mapParameter;
    }

    /**
     * 获取静态图片
     * 
     * @param mapName
     * @param width
     * @param height
     * @param imageFormat
     * @param mapScale
     * @param request
     * @return
     * @throws MapException
     */
    private MapImage getImage(String mapName, int width, int height,
            String imageFormat, double mapScale, HttpServletRequest request)
            throws MapException {
        // Renders the whole view centred on mapCenterX/mapCenterY at mapScale, using the default
        // parameters with the viewer resized to the requested pixels.
        MapImage result = null;
        String mapCenterXStr = request
                .getParameter("mapCenterX");
        String mapCenterYstr = request
                .getParameter("mapCenterY");

        // Only an empty string is rejected here; a parameter that is absent is passed to
        // Tool.parseDouble as null.
        if (mapCenterXStr != null && mapCenterXStr.length() == 0) {
            throw new IllegalArgumentException(
                    "Parameter mapCenterX can not be empty.");
        }
        if (mapCenterYstr != null && mapCenterYstr.length() == 0) {
            throw new IllegalArgumentException(
                    "Parameter mapCenterY can not be empty.");
        }
        double mapCenterX = Tool.parseDouble(mapCenterXStr);
        double mapCenterY = Tool.parseDouble(mapCenterYstr);

        Map map = getMap(mapName);
        if (map != null) {
            ImageOutputOption imageOutputOption = new ImageOutputOption();
            imageOutputOption.format = BaseMethodTool
                    .getImageOutputFormat(imageFormat);
            String transparentStr = request
                    .getParameter("transparent");
            boolean transparent = false;
            // Any non-empty value other than "true" (case-insensitive) gives false, following
            // Boolean.parseBoolean.
            if (transparentStr != null && transparentStr.length() > 0) {
                transparent = Boolean.parseBoolean(transparentStr);
            }
            imageOutputOption.transparent = transparent;
            MapParameter mapParameter = map.getDefaultMapParameter(mapName);
            mapParameter.viewer.leftTop = new Point(0, 0);
            mapParameter.viewer.rightBottom = new Point(width, height);
            // returnImage asks the Map component to produce image output rather than parameters
            // alone.
            mapParameter.returnImage = true;
            this.layersKey = request.getParameter(LAYERS_KEY);
            // A key of "0", or a key whose repository list is missing or empty, keeps the map's
            // default layers.
            ArrayList<Layer> layers = (ArrayList<Layer>) getLayers(this.layersKey);
            if (layers != null && layers.size() > 0) {
                mapParameter.layers = layers;
            }
            result = map.viewByScale(new Point2D(mapCenterX, mapCenterY),
                    mapScale, mapParameter, imageOutputOption);
        }
        return result;
    }

    /**
     * 获取分块图片
     * 
     * @param mapName
     *            String
     * @param width
     *            int
     * @param height
     *            int
     * @param imageFormat
     *            String
     * @param mapScale
     *            double
     * @param request
     *            HttpServletRequest
     * @throws MapException
     * @return MapImage
     */
    private MapImage getTiledImage(String mapName, int width, int height,
            String imageFormat, double mapScale, HttpServletRequest request)
            throws MapException {
        // Renders one tile at column x and row y of a grid laid over the map bounds. The tile's
        // ground size is derived from the default view and the requested mapScale.
        MapImage result = null;

        String xStr = request.getParameter("x");
        String yStr = request.getParameter("y");
        String tilemethod = request.getParameter("tilemethod");

        // When tilemethod is absent it becomes an empty string, which gives square tiles below.
        if (tilemethod == null || tilemethod.length() == 0) {
            tilemethod = "";
        }
        if (xStr == null || xStr.length() == 0) {
            throw new IllegalArgumentException("Parameter x can not be empty.");
        }
        if (yStr == null || yStr.length() == 0) {
            throw new IllegalArgumentException("Parameter y can not be empty.");
        }

        // Tool.parseInt returning -1 is treated as a parse failure unless the text really is "-1".
        // This lets "-1" through as a tile index while rejecting text such as "abc".
        int x = Tool.parseInt(xStr);
        if (x == -1 && !xStr.equals("-1")) {
            throw new IllegalArgumentException(
                    "Parameter x is illegal, must be an integer.");
        }
        int y = Tool.parseInt(yStr);
        if (y == -1 && !yStr.equals("-1")) {
            throw new IllegalArgumentException(
                    "Parameter y is illegal, must be an integer.");
        }
        // Only the exact value "1" turns on global mode. In that mode the grid arithmetic is
        // skipped and tileBounds stays as newly constructed.
        boolean isGlobal = "1".equals(request
                .getParameter("global"));

        String transparentStr = request
                .getParameter("transparent");
        boolean transparent = false;
        if (transparentStr != null && transparentStr.length() > 0) {
            transparent = Boolean.parseBoolean(transparentStr);
        }
        ImageOutputOption imageOutputOption = new ImageOutputOption();
        imageOutputOption.format = BaseMethodTool
                .getImageOutputFormat(imageFormat);
        imageOutputOption.transparent = transparent;

        Map map = getMap(mapName);
        if (map != null) {
            // Holds the default view state that rectify adjusts the tile parameters against
            // further down.
            MapParameter sourceMapParameter = new MapParameter(
                    map.getDefaultMapParameter(mapName));

            Rectangle2D boundsTemp = sourceMapParameter.bounds;
            Rectangle2D viewBoundsTemp = sourceMapParameter.viewBounds;
            Rectangle viewerTemp = sourceMapParameter.viewer;
            double scale = sourceMapParameter.scale;

            Rectangle2D tileBounds = new Rectangle2D();
            double tileWidth;
            double tileHeight;

            // The tile's ground width equals the ground per pixel at the requested scale times the
            // tile width. For example, viewBounds width 1000, scale 0.001, width 256, mapScale
            // 0.002 and viewer width 500 give 1000*0.001*256/(0.002*500) = 256 ground units.
            if (!isGlobal) {
                tileWidth = viewBoundsTemp.width() * scale * width
                        / (mapScale * viewerTemp.getWidth());
                // Tiles are square in ground units unless tilemethod is "sp3", which derives the
                // height from the vertical view extent and pixel height in the same way.
                tileHeight = tileWidth;
                if ("sp3".equalsIgnoreCase(tilemethod)) {
                    tileHeight = viewBoundsTemp.height() * scale * height
                            / (mapScale * viewerTemp.getHeight());
                }
                // Columns count rightward from the left edge of the bounds, and rows count
                // downward from the top edge. With tile size 256, x=2 and y=1, the tile spans
                // left+512 to left+768 horizontally and top-512 to top-256 vertically.
                tileBounds.leftBottom = new Point2D(boundsTemp.leftBottom);
                tileBounds.leftBottom.x = boundsTemp.leftBottom.x + x
                        * tileWidth;
                tileBounds.rightTop = new Point2D();
                tileBounds.rightTop.x = tileBounds.leftBottom.x + tileWidth;
                tileBounds.rightTop.y = boundsTemp.rightTop.y - y * tileHeight;
                tileBounds.leftBottom.y = tileBounds.rightTop.y - tileHeight;
            }

            // These are fetched a second time from the Map so that the view fields changed below
            // are set on this object, apart from sourceMapParameter.
            MapParameter mapParameter = map.getDefaultMapParameter(mapName);
            mapParameter.returnImage = true;
            this.layersKey = request.getParameter(LAYERS_KEY);
            ArrayList<Layer> layers = (ArrayList<Layer>) getLayers(this.layersKey);
            if (layers != null && layers.size() > 0) {
                mapParameter.layers = layers;
            }
            mapParameter.viewer.leftTop = new Point(0, 0);
            mapParameter.viewer.rightBottom = new Point(width, height);
            // A new Rectangle2D is built from tileBounds so that this view box and the bounds
            // passed to viewByBounds are separate objects.
            mapParameter.viewBounds = new Rectangle2D(tileBounds);

            // rectify runs only after viewer and viewBounds are set, because it adjusts them by
            // view bounds against the default state in sourceMapParameter.
            mapParameter.rectify(sourceMapParameter,
                    RectifyType.BYVIEWBOUNDS);
            mapParameter.rectifyType = RectifyType.BYVIEWBOUNDS;
            // isEdit=1 turns off caching for this tile only; any other value leaves the default
            // cacheEnabled setting.
            if ("1".equalsIgnoreCase(request.getParameter("isEdit"))) {
                mapParameter.cacheEnabled = false;
            }
            result = map.viewByBounds(tileBounds, mapParameter,
                    imageOutputOption);
        }

        return result;
    }

    /**
     * Resolves a layer list from HandlerServlet.repository. The key is required; "0" means no
     * override, and the method returns null when there is no override. The stored value must be an
     * ArrayList of Layer, otherwise the cast fails with ClassCastException.
     */
    @SuppressWarnings("unchecked")
	private List<Layer> getLayers(String layersKey2) {
        List<Layer> layers = null;
        // A missing key throws, so every builder requires the layersKey parameter, even when the
        // caller only wants the default layers.
        if ((null == layersKey2) || (layersKey2.length() == 0)) {
            throw new IllegalArgumentException(
                    "Parameter layerskey can not be empty.");
        } else if (!layersKey2.equals("0")) {
            layers = (ArrayList<Layer>) HandlerServlet.repository
                    .get(layersKey2);
            if (layers != null && layers.size() > 0) {
                return layers;
            }
        }
        return null;
    }

    /**
     * 获取瓦片的专题图
     * 
     * @param mapName
     * @param width
     * @param height
     * @param imageFormat
     * @param mapScale
     * @param request
     * @return
     * @throws MapException
     */
    private MapImage getTiledTrackingLayerImage(String mapName, int width,
            int height, String imageFormat, double mapScale,
            HttpServletRequest request) throws MapException {
        // Builds the tracking-layer image for tile (x,y). The tile geometry matches getTiledImage,
        // but tiles are always square here and there is no global mode.
        MapImage result = null;
        String xStr = request.getParameter("x");
        String yStr = request.getParameter("y");

        // A missing x raises MapException here, while the other parameter errors in this method
        // raise IllegalArgumentException.
        if (xStr == null || xStr.length() == 0) {
            throw new MapException("Parameter x can not be empty.");
        }
        if (yStr == null || yStr.length() == 0) {
            throw new IllegalArgumentException("Parameter y can not be empty.");
        }

        int x = Tool.parseInt(xStr);
        if (x == -1 && !xStr.equals("-1")) {
            throw new IllegalArgumentException(
                    "Parameter x is illegal, must be an integer.");
        }
        int y = Tool.parseInt(yStr);
        if (y == -1 && !yStr.equals("-1")) {
            throw new IllegalArgumentException(
                    "Parameter y is illegal, must be an integer.");
        }

        Map map = getMap(mapName);
        if (map != null) {
            MapParameter mapParameter = map.getDefaultMapParameter(mapName);
            TrackingLayer transLayer = mapParameter.trackingLayer;
            // Without a tracking layer that has highlight targets, nothing is rendered and null is
            // returned, which services turns into a "mapImage is null" MapException.
            if (transLayer != null && transLayer.highlightTargets != null) {
                MapParameter sourceMapParameter = new MapParameter(
                        map.getDefaultMapParameter(mapName));
                Rectangle2D boundsTemp = sourceMapParameter.bounds;
                Rectangle2D viewBoundsTemp = sourceMapParameter.viewBounds;
                Rectangle viewerTemp = sourceMapParameter.viewer;
                double scale = sourceMapParameter.scale;

                // Uses the same ground-size formula as getTiledImage for both axes, so the
                // vertical extent always equals the horizontal one.
                double tileSize = viewBoundsTemp.width() * scale * width
                        / (mapScale * viewerTemp.getWidth());

                Rectangle2D tileBounds = new Rectangle2D();
                tileBounds.leftBottom = new Point2D(boundsTemp.leftBottom);
                tileBounds.leftBottom.x = boundsTemp.leftBottom.x + x
                        * tileSize;
                tileBounds.rightTop = new Point2D();
                tileBounds.rightTop.x = tileBounds.leftBottom.x + tileSize;
                tileBounds.rightTop.y = boundsTemp.rightTop.y - y * tileSize;
                tileBounds.leftBottom.y = tileBounds.rightTop.y - tileSize;

                Map trackingMap = getMap(mapName);
                // 对专题图做处理
                MapParameter resultParameter = trackingMap
                        .getMapParameter(mapName);
                resultParameter.returnImage = true;

                ImageOutputOption imageOutputOption = new ImageOutputOption();
                imageOutputOption.format = BaseMethodTool
                        .getImageOutputFormat(imageFormat);
                this.layersKey = request.getParameter(LAYERS_KEY);
                ArrayList<Layer> layers = (ArrayList<Layer>) getLayers(this.layersKey);
                if (layers != null && layers.size() > 0) {
                    mapParameter.layers = layers;
                }
                resultParameter.viewer.leftTop = new Point(0, 0);
                resultParameter.viewer.rightBottom = new Point(width, height);
                resultParameter.viewBounds = tileBounds;

                // The centre is the midpoint of the tile, so for a tile from 512 to 768 on x, the
                // centre x is 640.
                double newCenterX = tileBounds.leftBottom.x
                        + tileBounds.width() / 2;
                double newCenterY = tileBounds.leftBottom.y
                        + tileBounds.height() / 2;

                resultParameter.center = new Point2D(newCenterX, newCenterY);
                resultParameter.scale = mapParameter.scale;
                resultParameter.trackingLayer = transLayer;

                // rectify runs after the centre, scale and tracking layer are set, and the null
                // check follows it because rectify may change the tracking layer.
                resultParameter.rectify(sourceMapParameter,
                        RectifyType.BYVIEWBOUNDS);
                if (resultParameter.trackingLayer == null) {
                    throw new MapException(
                            resourceManager
                                    .getMessage(IServer2Resource.MAPHANDLER_TRACKINGLAYER_NULL));
                }

                // With no highlight targets, the base layers are cleared and a transparent plain
                // map image is drawn, which gives an empty overlay tile. Otherwise the tracking
                // layer image is requested.
                if (resultParameter.trackingLayer.highlightTargets.size() == 0) {
                    resultParameter.layers = null;
                    imageOutputOption.transparent = true;
                    result = trackingMap.getMapImage(resultParameter,
                            imageOutputOption);
                } else {
                    result = trackingMap.getTrackingLayerImage(resultParameter,
                            imageOutputOption);
                }
            }
        }
        return result;
    }

    /**
     * 根据瓦片范围获取瓦片的专题图
     * 
     * @param mapName
     * @param width
     * @param height
     * @param imageFormat
     * @param request
     * @return
     * @throws MapException
     */
    private MapImage getTiledTrackingLayerImageByBounds(String mapName,
            int width, int height, String imageFormat,
            HttpServletRequest request) throws MapException {
        // Same tracking-layer rendering as the tile-index variant, but the view box comes straight
        // from the minx/miny/maxx/maxy request parameters. The base parameters may come from the
        // session.
        MapImage result = null;

        HttpSession httpSession = request.getSession();
        String minxStr = request.getParameter("minx");
        String maxxStr = request.getParameter("maxx");
        String minyStr = request.getParameter("miny");
        String maxyStr = request.getParameter("maxy");

        Map map = getMap(mapName);
        if (map != null) {
            MapParameter sourceMapParameter = new MapParameter(
                    map.getDefaultMapParameter(mapName));
            Rectangle2D boundsTemp = sourceMapParameter.bounds;
            Rectangle2D viewBoundsTemp = new Rectangle2D();

            // The corner objects are copied first and then overwritten with the four parsed
            // bounds, so the result depends only on the request values and not on the map bounds.
            viewBoundsTemp.leftBottom = new Point2D(boundsTemp.leftBottom);
            viewBoundsTemp.leftBottom.x = Tool.parseDouble(minxStr);
            viewBoundsTemp.rightTop = new Point2D();
            viewBoundsTemp.rightTop.x = Tool.parseDouble(maxxStr);
            viewBoundsTemp.rightTop.y = Tool.parseDouble(maxyStr);
            viewBoundsTemp.leftBottom.y = Tool.parseDouble(minyStr);

            Map trackingMap = getMap(mapName);
            // 对专题图做处理
            MapParameter resultParameter = getMapParameter(mapName,
                    trackingMap, httpSession);

            // A tracking layer stored in the repository under map name + session id +
            // "_systrackinglayer" is used when it has highlight targets; otherwise the one in the
            // resolved parameters is kept.
            TrackingLayer transLayer = (TrackingLayer) (HandlerServlet.repository
                    .get(mapName + httpSession.getId() + "_systrackinglayer"));
            if (transLayer == null || transLayer.highlightTargets == null) {
                transLayer = resultParameter.trackingLayer;
            }
            resultParameter.returnImage = true;

            ImageOutputOption imageOutputOption = new ImageOutputOption();
            imageOutputOption.format = BaseMethodTool
                    .getImageOutputFormat(imageFormat);

            resultParameter.viewer.leftTop = new Point(0, 0);
            resultParameter.viewer.rightBottom = new Point(width, height);
            resultParameter.viewBounds = viewBoundsTemp;

            double newCenterX = viewBoundsTemp.leftBottom.x
                    + viewBoundsTemp.width() / 2;
            double newCenterY = viewBoundsTemp.leftBottom.y
                    + viewBoundsTemp.height() / 2;

            resultParameter.center = new Point2D(newCenterX, newCenterY);
            // The scale is taken from the default parameters, so the client's mapScale has no
            // effect on this method.
            resultParameter.scale = sourceMapParameter.scale;
            resultParameter.trackingLayer = transLayer;
            this.layersKey = request.getParameter(LAYERS_KEY);
            ArrayList<Layer> layers = (ArrayList<Layer>) getLayers(this.layersKey);
            if (layers != null && layers.size() > 0) {
                resultParameter.layers = layers;
            }
            resultParameter.rectify(sourceMapParameter, RectifyType.BYVIEWBOUNDS);
            if (resultParameter.trackingLayer == null) {
                throw new MapException(
                        resourceManager
                                .getMessage(IServer2Resource.MAPHANDLER_TRACKINGLAYER_NULL));
            }

            // With no highlight targets, the result is a transparent base image with the layers
            // cleared, as in the tile-index variant.
            if (resultParameter.trackingLayer.highlightTargets.size() == 0) {
                resultParameter.layers = null;
                imageOutputOption.transparent = true;
                result = trackingMap.getMapImage(resultParameter,
                        imageOutputOption);
            } else {
                // After the tracking image is produced, a second request to the map is made with
                // returnImage off. The flag's earlier value is then written onto the mapParam of
                // the returned image, and that second image is not returned.
                result = trackingMap.getTrackingLayerImage(resultParameter,
                        imageOutputOption);
                boolean returnImage = resultParameter.returnImage;
                resultParameter.returnImage = false;
                MapImage mapImage = map.getMapImage(resultParameter,
                        new ImageOutputOption());
                mapImage.mapParam.returnImage = returnImage;
            }
        }

        return result;
    }

    private MapImage getTiledWmsImage() throws MapException {
        // TODO wms sac没有提供。
        throw new MapException("wms sac is not implemented.");
    }

    /**
     * A null name selects the first Map component. Otherwise the first component whose getMapNames
     * list contains the exact, case-sensitive name is returned, and null is returned when no
     * component lists it.
     */
    protected Map getMap(String mapName) throws MapException {
        List<Map> maps = this.getMaps();
        // getMaps returns null only when no context was injected, so a missing context surfaces
        // here as IllegalArgumentException.
        if (maps == null || maps.size() < 1) {
            throw new IllegalArgumentException(
                    "can't find Map conmponents.");
        } else {
            if (mapName == null) {
                return maps.get(0);
            } else {
                for (int j = 0; j < maps.size(); j++) {
                    Map map = maps.get(j);
                    List<String> mapnames = map.getMapNames();
                    for (int k = 0; k < mapnames.size(); k++) {
                        if (mapName.equals(mapnames.get(k))) {
                            return map;
                        }
                    }
                }
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
	protected List<Map> getMaps() throws MapException {
        if (interfaceContext != null) {
        	List<Map> maps = interfaceContext.getComponents(Map.class);
            if (maps.size() < 1) {
                throw new MapException("can't find Map conmponents.");
            }
            return maps;
        }
        return null;
    }

}
