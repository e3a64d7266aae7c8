package com.torrerio.data;

/**
 * Stand-in for the native engine's Java API: enumeration values.
 */
public class ProjectionType extends Enum {

	private ProjectionType(int value, int ugcValue) {
		super(value, ugcValue);
	}

	public static final ProjectionType PRJ_ALBERS = new ProjectionType(0, 0);

	public static final ProjectionType PRJ_EQUIDISTANT_AZIMUTHAL = new ProjectionType(1, 1);

	public static final ProjectionType PRJ_MERCATOR = new ProjectionType(2, 2);

	public static final ProjectionType PRJ_SPHERE_MERCATOR = new ProjectionType(3, 3);

	/** The projection type of the given value: a defined one, or a custom one made for it. */
	public static ProjectionType newInstance(int value) {
		if (isDefined(ProjectionType.class, value)) {
			return (ProjectionType) parse(ProjectionType.class, value);
		}
		ProjectionType type = new ProjectionType(value, value);
		type.setCustom(true);
		return type;
	}
}
