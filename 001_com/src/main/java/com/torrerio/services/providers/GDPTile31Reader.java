/*
 * Reads tile images from a zip-format map package. On the first successful call, openPackage scans
 * the archive for the first .sci entry and caches the directory that contains it. getImage then
 * builds the entry path entryDirectory/level/col/row.ext, extracts the bytes through ZipFileUtils
 * and decodes them with ImageIO. A missing package, a missing .sci, empty bytes or a decode
 * IOException each return a blank tileSize-by-tileSize image from TileTool, transparent or not
 * according to the output option.
 */
package com.torrerio.services.providers;

import com.torrerio.services.components.commontypes.ImageOutputOption;
import com.torrerio.services.components.commontypes.OutputFormat;
import com.torrerio.services.providers.resource.GDPResource;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.TileTool;
import com.torrerio.services.util.ZipFileUtils;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.concurrent.locks.ReentrantLock;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.imageio.ImageIO;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.slf4j.cal10n.LocLogger;

/**
 * GDP 地图切片读取器
 *
 */
public class GDPTile31Reader implements GDPTileReader {
    /**
     * Set once and never cleared, so later calls with a different pathName reuse the directory
     * found in the first package.
     */
    private String entryDirectory = null;
    private static final String SCI_EXTENSION = ".sci";
    private static ResourceManager resourceManager = new ResourceManager("com.torrerio.services.providers.GDPResource");
    private static LocLogger logger = LogUtil.getLocLogger(GDPTile31Reader.class, resourceManager);
    private int tileSize;
    private OutputFormat outputFormat;
    /**
     * Makes sure only one thread scans the archive during lazy initialisation.
     */
    private final ReentrantLock lock = new ReentrantLock();

    /**
     * @param tileSize     大小,边长
     * @param outputFormat 输出格式
     */
    public GDPTile31Reader(int tileSize, OutputFormat outputFormat) {
        this.tileSize = tileSize;
        this.outputFormat = outputFormat;
    }

    private boolean openPackage(String packagePath) {
        // Lock-free fast path once the directory is known. It is checked again under the lock at
        // the next test.
        if (entryDirectory != null) {
            return true;
        }
        File file = new File(packagePath);
        if (!file.exists()) {
            // Nothing is cached on failure, so a later call retries once the file exists.
            return false;
        }

        lock.lock();
        try {
            if (this.entryDirectory != null) {
                return true;
            }
            this.entryDirectory = findEntryDirectory(packagePath);
            // A null result is not cached, so every call rescans a package that has no .sci entry.
            return entryDirectory != null;
        } finally {
            lock.unlock();
        }
    }

    /**
     * 根据zip包中第一个 .sci 文件找到其所在目录：
     * 例如，Maps1.gdp -> Maps1/Maps1.sci -> entryDirectory="Maps1"
     *
     * @param pathName ZIP包的路径
     * @return Maps1
     */
    private String findEntryDirectory(String pathName) {
        String result = null;
        ZipFile zipFile = null;
        try {
            zipFile = new ZipFile(pathName);
            Enumeration<? extends ZipEntry> entries = zipFile.entries();
            // An archive with no entries is logged as a format error.
            if (!entries.hasMoreElements()) {
                logger.error(resourceManager.getMessage(GDPResource.GDPMAP_PACKAGE_FORMAT_ERROT, pathName));
                return null;
            }
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                String name = entry.getName();
                if (name.endsWith(SCI_EXTENSION)) {
                    // Splits on either slash or backslash and rejoins every part except the file
                    // name with forward slashes. For example, Maps1\Maps1.sci gives Maps1, and
                    // a/b/c.sci gives a/b.
                    String[] splits = name.split("[/\\\\]");
                    StringBuilder sb = new StringBuilder();
                    for (int i = 0; i < splits.length - 1; ++i) {
                        sb.append(splits[i]);
                        // Adds a separator between parts but not after the last one.
                        if (i != splits.length - 2) {
                            sb.append("/");
                        }
                    }
                    result = sb.toString();
                    // Only the first .sci entry in archive order counts.
                    return result;
                }
            }
            return null;
        } catch (IOException e) {
            // An IOException from opening or reading the archive is also reported as a format
            // error, and the method falls through to return null.
            logger.error(resourceManager.getMessage(GDPResource.GDPMAP_PACKAGE_FORMAT_ERROT, pathName));
        } finally {
            // Closes the archive on every path, including the early returns inside the try block.
            if (zipFile != null) {
                try {
                    zipFile.close();
                } catch (IOException e) {
                    logger.warn(e.getMessage());
                }
            }
        }
        return null;

    }

    @Override
    public BufferedImage getImage(String pathName, double level, long colIndex, long rowIndex, ImageOutputOption imageOutputOption) {
        // 打开ZIP包
        if (!openPackage(pathName)) {
            return TileTool.getBlankImage(tileSize, tileSize, imageOutputOption.transparent);
        }
        // 取出切片数据
        String entryName = String.format("%s/%d/%d/%d.%s", entryDirectory, (long) level, colIndex, rowIndex,
                outputFormat.toString().toLowerCase());
        byte[] bytes = ZipFileUtils.getEntryBytesFromZIPFile(pathName, entryName);
        // 空切片
        if (ArrayUtils.isEmpty(bytes)) {
            return TileTool.getBlankImage(tileSize, tileSize, imageOutputOption.transparent);
        }
        // 读取切片图片
        BufferedImage image;
        ByteArrayInputStream bis = new ByteArrayInputStream(bytes);

        try {
            image = ImageIO.read(bis);
        } catch (IOException e) {
            // A decode failure produces a blank tile, not an exception to the caller.
            image = TileTool.getBlankImage(tileSize, tileSize, imageOutputOption.transparent);
        } finally {
            IOUtils.closeQuietly(bis);
        }
        return image;
    }
}
