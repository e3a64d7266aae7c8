/*
 * Datasets content extended with a list of named dataset entries, which starts out empty.
 */
package com.torrerio.services.components.commontypes;

import com.torrerio.server.config.Named;
import com.torrerio.services.rest.commontypes.DatasetsContent;

import java.util.ArrayList;
import java.util.List;

public class DetailDatasetsInfo extends DatasetsContent {

	public List<? extends Named> datasetInfos = new ArrayList<Named>();

}
