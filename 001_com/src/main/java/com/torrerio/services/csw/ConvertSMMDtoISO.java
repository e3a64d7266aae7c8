/*
 * Fills an ISO 19139 MDMetadata tree from an SMMD Metadata object, in the reverse direction from
 * ConvertISOtoSMMD. convert loads a model with MetadataTool.loadISOModel and creates no ISO
 * objects of its own: every value is written into an element that the loaded model is expected to
 * contain already. The private apply helpers fetch that model's contact, spatial representation,
 * identification info and citation, overwrite their leaf values and return the same object, which
 * convert then sets back. A null input returns null, and when an optional SMMD section checked
 * here is null, the matching ISO section keeps its loaded values.
 */
package com.torrerio.services.csw;

import com.torrerio.services.metadata.iso19139.AxisDimensionProperties;
import com.torrerio.services.metadata.iso19139.CIAddress;
import com.torrerio.services.metadata.iso19139.CICitation;
import com.torrerio.services.metadata.iso19139.CIOnlineResource;
import com.torrerio.services.metadata.iso19139.CIResponsibleParty;
import com.torrerio.services.metadata.iso19139.CITelephone;
import com.torrerio.services.metadata.iso19139.Citation;
import com.torrerio.services.metadata.iso19139.Contact;
import com.torrerio.services.metadata.iso19139.DQDataQuality;
import com.torrerio.services.metadata.iso19139.EXGeographicBoundingBox;
import com.torrerio.services.metadata.iso19139.IdentificationInfo;
import com.torrerio.services.metadata.iso19139.MDDataIdentification;
import com.torrerio.services.metadata.iso19139.MDMetadata;
import com.torrerio.services.metadata.iso19139.OnLine;
import com.torrerio.services.metadata.iso19139.SpatialRepresentationInfo;
import com.torrerio.services.metadata.smmd2007.DataIdInfo;
import com.torrerio.services.metadata.smmd2007.DataIdent;
import com.torrerio.services.metadata.smmd2007.IdCitation;
import com.torrerio.services.metadata.smmd2007.MdContact;
import com.torrerio.services.metadata.smmd2007.Metadata;
import com.torrerio.services.metadata.smmd2007.OnLineSrc;
import com.torrerio.services.metadata.smmd2007.RpCntInfo;
import com.torrerio.services.metadata.smmd2007.SpatRepInfo;

import java.util.List;

/**
 * Holds only static methods and no fields, so calls share no state.
 */
