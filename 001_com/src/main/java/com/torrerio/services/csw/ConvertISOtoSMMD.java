/*
 * Builds an SMMD Metadata object from a parsed ISO 19139 MDMetadata tree by copying values across
 * one section at a time. convert starts from the model returned by MetadataTool.loadSmmdModel. For
 * some sections it sets newly built child objects: contact, spatial representation, reference
 * system, citation, graphic overview, bounding box and online source. For others it writes into
 * nested objects it expects that model to already hold: data identification, resource constraints,
 * extent, distribution and quality info. The contact and spatial-representation sections go to the
 * two private helpers, each of which returns a freshly built SMMD object or null. A null input
 * yields null, while many other ISO elements are dereferenced directly, so a missing one ends the
 * call with a NullPointerException.
 */
package com.torrerio.services.csw;

import com.torrerio.services.metadata.iso19139.AxisDimensionProperties;
import com.torrerio.services.metadata.iso19139.CIAddress;
import com.torrerio.services.metadata.iso19139.CICitation;
import com.torrerio.services.metadata.iso19139.CIContact;
import com.torrerio.services.metadata.iso19139.CIOnlineResource;
import com.torrerio.services.metadata.iso19139.CIResponsibleParty;
import com.torrerio.services.metadata.iso19139.CITelephone;
import com.torrerio.services.metadata.iso19139.Citation;
import com.torrerio.services.metadata.iso19139.Contact;
import com.torrerio.services.metadata.iso19139.DQDataQuality;
import com.torrerio.services.metadata.iso19139.DescriptiveKeywords;
import com.torrerio.services.metadata.iso19139.EXGeographicBoundingBox;
import com.torrerio.services.metadata.iso19139.GraphicOverview;
import com.torrerio.services.metadata.iso19139.MDDataIdentification;
import com.torrerio.services.metadata.iso19139.MDGridSpatialRepresentation;
import com.torrerio.services.metadata.iso19139.MDMetadata;
import com.torrerio.services.metadata.iso19139.MDVectorSpatialRepresentation;
import com.torrerio.services.metadata.iso19139.OnLine;
import com.torrerio.services.metadata.iso19139.ReferenceSystemInfo;
import com.torrerio.services.metadata.iso19139.SpatialRepresentationInfo;
import com.torrerio.services.metadata.smmd2007.CntAddress;
import com.torrerio.services.metadata.smmd2007.DataIdInfo;
import com.torrerio.services.metadata.smmd2007.DataIdent;
import com.torrerio.services.metadata.smmd2007.GeoBndBox;
import com.torrerio.services.metadata.smmd2007.GraphOver;
import com.torrerio.services.metadata.smmd2007.GridSpatRep;
import com.torrerio.services.metadata.smmd2007.IdCitation;
import com.torrerio.services.metadata.smmd2007.MdCoRefSys;
import com.torrerio.services.metadata.smmd2007.MdContact;
import com.torrerio.services.metadata.smmd2007.Metadata;
import com.torrerio.services.metadata.smmd2007.OnLineSrc;
import com.torrerio.services.metadata.smmd2007.RefSysInfo;
import com.torrerio.services.metadata.smmd2007.ResRefDate;
import com.torrerio.services.metadata.smmd2007.RpCntInfo;
import com.torrerio.services.metadata.smmd2007.SpatRepInfo;
import com.torrerio.services.metadata.smmd2007.VectSpatRep;

import java.util.List;

/**
 * Holds only static methods and no fields, so calls share no state and need no particular order or
 * instance.
 */
