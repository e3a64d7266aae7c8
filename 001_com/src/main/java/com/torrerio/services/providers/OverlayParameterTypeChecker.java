/*
 * Checks whether an overlay analysis may run on a given pair of operand types, and throws
 * IllegalArgumentException with a localized message when it may not. Each public check maps its
 * inputs to POINT, LINE or REGION and tags them as GEOMETRY or DATASET operands. It then builds an
 * OverlayParameterTypeGroup from the operation and these types and looks it up in a static table
 * of allowed combinations. The table is filled by the constructor, so an instance must be created
 * before any check can pass. The lookup depends on the group's value-based equals and hashCode.
 */
package com.torrerio.services.providers;

import com.torrerio.data.DatasetType;
import com.torrerio.services.components.commontypes.GeometryType;
import com.torrerio.services.util.ResourceManager;

import java.util.HashSet;
import java.util.Set;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * 空间分析参数类型检查
 * 
 */
class OverlayParameterTypeChecker {

    /**
     * Shared by all instances; it supplies the exception texts from the SpatialAnalystProvider
     * message bundle.
     */
    private static ResourceManager resourceManager = new ResourceManager("com.torrerio.services.providers.SpatialAnalystProvider");
    // 判断参数类型组合是否合法时使用
    private static Set<OverlayParameterTypeGroup> validGroups = new HashSet<OverlayParameterTypeGroup>();

    /**
     * Each entry reads (operation, target kind, first type, second type). In every entry the
     * second type is REGION, so any pair whose second operand is a point or line is rejected.
     * GEOMETRY entries allow fewer first types than DATASET entries: CLIP with a point first
     * operand, and INTERSECT with a point or line first operand, are listed only for datasets.
     */
    OverlayParameterTypeChecker() {
        validGroups.add(new OverlayParameterTypeGroup(OverlayAnalystType.CLIP, OverlayTargetType.GEOMETRY,
                GeometryType.REGION, GeometryType.REGION));
        validGroups.add(new OverlayParameterTypeGroup(OverlayAnalystType.CLIP, OverlayTargetType.GEOMETRY,
                GeometryType.LINE, GeometryType.REGION));
        validGroups.add(new OverlayParameterTypeGroup(OverlayAnalystType.ERASE, OverlayTargetType.GEOMETRY,
                GeometryType.REGION, GeometryType.REGION));
        validGroups.add(new OverlayParameterTypeGroup(OverlayAnalystType.ERASE, OverlayTargetType.GEOMETRY,
                GeometryType.LINE, GeometryType.REGION));
        validGroups.add(new OverlayParameterTypeGroup(OverlayAnalystType.ERASE, OverlayTargetType.GEOMETRY,
                GeometryType.POINT, GeometryType.REGION));
        validGroups.add(new OverlayParameterTypeGroup(OverlayAnalystType.INTERSECT, OverlayTargetType.GEOMETRY,
                GeometryType.REGION, GeometryType.REGION));
        validGroups.add(new OverlayParameterTypeGroup(OverlayAnalystType.IDENTITY, OverlayTargetType.GEOMETRY,
                GeometryType.REGION, GeometryType.REGION));
        validGroups.add(new OverlayParameterTypeGroup(OverlayAnalystType.IDENTITY, OverlayTargetType.GEOMETRY,
                GeometryType.LINE, GeometryType.REGION));
        validGroups.add(new OverlayParameterTypeGroup(OverlayAnalystType.IDENTITY, OverlayTargetType.GEOMETRY,
                GeometryType.POINT, GeometryType.REGION));
        validGroups.add(new OverlayParameterTypeGroup(OverlayAnalystType.UNION, OverlayTargetType.GEOMETRY,
                GeometryType.REGION, GeometryType.REGION));
        validGroups.add(new OverlayParameterTypeGroup(OverlayAnalystType.UPDATE, OverlayTargetType.GEOMETRY,
                GeometryType.REGION, GeometryType.REGION));
        validGroups.add(new OverlayParameterTypeGroup(OverlayAnalystType.XOR, OverlayTargetType.GEOMETRY,
                GeometryType.REGION, GeometryType.REGION));
        validGroups.add(new OverlayParameterTypeGroup(OverlayAnalystType.CLIP, OverlayTargetType.DATASET,
                GeometryType.REGION, GeometryType.REGION));
        validGroups.add(new OverlayParameterTypeGroup(OverlayAnalystType.CLIP, OverlayTargetType.DATASET,
                GeometryType.LINE, GeometryType.REGION));
        validGroups.add(new OverlayParameterTypeGroup(OverlayAnalystType.CLIP, OverlayTargetType.DATASET,
                GeometryType.POINT, GeometryType.REGION));
        validGroups.add(new OverlayParameterTypeGroup(OverlayAnalystType.ERASE, OverlayTargetType.DATASET,
                GeometryType.REGION, GeometryType.REGION));
        validGroups.add(new OverlayParameterTypeGroup(OverlayAnalystType.ERASE, OverlayTargetType.DATASET,
                GeometryType.LINE, GeometryType.REGION));
        validGroups.add(new OverlayParameterTypeGroup(OverlayAnalystType.ERASE, OverlayTargetType.DATASET,
                GeometryType.POINT, GeometryType.REGION));
        validGroups.add(new OverlayParameterTypeGroup(OverlayAnalystType.IDENTITY, OverlayTargetType.DATASET,
                GeometryType.REGION, GeometryType.REGION));
        validGroups.add(new OverlayParameterTypeGroup(OverlayAnalystType.IDENTITY, OverlayTargetType.DATASET,
                GeometryType.LINE, GeometryType.REGION));
        validGroups.add(new OverlayParameterTypeGroup(OverlayAnalystType.IDENTITY, OverlayTargetType.DATASET,
                GeometryType.POINT, GeometryType.REGION));
        validGroups.add(new OverlayParameterTypeGroup(OverlayAnalystType.INTERSECT, OverlayTargetType.DATASET,
                GeometryType.REGION, GeometryType.REGION));
        validGroups.add(new OverlayParameterTypeGroup(OverlayAnalystType.INTERSECT, OverlayTargetType.DATASET,
                GeometryType.LINE, GeometryType.REGION));
        validGroups.add(new OverlayParameterTypeGroup(OverlayAnalystType.INTERSECT, OverlayTargetType.DATASET,
                GeometryType.POINT, GeometryType.REGION));
        validGroups.add(new OverlayParameterTypeGroup(OverlayAnalystType.UNION, OverlayTargetType.DATASET,
                GeometryType.REGION, GeometryType.REGION));
        validGroups.add(new OverlayParameterTypeGroup(OverlayAnalystType.UPDATE, OverlayTargetType.DATASET,
                GeometryType.REGION, GeometryType.REGION));
        validGroups.add(new OverlayParameterTypeGroup(OverlayAnalystType.XOR, OverlayTargetType.DATASET,
                GeometryType.REGION, GeometryType.REGION));
    }

