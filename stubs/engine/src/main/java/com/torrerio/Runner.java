package com.torrerio;

/**
 * Stand-in for the native engine's Java API: engine work goes through RunnerNative.
 */
public class Runner extends com.torrerio.data.InternalHandleDisposable {

	public Runner() {
	}

	public void createinfofile(String[] arg0) {
		RunnerNative.jni_Createinfofile(getHandle(), arg0);
	}

	public String[] detach(int arg0, String arg1, String arg2) {
		return RunnerNative.jni_Detach(getHandle(), arg0, arg1, arg2);
	}

	public String[] getC2V() {
		return RunnerNative.jni_GetC2V(getHandle());
	}

	public String[] getID() {
		return RunnerNative.jni_GetID(getHandle());
	}

	public String getImplName() {
		return RunnerNative.jni_GetImplName(getHandle());
	}

	public String[] getR2H(String arg0) {
		return RunnerNative.jni_GetR2H(getHandle(), arg0);
	}

	public void licenseStatus(boolean arg0) {
		RunnerNative.jni_LicenseStatus(getHandle(), arg0);
	}

	public void productStatus(boolean arg0) {
		RunnerNative.jni_ProductStatus(getHandle(), arg0);
	}

	public String reportTrailInfo(String[] arg0, boolean arg1) {
		return RunnerNative.jni_ReportTrailInfo(getHandle(), arg0, arg1);
	}

	public void updateC2VFile(String[] arg0, boolean arg1) {
		RunnerNative.jni_UpdateC2VFile(getHandle(), arg0, arg1);
	}

	public String[] update(String arg0) {
		return RunnerNative.jni_Update(getHandle(), arg0);
	}
}
