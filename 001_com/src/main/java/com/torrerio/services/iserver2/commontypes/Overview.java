/*
 * Describes an overview map: its map name, URL, the bounds it shows and the viewer rectangle. The
 * default constructor starts with empty bounds and viewer objects, and the copy constructor
 * rebuilds both. equals and hashCode use the same four fields.
 */
package com.torrerio.services.iserver2.commontypes;

import com.torrerio.services.resource.IServer2Resource;
import com.torrerio.services.util.ResourceManager;

import java.io.Serializable;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

class Overview implements Serializable {

	private static final long serialVersionUID = 1L;
	private static ResourceManager resource = new ResourceManager("resource/IServer2");

	public String mapName;
	public String url;
	public Rect2D viewBounds;
	public Rect viewer;
	
	public Overview() {
		this.viewBounds = new Rect2D();
		this.viewer = new Rect();
	}
	
	
	/**
	 * Unlike the default constructor, a copy leaves viewBounds or viewer null when the source's is
	 * null. A null source throws IllegalArgumentException with a localized message.
	 */
	public Overview(Overview overview) {
		if (overview != null) {
			this.mapName = overview.mapName;
			this.url = overview.url;
			if(overview.viewBounds != null){
				this.viewBounds = new Rect2D(overview.viewBounds);
			}
			if (overview.viewer != null) {
				this.viewer = new Rect(overview.viewer);
			}
		} else {
			throw new IllegalArgumentException(
					resource.getMessage(IServer2Resource.OVERVIEW_CONSTRUCTOR_ARGUMENT_NULL));
		}

	}

	/**
	 * Overrides Object.hashCode even without the annotation; the seeds are odd, as HashCodeBuilder
	 * requires.
	 */
	public int hashCode(){
		return new HashCodeBuilder(2891,2893)
				.append(mapName)
				.append(viewer)
				.append(viewBounds)
				.append(url)
				.toHashCode();
	}
	
	@Override
	public boolean equals(Object object) {
		if (object == null) {
			return false;
		}

		if (object == this) {
			return true;
		}

		if (!(object instanceof Overview)) {
			return false;
		}

		Overview overview = (Overview) object;
		return new EqualsBuilder().append(mapName, overview.mapName)
				.append(viewBounds, overview.viewBounds)
				.append(viewer, overview.viewer)
				.append(url, overview.url).isEquals();
	}
}
