package com.torrerio.analyst.trafficanalyst;

/**
 * Stand-in for the native engine's Java API: enumeration values.
 */
public class TransferSearchMode extends com.torrerio.data.Enum {

	private TransferSearchMode(int value, int ugcValue) {
		super(value, ugcValue);
	}

	public static final TransferSearchMode ID = new TransferSearchMode(0, 0);

	public static final TransferSearchMode POINT = new TransferSearchMode(1, 1);
}
