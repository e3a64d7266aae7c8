/*
 * Holds the metadata of an OSGB tileset and turns it into a configuration text. copy() builds new
 * objects for categoryRange, scales, tileInfos, geoBounds and pointCloudLayerInfos. It assigns
 * metaDataForS3mb and the inherited mapName, originalPoint and prjCoordSys directly.
 * toConfigFile() picks its format from metaDataForS3mb: when that field is null it writes an XML
 * document, otherwise it writes a single JSON object. The JSON is built by string concatenation
 * and also reads values held in metaDataForS3mb. equals and hashCode combine the parent's result
 * with the fields declared here, except pointCloudLayerInfos, which takes part in neither.
 */
package com.torrerio.services.tilesource;

import com.torrerio.services.components.commontypes.FileType;
import com.torrerio.services.components.commontypes.Point3D;
import com.torrerio.services.components.commontypes.RenderMode;
import com.torrerio.services.components.commontypes.TileSplitType;
import com.torrerio.services.components.commontypes.TileType;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang3.builder.EqualsBuilder;

public class OSGBMetaData extends MetaData {

    public int tilesetId;
    public String tilesetName;
    public Point3D position;
    /**
     * A new instance starts with OSGBFile, Normal and GLOBAL here, so the XML output carries these
     * three values unless they are changed.
     */
    public FileType fileType = FileType.OSGBFile;
    public RenderMode renderMode = RenderMode.Normal;
    public TileSplitType tileSplitType = TileSplitType.GLOBAL;
    /**
     * In the XML output, pyramidSplitType, processType, hasSpatialIndex, transparencyOptimization
     * and vertexWeightMode are written verbatim, and each one is left out when it is null.
     */
    public String pyramidSplitType;
    public CategoryRange categoryRange;
    public String processType;
    public OsgbScale[] scales;
    public String hasSpatialIndex;
    public String transparencyOptimization;
    public String vertexWeightMode;
    public GeoBounds geoBounds;
    /**
     * When this field is non-null, toConfigFile switches from XML to JSON and reads asset, crs,
     * dataType, iDFieldName, lodType and the height values from it.
     */
    public MetaDataForS3mb metaDataForS3mb;
    /**
     * The JSON branch of toConfigFile walks this list without a null check, so that branch needs a
     * list. The XML branch accepts null and writes an empty OSGFiles element.
     */
    public List<OSGBTileInfo> tileInfos;
    public List<PointCloudLayerInfo> pointCloudLayerInfos;

    public OSGBMetaData() {
        // Sets the inherited tile type, so a new instance reports TileType.OSGB before any field
        // is filled.
        this.setTileType(TileType.OSGB);
    }

    @Override
    public String getTilesetId() {
        // Turns the int id into text, e.g. 42 gives "42", and an id that was never set gives "0".
        return String.valueOf(tilesetId);
    }

