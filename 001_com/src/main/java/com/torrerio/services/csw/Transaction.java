/*
 * Handles a CSW transaction request document. execute takes the first element child of the
 * document's first node and, by its name, routes the request to insert, update or delete. insert
 * reads the enclosed record as smmd or gmd, stores it through MetadataSQL, and builds the response
 * from its id, title, type and bounding box. update and delete turn an ogc:Filter into a where
 * clause and report how many rows were affected. When no branch produces a result, an empty
 * TransactionResponseType is returned.
 */
package com.torrerio.services.csw;

import com.torrerio.services.OGCException;
import com.torrerio.services.metadata.iso19139.EXGeographicBoundingBox;
import com.torrerio.services.metadata.iso19139.MDDataIdentification;
import com.torrerio.services.metadata.iso19139.MDMetadata;
import com.torrerio.services.metadata.smmd2007.DataIdent;
import com.torrerio.services.metadata.smmd2007.GeoBndBox;
import com.torrerio.services.metadata.smmd2007.Metadata;
import com.torrerio.services.ogc.filter.Filter;
import com.torrerio.services.ogc.filter.FilterReader;
import com.torrerio.services.ogc.filter.Parameters;
import com.torrerio.services.util.XMLTool;
import com.torrerio.services.utils.CSWTool;
import com.torrerio.services.utils.JAXBTools;

import java.io.ByteArrayInputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;

import javax.xml.bind.JAXBException;

import net.opengis.cat.csw.v_2_0_2.TransactionResponseType;
import net.opengis.cat.csw.v_2_0_2.TransactionSummaryType;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Csw：提供事务请求处理
 * 
 */
public class Transaction {

	/**
	 * Created once per Transaction and used only by insert to unmarshal the record XML into an
	 * smmd or gmd object.
	 */
	private JAXBTools jaxbTools;

	public Transaction() {
		super();
		jaxbTools = new JAXBTools();
	}

	/**
	 * 完成事务型请求
	 * 
	 * @throws OGCException
	 */
	@SuppressWarnings("deprecation")
	public TransactionResponseType execute(Document doc, String type) throws OGCException {
		// 找到父节点，并且判断其是增删改三种情况中的哪一种
		Node firstChild = doc.getFirstChild();
		Node node = CSWTool.getElementChild(firstChild);
		String nodeName = node.getNodeName();
		// Names are compared case-insensitively, so "csw:Insert" also matches. An element without
		// the csw prefix matches no branch and falls through to the empty response.
		if ("csw:insert".equalsIgnoreCase(nodeName)) {
			String xml = CSWTool.nodeToText(CSWTool.getElementChild(node));
			// The type is guessed by substring search in the serialized record, and smmd is
			// checked first, so a record containing both tags is treated as smmd. If neither tag
			// is found, type stays null or empty, insert recognises no format, and the response is
			// built from null fields.
			if (type == null || type.isEmpty()) {
				if (xml.indexOf("smmd:Metadata") != -1) {
					type = "smmd";
				} else if (xml.indexOf("gmd:MD_Metadata") != -1) {
					type = "gmd";
				}
			}
			return insert(xml, type);
		} else if ("csw:update".equalsIgnoreCase(nodeName)) {
			// 获取要更新的字段及其属性值
			Node property = XMLTool.getChildNode(node, "csw:RecordProperty");
			String[] fields = null;
			String[] values = null;
			if (property != null) {
				Node name = XMLTool.getChildNode(property, "csw:Name");
				if (name != null) {
					// A comma-separated list such as "csw:title,csw:abstract" becomes two entries.
					fields = name.getTextContent().split(",");
					if (fields != null) { // 去掉csw:
						for (int i = 0; i < fields.length; ++i) {
							fields[i] = CSWTool.getName(fields[i]);
						}
					}
				}

				// 记录值
				Node value = XMLTool.getChildNode(property, "csw:Value");
				if (value != null) {
					// The split limit equals the field count, so values line up with fields. With
					// two fields, "a,b,c" gives "a" and "b,c", and extra commas stay in the last
					// value. With no fields the limit is 0, so splitting is unlimited and trailing
					// empty strings are dropped.
					values = value.getTextContent().split(",", fields != null ? fields.length : 0);
				}
			}

			// 获取过滤表达式
			String where = "";
			Node constraint = XMLTool.getChildNode(node, "csw:Constraint");
			if (constraint != null) {
				Node filter = XMLTool.getChildNode(constraint, "ogc:Filter");
				if (filter != null) {
					FilterReader reader = new FilterReaderCSW();
					Filter filterObject = reader.read((Element) filter);
					if (filterObject != null) {
						where = FilterParserCSW
								.createWhereClause(filterObject, new Parameters(null));
						// Only a non-empty where clause leads to an update. A missing constraint
						// or filter falls through to the empty response and changes no records.
						if (where != null && !where.isEmpty()) {
							return update(where, fields, values);
						}
					}

				}
			}
		} else if ("csw:delete".equalsIgnoreCase(nodeName)) {
			// 获取过滤表达式
			Node constraint = XMLTool.getChildNode(node, "csw:Constraint");
			String where = "";
			if (constraint != null) {
				Node filter = XMLTool.getChildNode(constraint, "ogc:Filter");
				if (filter != null) {
					FilterReader reader = new FilterReaderCSW();
					Filter filterObject = reader.read((Element) filter);
					if (filterObject != null) {
						where = FilterParserCSW
								.createWhereClause(filterObject, new Parameters(null));
						// The same guard applies to delete: without a usable filter, nothing is
						// deleted.
						if (where != null && !where.isEmpty()) {
							return delete(where);
						}
					}

				}
			}
		}
		// This is reached for an unrecognised operation or a missing filter; no transaction
		// summary is set on this response.
		return new TransactionResponseType();
	}

