package com.torrerio;

/**
 * Stand-in for the native engine's Java API: base of the enumerations in this package (the licence
 * API's); it is the engine's com.torrerio.data.Enum under this package's name.
 */
public abstract class Enum extends com.torrerio.data.Enum {
	private static final long serialVersionUID = 1L;

	protected Enum(int value, int ugcValue) {
		super(value, ugcValue);
	}
}
