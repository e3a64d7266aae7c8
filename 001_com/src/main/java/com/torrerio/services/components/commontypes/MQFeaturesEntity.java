/*
 * Names a dataset inside a datasource; the two nested subclasses attach features either as an int
 * array or as a list of Feature objects.
 */
package com.torrerio.services.components.commontypes;

import java.util.List;

/**
 * <p>Title: MQFeaturesEntity </p>
 * <p>Description: 添加、更新、修改的实体类 </p>
 */
public class MQFeaturesEntity {

	public String datasourceName;
	public String datasetName;

	public static class MQFeaturesEntityInt extends MQFeaturesEntity {
		public int[] features;
	}

	public static class DefaultMQFeaturesEntity extends MQFeaturesEntity {
		public List<Feature> features;
	}
}
