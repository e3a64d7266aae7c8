/*
 * Resolves dataset paths and sample content on HDFS for the finder logic inherited from
 * AbstractDatasetsFinder. All file-system work goes to an HDFSClient, which is created lazily when
 * none was injected. A URL that is an HDFS directory is treated as a folder of datasets, and
 * anything else as a single file. getFinderProvider picks a provider from a map keyed by
 * "directory" or the file suffix, and readFileContent picks a sample line from the first lines of
 * a file.
 */
package com.torrerio.datacatalog.datastoreserver.impl;

import com.google.common.collect.Maps;
import com.torrerio.datacatalog.datastoreserver.DatasetFinderProvider;
import com.torrerio.datacatalog.resource.AllResource;
import com.torrerio.services.components.commontypes.HdfsKerberosSetting;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;

import java.util.List;
import java.util.Map;

import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.cal10n.LocLogger;

/**
 * 从 hdsf 上获取 datasets
 *
 */
public class HDFSDatasetsFinder extends AbstractDatasetsFinder {

    private static final ResourceManager resourceManager = new ResourceManager("com.torrerio.bigdata.AllResources");
    private static final LocLogger logger = LogUtil.getLocLogger(HDFSDatasetsFinder.class, resourceManager);

    // 保存 DatasetFinderProvider
    private Map<String, DatasetFinderProvider> providers = Maps.newHashMap();

    private HDFSClient hdfsClient;

    public HDFSDatasetsFinder() {
        // Keys other than "directory" are compared with a URL's suffix text, so "index" serves
        // paths ending in .index, such as the Hodor.index entries the client lists, with the
        // directory provider.
        providers.put("csv", new AbstractDatasetsFinder.CSVDatasetFinderProvider());
        providers.put("directory", new AbstractDatasetsFinder.DirectoryDatasetFinderProvider());
        providers.put("index", new AbstractDatasetsFinder.DirectoryDatasetFinderProvider());
        providers.put("tif", new AbstractDatasetsFinder.TIFFDatasetFinderProvider());
    }

    public HDFSDatasetsFinder(HDFSClient hdfsClient) {
        this();
        this.hdfsClient = hdfsClient;
    }

    @Override
    String getPathName(String url, boolean hasSuffix) {
        String filePath = url;
        if (filePath.endsWith("/")) {
            filePath = filePath.substring(0, filePath.length() - 1);
        }
        String dataset_name = filePath.substring(filePath.lastIndexOf('/') + 1, filePath.length());
        if (!hasSuffix) {
            return dataset_name;
        }
        if (dataset_name.indexOf('.') == -1) {
            return dataset_name;
        }
        return dataset_name.substring(0, dataset_name.lastIndexOf('.'));
    }

    @Override
    String[] findDataPaths(String url, String userName, HdfsKerberosSetting hdfsKerberosSetting, boolean isHa, String coreXml, String hdfsXml) {
        // Lazy creation covers the no-argument constructor, which sets no client.
        if (hdfsClient == null) {
            hdfsClient = new HDFSClient();
        }
        if (this.isDataPathAvailable(url, userName, hdfsKerberosSetting, isHa, coreXml, hdfsXml)) {
            // The listing is non-recursive, so a directory yields the files directly under url
            // plus its subdirectories and their index files.
            List<String> paths = hdfsClient.listChildPaths(url, userName, false, hdfsKerberosSetting, isHa, coreXml, hdfsXml);
            return paths.toArray(new String[paths.size()]);
        }
        // When the URL is not a directory, it must pass the inherited type check and is then
        // returned as the single path.
        if (!isSupportDataType(url)) {
            throw new IllegalStateException("The shared file directory is illegal. You need input a folder path, or a file path that ends with .csv.");
        }
        return new String[]{url};
    }

    @Override
    boolean isDataPathAvailable(String url, String userName, HdfsKerberosSetting hdfsKerberosSetting, boolean isHa, String coreXml, String hdfsXml) {
        if (hdfsClient == null) {
            hdfsClient = new HDFSClient();
        }
        return hdfsClient.isDirectory(url, userName, hdfsKerberosSetting, isHa, coreXml, hdfsXml);
    }

    @Override
    String getFullUrl(String url, String userName) {
        // URLs are used unchanged; userName plays no part here.
        return url;
    }

    @Override
    String readFileContent(String url, String userName, boolean isDir, HdfsKerberosSetting hdfsKerberosSetting, boolean isHa, String coreXml, String hdfsXml, String encode) {
        if (hdfsClient == null) {
            hdfsClient = new HDFSClient();
        }

        String filePath = null;
        if (this.isDataPathAvailable(url, userName, hdfsKerberosSetting, isHa, coreXml, hdfsXml)) {
            // For a directory, the first .csv among its children is sampled, and isDir also
            // decides whether that listing recurses.
            filePath = hdfsClient.randomChildPath(url, userName, isDir, hdfsKerberosSetting, isHa, coreXml, hdfsXml);
        } else {
            filePath = url;
        }
        // Only the first five lines are read, so the loop below sees at most five.
        String[] lines = hdfsClient.readLines(filePath, userName, 5, hdfsKerberosSetting, isHa, coreXml, hdfsXml, encode);
        // Covers both the null that readLines returns on an I/O failure and an empty file.
        if (ArrayUtils.isEmpty(lines)) {
            return null;
        }

        int count = 1;
        for (int i = 0; i < lines.length; i++) {
            String line = lines[i];
            // 跳过空行
            if (StringUtils.isEmpty(line)) {
                continue;
            }
            // A file returns its first non-blank line and a directory its second: lines "id,name",
            // "", "1,a" give "1,a" for a directory.
            if (!isDir) {
                return line;
            }
            if (count == 2) {
                return line;
            }
            count++;
        }
        // A directory sample with fewer than two non-blank lines gives null.
        return null;
    }

    @Override
    String readIndexFile(String url, String userName, HdfsKerberosSetting hdfsKerberosSetting, boolean isHa, String coreXml, String hdfsXml, String encode) {
        if (hdfsClient == null) {
            hdfsClient = new HDFSClient();
        }
        return hdfsClient.readAll(url, userName, hdfsKerberosSetting, isHa, coreXml, hdfsXml, encode);
    }


    @Override
    DatasetFinderProvider getFinderProvider(String url, String userName, HdfsKerberosSetting setting, boolean isHa, String coreXml, String hdfsXml) {
        String type = null;
        try {
            boolean isDir = isDataPathAvailable(url, userName, setting, isHa, coreXml, hdfsXml);
            if (isDir) {
                return providers.get("directory");
            }
        } catch (Exception e) {
            // 无法判断是否为目录时按文件处理
        }
        // Without a dot the whole URL becomes the suffix and matches no key; an unknown suffix is
        // logged and null is returned, so callers must handle null.
        String suffix = url.substring(url.lastIndexOf('.') + 1);
        type = suffix;
        DatasetFinderProvider finderProvider = providers.get(type);
        if (finderProvider == null) {
            logger.warn(AllResource.HDFSDatasetFinderProvider_NOT_EXIST, type);
        }
        return finderProvider;
    }

}
