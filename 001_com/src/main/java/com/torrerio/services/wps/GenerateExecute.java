/*
 * Runs a WPS 1.0.0 Execute request against the spatial, traffic-transfer and transportation
 * analyst components and builds the ExecuteResponse. execute starts from an XML response template.
 * It fills the process, lineage and service fields from a DescribeProcess lookup, then dispatches
 * on the process identifier. Transfer, path and profile requests are encoded to JSON or PNG, and
 * every other identifier goes through executeOperations and a GML writer. The result is saved to a
 * file named after the process's first output identifier, and getProcessOutputs builds the href
 * pointing at that file. executeNoStore follows the same dispatch but returns the result text
 * instead of saving it.
 */
package com.torrerio.services.wps;

import com.torrerio.services.OGCException;
import com.torrerio.services.components.SpatialAnalyst;
import com.torrerio.services.components.TrafficTransferAnalyst;
import com.torrerio.services.components.TransportationAnalyst;
import com.torrerio.services.components.commontypes.Paths;
import com.torrerio.services.components.commontypes.PrjCoordSys;
import com.torrerio.services.components.commontypes.ProfileResult;
import com.torrerio.services.components.commontypes.TransferGuide;
import com.torrerio.services.components.commontypes.TransferSolutions;
import com.torrerio.services.components.commontypes.TransferStopInfo;
import com.torrerio.services.rest.encoders.JsonEncoder;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.PrjCoordSysConversionTool;
import com.torrerio.services.util.TileTool;
import com.torrerio.services.utils.JAXBTools;
import com.torrerio.services.utils.Utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import javax.xml.bind.JAXBException;
import javax.xml.datatype.DatatypeConfigurationException;
import javax.xml.datatype.DatatypeFactory;
import javax.xml.datatype.XMLGregorianCalendar;

import net.opengis.ows.v_1_1_0.ExceptionReport;
import net.opengis.ows.v_1_1_0.ExceptionType;
import net.opengis.wps.v_1_0_0.DescribeProcess;
import net.opengis.wps.v_1_0_0.DocumentOutputDefinitionType;
import net.opengis.wps.v_1_0_0.Execute;
import net.opengis.wps.v_1_0_0.ExecuteResponse;
import net.opengis.wps.v_1_0_0.InputType;
import net.opengis.wps.v_1_0_0.OutputDataType;
import net.opengis.wps.v_1_0_0.OutputDefinitionsType;
import net.opengis.wps.v_1_0_0.OutputDescriptionType;
import net.opengis.wps.v_1_0_0.OutputReferenceType;
import net.opengis.wps.v_1_0_0.ProcessBriefType;
import net.opengis.wps.v_1_0_0.ProcessDescriptionType;
import net.opengis.wps.v_1_0_0.ProcessDescriptions;
import net.opengis.wps.v_1_0_0.ProcessFailedType;
import net.opengis.wps.v_1_0_0.StatusType;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.io.IOUtils;
import org.restlet.data.MediaType;
import org.slf4j.cal10n.LocLogger;

public class GenerateExecute implements Serializable {
    private static final long          serialVersionUID = 94517487138447163L;

    /**
     * Shared by all instances; execute logs the IOException and JAXBException it catches here
     * instead of rethrowing them.
     */
    private static final transient LocLogger locLogger    = LogUtil.getLocLogger(GenerateExecute.class);

    private static final String        XMLSUFFIX        = ".xml";
    private static final String        JSONSUFFIX       = ".json";
    private final static String        PNGSUFFIX        = ".png";
    /**
     * Its generateCapabilities supplies the analyst components, EPSG code and providerURL. These
     * are read at construction and again at request time for URLs and projection lookup.
     */
    public  GenerateDescribeProcess    generateDescribeProcess;
    /**
     * Filled lazily by getInstance: gmlBase321 for the GML321 format and gmlBase212 for every
     * other format, each reused on later calls.
     */
    public transient GMLBase gmlBase212;
    public transient GMLBase gmlBase321;
    /**
     * Analyst components copied from the capabilities in the constructor and passed to the
     * per-process classes on each request.
     */
    private transient SpatialAnalyst spatialAnalystImpl    = null;
    // 服务条件
    private transient TrafficTransferAnalyst trafficTransferAnalystImpl;
    private transient TransportationAnalyst transportationAnalystImpl;
    private transient JAXBTools              jaxbTools      = new JAXBTools();
    private transient JsonEncoder                 jsonEncoder    = null;

