/*
 * Writes a KML GroundOverlay document that lays a MapImage, wrapped in a KMLObject, over the view
 * bounds of its map parameters. serialize builds the whole document in a buffer and writes it to
 * the Writer in one call. A null KMLObject or a value of any other type writes nothing.
 */
package com.torrerio.services.rest.encoders;

import com.torrerio.services.components.commontypes.MapImage;
import com.torrerio.services.components.commontypes.Rectangle2D;
import com.torrerio.services.protocols.kml.KMLObject;
import com.torrerio.services.protocols.kml.XMLSerializer;
import com.torrerio.services.util.XMLSerializeException;

import java.io.IOException;
import java.io.Writer;

/**
 * MapImage转化成KML.
 * <p>
 * 将MapImage转化成标准的KML，输出到字符输出流。
 * </p>
 *   
 *
 */
public class MapImageSerializer implements XMLSerializer {

	@Override
	public void serialize(KMLObject kmlObj, Writer wr) {
		if(null!=kmlObj&&kmlObj.value instanceof MapImage){
			try{
			    MapImage imgMap = (MapImage)kmlObj.value;
			    StringBuffer buff = new StringBuffer();
			    buff.append("<kml xmlns:atom=\"http://www.w3.org/2005/Atom\" " +
			    		"xmlns=\"http://www.opengis.net/kml/2.2\">");
			    buff.append("<GroundOverlay>");
			    buff.append("<Icon>");
			    buff.append("<viewRefreshMode>onRegion</viewRefreshMode>");
			    buff.append("<href>").append(imgMap.imageUrl).append("</href>");
			    buff.append("</Icon>");
			    buff.append("<LatLonBox>");
			    Rectangle2D bound = imgMap.mapParam.viewBounds;
			    // Only the outward side of each edge is clamped: a top above 90 becomes 90, a
			    // bottom below -90 becomes -90, a right above 180 becomes 180 and a left below
			    // -180 becomes -180. For example, a left of -200 writes <west>-180.0</west>.
			    buff.append("<north>").append(bound.getTop()>90.0 ? 90.0 : bound.getTop()).append("</north>");
			    buff.append("<south>").append(bound.getBottom()<-90.0 ? -90.0 : bound.getBottom()).append("</south>");
			    buff.append("<east>").append(bound.getRight()>180.0 ? 180.0 : bound.getRight()).append("</east>");
			    buff.append("<west>").append(bound.getLeft()<-180.0 ? -180.0 : bound.getLeft()).append("</west>");
			    buff.append("</LatLonBox>");
			    buff.append("</GroundOverlay>");
			    buff.append("</kml>");
			    wr.write(buff.toString());
			}	    
			catch(IOException e){
				// serialize declares no checked exceptions, so a write failure is rethrown as the
				// unchecked XMLSerializeException with the IOException as its cause.
				throw new XMLSerializeException(e);
		    }
		}
	}
}
