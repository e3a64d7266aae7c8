package com.torrerio.services.tilesource;

import com.torrerio.services.components.commontypes.Point2D;
import com.torrerio.services.components.commontypes.Rectangle2D;

import java.io.Serializable;
import java.math.BigDecimal;
import java.math.RoundingMode;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * 二维瓦片
 */
public class Tile implements Serializable {
    /**
     * Two-dimensional tile addressed by column, row, resolution and version.
     */
    private static final long serialVersionUID = -3536701428388595925L;

    /**
     * 瓦片分辨率誤差
     */
    private final static double RESOLUTION_PRECESION = 1e-6;

    /**
     * 瓦片分辨率保留小数点后几位，用于计算 tile id。
     */
    private final static int RESOLUTION_PRECISION_INT = 6;

    /**
     * 当 version 为null时，瓦片 id 中使用 $latest 表示。
     */
    private final static String LATESTVERSIONNAME = "$latest";

    /**
     * 瓦片在切片文件中的列号(从0开始
     */
    public long x;

    /**
     * 瓦片在切片文件中的行号(从0开始)
     */
    public long y;

    /**
     * 瓦片分辨率。
     */
    public double resolution = 0;

    /**
     * 瓦片的比例尺分母。
     */
    public double scaleDenominator = 1;

    /**
     * 瓦片格式名称。
     */
    public String formatName;

    /**
     * 瓦片边界。
     */
    public Rectangle2D viewBounds;

    /**
     * 瓦片的版本号。
     */
    public String version;

    /**
     * 默认构造方法。
     */
    public Tile() {

    }

    /**
     * 构造一个瓦片
     *
     * @param iTileX      瓦片列号
     * @param iTileY      瓦片行号
     * @param iResolution 瓦片分辨率
     * @param strVersion  瓦片版本号
     */
    public Tile(long iTileX, long iTileY, double iResolution, String strVersion) {
        this.x = iTileX;
        this.y = iTileY;
        this.resolution = iResolution;
        this.version = strVersion;
    }

    /**
     * 构造一个瓦片
     *
     * @param iTileX           瓦片列号
     * @param iTileY           瓦片行号
     * @param iResolution      瓦片分辨率
     * @param dScaleDenominator 瓦片比例尺分母
     * @param strVersion       瓦片版本号
     */
    public Tile(long iTileX, long iTileY, double iResolution, double dScaleDenominator,
                String strVersion) {
        this.x = iTileX;
        this.y = iTileY;
        this.resolution = iResolution;
        this.scaleDenominator = dScaleDenominator;
        this.version = strVersion;
    }

    /**
     * 构造一个瓦片
     *
     * @param iTileX           瓦片列号
     * @param iTileY           瓦片行号
     * @param iResolution      瓦片分辨率
     * @param dScaleDenominator 瓦片比例尺分母
     * @param strVersion       瓦片版本号
     * @param formatName       瓦片格式名称
     */
    public Tile(long iTileX, long iTileY, double iResolution, double dScaleDenominator,
                String strVersion, String formatName) {
        this.x = iTileX;
        this.y = iTileY;
        this.resolution = iResolution;
        this.scaleDenominator = dScaleDenominator;
        this.version = strVersion;
        this.formatName = formatName;
    }

    /**
     * scaleDenominator is copied, but viewBounds is not.
     */
    public Tile(Tile tile) {
        if (tile == null) {
            throw new IllegalArgumentException();
        }
        this.x = tile.x;
        this.y = tile.y;
        this.resolution = tile.resolution;
        this.version = tile.version;
        this.scaleDenominator = tile.scaleDenominator;
        this.formatName = tile.formatName;
    }

    @Override
    public int hashCode() {
        // The resolution is not hashed because equals compares it with a tolerance, so tiles that
        // are equal within the tolerance hash alike.
        HashCodeBuilder hb = new HashCodeBuilder(17, 19);
        hb.append(this.x).append(this.y).append(this.version)
                .append(this.formatName);
        return hb.toHashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (!(obj instanceof Tile)) {
            return false;
        }
        Tile tile = (Tile) obj;
        EqualsBuilder eb = new EqualsBuilder();
        eb.append(this.x, tile.x);
        eb.append(this.y, tile.y);
        eb.append(this.version, tile.version).append(this.formatName, tile.formatName);
        // Resolutions within 1e-6 of each other count as equal, which absorbs floating-point
        // error.
        boolean b = Math.abs(this.resolution - tile.resolution) <= RESOLUTION_PRECESION;
        return eb.isEquals() && b;
    }

    @Override
    public String toString() {
        return this.resolution + "/" + this.x + "/" + this.y + "/" + this.version;
    }

    /**
     * 计算当前瓦片在投影坐标系下的空间范围
     *
     * @param originalPoint 参考点
     * @param tileSize      瓦片大小
     * @return 返回计算得到的空间范围
     */
    public Rectangle2D toBbox(Point2D originalPoint, int tileSize) {
        // Example: resolution 0.5 and tileSize 256 give a step of 128, so tile x=2 starts at
        // originX+256. Rows grow downward from the origin.
        double step = this.resolution * tileSize;
        double left = originalPoint.x + this.x * step;
        double right = left + step;
        double top = originalPoint.y - this.y * step;
        double bottom = top - step;
        return new Rectangle2D(left, bottom, right, top);
    }

    /**
     * 根据给定瓦片，获得瓦片 ID。
     *
     * @param tile 瓦片对象。
     * @return 瓦片 ID。
     */
    public static String computeTileID(Tile tile) {
        if (tile == null) {
            return null;
        }

        StringBuffer sb = new StringBuffer();
        sb.append(tile.x).append("_");
        sb.append(tile.y).append("_");
        // The resolution is rounded half-up to 6 decimals before use, so 0.0000012345 gives
        // 0.000001 in the id.
        sb.append(BigDecimal.valueOf(tile.resolution).setScale(RESOLUTION_PRECISION_INT, RoundingMode.HALF_UP)
                .doubleValue()).append("_");
        // A null version is written as $latest so that the id always has four parts.
        if (tile.version == null) {
            sb.append(LATESTVERSIONNAME);
        } else {
            sb.append(tile.version);
        }
        return sb.toString();
    }
}
