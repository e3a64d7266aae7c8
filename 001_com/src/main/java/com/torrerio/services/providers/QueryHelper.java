/*
 * Converts between the service layer's query and metadata types and the data engine's types.
 * getQueryParameter turns a service QueryParameter into an engine query. It screens the attribute
 * filter against a configurable blacklist (filterSQL and filterString, driven by the static
 * queryFilterEnabled and queryFilterString), adds requested ids to the filter, copies join and
 * link items, and derives result field names, aliasing joined columns as TABLE___FIELD. The
 * recordset readers then walk an engine Recordset from a start position to an end position and
 * turn each record into a Feature with string values and converted geometry, optionally
 * reprojected and resampled. Most readers close and dispose the recordset afterwards.
 * getDatasetInfo separately describes a dataset's metadata.
 */
package com.torrerio.services.providers;

import com.torrerio.data.Colors;
import com.torrerio.data.CursorType;
import com.torrerio.data.Dataset;
import com.torrerio.data.DatasetGrid;
import com.torrerio.data.DatasetImage;
import com.torrerio.data.DatasetVector;
import com.torrerio.data.Datasets;
import com.torrerio.data.Datasource;
import com.torrerio.data.EngineType;
import com.torrerio.data.FieldInfo;
import com.torrerio.data.FieldInfos;
import com.torrerio.data.Geometrist;
import com.torrerio.data.Geometry;
import com.torrerio.data.JoinItem;
import com.torrerio.data.JoinItems;
import com.torrerio.data.JoinType;
import com.torrerio.data.LinkItem;
import com.torrerio.data.LinkItems;
import com.torrerio.data.PrjCoordSys;
import com.torrerio.data.ResampleType;
import com.torrerio.services.components.commontypes.Charset;
import com.torrerio.services.components.commontypes.DatasetGridInfo;
import com.torrerio.services.components.commontypes.DatasetImageInfo;
import com.torrerio.services.components.commontypes.DatasetInfo;
import com.torrerio.services.components.commontypes.DatasetType;
import com.torrerio.services.components.commontypes.DatasetVectorInfo;
import com.torrerio.services.components.commontypes.DatasourceConnectionInfo;
import com.torrerio.services.components.commontypes.EncodeType;
import com.torrerio.services.components.commontypes.Feature;
import com.torrerio.services.components.commontypes.FieldType;
import com.torrerio.services.components.commontypes.PixelFormat;
import com.torrerio.services.components.commontypes.QueryParameter;
import com.torrerio.services.components.commontypes.Recordset;
import com.torrerio.services.providers.util.CloudTransformationUtil;
import com.torrerio.services.providers.util.ColorUtil;
import com.torrerio.services.providers.util.CommontypesConversion;
import com.torrerio.services.util.CoordinateConversionToolUseUGO;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * Holds only static members and static configuration, so every caller in the process shares the
 * same filter settings.
 */
public final class QueryHelper {
    /**
     * Name of the geometry column, compared without case; it is left out of the generated join
     * field lists so only attribute columns get aliases.
     */
    private static final String GEOMETRY_FIELD = "SMGEOMETRY";
    /**
     * Replaces the dot between table and field in aliases, so "ROADS.NAME" gets the alias
     * "ROADS___NAME"; getReturnFieldName applies the same replacement, so a requested dotted name
     * can be found among the recordset's column names.
     */
    private static final String JOIN_SEPARATOR = "___";
    /**
     * The spaces on both sides mean only a standalone word matches; getIndexOfAS lowercases before
     * searching, so "AS" or "As" are found as well.
     */
    private static final String AS_KEYWORD = " as ";


    private QueryHelper() {
    }

    /**
     * Chooses the converter by the dataset's runtime class. Any other kind, including a null
     * dataset, throws an IllegalArgumentException with no message.
     */
    public static DatasetInfo getDatasetInfo(Dataset dataset) {
        DatasetInfo datasetInfo = null;
        if (dataset instanceof DatasetVector) {
            datasetInfo = toVectorInfo((DatasetVector) dataset);
        } else if (dataset instanceof DatasetGrid) {
            datasetInfo = toGridInfo((DatasetGrid) dataset);
        } else if (dataset instanceof DatasetImage) {
            datasetInfo = toImageInfo((DatasetImage) dataset);
        } else {
            throw new IllegalArgumentException();
        }

        return datasetInfo;
    }

    /**
     * Only band 0 is consulted for pixel format and palette; isMultiBand just records whether the
     * image has more than one band. A null palette adds nothing to the palette list.
     */
    private static DatasetImageInfo toImageInfo(DatasetImage img) {
        DatasetImageInfo imgInfo = new DatasetImageInfo();
        fillDatasetInfo(imgInfo, img);
        imgInfo.height = img.getHeight();
        imgInfo.width = img.getWidth();
        // Enums are mapped by constant name, so an engine pixel format with no same-named service
        // constant makes valueOf throw IllegalArgumentException; the other name-based mappings in
        // this class behave the same way.
        imgInfo.pixelFormat = PixelFormat.valueOf(PixelFormat.class, img.getPixelFormat(0).name());
        imgInfo.blockSize = img.getBlockSizeOption().value();
        imgInfo.isMultiBand = img.getBandCount() > 1 ? true : false;
        Colors colors = img.getPalette(0);

        if (colors != null) {
            int size = colors.getCount();
            for (int i = 0; i < size; i++) {
                imgInfo.palette.add(ColorUtil.from(colors.get(i)));
            }
        }
        return imgInfo;
    }

    /**
     * Copies size, block size and the min, max and no-data values unchanged after the common
     * fields.
     */
    private static DatasetGridInfo toGridInfo(DatasetGrid grid) {
        DatasetGridInfo gridInfo = new DatasetGridInfo();
        fillDatasetInfo(gridInfo, grid);
        gridInfo.blockSize = grid.getBlockSizeOption().value();
        gridInfo.height = grid.getHeight();
        gridInfo.width = grid.getWidth();

        gridInfo.minValue = grid.getMinValue();
        gridInfo.maxValue = grid.getMaxValue();
        gridInfo.noValue = grid.getNoValue();
        gridInfo.pixelFormat = PixelFormat.valueOf(PixelFormat.class, grid.getPixelFormat().name());

        return gridInfo;
    }

    /**
     * Adds the vector-only fields; the charset is mapped by name, and recordCount is read from the
     * dataset when this runs.
     */
    private static DatasetVectorInfo toVectorInfo(DatasetVector dataVector) {
        DatasetVectorInfo vectroInfo = new DatasetVectorInfo();
        fillDatasetInfo(vectroInfo, dataVector);
        vectroInfo.isFileCache = dataVector.isFileCache();
        vectroInfo.charset = Charset.valueOf(Charset.class, dataVector.getCharset().name());
        vectroInfo.recordCount = dataVector.getRecordCount();
        return vectroInfo;
    }

