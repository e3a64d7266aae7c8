/*
 * Builds the WPS 1.0.0 capabilities document returned for GetCapabilities by unmarshalling a
 * bundled XML template and adapting it to this service instance. execute decides whether to
 * rebuild. createWPSCapabilities100 loads the template, then updateOperationsMetadata points the
 * operation links at providerURL, or installs default metadata when the template has none.
 * filterProcessOfferings then trims the process list to the family of the first non-null analyst.
 * The result is kept in a field with the time it was built and reused for CACHE_TIME milliseconds,
 * and the static name lists are also read by GenerateDescribeProcess so both documents advertise
 * the same processes.
 */
package com.torrerio.services.wps;

import ch.qos.cal10n.MessageConveyor;

import com.torrerio.services.OGCException;
import com.torrerio.services.components.SpatialAnalyst;
import com.torrerio.services.components.TrafficTransferAnalyst;
import com.torrerio.services.components.TransportationAnalyst;
import com.torrerio.services.utils.JAXBTools;
import com.torrerio.services.utils.Utils;

import java.io.InputStream;
import java.io.Serializable;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.JAXBException;
import javax.xml.namespace.QName;

import net.opengis.ows.v_1_1_0.DCP;
import net.opengis.ows.v_1_1_0.HTTP;
import net.opengis.ows.v_1_1_0.Operation;
import net.opengis.ows.v_1_1_0.OperationsMetadata;
import net.opengis.ows.v_1_1_0.RequestMethodType;
import net.opengis.wps.v_1_0_0.GetCapabilities;
import net.opengis.wps.v_1_0_0.ProcessBriefType;
import net.opengis.wps.v_1_0_0.WPSCapabilitiesType;

import org.apache.commons.io.IOUtils;
import org.slf4j.cal10n.LocLogger;
import org.slf4j.cal10n.LocLoggerFactory;

/**
 * GetCapabilities操作根据配置文件生成WPS服务的WPS Capabilities文档
 */
public class GenerateCapabilities implements Serializable {
    /**
     * These three lists hold the process identifiers each analyst family may advertise, stored
     * lower-case because filtering lower-cases each identifier before the lookup, so the match
     * ignores case.
     */
    static final List<String> transportationProcessNames = Arrays
            .asList(new String[] { "Path".toLowerCase() });

    static final List<String> spatialProcessNames = Arrays
            .asList(new String[] { "CalculateProfile".toLowerCase(),
                    "buffer", "clip", "intersect", "erase",
                    "identity", "union", "update", "xor",
                    "extractIsoline".toLowerCase(),
                    "extractIsoregion".toLowerCase() });
    static final List<String> trafficProcessNames = Arrays
            .asList(new String[] { "stopListByKeyWord".toLowerCase(),
                    "transferSolutions".toLowerCase(),
                    "transferPath".toLowerCase() });

    /**
     * Lifetime in milliseconds of the cached capabilities document.
     */
    private static final long CACHE_TIME = 30000;
    private static final long serialVersionUID = -6809695392090060382L;
    private static final String REQUEST_GETCAPABILITIES = "?REQUEST=GetCapabilities";
    private static final String REQUEST_DESCRIBEPROCESS = "?REQUEST=DescribeProcess";
    private static final String REQUEST_EXECUTE = "?REQUEST=Execute";
    public SpatialAnalyst spatialAnalyst;
    public TrafficTransferAnalyst trafficTransferAnalyst;
    public TransportationAnalyst transportationAnalyst;
    /**
     * Base service address; each href written into operations metadata is this value plus a
     * REQUEST query string, or this value alone for the default Execute Post link.
     */
    public String providerURL;
    public int epsgCode = 0;
    /**
     * Starts at minus CACHE_TIME so the first execute always rebuilds: for any current time t
     * above zero, t minus (minus 30000) exceeds 30000.
     */
    protected long lastTime = -CACHE_TIME;
    /**
     * Result of the last rebuild; it is null if loading failed, and that null is then served until
     * the next rebuild.
     */
    private WPSCapabilitiesType wpsCapabilitiesType;
    private LocLogger locLogger;

