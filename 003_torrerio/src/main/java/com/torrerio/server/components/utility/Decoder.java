/*
 * Turns JSON text into instances of the com.torrerio.services.commontypes classes, with the public
 * decode(text, className) as the entry point that unescapes the text and picks a decoder by class
 * name. Most type-specific decoders cut integer-coded, nested-object and array fields out of the
 * JSON text with parseFieldContent and decode those pieces themselves. They pass the remainder
 * through decodeCommonObject and then set the cut fields on the object it returns.
 * decodeCommonObject rewrites array fields into the nested form XStream's Jettison JSON driver
 * reads and wraps the object in a root key naming its class, and the private decode(text) hands
 * that to an XStream instance limited by restrictTypes. The pre-processing is purely textual: a
 * field is found at the first match of its quoted name and objects are split by counting braces,
 * so the order in which fields are cut out matters.
 */
package com.torrerio.server.components.utility;

import com.torrerio.services.commontypes.BufferAnalystParam;
import com.torrerio.services.commontypes.BufferEndType;
import com.torrerio.services.commontypes.ColorGradientType;
import com.torrerio.services.commontypes.DatasetInfo;
import com.torrerio.services.commontypes.DatasetType;
import com.torrerio.services.commontypes.Entity;
import com.torrerio.services.commontypes.FeatureType;
import com.torrerio.services.commontypes.FillGradientMode;
import com.torrerio.services.commontypes.Geometry;
import com.torrerio.services.commontypes.GraduatedMode;
import com.torrerio.services.commontypes.GraphTextFormat;
import com.torrerio.services.commontypes.GraphType;
import com.torrerio.services.commontypes.InterpolationAlgorithmType;
import com.torrerio.services.commontypes.InterpolationParameter;
import com.torrerio.services.commontypes.JoinItem;
import com.torrerio.services.commontypes.JoinType;
import com.torrerio.services.commontypes.LabelBackShape;
import com.torrerio.services.commontypes.Layer;
import com.torrerio.services.commontypes.LayerCollection;
import com.torrerio.services.commontypes.LayerSetting;
import com.torrerio.services.commontypes.LayerSettingType;
import com.torrerio.services.commontypes.NetworkAnalystParam;
import com.torrerio.services.commontypes.OverLengthLabelMode;
import com.torrerio.services.commontypes.OverlayAnalystType;
import com.torrerio.services.commontypes.OverlayParam;
import com.torrerio.services.commontypes.PathParam;
import com.torrerio.services.commontypes.Point2D;
import com.torrerio.services.commontypes.ProximityParam;
import com.torrerio.services.commontypes.QueryLayerParam;
import com.torrerio.services.commontypes.QueryParam;
import com.torrerio.services.commontypes.RangeMode;
import com.torrerio.services.commontypes.Rect2D;
import com.torrerio.services.commontypes.ReturnResultSetInfo;
import com.torrerio.services.commontypes.SearchMode;
import com.torrerio.services.commontypes.ServiceAreaParam;
import com.torrerio.services.commontypes.SmoothMethod;
import com.torrerio.services.commontypes.Style;
import com.torrerio.services.commontypes.SuperMapLayerSetting;
import com.torrerio.services.commontypes.SuperMapLayerType;
import com.torrerio.services.commontypes.SurfaceExtractParameter;
import com.torrerio.services.commontypes.TSPPathParam;
import com.torrerio.services.commontypes.TextAlignment;
import com.torrerio.services.commontypes.TextStyle;
import com.torrerio.services.commontypes.Theme;
import com.torrerio.services.commontypes.ThemeCustom;
import com.torrerio.services.commontypes.ThemeDotDensity;
import com.torrerio.services.commontypes.ThemeGraduatedSymbol;
import com.torrerio.services.commontypes.ThemeGraph;
import com.torrerio.services.commontypes.ThemeGraphItem;
import com.torrerio.services.commontypes.ThemeGridRange;
import com.torrerio.services.commontypes.ThemeGridRangeItem;
import com.torrerio.services.commontypes.ThemeLabel;
import com.torrerio.services.commontypes.ThemeLabelItem;
import com.torrerio.services.commontypes.ThemeRange;
import com.torrerio.services.commontypes.ThemeRangeItem;
import com.torrerio.services.commontypes.ThemeType;
import com.torrerio.services.commontypes.ThemeUnique;
import com.torrerio.services.commontypes.ThemeUniqueItem;
import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.io.json.JettisonMappedXmlDriver;
import com.thoughtworks.xstream.security.ArrayTypePermission;
import com.thoughtworks.xstream.security.NoTypePermission;
import com.thoughtworks.xstream.security.NullPermission;
import com.thoughtworks.xstream.security.PrimitiveTypePermission;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;

/**
 * Holds only static methods; the public two-argument decode is the entry point, and main only runs
 * a sample.
 */
public class Decoder {

	/**
	 * Private so the class is never instantiated.
	 */
	private Decoder() {
	}

