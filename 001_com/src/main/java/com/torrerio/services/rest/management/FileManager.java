package com.torrerio.services.rest.management;

import com.torrerio.services.components.commontypes.FileInfoItem;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.Tool;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.restlet.Request;

/**
 * The file browser of one request of the file manager resources ({@code FileManagerResource},
 * {@code FileManagerConnectorResource}), over the folders {@link FileManagerUtil} allows: the work
 * directory when one is set, else any folder, a relative path being taken from the server's home.
 * Each answer is a JSON object in the form {@link FileManagerUtil#getJsonFileInfos} gives a folder's
 * files ("Path", "Filename", "File Type", "Code", "Error"); an error answers
 * {@code {"Error": message, "Code": 1}} (as the management servlet answers a failed upload).
 */
public class FileManager {
    /**
     * Message keys are looked up with a "FileManager." prefix; see lang.
     */
    private static final ResourceManager resourceManager = new ResourceManager(
            "com.torrerio.services.rest.management.manageResources");
    private final FileManagerUtil util = FileManagerUtil.getInstance();
    private final String root;
    private final Request request;
    private final List<?> fileList;
    private final Map<String, String> getVars = new HashMap<String, String>();
    private JSONObject error;
    private boolean overwrite;
    private String[] filters;

    /**
     * @param root the server's home, from which a relative path is taken
     */
    public FileManager(String root, Request request) {
        this(root, request, Collections.emptyList());
    }

    /**
     * @param fileList the parts of an upload request (commons-fileupload items)
     */
    public FileManager(String root, Request request, List<?> fileList) {
        this.root = root;
        this.request = request;
        // A null list is taken as no uploaded parts, so add never iterates null.
        this.fileList = fileList == null ? Collections.emptyList() : fileList;
    }

    public void setOverwrite(boolean overwrite) {
        this.overwrite = overwrite;
    }

    /**
     * The extensions a folder lists and an upload takes, separated by {@code |}.
     */
    public void setFilters(String extensions) {
        // split drops empty tokens: "shp||tif" gives {"shp", "tif"}. A null argument gives null,
        // which means no filter.
        this.filters = StringUtils.split(extensions, '|');
    }

    public String lang(String key, Object... args) {
        return resourceManager.getMessage("FileManager." + key, args);
    }