    public GenerateCapabilities(SpatialAnalyst spatialAnalyst,
            TrafficTransferAnalyst trafficTransferAnalyst,
            TransportationAnalyst transportationAnalyst, String providerURL,
            int epsgCode) {
        this.epsgCode = epsgCode;
        this.spatialAnalyst = spatialAnalyst;
        this.trafficTransferAnalyst = trafficTransferAnalyst;
        this.transportationAnalyst = transportationAnalyst;
        this.providerURL = providerURL;
        // Messages are resolved through the JVM default locale as it stands when this object is
        // constructed.
        MessageConveyor mc = new MessageConveyor(Locale.getDefault());
        this.locLogger = new LocLoggerFactory(mc).getLocLogger(this.getClass());
    }

    /**
     * Returns the cached document while it is younger than CACHE_TIME, otherwise rebuilds it.
     * Example: if it was built at t=100000, a call at 120000 (difference 20000) reuses it, while a
     * call at 131000 (difference 31000) rebuilds and moves lastTime to 131000. A rebuild happens
     * when the accepted version list is absent, or when its first entry is empty or equals 1.0.0.
     */
    public WPSCapabilitiesType execute(GetCapabilities getCapabilities)
            throws OGCException {

        // 结果缓存CACHE_TIME毫秒，暂时只支持1.0.0版本
        long currentTime = System.currentTimeMillis();
        if (currentTime - lastTime > CACHE_TIME) {
            if (getCapabilities.isSetAcceptVersions()) {
                // Only the first accepted version is looked at. If it is neither empty nor
                // "1.0.0", the previously cached document is returned unchanged, which is null on
                // the first call, and lastTime stays, so the next caller builds the document.
                String version = getCapabilities.getAcceptVersions()
                        .getVersion().get(0);
                // An empty first version is handled the same as 1.0.0.
                if (version.isEmpty()) {
                    this.wpsCapabilitiesType = createWPSCapabilities100();
                } else if (version.equals("1.0.0")) {
                    this.wpsCapabilitiesType = createWPSCapabilities100();
                } else {
                    return this.wpsCapabilitiesType;
                }
            } else {
                this.wpsCapabilitiesType = createWPSCapabilities100();
            }

            // The timestamp comes from the start of the call, so the cache window is measured from
            // when this rebuild began.
            lastTime = currentTime;
        }
        return this.wpsCapabilitiesType;
    }

    /**
     * 根据配置文件获取版本号为1.0.0的Capabilities，读取失败时返回null
     */
    @SuppressWarnings("unchecked")
    protected WPSCapabilitiesType createWPSCapabilities100() {
        // 获取配置信息
        WPSCapabilitiesType wpsCapabilitiesType = null;
        // A fresh template is unmarshalled on every rebuild, so the edits made by the two helper
        // calls below never pile up across rebuilds.
        InputStream is = null;
        try {
            is = Utils.getInputStream("/config/wps/wpsGetCapabilities.xml");
            // The unchecked cast assumes the template's root element unmarshals to a
            // WPSCapabilitiesType.
            JAXBElement<WPSCapabilitiesType> element = (JAXBElement<WPSCapabilitiesType>) new JAXBTools()
                    .unMarshal(is, "wps");
            wpsCapabilitiesType = element.getValue();
            // Links are rewritten before offerings are filtered; the two steps touch separate
            // parts of the document.
            updateOperationsMetadata(wpsCapabilitiesType);
            filterProcessOfferings(wpsCapabilitiesType);
        } catch (JAXBException e) {
            this.locLogger.error(e.getMessage(), e);
        } finally {
            // Runs on both the success and failure paths; closeQuietly also accepts the null left
            // when the stream was never opened.
            IOUtils.closeQuietly(is);
        }
        return wpsCapabilitiesType;
    }

