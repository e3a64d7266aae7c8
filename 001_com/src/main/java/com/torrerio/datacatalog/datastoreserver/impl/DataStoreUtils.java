package com.torrerio.datacatalog.datastoreserver.impl;

import com.google.common.collect.Lists;
import com.torrerio.services.components.commontypes.BigDataFileShareDatasetInfo;
import com.torrerio.services.components.commontypes.BigDataFileShareInfo;
import com.torrerio.services.components.commontypes.CSVFieldInfo;
import com.torrerio.services.components.commontypes.CSVFieldType;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.List;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 数据目录的工具方法：文件共享及其数据集的查找与更新、CSV 文件的读取、字段信息与元信息
 */
public class DataStoreUtils {

    private DataStoreUtils() {
    }

    /**
     * A null collection gives a new empty list. Otherwise the result is a copy, so changing it
     * leaves the collection alone.
     */
    public static <T> List<T> collectionToList(Collection<T> collection) {
        return collection == null ? Lists.newArrayList() : Lists.newArrayList(collection);
    }

    /**
     * 名称为 name 的文件共享，没有时为 null
     */
    public static BigDataFileShareInfo findBigDataFileShare(List<BigDataFileShareInfo> infos, String name) {
        if (infos == null) {
            return null;
        }
        for (BigDataFileShareInfo info : infos) {
            // Null entries are skipped. StringUtils.equals is null-safe, so a null name matches a
            // file share whose name is null.
            if (info != null && StringUtils.equals(info.name, name)) {
                return info;
            }
        }
        return null;
    }

    /**
     * 名称为 datasetName 的数据集在文件共享中的位置，没有时为 -1
     */
    public static int findDatasetIndex(BigDataFileShareInfo info, String datasetName) {
        if (info == null || info.datasets == null) {
            return -1;
        }
        // With duplicate names, the first match wins.
        for (int i = 0; i < info.datasets.size(); i++) {
            BigDataFileShareDatasetInfo dataset = info.datasets.get(i);
            if (dataset != null && StringUtils.equals(dataset.name, datasetName)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * 以 dataset 替换文件共享中同名的数据集，没有同名的数据集时添加
     */
    public static void updateDateset(BigDataFileShareInfo info, BigDataFileShareDatasetInfo dataset) {
        // A null file share or dataset changes nothing.
        if (info == null || dataset == null) {
            return;
        }
        if (info.datasets == null) {
            info.datasets = Lists.newArrayList();
        }
        // Only the first of several datasets with the same name is replaced.
        int index = findDatasetIndex(info, dataset.name);
        if (index >= 0) {
            info.datasets.set(index, dataset);
        } else {
            info.datasets.add(dataset);
        }
    }

    public static void deleteDataset(BigDataFileShareInfo info, String datasetName) {
        // findDatasetIndex gives -1 for a null file share or dataset list, so the list is touched
        // only on a match. The int index selects remove by position.
        int index = findDatasetIndex(info, datasetName);
        if (index >= 0) {
            info.datasets.remove(index);
        }
    }

    /**
     * 去掉值两端的引号
     */
    public static String cutQuotation(String value) {
        if (value == null) {
            return null;
        }
        String result = value.trim();
        // At least two characters are needed, so a lone quote is kept. For example "a" becomes a,
        // while mixed quotes such as "a' and inner pairs stay.
        if (result.length() >= 2 && (result.startsWith("\"") && result.endsWith("\"") || result.startsWith("'") && result.endsWith("'"))) {
            result = result.substring(1, result.length() - 1);
        }
        return result;
    }

    /**
     * 流的前 lineCount 行
     */
    public static String[] readFirstLines(InputStream inputStream, int lineCount, String encode) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, charset(encode)));
        List<String> lines = Lists.newArrayList();
        String line;
        // The size check comes first, so no line past lineCount is taken from the stream. A
        // lineCount of 0 or less gives an empty array. The reader is not closed, so the caller
        // keeps the stream.
        while (lines.size() < lineCount && (line = reader.readLine()) != null) {
            lines.add(line);
        }
        return lines.toArray(new String[lines.size()]);
    }

    /**
     * 流的全部内容
     */
    public static String readAllLines(InputStream inputStream, String encode) throws IOException {
        // The whole stream is held in memory as one string.
        return IOUtils.toString(inputStream, charset(encode));
    }

