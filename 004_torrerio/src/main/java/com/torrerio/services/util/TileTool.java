/*
 * Static helpers for a tiled map service. They convert between map scale, resolution and screen
 * DPI, find which tile row or column a map coordinate falls in, give the bounds of a tile, and cut
 * the requested view out of a larger image stitched from tiles, stretching it to the viewer size
 * when needed. Tile file paths are built from an encoded map name, a zoom label and the tile
 * indexes. Tile bytes are read from disk, and when reading fails a white or transparent blank PNG
 * is returned instead and written back to that path. The only shared state is the pair of static
 * blank-image caches used by getBlankImage, while rectifyMapParameter and isDefaultMapStatus
 * adjust or compare a request MapParameter against the configured default.
 */
package com.torrerio.services.util;

import com.torrerio.services.components.commontypes.ImageOutputOption;
import com.torrerio.services.components.commontypes.MapParameter;
import com.torrerio.services.components.commontypes.OutputFormat;
import com.torrerio.services.components.commontypes.OverlapDisplayedOptions;
import com.torrerio.services.components.commontypes.Point2D;
import com.torrerio.services.components.commontypes.PrjCoordSys;
import com.torrerio.services.components.commontypes.Rectangle2D;
import com.torrerio.services.components.commontypes.RectifyType;
import com.torrerio.services.components.commontypes.ReturnType;
import com.torrerio.services.components.commontypes.Unit;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.awt.image.Raster;
import java.awt.image.WritableRaster;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.net.URLEncoder;
import java.util.Iterator;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;

public final class TileTool {
    /**
     * Prefix of the IllegalStateException message thrown by getMapImageData when reading or
     * encoding fails; the file path is appended after it.
     */
    private static final String ioExceptionPrefix = "IO_EXCEPTION ";

    /**
     * Kept only while later calls ask for the same width and height; the same object is handed to
     * every such caller.
     */
    private static BufferedImage opaqueBlankImage = null;// 不透明白色空白图缓存
    /**
     * Transparent counterpart, a TYPE_INT_ARGB image whose pixels are all zero and so fully
     * transparent; it is replaced whenever another size is requested.
     */
    private static BufferedImage transparentBlankImage = null;

    public static final double RESOLUTION_PRECESION = 1e-12;

    private TileTool() {
        // 工具类，不提供构造函数
    }

    /**
     * Finds where in the stitched image imageAll the requested view starts, and how large the crop
     * is. The offset is the distance from the view's left (top) edge back to the previous tile
     * boundary, in pixels. Example: resolution 2 and 256-pixel tiles make tiles 512 units wide.
     * Left 1100 with origin x 0 leaves 1100 % 512 = 76 units, so startX is 38. Left -1100 leaves
     * 512 - 76 = 436 units, so startX is 218.
     */
    public static CuttingParameter getCuttingParameter(Rectangle2D viewBounds, double resolution, int imageWidth,
            int imageHeight, BufferedImage imageAll, Point2D tileOrigin, int widthAllTileDefault,
            int heightAllTileDefault) {
        int newImageHeight = imageHeight;
        int newImageWidth = imageWidth;

        // Ground size of one tile in map units along each axis.
        double distenceX = resolution * widthAllTileDefault;
        double distenceY = resolution * heightAllTileDefault;

        double xBounds = Math.abs(viewBounds.getLeft() - tileOrigin.x);
        double yBounds = Math.abs(tileOrigin.y - viewBounds.getTop());

        int widthReturn = 0;
        int heightReturn = 0;
        // 平移情况修正
        double xRemainder = xBounds % distenceX;
        // Tolerance of one pixel in map units, equal to resolution. A left edge within a pixel of
        // a tile boundary, on either side, counts as lying on it, so rounding noise gives offset 0
        // instead of 1 pixel or almost a full tile.
        double xRemainderError = distenceX / widthAllTileDefault;
        if (xRemainder < xRemainderError || (distenceX - xRemainder) < xRemainderError) {
            // 此时left和瓦片边界非常接近，在很小误差范围内
            widthReturn = 0;
        } else {
            // The remainder is measured from the origin. For a point left of the origin, that is
            // the distance to the boundary on its right, so it is flipped to the distance from the
            // boundary on its left.
            if (viewBounds.getLeft() < tileOrigin.x) {
                // left在原点左边，要从截取图像右边开始算
                xRemainder = distenceX - xRemainder;
            }
            widthReturn = (int) (xRemainder / resolution);
        }
        double yRemainder = yBounds % distenceY;
        double yRemainderError = distenceY / heightAllTileDefault;
        if (yRemainder < yRemainderError || (distenceY - yRemainder) < yRemainderError) {
            heightReturn = 0;
        } else {
            // Rows run downward from the origin, so a top above the origin is flipped the same
            // way, giving the distance down from the boundary above it.
            if (viewBounds.getTop() > tileOrigin.y) {
                // top在原点上边，要从截取图像下面计算
                yRemainder = distenceY - yRemainder;
            }
            heightReturn = (int) (yRemainder / resolution);
        }

        // 缩放情况修正
        if (newImageWidth > imageAll.getWidth()) {
            newImageWidth = imageAll.getWidth();
        }
        if (newImageHeight > imageAll.getHeight()) {
            newImageHeight = imageAll.getHeight();
        }
        // Offsets are pulled back so that offset plus size stays inside imageAll, and since sizes
        // were capped first the result is never negative. Example: a 256-wide crop at offset 300
        // in a 512-wide mosaic is moved to start at 256.
        if (widthReturn + newImageWidth > imageAll.getWidth()) {
            widthReturn = imageAll.getWidth() - newImageWidth;
        }
        if (heightReturn + newImageHeight > imageAll.getHeight()) {
            heightReturn = imageAll.getHeight() - newImageHeight;
        }
        return new CuttingParameter(widthReturn, heightReturn, newImageWidth, newImageHeight);
    }

