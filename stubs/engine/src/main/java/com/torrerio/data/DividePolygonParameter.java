package com.torrerio.data;

/**
 * Stand-in for the native engine's Java API: the settings of a polygon division (angle, area,
 * parts, division type, orientation and area unit), copied into the engine by
 * DividePolygonParameterImp.
 */
public class DividePolygonParameter {
	private double m_angle;
	private double m_divideArea;
	private int m_divideParts;
	private Enum m_divideType;
	private boolean m_mergeRemainder;
	private Enum m_orientation;
	private double m_remainderArea;
	private Enum m_unitArea;

	public double getAngle() {
		return m_angle;
	}

	public void setAngle(double angle) {
		m_angle = angle;
	}

	public double getDivideArea() {
		return m_divideArea;
	}

	public void setDivideArea(double divideArea) {
		m_divideArea = divideArea;
	}

	public int getDivideParts() {
		return m_divideParts;
	}

	public void setDivideParts(int divideParts) {
		m_divideParts = divideParts;
	}

	public Enum getDivideType() {
		return m_divideType;
	}

	public void setDivideType(Enum divideType) {
		m_divideType = divideType;
	}

	public boolean isMergeRemainder() {
		return m_mergeRemainder;
	}

	public void setMergeRemainder(boolean mergeRemainder) {
		m_mergeRemainder = mergeRemainder;
	}

	public Enum getOrientation() {
		return m_orientation;
	}

	public void setOrientation(Enum orientation) {
		m_orientation = orientation;
	}

	public double getRemainderArea() {
		return m_remainderArea;
	}

	public void setRemainderArea(double remainderArea) {
		m_remainderArea = remainderArea;
	}

	public Enum getUnitArea() {
		return m_unitArea;
	}

	public void setUnitArea(Enum unitArea) {
		m_unitArea = unitArea;
	}
}
