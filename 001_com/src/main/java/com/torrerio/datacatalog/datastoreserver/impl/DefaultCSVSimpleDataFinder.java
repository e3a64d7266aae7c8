/*
 * Reads up to the first five lines of a CSV dataset and splits each line into fields, giving a
 * preview of its contents. getSimpledata picks the HDFS or local branch by share type. Each branch
 * narrows a directory down to one file and passes it to findSimpledata. findSimpledata reads the
 * lines through the shared HDFSClient or from the local file system, then splits them with a regex
 * built from the separator. The HDFSClient is created on first use unless one was passed to the
 * protected constructor.
 */
package com.torrerio.datacatalog.datastoreserver.impl;

import com.torrerio.datacatalog.datastoreserver.CSVSimpleDataFinder;
import com.torrerio.services.components.commontypes.BigDataFileShareInfo;
import com.torrerio.services.components.commontypes.BigDataFileShareType;
import com.torrerio.services.components.commontypes.CSVDatasetInfo;
import com.torrerio.services.components.commontypes.HdfsKerberosSetting;
import com.torrerio.services.util.Tool;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * csv 简单数据查找类
 */
public class DefaultCSVSimpleDataFinder implements CSVSimpleDataFinder {
    private static final String COMMA = ",";
    private HDFSClient hdfsClient;

    public DefaultCSVSimpleDataFinder() {
    }

    protected DefaultCSVSimpleDataFinder(HDFSClient hdfsClient) {
        this.hdfsClient = hdfsClient;
    }

    @Override
    public String[][] getSimpledata(BigDataFileShareInfo fileshareInfo, CSVDatasetInfo datasetInfo) {
        // A dataset with no url yields null rather than an exception, the same result callers get
        // for an unreadable or non-delimited file.
        if (datasetInfo.url == null) {
            return null;
        }

        // The share encoding falls back to utf-8 when null or empty, and it decodes the lines on
        // both branches.
        String encode = fileshareInfo.encode;
        if (encode == null || "".equals(encode))
            encode = "utf-8";

        // Any type other than HDFS, including null, is read as a local path.
        if (BigDataFileShareType.HDFS.equals(fileshareInfo.type)) {
            return this.readHdfsSimpledata(fileshareInfo.userName, datasetInfo, fileshareInfo.hdfsKerberosSetting, fileshareInfo.isHa, fileshareInfo.coreXml, fileshareInfo.hdfsXml, encode);
        } else {
            return this.readLocalSimpledata(fileshareInfo.userName, datasetInfo, fileshareInfo.hdfsKerberosSetting, fileshareInfo.isHa, fileshareInfo.coreXml, fileshareInfo.hdfsXml, encode);
        }
    }

    /**
     * 读取HDFS模式文件数据
     */
    private String[][] readHdfsSimpledata(String userName, CSVDatasetInfo datasetInfo, HdfsKerberosSetting hdfsKerberosSetting, boolean isHa, String coreXml, String hdfsXml, String encode) {
        if (hdfsClient == null) {
            hdfsClient = new HDFSClient();
        }
        String url = datasetInfo.url;
        // A directory url is replaced by the single child path that randomChildPath returns, so
        // only one file inside the directory is sampled.
        if (hdfsClient.isDirectory(url, userName, hdfsKerberosSetting, isHa, coreXml, hdfsXml)) {
            url = hdfsClient.randomChildPath(url, userName, true, hdfsKerberosSetting, isHa, coreXml, hdfsXml);
        }
        return this.findSimpledata(url, userName, true, datasetInfo.separator, hdfsKerberosSetting, isHa, coreXml, hdfsXml, encode);
    }

