/*
 * Abstract base for tile metadata: map name, tile size, parallel arrays of resolutions and scale
 * denominators, origin, coordinate system and bounds. Resolutions and denominators are paired by
 * index, so each lookup finds an index in one array and reads the other. Subclasses supply copy
 * and getTilesetId. isCompatible uses the id, and appendMetaData works on a copy. getTileMatrix
 * counts columns rightward and rows downward from originalPoint.
 */
package com.torrerio.services.tilesource;

import com.torrerio.services.components.commontypes.Point2D;
import com.torrerio.services.components.commontypes.PrjCoordSys;
import com.torrerio.services.components.commontypes.Rectangle;
import com.torrerio.services.components.commontypes.Rectangle2D;
import com.torrerio.services.components.commontypes.TileMatrix;
import com.torrerio.services.components.commontypes.TileType;
import com.torrerio.services.util.cache.ImageCacheUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.builder.EqualsBuilder;

public abstract class MetaData {
  
  public String mapName;
  
  public int tileWidth;
  
  public int tileHeight;
  
  public double[] resolutions; // 分辨率
  
  public double[] scaleDenominators;// 比例尺

  public Point2D originalPoint; // 图片原点
  
  public PrjCoordSys prjCoordSys; // 地图坐标系。
  
  public Rectangle2D bounds; // 地图范围

  public String tileRuleVersion;

  private TileType tileType;

  public MetaData() {
  }
  
  /**
   * Arrays are cloned, and bounds, origin and coordinate system go through their copy
   * constructors. A null source throws IllegalArgumentException.
   */
  public MetaData(MetaData metaData) {
    if (metaData == null) {
      throw new IllegalArgumentException();
    }
    if (metaData.bounds != null) {
      this.bounds = new Rectangle2D(metaData.bounds);
    }
    this.tileWidth = metaData.tileWidth;
    this.tileHeight = metaData.tileHeight;
    this.mapName = metaData.mapName;
    if (metaData.resolutions != null) {
      this.resolutions = metaData.resolutions.clone();
    }
    if (metaData.scaleDenominators != null) {
      this.scaleDenominators = metaData.scaleDenominators.clone();
    }
    if (metaData.originalPoint != null) {
      this.originalPoint = new Point2D(metaData.originalPoint);
    }
    if (metaData.prjCoordSys != null) {
      this.prjCoordSys = new PrjCoordSys(metaData.prjCoordSys);
    }
    if (metaData.bounds != null) {
      this.bounds = new Rectangle2D(metaData.bounds);
    }
    this.tileRuleVersion = metaData.tileRuleVersion;
    this.setTileType(metaData.getTileType());
  }
  
  public abstract MetaData copy();
  
  /**
   * Two instances are compatible when they have the same tileset id; a null argument gives false.
   */
  public boolean isCompatible(MetaData rhs) {
    if (rhs == null) {
      return false;
    }
    return this.getTilesetId().equals(rhs.getTilesetId());
  }
  
  public Tile tile(Rectangle2D viewBounds, Rectangle viewer, String tileversion) {
    
    Tile tile = ImageCacheUtil.getTile(this.originalPoint, viewBounds, viewer, tileversion);
    // 匹配已有的分辨率
    if (this.resolutions == null || tile == null) {
      return tile;
    }
    double resolutionError = 1.0E-12;
    // The tile's resolution is snapped to the first stored level within 1e-12, so the tile carries
    // the stored value exactly rather than a rounded neighbour.
    for (double resolution : this.resolutions) {
      if (Math.abs(resolution - tile.resolution) < resolutionError) {
        tile.resolution = resolution;
        break;
      }
    }
    return tile;
  }
  
  public double findScaleDenominatorByResolution(double resolution) {
    
    if (this.resolutions == null || this.resolutions.length == 0) {
      return -1;
    }
    // Matching uses MathUtil's 1e-10 tolerance. An index past the end of the paired array also
    // gives -1.
    int index = MathUtil.getMatchedIndex(this.resolutions, resolution);
    
    if (index == -1 || index >= this.scaleDenominators.length) {
      return -1;
    }
    return this.scaleDenominators[index];
  }
  
  public double findResolutionByScaleDenominator(double scaleDenominator) {
    if (this.scaleDenominators == null || this.scaleDenominators.length == 0) {
      return -1;
    }
    int index = MathUtil.getMatchedIndex(this.scaleDenominators, scaleDenominator);
    
    if (index == -1 || index >= this.resolutions.length) {
      return -1;
    }
    return this.resolutions[index];
  }
  
  public TileMatrix getTileMatrix(double currentResolution, Rectangle2D currentViewBounds) {
    
    // Zero, negative or tiny resolutions return null instead of dividing by a near-zero span.
    if (currentResolution < 1e-20) {
      return null;
    }
    
    // Worked case: with origin (0, 1000) and resolution 2, 256-pixel tiles span 512 units. A view
    // from left 600 to right 1500 gives columns floor(600/512)=1 to ceil(1500/512)=3. Top 900 and
    // bottom 200 give rows floor(100/512)=0 to ceil(800/512)=2. The matrix therefore starts at
    // column 1, row 0, with differences 2 and 2.
    double resolution = currentResolution * this.tileWidth;
    double rowResolution = currentResolution * this.tileHeight;
    int fromColumn = (int) Math.floor((currentViewBounds.getLeft() - this.originalPoint.x) / resolution);
    int fromRow = (int) Math.floor((this.originalPoint.y - currentViewBounds.getTop()) / rowResolution);
    
    int toColumn = (int) Math.ceil((currentViewBounds.getRight() - this.originalPoint.x) / resolution);
    int toRow = (int) Math.ceil((this.originalPoint.y - currentViewBounds.getBottom()) / rowResolution);
    return new TileMatrix(fromColumn, fromRow, toColumn - fromColumn, toRow - fromRow);
  }
  
