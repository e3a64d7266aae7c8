package com.torrerio.annotation;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

import com.torrerio.analyst.spatialanalyst.BufferAnalystParameter;
import com.torrerio.analyst.spatialanalyst.BufferEndType;

public class ProcessRegistryTest {

	/** A caller's processing tool, described with the annotations. */
	@ProcessDef(name = "BufferTool", caption = "Buffer")
	public static class BufferTool {
		@InputFieldDef(name = "tolerance", getter = "getTolerance", setter = "setTolerance")
		private double m_tolerance;

		public double getTolerance() {
			return m_tolerance;
		}

		public void setTolerance(double tolerance) {
			m_tolerance = tolerance;
		}

		@ProcessDef(name = "buffer")
		@OutputDef(name = "result")
		public Object buffer(@InputDef(name = "parameter") @ParameterBuilderDef(BufferAnalystParameterBuilder.class) BufferAnalystParameter parameter) {
			return parameter;
		}
	}

	public static class ToolRegistry extends AbstractProcessRegistry {
		public ToolRegistry() {
			// The registry lists only the classes added here.
			classes.add(BufferTool.class);
		}

		public String getNamespace() {
			return "test";
		}

		public String getTitle() {
			return "Test tools";
		}

		public String getDescription() {
			return "";
		}
	}

	@Test
	public void registryListsTheAnnotatedToolAndItsParametersAreBuiltAndSet() throws Exception {
		ProcessRegistry registry = new ToolRegistry();
		Class[] classes = registry.getClasses();
		assertArrayEquals(new Class[] { BufferTool.class }, classes);
		// Each call gives a new array, so a caller changing it cannot change the registry.
		assertNotSame(classes, registry.getClasses());
		assertEquals("BufferTool", ((ProcessDef) classes[0].getAnnotation(ProcessDef.class)).name());

		Method method = classes[0].getMethod("buffer", BufferAnalystParameter.class);
		ParameterBuilderDef builderDef = method.getParameters()[0].getAnnotation(ParameterBuilderDef.class);
		Map<String, Object> values = new HashMap<String, Object>();
		values.put("bufferEndType", BufferEndType.ROUND);
		// A numeric string becomes the Double 25.5, while "width", which is not a number, is kept
		// as the string.
		values.put("leftDistance", "25.5");
		values.put("rightDistance", "width");
		// The builder class is named by the parameter's annotation and is created with its
		// no-argument constructor.
		BufferAnalystParameter parameter = (BufferAnalystParameter) builderDef.value().newInstance().build(values);
		assertEquals(BufferEndType.ROUND, parameter.getEndType());
		assertEquals(25.5, (Double) parameter.getLeftDistance(), 0);
		assertEquals("width", parameter.getRightDistance());

		BufferTool tool = new BufferTool();
		// Found by the name in @InputFieldDef; the getter and setter used below are the ones named
		// there.
		InputField field = InputField.findField(BufferTool.class, "tolerance");
		field.setFieldValue(tool, 0.5);
		assertEquals(0.5, tool.getTolerance(), 0);
		assertEquals(0.5, (Double) field.getFieldValue(tool), 0);
	}
}