    /**
     * Copied from the capabilities at construction and passed to each GML writer when it is first
     * built, so a writer keeps the code it was created with.
     */
    private int epsgCode = 0;

    /**
     * Requires generateDescribeProcess and its generateCapabilities to be non-null, since both are
     * dereferenced immediately.
     */
    public GenerateExecute(GenerateDescribeProcess generateDescribeProcess) {
        this.generateDescribeProcess = generateDescribeProcess;
        this.spatialAnalystImpl = this.generateDescribeProcess.generateCapabilities.spatialAnalyst;

        this.trafficTransferAnalystImpl = this.generateDescribeProcess.generateCapabilities.trafficTransferAnalyst;
        this.transportationAnalystImpl = this.generateDescribeProcess.generateCapabilities.transportationAnalyst;
        this.epsgCode = this.generateDescribeProcess.generateCapabilities.epsgCode;
    }

    /**
     * The match is case-insensitive, so "gml321" selects the GML 3.2.1 writer, while null, "GML"
     * or "JSON" all select the GML 2.1.2 writer.
     */
    public GMLBase getInstance(String outPutFormat) {
        if (outPutFormat != null && "GML321".equalsIgnoreCase(outPutFormat)) {
            if (gmlBase321 == null) {
                gmlBase321 = new GML321(epsgCode);
            }
            return gmlBase321;
        } else {
            if (gmlBase212 == null) {
                gmlBase212 = new GML212(epsgCode);
            }
            return gmlBase212;
        }
    }

    /**
     * 生成JsonEncoder实例
     *
     * @return JsonEncoder实例
     */
    private JsonEncoder getJsonEncoder() {
        // One encoder is created on first use and reused by every JSON branch of execute and
        // executeNoStore.
        if (jsonEncoder == null) {
            jsonEncoder = new JsonEncoder();
        }
        return jsonEncoder;
    }

    /**
     * Acts only on the "buffer" process. It finds the first BufferDistance input and rewrites its
     * literal value from meters to map units by dividing by the meters per map unit; with a factor
     * of 2, "1000" becomes "500.0". The method returns after that first BufferDistance input even
     * when no conversion happened, so any later BufferDistance inputs are left alone.
     */
    private void setExecute(Execute execute) {
        if (execute == null) {
            return ;
        }
        if (execute.getIdentifier().getValue().equalsIgnoreCase("buffer")) {
            if (execute.getDataInputs() != null) {
                for (InputType input:execute.getDataInputs().getInput()) {
                    if (input.getIdentifier().getValue().equalsIgnoreCase("BufferDistance")) {
                        // 将以米为单位的缓冲距离转换为地图单位
                        PrjCoordSys prjCoordSys = PrjCoordSysConversionTool.getPrjCoordSys(this.generateDescribeProcess.generateCapabilities.epsgCode);
                        if (prjCoordSys != null && prjCoordSys.coordSystem != null) {
                            input.getData().getLiteralData().setUom("meter");

                            double meterPerUnit = TileTool.getMeterPerMapUnit(prjCoordSys.coordUnit);
                            String strDis = input.getData().getLiteralData().getValue();
                            // A non-numeric value throws NumberFormatException, which is not
                            // caught by execute and reaches its caller.
                            double dis = Double.parseDouble(strDis);
                            double newDis = dis/meterPerUnit;
                            input.getData().getLiteralData().setValue(String.valueOf(newDis));
                        }
                        return;
                    }
                }
            }
        }
    }

