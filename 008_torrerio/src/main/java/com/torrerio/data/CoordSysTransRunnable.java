/*
 * Bridges a native coordinate-transform request to a Java subclass's run method. The static
 * callBack copies the native point buffers into Point2D and Point3D arrays. It takes the source
 * and target projection and the transform parameter from values preset on the runnable, or wraps
 * the native handles when none is preset, and decodes the method and action codes. It then calls
 * run, copies the possibly changed coordinates back to the native buffers, and clears only the
 * handles it wrapped itself.
 */
package com.torrerio.data;

/**
 * <p>坐标系转换执行类。</p>
 * <p>继承该类并重写 run 方法执行自定义坐标系转换。具体示例如下：</p>
 * <blockquote style="MARGIN-RIGHT: 0px">  public class CoordSysTransRunnableTest extends CoordSysTransRunnable {<br />
 * public void run(CoordSysTransRunnableArgs args) {<br />
 * Point2D[] point2ds = args.getPoint2Ds();<br />
 * int[] pointcount = new int[1];<br /> 
 * pointcount[0] = point2ds.length;      <br />
 * Point3D[] point3ds = args.getPoint3Ds(); <br />
 * CoordSysTransMethod method = null ;<br />
 * CoordSysTransParameter para = null;<br />
 * para = args.getTransParameter();<br />
 * method = args.getTransMethod();<br />
 * PrjCoordSys src = args.getSourcePrjCoordSys();<br />
 * PrjCoordSys des = args.getTargetPrjCoordSys();<br />
 * CoordSysTransRunnableAction action = args.getAction();<br />
 * switch (action){<br />
 * case COORDSYS_FORWARD_ACTION : <br />
 * CoordSysTranslator.forward(point2ds,point3ds,src,des,para,method);<br />
 * break;<br />
 * case COORDSYS_INVERSE_ACTION : <br />
 * CoordSysTranslator.inverse(point2ds,point3ds,src,des,para,method);<br />
 * break;<br />
 * default : break ;<br />
 * }<br />
 * args.setPoint2Ds(point2ds);<br />
 * args.setPoint3Ds(point3ds);<br />
 * args.setAction(action);<br />
 * try {<br />
 * CoordSysTranslator.inverse(point2ds, point3ds, src, des, para);<br />
 * } catch (Throwable throwable) {<br />
 * throwable.printStackTrace();<br />
 * }<br />
 * } <br />
 * }</blockquote>
 */
public abstract class CoordSysTransRunnable {

    /**
     * Preset values set by package code; when a field is null, callBack falls back to the matching
     * native handle it receives.
     */
    private PrjCoordSys m_sourcePrj;
    private PrjCoordSys m_targetPrj;
    private CoordSysTransMethod m_method;
    private CoordSysTransParameter m_parameter;

    public CoordSysTransRunnable() {

    }

    /**
     * 自定义坐标转换抽象方法，需重写。
     *
     * @param args 坐标系转换自定义方法入参。
     */
    public abstract void run(CoordSysTransRunnableArgs args);

    /**
     * The counts size every array and must match the native buffers behind the two point handles;
     * a count of zero yields empty arrays and no points.
     */
    static void callBack(CoordSysTransRunnable runnable, long prjSrcHandle, long prjDesHandle, long transParams, int transMethod,
                         long point2dsHandle, int point2dCount, long point3dHandle, int point3dCount, int action) {

        double[] xs = new double[point2dCount];
        double[] ys = new double[point2dCount];
        Point2D[] points2d = new Point2D[point2dCount];


        double[] xs3d = new double[point3dCount];
        double[] ys3d = new double[point3dCount];
        double[] zs3d = new double[point3dCount];
        Point3D[] points3d = new Point3D[point3dCount];

        // Fills the five preallocated arrays in place, so they must already have their final
        // lengths.
        CoordSysTranslatorNative.jni_GetPoints(point2dsHandle, xs, ys, point3dHandle, xs3d, ys3d, zs3d);
        for (int i = 0; i < points2d.length; i++) {
            points2d[i] = new Point2D(xs[i], ys[i]);
        }
        for (int i = 0; i < points3d.length; i++) {
            points3d[i] = new Point3D(xs3d[i], ys3d[i], zs3d[i]);
        }
        // These flags mark objects wrapped here from native handles, so that only those get their
        // handles cleared at the end and preset objects stay untouched.
        boolean isSourcePrjCreated = false;
        boolean isTargetPrjCreated = false;
        boolean isParaCreated = false;

        PrjCoordSys sourcePrj = runnable.getSourcePrj();
        if (sourcePrj == null) {
            // Wraps the native source handle only because no source projection was preset on this
            // runnable.
            sourcePrj = PrjCoordSys.createInstance(prjSrcHandle, false);
            isSourcePrjCreated = true;
        }

        PrjCoordSys targetPrj = runnable.getTargetPrj();
        if (targetPrj == null) {
            targetPrj = PrjCoordSys.createInstance(prjDesHandle, false);
            isTargetPrjCreated = true;
        }

        CoordSysTransParameter transParameter = runnable.getTransParameter();
        if (transParameter == null) {
            transParameter = new CoordSysTransParameter(transParams, false);
            isParaCreated = true;
        }

        // Maps the native integer codes to enum constants before they are handed to run.
        CoordSysTransMethod method = (CoordSysTransMethod) Enum.parseUGCValue(CoordSysTransMethod.class, transMethod);
        CoordSysTransRunnableAction runnableAction = (CoordSysTransRunnableAction) Enum.parseUGCValue(CoordSysTransRunnableAction.class, action);
        runnable.run(new CoordSysTransRunnableArgs(points2d, points3d, sourcePrj, targetPrj, transParameter, method, runnableAction));

        // Reads back from the same arrays passed into the args object, so changes run makes to
        // these Point objects, or to these arrays' slots, reach the native side.
        for (int k = 0; k < points2d.length; k++) {
            xs[k] = points2d[k].getX();
            ys[k] = points2d[k].getY();
        }
        for (int k = 0; k < points3d.length; k++) {
            xs3d[k] = points3d[k].getX();
            ys3d[k] = points3d[k].getY();
            zs3d[k] = points3d[k].getZ();
        }
        // Runs before any handle is cleared, so the native buffers hold the results before
        // cleanup.
        CoordSysTranslatorNative.jni_SetPoints(point2dsHandle, xs, ys, point3dHandle, xs3d, ys3d, zs3d);

        // Preset projections and parameters belong to whoever set them and are not cleared here.
        if (isSourcePrjCreated && sourcePrj != null) {
            sourcePrj.clearHandle();
        }
        if (isTargetPrjCreated && targetPrj != null) {
            targetPrj.clearHandle();
        }
        if (isParaCreated && transParameter != null) {
            transParameter.clearHandle();
        }
    }

    /**
     * Setters are package-private and getters protected, so package code presets these values and
     * subclasses can only read them.
     */
    void setSourcePrj(PrjCoordSys sourcePrj) {
        m_sourcePrj = sourcePrj;
    }

    protected PrjCoordSys getSourcePrj() {
        return m_sourcePrj;
    }

    void setTargetPrj(PrjCoordSys targetPrj) {
        m_targetPrj = targetPrj;
    }

    protected PrjCoordSys getTargetPrj() {
        return m_targetPrj;
    }

    void setTransParameter(CoordSysTransParameter para) {
        m_parameter = para;
    }

    void setTransMethod(CoordSysTransMethod method) {
        m_method = method;
    }

    protected CoordSysTransParameter getTransParameter() {
        return m_parameter;
    }

    protected CoordSysTransMethod getTransMethod() {
        return m_method;
    }
}
