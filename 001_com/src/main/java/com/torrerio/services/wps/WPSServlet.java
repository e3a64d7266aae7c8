/*
 * Answers OGC Web Processing Service requests over HTTP. init fills version-keyed maps of XML
 * encoders and request checkers from a config bundle, so it must run before any request. service
 * builds the provider URL, reads the parameters, sets up the interface context and a cached
 * DefaultWPS on first use, and checks the request. It then dispatches on REQUEST to the
 * DescribeProcess, GetCapabilities, Execute, GetSchema or GetXml handler. State shared between
 * requests lives in servlet-context attributes prefixed with this instance's random id, and every
 * failure ends as an exception report written by outputErrorException.
 */
package com.torrerio.services.wps;

import com.torrerio.services.Interface;
import com.torrerio.services.InterfaceContext;
import com.torrerio.services.InterfaceContextAware;
import com.torrerio.services.OGCException;
import com.torrerio.services.components.SpatialAnalyst;
import com.torrerio.services.components.TrafficTransferAnalyst;
import com.torrerio.services.components.TransportationAnalyst;
import com.torrerio.services.components.commontypes.DatasetInfo;
import com.torrerio.services.interfaces.Protocol;
import com.torrerio.services.ogc.SchemaTool;
import com.torrerio.services.resource.OGCResource;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.PrjCoordSysConversionTool;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.Tool;
import com.torrerio.services.utils.JAXBTools;
import com.torrerio.services.utils.Utils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.bind.JAXBException;

import net.opengis.ows.v_1_1_0.CodeType;
import net.opengis.ows.v_1_1_0.LanguageStringType;
import net.opengis.wps.v_1_0_0.DataInputsType;
import net.opengis.wps.v_1_0_0.DataType;
import net.opengis.wps.v_1_0_0.DescribeProcess;
import net.opengis.wps.v_1_0_0.Execute;
import net.opengis.wps.v_1_0_0.ExecuteResponse;
import net.opengis.wps.v_1_0_0.GetCapabilities;
import net.opengis.wps.v_1_0_0.InputReferenceType;
import net.opengis.wps.v_1_0_0.InputType;
import net.opengis.wps.v_1_0_0.LiteralDataType;
import net.opengis.wps.v_1_0_0.OutputDefinitionType;
import net.opengis.wps.v_1_0_0.ProcessDescriptions;
import net.opengis.wps.v_1_0_0.ResponseDocumentType;
import net.opengis.wps.v_1_0_0.ResponseFormType;
import net.opengis.wps.v_1_0_0.WPSCapabilitiesType;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.cal10n.LocLogger;

/**
 * Lists the three analyst component types the servlet can draw on; initializeWPS uses only the
 * first non-null component of each kind that the context returns.
 */
@Interface(componentTypes = { SpatialAnalyst.class, TrafficTransferAnalyst.class, TransportationAnalyst.class,}, multiple = false, optional = true)
@Protocol(names = { "WPS" })
public class WPSServlet extends HttpServlet implements InterfaceContextAware {

    private static final long serialVersionUID = -8948575622849043792L;
    private static final LocLogger locLogger = LogUtil.getLocLogger(WPSServlet.class);
    // General OGC messages come from ogcResource and WPS-specific messages from wpsResource; both
    // are looked up by key when logging or building exceptions.
    private static final ResourceManager ogcResource = new ResourceManager("com.torrerio.services.OGC");
    private static final ResourceManager wpsResource = new ResourceManager("com.torrerio.services.wps.WPSResource");
    private static final String DEFAULT_CHARSET = "utf-8";
    private static final String MIME_XML = "text/xml;charset=" + DEFAULT_CHARSET;
    // Fallback key for both the encoder and the checker map when VERSION is missing or names a
    // version with no registered entry.
    private static final String HIGHESTVERSION = "1.0.0";
    private static final String WPS_STR = "WPS";
    private static final String PROVIDERURL = "Provider_Url";
    // Entries are stored in lower case because getExecute lowercases and trims the requested
    // identifier before the lookup, so " ExtractIsoline" matches "extractisoline".
    private static final String[] SUPPORTED_OPERATES = { "buffer", "CalculateProfile".toLowerCase(), "clip", "erase", "extractIsoline".toLowerCase(), "extractIsoregion".toLowerCase(),
            "identity", "intersect", "Path".toLowerCase(), "stopListByKeyWord".toLowerCase(), "transferPath".toLowerCase(), "transferSolutions".toLowerCase(), "union", "update",
            "xor", };
    // Filled only in init and keyed by each encoder's getVersion(); a later encoder that reports
    // the same version replaces an earlier one.
    private final transient Map<String, WPSXMLEncoder> encoderMap = new HashMap<>();
    // Filled the same way as encoderMap, from the requestCheckers entry of the config bundle.
    private final transient Map<String, WPSRequestChecker> requestCheckerMap = new HashMap<>();
    // Serves the schema files that GetSchema requests and the rewritten schema links in
    // DescribeProcess output point to.
    private final transient SchemaTool xsdCache = new SchemaTool("schemas");
    private final String wpsID;

