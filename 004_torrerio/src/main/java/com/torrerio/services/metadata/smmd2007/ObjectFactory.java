package com.torrerio.services.metadata.smmd2007;

import java.math.BigDecimal;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.namespace.QName;

@XmlRegistry
public class ObjectFactory {
    private static final String NAMESPACE_URI = "http://data.sbsm.gov.cn/smmd/2007";
    private static final QName KEYWORD_QNAME = new QName(NAMESPACE_URI, "keyword");
    private static final QName THEME_QNAME = new QName(NAMESPACE_URI, "theme");
    private static final QName MD_CHAR_QNAME = new QName(NAMESPACE_URI, "mdChar");
    private static final QName RES_SUB_TYPE_QNAME = new QName(NAMESPACE_URI, "resSubType");
    private static final QName DATA_LANG_QNAME = new QName(NAMESPACE_URI, "dataLang");
    private static final QName GEO_OBJ_TYPE_QNAME = new QName(NAMESPACE_URI, "geoObjType");
    private static final QName REF_DATE_QNAME = new QName(NAMESPACE_URI, "refDate");
    private static final QName ID_PURP_QNAME = new QName(NAMESPACE_URI, "idPurp");
    private static final QName POST_CODE_QNAME = new QName(NAMESPACE_URI, "postCode");
    private static final QName LEFT_UP_LONG_QNAME = new QName(NAMESPACE_URI, "leftUpLong");
    private static final QName E_MAIL_ADD_QNAME = new QName(NAMESPACE_URI, "eMailAdd");
    private static final QName GRID_ORDER_QNAME = new QName(NAMESPACE_URI, "gridOrder");
    private static final QName SOUTH_BL_QNAME = new QName(NAMESPACE_URI, "southBL");
    private static final QName BG_FILE_DESC_QNAME = new QName(NAMESPACE_URI, "bgFileDesc");
    private static final QName DQ_STATEMENT_QNAME = new QName(NAMESPACE_URI, "dqStatement");
    private static final QName RES_TYPE_QNAME = new QName(NAMESPACE_URI, "resType");
    private static final QName ZONE_QNAME = new QName(NAMESPACE_URI, "zone");
    private static final QName RES_ALT_TITLE_QNAME = new QName(NAMESPACE_URI, "resAltTitle");
    private static final QName TOP_LVL_QNAME = new QName(NAMESPACE_URI, "topLvl");
    private static final QName PROJECTION_QNAME = new QName(NAMESPACE_URI, "projection");
    private static final QName RES_ED_QNAME = new QName(NAMESPACE_URI, "resEd");
    private static final QName ADMIN_AREA_QNAME = new QName(NAMESPACE_URI, "adminArea");
    private static final QName BG_FILE_TYPE_QNAME = new QName(NAMESPACE_URI, "bgFileType");
    private static final QName DATUM_QNAME = new QName(NAMESPACE_URI, "datum");
    private static final QName ORD_INSTR_QNAME = new QName(NAMESPACE_URI, "ordInstr");
    private static final QName INC_WITH_DS_QNAME = new QName(NAMESPACE_URI, "incWithDS");
    private static final QName MD_FILE_ID_QNAME = new QName(NAMESPACE_URI, "mdFileID");
    private static final QName LEFT_UP_LAT_QNAME = new QName(NAMESPACE_URI, "leftUpLat");
    private static final QName LEFT_UP_Y_QNAME = new QName(NAMESPACE_URI, "leftUpY");
    private static final QName NORTH_BL_QNAME = new QName(NAMESPACE_URI, "northBL");
    private static final QName ISBN_QNAME = new QName(NAMESPACE_URI, "isbn");
    private static final QName LEFT_UP_X_QNAME = new QName(NAMESPACE_URI, "leftUpX");
    private static final QName SOURCE_NAME_QNAME = new QName(NAMESPACE_URI, "sourceName");
    private static final QName FORMAT_VER_QNAME = new QName(NAMESPACE_URI, "formatVer");
    private static final QName EAST_BL_QNAME = new QName(NAMESPACE_URI, "eastBL");
    private static final QName GRID_ROWS_QNAME = new QName(NAMESPACE_URI, "gridRows");
    private static final QName BG_FILE_NAME_QNAME = new QName(NAMESPACE_URI, "bgFileName");
    private static final QName RES_TITLE_QNAME = new QName(NAMESPACE_URI, "resTitle");
    private static final QName ID_STATUS_QNAME = new QName(NAMESPACE_URI, "idStatus");
    private static final QName RP_ORG_NAME_QNAME = new QName(NAMESPACE_URI, "rpOrgName");
    private static final QName DEL_POINT_QNAME = new QName(NAMESPACE_URI, "delPoint");
    private static final QName TP_CAT_QNAME = new QName(NAMESPACE_URI, "tpCat");
    private static final QName LONG_CNT_MER_QNAME = new QName(NAMESPACE_URI, "longCntMer");
    private static final QName COUNTRY_QNAME = new QName(NAMESPACE_URI, "country");
    private static final QName MD_STAN_VER_QNAME = new QName(NAMESPACE_URI, "mdStanVer");
    private static final QName GRID_COLUMNS_QNAME = new QName(NAMESPACE_URI, "gridColumns");
    private static final QName VOICE_NUM_QNAME = new QName(NAMESPACE_URI, "voiceNum");
    /**
     * The local part is the literal XML name "class". It only looks like a Java keyword; inside a
     * string it is legal, and it is matched against element names, not Java identifiers.
     */
    private static final QName CLASS_QNAME = new QName(NAMESPACE_URI, "class");
    private static final QName LINKAGE_QNAME = new QName(NAMESPACE_URI, "linkage");
    private static final QName CODE_QNAME = new QName(NAMESPACE_URI, "code");
    private static final QName MD_DATE_ST_QNAME = new QName(NAMESPACE_URI, "mdDateSt");
    private static final QName REF_DATE_TYPE_QNAME = new QName(NAMESPACE_URI, "refDateType");
    private static final QName SPAT_RP_TYPE_QNAME = new QName(NAMESPACE_URI, "spatRpType");
    private static final QName RES_FEES_QNAME = new QName(NAMESPACE_URI, "resFees");
    private static final QName EQU_SCALE_QNAME = new QName(NAMESPACE_URI, "equScale");
    private static final QName WEST_BL_QNAME = new QName(NAMESPACE_URI, "westBL");
    private static final QName LIN_STATEMENT_QNAME = new QName(NAMESPACE_URI, "linStatement");
    private static final QName ELLIPSOID_QNAME = new QName(NAMESPACE_URI, "ellipsoid");
    private static final QName RP_POS_NAME_QNAME = new QName(NAMESPACE_URI, "rpPosName");
    private static final QName SOURCE_CODE_QNAME = new QName(NAMESPACE_URI, "sourceCode");
    private static final QName RP_IND_NAME_QNAME = new QName(NAMESPACE_URI, "rpIndName");
    private static final QName FET_ATT_DESC_QNAME = new QName(NAMESPACE_URI, "fetAttDesc");
    private static final QName OR_FUNCT_QNAME = new QName(NAMESPACE_URI, "orFunct");
    private static final QName ZONE_METHOD_QNAME = new QName(NAMESPACE_URI, "zoneMethod");
    private static final QName ID_ABS_QNAME = new QName(NAMESPACE_URI, "idAbs");
    private static final QName MD_STAN_NAME_QNAME = new QName(NAMESPACE_URI, "mdStanName");
    private static final QName OTHER_CIT_DET_QNAME = new QName(NAMESPACE_URI, "otherCitDet");
    private static final QName CITY_QNAME = new QName(NAMESPACE_URI, "city");
    private static final QName FAX_NUM_QNAME = new QName(NAMESPACE_URI, "faxNum");
    private static final QName OR_DESC_QNAME = new QName(NAMESPACE_URI, "orDesc");
    private static final QName CAT_FET_TYPES_QNAME = new QName(NAMESPACE_URI, "catFetTypes");
    private static final QName DATA_CHAR_QNAME = new QName(NAMESPACE_URI, "dataChar");
    private static final QName FORMAT_NAME_QNAME = new QName(NAMESPACE_URI, "formatName");
    private static final QName MD_LANG_QNAME = new QName(NAMESPACE_URI, "mdLang");
    private static final QName ASSOC_TYPE_QNAME = new QName(NAMESPACE_URI, "assocType");
    /**
     * QName is immutable, and these constants are static final. One instance of each is therefore
     * shared by every JAXBElement this factory makes, across all threads. The factory keeps no
     * other state, so a single ObjectFactory can serve concurrent callers.
     */
    private static final QName ROLE_QNAME = new QName(NAMESPACE_URI, "role");

