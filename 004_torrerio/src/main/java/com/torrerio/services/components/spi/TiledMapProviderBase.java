/*
 * Builds map images for tiled maps by merging fixed-size tiles, keeping rendered results as files
 * under an output directory and sometimes stamping a watermark on them. A request enters
 * getMapImage, which validates and copies the MapParameter, rectifies it against the map's default
 * parameter and calls renderImage; that either reuses a cached file or calls outputImage.
 * outputImage picks a supported resolution, turns the view bounds into tile row and column ranges,
 * hands one TileImageParameter per tile to the subclass's generateBigImage through a
 * TileImageDrawer, and then crops or scales the merged picture. init must run first, from the
 * setting constructor or setProviderContext, because it fills the supported names and default
 * parameters that validation, lookup and tiling read. Subclasses supply map names, default
 * parameters, resolutions, tile origin, formats, the cache switch and the tile drawing; query,
 * measure and resource calls throw UnsupportedOperationException.
 */
package com.torrerio.services.components.spi;

import com.torrerio.services.components.commontypes.Color;
import com.torrerio.services.components.commontypes.Geometry;
import com.torrerio.services.components.commontypes.ImageOutputOption;
import com.torrerio.services.components.commontypes.Layer;
import com.torrerio.services.components.commontypes.MapCapability;
import com.torrerio.services.components.commontypes.MapImage;
import com.torrerio.services.components.commontypes.MapParameter;
import com.torrerio.services.components.commontypes.MeasureParameter;
import com.torrerio.services.components.commontypes.MeasureResult;
import com.torrerio.services.components.commontypes.OutputFormat;
import com.torrerio.services.components.commontypes.Overview;
import com.torrerio.services.components.commontypes.Point2D;
import com.torrerio.services.components.commontypes.QueryParameterSet;
import com.torrerio.services.components.commontypes.QueryResult;
import com.torrerio.services.components.commontypes.Rectangle;
import com.torrerio.services.components.commontypes.Rectangle2D;
import com.torrerio.services.components.commontypes.RectifyType;
import com.torrerio.services.components.commontypes.ResourceParameter;
import com.torrerio.services.components.commontypes.ReturnType;
import com.torrerio.services.components.commontypes.SpatialQueryMode;
import com.torrerio.services.components.commontypes.VectorStyle;
import com.torrerio.services.components.commontypes.VectorStyleParameter;
import com.torrerio.services.components.commontypes.VectorStyleType;
import com.torrerio.services.components.spi.resource.ARMPResource;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.TileTool;
import com.torrerio.services.util.Tool;
import com.torrerio.services.util.TypedResourceManager;

import java.awt.AlphaComposite;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.ReentrantLock;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.cal10n.LocLogger;

/**
 * 分块地图地图基类
 */
public abstract class TiledMapProviderBase implements Disposable, MapProvider, ProviderContextAware {

    /**
     * Converter used whenever getTileDataConverter returns null, both for drawing tiles and for
     * turning final bytes into a BufferedImage; decoding is left to TileTool.
     */
    private static final TileDataConverter DEFAULT_CONVERTER = new TileDataConverter() {
        @Override
        public BufferedImage convert(byte[] data) {
            return TileTool.getBufferedImageFromBytes(data);
        }

        @Override
        public BufferedImage convert(byte[] data, boolean transparent) {
            // The transparency flag is dropped, so with this converter the decoded image depends
            // only on the bytes themselves.
            return convert(data);
        }
    };

    /**
     * Regex for one literal backslash (the Java literal holds two backslashes, which the regex
     * reads as one escaped backslash); used with replaceAll so Windows-style separators in file
     * paths become the forward slash of REPLACEMENT.
     */
    protected static final String REGEX = "\\\\";

    protected static final String REPLACEMENT = "/";

    protected static final String QUESTION_MARK = "?";

    protected static final String LINK_MARK = "&";

    /**
     * Subdirectory of the output directory that holds rendered images and the shared blank images;
     * clearCache scans only this directory.
     */
    protected static final String CACHE_DIR = "temp";
    /**
     * Absolute tolerance for treating two resolutions as equal, shared by isResolutionEquals and
     * the ResolutionSelector below.
     */
    private static final double EPSILON = 0.000001;

    /**
     * Localized message source keyed by ARMPResource constants, used for exception texts and log
     * lines.
     */
    protected static ResourceManager message = new TypedResourceManager(ARMPResource.class);

    /**
     * Logger that resolves ARMPResource keys through the message source above.
     */
    protected static final LocLogger logger = LogUtil.getLocLogger(TiledMapProviderBase.class, message);

    /**
     * Serializes image file writes in outputImageToFile; there is one lock per provider instance,
     * so two instances writing the same path are not ordered by it.
     */
    protected final ReentrantLock lock = new ReentrantLock();

    //图块默认宽度
    protected int tilePixWidth = 256;

    //图块默认高度
    public int tilePixHeight = 256;


    //地图默认位置基本信息
    protected Map<String, MapParameter> defaultMapParameters;

    /**
     * Set only by init from initSupportedMapNames; null until init runs, so name checks in
     * getMapImage, validation and getDefaultMapParameter need init first.
     */
    private List<String> supportedMapNames;

    /**
     * Supplies the watermark, the output path and the public output site; replaced by
     * setProviderContext, init or setMapProviderSetting.
     */
    private MapProviderSetting setting;

    /**
     * Becomes true once getTileIndex finds a bound that is more than one pixel away from a tile
     * edge; nothing in this class resets it.
     */
    private boolean tileIndexInexact = false;

    /**
     * Largest allowed ratio between the requested resolution and the nearest end of the supported
     * range. Example: finest supported 2, request 0.3 gives 2 / 0.3 = 6.7 > 5, so
     * getProximalResolution returns -1.
     */
    private static final int DEFAULT_MAX_TOLERANCE = 5;

    /**
     * Leaves the provider uninitialized; setProviderContext or the setting constructor must run
     * before any map call.
     */
    public TiledMapProviderBase() {
    }

    /**
     * Runs init inside the base constructor, so the subclass's initSupportedMapNames and
     * initDefaultMapParameter are called before the subclass's own field initializers have run and
     * must not rely on them.
     */
    public TiledMapProviderBase(MapProviderSetting setting) {
        this.init(setting);
    }

    /**
     * The license check comes first, so a failing check stops configuration before any setting is
     * stored.
     */
    public void setProviderContext(ProviderContext context) {
        this.checkLicense();

        Object providerSetting = context.getConfig(MapProviderSetting.class);
        // A config of another type only logs an error; init then runs with whatever setting was
        // stored before, which can be null.
        if (providerSetting instanceof MapProviderSetting) {
            setting = (MapProviderSetting) providerSetting;
        } else {
            logger.error(ARMPResource.INVALID_CONFIG_TYPE);
        }

        this.init(setting);
    }

    /**
     * 获取所有地图名称
     *
     * @return 地图名称
     */
    public List<String> getNames() {
        // Returns the internal list itself, so validation and getMapImage see anything a caller
        // adds or removes through it.
        return supportedMapNames;
    }

    /**
     * 获取地图初始设置参数
     *
     * @param mapName 地图名称
     * @return 地图参数
     */
    @Override
    public MapParameter getMapParameter(String mapName) {
        // Same as getDefaultMapParameter: null for an unknown name, otherwise a new MapParameter
        // built from the stored default.
        return getDefaultMapParameter(mapName);
    }

    @Override
    public MapParameter setDefaultMapParameter(MapParameter mapParameters) {
        // Stores under the parameter's name and returns the entry it replaced, or null. The name
        // is not added to the supported list, so a parameter for a new name stays unreachable
        // through getDefaultMapParameter.
        return defaultMapParameters.put(mapParameters.name, mapParameters);
    }

    public MapParameter getDefaultMapParameter(String mapName) {
        // A null name is rejected outright, while an unknown name only yields null.
        if (mapName == null) {
            throw new IllegalArgumentException(message.getMessage(ARMPResource.TILEDMAPPROVIDER_NULL_MAPPARAMETER));
        }
        if (!supportedMapNames.contains(mapName)) {
            return null;
        }

        MapParameter mapParameter = defaultMapParameters.get(mapName);
        // Returns a new MapParameter built from the stored one, so callers that change fields of
        // the result do not change the stored default object itself.
        return new MapParameter(mapParameter);
    }


    @Override
    public void clearCache(String mapName, Rectangle2D bounds) {
        // Cache files live under the output directory's temp folder; a missing or empty folder
        // means nothing to clear.
        File cacheDir = new File(getOutputDir(), CACHE_DIR);
        if (!cacheDir.exists()) {
            return;
        }

        File[] subDirs = cacheDir.listFiles();
        if (ArrayUtils.isEmpty(subDirs)) {
            return;
        }

        // Matches the directory names made by buildCachePath, for example "World_256x256".
        // Transparent variants ("..._t") match this pattern too. The map name is trimmed and
        // sanitized as in buildCachePath, then quoted, so it matches literally.
        String regex = String.format("%s_\\d+x\\d+(_t)?", Pattern.quote(sanitizeName(mapName.trim())));
        // Removes each whole matching directory, so every scale and position cached for that map
        // and viewer size goes at once, transparent variants included; deleteQuietly ignores
        // failures, so a locked file is left without notice.
        for (File eachDir : subDirs) {
            if (eachDir.isDirectory() && eachDir.getName().matches(regex)) {
                FileUtils.deleteQuietly(eachDir);
            }
        }
    }

