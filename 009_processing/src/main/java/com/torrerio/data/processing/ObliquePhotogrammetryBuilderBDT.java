/*
 * Extends the oblique builder with a tile row and column, a bounding-output flag, root node names
 * and an optional tile storage connection. It passes these together with the inherited state to
 * CacheBuilderOSGBToolNative.jni_ProcessOSGB2. It reuses the parent's packing helpers instead of
 * building the handle, flag and enum arrays itself.
 */
package com.torrerio.data.processing;

import com.torrerio.data.Point3D;
import com.torrerio.tilestorage.TileStorageConnection;

import java.io.File;
import java.util.ArrayList;

class ObliquePhotogrammetryBuilderBDT extends ObliquePhotogrammetryBuilder
{
    public ObliquePhotogrammetryBuilderBDT(ObliqueProcessType[] processTypes) {
        super(processTypes);
    }

    boolean m_bSaveBounding2File = false;

    /**
     * Row and column default to -1 and are sent as the second and third attribute values.
     */
    private int m_nRow = -1;
    private int m_nCol = -1;

    /**
     * @return the m_bSaveBounding2File
     */
    boolean isSaveBounding2File() {
        return m_bSaveBounding2File;
    }

    /**
     * @param isSaveBounding2File the m_bSaveBounding2File to set
     */
    void setIsSaveBounding2File(boolean isSaveBounding2File) {
        this.m_bSaveBounding2File = isSaveBounding2File;
    }


    /**
     * @return the m_nRow
     */
    int getLevelRow() {
        return m_nRow;
    }

    /**
     * @param row the m_nRow to set
     */
    void setLevelRow(int row) {
        this.m_nRow = row;
    }

    /**
     * @return the m_nCol
     */
    int getLevelCol() {
        return m_nCol;
    }

    /**
     * @param col the m_nCol to set
     */
    void setLevelCol(int col) {
        this.m_nCol = col;
    }

    /**
     * Checks the config file and the root node list, then gathers handles, process flags, the
     * parameter check, attributes, center and root names in that order. Handles are collected
     * before checkParams, so the clip dataset is read and its geometries added to the list even
     * when the check then throws.
     */
    boolean build(String scpPath, String outputFolder, ArrayList<String> arryRootNode, TileStorageConnection mongoConn) {
        File scpFile = new File(scpPath);
        if (!scpFile.exists()) {
            throw new NullPointerException("Input config file non-exist");
        }

        // A null list throws on size(); an empty one is reported as NullPointerException.
        if (arryRootNode.size() == 0) {
            throw new NullPointerException("Input root node null");
        }

        long[] nValues = super.getClipRegionAndDiscretHandles();

        boolean[] processType = super.getProcessTypes();

        checkParams();

        int[] arryAttribute = {
                super.getCombineLevel(),
                this.getLevelRow(),
                this.getLevelCol()
        };

        Point3D pt = super.getPointCenter();

        double[] oriPoint = {
                pt.getX(),
                pt.getY(),
                pt.getZ()
        };

        String[] arryRootNodes = new String[arryRootNode.size()];
        arryRootNode.toArray(arryRootNodes);

        // Stays null without a connection; otherwise it holds five strings in fixed order: server,
        // database, name, user and password.
        String[] mongoDBInfo = null;
        if (mongoConn != null) {
            mongoDBInfo = new String[5];
            mongoDBInfo[0] = mongoConn.getServer();
            mongoDBInfo[1] = mongoConn.getDatabase();
            mongoDBInfo[2] = mongoConn.getName();
            mongoDBInfo[3] = mongoConn.getUser();
            mongoDBInfo[4] = mongoConn.getPassword();
        }

        return CacheBuilderOSGBToolNative.jni_ProcessOSGB2(scpPath, outputFolder, processType, arryAttribute, super.getEnumTypes(),
                nValues, super.m_strFieldName, oriPoint, arryRootNodes, mongoDBInfo, this.isSaveBounding2File());
    }
}