    /**
     * Fills the fields shared by every dataset kind and is called first by each converter.
     * dataSourceName receives the datasource's alias, and bounds and projection go through
     * CommontypesConversion.
     */
    private static void fillDatasetInfo(DatasetInfo info, Dataset dataSet) {
        info.name = dataSet.getName();
        info.description = dataSet.getDescription();
        info.type = DatasetType.valueOf(DatasetType.class, dataSet.getType().name());
        info.dataSourceName = dataSet.getDatasource().getAlias();
        info.bounds = CommontypesConversion.getRectangle2D(dataSet.getBounds());
        info.prjCoordSys = CommontypesConversion.getPrjCoordSys(dataSet.getPrjCoordSys());
        info.isReadOnly = dataSet.isReadOnly();
        info.tableName = dataSet.getTableName();
        info.encodeType = EncodeType.valueOf(EncodeType.class, dataSet.getEncodeType().name());

    }

    /**
     * Builds a new JoinItems from the request's non-null entries and installs it on the engine
     * parameter. If either argument is null or the request has no join items, nothing changes and
     * any joins already on param are kept.
     */
    public static void setJoinItemsToQueryParameter(QueryParameter queryParam, com.torrerio.data.QueryParameter param) {
        if (queryParam != null && queryParam.joinItems != null && queryParam.joinItems.length > 0 && param != null) {
            int m = queryParam.joinItems.length;
            JoinItems j1 = new JoinItems();

            for (int i = 0; i < m; i++) {
                if (queryParam.joinItems[i] == null) {
                    continue;
                }
                JoinItem ji = new JoinItem();
                ji.setForeignTable(queryParam.joinItems[i].foreignTableName);
                ji.setJoinFilter(queryParam.joinItems[i].joinFilter);

                if (queryParam.joinItems[i].joinType != null) {
                    // The join type is matched by name; when parse returns null, the JoinItem
                    // keeps whatever type it had after construction.
                    com.torrerio.data.Enum ef = JoinType.parse(JoinType.class, queryParam.joinItems[i].joinType.name());
                    if (ef != null) {
                        ji.setJoinType((JoinType) ef);
                    }
                }
                j1.add(ji);

            }

            // The previous collection is emptied before the new one is set; a null or empty
            // previous collection is left alone.
            JoinItems j2 = param.getJoinItems();
            if (j2 != null && j2.getCount() > 0) {
                j2.clear();
            }
            param.setJoinItems(j1);
        }
    }

    /**
     * 过滤字符串，若包含任一指定的非法表达式则返回空字符串，否则返回原字符串。
     */
    public static String filterString(String info, String[] arrayOfString) {

        // Each blacklist entry becomes a regular expression that is applied to the lowercased
        // input; a match in any entry rejects the whole input with an empty string, and otherwise
        // the original, un-lowercased text is returned. info must not be null, because it is
        // lowercased before the list is checked.
        String str = null;
        String info2 = info.toLowerCase();

        // With no blacklist, the input is returned unchanged.
        if (arrayOfString == null) {
            str = info;
        } else {
            // The space padding lets patterns that need a delimiter before and after an entry
            // still match a keyword at the very start or end of the filter.
            info2 = " " + info2 + " ";
            for (int i = 0; i < arrayOfString.length; i++) {
                // Whitespace inside an entry is removed and the entry lowercased; entries that
                // become empty are skipped, because an empty pattern would match every input.
                String temp = arrayOfString[i].replaceAll("\\s", "").toLowerCase();
                if ("".equals(temp)) {
                    continue;
                }

                char[] temp1 = temp.toCharArray();
                // The starting pattern is a one-character class built from operator symbols and
                // whitespace, used as the delimiter in front of an entry.
                StringBuffer regexp = new StringBuffer("[[\\*+-/<>%!=]|\\s{1,}]");
                String tempChar = "";

                // First case: entries of three or more characters that contain an operator symbol
                // are matched one character at a time with optional whitespace between. For
                // example "1=1" builds delimiter, 1, \s{0,}, =, \s{0,}, 1, delimiter, so " where 1
                // = 1 " is rejected.
                if (temp.replaceAll("[\\*+-/<>%!=]", "").length() < temp
                        .length()
                        && temp.length() >= 3) {
                    for (int j = 0; j < temp1.length; j++) {

                        // Brackets and the asterisk are escaped so they match literally; a dot
                        // becomes \S{1,}, one or more non-space characters.
                        if ('[' == temp1[j] || ']' == temp1[j] || '*' == temp1[j]) {
                            tempChar = "\\" + temp1[j];
                        } else
                            tempChar = (('.' == temp1[j]) ? "\\S{1,}" : temp1[j] + "");

                        // Every character but the last is followed by optional whitespace, and the
                        // last one by the delimiter class, so the entry must end at an operator or
                        // whitespace.
                        if (j != temp1.length - 1)
                            regexp.append(tempChar).append("\\s{0,}");
                        else {
                            regexp.append(tempChar).append("[[\\*+-/<>%!=]|\\s{1,}]");
                        }
                    }

                }
                /*
                 *对于"%","*","[","]","-"等字符进行过滤*/
                else if ((temp.replaceAll("[\\*+-/<>%!=|\\W]", "")).length() < temp.length() && temp.length() <= 2) {
                    if ("*".equals(temp)) {
                        regexp = new StringBuffer("\\*");
                    } else {
                        regexp = new StringBuffer(temp);
                    }
                } else if (temp.length() >= 2 && (temp.replaceAll("[\\*+-/<>%!=]", ""))
                        .length() < temp.length() &&
                        (temp.replaceAll("\\W", "")).length() < temp.length()) {
                    regexp = new StringBuffer(temp);
                } else {
                    // Default case: entries without operator symbols, such as a keyword, are
                    // enclosed in delimiter classes on both sides. For the entry "delete", "
                    // delete from t " is rejected but " deleted > 1 " is not, because "d" follows
                    // the word.
                    regexp.append(temp).append("[[\\*+-/<>%!=]|\\s{1,}]");
                }

                /*
                 * 替换后长度变短说明匹配到非法表达式，返回空字符串
                 */
                int j = info2.length();
                int k = info2.replaceAll(regexp.toString(), "").length();
                if (j > k) {
                    return "";
                }
            }
            str = info;
        }

        /*
         * 未匹配到任何非法表达式时返回原字符串
         */
        return str;
    }

