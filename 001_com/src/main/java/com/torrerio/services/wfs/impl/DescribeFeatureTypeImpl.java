/*
 * Answers DescribeFeatureType by filtering the feature types that GetCapabilities reports,
 * matching each requested prefix:localPart name exactly. With no names, it returns every reported
 * type. Otherwise it returns copies of the matches in request order, and it throws OGCException on
 * the first name that is malformed or unknown.
 */
package com.torrerio.services.wfs.impl;

import com.torrerio.services.OGCException;
import com.torrerio.services.protocols.wfs.FeatureType;
import com.torrerio.services.util.ResourceManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.namespace.QName;

/**
 * <p>
 * Title:DescribeFeatureType操作实现类。
 * </p>
 * 
 */
public class DescribeFeatureTypeImpl implements DescribeFeatureType, Serializable {

    /**
     * Messages are read from the resource bundle named after DefaultWFS, so the notExist key must
     * be defined there.
     */
    private static ResourceManager wfsResource =
            new ResourceManager("com.torrerio.services.wfs.DefaultWFS");

    private static final long serialVersionUID = 94517487138447163L;

    private GetCapabilities getCapabilities;

    /**
     * @param typeNms DescribeFeatureType操作请求中指定的featureType的名称，多个featuretype用","分割
     */
    @Override
    public FeatureType[] execute(String typeNms) throws OGCException {

        /**
         * 获取GetCapabilities中所有的featuretype。
         * 
         */
        List<FeatureType> features = getCapabilities.execute().featureTypeList;

        int featuresSize = features.size();

        List<FeatureType> featuresRet = new ArrayList<FeatureType>();

        // Null or empty input returns the capabilities list's own FeatureType objects rather than
        // copies.
        if (typeNms == null || typeNms.length() == 0) {
            featuresRet = features;

        } else {

            /**
             * 将请求指定的小标转换成指定的格式
             */
            String[] typeNames = typeNms.split(",");

            /**
             * 从所有获取的FeatureType中匹配出和请求的typenames中匹配的featuretype，并返回
             * 
             */
            int NamesLength = typeNames.length;
            for (int i = 0; i < NamesLength; i++) {
                boolean isFind = false;
                // Each name must be prefix:localPart; a name without a colon is reported
                // as not existing.
                String[] nameParts = typeNames[i].split(":");
                if (nameParts.length < 2) {
                    throw new OGCException(false, wfsResource.getMessage(
                            "DescribeFeatureTypeImpl.execute.featureType.notExist", typeNames[i]));
                }
                // A name with more than one colon uses only its first two parts, so "a:b:c" is
                // looked up as prefix a with local part b.
                String typeNamePrefix = nameParts[0];

                String typeNameLocalPart = nameParts[1];

                for (int j = 0; j < featuresSize; j++) {

                    QName qualifiedName = features.get(j).name;

                    // The comparison is exact and case-sensitive against the raw capability names,
                    // so callers must pass names that are already decoded and resolved, as
                    // DefaultWFS does. The first match wins, and a name requested twice is
                    // returned twice.
                    if (qualifiedName.getPrefix().equals(typeNamePrefix)
                            && qualifiedName.getLocalPart().equals(typeNameLocalPart)) {
                        featuresRet.add(new FeatureType(features.get(j)));
                        isFind = true;
                        break;
                    }
                }
                // One unknown name fails the whole request; no partial array is returned.
                if (!isFind) {
                    throw new OGCException(false, wfsResource.getMessage(
                            "DescribeFeatureTypeImpl.execute.featureType.notExist", typeNames[i]));
                }
            }
        }

        FeatureType[] featuretypes = featuresRet.toArray(new FeatureType[featuresRet.size()]);

        return featuretypes;
    }

    public DescribeFeatureTypeImpl(GetCapabilities getCapabilities) {
        this.getCapabilities = getCapabilities;
    }
}
