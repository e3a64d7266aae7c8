/*
 * Declares the WPS operations: capabilities, process descriptions, execute returning an
 * ExecuteResponse, executeNoStore returning a String, the version, and conversion of an
 * OGCException into an exception report. The Protocol annotation tags it with the name WPS.
 */
package com.torrerio.services.wps;

import com.torrerio.services.OGCException;
import com.torrerio.services.interfaces.Protocol;

import net.opengis.ows.v_1_1_0.ExceptionReport;
import net.opengis.wps.v_1_0_0.DescribeProcess;
import net.opengis.wps.v_1_0_0.Execute;
import net.opengis.wps.v_1_0_0.ExecuteResponse;
import net.opengis.wps.v_1_0_0.GetCapabilities;
import net.opengis.wps.v_1_0_0.ProcessDescriptions;
import net.opengis.wps.v_1_0_0.WPSCapabilitiesType;

@Protocol(names = "WPS")
public interface WPS {
	WPSCapabilitiesType getCapabilities(GetCapabilities gc) throws OGCException;

	ProcessDescriptions describeProcess(DescribeProcess describeProcess) throws OGCException;

	ExecuteResponse execute(Execute execute) throws OGCException;

	String executeNoStore(Execute execute) throws OGCException;

	String getVersion();

	ExceptionReport getExceptionReport(OGCException e);
}
