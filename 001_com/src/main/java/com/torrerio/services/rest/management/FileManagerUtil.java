/*
 * Implements a replaceable singleton that backs file-manager operations: listing a directory as
 * FileInfoItem records and turning them into a JSON map, hashing files, validating and saving
 * uploads, and extracting zip archives. Relative paths resolve against the work directory when one
 * is set, otherwise against Tool.getIserverHome(). On non-Windows hosts a missing path is retried
 * through resolveEncodedPath, which rebuilds each segment under UTF-8 or GBK byte
 * reinterpretation. A single deniedFilter, rebuilt whenever the suffix or pattern setters run,
 * decides which targets may be added. setWorkDir should run before listing, because workDirFile
 * limits which directories getFileInfos will open.
 */
package com.torrerio.services.rest.management;

import com.google.common.collect.Lists;
import com.torrerio.server.impl.control.FileMD5Manager;
import com.torrerio.services.components.commontypes.FileInfoItem;
import com.torrerio.services.rest.HttpException;
import com.torrerio.services.rest.resources.impl.ZipFileUtil;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.Tool;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Pattern;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.io.IOCase;
import org.apache.commons.io.filefilter.AbstractFileFilter;
import org.apache.commons.io.filefilter.FileFilterUtils;
import org.apache.commons.io.filefilter.IOFileFilter;
import org.apache.commons.io.filefilter.SuffixFileFilter;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.SystemUtils;
import org.json.JSONException;
import org.json.JSONObject;
import org.restlet.data.Status;
import org.slf4j.cal10n.LocLogger;

/**
 * 文件管理工具类
 * 
 * <p>
 * 实现单例模式
 * </p>
 * 
 */
public class FileManagerUtil {
    /**
     * 文件夹浏览路径
     */
    public static final String FILEMANAGER_WORK_DIR = "fileManagerWorkDir";
    /**
     * 文件管理器禁止操作的文件扩展名集合
     */
    public static final String DENIEDFILES = "deniedFiles";
    private static ResourceManager resourceManager = new ResourceManager(
            "com.torrerio.services.rest.management.manageResources");
    private static LocLogger logger = LogUtil.getLocLogger(FileManagerUtil.class, resourceManager);
    /**
     * Created eagerly; setInstance can swap in a subclass, which the protected constructor allows,
     * and volatile makes the swap visible to other threads.
     */
    private static volatile FileManagerUtil instance = new FileManagerUtil();
    /**
     * Starts empty, so getJsonFileInfos hides nothing until setUnallowedProperties supplies the
     * unallowed_dirs and unallowed_files keys.
     */
    private Properties unallowedProperties = new Properties();
    /**
     * Lazily cached canonical home directory, filled on the first ensureNotInIServerHome call.
     */
    private volatile File iserverHomeDir;
    private IOFileFilter deniedSuffixFilter = null;
    private IOFileFilter deniedPatternFilter = null;
    /**
     * Default case-insensitive suffix deny list; the first call to either deny setter replaces it
     * through updateDeniedFilter.
     */
    private IOFileFilter deniedFilter = new SuffixFileFilter(
            Lists.newArrayList(".jsp", ".sh", ".exe", ".bat", ".html", ".js", ".war", ".class", ".jar", ".shtml",
                    ".htm", ".php", ".aspx", ".asp", ".asa", ".jspx"), IOCase.INSENSITIVE);
    private String workDir;// fileManagerWorkDir，文件夹管理的工作目录。如果该属性值为相对路径
    // 就是相对于应用路径的路径，如果为绝对路径则就是本身
    private File workDirFile;

    protected FileManagerUtil() {

    }

    /**
     * 获取文件管理器实例
     *
     * @return
     */
    public static FileManagerUtil getInstance() {
        return instance;
    }

    /**
     * 设置文件管理器实例
     */
    public static void setInstance(FileManagerUtil util) {
        instance = util;
    }