    {
        // Random per-instance prefix that setAttribute and getAttribute put before every key, so
        // instances sharing one servlet context keep their own attributes apart.
        wpsID = String.valueOf(Tool.getRandom());
    }

    @Override
    public void init() throws ServletException {

        // getString throws MissingResourceException when xmlEncoders or requestCheckers is absent
        // from the bundle, and nothing here catches it, so init fails.
        ResourceBundle bundle = ResourceBundle.getBundle("com.torrerio.services.wps.WPSConfig");
        String encoders = bundle.getString("xmlEncoders");
        String[] s = encoders.split(";");
        for (String encoder : s) {
            try {
                // Each semicolon-separated entry is a class name created through its no-argument
                // constructor; a class that can't be found or created is logged and skipped,
                // leaving its version out of the map.
                WPSXMLEncoder xmlEncoder = (WPSXMLEncoder) Class.forName(encoder).newInstance();
                encoderMap.put(xmlEncoder.getVersion(), xmlEncoder);
            } catch (ClassNotFoundException e) {
                locLogger.warn(wpsResource.getMessage("WPSServlet.classNotFound.xmlEncoder", encoder), e);
            } catch (InstantiationException e) {
                locLogger.warn(wpsResource.getMessage("WPSServlet.instantiationError.xmlEncoder", encoder), e);
            } catch (IllegalAccessException e) {
                locLogger.warn(e.getMessage(), e);
            }
        }

        String requestCheckers = bundle.getString("requestCheckers");
        s = requestCheckers.split(";");
        for (String checker : s) {
            try {
                WPSRequestChecker requestChecker = (WPSRequestChecker) Class.forName(checker).newInstance();
                requestCheckerMap.put(requestChecker.getVersion(), requestChecker);
            } catch (ClassNotFoundException e) {
                locLogger.warn(wpsResource.getMessage("WPSServlet.classNotFound.requestChecker", checker), e);
            } catch (InstantiationException e) {
                locLogger.warn(wpsResource.getMessage("WPSServlet.instantiationError.requestChecker", checker), e);
            } catch (IllegalAccessException e) {
                locLogger.warn(e.getMessage(), e);
            }
        }
        // Copies the component and interface names from the shared context attributes into this
        // instance's prefixed attributes; setServiceIdentification later joins them into the
        // capabilities title.
        setAttribute("componentName", getServletContext().getAttribute("componentName"));
        setAttribute("interfaceName", getServletContext().getAttribute("interfaceName"));
    }

