/*
 * Abstract description of a tile grid: its extent, tile size in pixels, origin point and
 * projection, plus two parallel arrays in which resolutions[i] and scaleDenominators[i] describe
 * the same level. Subclasses supply the tileset key and a copy. isCompatible compares keys, and
 * appendMetaData starts from copy() before it merges new levels. tile and getTileMatrix turn view
 * bounds into tile indices counted from originalPoint, with columns growing to the right and rows
 * growing downward from the origin's y. The find methods translate between the two arrays by
 * matching index.
 */
package com.torrerio.services.tilesource;

import com.torrerio.services.components.commontypes.Point2D;
import com.torrerio.services.components.commontypes.PrjCoordSys;
import com.torrerio.services.components.commontypes.Rectangle;
import com.torrerio.services.components.commontypes.Rectangle2D;
import com.torrerio.services.components.commontypes.TileMatrix;
import com.torrerio.services.components.commontypes.TileType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.builder.EqualsBuilder;

public abstract class MetaData {

	public Rectangle2D bounds;
	
	public int tileWidth;
	
	public int tileHeight;

	public double[] resolutions;
	public double[] scaleDenominators;

	public Point2D originalPoint;
	
	public PrjCoordSys prjCoordSys;
	
	public String tileRuleVersion;
	
	public String mapName;
	
	private TileType tileType; 
	/**
	 * @return the unique key of this Metadata.
	 */
	public abstract String getTilesetId();

	/**
	 * @return a deep copy of this Metadata
	 */
	public abstract MetaData copy();

    /**
     * 无参构造函数
     */
    public MetaData() {
    } 

    /**
     * 拷贝构造函数
     * @param other
     */
    public MetaData(MetaData other) {
        
        // Throws IllegalArgumentException on a null source. Arrays are cloned and geometry objects
        // are rebuilt through their copy constructors, while strings are shared.
        if (other == null) {
            throw new IllegalArgumentException();
        }
        
        if (other.bounds != null) {
            this.bounds = new Rectangle2D(other.bounds);
        }
        
        this.tileWidth = other.tileWidth;
        this.tileHeight = other.tileHeight;
        this.mapName = other.mapName;

        if (other.resolutions != null) {
            this.resolutions = other.resolutions.clone();
        }

        if (other.scaleDenominators != null) {
            this.scaleDenominators = other.scaleDenominators.clone();
        }

        if (other.originalPoint != null) {
            this.originalPoint = new Point2D(other.originalPoint);
        }

        if (other.prjCoordSys != null) {
            this.prjCoordSys = new PrjCoordSys(other.prjCoordSys);
        }

        if (other.bounds != null) {
            this.bounds = new Rectangle2D(other.bounds);
        }
        
        this.tileRuleVersion = other.tileRuleVersion;
        
        // Goes through the setter, so a subclass override of setTileType can check the copied
        // type.
        this.setTileType(other.getTileType());
    }
    
	/**
	 * A null argument gives false; otherwise compatibility depends only on equal getTilesetId
	 * values.
	 */
	public boolean isCompatible(MetaData that) {

		if (that == null) {
			return false;
		}

		return this.getTilesetId().equals(that.getTilesetId());
	}

	public Tile tile(Rectangle2D viewBounds, Rectangle viewer, String format) {

		// 瓦片在地图单位下的宽度
		double tileSize = viewBounds.width();
		// The view width serves as the tile span on both axes, and dividing it by the pixel width
		// gives the resolution.
		double resolution = tileSize / viewer.getWidth();
		
		double idxX = (viewBounds.getLeft() - originalPoint.x) / tileSize;
		double idxY = (originalPoint.y - viewBounds.getTop()) / tileSize;

		// 取整
		long tileIndexX = Math.round(idxX);
		long tileIndexY = Math.round(idxY);

		// 检测范围内容误差限
		double tileLeft = originalPoint.x + tileIndexX * tileSize;
		double tileTop = originalPoint.y - tileIndexY * tileSize;

		// Rejects views that are not aligned to the grid, allowing an error of a tenth of a pixel.
		// Example: origin (0, 1000), left 512, top 488 and width 256 over 256 pixels give
		// resolution 1 and indices (2, 2), which land exactly on 512 and 488. A left of 100 rounds
		// to column 0, misses by 100 units and yields null.
		if (Math.abs(viewBounds.getLeft() - tileLeft) > resolution * 0.1
				|| Math.abs(viewBounds.getTop() - tileTop) > resolution * 0.1) {
			return null;
		}

		Tile tile = new Tile(tileIndexX, tileIndexY, resolution, format);
		tile.viewBounds = viewBounds;

		return tile;
	}
    
    public double findScaleDenominatorByResolution(double resolution) {
        double scaleDenominator = -1.0;
        if (this.resolutions == null || this.resolutions.length == 0) {
            return scaleDenominator;
        }
        // Matches within MathUtil's EPSILON and returns the denominator at the same index. -1
        // means there are no resolutions, there is no match, or the index lies past the end of
        // scaleDenominators.
        int index = MathUtil.getMatchedIndex(resolutions, resolution);
        if (index == -1) {
            return -1;
        } else if (index < scaleDenominators.length) {
            return scaleDenominators[index];
        } else {
            return -1;
        }
    }
    