    /**
     * CSV 文件各列的字段信息。已有的字段信息与样本数据的列数一致时保留；否则由样本数据得出：首行为表头时以表头为字段名，
     * 否则为 col 加列号；X、Y 列及样本中都是数值的列为 DOUBLE，其他列为 WTEXT。
     *
     * @param simpledata 文件的前几行，已按分隔符拆分
     */
    public static CSVFieldInfo[] fieldInfos(int xIndex, int yIndex, boolean firstRowIsHead, String[][] simpledata, CSVFieldInfo[] fieldInfos) {
        // With nothing to sample, the given field infos come back unchanged, and may be null.
        if (simpledata == null || simpledata.length == 0 || simpledata[0] == null) {
            return fieldInfos;
        }
        // The first row sets the column count. Extra columns in later rows are ignored.
        int columnCount = simpledata[0].length;
        if (fieldInfos != null && fieldInfos.length == columnCount) {
            return fieldInfos;
        }
        // The header row does not count in the numeric check.
        int firstDataRow = firstRowIsHead ? 1 : 0;
        CSVFieldInfo[] result = new CSVFieldInfo[columnCount];
        for (int i = 0; i < columnCount; i++) {
            // Columns without a header are named col0, col1, col2 and so on.
            String name = firstRowIsHead ? simpledata[0][i] : "col" + i;
            boolean numeric = true;
            for (int row = firstDataRow; row < simpledata.length; row++) {
                // Null rows, and rows too short to reach this column, don't make it non-numeric.
                // So with only a header row, every column becomes DOUBLE.
                if (simpledata[row] != null && i < simpledata[row].length && !isNumeric(simpledata[row][i])) {
                    numeric = false;
                    break;
                }
            }
            // X and Y columns are DOUBLE even with text samples. An index of -1 matches no column.
            CSVFieldType type = (i == xIndex || i == yIndex || numeric) ? CSVFieldType.DOUBLE : CSVFieldType.WTEXT;
            result[i] = new CSVFieldInfo(name, type);
        }
        return result;
    }

    /**
     * CSV 数据集的元信息（JSON）：X、Y 列，首行是否为表头，投影及字段信息；字段信息先由样本数据补齐。
     */
    public static String createCSVMetaContent(int xIndex, int yIndex, boolean firstRowIsHead, String[][] simpledata, int prjCoordsys,
                                              CSVFieldInfo[] fieldInfos) {
        return createCSVMetaContent(xIndex, yIndex, firstRowIsHead, prjCoordsys, fieldInfos(xIndex, yIndex, firstRowIsHead, simpledata, fieldInfos));
    }

    /**
     * CSV 数据集的元信息（JSON）：X、Y 列，首行是否为表头，投影及字段信息
     */
    public static String createCSVMetaContent(int xIndex, int yIndex, boolean firstRowIsHead, int prjCoordsys, CSVFieldInfo[] fieldInfos) {
        JSONObject meta = new JSONObject();
        meta.put("xIndex", xIndex);
        meta.put("yIndex", yIndex);
        meta.put("firstRowIsHead", firstRowIsHead);
        meta.put("prjCoordsys", prjCoordsys);
        JSONArray fields = new JSONArray();
        // Null field infos give an empty fieldInfo array.
        if (fieldInfos != null) {
            for (CSVFieldInfo fieldInfo : fieldInfos) {
                JSONObject field = new JSONObject();
                field.put("name", fieldInfo.name);
                // org.json drops a key whose value is null, so a field with no type, or no name,
                // leaves that key out.
                field.put("type", fieldInfo.type == null ? null : fieldInfo.type.name());
                fields.put(field);
            }
        }
        meta.put("fieldInfo", fields);
        return meta.toString();
    }

    private static boolean isNumeric(String value) {
        String text = cutQuotation(value);
        // An empty text, after trimming and cutting quotes, is not numeric. Anything
        // Double.parseDouble accepts counts, such as '2', 1e3, NaN or Infinity.
        if (StringUtils.isEmpty(text)) {
            return false;
        }
        try {
            Double.parseDouble(text);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    private static Charset charset(String encode) {
        // A null or empty encoding means UTF-8. An unknown name makes Charset.forName throw.
        return StringUtils.isEmpty(encode) ? StandardCharsets.UTF_8 : Charset.forName(encode);
    }
}
