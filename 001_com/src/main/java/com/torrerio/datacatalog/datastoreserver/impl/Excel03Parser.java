/*
 * Streams an Excel 97-2003 workbook through Apache POI's event API and passes the first worksheet
 * to a RowReader one row at a time. Records arrive in file order: the shared string table, then
 * for each sheet a BOF record, row records giving each row's first column, and then cell records.
 * MissingRecordAwareHSSFListener adds dummy records for absent cells and rows and at the end of
 * each row. Cell text collects in rowCells at offsets relative to the row's first column. At each
 * row end, the first row goes out as the title and later rows are padded to the title's width.
 * Parser state lives in fields that process does not reset.
 */
package com.torrerio.datacatalog.datastoreserver.impl;

import com.torrerio.datacatalog.datastoreserver.ExcelParser;
import com.torrerio.datacatalog.datastoreserver.RowReader;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.poi.hssf.eventusermodel.FormatTrackingHSSFListener;
import org.apache.poi.hssf.eventusermodel.HSSFEventFactory;
import org.apache.poi.hssf.eventusermodel.HSSFListener;
import org.apache.poi.hssf.eventusermodel.HSSFRequest;
import org.apache.poi.hssf.eventusermodel.MissingRecordAwareHSSFListener;
import org.apache.poi.hssf.eventusermodel.dummyrecord.LastCellOfRowDummyRecord;
import org.apache.poi.hssf.eventusermodel.dummyrecord.MissingCellDummyRecord;
import org.apache.poi.hssf.eventusermodel.dummyrecord.MissingRowDummyRecord;
import org.apache.poi.hssf.record.BOFRecord;
import org.apache.poi.hssf.record.BlankRecord;
import org.apache.poi.hssf.record.BoolErrRecord;
import org.apache.poi.hssf.record.FormulaRecord;
import org.apache.poi.hssf.record.LabelRecord;
import org.apache.poi.hssf.record.LabelSSTRecord;
import org.apache.poi.hssf.record.NoteRecord;
import org.apache.poi.hssf.record.NumberRecord;
import org.apache.poi.hssf.record.RKRecord;
import org.apache.poi.hssf.record.Record;
import org.apache.poi.hssf.record.RowRecord;
import org.apache.poi.hssf.record.SSTRecord;
import org.apache.poi.hssf.record.StringRecord;
import org.apache.poi.poifs.filesystem.POIFSFileSystem;

public class Excel03Parser implements ExcelParser, HSSFListener {
	/**
	 * Starts at -1 and becomes 0 at the first worksheet BOF. The next worksheet BOF makes it
	 * positive, and from then on every record is ignored.
	 */
	private int currentSheet = -1;
	/**
	 * Maps a row number to its RowRecordInfo. It is filled from RowRecords, which POI delivers
	 * before that row's cell records, so the cell handlers can look up the first column.
	 */
	private Map<Integer, RowRecordInfo> rowInfos;
	private RowRecordInfo currentRowInfo = null;
	private RowReader rowReader;
	private List<String> rowCells;
	private String filePath;
	private SSTRecord sstRecord;
	private FormatTrackingHSSFListener formatListener;
	private boolean isFirstRow = true;
	private List<Integer> missingRows;
	/**
	 * Width of the title row, -1 until the first row ends.
	 */
	private int titleSize = -1;
	/**
	 * Set by a formula with a cached string result, so that the StringRecord that follows it is
	 * written into slot nextStringIndex.
	 */
	private boolean outputNextStringRecord = false;
	private int nextStringIndex = -1;

	public Excel03Parser(RowReader iRowReader, String iFilePath) {
		this.filePath = iFilePath;
		this.rowReader = iRowReader;
		rowCells = new ArrayList<>();
		missingRows = new ArrayList<>();
		rowInfos = new HashMap<>();
	}

