package com.torrerio.services.metadata.smmd2007;

import java.math.BigDecimal;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.namespace.QName;

/**
 * This object contains factory methods for each Java content interface and Java
 * element interface generated in the com.torrerio.services.metadata.smmd2007
 * package.
 * <p>An ObjectFactory allows you to programatically 
 * construct new instances of the Java representation 
 * for XML content. The Java representation of XML 
 * content can consist of schema derived interfaces 
 * and classes representing the binding of schema 
 * type definitions, element declarations and model 
 * groups.  Factory methods for each of these are 
 * provided in this class.
 * 
 */
@XmlRegistry
public class ObjectFactory {

    private final static String namespaceUri = "http://data.sbsm.gov.cn/smmd/2007";

    private final static QName keywordQName = new QName(namespaceUri, "keyword");

    private final static QName themeQName = new QName(namespaceUri, "theme");

    private final static QName mdCharQName = new QName(namespaceUri, "mdChar");

    private final static QName resSubTypeQName = new QName(namespaceUri, "resSubType");

    private final static QName dataLangQName = new QName(namespaceUri, "dataLang");

    private final static QName geoObjTypeQName = new QName(namespaceUri, "geoObjType");

    private final static QName refDateQName = new QName(namespaceUri, "refDate");

    private final static QName idPurpQName = new QName(namespaceUri, "idPurp");

    private final static QName postCodeQName = new QName(namespaceUri, "postCode");

    private final static QName leftUpLongQName = new QName(namespaceUri, "leftUpLong");

    private final static QName eMailAddQName = new QName(namespaceUri, "eMailAdd");

    private final static QName gridOrderQName = new QName(namespaceUri, "gridOrder");

    private final static QName southBLQName = new QName(namespaceUri, "southBL");

    private final static QName bgFileDescQName = new QName(namespaceUri, "bgFileDesc");

    private final static QName dqStatementQName = new QName(namespaceUri, "dqStatement");

    private final static QName resTypeQName = new QName(namespaceUri, "resType");

    private final static QName zoneQName = new QName(namespaceUri, "zone");

    private final static QName resAltTitleQName = new QName(namespaceUri, "resAltTitle");

    private final static QName topLvlQName = new QName(namespaceUri, "topLvl");

    private final static QName projectionQName = new QName(namespaceUri, "projection");

    private final static QName resEdQName = new QName(namespaceUri, "resEd");

    private final static QName adminAreaQName = new QName(namespaceUri, "adminArea");

    private final static QName bgFileTypeQName = new QName(namespaceUri, "bgFileType");

    private final static QName datumQName = new QName(namespaceUri, "datum");

    private final static QName ordInstrQName = new QName(namespaceUri, "ordInstr");

    private final static QName incWithDSQName = new QName(namespaceUri, "incWithDS");

    private final static QName mdFileIDQName = new QName(namespaceUri, "mdFileID");

    private final static QName leftUpLatQName = new QName(namespaceUri, "leftUpLat");

    private final static QName leftUpYQName = new QName(namespaceUri, "leftUpY");

    private final static QName northBLQName = new QName(namespaceUri, "northBL");

    private final static QName isbnQName = new QName(namespaceUri, "isbn");

    private final static QName leftUpXQName = new QName(namespaceUri, "leftUpX");

    private final static QName sourceNameQName = new QName(namespaceUri, "sourceName");

    private final static QName formatVerQName = new QName(namespaceUri, "formatVer");

    private final static QName eastBLQName = new QName(namespaceUri, "eastBL");

    private final static QName gridRowsQName = new QName(namespaceUri, "gridRows");

    private final static QName bgFileNameQName = new QName(namespaceUri, "bgFileName");

    private final static QName resTitleQName = new QName(namespaceUri, "resTitle");

    private final static QName idStatusQName = new QName(namespaceUri, "idStatus");

    private final static QName rpOrgNameQName = new QName(namespaceUri, "rpOrgName");

    private final static QName delPointQName = new QName(namespaceUri, "delPoint");

    private final static QName tpCatQName = new QName(namespaceUri, "tpCat");

    private final static QName longCntMerQName = new QName(namespaceUri, "longCntMer");

    private final static QName countryQName = new QName(namespaceUri, "country");

    private final static QName mdStanVerQName = new QName(namespaceUri, "mdStanVer");

    private final static QName gridColumnsQName = new QName(namespaceUri, "gridColumns");

    private final static QName voiceNumQName = new QName(namespaceUri, "voiceNum");

