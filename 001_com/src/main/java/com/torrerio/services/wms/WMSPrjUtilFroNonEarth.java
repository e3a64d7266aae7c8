/*
 * Serves WMS requests for maps whose coordinates are not on the Earth by scaling between a planar
 * native extent and standard geographic or web-mercator frames. setLayerBounds must run first: it
 * sets nativeBounds to the union of all layer extents and tags each layer with an EPSG:0 box.
 * tranform and getQueryCenter then read nativeBounds to turn request boxes and pixel clicks back
 * into native coordinates. computeCRSBounds does the reverse, taking a layer box into a CRS frame.
 * All of these conversions share the interpolate linear map.
 */
package com.torrerio.services.wms;

import com.torrerio.services.components.commontypes.BoundsWithCRS;
import com.torrerio.services.components.commontypes.Layer;
import com.torrerio.services.components.commontypes.Point2D;
import com.torrerio.services.components.commontypes.Rectangle2D;
import com.torrerio.services.components.commontypes.WMSLayer;
import com.torrerio.services.components.spi.ogc.WMSCapabilities;
import com.torrerio.services.components.spi.ogc.WMSMapParameter;
import com.torrerio.services.components.spi.ogc.WMSQueryParameter;
import com.torrerio.services.wms.LayerListVisitorUtil.LayerVisitor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

class WMSPrjUtilFroNonEarth extends WMSPrjUtilBase {
    /**
     * Square extent returned by getBoundsForSrs for EPSG:3857 requests.
     */
    private static final Rectangle2D mercatorBounds = new Rectangle2D(-20037508.3427892, -20037508.3427892, 20037508.3427892, 20037508.3427892);
    /**
     * Longitude/latitude extent returned by getBoundsForSrs for EPSG:4326 and CRS:84 requests.
     */
    private static final Rectangle2D worldBounds = new Rectangle2D(-180, -90, 180, 90);

    private static final String EPSG_4326 = "EPSG:4326";
    private static final String EPSG_3857 = "EPSG:3857";
    private static final String EPSG_NONE = "EPSG:NONE";
    private static final String EPSG_0 = "EPSG:0";
    private static final String CRS_84 = "CRS:84";
    private static final String CRS_1 = "CRS:1";

    /**
     * Starts as a copy of the configured bounds and is replaced in setLayerBounds by the union of
     * the layer extents, if any layer has bounds.
     */
    private Rectangle2D nativeBounds;

    public WMSPrjUtilFroNonEarth(WMSParameter wmsParamter) {
        super(wmsParamter);
        this.nativeBounds = new Rectangle2D(wmsParamter.bounds);
    }

    @Override
    public void setLayerBounds(WMSCapabilities capabilities) {

        // EPSG:0 is merged into both lists so that clients can ask for the native, untransformed
        // frame.
        capabilities.crss = mergerArray(capabilities.crss, new String[]{EPSG_0});
        capabilities.srss = mergerArray(capabilities.srss, new String[]{EPSG_0});



        List<Rectangle2D> list = new ArrayList<Rectangle2D>();
        LayerVisitor findBoundsVisitor = new ComputeBoundsVisitor(list);

        LayerListVisitorUtil.visitAllLayer(capabilities.layers, findBoundsVisitor);
        // With no bounded layers the union is skipped, and the constructor's bounds stay in use.
        if (list.size() != 0) {
            this.nativeBounds = Rectangle2D.union(list.toArray(new Rectangle2D[list.size()]));
        }

        LayerVisitor computeVisitor = new LayerVisitor() {
            public void visit(Layer layer) {
                if (layer instanceof WMSLayer) {
                    WMSLayer wmsLayer = (WMSLayer) layer;

                    List<BoundsWithCRS> boundsWithCRSs = new ArrayList<BoundsWithCRS>();
                    // Each layer gets exactly one CRS entry, EPSG:0, holding its own native
                    // bounds.
                    boundsWithCRSs.add(new BoundsWithCRS(wmsLayer.bounds, EPSG_0));
                    wmsLayer.boundsWithCRSs = boundsWithCRSs.toArray(new BoundsWithCRS[boundsWithCRSs.size()]);

                    // The lat/lon box is a plain copy of the native bounds, with no projection
                    // applied.
                    wmsLayer.latLonBoundingBox = new Rectangle2D(wmsLayer.bounds);
                }
            }
        };
        // Bounds are collected over the full layer tree above, but only the filtered layers are
        // tagged here.
        LayerListVisitorUtil.visitAllLayer(filterLayers(capabilities.layers), computeVisitor);
    }


