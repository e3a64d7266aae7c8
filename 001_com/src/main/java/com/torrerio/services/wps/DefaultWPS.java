/*
 * Implements the WPS operations by delegating each one to a generator object for capabilities,
 * process descriptions or execution. The constructor wires them in a chain: the describe-process
 * generator is built from the capabilities generator, and the execute generator from the
 * describe-process generator. All three therefore rest on the same capabilities source.
 */
package com.torrerio.services.wps;

import com.torrerio.services.OGCException;
import com.torrerio.services.utils.Utils;

import java.io.Serializable;

import net.opengis.ows.v_1_1_0.ExceptionReport;
import net.opengis.wps.v_1_0_0.DescribeProcess;
import net.opengis.wps.v_1_0_0.Execute;
import net.opengis.wps.v_1_0_0.ExecuteResponse;
import net.opengis.wps.v_1_0_0.GetCapabilities;
import net.opengis.wps.v_1_0_0.ProcessDescriptions;
import net.opengis.wps.v_1_0_0.WPSCapabilitiesType;

public class DefaultWPS implements WPS, Serializable {
    public GenerateCapabilities generateCapabilities;
    private GenerateDescribeProcess describeProcessType;
    private GenerateExecute execute;

    private static final long serialVersionUID = -1177974848328990045L;

    /**
     * Build order matters because each generator takes the one created before it; OGCException is
     * declared so failures while building them reach the caller.
     */
    public DefaultWPS(GenerateCapabilities generateCapabilities) throws OGCException {
        this.generateCapabilities = generateCapabilities;
        describeProcessType = new GenerateDescribeProcess(generateCapabilities);
        execute = new GenerateExecute(describeProcessType);
    }

    @Override
    public String getVersion() {
        // The version is fixed at 1.0.0, matching the net.opengis.wps.v_1_0_0 types used
        // throughout.
        return "1.0.0";
    }

    @Override
    public WPSCapabilitiesType getCapabilities(GetCapabilities capabilities) throws OGCException {

        return generateCapabilities.execute(capabilities);
    }

    @Override
    public ProcessDescriptions describeProcess(DescribeProcess describeProcess) throws OGCException {
        return describeProcessType.execute(describeProcess);
    }

    @Override
    public ExecuteResponse execute(Execute execute) throws OGCException {

        // this.execute is the generator field, not this method; the parameter of the same name
        // shadows it.
        return this.execute.execute(execute);
    }

    @Override
    public String executeNoStore(Execute execute) throws OGCException {
        // Returns the generator's String output rather than an ExecuteResponse.
        return this.execute.executeNoStore(execute);
    }

    @Override
    public ExceptionReport getExceptionReport(OGCException ex) {
        // Errors are converted to an OWS ExceptionReport by the shared utility.
        return Utils.generateExceptionReport(ex);
    }

}
