package com.torrerio.services;

import com.sun.image.codec.jpeg.JPEGCodec;
import com.sun.image.codec.jpeg.JPEGImageEncoder;
import com.torrerio.mapping.Map;
import com.torrerio.services.commontypes.Color;
import com.torrerio.services.commontypes.ImageFormat;
import com.torrerio.services.commontypes.MapParam;
import com.torrerio.services.commontypes.ServerConfigInfo;
import com.torrerio.services.utility.Tool;
import com.torrerio.services.utility.logging.LogType;
import com.torrerio.services.utility.logging.Logger;
import com.torrerio.services.utility.resources.ResourceManager;
import com.torrerio.ui.SuperLegend;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Date;
import java.util.concurrent.locks.ReentrantLock;

import javax.imageio.ImageIO;

/**
 * 主要用于实现绘制地图和图例
 */
public class MapContainer {

    ServerConfigInfo.OutputSetting outputSetting;

    protected Map superMap;

    protected SuperLegend superLegend;

    protected MapParam defaultMapParam;

    private String mapNameHashCode;

    // 将设置地图状态、获取地图状态的过程同步，防止互相覆盖
    protected final ReentrantLock imgLock = new ReentrantLock();

    protected String logName;

    private ResourceManager resource = new ResourceManager("com.torrerio.services.service");

    // 输出地图图片，透明的非PNG格式先输出为PNG再转换为GIF
    private boolean outputMap(String mapPath, ImageFormat format, boolean transparent) {
        boolean success = false;
        try {
            if (null != mapPath && mapPath.length() > 0) {
                // 针对目录中的"\"处理为"/"
                mapPath = mapPath.replaceAll("\\\\", "/");

                // A null or DEFAULT format falls back to PNG.
                if (null == format || format.equals(ImageFormat.DEFAULT)) {
                    format = ImageFormat.PNG;
                }
                if (!transparent) {
                    if (format.equals(ImageFormat.BMP)) {
                        success = superMap.outputMapToBMP(mapPath);
                    } else if (format.equals(ImageFormat.JPG)) {
                        success = superMap.outputMapToJPG(mapPath);
                    } else if (format.equals(ImageFormat.PNG)) {
                        success = superMap.outputMapToPNG(mapPath, transparent);
                    } else {
                        // 默认输出为png
                        success = superMap.outputMapToPNG(mapPath, transparent);
                    }
                } else {
                    // Transparency is kept only through PNG. Any other transparent format goes
                    // through PNG first and ends up as a GIF.
                    if (format.equals(ImageFormat.PNG)) {
                        success = superMap.outputMapToPNG(mapPath, true);
                    } else {
                        // A path without a dot writes nothing in this branch, so the method
                        // returns false.
                        if (mapPath.indexOf(".") != -1) {
                            // The name is cut at the last dot, so "out/a.jpg" produces "out/a.png"
                            // and then "out/a.gif". The final file is always .gif, whatever suffix
                            // was asked for.
                            String pathWithoutSuffix = mapPath.substring(0, mapPath.lastIndexOf("."));
                            // The export takes a path without a suffix and appends ".png", which
                            // is the file read back below.
                            success = superMap.outputMapToPNG(pathWithoutSuffix, true);

                            // 将png转换为gif
                            String pngPath = pathWithoutSuffix + ".png";
                            FileInputStream fis = new FileInputStream(pngPath);
                            BufferedImage bufImg = ImageIO.read(fis);
                            FileOutputStream out = new FileOutputStream(pathWithoutSuffix + ".gif");
                            AnimatedGifEncoder gifEncoder = new AnimatedGifEncoder();
                            // Pixels of color (1,1,1) are marked as the GIF transparent color.
                            gifEncoder.setTransparent(new java.awt.Color(1, 1, 1));
                            gifEncoder.start(out);
                            gifEncoder.addFrame(bufImg);
                            gifEncoder.finish();

                            bufImg.flush();
                            fis.close();
                            out.flush();
                            out.close();
                            File pngFile = new File(pngPath);
                            // The intermediate PNG is removed, so only the GIF stays on disk. A
                            // failed delete is ignored.
                            if (pngFile.exists() && pngFile.delete()) {
                                // nothing to do
                            }
                        }
                    }
                }
            } else {
                Logger.warning(resource.getMessage("MapContainer.outputImage.path.null"), LogType.FILE, logName);
            }
        } catch (Exception e) {
            Logger.warning(Tool.getExceptionMsg(resource.getMessage("MapContainer.outputMap.exception"), e),
                    LogType.FILE, logName);
        }
        return success;
    }

