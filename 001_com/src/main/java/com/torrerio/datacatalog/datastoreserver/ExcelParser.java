package com.torrerio.datacatalog.datastoreserver;

/**
 * Parses an Excel file; rows are expected to be handed to a RowReader.
 */
public interface ExcelParser {
    /**
     * 解析 Excel 文件
     *
     * @throws Exception
     */
    void process() throws Exception;
}