    @Override
    public MetaData copy() {
        OSGBMetaData copy = new OSGBMetaData();
        copy.tilesetId = this.tilesetId;
        copy.tilesetName = this.tilesetName;
        // Makes a new point from position, or keeps null when position is null.
        copy.position = this.position == null ? null : new Point3D(this.position);
        copy.fileType = this.fileType;
        copy.renderMode = this.renderMode;
        copy.tileSplitType = this.tileSplitType;
        // Gives the copy its own CategoryRange with the same max and min, so changing one range
        // leaves the other untouched; a null range stays null.
        if (this.categoryRange != null) {
            copy.categoryRange = new CategoryRange();
            copy.categoryRange.maxCategory = this.categoryRange.maxCategory;
            copy.categoryRange.minCategory = this.categoryRange.minCategory;
        }
        copy.hasSpatialIndex = this.hasSpatialIndex;
        // These three fields come from the parent and are assigned directly, so any mutable object
        // they refer to is shared between the copy and this object.
        copy.mapName = this.mapName;
        copy.originalPoint = this.originalPoint;
        copy.prjCoordSys = this.prjCoordSys;
        copy.processType = this.processType;
        copy.pyramidSplitType = this.pyramidSplitType;
        copy.renderMode = this.renderMode;
        // Scales are copied only when the array has at least one entry. Both a null array and a
        // length-0 array leave copy.scales null.
        if (this.scales != null && scales.length >= 1) {
            copy.scales = new com.torrerio.services.tilesource.OsgbScale[this.scales.length];
            for (int i = 0; i < scales.length; i++) {
                // Each entry becomes a new OsgbScale holding the same value, caption and
                // tileWidth.
                copy.scales[i] = new OsgbScale();
                copy.scales[i].value = scales[i].value;
                copy.scales[i].caption = scales[i].caption;
                copy.scales[i].tileWidth = scales[i].tileWidth;
            }
        }
        copy.tileRuleVersion = this.tileRuleVersion;
        copy.transparencyOptimization = this.transparencyOptimization;
        copy.vertexWeightMode = this.vertexWeightMode;
        // 共享同一个 S3MB 元数据对象
        copy.metaDataForS3mb = this.metaDataForS3mb;
        if (this.tileInfos != null) {
            // A null list stays null, and an empty list becomes a new empty list.
            List<OSGBTileInfo> tilesTemp = new ArrayList<>();
            for (OSGBTileInfo tileInfo : this.tileInfos) {
                // The OSGBTileInfo copy constructor takes tileName and builds a new
                // BoundingSphere, but it does not take osgbSubTileInfos. The type is then set to
                // OSGB explicitly.
                OSGBTileInfo osgbTileInfo = new OSGBTileInfo(tileInfo);
                osgbTileInfo.setType(TileType.OSGB);
                tilesTemp.add(osgbTileInfo);
            }
            copy.tileInfos = tilesTemp;
        }
        if (this.geoBounds != null) {
            // Gives the copy its own GeoBounds with the four edges copied.
            copy.geoBounds = new GeoBounds();
            copy.geoBounds.left = this.geoBounds.left;
            copy.geoBounds.top = this.geoBounds.top;
            copy.geoBounds.right = this.geoBounds.right;
            copy.geoBounds.bottom = this.geoBounds.bottom;
        }
		// Each layer goes through the PointCloudLayerInfo copy constructor. A null list stays
		// null, and an empty one becomes a new empty list.
		if (this.pointCloudLayerInfos != null) {
			copy.pointCloudLayerInfos = new ArrayList<PointCloudLayerInfo>();
			for (int i = 0; i < this.pointCloudLayerInfos.size(); i++) {
				copy.pointCloudLayerInfos.add(new PointCloudLayerInfo(this.pointCloudLayerInfos.get(i)));
			}
		}
        return copy;
    }