    /**
     * Returns the response in every handled case. An IOException or JAXBException is logged, and
     * the response as built so far is returned instead of being thrown.
     */
    public ExecuteResponse execute(Execute execute) throws OGCException {
        ExecuteResponse executeResponse = new ExecuteResponse();
        try {
            // 得到对应的executeResponse模板
            InputStream inputStream = null;
            try {
                // The template is unmarshalled on every call, so each request gets its own
                // response object. The stream is closed even when unmarshalling fails.
                inputStream = Utils.getInputStream("/config/wps/wpsExecute.xml");
                executeResponse = (ExecuteResponse)this.jaxbTools.unMarshal(inputStream, "wps");
            } finally {
                IOUtils.closeQuietly(inputStream);
            }

            // With no request or no identifier, the bare template is returned unchanged.
            if (execute == null || execute.getIdentifier() == null)
                return executeResponse;
            // All later metadata reads use the first description and its first output. The get(0)
            // calls therefore assume the lookup returns at least one of each.
            ProcessDescriptions processDescriptions = this.getProcessDescriptions(execute);
            executeResponse.setProcess(this.getProcessBriefType(processDescriptions));

            // 需要lineage时，在响应中包含输入DataInputs和输出定义
            if (execute.isSetResponseForm() && execute.getResponseForm().isSetResponseDocument() && execute.getResponseForm().getResponseDocument().isLineage()) {
                executeResponse.setDataInputs(execute.getDataInputs());
                executeResponse.setOutputDefinitions(this.getOutputDefinitionsType(processDescriptions));
            } else {
                // Both fields are cleared explicitly so that values carried by the template are
                // not echoed back.
                executeResponse.setDataInputs(null);
                executeResponse.setOutputDefinitions(null);
            }

            // 服务地址
            executeResponse.setServiceInstance(this.generateDescribeProcess.generateCapabilities.providerURL);

            // 输出
            String outputId = executeResponse.getProcessOutputs().getOutput().get(0).getReference().getHref();
                        // The status location is the template's first output href. It is read
                        // here, before processOutputs is replaced at the end, so it does not point
                        // at this request's file.
                        executeResponse.setStatusLocation(outputId);

            try {
                ProcessDescriptionType processDescriptionType = processDescriptions.getProcessDescription().get(0);
                // The default file name is the first output identifier plus ".json", for example
                // "result.json". valueXML holds the suffix later used to build the href, and the
                // branches below rewrite either or both.
                String valueXMLName = processDescriptionType.getProcessOutputs().getOutput().get(0).getIdentifier().getValue() + JSONSUFFIX;
                String valueXML = XMLSUFFIX;
                // Identifier matches are case-insensitive and the first matching branch wins, so
                // "Path" also matches "path".
                if (execute.getIdentifier().getValue().equalsIgnoreCase("stopListByKeyWord")) {// 搜索站点
                    valueXML = JSONSUFFIX;
                    FindStopsByKeyWord findStopsByKeyWord = new FindStopsByKeyWord();
                    TransferStopInfo[] outputTransferStopInfo = findStopsByKeyWord.execute(this.trafficTransferAnalystImpl, execute);
                    String out = this.getJsonEncoder().toRepresentation(MediaType.APPLICATION_JSON, outputTransferStopInfo).getText();
                    if (out != null) {
                        // When the encoder yields null nothing is saved, but the href is still
                        // built from valueXMLName's suffix below.
                        this.jaxbTools.save(out.toString(), valueXMLName);
                    }
                } else if (execute.getIdentifier().getValue().equalsIgnoreCase("transferSolutions")) {// 查换乘方案
                    // The transfer and path branches never call getStatusType, so the response
                    // keeps the template's status.
                    valueXML = JSONSUFFIX;
                    FindTransferSolutions findTransferSolutions = new FindTransferSolutions();
                    TransferSolutions transferSolutions = findTransferSolutions.execute(this.trafficTransferAnalystImpl, execute);
                    String transferSolutionsout = this.getJsonEncoder().toRepresentation(MediaType.APPLICATION_JSON, transferSolutions).getText();
                    if (transferSolutionsout != null) {
                        this.jaxbTools.save(transferSolutionsout.toString(), valueXMLName);
                    }
                } else if (execute.getIdentifier().getValue().equalsIgnoreCase("transferPath")) {
                    // 查询换乘路径
                    valueXML = JSONSUFFIX;
                    FindTransferPath findTransferPath = new FindTransferPath();
                    TransferGuide transferGuide = findTransferPath.execute(this.trafficTransferAnalystImpl, execute);
                    String transferGuideOut = this.getJsonEncoder().toRepresentation(MediaType.APPLICATION_JSON, transferGuide).getText();
                    if (transferGuideOut != null) {
                        this.jaxbTools.save(transferGuideOut.toString(), valueXMLName);
                    }
                } else if (execute.getIdentifier().getValue().equalsIgnoreCase("Path")) {
                    //最佳路径分析
                    valueXML = JSONSUFFIX;
                    FindPath findPath = new FindPath();
                    Paths pathOut = findPath.execute(this.transportationAnalystImpl, execute);
                    String pathListOut = this.getJsonEncoder().toRepresentation(MediaType.APPLICATION_JSON, pathOut).getText();
                    if (pathListOut != null) {
                        // The path list is wrapped in an object under the key pathList, for
                        // example [...] becomes {"pathList":[...]}, as executeNoStore also does.
                        pathListOut = "{\"pathList\":" + pathListOut.toString() + "}";
                        this.jaxbTools.save(pathListOut.toString(), valueXMLName);
                    }
                } else if (execute.getIdentifier().getValue().equalsIgnoreCase("CalculateProfile")) {
                    // 剖面分析
                    CalculateProfile calculateProfile = new CalculateProfile();
                    // The request parameters are read first; the output format checked next picks
                    // the PNG, JSON or GML output.
                    calculateProfile.setAnalystParameter(execute);
                    if (calculateProfile.getOutputFormat().equalsIgnoreCase("PNG")) {
                        valueXML = PNGSUFFIX;
                        // Both the file name and the href suffix switch to PNG, for example
                        // "result.png", which makes getProcessOutputs build an /output/pic/ URL.
                        valueXMLName = processDescriptionType.getProcessOutputs().getOutput().get(0).getIdentifier().getValue() + valueXML;
                        calculateProfile.executePNG(this.spatialAnalystImpl, execute, valueXMLName);
                    } else if (calculateProfile.getOutputFormat().equalsIgnoreCase(JSONSUFFIX.substring(1))) {
                        valueXML = JSONSUFFIX;
                        ProfileResult profileResult = calculateProfile.executeJSON(this.spatialAnalystImpl, execute);
                        String profileResultOut = this.getJsonEncoder().toRepresentation(MediaType.APPLICATION_JSON, profileResult).getText();
                        if (profileResultOut != null) {
                            this.jaxbTools.save(profileResultOut.toString(), valueXMLName);
                        }
                    } else {
                        // The name is cut at its first dot, so "result.json" becomes "result.xml";
                        // an identifier that itself contains a dot is cut at that dot.
                        valueXMLName = valueXMLName.substring(0, valueXMLName.indexOf('.')) + XMLSUFFIX;
                        ProcessResult result = this.executeOperations(execute);
                        // Returning here leaves the template's process outputs and status in
                        // place.
                        if (result == null)
                            return executeResponse;
                        // On failure, getStatusType deletes files named after the response's
                        // current output identifier, which is still the template's at this point.
                        executeResponse.setStatus(this.getStatusType(executeResponse, result.succeed, result.message));
                        // 存储为xml文件
                        this.getInstance(result.outputFormat).generateGML(valueXMLName, result.succeed, result.geometrys,
                            true, "GML");
                    }
                } else {
                    // 对buffer的距离参数进行单位转换
                    this.setExecute(execute);
                    // 得到结果
                    ProcessResult result = this.executeOperations(execute);
                    // executeOperations gives null for identifiers the factory does not map, and
                    // the template outputs are returned as they are.
                    if (result == null)
                        return executeResponse;
                    // The status is set before any file is written, so a failed result's cleanup
                    // runs before the writer is called.
                    executeResponse.setStatus(this.getStatusType(executeResponse, result.succeed, result.message));

                    // 存储为文件
                    if (CollectionUtils.isNotEmpty(result.geometrys)) {
                        valueXMLName = valueXMLName.substring(0, valueXMLName.indexOf('.')) + XMLSUFFIX;
                        // A json output format switches both the name and the href suffix to
                        // ".json". getInstance still hands back the GML 2.1.2 writer for it, with
                        // the format passed through.
                        if (result.outputFormat != null && result.outputFormat.equalsIgnoreCase(JSONSUFFIX.substring(1))) {
                            valueXML = JSONSUFFIX;
                            valueXMLName = valueXMLName.substring(0, valueXMLName.indexOf('.')) + JSONSUFFIX;
                        }
                        this.getInstance(result.outputFormat).generateGML(valueXMLName, result.succeed, result.geometrys,
                            true, result.outputFormat);
                    }
                }
                // The outputs are replaced only at the end, using the suffix chosen by the branch
                // above.
                ExecuteResponse.ProcessOutputs processOutputs = this.getProcessOutputs(processDescriptions, valueXML);
                executeResponse.setProcessOutputs(processOutputs);
            } catch (IOException e) {
                locLogger.error(e.getMessage(), e);
                return executeResponse;
            }
            return executeResponse;
        } catch (JAXBException e) {
            locLogger.error(e.getMessage(), e);
            return executeResponse;
        }
    }

