/*
 * Serves an S3M cache that is a clipped copy of an original cache, producing each requested file
 * lazily on first access. A request path is resolved under the clipped cache's directory, and an
 * existing file there is returned at once. Otherwise attribute-type files are copied from the
 * original cache, and all other files are produced by clipping the original against the stored
 * regions. The two S3mInfo objects, the regions and the clip parameter set in the constructor are
 * shared by every generation call. One lock serialises all copying and clipping.
 */
package com.torrerio.services.providers.util;

import com.torrerio.data.Geometry;
import com.torrerio.realspace.threeddesigner.CacheProcessor3D;
import com.torrerio.realspace.threeddesigner.ClipParameter;
import com.torrerio.realspace.threeddesigner.S3mInfo;
import com.torrerio.services.components.commontypes.RealspaceDataParam;
import com.torrerio.services.components.commontypes.RealspaceException;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.commons.io.FileUtils;

public class DynamicLocalRealspaceDataReaderImpl extends LocalRealspaceDataReaderImpl {

    /**
     * Passed to every clip call; the list is kept as given.
     */
    private ArrayList<Geometry> clipRegions;
    private S3mInfo originS3mInfo;
    private S3mInfo configS3mInfo;
    private ClipParameter clipParameter;
    private String originConfigPath;

    /**
     * @param layerName    地图服务接口中将要使用到的cache定义名称
     * @param configPath   cache定义的文件路径
     * @param clipRegions  切割区域
     * @param originConfig 原始S3m的路径
     */
    public DynamicLocalRealspaceDataReaderImpl(String layerName, String configPath, String originConfig, ArrayList<Geometry> clipRegions) {
        super(layerName, configPath);
        this.clipRegions = clipRegions;
        originS3mInfo = new S3mInfo();
        // Both configs are loaded once here and reused by every later clip.
        originS3mInfo.load(originConfig);
        configS3mInfo = new S3mInfo();
        configS3mInfo.load(configPath);
        clipParameter = new ClipParameter();
        originConfigPath = originConfig;
    }

    @Override
    protected File getRelativeDataByConfig(String configPath, String relativePath) {
        // Relative paths resolve against the directory that holds the given config file.
        File parent = new File(configPath).getParentFile();
        return new File(parent, relativePath);
    }

    /**
     * Both the copy branch and the clip branch take this lock, so one instance generates at most
     * one file at a time.
     */
    private ReentrantLock lock = new ReentrantLock();

    public File getDataFileByPath(RealspaceDataParam dataParam) throws RealspaceException {
        // S3M
        File dir = new File(configPath).getParentFile();
        File dataFile = new File(dir, dataParam.relativePath);
        // Rejects request paths that resolve outside the cache directory, such as "../x".
        if (!isWithinDirectory(dir, dataFile)) {
            throw new RealspaceException("Invalid relative path!");
        }
        if (dataFile.exists()) {
            return dataFile;
        }
        // The same relative path is looked up in the original cache's directory, under the same
        // containment check.
        File originDir = new File(originConfigPath).getParentFile();
        File originFile = new File(originDir, dataParam.relativePath);
        if (!isWithinDirectory(originDir, originFile)) {
            throw new RealspaceException("Invalid relative path!");
        }
        String originFilePath = originFile.getAbsolutePath();
        // Files with these suffixes are copied unchanged; every other file goes through clipping.
        if (originFilePath.endsWith(".scvd") || originFilePath.endsWith(".dat") || originFilePath.endsWith(".json") || originFilePath.endsWith(".s3md")) {
            try {
                lock.lock();
                // A missing original is not an error; the returned file may then not exist.
                // The copy is written beside the target and moved into place so it only appears complete.
                if (!dataFile.exists() && originFile.exists()) {
                    File tmpFile = new File(dataFile.getParentFile(), dataFile.getName() + ".tmp");
                    FileUtils.copyFile(originFile, tmpFile);
                    Files.move(tmpFile.toPath(), dataFile.toPath(), StandardCopyOption.ATOMIC_MOVE);
                }
            } catch (IOException e) {
                // A failed copy and a failed move both surface as this exception.
                throw new RealspaceException("Generate Attribute File Failed!");
            } finally {
                lock.unlock();
            }
        } else {
            try {
                lock.lock();
                // A false result becomes an exception. On success dataFile is returned as computed
                // above, without a check that it now exists.
                if (!CacheProcessor3D.clip(configS3mInfo, originS3mInfo, originFile.getAbsolutePath(), clipRegions, clipParameter))
                    throw new RealspaceException("Generate Cache File Failed!");
            } finally {
                lock.unlock();
            }
        }
        return dataFile;
    }

    @Override
    protected boolean supportGetDataByPath(RealspaceDataParam dataParam) {
        return false;
    }

    /**
     * Compares canonical paths, so ".." segments and symbolic links are resolved first. The
     * separator appended to the base keeps a sibling such as /cache2 from matching /cache. A null
     * directory stands for the current directory, and any IOException counts as outside.
     */
    private static boolean isWithinDirectory(File dir, File file) {
        try {
            String base = (dir == null ? new File("") : dir).getCanonicalPath();
            String target = file.getCanonicalPath();
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return target.equals(base) || target.startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }

}
