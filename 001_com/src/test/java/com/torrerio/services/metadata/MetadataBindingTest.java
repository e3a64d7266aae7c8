package com.torrerio.services.metadata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.torrerio.services.metadata.iso19139.Address;
import com.torrerio.services.metadata.iso19139.CIAddress;
import com.torrerio.services.metadata.iso19139.CIContact;
import com.torrerio.services.metadata.iso19139.CIResponsibleParty;
import com.torrerio.services.metadata.iso19139.City;
import com.torrerio.services.metadata.iso19139.Contact;
import com.torrerio.services.metadata.iso19139.ContactInfo;
import com.torrerio.services.metadata.iso19139.FileIdentifier;
import com.torrerio.services.metadata.iso19139.MDMetadata;
import com.torrerio.services.metadata.iso19139.OrganisationName;
import com.torrerio.services.metadata.smmd2007.MdContact;
import com.torrerio.services.metadata.smmd2007.Metadata;

import java.io.StringReader;
import java.io.StringWriter;

import javax.xml.bind.JAXBContext;

import org.junit.Test;

/**
 * JAXB round trips of an ISO 19139 record and an smmd2007 record through XML text, with no server
 * involved.
 */
public class MetadataBindingTest {

    @Test
    public void iso19139RecordWritesGmdElementsAndReadsBack() throws Exception {
        // Every gmd property element wraps its type element, so each value sits one wrapper
        // deeper: contact, then CI_ResponsibleParty, and so on.
        MDMetadata record = new MDMetadata();
        FileIdentifier id = new FileIdentifier();
        id.setCharacterString("rec-42");
        record.setFileIdentifier(id);
        OrganisationName organisation = new OrganisationName();
        organisation.setCharacterString("Survey Office");
        City city = new City();
        city.setCharacterString("Lyon");
        CIAddress ciAddress = new CIAddress();
        ciAddress.setCity(city);
        Address address = new Address();
        address.setCIAddress(ciAddress);
        CIContact ciContact = new CIContact();
        ciContact.setAddress(address);
        ContactInfo contactInfo = new ContactInfo();
        contactInfo.setCIContact(ciContact);
        CIResponsibleParty party = new CIResponsibleParty();
        party.setOrganisationName(organisation);
        party.setContactInfo(contactInfo);
        Contact contact = new Contact();
        contact.setCIResponsibleParty(party);
        record.setContact(contact);

        // The context is built from the root class alone; the nested types are reached from it.
        JAXBContext context = JAXBContext.newInstance(MDMetadata.class);
        StringWriter xml = new StringWriter();
        context.createMarshaller().marshal(record, xml);
        String text = xml.toString();
        // Checks the gmd namespace URI, whatever prefix the marshaller picks.
        assertTrue(text, text.contains("http://www.isotc211.org/2005/gmd"));
        // Matched without a prefix, because the prefix of CharacterString depends on the
        // marshaller.
        assertTrue(text, text.contains("CharacterString>rec-42</"));

        MDMetadata read = (MDMetadata) context.createUnmarshaller().unmarshal(new StringReader(text));
        assertEquals("rec-42", read.getFileIdentifier().getCharacterString());
        CIResponsibleParty readParty = read.getContact().getCIResponsibleParty();
        assertEquals("Survey Office", readParty.getOrganisationName().getCharacterString());
        // The city is read back through all six nested levels.
        assertEquals("Lyon", readParty.getContactInfo().getCIContact().getAddress().getCIAddress().getCity().getCharacterString());
    }

    @Test
    public void smmd2007RecordReadsBack() throws Exception {
        // Only the file id and the contact's organisation are set; the round trip must keep both.
        Metadata record = new Metadata();
        record.setMdFileID("smmd-7");
        MdContact contact = new MdContact();
        contact.setRpOrgName("Survey Office");
        record.setMdContact(contact);

        JAXBContext context = JAXBContext.newInstance(Metadata.class);
        StringWriter xml = new StringWriter();
        context.createMarshaller().marshal(record, xml);

        Metadata read = (Metadata) context.createUnmarshaller().unmarshal(new StringReader(xml.toString()));
        assertEquals("smmd-7", read.getMdFileID());
        assertEquals("Survey Office", read.getMdContact().getRpOrgName());
    }
}
