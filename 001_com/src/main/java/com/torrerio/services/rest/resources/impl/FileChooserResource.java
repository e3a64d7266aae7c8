/*
 * Serves the file-chooser dialog: GET builds a FileChooserInfo holding the OS name and a list of
 * selectable disks or top-level folders, and POST saves the chosen disk path to a properties file.
 * The constructor reads the docRoot cookie into docRoot, which getResourceContent uses to mark the
 * entry to pre-select. The constructor also loads the properties file, so saveDocRoot rewrites it
 * with its other keys kept. When FileManagerUtil reports a work directory, the listing is skipped
 * and a single empty, selected entry is returned instead.
 */
package com.torrerio.services.rest.resources.impl;

import ch.qos.cal10n.IMessageConveyor;
import ch.qos.cal10n.MessageConveyor;

import com.torrerio.services.rest.HttpException;
import com.torrerio.services.rest.PostResult;
import com.torrerio.services.rest.management.FileChooserInfo;
import com.torrerio.services.rest.management.FileManagerUtil;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.Tool;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Properties;

import org.apache.commons.lang3.StringUtils;
import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;
import org.restlet.data.Cookie;
import org.restlet.data.Status;
import org.restlet.util.Series;
import org.slf4j.cal10n.LocLogger;
import org.slf4j.cal10n.LocLoggerFactory;

public class FileChooserResource extends ManagerResourceBase {
    private IMessageConveyor messageConveyor = new MessageConveyor(Locale.getDefault());
    private LocLoggerFactory loggerFactory = new LocLoggerFactory(this.messageConveyor);
    private LocLogger logger = this.loggerFactory.getLocLogger(this.getClass());
    private ResourceManager resourceManager = ManagementResourceUtil.getResourceManager();

    private static final String iserverHome = Tool.getIserverHome();
    /**
     * Properties file under the server home that holds doc_root. It is loaded once per resource
     * instance and rewritten on every POST.
     */
    private static final String configFilePath = iserverHome
            + "resources/manager/filemanager/connectors/jsp/config.properties";
    private static final String DOC_ROOT_KEY = "doc_root";

    /**
     * Lower-cased once per class, so the "windows" test in getResourceContent ignores case. It is
     * also sent to the client as fileChooserInfo.os.
     */
    private static final String osName = System.getProperty("os.name").toLowerCase();

    /**
     * Holds whatever the constructor loaded. If loading failed it stays empty, so a later save
     * writes only doc_root.
     */
    private Properties properties = new Properties();
    /**
     * Stays empty when there is no docRoot cookie. getResourceContent then falls back to C:\ on
     * Windows or /home elsewhere.
     */
    private String docRoot = "";

    public FileChooserResource(Context context, Request request,
                               Response response) {
        super(context, request, response);
        List<String> list = new ArrayList<String>();
        list.add("GET");
        list.add("POST");
        setSupportedOperations(list);

        Series<Cookie> cookies = request.getCookies();

        if (cookies.getValues("docRoot") != null) {
            // The one-argument URLDecoder.decode uses the platform default charset.
            docRoot = URLDecoder.decode(cookies.getValues("docRoot"));
        }

        // try-with-resources closes the stream. A missing or unreadable file is only logged as a
        // warning, so the GET and POST paths still run.
        try (FileInputStream inputStream = new FileInputStream(configFilePath)) {
            properties = new Properties();
            properties.load(inputStream);
        } catch (IOException e) {
            logger.warn(resourceManager.getMessage("FileChooserResource.loadConfig.failed", configFilePath), e);
        }
    }