    /**
     * Returns the filter unchanged when screening is off or the filter is null or empty. Otherwise
     * it rejects with IllegalArgumentException instead of ever returning an empty string, so
     * callers get either the original filter or an exception.
     */
    public static String filterSQL(String attributeFilter) {
        if (!queryFilterEnabled || attributeFilter == null || attributeFilter.equals("")) {
            return attributeFilter;
        }

        // A semicolon anywhere rejects the filter before the blacklist is consulted, even inside a
        // quoted value such as name = 'a;b'.
        if (attributeFilter.contains(";")) {
            throw new IllegalArgumentException(
                    "AttributeFilter contains the illegal characters or expressions the server specified");
        }

        String[] array1;
        // A null blacklist turns screening off even when it is enabled.
        if (queryFilterString == null) {
            return attributeFilter;
        }
        // Entries are separated by semicolons; a string of separators only, such as ";;", splits
        // to an empty array and disables screening below.
        array1 = queryFilterString.split(";");

        if (array1.length <= 0) {

            return attributeFilter;
        }
        String tempStr = "";
        tempStr = filterString(attributeFilter, array1);

        // An empty result from filterString means some entry matched; the input here is never
        // empty, so the result cannot be empty otherwise.
        if ("".equals(tempStr)) {
            throw new IllegalArgumentException(
                    "AttributeFilter contains the illegal characters or expressions the server specified");
        }

        return tempStr;
    }

    /**
     * Builds the engine query in a fixed order. The filter is screened first and the id clause is
     * appended afterwards, so the generated "smid in (...)" text is never screened itself. Joins
     * and links are copied before the result fields are chosen. The cursor type is always static.
     * A null request filter becomes "", which filterSQL returns unchanged, so with no ids the
     * engine filter is the empty string.
     */
    public static com.torrerio.data.QueryParameter getQueryParameter(QueryParameter queryParam, DatasetVector dataset) {
        com.torrerio.data.QueryParameter param = new com.torrerio.data.QueryParameter();
        param.setCursorType(CursorType.STATIC);
        int[] ids = null;

        String attributeFilter = queryParam.attributeFilter != null ? queryParam.attributeFilter : "";
        String orderBy = queryParam.orderBy != null ? queryParam.orderBy : "";
        String groupBy = queryParam.groupBy != null ? queryParam.groupBy : "";


        if (queryParam.ids != null && queryParam.ids.length > 0) {
            // The ids are copied into a new array, so the engine parameter never holds the
            // request's array.
            ids = new int[queryParam.ids.length];
            System.arraycopy(queryParam.ids, 0, ids, 0, queryParam.ids.length);
        }

        attributeFilter = filterSQL(attributeFilter);

        String idsFilter = attributeFilter;
        if (ids != null && ids.length > 0) {
            idsFilter = getIDsValues(ids, attributeFilter);
        }

        param.setAttributeFilter(idsFilter);

        // An empty or null order or group clause leaves the engine parameter's default unset; a
        // non-empty one is passed as a single-element array.
        if (StringUtils.isNotEmpty(orderBy)) {
            param.setOrderBy(new String[]{orderBy});
        }
        if (StringUtils.isNotEmpty(groupBy)) {
            param.setGroupBy(new String[]{groupBy});
        }

        setJoinItemsToQueryParameter(queryParam, param);
        setLinkItem(queryParam, param);
        String[] fieldNames = null;
        com.torrerio.services.components.commontypes.JoinItem[] joinItem = queryParam.joinItems;
        if (queryParam.fields != null && queryParam.fields.length > 0) {
            fieldNames = queryParam.fields;
        }
        // When no fields are requested but a join array is present, every non-geometry column of
        // the base table and of the joined tables in the same datasource is requested under
        // TABLE___FIELD aliases. Without joins, result fields stay unset.
        if (fieldNames == null) {
            if (joinItem != null) {
                List list = getReturnFields(joinItem, dataset, dataset.getDatasource());
                if (list.size() > 0) {
                    String[] resultsFields = (String[]) list.toArray(new String[list.size()]);
                    param.setResultFields(resultsFields);
                }
            }
        } else {
            // When fields are requested together with joins, each field without an " as " gets
            // one, for example "ROADS.NAME" becomes "ROADS.NAME as ROADS___NAME", and "NAME"
            // becomes "NAME as NAME"; fields that already have an alias are kept as given.
            if (joinItem == null || joinItem.length <= 0) {
                param.setResultFields(fieldNames);
            } else {
                String[] returnFields = new String[fieldNames.length];
                for (int i = 0; i < fieldNames.length; i++) {
                    if (!fieldNames[i].toLowerCase().contains(AS_KEYWORD)) {
                        returnFields[i] = fieldNames[i] + AS_KEYWORD + fieldNames[i].replace(".", JOIN_SEPARATOR);
                    } else {
                        returnFields[i] = fieldNames[i];
                    }
                }
                param.setResultFields(returnFields);
            }
        }
        return param;
    }

    /**
     * ids must hold at least one element, because ids[0] is read unconditionally. For ids {3, 7}
     * and the filter "type = 1" the result is "(type = 1) and smid in (3,7)"; with an empty or
     * null filter it is "smid in (3,7)". The parentheses keep an "or" inside the filter from
     * binding looser than the id test.
     */
    public static String getIDsValues(int[] ids, String inputAttribute) {
        // 通过ID过滤
        String orStr = inputAttribute;
        StringBuilder sttring = new StringBuilder();
        sttring.append(ids[0]);

        for (int i = 1; i < ids.length; i++) {
            sttring.append(",");
            sttring.append(ids[i]);
        }
        if (orStr != null && orStr.length() > 0) {
            orStr = "(" + orStr + ") and smid in (" + sttring + ")";
        } else {
            orStr = "smid in (" + sttring + ")";
        }

        return orStr;
    }

    /**
     * With sourceName true, returns the column name the recordset will hold: the text before " as
     * ", with dots replaced. With false, returns the alias after " as ", or the trimmed name when
     * there is no alias. For "t.a as x", true gives "t___a" and false gives "x"; for "t.a", true
     * gives "t___a" and false gives "t.a".
     */
    public static String getReturnFieldName(String fieldName, boolean sourceName) {
        fieldName = fieldName.trim();
        int index = getIndexOfAS(fieldName);
        String returnFieldName = fieldName;

        if (index != -1) {
            if (sourceName) {
                returnFieldName = fieldName.substring(0, index).replace(".", JOIN_SEPARATOR).trim();
            } else {
                returnFieldName = fieldName.substring(index + AS_KEYWORD.length()).trim();
            }
        } else {
            if (sourceName) {
                returnFieldName = returnFieldName.replace(".", JOIN_SEPARATOR);
            }
        }
        return returnFieldName;
    }

    /**
     * The index refers to the trimmed string and is -1 when there is no alias, so callers take
     * substrings of a trimmed copy.
     */
    protected static int getIndexOfAS(String fieldName) {
        fieldName = fieldName.trim().toLowerCase();
        return fieldName.indexOf(AS_KEYWORD);
    }

    /**
     * For "ROADS" and "NAME" this gives "ROADS.NAME as ROADS___NAME", the form that
     * getQueryParameter and normalizeFieldName also produce.
     */
    private static String buildJoinedFieldAlias(String tableName, String fieldName) {
        StringBuilder builder = new StringBuilder();
        builder.append(tableName)
                .append(".")
                .append(fieldName)
                .append(AS_KEYWORD)
                .append(tableName)
                .append(JOIN_SEPARATOR)
                .append(fieldName);
        return builder.toString();
    }

