/*
 * Turns WPS 1.0.0 response beans into XML strings through one JAXBTools instance. Each encode
 * overload marshals its bean directly, and all but the capabilities overload pass the extra
 * argument "wps". setWriter ignores its writer, so the returned string is the only output.
 */
package com.torrerio.services.wps.impl;

import com.torrerio.services.utils.JAXBTools;
import com.torrerio.services.wps.WPSXMLEncoder;

import java.io.IOException;
import java.io.Writer;

import javax.xml.bind.JAXBException;

import net.opengis.ows.v_1_1_0.ExceptionReport;
import net.opengis.wps.v_1_0_0.ExecuteResponse;
import net.opengis.wps.v_1_0_0.ProcessDescriptions;
import net.opengis.wps.v_1_0_0.WPSCapabilitiesType;

/**
 * 对各类bean进行编码的工具实现，编码为XML字符串
 */
public class WPSXMLEncoder100 implements WPSXMLEncoder {
    /**
     * Fixed to "1.0.0" by the constructor and never changed afterwards.
     */
    private String version;
    /**
     * Created once per encoder and shared by all four encode overloads.
     */
    private JAXBTools jaxbTools = new JAXBTools();

    public WPSXMLEncoder100() {
        version = "1.0.0";
    }

    @Override
    public String getVersion() {
        return version;
    }

    /**
     * Sets the writer.
     *
     * @param writer The writer,this parameter is unused
     */
    @Override
    public void setWriter(Writer writer) {

    }

    /**
     * 编码ProcessDescriptions
     */
    @Override
    public String encode(ProcessDescriptions processDescriptions) throws IOException, JAXBException {
        return jaxbTools.marshal(processDescriptions, "wps");
    }

    /**
     * 编码ExecuteResponse
     */
    @Override
    public String encode(ExecuteResponse executeResponse) throws JAXBException, IOException {
        return jaxbTools.marshal(executeResponse, "wps");
    }

    /**
     * 编码WPSCapabilities
     */
    @Override
    public String encode(WPSCapabilitiesType wpsCapabilities) throws JAXBException, IOException {
        // Unlike the other overloads, this call omits the "wps" argument.
        return jaxbTools.marshal(wpsCapabilities);
    }

    /**
     * 编码ExceptionReport
     */
    @Override
    public String encode(ExceptionReport exceptionReport) throws JAXBException, IOException {
        return jaxbTools.marshal(exceptionReport, "wps");
    }
}