    //输出压缩质量的地图
    private boolean outputCompressionMap(String mapPath, ImageFormat format, boolean transparent, int quality) {
        boolean success = false;
        try {
            if (null != mapPath && mapPath.length() > 0) {
                // 针对目录中的"\"处理为"/"
                mapPath = mapPath.replaceAll("\\\\", "/");

                if (null == format || format.equals(ImageFormat.DEFAULT)) {
                    format = ImageFormat.PNG;
                }
                if (!transparent) {
                    if (format.equals(ImageFormat.BMP)) {
                        success = superMap.outputMapToBMP(mapPath);
                    } else if (format.equals(ImageFormat.JPG)) {
                        // Quality outside 1..100 is replaced by 100, so 0 or 150 gives full
                        // quality.
                        if(quality > 100 || quality < 1){
                            quality = 100;
                        }
                        success = superMap.outputMapToJPG(mapPath, quality);
                    } else if (format.equals(ImageFormat.PNG)) {
                        success = superMap.outputMapToPNG(mapPath, false);
                    } else {
                        // 默认输出为png
                        success = superMap.outputMapToPNG(mapPath, false);
                    }
                } else {
                    if (format.equals(ImageFormat.PNG)) {
                        success = superMap.outputMapToPNG(mapPath, true);
                    } else {
                        if (mapPath.indexOf(".") != -1) {
                            String pathWithoutSuffix = mapPath.substring(0, mapPath.lastIndexOf("."));
                            success = superMap.outputMapToPNG(pathWithoutSuffix, true);

                            // 将png转换为gif
                            String pngPath = pathWithoutSuffix + ".png";
                            FileInputStream fis = new FileInputStream(pngPath);
                            BufferedImage bufImg = ImageIO.read(fis);
                            FileOutputStream out = new FileOutputStream(pathWithoutSuffix + ".gif");
                            AnimatedGifEncoder gifEncoder = new AnimatedGifEncoder();
                            gifEncoder.setTransparent(new java.awt.Color(1, 1, 1));
                            gifEncoder.start(out);
                            gifEncoder.addFrame(bufImg);
                            gifEncoder.finish();

                            bufImg.flush();
                            fis.close();
                            out.flush();
                            out.close();
                            File pngFile = new File(pngPath);
                            if (pngFile.exists() && pngFile.delete()) {
                                // nothing to do
                            }
                        }
                    }
                }
            } else {
                Logger.warning(resource.getMessage("MapContainer.outputImage.path.null"), LogType.FILE, logName);
            }
        } catch (Exception e) {
            Logger.warning(Tool.getExceptionMsg(resource.getMessage("MapContainer.outputMap.exception"), e),
                    LogType.FILE, logName);
        }
        return success;
    }
    

    /**
     * Unlike the map outputs, exceptions here reach the caller. trackingLayerPath carries no
     * suffix, and ".png" or ".gif" is appended to it.
     */
    private boolean outputTrackingLayer(String trackingLayerPath, ImageFormat imageFormat) throws Exception {
        boolean success = false;
        if (null != trackingLayerPath && trackingLayerPath.length() > 0) {
            // The tracking layer defaults to GIF, not PNG.
            if (null == imageFormat || imageFormat.equals(ImageFormat.DEFAULT)) {
                imageFormat = ImageFormat.GIF;
            }
            // BMP and JPG requests still produce a transparent PNG, which keeps the layer
            // overlayable.
            if (imageFormat.equals(ImageFormat.BMP)) {
                success = superMap.outputTrackingLayerToPNG(trackingLayerPath, true);
            } else if (imageFormat.equals(ImageFormat.JPG)) {
                success = superMap.outputTrackingLayerToPNG(trackingLayerPath, true);
            } else if (imageFormat.equals(ImageFormat.PNG)) {
                success = superMap.outputTrackingLayerToPNG(trackingLayerPath, true);
            } else {
                // 先输出为PNG再转换为GIF
                success = superMap.outputTrackingLayerToPNG(trackingLayerPath, true);

                // 将png转换为gif
                FileInputStream fis = new FileInputStream(trackingLayerPath + ".png");
                BufferedImage bufImg = ImageIO.read(fis);
                FileOutputStream out = new FileOutputStream(trackingLayerPath + ".gif");

                AnimatedGifEncoder gifEncoder = new AnimatedGifEncoder();
                gifEncoder.setTransparent(new java.awt.Color(1, 1, 1));
                gifEncoder.start(out);
                gifEncoder.addFrame(bufImg);
                gifEncoder.finish();

                bufImg.flush();
                fis.close();
                out.flush();
                out.close();
                File pngFile = new File(trackingLayerPath + ".png");
                if (pngFile.exists() && pngFile.delete()) {
                    // nothing to do
                }
            }
        } else {
            Logger.warning(resource.getMessage("MapContainer.trackingLayer.null"), LogType.FILE, logName);
        }
        return success;
    }

