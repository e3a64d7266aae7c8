/*
 * Turns WMTSServiceExceptions into an OWS 1.1 ExceptionReport XML document and sends it through
 * either a servlet response or a Restlet response. Before the report is written, some exceptions
 * get an extra companion entry appended. The HTTP status depends only on the first exception given
 * and on whether the request was KVP or RESTful. The request type comes from a "requestType"
 * attribute, and RESTFUL is used when that attribute is absent.
 */
package com.torrerio.services.wmts;

import ch.qos.cal10n.IMessageConveyor;
import ch.qos.cal10n.MessageConveyor;

import com.torrerio.services.Node;
import com.torrerio.services.XMLWriter;
import com.torrerio.services.resource.WMTSResource;
import com.torrerio.services.rest.encoders.XMLEncoder;
import com.torrerio.services.util.TypedResourceManager;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Locale;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.restlet.Request;
import org.restlet.Response;
import org.restlet.data.MediaType;
import org.restlet.data.Status;
import org.slf4j.cal10n.LocLogger;
import org.slf4j.cal10n.LocLoggerFactory;

public class WMTSExceptionUtils {
	/**
	 * Supplies localized text for the extra InvalidParameterValue entries.
	 */
	protected static final TypedResourceManager<WMTSResource> RESOURCE = new TypedResourceManager<WMTSResource>(
			WMTSResource.class);
	/**
	 * The logger is built through a message conveyor bound to the JVM default locale when the
	 * class loads.
	 */
	private static IMessageConveyor messageConveyor = new MessageConveyor(
			Locale.getDefault());
	private static LocLoggerFactory locLoggerFactory = new LocLoggerFactory(
			messageConveyor);
	private static LocLogger logger = locLoggerFactory
			.getLocLogger(WMTSExceptionUtils.class);

	private static final String XMLNS = "xmlns";
	private static final String XMLNS_XSI = "xmlns:xsi";
	private static final String VERSION_ATTR = "version";
	private static final String OWS_NAMESPACE = "http://www.opengis.net/ows/1.1";
	private static final String XML_SCHEMA_NAMESPACE = "http://www.w3.org/2001/XMLSchema";
	private static final String OWS_VERSION = "1.1.0";
	private static final String XML_VERSION_1_0 = "1.0";
	private static final String ENCODING_UTF8 = "UTF-8";
	private static final String REQUEST_TYPE_ATTR = "requestType";

	/**
	 * A missing attribute means RESTFUL; a value of any other type fails the cast with
	 * ClassCastException.
	 */
	private static WMTSRequestType getRequestType(Request request) {
		if (request.getAttributes().get(REQUEST_TYPE_ATTR) == null) {
			return WMTSRequestType.RESTFUL;
		} else {
			return (WMTSRequestType) request.getAttributes().get(
					REQUEST_TYPE_ATTR);
		}
	}

	private static WMTSRequestType getRequestType(HttpServletRequest request) {
		if (request.getAttribute(REQUEST_TYPE_ATTR) == null) {
			return WMTSRequestType.RESTFUL;
		} else {
			return (WMTSRequestType) request.getAttribute(REQUEST_TYPE_ATTR);
		}
	}

	/**
	 * An IOException from the writer is only logged, and closeQuietly in finally tolerates a
	 * writer that was never obtained.
	 */
	public static void outputErrorException(HttpServletResponse resp,
			HttpServletRequest req, WMTSServiceException... exps) {
		PrintWriter out = null;
		try {
			resp.setContentType("text/xml;charset=utf-8");
			out = resp.getWriter();
			out.print(buildExceptionReport(exps));
			resp.setStatus(getHttpStatus(exps, getRequestType(req)).getCode());
			// This replaces the earlier content type, which carried charset=utf-8, with plain
			// text/xml.
			resp.setHeader("Content-Type", "text/xml");
		} catch (IOException e) {
			logger.error(e.getMessage());
		} finally {
			IOUtils.closeQuietly(out);
		}
	}

	public static void outputErrorException(Response sres, Request req,
			WMTSServiceException... exps) {
		// The Restlet path sends the same XML as application/xml, and there is no IOException to
		// handle here.
		sres.setEntity(new XMLEncoder().toRepresentation(MediaType.APPLICATION_XML, buildExceptionReport(exps)));
		sres.setStatus(getHttpStatus(exps, getRequestType(req)));
	}

