/*
 * Answers catalogue record searches against one metadata table by turning request objects into SQL
 * text and table rows into CSW record elements. The first public execute builds a where clause
 * from the caller's condition text and an order by clause checked against the table's real
 * columns. It then either counts matches or passes the SQL to queryRecords, which pages through
 * the rows and hands each one to a brief, summary or full record builder. The id-based execute
 * builds its own where clause and reuses the same paging path. SQL errors are logged rather than
 * thrown, so failures show up as empty or zero results.
 */
package com.torrerio.services.csw.impl;

import ch.qos.cal10n.IMessageConveyor;
import ch.qos.cal10n.MessageConveyor;

import com.torrerio.services.csw.MetadataSQL;

import java.io.IOException;
import java.math.BigInteger;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.JAXBException;
import javax.xml.namespace.QName;

import net.opengis.cat.csw.v_2_0_2.AbstractRecordType;
import net.opengis.cat.csw.v_2_0_2.BriefRecordType;
import net.opengis.cat.csw.v_2_0_2.ElementSetType;
import net.opengis.cat.csw.v_2_0_2.GetRecordsType;
import net.opengis.cat.csw.v_2_0_2.QueryType;
import net.opengis.cat.csw.v_2_0_2.RecordType;
import net.opengis.cat.csw.v_2_0_2.ResultType;
import net.opengis.cat.csw.v_2_0_2.SearchResultsType;
import net.opengis.cat.csw.v_2_0_2.SummaryRecordType;
import net.opengis.cat.csw.v_2_0_2.dc.elements.SimpleLiteral;
import net.opengis.filter.v_1_1_0.SortByType;
import net.opengis.filter.v_1_1_0.SortPropertyType;
import net.opengis.ows.v_1_0_0.BoundingBoxType;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.cal10n.LocLogger;
import org.slf4j.cal10n.LocLoggerFactory;

public class GetRecords {

    /**
     * Shared store instance taken from MetadataSQL.getInstance() in both constructors; every query
     * in this class goes through it.
     */
    private MetadataSQL store = null;
    /**
     * Table name read once at construction and pasted into every select, count and column-probe
     * statement, so a later change in the store is not seen by this object.
     */
    private String tableName = null;
    private static final IMessageConveyor MC = new MessageConveyor(Locale.getDefault());
    private static LocLoggerFactory LOGGER_FACTORY = new LocLoggerFactory(MC);
    private static LocLogger logger = LOGGER_FACTORY.getLocLogger(GetRecords.class);
    /**
     * Column names looked up on result rows; LEFT, RIGHT, BOTTOM and TOP together hold one
     * bounding box per row.
     */
    private static final String TITLE = "title";
    private static final String KEYWORDS = "keywords";
    private static final String FORMAT = "format";
    private static final String LEFT = "left";
    private static final String RIGHT = "right";
    private static final String BOTTOM = "bottom";
    private static final String TOP = "top";

    /**
     * Picks which record builder queryRecords calls for each row.
     */
    private enum ReturnRecordType {
        Summry, Record, Brief;

        /**
         * Maps the requested element set to a builder: BRIEF gives Brief, FULL gives Record, and
         * anything else, including SUMMARY and null, falls back to Summry.
         */
        public static ReturnRecordType valueOf(ElementSetType elementSetType) {
            if (ElementSetType.BRIEF.equals(elementSetType)) {
                return Brief;
            } else if (ElementSetType.FULL.equals(elementSetType)) {
                return Record;
            } else {
                return Summry;
            }
        }
    }

    public GetRecords() {
        store = MetadataSQL.getInstance();
        tableName = store.getTableName();
    }

    /**
     * Same as the no-argument constructor, but it also passes the address to the store's
     * checkRefreshes before any query runs.
     */
    public GetRecords(String address) {
        store = MetadataSQL.getInstance();
        tableName = store.getTableName();

        store.checkRefreshes(address);
    }