    /**
     * 直接生成结果不保存的execute
     */
    public String executeNoStore(Execute execute) throws OGCException {
        try {
            if (execute.getIdentifier().getValue().equalsIgnoreCase("stopListByKeyWord")) {// 搜索站点
                FindStopsByKeyWord findStopsByKeyWord = new FindStopsByKeyWord();
                // 输出JSON
                TransferStopInfo[] outputTransferStopInfo = findStopsByKeyWord.execute(this.trafficTransferAnalystImpl, execute);
                return this.getJsonEncoder().toRepresentation(MediaType.APPLICATION_JSON, outputTransferStopInfo)
                        .getText();
            } else if (execute.getIdentifier().getValue().equalsIgnoreCase("transferSolutions")) {// 查换乘方案
                FindTransferSolutions findTransferSolutions = new FindTransferSolutions();
                TransferSolutions transferSolutions = findTransferSolutions.execute(this.trafficTransferAnalystImpl,
                        execute);
                return this.getJsonEncoder().toRepresentation(MediaType.APPLICATION_JSON, transferSolutions).getText();
            } else if (execute.getIdentifier().getValue().equalsIgnoreCase("transferPath")) {
                // 查询换乘路径
                FindTransferPath findTransferPath = new FindTransferPath();
                TransferGuide transferGuide = findTransferPath.execute(this.trafficTransferAnalystImpl, execute);
                return this.getJsonEncoder().toRepresentation(MediaType.APPLICATION_JSON, transferGuide).getText();
            } else if (execute.getIdentifier().getValue().equalsIgnoreCase("Path")) {
                // 最佳路径分析
                FindPath findPath = new FindPath();
                Paths pathOut = findPath.execute(this.transportationAnalystImpl, execute);
                // Wrapped under pathList exactly as in execute, so both entry points produce the
                // same JSON shape.
                return "{\"pathList\":"
                        + this.getJsonEncoder().toRepresentation(MediaType.APPLICATION_JSON, pathOut).getText() + "}";
            } else if (execute.getIdentifier().getValue().equalsIgnoreCase("CalculateProfile")) {
                CalculateProfile calculateProfile = new CalculateProfile();
                calculateProfile.setAnalystParameter(execute);
                //执行剖面分析
                if (calculateProfile.getOutputFormat().equalsIgnoreCase("PNG")) {
                    // The description is needed only here, to name the image after the first
                    // output identifier.
                    ProcessDescriptions processDescriptions = this.getProcessDescriptions(execute);
                    ProcessDescriptionType processDescriptionType = processDescriptions.getProcessDescription()
                            .get(0);

                    String valueXMLName = processDescriptionType.getProcessOutputs().getOutput().get(0).getIdentifier().getValue() + PNGSUFFIX;
                    // A true result yields a URL to the written image, while false falls through
                    // to the OGCException below.
                    boolean digitalElevation = calculateProfile.executePNG(this.spatialAnalystImpl, execute, valueXMLName);
                    if (digitalElevation) {
                        String httpURL = this.generateDescribeProcess.generateCapabilities.providerURL.substring(0, this.generateDescribeProcess.generateCapabilities.providerURL.indexOf("/", this.generateDescribeProcess.generateCapabilities.providerURL.lastIndexOf(":") + 8));
                        return "image/png" + httpURL + "/output/pic/" + processDescriptionType.getProcessOutputs().getOutput().get(0).getIdentifier().getValue() + PNGSUFFIX;
                    }
                    // execute执行失败
                    throw new OGCException(false, "Failed to getImage.", "NoApplicableCode", null);
                } else if ("JSON".equalsIgnoreCase(calculateProfile.getOutputFormat())) {
                    ProfileResult profileResult = calculateProfile.executeJSON(this.spatialAnalystImpl, execute);
                    return this.getJsonEncoder().toRepresentation(MediaType.APPLICATION_JSON, profileResult).getText();
                }
                // Any other format, GML by default, is written below from executeOperations.
            }
            // 得到结果
            ProcessResult result = this.executeOperations(execute);
            // For an identifier no analysis handles, the caller receives null rather than an
            // exception.
            if (result == null)
                return null;
            if (result.succeed) {
                // Passes an empty file name and false where execute passes a file name and true.
                // The writer's returned string is the result.
                return this.getInstance(result.outputFormat).generateGML("", true, result.geometrys, false,
                    result.outputFormat);
            } else {
                // Exception
                throw new OGCException(false, result.message, "NoApplicableCode", null);
            }
        } catch (IOException e) {
            // Both failure types are wrapped the same way, so callers see only OGCException.
            throw new OGCException(false, e);
        } catch (JAXBException e) {
            throw new OGCException(false, e);
        }
    }

