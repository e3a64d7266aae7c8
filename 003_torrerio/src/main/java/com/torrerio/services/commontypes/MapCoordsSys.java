package com.torrerio.services.commontypes;

import java.io.Serializable;

/**
 <p>地图坐标系统。</p>地图坐标系统信息主要包括坐标单位、地图坐标系统类型和地图投影坐标系统类型等。
<p>地图坐标系统用来定义地图的空间参考系。</p>
*/
public class MapCoordsSys implements Serializable
{

	/**
	 <p>构造一个新的地图坐标系统对象。 MapCoordsSys 的构造函数。</p>
	<p>新对象的属性需要设置默认值。表示该地图坐标系统的坐标单位为米（Units.METER）、地图坐标系统类型为 PCS 世界坐标系（PJCoordSysType. PCS_WORLD_ROBINSON）、地图投影坐标系统类型为 PRJ_ALBERS（ProjectionType. PRJ_ALBERS）。</p>
	*/
	public MapCoordsSys()
	{
		// These are the defaults. The copy constructor below leaves all three null when given
		// null, and it does not throw.
		coordUnits = Units.METER;
		pJCoordSysType = PJCoordSysType.PCS_WORLD_ROBINSON;
		projectionType = ProjectionType.PRJ_ALBERS;
	}

	public MapCoordsSys(MapCoordsSys mapCoordsSys) {
		if (mapCoordsSys != null) {
			this.coordUnits = mapCoordsSys.coordUnits;
			this.pJCoordSysType = mapCoordsSys.pJCoordSysType;
			this.projectionType = mapCoordsSys.projectionType;
		}
	}

	/**
	 * equals is overridden together with hashCode, so equal instances hash alike in hash
	 * collections.
	 */
	public boolean equals(Object obj)
	{
		// Identity shortcut before comparing the three fields, where null equals only null.
		if(super.equals(obj))
			return true;

		if (obj != null && obj instanceof MapCoordsSys)
		{
			MapCoordsSys mapCoordsSys2D = (MapCoordsSys)obj;
			if (this.coordUnits == null && mapCoordsSys2D.coordUnits != null)
				return false;
			if (this.coordUnits != null && !this.coordUnits.equals(mapCoordsSys2D.coordUnits))
				return false;
			if (this.pJCoordSysType == null && mapCoordsSys2D.pJCoordSysType != null)
				return false;
			if (this.pJCoordSysType != null && !this.pJCoordSysType.equals(mapCoordsSys2D.pJCoordSysType))
				return false;
			if (this.projectionType == null && mapCoordsSys2D.projectionType != null)
				return false;
			if (this.projectionType != null && !this.projectionType.equals(mapCoordsSys2D.projectionType))
				return false;
			else
				return true;
		} else
		{
			return false;
		}
	}

	public int hashCode()
	{
		int result = 17;
		result = 31 * result + (coordUnits == null ? 0 : coordUnits.hashCode());
		result = 31 * result + (pJCoordSysType == null ? 0 : pJCoordSysType.hashCode());
		result = 31 * result + (projectionType == null ? 0 : projectionType.hashCode());
		return result;
	}

	/**
	 <p>地图坐标系统采用的坐标单位。 MapCoordsSys 的 coordUnits 属性。</p>
	 <p>默认构造的对象中该属性为Units.METER。</p>
	 @see Units
	 */
	public Units coordUnits;

	/**
	 <p>地图坐标系统类型。 MapCoordsSys 的 pJCoordSysType 属性。</p> 地图坐标系统类型决定了地图的地理参考类型。
	 * @see PJCoordSysType
	 */
	public PJCoordSysType pJCoordSysType;

	/**
	 <p>地图投影坐标系统类型。 MapCoordSys 的 projectionType 属性</p>
	 * 该属性决定地图的平面投影坐标系参考。
	 * @see ProjectionType
	 */
	public ProjectionType projectionType;

}