    // Handles every HTTP method the same way and writes its XML answer or exception report
    // straight into the response; it never throws to the container.
    public void service(HttpServletRequest request, HttpServletResponse response) {
        locLogger.debug("RemotePort:" + request.getRemotePort());
        String ogcRootURL = Tool.getOgcRootURL();
        if (ogcRootURL != null) {
            // Append the request path (after scheme and host) to the configured root URL
            String[] strings = request.getRequestURL().toString().replaceAll("\\\\", "/").split("/");
            for (int i = 3; i < strings.length; i++) {
                ogcRootURL += "/";
                ogcRootURL += strings[i];
            }
        } else {
            // Without a configured root, the request URL itself, with backslashes turned into
            // slashes, becomes the provider URL.
            ogcRootURL = request.getRequestURL().toString().replaceAll("\\\\", "/").toString();
        }

        // Stored again on every request; the handlers read it back to build getschema links.
        setAttribute(PROVIDERURL, ogcRootURL);
        Map<String, String> parameter = Utils.getParameters(request, WPS_STR);

        String request2String = null;

        // Set before any branch so that exception reports written later also go out as UTF-8 XML.
        response.setContentType("text/xml;charset=utf-8");

        // The context is created on the first request only; if that fails, the failure is logged
        // and the attribute stays unset, so the next request tries again.
        if (this.getInterfaceContext() == null) {
            try {
                this.setInterfaceContext(this.initContext(ogcRootURL));
            } catch (OGCException e) {
                locLogger.warn(e.getMessage(), e);
            }
        }

        WPS wps = this.initializeWPS(ogcRootURL);
        // When no WPS can be built, nothing beyond the content type is written, so the client gets
        // an empty body.
        if (null == wps) {
            locLogger.warn(wpsResource.getMessage("WPSServlet.initialize.DefaultWPS.fail"));
        } else {
            if (getInterfaceContext() == null) {
                locLogger.warn(wpsResource.getMessage("WPSServlet.interfaceContext.null"));

                OGCException e = new OGCException(false, wpsResource.getMessage("WPSServlet.initialize.DefaultWPS.fail"),
                        "MissingParameterValue", "WPSServlet initialize fail");
                outputErrorException(response, wps, e, parameter);
            }
            request2String = parameter.get("VERSION");
            // The checker is picked by the requested VERSION, falling back to HIGHESTVERSION as
            // getWPSXMLEncoder does.
            WPSRequestChecker requestChecker = requestCheckerMap.get(request2String);
            if (requestChecker == null) {
                requestChecker = requestCheckerMap.get(HIGHESTVERSION);
            }
            Map<String, String> output = new HashMap<>();
            // A failing checker puts message, code and locator into output, and the else branch
            // turns them into the exception report.
            if (requestChecker.checkRequest(parameter, output)) {
                try {
                    // getRequest throws when REQUEST is blank. Names are matched
                    // case-insensitively, and a name not in this chain gets no body.
                    request2String = getRequest(parameter);
                    if ("DescribeProcess".equalsIgnoreCase(request2String)) {
                        getDescribeProcess(wps, response, parameter);
                    } else if ("GetCapabilities".equalsIgnoreCase(request2String)) {
                        getCapabilities(wps, response, parameter);
                    } else if ("Execute".equalsIgnoreCase(request2String)) {
                        getExecute(wps, response, parameter);
                    } else if ("GetSchema".equalsIgnoreCase(request2String)) {
                        // Returns the schema named by FILE, giving the tool the getschema URL on
                        // this endpoint as its link prefix.
                        Utils.outputString(response, xsdCache.getSchemaContent(parameter.get("FILE"), ogcRootURL + "?request=getschema&file="), DEFAULT_CHARSET, MIME_XML);
                    } else if ("GetXml".equalsIgnoreCase(request2String)) {
                        getXML(wps, response, parameter);
                    }
                } catch (OGCException e) {
                    // isExecuteLog only decides whether the failure is logged; the report is
                    // always written.
                    if (e.isExecuteLog()) {
                        locLogger.warn(e.getMessage());
                    }
                    outputErrorException(response, wps, e, parameter);
                }
            } else {
                OGCException e = new OGCException(false, output.get("message"), output.get("code"), output.get("locator"));
                outputErrorException(response, wps, e, parameter);
            }
        }
    }

