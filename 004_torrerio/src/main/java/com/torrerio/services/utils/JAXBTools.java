/*
 * Converts JAXB objects for OGC services (CSW, WPS, GML 3.2.1 and 2.1.2, WFS 2.0, OWS) and two
 * metadata models to and from XML. A type key string selects both a cached ObjectFactory and a
 * cached JAXBContext. The typed marshal overloads wrap a response in its root JAXBElement from the
 * factory and pass it with the key to marshalToString, which writes formatted UTF-8 with namespace
 * prefixes chosen by PreferredMapper. Feature collections can instead be written to a file under
 * the server home by save, and deleteFile removes such a file. Both caches are static, so every
 * instance shares them.
 */
package com.torrerio.services.utils;

import com.sun.xml.bind.marshaller.NamespacePrefixMapper;
import com.torrerio.services.metadata.iso19139.MDMetadata;
import com.torrerio.services.metadata.smmd2007.Metadata;
import com.torrerio.services.util.Tool;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBElement;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;

import net.opengis.cat.csw.v_2_0_2.CapabilitiesType;
import net.opengis.cat.csw.v_2_0_2.DescribeRecordResponseType;
import net.opengis.cat.csw.v_2_0_2.GetDomainResponseType;
import net.opengis.cat.csw.v_2_0_2.GetRecordByIdResponseType;
import net.opengis.cat.csw.v_2_0_2.GetRecordsResponseType;
import net.opengis.cat.csw.v_2_0_2.HarvestResponseType;
import net.opengis.cat.csw.v_2_0_2.TransactionResponseType;
import net.opengis.gml.v_3_2_1.FeatureCollectionType;
import net.opengis.wps.v_1_0_0.WPSCapabilitiesType;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;

public class JAXBTools {
    /**
     * Largest number of characters that save encodes and writes at once: 30,720,000.
     */
    private static final int MAX_CHUNK_LENGTH = 30720*1000; 
    public static final String WPS = "wps";
    public static final String GML321 = "gml321";
    public static final String GML212 = "gml212";
    public static final String CSW = "csw";
    public static final String OWS = "ows";
    public static final String GMD = "gmd";
    public static final String SMMD = "smmd";
    public static final String WFS200 = "wfs200";
    
    public static final String CHARSETNAME = "UTF-8";

    /**
     * Keyed by the type constants; ConcurrentHashMap rejects null keys, so a null type throws
     * NullPointerException in the lookups below.
     */
    private static final Map<String, JAXBContext> contextCache = new ConcurrentHashMap<String, JAXBContext>();
    private static final Map<String, Object> objectFactoryCache = new ConcurrentHashMap<String, Object>();
    
    
    public Object getObjectFactory(String type) {
        Object objectFactory = null;
        // Only GML321, GML212 and CSW have their own factory; any other key, including OWS, GMD,
        // SMMD and WFS200, falls through to the WPS factory.
        if (objectFactoryCache.containsKey(type)) {
            objectFactory = objectFactoryCache.get(type);
        } else {
            if (type.equals(GML321)) {
                objectFactory = new net.opengis.gml.v_3_2_1.ObjectFactory();
            } else if (type.equals(GML212)) {
                objectFactory = new com.torrerio.services.gml212.ObjectFactory();
            } else if (type.equals(CSW)) {
                objectFactory = new net.opengis.cat.csw.v_2_0_2.ObjectFactory();
            } else {
                objectFactory = new net.opengis.wps.v_1_0_0.ObjectFactory();
            }
            // The check inside the lock keeps the first factory stored for a key, but this call
            // still returns the instance it built, which can differ from the cached one when two
            // threads miss at once.
            synchronized (objectFactoryCache) {
                if(!objectFactoryCache.containsKey(type)){
                    objectFactoryCache.put(type, objectFactory);
                }
            }
        }
        return objectFactory;
    }