    public double findResolutionByScaleDenominator(double scaleDenominator) {
        double resolution = -1.0;
        if (this.scaleDenominators == null || this.scaleDenominators.length == 0) {
            return resolution;
        }
        int index = MathUtil.getMatchedIndex(scaleDenominators, scaleDenominator);
        if (index == -1) {
            return -1;
        } else if (index < resolutions.length) {
            return resolutions[index];
        } else {
            return -1;
        }
    }
    
    public TileMatrix getTileMatrix(double resolution, Rectangle2D viewBounds) {
        
        // Zero, negative or vanishingly small resolutions return null instead of dividing by a
        // near-zero tile span.
        if (resolution < 1e-20) {
            return null;
        }
        
        // Tile span in map units, across from tileWidth and down from tileHeight.
        double scale = resolution * tileWidth;
        double rowScale = resolution * tileHeight;
        
        // Start indices use floor and end indices use ceil, so partly covered tiles are counted.
        // Example: resolution 2 and 256-pixel tiles span 512 units; with origin x 0, left 600
        // gives column 1 and right 1600 gives column 4, a width of 3 columns.
        int startTileIndexX = (int) Math.floor((viewBounds.getLeft() - this.originalPoint.x) / scale);
        int startTileIndexY = (int) Math.floor((this.originalPoint.y - viewBounds.getTop()) / rowScale);
        
        int endTileIndexX = (int) Math.ceil((viewBounds.getRight() - this.originalPoint.x) / scale);
        int endTileIndexY = (int) Math.ceil((this.originalPoint.y - viewBounds.getBottom()) / rowScale);
        
        return new TileMatrix(startTileIndexX, startTileIndexY, 
                endTileIndexX - startTileIndexX, endTileIndexY - startTileIndexY);
    }

    
    public TileType getTileType() {
        return tileType;
    }

    public void setTileType(TileType tileType) {
        this.tileType = tileType;
    }
	
	public MetaData appendMetaData(double[] scaleDenominators, double[] resolutions, Rectangle2D bounds) {
		
		// ArrayUtils.getLength counts null as 0, so two null arrays pass, while any length
		// mismatch throws before anything is copied.
		if (ArrayUtils.getLength(scaleDenominators) != ArrayUtils.getLength(resolutions)) {
			throw new IllegalArgumentException("Both of toAppendScaleDenominators array length "
					+ "and toAppendResolutions array length must be same");
		}
		
		MetaData toReturn = copy();

		List<Double> newResolutions = new ArrayList<Double>();
		List<Double> newScales = new ArrayList<Double>();

		if (ArrayUtils.isNotEmpty(toReturn.resolutions)) {
			newResolutions.addAll(Arrays.asList(ArrayUtils.toObject(toReturn.resolutions)));
			newScales.addAll(Arrays.asList(ArrayUtils.toObject(toReturn.scaleDenominators)));
		}

		if (ArrayUtils.isNotEmpty(scaleDenominators)) {
			for (int i = 0; i < scaleDenominators.length; i++) {
				// Duplicates are detected by exact Double equality, not by tolerance. For example,
				// existing scales [1000, 2000] plus appended [2000, 4000] add only 4000 and its
				// resolution.
				if (!newScales.contains(scaleDenominators[i])) {
				    newResolutions.add(resolutions[i]);
					newScales.add(scaleDenominators[i]);
				}
			}
		}
		
		toReturn.scaleDenominators = MathUtil.doubleListToArray(newScales);
		toReturn.resolutions = MathUtil.doubleListToArray(newResolutions);

		if (bounds != null) {
			toReturn.bounds = Rectangle2D.union(new Rectangle2D[] { toReturn.bounds, bounds });
		}

		return toReturn;
	}
	
    
	@Override
	public boolean equals(Object obj) {

		if (obj == null)
			return false;

		if (obj == this)
			return true;
		
		if (!(obj instanceof MetaData))
			return false;

		MetaData metadata = (MetaData) obj;

		EqualsBuilder builder = new EqualsBuilder();

		// Array fields compare element by element. The tile type is read through getTileType, so
		// whatever a subclass override of that getter returns is what gets compared.
		builder.append(this.resolutions, metadata.resolutions)
				.append(this.scaleDenominators, metadata.scaleDenominators)
				.append(this.tileHeight, metadata.tileHeight)
				.append(this.tileWidth, metadata.tileWidth)
				.append(this.bounds, metadata.bounds)
				.append(this.originalPoint, metadata.originalPoint)
				.append(this.prjCoordSys, metadata.prjCoordSys)
				.append(this.tileRuleVersion, metadata.tileRuleVersion)
				.append(this.getTileType(), metadata.getTileType())
				.append(this.mapName, metadata.mapName);

		return builder.isEquals();
	}

	@Override
	public int hashCode() {

		HashCodeBuilder builder = new HashCodeBuilder(1123, 1125);
		
		builder.append(this.resolutions)
				.append(this.scaleDenominators)
				.append(this.tileHeight)
				.append(this.tileWidth)
				.append(this.bounds)
				.append(this.originalPoint)
				.append(this.prjCoordSys)
				.append(this.tileRuleVersion)
				.append(this.mapName)
				.append(this.getTileType());
		
		return builder.toHashCode();
	}
}
