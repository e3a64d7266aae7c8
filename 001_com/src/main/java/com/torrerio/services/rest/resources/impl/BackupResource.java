/*
 * Reports where configuration files live and, on PUT, packs a chosen set of them into a new zip in
 * the backup folder inside the configuration directory. Validation runs before update: the name
 * must be non-blank, must hold no path or reserved characters, and must not already name an
 * existing zip once normalized by toZipFileName. update calls compressFile, which creates the zip,
 * reads shiro.ini to learn the two database file names, and adds each top-level entry that
 * isBackupFile accepts. Directories contribute only their direct .xml files.
 */
package com.torrerio.services.rest.resources.impl;

import com.torrerio.server.host.webapp.ProcessMode;
import com.torrerio.server.host.webapp.XssFilterTool;
import com.torrerio.services.rest.HttpException;
import com.torrerio.services.rest.management.BackupInfo;
import com.torrerio.services.rest.management.BackupParam;
import com.torrerio.services.rest.management.util.ManagementUtil;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.OperationResourceManager;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.log.OperationLogBasicInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.ini4j.Ini;
import org.ini4j.InvalidFileFormatException;
import org.ini4j.Profile;
import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;
import org.restlet.data.Status;
import org.slf4j.cal10n.LocLogger;

/**
 * <p>
 * Title:备份配置信息资源类
 * </p>
 * <p>
 * Description:备份配置信息资源类
 * </p>
 */
public class BackupResource extends ManagerResourceBase {
    private ResourceManager resourceManager = ManagementResourceUtil.getResourceManager();
    private String configDir = "";
    private String backupDir = "";
    /**
     * Files included whenever they sit at the top level of the configuration directory.
     */
    private List<String> protectedFiles = Arrays.asList("shiro.ini", "iserver-system.xml");
    /**
     * Filled by compressFile before isBackupFile reads it; null until then.
     */
    private List<String> databaseFiles = null;
    private static OperationResourceManager operationResourceManager = ManagementResourceUtil.getOperationResourceManager();
    static LocLogger logger = LogUtil.getOperationLocLogger(BackupResource.class, operationResourceManager);
    private OperationLogBasicInfo opLogBasicInfo;
    private XssFilterTool  xssFilterTool;

    public BackupResource(Context context, Request request, Response response) {
        super(context, request, response);
        setSupportedOperations(util.supportedOperations("GET", "HEAD", "PUT"));
        configDir = util.getServerConfigFilePath();
        // The backup folder sits inside the configuration directory, and its name "backup" fails
        // isBackupFile, so earlier backups are not packed again.
        backupDir = configDir + File.separator + "backup";
        opLogBasicInfo = ManagementUtil.getOpLogBasicInfo(request);
        xssFilterTool = new XssFilterTool("antisamy-tinymce.xml");
    }

    @Override
    public final Object getResourceContent() {
        BackupInfo backupInfo = new BackupInfo();
        backupInfo.workConfigFilePath = FilenameUtils.normalize(configDir);
        backupInfo.backupDir = FilenameUtils.normalize(backupDir);
        return backupInfo;
    }

    @Override
    public final Object getRequestEntityObject() {
        return util.getRequestEntityObject(this, BackupParam.class);
    }