    // Returns the cached WPS if there is one. Otherwise it builds a DefaultWPS from the first
    // component of each kind and caches it, or returns null after logging when no component exists
    // or creation fails.
    private WPS initializeWPS(String providerURL) {
        WPS wps = (WPS) this.getAttribute(WPS_STR);
        if (null != wps) {
            ((DefaultWPS) wps).generateCapabilities.providerURL = providerURL;
            return wps;
        }
        try {
            // Zero stands for "no usable EPSG code" and is what GenerateCapabilities receives when
            // neither lookup below succeeds.
            int epsgCode = 0;
            InterfaceContext context = this.getInterfaceContext();
            SpatialAnalyst spatialAnalyst = null;
            TrafficTransferAnalyst trafficTransferAnalyst = null;
            TransportationAnalyst transportationAnalyst = null;

            List<SpatialAnalyst> spatial = context.getComponents(SpatialAnalyst.class);
            List<TrafficTransferAnalyst> traffic = context.getComponents(TrafficTransferAnalyst.class);
            List<TransportationAnalyst> transportation = context.getComponents(TransportationAnalyst.class);

            // The spatial code is taken from the coordinate system of the first dataset in the
            // first datasource; an empty list at any level leaves epsgCode at 0.
            if (!spatial.isEmpty() && spatial.get(0) != null) {
                spatialAnalyst = spatial.get(0);
                List<String> datasourceNames = spatial.get(0).getDatasourceNames();
                if (CollectionUtils.isNotEmpty(datasourceNames)) {
                    String datasourceName = datasourceNames.get(0);
                    List<String> datasetNames = spatial.get(0).getDatasetNames(datasourceName);
                    if (CollectionUtils.isNotEmpty(datasetNames)) {
                        DatasetInfo datasetInfo = spatial.get(0).getDatasetInfo(datasourceName, datasetNames.get(0));
                        if (null != datasetInfo) {
                            if (null != datasetInfo.prjCoordSys) {
                                epsgCode = PrjCoordSysConversionTool.getEpsgCode(datasetInfo.prjCoordSys);
                                // Codes that are zero or negative are all reduced to 0.
                                if (epsgCode <= 0) {
                                    epsgCode = 0;
                                }
                            }
                        }
                    }
                }
            }

            if (!traffic.isEmpty() && traffic.get(0) != null) {
                trafficTransferAnalyst = traffic.get(0);
            }

            // When network data exists, its code replaces the spatial one even if it is not
            // usable: spatial 4326 followed by a network result of -1 ends as 0.
            if (!transportation.isEmpty() && transportation.get(0) != null) {
                transportationAnalyst = transportation.get(0);
                String[] networkDataNames = transportationAnalyst.getNetworkDataNames();
                if (null != networkDataNames && networkDataNames.length > 0) {
                    String networkDataName = networkDataNames[0];
                    epsgCode = PrjCoordSysConversionTool.getEpsgCode((transportation.get(0)).getNetworkDataPrj(networkDataName));
                    if (epsgCode <= 0) {
                        epsgCode = 0;
                    }
                }
            }

            // At least one analyst is required. The exception thrown here is caught below, so the
            // method returns null.
            if (null == spatialAnalyst && null == trafficTransferAnalyst && null == transportationAnalyst) {
                throw new IllegalAccessException(wpsResource.getMessage("WPSServlet.initializeWPS.interfaceConatext.noComponent"));
            }

            // Cached under the WPS attribute so that later requests take the early return above.
            wps = new DefaultWPS(new GenerateCapabilities(spatialAnalyst, trafficTransferAnalyst, transportationAnalyst, providerURL, epsgCode));
            this.setAttribute(WPS_STR, wps);
        } catch (IllegalAccessException e) {
            locLogger.warn(e.getMessage(), e);
        } catch (OGCException e) {
            locLogger.warn(e.getMessage(), e);
        }

        return wps;
    }

    // Reads the interfaceContextClass and configPath init parameters and passes them, with the
    // servlet context and URI, to Utils.initContext.
    private InterfaceContext initContext(String uri) throws OGCException {
        String interfaceContextClass = this.getInitParameter("interfaceContextClass");

        String configDir = this.getInitParameter("configPath");
        InterfaceContext context = null;

        context = Utils.initContext(getServletContext(), uri, interfaceContextClass, configDir);
        return context;
    }

    // Returns whatever setInterfaceContext last stored, or null before the first successful call.
    private InterfaceContext getInterfaceContext() {
        return (InterfaceContext) this.getAttribute("InterfaceContext");
    }