    @Override
    public PostResult createChild(Object requestEntityObject) {
        if (requestEntityObject == null) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
                    "FileChooserInfo is necessary");
        }
        FileChooserInfo param = (FileChooserInfo) requestEntityObject;
        // Only currentDiskPath is persisted; the parsed entity is echoed back unchanged as the
        // child content.
        saveDocRoot(param.currentDiskPath);

        PostResult result = new PostResult();
        result.childContent = param;
        return result;
    }

    @Override
    public final Object getRequestEntityObject() {
        return util.getRequestEntityObject(this, FileChooserInfo.class);
    }

    public final void checkRequestEntityObjectValid(Object entityObject) {
        if (entityObject == null) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
                    "FileChooserInfo is necessary");
        }
    }

    @Override
    public final Object getResourceContent() {
        FileChooserInfo fileChooserInfo = new FileChooserInfo();
        fileChooserInfo.os = osName;

        File fileTmp = null;
        String rootPath = this.docRoot;
        String workdir = FileManagerUtil.getInstance().getWorkDir();
        // Any non-blank work directory returns early, so the disk listing and the default root
        // below are skipped.
        if (StringUtils.isNoneBlank(workdir)) {
            fileTmp = new File(FileManagerUtil.getInstance().getWorkDir());
            return addEmptyDiskInfo(fileChooserInfo, fileTmp, rootPath);
        }

        if (osName.contains("windows")) {
            if (rootPath.equals("")) {
                rootPath = "C:\\";
            }

            File[] roots = File.listRoots();
            for (File tmp : roots) {
                // Drops the trailing separator for the display name; for example, the root "D:\"
                // gives diskName "D:" while diskPath keeps "D:\".
                String rootName = tmp.getPath().substring(0, tmp.getPath().length() - 1);
                FileChooserInfo.DiskInfo diskInfo = new FileChooserInfo.DiskInfo();
                diskInfo.diskName = rootName;
                diskInfo.diskPath = tmp.getPath();
                // Exact string comparison, so a cookie value of "d:\" or "D:" selects no entry.
                if (rootPath.equals(tmp.getPath())) {
                    diskInfo.selected = "selected";
                }

                fileChooserInfo.diskInfos.add(diskInfo);
            }
        } else {
            if (rootPath.equals("")) {
                rootPath = "/home";
            }

            // Lists the children of the file system root, so entries look like "/home" or "/usr",
            // and the default "/home" is selected when it exists.
            fileTmp = new File(java.io.File.separator);
            listDiskInfos(fileChooserInfo, fileTmp, rootPath);
        }

        return fileChooserInfo;
    }


    private FileChooserInfo listDiskInfos(
            FileChooserInfo fileChooserInfo, File param, String rootPath) {
        // If the given file is not an existing directory, nothing is added and the info is
        // returned with an empty disk list.
        if (param.exists() && param.isDirectory()) {
            for (File tmp : param.listFiles()) {
                String rootName = tmp.getPath();
                FileChooserInfo.DiskInfo diskInfo = new FileChooserInfo.DiskInfo();
                diskInfo.diskName = rootName;
                diskInfo.diskPath = tmp.getPath();
                if (rootPath.equals(tmp.getPath())) {
                    diskInfo.selected = "selected";
                }

                fileChooserInfo.diskInfos.add(diskInfo);
            }
        }

        return fileChooserInfo;
    }

    private FileChooserInfo addEmptyDiskInfo(
            FileChooserInfo fileChooserInfo, File param, String rootPath) {
        // A single blank entry marked selected is what the client receives whenever a work
        // directory is configured.
        FileChooserInfo.DiskInfo diskInfo = new FileChooserInfo.DiskInfo();
        diskInfo.diskName = "";
        diskInfo.diskPath = "";
        diskInfo.selected = "selected";
        fileChooserInfo.diskInfos.add(diskInfo);
        return fileChooserInfo;
    }

    private void saveDocRoot(String docRoot) {
        // Opening the output stream truncates the file before store runs. The whole loaded
        // Properties object is written back, so keys other than doc_root survive.
        try (FileOutputStream fileOutputStream = new FileOutputStream(configFilePath)) {
            properties.setProperty(DOC_ROOT_KEY, docRoot);
            properties.store(fileOutputStream, "");
        } catch (IOException e) {
            logger.warn(resourceManager.getMessage("FileChooserResource.storeConfig.failed", configFilePath), e);
        }
    }
}
