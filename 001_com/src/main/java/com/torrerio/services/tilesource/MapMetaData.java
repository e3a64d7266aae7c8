/*
 * Extends the tile metadata with a map status hash and a MapParameter, and turns the metadata into
 * a MapParameter that describes the same map. toMapParameter reads the inherited bounds,
 * projection, scale and tile-size fields. The copy constructor and the equals/hashCode pair call
 * MetaData first and then add the two map fields, so both levels of fields are copied and
 * compared.
 */
package com.torrerio.services.tilesource;

import com.torrerio.services.components.commontypes.MapParameter;
import com.torrerio.services.components.commontypes.PrjCoordSys;
import com.torrerio.services.components.commontypes.PrjCoordSysType;
import com.torrerio.services.components.commontypes.Rectangle;
import com.torrerio.services.components.commontypes.Rectangle2D;
import com.torrerio.services.components.commontypes.Unit;

import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.builder.EqualsBuilder;

public abstract class MapMetaData extends MetaData {
    public String mapStatusHashCode;
    public MapParameter mapParameter;

    /**
     * 无参构造函数
     */
    public MapMetaData() {
    }
    /**
     * 拷贝构造函数
     * @param other
     */
    public MapMetaData(MapMetaData other) {
        // The base copy constructor throws IllegalArgumentException on a null source, so other is
        // non-null past this line. mapParameter gets its own MapParameter copy, while the hash
        // string is shared.
        super(other);
        if (other.mapParameter != null){
            this.mapParameter = new MapParameter(other.mapParameter);  
        }
        this.mapStatusHashCode = other.mapStatusHashCode;
    }	
    
    /**
     * 转化为地图参数类
     */
    public MapParameter toMapParameter() {
        // Builds a fresh parameter named after mapName. bounds must be set, because its copy and
        // its center are taken without a check.
        MapParameter mapParameter = new MapParameter(this.mapName);
        mapParameter.bounds = new Rectangle2D(this.bounds);
        mapParameter.center = mapParameter.bounds.center();
        if (this.prjCoordSys != null) {
            mapParameter.prjCoordSys = new PrjCoordSys(this.prjCoordSys);
        }
        else {
            // Without a projection, this falls back to a planar non-earth system in meters, so the
            // coordUnit read below never comes from a null system.
            mapParameter.prjCoordSys = new PrjCoordSys();
            mapParameter.prjCoordSys.name = "Plane coordinate system---m";
            mapParameter.prjCoordSys.coordUnit = Unit.METER;
            mapParameter.prjCoordSys.type = PrjCoordSysType.PCS_NON_EARTH;
        }
        mapParameter.coordUnit = mapParameter.prjCoordSys.coordUnit;
        mapParameter.cacheEnabled = false;
        mapParameter.visibleScalesEnabled = true;
        mapParameter.center = bounds.center();
        // The visible scales, viewer and view bounds are filled only when both arrays hold values.
        // Each visible scale is the reciprocal of its denominator, so 5000 gives 0.0002. The view
        // covers one tile at the first resolution, centered on the bounds: resolution 10 and
        // 256-pixel tiles give a 2560-unit width, so a center x of 1000 yields left -280 and right
        // 2280.
        if (ArrayUtils.isNotEmpty(scaleDenominators) && ArrayUtils.isNotEmpty(resolutions)) {
            mapParameter.visibleScales = new double[scaleDenominators.length];
            for (int i = 0; i < scaleDenominators.length; i++) {
                mapParameter.visibleScales[i] = 1 / scaleDenominators[i];
            }
            mapParameter.viewer = new Rectangle(0, 0, tileWidth, tileHeight);
            double width = resolutions[0] * tileWidth;
            double height = resolutions[0] * tileHeight;
            mapParameter.viewBounds = new Rectangle2D(mapParameter.center.x - width/2,
                    mapParameter.center.y - height/2,
                    mapParameter.center.x + width/2,
                    mapParameter.center.y + height/2
                    );
            mapParameter.scale = mapParameter.visibleScales[0];
        }
        mapParameter.returnImage = false;
        return mapParameter;
    }
    
	@Override
	public boolean equals(Object obj) {

		if (obj == null)
			return false;
		
		if (obj == this)
			return true;
		
		if (!(obj instanceof MapMetaData))
			return false;
		
		return super.equals(obj) && equalsMapFields((MapMetaData) obj);
	}

	private boolean equalsMapFields(MapMetaData metadata) {

		EqualsBuilder builder = new EqualsBuilder();
		
		builder.append(this.mapParameter, metadata.mapParameter)
				.append(this.mapStatusHashCode, metadata.mapStatusHashCode);
				
		return builder.isEquals();
	}

	@Override
	public int hashCode() {

		HashCodeBuilder builder = new HashCodeBuilder(1125, 1127);
		
		builder.append(super.hashCode());
		
		builder.append(this.mapParameter).
		        append(this.mapStatusHashCode);
		
		return builder.toHashCode();
	}

}