    /**
     * 获取地图图片
     *
     * @param mapParam 地图位置参数
     */
    @Override
    public MapImage getMapImage(MapParameter mapParam, ImageOutputOption outputOption) {
        // Unknown names throw before any validation or copying takes place.
        String mapName = mapParam.name;
        if (!supportedMapNames.contains(mapName)) {
            throw new IllegalArgumentException(message.getMessage(ARMPResource.MAP_NOTEXIST, mapName));
        }

        // The default parameter provides the projection and the reference for rectification; the
        // request's own projection is replaced by it.
        MapParameter defaultMapParam = this.getDefaultMapParameter(mapName);

        MapImage result = new MapImage();
        // Work continues on a validated copy, so rectification and rendering leave the caller's
        // MapParameter untouched.
        MapParameter paramCopy = validateMapParameter(mapParam);
        paramCopy.prjCoordSys = defaultMapParam.prjCoordSys;
        // rectifyMapParameter returns its argument, so result.mapParam and paramCopy are the same
        // object and rendering below uses the rectified values.
        result.mapParam = rectifyMapParameter(paramCopy, defaultMapParam);

        // When no image is wanted only the rectified parameter goes back; rendering, watermarking
        // and the layer copy are all skipped.
        if (!mapParam.returnImage) {
            return result;
        }
        // Fills result.image, result.imageData or result.imageUrl according to the return type;
        // the watermark step that follows ignores its own return value and changes result in place
        // when it draws.
        renderImage(result, paramCopy, outputOption);

        //添加水印
        fillWatermark(result, mapParam, outputOption);

        //复制图层，跳过空图层
        List<Layer> sourceLayers = paramCopy.layers;
        // The rectified parameter gets fresh copies of the requested layers; null entries are
        // dropped, so the list can be shorter than the request's.
        result.mapParam.layers = new ArrayList<Layer>();
        if (sourceLayers != null) {
            for (int i = 0; i < sourceLayers.size(); i++) {
                Layer layer = sourceLayers.get(i);
                if (layer != null) {
                    result.mapParam.layers.add(layer.copy());
                }
            }
        }
        return result;
    }

    /**
     * Decides per request whether a watermark is drawn; one instance is shared by all calls on
     * this provider.
     */
    private Random random = new Random();

