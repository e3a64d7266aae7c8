/*
 * Settings for one tile-building job, adding the job id, per-scale settings, projection, regions
 * and output details to JobInfo. The copy constructor duplicates nested values, so a copy can be
 * changed apart from its source. equals and hashCode both fold in JobInfo's result before
 * comparing or hashing this class's fields.
 */
package com.torrerio.services.components.commontypes;

import com.torrerio.services.tilesource.TilesetDesc;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * 创建切片任务配置
 */
public class JobBuildConfig extends JobInfo {

    private static final long serialVersionUID = -4376052455759118258L;
    /**
     * 任务的编号。
     */
    public String jobId;
    /**
     * 缩放级别构建设置
     */
    public ScaleBuildConfig[] scaleConfigs;
    /**
     * 地图状态的HashCode
     */
    public String mapStatusHashcode;
    /**
     * 自定义输出参数
     */
    public String cutomParameter;

    /**
     * 获取切片时，缓存中如果已经有了，是否重新切
     */
    public boolean isRetile;

    /**
     * 切片集元信息中规定的投影坐标系统
     */
    public PrjCoordSys prjCoordSys;

    public List<TileRegion> tileRegions;

    public boolean local = false;

    public String masterAddress;

    public TilesetDesc tilesetDesc;

    public JobBuildConfig() {
        super();
    }

    /**
     * scaleConfigs gets a new array holding the same element objects, while prjCoordSys and each
     * TileRegion get new copies. tilesetDesc stays shared, and null nested values stay null.
     */
    public JobBuildConfig(JobBuildConfig source) {
        super(source);
        this.isRetile = source.isRetile;
        this.jobId = source.jobId;
        if (source.scaleConfigs != null) {
            this.scaleConfigs = source.scaleConfigs.clone();
        }
        this.cutomParameter = source.cutomParameter;
        this.mapStatusHashcode = source.mapStatusHashcode;
        if (source.prjCoordSys != null) {
            this.prjCoordSys = new PrjCoordSys(source.prjCoordSys);
        }
        this.local = source.local;
        this.masterAddress = source.masterAddress;
        this.tilesetDesc = source.tilesetDesc;
        if (source.tileRegions != null) {
            this.tileRegions = new ArrayList<>(source.tileRegions.size());
            for (TileRegion tileRegion : source.tileRegions) {
                this.tileRegions.add(new TileRegion(tileRegion));

            }
        }
    }


    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }

        // JobInfo's equals and this class's fields must both agree; the instanceof check in
        // equalTo rejects other types.
        return preEqual(obj) && equalTo(obj);
    }

    private boolean preEqual(Object obj) {
        // JobBuildConfig extends JobInfo, so this test is false and super.equals always decides.
        if (JobBuildConfig.class.getSuperclass().equals(Object.class)) {
            return true;
        }

        return super.equals(obj);
    }

    private boolean equalTo(Object objToEqual) {
        Object obj = null;
        if (!(objToEqual instanceof JobBuildConfig)) {
            return false;
        }
        JobBuildConfig compared = (JobBuildConfig) objToEqual;
        EqualsBuilder builder = new EqualsBuilder();
        builder.append(this.jobId, compared.jobId);
        // EqualsBuilder compares arrays element by element, and it compares the region lists
        // through List equals.
        builder.append(this.scaleConfigs, compared.scaleConfigs);
        builder.append(this.mapStatusHashcode, compared.mapStatusHashcode);
        builder.append(this.cutomParameter, compared.cutomParameter);
        builder.append(this.isRetile, compared.isRetile);
        builder.append(this.prjCoordSys, compared.prjCoordSys);
        builder.append(this.local, compared.local);
        builder.append(this.masterAddress, compared.masterAddress);
        builder.append(this.tilesetDesc, compared.tilesetDesc);
        builder.append(this.tileRegions,compared.tileRegions);
        return builder.isEquals();
    }

    @Override
    public int hashCode() {
        HashCodeBuilder builder = new HashCodeBuilder(1312241607, 1312241609);
        // Mixing in JobInfo's hash matches the way equals consults super.equals.
        builder.appendSuper(super.hashCode());
        builder.append(this.jobId);
        builder.append(this.scaleConfigs);
        builder.append(this.mapStatusHashcode);
        builder.append(this.cutomParameter);
        builder.append(this.isRetile);
        builder.append(this.prjCoordSys);
        builder.append(this.local);
        builder.append(this.masterAddress);
        builder.append(this.tilesetDesc);
        builder.append(this.tileRegions);
        return builder.toHashCode();
    }
}