    /**
     * The local part "class" is valid in XML even though it is a Java keyword. Only the Java field
     * name differs from the element name.
     */
    private final static QName classQName = new QName(namespaceUri, "class");

    private final static QName linkageQName = new QName(namespaceUri, "linkage");

    private final static QName codeQName = new QName(namespaceUri, "code");

    private final static QName mdDateStQName = new QName(namespaceUri, "mdDateSt");

    private final static QName refDateTypeQName = new QName(namespaceUri, "refDateType");

    private final static QName spatRpTypeQName = new QName(namespaceUri, "spatRpType");

    private final static QName resFeesQName = new QName(namespaceUri, "resFees");

    private final static QName equScaleQName = new QName(namespaceUri, "equScale");

    private final static QName westBLQName = new QName(namespaceUri, "westBL");

    private final static QName linStatementQName = new QName(namespaceUri, "linStatement");

    private final static QName ellipsoidQName = new QName(namespaceUri, "ellipsoid");

    private final static QName rpPosNameQName = new QName(namespaceUri, "rpPosName");

    private final static QName sourceCodeQName = new QName(namespaceUri, "sourceCode");

    private final static QName rpIndNameQName = new QName(namespaceUri, "rpIndName");

    private final static QName fetAttDescQName = new QName(namespaceUri, "fetAttDesc");

    private final static QName orFunctQName = new QName(namespaceUri, "orFunct");

    private final static QName zoneMethodQName = new QName(namespaceUri, "zoneMethod");

    private final static QName idAbsQName = new QName(namespaceUri, "idAbs");

    private final static QName mdStanNameQName = new QName(namespaceUri, "mdStanName");

    private final static QName otherCitDetQName = new QName(namespaceUri, "otherCitDet");

    private final static QName cityQName = new QName(namespaceUri, "city");

    private final static QName faxNumQName = new QName(namespaceUri, "faxNum");

    private final static QName orDescQName = new QName(namespaceUri, "orDesc");

    private final static QName catFetTypesQName = new QName(namespaceUri, "catFetTypes");

    private final static QName dataCharQName = new QName(namespaceUri, "dataChar");

    private final static QName formatNameQName = new QName(namespaceUri, "formatName");

    private final static QName mdLangQName = new QName(namespaceUri, "mdLang");

    private final static QName assocTypeQName = new QName(namespaceUri, "assocType");

    /**
     * This is the last QName constant. Each one is static and final, so it is built once when the
     * class loads and shared by every factory instance, which is possible because QName cannot be
     * changed after construction.
     */
    private final static QName roleQName = new QName(namespaceUri, "role");

    /**
     * Create a new ObjectFactory that can be used to create new instances of
     * schema derived classes for package: com.torrerio.services.metadata.smmd2007
     * 
     */
    public ObjectFactory() {}

    /**
     * Create an instance of {@link MdCoRefSys }
     * 
     */
    public MdCoRefSys createMdCoRefSys() {
        // Each create method returns a fresh object on every call and keeps no reference to it.
        // Callers own the result, and no instance is shared between calls.
        return new MdCoRefSys();
    }

    /**
     * Create an instance of {@link DataIdInfo }
     * 
     */
    public DataIdInfo createDataIdInfo() {
        // This is a plain constructor call with no setup. Any default field values come only from
        // the class's own initialisers.
        return new DataIdInfo();
    }

    /**
     * Create an instance of {@link OnLineSrc }
     * 
     */
    public OnLineSrc createOnLineSrc() {
        return new OnLineSrc();
    }

    /**
     * Create an instance of {@link SpatRepInfo }
     * 
     */
    public SpatRepInfo createSpatRepInfo() {
        return new SpatRepInfo();
    }

    /**
     * Create an instance of {@link DqInfo }
     * 
     */
    public DqInfo createDqInfo() {
        return new DqInfo();
    }

    /**
     * Create an instance of {@link IdCitation }
     * 
     */
    public IdCitation createIdCitation() {
        return new IdCitation();
    }

    /**
     * Create an instance of {@link CntOnLineRes }
     * 
     */
    public CntOnLineRes createCntOnLineRes() {
        return new CntOnLineRes();
    }

    /**
     * Create an instance of {@link GraphOver }
     * 
     */
    public GraphOver createGraphOver() {
        return new GraphOver();
    }

    /**
     * Create an instance of {@link DataExt }
     * 
     */
    public DataExt createDataExt() {
        return new DataExt();
    }