public class ConvertSMMDtoISO {
    /**
     * Returns the model from loadISOModel with SMMD values written over its leaves; any ISO
     * element that this method does not write keeps its loaded content.
     */
    public static MDMetadata convert(Metadata smmdMDMetadata) {
        MDMetadata isoMDMetadata = null;
        if (smmdMDMetadata != null) {
            // Every getter chain below dereferences the loaded model without creating anything, so
            // each of these elements must already exist in it.
            isoMDMetadata = MetadataTool.loadISOModel();
            //for MdFileId
            isoMDMetadata.getFileIdentifier().setCharacterString(smmdMDMetadata.getMdFileID());
            //for MdLang
            isoMDMetadata.getLanguage().setCharacterString(smmdMDMetadata.getMdLang());
            //for MdChar
            isoMDMetadata.getCharacterSet().getMDCharacterSetCode()
                    .setCodeListValue(smmdMDMetadata.getMdChar());
            //for ResType
            isoMDMetadata.getHierarchyLevel().getMDScopeCode().setCodeListValue(smmdMDMetadata
                    .getDataIdInfo().getDataIdent().getResType());
            //for MdContact
            MdContact smmdMdContact = smmdMDMetadata.getMdContact();
            if (smmdMdContact != null) {
                // applySmmdContact changes and returns the model's own Contact, so this setter
                // stores the object that is already there.
                isoMDMetadata.setContact(applySmmdContact(smmdMdContact, isoMDMetadata));
            }
            //for MdDateSt
            isoMDMetadata.getDateStamp().setDateTime(smmdMDMetadata.getMdDateSt());
            //for MdStanName
            isoMDMetadata.getMetadataStandardName().setCharacterString(smmdMDMetadata.getMdStanName());
            //for MdStanVer
            isoMDMetadata.getMetadataStandardVersion().setCharacterString(smmdMDMetadata.getMdStanVer());
            //for SpatRepInfo
            SpatRepInfo smmdSpatRepInf = smmdMDMetadata.getSpatRepInfo();
            if (smmdSpatRepInf != null) {
                // As with the contact, the helper returns the model's own spatial representation
                // object after writing into it.
                isoMDMetadata.setSpatialRepresentationInfo(applySmmdSpatRepInfo(smmdSpatRepInf, isoMDMetadata));
            }
            //for RefSysInfo
            isoMDMetadata.getReferenceSystemInfo().getMDReferenceSystem().getReferenceSystemIdentifier()
                    .getRSIdentifier().getCode().setCharacterString(smmdMDMetadata.getRefSysInfo().
                    getMdCoRefSys().getDatum());
            //for DataIdInfo
            DataIdInfo smmdDataIdInfo = smmdMDMetadata.getDataIdInfo();
            if (smmdDataIdInfo != null) {
                isoMDMetadata.setIdentificationInfo(applySmmdIdentificationInfo(smmdDataIdInfo, isoMDMetadata));
            }
            //for DistInfo
            OnLine isoOnline = isoMDMetadata.getDistributionInfo().getMDDistribution().getTransferOptions()
                    .getMDDigitalTransferOptions().getOnLine().get(0);
            CIOnlineResource ciOnline = isoOnline.getCIOnlineResource();
            OnLineSrc smmdOnLineSrc = smmdMDMetadata.getDistInfo().getOnLineSrc();
            if (ciOnline != null) {
                ciOnline.getLinkage().setURL(smmdOnLineSrc.getLinkage());
                ciOnline.getDescription().setCharacterString(smmdOnLineSrc.getOrDesc());
                ciOnline.getName().setCharacterString(smmdOnLineSrc.getOrFunct());
            }
            smmdMDMetadata.getDistInfo().setOnLineSrc(smmdOnLineSrc);
            //for DqInfo
            DQDataQuality isoDQ = isoMDMetadata.getDataQualityInfo().getDQDataQuality();
            isoDQ.getScope().getDQScope().getLevel().getMDScopeCode().setCodeListValue(smmdMDMetadata.
                    getDqInfo().getDqStatement());
            isoDQ.getLineage().getLILineage().getStatement().setCharacterString(smmdMDMetadata.
                    getDqInfo().getLinStatement());
        }
        return isoMDMetadata;
    }

    //for MdContact
    private static Contact applySmmdContact(MdContact smmdMdContact, MDMetadata isoMDMetadata) {
        // Writes into the model's existing contact instead of building a new one, and returns that
        // same Contact. The role is not written here, so the role code from the loaded model
        // stays.
        Contact isoContact = isoMDMetadata.getContact();
        CIResponsibleParty isoCiResponsibleParty = isoContact.getCIResponsibleParty();
        isoCiResponsibleParty.getIndividualName().setCharacterString(smmdMdContact.getRpIndName());
        isoCiResponsibleParty.getOrganisationName().setCharacterString(smmdMdContact.getRpOrgName());
        isoCiResponsibleParty.getPositionName().setCharacterString(smmdMdContact.getRpPosName());
        CITelephone ciTelephone = isoCiResponsibleParty.getContactInfo().getCIContact().getPhone()
                .getCITelephone();
        CIAddress ciAddress = isoCiResponsibleParty.getContactInfo().getCIContact().getAddress()
                .getCIAddress();
        RpCntInfo rpCntInfo = smmdMdContact.getRpCntInfo();
        // Phone and address are written only when the SMMD contact has contact info; each address
        // field is then read from its CntAddress.
        if (rpCntInfo != null) {
            ciTelephone.getVoice().setCharacterString(rpCntInfo.getVoiceNum());
            ciTelephone.getFacsimile().setCharacterString(rpCntInfo.getFaxNum());
            ciAddress.getDeliveryPoint().setCharacterString(rpCntInfo.getCntAddress().getDelPoint());
            ciAddress.getCity().setCharacterString(rpCntInfo.getCntAddress().getCity());
            ciAddress.getAdministrativeArea().setCharacterString(rpCntInfo.getCntAddress().getAdminArea());
            ciAddress.getPostalCode().setCharacterString(rpCntInfo.getCntAddress().getPostCode());
            ciAddress.getCountry().setCharacterString(rpCntInfo.getCntAddress().getCountry());
            ciAddress.getElectronicMailAddress().setCharacterString(rpCntInfo.getCntAddress().getEMailAdd());
        }
        return isoContact;
    }

