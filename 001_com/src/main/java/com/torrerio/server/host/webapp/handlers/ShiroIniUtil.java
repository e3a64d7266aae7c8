/*
 * Keeps the shiro.ini security file in line with the default copy bundled at
 * resource/security/shiro.ini. getCurrentVersion reads the bundled file's [properties] version and
 * caches it; isCurrentVersion compares a target file against that version.
 * convertIfNotCurrentVersion backs up an outdated file, then rewrites it by merging its CAS
 * settings, descriptions, users, roles and instances into the bundled defaults.
 * removeShiroUrlsIfExists drops a [urls] section only when it equals the one in the bundled file
 * or in one of the versioned default files, and otherwise throws. copySection and sectionsMatch
 * are the section-level helpers these paths use.
 */
package com.torrerio.server.host.webapp.handlers;

import com.torrerio.services.rest.resources.SecurityManageResource;
import com.torrerio.services.security.InstanceResourceType;
import com.torrerio.services.security.SecurityResourceUtils;
import com.torrerio.services.security.ShiroUtil;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.ini4j.Ini;
import org.ini4j.InvalidFileFormatException;
import org.ini4j.Profile;
import org.slf4j.cal10n.LocLogger;

/** 
 * <code>ShiroIniUtil</code> shiro.ini 文件的处理工具类,提供操作 shiro.ini 的方法。<br>
 */
public final class ShiroIniUtil {
    /**
     * Set once by getCurrentVersion while holding versionLock; null means the bundled version has
     * not been read yet.
     */
    private static String cachedVersion = null;
    private static Object versionLock = new Object();
    private static ResourceManager resourceManager = new ResourceManager(SecurityManageResource.class);
    private static LocLogger logger = LogUtil.getLocLogger(SecurityResourceUtils.class, resourceManager);

    /**
     * Names of the versioned default files, resolved under resource/security/ on the context class
     * loader by removeShiroUrlsIfExists.
     */
    private static String shiro911File = "911shiro.ini";
    private static String shiro910File = "910shiro.ini";
    private static String shiro901File = "901shiro.ini";
    private static String shiro900File = "900shiro.ini";
    private static String shiro811File = "811shiro.ini";
    private static String shiro810File = "810shiro.ini";
    private static String shiro802File = "802shiro.ini";
    private static String shiro801File = "801shiro.ini";
    private static String shiro800File = "800shiro.ini";
    private static String shiro712File = "712shiro.ini";
    private static String shiro710File = "710shiro.ini";
    private static String shiro701File = "701shiro.ini";
    private static String shiro700File = "700shiro.ini";

    /** 
     * 如果目标 shiro.ini 文件不是当前版本，先备份为 deprecated_version_ 开头的文件，再与当前版本的缺省配置合并后写回目标文件。
     * @param targetShiroFile 目标 shiro.ini 文件
     * @return 已是当前版本时返回目标文件，否则返回备份的历史版本文件
     */

    public static File convertIfNotCurrentVersion(File targetShiroFile) {
        InputStream stream = null;
        try {
            // A file that is already current is returned as it is, and no backup is written.
            if (isCurrentVersion(targetShiroFile)) {
                return targetShiroFile;
            }
            stream = Thread.currentThread().getContextClassLoader().getResourceAsStream("resource/security/shiro.ini");
            // E.g. "shiro.ini" is backed up as "deprecated_version_shiro.ini" in the same folder;
            // copyFile overwrites a backup left by an earlier run.
            File backupedHistory = new File(targetShiroFile.getParentFile(), "deprecated_version_"
                    + targetShiroFile.getName()); // 保存历史版本，用于恢复
            FileUtils.copyFile(targetShiroFile, backupedHistory);
            // The backup has to exist before this call, because the merge writes over the target
            // file.
            mergeShiroIni(stream, targetShiroFile);
            // Callers can tell that a conversion took place because the returned file differs from
            // the argument.
            return backupedHistory;
        } catch (InvalidFileFormatException e) {
            throw new IllegalStateException(e);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        } finally {
            if (stream != null) {
                IOUtils.closeQuietly(stream);
            }
        }
    }

    /**
     * 判断 shiro.ini 是否是当前版本
     * 
     * @param shiroFile
     * @return 是 true ，否则 false
     */
    public static boolean isCurrentVersion(File shiroFile) {
        Ini ini = null;
        try {
            // Any read or parse failure counts as "not current" and is logged only at debug level,
            // so an unreadable file is sent down the conversion path.
            ini = new Ini(shiroFile);
        } catch (InvalidFileFormatException e) {
            logger.debug(e.getMessage(), e);
            return false;
        } catch (IOException e) {
            logger.debug(e.getMessage(), e);
            return false;
        }
        Profile.Section properties = ini.get("properties");
        if (properties == null) {
            return false;
        }
        // StringUtils.equals is null-safe: a missing version key gives false unless the bundled
        // version is also null.
        return StringUtils.equals(getCurrentVersion(), properties.get("version"));
    }