    // Builds a DescribeProcess from IDENTIFIER, a comma-separated list that is lowercased item by
    // item, so "Buffer,Clip" asks for "buffer" and "clip"; a missing IDENTIFIER sends an empty
    // request. IO and JAXB failures are written as reports here, while an OGCException from the
    // WPS reaches service.
    private void getDescribeProcess(WPS wps, HttpServletResponse response, Map<String, String> inputOuts) throws OGCException {
        try {
            String sIdentifier = inputOuts.get("IDENTIFIER");
            DescribeProcess describeProcess = new DescribeProcess();
            if (null != sIdentifier && sIdentifier.length() > 0) {
                String identifier[] = sIdentifier.split(",");
                for (String identifier1 : identifier) {
                    CodeType identifierEle = new CodeType();
                    identifierEle.setValue(identifier1.toLowerCase());
                    describeProcess.getIdentifier().add(identifierEle);
                }
            }
            ProcessDescriptions processDescriptions = wps.describeProcess(describeProcess);
            // An absent or empty ProcessDescriptions is reported as an invalid type name instead
            // of being sent as an empty document.
            if (null != processDescriptions && CollectionUtils.isNotEmpty(processDescriptions.getProcessDescription())) {
                String describeProcessXML = getWPSXMLEncoder(inputOuts).encode(processDescriptions);
                // Public GML schema locations are pointed at this server's getschema endpoint;
                // "&amp;" is used because the URL sits inside XML markup.
                describeProcessXML = describeProcessXML.replaceAll("http://schemas.opengis.net/gml/2.1.2/base/feature.xsd", getAttribute(PROVIDERURL) + "?request=getschema&amp;file=gml,2.1.2,feature.xsd");
                describeProcessXML = describeProcessXML.replaceAll("http://schemas.opengis.net/gml/3.2.1/base/feature.xsd", getAttribute(PROVIDERURL) + "?request=getschema&amp;file=gml,3.2.1,feature.xsd");

                Utils.outputString(response, describeProcessXML, DEFAULT_CHARSET, MIME_XML);
            } else {
                OGCException exception = new OGCException(ogcResource.getMessage(OGCResource.INVALIDTYPENAME.name()));
                outputErrorException(response, wps, exception, inputOuts);
            }
        } catch (IOException e) {
            locLogger.error(Tool.getExceptionMsg(ogcResource.getMessage(OGCResource.IOEXCEPTION.toString()), e), e.getCause());
            OGCException exception = new OGCException(false, Tool.getExceptionMsg(ogcResource.getMessage(OGCResource.IOEXCEPTION.toString()), e));
            outputErrorException(response, wps, exception, inputOuts);
        } catch (JAXBException e) {
            locLogger.error(e.getMessage(), e);
            OGCException exception = new OGCException(false, e.getMessage(), e.getErrorCode(), e.getLocalizedMessage());
            outputErrorException(response, wps, exception, inputOuts);
        }
    }

    // Asks the WPS for capabilities using an empty GetCapabilities and replaces the title before
    // encoding, so the title always reflects this deployment.
    private void getCapabilities(WPS wps, HttpServletResponse response, Map<String, String> inputOuts) throws OGCException {
        try {

            WPSCapabilitiesType wpsCapabilitiesType = wps.getCapabilities(new GetCapabilities());
            setServiceIdentification(wpsCapabilitiesType);
            String getCapabilitiesXML = getWPSXMLEncoder(inputOuts).encode(wpsCapabilitiesType);
            Utils.outputString(response, getCapabilitiesXML, DEFAULT_CHARSET, MIME_XML);
        } catch (IOException e) {
            locLogger.error(Tool.getExceptionMsg(ogcResource.getMessage(OGCResource.IOEXCEPTION.name()), e));
            OGCException exception = new OGCException(ogcResource.getMessage(OGCResource.IOEXCEPTION.name()));
            outputErrorException(response, wps, exception, inputOuts);
        } catch (JAXBException e) {
            locLogger.error(e.getMessage(), e);
            OGCException exception = new OGCException(e.getMessage(), e);
            outputErrorException(response, wps, exception, inputOuts);
        }
    }

