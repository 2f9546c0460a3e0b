/*
 * Parses a compact method signature such as "foo(int, java.lang.String):void" into a name,
 * parameter classes and a return class, and fits loose call arguments to those parameter types.
 * The constructor splits the text at the first '(' and ')' and at the first ':' after ')'. It then
 * resolves each type name with resolveClass, which sends dotted names to Class.forName and bare
 * names to the primitive-name entries of TYPE_MAP. coerceArgs picks the first run of consecutive
 * arguments that fits, boxing and narrowing numbers through the same map, and toString prints the
 * compact form back.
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

@SuppressWarnings("unused")
public final class MethodSignature {
    private static final String TAG = "DualSim-Signature";
    /**
     * One raw map holds three kinds of entry: primitive names to primitive classes, wrapper
     * classes to primitives, and primitives to wrappers. A String lookup therefore only hits the
     * nine name entries, and coerceArgs uses the primitive-to-wrapper entries to box a parameter
     * type before comparing.
     */
    private static Map TYPE_MAP = new HashMap();
    private String methodName;
    private Class[] parameterTypes;
    private Class returnType;
    static {
        TYPE_MAP.put("byte", Byte.TYPE);
        TYPE_MAP.put("char", Character.TYPE);
        TYPE_MAP.put("boolean", Boolean.TYPE);
        TYPE_MAP.put("short", Short.TYPE);
        TYPE_MAP.put("int", Integer.TYPE);
        TYPE_MAP.put("long", Long.TYPE);
        TYPE_MAP.put("float", Float.TYPE);
        TYPE_MAP.put("double", Double.TYPE);
        TYPE_MAP.put("void", Void.TYPE);

        TYPE_MAP.put(Byte.class, Byte.TYPE);
        TYPE_MAP.put(Character.class, Character.TYPE);
        TYPE_MAP.put(Boolean.class, Boolean.TYPE);
        TYPE_MAP.put(Short.class, Short.TYPE);
        TYPE_MAP.put(Integer.class, Integer.TYPE);
        TYPE_MAP.put(Long.class, Long.TYPE);
        TYPE_MAP.put(Float.class, Float.TYPE);
        TYPE_MAP.put(Double.class, Double.TYPE);
        TYPE_MAP.put(Void.class, Void.TYPE);

        TYPE_MAP.put(Byte.TYPE, Byte.class);
        TYPE_MAP.put(Character.TYPE, Character.class);
        TYPE_MAP.put(Boolean.TYPE, Boolean.class);
        TYPE_MAP.put(Short.TYPE, Short.class);
        TYPE_MAP.put(Integer.TYPE, Integer.class);
        TYPE_MAP.put(Long.TYPE, Long.class);
        TYPE_MAP.put(Float.TYPE, Float.class);
        TYPE_MAP.put(Double.TYPE, Double.class);
        TYPE_MAP.put(Void.TYPE, Void.class);

    }

    /**
     * Example: "foo(int, java.lang.String):void" gives methodName "foo", parameterTypes {int,
     * String} and returnType Void.TYPE. A missing '(' or ')', or no ':' after the ')', raises
     * SignatureException, and so does any type name that resolveClass rejects.
     */
    public MethodSignature(String simpleSignature) throws SignatureException {
        int parenLeftIndex, parenRightIndex, returnIndex;
        Class returnType;
        parenLeftIndex = simpleSignature.indexOf('(');
        parenRightIndex = simpleSignature.indexOf(')');
        // The search for ':' starts at the ')', so the return type is whatever follows the first
        // colon after the parameter list.
        returnIndex = simpleSignature.indexOf(':', parenRightIndex);
        if (parenLeftIndex == -1 || parenRightIndex == -1 || returnIndex == -1) {
            throw new SignatureException("Invalid simple signature: " + simpleSignature);
        } else {
            String methodName, parmStr, returnTypeStr;
            String[] parmStrs;
            Class[] parameterTypes;
            methodName = simpleSignature.substring(0, parenLeftIndex).trim();
            parmStr = simpleSignature.substring(parenLeftIndex + 1, parenRightIndex);
            returnTypeStr = simpleSignature.substring(returnIndex + 1).trim();
            parmStrs = parmStr.split(",");
            List list = new ArrayList();
            try {
                // split(",") on an empty parameter list yields one empty string, not an empty
                // array, so this test is what lets "foo():void" parse with zero parameters. An
                // empty item elsewhere, as in "int,,long", still reaches resolveClass and fails.
                if (parmStrs.length > 0 && !parmStrs[0].isEmpty()) {
                    for (String item :
                            parmStrs) {
                        Class clazz = resolveClass(item.trim());
                        list.add(clazz);
                    }
                }
                // The return type goes through the same resolver, so "void" maps to Void.TYPE and
                // an undotted class name such as "String" is rejected.
                returnType = resolveClass(returnTypeStr);
                // The fields are set only after every type has resolved, so a failed parse throws
                // before any field changes.
                this.methodName = methodName;
                this.parameterTypes = (Class[]) list.toArray(new Class[list.size()]);
                this.returnType = returnType;
            } catch (ClassNotFoundException e) {
                // The wrapped message carries either the unresolved class name from Class.forName
                // or resolveClass's own text.
                throw new SignatureException(String.format(Locale.ENGLISH,
                        "class <%s> not found for signature <%s>", e.getMessage(), simpleSignature));
            }
        }
    }

    public static String describe(Method method) {
        return formatSignature(method.getName(), method.getParameterTypes(), method.getReturnType());
    }

    private static String formatSignature(String methodName, Class[] parm, Class returnType) {
        return String.format(Locale.ENGLISH, "%s(%s):%s", methodName, ArrayJoiner.joinArray(parm, ", "), returnType.getName());
    }

    public final String getMethodName() {
        return methodName;
    }

    /**
     * This returns the internal array itself, so a caller that changes it also changes later
     * coerceArgs results.
     */
    public final Class[] getParameterTypes() {
        return parameterTypes;
    }


    /**
     * It requires exact Class equality for the name, the return type and each parameter, with no
     * boxing: a method taking Integer does not match a signature that says int.
     */
    private boolean matches(Method method) {
        Class[] otherParmTypes;
        boolean match = true;
        if (!method.getName().equals(methodName)) {
            return false;
        } else if (!method.getReturnType().equals(returnType)) {
            return false;
        } else {
            otherParmTypes = method.getParameterTypes();
            if (otherParmTypes.length != parameterTypes.length) {
                return false;
            } else {
                for (int i = 0; i < otherParmTypes.length; i++) {
                    match &= otherParmTypes[i].equals(parameterTypes[i]);
                }
                return match;
            }
        }
    }

    private static Class resolveClass(String name) throws ClassNotFoundException {
        if (name.contains(".")) {
            return Class.forName(name);
        } else {
            if (TYPE_MAP.containsKey(name)) {
                return (Class) TYPE_MAP.get(name);
            } else {
                throw new ClassNotFoundException("invalid primitive type: " + name);
            }
        }
    }

    /**
     * It checks windows of parameterTypes.length consecutive arguments from left to right and
     * returns the converted values of the first window where every slot fits. Example with
     * parameters (int, String) and arguments ("x", 5L, "y"): window 0 fails because 5L is not a
     * String, while window 1 keeps "y" and narrows 5L to Integer 5, returning {5, "y"}. Fewer
     * arguments than parameters throws IllegalArgumentException.
     */
    public final Object[] coerceArgs(Object... arguments) {
        if (parameterTypes.length == 0)
            return new Object[0];
        Object[] tmp = new Object[parameterTypes.length];
        boolean matchParams;
        Pair converted;
        // try each run of consecutive arguments against the parameter types, matching from the last one
        for (int argZ = 0; argZ <= arguments.length - parameterTypes.length; argZ++) {
            matchParams = true;
            // Slots are filled from the last parameter backwards, and the method returns only on
            // reaching slot 0. Every entry of tmp is therefore rewritten for the winning window,
            // and leftovers from a failed window never leak into the result.
            for (int paramZ = parameterTypes.length - 1; paramZ >= 0; paramZ--) {
                Object objArgZ = arguments[argZ + paramZ];
                Class paramType = parameterTypes[paramZ];
                // A null argument fits any reference parameter but never a primitive one.
                if (objArgZ == null) {
                    if (!paramType.isPrimitive()) {
                        converted = Pair.create(true, null);
                    } else {
                        converted = Pair.create(false, null);
                    }
                } else {
                    Class objArgZZ1 = objArgZ.getClass();
                    if (paramType.isPrimitive()) {
                        // The primitive parameter type is boxed so that a boxed argument such as
                        // an Integer passes isAssignableFrom against int.
                        paramType = (Class) TYPE_MAP.get(paramType);
                    }
                    if (paramType.isAssignableFrom(objArgZZ1)) {
                        converted = Pair.create(true, objArgZ);
                    } else if (Number.class.isAssignableFrom(paramType) && objArgZ instanceof Number) {
                        Object result = null;
                        if (parameterTypes[paramZ].equals(Byte.TYPE) || parameterTypes[paramZ].equals(Byte.class)) {
                            result = ((Number) objArgZ).byteValue();
                        } else if (parameterTypes[paramZ].equals(Short.TYPE) || parameterTypes[paramZ].equals(Short.class)) {
                            result = ((Number) objArgZ).shortValue();
                        } else if (parameterTypes[paramZ].equals(Integer.TYPE) || parameterTypes[paramZ].equals(Integer.class)) {
                            result = ((Number) objArgZ).intValue();
                        } else if (parameterTypes[paramZ].equals(Long.TYPE) || parameterTypes[paramZ].equals(Long.class)) {
                            result = ((Number) objArgZ).longValue();
                        } else if (parameterTypes[paramZ].equals(Float.TYPE) || parameterTypes[paramZ].equals(Float.class)) {
                            result = ((Number) objArgZ).floatValue();
                        } else if (parameterTypes[paramZ].equals(Double.TYPE) || parameterTypes[paramZ].equals(Double.class)) {
                            result = ((Number) objArgZ).doubleValue();
                        }
                        if (result != null) {
                            converted = Pair.create(true, result);
                        } else {
                            converted = Pair.create(false, null);
                        }
                    } else {
                        converted = Pair.create(false, null);
                    }
                }
                matchParams = (boolean) converted.first;
                if (!matchParams)
                    break;
                tmp[paramZ] = converted.second;
                if (paramZ == 0) {
                    Log.d(TAG, formatCall(arguments, tmp));
                    return tmp;
                }
            }
        }
        throw new IllegalArgumentException("cannot found expected type for signature " + this);
    }

    /**
     * It applies the per-argument rules of coerceArgs to one argument and returns a Pair of (fits,
     * converted value). Here the width checks compare the boxed parameter type, so int and Integer
     * land in the same branch.
     */
    private static Pair convertArg(Object arg, Class paramType) {
        if (arg == null) {
            if (!paramType.isPrimitive()) {
                return Pair.create(true, null);
            } else {
                return Pair.create(false, null);
            }
        } else {
            Class objArgZZ1 = arg.getClass();
            if (paramType.isPrimitive()) {
                paramType = (Class) TYPE_MAP.get(paramType);
            }
            if (paramType.isAssignableFrom(objArgZZ1)) {
                return Pair.create(true, arg);
            } else if (Number.class.isAssignableFrom(paramType) && arg instanceof Number) {
                Object result = null;
                if (paramType.equals(Byte.TYPE) || paramType.equals(Byte.class)) {
                    result = ((Number) arg).byteValue();
                } else if (paramType.equals(Short.TYPE) || paramType.equals(Short.class)) {
                    result = ((Number) arg).shortValue();
                } else if (paramType.equals(Integer.TYPE) || paramType.equals(Integer.class)) {
                    result = ((Number) arg).intValue();
                } else if (paramType.equals(Long.TYPE) || paramType.equals(Long.class)) {
                    result = ((Number) arg).longValue();
                } else if (paramType.equals(Float.TYPE) || paramType.equals(Float.class)) {
                    result = ((Number) arg).floatValue();
                } else if (paramType.equals(Double.TYPE) || paramType.equals(Double.class)) {
                    result = ((Number) arg).doubleValue();
                }
                if (result != null) {
                    return Pair.create(true, result);
                } else {
                    return Pair.create(false, null);
                }
            } else {
                return Pair.create(false, null);
            }
        }
    }

    @Override
    public final String toString() {
        return formatSignature(methodName, parameterTypes, returnType);
    }

    /**
     * It produces "name((types) (args)) --> (converted)" for the debug log in coerceArgs.
     */
    private String formatCall(Object[] args, Object[] results) {
        return String.format(Locale.ENGLISH, "%s((%s) (%s)) --> (%s)",
                methodName,
                ArrayJoiner.joinArray(parameterTypes, ", "),
                ArrayJoiner.joinArray(args, ", "),
                ArrayJoiner.joinArray(results, ", "));
    }

    public static final class SignatureException extends Exception {
        public SignatureException(String detail) {
            super(detail);
        }
    }


}