	/**
	 * 插入元数据
	 */
	@SuppressWarnings("deprecation")
	private TransactionResponseType insert(String xml, String type) {
		TransactionResponseType tt = null;
		MetadataSQL ms = MetadataSQL.getInstance();
		// Null or empty XML gives a null response, not an empty one.
		if (xml == null || xml.isEmpty()) {
			return tt;
		} else {
			try {
				// Any UnsupportedEncodingException raised by this charset lookup is caught below
				// and yields null.
				ByteArrayInputStream bis = new ByteArrayInputStream(xml.getBytes("utf8"));
				String resId = null;
				String resTitle = null;
				String resType = null;
				String geoBndBox = null;
				if ("smmd".equalsIgnoreCase(type)) {
					Metadata md = (Metadata) this.jaxbTools.unMarshal(bis, "smmd");
					// The response fields are filled only when insertMetadata returns true. On
					// false they stay null, but the response is still built below.
					if (ms.insertMetadata(md, xml, "xml")) {
						resId = md.getMdFileID();
						resTitle = md.getDataIdInfo().getDataIdent().getIdCitation().getResTitle();
						DataIdent dd = md.getDataIdInfo().getDataIdent();
						resType = dd.getResType();
						GeoBndBox box = dd.getDataExt().getGeoEle().getGeoBndBox();
						// The box is joined in west,south,east,north order, giving for example
						// "73.5,18.2,135.0,53.5". geoBndBox stays null when there is no box.
						StringBuffer sb = new StringBuffer("");
						if (box != null) {
							sb.append(String.valueOf(box.getWestBL()));
							sb.append(",");
							sb.append(String.valueOf(box.getSouthBL()));
							sb.append(",");
							sb.append(String.valueOf(box.getEastBL()));
							sb.append(",");
							sb.append(String.valueOf(box.getNorthBL()));
							geoBndBox = sb.toString();
						}
					}
				} else if ("gmd".equalsIgnoreCase(type)) {
					MDMetadata md = (MDMetadata) this.jaxbTools.unMarshal(bis, "gmd");
					if (ms.insertMetadata(md, xml, "xml")) {
						MDDataIdentification identification;
						identification = md.getIdentificationInfo().getMDDataIdentification();
						resId = md.getFileIdentifier().getCharacterString();
						resTitle = identification.getCitation().getCICitation().getTitle()
								.getCharacterString();
						resType = md.getHierarchyLevel().getMDScopeCode().getCodeListValue();
						EXGeographicBoundingBox box;
						box = identification.getExtent().getEXExtent().getGeographicElement()
								.getEXGeographicBoundingBox();
						StringBuffer sb = new StringBuffer("");
						// The gmd box uses the same west,south,east,north order, taking the
						// decimal value of each bound.
						if (box != null) {
							sb.append(String.valueOf(box.getWestBoundLongitude().getDecimal()));
							sb.append(",");
							sb.append(String.valueOf(box.getSouthBoundLatitude().getDecimal()));
							sb.append(",");
							sb.append(String.valueOf(box.getEastBoundLongitude().getDecimal()));
							sb.append(",");
							sb.append(String.valueOf(box.getNorthBoundLatitude().getDecimal()));
							geoBndBox = sb.toString();
						}
					}
				}
				// This runs for every type, including unrecognised ones, with whichever fields
				// were set above.
				tt = CSWTool.getTransactionResponse(resId, resTitle, resType, geoBndBox);
			} catch (JAXBException e1) {
				// 解析失败时返回 null
			} catch (UnsupportedEncodingException e) {
				// 编码不支持时返回 null
			}
		}
		// Returns null if parsing or encoding failed.
		return tt;
	}

	/**
	 * 更新记录
	 */
	@SuppressWarnings("deprecation")
	private TransactionResponseType update(String where, String[] fields, String[] values) {
		// The summary is attached up front, so the response always carries totalUpdated.
		TransactionResponseType rt = new TransactionResponseType();
		TransactionSummaryType summary = new TransactionSummaryType();
		rt.setTransactionSummary(summary);

		int n = MetadataSQL.getInstance().updateMetadata(where, fields, values);
		// The row count is converted through its decimal string, so 3 becomes "3" and then
		// BigInteger 3.
		summary.setTotalUpdated(new BigInteger(String.valueOf(n)));
		return rt;
	}

	/**
	 * 删除记录
	 */
	@SuppressWarnings("deprecation")
	private TransactionResponseType delete(String where) {
		TransactionResponseType rt = new TransactionResponseType();
		TransactionSummaryType summary = new TransactionSummaryType();
		rt.setTransactionSummary(summary);

		// As in update, the count from deleteMetadata becomes totalDeleted on an already attached
		// summary.
		int n = MetadataSQL.getInstance().deleteMetadata(where);
		summary.setTotalDeleted(new BigInteger(String.valueOf(n)));
		return rt;
	}
}