    private JAXBContext getContext(String type) throws JAXBException {
        JAXBContext context = null;
        if (contextCache.containsKey(type)) {
            context = contextCache.get(type);
        } else {
            // Keys without a branch, WPS among them, get the WPS context. Colon-separated context
            // paths join several generated packages into one context, so CSW output can hold
            // filter 1.1.0 and GML 3.1.1 content, and WFS200 output can hold filter 2.0 and GML
            // 3.2.1 content.
            if (type.equals(GML321)) {
                context = JAXBContext.newInstance("net.opengis.gml.v_3_2_1");
            } else if (type.equals(GML212)) {
                context = JAXBContext.newInstance("com.torrerio.services.gml212");
            } else if (type.equals(CSW)) {
                context = JAXBContext.newInstance("net.opengis.cat.csw.v_2_0_2:net.opengis.filter.v_1_1_0:net.opengis.gml.v_3_1_1");
            } else if (type.equals(OWS)) {
                context = JAXBContext.newInstance("net.opengis.ows.v_1_1_0");
            } else if (type.equals(GMD)) {
                context = JAXBContext.newInstance("com.torrerio.services.metadata.iso19139");
            } else if (type.equals(SMMD)) {
                context = JAXBContext.newInstance("com.torrerio.services.metadata.smmd2007");
            } else if (type.equals(WFS200)) {
                context = JAXBContext.newInstance("net.opengis.wfs.v_2_0:net.opengis.filter.v_2_0:net.opengis.gml.v_3_2_1");
            } else {
                context = JAXBContext.newInstance("net.opengis.wps.v_1_0_0");
            }
            // Same first-wins check as for factories, so each key's context is normally built once
            // and then reused by every instance.
            synchronized (contextCache) {
                if(!contextCache.containsKey(type)){
                    contextCache.put(type, context);
                }
            }
        }
        return context;
    }
    
