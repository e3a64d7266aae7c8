/*
 * Restores server configuration from zip archives kept in a "backup" folder inside the server
 * configuration directory. A GET lists the archive base names in that folder and creates the
 * folder if it is missing. A PUT names one archive, which checkRequestEntityObjectValid requires
 * to sit directly in that folder before update runs. update deletes the existing service and
 * datastore configuration files, then restoreConfig unpacks each entry into the configuration
 * directory. iserver-system.xml goes through addTokenAndLicense and shiro.ini through
 * addUsernameAndPassword, so the running server's token key, license setting and admin user are
 * carried into the restored files.
 */
package com.torrerio.services.rest.resources.impl;

import com.torrerio.services.components.commontypes.ClassicLicenseSetting;
import com.torrerio.services.rest.HttpException;
import com.torrerio.services.rest.management.RestoreInfo;
import com.torrerio.services.rest.management.RestoreParam;
import com.torrerio.services.rest.management.util.ManagementUtil;
import com.torrerio.services.security.Manager;
import com.torrerio.services.security.TokenUtil;
import com.torrerio.services.security.User;
import com.torrerio.services.security.storages.ConnectionException;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.OperationResourceManager;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.XMLTool;
import com.torrerio.services.util.XMLTransformUtils;
import com.torrerio.services.util.log.OperationLogBasicInfo;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.io.output.FileWriterWithEncoding;
import org.ini4j.Ini;
import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;
import org.restlet.data.Status;
import org.slf4j.cal10n.LocLogger;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

public class RestoreResource extends ManagerResourceBase {

    /**
     * Used both to pick archives out of the listing and to append to names that lack it.
     */
    private static final String ZIP_SUFFIX = ".zip";
    /**
     * Element path, from the root down, to the node in iserver-system.xml that receives the
     * current token key; addTokenAndLicense creates the whole chain when the node is absent.
     */
    private static final String[] CONFIG_KEYS = new String[] {"server", "management", "security",
            "accessControl", "SecuritySetting", "tokenKey"};
	private static final String[] SERVER_KEYS = new String[] {"server"};
    private static final ResourceManager resourceManager = ManagementResourceUtil.getResourceManager();
    private static final LocLogger logger = LogUtil.getLocLogger(RestoreResource.class, resourceManager);
    private static final OperationResourceManager operationResourceManager= ManagementResourceUtil.getOperationResourceManager();
    private static final LocLogger operationLogger = LogUtil.getOperationLocLogger(RestoreResource.class, operationResourceManager);
    /**
     * Server configuration directory: restored entries are resolved against it, and
     * clearServicesConfig deletes from it.
     */
    protected String workConfigFilePath = "";
    /**
     * Request details appended to the operation log message after a successful restore.
     */
    protected OperationLogBasicInfo opLogInfo;
    /**
     * Set to "<config dir>/backup" in the constructor; holds the restore archives.
     */
    private String backupDirPath = "";
    /**
     * License setting read at construction, before any restore runs, so it can be written back
     * into the restored iserver-system.xml.
     */
    private ClassicLicenseSetting classicLicenseSetting;

    /**
     * Paths, the current license setting and the request's log info are captured once per request;
     * only GET, HEAD and PUT are accepted.
     */
    public RestoreResource(Context context, Request request, Response response) {
        super(context, request, response);
        setSupportedOperations(util.supportedOperations("GET", "HEAD", "PUT"));
        this.workConfigFilePath = util.getServerConfigFilePath();
        this.backupDirPath = this.workConfigFilePath + File.separator + "backup";
        this.classicLicenseSetting = util.getServerConfiguration().getClassicLicenseSetting();
        this.opLogInfo = ManagementUtil.getOpLogBasicInfo(request);
    }

