/*
 * Records failed file uploads by workspace directory, then worker ID, then file, mapping each file
 * to the ID of the upload task that failed. The record lives in a nested concurrent map that is
 * loaded from an XML file at construction and rewritten in full after each change. Every public
 * method is synchronized and turns its paths into canonical files first, so different spellings of
 * one path reach the same key; if that conversion fails, the method logs at debug level and
 * returns without changing anything. Worker and workspace entries left empty by a removal are
 * pruned, so a lookup does not find empty maps left behind by removals.
 */
package com.torrerio.services.components.impl;

import com.torrerio.server.impl.control.DeployWorkspaceTask;
import com.torrerio.services.util.DelegatingErrorHandlingCallable;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.XMLTool;
import com.torrerio.services.util.XMLTransformUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import org.apache.commons.io.Charsets;
import org.apache.commons.io.IOUtils;
import org.slf4j.cal10n.LocLogger;
import org.w3c.dom.Document;

public class DefaultFileWorkspaceDeployStateManager implements FileWorkspaceDeployStateManager {
    private ConcurrentMap<File, ConcurrentMap<String, /* 工作节点ID */
    ConcurrentMap<File, /* 上传失败文件*/
    String /* 失败UploadTaskId*/>>> workspaceFailedFiles = new ConcurrentHashMap<File, ConcurrentMap<String, /* 工作节点ID */
    ConcurrentMap<File, /* 上传失败文件*/
    String /* 失败UploadTaskId*/>>>();

    private File saveFile;
    private static LocLogger logger = LogUtil.getLocLogger(DefaultFileWorkspaceDeployStateManager.class);

    /**
     * Wraps the save in a Callable so it can be run through
     * DelegatingErrorHandlingCallable.invokeQuietly.
     */
    private Callable<Void> saveTask = new Callable<Void>() {
        @Override
        public Void call() throws Exception {
            saveFailedFiles();
            return null;
        }
    };
    /**
     * Fixed name of the XML file kept inside the directory given to the constructor.
     */
    private static final String failedFileName = "iserver-tilemaster-failedfilenames.xml";

    /**
     * A missing directory is created. The constructor throws IllegalArgumentException if the
     * directory cannot be created or the path is not a directory, and loads any saved record only
     * after those checks pass.
     */
    public DefaultFileWorkspaceDeployStateManager(String saveDirectory) {
        File dir = new File(saveDirectory);
        if (!dir.exists() && !dir.mkdirs())
            throw new IllegalArgumentException("directory " + dir.getAbsolutePath() + " does not exist.");
        if (!dir.isDirectory()) throw new IllegalArgumentException("file " + dir.getAbsolutePath() + " is not a directory.");
        saveFile = new File(dir, failedFileName);
        loadFailedFiles();
    }

    /**
     * Serialises the whole map and overwrites the file in UTF-8; the stream is closed in the
     * finally block even when the write throws.
     */
    private void saveFailedFiles() throws IOException {
        String xml = XMLTransformUtils.toString(XMLTransformUtils.toNode(workspaceFailedFiles));
        FileOutputStream fos = new FileOutputStream(saveFile);
        try {
            IOUtils.write(xml.getBytes(Charsets.UTF_8), fos);
        } finally {
            IOUtils.closeQuietly(fos);
        }
    }

    private void loadFailedFiles() {
        // A missing file, a path that is not a regular file, or a document that parses to null
        // leaves the map empty.
        if ((!saveFile.exists()) || (!saveFile.isFile())) return;

        final Document document = XMLTool.parse(saveFile);
        if (document == null) return;
        ConcurrentMap<File, ConcurrentMap<String, /* 工作节点ID */
        ConcurrentMap<File, /* 上传失败文件*/
        String /* 失败UploadTaskId*/>>> tempMap
                = DelegatingErrorHandlingCallable.invokeQuietly(new Callable<ConcurrentMap<File, ConcurrentMap<String, /* 工作节点ID */
        ConcurrentMap<File, /* 上传失败文件*/
        String /* 失败UploadTaskId*/>>>>() {
            @Override
            public ConcurrentMap<File, ConcurrentMap<String, /* 工作节点ID */
            ConcurrentMap<File, /* 上传失败文件*/
            String /* 失败UploadTaskId*/>>> call() throws Exception {
                return (ConcurrentMap<File, ConcurrentMap<String, ConcurrentMap<File, String>>>) XMLTransformUtils.fromNode(document);
            }
        });
        // The converted map is merged into the field only when it is non-null.
        if (tempMap != null) {
            workspaceFailedFiles.putAll(tempMap);
        }
    }