    /**
     * 根据文件后缀名设置在文件管理中屏蔽的文件
     *
     * @param deniedSuffixes 待屏蔽的后缀名，包括"."，如".exe"
     */
    public void setDeniedFileSuffix(String[] deniedSuffixes) {
        // An empty array becomes a filter that never matches rather than null, so
        // updateDeniedFilter treats the suffix side as set and drops the default list.
        deniedSuffixFilter = ArrayUtils.isEmpty(deniedSuffixes) ? FileFilterUtils.falseFileFilter()
                : new SuffixFileFilter(deniedSuffixes, IOCase.INSENSITIVE);
        updateDeniedFilter();
    }

    private void updateDeniedFilter() {
        // Both sides set means a file is denied when either one matches; both null falls back to
        // denying nothing.
        if (deniedSuffixFilter != null && deniedPatternFilter != null) {
            this.deniedFilter = FileFilterUtils.or(deniedSuffixFilter, deniedPatternFilter);
        } else if (deniedSuffixFilter == null && deniedPatternFilter == null) {
            this.deniedFilter = FileFilterUtils.falseFileFilter();
        } else {
            this.deniedFilter = deniedSuffixFilter == null ? deniedPatternFilter : deniedSuffixFilter;
        }
    }

    /**
     * 根据正则表达式设置在文件管理中屏蔽的文件
     *
     * @param deniedPatterns 待屏蔽的文件正则表达式
     */
    public void setDeniedFilePattern(String[] deniedPatterns) {
        // A malformed regex throws PatternSyntaxException from the PatternFilter constructor,
        // leaving the previous filter in place.
        this.deniedPatternFilter = ArrayUtils.isEmpty(deniedPatterns) ? FileFilterUtils.falseFileFilter()
                : (IOFileFilter) new PatternFilter(deniedPatterns);
        updateDeniedFilter();
    }

    public List<FileInfoItem> getFileInfos(String path, String fileType) {
        // "*.txt;*.xml" splits on ';' and has '*' stripped to {".txt", ".xml"}; a null fileType
        // yields null, which lets every file pass below.
        String[] fileTypes = StringUtils.stripAll(StringUtils.split(fileType, ";"), "*");
        List<FileInfoItem> resultLst = new ArrayList<FileInfoItem>();
        File f = null;
        File relativeFile = null;
        // With a work directory, listed paths come back relative to it; a relative path with no
        // work directory is relative to the home directory; an absolute one keeps relativeFile
        // null so canonical paths are reported.
        if (StringUtils.isNotBlank(getWorkDir())) {
            f = new File(getWorkDir(), path);
            relativeFile = new File(getWorkDir());
        } else {
            f = new File(path);
            if (!f.isAbsolute()) {
                f = new File(Tool.getIserverHome(), path);
                relativeFile = new File(Tool.getIserverHome());
            }
        }

        // The encoding retry happens before the work-directory check, so the check sees the path
        // that will actually be listed.
        if (!SystemUtils.IS_OS_WINDOWS && !f.exists()) {
            f = new File(resolveEncodedPath(f.getPath()));
        }
        if (!isValidByWorkDir(f)) {
            throw new HttpException(400,
                    resourceManager.getMessage("FileManagerUtil.directory.unableToOpen", path));
        }
        if (!f.isDirectory()) {
            throw new HttpException(400, resourceManager.getMessage("FileManagerUtil.directory.notExist", f.getPath()));
        }
        if (!f.canRead()) {
            throw new HttpException(400,
                    resourceManager.getMessage("FileManagerUtil.directory.unableToOpen", f.getPath()));
        }

        IOFileFilter fileTypeFilter = null;
        if (fileTypes != null) {
            for (String fi : fileTypes) {
                // "*.*" strips to ".", which switches to accepting every file.
                if (fi.trim().equals(".")) {
                    fileTypeFilter = FileFilterUtils.trueFileFilter();
                    break;
                }
            }
        } else {
            fileTypeFilter = FileFilterUtils.trueFileFilter();
        }

        // An empty fileType gives an empty suffix array here, so no file matches and only
        // directories are listed.
        if (fileTypeFilter == null) {
            fileTypeFilter = new SuffixFileFilter(fileTypes, IOCase.INSENSITIVE);
        }

        // The cast picks the FilenameFilter overload of listFiles; OR-ing with the directory
        // filter keeps subfolders listed whatever the type filter.
        File[] fileList = f
                .listFiles((FilenameFilter) FileFilterUtils.or(fileTypeFilter, FileFilterUtils.directoryFileFilter()));
        // listFiles returns null on an I/O error, and this method then returns null rather than an
        // empty list.
        if (fileList == null) {
            return null;
        }

        // The catch sits outside the loop, so an IOException from getCanonicalPath ends the
        // listing and returns only the items built so far.
        try {
            for (File resFile : fileList) {
                FileInfoItem info = new FileInfoItem();
                info.isDirectory = resFile.isDirectory();
                info.fileName = resFile.getName();
                if (relativeFile == null) {
                    info.filePath = resFile.getCanonicalPath();
                } else {
                    info.filePath = Tool.getRelativePath(relativeFile, resFile);
                }
                if (!resFile.isDirectory()) {
                    info.fileSize = resFile.length();
                } else {
                    // Directory paths get a trailing slash so callers can tell them apart by path
                    // alone.
                    if (!info.filePath.endsWith("/")) {
                        info.filePath = info.filePath + "/";
                    }
                }
                resultLst.add(info);
            }
        } catch (IOException e) {
            logger.debug("getCanonicalFile exception:" + e.getMessage(), e);
        }
        return resultLst;
    }

