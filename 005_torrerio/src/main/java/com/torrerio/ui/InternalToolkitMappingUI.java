/*
 * Re-exposes Toolkit's static helpers to this package: handle-based boolean and double values,
 * copying pictures or files into a temp path, license verification and product management. Each
 * method passes its arguments unchanged to the Toolkit method of the same name and returns that
 * method's result. Unlike its sibling wrappers, this class has a public constructor.
 */
package com.torrerio.ui;

import com.torrerio.License;
import com.torrerio.ProductType;
import com.torrerio.data.Toolkit;

import java.util.ArrayList;

class InternalToolkitMappingUI extends Toolkit {
	public InternalToolkitMappingUI() {
	}

	protected static void setHandleBooleanValue(long handle, boolean data) {
		Toolkit.setHandleBooleanValue(handle, data);
	}

	protected static boolean getHandleBooleanValue(long handle) {
		return Toolkit.getHandleBooleanValue(handle);
	}

	protected static void copyPictureToTempFile(String tempFilePath, String sourceFilePath, String... fileName) {
		Toolkit.copyPictureToTempFile(tempFilePath, sourceFilePath, fileName);
	}

	protected static void copyFileToTempFile(String tempFilePath, String sourceFilePath, String... fileName) {
		Toolkit.copyFileToTempFile(tempFilePath, sourceFilePath, fileName);
	}

	protected static License verifyLicense(ArrayList<ProductType> productType) {
		return Toolkit.verifyLicense(productType);
	}
	
	protected static ArrayList<ProductType> managerProducts(ArrayList<ProductType> pros) {
		return Toolkit.managerProducts(pros);
	}
	
	protected static double getHandleDoubleValue(long handle) {
		return Toolkit.getHandleDoubleValue(handle);
	}
}
