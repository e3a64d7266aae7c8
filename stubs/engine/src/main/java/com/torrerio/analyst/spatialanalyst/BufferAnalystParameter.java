package com.torrerio.analyst.spatialanalyst;

/**
 * Stand-in for the native engine's Java API: the settings of a buffer analysis. A distance is a
 * number or, as an expression, a field name.
 */
public class BufferAnalystParameter {
	private BufferEndType m_endType = BufferEndType.FLAT;
	private int m_semicircleLineSegment = 100;
	private BufferRadiusUnit m_radiusUnit = BufferRadiusUnit.Meter;
	private Object m_leftDistance = Double.valueOf(10);
	private Object m_rightDistance = Double.valueOf(10);

	public BufferAnalystParameter() {
	}

	public BufferEndType getEndType() {
		return m_endType;
	}

	public void setEndType(BufferEndType endType) {
		m_endType = endType;
	}

	public int getSemicircleLineSegment() {
		return m_semicircleLineSegment;
	}

	public void setSemicircleLineSegment(int semicircleLineSegment) {
		m_semicircleLineSegment = semicircleLineSegment;
	}

	public BufferRadiusUnit getRadiusUnit() {
		return m_radiusUnit;
	}

	public void setRadiusUnit(BufferRadiusUnit radiusUnit) {
		m_radiusUnit = radiusUnit;
	}

	public Object getLeftDistance() {
		return m_leftDistance;
	}

	public void setLeftDistance(double distance) {
		m_leftDistance = Double.valueOf(distance);
	}

	public void setLeftDistance(Object distance) {
		m_leftDistance = distance;
	}

	public Object getRightDistance() {
		return m_rightDistance;
	}

	public void setRightDistance(double distance) {
		m_rightDistance = Double.valueOf(distance);
	}

	public void setRightDistance(Object distance) {
		m_rightDistance = distance;
	}
}
