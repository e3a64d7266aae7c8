/*
 * Writes a KML NetworkLink document for a MapContent wrapped in a KMLObject. The link points the
 * viewer at an image.kml resource beside the request URI and refetches it after the view stops.
 * The document is built in a buffer and written in one call, and IO failures become
 * XMLSerializeException. Null or other values write nothing.
 */
package com.torrerio.services.rest.encoders;

import com.torrerio.services.protocols.kml.KMLObject;
import com.torrerio.services.protocols.kml.XMLSerializer;
import com.torrerio.services.rest.commontypes.MapContent;
import com.torrerio.services.util.XMLSerializeException;

import java.io.IOException;
import java.io.Writer;

/**
 * MapContent转化成KML.
 * <p>
 * 将MapContent转化成标准的KML，输出到字符输出流。
 * </p>
 *
 */
public class MapContentSerializer implements XMLSerializer {

	@Override
	public void serialize(KMLObject kmlObj, Writer wr) {
		if( null!=kmlObj && kmlObj.value instanceof MapContent ){
			try{
				MapContent mapContent = (MapContent)kmlObj.value;
				StringBuffer buff = new StringBuffer();
				buff.append("<kml xmlns:atom=\"http://www.w3.org/2005/Atom\" " +
		    		"xmlns=\"http://www.opengis.net/kml/2.2\">");
			    buff.append("<NetworkLink>");
			    buff.append("<open>1</open>");
			    buff.append("<name>").append(mapContent.name).append("</name>");
			    buff.append("<Link>");
			    buff.append("<viewRefreshMode>onStop</viewRefreshMode>");
			    buff.append("<viewRefreshTime>2</viewRefreshTime>");
			    String href = kmlObj.uri;
			    // Everything from the last .kml onward is dropped before /image.kml is appended.
			    // For example, .../maps/world.kml gives .../maps/world/image.kml, while a URI
			    // without .kml simply gets /image.kml added. kmlObj.uri must be non-null here.
			    int pos = href.lastIndexOf(".kml");
			    if( -1!=pos )
			    	href = href.substring(0, pos);
			    buff.append("<href>").append(href).append('/').append("image.kml</href>");
			    // The bracketed KML placeholders are filled in by the viewer with its current size
			    // and bounds, and the ampersands are written as &amp; so the XML stays valid.
			    buff.append("<viewFormat>client=kml&amp;transparent=true&amp;width=[horizPixels]" +
			    		"&amp;viewBounds={\"leftBottom\":{\"x\":[bboxWest],\"y\":[bboxSouth]}," +
			    		"\"rightTop\":{\"x\":[bboxEast],\"y\":[bboxNorth]}}</viewFormat>");
			    buff.append("</Link>");
			    buff.append("</NetworkLink>");
			    buff.append("</kml>");
			    wr.write(buff.toString());
		    }	    
		    catch(IOException e){
		    	throw new XMLSerializeException(e);
		    }
		}
	}

}