    /*
     * 获取Execute所指定过程的描述
     */
    private ProcessDescriptions getProcessDescriptions(Execute execute) throws OGCException {
        // Builds a DescribeProcess holding just the request's identifier, so the returned
        // descriptions concern that single process.
        DescribeProcess describeProcess = new DescribeProcess();
        List list = new ArrayList<>();
        list.add(execute.getIdentifier());
        describeProcess.setIdentifier(list);
        return this.generateDescribeProcess.execute(describeProcess);
    }

    /**
     * Returns the raw analysis result for GML output, or null when no analysis exists for the
     * identifier.
     */
    private ProcessResult executeOperations(Execute execute) throws OGCException {
        // CalculateProfile bypasses the factory and always takes its GML path here.
        if (execute.getIdentifier().getValue().equalsIgnoreCase("CalculateProfile")) {
            CalculateProfile calculateProfile = new CalculateProfile();
            return calculateProfile.executeGML(this.spatialAnalystImpl, execute);
        } else {
            AnalyseFactory analyseFactory = new AnalyseFactory();
            Analyse analyse = analyseFactory.getInstance(execute.getIdentifier().getValue());
            // Both callers treat null as a stop signal and return early.
            if (analyse == null) {
                return null;
            }
            return analyse.execute(this.spatialAnalystImpl, execute);
        }
    }

