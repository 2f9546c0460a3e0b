/*
 * Finds methods on each telephony-manager system service that look like line-number getters,
 * stores them as chain specs, and later calls them with a SIM index through MethodChain to read a
 * phone number. scan fills the match list and must run first; the query methods return null until
 * it has found a match.
 */
package com.daltedex.utils.tel;

import android.content.Context;
import android.os.Build;
import android.telephony.PhoneStateListener;
import android.util.Log;
import android.util.Pair;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public final class TelephonyFinder
{
  private static final String tag = TelephonyFinder.class.getSimpleName();
  public static final TelephonyFinder INSTANCE = new TelephonyFinder();

  /**
   * Short, int and long, in both primitive and boxed form, accepted as single index-like
   * parameters.
   */
  private final Set<Class<?>> numericTypes = new HashSet();
  private List<String> matches;

  public static TelephonyFinder getInstance()
  {
    return INSTANCE;
  }

  private TelephonyFinder()
  {
    this.numericTypes.add(Short.TYPE);
    this.numericTypes.add(Integer.TYPE);
    this.numericTypes.add(Long.TYPE);
    this.numericTypes.add(Short.class);
    this.numericTypes.add(Integer.class);
    this.numericTypes.add(Long.class);
  }

  private boolean matchesMethod(String name, Method m)
  {
    String mn = m.getName();
    Class[] params = m.getParameterTypes();

    // For one manufacturer only, getSimState matches getIccState when it takes a single numeric
    // parameter.
    if ((Build.MANUFACTURER.equalsIgnoreCase("htc")) && (name.equals("getSimState")) && (m.getName().equals("getIccState")))
    {
      if ((params.length == 1) && (this.numericTypes.contains(params[0]))) return true; return false;
    }

    // The name must start with the requested name, must not be that name plus "Name", and must not
    // contain "phone" in the rest of the name; for "getLine1Number",
    // getLine1NumberForSubscriber(int) passes.
    if ((!mn.startsWith(name)) || (mn.equals(name + "Name")) || (mn.substring(name.length()).toLowerCase(Locale.ENGLISH).contains("phone"))) return false;

    if (name.equals("handlePinMmi")) {
      if (params.length == 1) return params[0].equals(String.class);
      if (params.length == 2) {
        if (params[0].equals(String.class)) {
          return this.numericTypes.contains(params[1]);
        }
        return this.numericTypes.contains(params[0]);
      }
      return false;
    }

    if (name.equals("listen")) {
      if ((params.length == 2) && (params[0].equals(PhoneStateListener.class)) && (params[1].equals(Integer.TYPE))) return true; return false;
    }

    // Default rule: no parameters, or exactly one short, int or long parameter.
    if (params.length == 1) return this.numericTypes.contains(params[0]);
    if (params.length == 0) return true;

    return false;
  }

  private static List<Pair<String, Object>> findTelephonyManagers(Context c)
  {
    List result = new ArrayList();
    try {
      // Public Context fields whose names contain TELEPHONY_SERVICE supply the service names; only
      // services whose class name contains "TelephonyManager" are kept.
      for (Field field : Context.class.getFields())
        if (field.getName().toUpperCase(Locale.ENGLISH).contains("TELEPHONY_SERVICE"))
        {
          String service = field.get(c).toString();
          Object obj = c.getSystemService(service);
          if ((obj != null) && (obj.getClass().getName().contains("TelephonyManager")))
            result.add(Pair.create(service, obj));
        }
    }
    catch (IllegalAccessException e)
    {
      Log.e(tag, "error retrieving service", e);
    }
    return result;
  }

  public TelephonyFinder scan(Context ctx, boolean cachePersist)
  {
    if (ctx == null) return this;
    // Once any match exists, later scans do nothing; if nothing matched, matches stays null and
    // the next call scans again.
    if (this.matches != null) return this;
    for (Pair p : findTelephonyManagers(ctx.getApplicationContext()))
      for (Method m : ((Pair<String, Object>)p).second.getClass().getMethods()) {
        if (matchesMethod("getLine1Number", m))
        {
          if (this.matches == null) {
            this.matches = new ArrayList();
          }
          // The empty middle part of "service||signature" makes resolveChain build a one-step
          // chain that calls the matched method on the service.
          this.matches.add(((String)((Pair<String, Object>)p).first) + "||" + MethodSignature.describe(m));
        }
      }
    return this;
  }

  public String getPhoneNumber(Context ctx)
  {
    return queryPhoneNumber(ctx, 0);
  }

  public String getPhoneNumberSecondary(Context ctx)
  {
    return queryPhoneNumber(ctx, 1);
  }

  private String queryPhoneNumber(Context ctx, int simId)
  {
    if (this.matches == null) {
      return null;
    }
    try
    {
      // The first usable number is returned; a TelephonyException from any spec ends the loop and
      // yields null.
      for (String spec : this.matches) {
        String number = queryChain(ctx, spec, simId);
        if (number != null) return number;
      }
    }
    catch (TelephonyException e) {
      e.printStackTrace();
    }return null;
  }

  private static String queryChain(Context ctx, String spec, int simId)
    throws TelephonyException
  {
    Pair chain = MethodChain.resolveChain(ctx.getApplicationContext(), spec);
    String rst = (String)MethodChain.invokeChain(chain, new Object[] { Integer.valueOf(simId) });

    // Null, blank, or the literal text "null" after trimming all count as no number.
    boolean failed = (rst == null) || (rst.trim().toString().equals("")) || (rst.trim().toString().equals("null"));

    if (!failed)
      Log.i(tag, "<" + spec + ">" + simId + ":" + rst);
    else {
      Log.i(tag, "<" + spec + ">" + simId + ":" + "[state:failed]");
    }
    return failed ? null : rst;
  }

  private static boolean unsupported()
  {
    throw new UnsupportedOperationException("");
  }
}