    private void setServiceIdentification(WPSCapabilitiesType wpsCapabilitiesType) {
        List<LanguageStringType> titleTag = new ArrayList<>();
        LanguageStringType title = new LanguageStringType();
        // Forms the title from componentName and interfaceName; an unset attribute shows up as the
        // text "null", for example "null_null".
        title.setValue(getAttribute("componentName") + "_" + getAttribute("interfaceName"));
        titleTag.add(title);
        // Clearing the title list first leaves exactly one title, instead of adding this one to
        // whatever the WPS supplied.
        wpsCapabilitiesType.getServiceIdentification().unsetTitle();
        wpsCapabilitiesType.getServiceIdentification().setTitle(titleTag);
    }

    // Checks run in this order: the request parses, an identifier is present, the operation is
    // supported, and data inputs are present. Each failure is an InvalidParameterValue
    // OGCException that service turns into a report.
    private void getExecute(WPS wps, HttpServletResponse response, Map<String, String> inputOuts) throws OGCException {
        try {
            ExecuteResponse executeResponse = null;
            WPSXMLEncoder xmlEncoder = getWPSXMLEncoder(inputOuts);
            xmlEncoder.setWriter(response.getWriter());
            Execute execute = this.getWPSParameter(inputOuts);
            if (null == execute) {
                // A null here means the ENTITY body could not be unmarshalled, because the
                // key-value path in getWPSParameter never returns null.
                throw new OGCException(false, wpsResource.getMessage("WPSServlet.ParameterIsWrong"), "InvalidParameterValue", null);
            }
            if (!execute.isSetIdentifier()) {
                throw new OGCException(false, wpsResource.getMessage("WPSServlet.ParameterNotFound", "Identifier"), "InvalidParameterValue", null);
            }
            if (!ArrayUtils.contains(SUPPORTED_OPERATES, StringUtils.lowerCase(execute.getIdentifier().getValue()).trim())) {
                throw new OGCException(false, wpsResource.getMessage("WPSServlet.UnSupported.operating", execute.getIdentifier().getValue()), "InvalidParameterValue", null);
            }
            if (!execute.isSetDataInputs()) {
                throw new OGCException(false, wpsResource.getMessage("WPSServlet.ParameterNotFound", "DataInputs"), "InvalidParameterValue", null);
            }
            // The response MIME type is derived from the process identifier, not fixed to XML.
            String mimeType = Utils.getTypeByName(execute.getIdentifier().getValue());
            String executeResponseXML = null;

            // Only a response document with storeExecuteResponse set to true goes through execute
            // and the encoder; raw output and unstored documents come back from executeNoStore as
            // a string that is already finished.
            if (execute.isSetResponseForm() && execute.getResponseForm().isSetResponseDocument() && execute.getResponseForm().getResponseDocument().isStoreExecuteResponse()) {
                executeResponse = wps.execute(execute);
                executeResponseXML = xmlEncoder.encode(executeResponse);
            } else {
                executeResponseXML = wps.executeNoStore(execute);
            }
            Utils.outputString(response, executeResponseXML, DEFAULT_CHARSET, mimeType);

        } catch (IOException e) {
            locLogger.error(Tool.getExceptionMsg(ogcResource.getMessage(OGCResource.IOEXCEPTION.name()), e), e.getCause());
            OGCException exception = new OGCException(Tool.getExceptionMsg(ogcResource.getMessage(OGCResource.IOEXCEPTION.name()), e));
            outputErrorException(response, wps, exception, inputOuts);
        } catch (JAXBException e) {
            locLogger.error(e.getMessage(), e);
            OGCException exception = new OGCException(e);
            outputErrorException(response, wps, exception, inputOuts);
        }
    }

    // Delegates to Utils.getXML and turns both OGC and IO failures into exception reports, so
    // nothing is thrown to service.
    private void getXML(WPS wps, HttpServletResponse response, Map<String, String> inputOuts) {
        try {
            Utils.getXML(response, inputOuts);
        } catch (OGCException e) {
            outputErrorException(response, wps, e, inputOuts);
        } catch (IOException e) {
            outputErrorException(response, wps, new OGCException(e), inputOuts);
        }
    }