    public void error(String message) {
        error = new JSONObject();
        // put fails only on a null key or a non-finite number, neither possible here.
        try {
            error.put("Error", message);
            error.put("Code", 1);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public JSONObject getError() {
        // With no recorded error this yields the MODE_ERROR message, so a caller can always answer
        // getError() after a failed step.
        if (error == null) {
            error(lang("MODE_ERROR"));
        }
        return error;
    }

    /**
     * Keeps a request variable; the path must name an existing file or folder the file manager
     * may show, else the error is set and false answered.
     */
    public boolean setGetVar(String name, String value) {
        // Checked first, so toFile never sees a blank path from here.
        if (StringUtils.isBlank(value)) {
            error(lang("INVALID_VAR", name));
            return false;
        }
        if ("path".equals(name)) {
            File file = toFile(value);
            if (file == null || !file.exists()) {
                error(lang("FILE_DOES_NOT_EXIST", value));
                return false;
            }
        }
        getVars.put(name, value);
        return true;
    }

    /**
     * The file or folder of the path variable.
     */
    public JSONObject getInfo() {
        // Expects setGetVar to have accepted a path; a missing one reaches toFile as null.
        String path = getVars.get("path");
        File file = toFile(path);
        JSONObject info = new JSONObject();
        try {
            info.put("Path", path);
            info.put("Filename", file.getName());
            info.put("File Type", file.isDirectory() ? "dir" : FilenameUtils.getExtension(file.getName()));
            JSONObject properties = new JSONObject();
            properties.put("Date Modified", file.lastModified());
            properties.put("Size", file.isDirectory() ? 0 : file.length());
            info.put("Properties", properties);
            info.put("Error", "");
            info.put("Code", 0);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return info;
    }

    /**
     * The files (of the filtered extensions) and folders in the folder of the path variable.
     */
    public JSONObject getFolder() {
        String path = getVars.get("path");
        // Reached with no path set, this fails here rather than with an error answer.
        if (!toFile(path).isDirectory()) {
            error(lang("DIRECTORY_NOT_EXIST", path));
            return null;
        }
        // Filters {"shp", "tif"} give "*.shp;*.tif"; no filters give "*.".
        String fileTypes = filters == null ? "*." : "*." + StringUtils.join(filters, ";*.");
        List<FileInfoItem> items = util.getFileInfos(path, fileTypes);
        // The folder path is passed with a trailing slash, which getJsonFileInfos gets in every
        // case.
        return util.getJsonFileInfos(items, path.endsWith("/") ? path : path + "/");
    }

    /**
     * The MD5 of each file of the request's path parameter (several separated by {@code |}).
     */
    public Map<String, String> getMD5() {
        return util.getMD5(request.getResourceRef().getQueryAsForm().getValues("path"));
    }

    /**
     * The folder the file manager's cookie ({@code docRoot}) may be set to: an existing folder it
     * may show.
     */
    public JSONObject editCookiePath(String path) {
        File folder = toFile(path);
        // The cookie must name an existing folder, not a file.
        if (folder == null || !folder.isDirectory()) {
            error(lang("DIRECTORY_NOT_EXIST", path));
            return null;
        }
        return answer("Path", folder.getAbsolutePath());
    }

    /**
     * The absolute path of a path taken from the server's home.
     */
    public JSONObject editRelativePath(String path) {
        File file = toFile(path);
        // Unlike editCookiePath, the path need not exist; it only has to be allowed.
        if (file == null) {
            error(lang("INVALID_VAR", "path"));
            return null;
        }
        return answer("Path", file.getAbsolutePath());
    }

    /**
     * The path relative to the server's home.
     */
    public JSONObject getRelativePath(String path) {
        File file = toFile(path);
        if (file == null) {
            error(lang("INVALID_VAR", "path"));
            return null;
        }
        // Backslashes become '/', so Windows answers look like others.
        return answer("Path", Tool.getRelativePath(new File(root), file).replace('\\', '/'));
    }

    /**
     * The folders browsing starts from: the work directory when one is set, else the file
     * system's roots.
     */
    public JSONObject getRoots() {
        JSONArray roots = new JSONArray();
        // With a work directory the client sees only it; otherwise every file system root, such as
        // "/" or "C:\".
        if (StringUtils.isNotBlank(util.getWorkDir())) {
            roots.put(util.getWorkDir());
        } else {
            for (File fileRoot : File.listRoots()) {
                roots.put(fileRoot.getAbsolutePath());
            }
        }
        return answer("Roots", roots);
    }

    /**
     * Whether the path is a folder the file manager may show.
     */
    public JSONObject testPath(String path) {
        File file = toFile(path);
        return answer("Exists", file != null && file.isDirectory());
    }

    /**
     * Saves the uploaded files into the folder of the request's path parameter.
     */
    public JSONObject add() {
        String path = request.getResourceRef().getQueryAsForm().getValues("path");
        // A missing path parameter becomes "", which resolves to the work directory or the
        // server's home itself.
        File folder = toFile(StringUtils.defaultString(path));
        if (folder == null) {
            error(lang("INVALID_VAR", "path"));
            return null;
        }
        JSONArray names = new JSONArray();
        for (Object part : fileList) {
            if (!(part instanceof FileItem) || ((FileItem) part).isFormField()) {
                continue;
            }
            FileItem fileItem = (FileItem) part;
            // Keeps only the last segment of the client's name: "C:\data\a.shp" gives "a.shp".
            String name = FilenameUtils.getName(fileItem.getName());
            String target = new File(folder, name).getAbsolutePath();
            // && binds before ||: an upload fails on a filtered-out extension, or whenever
            // isFileToAddValid refuses. Both sides are lower-cased, so "A.SHP" passes a "shp"
            // filter.
            if (filters != null && !FilenameUtils.isExtension(name.toLowerCase(), lowerCase(filters))
                    || !util.isFileToAddValid(target, overwrite)) {
                // Stops at the first failing part; files saved before it are kept.
                error(lang("add.upload.failed") + name);
                return null;
            }
            try {
                util.uploadFile(fileItem, target);
            } catch (Exception e) {
                error(lang("add.upload.failed") + e.getMessage());
                return null;
            }
            names.put(name);
        }
        // A request with only form fields saves nothing and is answered as a failure.
        if (names.length() == 0) {
            error(lang("add.upload.failed"));
            return null;
        }
        JSONObject result = answer("Path", path);
        try {
            // One file gives its name as a string, several give an array.
            result.put("Name", names.length() == 1 ? names.get(0) : names);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return result;
    }

    private static String[] lowerCase(String[] values) {
        String[] lower = new String[values.length];
        for (int i = 0; i < values.length; i++) {
            lower[i] = values[i].toLowerCase();
        }
        return lower;
    }

    private static JSONObject answer(String key, Object value) {
        JSONObject result = new JSONObject();
        try {
            result.put(key, value);
            result.put("Error", "");
            result.put("Code", 0);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return result;
    }

    /**
     * The file of a path as {@link FileManagerUtil#getFileInfos} takes it, or null when the file
     * manager may not show it (outside the work directory, or of a denied kind).
     */
    private File toFile(String path) {
        File file;
        // With a work directory even a path that looks absolute is joined under it; otherwise a
        // relative path is taken from root.
        if (StringUtils.isNotBlank(util.getWorkDir())) {
            file = new File(util.getWorkDir(), path);
        } else {
            file = new File(path);
            if (!file.isAbsolute()) {
                file = new File(root, path);
            }
        }
        try {
            // Canonicalizing before the checks resolves ".." and links, so the checks see the
            // file's real location.
            file = file.getCanonicalFile();
        } catch (IOException e) {
            return null;
        }
        if (!util.isValidByWorkDir(file) || util.isDenied(file)) {
            return null;
        }
        return file;
    }
}
