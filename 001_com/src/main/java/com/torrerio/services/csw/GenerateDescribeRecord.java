/*
 * Answers CSW DescribeRecord by unmarshalling the schema template at
 * /config/csw/DescribeRecord.xml and, when the request names a type, keeping only the matching
 * schema component. An unmarshal failure becomes a NoApplicableCode OGCException, and the stream
 * is closed in every case.
 */
package com.torrerio.services.csw;

import com.torrerio.services.OGCException;
import com.torrerio.services.utils.JAXBTools;
import com.torrerio.services.utils.Utils;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.JAXBException;
import javax.xml.namespace.QName;

import net.opengis.cat.csw.v_2_0_2.DescribeRecordResponseType;
import net.opengis.cat.csw.v_2_0_2.DescribeRecordType;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.io.IOUtils;

public class GenerateDescribeRecord {

    private JAXBTools jaxbTools = new JAXBTools();

    public DescribeRecordResponseType execute(DescribeRecordType describeRecordType) throws OGCException {
        InputStream in = Utils.getInputStream("/config/csw/DescribeRecord.xml");
        JAXBElement<DescribeRecordResponseType> element;
        DescribeRecordResponseType responseType = null;
        try {
            element = (JAXBElement<DescribeRecordResponseType>) jaxbTools.unMarshal(in, "csw");
            responseType = element.getValue();
        } catch (JAXBException e) {
            throw new OGCException(false, e.getMessage(), "NoApplicableCode", "", e);
        } finally {
            IOUtils.closeQuietly(in);
        }

        List<QName> types = describeRecordType.getTypeName();
        // A request without TypeName gets the whole template with every schema component.
        if (responseType == null || CollectionUtils.isEmpty(types)) {
            return responseType;
        }

        // Components are copied before the clear so they can be chosen by position: index 0 serves
        // Record, 1 MD_Metadata and 2 Metadata.
        List<Object> schemes = new ArrayList<>(responseType.getSchemaComponent());
        responseType.getSchemaComponent().clear();
        // Only the first TypeName counts, and a name matching none of the three leaves the list
        // empty.
        String schemeName = types.get(0).getLocalPart();
        // Matching uses the local part and ignores case, so csw:Record and record both pick index
        // 0.
        if ("Record".equalsIgnoreCase(schemeName)) {
            responseType.getSchemaComponent().add(schemes.get(0));
        } else if ("MD_Metadata".equalsIgnoreCase(schemeName)) {
            responseType.getSchemaComponent().add(schemes.get(1));
        } else if ("Metadata".equalsIgnoreCase(schemeName)) {
            responseType.getSchemaComponent().add(schemes.get(2));
        }
        return responseType;

    }
}
