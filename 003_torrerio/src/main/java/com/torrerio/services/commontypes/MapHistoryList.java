/*
 * Keeps a back-and-forward history of map images as copies. add stores a copy just after the
 * current position pos and makes it the newest entry, size. current, previous and next move pos
 * and return copies, or null at either end. pos and size both start at -1.
 */
package com.torrerio.services.commontypes;

import java.io.Serializable;
import java.util.ArrayList;

public class MapHistoryList implements Serializable
{

	private ArrayList mapImages;
	public int maxLength;
	private int pos;
	private int size;

	public MapHistoryList() {
		this.mapImages = new ArrayList();
		this.pos = -1;
		this.size = -1;
	}

	public void add(MapImage image)
	{
		MapImage imageTemp = new MapImage(image);
		// Entries past the new position stay in the list but fall beyond size. After three adds,
		// pos and size are 2; one previous makes pos 1, and the next add overwrites index 2.
		size = ++pos;
		if (mapImages.size() <= size)
			mapImages.add(imageTemp);
		else
			mapImages.set(pos, imageTemp);
	}

	public MapImage current()
	{
		MapImage mapImageRet = null;
		if (pos >= 0)
			mapImageRet = (MapImage)mapImages.get(pos);
		if (mapImageRet != null)
			mapImageRet = new MapImage(mapImageRet);
		return mapImageRet;
	}

	public MapParam getLastMapParam(String mapName)
	{
		MapParam mapParam = null;
		if (mapName != null)
		{
			for (int i = size; i >= 0; i--)
			{
				MapImage mapImage = (MapImage)mapImages.get(i);
				MapParam tempMapParam = mapImage.returnMapParam;
				if (tempMapParam != null && mapName.equals(tempMapParam.mapName))
				{
					mapParam = new MapParam(tempMapParam);
					break;
				}
			}

		}
		return mapParam;
	}

	public MapImage previous() {
		MapImage mapImageRet = null;
		if (pos > 0)
			mapImageRet = (MapImage)mapImages.get(--pos);
		if (mapImageRet != null)
			mapImageRet = new MapImage(mapImageRet);
		return mapImageRet;
	}

	public MapImage next()
	{
		MapImage mapImageRet = null;
		if (size > pos)
			mapImageRet = (MapImage)mapImages.get(++pos);
		if (mapImageRet != null)
			mapImageRet = new MapImage(mapImageRet);
		return mapImageRet;
	}
}
