/*
 * Describes data to import by type, path and EPSG code, and resolves that code to a projected
 * coordinate system, falling back to WGS 1984.
 */
package com.torrerio.services.components.commontypes;

import com.torrerio.services.util.PrjCoordSysConversionTool;

public class ImportDataSetting {

    private static final PrjCoordSys defaultPrjCoordSys = PrjCoordSysConversionTool.getWGS1984();

    /**
     * 数据类型
     */
    public DataType dataType;
    /**
     * 数据路径
     */
    public String dataPath;
    /**
     * 坐标系编码
     */
    public int epsgCode;

    public ImportDataSetting() {

    }

    public ImportDataSetting(DataType dataType, String dataPath) {
        this.dataType = dataType;
        this.dataPath = dataPath;
    }

    public PrjCoordSys dataPrjCoordSys() {
        // The default constructor leaves epsgCode at 0, so the fallback applies: epsgCode 0 or -1
        // both give the WGS 1984 system.
        if (epsgCode <= 0) {
            return defaultPrjCoordSys;
        } else {
            return PrjCoordSysConversionTool.getPrjCoordSys(epsgCode);
        }
    }
}