    private String marshalToString(Object object, String type, String... schemaLocations) throws JAXBException, IOException {
        String string = "";
        JAXBContext context = this.getContext(type);
        Marshaller marshaller = context.createMarshaller();
        // Output is indented, encoded as UTF-8 and written as a full document with an XML
        // declaration.
        marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);
        marshaller.setProperty(Marshaller.JAXB_ENCODING, CHARSETNAME);
        marshaller.setProperty(Marshaller.JAXB_FRAGMENT, false);
        // The JAXB reference implementation reads this property and asks PreferredMapper for each
        // namespace prefix.
        marshaller.setProperty("com.sun.xml.bind.namespacePrefixMapper", new PreferredMapper());
        if(ArrayUtils.isNotEmpty(schemaLocations)){
            // Schema locations are joined with single spaces, so ("ns", "ns.xsd") becomes "ns
            // ns.xsd", the namespace-location pair form that xsi:schemaLocation expects.
            marshaller.setProperty(Marshaller.JAXB_SCHEMA_LOCATION, StringUtils.join(schemaLocations, ' '));
        }
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        marshaller.marshal(object, outputStream);
        // The bytes are decoded with the same charset the marshaller encoded them in.
        string = outputStream.toString(CHARSETNAME);
        outputStream.close();
        return string;
    }

    public void save(String string, String fileName) throws IOException{
    	FileOutputStream fos = null;
        try{
            int index = 0;
            int end = MAX_CHUNK_LENGTH;
            String basePath = Tool.getIserverHome();
            // The file goes under the server home in output/xml, and an existing file of that name
            // is overwritten.
            File file = new File(basePath + "/output/xml/" + fileName);
            if (!file.getParentFile().exists()) {
            	// If the folder cannot be created, the method returns without writing and without
            	// reporting it.
            	if(!file.getParentFile().mkdirs()){
            		return;
            	}
            }
            fos = new FileOutputStream(file);
            // Long text is encoded in slices to keep each byte array small. Example: 70,000,000
            // chars write [0, 30,720,000) and then [30,720,000, 61,440,000); end reaches
            // 92,160,000, the loop stops, and the last 8,560,000 chars are written after it.
            if(string.length() > MAX_CHUNK_LENGTH){
                while(end < string.length()){
                    fos.write(string.substring(index, end).getBytes(CHARSETNAME));
                    index = end;
                    end += MAX_CHUNK_LENGTH;
                }
                fos.write(string.substring(index).getBytes(CHARSETNAME));
            }else{
                fos.write(string.getBytes(CHARSETNAME));
            }
            fos.flush();
        }catch (FileNotFoundException e) {
		} finally{
			// The stream is closed whether or not writing succeeded; a FileNotFoundException is
			// dropped, while other IOExceptions still reach the caller after the close.
			IOUtils.closeQuietly(fos);
		}
    }
    public boolean deleteFile(String fileName){
        String basePath = Tool.getIserverHome();
        // Uses the same path as save, so a name saved there can be deleted here; false means no
        // such file or the delete failed.
        File file = new File(basePath + "/output/xml/" + fileName);
        if(file.exists()){
            return file.delete();
        }
        return false;
    }
    
    //marshal by type
    public String marshal(Object object, String type, String... schemaLocations) throws JAXBException, IOException{
        // The object is marshalled as given, so it must already be a root element or a JAXBElement
        // known to the chosen key's context.
        return marshalToString(object, type, schemaLocations);
    }
    //marshal csw
    public String marshal(DescribeRecordResponseType describeRecordResponse) throws JAXBException, IOException{
        net.opengis.cat.csw.v_2_0_2.ObjectFactory objectFactory = (net.opengis.cat.csw.v_2_0_2.ObjectFactory) this.getObjectFactory(CSW);
        // The factory's JAXBElement supplies the root element name the marshaller needs for this
        // response type.
        JAXBElement<?> jaxb = objectFactory.createDescribeRecordResponse(describeRecordResponse);
        return marshalToString(jaxb, CSW);
    }
     public String marshal(GetRecordsResponseType getRecordsResponse) throws JAXBException, IOException{
        net.opengis.cat.csw.v_2_0_2.ObjectFactory objectFactory = (net.opengis.cat.csw.v_2_0_2.ObjectFactory) this.getObjectFactory(CSW);
        JAXBElement<?> jaxb = objectFactory.createGetRecordsResponse(getRecordsResponse);
        return marshalToString(jaxb, CSW);
    }
     public String marshal(GetRecordByIdResponseType getRecordByIdResponse) throws JAXBException, IOException{
        net.opengis.cat.csw.v_2_0_2.ObjectFactory objectFactory = (net.opengis.cat.csw.v_2_0_2.ObjectFactory) this.getObjectFactory(CSW);
        JAXBElement<?> jaxb = objectFactory.createGetRecordByIdResponse(getRecordByIdResponse);
        return marshalToString(jaxb, CSW);
    }
     public String marshal(Metadata metadata) throws JAXBException, IOException{
        // Metadata and MDMetadata go to the marshaller unwrapped, under the SMMD and GMD contexts.
        return marshalToString(metadata, SMMD);
    }
     public String marshal(MDMetadata metadata) throws JAXBException, IOException{
        return marshalToString(metadata, GMD);
    }
     public String marshal(GetDomainResponseType getDomainResponse) throws JAXBException, IOException{
        net.opengis.cat.csw.v_2_0_2.ObjectFactory objectFactory = (net.opengis.cat.csw.v_2_0_2.ObjectFactory) this.getObjectFactory(CSW);
        JAXBElement<?> jaxb = objectFactory.createGetDomainResponse(getDomainResponse);
        return marshalToString(jaxb, CSW);
    }
    public String marshal(HarvestResponseType harvestResponse) throws JAXBException, IOException{
        net.opengis.cat.csw.v_2_0_2.ObjectFactory objectFactory = (net.opengis.cat.csw.v_2_0_2.ObjectFactory) this.getObjectFactory(CSW);
        JAXBElement<?> jaxb = objectFactory.createHarvestResponse(harvestResponse);
        return marshalToString(jaxb, CSW);
    }
    public String marshal(TransactionResponseType transaction) throws JAXBException, IOException{
        net.opengis.cat.csw.v_2_0_2.ObjectFactory objectFactory = (net.opengis.cat.csw.v_2_0_2.ObjectFactory) this.getObjectFactory(CSW);
        JAXBElement<?> jaxb = objectFactory.createTransactionResponse(transaction);
        return marshalToString(jaxb, CSW);
    }      
    //marshal wps
    public String marshal(WPSCapabilitiesType wpsCapabilitiesType) throws JAXBException, IOException{
        net.opengis.wps.v_1_0_0.ObjectFactory objectFactory = (net.opengis.wps.v_1_0_0.ObjectFactory) this.getObjectFactory(WPS);
        JAXBElement<?> jaxb = objectFactory.createCapabilities(wpsCapabilitiesType);
        return marshalToString(jaxb, WPS);
    }

    //marshal csw - capabilities
    public String marshal(CapabilitiesType capabilitiesType) throws JAXBException, IOException {
        net.opengis.cat.csw.v_2_0_2.ObjectFactory objectFactory = (net.opengis.cat.csw.v_2_0_2.ObjectFactory) this.getObjectFactory(CSW);
        JAXBElement<?> jaxb = objectFactory.createCapabilities(capabilitiesType);
        return marshalToString(jaxb, CSW);
    }
    
    //只适用于gml3.2输出
    public String marshal(FeatureCollectionType gmlFeatureCollectionType, String fileName, boolean isLargeData) throws JAXBException, IOException{
        String result = marshalToString(((net.opengis.gml.v_3_2_1.ObjectFactory)
                this.getObjectFactory(GML321)).createFeatureCollection(gmlFeatureCollectionType), GML321);
        // The whole document is built in memory first; for large data it is saved under fileName
        // and null is returned instead of the text.
        if (isLargeData) {
            this.save(result, fileName);
            return null;
        }
        return result;
    }
    //针对gml2.1.2
    public String marshal(com.torrerio.services.gml212.FeatureCollectionType featureCollectionType, String fileName, boolean isLargeData) throws JAXBException, IOException{
        // Same flow as the GML 3.2.1 overload, but with the GML 2.1.2 factory and context.
        String result = marshalToString(((com.torrerio.services.gml212.ObjectFactory)
                this.getObjectFactory(GML212)).createFeatureCollection(featureCollectionType), GML212);
        if (isLargeData) {
            this.save(result, fileName);
            return null;
        }
        return result;
    }
    
    //unMarshal
    public Object unMarshal(InputStream inputStream, String type) throws JAXBException{
        JAXBContext context = getContext(type);
        // Returns whatever the unmarshaller yields for the root, which may be a JAXBElement
        // wrapper rather than the bound type.
        return context.createUnmarshaller().unmarshal(inputStream);
    }
    
    //自定义的命名空间前缀管理器
    public static class PreferredMapper extends NamespacePrefixMapper {
        /**
         * Shared by all mapper instances and filled once when the class loads.
         */
        private static Map<String, String> prefixMap = new HashMap<String, String>();

        static {
            String[] xmlns = new String[] { "http://www.opengis.net/wps", "http://www.opengis.net/ows",
                    "http://www.w3.org/1999/xlink", "http://www.w3.org/2001/xmlschema-instance",
                    "http://www.opengis.net/gml", "http://www.opengis.net/cat/csw", "http://www.opengis.net/ogc",
                    "http://www.torrerio.com/services/csw/gmd", "http://data.sbsm.gov.cn/smmd/2007",
                    "http://purl.org/dc/elements", "http://purl.org/dc/terms", "http://www.isotc211.org/2005/gmd", "http://www.isotc211.org/2005/gco",
                    "http://www.opengis.net/wfs/2.0", "http://www.opengis.net/fes/2.0"};

            // Prefixes pair with the namespaces by index, so both arrays must keep the same length
            // and order; the ISO gmd namespace and the service's own gmd namespace both get "gmd".
            String[] prefix = new String[] { "wps", "ows", "xlink", "xsi", "gml", "csw", "ogc", "gmd","smmd","dc","dct","gmd","gco","wfs","fes"};

            for (int i = 0; i < xmlns.length; i++) {
                prefixMap.put(xmlns[i], prefix[i]);
            }
        }
        
        @Override
        public String getPreferredPrefix(String namespaceUri, String suggestion, boolean requirePrefix) {
            if (namespaceUri == null || namespaceUri.isEmpty()) {
                return suggestion;
            }
            for (Map.Entry<String, String> entry : prefixMap.entrySet()) {
                if (namespaceUri.toLowerCase().contains(entry.getKey())) {
                    return entry.getValue();
                }
            }
            return suggestion;
        }
    }
}
