/*
 * Runs in the background to build a thumbnail for one viewer map, turns the returned local file
 * path into a URL and saves it on the map through the component; nothing is saved when the path
 * comes back blank.
 */
package com.torrerio.iportal.web.utils;

import com.torrerio.iportal.web.commontypes.ViewerMap;
import com.torrerio.iportal.web.components.ViewerMapComponent;

import org.apache.commons.lang3.StringUtils;

public class MapThumbnailThread extends Thread {
	private ViewerMapComponent mapComponent = null;
	private ViewerMap viewerMap = null;

	public MapThumbnailThread(ViewerMapComponent mapComponent, ViewerMap viewerMap) {
		this.mapComponent = mapComponent;
		this.viewerMap = viewerMap;
	}

	@Override
	public void run() {
		String localPath = new MapThumbnailCreator().createViewerMapThumbnail(viewerMap);
		if (StringUtils.isNotBlank(localPath)) {
			// Backslashes become slashes so Windows paths match the resource directory search.
			String path = StringUtils.replace(localPath, "\\", "/");
			// 重新返回以用户可访问的URL地址
			String resourceDir = "/resources/thumbnail/";
			// Keeps the path from the resource directory onward, e.g.
			// "C:/data/resources/thumbnail/a.png" gives "/resources/thumbnail/a.png".
			String managedPath = StringUtils.substring(path,
				StringUtils.indexOf(path, resourceDir));
			String iportalDirS = "${iportalDirectoryServicesRootUrl}/..";
			String thumbnailUrl = iportalDirS + managedPath;
			mapComponent.updateThumbnailByMapId(viewerMap.id, thumbnailUrl);
		}
	}
}