    /**
     * 将OperationsMetadata中各操作的请求地址设为当前服务地址，没有OperationsMetadata时生成默认的
     * 
     * @param wpsCapabilitiesType
     */
    @SuppressWarnings("unchecked")
    private void updateOperationsMetadata(
            WPSCapabilitiesType wpsCapabilitiesType) {
        // For each operation only the first DCP entry is inspected, and each of its request-method
        // elements is classified by whether its element name contains post, ignoring case.
        if (wpsCapabilitiesType.isSetOperationsMetadata()) {
            int operationSize = wpsCapabilitiesType.getOperationsMetadata()
                    .getOperation().size();
            int getOrPostSize = 0;
            for (int i = 0; i < operationSize; i++) {
                getOrPostSize = wpsCapabilitiesType.getOperationsMetadata()
                        .getOperation().get(i).getDCP().get(0).getHTTP()
                        .getGetOrPost().size();
                for (int j = 0; j < getOrPostSize; j++) {
                    // A Post entry keeps a link only on Execute, where it gets providerURL plus
                    // the Execute query; Post entries of any other operation have their href
                    // cleared to null.
                    if (wpsCapabilitiesType
                            .getOperationsMetadata().getOperation().get(i)
                            .getDCP().get(0).getHTTP().getGetOrPost().get(j)
                            .getName().toString().toLowerCase().contains("post")) {
                        if (wpsCapabilitiesType.getOperationsMetadata()
                                .getOperation().get(i).getName()
                                .equalsIgnoreCase("Execute")) {
                            wpsCapabilitiesType
                                    .getOperationsMetadata().getOperation()
                                    .get(i).getDCP().get(0).getHTTP()
                                    .getGetOrPost().get(j).getValue()
                                    .setHref(this.providerURL + REQUEST_EXECUTE);
                        } else {
                            wpsCapabilitiesType
                                    .getOperationsMetadata().getOperation()
                                    .get(i).getDCP().get(0).getHTTP()
                                    .getGetOrPost().get(j).getValue()
                                    .setHref(null);
                        }
                    } else if (wpsCapabilitiesType.getOperationsMetadata()
                            .getOperation().get(i).getName()
                            .equalsIgnoreCase("GetCapabilities")) {
                        // Non-Post entries, such as Get, take the query that matches their
                        // operation name, compared case-insensitively, and an operation with any
                        // other name keeps the template's href. For providerURL P, the
                        // GetCapabilities Get link becomes P followed by ?REQUEST=GetCapabilities.
                        wpsCapabilitiesType
                                .getOperationsMetadata().getOperation().get(i)
                                .getDCP().get(0).getHTTP().getGetOrPost()
                                .get(j).getValue()
                                .setHref(this.providerURL + REQUEST_GETCAPABILITIES);
                    } else if (wpsCapabilitiesType.getOperationsMetadata()
                            .getOperation().get(i).getName()
                            .equalsIgnoreCase("DescribeProcess")) {
                        wpsCapabilitiesType
                                .getOperationsMetadata().getOperation().get(i)
                                .getDCP().get(0).getHTTP().getGetOrPost()
                                .get(j).getValue()
                                .setHref(this.providerURL + REQUEST_DESCRIBEPROCESS);
                    } else if (wpsCapabilitiesType.getOperationsMetadata()
                            .getOperation().get(i).getName()
                            .equalsIgnoreCase("Execute")) {
                        wpsCapabilitiesType
                                .getOperationsMetadata().getOperation().get(i)
                                .getDCP().get(0).getHTTP().getGetOrPost()
                                .get(j).getValue()
                                .setHref(this.providerURL + REQUEST_EXECUTE);
                    }
                }
            }
        } else {
            // Without template metadata, the default from getOperationsMetadata is installed; its
            // links are already built from providerURL.
            wpsCapabilitiesType.setOperationsMetadata(getOperationsMetadata());
        }
    }

    /**
     * 针对不同的模块(SpatialAnalyst/TrafficTransferAnalyst/
     * TransportationAnalyst)，过滤默认生成的GetCapabilities文件中的ProcessOffering
     * 
     * @param wpsCapabilitiesType
     */
    private void filterProcessOfferings(WPSCapabilitiesType wpsCapabilitiesType) {

        // Only one list is applied, chosen by the first non-null analyst in the order spatial,
        // traffic transfer, transportation. With all three null, or with no offerings element, the
        // offerings stay as the template had them.
        if (wpsCapabilitiesType.isSetProcessOfferings()) {

            if (spatialAnalyst != null) {
                for (int i = 0; i < wpsCapabilitiesType.getProcessOfferings()
                        .getProcess().size(); i++) {
                    if (!spatialProcessNames.contains(wpsCapabilitiesType
                            .getProcessOfferings().getProcess().get(i)
                            .getIdentifier().getValue().toLowerCase())) {
                        // Removal shifts later elements left, so i is stepped back to examine the
                        // element now at the same index. Example: for spatial with buffer, path,
                        // clip, path is removed at i=1, i drops to 0, the loop raises it to 1, and
                        // clip is checked next.
                        wpsCapabilitiesType.getProcessOfferings().getProcess()
                                .remove(i);
                        i--;
                    }
                }

            } else if (trafficTransferAnalyst != null) {

                for (int i = 0; i < wpsCapabilitiesType.getProcessOfferings()
                        .getProcess().size(); i++) {
                    if (!trafficProcessNames.contains(wpsCapabilitiesType
                            .getProcessOfferings().getProcess().get(i)
                            .getIdentifier().getValue().toLowerCase())) {
                        wpsCapabilitiesType.getProcessOfferings().getProcess()
                                .remove(i);
                        i--;
                    }
                }

            } else if (transportationAnalyst != null) {

                for (int i = 0; i < wpsCapabilitiesType.getProcessOfferings()
                        .getProcess().size(); i++) {
                    if (!transportationProcessNames.contains(wpsCapabilitiesType
                            .getProcessOfferings().getProcess().get(i)
                            .getIdentifier().getValue().toLowerCase())) {
                        wpsCapabilitiesType.getProcessOfferings().getProcess()
                                .remove(i);
                        i--;
                    }
                }
            }
        }
    }

