/**
 * Elements mapped in this package default to the qualified gmd namespace unless they name their
 * own, as the gco fields do.
 */
@XmlSchema(namespace = "http://www.isotc211.org/2005/gmd", elementFormDefault = XmlNsForm.QUALIFIED)
package com.torrerio.services.metadata.iso19139;

import javax.xml.bind.annotation.XmlNsForm;
import javax.xml.bind.annotation.XmlSchema;
