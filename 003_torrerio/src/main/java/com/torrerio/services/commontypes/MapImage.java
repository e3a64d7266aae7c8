/*
 * Result of one map request: the map URL, a custom response string and the MapParam returned. The
 * copy constructor throws IllegalArgumentException for null, copies returnMapParam through
 * MapParam's copy constructor and shares both strings.
 */
package com.torrerio.services.commontypes;

import java.io.Serializable;

public class MapImage implements Serializable
{

	public MapImage()
	{
	}

	public MapImage(MapImage mapImage)
	{
		if (mapImage == null)
		{
			throw new IllegalArgumentException("\u4E0D\u80FD\u7528\u7A7A\u5BF9\u8C61\u6784\u9020MapImage");
		} else
		{
			if (mapImage.returnMapParam != null)
				returnMapParam = new MapParam(mapImage.returnMapParam);
			mapUrl = mapImage.mapUrl;
			customResponse = mapImage.customResponse;
			return;
		}
	}

	public MapParam returnMapParam;
	public String mapUrl;
	public String customResponse;
}
