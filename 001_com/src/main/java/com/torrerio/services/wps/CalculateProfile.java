/*
 * Runs a profile calculation for a WPS Execute request against a SpatialAnalyst and returns it in
 * one of three forms. setAnalystParameter copies the request's data inputs into the instance
 * fields; executeGML calls it itself, while executeJSON and executePNG read the fields as they
 * stand, so a caller must fill them first. executeGML flattens the result's point arrays into line
 * geometries of a ProcessResult, executeJSON hands back the raw ProfileResult, and executePNG
 * draws the first profile part as a polyline and saves it as a PNG file. A null SpatialAnalyst
 * always raises an OGCException with code InvalidParameterValue.
 */
package com.torrerio.services.wps;

import com.torrerio.services.OGCException;
import com.torrerio.services.components.SpatialAnalyst;
import com.torrerio.services.components.commontypes.Geometry;
import com.torrerio.services.components.commontypes.GeometryType;
import com.torrerio.services.components.commontypes.Point2D;
import com.torrerio.services.components.commontypes.ProfileResult;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.TileTool;
import com.torrerio.services.util.Tool;
import com.torrerio.services.utils.Utils;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import net.opengis.wps.v_1_0_0.Execute;
import net.opengis.wps.v_1_0_0.InputType;

public class CalculateProfile {
    /**
     * Shared message lookup used to build the text of every OGCException thrown here.
     */
    public static final ResourceManager WPS_RESOURCE = new ResourceManager("com.torrerio.services.wps.WPSResource");

    private Double resampleTolerance = 0.0;
    private String calculateDataSet = "";    
    private Geometry line = null;
    private String outputFormat = "GML";
    /**
     * The 600 by 400 defaults match the fallbacks passed to Utils.getInteger in
     * setAnalystParameter.
     */
    private int imageWidth = 600;
    private int imageHeight = 400;

    /**
     * @return the imageWidth
     */
    public int getImageWidth() {
        return imageWidth;
    }

    /**
     * @param imageWidth
     *            the imageWidth to set
     */
    public void setImageWidth(int imageWidth) {
        this.imageWidth = imageWidth;
    }

    /**
     * @return the imageHeight
     */
    public int getImageHeight() {
        return imageHeight;
    }

    /**
     * @param imageHeight
     *            the imageHeight to set
     */
    public void setImageHeight(int imageHeight) {
        this.imageHeight = imageHeight;
    }

    /**
     * @return the outputFormat
     */
    public String getOutputFormat() {
        return outputFormat;
    }

    /**
     * @param outputFormat
     *            the outputFormat to set
     */
    public void setOutputFormat(String outputFormat) {
        this.outputFormat = outputFormat;
    }

    /**
     * @return the line
     */
    public Geometry getLine() {
        return line;
    }

    /**
     * @param line
     *            the line to set
     */
    public void setLine(Geometry line) {
        this.line = line;
    }

    /**
     * @return the calculateDataSet
     */
    public String getCalculateDataSet() {
        return calculateDataSet;
    }

    /**
     * @param calculateDataSet
     *            the calculateDataSet to set
     */
    public void setCalculateDataSet(String calculateDataSet) {
        this.calculateDataSet = calculateDataSet;
    }

    /**
     * @return the resampleTolerance
     */
    public Double getResampleTolerance() {
        return resampleTolerance;
    }

    /**
     * @param resampleTolerance
     *            the resampleTolerance to set
     */
    public void setResampleTolerance(Double resampleTolerance) {
        this.resampleTolerance = resampleTolerance;
    }

    
    // 解析空间几何信息
    public void setAnalystParameter(Execute execute) throws OGCException {
        // Identifiers are matched ignoring case and unknown ones are skipped; if an identifier
        // repeats, the later input overwrites the earlier one.
        if (execute.isSetDataInputs()) {
            List<InputType> input = (List<InputType>) (List) execute.getDataInputs().getInput();
            for (InputType inputType : input) {
                String identifier = inputType.getIdentifier().getValue();
                String value = Utils.getValueByInput(inputType);
                if ("dataSet".equalsIgnoreCase(identifier)) {
                    setCalculateDataSet(value);
                } else if ("line".equalsIgnoreCase(identifier)) {
                    Geometry geometry = Utils.setGeometry(inputType, true);
                    setLine(geometry);
                } else if ("resampleTolerance".equalsIgnoreCase(identifier)) {
                    setResampleTolerance(Utils.getDouble(value, 0.0));
                } else if ("outputFormat".equalsIgnoreCase(identifier)) {
                    setOutputFormat(value);
                } else if ("imageWidth".equalsIgnoreCase(identifier)) {
                    setImageWidth(Utils.getInteger(value, 600));
                } else if ("imageHeight".equalsIgnoreCase(identifier)) {
                    setImageHeight(Utils.getInteger(value, 400));
                }
            }
        }
        // Checked after the loop, so a request with no data inputs at all also fails here, since
        // the field starts as an empty string.
        if (getCalculateDataSet().isEmpty()) {
            throw new OGCException(false, WPS_RESOURCE.getMessage("WPSServlet.ParameterNotFound", "dataSet"),
                    "InvalidParameterValue", null);
        }
    }


