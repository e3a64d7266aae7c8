/*
 * Composites a foreground map image over a base image and writes the result in a chosen image
 * format, defaulting to png. The path-based merge opens both sources through getInputStream, which
 * reads from a URL or a local file, and hands the streams to the stream-based merge. The
 * BufferedImage-based merge does the same compositing on images already in memory and writes the
 * result to a file. When only one image is present, that image is written out on its own. When
 * both are present, the base is drawn first and the foreground on top, in a transparent ARGB
 * canvas sized to the foreground; the read, draw, overlay and write timings are logged at debug
 * level with messages from the shared bundle.
 */
package com.torrerio.services.providers.aggregation;

import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;

import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

import javax.imageio.ImageIO;

import org.slf4j.cal10n.LocLogger;

// 支持结果地图聚合的辅助类
final public class ImageTool{
    private ImageTool() {
    }

    /**
     * Message bundle shared with the aggregation map provider; it supplies the localized logger
     * texts and the timing message prefixes used below.
     */
    private static final ResourceManager resourceManager = new ResourceManager(
            "com.torrerio.services.providers.aggregation.AggregationMapProvider");
    private static final LocLogger logger = LogUtil.getLocLogger(ImageTool.class,
            resourceManager);
    /**
     * Appended to every logged duration, so each timing line reads as a message prefix followed by
     * a millisecond count.
     */
    private static final String timeUnitSuffix = " ms";

    /**
     * 聚合图片
     * @param imagePath 图片输入路径
     * @param baseImagePath 底图输入路径
     * @param aggregateImagePath 聚合后图片路径
     * @param imageWriterFormat 最后把图片聚合后存储为此种格式(如png)
     */
    static public void merge(String imagePath, String baseImagePath,
            String aggregateImagePath, String imageWriterFormat) {
        try {
            // 从文件或URL中读取图片
            try (InputStream imagesIS = getInputStream(imagePath);
                    InputStream baseImageIS = getInputStream(baseImagePath)) {
                // When neither source could be opened (null path, missing file or failed URL), the
                // method returns without creating the output file. If only one is null, the
                // stream-based merge writes the other one alone.
                if (imagesIS == null && baseImageIS == null) {
                    return;
                }
                // 将像素数据写入到文件
                try (OutputStream fileIOS = new FileOutputStream(aggregateImagePath)) {
                    merge(imagesIS, baseImageIS, fileIOS, imageWriterFormat);
                }
            }
        } catch (IOException e) {
            // I/O failures are logged at info level and not rethrown, so this method returns
            // normally either way.
            logger.info(e.getMessage(), e);
        }
    }

    /**
     * 聚合图片
     * @param imagesIS 图片输入流
     * @param baseImageIS 底图输入流
     * @param fileIOS 聚合后图片的输出流
     * @param imageWriterFormat 最后把图片聚合后存储为此种格式(如png)
     * @throws IOException 如果图片流均为null,或流不是图片的数据流,则抛出此异常
     */
    static public void merge(InputStream imagesIS, InputStream baseImageIS,
            OutputStream fileIOS, String imageWriterFormat) throws IOException {
        if (imagesIS == null && baseImageIS == null) {
            throw new IOException("both inputStream and baseInputStream are null");
        }
        // 配置参数
        String writeImageFormat = imageWriterFormat;
        if (null == imageWriterFormat) {
            writeImageFormat = "png";
        }

        //如果两图的一个为null,则直接将另一个写出(给予空图约束)
        if (null == imagesIS) {
            // With no foreground, the base image is re-encoded as it is in the target format, with
            // no resizing and no canvas.
            ImageIO.write(ImageIO.read(baseImageIS), writeImageFormat, fileIOS);
            return;
        } else if (null == baseImageIS) {
            ImageIO.write(ImageIO.read(imagesIS), writeImageFormat, fileIOS);
            return;
        }
        long start1 = System.currentTimeMillis();

        BufferedImage img = ImageIO.read(imagesIS);
        BufferedImage baseImg = ImageIO.read(baseImageIS);
        long currentTimeMillis = System.currentTimeMillis();
        logger.debug(resourceManager.getMessage("ImageTool.merge.costTimeWhileReadin")
                + (currentTimeMillis - start1) + timeUnitSuffix);

        // The foreground's size fixes the output size. A 256x256 foreground over a 512x512 base
        // yields a 256x256 result, with the base scaled down to fit.
        int w = img.getWidth();
        int h = img.getHeight();
        // 相当于底图,第一次读入的图片进行聚合的容器
        BufferedImage baseBufImg = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);

        // 先将底图画入容器
        Graphics gmin = baseBufImg.getGraphics();
        // The observer can be null because drawing a fully loaded BufferedImage completes
        // synchronously.
        gmin.drawImage(baseImg, 0, 0, w, h, null);

