/*
 * Wraps Java reflection to read and write fields, construct objects and call methods by name.
 * Constructor and method calls run their variadic arguments through generateParams, which infers a
 * parameter-type array and a value array from the arguments themselves. Passing a Class object in
 * place of a value declares that parameter's type and passes null for it. Lookup and invocation
 * exceptions propagate to the caller unchanged.
 */
package com.daltedex.engine;

import android.content.Context;
import android.net.Uri;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ReflexUtil {

    // For Field
    public static Object getField(Object obj, Class<?> cl, String field) throws NoSuchFieldException, IllegalArgumentException, IllegalAccessException {
        // getDeclaredField finds only fields declared directly on cl, not inherited ones, so cl
        // must be the declaring class; obj is ignored when the field is static.
        Field localField = cl.getDeclaredField(field);
        localField.setAccessible(true);
        return localField.get(obj);
    }

    public static void setField(Object obj, Class<?> cl, String field, Object value) throws NoSuchFieldException, IllegalArgumentException, IllegalAccessException {
        // The same lookup rule as getField applies: cl must declare the field itself, and
        // setAccessible allows writing private fields.
        Field localField = cl.getDeclaredField(field);
        localField.setAccessible(true);
        localField.set(obj, value);
    }


    // For Construct
    public static Class<?> getClassDeclare(String name) throws ClassNotFoundException {
        return Class.forName(name);
    }

    @SuppressWarnings("rawtypes")
    public static Object getCunstructInstance(Class<?> cl, Object... parameters) throws NoSuchMethodException, IllegalAccessException,
            InstantiationException, InvocationTargetException {

        // generateParams returns two index-aligned arrays, the inferred parameter types and the
        // argument values.
        Object[] obj = generateParams(parameters);
        Class[] paramClasses = (Class[]) obj[0];
        Object[] params = (Object[]) obj[1];

        // getDeclaredConstructor needs exact parameter types, so an Integer argument, inferred as
        // int.class, matches only a constructor taking int and not one taking Integer.
        Constructor constructor = cl.getDeclaredConstructor(paramClasses);
        constructor.setAccessible(true);
        return constructor.newInstance(params);
    }


    // For Method
    @SuppressWarnings("rawtypes")
    public static Object executeMethod(Object tarObj, String methodName, Object... parameters) throws IllegalAccessException, IllegalArgumentException,
            InvocationTargetException, NoSuchMethodException {
        // Uses getMethod, which finds only public methods, including inherited ones, unlike the
        // declared lookups used for fields and constructors.
        Class tarClass = tarObj.getClass();

        // parameters is null only when the caller passes an explicit null array; a call with no
        // arguments gives an empty array and still finds the zero-parameter method.
        if (parameters != null) {
            Object[] obj = generateParams(parameters);
            Class[] paramClasses = (Class[]) obj[0];
            Object[] params = (Object[]) obj[1];
            Method method = tarClass.getMethod(methodName, paramClasses);
            return method.invoke(tarObj, params);
        } else {
            Method method = tarClass.getMethod(methodName);
            return method.invoke(tarObj);
        }
    }

    @SuppressWarnings({"rawtypes", "unchecked"})
    public static Object executeStaticMethod(Class tarClass, String methodName, Object... parameters) throws IllegalAccessException,
            IllegalArgumentException, InvocationTargetException, NoSuchMethodException {

        if (parameters != null) {
            Object[] obj = generateParams(parameters);
            Class[] paramClasses = (Class[]) obj[0];
            Object[] params = (Object[]) obj[1];

            Method method = tarClass.getMethod(methodName, paramClasses);
            // For a static method invoke ignores the receiver, so new Object() only fills that
            // argument.
            return method.invoke(new Object(), params);
        } else {
            Method method = tarClass.getMethod(methodName);
            return method.invoke(new Object());
        }
    }

    @SuppressWarnings({"rawtypes", "unchecked"})
    public static Object getMethodParameter(Object param, Class paramClass) {
        if (param == null) {
            return paramClass;
        } else {
            return param;
        }
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static Object[] generateParams(Object[] parameters) {
        Class[] paramClasses = new Class[parameters.length];
        Object[] params = new Object[parameters.length];

        for (int i = 0; i < parameters.length; i++) {
            // A Class argument is a type marker: it sets the parameter type and passes null as the
            // value.
            if (parameters[i] instanceof Class) {
                paramClasses[i] =  (Class) parameters[i];
                params[i] = null;
            } else if (parameters[i] instanceof Context) {
                paramClasses[i] =  Context.class;
                params[i] = parameters[i];
            } else if (parameters[i] instanceof Boolean) {
                paramClasses[i] =  boolean.class;
                params[i] = parameters[i];
            } else if (parameters[i] instanceof Integer) {
                paramClasses[i] =  int.class;
                params[i] = parameters[i];
            } else if (parameters[i] instanceof Float) {
                paramClasses[i] =  float.class;
                params[i] = parameters[i];
            } else if (parameters[i] instanceof Double) {
                paramClasses[i] =  double.class;
                params[i] = parameters[i];
            } else if (parameters[i] instanceof Uri) {
                paramClasses[i] =  Uri.class;
                params[i] = parameters[i];
            } else {
                // The default uses the exact runtime class, so it won't match a parameter declared
                // as a supertype or interface; a null element throws NullPointerException here.
                paramClasses[i] = parameters[i].getClass();
                params[i] = parameters[i];
            }
        }

        // The two arrays are packed into one Object[], which callers unpack by index and cast.
        return new Object[]{paramClasses, params};
    }
}