	private static String buildExceptionReport(WMTSServiceException[] exps) {
		Node doc = XMLWriter.createDocument("1.0", "UTF-8");
		Node root = XMLWriter.writeChildNode(doc, "ExceptionReport",
				new String[] { XMLNS, VERSION_ATTR, XMLNS_XSI },
				new String[] { OWS_NAMESPACE, OWS_VERSION,
						XML_SCHEMA_NAMESPACE });
		// A null or empty array produces a report root with no Exception children.
		if (ArrayUtils.isNotEmpty(exps)) {
			// The enhanced for loop reads exps only once, so entries appended during this loop are
			// not examined by it again.
			for (WMTSServiceException e : exps) {
				if (e.getExceptionCode() != null
						&& (e.getExceptionCode().equals(
								WMTSExceptionCodeValue.TileOutOfRange) || e
								.getExceptionCode().equals(
										WMTSExceptionCodeValue.PointIJOutofRange))) {
					// A TileOutOfRange or PointIJOutofRange entry gains a companion
					// InvalidParameterValue entry with the same locator.
					WMTSServiceException ex = new WMTSServiceException(
							RESOURCE.getMessage(WMTSResource.WMTSRESOURCE_PARAMETER_INVALID,
									new Object[] { e.getLocator() }),
							WMTSExceptionCodeValue.InvalidParameterValue,
							e.getLocator());
					exps = ArrayUtils.add(exps, ex);
				}

				if (e.getExceptionCode() != null
						&& "infoformat".equalsIgnoreCase(e.getLocator())
						&& e.getExceptionCode().equals(
								WMTSExceptionCodeValue.InvalidParameterValue)) {
					// An InvalidParameterValue on the infoformat locator gains a copy coded
					// InvaildParameterValue that keeps the original as its cause.
					WMTSServiceException ex = new WMTSServiceException(
							e.getMessage(),
							WMTSExceptionCodeValue.InvaildParameterValue,
							e.getLocator(), e);
					exps = ArrayUtils.add(exps, ex);
				}
			}
			// This loop sees the expanded array, with the original entries first. For example, a
			// single TileOutOfRange on TileRow writes two Exception elements, TileOutOfRange and
			// then InvalidParameterValue, both with locator TileRow.
			for (WMTSServiceException e : exps) {
				Node exception = XMLWriter.writeChildNode(root, "Exception");
				String[] names = new String[] { "exceptionCode", "locator" };
				String locator = e.getLocator();
				WMTSExceptionCodeValue enumCode = e.getExceptionCode();
				// A null code is written as NoApplicableCode and a blank locator as an empty
				// string.
				String[] values = new String[] {
						enumCode != null ? enumCode.name()
								: WMTSExceptionCodeValue.NoApplicableCode.name(),
						StringUtils.isNoneBlank(locator) ? locator : "" };
				XMLWriter.writeAttributes(exception, names, values);
				XMLWriter.writeChildNode(exception, "ExceptionText",
						e.getMessage());

				// Only exceptions that have a cause are logged, with their stack trace.
				if (e.getCause() != null) {
					logger.error(e.getMessage(), e.getCause());
				}

			}
		}

		return doc.toString();
	}

	private static Status getHttpStatus(WMTSServiceException[] exps,
			WMTSRequestType requestType) {
		// A null or empty array maps to 500.
		if (ArrayUtils.isEmpty(exps)) {
			return Status.SERVER_ERROR_INTERNAL;
		}

		// Only exps[0] is inspected. The caller's array never includes the appended entries,
		// because ArrayUtils.add returns a new array.
		if (exps[0].getExceptionCode() == null) {
			return Status.SERVER_ERROR_INTERNAL;
		}

		WMTSExceptionCodeValue[] serviceExceptions = new WMTSExceptionCodeValue[] {
				WMTSExceptionCodeValue.MissingParameterValue,
				WMTSExceptionCodeValue.InvalidParameterValue,
				WMTSExceptionCodeValue.TileOutOfRange,
				WMTSExceptionCodeValue.PointIJOutofRange,
				WMTSExceptionCodeValue.VersionNegotiationFailed,
				WMTSExceptionCodeValue.InvalidUpdateSequence };

		// These request-level codes give 400 for KVP requests and 404 otherwise, for example a
		// RESTful tile URL.
		if (ArrayUtils.contains(serviceExceptions, exps[0].getExceptionCode())) {
			return requestType.equals(WMTSRequestType.KVP) ? Status.CLIENT_ERROR_BAD_REQUEST
					: Status.CLIENT_ERROR_NOT_FOUND;
		}

		if (exps[0].getExceptionCode().equals(
				WMTSExceptionCodeValue.OperationNotSupported)) {
			// OperationNotSupported maps to 501.
			return Status.SERVER_ERROR_NOT_IMPLEMENTED;
		}

		// Any remaining code, such as NoApplicableCode or InvaildParameterValue, maps to 500.
		return Status.SERVER_ERROR_INTERNAL;
	}

}
