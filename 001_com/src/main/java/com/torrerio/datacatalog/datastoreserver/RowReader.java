package com.torrerio.datacatalog.datastoreserver;

import java.util.List;

/**
 * 读取表格中行的接口
 */
public interface RowReader {
    /**
     * 表格的标题行
     *
     * @param rows
     */
    void titleRow(List<String> rows);

    /**
     * 表格的操作行
     *
     * @param rows
     */
    void operateRow(List<String> rows);

    /**
     * sheet 解析结束
     */
    void parserSheetComplete();
}