    /**
     * 检查两个几何对象的叠加分析操作类型是否合法，非法类型会抛出出错异常
     * 
     * @param geometryType1
     * @param geometryType2
     * @param overlayAnalystType
     */
    public void check(com.torrerio.data.GeometryType geometryType1, com.torrerio.data.GeometryType geometryType2,
            OverlayAnalystType overlayAnalystType) {
        // Example: two GEOPOINT geometries with INTERSECT map to (INTERSECT, GEOMETRY, POINT,
        // POINT). That group is not in the table, so the exception is thrown.
        OverlayParameterTypeGroup group = groupByGeometries(geometryType1, geometryType2, overlayAnalystType);
        if (!validGroups.contains(group)) {
            throw new IllegalArgumentException(
                    resourceManager
                            .getMessage("OverlayParameterTypeChecker.checkByGeometryAndGeometry.illegalType"));
        }
    }

    private OverlayParameterTypeGroup groupByGeometries(com.torrerio.data.GeometryType geometryType1,
            com.torrerio.data.GeometryType geometryType2, OverlayAnalystType overlayAnalystType) {
        // geometryType1 becomes firstType and geometryType2 becomes secondType, so swapping the
        // arguments changes the result. For example, line then region passes for CLIP, but region
        // then line does not.
        return new OverlayParameterTypeGroup(overlayAnalystType, OverlayTargetType.GEOMETRY, toServiceGeometryType(
                geometryType1), toServiceGeometryType(geometryType2));
    }

    /**
     * Only GEOPOINT and GEOLINE get their own types. Every other value, including null, falls back
     * to REGION; equals is called on the constant, so a null argument does not throw here.
     */
    private GeometryType toServiceGeometryType(com.torrerio.data.GeometryType geoType) {
        GeometryType geometryType = GeometryType.REGION;
        if (com.torrerio.data.GeometryType.GEOPOINT.equals(geoType)) {
            geometryType = GeometryType.POINT;
        }
        else if (com.torrerio.data.GeometryType.GEOLINE.equals(geoType)) {
            geometryType = GeometryType.LINE;
        }
        return geometryType;
    }
    
    /**
     * Same fallback for datasets: POINT maps to POINT, LINE maps to LINE, and any other dataset
     * type, including null, is checked as REGION.
     */
    private GeometryType toGeometryTypeOfDataset(DatasetType datasetType) {
        GeometryType geometryType = GeometryType.REGION;
        if (DatasetType.POINT.equals(datasetType)) {
            geometryType = GeometryType.POINT;
        }
        else if (DatasetType.LINE.equals(datasetType)) {
            geometryType = GeometryType.LINE;
        }
        return geometryType;
    }
    