        // 重置时间
        long start3 = System.currentTimeMillis();
        // Each debug line measures the gap between two consecutive timestamps, so read, base-draw,
        // overlay and write times are reported separately.
        logger.debug(resourceManager.getMessage("ImageTool.merge.costTimeWhileDrawing")
                + (start3 - currentTimeMillis) + timeUnitSuffix);

        // 再将前景图叠加到容器上，不改变前景图
        gmin.drawImage(img, 0, 0, w, h, null);

        long start4 = System.currentTimeMillis();
        logger.debug(resourceManager.getMessage("ImageTool.merge.costTimeWhileAgg")
                + (start4 - start3) + timeUnitSuffix);

        // 销毁图形对象
        gmin.dispose();
        // Written only after dispose, so the canvas holds the finished composite. ImageIO leaves
        // the stream open, and the caller still owns and closes it.
        ImageIO.write(baseBufImg, writeImageFormat, fileIOS);
        long currentTimeMillis1 = System.currentTimeMillis();
        logger.debug(resourceManager.getMessage("ImageTool.merge.costTimeWhileWrite")
                + (currentTimeMillis1 - start4) + timeUnitSuffix);
    }

    /**
     * 聚合图片
     *
     * @param imgPN 前景图
     * @param baseImgPN 底图
     * @param aggrImg 聚合后图片路径
     * @param writeImageFormat
     *            输出文件的类型，类型只能使用写出函数ImageIO.getWriterFormatNames()返回的格式
     */
    static public void merge(BufferedImage imgPN, BufferedImage baseImgPN, String aggrImg,
            String writeImageFormat) {
        // 配置参数
        String strImageWriterFormat = writeImageFormat;
        if (null == writeImageFormat) {
            strImageWriterFormat = "png";
        }
        try {
            //如果两图的一个为null,则直接将另一个写出(给予空图约束)
            File file;
            // With both images null there is nothing to write, so no file is created.
            if (null == imgPN && null == baseImgPN) {
                return;
            }
            if (null == imgPN) {
                file = new File(aggrImg);
                // The output is written only when no file exists at aggrImg and createNewFile
                // succeeds. An existing file is left as it is, and the method returns without
                // reporting that.
                if (!file.exists()) {
                    if (file.createNewFile()) {
                        ImageIO.write(baseImgPN, strImageWriterFormat, file);
                    }
                }
                return;
            }
            if (null == baseImgPN) {
                file = new File(aggrImg);
                if (!file.exists()) {
                    if (file.createNewFile()) {
                        ImageIO.write(imgPN, strImageWriterFormat, file);
                    }
                }
                return;
            }

            long start3 = System.currentTimeMillis();

            int w = imgPN.getWidth();
            int h = imgPN.getHeight();
            // 相当于底图,第一次读入的图片进行聚合的容器
            BufferedImage baseBufImg = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);

            // 先将底图画入容器
            Graphics gmin = baseBufImg.getGraphics();
            gmin.drawImage(baseImgPN, 0, 0, w, h, null);

            long start4 = System.currentTimeMillis();
            logger.debug(resourceManager.getMessage("ImageTool.merge.costTimeWhileDrawing")
                    + (start4 - start3) + timeUnitSuffix);

            // 再将前景图叠加到容器上，不改变前景图
            gmin.drawImage(imgPN, 0, 0, w, h, null);
            long start5 = System.currentTimeMillis();
            logger.debug(resourceManager.getMessage("ImageTool.merge.costTimeWhileAgg")
                    + (start5 - start4) + timeUnitSuffix);

            // 销毁图形对象
            gmin.dispose();

            // The same existing-file rule as in the single-image cases applies, so the composite
            // is discarded if aggrImg already exists.
            file = new File(aggrImg);
            if (!file.exists()) {
                if (file.createNewFile()) {
                    ImageIO.write(baseBufImg, strImageWriterFormat, file);
                }
            }
            long currentTimeMillis = System.currentTimeMillis();
            logger.debug(resourceManager.getMessage("ImageTool.merge.costTimeWhileWrite")
                    + (currentTimeMillis - start5) + timeUnitSuffix);
        } catch (IOException e) {
            logger.info(e.getMessage(), e.getCause());
        }
    }

    /**
     * Returns an open stream that the caller must close, or null when the path is null, a local
     * file does not exist, or opening throws. A failure is logged at warn level with its cause.
     */
    public static InputStream getInputStream(String imagesPath) {
        if (null == imagesPath) {
            return null;
        }
        InputStream imagesIS = null;
        try {
            // Any path containing "http:" or "https:" anywhere is opened as a URL. Everything else
            // is treated as a local file.
            if (imagesPath.contains("http:") || imagesPath.contains("https:")) {
                URL imageURL = new URL(imagesPath);
                imagesIS = imageURL.openConnection().getInputStream();
            } else {
                File input1File = new File(imagesPath);
                if (input1File.exists()) {
                    imagesIS = new FileInputStream(new File(imagesPath));
                }
            }
        } catch (Exception e) {
            logger.warn(e.getMessage(), e.getCause());
        }
        return imagesIS;
    }
}