    /**
     * Preconditions: the abstract query must be present and hold a QueryType, and startPosition
     * and maxRecords must be non-null, because each is dereferenced before any check. Returns null
     * for a null request, for VALIDATE, and when the query type is null.
     */
    public SearchResultsType execute(GetRecordsType getRecordsType, String conditionSQL) throws JAXBException, IOException {

        if (null == getRecordsType) {
            return null;
        }

        SearchResultsType resultSet = null;

        QueryType queryType = (QueryType) getRecordsType.getAbstractQuery().getValue();

        // The caller's condition is used as raw SQL text; only the where keyword is added here,
        // and the order by clause always follows it.
        StringBuffer conditionSQLBuffer = new StringBuffer("");

        if (null != conditionSQL && !conditionSQL.isEmpty()) {
            conditionSQLBuffer.append(" where ").append(conditionSQL);
        }

        conditionSQLBuffer.append(buildOrderByClause(getRecordsType));
        conditionSQL = conditionSQLBuffer.toString();

        int startPosition = getRecordsType.getStartPosition().intValue();
        int maxRecords = getRecordsType.getMaxRecords().intValue();

        // No records requested: only report the number of matches
        if (maxRecords <= 0) {
            return queryCount(conditionSQL);
        }

        // A missing result type is treated as RESULTS, so records are fetched.
        ResultType resultType = getRecordsType.getResultType();

        if (resultType == null) {
            resultType = ResultType.RESULTS;
        }

        switch (resultType) {
            case HITS:
                resultSet = queryCount(conditionSQL);
                break;
            case VALIDATE:
                break;
            default:
                if (queryType != null) {
                    // Explicit element names switch to a column projection and always build full
                    // Record elements, whatever element set is named.
                    List<QName> elementNames = queryType.getElementName();
                    if (elementNames != null && elementNames.size() > 0) {
                        List<String> columns = new ArrayList<String>();
                        List<String> tableColumns = getTableColumns();
                        for (QName columnName : elementNames) {
                            // Any name ending in BoundingBox expands to the four box columns,
                            // which is what lets toRecord rebuild the box. Names that do not match
                            // a real column are dropped, so unknown names cannot enter the select
                            // list.
                            if (columnName.getLocalPart().endsWith("BoundingBox")) {
                                columns.add(LEFT);
                                columns.add(RIGHT);
                                columns.add(BOTTOM);
                                columns.add(TOP);
                            } else if (isTableColumn(tableColumns, columnName.getLocalPart())) {
                                columns.add(columnName.getLocalPart());
                            }

                        }
                        // Always selected, even if no requested name matched. For example, a
                        // request for title and a nonexistent column gives the field list
                        // title,anytext.
                        columns.add("anytext");
                        resultSet = queryRecords(StringUtils.join(columns.toArray(new String[columns.size()]), ","),
                                conditionSQL, startPosition, maxRecords, ReturnRecordType.Record);
                        return resultSet;
                    }

                    ElementSetType elementSetType = null;
                    if (queryType.getElementSetName() != null) {
                        elementSetType = queryType.getElementSetName().getValue();
                    }
                    resultSet = queryRecords("*", conditionSQL, startPosition, maxRecords, ReturnRecordType.valueOf(elementSetType));
                }
                break;
        }

        return resultSet;
    }

    /**
     * Builds the order by text from the sort properties, keeping only those whose first
     * property-name content matches a real column, ignoring case. For example, title DESC followed
     * by an unknown name gives " order by title DESC", and a property with no order gets ASC.
     */
    private String buildOrderByClause(GetRecordsType getRecordsType) {
        StringBuffer conditionSQL = new StringBuffer("");

        QueryType queryType = (QueryType) getRecordsType.getAbstractQuery().getValue();
        SortByType sort = queryType.getSortBy();
        if (sort != null && sort.getSortProperty().size() > 0) {
            conditionSQL.append(" order by ");
            // The length just after the prefix shows whether any property has been written yet. It
            // drives the comma separator and the final check that drops a bare " order by ".
            int prefixLength = conditionSQL.length();
            List<String> tableColumns = getTableColumns();
            for (SortPropertyType propertyType : sort.getSortProperty()) {
                String sortOrder = propertyType.getSortOrder() == null ? null : propertyType.getSortOrder().value();
                List<Serializable> elements = propertyType.getPropertyName().getContent();
                if (elements.size() == 0) {
                    continue;
                }
                String propertyName = elements.get(0).toString();
                if (!isTableColumn(tableColumns, propertyName)) {
                    continue;
                }

                // Separate multiple sort properties
                if (conditionSQL.length() > prefixLength) {
                    conditionSQL.append(", ");
                }
                if (propertyName != null && !propertyName.isEmpty()) {
                    conditionSQL.append(propertyName);
                }
                if (sortOrder == null || sortOrder.isEmpty()) {
                    sortOrder = "ASC";
                }
                conditionSQL.append(" ");
                conditionSQL.append(sortOrder);
            }
            if (conditionSQL.length() == prefixLength) {
                return "";
            }
        }

        return conditionSQL.toString();
    }