    protected BoundsWithCRS computeCRSBounds(Layer layer, Rectangle2D crsDefaultBounds, String srsName) {

        BoundsWithCRS boundsWithCRS = new BoundsWithCRS();
        boundsWithCRS.crs = srsName;

        // The frame box is shrunk to the aspect ratio of nativeBounds, so x and y are scaled by
        // the same factor.
        Rectangle2D crsGlobalBounds = fitBounds(nativeBounds, crsDefaultBounds);

        Rectangle2D layerOriginBou = layer.bounds;
        // If the CRS frame already encloses the native extent, the layer box is copied as is.
        // Otherwise each edge is mapped linearly. Example: native 0..1000 by 0..250 and frame
        // -180..180 by -90..90 give a fitted box of -180..180 by -45..45, so a layer edge at x=500
        // maps to 0.
        if (crsDefaultBounds.contains(nativeBounds)) {
            boundsWithCRS.leftBottom = new Point2D(layerOriginBou.leftBottom);
            boundsWithCRS.rightTop = new Point2D(layerOriginBou.rightTop);
        } else {
            boundsWithCRS.setBottom(interpolate(crsGlobalBounds.getBottom(), crsGlobalBounds.height(), layerOriginBou.getBottom(), nativeBounds.getBottom(), nativeBounds.height()));
            boundsWithCRS.setLeft(interpolate(crsGlobalBounds.getLeft(), crsGlobalBounds.width(), layerOriginBou.getLeft(), nativeBounds.getLeft(), nativeBounds.width()));
            // Top and right use the bottom and left origins, because interpolate measures each
            // value from the start of the range.
            boundsWithCRS.setTop(interpolate(crsGlobalBounds.getBottom(), crsGlobalBounds.height(), layerOriginBou.getTop(), nativeBounds.getBottom(), nativeBounds.height()));
            boundsWithCRS.setRight(interpolate(crsGlobalBounds.getLeft(), crsGlobalBounds.width(), layerOriginBou.getRight(), nativeBounds.getLeft(), nativeBounds.width()));
        }

        // A box that has collapsed to a line or point is widened by one ulp on each side.
        WMSUtil.correctSinglePointBound(boundsWithCRS);
        return boundsWithCRS;
    }

    /**
     * Returns target shrunk about its centre to match source's aspect ratio. When source is
     * relatively wider (or equally wide), the full width is kept and the height is trimmed.
     * Example: source 1000x250 and target 360x180 give a height of 250/(1000/360)=90, trimmed by
     * 45 at both top and bottom.
     */
    private Rectangle2D fitBounds(Rectangle2D source, Rectangle2D target) {
        Rectangle2D bounds = new Rectangle2D(target);
        boolean compare1 = source.width() * target.height() >= source.height() * target.width();

        if (compare1) {
            double s2b = source.height() / (source.width() / target.width());
            double tempd = (target.height() - s2b) / 2.0;
            bounds.setBottom(target.getBottom() + tempd);
            bounds.setTop(target.getTop() - tempd);

        } else {
            double h2v = source.width() / (source.height() / target.height());
            double temp = (target.width() - h2v) / 2.0;
            bounds.setLeft(target.getLeft() + temp);
            bounds.setRight(target.getRight() - temp);
        }

        return bounds;
    }

    /**
     * Maps oldData from the range [oldStart, oldStart+oldWidth] onto [newStart,
     * newStart+newWidth]. A zero oldWidth gives an infinite or NaN result.
     */
    private double interpolate(double newStart, double newWidth, double oldData, double oldStart, double oldWidth) {
        return newStart + newWidth * ((oldData - oldStart) / oldWidth);
    }