    /**
     * Used only for lineage responses. It describes the first output of the first process as a
     * UTF-8 text/xml reference.
     */
    private OutputDefinitionsType getOutputDefinitionsType(ProcessDescriptions processDescriptions) {
        OutputDefinitionsType outputDefinitionsType = new OutputDefinitionsType();
        DocumentOutputDefinitionType out = new DocumentOutputDefinitionType();
        // 标识符
        out.setIdentifier(processDescriptions.getProcessDescription().get(0).getProcessOutputs().getOutput().get(0)
                .getIdentifier());
        // 标题
        out.setTitle(processDescriptions.getProcessDescription().get(0).getProcessOutputs().getOutput().get(0)
                .getTitle());
        out.setAbstract(processDescriptions.getProcessDescription().get(0).getProcessOutputs().getOutput().get(0)
                .getAbstract());
        // 架构
        String schema = this.generateDescribeProcess.generateCapabilities.providerURL
                + "?request=getschema&file=wps,1.0.0,Polygon.xsd";
        // Only extractIsoline, matched case-insensitively, points at the line schema; every other
        // process gets the polygon schema.
        if (out.getIdentifier().getValue().equalsIgnoreCase("extractIsoline")) {
            schema = this.generateDescribeProcess.generateCapabilities.providerURL
                    + "?request=getschema&file=wps,1.0.0,line.xsd";

        }
        out.setSchema(schema);
        // 编码
        out.setEncoding("UTF-8");
        // 文本类型
        out.setMimeType("text/xml");
        // 是否在一个URL引用中返回该输出
        out.setAsReference(true);
        outputDefinitionsType.getOutput().add(out);
        return outputDefinitionsType;
    }

