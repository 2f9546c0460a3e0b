/*
 * Represents a method by its name, parameter types and return type, parsed from or printed as text
 * like getLine1Number(int):java.lang.String. It also fits loose call arguments to those types. The
 * constructor resolves each type name, primitives through a lookup table and dotted names through
 * Class.forName. SimMethodInvoker uses the name and parameter types to find the declared method,
 * and getMatchedParameters to choose and convert arguments. DalteDexTelManager uses the printed
 * form to store chains.
 */
package com.daltedex.utils.tel;

import android.util.Log;
import android.util.Pair;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class SimpleMethodSignature {
    public static class InvalidMethodSignatureException extends Exception {

        public InvalidMethodSignatureException(String message) {
            super(message);
        }
    }

    private static final String TAG = "DualSim-Signature";

    /**
     * Holds three mappings in one map: primitive names to primitive classes, wrappers to
     * primitives, and primitives to wrappers. Because keys mix String and Class, the key type is
     * Object.
     */
    private static Map<Object, Class<?>> primitiveLookupTable = new HashMap<Object, Class<?>>();

    static {
        primitiveLookupTable.put("byte", byte.class);
        primitiveLookupTable.put("char", char.class);
        primitiveLookupTable.put("boolean", boolean.class);
        primitiveLookupTable.put("short", short.class);
        primitiveLookupTable.put("int", int.class);
        primitiveLookupTable.put("long", long.class);
        primitiveLookupTable.put("float", float.class);
        primitiveLookupTable.put("double", double.class);
        primitiveLookupTable.put("void", void.class);

        primitiveLookupTable.put(Byte.class, byte.class);
        primitiveLookupTable.put(Character.class, char.class);
        primitiveLookupTable.put(Boolean.class, boolean.class);
        primitiveLookupTable.put(Short.class, short.class);
        primitiveLookupTable.put(Integer.class, int.class);
        primitiveLookupTable.put(Long.class, long.class);
        primitiveLookupTable.put(Float.class, float.class);
        primitiveLookupTable.put(Double.class, double.class);
        primitiveLookupTable.put(Void.class, void.class);

        primitiveLookupTable.put(byte.class, Byte.class);
        primitiveLookupTable.put(char.class, Character.class);
        primitiveLookupTable.put(boolean.class, Boolean.class);
        primitiveLookupTable.put(short.class, Short.class);
        primitiveLookupTable.put(int.class, Integer.class);
        primitiveLookupTable.put(long.class, Long.class);
        primitiveLookupTable.put(float.class, Float.class);
        primitiveLookupTable.put(double.class, Double.class);
        primitiveLookupTable.put(void.class, Void.class);
    }

    private String methodName;
    private Class<?>[] paramsTypes;
    private Class<?> returnType;

    /**
     * simple signature format:
     * <p/>
     * methodName(paramType1, paramType2, paramType3, ..., paramTypeN):returnType
     * <p/>
     * notice, the delimiter is ','
     */
    public SimpleMethodSignature(String methodString) throws InvalidMethodSignatureException {
        // The colon is searched only after ')', so the return type is whatever follows the
        // parameter list. A missing '(', ')' or ':' rejects the string.
        final int nameEnd = methodString.indexOf('(');
        final int paramEnd = methodString.indexOf(')');
        final int retStart = methodString.indexOf(':', paramEnd);

        if (nameEnd == -1 ||
                paramEnd == -1 ||
                retStart == -1) {
            throw new InvalidMethodSignatureException("Invalid simple signature: " + methodString);
        }

        final String name = methodString.substring(0, nameEnd).trim();
        final String paramsString = methodString.substring(nameEnd + 1, paramEnd);
        final String returnString = methodString.substring(retStart + 1).trim();

        final String[] paramStringArray = paramsString.split(",");
        final List<Class<?>> params = new ArrayList<Class<?>>();

        final Class<?> ret;
        try {
            // An empty list splits into one empty string, which this check reads as no parameters;
            // for example, "getLine1Number():java.lang.String" yields zero types.
            if (paramStringArray.length >= 1 && !paramStringArray[0].isEmpty()) {
                for (String clazzString : paramStringArray) {
                    // Each name is trimmed, so "a(int, long):void" gives int and long.
                    params.add(loadClass(clazzString.trim()));
                }
            }
            ret = loadClass(returnString);
        } catch (ClassNotFoundException e) {
            // A type that can't be resolved becomes InvalidMethodSignatureException naming the
            // missing class.
            throw new InvalidMethodSignatureException(String.format(Locale.ENGLISH,
                    "class <%s> not found for signature <%s>", e.getMessage(), methodString));
        }

        this.methodName = name;
        this.paramsTypes = params.toArray(new Class<?>[params.size()]);
        this.returnType = ret;
    }

    /**
     * the given method's signature string
     */
    public static String signatureStringForMethod(Method method) {
        // Output follows the constructor's format, with ", " between parameters and full class
        // names, so for primitive and dotted names it parses back.
        return SimpleMethodSignature.toString(method.getName(),
                method.getParameterTypes(),
                method.getReturnType());
    }

    private static String toString(String name, Class[] paramsTypes, Class returnType) {
        return String.format(Locale.ENGLISH,
                "%s(%s):%s",
                name,
                ArrayUtils.join(paramsTypes, ", "),
                returnType.getName());
    }

    public String getMethodName() {
        return methodName;
    }

    public Class<?>[] getParamsTypes() {
        return paramsTypes;
    }

    /**
     * check whether this signature match the given method
     */
    public boolean match(Method method) {
        if (!method.getName().equals(methodName) ||
                !method.getReturnType().equals(returnType)) {
            return false;
        }
        Class<?>[] params = method.getParameterTypes();
        if (params.length != paramsTypes.length) {
            return false;
        }
        // Every parameter type must be exactly equal; no widening or boxing is accepted here.
        boolean ret = true;
        for (int i = 0; i < params.length; ++i) {
            ret &= params[i].equals(paramsTypes[i]);
        }
        return ret;
    }

    /**
     * Names containing a dot are loaded with Class.forName. Other names must be a primitive or
     * void, so an unqualified name like String fails.
     */
    private Class loadClass(String name) throws ClassNotFoundException {
        if (name.contains(".")) {
            return Class.forName(name);
        }
        if (primitiveLookupTable.containsKey(name)) {
            return primitiveLookupTable.get(name);
        }
        throw new ClassNotFoundException("invalid primitive type: " + name);
    }

    /**
     * Slides a window as wide as the declared parameters across the given arguments. It returns
     * the first window whose arguments all fit, checking from last to first; types (String, int)
     * with args ("x", 1) match at position 0. No declared types gives an empty array. Fewer
     * arguments than types, or no fitting window, throws IllegalArgumentException.
     */
    public Object[] getMatchedParameters(Object... params) {
        if (paramsTypes.length == 0) {
            return new Object[0];
        }

        Object parameters[] = new Object[paramsTypes.length];

        for (int i = 0; i <= params.length - paramsTypes.length; ++i) {
            for (int j = paramsTypes.length - 1; j >= 0; --j) {
                Pair<Boolean, ?> pair = getAssignableObjectForType(params[i + j], paramsTypes[j]);
                if (pair.first) {
                    parameters[j] = pair.second;
                    if (j == 0) {
                        Log.d(TAG, exprMatched(params, parameters));
                        return parameters;
                    }
                } else {
                    // One misfit abandons this start position, and the next i moves the window one
                    // place right.
                    break;
                }
            }
        }

        throw new IllegalArgumentException("cannot found expected type for signature " + this);
    }

    /**
     * Returns whether the argument can fill the slot, plus the value to pass. Null fits only
     * reference types. Otherwise the wrapper of a primitive target is tested for assignability,
     * and failing that, a Number is converted to the target's numeric type. For example, Integer 1
     * for long gives Long 1L, and Integer 300 for byte gives 44.
     */
    private Pair<Boolean, ?> getAssignableObjectForType(Object instance, Class<?> assignee) {
        if (instance == null) {
            if (assignee.isPrimitive()) {
                return Pair.create(false, null);
            }
            return Pair.create(true, null);
        }
        Class<?> fromClass = instance.getClass();
        Class<?> converted = assignee.isPrimitive() ? primitiveLookupTable.get(assignee) : assignee;
        boolean result = converted.isAssignableFrom(fromClass);
        if (result) {
            return Pair.create(true, instance);
        } else if (Number.class.isAssignableFrom(converted) && instance instanceof Number) {
            Object value = null;
            if (assignee.equals(byte.class) || assignee.equals(Byte.class)) {
                value = ((Number) instance).byteValue();
            } else if (assignee.equals(short.class) || assignee.equals(Short.class)) {
                value = ((Number) instance).shortValue();
            } else if (assignee.equals(int.class) || assignee.equals(Integer.class)) {
                value = ((Number) instance).intValue();
            } else if (assignee.equals(long.class) || assignee.equals(Long.class)) {
                value = ((Number) instance).longValue();
            } else if (assignee.equals(float.class) || assignee.equals(Float.class)) {
                value = ((Number) instance).floatValue();
            } else if (assignee.equals(double.class) || assignee.equals(Double.class)) {
                value = ((Number) instance).doubleValue();
            }
            if (value != null) {
                return Pair.create(true, value);
            }
        }
        return Pair.create(false, null);
    }

    @Override
    public String toString() {
        return SimpleMethodSignature.toString(methodName, paramsTypes, returnType);
    }

    /**
     * Debug text shaped as name((types) (given args)) --> (chosen args).
     */
    private String exprMatched(Object[] original, Object[] picked) {
        return String.format(Locale.ENGLISH, "%s((%s) (%s)) --> (%s)",
                getMethodName(),
                ArrayUtils.join(paramsTypes, ", "),
                ArrayUtils.join(original, ", "),
                ArrayUtils.join(picked, ", "));
    }
}
