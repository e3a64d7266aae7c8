package com.torrerio.services.csw.metadata;

import com.torrerio.services.metadata.iso19139.Name;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * 
 * <pre>
 * &lt;complexType name="CI_SeriesType">
 *   &lt;sequence>
 *     &lt;element ref="{http://www.isotc211.org/2005/gmd}name"/>
 *     &lt;element ref="{http://www.isotc211.org/2005/gmd}issueIdentification"/>
 *     &lt;element ref="{http://www.isotc211.org/2005/gmd}page"/>
 *   &lt;/sequence>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "name", "issueIdentification", "page" })
@XmlRootElement(name = "CI_Series")
public class CISeries {

	// name, issueIdentification and page are all required and come out in that order.
	@XmlElement(required = true)
	protected Name name;
	@XmlElement(required = true)
	protected IssueIdentification issueIdentification;
	@XmlElement(required = true)
	protected Page page;

	/**
	 * 获取name属性的值。
	 * 
	 * @return possible object is {@link Name }
	 * 
	 */
	public Name getName() {
		return name;
	}

	/**
	 * 设置name属性的值。
	 * 
	 * @param value
	 *            allowed object is {@link Name }
	 * 
	 */
	public void setName(Name value) {
		this.name = value;
	}

	/**
	 * 获取issueIdentification属性的值。
	 * 
	 * @return possible object is {@link IssueIdentification }
	 * 
	 */
	public IssueIdentification getIssueIdentification() {
		return issueIdentification;
	}

	/**
	 * 设置issueIdentification属性的值。
	 * 
	 * @param value
	 *            allowed object is {@link IssueIdentification }
	 * 
	 */
	public void setIssueIdentification(IssueIdentification value) {
		this.issueIdentification = value;
	}

	/**
	 * 获取page属性的值。
	 * 
	 * @return possible object is {@link Page }
	 * 
	 */
	public Page getPage() {
		return page;
	}

	/**
	 * 设置page属性的值。
	 * 
	 * @param value
	 *            allowed object is {@link Page }
	 * 
	 */
	public void setPage(Page value) {
		this.page = value;
	}

}