    /**
     * type is a suffix including its dot, ".png", ".json" or ".xml", and decides both the URL form
     * and the file name in it.
     */
    private ExecuteResponse.ProcessOutputs getProcessOutputs(ProcessDescriptions processDescriptions, String type) {
        ExecuteResponse.ProcessOutputs outputs = new ExecuteResponse.ProcessOutputs();
        // 输出数据定义
        OutputDataType outputDataType = new OutputDataType();
        // 输出标识符
        outputDataType.setIdentifier(processDescriptions.getProcessDescription().get(0).getProcessOutputs().getOutput()
                .get(0).getIdentifier());
        // 标题
        outputDataType.setTitle(processDescriptions.getProcessDescription().get(0).getProcessOutputs().getOutput()
                .get(0).getTitle());
        outputDataType.setAbstract(processDescriptions.getProcessDescription().get(0).getProcessOutputs().getOutput()
                .get(0).getAbstract());
        outputs.getOutput().add(outputDataType);
        // 输出参考 URL，{ identifier , title , abstract?, href , mimeType?, encoding?, schema?}
        OutputReferenceType output = new OutputReferenceType();

        String providerURL = "";
        // PNG links point straight at /output/pic/ under the same trimmed base as executeNoStore.
        // Other suffixes go through a getxml query, for example
        // "?request=getxml&file=result.json".
        if (type.equalsIgnoreCase(PNGSUFFIX)) {
            providerURL = this.generateDescribeProcess.generateCapabilities.providerURL.substring(0, this.generateDescribeProcess.generateCapabilities.providerURL.indexOf("/", this.generateDescribeProcess.generateCapabilities.providerURL.lastIndexOf(":") + 8));
            providerURL += "/output/pic/" + processDescriptions.getProcessDescription().get(0).getProcessOutputs().getOutput()
                    .get(0).getIdentifier().getValue() + type;
        } else {
            providerURL = this.generateDescribeProcess.generateCapabilities.providerURL + "?request=getxml&file="
                    + processDescriptions.getProcessDescription().get(0).getProcessOutputs().getOutput().get(0).getIdentifier()
                            .getValue()
                    + type;
        }
        output.setHref(providerURL);
        output.setEncoding("UTF-8");
        // Encoding, MIME type and schema are fixed values, set the same way for every suffix.
        output.setMimeType("text/xml");
        // 架构
        output.setSchema(this.generateDescribeProcess.generateCapabilities.providerURL
                + "?request=getschema&file=wps,1.0.0,Polygon.xsd");
        // The reference is attached to the single output added above, which is why it is read back
        // with get(0).
        outputs.getOutput().get(0).setReference(output);
        return outputs;
    }