    public ProcessResult executeGML(SpatialAnalyst spatialAnalyst, Execute execute) throws OGCException {
        // Parameters are parsed before the SpatialAnalyst null check, so a missing dataSet is
        // reported even when the component is also absent.
        setAnalystParameter(execute);
        if(spatialAnalyst != null) {
            ProfileResult result = spatialAnalyst.calculateProfile(getCalculateDataSet(), getLine(), getResampleTolerance());
            if(result != null){
                ProcessResult pResult = new ProcessResult();
                pResult.outputFormat = getOutputFormat();
                pResult.message = result.message;
                pResult.succeed = result.succeed;
                
                // All parts of the profile are concatenated in order into one LINE geometry; for
                // example parts of 3 and 2 points give a single 5-point line.
                if(result.profile != null ){
                    Geometry pointGeometry = new Geometry();
                    pointGeometry.type = GeometryType.LINE;
                    List<Point2D> list = new ArrayList<Point2D>();
                    for (int i = 0; i < result.profile.length; i++) {
                        for (int j = 0; j < result.profile[i].points.length; j++) {
                            list.add(result.profile[i].points[j]);
                        }
                    }
                    pointGeometry.points = list.toArray(new Point2D[list.size()]);
                    pResult.geometrys.add(pointGeometry);
                }

                // Added after the profile geometry, so when both are present the profile line is
                // always at index 0 and the coordinate line at index 1 of geometrys.
                if(result.xyCoordinate != null){
                    Geometry pointCoordinate = new Geometry();
                    pointCoordinate.type = GeometryType.LINE;
                    List<Point2D> list = new ArrayList<Point2D>();
                    for (int i = 0; i < result.xyCoordinate.length; i++) {
                        for (int j = 0; j < result.xyCoordinate[i].points.length; j++) {
                            list.add(result.xyCoordinate[i].points[j]);
                        }
                    }
                    pointCoordinate.points = list.toArray(new Point2D[list.size()]);
                    pResult.geometrys.add(pointCoordinate);
                }
                return pResult;
            }
        }else {
            throw new OGCException(false, WPS_RESOURCE.getMessage("WPSServlet.Component.null", "SpatialAnalyst"),
                    "InvalidParameterValue", null);
        }
        // Reached only when the SpatialAnalyst returned no result.
        return null;
    }

    public ProfileResult executeJSON(SpatialAnalyst spatialAnalyst, Execute execute) throws OGCException {
        if(spatialAnalyst != null) {
            // Uses the current field values without parsing execute, so setAnalystParameter or the
            // setters must run beforehand.
            return spatialAnalyst.calculateProfile(getCalculateDataSet(), getLine(), getResampleTolerance());
        }else {
            throw new OGCException(false, WPS_RESOURCE.getMessage("WPSServlet.Component.null", "SpatialAnalyst"),
                    "InvalidParameterValue", null);
        }
    }

    public boolean executePNG(SpatialAnalyst spatialAnalyst, Execute execute, String outputFileName) throws OGCException {
        if(spatialAnalyst != null) {
            ProfileResult result = spatialAnalyst.calculateProfile(getCalculateDataSet(), getLine(), getResampleTolerance());
            // A missing or empty profile yields false without drawing or writing any file.
            if (result == null || result.profile == null || result.profile.length == 0) {
                return false;
            }
            // Only the first profile part is drawn; any further parts are ignored.
            return writeProfileImage(result.profile[0], getImageWidth(), getImageHeight(), outputFileName);
        }else {
            throw new OGCException(false, WPS_RESOURCE.getMessage("WPSServlet.Component.null", "SpatialAnalyst"),
                    "InvalidParameterValue", null);
        }
    }

    private boolean writeProfileImage(Geometry profile, int width, int height, String outputFileName) {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics gr = image.getGraphics();
        gr.setColor(Color.WHITE);
        gr.fillRect(0, 0, width, height);
        gr.setColor(Color.BLUE);

        // Starting at 0 means a profile whose heights are all zero or negative leaves maxValue at
        // 0, and the divisor below falls back to 1.
        double maxValue = 0;
        for (int i = 0; i < profile.points.length; i++) {
            if (profile.points[i].y > maxValue) {
                maxValue = (int) profile.points[i].y;
            }
        }

        // Points are spread evenly across the width regardless of their x values; with width 600
        // and 5 points each step is 120, placing vertices at x = 0, 120, 240, 360 and 480.
        double intervalX = (double) width / profile.points.length;
        // Heights are scaled so the largest y reaches the image height; with height 400 and
        // maxValue 200 the scale is 2, so y = 100 maps to 400 - 200 - 3 = 197 pixels from the top.
        double scaleY = height / (maxValue == 0 ? 1 : maxValue);
        // Draws segments between consecutive points, so a profile with fewer than two points still
        // produces a plain white image.
        for (int i = 0; i < profile.points.length - 1; i++) {
            gr.drawLine((int) (intervalX * i), (int) (height - profile.points[i].y * scaleY) - 3,
                    (int) (intervalX * (i + 1)), (int) (height - profile.points[i + 1].y * scaleY) - 3);
        }
        gr.dispose();
        String iserverHome = Tool.getIserverHome();
        // The image is saved under the output/pic folder of the directory returned by
        // Tool.getIserverHome.
        File targetFile = new File(iserverHome + "/output/pic/" + outputFileName);
        if (!targetFile.getParentFile().exists()) {
            // A failure to create the parent folder returns false instead of throwing.
            if (!targetFile.getParentFile().mkdirs()) {
                return false;
            }
        }
        // An existing file of the same name is removed first; if removal fails, false is returned
        // and the old file is left in place.
        if (targetFile.exists()) {
            if (!targetFile.delete()) {
                return false;
            }
        }

        // The stream is closed by try-with-resources even when encoding or writing fails, and any
        // IOException is turned into a false return.
        try (FileOutputStream fos = new FileOutputStream(targetFile)) {
            fos.write(TileTool.getBytesFromBufferedImage(image, "PNG"));
            fos.flush();
        } catch (IOException e) {
            return false;
        }
        return true;
    }
}
