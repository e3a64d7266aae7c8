package com.torrerio.analyst.trafficanalyst;

/**
 * Stand-in for the native engine's Java API: enumeration values.
 */
public class TransferPreference extends com.torrerio.data.Enum {

	private TransferPreference(int value, int ugcValue) {
		super(value, ugcValue);
	}

	public static final TransferPreference BUS = new TransferPreference(0, 0);

	public static final TransferPreference NO_SUBWAY = new TransferPreference(1, 1);

	public static final TransferPreference NONE = new TransferPreference(2, 2);

	public static final TransferPreference SUBWAY = new TransferPreference(3, 3);
}