    // 由拼接平移、缩放后的图像按照目标大小分割出一张图像
    public static BufferedImage spiltImage(Rectangle2D viewBounds, int viewWidth, int viewHeight, double resolution,
            int imageWidth, int imageHeight, BufferedImage imageAll, boolean isResolutionSupported,
            boolean isTransparent, Point2D tileOrigin, int widthAllTileDefault, int heightAllTileDefault) {
        // putty is set when the requested pixel size exceeds the mosaic in either dimension. The
        // crop will then be smaller than requested and is redrawn into a viewWidth by viewHeight
        // image, even when the resolution needs no correction.
        boolean putty = false;

        if (imageWidth > imageAll.getWidth()) {
            putty = true;
        }
        if (imageHeight > imageAll.getHeight()) {
            putty = true;
        }

        return spiltImage(imageAll, viewWidth, viewHeight,
                getCuttingParameter(viewBounds, resolution, imageWidth, imageHeight, imageAll, tileOrigin,
                        widthAllTileDefault, heightAllTileDefault), isResolutionSupported, isTransparent, putty);
    }

    // isResolutonSupported 是否支持修正分辨率
    public static BufferedImage spiltImage(BufferedImage imageAll, int viewWidth, int viewHeight,
            CuttingParameter cuttingParameter, boolean isResolutonSupported, boolean isTransparent, boolean putty) {
        // 剪切图片
        BufferedImage returnImage = imageAll.getSubimage(cuttingParameter.startX, cuttingParameter.startY,
                cuttingParameter.subImageWidth, cuttingParameter.subImageHeight);

        // getSubimage shares its pixel data with imageAll, so here the caller gets a view into the
        // mosaic rather than a new image, and drawing on one changes the other.
        if (isResolutonSupported && !putty) {
            return returnImage;
        }

        // 平移 缩放 都可以也可以只伸缩单个 平移的时候需要填补空的部分
        BufferedImage image = new BufferedImage(viewWidth, viewHeight, BufferedImage.TYPE_INT_ARGB);
        // Opaque output is RGB prefilled with white. Transparent output keeps the ARGB image,
        // whose zero pixels are fully transparent.
        if (!isTransparent) {
            image = new BufferedImage(viewWidth, viewHeight, BufferedImage.TYPE_INT_RGB);
            Graphics graphics = image.createGraphics();
            graphics.setColor(Color.WHITE);
            graphics.fillRect(0, 0, viewWidth, viewHeight);
            graphics.dispose();
        }
        // The crop is scaled to exactly viewWidth by viewHeight, so a 200 by 200 crop for a 256 by
        // 256 viewer is stretched, not padded.
        image.getGraphics().drawImage(returnImage, 0, 0, viewWidth, viewHeight, null);
        returnImage = image;

        return returnImage;
    }

    /**
     * 向图片中填充空行，主要用在print的时候向大图中补齐等比例填充
     * @param realWidth 缩放之后的图像的大小宽
     * @param realHeight 缩放之后的图像的大小高
     * @param startX 起始位置X的坐标
     * @param startY 起始Y的坐标
     * @param image 将要放入填充值的图片
     * @param isTransparency 是否透明
     * @return 填充之后的image
     */
    public static BufferedImage fillImage(int realWidth, int realHeight, int startX, int startY,
            BufferedImage image, boolean isTransparency) {
        // Unlike spiltImage, the source is drawn at its own size at startX, startY, and the rest
        // of the canvas stays background: transparent ABGR or white BGR. Example: a 300 by 200
        // image placed at (0, 50) on a 300 by 300 canvas leaves 50-pixel bands above and below it.
        // Anything past the canvas edge is clipped.
        BufferedImage resultImage;
        if (isTransparency) {
            resultImage = new BufferedImage(realWidth, realHeight, BufferedImage.TYPE_4BYTE_ABGR);
        } else {
            resultImage = new BufferedImage(realWidth, realHeight, BufferedImage.TYPE_3BYTE_BGR);
            Graphics graphics = resultImage.createGraphics();
            graphics.setColor(Color.WHITE);
            graphics.fillRect(0, 0, realWidth, realHeight);
            graphics.dispose();
        }
        resultImage.getGraphics()
                .drawImage(image, startX, startY, image.getWidth(), image.getHeight(), null);
        return resultImage;
    }

    // isResolutonSupported 是否支持修正分辨率 outFormat 输出格式，为webp时需要额外处理
    public static BufferedImage spiltImage(MapParameter mapParam, double resolution, int imageWidth, int imageHeight,
            BufferedImage imageAll, boolean isResolutonSupported, boolean isTransparent, Point2D tileOrigin,
            int widthAllTileDefault, int heightAllTileDefault, OutputFormat outFormat) {
        // 剪切图片
        BufferedImage returnImage = spiltImage(mapParam.viewBounds, mapParam.viewer.getWidth(),
                mapParam.viewer.getHeight(), resolution, imageWidth, imageHeight, imageAll, isResolutonSupported,
                isTransparent, tileOrigin, widthAllTileDefault, heightAllTileDefault);
        // The view extent comes from mapParam.viewBounds and the pixel size from mapParam.viewer.
        // Only WEBP output gets its alpha reinterpreted; every other format returns the cropped
        // image as it is.
        if (OutputFormat.WEBP.equals(outFormat)) {
            // 处理WEBP图像
            return spiltImageWithWebp(returnImage);
        }
        // 未处理
        return returnImage;
    }

