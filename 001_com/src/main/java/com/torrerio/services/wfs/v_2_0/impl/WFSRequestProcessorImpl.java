/*
 * Handles one WFS 2.0 HTTP request and writes the encoded reply to the servlet response. Request
 * parameters are read from the servlet request; when no request name is given, GetCapabilities for
 * WFS 2.0.0 is used. REQUEST, VERSION and SERVICE are then validated, and the request name,
 * matched case-insensitively, selects the WFS20 operation whose result the XML encoder turns into
 * text. A GetFeature with output format "json" writes GeoJSON straight to the response instead. An
 * OGCException becomes an XML exception report with an HTTP status taken from ExceptionCode, and
 * setConfig must run before execute because both the encoder and DefaultWFS receive the config on
 * every call.
 */
package com.torrerio.services.wfs.v_2_0.impl;

import ch.qos.cal10n.IMessageConveyor;
import ch.qos.cal10n.MessageConveyor;

import com.torrerio.services.OGCException;
import com.torrerio.services.ietf.geojson.FeatureCollection;
import com.torrerio.services.protocols.wfs.v_2_0.WFS20;
import com.torrerio.services.rest.util.JsonConverter;
import com.torrerio.services.utils.Utils;
import com.torrerio.services.wfs.WFSConfig;
import com.torrerio.services.wfs.commons.WFSRequestProcessor;
import com.torrerio.services.wfs.v_2_0.OperationParameterParser;
import com.torrerio.services.wfs.v_2_0.WFSXMLEncoder;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.opengis.wfs.v_2_0.GetFeatureType;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.EnumUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.cal10n.LocLogger;
import org.slf4j.cal10n.LocLoggerFactory;

public class WFSRequestProcessorImpl implements WFSRequestProcessor{

  private static final String UTF8_ENCODING = "utf-8";
  private static final String XML_CONTENT_TYPE = "text/xml";
  private static final String JSON_FORMAT = "json";
  /**
   * Keys under which WFSRequestCheckerImpl reports a failed check in the errors map; they are read
   * back to build the OGCException.
   */
  private static final String CODE_KEY = "code";
  private static final String LOCATOR_KEY = "locator";
  private static final String MESSAGE_KEY = "message";
  /**
   * The logger localizes its messages through cal10n using the JVM default locale at class load
   * time.
   */
  private static IMessageConveyor messageConveyor = new MessageConveyor(Locale.getDefault());
  private static LocLoggerFactory locLoggerFactory = new LocLoggerFactory(messageConveyor);
  static LocLogger LOGGER = locLoggerFactory.getLocLogger(WFSRequestProcessorImpl.class);
  /**
   * Set only through setConfig, and passed to a new encoder and a new DefaultWFS on each execute
   * call.
   */
  private WFSConfig config;
  /**
   * Handed unchanged to each DefaultWFS built per request.
   */
  private List<Object> components;

  public WFSRequestProcessorImpl(List<Object> components) {
    this.components = components;
  }

