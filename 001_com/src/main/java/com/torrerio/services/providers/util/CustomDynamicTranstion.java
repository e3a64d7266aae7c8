/*
 * Supplies a custom point transformation to the data engine's coordinate conversion by delegating
 * each point to CloudTransformationUtil. updatePrjCoordSys must run first: it derives four
 * conversion types from the EPSG codes of the two systems. run then applies the type matching the
 * requested action to every point and writes the result back in place.
 */
package com.torrerio.services.providers.util;

import com.torrerio.data.CoordSysTransRunnable;
import com.torrerio.data.CoordSysTransRunnableAction;
import com.torrerio.data.CoordSysTransRunnableArgs;
import com.torrerio.data.Point2D;
import com.torrerio.data.PrjCoordSys;
import com.torrerio.data.Unit;

public class CustomDynamicTranstion extends CoordSysTransRunnable {

    /**
     * Set only by updatePrjCoordSys; they stay null until it is called.
     */
    private CloudTransformationUtil.ConvertType sourcePrjForward;
    private CloudTransformationUtil.ConvertType sourcePrjInverse;
    private CloudTransformationUtil.ConvertType targetPrjForward;
    private CloudTransformationUtil.ConvertType targetPrjInverse;

    /**
     * Intermediate code used when neither system is in degrees: both sides convert to and from it.
     */
    private static final int DEFAULT_EPSG_CODE = 910101;

    public void updatePrjCoordSys(PrjCoordSys sourcePrj, PrjCoordSys targetPrj) {
        int sourceEPSGCode = sourcePrj.getEPSGCode();
        int targetEPSGCode = targetPrj.getEPSGCode();
        // When the source is in degrees its own steps do nothing and the whole conversion sits on
        // the target side, forward from the source code to the target code. The next branch
        // mirrors this for a target in degrees.
        if (sourcePrj.getCoordUnit().equals(Unit.DEGREE)) {
            sourcePrjForward = CloudTransformationUtil.ConvertType.NOCONVERT;
            sourcePrjInverse = CloudTransformationUtil.ConvertType.NOCONVERT;
            targetPrjForward = CloudTransformationUtil.parseConvertTypeFromCode(sourceEPSGCode, targetEPSGCode);
            targetPrjInverse = CloudTransformationUtil.parseConvertTypeFromCode(targetEPSGCode, sourceEPSGCode);
        } else if (targetPrj.getCoordUnit().equals(Unit.DEGREE)) {
            sourcePrjForward = CloudTransformationUtil.parseConvertTypeFromCode(targetEPSGCode, sourceEPSGCode);
            sourcePrjInverse = CloudTransformationUtil.parseConvertTypeFromCode(sourceEPSGCode, targetEPSGCode);
            targetPrjForward = CloudTransformationUtil.ConvertType.NOCONVERT;
            targetPrjInverse = CloudTransformationUtil.ConvertType.NOCONVERT;
        } else {
            sourcePrjForward = CloudTransformationUtil.parseConvertTypeFromCode(DEFAULT_EPSG_CODE, sourceEPSGCode);
            sourcePrjInverse = CloudTransformationUtil.parseConvertTypeFromCode(sourceEPSGCode, DEFAULT_EPSG_CODE);
            targetPrjForward = CloudTransformationUtil.parseConvertTypeFromCode(DEFAULT_EPSG_CODE, targetEPSGCode);
            targetPrjInverse = CloudTransformationUtil.parseConvertTypeFromCode(targetEPSGCode, DEFAULT_EPSG_CODE);
        }

    }

    @Override
    public void run(CoordSysTransRunnableArgs args) {
        // Each point is converted through a commontypes Point2D and copied back, so the caller's
        // points are modified in place; an action matching none of the four skips the conversion
        // step.
        for (Point2D point2D : args.getPoint2ds()) {
            com.torrerio.services.components.commontypes.Point2D p2 = CommontypesConversion.getPoint2D(point2D);
            if (CoordSysTransRunnableAction.TARGET_PRJ_FORWARD.equals(args.getAction())) {
                p2 = CloudTransformationUtil.convert(p2, targetPrjForward);
            } else if (CoordSysTransRunnableAction.TARGET_PRJ_INVERSE.equals(args.getAction())) {
                p2 = CloudTransformationUtil.convert(p2, targetPrjInverse);
            } else if (CoordSysTransRunnableAction.SOURCE_PRJ_FORWARD.equals(args.getAction())) {
                p2 = CloudTransformationUtil.convert(p2, sourcePrjForward);
            } else if (CoordSysTransRunnableAction.SOURCE_PRJ_INVERSE.equals(args.getAction())) {
                p2 = CloudTransformationUtil.convert(p2, sourcePrjInverse);
            }
            point2D.setX(p2.x);
            point2D.setY(p2.y);

        }
    }
}
