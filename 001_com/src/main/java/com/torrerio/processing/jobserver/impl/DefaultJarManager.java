/*
 * Keeps each application's jars under a per-application directory below a root directory and
 * records them in a meta.json list of JarInfo entries. addJar creates that directory if needed,
 * reads the current list, appends the new jar path with its primary flag and rewrites the file;
 * jarInfos reads the list back. Application and jar paths are canonicalized and must lie under
 * their parent directory before they are used. Names that match a fixed built-in list, ignoring
 * case, get the single processing jar instead of their metadata.
 */
package com.torrerio.processing.jobserver.impl;

import com.alibaba.fastjson.JSON;
import com.google.common.collect.Lists;
import com.torrerio.processing.jobserver.resource.SteamingResource;
import com.torrerio.services.cluster.api.JarManager;
import com.torrerio.services.components.commontypes.JarInfo;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;

import java.io.File;
import java.io.IOException;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.slf4j.cal10n.LocLogger;

/**
 * 每个应用的jar存放在 parentDir/应用名/ 下，并由该目录下的 meta.json 记录
 */
public class DefaultJarManager implements JarManager {

    private static ResourceManager resourceManager = new ResourceManager(SteamingResource.class);
    private static LocLogger logger = LogUtil.getLocLogger(DefaultJarManager.class, resourceManager);
    private String parentDir;
    private String processingJarPath;


    /**
     * Both paths are resolved to canonical form once, so later prefix checks compare resolved
     * paths; a path that cannot be resolved fails construction with IllegalStateException.
     */
    public DefaultJarManager(String rootDirPath, String processingJarPath) {
        this.parentDir = toCanonicalPath(rootDirPath);
        this.processingJarPath = toCanonicalPath(processingJarPath);
    }

    private String toCanonicalPath(String path) {
        try {
            return new File(path).getCanonicalPath();
        } catch (IOException e) {
            throw new IllegalStateException(path + "getCanonicalPath ioexception", e);
        }
    }


    /**
     * Returns only where the jar belongs and records it in meta.json; the jar bytes are not
     * written here, so the caller must put the file at the returned path. Adding the same name
     * twice appends a second entry.
     */
    public File addJar(String appname, String jarNameWithExt, boolean primary) {
        File appDir = appDir(appname);
        if (!appDir.exists()) {
            appDir.mkdirs();
        }
        List<JarInfo> jarInfos = readMeta(appDir);
        // The canonical app directory is the prefix, so a jar name such as "../x.jar" that
        // resolves outside it throws IllegalArgumentException before meta.json is touched.
        File jarPath = requireInside(toCanonicalPath(appDir.getPath()), new File(appDir.getAbsolutePath(), jarNameWithExt));
        jarInfos.add(new JarInfo(jarPath.getAbsolutePath(),primary));
        writeMeta(appDir, jarInfos);
        return jarPath;
    }

    private void writeMeta(File appDir, List<JarInfo> jarInfos) {
        File metaFile = metaFile(appDir);
        String json = JSON.toJSONString(jarInfos);
        try {
            FileUtils.write(metaFile, json, "utf-8");
        } catch (IOException e) {
            throw new IllegalStateException("write meta file" + metaFile.getAbsolutePath() + "ioexception", e);
        }
    }

    private File appDir(String appname) {
        return requireInside(parentDir, new File(parentDir + File.separator + appname));
    }

    /**
     * Adding the separator before the prefix test stops root "/data/jars" from accepting
     * "/data/jarsX/app". The base itself is also refused: an empty appname gives "/data/jars/",
     * which canonicalizes to "/data/jars" and lacks the trailing separator.
     */
    private File requireInside(String baseDirPath, File file) {
        String prefix = baseDirPath.endsWith(File.separator) ? baseDirPath : baseDirPath + File.separator;
        if (!toCanonicalPath(file.getPath()).startsWith(prefix)) {
            throw new IllegalArgumentException(file.getPath() + " is outside of " + baseDirPath);
        }
        return file;
    }

    /**
     * A missing meta file yields an empty mutable list, so addJar can append to it. Read failures
     * are logged at debug level and also yield an empty list.
     */
    private List<JarInfo> readMeta(File appDir) {
        File metaFile = metaFile(appDir);
        if (!metaFile.exists()) {
            return Lists.newArrayList();
        }
        try {
            String jsonData = FileUtils.readFileToString(metaFile, "utf-8");
            return JSON.parseArray(jsonData, JarInfo.class);
        } catch (IOException jsonexcption) {
            logger.debug("JSON.parseArray jsonexcption ", jsonexcption);
            return Lists.newArrayList();
        }
    }

    private File metaFile(File appDir) {
        return new File(appDir.getAbsolutePath(), "meta.json");
    }


    public boolean deleteJars(String appname) {
        return false;
    }

    /**
     * Built-in names are checked first and never touch the file system. Unknown apps without a
     * directory get an empty list; no directory is created.
     */
    @Override
    public List<JarInfo> jarInfos(String appname) {
        // 内置的app使用处理jar
        if (isBuiltInApp(appname)) {
            return processingJarInfos();
        }
        File appDir = appDir(appname);
        if (!appDir.exists()) {
            return Lists.newArrayList();
        }
        return readMeta(appDir);
    }

    private List<JarInfo> processingJarInfos() {
        return Lists.newArrayList(new JarInfo(processingJarPath,true));
    }

    /**
     * Linear, case-insensitive match over the fixed names; for example "DENSITY" counts as
     * built-in.
     */
    private boolean isBuiltInApp(String value){
        Iterator<String> events = Lists.newArrayList("BuildCache", "density",
                "summaryRegion", "summaryMesh", "overlayanalystgeo", "spatialquerygeo", "summaryWithinMesh", "summaryWithinRegion", "overlayAnalyst", "summaryAttributes","createBuffers","topologyValidator",
                "featureJoinAnalyst").iterator();
        while (events.hasNext()) {
            if (events.next().equalsIgnoreCase(value)){ return true;}
        }
        return false;
    }
}
