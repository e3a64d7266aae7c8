/*
 * Stand-in for the SLD 1.0.0 JAXB bindings (net.opengis.sld.v_1_0_0) in the element-class form
 * the server was written against, which no registry serves (the served 2.6.1 bindings name and
 * type these classes otherwise). Written from the callers (ogc.SLDUtils100, wms.WMSLayerStyleHelper,
 * wms.WMSXMLEncoder111, rest.resources.impl.ManagementRestUtil): only the members they use, with
 * JAXB annotations so that SLD documents unmarshal into them for real.
 */
package net.opengis.sld.v_1_0_0;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlRootElement(name = "UserStyle")
@XmlType(propOrder = { "name", "title", "_abstract", "isDefault", "featureTypeStyle" })
@XmlAccessorType(XmlAccessType.FIELD)
public class UserStyleElement {
	@XmlElement(name = "Name")
	protected String name;
	@XmlElement(name = "Title")
	protected String title;
	@XmlElement(name = "Abstract")
	protected String _abstract;
	@XmlElement(name = "IsDefault")
	protected Boolean isDefault;
	@XmlElement(name = "FeatureTypeStyle")
	protected List<FeatureTypeStyleElement> featureTypeStyle;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getAbstract() {
		return _abstract;
	}

	public void setAbstract(String value) {
		this._abstract = value;
	}

	// IsDefault can be set but has no getter in this stub.
	public void setIsDefault(Boolean value) {
		this.isDefault = value;
	}

	public List<FeatureTypeStyleElement> getFeatureTypeStyle() {
		if (featureTypeStyle == null) {
			featureTypeStyle = new ArrayList<FeatureTypeStyleElement>();
		}
		return featureTypeStyle;
	}
}
