/*
 * Computes a file's MD5 hex digest and caches it in two places: an in-memory map keyed by absolute
 * path, and one small XML record per file in a temp subdirectory. getMD5 checks the memory entry
 * first and then the on-disk record. It reads and hashes the whole file only when neither record's
 * stored time equals the file's current last-modified time. A freshly computed result is written
 * to the disk record and normally also to the memory map. The one shared instance is built eagerly
 * when the class loads, and its constructor creates the record directory.
 */
package com.torrerio.server.impl.control;

import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.XMLTool;
import com.torrerio.services.util.XMLTransformUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.codec.digest.DigestUtils;
import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;
import org.slf4j.cal10n.LocLogger;
import org.w3c.dom.Document;

/**
 * 获取文件的 MD5，需要考虑性能问题<br>
 * 一个文件，第一次计算 MD5 后需要保存相关信息，第二次获取时判断相关信息，修改时间不变则 MD5 未发生变化，直接使用已经计算好的 <br>
 * 此类为一单例缓存类。 <br>
 * 使用时,使用FileMD5Manager.getInstance().getMD5(filePath)即可
 */
public class FileMD5Manager {
    /**
     * Keyed by absolute path. The concurrent map lets getMD5 run on several threads without
     * locking, but two threads can still hash the same file at the same time.
     */
    private Map<String, FileInfo> infoCache = new ConcurrentHashMap<String, FileInfo>();
    private static ResourceManager resourceManager = ResourceManager
            .getCommontypesResource();
    private static LocLogger logger = LogUtil.getLocLogger(
            FileMD5Manager.class, resourceManager);
    /**
     * Static fields initialise in textual order, so this must stay below resourceManager and
     * logger, because the constructor uses both.
     */
    private static FileMD5Manager instance = new FileMD5Manager();

    private FileMD5Manager() {
        String tempParent = FileUtils.getTempDirectoryPath();
        if (StringUtils.isEmpty(tempParent)) {
            // Relative fallback used only when the platform reports no temp directory path.
            tempParent = "../temp/";
        }

        // md5SubPath starts with a separator, so this can give a doubled one, such as "../temp/" +
        // "/md5s/" = "../temp//md5s/". java.io.File collapses that to "../temp/md5s".
        String path = tempParent + md5SubPath;
        md5Directory = new File(path);
        if (!md5Directory.exists()) {
            boolean success = md5Directory.mkdirs();
            // A failed mkdirs is only logged. Later saves then fail with an IOException that
            // saveFileInfo logs at debug level, so digests are still returned but never persisted.
            if (!success) {
                logger.warn(resourceManager
                        .getMessage("FileMD5Manager.tempDirectory.mkdirs.failed", path));
            }
        }

    }

    public static FileMD5Manager getInstance() {
        return instance;
    }

    /**
     * 获取指定文件的 MD5 信息<br>
     * 首次计算，保存相关信息到 MD5 配置文件中。第二次执行时，无须再次计算 MD5
     *
     * @param filePath 需要获取 MD5 值的文件的路径
     * @return MD5 值
     */
    public String getMD5(String filePath) {
        File target = new File(filePath);
        if (!target.exists()) {
            throw new IllegalArgumentException(resourceManager.getMessage(
                    "File.notFound", filePath));
        }

        if (target.isDirectory()) {
            throw new IllegalArgumentException(resourceManager.getMessage(
                    "FileMD5Manager.getMD5.File.isDirectory", filePath));
        }

        // Absolute, not canonical, path is the memory-cache key, while getConfigFile names the
        // disk record from the canonical path.
        String normalPath = target.getAbsolutePath();

        //检查缓存中是否已存在，存在则认为不需要重新计算 MD5
        FileInfo fileInfo = infoCache.get(normalPath);
        // Exact timestamp equality is required, so any change to the file's time, forward or
        // backward, forces a new lookup.
        if (fileInfo != null && fileInfo.lastUpdate == target.lastModified()) {
            return fileInfo.md5;
        }

        //缓存中未找到，或者文件已经更新
        //判断配置文件是否存在、是否是一个文件而不是目录
        File fileMD5Config = getConfigFile(target);

        if (fileMD5Config.exists() && fileMD5Config.isFile()) {
            // readFileInfo returns null for a record it cannot parse or one with an empty digest,
            // and the check below treats null as "recompute".
            fileInfo = readFileInfo(fileMD5Config);
        }

        //如果配置文件不存在，或时间与文件的最后一次修改时间不相同
        //开始计算指定文件的MD5值，并保存
        if (fileInfo == null || fileInfo.lastUpdate != target.lastModified()
                || StringUtils.isEmpty(fileInfo.md5)) {
            // The time is read before hashing. If the file changes while it is being read, its new
            // last-modified value will not match the stored one, so the next call hashes again.
            long lastUpdate = target.lastModified();
            String newMD5 = calculateMD5(target);
            fileInfo = new FileInfo();
            fileInfo.absolutePath = target.getAbsolutePath();
            fileInfo.md5 = newMD5;
            fileInfo.lastUpdate = lastUpdate;
            // Guards against an older computation replacing a newer one. If thread A read time 100
            // and thread B has already stored time 200, A leaves B's entry in place.
            if (infoCache.get(normalPath) == null
                    || infoCache.get(normalPath).lastUpdate <= lastUpdate) {
                infoCache.put(normalPath, fileInfo);
            }
            saveFileInfo(fileMD5Config, fileInfo);
        } else {
            // The disk record matched the file's current time, so it is promoted into the memory
            // cache without hashing.
            infoCache.put(normalPath, fileInfo);
        }

        return fileInfo.md5;
    }

