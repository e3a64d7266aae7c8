/*
 * Applies a reversible escaping to feature type names and prefixes so that a name starting with a
 * digit can be published: on output every 'z' is doubled and a leading digit gets a 'z' in front,
 * and incoming names are decoded back. Requested names are decoded, then mapped through the
 * namespace configuration, before they reach the operation objects. Names in returned
 * capabilities, feature types and feature collections are escaped again. Transactions pass through
 * with no renaming.
 */
package com.torrerio.services.wfs;

import com.torrerio.services.OGCException;
import com.torrerio.services.general.ComponentsWrapper;
import com.torrerio.services.protocols.wfs.FeatureCollection;
import com.torrerio.services.protocols.wfs.FeatureMember;
import com.torrerio.services.protocols.wfs.FeatureType;
import com.torrerio.services.protocols.wfs.Property;
import com.torrerio.services.protocols.wfs.TransactionParameter;
import com.torrerio.services.protocols.wfs.TransactionResponse;
import com.torrerio.services.protocols.wfs.WFS;
import com.torrerio.services.protocols.wfs.WFSCapabilities;
import com.torrerio.services.protocols.wfs.WFSQueryParameter;
import com.torrerio.services.wfs.impl.DatasetNamespaceConfig;
import com.torrerio.services.wfs.impl.DescribeFeatureTypeImpl;
import com.torrerio.services.wfs.impl.GetCapabilitiesImpl;
import com.torrerio.services.wfs.impl.GetFeatureImpl;
import com.torrerio.services.wfs.impl.NamespaceConfig;
import com.torrerio.services.wfs.impl.TransactionImpl;

import java.io.Serializable;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import javax.xml.namespace.QName;

/**
 * <p>
 * Title:默认的WFS功能类
 * </p>
 * 
 */
public class DefaultWFS implements WFS, Serializable {
    private static final long serialVersionUID = -1177974848328990044L;

    private DescribeFeatureTypeImpl describeFeatureType;

    private GetCapabilitiesImpl getCapabilities;

    private GetFeatureImpl getFeature;

    private TransactionImpl transaction;

    /**
     * Maps between configured namespace names and dataset names; getRealNames reads it on requests
     * and setQName reads it on capabilities output.
     */
    private NamespaceConfig nsConfig;

    // names starting with a digit are encoded with the prefix 'z'; an existing 'z' is doubled
    private static final Pattern START_WITH_NUMBER = Pattern.compile("^\\d.*$");

    /**
     * Matches the escaped form of a leading digit: a 'z' followed by a digit. Both patterns are
     * anchored with '^', so find() only tests the start of the name.
     */
    private static final Pattern START_WITH_Z_AND_NUMBER = Pattern.compile("^z\\d.*$");

    /**
     * GetCapabilitiesImpl has to be built first because DescribeFeatureTypeImpl takes it, and
     * GetFeatureImpl and TransactionImpl take that DescribeFeatureTypeImpl, so every type lookup
     * goes back to one capabilities source over the same component wrapper.
     */
    public DefaultWFS(List<Object> periComponents, NamespaceConfig nsConfig) {
        ComponentsWrapper wrapper = new ComponentsWrapper(periComponents);
        getCapabilities = new GetCapabilitiesImpl(wrapper, nsConfig);
        describeFeatureType = new DescribeFeatureTypeImpl(getCapabilities);
        getFeature = new GetFeatureImpl(wrapper, describeFeatureType);
        transaction = new TransactionImpl(wrapper, describeFeatureType);
        this.nsConfig = nsConfig;
    }

    /**
     * Requested names are unescaped and then mapped through the namespace configuration, so they
     * can match the raw names that DescribeFeatureTypeImpl compares against. The returned types
     * are escaped in place before they go out.
     */
    public final FeatureType[] describeFeatureType(String featureTypeName) throws OGCException {
        featureTypeName = decodeFeatureTypeNames(featureTypeName);

        FeatureType[] featureTypes = describeFeatureType.execute(getRealNames(featureTypeName));
        encode(featureTypes);

        return featureTypes;
    }