    /**
     * Create an instance of {@link SecConsts }
     * 
     */
    public SecConsts createSecConsts() {
        return new SecConsts();
    }

    /**
     * Create an instance of {@link ContInfo }
     * 
     */
    public ContInfo createContInfo() {
        return new ContInfo();
    }

    /**
     * Create an instance of {@link CntAddress }
     * 
     */
    public CntAddress createCntAddress() {
        return new CntAddress();
    }

    /**
     * Create an instance of {@link GeoEle }
     * 
     */
    public GeoEle createGeoEle() {
        return new GeoEle();
    }

    /**
     * Create an instance of {@link DistorCont }
     * 
     */
    public DistorCont createDistorCont() {
        return new DistorCont();
    }

    /**
     * Create an instance of {@link DsFormat }
     * 
     */
    public DsFormat createDsFormat() {
        return new DsFormat();
    }

    /**
     * Create an instance of {@link DataIdent }
     * 
     */
    public DataIdent createDataIdent() {
        return new DataIdent();
    }

    /**
     * Create an instance of {@link FetCatDesc }
     * 
     */
    public FetCatDesc createFetCatDesc() {
        return new FetCatDesc();
    }

    /**
     * Create an instance of {@link ResConst }
     * 
     */
    public ResConst createResConst() {
        return new ResConst();
    }

    /**
     * Create an instance of {@link Distributor }
     * 
     */
    public Distributor createDistributor() {
        return new Distributor();
    }

    /**
     * Create an instance of {@link DistFormat }
     * 
     */
    public DistFormat createDistFormat() {
        return new DistFormat();
    }

    /**
     * Create an instance of {@link VectSpatRep }
     * 
     */
    public VectSpatRep createVectSpatRep() {
        return new VectSpatRep();
    }

    /**
     * Create an instance of {@link MdContact }
     * 
     */
    public MdContact createMdContact() {
        return new MdContact();
    }

    /**
     * Create an instance of {@link RefTheme }
     * 
     */
    public RefTheme createRefTheme() {
        return new RefTheme();
    }

    /**
     * Create an instance of {@link DataScale }
     * 
     */
    public DataScale createDataScale() {
        return new DataScale();
    }

    /**
     * Create an instance of {@link GridSpatRep }
     * 
     */
    public GridSpatRep createGridSpatRep() {
        return new GridSpatRep();
    }

    /**
     * Create an instance of {@link ResRefDate }
     * 
     */
    public ResRefDate createResRefDate() {
        return new ResRefDate();
    }

    /**
     * Create an instance of {@link GeoBndBox }
     * 
     */
    public GeoBndBox createGeoBndBox() {
        return new GeoBndBox();
    }

    /**
     * Create an instance of {@link IdPoC }
     * 
     */
    public IdPoC createIdPoC() {
        return new IdPoC();
    }

    /**
     * Create an instance of {@link Metadata }
     * 
     */
    public Metadata createMetadata() {
        // Metadata is created like every other bound class here. Nothing in this factory links it
        // to child objects; callers assemble the tree themselves.
        return new Metadata();
    }

    /**
     * Create an instance of {@link AggrInfo }
     * 
     */
    public AggrInfo createAggrInfo() {
        return new AggrInfo();
    }

    /**
     * Create an instance of {@link RpCntInfo }
     * 
     */
    public RpCntInfo createRpCntInfo() {
        return new RpCntInfo();
    }

    /**
     * Create an instance of {@link DistInfo }
     * 
     */
    public DistInfo createDistInfo() {
        return new DistInfo();
    }

    /**
     * Create an instance of {@link RefSysInfo }
     * 
     */
    public RefSysInfo createRefSysInfo() {
        return new RefSysInfo();
    }