    /**
     * Returns the configuration as one string; which format comes out depends only on whether
     * metaDataForS3mb is null.
     */
    public String toConfigFile() {
        StringBuilder stringBuilder = new StringBuilder();
        if (metaDataForS3mb == null) {
            // In the XML branch, every element uses the sml prefix bound on the root element, and
            // each line ends with a newline.
            stringBuilder.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
            stringBuilder
                    .append("<SuperMapCache xmlns:sml=\"http://www.torrerio.com/SuperMapCache/vectorltile\">\n");
            // Version, FileType and TileSplitType are written without a null check, and
            // String.format turns a null value into the text "null".
            stringBuilder.append(String.format("<sml:Version>%s</sml:Version>\n", this.tileRuleVersion));
            stringBuilder.append(String.format("<sml:FileType>%s</sml:FileType>\n", this.fileType));
            if (this.renderMode != null) {
                stringBuilder.append(String.format("<sml:RenderMode>%s</sml:RenderMode>\n", this.renderMode));
            }
            stringBuilder.append(String.format("<sml:TileSplitType>%s</sml:TileSplitType>\n", this.tileSplitType));
            if (this.pyramidSplitType != null) {
                stringBuilder
                        .append(String.format("<sml:PyramidSplitType>%s</sml:PyramidSplitType>\n",
                                this.pyramidSplitType));
            }
            // CategoryRange, Scales, Position and Bounds are written as nested elements only when
            // the object is set; Scales also needs at least one entry.
            if (this.categoryRange != null) {
                stringBuilder.append("<sml:CategoryRange>\n");
                stringBuilder.append(String.format("<sml:MaxCategory>%s</sml:MaxCategory>\n",
                        this.categoryRange.maxCategory));
                stringBuilder.append(String.format("<sml:MinCategory>%s</sml:MinCategory>\n",
                        this.categoryRange.minCategory));
                stringBuilder.append("</sml:CategoryRange>\n");
            }
            if (this.processType != null) {
                stringBuilder.append(String.format("<sml:ProcessType>%s</sml:ProcessType>\n", this.processType));
            }
            if (this.scales != null && this.scales.length >= 1) {
                stringBuilder.append("<sml:Scales>\n");
                for (com.torrerio.services.tilesource.OsgbScale scale : this.scales) {
                    stringBuilder.append("<sml:Scale>\n");
                    stringBuilder.append(String.format("<sml:Value>%s</sml:Value>\n", scale.value));
                    stringBuilder.append(String.format("<sml:Caption>%s</sml:Caption>\n", scale.caption));
                    stringBuilder.append(String.format("<sml:TileWidth>%s</sml:TileWidth>\n", scale.tileWidth));
                    stringBuilder.append("</sml:Scale>\n");
                }
                stringBuilder.append("</sml:Scales>\n");
            }
            if (this.position != null) {
                stringBuilder.append("<sml:Position>\n");
                stringBuilder.append(String.format("<sml:X>%s</sml:X>\n", this.position.x));
                stringBuilder.append(String.format("<sml:Y>%s</sml:Y>\n", this.position.y));
                stringBuilder.append(String.format("<sml:Z>%s</sml:Z>\n", this.position.z));
                stringBuilder.append("</sml:Position>\n");
            }
            if (this.geoBounds != null) {
                stringBuilder.append("<sml:Bounds>\n");
                stringBuilder.append(String.format("<sml:Left>%s</sml:Left>\n", this.geoBounds.left));
                stringBuilder.append(String.format("<sml:Top>%s</sml:Top>\n", this.geoBounds.top));
                stringBuilder.append(String.format("<sml:Right>%s</sml:Right>\n", this.geoBounds.right));
                stringBuilder.append(String.format("<sml:Bottom>%s</sml:Bottom>\n", this.geoBounds.bottom));
                stringBuilder.append("</sml:Bounds>\n");
            }
            // OSGFiles is always written, so having no tiles gives an opening tag and a closing
            // tag with nothing between. Each listed tile must have a boundingSphere, because its
            // centre and radius are read directly.
            stringBuilder.append("<sml:OSGFiles>\n");
            if (tileInfos != null && tileInfos.size() >= 1) {
                for (com.torrerio.services.tilesource.OSGBTileInfo osgbTile : tileInfos) {
                    stringBuilder.append("<sml:Files>\n");
                    stringBuilder.append(String.format("<sml:FileName>%s</sml:FileName>\n", osgbTile.tileName));
                    stringBuilder.append("<sml:BoundingSphere>\n");
                    stringBuilder.append(String.format("<sml:CenterX>%s</sml:CenterX>\n", osgbTile.boundingSphere.x));
                    stringBuilder.append(String.format("<sml:CenterY>%s</sml:CenterY>\n", osgbTile.boundingSphere.y));
                    stringBuilder.append(String.format("<sml:CenterZ>%s</sml:CenterZ>\n", osgbTile.boundingSphere.z));
                    stringBuilder.append(String.format("<sml:Radius>%s</sml:Radius>\n", osgbTile.boundingSphere.r));
                    stringBuilder.append("</sml:BoundingSphere>\n");
                    stringBuilder.append("</sml:Files>\n");
                }
            }
            stringBuilder.append("</sml:OSGFiles>\n");
            if (this.hasSpatialIndex != null) {
                stringBuilder.append(String.format("<sml:HasSpatialIndex>%s</sml:HasSpatialIndex>\n",
                        this.hasSpatialIndex));
            }
            if (this.transparencyOptimization != null) {
                stringBuilder.append(String.format("<sml:TransparencyOptimization>%s</sml:TransparencyOptimization>\n",
                        this.transparencyOptimization));
            }
            if (this.vertexWeightMode != null) {
                stringBuilder.append(String.format("<sml:VertexWeightMode>%s</sml:VertexWeightMode>\n",
                        this.vertexWeightMode));
            }
            stringBuilder.append("</SuperMapCache>\n");
        } else {
            // In the JSON branch, each member is followed by a comma, and the last member,
            // wDescript, closes the object without one.
            stringBuilder.append("{");
            // asset and crs are written as a pair, and only when both are set.
            if (metaDataForS3mb.asset != null && metaDataForS3mb.crs != null) {
                stringBuilder.append("\"asset\":" + "\"" + metaDataForS3mb.asset + "\"" + "," + "\"crs\":" + "\""
                        + metaDataForS3mb.crs + "\"" + ",");
            }
            if (metaDataForS3mb.dataType != null) {
                stringBuilder.append(String.format("\"dataType\":\"%s\",", metaDataForS3mb.dataType.toString()));
            }
            // Opens the extensions object, which holds the point cloud layers and the s3m
            // settings; it is closed at the TransparencyOptimization entry.
            stringBuilder.append("\"extensions\":{\"attachFiles\":[],");
            if (this.pointCloudLayerInfos != null) {
				stringBuilder.append("\"pointCloudLayers\":[");
				for (int i = 0; i < pointCloudLayerInfos.size(); i++) {
					// Each layer's bounds are printed with 30 decimal places, e.g. a bottom of 1.5
					// becomes 1.500000000000000000000000000000, and the layer name is placed
					// between quotes unchanged.
					stringBuilder
							.append(String
									.format("{\"layerBounds\":{\"bottom\":%.30f,\"left\":%.30f,\"right\":%.30f,\"top\":%.30f},\"layerName\":\"%s\"},",
											pointCloudLayerInfos.get(i).bounds.bottom,
											pointCloudLayerInfos.get(i).bounds.left, 
											pointCloudLayerInfos.get(i).bounds.right, 
											pointCloudLayerInfos.get(i).bounds.top,
											pointCloudLayerInfos.get(i).name));
				}
				// 去掉最后一个元素后的逗号
				if (stringBuilder.charAt(stringBuilder.length() - 1) == ',') {
					stringBuilder.deleteCharAt(stringBuilder.length() - 1);
				}
				// With an empty layer list, the check above finds '[' rather than a comma and
				// removes nothing, so the output is "pointCloudLayers":[],.
				stringBuilder.append("],");
			}
            // fileType, IDFieldName, hasSpatialIndex, processType, renderMode and
            // s3m:VertexWeightMode are each written only when non-null.
            if (this.fileType != null) {
                stringBuilder.append(String.format("\"s3m:FileType\":\"%s\",", this.fileType.toString()));
            }
            if (metaDataForS3mb.iDFieldName != null) {
                stringBuilder.append(String.format("\"IDFieldName\":\"%s\",", metaDataForS3mb.iDFieldName.toString()));
            }
            if (this.hasSpatialIndex != null) {
                stringBuilder.append(String.format("\"hasSpatialIndex\":\"%s\",", this.hasSpatialIndex.toString()));
            }
            if (this.processType != null) {
                stringBuilder.append(String.format("\"processType\":\"%s\",", this.processType.toString()));
            }
            if (this.renderMode != null) {
                stringBuilder.append(String.format("\"renderMode\":\"%s\",", this.renderMode.toString()));
            }
            if (this.vertexWeightMode != null) {
                stringBuilder.append(String.format("\"s3m:VertexWeightMode\":\"%s\",",
                    this.vertexWeightMode.toString()));
            }
            // Only the first scale goes into the scales array, e.g. three scales still give a
            // one-element array holding scales[0].
            if (this.scales != null && this.scales.length > 0) {
                stringBuilder.append(String.format(
                        "\"scales\": [{\"caption\":\"%s\",\"tilewidth\":\"%s\",\"value\":\"%s\"}],",
                        this.scales[0].caption, this.scales[0].tileWidth, this.scales[0].value));
            }
            // s3m:TextureSharing is always written as FALSE.
            stringBuilder.append("\"s3m:TextureSharing\":\"FALSE\",");
            if (this.tileSplitType != null) {
                stringBuilder
                        .append(String.format("\"s3m:TileSplitType\":\"%s\",", this.tileSplitType.toString()));
            }
            // s3m:TransparencyOptimization is written as the constant TRUE, and this entry closes
            // the extensions object.
            stringBuilder.append("\"s3m:TransparencyOptimization\":\"TRUE\"},");
            if (metaDataForS3mb.lodType != null) {
                stringBuilder.append(String.format("\"lodType\":\"%s\",", metaDataForS3mb.lodType.toString()));
            }
            if (Double.valueOf(metaDataForS3mb.heightMax) != null
                    && Double.valueOf(metaDataForS3mb.heightMin) != null) {
                stringBuilder.append(String.format("\"heightRange\":{\"max\":\"%s\", \"min\":\"%s\"},",
                        metaDataForS3mb.heightMax, metaDataForS3mb.heightMin));
            }
            // The position is written with units Degree and 30 decimal places for each coordinate.
            if (this.position != null) {
                stringBuilder
                        .append(String
                                .format("\"position\":{\"units\":\"Degree\",\"x\":%.30f,\"y\":%.30f,\"z\":%.30f},",
                                        this.position.x, this.position.y, this.position.z));
            }
            if (this.geoBounds != null) {
                stringBuilder
                        .append(String
                                .format("\"geoBounds\":{\"bottom\":%.30f,\"left\":%.30f,\"right\":%.30f,\"top\":%.30f},",
                                        this.geoBounds.bottom, this.geoBounds.left, this.geoBounds.right,
                                        this.geoBounds.top));
            }
            // An empty tile list gives "tiles":[], because the comma check below then finds '['
            // and removes nothing.
            stringBuilder.append("\"tiles\":[");
            for (com.torrerio.services.tilesource.OSGBTileInfo osgbTile : tileInfos) {
                BoundingSphere bs = osgbTile.boundingSphere;
                // The bounding box is the cube around the tile's bounding sphere, e.g. centre (10,
                // 20, 5) with radius 2 gives max (12, 22, 7) and min (8, 18, 3). The tile name
                // becomes the url.
                stringBuilder
                        .append(String
                                .format("{\"boundingbox\":{\"max\":{\"x\":%.30f,\"y\":%.30f,\"z\":%.30f},\"min\":{\"x\":%.30f,\"y\":%.30f,\"z\":%.30f}},\"url\":\"%s\"},",
                                        bs.x + bs.r, bs.y + bs.r, bs.z + bs.r, bs.x - bs.r, bs.y - bs.r, bs.z - bs.r,
                                        osgbTile.tileName));
            }
            // 去掉最后一个元素后的逗号
            if (stringBuilder.charAt(stringBuilder.length() - 1) == ',') {
                stringBuilder.deleteCharAt(stringBuilder.length() - 1);
            }
            stringBuilder.append("],");
            // version is written without quotes, so its toString text lands in the JSON as a bare
            // value.
            if (this.tileRuleVersion != null) {
                stringBuilder.append(String.format("\"version\":%s,", tileRuleVersion.toString()));
            }
            if (this.pyramidSplitType != null) {
                stringBuilder.append("\"pyramidSplitType\":" + "\"" + this.pyramidSplitType + "\"" + ",");
            }
            // wDescript is fixed text with an empty category and a range from 0.0 to 0.0; its last
            // brace also closes the outer object.
            stringBuilder.append("\"wDescript\":{\"category\":\"\",\"range\":{\"max\":0.0,\"min\":0.0}}}");
        }
        return stringBuilder.toString();
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (obj == this) {
            return true;
        }
        // Uses an exact class check, so an instance of a subclass never equals an OSGBMetaData,
        // even when the fields match.
        if (obj.getClass() != getClass()) {
            return false;
        }
        OSGBMetaData rhs = (OSGBMetaData) obj;

        // Compares originalPoint, prjCoordSys and the tile type; copy() does not carry over the
        // tile type, so a copy may not equal its source. categoryRange, geoBounds and the other nested
        // objects compare with their own equals.
        return super.equals(obj) && new EqualsBuilder().append(this.tilesetId,rhs.tilesetId).append(this.tilesetName,rhs.tilesetName)
                .append(this.position,rhs.position).append(this.fileType,rhs.fileType).append(this.renderMode,rhs.renderMode)
                .append(this.tileSplitType,rhs.tileSplitType).append(this.pyramidSplitType,rhs.pyramidSplitType).append(this.categoryRange,rhs.categoryRange)
                .append(this.processType,rhs.processType).append(this.scales,rhs.scales).append(this.hasSpatialIndex,rhs.hasSpatialIndex)
                .append(this.transparencyOptimization,rhs.transparencyOptimization).append(this.vertexWeightMode,rhs.vertexWeightMode).append(this.geoBounds,rhs.geoBounds)
                .append(this.metaDataForS3mb,rhs.metaDataForS3mb).append(this.tileInfos,rhs.tileInfos).append(this.originalPoint,rhs.originalPoint).append(this.prjCoordSys,rhs.prjCoordSys)
                .append(this.tileRuleVersion,rhs.tileRuleVersion).append(this.getTileType(),rhs.getTileType()).append(this.mapName,rhs.mapName)
                .isEquals();
    }

    @Override
    public int hashCode() {
        // Mixes in the parent's hash and the same fields that equals compares, except the tile
        // type, so objects that are equal under equals still get equal hashes; scales is hashed
        // element by element.
        HashCodeBuilder hashCodeBuilder1 = new HashCodeBuilder(1321, 1323);
        hashCodeBuilder1.appendSuper(super.hashCode()).append(this.tilesetId).append(this.tilesetName)
                .append(this.position).append(this.fileType).append(this.renderMode)
                .append(this.tileSplitType).append(this.pyramidSplitType).append(this.categoryRange)
                .append(this.processType).append(this.scales).append(this.hasSpatialIndex)
                .append(this.transparencyOptimization).append(this.vertexWeightMode).append(this.geoBounds)
                .append(this.metaDataForS3mb).append(this.tileInfos).append(this.originalPoint)
                .append(this.prjCoordSys).append(this.tileRuleVersion).append(this.mapName);

        return hashCodeBuilder1.toHashCode();
    }

}