    // Builds an Execute either by unmarshalling an XML body in ENTITY, where a parse failure
    // returns null, or from key-value parameters. The key-value path always returns an Execute
    // with a response form set, even when that form is empty.
    private Execute getWPSParameter(Map<String, String> inputOuts) throws OGCException {
        String entity = inputOuts.get("ENTITY");
        if (null != entity && entity.length() > 0) {
            ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(entity.getBytes());
            JAXBTools jaxbTools = new JAXBTools();
            try {
                return (Execute) jaxbTools.unMarshal(byteArrayInputStream, "wps");
            } catch (JAXBException e) {
                locLogger.error(e.getMessage(), e);
            }
            return null;
        }
        String identifier = inputOuts.get("IDENTIFIER");
        String dataInputs = inputOuts.get("DATAINPUTS");
        String responseDocument = inputOuts.get("RESPONSEDOCUMENT");
        String rawDataOutput = inputOuts.get("RAWDATAOUTPUT");
        String storeExecuteResponse = inputOuts.get("STOREEXECUTERESPONSE");
        String lineage = inputOuts.get("LINEAGE");

        Execute execute = new Execute();
        ResponseFormType responseForm = new ResponseFormType();
        if (null != identifier && !identifier.isEmpty()) {
            CodeType idType = new CodeType();
            idType.setValue(identifier.toLowerCase());
            execute.setIdentifier(idType);
        }
        if (null != dataInputs && !dataInputs.isEmpty()) {
            // Inputs are separated by ";". A reference input looks like
            // "src=@xlink:href=U@method=POST" and a literal group looks like "distance=10@unit=m".
            String[] split = dataInputs.split(";");
            DataInputsType dataInputsType = new DataInputsType();
            // Every reference input is declared against the WFS request schema served through this
            // endpoint's getschema URL.
            String url = getAttribute(PROVIDERURL) + "?request=getschema&file=wps,1.0.0,WFS_request.xsd";
            for (String dataInput : split) {
                if (dataInput.contains("@xlink")) {
                    InputType inputType = new InputType();
                    InputReferenceType inputReferenceType = new InputReferenceType();
                    // For "src=@xlink:href=U@method=POST", splitting on "=@xlink:href=" gives
                    // "src" and "U@method=POST", and the part before the first "@" gives href U.
                    inputReferenceType.setHref(dataInput.split("=@xlink:href=")[1].split("@")[0]);
                    inputReferenceType.setEncoding(DEFAULT_CHARSET);
                    inputReferenceType.setMimeType(MIME_XML);
                    inputReferenceType.setSchema(url);
                    inputReferenceType.setMethod("GET");
                    // The method defaults to GET and is replaced only when a "key=value" part
                    // follows the "@"; in the example above it becomes POST.
                    if (dataInput.split("=@xlink:href=")[1].split("@").length > 1 && dataInput.split("=@xlink:href=")[1].split("@")[1].split("=").length == 2) {
                        inputReferenceType.setMethod(dataInput.split("=@xlink:href=")[1].split("@")[1].split("=")[1]);
                    }
                    inputType.setReference(inputReferenceType);
                    CodeType value = new CodeType();
                    value.setValue(dataInput.split("=@xlink:href=")[0]);
                    inputType.setIdentifier(value);
                    dataInputsType.getInput().add(inputType);
                } else {
                    // Each "@"-separated "name=value" pair becomes a separate literal input, so
                    // "distance=10@unit=m" yields two inputs: distance with 10 and unit with m.
                    String[] value = dataInput.split("@");
                    for (String string : value) {
                        LiteralDataType literalDataType = new LiteralDataType();
                        InputType inputType = new InputType();
                        literalDataType.setValue(string.split("=")[1]);
                        DataType type = new DataType();
                        type.setLiteralData(literalDataType);
                        inputType.setData(type);
                        CodeType value1 = new CodeType();
                        value1.setValue(string.split("=")[0]);
                        inputType.setIdentifier(value1);
                        dataInputsType.getInput().add(inputType);
                    }
                }
            }
            execute.setDataInputs(dataInputsType);
        }

        // Only the presence of ResponseDocument counts, not its value, and it wins over
        // RawDataOutput. Both flags default to false, and parseBoolean treats anything except
        // "true", in any letter case, as false.
        if (null != responseDocument && !responseDocument.isEmpty()) {
            ResponseDocumentType responseDocumentType = new ResponseDocumentType();

            responseDocumentType.setStoreExecuteResponse(false);
            responseDocumentType.setLineage(false);
            if (null != storeExecuteResponse && !storeExecuteResponse.isEmpty()) {
                responseDocumentType.setStoreExecuteResponse(Boolean.parseBoolean(storeExecuteResponse));
            }
            if (null != lineage && !lineage.isEmpty()) {
                responseDocumentType.setLineage(Boolean.parseBoolean(lineage));
            }
            responseForm.setResponseDocument(responseDocumentType);
        } else if (null != rawDataOutput && !rawDataOutput.isEmpty()) {
            OutputDefinitionType outputDefinitionType = new OutputDefinitionType();
            CodeType codeType = new CodeType();
            codeType.setValue(rawDataOutput);
            outputDefinitionType.setIdentifier(codeType);
            responseForm.setRawDataOutput(outputDefinitionType);
        }
        execute.setResponseForm(responseForm);
        return execute;
    }

