/*
 * Exposes a WFS 1.0.0 service by handing each operation to its own delegate object and translating
 * feature type names on the way in and out. Outgoing names whose prefix or local part starts with
 * a digit get a leading 'z'. Incoming names of the form 'z' plus digit lose that 'z' and are then
 * mapped through the namespace config to the names the delegates use. Capabilities, described
 * types and feature collections are rewritten in place after the delegate returns, while
 * transactions pass through unchanged.
 */
package com.torrerio.services.wfs.v_1_0_0.impl;

import com.torrerio.services.OGCException;
import com.torrerio.services.general.ComponentsWrapper;
import com.torrerio.services.protocols.wfs.commontypes.FeatureType;
import com.torrerio.services.protocols.wfs.commontypes.Property;
import com.torrerio.services.protocols.wfs.v_1_0_0.FeatureCollection;
import com.torrerio.services.protocols.wfs.v_1_0_0.FeatureMember;
import com.torrerio.services.protocols.wfs.v_1_0_0.TransactionParameter;
import com.torrerio.services.protocols.wfs.TransactionResponse;
import com.torrerio.services.protocols.wfs.v_1_0_0.WFS100;
import com.torrerio.services.protocols.wfs.v_1_0_0.WFSCapabilities;
import com.torrerio.services.protocols.wfs.WFSQueryParameter;
import com.torrerio.services.wfs.DatasetNamespaceConfig;
import com.torrerio.services.wfs.NamespaceConfig;

import java.io.Serializable;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import javax.xml.namespace.QName;

/**
 * 默认WFS服务实现类。
 */
public class DefaultWFS implements WFS100, Serializable {
    private static final long serialVersionUID = -1177974848328990044L;
    
    private DescribeFeatureTypeImpl describeFeatureType;
    private GetCapabilitiesImpl getCapabilities;
    private GetFeatureImpl getFeature;
    private TransactionImpl transaction;
    private NamespaceConfig nsConfig;
    /**
     * Outgoing names that match get a 'z' prefix, e.g. "3dRoads" becomes "z3dRoads".
     */
    private static final Pattern START_WITH_NUMBER = Pattern.compile("^\\d.*$");
    /**
     * Incoming names that match lose their first character, so "z3dRoads" goes back to "3dRoads",
     * while "zone" is kept because its second character is not a digit.
     */
    private static final Pattern START_WITH_Z_AND_NUMBER = Pattern.compile("^z\\d.*$");
    
    /**
     * The describe delegate is built from the capabilities delegate, and the feature and
     * transaction delegates from the describe delegate, so these assignments must stay in this
     * order.
     */
    public DefaultWFS(List<Object> components, NamespaceConfig namespaceConfig) {
        ComponentsWrapper wrapper = new ComponentsWrapper(components);
        this.getCapabilities = new GetCapabilitiesImpl(wrapper, namespaceConfig);
        this.describeFeatureType = new DescribeFeatureTypeImpl(this.getCapabilities);
        this.getFeature = new GetFeatureImpl(wrapper, describeFeatureType);
        this.transaction = new TransactionImpl(wrapper, describeFeatureType);
        this.nsConfig = namespaceConfig;
    }

    @Override
    public final FeatureType[] describeFeatureType(String featureTypeNames) throws OGCException {
        // Decoding must run before getRealNames because the namespace lookup is keyed by names
        // without the 'z'.
        String names = decodeFeatureTypeNames(featureTypeNames);
        FeatureType[] result = describeFeatureType.execute(getRealNames(names));
        encode(result);
        return result;
    }

    /**
     * Applies the 'z' rule in place to each type's prefix and local part and keeps the namespace
     * URI; a null array or null entries are skipped.
     */
    private void encode(FeatureType[] result) {
        if (result == null) {
            return;
        }
        for (FeatureType featureType : result) {
            if (featureType == null) {
                continue;
            }
            QName name = featureType.name;
            if (name != null) {
                featureType.name = new QName(name.getNamespaceURI(), encode(name.getLocalPart()), encode(name.getPrefix()));
            }
        }
    }
    
    /**
     * Splits a comma list and strips the 'z' from each side of a prefix:local pair, or from the
     * whole entry when it lacks exactly one colon. It rejoins the parts with a trailing comma,
     * e.g. "z1:z2a,b" becomes "1:2a,b,".
     */
    private String decodeFeatureTypeNames(String featureTypeNames) {
        if (featureTypeNames == null) {
            return null;
        }
        String[] names = featureTypeNames.split(",");
        StringBuffer result = new StringBuffer();
        for (int i = 0; i < names.length; i++) {
            String[] qname = names[i].split(":");
            if (qname.length == 2) {
                result.append(decode(qname[0])).append(':').append(decode(qname[1])).append(',');
            } else {
                result.append(decode(names[i])).append(',');
            }
        }

        return result.toString();
    }

    private String decode(String nameNeedToDecode) {
        String result;
        if (START_WITH_Z_AND_NUMBER.matcher(nameNeedToDecode).find()) {
            result = nameNeedToDecode.substring(1);
        } else {
            result = nameNeedToDecode;
        }
        return result;
    }
    
