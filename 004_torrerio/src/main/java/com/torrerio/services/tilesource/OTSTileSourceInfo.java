package com.torrerio.services.tilesource;

import com.torrerio.services.components.commontypes.TileType;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * 表格存储（OTS）瓦片源信息
 */
public class OTSTileSourceInfo extends TileSourceInfo {

    private static final long serialVersionUID = 1L;

    /**
     * 实例所在的地域节点，如：cn-hangzhou
     */
    public String nodeName;

    /**
     * 实例名称
     */
    public String instanceName;

    /**
     * Together with accessKeySecret this takes part in equals and hashCode but is left out of
     * toString.
     */
    public String accessKeyId;

    public String accessKeySecret;

    /**
     * 是否通过公网访问，否则通过同地域的内网访问
     */
    public boolean fromPublic;

    public OTSTileSourceInfo() {
        super(TileSourceType.OTS);
    }

    /**
     * Copies every field declared here after the base copy; copy() depends on this, so a new field
     * must be added here too.
     */
    public OTSTileSourceInfo(OTSTileSourceInfo other) {
        super(other);
        this.nodeName = other.nodeName;
        this.instanceName = other.instanceName;
        this.accessKeyId = other.accessKeyId;
        this.accessKeySecret = other.accessKeySecret;
        this.fromPublic = other.fromPublic;
    }

    /**
     * 实例的访问地址：公网为 http://实例.节点.ots.aliyuncs.com，内网为 http://实例.节点.ots-internal.aliyuncs.com。
     */
    public static String getEndPoint(OTSTileSourceInfo info) {
        // No check is made here: a null instanceName or nodeName is formatted as the text null
        // inside the host name.
        return String.format("http://%s.%s.%s.aliyuncs.com", info.instanceName, info.nodeName,
                info.fromPublic ? "ots" : "ots-internal");
    }

    @Override
    public int hashCode() {
        // Only the type and the fields declared here take part, the same ones equals compares, so
        // equal infos always hash alike.
        return new HashCodeBuilder(120000029, 120000031).append(getType()).append(nodeName).append(instanceName)
                .append(accessKeyId).append(accessKeySecret).append(fromPublic).toHashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof OTSTileSourceInfo)) {
            return false;
        }
        OTSTileSourceInfo rhs = (OTSTileSourceInfo) obj;
        return new EqualsBuilder().append(getType(), rhs.getType()).append(nodeName, rhs.nodeName)
                .append(instanceName, rhs.instanceName).append(accessKeyId, rhs.accessKeyId)
                .append(accessKeySecret, rhs.accessKeySecret).append(fromPublic, rhs.fromPublic).isEquals();
    }

    @Override
    public TileSourceInfo copy() {
        return new OTSTileSourceInfo(this);
    }

    @Override
    public TileType[] getSupportedTileTypes() {
        // Only image tiles are offered by this source.
        return new TileType[] { TileType.Image };
    }

    @Override
    public String toString() {
        // 不输出访问密钥
        return "(nodeName=" + nodeName + ", instanceName=" + instanceName + ")";
    }
}