    //for SpatRepInfo
    private static SpatialRepresentationInfo applySmmdSpatRepInfo(SpatRepInfo smmdSpatRepInf,
                                                                  MDMetadata isoMDMetadata) {
        // Grid sizes are written into the model's existing axis entries, matched by dimension
        // name; an axis missing from the model simply receives no size.
        SpatialRepresentationInfo isoSpatialRepresentationInfo = isoMDMetadata.getSpatialRepresentationInfo();
        List gridlist = isoSpatialRepresentationInfo.getMDGridSpatialRepresentation()
                .getAxisDimensionProperties();
        for (Object object : gridlist) {
            String dimensionNameTypeCode = ((AxisDimensionProperties) object).getMDDimension()
                    .getDimensionName().getMDDimensionNameTypeCode().getCodeListValue();
            if (smmdSpatRepInf.getGridSpatRep() != null) {
                // For example, gridRows 1024 is written as the string "1024" on the axis whose
                // name code equals "row", ignoring case. Axes with other names are left as loaded.
                if ("row".equalsIgnoreCase(dimensionNameTypeCode)) {
                    ((AxisDimensionProperties) object).getMDDimension().getDimensionSize()
                            .setInteger(Integer.toString(smmdSpatRepInf.getGridSpatRep().getGridRows()));
                } else if ("column".equalsIgnoreCase(dimensionNameTypeCode)) {
                    ((AxisDimensionProperties) object).getMDDimension().getDimensionSize()
                            .setInteger(Integer.toString(smmdSpatRepInf.getGridSpatRep().getGridColumns()));
                }
            }
        }

        // The vector topology level and geometric object type are written only when SMMD has a
        // vector part; otherwise the model's values remain.
        if (smmdSpatRepInf.getVectSpatRep() != null) {
            isoSpatialRepresentationInfo.getMDVectorSpatialRepresentation().getTopologyLevel()
                    .getMDTopologyLevelCode().setCodeListValue(smmdSpatRepInf.getVectSpatRep().getTopLvl());
            isoSpatialRepresentationInfo.getMDVectorSpatialRepresentation().getGeometricObjects()
                    .getMDGeometricObjects().getGeometricObjectType().getMDGeometricObjectTypeCode()
                    .setCodeListValue(smmdSpatRepInf.getVectSpatRep().getGeoObjType());
        }
        return isoSpatialRepresentationInfo;
    }