    /**
     * 获取当前 shiro.ini 文件最新版本号
     * 
     * @return 缺省 shiro.ini 中 properties 部分的 version 值
     */
    public static String getCurrentVersion() {
        // Double-checked: the first test avoids the lock once a value is cached, and the second,
        // inside the lock, stops concurrent first callers from each reading the bundled file.
        if (cachedVersion != null) {
            return cachedVersion;
        }
        synchronized (versionLock) {
            if (cachedVersion != null) {
                return cachedVersion;
            }
            InputStream stream = null;
            try {
                stream = Thread.currentThread().getContextClassLoader().getResourceAsStream("resource/security/shiro.ini");
                Ini shiroIni = new Ini(stream);
                Profile.Section properties = shiroIni.get("properties");
                cachedVersion = properties.get("version");
                return cachedVersion;
            } catch (InvalidFileFormatException e) {
                throw new IllegalStateException(e);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            } finally {
                IOUtils.closeQuietly(stream);
            }
        }

    }

    /**
     * Only these [main] keys carry over from the old file; every other [main] setting takes the
     * bundled default.
     */
    private static final String[] casSettingKeys = new String[] { "config.enabled", "casRealm.attributeRuleMapping",
            "casRealm.enabled", "casRealm.reserveSystemAccount", "casRealm.casServerUrlPrefix", "casRealm.casService" };

    // 将原文件中的配置合并到当前版本的缺省 shiro.ini 中，再写回原文件：
    // main 部分只拷贝 casSettingKeys 中的属性，descs、users、roles、instances 部分整体覆盖。
    private static void mergeShiroIni(InputStream stream, File targetShiroFile) throws InvalidFileFormatException,
            IOException {
        // source is the old file and target is the bundled default; the merged target is later
        // written over the old file.
        Ini source = new Ini(targetShiroFile);
        Ini target = new Ini(stream);

        // 拷贝 casSettingKeys 里设置的属性
        copySection(target, source, "main", casSettingKeys);
        copySection(target, source, "descs", null);
        copySection(target, source, "descs", null);
        copySection(target, source, "users", null);
        // 拷贝 roles:三段式权限的第三段前加上资源类型前缀
        Profile.Section roles = source.get("roles");
        // Each role's value is rewritten in place before the whole [roles] section is copied into
        // the target.
        for (Map.Entry<String, String> entry : new HashSet<Map.Entry<String, String>>(roles.entrySet())) {
            String pvalues = entry.getValue();
            // 去掉结尾的分号
            if (pvalues.endsWith(";")) {
                pvalues = pvalues.substring(0, pvalues.length() - 1);
            }

            String[] array = StringUtils.split(pvalues, ',');
            if (array == null) {
                array = ArrayUtils.EMPTY_STRING_ARRAY;
            }
            for (int i = 0; i < array.length; i++) {
                array[i] = StringUtils.remove(array[i], '"');
                String[] parts = StringUtils.split(array[i], ':');
                // If "component" names an InstanceResourceType constant, "component:read:map1"
                // becomes "component:read:component^map1", and "component:read:*" stays as it is.
                // An unknown type makes valueOf throw; the error is logged, and the token is kept
                // with only its quotes removed.
                if (parts.length == 3) {
                    try {
                        // 根据旧权限类型的名字得到新的权限类型的定义
                        InstanceResourceType resType = InstanceResourceType.valueOf(parts[0].toUpperCase());
                        if (!"*".equals(parts[2])) {
                            parts[2] = resType.name().toLowerCase() + "^" + parts[2];
                        }
                        array[i] = StringUtils.join(parts, ':');
                    } catch (RuntimeException e) {
                        logger.debug(e.getMessage(), e);
                    }
                }
            }
            // Tokens are rejoined with commas, and every token has lost its double quotes, whether
            // or not it was rewritten.
            String roleAuthValue = StringUtils.join(array, ',');
            entry.setValue(roleAuthValue);
        }
        copySection(target, source, "roles", null);
        copySection(target, source, "instances", null);
        // Writes the merged defaults over the old file; the backup made by the caller is the only
        // copy of the previous content.
        target.store(targetShiroFile);
    }