public class ConvertISOtoSMMD {
    /**
     * Any SMMD field this method never writes keeps the value the loaded model supplied, because
     * the returned object is that model with selected fields overwritten.
     */
    public static Metadata convert(MDMetadata isoMDMetadata) {
        Metadata smmdMDMetadata = null;
        if (isoMDMetadata != null) {
            // Later calls such as getDataIdInfo().getDataIdent(), getDistInfo() and getDqInfo()
            // write into objects inside this model rather than creating them, so the model must
            // already contain those nested objects.
            smmdMDMetadata = MetadataTool.loadSmmdModel();

            //for MdFileId
            smmdMDMetadata.setMdFileID(isoMDMetadata.getFileIdentifier().getCharacterString());
            //for MdLang
            smmdMDMetadata.setMdLang(isoMDMetadata.getLanguage().getCharacterString());
            //for MdChar
            smmdMDMetadata.setMdChar(isoMDMetadata.getCharacterSet().getMDCharacterSetCode()
                    .getCodeListValue());
            //for ResType
            String resType = isoMDMetadata.getHierarchyLevel().getMDScopeCode().getCodeListValue();
            //for MdContact
            Contact isoContact = isoMDMetadata.getContact();
            // A contact is converted only when the ISO record has one; otherwise the MdContact
            // from the loaded model is left as it was.
            if (isoContact != null) {
                smmdMDMetadata.setMdContact(convertIsoContact(isoContact));
            }
            //for MdDateSt
            smmdMDMetadata.setMdDateSt(isoMDMetadata.getDateStamp().getDateTime());
            //for MdStanName
            smmdMDMetadata.setMdStanName(isoMDMetadata.getMetadataStandardName().getCharacterString());
            //for MdStanVer
            smmdMDMetadata.setMdStanVer(isoMDMetadata.getMetadataStandardVersion().getCharacterString());
            //for SpatRepInfo
            SpatialRepresentationInfo isoSpatRepInfo = isoMDMetadata.getSpatialRepresentationInfo();
            // Unlike the contact, the spatial representation and reference system are always set,
            // so an ISO record without them replaces whatever the loaded model held with null.
            SpatRepInfo smmdSpatRepInfo = null;
            if (isoSpatRepInfo != null) {
                smmdSpatRepInfo = convertIsoSpatialRepInfo(isoSpatRepInfo);
            }
            smmdMDMetadata.setSpatRepInfo(smmdSpatRepInfo);
            //for RefSysInfo
            RefSysInfo smmdRefSysInfo = null;
            ReferenceSystemInfo isoRefSysInfo = isoMDMetadata.getReferenceSystemInfo();
            if (isoRefSysInfo != null) {
                // Only the reference system identifier code crosses over, stored as the SMMD datum
                // of a new MdCoRefSys; ConvertSMMDtoISO writes it back to the same identifier
                // code.
                String datum = isoRefSysInfo.getMDReferenceSystem().getReferenceSystemIdentifier()
                        .getRSIdentifier().getCode().getCharacterString();
                smmdRefSysInfo = new RefSysInfo();
                MdCoRefSys smmdMdCoRefSys = new MdCoRefSys();
                smmdMdCoRefSys.setDatum(datum);
                smmdRefSysInfo.setMdCoRefSys(smmdMdCoRefSys);
            }
            smmdMDMetadata.setRefSysInfo(smmdRefSysInfo);
            //for DataIdInfo
            MDDataIdentification mdDataIdentification = isoMDMetadata.getIdentificationInfo()
                    .getMDDataIdentification();
            //for idCitation
            Citation isoCitation = mdDataIdentification.getCitation();
            IdCitation smmdIdCitation = null;
            if (isoCitation != null) {
                smmdIdCitation = new IdCitation();
                // The reference date is written below through getResRefDate, so a ResRefDate is
                // attached to the new citation first.
                smmdIdCitation.setResRefDate(new ResRefDate());
                CICitation ciCitation = isoCitation.getCICitation();
                smmdIdCitation.setResTitle(ciCitation.getTitle().getCharacterString());
                // Only the date inside the citation's CIDate is taken, as its date-time string,
                // with no parsing or reformatting.
                String date = ciCitation.getDate().getCIDate().getDate().getDateTime();
                smmdIdCitation.getResRefDate().setRefDate(date);
                smmdIdCitation.setResEd(ciCitation.getEdition().getCharacterString());
            }
            DataIdInfo smmdDataIdInfo = smmdMDMetadata.getDataIdInfo();
            DataIdent smmdDataIdent = smmdDataIdInfo.getDataIdent();
            // A null citation here replaces any citation the data identification already held.
            smmdDataIdent.setIdCitation(smmdIdCitation);
            smmdDataIdent.setIdAbs(mdDataIdentification.getAbstract().getCharacterString());
            smmdDataIdent.setIdPurp(mdDataIdentification.getPurpose().getCharacterString());
            smmdDataIdent.setIdStatus(mdDataIdentification.getStatus().getMDProgressCode()
                    .getCodeListValue());
            // get(0) takes only the first graphic overview and throws IndexOutOfBoundsException on
            // an empty list; a null first element leaves GraphOver null.
            GraphicOverview graphicOverview = mdDataIdentification
                    .getGraphicOverview().get(0);
            GraphOver smmdGraphOver = null;
            if (graphicOverview!=null){
                smmdGraphOver=new GraphOver();
                smmdGraphOver.setBgFileName(graphicOverview.getMDBrowseGraphic().getFileName().getCharacterString());
                smmdGraphOver.setBgFileDesc(graphicOverview.getMDBrowseGraphic().getFileDescription().getCharacterString());
            }
            smmdDataIdent.setGraphOver(smmdGraphOver);
            // The scope code read from the ISO hierarchy level near the top of the method is
            // stored here on the data identification, not on the metadata root; ConvertSMMDtoISO
            // reads it back from this same place.
            smmdDataIdent.setResType(resType);
            // As with the graphic overview, only the first keyword block and its single keyword
            // string are copied.
            DescriptiveKeywords isoDescriptiveKeywords = mdDataIdentification
                    .getDescriptiveKeywords().get(0);
            smmdDataIdent.setKeyword(isoDescriptiveKeywords.getMDKeywords().getKeyword().getCharacterString());
            // The ISO legal access-constraint restriction code becomes the class of the SMMD
            // security constraints, which is written into the ResConst object already present in
            // the loaded model.
            String accessconstraints=mdDataIdentification.getResourceConstraints().getMDLegalConstraints().getAccessConstraints().getMDRestrictionCode().getCodeListValue();
            smmdDataIdent.getResConst().getSecConsts().setClazz(accessconstraints);

            smmdDataIdent.setSpatRpType(mdDataIdentification.getSpatialRepresentationType()
                    .getMDSpatialRepresentationTypeCode().getCodeListValue());
            smmdDataIdent.setDataLang(mdDataIdentification.getLanguage().getCharacterString());
            smmdDataIdent.setDataChar(mdDataIdentification.getCharacterSet().getMDCharacterSetCode()
                    .getCodeListValue());
            // The topic category is passed through as the object the ISO getter returns, with no
            // code-list lookup.
            smmdDataIdent.setTpCat(mdDataIdentification.getTopicCategory().getMDTopicCategoryCode());

            // Only a geographic bounding box is copied. When the ISO extent has none, null is
            // stored, and ConvertSMMDtoISO then skips writing the box.
            EXGeographicBoundingBox isoGls = mdDataIdentification.getExtent().getEXExtent()
                    .getGeographicElement().getEXGeographicBoundingBox();
            GeoBndBox smmdGeoBndBox = null;
            if (isoGls != null) {
                smmdGeoBndBox = new GeoBndBox();
                // Each bound is copied exactly as its decimal element holds it, with no range or
                // ordering check.
                smmdGeoBndBox.setEastBL(isoGls.getEastBoundLongitude().getDecimal());
                smmdGeoBndBox.setWestBL(isoGls.getWestBoundLongitude().getDecimal());
                smmdGeoBndBox.setNorthBL(isoGls.getNorthBoundLatitude().getDecimal());
                smmdGeoBndBox.setSouthBL(isoGls.getSouthBoundLatitude().getDecimal());
            }
            smmdDataIdent.getDataExt().getGeoEle().setGeoBndBox(smmdGeoBndBox);
            // Only the first online entry of the digital transfer options is read; an empty list
            // throws IndexOutOfBoundsException.
            OnLine isoOnline = isoMDMetadata.getDistributionInfo().getMDDistribution().getTransferOptions()
                    .getMDDigitalTransferOptions().getOnLine().get(0);
            CIOnlineResource ciOnlineResource = isoOnline.getCIOnlineResource();
            // An OnLineSrc is always stored. When the ISO resource is null, it carries only what a
            // new OnLineSrc starts with.
            OnLineSrc smmdOnline = new OnLineSrc();
            if (ciOnlineResource != null) {
                smmdOnline.setLinkage(ciOnlineResource.getLinkage().getURL());
                smmdOnline.setOrDesc(ciOnlineResource.getDescription().getCharacterString());
                // The ISO resource name is stored as the SMMD online function, and
                // ConvertSMMDtoISO maps that function back to the name.
                smmdOnline.setOrFunct(ciOnlineResource.getName().getCharacterString());
            }
            smmdMDMetadata.getDistInfo().setOnLineSrc(smmdOnline);
            DQDataQuality isoDQ = isoMDMetadata.getDataQualityInfo().getDQDataQuality();
            //for dqStatement
            String dqStatement = isoDQ.getScope().getDQScope().getLevel().getMDScopeCode().getCodeListValue();
            smmdMDMetadata.getDqInfo().setDqStatement(dqStatement);
            String linStatement = isoDQ.getLineage().getLILineage().getStatement().getCharacterString();
            smmdMDMetadata.getDqInfo().setLinStatement(linStatement);
        }
        return smmdMDMetadata;
    }
    //for MdContact
    private static MdContact convertIsoContact(Contact isoContact) {

        // Returns null only for a null argument; otherwise a new MdContact receives the
        // individual, organisation and position names as plain strings.
        MdContact smmdContact = null;
        if (isoContact != null) {
            smmdContact = new MdContact();
            CIResponsibleParty ciResponsibleParty = isoContact.getCIResponsibleParty();
            smmdContact.setRpIndName(ciResponsibleParty.getIndividualName().getCharacterString());
            smmdContact.setRpOrgName(ciResponsibleParty.getOrganisationName().getCharacterString());
            smmdContact.setRpPosName(ciResponsibleParty.getPositionName().getCharacterString());
            // A null CIContact leaves RpCntInfo unset, but once it exists its phone element is
            // dereferenced directly.
            CIContact ciContact = ciResponsibleParty.getContactInfo().getCIContact();
            if (ciContact != null) {
                RpCntInfo smmdRpCntInfo = new RpCntInfo();
                CITelephone citelephone = ciContact.getPhone().getCITelephone();
                smmdRpCntInfo.setVoiceNum(citelephone.getVoice().getCharacterString());
                smmdRpCntInfo.setFaxNum(citelephone.getFacsimile().getCharacterString());
                CIAddress ciAddress = ciContact.getAddress().getCIAddress();
                // A missing CIAddress stores a null CntAddress in RpCntInfo; the e-mail address is
                // carried inside this SMMD address object.
                CntAddress smmdCntAddress = null;
                if (ciAddress != null) {
                    smmdCntAddress = new CntAddress();
                    smmdCntAddress.setDelPoint(ciAddress.getDeliveryPoint().getCharacterString());
                    smmdCntAddress.setCity(ciAddress.getCity().getCharacterString());
                    smmdCntAddress.setAdminArea(ciAddress.getAdministrativeArea().getCharacterString());
                    smmdCntAddress.setPostCode(ciAddress.getPostalCode().getCharacterString());
                    smmdCntAddress.setCountry(ciAddress.getCountry().getCharacterString());
                    smmdCntAddress.setEMailAdd(ciAddress.getElectronicMailAddress().getCharacterString());
                }
                smmdRpCntInfo.setCntAddress(smmdCntAddress);
                smmdContact.setRpCntInfo(smmdRpCntInfo);
            }
            // The role is read through the code's value() accessor rather than getCodeListValue,
            // which the other codes in this file use.
            String role = ciResponsibleParty.getRole().getCIRoleCode().getValue().value();
            smmdContact.setRole(role);
        }
        return smmdContact;
    }
    //for SpatRepInfo
    private static SpatRepInfo convertIsoSpatialRepInfo(SpatialRepresentationInfo isoSpatRepInfo) {

        // Returns null only for null input; otherwise both the grid and vector parts are set, and
        // each is null when the ISO record lacks it.
        SpatRepInfo smmdSpatRepInfo = null;
        if (isoSpatRepInfo != null) {
            smmdSpatRepInfo = new SpatRepInfo();
            //for gridSpatRep
            MDGridSpatialRepresentation gsp = isoSpatRepInfo.getMDGridSpatialRepresentation();
            GridSpatRep smmdGridspatrep = null;
            if (gsp != null) {
                smmdGridspatrep = new GridSpatRep();
                // The list is untyped, so each element is cast to AxisDimensionProperties; any
                // other element type throws ClassCastException.
                List axisdimlist = gsp.getAxisDimensionProperties();
                for (Object object : axisdimlist) {
                    String dimensionNameTypeCode = ((AxisDimensionProperties) object).getMDDimension()
                            .getDimensionName().getMDDimensionNameTypeCode().getCodeListValue();
                    String cellnumber = ((AxisDimensionProperties) object).getMDDimension().getDimensionSize()
                            .getInteger();
                    // Integer.valueOf throws NumberFormatException for a null or non-numeric size.
                    // For example, a row axis with size "1024" sets gridRows to 1024, and a column
                    // axis with "2048" sets gridColumns to 2048.
                    int number = Integer.valueOf(cellnumber);
                    // Name matching ignores case, and axes with any other dimension name are
                    // skipped. If two axes share a name, the later one in the list wins.
                    if ("row".equalsIgnoreCase(dimensionNameTypeCode)) {
                        smmdGridspatrep.setGridRows(number);
                    } else if ("column".equalsIgnoreCase(dimensionNameTypeCode)) {
                        smmdGridspatrep.setGridColumns(number);
                    }
                }
            }
            smmdSpatRepInfo.setGridSpatRep(smmdGridspatrep);
            //for VectSpatRep
            MDVectorSpatialRepresentation vsp = isoSpatRepInfo.getMDVectorSpatialRepresentation();
            VectSpatRep smmdVspt = null;
            if (vsp != null) {
                smmdVspt = new VectSpatRep();
                // Only the topology level code and the first geometric object type code are taken
                // from the vector representation.
                smmdVspt.setTopLvl(vsp.getTopologyLevel().getMDTopologyLevelCode().getCodeListValue());
                smmdVspt.setGeoObjType(vsp.getGeometricObjects().getMDGeometricObjects()
                        .getGeometricObjectType().getMDGeometricObjectTypeCode().getCodeListValue());
            }
            smmdSpatRepInfo.setVectSpatRep(smmdVspt);
        }
        return smmdSpatRepInfo;
    }
}