	/**
	 * Decodes text that is already one JSON object keyed by a class name, such as
	 * {"com.torrerio.services.commontypes.Style":{...}}; the Jettison driver turns that key into
	 * the root element, which XStream resolves to the class. A new XStream is built on each call,
	 * and null text gives null.
	 */
	private static Object decode(String text) {
		// Returned as it is when reading fails with an IOException, so in that case the caller
		// receives a plain Object instead of null.
		Object obj = new Object();
		if (text != null) {
			InputStream ins = null;
			try {
				XStream xStream = new XStream(new JettisonMappedXmlDriver());
				// Permissions are set before fromXML so they govern this read.
				restrictTypes(xStream);
				// getBytes with a charset name declares UnsupportedEncodingException, an
				// IOException, which the catch below covers; runtime exceptions thrown by XStream
				// are not caught and reach the caller.
				ins = new ByteArrayInputStream(text.getBytes("utf-8"));
				obj = xStream.fromXML(ins);
				ins.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return obj;
		}
		return null;
	}

	/**
	 * Adds NoTypePermission.NONE first, which clears any earlier permissions and denies every
	 * type, then allows null, primitive types, arrays, String, any Collection or Map type and
	 * every class under the commontypes package including subpackages (the ** wildcard). XStream
	 * rejects any other type it meets in the input.
	 */
	private static void restrictTypes(XStream xStream) {
		xStream.addPermission(NoTypePermission.NONE);
		xStream.addPermission(NullPermission.NULL);
		xStream.addPermission(PrimitiveTypePermission.PRIMITIVES);
		xStream.addPermission(ArrayTypePermission.ARRAYS);
		xStream.allowTypes(new Class[] { String.class });
		xStream.allowTypeHierarchy(Collection.class);
		xStream.allowTypeHierarchy(Map.class);
		xStream.allowTypesByWildcard(new String[] { "com.torrerio.services.commontypes.**" });
	}

	/**
	 * Returns null for null, empty or "null" text; otherwise undoes four escapes and dispatches on
	 * the fully qualified class name. A name containing "-array" selects decodeArray, a name with
	 * its own branch selects its decoder, and every other name goes to decodeCommonObject. Callers
	 * cast the result to the type they asked for.
	 */
	public static Object decode(String text, String className) {
		if (text == null || text.length() == 0 || text.trim().equals("null")) {
			return null;
		}
		// Undoes %25 to %, %26 to &, &lt; to < and &gt; to >, in that order; replaceAll treats its
		// first argument as a regular expression, but none of these four patterns contains a
		// special character.
		text = text.replaceAll("%25", "%");
		text = text.replaceAll("%26", "&");
		text = text.replaceAll("&lt;", "<");
		text = text.replaceAll("&gt;", ">");

		Object obj = null;
		// Names such as com.torrerio.services.commontypes.Point2D-array or int-array follow
		// XStream's naming of array types and are checked before any exact class match.
		if (className != null && className.indexOf("-array") != -1) {
			obj = decodeArray(text, className);
		}
		else if (className.equals(LayerCollection.class.getName())) {
			obj = decodeLayerCollection(text);
		} else if (className.equals(Layer.class.getName())) {
			obj = decodeLayer(text);
		} else if (className.equals(LayerSetting.class.getName())) {
			obj = decodeLayerSetting(text);
		} else if (className.equals(SuperMapLayerSetting.class.getName())) {
			obj = decodeSuperMapLayerSetting(text);
		} else if (className.equals(Style.class.getName())) {
			obj = decodeStyle(text);
		} else if (className.equals(TextStyle.class.getName())) {
			obj = decodeTextStyle(text);
		} else if (className.equals(ThemeUnique.class.getName())) {
			obj = decodeThemeUnique(text);
		} else if (className.equals(ThemeDotDensity.class.getName())) {
			obj = decodeThemeDotDensity(text);
		} else if (className.equals(ThemeGraph.class.getName())) {
			obj = decodeThemeGraph(text);
		} else if (className.equals(ThemeGraduatedSymbol.class.getName())) {
			obj = decodeThemeGraduatedSymbol(text);
		} else if (className.equals(ThemeRange.class.getName())) {
			obj = decodeThemeRange(text);
		} else if (className.equals(ThemeLabel.class.getName())) {
			obj = decodeThemeLabel(text);
		}

		else if (className.equals(ThemeUniqueItem.class.getName())) {
			obj = decodeThemeUniqueItem(text);
		} else if (className.equals(ThemeGraphItem.class.getName())) {
			obj = decodeThemeGraphItem(text);
		} else if (className.equals(ThemeRangeItem.class.getName())) {
			obj = decodeThemeRangeItem(text);
		} else if (className.equals(ThemeLabelItem.class.getName())) {
			obj = decodeThemeLabelItem(text);
		} else if (className.equals(ThemeCustom.class.getName())) {
			obj = decodeThemeCustom(text);
		} else if (className.equals(PathParam.class.getName())) {
			obj = decodePathParam(text);
		} else if (className
				.equals(TSPPathParam.class.getName())) {
			obj = decodeTSPPathParam(text);
		} else if (className
				.equals(ProximityParam.class
						.getName())) {
			obj = decodeProximityParam(text);
		} else if (className.equals(ServiceAreaParam.class.getName())) {
			obj = decodeServiceAreaParam(text);
		} else if (className.equals(ThemeGridRange.class.getName())) {
			obj = decodeThemeGridRange(text);
		} else if (className.equals(ThemeGridRangeItem.class.getName())) {
			obj = decodeThemeGridRangeItem(text);
		} else if (className.equals(SurfaceExtractParameter.class.getName())) {
			obj = decodeSurfaceExtractParameter(text);
		} else if (className.equals(InterpolationParameter.class.getName())) {
			obj = decodeInterpolationParameter(text);
		} else {
			// Types without a branch here, including QueryParam, Geometry, Entity and
			// OverlayParam, are wrapped and then dispatched inside decodeCommonObject.
			obj = decodeCommonObject(text, className);

		}
		return obj;
	}

	// Splits an array text into its prefix, each top-level {...} object and the suffix.
	private static String[] parseObjectFromArrayAttributes(String text) {
		if (text == null || text.length() == 0 || text.equals("{}")) {
			return null;
		}
		ArrayList<String> list = new ArrayList<String>();
		int leftBrace = 0;
		int rightBrace = 0;
		char[] textChar = text.toCharArray();
		// The first part is everything before the first '{', so text that begins with '{' gives
		// index -1 and the method returns null; "[{...}]" is split, while "{...}" alone is not.
		int index = text.indexOf("{") - 1;
		if (index <= -1) {
			return null;
		}
		list.add(text.substring(0, index + 1));
		int pre = index;
		int i;
		// The brace counters are never reset, so leftBrace == rightBrace holds exactly when a '}'
		// closes a top-level object, and ++rightBrace runs only on '}' because && short-circuits.
		// Example: "[{a},{b}]" gives "[", "{a}", ",{b}" and "]"; every object after the first
		// keeps the separator text in front of it, which callers strip. Braces inside string
		// values are counted as well.
		for (i = 0; i < textChar.length; i++) {
			if (textChar[i] == '{') {
				leftBrace++;
			}

			if (textChar[i] == '}' && leftBrace == ++rightBrace) {
				list.add(text.substring(pre + 1, i + 1));
				pre = i;
			}

		}

		// After the loop i equals the text length, so the last part is whatever follows the final
		// top-level '}', such as "]"; callers therefore skip the first and last parts.
		pre++;
		list.add(text.substring(pre, i));
		return list.toArray(new String[list.size()]);
	}

	/**
	 * Splits like parseObjectFromArrayAttributes and then removes one leading comma from every
	 * part longer than one character, so "[{a},{b}]" gives "[", "{a}", "{b}" and "]"; whitespace
	 * around that comma is kept.
	 */
	private static String[] parseObjectFromArrayAttributesAndTrim(String text) {

		if (text == null || text.length() == 0 || text.equals("{}")) {
			return null;
		}

		ArrayList<String> list = new ArrayList<String>();
		int leftBrace = 0;
		int rightBrace = 0;
		char[] textChar = text.toCharArray();
		int index = text.indexOf("{") - 1;
		if (index <= -1) {
			return null;
		}

		list.add(text.substring(0, index + 1));
		int pre = index;
		int i;
		for (i = 0; i < textChar.length; i++) {
			if (textChar[i] == '{') {
				leftBrace++;
			}

			if (textChar[i] == '}' && leftBrace == ++rightBrace) {
				list.add(text.substring(pre + 1, i + 1));
				pre = i;
			}

		}
		pre++;
		list.add(text.substring(pre, i));
		for (int j = 0, l = list.size(); j < l; j++) {
			String t = list.get(j);
			if ((t != null) && (t.startsWith(",")) && (t.length() > 1)) {
				list.set(j, t.substring(1));
			}

		}
		return list.toArray(new String[list.size()]);
	}

	/**
	 * True when text is non-null and contains '[' anywhere, including inside string values.
	 */
	private static boolean hasArrayAttribute(String text) {
		boolean flag = false;
		if ((text != null) && (text.indexOf("[") != -1)) {
			flag = true;
		}
		return flag;
	}

	/**
	 * For every type except QueryParam, array fields are first rewritten by formatArrayObject;
	 * QueryParam is excluded because decodeQueryParam formats its own arrays. The text is then
	 * wrapped as {"className":text}; Geometry gets the unwrapped text because decodeGeometry adds
	 * its own root key, and QueryParam, Entity and OverlayParam pass the wrapped text to their
	 * decoders. Empty text gives null.
	 */
	private static Object decodeCommonObject(String text, String className) {
		if (!className
				.equals("com.torrerio.services.commontypes.QueryParam")) {

			text = formatArrayObject(text, className);
		}
		Object obj = null;
		if ((text != null) && (text.length() > 0)) {
			String result = "{\"" + className + "\":" + text + "}";

			if (className
					.equals("com.torrerio.services.commontypes.QueryParam"))
				obj = decodeQueryParam(result);
			else if (className
					.equals("com.torrerio.services.commontypes.Geometry"))
				obj = decodeGeometry(text);
			else if (className
					.equals("com.torrerio.services.commontypes.Entity"))
				obj = decodeEntity(result);
			else if (className
					.equals("com.torrerio.services.commontypes.OverlayParam"))
				obj = decodeOverlayParam(result);
			else {
				obj = decode(result);
			}

		}
		return obj;
	}

	/**
	 * Finds the first occurrence of name and returns three parts: the text before the first '['
	 * after it, the bracketed array up to its matching ']', and the rest; null when name or a
	 * following '[' is missing. Example: for "ids":[1,[2]],"b":2 with name "ids" the parts are
	 * "ids":, [1,[2]] and ,"b":2.
	 */
	private static String[] parseArrayFieldContent(String text, String name) {
		int index = text.indexOf(name);
		int start = 0;
		int end = 0;
		char[] textChar = text.toCharArray();
		int m = -1;
		while ((index != -1) && (index < textChar.length)) {
			// start counts '[' and end counts ']', each incremented only on its own character
			// because of &&; the scan stops when the two are equal, at the ']' that closes the
			// first '['.
			if ((textChar[index] == '[') && (++start == 1)) {
				m = index;
			}
			if ((textChar[index] == ']') && (start == ++end)) {
				break;
			}
			index++;
		}
		String[] arrays = null;
		if (m != -1) {
			arrays = new String[3];
			arrays[0] = text.substring(0, m);
			arrays[1] = text.substring(m, index + 1);
			arrays[2] = text.substring(index + 1);
		}
		return arrays;
	}

	/**
	 * Text of two characters or fewer, such as "[]", gives null. Entity and Layer arrays are split
	 * object by object and each element decoded on its own, while any other element type is given
	 * to XStream as one array. When the splitter finds no object in an Entity or Layer array, the
	 * result is null.
	 */
	private static Object decodeArray(String text, String className) {
		if ((text == null) || (text.length() <= 2)) {
			return null;
		}

		if (className
				.equals("com.torrerio.services.commontypes.Entity-array")) {
			String[] entitys = parseObjectFromArrayAttributes(text);
			if (entitys != null) {
				for (int i = 1; i < entitys.length - 1; i++) {
					// Each part carries the separator left by the splitter, e.g. ",{...}", so it
					// is trimmed and then one comma is removed before decoding.
					entitys[i] = entitys[i].trim();
					if (entitys[i].startsWith(","))
						entitys[i] = entitys[i].substring(1);
				}
				// Two fewer than the parts, because the first and last parts are the text before
				// the first object and after the last one.
				Entity[] arEntity = new Entity[entitys.length - 2];
				for (int i = 1; i < entitys.length - 1; i++) {
					// Goes back through the public decode, which sends Entity to
					// decodeCommonObject and from there to decodeEntity.
					arEntity[(i - 1)] = ((Entity) decode(
							entitys[i],
							"com.torrerio.services.commontypes.Entity"));
				}

				return arEntity;
			}

		}

		else if (className
				.equals("com.torrerio.services.commontypes.Layer-array")) {
			String[] layers = parseObjectFromArrayAttributes(text);
			if (layers != null) {
				for (int i = 1; i < layers.length - 1; i++) {
					layers[i] = layers[i].trim();
					if (layers[i].startsWith(","))
						layers[i] = layers[i].substring(1);
				}
				Layer[] arLayer = new Layer[layers.length - 2];
				for (int i = 1; i < layers.length - 1; i++) {
					Layer layer = null;
					if ((layers[i] != null) && (layers[i].length() > 0)) {
						// Only the layerSetting field is read here, to pick the decoder: a
						// SUPERMAPCOLLECTION setting makes the element a LayerCollection with its
						// own sublayers, any other setting a plain Layer. The chosen decoder
						// decodes the setting again from the full element text.
						String[] layerContent = parseFieldContent(layers[i],
								"\"layerSetting\"", true);
						LayerSetting layerSetting = null;

						if (layerContent != null) {
							layerSetting = decodeLayerSetting(layerContent[1]);
						}
						if ((layerSetting != null)
								&& (layerSetting.layerSettingType
										.equals(LayerSettingType.SUPERMAPCOLLECTION)))
							layer = (Layer) decodeLayerCollection(layers[i]);
						else {
							layer = decodeLayer(layers[i]);
						}

					}
					// An empty part leaves a null slot, so the array length always equals the
					// number of objects found.
					arLayer[(i - 1)] = layer;
				}
				return arLayer;
			}
		}

		else {
			// The element name is the text before the first '-': "int-array" gives "int" and
			// "com.torrerio.services.commontypes.Point2D-array" gives
			// "com.torrerio.services.commontypes.Point2D". Nesting the JSON array as
			// {"T-array":{"T":[...]}} makes each array entry a T element inside the T-array root,
			// which XStream reads as a T[].
			String elementType = className.substring(0, className
					.indexOf("-"));
			String result = "{\"" + className + "\":" + "{\"" + elementType
					+ "\":" + text + "}}";
			return decode(result);
		}
		return null;
	}

	// Wraps every array field of the given class in an object keyed by its element type, recursively.
	private static String formatArrayObject(String text, String className) {
		Object obj = null;
		try {
			// Only fields declared directly on className are examined, not inherited ones; any
			// exception, including an unknown class name, is swallowed and the text as rewritten
			// so far is returned.
			Class<?> c = Class.forName(className);
			Field[] fields = c.getDeclaredFields();
			if (fields != null) {
				for (int j = 0; j < fields.length; j++) {
					Class<?> type = fields[j].getType();
					String attrName = fields[j].getName();

					Object commontypesObject = null;
					if (type.isArray()) {
						// The field name is searched without quotes, so the first place the bare
						// name appears in the text is used. With removeField false the middle part
						// starts at the name, e.g. styles":[...]; the lines below move everything
						// before '[' into the front part and everything after the last ']' into
						// the back part, leaving only "[...]".
						String[] array = parseFieldContent(text, attrName,
								false);

						if ((array != null) && (array[1] != null)) {
							int left = array[1].indexOf("[");
							int right = array[1].lastIndexOf("]");
							if (left != -1) {
								array[0] = (array[0] + array[1].substring(0,
										left));
								array[2] = (array[1].substring(right + 1) + array[2]);
								array[1] = array[1].substring(left, right + 1);
							}
						}
						// Class.getName of an object array looks like
						// "[Lcom.torrerio.services.commontypes.Style;": cutting at ';' and
						// dropping the leading "[L" leaves the element class name. Primitive array
						// names such as "[I" contain no ';', and for them the element name is set
						// to int.
						String elementType = type.getName();
						int m = elementType.indexOf(";");
						if (m != -1)
							elementType = elementType.substring(0, m)
									.substring(2);
						else
							elementType = "int";
						// An array value whose text ends with null is left unchanged.
						if ((array != null) && (!array[1].endsWith("null"))) {
							try {
								String[] arrayObject = parseObjectFromArrayAttributes(array[1]);
								if ((arrayObject != null)
										&& (arrayObject.length > 0)) {
									array[1] = arrayObject[0];
									for (int i = 1; i < arrayObject.length - 1; i++) {
										// A part is formatted recursively against the element
										// class only when its '{' sits at position 0 or 1, i.e. an
										// object with at most the separating comma in front; other
										// parts are copied as they are.
										if ((arrayObject[i].indexOf("{") != -1)
												&& (arrayObject[i]
														.indexOf("{") < 2)) {
											commontypesObject = null;
											arrayObject[i] = formatArrayObject(
													arrayObject[i], elementType);
										}
										array[1] += arrayObject[i];
									}
									array[1] += arrayObject[(arrayObject.length - 1)];
								}
							} catch (Exception e1) {
							}

							// Example: "styles":[{...},{...}] becomes
							// "styles":{"com.torrerio.services.commontypes.Style":[{...},{...}]},
							// and "ids":[1,2], for which the splitter returns null because it
							// holds no '{', becomes "ids":{"int":[1,2]}.
							array[1] = ("{\"" + elementType + "\":" + array[1] + "}");
							text = array[0] + array[1] + array[2];
						}
					}
				}
			}
		} catch (Exception e2) {
		}
		return text;
	}

	/**
	 * Receives the text already wrapped under the QueryParam class name by decodeCommonObject.
	 * Primitive arrays are wrapped first, then queryLayerParams and the two integer-coded fields
	 * are cut out and decoded separately, and XStream decodes what remains.
	 */
	private static Object decodeQueryParam(String text) {
		QueryParam thisObj = null;
		if ((text == null) || (text.length() <= 0)) {
			return thisObj;
		}

		Object commontypesObject = null;
		// returnFields becomes {"string":[...]} and ids becomes {"int":[...]}, the element names
		// XStream uses for String and int values.
		text = formatPrimitiveArray(text, "returnFields", "string");
		text = formatPrimitiveArray(text, "ids", "int");

		String[] result = parseFieldContent(text, "\"queryLayerParams\"", true);
		QueryLayerParam[] pathParams = null;
		if (result != null) {
			text = result[0] + result[2];
			result[1] = result[1];
			// Decoded as a QueryLayerParam-array through the public decode, which uses the generic
			// XStream branch of decodeArray.
			pathParams = (QueryLayerParam[]) decode(
					result[1],
					"com.torrerio.services.commontypes.QueryLayerParam-array");
		}

		result = parseFieldContent(text, "\"networkType\"", true);
		FeatureType networkType = null;
		if (result != null) {
			text = result[0] + result[2];
			String temp = result[1];
			if ((temp != null) && (temp.length() > 0)) {
				// The integer code is trimmed before parsing; a value that is not an integer, such
				// as null, makes parseInt throw NumberFormatException.
				int networkTypeValue = Integer.parseInt(temp.trim());
				networkType = (FeatureType) FeatureType.parse(
						FeatureType.class, networkTypeValue);
			}

		}

		result = parseFieldContent(text, "\"returnResultSetInfo\"", true);
		ReturnResultSetInfo returnResultSetInfo = null;
		if (result != null) {
			text = result[0] + result[2];
			String temp = result[1];
			if ((temp != null) && (temp.length() > 0)) {
				int returnResultSetInfoValue = Integer.parseInt(temp.trim());
				returnResultSetInfo = (ReturnResultSetInfo) ReturnResultSetInfo
						.parse(ReturnResultSetInfo.class,
								returnResultSetInfoValue);
			}

		}

		thisObj = (QueryParam) decode(text);
		if (thisObj != null) {
			thisObj.queryLayerParams = pathParams;
			// Defaults apply when a field was absent or empty: networkType becomes LINE and
			// returnResultSetInfo becomes RETURNATTRIBUTE.
			if (networkType == null) {
				networkType = FeatureType.LINE;
			}
			thisObj.networkType = networkType;
			if (returnResultSetInfo == null) {
				returnResultSetInfo = ReturnResultSetInfo.RETURNATTRIBUTE;
			}
			thisObj.returnResultSetInfo = returnResultSetInfo;
		}
		return thisObj;
	}

	/**
	 * Receives wrapped text. The shape is cut out and decoded through the public decode, which
	 * reaches decodeGeometry; the rest is decoded by XStream and the shape set afterwards.
	 */
	private static Object decodeEntity(String text) {
		Entity thisObj = null;
		if ((text == null) || (text.length() <= 0)) {
			return thisObj;
		}

		Object commontypesObject = null;
		String[] result = parseFieldContent(text, "\"shape\"", true);
		Geometry shape = null;
		if (result != null) {
			text = result[0] + result[2];
			shape = (Geometry) decode(result[1],
					"com.torrerio.services.commontypes.Geometry");
		}

		thisObj = (Entity) decode(text);
		thisObj.shape = shape;
		return thisObj;
	}

	/**
	 * Receives object text without a class-name root key and adds one at the end. parts, feature
	 * and point2Ds are cut out and decoded separately, and all three are set on the result after
	 * XStream decodes the remaining fields.
	 */
	private static Object decodeGeometry(String text) {
		Geometry thisObj = null;
		if ((text == null) || (text.length() <= 0)) {
			return thisObj;
		}

		Object commontypesObject = null;
		String[] result = parseFieldContent(text, "\"parts\"", true);
		int[] parts = null;
		if (result != null) {
			// Only the text from the first '[' to the first ']' is kept; an empty "[]" (two
			// characters) leaves parts null and longer content is decoded as an int-array.
			int pre = result[1].indexOf("[");
			int end = result[1].indexOf("]");
			if ((result[1] != null) && (result[1].length() > 0)
					&& (!result[1].equals("null"))) {
				result[1] = result[1].substring(pre, end + 1);
				if (result[1].length() > 2)
					parts = (int[]) decode(result[1], "int-array");
			}

			text = result[0] + result[2];
		}

		result = parseFieldContent(text, "\"feature\"", true);
		FeatureType feature = null;
		if (result != null) {
			String temp = result[1];
			if ((temp != null) && (temp.length() > 0) && (!temp.equals("null"))) {
				int networkTypeValue = Integer.parseInt((temp).trim());
				feature = (FeatureType) FeatureType.parse(FeatureType.class,
						networkTypeValue);
			}

			text = result[0] + result[2];
		}
		result = parseFieldContent(text, "\"point2Ds\"", true);

		Point2D[] point2Ds = null;
		if (result != null) {
			text = result[0] + result[2];
			int pre = result[1].indexOf("[");
			int end = result[1].indexOf("]");
			// Keeps the text between the first '[' and the first ']', without the brackets, or an
			// empty string when either is missing; the point entries must therefore contain no
			// ']'.
			result[1] = (pre == -1 || end == -1) ? "" : result[1].substring(pre + 1, end);

			ArrayList<Object> array = new ArrayList<Object>();
			int subarrayCount = 0;

			// Content of two characters or fewer leaves point2Ds null.
			if (result[1].length() > 2) {
				// long point lists are decoded in chunks of up to 3000 characters
				while (result[1].length() > 3000) {
					// 125 is the char code of '}', so each chunk ends at the last closing brace
					// within the first 3000 characters and the next chunk begins two characters
					// later, skipping that brace and one separator. Example: a 4000-character list
					// is cut once near 3000, and the remaining roughly 1000 characters are decoded
					// after the loop.
					end = result[1].substring(0, 3000).lastIndexOf(125);
					String subarry = result[1].substring(0, end + 1);
					result[1] = result[1].substring(end + 2);
					Point2D[] sub = (Point2D[]) decode(
							"[" + subarry + "]",
							"com.torrerio.services.commontypes.Point2D-array");
					subarrayCount += sub.length;
					array.add(sub);
				}
				Point2D[] sub = (Point2D[]) decode(
						"[" + result[1] + "]",
						"com.torrerio.services.commontypes.Point2D-array");
				subarrayCount += sub.length;
				array.add(sub);

				// subarrayCount is the sum of all chunk lengths, so the copies fill point2Ds
				// exactly and keep the original order.
				point2Ds = new Point2D[subarrayCount];
				int start = 0;
				for (int m = 0; m < array.size(); m++) {
					sub = (Point2D[]) array.get(m);
					System.arraycopy(sub, 0, point2Ds, start, sub.length);
					start += sub.length;
				}
			}
		}

		// Decodes the remaining text as a Geometry; feature, point2Ds and parts were cut out above
		// and are set here.
		thisObj = (Geometry) decode("{\"" + Geometry.class.getName()
				+ "\":" + text + "}");
		thisObj.feature = feature;
		thisObj.point2Ds = point2Ds;
		thisObj.parts = parts;
		return thisObj;
	}

	/**
	 * Calls the XStream decode directly, so the text must already carry the class-name root key.
	 * bufferEndType is cut out, parsed from its integer code and set on the result.
	 */
	private static Object decodeBufferAnalystParam(String text) {
		BufferAnalystParam thisObj = null;
		if ((text == null) || (text.length() <= 0)) {
			return thisObj;
		}

		Object commontypesObject = null;
		String[] result = parseFieldContent(text, "\"bufferEndType\"", true);
		BufferEndType bufferEndType = null;
		if (result != null) {
			String temp = result[1];
			if ((temp != null) && (temp.length() > 0)) {
				int bufferEndTypeValue = Integer.parseInt(temp.trim());
				bufferEndType = (BufferEndType) BufferEndType.parse(BufferEndType.class,
						bufferEndTypeValue);
			}
			text = result[0] + result[2];
		}

		thisObj = (BufferAnalystParam) decode(text);
		thisObj.bufferEndType = bufferEndType;
		return thisObj;
	}

	/**
	 * Receives wrapped text. operateRegion goes to decodeGeometry as plain object text, which adds
	 * its own root key, and operation is parsed from an integer code; both are set after XStream
	 * decodes the rest.
	 */
	private static Object decodeOverlayParam(String text) {
		OverlayParam thisObj = null;
		if ((text == null) || (text.length() <= 0)) {
			return thisObj;
		}

		Object commontypesObject = null;

		String[] result = parseFieldContent(text, "\"operateRegion\"", true);
		Geometry operateRegion = null;
		if (result != null) {
			text = result[0] + result[2];
			operateRegion = (Geometry) decodeGeometry(result[1]);
		}

		result = parseFieldContent(text, "\"operation\"", true);
		OverlayAnalystType operation = null;
		if (result != null) {
			String temp = result[1];
			if ((temp != null) && (temp.length() > 0)) {
				int operationValue = Integer.parseInt(temp.trim());
				operation = (OverlayAnalystType) OverlayAnalystType.parse(
						OverlayAnalystType.class, operationValue);
			}

			text = result[0] + result[2];
		}

		thisObj = (OverlayParam) decode(text);
		thisObj.operation = operation;
		thisObj.operateRegion = operateRegion;
		return thisObj;
	}

	/**
	 * Decodes the collection's own fields through decodeLayer, copies them onto a new
	 * LayerCollection built from that layer's setting, then decodes each sublayer with decodeLayer
	 * and adds it in order. Returns null when the outer layer cannot be decoded, for example when
	 * it has no layerSetting.
	 */
	private static Object decodeLayerCollection(String text) {
		if ((text == null) || (text.length() == 0)) {
			return null;
		}
		LayerCollection thisObj = null;

		Object commontypesObject = null;
		String[] subLayers = null;
		// subLayers is cut out first, so decodeLayer, which uses the first layerSetting in the
		// text, finds the collection's own setting and not one from a sublayer.
		String[] result = parseFieldContent(text, "\"subLayers\"", true);
		if (result != null) {
			text = result[0] + result[2];
			subLayers = parseObjectFromArrayAttributes(result[1]);
		}

		Layer thisObjTemp = decodeLayer(text);
		if (thisObjTemp != null) {
			thisObj = new LayerCollection(thisObjTemp.getLayerSetting());
			thisObj.caption = thisObjTemp.caption;
			thisObj.description = thisObjTemp.description;
			thisObj.displayFilter = thisObjTemp.displayFilter;
			thisObj.isSymbolScalable = thisObjTemp.isSymbolScalable;
			thisObj.maxScale = thisObjTemp.maxScale;
			thisObj.minScale = thisObjTemp.minScale;
			thisObj.minVisibleGeometrySize = thisObjTemp.minVisibleGeometrySize;
			thisObj.name = thisObjTemp.name;
			thisObj.opaqueRate = thisObjTemp.opaqueRate;
			thisObj.queryable = thisObjTemp.queryable;
			thisObj.visible = thisObjTemp.visible;
			Layer ithis = null;
			if (subLayers != null) {
				// Skips the first and last split parts, which are the text around the objects;
				// decodeLayer drops each part's leading comma itself, and sublayers that decode to
				// null are left out.
				for (int m = 1; m < subLayers.length - 1; m++) {
					ithis = decodeLayer(subLayers[m]);
					if (ithis != null) {
						thisObj.addLayer(ithis);
					}
				}
			}
		}
		return thisObj;
	}

	/**
	 * Picks the concrete setting class from the integer layerSettingType: SUPERMAP has its own
	 * decoder, while WFS, WMS, SUPERMAPCOLLECTION and COLLECTION go through the public decode
	 * under their class names. The type field is cut out before decoding and set afterwards.
	 * Returns null when the field is missing or empty or holds a code not listed here.
	 */
	private static LayerSetting decodeLayerSetting(String text) {
		if ((text == null) || (text.length() == 0)) {
			return null;
		}
		LayerSetting thisObj = null;

		String[] result = parseFieldContent(text, "\"layerSettingType\"", true);
		if ((result != null) && (result.length > 0) && (result[1] != null)
				&& (result[1].length() > 0)) {
			// Parsed without trimming, so the value must consist of digits only.
			int i = Integer.parseInt(result[1]);
			if (i == LayerSettingType.SUPERMAP.value()) {
				thisObj = decodeSuperMapLayerSetting(result[0] + result[2]);
				thisObj.layerSettingType = LayerSettingType.SUPERMAP;
			} else if (i == LayerSettingType.WFS.value()) {
				thisObj = (LayerSetting) decode(result[0] + result[2],
						"com.torrerio.services.commontypes.WfsLayerSetting");
				thisObj.layerSettingType = LayerSettingType.WFS;
			} else if (i == LayerSettingType.WMS.value()) {
				thisObj = (LayerSetting) decode(result[0] + result[2],
						"com.torrerio.services.commontypes.WmsLayerSetting");
				thisObj.layerSettingType = LayerSettingType.WMS;
			} else if (i == LayerSettingType.SUPERMAPCOLLECTION.value()) {
				thisObj = (LayerSetting) decode(result[0] + result[2],
						"com.torrerio.services.commontypes.SuperMapCollectionLayerSetting");
				thisObj.layerSettingType = LayerSettingType.SUPERMAPCOLLECTION;
			} else if (i == LayerSettingType.COLLECTION.value()) {
				thisObj = (LayerSetting) decode(result[0] + result[2],
						"com.torrerio.services.commontypes.LayerSetting");
				thisObj.layerSettingType = LayerSettingType.COLLECTION;
			}
		}
		return thisObj;
	}

	private static SuperMapLayerSetting decodeSuperMapLayerSetting(String text) {
		if ((text == null) || (text.length() == 0)) {
			return null;
		}

		SuperMapLayerSetting thisObj = null;

		Object commontypesObject = null;

		// The theme class is chosen by its integer themeType, which is cut out before the chosen
		// theme decoder runs; an unknown code or a missing themeType leaves theme null. The
		// closing quote in the searched name keeps it from matching themeType.
		String[] result = parseFieldContent(text, "\"theme\"", true);
		Theme theme = null;
		DatasetInfo datasetInfo = null;
		Style style = null;
		ArrayList<Object> joinlist = null;
		if (result != null) {
			String[] arr = parseFieldContent(result[1], "\"themeType\"", true);
			Theme arrTheme = null;
			if ((arr != null) && (arr[1] != null) && (arr[1].length() > 0)) {
				int i = Integer.parseInt(arr[1]);
				if (i == ThemeType.DOTDENSITY.value())
					arrTheme = decodeThemeDotDensity(arr[0] + arr[2]);
				else if (i == ThemeType.GRADUATEDSYMBOL.value())
					arrTheme = decodeThemeGraduatedSymbol(arr[0] + arr[2]);
				else if (i == ThemeType.GRAPH.value())
					arrTheme = decodeThemeGraph(arr[0] + arr[2]);
				else if (i == ThemeType.LABEL.value())
					arrTheme = decodeThemeLabel(arr[0] + arr[2]);
				else if (i == ThemeType.RANGE.value())
					arrTheme = decodeThemeRange(arr[0] + arr[2]);
				else if (i == ThemeType.UNIQUE.value())
					arrTheme = decodeThemeUnique(arr[0] + arr[2]);
				else if (i == ThemeType.GRIDRANGE.value())
					arrTheme = decodeThemeGridRange(arr[0] + arr[2]);
				else if (i == ThemeType.CUSTOM.value()) {
					arrTheme = decodeThemeCustom(arr[0] + arr[2]);
				}

			}

			theme = arrTheme;
			text = result[0] + result[2];
		}

		result = parseFieldContent(text, "\"datasetInfo\"", true);
		if ((result != null) && (result.length > 0)) {
			datasetInfo = decodeDatasetInfo(result[1]);
			text = result[0] + result[2];
		}

		result = parseFieldContent(text, "\"style\"", true);
		if (result != null) {
			text = result[0] + result[2];
			style = decodeStyle(result[1]);
		}

		result = parseFieldContent(text, "\"joinItems\"", true);
		joinlist = new ArrayList();
		if (result != null) {
			// result has three parts, so result.length - 1 is the text after the joinItems array.
			text = result[0] + result[(result.length - 1)];
			result = parseObjectFromArrayAttributesAndTrim(result[1]);

			// Skips the text before the first item and after the last; each item is decoded by
			// decodeJoinItem.
			for (int i = 1; (result != null) && (i < result.length - 1); i++) {
				joinlist.add(decodeJoinItem(result[i]));
			}
		}

		result = parseFieldContent(text, "\"superMapLayerType\"", true);
		SuperMapLayerType superMapLayerType = null;
		if (result != null) {
			// Parsed without trimming, so the value must be a plain integer code when the field is
			// present.
			int i = Integer.parseInt(result[1]);
			superMapLayerType = (SuperMapLayerType) SuperMapLayerType.parse(
					SuperMapLayerType.class, i);
		}

		thisObj = (SuperMapLayerSetting) decodeCommonObject(
				text,
				"com.torrerio.services.commontypes.SuperMapLayerSetting");

		thisObj.datasetInfo = datasetInfo;
		thisObj.style = style;
		thisObj.superMapLayerType = superMapLayerType;
		// joinItems is replaced only when at least one item was decoded; otherwise the field keeps
		// the value the generic decode gave it.
		if (joinlist.size() > 0) {
			thisObj.joinItems = joinlist
					.toArray(new JoinItem[joinlist.size()]);
		}

		// With a theme, the object returned is a new setting built from the theme and the setting
		// decoded so far.
		if (theme != null) {
			thisObj = new SuperMapLayerSetting(theme, thisObj);
		}

		return thisObj;
	}

	/**
	 * Drops the comma left by the array splitter, cuts out the integer joinType and decodes the
	 * rest generically. The text passed on is result[0] + result[2], so the joinType field must be
	 * present.
	 */
	private static JoinItem decodeJoinItem(String text) {
		if ((text == null) || (text.length() == 0)) {
			return null;
		}
		if (text.startsWith(",")) {
			text = text.substring(1);
		}

		Object commontypesObject = null;
		String[] result = null;
		JoinType joinType = null;
		result = parseFieldContent(text, "\"joinType\"", true);
		if (result != null) {
			int i = Integer.parseInt(result[1]);
			joinType = (JoinType) JoinType.parse(JoinType.class, i);
		}
		JoinItem thisObj = (JoinItem) decodeCommonObject(
				result[0] + result[2],
				"com.torrerio.services.commontypes.JoinItem");
		thisObj.joinType = joinType;
		return thisObj;
	}

	/**
	 * Cuts out defaultStyle, makeDefaultParam and items, decodes each with its own decoder and the
	 * remainder generically, and then sets them. themeType is always set to UNIQUE, and items is
	 * replaced only when at least one item was decoded.
	 */
	private static ThemeUnique decodeThemeUnique(String text) {
		if ((text == null) || (text.length() == 0)) {
			return null;
		}

		ThemeUnique thisObj = null;

		Object commontypesObject = null;
		Style defaultStyle = null;
		String[] defaultStyleArr = parseFieldContent(text, "\"defaultStyle\"",
				true);
		if (defaultStyleArr != null) {
			text = defaultStyleArr[0] + defaultStyleArr[2];
			defaultStyle = decodeStyle(defaultStyleArr[1]);
		}

		ThemeUnique.ThemeUniqueParam makeDefaultParam = null;
		String[] defaultParamArr = parseFieldContent(text,
				"\"makeDefaultParam\"", true);
		if (defaultParamArr != null) {
			text = defaultParamArr[0] + defaultParamArr[2];
			makeDefaultParam = decodeThemeUniqueMakeDefaultParam(defaultParamArr[1]);
		}

		ArrayList<Object> itemslist = new ArrayList();
		String[] items = parseFieldContent(text, "\"items\"", true);
		if (items != null) {
			text = items[0] + items[2];
			items = parseObjectFromArrayAttributesAndTrim(items[1]);
			if (items != null) {
				for (int i = 1; i < items.length - 1; i++) {
					itemslist.add(decodeThemeUniqueItem(items[i]));
				}
			}
		}

		thisObj = (ThemeUnique) decodeCommonObject(text,
				"com.torrerio.services.commontypes.ThemeUnique");

		thisObj.defaultStyle = defaultStyle;
		thisObj.makeDefaultParam = makeDefaultParam;
		thisObj.themeType = ThemeType.UNIQUE;
		if (itemslist.size() > 0) {
			thisObj.items = itemslist
					.toArray(new ThemeUniqueItem[0]);
		}
		return thisObj;
	}

	/**
	 * Cuts out makeDefaultParam and items, decodes them with their own decoders and the rest
	 * generically; themeType is set to GRIDRANGE and items replaced only when at least one item
	 * was decoded.
	 */
	private static ThemeGridRange decodeThemeGridRange(String text) {
		if ((text == null) || (text.length() == 0)) {
			return null;
		}

		ThemeGridRange thisObj = null;

		Object commontypesObject = null;

		ThemeGridRange.ThemeGridRangeParam makeDefaultParam = null;
		String[] defaultParamArr = parseFieldContent(text, "\"items\"", true);

		defaultParamArr = parseFieldContent(text, "\"makeDefaultParam\"", true);
		if (defaultParamArr != null) {
			text = defaultParamArr[0] + defaultParamArr[2];
			makeDefaultParam = decodeThemeGridRangeMakeDefaultParam(defaultParamArr[1]);
		}

		ArrayList<Object> items = new ArrayList();
		defaultParamArr = parseFieldContent(text, "\"items\"", true);
		if (defaultParamArr != null) {
			text = defaultParamArr[0] + defaultParamArr[2];

			defaultParamArr = parseObjectFromArrayAttributesAndTrim(defaultParamArr[1]);
			if ((defaultParamArr != null) && (defaultParamArr.length > 0)) {
				for (int i = 1; i < defaultParamArr.length - 1; i++) {
					items.add(decodeThemeGridRangeItem(defaultParamArr[i]));
				}
			}
		}

		thisObj = (ThemeGridRange) decodeCommonObject(
				text,
				"com.torrerio.services.commontypes.ThemeGridRange");

		thisObj.themeType = ThemeType.GRIDRANGE;
		thisObj.makeDefaultParam = makeDefaultParam;
		if (items.size() > 0) {
			thisObj.items = items
					.toArray(new ThemeGridRangeItem[0]);
		}
		return thisObj;
	}

	/**
	 * Drops the comma left by the array splitter and decodes the item generically.
	 */
	private static ThemeGridRangeItem decodeThemeGridRangeItem(String text) {
		if ((text == null) || (text.length() == 0)) {
			return null;
		}
		if (text.startsWith(",")) {
			text = text.substring(1);
		}

		Object commontypesObject = null;

		ThemeGridRangeItem thisObj = (ThemeGridRangeItem) decodeCommonObject(
				text,
				"com.torrerio.services.commontypes.ThemeGridRangeItem");

		return thisObj;
	}

	/**
	 * Returns null for empty text or the literal null. colorGradientType is cut out and parsed
	 * from its integer code, and the rest is decoded under the binary name
	 * ThemeUnique$ThemeUniqueParam, the form Class.forName in formatArrayObject needs for a nested
	 * class.
	 */
	private static ThemeUnique.ThemeUniqueParam decodeThemeUniqueMakeDefaultParam(
			String text) {
		ThemeUnique.ThemeUniqueParam thisObj = null;
		if ((text == null) || (text.length() <= 0) || (text.equals("null"))) {
			return thisObj;
		}

		Object commontypesObject = null;
		String[] result = null;
		ColorGradientType colorGradientType = null;
		int colorGradientTypeValue = 0;
		result = parseFieldContent(text, "\"colorGradientType\"", true);
		if (result != null) {
			text = result[0] + result[2];

			colorGradientTypeValue = Integer.parseInt(result[1]);
			colorGradientType = (ColorGradientType) ColorGradientType.parse(
					ColorGradientType.class, colorGradientTypeValue);
		}

		thisObj = (ThemeUnique.ThemeUniqueParam) decodeCommonObject(
				text,
				"com.torrerio.services.commontypes.ThemeUnique$ThemeUniqueParam");

		thisObj.colorGradientType = colorGradientType;
		return thisObj;
	}

	/**
	 * Drops the comma left by the splitter, cuts out the item's style for decodeStyle, decodes the
	 * rest generically and sets the style afterwards.
	 */
	private static ThemeUniqueItem decodeThemeUniqueItem(String text) {
		if ((text == null) || (text.length() == 0)) {
			return null;
		}
		if (text.startsWith(",")) {
			text = text.substring(1);
		}

		Object commontypesObject = null;
		String[] result = null;
		Style style = null;
		result = parseFieldContent(text, "\"style\"", true);
		if (result != null) {
			text = result[0] + result[2];
			style = decodeStyle(result[1]);
		}

		ThemeUniqueItem thisObj = (ThemeUniqueItem) decodeCommonObject(
				text,
				"com.torrerio.services.commontypes.ThemeUniqueItem");

		thisObj.style = style;
		return thisObj;
	}

	/**
	 * makeDefaultParam and items are decoded by their own decoders and the remainder generically;
	 * themeType is set to RANGE and items replaced only when at least one item was decoded.
	 */
	private static ThemeRange decodeThemeRange(String text) {
		if ((text == null) || (text.length() == 0)) {
			return null;
		}
		ThemeRange thisObj = null;

		Object commontypesObject = null;

		ThemeRange.ThemeRangeParam makeDefaultParam = null;
		String[] result = parseFieldContent(text, "\"makeDefaultParam\"", true);
		if (result != null) {
			text = result[0] + result[2];
			makeDefaultParam = decodeThemeRangeMakeDefaultParam(result[1]);
		}

		ArrayList<Object> items = new ArrayList();
		String[] arrays = null;
		result = parseFieldContent(text, "\"items\"", true);
		if (result != null) {
			text = result[0] + result[2];
			arrays = parseObjectFromArrayAttributesAndTrim(result[1]);
			if ((arrays != null) && (arrays.length > 0)) {
				for (int i = 1; i < arrays.length - 1; i++) {
					items.add(decodeThemeRangeItem(arrays[i]));
				}
			}
		}

		thisObj = (ThemeRange) decodeCommonObject(
				text,
				"com.torrerio.services.commontypes.ThemeRange");

		thisObj.themeType = ThemeType.RANGE;
		thisObj.makeDefaultParam = makeDefaultParam;
		if (items.size() > 0) {
			thisObj.items = items
					.toArray(new ThemeRangeItem[items.size()]);
		}
		return thisObj;
	}

	/**
	 * Returns null for empty text or null. colorGradientType and then rangeMode are cut out and
	 * parsed from integer codes, the rest is decoded under the nested class's binary name, and
	 * both are set afterwards.
	 */
	private static ThemeGridRange.ThemeGridRangeParam decodeThemeGridRangeMakeDefaultParam(
			String text) {
		ThemeGridRange.ThemeGridRangeParam thisObj = null;
		if ((text == null) || (text.length() <= 0) || (text.equals("null"))) {
			return thisObj;
		}

		String[] result = null;
		ColorGradientType colorGradientType = null;
		result = parseFieldContent(text, "\"colorGradientType\"", true);
		if (result != null) {
			text = result[0] + result[2];
			int colorGradientTypeValue = Integer.parseInt(result[1]);
			colorGradientType = (ColorGradientType) ColorGradientType.parse(
					ColorGradientType.class, colorGradientTypeValue);
		}

		RangeMode rangeMode = null;

		result = parseFieldContent(text, "\"rangeMode\"", true);
		if (result != null) {
			text = result[0] + result[2];
			int rangeModeValue = Integer.parseInt(result[1]);
			rangeMode = (RangeMode) RangeMode.parse(RangeMode.class,
					rangeModeValue);
		}

		thisObj = (ThemeGridRange.ThemeGridRangeParam) decodeCommonObject(
				text,
				"com.torrerio.services.commontypes.ThemeGridRange$ThemeGridRangeParam");

		thisObj.rangeMode = rangeMode;
		thisObj.colorGradientType = colorGradientType;
		return thisObj;
	}

	/**
	 * Same steps as the grid-range version: colorGradientType and rangeMode are cut out in that
	 * order and parsed from integer codes before the generic decode of ThemeRange$ThemeRangeParam.
	 */
	private static ThemeRange.ThemeRangeParam decodeThemeRangeMakeDefaultParam(
			String text) {
		ThemeRange.ThemeRangeParam thisObj = null;
		if ((text == null) || (text.length() <= 0) || (text.equals("null"))) {
			return thisObj;
		}

		Object commontypesObject = null;
		String[] result = null;
		ColorGradientType colorGradientType = null;
		int colorGradientTypeValue = 0;
		result = parseFieldContent(text, "\"colorGradientType\"", true);
		if (result != null) {
			text = result[0] + result[2];

			colorGradientTypeValue = Integer.parseInt(result[1]);
			colorGradientType = (ColorGradientType) ColorGradientType.parse(
					ColorGradientType.class, colorGradientTypeValue);
		}

		RangeMode rangeMode = null;

		result = parseFieldContent(text, "\"rangeMode\"", true);
		if (result != null) {
			text = result[0] + result[2];
			int rangeModeValue = Integer.parseInt(result[1]);
			rangeMode = (RangeMode) RangeMode.parse(RangeMode.class,
					rangeModeValue);
		}

		thisObj = (ThemeRange.ThemeRangeParam) decodeCommonObject(
				text,
				"com.torrerio.services.commontypes.ThemeRange$ThemeRangeParam");

		thisObj.rangeMode = rangeMode;
		thisObj.colorGradientType = colorGradientType;
		return thisObj;
	}

	/**
	 * Drops the comma left by the splitter, cuts out style for decodeStyle and decodes the rest
	 * generically.
	 */
	private static ThemeRangeItem decodeThemeRangeItem(String text) {
		if ((text == null) || (text.length() == 0)) {
			return null;
		}

		if (text.startsWith(",")) {
			text = text.substring(1);
		}

		Object commontypesObject = null;
		String[] result = null;
		Style style = null;
		result = parseFieldContent(text, "\"style\"", true);
		if (result != null) {
			text = result[0] + result[2];
			style = decodeStyle(result[1]);
		}

		ThemeRangeItem thisObj = (ThemeRangeItem) decodeCommonObject(
				text,
				"com.torrerio.services.commontypes.ThemeRangeItem");

		thisObj.style = style;
		return thisObj;
	}

	/**
	 * items is cut out first, so the later searches for backStyle, leaderLineStyle and the other
	 * fields cannot land inside an item. The parts come from the splitter that keeps leading
	 * commas because decodeThemeLabelItem strips them itself.
	 */
	private static ThemeLabel decodeThemeLabel(String text) {
		if ((text == null) || (text.length() == 0)) {
			return null;
		}

		ThemeLabel thisObj = null;

		Object commontypesObject = null;

		ArrayList<Object> items = new ArrayList();
		String[] result = parseFieldContent(text, "\"items\"", true);
		if (result != null) {
			String[] itemsArr = parseObjectFromArrayAttributes(result[1]);
			if ((itemsArr != null) && (itemsArr.length > 0)) {
				for (int i = 1; i < itemsArr.length - 1; i++) {
					items.add(decodeThemeLabelItem(itemsArr[i]));
				}
			}
			// result has three parts, so this joins the text before and after the items array.
			text = result[0] + result[(result.length - 1)];
		}

		Style backStyle = null;
		result = parseFieldContent(text, "\"backStyle\"", true);
		if (result != null) {
			text = result[0] + result[2];
			backStyle = decodeStyle(result[1]);
		}

		LabelBackShape labelBackShape = null;
		result = parseFieldContent(text, "\"labelBackShape\"", true);
		if (result != null) {
			text = result[0] + result[2];
			String temp = result[1];
			int labelBackShapeValue = 0;
			// A labelBackShape value that is not an integer, for example null, falls back to the
			// code of LabelBackShape.NONE.
			try {
				labelBackShapeValue = Integer.parseInt(temp);
			} catch (Exception ex) {
				labelBackShapeValue = LabelBackShape.NONE.value();
			}
			labelBackShape = (LabelBackShape) LabelBackShape.parse(
					LabelBackShape.class, labelBackShapeValue);
		}

		Style leaderLineStyle = null;
		result = parseFieldContent(text, "\"leaderLineStyle\"", true);
		if (result != null) {
			text = result[0] + result[2];
			leaderLineStyle = decodeStyle(result[1]);
		}

		TextStyle uniformStyle = null;
		result = parseFieldContent(text, "\"uniformStyle\"", true);
		if (result != null) {
			text = result[0] + result[2];
			uniformStyle = decodeTextStyle(result[1]);
		}

		OverLengthLabelMode overLengthLabelMode = null;

		result = parseFieldContent(text, "\"overLengthLabelMode\"", true);
		if (result != null) {
			text = result[0] + result[2];
			int overLengthLabelModeValue = Integer.parseInt(result[1]);
			overLengthLabelMode = (OverLengthLabelMode) OverLengthLabelMode
					.parse(OverLengthLabelMode.class, overLengthLabelModeValue);
		}

		// If the cuts leave a doubled opening brace at the start, one brace is dropped before the
		// generic decode wraps the text.
		if (text.startsWith("{{")) {
			text = text.substring(1);
		}

		thisObj = (ThemeLabel) decodeCommonObject(
				text,
				"com.torrerio.services.commontypes.ThemeLabel");

		thisObj.backStyle = backStyle;
		thisObj.labelBackShape = labelBackShape;
		thisObj.leaderLineStyle = leaderLineStyle;
		thisObj.overLengthLabelMode = overLengthLabelMode;
		thisObj.uniformStyle = uniformStyle;
		thisObj.themeType = ThemeType.LABEL;
		if (items.size() > 0) {
			thisObj.items = items
					.toArray(new ThemeLabelItem[items.size()]);
		}
		return thisObj;
	}

	/**
	 * Follows the same steps as the other item decoders, except that its style is a TextStyle
	 * decoded by decodeTextStyle.
	 */
	private static ThemeLabelItem decodeThemeLabelItem(String text) {
		if ((text == null) || (text.length() == 0)) {
			return null;
		}

		if (text.startsWith(",")) {
			text = text.substring(1);
		}

		Object commontypesObject = null;
		String[] result = null;
		TextStyle style = null;
		result = parseFieldContent(text, "\"style\"", true);
		if (result != null) {
			text = result[0] + result[2];
			style = decodeTextStyle(result[1]);
		}

		ThemeLabelItem thisObj = (ThemeLabelItem) decodeCommonObject(
				text,
				"com.torrerio.services.commontypes.ThemeLabelItem");

		thisObj.style = style;
		return thisObj;
	}

	/**
	 * Decodes generically and sets themeType to CUSTOM; empty text gives null.
	 */
	private static ThemeCustom decodeThemeCustom(String text) {
		ThemeCustom thisObj = null;
		if ((text == null) || (text.length() <= 0)) {
			return thisObj;
		}
		thisObj = (ThemeCustom) decodeCommonObject(
				text,
				"com.torrerio.services.commontypes.ThemeCustom");

		thisObj.themeType = ThemeType.CUSTOM;
		return thisObj;
	}

	/**
	 * Builds the object directly instead of through XStream, reading only networkAnalystParam and
	 * hasLeastEdgeCount; other fields keep their constructor values. Each lookup searches the
	 * whole text for the first occurrence of the name, and hasLeastEdgeCount is true only for a
	 * value equal to true ignoring case.
	 */
	private static PathParam decodePathParam(String text) {
		if ((text == null) || (text.length() == 0)) {
			return null;
		}
		if (text.startsWith(",")) {
			text = text.substring(1);
		}
		PathParam thisObj = new PathParam();
		String[] result = parseFieldContent(text, "\"networkAnalystParam\"",
				true);
		if ((result != null) && (result.length > 0)) {
			thisObj.networkAnalystParam = ((NetworkAnalystParam) decode(
					result[1],
					"com.torrerio.services.commontypes.NetworkAnalystParam"));
		}

		result = parseFieldContent(text, "\"hasLeastEdgeCount\"", true);
		if ((result != null) && (result.length > 0)) {
			thisObj.hasLeastEdgeCount = result[1].equalsIgnoreCase("true");
		}

		return thisObj;
	}

	/**
	 * Same approach as decodePathParam, with isEndNodeAssigned in place of hasLeastEdgeCount.
	 */
	private static TSPPathParam decodeTSPPathParam(String text) {
		if ((text == null) || (text.length() == 0)) {
			return null;
		}
		if (text.startsWith(",")) {
			text = text.substring(1);
		}
		TSPPathParam thisObj = new TSPPathParam();
		String[] result = parseFieldContent(text, "\"networkAnalystParam\"",
				true);
		if ((result != null) && (result.length > 0)) {
			thisObj.networkAnalystParam = ((NetworkAnalystParam) decode(
					result[1],
					"com.torrerio.services.commontypes.NetworkAnalystParam"));
		}

		result = parseFieldContent(text, "\"isEndNodeAssigned\"", true);
		if ((result != null) && (result.length > 0)) {
			thisObj.isEndNodeAssigned = result[1].equalsIgnoreCase("true");
		}

		return thisObj;
	}

	/**
	 * Built directly: networkAnalystParam goes through the public decode, isFromEvent is true only
	 * for true ignoring case, and maxImpedance and facilityCount are parsed as double and int.
	 * Absent fields keep the constructor's values, and a numeric value that does not parse throws
	 * NumberFormatException.
	 */
	private static ProximityParam decodeProximityParam(String text) {
		if ((text == null) || (text.length() == 0)) {
			return null;
		}
		if (text.startsWith(",")) {
			text = text.substring(1);
		}
		ProximityParam thisObj = new ProximityParam();
		String[] result = parseFieldContent(text, "\"networkAnalystParam\"",
				true);
		if ((result != null) && (result.length > 0)) {
			thisObj.networkAnalystParam = ((NetworkAnalystParam) decode(
					result[1],
					"com.torrerio.services.commontypes.NetworkAnalystParam"));
		}

		result = parseFieldContent(text, "\"isFromEvent\"", true);
		if ((result != null) && (result.length > 0)) {
			thisObj.isFromEvent = result[1].equalsIgnoreCase("true");
		}

		result = parseFieldContent(text, "\"maxImpedance\"", true);
		if ((result != null) && (result.length > 0)) {
			thisObj.maxImpedance = Double.parseDouble(result[1]);
		}

		result = parseFieldContent(text, "\"facilityCount\"", true);
		if ((result != null) && (result.length > 0)) {
			thisObj.facilityCount = Integer.parseInt(result[1]);
		}

		return thisObj;
	}

	/**
	 * Built directly from networkAnalystParam, weights, isFromCenter and
	 * isCenterMutuallyExclusive; absent fields keep the constructor's values.
	 */
	private static ServiceAreaParam decodeServiceAreaParam(String text) {
		if ((text == null) || (text.length() == 0)) {
			return null;
		}
		if (text.startsWith(",")) {
			text = text.substring(1);
		}
		ServiceAreaParam thisObj = new ServiceAreaParam();
		String[] result = parseFieldContent(text, "\"networkAnalystParam\"",
				true);
		if ((result != null) && (result.length > 0)) {
			thisObj.networkAnalystParam = ((NetworkAnalystParam) decode(
					result[1],
					"com.torrerio.services.commontypes.NetworkAnalystParam"));
		}

		result = parseFieldContent(text, "\"weights\"", true);
		if ((result != null) && (result.length > 2)) {
			String temp = result[1];
			// All brackets are removed and the rest split on commas: "[1.5,2]" gives weights {1.5,
			// 2.0}.
			temp = temp.replaceAll("[\\[\\]]", "");
			String[] strArray = temp.split(",");
			if (strArray.length > 0) {
				thisObj.weights = new double[strArray.length];
				for (int i = 0; i < strArray.length; i++) {
					thisObj.weights[i] = Double.parseDouble(strArray[i]);
				}
			}
		}

		result = parseFieldContent(text, "\"isFromCenter\"", true);
		if ((result != null) && (result.length > 2)) {
			thisObj.isFromCenter = result[1].equalsIgnoreCase("true");
		}

		result = parseFieldContent(text, "\"isCenterMutuallyExclusive\"", true);
		if ((result != null) && (result.length > 2)) {
			thisObj.isCenterMutuallyExclusive = result[1]
					.equalsIgnoreCase("true");
		}

		return thisObj;
	}

	/**
	 * Cuts out style for decodeStyle, decodes the rest generically, then sets style and themeType
	 * DOTDENSITY.
	 */
	private static ThemeDotDensity decodeThemeDotDensity(String text) {
		ThemeDotDensity thisObj = null;
		if ((text == null) || (text.length() == 0)) {
			return thisObj;
		}

		Object commontypesObject = null;
		String[] result = null;
		Style style = null;
		result = parseFieldContent(text, "\"style\"", true);
		if (result != null) {
			text = result[0] + result[2];
			style = decodeStyle(result[1]);
		}

		thisObj = (ThemeDotDensity) decodeCommonObject(
				text,
				"com.torrerio.services.commontypes.ThemeDotDensity");

		thisObj.style = style;
		thisObj.themeType = ThemeType.DOTDENSITY;
		return thisObj;
	}

	/**
	 * The four styles and graduatedMode are cut out in turn, each search running on the text left
	 * by the previous cut; graduatedMode is parsed from its integer code. themeType is set to
	 * GRADUATEDSYMBOL.
	 */
	private static ThemeGraduatedSymbol decodeThemeGraduatedSymbol(String text) {
		ThemeGraduatedSymbol thisObj = null;
		if ((text == null) || (text.length() == 0)) {
			return thisObj;
		}

		Object commontypesObject = null;
		String[] result = null;
		Style leaderLineStyle = null;
		result = parseFieldContent(text, "\"leaderLineStyle\"", true);
		if (result != null) {
			text = result[0] + result[2];
			leaderLineStyle = decodeStyle(result[1]);
		}

		Style negativeStyle = null;
		result = parseFieldContent(text, "\"negativeStyle\"", true);
		if (result != null) {
			text = result[0] + result[2];
			negativeStyle = decodeStyle(result[1]);
		}

		Style zeroStyle = null;
		result = parseFieldContent(text, "\"zeroStyle\"", true);
		if (result != null) {
			text = result[0] + result[2];
			zeroStyle = decodeStyle(result[1]);
		}

		Style positiveStyle = null;
		result = parseFieldContent(text, "\"positiveStyle\"", true);
		if (result != null) {
			text = result[0] + result[2];
			positiveStyle = decodeStyle(result[1]);
		}

		GraduatedMode graduatedMode = null;

		result = parseFieldContent(text, "\"graduatedMode\"", true);
		if (result != null) {
			int graduatedModeValue = Integer.parseInt(result[1]);
			graduatedMode = (GraduatedMode) GraduatedMode.parse(
					GraduatedMode.class, graduatedModeValue);

			text = result[0] + result[2];
		}
		thisObj = (ThemeGraduatedSymbol) decodeCommonObject(
				text,
				"com.torrerio.services.commontypes.ThemeGraduatedSymbol");

		thisObj.leaderLineStyle = leaderLineStyle;
		thisObj.negativeStyle = negativeStyle;
		thisObj.positiveStyle = positiveStyle;
		thisObj.zeroStyle = zeroStyle;
		thisObj.graduatedMode = graduatedMode;
		thisObj.themeType = ThemeType.GRADUATEDSYMBOL;
		return thisObj;
	}

	/**
	 * items is cut out first, so later searches cannot land inside an item, which carries its own
	 * uniformStyle and rangeSetting. graphType, graduatedMode and graphTextFormat are integer
	 * codes, the two text styles use decodeTextStyle and leaderLineStyle uses decodeStyle.
	 */
	private static ThemeGraph decodeThemeGraph(String text) {
		ThemeGraph thisObj = null;
		if ((text == null) || (text.length() == 0)) {
			return thisObj;
		}

		Object commontypesObject = null;

		ArrayList<Object> items = new ArrayList();
		String[] result = null;
		String[] itemsArr = null;
		result = parseFieldContent(text, "\"items\"", true);
		if (result != null) {
			itemsArr = parseObjectFromArrayAttributesAndTrim(result[1]);
			if ((itemsArr != null) && (itemsArr.length > 0)) {
				for (int k = 1; k < itemsArr.length - 1; k++) {
					items.add(decodeThemeGraphItem(itemsArr[k]));
				}
			}
			text = result[0] + result[(result.length - 1)];
		}

		GraphType graphType = null;

		result = parseFieldContent(text, "\"graphType\"", true);
		if (result != null) {
			int graphTypeValue = Integer.parseInt(result[1]);
			graphType = (GraphType) GraphType.parse(GraphType.class,
					graphTypeValue);

			text = result[0] + result[2];
		}

		GraduatedMode graduatedMode = null;

		result = parseFieldContent(text, "\"graduatedMode\"", true);
		if (result != null) {
			int graduatedModeValue = Integer.parseInt(result[1]);
			graduatedMode = (GraduatedMode) GraduatedMode.parse(
					GraduatedMode.class, graduatedModeValue);

			text = result[0] + result[2];
		}

		GraphTextFormat graphTextFormat = null;

		result = parseFieldContent(text, "\"graphTextFormat\"", true);
		if (result != null) {
			int graphTextFormatValue = Integer.parseInt(result[1]);
			graphTextFormat = (GraphTextFormat) GraphTextFormat.parse(
					GraphTextFormat.class, graphTextFormatValue);

			text = result[0] + result[2];
		}

		TextStyle axesTextStyle = null;
		result = parseFieldContent(text, "\"axesTextStyle\"", true);
		if (result != null) {
			text = result[0] + result[2];
			axesTextStyle = decodeTextStyle(result[1]);
		}

		TextStyle graphTextStyle = null;
		result = parseFieldContent(text, "\"graphTextStyle\"", true);
		if (result != null) {
			text = result[0] + result[2];
			graphTextStyle = decodeTextStyle(result[1]);
		}

		Style leaderLineStyle = null;
		result = parseFieldContent(text, "\"leaderLineStyle\"", true);
		if (result != null) {
			text = result[0] + result[2];
			leaderLineStyle = decodeStyle(result[1]);
		}
		thisObj = (ThemeGraph) decodeCommonObject(
				text,
				"com.torrerio.services.commontypes.ThemeGraph");

		thisObj.axesTextStyle = axesTextStyle;

		thisObj.graduatedMode = graduatedMode;
		thisObj.graphTextFormat = graphTextFormat;
		thisObj.graphTextStyle = graphTextStyle;
		thisObj.graphType = graphType;
		thisObj.leaderLineStyle = leaderLineStyle;
		// Unlike the other theme decoders, items is always replaced, with an empty array when no
		// items were found.
		thisObj.items = items
				.toArray(new ThemeGraphItem[items.size()]);

		thisObj.themeType = ThemeType.GRAPH;
		return thisObj;
	}

	/**
	 * Returns null for empty text or null. No comma is stripped, since decodeThemeGraph splits
	 * items with the splitter that already removes it. uniformStyle is cut out before
	 * rangeSetting, which is decoded as a full ThemeRange with its own items, and the rest is
	 * decoded generically.
	 */
	private static ThemeGraphItem decodeThemeGraphItem(String text) {
		ThemeGraphItem thisObj = null;
		String text2 = text;
		if ((text == null) || (text.length() == 0) || (text.equals("null"))) {
			return thisObj;
		}

		Object commontypesObject = null;
		String[] result = null;
		Style uniformStyle = null;
		result = parseFieldContent(text2, "\"uniformStyle\"", true);
		if (result != null) {
			text2 = result[0] + result[2];
			uniformStyle = decodeStyle(result[1]);
		}

		ThemeRange rangeSetting = null;

		result = parseFieldContent(text2, "\"rangeSetting\"", true);
		if (result != null) {
			text2 = result[0] + result[2];
			rangeSetting = decodeThemeRange(result[1]);
		}

		thisObj = (ThemeGraphItem) decodeCommonObject(
				text2,
				"com.torrerio.services.commontypes.ThemeGraphItem");

		thisObj.uniformStyle = uniformStyle;
		thisObj.rangeSetting = rangeSetting;
		return thisObj;
	}

	/**
	 * Returns null for empty text or null in any letter case. A present align field is always cut
	 * out, and parsed to a TextAlignment unless its value is null or empty; align is assigned even
	 * when it stays null.
	 */
	private static TextStyle decodeTextStyle(String text) {
		TextStyle thisObj = null;
		if ((text == null) || (text.length() == 0)
				|| (text.equalsIgnoreCase("null"))) {
			return thisObj;
		}

		Object commontypesObject = null;
		String[] result = null;
		TextAlignment align = null;

		result = parseFieldContent(text, "\"align\"", true);
		if (result != null) {
			String temp = result[1];
			if ((!temp.equals("null")) && (!temp.equals(""))) {
				int alignValue = Integer.parseInt(temp);
				align = (TextAlignment) TextAlignment.parse(TextAlignment.class,
						alignValue);
			}

			thisObj = (TextStyle) decodeCommonObject(
					result[0] + result[2],
					"com.torrerio.services.commontypes.TextStyle");
		} else {
			thisObj = (TextStyle) decodeCommonObject(
					text,
					"com.torrerio.services.commontypes.TextStyle");
		}

		thisObj.align = align;
		return thisObj;
	}

	/**
	 * datasetType is parsed from its integer code and cut out before the generic decode, then set
	 * on the result; without the field it is set to null.
	 */
	private static DatasetInfo decodeDatasetInfo(String text) {
		DatasetInfo thisObj = null;
		if ((text == null) || (text.length() == 0)) {
			return thisObj;
		}

		Object commontypesObject = null;
		String[] result = null;
		DatasetType datasetType = null;
		result = parseFieldContent(text, "\"datasetType\"", true);
		if (result != null) {
			int datasetTypeValue = Integer.parseInt(result[1]);
			datasetType = (DatasetType) DatasetType
					.parse(DatasetType.class,
							datasetTypeValue);

			thisObj = (DatasetInfo) decodeCommonObject(
					result[0] + result[2],
					"com.torrerio.services.commontypes.DatasetInfo");
		} else {
			thisObj = (DatasetInfo) decodeCommonObject(
					text,
					"com.torrerio.services.commontypes.DatasetInfo");
		}

		thisObj.datasetType = datasetType;
		return thisObj;
	}

	/**
	 * fillGradientMode is parsed from its integer code and removed before the generic decode of
	 * Style, then set on the result; without the field it is set to null.
	 */
	private static Style decodeStyle(String text) {
		Style thisObj = null;
		if ((text == null) || (text.length() == 0)) {
			return thisObj;
		}

		FillGradientMode gradientMode = null;

		Object commontypesObject = null;
		String[] result = null;
		result = parseFieldContent(text, "\"fillGradientMode\"", true);
		if (result != null) {
			int gradientModeValue = Integer.parseInt(result[1]);
			gradientMode = (FillGradientMode) FillGradientMode.parse(
					FillGradientMode.class, gradientModeValue);

			thisObj = (Style) decodeCommonObject(
					result[0] + result[2],
					"com.torrerio.services.commontypes.Style");
		} else {
			thisObj = (Style) decodeCommonObject(
					text,
					"com.torrerio.services.commontypes.Style");
		}

		thisObj.fillGradientMode = gradientMode;
		return thisObj;
	}

	/**
	 * Returns null unless the text has a layerSetting that decodeLayerSetting can decode. The
	 * setting is cut out, the rest decoded generically as a Layer, and its fields copied onto a
	 * new Layer built from the setting.
	 */
	private static Layer decodeLayer(String text) {
		Layer thisObj = null;
		if ((text != null) && (text.length() > 0)) {
			if (text.startsWith(",")) {
				// Drops the separator comma left when the layer came from an array split.
				text = text.substring(1);
			}
			Object commontypesObject = null;
			String[] result = null;
			LayerSetting layerSetting = null;

			result = parseFieldContent(text, "\"layerSetting\"", true);
			if (result != null) {
				text = result[0] + result[2];
				layerSetting = decodeLayerSetting(result[1]);
				if (layerSetting != null) {
					Layer temp = (Layer) decodeCommonObject(text,
							"com.torrerio.services.commontypes.Layer");

					if (temp != null) {
						thisObj = new Layer(layerSetting);

						thisObj.caption = temp.caption;
						thisObj.description = temp.description;
						thisObj.displayFilter = temp.displayFilter;
						thisObj.isSymbolScalable = temp.isSymbolScalable;
						thisObj.maxScale = temp.maxScale;
						thisObj.minScale = temp.minScale;
						thisObj.minVisibleGeometrySize = temp.minVisibleGeometrySize;
						thisObj.name = temp.name;
						thisObj.opaqueRate = temp.opaqueRate;
						thisObj.queryable = temp.queryable;
						thisObj.visible = temp.visible;
						thisObj.symbolScale = temp.symbolScale;
					}
				}
			}
		}
		return thisObj;
	}

	/**
	 * Reads interval, datumValue, smoothness, smoothMethod, resampleTolerance and expectedZValue
	 * in that order, each lookup running on the text left after the previous field was cut; all
	 * six must be present because result is used without a null check. Null or empty text gives a
	 * new object with its constructor values, not null.
	 */
	private static SurfaceExtractParameter decodeSurfaceExtractParameter(
			String text) {
		SurfaceExtractParameter thisObj = new SurfaceExtractParameter();
		double interval = 0.0D;
		double datumValue = 0.0D;
		int smoothness = 0;
		SmoothMethod smoothMethod = null;
		double resampleTolerance = 0.0D;
		double[] expectedZValues = null;

		if ((text != null) && (text.length() > 0)) {
			String[] result = parseFieldContent(text, "\"interval\"", true);
			// result[0] += result[2] joins the text before and after the field, and that joined
			// text is what the next lookup searches.
			result[0] += result[2];
			interval = Double.parseDouble(result[1]);

			result = parseFieldContent(result[0], "\"datumValue\"", true);
			result[0] += result[2];
			datumValue = Double.parseDouble(result[1]);

			result = parseFieldContent(result[0], "\"smoothness\"", true);
			result[0] += result[2];
			smoothness = Integer.parseInt(result[1]);

			result = parseFieldContent(result[0], "\"smoothMethod\"", true);
			result[0] += result[2];
			int numberValue = Integer.parseInt(result[1]);
			// Code 0 gives BSPLINE and 1 gives POLISH; any other code leaves smoothMethod null.
			if (0 == numberValue) {
				smoothMethod = SmoothMethod.BSPLINE;
			}
			if (1 == numberValue) {
				smoothMethod = SmoothMethod.POLISH;
			}

			result = parseFieldContent(result[0], "\"resampleTolerance\"", true);
			result[0] += result[2];
			resampleTolerance = Double.parseDouble(result[1]);

			result = parseFieldContent(result[0], "\"expectedZValue\"", true);
			// "[null]" leaves expectedZValues null; otherwise the list is decoded as a
			// java.lang.Double-array through the generic array branch and unboxed into a double[].
			if (!result[1].equals("[null]")) {
				String class_name = Double.class.getName();
				Double[] arrValue = (Double[]) decode(result[1],
						class_name + "-array");

				if (arrValue != null) {
					expectedZValues = new double[arrValue.length];
					for (int i = 0; i < arrValue.length; i++) {
						expectedZValues[i] = arrValue[i];
					}
				}
			}

			thisObj.interval = interval;
			thisObj.datumValue = datumValue;
			thisObj.smoothness = smoothness;
			thisObj.smoothMethod = smoothMethod;
			thisObj.resampleTolerance = resampleTolerance;
			thisObj.expectedZValues = expectedZValues;
		}

		return thisObj;
	}

	/**
	 * Reads resolution, searchMode, searchRadius, expectedCount, bounds and
	 * interpolationAlgorithmType in that order from the text left by each cut. Example, the text
	 * in main: resolution 0, searchMode 1 gives QUADTREE, searchRadius 10, expectedCount 10,
	 * bounds null leaves bounds null, and type 1 gives KRIGING.
	 */
	private static InterpolationParameter decodeInterpolationParameter(
			String text) {
		InterpolationParameter thisObj = new InterpolationParameter();
		double resolution = 0.0D;
		SearchMode searchMode = null;
		double searchRadius = 0.0D;
		int expectedCount = 0;
		Rect2D bounds = null;
		InterpolationAlgorithmType interpolationAlgorithmType = null;

		if ((text != null) && (text.length() > 0)) {
			String[] result = parseFieldContent(text, "\"resolution\"", true);
			result[0] += result[2];
			resolution = Double.parseDouble(result[1]);

			result = parseFieldContent(result[0], "\"searchMode\"", true);
			result[0] += result[2];
			int numberValue = Integer.parseInt(result[1]);
			// Codes 0 to 3 give NONE, QUADTREE, KDTREEFIXEDRADIUS and KDTREEFIXEDCOUNT; any other
			// code leaves searchMode null.
			if (0 == numberValue)
				searchMode = SearchMode.NONE;
			if (1 == numberValue)
				searchMode = SearchMode.QUADTREE;
			if (2 == numberValue)
				searchMode = SearchMode.KDTREEFIXEDRADIUS;
			if (3 == numberValue) {
				searchMode = SearchMode.KDTREEFIXEDCOUNT;
			}

			result = parseFieldContent(result[0], "\"searchRadius\"", true);
			result[0] += result[2];
			searchRadius = Double.parseDouble(result[1]);

			result = parseFieldContent(result[0], "\"expectedCount\"", true);
			result[0] += result[2];
			expectedCount = Integer.parseInt(result[1]);

			result = parseFieldContent(result[0], "\"bounds\"", true);
			result[0] += result[2];
			// A non-null bounds value must hold leftBottom and rightTop objects, each with x and
			// y; x and y are searched within each corner's own text, so the two corners are read
			// separately.
			if (!result[1].equals("null")) {
				double leftBtX = 0.0D;
				double leftBtY = 0.0D;
				double rightTpX = 0.0D;
				double rightTpY = 0.0D;
				String[] resultBounds = parseFieldContent(result[1],
						"\"leftBottom\"", true);
				String[] resultLeftBtX = parseFieldContent(resultBounds[1],
						"\"x\"", true);
				leftBtX = Double.parseDouble(resultLeftBtX[1]);
				String[] resultLeftBtY = parseFieldContent(resultBounds[1],
						"\"y\"", true);
				leftBtY = Double.parseDouble(resultLeftBtY[1]);

				resultBounds = parseFieldContent(result[1], "\"rightTop\"", true);
				resultLeftBtX = parseFieldContent(resultBounds[1], "\"x\"", true);
				rightTpX = Double.parseDouble(resultLeftBtX[1]);
				resultLeftBtY = parseFieldContent(resultBounds[1], "\"y\"", true);
				rightTpY = Double.parseDouble(resultLeftBtY[1]);
				bounds = new Rect2D(leftBtX, leftBtY, rightTpX, rightTpY);
			}

			result = parseFieldContent(result[0],
					"\"interpolationAlgorithmType\"", true);
			numberValue = Integer.parseInt(result[1]);

			// Only 0, 1 and 4 are mapped, to IDW, KRIGING and RBF; other codes leave the type
			// null.
			if (0 == numberValue) {
				interpolationAlgorithmType = InterpolationAlgorithmType.IDW;
			}
			if (1 == numberValue) {
				interpolationAlgorithmType = InterpolationAlgorithmType.KRIGING;
			}
			if (4 == numberValue) {
				interpolationAlgorithmType = InterpolationAlgorithmType.RBF;
			}
			thisObj.resolution = resolution;
			thisObj.searchMode = searchMode;
			thisObj.searchRadius = searchRadius;
			thisObj.expectedCount = expectedCount;
			thisObj.bounds = bounds;
			thisObj.interpolationAlgorithmType = interpolationAlgorithmType;
		}

		return thisObj;
	}

	/**
	 * Runs the interpolation decoder on a sample text; the result is not used.
	 */
	public static void main(String[] args) {
		String text = "{\"resolution\":0, \"searchMode\":1, \"searchRadius\":10, \"expectedCount\":10, \"bounds\":null, \"interpolationAlgorithmType\":1}";
		InterpolationParameter param = decodeInterpolationParameter(text);
	}

	// Wraps each primitive array value of the named attribute in an object keyed by the given type.
	private static String formatPrimitiveArray(String text, String attrname,
			String type) {
		if ((text.trim().equals("null")) || (text == null)) {
			return null;
		}
		// Splits on the attribute name followed by its closing quote and colon and re-adds that
		// separator before each later piece. A piece starting with '[' gets {"type": in front and
		// '}' after its first ']': "ids":[1,2],"x":3 becomes "ids":{"int":[1,2]},"x":3. Other
		// pieces, such as null, are copied unchanged; every later piece is trimmed, so spaces
		// after the colon disappear.
		String[] arrReturnFields = text
				.split(new StringBuilder().append(attrname).append("\":")
						.toString());
		StringBuffer sb = new StringBuffer();
		if ((arrReturnFields != null) && (arrReturnFields.length > 0)) {
			sb.append(arrReturnFields[0]);

			for (int i = 1; i < arrReturnFields.length; i++) {
				sb.append(attrname);
				sb.append("\":");
				arrReturnFields[i] = arrReturnFields[i].trim();
				if (arrReturnFields[i].startsWith("[")) {
					arrReturnFields[i] = new StringBuilder()
							.append("{\"")
							.append(type)
							.append("\":")
							.append(arrReturnFields[i]).toString();
					int sqEnd = arrReturnFields[i].indexOf("]");
					String sq = arrReturnFields[i].substring(0, sqEnd + 1);
					sq = new StringBuilder().append(sq).append("}").toString();

					sb.append(sq
							+ arrReturnFields[i].substring(sqEnd + 1));
				} else {
					sb.append(arrReturnFields[i]);
				}
			}
		}
		return sb.toString();
	}

	// Splits text into the part before the named field, the field (or only its value when removeField is set) and the rest.
	private static String[] parseFieldContent(String text, String name,
			boolean removeField) {
		String[] results = null;
		// name is matched at its first occurrence anywhere in the text, including inside nested
		// objects, so callers cut out outer containers before searching for names that also occur
		// within them.
		int index = text.indexOf(name);
		if (index != -1) {
			String front = text.substring(0, index);
			String content = text.substring(index);
			int equalIndex = content.indexOf(":");
			char[] contentChar = content.toCharArray();
			int quotationMarks = 0;
			int leftBraces = 0;
			int leftBrackets = 0;
			int rightBraces = 0;
			int rightBrackets = 0;
			int lastIndex = -1;
			// The scan starts after the first ':' following the name and counts quotes, braces and
			// brackets from there.
			for (int i = equalIndex + 1; i < contentChar.length; i++) {
				if (contentChar[i] == '"') {
					quotationMarks++;
				}
				if (contentChar[i] == '{') {
					leftBraces++;
				}
				if (contentChar[i] == '[') {
					leftBrackets++;
				}
				if (contentChar[i] == '}') {
					rightBraces++;
				}
				if (contentChar[i] == ']') {
					rightBrackets++;
				}
				// Scalar case: while no brace or bracket has been seen and quotes are balanced,
				// the value ends at the character before the next '}' or ','. Example: in
				// "x":5,"y":6} the scan stops at 5 because ',' follows, giving "x":5; a comma
				// inside a quoted value does not end it because the quote count is then odd.
				if ((leftBraces == 0) && (rightBraces == 0)
						&& (leftBrackets == 0) && (rightBrackets == 0)
						&& (quotationMarks % 2 == 0)) {
					if ((contentChar[(i + 1)] == '}')
							|| (contentChar[(i + 1)] == ',')) {
						lastIndex = i + 1;
						break;
					}
					continue;
				}
				// Object or array case: once a brace or bracket has been seen, the value ends
				// where opening and closing counts match with quotes balanced, i.e. at the
				// matching '}' or ']'. Example: in "b":{"c":2},"d":3 the field is "b":{"c":2}.
				if ((leftBraces == rightBraces)
						&& (leftBrackets == rightBrackets)
						&& (quotationMarks % 2 == 0)) {
					lastIndex = i + 1;
					break;
				}
			}

			// When no end is found the result stays null, the same as for a missing name.
			if (lastIndex != -1) {
				results = new String[3];
				results[0] = front;
				results[1] = content.substring(0, lastIndex);
				results[2] = content.substring(lastIndex);
				results[0] = results[0].trim();
				results[1] = results[1].trim();
				results[2] = results[2].trim();
				// One comma next to the field is dropped, from the front part when it ends with
				// one and otherwise from the back part, so front + back stays well formed:
				// {"a":1,"b":{"c":2},"d":3} gives {"a":1 and ,"d":3}, which join to {"a":1,"d":3}.
				if (removeField) {
					if (results[0].endsWith(",")) {
						results[0] = results[0].substring(0,
								results[0].length() - 1);
					} else if (results[2].startsWith(",")) {
						results[2] = results[2].substring(1);
					}
					// The middle part keeps only what follows the first ':', i.e. the value
					// without the field name.
					results[1] = results[1].substring(results[1]
							.indexOf(":") + 1);
				}
			}
		}
		return results;
	}
}
