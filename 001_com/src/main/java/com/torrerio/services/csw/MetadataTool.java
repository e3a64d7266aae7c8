package com.torrerio.services.csw;

import com.torrerio.services.metadata.iso19139.MDMetadata;
import com.torrerio.services.metadata.smmd2007.Metadata;
import com.torrerio.services.utils.JAXBTools;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.bind.JAXBException;

/**
 * 元数据模型：ISO 19139 和 SMMD 2007 元数据的空模板（转换和收割所写的每个元素都已存在，值为空），
 * 从本类旁的模板文件读出，每次调用得到一个新对象。
 */
public final class MetadataTool {
    private static final String ISO_MODEL = "isoMetadataModel.xml";
    private static final String SMMD_MODEL = "smmdMetadataModel.xml";

    private MetadataTool() {
    }

    /**
     * Each call parses the template again, so callers may change the returned object freely.
     */
    public static MDMetadata loadISOModel() {
        return (MDMetadata) load(ISO_MODEL, JAXBTools.GMD);
    }

    public static Metadata loadSmmdModel() {
        return (Metadata) load(SMMD_MODEL, JAXBTools.SMMD);
    }

    private static Object load(String modelName, String type) {
        // The name is relative to this class's package, so the template files sit beside it.
        try (InputStream in = MetadataTool.class.getResourceAsStream(modelName)) {
            return new JAXBTools().unMarshal(in, type);
        } catch (JAXBException | IOException e) {
            throw new IllegalStateException("metadata model " + modelName + " could not be read", e);
        }
    }
}