    @Override
    public synchronized DeployWorkspaceTask.FailedUploadTask[] getFailedUploadTasks(String workspaceBasePath, String workerId) {
        File path = null;
        try {
            path = new File(workspaceBasePath).getCanonicalFile();
        } catch (IOException e) {
            logger.debug(e.getMessage(), e);
            return null;
        }
        ConcurrentMap<String, ConcurrentMap<File, String>> uploadTask = workspaceFailedFiles.get(path);
        if (uploadTask == null) return null;
        ConcurrentMap<File, String> failedFiles = uploadTask.get(workerId);
        if (failedFiles == null) return null;

        Iterator<Map.Entry<File, String>> iter = failedFiles.entrySet().iterator();
        List<DeployWorkspaceTask.FailedUploadTask> list = new LinkedList<DeployWorkspaceTask.FailedUploadTask>();
        while (iter.hasNext()) {
            Map.Entry<File, String> entry = iter.next();
            list.add(new DeployWorkspaceTask.FailedUploadTask(entry.getKey(), entry.getValue()));
        }
        return list.toArray(new DeployWorkspaceTask.FailedUploadTask[list.size()]);
    }

    @Override
    public synchronized void clearFailedUploadTasks(String workspaceBasePath, String workerId) {
        File path = null;
        try {
            path = new File(workspaceBasePath).getCanonicalFile();
        } catch (IOException e) {
            logger.debug(e.getMessage(), e);
            return;
        }
        ConcurrentMap<String, ConcurrentMap<File, String>> uploadTask = workspaceFailedFiles.get(path);
        if (uploadTask == null) return;
        uploadTask.remove(workerId);
        if (uploadTask.isEmpty()) workspaceFailedFiles.remove(path);

        saveFailedFilesQuietly();
    }

    @Override
    public synchronized void addFailedFile(String workspaceBasePath, String workerId, File file, String uploadTaskId) {
        File filePath = null;
        File dirPath = null;
        try {
            filePath = file.getCanonicalFile();
            dirPath = new File(workspaceBasePath).getCanonicalFile();
        } catch (IOException e) {
            logger.debug(e.getMessage(), e);
            return;
        }
        ConcurrentMap<File, String> failedFiles = getOrCreateMap(
                getOrCreateMap(workspaceFailedFiles, dirPath),
                workerId);
        failedFiles.put(filePath, uploadTaskId);
        saveFailedFilesQuietly();
    }

    /**
     * Runs the save through invokeQuietly, so the mutators can save without declaring IOException.
     */
    private void saveFailedFilesQuietly() {
        DelegatingErrorHandlingCallable.invokeQuietly(saveTask);
    }

    /**
     * Uses putIfAbsent, so when another thread inserts a map for the key first, that map is
     * returned and no entries are split across two maps.
     */
    private static <T, K, V> ConcurrentMap<K, V> getOrCreateMap(
            final ConcurrentMap<T, ConcurrentMap<K, V>> map, final T key) {
        ConcurrentMap<K, V> value = map.get(key);
        if (value == null) {
            ConcurrentHashMap<K, V> newValue = new ConcurrentHashMap<K, V>();
            ConcurrentMap<K, V> priorValue = map.putIfAbsent(key, newValue);
            value = priorValue == null ? newValue : priorValue;
        }
        return value;
    }

    @Override
    public synchronized void removeFailedFile(String workspaceBasePath, String workerId, File file) {
        File path = null;
        try {
            path = new File(workspaceBasePath).getCanonicalFile();
        } catch (IOException e) {
            logger.debug(e.getMessage(), e);
            return;
        }
        ConcurrentMap<String, ConcurrentMap<File, String>> uploadTask = workspaceFailedFiles.get(path);
        if (uploadTask == null) return;
        ConcurrentMap<File, String> failedFiles = uploadTask.get(workerId);
        if (failedFiles == null) return;

        try {
            // The file is made canonical just as in addFailedFile, so it matches the stored key.
            // If that fails, the method returns before pruning or saving.
            failedFiles.remove(file.getCanonicalFile());
        } catch (IOException e) {
            logger.debug(e.getMessage(), e);
            return;
        }
        if (failedFiles.isEmpty()) uploadTask.remove(workerId);
        if (uploadTask.isEmpty()) workspaceFailedFiles.remove(path);

        saveFailedFilesQuietly();
    }

    @Override
    public synchronized void clearFailedUploadTasks(String workspaceBasePath) {
        try {
            workspaceFailedFiles.remove(new File(workspaceBasePath).getCanonicalFile());
            saveFailedFilesQuietly();
        } catch (IOException e) {
            logger.debug(e.getMessage(), e);
        }
    }

}