	@Override
	public void process() throws Exception {
		// Try-with-resources closes both the POI file system and the stream. IOException is
		// wrapped as IllegalArgumentException, while other exceptions from the listener pass
		// through unchanged.
		try (InputStream is = new FileInputStream(filePath); POIFSFileSystem fs = new POIFSFileSystem(is)) {
			MissingRecordAwareHSSFListener listener = new MissingRecordAwareHSSFListener(this);
			// Records flow from POI to FormatTrackingHSSFListener, which tracks number formats so
			// formatNumberDateCell can render numbers and dates, then to the missing-record
			// listener, then to processRecord.
			formatListener = new FormatTrackingHSSFListener(listener);

			HSSFEventFactory factory = new HSSFEventFactory();
			HSSFRequest request = new HSSFRequest();

			request.addListenerForAllRecords(formatListener);
			factory.processWorkbookEvents(request, fs);
			// Called once after all records, including when later sheets were skipped.
			rowReader.parserSheetComplete();
		} catch (IOException e) {
			throw new IllegalArgumentException(e);
		}

	}

	@Override
	public void processRecord(Record record) {
		// only the first sheet is read
		if(currentSheet > 0){
			return;
		}
		switch (record.getSid()) {
			case SSTRecord.sid: {
				sstRecord = (SSTRecord) record;
				break;
			}

			case LabelRecord.sid: {
				LabelRecord labelRecord = (LabelRecord) record;
				currentRowInfo = rowInfos.get(labelRecord.getRow());
				// add(index, value) inserts at the column offset. Dummy records fill the gaps, so
				// cells arrive left to right and the index matches the current size. Example: in a
				// row whose first column is 2, a cell in column 4 lands at index 2 after columns 2
				// and 3.
				rowCells.add(labelRecord.getColumn() - currentRowInfo.getFirstCol(), labelRecord.getValue());
				break;
			}
			case LabelSSTRecord.sid: {
				processLabelSst(record);
				break;
			}

			case NoteRecord.sid: {
				NoteRecord noteRecord = (NoteRecord) record;
				currentRowInfo = rowInfos.get(noteRecord.getRow());
				rowCells.add(noteRecord.getColumn() - currentRowInfo.getFirstCol(), "");
				break;
			}

			case NumberRecord.sid: {
				NumberRecord numberRecord = (NumberRecord) record;
				currentRowInfo = rowInfos.get(numberRecord.getRow());
				rowCells.add(numberRecord.getColumn() - currentRowInfo.getFirstCol(),
						formatListener.formatNumberDateCell(numberRecord));
				break;
			}
			case RKRecord.sid: {
				RKRecord rkRecord = (RKRecord) record;
				currentRowInfo = rowInfos.get(rkRecord.getRow());
				rowCells.add(rkRecord.getColumn() - currentRowInfo.getFirstCol(), "");
				break;
			}

			case FormulaRecord.sid: {
				FormulaRecord formulaRecord = (FormulaRecord) record;
				currentRowInfo = rowInfos.get(formulaRecord.getRow());
				int formulaIndex = formulaRecord.getColumn() - currentRowInfo.getFirstCol();
				if (formulaRecord.hasCachedResultString()) {
					// The text result arrives in the following StringRecord.
					outputNextStringRecord = true;
					nextStringIndex = formulaIndex;
					// The empty placeholder keeps the column's position until the StringRecord
					// overwrites it with set.
					rowCells.add(formulaIndex, "");
				} else {
					// A numeric cached result becomes plain double text, so 3 is written as "3.0"
					// with no cell formatting applied.
					rowCells.add(formulaIndex, String.valueOf(formulaRecord.getValue()));
				}
				break;
			}
			case StringRecord.sid: {
				if (outputNextStringRecord) {
					// Only a StringRecord that follows a formula flagged above is used; any other
					// is ignored.
					rowCells.set(nextStringIndex, ((StringRecord) record).getString());
					outputNextStringRecord = false;
				}
				break;
			}
			case BlankRecord.sid: {
				BlankRecord blankRecord = (BlankRecord) record;
				currentRowInfo = rowInfos.get(blankRecord.getRow());
				rowCells.add(blankRecord.getColumn() - currentRowInfo.getFirstCol(), "");
				break;
			}

			case BoolErrRecord.sid: {
				BoolErrRecord boolErrRecord = (BoolErrRecord) record;
				currentRowInfo = rowInfos.get(boolErrRecord.getRow());
				rowCells.add(boolErrRecord.getColumn() - currentRowInfo.getFirstCol(),
						String.valueOf(boolErrRecord.getBooleanValue()));
				break;
			}

			case RowRecord.sid: {
				RowRecord rowRecord = (RowRecord) record;
				// A later RowRecord for the same row number replaces the earlier entry.
				currentRowInfo = new RowRecordInfo(rowRecord.getRowNumber(), rowRecord.getFirstCol());
				rowInfos.put(currentRowInfo.getRowNum(), currentRowInfo);
				break;
			}

			case BOFRecord.sid: {
				onBeginSheet(record);
				break;
			}
			default:
				break;
		}

		// Dummy records are matched by their Java type, after the switch.
		if (record instanceof MissingRowDummyRecord) {
			// Records the number of a row that has no data, so its end-of-row event is not passed
			// to the reader.
			missingRows.add(((MissingRowDummyRecord) record).getRowNumber());
		}

		if (record instanceof MissingCellDummyRecord) {
			MissingCellDummyRecord missingCellDummyRecord = (MissingCellDummyRecord) record;
			currentRowInfo = rowInfos.get(missingCellDummyRecord.getRow());
			// Skipped when the row is unknown or the gap lies left of the row's first column,
			// where the offset would be negative.
			if (null != currentRowInfo && missingCellDummyRecord.getColumn() >= currentRowInfo.getFirstCol()) {
				rowCells.add(missingCellDummyRecord.getColumn() - currentRowInfo.getFirstCol(), "");
			}
		}
		if (record instanceof LastCellOfRowDummyRecord) {
			int row = ((LastCellOfRowDummyRecord) record).getRow();
			if (!missingRows.contains(row)) {
				// The title row fixes the width. Shorter later rows are padded with "" up to it,
				// and longer ones pass through unchanged. Example: with a title of 5 cells, a row
				// of 3 gets two "" appended.
				if (isFirstRow) {
					isFirstRow = false;
					titleSize = rowCells.size();
					rowReader.titleRow(rowCells);
				} else {
					if (rowCells.size() < titleSize) {
						for (int i = rowCells.size(); i < titleSize; i++) {
							rowCells.add("");
						}
					}
					rowReader.operateRow(rowCells);
				}
			}
			// The same list object is handed to the reader each time and cleared right after,
			// including for skipped rows, so a reader that keeps the reference sees it change.
			rowCells.clear();
		}
	}