    /**
     * Maps each prefix:local entry through the namespace config to its configured prefix and name,
     * using the first two returned elements. Entries without exactly one colon, or with no
     * mapping, are kept as given. The built string keeps the loop's trailing comma, and if fewer
     * than two characters were built the input is returned unchanged.
     */
    private String getRealNames(String featureTypeNames) {
        String names = featureTypeNames;
        StringBuffer nameBF = new StringBuffer();
        if (names != null) {
            String[] ns = names.split(",");
            for (int i = 0; i < ns.length; i++) {
                String[] qname = ns[i].split(":");
                if (qname.length != 2) {
                    nameBF.append(ns[i]).append(',');
                    continue;
                }
                String prefix = qname[0];
                String localName = qname[1];
                // The lookup key carries only the local name and prefix, with an empty namespace
                // URI.
                QName key = new QName("", localName, prefix);
                String[] realName = this.nsConfig.decodeFeatureTypeName(key);
                if (realName == null || realName.length == 0) {
                    nameBF.append(ns[i]).append(',');
                } else {
                    nameBF.append(realName[0]).append(':').append(realName[1]).append(',');    
                }
            }
        }
        if (nameBF.length() < 2) {
            return featureTypeNames;
        }
        return nameBF.substring(0, nameBF.length());
    }

    @Override
    public final WFSCapabilities getCapabilities() throws OGCException {
        WFSCapabilities capabilities = this.getCapabilities.execute();
        // Names are rewritten after the delegate returns, so the capabilities advertise
        // configured, 'z'-encoded names.
        setQName(capabilities.featureTypeList);
        return capabilities;
    }

    /**
     * The config entry for each type's prefix is read as a map from local part to dataset
     * settings. When both lookups hit, the name is replaced by the configured URL, local part and
     * prefix. The 'z' rule is applied in every case afterwards, so a configured name that starts
     * with a digit is still encoded.
     */
    private void setQName(List<FeatureType> featureTypeList) {
        for (FeatureType fType : featureTypeList) {
            QName name = fType.name;
            Map<String, DatasetNamespaceConfig> dsnsMap = 
                    (Map<String, DatasetNamespaceConfig>) this.nsConfig.get(name.getPrefix());
            if (dsnsMap != null) {
                DatasetNamespaceConfig dsns = dsnsMap.get(name.getLocalPart());
                if (dsns != null) {
                    fType.name = new QName(dsns.getNamespaceURL(), dsns.getLocalPart(), dsns.getPrefix());
                }
            }
            QName qname = fType.name;
            fType.name = new QName(qname.getNamespaceURI(), encode(qname.getLocalPart()), encode(qname.getPrefix()));
        }
    }

    /**
     * Adds 'z' only when the first character is a digit; null passes through.
     */
    private String encode(String nameToEncode) {
        if (nameToEncode == null) {
            return null;
        }
        String result = nameToEncode;
        if (START_WITH_NUMBER.matcher(result).find()) {
            result = 'z' + result;
        }
        return result;
    }

    @Override
    public final FeatureCollection getFeature(WFSQueryParameter wfsQueryParameter) throws OGCException {
        // The "z" prefix is removed before names are mapped through the namespace config, as in
        // describeFeatureType.
        wfsQueryParameter.typeName = getRealNames(decodeFeatureTypeNames(wfsQueryParameter.typeName));
        // The caller's parameter object now holds the mapped names, because typeName was
        // overwritten in place.
        FeatureCollection result = this.getFeature.execute(wfsQueryParameter);
        // Ids, type names and property prefixes are encoded back, so clients see the same 'z'
        // names they used.
        encode(result);
        return result;
    }
    
    @Override
    public final com.torrerio.services.ietf.geojson.FeatureCollection getGeojsonFeatureCollection(WFSQueryParameter wfsQueryParameter) throws OGCException {
        // Uses the same input translation as getFeature, but the GeoJSON result is returned
        // without any 'z' encoding.
        wfsQueryParameter.typeName = getRealNames(decodeFeatureTypeNames(wfsQueryParameter.typeName));
        return getFeature.executeGetGeojsonFeatureCollection(wfsQueryParameter);
    }

    /**
     * Expects a non-null collection; only the member list, members and property lists are
     * null-checked.
     */
    private void encode(FeatureCollection result) {
        List<FeatureMember> memberList = result.memberList;
        if (memberList == null) {
            return;
        }
        FeatureMember member;
        for (int i = 0; i < memberList.size(); i++) {
            member = memberList.get(i);
            if (member == null) {
                continue;
            }
            member.id = encodeFeatureID(member.id);
            if (member.type != null && member.type.name != null) {
                member.type.name = encode(member.type.name);
            }
            List<Property> propertyList = member.propertyList;
            if (propertyList == null) {
                continue;
            }
            Property property;
            for (int j = 0; j < propertyList.size(); j++) {
                property = propertyList.get(j);
                QName name = property.name;
                // Only the property prefix is encoded; the local part is kept as it is.
                property.name = new QName(name.getNamespaceURI(), name.getLocalPart(), encode(name.getPrefix()));
            }
        }

    }
    
    private QName encode(QName name) {
        return new QName(name.getNamespaceURI(), encode(name.getLocalPart()), encode(name.getPrefix()));
    }
    
    /**
     * For ids of the form a.b.c, the first two parts are encoded, e.g. "1ds.2lyr.7" becomes
     * "z1ds.z2lyr.7". Any other number of dot-separated parts leaves the id unchanged.
     */
    private String encodeFeatureID(String id) {
        if (id == null) {
            return null;
        }
        
        String[] subIDs = id.split("\\.");
        if (subIDs.length != 3) {
            return id;
        }
        return encode(subIDs[0]) + "." + encode(subIDs[1]) + "." + subIDs[2];
    }

    @Override
    public final TransactionResponse transaction(TransactionParameter transactionParameter) throws OGCException {
        TransactionResponse result = null;
        // The parameter goes straight to the delegate, with no name decoding or encoding in either
        // direction.
        result = this.transaction.execute(transactionParameter);
        return result;
    }

}
