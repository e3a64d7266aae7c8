package com.torrerio.realspace;

/**
 * Stand-in for the native engine's Java API: enumeration values.
 */
public class FlyEventType extends com.torrerio.data.Enum {

	private FlyEventType(int value, int ugcValue) {
		super(value, ugcValue);
	}

	public static final FlyEventType CURRENT_ROUTE_CHANGED = new FlyEventType(0, 0);

	public static final FlyEventType FLYMANAGER_PROPERTIES_CHANGED = new FlyEventType(1, 1);

	public static final FlyEventType ROUTE_COUNT_CHANGED = new FlyEventType(2, 2);

	public static final FlyEventType ROUTE_PROPERTIES_CHANGED = new FlyEventType(3, 3);

	public static final FlyEventType STOP_COUNT_CHANGED = new FlyEventType(4, 4);

	public static final FlyEventType STOP_PROPERTIES_CHANGED = new FlyEventType(5, 5);
}
