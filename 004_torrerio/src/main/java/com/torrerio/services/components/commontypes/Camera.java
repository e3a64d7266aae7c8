/*
 * Value object for a virtual camera: position as longitude, latitude and altitude with an altitude
 * mode, plus heading and tilt angles and an empty flag. The copy constructor, which copy uses,
 * copies every field and rejects null with a message from the common-types resource bundle. equals
 * and hashCode cover all seven fields and treat only objects of exactly the same class as equal.
 */
package com.torrerio.services.components.commontypes;

import com.torrerio.services.util.ResourceManager;

import java.io.Serializable;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * 虚拟相机动态参数。包括坐标、观察点，飞行轨迹等。
 */
public class Camera implements Serializable {

    /**
     * Shared source of localized messages, fetched once when the class loads.
     */
    private static final ResourceManager RESOURCE = ResourceManager.getCommontypesResource();
	/**
     * 虚拟相机在地形坐标系中高度，默认值0.0。
     */
    public double altitude;
    /**
     * 虚拟相机类型。
     */
    public com.torrerio.services.components.commontypes.AltitudeMode altitudeMode;
    /**
     * 相机的旋转角，在2.5D模式下，可保持不变。
     */
    public double heading;
    /**
     * <p>
     * 是否使用未定义的视角。
     * 相对于默认视角而言，方向旋转角同为0，但地表高度（或地形）不同。
     * 默认视角是指空域倾斜度为0，地表高度为瓦片最小级别最小值，
     * 未定义视角则由各个数据库和坐标系共同决定。
     * </p>
     */
    public boolean empty;
    /**
     * 虚拟相机的纬度或纵坐标，单位度（dd.ddddd）。
     */
    public double latitude;
    /**
     * 虚拟相机的经度或横坐标，单位度（dd.ddddd）。
     */
    public double longitude;
    /**
     * 虚拟相机的空域倾斜角。在2.5D模式下须保持为0度。
     */
    public double tilt;
    
    public Camera(){
    	
    }
    
    public Camera(Camera camera){
    	// Fails with IllegalArgumentException and a readable message, instead of the
    	// NullPointerException that the field reads below would raise.
    	if(camera == null){
    		throw new IllegalArgumentException(RESOURCE.getMessage("constructor.argument.null", Camera.class.getName())); //$NON-NLS-1$
    	}
    	this.altitude = camera.altitude;
    	// altitudeMode is copied as a reference, not rebuilt.
    	this.altitudeMode = camera.altitudeMode;
    	this.heading = camera.heading;
    	this.empty = camera.empty;
    	this.latitude = camera.latitude; 
    	this.longitude = camera.longitude; 
    	this.tilt = camera.tilt; 
    }
    
    /**
     * <p>
     * 返回本类实例对象的一个副本，修改该副本所附属的对象不会影响本实例。
     * 如Camera的copy是该Camera对象的副本实例，修改Camera的copy所引用的
     * 相机信息不会影响到Camera。
     * </p>
     * @return Camera 该Camera对象的深拷贝对象
     */
    public final Camera copy() {
        return new Camera(this);
    }
    
    
	/* (non-Javadoc)
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object obj) {
        if (obj == null){
        	return false;
        }
        if (obj == this){
        	return true;
        }
        // Compares exact classes, so a subclass instance never equals a Camera, even when every
        // field matches.
        if (obj.getClass() != getClass()) {
            return false;
        }
        Camera rhs = (Camera) obj;
        // EqualsBuilder compares doubles through Double.doubleToLongBits, so NaN equals NaN while
        // 0.0 and -0.0 differ.
        return new EqualsBuilder().append(this.altitude, rhs.altitude)
                .append(this.empty, rhs.empty)
                .append(this.heading, rhs.heading)
                .append(this.latitude, rhs.latitude)
                .append(this.longitude, rhs.longitude)
                .append(this.tilt, rhs.tilt)
                .append(this.altitudeMode, rhs.altitudeMode)
                .isEquals();
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode() {
		HashCodeBuilder builder = new HashCodeBuilder(1003, 1005);
        
        builder.append(altitude);
        builder.append(empty);
        builder.append(heading);
        builder.append(latitude);
        builder.append(longitude);
        builder.append(tilt);
        // The mode contributes through its name and is skipped when null, so a null mode hashes on
        // the six numeric and boolean fields alone.
        if(altitudeMode != null) {
            builder.append(altitudeMode.name());
        }
        return builder.toHashCode();
	}
}
