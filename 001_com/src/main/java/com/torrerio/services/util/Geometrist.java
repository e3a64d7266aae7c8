/*
 * Unions two commontypes geometries by converting both to engine geometries, calling the engine's
 * Geometrist.union and converting the result back.
 */
package com.torrerio.services.util;

import com.torrerio.services.components.commontypes.Geometry;
import com.torrerio.services.providers.util.CommontypesConversion;

/**
 * 几何运算工具类。
 */
public class Geometrist {

	private Geometrist() {}
	/**
	 * 返回参数1与参数2做union的值
	 * 
	 * @param geo1 geo1
	 * @param geo2 geo2
	 * @return geo1与geo2做union形成的geo；geo1为null时返回geo2
	 */
	public static Geometry union(Geometry geo1, Geometry geo2) {

		// A null geo1 returns geo2 unchanged, even when it is null, and a null geo2 is passed on
		// to the conversion.
		if (geo1 == null) {
			return geo2;
		}

		com.torrerio.data.Geometry ugoGeo1 = CommontypesConversion.getUGOGeometry(geo1);

		com.torrerio.data.Geometry ugoGeo2 = CommontypesConversion.getUGOGeometry(geo2);

		com.torrerio.data.Geometry ugoGeometry = com.torrerio.data.Geometrist.union(ugoGeo1, ugoGeo2);

		return CommontypesConversion.getGeometry(ugoGeometry);
	}
}