    /**
     * Builds a JSON object keyed by each entry's Path. For urlPath "/files/" and fileName "a.txt"
     * the key is "/files/a.txt" with File Type "txt"; a later entry with the same key overwrites
     * an earlier one.
     */
    public JSONObject getJsonFileInfos(List<FileInfoItem> fileItems, String urlPath) {
        JSONObject result = new JSONObject();
        for (FileInfoItem item : fileItems) {
            // buildFile rebuilds the absolute file from the path getFileInfos produced, using the
            // same work-directory-or-home resolution.
            File file = buildFile(getWorkDir(), item.filePath);
            if (!SystemUtils.IS_OS_WINDOWS && !file.exists()) {
                file = new File(resolveEncodedPath(file.getPath()));
            }
            if (!file.exists()) {
                // A listed item that has vanished aborts the whole conversion instead of being
                // skipped.
                throw new IllegalArgumentException(item.filePath);
            }
            JSONObject obj = new JSONObject();
            try {
                // An entry named in unallowed_dirs or unallowed_files gets no Path, so getString
                // below throws JSONException and the catch leaves it out of the result.
                if (item.isDirectory && !isInList(unallowedProperties.getProperty("unallowed_dirs"), item.fileName)) {
                    obj.put("File Type", "dir");
                    obj.put("Preview", "static/filemanager/images/fileicons/_Open.png");
                    obj.put("Path", urlPath + item.fileName + "/");
                    obj.put("ModifiedPath", urlPath + item.fileName + "/");
                } else {
                    if (!item.isDirectory && !isInList(unallowedProperties.getProperty("unallowed_files"), item.fileName)) {
                        int lastDot = item.fileName.lastIndexOf(".");
                        // Names without a dot carry no File Type key.
                        if (lastDot != -1) {
                            obj.put("File Type", item.fileName.substring(lastDot + 1));
                        }
                        obj.put("Preview", "static/filemanager/images/fileicons/default.png");
                        obj.put("Path", urlPath + item.fileName);
                    }
                }
                obj.put("Filename", item.fileName);
                obj.put("Code", 0);
                obj.put("Error", "");
                result.put(obj.getString("Path"), obj);
            } catch (JSONException e) {
                logger.debug("转化成json对象失败," + e.getMessage(), e);
            }
        }

        return result;
    }

