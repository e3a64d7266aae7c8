/*
 * Parses a template into literal text parts and named placeholders, then renders it by
 * substituting named parameters. The constructor records each placeholder's position and name in
 * partIndexes and nulls that slot, so parts keeps only literals. format binds parameters into a
 * copy of that array, concatenates every part, and then expands one bracketed key:value-list
 * group. simplePlaceHolderFormat is the parser that turns a string into the part array, with
 * configurable open and close characters.
 */
package com.torrerio.services.util;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

public class ParameterizedFormat {

	private Part[] parts;
	private ParameterizedPartIndex[] partIndexes;
	private Set<String> parameterNames;
	private int partCount;


	public ParameterizedFormat(Part[] parts) {
		// The array is copied so the caller's array stays untouched when placeholder slots are set
		// to null below.
		this.parts = Arrays.copyOf(parts, parts.length);
		this.partCount = this.parts.length;
		List<ParameterizedPartIndex> partIndexList = new LinkedList<ParameterizedPartIndex>();
		for(int i = 0; i < partCount; i++) {
			if(this.parts[i] instanceof ParameterPartPlaceHolder) {
				partIndexList.add(new ParameterizedPartIndex(i, this.parts[i].getValue()));
				// Each call to bindParameters refills this slot, and it throws for any unbound
				// name, so format never reads a null.
				this.parts[i] = null;
			}
		}
		this.partIndexes = partIndexList.toArray(new ParameterizedPartIndex[partIndexList.size()]);
	}

	public String format(final Parameter[] parameters) {
		Part[] partArray = bindParameters(parameters);
		StringBuilder buffer = new StringBuilder();
		for(int i = 0; i < partCount; i++) {
			buffer.append(partArray[i].getValue());
		}
		return expandBrackets(buffer.toString());

	}

	// 将形如 [key:v1,v2] 的部分展开为 key:v1,key:v2
	private String expandBrackets(String param) {
		int start = param.indexOf('[');
		int middle = param.indexOf(']', start);
		// Only the first '[' and the first ']' after it are expanded, and only when their content
		// splits on ':' into exactly two pieces. For example, "q=[id:1,2]" becomes "q=id:1,id:2".
		if(start != -1 && middle != -1) {
			String middleStr = param.substring(start + 1, middle);
			String[] temp = middleStr.split(":");
			if(temp.length == 2) {
				String key = temp[0];
				String[] values = temp[1].split(",");
				StringBuffer buffer = new StringBuffer();
				for(int i = 0; i < values.length; i++) {
					buffer.append(",");
 					buffer.append(key);
					buffer.append(":");
					buffer.append(values[i]);
				}
				// substring(1) drops the comma added before the first value.
				String replacement = buffer.substring(1);
				String oldValStr = param.substring(start, middle + 1);
				// String.replace rewrites every occurrence of this exact bracket text, not only
				// the first one.
				param = param.replace(oldValStr, replacement);
			}
		}
		return param;
	}

	public Set<String> getParameterNames() {
		// The set is built lazily and cached unmodifiable; duplicate placeholder names collapse
		// into one entry.
		if(parameterNames == null) {
			Set<String> tmpSet = new HashSet<String>();
			for(ParameterizedPartIndex ppi : partIndexes) {
				tmpSet.add(ppi.name);
			}
			parameterNames = Collections.unmodifiableSet(tmpSet);
		}
		return parameterNames;
	}
	
    public static ParameterizedFormat simplePlaceHolderFormat(String template) {
        return simplePlaceHolderFormat(template, '{', '}');
    }

