package com.torrerio.data;

/**
 * Stand-in for the native engine's Java API: its settings are held in Java; other work goes
 * through PrjParameterNative.
 */
public class PrjParameter extends InternalHandleDisposable {

	public PrjParameter() {
	}

	private double m_azimuth;

	private double m_centralMeridian;

	private double m_centralParallel;

	private double m_falseEasting;

	private double m_falseNorthing;

	private double m_firstPointLongitude;

	private double m_scaleFactor;

	private double m_secondPointLongitude;

	private double m_standardParallel1;

	private double m_standardParallel2;

	public double getAzimuth() {
		return m_azimuth;
	}

	public double getCentralMeridian() {
		return m_centralMeridian;
	}

	public double getCentralParallel() {
		return m_centralParallel;
	}

	public double getFalseEasting() {
		return m_falseEasting;
	}

	public double getFalseNorthing() {
		return m_falseNorthing;
	}

	public double getFirstPointLongitude() {
		return m_firstPointLongitude;
	}

	public double getScaleFactor() {
		return m_scaleFactor;
	}

	public double getSecondPointLongitude() {
		return m_secondPointLongitude;
	}

	public double getStandardParallel1() {
		return m_standardParallel1;
	}

	public double getStandardParallel2() {
		return m_standardParallel2;
	}

	public void setAzimuth(double value) {
		m_azimuth = value;
	}

	public void setCentralMeridian(double value) {
		m_centralMeridian = value;
	}

	public void setCentralParallel(double value) {
		m_centralParallel = value;
	}

	public void setFalseEasting(double value) {
		m_falseEasting = value;
	}

	public void setFalseNorthing(double value) {
		m_falseNorthing = value;
	}

	public void setFirstPointLongitude(double value) {
		m_firstPointLongitude = value;
	}

	public void setScaleFactor(double value) {
		m_scaleFactor = value;
	}

	public void setSecondPointLongitude(double value) {
		m_secondPointLongitude = value;
	}

	public void setStandardParallel1(double value) {
		m_standardParallel1 = value;
	}

	public void setStandardParallel2(double value) {
		m_standardParallel2 = value;
	}
}
