/*
 * Serializes CSW 2.0.2 response objects to XML strings, with one encode overload per response
 * type, each delegating to a JAXBTools instance created with the encoder. Most overloads call the
 * one-argument marshal. The exception report and the acknowledgement path of GetRecordsResult
 * instead use the overload that also takes "csw" and an empty array. The GetRecordsResult overload
 * chooses which of its two fields to encode.
 */
package com.torrerio.services.csw.impl;

import com.torrerio.services.csw.CSWXMLEncoder;
import com.torrerio.services.csw.GetRecordsResult;
import com.torrerio.services.utils.JAXBTools;

import java.io.IOException;
import java.io.Writer;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.JAXBException;
import javax.xml.namespace.QName;

import net.opengis.cat.csw.v_2_0_2.AcknowledgementType;
import net.opengis.cat.csw.v_2_0_2.CapabilitiesType;
import net.opengis.cat.csw.v_2_0_2.DescribeRecordResponseType;
import net.opengis.cat.csw.v_2_0_2.GetDomainResponseType;
import net.opengis.cat.csw.v_2_0_2.GetRecordByIdResponseType;
import net.opengis.cat.csw.v_2_0_2.GetRecordsResponseType;
import net.opengis.cat.csw.v_2_0_2.HarvestResponseType;
import net.opengis.cat.csw.v_2_0_2.TransactionResponseType;
import net.opengis.ows.v_1_0_0.ExceptionReport;

/**
 *  提供 CSW 2.0.2 版本的 xml 编码。
 * 
 */
public class CSWXMLEncoder202 implements CSWXMLEncoder {
	/**
	 * The constructor fixes this to "2.0.2", and getVersion returns it unchanged.
	 */
	private String version;

	/**
	 * Created once per encoder and shared by every encode call.
	 */
	private JAXBTools jaxbTools;

	public CSWXMLEncoder202() {
		super();
		this.version = "2.0.2";
		jaxbTools = new JAXBTools();
	}

	@Override
	public String getVersion() {
		return this.version;
	}

	/**
	 * Output always comes back as a returned String; the writer passed here is not kept.
	 */
	@Override
	public void setWriter(Writer writer) {
	}

	@Override
	public String encode(DescribeRecordResponseType describeRecordResponseType)
			throws IOException, JAXBException {
		return jaxbTools.marshal(describeRecordResponseType);
	}

	@Override
	public String encode(GetRecordsResponseType getRecordsResponseType) throws JAXBException,
			IOException {
		return jaxbTools.marshal(getRecordsResponseType);
	}

	@Override
	public String encode(CapabilitiesType capabilitiesType) throws JAXBException, IOException {
		return jaxbTools.marshal(capabilitiesType);
	}

	@Override
	public String encode(GetRecordByIdResponseType getRecordByIdResponseType) throws JAXBException,
			IOException {
		return jaxbTools.marshal(getRecordByIdResponseType);
	}

	@Override
	public String encode(GetDomainResponseType getDomainResponseType) throws JAXBException,
			IOException {
		return jaxbTools.marshal(getDomainResponseType);
	}

	@Override
	public String encode(HarvestResponseType harvestResponseType) throws JAXBException, IOException {
		return jaxbTools.marshal(harvestResponseType);
	}

	@Override
	public String encode(TransactionResponseType transactionResponseType) throws JAXBException,
			IOException {
		return jaxbTools.marshal(transactionResponseType);
	}

	@Override
	public String encode(ExceptionReport trans) throws JAXBException, IOException {
		return jaxbTools.marshal(trans, "csw", new String[] {});
	}

	@Override
	public String encode(GetRecordsResult getRecordsResult) throws JAXBException, IOException {

		String encode;
		Object valueObj;
		// recordsResponse 不为 null 时直接编码，否则编码 acknowledgement
		if (getRecordsResult.recordsResponse != null) {
			encode = encode(getRecordsResult.recordsResponse);
		} else {
			valueObj = getRecordsResult.acknowledgement;
			// The acknowledgement is wrapped in a JAXBElement named Acknowledgement in the CSW
			// 2.0.2 namespace, which gives the marshaller an element name to write it under.
			QName qName = new QName("http://www.opengis.net/cat/csw/2.0.2", "Acknowledgement");
			@SuppressWarnings("unchecked")
			JAXBElement<AcknowledgementType> element = new JAXBElement<AcknowledgementType>(qName,
					AcknowledgementType.class, (AcknowledgementType) valueObj);
			encode = jaxbTools.marshal(element, "csw", new String[] {});
		}
		return encode;
	}
}
