/*
 * Collects the processing options for an oblique photogrammetry model and hands them to a native
 * call. The constructor turns the chosen ObliqueProcessType values into boolean flags. The setters
 * store the combine level, center, texture compression, cache file type, clipping and refinement
 * inputs. build() checks the config file and the flags, then packs everything into arrays for
 * CacheBuilderOSGBToolNative.jni_ProcessOSGB. The protected helpers pack the same state for
 * subclasses, and getClipRegionAndDiscretHandles also fills the clip region list from the clip
 * dataset. All state lives in instance fields, so the setters must run before build.
 */
package com.torrerio.data.processing;

import com.torrerio.data.ClippingType;
import com.torrerio.data.ConstraintType;
import com.torrerio.data.CoordSysTransMethod;
import com.torrerio.data.CoordSysTransParameter;
import com.torrerio.data.CoordSysTranslator;
import com.torrerio.data.CursorType;
import com.torrerio.data.DatasetType;
import com.torrerio.data.DatasetVector;
import com.torrerio.data.Geometry;
import com.torrerio.data.Point3D;
import com.torrerio.data.PrjCoordSys;
import com.torrerio.data.PrjCoordSysType;
import com.torrerio.data.Recordset;
import com.torrerio.realspace.CacheFileType;

import java.io.File;
import java.util.ArrayList;

/**
 	@function This class is used to process oblique photogrammetry models: combine nodes, compress textures, refine the grid, modify the model center and clip.
*/
public class ObliquePhotogrammetryBuilder extends com.torrerio.data.InternalHandleDisposable {

    /**
       @function Build 3D model construction class using modified model
       @param ObliqueProcessType[] processTypes：Processing type, multiple choices
    */
    public ObliquePhotogrammetryBuilder(ObliqueProcessType[] processTypes) {
        // Each entry sets one flag by its value(). Values outside 0 to 4 match no case and are
        // ignored, a repeated entry sets the same flag again, and a null array makes the loop
        // throw NullPointerException.
        for (ObliqueProcessType processType : processTypes) {
            switch (processType.value()) {
                case 0:
                    this.m_isCombineNode = true;
                    break;
                case 1:
                    this.m_isCompressTexture = true;
                    break;
                case 2:
                    this.m_isDiscret = true;
                    break;
                case 3:
                    this.m_isModifyCenter = true;
                    break;
                case 4:
                    this.m_isClipping = true;
                    break;
            }
        }
    }

    /**
    @function Is revised model center, default is false. If it is set to be modified, the position of the model is determined by the center point.
    */
    protected boolean m_isModifyCenter = false;

    /**
     * Center used by the modify-center step; build reads its x, y and z into a three-element
     * array, so a null center makes build throw.
     */
    protected Point3D m_centerP = new Point3D(0.0, 0.0, 0.0);

    /**
     * Set only by COMPRESS_TEXTURE in the constructor; it travels as the second element of the
     * process flag array, while m_compressType is passed separately as an int.
     */
    protected boolean m_isCompressTexture = false;


    /**
     * @function Texture compression type
     */
    public TextureCompressType m_compressType = TextureCompressType.TEXTURECOMPRESS_NONE;


    /**
     * Set by COMBINE_NODE; while true, build and checkParams require m_nLevel to be changed from
     * -1 first.
     */
    protected boolean m_isCombineNode = false;


    /**
     * Combine level, with -1 meaning not set; it is the first element of the int array given to
     * the native call, so setCombineLevel(3) gives {3, 0, 0} in build.
     */
    protected int m_nLevel = -1;

    /**
     * Set by CLIPPING and cleared by getClipRegionAndDiscretHandles when the clip dataset has a
     * non-earth coordinate system.
     */
    protected boolean m_isClipping = false;

    protected ClippingType m_clippingType = ClippingType.KEEPINSIDE;

    protected ConstraintType m_constraintType = ConstraintType.SOFTCONSTRAINT;


    /**
     * Clip geometries whose handles follow the refinement handle in the array from
     * getClipRegionAndDiscretHandles; geometries read from m_clipDataset are appended to whatever
     * the list already holds, including a list given through setClipRegionList.
     */
    protected ArrayList<Geometry> m_clipRegionList = new ArrayList<>();


    /**
     * Only REGION or REGION3D datasets get past setClipDataset; while null, no regions are read
     * from a dataset.
     */
    protected DatasetVector m_clipDataset = null;


    /**
     * @function Cache file type
     */

    protected CacheFileType m_fileType = CacheFileType.S3MB;

    /**
     * Set by DISCRET; while true, a refinement dataset (m_dsVector) must be set before build or
     * checkParams.
     */
    protected boolean m_isDiscret = false;

