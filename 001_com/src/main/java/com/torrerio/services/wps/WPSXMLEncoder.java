/*
 * Declares a contract for encoding WPS 1.0.0 capabilities, process descriptions, execute responses
 * and OWS exception reports into String results, plus a version query and a Writer setter.
 */
package com.torrerio.services.wps;

import java.io.IOException;
import java.io.Writer;

import javax.xml.bind.JAXBException;

import net.opengis.ows.v_1_1_0.ExceptionReport;
import net.opengis.wps.v_1_0_0.ExecuteResponse;
import net.opengis.wps.v_1_0_0.ProcessDescriptions;
import net.opengis.wps.v_1_0_0.WPSCapabilitiesType;

public interface WPSXMLEncoder {

    /**
     * The overload is chosen at compile time from the argument's static type, so a bare null
     * argument is ambiguous and must be cast.
     */
    String encode(WPSCapabilitiesType wpsCapabilitiesType) throws IOException, JAXBException;

    String encode(ProcessDescriptions processDescriptions) throws IOException, JAXBException;

    String encode(ExecuteResponse executeResponse) throws JAXBException, IOException;

    String encode(ExceptionReport generalException) throws JAXBException, IOException;

    String getVersion();

    /**
     * The interface does not tie this Writer to the encode methods; whether they use it is up to
     * each implementation.
     */
    void setWriter(Writer writer);
}
