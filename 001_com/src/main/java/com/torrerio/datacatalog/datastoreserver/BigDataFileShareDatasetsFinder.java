/*
 * Contract for finding the datasets of a big-data file share and validating one dataset against
 * its share. It also reads CSV header names from a path, given credentials, a Kerberos setting, a
 * security flag, codeName and a separator.
 */
package com.torrerio.datacatalog.datastoreserver;

import com.torrerio.services.components.commontypes.BigDataFileShareDatasetInfo;
import com.torrerio.services.components.commontypes.BigDataFileShareInfo;
import com.torrerio.services.components.commontypes.HdfsKerberosSetting;

import java.util.List;

public interface BigDataFileShareDatasetsFinder {

    public List<BigDataFileShareDatasetInfo> findDatasets(BigDataFileShareInfo bigDataFileShareInfo);

    public boolean validate(BigDataFileShareInfo bigDataFileShareInfo, BigDataFileShareDatasetInfo bigDataFileShareDatasetInfo);

    public String[] findCSVHeadNames(String user, String password, HdfsKerberosSetting kerberosSetting, boolean securityMode, String path, String codeName, String separator);

}