    /**
     * 细化栅格字段名
     */

    protected String m_strFieldName = "SmID";


    /**
     * 细化数据集
     */
    protected DatasetVector m_dsVector = null;

    public Point3D getPointCenter() {
        return this.m_centerP;
    }

    public void setPointCenter(Point3D centerP) {
        this.m_centerP = centerP;
    }

    public TextureCompressType getTexCompressType() {
        return this.m_compressType;
    }

    public void setTexCompressType(TextureCompressType type) {
        this.m_compressType = type;
    }


    public int getCombineLevel() {
        return this.m_nLevel;
    }

    public void setCombineLevel(int nLevel) {
        this.m_nLevel = nLevel;
    }


    public DatasetVector getRegionDataset() {
        return this.m_dsVector;
    }

    public void setRegionDataset(DatasetVector dsVector) {
        this.m_dsVector = dsVector;
    }


    public String getFieldName() {
        return this.m_strFieldName;
    }

    public void setFieldName(String strFieldName) {
        this.m_strFieldName = strFieldName;
    }


    /**
     * @function Get file type
     */
    public CacheFileType getFileType() {
        return this.m_fileType;
    }

    /**
     * @function Set the file type
     */
    public void setFileType(CacheFileType fileType) {
        // OSGB is rejected here, so through this setter the type stays S3MB, the default, or takes
        // some value other than OSGB.
        if (CacheFileType.OSGB == fileType) {
            throw new IllegalArgumentException("Unsupported file type");
        }
        this.m_fileType = fileType;
    }


    /**
     * @function Get clipping type
     */
    public ClippingType getClippingType() {
        return this.m_clippingType;
    }

    /**
     * @function Set clipping type
     */
    public void setClippingType(ClippingType clippingType) {
        this.m_clippingType = clippingType;
    }

    /**
     * @function Get clipping constraint type
     */
    public ConstraintType getConstraintType() {
        return this.m_constraintType;
    }

    /**
     * @function Set clipping constraint type
     */
    public void setConstraintType(ConstraintType constraintType) {
        this.m_constraintType = constraintType;
    }


    /**
     * @function Gets a list of clipping regions
     */
    public ArrayList<Geometry> getClipRegionList() {
        return this.m_clipRegionList;
    }

    /**
     * @function Set clipping region list
     */
    public void setClipRegionList(ArrayList<Geometry> clipRegionList) {
        this.m_clipRegionList = clipRegionList;
    }


    /**
     * @function Gets a Region dataset or region 3D dataset
     */
    public DatasetVector getClipDataset() {
        return this.m_clipDataset;
    }

    /**
     * @function Set the Region dataset or region 3D dataset
     */
    public void setClipDataset(DatasetVector clipDataset) {
        // getType is called before anything else, so a null dataset throws NullPointerException
        // rather than IllegalArgumentException.
        DatasetType type = clipDataset.getType();
        if (type != DatasetType.REGION && type != DatasetType.REGION3D) {
            throw new IllegalArgumentException("Clip Dataset Type should be Region or Region3D");
        }
        this.m_clipDataset = clipDataset;
    }


    /**
     * Flag order is combine, compress texture, refine, modify center, the same order build() uses
     * for its own array.
     */
    protected boolean[] getProcessTypes() {
        boolean[] processType = {
                m_isCombineNode,
                m_isCompressTexture,
                m_isDiscret,
                m_isModifyCenter
        };
        return processType;
    }

    protected int[] getEnumTypes() {
        // 515 is the starting value. OSGB gives 505 and S3M gives 511, so S3MB and any other file
        // type stay at 515. The four ints go out as file type code, compression, clipping type and
        // constraint type, each taken through value().
        int type = 515;

        if (this.m_fileType == CacheFileType.OSGB) {
            type = 505;
        } else if (this.m_fileType == CacheFileType.S3M) {
            type = 511;
        }

        int[] enumType = {
                type,
                m_compressType.value(),
                m_clippingType.value(),
                m_constraintType.value()
        };
        return enumType;
    }