	private void onBeginSheet(Record record) {
		BOFRecord bofRecord = (BOFRecord) record;
		// Only worksheet BOFs count, so the workbook-globals BOF at the start leaves currentSheet
		// at -1. Missing rows are tracked per sheet.
		if (bofRecord.getType() == BOFRecord.TYPE_WORKSHEET) {
			currentSheet++;
			missingRows.clear();
		}
	}

	private void processLabelSst(Record record) {
		LabelSSTRecord labelSSTRecord = (LabelSSTRecord) record;
		currentRowInfo = rowInfos.get(labelSSTRecord.getRow());
		// Without a shared string table seen earlier, the cell is stored as "".
		if (null == sstRecord) {
			rowCells.add(labelSSTRecord.getColumn() - currentRowInfo.getFirstCol(), "");
		} else {
			rowCells.add(labelSSTRecord.getColumn() - currentRowInfo.getFirstCol(),
					sstRecord.getString(labelSSTRecord.getSSTIndex()).toString());
		}
	}

	private static class RowRecordInfo {
		public int getRowNum() {
			return rowNum;
		}

		public int getFirstCol() {
			return firstCol;
		}

		private int rowNum = -1;
		private int firstCol = -1;

		RowRecordInfo(int bRowNum, int bFirstCol) {
			this.rowNum = bRowNum;
			this.firstCol = bFirstCol;
		}
	}
}
