package com.torrerio.data;

/**
 * Stand-in for the native engine's Java API: its settings are held in Java; other work goes
 * through QueryParameterNative.
 */
public class QueryParameter extends InternalHandleDisposable {

	public QueryParameter(QueryParameter arg0) {
		m_attributeFilter = arg0.m_attributeFilter;
		m_cursorType = arg0.m_cursorType;
		m_groupBy = arg0.m_groupBy;
		m_hasGeometry = arg0.m_hasGeometry;
		m_joinItems = arg0.m_joinItems;
		m_limit = arg0.m_limit;
		m_linkItems = arg0.m_linkItems;
		m_orderBy = arg0.m_orderBy;
		m_resultFields = arg0.m_resultFields;
		m_spatialQueryMode = arg0.m_spatialQueryMode;
		m_spatialQueryObject = arg0.m_spatialQueryObject;
	}

	public QueryParameter() {
	}

	protected static QueryParameter createInstance(long arg0) {
		QueryParameter instance = new QueryParameter();
		instance.setHandle(arg0, false);
		return instance;
	}

	protected static void identicalJavaObject(QueryParameter arg0, QueryParameter arg1) {
		QueryParameterNative.jni_IdenticalJavaObject(arg0, arg1);
	}

	private String m_attributeFilter;

	private CursorType m_cursorType;

	private String[] m_groupBy;

	private boolean m_hasGeometry;

	private JoinItems m_joinItems;

	private int[] m_limit;

	private LinkItems m_linkItems;

	private String[] m_orderBy;

	private String[] m_resultFields;

	private SpatialQueryMode m_spatialQueryMode;

	public String getAttributeFilter() {
		return m_attributeFilter;
	}

	public CursorType getCursorType() {
		return m_cursorType;
	}

	public JoinItems getJoinItems() {
		return m_joinItems;
	}

	public LinkItems getLinkItems() {
		return m_linkItems;
	}

	public String[] getOrderBy() {
		return m_orderBy;
	}

	public String[] getResultFields() {
		return m_resultFields;
	}

	public void setAttributeFilter(String value) {
		m_attributeFilter = value;
	}

	public void setCursorType(CursorType value) {
		m_cursorType = value;
	}

	public void setGroupBy(String[] value) {
		m_groupBy = value;
	}

	public void setHasGeometry(boolean value) {
		m_hasGeometry = value;
	}

	public void setJoinItems(JoinItems value) {
		m_joinItems = value;
	}

	public void setLimit(int[] value) {
		m_limit = value;
	}

	public void setLinkItems(LinkItems value) {
		m_linkItems = value;
	}

	public void setOrderBy(String[] value) {
		m_orderBy = value;
	}

	public void setResultFields(String[] value) {
		m_resultFields = value;
	}

	public void setSpatialQueryMode(SpatialQueryMode value) {
		m_spatialQueryMode = value;
	}

	/** A Geometry, a Rectangle2D or a Point2D that the query's spatial mode compares with. */
	private Object m_spatialQueryObject;

	public Object getSpatialQueryObject() {
		return m_spatialQueryObject;
	}

	public void setSpatialQueryObject(Geometry geometry) {
		m_spatialQueryObject = geometry;
	}

	public void setSpatialQueryObject(Rectangle2D bounds) {
		m_spatialQueryObject = bounds;
	}

	public void setSpatialQueryObject(Point2D point) {
		m_spatialQueryObject = point;
	}
}
