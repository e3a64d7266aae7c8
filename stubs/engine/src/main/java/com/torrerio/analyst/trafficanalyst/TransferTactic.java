package com.torrerio.analyst.trafficanalyst;

/**
 * Stand-in for the native engine's Java API: engine work goes through TransferTacticNative.
 */
public class TransferTactic extends com.torrerio.data.InternalHandleDisposable {

	public TransferTactic() {
	}
}