    /**
     * Escapes the local part and prefix of each type's name in place and keeps the namespace URI;
     * unlike setQName, it does no namespace lookup. A null array or a null entry is skipped.
     */
    private void encode(FeatureType[] featureTypes) {
        if (featureTypes == null) {
            return;
        }
        for (FeatureType featureType : featureTypes) {
            if (featureType == null) {
                continue;
            }
            QName name = featureType.name;
            if (name != null) {
                featureType.name = new QName(name.getNamespaceURI(), this.encode(name.getLocalPart()),
                        this.encode(name.getPrefix()));
            }
        }

    }

    /**
     * 解码类型名称，例如 z42 --> 42
     */
    private String decodeFeatureTypeNames(String typeNames) {
        if (typeNames == null) {
            return null;
        }
        // A name that has prefix:localPart form is decoded part by part, and any other name is
        // decoded whole. The result keeps a trailing comma, which later split(",") calls drop as
        // an empty trailing element.
        String[] names = typeNames.split(",");
        StringBuffer realNames = new StringBuffer();
        for (int i = 0; i < names.length; i++) {
            String[] prefixLocalpart = names[i].split(":");
            if (prefixLocalpart.length == 2) {
                String prefix = prefixLocalpart[0];
                String localpart = prefixLocalpart[1];
                realNames
                        .append(decode(prefix)).append(':').append(decode(localpart)).append(',');
            } else {
                realNames.append(decode(names[i])).append(',');
            }
        }
        return realNames.toString();
    }

    /**
     * Reverses encode: it removes a 'z' that stands before a leading digit, then turns each "zz"
     * into "z". For example, "z42" gives "42", "zzone" gives "zone", and "zz1" gives "z1", because
     * the pattern needs a digit right after the first 'z'.
     */
    private String decode(String name) {
        String realname = name;
        if (START_WITH_Z_AND_NUMBER.matcher(realname).find()) {
            realname = realname.substring(1);
        }

        realname = realname.replaceAll("zz", "z");
        return realname;
    }

    /**
     * Each prefix:localPart name is passed to the namespace configuration as a QName with an empty
     * namespace URI. When a non-empty array comes back, ns[0] and ns[1] become the new prefix and
     * local part; otherwise the name is kept. A name without exactly two colon-separated parts is
     * copied unchanged.
     */
    private String getRealNames(String typeNames) {
        String tempTypeNames = typeNames;
        StringBuffer realNames = new StringBuffer();

        if (tempTypeNames != null) {
            String[] names = tempTypeNames.split(",");
            for (int i = 0; i < names.length; i++) {
                String[] prefixLocalpart = names[i].split(":");
                if (prefixLocalpart.length != 2) {
                    realNames.append(names[i]);
                    realNames.append(',');
                    continue;
                }
                String prefix = prefixLocalpart[0];
                String localpart = prefixLocalpart[1];
                QName typeName = new QName("", localpart, prefix);
                String[] ns = nsConfig.decodeFeatureTypeName(typeName);

                if (ns == null || ns.length == 0) {
                    realNames.append(names[i]);
                    realNames.append(',');
                    continue;
                }

                realNames.append(ns[0]).append(':').append(ns[1]).append(',');
            }
        }

        // A buffer shorter than two characters holds at most a comma, so the input is returned
        // instead. For example, "" builds "," and returns "", and null input builds nothing and
        // returns null.
        if (realNames.length() < 2) {
            return typeNames;
        }
        return realNames.substring(0, realNames.length());
    }

    /**
     * Names in the returned list are rewritten, so they differ from what DescribeFeatureTypeImpl
     * sees, since it reads GetCapabilitiesImpl directly.
     */
    public final WFSCapabilities getCapabilities() throws OGCException {
        WFSCapabilities capabilities = getCapabilities.execute();
        this.setQName(capabilities.featureTypeList);
        return capabilities;
    }

