/*
 * Calls methods by reflection using MethodSignature and links them into chains. resolveChain
 * parses a spec into a system service object plus one to three signatures, and invokeChain calls
 * each one in turn on the previous result. Reflection failures and signature parse failures
 * surface as TelephonyException.
 */
package com.daltedex.utils.tel;

import android.content.Context;
import android.util.Pair;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public final class MethodChain
{
  private static final int RETRY_COUNT = 3;

  private static Object invokeByName(Object o, String methodSpec, Object... args)
    throws TelephonyException
  {
    try {
      return invokeSpec(o, new MethodSignature(methodSpec), args);
    } catch (MethodSignature.SignatureException e) {
      throw new TelephonyException(e);
    }
  }

  public static Object invokeSpec(Object o, MethodSignature spec, Object... args)
    throws TelephonyException
  {
    try
    {
      // getDeclaredMethod searches only the runtime class itself, so an inherited method is not
      // found and the call fails; setAccessible allows non-public methods.
      Method method = o.getClass().getDeclaredMethod(spec.getMethodName(), spec.getParameterTypes());
      method.setAccessible(true);
      return method.invoke(o, spec.coerceArgs(args));
    } catch (Exception e) {
      throw new TelephonyException(e);
    }
  }

  // Spec format: "service[#method]|[method]|method"
  public static Pair<Object, List<MethodSignature>> resolveChain(Context context, String methodSpec)
    throws TelephonyException
  {
    // split drops trailing empty strings, so "phone||" gives one part and is rejected below, while
    // "phone||getX" gives three parts whose empty middle adds no step.
    String[] parts = methodSpec.split("\\|");

    if ((parts.length < 3) || (parts[2].trim().isEmpty()))
    {
      throw new TelephonyException("no method found in the chain: " + methodSpec);
    }

    List chain = new ArrayList();
    String[] service_spec = parts[0].split("#");
    String service = service_spec[0];
    try {
      Object target = context.getSystemService(service);
      if ((service_spec.length > 1) && (!service_spec[1].isEmpty()))
      {
        chain.add(new MethodSignature(service_spec[1]));
      }
      if (!parts[1].isEmpty())
      {
        chain.add(new MethodSignature(parts[1]));
      }
      chain.add(new MethodSignature(parts[2]));
      return Pair.create(target, chain);
    } catch (MethodSignature.SignatureException e) {
      throw new TelephonyException(e);
    }
  }

  /**
   * The same args go to every step and each result is the target of the next; a null result makes
   * the next step fail with a wrapped exception.
   */
  public static Object invokeChain(Pair<Object, List<MethodSignature>> chain, Object... args)
    throws TelephonyException
  {
    Object o = chain.first;
    for (MethodSignature spec : chain.second) {
      o = invokeSpec(o, spec, args);
    }

    return o;
  }

  private MethodChain() {
  }
}
