/*
 * Schema encoder variant whose feature elements substitute for gml:AbstractFeature.
 */
package com.torrerio.services.wfs.v_2_0.impl;

import com.torrerio.services.wfs.commons.FeatureTypeEncoder;

public class FeatureType20Encoder extends FeatureTypeEncoder {

	@Override
	protected String featureSubstitutionGroup() {
		return "gml:AbstractFeature";
	}

}
