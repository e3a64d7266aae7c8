package com.torrerio.ui;

/**
 * Stand-in for the native engine's Java API: reaches the protected static members of
 * com.torrerio.data.Toolkit from this package.
 */
class InternalToolkitSpaceUI extends com.torrerio.data.Toolkit {
	private InternalToolkitSpaceUI() {
	}

	public static String[] splitString(String arg0, String arg1) {
		return com.torrerio.data.Toolkit.splitString(arg0, arg1);
	}

	public static String joinString(String[] arg0, String arg1) {
		return com.torrerio.data.Toolkit.joinString(arg0, arg1);
	}

	public static com.torrerio.License verifyLicense(java.util.ArrayList<com.torrerio.ProductType> arg0) {
		return com.torrerio.data.Toolkit.verifyLicense(arg0);
	}

	public static java.util.ArrayList<com.torrerio.ProductType> managerProducts(java.util.ArrayList<com.torrerio.ProductType> arg0) {
		return com.torrerio.data.Toolkit.managerProducts(arg0);
	}

	public static java.util.ArrayList<com.torrerio.ProductType> getChartProducts() {
		return com.torrerio.data.Toolkit.getChartProducts();
	}

	public static java.util.ArrayList<com.torrerio.ProductType> getSpaceProducts() {
		return com.torrerio.data.Toolkit.getSpaceProducts();
	}

	public static java.util.ArrayList<com.torrerio.ProductType> getSpace3DEffectProducts() {
		return com.torrerio.data.Toolkit.getSpace3DEffectProducts();
	}

	public static java.util.ArrayList<com.torrerio.ProductType> getRealspaceSpatialAnalystProducts() {
		return com.torrerio.data.Toolkit.getRealspaceSpatialAnalystProducts();
	}

	public static int getChartLicenseState() {
		return com.torrerio.data.Toolkit.getChartLicenseState();
	}

	public static int CheckChartLicenseState() {
		return com.torrerio.data.Toolkit.CheckChartLicenseState();
	}

	public static void updateStatus() {
		com.torrerio.data.Toolkit.updateStatus();
	}

	public static void setMappingRuntimeLicenseMode(boolean arg0) {
		com.torrerio.data.Toolkit.setMappingRuntimeLicenseMode(arg0);
	}

	public static void setSpaceRuntimeLicenseMode(boolean arg0) {
		com.torrerio.data.Toolkit.setSpaceRuntimeLicenseMode(arg0);
	}

	public static boolean getHandleBooleanValue(long arg0) {
		return com.torrerio.data.Toolkit.getHandleBooleanValue(arg0);
	}

	public static void setHandleBooleanValue(long arg0, boolean arg1) {
		com.torrerio.data.Toolkit.setHandleBooleanValue(arg0, arg1);
	}

	public static int getHandleIntValue(long arg0) {
		return com.torrerio.data.Toolkit.getHandleIntValue(arg0);
	}

	public static void setHandleIntValue(long arg0, int arg1) {
		com.torrerio.data.Toolkit.setHandleIntValue(arg0, arg1);
	}

	public static double getHandleDoubleValue(long arg0) {
		return com.torrerio.data.Toolkit.getHandleDoubleValue(arg0);
	}

	public static void setHandleDoubleValue(long arg0, double z) {
		com.torrerio.data.Toolkit.setHandleDoubleValue(arg0, z);
	}

	public static com.torrerio.data.Dataset toManageDataset(com.torrerio.data.Workspace arg0, long arg1) {
		return com.torrerio.data.Toolkit.toManageDataset(arg0, arg1);
	}

	public static com.torrerio.data.Dataset toMangedDataset(com.torrerio.data.Workspace arg0, long arg1) {
		return com.torrerio.data.Toolkit.toMangedDataset(arg0, arg1);
	}

	public static com.torrerio.data.DatasetGroup toManageDatasetGroup(com.torrerio.data.Workspace arg0, long arg1) {
		return com.torrerio.data.Toolkit.toManageDatasetGroup(arg0, arg1);
	}

	public static com.torrerio.data.DatasetGroup toMangedDatasetGroup(com.torrerio.data.Workspace arg0, long arg1) {
		return com.torrerio.data.Toolkit.toMangedDatasetGroup(arg0, arg1);
	}

	public static void copyFileToTempFile(String arg0, String arg1, String[] arg2) {
		com.torrerio.data.Toolkit.copyFileToTempFile(arg0, arg1, arg2);
	}

	public static void copyPictureToTempFile(String arg0, String arg1, String[] arg2) {
		com.torrerio.data.Toolkit.copyPictureToTempFile(arg0, arg1, arg2);
	}
}