    /**
     * Returns null on every path that draws nothing, leaving result unchanged; otherwise replaces
     * result.image or result.imageData with the stamped picture. Needs the provider setting, so it
     * only works after configuration.
     */
    protected MapImage fillWatermark(MapImage result, MapParameter mapParam, ImageOutputOption outputOption) {
        WaterMarkSetting watermark = setting.getWatermark();

        if (watermark == null) return null;
        // An image watermark takes precedence over text when both are set. The chance check that
        // follows draws nextInt(99), a value from 0 to 98, and stamps only when it is at most the
        // configured percentage; a configured 0 counts as 25, giving 26 stamping values out of 99,
        // about 26%.
        String imageUrl = watermark.getImageUrl();
        String txtContent = watermark.getTxtContent();
        //百分比（0 - 99）
        int random = (watermark.getRandom() == 0 ? 25 : watermark.getRandom());

        //判断必要条件是否为空
        if (StringUtils.isEmpty(imageUrl) && StringUtils.isEmpty(txtContent)) return null;

        //是否要现在水印
        if (this.random.nextInt(99) > random) return null;

        // The rendered map is decoded from imageData or taken from image; a result with neither,
        // or undecodable bytes, is left unstamped.
        Image bufferImage = toImage(result);
        if (bufferImage == null) return null;

        int imgHeight = bufferImage.getHeight(null);
        int imgWidth = bufferImage.getWidth(null);
        // Canvas type follows the output format: ARGB for PNG and PNG8 so transparency survives,
        // RGB otherwise.
        BufferedImage bufferedImage = createBufferedImage(imgWidth, imgHeight, outputOption.format);
        Graphics2D g = bufferedImage.createGraphics();

        //先绘制地图
        g.drawImage(bufferImage, 0, 0, imgWidth, imgHeight, null);

        // The finally block disposes the graphics on every path, including the early returns for a
        // missing or unreadable watermark file.
        try {
            if (!StringUtils.isEmpty(imageUrl)) {
                File imageFile = new File(imageUrl);
                // A missing watermark file returns null, so the map goes out without a watermark
                // rather than failing.
                if (!imageFile.exists()) return null;

                Image image;
                try {
                    image = ImageIO.read(imageFile);
                } catch (IOException e) {
                    return null;
                }
                int defaultBXIndex, defaultByIndex;
                int width = image.getWidth(null);
                int height = image.getHeight(null);
                // Centers the watermark image; the subtraction and division are done in int, so
                // floor changes nothing. Example: canvas 512 wide, watermark 100 wide gives (512 -
                // 100) / 2 = 206.
                defaultBXIndex = (int) Math.floor((imgWidth - width) / 2);
                defaultByIndex = (int) Math.floor((imgHeight - height) / 2);
                // A configured offset of 0 means centered, so an explicit position of 0 cannot be
                // requested on either axis.
                int xIndex = (watermark.getxIndex() == 0 ? defaultBXIndex : watermark.getxIndex());
                int yIndex = (watermark.getyIndex() == 0 ? defaultByIndex : watermark.getyIndex());

                // Default opacity is 0.8. SRC_ATOP keeps the destination's alpha, so on an ARGB
                // canvas the watermark does not show over fully transparent pixels.
                Float imageAlpha = watermark.getImageAlpha() == null ? new Float(0.8) : watermark.getImageAlpha();
                g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_ATOP, imageAlpha));  //透明度
                g.drawImage(image, xIndex, yIndex, width, height, null);
            } else {
                //默认给颜色
                Color watermarkFontColor = new Color(100, 100, 100, 128);
                // An all-zero font colour counts as unset and keeps the default grey at half
                // opacity (alpha 128), so fully transparent black cannot be chosen.
                if (watermark.getFontColor() != null) {
                    //判断颜色是否有效
                    int red = watermark.getFontColor().getRed();
                    int green = watermark.getFontColor().getGreen();
                    int blue = watermark.getFontColor().getBlue();
                    int alpha = watermark.getFontColor().getAlpha();
                    if (red != 0 || green != 0 || blue != 0 || alpha != 0) {
                        watermarkFontColor = watermark.getFontColor();
                    }
                }
                java.awt.Color fontColor = new java.awt.Color(watermarkFontColor.getRed(), watermarkFontColor.getGreen(), watermarkFontColor.getBlue(), watermarkFontColor.getAlpha());

                // Font size 0 means 20 and a missing font name means the Dialog logical font,
                // always in plain style.
                int fontSize = watermark.getFontSize() == 0 ? 20 : watermark.getFontSize();
                String fontStyle = watermark.getFontStyle() == null ? "Dialog" : watermark.getFontStyle();
                Font font = new Font(fontStyle, Font.PLAIN, fontSize);


                g.setColor(fontColor);
                g.setFont(font);

                int defaultTxtXIndex, defaultTxtYIndex;
                // Measured with the font just set on g, so setFont must come before this call.
                int strWidth = measureTextWidth(txtContent, g);

                // Centers horizontally; the y value is the text baseline, so the text sits above
                // the vertical middle. Example: 256 by 256 canvas and text 100 wide give x 78,
                // baseline y 128.
                defaultTxtXIndex = (int) Math.floor((imgWidth - strWidth) / 2);
                defaultTxtYIndex = (int) Math.floor((imgHeight) / 2);
                int xIndex = (watermark.getxIndex() == 0 ? defaultTxtXIndex : watermark.getxIndex());
                int yIndex = (watermark.getyIndex() == 0 ? defaultTxtYIndex : watermark.getyIndex());
                g.drawString(txtContent, xIndex, yIndex);
            }
        } finally {
            g.dispose(); // release resources
        }

        //BUFFEREDIMAGE 类型直接返回图片
        if (mapParam.returnType.equals(ReturnType.BUFFEREDIMAGE)) {
            // For in-memory output the stamped canvas replaces result.image; imageData is not
            // touched.
            result.image = bufferedImage;
            return result;
        }

        //其他类型，需要转换为字节数组返回
        try (ByteArrayOutputStream baos = new ByteArrayOutputStream()) {
            // Encoding name is jpg by default, png for PNG and PNG8, and the enum name for GIF.
            String formatName = "jpg";
            if (outputOption.format.equals(OutputFormat.PNG) || outputOption.format.equals(OutputFormat.PNG8)) {
                formatName = "png";
            }
            if (outputOption.format.equals(OutputFormat.GIF)) {
                formatName = OutputFormat.GIF.name();
            }
            ImageIO.write(bufferedImage, formatName, baos);

            result.imageData = baos.toByteArray();
            return result;
        } catch (IOException e) {
            // A write failure returns null and leaves result holding the unstamped image data.
            return null;
        }

    }

    /**
     * Sums the advance widths of all characters in the current font, giving the pixel width used
     * for centering.
     */
    private int measureTextWidth(String txtContent, Graphics2D g) {
        FontMetrics fm = g.getFontMetrics(g.getFont());
        char[] charArray = txtContent.toCharArray();
        return fm.charsWidth(charArray, 0, txtContent.length());
    }

    private BufferedImage createBufferedImage(int width, int height, OutputFormat outputFormat) {
        int type = BufferedImage.TYPE_INT_RGB;
        if (outputFormat.equals(OutputFormat.PNG) || outputFormat.equals(OutputFormat.PNG8)) {
            type = BufferedImage.TYPE_INT_ARGB;
        }
        return new BufferedImage(width, height, type);
    }

    /**
     * Decoding errors are swallowed and give null; ImageIO.read also gives null when no reader
     * recognizes the bytes, so callers see null for both cases.
     */
    private Image toImage(MapImage image) {
        if (image.imageData != null) {
            ByteArrayInputStream inputStream = null;

            BufferedImage originImage = null;
            try {
                inputStream = new ByteArrayInputStream(image.imageData);
                originImage = ImageIO.read(inputStream);

            } catch (IOException e) {
            }

            return originImage;
        }

        if (image.image != null) {
            return image.image;
        }
        return null;
    }

    /**
     * Hook for subclasses; by default TileTool adjusts the parameter against the map default and
     * the same object is returned.
     */
    protected MapParameter rectifyMapParameter(MapParameter param, MapParameter defaultParameter) {
        TileTool.rectifyMapParameter(param, defaultParameter);
        return param;
    }

    /**
     * 输出图片接口，如果图片已存在，则直接返回磁盘的图片
     * converter 如果存在使用转换器获取有透明度的图片
     *
     * @param mapParam
     */
    private void renderImage(MapImage mapImage, MapParameter mapParam, ImageOutputOption outputOption) {
        // Works on a copy so the format fallback does not change the caller's option. The file
        // path and the written file take the copy's format, PNG for transparent output.
        ImageOutputOption copyOption = copyOutputOption(mapParam.name, outputOption);
        // Transparent output is always written and named as PNG, whatever format the request asked
        // for.
        if (copyOption.transparent) {
            copyOption.format = OutputFormat.PNG;
        }

        //根据请求尺寸获取图块比例，然后画图
        int widthCount = mapParam.viewer.getWidth();
        // Map units per output pixel. Example: view bounds 1000 units wide on a 500-pixel viewer
        // give resolution 2.0.
        int heightCount = mapParam.viewer.getHeight();
        double currentResolution = mapParam.viewBounds.width() / widthCount;

        // Caching needs both the provider switch from the subclass and the request's own flag.
        boolean enableCache = cacheEnabled() && mapParam.cacheEnabled;

        //未开启缓存时，文件路径附加时间戳
        String imageFilePath = buildCachePath(mapParam, copyOption, !enableCache);

        // With caching off the path carries a timestamp, so the existence check below is skipped
        // and each request writes its own file.
        File imageFile = new File(imageFilePath);
        byte[] imageByteArray = null;
        // Return types that need the image bytes in memory; URL and file-URI requests only need
        // the path.
        ReturnType[] nonNeedOutputFile = {ReturnType.BINARY, ReturnType.BUFFEREDIMAGE};
        //若缓存开启且图片存在，直接读图片，则不重新出图
        if (enableCache && imageFile.exists()) {
            // On a cache hit the bytes are read only for BINARY and BUFFEREDIMAGE; a read failure
            // is logged and leaves the bytes null.
            if (imageFile.exists() && ArrayUtils.contains(nonNeedOutputFile, mapParam.returnType)) {
                try {
                    imageByteArray = FileUtils.readFileToByteArray(imageFile);
                } catch (IOException e) {
                    logger.error(e.getMessage());
                }
            }
        } else {
            // Cache miss or caching off: the tiles are rendered now, with the copied output option
            // whose format may have fallen back or been forced to PNG.
            imageByteArray = renderTileImage(mapParam, copyOption, currentResolution);
            //出图失败，输出空白图片
            if (ArrayUtils.isEmpty(imageByteArray)) {
                // Failure switches to the shared blank path for this viewer size and marks the
                // parameter as blank; the blank bytes use the caller's transparency flag and are
                // not written to disk by this method.
                imageFilePath = buildBlankImagePath(mapParam, outputOption);
                imageByteArray = TileTool.getBlankImageByte(null, widthCount, heightCount, outputOption.transparent);
            } else if (needsFileOutput(enableCache, mapParam.returnType)) {
                //图片已经生成但是没有写盘，现在写盘
                outputImageToFile(imageFilePath, imageByteArray, copyOption);
            }
        }

        // BINARY returns the bytes and stamps lastModified with the current time; no URL is given.
        if (ReturnType.BINARY.equals(mapParam.returnType)) {
            mapImage.imageData = imageByteArray;
            mapImage.lastModified = System.currentTimeMillis();
            mapImage.imageUrl = null;
        } else if (ReturnType.URL.equals(mapParam.returnType)) {

            // The relative path is already encoded inside toOutputUrl, and the resulting URL is
            // encoded once more here.
            imageFilePath = Tool.encodeURLWithUTF8(toOutputUrl(imageFilePath));
            mapImage.imageUrl = imageFilePath;
        } else if (ReturnType.BUFFEREDIMAGE.equals(mapParam.returnType)) {
            // BUFFEREDIMAGE decodes the bytes with the subclass converter or the default one,
            // without a transparency flag.
            TileDataConverter converter = getTileDataConverter();
            if (converter == null) {
                converter = DEFAULT_CONVERTER;
            }
            mapImage.image = converter.convert(imageByteArray);
        } else if (ReturnType.FILEURI.equals(mapParam.returnType)) {
            // FILEURI hands back the local file path as built, with forward slashes.
            mapImage.imageUrl = imageFilePath;
        } else {
            // Any other return type gets the public URL without the extra encoding applied for
            // URL.
            mapImage.imageUrl = toOutputUrl(imageFilePath);
        }
    }

    @Override
    public String getResource(String mapName, ResourceParameter parameters) {
        // Tiled providers serve images only: both resource calls, both measurements and every
        // query and find operation below throw UnsupportedOperationException with a localized
        // message.
        throw new java.lang.UnsupportedOperationException(
                message.getMessage(ARMPResource.TILEDMAPPROVIDER_GETRESOURCE_NOTSUPPORTED));
    }

    @Override
    public byte[] getResource(String mapName, ResourceParameter parameters, Point2D[] points) {
        throw new java.lang.UnsupportedOperationException(
                message.getMessage(ARMPResource.TILEDMAPPROVIDER_GETRESOURCE_NOTSUPPORTED));
    }

    @Override
    public MeasureResult measureDistance(String mapName, Point2D[] points, MeasureParameter parameters) {
        throw new java.lang.UnsupportedOperationException(
                message.getMessage(ARMPResource.TILEDMAPPROVIDER_MEASUREDISTANCE_NOTSUPPORTED));
    }

    @Override
    public MeasureResult measureArea(String mapName, Point2D[] points, MeasureParameter parameters) {
        throw new java.lang.UnsupportedOperationException(
                message.getMessage(ARMPResource.TILEDMAPPROVIDER_MEASUREAREA_NOTSUPPORTED));
    }

    @Override
    public QueryResult queryByDistance(String mapName, Geometry geometry, double distance,
                                       QueryParameterSet parameters) {
        throw new java.lang.UnsupportedOperationException(
                message.getMessage(ARMPResource.TILEDMAPPROVIDER_QUERYBYDISTANCE_NOTSUPPORTED));
    }

    @Override
    public QueryResult queryByGeometry(String mapName, Geometry geometry, SpatialQueryMode spatialQueryMode,
                                       QueryParameterSet parameters) {
        throw new java.lang.UnsupportedOperationException(
                message.getMessage(ARMPResource.TILEDMAPPROVIDER_QUERYBYGEOMETRY_NOTSUPPORTED));
    }

    @Override
    public QueryResult queryByBounds(String mapName, Rectangle2D bounds, QueryParameterSet parameters) {
        throw new java.lang.UnsupportedOperationException(
                message.getMessage(ARMPResource.TILEDMAPPROVIDER_QUERYBYBOUNDS_NOTSUPPORTED));
    }

    @Override
    public QueryResult queryBySQL(String mapName, QueryParameterSet parameters) {
        throw new java.lang.UnsupportedOperationException(
                message.getMessage(ARMPResource.TILEDMAPPROVIDER_QUERYBYSQL_NOTSUPPORTED));
    }

    @Override
    public QueryResult findNearest(String mapName, Geometry geometry, double distance, QueryParameterSet parameters) {
        throw new java.lang.UnsupportedOperationException(
                message.getMessage(ARMPResource.TILEDMAPPROVIDER_FINDNEAREST_NOTSUPPORTED));
    }

    @Override
    public MapImage viewEntire(String mapName, MapParameter mapParam, ImageOutputOption outputOption) {
        MapImage mapImage = null;
        // An explicit map name wins over the name inside the parameter.
        String parameterMapName = mapName != null ? mapName : mapParam.name;
        MapParameter copyParams = new MapParameter(mapParam);

        MapParameter defaultMapParam = getDefaultMapParameter(parameterMapName);
        // The first layer of the default parameter supplies the full extent, so the map's default
        // parameter must have at least one layer.
        Layer layer = defaultMapParam.layers.get(0);
        if (layer.bounds != null) {
            // Full extent comes from the first layer's bounds when set, otherwise from the
            // request's own bounds.
            copyParams.viewBounds = new Rectangle2D(layer.bounds);
        } else {
            copyParams.viewBounds = new Rectangle2D(mapParam.bounds);
        }
        copyParams.rectifyType = RectifyType.BYVIEWBOUNDS;

        // 全幅分辨率不受支持时，按第一个可见比例尺出图
        double currentResolution = copyParams.viewBounds.width() / copyParams.viewer.getWidth();
        double[] resolutions = getSupportResolutions(copyParams.name);
        // -1 means the extent resolution is beyond the tolerance of the supported range. Example:
        // supported 1 to 16, extent needs 200; 200 / 16 = 12.5 > 5, so the first visible scale
        // centred on the extent is used instead.
        double selectResolution = selectResolution(resolutions, currentResolution);
        if (selectResolution < 0 && ArrayUtils.isNotEmpty(copyParams.visibleScales)) {
            copyParams.scale = copyParams.visibleScales[0];
            copyParams.center = copyParams.viewBounds.center();
            copyParams.rectifyType = RectifyType.BYCENTERANDMAPSCALE;
        }

        // Goes through the normal request path, so validation, caching and watermarking apply as
        // for any other image.
        mapImage = getMapImage(copyParams, outputOption);
        return mapImage;
    }

    @Override
    public Overview getOverview(MapParameter mapParameter, ImageOutputOption outputOption) {
        Overview overview = new Overview();

        // Only the image URL is carried over, so for BINARY or BUFFEREDIMAGE requests the overview
        // has no image; bounds and viewer are the request's, not the rectified ones.
        MapImage mapImage = getMapImage(mapParameter, outputOption);

        overview.imageUrl = mapImage.imageUrl;

        overview.mapName = mapParameter.name;
        overview.viewBounds = mapParameter.viewBounds;
        overview.viewer = mapParameter.viewer;
        overview.lastModified = mapImage.lastModified;

        return overview;
    }

    /**
     * Called before anything else in setProviderContext.
     */
    public abstract void checkLicense();

    /**
     * Resolutions of the tile levels; null or empty means any requested resolution is accepted and
     * used as is.
     */
    public abstract double[] getSupportResolutions(String mapName);

    /**
     * Scales of the tile levels of a map. By default the visible scales of the map's default
     * parameters; null for a map this provider does not serve.
     */
    public double[] getSupportScales(String mapName) {
        // Unknown maps give null; a null name throws from getDefaultMapParameter.
        MapParameter mapParameter = getDefaultMapParameter(mapName);
        return mapParameter == null ? null : mapParameter.visibleScales;
    }

    /**
     * Builds the levels (LODs) that a provider with fixed levels reads its scales and resolutions
     * from; such a provider overrides this and calls it before its default map parameters are
     * made. Returns whether levels were built: none by default.
     */
    protected boolean initLODInfos() {
        // Returning false means no levels were built.
        return false;
    }


    public MapProviderSetting getMapProviderSetting() {
        return setting;
    }

    public void setMapProviderSetting(MapProviderSetting mapProviderSetting) {
        // Only replaces the setting; supported names and default parameters are not rebuilt.
        this.setting = mapProviderSetting;
    }

    @Override
    public void dispose() {

    }

    /**
     * Runs at the start of init before the setting is stored, so an override can reject a setting
     * by throwing.
     */
    protected void checkSetting(MapProviderSetting setting) {
    }

    /**
     * A null result is logged and treated as an empty list, leaving the provider with no servable
     * maps.
     */
    protected abstract List<String> initSupportedMapNames();

    /**
     * A null result makes init throw IllegalStateException; the returned map is copied into a new
     * HashMap.
     */
    protected abstract Map<String, MapParameter> initDefaultMapParameter();

    /**
     * 获取图块数据转换器
     *
     * @return 图块数据转换器，为 null 时使用默认转换器
     */
    protected TileDataConverter getTileDataConverter() {
        // Null selects DEFAULT_CONVERTER everywhere a converter is needed.
        return null;
    }

    /**
     * 获取输出的图片格式
     *
     * @param mapName
     * @return
     */
    public abstract OutputFormat[] getSupportImageFormat(String mapName);

    /**
     * Tile grid origin; columns count rightward from origin.x and rows count downward from
     * origin.y, and buildCachePath uses it to name cache files by pixel position.
     */
    protected abstract Point2D getOrigin(String mapName);

    /**
     * 根据绘制图片的通用参数信息计算合并图块，最后用<code>TileImageDrawer</code>进行图块绘制
     * 完成之后会将根据不同的参数条件获取合适的图片
     *
     * @param drawer 图块绘制器
     * @param infos  需要合并的图块参数信息
     * @return 处理状态。<code>true</code>-成功，<code>false</code>-失败。
     */
    protected abstract AtomicBoolean generateBigImage(TileImageDrawer drawer,
                                                      TileImageParameter[] infos);

    /**
     * 通过配置是否需要对地图的缓存进行写盘
     *
     * @return
     */
    protected abstract boolean cacheEnabled();

    /**
     * 图块数据转换器，将图块文件数据转换为图片
     */
    protected interface TileDataConverter {
        /**
         * 获取BufferedImage对象
         *
         * @param data 图块文件数据
         * @return
         */
        BufferedImage convert(byte[] data);

        /**
         * 获取BufferedImage对象
         *
         * @param data 图块文件数据
         * @return
         */
        BufferedImage convert(byte[] data, boolean transparent);
    }

    /**
     * 图片合并，输出合并后的图片
     */
    protected interface TileImageDrawer {

        /**
         * 将图块参数确定的图块绘制到图片上，完成合并流程
         *
         * @param info
         * @param image
         */
        void draw(TileImageParameter info, BufferedImage image);

        /**
         * 将图块参数确定的图块绘制到图片上，完成合并流程
         *
         * @param info
         * @param data
         */
        void draw(TileImageParameter info, byte[] data);

        /**
         * 将图块参数确定的图块绘制到图片上，完成合并流程
         *
         * @param info
         * @param data
         */
        void draw(TileImageParameter info, byte[] data, TileDataConverter converter);

        /**
         * 获取图块合并的结果
         *
         * @return
         */
        BufferedImage getResult();

        /**
         * 获取图块合并结果的字节数据
         *
         * @return
         */
        byte[] getImageData();
    }

    /**
     * 单张图片
     */
    protected class AcceptOnePicDrawer implements TileImageDrawer {
        /**
         * Bytes of the single tile; each draw overwrites them, so only the last tile drawn
         * survives.
         */
        private byte[] imageData;
        private int width;
        private int height;
        private boolean transparent;

        public AcceptOnePicDrawer(boolean transparent, int left, int bottom,
                                  int right, int top, int tileImageWidth, int tileImageHeight) {
            this.width = (right - left) * tileImageWidth;
            this.height = (bottom - top) * tileImageHeight;
            this.transparent = transparent;
        }

        @Override
        public void draw(TileImageParameter info, BufferedImage image) {
            // Encodes the drawn image in the tile's output format so getImageData returns encoded
            // bytes.
            this.imageData = TileTool.getBytesFromBufferedImage(image,
                    info.outputOption.format.name());
        }

        @Override
        public void draw(TileImageParameter info, byte[] data) {
            // Keeps the tile's bytes as they are, so getImageData returns them in the tile's
            // stored encoding without re-encoding.
            this.imageData = data;
        }

        @Override
        public void draw(TileImageParameter info, byte[] data, TileDataConverter converter) {
            // The converter is not needed because nothing is decoded until getResult.
            draw(info, data);
        }

        @Override
        public BufferedImage getResult() {
            // Decodes lazily with the provider's converter and the drawer's transparency flag.
            TileDataConverter converter = getTileDataConverter();
            if (converter == null) {
                converter = DEFAULT_CONVERTER;
            }
            return converter.convert(imageData, transparent);
        }

        @Override
        public byte[] getImageData() {
            // Null when generateBigImage drew nothing.
            return imageData;
        }
    }

    /**
     * 默认的图块绘制器（需要合并）
     */
    protected class DefaultTileImageDrawer implements TileImageDrawer {

        /**
         * Merged picture covering every tile column and row of the view, one tile-sized cell per
         * tile.
         */
        private BufferedImage canvas;
        /**
         * Column and row of the top-left cell; tile indexes are turned into canvas offsets
         * relative to these.
         */
        private int minCol;
        private int minRow;
        private int width;
        private int height;
        /**
         * Encoding name used by getImageData.
         */
        private String format;

        /**
         * 默认的图块绘制器（需要合并）
         *
         * @param transparent     背景是否透明
         * @param left            合并必要信息，最小列号
         * @param bottom          合并必要信息，最大行号
         * @param right           合并必要信息，最大列号
         * @param top             合并必要信息，最小行号
         * @param tileImageWidth  合并必要信息，图块宽度
         * @param tileImageHeight 合并必要信息，图块高度
         */
        public DefaultTileImageDrawer(boolean transparent, int left, int bottom,
                                      int right, int top, int tileImageWidth, int tileImageHeight, String format) {
            // right and bottom are exclusive indexes. Example: columns 10 to 13 with 256-pixel
            // tiles give (13 - 10) * 256 = 768 pixels wide.
            this.width = (right - left) * tileImageWidth;
            this.height = (bottom - top) * tileImageHeight;
            // A transparent canvas starts fully clear; an opaque one is painted white so cells
            // without tiles show white.
            if (transparent) {
                this.canvas = new BufferedImage(this.width, this.height, BufferedImage.TYPE_INT_ARGB);
            } else {
                this.canvas = new BufferedImage(this.width, this.height, BufferedImage.TYPE_INT_RGB);
                Graphics graphics = canvas.createGraphics();
                graphics.setColor(java.awt.Color.WHITE);
                graphics.fillRect(0, 0, (right - left) * tileImageWidth, (bottom - top) * tileImageHeight);
            }
            this.minCol = left;
            this.minRow = top;
            this.format = format;
        }

        /**
         * 具体绘制实现
         *
         * @param info
         * @param image
         */
        public void draw(TileImageParameter info, BufferedImage image) {
            // Converts tile indexes to canvas cells. Example: tile x 12, y 5 with minCol 10,
            // minRow 4 goes to cell column 2, row 1, drawn at pixel 512, 256 with 256-pixel tiles.
            int row = info.y - minRow;
            int col = info.x - minCol;
            if (image == null) {
                // A missing tile becomes a blank of tile size, transparent when the tile's output
                // option asks for it.
                image = TileTool.getBlankImage(info.tileImageWidth, info.tileImageHeight, info.outputOption.transparent);
            }
            // Draws each tile scaled to the info's tile size at its cell position.
            canvas.getGraphics().drawImage(image,
                    col * info.tileImageWidth, row * info.tileImageHeight,
                    info.tileImageWidth, info.tileImageHeight, null);
        }

        @Override
        public BufferedImage getResult() {
            return this.canvas;
        }

        @Override
        public byte[] getImageData() {
            // Encodes the whole canvas each time it is called.
            return TileTool.getBytesFromBufferedImage(canvas, format);
        }

        @Override
        public void draw(TileImageParameter info, byte[] data) {
            // Decodes through getBufferedImage, so a subclass override of that method changes how
            // tiles are read.
            draw(info, decodeImage(data));
        }

        @Override
        public void draw(TileImageParameter info, byte[] data, TileDataConverter converter) {
            // Uses the single-argument convert, so the converter gets no transparency flag here.
            if (converter == null) {
                converter = DEFAULT_CONVERTER;
            }
            draw(info, converter.convert(data));
        }

        private BufferedImage decodeImage(byte[] data) {
            return getBufferedImage(data);
        }
    }

    /**
     * 将图片数据转换为BufferedImage
     *
     * @param imageData 图片数据
     * @return 转换结果
     */
    protected BufferedImage getBufferedImage(byte[] imageData) {
        // Hook for subclasses whose tile bytes need special decoding; by default TileTool decodes
        // them.
        return TileTool.getBufferedImageFromBytes(imageData);
    }

    /**
     * 获取视图接近的分辨率
     *
     * @param resolutions 分辨率
     * @param resolution       当前分辨率
     * @return 返回最接近的分辨率，范围之外为-1
     */
    protected double getProximalResolution(double[] resolutions, double resolution) {
        // Uses DEFAULT_MAX_TOLERANCE, the ratio 5, as the limit.
        return getProximalResolution(resolutions, resolution, DEFAULT_MAX_TOLERANCE);
    }

    /**
     * @param resolutions 分辨率
     * @param resolution       当前分辨率
     * @param tolerance        容差，即请求比例尺与允许使用的比例尺之间的比例。 容差大于零的情况下，如果返回的分辨率距离请求分辨率的距离大于限差，则返回
     *                         -1
     * @return 返回最接近的分辨率，范围之外为-1
     */
    protected double getProximalResolution(double[] resolutions, double resolution, int tolerance) {
        // Works on a sorted copy so the caller's array order is kept; the array must not be empty.
        // The result starts as the finest resolution for requests below the range.
        double[] clone = resolutions.clone();
        Arrays.sort(clone);
        double result = clone[0];
        // Request finer than every level: clamp to the finest unless it is more than tolerance
        // times finer, then -1. A tolerance of 0 or less disables the limit.
        if (clone[0] > resolution) {
            if (tolerance > 0 && clone[0] / resolution > tolerance) {
                result = -1;
            }
        } else if (clone[clone.length - 1] < resolution) {
            // Request coarser than every level: clamp to the coarsest unless the ratio exceeds the
            // tolerance.
            if (tolerance > 0 && resolution / clone[clone.length - 1] > tolerance) {
                result = -1;
            } else {
                result = clone[clone.length - 1];
            }
        } else {
            // Inside the range: take whichever neighbour is nearer; ties go to the smaller.
            // Example: levels 1, 2, 4, 8 and request 3 give distances 1 and 1, so 2; request 3.5
            // gives 0.5 against 1.5, so 4.
            for (int i = 0; i < clone.length; i++) {
                if (clone[i] >= resolution) {
                    // Index 0 can match here only when the request equals the finest level
                    // exactly.
                    if (i == 0) {
                        result = clone[i];
                        break;
                    }
                    double nextDistance = clone[i] - resolution;
                    double lastDistance = resolution - clone[i - 1];
                    result = nextDistance < lastDistance ? clone[i] : clone[i - 1];
                    break;
                }
            }
        }
        return result;
    }

    /**
     * 检查指定的分辨率是否支持
     *
     * @param resolutions 有效的分辨率
     * @param resolution  请求的分辨率
     * @return 分辨率符合条件：true，分辨率不符合条件：false.
     */
    private boolean isResolutionSupported(double[] resolutions, double resolution) {
        // No resolution list means every resolution counts as supported; otherwise a match within
        // isResolutionEquals is needed.
        if (resolutions != null && resolutions.length != 0) {
            for (double resolutionTemp : resolutions) {
                if (isResolutionEquals(resolutionTemp, resolution)) {
                    return true;
                }
            }
            return false;
        } else {
            return true;
        }
    }

    /**
     * Returns an index into the resolution array, or -1 when it picks none.
     */
    private ResolutionSelector resolutionSelector = new ResolutionSelector(EPSILON);

    /**
     * No levels: the request is used as is. Otherwise the selector's pick, or the nearest level
     * within tolerance, which may itself be -1.
     */
    private double selectResolution(double[] resolutions, double resolution) {
        if (ArrayUtils.isEmpty(resolutions)) {
            return resolution;
        }
        int index = resolutionSelector.select(resolutions, resolution);
        if (index == -1) {
            return getProximalResolution(resolutions, resolution);
        }
        return resolutions[index];
    }

    /**
     * 输出图片到磁盘文件中
     *
     * @param filePaths
     * @param bufferedImage
     * @param outputOption
     */
    protected void outputImageToFile(String filePaths, BufferedImage bufferedImage,
                                     ImageOutputOption outputOption) {
        // Writes happen one at a time per provider; an IOException is logged as a warning and
        // swallowed, while other exceptions still release the lock through finally.
        lock.lock();
        try {
            TileTool.outputImageToFile(filePaths, bufferedImage, outputOption);
        } catch (IOException e) {
            logger.warn(message.getMessage("WRITEFILE_IO_EXCEPTION", filePaths), e);
        } finally {
            lock.unlock();
        }
    }

    /**
     * 输出图片到磁盘文件中
     *
     * @param filePaths
     * @param imageData
     * @param outputOption
     */
    protected void outputImageToFile(String filePaths, byte[] imageData,
                                     ImageOutputOption outputOption) {
        // Empty or null bytes are skipped without writing anything.
        if (ArrayUtils.isEmpty(imageData)) {
            return;
        }
        TileDataConverter converter = getTileDataConverter();
        if (converter == null) {
            converter = DEFAULT_CONVERTER;
        }
        // Decodes with the transparency flag and re-encodes through TileTool, so the written file
        // follows the option's format rather than the tile's original encoding.
        outputImageToFile(filePaths, converter.convert(imageData, outputOption.transparent),
                outputOption);
    }

    /**
     * 判断两个分辨率是否相等
     *
     * @param level0Resolution
     * @param currentResolution
     * @return
     */
    protected boolean isResolutionEquals(double level0Resolution, double currentResolution) {
        // The threshold is the smaller of EPSILON and half of either value, keeping tiny
        // resolutions from matching loosely. Example: 0.5 and 0.5000004 differ by 4e-7 < 1e-6, so
        // they are equal.
        return Math.abs(level0Resolution - currentResolution) < Math.min(EPSILON,
                Math.min(level0Resolution / 2, currentResolution / 2));
    }

    /**
     * 获取provider支持的地图参数
     *
     * @return map参数列表
     */
    protected Map<String, MapParameter> getDefaultMapParameters() {
        // The live map itself is returned, so changes through it affect every later lookup.
        return defaultMapParameters;
    }

    protected void setDefaultMapParameters(Map<String, MapParameter> defaultMapParameters) {
        // Replaces the map as given, without copying it; the supported names are not updated.
        this.defaultMapParameters = defaultMapParameters;
    }

    /**
     * Order matters: the setting is checked, then stored so the subclass init hooks can read it,
     * then names and default parameters are built.
     */
    protected void init(MapProviderSetting setting) {
        this.checkSetting(setting);

        this.setting = setting;
        List<String> names = initSupportedMapNames();
        if (names == null) {
            logger.error(message.getMessage(ARMPResource.TILEDMAPPROVIDER_INIT_INITMAPLIST_FAILED, this.getClass()
                    .toString()));
            names = new ArrayList<String>();
        }
        // The subclass list is copied, so later changes to it do not change which maps are
        // supported.
        supportedMapNames = new ArrayList<String>();
        supportedMapNames.addAll(names);
        Map<String, MapParameter> parameters = initDefaultMapParameter();
        if (parameters == null) {
            throw new java.lang.IllegalStateException(
                    message.getMessage(ARMPResource.TILEDMAPPROVIDER_INIT_INITMAPSTATUS_FAILED, this.getClass()
                            .toString()));
        }
        // Entries go into a new HashMap; the MapParameter values themselves are shared with the
        // subclass's map.
        this.defaultMapParameters = new HashMap<String, MapParameter>();
        this.defaultMapParameters.putAll(parameters);
    }

    private String toOutputUrl(String filePath) {
        // Strips the output directory to get a relative path. Example: output dir /data/out/ and
        // file /data/out/temp/World_256x256/N5000/3/4.png leave temp/World_256x256/N5000/3/4.png.
        filePath = filePath.replace(getOutputDir(), "");

        String site = setting.getOutputSite();
        // The site always ends with a slash before the encoded relative path is appended.
        if (!site.endsWith("/")) {
            site = site + "/";
        }
        return site + Tool.encodeURLWithUTF8(filePath);
    }

    /**
     * Strict overlap test; rectangles that only touch along an edge do not intersect. Example: 0
     * to 10 and 10 to 20 on x give maxX 10, minX 10, so false.
     */
    private boolean intersects(Rectangle2D viewBound, Rectangle2D bound) {
        double minX = Math.max(viewBound.getLeft(), bound.getLeft());
        double minY = Math.max(viewBound.getBottom(), bound.getBottom());
        double maxX = Math.min(viewBound.getRight(), bound.getRight());
        double maxY = Math.min(viewBound.getTop(), bound.getTop());

        return maxX > minX && maxY > minY;
    }

    /**
     * 生成图片数据，出图失败时返回空数组
     *
     * @param mapParam
     * @param outputOption
     * @param resolution
     * @return
     */

    private byte[] renderTileImage(MapParameter mapParam, ImageOutputOption outputOption, double resolution) {

        // Null from outputImage becomes an empty array, which renderImage treats as a failed
        // render and replaces with a blank image.
        byte[] tileData = outputImage(mapParam, outputOption, resolution);

        if (tileData != null) {
            return tileData;
        } else {
            return new byte[]{};
        }
    }

    /**
     * 缓存文件路径，适用所有提供图片处理的Provider
     *
     * @param mapParam
     * @param outputOption
     * @param isCacheFile
     * @return
     */
    private String buildCachePath(MapParameter mapParam, ImageOutputOption outputOption, boolean isCacheFile) {
        // Builds temp/name_WxH[_t]/scale/column/row[_time].ext under the output directory. The
        // flag is true when caching is off, which adds a millisecond timestamp so every render
        // gets a new file.
        StringBuffer path = new StringBuffer();
        path.append(REPLACEMENT);
        String mapName = mapParam.name.trim();

        // Same sanitizing as clearCache, so both agree on the directory name.
        String sanitizedMapName = sanitizeName(mapName);
        path.append(sanitizedMapName);
        path.append("_");
        path.append(mapParam.viewer.getWidth());
        path.append("x");
        path.append(mapParam.viewer.getHeight());
        if (outputOption.transparent) {
            path.append("_t");
        }

        path.append(REPLACEMENT);

        String mapScale = null;

        // Scales above 1 are written as N plus the whole number; fractional scales are written as
        // their rounded reciprocal. Example: 5000 gives N5000, 0.0002 gives 5000.
        if (mapParam.scale > 1) {
            mapScale = "N" + (long) mapParam.scale;
        } else {
            mapScale = String.valueOf(Math.round(1 / mapParam.scale));
        }

        //计算地图中心点相对原点的像素位置,这里忽略旋转
        int column = (int) Math.round((mapParam.viewBounds.center().x - getOrigin(mapName).x)
                / (mapParam.viewBounds.width() / mapParam.viewer.getWidth()));
        // Pixel offsets of the view centre from the origin at the current resolution; rows grow
        // downward, so y is origin minus centre. Example: centre x 1024, origin x 0, resolution 2
        // give column 512.
        int row = (int) Math.round((getOrigin(mapName).y - mapParam.viewBounds.center().y)
                / (mapParam.viewBounds.height() / mapParam.viewer.getHeight()));

        path.append(mapScale);
        path.append(REPLACEMENT);
        path.append(column);
        path.append(REPLACEMENT);
        path.append(row);
        if (isCacheFile) {
            path.append(String.format("_%d", System.currentTimeMillis()));
        }
        path.append(".");
        path.append(TileTool.getImageFilePostfix(outputOption.format));

        // Backslashes from any part of the path become forward slashes.
        return (getOutputDir() + CACHE_DIR + path.toString()).replaceAll(REGEX, REPLACEMENT);
    }

    private String buildBlankImagePath(MapParameter mapParam, ImageOutputOption outputOption) {
        // Marks the parameter passed in; in renderImage that is the rectified copy returned to the
        // caller, so the caller can tell a blank image came back.
        mapParam.customParams = "blankImage";

        // One blank file per viewer size and transparency. Example: temp/256x256_blank.png, or
        // temp/256x256_transparent.png.
        String blankImage = outputOption.transparent ? "transparent.png" : "blank.png";

        String outputRoot = getOutputDir();

        String filePathTmp = outputRoot + CACHE_DIR + REPLACEMENT + mapParam.viewer.getWidth() + "x"
                + mapParam.viewer.getHeight() + "_";

        return (filePathTmp + blankImage).replaceAll(REGEX, REPLACEMENT);
    }

    private String getOutputDir() {
        // Normalized to forward slashes with a trailing slash, so CACHE_DIR can be appended
        // directly.
        return Tool.getOutputPath(setting.getOutputPath()).replaceAll(REGEX, REPLACEMENT) + REPLACEMENT;
    }

    private String sanitizeName(String name) {
        // Removes the characters \ / : * ? " < > |, which Windows does not allow in file names.
        // Example: a/b:c becomes abc.
        return name.replaceAll("[\\\\/:*?\"<>|]", "");
    }

    /**
     * One tile request handed to generateBigImage: x is the column, y the row, in the grid set by
     * origin, resolution and tile size.
     */
    public static class TileImageParameter {

        /**
         * 图块x坐标
         */
        public int x;
        /**
         * 图块y坐标
         */
        public int y;
        /**
         * 请求比例尺的分辨率
         */
        public double resolution;
        /**
         * 图块索引原点
         */
        public Point2D origin;
        /**
         * 图块宽度,单位像素
         */
        public int tileImageWidth;
        /**
         * 图块高度,单位像素
         */
        public int tileImageHeight;
        /**
         * 输出图片配置，格式，透明度，背景颜色
         */
        public ImageOutputOption outputOption;
        /**
         * 分块地图名称
         */
        public String mapName;
        /**
         * 地图版本
         */
        public String version;
        /**
         * 地图参数
         */

        public MapParameter mapParameter;

        /**
         * 图块的实际范围（地理坐标系下）
         */
        public Rectangle2D viewBounds() {
            // Geographic extent of this tile, computed by TileTool from its indexes, resolution,
            // size and origin.
            return TileTool.getBounds(x, y, resolution, tileImageWidth, tileImageHeight, origin);
        }

        public Rectangle viewer() {
            // Pixel rectangle of a single tile, anchored at 0, 0.
            return new Rectangle(0, 0, tileImageWidth, tileImageHeight);
        }

        public TileImageParameter() {

        }

        public TileImageParameter(MapParameter mapParam, ImageOutputOption outputOption, Point2D origin,
                                  double resolution, int tileImageWidth, int tileImageHeight, int x, int y) {
            // mapName and version come from mapParam, so a null parameter cannot be used here.
            this.mapParameter = mapParam;
            this.origin = origin;
            this.x = x;
            this.y = y;
            this.tileImageWidth = tileImageWidth;
            this.tileImageHeight = tileImageHeight;
            this.resolution = resolution;
            this.outputOption = outputOption;
            this.mapName = mapParam.name;
            this.version = mapParam.tileversion;

        }

        public TileImageParameter copy() {
            // The map parameter and origin are copied, while the output option object is shared
            // with the original.
            return new TileImageParameter(new MapParameter(mapParameter), outputOption, new Point2D(origin.x, origin.y),
                    resolution, tileImageWidth, tileImageHeight, x, y);
        }
    }

    /**
     * 输出不同分辨率的图片，使用地图的原点、默认图块尺寸和支持的分辨率
     *
     * @param outputOption
     * @param mapParam
     * @return 图片的字节
     */
    protected byte[] outputImage(MapParameter mapParam, ImageOutputOption outputOption, double resolution) {
        // Uses the provider's tile size fields, the subclass origin and the subclass resolutions
        // for the map.
        return outputImage(mapParam, outputOption, resolution, getOrigin(mapParam.name), tilePixWidth, tilePixHeight,
                getSupportResolutions(mapParam.name));
    }


    /**
     * 具体出图实现
     *
     * @param mapParam
     * @param outputOption
     * @param requestResolution
     * @return
     */
    protected byte[] outputImage(MapParameter mapParam, ImageOutputOption outputOption,
                                 double requestResolution, Point2D origin, int tileWidth, int tileHeight, double[] resolutions) {
        // Returns null when no level fits the request or the view misses the map's bounds; callers
        // treat null as failure.
        String requestMapName = mapParam.name;
        BufferedImage image = null;
        //要获取的分辨率在父类中存在，直接图块插值出来
        boolean isResolutonSupported = isResolutionSupported(resolutions, requestResolution);

        //根据指定比例尺和地图尺寸，计算输出的范围,暂时只使用分辨率为当前支持
        int requestImageWidth = mapParam.viewer.getWidth();
        int requestImageHeight = mapParam.viewer.getHeight();
        // Picks the level to fetch tiles from; -1 means no level is within tolerance.
        double selectResolution = selectResolution(resolutions, requestResolution);
        if (selectResolution < 0) {
            logger.debug(message.getMessage(ARMPResource.DONOT_SUPPORTED_RESOLUTION));
            return null;
        }
        if (!isResolutonSupported) {
            // At an unsupported resolution the picture is sized from the bounds at the chosen
            // level. Example: bounds 1000 wide at level 4 give 250 pixels, later scaled to the
            // viewer.
            requestImageWidth = (int) (mapParam.viewBounds.width() / selectResolution);
            requestImageHeight = (int) (mapParam.viewBounds.height() / selectResolution);
        }

        // Changes the option passed in; from renderImage that is its own copy, already PNG for
        // transparent output.
        if (outputOption.transparent) {
            // 透明的图片Png
            outputOption.format = OutputFormat.PNG;
        }

        // The map must have a stored default parameter; its bounds limit which tiles exist.
        MapParameter defaultMapParameters = this.defaultMapParameters.get(requestMapName);

        Rectangle2D defaultBounds = new Rectangle2D(defaultMapParameters.bounds);

        //视图范围超出可出图的范围
        if (!intersects(mapParam.viewBounds, defaultBounds)) {
            // A view entirely outside the map's bounds renders nothing.
            logger.debug(message.getMessage(ARMPResource.VIEWBOUNDS_OUT_BOUNDS));
            return null;
        }


        //根据视图范围计算要获取的图块列号范围
        int viewBoundsMinCol = getLeft(mapParam.viewBounds.getLeft(),
                origin.x, selectResolution, tileWidth);
        // Columns from the left index up to an exclusive right index at the chosen level.
        int viewBoundsMaxCol = getRight(mapParam.viewBounds.getRight(),
                origin.x, selectResolution, tileWidth);

        // Rows are counted downward from origin.y, so the origin comes first and the top edge
        // gives the smallest row.
        int viewBoundsMinRow = getTop(origin.y,
                mapParam.viewBounds.getTop(), selectResolution, tileHeight);
        int viewBoundsMaxRow = getBottom(origin.y,
                mapParam.viewBounds.getBottom(), selectResolution, tileHeight);

        //计算默认bounds范围内的图块分布情况
        double maxResolutionTilePixelWidth = selectResolution * tileWidth;
        // Geographic size of one tile at the chosen level. Example: 256 pixels at resolution 2
        // cover 512 units.
        double maxResolutionTilePixelHeight = selectResolution * tileHeight;

        // Tile range that holds data; subtracting 1 makes the upper indexes inclusive.
        int colMin = this.getTileIndex(defaultBounds.getLeft(), origin.x, maxResolutionTilePixelWidth, false, tileWidth);
        int colMax = this.getTileIndex(defaultBounds.getRight(), origin.x, maxResolutionTilePixelWidth, true, tileWidth) - 1;
        int rowMin = this.getTileIndex(origin.y, defaultBounds.getTop(), maxResolutionTilePixelHeight, false, tileHeight);
        int rowMax = this.getTileIndex(origin.y, defaultBounds.getBottom(), maxResolutionTilePixelHeight, true, tileHeight) - 1;

        //视图范围覆盖的图块总数
        int tileCount = (viewBoundsMaxCol - viewBoundsMinCol) * (viewBoundsMaxRow - viewBoundsMinRow);
        // The tile count covers the whole view, including tiles outside the data that are skipped
        // below; 0 or 1 selects the single-picture drawer.
        List<TileImageParameter> infos = new ArrayList<TileImageParameter>();
        for (int col = viewBoundsMinCol; col < viewBoundsMaxCol; col++) {
            for (int row = viewBoundsMinRow; row < viewBoundsMaxRow; row++) {
                /**
                 * 判断当前行列下的图片是有效，行和列各自判断会出现无图块的情况
                 * 比如 A 表示此处有图块，0表示没有图块，例如
                 *    MAX
                 *    0 0 0 A 0 0 0
                 *    0 A A A 0 0 0
                 *    0 A A A A A 0
                 * MIN 0 0 0 0 0 0 0
                 *    0 0 0 0 0 0 0
                 * 如果利用行列分别判断，那么当超出MIN，或者MAX的位置时候就为false，但是通过右下角的一点证明这里从逻辑上是不可能有图片的
                 */
                if ((long) (col - colMax) * (col - colMin) <= 0 && (long) (row - rowMin) * (row - rowMax) <= 0) {
                    // Reached only when colMin ≤ col ≤ colMax and rowMin ≤ row ≤ rowMax: the
                    // product of the distances to both ends is at most zero only between them,
                    // with long arithmetic avoiding int overflow. Skipped cells stay white or
                    // clear on the canvas.
                    infos.add(new TileImageParameter(mapParam, outputOption, origin, selectResolution, tileWidth, tileHeight, col, row));
                }
            }
        }
        TileImageDrawer drawer = null;
        boolean getOneImage = tileCount <= 1;
        if (getOneImage) {
            // Arguments go as left, bottom, right, top: minimum column, exclusive maximum row,
            // exclusive maximum column, minimum row.
            drawer = new AcceptOnePicDrawer(outputOption.transparent, viewBoundsMinCol, viewBoundsMaxRow,
                    viewBoundsMaxCol, viewBoundsMinRow, tileWidth, tileHeight);
        } else {
            drawer = new DefaultTileImageDrawer(outputOption.transparent, viewBoundsMinCol, viewBoundsMaxRow,
                    viewBoundsMaxCol, viewBoundsMinRow, tileWidth, tileHeight, outputOption.format.name());
        }
        // The subclass fetches the tiles and draws each one; false makes the whole image fail.
        AtomicBoolean result = generateBigImage(drawer, infos.toArray(new TileImageParameter[infos.size()]));
        if (!result.get()) {
            return null;
        }
        // The raw drawer bytes are used as is only for a single tile whose viewer matches the tile
        // size and whose computed width is not smaller; every other case is cropped and scaled.
        boolean needsReseize = false;
        //出图返回正确
        if (tileCount > 1 || mapParam.viewer.getWidth() != tileWidth || mapParam.viewer.getHeight() != tilePixHeight) {
            needsReseize = true;
        }

        //如果图块和图片有重叠 或者图块和图片合并 或者需要根据分辨率需要剪切图片
        if (!getOneImage) {
            needsReseize = true;
        }
        //只有一张图，并且生成图片的尺寸缩小了
        if (getOneImage && requestImageWidth < mapParam.viewer.getWidth()) {
            needsReseize = true;
        }
        byte[] imageData;
        if (needsReseize) {
            if (logger.isDebugEnabled()) {
                StringBuilder builder = new StringBuilder("Need split image!Details :");
                builder.append("isResolutonSupported,")
                        .append(isResolutonSupported).append(";")
                        .append("currentResolution,")
                        .append(requestResolution).append(";")
                        .append("viewBounds,").append(mapParam.viewBounds).append(";")
                        .append("output image times,").append(infos.size());// 输出多少张图片
                logger.debug(builder.toString());
            }

            // Cuts the view out of the merged picture, or the single tile, and scales it to the
            // requested size.
            image = TileTool.spiltImage(mapParam, selectResolution, requestImageWidth, requestImageHeight,
                    drawer.getResult(), isResolutonSupported, outputOption.transparent, origin,
                    tileWidth, tileHeight, outputOption.format);
            imageData = TileTool.getBytesFromBufferedImage(image, outputOption.format.name());
        } else {
            // Single tile already the right size: returns its bytes, encoded as the drawer holds
            // them.
            imageData = drawer.getImageData();
        }
        return imageData;
    }

    /**
     * 获取图块左列号
     *
     * @param left             A图块的左边界
     * @param origin           图块原点
     * @param resolution       图块分辨率
     * @param tileMapImageSize 图片尺寸
     * @return
     */
    protected int getLeft(double left, double origin, double resolution, int tileMapImageSize) {
        // Tile width in map units is pixels times resolution. Example: 256 pixels at resolution 2
        // give 512 units.
        return getLeftIndex(left, origin, tileMapImageSize * resolution, tileMapImageSize);
    }

    /**
     * 获取图块左列号
     *
     * @param left             A图块的左边界
     * @param origin           图块原点
     * @param tileMapImageSize 图块地理宽度
     * @param tilePixWidth     图块像素宽度
     * @return
     */
    protected int getLeftIndex(double left, double origin,
                               double tileMapImageSize,
                               int tilePixWidth) {
        // False asks for the lower index of the covering range.
        return getTileIndex(left, origin, tileMapImageSize, false, tilePixWidth);
    }


    /**
     * 获取图块右列号
     *
     * @param right            A图块右边界
     * @param origin           图块原点
     * @param resolution       图块分辨率
     * @param tileMapImageSize 图片尺寸
     * @return
     */
    protected int getRight(double right, double origin, double resolution, int tileMapImageSize) {
        // True asks for the upper index, which callers use as an exclusive bound.
        return getTileIndex(right, origin, tileMapImageSize * resolution, true, tileMapImageSize);
    }

    protected int getTopIndex(double origin,
                              double top,
                              double tileMapImageSize, int tilePixHeight) {
        // The origin comes first because rows grow downward, away from origin.y.
        return getTileIndex(origin, top, tileMapImageSize, false, tilePixHeight);
    }

    /**
     * 获取图块上行数
     *
     * @param origin           图块原点
     * @param top              A图块上边界
     * @param resolution       图块分辨率
     * @param tileMapImageSize 图片尺寸
     * @return
     */
    protected int getTop(double origin, double top, double resolution, int tileMapImageSize) {
        // Tile height in map units is pixels times resolution.
        return getTopIndex(origin, top, tileMapImageSize * resolution, tileMapImageSize);
    }

    /**
     * 获取图块下行数
     *
     * @param origin           图块原点
     * @param bottom           A图块下边界
     * @param resolution       图块分辨率
     * @param tileMapImageSize 图片尺寸
     * @return
     */
    protected int getBottom(double origin, double bottom, double resolution, int tileMapImageSize) {
        // Upper row index, used as an exclusive bound by outputImage.
        return getTileIndex(origin, bottom, tileMapImageSize * resolution, true, tileMapImageSize);
    }

    /**
     * 用图块金字塔原点描述图块的坐标范围
     *
     * @param origin
     * @param topOrLeft
     * @param tileResolution 图块地理宽度
     * @param isMaxIndex
     * @param tileImageWidth 图块像素宽度
     * @return
     */
    protected int getTileIndex(double origin, double topOrLeft, double tileResolution, boolean isMaxIndex, int tileImageWidth) {
        // A bound counts as exact when it lies within one pixel of a tile edge. Example: tile 512
        // units over 256 pixels gives a 2-unit pixel; a distance of 1025 leaves remainder 1 < 2,
        // so exact; otherwise tileIndexInexact is set.
        double remainder = Math.abs((origin - topOrLeft) % tileResolution);
        double difference = tileResolution / tileImageWidth;
        if (remainder < difference || tileResolution - remainder < difference) {
        } else {
            tileIndexInexact = true;
        }
        return TileTool.getTileIndex(origin, topOrLeft, tileResolution, tilePixWidth, isMaxIndex);
    }

    /**
     * 初始化输出的格式，必要时修改用户的输出参数 处理2中情况 1.是空的，使用默认的0个配置，如果有就使用第一个配置 2.包含，不包含默认值
     *
     * @param mapName
     * @param instance
     * @return
     */
    private ImageOutputOption copyOutputOption(String mapName, ImageOutputOption instance) {
        // Null options are rejected. The copy gets a white background when none is set and falls
        // back to the first supported format when the requested one is not listed; a null or empty
        // format list keeps the request's format.
        if (instance == null) {
            throw new IllegalArgumentException(message.getMessage(ARMPResource.NULL_MAPPARAMETER));
        }
        boolean contains = false;
        ImageOutputOption temp = new ImageOutputOption(instance);
        if (temp.backColor == null) {
            temp.backColor = new Color(255, 255, 255);
        }
        OutputFormat[] formats = getSupportImageFormat(mapName);
        if (formats != null && formats.length > 0) {
            for (OutputFormat format : formats) {
                if (format.equals(instance.format)) {
                    contains = true;
                }
            }
            if (!contains) {
                temp.format = formats[0];
            }
        }
        return temp;
    }

    private MapParameter validateMapParameter(MapParameter instance) {
        // Requires a non-null parameter, a supported name, a valid viewer and a rectify type; the
        // returned value is a new MapParameter built from the request.
        if (instance == null) {
            throw new IllegalArgumentException(message.getMessage(ARMPResource.NULL_MAPPARAMETER));
        }
        if (!getNames().contains(instance.name)) {
            throw new IllegalArgumentException(message.getMessage(ARMPResource.MAP_NAME_NOT_EXIST, instance
                    .name));
        }

        if (instance.viewer == null || !instance.viewer.isValid()) {
            throw new IllegalArgumentException(message.getMessage(ARMPResource.MAP_NAME_NOT_EXIST, instance
                    .name));
        }

        if (instance.rectifyType == null) {
            throw new IllegalArgumentException(message.getMessage(ARMPResource.NULL_RECTIFYTYPEOFMAPPARAMETER));
        }

        return new MapParameter(instance);
    }

    /**
     * 开启缓存或返回Url、本地图片路径时需要写盘
     *
     * @param enableCache
     * @param returnType
     * @return
     */
    private boolean needsFileOutput(boolean enableCache, ReturnType returnType) {
        // Files are needed when caching is on or the caller wants a URL or file URI.
        if (enableCache) {
            return true;
        } else if (ReturnType.URL.equals(returnType)
                || ReturnType.FILEURI.equals(returnType)) {
            return true;
        }
        return false;
    }

    protected double getResolutoinByScale(double scale, MapParameter mapParameter) {
        // Scales the given value by the parameter's scale over its current resolution. Example:
        // bounds 1000 wide on 500 pixels give 2; scale 0.0002 with parameter scale 0.0001 gives
        // 1e-8.
        double currentResolution = mapParameter.viewBounds.width() / mapParameter.viewer.getWidth();
        // 根据默认地图参数计算scale 获取resolution
        return scale * mapParameter.scale / currentResolution;
    }

    @Override
    public boolean support(String mapName, MapCapability capability) {
        // Only map images and caching are advertised; every other capability reports false.
        if (MapCapability.MapImage.equals(capability)) {
            return true;
        }
        else if (MapCapability.Cache.equals(capability)) {
            return true;
        }
        return false;
    }

    @Override
    public VectorStyle getVectorStyle(String mapName, String[] layerNames, VectorStyleType vectorStyleType) {
        // Tiled maps carry no vector styles, so both style calls and updateMap throw
        // UnsupportedOperationException.
        throw new UnsupportedOperationException("getVectorStyle unsupported!");
    }

    @Override
    public VectorStyle getVectorStyle(VectorStyleParameter vectorstyleParams) {
        throw new UnsupportedOperationException("getVectorStyle unsupported!");
    }

    @Override
    public boolean updateMap(MapParameter mapParameter) {
        throw new UnsupportedOperationException("updateMap unsupported!");
    }

}
