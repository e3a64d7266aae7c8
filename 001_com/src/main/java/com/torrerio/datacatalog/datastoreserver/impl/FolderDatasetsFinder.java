/*
 * Local-disk form of AbstractDatasetsFinder. It resolves a URL to an application path and then
 * either lists a folder's entries or accepts a single supported file. It picks a
 * DatasetFinderProvider by folder or file suffix, and reads a sample line or a whole file from
 * disk. The user, HDFS and Kerberos parameters the base signatures require are ignored here.
 * readFileContent resolves its path through getFullUrl, while readIndexFile, isDataPathAvailable
 * and getFinderProvider use the path as passed.
 */
package com.torrerio.datacatalog.datastoreserver.impl;

import com.google.common.collect.Maps;
import com.torrerio.datacatalog.datastoreserver.DatasetFinderProvider;
import com.torrerio.services.components.commontypes.HdfsKerberosSetting;
import com.torrerio.services.util.Tool;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.IOException;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;

public class FolderDatasetsFinder extends AbstractDatasetsFinder {
    /**
     * Keys are lower-case suffixes without the dot, plus "directory" for folders. Lookup is
     * case-sensitive, so "DATA.CSV" finds no provider.
     */
    private Map<String, DatasetFinderProvider> finderProviders = Maps.newHashMap();

    public FolderDatasetsFinder(){
        finderProviders.put("csv", new CSVDatasetFinderProvider());
        finderProviders.put("udb", new UDBDatasetFinderProvider());
        finderProviders.put("udbx", new UDBXDatasetFinderProvider());
        finderProviders.put("directory", new DirectoryDatasetFinderProvider());
        finderProviders.put("tif", new TIFFDatasetFinderProvider());

    }

    @Override
    String[] findDataPaths(String url, String userName, HdfsKerberosSetting hdfsKerberosSetting, boolean hdfsIsproxy, String hdfsPrincipal, String hdfsKeytab) {
        // The trimmed path drives the suffix check and the single-file result, while the existence
        // and folder checks use the resolved application path.
        String path = url.trim();
        String applicationPath = Tool.getApplicationPath(path);
        File sourceDir = new File(applicationPath);
        if (!sourceDir.exists()) {
            throw new IllegalStateException("The file does't exist:" + applicationPath);
        }
        boolean isAvailable = isDataPathAvailable(applicationPath, userName, hdfsKerberosSetting, hdfsIsproxy, hdfsPrincipal, hdfsKeytab);
        if (!isAvailable) {
            // A path that is not a folder is accepted only if the base's isSupportDataType
            // approves it, and it is returned unresolved as a one-element array.
            if (!isSupportDataType(path)) {
                throw new IllegalStateException("The shared file directory is illegal. You need input a folder path, or a file path that ends with .csv");
            }
            return new String[]{path};
        }
        // Every direct entry, files and subfolders alike, is returned as an absolute path. The
        // listing is neither filtered nor recursive, and File.listFiles gives no ordering
        // guarantee.
        File[] files = sourceDir.listFiles();
        String[] paths = new String[files.length];
        for (int i = 0; i < files.length; i++) {
            paths[i] = files[i].getAbsolutePath();
        }
        return paths;
    }

    @Override
    boolean isDataPathAvailable(String url, String userName, HdfsKerberosSetting hdfsKerberosSetting, boolean hdfsIsproxy, String hdfsPrincipal, String hdfsKeytab) {
        File dir = new File(url);
        return dir.isDirectory();

    }

    @Override
    String getPathName(String path, boolean isDir) {
        File file = new File(path);
        String name = file.getName();
        // Files keep their full name, and folders lose the text from the last dot. Example:
        // "/data/roads.v2" gives "roads" as a folder and "roads.v2" as a file; "/data/roads" gives
        // "roads" either way.
        if (!isDir) {
            return name;
        }
		if(name.indexOf('.') == -1){
			return name;
		}

        return name.substring(0, name.lastIndexOf('.'));
    }

    @Override
    String getFullUrl(String url, String userName) {
        return Tool.getApplicationPath(url);
    }

    @Override
    String readFileContent(String filePath, String userName, boolean hasTitle, HdfsKerberosSetting hdfsKerberosSetting, boolean hdfsIsproxy, String hdfsPrincipal, String hdfsKeytab,
            String charsetName) {
        String fullPath = getFullUrl(filePath, userName);
        File targetFile = new File(fullPath);
        if (targetFile.isDirectory()) {
            File[] files = targetFile.listFiles(new FileFilter() {
                @Override
                public boolean accept(File pathname) {
                    return pathname.getPath().endsWith(".csv");
                }
            });

            // For a folder, the first .csv entry returned by listFiles is read, and listFiles does
            // not define which one comes first.
            targetFile = files[0];
        }
        // rowNumber counts non-empty lines. Without a title the first non-empty line is returned;
        // with a title the second one is returned, skipping the header. Example: the lines
        // "name,x", "", "a,1" with hasTitle give "a,1".
        int rowNumber = 1;
        // Decodes with charsetName when given, otherwise with the platform charset.
        try (BufferedReader bufferedReader = new BufferedReader(StringUtils.isEmpty(charsetName)
                ? new InputStreamReader(new FileInputStream(targetFile))
                : new InputStreamReader(new FileInputStream(targetFile), charsetName))) {
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                if (StringUtils.isEmpty(line)) {
                    continue;
                }
                if (!hasTitle) {
                    return line;
                }
                if (rowNumber == 2) {
                    return line;
                }
                rowNumber++;
            }
        } catch (IOException e) {
            // Read errors and files with too few non-empty lines both yield null.
            return null;
        }
        return null;
    }

    @Override
    String readIndexFile(String filePath, String userName, HdfsKerberosSetting hdfsKerberosSetting, boolean hdfsIsproxy, String hdfsPrincipal, String hdfsKeytab, String charsetName) {
        String result;
        try {
            // Unlike readFileContent, filePath is not resolved through getFullUrl, and any read
            // error gives null.
            result = FileUtils.readFileToString(new File(filePath), charsetName);
        } catch (IOException e) {
            return null;
        }
        return result;
    }

    @Override
    DatasetFinderProvider getFinderProvider(String dataPath, String userName, HdfsKerberosSetting hdfsKerberosSetting, boolean hdfsIsproxy, String hdfsPrincipal, String hdfsKeytab) {
        // Folders take the directory provider before any suffix is considered.
        if (isDataPathAvailable(dataPath, userName, hdfsKerberosSetting, hdfsIsproxy, hdfsPrincipal, hdfsKeytab)) {
            return finderProviders.get("directory");
        }

        // The suffix is the text after the last dot in the whole path. Example: "/d/roads.csv"
        // gives "csv", while a path with no dot gives "", which has no provider, so null is
        // returned.
        String suffix = dataPath.indexOf('.') == -1 ? (""):dataPath.subSequence(dataPath.lastIndexOf('.') + 1, dataPath.length()).toString();
        return finderProviders.get(suffix);
    }

}