    /**
     * Leaves the target untouched when the source lacks the section. With null keys, each source
     * key overwrites the target's and target-only keys are kept; with a key list, only listed keys
     * whose source value is non-empty are copied.
     */
    private static void copySection(Ini target, Ini source, String sectionName, String[] keys) {
        Profile.Section sourceSection = source.get(sectionName);
        // 如果源头没有设置，就保存原来状态.
        if (sourceSection == null) {
            return;
        }
        Profile.Section targetSection = target.get(sectionName);
        if (targetSection == null) {
            targetSection = target.add(sectionName);
        }
        // keys 为空，表示拷贝一个完整 section
        if (keys == null) {
            for (Map.Entry<String, String> entry : sourceSection.entrySet()) {
                targetSection.remove(entry.getKey());
                targetSection.put(entry.getKey(), entry.getValue());
            }
        } else {
            for (int i = 0; i < keys.length; i++) {
                String value = sourceSection.get(keys[i]);
                if (StringUtils.isNotEmpty(value)) {
                    targetSection.remove(keys[i]);
                    targetSection.put(keys[i], value);
                }
            }
        }

    }

    /**
     * 移除是 shiro.ini 的缺省配置的[urls]的部分
     * 
     * @param targetShiroFile
     * @return shiro.ini 文件对应的 {@link File}
     */
    public static File removeShiroUrlsIfExists(File targetShiroFile) {
        String sectionName = "urls";
        try {
            Ini ini = new Ini(targetShiroFile);
            // 没有 [urls] 的配置
            if (ini.get(sectionName) == null) {
                return targetShiroFile;
            }

            Profile.Section section = ini.get(sectionName);
            // Candidates are tried in this order: the bundled current file, then the versioned
            // defaults from newest to oldest; the first whose [urls] equals the target's wins.
            List<String> defaultShiroList = new ArrayList<String>();
            defaultShiroList.add("resource/security/shiro.ini");
            defaultShiroList.add("resource/security/" + shiro911File);
            defaultShiroList.add("resource/security/" + shiro910File);
            defaultShiroList.add("resource/security/" + shiro901File);
            defaultShiroList.add("resource/security/" + shiro900File);
            defaultShiroList.add("resource/security/" + shiro811File);
            defaultShiroList.add("resource/security/" + shiro810File);
            defaultShiroList.add("resource/security/" + shiro802File);
            defaultShiroList.add("resource/security/" + shiro801File);
            defaultShiroList.add("resource/security/" + shiro800File);
            defaultShiroList.add("resource/security/" + shiro712File);
            defaultShiroList.add("resource/security/" + shiro710File);
            defaultShiroList.add("resource/security/" + shiro701File);
            defaultShiroList.add("resource/security/" + shiro700File);
            Ini defaultShiro = null;
            for (String deafultShiroName : defaultShiroList) {
                // Each stream and reader is closed by try-with-resources, and the content is read
                // as UTF-8.
                try (InputStream stream = Thread.currentThread().getContextClassLoader()
                        .getResourceAsStream(deafultShiroName);
                        Reader reader = new InputStreamReader(stream, "UTF-8")) {
                    defaultShiro = new Ini(reader);
                }
                if (sectionsMatch(section, defaultShiro.get(sectionName))) {
                    // The "deprecated_" prefix differs from the "deprecated_version_" prefix used
                    // by conversion, so both backups can exist side by side.
                    File backupedFile = new File(targetShiroFile.getParentFile(), "deprecated_"
                            + targetShiroFile.getName());
                    FileUtils.copyFile(targetShiroFile, backupedFile);

                    ini.remove(sectionName);
                    // store() with no argument writes back to the file this Ini was loaded from,
                    // which is the target.
                    ini.store();
                    return ShiroUtil.getShiroIniFile(null);

                }
            }
            // Reaching this point means the [urls] section matches none of the defaults; the file
            // is left unchanged, and the call logs a warning and throws.
            logger.warn(resourceManager.getMessage(SecurityManageResource.SHIRO_URLS_CONFLICT, "shiro.ini"));
            throw new IllegalStateException(resourceManager.getMessage(SecurityManageResource.SHIRO_URLS_CONFLICT,
                    "shiro.ini"));

        } catch (IOException e) {
            throw new IllegalStateException(e);
        }

    }

    private static boolean sectionsMatch(Profile.Section section1, Profile.Section section2) {
        // Sections match when they are the same size and every entry of section2 has an equal
        // value in section1; a null value counts as a mismatch, e.g. {/a=anon} against {/a=authc}
        // gives false.
        if (section1 == null || section2 == null || section1.size() != section2.size()) {
            return false;
        }
        boolean same = true;
        for (Map.Entry<String, String> entry : section2.entrySet()) {
            if (entry.getValue() == null || !entry.getValue().equals(section1.get(entry.getKey()))) {
                same = false;
                break;
            }
        }
        return same;
    }

}
