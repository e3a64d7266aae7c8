package com.torrerio.data;

/**
 * Stand-in for the native engine's Java API: enumeration values.
 */
public class WorkspaceType extends Enum {

	private WorkspaceType(int value, int ugcValue) {
		super(value, ugcValue);
	}

	public static final WorkspaceType DEFAULT = new WorkspaceType(0, 0);

	public static final WorkspaceType ORACLE = new WorkspaceType(1, 1);

	public static final WorkspaceType PGIS = new WorkspaceType(2, 2);

	public static final WorkspaceType PGSQL = new WorkspaceType(3, 3);

	public static final WorkspaceType SMWU = new WorkspaceType(4, 4);

	public static final WorkspaceType SMW = new WorkspaceType(5, 5);

	public static final WorkspaceType SQL = new WorkspaceType(6, 6);

	public static final WorkspaceType SXWU = new WorkspaceType(7, 7);

	public static final WorkspaceType SXW = new WorkspaceType(8, 8);
}