    // Encodes the exception report with the encoder for the requested version; any failure,
    // including a missing encoder, is only logged, so writing an error never throws back to the
    // caller.
    private void outputErrorException(HttpServletResponse response, WPS wps, OGCException exception, Map<String, String> inputOuts) {
        try {
            WPSXMLEncoder xmlEncoder = getWPSXMLEncoder(inputOuts);
            String generalException = xmlEncoder.encode(wps.getExceptionReport(exception));
            Utils.outputString(response, generalException, DEFAULT_CHARSET, MIME_XML);
        } catch (Exception e) {
            locLogger.warn(Tool.getExceptionMsg(ogcResource.getMessage(OGCResource.EXCEPTION_CLOSEPRINTWRITER.name()), e), e);
        }
    }

    // Ignores a null context, or one whose component list is null, which keeps any earlier
    // context; only a usable context is stored.
    @Override
    public void setInterfaceContext(InterfaceContext context) {
        if (null == context) {
            locLogger.warn(wpsResource.getMessage("WPSServlet.interfaceContext.null"));
            return;
        }
        List<Object> contextList = context.getComponents(Object.class);
        if (null == contextList) {
            locLogger.warn(wpsResource.getMessage("WPSServlet.InterfaceContext.list.null"));
            return;
        }
        setAttribute("InterfaceContext", context);
    }

    private void setAttribute(String name, Object object) {
        // With wpsID 12345, the name "WPS" is stored under the key "12345_WPS" in the shared
        // servlet context.
        this.getServletContext().setAttribute(wpsID + "_" + name, object);
    }

    private Object getAttribute(String name) {
        return this.getServletContext().getAttribute(wpsID + "_" + name);
    }

    // A blank REQUEST becomes an OperationNotSupported exception; otherwise the raw value is
    // returned, and service compares it without regard to case.
    private String getRequest(Map<String, String> inputOuts) throws OGCException {
        String request2String = inputOuts.get("REQUEST");
        if (StringUtils.isBlank(request2String)) {
            OGCException e = new OGCException(false, ogcResource.getMessage(OGCResource.INVALIDREQUEST.name()));
            e.setCode("OperationNotSupported");
            e.setLocator("getCapabilies");
            throw e;
        }
        return request2String;
    }

    // Picks the encoder for VERSION, falling back to HIGHESTVERSION; the result is null only when
    // neither version was registered in init.
    private WPSXMLEncoder getWPSXMLEncoder(Map<String, String> inputOuts) {
        String version = inputOuts.get("VERSION");
        WPSXMLEncoder encoder = encoderMap.get(version);
        if (encoder == null) {
            encoder = encoderMap.get(HIGHESTVERSION);
        }
        return encoder;
    }


}
