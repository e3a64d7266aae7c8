package com.torrerio.services.csw.metadata;

import com.torrerio.services.metadata.iso19139.Facsimile;
import com.torrerio.services.metadata.iso19139.Voice;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * 
 * <pre>
 * &lt;complexType name="CI_Telephone_Type">
 *   &lt;sequence>
 *     &lt;element ref="{http://www.isotc211.org/2005/gmd}voice"/>
 *     &lt;element ref="{http://www.isotc211.org/2005/gmd}facsimile"/>
 *   &lt;/sequence>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "voice", "facsimile" })
@XmlRootElement(name = "CI_Telephone")
public class CITelephone {

	// voice and facsimile are both required by the schema and are written voice first.
	@XmlElement(required = true)
	protected Voice voice;
	@XmlElement(required = true)
	protected Facsimile facsimile;

	/**
	 * 获取voice属性的值。
	 * 
	 * @return possible object is {@link Voice }
	 * 
	 */
	public Voice getVoice() {
		return voice;
	}

	/**
	 * 设置voice属性的值。
	 * 
	 * @param value
	 *            allowed object is {@link Voice }
	 * 
	 */
	public void setVoice(Voice value) {
		this.voice = value;
	}

	/**
	 * 获取facsimile属性的值。
	 * 
	 * @return possible object is {@link Facsimile }
	 * 
	 */
	public Facsimile getFacsimile() {
		return facsimile;
	}

	/**
	 * 设置facsimile属性的值。
	 * 
	 * @param value
	 *            allowed object is {@link Facsimile }
	 * 
	 */
	public void setFacsimile(Facsimile value) {
		this.facsimile = value;
	}

}
