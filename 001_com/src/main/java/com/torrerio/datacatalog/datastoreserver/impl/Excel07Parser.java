package com.torrerio.datacatalog.datastoreserver.impl;

import com.torrerio.datacatalog.datastoreserver.ExcelParser;
import com.torrerio.datacatalog.datastoreserver.RowReader;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.poi.ooxml.util.SAXHelper;
import org.apache.poi.openxml4j.opc.OPCPackage;
import org.apache.poi.openxml4j.opc.PackageAccess;
import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.util.CellReference;
import org.apache.poi.xssf.eventusermodel.ReadOnlySharedStringsTable;
import org.apache.poi.xssf.eventusermodel.XSSFReader;
import org.apache.poi.xssf.eventusermodel.XSSFSheetXMLHandler;
import org.apache.poi.xssf.eventusermodel.XSSFSheetXMLHandler.SheetContentsHandler;
import org.apache.poi.xssf.usermodel.XSSFComment;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/**
 * Streams an .xlsx file through POI's XSSF event model and hands rows to the RowReader, as
 * Excel03Parser does for .xls: only the first sheet, its first row as the title row, later rows
 * padded with empty strings to the title's width.
 */
public class Excel07Parser implements ExcelParser, SheetContentsHandler {
	private RowReader rowReader;
	private String filePath;
	private List<String> rowCells = new ArrayList<>();
	private boolean isFirstRow = true;
	private int titleSize = -1;

	public Excel07Parser(RowReader iRowReader, String iFilePath) {
		this.rowReader = iRowReader;
		this.filePath = iFilePath;
	}

	@Override
	public void process() throws Exception {
		// The package is opened read-only, so closing it never writes to the file.
		try (OPCPackage pkg = OPCPackage.open(filePath, PackageAccess.READ)) {
			XSSFReader reader = new XSSFReader(pkg);
			XSSFReader.SheetIterator sheets = (XSSFReader.SheetIterator) reader.getSheetsData();
			// only the first sheet is read
			if (sheets.hasNext()) {
				try (InputStream sheet = sheets.next()) {
					XMLReader parser = SAXHelper.newXMLReader();
					// The final false reports the cached result of a formula cell rather than the
					// formula itself.
					parser.setContentHandler(new XSSFSheetXMLHandler(reader.getStylesTable(), new ReadOnlySharedStringsTable(pkg), this,
							new DataFormatter(), false));
					parser.parse(new InputSource(sheet));
				}
			}
			// This is called even when the workbook has no sheet.
			rowReader.parserSheetComplete();
		}
	}

	@Override
	public void startRow(int rowNum) {
		// Each row gets a new list because the previous one was handed to the row reader, which
		// may keep it.
		rowCells = new ArrayList<>();
	}

	@Override
	public void cell(String cellReference, String formattedValue, XSSFComment comment) {
		// Cells left empty in the sheet are not reported; their places are filled with "".
		int column = new CellReference(cellReference).getCol();
		// For example, with cells in A and C, column C is index 2, so one "" is added: [a, "", c].
		while (rowCells.size() < column) {
			rowCells.add("");
		}
		rowCells.add(formattedValue == null ? "" : formattedValue);
	}

	@Override
	public void endRow(int rowNum) {
		// The first row reported becomes the title, whatever its row number. Its width sets the
		// padding, and wider rows are not cut.
		if (isFirstRow) {
			isFirstRow = false;
			titleSize = rowCells.size();
			rowReader.titleRow(rowCells);
		} else {
			while (rowCells.size() < titleSize) {
				rowCells.add("");
			}
			rowReader.operateRow(rowCells);
		}
	}

	@Override
	public void headerFooter(String text, boolean isHeader, String tagName) {
	}
}
