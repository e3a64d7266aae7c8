package com.torrerio.analyst.trafficanalyst;

/**
 * Stand-in for the native engine's Java API: engine work goes through TransferLineNative.
 */
public class TransferLine extends com.torrerio.data.InternalHandleDisposable {

	public TransferLine() {
	}

	public TransferLine(long arg0, int arg1, int arg2) {
		setHandle(TransferLineNative.jni_New(arg0, arg1, arg2), true);
	}

	public String getDownAliasName() {
		return TransferLineNative.jni_GetDownAliasName(getHandle());
	}

	public String getDownName() {
		return TransferLineNative.jni_GetDownName(getHandle());
	}

	public int getEndIndex() {
		return TransferLineNative.jni_GetEndIndex(getHandle());
	}

	public String getLineAliasName() {
		return TransferLineNative.jni_GetLineAliasName(getHandle());
	}

	public long getLineID() {
		return TransferLineNative.jni_GetLineID(getHandle());
	}

	public String getLineName() {
		return TransferLineNative.jni_GetLineName(getHandle());
	}

	public String getOnAliasName() {
		return TransferLineNative.jni_GetOnAliasName(getHandle());
	}

	public String getOnName() {
		return TransferLineNative.jni_GetOnName(getHandle());
	}

	public int getStartIndex() {
		return TransferLineNative.jni_GetStartIndex(getHandle());
	}
}
