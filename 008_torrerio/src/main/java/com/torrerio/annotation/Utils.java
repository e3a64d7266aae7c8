/*
 * Reflection helpers for binding process inputs: findField locates a target field by annotation or
 * naming convention with a boxing-aware type check, and setFieldValue writes a value through a
 * matching public setter. Both report failure by returning null or false after printing any
 * exception.
 */
package com.torrerio.annotation;

import com.torrerio.analyst.spatialanalyst.BufferAnalystParameter;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

class Utils {

    private static Map<Class,Class> PRIMITIVE_MAP = new HashMap<>();

    static {
        PRIMITIVE_MAP.put(byte.class, Byte.class);
        PRIMITIVE_MAP.put(short.class, Short.class);
        PRIMITIVE_MAP.put(int.class, Integer.class);
        PRIMITIVE_MAP.put(long.class, Long.class);
        PRIMITIVE_MAP.put(float.class, Float.class);
        PRIMITIVE_MAP.put(double.class, Double.class);
        PRIMITIVE_MAP.put(boolean.class, Boolean.class);
    }

    static boolean isNullOrEmpty(String str) {
        return str == null || str.isEmpty();
    }

    /**
     * Three lookups run in order: a non-final field whose InputFieldDef name matches, a field with
     * exactly that name, then one named m_ plus the name; each must pass isCompatible.
     */
    static Field findField(String fieldName,Class fieldType,Class clz){
        if(clz == null || isNullOrEmpty(fieldName) ){
            return null;
        }
        try {
            //先根据注解名来查找
            Field[] fields = Arrays.stream(clz.getDeclaredFields())
                    .filter(field -> !Modifier.isFinal(field.getModifiers()))
                    .toArray(Field[]::new);
            for(Field field : fields){
                InputFieldDef inputFieldDef = field.getAnnotation(InputFieldDef.class);
                if(inputFieldDef != null && inputFieldDef.name().equals(fieldName) && isCompatible(fieldType,field.getType())){
                    return field;
                }
            }
            //根据同名直接查找
            Field field = findCorrectField(fieldName,fieldType,clz);
            if(field != null){
                return field;
            }
            //可能出现的命名方式 m_ 加fieldName
            field = findCorrectField("m_" + fieldName,fieldType,clz);
            if(field != null){
                return field;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private static boolean isCompatible(Class fieldType,Class typeToJudge){
        // Primitives are boxed first, so int and Integer match, and a field of type Number accepts
        // a requested Integer because Number is assignable from Integer.
        fieldType = PRIMITIVE_MAP.getOrDefault(fieldType,fieldType);
        typeToJudge = PRIMITIVE_MAP.getOrDefault(typeToJudge,typeToJudge);
        if(fieldType == typeToJudge||typeToJudge.isAssignableFrom(fieldType)){
            return true;
        }
        return false;
    }

    private static Field findCorrectField(String fieldName,Class fieldType,Class clz){
        try {
            Field f = clz.getDeclaredField(fieldName);
            if (isCompatible(fieldType, f.getType())) {
                return f;
            }
        } catch (NoSuchFieldException e) {
            // A missing field is printed and reported as null, letting the caller try the next
            // naming form.
            e.printStackTrace();
        }
        return null;
    }

    static boolean setFieldValue(Field field,Object value,Object process) {
        if (process == null || field == null) {
            return false;
        }
        try {
            // Only public methods declared on the process's own class are considered, not
            // inherited ones.
            Method [] methods = Arrays.stream(process.getClass().getDeclaredMethods())
                    .filter(method -> Modifier.isPublic(method.getModifiers()))
                    .toArray(Method[]::new);
            for (Method method : methods) {
                // The parameter type must equal the field type exactly, so setName(Object) does
                // not match a String field.
                if (method.getParameterCount() == 1 && method.getParameters()[0].getType() == field.getType()) {
                    String expectedSetterName = getExpectedSetterName(field);
                    // Case is ignored, so the expected name setname matches setName.
                    if (method.getName().equalsIgnoreCase(expectedSetterName)) {
                        method.invoke(process, value);
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    private static String getExpectedSetterName(Field field){
        if(field == null){
            return null;
        }
        // Example: a boolean field m_isVisible loses m_ and then is, giving setVisible; a field
        // named just m_ leaves nothing and yields null, which matches no method.
        String str = field.getName();
        if(field.getName().startsWith("m_")){
            str = field.getName().substring(2);
        }
        if ((field.getType() == Boolean.class || field.getType() == Boolean.TYPE) && str.startsWith("is")) {
            str = str.substring(2);
        }
        if (str.length() > 0) {
            return "set" + str;
        }
        return null;
    }

    /**
     * Prints the end type of a freshly constructed BufferAnalystParameter.
     */
    public static void main(String[] args) {
        BufferAnalystParameter p = new BufferAnalystParameter();
        System.out.println(p.getEndType());
    }
}