    /**
     * Summarises the first process description for the response header.
     */
    private ProcessBriefType getProcessBriefType(ProcessDescriptions processDescriptions) {
        ProcessBriefType processBriefType = new ProcessBriefType();
        // 版本
        processBriefType.setProcessVersion("1");
        // 标识符
        processBriefType.setIdentifier(processDescriptions.getProcessDescription().get(0).getIdentifier());
        // 标题
        processBriefType.setTitle(processDescriptions.getProcessDescription().get(0).getTitle());
        // 摘要
        processBriefType.setAbstract(processDescriptions.getProcessDescription().get(0).getAbstract());
        // 服务描述语言 WSDL (Web Service Description Language)
        processBriefType.setWSDL(null);
        // Profile提供OGC Web Services (OWS) 和WPS实体的扩增信息
        String data = "SuperMap:WPS:";
        List<String> list = new ArrayList<String>();
        data += processDescriptions.getProcessDescription().get(0).getIdentifier().getValue();
        list.add(data);
        // Clearing first guarantees the profile list holds exactly one entry, the fixed prefix
        // followed by the identifier, for example the prefix plus "buffer".
        processBriefType.unsetProfile();
        processBriefType.setProfile(list);
        return processBriefType;
    }

    /**
     * Marks success with an empty ProcessSucceeded. Failure removes both possible result files and
     * records the message, and either case stamps the creation time.
     */
    private StatusType getStatusType(ExecuteResponse executeResponse, boolean CallSucced, String message) {
        StatusType statusType = new StatusType();
        try {
            if (CallSucced) {
                statusType.setProcessSucceeded("");
            } else {
                // 删除生成的xml和json文件
                String xmlName = executeResponse.getProcessOutputs().getOutput().get(0).getIdentifier()
                        .getValue() + XMLSUFFIX;
                // Both the .xml and the .json names are deleted, since the failed branch may have
                // been set up to write either one.
                this.jaxbTools.deleteFile(xmlName);

                xmlName = executeResponse.getProcessOutputs().getOutput().get(0).getIdentifier()
                    .getValue() + JSONSUFFIX;
                this.jaxbTools.deleteFile(xmlName);

                // An empty or null message is replaced so the exception text is never blank.
                if (message == null || message.isEmpty()) {
                    message = "NoApplicableCode";
                }
                this.setExceptionReport(statusType, message);
            }
            // XMLGregorianCalendar
            GregorianCalendar c = new GregorianCalendar();
            c.setTime(new Date());
            XMLGregorianCalendar d = null;
            // If the factory cannot be created, the error is logged and the status is returned
            // without a creation time.
            d = DatatypeFactory.newInstance().newXMLGregorianCalendar(c);
            statusType.setCreationTime(d);
        } catch (DatatypeConfigurationException e) {
            locLogger.error(e.getMessage(), e.getCause());
        }
        return statusType;
    }

    /*
     * 填充错误信息
     */
    private void setExceptionReport(StatusType statusType, String message) {
        // Fills a report with one exception whose code and locator are fixed; the message is its
        // only text line.
        ProcessFailedType processFailedType = new ProcessFailedType();
        ExceptionReport exceptionReport = new ExceptionReport();
        List<ExceptionType> exception = new ArrayList<ExceptionType>();
        ExceptionType exception2 = new ExceptionType();
        exception2.setExceptionCode("NoApplicableCode");
        exception2.setLocator("Execute failed");
        List<String> content = new ArrayList<String>();
        content.add(message);
        exception2.setExceptionText(content);
        exception.add(exception2);

        exceptionReport.setException(exception);
        processFailedType.setExceptionReport(exceptionReport);
        statusType.setProcessFailed(processFailedType);
    }
}
