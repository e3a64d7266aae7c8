package com.torrerio.data;

/**
 * Stand-in for the native engine's Java API: its settings are held in Java; other work goes through PrjParameterNative.
 */
public class PrjParameter extends com.torrerio.data.InternalHandleDisposable {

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

	public void setAzimuth(double arg0) {
		m_azimuth = arg0;
	}

	public void setCentralMeridian(double arg0) {
		m_centralMeridian = arg0;
	}

	public void setCentralParallel(double arg0) {
		m_centralParallel = arg0;
	}

	public void setFalseEasting(double arg0) {
		m_falseEasting = arg0;
	}

	public void setFalseNorthing(double arg0) {
		m_falseNorthing = arg0;
	}

	public void setFirstPointLongitude(double arg0) {
		m_firstPointLongitude = arg0;
	}

	public void setScaleFactor(double arg0) {
		m_scaleFactor = arg0;
	}

	public void setSecondPointLongitude(double arg0) {
		m_secondPointLongitude = arg0;
	}

	public void setStandardParallel1(double arg0) {
		m_standardParallel1 = arg0;
	}

	public void setStandardParallel2(double arg0) {
		m_standardParallel2 = arg0;
	}
}