    /**
     * 支持多个文件的md5值获取，用{@code |} 分隔。
     *
     * @param paths 文件名称，多个文件用{@code |} 分隔。
     * @return 提供文件路径-文件md5的映射表。
     * <br/>如果某个文件不存在或是一个路径，则映射值为null
     */
    public Map<String, String> getMD5(String paths) {
        Map<String, String> results = new HashMap<String, String>();
        if (StringUtils.isEmpty(paths)) {
            throw new HttpException(400, resourceManager.getMessage("Argument.illegal.nullOrZeroLength", "paths"));
        }
        FileMD5Manager md5Manager = FileMD5Manager.getInstance();
        File fileItem = null;
        // "a.txt|b.txt" yields two entries; empty segments such as those in "a||b" are skipped,
        // and repeated names collapse into one map key.
        String[] fileNames = paths.split("\\|");
        for (String filePath : fileNames) {
            if (StringUtils.isEmpty(filePath)) {
                continue;
            }
            fileItem = new File(filePath);
            // Relative names resolve against the home directory, not the work directory, while the
            // map key stays the string as given.
            if (!fileItem.isAbsolute()) {
                fileItem = new File(Tool.getIserverHome(), filePath);
            }
            if (!fileItem.isDirectory() && fileItem.exists()) {
                try {
                    results.put(filePath, md5Manager.getMD5(fileItem.getAbsolutePath()));
                } catch (RuntimeException e) {
                    logger.debug(resourceManager.getMessage("FileManager.getMD5.file.FileManager.getMD5.file.occursException",
                            new Serializable[]{new Object[]{fileItem.getPath(), e.getMessage()}, e}));
                    results.put(filePath, null);
                }
            } else {
                logger.debug(resourceManager.getMessage("FileManager.getMD5.file.notExist", fileItem.getPath()));
                results.put(filePath, null);
            }
        }
        return results;
    }

    /**
     * getFileToAdd may create missing parent directories even when this returns false, and it
     * throws IllegalArgumentException for unusable names.
     */
    public boolean isFileToAddValid(String targetFilePath, boolean allowOverride) {
        File toAddFile = getFileToAdd(targetFilePath);
        if (deniedFilter.accept(toAddFile)) {
            return false;
        }
        if (toAddFile.exists()) {
            if (!allowOverride) {
                return false;
            }
        }
        return true;
    }

    public boolean isDenied(File f) {
        return deniedFilter.accept(f);
    }

    /**
     * A failure to canonicalize the home directory, or the checked file, also returns false, so
     * any error reads as inside the home.
     */
    public boolean ensureNotInIServerHome(File toCheck) {
        try {
            File iserverFile = iserverHomeDir;
            if (iserverFile == null) {
                iserverFile = new File(Tool.getIserverHome()).getCanonicalFile();
                iserverHomeDir = iserverFile;
            }
            return !isUnderDirectory(toCheck, iserverFile, true);
        } catch (IOException e) {
            logger.debug(e.getMessage(), e);
        }
        return false;
    }

    /**
     * Walks up the canonical parent chain comparing against dir, which must itself be canonical to
     * match. For /w/a/b.txt and dir /w the chain /w/a/b.txt, /w/a, /w matches; the directory
     * itself also counts as under.
     */
    private boolean isUnderDirectory(File toCheck, File dir, boolean defaultResult) {
        try {
            File parent = toCheck.getCanonicalFile();
            while (parent != null) {
                if (dir.equals(parent)) {
                    return true;
                }
                parent = parent.getParentFile();
            }
            return false;
        } catch (IOException e) {
            logger.debug(e.getMessage(), e);
        }
        return defaultResult;
    }

    /**
     * Only resolves the path; the file need not exist.
     */
    public File getValidFile(String targetFilePath) {
        File targetFile = new File(targetFilePath);
        if (!targetFile.isAbsolute()) {
            targetFile = new File(Tool.getIserverHome(), targetFilePath);
        }
        return targetFile;
    }

    /**
     * 上传文件
     *
     * @param fileItem       前台上传的数据文件的表示
     * @param targetFilePath 数据文件保存的路径（要求全路径，包含文件名）
     * @return
     */
    public boolean uploadFile(FileItem fileItem, String targetFilePath) throws Exception {
        // Exceptions from getFileToAdd propagate as they are; only failures while writing are
        // reported as status 507.
        File targetFile = getFileToAdd(targetFilePath);
        try {
            saveFile(fileItem, targetFile);
        } catch (Exception e) {
            throw new HttpException(Status.SERVER_ERROR_INSUFFICIENT_STORAGE,
                    resourceManager.getMessage("FileManagerUtil.uploadFile.disk.isFull"), e);
        }
        return true;
    }