  @Override
  public void execute(HttpServletRequest request, HttpServletResponse response) {
    String responseContent = null;
    // Created before the try block so the catch can use it to encode the exception report.
    WFSXMLEncoder wfsxmlEncoder = new DefaultWFSXMLEncoder(
        config,
        request);
    try {
      RequestParameters parameters = RequestParameters.fromRequest(request);
      Map<String, String> errors = new HashMap();
      Map<String, String> requestParameter = new HashMap();
      // A bare request with no parameters and no POST body is answered as GetCapabilities.
      if (parameters.getParameters().size() == 0 && parameters.postEntity() == null) {
        parameters.getParameters().put("REQUEST", "GetCapabilities");
        parameters.getParameters().put("VERSION", "2.0.0");
        parameters.getParameters().put("SERVICE", "WFS");
      }

      // A request that carries other parameters but no REQUEST gets the same three defaults, so
      // SERVICE and VERSION are replaced as well.
      if (StringUtils.isEmpty(parameters.request())) {
        parameters.getParameters().put("REQUEST", "GetCapabilities");
        parameters.getParameters().put("VERSION", "2.0.0");
        parameters.getParameters().put("SERVICE", "WFS");
      }

      requestParameter.put("REQUEST", parameters.request());
      requestParameter.put("VERSION", parameters.version());
      requestParameter.put("SERVICE", parameters.service());
      // The checker fills errors with message, code and locator on failure; the OGCException
      // thrown here is caught below and sent as an exception report.
      if (!new WFSRequestCheckerImpl().checkRequest(requestParameter, errors)) {
        throw new OGCException(false, errors.get(MESSAGE_KEY), errors.get(CODE_KEY),
            errors.get(LOCATOR_KEY));
      }
      WFS20 wfs20 = new DefaultWFS(components, config);

      OperationParameterParser parser = new DefaultOperationParameterParser(parameters);
      // Request names are compared ignoring case; a name that matches no branch leaves
      // responseContent null.
      if ("getcapabilities".equalsIgnoreCase(parameters.request())) {
        responseContent = wfsxmlEncoder.encode(wfs20.getCapabilitiesType(request.getRequestURL().toString()));
      } else if ("describefeaturetype".equalsIgnoreCase(parameters.request())) {

        responseContent = wfsxmlEncoder.encode(wfs20.describeFeatureType(parser.describeFeatureTypeParameter()));
      } else if ("getFeature".equalsIgnoreCase(parameters.request())) {

        GetFeatureType getFeatureType = parser.getFeaturePrameter();
        String outputFormat = getFeatureType.getOutputFormat();
        // Only the exact string "json" takes this path, which writes, flushes and closes the
        // writer itself; an IOException here is only logged.
        if (JSON_FORMAT.equals(outputFormat)) {
          try {
            FeatureCollection featureCollection = wfs20.getGeojsonFeatureCollection(getFeatureType);
            Utils.setContentType(response, "application/json", UTF8_ENCODING);
            PrintWriter out = response.getWriter();
            out.write(JsonConverter.toJson(featureCollection));
            out.flush();
            out.close();
          } catch (IOException e) {
            LOGGER.error(e.getMessage());
          }
        } else {
          // The GetFeature parameters go to the encoder as well as the result, so it can shape the
          // XML for that query.
          responseContent = wfsxmlEncoder.encode(wfs20.getFeature(getFeatureType), getFeatureType);
        }
      } else if ("transaction".equalsIgnoreCase(parameters.request())) {
        responseContent = wfsxmlEncoder.encode(wfs20.transaction(parser.transactionPrameter()));
      } else if ("getPropertyValue".equalsIgnoreCase(parameters.request())) {
        responseContent = wfsxmlEncoder.encode(wfs20.getPropertyValue(parser.getPropertyValuePrameter()));
      } else if ("listStoredQueries".equalsIgnoreCase(parameters.request())) {
        responseContent = wfsxmlEncoder.encode(wfs20.listStoredQueries());
      } else if ("describeStoredQueries".equalsIgnoreCase(parameters.request())) {
        responseContent = wfsxmlEncoder.encode(wfs20.describeStoredQueries(parser.describeStoredQueriesParameter()));
      }

    } catch (OGCException e) {
      // Returning here skips the normal output below, so only the exception report is written.
      writeErrorResponse(response, e, wfsxmlEncoder.encode(e));
      return;
    }
    try {
      // The request is parsed again only to read OUTPUTFORMAT, which selects the content type
      // passed to Utils.outputString.
      String outputFormat = RequestParameters.fromRequest(request).getParameters().get("OUTPUTFORMAT");
      if (outputFormat == "application/json") {
        Utils.outputString(response, responseContent, UTF8_ENCODING, JSON_FORMAT);
      } else {
        Utils.outputString(response, responseContent, UTF8_ENCODING, XML_CONTENT_TYPE);
      }

    } catch (OGCException e) {
      // An OGCException raised while writing output has no report path left, so it is rethrown
      // unchecked.
      throw new RuntimeException(e);
    }
  }

  /**
   * Writes the encoded report, then maps the exception code to an ExceptionCode constant of the
   * same name; a null or unknown code leaves status 500. The writer is closed quietly in every
   * case, including after an IOException.
   */
  private void writeErrorResponse(HttpServletResponse response, OGCException exp, String errorResponseStr) {
    PrintWriter writer = null;
    try {
      response.setContentType("text/xml;charset=utf-8");
      writer = response.getWriter();
      writer.print(errorResponseStr);
      int statusCode = 500;
      if (EnumUtils.isValidEnum(ExceptionCode.class, exp.getCode())) {
        ExceptionCode exceptionCode = EnumUtils.getEnum(ExceptionCode.class, exp.getCode());
        statusCode = exceptionCode.toHttpCode();
      }
      response.setStatus(statusCode);
      response.setHeader("Content-Type", "text/xml");
    } catch (IOException e2) {
      LOGGER.error(e2.getMessage());
    } finally {
      IOUtils.closeQuietly(writer);
    }
  }

  @Override
  public void setConfig(WFSConfig wfsConfig) {
    this.config = wfsConfig;
  }
}
