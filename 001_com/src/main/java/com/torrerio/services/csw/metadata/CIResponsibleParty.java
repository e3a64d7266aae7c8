package com.torrerio.services.csw.metadata;

import com.torrerio.services.metadata.iso19139.IndividualName;
import com.torrerio.services.metadata.iso19139.PositionName;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * 
 * <pre>
 * &lt;complexType name="CI_ResponsibleParty_Type">
 *   &lt;sequence>
 *     &lt;element ref="{http://www.isotc211.org/2005/gmd}individualName" minOccurs="0"/>
 *     &lt;element ref="{http://www.isotc211.org/2005/gmd}positionName" minOccurs="0"/>
 *     &lt;element ref="{http://www.isotc211.org/2005/gmd}contactInfo"/>
 *     &lt;element ref="{http://www.isotc211.org/2005/gmd}role"/>
 *   &lt;/sequence>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "individualName", "positionName",
		"contactInfo", "role" })
@XmlRootElement(name = "CI_ResponsibleParty")
public class CIResponsibleParty {

	// individualName and positionName are optional and may stay null; contactInfo and role are
	// required by the schema.
	protected IndividualName individualName;
	protected PositionName positionName;
	@XmlElement(required = true)
	protected ContactInfo contactInfo;
	@XmlElement(required = true)
	protected Role role;

	/**
	 * 获取individualName属性的值。
	 * 
	 * @return possible object is {@link IndividualName }
	 * 
	 */
	public IndividualName getIndividualName() {
		return individualName;
	}

	/**
	 * 设置individualName属性的值。
	 * 
	 * @param value
	 *            allowed object is {@link IndividualName }
	 * 
	 */
	public void setIndividualName(IndividualName value) {
		this.individualName = value;
	}

	/**
	 * 获取positionName属性的值。
	 * 
	 * @return possible object is {@link PositionName }
	 * 
	 */
	public PositionName getPositionName() {
		return positionName;
	}

	/**
	 * 设置positionName属性的值。
	 * 
	 * @param value
	 *            allowed object is {@link PositionName }
	 * 
	 */
	public void setPositionName(PositionName value) {
		this.positionName = value;
	}

	/**
	 * 获取contactInfo属性的值。
	 * 
	 * @return possible object is {@link ContactInfo }
	 * 
	 */
	public ContactInfo getContactInfo() {
		return contactInfo;
	}

	/**
	 * 设置contactInfo属性的值。
	 * 
	 * @param value
	 *            allowed object is {@link ContactInfo }
	 * 
	 */
	public void setContactInfo(ContactInfo value) {
		this.contactInfo = value;
	}

	/**
	 * 获取role属性的值。
	 * 
	 * @return possible object is {@link Role }
	 * 
	 */
	public Role getRole() {
		return role;
	}

	/**
	 * 设置role属性的值。
	 * 
	 * @param value
	 *            allowed object is {@link Role }
	 * 
	 */
	public void setRole(Role value) {
		this.role = value;
	}

}
