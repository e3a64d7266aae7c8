package com.torrerio.datacatalog.datastoreserver.impl;

import static org.junit.Assert.assertEquals;

import com.torrerio.datacatalog.datastoreserver.RowReader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.poi.hssf.usermodel.HSSFFormulaEvaluator;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Reading an .xls worksheet through the event-model parser the data catalog uses for Excel 97-2003
 * files.
 */
public class Excel03ParserTest {
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    @Test
    public void formulaCellWithTextResultGivesTheText() throws Exception {
        File xls = temp.newFile("names.xls");
        try (HSSFWorkbook workbook = new HSSFWorkbook(); OutputStream out = new FileOutputStream(xls)) {
            HSSFSheet sheet = workbook.createSheet("sheet1");
            HSSFRow title = sheet.createRow(0);
            title.createCell(0).setCellValue("first");
            title.createCell(1).setCellValue("full");
            HSSFRow row = sheet.createRow(1);
            row.createCell(0).setCellValue("Ada");
            row.createCell(1).setCellFormula("CONCATENATE(A2,\" Lovelace\")");
            HSSFFormulaEvaluator.evaluateAllFormulaCells(workbook);
            workbook.write(out);
        }

        final List<List<String>> rows = new ArrayList<List<String>>();
        RowReader reader = new RowReader() {
            @Override
            public void titleRow(List<String> cells) {
                rows.add(new ArrayList<String>(cells));
            }

            @Override
            public void operateRow(List<String> cells) {
                rows.add(new ArrayList<String>(cells));
            }

            @Override
            public void parserSheetComplete() {
            }
        };
        new Excel03Parser(reader, xls.getAbsolutePath()).process();

        assertEquals(2, rows.size());
        assertEquals("Ada", rows.get(1).get(0));
        assertEquals("Ada Lovelace", rows.get(1).get(1));
    }
}
