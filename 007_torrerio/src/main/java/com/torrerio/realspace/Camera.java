/*
 * Holds a scene camera as longitude, latitude, altitude, heading, tilt and altitude mode, with
 * range-checked setters and an empty sentinel. Every constructor chains to the six-argument one,
 * which assigns fields directly without the setter checks. The static computeDistance and
 * computeAltitude convert between camera altitude and view distance for a given tilt on a sphere
 * of GLOBAL_RADIUS, and each inverts the other.
 */
package com.torrerio.realspace;

import com.torrerio.data.AltitudeMode;
import com.torrerio.data.Toolkit;

/// <summary>
/// Camera类是对场景中的相机的描述
/// </summary>
public class Camera
{
    /** 高度 */
    private double m_altitude;
    /** 航向角 */
    private double m_heading;
    /** 纬度 */
    private double m_latitude;
    /** 经度 */
    private double m_longitude;
    /** 俯仰角 */
    private double m_tilt;
    /** 高度模式 */
    private AltitudeMode m_mode = AltitudeMode.RELATIVE_TO_GROUND;
    
    /**
     * DTOR is the degrees-to-radians factor (pi/180), and RTOD is its reciprocal.
     */
    private static final double DTOR = 0.01745329251994329509;
    private static final double RTOD = 57.2957795130823228646;
    /**
     * Sphere radius used by computeDistance and computeAltitude; altitude and distance must be
     * given in the same unit as this value.
     */
    private static final double GLOBAL_RADIUS = 6378137.0;
    
    /**
     * constructor
     * */
    public Camera()
    {

    }
    /**
     * Copy constructor that reads every field through its getter, so the AltitudeMode reference is
     * shared. A null camera throws NullPointerException.
     */
    public Camera(Camera camera)
    {
        this(camera.getLongitude(),camera.getLatitude(),camera.getAltitude(), camera.getAltitudeMode(), camera.getHeading(), camera.getTilt());
    }
        
    /**
     * 
     * @param longitude
     * @param latitude
     * @param altitude
     */
    public Camera(double longitude,double latitude,double altitude)
    {
    	// The no-argument constructor leaves the mode as RELATIVE_TO_GROUND, but this one defaults
    	// to ABSOLUTE with heading and tilt 0.
    	this(longitude,latitude,altitude,AltitudeMode.ABSOLUTE,0,0);
    }
    /**
     * 
     * @param longitude
     * @param latitude
     * @param altitude
     * @param altitudeMode
     * @param heading
     * @param tilt
     */
    public Camera(double longitude,double latitude,double altitude,AltitudeMode altitudeMode,double heading,double tilt)
    {
        this.m_altitude = altitude;
        this.m_latitude = latitude;
        this.m_heading = heading;
        this.m_tilt = tilt;
        this.m_longitude = longitude;
        this.m_mode = altitudeMode;
    }
    
    /**
     * Builds a new sentinel on each call, with all five numeric fields set to DBL_MIN_VALUE, the
     * value isEmpty tests for. The mode plays no part in emptiness.
     */
    public static Camera getEMPTY()
    {
        return new Camera(InternalToolkitSpace.DBL_MIN_VALUE, InternalToolkitSpace.DBL_MIN_VALUE, InternalToolkitSpace.DBL_MIN_VALUE,
                AltitudeMode.ABSOLUTE, InternalToolkitSpace.DBL_MIN_VALUE, InternalToolkitSpace.DBL_MIN_VALUE);
    }

    /**
     * 判断当前相机是否为空状态
     * @return
     */
    public boolean isEmpty()
    {
        boolean flag = false;
        // Each of the five numbers is compared with DBL_MIN_VALUE using isZero with bounds -1e-10
        // and 1e-10, and all five must match for the camera to count as empty.
        if (InternalToolkitSpace.isZero(m_altitude - InternalToolkitSpace.DBL_MIN_VALUE, -1.0e-10, 1.0e-10) 
        		&& InternalToolkitSpace.isZero(m_heading - InternalToolkitSpace.DBL_MIN_VALUE,-1.0e-10,1.0e-10) 
        		&& InternalToolkitSpace.isZero(m_latitude - InternalToolkitSpace.DBL_MIN_VALUE,-1.0e-10,1.0e-10)
                        && InternalToolkitSpace.isZero(m_longitude - InternalToolkitSpace.DBL_MIN_VALUE,-1.0e-10,1.0e-10)
                        && InternalToolkitSpace.isZero(m_tilt - InternalToolkitSpace.DBL_MIN_VALUE,-1.0e-10,1.0e-10))
        {
            flag = true;
        }
        return flag;
    }
    /**
     * 获取高度
     * @return
     */
    public double getAltitude(){
        return m_altitude;
    }
    public void setAltitude(double value){
        m_altitude = value;
    }
    /**
     * 获取航向角
     * @return
     */
    public double getHeading(){
        return m_heading;
    }
    public void setHeading(double value){
        // Accepted range is 0 to 360 inclusive. A value outside it throws IllegalStateException
        // and leaves the field unchanged.
        if (value < 0 || value > 360)
        {
            String msg = InternalResource.loadString("value", "Camera_HeadingOutOfRange", "realspace_resources");
            throw new IllegalStateException(msg);
        }
        m_heading = value;
    }