    @Override
    public void tranform(WMSMapParameter wmsParam, WMSParameter params) {

        Rectangle2D crsBounds = null;
        Rectangle2D bounds = wmsParam.bounds;

        // For EPSG:0, CRS:1 and EPSG:NONE the request is already in native coordinates.
        if (isUnspecifiedSrs(wmsParam)) {
            crsBounds = new Rectangle2D(bounds);
        } else {
            Rectangle2D crsContainerBounds = this.getBoundsForSrs(wmsParam);
            if (crsContainerBounds.contains(nativeBounds)) {
                crsBounds = new Rectangle2D(bounds);
            } else {
                // The request box is mapped from the whole CRS frame onto nativeBounds. No aspect
                // fitting is done in this direction.
                crsBounds = new Rectangle2D();
                crsBounds.setBottom(interpolate(nativeBounds.getBottom(), nativeBounds.height(), bounds.getBottom(), crsContainerBounds.getBottom(), crsContainerBounds.height()));
                crsBounds.setTop(interpolate(nativeBounds.getBottom(), nativeBounds.height(), bounds.getTop(), crsContainerBounds.getBottom(), crsContainerBounds.height()));
                crsBounds.setLeft(interpolate(nativeBounds.getLeft(), nativeBounds.width(), bounds.getLeft(), crsContainerBounds.getLeft(), crsContainerBounds.width()));
                crsBounds.setRight(interpolate(nativeBounds.getLeft(), nativeBounds.width(), bounds.getRight(), crsContainerBounds.getLeft(), crsContainerBounds.width()));

            }
        }

        params.viewBounds = crsBounds;
    }

    private boolean isUnspecifiedSrs(WMSMapParameter wmsParam) {
        if (wmsParam.srs != null) {
            // Comparison is case-insensitive, using an English upper-casing. A null srs counts as
            // specified.
            return Arrays.asList(CRS_1,
                    EPSG_0,
                    EPSG_NONE).contains(wmsParam.srs.toUpperCase(Locale.ENGLISH));
        }

        return false;
    }

    private Rectangle2D getBoundsForSrs(WMSMapParameter wmsParam) {
        if (isUnspecifiedSrs(wmsParam)) {
            return new Rectangle2D(nativeBounds);
        }

        if (EPSG_4326.equalsIgnoreCase(wmsParam.srs) || CRS_84.equalsIgnoreCase(wmsParam.srs)) {
            return new Rectangle2D(worldBounds);
        }

        if (EPSG_3857.equalsIgnoreCase(wmsParam.srs)) {
            return new Rectangle2D(mercatorBounds);
        }

        // Any other SRS is rejected, including a null srs, which fails all three checks.
        throw new IllegalStateException();
    }

    @Override
    public Point2D getQueryCenter(WMSQueryParameter queryParam) {
        // Called before anything else, so an unsupported SRS throws even if it is never used
        // below.
        Rectangle2D crsContainerBounds = getBoundsForSrs(queryParam);

        Rectangle2D bounds = queryParam.bounds;

        double x = interpolate(bounds.getLeft(), bounds.width(), queryParam.x, 0, queryParam.width);
        // Pixel rows grow downward, so y is flipped. Example: bottom 0, height 100 and image
        // height 200 give, for y=50, 0+100*(150/200)=75.
        double y = interpolate(bounds.getBottom(), bounds.height(), queryParam.y, queryParam.height, -queryParam.height);

        Point2D queryCenter = new Point2D();

        if (isUnspecifiedSrs(queryParam) || crsContainerBounds.contains(nativeBounds)) {
            queryCenter.x = x;
            queryCenter.y = y;
        } else {
            queryCenter.x = interpolate(nativeBounds.getLeft(), nativeBounds.width(), x, crsContainerBounds.getLeft(), crsContainerBounds.width());
            queryCenter.y = interpolate(nativeBounds.getBottom(), nativeBounds.height(), y, crsContainerBounds.getBottom(), crsContainerBounds.height());
        }

        return queryCenter;
    }

    /**
     * Appends every non-null layer extent to a list owned by the caller.
     */
    private static class ComputeBoundsVisitor implements LayerVisitor {
        private List<Rectangle2D> boundsList = null;

        public ComputeBoundsVisitor(List<Rectangle2D> layerBounds) {
            this.boundsList = layerBounds;
        }

        public void visit(Layer layer) {
            if (layer.bounds != null) {
                boundsList.add(layer.bounds);
            }
        }
    }
}
