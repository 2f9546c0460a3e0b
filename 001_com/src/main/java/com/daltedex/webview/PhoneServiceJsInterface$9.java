/*
 * Asks LocateManager for the current location for the host activity and, when it arrives, may
 * store the located city in preferences before calling setTheme(0) on the host. Nothing happens,
 * and no callback is registered, when LocateManager has no instance.
 */
package com.daltedex.webview;

import android.text.TextUtils;

import com.daltedex.pref.PrefUtil;
import com.daltedex.utils.LocateManager;
import com.daltedex.utils.debug.DebugLog;

final class PhoneServiceJsInterface$9 implements Runnable
{

    final PhoneServiceJsInterface owner;

    @Override
    public void run()
    {
        if(LocateManager.getInstance() != null)
        {
            LocateManager.getInstance().requestLocation(owner.host.getActivity(), new LocateManager.LocationCallback() {

                @Override
                public final void onLocated(String city, String address, double latitude, double longitude)
                {
                    if(DebugLog.DBG)
                    {
                        DebugLog.error("BSJavascriptInterface", (new StringBuilder("locationUpdate city:")).append(city).append(" address:").append(address).append(" latitude:").append(latitude).append(" longitude:").append(longitude).toString());
                    }
                    String oldLoc = PrefUtil.readString("city");
                    // Only overwrite an unset or nationwide city
                    if(TextUtils.isEmpty(oldLoc) || oldLoc.equals("\u5168\u56FD"))
                    {
                        PrefUtil.putString2("city", city);
                    }
                    // setTheme(0) runs after every location result, whether or not the city was
                    // written.
                    owner.host.setTheme(0);
                }
            });
        }
    }

    PhoneServiceJsInterface$9(PhoneServiceJsInterface owner)
    {
        this.owner = owner;
    }
}