    /**
     * Lists the base table's columns first, then the columns of each joined table, all uppercased,
     * with the geometry column left out. Null entries, entries without a foreign table, and
     * foreign tables that are not datasets of dataSource are skipped without error. The list holds
     * only strings, despite its raw type.
     */
    public static List<String> getReturnFields(com.torrerio.services.components.commontypes.JoinItem[] joinItems,
                                               DatasetVector dataset, Datasource dataSource) {
        List list = new ArrayList();
        DatasetVector vector;

        Datasets datasets = dataSource.getDatasets();
        for (int i = 0; i < dataset.getFieldCount(); i++) {
            // The alias uses the physical table name from getTableName, while foreign tables are
            // looked up by dataset name in the datasource.
            String tableName = dataset.getTableName().toUpperCase();
            String fieldName = dataset.getFieldInfos().get(i).getName().toUpperCase();
            if (!fieldName.equalsIgnoreCase(GEOMETRY_FIELD)) {
                list.add(buildJoinedFieldAlias(tableName, fieldName));

            }
        }

        for (int i = 0; i < joinItems.length; i++) {
            if (joinItems[i] != null && joinItems[i].foreignTableName != null && datasets.contains(joinItems[i].foreignTableName)) {
                // The foreign dataset is cast to DatasetVector, so the joined table must be a
                // vector dataset.
                vector = (DatasetVector) datasets.get(joinItems[i].foreignTableName);
                if (vector != null) {
                    String tableName = vector.getTableName().toUpperCase();
                    for (int j = 0; j < vector.getFieldInfos().getCount(); j++) {
                        String fieldName = vector.getFieldInfos().get(j).getName().toUpperCase();
                        if (!fieldName.equalsIgnoreCase(GEOMETRY_FIELD)) {
                            list.add(buildJoinedFieldAlias(tableName, fieldName));
                        }
                    }
                }
            }
        }

        return list;
    }

    /**
     * Replaces the result fields on queryParameter in every case, even with an empty array. It
     * takes one of three paths: all joined tables are in the base datasource, some joined table is
     * elsewhere, or there are no joins.
     */
    public static void setReturnFieldNames(com.torrerio.services.components.commontypes.JoinItem[] joinItems,
                                           String[] fieldNames, DatasetVector dataset, com.torrerio.data.QueryParameter queryParameter) {
        List list = new ArrayList();

        if (joinItems != null) {
            boolean isFromSameDSource = true;
            for (int i = 0; i < joinItems.length; i++) {
                // One foreign table missing from the base datasource switches to the unchecked
                // path; every entry of joinItems must be non-null here.
                if (!dataset.getDatasource().getDatasets().contains(joinItems[i].foreignTableName)) {
                    isFromSameDSource = false;
                    break;
                }
            }

            List allFields = getReturnFields(joinItems, dataset, dataset.getDatasource());

            if (isFromSameDSource) {
                if (fieldNames != null) {
                    for (int i = 0; i < fieldNames.length; i++) {
                                /*
                                 * 如果是函数形式的字段，保留带别名的函数字段；否则规范化后需在可返回字段中存在
                                 * */
                        if (isFunctionAsField(fieldNames[i])) {
                            addFunctionAsField(fieldNames[i], list);
                        } else {
                            // A requested field is kept only if its normalized form is one of the
                            // allowed joined-field strings. For example "roads.name" becomes
                            // "ROADS.NAME as ROADS___NAME" and is accepted if ROADS has a NAME
                            // column. A name without a dot never matches, because every allowed
                            // entry is dotted.
                            String fieldName = normalizeFieldName(fieldNames[i]);
                            if (fieldName != null && allFields.indexOf(fieldName) > -1) {
                                list.add(fieldName);
                            }
                        }
                    }
                } else {
                    // With no fields requested, every joined and base column is returned.
                    list = allFields;
                }
            } else {
                // When a joined table lies outside the base datasource, its columns cannot be
                // listed, so normalized names are passed through without checking and function
                // fields get no special treatment.
                if (fieldNames != null) {
                    for (int i = 0; i < fieldNames.length; i++) {
                        String fieldName = normalizeFieldName(fieldNames[i]);
                        if (fieldName != null) {
                            list.add(fieldName);
                        }
                    }
                } else {
                    list = allFields;
                }
            }
        } else {
            // Without joins, requested names are checked against the base dataset's own fields.
            FieldInfos fieldInfos = dataset.getFieldInfos();

            if (fieldNames != null) {
                for (int i = 0; i < fieldNames.length; i++) {
                    String fieldName = fieldNames[i];
                    if (isFunctionAsField(fieldNames[i])) {
                        addFunctionAsField(fieldNames[i], list);
                    } else {
                        // An alias is stripped, and only the source name is kept, so "NAME as N"
                        // is returned as "NAME".
                        int index = getIndexOfAS(fieldName);
                        if (index != -1) {
                            fieldName = fieldName.trim().substring(0, index).trim();
                        }
                        if (fieldInfos.indexOf(fieldName) != -1 && !(fieldNames[i]).equalsIgnoreCase(GEOMETRY_FIELD)) {
                            list.add(fieldName);
                        } else {
                            // 形如"数据集名.字段名"的字段，校验数据集名与字段存在后原样保留
                            index = fieldName.indexOf('.');
                            if (index > -1) {
                                String dName = fieldName.substring(0, index).toUpperCase();
                                if (dataset.getName().equalsIgnoreCase(dName)
                                        && fieldInfos.indexOf(fieldName.substring(index + 1).toUpperCase().trim()) != -1
                                        && !(fieldNames[i]).equalsIgnoreCase(GEOMETRY_FIELD)) {
                                    list.add(fieldName);
                                }
                            }
                        }
                    }
                }
            }
        }

        // Always called, so a request whose fields all fail the checks ends with an empty
        // result-field array.
        queryParameter.setResultFields((String[]) list.toArray(new String[list.size()]));
    }

    /**
     * True when a '(' appears after the first character and the first ')' comes after it. For
     * example "count(id)" is true, and "(a)" is false because the parenthesis is at index 0.
     */
    public static boolean isFunctionAsField(String fieldName) {
        if (fieldName != null) {
            int left = fieldName.indexOf('(');
            int right = fieldName.indexOf(')');
            if (left > 0 && right > left) {
                return true;
            }
        }
        return false;
    }

    /**
     * Only function fields with an alias are kept, trimmed; "max(len) as m" is added, while
     * "max(len)" and null are dropped.
     */
    private static void addFunctionAsField(String fieldName, List<String> returnFieldNames) {
        if (fieldName == null) {
            return;
        }
        if (getIndexOfAS(fieldName) != -1) {
            returnFieldNames.add(fieldName.trim());
        }
    }

