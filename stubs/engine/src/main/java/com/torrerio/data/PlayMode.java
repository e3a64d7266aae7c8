package com.torrerio.data;

/**
 * Stand-in for the native engine's Java API: enumeration values.
 */
public class PlayMode extends Enum {

	private PlayMode(int value, int ugcValue) {
		super(value, ugcValue);
	}
}