    /**
     * Reads clip regions from m_clipDataset, converting each geometry to longitude/latitude unless
     * it is already in it, then returns a handle array. Index 0 holds the refinement dataset
     * handle or 0, and indices 1 to n hold the clip region handles. For example, no refinement
     * dataset and two clip regions give {0, h1, h2}.
     */
    protected long[] getClipRegionAndDiscretHandles() {
        if (this.m_clipDataset != null) {
            PrjCoordSys srcPrj = m_clipDataset.getPrjCoordSys();
            Recordset recordset = m_clipDataset.getRecordset(false, CursorType.STATIC);
            // A non-earth coordinate system is not converted, so clipping is switched off and no
            // geometries are added; the recordset is still disposed below.
            if (srcPrj.getType()== PrjCoordSysType.PCS_NON_EARTH){
                this.m_isClipping=false;
            } else {
                recordset.moveFirst();
                PrjCoordSys dstPrj = new PrjCoordSys();
                dstPrj.setType(PrjCoordSysType.PCS_EARTH_LONGITUDE_LATITUDE);

                // clip regions are passed to the native side in longitude/latitude
                while(!recordset.isEOF()) {
                    Geometry geo = recordset.getGeometry();
                    // Geometries already in longitude/latitude are added as read; the others are
                    // converted in place by CoordSysTranslator with default parameters and the
                    // abridged Molodensky method.
                    if (srcPrj.getType()!=PrjCoordSysType.PCS_EARTH_LONGITUDE_LATITUDE) {
                        CoordSysTranslator.convert(geo,srcPrj,dstPrj,new CoordSysTransParameter(), CoordSysTransMethod.MTH_MOLODENSKY_ABRIDGED);
                    }
                    this.m_clipRegionList.add(geo);
                    recordset.moveNext();
                }
            }
            // Runs on both branches, after the loop has read every record.
            recordset.dispose();
        }

        // One slot more than the region count, because slot 0 is reserved for the refinement
        // dataset.
        long[] handles = new long[this.m_clipRegionList.size() + 1];
        handles[0] = 0;
        if (this.m_dsVector != null) {
            handles[0] = com.torrerio.data.InternalHandle.getHandle(this.m_dsVector);
        }

        for (int i = 0; i < this.m_clipRegionList.size(); i++) {
            handles[i + 1] = com.torrerio.data.InternalHandle.getHandle(this.m_clipRegionList.get(i));
        }

        return handles;
    }

    /**
     * Refinement needs a region dataset, and node combining needs a level other than -1. Both
     * failures are reported as NullPointerException, the first with a message loaded from the
     * resource table.
     */
    protected void checkParams() {
        if (m_isDiscret && m_dsVector == null) {
            String strError = InternalResource.loadString("dataset", "Global_ArgumentNull", "processing_resources");
            throw new NullPointerException(strError);
        }
        if (m_isCombineNode && m_nLevel == -1) {
            throw new NullPointerException("Combine Level should bigger than 0");
        }
    }

    /**
     * @function Build 3D model
     * @param scpPath Path of the SCP config file
     * @param outputFolder Export directory
     * @param nThreadCount Number of threads
     */
    public boolean build(String scpPath, String outputFolder, int nThreadCount) {

        // A missing config file is reported as NullPointerException before any other check.
        File scpFile = new File(scpPath);
        if (!scpFile.exists()) {
            throw new NullPointerException("Input config file non-exist");
        }
        // Zero stands for no refinement dataset.
        long discretHandle = 0;
        if (m_dsVector != null) {
            discretHandle = com.torrerio.data.InternalHandle.getHandle(m_dsVector);
        }

        boolean[] processType = {
                m_isCombineNode,
                m_isCompressTexture,
                m_isDiscret,
                m_isModifyCenter
        };

        // Same checks as checkParams, made after the handle and flag array are built but before
        // the native call.
        if (m_isDiscret && m_dsVector == null) {
            String strError = InternalResource.loadString("dataset", "Global_ArgumentNull", "processing_resources");
            throw new NullPointerException(strError);
        }
        if (m_isCombineNode && this.m_nLevel == -1) {
            throw new NullPointerException("Combine Level should bigger than 0");
        }

        // The subclass passes level, row and column in this same three-int shape to its own native
        // call; here the last two are fixed at zero.
        int[] nValues = {
                this.m_nLevel,
                0,
                0
        };

        double[] oriPoint =
                {
                        this.m_centerP.getX(),
                        this.m_centerP.getY(),
                        this.m_centerP.getZ()
                };

        // 505 is the starting value here, so S3MB gives 515, S3M gives 511, and OSGB or any other
        // type gives 505.
        int type = 505;
        if (this.m_fileType == CacheFileType.S3MB) {
            type = 515;
        } else if (this.m_fileType == CacheFileType.S3M) {
            type = 511;
        }

        // Returns the native call's boolean result directly.
        return CacheBuilderOSGBToolNative.jni_ProcessOSGB(scpPath, outputFolder, processType, nValues, this.m_compressType.value(), discretHandle, this.m_strFieldName, oriPoint, nThreadCount, type);
    }

    @Override
    public void dispose() {
        // Releases the native handle through clearHandle; the datasets and geometries held in
        // fields are not disposed here.
        this.clearHandle();
    }
}