    //for DataIdInfo
    private static IdentificationInfo applySmmdIdentificationInfo(DataIdInfo smmdDataIdInfo,
                                                                  MDMetadata isoMDMetadata) {
        // Returns the model's own IdentificationInfo after the citation and the data
        // identification fields have been written into its MDDataIdentification.
        IdentificationInfo isoIdentificationInfo = isoMDMetadata.getIdentificationInfo();
        MDDataIdentification isoMdDataIdentification = isoIdentificationInfo.getMDDataIdentification();
        IdCitation smmdIdCitation = smmdDataIdInfo.getDataIdent().getIdCitation();
        if (smmdIdCitation != null) {
            // applySmmdCitation also returns the model's existing Citation, so setCitation stores
            // the object already present.
            isoMdDataIdentification.setCitation(applySmmdCitation(smmdIdCitation, isoIdentificationInfo));
        }
        DataIdent smmdDataIdent = smmdDataIdInfo.getDataIdent();
        if (smmdDataIdent != null) {
            isoMdDataIdentification.getAbstract().setCharacterString(smmdDataIdent.getIdAbs());
            isoMdDataIdentification.getPurpose().setCharacterString(smmdDataIdent.getIdPurp());
            isoMdDataIdentification.getStatus().getMDProgressCode().setCodeListValue(smmdDataIdent
                    .getIdStatus());
            // Only the first graphic overview and the first keyword block in the model are filled;
            // an empty list in the model throws IndexOutOfBoundsException.
            isoMdDataIdentification.getGraphicOverview().get(0).getMDBrowseGraphic()
                    .getFileName().setCharacterString(smmdDataIdent.getGraphOver().getBgFileName());
            isoMdDataIdentification.getGraphicOverview().get(0).getMDBrowseGraphic()
                    .getFileDescription().setCharacterString(smmdDataIdent.getGraphOver().getBgFileDesc());
            isoMdDataIdentification.getDescriptiveKeywords().get(0).getMDKeywords()
                    .getKeyword().setCharacterString(smmdDataIdent.getKeyword());
            // The SMMD security constraint class becomes the ISO legal access-constraint
            // restriction code, mirroring the forward conversion.
            isoMdDataIdentification.getResourceConstraints().getMDLegalConstraints()
                    .getAccessConstraints().getMDRestrictionCode()
                    .setCodeListValue(smmdDataIdent.getResConst().getSecConsts().getClazz());
            isoMdDataIdentification.getSpatialRepresentationType().getMDSpatialRepresentationTypeCode()
                    .setCodeListValue(smmdDataIdent.getSpatRpType());
            isoMdDataIdentification.getLanguage().setCharacterString(smmdDataIdent.getDataLang());
            isoMdDataIdentification.getCharacterSet().getMDCharacterSetCode()
                    .setCodeListValue(smmdDataIdent.getDataChar());
            // The topic category object is passed straight through, as it was in the forward
            // direction.
            isoMdDataIdentification.getTopicCategory().setMDTopicCategoryCode(smmdDataIdent.getTpCat());
            EXGeographicBoundingBox isoGls = isoMdDataIdentification.getExtent().getEXExtent()
                    .getGeographicElement().getEXGeographicBoundingBox();
            // The bounding box is written only when both the ISO template and SMMD have one.
            // ConvertISOtoSMMD leaves it null when the ISO input had none.
            if (isoGls != null && smmdDataIdent.getDataExt().getGeoEle().getGeoBndBox() != null) {
                // Each bound is copied exactly as stored, with no range or ordering check.
                isoGls.getEastBoundLongitude().setDecimal(smmdDataIdent.getDataExt().getGeoEle()
                        .getGeoBndBox().getEastBL());
                isoGls.getWestBoundLongitude().setDecimal(smmdDataIdent.getDataExt().getGeoEle()
                        .getGeoBndBox().getWestBL());
                isoGls.getNorthBoundLatitude().setDecimal(smmdDataIdent.getDataExt().getGeoEle()
                        .getGeoBndBox().getNorthBL());
                isoGls.getSouthBoundLatitude().setDecimal(smmdDataIdent.getDataExt().getGeoEle()
                        .getGeoBndBox().getSouthBL());
            }
        }
        return isoIdentificationInfo;
    }

    /**
     * Overwrites the title, reference date and edition of the model's citation and returns that
     * same Citation. The idCitation needs a ResRefDate, which ConvertISOtoSMMD attaches whenever
     * it builds a citation.
     */
    private static Citation applySmmdCitation(IdCitation idCitation, IdentificationInfo isoIdentificationInfo) {
        Citation citation = isoIdentificationInfo.getMDDataIdentification().getCitation();
        CICitation ciCitation = citation.getCICitation();
        ciCitation.getTitle().setCharacterString(idCitation.getResTitle());
        ciCitation.getDate().getCIDate().getDate().setDateTime(idCitation.getResRefDate().getRefDate());
        ciCitation.getEdition().setCharacterString(idCitation.getResEd());
        return citation;
    }
}
