package com.torrerio.data;

/**
 * Stand-in for the native engine's Java API: enumeration values.
 */
public class WorkspaceVersion extends Enum {

	private WorkspaceVersion(int value, int ugcValue) {
		super(value, ugcValue);
	}
}