    /**
     * Builds default metadata with three operations, each holding one DCP with one HTTP element.
     * GetCapabilities and DescribeProcess get a single Get link, while Execute gets both a Get and
     * a Post link. The element names are the unqualified QNames Get and Post, which are the names
     * updateOperationsMetadata classifies by.
     */
    protected OperationsMetadata getOperationsMetadata() {
        OperationsMetadata operationsMetadata = new OperationsMetadata();
        Operation operation = new Operation();
        DCP dcp = new DCP();
        HTTP http = new HTTP();

        // ========GetCapabilities=============================
        String getName = "Get";
        // The element value starts as null and is filled in by setValue once the method type
        // carries its href.
        JAXBElement<RequestMethodType> rm = new JAXBElement<RequestMethodType>(
                new QName(getName), RequestMethodType.class, null);
        RequestMethodType getmethod = new RequestMethodType();
        getmethod.setHref(this.providerURL + REQUEST_GETCAPABILITIES);
        rm.setValue(getmethod);
        http.getGetOrPost().add(rm);

        // =====POST=====================================
        String postName = "Post";
        // This Post element is created here but attached only to the Execute operation below, and
        // its href is providerURL with no query string.
        JAXBElement<RequestMethodType> rmpost = new JAXBElement<RequestMethodType>(
                new QName(postName), RequestMethodType.class, null);
        RequestMethodType postmethod = new RequestMethodType();
        postmethod.setHref(this.providerURL);
        rmpost.setValue(postmethod);
        dcp.setHTTP(http);
        operation.getDCP().add(dcp);
        operation.setName("GetCapabilities");
        operationsMetadata.getOperation().add(operation);

        // ========DescribeProcess=============================
        Operation operation2 = new Operation();
        DCP dcp2 = new DCP();
        HTTP http2 = new HTTP();
        JAXBElement<RequestMethodType> rw = new JAXBElement<RequestMethodType>(
                new QName(getName), RequestMethodType.class, null);
        RequestMethodType getmethod2 = new RequestMethodType();
        getmethod2.setHref(this.providerURL + REQUEST_DESCRIBEPROCESS);
        rw.setValue(getmethod2);
        http2.getGetOrPost().add(rw);
        dcp2.setHTTP(http2);
        operation2.getDCP().add(dcp2);
        operation2.setName("DescribeProcess");
        operationsMetadata.getOperation().add(operation2);

        // ========Execute=============================
        Operation operation3 = new Operation();
        DCP dcp3 = new DCP();
        HTTP http3 = new HTTP();
        JAXBElement<RequestMethodType> rn = new JAXBElement<RequestMethodType>(
                new QName(getName), RequestMethodType.class, null);
        RequestMethodType getmethod3 = new RequestMethodType();
        getmethod3.setHref(this.providerURL + REQUEST_EXECUTE);
        rn.setValue(getmethod3);
        http3.getGetOrPost().add(rn);
        // Execute's HTTP element lists Get first, then the Post element built in the
        // GetCapabilities section.
        http3.getGetOrPost().add(rmpost);
        dcp3.setHTTP(http3);
        operation3.getDCP().add(dcp3);
        operation3.setName("Execute");
        operationsMetadata.getOperation().add(operation3);

        return operationsMetadata;
    }
}