    private String[][] readLocalSimpledata(String userName, CSVDatasetInfo datasetInfo, HdfsKerberosSetting hdfsKerberosSetting, boolean isHa, String coreXml, String hdfsXml, String encode) {
        File file;
        // The url is resolved through Tool.getApplicationPath before the file system is touched.
        String path = Tool.getApplicationPath(datasetInfo.url);
        file = new File(path);
        if (file.isDirectory()) {
            File[] files = file.listFiles();
            // When several entries end in csv, the last one in listFiles order wins, and File does
            // not define that order. If none match, file stays the directory itself.
            for (int i = 0; i < files.length; i++) {
                // The suffix is everything after the last dot and is case-sensitive: a name with
                // no dot such as data yields data, and a.CSV yields CSV, so neither one counts.
                String suffix = files[i].getName().substring(files[i].getName().lastIndexOf('.') + 1);
                if (suffix != null && suffix.equals("csv")) {
                    file = files[i];
                }
            }
        }
        String fileName = file.getName();
        String suffix = fileName.substring(fileName.lastIndexOf('.') + 1);
        // This also rejects a directory that held no csv entry, because the directory's own name
        // is checked here.
        if (!suffix.equals("csv")) {
            throw new IllegalArgumentException(path + " is not csv file");
        }
        return this.findSimpledata(file.getAbsolutePath(), userName, false, datasetInfo.separator, hdfsKerberosSetting, isHa, coreXml, hdfsXml, encode);
    }

    /**
     * 从文件里面读取简单数据
     *
     * @param dataPath    文件路径（可以是本地路径也可以是HDSF）
     * @param isHdfsPath  是否为HDSF文件
     * @param separator   分隔符
     * @param hdfsKerberosSetting kerberos 配置
     * @param encode 字符编码
     */
    protected String[][] findSimpledata(String dataPath, String userName, boolean isHdfsPath, String separator, HdfsKerberosSetting hdfsKerberosSetting, boolean isHa, String coreXml, String hdfsXml, String encode) {
        if (this.hdfsClient == null) {
            this.hdfsClient = new HDFSClient();
        }
        // An empty or null separator defaults to a comma.
        if (StringUtils.isEmpty(separator)) {
            separator = COMMA;
        }
        String[] firstFiveLines = null;
        if (isHdfsPath) {
            firstFiveLines = this.hdfsClient.readLines(dataPath, userName, 5, hdfsKerberosSetting, isHa, coreXml, hdfsXml, encode);
        } else { // 当成本地路径
            firstFiveLines = this.readFirstLines(new File(dataPath), 5, encode);
        }
        // Null from either reader, meaning a missing or unreadable file, or zero lines read gives
        // null.
        if (ArrayUtils.isEmpty(firstFiveLines)) {
            return null;
        }
        // There is one slot per line read. Rows for empty lines stay null, so callers must expect
        // null entries.
        String[][] resultArray = new String[firstFiveLines.length][];
        for (int i = 0; i < firstFiveLines.length; i++) {
            String firstLine = firstFiveLines[i];
            if (StringUtils.isEmpty(firstLine)) {
                continue;
            }
            // CSV要求在使用逗号分隔时，如逗号是字段值时，这个字段要以双引号包起来
            if (!firstLine.contains(separator)) {
                // A single non-empty line without the separator aborts the whole preview with
                // null, even if earlier lines were already split.
                return null;
            }
            // 用正则的办法来切分行
            Pattern pattern = Pattern.compile("((" + Pattern.quote(separator) + ")|(^))(\"[^\"]*\")*[^" + Pattern.quote(separator) + "]*");
            List<String> result = new LinkedList<>();
            Matcher m = pattern.matcher(firstLine);
            while (m.find()) {
                // This strips the leading separator that every match but the first carries, giving
                // a, "b,c" and d in the example.
                result.add(m.group().replaceAll("^" + Pattern.quote(separator), ""));
            }

            if (result.isEmpty()) {
                continue;
            }
            String[] firstArray = new String[result.size()];
            result.toArray(firstArray);
            if (!ArrayUtils.isEmpty(firstArray)) {
                // Each field goes through DataStoreUtils.cutQuotation, and the list is copied back
                // into firstArray in place, which works because the sizes match exactly.
                Arrays.asList(firstArray).stream().map(DataStoreUtils::cutQuotation).collect(Collectors.toList()).toArray(firstArray);
            }
            resultArray[i] = firstArray;
        }
        return resultArray;
    }

    /**
     * The parameter five is the number of lines to read. A missing file and any other IO error
     * both return null, which findSimpledata treats as no data. Try-with-resources closes the
     * stream.
     */
    private String[] readFirstLines(File file, int five, String encode) {
        try (FileInputStream fileInputStream = new FileInputStream(file)) {
            return DataStoreUtils.readFirstLines(fileInputStream, five, encode);
        } catch (FileNotFoundException e) {
            return null;
        } catch (IOException ignored) {
            return null;
        }
    }


}
