package com.torrerio.data;

/**
 * Stand-in for the native engine's Java API: enumeration values.
 */
public class InternalInvalidState extends Enum {

	private InternalInvalidState(int value, int ugcValue) {
		super(value, ugcValue);
	}

	public static final InternalInvalidState AGAINSYSTEMNAME = new InternalInvalidState(0, 0);

	public static final InternalInvalidState BEYONDLIMIT = new InternalInvalidState(1, 1);

	public static final InternalInvalidState INVALIDCHAR = new InternalInvalidState(2, 2);

	public static final InternalInvalidState ISEMPTY = new InternalInvalidState(3, 3);

	public static final InternalInvalidState PREFIXERROR = new InternalInvalidState(4, 4);
}