    @Override
    public Object getResourceContent() {
        RestoreInfo restoreInfo = new RestoreInfo();
        // Normalizing collapses "." and ".." segments, so the reported restoreDir is a plain path.
        String backupDirPathNew = FilenameUtils.normalize(backupDirPath);
        File backupDir = new File(backupDirPathNew);
        // A missing folder is created rather than reported, so a first GET returns an empty list;
        // only a failed creation gives a 500.
        if (!backupDir.exists() && !backupDir.mkdirs()) {
            throw new HttpException(Status.SERVER_ERROR_INTERNAL, resourceManager.getMessage("RestoreResource.getResourceContent.FailToCreateBackupFile:" + backupDirPathNew));
        }

        String[] fileNames = backupDir.list();
        for (String fileName : fileNames) {
            if (fileName.endsWith(ZIP_SUFFIX)) {
                // Keeps the text before the first ".zip": "conf-a.zip" gives "conf-a", and
                // "conf-a.zip.zip" also gives "conf-a". The PUT body sends this name back.
                restoreInfo.restoreFileNames.add(fileName.substring(0, fileName.indexOf(ZIP_SUFFIX)));
            }
        }
        restoreInfo.restoreDir = backupDirPathNew;
        return restoreInfo;
    }

    /**
     * Appends ".zip" only when the name lacks that extension: "conf-a" becomes "conf-a.zip", while
     * "conf-a.zip" is kept as is.
     */
    private String toZipFileName(String fileName) {
        String zipFileName = fileName;
        if (!FilenameUtils.isExtension(fileName, "zip")) {
            zipFileName = fileName + ZIP_SUFFIX;
        }
        return zipFileName;
    }

    @Override
    public final Object getRequestEntityObject() {
        return util.getRequestEntityObject(this, RestoreParam.class);
    }