    /**
     * Names the record file after the decimal String.hashCode of the canonical path, falling back
     * to the absolute path if canonicalisation fails. A negative hash keeps its minus sign, as in
     * "-1234.md5".
     */
    File getConfigFile(File target) {
        String filePath = target.getAbsolutePath();
        try {
            filePath = target.getCanonicalPath();
        } catch (IOException e) {
            logger.debug("FileMD5Manager.getMD5ConfigFile.occurs.IOException:" + filePath);
        }

        String hashCode = String.valueOf(filePath.hashCode());
        return new File(md5Directory, hashCode + ".md5");
    }

    FileInfo readFileInfo(File fileMD5Config) {
        try {
            // XMLTool.parse may return null; any RuntimeException from parsing or mapping is
            // caught below and also yields null.
            Document doc = XMLTool.parse(fileMD5Config.getAbsolutePath());
            if (doc == null) {
                return null;
            }
            // Maps the element named fileInfo onto a FileInfo instance; saveFileInfo writes the
            // same element name.
            FileInfo ret = (FileInfo) XMLTransformUtils.fromNode(doc,
                    new String[]{"fileInfo"}, new Class<?>[]{FileInfo.class});
            if (ret == null) {
                return null;
            } else if (!StringUtils.isEmpty(ret.md5)) {
                return ret;
            } else {
                return null;
            }

        } catch (RuntimeException ex) {
            logger.debug(
                    "FileMD5Manager.saveMD5Info：："
                            + fileMD5Config.getPath() + " occurs RuntimeException",
                    ex);
            return null;
        }
    }

    /**
     * Serialises fileInfo as the fileInfo element and overwrites the record file in UTF-8. An
     * IOException is only logged, so a failed save never fails getMD5.
     */
    void saveFileInfo(File fileMD5Config, FileInfo fileInfo) {
        FileOutputStream output = null;

        try {

            String xmlDoc = XMLTransformUtils.toString(XMLTransformUtils.toNode(fileInfo,
                    new String[]{"fileInfo"}, new Class<?>[]{FileInfo.class}));

            output = new FileOutputStream(fileMD5Config);
            IOUtils.write(xmlDoc, output, "UTF-8");

        } catch (IOException e) {
            logger.debug("FileMD5Manager.saveMD5Info.occurs.IOException :"
                    + e.getMessage(), e);
        } finally {
            if (output != null) {
                // Closes the stream on both the success and the failure path; output stays null if
                // opening the file threw.
                IOUtils.closeQuietly(output);
            }
        }

    }

    /**
     * Streams the whole file through DigestUtils.md5Hex and returns the lowercase hex digest.
     */
    String calculateMD5(File target) {
        String md5;
        FileInputStream input = null;
        try {
            input = new FileInputStream(target);
            md5 = DigestUtils.md5Hex(input);
            return md5;
        } catch (FileNotFoundException e) {
            // Reached when the file disappears between the existence check in getMD5 and this
            // open.
            throw new IllegalArgumentException(resourceManager.getMessage(
                    "File.notFound", target.getPath()), e);
        } catch (IOException e) {
            throw new IllegalStateException(
                    resourceManager
                            .getMessage(
                                    "FileMD5Manager.getMD5.calculateMD5.occursIOException",
                                    target.getPath(), e.getMessage()));
        } finally {
            // closeQuietly accepts the null input left when opening fails.
            IOUtils.closeQuietly(input);
        }
    }

    /**
     * Set once by the constructor. The initialiser runs before the constructor body, so the
     * assignment there is the one that sticks.
     */
    private File md5Directory = null;

    /**
     * 保存一个文件的 MD5 值的临时目录
     */
    static final String md5SubPath = "/md5s/";

    /**
     * Persisted shape of a cache entry. lastUpdate holds File.lastModified in milliseconds, and an
     * entry whose md5 is empty is treated as absent.
     */
    public static class FileInfo implements Serializable {
        private static final long serialVersionUID = 818340406137931669L;
        public String absolutePath;
        public long lastUpdate;
        public String md5;
    }

}