    /**
     * Strips an alias and uppercases, then turns dotted names into the joined alias form.
     * "roads.name as n" becomes "ROADS.NAME as ROADS___NAME", a plain "name" is returned unchanged
     * with its case, and null gives null.
     */
    private static String normalizeFieldName(String original) {
        String field = null;
        if (original != null) {
            field = original;
            int index = getIndexOfAS(field);
            if (index != -1) {
                field = field.substring(0, index).toUpperCase().trim();
            }
            index = field.indexOf('.');
            if (index > -1) {
                field = buildJoinedFieldAlias(field.substring(0, index).toUpperCase(), field.substring(index + 1).toUpperCase().trim());
            }
        }
        return field;
    }

    /**
     * The source recordset is closed and disposed even when conversion throws, so callers must not
     * use it afterwards.
     */
    public static Recordset getRecordset(com.torrerio.data.Recordset sourceRecordset, int startPos, int recordCount) {

        Recordset result;
        try {
            result = getRecordsetNoDispose(sourceRecordset, startPos, recordCount);
        } finally {
            closeRecordset(sourceRecordset);
        }

        return result;
    }

    /**
     * Leaves the recordset open, but reading moves its cursor, so callers that reuse it must
     * reposition it first. datasetName takes the form "name@alias".
     */
    public static Recordset getRecordsetNoDispose(com.torrerio.data.Recordset sourceRecordset, int startPos,
                                                  int recordCount) {
        Recordset rs = new Recordset();
        rs.datasetName = sourceRecordset.getDataset().getName() + '@'
                + sourceRecordset.getDataset().getDatasource().getAlias();

        FieldInfos fieldInfos = sourceRecordset.getFieldInfos();
        rs.fieldCaptions = new String[fieldInfos.getCount()];
        rs.fields = new String[fieldInfos.getCount()];
        rs.fieldTypes = new FieldType[fieldInfos.getCount()];

        for (int i = 0; i < fieldInfos.getCount(); i++) {

            FieldInfo fieldInfo = fieldInfos.get(i);
            rs.fieldCaptions[i] = fieldInfo.getCaption();
            rs.fields[i] = fieldInfo.getName();

            // Any engine field type with no same-named service type falls back to TEXT instead of
            // failing the whole conversion.
            try {
                rs.fieldTypes[i] = FieldType.valueOf(fieldInfo.getType()
                        .name());
            } catch (Exception ex) {
                rs.fieldTypes[i] = FieldType.TEXT;
            }

        }

        // A recordCount of zero or less means the recordset's full record count, and a negative
        // start is treated as 0; the count is passed to readFeatures as its end position.
        int expectRecordCount = recordCount > 0 ? recordCount : sourceRecordset.getRecordCount();
        startPos = startPos >= 0 ? startPos : 0;
        // Every column is read, in recordset order, with values and geometry.
        List<Feature> features = readFeatures(sourceRecordset, 0, startPos,
                expectRecordCount, rs.fields, true, true);

        rs.features = features.toArray(new Feature[features.size()]);

        return rs;
    }

    /**
     * 从“UGOJAVA数据集记录记录集”中获取查询结果 Feature 列表。
     *
     * @param sourceRecordset “UGOJAVA数据集记录记录集”
     * @param startPos        查询开始位置
     * @param recordCount     查询记录数量
     */
    public static List<Feature> getFeatures(com.torrerio.data.Recordset sourceRecordset, int startPos,
                                            int recordCount) {
        // Delegates with field values and geometry both included.
        return getFeatures(sourceRecordset, startPos, recordCount, true, true);
    }

    public static List<Feature> getFeatures(com.torrerio.data.Recordset sourceRecordset, int startPos,
                                            int recordCount, boolean includeFieldValues, boolean includeGeometry) {

        // Clamps the start to zero or more and turns a non-positive count into the full record
        // count before delegating with all columns.
        startPos = startPos >= 0 ? startPos : 0;
        recordCount = recordCount > 0 ? recordCount : sourceRecordset.getRecordCount();
        return getFeatures(sourceRecordset, startPos, recordCount, null, includeFieldValues, includeGeometry);
    }

    /**
     * Names are in recordset column order, so an index in this list is the engine field index that
     * getFieldValue expects.
     */
    public static List<String> getUpperFieldNames(com.torrerio.data.Recordset sourceRecordset) {
        FieldInfos fieldInfos = sourceRecordset.getFieldInfos();
        List<String> fieldNames = new ArrayList<String>();
        for (int i = 0; i < fieldInfos.getCount(); i++) {
            fieldNames.add(fieldInfos.get(i).getName().toUpperCase());
        }
        return fieldNames;
    }

