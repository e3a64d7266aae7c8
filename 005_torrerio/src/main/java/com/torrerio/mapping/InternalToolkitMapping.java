/*
 * Gives mapping code access to static helpers of the data package's Toolkit; each method forwards
 * its arguments unchanged and returns Toolkit's result. The helpers cover boolean and integer
 * values stored per native handle, wrapping handles as Dataset or DatasetGroup, string splitting
 * and joining, licence and product checks, status updates and the Escape-key test. The class also
 * holds signed extremes for the float and double ranges.
 */
package com.torrerio.mapping;

import com.torrerio.License;
import com.torrerio.ProductType;
import com.torrerio.data.Dataset;
import com.torrerio.data.DatasetGroup;
import com.torrerio.data.Toolkit;
import com.torrerio.data.Workspace;

import java.util.ArrayList;

class InternalToolkitMapping extends Toolkit {

	public InternalToolkitMapping() {
		super();
	}

	protected static void setHandleBooleanValue(long handle, boolean isDispose){
		Toolkit.setHandleBooleanValue(handle, isDispose);
	};

	protected static boolean getHandleBooleanValue(long handle){
		return Toolkit.getHandleBooleanValue(handle);
	}
	
	/**
	 * Calls the same Toolkit method as toManageDataset below, so both spellings return the same
	 * result for the same workspace and handle.
	 */
	protected static Dataset toMangedDataset(Workspace ws, long handle){
		return Toolkit.toManageDataset(ws, handle);
	}

	protected static DatasetGroup toMangedDatasetGroup(Workspace ws, long handle){
		return Toolkit.toManageDatasetGroup(ws, handle);
	}

	/**
	 * These package-wide statics are not final, so any assignment changes the value for every
	 * user. The MIN values are negated maxima, about -1.8e308 and -3.4e38. They are not
	 * Double.MIN_VALUE or Float.MIN_VALUE, which are the smallest positive values, near 4.9e-324
	 * and 1.4e-45.
	 */
	static double DBL_MAX_VALUE = Double.MAX_VALUE;
	static double DBL_MIN_VALUE = -(Double.MAX_VALUE);
	static float FLT_MAX_VALUE = Float.MAX_VALUE;
	static float FLT_MIN_VALUE = -(Float.MAX_VALUE);
	
	protected static String[] splitString(String src, String separator){
		return Toolkit.splitString(src, separator);
	}

	protected static String joinString(String[] srcs, String separator){
		return Toolkit.joinString(srcs, separator);
	}

	protected static License verifyLicense(ArrayList<ProductType> modules) {
		return Toolkit.verifyLicense(modules);
	}

	protected static ArrayList<ProductType> managerProducts(
			ArrayList<ProductType> products) {
		return Toolkit.managerProducts(products);

	}

	protected static ArrayList<ProductType> getChartProducts() {
		return Toolkit.getChartProducts();

	}

	protected static Dataset toManageDataset(Workspace workspace, long handle) {
		return Toolkit.toManageDataset(workspace, handle);
	}

	protected static int getChartLicenseState() {
		return Toolkit.getChartLicenseState();
	}

	protected static int CheckChartLicenseState() {
		return Toolkit.CheckChartLicenseState();
	}

	public static boolean isEscape(int keyCode, boolean isMapControl) {
		return Toolkit.isEscape(keyCode, isMapControl);
	}
	
	protected static void setMappingRuntimeLicenseMode(boolean isRuntime){
		Toolkit.setMappingRuntimeLicenseMode(isRuntime);
	}

	protected static void updateStatus() {
		Toolkit.updateStatus();
	}

	protected static void setHandleIntValue(long handle, int value){
		Toolkit.setHandleIntValue(handle, value);
	}
	
	protected static int getHandleIntValue(long handle){
		return Toolkit.getHandleIntValue(handle);
	}
	
}