    public final void checkRequestEntityObjectValid(Object requestEntityObject) {
        if (requestEntityObject == null) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
                    resourceManager.getMessage("BackupResource.checkRequestEntityObjectValid.null"));
        }

        BackupParam param = (BackupParam) requestEntityObject;
        if (StringUtils.isBlank(param.backupFileName)) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
                    resourceManager.getMessage("BackupResource.checkRequestEntityObjectValid.BackupFileName.null"));
        }
        // Rejects backslash, slash, colon, asterisk, question mark, double quote, angle brackets
        // and pipe, so the name can hold no path separator.
        Pattern pattern = Pattern.compile("[\\\\/:*?\"<>|]");
        Matcher matcher = pattern.matcher(param.backupFileName);
        if (matcher.find()) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
                    resourceManager.getMessage("BackupResource.checkRequestEntityObjectValid.BackupFileName.InvalidChar"));
        }

        // Checks the same zip name that compressFile will create, so "cfg" and "cfg.zip" collide.
        if (backupExists(param.backupFileName)) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
                    resourceManager.getMessage("BackupResource.checkRequestEntityObjectValid.BackupFile.existed", param.backupFileName));
        }
    }

    @Override
    public final void update(Object requestEntityObject) {
        BackupParam param = (BackupParam) requestEntityObject;
        try {
            // An IO failure while writing becomes a 500, and the log line is written only after
            // success.
            compressFile(param.backupFileName);
        } catch (IOException e) {
            throw new HttpException(Status.SERVER_ERROR_INTERNAL,
                    resourceManager.getMessage("BackupResource.update.compressFile.exception"), e);
        }
        logger.info(operationResourceManager.getMessage("BackupResource.update.backupConfig", param.backupFileName) + opLogBasicInfo);
    }

    /**
     * 如果配置文件名参数不以 .zip 结尾, 则会添加后缀, 返回结果需要用于创建 zip 文件
     */
    private String toZipFileName(String backupFileName) {
        String cleanBackupFileName;
        try{
            // THROWERROR mode makes the filter throw on unwanted content; any exception there
            // becomes a 500 naming the backupFileName field.
            cleanBackupFileName=xssFilterTool.xssClean("backupFileName",backupFileName, ProcessMode.THROWERROR);
        }catch(Exception e){
             throw new HttpException(Status.SERVER_ERROR_INTERNAL,
                    resourceManager.getMessage("BackupResource.compressFile.createFile.failed.xss", "backupFileName"));
        }
        // Without a zip extension the result is the raw name plus ".zip", e.g. "cfg" gives
        // "cfg.zip"; with one, the value returned by xssClean is used as is.
        if (!FilenameUtils.isExtension(backupFileName, "zip")) {
            cleanBackupFileName = backupFileName + ".zip";
        }
        return cleanBackupFileName;
    }

    @Override
    public final Map getCustomVariableMap() {
        return super.getCustomVariableMapWithContent();
    }

    /**
     * 备份文件是否存在, 参数为未处理的备份文件名
     */
    private boolean backupExists(String backupFileName) {
        String zipName = toZipFileName(backupFileName);
        File file = new File(backupDir, zipName);
        return file.exists();
    }

    /**
     * Collects the two database file names from the [main] section of shiro.ini. On a parse or
     * read error it logs at debug level and returns what it has, possibly an empty list, so only
     * the other rules then select files.
     */
    private List<String> buildBaseVariableMap() {
        List<String> result = new ArrayList<String>();
        try {
            File shiroINI = new File(configDir, "shiro.ini");
            Ini ini = new Ini(shiroINI);
            Profile.Section section = ini.get("main");
            // Each URL is cut to the text after its last '/', e.g. "jdbc:sqlite:conf/a.db" gives
            // "a.db". A blank value, or one without '/', uses the default name given here.
            result.add(fileNameFromUrl(section.get("infoDataSource.url"), "iserver-security.db"));
            result.add(fileNameFromUrl(section.get("beanInfoDataSource.url"), "iserver-services.db"));
        } catch (InvalidFileFormatException e) {
            logger.debug(e.getMessage(), e);
        } catch (IOException e) {
            logger.debug(e.getMessage(), e);
        }
        return result;
    }

    private String fileNameFromUrl(String url, String defaultValue) {
        if (StringUtils.isNotBlank(url) && url.indexOf('/') != -1) {
            return url.substring(url.lastIndexOf('/') + 1);
        }
        return defaultValue;
    }

    private void compressFile(String backupFileName) throws IOException {
        String zipName = toZipFileName(backupFileName);
        File zipFile = new File(backupDir, zipName);
        // Creates the backup folder on first use; a failure to create it becomes a 500.
        if (!zipFile.getParentFile().exists() && !zipFile.getParentFile().mkdirs()) {
            throw new HttpException(Status.SERVER_ERROR_INTERNAL,
                    resourceManager.getMessage("BackupResource.compressFile.createFile.failed", zipFile.getAbsolutePath()));
        }
        // createNewFile returns false when the file already exists, so a name that appeared after
        // validation still fails with a 500 instead of being overwritten.
        if (zipFile.createNewFile() != true) {
            throw new HttpException(Status.SERVER_ERROR_INTERNAL,
                    resourceManager.getMessage("BackupResource.compressFile.createFile.failed", zipFile.getAbsolutePath()));
        }
        // Resources close in reverse order, so the ZipOutputStream finishes the archive before the
        // FileOutputStream closes.
        try (FileOutputStream os = new FileOutputStream(zipFile); ZipOutputStream zs = new ZipOutputStream(os)) {
            // Must run before the loop because isBackupFile reads databaseFiles.
            databaseFiles = buildBaseVariableMap();
            // Always null here; addFile opens and closes its own stream for each file.
            FileInputStream fileInputStream = null;
            // Only top-level names are matched here; nested content comes in through addDirectory.
            for (String file : new File(configDir).list()) {
                if (!isBackupFile(file)) {
                    continue;
                }

                File f = new File(configDir, file);
                if (f.isDirectory()) {
                    addDirectory(file, f, fileInputStream, zs);
                } else {
                    addFile(file, f, fileInputStream, zs);
                }
            }
        }
    }

    private boolean isBackupFile(String fileName) {
        if (databaseFiles.contains(fileName)) {
            return true;
        }
        if (protectedFiles.contains(fileName)) {
            return true;
        }
        // Any name with this prefix and an .xml ending is included, whatever comes between.
        if (fileName.startsWith("iserver-services") && fileName.endsWith(".xml")) {
            return true;
        }
        // These two names match case-insensitively, unlike the rules above.
        if (fileName.equalsIgnoreCase("iserver-datastores.xml") || fileName.equalsIgnoreCase("iserver-datastores-manifests")) {
            return true;
        }
        return false;
    }

    private void addDirectory(String file, File f, FileInputStream fileInputStream, ZipOutputStream zs) throws IOException {
        // An entry ending in '/' records the directory itself, so it appears in the zip even when
        // it has no .xml files.
        ZipEntry zipEntry = new ZipEntry(file + "/");
        zs.putNextEntry(zipEntry);
        zs.closeEntry();
        String[] directoryFiles = f.list();
        // Only direct children ending in .xml are added, under "dir/name.xml"; subfolders and
        // other files are skipped.
        for (String fi : directoryFiles) {
            if (!fi.endsWith(".xml")) {
                continue;
            }
            File curFile = new File(f, fi);
            addFile(file + "/" + fi, curFile, fileInputStream, zs);
        }
    }

    private void addFile(String file, File f, FileInputStream fileInputStream, ZipOutputStream zs) throws IOException {
        try {
            fileInputStream = new FileInputStream(f);
            ZipEntry zipEntry = new ZipEntry(file);
            zs.putNextEntry(zipEntry);
            IOUtils.copy(fileInputStream, zs);
        } finally {
            // Closes the stream even when putNextEntry or the copy fails; the open zip entry is
            // closed by the next putNextEntry or by closing the zip.
            IOUtils.closeQuietly(fileInputStream);
        }
    }

}