    /**
     * 解压fileToUnZip到其所在目录， 若fileToUnZip是压缩文件，则在该目录下创建一个同qualifiedZipFileName同名的文件夹
     * ，文件解压在该文件夹中
     *
     * @param qualifiedZipFileName 需要解压的zip文件
     * @param isOverwrite          是否允许覆盖
     * @return
     */
    public boolean unZipFile(String qualifiedZipFileName, boolean isOverwrite) {
        try {
            // Non-zip files and directories fall through and still return true. For /d/data.zip
            // the contents go to /d/data/.
            File fileToUnZip = getValidFile(qualifiedZipFileName);
            if (!fileToUnZip.isDirectory()) {
                String fileFolder = fileToUnZip.getParentFile().getPath();
                if (fileToUnZip.getName().toLowerCase().endsWith(".zip")) {
                    String unZipPath = fileFolder;
                    if (!SystemUtils.IS_OS_WINDOWS) {
                        unZipPath = resolveEncodedPath(fileFolder);
                    }
                    unzip(fileToUnZip, unZipPath, isOverwrite);
                }
            }
            return true;
        } catch (IOException e) {
            logger.debug(e.getMessage(), e);
            return false;
        }
    }

    /**
     * 将fileToUnZip解压到targetFilePath，targetFilePath不是zip的全路径
     *
     * @param qualifiedZipFileName
     * @param targetFilePath
     * @return
     */
    public boolean unZipFile(String qualifiedZipFileName, String targetFilePath, boolean isOverwrite) {
        try {
            File fileToUnZip = getValidFile(qualifiedZipFileName);
            // Unlike the two-argument form, this extracts straight into targetFilePath without a
            // folder named after the archive.
            if (!fileToUnZip.isDirectory() && fileToUnZip.getName().toLowerCase().endsWith(".zip")) {
                extractZipFile(fileToUnZip, targetFilePath, isOverwrite);
            }
        } catch (IOException e) {
            logger.debug(e.getMessage(), e);
            return false;
        }
        return true;
    }

    /**
     * 解压fileToUnZip到targetFilePath，targetFilePath不是zip的全路径
     *
     * @param fileToUnZip
     * @param targetFilePath
     * @throws IOException
     */
    protected void unzip(File fileToUnZip, String targetFilePath, boolean isOverwrite) throws IOException {
        String unzipFolderName = fileToUnZip.getName();
        // Only the last extension is removed, so "archive.tar.zip" extracts into "archive.tar".
        if (unzipFolderName.lastIndexOf('.') >= 0) {
            unzipFolderName = unzipFolderName.substring(0, unzipFolderName.lastIndexOf('.'));
        }
        targetFilePath = targetFilePath + "/" + unzipFolderName + "/";
        extractZipFile(fileToUnZip, targetFilePath, isOverwrite);
    }

    /**
     * 完成zip文件的解压
     */
    private void extractZipFile(File fileToUnZip, String targetFilePath, boolean isOverwrite) throws IOException {
        ZipFileUtil.unzipFile(fileToUnZip, targetFilePath, isOverwrite);
    }

    /**
     * 保存上传的文件
     *
     * @param fileItem
     * @param targetFile
     */
    protected void saveFile(FileItem fileItem, File targetFile) {
        try {
            // Any write failure is logged and rethrown unchecked, which uploadFile maps to status
            // 507.
            fileItem.write(targetFile);
        } catch (Exception e) {
            logger.warn(resourceManager.getMessage("FileManager.saveFile.dataFileItem.write.failed", targetFile.getName()),
                    e);
            throw new IllegalStateException(e);
        }
    }