    public static ParameterizedFormat simplePlaceHolderFormat(String template, char openHolder, char closeHolder) {
        List<Part> partList = new LinkedList<Part>();
        String remainStr = template;
        while(remainStr.length() != 0) {
            //从remainStr的首部开始循环解析
        	//1、标签之前的部分，如{my_name}hello!，那么{my_name}之前是空串，不需要加入literalpart
            //2、没有标签，如hello!,剩余的部分都属于literalpart。

            //处理模板中所有的'{'  如：google=http://www.google.com?id=#{id},需要替换{id}
            int pos = StringUtils.indexOf(remainStr, openHolder);
            if(pos == -1) {
                partList.add(new ParameterizedFormat.LiteralPart(remainStr));
                break;
            }
            // The close character is searched for from the open position onward. For example,
            // "{a}x" gives pos 0 and nextPos 2, so the name is "a" and "x" stays as the remaining
            // text.
            int nextPos = StringUtils.indexOf(remainStr, closeHolder, pos);
            if(nextPos == -1) {
                //如果没有对应的结束符，那么剩余部分都为literalpart
                partList.add(new ParameterizedFormat.LiteralPart(remainStr));
                break;
            }
            if(pos != 0) {
                // 处理{之前的字符,如果是空串，不需添加
                partList.add(new ParameterizedFormat.LiteralPart(StringUtils.substring(remainStr, 0, pos)));
            }
            //起始符与结束符之间的内容作为占位符名称，为空串时不添加
            String tmpName = StringUtils.substring(remainStr, pos + 1, nextPos);
            // 处理my_name                         
            if(StringUtils.isNoneEmpty(tmpName)) {
                // An empty name such as "{}" adds no part, so that pair of holders disappears from
                // the output.
                partList.add(new ParameterPartPlaceHolder(tmpName));
            }
            //处理my_name}之后的部分 ,需要判空么？直接在循环开始时作判断
            remainStr = remainStr.substring(nextPos + 1);
        }
        return new ParameterizedFormat(partList.toArray(new Part[partList.size()]));
    }

	private Part[] bindParameters(final Parameter[] params) {
		// A later parameter with the same name replaces an earlier one in the map.
		Map<String, Parameter> paramMap = new HashMap<String, Parameter>(params.length);
		for(Parameter param : params) {
			paramMap.put(param.getName(), param);
		}

		// The literal array is copied, so binding never changes the shared template and format can
		// be called repeatedly.
		Part[] output = Arrays.copyOf(parts, parts.length);
		for(ParameterizedPartIndex ppi : partIndexes) {
			Parameter param = paramMap.get(ppi.name);
			if(param != null) {
				output[ppi.index] = new ParameterPart(param);
			} else {
				//暂时不支持动态参数
				throw new IllegalArgumentException(ppi.name + " expected!");
			}
		}

		return output;
	}

	private static class ParameterizedPartIndex {
		private String name;
		private int index;

		ParameterizedPartIndex(int index, String name) {
			this.index = index;
			this.name = name;
		}
	}

	private static class ParameterPart implements Part {
		private Parameter param;

		ParameterPart(Parameter param) {
			this.param = param;
		}

		public String getValue() {
			return param.getValue();
		}
	}

	public static class LiteralPart implements Part {
		private String text;

		LiteralPart(String text) {
			this.text = text;
		}

		public String getValue() {
			return text;
		}
	}

	/**
	 * Extends LiteralPart only so the constructor can tell it apart with instanceof; its text is
	 * the placeholder name.
	 */
	public static class ParameterPartPlaceHolder extends LiteralPart {

		ParameterPartPlaceHolder(String text) {
			super(text);
		}

	}

	public interface Part {
		/**
		 * 获取value
		 * @return
		 */
		String getValue();
	}

	public interface Parameter {
		String getName();
		String getValue();
	}
	
	public static abstract class AbstractParameter implements Parameter {
		
		private String name;

		public AbstractParameter(String name) {
			this.name = name;
		}

		@Override
		public String getName() {
			return this.name;
		}
		
	}

	//为方便统一的处理，简化参数对象
	public static class SimpleParameter implements Parameter {
		private String name;
		private String value;

		public SimpleParameter(String name, String value) {
			this.name = name;
			this.value = value;
		}

		public String getName() {
		      return name;
		    }

		    public String getValue() {
		      return value;
		    }
	}
}