    /**
     * Create a new ObjectFactory that can be used to create new instances of schema derived classes for package: com.torrerio.services.metadata.smmd2007
     *
     */
    public ObjectFactory() {
    }

    /**
     * Create an instance of {@link MdCoRefSys }
     *
     */
    public MdCoRefSys createMdCoRefSys() {
        // Each create method returns a fresh object and keeps no reference to it, so the caller
        // owns the result. JAXB can also call these no-argument methods itself to build instances
        // while unmarshalling.
        return new MdCoRefSys();
    }

    /**
     * Create an instance of {@link DataIdInfo }
     *
     */
    public DataIdInfo createDataIdInfo() {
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
        // Fresh root object for a document; no fields are set by this factory.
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
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}}
     *
     */
    @XmlElementDecl(namespace = "http://data.sbsm.gov.cn/smmd/2007", name = "keyword")
    public JAXBElement<String> createKeyword(String value) {
        // The null third argument is the scope, and null marks the element as global rather than
        // local to one class. This has to agree with the @XmlElementDecl above, which declares no
        // scope. Every factory method in this class follows the same pattern.
        return new JAXBElement<String>(KEYWORD_QNAME, String.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}}
     *
     */
    @XmlElementDecl(namespace = "http://data.sbsm.gov.cn/smmd/2007", name = "theme")
    public JAXBElement<String> createTheme(String value) {
        // Wraps the string under the "theme" name. A null value is passed through unchanged, and
        // the factory does not check for empty strings. All string factories below behave the same
        // way.
        return new JAXBElement<String>(THEME_QNAME, String.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}}
     *
     */
    @XmlElementDecl(namespace = "http://data.sbsm.gov.cn/smmd/2007", name = "mdChar")
    public JAXBElement<String> createMdChar(String value) {
        return new JAXBElement<String>(MD_CHAR_QNAME, String.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}}
     *
     */
    @XmlElementDecl(namespace = "http://data.sbsm.gov.cn/smmd/2007", name = "resSubType")
    public JAXBElement<String> createResSubType(String value) {
        return new JAXBElement<String>(RES_SUB_TYPE_QNAME, String.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}}
     *
     */
    @XmlElementDecl(namespace = "http://data.sbsm.gov.cn/smmd/2007", name = "dataLang")
    public JAXBElement<String> createDataLang(String value) {
        return new JAXBElement<String>(DATA_LANG_QNAME, String.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}}
     *
     */
    @XmlElementDecl(namespace = "http://data.sbsm.gov.cn/smmd/2007", name = "geoObjType")
    public JAXBElement<String> createGeoObjType(String value) {
        return new JAXBElement<String>(GEO_OBJ_TYPE_QNAME, String.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}}
     *
     */
    @XmlElementDecl(namespace = "http://data.sbsm.gov.cn/smmd/2007", name = "refDate")
    public JAXBElement<String> createRefDate(String value) {
        // The reference date is kept as a String, so no date parsing or format check happens here.
        // Whatever text is given is what gets written.
        return new JAXBElement<String>(REF_DATE_QNAME, String.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}}
     *
     */
    @XmlElementDecl(namespace = "http://data.sbsm.gov.cn/smmd/2007", name = "idPurp")
    public JAXBElement<String> createIdPurp(String value) {
        return new JAXBElement<String>(ID_PURP_QNAME, String.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}}
     *
     */
    @XmlElementDecl(namespace = "http://data.sbsm.gov.cn/smmd/2007", name = "postCode")
    public JAXBElement<String> createPostCode(String value) {
        return new JAXBElement<String>(POST_CODE_QNAME, String.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link BigDecimal }{@code >}}
     *
     */
    @XmlElementDecl(namespace = "http://data.sbsm.gov.cn/smmd/2007", name = "leftUpLong")
    public JAXBElement<BigDecimal> createLeftUpLong(BigDecimal value) {
        // BigDecimal carries the value as an exact decimal, so a coordinate written as 116.391234
        // reads back with the same digits and scale. Changing this to Double would bring binary
        // rounding to values that are currently exact.
        return new JAXBElement<BigDecimal>(LEFT_UP_LONG_QNAME, BigDecimal.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}}
     *
     */
    @XmlElementDecl(namespace = "http://data.sbsm.gov.cn/smmd/2007", name = "eMailAdd")
    public JAXBElement<String> createEMailAdd(String value) {
        return new JAXBElement<String>(E_MAIL_ADD_QNAME, String.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}}
     *
     */
    @XmlElementDecl(namespace = "http://data.sbsm.gov.cn/smmd/2007", name = "gridOrder")
    public JAXBElement<String> createGridOrder(String value) {
        // Grid order is kept as free text; this factory places no restriction on its allowed
        // values.
        return new JAXBElement<String>(GRID_ORDER_QNAME, String.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link Double }{@code >}}
     *
     */
    @XmlElementDecl(namespace = "http://data.sbsm.gov.cn/smmd/2007", name = "southBL")
    public JAXBElement<Double> createSouthBL(Double value) {
        // Double is a binary floating-point type, unlike the BigDecimal used for leftUpLong and
        // leftUpLat. A text value such as 39.9 is therefore stored as the nearest binary double,
        // and may print with more digits when written back out. The Java type here must match the
        // type on the field that holds this element, or binding fails.
        return new JAXBElement<Double>(SOUTH_BL_QNAME, Double.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}}
     *
     */
    @XmlElementDecl(namespace = "http://data.sbsm.gov.cn/smmd/2007", name = "bgFileDesc")
    public JAXBElement<String> createBgFileDesc(String value) {
        return new JAXBElement<String>(BG_FILE_DESC_QNAME, String.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}}
     *
     */
    @XmlElementDecl(namespace = "http://data.sbsm.gov.cn/smmd/2007", name = "dqStatement")
    public JAXBElement<String> createDqStatement(String value) {
        return new JAXBElement<String>(DQ_STATEMENT_QNAME, String.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}}
     *
     */
    @XmlElementDecl(namespace = "http://data.sbsm.gov.cn/smmd/2007", name = "resType")
    public JAXBElement<String> createResType(String value) {
        return new JAXBElement<String>(RES_TYPE_QNAME, String.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link Integer }{@code >}}
     *
     */
    @XmlElementDecl(namespace = "http://data.sbsm.gov.cn/smmd/2007", name = "zone")
    public JAXBElement<Integer> createZone(Integer value) {
        // The value is a boxed Integer, so values outside the int range cannot be carried. A null
        // Integer is accepted here and produces an element whose value is null.
        return new JAXBElement<Integer>(ZONE_QNAME, Integer.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}}
     *
     */
    @XmlElementDecl(namespace = "http://data.sbsm.gov.cn/smmd/2007", name = "resAltTitle")
    public JAXBElement<String> createResAltTitle(String value) {
        return new JAXBElement<String>(RES_ALT_TITLE_QNAME, String.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}}
     *
     */
    @XmlElementDecl(namespace = "http://data.sbsm.gov.cn/smmd/2007", name = "topLvl")
    public JAXBElement<String> createTopLvl(String value) {
        return new JAXBElement<String>(TOP_LVL_QNAME, String.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}}
     *
     */
    @XmlElementDecl(namespace = "http://data.sbsm.gov.cn/smmd/2007", name = "projection")
    public JAXBElement<String> createProjection(String value) {
        return new JAXBElement<String>(PROJECTION_QNAME, String.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}}
     *
     */
    @XmlElementDecl(namespace = "http://data.sbsm.gov.cn/smmd/2007", name = "resEd")
    public JAXBElement<String> createResEd(String value) {
        return new JAXBElement<String>(RES_ED_QNAME, String.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}}
     *
     */
    @XmlElementDecl(namespace = "http://data.sbsm.gov.cn/smmd/2007", name = "adminArea")
    public JAXBElement<String> createAdminArea(String value) {
        return new JAXBElement<String>(ADMIN_AREA_QNAME, String.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}}
     *
     */
    @XmlElementDecl(namespace = "http://data.sbsm.gov.cn/smmd/2007", name = "bgFileType")
    public JAXBElement<String> createBgFileType(String value) {
        return new JAXBElement<String>(BG_FILE_TYPE_QNAME, String.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}}
     *
     */
    @XmlElementDecl(namespace = "http://data.sbsm.gov.cn/smmd/2007", name = "datum")
    public JAXBElement<String> createDatum(String value) {
        return new JAXBElement<String>(DATUM_QNAME, String.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}}
     *
     */
    @XmlElementDecl(namespace = "http://data.sbsm.gov.cn/smmd/2007", name = "ordInstr")
    public JAXBElement<String> createOrdInstr(String value) {
        return new JAXBElement<String>(ORD_INSTR_QNAME, String.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link Integer }{@code >}}
     *
     */
    @XmlElementDecl(namespace = "http://data.sbsm.gov.cn/smmd/2007", name = "incWithDS")
    public JAXBElement<Integer> createIncWithDS(Integer value) {
        // This element holds an Integer, not a String. Text that is not a valid whole number in
        // this element cannot bind to this type when read.
        return new JAXBElement<Integer>(INC_WITH_DS_QNAME, Integer.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}}
     *
     */
    @XmlElementDecl(namespace = "http://data.sbsm.gov.cn/smmd/2007", name = "mdFileID")
    public JAXBElement<String> createMdFileID(String value) {
        // The identifier is stored as given, and no uniqueness across documents is checked here.
        return new JAXBElement<String>(MD_FILE_ID_QNAME, String.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link BigDecimal }{@code >}}
     *
     */
    @XmlElementDecl(namespace = "http://data.sbsm.gov.cn/smmd/2007", name = "leftUpLat")
    public JAXBElement<BigDecimal> createLeftUpLat(BigDecimal value) {
        return new JAXBElement<BigDecimal>(LEFT_UP_LAT_QNAME, BigDecimal.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link BigDecimal }{@code >}}
     *
     */
    @XmlElementDecl(namespace = "http://data.sbsm.gov.cn/smmd/2007", name = "leftUpY")
    public JAXBElement<BigDecimal> createLeftUpY(BigDecimal value) {
        return new JAXBElement<BigDecimal>(LEFT_UP_Y_QNAME, BigDecimal.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link Double }{@code >}}
     *
     */
    @XmlElementDecl(namespace = "http://data.sbsm.gov.cn/smmd/2007", name = "northBL")
    public JAXBElement<Double> createNorthBL(Double value) {
        // Same Double typing as southBL, eastBL and westBL. All four bounding values share one
        // numeric type, so comparisons between them need no conversion.
        return new JAXBElement<Double>(NORTH_BL_QNAME, Double.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}}
     *
     */
    @XmlElementDecl(namespace = "http://data.sbsm.gov.cn/smmd/2007", name = "isbn")
    public JAXBElement<String> createIsbn(String value) {
        return new JAXBElement<String>(ISBN_QNAME, String.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link BigDecimal }{@code >}}
     *
     */
    @XmlElementDecl(namespace = "http://data.sbsm.gov.cn/smmd/2007", name = "leftUpX")
    public JAXBElement<BigDecimal> createLeftUpX(BigDecimal value) {
        return new JAXBElement<BigDecimal>(LEFT_UP_X_QNAME, BigDecimal.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}}
     *
     */
    @XmlElementDecl(namespace = "http://data.sbsm.gov.cn/smmd/2007", name = "sourceName")
    public JAXBElement<String> createSourceName(String value) {
        return new JAXBElement<String>(SOURCE_NAME_QNAME, String.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}}
     *
     */
    @XmlElementDecl(namespace = "http://data.sbsm.gov.cn/smmd/2007", name = "formatVer")
    public JAXBElement<String> createFormatVer(String value) {
        return new JAXBElement<String>(FORMAT_VER_QNAME, String.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link Double }{@code >}}
     *
     */
    @XmlElementDecl(namespace = "http://data.sbsm.gov.cn/smmd/2007", name = "eastBL")
    public JAXBElement<Double> createEastBL(Double value) {
        return new JAXBElement<Double>(EAST_BL_QNAME, Double.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link Integer }{@code >}}
     *
     */
    @XmlElementDecl(namespace = "http://data.sbsm.gov.cn/smmd/2007", name = "gridRows")
    public JAXBElement<Integer> createGridRows(Integer value) {
        // Whole-number count held as an Integer; negative values are not rejected by this factory.
        // gridColumns below follows the same rule.
        return new JAXBElement<Integer>(GRID_ROWS_QNAME, Integer.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}}
     *
     */
    @XmlElementDecl(namespace = "http://data.sbsm.gov.cn/smmd/2007", name = "bgFileName")
    public JAXBElement<String> createBgFileName(String value) {
        return new JAXBElement<String>(BG_FILE_NAME_QNAME, String.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}}
     *
     */
    @XmlElementDecl(namespace = "http://data.sbsm.gov.cn/smmd/2007", name = "resTitle")
    public JAXBElement<String> createResTitle(String value) {
        return new JAXBElement<String>(RES_TITLE_QNAME, String.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}}
     *
     */
    @XmlElementDecl(namespace = "http://data.sbsm.gov.cn/smmd/2007", name = "idStatus")
    public JAXBElement<String> createIdStatus(String value) {
        return new JAXBElement<String>(ID_STATUS_QNAME, String.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}}
     *
     */
    @XmlElementDecl(namespace = "http://data.sbsm.gov.cn/smmd/2007", name = "rpOrgName")
    public JAXBElement<String> createRpOrgName(String value) {
        return new JAXBElement<String>(RP_ORG_NAME_QNAME, String.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}}
     *
     */
    @XmlElementDecl(namespace = "http://data.sbsm.gov.cn/smmd/2007", name = "delPoint")
    public JAXBElement<String> createDelPoint(String value) {
        return new JAXBElement<String>(DEL_POINT_QNAME, String.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}}
     *
     */
    @XmlElementDecl(namespace = "http://data.sbsm.gov.cn/smmd/2007", name = "tpCat")
    public JAXBElement<String> createTpCat(String value) {
        return new JAXBElement<String>(TP_CAT_QNAME, String.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link Double }{@code >}}
     *
     */
    @XmlElementDecl(namespace = "http://data.sbsm.gov.cn/smmd/2007", name = "longCntMer")
    public JAXBElement<Double> createLongCntMer(Double value) {
        // Double for this meridian value as well, so it shares the binary rounding of the other
        // Double elements.
        return new JAXBElement<Double>(LONG_CNT_MER_QNAME, Double.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}}
     *
     */
    @XmlElementDecl(namespace = "http://data.sbsm.gov.cn/smmd/2007", name = "country")
    public JAXBElement<String> createCountry(String value) {
        return new JAXBElement<String>(COUNTRY_QNAME, String.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link BigDecimal }{@code >}}
     *
     */
    @XmlElementDecl(namespace = "http://data.sbsm.gov.cn/smmd/2007", name = "mdStanVer")
    public JAXBElement<BigDecimal> createMdStanVer(BigDecimal value) {
        // This element is typed as BigDecimal rather than String, so a value like 1.0 keeps its
        // written scale. It is therefore not equal by equals() to 1.00, since BigDecimal.equals
        // compares scale as well as value.
        return new JAXBElement<BigDecimal>(MD_STAN_VER_QNAME, BigDecimal.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link Integer }{@code >}}
     *
     */
    @XmlElementDecl(namespace = "http://data.sbsm.gov.cn/smmd/2007", name = "gridColumns")
    public JAXBElement<Integer> createGridColumns(Integer value) {
        return new JAXBElement<Integer>(GRID_COLUMNS_QNAME, Integer.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}}
     *
     */
    @XmlElementDecl(namespace = "http://data.sbsm.gov.cn/smmd/2007", name = "voiceNum")
    public JAXBElement<String> createVoiceNum(String value) {
        return new JAXBElement<String>(VOICE_NUM_QNAME, String.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}}
     *
     */
    @XmlElementDecl(namespace = "http://data.sbsm.gov.cn/smmd/2007", name = "class")
    public JAXBElement<String> createClass(String value) {
        return new JAXBElement<String>(CLASS_QNAME, String.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}}
     *
     */
    @XmlElementDecl(namespace = "http://data.sbsm.gov.cn/smmd/2007", name = "linkage")
    public JAXBElement<String> createLinkage(String value) {
        return new JAXBElement<String>(LINKAGE_QNAME, String.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}}
     *
     */
    @XmlElementDecl(namespace = "http://data.sbsm.gov.cn/smmd/2007", name = "code")
    public JAXBElement<String> createCode(String value) {
        return new JAXBElement<String>(CODE_QNAME, String.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}}
     *
     */
    @XmlElementDecl(namespace = "http://data.sbsm.gov.cn/smmd/2007", name = "mdDateSt")
    public JAXBElement<String> createMdDateSt(String value) {
        // The metadata date is plain text with no parsing, matching refDate.
        return new JAXBElement<String>(MD_DATE_ST_QNAME, String.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}}
     *
     */
    @XmlElementDecl(namespace = "http://data.sbsm.gov.cn/smmd/2007", name = "refDateType")
    public JAXBElement<String> createRefDateType(String value) {
        return new JAXBElement<String>(REF_DATE_TYPE_QNAME, String.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}}
     *
     */
    @XmlElementDecl(namespace = "http://data.sbsm.gov.cn/smmd/2007", name = "spatRpType")
    public JAXBElement<String> createSpatRpType(String value) {
        return new JAXBElement<String>(SPAT_RP_TYPE_QNAME, String.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}}
     *
     */
    @XmlElementDecl(namespace = "http://data.sbsm.gov.cn/smmd/2007", name = "resFees")
    public JAXBElement<String> createResFees(String value) {
        return new JAXBElement<String>(RES_FEES_QNAME, String.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link Integer }{@code >}}
     *
     */
    @XmlElementDecl(namespace = "http://data.sbsm.gov.cn/smmd/2007", name = "equScale")
    public JAXBElement<Integer> createEquScale(Integer value) {
        // Held as an Integer, so the largest value it can carry is 2147483647. Larger values
        // cannot be represented by this type.
        return new JAXBElement<Integer>(EQU_SCALE_QNAME, Integer.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link Double }{@code >}}
     *
     */
    @XmlElementDecl(namespace = "http://data.sbsm.gov.cn/smmd/2007", name = "westBL")
    public JAXBElement<Double> createWestBL(Double value) {
        return new JAXBElement<Double>(WEST_BL_QNAME, Double.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}}
     *
     */
    @XmlElementDecl(namespace = "http://data.sbsm.gov.cn/smmd/2007", name = "linStatement")
    public JAXBElement<String> createLinStatement(String value) {
        return new JAXBElement<String>(LIN_STATEMENT_QNAME, String.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}}
     *
     */
    @XmlElementDecl(namespace = "http://data.sbsm.gov.cn/smmd/2007", name = "ellipsoid")
    public JAXBElement<String> createEllipsoid(String value) {
        return new JAXBElement<String>(ELLIPSOID_QNAME, String.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}}
     *
     */
    @XmlElementDecl(namespace = "http://data.sbsm.gov.cn/smmd/2007", name = "rpPosName")
    public JAXBElement<String> createRpPosName(String value) {
        return new JAXBElement<String>(RP_POS_NAME_QNAME, String.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}}
     *
     */
    @XmlElementDecl(namespace = "http://data.sbsm.gov.cn/smmd/2007", name = "sourceCode")
    public JAXBElement<String> createSourceCode(String value) {
        return new JAXBElement<String>(SOURCE_CODE_QNAME, String.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}}
     *
     */
    @XmlElementDecl(namespace = "http://data.sbsm.gov.cn/smmd/2007", name = "rpIndName")
    public JAXBElement<String> createRpIndName(String value) {
        return new JAXBElement<String>(RP_IND_NAME_QNAME, String.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}}
     *
     */
    @XmlElementDecl(namespace = "http://data.sbsm.gov.cn/smmd/2007", name = "fetAttDesc")
    public JAXBElement<String> createFetAttDesc(String value) {
        return new JAXBElement<String>(FET_ATT_DESC_QNAME, String.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}}
     *
     */
    @XmlElementDecl(namespace = "http://data.sbsm.gov.cn/smmd/2007", name = "orFunct")
    public JAXBElement<String> createOrFunct(String value) {
        return new JAXBElement<String>(OR_FUNCT_QNAME, String.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}}
     *
     */
    @XmlElementDecl(namespace = "http://data.sbsm.gov.cn/smmd/2007", name = "zoneMethod")
    public JAXBElement<String> createZoneMethod(String value) {
        return new JAXBElement<String>(ZONE_METHOD_QNAME, String.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}}
     *
     */
    @XmlElementDecl(namespace = "http://data.sbsm.gov.cn/smmd/2007", name = "idAbs")
    public JAXBElement<String> createIdAbs(String value) {
        return new JAXBElement<String>(ID_ABS_QNAME, String.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}}
     *
     */
    @XmlElementDecl(namespace = "http://data.sbsm.gov.cn/smmd/2007", name = "mdStanName")
    public JAXBElement<String> createMdStanName(String value) {
        return new JAXBElement<String>(MD_STAN_NAME_QNAME, String.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}}
     *
     */
    @XmlElementDecl(namespace = "http://data.sbsm.gov.cn/smmd/2007", name = "otherCitDet")
    public JAXBElement<String> createOtherCitDet(String value) {
        return new JAXBElement<String>(OTHER_CIT_DET_QNAME, String.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}}
     *
     */
    @XmlElementDecl(namespace = "http://data.sbsm.gov.cn/smmd/2007", name = "city")
    public JAXBElement<String> createCity(String value) {
        return new JAXBElement<String>(CITY_QNAME, String.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}}
     *
     */
    @XmlElementDecl(namespace = "http://data.sbsm.gov.cn/smmd/2007", name = "faxNum")
    public JAXBElement<String> createFaxNum(String value) {
        return new JAXBElement<String>(FAX_NUM_QNAME, String.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}}
     *
     */
    @XmlElementDecl(namespace = "http://data.sbsm.gov.cn/smmd/2007", name = "orDesc")
    public JAXBElement<String> createOrDesc(String value) {
        return new JAXBElement<String>(OR_DESC_QNAME, String.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}}
     *
     */
    @XmlElementDecl(namespace = "http://data.sbsm.gov.cn/smmd/2007", name = "catFetTypes")
    public JAXBElement<String> createCatFetTypes(String value) {
        return new JAXBElement<String>(CAT_FET_TYPES_QNAME, String.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}}
     *
     */
    @XmlElementDecl(namespace = "http://data.sbsm.gov.cn/smmd/2007", name = "dataChar")
    public JAXBElement<String> createDataChar(String value) {
        return new JAXBElement<String>(DATA_CHAR_QNAME, String.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}}
     *
     */
    @XmlElementDecl(namespace = "http://data.sbsm.gov.cn/smmd/2007", name = "formatName")
    public JAXBElement<String> createFormatName(String value) {
        return new JAXBElement<String>(FORMAT_NAME_QNAME, String.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}}
     *
     */
    @XmlElementDecl(namespace = "http://data.sbsm.gov.cn/smmd/2007", name = "mdLang")
    public JAXBElement<String> createMdLang(String value) {
        return new JAXBElement<String>(MD_LANG_QNAME, String.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}}
     *
     */
    @XmlElementDecl(namespace = "http://data.sbsm.gov.cn/smmd/2007", name = "assocType")
    public JAXBElement<String> createAssocType(String value) {
        return new JAXBElement<String>(ASSOC_TYPE_QNAME, String.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}}
     *
     */
    @XmlElementDecl(namespace = "http://data.sbsm.gov.cn/smmd/2007", name = "role")
    public JAXBElement<String> createRole(String value) {
        // This is the last element of the registry. A new element needs three matching pieces: a
        // QName constant, an @XmlElementDecl carrying the same namespace and name, and a create
        // method that returns a JAXBElement with a matching value class.
        return new JAXBElement<String>(ROLE_QNAME, String.class, null, value);
    }

}