    /**
     * 解析编码路径和非编码路径生成的路径
     *
     * @param path
     * @return
     */
    String resolveEncodedPath(String path) {
        // On UnsupportedEncodingException the input path is returned unchanged.
        String returnedPath = path;
        File f = new File(path);
        try {
            // Splitting on '/' limits this to Unix-style paths. "/opt/x" splits to {"", "opt",
            // "x"}; the leading empty segment leaves the builder empty, so the loop restores the
            // root slash.
            String[] paths = f.getPath().split("/");
            StringBuilder sb = new StringBuilder();
            // Each segment is kept as is if it exists, else its UTF-8 bytes read as GBK if that
            // exists, else its GBK bytes read as UTF-8 without any existence check.
            if (!paths[0].equals("")) {
                if (new File(paths[0]).exists()) {
                    sb.append(paths[0]);
                } else if (new File(new String(paths[0].getBytes("utf-8"), "gbk")).exists()) {
                    sb.append(new String(paths[0].getBytes("utf-8"), "gbk"));
                } else {
                    sb.append(new String(paths[0].getBytes("gbk"), "utf-8"));
                }
            }
            for (int i = 1; i < paths.length; i++) {
                // Every test is made against the prefix already chosen, so each segment's decoding
                // depends on the decodings picked before it.
                if (new File(sb.toString() + "/" + paths[i]).exists()) {
                    sb.append("/").append(paths[i]);
                } else if (new File(sb.toString() + "/" + new String(paths[i].getBytes("utf-8"), "gbk")).exists()) {
                    sb.append("/").append(new String(paths[i].getBytes("utf-8"), "gbk"));
                } else {
                    sb.append("/").append(new String(paths[i].getBytes("gbk"), "utf-8"));
                }
            }
            returnedPath = sb.toString();
        } catch (UnsupportedEncodingException e1) {
            logger.warn(resourceManager.getMessage("FileManager.getFolder.decoding.bytes.failed"), e1);
        }
        return returnedPath;
    }

    private File getFileToAdd(String targetFilePath) {
        File toAddFile = getValidFile(targetFilePath);
        // An existing target is returned untouched; only a new one gets its parents created and
        // its name checked.
        if (!toAddFile.exists()) {
            File parentFile = toAddFile.getParentFile();
            if (parentFile.exists() || parentFile.mkdirs()) {
                File parent = new File(toAddFile.getParent());
                // If the parent still is not a directory under the given bytes, the parent path is
                // rebuilt with resolveEncodedPath while the file name stays as given.
                if (!SystemUtils.IS_OS_WINDOWS && !parent.isDirectory()) {
                    toAddFile = new File(resolveEncodedPath(parent.getPath()) + "/" + toAddFile.getName());
                }
                try {
                    // 校验文件名是否合法
                    toAddFile.getCanonicalPath();
                } catch (IOException e) {
                    throw new IllegalArgumentException(
                            resourceManager.getMessage("FileManagerUtil.getFileToAdd.fileName.invalid"), e);
                }
            } else {
                throw new IllegalArgumentException(
                        resourceManager.getMessage("FileManagerUtil.getFileToAdd.mkdirs.failed"));
            }

        }
        return toAddFile;
    }

    /**
     * Exact, case-insensitive match against comma-separated tokens with no trimming:
     * "WEB-INF,conf" matches "conf", but "WEB-INF, conf" does not. A blank list or name gives
     * false.
     */
    private boolean isInList(String deniedString, String property) {
        boolean isMult = false;
        if (!StringUtils.isBlank(deniedString) && !StringUtils.isBlank(property)) {
            String[] deniedDirs = StringUtils.split(deniedString, ',');
            for (String str : deniedDirs) {
                if (property.equalsIgnoreCase(str)) {
                    isMult = true;
                    break;
                }
            }
        }
        return isMult;
    }

    /**
     * 获取fileManagerWorkDir，文件夹管理的工作目录。如果该属性值为相对路径 就是相对于应用路径的路径，如果为绝对路径则就是本身
     *
     * @return workDir
     */
    public String getWorkDir() {
        return workDir;
    }