    /**
     * 检查矢量数据集和几何对象的叠加分析操作类型是否合法，非法类型会抛出出错异常
     * 
     * @param datasetType
     * @param geometryType
     * @param overlayAnalystType
     */
    public void check(DatasetType datasetType, com.torrerio.data.GeometryType geometryType, OverlayAnalystType overlayAnalystType) {
        // Uses the DATASET target, so a dataset checked against a geometry uses the same entries
        // as two datasets. Example: a POINT dataset and a GEOLINE geometry under CLIP give (CLIP,
        // DATASET, POINT, LINE), which is not listed, so it throws.
        OverlayParameterTypeGroup group = groupByDatasetAndGeometry(datasetType, geometryType, overlayAnalystType);
        if (!validGroups.contains(group)) {
            throw new IllegalArgumentException(
                    resourceManager
                            .getMessage("OverlayParameterTypeChecker.checkByDatasetAndGeometry.illegalType"));
        }
    }

    private OverlayParameterTypeGroup groupByDatasetAndGeometry(DatasetType datasetType, com.torrerio.data.GeometryType geometryType, OverlayAnalystType overlayAnalystType) {
        return new OverlayParameterTypeGroup(overlayAnalystType, OverlayTargetType.DATASET,
                toGeometryTypeOfDataset(datasetType), toServiceGeometryType(geometryType));
    }

    /**
     * 检查两个矢量数据集的叠加分析操作类型是否合法，非法类型会抛出出错异常
     * 
     * @param datasetType1
     * @param datasetType2
     * @param overlayAnalystType
     */
    public void check(DatasetType datasetType1, DatasetType datasetType2, OverlayAnalystType overlayAnalystType) {
        // Example: POINT and REGION datasets with CLIP give (CLIP, DATASET, POINT, REGION), which
        // is listed, so the method returns normally. Passed as REGION and POINT, they give (CLIP,
        // DATASET, REGION, POINT), which is not listed, so it throws.
        OverlayParameterTypeGroup group = groupByDatasets(datasetType1, datasetType2, overlayAnalystType);
        if (!validGroups.contains(group)) {
            throw new IllegalArgumentException(
                    resourceManager.getMessage("OverlayParameterTypeChecker.checkByDatasetAndDataset.illegalType"));
        }

    }

    private OverlayParameterTypeGroup groupByDatasets(DatasetType datasetType1, DatasetType datasetType2,
            OverlayAnalystType overlayAnalystType) {
        return new OverlayParameterTypeGroup(overlayAnalystType, OverlayTargetType.DATASET,
                toGeometryTypeOfDataset(datasetType1), toGeometryTypeOfDataset(datasetType2));
    }

    /**
     * 叠加分析操作对象类型－矢量数据集或者几何对象。
     * 
     */
    enum OverlayTargetType {
        /**
         * GEOMETRY is used only for the geometry–geometry check; both checks that involve a
         * dataset use DATASET.
         */
        DATASET, GEOMETRY
    }

    /**
     * 叠加分析操作的类型组合，用于判断参数类型是否合法
     * 
     */
    static class OverlayParameterTypeGroup {
        public OverlayAnalystType overlayType;

        public OverlayTargetType targetType;

        public GeometryType firstType;

        public GeometryType secondType;

        public OverlayParameterTypeGroup(OverlayAnalystType overlayType, OverlayTargetType targetType,
                GeometryType firstType, GeometryType secondType) {
            this.overlayType = overlayType;
            this.targetType = targetType;
            this.firstType = firstType;
            this.secondType = secondType;
        }

        /**
         * Compares all four fields by value, so a group freshly built by a check matches the equal
         * table entry in HashSet.contains. The instanceof test also rejects null.
         */
        @Override
        public boolean equals(Object obj) {
            if (obj == null || !(obj instanceof OverlayParameterTypeGroup)) {
                return false;
            }
            OverlayParameterTypeGroup otherGroup = (OverlayParameterTypeGroup) obj;
            return new EqualsBuilder().append(this.overlayType, otherGroup.overlayType).append(this.secondType,
                    otherGroup.secondType).append(this.targetType, otherGroup.targetType).append(this.firstType,
                    otherGroup.firstType).isEquals();
        }

        /**
         * Hashes the same four fields as equals; the append order differs, but equal groups still
         * get equal hashes. The set lookup relies on this, so a field added to one method must be
         * added to the other.
         */
        @Override
        public int hashCode() {
            return new HashCodeBuilder().append(this.overlayType).append(this.secondType).append(this.firstType)
                    .append(this.targetType).toHashCode();
        }
    }
}