    /**
     * 处理WEBP图像
     * 
     * @param image 待处理图像
     * @return 哪怕是碰到特殊情况，也会返回一个不为null的图像
     */
    public static BufferedImage spiltImageWithWebp(BufferedImage image) {
        // getData copies the pixels of the given rectangle, here the whole image, so the result
        // doesn't share storage with image.
        Raster raster = image.getData(new Rectangle(0, 0, image.getWidth(), image.getHeight()));

        // 检查栅格类型，可写时以非预乘alpha的方式重新构建图像
        if (raster instanceof WritableRaster) {
            // Wraps the copied raster in the same ColorModel with isRasterPremultiplied false, so
            // samples are read as non-premultiplied alpha. Image properties are not carried over,
            // since null is passed.
            return new BufferedImage(image.getColorModel(), (WritableRaster) raster, false, null);
        }

        // 哪怕是碰到特殊情况，也会返回一个不为null的图像
        return image;
    }

    /**
     * 获取瓦片路径，比例尺大于1时使用"N"加比例尺的整数部分，否则使用比例尺倒数的四舍五入值
     * 
     * @param lineX x序号，非像素值
     * @param lineY y序号，非像素值
     * @param zoom 比例尺
     * @param version 文件后缀
     * @return 瓦片路径
     */
    public static String getTilePath(String mapName, int lineX, int lineY, double zoom, String version) {
        String zoomLevel;
        // Zoom above 1 gives "N" plus its integer part (2.7 gives "N2"). Otherwise the reciprocal
        // is rounded: 0.0002 gives "5000" and exactly 1 gives "1". Zooms that truncate or round
        // alike share a directory. Name "a b", x 3, y 7 and version "png" give
        // "a%20b/5000/3/7.png".
        if (zoom > 1) {
            zoomLevel = "N" + (long) zoom;
        } else {
            zoomLevel = String.valueOf(Math.round(1 / zoom));
        }
        String path = encodeMapName(mapName) + "/" + zoomLevel + "/" + lineX + "/" + lineY + "." + version;
        // The regex "\\\\" matches one literal backslash, and each one found is turned into a
        // forward slash.
        path = path.replaceAll("\\\\", "/");
        return path;
    }

    /**
     * 获取带哈希码的瓦片路径，比例尺的处理方式与getTilePath相同
     * 
     * @param zoom
     * @param lineX
     * @param lineY
     * @param version
     * @return
     */
    public static String getHashCodeTilePath(String mapName, int lineX, int lineY, double zoom, int hashCode,
            String version) {
        // The y index becomes a directory and the hash code becomes the file name, e.g.
        // "name/N2/3/7/12345.png".
        String zoomLevel;
        if (zoom > 1) {
            zoomLevel = "N" + (long) zoom;
        } else {
            zoomLevel = String.valueOf(Math.round(1 / zoom));
        }
        String path = encodeMapName(mapName) + "/" + zoomLevel + "/" + lineX + "/" + lineY + "/" + hashCode + "."
                + version;
        path = path.replaceAll("\\\\", "/");
        return path;
    }

    /**
     * 地图名字编码，逐字符进行URL编码，空格转化为"%20"
     */
    public static String encodeMapName(String mapName) {
        String encodeMapName = null;
        try {
            // A null map name throws NullPointerException inside urlEncodeChars; only
            // UnsupportedEncodingException is caught here.
            encodeMapName = urlEncodeChars(mapName);
            if (encodeMapName.contains("+")) {
                encodeMapName = encodeMapName.replace("+", "%20");
            }
        } catch (UnsupportedEncodingException e) {
            if (mapName.contains(" ")) {
                encodeMapName = mapName.replace(" ", "%20");
            }
        }
        return encodeMapName;
    }