    /**
     * 设置fileManagerWorkDir。
     *
     * @param workDir 如果该属性值为相对路径就是相对于应用路径的路径，如果为绝对路径则就是本身
     */
    public void setWorkDir(String workDir) {
        // Empty input keeps the current work directory; relative input resolves through
        // Tool.getApplicationPath.
        if (StringUtils.isEmpty(workDir)) {
            return;
        }
        File dirFile = new File(workDir);
        if (!dirFile.isAbsolute()) {
            dirFile = new File(Tool.getApplicationPath(workDir));
        }
        // A missing or non-directory path is only logged, and the previous work directory stays in
        // effect.
        if (dirFile.exists() && dirFile.isDirectory()) {
            try {
                this.workDirFile = dirFile.getCanonicalFile();
                this.workDir = dirFile.getCanonicalPath();
            } catch (IOException e) {
                logger.warn("invalid work directory:" + workDir, e);
            }
        } else {
            logger.warn("invalid work directory:" + workDir);
        }
    }

    /**
     * 设置禁止操作的文件过滤器，参数为null时忽略。
     *
     * @param deniedFileFilter
     */
    public void setDeniedFileFilter(IOFileFilter deniedFileFilter) {
        // Later calls to setDeniedFileSuffix or setDeniedFilePattern rebuild deniedFilter and
        // discard this filter.
        if (deniedFileFilter != null) {
            this.deniedFilter = deniedFileFilter;
        }
    }

    /**
     * 判断指定的路径是否在工作目录中，如果是则返回true，否则false。首先判断getWorkDir()是否为空， 如果是则代表任何路径都是合法的，返回true。
     *
     * @param tmpPath 待判断的路径
     * @return
     */
    public boolean isValidByWorkDir(String tmpPath) {
        return isValidByWorkDir(new File(tmpPath));
    }

    /**
     * 判断指定的路径是否在工作目录中，如果是则返回true，否则false。首先判断getWorkDir()是否为空， 如果是则代表任何路径都是合法的，返回true。
     *
     * @param f 待判断的路径
     * @return
     */
    public boolean isValidByWorkDir(File f) {
        // With no work directory every path is accepted; canonicalization errors count as outside
        // it.
        if (workDirFile == null) {
            return true;
        }
        return isUnderDirectory(f, workDirFile, false);
    }

    /**
     * Joins the path under the work directory, then expresses it relative to the home directory
     * with forward slashes; with no work directory the path is returned unchanged.
     */
    public String getActualPath(String path) {
        if (StringUtils.isBlank(workDir)) {
            return path;
        }
        File f = new File(workDir, path);
        return Tool.getRelativePath(Tool.getIserverHome(), f.getAbsolutePath()).replace('\\', '/');
    }

    private File buildFile(String parent, String path) {
        if (StringUtils.isNotBlank(parent)) {
            // With java.io.File an absolute child is still joined under the parent, so paths
            // reported relative to the work directory map back inside it.
            return new File(parent, path);
        }
        File file = new File(path);
        return file.isAbsolute() ? file : new File(Tool.getIserverHome(), path);
    }

    /**
     * Denies a file when any pattern is found anywhere in its canonical path; find does partial
     * matching, so "secret" matches any file under a folder of that name. It falls back to the
     * absolute path if canonicalization fails.
     */
    private static class PatternFilter extends AbstractFileFilter {
        private Pattern[] patterns;

        public PatternFilter(String[] patterns) {
            List<Pattern> lst = Lists.newArrayList();
            for (String s : patterns) {
                lst.add(Pattern.compile(s));
            }
            this.patterns = lst.toArray(new Pattern[lst.size()]);
        }

        @Override
        public boolean accept(File file) {
            String path;
            try {
                path = file.getCanonicalPath();
            } catch (IOException e) {
                logger.debug(e.getMessage(), e);
                path = file.getAbsolutePath();
            }
            for (Pattern pat : patterns) {
                if (pat.matcher(path).find()) {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * Supplies the unallowed_dirs and unallowed_files lists read by getJsonFileInfos; the object
     * is stored, not copied.
     */
    void setUnallowedProperties(Properties properties) {
        this.unallowedProperties = properties;
    }

}
