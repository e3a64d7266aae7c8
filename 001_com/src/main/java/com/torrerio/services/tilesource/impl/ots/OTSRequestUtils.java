/*
 * Validates and converts parallel arrays of column names, OTSHelper data types and values into OTS
 * primary-key and column values. checkRowDataType checks array lengths, names and value types.
 * handleRowPrimaryKey fills a RowPrimaryKey column by column through getPrimaryKeyValue, and
 * getColumnValue does the matching conversion for data columns.
 */
package com.torrerio.services.tilesource.impl.ots;

import com.aliyun.openservices.ots.model.ColumnValue;
import com.aliyun.openservices.ots.model.PrimaryKeyValue;
import com.aliyun.openservices.ots.model.RowPrimaryKey;
import com.torrerio.services.tilesource.impl.OTSHelper;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;

public class OTSRequestUtils {

    private OTSRequestUtils() {
    }

    /**
     * The message is suffixed, e.g. "client" gives "client cannot be null!".
     */
    public static void nullCheck(Object object, String message) {
        if (object == null) {
            throw new IllegalArgumentException(message + " cannot be null!");
        }
    }

    /**
     * All three arrays must match the length of columnNames, with index i of each describing the
     * same column; a null array throws NullPointerException before any check runs.
     */
    public static void checkRowDataType(String[] columnNames, OTSHelper.DataType[] rowDataTypes, Object[] rowValues) {
        int length = columnNames.length;
        if (rowDataTypes.length != length || rowValues.length != length) {
            throw new IllegalArgumentException("Array length error!");
        }
        for (int i = 0; i < length; i++) {
            // Blank means null, empty or whitespace only, as StringUtils.isBlank defines it.
            if (StringUtils.isBlank(columnNames[i])) {
                throw new IllegalArgumentException("Name cannot be blank!");
            }
            switch (rowDataTypes[i]) {
                case LONG:
                    // A value that is a Long or an Integer passes this check.
                    if (!isLongValue(rowValues[i]) && !ArrayUtils.isSameType(ArrayUtils.EMPTY_INT_ARRAY, rowValues)
                            && !ArrayUtils.isSameType(ArrayUtils.EMPTY_INTEGER_OBJECT_ARRAY, rowValues)) {
                        throw new IllegalArgumentException("DataType.LONG's value should be int/Integer/long/Long!");
                    }
                    break;
                case STRING:
                    if (!isStringValue(rowValues[i])) {
                        throw new IllegalArgumentException("DataType.STRING's value should be STRING!");
                    }
                    break;
                case BINARY:
                    // Both primitive byte[] and boxed Byte[] arrays pass.
                    if (!isByteArrayValue(rowValues[i])) {
                        throw new IllegalArgumentException("DataType.BINARY's value should be byte/Byte!");
                    }
                    break;
                // Data types other than LONG, STRING and BINARY are not checked.
                default :
                    break;
            }
        }
    }

    private static boolean isLongValue(Object object) {
        return object instanceof Long || object instanceof Integer;
    }

    private static boolean isByteArrayValue(Object object) {
        return object instanceof Byte[] || object instanceof byte[];
    }

    private static boolean isStringValue(Object object) {
        return object instanceof String;
    }

    /**
     * Adds one column per name, in array order, to rowPrimaryKey and returns the sum of the added
     * values' getSize(). The type and value arrays must be at least as long as primaryKeyNames,
     * and each value must suit its type as getPrimaryKeyValue requires.
     */
    public static int handleRowPrimaryKey(RowPrimaryKey rowPrimaryKey, String[] primaryKeyNames, OTSHelper.DataType[] primaryKeyTypes,
            Object[] primaryKeyValues) {
        int clientMutationId = 0;
        int length = primaryKeyNames.length;
        for (int i = 0; i < length; i++) {
            PrimaryKeyValue value = getPrimaryKeyValue(primaryKeyTypes[i], primaryKeyValues[i]);
            clientMutationId += value.getSize();
            rowPrimaryKey.addPrimaryKeyColumn(primaryKeyNames[i], value);
        }
        return clientMutationId;
    }

    public static PrimaryKeyValue getPrimaryKeyValue(OTSHelper.DataType primaryKeyType, Object value){
        PrimaryKeyValue primaryKeyValue;
        switch (primaryKeyType) {
            case LONG:
                // An Integer is widened to long, so 7 and 7L give the same key value; any other
                // class throws.
                if (value instanceof Long) {
                    primaryKeyValue = PrimaryKeyValue.fromLong((Long) value);
                } else if (value instanceof Integer) {
                    primaryKeyValue = PrimaryKeyValue.fromLong((Integer) value);
                } else {
                    throw new IllegalArgumentException("primaryKeyType error");
                }
                break;
            case BINARY:
                // Only a primitive byte[] casts successfully; any other value throws
                // ClassCastException.
                primaryKeyValue = PrimaryKeyValue.fromBinary((byte[]) value);
                break;
            case STRING:
                // String.valueOf accepts any object, so 42 becomes "42" and null becomes the text
                // "null".
                primaryKeyValue = PrimaryKeyValue.fromString(String.valueOf(value));
                break;
            default:
                throw new IllegalArgumentException("primaryKeyType error");
        }
        return primaryKeyValue;
    }

    public static ColumnValue getColumnValue(OTSHelper.DataType dataColumnType, Object value){
        ColumnValue columnValue;
        switch (dataColumnType) {
            // The value is cast to Number and read with longValue, so a Double 2.9 becomes 2, and
            // a non-Number value throws ClassCastException.
            case LONG:
                // A Long or an Integer is accepted here; an Integer is widened to long, as in the
                // primary-key path.
                columnValue = ColumnValue.fromLong(((Number) value).longValue());
                break;
            case BINARY:
                // Only a primitive byte[] casts successfully here too.
                columnValue = ColumnValue.fromBinary((byte[]) value);
                break;
            case STRING:
                columnValue = ColumnValue.fromString(String.valueOf(value));
                break;
            default:
                throw new IllegalArgumentException("dataColumnType error");
        }
        return columnValue;
    }

}
