/*
 * Reads model metadata from an .sdm file under a local directory given by a file-share record.
 * findMLModel resolves the directory, takes one entry whose name ends in "sdm", and scans it line
 * by line for known keys. The keys fill one MLModelDetailInfo, which is returned in a
 * single-element list. A missing path, a path that itself ends in sdm, a directory with no match
 * and a read error are each thrown as IllegalStateException.
 */
package com.torrerio.datacatalog.datastoreserver.impl;

import com.google.common.collect.Lists;
import com.torrerio.services.components.commontypes.MLModelDetailInfo;
import com.torrerio.services.components.commontypes.MLModelFileShareInfo;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.Tool;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.List;

import org.slf4j.cal10n.LocLogger;

public class MLModelsFinder {
    private static final LocLogger logger = LogUtil.getLocLogger(MLModelsFinder.class);

    protected final static String SDM = "sdm";

    public List<MLModelDetailInfo> findMLModel(MLModelFileShareInfo fileshareInfo) {
        String url = fileshareInfo.url;
        // The share URL is passed through Tool.getApplicationPath, and that result is what gets
        // checked and listed.
        String baseUrl = Tool.getApplicationPath(url);
        File parentPath = new File(baseUrl);
        if (!parentPath.exists()) {
            logger.info("{} not exists", url);
            throw new IllegalStateException("The path does't exist:" + url);
        }
        // The test ignores case and matches any path ending in those three letters, not only
        // ".sdm".
        if (baseUrl.toLowerCase().endsWith(SDM)) {
            throw new IllegalStateException("Set the parent directory");
        }

        File[] files = parentPath.listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                // Matches names ending in "sdm" in any case, with or without a dot before it.
                return name.toLowerCase().endsWith(SDM);
            }
        });
        // listFiles returns null when the path is not a directory or cannot be read, so a plain
        // file also ends here.
        if (files == null||files.length<=0) {
            logger.info("The path in {} has no .sdm file", url);
            throw new IllegalStateException("The path in " + url + " has no .sdm file");
        }
        String filePath;
        // Only the first match is used, and listFiles guarantees no order, so with several .sdm
        // files the chosen one can vary.
        File file = files[0];
        try {
            filePath = file.getCanonicalPath();
        } catch (IOException e) {
            logger.info("Failed to get sdm file path", e);
            throw new IllegalStateException("Failed to get sdm file path");

        }
        List<MLModelDetailInfo> models = Lists.newArrayList();
        MLModelDetailInfo modelDetailInfo = null;
        modelDetailInfo = new MLModelDetailInfo();
        // The name joins the share name and the file name without its extension: share "roads"
        // with "net.sdm" gives "roads_net".
        modelDetailInfo.name = fileshareInfo.name + "_" + getFileBaseName(filePath, true);
        // resolvePath ignores the user and returns Tool.getApplicationPath of the canonical path.
        modelDetailInfo.url = resolvePath(filePath, fileshareInfo.userName);

        File file1 = new File(filePath);
        // FileReader decodes with the platform default charset.
        try (BufferedReader reader = new BufferedReader(new FileReader(file1))) {
            String line = null;
            int lineNumber = 1;
            while ((line = reader.readLine()) != null) {
                // Keys are tested in this order and each line sets at most one field; a later line
                // with the same key overwrites the earlier value.
                if (line.contains("framework")) {
                    modelDetailInfo.framework = extractValue(line, "framework");
                } else if (line.contains("model_type")) {
                    modelDetailInfo.modelType = extractValue(line, "model_type");
                } else if (line.contains("model_architecture")) {
                    modelDetailInfo.modelArchitecture = extractValue(line, "model_architecture");
                }else if (line.contains("model_categorys")) {
                    modelDetailInfo.modelCategories= extractValue(line, "model_categorys");
                }else if (line.contains("signature_name")) {
                    modelDetailInfo.signatureName = extractValue(line, "signature_name");
                }else if (line.contains("is_stretch")) {
                    modelDetailInfo.isStretch = extractValue(line, "is_stretch");
                }else if (line.contains("batch_size")) {
                    modelDetailInfo.batchSize = extractValue(line, "batch_size");
                }
                lineNumber++;
            }
        } catch (IOException e) {
            logger.info("Failed to read sdm file", e);
            throw new IllegalStateException("Failed to read sdm file");
        }
        models.add(modelDetailInfo);
        return models;
    }

    private String getFileBaseName(String filePath, boolean onlyName) {
        File file = new File(filePath);
        String name = file.getName();
        if (!onlyName) {
            return name;
        }
        if (name.indexOf('.') == -1) {
            return name;
        }
        return name.substring(0, name.lastIndexOf('.'));
    }

    private String resolvePath(String filePath, String nativeUser) {
        return Tool.getApplicationPath(filePath);
    }

    /**
     * Returns everything after the first occurrence of the key plus one separator character,
     * without trimming: "batch_size=8" gives "8".
     */
    private String extractValue(String line, String key) {
        int startIndex = line.indexOf(key) + key.length() + 1;
        int endIndex = line.length();
        return line.substring(startIndex, endIndex);
    }
}