    /**
     * Create an instance of {@link AggrDSName }
     * 
     */
    public AggrDSName createAggrDSName() {
        return new AggrDSName();
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}
     * 
     */
    @XmlElementDecl(namespace = "http://data.sbsm.gov.cn/smmd/2007", name = "keyword")
    public JAXBElement<String> createKeyword(String value) {
        // A null scope marks this as a global element declaration rather than one local to a
        // class. If value is null, JAXBElement reports isNil() as true, so the element is written
        // with xsi:nil="true" rather than left out.
        return new JAXBElement<String>(keywordQName, String.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}
     * 
     */
    @XmlElementDecl(namespace = "http://data.sbsm.gov.cn/smmd/2007", name = "theme")
    public JAXBElement<String> createTheme(String value) {
        return new JAXBElement<String>(themeQName, String.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}
     * 
     */
    @XmlElementDecl(namespace = "http://data.sbsm.gov.cn/smmd/2007", name = "mdChar")
    public JAXBElement<String> createMdChar(String value) {
        return new JAXBElement<String>(mdCharQName, String.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}
     * 
     */
    @XmlElementDecl(namespace = "http://data.sbsm.gov.cn/smmd/2007", name = "resSubType")
    public JAXBElement<String> createResSubType(String value) {
        return new JAXBElement<String>(resSubTypeQName, String.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}
     * 
     */
    @XmlElementDecl(namespace = "http://data.sbsm.gov.cn/smmd/2007", name = "dataLang")
    public JAXBElement<String> createDataLang(String value) {
        return new JAXBElement<String>(dataLangQName, String.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}
     * 
     */
    @XmlElementDecl(namespace = "http://data.sbsm.gov.cn/smmd/2007", name = "geoObjType")
    public JAXBElement<String> createGeoObjType(String value) {
        return new JAXBElement<String>(geoObjTypeQName, String.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}
     * 
     */
    @XmlElementDecl(namespace = "http://data.sbsm.gov.cn/smmd/2007", name = "refDate")
    public JAXBElement<String> createRefDate(String value) {
        // The date is carried as a plain String, so no date format is enforced when it is created
        // or marshalled. Whatever text is passed appears verbatim.
        return new JAXBElement<String>(refDateQName, String.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}
     * 
     */
    @XmlElementDecl(namespace = "http://data.sbsm.gov.cn/smmd/2007", name = "idPurp")
    public JAXBElement<String> createIdPurp(String value) {
        return new JAXBElement<String>(idPurpQName, String.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}
     * 
     */
    @XmlElementDecl(namespace = "http://data.sbsm.gov.cn/smmd/2007", name = "postCode")
    public JAXBElement<String> createPostCode(String value) {
        // The postal code is a String so that leading zeros survive. An Integer type would drop
        // them, writing 012345 as 12345.
        return new JAXBElement<String>(postCodeQName, String.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link BigDecimal }{@code >}
     * 
     */
    @XmlElementDecl(namespace = "http://data.sbsm.gov.cn/smmd/2007", name = "leftUpLong")
    public JAXBElement<BigDecimal> createLeftUpLong(BigDecimal value) {
        // BigDecimal keeps the exact decimal digits given, so 116.391 is written as 116.391 with
        // no binary rounding. Changing the type to Double would alter the written lexical form and
        // the Java type seen after unmarshalling.
        return new JAXBElement<BigDecimal>(leftUpLongQName, BigDecimal.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}
     * 
     */
    @XmlElementDecl(namespace = "http://data.sbsm.gov.cn/smmd/2007", name = "eMailAdd")
    public JAXBElement<String> createEMailAdd(String value) {
        return new JAXBElement<String>(eMailAddQName, String.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}
     * 
     */
    @XmlElementDecl(namespace = "http://data.sbsm.gov.cn/smmd/2007", name = "gridOrder")
    public JAXBElement<String> createGridOrder(String value) {
        return new JAXBElement<String>(gridOrderQName, String.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link Double }{@code >}
     * 
     */
    @XmlElementDecl(namespace = "http://data.sbsm.gov.cn/smmd/2007", name = "southBL")
    public JAXBElement<Double> createSouthBL(Double value) {
        // This bound is a Double, while the leftUp coordinates use BigDecimal. A value such as 0.1
        // can therefore be written with a binary-rounded representation, and a caller comparing
        // bounds should not expect exact decimal equality.
        return new JAXBElement<Double>(southBLQName, Double.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}
     * 
     */
    @XmlElementDecl(namespace = "http://data.sbsm.gov.cn/smmd/2007", name = "bgFileDesc")
    public JAXBElement<String> createBgFileDesc(String value) {
        return new JAXBElement<String>(bgFileDescQName, String.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}
     * 
     */
    @XmlElementDecl(namespace = "http://data.sbsm.gov.cn/smmd/2007", name = "dqStatement")
    public JAXBElement<String> createDqStatement(String value) {
        return new JAXBElement<String>(dqStatementQName, String.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}
     * 
     */
    @XmlElementDecl(namespace = "http://data.sbsm.gov.cn/smmd/2007", name = "resType")
    public JAXBElement<String> createResType(String value) {
        return new JAXBElement<String>(resTypeQName, String.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link Integer }{@code >}
     * 
     */
    @XmlElementDecl(namespace = "http://data.sbsm.gov.cn/smmd/2007", name = "zone")
    public JAXBElement<Integer> createZone(Integer value) {
        // Integer is a wrapper, so a null value is allowed and produces a nil element. Values
        // outside the int range cannot be represented here.
        return new JAXBElement<Integer>(zoneQName, Integer.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}
     * 
     */
    @XmlElementDecl(namespace = "http://data.sbsm.gov.cn/smmd/2007", name = "resAltTitle")
    public JAXBElement<String> createResAltTitle(String value) {
        return new JAXBElement<String>(resAltTitleQName, String.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}
     * 
     */
    @XmlElementDecl(namespace = "http://data.sbsm.gov.cn/smmd/2007", name = "topLvl")
    public JAXBElement<String> createTopLvl(String value) {
        return new JAXBElement<String>(topLvlQName, String.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}
     * 
     */
    @XmlElementDecl(namespace = "http://data.sbsm.gov.cn/smmd/2007", name = "projection")
    public JAXBElement<String> createProjection(String value) {
        return new JAXBElement<String>(projectionQName, String.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}
     * 
     */
    @XmlElementDecl(namespace = "http://data.sbsm.gov.cn/smmd/2007", name = "resEd")
    public JAXBElement<String> createResEd(String value) {
        return new JAXBElement<String>(resEdQName, String.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}
     * 
     */
    @XmlElementDecl(namespace = "http://data.sbsm.gov.cn/smmd/2007", name = "adminArea")
    public JAXBElement<String> createAdminArea(String value) {
        return new JAXBElement<String>(adminAreaQName, String.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}
     * 
     */
    @XmlElementDecl(namespace = "http://data.sbsm.gov.cn/smmd/2007", name = "bgFileType")
    public JAXBElement<String> createBgFileType(String value) {
        return new JAXBElement<String>(bgFileTypeQName, String.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}
     * 
     */
    @XmlElementDecl(namespace = "http://data.sbsm.gov.cn/smmd/2007", name = "datum")
    public JAXBElement<String> createDatum(String value) {
        return new JAXBElement<String>(datumQName, String.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}
     * 
     */
    @XmlElementDecl(namespace = "http://data.sbsm.gov.cn/smmd/2007", name = "ordInstr")
    public JAXBElement<String> createOrdInstr(String value) {
        return new JAXBElement<String>(ordInstrQName, String.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link Integer }{@code >}
     * 
     */
    @XmlElementDecl(namespace = "http://data.sbsm.gov.cn/smmd/2007", name = "incWithDS")
    public JAXBElement<Integer> createIncWithDS(Integer value) {
        // Like zone, this uses Integer, so the XML text must parse as an int when it is read back.
        // A value such as 1.0 or 3000000000 would not fit.
        return new JAXBElement<Integer>(incWithDSQName, Integer.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}
     * 
     */
    @XmlElementDecl(namespace = "http://data.sbsm.gov.cn/smmd/2007", name = "mdFileID")
    public JAXBElement<String> createMdFileID(String value) {
        return new JAXBElement<String>(mdFileIDQName, String.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link BigDecimal }{@code >}
     * 
     */
    @XmlElementDecl(namespace = "http://data.sbsm.gov.cn/smmd/2007", name = "leftUpLat")
    public JAXBElement<BigDecimal> createLeftUpLat(BigDecimal value) {
        return new JAXBElement<BigDecimal>(leftUpLatQName, BigDecimal.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link BigDecimal }{@code >}
     * 
     */
    @XmlElementDecl(namespace = "http://data.sbsm.gov.cn/smmd/2007", name = "leftUpY")
    public JAXBElement<BigDecimal> createLeftUpY(BigDecimal value) {
        // The X and Y corner values use BigDecimal, the same type as leftUpLat and leftUpLong, so
        // all four corner values keep the exact decimal digits supplied.
        return new JAXBElement<BigDecimal>(leftUpYQName, BigDecimal.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link Double }{@code >}
     * 
     */
    @XmlElementDecl(namespace = "http://data.sbsm.gov.cn/smmd/2007", name = "northBL")
    public JAXBElement<Double> createNorthBL(Double value) {
        return new JAXBElement<Double>(northBLQName, Double.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}
     * 
     */
    @XmlElementDecl(namespace = "http://data.sbsm.gov.cn/smmd/2007", name = "isbn")
    public JAXBElement<String> createIsbn(String value) {
        // This is a String, so hyphens and any check character are kept exactly as supplied.
        return new JAXBElement<String>(isbnQName, String.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link BigDecimal }{@code >}
     * 
     */
    @XmlElementDecl(namespace = "http://data.sbsm.gov.cn/smmd/2007", name = "leftUpX")
    public JAXBElement<BigDecimal> createLeftUpX(BigDecimal value) {
        return new JAXBElement<BigDecimal>(leftUpXQName, BigDecimal.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}
     * 
     */
    @XmlElementDecl(namespace = "http://data.sbsm.gov.cn/smmd/2007", name = "sourceName")
    public JAXBElement<String> createSourceName(String value) {
        return new JAXBElement<String>(sourceNameQName, String.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}
     * 
     */
    @XmlElementDecl(namespace = "http://data.sbsm.gov.cn/smmd/2007", name = "formatVer")
    public JAXBElement<String> createFormatVer(String value) {
        return new JAXBElement<String>(formatVerQName, String.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link Double }{@code >}
     * 
     */
    @XmlElementDecl(namespace = "http://data.sbsm.gov.cn/smmd/2007", name = "eastBL")
    public JAXBElement<Double> createEastBL(Double value) {
        return new JAXBElement<Double>(eastBLQName, Double.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link Integer }{@code >}
     * 
     */
    @XmlElementDecl(namespace = "http://data.sbsm.gov.cn/smmd/2007", name = "gridRows")
    public JAXBElement<Integer> createGridRows(Integer value) {
        // Grid row and column counts are Integer. The factory does not check the range, so zero or
        // negative values pass through unchanged.
        return new JAXBElement<Integer>(gridRowsQName, Integer.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}
     * 
     */
    @XmlElementDecl(namespace = "http://data.sbsm.gov.cn/smmd/2007", name = "bgFileName")
    public JAXBElement<String> createBgFileName(String value) {
        return new JAXBElement<String>(bgFileNameQName, String.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}
     * 
     */
    @XmlElementDecl(namespace = "http://data.sbsm.gov.cn/smmd/2007", name = "resTitle")
    public JAXBElement<String> createResTitle(String value) {
        return new JAXBElement<String>(resTitleQName, String.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}
     * 
     */
    @XmlElementDecl(namespace = "http://data.sbsm.gov.cn/smmd/2007", name = "idStatus")
    public JAXBElement<String> createIdStatus(String value) {
        return new JAXBElement<String>(idStatusQName, String.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}
     * 
     */
    @XmlElementDecl(namespace = "http://data.sbsm.gov.cn/smmd/2007", name = "rpOrgName")
    public JAXBElement<String> createRpOrgName(String value) {
        return new JAXBElement<String>(rpOrgNameQName, String.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}
     * 
     */
    @XmlElementDecl(namespace = "http://data.sbsm.gov.cn/smmd/2007", name = "delPoint")
    public JAXBElement<String> createDelPoint(String value) {
        return new JAXBElement<String>(delPointQName, String.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}
     * 
     */
    @XmlElementDecl(namespace = "http://data.sbsm.gov.cn/smmd/2007", name = "tpCat")
    public JAXBElement<String> createTpCat(String value) {
        return new JAXBElement<String>(tpCatQName, String.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link Double }{@code >}
     * 
     */
    @XmlElementDecl(namespace = "http://data.sbsm.gov.cn/smmd/2007", name = "longCntMer")
    public JAXBElement<Double> createLongCntMer(Double value) {
        // The central meridian is stored as a Double with no range check, so values beyond 180 are
        // accepted as given.
        return new JAXBElement<Double>(longCntMerQName, Double.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}
     * 
     */
    @XmlElementDecl(namespace = "http://data.sbsm.gov.cn/smmd/2007", name = "country")
    public JAXBElement<String> createCountry(String value) {
        return new JAXBElement<String>(countryQName, String.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link BigDecimal }{@code >}
     * 
     */
    @XmlElementDecl(namespace = "http://data.sbsm.gov.cn/smmd/2007", name = "mdStanVer")
    public JAXBElement<BigDecimal> createMdStanVer(BigDecimal value) {
        // The version number is bound as BigDecimal, so a value such as 1.0 keeps its trailing
        // zero when written. If it were converted to Double, it could be written differently.
        return new JAXBElement<BigDecimal>(mdStanVerQName, BigDecimal.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link Integer }{@code >}
     * 
     */
    @XmlElementDecl(namespace = "http://data.sbsm.gov.cn/smmd/2007", name = "gridColumns")
    public JAXBElement<Integer> createGridColumns(Integer value) {
        // No check is made that this column count agrees with gridRows or gridOrder. Those values
        // are set independently.
        return new JAXBElement<Integer>(gridColumnsQName, Integer.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}
     * 
     */
    @XmlElementDecl(namespace = "http://data.sbsm.gov.cn/smmd/2007", name = "voiceNum")
    public JAXBElement<String> createVoiceNum(String value) {
        // Phone numbers stay String to preserve leading zeros, plus signs and separators.
        return new JAXBElement<String>(voiceNumQName, String.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}
     * 
     */
    @XmlElementDecl(namespace = "http://data.sbsm.gov.cn/smmd/2007", name = "class")
    public JAXBElement<String> createClass(String value) {
        // The element is named "class", which cannot be a Java identifier, so the method is
        // createClass and the QName field is classQName. The XML local part must stay "class" in
        // both the QName and the annotation.
        return new JAXBElement<String>(classQName, String.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}
     * 
     */
    @XmlElementDecl(namespace = "http://data.sbsm.gov.cn/smmd/2007", name = "linkage")
    public JAXBElement<String> createLinkage(String value) {
        // The linkage is kept as plain text, and no URI syntax is checked here.
        return new JAXBElement<String>(linkageQName, String.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}
     * 
     */
    @XmlElementDecl(namespace = "http://data.sbsm.gov.cn/smmd/2007", name = "code")
    public JAXBElement<String> createCode(String value) {
        return new JAXBElement<String>(codeQName, String.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}
     * 
     */
    @XmlElementDecl(namespace = "http://data.sbsm.gov.cn/smmd/2007", name = "mdDateSt")
    public JAXBElement<String> createMdDateSt(String value) {
        // This is also a String rather than a date type, so the text is not validated or
        // normalised.
        return new JAXBElement<String>(mdDateStQName, String.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}
     * 
     */
    @XmlElementDecl(namespace = "http://data.sbsm.gov.cn/smmd/2007", name = "refDateType")
    public JAXBElement<String> createRefDateType(String value) {
        return new JAXBElement<String>(refDateTypeQName, String.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}
     * 
     */
    @XmlElementDecl(namespace = "http://data.sbsm.gov.cn/smmd/2007", name = "spatRpType")
    public JAXBElement<String> createSpatRpType(String value) {
        return new JAXBElement<String>(spatRpTypeQName, String.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}
     * 
     */
    @XmlElementDecl(namespace = "http://data.sbsm.gov.cn/smmd/2007", name = "resFees")
    public JAXBElement<String> createResFees(String value) {
        return new JAXBElement<String>(resFeesQName, String.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link Integer }{@code >}
     * 
     */
    @XmlElementDecl(namespace = "http://data.sbsm.gov.cn/smmd/2007", name = "equScale")
    public JAXBElement<Integer> createEquScale(Integer value) {
        // Integer here means the scale denominator must fit in an int. For example, 1:50000 is
        // stored as 50000.
        return new JAXBElement<Integer>(equScaleQName, Integer.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link Double }{@code >}
     * 
     */
    @XmlElementDecl(namespace = "http://data.sbsm.gov.cn/smmd/2007", name = "westBL")
    public JAXBElement<Double> createWestBL(Double value) {
        return new JAXBElement<Double>(westBLQName, Double.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}
     * 
     */
    @XmlElementDecl(namespace = "http://data.sbsm.gov.cn/smmd/2007", name = "linStatement")
    public JAXBElement<String> createLinStatement(String value) {
        return new JAXBElement<String>(linStatementQName, String.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}
     * 
     */
    @XmlElementDecl(namespace = "http://data.sbsm.gov.cn/smmd/2007", name = "ellipsoid")
    public JAXBElement<String> createEllipsoid(String value) {
        return new JAXBElement<String>(ellipsoidQName, String.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}
     * 
     */
    @XmlElementDecl(namespace = "http://data.sbsm.gov.cn/smmd/2007", name = "rpPosName")
    public JAXBElement<String> createRpPosName(String value) {
        return new JAXBElement<String>(rpPosNameQName, String.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}
     * 
     */
    @XmlElementDecl(namespace = "http://data.sbsm.gov.cn/smmd/2007", name = "sourceCode")
    public JAXBElement<String> createSourceCode(String value) {
        return new JAXBElement<String>(sourceCodeQName, String.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}
     * 
     */
    @XmlElementDecl(namespace = "http://data.sbsm.gov.cn/smmd/2007", name = "rpIndName")
    public JAXBElement<String> createRpIndName(String value) {
        return new JAXBElement<String>(rpIndNameQName, String.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}
     * 
     */
    @XmlElementDecl(namespace = "http://data.sbsm.gov.cn/smmd/2007", name = "fetAttDesc")
    public JAXBElement<String> createFetAttDesc(String value) {
        return new JAXBElement<String>(fetAttDescQName, String.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}
     * 
     */
    @XmlElementDecl(namespace = "http://data.sbsm.gov.cn/smmd/2007", name = "orFunct")
    public JAXBElement<String> createOrFunct(String value) {
        return new JAXBElement<String>(orFunctQName, String.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}
     * 
     */
    @XmlElementDecl(namespace = "http://data.sbsm.gov.cn/smmd/2007", name = "zoneMethod")
    public JAXBElement<String> createZoneMethod(String value) {
        return new JAXBElement<String>(zoneMethodQName, String.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}
     * 
     */
    @XmlElementDecl(namespace = "http://data.sbsm.gov.cn/smmd/2007", name = "idAbs")
    public JAXBElement<String> createIdAbs(String value) {
        return new JAXBElement<String>(idAbsQName, String.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}
     * 
     */
    @XmlElementDecl(namespace = "http://data.sbsm.gov.cn/smmd/2007", name = "mdStanName")
    public JAXBElement<String> createMdStanName(String value) {
        return new JAXBElement<String>(mdStanNameQName, String.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}
     * 
     */
    @XmlElementDecl(namespace = "http://data.sbsm.gov.cn/smmd/2007", name = "otherCitDet")
    public JAXBElement<String> createOtherCitDet(String value) {
        return new JAXBElement<String>(otherCitDetQName, String.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}
     * 
     */
    @XmlElementDecl(namespace = "http://data.sbsm.gov.cn/smmd/2007", name = "city")
    public JAXBElement<String> createCity(String value) {
        return new JAXBElement<String>(cityQName, String.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}
     * 
     */
    @XmlElementDecl(namespace = "http://data.sbsm.gov.cn/smmd/2007", name = "faxNum")
    public JAXBElement<String> createFaxNum(String value) {
        // Like voiceNum, this is a String so that formatting characters are kept.
        return new JAXBElement<String>(faxNumQName, String.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}
     * 
     */
    @XmlElementDecl(namespace = "http://data.sbsm.gov.cn/smmd/2007", name = "orDesc")
    public JAXBElement<String> createOrDesc(String value) {
        return new JAXBElement<String>(orDescQName, String.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}
     * 
     */
    @XmlElementDecl(namespace = "http://data.sbsm.gov.cn/smmd/2007", name = "catFetTypes")
    public JAXBElement<String> createCatFetTypes(String value) {
        return new JAXBElement<String>(catFetTypesQName, String.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}
     * 
     */
    @XmlElementDecl(namespace = "http://data.sbsm.gov.cn/smmd/2007", name = "dataChar")
    public JAXBElement<String> createDataChar(String value) {
        return new JAXBElement<String>(dataCharQName, String.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}
     * 
     */
    @XmlElementDecl(namespace = "http://data.sbsm.gov.cn/smmd/2007", name = "formatName")
    public JAXBElement<String> createFormatName(String value) {
        return new JAXBElement<String>(formatNameQName, String.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}
     * 
     */
    @XmlElementDecl(namespace = "http://data.sbsm.gov.cn/smmd/2007", name = "mdLang")
    public JAXBElement<String> createMdLang(String value) {
        return new JAXBElement<String>(mdLangQName, String.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}
     * 
     */
    @XmlElementDecl(namespace = "http://data.sbsm.gov.cn/smmd/2007", name = "assocType")
    public JAXBElement<String> createAssocType(String value) {
        return new JAXBElement<String>(assocTypeQName, String.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}
     * 
     */
    @XmlElementDecl(namespace = "http://data.sbsm.gov.cn/smmd/2007", name = "role")
    public JAXBElement<String> createRole(String value) {
        // This is the last of the element factories. Adding a new global element requires three
        // matching pieces: a QName field, an annotated method using the same local name, and the
        // same namespace literal.
        return new JAXBElement<String>(roleQName, String.class, null, value);
    }
}
