package com.torrerio.analyst.trafficanalyst;

/**
 * Stand-in for the native engine's Java API: enumeration values.
 */
public class TransferTactic extends com.torrerio.data.Enum {

	private TransferTactic(int value, int ugcValue) {
		super(value, ugcValue);
	}

	public static final TransferTactic LESS_TIME = new TransferTactic(0, 0);

	public static final TransferTactic LESS_TRANSFER = new TransferTactic(1, 1);

	public static final TransferTactic LESS_WALK = new TransferTactic(2, 2);

	public static final TransferTactic MIN_DISTANCE = new TransferTactic(3, 3);
}