    /**
     * Probes the table with a condition that matches no rows, so only the result metadata is read
     * to learn the column names. Each call runs a new query, and a null result or an SQL error
     * yields an empty or partial list.
     */
    private List<String> getTableColumns() {
        List<String> columns = new ArrayList<String>();
        ResultSet rs = store.query("select * from " + tableName + " where 1=0");
        if (rs == null) {
            return columns;
        }
        try {
            ResultSetMetaData metaData = rs.getMetaData();
            for (int i = 1; i <= metaData.getColumnCount(); i++) {
                columns.add(metaData.getColumnName(i));
            }
        } catch (SQLException e) {
            logger.error(e.getMessage());
        } finally {
            try {
                rs.close();
            } catch (SQLException e) {
                logger.error(e.getMessage());
            }
        }
        return columns;
    }

    /**
     * Matches a name case-insensitively against the probed columns; null or empty names never
     * match.
     */
    private boolean isTableColumn(List<String> tableColumns, String name) {
        if (name == null || name.isEmpty()) {
            return false;
        }
        for (String column : tableColumns) {
            if (StringUtils.equalsIgnoreCase(column, name)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Builds a hits-only response. The matched count comes from countRecords, the returned count
     * is always zero, and an SQL error leaves the matched count at zero.
     */
    private SearchResultsType queryCount(String conditionSQL) {
        ResultSet rs = null;
        int count = 0;
        try {
            count = countRecords(conditionSQL);
        } catch (SQLException e) {
            logger.error(e.getMessage());
        }
        SearchResultsType results = new SearchResultsType();
        results.setNumberOfRecordsMatched(BigInteger.valueOf(count));
        results.setNumberOfRecordsReturned(BigInteger.ZERO);
        return results;
    }

    /**
     * Runs the select, counts matches with the same condition, then skips rows before start and
     * collects at most max of them. For example, with 25 matches, start 11 and max 10, rows 1 to
     * 10 are skipped, rows 11 to 20 are built, and the loop stops at j equal to 10.
     */
    private SearchResultsType queryRecords(String fields, String conditionSQL, int startPosition, int maxRecords, ReturnRecordType returnRecordType) {
        int start = startPosition, max = maxRecords;
        SearchResultsType results = new SearchResultsType();
        ResultSet rs = null;
        List<JAXBElement<? extends AbstractRecordType>> records = null;

        StringBuffer selectSQLBuffer = new StringBuffer("select ").append(fields).append(" from ").append(tableName).append(conditionSQL);

        rs = store.query(selectSQLBuffer.toString());
        BigInteger returned = BigInteger.valueOf(0);
        BigInteger matched = BigInteger.valueOf(0);

        if (rs != null) {
            JAXBElement<? extends AbstractRecordType> record;
            records = new ArrayList<JAXBElement<? extends AbstractRecordType>>();

            try {
                int count = countRecords(conditionSQL);
                matched = BigInteger.valueOf(count);
                // An out-of-range start restarts at the first row. With 25 matches, a start of 30
                // becomes 1.
                if (start < 1 || start > count) {
                    start = 1;
                }
                // Caps the page at the match count. A max of zero or less never equals ++j, so in
                // that case the loop runs until the rows run out.
                if (max >= count) {
                    max = count;
                }

                int i = 0, j = 0;
                while (rs.next()) {
                    if (++i < start) {
                        continue;
                    }
                    switch (returnRecordType) {
                        case Brief:
                            record = toBriefRecord(rs);
                            break;
                        case Record:
                            record = toRecord(rs);
                            break;
                        default: // case Summry:
                            record = toSummaryRecord(rs);
                            break;
                    }
                    records.add(record);
                    if (++j == max) {
                        break;
                    }
                }
                // Returned is the number of records actually built, which can be fewer than max
                // when rows end first. A null result set leaves both counts at zero and no record
                // list set.
                returned = BigInteger.valueOf(j);
                results.setAbstractRecord(records);
            } catch (SQLException e) {
                logger.error(e.getMessage());
            } finally {
                try {
                    rs.close();
                } catch (SQLException e) {
                    logger.error(e.getMessage());
                }
            }
        }

        results.setNumberOfRecordsReturned(returned);
        results.setNumberOfRecordsMatched(matched);
        return results;
    }

    /**
     * Counts ids with the same condition text, including any order by clause, and reads the first
     * column of the first row. A null result set gives zero, and the result set is closed even
     * when reading fails.
     */
    private int countRecords(String conditionSQL) throws SQLException {
        ResultSet rs = null;
        int count = 0;
        StringBuffer countSQLBuffer = new StringBuffer("select count(id)").append(" from ").append(tableName).append(conditionSQL);
        rs = store.query(countSQLBuffer.toString());
        try {
            if (rs != null) {
                rs.next();
                count = rs.getInt(1);
            }
        } finally {
            if (rs != null) {
                rs.close();
            }
        }
        return count;
    }

    /**
     * Reads id, title, type and the four box columns straight from the row, so the row must hold
     * all of them. It is only reached with the full column set, because explicit columns always
     * choose Record.
     */
    private JAXBElement<? extends AbstractRecordType> toBriefRecord(ResultSet rs) throws SQLException {
        BriefRecordType record = new BriefRecordType();
        record.setIdentifier(toDcElements(rs.getString("id"), "identifier", "http://purl.org/dc/elements/1.1/"));
        record.setTitle(toDcElements(rs.getString("title"), "title", "http://purl.org/dc/elements/1.1/"));
        record.setType(toSimpleLiteral(rs.getString("type")));

        // A null TOP means the row has no box and the element is omitted. Otherwise the text is
        // packed as left,bottom,right,top to suit toBoundingBoxList's split order.
        if (rs.getString(TOP) != null) {
            StringBuffer box = new StringBuffer("");
            box.append(rs.getString(LEFT));
            box.append(",");
            box.append(rs.getString(BOTTOM));
            box.append(",");
            box.append(rs.getString(RIGHT));
            box.append(",");
            box.append(rs.getString(TOP));
            record.setBoundingBox(toBoundingBoxList(box.toString()));
        }
        QName name = new QName("http://www.opengis.net/cat/csw/2.0.2", "BriefRecord");
        return new JAXBElement<BriefRecordType>(name, BriefRecordType.class, record);
    }

    /**
     * Like the brief builder, but it also adds keywords as subject, format, abstract and date as
     * modified. It likewise reads columns without checking and relies on the full column set.
     */
    private JAXBElement<? extends AbstractRecordType> toSummaryRecord(ResultSet rs) throws SQLException {
        SummaryRecordType record = new SummaryRecordType();
        record.setIdentifier(toDcElements(rs.getString("id"), "identifier", "http://purl.org/dc/elements/1.1/"));
        record.setType(toSimpleLiteral(rs.getString("type")));
        record.setTitle(toDcElements(rs.getString(TITLE), "title", "http://purl.org/dc/elements/1.1/"));
        record.setSubject(toLiteralList(rs.getString(KEYWORDS)));
        record.setFormat(toDcElements(rs.getString(FORMAT), "format", "http://purl.org/dc/elements/1.1/"));
        if (rs.getString(TOP) != null) {
            StringBuffer box = new StringBuffer("");
            box.append(rs.getString(LEFT));
            box.append(",");
            box.append(rs.getString(BOTTOM));
            box.append(",");
            box.append(rs.getString(RIGHT));
            box.append(",");
            box.append(rs.getString(TOP));
            record.setBoundingBox(toBoundingBoxList(box.toString()));
        }
        record.setAbstract(toLiteralList(rs.getString("abstract")));
        record.setModified(toLiteralList(rs.getString("date")));
        QName name = new QName("http://www.opengis.net/cat/csw/2.0.2", "SummaryRecord");
        return new JAXBElement<SummaryRecordType>(name, SummaryRecordType.class, record);
    }

    /**
     * Every field is guarded by hasColumn because this builder also serves explicit column lists.
     * The box is built directly from doubles, with lower corner (left, bottom) and upper corner
     * (right, top).
     */
    private JAXBElement<? extends AbstractRecordType> toRecord(ResultSet rs) throws SQLException {
        RecordType record = new RecordType();
        if (hasColumn(rs, TOP) && rs.getString(TOP) != null) {
            BoundingBoxType boundingBox = new BoundingBoxType();
            boundingBox.setLowerCorner(Arrays.asList(rs.getDouble(LEFT), rs.getDouble(BOTTOM)));
            boundingBox.setUpperCorner(Arrays.asList(rs.getDouble(RIGHT), rs.getDouble(TOP)));

            QName name = new QName("http://www.opengis.net/ows", "BoundingBox");
            record.setBoundingBox(Arrays.asList(new JAXBElement<BoundingBoxType>(name, BoundingBoxType.class, boundingBox)));
        }
        if (hasColumn(rs, "id")) {
            record.getDCElement().addAll(toDcElements(rs.getString("id"), "identifier", "http://purl.org/dc/elements/1.1/"));
        }
        if (hasColumn(rs, "type")) {
            record.getDCElement().addAll(toDcElements(rs.getString("type"), "type", "http://purl.org/dc/elements/1.1/"));
        }
        if (hasColumn(rs, TITLE)) {
            record.getDCElement().addAll(toDcElements(rs.getString(TITLE), "title", "http://purl.org/dc/elements/1.1/"));
        }
        if (hasColumn(rs, KEYWORDS)) {
            record.getDCElement().addAll(toDcElements(rs.getString(KEYWORDS), "subject", "http://purl.org/dc/elements/1.1/"));
        }
        if (hasColumn(rs, FORMAT)) {
            record.getDCElement().addAll(toDcElements(rs.getString(FORMAT), "format", "http://purl.org/dc/elements/1.1/"));
        }
        // The abstract goes into the terms namespace, while every other element here uses the
        // elements namespace.
        if (hasColumn(rs, "abstract")) {
            record.getDCElement().addAll(
                    toDcElements(rs.getString("abstract"), "abstract", "http://purl.org/dc/terms/"));
        }
        if (hasColumn(rs, "date")) {
            record.getDCElement().addAll(toDcElements(rs.getString("date"), "date", "http://purl.org/dc/elements/1.1/"));
        }
        if (hasColumn(rs, "linkPage")) {
            record.getDCElement().addAll(
                    toDcElements(rs.getString("linkPage"), "relation", "http://purl.org/dc/elements/1.1/"));
        }
        QName name = new QName("http://www.opengis.net/cat/csw/2.0.2", "Record");
        return new JAXBElement<RecordType>(name, RecordType.class, record);
    }

    /**
     * Linear case-insensitive scan of the row metadata. Column indexes are one-based, which is why
     * the loop passes i + 1.
     */
    private boolean hasColumn(ResultSet rs, String columnName) throws SQLException {
        ResultSetMetaData metaData = rs.getMetaData();
        for (int i = 0; i < metaData.getColumnCount(); i++) {
            if (StringUtils.equalsIgnoreCase(metaData.getColumnName((i + 1)), columnName)) {
                return true;
            }
        }
        return false;
    }

    private SimpleLiteral toSimpleLiteral(String type) {
        SimpleLiteral typeLiteral = new SimpleLiteral();
        List<Object> contents = new ArrayList<Object>();
        contents.add(type);
        typeLiteral.setContent(contents);
        return typeLiteral;
    }

    /**
     * Wraps one value in a SimpleLiteral inside a JAXB element whose qualified name pairs the
     * given namespace with the element name, and returns it as a one-item list. A null value is
     * kept as a null content entry.
     */
    private List<JAXBElement<SimpleLiteral>> toDcElements(String content, String elementName, String namespacePrefix) {
        QName title = new QName(namespacePrefix, elementName);
        List<Object> contents = new ArrayList<Object>();
        contents.add(content);
        SimpleLiteral simpleLiteral = new SimpleLiteral();
        simpleLiteral.setContent(contents);
        JAXBElement<SimpleLiteral> jaxbElement = new JAXBElement<SimpleLiteral>(title, SimpleLiteral.class, simpleLiteral);
        List<JAXBElement<SimpleLiteral>> jaxbElements = new ArrayList<JAXBElement<SimpleLiteral>>();
        jaxbElements.add(jaxbElement);
        return jaxbElements;
    }

    private List<SimpleLiteral> toLiteralList(String content) {
        List<Object> contents = new ArrayList<Object>();
        contents.add(content);
        SimpleLiteral literal = new SimpleLiteral();
        literal.setContent(contents);
        List<SimpleLiteral> literals = new ArrayList<SimpleLiteral>();
        literals.add(literal);
        return literals;
    }

    /**
     * Each id becomes one equality term joined by or. For example, ids a and b give " where
     * id='a' or  id='b'". A null id is appended as the text null. The page then follows the same
     * clamping rules as queryRecords.
     */
    public List<JAXBElement<? extends AbstractRecordType>> execute(List<String> ids, ElementSetType elementSetType, int startPosition,
            int maxRecords) throws JAXBException, IOException {

        StringBuffer condition = new StringBuffer(" where ");
        for (int i = 0; i < ids.size(); i++) {
            String id = ids.get(i);
            // Escape quotes so an id cannot break out of the SQL literal
            condition.append(" id='").append(id == null ? null : id.replace("'", "''")).append("'");
            if (i != ids.size() - 1) {
                condition.append(" or ");
            }
        }
        SearchResultsType resultSet = queryRecords("*", condition.toString(), startPosition, maxRecords,
                ReturnRecordType.valueOf(elementSetType));
        return resultSet.getAbstractRecord();
    }

    /**
     * Passes the id and type straight to the store's getMetadataText and returns its text
     * unchanged.
     */
    public String search(String id, String type) {
        return store.getMetadataText(id, type);
    }

    /**
     * Expects four comma-separated numbers in the order left, bottom, right, top. For example,
     * "10.5,40.0,12.0,42.5" gives lower corner [10.5, 40.0] and upper corner [12.0, 42.5]. A null
     * or empty string gives an empty list, and CRS and dimensions are left unset.
     */
    private List<JAXBElement<BoundingBoxType>> toBoundingBoxList(String boxString) {
        List<JAXBElement<BoundingBoxType>> boundingBoxList = new ArrayList<JAXBElement<BoundingBoxType>>();
        if (null != boxString && !boxString.isEmpty()) {
            BoundingBoxType boundingBox = new BoundingBoxType();
            boundingBox.setCrs(null);
            boundingBox.setDimensions(null);

            JAXBElement<BoundingBoxType> element = null;

            List<Double> corners = null;

            String[] coordinates = boxString.split(",");
            corners = new ArrayList<Double>();

            corners.add(Double.parseDouble(coordinates[0]));
            corners.add(Double.parseDouble(coordinates[1]));

            QName name = new QName("http://www.opengis.net/ows", "BoundingBox");
            boundingBox.setLowerCorner(corners);

            corners = new ArrayList<Double>();

            corners.add(Double.parseDouble(coordinates[2]));
            corners.add(Double.parseDouble(coordinates[3]));

            boundingBox.setUpperCorner(corners);

            element = new JAXBElement<BoundingBoxType>(name, BoundingBoxType.class, boundingBox);
            boundingBoxList.add(element);
        }
        return boundingBoxList;
    }
}
