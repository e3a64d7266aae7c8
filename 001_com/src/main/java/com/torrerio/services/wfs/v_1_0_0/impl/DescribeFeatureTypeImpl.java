/*
 * Resolves a comma-separated list of qualified type names against the feature types reported by
 * the capabilities service, and returns copies of the matches in request order. A null or empty
 * name returns every advertised feature type. Any unmatched name aborts the whole call with an
 * OGCException.
 */
package com.torrerio.services.wfs.v_1_0_0.impl;

import com.torrerio.services.OGCException;
import com.torrerio.services.protocols.wfs.commontypes.FeatureType;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.wfs.v_1_0_0.DescribeFeatureType;
import com.torrerio.services.wfs.v_1_0_0.GetCapabilities;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.namespace.QName;

public class DescribeFeatureTypeImpl implements DescribeFeatureType,Serializable {
	private static ResourceManager wfsResource = new ResourceManager("com.torrerio.services.wfs.DefaultWFS");
	private static final long serialVersionUID = 94517487138447163L;
	private GetCapabilities getCapabilities;

	public FeatureType[] execute(String typeName) throws OGCException {
		// Fetched on every call, so results follow the capabilities cache of the supplied
		// GetCapabilities.
		List featureTypeList = getCapabilities.execute().featureTypeList;
		int typeCount = featureTypeList.size();
		List types = new ArrayList();

		if (typeName == null || typeName.length() == 0) {
			types = featureTypeList;
		} else {
			// Each entry must be "prefix:localpart". An entry with no colon is reported as an
			// unknown feature type, and any text after a second colon is ignored.
			String[] names = typeName.split(",");
			int k = names.length;

			for (int i = 0; i < k; i++) {
				boolean found = false;
				if (names[i].split(":").length < 2) {
					throw new OGCException(false,
							wfsResource.getMessage(
							"DescribeFeatureTypeImpl.execute.featureType.notExist",names[i]));
				}
				String prefix = names[i].split(":")[0];
				String localpart = names[i].split(":")[1];
				// Linear scan comparing the prefix and local part of each type's QName; the first
				// match wins, so "ds:Roads" takes only a type with prefix "ds" and local part
				// "Roads".
				for (int j = 0; j < typeCount; j++) {
					QName qname = ((FeatureType) featureTypeList.get(j)).name;
					if (qname.getPrefix().equals(prefix)
							&& qname.getLocalPart().equals(localpart)) {
						types.add(new FeatureType( (FeatureType) featureTypeList.get(j)));
						found = true;
						break;
					}
				}
				if (!found) {
					throw new OGCException(false,
							wfsResource.getMessage(
							"DescribeFeatureTypeImpl.execute.featureType.notExist",names[i]));
				}
			}
		}

		return (FeatureType[]) types.toArray(new FeatureType[types.size()]);
	}

	public DescribeFeatureTypeImpl(GetCapabilities getCapabilities) {
		this.getCapabilities = getCapabilities;
	}
}
