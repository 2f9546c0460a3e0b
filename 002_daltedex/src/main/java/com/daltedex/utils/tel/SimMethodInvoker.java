/*
 * Parses a bar-separated method chain into a system service plus up to three simple signatures. It
 * then calls them by reflection one after another, each result becoming the target of the next
 * call. Every step receives the same argument list and takes from it only what its signature fits.
 */
package com.daltedex.utils.tel;

import android.content.Context;
import android.util.Pair;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public final class SimMethodInvoker {
    private final static int COMPONENT_LEN = 3;

    private SimMethodInvoker() {
        // cannot be instantiated
    }

    public static Object invoke(Object instance, String methodString, Object... params) throws InvokeException {
        try {
            final SimpleMethodSignature signature = new SimpleMethodSignature(methodString);
            return invoke(instance, signature, params);
        } catch (SimpleMethodSignature.InvalidMethodSignatureException e) {
            throw new InvokeException(e);
        }
    }

    /**
     * Looks the method up only among those declared by the target's own runtime class, not
     * inherited ones, and allows non-public access. Any failure, including a null target or
     * unmatched arguments, is rethrown as InvokeException.
     */
    public static Object invoke(Object instance, SimpleMethodSignature signature, Object... params) throws InvokeException {
        try {
            Method method = instance.getClass().getDeclaredMethod(signature.getMethodName(), signature.getParamsTypes());
            method.setAccessible(true);
            return method.invoke(instance, signature.getMatchedParameters(params));
        } catch (Exception e) {
            throw new InvokeException(e);
        }
    }

    public static Pair<Object, List<SimpleMethodSignature>> parse(Context appContext, String methodChain) throws InvokeException {
        // The format is service[#getter]|[getter]|executor. For example,
        // "phone||getLine1Number(int):java.lang.String" splits into "phone", "" and the executor,
        // so only one call follows getSystemService. split drops trailing empty parts, so a
        // missing executor leaves fewer than three parts.
        String[] components = methodChain.split("\\|");
        if (components.length < COMPONENT_LEN || components[2].trim().isEmpty()) {
            throw new InvokeException("no method found in the chain: " + methodChain);
        }

        List<SimpleMethodSignature> chain = new ArrayList<SimpleMethodSignature>();

        String[] serviceParts = components[0].split("#");
        String serviceName = serviceParts[0];
        Object target;

        try {
            // An unknown name can give a null target, in which case the first invoke fails with
            // InvokeException.
            target = appContext.getSystemService(serviceName);

            if (serviceParts.length > 1 && !serviceParts[1].isEmpty()) {
                SimpleMethodSignature getTM = new SimpleMethodSignature(serviceParts[1]);
                chain.add(getTM);
            }

            if (!components[1].isEmpty()) {
                SimpleMethodSignature getIT = new SimpleMethodSignature(components[1]);
                chain.add(getIT);
            }

            SimpleMethodSignature executor = new SimpleMethodSignature(components[2]);
            chain.add(executor);
        } catch (SimpleMethodSignature.InvalidMethodSignatureException e) {
            throw new InvokeException(e);
        }

        return Pair.create(target, chain);
    }

    public static Object invokeMethodChain(Pair<Object, List<SimpleMethodSignature>> chain, Object... params) throws InvokeException {
        Object target = chain.first;
        List<SimpleMethodSignature> methods = chain.second;

        for (SimpleMethodSignature signature : methods) {
            // The same params are offered to every step, and a step with no parameters ignores
            // them.
            target = invoke(target, signature, params);
        }
        return target;
    }
}