    /**
     * A null body, a missing restoreFileName, or a name that does not resolve to an archive in the
     * backup folder is rejected with 400.
     */
    public final void checkRequestEntityObjectValid(Object object) {
        if (null == object) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, resourceManager.getMessage("RestoreResource.checkRequestEntityObjectValid.null"));
        }
        RestoreParam longRestoreParam = (RestoreParam) object;
        String fileName = longRestoreParam.restoreFileName;
        if (null == fileName) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, resourceManager.getMessage("RestoreResource.checkRequestEntityObjectValid.restoreFileName.null"));
        }
        // Names that carry a directory part are reported as missing, so only archives directly
        // in the backup folder are looked up.
        if (!restoreFileExists(fileName)) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
                    resourceManager.getMessage("RestoreResource.checkRequestEntityObjectValid.restoreFileName.notExist", fileName));
        }
    }

    @Override
    public final void update(Object object) {
        RestoreParam longRestoreParam = (RestoreParam) object;
        // getName strips any directory part again, so only the backup folder is read even though
        // validation already required a bare name.
        String fullRestoreFilePath = backupDirPath + File.separator + toZipFileName(FilenameUtils.getName(longRestoreParam.restoreFileName));
        File restoreFile = new File(fullRestoreFilePath);
        try (FileInputStream fis = new FileInputStream(restoreFile)){
            // Old files are cleared only after the archive has opened, so a missing archive leaves
            // the current configuration in place.
            clearServicesConfig();
            restoreConfig(fis);
        } catch (IOException e) {
            throw new HttpException(Status.SERVER_ERROR_INTERNAL, resourceManager.getMessage("RestoreResource.update.restoreConfig.ioexception"), e);
        } catch (ConnectionException e) {
            // A ConnectionException from reloading security fails the request, and no restore is
            // recorded.
            logger.debug(e.getMessage(), e);
            throw new HttpException(Status.SERVER_ERROR_INTERNAL, e.getMessage(), e);
        }
        // Reached only when clearing and restoring both finished without an exception.
        operationLogger.info(operationResourceManager.getMessage("RestoreResource.update.restoreBackup",longRestoreParam.restoreFileName)+opLogInfo);
    }

    /**
     * Deletes iserver-services*.xml files, iserver-datastores.xml and the
     * iserver-datastores-manifests entry (file or folder, matched case-insensitively) from the
     * configuration directory. The first deletion that reports false aborts with a 500. A
     * directory that can't be listed, or an empty one, is left alone.
     */
    private void clearServicesConfig() {
        File dir = new File(workConfigFilePath);
        File[] files = dir.listFiles();
        if (files == null || files.length == 0) {
            return;
        }

        for (File file : files) {
            if (((file.getName().startsWith("iserver-services") && file.getName().endsWith(".xml"))
                    || file.getName().equalsIgnoreCase("iserver-datastores-manifests") || file.getName().equalsIgnoreCase(
                            "iserver-datastores.xml"))
                    && !deleteRecursively(file)) {
                logger.debug(resourceManager.getMessage("RestoreResource.deleteOldFile.clearServicesConfig.failed", file.getAbsolutePath()));
                throw new HttpException(Status.SERVER_ERROR_INTERNAL, resourceManager.getMessage("RestoreResource.clearServicesConfig.delete.failed"));
            }
        }
    }

    /**
     * Returns true for a path that doesn't exist. For a folder it deletes the children depth-first
     * and reports only whether the folder itself was then removed.
     */
    private boolean deleteRecursively(File file) {
        if (!file.exists()) {
            return true;
        }
        if (file.isFile()) {
            return file.delete();
        }

        // 删除文件夹
        File[] fileList = file.listFiles();
        for (File aFileList : fileList) {
            deleteRecursively(aFileList);
        }
        return file.delete();
    }

    /**
     * Looks for "<backup>/<name>.zip", and also requires the name to equal its own base name, so
     * "sub/conf-a" or "../x" fail even when such a file exists.
     */
    private boolean restoreFileExists(String fileName) {
        File backupDir;
        String zipFileName = toZipFileName(fileName);
        backupDir = new File(backupDirPath, zipFileName);
        return fileName.equals(FilenameUtils.getName(fileName)) && backupDir.exists();
    }

    @Override
    public final Map<String, Object> getCustomVariableMap() {
        return super.getCustomVariableMapWithContent();
    }

    /**
     * 恢复配置，内部使用
     *
     * @param inputStream 恢复配置接口，输入流对象存储着需要恢复的配置信息
     * @return boolean 恢复配置是否成功
     */
    protected boolean restoreConfig(InputStream inputStream) throws IOException, ConnectionException {
        ZipInputStream zipInputStream = new ZipInputStream(inputStream);
        ZipEntry entry;
        // Once canonicalized, the "." form resolves to the configuration directory itself.
        File configDir = new File(workConfigFilePath, ".");

        while ((entry = zipInputStream.getNextEntry()) != null) {
            String entryName = entry.getName();
            File file = new File(workConfigFilePath, entryName);
            // Entries whose canonical path leaves the configuration directory, such as "../x.xml",
            // are skipped before their bytes are read.
            if (!isInsideDirectory(file, configDir)) {
                zipInputStream.closeEntry();
                continue;
            }
            // Each entry is buffered whole in memory, so the handlers below can parse or copy it
            // apart from the zip stream.
            ByteArrayInputStream bais = new ByteArrayInputStream(IOUtils.toByteArray(zipInputStream));

            // Matches the raw entry name, so only a root-level iserver-system.xml is handled here;
            // "conf/iserver-system.xml" falls through and is copied as a plain file.
            if ("iserver-system.xml".equalsIgnoreCase(entryName)) {
                // 恢复管理权对应的key字段/添加正式授权信息
                addTokenAndLicense(bais, file, classicLicenseSetting);
            } else if ("shiro.ini".equalsIgnoreCase(entryName)) {
                // 恢复管理员用户名和密码
                addUsernameAndPassword(bais, file);
            } else if (!"iserver-datastores-manifests".equalsIgnoreCase(file.getName())) {
                // Creates missing parent folders for nested entries such as "dir/a.xml"; a
                // manifests entry is never written out.
                if (!file.getParentFile().exists()) {
                    file.getParentFile().mkdirs();
                }

                try (FileOutputStream output = new FileOutputStream(file)) {
                    IOUtils.copy(bais, output);
                    IOUtils.closeQuietly(output);
                }
            }

            IOUtils.closeQuietly(bais);
            zipInputStream.closeEntry();
        }
        // Also closes the caller's stream; the later close from update's try-with-resources has no
        // further effect on a FileInputStream.
        IOUtils.closeQuietly(zipInputStream);
        IOUtils.closeQuietly(inputStream);
        return true;
    }

    /**
     * Compares canonical paths, which resolve ".." and symbolic links. Appending the separator
     * keeps a sibling such as "/conf-old" from passing as inside "/conf". The directory itself
     * doesn't pass; only paths beneath it do.
     */
    private boolean isInsideDirectory(File file, File dir) throws IOException {
        String dirPath = dir.getCanonicalPath();
        String prefix = dirPath.endsWith(File.separator) ? dirPath : dirPath + File.separator;
        return file.getCanonicalPath().startsWith(prefix);
    }

    /**
     * 恢复管理权key字段/添加正式授权信息，内部使用
     *
     * @param inputStream             恢复管理权key字段接口，输入流对象存储着需要恢复的管理权key字段信息
     * @param distFile                为配置表iserver-system.xml的绝对路径
     * @param classicLicenseSetting   正式授权信息
     * @return boolean 恢复管理权key字段和添加正式授权信息是否成功
     */
    protected boolean addTokenAndLicense(InputStream inputStream, File distFile, ClassicLicenseSetting classicLicenseSetting) {
        // Parses the restored document, overwrites its token-key node, appends the captured
        // license setting (if any) as a "license" element under the root element, and saves the
        // result to distFile.
        Document doc = XMLTool.parse(inputStream);
        Node node = XMLTool.getNode(doc, CONFIG_KEYS);
        if (node == null) {
            node = XMLTool.createNodes(doc, CONFIG_KEYS);
        }
        // Whatever key the backup held is replaced by the key TokenUtil holds now.
        node.setTextContent(TokenUtil.getInstance().getTokenKey());
 
        if (null != classicLicenseSetting) {
            Node licenseNode = XMLTransformUtils.toNode(classicLicenseSetting, "license", ClassicLicenseSetting.class);
            // Error in Java XMLDom: WRONG_DOCUMENT_ERR
            // Wrong_Document_Err means Node doesn't have ownerDocument order setAttributeNode().
            // Make sure we "adopt" that node by document. adoptNode(), ownerDocument.importNode()
            doc.getDocumentElement().appendChild(doc.adoptNode(licenseNode));
        }
        saveDocument(doc, distFile);
        return true;
    }

    /**
     * 存储配置文件
     *
     * @param doc  doc
     * @param file file
     */
    private void saveDocument(Document doc, File file) {
        String path = file.getAbsolutePath();
        // Writes the whole document as UTF-8 text, replacing the file; an IOException becomes a
        // 500 that names the path.
        try (FileWriterWithEncoding writer = new FileWriterWithEncoding(file, "utf-8")) {
            writer.write(XMLTransformUtils.toString(doc));
        } catch (IOException e) {
            throw new HttpException(Status.SERVER_ERROR_INTERNAL, resourceManager.getMessage("RestoreResource.save.ioexception", path), e);
        }
    }

    /**
     * 添加管理员用户名和密码，内部使用
     *
     * @param inputStream    恢复管理员用户名和密码接口，输入流对象存储着需要恢复的用户名和密码信息
     * @param distFile       为配置表shiro.ini的绝对路径
     * @return boolean 恢复管理员用户名和密码是否成功
     */
    protected boolean addUsernameAndPassword(InputStream inputStream, File distFile) throws ConnectionException {
        // The admin user is read before the restored shiro.ini replaces the file; after reload,
        // this earlier user is handed to resetAdminUser.
        Manager manager = Manager.getInstance();
        User adminUser = manager.getSystemUser();
        try {
            Ini ini = new Ini(inputStream);
            ini.store(distFile);
        } catch (IOException e) {
            logger.warn(resourceManager.getMessage("RestoreResource.addUsernameAndPassword.storeIni.exception"));
            logger.debug(resourceManager.getMessage("RestoreResource.addUsernameAndPassword.storeIni.exception", e.getMessage()), e);
            // A write failure is only logged and returned as false. restoreConfig ignores this
            // result and goes on with later entries, and reload is not called.
            return false;
        }
        manager.reload();
        manager.resetAdminUser(adminUser);
        return true;
    }
}
