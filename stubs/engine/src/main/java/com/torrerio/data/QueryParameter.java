package com.torrerio.data;

/**
 * Stand-in for the native engine's Java API: its settings are held in Java; other work goes through QueryParameterNative.
 */
public class QueryParameter extends com.torrerio.data.InternalHandleDisposable {

	public QueryParameter(com.torrerio.data.QueryParameter arg0) {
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

	protected static com.torrerio.data.QueryParameter createInstance(long arg0) {
		QueryParameter instance = new QueryParameter();
		instance.setHandle(arg0, false);
		return instance;
	}

	protected static void identicalJavaObject(com.torrerio.data.QueryParameter arg0, com.torrerio.data.QueryParameter arg1) {
		QueryParameterNative.jni_IdenticalJavaObject(arg0, arg1);
	}

	private String m_attributeFilter;

	private com.torrerio.data.CursorType m_cursorType;

	private String[] m_groupBy;

	private boolean m_hasGeometry;

	private com.torrerio.data.JoinItems m_joinItems;

	private int[] m_limit;

	private com.torrerio.data.LinkItems m_linkItems;

	private String[] m_orderBy;

	private String[] m_resultFields;

	private com.torrerio.data.SpatialQueryMode m_spatialQueryMode;

	public String getAttributeFilter() {
		return m_attributeFilter;
	}

	public com.torrerio.data.CursorType getCursorType() {
		return m_cursorType;
	}

	public com.torrerio.data.JoinItems getJoinItems() {
		return m_joinItems;
	}

	public com.torrerio.data.LinkItems getLinkItems() {
		return m_linkItems;
	}

	public String[] getOrderBy() {
		return m_orderBy;
	}

	public String[] getResultFields() {
		return m_resultFields;
	}

	public void setAttributeFilter(String arg0) {
		m_attributeFilter = arg0;
	}

	public void setCursorType(com.torrerio.data.CursorType arg0) {
		m_cursorType = arg0;
	}

	public void setGroupBy(String[] arg0) {
		m_groupBy = arg0;
	}

	public void setHasGeometry(boolean arg0) {
		m_hasGeometry = arg0;
	}

	public void setJoinItems(com.torrerio.data.JoinItems arg0) {
		m_joinItems = arg0;
	}

	public void setLimit(int[] arg0) {
		m_limit = arg0;
	}

	public void setLinkItems(com.torrerio.data.LinkItems arg0) {
		m_linkItems = arg0;
	}

	public void setOrderBy(String[] arg0) {
		m_orderBy = arg0;
	}

	public void setResultFields(String[] arg0) {
		m_resultFields = arg0;
	}

	public void setSpatialQueryMode(com.torrerio.data.SpatialQueryMode arg0) {
		m_spatialQueryMode = arg0;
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