    /**
     * 设置WFSCapabilities中提供服务的名称和服务的具体含义
     */
    private void setQName(List<FeatureType> featureTypes) {
        // The configuration map is looked up by the type's prefix. If it holds an entry for the
        // local part, the name is replaced by that entry's namespace URL, local part and prefix.
        // The name is escaped afterwards in either case.
        for (FeatureType t : featureTypes) {
            QName qName = t.name;
            Map<String, DatasetNamespaceConfig> onePrefixMap =
                    nsConfig.get(qName.getPrefix());
            if (onePrefixMap != null) {
                DatasetNamespaceConfig sgQName =
                        onePrefixMap.get(qName.getLocalPart());
                if (sgQName != null) {
                    qName =
                            new QName(sgQName.getNamespaceURL(), sgQName.getLocalPart(), sgQName
                                    .getPrefix());
                }
            }
            t.name = new QName(qName.getNamespaceURI(), this.encode(qName.getLocalPart()), this
                    .encode(qName.getPrefix()));
        }
    }

    /**
     * Doubling 'z' has to come first; otherwise the 'z' added for a leading digit would be doubled
     * too. For example, "42" gives "z42" and "z1" gives "zz1", so decode can tell the two apart.
     * Null stays null.
     */
    private String encode(String name) {
        if (name == null) {
            return null;
        }
        String realname = name.replaceAll("z", "zz"); // 先处理字符z
        if (START_WITH_NUMBER.matcher(realname).find()) { // 再处理数字开头
            realname = "z" + realname;
        }
        return realname;
    }

    public final FeatureCollection getFeature(WFSQueryParameter queryParams) throws OGCException {
        // Names are decoded first and real names resolved second, as in describeFeatureType.
        queryParams.typeName = getRealNames(decodeFeatureTypeNames(queryParams.typeName));

        // The caller's queryParams object is changed and keeps the resolved type names afterwards.
        FeatureCollection ft = getFeature.execute(queryParams);
        this.encode(ft);
        return ft;
    }

    /**
     * Escapes member IDs and type names, but a property name gets only its prefix escaped and
     * keeps its local part. The collection itself must not be null.
     */
    private void encode(FeatureCollection ft) {

        List<FeatureMember> memberList = ft.memberList;
        if (memberList == null) {
            return;
        }
        for (int i = 0; i < memberList.size(); i++) {
            FeatureMember member = memberList.get(i);
            if (member == null) {
                continue;
            }
            member.id = encodeFeatureID(member.id);
            if (member.type != null && member.type.name != null) {
                member.type.name = this.encode(member.type.name);
            }
            List<Property> propertyList = member.propertyList;
            if (propertyList == null) {
                continue;
            }
            for (int j = 0; j < propertyList.size(); j++) {
                Property property = propertyList.get(j);
                QName name = property.name;
                property.name =
                        new QName(name.getNamespaceURI(), name.getLocalPart(), this.encode(name
                                .getPrefix()));
            }

        }
    }

    private QName encode(QName name) {
        return new QName(name.getNamespaceURI(), this.encode(name.getLocalPart()), this.encode(name
                .getPrefix()));
    }

    /**
     * An ID of the form prefix.localPart.id has its first two parts escaped, so "42.zone.7"
     * becomes "z42.zzone.7". An ID that does not split into exactly three dot-separated parts is
     * returned unchanged.
     */
    private String encodeFeatureID(String fid) {
        if (fid == null) {
            return null;
        }
        String[] split = fid.split("\\."); // prefix.localPart.id
        if (split.length != 3) {
            return fid;
        }
        return this.encode(split[0]) + "." + this.encode(split[1]) + "." + split[2];
    }

    /**
     * Names in the transaction parameter are neither decoded nor resolved here.
     */
    public final TransactionResponse transaction(TransactionParameter transactioninfo)
            throws OGCException {
        return transaction.execute(transactioninfo);
    }
}
