/**
 * The ISO 19139 metadata elements of the catalogue, in the gmd namespace that their schema
 * fragments name.
 */
@XmlSchema(namespace = "http://www.isotc211.org/2005/gmd", elementFormDefault = XmlNsForm.QUALIFIED)
package com.torrerio.services.csw.metadata;

import javax.xml.bind.annotation.XmlNsForm;
import javax.xml.bind.annotation.XmlSchema;
