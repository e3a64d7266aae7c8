/*
 * Answers CSW GetRecordById by passing the requested ids and element set name to GetRecords and
 * placing the returned records in the response. search hands one id and type to GetRecords.search.
 * Both create a new GetRecords for the given providerURL on each call.
 */
package com.torrerio.services.csw;

import com.torrerio.services.csw.impl.GetRecords;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.JAXBException;

import net.opengis.cat.csw.v_2_0_2.GetRecordByIdResponseType;
import net.opengis.cat.csw.v_2_0_2.GetRecordByIdType;

public class GenerateRecordById {
    public GenerateCapabilities generateCapabilities;

    public GenerateRecordById() {
    }

    public GenerateRecordById(GenerateCapabilities generateCapabilities) {
        this.generateCapabilities = generateCapabilities;
    }

    public GetRecordByIdResponseType execute(GetRecordByIdType getRecordById, String providerURL) throws JAXBException, IOException {

        GetRecordByIdResponseType getRecordByIdResponse = new GetRecordByIdResponseType();
        List<?> abstractRecords = null;
        List<String> ids = getRecordById.getId();
        // With no ids, GetRecords is never called and the record list is set to null. When ids are
        // present, the request must carry an element set name, since its value is read directly.
        if (ids.size() > 0) {

            GetRecords recordsUtil = new GetRecords(providerURL);
            // The last two arguments are 1 and the id count, so three ids pass 1 and 3.
            abstractRecords = recordsUtil.execute(ids, getRecordById.getElementSetName().getValue(), 1, ids.size());
        }

        List<Object> list = new ArrayList<Object>();
        list.add(null);
        getRecordByIdResponse.setAny(list);
        getRecordByIdResponse.setAbstractRecord(abstractRecords);
        return getRecordByIdResponse;

    }

    public String search(String id, String metaType, String providerURL) {
        GetRecords recordsUtil = new GetRecords(providerURL);
        return recordsUtil.search(id, metaType);

    }
}
