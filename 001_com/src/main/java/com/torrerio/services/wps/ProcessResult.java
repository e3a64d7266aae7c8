/*
 * Plain holder for a message, result geometries, output format and success flag.
 */
package com.torrerio.services.wps;

import com.torrerio.services.components.commontypes.Geometry;

import java.util.ArrayList;
import java.util.List;

public class ProcessResult {
	public String message;
	public List<Geometry> geometrys = new ArrayList<Geometry>();
	public String outputFormat;
	public boolean succeed;
}