    /**
     * 获取默认的MapParam对象
     * 
     * @return 返回默认的MapParam对象的副本
     */
    public MapParam getDefaultMapParam() {
        Logger.debug(resource.getMessage("enter.getDefaultMapParam"), LogType.FILE, logName);
        // Returns a copy, so callers cannot change the defaults that later requests are
        // standardized against.
        MapParam mapParam = new MapParam(defaultMapParam);
        Logger.debug(resource.getMessage("exit.getDefaultMapParam"), LogType.FILE, logName);
        return mapParam;
    }

    /**
     * 设置图例参数，输出图例并返回其访问路径
     * 
     * @param mapParam 表示服务生成地图时使用的参数
     * @return 图例访问路径
     * @throws Exception 抛出异常
     */
    public String outputLegend(MapParam mapParam) throws Exception {
        String legendPath = "";
        String exceptionMsg = "";
        String errorPrefix = "outputLegend\u53d1\u751f\u5f02\u5e38\uff1a";

        Logger.debug(resource.getMessage("enter.outputLegend"), LogType.FILE, logName);

        if (null == mapParam) {
            exceptionMsg = resource.getMessage("MapContainer.outputLegend.MapParam.null");
            Logger.warning(errorPrefix + exceptionMsg, LogType.FILE, logName);
            throw new IllegalArgumentException(exceptionMsg);
        }

        if (null == mapParam.layerCollection || 0 == mapParam.layerCollection.getCount()) {
            exceptionMsg = resource.getMessage("MapContainer.outputLegend.layerCollection.null");
            Logger.warning(errorPrefix + exceptionMsg, LogType.FILE, logName);
            throw new IllegalArgumentException(exceptionMsg);
        }

        // Works on a copy, because standardize below fills in defaults and must not change the
        // caller's object.
        MapParam tempMapParam = new MapParam(mapParam);

        // Setting the map status and rendering the legend must happen under one lock. Otherwise
        // another request could change the shared map between the two steps.
        imgLock.lock();

        try {
            String name = getFileName();
            String relatedPath = name;
            // When a map hash name is set, files go into a subfolder named after it, e.g.
            // "<hash>/m12345.png".
            if (mapNameHashCode != null && mapNameHashCode.length() > 0) {
                relatedPath = mapNameHashCode + "/" + name;
            }
            legendPath = outputSetting.outputDir + relatedPath;

            FileOutputStream fos = null;

            // Creates missing parent folders before the stream is opened, since FileOutputStream
            // does not create them.
            File imgRoot = new File(legendPath).getParentFile();
            if (!imgRoot.exists()) {
                imgRoot.mkdirs();
            }
            // Fills unset values of the request from the defaults before they are applied to the
            // map.
            tempMapParam.standardize(defaultMapParam);

            setMapStatus(tempMapParam);
            getMapStatus(tempMapParam);

            try {
                // The legend is refreshed after the new map status, so it reflects the layers just
                // set.
                superLegend.refresh();
                BufferedImage bufferedImage = superLegend.outPutToGraphics(true);
                fos = new FileOutputStream(legendPath);
                JPEGImageEncoder encoder = JPEGCodec.createJPEGEncoder(fos);
                BufferedImage img = bufferedImage;
                encoder.encode(img);
                fos.close();
                // legendPath is switched from the disk path to the URL only after the file is
                // written, so a failure never returns a URL.
                legendPath = outputSetting.url + relatedPath;
            } catch (Exception e) {
                exceptionMsg = Tool.getExceptionMsg("", e);
                Logger.severe(resource.getMessage("MapContainer.outputLegend.exceptionMsg", exceptionMsg), LogType.FILE,
                        logName);
                throw new Exception(exceptionMsg);
            }
        } finally {
            // Unlock in finally so a failed render does not leave the map locked for all later
            // requests.
            imgLock.unlock();
        }

        Logger.debug(resource.getMessage("exit.outputLegend"), LogType.FILE, logName);
        return legendPath;
    }

    /**
     * The name comes from the current millisecond, e.g. 12345 gives "m12345.png". Two calls in the
     * same millisecond give the same name.
     */
    static String getFileName() {
        long millis = new Date().getTime();
        return "m" + millis + ".png";
    }
}
