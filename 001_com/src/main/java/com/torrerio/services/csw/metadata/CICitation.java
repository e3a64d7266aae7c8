package com.torrerio.services.csw.metadata;

import com.torrerio.services.metadata.iso19139.Edition;
import com.torrerio.services.metadata.iso19139.Title;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * 
 * <pre>
 * &lt;complexType name="CI_CitationType">
 *   &lt;sequence>
 *     &lt;element ref="{http://www.isotc211.org/2005/gmd}title"/>
 *     &lt;element ref="{http://www.isotc211.org/2005/gmd}date"/>
 *     &lt;element ref="{http://www.isotc211.org/2005/gmd}edition" minOccurs="0"/>
 *     &lt;element ref="{http://www.isotc211.org/2005/gmd}identifier" minOccurs="0"/>
 *     &lt;element ref="{http://www.isotc211.org/2005/gmd}citedResponsibleParty" maxOccurs="unbounded" minOccurs="0"/>
 *     &lt;element ref="{http://www.isotc211.org/2005/gmd}presentationForm" minOccurs="0"/>
 *     &lt;element ref="{http://www.isotc211.org/2005/gmd}series" minOccurs="0"/>
 *     &lt;element ref="{http://www.isotc211.org/2005/gmd}otherCitationDetails" minOccurs="0"/>
 *   &lt;/sequence>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "title", "date", "edition", "identifier",
		"citedResponsibleParty", "presentationForm", "series",
		"otherCitationDetails" })
@XmlRootElement(name = "CI_Citation")
public class CICitation {

	// JAXB element order in the output follows propOrder on the class, not the order of these
	// fields.
	@XmlElement(required = true)
	protected Title title;
	// title and date are required by the schema; the others may be absent and stay null.
	@XmlElement(required = true)
	protected Date date;
	protected Edition edition;
	protected Identifier identifier;
	// Null until first read; getCitedResponsibleParty creates it on demand, so an empty list and
	// an absent element both serialize as no element.
	protected List<CitedResponsibleParty> citedResponsibleParty;
	protected PresentationForm presentationForm;
	protected Series series;
	protected OtherCitationDetails otherCitationDetails;

	/**
	 * 获取title属性的值。
	 * 
	 * @return possible object is {@link Title }
	 * 
	 */
	public Title getTitle() {
		return title;
	}

	/**
	 * 设置title属性的值。
	 * 
	 * @param value
	 *            allowed object is {@link Title }
	 * 
	 */
	public void setTitle(Title value) {
		this.title = value;
	}

	/**
	 * 获取date属性的值。
	 * 
	 * @return possible object is {@link Date }
	 * 
	 */
	public Date getDate() {
		return date;
	}

	/**
	 * 设置date属性的值。
	 * 
	 * @param value
	 *            allowed object is {@link Date }
	 * 
	 */
	public void setDate(Date value) {
		this.date = value;
	}

	/**
	 * 获取edition属性的值。
	 * 
	 * @return possible object is {@link Edition }
	 * 
	 */
	public Edition getEdition() {
		return edition;
	}

	/**
	 * 设置edition属性的值。
	 * 
	 * @param value
	 *            allowed object is {@link Edition }
	 * 
	 */
	public void setEdition(Edition value) {
		this.edition = value;
	}

	/**
	 * 获取identifier属性的值。
	 * 
	 * @return possible object is {@link Identifier }
	 * 
	 */
	public Identifier getIdentifier() {
		return identifier;
	}

	/**
	 * 设置identifier属性的值。
	 * 
	 * @param value
	 *            allowed object is {@link Identifier }
	 * 
	 */
	public void setIdentifier(Identifier value) {
		this.identifier = value;
	}

	/**
	 * Gets the value of the citedResponsibleParty property.
	 * <p>
	 * This accessor method returns a reference to the live list, not a
	 * snapshot. Therefore any modification you make to the returned list will
	 * be present inside the JAXB object. This is why there is not a
	 * <CODE>set</CODE> method for the citedResponsibleParty property.
	 * <p>
	 * For example, to add a new item, do as follows:
	 * 
	 * <pre>
	 * getCitedResponsibleParty().add(newItem);
	 * </pre>
	 * <p>
	 * Objects of the following type(s) are allowed in the list
	 * {@link CitedResponsibleParty }
	 * 
	 * 
	 */
	public List<CitedResponsibleParty> getCitedResponsibleParty() {
		// Lazily creates and keeps the list, so the caller adds to this object's own list and
		// there is no setter for it.
		if (citedResponsibleParty == null) {
			citedResponsibleParty = new ArrayList<CitedResponsibleParty>();
		}
		return this.citedResponsibleParty;
	}

	/**
	 * 获取presentationForm属性的值。
	 * 
	 * @return possible object is {@link PresentationForm }
	 * 
	 */
	public PresentationForm getPresentationForm() {
		return presentationForm;
	}

	/**
	 * 设置presentationForm属性的值。
	 * 
	 * @param value
	 *            allowed object is {@link PresentationForm }
	 * 
	 */
	public void setPresentationForm(PresentationForm value) {
		this.presentationForm = value;
	}

	/**
	 * 获取series属性的值。
	 * 
	 * @return possible object is {@link Series }
	 * 
	 */
	public Series getSeries() {
		return series;
	}

	/**
	 * 设置series属性的值。
	 * 
	 * @param value
	 *            allowed object is {@link Series }
	 * 
	 */
	public void setSeries(Series value) {
		this.series = value;
	}

	/**
	 * 获取otherCitationDetails属性的值。
	 * 
	 * @return possible object is {@link OtherCitationDetails }
	 * 
	 */
	public OtherCitationDetails getOtherCitationDetails() {
		return otherCitationDetails;
	}

	/**
	 * 设置otherCitationDetails属性的值。
	 * 
	 * @param value
	 *            allowed object is {@link OtherCitationDetails }
	 * 
	 */
	public void setOtherCitationDetails(OtherCitationDetails value) {
		this.otherCitationDetails = value;
	}

}