    /**
     * 获取纬度
     * @return
     */
    public double getLatitude(){
        return m_latitude;
    }
    public void setLatitude(double value){
        // Accepted range is -90 to 90 inclusive; out-of-range values throw and leave the field
        // unchanged.
        if (value < -90 || value > 90)
        {
            String msg = InternalResource.loadString("value", "Camera_LatitudeOutOfRange", "realspace_resources");
            throw new IllegalStateException(msg);
        }
        m_latitude = value;
    }

    
    /**
     * 获取经度
     * @return
     */
    public double getLongitude(){
        return m_longitude;
    }
    public void setLongitude(double value){
        // Accepted range is -180 to 180 inclusive; out-of-range values throw and leave the field
        // unchanged.
        if (value < -180 || value > 180)
        {
            String msg = InternalResource.loadString("value", "Camera_LongitudeOutOfRange", "realspace_resources");
            throw new IllegalStateException(msg);
        }
        m_longitude = value;
    }

    /**
     * 获取俯仰角
     * @return
     */
    public double getTilt(){
        return m_tilt;
    }
    public void setTilt(double value){
        // Tilt accepts -180 to 180 inclusive, the same bounds as longitude.
        if (value < -180 || value > 180)
        {
        	String msg = InternalResource.loadString("value", "Camera_TiltOutOfRange", "realspace_resources");
            throw new IllegalStateException(msg);
        }
        m_tilt = value;
    }

    /**
     * 获取高度模式
     * @return
     */
    public AltitudeMode getAltitudeMode(){
        return m_mode;
    }
    public void setAltitudeMode(AltitudeMode value){
        // A null mode is rejected with IllegalStateException, and the previous mode is kept.
        if (value == null)
        {
        	String msg = InternalResource.loadString("value", "Global_ArgumentNull", "realspace_resources");
            throw new IllegalStateException(msg);
        }
        m_mode =value;
    }
    
    /**
     * 获取该相机的美化描述字符串。
     */
    public String toString()
    {
        StringBuffer sb = new StringBuffer();
        sb.append("{Altitude=");
        sb.append(this.getAltitude());
        sb.append(",Heading=");
        sb.append(this.getHeading());
        sb.append(",Latitude=");
        sb.append(this.getLatitude());
        sb.append(",Longitude=");
        sb.append(this.getLongitude());
        sb.append(",Tilt=");
        sb.append(this.getTilt());
        sb.append(",AltitudeMode=");
        sb.append(this.getAltitudeMode());
        sb.append("}");
        return sb.toString();
    }
    
    /**
     * clone an object
     */
    public Camera clone()
    {
        // Delegates to the copy constructor, so the clone has its own numeric fields and shares
        // only the AltitudeMode value.
        return new Camera(this);
    }
    
    /**
     * 获取一个 Boolean 值，该值指示当前相机是否和指定的相机对象相等。
     * @param camera 要判断的目标相机对象
     * @return 如果当前相机与指定的相机对象在相机参数上一致，则为 true。否则为 false。
     */
    public boolean equals(Camera camera)
    {
        if (camera == null)
        {
        	return false;
        }
        // Compares the five numeric fields by passing their differences to Toolkit.isZero; the
        // altitude mode is not compared. This method takes a Camera parameter, so calls made
        // through an Object-typed reference use Object.equals instead.
        if (Toolkit.isZero(this.m_tilt-camera.getTilt()) && Toolkit.isZero( this.m_altitude-camera.getAltitude())
                && Toolkit.isZero(this.m_latitude-camera.getLatitude()) && Toolkit.isZero(this.m_longitude-camera.getLongitude())
                && Toolkit.isZero(this.m_heading- camera.getHeading()))
        {
            return true;
        }
        return false;
    }

	/**
	 * Uses the law of cosines on the triangle formed by the sphere centre, the camera at radius
	 * re+altitude, and a surface point whose angle is PI minus the tilt in radians.
	 */
	static double computeDistance(double fAltitude, double fTileAngle)
	{
		double fTiltCosValue = 0;
		// With c = cos(PI - tilt), the result reduces to re*c + sqrt((re+altitude)^2 -
		// re^2*(1-c^2)). For example, tilt 0 gives c = -1, so the distance is -re + (re+altitude)
		// = altitude. Tilt 90 gives c near 0, so the distance is sqrt((re+altitude)^2 - re^2).
		double fArcche = Math.PI - fTileAngle * DTOR;
		double re = GLOBAL_RADIUS;
		fTiltCosValue = java.lang.Math.cos(fArcche);
		double fDistance = re * (1 + fTiltCosValue) + java.lang.Math.sqrt(re * re * (fTiltCosValue * fTiltCosValue - 1) + (re + fAltitude) * (re + fAltitude)) - re;
		return fDistance;
	}

	/**
	 * Inverse of computeDistance for the same tilt: altitude = sqrt((distance - re*c)^2 +
	 * re^2*(1-c^2)) - re, where c = cos(PI - tilt). For example, tilt 0 gives c = -1, so the
	 * altitude is (distance + re) - re = distance.
	 */
	static double computeAltitude(double fDistance, double fTileAngle)
	{
		double fTiltCosValue = 0;
		double fArcche = Math.PI - fTileAngle * DTOR;
		double re = GLOBAL_RADIUS;
		fTiltCosValue = java.lang.Math.cos(fArcche);
		double fAltitude = java.lang.Math.sqrt((fDistance + re - re * (1 + fTiltCosValue)) * (fDistance + re - re * (1 + fTiltCosValue)) - re * re * (fTiltCosValue * fTiltCosValue - 1)) - re;
		return fAltitude;
	}

}