    /**
     * 判断字符串有效性。
     *
     * @param str 字符串
     * @return true当字符串为null或空字符串时，返回false，否则返回true.
     */
    private static boolean hasText(String str) {
        if (str == null || str.equals("")) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Works like setJoinItemsToQueryParameter: a new LinkItems replaces the parameter's only when
     * the request has link items. Entries without connection info are skipped entirely. Empty
     * strings and empty arrays are not passed on, which leaves the engine objects' defaults, while
     * connect, openLinkTable and readOnly are always copied.
     */
    public static void setLinkItem(QueryParameter queryParam, com.torrerio.data.QueryParameter param) {
        if (null != queryParam && queryParam.linkItems != null && queryParam.linkItems.length > 0 && null != param) {
            int sum = queryParam.linkItems.length;
            LinkItems linkItems1 = new LinkItems();
            for (int i = 0; i < sum; i++) {
                if (queryParam.linkItems[i] == null) {
                    continue;
                }

                LinkItem linkItem = new LinkItem();
                com.torrerio.services.components.commontypes.LinkItem item = queryParam.linkItems[i];

                // Begin-Link ConnectionInfo
                if (null != item.datasourceConnectionInfo) {
                    DatasourceConnectionInfo connectionInfo = item.datasourceConnectionInfo;

                    com.torrerio.data.DatasourceConnectionInfo linkConnectionInfo = new com.torrerio.data.DatasourceConnectionInfo();
                    if (hasText(connectionInfo.alias)) {
                        linkConnectionInfo.setAlias(connectionInfo.alias);
                    }
                    linkConnectionInfo.setAutoConnect(connectionInfo.connect);
                    if (hasText(connectionInfo.dataBase)) {
                        linkConnectionInfo.setDatabase(connectionInfo.dataBase);
                    }
                    if (hasText(connectionInfo.driver)) {
                        linkConnectionInfo.setDriver(connectionInfo.driver);
                    }
                    // The engine type is matched by name through EngineType.parse and cast to
                    // EngineType.
                    if (null != connectionInfo.engineType) {
                        linkConnectionInfo.setEngineType((EngineType) EngineType.parse(EngineType.class,
                                connectionInfo.engineType.name()));
                    }
                    linkConnectionInfo.setOpenLinkTable(connectionInfo.openLinkTable);
                    if (hasText(connectionInfo.password)) {
                        linkConnectionInfo.setPassword(connectionInfo.password);
                    }
                    linkConnectionInfo.setReadOnly(connectionInfo.readOnly);
                    if (hasText(connectionInfo.server)) {
                        linkConnectionInfo.setServer(connectionInfo.server);
                    }
                    if (hasText(connectionInfo.user)) {
                        linkConnectionInfo.setUser(connectionInfo.user);
                    }
                    linkItem.setConnectionInfo(linkConnectionInfo);
                    // End-Link ConnectionInfo

                    // Begin-Link Items
                    if (null != item.foreignKeys && item.foreignKeys.length > 0) {
                        linkItem.setForeignKeys(item.foreignKeys);
                    }
                    if (hasText(item.foreignTable)) {
                        linkItem.setForeignTable(item.foreignTable);
                    }
                    if (null != item.linkFields && item.linkFields.length > 0) {
                        linkItem.setLinkFields(item.linkFields);
                    }
                    if (hasText(item.linkFilter)) {
                        linkItem.setLinkFilter(item.linkFilter);
                    }
                    if (hasText(item.name)) {
                        linkItem.setName(item.name);
                    }
                    if (null != item.primaryKeys && item.primaryKeys.length > 0) {
                        linkItem.setPrimaryKeys(item.primaryKeys);
                    }
                    // End-Link Items

                    linkItems1.add(linkItem);
                } // End-Link Iteminfo
            }// End-通过查找linkItems数组循环获取

            // Begin-Replace the LinkItems of the query parameter
            LinkItems linkItems2 = param.getLinkItems();
            // The old link items are cleared before the new collection is installed, as with
            // joins.
            if (linkItems2 != null && linkItems2.getCount() > 0) {
                linkItems2.clear();
            }
            param.setLinkItems(linkItems1);
            // End-Replace the LinkItems of the query parameter
        }// End-判断查询对象是否可用
    }

    /**
     * 将数据集中的数据转换为feature
     * @param sourceRecordset 要转换的数据集
     * @param startPos 查询开始位置
     * @param recordCount 转换的上限值
     * @param fieldNames 字段名称数组
     */
    public static List<Feature> getFeatures(com.torrerio.data.Recordset sourceRecordset, int startPos,
                                            int recordCount, String[] fieldNames) {
        // Reads only the named fields, or every column when fieldNames is null, with values and
        // geometry, and closes the recordset.
        return getFeatures(sourceRecordset, startPos, recordCount, fieldNames, true, true);
    }

    public static List<Feature> getFeatures(com.torrerio.data.Recordset sourceRecordset, int startPos,
                                            int recordCount, String[] fieldNames, boolean includeFieldValues, boolean includeGeometry) {
        // A non-positive count becomes the full record count; startPos is passed on without
        // clamping.
        recordCount = recordCount > 0 ? recordCount : sourceRecordset.getRecordCount();

        return getFeaturesAndRelease(sourceRecordset, 0, startPos, recordCount, fieldNames, includeFieldValues,
                includeGeometry);
    }

    public static List<Feature> getFeaturesEx(com.torrerio.data.Recordset sourceRecordset, int startPos,
                                              int recordCount, String[] fieldNames, boolean includeFieldValues, boolean includeGeometry, int resampleTolerance) {

        // Reads without reprojection; the resample threshold still applies.
        return getFeaturesEx(sourceRecordset, startPos, recordCount, fieldNames, includeFieldValues, includeGeometry,
                resampleTolerance, null);
    }

    public static List<Feature> getFeaturesEx(com.torrerio.data.Recordset sourceRecordset, int startPos,
                                              int recordCount, String[] fieldNames, boolean includeFieldValues, boolean includeGeometry,
                                              int resampleTolerance, PrjCoordSys targetPrjCoordSys) {
        // getFeaturesReprojected closes the recordset in its own finally block, so this path also
        // releases it.
        recordCount = recordCount > 0 ? recordCount : sourceRecordset.getRecordCount();

        return getFeaturesReprojected(sourceRecordset, 0, startPos, recordCount, fieldNames, includeFieldValues,
                includeGeometry, resampleTolerance, targetPrjCoordSys);
    }

    /**
     * As the form without the data's coordinate system type, for data stored in a plane system
     * whose points are in the internet map system dataPrjCoordSysType (GCJ-02, BD-09 or their
     * Mercator planes): the returned geometries are converted from that system to the target's
     * EPSG code.
     */
    public static List<Feature> getFeaturesEx(com.torrerio.data.Recordset sourceRecordset, int startPos,
                                              int recordCount, String[] fieldNames, boolean includeFieldValues, boolean includeGeometry,
                                              int resampleTolerance, com.torrerio.services.components.commontypes.PrjCoordSysType dataPrjCoordSysType,
                                              PrjCoordSys targetPrjCoordSys) {
        // Falls back to engine reprojection unless a target exists and the data's coordinate type
        // is one the cloud utility reports as custom. In that case geometries are read without
        // reprojection, and each point is then converted in place by a ConvertType chosen from the
        // data type's value and the target's EPSG code.
        if (targetPrjCoordSys == null || !CloudTransformationUtil.isCustomDataPrjCoordSysType(dataPrjCoordSysType)) {
            return getFeaturesEx(sourceRecordset, startPos, recordCount, fieldNames, includeFieldValues, includeGeometry,
                    resampleTolerance, targetPrjCoordSys);
        }
        List<Feature> features = getFeaturesEx(sourceRecordset, startPos, recordCount, fieldNames, includeFieldValues,
                includeGeometry, resampleTolerance, null);
        CloudTransformationUtil.ConvertType convertType = CloudTransformationUtil.parseConvertTypeFromCode(
                dataPrjCoordSysType.value(), targetPrjCoordSys.getEPSGCode());
        for (Feature feature : features) {
            if (feature.geometry != null && feature.geometry.points != null) {
                for (int i = 0; i < feature.geometry.points.length; i++) {
                    feature.geometry.points[i] = CloudTransformationUtil.convert(feature.geometry.points[i], convertType);
                }
            }
        }
        return features;
    }

    public static List<Feature> getFeatures(com.torrerio.data.Recordset sourceRecordset, int startPos,
                                            int recordCount, String[] fieldNames, boolean includeFieldValues, boolean includeGeometry, int returnFeatureLimit) {
        // A returnFeatureLimit of -1 means no limit; otherwise, when the count exceeds the limit,
        // reading ends at startPos plus the limit. For count 500, limit 100 and start 20, endPos
        // is 120 and positions 20 to 119 are read. A limit of 0 gives endPos equal to startPos, so
        // no features are read.
        int finalRecordCount = recordCount > 0 ? recordCount : sourceRecordset.getRecordCount();
        int maxSize = returnFeatureLimit;
        int endPos = (finalRecordCount > maxSize && (maxSize != -1 || maxSize == 0)) ? (startPos + maxSize)
                : finalRecordCount;
        return getFeaturesAndRelease(sourceRecordset, 0, startPos, endPos, fieldNames, includeFieldValues,
                includeGeometry);
    }

    /**
     * As the form without excluded fields; the excluded fields (names compared without case) are
     * left out of every feature.
     */
    public static List<Feature> getFeatures(com.torrerio.data.Recordset sourceRecordset, int startPos,
                                            int recordCount, String[] fieldNames, boolean includeFieldValues, boolean includeGeometry,
                                            int returnFeatureLimit, String[] excludeFields) {
        // Fields are read first and the excluded ones removed afterwards, so they can still be
        // among the requested names.
        return removeExcludedFields(getFeatures(sourceRecordset, startPos, recordCount, fieldNames, includeFieldValues,
                includeGeometry, returnFeatureLimit), excludeFields);
    }

    /**
     * As the form without excluded fields; the excluded fields (names compared without case) are
     * left out of every feature.
     */
    public static List<Feature> getFeaturesEx(com.torrerio.data.Recordset sourceRecordset, int startPos,
                                              int recordCount, String[] fieldNames, boolean includeFieldValues, boolean includeGeometry,
                                              int resampleTolerance, PrjCoordSys targetPrjCoordSys, String[] excludeFields) {
        return removeExcludedFields(getFeaturesEx(sourceRecordset, startPos, recordCount, fieldNames, includeFieldValues,
                includeGeometry, resampleTolerance, targetPrjCoordSys), excludeFields);
    }

    /**
     * Changes the given features in place and returns the same list. Names and values are rebuilt
     * together so that value i still belongs to name i; features without field names, as read with
     * includeFieldValues false, are skipped. For names [ID, NAME, TYPE] and the exclusion "name",
     * the result is [ID, TYPE].
     */
    private static List<Feature> removeExcludedFields(List<Feature> features, String[] excludeFields) {
        if (excludeFields == null || excludeFields.length == 0) {
            return features;
        }
        for (Feature feature : features) {
            if (feature.fieldNames == null) {
                continue;
            }
            List<String> names = new ArrayList<String>();
            List<String> values = new ArrayList<String>();
            for (int i = 0; i < feature.fieldNames.length; i++) {
                boolean excluded = false;
                for (String excludeField : excludeFields) {
                    if (feature.fieldNames[i].equalsIgnoreCase(excludeField)) {
                        excluded = true;
                        break;
                    }
                }
                if (!excluded) {
                    names.add(feature.fieldNames[i]);
                    // When a feature has names but no values, only the names are filtered and
                    // fieldValues stays null.
                    values.add(feature.fieldValues == null ? null : feature.fieldValues[i]);
                }
            }
            feature.fieldNames = names.toArray(new String[names.size()]);
            if (feature.fieldValues != null) {
                feature.fieldValues = values.toArray(new String[values.size()]);
            }
        }
        return features;
    }

    /**
     * Wraps readFeatures so the recordset is closed and disposed even when reading throws.
     */
    private static List<Feature> getFeaturesAndRelease(
            com.torrerio.data.Recordset sourceRecordset, int indexOfRecordset, int startPos, int endPos,
            String[] fieldNames, boolean includeFieldValues, boolean includeGeometry) {
        List<Feature> features;
        try {
            features = readFeatures(sourceRecordset, indexOfRecordset, startPos, endPos, fieldNames,
                    includeFieldValues, includeGeometry);
        } finally {
            closeRecordset(sourceRecordset);
        }
        return features;
    }

    /**
     * 将source数据集的要素信息转化为features，features.getID()方法源数据集的Id。
     * @param sourceRecordset 数据集
     * @param indexOfRecordset 起始位置序号
     * @param startPos 反查的位置
     * @param endPos 转换的数量上限值
     * @param fieldNames 字段集
     * @param includeFieldValues 是否包含字段
     * @param includeGeometry 是否包含几何
     */
    private static List<Feature> readFeatures(com.torrerio.data.Recordset sourceRecordset, int indexOfRecordset,
                                              int startPos, int endPos, String[] fieldNames, boolean includeFieldValues, boolean includeGeometry) {
        // indexOfRecordset counts positions in step with the cursor, and features are collected
        // for positions from startPos up to but not including endPos. While the counter is below
        // startPos, the cursor jumps to startPos - 1, and the moveNext at the end of the loop
        // lands it on startPos. For start 20, end 30 and counter 0, one jump is made and positions
        // 20 to 29 give ten features. The loop stops early at BOF or EOF.
        List<Feature> features = new ArrayList<Feature>();

        // Without requested names, every column is read under its uppercased name.
        String[] finalFieldNames = fieldNames;
        List<String> dataFields = getUpperFieldNames(sourceRecordset);
        if (fieldNames == null) {
            finalFieldNames = dataFields.toArray(new String[dataFields.size()]);
        }

        while (!sourceRecordset.isBOF() && !sourceRecordset.isEOF() && indexOfRecordset < endPos) {

            if (indexOfRecordset >= startPos) {
                Feature feature = new Feature();

                if (includeFieldValues) {
                    List<String> returnFieldNames = new ArrayList<String>();
                    List<String> returnFieldValues = new ArrayList<String>();
                    for (int i = 0; i < finalFieldNames.length; i++) {
                        // The lookup key is the uppercased alias for function fields and the
                        // uppercased source name with dots replaced for others. "roads.name as n"
                        // is looked up as "ROADS___NAME" and reported as "n". Requested fields
                        // missing from the recordset are omitted, so names and values stay paired
                        // but may be fewer than requested.
                        String fieldName = isFunctionAsField(finalFieldNames[i]) ?
                                getReturnFieldName(finalFieldNames[i], false).toUpperCase() : getReturnFieldName(finalFieldNames[i], true).toUpperCase();
                        
                        int fieldIndex = dataFields.indexOf(fieldName);

                        if (fieldIndex != -1) {
                            Object recordFieldValue = sourceRecordset
                                    .getFieldValue(fieldIndex);
                            // A null value becomes an empty string, a Date goes through
                            // formatDate, and anything else is converted with toString.
                            String realVal = "";
                            if (recordFieldValue != null) {
                                if (!(recordFieldValue instanceof Date)) {
                                    realVal = recordFieldValue.toString();
                                } else {
                                    realVal = formatDate((Date) recordFieldValue);
                                }
                            }
                            returnFieldNames.add(getReturnFieldName(finalFieldNames[i], false));
                            returnFieldValues.add(realVal);
                        }
                    }

                    feature.fieldNames = returnFieldNames
                            .toArray(new String[returnFieldNames.size()]);
                    feature.fieldValues = returnFieldValues
                            .toArray(new String[returnFieldValues.size()]);
                }

                if (includeGeometry) {
                    Geometry geometry = sourceRecordset.getGeometry();

                    if (geometry != null) {
                        feature.geometry = CommontypesConversion.getGeometry(geometry);
                        // The engine geometry is disposed once it has been converted.
                        geometry.dispose();
                    }
                }
                // The feature's id is the record's own id, not its position in the page.
                feature.setID(sourceRecordset.getID());
                features.add(feature);
                indexOfRecordset++;
            } else {
                indexOfRecordset = startPos;
                sourceRecordset.moveTo(startPos - 1);
            }

            sourceRecordset.moveNext();
        }

        return features;
    }

    /**
     * Walks the recordset exactly like readFeatures, adds optional reprojection and resampling,
     * and closes the recordset in finally. maxGeometryPoints receives the callers'
     * resampleTolerance and is a point-count threshold, where -1 turns resampling off.
     */
    private static List<Feature> getFeaturesReprojected(com.torrerio.data.Recordset sourceRecordset, int indexOfRecordset,
                                                        int startPos, int endPos, String[] fieldNames, boolean includeFieldValues, boolean includeGeometry,
                                                        int maxGeometryPoints, PrjCoordSys targetPrjCoordSys) {
        List<Feature> features = new ArrayList<Feature>();

        String[] finalFieldNames = fieldNames;
        List<String> dataFields = getUpperFieldNames(sourceRecordset);
        if (fieldNames == null) {
            finalFieldNames = dataFields.toArray(new String[dataFields.size()]);
        }

        PrjCoordSys sourcePrjCoordSys = sourceRecordset.getDataset().getPrjCoordSys();

        // Geometries are reprojected only when a target is given, neither system is a plane system
        // according to the conversion tool, and the two systems differ.
        boolean needReproject = targetPrjCoordSys != null
                && !CoordinateConversionToolUseUGO.isPlaneCoordSys(sourcePrjCoordSys)
                && !CoordinateConversionToolUseUGO.isPlaneCoordSys(targetPrjCoordSys)
                && !(sourcePrjCoordSys.equals(targetPrjCoordSys));
        try {
            while (!sourceRecordset.isBOF() && !sourceRecordset.isEOF() && indexOfRecordset < endPos) {

                if (indexOfRecordset >= startPos) {
                    Feature feature = new Feature();

                    if (includeFieldValues) {
                        List<String> returnFieldNames = new ArrayList<String>();
                        List<String> returnFieldValues = new ArrayList<String>();
                        for (int i = 0; i < finalFieldNames.length; i++) {
                            String fieldName = isFunctionAsField(finalFieldNames[i]) ?
                                    getReturnFieldName(finalFieldNames[i], false).toUpperCase() : getReturnFieldName(finalFieldNames[i], true).toUpperCase();
                            int fieldIndex = dataFields.indexOf(fieldName);

                            if (fieldIndex != -1) {
                                Object recordFieldValue = sourceRecordset
                                        .getFieldValue(fieldIndex);
                                String realVal = "";
                                if (recordFieldValue != null) {
                                    if (!(recordFieldValue instanceof Date)) {
                                        realVal = recordFieldValue.toString();
                                    } else {
                                        realVal = formatDate((Date) recordFieldValue);
                                    }
                                }
                                returnFieldNames.add(getReturnFieldName(finalFieldNames[i], false));
                                returnFieldValues.add(realVal);
                            }
                        }

                        feature.fieldNames = returnFieldNames
                                .toArray(new String[returnFieldNames.size()]);
                        feature.fieldValues = returnFieldValues
                                .toArray(new String[returnFieldValues.size()]);
                    }

                    if (includeGeometry) {
                        Geometry geometry = sourceRecordset.getGeometry();

                        if (geometry != null) {
                            if (needReproject) {
                                geometry = CoordinateConversionToolUseUGO.convert(geometry, sourcePrjCoordSys,
                                        targetPrjCoordSys);
                            }
                            // Resampling uses the dataset's node snap tolerance as the distance
                            // and maxGeometryPoints as the point threshold.
                            feature.geometry = resampleGeometry(geometry,
                                    sourceRecordset.getDataset().getTolerance().getNodeSnap(),
                                    maxGeometryPoints);

                            geometry.dispose();
                        }
                    }

                    feature.setID(sourceRecordset.getID());
                    features.add(feature);
                    indexOfRecordset++;
                } else {
                    indexOfRecordset = startPos;
                    sourceRecordset.moveTo(startPos - 1);
                }

                sourceRecordset.moveNext();
            }
        } finally {
            closeRecordset(sourceRecordset);
        }

        return features;
    }

    /**
     * Returns the converted geometry unchanged when maxPoints is -1 or the geometry has fewer
     * points. Otherwise it resamples the latest result again and again until the count falls below
     * maxPoints or a pass removes nothing. For maxPoints 1000 and 5000 points, passes giving 1200
     * and then 900 stop after the second pass.
     */
    private static com.torrerio.services.components.commontypes.Geometry resampleGeometry(Geometry geometry,
                                                                                          double tolerance, int maxPoints) {
        // 点数不少于maxPoints时反复重采样，直到点数不再减少
        com.torrerio.services.components.commontypes.Geometry result = CommontypesConversion.getGeometry(geometry);
        Geometry current = geometry;
        while (maxPoints != -1 && result.points.length >= maxPoints) {
            int preNodeCount = result.points.length;
            Geometry resampled = Geometrist.resample(current, ResampleType.RTBEND, tolerance);
            // Only intermediate geometries are disposed here; the caller's geometry is left for
            // the caller to dispose.
            if (current != geometry) {
                current.dispose();
            }
            current = resampled;
            result = CommontypesConversion.getGeometry(current);
            // Without this check the loop would never end once resampling can no longer reduce the
            // count below maxPoints.
            if (result.points.length == preNodeCount) {
                break;
            }
        }
        // Disposes the last resampled geometry after its points have been converted into result.
        if (current != geometry) {
            current.dispose();
        }

        return result;
    }

    /**
     * Ignores null; dispose runs even when close throws.
     */
    private static void closeRecordset(com.torrerio.data.Recordset sourceRecordset) {
        if (sourceRecordset != null) {
            try {
                sourceRecordset.close();
            } finally {
                sourceRecordset.dispose();
            }
        }
    }

    /**
     * Process-wide switch read by filterSQL; it is false by default, so filters pass unchecked
     * until setQueryFilterEnabled(true) is called.
     */
    public static boolean queryFilterEnabled = false;
    /**
     * Semicolon-separated blacklist of expressions used by filterSQL when screening is on; null
     * also turns screening off.
     */
    public static String queryFilterString = "";

    public static void setQueryFilterEnabled(boolean enabled) {
        queryFilterEnabled = enabled;
    }

    public static void setQueryFilterString(String queryFilterString) {
        QueryHelper.queryFilterString = queryFilterString;
    }

    /**
     * A new formatter is created per call because SimpleDateFormat instances are not thread-safe;
     * it uses the JVM default time zone, a four-digit year and a 24-hour clock.
     */
    public static String formatDate(Date date) {
        return new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(date);
    }
}