  public abstract String getTilesetId();

  public TileType getTileType() {
    return tileType;
  }

  public void setTileType(TileType tileType) {
    this.tileType = tileType;
  }

  /**
   * 元信息的组合方式
   * 通过追加的（scaleDenominators，resolutions）匹配当前的元信息
   * @param toAppendScaleDenominators 追加的比例尺分母集合
   * @param toAppendResolutions 追加的分辨率集合
   * @param toAppendBounds 追加的范围
   * @return 元信息
   */
  public MetaData appendMetaData(double[] toAppendScaleDenominators, double[] toAppendResolutions,
                                 Rectangle2D toAppendBounds){
    // ArrayUtils.getLength treats null as length 0, so two null arrays pass this check.
    if (ArrayUtils.getLength(toAppendScaleDenominators) != ArrayUtils.getLength(toAppendResolutions)) {
      throw new IllegalArgumentException("Both of toAppendScaleDenominators array length " +
                                                 "and toAppendResolutions array length must be same");
    }

    MetaData metaData = this.copy();

    List<Double> appendScaleDenominatorList = new ArrayList<>();
    List<Double> appendResolutionList = new ArrayList<>();
    if(ArrayUtils.isNotEmpty(metaData.resolutions)){
      appendResolutionList.addAll(Arrays.asList(ArrayUtils.toObject(metaData.resolutions)));
      appendScaleDenominatorList.addAll(Arrays.asList(ArrayUtils.toObject(metaData.scaleDenominators)));
    }

    if(ArrayUtils.isNotEmpty(toAppendScaleDenominators)){
      for(int i=0;i<toAppendScaleDenominators.length;i++){
        final int index = i;
        // Only resolutions are matched, within 1e-12. On a match, the caller's arrays are
        // overwritten in place at this index with the stored resolution and its paired
        // denominator, and nothing is added. Values appended earlier in this loop also count as
        // stored.
        boolean isContain = appendResolutionList.stream().anyMatch(appendResolution -> {
          if(Math.abs(appendResolution - toAppendResolutions[index]) < 1.0E-12){
            // 用已有的分辨率和比例尺分母替换追加的值
            toAppendResolutions[index] = appendResolution;
            toAppendScaleDenominators[index] = appendScaleDenominatorList.get(appendResolutionList.indexOf(appendResolution));
            return true;
          } else {
            return false;
          }
        });

        // Unmatched pairs go to the end without sorting, so existing {10, 5} plus 20 gives {10, 5,
        // 20}.
        if(!isContain){
          appendResolutionList.add(toAppendResolutions[i]);
          appendScaleDenominatorList.add(toAppendScaleDenominators[i]);
        }
      }
    }

    metaData.scaleDenominators = MathUtil.doubleListToArray(appendScaleDenominatorList);

    metaData.resolutions = MathUtil.doubleListToArray(appendResolutionList);

    // When bounds are given, they are widened to the union; otherwise the copy keeps its own.
    if (toAppendBounds != null){
      metaData.bounds = Rectangle2D.union(new Rectangle2D[]{metaData.bounds, toAppendBounds});
    }

    return metaData;
  }


  @Override
  public boolean equals(Object obj) {
    if (obj == null) {
      return false;
    }
    if (obj == this) {
      return true;
    }

    if (!(obj instanceof MetaData)) {
      return false;
    }
    MetaData another = (MetaData) obj;
    // Arrays are compared element by element, and doubles exactly, without MathUtil's tolerance.
    // hashCode uses the same fields, so equal objects hash alike.
    return new EqualsBuilder()
        .append(this.resolutions, another.resolutions)
        .append(this.scaleDenominators, another.scaleDenominators)
        .append(this.tileHeight, another.tileHeight)
        .append(this.tileWidth, another.tileWidth)
        .append(this.bounds, another.bounds)
        .append(this.originalPoint, another.originalPoint)
        .append(this.prjCoordSys, another.prjCoordSys)
        .append(this.tileRuleVersion, another.tileRuleVersion)
        .append(this.getTileType(), another.getTileType())
        .append(this.mapName, another.mapName).isEquals();
  }

  @Override
  public int hashCode() {
    HashCodeBuilder builder = new HashCodeBuilder(1123, 1125);
    builder.append(this.resolutions);
    builder.append(this.scaleDenominators);
    builder.append(this.tileHeight);
    builder.append(this.tileWidth);
    builder.append(this.bounds);
    builder.append(this.originalPoint);
    builder.append(this.prjCoordSys);
    builder.append(this.tileRuleVersion);
    builder.append(this.mapName);
    builder.append(this.getTileType());
    return builder.toHashCode();
  }

}
