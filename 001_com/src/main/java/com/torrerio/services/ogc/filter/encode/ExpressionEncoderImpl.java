/*
 * Turns a list of filter trees into OGC Filter XML text. encode checks the list, then calls
 * encodeFilter once per filter. Each call builds its own document with a Filter root and walks the
 * tree through writeFilter. writeFilter hands leaf kinds to dedicated writers and geometry to
 * GeometryEncoder, and recurses for every other kind. No state is kept between calls apart from
 * the shared message lookup.
 */
package com.torrerio.services.ogc.filter.encode;

import com.torrerio.services.Node;
import com.torrerio.services.XMLWriter;
import com.torrerio.services.ogc.filter.Distance;
import com.torrerio.services.ogc.filter.Filter;
import com.torrerio.services.ogc.filter.Literal;
import com.torrerio.services.ogc.filter.PropertyIsLike;
import com.torrerio.services.ogc.filter.PropertyName;
import com.torrerio.services.providers.resource.WFSDataProviderResource;
import com.torrerio.services.util.ResourceManager;

import java.util.List;

/**
 * <p>Description: ExpressionEncoder 的实现类</p>
 */
class ExpressionEncoderImpl extends ExpressionEncoder {
	/**
	 * Shared by all instances and used only to build the message for a null or empty list.
	 */
	private static ResourceManager resourceManager = new ResourceManager(
			"com.torrerio.services.components.spi.ogc.wfs.WFSDataProvider");

	@Override
	public String encode(List<Filter> filters) throws EncodeException {
		// Null and empty lists are both rejected with IllegalArgumentException, not
		// EncodeException. A single filter is returned bare, without the parentheses used for two
		// or more.
		if (filters == null || filters.size() == 0) {
			throw new IllegalArgumentException(resourceManager.getMessage(
					WFSDataProviderResource.ARGUMENT_NULL, "filters"));
		} else if (filters.size() == 1) {
			return encodeFilter(filters.get(0));
		} else {
			StringBuffer sb = new StringBuffer();
			for (Filter filter : filters) {
				String encodedFilter = encodeFilter(filter);
				// With two or more filters each one becomes "(" + xml + ")"; for two filters A and
				// B the result is "(A)(B)".
				sb.append('(').append(encodedFilter).append(')');
			}
			return sb.toString();
		}
	}

	private String encodeFilter(Filter filter) throws EncodeException {
		// A fresh document per filter keeps filters from sharing one root. The root declares the
		// OGC default namespace and the gml namespace that GeometryEncoder's gml-prefixed elements
		// depend on.
		Node doc = XMLWriter.createDocument("1.0", "utf-8");
		Node rootNode = XMLWriter.writeChildNode(doc, "Filter", new String[] {
				"xmlns", "xmlns:gml" }, new String[] { "http://www.opengis.net/ogc",
				"http://www.opengis.net/gml" });
		writeFilter(filter, rootNode);

		String filterXML = doc.toString();
		// Keeps the text from the root element on, dropping whatever the serialized document puts
		// before it.
		return filterXML.substring(filterXML.indexOf("<Filter"));
	}

	private void writeFilter(Filter filter, Node fatherNode) throws EncodeException {
		switch (filter.getFilterType()) {
		case Distance:
			writeDistance(filter, fatherNode);
			break;
		case Geometry:
			writeGeometry(filter, fatherNode);
			break;
		case Literal:
			writeLiteral(filter, fatherNode);
			break;
		case PropertyIsLike:
			writePropertyIsLike(filter, fatherNode);
			break;
		case PropertyName:
			writePropertyName(filter, fatherNode);
			break;
		default:
			// Any other kind is written as an element named by getName(), unchecked, and its
			// subexpressions are encoded into it recursively in index order. One with two
			// subexpressions gives one element holding both as children.
			Node node = XMLWriter.writeChildNode(fatherNode, filter.getName());
			for (int i = 0; i < filter.getSubExpressionCount(); i++) {
				writeFilter(filter.getSubExpression(i), node);
			}
			break;
		}
	}

	private void writeDistance(Filter filter, Node fatherNode) {
		// The type tag and the Java class must agree; a Distance tag on another class throws
		// IllegalArgumentException, as do the other leaf writers below.
		if (filter instanceof Distance) {
			Distance distance = (Distance) filter;
			Node node = XMLWriter.writeChildNode(fatherNode, "Distance", String.valueOf(distance.distance));
			XMLWriter.writeAttributes(node, new String[] { "unit" }, new String[] { distance.unitURL });
		}else {
			throw new IllegalArgumentException();
		}
	}

	private void writeGeometry(Filter filter, Node fatherNode) {
		GeometryEncoder.encode(filter, fatherNode);
	}

	private void writeLiteral(Filter filter, Node fatherNode){
		if (filter instanceof Literal) {
			Literal literal = (Literal) filter;
			XMLWriter.writeChildNode(fatherNode, "Literal", literal.getValue());
		}else {
			throw new IllegalArgumentException();
		}
	}

	private void writePropertyName(Filter filter, Node fatherNode) {
		if (filter instanceof PropertyName) {
			PropertyName propertyName = (PropertyName) filter;
			XMLWriter.writeChildNode(fatherNode, "PropertyName", propertyName.getName());
		}else {
			throw new IllegalArgumentException();
		}
	}

	private void writePropertyIsLike(Filter filter,Node fatherNode){
		if (filter instanceof PropertyIsLike) {
			PropertyIsLike isLike = (PropertyIsLike) filter;
			Node node = XMLWriter.writeChildNode(fatherNode, "PropertyIsLike", new String[]{
					"wildCard","singleChar","escape"},new String[]{
							isLike.getWildCard(),isLike.getSingleChar(),isLike.getEscapeChar()});
			// Property name and literal become children of PropertyIsLike in that order, after the
			// three attributes.
			writePropertyName(isLike.getPropertyName(), node);
			writeLiteral(isLike.getliteral(), node);
		}else {
			throw new IllegalArgumentException();
		}
	}
}