    /**
     * Encodes one character at a time with the UTF-8 URLEncoder, except space, which becomes "%20"
     * instead of URLEncoder's "+". "a b/c" gives "a%20b%2Fc", and a non-ASCII character gives one
     * %XX per UTF-8 byte.
     */
    private static String urlEncodeChars(String s) throws UnsupportedEncodingException {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            String temp = s.substring(i, i + 1);
            if (" ".equals(temp)) {
                sb.append("%20");
            } else {
                sb.append(URLEncoder.encode(temp, "UTF-8"));
            }
        }
        return sb.toString();
    }

    /**
     * 重载方法，地球半径默认使用6378137
     */
    public static double resolutionToScale(double resolution, double dpi, Unit coordUnit) {
        // With DEGREE this radius gives about 111319.49 metres per degree.
        return resolutionToScale(resolution, dpi, coordUnit, 6378137);
    }

    /**
     * 根据当前分辨率、当前DPI和当前单位获的比例尺
     * 
     * @param resolution
     *            分辨率：地表实际距离和图上距离的比值
     * @param dpi
     *            屏幕分辨率DPI：每英寸有多少像素
     * @param coordUnit
     *            单位
     * @param gSALong
     *            当单位为度时，长半轴
     * @return
     */
    public static double resolutionToScale(double resolution, double dpi, Unit coordUnit, double gSALong) {
        // 比例尺 = 1 / (分辨率 * 每英寸像素数 * 每米英寸数 * 每地图单位米数)
        return 1 / (resolution * dpi * 39.37007874015748 * getMeterPerMapUnit(coordUnit, gSALong));
    }

    /**
     * 比例尺转换为分辨率
     * 
     * @param scale
     *            比例尺
     * @param dpi
     *            屏幕分辨率
     * @param coordUnit
     *            地图单位
     * @return 分辨率
     */
    public static double scaleToResolution(double scale, double dpi, Unit coordUnit) {
        // Inverse of resolutionToScale, always using the default radius for degrees. Scale 1/5000
        // at 96 dpi in METER gives 5000 / (96 × 39.37) ≈ 1.3229 metres per pixel; scale 0 gives
        // infinity.
        return 1 / (scale * dpi * 39.37007874015748 * getMeterPerMapUnit(coordUnit));
    }

    /**
     * 获得地面分辨率 scale 比例尺 dpi:屏幕分辨率 返回 地面分辨率
     */
    public static double scaleToGroundResolution(double scale, double dpi) {
        // Ground resolution is resolution with the map unit fixed to metres.
        return scaleToResolution(scale, dpi, Unit.METER);
    }

    /**
     * 获得屏幕分辨率 mapUnit:地图单位 scale 比例尺 resolution 分辨率 返回 屏幕分辨率
     */
    public static double getDpi(double scale, double resolution, Unit mapUnit) {
        // Solves the same relation for dpi; resolution 1.3229 and scale 1/5000 in METER give about
        // 96.
        return (1 / resolution) / scale / 39.37007874015748 / getMeterPerMapUnit(mapUnit);
    }

    public static boolean isDpiEqualsOrNot(double valueC, double valueD) {
        // 取两值中较小的数量级
        int selectValueC = (int) Math.min(Math.floor(Math.log10(valueC)), Math.floor(Math.log10(valueD)));
        int scaleC = selectValueC;
        scaleC -= 3;
        // BigDecimal.valueOf uses each double's shortest decimal string, so the subtraction is
        // exact before converting back.
        BigDecimal minusResult = (BigDecimal.valueOf(valueC)).subtract(BigDecimal.valueOf(valueD));
        Double d = (Double) minusResult.doubleValue();
        // 精度取该数量级的千分之一
        if (Math.abs(d) < Math.pow(10, scaleC)) {
            return true;
        }
        return false;
    }

    /**
     * 每个地图单位多少米 返回 每个地图单位米数
     */
    public static double getMeterPerMapUnit(Unit coordUnit) {
        return getMeterPerMapUnit(coordUnit, 6378137);
    }

    /**
     * 每个地图单位多少米，单位为度时使用给定的长半轴计算
     * 
     * @param coordUnit
     * @param gSALong
     * @return
     */
    public static double getMeterPerMapUnit(Unit coordUnit, double gSALong) {
        double result;
        // A null unit throws NullPointerException on equals, and units other than the five listed
        // throw IllegalStateException. For DEGREE, the result is one degree of arc on a circle of
        // radius gSALong.
        if (coordUnit.equals(Unit.METER)) {
            result = 1;
        } else if (coordUnit.equals(Unit.DEGREE)) {
            result = (2 * Math.PI) * gSALong / 360;
        } else if (coordUnit.equals(Unit.KILOMETER)) {
            result = 1000;
        } else if (coordUnit.equals(Unit.INCH)) {
            result = 0.0254;
        } else if (coordUnit.equals(Unit.FOOT)) {
            result = 0.3048;
        } else {
            throw new IllegalStateException("resolutionToScale.unit.notConvertToMeter");
        }

        return result;
    }

    /**
     * 每个地图单位多少米，单位为度时长半轴使用6371000
     * 
     * @param coordUnit
     * @return
     */
    public static double getMeterPerDegreeForAGS(Unit coordUnit) {
        // Same table as getMeterPerMapUnit, but degrees use radius 6371000, about 111194.93 metres
        // per degree.
        double result;
        double gSALong = 6371000;
        if (coordUnit.equals(Unit.METER)) {
            result = 1;
        } else if (coordUnit.equals(Unit.DEGREE)) {
            result = (2 * Math.PI) * gSALong / 360;
        } else if (coordUnit.equals(Unit.KILOMETER)) {
            result = 1000;
        } else if (coordUnit.equals(Unit.INCH)) {
            result = 0.0254;
        } else if (coordUnit.equals(Unit.FOOT)) {
            result = 0.3048;
        } else {
            throw new IllegalStateException("resolutionToScale.unit.notConvertToMeter");
        }

        return result;
    }

    public static String getImageFilePostfix(OutputFormat imageFormat) {
        // 默认为png格式
        String imageExt = "png";
        // Any other value, including WEBP and null, falls back to "png"; the result is also the
        // ImageIO format name used by outputImageToFile.
        if (OutputFormat.JPG.equals(imageFormat)) {
            imageExt = "jpg";
        } else if (OutputFormat.BMP.equals(imageFormat)) {
            imageExt = "bmp";
        } else if (OutputFormat.GIF.equals(imageFormat)) {
            imageExt = "gif";
        }
        return imageExt;
    }

    public static byte[] getMapImageData(String imageFilePath) {
        String outputFormate = "png";
        return TileTool.getMapImageData(imageFilePath, outputFormate);
    }

    public static byte[] getMapImageData(String imageFilePath, String outputFormate) {
        File imageFile = new File(imageFilePath);
        try {
            // Decodes and re-encodes, so the returned bytes are in outputFormate whatever the file
            // holds. An IOException while reading or writing becomes IllegalStateException
            // carrying the path.
            BufferedImage bufferedImage = ImageIO.read(imageFile);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // 按指定格式输出
            ImageIO.write(bufferedImage, outputFormate, baos);
            return baos.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(ioExceptionPrefix + imageFilePath, e);
        }
    }

    // 瓦片专用，读取失败时返回空白图片
    public static byte[] getMapImageData(String path, int tileWidth, int tileHeight, boolean isTransparency) {
        FileInputStream is = null;
        try {
            is = new FileInputStream(path);
            // Returns the file's bytes unchanged, without decoding. Any IOException, a missing
            // file included, yields a blank tile that getBlankImageByte also writes to path, so
            // later reads find a file.
            return IOUtils.toByteArray(is);
        } catch (IOException e) {
            return getBlankImageByte(path, tileWidth, tileHeight, isTransparency);
        } finally {
            IOUtils.closeQuietly(is);
        }
    }

    /**
     * 根据传入的路径获取空白图,tran表示是否是带透明度的空白图
     * 
     * @param path
     * @param tileWidth
     * @param tileHeight
     * @param tran
     *            是否有透明度
     * @return
     */
    public static byte[] getBlankImageByte(String path, int tileWidth, int tileHeight, boolean tran) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            // The image is the shared cached instance from getBlankImage, so it is only encoded,
            // never drawn on.
            BufferedImage bufferedImage = getBlankImage(tileWidth, tileHeight, tran);
            String outputFormate = "png";
            ImageIO.write(bufferedImage, outputFormate, baos);

            ImageOutputOption opt = new ImageOutputOption();
            // 空瓦片格式写死
            opt.format = OutputFormat.PNG;
            // A failure writing the file is caught below as well, and then an empty array is
            // returned even though the PNG bytes were already produced.
            if (!StringUtils.isBlank(path)) {
                outputImageToFile(path, bufferedImage, opt);
            }
            return baos.toByteArray();

        } catch (IOException e) {
            return (new byte[]{});
        } finally {
            IOUtils.closeQuietly(baos);
        }
    }

    public static byte[] getBytesFromBufferedImage(BufferedImage bufferedImage, String outputFormate) {
        // Names are normalised by suffix, case-insensitively: "png8" and "DEFAULT" become "PNG",
        // "WEBP" becomes "webp", and others pass to ImageIO unchanged.
        if (StringUtils.endsWithIgnoreCase(outputFormate, "DEFAULT")) {
            outputFormate = "PNG";
        }

        if (StringUtils.endsWithIgnoreCase(outputFormate, "PNG8")) {
            outputFormate = "PNG";
        }

        if (StringUtils.endsWithIgnoreCase(outputFormate, "WEBP")) {
            outputFormate = "webp";
        }
        ByteArrayOutputStream baos = null;
        try {
            baos = new ByteArrayOutputStream();
            // When no ImageIO writer handles the name, for instance webp without a plugin,
            // ImageIO.write returns false and writes nothing. The result is then an empty array,
            // the same as on IOException.
            ImageIO.write(bufferedImage, outputFormate, baos);
            return baos.toByteArray();
        } catch (IOException e) {
            return (new byte[]{});
        } finally {
            IOUtils.closeQuietly(baos);
        }
    }

    /**
     * 根据图片字节数组返回BufferImage对象，获取高度、宽度等
     * 
     * @param imageData
     * @return
     */
    public static BufferedImage getBufferedImageFromBytes(byte[] imageData) {
        BufferedImage bufferedImage = null;
        ByteArrayInputStream bais = null;
        try {
            bais = new ByteArrayInputStream(imageData);
            // ImageIO.read returns null, without throwing, when no reader recognises the data;
            // only an IOException triggers the JPEG retry.
            bufferedImage = ImageIO.read(bais);
        } catch (IOException e) {
            if (isJpegData(imageData)) {
                // 某些色彩模式的jpg无法直接读取，需要换读取模式
                bufferedImage = decodeJpegFallback(imageData);
            }
            return bufferedImage;
        } finally {
            IOUtils.closeQuietly(bais);
        }
        return bufferedImage;
    }

    private static boolean isJpegData(byte[] data) {
        // Checks for the JPEG start-of-image marker FF D8; an array shorter than two bytes throws
        // ArrayIndexOutOfBoundsException.
        return data[0] == (byte) 0xFF && data[1] == (byte) 0xD8;
    }

    private static BufferedImage decodeJpegFallback(byte[] imageData) {
        ByteArrayInputStream bais = null;
        ImageInputStream iis = null;
        try {
            bais = new ByteArrayInputStream(imageData);
            iis = ImageIO.createImageInputStream(bais);
            // Reads raw raster samples with the first registered jpg reader, without colour
            // conversion, and copies them with setRect into a new TYPE_4BYTE_ABGR image of the
            // same size. Returns null when no reader is registered or reading fails.
            Iterator<ImageReader> it = ImageIO.getImageReadersByFormatName("jpg");
            if (it.hasNext()) {
                ImageReader reader = it.next();
                reader.setInput(iis);
                Raster ras = reader.readRaster(0, null);
                BufferedImage bufferedImage = new BufferedImage(ras.getWidth(), ras.getHeight(),
                        BufferedImage.TYPE_4BYTE_ABGR);
                bufferedImage.getRaster().setRect(ras);
                return bufferedImage;
            }
        } catch (IOException e) {
            return null;
        } finally {
            IOUtils.closeQuietly(iis);
            IOUtils.closeQuietly(bais);
        }
        return null;
    }

    /********
     * 获取空白图
     * 
     * @param tileWidth
     * @param tileHeight
     * @param tran
     *            ,是否是带透明度的白图
     */
    public static BufferedImage getBlankImage(int tileWidth, int tileHeight, boolean tran) {
        BufferedImage blankImage;
        // The cache is reused only when it matches both opacity and size. Otherwise a new image
        // replaces that cache entry, so alternating sizes rebuild it each call; callers share the
        // returned object and must not draw on it.
        blankImage = tran ? transparentBlankImage : opaqueBlankImage;
        if (blankImage == null || blankImage.getWidth() != tileWidth || blankImage.getHeight() != tileHeight) {
            if (!tran) {
                blankImage = ImageUtil.getPureColorNoAlphaImage(tileWidth, tileHeight, Color.WHITE);
                opaqueBlankImage = blankImage;
            } else {
                blankImage = new BufferedImage(tileWidth, tileHeight, BufferedImage.TYPE_INT_ARGB);
                transparentBlankImage = blankImage;
            }
        }
        return blankImage;
    }

    // 写文件（图片、描述文件等）
    // 如果针对同一全局资源同时执行该操作，需要外部进行线程同步
    public static void outputImageToFile(String outPutFilePath, BufferedImage bufferedImage,
            ImageOutputOption outOpt) throws IOException {
        FileOutputStream fos = null;
        try {
            // Each early return writes nothing and reports no error: null image, parent directory
            // not creatable, old file not deletable, or new file not creatable. The path needs a
            // parent directory, since getParentFile returns null for a bare file name.
            if (bufferedImage == null) {
                return;
            }
            File outFile = new File(outPutFilePath);
            File parentFile = outFile.getParentFile();
            if (!parentFile.exists()) {
                if (!parentFile.mkdirs()) {
                    return;
                }
            }
            if (outFile.exists()) {
                if (!outFile.delete()) {
                    return;
                }
            }
            if (!outFile.createNewFile()) {
                return;
            }

            // The encoder comes from outOpt.format, not from the file name, so a ".jpg" path with
            // PNG format receives PNG data.
            String imageExt = getImageFilePostfix(outOpt.format);
            fos = new FileOutputStream(outPutFilePath);

            ImageIO.write(bufferedImage, imageExt, fos);
            fos.flush();
        } finally {
            IOUtils.closeQuietly(fos);
        }
    }

    /**
     * 获取比例尺对应的级别：优先返回可见比例尺中匹配项的序号，否则由比例尺换算
     */
    public static int getLevel(MapParameter mapParameter, double scale) {
        int level = -1;
        // A visible scale within 1e-15 of scale gives its index; with visibleScales {1/1000,
        // 1/2000}, scale 1/2000 gives 1.
        if (mapParameter.visibleScalesEnabled) {
            double[] visibleScales = mapParameter.visibleScales;
            if (visibleScales != null && visibleScales.length > 0) {
                for (int i = 0; i < visibleScales.length; i++) {
                    double scaleError = 1e-15;
                    if (Math.abs(visibleScales[i] - scale) < scaleError) {
                        level = i;
                        break;
                    }
                }
            }
            // A miss turns visibleScalesEnabled off on the caller's MapParameter, so later calls
            // with it skip the list entirely.
            if (level == -1) {
                mapParameter.visibleScalesEnabled = false;
            }
        }
        if (level == -1) {
            // Scale 1/5000 gives level 5000 and scale 3.5 gives 3, the same labels as getTilePath
            // but without the "N".
            if (scale > 1) {
                level = (int) scale;
            } else {
                level = (int) Math.round(1 / scale);
            }
        }
        return level;
    }

    /**
     * 获取top或者left得切片位置
     * 
     * @param left
     *            要计算的坐标
     * @param zeroPointLeft
     *            切片原点的的top或者left值
     * @param cellWidthOrHeightValue
     *            瓦片宽和高乘以单个像素的大小
     * @param cellWidthOrHeightPixelCount
     *            瓦片宽和高的像素大小
     * @param isRight
     *            是否为右（下）边界
     * @return
     */
    public static int getTileIndex(double left, double zeroPointLeft, double cellWidthOrHeightValue,
            int cellWidthOrHeightPixelCount, boolean isRight) {
        int xLeftTemp;
        double distance = left - zeroPointLeft;

        // The remainder is taken as an absolute value so negative distances use the same one-pixel
        // tolerance as positive ones.
        double xRemainder = Math.abs(distance % cellWidthOrHeightValue);
        double xRemainderError = cellWidthOrHeightValue / cellWidthOrHeightPixelCount;
        if (xRemainder < xRemainderError || (cellWidthOrHeightValue - xRemainder) < xRemainderError) {
            // Coordinates within one pixel of a boundary snap to that boundary's index, and right
            // edges get no extra tile here. With 512-unit tiles and resolution 2, distance 1023.5
            // gives 2.
            xLeftTemp = (int) Math.round(distance / cellWidthOrHeightValue);
        } else {
            // 格网切片原点在左上角，left小于原点的x坐标的时候，得到的left坐标点是向左扩展了
            xLeftTemp = (int) (distance / cellWidthOrHeightValue);
            if (left < zeroPointLeft) {
                --xLeftTemp;
            }
            // For right or bottom edges, the next index is returned, making the range from left
            // index to right index half-open. Distance 1100 gives 2 as a left edge and 3 as a
            // right edge.
            if (isRight) {
                // 右边界需要多取一个切片
                ++xLeftTemp;
            }
        }
        return xLeftTemp;
    }

    public static int getLeft(double left, double zeroPointLeft, double resolution, int widthTileDefault) {
        // Tile size in map units is pixel count times resolution, e.g. 256 × 2 = 512.
        double cellWidthOrHeightValue = widthTileDefault * resolution;
        return getLeftIndex(left, zeroPointLeft, cellWidthOrHeightValue, widthTileDefault);
    }

    public static int getLeftIndex(double left, double zeroPointLeft, double cellWidthOrHeightValue,
            int cellWidthOrHeightPixelCount) {
        return getTileIndex(left, zeroPointLeft, cellWidthOrHeightValue, cellWidthOrHeightPixelCount, false);
    }

    public static int getRight(double right, double zeroPointLeft, double resolution, int widthTileDefault) {
        double cellWidthOrHeightValue = widthTileDefault * resolution;
        // Right edges use isRight, so the returned index lies just past the tile that contains
        // right.
        return getTileIndex(right, zeroPointLeft, cellWidthOrHeightValue, widthTileDefault, true);
    }

    /**
     * 根据瓦片坐标计算出top方向的切片位置
     * 
     * @param left
     * @param zerpPointLeft
     * @param cellWidthOrHeightValue
     * @param cellWidthOrHeightPixelCount
     * @return
     */
    public static int getTopIndex(double left, double zerpPointLeft, double cellWidthOrHeightValue,
            int cellWidthOrHeightPixelCount) {
        return getTileIndex(left, zerpPointLeft, cellWidthOrHeightValue, cellWidthOrHeightPixelCount, false);
    }

    public static int getTop(double top, double zeroPointY, double resolution, int heightTileDefault) {
        double cellWidthOrHeightValue = heightTileDefault * resolution;
        // Vertical counterpart of getLeft; the signed distance is top minus zeroPointY, and the
        // index sign follows that difference.
        return getTopIndex(top, zeroPointY, cellWidthOrHeightValue, heightTileDefault);
    }

    public static int getBottom(double bottom, double zeroPointLeft, double resolution, int heightTileDefault) {
        double cellWidthOrHeightValue = heightTileDefault * resolution;
        // Vertical counterpart of getRight, with the same half-open rule applied to bottom.
        return getTileIndex(bottom, zeroPointLeft, cellWidthOrHeightValue, heightTileDefault, true);
    }

    /**
     * 动态投影时，先将配置转换到请求的坐标系，再按配置修正请求的地图参数。
     *
     * @param mapParameter
     * @param defaultMapStatus
     */
    public static void rectifyMapParameter(MapParameter mapParameter, MapParameter defaultMapStatus) {
        // 配置 oldDefaultMapStatus
        // 请求 mapParameter
        MapParameter oldDefaultMapStatus = new MapParameter(defaultMapStatus);
        // The copy is only adjusted when dynamic projection is on and the request's coordinate
        // system differs from the configured one; otherwise it is used as configured.
        if (mapParameter.dynamicProjection) {
            if (!mapParameter.prjCoordSys.equals(oldDefaultMapStatus.prjCoordSys)) {
                // 若新的请求坐标系和当前配置坐标不一致，则需要修正配置信息，保证其可使用
                oldDefaultMapStatus.bounds = CoordinateConversionTool.convert(oldDefaultMapStatus.bounds,
                        oldDefaultMapStatus.prjCoordSys, mapParameter.prjCoordSys);
                oldDefaultMapStatus.viewBounds = CoordinateConversionTool.convert(oldDefaultMapStatus.viewBounds,
                        oldDefaultMapStatus.prjCoordSys, mapParameter.prjCoordSys);
                oldDefaultMapStatus.prjCoordSys = new PrjCoordSys(mapParameter.prjCoordSys);

                // coordUnit must follow the new system before scaleToResolution below. The dpi is
                // still taken from defaultMapStatus, which keeps its configured viewBounds and
                // unit, so the scale carries over unchanged.
                oldDefaultMapStatus.coordUnit = oldDefaultMapStatus.prjCoordSys.coordUnit;
                // 由原配置的比例尺和分辨率计算dpi
                double dpi = getDpiByScaleAndResolution(defaultMapStatus.scale, defaultMapStatus.viewBounds.width()
                        / defaultMapStatus.viewer.getWidth(), defaultMapStatus.coordUnit);

                // 按新坐标系下该比例尺的分辨率重新生成viewBounds
                double resolution = scaleToResolution(oldDefaultMapStatus.scale, dpi, oldDefaultMapStatus.coordUnit);

                // The new extent keeps the viewer's pixel size around the converted centre;
                // resolution 0.5 and an 800 by 600 viewer give a 400 by 300 extent.
                double width0 = resolution * oldDefaultMapStatus.viewer.getWidth();
                double height0 = resolution * oldDefaultMapStatus.viewer.getHeight();
                com.torrerio.services.components.commontypes.Point2D pointCenter = oldDefaultMapStatus.viewBounds
                        .center();
                oldDefaultMapStatus.viewBounds = new com.torrerio.services.components.commontypes.Rectangle2D(
                        pointCenter.x - width0 / 2, pointCenter.y - height0 / 2, pointCenter.x + width0 / 2,
                        pointCenter.y + height0 / 2);
                // 得到重置的配置数据，再按照动态进行矫正
                mapParameter.bounds = oldDefaultMapStatus.bounds;
            }
        }
        // 对请求数据进行矫正，按照配置数据status
        mapParameter.rectify(oldDefaultMapStatus, mapParameter.rectifyType);
    }

    /**
     * 根据比例尺和分辨率确认dpi，scale * resolution * dpi * 每单位米数 / 0.0254 = 1，结果保留4位小数
     */
    public static double getDpiByScaleAndResolution(double scale, double resolution, Unit coordUnit) {
        // divide(divisor, 4) keeps the dividend's scale, which is four decimals from 0.0254, and
        // the 4 selects BigDecimal.ROUND_HALF_UP. METER, resolution 1 and scale 1/3779.5275590551
        // give 96.0000. A zero scale or resolution throws ArithmeticException.
        return (BigDecimal.valueOf(0.0254)).divide(
                (BigDecimal.valueOf(getMeterPerMapUnit(coordUnit)).multiply(BigDecimal.valueOf(scale)))
                        .multiply(BigDecimal.valueOf(resolution)),
                4).doubleValue();

    }

    /**
     * 将输入的scale(resolution)数值由高到低排序，主要用在出图的时候排序
     * 
     * @param scales
     */
    public static void lower(double[] scales) {
        // In-place descending exchange sort, O(n²): {1, 3, 2} becomes {3, 1, 2}, then {3, 2, 1}.
        // Equal values are not swapped, and NaN compares false, so it never moves.
        for (int i = 0; i < scales.length; i++) {
            for (int j = i + 1; j < scales.length; j++) {
                if (scales[i] < scales[j]) {
                    double k = scales[j];
                    scales[j] = scales[i];
                    scales[i] = k;
                }
            }
        }
    }

    /**
     * 计算格网左上角的坐标位置
     * 
     * @param tileXIndex
     * @param tileYIndex
     * @param cellWidth
     * @param cellHeight
     * @param zeroPointXY
     * @return
     */
    public static com.torrerio.services.components.commontypes.Point2D getPoint(long tileXIndex, long tileYIndex,
            double cellWidth, double cellHeight, com.torrerio.services.components.commontypes.Point2D zeroPointXY) {
        // x grows with the column index and y falls with the row index, so the origin is the
        // top-left corner. Origin (0, 100), 10-unit cells and index (2, 3) give (20, 70).
        double x = zeroPointXY.x + cellWidth * tileXIndex;
        double y = zeroPointXY.y - cellHeight * tileYIndex;
        return new com.torrerio.services.components.commontypes.Point2D(x, y);
    }

    /**
     * 
     * @param tileXIndex
     *            x序号
     * @param tileYIndex
     *            y序号
     * @param resolution
     *            分辨率
     * @param widthTileDefault
     * @param heightTileDefault
     * @param zeroPointXY
     * @return
     */
    public static Rectangle2D getBounds(long tileXIndex, long tileYIndex, double resolution, int widthTileDefault,
            int heightTileDefault, com.torrerio.services.components.commontypes.Point2D zeroPointXY) {
        // Resolution 2, 256-pixel tiles, index (2, 3) and origin (0, 0) give x from 1024 to 1536
        // and y from -2048 to -1536.
        double cellWidth = resolution * widthTileDefault;
        double cellHeight = resolution * heightTileDefault;
        com.torrerio.services.components.commontypes.Point2D point = getPoint(tileXIndex, tileYIndex, cellWidth,
                cellHeight, zeroPointXY);
        double left = point.x;
        double top = point.y;
        return new Rectangle2D(left, top - cellHeight, left + cellWidth, top);
    }

    public static boolean isDefaultMapStatus(MapParameter tempMapParam, MapParameter defaultMapStatus) {
        Rectangle2D viewBoundsBak = tempMapParam.viewBounds;
        // Without valid view bounds, the request is never treated as the default status.
        if (viewBoundsBak == null || !viewBoundsBak.isValid()) {
            // viewBounds 为空或不是有效Rectangle2D
            return false;
        }

        // Every field a client may set per request is saved here and replaced below by the
        // configured value, so equals compares only the remaining fields.
        com.torrerio.services.components.commontypes.Rectangle viewerBak = tempMapParam.viewer;
        double scaleBak = tempMapParam.scale;
        boolean cacheEnabledBak = tempMapParam.cacheEnabled;
        boolean dynamicProjectionBak = tempMapParam.dynamicProjection;
        ReturnType returnTypeBak = tempMapParam.returnType;

        Point2D centerBak = tempMapParam.center;
        String tileversionBak = tempMapParam.tileversion;
        RectifyType rectifyTypeBak = tempMapParam.rectifyType;

        boolean returnImageBak = tempMapParam.returnImage;
        boolean overlapDisplayedBak = tempMapParam.overlapDisplayed;
        OverlapDisplayedOptions overlapDisplayedOptionsBak = tempMapParam.overlapDisplayedOptions;
        double dpiBak = tempMapParam.dpi;

        // 前面使用局部变量备份各个可能为客户端修改的属性，比较后重置回来
        tempMapParam.returnType = defaultMapStatus.returnType;
        tempMapParam.cacheEnabled = defaultMapStatus.cacheEnabled;
        tempMapParam.viewBounds = defaultMapStatus.viewBounds;
        tempMapParam.viewer = defaultMapStatus.viewer;
        tempMapParam.scale = defaultMapStatus.scale;

        tempMapParam.center = defaultMapStatus.center;
        tempMapParam.tileversion = defaultMapStatus.tileversion;
        tempMapParam.rectifyType = defaultMapStatus.rectifyType;

        tempMapParam.returnImage = defaultMapStatus.returnImage;
        tempMapParam.overlapDisplayed = defaultMapStatus.overlapDisplayed;
        tempMapParam.overlapDisplayedOptions = defaultMapStatus.overlapDisplayedOptions;
        tempMapParam.dpi = defaultMapStatus.dpi;

        // dynamicProjection is only neutralised when the coordinate systems match by EPSG code or
        // equals; otherwise the request's own flag takes part in the comparison.
        if (tempMapParam.prjCoordSys.epsgCode == defaultMapStatus.prjCoordSys.epsgCode
                || tempMapParam.prjCoordSys.equals(defaultMapStatus.prjCoordSys)) {
            tempMapParam.dynamicProjection = defaultMapStatus.dynamicProjection;
        }

        try {
            // The finally block restores every saved field even if equals throws. During the call
            // tempMapParam holds configured values, so other code must not read it concurrently.
            return defaultMapStatus.equals(tempMapParam);
        } finally {
            // 重置备份属性
            tempMapParam.cacheEnabled = cacheEnabledBak;
            tempMapParam.viewBounds = viewBoundsBak;
            tempMapParam.viewer = viewerBak;
            tempMapParam.scale = scaleBak;
            tempMapParam.returnType = returnTypeBak;
            tempMapParam.center = centerBak;
            tempMapParam.dynamicProjection = dynamicProjectionBak;
            tempMapParam.tileversion = tileversionBak;
            tempMapParam.rectifyType = rectifyTypeBak;
            tempMapParam.returnImage = returnImageBak;
            tempMapParam.overlapDisplayed = overlapDisplayedBak;
            tempMapParam.overlapDisplayedOptions = overlapDisplayedOptionsBak;
            tempMapParam.dpi = dpiBak;
        }
    }

    public static void main(String[] args) {
        // Prints the DPI that getDpiByScaleAndResolution derives from a sample scale and
        // resolution in degrees.
        System.out.println(getDpiByScaleAndResolution(3.384122319388749E-9, 0.7031250000029744, Unit.DEGREE));
    }
}
